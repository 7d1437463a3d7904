/*
 * Checks the five reading pages against readings entered in each test, and checks the observatory
 * load job. Each test starts from an empty mobile reading table and adds visits through enter, the
 * data-entry form. Observatory rows come only through load, which writes a file and restarts the
 * shared server so its job runs. load then polls the monitor page until the job reports. Location
 * 50 is Great Bedwyn and 51 is Wilton, both in Collingbourne Area; devices 1 and 2 are MCBO1-0316
 * and NWD1-1C97.
 */
package com.lorbevel.clearsky;

import static com.lorbevel.clearsky.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The five reading pages on readings entered through the form or loaded by the job, and the load
 * job itself.
 */
class ReadingPagesTest
{
   /**
    * A free-text first line, then the column header and five rows over two dates. The 11:30 row
    * and the row on the evening of 05-02 let the pages' assertions show which rows belong to the
    * night of 05-01.
    */
   private static final String NIGHT = "Produced by the observatory SQM\n"
         + "Year/Month/Day,Time,MPSAS,NELM,a,b,c,d,Temp,Enc,Solar,LunarAlt,LunarPhase\n"
         + "2024/05/01,11:30:00,17.0,3.0,0,0,0,0,12.5,0,30,1.5,0.39\n"
         + "2024/05/01,21:30:00,19.5,5.1,0,0,0,0,10.5,0,-10,5.5,0.40\n"
         + "2024/05/01,23:30:00,20.5,5.5,0,0,0,0,9.5,0,-20,15.5,0.41\n"
         + "2024/05/02,01:30:00,21.5,6.1,0,0,0,0,8.5,0,-25,25.5,0.42\n"
         + "2024/05/02,21:30:00,21.7,6.1,0,0,0,0,8.5,0,-25,-2.5,0.5\n";

   @BeforeEach
   void start() throws Exception {
      ensureStarted();
      // Observatory rows are not cleared here; only load clears them.
      execute("delete from mobilesqmreading");
   }

   /** Drops one observatory file into the load folder, restarts so the job runs, and waits for it. */
   private static String load(String a_file) throws Exception {
      // Emptied first so the counts that follow come from this file alone.
      execute("delete from observatorysqmreading");
      // Written under the copied run folder that the restarted server reads.
      Files.writeString(STATIC_DIR.resolve("night.csv"), a_file);
      restart();
      String monitor = "";
      // Polls up to 100 times at 100 ms, about ten seconds, and returns the last monitor text even
      // if neither word appeared.
      for (int i = 0; i < 100 && !monitor.contains("Processed") && !monitor.contains("Error"); i++) {
         Thread.sleep(100);
         monitor = http("monitor").body();
      }
      return monitor;
   }

   @Test
   void sqmResultsShowsTheFirstMonthThenTheChosenOne() throws Exception {
      enter(50, 1, "2024-01-10", 21.1, 21.2, 21.3, 21.95, 20.1);
      enter(51, 2, "2024-03-12", 19.1, 19.2, 19.3, 19.4, 19.5);

      String page = page("AppSQMResults");
      // With no choice made, January, the month of the earliest reading, is selected, and March is
      // offered as an option.
      assertTrue(page.contains("<option value=\"1\" selected=true >January</option>"));
      assertTrue(page.contains("<option value=\"3\" >March</option>"));
      assertTrue(page.contains("{x: \"Collingbourne Area - Great Bedwyn\", y: 21.95, r: 7}"));
      // 21.1, 21.2 and 21.3 fall in class 4 (20.49 to 21.69) and are green, 21.95 falls in class 2
      // and is grey, and 20.1 falls in class 5 and is yellow.
      assertTrue(page.contains("const bgcolours = [\"#008000\", \"#008000\", \"#008000\", \"#4d4d4d\", \"#ffff00\"]"));
      assertTrue(page.contains("<td>Collingbourne Area - Great Bedwyn</td><td>2024-01-10</td><td>MCBO1-0316</td><td>21.1</td>"));
      // Wilton has only a March reading, so it is absent from January.
      assertFalse(page.contains("Wilton"));

      // Choosing March swaps the table to Wilton's visit only.
      page = page("AppSQMResults", "yearselect", "2024", "monthselect", "3");
      assertTrue(page.contains("<td>Collingbourne Area - Wilton</td><td>2024-03-12</td><td>NWD1-1C97</td><td>19.1</td>"));
      assertFalse(page.contains("Great Bedwyn"));
   }

