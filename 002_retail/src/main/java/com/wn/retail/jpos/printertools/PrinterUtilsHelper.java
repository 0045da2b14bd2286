package com.wn.retail.jpos.printertools;

import com.wn.retail.jpos.comm.Comm;
import com.wn.retail.jpos.comm.CommException;
import com.wn.retail.jpos.usb.WNPOSUSB;

/**
 * Holds one serial port and one USB device. Every read method writes into the shared readBuffer
 * and numBytes, so each read overwrites the last one, and calls on one instance must not overlap.
 */
public class PrinterUtilsHelper implements PrinterUtilsConsts{ 
	
	 Comm comport;
 	 WNPOSUSB usb = null; 
 	 
 	 int numBytes = 0;
	 /**
	  * The fixed 500-byte capacity is the upper limit for every read into readBuffer.
	  */
	 byte[] readBuffer = new byte[500];

 	 
	 /////////////////////////////////////////////////////////////////////////
	 // Lokale Konstanten für die USB-Methoden
	 /////////////////////////////////////////////////////////////////////////
	 final static int USB_ERROR_TIMEOUT		= -1;
	 final static int USB_ERROR_READWRITE	= -2;
	 final static int USB_ERROR_NOMEM		= -3;
	 final static int USB_ERROR_ADMIN		= -4;
	 final static int USB_ERROR_DISCONNECT	= -10;
	 final static int USB_ERROR_UNKNOWN		= -300;
	 final static int USB_ERROR_OPENED		= -301;
	 final static int USB_ERROR_NOT_OPENED	= -303;
	 final static int USB_OK				= 0;
 	 	
	
	
	/////////////////////////
	// USB - Methoden
	/////////////////////////
	
    // Verbinde mit dem USB-Port 
    public int openUSB() {
    	int res = USB_OK;
    	
    	// The device object is created once and reused. The close and read/write methods never
    	// create it, so calling them before any openUSB throws NullPointerException, which the
    	// catch turns into USB_ERROR_UNKNOWN.
    	if ( usb == null ) 
    		usb = new WNPOSUSB();
   
    	try {
    		// If the device is already open, this returns at once and leaves the current device
    		// settings untouched.
    		if ( usb.isOpened() == true )
    			return USB_ERROR_OPENED;
    		
    		usb.setDeviceParams( 0,0);
    		res = usb.open();
    		switch (res) {
    			case 1:
    			// This overload accepts only 1 and 0 from open() as success. Any other positive
    			// value falls to default and becomes USB_ERROR_UNKNOWN, unlike the other two
    			// overloads.
    			case 0: 	res = USB_OK;
    						break;
        		case USB_ERROR_READWRITE:	
		    				res = USB_ERROR_READWRITE;
		    				break;
            	case USB_ERROR_DISCONNECT:	
            			res = USB_ERROR_DISCONNECT;
            			break;
            	case USB_ERROR_NOMEM:	
            			res = USB_ERROR_NOMEM;
        	    		break;
            	case USB_ERROR_ADMIN:
            			res = USB_ERROR_ADMIN;
            			break;
            	case USB_ERROR_TIMEOUT:	
            			res = USB_ERROR_TIMEOUT;
            			break;
            	default:
            			res = USB_ERROR_UNKNOWN;
            			break;
    		}
    	}
    	catch(Exception e) {
    		error(e);
    		res = USB_ERROR_UNKNOWN;
    	}
    		
    	return res;
    	
	 }


