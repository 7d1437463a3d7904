// Stand-in for the BluePrint framework (org.bluesky.blueprint), written for this project from its callers.
package org.bluesky.blueprint.analysis;

import java.util.ArrayList;

/**
 * The values of one result column, in row order.
 */
public class AnalysisData
{
   public ArrayList<Object> values = new ArrayList<Object>();
}
