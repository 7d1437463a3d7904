// Stand-in for the BluePrint framework (org.bluesky.blueprint), written for this project from its callers.
package org.bluesky.blueprint.job;

import java.util.Date;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * When and how often a job runs, and the parameters it is given. RATE, the only type: first at
 * the start time, then every interval.
 */
public class JobSpec
{
   public enum Type
   {
      RATE
   }

   private final String name;
   private final Date start;
   private final int interval;
   private final TimeUnit unit;
   private final Properties parameters;

   public JobSpec(Type a_type, String a_name, Date a_start, int a_interval, TimeUnit a_unit, Properties a_parameters) {
      name = a_name;
      start = a_start;
      interval = a_interval;
      unit = a_unit;
      parameters = a_parameters;
   }

   public String getName() {
      return name;
   }

   public Date getStart() {
      return start;
   }

   public int getInterval() {
      return interval;
   }

   public TimeUnit getUnit() {
      return unit;
   }

   public Properties getParameters() {
      return parameters;
   }
}
