package com.wn.retail.firmwarehandling.hidusb;

/**
 * <p>
 * FWUHandling module for device LineDisplay BA66 USB
 * </p>
 */
public class FWUHandlingBA66USB extends AUsbHidDevice {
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
	 * pid = 0201<br>
	 * BSL-ID = 8201<br>
	 * AppDev-ID = A000
	 * </p>
	 */
	public FWUHandlingBA66USB() {
		// Arguments follow the Javadoc above: vendor id, product id, BSL-ID and AppDev-ID, then
		// 65349, which every module in this package passes unchanged.
		super(0x0AA7, 0x0201, 0x8201, 0xA000, 65349);
	}
	
	/* (non-Javadoc)
	 * @see com.wn.retail.firmwarehandling.hidusb.AUsbHidDevice#getModuleDescription()
	 */
	@Override
	public String getModuleDescription() {
		return "FWUHandling module for WN LineDisplay BA66 USB";
	}
	
	/* (non-Javadoc)
	 * @see com.wn.retail.firmwarehandling.FWUploadInterface#getModuleVersion()
	 */
	@Override
	public int getModuleVersion() {
		return (super.getModuleVersion());
	}
	
}
