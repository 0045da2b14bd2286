/*
 * Exception for a port that is already in use, which carries the current owner's name in a public
 * field; its constructors are protected.
 */
package javax.comm;

/*******************************************************************************
 * Minimal stand-in for the javax.comm exception.
 *******************************************************************************
 */
public class PortInUseException extends Exception {

  private Exception origException = null;
  public String currentOwner = null;


  protected PortInUseException(String s, Exception e, String owner) {
    super(s);
    origException = e;
    currentOwner = owner;
  }
  
  protected PortInUseException(String s, String owner) {
    this(s, null, owner);
  }

  protected PortInUseException(String s) {
    // Without an owner argument, the owner is recorded as "<unknown>".
    this(s, null, "<unknown>");
  }

}
