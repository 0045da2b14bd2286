package com.wn.retail.firmwarehandling.dfux;

import com.wn.retail.jpos.usb.WNPOSUSB;

import java.io.File;

/**
 * This class handles the "usb layer" of downloading a new firmware via direct usb link to
 *  the POS device. It is implemented in Java in order to enable java based POS apps to load
 *  a new firmware by themselves.<br>
 * <br>
 * On the developer side, you just need to use downLoadUSB() and hand over the respective
 *  firmware file names or module infos.<br>
 * This DFUXClassUSB provides the following features:
 * <UL>
 * <LI>establish connection to POS device</LI>
 * <LI>handle the file download itself and report progress via events</LI>
 * <LI>reset the device if any part of the download process failed</LI>
 * <LI>leave the download mode after flashing</LI>
 * <LI>compare the loaded module versions with the downloaded ones</LI>
 * <LI>each text message can be displayed anywhere via the DFUXInfoEvent</LI>
 * </UL>
 * Explanation of some words:<br>
 * <UL>
 * <LI><b>download</b> = upload of new firmware ("downloading onto the POS device")</LI>
 * <LI><b>module</b> = file which represents a part of the firmware</LI>
 * <LI><b>loader</b> = a mandatory module for executing the complete firmware</LI>
 *</UL>
 */
public class DFUXClassUSB {

    private static final boolean debug = false;

	private WNPOSUSB usb;
	private DFUXEventUpdateListener dfuxlistener;
	// USB device modes, for this class usage only
	private static final int NORMALMODE = 0;
	private static final int RUNTIMEMODE = 1;
	private static final int DFUMODE = 2;
	/**
	 * fwuState holds the State of DFUX USB (ST_CLOSED,ST_IDLE,
	 * ST_BUSY,ST_ERROR) it can be accessed by usage getState()
	 */
	public static final int ST_CLOSED = 1;
	public static final int ST_IDLE = 2;
	public static final int ST_BUSY = 3;
	public static final int ST_ERROR = 4;
	private int fwuState = ST_IDLE;
	// holds the DFU Product ID
	private int dFUproductID;
	// holds the Product ID
	private int productID;
	// holds the Vendor ID
	private int vendorID;
	// device states as defined in the DFU spec
	private static final byte STATE_APP_IDLE = (byte)0;
	private static final byte STATE_APP_DETACH = (byte)1;
	private static final byte STATE_DFU_IDLE = (byte)2;
	private static final byte STATE_DFU_DNLOAD_SYNC = (byte)3;
	private static final byte STATE_DFU_DNBUSY = (byte)4;
	private static final byte STATE_DFU_DNLOAD_IDLE = (byte)5;
	private static final byte STATE_DFU_MANIFEST_SYNC = (byte)6;
	private static final byte STATE_DFU_MANIFEST = (byte)7;
	private static final byte STATE_DFU_MANIFEST_WAIT_RESET = (byte)8;
	private static final byte STATE_DFU_UPLOAD_IDLE = (byte)9;
	private static final byte STATE_DFU_ERROR = (byte) 10;
	private static final byte STATE_DFUX_MANIFEST_WAIT_RESET = (byte) 100;
	// status codes as defined in the DFU spec
	private static final byte STATUS_ERROR_OK = (byte)0;
	private static final byte STATUS_ERROR_TARGET = (byte)1;
	private static final byte STATUS_ERROR_FILE = (byte)2;
	private static final byte STATUS_ERROR_WRITE = (byte)3;
	private static final byte STATUS_ERROR_ERASE = (byte)4;
	private static final byte STATUS_ERROR_CHECK_ERASED = (byte)5;
	private static final byte STATUS_ERROR_PROG = (byte)6;
	private static final byte STATUS_ERROR_VERIFY = (byte)7;
	private static final byte STATUS_ERROR_ADRESS = (byte)8;
	private static final byte STATUS_ERROR_NOTDONE = (byte)9;
	private static final byte STATUS_ERROR_FIRMWARE = (byte)10;
	private static final byte STATUS_ERROR_VENDOR = (byte)11;
	private static final byte STATUS_ERROR_USBR = (byte)12;
	private static final byte STATUS_ERROR_POR = (byte)13;
	private static final byte STATUS_ERROR_UNKNOWN = (byte)14;
	private static final byte STATUS_ERROR_STALLEDPKT = (byte)15;
	private static final byte STATUS_ERROR_LDR_NOTPROOFED = (byte)0x80;
	private static final int DFUCLASSUSBVERSION = 2;
	private int globalInstanceNo = 0;
	private boolean interfacesNumbersInverted = false;

    /**
     *************************************************
     * constructor
     */
	public DFUXClassUSB(int vendorID,int productID,int dFUproductID) {
		// Interface numbers default to non-inverted.
		this(vendorID, productID, dFUproductID, false);
	}
    /**
     *************************************************
     * constructor
     */
	public DFUXClassUSB(int vendorID,int productID,int dFUproductID, boolean interfacesNumbersInverted) {
		usb = new WNPOSUSB();
		this.productID = productID;
		this.vendorID = vendorID;
		this.dFUproductID = dFUproductID;
		this.interfacesNumbersInverted = interfacesNumbersInverted;
	}

    /**
     *************************************************
     * access the state informations
     * @return
     */
	public int getState(){
		return fwuState;
	}

    /**
     *************************************************
     * info, error code class
     */
	class DFU_STATUS {
		/**
		 * Holds the last DFU_GETSTATUS reply. sendRequest_DFU_GETSTATUS writes the fields
		 * directly, and one instance is reused through a whole download, so the last polled state
		 * is still there after the module loop.
		 */
		private byte status;
		private byte state;
		private int polltimeout;
		public DFU_STATUS(byte status,byte state, int polltimeout) {
			this.status = (byte) 0;
			this.state = (byte) 0;
			this.polltimeout = 0;
			this.status = status;
			this.state = state;
			this.polltimeout = polltimeout;
		}
		public byte getStatus() {return status;}
		public byte getState() {return state;}
		public int getPolltimeOut() {return polltimeout;}
	}

    /**
     *************************************************
     * fireDFUXProgressUpdateEvent()
     * @param e
     */
	protected void fireDFUXProgressUpdateEvent(DFUXProgressUpdateEvent e) {
		// Events are dropped when no listener is registered.
		if (dfuxlistener != null) dfuxlistener.progressUpdateOccurred(e);
	}
	/**
	 *************************************************
	 * Fires an event to a single listener
	 *
	 * @param e a DFUXEvent object
	 */
	protected void fireDFUXInfoUpdateEvent(DFUXInfoEvent e) {
		if (dfuxlistener != null) dfuxlistener.DFUXEventInfoOccurred(e);
	}

