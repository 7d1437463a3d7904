/*
 * Turns one comma-separated SQM reading line into typed attributes on a DataObject, using a
 * class-wide metadata list that names the nine attributes and their types. populateFromString
 * accepts exactly 13 fields. It reads columns 0 to 3 and 8 to 12 and ignores columns 4 to 7. Each
 * field is parsed in its own try block, so a bad value stops parsing with a BluePrintException
 * that names that field, and attributes set before it stay set. The no-argument constructor is
 * used for parsing file rows, and CreateDataObject builds instances that carry a BPID.
 */
package com.lorbevel.clearsky.data;

import java.sql.Date;
import java.sql.Time;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Locale;

import org.bluesky.blueprint.base.BluePrintException;
import org.bluesky.blueprint.data.DataObject;
import org.bluesky.blueprint.data.DataObjectAttribute;
import org.bluesky.blueprint.data.DataObjectAttribute.DataType;

public class ObservatorySQMReadingDataObject extends DataObject {
  /**
   * Dates must be four-digit year, two-digit month and two-digit day separated by slashes, and
   * times must be 24-hour with seconds.
   */
  private DateTimeFormatter fdate = DateTimeFormatter.ofPattern("yyyy/MM/dd", Locale.ENGLISH);
  private DateTimeFormatter ftime = DateTimeFormatter.ofPattern("HH:mm:ss", Locale.ENGLISH);

  /**
   * Static, so every instance returns this same list from getAttributeMetaData. Its order and
   * types must match the attributes set in populateFromString.
   */
  private static ArrayList<DataObjectAttribute> metadata = new ArrayList<DataObjectAttribute>();
  static {
    metadata.add(new DataObjectAttribute("mdate", DataType.DATE, 100));
    metadata.add(new DataObjectAttribute("mtime", DataType.TIME, 100));
    metadata.add(new DataObjectAttribute("MPSAS", DataType.FLOAT, 0));
    metadata.add(new DataObjectAttribute("NELM", DataType.FLOAT, 0));
    metadata.add(new DataObjectAttribute("temp_c", DataType.FLOAT, 0));
    metadata.add(new DataObjectAttribute("enc_offset", DataType.FLOAT, 0));
    metadata.add(new DataObjectAttribute("solar_alt_deg", DataType.FLOAT, 0));
    metadata.add(new DataObjectAttribute("lunar_alt_deg", DataType.FLOAT, 0));
    metadata.add(new DataObjectAttribute("lunar_phase", DataType.FLOAT, 0));
  }

  public ObservatorySQMReadingDataObject() {

  }

  public ObservatorySQMReadingDataObject(String a_BPID) {
    super(a_BPID);
  }

  public void populateFromString(String data) throws BluePrintException {
    // String.split drops trailing empty strings, so a line of 13 fields whose last two are empty
    // yields 11 parts and is rejected below.
    String[] parts = data.split(",");
    // Any count other than 13 is rejected, even if the columns that are read are all present.
    if (parts.length == 13) {
      try {
        // The parsed LocalDate is converted to java.sql.Date. Any failure is rethrown without the
        // original exception, and the message keeps only the raw text.
        this.setAttribute("mdate", Date.valueOf(LocalDate.parse(parts[0], fdate)));
      } catch(Exception e) {
        throw new BluePrintException("Invalid value for mdate "+parts[0]);
      }
      try {
        this.setAttribute("mtime", Time.valueOf(LocalTime.parse(parts[1], ftime)));
      } catch(Exception e) {
        throw new BluePrintException("Invalid value for mtime "+parts[1]);
      }
      try {
        // Double.parseDouble ignores surrounding whitespace, but LocalDate and LocalTime parsing
        // does not, so a space after a comma only breaks the date and time columns.
        this.setAttribute("MPSAS", Double.parseDouble(parts[2]));
      } catch(Exception e) {
        throw new BluePrintException("Invalid value for MPSAS"+parts[2]);
      }
      try {
        this.setAttribute("NELM", Double.parseDouble(parts[3]));
      } catch(Exception e) {
        throw new BluePrintException("Invalid value for NELM"+parts[3]);
      }
      // Column 8 follows column 3, so columns 4 to 7 of the line are never stored.
      try {
        this.setAttribute("temp_c", Double.parseDouble(parts[8]));
      } catch(Exception e) {
        throw new BluePrintException("Invalid value for temp_c"+parts[8]);
      }
      try {
        this.setAttribute("enc_offset", Double.parseDouble(parts[9]));
      } catch(Exception e) {
        throw new BluePrintException("Invalid value for enc_offset"+parts[9]);
      }
      try {
        this.setAttribute("solar_alt_deg", Double.parseDouble(parts[10]));
      } catch(Exception e) {
        throw new BluePrintException("Invalid value for solar_alt_deg"+parts[10]);
      }
      try {
        this.setAttribute("lunar_alt_deg", Double.parseDouble(parts[11]));
      } catch(Exception e) {
        throw new BluePrintException("Invalid value for lunar_alt_deg"+parts[11]);
      }
      try {
        this.setAttribute("lunar_phase", Double.parseDouble(parts[12]));
      } catch(Exception e) {
        throw new BluePrintException("Invalid value for lunar_phase"+parts[12]);
      }
    }
    else
      throw new BluePrintException("Wrong number of fields in data string Expecting 13 got "+parts.length);
  }

  public ArrayList<DataObjectAttribute> getAttributeMetaData() {
    return metadata;
  }

  public String getDomain() {
    return "clearsky";
  }

  public String getName() {
    return "ObservatorySQMReading";
  }

  /**
   * Factory used to create a new instance with the given BPID. It does not copy any attribute
   * values from this object.
   */
  public DataObject CreateDataObject(String a_BPID) {
    return new ObservatorySQMReadingDataObject(a_BPID);
  }
}
