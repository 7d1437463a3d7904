// Stand-in for the BluePrint framework (org.bluesky.blueprint), written for this project from its callers.
package org.bluesky.blueprint.web;

import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.bluesky.blueprint.base.Container;
import org.bluesky.blueprint.base.OPTYPE;
import org.bluesky.blueprint.base.Request;
import org.bluesky.blueprint.base.Service;

/**
 * Answers a mapped resource name with the bytes of its file, and any other name with 404.
 */
public class WebResourceMainService extends Service
{
   private final HashMap<String, String> resourceMap = new HashMap<String, String>();

   public WebResourceMainService(Container a_owner) {
      super("WebResourceMainService", a_owner);
   }

   public void addResourceMap(String a_name, String a_path) {
      resourceMap.put(a_name, a_path);
   }

   public void doWork(Request a_request) throws Exception {
      WebContext c = (WebContext) a_request.getContext(OPTYPE.WEB);
      String path = resourceMap.get(c.getName());
      if (path == null) {
         c.responseCode = 404;
         c.response = "<html><h1>Not found</h1></html>".getBytes();
         return;
      }
      String type = URLConnection.guessContentTypeFromName(path);
      c.contentType = type == null ? "application/octet-stream" : type;
      c.response = Files.readAllBytes(Path.of(path));
      c.responseCode = 200;
   }
}
