// Stand-in for the BluePrint framework (org.bluesky.blueprint), written for this project from its callers.
package org.bluesky.blueprint.base;

public class BluePrintException extends Exception
{
   private static final long serialVersionUID = 1L;

   public BluePrintException(String a_message) {
      super(a_message);
   }
}
