/*
 * Exception for a port name that cannot be found; its constructors are protected, so only classes
 * in javax.comm or subclasses can create it.
 */
package javax.comm;

/*******************************************************************************
 * Minimal stand-in for the javax.comm exception.
 *******************************************************************************
 */
public class NoSuchPortException extends Exception {

  private Exception origException = null;

  protected NoSuchPortException(String s, Exception e) {
    super(s);
    origException = e;
  }

  protected NoSuchPortException(String s) {
    this(s, null);
  }

  protected NoSuchPortException() {
    this("", null);
  }

}
