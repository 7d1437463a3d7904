// Stand-in for the BluePrint framework (org.bluesky.blueprint), written for this project from its callers.
package org.bluesky.blueprint.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.bluesky.blueprint.base.Container;
import org.bluesky.blueprint.base.OPTYPE;
import org.bluesky.blueprint.base.Request;
import org.bluesky.blueprint.base.Service;

/**
 * Serves /<name>/<service name> on the HTTP server: the query-string and form parameters go into a
 * WebContext, the service of that name runs, and its answer is written back. A name that is no
 * service goes to the resource manager.
 */
public class WebContainer extends Container
{
   private final WebResourceMainService resources = new WebResourceMainService(this);

   public WebContainer(String a_name, int a_operators, HttpServer a_server) {
      a_server.createContext("/" + a_name, this::handle);
   }

   public Service getResourceManager() {
      return resources;
   }

   private void handle(HttpExchange a_exchange) throws IOException {
      String path = a_exchange.getRequestURI().getPath();
      String name = path.substring(path.lastIndexOf('/') + 1);
      HashMap<String, String> params = new HashMap<String, String>();
      addParameters(params, a_exchange.getRequestURI().getRawQuery());
      if ("POST".equals(a_exchange.getRequestMethod())) {
         addParameters(params, new String(a_exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      }
      WebContext c = new WebContext(name, params);
      Service s = getService(name);
      try {
         (s == null ? resources : s).doWork(new Request(OPTYPE.WEB, c));
      } catch (Exception e) {
         Container.getLogger().error("Service " + name + " failed: " + e);
         c.responseCode = 500;
         c.response = ("<html><h1>Error</h1></html>").getBytes();
      }
      byte[] body = c.response == null ? new byte[0] : c.response;
      a_exchange.getResponseHeaders().set("Content-Type", c.contentType);
      a_exchange.sendResponseHeaders(c.responseCode, body.length == 0 ? -1 : body.length);
      try (OutputStream os = a_exchange.getResponseBody()) {
         os.write(body);
      }
   }

   private static void addParameters(HashMap<String, String> a_params, String a_encoded) {
      if (a_encoded == null || a_encoded.isEmpty())
         return;
      for (String pair : a_encoded.split("&")) {
         int eq = pair.indexOf('=');
         String key = eq < 0 ? pair : pair.substring(0, eq);
         String value = eq < 0 ? "" : pair.substring(eq + 1);
         a_params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
      }
   }
}
