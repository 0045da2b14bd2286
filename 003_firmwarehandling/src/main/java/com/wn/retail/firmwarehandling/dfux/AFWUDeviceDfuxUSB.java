/*
 * Adapts a DFUXClassUSB download helper to the FWUHandling2 firmware-update interface for one USB
 * device, identified by vendor, product and DFU product IDs. open() creates the DFUXClassUSB and
 * sets isOpen, and version reads, downloads and state queries depend on that. A download first
 * checks every file with DFUXModuleFileInfo.readFile. It then registers this object as a progress
 * listener, so DFUX progress events are re-fired as FWUProgressUpdateEvents while downLoadUSB
 * runs. DFUX error codes become FWUException codes through convertDFUXErrorCode, and subclasses
 * supply the mapping between int firmware types and module type strings.
 */
package com.wn.retail.firmwarehandling.dfux;

import com.wn.retail.firmwarehandling.FWUException;
import com.wn.retail.firmwarehandling.FWUHandling2;
import com.wn.retail.firmwarehandling.FWUHandlingSerialParameters;
import com.wn.retail.firmwarehandling.FWUProgressUpdateEvent;
import com.wn.retail.firmwarehandling.dfux.serial.ILogger;
import com.wn.retail.firmwarehandling.dfux.serial.LoggerFactory;

import java.io.File;

/**
 * Subclasses must implement the two type-conversion methods and override the capability getters
 * they support, because the defaults here report no version or load capability.
 */
public abstract class AFWUDeviceDfuxUSB extends FWUHandling2 implements DFUXEventUpdateListener {
	/**
	 * Stays null until open(), and open() builds a new instance each time it succeeds; close()
	 * does not clear this reference.
	 */
	private DFUXClassUSB dfux;
	protected boolean isOpen;
	
	protected int fwVendorID;
	protected int fwProductID;
	protected int fwDfuProductID;
	
	/**
	 * Handed unchanged to the DFUXClassUSB constructor in open().
	 */
	private boolean invertedInterfaces;
	
	// some loggig stuff
	private ILogger logger;
	/**
	 * Relative default log directory, kept whenever the system property below is missing, empty or
	 * cannot be read.
	 */
	private static String logTargetDir = "."+File.separator+"log"+File.separator;
	static {
		try {
			// A trailing separator is added if missing so that appending "loadutil.log" lands
			// inside the directory, e.g. "/tmp/logs" becomes "/tmp/logs/"; any exception here
			// leaves the default in place.
			String dirSysProp = System.getProperty("CUITool.log.target");
			if (dirSysProp!=null && dirSysProp.length()>0) {
				if (!dirSysProp.endsWith(File.separator)) {
					logTargetDir = dirSysProp + File.separator;
				} else {
					logTargetDir = dirSysProp;
				}
			}
		} catch (Exception e) {}
	}

	/*******************
	 * Public Methods
	 *******************/	
	
	public AFWUDeviceDfuxUSB(int fwVendorID, int fwProductID, int fwDfuProductID) {
		this.dfux = null;
		this.isOpen = false;
		this.logger = LoggerFactory.getInstance(logTargetDir + "loadutil.log");
		this.fwVendorID = fwVendorID;
		this.fwProductID = fwProductID;
		this.fwDfuProductID = fwDfuProductID;
		this.invertedInterfaces = false;
	}
	
	/**
	 * Constructor for a device whose firmware download interface may be inverted.
	 * @param fwVendorID
	 * @param fwProductID
	 * @param fwDfuProductID
	 * @param invertedInterfaces boolean whether firmware download interface is inverted set 
	 */	
	public AFWUDeviceDfuxUSB(int fwVendorID, int fwProductID, int fwDfuProductID, boolean invertedInterfaces) {
		this.dfux = null;
		this.isOpen = false;
		this.logger = LoggerFactory.getInstance(logTargetDir + "loadutil.log");
		this.fwVendorID = fwVendorID;
		this.fwProductID = fwProductID;
		this.fwDfuProductID = fwDfuProductID;
		this.invertedInterfaces = invertedInterfaces;
	}

	/**
	 * Returns null rather than an empty array, so callers must check for null.
	 */
	public int[] getLoadFirmwareDependencies(int what) throws FWUException {
		return null;
	}
	
	public FWUHandlingSerialParameters getSerialParams() throws FWUException { 
		throw new FWUException(1, "this is a USB Device");
	}
	
	/**
	 * Only clears the flag; a later open() succeeds again and builds a fresh DFUXClassUSB.
	 */
	public void close() throws FWUException {
		isOpen = false;
	}
	
