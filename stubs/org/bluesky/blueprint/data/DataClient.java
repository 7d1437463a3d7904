// Stand-in for the BluePrint framework (org.bluesky.blueprint), written for this project from its callers.
package org.bluesky.blueprint.data;

import org.bluesky.blueprint.data.postgres.DataContainerPostgres;

/**
 * Stores data objects through the data container of their domain. A null callback means the call
 * waits until the object is stored.
 */
public class DataClient
{
   public DataClient(org.bluesky.blueprint.base.Service a_service) {
   }

   public void CreateODatabject(DataObject a_object, Object a_callback) throws Exception {
      DataContainerPostgres.forDomain(a_object.getDomain()).insertObject(a_object);
   }
}
