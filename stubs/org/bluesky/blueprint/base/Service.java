// Stand-in for the BluePrint framework (org.bluesky.blueprint), written for this project from its callers.
package org.bluesky.blueprint.base;

/**
 * A named unit of work owned by a container.
 */
public abstract class Service
{
   private final String name;
   private final Container owner;

   public Service(String a_name, Container a_owner) {
      name = a_name;
      owner = a_owner;
   }

   public String getName() {
      return name;
   }

   public Container getOwner() {
      return owner;
   }

   public abstract void doWork(Request a_request) throws Exception;
}
