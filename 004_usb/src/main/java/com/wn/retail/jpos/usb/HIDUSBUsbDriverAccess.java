package com.wn.retail.jpos.usb;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The USB HID access library for JavaPOS devices connected to USB HID (Human Interface Device) class. <br>
 * This class  is a USB driver usage abstraction for JavaPOS devices which uses USB HID Class to connect. <br>
 *  <br>
 * The native USB access is provided by the library WNUsbHidHelper.
 *
 */
public class HIDUSBUsbDriverAccess {

	 /** @version: revision of this implementation: {@value} */
    public static final String VSS_REVISION = "$Revision:: 15    $";
    /** @version: modification time of this file */
    public static final String VSS_DATE = "$Modtime:: 22.05.:7 13:00 $";

    /**
     * This is static, so it is shared by every instance. main can overwrite it from its first
     * argument.
     */
    private static int    verbose = 0;

    // possibe values for return-values.
    /** return value for read-timeouts  */
    public static final int  RET_TIMEOUT     = -1;
    /** return value for other read/write-errors  */
    public static final int  RET_ERR_RW      = -2;
    /** return value for out-of-memory  */
    public static final int  RET_NOMEM       = -3;
    /** return value if the device is disconnected */
    public static final int  RET_DISCONNECTED  = -10;

    private int outLength = -1;
    private int inLength = -1;
    private int usbVendorID  = -1;
    private int usbProductID = -1;
    private int usbBcdValue  = -1;
    private volatile int nativeData = 0;
    private volatile int instanceNumber = 0;
    private volatile int usageNumber = 0;
    private volatile int usagePage = 0xFF45;
    private volatile int useWinAPITransparently = 0;

    /** usage number for table top scanners */
    public static final int TYPE_SCANNER_TABLE = 0x4A00;
    /** usage number for hand held scanners */
    public static final int TYPE_SCANNER_HANDHELD = 0x4B00;
    /** usage number for displays */
    public static final int TYPE_DISPLAY = 0x2400;

    /** isClaimed result: device is not claimed */
    public static final int CLAIMED_NO = 0;
    /** isClaimed result: device is claimed by this application */
    public static final int CLAIMED_YES = 1;
    /** isClaimed result: device is claimed by another application */
    public static final int CLAIMED_YES_OTHERWISE = 2;

    static
    {
    	// The native library loads once, when the class initialises. If it cannot be found, an
    	// UnsatisfiedLinkError escapes here, and the class cannot be used for the rest of the run.
    	System.loadLibrary("WNUsbHidHelper");

    	try
    	{ 
    		// Boolean.getBoolean is true only when the property equals "true", ignoring case.
    		// Under a security manager that denies property access, verbose stays 0.
    		if (Boolean.getBoolean("WNJavaPOS.debug.usb"))
    		{
    		 verbose = 2; 
    		}
    	}
    	catch (SecurityException ex) { }

    }

    /**
     *
     * @param instance int
     * @param usage int
     */
    public void setDeviceParams (int instance, int usage)
    {
	// This form leaves usagePage and useWinAPITransparently as they were.
	this.instanceNumber = instance;
        this.usageNumber = usage;
    }


    /**
     *
     * @param instance int
     * @param usage int
     * @param usagePage int
     */
    public void setDeviceParams (int instance, int usage, int usagePage)
    {
	// This form leaves useWinAPITransparently as it was.
	this.instanceNumber = instance;
        this.usageNumber = usage;
        this.usagePage = usagePage;
    }


   /**
    *
    * @param instance     int
    * @param usage        int
    * @param usagePage    int
    * @param useWinApi    int
    */
   public void setDeviceParams (int instance, int usage, int usagePage, int useWinApi)
   {
	this.instanceNumber = instance;
       this.usageNumber = usage;
       this.usagePage = usagePage;
       this.useWinAPITransparently=useWinApi;
   }


    /**
     * Opens the device selected by the device parameters.
     * @return int, negative on error
     */
    public native int open ();

    /**
     * Checks whether the device is claimed.
     * @return CLAIMED_NO, CLAIMED_YES, CLAIMED_YES_OTHERWISE or a negative value on error
     */
    public native int isClaimed();


    /**
     * Retrieves the standard String Descriptors mentioned in USB-specification.
     * @param    stringIndex Index of the expected standard info
     * @param    languageID ISO language id of the expected language
     * @return a String containing the requested information or <NULL> if not found
     */
    public native String getStringDescriptor( int stringIndex, int languageID );

