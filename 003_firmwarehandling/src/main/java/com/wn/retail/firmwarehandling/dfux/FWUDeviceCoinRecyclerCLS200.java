/*
 * Adapts a USB coin recycler to the generic FWUHandling4 firmware interface and hands the device
 * work to a DFUXClassUSB that open() creates with fixed vendor and product IDs. An integer state
 * guarded by syncState controls the call order: open() must come first, and getCurrentFWVersion
 * and loadFirmware each switch to busy while they work and then set 2 on success or 4 on failure.
 * File types map FRM to 0 and BTR to 1, and DFUX error codes are translated into FWUException
 * codes. Progress events from the DFUX layer are re-fired as FWUProgressUpdateEvent, while serial,
 * serial-number, upload and version-comparison calls throw code 1.
 */
package com.wn.retail.firmwarehandling.dfux;

import com.wn.retail.firmwarehandling.FWUException;
import com.wn.retail.firmwarehandling.FWUHandling4;
import com.wn.retail.firmwarehandling.FWUHandlingSerialParameters;
import com.wn.retail.firmwarehandling.FWUProgressUpdateEvent;

public class FWUDeviceCoinRecyclerCLS200 extends FWUHandling4 implements DFUXEventUpdateListener {

    private static final int MODULE_VERSION = 4006004;
    private static final String MODULE_DESCRIPTION = "FWUHandling module for Crane CoinRecycler CLS200";


    /**
     * Null until the first open(). The two device-using methods read it without a null check and
     * rely on their state check to reject state 1.
     */
    private DFUXClassUSB dfux = null;
    private int vendorID = 0x14d4;
    private int productID = 0x0500;
    // 1 = closed, 2 = opened, 3 = busy, 4 = state after a failed operation
    private int state = 1;
    /**
     * Lock for every read and write of state, so the check-then-set-busy step cannot interleave
     * between threads.
     */
    private Object syncState = new Object();


    public boolean getCapCanUploadFirmware(int fileType) {
        return false;
    }

    public boolean getCapUSBDevice() {
        return true;
    }

    public boolean getCapRS232Device() {
        return false;
    }

    public boolean getCapGetSerialNumber() {
        return false;
    }

    public boolean getCapSetSerialNumber() {
        return false;
    }

    /**
     * Only 0 and 1 report versions. loadFirmware also uses this as its first check on each
     * declared type, so a declared 17 is rejected there.
     */
    public boolean getCapGetFWVersion(int fileType) {
        switch (fileType) {
            case 0:
                return true; // Application
            case 1:
                return true; // Boot
            default:
                return false;
        }
    }

    /**
     * loadFirmware applies this to the type read from the file, and convertStrFileTypeToInt only
     * yields 0 or 1 there, so of the loadable types only application files can pass.
     */
    public boolean getCapCanLoadFirmware(int fileType) {
        switch (fileType) {
            case 0:
                return true; // Application
            case 1:
                return false; // Boot
            case 17:
                // special type to be supported
                return true;
            default:
                return false;
        }
    }

    public String getModuleDescription() {
        return MODULE_DESCRIPTION;
    }

    public int getModuleVersion() {
        return MODULE_VERSION;
    }

    /**
     * The capability is false, so the first branch always throws. Code 1 marks an unsupported
     * feature throughout this class.
     */
    public String getSerialNumber() throws FWUException {
        if (!getCapGetSerialNumber()) {
            throw new FWUException(1, "get serial number is not supported");
        }

        throw new FWUException(1, "get serial number is not supported");
    }

    public void setSerialNumber(String serialNumber) throws FWUException {
        if (!getCapSetSerialNumber()) {
            throw new FWUException(1, "set serial number is not supported");
        }

        // NOT Supported for USB
        throw new FWUException(1, "set serial number is not supported");
    }

    public void setSerialParams(String serialDeviceName) throws FWUException {
        if (!getCapRS232Device()) {
            throw new FWUException(1, "set serial params is not supported");
        }
        throw new FWUException(1, "set serial params is not supported");
    }

