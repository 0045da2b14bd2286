package com.wn.retail.firmwarehandling.hidusb;

import com.wn.retail.jpos.usb.HIDUSBUsbDriverAccess;

import java.io.File;
import java.util.Vector;

/**
 * 
 * Support class performing the firmware update of USB HID devices for the device classes, e.g. FWUHandlingBA63USB 
 *
 */
 public class FLUpdClass {
	
	/**
	 * The current RCS revision.
	 */
	public static final String SVN_REVISION = "$Revision: 4588 $";

	/**
	 * The date of the implementation of the current SVN revision.
	 */
	public static final String SVN_DATE = "$LastChangedDate:: 2011-04-20 13:13:04#$";

	
	/**
	 * Status bits in the first byte of a device response. During transfer they are tested as
	 * flags. After the start request the whole byte must equal COMMAND_COMPLETE.
	 */
	private static final int COMMAND_REJECT			= 0x80;
	private static final int OPERATION_IN_ERROR		= 0x40;
	private static final int FLASH_IN_PROGRESS		= 0x02;
	private static final int COMMAND_COMPLETE		= 0x01;	
	
	/**
	 * 263 equals the size of the record buffers built by getFileRecords. Each record goes out as
	 * one report of this many bytes.
	 */
	private int hidReportSize = 0x107;//263;
	/**
	 * 0 means "use the device's input report length" in readResponse.
	 */
	private int hidResponseSizeAsSet = 0 ;
	private HIDUpdateEventListener eventListener = null;
	
	private int usageNumber = 0;
	private int usagePage = 0;
	private int vendorID = 0;
	private int productID = 0;
	private int productIDdfux = 0;
	private String idString1 = null;
	private String idString2 = null;
	private int interPackageWaitTime = 0;
	
	private static boolean logenabled = false;
	private static boolean ignoreInvalidProductID = false;
	
	static{
		try{
			logenabled = java.lang.Boolean.getBoolean("HidUsb.fwu.debug");
        }catch(Exception e){}
		try{
	        ignoreInvalidProductID = java.lang.Boolean.getBoolean("HidUsb.fwu.ignoreFileID");
        }catch(Exception e){}
	}
	
	private FLUpdClass() {
		super();
	}
	
	// productIDdfux is used to find the device in its other state
	public FLUpdClass( int vendorID, int productID, int productIDdfux, int usanageNum, int usagePage, HIDUpdateEventListener listener ) {
		super();
		this.vendorID = vendorID;
		this.productID = productID;
		this.productIDdfux = productIDdfux;
		this.usageNumber = usanageNum;
		this.usagePage = usagePage;
		this.eventListener = listener;
		
		// IDs are padded and cut to their last four hex digits. Vendor 0xaa7 becomes "00000aa7",
		// then "0aa7", giving "0x0aa7:0x0200" for product 0x200. Digits above 0xffff are lost.
		String vid = ("0000" + Integer.toHexString(this.vendorID )).toLowerCase();
		String pid = ("0000" + Integer.toHexString(this.productID )).toLowerCase();
		String pidDfux = ("0000" + Integer.toHexString(this.productIDdfux )).toLowerCase();
		this.idString1  = "0x" + vid.substring(vid.length()-4) + ":" + "0x" + pid.substring(pid.length()-4);
		this.idString2  = "0x" + vid.substring(vid.length()-4) + ":" + "0x" + pidDfux.substring(pidDfux.length()-4);
		
	}
	
	
	/** Sets the wait time in miliseconds (MILLIseconds) to be spent between sending packages.
	 * 
	 * This time is used to wait for the device to be ready to receive the next package, and to wait while acquiring the status of the device.
	 * @param millis int the wait time in MILLIseconds to be spent between sending packages.
	 * 
	 */
	public void setInterPackageWaitTime(int millis){
		this.interPackageWaitTime = millis;
	}
	
	
	/** Sets the report size in bytes for the USB package length
	 * 
	 * Device specific setter 
	 * @param size int > 0 
	 */
	public void setHidReportSize(int size){
		this.hidReportSize = size;
	}
	
	/** Sets the response size in bytes to be read from device as status response. 
	 * 
	 * Device specific setter. 
	 * @param size int > 0
	 */
	
	public void setResponseSize(int size){
		this.hidResponseSizeAsSet = size;
	}
	
	/**
     * Get the firmware version, which is currently loaded on the device.
     *  
     * @return firmware version as String 
     * @throws FLUpdException
     */
	public String getCurrentFirmwareVersion() throws FLUpdException {

	    HIDUSBUsbDriverAccess hiddev = null;
	    
        try {
            hiddev = this.getOpenedDevice();
            String vendorPruductID = hiddev.getVendorProductId();
            hiddev.close();
            
            // The version is the third of exactly four colon-separated fields. Any other field
            // count fails as E_FAILURE.
            final String []elements = vendorPruductID.split("\\:");
            if (elements.length != 4 ) {  // ProductID does not contain firmware version
                throw new Exception("firmware version not available");
            }
            return elements[2];
            
        } catch (Exception e) {
        	throw new FLUpdException(FLUpdException.E_FAILURE,"cannot get current firmware version: " +e.getMessage(), e);
        }

    }
	 
	public void performFFWUpdate(String firmwareFileName) throws FLUpdException {
	    
	    HIDUSBUsbDriverAccess hiddev;
	    // downLoadFromAPP is never changed from 0, so every step guarded by it below runs.
	    int downLoadFromAPP = 0;
	    
	    fireInfoEvent("validating firmware file...");	    
	    //open firmware file, check if it is valid and if it is the correct type
		{
			logln("validate firmware file...");
			final HIDFWFileInfo fileInfo = new HIDFWFileInfo(firmwareFileName);
			
			// Setting the system property HidUsb.fwu.ignoreFileID skips this product ID check.
			if (!ignoreInvalidProductID ) {
    			if(fileInfo.getProductID() != this.productID)
    			{
    			    throw new FLUpdException(FLUpdException.E_INVALID_FILE,"wrong firmware file for specified device (wrong productID)");
    			}
			}

		
			//get device, if possible
		    fireInfoEvent("open USB HID device...");
            logln("open hid device...");
			hiddev = this.getOpenedDevice();
			
			try {

			    //start update operation and wait until the request is accepted
	            fireInfoEvent("start flash update operation...");	           
	            logln("send start command...");
				{
					logln("sendStartDownloadRequest-start");
					if(downLoadFromAPP == 0 )
					{
						// The first start request gets no response read. The handle is closed
						// because the device is expected to re-enumerate, possibly under
						// productIDdfux, which getOpenedDevice also accepts.
						this.sendStartDownloadRequest(hiddev);
					}
					logln("hiddev.close.call");
					hiddev.close();
					logln("hiddev.close.return");
				
					//wait for reenumeration
					try{ Thread.sleep(2000); }catch(InterruptedException e){}
			        logln("reenumeration...");
			                
					// Up to 20 tries, 1 s apart, after the 2 s wait: about 21 s in all. The last
					// failure is rethrown.
					for(int i=0; i<20; i++){
						fireInfoEvent("re-open try "+i);  
			            logln("re-open try "+i);
						//find devices
						try{
							hiddev = this.getOpenedDevice();
							break;
						}catch (FLUpdException ex){
							if(i >= 19){
								throw ex;
							}
							try{ Thread.sleep(1000); }catch(InterruptedException e){}
						}
					}
	
		            logln("send start command...");
					logln("sendStartDownloadRequest-start");
					if(downLoadFromAPP == 0)
					{
						// After re-enumeration the start request must be answered with exactly
						// COMMAND_COMPLETE. Otherwise the update aborts, naming the status if it
						// is a known code.
						this.sendStartDownloadRequest(hiddev);
						
						int res = this.readResponse( hiddev );
						if( res != COMMAND_COMPLETE )
						{
						    String txtRet = "" + res;
						    switch( res ){
						    case COMMAND_REJECT:txtRet = "COMMAND_REJECT"; break;
						    case OPERATION_IN_ERROR:txtRet = "OPERATION_IN_ERROR";break;
						    case FLASH_IN_PROGRESS:txtRet = "FLASH_IN_PROGRESS";break;
						    }
					            
						    throw new FLUpdException(FLUpdException.E_FAILURE, "cannot start update operation: status response = " + txtRet );
						}
					}
				}
				
				//get array of file records
				final byte [][] aRecordSet = this.getFileRecords(fileInfo.getFileData());
				
				//start data transfer
	            fireInfoEvent("transfer file...");
	            logln("transfer file...");
				this.fireProgressEvent(  0, fileInfo.getFile() );				
				if(downLoadFromAPP == 0)
				{
					final byte []bufFFWue = new byte[this.hidReportSize];
	                final int outputLength = hiddev.getOutputLength();
	                final byte []buf = new byte[outputLength];
				    
	                for( int i = 0; i < aRecordSet.length; i++ )
	                {
	                	int sendpos = 0;
	                	int remainder = this.hidReportSize;
	                	for(int j = 0; j < this.hidReportSize; j++)
	                		bufFFWue[j] = 0;

	                	System.arraycopy(aRecordSet[i], 0, bufFFWue, 0, aRecordSet[i].length);	                
	                	while(sendpos<this.hidReportSize){
		                	try{
		                		Thread.sleep(interPackageWaitTime);
		                	}catch(InterruptedException e){}
		            		
		            		// A record is written in chunks of outputLength, with the last chunk
		            		// cut to what remains. With 263 and 64 that gives 64, 64, 64, 64, 7:
		            		// five writes.
		            		int ccount = outputLength;
		            		if(remainder <= ccount)
		            			ccount = remainder;
		            		
		                	System.arraycopy( bufFFWue, sendpos, buf, 0, ccount);

		            		// 2 s write timeout. A negative return is a driver error code, turned
		            		// into text by getHIDErrorDescription.
		            		int ret = hiddev.write(buf, ccount, 2000 );
		            		remainder -= outputLength;
		                	if( ret < 0 )
		                	{
		                		throw new FLUpdException(FLUpdException.E_FAILURE, "cannot send package " + (i+1) + " of " + aRecordSet.length + ":" + this.getHIDErrorDescription(ret) );
		                	}
		                	sendpos = sendpos + outputLength;
	                	}
	                		                	
	                	// After every record but the last, status is polled until
	                	// FLASH_IN_PROGRESS clears. A reject or error bit aborts. Progress is
	                	// (i+1)*10000/n, for example 2500 after record 3 of 12.
	                	if( i < aRecordSet.length - 1 )
	                	{
	                		boolean bi = false;                		
    	                	while(!bi){
    	                		try{
    	                			Thread.sleep(interPackageWaitTime);
    	                		}catch(InterruptedException e){}
    	                		//write finished?
    	                		int res = this.readResponse(hiddev);
    	                		//check for errors
    	                		if( (res & COMMAND_REJECT) != 0 )
    	                		{
    	                			throw new FLUpdException(FLUpdException.E_FAILURE, "sending package " + (i+1) + " of " + aRecordSet.length + " failed: COMMAND REJECT" );
    	                		}
    	                		else if( (res & OPERATION_IN_ERROR) != 0 )
    	                		{
    	                			throw new FLUpdException(FLUpdException.E_FAILURE, "sending package " + (i+1) + " of " + aRecordSet.length + " failed: OPERATION_IN_ERROR" );
    	                		}
    	                		
    	                		if( (res & FLASH_IN_PROGRESS) == 0 )		                		
    	                		{
    	                	        this.fireProgressEvent( (i+1) * 10000 / aRecordSet.length, fileInfo.getFile() );
    	                			break;
    	                		}
    	                		else
    	                		{
	                    			// An extra 50 ms on top of interPackageWaitTime while
	                    			// flashing. The loop ends only when the bit clears or
	                    			// readResponse throws after its 5 s timeout.
	                    			try{ Thread.sleep(50); }catch(InterruptedException e){}
    	                		}
    	                	}
	                	}
	                	else
	                	{
	                		//last package --> do not wait for write to finish
	                		this.fireProgressEvent(9999, fileInfo.getFile());
	                	}	                	
	                }
				}
                
                // The device is re-found as after the start request. 10000 is reported only once
                // it is back.
                logln("close device...");
				hiddev.close();

				try{ Thread.sleep(2000); }catch(InterruptedException e){}
				
				for(int i=0; i<20; i++){
					fireInfoEvent("re-open try "+i);  
		            logln("re-open try "+i);
					//find devices
					try{
						hiddev = this.getOpenedDevice();
						break;
					}catch (FLUpdException ex){
						if(i >= 19){
							throw ex;
						}
						try{ Thread.sleep(1000); }catch(InterruptedException e){}
					}
				}
               
                logln("download done");
				this.fireProgressEvent(10000, fileInfo.getFile());
				
			}
			finally {
			    // hiddev may already be closed here. Any exception is swallowed so it never
			    // replaces the failure already in flight.
			    try {
    				logln("hiddev.close.call");
                    hiddev.close();
	                logln("hiddev.close.return");
			    } catch( Exception e ) { /*do not rethrow*/ }
			}
			
		}
	}

	

	private void fireProgressEvent(int curProgress, File curFileName) {
		if (this.eventListener != null) {
			this.eventListener.hIDUpdateEventOccured(new HIDProgressUpdateEvent(this, curProgress, curProgress,curFileName));
		}
	}
	
	
	private void fireInfoEvent(String info) {
		if (this.eventListener != null) {
			this.eventListener.hIDEventInfoOccured(new HIDUpdateEventInfo(this, info));
		}
	}
	
	/**
	 * finds the device with correct vendor and product IDs
	 * and with correct usage number and usage page and opens it.
	 * If several matching devices or no matching device are found, an exception is thrown.
	 * 
	 * @return the opened device
	 */
	private HIDUSBUsbDriverAccess getOpenedDevice() throws FLUpdException {

		int firstFoundInstance = -1;
		int deviceCount = 0;
		
		// Instances are scanned from 0 upward; each is opened, its ID read, and closed again.
		// Failing opens at instances 0 to 2 are skipped. From 3 on, or once a match exists, the
		// first failing instance ends the scan.
		for( int instNo = 0; ; ++instNo )
		{
		    final HIDUSBUsbDriverAccess hiddev = new HIDUSBUsbDriverAccess();
			hiddev.setDeviceParams( instNo, usageNumber, usagePage );
			logln( "getOpenedDevice-1: hiddev.open.call" + " instNo="+ instNo + "; usageNo="+usageNumber+", usagePage="+usagePage);
			//open next device
			int ret = hiddev.open();
			logln("getOpenedDevice-1: hiddev.open.return sucessfully");
			
			//if the return value is negative, we did not find a device
			if( ret >= 0 )
			{
				//if we got a device, check its IDs
				final String currentIDString = hiddev.getVendorProductId().toLowerCase();
				logln("getOpenedDevice-1: currentIDString is " + currentIDString);
				//close device before throwing exception
				logln("getOpenedDevice-1: hiddev.close.call 1");
				hiddev.close();
				logln("getOpenedDevice-1: hiddev.close.return sucessfully");
				
				//wait for reenumeration, in case it starts now
				try{ Thread.sleep(50); }catch(InterruptedException e){}
				
				boolean currentIsProductID1 = false;
				// startsWith, since the ID string may carry more fields after vendor and product,
				// as getCurrentFirmwareVersion relies on.
				if(currentIDString.startsWith(idString1))
				{
					currentIsProductID1 = true;
				}
				
				if( currentIsProductID1 || currentIDString.startsWith(idString2))
				{
				    if( deviceCount == 0 )
				    {
				        logln("getOpenedDevice-1: found first device");
				    
				        firstFoundInstance = instNo;
				        deviceCount++;
				    }
				    else
				    {
				        logln("getOpenedDevice-1: " +" found consecutive device");
				        
				        // This condition is always true, so a second matching device always ends
				        // the search with an exception.
				        if (0 == 0 ) {				        
    				        throw new FLUpdException(FLUpdException.E_FAILURE, "cannot open HID device: several devices of same type found, ensure there is only one device connected and retry!");
				        }
				    }
				}
			}
			// stop searching at the first failing instance from instance 3 on or after a match
			else if( (instNo >= 3) ||  deviceCount != 0)
			{
			    logln("getOpenedDevice-2: " + " open( instance "+instNo+") failed. ret = " + this.getHIDErrorDescription( ret ));
			    
				if (deviceCount == 0 ) {
			        throw new FLUpdException(FLUpdException.E_FAILURE, "cannot open HID device: device not connected");
				}

		        // The first match is opened again by its instance number. For example, a match at
		        // 1 and a failure at 2 reopen instance 1.
		        final HIDUSBUsbDriverAccess hidDev = new HIDUSBUsbDriverAccess();              
		        hidDev.setDeviceParams( firstFoundInstance, usageNumber, usagePage );          
		        logln( "getOpenedDevice-2: hiddev.open.call" + " instNo="+ instNo+ "; usageNo="+usageNumber+", usagePage="+usagePage);
		        ret = hidDev.open();
		        if( ret < 0 )
		        {
		            throw new FLUpdException(FLUpdException.E_FAILURE, "cannot open HID device: " + this.getHIDErrorDescription( ret ));
		        }
		        logln( "getOpenedDevice-2: hiddev.open.return sucessfully");
		        return hidDev;
			}
			
		}
	}

	private void sendStartDownloadRequest(HIDUSBUsbDriverAccess hiddev) throws FLUpdException {
		
		//start download request frame
	    int outputLength = hiddev.getOutputLength();	    
		//output length not yet available: wait and retry once
		if(outputLength < 1){
			try{
				Thread.sleep(3000);
			}catch(InterruptedException e){}
			outputLength = hiddev.getOutputLength();			
		}
	    // First chunk: byte 2 holds 1 and the rest are zero; only outputLength bytes are written.
	    // The frame is then padded to hidReportSize with zeroed chunks. With 263 and 64: 64, then
	    // 64, 64, 64, 7.
	    final byte []buf = new byte[outputLength +2 ];
	    buf[0] = 0;
		buf[1] = 0;
		buf[2] = 1;
		buf[3] = 0;
		buf[4] = 0;
		
		logln("sendStartDownloadRequest-start");
		int res = hiddev.write(buf, outputLength, 2000 );
		if( res < 0 )
		{
			throw new FLUpdException(FLUpdException.E_FAILURE, "cannot start download:" + this.getHIDErrorDescription( res ));
		}
		
		//send remaining empty packages
		    final byte []buf2 = new byte[outputLength];
		    int sendPos = outputLength;
		    // reminder counts bytes still owed for this frame. The last write is cut to it.
		    int reminder = this.hidReportSize - sendPos;
		    while(sendPos<this.hidReportSize){
			    res = hiddev.write(buf2, reminder>outputLength?outputLength:reminder, 2000 );
			    reminder -= outputLength;
		    	if( res < 0 )
		    	{
		    		throw new FLUpdException(FLUpdException.E_FAILURE, "cannot start download:" + this.getHIDErrorDescription( res ));
		    	}
		    	sendPos = sendPos + outputLength;
		     }		
		
	}
	
	/**
	 * Maps the driver's negative return codes to text. Unknown codes keep their number in the
	 * message.
	 */
	private String getHIDErrorDescription( int errorCode )
	{
		String txt;
		switch( errorCode )
		{
			case -1: txt = "timeout problem"; break;
			case -3: txt = "memory allocation problem"; break;
			case -2: txt = "read/write error"; break;
			case -10: txt = "device disconnected"; break;
			default: txt = "other error (errorCode=" + errorCode + ")"; break;
		}
		return txt;
	}
	
	
	/**
	 * returns the status code as integer
	 * 
	 * @param hiddev
	 * @return
	 */
	private int readResponse(HIDUSBUsbDriverAccess hiddev) throws FLUpdException {		

	    //see if we get any answer
	    
	    
	    int inputReportLength = hiddev.getInputLength();
	
	    // use the response size if it was set explicitly
	    final byte []buf = new byte[this.hidResponseSizeAsSet != 0 ? this.hidResponseSizeAsSet : inputReportLength];

        logln("inputReportLength as received by device = " + inputReportLength +", inputReportLength used = " + buf.length);
        
        // 5 s read timeout. Zero bytes counts as a missing response, as does any negative code.
        final int res = hiddev.read( buf, buf.length, 5000 );
        if( res == 0 )
        {
        	throw new FLUpdException(FLUpdException.E_FAILURE, "cannot read from device: response missing");
        }
        else if( res < 0 )
        {
			throw new FLUpdException(FLUpdException.E_FAILURE, "cannot read from device: " + this.getHIDErrorDescription(res));
        }

        String outtxt="";
		for( int i=0; i<res; i++ )
		{
			//java does not do bit ops on bytes
			final int val = 0x000000ff & buf[i];
			outtxt= outtxt +" " + val;
		}
        logln("response from device:"+outtxt);

        
        // Only the first byte is the status. The other bytes are logged above and otherwise
        // ignored.
        final int retValue = 0x000000ff & buf[0];
	    
		return retValue;
	}
	
	
	
	private byte[][] getFileRecords(byte[] filecontent)
	{
		// The first 8 file bytes are skipped. Each record is recordLength+4 bytes, where
		// recordLength is the record's first byte (0 to 255). It is copied to offset 4 of a
		// 263-byte buffer, so 255+4+4 fits exactly.
		int i = 8;
		final Vector recordVector = new Vector();
		int recordCount = 1; 
		int recordLength = 0;
		// The loop stops when fewer than 4 bytes remain past i. Example: first byte 0x10 copies 20
		// bytes and moves i on by 20.
		while( i < filecontent.length - 3  )
		{
		    recordLength = 0x000000FF & filecontent[i]; // record start
		    if( logenabled )
		    	System.out.println( "=====FLUpdClass.java:getFileRecords(): Record#"+recordCount+", length is "+recordLength );
			final byte[] buf = new byte[263];
			buf[0] = 0;
			buf[1] = 0;
			buf[2] = 2;
			buf[3] = 0;

			System.arraycopy(filecontent, i, buf, 4, recordLength + 4);
			recordVector.add(buf);

			i += 2 /* crc */ + 1 /* length */ + 1 /* type */ 
			   + recordLength                        /* data */; 	
	        recordCount++;
		}
		
		// Data for last record = empty
		{
		    // A closing record with length byte 0 is always appended. It is sent last, and no
		    // status wait follows it.
		    final byte[] buf = new byte[263];
    		buf[0] = 0;
    		buf[1] = 0;
    		buf[2] = 2;
    		buf[3] = 0;
		    buf[4] = 0;
		    recordVector.add(buf);
		}		
		
		final byte[][] res = new byte[recordVector.size()][];
		for (i = 0; i < recordVector.size(); i++) {
			res[i] = (byte[]) recordVector.elementAt(i);

		}
		return res;
	}
	
	private void logln(String log){
		if(logenabled) System.out.println( "=====FLUpdClass.java:"+log );
	}

}
