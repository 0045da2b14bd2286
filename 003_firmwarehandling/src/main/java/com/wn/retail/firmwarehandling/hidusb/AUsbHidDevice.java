package com.wn.retail.firmwarehandling.hidusb;

import com.wn.retail.firmwarehandling.FWUException;
import com.wn.retail.firmwarehandling.FWUHandling;
import com.wn.retail.firmwarehandling.FWUHandlingSerialParameters;
import com.wn.retail.firmwarehandling.FWUProgressUpdateEvent;

/**
 * Abstract base class for the firmware handling of devices which are connected
 * to the USB as HID devices.
 * 
 * This class is a subclass of FWUHandling and implements all methods defined in FWUHandling.
 * Serial number and serial parameter handling is not supported, thus all these
 * methods throw an exception in case they are called.
 *
 */
public abstract class AUsbHidDevice extends FWUHandling implements HIDUpdateEventListener{

	/**
	 * The current RCS revision.
	 */
	public static final String SVN_REVISION = "$Revision: 4587 $";

	/**
	 * The date of the implementation of the current SVN revision.
	 */
	public static final String SVN_DATE = "$LastChangedDate:: 2011-04-20 10:18:45#$";

	/**
	 * Version 4.1.4
	 */
	private static final int MODULE_VERSION = 4001004;

	// 1: closed, 2: opened, 3: busy, 4: load error
	private int state = 1;
	/**
	 * syncState guards every read and write of state: 1 closed, 2 opened, 3 busy, 4 load error.
	 * Only state 1 allows open(). States 1 and 3 block a load, so state 4 still allows another
	 * try.
	 */
	private Object syncState = new Object();
	private int productID = 0;
	protected FLUpdClass hiddev = null;




	/**
	 * Creates an instance of AUsbHidDevice for one specific type of device.
	 * @param vendorID the USB vendor ID of the device
	 * @param productID1 the USB product ID of the device, which the firmware file must match
	 * @param productID2 the alternative USB product ID under which the device may be found
	 * @param usageNumber the USB usage number of the HID device which will be downloaded
	 * @param usagePage the USB usage page of the HID device which will be downloaded
	 */
	public AUsbHidDevice(int vendorID, int productID1, int productID2, int usageNumber, int usagePage){
		super();
		// Only productID1 is kept here. Firmware files must carry this ID. The alternative ID is
		// used only by FLUpdClass to find the device.
		this.productID = productID1;
		this.hiddev = new FLUpdClass(vendorID,productID1,productID2,usageNumber,usagePage,this);
	}



	/** Sets the wait time in miliseconds (MILLIseconds) to be spent between sending packages.
	 * 
	 * This time is used to wait for the device to be ready to receive the next package, and to wait while acquiring the status of the device.
	 * @param millis int the wait time in MILLIseconds to be spent between sending packages.
	 * 
	 */
	public void setInterPackageWaitTime( int millis ){ this.hiddev.setInterPackageWaitTime(millis); }

	/** Sets the report size in bytes for the USB package length
	 * 
	 * Device specific setter 
	 * @param size int > 0 
	 */
	public void setHidReportSize(int size){
		this.hiddev.setHidReportSize(size);
	}
	
	/** Sets the response size in bytes to be read from device as status response. 
	 * 
	 * Device specific setter. 
	 * @param size int > 0
	 */
	
	public void setResponseSize(int size){
		this.hiddev.setResponseSize(size);
	}


	// inherit the javadoc from FWUHandling.
	public int getModuleVersion(){
		return MODULE_VERSION; 
	}

	public void hIDUpdateEventOccured(HIDProgressUpdateEvent event) {

		// The HID event carries the same value for whole and current progress, on the 0 to 10000
		// scale FLUpdClass fires (for example 2500 after record 3 of 12).
		FWUProgressUpdateEvent oldFWUEvent = new FWUProgressUpdateEvent(event.getSource(),event.getWholeProgress(),event.getCurrentProgress(),0,event.getCurrentFile());
		this.fireProgressUpdateEvent(oldFWUEvent);

	}

	/**
	 * Info events are still delivered to this listener, so FLUpdClass's fireInfoEvent calls cost
	 * nothing further here.
	 */
	public void hIDEventInfoOccured(HIDUpdateEventInfo event) {
		// info events are not forwarded
	}


