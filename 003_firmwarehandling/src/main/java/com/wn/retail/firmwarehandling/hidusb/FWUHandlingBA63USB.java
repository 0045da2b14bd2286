package com.wn.retail.firmwarehandling.hidusb;

/**
 * FWUHandling module for the LineDisplay BA63 USB.
 */
public class FWUHandlingBA63USB extends AUsbHidDevice{

    /**
     * The current RCS revision.
     */
    public static final String SVN_REVISION = "$Revision: 4554 $";

    /**
     * The date of the implementation of the current SVN revision.
     */
    public static final String SVN_DATE = "$LastChangedDate:: 2011-04-07 18:04:00#$";

    /**
     * Creates an instance of FWUHandlingBA63USB.
     */
    public FWUHandlingBA63USB(){
        // In order: vendor ID; product ID that firmware files must match; alternative product ID
        // the device may show during update; usage number; usage page.
        super(0xaa7,0x200,0x8200,0xa000,0xff45); /* These are the specific ids for such a device */
    }


 // Inherit the javadoc from FWUHandling.
    public String getModuleDescription(){
        return "FWUHandling module for WN LineDisplay BA63 USB"; 
    }

    // Inherit the javadoc from FWUHandling.
    public int getModuleVersion(){
        // This only delegates, so the version reported is the base class MODULE_VERSION.
        return super.getModuleVersion();
    }



}
