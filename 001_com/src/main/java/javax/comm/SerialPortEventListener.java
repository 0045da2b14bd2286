package javax.comm;

import java.util.EventListener;

/*******************************************************************************
 * Minimal stand-in for the javax.comm serial event listener.
 *******************************************************************************
 */
public interface SerialPortEventListener extends EventListener {

  public void serialEvent(SerialPortEvent ev);
}