    /**
     * @return the manufacturer string descriptor in language 0x0409 (english US).
     */
    public String getManufacturerName()
    {
    	return getStringDescriptor( 0x01, 0x0409 );
    }

    /**
     * @return the product name string descriptor in language 0x0409 (english US).
     */
    public String getProductName()
    {
    	return getStringDescriptor( 0x02, 0x0409 );
    }

    /**
     * @return the serial number string descriptor in language 0x0409 (english US).
     */
    public String getSerialString()
    {
	return getStringDescriptor( 0x03, 0x0409 );
    }

    /**
     * Retrieve the VendorID, ProductID and BCD value of the connected device. If an instance number is set
     * also provide this.
     *
     * @return a string "0x<VendorId-4hex-digits>:0x<productId-hex4>:<BCD-4hex-digits>[:<instance>]",
     *         or an empty string if the device is not opened
     */
    public String getVendorProductId()
    {
    	// This method returns an empty string rather than null when the device is not opened, so
    	// it never returns null.
    	if( !isOpened() )
    	{
    		return "";
    	}

    	// Padding to eight digits and keeping the last four gives exactly four digits. 0x12
    	// becomes "0012", a value above 0xFFFF loses its upper digits, and the initial -1 becomes
    	// "ffff".
    	String vendor = "0000" +  Integer.toHexString( usbVendorID );
	vendor = vendor.substring( vendor.length()-4 );

    	String product = "0000" + Integer.toHexString( usbProductID );
	product = product.substring( product.length()-4 );

    	String bcd = "0000" + Integer.toHexString( usbBcdValue );
	bcd = bcd.substring( bcd.length()-4 );

    	String result =  "0x" + vendor + ":0x" + product + ":" + bcd;

    	// The instance is appended whenever it is zero or more, so the default instance 0 still
    	// adds ":0". Example: vendor 0x0AB1, product 0x12, BCD 0x100 and instance 0 give
    	// "0x0ab1:0x0012:0100:0". The hex digits are lowercase.
    	if( instanceNumber >= 0 )
    	{
    		result +=  ":" + instanceNumber;
    	}

    	return result;
    } // getVendorProductId

    /**
     * Closes the device.
     * @return int, negative on error
     */
    public native int close ();


    /**
     * Writes data to the device.
     * @param data byte[]
     * @param length int
     * @param timeout int
     * @return int
     */
    public native int write (byte[] data, int length, int timeout);

    /**
     * Writes the whole buffer to the device.
     * @param data byte[]
     * @param timeout int
     * @return int
     */
    public int write (byte[] data, int timeout)
    {
	// This passes the full array length to the native write, so a null array fails here with
	// NullPointerException.
	return write(data, data.length, timeout);
    }

    /**
     * Reads data from the device.
     * @param data byte[]
     * @param length int
     * @param timeout int
     * @return int
     */
    public native int read (byte[] data, int length, int timeout);

    /**
     * Reads into the whole buffer from the device.
     * @param data byte[]
     * @param timeout int
     * @return int
     */
    public int read (byte[] data, int timeout)
    {
	return read (data, data.length, timeout);
    }


    /**
     * @return true if the device is opened
     */
    public boolean isOpened ()
    {
        // The open state rests only on nativeData being nonzero. Nothing else in this class sets
        // or clears it.
        return nativeData != 0;
    }

  /**
   * @return the output report length
   */
  public int getOutputLength ()
  {
    return outLength;
  }

  /**
   * @return the input report length
   */
  public int getInputLength ()
  {
    return inLength;
  }


  
    //======================================================================
    // main
    //======================================================================

