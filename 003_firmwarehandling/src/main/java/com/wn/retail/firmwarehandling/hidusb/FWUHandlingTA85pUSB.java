package com.wn.retail.firmwarehandling.hidusb;

/**
 * <p>
 * FWUHandling module for device TA85p USB
 * </p>
 */
public class FWUHandlingTA85pUSB extends AUsbHidDevice {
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
	 * pid = 0101<br>
	 * BSL-ID = 8101<br>
	 * AppDev-ID = A000
	 * </p>
	 */
	public FWUHandlingTA85pUSB() {
		super(0x0AA7, 0x0101, 0x8101, 0xA000, 65349);
	}
	
	/* (non-Javadoc)
	 * @see com.wn.retail.firmwarehandling.hidusb.AUsbHidDevice#getModuleDescription()
	 */
	@Override
	public String getModuleDescription() {
		return "FWUHandling module for WN TA85p USB";
	}
	
	/* (non-Javadoc)
	 * @see com.wn.retail.firmwarehandling.FWUploadInterface#getModuleVersion()
	 */
	@Override
	public int getModuleVersion() {
		return (super.getModuleVersion());
	}
	
}