    /**
     *************************************************
     * addDFUXProgressUpdateListener()
     * @param e
     * @throws DFUXException
     */
	public void addDFUXProgressUpdateListener(DFUXEventUpdateListener e) throws DFUXException {
		// Only one listener is held. Adding a second throws instead of replacing the first.
		if (dfuxlistener == null) {
			dfuxlistener = e;
		} else {
			throw new DFUXException(5, "addDFUXProgressUpdateListener(): "
													+ "more than one dfuxlistener is not allowed");
		}
	}
    /**
     *************************************************
     * removeDFUXProgressUpdateListener()
     * @param eventListener
     * @throws DFUXException
     */
	public void removeDFUXProgressUpdateListener(DFUXEventUpdateListener eventListener)
			throws DFUXException {
		// The passed listener is not compared: any call clears the current one, and a call with
		// none registered throws.
		if (dfuxlistener != null) {
			dfuxlistener = null;
		} else {
			throw new DFUXException(5,
					"fireDFUXInfoUpdateEvent() Failure: dfuxlistener was not initialized");
		}
	}

    /**
     *************************************************
     * returns a description of a usb error code
     * @param error
     * @return
     */
	private String getErrorDescriptionUSB(int error) {
		// Only the listed negative codes get their own text. 0, positive values and any other code
		// fall into the default.
		switch (error) {
			case -10	: return "device disconnected";
			case -5		: return "already claimed";
			case -4		: return "admin error";
			case -3		: return "nomem error";
			case -2		: return "RW error";
			case -1		: return "timeout";
			default		: return "either no Error or other error";
		}
	}

    /**
     *************************************************
     * Returns the version of the current download mechanism.
     * @return
     */
	public int getDFUCLassUSBVersion(){
		return DFUCLASSUSBVERSION;
	}

