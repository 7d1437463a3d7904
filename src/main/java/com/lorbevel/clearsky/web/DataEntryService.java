/*
 * Serves the data-entry page and, when a post brings a passcode field, tries to store one visit
 * first. save checks the passcode, fills a MobileSQMReadingDataObject from the request parameters
 * and creates it, and it always returns a message rather than throwing. That message is put into
 * the form, and the form is put into the shared page template. Only a failure to read or fill the
 * page files turns the answer into a 500.
 */
package com.lorbevel.clearsky.web;

import com.lorbevel.clearsky.data.MobileSQMReadingDataObject;

import org.bluesky.blueprint.base.Container;
import org.bluesky.blueprint.base.OPTYPE;
import org.bluesky.blueprint.base.Request;
import org.bluesky.blueprint.base.Service;
import org.bluesky.blueprint.data.DataClient;
import org.bluesky.blueprint.file.FileClient;
import org.bluesky.blueprint.security.authentication.AuthPasscodeContainer;
import org.bluesky.blueprint.web.WebContext;

/**
 * The form for one mobile SQM visit. A post with the right passcode stores the five readings, and
 * the form comes back with what happened.
 */
public class DataEntryService extends Service {
  public DataEntryService(Container a_owner) {
    super("AppDataEntry", a_owner);
  }

  public void doWork(Request a_request) throws Exception {
    WebContext c = (WebContext) a_request.getContext(OPTYPE.WEB);
    // Set before any work, so the catch below is the only place that changes it.
    c.responseCode = 200;

    try {
      String message = "";
      // A post carries the passcode field, even when it is left empty.
      if(c.getRequestParameters().containsKey("passcode")) {
        // A plain GET skips this, which leaves the message empty.
        message = save(c);
      }
      FileClient files = new FileClient(this);
      String page = files.readTextFile("pages", "pagewithhome.html", null);
      page = page.replace("{pagename}", "SQM Data Entry");
      String form = files.readTextFile("pages", "dataentry.html", null);
      // The message goes into the form first, and the finished form into the page.
      c.response = page.replace("{pagebody}", form.replace("{message}", message)).getBytes();
    }
    catch(Exception e) {
      // Errors from save never reach this catch, because save turns them into a message.
      c.response = "<html><h1>Internal error page could not be rendered</h1></html>".getBytes();
      Container.getLogger().error("Data entry page could not load page files with exception: "+e.getMessage());
      c.responseCode = 500;
    }
  }

  private String save(WebContext a_context) {
    // The wrong-passcode case returns before any object is built, so nothing is written.
    if(!Container.find(AuthPasscodeContainer.class).check(a_context.getRequestParameters().get("passcode"))) {
      return "Wrong passcode: nothing was saved";
    }
    try {
      // populateFromForm throws before CreateODatabject is reached, so a bad field stores no row.
      MobileSQMReadingDataObject reading = new MobileSQMReadingDataObject();
      reading.populateFromForm(a_context.getRequestParameters());
      new DataClient(this).CreateODatabject(reading, null);
      return "Reading saved";
    }
    catch(Exception e) {
      // The exception text goes onto the page; for example, "Reading not saved: Invalid value for
      // mpsas_3 dark".
      return "Reading not saved: "+e.getMessage();
    }
  }
}
