/*
 * Downloads a firmware file to a WBA24 note acceptor over a serial link and reports progress as it
 * goes. loadFirmware first polls the device's status until it is inhibited, disabled or already in
 * download mode, resetting or inhibiting it along the way. It then checks the file signature
 * through a BinFileReader and sends the file in fixed-size packages until the whole length is
 * covered. At 9600 baud it also waits for the device to confirm the flash check. The reader,
 * buffer1, readBytes and the inherited getState are shared by all steps; getState is 3 while a
 * download runs, 4 after an error and 2 once the check succeeds.
 */
package com.wn.retail.firmwarehandling.noteacceptor;

import com.wn.retail.firmwarehandling.FWUException;
import com.wn.retail.firmwarehandling.FWUProgressUpdateEvent;
import com.wn.retail.jpos.comm.Comm;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Note Acceptor Firmware Handling Module for WBA24.<br>
 */
public class FWUDeviceNoteInWba24 extends FWUDeviceNoteInUba10
{

    /**
     * Both file and block positions advance by this amount per package. For example, a 1000-byte
     * file is sent at offsets 0, 246, 492, 738 and 984, so five packages; the loop stops when
     * filePos reaches 1230.
     */
    static final int FW_BLOCK_SIZE = 246;
    /**
     * debug prints raw positions and timing, debug2 enables DBG2 output and the progress lines,
     * and debug3 enables DBG3 buffer dumps.
     */
    static boolean debug = false;
    static boolean debug2 = false;
    static boolean debug3 = false;
    static final String MODUL_DESCR_WBA24 = "Firmware Handling Module for WBA24";
    /**
     * Holds the count returned by the latest readMessage call and is checked right after each
     * read, so its value is only meaningful until the next read.
     */
    int                            readBytes = 0;
    static final int               MODUL_VERSION_WBA24 = 4000001;
    BinFileReader   binFileReader ;
    /**
     * Passed to BinFileReader as the expected signature, which checkHeader compares against the
     * start of the file.
     */
    String header = "DWLD01";               // file signature of WBA24 firmware files
	
    protected int state = 0;
    
    /**
     * Prints only when debug2 is set, prefixed with the current time.
     */
    public void DBG2(String in) {
        if (debug2) {
            System.out.println("WBA24FWDownload.DEBUG2 {" + new Date() + "}:" + in);

        }
        
    }



    /**
     * Returns the module version of this FW handling module.
     */
    public int getModuleVersion() {
        return MODUL_VERSION_WBA24;
    }


    public void DBG3(String in) {
        if (debug3) {
            System.out.println("WBA24FWDownload.DEBUG3 {" + new Date() + "}:" + in);
           
        }
      
    }


   /**
    * Replaces the reader on every call, so getBinFile returns the reader for the file given most
    * recently.
    */
   protected void setBinFileWBA24(String filename){
   binFileReader = new BinFileReader( filename,header );//File signature is "DWLD01"

   }

