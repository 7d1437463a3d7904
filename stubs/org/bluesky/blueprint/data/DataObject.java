// Stand-in for the BluePrint framework (org.bluesky.blueprint), written for this project from its callers.
package org.bluesky.blueprint.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A stored object: an id (bpid) and attribute values named by its metadata.
 */
public abstract class DataObject
{
   private String bpid;
   private final HashMap<String, Object> attributes = new HashMap<String, Object>();

   public DataObject() {
   }

   public DataObject(String a_bpid) {
      bpid = a_bpid;
   }

   public String getBPID() {
      return bpid;
   }

   public void setBPID(String a_bpid) {
      bpid = a_bpid;
   }

   public void setAttribute(String a_name, Object a_value) {
      attributes.put(a_name, a_value);
   }

   public Object getAttribute(String a_name) {
      return attributes.get(a_name);
   }

   public abstract ArrayList<DataObjectAttribute> getAttributeMetaData();

   public abstract String getDomain();

   public abstract String getName();

   public abstract DataObject CreateDataObject(String a_bpid);
}
