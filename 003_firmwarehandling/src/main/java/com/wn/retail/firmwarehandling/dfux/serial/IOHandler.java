package com.wn.retail.firmwarehandling.dfux.serial;

/**
 * Serial port abstraction used by the loader. AFWUDeviceDfuxRS232 opens each instance once and
 * closes it once.
 */
public interface IOHandler {
  
  /**
   * Write bytes to the port.
   *   
   * @param buf - the bytes to write
   * @param timeout - the timeout in milliseconds
   * @throws LUException
   */
  void write(byte[] buf, int timeout) throws LUException;
  /**
   * Read bytes from the specified port.
   * 
   * @param numBytes - the count of bytes to read
   * @param timeout - timeout for reading
   * @return the bytes read
   */
  byte[] read(int numBytes, int timeout);
  
  /**
   * Discards all bytes received so far, so later reads see only data that arrives afterwards.
   */
  void clearInput();
  void open() throws Exception;
  void close();

}
