package com.wn.retail.jpos.printertools;
import com.wn.retail.jpos.comm.CommException;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PrinterUtilsTHxxx implements PrinterUtilsConsts, ILUDevice, ItemListener {

	// private members

	// members: the connected printer
	private String gPrinterName = "";
	private boolean usegui; // true: called with GUI

	private byte[] gFwBuffer2 = new byte[256];


	private int gTracePrio = 999; // trace-priority for logging
	private static final byte DISABLE_ASB[] = { 0x1d, 0x61, 0x00 };
	private static final byte INITIALIZE_PRINTER[] = { 0x1b, 0x40 };
	private ILUGui main = null;
	private PrinterUtilsHelper helper = null;

    // member: flash-memory
	// for simple usage
	private boolean bEraseFlashMem_Logos = false;
	private boolean bEraseFlashMem_UserData = false;
	private boolean bAllocate_FlashMem_User = false;

	private byte byteMaxFlashMemLogos = 0xf;
	private byte byteMaxFlashMemUserData = 0x1;

	// Method to init the user flash memory: erases the logo and user data areas
	// and allocates the flash memory, as selected by the flags above.
	// Parameters:
	// portStr : The logical port name on which the printer is connected
	// flowControlStr : Flow control, select one of (hardware, software, none)
	// checkDsr : When true, check the DSR status line to measure if the printer is connected
	// Returns the result of the last flash memory command written (0 if none), or -1 on error
	private int Init_UserFlashMemory(String portStr, String flowControlStr,
			boolean checkDsr) {
		boolean embedded=false;

		String dbgline; // for debug outputs
		int rc;
		rc=0;

		String tmp, resultStr;
		int flowControl;
		int ix, ret;
		int timeOut;
		timeOut = 1000;
		ret = 0;
		resultStr = null;

		int[] params;
		
		if (portStr.startsWith("COM")) {
		  ;
		} else {
		  ;
		}
		tmp = null;
		if (usegui) {
			main.appendMessage("**************** init user-memory "+gPrinterName+" ****************\n");
			outMessage("PORT="+portStr);

			if (!connect(portStr)) {
				outMessage("Error: Port " + portStr + " not connect\n");
				return -1;
			}

			String prntName[] = new String[1];
			if (!TestForValid_Printer(prntName)) {
				outMessage("\n Error: Printer selection isn't correct. \n");
				outMessage("   Selected printer : " + gPrinterName + "\n");
				outMessage("   Connected printer: " + prntName[0] + "\n");
				return -1;
			}

		}	
		// Parameters
		if (portStr.compareToIgnoreCase("USB") != 0) {
			params = getRS232Params(portStr)
					.getParamArrayBaudDataParityStopFlow(); // BaudRate, Size,
															// Parity, StopBit,
															// FlowControl
			if (embedded) {
				params[4] = 0;
			}

			if (!localSetParams(params)) {
				String emsg = "Error: cannot set communication parameters\n";
				if (gTracePrio <= 3) {
					outMessage("TNo.390: " + emsg);
				}
				ret = 1;
			}

			if (flowControlStr.compareTo("hardware") == 0) {
				flowControl = 1;
			} else {
				flowControl = 0;
			}

		} else {
			flowControl = 0;
		}

		tmp = "";

		if (usegui) {
		  // Any port already open is closed first, so the open below starts from a closed port.
		  localClosePort();
		  if (!localOpenPort(portStr, 0x1BC8, 0)) {
			dbgline = "Error: " + portStr + " is in use\n";
			if (gTracePrio <= 3) {
				outMessage("TNo.504: " + dbgline);
			} else
				outMessage(dbgline);
			
			ret = 1;
		} else if (gTracePrio <= 3) {
			outMessage("TNo.505: " + portStr + " opened\n");
		}

		try {
			if (ret == 0) {
				if (checkDsr) {
					// Without DSR the printer is treated as absent and the parameters are not set.
					if (!helper.comport.getDSR()) {
						dbgline = "Error: no device detected!\n";
						if (gTracePrio <= 3) {
							outMessage("TNo.506 " + dbgline);
						} else {
							outMessage(dbgline);
						}

						ret = 1;
					} // dsr
				} // checkdsr
			} // ret==0
		} catch (CommException e) {
			dbgline = "Error: cannot get state of DSR-line\n";
			if (gTracePrio <= 3) {
				outMessage("TNo.507 " + dbgline);
			} else {
				outMessage(dbgline);
			}

			ret = 1;
		}

		if (ret == 0) {
			params = getRS232Params(portStr)
					.getParamArrayBaudDataParityStopFlow(); // BaudRate, Size,
															// Parity, StopBit,
															// FlowControl
			if (flowControl == 1) {
				params[4] = 0;
			}

			if (gTracePrio <= 3) {
				outMessage("TNo.510: " + " params[0]= " + params[0]
						+ " params[1]= " + params[1] + "\n");
				outMessage("TNo.511: " + " params[2]= " + params[2]
						+ " params[3]= " + params[3] + "\n");
				outMessage("LNo.512: " + " params[4]= " + params[4] + "\n");
			}

			if (!localSetParams(params)) {
				dbgline = "Error: cannot set communication parameters\n";
				if (gTracePrio <= 3) {
					outMessage("TNo.514 " + dbgline);
				} else {
					outMessage(dbgline);
				}
				ret = 1;
			}

		} // ret==0
		} // usegui

		{

			// Select the printer, turn off automatic status back (GS a 0) and reset it (ESC @)
			// before any flash command, so unsolicited status bytes are not read as the reply to
			// the commands below.
			localPortWrite(SELECT_PRINTER, timeOut);
			
			localPortWrite(DISABLE_ASB, timeOut);
			localPortWrite(INITIALIZE_PRINTER, timeOut);
			
			// Cleared so a byte count left over from an earlier read is not taken as a reply here.
			helper.numBytes = 0;
			byte[] fwCommand_delete = new byte[3];
			byte[] fwCommand_delete2 = new byte[3];
			byte[] fwCommand_delete3 = new byte[3];
			byte[] fwCommand_allocate = new byte[5];

			// erase logo flash-memory
			if (bEraseFlashMem_Logos) {
				// GS 0x40 0x31
				fwCommand_delete[0] = 0x1d;
				fwCommand_delete[1] = 0x40;
				fwCommand_delete[2] = 0x31;
				// rc keeps the result of the last flash command written; the method returns 0 when
				// no flag is set.
				rc =localPortWrite(fwCommand_delete, 10000);
				
				helper.warten(1000);
				// Wait, then read at most one reply byte; the reply only drains the line and does
				// not affect rc.
				localPortReadCount(1, 20000, 10);
				if (helper.numBytes > 0) {
					// the answer is not evaluated
					byte[] answer = helper.readBuffer;
					ix = 0;
				}
				// Each flag is cleared after use, so a request runs only once until it is set
				// again.
				bEraseFlashMem_Logos = false;
			}
			// delete user data flash-memory
			if (bEraseFlashMem_UserData) {
				// GS 0x40 0x32
				fwCommand_delete[0] = 0x1d;
				fwCommand_delete[1] = 0x40;
				fwCommand_delete[2] = 0x32;

				rc=localPortWrite(fwCommand_delete, 10000);				
				helper.warten(500);
				localPortReadCount(1, 20000, 10);
				if (helper.numBytes > 0) {
					// the answer is not evaluated
					byte[] answer = helper.readBuffer;
					ix = 0;
				}
				bEraseFlashMem_UserData = false;
			}
			// allocate flash-memory
			if (bAllocate_FlashMem_User) {
				// The logo area size must be positive, otherwise nothing is sent and only a
				// message is shown.
				if ((byteMaxFlashMemLogos > 0)) {
					// GS 0x22 0x55 <logo area> <user data area>
					fwCommand_allocate[0] = 0x1d;
					fwCommand_allocate[1] = 0x22;
					fwCommand_allocate[2] = 0x55;
					fwCommand_allocate[3] = byteMaxFlashMemLogos;
					fwCommand_allocate[4] = byteMaxFlashMemUserData;
					rc=localPortWrite(fwCommand_allocate, 10000);
					helper.warten(500);
					localPortReadCount(1, 1000, 10);
					if (helper.numBytes > 0) {
						// the answer is not evaluated
						byte[] answer = helper.readBuffer;
						ix = 0;
					}
				} else {
					outMessage(" parameter-error by \"Allocate flash memory\"\n");
				}				
				bAllocate_FlashMem_User = false;
				// Both sizes are zeroed, so a later allocation without new sizes stops at the
				// check above.
				byteMaxFlashMemLogos = 0x0;
				byteMaxFlashMemUserData = 0x0;
			}
		}
		
		if (localClosePort()) {
			outMessage(portStr + " closed\n");
		}
		
		
		return rc;
	}

	// Method to download a logo
	// Parameters:
	// kk : number of the logo
	// portStr : The logical port name on which the printer is connected
	// flowControlStr : Flow control, select one of (hardware, software, none)
	// filename : Full path to a black and white .BMP file with the logo
	// checkDsr : not evaluated
	// Returns 0, or -1 on error
	private int logo_DownLoad(int kk, String portStr, String flowControlStr,
			String filename, boolean checkDsr) {

		int ret;
		int timeOut;
		int flowControl;
		timeOut = 1000;
		ret = 0;
		int[] params;

		boolean embedded=false;
		
		if (portStr.startsWith("COM")) {
			;
		} else {
		  ;
		}

		if (usegui) {
			main.appendMessage("**************** Produce logo "+gPrinterName+" ****************\n");
			outMessage("PORT="+portStr+"\n");

			if (!connect(portStr)) {
				outMessage("Error: Port " + portStr + " not connect\n");
				return -1;
			}

			String prntName[] = new String[1];
			if (!TestForValid_Printer(prntName)) {
				outMessage("\n Error: Printer selection isn't correct. \n");
				outMessage("   Selected printer : " + gPrinterName + "\n");
				outMessage("   Connected printer: " + prntName[0] + "\n");
				return -1;
			}
		}			
		
		// Parameters
		if (portStr.compareToIgnoreCase("USB") != 0) {
			params = getRS232Params(portStr)
					.getParamArrayBaudDataParityStopFlow(); // BaudRate, Size,
															// Parity, StopBit,
															// FlowControl
			if (embedded) {
				params[4] = 0;
			}

			if (!localSetParams(params)) {
				String emsg = "Error: cannot set communication parameters\n";
				if (gTracePrio <= 3) {
					outMessage("TNo.390: " + emsg);
				}
				ret = 1;
			}

		} else {
			flowControl = 0;
		}
		String strHelp = "Message: port=" + portStr + " flow="
				+ flowControlStr + " file=" + filename + "\n";
		if (gTracePrio <= 3) {
			outMessage("TNo.500 " + strHelp);
		}
		if (gTracePrio <= 3) {
			outMessage("TNo.501 \n");
		}

		if (flowControlStr.compareTo("hardware") == 0) {
			flowControl = 1;
		} else {
			flowControl = 0;
		}

		String tmp = "";

		int size2 = (new byte[256]).length;
		int offset = 0;
		long open_timeout = 0;
		long read_timeout = 0;
		long write_timeout = 0;
		int baudrate = 0;
		int databits = 0;
		long btr = 0;
		int byt;
		RandomAccessFile raf = null;
		// The name needs at least five characters, e.g. "a.bmp"; the last three are compared
		// ignoring case, so "LOGO.BMP" passes.
		int lengthFileName = filename.length();
		if (lengthFileName < 5) {
			if (gTracePrio <= 3) {
				outMessage("TNo.502: fileLength to short \n");
			}
			ret = 1;
		} else {
			String typeFileName = filename.substring(lengthFileName - 3,
					lengthFileName);
			if (typeFileName.compareToIgnoreCase("BMP") == 0) {
				// OK
			} else {
				if (gTracePrio <= 3)
					outMessage("TNo.503: wrong file extension. ( " + typeFileName + " }\n");
				else
					outMessage("wrong file extension. ( " + typeFileName + " }\n");
				ret = 1;
			}
		}

		// On a parameter or file-name error the port is closed before returning -1.
		if (ret == 1 ){
			if (localClosePort()) {
				outMessage(portStr + " closed\n");
			}
				return -1;
		}		
		
		if (ret == 0) {
			if (!localSetDTR(true)) {
				String emsg = " Error: can not set DTR-bit\n";
				if (gTracePrio <= 3) {
					outMessage("TNo.520: " + emsg);
				} else {
					outMessage(emsg);
				}
				ret = 1;
			}
		} // ret==0

		if (ret == 0) {
			outMessage("Please wait \n");

			localPortWrite(SELECT_PRINTER, timeOut);
				
			localPortWrite(DISABLE_ASB, timeOut);
			localPortWrite(INITIALIZE_PRINTER, timeOut);
			
			helper.numBytes = 0;
			byte[] fwCommand_delete = new byte[3];
			byte[] fwCommand_delete2 = new byte[3];
			byte[] fwCommand_delete3 = new byte[3];
			byte[] fwCommand_allocate = new byte[5];
			int bmpErrorState = 0; // 0:OK
			try {
			  raf = new RandomAccessFile(new File(filename), "r");
			  long logoLength = raf.length();
			  // Files of 31 bytes or less send nothing, and the method still returns 0.
			  if (logoLength > 31 ) {
				  byte[] logoBuffer = new byte[(int) logoLength];
				  // The sent buffer is the whole file with ESC (0x1b) in front, one byte longer: a
				  // 62-byte file gives a 63-byte write.
				  byte[] logoBuffer2 = new byte[(int) logoLength+1];
				  logoBuffer2[0] = 0x1b;
	
				  raf.seek(0L);
				  // fill buffer
				  byt = raf.read(logoBuffer,
						0, (int) logoLength);
					
					// BMP header bytes 26-27 (colour planes) must be 1 and bytes 28-29 (bits per
					// pixel) must be 1, i.e. a monochrome image. This is checked only when more
					// than 32 bytes were read.
					if ( (byt>32) &&
						 ((logoBuffer[26]!=0x1 ) 
						|| !(logoBuffer[27]==0x0) 
						|| !(logoBuffer[28]==0x1) 
						|| !(logoBuffer[29]==0x0) ))
					  {
					  outMessage("Error: This file must be a black and white .bmp-file\n");
					  bmpErrorState = 1; // black and white
					  }
									
					if ( bmpErrorState==0 ) {
					  for(int xy=0; xy<byt;xy++){
					    logoBuffer2[xy+1] = logoBuffer[xy];
					  }

					  // The printer is selected and reset again right before the logo commands.
					  localPortWrite(SELECT_PRINTER, timeOut);
						
					  localPortWrite(DISABLE_ASB, timeOut);
					  localPortWrite(INITIALIZE_PRINTER, timeOut);
					  
					  helper.numBytes = 0;
					  gFwBuffer2 = new byte[(int) logoLength+1];
					  for(int yy=0; yy<byt+1;yy++){
					    gFwBuffer2[yy] = logoBuffer2[yy];
					  }
		
					  // GS 0x22 0x31
					  fwCommand_delete3[0] = 0x1d;
					  fwCommand_delete3[1] = 0x22;
					  fwCommand_delete3[2] = 0x31;
					  
					  localPortWrite(fwCommand_delete3, 500);
					  helper.warten(500);
					  // GS 0x23 <logo number>
					  fwCommand_delete[0] = 0x1d;
					  fwCommand_delete[1] = 0x23;
					  // The cast keeps only the low byte, so logo number 257 is sent as 1.
					  fwCommand_delete[2] = (byte) kk;
					  
					  localPortWrite(fwCommand_delete, 2000);	
					  helper.warten(500);
				
					  localPortWrite(logoBuffer2, 10000);
					  helper.warten(1000);
				  } // end bmpErrorState
				  } // logoLength > 31
				} catch (IOException e) {
				ret = 1;
			} catch (Exception e) {
				ret = 2;
			}
			// The file is closed on both the success and the error path; errors while closing are
			// ignored.
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException ioe) {
				} catch (Exception e) {
				}
				raf = null;
			}
		}

		if (localClosePort()) {
			outMessage(portStr + " closed\n");
		}		
		
		
		// -1 is returned only for a failed connect, a wrong printer or a bad file name; failures
		// after that still return 0.
		return 0;
	} // logo_DownLoad

}
