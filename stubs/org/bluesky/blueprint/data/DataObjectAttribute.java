// Stand-in for the BluePrint framework (org.bluesky.blueprint), written for this project from its callers.
package org.bluesky.blueprint.data;

/**
 * The name, type and size (for strings) of one attribute of a data object.
 */
public class DataObjectAttribute
{
   public enum DataType
   {
      STRING, INTEGER, FLOAT, DATE, TIME
   }

   private final String name;
   private final DataType type;
   private final int size;

   public DataObjectAttribute(String a_name, DataType a_type, int a_size) {
      name = a_name;
      type = a_type;
      size = a_size;
   }

   public String getName() {
      return name;
   }

   public DataType getType() {
      return type;
   }

   public int getSize() {
      return size;
   }
}
