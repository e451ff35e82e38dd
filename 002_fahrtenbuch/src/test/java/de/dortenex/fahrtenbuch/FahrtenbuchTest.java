/*
 * Checks the program's command-line options by running its main class in a child JVM and reading
 * the KML it prints to standard output. Before each test, writeLogs fills a fresh logs folder with
 * a.log and b.log; a.log holds three RMC and two GGA fixes, and b.log holds two RMC fixes an hour
 * later. morning keeps a.log for runs on a single file. run stores the exit code in a field that
 * is read after the call, and placemarks counts the placemarks in the output.
 */
package de.dortenex.fahrtenbuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the program as a user does, in a child process, on small NMEA logs written here.
 */
public class FahrtenbuchTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private int exitCode;
	private File logs;
	/**
	 * a.log; tests that pass one file rather than the folder use it.
	 */
	private File morning;

	@Before
	public void writeLogs() throws IOException
	{
		logs = tmp.newFolder("logs");
		// 08:03 is the last fix before a pause of almost an hour.
		morning = log("a.log",
				"$GPGGA,080000.000,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47\n"
				+ "$GPRMC,080000.000,A,4807.038,N,01131.000,E,022.4,084.4,170826,003.1,W*6A\n"
				+ "$GPGGA,080100.000,4807.538,N,01131.500,E,1,08,0.9,550.0,M,46.9,M,,*47\n"
				+ "$GPRMC,080100.000,A,4807.538,N,01131.500,E,010.0,084.4,170826,003.1,W*6A\n"
				+ "$GPRMC,080300.000,A,4808.000,N,01132.000,E,030.0,084.4,170826,003.1,W*6A\n");
		log("b.log",
				"$GPRMC,090000.000,A,4810.000,N,01135.000,E,020.0,084.4,170826,003.1,W*6A\n"
				+ "$GPRMC,091000.000,A,4812.000,N,01137.000,E,020.0,084.4,170826,003.1,W*6A\n");
	}

	private File log(String name, String lines) throws IOException
	{
		File f = new File(logs, name);
		FileWriter w = new FileWriter(f);
		w.write(lines);
		w.close();
		return f;
	}

	private String run(String[] args) throws Exception
	{
		List command = new ArrayList(Arrays.asList(new String[] {"java", "-Duser.timezone=UTC",
				"-cp", System.getProperty("java.class.path"), Fahrtenbuch.class.getName()}));
		command.addAll(Arrays.asList(args));
		// No working directory is set, so the child inherits the test's own; the paths passed in
		// come from the temporary folder.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Reading everything before waitFor keeps the child from blocking on a full output pipe.
		String output = new String(p.getInputStream().readAllBytes());
		exitCode = p.waitFor();
		return output;
	}

	private int placemarks(String kml)
	{
		// Output without the tag gives one piece, so a count of 0.
		return kml.split("<Placemark>").length - 1;
	}

	@Test
	public void printsALogFileAsOneTrip() throws Exception
	{
		String kml = run(new String[] {morning.getPath()});
		assertEquals(kml, 0, exitCode);
		assertEquals(1, placemarks(kml));
		assertTrue(kml, kml.contains("<name>17.08.26 08:00-17.08.26 08:03</name>"));
		assertTrue(kml, kml.contains("<altitudeMode>relativeToGround</altitudeMode>"));
		// In default mode every RMC fix gets height 100. For example, 4807.038 N becomes 48 +
		// 7.038/60 = 48.1173 degrees, and 01131.000 E becomes 11 + 31/60 = 11.5166… degrees.
		assertTrue(kml, kml.contains("<coordinates>11.51666666666667,48.1173,100 11.525,48.12563333333333,100 11.533333333333333,48.13333333333333,100</coordinates>"));
	}

	@Test
	public void speedDiagramTakesSpeedTimesTen() throws Exception
	{
		String kml = run(new String[] {"-s", morning.getPath()});
		// 10 knots as m/s, times 10.
		assertTrue(kml, kml.contains("11.525,48.12563333333333,51.444"));
		assertTrue(kml, kml.contains("<altitudeMode>relativeToGround</altitudeMode>"));
	}

	@Test
	public void heightDiagramReadsGpggaAltitudes() throws Exception
	{
		String kml = run(new String[] {"-g", "-h", morning.getPath()});
		assertEquals(1, placemarks(kml));
		// With -g only the two GGA fixes are read, so there are two points. Their heights come
		// from the GGA altitude field (545.4, 550.0), and the altitude mode becomes absolute.
		assertTrue(kml, kml.contains("<coordinates>11.51666666666667,48.1173,545.4 11.525,48.12563333333333,550.0</coordinates>"));
		assertTrue(kml, kml.contains("<altitudeMode>absolute</altitudeMode>"));
	}

	@Test
	public void mergesAFolderAndSplitsItWithT() throws Exception
	{
		String kml = run(new String[] {logs.getPath()});
		// Without -t the whole folder is one trip from 08:00 to 09:10, even across the pause.
		assertEquals(1, placemarks(kml));
		assertTrue(kml, kml.contains("<name>17.08.26 08:00-17.08.26 09:10</name>"));
		kml = run(new String[] {"-t", logs.getPath()});
		assertEquals(2, placemarks(kml));
		assertTrue(kml, kml.contains("<name>17.08.26 08:00-17.08.26 08:03</name>"));
		assertTrue(kml, kml.contains("<name>17.08.26 09:00-17.08.26 09:10</name>"));
	}

	@Test
	public void southAndWestGiveNegativeCoordinates() throws Exception
	{
		File south = log("s.log",
				"$GPGGA,120000.000,3345.000,S,07030.000,W,1,08,0.9,100.0,M,46.9,M,,*47\n"
				+ "$GPRMC,120000.000,A,3345.000,S,07030.000,W,010.0,084.4,170826,003.1,W*6A\n");
		// 3345.000 S gives -(33 + 45/60) = -33.75 and 07030.000 W gives -70.5. RMC and GGA input
		// (-g) must agree.
		assertTrue(run(new String[] {south.getPath()}).contains("<coordinates>-70.5,-33.75,100</coordinates>"));
		assertTrue(run(new String[] {"-g", south.getPath()}).contains("<coordinates>-70.5,-33.75,100</coordinates>"));
	}

	@Test
	public void helpAndMistakes() throws Exception
	{
		// No arguments, -H and an unknown option each print usage and exit with 1.
		String[][] help = {{}, {"-H"}, {"-x", morning.getPath()}};
		for (int i = 0; i < help.length; i++)
		{
			String output = run(help[i]);
			assertEquals(output, 1, exitCode);
			assertTrue(output, output.startsWith("usage: gps2kml"));
		}
		assertEquals("Option -g is not allowed for directories", run(new String[] {"-g", logs.getPath()}).trim());
		assertEquals(1, exitCode);
		String kml = run(new String[] {"-s", "-g", morning.getPath()});
		// GGA fixes carry no speed, so the run warns and falls back to height 100. The trailing
		// "<" checks that 11.525 is the last of the two GGA points.
		assertTrue(kml, kml.startsWith("Warning: No speed info in GPGGA Records. Switching to default mode."));
		assertTrue(kml, kml.contains("11.525,48.12563333333333,100<"));
		kml = run(new String[] {"-h", morning.getPath()});
		// RMC fixes carry no height, so -h falls back to the default. The space after 100 shows
		// that the 08:03 point follows, and the altitude mode stays relativeToGround.
		assertTrue(kml, kml.startsWith("Warning: No height info in GPRMC Records! Switching to default mode."));
		assertTrue(kml, kml.contains("11.525,48.12563333333333,100 "));
		assertFalse(kml, kml.contains("absolute"));
	}
}
