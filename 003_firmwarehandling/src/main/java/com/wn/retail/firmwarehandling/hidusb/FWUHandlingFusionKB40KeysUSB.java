package com.wn.retail.firmwarehandling.hidusb;

/**
 * <p>
 * FWUHandling module for device fusion-KB 40 keys
 * </p>
 */
public class FWUHandlingFusionKB40KeysUSB extends AUsbHidDevice {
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
	 * pid = 0106<br>
	 * BSL-ID = 8106<br>
	 * AppDev-ID = A000
	 * </p>
	 */
	public FWUHandlingFusionKB40KeysUSB() {
		// The BSL-ID 0x8106 is the product id 0x0106 plus 0x8000, the same pattern every module
		// here follows for its two device-specific ids.
		super(0x0AA7, 0x0106, 0x8106, 0xA000, 65349);
	}
	
	
	/* (non-Javadoc)
	 * @see com.wn.retail.firmwarehandling.hidusb.AUsbHidDevice#getModuleDescription()
	 */
	@Override
	public String getModuleDescription() {
		return "FWUHandling module for WN KB fusion 40 keys USB";
	}
	
	/* (non-Javadoc)
	 * @see com.wn.retail.firmwarehandling.FWUploadInterface#getModuleVersion()
	 */
	@Override
	public int getModuleVersion() {
		return (super.getModuleVersion());
	}
}
