/*
 * Runs end to end against a real server process and the PostgreSQL database, through the
 * TestServer helpers. Most tests share one server that the first test starts, and they check pages
 * over HTTP and tables over JDBC. The seeding test drops tables and restarts on a fresh copy, so
 * it replaces the shared process. The two start-failure tests launch their own processes in
 * temporary folders instead.
 */
package com.lorbevel.clearsky;

import static com.lorbevel.clearsky.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The server's start, its portal, locations, documents, data requests, data entry and monitor.
 */
class AppServerTest
{
   /**
    * Starts the shared server only the first time; later tests reuse it until a test restarts it.
    */
   @BeforeEach
   void start() throws Exception {
      ensureStarted();
   }

   @Test
   void firstStartSeedsTablesAndPasscodeAndSecondStartKeepsThem() throws Exception {
      // Without these tables the next start has to create and seed them again.
      execute("drop table if exists location, mobilesqm, mobilesqmreading, observatorysqmreading");
      // freshCopy also removes any saved app.passcode, so this start must make a new one.
      freshCopy();
      restart();
      assertTrue(log().contains("Dark Sky Server Started"));
      assertTrue(log().contains("Started SQM Load Job"));
      // 26 locations and 6 devices are what the start seeds; both reading tables start empty.
      assertEquals("26", scalar("select count(*) from location"));
      assertEquals("6", scalar("select count(*) from mobilesqm"));
      assertEquals("0", scalar("select count(*) from mobilesqmreading"));
      assertEquals("0", scalar("select count(*) from observatorysqmreading"));
      // A non-null value shows that the start wrote app.passcode back into the copied settings
      // file.
      String passcode = passcode();
      assertNotNull(passcode);

      // A second start on the same copy, with the tables still in place.
      restart();
      assertTrue(log().contains("Started SQM Load Job"));
      // An unchanged passcode and unchanged counts show that the second start neither makes a new
      // passcode nor seeds a second time.
      assertEquals(passcode, passcode());
      assertEquals("26", scalar("select count(*) from location"));
      assertEquals("6", scalar("select count(*) from mobilesqm"));
   }

   @Test
   void missingSettingsFileEndsWithStatusOne() throws Exception {
      // The empty folder has no clearsky/blueprint.properties, so the start must fail.
      Path dir = Files.createTempDirectory("nosettings");
      Process p = launch(dir);
      // waitFor blocks until the process has ended, so this checks its exit status.
      assertEquals(1, p.waitFor());
      String log = Files.readString(dir.resolve("server.log"));
      assertTrue(log.contains("clearsky/blueprint.properties"), log);
      assertTrue(log.contains("Exiting"), log);
   }

   @Test
   void startLogsInWithTheConfiguredPassword() throws Exception {
      Path dir = Files.createTempDirectory("otherpassword");
      Files.createDirectories(dir.resolve("clearsky"));
      // Port 0 keeps it from clashing with the shared server on 8085, and the wrong database
      // password makes the pool fail.
      Files.writeString(dir.resolve("clearsky/blueprint.properties"), Files.readString(RUN.resolve("clearsky/blueprint.properties"))
            .replace("web.port=8085", "web.port=0").replace("data.password=clearsky", "data.password=other"));
      Process p = launch(dir);
      // launch has already waited for "Error starting Server" or its time limit, so the log can be
      // read at once.
      try {
         String log = Files.readString(dir.resolve("server.log"));
         assertTrue(log.contains("Error starting Server: Failed to initialize pool: FATAL: password authentication failed"), log);
      } finally {
         // The failed process may still be alive, so it is always destroyed.
         p.destroy();
      }
   }

   @Test
   void portalLinksEveryPageAndPagesLinkHome() throws Exception {
      String portal = page("AppPortal");
      for (String s : new String[] { "AppDataEntry", "AppLocations", "AppSQMResults", "AppSQMChange", "AppSQMLocation",
            "AppStaticResults", "AppStaticTrend", "SQM-DataGatheringSheet-02.pdf", "SQM-Project-Instructions-02.pdf" }) {
         // Each link must appear in exactly this form; the loop variable is passed as the failure
         // message.
         assertTrue(portal.contains("href=\"/darksky/" + s + "\""), s);
      }
      assertTrue(page("AppLocations").contains("<a href=\"/darksky/AppPortal\">Home</a>"));
   }

