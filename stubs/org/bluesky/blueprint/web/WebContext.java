// Stand-in for the BluePrint framework (org.bluesky.blueprint), written for this project from its callers.
package org.bluesky.blueprint.web;

import java.util.HashMap;

/**
 * One web request: the name asked for and its parameters in, the code, content type and body out.
 */
public class WebContext
{
   public int responseCode = 200;
   public byte[] response;
   public String contentType = "text/html; charset=utf-8";

   private final String name;
   private final HashMap<String, String> requestParameters;

   public WebContext(String a_name, HashMap<String, String> a_parameters) {
      name = a_name;
      requestParameters = a_parameters;
   }

   public String getName() {
      return name;
   }

   public HashMap<String, String> getRequestParameters() {
      return requestParameters;
   }
}
