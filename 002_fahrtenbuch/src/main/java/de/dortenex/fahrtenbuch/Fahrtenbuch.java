/*
 * Command-line tool that reads NMEA GPS logs from a file or directory, groups the fixes into trips
 * and prints one KML document to standard output. run parses the options and picks a DiagramType.
 * transform reads the entries and groups them into the shared fahrten set, and buildKMLDocument
 * turns every non-empty trip into a Placemark. usage prints help and exits the process with status
 * 1, so any path that calls it stops there.
 */
package de.dortenex.fahrtenbuch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class Fahrtenbuch {
    
    // 10 Minuten Wartezeit = neue Reise..
    private static final int MINIMALE_PAUSE = 10 * 60;

     
    public static void main(String[] args) throws IOException {
        new Fahrtenbuch().run(args);
    }
    
    
    public void run(String[] args) throws IOException {
        // Must come first because usage prints from the options object.
        createOptions();
        if (args.length==0) usage();
       
        CommandLineParser parser=new PosixParser();
        try {
            CommandLine cmd =parser.parse(options, args);
            if (cmd.hasOption("H"))
                usage();
           // Speed and height are in one option group, so giving both raises a ParseException and
           // ends in usage. Otherwise the mode falls back to DEFAULT when the record type lacks
           // the value: speed needs GPRMC, and height needs -g.
           DiagramType type=DiagramType.DEFAULT;
           if (cmd.hasOption("h")) type=DiagramType.HEIGHT;
           if (cmd.hasOption("s")) type=DiagramType.SPEED;
           if (cmd.hasOption("s") && cmd.hasOption("g")){
               System.err.println("Warning: No speed info in GPGGA Records. Switching to default mode.");
               type=DiagramType.DEFAULT;
           }
           if (cmd.hasOption("h") && !cmd.hasOption("g")){
               System.err.println("Warning: No height info in GPRMC Records! Switching to default mode.");
               type=DiagramType.DEFAULT;
           }

           if (cmd.getArgs().length==0) usage();
           transform(cmd.getArgs()[0],cmd,type);

           
        } catch (ParseException e) {
            usage();
        }
   }

   private void createOptions(){
        options=new Options();
        options.addOption("H","help",false,"get this message");
        options.addOption("t","trip",false,"split logs into different trips (only with GPRMC)");
        options.addOption("g","gpgga",false,"use GPGGA records instead of GPRMC records (not for directories)");
        OptionGroup group=new OptionGroup();
        group.addOption(new Option("s","speed",false,"show speed (only with GPRMC)"));
        group.addOption(new Option("h","height",false,"show height (only with GPGGA)"));
        options.addOptionGroup(group);
    }

    private void usage(){
            HelpFormatter formatter=new HelpFormatter();
            formatter.printHelp("gps2kml",options);
            System.exit(1);
    }
    /**
     * Shared by transform, splitTrips and buildKMLDocument, and ordered by each trip's start time.
     */
    private SortedSet fahrten= new TreeSet();
    private Options options;

	public void transform(String source,CommandLine cmd,DiagramType type) throws IOException {
		SortedSet entries=new TreeSet();
		if (source==null) usage();
		File sourceFile=new File(source);
		// For a directory, every listed file is read as GPRMC and merged into one time-ordered
		// set, so fixes from several files interleave by timestamp and fixes with the same
		// timestamp collapse. Then -t cuts that set into trips. A single file always becomes one
		// trip, and -t is not consulted for it.
		if (sourceFile.isDirectory()){
			if (cmd.hasOption("g")){
				System.err.println("Option -g is not allowed for directories");
				System.exit(1);
			}
			String[] files=sourceFile.list();
			for (int i=0;i<files.length;i++){
				entries.addAll(readNMEAFile(sourceFile.getPath()+File.separator+files[i],cmd.hasOption("g")));    			
			}
			if (cmd.hasOption("t"))
				splitTrips(entries);
			else {
				Fahrt f=new Fahrt();
				f.addall(entries);
				fahrten.add(f);    					
			}
		} else {   			
			entries.addAll(readNMEAFile(sourceFile.getPath(), cmd.hasOption("g")));
			Fahrt f=new Fahrt(entries);
			fahrten.add(f);   			
		}
		
		Document d=buildKMLDocument(type);
		
		writeKMLFile(d,"GPS-Fahrtenbuch.kml");
	}


	/**
	 * Each entry joins the current trip one step late, when its successor is seen, and a gap
	 * strictly above MINIMALE_PAUSE seconds closes the trip first. E.g. with fixes at 0, 60 and
	 * 1000 s, the 60 s gap lets the trip grow. The 940 s gap stores {0,60}, and 1000 starts a new
	 * trip that is added after the loop. A gap of exactly 600 s does not split.
	 */
	private void splitTrips(SortedSet entries) {
		Iterator it=entries.iterator();
		GpsLogEntry last=null;
		GpsLogEntry start=null;
		GpsLogEntry e=null;
		Fahrt f=new Fahrt();

		while (it.hasNext())
		{
			e=(GpsLogEntry)it.next();
			if (last==null)
				start=e;
			else
			{
				f.add(last);
				long diff=(e.getTime()-last.getTime())/1000;
				if (diff>MINIMALE_PAUSE)
				{
					if (!f.isEmpty())
					{
						fahrten.add(f);
						f=new Fahrt();
					}

					start=e;
				}
			}
			last=e;
		}
		if (last!=null) {
			f.add(last);
		}
		if (!f.isEmpty()) {
			fahrten.add(f);
		}
	}
    
     
	/**
	 * Every non-empty trip, in start order, becomes one Placemark inside a single Folder, and all
	 * of them use the same DiagramType.
	 */
	public Document buildKMLDocument(DiagramType type) {
		Document document=DocumentHelper.createDocument();
		Element root=document.addElement("kml");
		root.addNamespace("kml", "http://earth.google.com/kml/2.0");		
		Element folder=root.addElement("Folder");
		folder.addElement("name").addText("GPS Fahrtenbuch");
		Iterator it=fahrten.iterator();
		while (it.hasNext()){
			Fahrt f=(Fahrt)it.next();
			if (!f.isEmpty())
				folder.add(f.getPlacemarkElement(type));
		}
		
		return document;
	}


	private void writeKMLFile(Document d, String filename) throws IOException {
		OutputFormat format = OutputFormat.createPrettyPrint();
		XMLWriter writer = new XMLWriter(System.out, format);
		writer.write(d);
	}

	private SortedSet readNMEAFile(String filename,boolean useGGA) throws FileNotFoundException, IOException {
		SortedSet entries;
		FileInputStream in=new FileInputStream(new File(filename));
		entries=NmeaReader.readLog(in,useGGA);
		in.close();
		return entries;
	}

}
