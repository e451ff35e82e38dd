/*
 * One GPS fix, holding a timestamp, a position converted from degrees to radians through
 * GeoCoordinate, a speed and a height.
 */
package de.dortenex.fahrtenbuch;

import java.util.Date;

public class Gprmc implements Comparable {
	private Date date;
	private GeoCoordinate coord;
	private double speed;
	private double height;
	public String toString()
	{
		return getClass().getName()+"["+date+"("+coord+")@"+speed+"km/h]";
	}
	
	public Gprmc(Date date,double lat,double lon,double speed, double height)
	{
		this.date = date;
		coord = GeoCoordinate.getInstanceDeg(lat,lon);
		this.speed = speed;
		this.height = height;
	}

	public double getHeight()
	{
		return height;
	}
	public GeoCoordinate getCoord()
	{
		return coord;
	}
	public double getSpeed() {
		return speed;
	}
	public Date getDate()
	{
		return date;
	}
	/**
	 * Returns radians, not degrees; getCoord().getLatDeg() gives degrees.
	 */
	double getLat()
	{
		return coord.getLat();
	}
	double getLon()
	{
		return coord.getLon();
	}
	
	/**
	 * Order, equality and hash depend on the timestamp only, so two fixes at the same instant
	 * count as equal and a TreeSet keeps only one of them.
	 */
	public int compareTo(Object o)
	{
		Gprmc other = (Gprmc)o;
		return date.compareTo(other.date);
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
		return date.hashCode();
	}

	public long getTime() {
		return date.getTime();
	}

	public double getDistance(Gprmc other) {
		return coord.getDistanceTo(other.coord);
	}
}
