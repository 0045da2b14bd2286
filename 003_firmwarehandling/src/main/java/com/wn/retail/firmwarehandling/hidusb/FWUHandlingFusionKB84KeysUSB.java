package com.wn.retail.firmwarehandling.hidusb;

/**
 * <p>
 * FWUHandling module for device WN KB fusion 84 keys USB
 * </p>
 */
public class FWUHandlingFusionKB84KeysUSB extends AUsbHidDevice {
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
	 * pid = 0107<br>
	 * BSL-ID = 8107<br>
	 * AppDev-ID = A000
	 * </p>
	 */
	public FWUHandlingFusionKB84KeysUSB() {
		// Vendor id 0x0AA7, AppDev-ID 0xA000 and the final 65349 are the same in all modules here,
		// so only product id 0x0107 and BSL-ID 0x8107 identify this device.
		super(0x0AA7, 0x0107, 0x8107, 0xA000, 65349);
	}
	
	
	/* (non-Javadoc)
	 * @see com.wn.retail.firmwarehandling.hidusb.AUsbHidDevice#getModuleDescription()
	 */
	@Override
	public String getModuleDescription() {
		return "FWUHandling module for WN KB fusion 84 keys USB";
	}
	
	/* (non-Javadoc)
	 * @see com.wn.retail.firmwarehandling.FWUploadInterface#getModuleVersion()
	 */
	@Override
	public int getModuleVersion() {
		return (super.getModuleVersion());
	}
}