    public void setSerialParams(String serialDeviceName, int baudrate, int deviceDataBits, int deviceParity, int deviceStopbits, int deviceHandshake) throws FWUException {
        if (!getCapRS232Device()) {
            throw new FWUException(1, "set serial params is not supported");
        }
        throw new FWUException(1, "set serial params is not supported");
    }

    public FWUHandlingSerialParameters getSerialParams() throws FWUException {
        if (!getCapRS232Device()) {
            throw new FWUException(1, "get serial params is not supported");
        }
        throw new FWUException(1, "get serial params is not supported");
    }

    /**
     * Reads the file's header through DFUXModuleFileInfo with this device's IDs and maps the type
     * string to an int. Unknown type strings come back as code 2, rewrapped with a prefix, and
     * DFUX errors go through convertDFUXErrorCode.
     */
    public int getFirmwareFileType(String fileName) throws FWUException {
        try {
            DFUXModuleFileInfo info = DFUXModuleFileInfo.readFile(vendorID, productID, fileName);
            return convertStrFileTypeToInt(info.getType());
        } catch (DFUXException dfuex) {
            throw new FWUException(convertDFUXErrorCode(dfuex.getErrorCode()), "cannot determine file type: " + dfuex.getMessage(), dfuex);
        } catch (FWUException fwuex) {
            throw new FWUException(fwuex.getErrorCode(), "cannot determine file type: " + fwuex.getMessage(), fwuex);
        }
    }

    public String getFirmwareFileVersion(int fileType, String filename) throws FWUException {
        // Rejected with code 4 before the capability check, since 17 names no concrete file type.
        if (fileType == 17) {
            throw new FWUException(4, "filetype 'LFW_ANY' is not allowed to be used for getting file versions");
        }
        // check for supported files before access
        if (!getCapGetFWVersion(fileType)) {
            throw new FWUException(1, "unknown or unsupported file type for getting file version");
        }

        DFUXModuleFileInfo info = null;
        int retrievedFileType = 0;
        String fileVersion = null;
        try {
            info = DFUXModuleFileInfo.readFile(vendorID, productID, filename);
            retrievedFileType = convertStrFileTypeToInt(info.getType());
            fileVersion = info.getVersion();
        } catch (DFUXException dfuex) {
            throw new FWUException(convertDFUXErrorCode(dfuex.getErrorCode()), "cannot determine file version: " + dfuex.getMessage(), dfuex);
        } catch (FWUException fwuex) {
            throw new FWUException(fwuex.getErrorCode(), "cannot determine file version: " + fwuex.getMessage(), fwuex);
        }
        // check retrieved file type
        if (fileType != retrievedFileType) {
            throw new FWUException(4, "filetype does not match the specified one (found:" + retrievedFileType + ", expected:" + fileType + ")");
        }

        return fileVersion;
    }

    public String[] uploadFirmware(int fileType, String filename) throws FWUException {
        if (!getCapCanUploadFirmware(fileType)) {
            throw new FWUException(1, "uploading files is not supported");
        }
        throw new FWUException(1, "uploading files is not supported");
    }

    /**
     * Null means no dependency types are reported.
     */
    public int[] getLoadFirmwareDependencies(int fileType) throws FWUException {
        return null;
    }


    public int compareFWVersion(String s0, String s1) throws FWUException {
        throw new FWUException(1, "comparing versions not yet supported");
    }


    public int getState() {
        synchronized (this.syncState) {
            return this.state;
        }
    }

    /**
     * Acts only in state 1, moving to 2. From 2 or 4 nothing changes. The third constructor
     * argument is productID with bit 15 set, so 0x0500 becomes 0x8500.
     */
    public void open() throws FWUException {
        synchronized (this.syncState) {
            if (this.state == 1) {
                this.dfux = new DFUXClassUSB(vendorID, productID, productID | 0x8000);
                this.state = 2;
            }
        }
    }


