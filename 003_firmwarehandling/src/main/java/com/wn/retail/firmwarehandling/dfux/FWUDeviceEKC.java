package com.wn.retail.firmwarehandling.dfux;

/**
 Firmware handling module for Electronic Key Controller (EKC).
 */
public class FWUDeviceEKC extends AFWUDeviceDfuxUSB
{
	private final static boolean autoTypeDependencyEnabled = true;



	public FWUDeviceEKC()
	{
		// The third id is the product id with bit 15 set: 0x404 | 0x8000 = 0x8404; type
		// dependencies are always enabled.
		super( 0xAA7, 0x404, 0x8404, autoTypeDependencyEnabled );
	}


	public String getModuleDescription()
	{
		return "Firmware handling module for Electronic Key Controller (EKC)";
	}

	public int getModuleVersion()
	{
		return 4002001;
	}

	public boolean getCapGetFWVersion( int fileType )
	{
		switch( fileType )
		{
			// Codes 0, 2 and 5 pair with FRM, SST and HWI in the converters; 17 is accepted only
			// for loading.
			case 0:
				return true; // Application
			case 2:
				return true; // Alternate languages
			case 5:
				return true; // Hardware initializer
			default:
				return false;
		}
	}

	public boolean getCapCanLoadFirmware( int fileType )
	{
		switch( fileType )
		{
			case 0:
				return true; // Application
			case 2:
				return true; // Alternate languages
			case 5:
				return true; // Hardware initializer
			case 17:
				return true; // special type: any type to be supported
			default:
				return false;
		}
	}


	/**
	 Gets the dfux type code as a string from its specified integer code.
	 */
	public String convertIntFileTypeToSring( int fileType )
	{
		switch( fileType )
		{
			case 0:
				return "FRM";
			case 2:
				return "SST";
			case 5:
				return "HWI";

			default:
				// Unmapped codes give this text instead of an exception.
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
		// Case-insensitive; unknown strings give -1 and a null string throws NullPointerException.
		if( strFileType.equalsIgnoreCase( "FRM" ) )
		{
			return 0;
		}
		if( strFileType.equalsIgnoreCase( "SST" ) )
		{
			return 2;
		}
		if( strFileType.equalsIgnoreCase( "HWI" ) )
		{
			return 5;
		}

		return -1; // not supported
	}

}
