/*
 * Serves portal.html from the pages folder byte for byte. It answers 200, or 500 with a short
 * error page and a log entry when the file cannot be read.
 */
package com.lorbevel.clearsky.web;

import org.bluesky.blueprint.base.Container;
import org.bluesky.blueprint.base.OPTYPE;
import org.bluesky.blueprint.base.Request;
import org.bluesky.blueprint.base.Service;
import org.bluesky.blueprint.file.FileClient;
import org.bluesky.blueprint.web.WebContext;

/**
 * The home page, linking every page of the application and the project documents.
 */
public class PortalService extends Service {
  public PortalService(Container a_owner) {
    super("AppPortal", a_owner);
  }

  public void doWork(Request a_request) throws Exception {
    WebContext c = (WebContext) a_request.getContext(OPTYPE.WEB);
    c.responseCode = 200;

    try {
      // Unlike the other pages, this one is not wrapped in pagewithhome.html and has no
      // placeholders replaced.
      c.response = new FileClient(this).readTextFile("pages", "portal.html", null).getBytes();
    }
    catch(Exception e) {
      c.response = "<html><h1>Internal error page could not be rendered</h1></html>".getBytes();
      Container.getLogger().error("Portal page could not load page files with exception: "+e.getMessage());
      c.responseCode = 500;
    }
  }
}
