/*
 * Event sent to a serial port listener, carrying a type code from the constants below and the old
 * and new value of a state; only the type can be read back.
 */
package javax.comm;

import java.util.EventObject;

/*******************************************************************************
 * Minimal stand-in for the javax.comm serial event.
 *******************************************************************************
 */
public class SerialPortEvent extends EventObject {

  /**
   * The codes run from 1 to 10 without gaps.
   */
  public final static int DATA_AVAILABLE = 1, OUTPUT_BUFFER_EMPTY = 2, CTS = 3, DSR = 4, RI = 5, CD = 6,
      OE = 7, PE = 8, FE = 9, BI = 10;

  private int eventType;
  private boolean oldValue, newValue;

  public SerialPortEvent(SerialPort source, int eventType, boolean oldValue, boolean newValue) {
    super(source);
    this.eventType = eventType;
    this.oldValue = oldValue;
    this.newValue = newValue;
  }

  public int getEventType() {
    return eventType;
  }
}
