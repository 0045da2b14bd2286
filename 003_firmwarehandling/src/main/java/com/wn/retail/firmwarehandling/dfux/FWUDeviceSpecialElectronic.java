/*
 * Describes a Special Electronic USB device to the DFUX USB firmware handling, using vendor ID
 * 0x0aa7, product ID 0x4500 and device ID 0xc500. Only two file types are known: 0 maps to FRM and
 * 1 to BTR in both convert directions. Loading type 1 also requires type 0.
 */
package com.wn.retail.firmwarehandling.dfux;

import com.wn.retail.firmwarehandling.FWUException;

/**
 * Firmware handling module for Special Electronic USB devices.
 */
public class FWUDeviceSpecialElectronic extends AFWUDeviceDfuxUSB {

    public FWUDeviceSpecialElectronic(){
        //vid = 2727
        //pid = 17664
        //dev= 50432
        super(0x0aa7, 0x4500, 0xc500);        
    }

    /**
     * The dependencies that have to be taken into account when loading a fileType.
     * Type 1 requires type 0; all other types have no dependencies.
     */
    public int[] getLoadFirmwareDependencies(int fwuType)
            throws FWUException {
        
        //default: no dependencies
        int[] dependencies = null;
        
        // Returns {0} for type 1 and null for everything else, including types the device does not
        // support.
        switch(fwuType){
            case 1:
                dependencies = new int[]{0};
                break;
            default:
                break;
        }
        
        return dependencies;
    }
    
    public String getModuleDescription() {
        return "FWUHandling module for Special Electronic USB";
    }

    public int getModuleVersion() {
        return 4002001;
    }

    /**
     * Matching ignores case; any string other than FRM or BTR gives -1.
     */
    public int convertStrFileTypeToInt(final String dfuxType){
        int rc = -1;
                 if(dfuxType.equalsIgnoreCase("FRM")){
                     rc=0;
                 }else if(dfuxType.equalsIgnoreCase("BTR")){
                     rc=1;
            }
                 return rc;
    }

    public String convertIntFileTypeToSring(int dfuxType){
        String rc;
                 switch(dfuxType) {
                    case 0:
                        rc="FRM";
                        break;
                    case 1:
                        rc="BTR";
                        break;
                default:
                    rc="Unknown Type";
                 }
                 return  rc;
    }
    
    public boolean getCapGetFWVersion(int type) {
        switch (type){
            case 0:
                return true;
            case 1:
                return true;
            default:
                return false;
        }
    }


    /**
     * Type 10 can be loaded but has neither a string mapping nor version support here.
     */
    public boolean getCapCanLoadFirmware(int type) {
        switch (type){
            case 0:
                return true;
            case 1:
                return true;
            case 10:
                return true;
            default:
                return false;
        }
    }
}
