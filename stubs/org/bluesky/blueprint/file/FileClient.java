// Stand-in for the BluePrint framework (org.bluesky.blueprint), written for this project from its callers.
package org.bluesky.blueprint.file;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bluesky.blueprint.base.BluePrintException;
import org.bluesky.blueprint.base.Container;
import org.bluesky.blueprint.base.Service;

/**
 * Reads files through the file container's locations. A null callback means the call waits and
 * returns its result, the only way this stand-in works.
 */
public class FileClient
{
   public FileClient(Service a_service) {
   }

   public String readTextFile(String a_location, String a_file, Object a_callback) throws Exception {
      String dir = Container.find(FileContainer.class).getDirectory(a_location);
      if (dir == null)
         throw new BluePrintException("Unknown file location " + a_location);
      return Files.readString(Path.of(dir, a_file));
   }
}
