// Stand-in for the BluePrint framework (org.bluesky.blueprint), written for this project from its callers.
package org.bluesky.blueprint.security.authentication;

import org.bluesky.blueprint.base.Container;

/**
 * Guards the data requests with the application's passcode (app.passcode).
 */
public class AuthPasscodeContainer extends Container
{
   public AuthPasscodeContainer(int a_operators) {
   }

   public boolean check(String a_passcode) {
      return a_passcode != null && a_passcode.equals(Container.getAppProperties().getProperty("app.passcode"));
   }
}