	 // Verbinde mit dem USB-Port  mit Angabe des Nodenames
	 public int openUSB(int nodeName ) {
	    	int res = USB_OK;
	    	
	    	if ( usb == null ) 
	    		usb = new WNPOSUSB();
	   
	    	try {
	    		if ( usb.isOpened() == true )
	    			return USB_ERROR_OPENED;
	    		
	    		usb.setNodename( nodeName );
	    		res = usb.open();
	    		// Any positive result from open() counts as success here. For example, 2 becomes
	    		// 0, which is USB_OK.
	    		if ( res > 0 )
	    			res = 0;
	    		switch (res) {
	    			case USB_OK: 						res = USB_OK;
	    												break;
            		case USB_ERROR_READWRITE:			res = USB_ERROR_READWRITE;
	    												break;
	            	case USB_ERROR_DISCONNECT:			res = USB_ERROR_DISCONNECT;
	                									break;
	            	case USB_ERROR_NOMEM:				res = USB_ERROR_NOMEM;
	        	    									break;
	            	case USB_ERROR_ADMIN:				res = USB_ERROR_ADMIN;
	    											  	break;
	            	case USB_ERROR_TIMEOUT:				res = USB_ERROR_TIMEOUT;
	                									break;
	            	// Only unmapped codes are printed raw to stdout before they are reduced to
	            	// USB_ERROR_UNKNOWN.
	            	default:System.out.println(">>>"+res+"\n");
	            			res = USB_ERROR_UNKNOWN;
	            			break;
	    		}
	    		
	    	}
	    	catch(Exception e) {
	    		error(e);
	    		res = USB_ERROR_UNKNOWN;
	    	}
	    		
	    	return res;
	    	
		 }
	 
	 
	 // Verbinde mit dem USB-Port  mit Angabe der VendorId, ProductId, EndpointIn und Endpointout
	 public int openUSB(int idVend, int idProd, int EndpointIn, int EndpointOut ) {
	    	int res = USB_OK;
	    	
	    	if ( usb == null ) 
	    		usb = new WNPOSUSB();
	   
	    	try {
	    		if ( usb.isOpened() == true )
	    			return USB_ERROR_OPENED;
	    		
	    		usb.setDeviceParams2( idVend, idProd, EndpointIn, EndpointOut );
	    		res = usb.open();
	    		if ( res > 0 )
	    			res = 0;
	    		switch (res) {
	    			case USB_OK: 						res = USB_OK;
	    												break;
	    			case USB_ERROR_READWRITE:			res = USB_ERROR_READWRITE;
	    												break;
	            	case USB_ERROR_DISCONNECT:			res = USB_ERROR_DISCONNECT;
	                									break;
	            	case USB_ERROR_NOMEM:				res = USB_ERROR_NOMEM;
	        	    									break;
	            	case USB_ERROR_ADMIN:				res = USB_ERROR_ADMIN;
	    											  	break;
	            	case USB_ERROR_TIMEOUT:				res = USB_ERROR_TIMEOUT;
	                									break;
	            	default:System.out.println(">>>"+res+"\n");
	            			res = USB_ERROR_UNKNOWN;
	            			break;
	    		}
	    		
	    	}
	    	catch(Exception e) {
	    		error(e);
	    		res = USB_ERROR_UNKNOWN;
	    	}
	    		
	    	return res;
	    	
		 }


	 //Trennt den USB-Port 
	 public int closeUSB() {
	    	int res = USB_OK;
	    		
	    	try {
	    		if ( usb.isOpened() == false )
	    			return USB_ERROR_NOT_OPENED;
	    		
	    		res = usb.close();
	    		switch (res) {
	    			case 0: 	res = USB_OK;
	    						break;
	            	case USB_ERROR_DISCONNECT:	
	                				res = USB_ERROR_DISCONNECT;
	                				break;
	    		 	case USB_ERROR_ADMIN:		
	    		 			res = USB_ERROR_ADMIN;
	    		 			break;
	    		 	case USB_ERROR_NOMEM:		
	    		 			res = USB_ERROR_NOMEM;
	    		 			break;
	    		 	case USB_ERROR_READWRITE:	
	    		 			res = USB_ERROR_READWRITE;
	    		 			break;
	    		 	case USB_ERROR_TIMEOUT:		
	    		 			res = USB_ERROR_TIMEOUT;
	    		 			break;
	            	default:
	            			res = USB_ERROR_UNKNOWN;
	            			break;
	    		}
	    	}
	    	catch(Exception e) {
	    		error(e);
	    		res = USB_ERROR_UNKNOWN;
	    	}
	    		
	    	return res;
	    	
		}

