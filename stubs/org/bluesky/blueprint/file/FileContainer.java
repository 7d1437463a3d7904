// Stand-in for the BluePrint framework (org.bluesky.blueprint), written for this project from its callers.
package org.bluesky.blueprint.file;

import java.util.HashMap;

import org.bluesky.blueprint.base.Container;

/**
 * Maps file location names to directories.
 */
public class FileContainer extends Container
{
   private final HashMap<String, String> locations = new HashMap<String, String>();

   public FileContainer(int a_operators) {
   }

   public void addFileLocMap(String a_location, String a_directory) {
      locations.put(a_location, a_directory);
   }

   public String getDirectory(String a_location) {
      return locations.get(a_location);
   }
}
