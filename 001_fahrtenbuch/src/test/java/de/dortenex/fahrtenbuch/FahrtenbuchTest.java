/*
 * Runs the program's main class in a separate JVM on NMEA logs written into a temporary folder,
 * then checks its exit code and the KML file it leaves in the working directory. run builds the
 * java command from this test's own class path and pins the time zone to UTC, so times in trip
 * names match the log times. run also stores the exit code in a field that assertions read after
 * the call returns. log writes its text into a file as it stands.
 */
package de.dortenex.fahrtenbuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the program as a user does, in a child process, on small NMEA logs written here.
 */
public class FahrtenbuchTest {
	/**
	 * Each test gets a fresh root that is deleted afterwards, so one test's KML file can't be seen
	 * by another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Set by run and only meaningful after a run call has returned.
	 */
	private int exitCode;

	private String run(File workDir, String[] args) throws Exception
	{
		List command = new ArrayList(Arrays.asList(new String[] {"java", "-Duser.timezone=UTC",
				"-cp", System.getProperty("java.class.path"), Fahrtenbuch.class.getName()}));
		command.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(command).directory(workDir).redirectErrorStream(true).start();
		// All output is read before waitFor, so the child can't block on a full pipe; stderr was
		// merged into this stream, so the usage text arrives here too.
		String output = new String(p.getInputStream().readAllBytes());
		exitCode = p.waitFor();
		return output;
	}

	private File log(File dir, String name, String lines) throws IOException
	{
		File f = new File(dir, name);
		FileWriter w = new FileWriter(f);
		w.write(lines);
		w.close();
		return f;
	}

	@Test
	public void writesTripsOfAFolderSplitAtPauses() throws Exception
	{
		File logs = tmp.newFolder("logs");
		// The car waits at a light from 08:01 to 08:02; 08:03 is the last fix before the pause.
		log(logs, "a.log",
				"$GPGGA,080000.000,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47\n"
				+ "$GPRMC,080000.000,A,4807.038,N,01131.000,E,022.4,084.4,170826,003.1,W*6A\n"
				+ "$GPRMC,080100.000,A,4807.538,N,01131.500,E,010.0,084.4,170826,003.1,W*6A\n"
				+ "$GPRMC,080200.000,A,4807.538,N,01131.500,E,000.0,084.4,170826,003.1,W*6A\n"
				+ "$GPRMC,080300.000,A,4808.000,N,01132.000,E,030.0,084.4,170826,003.1,W*6A\n");
		log(logs, "b.log",
				"$GPRMC,090000.000,A,3345.000,S,07030.000,W,020.0,084.4,170826,003.1,W*6A\n"
				+ "$GPRMC,091000.000,A,3346.000,S,07031.000,W,020.0,084.4,170826,003.1,W*6A\n");
		// The working directory is the temporary root, so the relative "logs" argument resolves
		// there and the KML file is written there.
		run(tmp.getRoot(), new String[] {"logs"});
		assertEquals(0, exitCode);
		String kml = new String(Files.readAllBytes(new File(tmp.getRoot(), "GPS-Fahrtenbuch.kml").toPath()));
		assertTrue(kml, kml.contains("<name>GPS Fahrtenbuch</name>"));
		assertTrue(kml, kml.contains("<name>17.08.26 08:00-17.08.26 08:03</name>"));
		assertTrue(kml, kml.contains("<name>17.08.26 09:00-17.08.26 09:10</name>"));
		// Splitting on the tag gives one more piece than there are tags. Two placemarks means one
		// trip per log, split at the gap from 08:03 to 09:00.
		assertEquals(2, kml.split("<Placemark>").length - 1);
		assertFalse(kml, kml.contains("NaN"));
		// The first trip runs from 08:00 to 08:03, three minutes.
		assertTrue(kml, kml.contains("Fahrtdauer: 0:3"));
		// Third value of a coordinate: 10 knots as m/s, times 10.
		assertTrue(kml, kml.contains("11.525,48.12563333333333,51.444"));
		// South and west give negative latitude and longitude.
		assertTrue(kml, kml.contains("-70.5,-33.75,102.888 -70.51666666666667,-33.766666666666666,102.888"));
	}

	@Test
	public void showsUsageWithoutALogFolder() throws Exception
	{
		File file = log(tmp.getRoot(), "a.log", "");
		// An empty argument list and a path to a plain file rather than a folder must both be
		// rejected.
		String[][] wrong = {{}, {file.getPath()}};
		for (int i = 0; i < wrong.length; i++)
		{
			String output = run(tmp.getRoot(), wrong[i]);
			assertEquals(output, 1, exitCode);
			// trim drops the line break after the printed usage line.
			assertEquals("Usage: java -jar gps2kml <logDirectory>", output.trim());
		}
	}
}