	  // Liest Daten vom USB-Port bis zum Timeout ein
	  // Ergebnis wird in der globalen Variablen readBuffer gespeichert
	 public int readUSB( int timeout ) {
	    	int res = 0;
	    	
	    	// numBytes is reset before the open check, so a failed call always leaves numBytes at
	    	// 0.
	    	numBytes = 0;
	    	try {
	    		if ( usb.isOpened() == false )
	    			return USB_ERROR_NOT_OPENED;
	    			
	    		// A non-negative result is the byte count and becomes numBytes. Bytes in
	    		// readBuffer past numBytes are left over from earlier reads.
	    		res = usb.read( readBuffer, readBuffer.length, timeout );
	    		if ( res < 0 )								// Fehler beim lesen
	    		 	switch (res) {
	    		 		case USB_ERROR_DISCONNECT:	
	    		 					res = USB_ERROR_DISCONNECT;
	    		 					break;
	    		 		case USB_ERROR_ADMIN:		
	    		 					res = USB_ERROR_ADMIN;
	    		 					break;
	    		 		case USB_ERROR_READWRITE:	
	    		 					res = USB_ERROR_READWRITE;
	    		 					break;
		        		case USB_ERROR_TIMEOUT:		
		    							res = USB_ERROR_TIMEOUT;
		    							break;
		        		case USB_ERROR_NOMEM:		
		        						res = USB_ERROR_NOMEM;
		        						break;
		        		default:	res = USB_ERROR_UNKNOWN;
		        					break;
	    		 	} 
	    		else				// OK, Daten gelesen
	    			numBytes = res;
    		}
	    	catch(Exception e) {
	    		error(e);
	    		res = USB_ERROR_UNKNOWN;
	    	}
	    	    		
	    	return res;
	    	
	}

	// Liest soviele Bytes wie in count angegeben oder bis timeout verstrichen ist.
	// Ergebnis wird in der globalen Variablen readBuffer gespeichert
	// count >= 1
	// timeout >= 0 
	public int readUSBCount( int count, int timeout ) {
		int res = 0;
	
		numBytes = 0;
		byte [] c = new byte[ 1 ];
		
		// Invalid arguments return 0 without reading, the same value as success. Callers tell the
		// cases apart only by numBytes being 0.
		if ( count < 1 || timeout < 0 )
			return res;
		
		try {
	    	if ( usb.isOpened() == false )
	    		return USB_ERROR_NOT_OPENED;
	    		
	    	long startMS = System.currentTimeMillis();
	    	do {
	    			// The device is polled one byte at a time, with 50 ms per poll.
	    			res =  usb.read( c, 1, 50 );
	    			switch ( res ) {
	    				case 1:	
	    						// This falls through on purpose into the shared break, so a stored
	    						// byte, an empty poll and a poll timeout all continue the loop.
	    						// Only real errors return.
	    						readBuffer[numBytes++] = c[0];
	    				case 0: 
	    				case USB_ERROR_TIMEOUT:
	    						break;
	    		 		case USB_ERROR_DISCONNECT:	
	    		 					res = USB_ERROR_DISCONNECT;
	    		 					return res;
	    		 		case USB_ERROR_ADMIN:		
	    		 					res = USB_ERROR_ADMIN;
	    		 					return res;
	    		 		case USB_ERROR_NOMEM:		
	    		 					res = USB_ERROR_NOMEM;
	    		 					return res;
	    		 		case USB_ERROR_READWRITE:	
	    		 					res = USB_ERROR_READWRITE;
	    		 					return res;
	    		 		default:	res = USB_ERROR_UNKNOWN;
	    		 					return res;
	    		 	} 

	    	}while ( numBytes < count && (System.currentTimeMillis() - startMS <= timeout) );
	    	// This returns 0 both when count bytes arrived and when time ran out. Only numBytes
	    	// shows which happened.
	    	return 0;
	    		
		}
    	catch(Exception e) {
    		error(e);
    		res = USB_ERROR_UNKNOWN;
    	}

		return res;
	}
		
