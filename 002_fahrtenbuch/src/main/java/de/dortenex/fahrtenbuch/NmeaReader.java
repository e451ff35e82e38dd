/*
 * Parses NMEA text line by line into a time-ordered set of GpsLogEntry, reading either GPRMC or
 * GPGGA sentences; lines that don't match the chosen pattern are skipped. One UTC calendar is
 * reused for all lines, so any field not set from a line keeps its earlier value.
 */
package de.dortenex.fahrtenbuch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NmeaReader {
	/**
	 * Accepts only GPRMC sentences with status A. Groups 1-4 are the time with three-digit
	 * milliseconds. Groups 5-7 are latitude degrees, minutes and hemisphere, and groups 8-10 are
	 * the same for longitude. Group 11 is speed in knots, 12 is the course, and 13-15 are day,
	 * month and two-digit year.
	 */
	private static final String GPRMC_PATTERN="^\\$GPRMC,(\\d{2})(\\d{2})(\\d{2})\\."
			+"(\\d{3}),A,(\\d{2})(\\d{2}\\.\\d*),([N|S]),"
			+"(\\d{3})(\\d{2}\\.\\d*),([E|W]),(\\d*\\.\\d*),"
			+"(\\d*\\.\\d*),(\\d{2})(\\d{2})(\\d{2}),.*";	
	/**
	 * Groups 11-14 are fix quality, satellite count, HDOP and altitude; the altitude becomes the
	 * entry's height.
	 */
	private static final String GPGGA_PATTERN="^\\$GPGGA,(\\d{2})(\\d{2})(\\d{2})\\."
			+"(\\d{3}),(\\d{2})(\\d{2}\\.\\d*),([N|S]),"
			+"(\\d{3})(\\d{2}\\.\\d*),([E|W]),(\\d),"
			+"(\\d*),(\\d*\\.\\d*),(\\d*\\.\\d*),.*";	

	public static SortedSet readLog(InputStream in,boolean useGGA) throws IOException {
		BufferedReader reader=new BufferedReader(new InputStreamReader(in));
		String line;
		SortedSet entries=new TreeSet();

		Calendar cal=Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));

		Pattern pattern;
		if (useGGA) pattern=Pattern.compile(GPGGA_PATTERN);
			else pattern=Pattern.compile(GPRMC_PATTERN);
		// Stays 0 for GPRMC entries, which carry no altitude.
		double height=0;
		while((line=reader.readLine())!=null){
			Matcher m=pattern.matcher(line);
		
			if (m.matches() && !useGGA) {
				cal.set(Calendar.HOUR_OF_DAY,Integer.parseInt(m.group(1)));
				cal.set(Calendar.MINUTE,Integer.parseInt(m.group(2)));
				cal.set(Calendar.SECOND,Integer.parseInt(m.group(3)));
				cal.set(Calendar.MILLISECOND,Integer.parseInt(m.group(4)));
				cal.set(Calendar.DATE,Integer.parseInt(m.group(13)));
				cal.set(Calendar.MONTH,Integer.parseInt(m.group(14))-1);
				cal.set(Calendar.YEAR,Integer.parseInt(m.group(15))+2000);
				// Degrees plus minutes over 60, e.g. "48" and "07.038" give 48.1173; S and W
				// negate the value.
				double lat=(Integer.parseInt(m.group(5))
						+Double.parseDouble(m.group(6))/60);
				double lon=(Integer.parseInt(m.group(8))
						+Double.parseDouble(m.group(9))/60);
				if (m.group(7).equals("S")) lat=-lat;
				if (m.group(10).equals("W")) lon=-lon;
				// Converts knots to metres per second, e.g. 10 knots become 5.1444.
				double speed=Double.parseDouble(m.group(11))*0.51444;
	
				// A fix with the same timestamp as an earlier one is not added, since entries
				// compare by date.
				entries.add(new GpsLogEntry(cal.getTime(),
					lat,lon,speed,height));
			} 
			if (m.matches() && useGGA) {
				// GPGGA records carry no date, only the time of day is set
				cal.set(Calendar.HOUR_OF_DAY,Integer.parseInt(m.group(1)));
				cal.set(Calendar.MINUTE,Integer.parseInt(m.group(2)));
				cal.set(Calendar.SECOND,Integer.parseInt(m.group(3)));
				cal.set(Calendar.MILLISECOND,Integer.parseInt(m.group(4)));
				double lat=(Integer.parseInt(m.group(5))
						+Double.parseDouble(m.group(6))/60);
				double lon=(Integer.parseInt(m.group(8))
						+Double.parseDouble(m.group(9))/60);
				if (m.group(7).equals("S")) lat=-lat;
				if (m.group(10).equals("W")) lon=-lon;
				double speed=0;
				height=Double.parseDouble(m.group(14));
	
				entries.add(new GpsLogEntry(cal.getTime(),
					lat,lon,speed,height));
			}
		}
		return entries;
	}

}
