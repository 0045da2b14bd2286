/*
 * Configures the generic DFUX RS232 handler for a fiscal controller. The constructor passes fixed
 * IDs and a device name. The overrides map FWU types 0, 1 and 2 to FRM, BTR and SST and back,
 * declare which types can be loaded or version-queried, and supply default serial settings plus a
 * timeout after the final reset.
 */
package com.wn.retail.firmwarehandling.dfux;

import com.wn.retail.firmwarehandling.FWUException;
import com.wn.retail.firmwarehandling.dfux.serial.AFWUDeviceDfuxRS232;

/**
 * Firmware handling module for Fiscal Family Controller (FFC/TH230+) RS232
 */
public class FWUDeviceFFCTH230plusRS232 extends AFWUDeviceDfuxRS232
{
	public FWUDeviceFFCTH230plusRS232()
	{
		super( 0xAA7, 0xFFFF, "FFC_____" );
	}

	public String getModuleDescription()
	{
		return "Firmware handling module for Fiscal Family Controler (FFC/TH230+) RS232";
	}

	public int getModuleVersion()
	{
		return 4003001;
	}

	public String getMappedDFUXType( int dfuxFileType ) throws FWUException
	{
		// Type 1 maps both ways but getCapCanLoadFirmware rejects it, so boot files can only be
		// version-queried. Any other type throws code 4.
		switch( dfuxFileType )
		{
			case 0:
				return "FRM";
			case 1:
				return "BTR";
			case 2:
				return "SST";
			default:
				throw new FWUException( 4, "type cannot be mapped" );
		}
	}

	public int getMappedFWUType( String fileTypeStr ) throws FWUException
	{
		if( fileTypeStr.equalsIgnoreCase( "BTR" ) )
		{
			return 1;
		}
		if( fileTypeStr.equalsIgnoreCase( "SST" ) )
		{
			return 2;
		}
		if( fileTypeStr.equalsIgnoreCase( "FRM" ) )
		{
			return 0;
		}

		throw new FWUException( 4, "type cannot be mapped" );
	}

	public boolean getCapCanLoadFirmware( int fileType )
	{
		switch( fileType )
		{
			case 0:
				return true; // Application
			case 2:
				return true; // Alternate languages
			case 17:
				return true;
			default:
				return false;
		}
	}

	public boolean getCapGetFWVersion( int fileType )
	{
		switch( fileType )
		{
			case 0:
				return true; // Application
			case 1:
				return true; // Boot
			case 2:
				return true; // Alternate languages
			default:
				return false;
		}
	}

	/**
	 * Null means no load dependencies are reported for any type.
	 */
	public int[] getLoadFirmwareDependencies( int fileType ) throws FWUException
	{
		int[] dependencies = null;
		return dependencies;
	}

	public int getDefaultBaudrate(){ return 115200;}
	public int getDefaultParity(){ return 1;}
	public int getDefaultDatabits(){ return 8;}
	public int getDefaultStopbits(){ return 1;}
	public int getDefaultHandshake(){ return 0;}

	/**
	 * The value is in milliseconds: 22000 ms is 22 seconds.
	 */
	public int getConfReadStatusTimeoutAfterFinalReset(){return 22000;} // 22s
}
