package com.lorbevel.clearsky.jobs;

import com.lorbevel.clearsky.data.ObservatorySQMReadingDataObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

import org.bluesky.blueprint.data.DataClient;
import org.bluesky.blueprint.job.Job;
import org.bluesky.blueprint.job.JobContainer;
import org.bluesky.blueprint.job.JobSpec;

public class StaticSQMLoadJob extends Job {
  public StaticSQMLoadJob(JobSpec a_spec) {
    super(a_spec);
  }

  /**
   * Loads each regular file in DataDir, making one reading per non-header, non-blank line. Returns
   * false if the listing fails or any file fails; the remaining files are still tried.
   */
  public boolean doWork() {
    String dir = spec.getParameters().getProperty("DataDir");
    boolean ret = true;
    status.message = "Starting";
    File files[] = null;
    try {
      files = new File(dir).listFiles();
    }
    catch(Exception e) {
      status.message = "Failed to get directory listing for "+dir;
      ret = false;
    }
    // listFiles returns null rather than throwing for a missing or unreadable directory, so this
    // check is what actually stops the job.
    if(files == null) {
      status.message = "Failed to get directory listing for "+dir;
      return false;
    }

    // Directories, including processed, count in files.length and still add their share, so pct
    // reaches about 100. An empty directory gives Infinity here, but the loop never runs.
    double incPerFile = 100.0/files.length;
    BufferedReader br;
    DataClient dataClient = new DataClient(((JobContainer)container).getBackgroundService());
    for(File f: files) {
      try {
        if(!f.isDirectory()) {
          br = new BufferedReader(new FileReader(f));
          ArrayList<ObservatorySQMReadingDataObject> readings = new ArrayList<ObservatorySQMReadingDataObject>();
          String line;
          try {
            while ((line = br.readLine()) != null) {
              // skip header lines and blank lines
              if(!line.startsWith("Produce") && !line.startsWith("Year") && !line.isEmpty()) {
                ObservatorySQMReadingDataObject reading = new ObservatorySQMReadingDataObject();
                // A malformed line throws out of this file before any of its rows is stored, and
                // the file is not moved to processed.
                reading.populateFromString(line);
                readings.add(reading);
              }
            }
          }
          finally {
            br.close();
          }
          for(ObservatorySQMReadingDataObject reading: readings)
            dataClient.CreateODatabject(reading, null);
          // The processed subdirectory shows up in the listing and is skipped by the isDirectory
          // test. A file that cannot be moved there is reported as an error.
          if(!f.renameTo(new File(dir+"/processed/"+f.getName())))
            throw new Exception("could not move it to "+dir+"/processed");
          status.message = "Processed file "+f.getAbsolutePath();
        }
        status.pct += incPerFile;
        // An earlier file's error stays in the status.
        if(ret)
          status.message = "Processed "+(files.length-1)+" files";
      }
      catch(Exception e) {
        status.message = "Error loading file "+f.getAbsolutePath()+": "+e.getMessage();
        ret = false;
      }
    }

    return ret;
  }
}
