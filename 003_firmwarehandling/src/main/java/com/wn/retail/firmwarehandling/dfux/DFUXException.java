package com.wn.retail.firmwarehandling.dfux;

/**
 * Represents an exception with an error code,
 * Will be thrown by methods of the {@link DFUXClassRS232} class.
 */
public class DFUXException extends Exception {
	
	private static final long serialVersionUID = 1L;

	//! Invalid parameter delivered to the api.
	public static final int	E_INVALID_PARAMETER = 0;

	//! Invalid file delivered.
	public static final int E_INVALID_FILE      = 1;

	//! General failure.
	public static final int E_FAILURE           = 5;

	//! Error: No device connected.
	public static final int E_NODEVICE          = 6;
	
	
	/**
	 * Holds one of the codes above (0, 1, 5, 6) or a caller-defined value. getDfuxStatus keeps
	 * this code when it rewraps an exception, so the original code reaches the caller.
	 */
	private int error = 0;

	/**
	 * New DFUXException.
	 * 
	 * @param error Error code. Use the static integers in this class.
	 * 			    You are welcome to define additional error codes.
	 * @param message More detailed error message.
	 */
	public DFUXException(int error, String message) {
		super(message);
		this.error = error;
	}

	/**
	 * New DFUXException. Like the other constructor but cause can be set.
	 * 
	 * @param error Error code. Use the static integers in this class.
	 * 			    You are welcome to define additional error codes.
	 * @param message More detailed error message.
	 * @param cause Detected Exception which led to this DFUXException.
	 */
	public DFUXException(int error, String message, Throwable cause) {
		super(message, cause);
		this.error = error;
	}

	/**
	 * Get error code.
	 * @return error code.
	 * @see #DFUXException(int, String)
	 */
	public int getErrorCode(){
		return this.error;
	}
	
}