	  // Liest Daten vom USB-Port bis zum Timeout ein oder bis character gelesen wurde.
	  // Ergebnis wird in der globalen Variablen readBuffer gespeichert
	 public int readUSBToCharacter( byte character, int timeout ) {
    	int res = 0;
    	long startMS;
    	byte [] c = new byte[ 1 ];
	    
    	// A negative timeout is clamped to 0, which still allows exactly one poll.
    	if ( timeout < 0 )
    		timeout = 0;
    	
    	numBytes = 0;
	    try {
	    	if ( usb.isOpened() == false )
	    		return USB_ERROR_NOT_OPENED;
	    		
	    	startMS = System.currentTimeMillis();
	    	do {
	    			res =  usb.read( c, 1, 50 );
	    			switch ( res ) {
	    				case 1:	
	    						readBuffer[numBytes++] = c[0];
	    				case 0: 
	    				case USB_ERROR_TIMEOUT:
	    						break;
	    		 		case USB_ERROR_DISCONNECT:	
	    		 					res = USB_ERROR_DISCONNECT;
	    		 					return res;
	    		 		case USB_ERROR_ADMIN:		
	    		 					res = USB_ERROR_ADMIN;
	    		 					return res;
	    		 		case USB_ERROR_NOMEM:		
	    		 					res = USB_ERROR_NOMEM;
	    		 					return res;
	    		 		case USB_ERROR_READWRITE:	
	    		 					res = USB_ERROR_READWRITE;
	    		 					return res;
	    		 		default:	res = USB_ERROR_UNKNOWN;
	    		 					return res;
	    		 	} 

	    	}while ( (numBytes <= 0 || readBuffer[numBytes-1] != character) && System.currentTimeMillis() - startMS <= timeout);
	    	return 0;
	    		
		}
    	catch(Exception e) {
    		error(e);
    		res = USB_ERROR_UNKNOWN;
    	}

	    return res;
	}


	    // Schreibe Daten 
	public int writeUSB( byte [] data, int timeout ) {
		    int res = 0;
		    
	    	try {
	    		if ( usb.isOpened() == false )
	    			return USB_ERROR_NOT_OPENED;
	    			
	    		res = usb.write( data, timeout  );
	    		// A non-negative result is passed through unchanged as the number of bytes
	    		// written.
	    		if ( res >= 0 )			// Anzahl der geschriebenen Bytes
	    			return res;
    		
	    		switch ( res ) {
	    		 	case USB_ERROR_DISCONNECT:	
	    		 			res = USB_ERROR_DISCONNECT;
	    		 			return res;
	    		 	case USB_ERROR_ADMIN:		
	    		 			res = USB_ERROR_ADMIN;
	    		 			return res;
	    		 	case USB_ERROR_READWRITE:	
	    		 			res = USB_ERROR_READWRITE;
	    		 			return res;
	    		 	case USB_ERROR_TIMEOUT:		
	    		 			res = USB_ERROR_TIMEOUT;
	    		 			return res;
	    		 	case USB_ERROR_NOMEM:		
	    		 			res = USB_ERROR_NOMEM;
	    		 			return res;
	    		 	default:	res = USB_ERROR_UNKNOWN;
	    		 			return res;
	    		 } 
	    	}
	    	catch(Exception e) {
	    		error(e);
	    		res = USB_ERROR_UNKNOWN;
	    	}
	    	    		
	    	return res;
	    	
	}
	
	/////////////////////////////////////////////////
    // Einstellen der Comm -Schnittstelle
    // Parameter: Portname (z.B.: COM1)
    // Ergebnis: true, wenn die Angaben schlüssig sind, ansonten false ( = mögl. bel. Angaben)
    //////////////////////////////////////////////////////
	public boolean openPort(String portname) {
    	
    	// Names from COM10 upward get the Windows device-namespace prefix. Every other name is
    	// passed to Comm as given.
    	if (portname.matches("COM[1-9][0-9]+"))
        	portname = "\\\\.\\" + portname;
        
        try {
            comport = new Comm(portname,2000,"");
        } catch (CommException ex) {
        	error(ex);
        	return false;	
        }
        
        return true;
    }
    
