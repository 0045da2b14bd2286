package javax.comm;

/*******************************************************************************
 * Minimal stand-in for the javax.comm driver interface.
 *******************************************************************************
 */
public interface CommDriver {

  /**
   * Registers the ports of the driver with CommPortIdentifier.addPortName.
   */
  public void initialize();

  /**
   * Returns the opened port, or null when it cannot be opened.
   */
  public CommPort getCommPort(String portName, int portType);
}
