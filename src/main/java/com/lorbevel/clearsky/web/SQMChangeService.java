/*
 * Serves a page with a graph of monthly SQM values per location in a region for one year. Each
 * request updates the stored year, region and value choice, loads the template once, runs
 * "sqmchangeselect" with no inputs for the selection lists, and runs "sqmchange" with the year and
 * the region followed by "%". buildData must run before buildKey and render, because it fills the
 * labels and the three per-dataset lists that both of them read. render writes a script that
 * declares a data object with labels and datasets, places it ahead of the renderer text, and puts
 * the graph and key into the template. Any exception yields a fixed error page with status 500.
 */
package com.lorbevel.clearsky.web;

import com.lorbevel.clearsky.AnalysisCommon;

import java.util.ArrayList;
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

public class SQMChangeService extends Service {
  private String page = null;
  /**
   * {Graph} and {key} are filled by render after {pagebody} is replaced with this string.
   */
  private String content = "<table><tr><td>{Graph}</td><td>{key}</td></tr></table>";
  private String select;
  /**
   * Indexed by dataset. Only five entries exist, so a sixth location takes the first colour
   * again.
   */
  private String colours[] = { "#03045E", "#0077B6", "#00B4D8", "#90E0EF", "#CAF0F8" };
  /**
   * Used at the same index as colours, so a dataset's key text colour matches its background.
   */
  private String textColour[] = { "white", "white", "black", "black", "black" };
  /**
   * Quoted month names separated by commas, in the order they first appear in the results. They
   * become the graph's x-axis labels.
   */
  private String labels = "";
  /**
   * These three lists run in parallel, with one entry per location dataset, and are rebuilt on
   * every buildData call.
   */
  private ArrayList<String> datasetName;
  private ArrayList<String> dataSetData;
  private ArrayList<String> datasetBortle;

  private int yearSelected = 2024;
  /**
   * Compared with the part of each location name before the first "-", as split in buildKey.
   */
  private String regionSelected = "Collingbourne Area";
  private String valueSelected = "darkest";
  private AnalysisContext acd = null;

  public SQMChangeService(Container a_owner) {
    super("AppSQMChange", a_owner);
  }

