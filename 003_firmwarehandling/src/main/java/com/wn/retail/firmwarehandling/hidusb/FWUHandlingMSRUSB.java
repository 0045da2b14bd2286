package com.wn.retail.firmwarehandling.hidusb;

/**
 * <p>
 * FWUHandling module for device WN MSR USB
 * </p>
 * 
 */
public class FWUHandlingMSRUSB extends AUsbHidDevice {
	/**
	 * Version Control Revision: $Revision: 4593 $
	 */
	public static final String SVN_REVISION = "$Revision: 4593 $";
	
	/**
	 * Version Control Date: $Date:: 2011-04-20 14:01:00#$
	 */
	public final static String SVN_DATE     = "$LastChangedDate:: 2011-04-20 14:01:00#$";  
	
	
	/**
	 * <p>
	 * vid = 0AA7<br>
	 * pid = 0402<br>
	 * BSL-ID = 8402<br>
	 * AppDev-ID = A000
	 * </p>
	 */
	public FWUHandlingMSRUSB() {
		super(0x0AA7, 0x0402, 0x8402, 0xA000, 65349);
		
		// on Linux the response size has to be 64
		String osname = System.getProperty("os.name", "unknown").toUpperCase();
		// os.name is upper-cased first, so this is a case-insensitive substring match. A missing
		// property gives "unknown", which keeps the inherited response size.
		if (osname.indexOf("LINUX") >= 0) {
			// This can only run after super(), so it overrides whatever the base constructor set.
			super.setResponseSize(64);            // set to 64 - for Linux Java to be compatible
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.wn.retail.firmwarehandling.hidusb.AUsbHidDevice#getModuleDescription()
	 */
	@Override
	public String getModuleDescription() {
		return "FWUHandling module for WN MSR USB";
	}
	
	/* (non-Javadoc)
	 * @see com.wn.retail.firmwarehandling.FWUploadInterface#getModuleVersion()
	 */
	@Override
	public int getModuleVersion() {
		return (super.getModuleVersion());
	}
	
}
