package com.wn.retail.firmwarehandling.hidusb;

/**
 * <p>
 * FWUHandling module for device SniKey USB
 * </p>
 */
public class FWUHandlingSniKeyUSB extends AUsbHidDevice {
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
	 * pid = 0104<br>
	 * BSL-ID = 8104<br>
	 * AppDev-ID = A000
	 * </p>
	 */
	public FWUHandlingSniKeyUSB() {
		super(0x0AA7, 0x0104, 0x8104, 0xA000, 65349);
	}
	
	
	/* (non-Javadoc)
	 * @see com.wn.retail.firmwarehandling.hidusb.AUsbHidDevice#getModuleDescription()
	 */
	@Override
	public String getModuleDescription() {
		return "FWUHandling module for WN SniKey USB";
	}
	
	/* (non-Javadoc)
	 * @see com.wn.retail.firmwarehandling.FWUploadInterface#getModuleVersion()
	 */
	@Override
	public int getModuleVersion() {
		return (super.getModuleVersion());
	}
}