  public void doWork(Request a_request) throws Exception {
    WebContext c = (WebContext) a_request.getContext(OPTYPE.WEB);
    c.responseCode = 200;

    try {
      if(c.getRequestParameters().containsKey("yearselect")) {
        yearSelected = Integer.parseInt(c.getRequestParameters().get("yearselect"));
      }
      if(c.getRequestParameters().containsKey("regionselect")) {
        regionSelected = c.getRequestParameters().get("regionselect");
      }
      if(c.getRequestParameters().containsKey("valueselect")) {
        valueSelected = c.getRequestParameters().get("valueselect");
      }

      AnalysisClient acli = new AnalysisClient(this);
      HashMap<String,Object> ins = new HashMap<String,Object>();
      if(page == null) {
        page = new FileClient(this).readTextFile("pages", "pagewithhome.html", null);
        page = page.replace("{pagename}", "SQM Monthly Change");
      }
      // Runs on every request, with the input map still empty, so new years and locations appear.
      acd = acli.RunAnalysis("sqmchangeselect", ins, null);

      ins.put("year", yearSelected);
      // Year and region are put only after "sqmchangeselect" has run, so that analysis still
      // receives an empty map.
      ins.put("region", regionSelected+"%");
      AnalysisContext ac = acli.RunAnalysis("sqmchange", ins, null);

      buildData(ac);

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
   * Rows must be grouped by location, because a change of location closes the current dataset. For
   * example, rows A-X m1, A-X m2, A-Y m1 give datasetName [X, Y], two point lists with two points
   * and one point, and labels 'm1', 'm2'.
   */
  private void buildData(AnalysisContext a_ac) {
    String loc;
    String mnth;
    String data = "";
    String bortle = "";
    String lastLoc = "";
    double value = 0.0;
    labels = "";
    datasetName = new ArrayList<String>();
    dataSetData = new ArrayList<String>();
    datasetBortle = new ArrayList<String>();

    for(int i=0;i<((AnalysisData)a_ac.analysisData.values().toArray()[0]).values.size();i++) {
      loc = (String)a_ac.analysisData.get("location").values.get(i);

      switch(valueSelected) {
        case "darkest" -> value = (double)a_ac.analysisData.get("mmax").values.get(i);
        case "lightest" -> value = (double)a_ac.analysisData.get("mmin").values.get(i);
        case "average" -> value = (double)a_ac.analysisData.get("mmean").values.get(i);
      }
      // mth is 1-based, so mth 1 reads months[0].
      mnth = AnalysisCommon.months[(int)a_ac.analysisData.get("mth").values.get(i)-1];
      // Labels are deduplicated by a substring search, so each month name is added only once
      // across all locations.
      if(!labels.contains(mnth)) {
        if(!labels.isEmpty())
          labels+=", ";
        labels += "'"+mnth+"'";

      }

      // a new location starts a new dataset
      loc = loc.split("-")[1].trim();
      // The dataset name is the text after the first "-". A location without "-" throws
      // ArrayIndexOutOfBoundsException, which makes the response a 500 page.
      if(lastLoc.isEmpty() || !loc.equals(lastLoc)) {
        // No dataset is open before the first row, so nothing is saved on the first switch.
        if(!lastLoc.isEmpty()) {
          dataSetData.add(data);
          datasetBortle.add(bortle);
          data = "";
          bortle = "";
        }
        lastLoc = loc;
        datasetName.add(loc);
      }

      // Points and their Bortle colours are joined with commas and no leading comma, so render can
      // put each string directly inside a JavaScript array.
      if(data.isEmpty()) {
        data += "{x: '"+mnth+"', y: "+value+" }";
        bortle += AnalysisCommon.getBortalColor(value);
      }
      else {
        data += ",{x: '"+mnth+"', y: "+value+" }";
        bortle += ","+AnalysisCommon.getBortalColor(value);
      }
    }
    // Saves the last open dataset. With zero rows this adds one empty entry and no name, and
    // render draws nothing because it loops over datasetName.
    dataSetData.add(data);
    datasetBortle.add(bortle);
  }

  /**
   * Builds auto-submitting forms for year, region and value, then a location key from datasetName,
   * so it must run after buildData, and then the Bortle colour key. Region options come from the
   * part of each location before the first "-", and one option is added per distinct region.
   */
  private String buildKey(AnalysisContext a_ac) {
    String ret = "<table><tr><th>Year</th></tr><tr><td><form action=\"#\" method=\"POST\">";
    ret += "<select name=\"yearselect\" id=\"yearselect\" onchange=\"this.form.submit()\"> ";

    Integer year;
    String loc;
    String years = "", regions = "";
    for(int i=0;i<((AnalysisData)a_ac.analysisData.values().toArray()[0]).values.size();i++) {
      year = (Integer)a_ac.analysisData.get("myear").values.get(i);
      loc = (String)a_ac.analysisData.get("location").values.get(i);
      if(!years.contains(year.toString())) {
        if(year == yearSelected)
          years += "<option value=\""+year+"\" selected=true>"+year+"</option>";
        else
          years += "<option value=\""+year+"\" >"+year+"</option>";
      }
      loc = loc.split("-")[0].trim();
      // The search includes both quotes, so a region whose name is a prefix of another still gets
      // its own option.
      if(!regions.contains("value=\""+loc+"\"")) {
        if(loc.equals(regionSelected))
          regions += "<option value=\""+loc+"\" selected=true>"+loc+"</option>";
        else
          regions += "<option value=\""+loc+"\" >"+loc+"</option>";
      }
    }
    ret += years+"</select></form></td></tr>";

    ret += "<tr><th>Region</th></tr><tr><td><form action=\"#\" method=\"POST\">";
    ret += "<select name=\"regionselect\" id=\"regionselect\" onchange=\"this.form.submit()\"> "+regions+"</select></form></td></tr>";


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

    ret += "<table><tr><th>Line Key = Location</th></tr>\n";
    for(int i=0;i<datasetName.size();i++) {
      // Colours cycle by index exactly as in render, so key row i matches line i. The checkbox id
      // ds<i> and the argument i refer to the same dataset index.
      ret += "	<tr><td style=\"background-color: "+colours[i % colours.length]+"; color: "+textColour[i % textColour.length]+"\">"+datasetName.get(i)+"</td><td><input type='checkbox' id='ds"+i+"' checked onclick=\"checkOnClick("+i+")\"></td></tr>\n";
    }
    ret += "</table>\n";

    ret += "<table><tr><th>Point Key = Bortle</th></tr>\n";
    for(int i=0;i<AnalysisCommon.bortleText.length;i++) {
      ret += "	<tr><td style=\"background-color: "+AnalysisCommon.bortleColours[i]+"; color: "+AnalysisCommon.bortleTextColour[i]+"\">"+AnalysisCommon.bortleText[i]+"</td></tr>\n";
    }

    ret += "</table></form></td></tr>\n";
    return ret;
  }

  /**
   * Each dataset gets its name as label, its point list, a border colour cycled from colours, and
   * a backgroundColor array with one Bortle colour per point, so each point is coloured by its own
   * value while the line is coloured by location.
   */
  private String render(AnalysisContext a_ac) {
    String graph = "<script>\n";
    graph += "	const data = {\n";
    graph += "		labels: ["+labels+"],\n";
    graph += "		datasets: [\n";

    for(int i=0;i<datasetName.size();i++) {
      // A comma goes before every dataset after the first, so the JavaScript array has no trailing
      // comma.
      if(i>0)
        graph += ",\n";
      else
        graph += "\n";

      graph += "			{ label: '"+datasetName.get(i)+"',\n";
      graph += "			data: ["+dataSetData.get(i)+"],\n";
      graph += "			borderColor: '"+colours[i % colours.length]+"',\n";
      graph += "			backgroundColor: ["+datasetBortle.get(i)+"],\n";
      graph += "			pointRadius: 10}";
    }

    graph += "		]\n	};\n";
    // The script declaring data comes before the renderer text in the page, so data is declared
    // before anything that follows it.
    graph += "</script>"+a_ac.renderer;

    String ret = page.replace("{pagebody}", content);
    ret = ret.replace("{Graph}", graph);
    ret = ret.replace("{key}", select);
    return ret;
  }
}
