package com.wn.retail.firmwarehandling.dfux;

/**
 * Firmware Handling for Thermal Printer TP07c. 
 */
public class FWUDevicePrinterTp07c extends FWUDevicePrinterTp07 {


    /**
     * Creates a new firmware upgradable device.
     */
    public FWUDevicePrinterTp07c() {
        // Same vendor as FWUDevicePrinterTp07; the product and device IDs are one higher (0x4305,
        // 0xc305).
        super(0x0aa7, 0x4305, 0xc305);      
    }


    public String getModuleDescription() {
        return "FWUHandling module for POSPrinter TP07C";
    }

    public int getModuleVersion(){
        // Reports the parent's version constant.
        return FWUDevicePrinterTp07.MODELVERSION;
    }

}
