/*
 * Groups GPS fixes into one trip, kept in time order, and renders the trip as a KML placemark.
 * Fahrtenbuch fills each trip through add and sorts trips by their first fix. The distance comes
 * from GeoCoordinate's great-circle segments, and the line coordinates come from KMLFormat.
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
	/**
	 * Ordered and deduplicated by Gprmc.compareTo, that is by timestamp, so first and last are the
	 * earliest and latest fix.
	 */
	SortedSet entries = new TreeSet();

	/**
	 * Throws NoSuchElementException on an empty trip, as does getEnde. compareTo, hashCode and the
	 * formatting methods depend on this, so only non-empty trips may be compared or sorted.
	 */
	public Gprmc getStart()
	{
		return (Gprmc)entries.first();
	}
	public Gprmc getEnde()
	{
		return (Gprmc)entries.last();
	}
	/**
	 * Sums the metres between neighbouring fixes in time order, so fixes A, B and C give
	 * d(A,B)+d(B,C). Zero or one fix gives 0.
	 */
	public double getDistance() {
		Iterator iter = entries.iterator();
		double distance = 0; 
		Gprmc last = null;
		while (iter.hasNext())
		{
			Gprmc e = (Gprmc) iter.next();
			if(last!=null)
				distance+= e.getDistance(last);
			last = e;
		}
		return distance;
	}
	public void add(Gprmc e) {
		entries.add(e);
	}
	/**
	 * Trips order and compare equal by start time only, so a TreeSet keeps just one trip per start
	 * instant.
	 */
	public int compareTo(Object o) {
		Fahrt other = (Fahrt) o;
		return this.getStart().compareTo(other.getStart());
	}
	public boolean equals(Object o)
	{
		if(compareTo(o)==0)
			return true;
		else
			return false;
	}
	public int hashCode()
	{
		return this.getStart().hashCode();
	}
	public String toString()
	{
		if(entries.size()==0)
			return getClass().getName()+"[empty]";
		return getClass().getName()+"["+getStart().getDate()+","+getEnde().getDate()+" "+ new DecimalFormat("#.##").format(getDistance()/1000)+"km]";
	}
	public boolean isEmpty() {
		return entries.isEmpty();
	}
	public String getFilename()
	{
		return new SimpleDateFormat("yyyyMMddHHmmss").format(getStart().getDate());
	}
	
	public Element getPlacemarkElement()
	{
		DateFormat df = new SimpleDateFormat("dd.MM.yy HH:mm");
		NumberFormat nf = new DecimalFormat("##.##");
		
		long ts = getStart().getDate().getTime();
		long te = getEnde().getDate().getTime();
		// Splits the duration into whole hours and minutes. For example, 5025 s gives 1 hour, 23
		// minutes and 45 seconds, and the seconds are not printed.
		long seconds = (te-ts)/1000;
		long hours = seconds/3600;
		seconds -= hours*3600;
		long minutes = seconds/60;
		seconds -= minutes*60;
		String fahrzeit = df.format(getStart().getDate())+"-"+df.format(getEnde().getDate());
		String desc = "Entferung : "+nf.format(getDistance()/1000)+"km\n" +
					  "Fahrtdauer:  "+hours+":"+minutes;
		Element placemark = new DefaultElement("Placemark");
		placemark.addElement("name").addText(fahrzeit);
		placemark.addElement("visibility").addText("0");
		placemark.addElement("description").addText(desc);
		Element style = placemark.addElement("Style");
		style.addElement("IconStyle").addElement("Icon").addElement("href").addText("http://www.insider-berichten.de/bilder/clipart/autos/autos02.gif");
		style.addElement("LineStyle").addElement("color").addText("ff00ffff");
		style.addElement("PolyStyle").addElement("color").addText("5f00ff00");
		Element lineString = placemark.addElement("LineString");
		lineString.addElement("extrude").addText("1");
		lineString.addElement("tessellate").addText("1");
		lineString.addElement("altitudeMode").addText("relativeToGround");
		Element coordinates = lineString.addElement("coordinates");
		Iterator iter = entries.iterator();
		while (iter.hasNext())
		{
			Gprmc e = (Gprmc) iter.next();
			coordinates.addText(KMLFormat.formatSpeedTrack(e));
		}
		return placemark;
	}
}
