// Stand-in for the BluePrint framework (org.bluesky.blueprint), written for this project from its callers.
package org.bluesky.blueprint.monitor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;

import org.bluesky.blueprint.base.Container;
import org.bluesky.blueprint.job.Job;
import org.bluesky.blueprint.job.JobContainer;

/**
 * Answers /monitor in plain text: each container made so far, and each started job with its status.
 */
public class MonitorContainer extends Container
{
   public MonitorContainer(int a_operators, HttpServer a_server) {
      a_server.createContext("/monitor", this::handle);
   }

   private void handle(HttpExchange a_exchange) throws IOException {
      String ret = "Containers\n";
      for (Container c : getContainers()) {
         ret += "  " + c.getClass().getSimpleName() + "\n";
      }
      ret += "Jobs\n";
      for (Container c : getContainers()) {
         if (c instanceof JobContainer) {
            for (Job j : ((JobContainer) c).getJobs()) {
               ret += "  " + j.getSpec().getName() + ": " + j.status.message + " (" + j.status.pct + "%)\n";
            }
         }
      }
      byte[] body = ret.getBytes("UTF-8");
      a_exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
      a_exchange.sendResponseHeaders(200, body.length);
      try (OutputStream os = a_exchange.getResponseBody()) {
         os.write(body);
      }
   }
}
