package com.wn.retail.firmwarehandling.dfux;

import com.wn.retail.firmwarehandling.FWUException;

/**
 * Firmware handling module for Fiscal Family Controler (FFC/TH230+) USB.
 */
public class FWUDeviceFFCTH230plusUSB extends AFWUDeviceDfuxUSB
{
	public FWUDeviceFFCTH230plusUSB()
	{
		// The third id is the product id with bit 15 set: 0xF00 | 0x8000 = 0x8F00.
		super( 0xAA7, 0xF00, 0x8F00 );
	}


	public String getModuleDescription()
	{
		return "Firmware handling module for Fiscal Family Controller (FFC) of TH230+ USB";
	}

	public int getModuleVersion()
	{
		return 4002001;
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

	public boolean getCapCanLoadFirmware( int fileType )
	{
		// Version reading covers boot files (1), but loading does not; 17 appears only in this
		// list.
		switch( fileType )
		{
			case 0:
				return true; // Application
			case 2:
				return true; // Font or language files
			case 17:
				return true; // special type: any type to be supported
			default:
				return false;
		}
	}

	public int[] getLoadFirmwareDependencies( int fileType ) throws FWUException
	{
		int[] dependencies = null;

		return dependencies;
	}

	/**
	 Gets the dfux type code as a string from its specified integer code.
	 @param fileType firmware file type
	 @return string representation of firmware file type
	 */
	public String convertIntFileTypeToSring( int fileType )
	{
		// Round-trips with convertStrFileTypeToInt for 0, 1 and 2; other codes give "Unknown Type"
		// rather than an exception.
		switch( fileType )
		{
			case 0:
				return "FRM";
			case 1:
				return "BTR";
			case 2:
				return "SST";
			default:
				return "Unknown Type";
		}
	}

	/**
	 Gets the firmware file type as an enumerated integer from its specified string type.
	 @param strFileType 3-letter string representing dfux type of the file
	 @return enumerated integer value representing the firmware file type
	 */
	public int convertStrFileTypeToInt( String strFileType )
	{
		// Unknown strings give -1; a null string throws NullPointerException.
		if( strFileType.equalsIgnoreCase( "FRM" ) )
		{
			return 0;
		}
		if( strFileType.equalsIgnoreCase( "BTR" ) )
		{
			return 1;
		}
		if( strFileType.equalsIgnoreCase( "SST" ) )
		{
			return 2;
		}

		return -1; // not supported
	}


}