    /**
     * Blocks until the download finishes or fails; any protocol error ends in an FWUException with
     * code 2, while code 3 means the device is closed and code 1 means an unsupported file type.
     */
    public synchronized void loadFirmware(int fileType, String filename) throws FWUException 
    {
        File f = new File(filename);
        // Has to run before getBinFile, or binFile would point at a previous file or be null.
        setBinFileWBA24(filename);
        BinFileReader binFile = getBinFile();
        int deviceStatus = 0;
        //check device is open
        if (!isDeviceOpen) {
            throw new FWUException(3,"Error: device is not opened!");
        }
        
        if( !getCapCanLoadFirmware(fileType) ) {
            throw new FWUException(1,"Error: Filetyp for this device not supported");            
        }
        
        Comm comm = getCOM();
        long lengthOfFile = binFile.getFileLen();
        // Together with stuckCount, this detects a device that keeps reporting the same status
        // while being polled.
        int lastCommandCommand = 0;
        int stuckCount = 0;

        // poll the device until it is in a state that allows the download
        do  
        {
            waitMilliSeconds(100);
   
            sendStatusRequest(comm);
    
            // Waits up to 10000 ms for the first byte and 100 ms for each following one; fewer
            // than 5 bytes is treated as no answer.
            readBytes = readMessage(comm, buffer1, 0, buffer1.length, 10000,100);          
        
            //Check for Device response
            if( readBytes < 5 )
            {
                DBG3("Fehler X1: Buffer="+getByteArrayAsByteString(buffer1, readBytes));
                
                
                throw new FWUException(2,
                                       "Error: Device does not respond!" );
            }
             // deviceStatus still holds the previous poll's value here and lastCommandCommand the
             // one before, so the count lags one poll. On the first pass both are 0, so stuckCount
             // starts at 1.
             if( lastCommandCommand == deviceStatus)
            {
                stuckCount++;
            }
            else
            {
                stuckCount = 0;
            }
            

            // More than 200 equal statuses in a row aborts; at 100 ms per poll plus reply time,
            // that is at least about 20 seconds.
            if(stuckCount > 200){
                getState = 4;
                throw new FWUException(2,
                                       "Error: Device remains in state 0x"+Integer.toHexString(deviceStatus));
            }
            
            lastCommandCommand = deviceStatus;
            deviceStatus = getReadMessageCommand(buffer1);

            // Each handled status either breaks out toward the download or does something and
            // polls again; every unlisted status throws.
            if( deviceStatus == 0x40 ) // power up
            {  
            	DBG3(">POWER UP received...");
                DBG3("send resetDevice...");
                // After the reset the loop keeps polling until the device reaches a state that
                // allows a download.
                resetDevice(comm);
            }
            else if(deviceStatus == 0x50 ) { // ACK
            	DBG3(">ACK received...");
            }
            else if( deviceStatus == 0x1B ) { // initializing
            	DBG3(">INITIALZE received...");
                waitMilliSeconds(500);
            }
            else if( deviceStatus == 0xC3 ) { // inhibited
            	DBG3("INHIBIT RECIVED...");
                // Inhibited, disabled and download mode are the only statuses that leave the
                // polling loop.
                break;// eigentlich das gewünschte
            }
            else if( deviceStatus == 0x11 ) { // idling
            	DBG3(">IDLE received...");
                DBG3("send Inhibit...");
                // Inhibit is requested with data 1, and the next poll is expected to report the
                // inhibited state.
                setInhbit(comm, (byte) 1);
            }
            else if( deviceStatus == 0x1A ) { // disabled
            	DBG3(">DISABLED received...");
                break;
            }
            else if( deviceStatus == 0xD4 ) { // download mode
            	DBG3(">ALready in FWDOWNLOAD mode ...");
                // With 0xD4 already reported, the start request is skipped below, and buffer1
                // still holds this reply for the check that follows.
                break;// it is O.K. no more actions for now.
            }
            else if( deviceStatus == 'C' ) {// Status == Stacker FulL
                getState = 4;
                DBG3("Fehler X1: Buffer="+getByteArrayAsByteString(buffer1, readBytes));
                throw new FWUException(2,
                                            "Error: Status == Stacker FulL; download not possible");                
            }
            else if( deviceStatus == 'I' ) {// Status == Common Error
                getState = 4;
                DBG3("Fehler X2: Buffer="+getByteArrayAsByteString(buffer1, readBytes));
                throw new FWUException(2,
                                            "Error: Status =FAILURE (0x49): " +
                                            "0x"+
                                            Integer.toHexString(getReadMessageData1(buffer1)));           
            }
            else if( deviceStatus == 0xD3 ) { // download information
            
            	// Download information with data 0 forces the end of a leftover download and keeps
            	// polling; any other data aborts.
            	if( getReadMessageData1(buffer1) == 0 )
            	{
            		endDownload(  comm,buffer1,fileType );// endDownload erzwingen.
            	}
            	else
            	{// alles nicht Gut
            		DBG3("Fehler X3: Buffer="+getByteArrayAsByteString(buffer1, readBytes));
            		throw new FWUException(2,
            				"Error: Status " +
            				"0x"+
            				Integer.toHexString(deviceStatus));

            	}
                      
            }
            else {// Gerätezustand Bekannt Aber kein Download...
                
                // Any status not handled above aborts the download.
                DBG3("Fehler X3: Buffer="+getByteArrayAsByteString(buffer1, readBytes));
                throw new FWUException(2,
                                       "Error: Status " +
                                       "0x"+
                                       Integer.toHexString(deviceStatus));
            }

                
        }
        while( true );
       
        
            //start with firmware download
           fwDownloadStartTime = System.currentTimeMillis();
           // Marks the download as running; the error paths below set 4 before throwing.
           getState = 3;
           // The start request must be answered by an ACK of exactly 5 bytes. A status request
           // follows, so buffer1 holds a download status for the check below.
           if(deviceStatus != 0xD4 )
           {
            
            DBG2("start FW download");

            sendFWDownloadStartRequest(comm);
 
            readBytes = readMessage(comm, buffer1, 0, 10, 10000,100);
            
            if(getReadMessageCommand(buffer1) != 0x50 || readBytes !=5){
                
                throw new FWUException(2,
                                       "Error: Status != Ack or readbytes != 5");
            }
            
            sendStatusRequest(comm);
           
            readBytes = readMessage(comm, buffer1, 0, 10, 10000,100);
            
           }
            
            
            // Both paths arrive here with a status reply in buffer1, which must be a 6-byte
            // download status with data 0 before any package is sent.
            if(getReadMessageCommand(buffer1) == 0xD4 
            && readBytes == 6){
            
                if(getReadMessageCommand(buffer1) == 0xD4
                && getReadMessageData1(buffer1) == 0x00){//no error
                    
                    //FILL FIRMWARE DATA PACKAGE
                    int filePos = 0;
                    int blockPos = 0;
                    
                    //CHECK HEADER
                    try
                    {
                    	// A signature mismatch or an IOException while reading the header aborts
                    	// here.
                    	if(!binFile.checkHeader())
                    	{
                    	   
                    		// A signature mismatch leaves the device in download mode with nothing
                    		// sent.
                    		getState = 4;
                    		throw new FWUException(2,
                    				"Error: firmware file '"+filename+" :invalid signature");
                    	}           
                    }
                    catch(IOException e){
                        e.printStackTrace();
                        getState = 4;
                        throw new FWUException(2,
                                "Error: firmware file '"+filename+" :header could not be read");
                    }
                        
               
                    
                    // Set from each package send's result: a result of 1 makes the next pass poll
                    // the status first, and also makes this pass wait for an ACK.
                    boolean sendDataBlock = true;
                    int oldProgress = 0; //each percent 
                    while(filePos < lengthOfFile ){
                        if(sendDataBlock)
                        {
                            //CHECK FOR STATUS                            
                            do{
                                // Repeats every 50 ms while the device reports download status
                                // with nonzero data, and aborts on a short, failure or unexpected
                                // reply.
                                sendStatusRequest(comm);
                                
                                readBytes = readMessage(comm, buffer1, 0, 6, 10000,100);

                                if(readBytes < 5 ){
                                    DBG3("Fehler 1: Buffer="+getByteArrayAsByteString(buffer1, readBytes));
                                    getState = 4;                                    
                                    throw new FWUException(2, 
                                    "Error: Firmware Download: answer of Statusrequest too short");
                                }
                                
                                else if(getReadMessageCommand(buffer1) ==  'I')
                                {
                                    // For a failure reply, the byte at index 3 is shown unsigned
                                    // in hex.
                                    getState = 4;
                                    throw new FWUException(
                                        2,
                                        "Error: Firmware Download: FAILURE answer: " +
                                        "failure = 0x"+ Integer.toHexString((int)buffer1[3] & 0x000000FF));           
                                }    
                                else if(getReadMessageCommand(buffer1) !=  0xD4
                                        || readBytes !=  6)
                                {
                                	// unexpected answer: leave download mode and abort
                                	switchToUsualMode(comm, buffer1, fileType);
                                	// Switching back to the usual mode comes before the exception
                                	// so the device is not left in download mode.
                                	getState = 4;
                                   throw new FWUException(2, "Error: Status != Download Status or readBytes!=6");

                                }     
                                else if(getReadMessageData1(buffer1) != 0x00)
                                {
                                	waitMilliSeconds(50);
                                }
                          
                            }while(getReadMessageData1(buffer1) != 0x00);
                        } 
                        
                        {
                            //############ SEND A FIRMWAREPACKAGE ############             
                            sendDataBlock = sendFWDownloadDataPackage(comm,filePos,blockPos,binFile)==1;
                            // Both positions advance even when the send result is not 1, so the
                            // loop always ends once filePos passes the file length.
                            filePos += FW_BLOCK_SIZE;
                            blockPos +=FW_BLOCK_SIZE;
                            // The debug print treats the value as hundredths of a percent: 4567
                            // prints as "45.67 %".
                            int newProgress = getProgress( lengthOfFile, filePos ) ;
                            
                            if( newProgress != oldProgress )
                            {
                                if (debug2) {
                                    // A one-digit remainder is zero-padded, so 305 prints as
                                    // "3.05" and not "3.5".
                                    int newPercent = newProgress % 100;
                                    String sNew = "" + newPercent;
                                    if (sNew.length() < 2) {
                                        sNew = "0" + sNew;
                                    }

                                    System.out
                                            .print("Currently downloaded ="
                                                    +
                                                    (newProgress / 100) + "." +
                                                    sNew +
                                                    " %   at address=0x" +
                                                    Integer
                                                            .toHexString(blockPos)
                                                    + "\n");
                                }

                                oldProgress = newProgress;
                                // An event is fired only when the progress value changes, with the
                                // same value passed as both progress arguments.
                                fireProgressUpdateEvent(new FWUProgressUpdateEvent(
                                        this,
                                        newProgress,
                                        newProgress,
                                        fileType,
                                        f));
                            }                           
                            if(debug)
                            {
                                System.out.println("CPos:"+filePos);
                                System.out.println("Adr:"+blockPos);
                            }
                            
                            //expect an ACK of exactly 5 bytes
                            if( sendDataBlock )
                            {
                                // Only a 5-byte ACK is accepted after a package; anything else
                                // aborts with the package offset in hex.
                                readBytes = readMessage(comm, buffer1, 0, 5, 10000,100);
                                if(readBytes != 5 || 
                                    getReadMessageCommand(buffer1) !=  0x50)
                                {
                                    DBG3("Fehler 2: Buffer="+getByteArrayAsByteString(buffer1, readBytes));
                                    throw new FWUException(2, 
                                                           "Error: Downloading Package at offset 0x"+
                                                           Integer.toHexString(blockPos)+" no ACK received!");
                                }    
                            }    
                            
                        }
                    }//while(filePos < lengthOfFile )
                }
                else{
                    getState = 4;
                    throw new FWUException(2,
                                          "Error: Download Status data 0x"+Integer.toHexString(getReadMessageData1(buffer1)));
                }
            }
            else{
                getState = 4;
                throw new FWUException(2,
                                      "Error: Status != Download Status or readbytes != 6 ");
            }
            
            // Sent once, after the last package.
            sendFWDownloadEndConfirm(comm);
                   
                
          long usedTime= System.currentTimeMillis()-fwDownloadStartTime;
          // Whole seconds, split into minutes and seconds for the debug line: 125000 ms gives
          // s=125, printed as "2:5".
          long s = usedTime/1000;
                
          if(debug)System.out.println("Download Ready , Time :"+(usedTime/100)+"."+(usedTime%100)+", = "+(s/60)+":"+(s%60)+" mm:ss needed");
          if(debug)System.out.println("Download durch");
                
          // Only at 9600 baud does the code wait for the end ACK and the flash check; at other
          // rates the method returns right after the end confirm.
          if(baudrate==9600)
          {
        	  readBytes = readMessage(comm, buffer1, 0, 10, 10000,100);
        	  if(getReadMessageCommand(buffer1) == 0x50 && readBytes == 5)
        	  {
        		  DBG2("Ack nach Download ok");
       
        		  true1://Hauptschleife
        		  while(true)
        		  {
        			  sendStatusRequest(comm);
        			  readBytes = readMessage(comm, buffer1, 0, 10, 10000,100);  
        			  // Download status with data 0x80 means the flash test is still running;
        			  // getState becomes 4 but polling continues after the one-second wait.
        			  if(getReadMessageCommand(buffer1) == 0xD4
        					  && getReadMessageData1(buffer1) == 0x80 && readBytes >= 6)
        			  {
        				  //NOT Ready with FLASHROMTEST
        				  getState = 4;
        				  DBG3("DOWNLOAD still busy, try again ; Buffer="+getByteArrayAsByteString(buffer1, readBytes));
        			  }
        			  else if(getReadMessageCommand(buffer1) == 0xD3 && readBytes == 8)
        			  {
        				  // An 8-byte download information reply with data 0 finishes the download
        				  // and is the only normal way out of this loop. With data 0x80 the flash
        				  // check failed: the device is switched back, and polling still
        				  // continues. Any other data simply polls again.
        				  if(getReadMessageCommand(buffer1) == 0xD3
        						  && getReadMessageData1(buffer1)== 0x00)
        				  {
        					  endDownload(  comm,buffer1,fileType );// endDownload erzwingen.
        					  getState = 2;
        					  if(debug)System.out.println("Download completed" );
        					  break true1;
        				  }
        				  else if(getReadMessageCommand(buffer1) == 0xD3
        						  && getReadMessageData1(buffer1)== 0x80)
        				  {
        					  getState = 4;
        					  //ERROR: FLASHROM Check failure    	
        					  switchToUsualMode(comm, buffer1, fileType);
        				  }
        			  }
        			  else
        			  {
        				  // Any other reply ends the wait with an exception.
        				  getState = 4;
        				  DBG3("Fehler 3: Buffer="+getByteArrayAsByteString(buffer1, readBytes));
        				  throw new FWUException(2,
        						  "Error: Status != Download Status ");
        			  }
        			  // poll the status again after a delay
        			  waitMilliSeconds(1000);
        		   }// Ende der Hauptschleife   	  
        	  }
        	  else
        	  {
        		  throw new FWUException(2,
        				  "Error: Status != Ack");
        	  }
          }
          else
          {
        	  if(debug)System.out.println("Download completed.Please change to normal mode");
          }

    }//end loadFirmware()   
    //--------------------------------------------------------------------

    /**
     * Returns the version of the given firmware file as text.
     */
    public String getFirmwareFileVersion(int fileType, String filename) throws FWUException
    {
    	// Replaces the shared reader too, so a later getBinFile returns this file's reader.
    	setBinFileWBA24(filename);
    	BinFileReader binFile = getBinFile();
        return binFile.getFwFileVersionWBA24();
    }
    //--------------------------------------------------------------------


    public BinFileReader getBinFile() 
    {
       // Returns null until setBinFileWBA24 has been called at least once.
       return binFileReader;
    }
	
    public String getModuleDescription() 
    {
            return MODUL_DESCR_WBA24;
    }
}
