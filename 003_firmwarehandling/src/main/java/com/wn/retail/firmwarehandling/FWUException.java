package com.wn.retail.firmwarehandling;

/**
 * Exception thrown by the firmware handling modules. The error codes in use are 1 not supported,
 * 2 failure or busy, 3 not opened, 4 invalid parameter, 5 invalid or unreadable file, 6 device
 * error or no device.
 */
public class FWUException extends Exception {

	private static final long serialVersionUID = 1L;

	private int errorCode = 0;

	public FWUException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public FWUException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	/**
	 * @return the error code given at construction
	 */
	public int getErrorCode() {
		return this.errorCode;
	}
}
