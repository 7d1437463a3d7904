package com.lorbevel.clearsky;

/**
 * Names and colours shared by the reading pages: month names, and the Bortle classes with their
 * key colours and the colour of the SQM values (MPSAS) that fall in each.
 */
public class AnalysisCommon
{
   public static final String[] months = { "January", "February", "March", "April", "May", "June", "July",
         "August", "September", "October", "November", "December" };

   public static final String[] bortleText = { "Class 1: 21.99+", "Class 2: 21.89-21.99", "Class 3: 21.69-21.89",
         "Class 4: 20.49-21.69", "Class 5: 19.50-20.49", "Class 6: 18.94-19.50", "Class 7: 18.38-18.94",
         "Class 8-9: below 18.38" };

   public static final String[] bortleColours = { "#000000", "#4d4d4d", "#0000cc", "#008000", "#ffff00",
         "#ff8c00", "#ff0000", "#ffffff" };

   public static final String[] bortleTextColour = { "white", "white", "white", "white", "black", "black",
         "white", "black" };

   /**
    * The lowest MPSAS of each class in bortleText, darkest first.
    */
   private static final double[] bortleFrom = { 21.99, 21.89, 21.69, 20.49, 19.50, 18.94, 18.38 };

   /**
    * @param a_mpsas   an SQM reading
    * @return the colour of the Bortle class that holds the reading, quoted as a JavaScript string
    */
   public static String getBortalColor(double a_mpsas) {
      int i = 0;
      while (i < bortleFrom.length && a_mpsas < bortleFrom[i])
         i++;
      return "\"" + bortleColours[i] + "\"";
   }
}
