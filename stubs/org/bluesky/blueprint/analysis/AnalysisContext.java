// Stand-in for the BluePrint framework (org.bluesky.blueprint), written for this project from its callers.
package org.bluesky.blueprint.analysis;

import java.util.HashMap;

/**
 * One run of a named analysis: its inputs in; its columns (by label) and renderer text out.
 */
public class AnalysisContext
{
   public HashMap<String, AnalysisData> analysisData = new HashMap<String, AnalysisData>();
   public String renderer = "";

   private final String name;
   private final HashMap<String, Object> inputs;

   public AnalysisContext(String a_name, HashMap<String, Object> a_inputs) {
      name = a_name;
      inputs = a_inputs;
   }

   public String getName() {
      return name;
   }

   public HashMap<String, Object> getInputs() {
      return inputs;
   }
}