   @Test
   void sqmChangeDrawsALinePerLocationOfTheRegion() throws Exception {
      // The January average for Great Bedwyn is (4 × 20.5 + 21.5) / 5 = 103.5 / 5 = 20.7.
      enter(50, 1, "2024-01-10", 20.5, 20.5, 20.5, 20.5, 21.5);
      enter(50, 1, "2024-02-10", 19.0, 19.0, 19.0, 19.0, 19.0);
      enter(51, 2, "2024-01-12", 18.0, 18.0, 18.0, 18.0, 18.0);
      // Location 10 lies in Marlborough Area, outside the chosen region.
      enter(10, 3, "2024-01-12", 17.0, 17.0, 17.0, 17.0, 17.0);

      String page = page("AppSQMChange", "yearselect", "2024", "regionselect", "Collingbourne Area", "valueselect", "average");
      assertTrue(page.contains("{ label: 'Great Bedwyn',\n\t\t\tdata: [{x: 'January', y: 20.7 },{x: 'February', y: 19.0 }]"));
      assertTrue(page.contains("{ label: 'Wilton',\n\t\t\tdata: [{x: 'January', y: 18.0 }]"));
      // The other region's location must not get a line.
      assertFalse(page.contains("Town Hall'"));

      page = page("AppSQMChange", "valueselect", "darkest");
      // The darkest of 20.5 × 4 and 21.5 is the highest value, 21.5; the lightest is 20.5.
      assertTrue(page.contains("data: [{x: 'January', y: 21.5 }"));
      page = page("AppSQMChange", "valueselect", "lightest");
      assertTrue(page.contains("data: [{x: 'January', y: 20.5 }"));
   }

   @Test
   void sqmChangeDrawsMoreLocationsThanItHasColours() throws Exception {
      // A sixth Collingbourne location, so locations 50 to 55 all have March readings.
      execute("insert into location (bpid, id, location, lat, long) values ('test-55', 55, 'Collingbourne Area - Tidcombe', '51.33', '-1.6')");
      try {
         for (int site = 50; site <= 55; site++) {
            enter(site, 1, "2024-03-10", 20.0, 20.0, 20.0, 20.0, 20.0);
         }
         String page = page("AppSQMChange", "yearselect", "2024", "regionselect", "Collingbourne Area", "valueselect", "darkest");
         // Wilton still gets a border colour even though six lines are drawn.
         assertTrue(page.contains("{ label: 'Wilton',\n\t\t\tdata: [{x: 'March', y: 20.0 }],\n\t\t\tborderColor: '#03045E'"), page);
      } finally {
         // Removed afterwards so other tests still see 26 locations.
         execute("delete from mobilesqmreading where location_id = 55");
         execute("delete from location where id = 55");
      }
   }

   @Test
   void sqmLocationMapsACirclePerLocation() throws Exception {
      enter(50, 1, "2024-01-10", 21.1, 21.2, 21.3, 21.95, 20.1);
      enter(51, 2, "2024-02-12", 19.1, 19.2, 19.3, 19.4, 19.5);

      String page = page("AppSQMLocation", "yearselect", "2024", "monthselect", "1", "valueselect", "darkest");
      // Great Bedwyn's darkest January value, 21.95, falls in class 2 and so is drawn grey at that
      // location's coordinates.
      assertTrue(page.contains("var p0 = L.circle([51.378221, -1.598369], {\n\t\tcolor: \"#4d4d4d\""));
      assertTrue(page.contains("p0.bindPopup(\"Collingbourne Area - Great Bedwyn mpsas= 21.95\")"));
      // Wilton's reading is in February, so the January map has just one circle.
      assertFalse(page.contains("var p1"));
   }

