/*
 * Serves a web page that graphs MPSAS readings over a requested date range, with an optional
 * second series for moon altitude or phase. doWork copies the fromdate, todate and moon parameters
 * into instance fields, which carry over to later requests on the same instance. It then runs a
 * "staticdatelist" analysis to build the selection form and Bortle key, and a "statictrend"
 * analysis whose columns buildData turns into comma-separated chart arrays. render reads those
 * arrays, so it must run after buildData. It splices them into a script, fills the analysis
 * renderer's placeholders and places graph and key into the page template.
 */
package com.lorbevel.clearsky.web;

import com.lorbevel.clearsky.AnalysisCommon;

import java.sql.Date;
import java.time.LocalDate;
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

/*
 * Page graphing SQM readings over a selected date range, with an optional moon overlay
 * 
 */
public class StaticTrendService extends Service {

	
	/**
	 * The double quotes are part of the value, so each copy becomes a quoted string in the
	 * generated script array without further escaping.
	 */
	private static final String MOON_COLOUR = "\"rgb(122, 54, 54)\"";
	
	private String page = null;
	/**
	 * Body template placed into the page; render replaces {Graph} with the chart script and {key}
	 * with the form built by buildKey.
	 */
	private String content = "<table><tr><td>{Graph}</td><td>{key}</td></tr></table>";
	private String select;	
    
    
    private String labels= "";
    private String dataSetData;
    private String dataSetData2;
    private String datasetBortle;
    private String datasetColor;
    /**
     * The default range is the ten days ending yesterday, used until a request supplies its own
     * dates.
     */
    private String fromDateSelected=LocalDate.now().plusDays(-10).toString();
	private String toDateSelected=LocalDate.now().plusDays(-1).toString();
	/**
	 * Expected values are "none", "alt" or "phase". Any other value gives no overlay and leaves no
	 * option marked selected in the form.
	 */
	private String moon="none";
	private String moonLabel;
	
	/**
	 * Replaced with a new client on every request.
	 */
	AnalysisClient acli; 
	
	public StaticTrendService(Container owner) {
		super("AppStaticTrend", owner);   
	}
	
	public void doWork(Request request) throws Exception {	
		
        WebContext c = (WebContext)request.getContext(OPTYPE.WEB);
        
        AnalysisContext acd = null;
        AnalysisContext adata = null;
        // Set to 200 up front; the catch block downgrades it to 500 on any failure.
        c.responseCode = 200; 
        try {
        			if (c.getRequestParameters().containsKey("fromdate")) {
        				// Parsing then calling toString checks the format. An unparseable date
        				// throws, which ends in the 500 page below.
        				fromDateSelected = LocalDate.parse(c.getRequestParameters().get("fromdate")).toString();
        			}
        			if (c.getRequestParameters().containsKey("todate")) {
        				toDateSelected = LocalDate.parse(c.getRequestParameters().get("todate")).toString();
        			}
        			if (c.getRequestParameters().containsKey("moon")) {
        				moon = c.getRequestParameters().get("moon");
        			}
        			        		
    				//	Get static date list
    				acli = new AnalysisClient(this);
    				
    		    	HashMap<String, Object> ins = new HashMap<String, Object>();    		    	
    		    	// Takes no inputs. Its dstart and dend columns give the earliest and latest
    		    	// selectable dates.
    		    	acd = acli.RunAnalysis("staticdatelist" , ins, null); 
					    		    	
					// The template is read and titled once, then cached in the field for later
					// requests.
					if (page == null) {
						page = new FileClient(this).readTextFile("pages","pagewithhome.html", null);
						page = page.replace("{pagename}", "Observatory SQM Readings Over Time");
					}
        	   
				select = buildKey(acd);					        	   
				
		    	// The same map is reused as the input for the second analysis.
		    	ins.clear();				
				ins.put("day1", Date.valueOf(LocalDate.parse(fromDateSelected)));
				// The upper bound is the day after the chosen to-date, so readings taken during
				// the to-date itself come before day2.
				ins.put("day2", Date.valueOf(LocalDate.parse(toDateSelected).plusDays(1)));		
				adata = acli.RunAnalysis("statictrend" , ins, null);		    		    		    	
				
				buildData(adata);      

				c.response = render(adata).getBytes();
        	
		} catch (Exception e) {
			c.response = "<html><h1>Internal error page could not be rendered</h1></html>".getBytes();
			Container.getLogger().error("SQM Summary page could not load page files with exception: " + e.getMessage());
			c.responseCode = 500; 
		}
		
	}
	
