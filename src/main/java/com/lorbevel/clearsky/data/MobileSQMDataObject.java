/*
 * Describes a hand-held SQM device to the data framework: its id, serial number and status as
 * typed attributes, in the "clearsky" domain under the name "MobileSQM". New devices are built
 * from the three values, and instances tied to a BPID come from the BPID constructor or
 * CreateDataObject.
 */
package com.lorbevel.clearsky.data;

import java.util.ArrayList;

import org.bluesky.blueprint.data.DataObject;
import org.bluesky.blueprint.data.DataObjectAttribute;
import org.bluesky.blueprint.data.DataObjectAttribute.DataType;

/**
 * A hand-held SQM device lent to volunteers.
 */
public class MobileSQMDataObject extends DataObject {
  /**
   * One list, built once and shared by all instances; the three names are the keys the three-value
   * constructor sets.
   */
  private static ArrayList<DataObjectAttribute> metadata = new ArrayList<DataObjectAttribute>();
  static {
    metadata.add(new DataObjectAttribute("id", DataType.INTEGER, 0));
    metadata.add(new DataObjectAttribute("serial_no", DataType.STRING, 20));
    metadata.add(new DataObjectAttribute("status", DataType.STRING, 20));
  }

  public MobileSQMDataObject() {

  }

  public MobileSQMDataObject(String a_BPID) {
    super(a_BPID);
  }

  /**
   * The id is an Integer and the serial number and status are free text.
   */
  public MobileSQMDataObject(Integer a_id, String a_serialNo, String a_status) {
    this.setAttribute("id", a_id);
    this.setAttribute("serial_no", a_serialNo);
    this.setAttribute("status", a_status);
  }

  public ArrayList<DataObjectAttribute> getAttributeMetaData() {
    return metadata;
  }

  public String getDomain() {
    return "clearsky";
  }

  public String getName() {
    return "MobileSQM";
  }

  public DataObject CreateDataObject(String a_BPID) {
    return new MobileSQMDataObject(a_BPID);
  }
}
