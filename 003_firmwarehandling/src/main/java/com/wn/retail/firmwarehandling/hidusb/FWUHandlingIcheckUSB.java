package com.wn.retail.firmwarehandling.hidusb;

/**
 * <p>
 * FWUHandling module for device ICheck USB
 * </p>
 */
public class FWUHandlingIcheckUSB extends AUsbHidDevice {
	/**
	 * Version Control Revision: $Revision: 4554 $
	 */
	public static final String SVN_REVISION = "$Revision: 4554 $";
	
	/**
	 * Version Control Date: $Date:: 2011-04-07 18:04:00#$
	 */
	public final static String SVN_DATE     = "$LastChangedDate:: 2011-04-07 18:04:00#$";
	
	/**
	 * <p>
	 * vid = 0AA7<br>
	 * pid = 0202<br>
	 * BSL-ID = 8202<br>
	 * AppDev-ID = A000
	 * </p>
	 */
	public FWUHandlingIcheckUSB() {
		// Product id 0x0202 is next to the BA66 display's 0x0201. The BSL-ID again equals the
		// product id with 0x8000 added.
		super(0x0AA7, 0x0202, 0x8202, 0xA000, 65349);
	}
	
	/* (non-Javadoc)
	 * @see com.wn.retail.firmwarehandling.hidusb.AUsbHidDevice#getModuleDescription()
	 */
	@Override
	public String getModuleDescription() {
		return "FWUHandling module for WN ICheck USB";
	}
	
	/* (non-Javadoc)
	 * @see com.wn.retail.firmwarehandling.FWUploadInterface#getModuleVersion()
	 */
	@Override
	public int getModuleVersion() {
		return (super.getModuleVersion());
	}
	
}