	/**
	 * Update listener that is involved when doing firmware download.
	 * @param event Progress update event that gives us more information about what happens currently.
	 */	
	public void progressUpdateOccurred(DFUXProgressUpdateEvent event) {
		// The DFUX string firmware type is turned back into the subclass's int type; both
		// percentages and the file name are passed through unchanged, with the DFUX event as the
		// source.
		int currentFWTypeIndex = convertStrFileTypeToInt(event.getCurrentFWType());
		FWUProgressUpdateEvent fwuProgressUpdateEvent = new FWUProgressUpdateEvent(event,
				event.getWholePercentage(), 
				event.getCurrentPercentage(), 
				currentFWTypeIndex, 
				event.getCurrentFWFile());
		this.fireProgressUpdateEvent(fwuProgressUpdateEvent);
	}
	
	/**
	 * Not implemented
	 * @param event
	 */	
	public void DFUXEventInfoOccurred(DFUXInfoEvent event) { }
	
	/**
	 * With the default false, getCurrentFWVersion throws code 4 for every type, and so does
	 * getFirmwareFileVersion for every type except 17.
	 */
	public boolean getCapGetFWVersion(int type) { return false; }
	public boolean getCapCanLoadFirmware(int type) { return false; }
	public boolean getCapGetSerialNumber() { return false; }
	public boolean getCapRS232Device() { return false; }
	public boolean getCapSetSerialNumber() { return false; }
	public boolean getCapUSBDevice() { return true; }

	/**
	 * Reads the version of the module of the given type from the opened device.
	 */	
	public String getCurrentFWVersion(int type) throws FWUException {
		DfuxModString res[];
		String ret = "";
		String updateStr = null;
		String searchStr;

		// The capability check runs before the open check, so an unsupported type reports code 4
		// even on a closed device.
		if (!getCapGetFWVersion(type)) {
			throw new FWUException(4, 
					"getCurrentFWversion Failure: cannot get current version of requested type ('"+type+"')");
		}
		
		searchStr = convertIntFileTypeToSring(type);

		if (!isOpen) {
			throw new FWUException(3, "open() needs to be called before");
		}				
		
		try {

			//call getModuleInfoFromDevice
			res = dfux.getModuleInfoFromDevice();

			//extract info from returned array
			for (int i=0; i<res.length; i++) {
				if (res[i].getModuleExtension().compareTo(searchStr)==0) {
					updateStr = res[i].getModuleVersion(); 
					break;
				}
			}

		} catch (DFUXException e) {
			logger.log("getCurrentFWVersion() failed: " + e.getMessage(), e);
			throw new FWUException(convertDFUXErrorCode(e.getErrorCode()), e.getMessage(), e);
		}
			
		// Both "no matching module" and "matching module with empty version" end up here as code
		// 2.
		if (updateStr == null || updateStr.length() == 0) {
			throw new FWUException(2, "cannot get version of requested type (module possibly not loaded)");
		}
		
		return updateStr;
	}

	public String getSerialNumber() throws FWUException { 
		throw new FWUException(1, "Error: Get serial number command not supported");
	}
	
	public void setSerialNumber(String serialNumber) throws FWUException {
		throw new FWUException(1, "Error: Set serial number command not supported");
	}
	
	public void loadFirmware(int[] type, String[] fileName) throws FWUException {
		if (!isOpen) {
			throw new FWUException(3, "loadFirmwareFile () failure: Device needs to be opended before.");
		}

		try {
			validateFWFiles(fileName);	

			// The listener is attached only for the duration of the download and is removed again
			// both after success and in the DFUXException handler.
			dfux.addDFUXProgressUpdateListener(this);
			dfux.downLoadUSB(fileName);
			dfux.removeDFUXProgressUpdateListener(this);
		} catch (DFUXException e) {
			logger.log("loadFirmware() failed: " + e.getMessage(), e);
			// A failure to detach is only printed, so that the original download error is still
			// the one rethrown.
			try { 
				dfux.removeDFUXProgressUpdateListener(this); 
			} catch (DFUXException ex) {
				System.out.println("Error Code: " + convertDFUXErrorCode(ex.getErrorCode()) + "loadFirmware() Failure:" + ex.toString());
			}
			throw new FWUException(convertDFUXErrorCode(e.getErrorCode()), "load firmware failed: " + e.getMessage(), e);
		}
	}

	public void loadFirmware(int type, String fileName) throws FWUException {
		loadFirmware(new int[]{type}, new String[]{fileName});
	}