   @Test
   void selectorsShowReadingsEnteredAfterTheFirstRequest() throws Exception {
      enter(50, 1, "2024-01-10", 21.0, 21.0, 21.0, 21.0, 21.0);
      // With only a January reading, February and Marlborough Area are not offered.
      assertFalse(page("AppSQMLocation", "yearselect", "2024", "monthselect", "1").contains(">February</option>"));
      assertFalse(page("AppSQMChange", "yearselect", "2024").contains(">Marlborough Area</option>"));

      enter(10, 1, "2024-02-10", 21.0, 21.0, 21.0, 21.0, 21.0);
      // Both appear after the new reading, so the options are read on each request, not fixed at
      // the first one.
      assertTrue(page("AppSQMLocation", "yearselect", "2024", "monthselect", "1").contains(">February</option>"));
      assertTrue(page("AppSQMChange", "yearselect", "2024").contains(">Marlborough Area</option>"));
   }

   @Test
   void loadJobStoresAGoodFileWholeAndMovesIt() throws Exception {
      assertTrue(load(NIGHT).contains("Static SQM Data Loader: Processed 1 files"));
      // All five rows are stored, the 11:30 row included, so leaving that row out of the night
      // chart is not done at load time.
      assertEquals("5", scalar("select count(*) from observatorysqmreading"));
      assertFalse(Files.exists(STATIC_DIR.resolve("night.csv")));
      assertTrue(Files.exists(STATIC_DIR.resolve("processed/night.csv")));
   }

   @Test
   void loadJobStoresNothingOfAFileWithAMalformedLine() throws Exception {
      // The extra row's time lacks seconds.
      String monitor = load(NIGHT + "2024/05/03,21:30,21.0,6.1,0,0,0,0,8.5,0,-25,-2.5,0.5\n");
      try {
         assertTrue(monitor.contains("Error loading file"), monitor);
         assertTrue(monitor.contains("Invalid value for mtime 21:30"), monitor);
         // The five good rows are not kept either, and the file stays in the load folder.
         assertEquals("0", scalar("select count(*) from observatorysqmreading"));
         assertTrue(Files.exists(STATIC_DIR.resolve("night.csv")));
      } finally {
         // Removed so that later restarts do not meet it again.
         Files.delete(STATIC_DIR.resolve("night.csv"));
      }
   }

   @Test
   void staticResultsShowsOneNightWithTheMoon() throws Exception {
      load(NIGHT);
      String page = page("AppStaticResults", "dateselected", "2024-05-01", "moon", "alt");
      // The 11:30 row of 05-01 and the 21:30 row of 05-02 are not part of the night of 05-01, but
      // 01:30 on 05-02 is.
      assertTrue(page.contains("labels: ['21:30:00', '23:30:00', '01:30:00']"));
      assertTrue(page.contains("data: [19.5, 20.5, 21.5]"));
      // The lunar altitudes of those same three rows, drawn on the second axis y1.
      assertTrue(page.contains("data: [5.5, 15.5, 25.5]"));
      assertTrue(page.contains("y1: {"));
      assertTrue(page.contains("MPSAS for night of 2024-05-01"));

      // The phase runs from the first row's phase to the last's.
      page = page("AppStaticResults", "dateselected", "2024-05-01", "moon", "phase");
      // The phases 0.40, 0.41 and 0.42 are shown multiplied by 100.
      assertTrue(page.contains("data: [40.0, 41.0, 42.0]"), page);

      page = page("AppStaticResults", "dateselected", "2024-05-01", "moon", "none");
      assertFalse(page.contains("y1: {"));
      // A date that is not zero-padded makes the page fail with 500.
      assertEquals(500, http("darksky/AppStaticResults?dateselected=2024-5-1").statusCode());
   }

   @Test
   void staticTrendShowsOnePointPerNight() throws Exception {
      load(NIGHT);
      String page = page("AppStaticTrend", "fromdate", "2024-05-01", "todate", "2024-05-02", "moon", "alt");
      assertTrue(page.contains("labels: ['2024-05-01', '2024-05-02']"));
      // The first night's rows are 19.5, 20.5 and 21.5 and give 20.5; the second night has the
      // single row 21.7.
      assertTrue(page.contains("data: [20.5, 21.7]"));
      assertTrue(page.contains("data: [15.5, 25.5]"));
      assertTrue(page.contains("MPSAS between 2024-05-01 and 2024-05-02"));

      // A range that starts and ends on the same date gives one label.
      page = page("AppStaticTrend", "fromdate", "2024-05-02", "todate", "2024-05-02", "moon", "none");
      assertTrue(page.contains("labels: ['2024-05-02']"));
   }
}