   @Test
   void locationsPageListsStoredLocations() throws Exception {
      String page = page("AppLocations");
      // Splitting gives one more piece than there are matches, so minus one counts data rows: 26,
      // the seeded count.
      assertEquals(26, page.split("<tr><td>").length - 1);
      assertTrue(page.contains("<td>Marlborough Area - Silbury Hill</td><td>Silbury Hill car Park</td>"
            + "<td>proof.hill.pianists</td><td>51.41636</td><td>-1.8624</td>"));
   }

   @Test
   void documentsAreServedAsPdfAndUnknownNamesAreNotFound() throws Exception {
      for (String name : new String[] { "SQM-DataGatheringSheet-02.pdf", "SQM-Project-Instructions-02.pdf" }) {
         HttpResponse<String> r = http("darksky/" + name);
         assertEquals(200, r.statusCode());
         assertEquals("application/pdf", r.headers().firstValue("Content-Type").orElse(""));
         assertTrue(r.body().startsWith("%PDF"));
      }
      // An unknown document name gives 404 rather than an error page.
      assertEquals(404, http("darksky/SQM-Missing.pdf").statusCode());
   }

   @Test
   void dataRequestsNeedThePasscodeAndARegisteredObject() throws Exception {
      HttpResponse<String> r = http("darksky/BPData?object=Location&passcode=" + passcode());
      assertEquals(200, r.statusCode());
      // Each returned object carries one "bpid" key, so this counts objects.
      assertEquals(26, r.body().split("\"bpid\"").length - 1);
      assertTrue(r.body().contains("\"id\": 11, \"location\": \"Marlborough Area - Silbury Hill\""));
      assertTrue(page("BPData?object=MobileSQM&passcode=" + passcode()).contains("\"serial_no\": \"MCBO1-0316\""));

      // A passcode with an extra leading character and a missing passcode must both give 403 with
      // no data.
      for (String query : new String[] { "object=Location&passcode=x" + passcode(), "object=Location" }) {
         r = http("darksky/BPData?" + query);
         assertEquals(403, r.statusCode());
         assertFalse(r.body().contains("bpid"));
      }
      // Reading objects are not served by data requests even with the right passcode.
      assertEquals(404, http("darksky/BPData?object=MobileSQMReading&passcode=" + passcode()).statusCode());
   }

   @Test
   void dataEntryStoresAVisitAndRefusesWrongPasscodeOrReading() throws Exception {
      String form = page("AppDataEntry");
      assertTrue(form.contains("name=\"passcode\""));
      assertTrue(form.contains("BPData?object="));
      // Cleared so the final count covers only this test's posts.
      execute("delete from mobilesqmreading");

      assertTrue(enter(53, 4, "2023-11-02", 20.1, 20.2, 20.3, 20.4, 20.5).contains("Reading saved"));
      // The concatenation checks the ids, the date and the first and last reading in one scalar.
      assertEquals("53 4 2023-11-02 20.1 20.5", scalar("select location_id || ' ' || sqm_id || ' ' || mdate || ' ' "
            + "|| mpsas_1 || ' ' || mpsas_5 from mobilesqmreading"));

      // Every field is valid except the passcode.
      String page = page("AppDataEntry", "passcode", "x" + passcode(), "location_id", "53", "sqm_id", "4",
            "mdate", "2023-11-03", "mpsas_1", "1", "mpsas_2", "1", "mpsas_3", "1", "mpsas_4", "1", "mpsas_5", "1");
      assertTrue(page.contains("Wrong passcode"));
      // Right passcode, but mpsas_3 is not a number.
      page = page("AppDataEntry", "passcode", passcode(), "location_id", "53", "sqm_id", "4",
            "mdate", "2023-11-03", "mpsas_1", "1", "mpsas_2", "1", "mpsas_3", "dark", "mpsas_4", "1", "mpsas_5", "1");
      assertTrue(page.contains("Invalid value for mpsas_3 dark"));
      // One row shows that neither refused post stored anything.
      assertEquals("1", scalar("select count(*) from mobilesqmreading"));
   }

   @Test
   void monitorListsContainersAndTheLoadJob() throws Exception {
      // The monitor is served at the root path, not under darksky.
      String monitor = http("monitor").body();
      assertTrue(monitor.contains("WebContainer"));
      assertTrue(monitor.contains("DataContainerPostgres"));
      assertTrue(monitor.contains("Static SQM Data Loader: Processed"), monitor);
   }
}
