// Stand-in for the BluePrint framework (org.bluesky.blueprint), written for this project from its callers.
package org.bluesky.blueprint.analysis;

import java.nio.file.NoSuchFileException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bluesky.blueprint.base.OPTYPE;
import org.bluesky.blueprint.base.Request;
import org.bluesky.blueprint.base.Service;
import org.bluesky.blueprint.data.postgres.DataContainerPostgres;
import org.bluesky.blueprint.file.FileClient;

/**
 * Runs an analysis as a PostgreSQL query: <name>.sql from the file location "analysis", with each
 * {input} bound as a parameter, and <name>.html, when there is one, as the renderer text.
 */
public class AnalysisRunPostgresQuery extends Service
{
   public static final String NAME = "AnalysisRunPostgresQuery";
   private static final Pattern INPUT = Pattern.compile("\\{(\\w+)\\}");

   private final DataContainerPostgres data;

   public AnalysisRunPostgresQuery(AnalysisContainer a_owner, DataContainerPostgres a_data) {
      super(NAME, a_owner);
      data = a_data;
   }

   public void doWork(Request a_request) throws Exception {
      AnalysisContext ac = (AnalysisContext) a_request.getContext(OPTYPE.ANALYSIS);
      FileClient files = new FileClient(this);
      String sql = files.readTextFile("analysis", ac.getName() + ".sql", null);
      try {
         ac.renderer = files.readTextFile("analysis", ac.getName() + ".html", null);
      } catch (NoSuchFileException e) {
         ac.renderer = "";
      }

      ArrayList<Object> params = new ArrayList<Object>();
      Matcher m = INPUT.matcher(sql);
      StringBuilder query = new StringBuilder();
      while (m.find()) {
         params.add(ac.getInputs().get(m.group(1)));
         m.appendReplacement(query, "?");
      }
      m.appendTail(query);

      ac.analysisData = new LinkedHashMap<String, AnalysisData>();
      try (Connection con = data.getConnection(); PreparedStatement ps = con.prepareStatement(query.toString())) {
         for (int i = 0; i < params.size(); i++) {
            ps.setObject(i + 1, params.get(i));
         }
         try (ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
               for (int i = 1; i <= md.getColumnCount(); i++) {
                  ac.analysisData.computeIfAbsent(md.getColumnLabel(i), k -> new AnalysisData()).values.add(rs.getObject(i));
               }
            }
         }
      }
   }
}
