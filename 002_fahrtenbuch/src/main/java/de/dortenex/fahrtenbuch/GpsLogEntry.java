/*
 * One GPS fix with timestamp, coordinate, speed and height. Ordering, equality and hash use only
 * the timestamp, so in the sorted sets used elsewhere two fixes with the same time count as one,
 * whatever their positions.
 */
package de.dortenex.fahrtenbuch;

import java.util.Date;

public class GpsLogEntry implements Comparable {
	private Date date;
	private GeoCoordinate coord;
	private double speed;
	public String toString(){
		return this.getClass().getName()+"["+date+"("+coord+")@"+speed+"km/h]";
	}
	/**
	 * Latitude and longitude arrive as signed decimal degrees, as NmeaReader computes them.
	 */
	public GpsLogEntry(Date date,double lat,double lon,double speed,double height) {
		this.date=date;
		this.coord=GeoCoordinate.getInstanceDeg(lat,lon);
		this.speed=speed;
		this.height=height;
	}
	
	public double getHeight() {
		return height;
	}
	/**
	 * @return Returns the coord.
	 */
	public GeoCoordinate getCoord() {
		return coord;
	}
	/**
	 * @return Returns the speed.
	 */
	public double getSpeed() {
		return speed;
	}
	/**
	 * @return Returns the date.
	 */
	public Date getDate() {
		return date;
	}
	double getLat(){
		return coord.getLat();	
	}
	
	double getLon(){
		return coord.getLon();
	}
	
	public int compareTo(Object o) {
		GpsLogEntry other=(GpsLogEntry)o;
		return this.date.compareTo(other.date);
	}
	
	public boolean equals(Object o){
		return this.compareTo(o)==0;
	}
	
	public int hashCode(){
		return this.date.hashCode();
	}
	public long getTime() {
		return date.getTime();
	}
	/**
	 * Delegates to GeoCoordinate; Fahrt treats the result as metres when it divides by 1000 for
	 * km.
	 */
	public double getDistance(GpsLogEntry other) {
		return coord.getDistanceTo(other.coord);
	}
	private double height;	
}
