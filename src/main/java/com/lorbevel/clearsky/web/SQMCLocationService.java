/*
 * Serves a map page that shows SQM values by location for a chosen year and month. Each request
 * first updates the stored year, month and value selection from the request parameters. It then
 * loads the page template once, runs "sqmdatelist" to get the available year/month pairs, and runs
 * "sqmlocation" with the chosen year and month. buildKey turns the date list into selection forms
 * and a Bortle key, buildData turns location rows into map circles, and render puts both into the
 * template. Any exception yields a fixed error page with status 500.
 */
package com.lorbevel.clearsky.web;

import com.lorbevel.clearsky.AnalysisCommon;

import java.util.HashMap;

import org.bluesky.blueprint.analysis.AnalysisClient;
import org.bluesky.blueprint.analysis.AnalysisContext;
import org.bluesky.blueprint.analysis.AnalysisData;
import org.bluesky.blueprint.base.Container;
import org.bluesky.blueprint.base.OPTYPE;
import org.bluesky.blueprint.base.Request;
import org.bluesky.blueprint.base.Service;
import org.bluesky.blueprint.file.FileClient;
import org.bluesky.blueprint.web.WebContext;

public class SQMCLocationService extends Service {
  private String page = null;
  /**
   * The {map} marker is replaced before {points}, so a {points} marker inside the analysis
   * renderer text is also filled.
   */
  private String content = "<table><tr><td>{map}</td><td>{key}</td></tr></table>";
  private String select;

  /**
   * Selections live in fields of the service, so a value chosen in one request stays in effect for
   * later requests until a parameter replaces it.
   */
  private int yearSelected = 2024;
  private int monthSelected = 1;
  private String valueSelected = "darkest";
  private AnalysisContext acd = null;

  public SQMCLocationService(Container a_owner) {
    super("AppSQMLocation", a_owner);
  }

  public void doWork(Request a_request) throws Exception {
    WebContext c = (WebContext) a_request.getContext(OPTYPE.WEB);
    c.responseCode = 200;

    try {
      // Each form on the page posts only its own select, so the selections that are not posted
      // come from the stored fields.
      if(c.getRequestParameters().containsKey("yearselect")) {
        // A non-numeric value throws NumberFormatException, which reaches the catch block and
        // gives a 500 response.
        yearSelected = Integer.parseInt(c.getRequestParameters().get("yearselect"));
      }
      if(c.getRequestParameters().containsKey("monthselect")) {
        monthSelected = Integer.parseInt(c.getRequestParameters().get("monthselect"));
      }
      if(c.getRequestParameters().containsKey("valueselect")) {
        valueSelected = c.getRequestParameters().get("valueselect");
      }

        AnalysisClient acli = new AnalysisClient(this);
        HashMap<String,Object> ins = new HashMap<String,Object>();
        // The template is read on the first request only and then reused. The year/month list is
        // fetched on every request, with an empty input map, before year and month are added.
        if(page == null) {
          page = new FileClient(this).readTextFile("pages", "pagewithhome.html", null);
          page = page.replace("{pagename}", "SQM Value by Location");
        }
        acd = acli.RunAnalysis("sqmdatelist", ins, null);

        ins.put("year", yearSelected);
        ins.put("month", monthSelected);

        // Runs after year and month are added, so this analysis gets both inputs while
        // "sqmdatelist" got an empty map.
        AnalysisContext ac = acli.RunAnalysis("sqmlocation", ins, null);

        // select is stored in a field that render reads, so it must be set before render is
        // called.
        select = buildKey(acd);

        c.response = render(ac).getBytes();

    }
    catch(Exception e) {
      c.response = "<html><h1>Internal error page could not be rendered</h1></html>".getBytes();
      Container.getLogger().error("SQM Summary page could not load page files with exception: "+e.getMessage());
      c.responseCode = 500;
    }
  }

