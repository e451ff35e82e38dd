/*
 * Renders a fix as a newline-led KML tuple in longitude, latitude, altitude order.
 */
package de.dortenex.fahrtenbuch;

public class KMLFormat {
	public static String formatSpeedTrack(Gprmc e)
	{
		GeoCoordinate coord = e.getCoord();
		// Altitude is speed times ten, so the track's height shows speed.
		return "\n"+coord.getLonDeg()+","+coord.getLatDeg()+","+e.getSpeed()*10;
	}
	public static String formatHeightTrack(Gprmc e)
	{
		GeoCoordinate coord = e.getCoord();
		return "\n"+coord.getLonDeg()+","+coord.getLatDeg()+","+e.getHeight();
	}
	
}
