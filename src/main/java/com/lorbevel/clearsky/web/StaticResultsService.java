/*
 * Serves a web page charting one night's SQM readings (mpsas over time), with points coloured by
 * Bortle class and an optional lunar altitude or phase overlay. doWork copies the moon and
 * dateselected form parameters into fields and runs "staticdatelist" for the selectable range. It
 * then builds the form panel (buildKey), runs "staticresults" for the chosen night and fills the
 * series fields (buildData). render reads what buildData and buildKey leave in fields, so that
 * order must hold. The fields outlive a request, so a chosen date or moon mode persists until it
 * is changed.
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

public class StaticResultsService
		extends Service
{
	public StaticResultsService(Container a_owner)
	{
		super("AppStaticResults", a_owner);
	}

	@Override
	public void doWork(Request a_request) throws Exception
	{
		WebContext c = (WebContext) a_request
				.getContext(OPTYPE.WEB);
		AnalysisContext acd = null;
		AnalysisContext adata = null;
		c.responseCode = 200;

		try
		{
			// Parsing checks the date format, and a malformed value throws, ending the request as
			// a 500. Without the parameter, the previous date is kept; it starts as yesterday.
			if (c.getRequestParameters()
					.containsKey("dateselected"))
			{
				dateSelected = LocalDate.parse(c.getRequestParameters()
						.get("dateselected")).toString();
			}
			// The moon mode is taken as sent; values other than alt and phase fall to the default
			// case in buildData and show no moon series.
			if (c.getRequestParameters().containsKey("moon"))
			{
				moon = c.getRequestParameters().get("moon");
			}
			acli = new AnalysisClient(this);

			// get list of dates
			HashMap<String, Object> ins = new HashMap<>();

			acd = acli.RunAnalysis("staticdatelist", ins,
					null);

			// The template is loaded once per instance and kept; render replaces {pagebody} on a
			// copy, so the cached text keeps its placeholders.
			if (page == null)
			{
				page = new FileClient(this)
						.readTextFile("pages", "pagewithhome.html", null);

				page = page.replace("{pagename}",
						"Observatory SQM Readings");
			}

			// Built before the data query because it needs only the date list and the current moon
			// and date fields.
			select = buildKey(acd);

			// get current data
			ins.clear();
			// day1 is the selected date and day2 the day after, bounding one night's readings.
			ins.put("day1", Date
					.valueOf(LocalDate.parse(dateSelected)));
			ins.put("day2", Date.valueOf(
					LocalDate.parse(dateSelected).plusDays(1)));
			adata = acli.RunAnalysis("staticresults", ins,
					null);

			buildData(adata);

			c.response = render(adata).getBytes();
		}
		catch (Exception e)
		{
			c.response = ("<html><h1>Internal error page could not be rendered</h1></html>")
					.getBytes();
			Container.getLogger().error(
					"SQM Summary page could not load page files with exception: "
							+ e.getMessage());
			c.responseCode = 500;
		}
	}

	/**
	 * Fills the series strings used by render. labels holds quoted times, dataSetData the mpsas
	 * values, datasetBortle their colours, dataSetData2 the moon values and datasetColor a fixed
	 * colour for each moon point. Every string gets one entry per row, so all of them stay aligned
	 * with the labels.
	 */
	private void buildData(AnalysisContext adata) throws Exception
	{
		// These are reset on each call because the fields otherwise still hold the previous
		// request's series.
		labels = "";
		dataSetData = "";
		datasetBortle = "";
		dataSetData2 = "";
		datasetColor = "";
		moonLabel = "";
		double value = 0;
		double moonValue = 0;
		double moonMin = 0;
		double moonMax = 0;
		double moonInc = 0;

		if (dateSelected != "")
		{
			int lastRow = adata.analysisData.values()
					.toArray(new AnalysisData[0])[0].values.size() - 1;
			// The phase is spread linearly from the first row to the last. For example, 0.40 to
			// 0.42 over 20 rows gives 40 to 42 with a step of 2/19, about 0.105, so the first
			// plotted value is 40 and the last 42. With one row or none, no phase series is drawn.
			if (moon.equals("phase") && lastRow > 0)
			{
				moonLabel = "Moon Phase (%)";
				moonMin = (double) adata.analysisData.get("lunar_phase").values
						.get(0) * 100;
				moonMax = (double) adata.analysisData.get("lunar_phase").values
						.get(lastRow) * 100;
				moonInc = (moonMax - moonMin) / lastRow;
			}
			// build timeline from data points
			for (int i = 0; i < adata.analysisData.values()
					.toArray(new AnalysisData[0])[0].values.size(); i++)
			{
				// In phase mode the value is interpolated from the bounds set above rather than
				// read from each row.
				switch (moon)
				{
				case "alt":
					moonValue = (Double) adata.analysisData
							.get("lunar_alt_deg").values.get(i);
					moonLabel = "Moon Altitude (Degrees)";
					break;
				case "phase":
					moonValue = moonMin + moonInc * i;
					break;
				default:
					// Clearing the label makes render skip the second dataset and the right-hand
					// axis.
					moonLabel = "";
					break;
				}

				String time = adata.analysisData
						.get("mtime").values.get(i).toString();
				value = (Double) adata.analysisData.get("mpsas").values.get(i);
				if (!labels.isEmpty())
				{
					labels += ", ";
				}
				labels += "'" + time + "'";
				// The first entry decides the separator for all five lists at once, since they
				// grow together.
				if (dataSetData.isEmpty())
				{
					dataSetData += value;
					datasetBortle += AnalysisCommon.getBortalColor(value);
					dataSetData2 += moonValue;
					// MOON_COLOUR already includes quotes, so each entry is a string literal in
					// the generated script.
					datasetColor += MOON_COLOUR;
				}
				else
				{
					dataSetData += ", " + value;
					datasetBortle += "," + AnalysisCommon.getBortalColor(value);
					datasetColor += ", " + MOON_COLOUR;
					dataSetData2 += ", " + moonValue;
				}
			}
		}
	}

	/**
	 * Returns the form panel: a moon-mode select, a date input bounded by the first dstart and
	 * dend values, and the Bortle key. Both controls submit the form on change, posting moon and
	 * dateselected back to doWork.
	 */
	private String buildKey(AnalysisContext a_ac)
	{
		String startDate = a_ac.analysisData.get("dstart").values.get(0)
				.toString();
		String endDate = a_ac.analysisData.get("dend").values.get(0)
				.toString();
		String ret = "<table><td><form action=\"#\" method=\"POST\">";

		// moon
		ret += "<table><tr><th>Moon</th></tr>"
				+ "<tr><td><select name=\"moon\" id=\"moon\" onchange=\"this.form.submit()\"> ";
		// The current moon field decides which option is marked selected, so the page shows the
		// last choice.
		if (moon.equals("none"))
		{
			ret += "<option value=\"none\" selected=true>None</option>";
		}
		else
		{
			ret += "<option value=\"none\" >None</option>";
		}
		if (moon.equals("alt"))
		{
			ret += "<option value=\"alt\" selected=true>Altitude</option>";
		}
		else
		{
			ret += "<option value=\"alt\" >Altitude</option>";
		}
		if (moon.equals("phase"))
		{
			ret += "<option value=\"phase\" selected=true>Phase</option>";
		}
		else
		{
			ret += "<option value=\"phase\" >Phase</option>";
		}
		ret += "</select></td></tr>" + "</table>";

		// date picker
		ret += "<table><tr colspan><th>Select Date (Night of)</th></tr>\n";
		ret += "<tr><td><input type='date' id='dateselected' name='dateselected' value='"
				+ dateSelected + "' " + "min='" + startDate + "' " + "max='"
				+ endDate + "' "
				+ "onchange=\"this.form.submit()\"\"></td></tr>\n";
		ret += "</table>\n";

		// add ranges
		ret += "<table><tr><th>Point Key = Bortle</th></tr>\n";
		for (int i = 0; i < AnalysisCommon.bortleText.length; i++)
		{
			ret += "\t<tr><td style=\"background-color: " + AnalysisCommon.bortleColours[i]
					+ "; color: " + AnalysisCommon.bortleTextColour[i] + "\">" + AnalysisCommon.bortleText[i]
					+ "</td></tr>\n";
		}
		ret += "</table></form></td></tr>\n";
		return ret;
	}

	/**
	 * Writes the chart script from the series fields and appends the analysis renderer, whose
	 * <<set2>> and <<title>> markers are filled afterwards.
	 */
	private String render(AnalysisContext a_ac)
	{
		String graph = "<script>\n";
		graph += "\tconst data = {\n";
		graph += "\t\tlabels: [" + labels + "],\n";
		graph += "\t\tdatasets: [\n";

		graph += "\t\t\t{ label: 'MPSAS',\n";
		graph += "\t\t\tdata: [" + dataSetData + "],\n";
		graph += "\t\t\tbackgroundColor: [" + datasetBortle + "],\n";
		graph += "\t\t\tpointRadius: 4,\n";
		graph += "\t\t\tyAxisID: 'y'},\n";

		// The moon dataset is drawn on axis y1 as a dashed line with no points; y1 is declared
		// through <<set2>> only in this case.
		if (moonLabel != "")
		{
			graph += "\t\t\t{ label: '" + moonLabel + "',\n";
			graph += "\t\t\tdata: [" + dataSetData2 + "],\n";
			graph += "\t\t\tbackgroundColor: [" + datasetColor + "],\n";
			graph += "\t\t\tborderColor:  [" + datasetColor + "],\n";
			graph += "\t\t\tborderDash: [5, 5],\n";
			graph += "\t\t\tpointRadius: 0,\n";
			graph += "\t\t\tyAxisID: 'y1'}\n";
		}
		graph += "\t\t]";
		graph += "\n\t};\n";
		graph += "</script>" + a_ac.renderer;
		if (moonLabel != "")
		{
			// Adds a linear y1 axis on the right whose grid is not drawn across the chart area.
			graph = graph.replace("<<set2>>",
					"     y1: {\n" + "        type: 'linear',\r\n"
							+ "        display: true,\r\n"
							+ "        position: 'right',\r\n" + "        grid: {\r\n"
							+ "          drawOnChartArea: false,\r\n"
							+ "        }\r\n" + "      }");
		}
		else
		{
			graph = graph.replace("<<set2>>", "");

		}

		if (dateSelected != "")
		{
			graph = graph.replace("<<title>>", "MPSAS for night of " + dateSelected);
		}
		else
		{
			graph = graph.replace("<<title>>", "");
		}

		// content is inserted first so that its {Graph} and {key} markers exist when the next two
		// replaces run.
		String ret = page.replace("{pagebody}", content);
		ret = ret.replace("{Graph}", graph);
		ret = ret.replace("{key}", select);
		return ret;
	}

	private String page = null;
	private String content = "<table><tr><td>{Graph}</td><td>{key}</td></tr>"
			+ "</table>";

	private String select;
	private String labels = "";
	private String dataSetData;
	private String dataSetData2;
	private String datasetBortle;
	private String datasetColor;
	/**
	 * Defaults to yesterday in ISO form, which LocalDate.parse reads back in doWork.
	 */
	private String dateSelected = LocalDate.now().plusDays(-1).toString();
	private String moon = "none";
	private String moonLabel;
	private static final String MOON_COLOUR = "\"rgb(122, 54, 54)\"";

	/**
	 * A new client is assigned on each request in doWork.
	 */
	AnalysisClient acli;
}
