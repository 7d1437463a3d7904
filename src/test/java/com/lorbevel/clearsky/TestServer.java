package com.lorbevel.clearsky;

import java.io.FileReader;
import java.io.Reader;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Stream;

/**
 * Runs RunAppServer as the README starts it, in a copy of clearsky/ under target/run (so the
 * passcode it saves stays out of the repository), and talks to it over HTTP and JDBC.
 */
class TestServer
{
   static final Path RUN = Path.of("target", "run");
   static final Path STATIC_DIR = RUN.resolve("clearsky/staticdata");
   private static Process server;

   static {
      Runtime.getRuntime().addShutdownHook(new Thread(() -> {
         if (server != null)
            server.destroy();
      }));
   }

   /** Starts the server once for the whole test run. */
   static synchronized void ensureStarted() throws Exception {
      if (server == null) {
         freshCopy();
         restart();
      }
   }

   /** Copies clearsky/ into target/run, without any saved passcode. */
   static void freshCopy() throws Exception {
      if (Files.exists(RUN)) {
         try (Stream<Path> old = Files.walk(RUN)) {
            old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
         }
      }
      Files.createDirectories(RUN);
      try (Stream<Path> files = Files.walk(Path.of("clearsky"))) {
         for (Path p : (Iterable<Path>) files::iterator) {
            Files.copy(p, RUN.resolve(p));
         }
      }
      Path props = RUN.resolve("clearsky/blueprint.properties");
      Files.write(props, Files.readAllLines(props).stream().filter(l -> !l.startsWith("app.passcode")).toList());
   }

   static synchronized void restart() throws Exception {
      if (server != null) {
         server.destroy();
         server.waitFor();
      }
      server = launch(RUN);
   }

   /** Starts RunAppServer in a_dir, logging to server.log there, and waits until it has started, failed or ended. */
   static Process launch(Path a_dir) throws Exception {
      Files.createDirectories(a_dir);
      Path log = a_dir.resolve("server.log");
      Process ret = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
            System.getProperty("java.class.path"), RunAppServer.class.getName())
            .directory(a_dir.toFile()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
      String text = "";
      for (int i = 0; i < 300 && ret.isAlive() && !text.contains("Started SQM Load Job")
            && !text.contains("Error starting Server"); i++) {
         Thread.sleep(100);
         text = Files.readString(log);
      }
      return ret;
   }

   static String log() throws Exception {
      return Files.readString(RUN.resolve("server.log"));
   }

   static String passcode() throws Exception {
      Properties p = new Properties();
      try (Reader r = new FileReader(RUN.resolve("clearsky/blueprint.properties").toFile())) {
         p.load(r);
      }
      return p.getProperty("app.passcode");
   }

   /** GET of a path under http://localhost:8085/, or a POST of the form fields when a_form is given. */
   static HttpResponse<String> http(String a_path, String... a_form) throws Exception {
      HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://localhost:8085/" + a_path));
      if (a_form.length > 0) {
         String body = "";
         for (int i = 0; i < a_form.length; i += 2) {
            body += (i > 0 ? "&" : "") + a_form[i] + "=" + URLEncoder.encode(a_form[i + 1], StandardCharsets.UTF_8);
         }
         b.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body));
      }
      return HttpClient.newHttpClient().send(b.build(), HttpResponse.BodyHandlers.ofString());
   }

   static String page(String a_service, String... a_form) throws Exception {
      return http("darksky/" + a_service, a_form).body();
   }

   /** Enters one visit's readings through the data-entry form; returns the page it answers. */
   static String enter(int a_location, int a_sqm, String a_date, double... a_mpsas) throws Exception {
      return page("AppDataEntry", "passcode", passcode(), "location_id", "" + a_location, "sqm_id", "" + a_sqm,
            "mdate", a_date, "mpsas_1", "" + a_mpsas[0], "mpsas_2", "" + a_mpsas[1], "mpsas_3", "" + a_mpsas[2],
            "mpsas_4", "" + a_mpsas[3], "mpsas_5", "" + a_mpsas[4]);
   }

   /** The first column of the first row, as text, or null when there is no row. */
   static String scalar(String a_sql) throws Exception {
      try (Connection con = connect(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(a_sql)) {
         return rs.next() ? rs.getString(1) : null;
      }
   }

   static void execute(String a_sql) throws Exception {
      try (Connection con = connect(); Statement st = con.createStatement()) {
         st.execute(a_sql);
      }
   }

   private static Connection connect() throws Exception {
      return DriverManager.getConnection("jdbc:postgresql://localhost:5432/clearsky", "clearsky", "clearsky");
   }
}
