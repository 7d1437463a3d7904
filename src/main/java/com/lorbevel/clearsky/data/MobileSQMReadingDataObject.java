/*
 * Describes one mobile SQM visit to the data framework: location and device ids, the date, and
 * five readings named mpsas_1 to mpsas_5. populateFromForm turns the form's text fields into those
 * typed values, one attribute at a time, and stops at the first one that cannot be converted. The
 * caller then hands the filled object to the data layer.
 */
package com.lorbevel.clearsky.data;

import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;

import org.bluesky.blueprint.base.BluePrintException;
import org.bluesky.blueprint.data.DataObject;
import org.bluesky.blueprint.data.DataObjectAttribute;
import org.bluesky.blueprint.data.DataObjectAttribute.DataType;

/**
 * The five SQM readings that a volunteer takes with one device at one location on one date.
 */
public class MobileSQMReadingDataObject extends DataObject {
  private static ArrayList<DataObjectAttribute> metadata = new ArrayList<DataObjectAttribute>();
  static {
    metadata.add(new DataObjectAttribute("location_id", DataType.INTEGER, 0));
    metadata.add(new DataObjectAttribute("sqm_id", DataType.INTEGER, 0));
    metadata.add(new DataObjectAttribute("mdate", DataType.DATE, 100));
    // Makes mpsas_1 to mpsas_5, the same names that populateFromForm builds in its own loop.
    for (int i = 1; i <= 5; i++)
      metadata.add(new DataObjectAttribute("mpsas_" + i, DataType.FLOAT, 0));
  }

  public MobileSQMReadingDataObject() {

  }

  public MobileSQMReadingDataObject(String a_BPID) {
    super(a_BPID);
  }

  /**
   * Sets every attribute from the data-entry form's fields, which carry the attribute names. The
   * date is an ISO date such as 2024-01-05. The first bad field throws.
   */
  public void populateFromForm(HashMap<String, String> a_fields) throws BluePrintException {
    try {
      // A missing field gives Integer.parseInt a null, which throws, so it is reported like a bad
      // value, with "null" in the message.
      this.setAttribute("location_id", Integer.parseInt(a_fields.get("location_id")));
    } catch(Exception e) {
      throw new BluePrintException("Invalid value for location_id "+a_fields.get("location_id"));
    }
    try {
      this.setAttribute("sqm_id", Integer.parseInt(a_fields.get("sqm_id")));
    } catch(Exception e) {
      throw new BluePrintException("Invalid value for sqm_id "+a_fields.get("sqm_id"));
    }
    try {
      // LocalDate.parse needs the zero-padded form, so "2023-11-2" fails here;
      // java.sql.Date.valueOf then turns the date into the type the DATE attribute holds.
      this.setAttribute("mdate", Date.valueOf(LocalDate.parse(a_fields.get("mdate"))));
    } catch(Exception e) {
      throw new BluePrintException("Invalid value for mdate "+a_fields.get("mdate"));
    }
    // Attributes set before a failing reading stay set on this object; for example, "dark" in
    // mpsas_3 leaves mpsas_1 and mpsas_2 filled and throws "Invalid value for mpsas_3 dark".
    for (int i = 1; i <= 5; i++) {
      String name = "mpsas_" + i;
      try {
        // Double.parseDouble throws on null as well as on text, and both are caught by the broad
        // catch.
        this.setAttribute(name, Double.parseDouble(a_fields.get(name)));
      } catch(Exception e) {
        throw new BluePrintException("Invalid value for "+name+" "+a_fields.get(name));
      }
    }
  }

  public ArrayList<DataObjectAttribute> getAttributeMetaData() {
    return metadata;
  }

  public String getDomain() {
    return "clearsky";
  }

  public String getName() {
    return "MobileSQMReading";
  }

  public DataObject CreateDataObject(String a_BPID) {
    return new MobileSQMReadingDataObject(a_BPID);
  }
}