	// inherited javadoc
	public void close() throws FWUException {
		// Close always returns to the closed state, even from busy or load error. FLUpdClass opens
		// and closes the USB handle inside each operation, so there is no handle to release here.
		synchronized (syncState) {
			this.state = 1;
		}
	}


	/**
     * {@inheritDoc}
     * This is only true, if the argument is 0 or 17 (LFW_ANY).
     */
	public boolean getCapCanLoadFirmware(int lfwType) {
	    switch (lfwType)
	    {
	        case 0:
	            return true;
	        case 17:
	            return true;
	        default:
	            return false;
	    }
	}

	  /**
     * {@inheritDoc}
     * This is only true, if the argument is 0 or 17 (LFW_ANY).
     */
	public boolean getCapGetFWVersion(int lfwType) {
        switch (lfwType)
        {
            case 0:
                return true;
            case 17:
                return true;
            default:
                return false;
        }
    }

    /**
     * {@inheritDoc}
     * This means all methods which relate to SerialNumber give no functionality and
     * have no influence to any behaviour of the device.
     * These methods will throw an exception when invoked.
     *
     * @return false 
     */
	public boolean getCapGetSerialNumber() {
	    return false;
	}

	 /**
     * This is always {@code false}.
     */
	public boolean getCapRS232Device() {
	    return false;
	}

	 /**
     * {@inheritDoc}
     * This means all methods which relate to SerialNumber give no functionality and
     * have no influence to any behaviour of the device. 
     *
     * @return false 
     */
	public boolean getCapSetSerialNumber() {
	    return false;
	}

    public boolean getCapUSBDevice() {
        return true;
    }
	
    /**
     * {@inheritDoc}
     * If {@code lfwType} is 0, the current firmware version is returned from the device.
     * LFW_ANY (17) is not allowed here.
     */
    public String getCurrentFWVersion(int lfwType) throws FWUException
    {   
        if( lfwType == 17 )
            throw new FWUException(4, "type LFW_ANY is not allowed to be used here");
        else if( lfwType != 0 )
            throw new FWUException(1, "specified type is not supported by getCurrentFWVersion()");
        
        // Check and set happen in one synchronized block, so two callers can never both enter the
        // busy section. The device call runs outside the lock, so getState() stays answerable
        // meanwhile.
        synchronized (syncState) {
            if (state == 1) {
                throw new FWUException(3, "device was not opened");
            } else if (state == 3) {
                throw new FWUException(2, "device is busy");
            } else {
                state = 3;
            }
        }

        try {

            String version = this.hiddev.getCurrentFirmwareVersion(); 
            synchronized (syncState) {
                if (state == 3) {
                    state = 2;
                }
            }
            return version;

        } catch (FLUpdException e) {
            synchronized (syncState) {
                if (state == 3) {
                    state = 4;
                }
            }
            // A device error maps to code 6. Any other FLUpdException maps to 2, and the state
            // stays at load error.
            if (e.getErrorCode() == FLUpdException.E_DEVICE_ERROR) { 
                throw new FWUException(6,  "cannot get current firmware version", e);
            } else {
                throw new FWUException(2,  "cannot get current firmware version", e);
            }           
        }
    }

    /**
     * {@inheritDoc}
     * Supported arguments for {@code type} are 0 and 17 (LFW_ANY).
     */
	public String getFirmwareFileVersion(int type, String fileName) throws FWUException {
		try {
			// This FWUException is not an FLUpdException, so it passes through the catch below
			// unchanged.
			if( type != 0 && type != 17 )
			    throw new FWUException(1, "specified type is not supported");
			
			final HIDFWFileInfo fileInfo = new HIDFWFileInfo(fileName);
			
			// Unlike performFFWUpdate, this check always applies. The HidUsb.fwu.ignoreFileID
			// property is not consulted here.
			if(fileInfo.getProductID() != this.productID)
			    throw new FLUpdException(FLUpdException.E_INVALID_FILE,"wrong firmware file for specified device (wrong productID)");
			
			return fileInfo.getFileVersion();
		} catch (FLUpdException e) {
            int code;
		    // Same mapping as in loadFirmware: invalid parameter 4, invalid file 5, device error
		    // 6, anything else 2.
		    switch( e.getErrorCode() )
		    {
		        case FLUpdException.E_INVALID_PARAMETER:    code = 4;    break;
		        case FLUpdException.E_INVALID_FILE:         code = 5;    break;
	            case FLUpdException.E_DEVICE_ERROR:         code = 6;    break;
	            default:                                    code = 2;    break;
		    }
		    throw new FWUException( code, "read file failed: " + e.getMessage(), e );
		}
	}

