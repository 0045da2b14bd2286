/*
 * Describes the TP07c printer on RS232 to the generic DFUX serial firmware handling. It states
 * which numeric file types can be loaded or can report a version, which type must be loaded along
 * with another, and how numeric types map to and from three-letter DFUX type strings. The base
 * class gets vendor ID 0x0aa7, product ID 0xffff and a module name. A type added to one mapping
 * method needs the matching entry in the other so the two stay inverses.
 */
package com.wn.retail.firmwarehandling.dfux;

import com.wn.retail.firmwarehandling.FWUException;

/**
 * Firmware handling module for Thermal Printer TP07c RS232
 */
public class FWUDevicePrinterTP07cRS232 extends AFWUDeviceDfuxRS232 {

    /**
     * Creates a new firmware upgradable device.
     */
    public FWUDevicePrinterTP07cRS232() {
        super(0x0aa7, 0xffff, "TP07c232");
    }

    public String getModuleDescription(){
        return "Firmware handling module for POSPrinter TP07C RS232";
    }
    public int getModuleVersion(){
        return 4003001;
    }

    /**
     * Type 1 is listed only for version reading, not here, and type 17 appears only in this table.
     */
    public boolean getCapCanLoadFirmware(int type) {
        switch (type){
            case 0:
                return true;
            case 2:
                return true;
            case 3:
                return true;
            case 7:
                return true;
            case 8:
                return true;
            case 9:
                return true;
            case 17:
                return true;
            default:
                return false;
        }
    }

    public boolean getCapGetFWVersion(int type) {
        switch (type){
            case 0:
                return true;
            case 1:
                return true;
            case 2:
                return true;
            case 3:
                return true;
            case 7:
                return true;
            case 8:
                return true;
            case 9:
                return true;
            default:
                return false;
        }

    }

    /**
     * Returns null, not an empty array, when a type needs nothing else. For example, type 2 yields
     * {9}, so type 9 goes along with it, while type 9 itself yields null.
     */
    public int[] getLoadFirmwareDependencies(int fwuType)
            throws FWUException {
        //check if type is known or not
        validateFWUType(fwuType);
        
        //default: no dependencies
        int[] dependencies = null;
        
        switch(fwuType){
            case 2:
                dependencies = new int[]{9};
                break;
            default:
                break;
        }
        
        return dependencies;
    }

    /**
     * Inverse of getMappedFWUType over the seven types 0, 1, 2, 3, 7, 8 and 9; any other number
     * throws FWUException code 4 instead of returning a value.
     */
    public String getMappedDFUXType(int wpuType) throws FWUException {
        String dfuxtype;
        switch(wpuType){
            case 0:
                dfuxtype = "FRM";
                break;
            case 1:
                dfuxtype = "BTR";
                break;
            case 2:
                dfuxtype = "SST";
                break;
            case 3:
                dfuxtype = "PUT";
                break;
            case 7:
                dfuxtype = "FNT";
                break;
            case 8:
                dfuxtype = "FNE";
                break;
            case 9:
                dfuxtype = "LVF";
                break;
            default:
                throw new FWUException(4,
                        "type cannot be mapped");
        }
        return dfuxtype;
    }

    /**
     * Matching ignores case, so "sst" gives 2. A null argument throws NullPointerException at the
     * first equalsIgnoreCase call rather than the code 4 exception.
     */
    public int getMappedFWUType(String dfuxType) throws FWUException {
        
        if (dfuxType.equalsIgnoreCase("BTR")){
            return 1;
        }
        else if (dfuxType.equalsIgnoreCase("FRM")){
            return 0;
        }
        else if (dfuxType.equalsIgnoreCase("PUT")){
            return 3;
        }
        else if (dfuxType.equalsIgnoreCase("SST")){
            return 2;
        }
        else if (dfuxType.equalsIgnoreCase("FNT")){
            return 7;
        }
        else if (dfuxType.equalsIgnoreCase("FNE")){
            return 8;
        }
        else if (dfuxType.equalsIgnoreCase("LVF")){
            return 9;
        }
        else {
            throw new FWUException(4,
                    "type cannpt be mapped");
        }
    }
    
    /**
     * Version comparison is not offered for this device; every call throws FWUException code 1.
     */
    public int compareFWVersion(String primaryFWVersion, 
            String secondaryFWVersion) throws FWUException {
        throw new FWUException(1, "not supported");
    }

}
