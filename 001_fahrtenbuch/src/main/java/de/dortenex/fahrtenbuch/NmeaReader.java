/*
 * Parses NMEA text line by line into a time-ordered set of Gprmc fixes. Only GPRMC sentences with
 * status A create fixes. GPGGA sentences only update the height attached to later fixes.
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
	private static final String GPRMC_PATTERN = "^\\$GPRMC,(\\d{2})(\\d{2})(\\d{2})\\.(\\d{3}),A,(\\d{2})(\\d{2}\\.\\d*),([N|S]),(\\d{3})(\\d{2}\\.\\d*),([E|W]),(\\d*\\.\\d*),(\\d*\\.\\d*),(\\d{2})(\\d{2})(\\d{2}),.*";
	private static final String GPGGA_PATTERN = "^\\$GPGGA,(\\d{2})(\\d{2})(\\d{2})\\.(\\d{3}),(\\d{2})(\\d{2}\\.\\d*),([N|S]),(\\d{3})(\\d{2}\\.\\d*),([E|W]),(\\d),(\\d*),(\\d*\\.\\d*),(\\d*\\.\\d*),.*";
	
	public static SortedSet readLog(InputStream in) throws IOException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		SortedSet entries = new TreeSet();
		String line;
		Calendar cal = Calendar.getInstance();
		// Every date and time field is set again for each sentence in UTC, so the reused Calendar
		// carries nothing over between lines.
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		Pattern gprmc_pattern = Pattern.compile(GPRMC_PATTERN);
		Pattern gpgga_pattern = Pattern.compile(GPGGA_PATTERN);
		// Height comes from the latest GPGGA line before a GPRMC line, and it stays 0 until one is
		// seen.
		double height = 0;
		while((line=reader.readLine())!=null)
		{
			Matcher m = gprmc_pattern.matcher(line);
			if(m.matches())
			{
				cal.set(Calendar.HOUR_OF_DAY,Integer.parseInt(m.group(1)));
				cal.set(Calendar.MINUTE,Integer.parseInt(m.group(2)));
				cal.set(Calendar.SECOND,Integer.parseInt(m.group(3)));
				cal.set(Calendar.MILLISECOND,Integer.parseInt(m.group(4)));
				cal.set(Calendar.DAY_OF_MONTH,Integer.parseInt(m.group(13)));
				cal.set(Calendar.MONTH,Integer.parseInt(m.group(14))-1);
				// The two-digit year is read as 20yy.
				cal.set(Calendar.YEAR,Integer.parseInt(m.group(15))+2000);
				// Converts ddmm.mmmm to decimal degrees: 51 and 30.5 give 51 + 30.5/60 =
				// 51.508333. Longitude uses three degree digits.
				double lat = Integer.parseInt(m.group(5))+Double.parseDouble(m.group(6))/60.0;
				double lon = Integer.parseInt(m.group(8))+Double.parseDouble(m.group(9))/60.0;
				if(m.group(7).equals("S")) lat = -lat;
				if(m.group(10).equals("W")) lon = -lon;
				// Converts knots to metres per second.
				double speed = Double.parseDouble(m.group(11))*0.51444d;
				entries.add(new Gprmc(cal.getTime(),
									  lat,
									  lon,
									  speed,
									  height));
			}
			m=gpgga_pattern.matcher(line);
			if(m.matches())
			{
				// Group 14 holds the GPGGA altitude field.
				height = Double.parseDouble(m.group(14));
			}
		}
		return entries;
	}
}
