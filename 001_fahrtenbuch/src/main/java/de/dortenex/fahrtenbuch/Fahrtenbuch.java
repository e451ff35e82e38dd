/*
 * Command-line entry that reads every file of a log directory as NMEA text and merges all fixes
 * into one time-ordered set. It cuts that set into trips at long pauses and writes the trips as
 * placemarks into a single KML file. run fills the trip set that buildKMLDocument then reads, so
 * the splitting must happen first. The output name is relative, so the file lands in the working
 * directory.
 */
package de.dortenex.fahrtenbuch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class Fahrtenbuch {
	private static final String GPS_LOGS = "D:\\wrk\\GPS Logs";
	
	/**
	 * Sekunden Pause zwischen 2 Messungen ab der eine neue Fahrt beginnt.
	 */
	private static final int MINIMALE_PAUSE = 10*60;
	public static void main(String[]args) throws IOException
	{
		// usage exits the VM, so args[0] is only reached with exactly one argument.
		if(args.length!=1)
			usage();
		new Fahrtenbuch().run(args[0]);
	}

	private static void usage() {
		System.err.println("Usage: java -jar gps2kml <logDirectory>");
		System.exit(1);
	}
	
	private SortedSet fahrten = new TreeSet();

	public void run(String gpslogdir) throws IOException
	{
		SortedSet entries = new TreeSet();
		File gpsDir = new File(gpslogdir);
		if(!gpsDir.isDirectory())
			usage();
		
		String []files = gpsDir.list();
		for(int i=0;i<files.length;i++)
			entries.addAll(readNMEAFile(gpsDir.getPath()+File.separator+files[i]));

		Iterator it = entries.iterator();
		Gprmc last=null;
		Gprmc start=null;
		Gprmc e=null;
		Fahrt f=new Fahrt();
		// Splits the fixes into trips. The previous fix joins the current trip, one step behind
		// the iterator. A gap of more than MINIMALE_PAUSE seconds after it then closes the trip.
		while(it.hasNext())
		{
			e = (Gprmc) it.next();
			if(last==null)
			{
				start = e;
			}	
			else
			{
				f.add(last);
				long diff = (e.getTime()-last.getTime())/1000;
				// Example: with fixes at 10:00, 10:05 and 10:20, the 900 s gap before 10:20
				// exceeds 600 s. The first two fixes therefore form one trip, and 10:20 opens the
				// next.
				if(diff>MINIMALE_PAUSE)
				{
					if(!f.isEmpty())
					{
						fahrten.add(f);
						f = new Fahrt();
					}	
					start = e;
				}
			}
			last = e;
		}
		// The final fix is still pending after the loop and must be added here, or the last trip
		// would lose its end point.
		if(last!=null)
			f.add(last);
		if(!f.isEmpty())
			fahrten.add(f);
		Document d=buildKMLDocument();
		writeKMLFile(d,"GPS-Fahrtenbuch.kml");
	}

	public Document buildKMLDocument()
	{
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement( "kml" );
		root.addNamespace("kml","http://earth.google.com/kml/2.0");
		Element folder = root.addElement("Folder");
		folder.addElement("name").addText("GPS Fahrtenbuch");
		Iterator it = fahrten.iterator();
		while(it.hasNext())
		{
			Fahrt f = (Fahrt) it.next();
			folder.add(f.getPlacemarkElement());
		}
		return document;
	}

	private void writeKMLFile(Document d,String filename) throws IOException {
	    OutputFormat format = OutputFormat.createPrettyPrint();
	    XMLWriter writer = new XMLWriter(new FileWriter(filename),format);
	    writer.write(d);
	    writer.close();
	}

	private void showUsage() {
	}

	private SortedSet readNMEAFile(String filename) throws FileNotFoundException,IOException
	{
		FileInputStream in = new FileInputStream(new File(filename));
		SortedSet entries = NmeaReader.readLog(in);
		in.close();
		return entries;
	}
}