    /**
     * Main for Testing. Can test the device interactively.
     * @param args String[] String[0] verbose-level (0..2)
     *                      String[1] 2=interactive device test
     *                      String[2] usage number (optional)
     *                      String[3] instance number (optional)
     */
    public static void main (String[] args)
    {
		if (args.length < 2)
		{
	    	System.out.println("calling error:");
	    	System.out.println("call with  <verboselevel> 2 <usageNo> <instanceNo=0> \n\t to enter interactive mode");
	    	System.out.println("e.g. call <name> 2 2 0x2400 0           for displays");
	    	System.out.println("e.g. call <name> 2 2 0x4B00 0           for hand held scanners");
            System.out.println("e.g. call <name> 2 2 0x4A00 0           for table top scanners");

	    	System.exit(1);
		}
		try {
		    // A non-numeric level leaves verbose unchanged, which may be the value set from the
		    // system property.
		    verbose       = Integer.parseInt(args[0]);
		}
		catch (NumberFormatException e) {
		}

		// Mode "1" does nothing, so main returns at once. Only "2" enters the interactive loop.
		if (args[1].equals("1"))
		{
		}
		if (args[1].equals("2"))
	  {
		String str = "";
		int len =        0;
		int instance=0;

		int usage = TYPE_SCANNER_HANDHELD;
		int usagePage = 0xFF45;
		int transpMode = 0;
		int timeout = 5000;

		if( args.length > 2 )
			usage = string2Int( args[2], usage );

		if( args.length > 3 )
			instance = string2Int( args[3], instance );

		HIDUSBUsbDriverAccess d = new HIDUSBUsbDriverAccess();

		boolean e = false;
		byte[] data = new byte[200];

		// The two-argument form keeps usagePage at its default 0xFF45 and leaves transparent mode
		// at 0.
		d.setDeviceParams( instance, usage);

		while (true)
		{
			e = false;
			System.out.print("command>");
			System.out.flush();
			StringBuffer s = new StringBuffer(300);
			s.setLength(0);
            try
			{
                int read;
               // Input is read byte by byte up to a line feed or end of input. Bytes are cast
               // straight to char, so multi-byte characters are not decoded. A trailing carriage
               // return is removed later by trim().
               while (((read = System.in.read()) != -1) && (read != 10))
                {
                	s.append( (char)read );
                }
                if ((read == -1) && (s.length() == 0))
                	return;
            }
			catch (IOException ex)
			{
            	// An input error ends the loop, but only after the current command has run.
            	e = true;
            }
			str = s.toString().trim();
			String argv[] = tokenizeString(str);
			if( str.length() < 1 )
			{
				continue;
			}
			// Only the first character selects the command, and case matters: 't' tests the claim
			// while 'T' reads a string descriptor, and 's' shows status while 'S' sets parameters.
			switch (str.charAt(0))
			{
				case 'q':
				    return;

				// query details of device or its statuses.
				case 's':
					System.out.println("device status:");
					System.out.println("device isOpened():"+d.isOpened());
				break;

				// do something with device.
				case 'o':
					System.out.println("try to open device:");
					int from = d.open ();
					if (from < 0)
						System.out.println ("OPEN ERROR: ret="+from);
				break;
				case 'c':
					System.out.println("try to close device");
					int ret = d.close ();
					if (ret < 0)
						System.out.println ("CLOSE ERROR: ret="+ret);
				break;

				case 'v':
					System.out.println("try to getVendorProductId device:");
					String vidpid = d.getVendorProductId();
					if( vidpid == null )
					{
						System.out.println("getVendorProductId ERROR: null returned.");
					}
					else
			    	{
        			System.out.println( "getVendorProductId() returns \"" + vidpid + "\"" );
			    	}
				break;

				case 'T':
					int stringIndex = 0;
					int languageID = 0;

					if( argv.length > 1 )
					{
						stringIndex = string2Int( argv[1], stringIndex );
					}

					if( argv.length > 2 )
					{
						languageID = string2Int( argv[2], languageID );
					}
					System.out.println( "getting String descriptor with idx=" + stringIndex + ", langID=" + languageID  );
					String strDescriptor = d.getStringDescriptor(stringIndex, languageID);
					if( strDescriptor == null )
					{
						System.out.println( "String is null (not found)"  );
					}
					else
					{
    				    System.out.println( "String is '" + strDescriptor + "'"  );
					}
				break;

				case 't':
					System.out.println("check if device is claimed");
					ret = d.isClaimed();
					if (ret < 0)
	    			{
						System.out.println ("ISCLAIMED ERROR: ret="+ret);
    				}
					else
	    			{
    				  System.out.println ("ISCLAIMED returns ret="+ret+
        				" (0=not claimed,1=here claimed,2=claimed by another appl)");
	    			}
				break;

				case 'S':
					// Any argument left out is reset to its default here, not kept from the
					// previous settings. A bare "S" therefore sets usage 0 and instance 0.
					int usageTemp = 0;
		    		int usagePageTemp = 0xFF45;
		    		int transpModeTemp = 0;
		    		int instanceTemp = 0;

					if( argv.length > 1 )
					{
						usageTemp = string2Int( argv[1], usageTemp );
					}

					if( argv.length > 2 )
					{
						usagePageTemp = string2Int( argv[2], usagePageTemp );
					}

					if( argv.length > 3 )
					{
						instanceTemp = string2Int( argv[3], instanceTemp );
					}

					if( argv.length > 4 )
					{
						transpModeTemp = string2Int( argv[4], transpModeTemp );
					}

                               System.out.println ("usage#       is  0x" + Integer.toHexString( usageTemp ));
                               System.out.println ("usagePage#   is  0x" + Integer.toHexString( usagePageTemp ));
                               System.out.println ("transpMode#  is  0x" + Integer.toHexString( transpModeTemp ));
                               System.out.println ("instance#    is  0x" + Integer.toHexString( instanceTemp ));

                               d.setDeviceParams( instanceTemp, usageTemp, usagePageTemp, transpModeTemp );

                               System.out.println ("current usage#        is 0x" + Integer.toHexString( d.usageNumber ));
                               System.out.println ("current usagePage#    is 0x" + Integer.toHexString( d.usagePage ));
                               System.out.println ("current instance#     is 0x" + Integer.toHexString( d.instanceNumber ));
                               System.out.println ("current transpMode#   is 0x" + Integer.toHexString( d.useWinAPITransparently ));
				break;

				case '?':
				case 'h':
					System.out.println("S <usageNo> {<usage=0xFF45>] [<instanceNo=0>] [<transp=0>] set USB values");
					System.out.println("             use usageNo=0x2400 for display");
			    	System.out.println("             use usageNo=0x4B00 for hand held scanner");
            	    System.out.println("             use usageNo=0x4A00 for table scanner");

					System.out.println("o                       open device");
					System.out.println("v                       getVendorProductId");
					System.out.println("c                       close device");
					System.out.println("t                       test if claimed");
					System.out.println("C         <not impl>    check if connected");
					System.out.println("T <idx> [<langID>]      get String Descriptor (text) with idx and lang ID");
			    	System.out.println("                        0 Manufacturer String (as defined by usb standard)");
			    	System.out.println("                        1 Product String (as defined by usb standard)");
			    	System.out.println("                        2 Serial Number (as defined by usb standard)");

					System.out.println("s                       show status");

					System.out.println("wB|wb                   write beep enable/disable");
					System.out.println("we                      write enable");
					System.out.println("wd                      write disable");
					System.out.println("wR                      write reset");
					System.out.println("wr                      write report config");
                System.out.println("ww xx xx xx xx xx       writes a number of hex values to the device...\n");

         	System.out.println("wt                      write self-test");
					System.out.println("ws                      write send status");
					System.out.println("r   <timeout> [<length>]          read and wait");
				break;

				case 'r':
                	timeout = 5000;
                	if( argv.length > 1 )
                	{
    	                timeout = string2Int( argv[1], timeout );
                	}

                	int readLength = d.getInputLength();
                	if( argv.length > 2 )
                	{
        	            // A length that is present but cannot be parsed falls back to 512, not to
        	            // the input report length.
        	            readLength = string2Int( argv[2], 512 );
                	}
                	if( readLength < 0 )
                	{
                		System.out.println("READ ERROR: invalid length "+readLength+", device not opened?");
                		break;
                	}

               	System.out.println("try to read , timeout="+timeout );
               	// reads in its own thread so the command prompt stays available
                	class ReadThread extends Thread
                	{
                        	HIDUSBUsbDriverAccess d;
                        	byte[] buff = null;
				 int timeout;

                        	ReadThread(HIDUSBUsbDriverAccess d, int bufflen, int timeout)
				 {
                          	  this.d = d;
			                      buff = new byte[bufflen];
				            this.timeout = timeout;
				}

                        	public void run ()
				 {
    					     int  ret = 0;

	            				System.out.println("starting read of "+buff.length+" bytes");

               				ret = d.read( buff, buff.length, timeout );
		            			System.out.println("read returns : ret="+ret);
					        for( int i = 0; i < ret; ++i )
			            	{
		       		      // The dump prints 16 bytes per row, each row prefixed by its hex offset
		       		      // (0x0, 0x10, 0x20 and so on). The loop runs only while i < ret, so a
		       		      // negative return code prints no data.
		       		      if( (i%0x10) == 0 )
		    	                {
		            				System.out.print("\n\t0x"+Integer.toHexString(i)+":");
					         }
        						// Masking with 0xFF prints the byte unsigned, so (byte)-1 shows
        						// "ff" and not "ffffffff". Leading zeros are not printed, so 0x05
        						// shows "5".
        						System.out.print(" "+Integer.toHexString (buff[i]&0xFF));
				  	 }
				 	 System.out.println("");
				}
                }
                // The read runs on its own thread, so the prompt stays responsive while it waits
                // for the timeout. Several reads can be started on the same device at once.
                new ReadThread(d, readLength, timeout).start();
		break;

		case 'w':  // all write calls.
			// The timeout is reset here, so a timeout given to an earlier "r" command does not
			// carry over to writes.
			timeout = 5000;
			// The default 'i' matches no write sub-command. A bare "w" therefore falls to the
			// default branch and writes nothing.
			int csr = 'i';
			boolean doWrite = true;

			if( str.length() > 1 )
			{
				csr = str.charAt( 1 );
			}

			// The buffer holds the output report length plus 512 bytes, leaving room for the
			// longest "ww" list typed at the prompt.
			data = new byte[d.getOutputLength() + 512];

           for (int i=0; i<data.length; i++)
           {
				data[i] = 0;
           }

			switch( csr )
			{
				case 'r':
					// write report config
	  				data[0] = (byte)0x21;
	  				System.out.println("sending report config");
				break;

				case 't':
					// write test device
	  				data[0] = 0;
	  				data[1] = (byte)0x10;
	  				System.out.println("sending test");
				break;

				case 's':
					// write device status
	  				data[0] = 0;
	  				data[1] = (byte)0x20;
					System.out.println("sending status");

				break;

				case 'w':
				{
					// write variable # of values
				 	int i = 0;
				 	for( i = 1; i < argv.length; ++i )
				 	{
				 		try
					 	{
							// Token i goes to byte i-1, so the first hex value after "ww" lands at
							// offset 0. Masking keeps only the low byte, so "1FF" sends 0xFF.
							data[i-1] = (byte)(Integer.parseInt( argv[i], 16 ) & 0x000000FF);
					 	}
						catch( NumberFormatException ex )
					 	{
							System.out.println("error: wrong format number #"+i );
							break;
					 	}
					} // for


	 				// Clearing doWrite stops the fixed 11-byte write below from sending this
	 				// buffer a second time.
	 				doWrite = false;
					if( i < argv.length )
						break;
					len = argv.length-1;
					ret = d.write(data, len, timeout);
			        System.out.println("write returns with "+ret);
					break;
				}

				case 'B':
				    data[0] = 0x14;
	  				System.out.println("sending beep enable");
					break;
				case 'b':
				    data[0] = 0x18;
		  				System.out.println("sending beep disable");
					break;
				case 'd':
					data[0] = 0x12;
	  				System.out.println("sending disable");
				break;
				case 'e':
					data[0] = 0x11;
	  				System.out.println("sending enable");
				break;
				case 'R':
					data[0] = (byte)0x00;
	  				data[1] = (byte)0x40;
	  				System.out.println("sending reset");
	  				break;

				default:
					doWrite = false;
					break;

			} // switch

			if( doWrite )
			{
				// The fixed commands always send 11 bytes, clamped to the buffer length.
				len = 11;

				if( len > data.length )
				{
					len = data.length;
				}
				ret = d.write(data, len,timeout);
       			System.out.println("write returns with "+ret);
			}
		break; // all write calls

		default:
			System.out.println("??");
		break;
		}

		if (e)
	    	return;
			} // while true.
		} // if
    }


