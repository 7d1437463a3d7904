// Stand-in for the BluePrint framework (org.bluesky.blueprint), written for this project from its callers.
package org.bluesky.blueprint.base;

/**
 * Carries one context to a service; its kind says how the service should read it.
 */
public class Request
{
   private final OPTYPE type;
   private final Object context;

   public Request(OPTYPE a_type, Object a_context) {
      type = a_type;
      context = a_context;
   }

   /**
    * @return the context when it is of the kind asked for, else null
    */
   public Object getContext(OPTYPE a_type) {
      return a_type == type ? context : null;
   }
}
