package com.wn.retail.jpos.printertools;
import com.wn.retail.jpos.comm.CommException;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileInputStream;

/**
 * A class that provides service methods that are useful for servicing compatible printers.
 */
public class PrinterUtilsTHxxx implements PrinterUtilsConsts, ILUDevice, ItemListener
{
    private String gPrinterName = "";
    /**
     * Lines prefixed with "TNo." are printed only when this is 3 or less. With the default 999,
     * pure trace lines are dropped and most error texts are printed without the prefix.
     */
    private int gTracePrio = 999;
    private static final byte[] TRANSMIT_PRINTER_DIAG = { 29, 73, 64 };   // GS I @
    private static final byte[] DISABLE_ASB = { 29, 97, 0 };              // GS a 0
    private static final byte[] INITIALIZE_PRINTER = { 27, 64 };          // ESC @
    /**
     * -1 is the signed Java byte for 0xFF. The validation loop compares file bytes against the
     * same value.
     */
    private static final byte[] END_DOWNLOAD = { 29, -1 };                // <1D><FF> = end of download
    private PrinterUtilsHelper helper = null;
    private boolean usegui;

    /**
     * Use the Serial Port to send a Boot file
     * @param port          Port
     * @param flow          Flow Control
     * @param file          The filename of the Boot file
     * @param dsr           Check DSR?
     * @return              0 when the download was run, 1 if the file is invalid or does not fit the printer,
     *                      -1 if the file name is too short or the communication parameters could not be set.
     */
    private int boot_DownLoad(String port, String flow, String file, boolean dsr)
    {
        int error = 0;                          // '0' if all is ok; otherwise, as soon as an error occurred it is '1'
        String strLine = "";
        String str1;
        byte[] readBuffer;                      // buffer for read
        // A one-element array so that validateBootFWFile can hand back a second result besides its
        // boolean return.
        boolean[] is210New = new boolean[1];    // [0] is set to true if the file is valid for TH210-3, otherwise false for TH210-2 or not TH210
        
        String errMsg;                          // error messages
        boolean flowIsOnHardware = false;       // Hardware-Flow-Control ?
        
        // The 42 blanks must be longer than 24 minus the longest title, or substring(0, 24) below
        // throws. For example, "  Revision" (10 chars) plus 42 blanks is cut to 24, and " : " then
        // starts the value at column 27.
        String padding = "                                          ";
        String pointspace2 = " : ";
        String pointspace4 = "  ";
        
        // port != USB
        // set the communication-parameters for the current port
        if(port.compareToIgnoreCase("USB") != 0)
        {   
            int[] params;                           // params = <baudRate><dataBits><parity><stopBits><flow>
            
            RS232ParameterFactory.RS232Params rs = getRS232Params( port );
            params = rs.getParamArrayBaudDataParityStopFlow();
            
            if ( flowIsOnHardware == true )
            {
                params[4] = 0;               // params[4] = <flow>
            }     
        
            if (!localSetParams(params)) 
            {
                errMsg = "Error: cannot set communication parameters" + "\n";
                if(gTracePrio <= 3) {
                	outMessage("TNo.390: " + errMsg);
                }
                // Does not return yet. The file checks below still run, and if the file passes,
                // the error test after them returns -1.
                error = 1;
            }            
        }
        // end of: set the communication-parameters for the current port
       
        if ( flow.compareTo( "hardware" ) == 0)
        {
            flowIsOnHardware = true;
        }
        
        strLine = gPrinterName + " *****************";
        str1 = "***************** Boot download for";
        str1 = str1 + strLine + "\n";
        textboxAdd( str1 );
        
        errMsg = "";
        
        int actBytes;
        long numBytes = 0;
        long numBytesL = 0;
        
        String suffix = "";         // the suffix of the file
        
        strLine = gPrinterName;
        
        is210New[0] = false;
        // File content is checked before the length and suffix tests and before the port is
        // opened. An invalid file returns 1.
        if ( !validateBootFWFile( file, is210New ) )
        {
            outMessage("ERROR: invalid file selected or file could not be opened for reading\n");
            return 1;
        }
        
        // Only an exact, case-sensitive match of the printer name gets this check. For every other
        // name the flag in is210New is ignored.
        if ( strLine.compareTo("TH210") == 0 )
        {
            if ( this.checkisNewTH210() )
            {
                // A TH210 that checkisNewTH210 reports as new takes only files that
                // validateBootFWFile flagged, and an older one rejects flagged files. Together the
                // two branches require the flag to match the printer.
                if ( is210New[0] == false )
                {
                    outMessage("ERROR: selected file is not to be used for TH210-3 printer\n");
                    return 1;
                }
            } 
            else
            {
                // Connected printer is a TH210-2, but file is for TH210-3?
                if ( is210New[0] == true )
                {
                    outMessage("ERROR: selected file is to be used for TH210-3 printer only, not for older ones!\n");
                    return 1;
                }
            }
        }
        
        // This is the length of the path string, not of the file. At least 5 characters are needed
        // so the last 3 can be taken as the suffix, e.g. "a.pbt" gives "pbt".
        int filelength = file.length();             // the length of the file
        if (filelength < 5)
        {
            error = 1;
            if(gTracePrio <= 3) {
                outMessage("TNo.502: fileLength to short " + "\n");
            }
        }
        else
        {
            suffix = file.substring(filelength-3, filelength);
            // Another suffix is not an error: the file is still sent, but without the header and
            // end-mark check and without the separate header writes.
            if (suffix.compareToIgnoreCase("PBT") != 0)
            {
                if(gTracePrio <= 3) {
                    outMessage("TNo.503: " + 
                    "unknown file extension. ( "+suffix+" }" + "\n");
                }
            }
        }
        
        if (error == 1)
        {
            return -1;
        }
        
        // Only in GUI mode is the port reopened, checked for DSR and given its parameters again.
        // Otherwise the port keeps the state it already had.
        if (usegui)
        {
            localClosePort();
            if (!localOpenPort(port, 7112, 0))
            {
                errMsg = "Error: "+port+" is in use"+"\n";
                if(gTracePrio <= 3) {
                	outMessage("TNo.504: " + errMsg);                
                } else {
                	outMessage(errMsg);
                }
                error = 1;
            }
            else
            {
                if(gTracePrio <= 3) {
                	outMessage("TNo.505: " + 
                    port+" opened"+"\n");
                }
            }
          
            try 
            {
                if (error==0 && dsr==true)
                {
                    // A low DSR line counts as no device. A CommException from the query is
                    // handled by the catch below.
                    if (!helper.comport.getDSR())
                    {
                        errMsg = "Error: no device detected!"+"\n";
                        if(gTracePrio <= 3) {
                        	outMessage("TNo.506 " + errMsg);                        
                        } else {
                        	outMessage(errMsg);
                        }
                        error = 1;
                    }
                }
            }
            catch (CommException err)
            {
                errMsg = "Error: cannot get state of DSR-line"+"\n";
                if(gTracePrio <= 3) {
                	outMessage("TNo.507 " + errMsg);                
                } else {
                	outMessage(errMsg);
                }
                error = 1;
            }
                
            if (error==0)
            {
                int[] params;
        
                RS232ParameterFactory.RS232Params rs = getRS232Params( port );
                params = rs.getParamArrayBaudDataParityStopFlow();
                
                // Here a flow argument of exactly "hardware" (case-sensitive) sets params[4] to 0
                // before the parameters are applied.
                if ( flowIsOnHardware == true )
                {
                    params[4] = 0;               // params[4] = <flow>
                }     
             
                if(gTracePrio <= 3) {
                	outMessage("TNo.510: " + 
                    " params[0]= " + params[0] + " params[1]= " + params[1] + "\n");
                    
                	outMessage("TNo.511: " + 
                    " params[2]= " + params[2] + " params[3]= " + params[3] + "\n");            
                
                    outMessage("LNo.512: " +
                    " params[4]= " + params[4] + "\n");
                }
                
                if (!localSetParams(params))
                {
                    errMsg = "Error: cannot set communication parameters" + "\n";
                    if(gTracePrio <= 3) {
                    	outMessage("TNo.514 " + errMsg);
                    } else {
                    	outMessage(errMsg);
                    }
                    error = 1;
                }
            }
        }
        
        if (error==0)
        {
            // DTR is set for serial and USB ports alike, and also when the port was not reopened.
            if (!localSetDTR(true))
            {
                errMsg = " Error: can not set DTR-bit" + "\n";
                if(gTracePrio <= 3) {
                	outMessage("TNo.520: " + errMsg);
                } else {
                	outMessage(errMsg);
                }
                error = 1;
            }
        }
    

        if (error==0)
        {
            outMessage("Please wait "+"\n");
            localPortWrite( SELECT_PRINTER, 1000 );
            // GS a 0 turns off automatic status back, so unsolicited status bytes cannot mix into
            // the diagnostic replies read below.
            localPortWrite( DISABLE_ASB, 1000 );
            localPortWrite( INITIALIZE_PRINTER, 1000 );  // ESC @ = Initialize the printer (0x1B, 0x40)
                    
            // Cleared before the reads below, which all judge success by helper.numBytes > 0.
            helper.numBytes = 0;
            
            FileInputStream fileInputStream = null;            
            try {
                    fileInputStream = new FileInputStream(new File(file));                           
            }
            catch (Exception err)
            {
                try 
                {
                    if (fileInputStream!=null)
                    {
                        fileInputStream.close();
                        fileInputStream = null;
                    }
                } catch (Exception err1) {}
                
                outMessage("Error: file not found: " + file + "\n");
                 if(gTracePrio <= 3) {
                	 outMessage("TNo.522: " + errMsg);
                 } else {
                	 outMessage(errMsg);
                 }
                error = 1;
            }
        
            if (error==0)
            {
                try 
                {
                    // check the boot file: it has to start with ESC [ } and to hold the end mark GS 0xFF
                    int totalRead = 0;
                    boolean headerFound = false;
                    boolean endFound = false;
                    boolean lastWasGS = false;       // the block read before ended with GS
                    if (suffix.compareToIgnoreCase("PBT") == 0)
                    {
                        while (true)
                        {
                            byte[] block = new byte[1024];
                            int read = fileInputStream.read(block);
                            if (read <= 0)
                            {
                                break;
                            }
                            if (totalRead == 0)
                            {
                                // A first read shorter than 1024 bytes ends the scan with
                                // totalRead still 0, so such a file is reported both as empty and
                                // as not valid.
                                if (read < block.length)
                                {
                                    break;
                                }
                                if (block[0] != 27)
                                {
                                    totalRead += read;
                                    break;
                                }
                                // Indexes 1 and 2 exist because this first block was read in full
                                // (1024 bytes).
                                if (block[1] == 91 && block[2] == 125)
                                {
                                    headerFound = true;
                                }
                            }
                            // The GS of the end mark can be the last byte of one block and its
                            // 0xFF the first byte of the next, e.g. offsets 1023 and 1024 of the
                            // file. The scan stops at the block after the first block that ends in
                            // GS, so later bytes are not searched.
                            if (lastWasGS)
                            {
                                // the end mark may be split between two blocks
                                if (block[0] == -1)
                                {
                                    endFound = true;
                                }
                                break;
                            }
                            if (read > 1)
                            {
                                for (int o = 0; o < read - 1; o++)
                                {
                                    if (block[o] == 29 && block[o + 1] == -1)
                                    {
                                        endFound = true;
                                        break;
                                    }
                                }
                            }
                            if (block[read - 1] == 29)
                            {
                                lastWasGS = true;
                            }
                            totalRead += read;
                        }
                        
                        if (totalRead == 0)
                        {
                            outMessage("Error: boot file is empty: " + file + "\n");
                            error = 1;
                        }
                        if (!headerFound || !endFound)
                        {
                            outMessage("Error: boot file is not valid: " + file + "\n");
                            error = 1;
                        }
                        if (error == 1)
                        {
                            if(gTracePrio <= 3) {
                            	outMessage("TNo.524: " + errMsg);
                            } else {
                            	outMessage(errMsg);
                            }
                        }
                        else if (fileInputStream!=null)
                        {
                            // reopen the file to transmit it from its start
                            fileInputStream.close();
                            // The scan above consumed the stream up to where it stopped, so a
                            // fresh stream is needed for the transmission.
                            fileInputStream = null;
                            fileInputStream = new FileInputStream(new File(file));
                        }
                    }
                  
                    // ask the printer for its diagnostic reply before the transmission
                    if ( error==0 )
                    {
                        str1 = "";
                        localPortWrite((new String(TRANSMIT_PRINTER_DIAG) + "/").getBytes(), 1000);
                        localPortReadCount(6, 2000, (byte)'/');
                        if ( helper.numBytes > 0 )
                        {
                            readBuffer = helper.readBuffer;
                            int bytesRec = readBuffer.length;
                            // Byte 0 of the reply is skipped. The text ends at the first NUL or
                            // CR, or at the end of readBuffer. For example, the bytes x, 'A', 'B',
                            // 0 give "AB".
                            for ( int i = 1; i < bytesRec; i++)
                            {
                                if ( readBuffer[i] == 0 || readBuffer[i] == '\r' )
                                {
                                    break;
                                }
                                char ch = ( char )readBuffer[ i ];
                                str1 = str1 + ch;
                            }
                        }
                        else
                        {
                            // if the buffer is empty, give an error message
                            error = 1;
                            // No byte of the file has been sent when this fails, so the printer is
                            // left as it was before the download.
                            outMessage(" Error: Please, check the flash-firmware " + "\n");
                        }
                    }
                
                    // transmission stage
                    if ( error==0 )
                    {
                        byte[] str = new byte[3];
                        
                        // For a PBT file the first 3 bytes (the ESC [ } header checked above) and
                        // the next 5 bytes go out as separate writes, each followed by
                        // helper.warten(200), before the bulk data. Other suffixes send the whole
                        // file in 256-byte chunks.
                        if (suffix.compareToIgnoreCase("PBT") == 0) 
                        {
                             int cnt = str.length;
                             byte[] fob = new byte[3];            // fob = firstOfBoot
                             int len = fileInputStream.read(fob);        
                             for (int o = 0; o < str.length; o++) 
                             {
                                int i=fob[o];
                                str[o] = ( byte )((i) & 0xFF);
                             }
                             localPortWrite(str, 2000);
                   
                             helper.warten(200);
                             
                             str = new byte[5];
                             fob = new byte[5];
                             len = fileInputStream.read(fob);          
                             for (int o = 0; o < str.length; o++) 
                             {
                                int i=fob[o];
                                str[o] = ( byte )((i) & 0xFF);
                             }
                             localPortWrite(str, 2000);
                   
                             helper.warten(200);
                             
                             cnt = cnt + str.length;               
                        }
                        
                        // transmit the rest of the file
                        while (true)
                        {
                            byte[] buffer = new byte[256];
                            byte[] c1 = new byte[256];                // a temp. buff
                            for (int o = 0; o < c1.length; o++)       // the temp. buff must be set
                            {
                                c1[o] = ( byte )0;                    // to zero => binary transmission
                            }
                            actBytes = fileInputStream.read(c1);
                        
                            if (actBytes <= 0)
                            {
                                break;
                            }
                
                            // Counts only the bytes sent by this loop. The 8 bytes written
                            // separately for a PBT file are not included.
                            numBytes += actBytes;
                            // Only the last, short chunk gets a buffer of its own length, so the
                            // zeroed tail of c1 is not sent. For example, 600 bytes go out as 256,
                            // 256 and 88.
                            if ( actBytes < c1.length )
                            {    // c1 is too big?
                                buffer = new byte[actBytes];
                            }
                            for (int o = 0; o < buffer.length; o++) 
                            {
                                int i=c1[o];
                                // Masking and casting back keeps the byte unchanged. For example,
                                // -1 becomes 255 as an int and -1 again as a byte.
                                buffer[o] = ( byte )((i ) & 0xFF); // int to byte
                            }
                
                            localPortWrite(buffer, 16000);
                            helper.warten(100);
                            
                            // With full 256-byte reads, this prints at 8192, 16384, 24576 bytes
                            // and so on. The > 4095 test excludes 0.
                            if (numBytes>4095 && numBytes%8192==0) 
                            {
                                numBytesL = numBytes;
                                errMsg = "  act. download (bytes) = " + "\"" + numBytes + "\"" + "\n";
                                if(gTracePrio <= 3) {
                                	outMessage("TNo.530: " + errMsg);
                                } else {
                                	outMessage(errMsg);
                                }                        
                            }
                        }
                            
                        // Prints the final count unless the last progress line already showed it.
                        // For example, 20000 bytes give progress lines at 8192 and 16384 and then
                        // 20000 here, while exactly 16384 bytes print nothing extra.
                        if (numBytesL < numBytes) 
                        {
                            errMsg = "  act. download (bytes) = " + "\"" + numBytes + "\"" + "\n";
                            if(gTracePrio <= 3) {
                            	outMessage("TNo.531: " + errMsg);
                            } else {
                            	outMessage(errMsg);
                            }                    
                        }    
                              
                        // End of data file transmission
                        if (port.compareToIgnoreCase("USB") != 0) {
                            helper.warten(16000);         
                        } else {
                            localPrinterReset(port, 3000, 4711);                
                        }                     
                    }
                    // end of transmission stage
                  
                    // reply after the download
                    String newBootReply = "";
                    if ( error==0 )
                    {
                        newBootReply = "";
                        localPortWrite((new String(TRANSMIT_PRINTER_DIAG) + "/").getBytes(), 1000);
                        localPortReadCount(6, 2000, (byte)'0');
                        if ( helper.numBytes > 0 )
                        {
                            readBuffer = helper.readBuffer;
                            int bytesRec = readBuffer.length;
                            for ( int i = 1; i < bytesRec; i++)
                            {
                                if ( readBuffer[i] == 0 || readBuffer[i] == '\r' )
                                {
                                    break;
                                }
                                char ch = ( char )readBuffer[ i ];
                                newBootReply = newBootReply + ch;
                            }
                        }
                        else
                        {
                            newBootReply = "";
                        }
                    }
                      
                    // no reply: end the download explicitly and ask again
                    String lastBootReply = "";
                    if ( error==0 )
                    {
                        // Only when the printer gave no reply right after the data is the
                        // end-of-download mark sent. The second request is made in both cases.
                        if (newBootReply.compareTo("") == 0 )
                        {
                            localPortWrite(END_DOWNLOAD, 3000);
                            helper.warten(16000);
                        }
                        lastBootReply = "";
                        localPortWrite((new String(TRANSMIT_PRINTER_DIAG) + "/").getBytes(), 1000); 
                        localPortReadCount(6, 2000, (byte)'1');
                        if ( helper.numBytes > 0 )
                        {
                            readBuffer = helper.readBuffer;
                            int bytesRec = readBuffer.length;
                            for ( int i = 1; i < bytesRec; i++)
                            {
                                if ( readBuffer[i] == 0 || readBuffer[i] == '\r' )
                                {
                                    break;
                                }
                                char ch = ( char )readBuffer[ i ];
                                lastBootReply = lastBootReply + ch;
                            }
                        }
                        else
                        {
                            lastBootReply = "";               
                        }
                    }
                    
                    int downloadState = 0;     // 0 = no boot firmware, 1 = download completed, 2 = last boot firmware active
                    if ( error==0 )
                    {
                        // A reply straight after the transmission gives state 1 even if the second
                        // reply is empty. lastBootReply only counts when the first reply was
                        // empty.
                        if (newBootReply.compareTo("") != 0 )
                        {
                            downloadState = 1;                    
                        }
                        else if (lastBootReply.compareTo("") != 0 )
                        {
                            downloadState = 2;
                        }
                    }
                 
                    if (downloadState == 1) {
                        outMessage("boot firmware download is completed. \n");
                    } 
                    
                    if (downloadState == 2) {
                        outMessage("boot firmware download is't completed. \n");
                        outMessage("the last boot firmware download is activ. \n"); 
                    }
                    
                    // If validation or the first diagnostic request failed, downloadState stays 0
                    // and these error lines are printed as well.
                    if (downloadState == 0) {
                    	outMessage("Error: boot firmware download is't completed. \n");
                    	outMessage("Error: no boot firmware activ. \n");
                    }
                    
                    // read back the Revision, CRC and P/N value
                    if ( error==0 && (downloadState == 1 || downloadState == 2) ) {
                        String str2;
                        
                        strLine = "Boot Firmware";
                        strLine = strLine + "\n";
                        outMessage(strLine);
        
                        // read back the Revision value
                        localPortWrite(new byte[]{ 29, 73, 64, -105 }, 2000);
                        localPortReadCount(6, 2000, (byte)'2');
                        strLine = pointspace4 + "Revision";
                        strLine = strLine.concat(padding);       // fill with blanks
                        str2 = strLine.substring(0, 24);
                        strLine = str2 + pointspace2;            // this is the title
                        if ( helper.numBytes > 0 )
                        {
                            readBuffer = helper.readBuffer;
                            int bytesRec = readBuffer.length;
                            str1 = "";
                            for (int i = 1; i < bytesRec; i++)
                            {
                                if ( readBuffer[i] == 0 || readBuffer[i] == '\r' )
                                {
                                    break;
                                }
                                char ch = ( char )readBuffer[ i ];
                                str1 = str1 + ch;
                            }
                            outMessage(strLine + str1 + "\n");
                        }
                        else
                        {
                            outMessage(strLine + "No answers" + "\n");
                        }
                        // end of: read back the Revision value
                        
                        // read back the CRC value
                        localPortWrite((new String(TRANSMIT_PRINTER_DIAG) + "/").getBytes(), 1000);
                        localPortReadCount(6, 2000, (byte)'3');
                        strLine = pointspace4 + "CRC";
                        strLine = strLine.concat(padding);       // fill with blanks
                        str2 = strLine.substring(0, 24);
                        strLine = str2 + pointspace2;            // this is the title
                        if ( helper.numBytes > 0 )
                        {
                            readBuffer = helper.readBuffer;
                            int bytesRec = readBuffer.length;
                            str1 = "";
                            for (int i = 1; i < bytesRec; i++)
                            {
                                if ( readBuffer[i] == 0 || readBuffer[i] == '\r' )
                                {
                                    break;
                                }
                                char ch = ( char )readBuffer[ i ];
                                str1 = str1 + ch;
                            }
                            outMessage(strLine + str1 + "\n");
                        }
                        else
                        {
                            outMessage(strLine + "No answers" + "\n");
                        }
                        // end of: read back the CRC value
                        
                        // read back the P/N value
                        localPortWrite((new String(TRANSMIT_PRINTER_DIAG) + "+").getBytes(), 1000);
                        localPortReadCount(14, 2000, (byte)'4');
                        strLine = pointspace4 + "P/N";
                        strLine = strLine.concat(padding);       // fill with blanks
                        str2 = strLine.substring(0, 24);
                        strLine = str2 + pointspace2;            // this is the title
                        if ( helper.numBytes > 0 )
                        {
                            readBuffer = helper.readBuffer;
                            int bytesRec = readBuffer.length;
                            str1 = "";
                            for (int i = 1; i < bytesRec; i++)
                            {
                                if ( readBuffer[i] == 0 || readBuffer[i] == '\r' )
                                {
                                    break;
                                }
                                char ch = ( char )readBuffer[ i ];
                                str1 = str1 + ch;
                            }
                            outMessage(strLine + str1 + "\n");
                        }
                        else
                        {
                            outMessage(strLine + "No answers" + "\n");
                        }
                        // end of: read back the P/N value
                    }
                    // end of: read back the Revision, CRC and P/N value
                    
                    if (fileInputStream!=null) { fileInputStream.close(); fileInputStream = null; }
                }
                catch (Exception err)
                {
                    // Any exception from the reads, writes or checks above ends the download here
                    // with no message. The port is still closed below and 0 is returned.
                    try
                    {
                        if (fileInputStream!=null)
                        {
                            fileInputStream.close();
                        }
                    } catch (Exception err1) {}
                }
            }
        }  // if( error==0)
      
        // Every path past the file checks that does not throw ends here, including a failed port
        // open.
        if (localClosePort()) {
            outMessage(port + " closed"+ "\n");
        }
        
        // Only the file checks above return a non-zero value. Failures after them are reported
        // through outMessage, and the method still returns 0.
        return 0;
    }

}
