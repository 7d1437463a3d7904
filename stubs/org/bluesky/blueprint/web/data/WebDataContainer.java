// Stand-in for the BluePrint framework (org.bluesky.blueprint), written for this project from its callers.
package org.bluesky.blueprint.web.data;

import java.util.HashMap;

import org.bluesky.blueprint.base.Container;
import org.bluesky.blueprint.base.OPTYPE;
import org.bluesky.blueprint.base.Request;
import org.bluesky.blueprint.base.Service;
import org.bluesky.blueprint.data.DataObject;
import org.bluesky.blueprint.data.DataObjectAttribute;
import org.bluesky.blueprint.data.postgres.DataContainerPostgres;
import org.bluesky.blueprint.security.authentication.AuthPasscodeContainer;
import org.bluesky.blueprint.web.WebContainer;
import org.bluesky.blueprint.web.WebContext;

/**
 * Answers the asynchronous data requests of the pages through a service BPData that it adds to the
 * web container: BPData?object=<name>&passcode=<passcode> gives the stored objects of a registered
 * type as a JSON array.
 */
public class WebDataContainer extends Container
{
   private final HashMap<String, DataObject> dataObjects = new HashMap<String, DataObject>();

   public WebDataContainer(int a_operators) {
      Container.find(WebContainer.class).addService(new Service("BPData", this) {
         public void doWork(Request a_request) throws Exception {
            answer((WebContext) a_request.getContext(OPTYPE.WEB));
         }
      });
   }

   public void registerDataObject(DataObject a_object) {
      dataObjects.put(a_object.getName(), a_object);
   }

   private void answer(WebContext a_context) throws Exception {
      HashMap<String, String> params = a_context.getRequestParameters();
      if (!Container.find(AuthPasscodeContainer.class).check(params.get("passcode"))) {
         a_context.responseCode = 403;
         a_context.response = "Forbidden".getBytes();
         return;
      }
      DataObject type = dataObjects.get(params.get("object"));
      if (type == null) {
         a_context.responseCode = 404;
         a_context.response = "Unknown object".getBytes();
         return;
      }
      String ret = "[";
      for (DataObject o : DataContainerPostgres.forDomain(type.getDomain()).selectAll(type)) {
         ret += (ret.length() > 1 ? ",\n" : "") + "{\"bpid\": " + toJson(o.getBPID());
         for (DataObjectAttribute a : o.getAttributeMetaData()) {
            ret += ", " + toJson(a.getName()) + ": " + toJson(o.getAttribute(a.getName()));
         }
         ret += "}";
      }
      a_context.contentType = "application/json";
      a_context.response = (ret + "]").getBytes("UTF-8");
      a_context.responseCode = 200;
   }

   private static String toJson(Object a_value) {
      if (a_value == null || a_value instanceof Number)
         return String.valueOf(a_value);
      return "\"" + a_value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
   }
}