    /**
     * Tries to convert a string into a int. If a prefixed '0x' is present a conversion to hex number,
     * otherwise a decimal number is assumed.
     *
     * @param  arg          string to convert
     * @param  defaultValue this value is returned if conversion faile.
     * @return an integer.
     */
    public static int string2Int( String arg, int defaultValue )
    {
    	int result = defaultValue;

	try
    	{
    	  		// Only a lowercase "0x" prefix selects hex. "0X10", a bare "0x" and hex beyond
    	  		// 0x7FFFFFFF all fail to parse and give defaultValue. A null arg throws
    	  		// NullPointerException, which is not caught.
    	  		if( arg.startsWith("0x") )
    				result = Integer.parseInt( arg.substring(2), 16 );
    			else
    				result = Integer.parseInt( arg, 10 );
    		}
    		catch( NumberFormatException ex )
    		{
    		}
    	return result;
    } // string2Int



  /**
   * tokenize the string (space separated).
   * @param arg String
   * @return String[]
   */
  public static String[] tokenizeString (String arg)
  {
    // The default delimiters split on spaces, tabs and line breaks. An empty or all-blank string
    // gives an empty array, and a null string throws NullPointerException.
    StringTokenizer st = new StringTokenizer (arg);
    Vector v = new Vector ();
	while (st.hasMoreTokens ())
	  v.addElement (st.nextToken());
    String[] strs = new String[v.size ()];
    v.copyInto (strs);
    return strs;
  }
}
