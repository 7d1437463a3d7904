// Stand-in for the BluePrint framework (org.bluesky.blueprint), written for this project from its callers.
package org.bluesky.blueprint.job;

import org.bluesky.blueprint.base.Service;

/**
 * Starts jobs in the job container that owns the given service.
 */
public class JobClient
{
   private final Service service;

   public JobClient(Service a_service) {
      service = a_service;
   }

   public void startJob(Job a_job, Object a_callback) {
      ((JobContainer) service.getOwner()).schedule(a_job);
   }
}
