// Stand-in for the BluePrint framework (org.bluesky.blueprint), written for this project from its callers.
package org.bluesky.blueprint.analysis;

import org.bluesky.blueprint.base.Container;

/**
 * Holds the service that runs analyses.
 */
public class AnalysisContainer extends Container
{
   public AnalysisContainer(int a_operators) {
   }
}
