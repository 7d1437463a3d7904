/*
 * Builds the locations page. It reads the shared page template and runs the analysis named
 * "locations" with no parameters. It then replaces the body placeholder with an HTML table made
 * from that analysis's data. The response code starts at 200 and becomes 500 only if any of these
 * steps throws.
 */
package com.lorbevel.clearsky.web;

import java.util.HashMap;

import org.bluesky.blueprint.analysis.AnalysisClient;
import org.bluesky.blueprint.analysis.AnalysisContext;
import org.bluesky.blueprint.analysis.AnalysisUtils;
import org.bluesky.blueprint.base.Container;
import org.bluesky.blueprint.base.OPTYPE;
import org.bluesky.blueprint.base.Request;
import org.bluesky.blueprint.base.Service;
import org.bluesky.blueprint.file.FileClient;
import org.bluesky.blueprint.web.WebContext;

/**
 * Lists the dark sky locations stored in the database.
 */
public class LocationsService extends Service {
  public LocationsService(Container a_owner) {
    super("AppLocations", a_owner);
  }

  public void doWork(Request a_request) throws Exception {
    WebContext c = (WebContext) a_request.getContext(OPTYPE.WEB);
    c.responseCode = 200;

    try {
      String page = new FileClient(this).readTextFile("pages", "pagewithhome.html", null);
      page = page.replace("{pagename}", "Dark Sky Locations");
      // An empty map is passed because this analysis takes no parameters.
      AnalysisContext ac = new AnalysisClient(this).RunAnalysis("locations", new HashMap<String,Object>(), null);
      // Two comma-separated lists in matching order give the five fields to show and their
      // headings; the tests expect one row per stored location.
      c.response = page.replace("{pagebody}", AnalysisUtils.AnalysisDataToHTMLTable(ac.analysisData,
          "location,description,what3words,lat,long", "Location,Description,What3Words,Latitude,Longitude")).getBytes();
    }
    catch(Exception e) {
      // The page and the table are built before the response is set, so a failure here replaces
      // the response as a whole.
      c.response = "<html><h1>Internal error page could not be rendered</h1></html>".getBytes();
      Container.getLogger().error("Locations page could not load page files with exception: "+e.getMessage());
      c.responseCode = 500;
    }
  }
}