	/**
	 * {@inheritDoc}
     * This method always returns null, there are no load dependencies.
     */
    public int[] getLoadFirmwareDependencies(int type) throws FWUException {
        return null;
    }
	
	// Inherit the javadoc from FWUHandling
	public String getSerialNumber() throws FWUException {
		throw new FWUException(1, "get serial number is not supported");
	}

	// Inherit the javadoc from FWUHandling
	public FWUHandlingSerialParameters getSerialParams() throws FWUException {
		throw new FWUException(1, "get serial params is not supported");
	}

	// Inherit the javadoc from FWUHandling
	public int getState() {
		synchronized (syncState) {
			return this.state;
		}
	}

    /**
    * {@inheritDoc}
    * Supported arguments for {@code type} are 0 and 17 (LFW_ANY).
    */
    public void loadFirmware(int type, String fileName) throws FWUException {
        
        if(type != 0 && type != 17){
            throw new FWUException(1, "specified type is not supported by loadFirmware()");
        }
        
        synchronized (syncState) {
            if (state == 1) {
                throw new FWUException(3, "device was not opened");
            } else if (state == 3) {
                throw new FWUException(2, "device is busy");
            } else {
                state = 3;
            }
        }
        // The state returns to opened only on success. An FLUpdException leaves it at load error
        // until the next load or close().
        try {
            this.hiddev.performFFWUpdate(fileName);
            
            synchronized (syncState) {
                if (state == 3) {
                    state = 2;
                }
            }
        } catch (FLUpdException e) {
            
            synchronized (syncState) {
                if (state == 3) {
                    state = 4;
                }
            }
            
            int code;
            switch( e.getErrorCode() )
            {
                case FLUpdException.E_INVALID_PARAMETER:    code = 4;    break;
                case FLUpdException.E_INVALID_FILE:         code = 5;    break;
                case FLUpdException.E_DEVICE_ERROR:         code = 6;    break;
                default:                                    code = 2;    break;
            }
            throw new FWUException( code, "load firmware failed: " + e.getMessage(), e );
        }
    }

	// Inherit the javadoc from FWUHandling
	public void loadFirmware(int[] type, String[] fileName) throws FWUException {
		// Every entry is checked before any file is loaded, so a bad entry never aborts halfway.
		// Empty arrays pass and load nothing. A failing load stops the rest, and earlier loads
		// stay on the device.
		if (type != null && fileName != null && type.length == fileName.length) {
			for (int i = 0; i < type.length; i++) {
				if (!this.getCapCanLoadFirmware(type[i])) {
				    throw new FWUException(1, "one or more specified types are not supported by loadFirmware()");
				} else if(fileName[i] == null || fileName[i].length() < 1) {
					throw new FWUException(4, "invalid parameter file["+i+"]");
				}
			}
			for (int i = 0; i < type.length; i++) {
				this.loadFirmware(type[i], fileName[i]);
			}
		}else{
			throw new FWUException(4, "load firmware failed: invalid parameter");
		}
	}

	// Inherit the javadoc from FWUHandling
	public void open() throws FWUException {
		synchronized (syncState) {
			// open() succeeds only from closed. After a load error it also fails, with code 2,
			// until close() is called.
			if (state != 1) {
				throw new FWUException(2, "open() was already called");
			} else
				state = 2;
		}
	}


	public void setSerialNumber(String sn) throws FWUException {
		throw new FWUException(1, "set serial number is not supported");
	}

	// Inherit the javadoc from FWUHandling.
	public void setSerialParams(String params) throws FWUException {
		throw new FWUException(1, "set serial params is not supported");
	}
	
	// Inherit the javadoc from FWUHandling.
	public void setSerialParams(String port, int baudRate, int dataBits, int parity, int stopBits, int handshake) throws FWUException {
		throw new FWUException(1, "set serial params is not supported");
	}
}
