/*
 * Serves a web page showing one month of SQM readings, grouped by location and coloured by Bortle
 * class. doWork reads the page template and runs the "sqmdatelist" analysis to learn which year
 * and month pairs have data. It picks the requested pair or the first one, then runs
 * "sqmresultsmonth" for that month. The results become a chart script (buildData), an HTML table,
 * a Bortle key (getKey) and a year/month picker (buildDateDropDown), each put into a template
 * placeholder. Any exception turns the response into a fixed error page with status 500.
 */
package com.lorbevel.clearsky.web;

import com.lorbevel.clearsky.AnalysisCommon;

import java.util.HashMap;

import org.bluesky.blueprint.analysis.AnalysisClient;
import org.bluesky.blueprint.analysis.AnalysisContext;
import org.bluesky.blueprint.analysis.AnalysisData;
import org.bluesky.blueprint.analysis.AnalysisUtils;
import org.bluesky.blueprint.base.Container;
import org.bluesky.blueprint.base.OPTYPE;
import org.bluesky.blueprint.base.Request;
import org.bluesky.blueprint.base.Service;
import org.bluesky.blueprint.file.FileClient;
import org.bluesky.blueprint.web.WebContext;

public class SQMResultsService
		extends Service
{
	public SQMResultsService(Container a_owner)
	{
		super("AppSQMResults", a_owner);
	}

	@Override
	public void doWork(Request a_request) throws Exception
	{
		WebContext c = (WebContext) a_request
				.getContext(OPTYPE.WEB);
		// Status starts as 200 and only the catch block lowers it; the check at the end relies on
		// this to decide whether the rendered page is sent.
		c.responseCode = 200;

		try
		{
			// The template is read again on every request, so the in-place placeholder
			// replacements below never carry into a later request.
			page = new FileClient(this)
					.readTextFile("pages", "pagewithhome.html", null);
			page = page.replace("{pagename}", "SQM Data Results by Bortle");

			// get current data and years
			AnalysisClient acli = new AnalysisClient(this);
			HashMap<String, Object> ins = new HashMap<>();
			AnalysisContext ac = acli.RunAnalysis("sqmdatelist",
					ins, null);

			String syear = c.getRequestParameters().get("yearselect");
			String smonth = c.getRequestParameters().get("monthselect");
			int month = 0;
			int year = 0;
			// With no date rows, year and month stay 0 and the picker is not rebuilt, so select
			// keeps whatever an earlier request left in it.
			if (ac.analysisData.size() > 0)
			{
				// Both parameters are read together; if only yearselect is sent, parseInt on the
				// missing month throws and the request ends as a 500.
				if (syear != null)
				{
					year = Integer.parseInt(syear);
					month = Integer.parseInt(smonth);
				}
				else
				{
					// Without a choice in the request, the first row of the date list is used; the
					// casts need these columns to hold Integer values.
					year = (int) ac.analysisData.get("myear").values.get(0);
					month = (int) ac.analysisData.get("mmonth").values.get(0);
				}
				select = buildDateDropDown(ac, year, month);
			}

			ins.put("year", year);
			ins.put("month", month);
			ac = acli.RunAnalysis("sqmresultsmonth", ins,
					null);

			String body = content
					.replace("{Graph}",
							buildData(ac.analysisData)
									+ ac.renderer);
			body = body.replace("{data}", AnalysisUtils
					.AnalysisDataToHTMLTable(
							ac.analysisData,
							"location,mdate,serial_no,mpsas_1,mpsas_2,mpsas_3,mpsas_4,mpsas_5",
							"Location,Date,SQM,Result 1,Result 2, Result 3, Result 4,Result 5"));
			// The key goes in before select because the key table itself carries a {select}
			// placeholder, which the next replace then fills.
			body = body.replace("{key}", getKey());
			body = body.replace("{select}", select);
			page = page.replace("{pagebody}", body);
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
		if (c.responseCode == 200)
		{
			c.response = page.getBytes();
		}
	}

	/**
	 * Builds a script defining labels, bgcolours and data constants for the chart code in the
	 * analysis renderer. Each result row adds five points, one per mpsas column, all placed at the
	 * row's location on x, plus five matching colours. labels lists each location once, so two
	 * rows for location A give labels ["A"] with ten points and ten colours.
	 */
	private String buildData(
			HashMap<String, AnalysisData> a_data)
	{
		String ret = "<script>\n";
		String labels = "\tconst labels = [";
		String data = "\tconst data ={\n\t\tlabels: labels,\n\t\tdatasets: [{pointBackgroundColor: bgcolours, data:[";
		String colours = "\tconst bgcolours = [";
		boolean first = true;

		// The row count comes from whichever column the map yields first, and every column read
		// below must have at least that many values; an empty map makes the toArray index throw.
		for (int i = 0; i < a_data.values().toArray(
				new AnalysisData[0])[0].values.size(); i++)
		{
			if (first)
			{
				first = false;
			}
			else
			{
				data += ", ";
				colours += ", ";
			}

			// A location is added to labels only if it is not already in the list as a quoted label.
			if (!labels.contains(
					"\"" + a_data.get("location").values.get(i) + "\""))
			{
				// separate from any label already in the list
				if (!labels.endsWith("["))
					labels += ", ";
				labels += "\"" + a_data.get("location").values.get(i)
						+ "\"";
			}
			data += "{x: \"" + a_data.get("location").values.get(i)
					+ "\", y: " + a_data.get("mpsas_1").values.get(i)
					+ ", r: 7},";
			// Each colour is chosen from its own reading, so bgcolours stays aligned with the data
			// points entry for entry.
			colours += AnalysisCommon.getBortalColor(
					(Double) a_data.get("mpsas_1").values.get(i)) + ", ";
			data += "{x: \"" + a_data.get("location").values.get(i)
					+ "\", y: " + a_data.get("mpsas_2").values.get(i)
					+ ", r: 7},";
			colours += AnalysisCommon.getBortalColor(
					(Double) a_data.get("mpsas_2").values.get(i)) + ", ";
			data += "{x: \"" + a_data.get("location").values.get(i)
					+ "\", y: " + a_data.get("mpsas_3").values.get(i)
					+ ", r: 7},";
			colours += AnalysisCommon.getBortalColor(
					(Double) a_data.get("mpsas_3").values.get(i)) + ", ";
			data += "{x: \"" + a_data.get("location").values.get(i)
					+ "\", y: " + a_data.get("mpsas_4").values.get(i)
					+ ", r: 7},";
			colours += AnalysisCommon.getBortalColor(
					(Double) a_data.get("mpsas_4").values.get(i)) + ", ";
			// The fifth point and colour carry no trailing separator; the next row's leading ", "
			// supplies it.
			data += "{x: \"" + a_data.get("location").values.get(i)
					+ "\", y: " + a_data.get("mpsas_5").values.get(i)
					+ ", r: 7}";
			colours += AnalysisCommon.getBortalColor(
					(Double) a_data.get("mpsas_5").values.get(i));
		}
		data += "\n]}]};";
		labels += "];\n";
		colours += "];\n";
		ret += labels + colours + data + "</script>";
		return ret;
	}

	/**
	 * Returns the side panel: a box holding a {select} placeholder for the date picker, then one
	 * row per Bortle class drawn in that class's background and text colour.
	 */
	private String getKey()
	{
		String ret = "<table><tr><th>Select Date</th></tr>"
				+ "<tr><td>{select}</td></tr>"
				+ "<tr><td>  </td></tr>"
				+ "</table>";

		ret += "<table><tr><th>Bortle Key</th></tr>\n";
		// add ranges
		for (int i = 0; i < AnalysisCommon.bortleText.length; i++)
		{
			ret += "\t<tr><td style=\"background-color: " + AnalysisCommon.bortleColours[i]
					+ "; color: " + AnalysisCommon.bortleTextColour[i] + "\">" + AnalysisCommon.bortleText[i]
					+ "</td></tr>\n";
		}
		ret += "</table>\n";
		return ret;
	}

	/**
	 * Builds year and month option lists from the date-list rows and puts them into the analysis
	 * renderer's {years} and {months} slots. Each year is listed once, and months appear only for
	 * rows in the selected year, each at most once. The option equal to a_year or a_month is
	 * marked selected.
	 */
	private String buildDateDropDown(AnalysisContext a_ac, int a_year,
			int a_month)
	{
		String years = "";
		String months = "";

		for (int i = 0; i < a_ac.analysisData.values().toArray(
				new AnalysisData[0])[0].values.size(); i++)
		{
			Integer year = (Integer) a_ac.analysisData.get("myear").values.get(i);
			Integer month = (Integer) a_ac.analysisData.get("mmonth").values
					.get(i);
			if (!years.contains(year.toString()))
			{
				if (year == a_year)
				{
					years += "\t<option value=\"" + year
							+ "\" selected=true >" + year + "</option>\n";
				}
				else
				{
					years += "\t<option value=\"" + year + "\" >" + year
							+ "</option>\n";
				}
			}
			// Months are 1-based, so month 1 maps to index 0 of AnalysisCommon.months; a value of
			// 0, or one above the array length, would throw.
			if (year == a_year && !months
					.contains(AnalysisCommon.months[month - 1]))
			{
				if (month == a_month)
				{
					months += "\t<option value=\"" + month
							+ "\" selected=true >" + AnalysisCommon.months[month - 1]
							+ "</option>\n";
				}
				else
				{
					months += "\t<option value=\"" + month + "\" >"
							+ AnalysisCommon.months[month - 1] + "</option>\n";
				}
			}
		}

		String ret = a_ac.renderer;
		ret = ret.replace("{years}", years);
		ret = ret.replace("{months}", months);

		return ret;
	}

	private String page = null;

	/**
	 * Layout template: the chart and key side by side, with the data table below spanning two
	 * columns.
	 */
	private String content = "<table><tr><td span=2>{Graph}</td><td>{key}</td></tr>"
			+ "<tr><td colspan=2>{data}</td></tr>"
			+ "</table>";

	private String select;
}