    /**
     *************************************************
     * private method for downloading the firmware.<br>
     * The actual downloading and version checking is implemented here.
     * @param files the modules to download
     * @return
     * @throws DFUXException
     */
	private boolean internalDoDownload(DFUXModuleFileInfo[] files)
			throws DFUXException {

		fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this, "***** downloading Firmware over USB "
										+ "Version: " + getDFUCLassUSBVersion() + " ***** \n"));
		int ret = 0;
		long chunk_size = 1024;

		fwuState = ST_BUSY;

		DFUXClassUSB.DFU_STATUS status = new DFUXClassUSB.DFU_STATUS((byte) 0, (byte) 0, 0);
		byte data[] = new byte[1000];
		boolean needFinalizeMode = true;

		// variables for detecting the download progress
		long iBytesTotal = 0, iBytesSent = 0, iBytesDeltaOverall = 0;

		fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this,
										"some Preparations before starting the download...  "));

		fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this,
				"calling DFUXModuleFileInfo.readFiles() to check firmware files, before they are loaded..."));
		fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this,
				"firmware filecheck was successfull. The checked Files: "));

		// calculate the overall size for the progress bar (16 header bytes per module not included)
		for (int i = 0; i < files.length; i++) {
			iBytesTotal += (files[i].getFileData().length - 16);
			iBytesDeltaOverall +=  (files[i].getFileData().length - 16);
			fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this, "\t" + files[i].getFileName()));
		}

		int iIndex = 0;
		// Empty input throws after the state is set back to ST_IDLE, before any device access.
		if (files.length < 1) {
			fwuState = ST_IDLE;
			throw new DFUXException(0,
					"downLoadUSB() FAILURE: no files for download specified. modFileInfo.length < 1 \n");
		}
		// user specified only a sst module
		if (files.length == 1 && (files[0].getType()).compareTo("SST") == 0) {
			// This is only informational; the download continues with the single SST module.
			fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this,
					"A Note of downLoadUSB(): You specified just a SST module. Another module needs "
						+ "to be loaded in order to prove this SST module (for example load\t also a LVF module). "));
		}

		// initialize for going to next modules
		long read_fileSize = 0, iBytesDeltaFile = 0;
		boolean bNeedPowerUpDevice = true;

		// load each module one by one
		while (iIndex < files.length) {
			long curFileLength = 0;
			// variables for detecting the download progress
			iBytesDeltaFile =  0;

			// Only the first module, and any module after a reboot, needs the switch into DFU
			// mode.
			if (bNeedPowerUpDevice == true) {
				fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this, "open dfux interface..."));
				switchToDownloadModeUSB();
				bNeedPowerUpDevice = false;	// don't do it again for next modul
			}

			// the device must be in dfuIDLE without error before a module can be sent
			boolean getstate_result = sendRequest_DFU_GETSTATUS(status);
			if (getstate_result == false) {
				resetDevice();
				throw new DFUXException(5, "get status failed");
			}
			// A module may only start from dfuIDLE with status OK. dfuERROR is cleared first;
			// then, after 2 s, the status is polled up to 10 times 500 ms apart. If the device is
			// still not idle and OK, it is reset.
			if (status.status != STATUS_ERROR_OK || status.state != STATE_DFU_IDLE) {
				if (status.state == STATE_DFU_ERROR) {
					sendRequest_DFU_CLRSTATUS();
				}
				try {
					Thread.sleep(2000); // wait 2sec
				} catch (InterruptedException e) {
				}
				// wait until idle
				boolean bReady = pollForStatusUSB(10, 500, status);
				if (!bReady) {
					resetDevice();
					throw new DFUXException(5, "get status failed");
				}
				if (status.status != STATUS_ERROR_OK || status.state != STATE_DFU_IDLE) {
					fireDFUXInfoUpdateEvent(new DFUXInfoEvent(this,
							"current status is " + getStatusDescriptionUSB(status.status)));
					fireDFUXInfoUpdateEvent(new DFUXInfoEvent(this,
							"current state  is " + getStateDescriptionUSB(status.state)));
					resetDevice();
					throw new DFUXException(5,
							"download failed due to unexpected device status");
				}
			}

			DFUXModuleFileInfo modFile = files[iIndex];
			byte[] fileContent = modFile.getFileData();

			// only FILE Content length, 16 headerbytes not included
			read_fileSize = fileContent.length-16;
			curFileLength = read_fileSize;
			fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this, "\nloading \"" + modFile.getFileName() + "\"...\n"));

			// all progress events start with 0%
			if (iIndex == 0)
				fireDFUXProgressUpdateEvent(new DFUXProgressUpdateEvent(this, 0, 0,
						modFile.getType(), new File(modFile.getFileName())));

			int iOffset = 0;
			int dnloadPacketNumber = 0;
			// The bytes sent are the first length-16 bytes of the file data, starting at offset 0,
			// in blocks of at most chunk_size. A 2516-byte file sends 2500 bytes as 1024, 1024 and
			// 452 with block numbers 0, 1 and 2, and the zero-length end block gets number 3.
			while(read_fileSize > 0) {
				// fill a temporary byte array
				int i;
				if (read_fileSize >= chunk_size) {
					i = (int) chunk_size;
				} else {
					i = (int) read_fileSize;
				}
				byte[] fileData = new byte[i];
				for(int z=0; z < i; z++) {
					fileData[z] = fileContent[iOffset++];
					read_fileSize--;
					iBytesTotal--;
				}
				iBytesSent += (long) fileData.length;
				iBytesDeltaFile += (long) fileData.length;
				// send loading chunk of max. 1024 bytes
				if (!sendRequest_DFU_DNLOAD(dnloadPacketNumber++, fileData.length, fileData)) {
					resetDevice();
					throw new DFUXException(5, "sending package failed");
				}
				// notify listener for currently sent datasize and total datasize
				int tmpBytesSentInclDelta = (int)((iBytesSent * 10000)/ iBytesDeltaOverall);
				int tmpBytesSentFile = (int)((iBytesDeltaFile * 10000)/ curFileLength);
				fireDFUXProgressUpdateEvent(new DFUXProgressUpdateEvent(this,
										tmpBytesSentInclDelta, tmpBytesSentFile,
										modFile.getType(), new File(modFile.getFileName())));

				// check status:
				try {
					// This pause comes before the first status request after each block, on top of
					// the poll timeout the device reports.
					Thread.sleep(50); // wait 50ms
				} catch (InterruptedException e) {
				}
				// poll the status as long as the device is busy programming the block
				do {
					getstate_result = sendRequest_DFU_GETSTATUS(status);
					// if no success we wait and try it again
					if (getstate_result == false) {
						try {
							Thread.sleep(8000); // wait 8sec and try search for status again
						} catch (InterruptedException e) {
						}
						getstate_result = sendRequest_DFU_GETSTATUS(status);
						if (getstate_result == false) {
							resetDevice();
							throw new DFUXException(5, "get status failed");
						}
					}
					if (status.status != STATUS_ERROR_OK) {
						resetDevice();
						throw new DFUXException(5,
								" downloadUSB() Failure: got unexpected status / state "
									+ " Status: " + getStatusDescriptionUSB(status.status)
									+ " State: " + getStateDescriptionUSB(status.state));
					}
				} while (status.state == STATE_DFU_DNBUSY);
			}

			// zero length download marks the end of the module
			if (!sendRequest_DFU_DNLOAD(dnloadPacketNumber++, 0, data)) {
				usbClose();
				fwuState = ST_ERROR;
				throw new DFUXException(5,
						"downloadUSB() Failure: ReceiveRequest returned"
								+ getErrorDescriptionUSB(ret) + " )");
			}

			if (iIndex == files.length-1)
				fireDFUXProgressUpdateEvent(new DFUXProgressUpdateEvent(this,
						10000, 10000, modFile.getType(),new File(modFile.getFileName())));

			fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this,
					"ok, now the whole firmwarefile was successfully transmitted"));

			// wait until the device has finished the manifestation phase
			while (true) {
				boolean bReady = pollForStatusUSB(10, 200, status);
				if (!bReady) {
					resetDevice();
					throw new DFUXException(5, "downloadUSB() Failure: cannot get Status.");
				}
				// if no OK then leave DFU Mode
				if (status.status != STATUS_ERROR_OK) {
					resetDevice();
					throw new DFUXException(5,
							" downloadUSB() Failure: got unexpected status / state "
								+ " Status: " + getStatusDescriptionUSB(status.status)
								+ " State: " + getStateDescriptionUSB(status.state));
				}

				if (status.state == STATE_DFU_MANIFEST_SYNC ||
								status.state == STATE_DFU_MANIFEST ||
								status.state == STATE_DFU_IDLE) {
					// still manifesting: poll again, if idle this modul is finished
					if (status.state != STATE_DFU_IDLE) {
						continue;
					}
				} else if (status.state == STATE_DFU_MANIFEST_WAIT_RESET || status.state == STATE_DFUX_MANIFEST_WAIT_RESET) {
					// manifest wait reset ->  wait until resetted
					fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this,
							"leaving download mode (after loader update)... "));
					// The device needs a reset to finish this module. After the reboot the next
					// module must reopen DFU mode, hence bNeedPowerUpDevice.
					leaveDownloadModeUSB();
					usbClose();
					try {
						Thread.sleep(1000); // wait 1sec for reboot
					} catch (InterruptedException e) {
					}
					bNeedPowerUpDevice = true;
					// When the last module ends this way, the device has already left download
					// mode. The final leave step is skipped, and success depends on reopening the
					// runtime interface below.
					if (iIndex+1 >= files.length) {
						needFinalizeMode = false;
					}
				} else {
					// Any other state after the end block aborts the download. The device is taken
					// out of download mode first, whether or not that succeeds.
					fwuState = ST_ERROR;
					fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this,
							"leaving download-mode because of (status.state == STATE_DFU_MANIFEST_WAIT_RESET || status.state == STATE_DFUX_MANIFEST_WAIT_RESET)..... "));
					if (leaveDownloadModeUSB() == false) {
						usbClose();
						throw new DFUXException(5,
								"leaveDownloadModeUSB() Failure: it couldn't be switched to the Normalmode ");
					}
					usbClose();
					throw new DFUXException(5,
							"downloadUSB() Failure: got unexpected status "
								+ getStatusDescriptionUSB(status.status)
								+ getStateDescriptionUSB(status.state)
								+ "'status.state'( != STATE_DFU_MANIFEST_WAIT_RESET) || 'status.state'(!= STATE_DFUX_MANIFEST_WAIT_RESET)");
				}
				break;
			}
			// go to the next modul
			iIndex++;
		}

		// needFinalizeMode stays true unless the last module ended in a wait-reset state.
		if (needFinalizeMode == true) {
			fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this, "leaving download-mode finally...... "));
			// leave download only if idle
			if (status.state == STATE_DFU_IDLE) {
				if (leaveDownloadModeUSB() == false) {
					usbClose();
					throw new DFUXException(5,
							"leaveDownloadModeUSB() Failure: it couldn't be switched to the Normalmode ");
				} else {
					usbClose();
				}
			}
			try {
				Thread.sleep(1000); // wait 1sec for reboot
			} catch (InterruptedException e) {
			}

		}

		boolean bOK = (needFinalizeMode == false);
		// the wait is always done, its result only matters if the device left download mode by itself
		if (bOK & (waitForCanOpenUSB(30, 500) != 0)) {// (30*500)msec=15sec
			fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this,
							"downloadUSB calling waitForCanOpenUSB() "
							+ " Failure: the device cannot be opened  after completion"
							+ " of the download whole firmware files."));
			throw new DFUXException(5,
							"downloadUSB calling waitForCanOpenUSB() "
							+ "Failure: the device cannot be opened  after completion"
							+ " of the download whole firmware files.");
		}

		fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this, "comparing module versions..."));

		// loaded versions and dates must be equal to the downloaded ones
		DfuxModString modArr[] = getModuleInfoFromDevice();
		int iidx;
		// ret ends as -1 at the first device module whose check fails, otherwise 0. A device
		// module with no file of the same type leaves ret unchanged, and since ret starts at 0, no
		// matching types counts as success.
		for (iidx = 0; iidx < modArr.length; iidx++) {
			if (modArr[iidx] == null)
				break;
			int iSubIdx = 0;
			String moduleExtensionChar = modArr[iidx].getModuleExtension();

			// For productID 0x4500, BTR modules are compared as well; for any other product they
			// are skipped.
			if (productID != 0x4500) {
				// BTR modules are not compared
				while (true) {
					if (iSubIdx >= files.length || files[iSubIdx] == null || moduleExtensionChar.compareTo("BTR") == 0)
						break;
					// A file matches when its type equals the module extension. Version and
					// release date must both be equal strings.
					if (moduleExtensionChar.compareTo(files[iSubIdx].getType()) == 0) {
						String moduleVersionString = modArr[iidx].getModuleVersion();
						String versionString = files[iSubIdx].getVersion();
						String moduleDateString = modArr[iidx].getModuleDate();
						String releaseDateString = files[iSubIdx].getReleaseDate();

						if (moduleVersionString.compareTo(versionString) == 0 &&
										moduleDateString.compareTo(releaseDateString) == 0) {
							ret = 0;
							break;
						} else
							ret = -1;
					}
					iSubIdx++;
				}
			} else {
				while (true) {
					if (iSubIdx >= files.length || files[iSubIdx] == null)
						break;
					if (moduleExtensionChar.compareTo(files[iSubIdx].getType()) == 0) {
						String moduleVersionString = modArr[iidx].getModuleVersion();
						String versionString = files[iSubIdx].getVersion();
						String moduleDateString = modArr[iidx].getModuleDate();
						String releaseDateString = files[iSubIdx].getReleaseDate();
						if (moduleVersionString.compareTo(versionString) == 0 &&
										moduleDateString.compareTo(releaseDateString) == 0) {
							ret = 0;
							break;
						} else
							ret = -1;
					}
					iSubIdx++;
				}
			}
			if (ret != 0) break;
		}

		if (ret==0) {
			fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this, "Download is succesfull.."));
			fwuState = ST_IDLE;
			return true;
		} else {
			fwuState = ST_IDLE;
			throw new DFUXException(5,
								  "Download is not succesfull. Because of the Failure at the comparing the module version.");
		}
	}


	/**
	 *************************************************
	 * Here starts the downloading process.
	 * This is the main entry method for updating the firmware.
	 * @param fileName contains a Array of Strings
	 *  each delivers one modul filename and its full path
	 * @return true if everything seems to be successful
	 * @throws DFUXException
	 */
	public boolean downLoadUSB(String[] fileName) throws DFUXException {
		// get ModuleFileInfo from filenames
		fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this, "read in and validating firmware modules..."));
		// Unlike the other overload, this one makes no null or ID checks and passes the result of
		// readFiles straight on.
		DFUXModuleFileInfo[] modFileInfo =
				DFUXModuleFileInfo.readFiles(vendorID, productID, fileName);
		try {
			return internalDoDownload(modFileInfo);
		} finally {
			if (fwuState == ST_BUSY) fwuState = ST_ERROR;
		}
	}
	/**
	 *************************************************
	 * Overloaded downloadUSB
	 * Here starts the downloading process.
	 *
	 * @param modFileInfo the modules to download
	 * @return true if everything seems to be successful
	 * @throws DFUXException
	 */
	public boolean downLoadUSB(DFUXModuleFileInfo[] modFileInfo) throws DFUXException {
		fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this, "validating firmware modules..."));

		// Null arrays, null entries and modules whose vendor or product ID differs from this
		// instance are rejected before any device access.
		if (null == modFileInfo || modFileInfo.length < 1) {
			throw new DFUXException(0,
										"parameter 'modules' is invalid (null || length<1)");
		}

		for (int i=0; i < modFileInfo.length; i++)
			if (modFileInfo[i] == null) {
				throw new DFUXException(0,
											"parameter modules[" + i + "] is invalid (null)");
			}
			else {
				if ( modFileInfo[i].getVendorId() != vendorID
					  || modFileInfo[i].getProductId() != productID)
					throw new DFUXException(0,
								"parameter modules[" + i + "] is invalid "
								+ "(module is not for this device)");
			}

		try {
			return (internalDoDownload(modFileInfo));
		} finally {
			if (fwuState == ST_BUSY) fwuState = ST_ERROR;
		}
	}
	// switch to download mode if not already in download mode
	private void switchToDownloadModeUSB() throws DFUXException {
		// if the runtime interface is available, detach it
		if (usbOpen(RUNTIMEMODE)) {
			sendRequest_DFU_DETACH();
			usbClose();

			try {
				Thread.sleep(2000);
			}
			catch (InterruptedException e) {}
		}

		// open DFUX interface, 15 tries in 1 sec steps
		int iRetryCount = 15;
		// There are 15 attempts with a 1 s sleep after each failure, including the last one before
		// the exception.
		while(iRetryCount-- > 0) {
			if (usbOpen(DFUMODE)) {
				return;
			}
			try {Thread.sleep(1000);} catch (InterruptedException e) {}
		}
		throw new DFUXException(5,
			"open USB device failed: device either disconnected or starting dfux mode failed");
	}

	private String getStatusDescriptionUSB(byte statusCode) {
		StringBuffer result = new StringBuffer();
		// Status bytes are signed, so 0x80 arrives as -128. Masking to 0..255 lets it match the
		// STATUS_ERROR_LDR_NOTPROOFED case, whose label is masked the same way.
		switch (0xFF & statusCode) {
			case STATUS_ERROR_OK:
				result.append("OK (no error condition is present.)");
				break;
			case STATUS_ERROR_TARGET:
				result.append("errTARGET (File is not targeted for use by this device.)");
				break;
			case STATUS_ERROR_FILE:
				result.append("errFILE (File is for this device but fails some vendor-specific verification test.)");
				break;
			case STATUS_ERROR_WRITE:
				result.append("errWRITE (Device is unable to write memory.)");
				break;
			case STATUS_ERROR_ERASE:
				result.append("errERASE (Memory erase function failed.)");
				break;
			case STATUS_ERROR_CHECK_ERASED:
				result.append("errCHECK_ERASED (Memory erase check failed.)");
				break;
			case STATUS_ERROR_PROG:
				result.append("errPROG (Program memory function failed.)");
				break;
			case STATUS_ERROR_VERIFY:
				result.append("errVERIFY (Programmed memory failed verification.)");
				break;
			case STATUS_ERROR_ADRESS:
				result.append("errADRESS (Cannot program memory due to received address that is out of range.)");
				break;
			case STATUS_ERROR_NOTDONE:
				result.append("errNOTDONE (Received DFU_DNLOAD with wLength = 0, but device does not think it has all of the data yet.)");
				break;
			case STATUS_ERROR_FIRMWARE:
				result.append("errFIRMWARE (Devices firmware is corrupt. It cannot return to run-time (non-DFU) operations.)");
				break;
			case STATUS_ERROR_VENDOR:
				result.append("errVENDOR (iString indicates a vendor-specific error.)");
				break;
			case STATUS_ERROR_USBR:
				result.append("errUSBR (Device detected unexpected USB reset signaling.)");
				break;
			case STATUS_ERROR_POR:
				result.append("errPOR (Device detected unexpected power on reset.)");
				break;
			case STATUS_ERROR_UNKNOWN:
				result.append("errUNKNOWN (Something went wrong, but the device does not know what it was.)");
				break;
			case STATUS_ERROR_STALLEDPKT:
				result.append("errSTALLEDPKT (Device stalled an unexpected request.)");
				break;
			case 0xFF & STATUS_ERROR_LDR_NOTPROOFED:
				result.append("errLDR_NOTPROOFED (Device returns this value in case of a loader update and the actual loader is not proofed. Please load another module first!");
				break;
			default:
				// The default prints the signed byte, so 0x81 shows as -127, while the short form
				// prints 129.
				result.append("UNKNOWN STATUS (status = ").append(statusCode).append(")");
				break;
		}
		return result.toString();
	}

	private String getShortStatusDescription(byte statusCode) {
		StringBuffer result = new StringBuffer();
		switch (0xFF & statusCode) {
			case STATUS_ERROR_OK:
				result.append("OK");
				break;
			case STATUS_ERROR_TARGET:
				result.append("errTARGET");
				break;
			case STATUS_ERROR_FILE:
				result.append("errFILE");
				break;
			case STATUS_ERROR_WRITE:
				result.append("errWRITE");
				break;
			case STATUS_ERROR_ERASE:
				result.append("errERASE");
				break;
			case STATUS_ERROR_CHECK_ERASED:
				result.append("errCHECK_ERASED");
				break;
			case STATUS_ERROR_PROG:
				result.append("errPROG");
				break;
			case STATUS_ERROR_VERIFY:
				result.append("errVERIFY");
				break;
			case STATUS_ERROR_ADRESS:
				result.append("errADRESS");
				break;
			case STATUS_ERROR_NOTDONE:
				result.append("errNOTDONE");
				break;
			case STATUS_ERROR_FIRMWARE:
				result.append("errFIRMWARE");
				break;
			case STATUS_ERROR_VENDOR:
				result.append("errVENDOR");
				break;
			case STATUS_ERROR_USBR:
				result.append("errUSBR");
				break;
			case STATUS_ERROR_POR:
				result.append("errPOR");
				break;
			case STATUS_ERROR_UNKNOWN:
				result.append("errUNKNOWN");
				break;
			case STATUS_ERROR_STALLEDPKT:
				result.append("errSTALLEDPKT");
				break;
			case 0xFF & STATUS_ERROR_LDR_NOTPROOFED:
				result.append("errLDR_NOTPROOFED");
				break;
			default:
				result.append("???").append(0xFF & statusCode).append("???");
		}
		return result.toString();
	}

	private String getStateDescriptionUSB(byte stateCode) {
		StringBuffer result = new StringBuffer();
		switch (0xFF & stateCode) {
			case STATE_APP_IDLE:
				result.append("appIDLE (Device is running its normal application.)");
				break;
			case STATE_APP_DETACH:
				result.append("appDETACH (Device is running its normal application, has received the DFU_DETACH request, and is waiting for a USB reset.)");
				break;
			case STATE_DFU_IDLE:
				result.append("dfuIDLE (Device is operating in the DFU mode and is waiting for requests.)");
				break;
			case STATE_DFU_DNLOAD_SYNC:
				result.append("dfuDNLOAD-SYNC (Device has received a block and is waiting for the host to solicit the status via DFU_GETSTATUS.)");
				break;
			case STATE_DFU_DNBUSY:
				result.append("dfuDNBUSY (Device is programming a control-write block into its nonvolatile memories.)");
				break;
			case STATE_DFU_DNLOAD_IDLE:
				result.append("dfuDNLOAD-IDLE (Device is processing a download operation. Expecting DFU_DNLOAD requests.)");
				break;
			case STATE_DFU_MANIFEST_SYNC:
				result.append("dfuDNLOAD-SYNC (Device has received the final block of firmware from the host and is waiting for receipt of DFU_GETSTATUS to begin the Manifestation phase; or device has completed the Manifestation phase and is waiting for receipt of DFU_GETSTATUS. (Devices that can enter this state after the Manifestation phase set bmAttributes bit bitManifestationTolerant to 1.))");
				break;
			case STATE_DFU_MANIFEST:
				result.append("dfuMANIFEST (Device is in the Manifestation phase. (Not all devices will be able to respond to DFU_GETSTATUS when in this state.))");
				break;
			case STATE_DFU_MANIFEST_WAIT_RESET:
				result.append("dfuMANIFEST-WAIT-RESET (Device has programmed its memories and is waiting for a USB reset or a power on reset. (Devices that must enter this state clear bitManifestationTolerant to 0.))");
				break;
			case STATE_DFU_UPLOAD_IDLE:
				result.append("dfuUPLOAD-IDLE (The device is processing an upload operation. Expecting DFU_UPLOAD requests.)");
				break;
			case STATE_DFU_ERROR:
				result.append("dfuERROR (An error has occurred. Awaiting the DFU_CLRSTATUS request.)");
				break;
			case STATE_DFUX_MANIFEST_WAIT_RESET:
				result.append("dfuxMANIFEST-WAIT-RESET (DFUX Device has programmed its memories and need an USB reset or power on reset (decision by device!). This additional state is necessary e.g. for downloading a firmware (with new run-time descriptors) in DFUX mode 2. (Devices that could enter this state set bitManifestationTolerant to 1.))");
				break;
			default:
				result.append("UNKNOWN STATE (state = ").append(stateCode).append(")");
				break;
		}
		return result.toString();
	}

	private String getShortStateDescription(byte stateCode) {
		StringBuffer result = new StringBuffer();
		switch (0xFF & stateCode) {
			case STATE_APP_IDLE:
				result.append("appIDLE");
				break;
			case STATE_APP_DETACH:
				result.append("appDETACH");
				break;
			case STATE_DFU_IDLE:
				result.append("dfuIDLE");
				break;
			case STATE_DFU_DNLOAD_SYNC:
				result.append("dfuDNLOAD-SYNC");
				break;
			case STATE_DFU_DNBUSY:
				result.append("dfuDNBUSY");
				break;
			case STATE_DFU_DNLOAD_IDLE:
				result.append("dfuDNLOAD-IDLE");
				break;
			case STATE_DFU_MANIFEST_SYNC:
				result.append("dfuDNLOAD-SYNC");
				break;
			case STATE_DFU_MANIFEST:
				result.append("dfuMANIFEST");
				break;
			case STATE_DFU_MANIFEST_WAIT_RESET:
				result.append("dfuMANIFEST-WAIT-RESET");
				break;
			case STATE_DFU_UPLOAD_IDLE:
				result.append("dfuUPLOAD-IDLE");
				break;
			case STATE_DFU_ERROR:
				result.append("dfuERROR");
				break;
			case STATE_DFUX_MANIFEST_WAIT_RESET:
				result.append("dfuxMANIFEST-WAIT-RESET");
				break;
			default:
				result.append("???").append(0xFF & stateCode).append("???");
		}
		return result.toString();
	}

    /**
     *************************************************
     * Resets the device out of download mode and waits until
     *  the runtime interface can be opened again (it is left open).
     * @return false if the device could not be opened afterwards
     */
	private boolean leaveDownloadModeUSB() throws DFUXException {
		// Send Request DFUX_RESET
		sendRequest_DFUX_RESET();
		usbClose();
		try { Thread.sleep(2000); } catch (Exception e) {}	// wait 2sec for reboot

		// USBRESET is only sent if the device can still be opened in DFU mode after DFUX_RESET.
		if (usbOpen(DFUMODE)) {
			// Send Request USBRESET
			sendRequest_USBRESET();
			// wait for bootup
			usbClose();
			try { Thread.sleep(2000); } catch (Exception e) {}	// wait 2sec for reboot
		}

		try {
			// 15 tries 1 s apart wait at most 14 s. On success the runtime interface is opened and
			// left open.
			int retries = waitForCanOpenUSB(15, 1000);
			if (retries != 0) {
				return false;
			}
			usbOpen(RUNTIMEMODE);
			return true;
		} catch (DFUXException e) {
			fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this,
								"leaveDownloadUSB Failure: it can not be opend the device "));
            return false;
		}
	}

	/**
	 * This uses the same reset sequence as leaveDownloadModeUSB, but ignores all results, does not
	 * wait for a reopen and never throws. It always leaves the connection closed.
	 */
	private void resetDevice() {
		// Send Request DFUX_RESET
		sendRequest_DFUX_RESET();
		usbClose();
		try { Thread.sleep(2000); } catch (Exception e) {}	// wait 2sec for reboot

		if (usbOpen(DFUMODE)) {
			// Send Request USBRESET
			sendRequest_USBRESET();
			// wait for bootup
			usbClose();
			try { Thread.sleep(2000); } catch (Exception e) {}	// wait 2sec for reboot
		}
	}

	// requests the status up to iRetryCount times, waiting milliSec between the tries
	private boolean pollForStatusUSB(int iRetryCount, int milliSec, DFU_STATUS status) {
		// The first try is immediate, so 10 tries 500 ms apart sleep at most 4500 ms plus the poll
		// timeouts the device reports.
		for (int i = 0; i < iRetryCount; i++) {
			if (i != 0) {
				try { Thread.sleep(milliSec); } catch (InterruptedException e) {}
			}
			if (sendRequest_DFU_GETSTATUS(status)) {
				return true;
			}
		}
		return false;
	}

	// returns 0 if the runtime interface could be opened, otherwise 1
	private int waitForCanOpenUSB(int iRetryCount, int milliSec) throws DFUXException {
		String msg=null;
	 	for (int i = 0; i < iRetryCount; i++) {
			msg = "waitForCanOpenUSB try " + i;
			fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this, msg));
			if ( i != 0 ) {
				try { Thread.sleep(milliSec); } catch (InterruptedException e) {}
			}

			if (usbOpen(RUNTIMEMODE)) {
      		// open succeed
				usbClose();
				msg = "waitForCanOpenUSB(Mode.normalMode) ok (i="
						+ i + ") and waited "+(i*milliSec)+" Msec.";
				fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this, msg));
				return 0;
			}
	      	// open has failed.
			usbClose();
		}
		fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this,
								"waitForCanOpenUSB() Failure: "
								+ "it can not be opened the Normalmode."));

		if (usbOpen(DFUMODE)) {
			usbClose();
			fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this,
					"waitForCanOpenUSB(Mode.DFUmode) ok  and waited"));
			return 1;
		}
		return 1;
	}

	public DfuxModString[] getModuleInfoFromDevice() throws DFUXException {
		// busy only while the headers are read: the state found is back on every way out
		int stateBefore = fwuState;
		fwuState = ST_BUSY;
		try {
			return readModuleInfoFromDevice();
		} finally {
			fwuState = stateBefore;
		}
	}

	private DfuxModString[] readModuleInfoFromDevice() throws DFUXException {
    	int iRet;

        int iInstanceNo = 1;
        byte[] pbBuffer = new byte[2000];

		// Either in runtime mode or in download mode
		if (usbOpen(RUNTIMEMODE) == false) {
			// close is called even after a failed open, before DFU mode is tried.
			usbClose();
			if (usbOpen(DFUMODE) == false) {
				fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this,
									"getModuleVersionsUSB() FAILURE: "
											+ "cannot get Module Informations, Cause: (!open(DFUXClassUSB.DFUMODE)"));

				usbClose();

				throw new DFUXException(6,
									"getModuleVersionsUSB() failed: device not connected");
			}
			iInstanceNo = 0;
		}

		// Step 1: reading only 2 Bytes, containing the size of the module info
		iRet = sendRequest_DFU_GETMODHEADER(iInstanceNo, pbBuffer, 2);

		// check for error
    	if (iRet<0) {
			usbClose();
			throw new DFUXException(5,
									"cannot get currently loaded firmware versions: "
									+ getErrorDescriptionUSB(iRet));
    	}
		if (iRet != 2) {
			usbClose();
			throw new DFUXException(5,
									"getModuleInfoFromDevice() Failure at "
									+ "getModuleVersionsUSB(): unexpected Lentgh of ModuleInfo (" + iRet + ")");
		}
		// length is little endian
		int iSize = (0xFF & pbBuffer[0]) + (0xFF & pbBuffer[1]) * 256;
		byte[] pbBufferWithModInfo = new byte[iSize];

		// Step 2: reading version entries (contents)
		int poslen = sendRequest_DFU_GETMODHEADER(iInstanceNo,
													pbBufferWithModInfo, iSize);
		// The connection is closed before the length check, so every path out of this method
		// leaves it closed.
		usbClose();

		if (poslen != iSize) {
			throw new DFUXException(5,
										"getModuleInfoFromDevice() Failure: "
										+ "ModuleInfo length unexpected (" + poslen + ")");
		}
		return DfuxModString.getModStrings_NEU(pbBufferWithModInfo);
	}

	// switches to download mode, sends one block and measures the time until
	// the runtime interface can be opened again
	public void testReset() throws DFUXException {
		long tmr = System.currentTimeMillis();
		int ret = 0;

		switchToDownloadModeUSB();
		DFU_STATUS status = new DFU_STATUS((byte) 0, (byte) 0, 0);
		byte[] data = new byte[1024];
		// Sends one 1024-byte zero-filled block as block 0.
		if (!sendRequest_DFU_DNLOAD(0, data.length, data)) {
			System.out.println("RET-1 = " + ret);
		}
		if (sendRequest_DFU_GETSTATUS(status)) {
			if (status.state == STATE_DFU_ERROR) {
				sendRequest_DFU_CLRSTATUS();
			}
		} else {
			System.out.println("RET-S2= " + ret);
		}
		usbClose();

		// Up to 60 tries 1 s apart. The printed time covers the mode switch, the block and this
		// wait.
		for(int i=0;i<60;i++) {
			// wait 1sec
			if (i>0) try { Thread.sleep(1000); } catch (InterruptedException e) {}
			if (usbOpen(RUNTIMEMODE) == true) {
				usbClose();
				break;
			}
		}
		System.out.println("TIME= " + (System.currentTimeMillis()-tmr));
    }

    /**
     *************************************************
     * open the usb interface of the given mode
     */
    private boolean usbOpen(int mode) {
		switch(mode)
		{
			// Cases 0, 1 and 2 are NORMALMODE, RUNTIMEMODE and DFUMODE. Any other mode returns
			// false without touching the device.
			case 0:
				fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this, "calling open(NORMAL MODE) ..."));
				break;
			case 1:
				fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this, "calling open(RUNTIME MODE) ..."));
				break;
			case 2:
				fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this, "calling open(DFUX MODE) ..."));
				break;
			default:
				fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this, "calling open("+mode+") ..."));
				return false;
		}

		if (usb==null) {
			usb = new WNPOSUSB();
		}
		// close a device which is still open before reopening
		if (usb.isOpened()) {
			fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this,
													"warning: device already open, calling close() ..."));
			usbClose();
			try { Thread.sleep(1000); } catch (Exception e) {}	// wait 1sec
		}

		// some devices have the normal and runtime interface numbers swapped
    if(interfacesNumbersInverted) {
	    // In inverted mode the runtime interface uses 0 and normal mode uses 1. DFU mode always
	    // uses dFUproductID with 0. globalInstanceNo is set to the same value and is sent as the
	    // instance of every later request.
	    switch(mode)
	    {
	    	case 0:
	    		usb.setDeviceParams2(vendorID, productID, 0x01, 0x00);
	    		globalInstanceNo = 1;
	    		break;
	    	case 1:
	    		usb.setDeviceParams2(vendorID, productID, 0x00, 0x00);
	    		globalInstanceNo = 0;
	    		break;
	    	case 2:
	    		usb.setDeviceParams2(vendorID, dFUproductID, 0x00, 0x00);
	    		globalInstanceNo = 0;
	    		break;
	    }
    } else {
	    switch(mode)
	    {
	    	case 0:
	    		usb.setDeviceParams2(vendorID, productID, 0x00, 0x00);
	    		globalInstanceNo = 0;
	    		break;
	    	case 1:
	    		usb.setDeviceParams2(vendorID, productID, 0x01, 0x00);
	    		globalInstanceNo = 1;
	    		break;
	    	case 2:
	    		usb.setDeviceParams2(vendorID, dFUproductID, 0x00, 0x00);
	    		globalInstanceNo = 0;
	    		break;
	    }
    }

	// Any non-negative return from open counts as success.
	int usbOpenRet = usb.open();

		if(usbOpenRet >= 0) {
			fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this,
					"open returns true (ret=" + usbOpenRet + ")"));
			return true;
		} else {
			fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this,
					"open returns false (ret=" + usbOpenRet + ")"));

			return false;
		}
    }


    private void usbClose() {
		fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this, "calling close ..."));
    	// This is called on every path, even when nothing was opened; the return value is only
    	// logged.
    	int ret = usb.close();
		fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this,
				"close returned ret=" + ret));
    }