    /**
     * A busy device cannot be closed (code 2). States 2 and 4 both return to 1, and the dfux field
     * keeps its object until the next open() replaces it.
     */
    public void close() throws FWUException {
        synchronized (this.syncState) {
            if (this.state == 1) {
                return;
            }
            if (this.state == 3) {
                throw new FWUException(2, "device is busy");
            }
            this.state = 1;
        }
    }


    public String getCurrentFWVersion(int fileType) throws FWUException {
        boolean success = false;
        DfuxModString[] modulesInfos = null;

        if (!getCapGetFWVersion(fileType)) {
            throw new FWUException(1, "getting version for specified type is not supported");
        }

        // convert incoming int file-type to string type (FRM, BTR)
        String modString = convertIntFileTypeToSring(fileType);

        // Adapt state to busy while performing this action
        synchronized (this.syncState) {
            // States 2 and 4 both become busy, so a call can be retried after a failure. States 1
            // and 3 are rejected before any device access.
            switch (this.state) {
                case 1:
                    throw new FWUException(3, "device not opened");
                case 3:
                    throw new FWUException(2, "device is busy");
                default:
                    this.state = 3;
            }
        }
        try {
            modulesInfos = dfux.getModuleInfoFromDevice();
            // Set as soon as the device query returns. A search with no matching module therefore
            // still restores state 2, and only an exception from the query leaves state 4.
            success = true;
            for (int i = 0; i < modulesInfos.length; i++) {
                // check for additional spaces
                if (!(modulesInfos[i].getModuleExtension() == null)) {
                    // Only prints a notice. The comparison below trims the extension anyway, so
                    // padded extensions still match.
                    if (!modulesInfos[i].getModuleExtension().trim().equalsIgnoreCase(modulesInfos[i].getModuleExtension())) {
                        System.out.println("NOTICE: Module extension contains additional spaces!!");
                    }
                }
                if (!(modulesInfos[i].getModuleExtension() == null)) {
                    // Case-insensitive match after trimming: an extension " frm" becomes "frm",
                    // which matches "FRM", so that module's version is returned.
                    if (modulesInfos[i].getModuleExtension().trim().equalsIgnoreCase(modString)) {
                        return modulesInfos[i].getModuleVersion();
                    }
                }
            }
        } catch (DFUXException dfuex) {
            throw new FWUException(convertDFUXErrorCode(dfuex.getErrorCode()), "cannot get current firmware versions: " + dfuex.getMessage(), dfuex);
        } finally {
            synchronized (this.syncState) {
                // set state back
                this.state = success ? 2 : 4;
            }
        }

        // Reached only when the query succeeded but no module extension matched.
        throw new FWUException(2, "cannot get current firmware versions (specified module may currently not exist)");
    }


    public void loadFirmware(int fileType, String filename) throws FWUException {
        loadFirmware(new int[]{fileType}, new String[]{filename});
    }

    /**
     * Info events from the DFUX layer are ignored; only progress events are forwarded.
     */
    public void DFUXEventInfoOccurred(DFUXInfoEvent dfuxInfoEvent) {
    }

