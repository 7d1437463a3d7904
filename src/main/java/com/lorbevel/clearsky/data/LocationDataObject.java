/*
 * Describes a dark sky location to the data framework: a fixed list of named, typed attributes,
 * plus the domain and object name that group it. The no-argument and six-value constructors make
 * new records. The BPID constructor and CreateDataObject make one bound to a BPID, which is handed
 * to the superclass.
 */
package com.lorbevel.clearsky.data;

import java.util.ArrayList;

import org.bluesky.blueprint.data.DataObject;
import org.bluesky.blueprint.data.DataObjectAttribute;
import org.bluesky.blueprint.data.DataObjectAttribute.DataType;

/**
 * A dark sky location where volunteers take SQM readings.
 */
public class LocationDataObject extends DataObject {
  /**
   * Filled once by the static block and returned by every instance, so all Location objects share
   * one list. The names are the keys the six-value constructor sets.
   */
  private static ArrayList<DataObjectAttribute> metadata = new ArrayList<DataObjectAttribute>();
  static {
    metadata.add(new DataObjectAttribute("id", DataType.INTEGER, 0));
    metadata.add(new DataObjectAttribute("location", DataType.STRING, 100));
    metadata.add(new DataObjectAttribute("description", DataType.STRING, 100));
    metadata.add(new DataObjectAttribute("what3words", DataType.STRING, 100));
    // Latitude and longitude are stored as text, not as numbers.
    metadata.add(new DataObjectAttribute("lat", DataType.STRING, 20));
    metadata.add(new DataObjectAttribute("long", DataType.STRING, 20));
  }

  public LocationDataObject() {

  }

  public LocationDataObject(String a_BPID) {
    super(a_BPID);
  }

  /**
   * Sets every attribute, in metadata order, without passing a BPID to the superclass.
   */
  public LocationDataObject(Integer a_id, String a_location, String a_description, String a_what3words,
      String a_lat, String a_long) {
    this.setAttribute("id", a_id);
    this.setAttribute("location", a_location);
    this.setAttribute("description", a_description);
    this.setAttribute("what3words", a_what3words);
    this.setAttribute("lat", a_lat);
    this.setAttribute("long", a_long);
  }

  public ArrayList<DataObjectAttribute> getAttributeMetaData() {
    return metadata;
  }

  public String getDomain() {
    return "clearsky";
  }

  public String getName() {
    return "Location";
  }

  /**
   * Makes a fresh instance of this same type, through the BPID constructor.
   */
  public DataObject CreateDataObject(String a_BPID) {
    return new LocationDataObject(a_BPID);
  }
}
