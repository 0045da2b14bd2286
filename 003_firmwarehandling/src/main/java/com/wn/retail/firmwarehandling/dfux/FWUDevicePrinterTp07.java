/*
 * Handles firmware for the TP07 printer over USB and also acts as a DFUX event listener by
 * converting between numeric file types and three-letter type strings. Besides the capability and
 * dependency tables, it reads and writes the printer's serial number. For that it opens its own
 * WNPOSUSB connection with the inherited vendor and product IDs, sends raw command bytes, parses
 * the reply and closes the connection again. The TP07c subclass reuses all of this with its own
 * product and device IDs.
 */
package com.wn.retail.firmwarehandling.dfux;

import com.wn.retail.firmwarehandling.FWUException;
import com.wn.retail.jpos.usb.WNPOSUSB;

/**
 * Firmware handling module for POS printer TP07
 */
public class FWUDevicePrinterTp07 extends AFWUDeviceDfuxUSB
                                  implements DFUXEventUpdateListener {
    
    /**
     * Creates a new instance with the given device identification.
     * @param vendorID the WN vendor ID
     * @param fwProdID the actual product ID of the subject device
     * @param wnDeviceID the device ID as specified by WN
     */
    public FWUDevicePrinterTp07(int vendorID,int fwProdID, int wnDeviceID){
        
        // getSerialNumber and setSerialNumber later open the device through the inherited
        // fwVendorID and fwProductID set here.
        super(vendorID,fwProdID, wnDeviceID);
  }

    /**
     * Reported by getModuleVersion here and also by the TP07c subclass.
     */
    public static final int MODELVERSION = 4002001;  
    public static final String VERSIONDESCRIPTION = 
                                    "Firmware handling module for POSPrinter TP07";

    /** Creates a new instance. */
    public FWUDevicePrinterTp07(){
        //vid = 2727
        //pid = 17156
        //dev= 49924
        this(2727, 0x4304, 0xc304);             
    }

    /**
     * The dependencies that have to be taken into account when loading a fileType.
     */
    public int[] getLoadFirmwareDependencies(int fwuType)
            throws FWUException {
        //default: no dependencies
        int[] dependencies = null;
        
        // Type 2 needs type 9 and every other type returns null. No type is validated first, so an
        // unknown type also returns null.
        switch(fwuType){
            case 2:
                dependencies = new int[]{9};
                break;
            default:
                break;
        }
        
        return dependencies;
    }
    
    /**
     * Types 0, 1, 2, 3, 7 and 9 report a version; type 8, which the convert methods still map to
     * FNE, does not.
     */
    public boolean getCapGetFWVersion(int type) {
        switch (type){
            case 0:
                return true;
            case 1:
                return true;
            case 2:
                return true;
            case 3:
                return true;
            case 7:
                return true;
            case 9:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * Type 1 can be read but not loaded. Types 10 and 17 can be loaded but have no version
     * capability and no string mapping in this class.
     */
    public boolean getCapCanLoadFirmware(int type) {
        switch (type){
            case 0:
                return true;
            case 2:
                return true;
            case 3:
                return true;
            case 7:
                return true;
            case 9:
                return true;
            case 10:
                return true;
            case 17:
                return true;
            default:
                return false;
        }
    }

    public boolean getCapGetSerialNumber(){
    	return true;
    }
    
    public boolean getCapSetSerialNumber(){
    	return true;
    }
    
    public String getModuleDescription() {
        return VERSIONDESCRIPTION;
    }

    public int getModuleVersion(){
        return MODELVERSION; 
    }
    
    /**
     * Sends a three-byte query and reads up to 100 bytes within 1000 ms. A reply longer than two
     * bytes must start with byte 95, and the serial is the bytes after it up to the first zero.
     * For example, 95,'A','B','C',0 with ret 5 gives "ABC". A reply of exactly two bytes throws
     * code 6. A shorter reply, or one with no zero inside ret, returns null.
     */
    public String getSerialNumber() throws FWUException{

    	String serialNummber = null;
    	byte [] PrinterInfo = new byte[100];
    	byte [] PrintInfoCommand = new byte []{29 , 73 ,68};
    	int timeOut = 1000;
        int ret ;

    	WNPOSUSB usbPrinter = new WNPOSUSB();  
		usbPrinter.setDeviceParams2(fwVendorID, fwProductID, 0, 0);    
		// open the USB device
		usbPrinter.open();

        // isOpen is inherited state, not the result of the open call above. When it is false, the
        // connection just opened is closed and code 3 is thrown.
        if (isOpen ){

        	//send the command
        	usbPrinter.write(PrintInfoCommand, PrintInfoCommand.length, 2000);
        
            ret = usbPrinter.read(PrinterInfo, timeOut); 

        	if (ret> 2){
        		
            	if (PrinterInfo [0] != 95){
                    usbPrinter.close();
                    throw (new FWUException(
                    		6,
                    "getSerialNumber() Failure: invalid Header Information to get the Printer Information" + "('!=95')"));
            	}
            	
            	//get the ascii string of the serialNumber
        		for (int i = 0; i < ret; i++){
        			if (PrinterInfo [i] == 0){
        				// Starts at offset 1 to skip the header and takes i-1 bytes, so a zero at
        				// index 1 yields an empty string.
        				serialNummber = new String (PrinterInfo, 1, i-1);
        				usbPrinter.close();
        				return serialNummber;
        			}
        		}
                    		
        	} else{
        		if (ret== 2){
                    usbPrinter.close();
                    throw (new FWUException(
                    		6,
                    		" getSerialNumber() Failure: invalid Length of the Printer Information for the Serial Nummer"
                    		+ "PrinterInfoByteLength" + " ( ' == 2' ) "));
        		}
        	}          
        }else{
            usbPrinter.close();
            throw new FWUException(3,
                                "open() needs to be called before");
        }		   	
    		// Reached when fewer than two bytes arrived or no zero byte was found; the method then
    		// returns null.
    		usbPrinter.close();

    	return serialNummber;
	}
    
    /**
     * Opens the connection, checks the value, switches the printer into user setting mode, sends
     * the serial and leaves the mode again. The enter-mode write must be answered by exactly three
     * bytes equal to 55, 32, 0; only then are the serial and exit commands written. Failed writes
     * or reads end with code 6, and invalid values end with code 4.
     */
    public void setSerialNumber(String serialNummber) throws FWUException {

    	int timeOut = 2000;
    	int ret;

    	//data has to be between 1 and 8 bytes
        WNPOSUSB usbPrinter = new WNPOSUSB();
        usbPrinter.setDeviceParams2(fwVendorID, fwProductID, 0, 0);    
		// open the USB device
        int errorCode=usbPrinter.open();
        if(errorCode<0){
        	throw (new FWUException(
            		6,
            		"setSerialNumber() Failure: the Device can not be opened. Errorcode"
            		+" ('"+errorCode+"')"));
        }
        System.out.println("the Device opened successfully.");
        // Length is counted in bytes of the platform default encoding, so non-ASCII characters use
        // up the 8-byte limit faster than ASCII ones.
        if(serialNummber.getBytes().length <1 || serialNummber.getBytes().length > 8){
        	usbPrinter.close();
        	throw (new FWUException(
                    4,
                    "setSerialNumber Failure: invalid Lentgh of the serial number."
                    + "('serialNummber.getBytes().length <1 ||  serialNummber.getBytes()"
                    + ".length > 8')"));

        }
        if(serialNummber== null || serialNummber== ""){
        	System.out.println("the Device closed successfully.");
        	usbPrinter.close();
        	throw (new FWUException(
                    4,
                    "setSerialNumber Failure: invalid Lentgh of the serial number."
                    + "('serialNummber == null || serialNummber == empty string')"));
        	
        }
        byte[] snBytes = serialNummber.getBytes();
        // A final byte of 0x30 is refused, as the exception message describes.
        if(snBytes[snBytes.length-1]==0x30){
        
        	System.out.println("the Device closed successfully.");
        	usbPrinter.close();
        	throw (new FWUException(
                    4,
                    "setSerialNumber Failure: invalid serial number. This Parameter specifies the serial number "
                    + "in ASCII character’s as a string without zero at the end. The max size of string "
                    +	"is 8 characters."));
        }
		// Six header bytes are followed by the serial, and byte 3 holds the serial length plus
		// one. For example, "AB12" builds a 10-byte command with byte 3 equal to 5.
		byte [] SerialNumberCommand = new byte[ 6+ serialNummber.length()];
	  	byte[] ackCommand = new byte[100];
		

		byte[] StartCommand ={29,40,69,3,0,1,73,78}; 		// enter user setting mode
		byte[] FinishCommand={29,40,69,4,0,2,79,85,84} ; 	// exit user setting mode
	
		
		for (int i = 0; i < snBytes.length; i++){
			SerialNumberCommand[0]=29;
			SerialNumberCommand[1]=40;
			SerialNumberCommand[2]=69;
			SerialNumberCommand[3]= (byte) (serialNummber.length()+1);
			SerialNumberCommand[4]=0;
			SerialNumberCommand[5]=(byte)-127;
			SerialNumberCommand[6+i] = snBytes[i];
		}

		ret = usbPrinter.write(StartCommand, StartCommand.length, timeOut);
		if (ret != StartCommand.length){
			System.out.println("the Device closed successfully.");
            usbPrinter.close();
        	throw (new FWUException(
    	    		6,
    	            " getSerialNumber() Failure: Error while it is changing to the user setting mode. the Error code"
    	            +"( '"+ret+"' ) "
    	            ));
		}
		  
		ret = usbPrinter.read(ackCommand, 3000);
		
		// On a wrong acknowledgement length, the exit command is sent before closing so the
		// printer leaves setting mode; the result of that write is not checked.
		if (ret != 3){
			usbPrinter.write(FinishCommand, FinishCommand.length, timeOut);
         	usbPrinter.close();
			System.out.println("the Device closed successfully.");
			throw (new FWUException(
	    				6,
					    " getSerialNumber() Failure: invalid Length of user setting mode."
					    + "the Length( '"+ret+"' ) "
					    ));	
		}
		// If the three bytes differ, the method ends without writing the serial or the exit
		// command and without throwing.
		if ((ackCommand[0] == 55)&&(ackCommand[1] == 32)&&(ackCommand[2] == 0)){

		 	ret = usbPrinter.write(SerialNumberCommand, SerialNumberCommand.length, timeOut);
	         
			if (ret != SerialNumberCommand.length){
				System.out.println("the Device closed successfully.");
	         	usbPrinter.close();
	        	throw (new FWUException(
	    	    		6,
	    	            " getSerialNumber() Failure: Error while it is setting the serial number. the Error code"
	    	            +"( '"+ret+"' ) "
	    	            ));
			}
			
		 	ret = usbPrinter.write(FinishCommand, FinishCommand.length, timeOut);
	         
			if (ret != FinishCommand.length){
				System.out.println("the Device closed successfully.");
	         	usbPrinter.close();
	        	throw (new FWUException(
	    	    		6,
	    	            " getSerialNumber() Failure: Error while it is exiting from the user "
	    	            + "setting mode. the Error code"
	    	            +"( '"+ret+"' ) "
	    	            ));
			}
			System.out.println("the Device closed successfully.");
	    		usbPrinter.close();
		}

    }	
    
    /* methods used by DFUXEventUpdateListener */
    public String convertIntFileTypeToSring(int dfuxType){
        // Unknown numbers yield the text "Unknown Type" rather than an exception, unlike
        // getMappedDFUXType in the RS232 classes.
        String rc;
        switch(dfuxType) {
        case 0:
            rc="FRM";
            break;
        case 1:
            rc="BTR";
            break;
        case 2:
            rc="SST";
            break;
        case 3:
            rc="PUT";
            break;
        case 7:
            rc="FNT";
            break;
        case 8:
            rc="FNE";
            break;
        case 9:
            rc="LVF";
            break;
        default:
            rc="Unknown Type";
        }
        return  rc;
    }
    /* methods used by DFUXEventUpdateListener */
    public int convertStrFileTypeToInt(final String dfuxType){
        // Inverse of convertIntFileTypeToSring, ignoring case. An unknown string returns -1, and a
        // null argument throws NullPointerException at the first comparison.
        int rc=-1;
        if(dfuxType.equalsIgnoreCase("FRM")){
            rc=0;
        }else if(dfuxType.equalsIgnoreCase("BTR")){
            rc=1;
        }else if(dfuxType.equalsIgnoreCase("SST")){
            rc=2;
        }else if(dfuxType.equalsIgnoreCase("PUT")){
            rc=3;
        }else if(dfuxType.equalsIgnoreCase("FNT")){
            rc=7;
        }else if(dfuxType.equalsIgnoreCase("FNE")){
            rc=8;
        }else if(dfuxType.equalsIgnoreCase("LVF")){
            rc=9;
        }

        return rc;
    }




}
