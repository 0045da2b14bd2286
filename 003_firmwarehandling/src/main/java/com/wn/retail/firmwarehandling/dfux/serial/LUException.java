/*
 * Checked exception declared by IOHandler.write; IOHandlerImpl throws it carrying only the message
 * of a failed CommException, not its cause.
 */
package com.wn.retail.firmwarehandling.dfux.serial;

public class LUException extends Exception {

  private static final long serialVersionUID = -634654313867047442L;

  public LUException(String message, Throwable cause) {
    super(message, cause);
  }

  public LUException(String message) {
    super(message);
  }

  public LUException(Throwable cause) {
    super(cause);
  }

  public LUException() {
    super();
  }

}
