// Stand-in for the BluePrint framework (org.bluesky.blueprint), written for this project from its callers.
package org.bluesky.blueprint.job;

import org.bluesky.blueprint.base.Container;

/**
 * A background job: its spec, its status for the monitor, and the container that runs it.
 */
public abstract class Job
{
   public static class Status
   {
      public String message = "";
      public double pct;
   }

   protected JobSpec spec;
   public Status status = new Status();
   public Container container;

   public Job(JobSpec a_spec) {
      spec = a_spec;
   }

   public JobSpec getSpec() {
      return spec;
   }

   public abstract boolean doWork();
}