    /////////////////////////////////////////////////////////
    // Setzt die Schnitstellen-Parameter  
    // 0= Baudrate      : z.B. 9600, 115200, ...
    // 1= Datenbits     : 5-8    
    // 2= Stopbits      : 1,2,3   =  1, 2, 1.5 Stopbits
    // 3= Parity        : 1,2,3   =  NO_PARITY    ODD_PARITY      EVEN_PARITY
    // 4= FlowControl   : 0,3,12  =  FLOWCONTROL_NONE FLOWCONTROL_RTSCTS_IN    FLOWCONTROL_XONXOFF_IN
    ////////////////////////////////////////////////////////
    public boolean setParams(int param[]) {

    	try {
        	// A failure to clear errors is ignored so that the parameters are still applied.
        	comport.clearError(); 
        } catch (Exception ex) {
        }
    	
        try {
            // The order of indexes 0 to 4 is fixed. An array shorter than 5 throws
            // ArrayIndexOutOfBoundsException, which the CommException catch does not handle.
            comport.setSerialPortParams(param[0],param[1],param[2],param[3],param[4]); 
        } catch (CommException ex) {
        	error(ex);
            return false;
        }
        
        return true;
    }

    ////////////////////////////////////////
    // Setzt bzw. löscht das DTR-Bit 
    // true  = setzt das DTR-Bit
    // false = löscht das DTR-Bit
    // Ergebnis: true, wenn die Methode erfolgreich durchgeführt wurde
    //////////////////////////////////////////////////////////
    public boolean setDTR( boolean on ) {
         try {
            comport.setDTR(on); 
            return true;
        } catch (Exception ex) {
        }
        
        return false;
    }
    
    ////////////////////////////////////////
    // Testet das DSR-Bit 
    // Ergebnis: Je nachdem, ob es gesetzt oder gelöscht wurde  
    //////////////////////////////////////////////////////////
    
    public boolean getDSR( ) {
         try {
        	 // A failure returns false, the same value as a cleared DSR bit.
        	 return comport.getDSR(); 
        } catch (Exception ex) {
        }
        
        return false;
    }

    protected void clearError() {
    	try {
        	comport.clearError(); 
        } catch (Exception ex) {
        }
    }
    

    ////////////////////////////////////////////////////////// 
    // Schließt die Comm -Schnittstelle
    // Ergebnis: true, wenn erfolgreich, ansonsten false 
    //////////////////////////////////////////////////////
	public boolean closePort() {
    
        try {
            comport.close();
        } catch (CommException ex) { 
        	// A close failure returns false without being passed to error().
        	return false;	
        }
        return true;
    }
    
 
    ///////////////////////
    // Schreibe Daten auf den seriellen Port
    // 1. Parameter: Array mit Daten
    // 2. Parameter: Timeout in Millisekunden
    // Ergebnis: Anzahl der geschriebenen Bytes
    // //////////////////////////////////////////////////////////////////////////////
    int portWrite(byte[] data, int timeout) {
   
        int isent = 0;
        
		try {
            // On CommException the method returns 0, the same value as a write that sent nothing.
            isent = comport.write(data,0,data.length,timeout);
        } catch (CommException ex) {
            error(ex);
        }
	    return isent;
	}
  

    ///////////////////////
    // Schreibe Daten auf den seriellen Port
    // 1. Parameter: Array mit Daten
    // 2. Parameter: Timeout in Millisekunden
    // Ergebnis: wenn 0, dann Timeout oder Fehler
    // Ansonsten Anzahl der gesendeten Daten
    // //////////////////////////////////////////////////////////////////////////////
    int portWriteUntilSent(byte[] data, int timeout) {
   
        int isent = 0;
        if( data.length == 0)
        	return 0;
        long startMS = System.currentTimeMillis();
        // This repeats while write reports 0. Elapsed time is checked only after an exception, so
        // writes that return 0 without throwing keep the loop running.
        while( isent == 0 ) {
	        try {
	            isent = comport.write(data,0,data.length,timeout);
	        } catch (CommException ex) {
	            error(ex);
	            if (System.currentTimeMillis() - startMS > timeout )
	            	break;
	        }
        }
	    return isent;
	}
  
