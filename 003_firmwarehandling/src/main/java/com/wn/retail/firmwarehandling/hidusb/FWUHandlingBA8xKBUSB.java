package com.wn.retail.firmwarehandling.hidusb;

/**
 * <p>
 * FWUHandling module for device WN BA8xKB USB
 * </p>
 */
public class FWUHandlingBA8xKBUSB extends AUsbHidDevice {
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
	 * pid = 0105<br>
	 * BSL-ID = 8105<br>
	 * AppDev-ID = A000
	 * </p>
	 */
	public FWUHandlingBA8xKBUSB() {
		// Only the product id 0x0105 and the BSL-ID 0x8105 differ from the other modules; the
		// BSL-ID is the product id with 0x8000 added.
		super(0x0AA7, 0x0105, 0x8105, 0xA000, 65349);
	}
	
	/* (non-Javadoc)
	 * @see com.wn.retail.firmwarehandling.hidusb.AUsbHidDevice#getModuleDescription()
	 */
	@Override
	public String getModuleDescription() {
		return "FWUHandling module for WN BA8xKB USB";
	}
	
	/* (non-Javadoc)
	 * @see com.wn.retail.firmwarehandling.FWUploadInterface#getModuleVersion()
	 */
	@Override
	public int getModuleVersion() {
		return (super.getModuleVersion());
	}
	
}
