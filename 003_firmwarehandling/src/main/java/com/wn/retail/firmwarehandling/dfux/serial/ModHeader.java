package com.wn.retail.firmwarehandling.dfux.serial;

/**
 * A parser for header informations in the module. The header contains module specific information such as date, version and name of the
 * module
 */
public class ModHeader {

  /** The data. */
  private byte data[] = null;

  /** The is valid flag. */
  private boolean isValid = false;

  /** The date. */
  private String date = null;

  /** The version. */
  private String version = null;

  /** The name. */
  private String name = null;

  /** The extension. */
  private String extension = null;

  /**
   * Extracts the header information from modules.
   *
   * @param modData the mod data
   * @param offset the offset
   * @param sizeToRead the size to read
   */
  public ModHeader(final byte[] modData, final int offset, final int sizeToRead) {
    this.isValid = false;
    if (modData != null) {
      data = new byte[sizeToRead];
      // Throws if offset plus sizeToRead exceeds modData.length.
      System.arraycopy(modData, offset, data, 0, sizeToRead);
      String s = new String(data);
      // Header layout: "$MOD$ " at 0..5, a 6-byte date at 6..11, a space at 12, a 4-byte version
      // at 13..16, a space at 17, then the name from 18 up to a zero byte or the end.
      if (s.startsWith("$MOD$ ") && data.length >= 13 && data[12] == ' ') {
        date = new String(data, 6, 6);
      }
      if (date != null && data.length >= 18 && data[17] == ' ') {
        version = new String(data, 13, 4);
      }
      // The header is valid only when both date and version were found.
      if (version != null) {
        isValid = true;
        int pos = 18;
        while (pos < data.length && data[pos] != 0) {
          pos++;
        }
        this.name = s.substring(18, pos);
        final int extPos = this.name.lastIndexOf(".");
        // With no dot, lastIndexOf gives -1 and the extension is the whole name.
        this.extension = this.name.substring(extPos + 1);
      }
    }
  }

  /**
   * Returns the extension of the name of the module file of this header
   *
   * @return extension
   */
  public String getModuleExtension() {
    return this.extension;
  }

  /**
   * Returns the version information of this header
   *
   * @return version
   */
  public String getModuleVersion() {
    return this.version;
  }

  /**
   * Representation of this module header as a String
   */
  public String toString() {
    // Shows at most the first 30 bytes of data; empty when there is no data.
    if (this.data == null) {
      return "";
    }
    return new String(this.data, 0, Math.min(30, this.data.length));
  }

}
