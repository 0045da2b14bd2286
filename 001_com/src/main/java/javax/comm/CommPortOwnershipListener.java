/*
 * Receives a change in port ownership as an int event code, one of the constants below.
 */
package javax.comm;

import java.util.EventListener;

/*******************************************************************************
 * Minimal stand-in for the javax.comm ownership listener.
 *******************************************************************************
 */
public interface CommPortOwnershipListener extends EventListener {

  /**
   * Event codes passed to ownershipChange.
   */
  public final static int PORT_OWNED = 1, PORT_UNOWNED = 2, PORT_OWNERSHIP_REQUESTED = 3;

  public void ownershipChange(int event);
}