// low level USB transfer communication protocol (bmRequestType, bRequest, wValue, instance, size, timeout, buffer)

    /**
     *************************************************
     * send DFU_DETACH request
     */
    private void sendRequest_DFU_DETACH() {
		fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this, "calling DFU_DETACH ..."));
		byte[] pbData = new byte[1];
		// 0x21 is a class request to the interface, and bRequest 0 is DFU_DETACH. wValue 200 is
		// the detach timeout in milliseconds under DFU.
		int ret = usb.usbGenericSendRequest(
				0x21, 0x00, 200, globalInstanceNo, 0, 1000, pbData);
		fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this,
										"DFU_DETACH returned " + "ret=" + ret));
    }

	// transfer size bytes of the passed data as block iPacketNumber
    private boolean sendRequest_DFU_DNLOAD(int iPacketNumber, int size, byte[] byDownLoadData) {
		fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this,
												"calling DFU_DNLOAD, "
												+ "packetNumber=" + iPacketNumber + ", size="
												+ size + " ..."));
	 // Success requires the transfer count to equal size, so a zero-length block succeeds on a
	 // return of 0.
	 int bytesWritten = usb.usbGenericSendRequest(0x21, 0x01,
											iPacketNumber, globalInstanceNo, size,
											5000, byDownLoadData);
	 if(bytesWritten == size) {
			fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this,
											"DFU_DNLOAD returns true, ret="+size));
			return true;
	 } else {
		 fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this,
											"DFU_DNLOAD returns false, ret="+size));
		 return false;
	 }
    }

    /**
     *************************************************
     * send DFU_CLRSTATUS request
     */
    private boolean sendRequest_DFU_CLRSTATUS() {
		fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this, "calling DFU_CLRSTATUS ..."));
		byte[] data = new byte[1];
		// bRequest 4 is DFU_CLRSTATUS, which takes the device from dfuERROR back to dfuIDLE.
		int ret = usb.usbGenericSendRequest(
			0x21, 0x04, 0, globalInstanceNo, 0, 1000, data);
		if(ret >= 0) {
			fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this,
					"DFU_CLRSTATUS returns true, ret="+ret));
			return true;
		} else {
			fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this,
					"DFU_CLRSTATUS returns false, ret="+ret));
			return false;
		}
	}

    /**
     *************************************************
     * send DFU_ABORT request
     */
    private boolean sendRequest_DFU_ABORT() {
		fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this, "calling DFU_ABORT ..."));
		byte[] pbData = new byte[1];
		int ret = usb.usbGenericSendRequest(0x21, 0x06, 0, globalInstanceNo, 0, 1000, pbData);
		if(ret >= 0) {
			fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this,
												"DFU_ABORT returns true, ret="+ret));
			return true;
		} else {
			fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this,
												"DFU_ABORT returns false, ret="+ret));
			return false;
		}
    }

    /**
     *************************************************
     * send DFU_GETSTATUS request and wait the poll timeout reported by the device
     */
	private boolean sendRequest_DFU_GETSTATUS(DFU_STATUS status) {
		fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this,"calling DFU_GETSTATUS ..."));
		byte[] data = new byte[10];
		// 0xA1 is a class request from the interface to the host. bRequest 3 is DFU_GETSTATUS,
		// whose reply is exactly 6 bytes.
		int res = usb.usbGenericReceiveRequest(
					0xA1, 0x03, 0, globalInstanceNo, 6, 5000, data);
		if(res != 6) {
			fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this,
					"DFU_GETSTATUS returns false, ret="+res));
			return false;
    	} else {
			// Byte 0 is bStatus and byte 4 is bState. The shared status object is only updated on
			// a full 6-byte reply; otherwise it keeps the values of the previous poll.
			status.status = data[0];
			status.state = data[4];
			// bwPollTimeout is a 3-byte little-endian value in bytes 1 to 3 of the DFU status
			// reply. For example, bytes 0x10, 0x01, 0x00 give 16 + 256 = 272 ms.
			status.polltimeout = (0xFF & data[3])*256*256 + (0xFF & data[2])*256 + (0xFF & data[1]);
			// The host must not poll again before the poll timeout ends. Timeouts above 500 ms get
			// 100 ms extra, so 600 becomes 700 ms while 272 stays 272. Every successful status
			// call therefore blocks at least that long.
			try { Thread.sleep(
					status.polltimeout>500 ? status.polltimeout+100 : status.polltimeout); } catch (InterruptedException e) {}
			fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this,
						"DFU_GETSTATUS returns true, "
						+ "status=" + getShortStatusDescription(status.status)
						+ ", state=" + getShortStateDescription(status.state)));
			return true;
    	}
    }

    /**
     *************************************************
     * send DFUX_RESET request
     */
    private boolean sendRequest_DFUX_RESET() {
		fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this, "calling DFUX_RESET ..."));
		byte[] pbData = new byte[1];
		// 0x41 marks a vendor request to the interface, so DFUX_RESET is outside the standard DFU
		// request set.
		int ret = usb.usbGenericSendRequest(
				0x41, 0x03, 0, globalInstanceNo, 0, 1000, pbData);
		if(ret >= 0) {
			fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this,
												"DFUX_RESET returns true, ret="+ret));
			return true;
		} else {
			fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this,
												"DFUX_RESET returns false, ret="+ret));
			return false;
		}
    }

    /**
     *************************************************
     * send USBRESET request
     */
    private boolean sendRequest_USBRESET() {
		fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this, "calling USBRESET ..."));
		byte[] pbData = new byte[1];
		int ret = usb.usbGenericSendRequest(
					0xAA01, 0x55EE, 0, globalInstanceNo, 0, 1000, pbData);
		if(ret >= 0) {
			fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this,
												"USBRESET returns true, ret="+ret));
			return true;
		} else {
			fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this,
												"USBRESET returns false, ret="+ret));
			return false;
		}
    }

    /**
     *************************************************
     * send DFU_GETMODHEADER request
     * @param iInstanceNo
     * @param pbBuffer
     * @param iLen
     * @return
     */
    private int sendRequest_DFU_GETMODHEADER(int iInstanceNo, byte[] pbBuffer, int iLen) {
		fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this, "calling DFU_GETMODHEADER ..."));
		// 0xC1 is a vendor request from the interface to the host. This returns the byte count or
		// a negative error code. The log decodes the bytes with the platform default charset.
		int ret = usb.usbGenericReceiveRequest(0xC1, 0x00, 0, iInstanceNo, iLen, 2000, pbBuffer);
		if(ret <= 0) {
			fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this,
												"DFU_GETMODHEADER returns ret=" + ret));
		 } else {
			fireDFUXInfoUpdateEvent(new DFUXInfoEvent (this,
												"DFU_GETMODHEADER returns ret=" + ret
												+ ", data=" + new String(pbBuffer, 0, ret)));

		 }

		return ret;
    }

}
