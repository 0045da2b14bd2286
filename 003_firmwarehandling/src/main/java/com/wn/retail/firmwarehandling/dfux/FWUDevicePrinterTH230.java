package com.wn.retail.firmwarehandling.dfux;

import com.wn.retail.firmwarehandling.FWUException;

/**
* Firmware handling module for Printer TH230.
*/
public class FWUDevicePrinterTH230 extends AFWUDeviceDfuxUSB{

    public FWUDevicePrinterTH230() {
        // The third id is the product id with bit 15 set: 0x304 | 0x8000 = 0x8304.
        super(0xAA7, 0x304, 0x8304);
    }

    public String getModuleDescription() {
        return "Firmware handling module for POSPrinter TH230";
    }

    public int getModuleVersion() {
        return 4002001;
    }

    public boolean getCapGetFWVersion(int fileType) {
        // Readable types are 0, 1, 2, 3, 7, 8 and 9; loadable ones drop 1 and add 10 and 17.
        switch (fileType) {
            case 0:
                return true; // Application
            case 1:
                return true; // Boot
            case 3:
                return true; // Put file
            case 2:
                return true; // Alternate languages
            case 7:
                return true; // Fonts
            case 8:
                return true;
            case 9:
                return true;
            default:
                return false;
        }
    }

    public boolean getCapCanLoadFirmware(int fileType) {
        switch (fileType) {
            case 0:
                return true; // Application
            case 3:
                return true; // Put file
            case 2:
                return true; // Alternate languages
            case 9:
                return true;
            case 7:
                return true; // Fonts
            case 8:
                return true; // Fonts
            // Type 10 has no string in either converter, so it maps to "Unknown Type" and no file
            // string maps back to it.
            case 10:
                return true;
            case 17:
                return true; // special type: any type to be supported
            default:
                return false;
        }
    }

    public int[] getLoadFirmwareDependencies(int fileType) throws FWUException {
        // Returns {9} for type 2 and null for every other type.
        int[] dependencies = null;
        // SST files depend on LVF
        if (fileType == 2) {
            dependencies = new int[1];
            dependencies[0] = 9;
        }
        return dependencies;
    }

    /**
     * Gets the dfux type code as a string from its specified integer code.
     * @param fileType firmware file type
     * @return string representation of firmware file type
     */
    public String convertIntFileTypeToSring(int fileType) {
        // Keep this table in step with convertStrFileTypeToInt; codes are not contiguous, and
        // unmapped ones give "Unknown Type".
        switch (fileType) {
            case 0:
                return "FRM";
            case 1:
                return "BTR";
            case 3:
                return "PUT";
            case 2:
                return "SST";
            case 9:
                return "LVF";
            case 7:
                return "FNT";
            case 8:
                return "FNE";
            default:
                return "Unknown Type";
        }
    }

    /**
     * Gets the firmware file type as an enumerated integer from its specified
     * string type.
     * 
     * @param strFileType 3-letter string representing dfux type of the file
     * @return enumerated integer value representing the firmware file type
     */
    public int convertStrFileTypeToInt(String strFileType) {
        // Case-insensitive; unknown strings give -1 and a null string throws NullPointerException.
        if (strFileType.equalsIgnoreCase("FRM"))
            return 0;
        if (strFileType.equalsIgnoreCase("BTR"))
            return 1;
        if (strFileType.equalsIgnoreCase("PUT"))
            return 3;
        if (strFileType.equalsIgnoreCase("SST"))
            return 2;
        if (strFileType.equalsIgnoreCase("LVF"))
            return 9;
        if (strFileType.equalsIgnoreCase("FNT"))
            return 7;
        if (strFileType.equalsIgnoreCase("FNE")) {
            return 8;
        }
        return -1; // not supported
    }
}