  /**
   * Builds one JavaScript circle per result row. The row count is the size of whichever column the
   * analysis map returns first, so every column is expected to have that length. Row 2, for
   * example, produces a variable p2 at its lat/long with popup text "<location> mpsas= <value>".
   */
  private String buildData(AnalysisContext a_ac) {
    String data = "";
    String loc;
    double latitude = 0.0;
    double longtitude = 0.0;
    double value = 0.0;

    for(int i=0;i<((AnalysisData)a_ac.analysisData.values().toArray()[0]).values.size();i++) {
      loc = (String)a_ac.analysisData.get("location").values.get(i);

      // darkest maps to the mmax column and lightest to mmin. The cast requires those columns to
      // hold Double values.
      switch(valueSelected) {
        case "darkest" -> value = (double)a_ac.analysisData.get("mmax").values.get(i);
        case "lightest" -> value = (double)a_ac.analysisData.get("mmin").values.get(i);
        case "average" -> value = (double)a_ac.analysisData.get("mmean").values.get(i);
      }
      // Latitude and longitude come back as strings and are parsed here, so a non-numeric cell
      // throws and the request gets a 500 response.
      latitude = Double.parseDouble((String)a_ac.analysisData.get("lat").values.get(i));
      longtitude = Double.parseDouble((String)a_ac.analysisData.get("long").values.get(i));

      // The stroke and fill colour both come from getBortalColor for the same value, and each
      // circle has a fixed radius of 600.
      data += "	var p"+i+" = L.circle(["+latitude+", "+longtitude+"], {\n"+
        "		color: "+AnalysisCommon.getBortalColor(value)+",\n"+
        "		line: 1,\n"+
        "		fillColor: "+AnalysisCommon.getBortalColor(value)+",\n"+
        "		fillOpacity: 0.5,\n"+
        "		radius: 600}).addTo(map);\n"+
        "	p"+i+".bindPopup(\""+loc+" mpsas= "+value+"\");\n";
    }

    return data;
  }

  /**
   * Builds three auto-submitting POST forms for year, month and value, then a colour key with one
   * row per Bortle class. Years are taken from every row. Months are taken only from rows of the
   * selected year, so the month list changes with the year.
   */
  private String buildKey(AnalysisContext a_ac) {
    String ret = "<table><tr><th>Year</th></tr><tr><td><form action=\"#\" method=\"POST\">";
    ret += "<select name=\"yearselect\" id=\"yearselect\" onchange=\"this.form.submit()\"> ";

    Integer year, month;
    String years = "", months = "";
    for(int i=0;i<((AnalysisData)a_ac.analysisData.values().toArray()[0]).values.size();i++) {
      year = (Integer)a_ac.analysisData.get("myear").values.get(i);
      month = (Integer)a_ac.analysisData.get("mmonth").values.get(i);
      // Duplicates are found by a substring search of the option text built so far.
      if(!years.contains(year.toString())) {
        if(year == yearSelected)
          years += "<option value=\""+year+"\" selected=true>"+year+"</option>";
        else
          years += "<option value=\""+year+"\" >"+year+"</option>";
      }
      // The search includes the closing quote, so with month 11 already listed, value="1" does not
      // match and month 1 still gets an option.
      if((year == yearSelected) && !months.contains("value=\""+month+"\"")) {
        // The month number is used as a 1-based index into AnalysisCommon.months, so a month of 0
        // would throw.
        if(month == monthSelected)
          months += "<option value=\""+month+"\" selected=true>"+AnalysisCommon.months[month-1]+"</option>";
        else
          months += "<option value=\""+month+"\" >"+AnalysisCommon.months[month-1]+"</option>";
      }
    }
    ret += years+"</select></form></td></tr>";

    ret += "<tr><th>Month</th></tr><tr><td><form action=\"#\" method=\"POST\">";
    ret += "<select name=\"monthselect\" id=\"monthselect\" onchange=\"this.form.submit()\"> "+months+"</select></form></td></tr>";


    ret += "<tr><th>Value</th></tr><tr><td><form action=\"#\" method=\"POST\">";
    ret += "<select name=\"valueselect\" id=\"valueselect\" onchange=\"this.form.submit()\">";

    if(valueSelected.equals("darkest"))
      ret += "<option value=\"darkest\" selected=true>Darkest</option>";
    else
      ret += "<option value=\"darkest\" >Darkest</option>";
    if(valueSelected.equals("average"))
      ret += "<option value=\"average\" selected=true>Average</option>";
    else
      ret += "<option value=\"average\" >Average</option>";
    if(valueSelected.equals("lightest"))
      ret += "<option value=\"lightest\" selected=true>Lightest</option>";
    else
      ret += "<option value=\"lightest\" >Lightest</option>";

    ret += "</select>";
    ret += "</table>\n";

    ret += "<table><tr><th>Point Key = Bortle</th></tr>\n";
    // bortleColours and bortleTextColour are read at the same index as bortleText, so they must be
    // at least as long.
    for(int i=0;i<AnalysisCommon.bortleText.length;i++) {
      ret += "	<tr><td style=\"background-color: "+AnalysisCommon.bortleColours[i]+"; color: "+AnalysisCommon.bortleTextColour[i]+"\">"+AnalysisCommon.bortleText[i]+"</td></tr>\n";
    }

    ret += "</table></form></td></tr>\n";
    return ret;
  }

  /**
   * Order matters: {pagebody} must be replaced first so that the {map} and {key} markers from
   * content exist, and buildData runs here on every render.
   */
  private String render(AnalysisContext a_ac) {
    String ret = page.replace("{pagebody}", content);
    ret = ret.replace("{map}", a_ac.renderer);
    ret = ret.replace("{points}", buildData(a_ac));
    ret = ret.replace("{key}", select);
    return ret;
  }
}