    /////////////////////////////////////////////////////
    // Lese die Daten von der COM-Schnittstelle bis der Timeout erreicht ist 
    // Daten nach: readBuffer
    // Anzahl der gelesenen Daten: numBytes
    // Parameter: Timeout in Millisekunden
    //////////////////////////////////////////////////////
    public void portRead(int timerMS) {
        // Only the previously filled part of the buffer is zeroed, not all 500 bytes.
        for (int i=numBytes-1;i>=0;i--) readBuffer[i] = 0x00;
        
        numBytes = 0;   
        
        // The loop ends only when read throws CommException. Each successful read appends at
        // offset numBytes.
        while(true) {
            try {
                numBytes = numBytes + comport.read(readBuffer,
                                                   numBytes,
                                                   readBuffer.length - numBytes,
                                                   timerMS);
            } catch (CommException ex) {
            	break;
            }
        	    
        }
    }

    ///////////////////////////////////////////////////////
    // Lese die Daten von der COM-Schnittstelle bis ein 0x00-Byte gelesen wurde (oder der Timeout zurückmeldet) 
    // Daten werden in readBuffer gespeichert
    // Timeout in msec
    //////////////////////////////////////////////////////
    public void portReadNull(int timerMS) {
      long start;
        
        start = System.currentTimeMillis();
         
        for (int i=numBytes-1;i>=0;i--) readBuffer[i] = 0x00;
        
        numBytes = 0;
     
        while(true) {
            try {
                // Each read waits at most 50 ms, so the terminator and timeout checks run often.
                numBytes = numBytes + comport.read(readBuffer,numBytes,readBuffer.length - numBytes, 50);
            } catch (CommException ex) {
                // Abbruchbedingungen werden nur nach einem Lesefehler geprueft
                if (numBytes > 0 && readBuffer[numBytes-1] == 0x00)
                    break;
                
                if ((System.currentTimeMillis() - start) > timerMS)
                    break;
            }
        }
    }

    ////////////////////////////////////////////////////////
    // Lese die Daten von der seriellen Schnittstelle in den Puffer, bis die Anzahl erreicht ist
    // oder der Timeout abgelaufen ist  
    // Der 1.Parameter gibt die Anzahl der Bytes an, die gelesen werden sollen.
    // Der 2.Parameter gibt die Zeit in Milliskunden an, die auf Daten gewartet wird.
    //////////////////////////////////////////////////////
    public void portReadCount(int numberOfBytes, int timerMS) {
        
    	long start;
        
        start = System.currentTimeMillis();
         
        for (int i=numBytes-1;i>=0;i--) readBuffer[i] = 0x00;
        
        numBytes = 0;
        
        while(true) {
            try {
                numBytes = numBytes + comport.read(readBuffer,numBytes,
                readBuffer.length - numBytes, 10);
            } catch (CommException ex) {
                // Abbruchbedingungen werden nur nach einem Lesefehler geprueft
                if (numBytes >= numberOfBytes)
                    break;
                
                if ((System.currentTimeMillis() - start) > timerMS)
                    break;
            }
        }
    }

    /////////////////////////////////////////////////////////////
    // Lese die Daten von der seriellen Schnittstelle bis die Anzahl erreicht ist.
    // Die gelesenen Daten stehen im Puffer readBuffer.
    // Der 1.Parameter gibt die Anzahl der Bytes an, die gelesen werden sollen.
    // Der 2.Parameter gibt die Zeit in Milliskunden an, die auf Daten gewartet wird.
    // !!!! Es wird nur 1 Byte auf einmal gelesen !!!!!
    // !!!! Es wird nicht vor dem Lesen gecleart. !!!
    //////////////////////////////////
    public void portReadCount2(int numberOfBytes, int timerMS) {
        
    	int count = 0;
        long end;
        
        // The deadline is computed once. With timerMS 0 the loop normally never runs and numBytes
        // stays 0.
        end = System.currentTimeMillis() + timerMS;
        
        numBytes = 0;
        
        while(System.currentTimeMillis() < end) {
            try {
                // This reads one byte per call at offset numBytes and waits up to 20 ms per
                // attempt. Exceptions are swallowed, and the loop retries until the count or the
                // deadline is reached.
                count = comport.read(readBuffer,numBytes,1, 20);
                if (count > 0)
                    numBytes = numBytes + count;
            } catch (CommException ex) {
            }
            if (numBytes >= numberOfBytes)
                break;
        }
    }
    
