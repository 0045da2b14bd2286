package com.wn.retail.firmwarehandling.hidusb;

/**
 * <p>
 * FWUHandling module for device WN Fusion MSR USB
 * </p>
 * 
 */
public class FWUHandlingFusionMSRUSB extends AUsbHidDevice {
	/**
	 * Version Control Revision: $Revision: 4588 $
	 */
	public static final String SVN_REVISION = "$Revision: 4588 $";
	
	/**
	 * Version Control Date: $Date:: 2011-04-20 13:13:04#$
	 */
	public final static String SVN_DATE     = "$LastChangedDate:: 2011-04-20 13:13:04#$";  
	
	
	/**
	 * <p>
	 * vid = 0AA7<br>
	 * pid = 0403<br>
	 * BSL-ID = 8403<br>
	 * AppDev-ID = A000
	 * </p>
	 */
	public FWUHandlingFusionMSRUSB() {
		// Unlike FWUHandlingMSRUSB, this module never calls setResponseSize, so it keeps the base
		// class response size on every operating system. Its ids are product 0x0403 and BSL
		// 0x8403.
		super(0x0AA7, 0x0403, 0x8403, 0xA000, 65349);
	}
	
	
	/* (non-Javadoc)
	 * @see com.wn.retail.firmwarehandling.hidusb.AUsbHidDevice#getModuleDescription()
	 */
	@Override
	public String getModuleDescription() {
		return "FWUHandling module for WN fusion MSR USB";
	}
	
	/* (non-Javadoc)
	 * @see com.wn.retail.firmwarehandling.FWUploadInterface#getModuleVersion()
	 */
	@Override
	public int getModuleVersion() {
		return (super.getModuleVersion());
	}
	
}