	private void buildData(AnalysisContext adata) throws Exception {
    	
		
		// These fields persist between requests, so they are cleared before they are rebuilt.
		this.labels= "";
		this.dataSetData= "";
	    this.datasetBortle= "";
	    this.dataSetData2= "";
	    this.datasetColor= "";  
	    this.moonLabel= "";
	    
	    double value  = 0;
	    double moonValue = 0;
	    
	    if (fromDateSelected == "" || toDateSelected == "" ) { 
	    	return;
	    }

    	// The row count is the size of whichever column the map yields first. The mdate, mpsas and
    	// moon columns are all read at the same index i.
    	for (int i = 0; i < ((AnalysisData) adata.analysisData.values().toArray()[0]).values.size(); i++) {
    		 		    		
    		switch (moon) {
    			case "alt" :	moonValue = (Double) adata.analysisData.get("alt").values.get(i);
    							moonLabel = "Highest Daily Moon Altitude (Degrees)";
    							break;
    			// Phase is scaled to a percentage; for example, 0.5 becomes 50.0.
    			case "phase" :	moonValue = (Double) adata.analysisData.get("phase").values.get(i) * 100;
								moonLabel = "Average Daily Moon Phase (%)";
								break;
				// With no overlay, moonValue stays 0 and moonLabel is empty, so render leaves out
				// the second dataset.
				default	:  moonLabel = "";
							break;
    		}
    		
    		String date = adata.analysisData.get("mdate").values.get(i).toString();   
    		
    		value = (Double) adata.analysisData.get("mpsas").values.get(i);
    		
    		// Builds a quoted, comma-separated list; two rows give 'd1', 'd2'.
    		if (!labels.isEmpty()) {labels +=  ", ";} 
    		labels +=  "'" + date + "'";		
			// The first row is added without a leading separator. Values 21.3 then 20.8 give
			// "21.3, 20.8" and one colour entry per point.
			if (dataSetData.isEmpty()) {
				dataSetData +=  value;
				datasetBortle +=  AnalysisCommon.getBortalColor(value);
				dataSetData2 +=  moonValue;
				datasetColor +=   MOON_COLOUR;
			} else {
	    		dataSetData +=  ", " + value;
	    		datasetBortle +=  "," + AnalysisCommon.getBortalColor(value);
	    		datasetColor +=  ", " + MOON_COLOUR;
	    		dataSetData2 +=  ", " + moonValue;
			}
		}
    }
	
