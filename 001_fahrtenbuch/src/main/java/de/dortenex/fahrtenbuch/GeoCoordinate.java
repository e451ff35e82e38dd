/*
 * Holds a position in radians and computes great-circle distances in metres on a sphere of radius
 * ERD_RADIUS.
 */
package de.dortenex.fahrtenbuch;

public class GeoCoordinate {
	public static final double ERD_RADIUS = 6371000;
	private double lon = 0;
	private double lat = 0;
	
	public static GeoCoordinate getInstanceDeg(double lat,double lon)
	{
		return new GeoCoordinate(deg2rad(lat),deg2rad(lon));
	}
	public static GeoCoordinate getInstanceRad(double lat,double lon)
	{
		return new GeoCoordinate(lat,lon);
	}
	
	private GeoCoordinate(double lat,double lon)
	{
		this.lat = lat;
		this.lon = lon;
	}
	
	public double getLat()
	{
		return lat;
	}
	public double getLon()
	{
		return lon;
	}
	public static double deg2rad(double deg)
	{
		return Math.PI*deg/180.0;
	}
	public double getDistanceTo(GeoCoordinate other)
	{
		double t1 = Math.sin(this.lat)*Math.sin(other.lat);
		double t2 = Math.cos(this.lat)*Math.cos(other.lat);
		double t3 = Math.cos(this.lon-other.lon);
		// Uses the spherical law of cosines. min(1, …) stops rounding for identical points from
		// pushing acos out of range into NaN. Example: two equator points 1° of longitude apart
		// give 0.017453 rad, about 111195 m.
		double winkel = Math.acos(Math.min(1,t1+t2*t3));
		return ERD_RADIUS*winkel;
	}
	public double getLatDeg() {
		return rad2deg(lat);
	}
	public double getLonDeg() {
		return rad2deg(lon);
	}
	public double rad2deg(double w)
	{
		return 180*w/Math.PI;
	}

}
