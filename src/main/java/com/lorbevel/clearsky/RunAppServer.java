package com.lorbevel.clearsky;

import com.lorbevel.clearsky.data.LocationDataObject;
import com.lorbevel.clearsky.data.MobileSQMDataObject;
import com.lorbevel.clearsky.data.MobileSQMReadingDataObject;
import com.lorbevel.clearsky.data.ObservatorySQMReadingDataObject;
import com.lorbevel.clearsky.jobs.StaticSQMLoadJob;
import com.lorbevel.clearsky.web.DataEntryService;
import com.lorbevel.clearsky.web.LocationsService;
import com.lorbevel.clearsky.web.PortalService;
import com.lorbevel.clearsky.web.SQMCLocationService;
import com.lorbevel.clearsky.web.SQMChangeService;
import com.lorbevel.clearsky.web.SQMResultsService;
import com.lorbevel.clearsky.web.StaticResultsService;
import com.lorbevel.clearsky.web.StaticTrendService;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bluesky.blueprint.analysis.AnalysisContainer;
import org.bluesky.blueprint.analysis.AnalysisRunPostgresQuery;
import org.bluesky.blueprint.base.Container;
import org.bluesky.blueprint.data.postgres.DataContainerPostgres;
import org.bluesky.blueprint.file.FileContainer;
import org.bluesky.blueprint.job.JobClient;
import org.bluesky.blueprint.job.JobContainer;
import org.bluesky.blueprint.job.JobSpec;
import org.bluesky.blueprint.monitor.MonitorContainer;
import org.bluesky.blueprint.security.authentication.AuthPasscodeContainer;
import org.bluesky.blueprint.web.WebContainer;
import org.bluesky.blueprint.web.WebResourceMainService;
import org.bluesky.blueprint.web.data.WebDataContainer;

/**
 * The Class RunAppServer starts the dark sky web application: it sets up the web server and its services,
 * the Postgres data store with default locations and SQM devices, file access, analysis and a background
 * job that loads static SQM data.
 */
public class RunAppServer
{
   
