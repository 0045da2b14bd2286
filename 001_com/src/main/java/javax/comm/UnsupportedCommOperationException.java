/*
 * Exception for a requested port operation that is not supported; the message-only and empty
 * constructors are public, while the one that also keeps a cause exception is protected.
 */
package javax.comm;

/*******************************************************************************
 * Minimal stand-in for the javax.comm exception.
 *******************************************************************************
 */
public class UnsupportedCommOperationException extends Exception {

  private Exception origException = null;


  protected UnsupportedCommOperationException(String s, Exception e) {
    super(s);
    origException = e;
  }

  public UnsupportedCommOperationException(String s) {
    this(s, null);
  }

  public UnsupportedCommOperationException() {
    this("", null);
  }

}
