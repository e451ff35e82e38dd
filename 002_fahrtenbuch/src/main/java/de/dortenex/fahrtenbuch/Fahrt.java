/*
 * Holds one trip as a timestamp-ordered set of GPS entries and renders it as a KML Placemark.
 * Start and end are the first and last entries of the set, and distance sums the legs between
 * consecutive entries. Ordering, equality and hash all rest on the start entry, so an empty trip
 * cannot be compared, hashed or rendered, because first() on an empty set throws.
 */
package de.dortenex.fahrtenbuch;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class Fahrt implements Comparable{
	SortedSet entries=new TreeSet(); 
	
	public Fahrt(){
	}
	
	/**
	 * Keeps the given set itself, so later add calls change the caller's set as well.
	 */
	public Fahrt(SortedSet entries){
		this.entries=entries;
	}

	public GpsLogEntry getStart(){
		return (GpsLogEntry)entries.first();
	}

	public GpsLogEntry getEnde(){
		return (GpsLogEntry)entries.last();		
	}
		
	/**
	 * Walks the entries in time order and adds each leg's distance; with zero or one entry the
	 * result is 0.0.
	 */
	public double getDistance(){
		Iterator iter=entries.iterator();
		double distance=0.0;
		GpsLogEntry last=null;
		
		while (iter.hasNext()){
			GpsLogEntry e=(GpsLogEntry)iter.next();
			if (last!=null) distance+=e.getDistance(last);
			last=e;
		}
		return distance;
	}
	
	public void add(GpsLogEntry e){
		entries.add(e);
	}
	
	/**
	 * Two trips that start at the same timestamp compare as equal, so a sorted set of trips keeps
	 * only the first of them.
	 */
	public int compareTo(Object o) {
		Fahrt other=(Fahrt)o;
		return this.getStart().compareTo(other.getStart());
	}
	
	public boolean equals(Object o){
		return this.compareTo(o)==0;
	}
	
	public int hashCode(){
		return this.getStart().hashCode();
	}
	
	public String toString(){
		if (entries.size()==0) return this.getClass().getName()+"[empty]";
		return this.getClass().getName()+"["+getStart().getDate()+","+getEnde().getDate()
			+" "+(new DecimalFormat("#.##")).format(getDistance()/1000)+"km]";
	}
	
	public boolean isEmpty(){
		return entries.isEmpty();
	}
	
	public String getFilename(){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(this.getStart().getDate());
	}

	public Element getPlacemarkElement(DiagramType type){
		DateFormat df=new SimpleDateFormat("dd.MM.yy HH:mm");
		NumberFormat nf=new DecimalFormat("##.##");
		// Splits the millisecond span into hours and minutes; e.g. 3725 s gives h=1 and m=2, shown
		// as "1:2". The leftover seconds are dropped and minutes are not zero-padded.
		long ts=this.getStart().getDate().getTime();
		long te=this.getEnde().getDate().getTime();
		long s=(te-ts)/1000,
			h,m;
		h=s/3600;
		s-=3600*h;
		m=s/60;
		s-=60*m;
		
		String fahrzeit=df.format(this.getStart().getDate())
			+"-"+df.format(this.getEnde().getDate());
		
		// getDistance over 1000 is shown as km, e.g. 12345.6 gives "12.35".
		String desc=
			"Entferung : "+nf.format(this.getDistance()/1000)+"km\n"+
			"Fahrtdauer:  "+h+":"+m;

		Element placemark=new DefaultElement("Placemark");
		placemark.addElement("name").addText(fahrzeit);
		placemark.addElement("visibility").addText("0");
		placemark.addElement("description").addText(desc);
		Element style=placemark.addElement("Style");
		style.addElement("LineStyle").addElement("color").addText("ff00ffff");
		style.addElement("PolyStyle").addElement("color").addText("5f00ff00");
		Element lineString=placemark.addElement("LineString");
		lineString.addElement("extrude").addText("1");
		lineString.addElement("tessellate").addText("1");
		// Height tracks use the recorded altitude as an absolute height, while speed and default
		// values are drawn above the ground.
		if (type==DiagramType.HEIGHT)
			lineString.addElement("altitudeMode").addText("absolute");
		else
			lineString.addElement("altitudeMode").addText("relativeToGround");
			
		Element coordinates=lineString.addElement("coordinates");
		Iterator iter=entries.iterator();
		while (iter.hasNext()){
			GpsLogEntry e=(GpsLogEntry)iter.next();
			if (type==DiagramType.SPEED) {
				coordinates.addText(KMLFormat.formatSpeedTrack(e));
			} else
			if (type==DiagramType.HEIGHT) {
				coordinates.addText(KMLFormat.formatHeightTrack(e));
			}
			else {
				coordinates.addText(KMLFormat.formatDefaultTrack(e));
			}
		}
		return placemark;
	}

	public void addall(SortedSet entries) {
		this.entries.addAll(entries);
	}
}
