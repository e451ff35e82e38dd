/*
 * Builds one KML coordinate tuple per fix, longitude first. The third value is used as altitude:
 * speed times 10, the height, or a constant 100. Each tuple starts with a newline.
 */
package de.dortenex.fahrtenbuch;

public class KMLFormat {

	public static String formatSpeedTrack(GpsLogEntry e) {
		GeoCoordinate coord=e.getCoord();
		return "\n"+coord.getLonDeg()+","+coord.getLatDeg()+","+e.getSpeed()*10;
	}

	public static String formatHeightTrack(GpsLogEntry e) {
		GeoCoordinate coord=e.getCoord();
		return "\n"+coord.getLonDeg()+","+coord.getLatDeg()+","+e.getHeight();
	}

	public static String formatDefaultTrack(GpsLogEntry e) {
		GeoCoordinate coord=e.getCoord();
		return "\n"+coord.getLonDeg()+","+coord.getLatDeg()+","+100;
	}

}