    //////////////////////////////////////////////////////////////////////////
    ////  Gibt eine aktuelle String mit der Einstellung aller Comm-Parametern zurueck
    protected String getSettedParams() {
        String s = "";
        
        s += "  baudrate   : "+getBaudRateFromSystem()+"\n";
        s += "  databits   : "+getDataBitsFromSystem()+"\n";
        s += "  stopbits   : ";
        // Stop-bit code 3 means 1.5 stop bits, following the encoding described at setParams.
        if (getStopBitsFromSystem() == 3) s += "1.5\n";
        else s += ""+getStopBitsFromSystem()+"\n";
        // An unknown parity or flow control code, including -1, adds no line at all.
        switch (getParityFromSystem()) {
            case 1 : s += "  parity     : None\n"; break;
            case 2 : s += "  parity     : Odd\n"; break;
            case 3 : s += "  parity     : Even\n"; break;
            default: break;
        }
        
      
        switch(getFlowControlFromSystem()) {
            case 0  : s += "  FlowControl: None\n"; break; 
            case 3  : s += "  FlowControl: Hardware\n"; break; 
            case 12 : s += "  FlowControl: Xon/Xoff\n"; break;
            default: break;
        }
        
        return s;
    }
    
    /////////////////////////////////////////////////////
    // FlowControll SOFTWARE, HARDWARE, NONE
    public int getFlowControlFromSystem() {
        try {
            // Codes outside 0, 3 and 12 are reported as -1. So is any exception, so -1 covers both
            // cases.
            if (comport.getFlowControlMode() == 0 || comport.getFlowControlMode() == 3 ||
                comport.getFlowControlMode() == 12)
                return comport.getFlowControlMode();
            
            else return -1;
        } catch (Exception ex) {
            return -1;
        }
    }
    
    ///////////////////////
    // BaudRate
    public int getBaudRateFromSystem() {
        try {
            return comport.getBaudRate();
        } catch (Exception ex) {
            return -1;
        }
    }
    
    /////////////
    // Daten
    public int getDataBitsFromSystem() {
        try {
            // Only 5 to 8 data bits are passed through. Anything else, or an exception, gives -1.
            if (comport.getDataBits() == 5 || comport.getDataBits() == 6 ||
                 comport.getDataBits() == 7 || comport.getDataBits() == 8)
                return comport.getDataBits();
            
            else return -1;
        } catch (Exception ex) {
            return -1;
        }
    }
    
    ///////////////
    // Stop
    public int getStopBitsFromSystem() {
        try {
            if (comport.getStopBits() == 1 || comport.getStopBits() == 2 ||
                comport.getStopBits() == 3)
                return comport.getStopBits();
            
            else return -1;
        } catch (Exception ex) {
            return -1;
        }
    }
    
    ////////////////
    // Parity
    public int getParityFromSystem() {
        int parity;
        try {
            parity = comport.getParity();
        } catch (Exception ex) {
            return -1;
        }
        // A parity outside 1 to 3 is reported as -1, the same as a read failure.
        if (parity == 2 || parity == 3 || parity == 1)
            return parity;
        
        else return -1;
    }
    
  
    
    /////////////////////////////////////
    // Fehlerbehandlung: Fehler werden ignoriert
    public static void error( Throwable ex ) {
    }
    
    /////////////////////////////////////////////
    ///  Wartet die Anzahl der Millisec.
    public void warten(long time)  {
        // This busy-waits and keeps a CPU core occupied. The <= comparison makes it wait at least
        // time milliseconds.
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() <= start + time) ;
    }
    
    

}
