/*
 * Checks that getBortalColor puts a reading equal to a class's lower bound in that class, puts one
 * just below it in the next lighter class, and gives anything under 18.38 the last colour.
 */
package com.lorbevel.clearsky;

import static com.lorbevel.clearsky.AnalysisCommon.getBortalColor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AnalysisCommonTest
{
   @Test
   void bortleColourChangesAtEachClassEdge() {
      // 21.99 is not below bortleFrom[0], so the loop stops at i = 0; 21.98 is below it and stops
      // at i = 1.
      assertEquals("\"#000000\"", getBortalColor(21.99));
      assertEquals("\"#4d4d4d\"", getBortalColor(21.98));
      assertEquals("\"#008000\"", getBortalColor(20.49));
      assertEquals("\"#ffff00\"", getBortalColor(20.48));
      assertEquals("\"#ff0000\"", getBortalColor(18.38));
      // 18.37 is below all seven bounds, so i reaches 7, the index of the last colour.
      assertEquals("\"#ffffff\"", getBortalColor(18.37));
   }
}
