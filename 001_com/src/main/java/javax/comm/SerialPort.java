/*
 * Serial port contract on top of CommPort: line parameters, flow control, break, the modem lines
 * (DTR and RTS set, CTS, DSR, RI and CD read), one event listener and a switch per event kind
 * deciding what reaches it. The constants are the codes these methods take and return.
 */
package javax.comm;

import java.util.TooManyListenersException;

/*******************************************************************************
 * Minimal stand-in for the javax.comm serial port.
 *******************************************************************************
 */
public abstract class SerialPort extends CommPort {

  /**
   * The data bit codes equal the number of bits.
   */
  public final static int DATABITS_5 = 5, DATABITS_6 = 6, DATABITS_7 = 7, DATABITS_8 = 8;

  /**
   * STOPBITS_1_5 is coded 3, so a stop bit code is a count only for 1 and 2.
   */
  public final static int STOPBITS_1 = 1, STOPBITS_2 = 2, STOPBITS_1_5 = 3;

  public final static int PARITY_NONE = 0, PARITY_ODD = 1, PARITY_EVEN = 2, PARITY_MARK = 3, PARITY_SPACE = 4;

  /**
   * The flow control modes are bits that may be or-ed.
   */
  public final static int FLOWCONTROL_NONE = 0, FLOWCONTROL_RTSCTS_IN = 1, FLOWCONTROL_RTSCTS_OUT = 2,
      FLOWCONTROL_XONXOFF_IN = 4, FLOWCONTROL_XONXOFF_OUT = 8;

  public abstract int getBaudRate();

  public abstract int getDataBits();

  public abstract int getStopBits();

  public abstract int getParity();

  public abstract void sendBreak(int millis);

  public abstract void setFlowControlMode(int flowcontrol) throws UnsupportedCommOperationException;

  public abstract int getFlowControlMode();

  /**
   * The four line parameters are set together in one call; flow control is set apart with
   * setFlowControlMode.
   */
  public abstract void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
      throws UnsupportedCommOperationException;

  public abstract void setDTR(boolean dtr);

  public abstract boolean isDTR();

  public abstract void setRTS(boolean rts);

  public abstract boolean isRTS();

  public abstract boolean isCTS();

  public abstract boolean isDSR();

  public abstract boolean isRI();

  public abstract boolean isCD();

  /**
   * The listener is single: removeEventListener takes no argument, and a further add may throw
   * TooManyListenersException.
   */
  public abstract void addEventListener(SerialPortEventListener lsnr) throws TooManyListenersException;

  public abstract void removeEventListener();

  /**
   * Each notifyOn switch turns one event type on or off for the listener.
   */
  public abstract void notifyOnDataAvailable(boolean enable);

  public abstract void notifyOnOutputEmpty(boolean enable);

  public abstract void notifyOnCTS(boolean enable);

  public abstract void notifyOnDSR(boolean enable);

  public abstract void notifyOnRingIndicator(boolean enable);

  public abstract void notifyOnCarrierDetect(boolean enable);

  public abstract void notifyOnOverrunError(boolean enable);

  public abstract void notifyOnParityError(boolean enable);

  public abstract void notifyOnFramingError(boolean enable);

  public abstract void notifyOnBreakInterrupt(boolean enable);
}
