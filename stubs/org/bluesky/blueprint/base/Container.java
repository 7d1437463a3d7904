// Stand-in for the BluePrint framework (org.bluesky.blueprint), written for this project from its callers.
package org.bluesky.blueprint.base;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

/**
 * A container holds services by name. Every container registers itself when it is made, so that
 * clients and other containers find it by its type. The application properties and the logger are
 * shared by all containers.
 */
public class Container
{
   private static final List<Container> containers = new ArrayList<Container>();
   private static Properties appProperties = new Properties();
   private static String propertiesPath;
   private static Logger logger;

   private final LinkedHashMap<String, Service> services = new LinkedHashMap<String, Service>();

   protected Container() {
      synchronized (containers) {
         containers.add(this);
      }
   }

   /**
    * @return the first container made of the given type, or null when there is none
    */
   public static <T extends Container> T find(Class<T> a_type) {
      for (Container c : getContainers()) {
         if (a_type.isInstance(c))
            return a_type.cast(c);
      }
      return null;
   }

   public static List<Container> getContainers() {
      synchronized (containers) {
         return new ArrayList<Container>(containers);
      }
   }

   public void addService(Service a_service) {
      services.put(a_service.getName(), a_service);
   }

   public Service getService(String a_name) {
      return services.get(a_name);
   }

   public static void loadProperties(String a_path) throws IOException {
      Properties props = new Properties();
      try (Reader r = new FileReader(a_path)) {
         props.load(r);
      }
      appProperties = props;
      propertiesPath = a_path;
   }

   public static Properties getAppProperties() {
      return appProperties;
   }

   public static void saveProperties() throws IOException {
      try (Writer w = new FileWriter(propertiesPath)) {
         appProperties.store(w, null);
      }
   }

   public static void setLogger() {
      logger = new Logger();
   }

   public static Logger getLogger() {
      return logger;
   }

   /**
    * Writes time-stamped lines: messages to standard output, errors to standard error.
    */
   public static class Logger
   {
      public void log(String a_message) {
         System.out.println(LocalDateTime.now() + " " + a_message);
      }

      public void error(String a_message) {
         System.err.println(LocalDateTime.now() + " ERROR " + a_message);
      }
   }
}