   /**
    * The main method.
    * @param args   String array of arguments 
    */
   public static void main(String[] args) {
      // Step One Read properties and setup the logging system
      String dataDomain = null;
      String dataUrl = null;
      String dataUsrname = null;
      String dataPassword = null;
      String filePagesloc = null;
      int webPort = 0;
      int dataPoolSize = 0;
      int dataOperators = 0;
      int fileOperators = 0;
      int jobInterval = 0;
      String jobDir = null;

      // This path is relative, so it depends on the working directory, which is logged once the
      // logger is set up.
      String propfile = "clearsky/blueprint.properties";
      try {
         Container.loadProperties(propfile);
         // String settings missing from the file come back as null and are not checked here; only
         // the numeric settings below stop startup when absent.
         dataDomain = Container.getAppProperties().getProperty("data.domain");
         dataUrl = Container.getAppProperties().getProperty("data.url");
         dataUsrname = Container.getAppProperties().getProperty("data.usrname");
         dataPassword = Container.getAppProperties().getProperty("data.password");
         filePagesloc = Container.getAppProperties().getProperty("file.pagesloc");
         
         // A missing or non-numeric value makes parseInt throw NumberFormatException, which the
         // catch below turns into exit status 1.
         webPort = Integer.parseInt(Container.getAppProperties().getProperty("web.port"));
         dataPoolSize = Integer.parseInt(Container.getAppProperties().getProperty("data.poolsize"));
         dataOperators = Integer.parseInt(Container.getAppProperties().getProperty("data.operators"));
         fileOperators = Integer.parseInt(Container.getAppProperties().getProperty("file.operators"));
         jobInterval =  Integer.parseInt(Container.getAppProperties().getProperty("job.staticload.interval"));
         jobDir = Container.getAppProperties().getProperty("job.staticload.filedir");
         // A passcode is generated only when none is stored, and it is saved, so it stays the same
         // across restarts. nextInt covers the full int range, so the stored text may be negative,
         // e.g. "-20485".
         if (!Container.getAppProperties().containsKey("app.passcode")) {
            // Generate an unpredictable default passcode and persist it
            Container.getAppProperties().setProperty("app.passcode", Integer.toString(new SecureRandom().nextInt()));
         	Container.saveProperties();
         }
      } catch (Exception ex) {
         // The logger is not set up yet, so startup failures up to here can only go to standard
         // error.
         System.err.println(ex.getMessage() + " Exiting");
         System.exit(1);
      }
 
      Container.setLogger();
      Container.getLogger().log("Starting in Directory " + System.getProperty("user.dir"));
    
      // The port must be in 0..65535. This line is outside the try, so an out-of-range value ends
      // main with an uncaught exception. A port of 0 binds an ephemeral port.
      InetSocketAddress addr = new InetSocketAddress(webPort);
      try {
         // Step Two Setup the Web Server and the WebContainer and monitoring service		  
         // Web Server
         HttpServer hserv = HttpServer.create(addr, 0);  
         // Without an executor, HttpServer handles every exchange on its own dispatcher thread.
         // The cached pool creates threads on demand, so slow requests do not block each other.
         hserv.setExecutor(Executors.newCachedThreadPool());
         // Next set-up a system for continuous monitoring
         new MonitorContainer(3, hserv);
         // The Web Container contains the specific application
	     final WebContainer wc =  new WebContainer("darksky", 10, hserv);
	      // Now add the services to it
	     wc.addService(new DataEntryService(wc));
	     // Services and resource maps must be added before hserv.start, because requests are
	     // accepted as soon as it returns.
	     wc.addService(new PortalService(wc));
	     wc.addService(new SQMChangeService(wc));
	     wc.addService(new SQMResultsService(wc));
	     wc.addService(new LocationsService(wc));
	     wc.addService(new SQMCLocationService(wc));
	     wc.addService(new StaticResultsService(wc));
	     wc.addService(new StaticTrendService(wc));
	     ((WebResourceMainService) wc.getResourceManager()).addResourceMap("SQM-DataGatheringSheet-02.pdf",
	    		 filePagesloc + "/docs/SQM-DataGatheringSheet-02.pdf");
	     ((WebResourceMainService) wc.getResourceManager()).addResourceMap("SQM-Project-Instructions-02.pdf",
	    		 filePagesloc + "/docs/SQM-Project-Instructions-02.pdf");
         // Everything after this point, including database setup, runs while requests are already
         // arriving.
         hserv.start();  // Warning the server will be running and intercepting requests from now!
         
         // Setup a data container with a driver 
     	 DataContainerPostgres dpc = new DataContainerPostgres(dataDomain, dataOperators);
         // Now set-up the database. Note This requires the database running and accessible
         dpc.setup(dataUrl, dataUsrname, dataPassword, dataPoolSize);
	     // The default rows are inserted only when createTable reports a new table. Editing this
	     // list therefore changes only fresh databases, never existing ones. The tens digit of
	     // each id groups an area, e.g. 10-14 are Marlborough and 20-23 are Newbury.
	     if (dpc.createTable(new LocationDataObject())) {
	    	 // Just being called once we can assume that the table was just created, so add the default data
	    	 // Begin dark sky locations
	    	 dpc.insertObject(new LocationDataObject(10,"Marlborough Area - Town Hall","Marlborough Town Hall",
	    			 	"reacting.feasted.emphasis", "51.42129", "-1.73008"));
	    	 dpc.insertObject(new LocationDataObject(11,"Marlborough Area - Silbury Hill","Silbury Hill car Park",
	    			 	"proof.hill.pianists", "51.41636", "-1.8624"));
	    	 dpc.insertObject(new LocationDataObject(12,"Marlborough Area - Avebury","Avebury Red Lion car park",
		    			"exam.piper.lightbulb", "51.42884", "-1.85443"));
	    	 dpc.insertObject(new LocationDataObject(13,"Marlborough Area - Hackpen Hill","Hackpen hill car park",
		    			"ties.judge.pints", "51.47153", "-1.81529"));
		     dpc.insertObject(new LocationDataObject(14,"Marlborough Area - Rocklet traingle","Rocklet traingle ( Og Maisey/Hackpen Rd junction)",
		    			"bloodshot.absorb.partly", "51.44272", "-1.76002"));
		     dpc.insertObject(new LocationDataObject(20,"Newbury Area - Gangbridge Lane","Gangbridge Lane,Stoke",
		    			"minimum.stubborn.changes", "51.26072", "-1.41678"));
		     dpc.insertObject(new LocationDataObject(21,"Newbury Area - East Woodhay","East Woodhay Village Hall",
		    			"ratio.stack.that", "51.35707", "-1.40738"));
		     dpc.insertObject(new LocationDataObject(22,"Newbury Area - Ashmansworth","Ashmansworth Village",
		    			"subway.wreck.embellish", "51.31483", "-1.40590"));
		     dpc.insertObject(new LocationDataObject(23,"Newbury Area - Linkenholt","Linkenholt",
		    			"research.steady.highly", "51.32582", "-1.46709"));
		     dpc.insertObject(new LocationDataObject(30,"Swindon Area - Pack Hill","Pack Hill Layby, Wanborough",
		    			"moods.scores.looks", "51.54152", "-1.71998"));
		     dpc.insertObject(new LocationDataObject(31,"Swindon Area - Horpit","Horpit Layby, Wanborough",
		    			"brush.haunts.untruth", "51.55346", "-1.70085"));
		     dpc.insertObject(new LocationDataObject(32,"Swindon Area - Ashbury Cenotaph","Cenotaph, Chapel Lane, Ashbury",
		    			"munched.assist.beads", "51.56389", "-1.62038"));
		     dpc.insertObject(new LocationDataObject(33,"Swindon Area - Ashdown House","Driveway to Ashdown House & Estate car park (NT)",
		    			"enrolling.famous.divides", "51.53909", "-1.59099"));
		     dpc.insertObject(new LocationDataObject(40,"Devizes Area - Alton Barnes","Alton Barnes",
		    			"crowd.rationed.crouch", "51.372911", "-1.83465"));
		     dpc.insertObject(new LocationDataObject(41,"Devizes Area - All Cannings","All Cannings",
		    			"outbursts.movie.describes", "51.356606", "-1.896783"));
		     dpc.insertObject(new LocationDataObject(42,"Devizes Area - Bishops Cannings","Bishops Cannings",
		    			"vague.unwraps.blitz", "51.376469", "-1.94742"));
		     dpc.insertObject(new LocationDataObject(43,"Devizes Area - NE Devizes","NE Devizes",
		    			"compounds.recorders.december", "51.364988"," -1.97459"));
		     dpc.insertObject(new LocationDataObject(44,"Devizes Area - Buttle Farm","Buttle Farm, Compton Bassett",
		    			"ember.flushed.lavished", "51.445087", "-1.958528"));
		     dpc.insertObject(new LocationDataObject(50,"Collingbourne Area - Great Bedwyn","Canal Car Park",
		    			"gems.employ.exposes", "51.378221", "-1.598369"));
		     dpc.insertObject(new LocationDataObject(51,"Collingbourne Area - Wilton","Windmill Layby",
		    			"clothed.cloud.tilts", "51.353965", "-1.604944"));
		     dpc.insertObject(new LocationDataObject(52,"Collingbourne Area - Ludgershall","Lovell Homes Site Entrance",
		    			"copper.logged.musically", "51.258180", "-1.632777"));
		     dpc.insertObject(new LocationDataObject(53,"Collingbourne Area - Kingston","Barleycorn Inn Car Park",
		    			"cleanest.admiringly.foggy", "51.300385", "-1.659226"));
		     dpc.insertObject(new LocationDataObject(54,"Collingbourne Area - Private Site","Private Observing Spot",
		    			"steadier.minds.installs", "51.347469", "-1.716343"));
		     dpc.insertObject(new LocationDataObject(60,"Lambourn area - Lambourn Woodlands Industrial Estate",
		    			"Orange metal post on LHS of entrance road", "skinny.establish.alerting", "51.47713", "-1.55226"));
		     dpc.insertObject(new LocationDataObject(61,"Lambourn area - Baydon Motorway Bridge",
		    			"Middle of road bridge - west side", "woke.relocated.select", "51.50575", "-1.59658"));
		     dpc.insertObject(new LocationDataObject(62,"Lambourn area - Sheepdrove Red Barn",
		    			"Wooden 5 bar gate", "blast.swoop.tasters", "51.53279", "-1.49894"));
	     }
	     // The same rule applies here: the devices with ids 1-6 are seeded only when this table is
	     // first created.
	     if (dpc.createTable(new MobileSQMDataObject())) {
	    	 // Just being called once we can assume that the table was just created, so add the default data
	    	 dpc.insertObject(new MobileSQMDataObject(1,"MCBO1-0316","Assigned"));
	    	 dpc.insertObject(new MobileSQMDataObject(2,"NWD1-1C97","Assigned"));
	    	 dpc.insertObject(new MobileSQMDataObject(3,"NWD2-1d2E","Assigned"));
	    	 dpc.insertObject(new MobileSQMDataObject(4,"NWD3-1EF9","Assigned"));
	    	 dpc.insertObject(new MobileSQMDataObject(5,"NWD4-1F06","Assigned"));
	    	 dpc.insertObject(new MobileSQMDataObject(6,"NWD5-1F1C","Assigned"));}
	     // The reading tables start empty, so the createTable result is not needed.
	     dpc.createTable(new MobileSQMReadingDataObject());
	     dpc.createTable(new ObservatorySQMReadingDataObject());
         // The FileContainer will provide access to the file system
		 FileContainer  fc = new FileContainer(fileOperators);
		 // Now define file access paths
		 fc.addFileLocMap("pages",filePagesloc);
		 // "pages" and "BPpages" both resolve to filePagesloc, while "analysis" is a subdirectory
		 // of it.
		 fc.addFileLocMap("analysis",filePagesloc + "/analysis");
		 fc.addFileLocMap("BPpages",filePagesloc);
		 // Finally define a WebDataContainer that will run asynchronous data requests
	     WebDataContainer wdc = new WebDataContainer(4);
		 // Make sure that the web data container knows about the data object it will be handling.
		 wdc.registerDataObject(new LocationDataObject());
		 // Only these two object types are registered with the data container; the reading objects
		 // are not.
		 wdc.registerDataObject(new MobileSQMDataObject());
		 // The container reference is not kept, the same as for the MonitorContainer above.
		 new AuthPasscodeContainer(1); // this container will manage the user's passcode to prevent access to the query system
		 // Use the analysis engine to run queries and return the results
	     AnalysisContainer anc = new AnalysisContainer(4);
	     anc.addService(new AnalysisRunPostgresQuery(anc, dpc));
	     // Now set-up a background job system
	     JobContainer jc = new JobContainer(2,2);
	     Properties jp = new Properties();
	     // If job.staticload.filedir is missing, jobDir is null and setProperty throws
	     // NullPointerException. The catch below only logs it, so the already-started web server
	     // keeps running without the load job.
	     jp.setProperty("DataDir", jobDir);
	     // The interval is counted in minutes, so job.staticload.interval=60 runs the loader once
	     // an hour, starting from the current time.
	     JobSpec js = new JobSpec(JobSpec.Type.RATE, "Static SQM Data Loader", new Date(), jobInterval,
	     	TimeUnit.MINUTES, jp);
         // Step Four Finally announce that the server is up and running 
	     Container.getLogger().log("Dark Sky Server Started");
		 // Run a background job to check and load SQM Data
	     JobClient jcli = new JobClient(jc.getBackgroundService());
	     jcli.startJob(new StaticSQMLoadJob(js), null);
	     Container.getLogger().log("Started SQM Load Job");
	 } catch (Exception ex) {
         // Problems starting the server are logged here
	     Container.getLogger().error("Error starting Server: " + ex.getMessage());
      }
 }

}
