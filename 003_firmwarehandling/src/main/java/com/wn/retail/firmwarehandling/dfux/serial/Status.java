package com.wn.retail.firmwarehandling.dfux.serial;

/**
 * Status informations reported by the loader 
 */
public class Status {

  // possible status values
  /** The Constant STATUS_OK. */
  public static final int STATUS_OK = '0';

  /** The Constant STATUS_E_PROTOCOL. */
  public static final int STATUS_E_PROTOCOL = '1';

  /** The Constant STATUS_E_TARGET. */
  public static final int STATUS_E_TARGET = '2';

  /** The Constant STATUS_E_FILE. */
  public static final int STATUS_E_FILE = '3';

  /** The Constant STATUS_E_WRITE. */
  public static final int STATUS_E_WRITE = '4';

  /** The Constant STATUS_E_ERASE. */
  public static final int STATUS_E_ERASE = '5';

  /** The Constant STATUS_E_VERIFY. */
  public static final int STATUS_E_VERIFY = '6';

  /** The Constant STATUS_E_UPDATE_DENIED. */
  public static final int STATUS_E_UPDATE_DENIED = '7';

  /** The Constant STATUS_E_LDR_NOT_PROOFED. */
  public static final int STATUS_E_LDR_NOT_PROOFED = '8';

  /** The Constant STATUS_E_FIRMWARE. */
  public static final int STATUS_E_FIRMWARE = '9';

  /** The Constant STATUS_E_UNKNOWN. */
  public static final int STATUS_E_UNKNOWN = 'U';

  // possible upgrader state values
  /** The Constant STATE_APP_IDLE. */
  public static final int STATE_APP_IDLE = '0';

  /** The Constant STATE_UPG_IDLE. */
  public static final int STATE_UPG_IDLE = '1';

  /** The Constant STATE_UPG_DNLOAD_SYNC. */
  public static final int STATE_UPG_DNLOAD_SYNC = '2';

  /** The Constant STATE_UPG_DNBUSY. */
  public static final int STATE_UPG_DNBUSY = '3';

  /** The Constant STATE_UPG_DNLOAD_IDLE. */
  public static final int STATE_UPG_DNLOAD_IDLE = '4';

  /** The Constant STATE_UPG_MANIFEST_SYNC. */
  public static final int STATE_UPG_MANIFEST_SYNC = '5';

  /** The Constant STATE_UPG_MANIFEST. */
  public static final int STATE_UPG_MANIFEST = '6';

  /** The Constant STATE_UPG_MANIFEST_WAIT_RESET. */
  public static final int STATE_UPG_MANIFEST_WAIT_RESET = '7';

  /** The Constant STATE_UPG_ERROR. */
  public static final int STATE_UPG_ERROR = 'E';

  // status and state variables
  /** The status. */
  private int status;

  /** The state. */
  private int state;

  /**
   * Instantiates a new status.
   *
   * @param statusIn the status in
   * @param stateIn the state in
   */
  public Status(final byte statusIn, final byte stateIn) {
    // Masks to 0..255 so bytes above 0x7F do not turn negative; byte -1 becomes 255. The constants
    // are character codes, e.g. STATUS_OK is '0', which is 48.
    this.status = 0xff & statusIn;
    // State codes reuse '0'..'7' just like status codes, so a value has meaning only within its
    // own field.
    this.state = 0xff & stateIn;
  }

  /**
   * Gets the status.
   *
   * @return the status
   */
  public int getStatus() {
    return this.status;
  }

  /**
   * Gets the state.
   *
   * @return the state
   */
  public int getState() {
    return this.state;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    // Output for status byte '0' and state byte '1' is "UpgradeStatus[STATUS_OK,STATE_UPG_IDLE]".
    StringBuffer text = new StringBuffer("UpgradeStatus[");
    switch (this.status) {
      case STATUS_OK:
        text.append("STATUS_OK");
        break;
      case STATUS_E_PROTOCOL:
        text.append("STATUS_E_PROTOCOL");
        break;
      case STATUS_E_TARGET:
        text.append("STATUS_E_TARGET");
        break;
      case STATUS_E_FILE:
        text.append("STATUS_E_FILE");
        break;
      case STATUS_E_WRITE:
        text.append("STATUS_E_WRITE");
        break;
      case STATUS_E_ERASE:
        text.append("STATUS_E_ERASE");
        break;
      case STATUS_E_VERIFY:
        text.append("STATUS_E_VERIFY");
        break;
      case STATUS_E_UPDATE_DENIED:
        text.append("STATUS_E_UPDATE_DENIED");
        break;
      case STATUS_E_LDR_NOT_PROOFED:
        text.append("STATUS_E_LDR_NOT_PROOFED");
        break;
      case STATUS_E_FIRMWARE:
        text.append("STATUS_E_FIRMWARE");
        break;
      case STATUS_E_UNKNOWN:
        text.append("STATUS_E_UNKNOWN");
        break;
      default:
        // Unknown codes are printed as decimal numbers; a status byte 'A' shows as 65.
        text.append("STATUS unexpected: " + this.status);
        break;
    }
    text.append(",");
    // STATE_UPG_ERROR is 'E', outside the digit range used by the other states.
    switch (this.state) {
      case STATE_APP_IDLE:
        text.append("STATE_APP_IDLE");
        break;
      case STATE_UPG_IDLE:
        text.append("STATE_UPG_IDLE");
        break;
      case STATE_UPG_DNLOAD_SYNC:
        text.append("STATE_UPG_DNLOAD_SYNC");
        break;
      case STATE_UPG_DNBUSY:
        text.append("STATE_UPG_DNBUSY");
        break;
      case STATE_UPG_DNLOAD_IDLE:
        text.append("STATE_UPG_DNLOAD_IDLE");
        break;
      case STATE_UPG_MANIFEST_SYNC:
        text.append("STATE_UPG_MANIFEST_SYNC");
        break;
      case STATE_UPG_MANIFEST:
        text.append("STATE_UPG_MANIFEST");
        break;
      case STATE_UPG_MANIFEST_WAIT_RESET:
        text.append("STATE_UPG_MANIFEST_WAIT_RESET");
        break;
      case STATE_UPG_ERROR:
        text.append("STATE_UPG_ERROR");
        break;
      default:
        // An unknown state shows as its decimal code, e.g. 'Z' prints as 90.
        text.append("STATE unexpected: " + this.state);
        break;
    }
    text.append("]");
    return text.toString();
  }
}
