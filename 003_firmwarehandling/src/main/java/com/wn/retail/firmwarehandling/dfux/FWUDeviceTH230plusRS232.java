package com.wn.retail.firmwarehandling.dfux;

/**
 * Firmware Handling for Thermal Printer TH230+ RS232.
 */
public class FWUDeviceTH230plusRS232 extends FWUDeviceTH230RS232 {

    /**
     * Creates a new firmware upgradable device.
     */
    public FWUDeviceTH230plusRS232() {
        // Only the module name differs; all commands and mappings come from FWUDeviceTH230RS232.
        super("TH230_2_");      
    }

    public String getModuleDescription() {
        return "Firmware handling module for TH230+ RS232 (also TH230+ via FFC)";
    }
}