	//	Add HTML for selection of moon overlay and date range for graph, plus the Bortle key
    private String buildKey(AnalysisContext ac) {
    	// Only the first row of each column is used, as the min and max of both date pickers.
    	String startDate = ac.analysisData.get("dstart").values.get(0).toString();
    	String endDate = ac.analysisData.get("dend").values.get(0).toString();   	 
    	
        String ret = "<table><td><form action=\"#\" method=\"POST\">";
        ret += "<table><tr><th>Moon</th></tr><tr><td><select name=\"moon\" id=\"moon\" onchange=\"this.form.submit()\"> ";
        // The option matching the current moon setting is marked selected, so the form shows the
        // active choice after each submit.
        if (moon.equals("none")) {
        	ret += "<option value=\"none\" selected=true>None</option>";
        } else {
        	ret += "<option value=\"none\" >None</option>";
        }
        
        if (moon.equals("alt")) {
        	ret += "<option value=\"alt\" selected=true>Altitude</option>";
        } else {
        	ret += "<option value=\"alt\" >Altitude</option>";
        }

        if (moon.equals("phase")) {
        	ret += "<option value=\"phase\" selected=true>Phase</option>";
        } else {
        	ret += "<option value=\"phase\" >Phase</option>";
        }
        
        ret += "</select></td></tr></table>";
        
        
        ret += "<table><tr colspan><th>Select From Date</th></tr>\n";
        // Changing a date submits the form at once, and the page comes back with the new range.
        ret += "<tr><td><input type='date' id='fromdate' name='fromdate'" +  " value='" + fromDateSelected + 
        	   "' min='" + startDate + "' max='" + endDate + "' onchange=\"this.form.submit()\"" + "\"></td></tr>\n";
        		
        ret += "</table>\n";
        
        ret += "<table><tr colspan><th>Select To Date</th></tr>\n";
        ret += "<tr><td><input type='date' id='todate' name='todate'" +  " value='" + toDateSelected + 
        	   "' min='" + startDate + "' max='" + endDate + "' onchange=\"this.form.submit()\"" + "\"></td></tr>\n";
        		
        ret += "</table>\n";
        
        
        ret += "<table><tr><th>Point Key = Bortle</th></tr>\n";
        // Writes one key row per Bortle class, reading bortleColours, bortleTextColour and
        // bortleText at the same index.
        for (int i = 0; i < AnalysisCommon.bortleText.length; i++) {
        	ret += "	<tr><td style=\"background-color: " + AnalysisCommon.bortleColours[i]  +
        		   "; color: " + AnalysisCommon.bortleTextColour[i] + "\">" + AnalysisCommon.bortleText[i] + "</td></tr>\n";
        }
       
        ret +="</table></form></td></tr>\n";
        
        return ret;
    }
    
    private String render(AnalysisContext ac) {
    	
    	
    	String graph ="<script>\n";
    	graph += "	const data = {\n";
    	graph += "		labels: [" + this.labels + "],\n";
    	graph += "		datasets: [\n";
    	graph += "			{ label: 'MPSAS',\n";
    	graph += "			data: [" + this.dataSetData + "],\n";
    	graph += "			backgroundColor: [" + this.datasetBortle + "],\n";
    	graph += "			pointRadius: 4,\n";
    	graph += "			yAxisID: 'y'},\n";
    	// The moon series is drawn dashed with no points and is bound to the separate axis y1.
    	if (moonLabel != "") {
	    	graph += "			{ label: '" + this.moonLabel + "',\n";
	    	graph += "			data: [" + this.dataSetData2 + "],\n";
	    	graph += "			backgroundColor: [" + this.datasetColor + "],\n";
	    	graph += "			borderColor:  [" + this.datasetColor + "],\n";
	    	graph += "			borderDash: [5, 5],\n";
	    	graph += "			pointRadius: 0,\n";
	    	graph += "			yAxisID: 'y1'}\n";
    	}    	
    	graph += "		]";
    	graph += "\n	};\n";
    	// The analysis renderer is appended after the data script and carries the <<set2>> and
    	// <<title>> placeholders filled below.
    	graph += "</script>" + ac.renderer;
    	
    	if (moonLabel != "") {
    		// Defines the right-hand y1 axis whenever the moon series is present. Its grid lines
    		// are kept off the chart area so they don't clash with the MPSAS axis.
    		graph = graph.replace("<<set2>>",
    "     y1: {\n" + 
    "        type: 'linear',\r\n" + 
    "        display: true,\r\n" + 
    "        position: 'right',\r\n" + 
    "        grid: {\r\n" + 
    "          drawOnChartArea: false,\r\n" + 
    "        }\r\n" + 
    "      }");
    	} else {
    		graph = graph.replace("<<set2>>","");
    	}
    	
        if (fromDateSelected != "" && toDateSelected != "") {
        	graph = graph.replace("<<title>>","MPSAS between " + fromDateSelected + " and " + toDateSelected);
        } else {
        	graph = graph.replace("<<title>>","");
        }
    	    	
		// {pagebody} is replaced first, because {Graph} and {key} only appear once content has
		// been inserted.
		String ret = page.replace("{pagebody}", content);
		ret = ret.replace("{Graph}",graph);
		ret = ret.replace("{key}",select);
		
		return ret;   	
    }
}