    /**
     * All parameter and file checks run before the state changes, so invalid input leaves the
     * state as it was. An FWUException thrown by convertStrFileTypeToInt is not caught here and
     * passes through unchanged with code 2.
     */
    public void loadFirmware(int[] fileType, String[] filename) throws FWUException {
        if (fileType == null || fileType.length < 1) {
            throw new FWUException(4, "invalid parameter filetype-array");
        }
        if (filename == null || filename.length < 1) {
            throw new FWUException(4, "invalid parameter filename-array");
        }

        // Length of arrays must be the same
        if (fileType.length != filename.length) {
            throw new FWUException(4, "invalid parameter: unmatching array sizes");
        }

        // Check for existing and valid input files and capabilities of each file
        for (int i = 0; i < filename.length; i++) {
            if (!getCapGetFWVersion(fileType[i])) {
                throw new FWUException(4, "specified filetype at index " + i + " is not supported");
            }
            if (filename[i] == null || filename[i].length() < 1) {
                throw new FWUException(4, "invalid parameter filename[" + i + "]");
            }
            // now check, if the contents of the files match the declared filetypes
            try {
                DFUXModuleFileInfo info = DFUXModuleFileInfo.readFile(vendorID, productID, filename[i]);
                int filetypeFromFile = convertStrFileTypeToInt(info.getType());
                // The type found in the file content is checked again. A BTR file (1) fails here
                // even when it is declared as 1.
                if (!getCapCanLoadFirmware(filetypeFromFile)) {
                    throw new FWUException(4, "specified filetype at index " + i + " is not supported");
                }
            } catch (DFUXException dfuex) {
                throw new FWUException(convertDFUXErrorCode(dfuex.getErrorCode()), "firmware file validation failed: " + dfuex.getMessage(), dfuex);
            }
        }


        // Adapt state to busy while performing this action
        synchronized (this.syncState) {
            switch (this.state) {
                case 1:
                    throw new FWUException(3, "device not opened");
                case 3:
                    throw new FWUException(2, "device is busy");
                default:
                    this.state = 3;
            }
        }

        boolean success = false;
        try {
            // Registering this object lets progressUpdateOccurred forward progress while the
            // download runs.
            dfux.addDFUXProgressUpdateListener(this);
            dfux.downLoadUSB(filename);
            dfux.removeDFUXProgressUpdateListener(this);
            // Success is marked only after both the download and the listener removal return
            // without error.
            success = true;
        } catch (DFUXException dfuex) {
            throw new FWUException(convertDFUXErrorCode(dfuex.getErrorCode()), "load firmware failed: " + dfuex.getMessage(), dfuex);
        } finally {
            // Removing the listener again here means it never stays attached after an exception. A
            // failure of this second removal is ignored, so it cannot mask the original error.
            try {
                dfux.removeDFUXProgressUpdateListener(this);
            } catch (DFUXException ex) {
                ;
            }
            synchronized (this.syncState) {
                // set state back
                this.state = success ? 2 : 4;
            }
        }
    }

    public void progressUpdateOccurred(DFUXProgressUpdateEvent dfuxProgressUpdateEvent) {
        int intFileType = 0;
        try {
            // An unknown type string leaves intFileType at 0, so the progress event is still
            // fired.
            intFileType = convertStrFileTypeToInt(dfuxProgressUpdateEvent.getCurrentFWType());
        } catch (Exception ex) {// ignore
        }
        // The DFUX event itself becomes the source of the forwarded event, and the percentages and
        // file are copied over unchanged.
        fireProgressUpdateEvent(new FWUProgressUpdateEvent(dfuxProgressUpdateEvent, dfuxProgressUpdateEvent.getWholePercentage(), dfuxProgressUpdateEvent.getCurrentPercentage(), intFileType, dfuxProgressUpdateEvent.getCurrentFWFile()));
    }

    //--- PRIVATE METHODS ------------------------------------------------------------------------------------------------------------------------------

    private int convertDFUXErrorCode(int dfuxErrorCode) {
        // Maps DFUX code 0 to 4, 1 to 5 and 6 to 6; any other code becomes 2.
        switch (dfuxErrorCode) {
            case 0:
                return 4;
            case 1:
                return 5;
            case 6:
                return 6;
            default:
                return 2;
        }
    }

    /**
     * Comparison ignores case, so "frm" maps to 0. A null argument throws a NullPointerException
     * rather than an FWUException.
     */
    private int convertStrFileTypeToInt(String strFileType) throws FWUException {
        if (strFileType.equalsIgnoreCase("FRM")) {
            return 0;
        }
        if (strFileType.equalsIgnoreCase("BTR")) {
            return 1;
        }

        throw new FWUException(2, "unknown or unsupported file type");
    }

    private String convertIntFileTypeToSring(int intFileType) throws FWUException {
        switch (intFileType) {
            case 0:
                return "FRM";
            case 1:
                return "BTR";
            default:
                throw new FWUException(2, "unknown or unsupported type");
        }
    }
}
