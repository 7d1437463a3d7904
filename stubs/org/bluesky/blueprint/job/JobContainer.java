// Stand-in for the BluePrint framework (org.bluesky.blueprint), written for this project from its callers.
package org.bluesky.blueprint.job;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bluesky.blueprint.base.Container;
import org.bluesky.blueprint.base.Request;
import org.bluesky.blueprint.base.Service;

/**
 * Runs jobs on a scheduler, as their specs say.
 */
public class JobContainer extends Container
{
   private final ScheduledExecutorService scheduler;
   private final List<Job> jobs = new ArrayList<Job>();
   private final Service background = new Service("Background", this) {
      // The jobs run on the scheduler; this service is the handle that clients are made with.
      public void doWork(Request a_request) {
      }
   };

   public JobContainer(int a_operators, int a_jobs) {
      scheduler = Executors.newScheduledThreadPool(a_operators);
   }

   public Service getBackgroundService() {
      return background;
   }

   public synchronized List<Job> getJobs() {
      return new ArrayList<Job>(jobs);
   }

   synchronized void schedule(Job a_job) {
      a_job.container = this;
      jobs.add(a_job);
      JobSpec spec = a_job.getSpec();
      long delay = Math.max(0, spec.getStart().getTime() - System.currentTimeMillis());
      scheduler.scheduleAtFixedRate(() -> {
         try {
            a_job.doWork();
         } catch (RuntimeException e) {
            a_job.status.message = "Failed: " + e;
         }
      }, delay, spec.getUnit().toMillis(spec.getInterval()), TimeUnit.MILLISECONDS);
   }
}
