// Stand-in for the BluePrint framework (org.bluesky.blueprint), written for this project from its callers.
package org.bluesky.blueprint.analysis;

import java.util.HashMap;

import org.bluesky.blueprint.base.Container;
import org.bluesky.blueprint.base.OPTYPE;
import org.bluesky.blueprint.base.Request;
import org.bluesky.blueprint.base.Service;

/**
 * Runs analyses through the analysis container. A null callback means the call waits and returns
 * the filled context.
 */
public class AnalysisClient
{
   public AnalysisClient(Service a_service) {
   }

   public AnalysisContext RunAnalysis(String a_name, HashMap<String, Object> a_inputs, Object a_callback) throws Exception {
      AnalysisContext ret = new AnalysisContext(a_name, a_inputs);
      Container.find(AnalysisContainer.class).getService(AnalysisRunPostgresQuery.NAME)
            .doWork(new Request(OPTYPE.ANALYSIS, ret));
      return ret;
   }
}
