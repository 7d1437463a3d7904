// Stand-in for the BluePrint framework (org.bluesky.blueprint), written for this project from its callers.
package org.bluesky.blueprint.analysis;

import java.util.HashMap;

public class AnalysisUtils
{
   /**
    * An HTML table of the given comma-separated columns, under a header row of the comma-separated
    * headers, with a row per value.
    */
   public static String AnalysisDataToHTMLTable(HashMap<String, AnalysisData> a_data, String a_columns, String a_headers) {
      String ret = "<table>\n<tr>";
      for (String h : a_headers.split(",")) {
         ret += "<th>" + h.trim() + "</th>";
      }
      ret += "</tr>\n";
      String[] columns = a_columns.split(",");
      int rows = a_data.isEmpty() ? 0 : a_data.get(columns[0]).values.size();
      for (int i = 0; i < rows; i++) {
         ret += "<tr>";
         for (String col : columns) {
            Object v = a_data.get(col).values.get(i);
            ret += "<td>" + (v == null ? "" : v) + "</td>";
         }
         ret += "</tr>\n";
      }
      return ret + "</table>\n";
   }
}
