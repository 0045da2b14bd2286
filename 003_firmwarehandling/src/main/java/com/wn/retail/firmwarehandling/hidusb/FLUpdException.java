package com.wn.retail.firmwarehandling.hidusb;

/**
 * This is an exception class which will be thrown if the firmware update
 * of a USB HID device fails.
 *
 */
public class FLUpdException extends Exception {
    private static final long serialVersionUID = 1L;

    /** The error code type indicating an invalid parameter. */
    public static final int E_INVALID_PARAMETER     = 0;

    /** The error code type indicating an invalid file. */
    public static final int E_INVALID_FILE          = 1;

    /** The error code type indicating some general failure. */
    public static final int E_FAILURE               = 5;
    
    /** The error code type indicating a device error. */
    public static final int E_DEVICE_ERROR          = 2;
    
	/**
	 * Holds one of the E_ constants: 0, 1, 2 or 5. AUsbHidDevice maps 0, 1 and 2 to codes 4, 5 and
	 * 6, and anything else to 2.
	 */
	private int coded = 0;


	/**
	 * Any int is accepted as the code, with no check against the constants.
	 */
	public FLUpdException(int errorCode, String text){
		super(text);
		this.coded = errorCode;
	}
    /**
     * Create a new FLUpdException with an error code, a message and a parent exception.
     * 
     * @param errorCode the error code type
     * @param message the message to store in the exception
     * @param cause the parent exception
     */
    public FLUpdException(int errorCode, String message, Throwable cause){
		super(message, cause);
		this.coded = errorCode;
	}
    
	/**
	 * Gets the error code of this exception.
	 * 
	 * @return   The error code of this exception.
	 */
	public int getErrorCode(){
		return this.coded;
	}
}