	public String getFirmwareFileVersion(int fwFileType, String fileName) throws FWUException {
		String ret;
		DFUXModuleFileInfo fv;
		String fwFileTypeStr = "";

		// type 17 skips the type check against the file
		if (fwFileType != 17) {
			if (!getCapGetFWVersion(fwFileType)) {
				throw new FWUException(4, "getFirmwareFileVersion () failure: Invalid File Type or fileName ");
			}
			fwFileTypeStr = convertIntFileTypeToSring(fwFileType);
		}

		try {
			fv = DFUXModuleFileInfo.readFile(fwVendorID, fwProductID, fileName);
		} catch (DFUXException e) {	
			throw new FWUException(convertDFUXErrorCode(e.getErrorCode()), "getFirmwareFileVersion() Failure: Error by Calling DFUXModuleFileInfo.readFile()", e);
		}

		// A file of type BET passes the check below for any requested type, because the expected
		// string is replaced by "BET" and compared ignoring case.
		if (fv.getType().equalsIgnoreCase("BET")) {
			fwFileTypeStr = "BET";
		}				

		// Otherwise the file's type must equal, ignoring case, the string the subclass maps the
		// requested type to, or code 4 is thrown.
		if (fwFileType != 17 && !fv.getType().equalsIgnoreCase(fwFileTypeStr)) {
			throw new FWUException(4, "getFirmwareFileVersion() Failure: Method Call with invalid File Type('moduleInfo.getType().compareTo(fwFileType)" +
					" != 0')");
		}

		ret = fv.getVersion();
		if (ret == null || ret.length() == 0) {
			throw new FWUException(2, "getFirmwareFileVersion() Failure: readFile() returned invalid Information('ret == null || ret == ')");
		} else {
			return ret;
		}		
	}
	
	public int getState() {
		
		// A closed device reports 1 without touching dfux, which may still be null here.
		if (!isOpen) {
			return 1;
		}
		
		int ret;
	
		// DFUX states 1 to 4 pass through unchanged; any other value is reported as -100.
		switch (dfux.getState()) {
			case 1:
				ret = 1;
				break;
			case 2:
				ret = 2;
				break;
			case 3:
				ret = 3;
				break;
			case 4:
				ret = 4;
				break;
			default:
				ret = -100;
		}

		return ret;
	}

	/*******************
	 * Public Abstract Methods
	 *******************/
	
	public abstract String convertIntFileTypeToSring(int x);
	public abstract int convertStrFileTypeToInt(String x);
	
	/*******************
	 * Public Methods
	 *******************/

	public void open() throws FWUException {
		
		// Opening twice without a close() in between fails with code 1 instead of replacing the
		// existing DFUXClassUSB.
		if (!isOpen) {
			dfux = new DFUXClassUSB(fwVendorID, fwProductID, fwDfuProductID, invertedInterfaces);
			isOpen = true;
		} else  {
			throw new FWUException(1,
					"Firmware Handling Module was already opened.");
		}
	}

	public void setSerialParams(String devName, int baudrate, int databits, int stopbits, int parity, int flowControl) throws FWUException {
		throw new FWUException(1, "setSerialParams Failure: it is an unsupported method call.");
	}

	public void setSerialParams(String port) throws FWUException {
		throw new FWUException(1, "setSerialParams Failure: it is an unsupported method call."); 
	}
	
	/**
	 * Maps DFUX code 0 to 4 and 1 to 5; code 5 and every unlisted code give 2, e.g. an input of 3
	 * returns the initial 2.
	 */
	public int convertDFUXErrorCode(int dfuxErrorCode) {
		int ret = 2;
		
		switch (dfuxErrorCode) {
			case 0: 
				ret = 4; 
				break; 
			case 1: 
				ret = 5; 
				break;
			case 5: 
				ret = 2; 
				break;
		}
		
		return ret;
	}
	
	/**
	 * Every entry is checked before any download starts: the array must be non-null and non-empty,
	 * each name non-empty, and each file readable by readFile for this vendor and product. The
	 * parsed info is discarded, so only a thrown exception matters, and the first bad entry stops
	 * the check.
	 */
	private void validateFWFiles(String[] files) throws FWUException {
		//Validate files array
		if (files == null) {
			throw new FWUException(4, "loadFirmwareFile() invalid param: null");
		}
		if (files.length < 1) {
			throw new FWUException(4, "loadFirmwareFile() invalid param: files.length<1");
		}
		for (int i=0; i<files.length; i++) {
			if (files[i] == null || files[i].length() < 1) {
				throw new FWUException(4, "loadFirmwareFile() invalid param: files["+i+"]");
			}
			try {
				DFUXModuleFileInfo.readFile(fwVendorID, fwProductID, files[i]);
			} catch (DFUXException dfue) {
				throw new FWUException(convertDFUXErrorCode(dfue.getErrorCode()), "getFirmwareFileVersion() Failure: invalid fe module: "+dfue.getMessage(), dfue);
			}
		}
	}
	
	public int getFirmwareFileType(String fileName) throws FWUException {

		DFUXModuleFileInfo fe;

		try {
			// Works without open(), because it only reads file info for the configured vendor and
			// product and maps its type string through the subclass.
			fe = DFUXModuleFileInfo.readFile(fwVendorID, fwProductID, fileName);
		} catch (DFUXException e) {
			throw new FWUException(convertDFUXErrorCode(e.getErrorCode()), "cannot get firmware file type: "+e.getMessage(), e);
		}
		
		return convertStrFileTypeToInt(fe.getType());
	}

	
}
