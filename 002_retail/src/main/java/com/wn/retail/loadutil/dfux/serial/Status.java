package com.wn.retail.loadutil.dfux.serial;

/**
 * Upgrade status information, holding the upgrade status and state
 * reported by the device.
 *
 */
public class Status
{
	// UPG protocol status responses
	/** as UPG return status */
	public static final int STATUS_OK                    = '0';
	/** as UPG return status */
	public static final int STATUS_E_PROTOCOL            = '1';
	/** as UPG return status */
	public static final int STATUS_E_TARGET              = '2';
	/** as UPG return status */
	public static final int STATUS_E_FILE                = '3';
	/** as UPG return status */
	public static final int STATUS_E_WRITE               = '4';
	/** as UPG return status */
	public static final int STATUS_E_ERASE               = '5';
	/** as UPG return status */
	public static final int STATUS_E_VERIFY              = '6';
	/** as UPG return status */
	public static final int STATUS_E_UPDATE_DENIED       = '7';
	/**  as UPG return status */
	public static final int STATUS_E_LDR_NOT_PROOFED     = '8';
	/** as UPG return status */
	public static final int STATUS_E_FIRMWARE            = '9';
	/** as UPG return status */
	public static final int STATUS_E_UNKNOWN             = 'U';

	/** as UPG return state */
	public static final int STATE_APP_IDLE               = '0';
	/** as UPG return state */
	public static final int STATE_UPG_IDLE               = '1';
	/** as UPG return state */
	public static final int STATE_UPG_DNLOAD_SYNC        = '2';
	/** as UPG return state */
	public static final int STATE_UPG_DNBUSY             = '3';
	/** as UPG return state */
	public static final int STATE_UPG_DNLOAD_IDLE        = '4';
	/** as UPG return state */
	public static final int STATE_UPG_MANIFEST_SYNC      = '5';
	/** as UPG return state */
	public static final int STATE_UPG_MANIFEST           = '6';
	/** as UPG return state */
	public static final int STATE_UPG_MANIFEST_WAIT_RESET= '7';
	/** as UPG return state */
	public static final int STATE_UPG_ERROR              = 'E';

	
	/**
	 * Both fields hold 0..255 and are compared against the character constants above. A reply byte
	 * '0' (48) matches STATUS_OK or STATE_APP_IDLE depending on which field holds it.
	 */
	private int status;
	private int state;
	
	
	/**
	 * Creates the status information from the given bytes.
	 * 
	 * @param status  Upgrade status (see <code>STATUS_</code> constants).
	 * @param state   Upgrade state (see <code>STATE_</code> constants).
	 */
	public Status(byte status, byte state)
	{
		// Masking keeps bytes above 0x7F positive, so (byte)0x80 becomes 128 instead of -128 and
		// falls into the default cases.
		this.status = status & 0xff;
		this.state = state & 0xff;
	}
	
	
	/**
	 * @return the current status.
	 */
	public int getStatus()
	{
		// The masked value can be compared directly with the STATUS_ constants.
		return status;
	}
	
	
	/**
	 * @return the current state.
	 */
	public int getState()
	{
		return state;
	}

	
	public String toString()
	{
		// For example, status '0' and state '4' give
		// "UpgradeStatus[STATUS_OK,STATE_UPG_DNLOAD_IDLE]".
		StringBuffer buf = new StringBuffer("UpgradeStatus[");
		
		switch (this.status)
		{
            case STATUS_OK:                 buf.append("STATUS_OK");                 break;
            case STATUS_E_PROTOCOL:         buf.append("STATUS_E_PROTOCOL");         break;
            case STATUS_E_TARGET:           buf.append("STATUS_E_TARGET");           break;
            case STATUS_E_FILE:             buf.append("STATUS_E_FILE");             break;
            case STATUS_E_WRITE:            buf.append("STATUS_E_WRITE");            break;
            case STATUS_E_ERASE:            buf.append("STATUS_E_ERASE");            break;
            case STATUS_E_VERIFY:           buf.append("STATUS_E_VERIFY");           break;
            case STATUS_E_UPDATE_DENIED:    buf.append("STATUS_E_UPDATE_DENIED");    break;
            case STATUS_E_LDR_NOT_PROOFED:  buf.append("STATUS_E_LDR_NOT_PROOFED");  break;
            case STATUS_E_FIRMWARE:         buf.append("STATUS_E_FIRMWARE");         break;
            case STATUS_E_UNKNOWN:          buf.append("STATUS_E_UNKNOWN");          break;
            			
            // Unknown values print as decimal, not as characters: 'X' shows as "STATUS unexpected:
            // 88".
            default:                        buf.append("STATUS unexpected: " + this.status); break;
		}

		buf.append(",");
			
		switch (this.state)
		{
            case STATE_APP_IDLE:                buf.append("STATE_APP_IDLE");                break;
            case STATE_UPG_IDLE:                buf.append("STATE_UPG_IDLE");                break;
            case STATE_UPG_DNLOAD_SYNC:         buf.append("STATE_UPG_DNLOAD_SYNC");         break;
            case STATE_UPG_DNBUSY:              buf.append("STATE_UPG_DNBUSY");              break;
            case STATE_UPG_DNLOAD_IDLE:         buf.append("STATE_UPG_DNLOAD_IDLE");         break;
            case STATE_UPG_MANIFEST_SYNC:       buf.append("STATE_UPG_MANIFEST_SYNC");       break;
            case STATE_UPG_MANIFEST:            buf.append("STATE_UPG_MANIFEST");            break;
            case STATE_UPG_MANIFEST_WAIT_RESET: buf.append("STATE_UPG_MANIFEST_WAIT_RESET"); break;
            case STATE_UPG_ERROR:               buf.append("STATE_UPG_ERROR");               break;
            			
            // State uses the same decimal output as status, so 'F' shows as "STATE unexpected:
            // 70".
            default:                            buf.append("STATE unexpected: " + this.state); break;
		}
		
		buf.append("]");
		
		return (buf.toString());		
	}
}
