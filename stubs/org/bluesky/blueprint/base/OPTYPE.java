// Stand-in for the BluePrint framework (org.bluesky.blueprint), written for this project from its callers.
package org.bluesky.blueprint.base;

public enum OPTYPE
{
   WEB, ANALYSIS
}
