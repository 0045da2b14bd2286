package com.wn.retail.jpos.printertools;

import com.wn.retail.jpos.printertools.utils.RS232ParameterFactory;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileInputStream;
import java.util.StringTokenizer;

/**
 * Lists the supported actions and serial settings, and runs command-line batches that check every
 * command first and then execute them on one port.
 */
public class PrinterUtilsTHxxx implements PrinterUtilsConsts, ILUDevice, ItemListener
{
    /**
     * Trace output appears only at values 3 and below, with one extra message at exactly 12, so
     * 999 keeps all trace text off.
     */
    private int                                        gTracePrio                                = 999;
    private boolean                                    isFirmwareCorrupt                         = false;
    private boolean                                    isStartDownload                           = false;
    /**
     * These four byte sequences make up the prologue written before printer actions, and the ROM
     * version request.
     */
    private static final byte[]                        DISABLE_ASB                               = { 0x1D, 0x61, 0x00 };
    private static final byte[]                        GET_ROM_VERSION                           = { 0x1D, 0x49, 3 };
    private static final byte[]                        SELECT_DEVICE_PRINTER                     = { 0x1B, 0x3D, 1 };
    private static final byte[]                        INITIALIZE_PRINTER                        = { 0x1B, 0x40 };

    /**
     * getSupportedActions lists these first, then the serial-only entries, then the expert
     * entries, always in this order.
     */
    private String[] normalCommands =
                                    {
                    				"print...",
                    				"get statistics",
                    				"download",
                    				"manage logos",
                    				"transmit binary file"
                    				};

    private static final String[] normalComCommands =
                                    {
                    				"set serial parameter"
                                    };

    private static final String[] expertCommands =
                                    {
                    				"reset user tallies",
                    				"set printer parameter",
                    				"set default configuration",
                    				"printer emulation"
                                    };

    /**
     * The getters hand out these arrays themselves, not copies, so a caller writing into one
     * changes what later callers see.
     */
    private String[]                    baudrates                       = { "9600", "19200", "38400", "57600", "115200" };
    private String[]                    databits                        = { "8", "7" };
    private String[]                    stopbits                        = { "1", "2" };
    private String[]                    parity                          = { "odd", "even", "none" };
    private String[]                    flowcontrol                     = { "hardware", "Xon / Xoff" };
    
    /**
     * Dereferenced without a null check by the firmware, serial, tally, parameter, emulation, logo
     * and default-configuration steps; it must hold a helper before those run.
     */
    private PrinterUtilsHelper             helper                          = null;
    private String                      workingDir                      = null;
    private boolean                     usegui;

    private boolean                     expertMode                      = false;


    /**
     * Tally selection flags, set per name by resetUserTallies and cleared before and after each
     * reset call.
     */
    private boolean                     bReceiptLinesTally              = false;
    private boolean                     bKnifeCutTally                  = false;
    private boolean                     bSlipTally                      = false;
    private boolean                     bMICRTally                      = false;
    private boolean                     bHoursOnTally                   = false;
    private boolean                     bFlashCyclesTally               = false;
    private boolean                     bKnifeJamTally                  = false;
    private boolean                     bCoverOpeningsTally             = false;
    private boolean                     bMaxTempTally                   = false;
    private boolean                     bSlipLinesTally                 = false;
    /**
     * Each b... flag marks its byte value to be sent by setPrinterParameter. The bytes hold the
     * plain number, with 130..150 stored as value minus 256.
     */
    private boolean                     bPrintHeadType                  = false;
    private byte                        bytePrintHeadType               = (byte) 0;
    private boolean                     bKnifeOption                    = false;
    private byte                        byteKnifeOption                 = (byte) 0;
    private boolean                     bPaperLowSensor                 = false;
    private byte                        bytePaperLowSensor              = (byte) -1;
    private boolean                     bMaxPowerMode                   = false;
    private byte                        byteMaxPower                    = (byte) 0;
    private boolean                     bPaperLowExt                    = false;
    private byte                        bytePaperLowExt                 = (byte) 0;
    private boolean                     bPrintDensity                   = false;
    private byte                        bytePrintDensity                = (byte) 0;
    private boolean                     bPaperType                      = false;
    private byte                        bytePaperType                   = (byte) 0;
    private boolean                     bUSMpMode                       = false;
    private byte                        byteUSMpMode                    = (byte) -1;
    private boolean                     bEraseFlashMem_Logos            = false;
    private boolean                     bEraseFlashMem_UserData         = false;
    private boolean                     bAllocate_FlashMem_User         = false;
    /**
     * Logo flash defaults, restored after every logos or produceSWstamp command.
     */
    private byte                        byteMaxFlashMemLogos            = (byte) 15;
    private byte                        byteMaxFlashMemUserData         = (byte) 1;

    public String[] getSupportedBaudrates()
    {
        return baudrates;
    } // getSupportedBaudrates

    public String[] getSupportedDatabits()
    {
        return databits;
    } // getSupportedDatabits

    public String[] getSupportedStopbits()
    {
        return stopbits;
    } // getSupportedStopbits

    public String[] getSupportedParities()
    {
        return parity;
    } // getSupportedParities

    public String[] getSupportedHandshakes()
    {
        return flowcontrol;
    } // getSupportedHandshakes

    /**
     * The serial-only entry is left out when portName contains "USB", case-sensitively and
     * anywhere in the name. "COM1" gives 6 entries, or 10 in expert mode; "USB" gives 5, or 9.
     */
    public String[] getSupportedActions(String portType, String portName)
    {
        // The count must match the three copy loops below, which use the same two tests.
        int commandCount = normalCommands.length +
        				   (portName.indexOf("USB") < 0 ? normalComCommands.length : 0) + 
        				   (expertMode ? expertCommands.length : 0);
        int i;
        String[] commands = new String[commandCount];
		
		int ndx = 0; 
		for(i = 0; i < normalCommands.length; i++) commands[ndx++] = normalCommands[i];
        if(portName.indexOf("USB") < 0) for(i = 0; i < normalComCommands.length; i++) commands[ndx++] = normalComCommands[i];
        if(expertMode) for(i = 0; i < expertCommands.length; i++) commands[ndx++] = expertCommands[i];
        return commands;
    } // getSupportedActions

    /*
     * Batch mode: args[k] is "-port:<name>(<baud>,<parity>,<databits>,<stopbits>,<flow>)",
     * followed by "-command:..." arguments. All commands are checked first, then executed.
     */
    public int auswertungCommands(String args[], int k, String wDir)
	{
		 // Returns 0 on success, 1 on a bad argument or a port or printer failure, and -1 for some
		 // rejected parameter lists.
		 workingDir = wDir;
		 // These defaults apply only to a port named "USB", which carries no settings in
		 // parentheses. Every other port must supply all five fields.
		 String strBaudrate = "115200";
		 String strParity = "N";
		 String strDataBits = "8";
		 String strStopBits = "1";
		 String strFlow = "D";
		 int ArgvIndex = k;
		 // Start time of function call
		 long startTime = System.currentTimeMillis();
		 // These fields outlive the call, so they are reset each time the batch starts.
		 usegui = false;
		 isStartDownload = false;
		 isFirmwareCorrupt = false;
		 String printJob = "";
		 String printStation = "";
		 String repId = "";
		 int lno;

		 // An index k past the end of args lands in the catch below as "arguments missing".
		 try
		 {
			 if (args[k].compareTo("-version") == 0) {
				 outMessage("\n" + getPrinterLibVersion() + "\n\n");
				 return 0;
			 }
		 }
		 catch (Exception ex) {
			 outMessage("ERROR: arguments missing.\n");
			 return 1;
		 }

	    int Arcv_len = args.length;
	    // The throwaway exception only yields the current source line for trace text. The stack
	    // walk happens even when tracing is off.
	    lno = (new Exception()).getStackTrace()[0].getLineNumber();
	    if( gTracePrio <= 3 ) outMessage("Lno."+lno+" Batch-Commands: \n");
	    if( gTracePrio <= 3 ) outMessage("TNo."+lno+" Arcv_len= "+Arcv_len+
	    		" ArgvIndex= "+ArgvIndex+"\n");
	    for(int kno=0;kno<args.length;kno++){
	    	if( gTracePrio <= 3 ) outMessage("TNo."+lno
	    			+" ArgvIndex= "+ArgvIndex
	    			+ "argv= "  + args[kno] + "\n");
	    }

	    String portName;
	    try
		 {
			  // -port:COM1(baudrate,parity,databits,stopbits,flow)
	          portName = args[ArgvIndex].substring(("-port:").length());
    	      lno = (new Exception()).getStackTrace()[0].getLineNumber();
    	      if( gTracePrio <= 3 ) outMessage("LNo."+lno+" portName= "+portName+"\n");
	          // portName is the argument with its first six characters dropped; they are not
	          // compared, so the argument must begin with "-port:". The prefixes are
	          // case-sensitive, and "USB" with anything after it is accepted as well.
	          if (portName.startsWith("COM") || portName.startsWith("/dev/ttyS")||portName.startsWith("USB"))
	          {
	             // Only the exact name "USB", in any case, skips the parenthesized settings and
	             // keeps the defaults above. "USB1(...)" still goes through the parsing below.
	             if (portName.compareToIgnoreCase("USB") != 0)
	             {
	          	   int portEnd = portName.indexOf("(");
	          	   if( portEnd > 0 ){
	          		  String portPara = portName.substring(portEnd+1);
	          		  portName = portName.substring(0, portEnd);
	          		  // Only the baud rate is found by searching. The other four fields are read
	          		  // at fixed offsets after its comma, so each must be one character with
	          		  // exactly one comma between them. Example "19200,E,7,2,X)": j = 5, parity is
	          		  // at 6, databits at 8, stopbits at 10 and flow at 12. The closing
	          		  // parenthesis is never looked at. With no comma, substring(0, -1) throws,
	          		  // and the catch below turns that into return 1.
	          		  int j = portPara.indexOf(",");
			          strBaudrate = portPara.substring(0,j);
			          strParity = portPara.substring(j+1, j+2);
			          strDataBits = portPara.substring(j+3, j+4);
			          strStopBits = portPara.substring(j+5, j+6);
			          strFlow = portPara.substring(j+7, j+8);
	           	      if( gTracePrio <= 3 ) {
	           	    	  outMessage("\n");
	           	    	  outMessage("TNo.020: "+
	           	    			  "baudrate= "+strBaudrate+" databits= "+strDataBits+"\n");
	           	    	  outMessage("TNo.021: "+
	           	    			  "stopbits= "+strStopBits+" parity= "+strParity+"\n");
	           	    	  outMessage("TNo.022: "+
	           	    			  "flow= "+strFlow+"\n");
	           	    	  outMessage("\n");
	           	      }
	           	      // Sanity-Check Baudrate
	           	      if( strBaudrate.compareTo("9600") == 0 ||
	           	    	  strBaudrate.compareTo("19200") == 0 ||
	           	    	  strBaudrate.compareTo("38400") == 0 ||
	           	    	  strBaudrate.compareTo("57600") == 0 ||
	           	    	  strBaudrate.compareTo("115200") == 0){
	           	      }else{
	           	    	 // With tracing off, a rejected field produces no message; the caller sees
	           	    	 // only the return value 1.
	           	    	 if( gTracePrio <= 3 ) outMessage(
	           	    			 "TNo.023 "+
	           	    			"Error in commandline (-port): unsupported baudrate= "+strBaudrate+"\n"); 
	           	    	 return 1;
	           	      }
	           	      // Sanity-Check Parity N, E or O
	           	      if( strParity.compareTo("N") == 0 ||
	           	    	  strParity.compareTo("E") == 0 ||
	           	    	  strParity.compareTo("O") == 0){
	           	      }else{
	           	    	 if( gTracePrio <= 3 ) outMessage(
	           	    			 "TNo.024 "+
	           	    			"Error in commandline (-port): unsupported parity"+strParity+"\n"); 
	           	    	 return 1;
	           	      }
	           	      // Sanity-Check Databits 7 or 8
	           	      if( strDataBits.compareTo("7") == 0 ||
	           	    	  strDataBits.compareTo("8") == 0){
	           	      }else{
	           	    	 if( gTracePrio <= 3 ) outMessage(
	           	    			 "TNo.025 "+
	           	    			 "Error in commandline (-port): unsupported databits"+strDataBits+"\n"); 
	           	    	 return 1;
	           	      }
	           	      // Sanity-Check stopbits 1 or 2
	           	      if( strStopBits.compareTo("1") == 0 ||
	           	    	  strStopBits.compareTo("2") == 0){
	           	      }else{
	           	    	 if( gTracePrio <= 3 ) outMessage(
	           	    			 "TNo.026 "+
	           	    			 "Error in commandline (-port): unsupported stopbits"+strStopBits+"\n"); 
	           	    	 return 1;
	           	      }
	           	      // Sanity-Check Flow X or D
	           	      if( strFlow.compareTo("X") == 0 ||
	           	    	  strFlow.compareTo("D") == 0){
	           	      }else{
	           	    	 if( gTracePrio <= 3 ) outMessage(
	           	    			 "TNo.027 "+
	           	    			 "Error in commandline (-port): unsupported flowcontrol"+strFlow+"\n"); 
	           	    	 return 1;
	           	      }
	          	   } else {
	          			 if( gTracePrio <= 3 ) outMessage("TNo.016 Error in commandline (-port): \"(\" expected\n"); else outMessage("Error in commandline (-port): \"(\" expected\n");
	   		             return 1;
	          	   }
	             } // if (portName.compareToIgnoreCase("USB") != 0)
	          } else {
			     if( gTracePrio <= 3 ) outMessage("TNo.015 Error in commandline (-port): \"COM\" or \"/dev/ttyS\" expected\n"); else outMessage("Error in commandline (-port): \"COM\" or \"/dev/ttyS\" expected\n");
				 return 1;
	          }
		 }
		 catch (Exception ex) {
			 if( gTracePrio <= 3 ) outMessage("TNo.030 Error in commandline (-port)\n"); else outMessage("Error in commandline (-port)\n");
		     return 1;
		 }
		 
		 String[] commands;
		 int tokenIdx;
		 try
		 {
			 // The port argument must be followed by at least one command.
			 if( ++ArgvIndex >= args.length ){
				 if( gTracePrio <= 3 ) outMessage("TNo.031 Error in commandline Parameters are missing"); else outMessage("Error in commandline Parameters are missing");
				 return 1;
			 }
			 if( gTracePrio <= 3 ) {
				 outMessage("TNo.032: "+
						 "Arcv_len= "+args.length+" k= "+k+"\n");
				 for(int kno=0;kno<args.length;kno++) {
					 outMessage("TNo.033: "+
							 "Index= "+kno+" Command= "+args[kno]+"\n");
				 }
			 }
			 commands = new String[args.length - ArgvIndex];
			 if( gTracePrio <= 3 ) outMessage("TNo.034:: "+
					 "iArgvIndex= "+ArgvIndex+"\n");
			 tokenIdx = 0;
			 for (int kno = ArgvIndex; kno < args.length; kno++)
			 {
				 // Every argument from here to the end is taken as a command. "-command:" is 9
				 // characters long, so "-command:download(a.BIN)" is stored as "download(a.BIN)".
				 if( !args[ArgvIndex].startsWith("-command:")) {
					 if( gTracePrio <= 3 ) outMessage("TNo.035: Error in commandline: -port:(...) has to be followed by -command...\n"); else outMessage("Error in commandline: -port:(...) has to be followed by -command...\n");
					 return 1;
				 }
				 commands[tokenIdx] = args[kno].substring(("-command:").length());
				 if( gTracePrio <= 3 ) outMessage("TNo.036: "+
						 "j= "+tokenIdx+" command= "+commands[tokenIdx]+"\n");
				 tokenIdx++;
			 }
		 }
		 catch (Exception ex) {
			 if( gTracePrio <= 3 ) outMessage("TNo.037: "+
					 "Error in commandline (-command)\n"); else outMessage("Error in commandline (-command)\n");
			 return 1;
		 }

		 try
		 {
		 // Check all commands before anything is sent to the printer
		 nextCommand:
		 for (int k1 = 0; k1 < commands.length; k1++)
		 {
			 // Validation pass: every command is parsed and checked before the port is opened, so
			 // a typo anywhere aborts the batch without sending anything. The commands are stored
			 // without their "-command:" prefix, and the branches test them in this order with
			 // startsWith.
			 String cmd = commands[k1];
			 lno = (new Exception()).getStackTrace()[0].getLineNumber();
			 if( gTracePrio <= 3 ) outMessage("Lno."+lno+" commands= "+cmd+" \n");
			 if (cmd.startsWith("download"))
			 {
		    	lno = (new Exception()).getStackTrace()[0].getLineNumber();
		    	if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command download: \n");
				 int clen = ("download").length();
				 if (cmd.length() < clen + 3)
				 {
					 if( gTracePrio <= 3 ) outMessage("TNo.041: Error in commandline: file for download expected\n"); else outMessage("Error in commandline: file for download expected\n");
			 		 return 1;
				 }
				 // The name and "(" are cut off, together with the last character, which is taken
				 // to be ")". Example "download(a.BIN,b.PBT)" gives "a.BIN,b.PBT". The length test
				 // requires at least one character between the parentheses, as in "download(x)".
				 String sdateiList = cmd.substring(1 + clen, cmd.length() - 1);
				 StringTokenizer stk = new StringTokenizer(sdateiList,",");
				 File datei;
				 int  anzahlToken = stk.countTokens();
				 for (tokenIdx = 1; tokenIdx <= anzahlToken; tokenIdx++)
				 {
					 datei = new File(stk.nextToken());
					 if( gTracePrio <= 3 ) outMessage("TNo.042: "+
							 "Token: j= "+tokenIdx+" anzahlToken= "+anzahlToken+
					 			" datei= "+datei+"\n");
					 try
					 {
						 // Opening the file is the existence and readability test; nothing is read
						 // from it here.
						 FileInputStream testfile = new FileInputStream(datei);
						 if( gTracePrio <= 3 ) outMessage("TNo.043: "+
								 "j= "+tokenIdx+" testfile= "+testfile+"\n");
					 }
					 catch (Exception ex)
					 {
						 if( gTracePrio <= 3 ) outMessage("TNo.044: "+"Error in commandline: file not found (" + " datei= "+datei+" }"+"\n");
						 else outMessage("Error in commandline: file not found (" + " datei= "+datei+" }"+"\n");
				 		 return 1;
					 }
				  }
			 }
			 else if (cmd.startsWith("print")) {
				 lno = (new Exception()).getStackTrace()[0].getLineNumber();
		    	 if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command print: \n");
		    	 
		    	 if( gTracePrio <= 3 ) outMessage("TNo.045: "+"Message: command = print \n");
				 int clen = ("print").length();
				 if (cmd.length() < clen + 3)
				 {
					 if( gTracePrio <= 3 ) outMessage("TNo.046: "+"Error in commandline: commandlen to short"+"\n");
					 else outMessage("Error in commandline: commandlen to short"+"\n");
			 		 return 1;
				 }
				 String aufgabe = cmd.substring(1 + clen, cmd.length() - 1);
				 if( gTracePrio == 12 ) outMessage("TNo.047: "+"aufgabe= "+aufgabe+": command = print \n");
				 if( gTracePrio <= 3 ) outMessage("TNo.047: "+"aufgabe= "+aufgabe+": command = print \n");
				 if( aufgabe == "" ){
					 if( gTracePrio <= 3 ) outMessage("TNo.050: "+"Error in commandline: parameter not found (" + " aufgabe }"+"\n");
					 else outMessage("Error in commandline: parameter not found (" + " aufgabe }"+"\n");
			 		 return 1;
				 }
					// "print(,)" passes the length test but yields no tokens. nextToken then
					// throws, and the outer catch ends the batch with 1.
					StringTokenizer st1 = new StringTokenizer(aufgabe, ",");
					int anzahlToken = st1.countTokens();
					if( gTracePrio <= 3 ) outMessage("TNo.051: "+
							"Anzahl Token= "+anzahlToken+"\n");
					// print job
					printJob = st1.nextToken();
	 				if( gTracePrio <= 3 ) outMessage("TNo.052: "+
	 						"PrintAufgabe= "+printJob+"\n");
	 				if( anzahlToken > 1 ){ // print station given
	 					printStation = st1.nextToken();
	 					if( gTracePrio <= 3 ) outMessage("TNo.053: "+
	 						"PrintStation= "+printStation+"\n");
	 				} else
	 				{ 
	 					// Without a second token the station defaults to "receipt", the only
	 					// station accepted below.
	 					printStation = "receipt";
	 					if( gTracePrio <= 3 ) outMessage("TNo.054: "+
		 						"PrintStation= "+printStation+"\n");
	 				}

	 				/* statistics always go to the receipt station */
	 				if( printJob.compareToIgnoreCase("Statistics") == 0){ 
	 					printStation = "receipt";
	 					if( gTracePrio <= 3 ) outMessage("TNo.054_1: "+
		 						"PrintStation= "+printStation+"\n");
	 				}
					
					if (printJob.compareToIgnoreCase("testprint") == 0)
					{
					} else if (printJob.compareToIgnoreCase("spacepage") == 0)
					{
			 		} else if (printJob.compareToIgnoreCase("DiagnosticForm") == 0)
			 		{
					} else if (printJob.compareToIgnoreCase("statistics") == 0)
					{
					} else {
						if( gTracePrio <= 3 ) outMessage("TNo.055: "+"Error in commandline: parameter not found (" + " print job }"+"\n");
						else outMessage("Error in commandline: parameter not found (" + " print job }"+"\n");
				 		 return 1;
					}
					
					// The station name is compared case-sensitively, unlike the job names above.
					if (printStation.compareTo("receipt") == 0)
					{
					} else {
						if( gTracePrio <= 3 ) outMessage("TNo.056: "+"Error in commandline: parameter not found (" + " print station }"+"\n");
						else outMessage("Error in commandline: parameter not found (" + " print station }"+"\n");
				 		 return 1;
					}
					
					if( gTracePrio <= 3 ) outMessage("TNo.056_1: "+
	 						"PrintStation= "+printStation+"\n");
			 }else if (cmd.compareTo("statistic") == 0)
			 {
				 lno = (new Exception()).getStackTrace()[0].getLineNumber();
		    	 if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command statistic: \n");
		    	 
				 int clen = ("statistic").length();
				 if( gTracePrio <= 3 ) outMessage("TNo.060: "+"commandLen= "+clen+"\n");
				 String aufgabe = cmd;
				 if( gTracePrio <= 3 ) outMessage("TNo.062: "+"aufgabe= "+aufgabe+": command = statistic \n");
				 if( aufgabe == "" ){
					 if( gTracePrio <= 3 ) outMessage("TNo.063: "+"Error in commandline: parameter not found (" + " aufgabe }"+"\n");
					 else outMessage("Error in commandline: parameter not found (" + " aufgabe }"+"\n");
			 		 return 1;
				 }
				StringTokenizer st1 = new StringTokenizer(aufgabe, ",");
				int anzahlToken = st1.countTokens();
				if( gTracePrio <= 3 ) outMessage("TNo.064: "+"anzahl Token= "+anzahlToken+"\n");
				
				if( anzahlToken > 0 ){
					String sTstFct = "";
					repId = st1.nextToken();
					// sTstFct is filled only when repId is longer than 8 characters. "TSTFCT05x"
					// gives "TSTFCT05", while exactly "TSTFCT05" leaves sTstFct empty.
					if( repId.length() > 8 )
					 sTstFct = repId.substring(0, 8);
					if( gTracePrio <= 3 ) outMessage("TNo.065: "+"String RepId= "+repId+"\n");
					if( gTracePrio <= 3 ) outMessage("TNo.066: "+"String sTstFct= "+sTstFct+"\n");
					if (sTstFct.compareToIgnoreCase("TSTFCT05") == 0)
					{
						if( gTracePrio <= 3 ) outMessage("TNo.067: "+"RepId= "+repId+"\n");
					} else if (repId.compareToIgnoreCase("TRACE") == 0)
					{
						if( gTracePrio <= 3 ) outMessage("TNo.070: "+"RepId= "+repId+"\n");
					} else if (repId.compareToIgnoreCase("1") == 0)
					{
						if( gTracePrio <= 3 ) outMessage("TNo.071: "+"RepId= "+repId+"\n");
					} else if (repId.compareToIgnoreCase("2") == 0)
					{
						if( gTracePrio <= 3 ) outMessage("TNo.072: "+"RepId= "+repId+"\n");
					}
				} else {
					repId = "1";
					if( gTracePrio <= 3 ) outMessage("TNo.073: "+"RepId= "+repId+"\n");
				}
			 }
			 else if (cmd.startsWith("setCOMParam")) {
				 lno = (new Exception()).getStackTrace()[0].getLineNumber();
		    	 if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command setCOMParam: \n");
		    	 
				 // setCOMParam(Baudrate,Parity,DataBits,StopBits,FlowCtrl)
				 int clen = ("setCOMParam").length();
				 if( gTracePrio <= 3 ) outMessage("TNo.060: "+"commandLen= "+clen+"\n");
				 // This only guarantees the name itself, not the parentheses. "setCOMParam" alone
				 // makes the substring below throw, and the outer catch ends the batch with 1.
				 if (cmd.length() < clen)
				 {
					 if( gTracePrio <= 3 ) outMessage("TNo.061: "+"Error in commandline: commandlen to short"+"\n");
					 else outMessage("Error in commandline: commandlen to short"+"\n");
			 		 return 1;
				 }
				 String aufgabe = cmd.substring(1 + clen, cmd.length() - 1);
				 if( gTracePrio <= 3 ) outMessage("TNo.062: "+"aufgabe= "+aufgabe+": command = setCOMParam \n");
				 if( aufgabe == "" ){
					 if( gTracePrio <= 3 ) outMessage("TNo.063: "+"Error in commandline: parameter not found (" + " aufgabe }"+"\n");
					 else outMessage("Error in commandline: parameter not found (" + " aufgabe }"+"\n");
			 		 return 1;
				 }
					StringTokenizer st1 = new StringTokenizer(aufgabe, ",");
					int anzahlToken = st1.countTokens();
					if( gTracePrio <= 3 ) outMessage("TNo.064: "+"anzahl Token= "+anzahlToken+"\n");
						
		    	    // Unfilled fields keep "#", so a short list such as setCOMParam(9600,N) fails
		    	    // the value checks instead of meeting a null.
		    	    String[] Parameter = new String[5];
		    	    for(int idx=0;idx<5;idx++) Parameter[idx]="#";
					if( anzahlToken > 0 ){
						// Only the first five tokens are read; any further ones are ignored.
						for(int idx=0;idx<anzahlToken;idx++){
							if( idx <= 4 ){
								Parameter[idx] = st1.nextToken();
							}
						}
						if( gTracePrio <= 3 ) outMessage("TNo.065: "+
							"Baudrate= "+Parameter[0]+"\n");
						if( gTracePrio <= 3 ) outMessage("TNo.065: "+
								"Parity  = "+Parameter[1]+"\n");
						if( gTracePrio <= 3 ) outMessage("TNo.065: "+
								"DataBits= "+Parameter[2]+"\n");
						if( gTracePrio <= 3 ) outMessage("TNo.065: "+
								"StopBits= "+Parameter[3]+"\n");
						if( gTracePrio <= 3 ) outMessage("TNo.065: "+
								"FlowCtrl= "+Parameter[4]+"\n");
						// Sanity-Check Baudrate
						if( Parameter[0].compareTo("9600") == 0 ||
							Parameter[0].compareTo("19200") == 0 ||
							Parameter[0].compareTo("38400") == 0 ||
							Parameter[0].compareTo("57600") == 0 ||
							Parameter[0].compareTo("115200") == 0){
						}else{
							 if( gTracePrio <= 3 ) outMessage(
									 "TNo.023 "+
									"Error in commandline (-port): unsupported baudrate= "+Parameter[0]+"\n"); 
							 return 1;
						}
						// Sanity-Check Parity N, E or O
						if( Parameter[1].compareTo("N") == 0 ||
							Parameter[1].compareTo("E") == 0 ||
							Parameter[1].compareTo("O") == 0){
						}else{
							 if( gTracePrio <= 3 ) outMessage(
									 "TNo.024 "+
									"Error in commandline (-port): unsupported parity"+Parameter[1]+"\n"); 
							 return 1;
						}
						// Sanity-Check Databits 7 or 8
						if( Parameter[2].compareTo("7") == 0 ||
							Parameter[2].compareTo("8") == 0){
						}else{
							 if( gTracePrio <= 3 ) outMessage(
									 "TNo.025 "+
									 "Error in commandline (-port): unsupported databits"+Parameter[2]+"\n"); 
							 return 1;
						}
						// Sanity-Check stopbits 1 or 2
						if( Parameter[3].compareTo("1") == 0 ||
							Parameter[3].compareTo("2") == 0){
						}else{
							 if( gTracePrio <= 3 ) outMessage(
									 "TNo.026 "+
									 "Error in commandline (-port): unsupported stopbits"+Parameter[3]+"\n"); 
							 return 1;
						}
						// Sanity-Check Flow X or D
						if( Parameter[4].compareTo("X") == 0 ||
							Parameter[4].compareTo("D") == 0){
						}else{
							 if( gTracePrio <= 3 ) outMessage(
									 "TNo.027 "+
									 "Error in commandline (-port): unsupported flowcontrol"+Parameter[4]+"\n"); 
							 return 1;
						}
					} else {
						// An empty list ends the batch with -1 rather than 1.
						if( gTracePrio <= 3 ) outMessage("TNo.073: "+"Error no new COM parameter\n"); 
						return -1;
					} 
			 }
			 else if (cmd.startsWith(("resetUserTallies"))) {
				 lno = (new Exception()).getStackTrace()[0].getLineNumber();
		    	 if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command resetUserTallies: \n");
		    	 
				 // resetUserTallies(Tally1,...,TallyN)
				 int clen = ("resetUserTallies").length();
				 if( gTracePrio <= 3 ) outMessage("TNo.060: "+"commandLen= "+clen+"\n");
				 if (cmd.length() < clen)
				 {
					 if( gTracePrio <= 3 ) outMessage("TNo.061: "+"Error in commandline: commandlen to short"+"\n");
					 else outMessage("Error in commandline: commandlen to short"+"\n");
			 		 return 1;
				 }
				 String aufgabe = cmd.substring(1 + clen, cmd.length() - 1);
				 if( gTracePrio <= 3 ) outMessage("TNo.062: "+"*check* aufgabe= "+aufgabe+": command = resetUserTallies \n");
				 if( aufgabe == "" ){
					 if( gTracePrio <= 3 ) outMessage("TNo.063: "+"Error in commandline: parameter not found (" + " aufgabe }"+"\n");
					 else outMessage("Error in commandline: parameter not found (" + " aufgabe }"+"\n");
			 		 return 1;
				 }
					StringTokenizer st1 = new StringTokenizer(aufgabe, ",");
					int anzahlToken = st1.countTokens();
					if( gTracePrio <= 3 ) outMessage("TNo.064: "+"anzahl Token= "+anzahlToken+"\n");
						
					int  gefunden = 0;
		    	    String[] Parameter = new String[anzahlToken];
		    	    for(int idx=0;idx<anzahlToken;idx++) Parameter[idx]="#";
					if( anzahlToken > 0 ){
						for(int idx=0;idx<anzahlToken;idx++){
							Parameter[idx] = st1.nextToken();
							if( gTracePrio <= 3 ) outMessage("TNo.065: "+"(Tallies) Param_"+idx+" = "+Parameter[idx]+"\n");
							// Tally names are matched case-insensitively; one unknown name rejects
							// the whole command with -1.
							if (Parameter[idx].compareToIgnoreCase("ReceiptLinesTally") == 0)
							{
								gefunden = 1;
							} else if (Parameter[idx].compareToIgnoreCase("KnifeCutTally") == 0)
							{
								gefunden = 1;
							} else if (Parameter[idx].compareToIgnoreCase("SlipTally") == 0)
							{
								gefunden = 1;
							} else if (Parameter[idx].compareToIgnoreCase("MICRTally") == 0)
							{
								gefunden = 1;
							} else if (Parameter[idx].compareToIgnoreCase("HoursOnTally") == 0)
							{
								gefunden = 1;
							} else if (Parameter[idx].compareToIgnoreCase("FlashCyclesTally") == 0)
							{
								gefunden = 1;
							} else if (Parameter[idx].compareToIgnoreCase("KnifeJamTally") == 0)
							{
								gefunden = 1;
							} else if (Parameter[idx].compareToIgnoreCase("CoverOpeningsTally") == 0)
							{
								gefunden = 1;
							} else if (Parameter[idx].compareToIgnoreCase("MaxTempTally") == 0)
							{
								gefunden = 1;
							} else if (Parameter[idx].compareToIgnoreCase("SlipLinesTally") == 0) 
							{
								gefunden = 1;
							}  else if (Parameter[idx].compareToIgnoreCase("CleanAllUserTallies") == 0) 
							{
								gefunden = 1;
							}
							if( gefunden == 0){
								outMessage("Error in commandline: wrong parameter= "+Parameter[idx]+"\n");
								return -1;
							}
							gefunden = 0;
						}
					} else {
						if( gTracePrio <= 3 ) outMessage("TNo.073: "+"Error no new COM parameter\n"); 
						return -1;
					} 
			 }else if (cmd.startsWith(("setPrnParam"))) {
				 lno = (new Exception()).getStackTrace()[0].getLineNumber();
		    	 if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command setPrnParam: \n");
		    	 
				 // setPrnParam(Name1,Value1,...,NameN,ValueN)
				 int clen = ("setPrnParam").length();
				 if( gTracePrio <= 3 ) outMessage("TNo.060: "+"commandLen= "+clen+"\n");
				 if (cmd.length() < clen)
				 {
					 if( gTracePrio <= 3 ) outMessage("TNo.061: "+"Error in commandline: commandlen to short"+"\n");
					 else outMessage("Error in commandline: commandlen to short"+"\n");
			 		 return 1;
				 }
				 String aufgabe = cmd.substring(1 + clen, cmd.length() - 1);
				 if( gTracePrio <= 3 ) outMessage("TNo.062: "+"aufgabe= "+aufgabe+": command = setPrnParam \n");
				 if( aufgabe == "" ){
					 if( gTracePrio <= 3 ) outMessage("TNo.063: "+"Error in commandline: parameter not found (" + " aufgabe )"+"\n");
					 else outMessage("Error in commandline: parameter not found (" + " aufgabe )"+"\n");
			 		 return 1;
				 }
					StringTokenizer st1 = new StringTokenizer(aufgabe, ",");
					int anzahlToken = st1.countTokens();
					if( gTracePrio <= 3 ) outMessage("TNo.064: "+"anzahl Token= "+anzahlToken+"\n");
						
					int  gefunden = 0;
		    	    String[] Parameter = new String[anzahlToken];
					// Parameters come as name,value pairs, so at least one pair is required.
					if( anzahlToken < 2 ){
						if( gTracePrio <= 3 ) outMessage("TNo.073: "+"Error: wrong parameter\n"); 
						return -1;
					} 
					if( anzahlToken % 2 == 0 ){
						for(int idx=0;idx<anzahlToken;idx++){
							Parameter[idx] = st1.nextToken();
							if( gTracePrio <= 3 ) outMessage("TNo.0x65: "+"Param_"+idx+" = "+Parameter[idx]+"\n");
						}
						for(int j=0;j<anzahlToken;j+=2){
							gefunden = 0;
							String misc = Parameter[j];
		 					String misc1 = Parameter[j+1];
		 					if( gTracePrio <= 3 ) outMessage("TNo.0x66: "+"Param_"+j+" = "+misc1+" "+"\n");
							// Each name is tested in its own if, not else-if. A name outside this
							// list leaves gefunden at 0, and the pair is rejected below.
							if (misc.compareToIgnoreCase("PaperLowSensor") == 0)
							{
								if(misc1.compareToIgnoreCase("enable") == 0 || misc1.compareToIgnoreCase("disable") == 0){
									gefunden = 1;
								} else {
									if( gTracePrio <= 3 ) outMessage("TNo.0x67: "+"Param_"+j+" = "+misc1+" "+"\n");
								}
							}
							if (misc.compareToIgnoreCase("KnifeOption") == 0)
							{
								if(misc1.compareToIgnoreCase("enable") == 0 || misc1.compareToIgnoreCase("disable") == 0){
									gefunden = 1;
								} else {
									if( gTracePrio <= 3 ) outMessage("TNo.0x68: "+"Param_"+j+" = "+misc1+" "+"\n");
								}
							}
							if (misc.compareToIgnoreCase("PrintHeadType") == 0)
							{
								if( Index_fromPrinterHeadType(misc1) >= 0 ){
									gefunden = 1;
								} else {
									if( gTracePrio <= 3 ) outMessage("TNo.0x69: "+"Param_"+j+" = "+misc1+" "+"\n");
								}
							}
							if (misc.compareToIgnoreCase("MaxPower") == 0)
							{
								if(misc1.compareToIgnoreCase("48W") == 0 ||
								   misc1.compareToIgnoreCase("55W") == 0 ||
								   misc1.compareToIgnoreCase("75W") == 0){
									gefunden = 1;
								} else {
									if( gTracePrio <= 3 ) outMessage("TNo.0x70: "+"Param_"+j+" = "+misc1+" "+"\n");
								}
							}
							if (misc.compareToIgnoreCase("PaperLowExt") == 0)
							{
								if(misc1.compareToIgnoreCase("10") == 0 ||
								   misc1.compareToIgnoreCase("20") == 0 ||
								   misc1.compareToIgnoreCase("30") == 0 ||
								   misc1.compareToIgnoreCase("40") == 0 ||
								   misc1.compareToIgnoreCase("disable") == 0){
									gefunden = 1;
								} else {
									if( gTracePrio <= 3 ) outMessage("TNo.0x71: "+"Param_"+j+" = "+misc1+" "+"\n");
								}
							}
							if (misc.compareToIgnoreCase("PaperType") == 0)
							{
								if( gTracePrio <= 3 ) outMessage("TNo.0x71_1: "+"Param_"+j+" = "+misc+" "+"\n");
								if( gTracePrio <= 3 ) outMessage("TNo.0x71_1: "+"Param_"+j+" = "+misc1+" "+"\n");
								if(misc1.compareToIgnoreCase("monochrome") == 0 ||
								   misc1.compareToIgnoreCase("red/black/1") == 0 ||
								   misc1.compareToIgnoreCase("blue/black/4") == 0 ||
								   misc1.compareToIgnoreCase("red/black/5") == 0){
									gefunden = 1;
								} else {
									if( gTracePrio <= 3 ) outMessage("TNo.0x72_1: "+"Param_"+j+" = "+misc+" "+"\n");
									if( gTracePrio <= 3 ) outMessage("TNo.0x72_2: "+"Param_"+j+" = "+misc1+" "+"\n");
								}
							}
							if (misc.compareToIgnoreCase("USM+") == 0)
							{
								if(misc1.compareToIgnoreCase("enable") == 0 || misc1.compareToIgnoreCase("disable") == 0){
									gefunden = 1;
								} else {
									if( gTracePrio <= 3 ) outMessage("TNo.0x73: "+"Param_"+j+" = "+misc1+" "+"\n");
								}
							}
							if (misc.compareToIgnoreCase("PrintDensity") == 0)
							{
								// "change" passes here but has no branch in the execution pass, so
								// it is refused there with -1 after the port is open.
								if(misc1.compareToIgnoreCase("change") == 0 ||
								   misc1.compareToIgnoreCase("70") == 0 ||
								   misc1.compareToIgnoreCase("80") == 0 ||
								   misc1.compareToIgnoreCase("90") == 0 ||
								   misc1.compareToIgnoreCase("100") == 0 ||
								   misc1.compareToIgnoreCase("110") == 0 ||
								   misc1.compareToIgnoreCase("120") == 0 ||
								   misc1.compareToIgnoreCase("130") == 0 ||
								   misc1.compareToIgnoreCase("140") == 0 ||
								   misc1.compareToIgnoreCase("150") == 0){
									gefunden = 1;
								} else {
									if( gTracePrio <= 3 ) outMessage("TNo.0x74: "+"Param_"+j+" = "+misc1+" "+"\n");
								}
							}
							if( gefunden == 0){
								outMessage("Error: wrong parameter\n");
		 						if( gTracePrio <= 3 ) outMessage("TNo.0x71: "+"Param_"+j+" = "+misc1+" "+"\n");
		 						return -1;
							}
						}
						if( gefunden == 0){
	 						outMessage("Error: wrong parameter\n");
		 					return -1;
						}
					}
			 } else if (cmd.startsWith(("transmitBinFile"))) {
		    	 lno = (new Exception()).getStackTrace()[0].getLineNumber();
		    	 if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command transmitBinFile: \n");
		    	 
		    	    int clen = ("transmitBinFile").length();
		    	    if (cmd.length() < clen)
		    	    {
		    	    	if( gTracePrio <= 3 ) outMessage("TNo.041: Error in commandline: file for download expected\n"); else outMessage("Error in commandline: file for download expected\n");
		    			return 1;
		    	    }
		    	    String sdateiList = cmd.substring(1 + clen, cmd.length() - 1);
		    	    StringTokenizer stk = new StringTokenizer(sdateiList,",");
		    	    File datei;
		    	    int  anzahlToken = stk.countTokens();
		    	    for (tokenIdx = 1; tokenIdx <= anzahlToken; tokenIdx++)
		    	    {
		    	       datei = new File(stk.nextToken());
		    	       if( gTracePrio <= 3 ) outMessage("TNo.042: "+
		    	    		   "Token: j= "+tokenIdx+" anzahlToken= "+anzahlToken+
		    			  " datei= "+datei+"\n");
		    	       try
		    	       {
		    	          FileInputStream testfile = new FileInputStream(datei);
		    	          if( gTracePrio <= 3 ) outMessage("TNo.043: "+
		    	        		  "j= "+tokenIdx+" testfile= "+testfile+"\n");
		    	       } catch (Exception ex) {
		    	    	  if( gTracePrio <= 3 ) outMessage("TNo.044: "+"Error in commandline: file not found ("
		    	                            + " datei= "+datei+" }"+"\n");
		    	    	  else outMessage("Error in commandline: file not found ("
  	                            + " datei= "+datei+" }"+"\n");
		    		      return 1;
		    	       }
		    	    } // for (tokenIdx)
		    	} else if (cmd.startsWith(("logos")) ||cmd.startsWith(("produceSWstamp"))) {
		    		lno = (new Exception()).getStackTrace()[0].getLineNumber();
		    		int clen = 0;
		    		if( cmd.startsWith(("logos"))){
		    		  if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command logos: \n");
		    		  clen = ("logos").length();
		    		}
		    		if(cmd.startsWith(("produceSWstamp"))){
		    		  if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command produceSWstamp: \n");
		    		  clen = ("produceSWstamp").length();
		    		}
		    		
					 if( gTracePrio <= 3 ) outMessage("TNo.060: "+"commandLen= "+clen+"\n");
					 if (cmd.length() < clen)
					 {
						 if( gTracePrio <= 3 ) outMessage("TNo.061: "+"Error in commandline: commandlen to short"+"\n");
						 else outMessage("Error in commandline: commandlen to short"+"\n");
				 		 return 1;
					 }
					 String aufgabe = cmd.substring(1 + clen, cmd.length() - 1);
					 if( gTracePrio <= 3 ) outMessage("TNo.062: "+"aufgabe= "+aufgabe+": command = logos \n");
					 if( aufgabe == "" ){
						 if( gTracePrio <= 3 ) outMessage("TNo.063: "+"Error in commandline: parameter not found (" + " aufgabe }"+"\n");
						 else outMessage("Error in commandline: parameter not found (" + " aufgabe }"+"\n");
				 		 return 1;
					 }
						StringTokenizer st1 = new StringTokenizer(aufgabe, ",");
						int anzahlToken = st1.countTokens();
						if( gTracePrio <= 3 ) outMessage("TNo.064: "+"anzahl Token= "+anzahlToken+"\n");
			    	    String[] Parameter = new String[anzahlToken];
			    	    int iParamFieldLen = 0;
					    
						if( anzahlToken > 0 ){
							for(int idx=0;idx<anzahlToken;idx++){
								Parameter[idx] = st1.nextToken();
								if( gTracePrio <= 3 ) outMessage("TNo.065: Param_"+idx+" = "+Parameter[idx]+"\n");
								// The value is just Parameter.length, the same as anzahlToken.
								iParamFieldLen = Parameter.length;
							}
							int i1 = -1;
							int gefunden = 0;
							do {
								// Running past the last parameter is the only way this loop
								// accepts the command; it moves on to the next command. Any
								// sub-command that leaves gefunden at 0 ends the do-while and
								// reaches the error below.
								if( ++i1 >= iParamFieldLen ) continue nextCommand;
								if( gTracePrio <= 3 ) outMessage("TestMarke_01 ParamFieldLen= "+iParamFieldLen+" i1= "+i1+"\n");
								if((i1+1) < iParamFieldLen && gTracePrio <= 3 ){
								 outMessage("TNo.065: "+"Param_"+(i1+1)+" = "+Parameter[i1+1]+" "+"\n");
								}
								if( gTracePrio <= 3 ) outMessage("TestMarke_02 \n");
								gefunden = 0;

								//init(Font,DensityLevel)
								if (Parameter[i1].compareToIgnoreCase("init") == 0)
				    	        {
									lno = (new Exception()).getStackTrace()[0].getLineNumber();
									if( gTracePrio <= 3 ) outMessage("Lno."+lno+"  logos: init \n");
									gefunden = 0;
									if( (i1+2) < iParamFieldLen ){
										if( gTracePrio <= 3 ) outMessage("TestMarke_04 \n");
										// init needs two following values, both greater than zero;
										// otherwise gefunden stays 0 and the loop reports the
										// error.
										if( StringToInteger(Parameter[i1+1]) > 0 && StringToInteger(Parameter[i1+2]) > 0 ){
											i1+=2;
											gefunden = 1;
										}
									} else
										if( gTracePrio <= 3 ) outMessage("TestMarke_05 \n");
				    	        }else
								if (Parameter[i1].compareToIgnoreCase("deleteAll") == 0)
								{
									lno = (new Exception()).getStackTrace()[0].getLineNumber();
									if( gTracePrio <= 3 ) outMessage("Lno."+lno+"  logos: deleteAll \n");
									gefunden = 1;
								}else
								if (Parameter[i1].compareToIgnoreCase("printAll") == 0)
								{
									lno = (new Exception()).getStackTrace()[0].getLineNumber();
									if( gTracePrio <= 3 ) outMessage("Lno."+lno+"  logos: printAll \n");
									gefunden = 1;
								 }else
								if (Parameter[i1].compareToIgnoreCase("load") == 0)
				    	        {
				    				lno = (new Exception()).getStackTrace()[0].getLineNumber();
									if( gTracePrio <= 3 ) outMessage("Lno."+lno+"  logos: load \n");
									gefunden = 0;
									if( (i1+2) < iParamFieldLen ){
										int nLogoNo = StringToInteger(Parameter[i1+1]);
										// Logo numbers are limited to 0..255.
										if( nLogoNo >= 0 && nLogoNo <= 255 ){
											File datei = new File(Parameter[i1+2]);
											if( gTracePrio <= 3 ) outMessage("TNo.042: "+
												"Token: j= "+tokenIdx+" anzahlToken= "+anzahlToken+
												" datei= "+datei+"\n");
											try
						    	    	    {
												FileInputStream testfile = new FileInputStream(datei);
												if( gTracePrio <= 3 ) outMessage("TNo.043: "+
														"j= "+tokenIdx+" testfile= "+testfile+"\n");
						    	    	    }
											catch (Exception ex)
						    	    	    {
						    	    	    	if( gTracePrio <= 3 ) outMessage("TNo.044: "+
							    	    			"Error in commandline: file not found ("+ " datei= "+datei+" }"+"\n");
												else outMessage("Error in commandline: file not found ("+ " datei= "+datei+" }"+"\n");
												return 1;
						    	    	    }
											i1+=2;
											gefunden = 1;
										}
									}
				    	        } 
								else
								{
									//print(LogoNo,Density)
									if (Parameter[i1].compareToIgnoreCase("print") == 0)
					    	        {
					    				lno = (new Exception()).getStackTrace()[0].getLineNumber();
										if( gTracePrio <= 3 ) outMessage("Lno."+lno+"  logos: print \n");
										gefunden = 0;
										if( (i1+2) < iParamFieldLen ){
											int nLogoNo = StringToInteger(Parameter[i1+1]);
											if( gTracePrio <= 3 ) outMessage("TestMarke_32 LogoNumber= "+nLogoNo+"\n");
											if( nLogoNo < 0 || nLogoNo > 255 ){
												// Inside a do-while, continue jumps to the loop
												// condition. A logo number outside 0..255 leaves
												// gefunden at 0, which ends the loop and reaches the
												// error after it. A valid density sets gefunden to 1
												// first and goes on to the next sub-command.
												continue;
											}
											if( gTracePrio <= 3 ) outMessage("TestMarke_34 LogoNumber= "+nLogoNo+"\n");
											if( Parameter[i1+2].compareToIgnoreCase("HighDensityMono") == 0 ||
												Parameter[i1+2].compareToIgnoreCase("LowDensityMono") == 0 ||
												Parameter[i1+2].compareToIgnoreCase("DoubleWideDensityMono") == 0 ||
												Parameter[i1+2].compareToIgnoreCase("DoubleHighDensityMono") == 0 )
											{
												i1+=2;
												gefunden = 1;
												continue;
											}
										}
					    	        }
									if( gefunden == 0){
										if( gTracePrio <= 3 ) outMessage("TestMarke_40 \n");
			 							outMessage("Error: wrong parameter\n");
			 							return -1;
									}
								}
							} while( gefunden != 0 );
							if( gTracePrio <= 3 ) outMessage("TestMarke_50 \n");
							outMessage("Error: wrong parameter\n");
							return -1;
						}
						// Reached when the list has no tokens, for example "logos(,)".
						if( gTracePrio <= 3 ) outMessage("TestMarke_60 \n");
						if( gTracePrio <= 3 ) outMessage("TNo.073: "+"Error: wrong parameter\n"); 
						return -1;
			 } else if (cmd.startsWith(("setDefaultConfiguration"))) {
			 	 lno = (new Exception()).getStackTrace()[0].getLineNumber();
		    	 if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command setDefaultConfiguration: \n");
		    	 
					 // Only the name length is checked; any parameters are not looked at.
					 int clen = ("setDefaultConfiguration").length();
					 if( gTracePrio <= 3 ) outMessage("TNo.060: "+"commandLen= "+clen+"\n");
					 if (cmd.length() < clen)
					 {
						 if( gTracePrio <= 3 ) outMessage("TNo.061: "+"Error in commandline: commandlen to short"+"\n");
						 else outMessage("Error in commandline: commandlen to short"+"\n");
				 		 return 1;
					 }
					 // commands after this one are not checked
					 break nextCommand;

			}else if (cmd.startsWith(("setPrnEmulation"))) {
				 lno = (new Exception()).getStackTrace()[0].getLineNumber();
		    	 if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command setPrnEmulation: \n");
		    	 
				 // setPrnEmulation(EmulationType,<type>,EmulationId,<id>)
				 int clen = ("setPrnEmulation").length();
				 if( gTracePrio <= 3 ) outMessage("TNo.060: "+"commandLen= "+clen+"\n");
				 if (cmd.length() < clen)
				 {
					 if( gTracePrio <= 3 ) outMessage("TNo.061: "+"Error in commandline: commandlen to short"+"\n");
					 else outMessage("Error in commandline: commandlen to short"+"\n");
			 		 return 1;
				 }
				 String aufgabe = cmd.substring(1 + clen, cmd.length() - 1);
				 if( gTracePrio <= 3 ) outMessage("TNo.062: "+"aufgabe= "+aufgabe+": command = setPrnEmulation \n");
				 if( aufgabe == "" ){
					 if( gTracePrio <= 3 ) outMessage("TNo.063: "+"Error in commandline: parameter not found (" + " aufgabe )"+"\n");
					 else outMessage("Error in commandline: parameter not found (" + " aufgabe )"+"\n");
			 		 return 1;
				 }
					StringTokenizer st1 = new StringTokenizer(aufgabe, ",");
					int anzahlToken = st1.countTokens();
					if( gTracePrio <= 3 ) outMessage("TNo.064: "+"anzahl Token= "+anzahlToken+"\n");
						
					int  gefunden = 0;
		    	    String[] Parameter = new String[anzahlToken];
					// Same pair rules as setPrnParam: at least one pair, each name followed by its
					// value.
					if( anzahlToken < 2 ){
						if( gTracePrio <= 3 ) outMessage("TNo.073: "+"Error: wrong parameter\n"); 
						return -1;
					}
					if( anzahlToken % 2 == 0){
						for(int idx=0;idx<anzahlToken;idx++){
							Parameter[idx] = st1.nextToken();
							if( gTracePrio <= 3 ) outMessage("TNo.0x65: "+"Param_"+idx+" = "+Parameter[idx]+"\n");
						}
						for(int j=0;j<anzahlToken;j+=2){
							String misc = Parameter[j];
							gefunden = 0;  
							if( gTracePrio <= 3 ) outMessage("TNo.0x66_1: "+"Param_"+j+" = "+Parameter[j+1]+" "+"\n");
							// Accepted names are EmulationType and EmulationId, each tested in its
							// own if. The values are compared case-insensitively.
							if (misc.compareToIgnoreCase("EmulationType") == 0)
							{
								if(Parameter[j+1].compareToIgnoreCase("no change") == 0 ||
								   Parameter[j+1].compareToIgnoreCase("TH210") == 0 ||
								   Parameter[j+1].compareToIgnoreCase("A793") == 0 ||
								   Parameter[j+1].compareToIgnoreCase("TH320") == 0 ||
								   Parameter[j+1].compareToIgnoreCase("A756") == 0 ||
								   Parameter[j+1].compareToIgnoreCase("TH420") == 0 ||
								   Parameter[j+1].compareToIgnoreCase("A758") == 0){
									gefunden = 1;
								} else {
									if( gTracePrio <= 3 ) outMessage("TNo.0x67: "+"Param_"+j+" = "+Parameter[j+1]+" "+"\n");
								}
							}
							
							if (misc.compareToIgnoreCase("EmulationId") == 0)
							{
								if(Parameter[j+1].compareToIgnoreCase("no change") == 0 ||
								   Parameter[j+1].compareToIgnoreCase("Native_ID") == 0 ||
								   Parameter[j+1].compareToIgnoreCase("Emulations_ID") == 0 ||
								   Parameter[j+1].compareToIgnoreCase("760_ID") == 0 ||
								   Parameter[j+1].compareToIgnoreCase("758_ID") == 0 ||
								   Parameter[j+1].compareToIgnoreCase("756_ID") == 0){
									gefunden = 1;
								} else {
									if( gTracePrio <= 3 ) outMessage("TNo.0x68: "+"Param_"+j+" = "+Parameter[j+1]+" "+"\n");
								}
							}
							if( gefunden == 0){
								outMessage("Error: wrong parameter\n");
		 						if( gTracePrio <= 3 ) outMessage("TNo.0x71: "+"Param_"+j+" = "+Parameter[j+1]+" "+"\n");
		 						return -1;
							}
						}
						if( gefunden == 0){
	 						outMessage("Error: wrong parameter\n");
		 					return -1;
						}
					}
			 } else {
				// Any command without a known prefix stops the batch before the port is opened.
				if( gTracePrio <= 3 ) outMessage("TNo.074_x: "+"Error in commandline: unknown command "+cmd+"\n"); else outMessage("Error in commandline: unknown command "+cmd+"\n");
			    return 1;
			 }
		 }
		 }
		 catch (Exception ex) {
			 // Catches anything thrown while checking, such as a short substring or a missing
			 // token, and ends the batch with 1.
			 if( gTracePrio <= 3 ) outMessage("TNo.075: "+"Error in commandline (-command)"+"\n"); else outMessage("Error in commandline (-command)"+"\n");
			 return 1;
		 }

		 /* Start PrintTool */
	     if (!localOpenPort(portName, 7100, 0))
	     {
	    	if( gTracePrio <= 3 ) outMessage("TNo.076: "+"Error: "+portName+" is in use\n"); else outMessage("Error: "+portName+" is in use\n");
	        return 1;
	     }
	     // The port is opened before its line parameters are set below. An open failure is
	     // reported as the port being in use, with return 1.
	     if( gTracePrio <= 3 ) outMessage("TNo.077: "+"Port is open "+portName+"\n");
		 
		 /* Setup local port parameters */
	     int i_parity = -1;
	     int i_databits = -1;
	     int i_stopbits = -1;
	     int i_handshake = -1;
	     boolean kabel = false;
    	 // Parity N maps to 1, O to 2 and E to 3. Databits and stopbits keep their digit. Flow X
    	 // maps to 12, and any other flow to 0.
    	 if (strParity.compareTo("N") == 0)
   	     {
   	    	i_parity = 1;
   	     }
    	 if (strParity.compareTo("E") == 0)
   	     {
   	    	i_parity = 3;
   	     }
    	 if (strParity.compareTo("O") == 0)
   	     {
   	    	i_parity = 2;
   	     }
    	 if (strDataBits.compareTo("7") == 0)
   	     {
	    	i_databits = 7;
      	 }
    	 if (strDataBits.compareTo("8") == 0)
    	 {
    		 i_databits = 8;
    	 }
    	 if (strStopBits.compareTo("1") == 0)
    	 {
    		 i_stopbits = 1;
    	 }
    	 if (strStopBits.compareTo("2") == 0)
    	 {
    		 i_stopbits = 2;
    	 }
    	 i_handshake = 0;
    	 if (strFlow.compareTo("X") == 0)
   	     {
   	    	i_handshake = 12;
   	     }
	     if( gTracePrio <= 3 ) outMessage("TNo.080: i_parity= "+i_parity+" i_databits= "+i_databits+"\n");
	     if( gTracePrio <= 3 ) outMessage("TNo.081: i_stopbits= "+i_stopbits+" i_handshake= "+i_handshake+"\n");

	    int[] iParamList = new int[5];
	    // parseInt cannot fail here, because the baud rate was either checked against the list
	    // above or left at its default.
	    iParamList[0] = Integer.parseInt(strBaudrate);
	    iParamList[1] = i_databits;
	    iParamList[2] = i_stopbits;
	    iParamList[3] = i_parity;
	    iParamList[4] = i_handshake;
	    
	    // The constructor takes parity before stopbits, while iParamList keeps stopbits first for
	    // localSetParams. Example "-port:COM1(19200,E,7,2,X)": iParamList is {19200, 7, 2, 3, 12},
	    // and RS232Params receives 19200, 7, 3, 2, 12.
	    RS232ParameterFactory.RS232Params rs232P = new RS232ParameterFactory.RS232Params(iParamList[0],
	    								 iParamList[1],
	    								 iParamList[3], // parity before stopbits
	    								 iParamList[2], 
	    								 iParamList[4]);
	    // The same values go to setRS232Params and to localSetParams; a failure of the latter ends
	    // the batch with 1.
	    setRS232Params(portName, rs232P);
	    
	    if (!localSetParams(iParamList))
		{
	       if( gTracePrio <= 3 ) outMessage("TNo.082: "+"Error: cannot set communication parameters\n"); else outMessage("Error: cannot set communication parameters\n");
	       if( gTracePrio <= 3 ) outMessage("TNo.083: "+"i_stopbits= "+"Error: cannot set communication parameters\n");
	       if( gTracePrio <= 3 ) outMessage("TNo.084: "+iParamList[0]+" "+iParamList[1]+" "+iParamList[2]+" "+iParamList[3]+" "+iParamList[4]+"\n");
	       return 1;
		}
		else {
		     if( gTracePrio <= 3 ) outMessage("\n");
		     if( gTracePrio <= 3 ) outMessage("TNo.085: "+ " baudrate= "+iParamList[0]+" databits= "+iParamList[1]+"\n");
		     if( gTracePrio <= 3 ) outMessage("TNo.086: "+ " stopbits= "+iParamList[2]+" parity= "+iParamList[3]+"\n");
		     if( gTracePrio <= 3 ) outMessage("TNo.087: "+"flow= "+iParamList[4]+"\n");
		     if( gTracePrio <= 3 ) outMessage("\n");
		}
		
		/* Process commands */
	    for (int k1 = 0; k1 < commands.length; k1++)
	    {
	    	// Execution pass: commands run in their given order, each chosen again by its prefix.
	    	String aufgabe = commands[k1];
	    	lno = (new Exception()).getStackTrace()[0].getLineNumber();
	    	if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command action: \n");
	    	if( gTracePrio <= 3 ) outMessage("TNo.090: "+" Index= "+k1+" aufgabe= "+aufgabe+"\n");

		 if (aufgabe.startsWith("getFWversion")) {
			  lno = (new Exception()).getStackTrace()[0].getLineNumber();
			  if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command getFWversion: \n");
			  
			  if( gTracePrio <= 3 ) outMessage("\n"+"TNo.091: "+"getFWversion "+" Index= "+k1+" start aufgabe= "+aufgabe+"\n\n");
			  else outMessage("\n"+"start aufgabe= "+aufgabe+"\n\n");
			  // Both flags are cleared before every printer action; only download sets
			  // isStartDownload to true.
			  isStartDownload = false;
			  isFirmwareCorrupt = false;
			  
			  // A failed id check ends the whole batch with 1; no later command runs.
			  if (!getPrinterId())
		      {
				   lno = (new Exception()).getStackTrace()[0].getLineNumber();
		    	   if( gTracePrio <= 3 ) outMessage("Lno."+lno+" PrinterId == false"+"\n");
		    	   else outMessage("PrinterId == false\n");
		    	   return 1;
		      }

			  // This three-write prologue precedes each action that talks to the printer; the same
			  // order is used everywhere in this method.
			  localPortWrite(SELECT_DEVICE_PRINTER, 1000);
			  localPortWrite(DISABLE_ASB, 1000);
			  localPortWrite(INITIALIZE_PRINTER, 1000);

			  // The firmware version is taken from the first reply byte only. No bytes within the
			  // read timeout just prints the "Can not get" trace.
			  helper.numBytes = 0;
		   	  localPortRead(500, 7001); // Clear Read Queue
		   	  localPortWrite(GET_ROM_VERSION, 1000);
		   	  localPortReadCount(1, 500, 11);
		   	  if(helper.numBytes > 0)
		   	  {
		   		 byte ret = helper.readBuffer[0];
		   		 if( gTracePrio <= 3 ) outMessage("TNo.093: "+"firmware version="+helper.readBuffer[0] + "\n");
		   	  }
		   	  else
		   	  {
		   		 if( gTracePrio <= 3 ) outMessage("TNo.094: "+"Can not get firmware version." + "\n");
		   	  }
		   }
		 // Job and station come from the validation pass, which keeps only one pair in the locals
		 // printJob and printStation. With several print commands in one batch, every print
		 // execution uses the job and station of the last print command checked.
		 if (aufgabe.startsWith("print"))
		   {
			   lno = (new Exception()).getStackTrace()[0].getLineNumber();
			   if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command print: \n");
			   
			   if( gTracePrio <= 3 ) outMessage("\n"+"TNo.095: "+"print: "+" Index= "+k1+" start aufgabe= "+aufgabe+"\n\n");
			   else outMessage("start aufgabe= "+aufgabe+"\n\n");
			   isStartDownload = false;
			   isFirmwareCorrupt = false;
			   
			   if (!getPrinterId())
		       {
				   lno = (new Exception()).getStackTrace()[0].getLineNumber();
		    	   if( gTracePrio <= 3 ) outMessage("Lno."+lno+" PrinterId == false"+"\n");
		    	   else outMessage("PrinterId == false\n");
		    	   return 1;
		       }

			   localPortWrite(SELECT_DEVICE_PRINTER, 1000);
			   localPortWrite(DISABLE_ASB, 1000);
			   localPortWrite(INITIALIZE_PRINTER, 1000);
			   if( gTracePrio <= 3 ) outMessage("TNo.100: "+
					 "Print-Begin port= "+portName+" job= "+printJob+" Station= "+printStation+"\n");

			   if( gTracePrio <= 3 ) outMessage("TNo.100_1: "+ "Start: doPrintJob."+"\n");
			   if( gTracePrio <= 3 ) outMessage("TNo.100_2: "+
					   "Print-Begin port= "+portName+" job= "+printJob+" Station= "+printStation+"\n");
			   doPrintJob(portName, printJob, printStation);
			   if( gTracePrio <= 3 ) outMessage("TNo.101: "+ "Print-Ende."+"\n");
		   }
		   // Validation accepts only the exact word "statistic", so here the whole command is the
		   // single token and repId becomes "statistic". That falls to the last branch and is
		   // replaced by "1". Only the TSTFCT05 prefix and TRACE set bTestFkt, and those two skip
		   // the printer id check and the prologue.
		   if (aufgabe.compareTo("statistic") == 0)
		   {
			    boolean bTestFkt = false;
		    	
			    lno = (new Exception()).getStackTrace()[0].getLineNumber();
			    if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command statistic: \n");
			    
			    if( gTracePrio <= 3 ) outMessage("\n"+"TNo.110: "+"statistic "+" Index= "+k1+" start aufgabe= "+aufgabe+
				 "RepId= "+repId+"\n\n");
			    else outMessage("\n"+"start aufgabe= "+aufgabe+
			    		"RepId= "+repId+"\n\n");

			    String aufgabe1 = commands[k1];
			    StringTokenizer st1 = new StringTokenizer(aufgabe1, ",");
			    int anzahlToken = st1.countTokens();
			    if( gTracePrio <= 3 ) outMessage("TNo.112: "+"anzahl Token= "+anzahlToken+"\n");
			    if( anzahlToken > 0 ){
			    	String sTstFct = "";
			    	repId = st1.nextToken();
					if( repId.length() > 8 )
					 sTstFct = repId.substring(0, 8);
					if( gTracePrio <= 3 ) outMessage("TNo.113: "+"String RepId= "+repId+"\n");
					if (sTstFct.compareToIgnoreCase("TSTFCT05") == 0)
					{
						if( gTracePrio <= 3 ) outMessage("TNo.114: "+"RepId= "+repId+"\n");
						bTestFkt = true;
					} else if (repId.compareToIgnoreCase("TRACE") == 0)
					{
						if( gTracePrio <= 3 ) outMessage("TNo.115: "+"RepId= "+repId+"\n");
						bTestFkt = true;
					} else if (repId.compareToIgnoreCase("1") == 0)
					{
						if( gTracePrio <= 3 ) outMessage("TNo.116: "+"RepId= "+repId+"\n");
					} else {
						repId = "1";
						if( gTracePrio <= 3 ) outMessage("TNo.117: "+"RepId= "+repId+"\n");
					}
				} else {
					repId = "1";
					if( gTracePrio <= 3 ) outMessage("TNo.120: "+"RepId= "+repId+"\n");
				}
			    
			   if(bTestFkt == true){	    
			    	getStatistics(portName, repId);
			   } else{
				   isStartDownload = false;
				   isFirmwareCorrupt = false;
				   if (!getPrinterId())
				   {
				       lno = (new Exception()).getStackTrace()[0].getLineNumber();
				       if( gTracePrio <= 3 ) outMessage("Lno."+lno+" PrinterId == false"+"\n");
				       else outMessage("PrinterId == false\n");
				       return 1;
				   }

				   localPortWrite(SELECT_DEVICE_PRINTER, 1000);
				   localPortWrite(DISABLE_ASB, 1000);
				   localPortWrite(INITIALIZE_PRINTER, 1000);
				   if( gTracePrio <= 3 ) outMessage("TNo.122: "+
						 "Statistic-Begin port= "+portName+" strRep_Id= "+repId+"\n");
				   getStatistics(portName, repId);
				}
 			    if( gTracePrio <= 3 ) outMessage("TNo.123: "+ "Print-Ende."+"\n");
		   }
		   
		   if (aufgabe.startsWith("download"))
		   {
		    	lno = (new Exception()).getStackTrace()[0].getLineNumber();
		    	if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command download: \n");
		    	
		    	if( gTracePrio <= 3 ) outMessage("\n"+"TNo.124: "+"download: "+" Index= "+k1+" start aufgabe= "+aufgabe+"\n\n");
				else outMessage("\n"+"start aufgabe= "+aufgabe+"\n\n");
				isStartDownload = true;
				isFirmwareCorrupt = false;

				// The second argument is 1 here and 0 for setCOMParam.
				if (!batchConnected(portName, 1))
				{
					if( gTracePrio <= 3 ) outMessage("TNo.092_1. Com.-Test == false"+"\n"); else outMessage("Com.-Test == false"+"\n");
					return 1;
				}
				if( gTracePrio <= 3 ) outMessage("dln_Marke 001 \n");
				String sdateiList = aufgabe.substring(("download").length() + 1, aufgabe.length() - 1);
				StringTokenizer stk = new StringTokenizer(sdateiList,",");
				int  anzahlToken = stk.countTokens();
				for (int j = 1; j <= anzahlToken; j++)
				{
					String flow;
					if (strFlow.compareTo("X") != 0)
					{
						flow = "hardware";
					}
					else
					{
						flow = "hardware";
					}
	    	        String datei = stk.nextToken();
					outMessage("download " + datei + "\n");
	    	        int ret = -1;
	    	        // endsWith is case-sensitive, so only the upper-case extensions .PBT, .PBF and
	    	        // .BIN are accepted. Any other name leaves ret at -1, and the batch ends with
	    	        // 1 after the port is closed.
	    	        if ((datei.length() >= 4) && (datei.endsWith(".PBT") || datei.endsWith(".PBF")))
	    	        {
	    	           if (!validateBootFWFile(datei, null))
	    	           {
	    	              outMessage("ERROR: invalid filename specified or file could not be opened for reading" + "\n");
	    	           }
	    	           else
	    	           {
	    	              // Before each transfer the port is closed and reopened with a second
	    	              // argument that differs for boot and flash files. It is closed again
	    	              // after each file, whatever the result.
	    	              localClosePort();
	    	              localOpenPort(portName, 7102, 0);
	    	              ret = boot_DownLoad(portName, flow, datei, kabel);
	    	           }
	    	        }
	    	        else if ((datei.length() >= 4) && datei.endsWith(".BIN"))
	    	        {
	    	           if (!validateFlashFWFile(datei, null))
	    	           {
	    	              outMessage("ERROR: invalid filename specified or file could not be opened for reading" + "\n");
	    	           }
	    	           else
	    	           {
	    	              localClosePort();
	    	              localOpenPort(portName, 7104, 0);
	    	              ret = flash_DownLoad(portName, flow, datei, kabel);
	    	           }
	    	        }
	    	        else
	    	        {
	    	           outMessage("ERROR: invalid filename specified" + "\n");
	    	        }
	    	        if (localClosePort()) outMessage(portName + " closed\n");
	    	        if (ret != 0)
	    	        {
	    	           outMessage("Error while downloading " + datei + "\n");
	    	           return 1;
	    	        }
				}
				// Returning here ends the whole batch after the first download command. Commands
				// listed after it never run, and the final close and timing message at the end of
				// the method are skipped. Each file's transfer has already closed the port by this
				// point.
				return 0;
		   } else
			if (aufgabe.startsWith("setCOMParam")) {
			  lno = (new Exception()).getStackTrace()[0].getLineNumber();
			  if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command setCOMParam: \n");
			  
			  if( gTracePrio <= 3 ) outMessage("\n"+"TNo.124: "+"setCOMParam: "+" Index= "+k1+" start aufgabe= "+aufgabe+"\n\n");
			  else outMessage("\n"+"start aufgabe= "+aufgabe+"\n\n");
			  
			  // No check is repeated here, because validation already rejected anything other than
			  // the five accepted forms.
			  String aufgabe1 = aufgabe.substring(("setCOMParam").length() + 1, aufgabe.length() - 1);
			  StringTokenizer st1 = new StringTokenizer(aufgabe1, ",");
			  int anzahlToken = st1.countTokens();
			  if( gTracePrio <= 3 ) outMessage("TNo.064: "+"anzahl Token= "+anzahlToken+"\n");
	    	  String[] Parameter = new String[5];
	    	  for(int idx=0;idx<5;idx++) Parameter[idx]="#";
			  if( anzahlToken > 0 ){
				  for(int idx=0;idx<anzahlToken;idx++){
					if( idx <= 4 )
						Parameter[idx] = st1.nextToken();
				  }
				  if( gTracePrio <= 3 ) outMessage("TNo.065: "+"Baudrate= "+Parameter[0]+"\n");
    			  if( gTracePrio <= 3 ) outMessage("TNo.065: "+"Parity  = "+Parameter[1]+"\n");
    			  if( gTracePrio <= 3 ) outMessage("TNo.065: "+"DataBits= "+Parameter[2]+"\n");
    			  if( gTracePrio <= 3 ) outMessage("TNo.065: "+"StopBits= "+Parameter[3]+"\n");
    			  if( gTracePrio <= 3 ) outMessage("TNo.065: "+"FlowCtrl= "+Parameter[4]+"\n");
			  }

			  int j_parity = -1;
			  int j_databits = -1;
			  int j_stopbits = -1;
			  int j_handshake = -1;
			  
			  int cBaudrate = Integer.parseInt(Parameter[0]);
		      
			  if (Parameter[1].compareTo("N") == 0)
	    	  {
	    		  j_parity = 1;
	    	  }
	    	  if (Parameter[1].compareTo("E") == 0)
	    	  {
	    		  j_parity = 3;
	    	  }
	    	  if (Parameter[1].compareTo("O") == 0)
	    	  {
	    		  j_parity = 2;
	    	  }
	    	  if (Parameter[2].compareTo("7") == 0)
	    	  {
	    	     j_databits = 7;
	      	  }
		      if (Parameter[2].compareTo("8") == 0)
	    	  {
	    	     j_databits = 8;
		      }
		      if (Parameter[3].compareTo("1") == 0)
	  		  {
	    		  j_stopbits = 1;
	  		  }
		      if (Parameter[3].compareTo("2") == 0)
	    	  {
	    	     j_stopbits = 2;
		      }
	    	  j_handshake = 0;
	    	  if (Parameter[4].compareTo("X") == 0)
	  		  {
	    		  j_handshake = 12;
	  		  }
			  
			  isStartDownload = false;
			  isFirmwareCorrupt = false;

			  // A port named exactly "USB", in any case, has no serial settings to change, so the
			  // batch stops with 1 after validation has already passed.
			  if(portName.compareToIgnoreCase("USB") == 0 )
			  {
			     if( gTracePrio <= 3 ) outMessage("TNo.092_1. Com.-Test == false"+"\n"); else outMessage("Com.-Test == false"+"\n");
				 return 1;
			  }
			  if (!batchConnected(portName, 0))
		      {
		         if( gTracePrio <= 3 ) outMessage("TNo.092_2. Com.-Test == false"+"\n"); else outMessage("Com.-Test == false"+"\n");
				 return 1;
		      }

			  localPortWrite(SELECT_DEVICE_PRINTER, 1000);
			  localPortWrite(DISABLE_ASB, 1000);
			  localPortWrite(INITIALIZE_PRINTER, 1000);
			  helper.setDTR(true);
		      
			  if( gTracePrio <= 3 ) outMessage("TNo.xxx1: "+"Baudrate= "+cBaudrate+ "\n");
			  if( gTracePrio <= 3 ) outMessage("TNo.xxx1: "+"Parity  = "+j_parity+"\n");
			  if( gTracePrio <= 3 ) outMessage("TNo.xxx1: "+"DataBits= "+j_databits+"\n");
			  if( gTracePrio <= 3 ) outMessage("TNo.xxx1: "+"StopBits= "+j_stopbits+"\n");
			  if( gTracePrio <= 3 ) outMessage("TNo.xxx1: "+"FlowCtrl= "+j_handshake+"\n");

			  // The argument order here is databits, stopbits, parity, which differs from
			  // RS232Params. Example setCOMParam(9600,N,8,1,D) sends 9600, 8, 1, 1, 0.
			  SetSerialInterfaceParameters(portName,
					           		       cBaudrate,
						    		   j_databits,
						    		   j_stopbits, 
						    		   j_parity,
						    		   j_handshake);
			  // The local port keeps the settings from the -port argument; only the printer is
			  // told the new ones before the port is closed.
			  if (localClosePort()) outMessage(portName + " closed\n");
		   } else
		   if (aufgabe.startsWith("resetUserTallies")) {
			  lno = (new Exception()).getStackTrace()[0].getLineNumber();
			  if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command resetUserTallies: \n");
			  
			  if( gTracePrio <= 3 ) outMessage("TNo.057_1: "+"Message: command= resetUserTallies \n");
			  int clen = ("resetUserTallies").length();
			  if( gTracePrio <= 3 ) outMessage("TNo.060_1: "+"commandLen= "+clen+"\n");
			  if (aufgabe.length() < clen)
			  {
				 if( gTracePrio <= 3 ) outMessage("TNo.061: "+"Error in commandline: commandlen to short"+"\n");
			 	 else outMessage("Error in commandline: commandlen to short"+"\n");
			 	 return 1;
			  }
			  String caufgabe = aufgabe.substring(1 + clen, aufgabe.length() - 1);
			  if( gTracePrio <= 3 ) outMessage("TNo.062_1: "+"aufgabe= "+caufgabe+": command = resetUserTallies \n");
			  if( caufgabe == "" ){
				 if( gTracePrio <= 3 ) outMessage("TNo.063: "+"Error in commandline: parameter not found (" + " aufgabe }"+"\n");
				 else outMessage("Error in commandline: parameter not found (" + " aufgabe }"+"\n");
			 	 return 1;
			  }
				StringTokenizer st1 = new StringTokenizer(caufgabe, ",");
				int anzahlToken = st1.countTokens();
				if( gTracePrio <= 3 ) outMessage("TNo.064_1: "+"anzahl Token= "+anzahlToken+"\n");
					
				String[] Parameter = new String[anzahlToken];
				for(int idx=0;idx<anzahlToken;idx++) Parameter[idx]="#";
				if( anzahlToken <= 0 ){
					if( gTracePrio <= 3 ) outMessage("TNo.073: "+"Error no new COM parameter\n"); 
					return -1;
				}
				// Clears all ten tally flags so that a selection left over from an earlier call
				// cannot be reset as well.
				ResetUserTalliesSelectFlags();
				// The printer round trip sits inside this loop, so each tally name gets its own
				// cycle: printer id check, prologue, resetUserTallies call, flag clearing and port
				// close. The flags are cleared after every call, so each cycle carries only the
				// current name's flag, or all ten for "CleanAllUserTallies".
				for(int idx=0;idx<anzahlToken;idx++){
					Parameter[idx] = st1.nextToken();
					if( gTracePrio <= 3 ) outMessage("TNo.065_1: "+"Param_"+idx+" = "+Parameter[idx]+"\n");
					if (Parameter[idx].compareToIgnoreCase("ReceiptLinesTally") == 0)
					{
						bReceiptLinesTally = true;
					} else if (Parameter[idx].compareToIgnoreCase("KnifeCutTally") == 0)
					{
						bKnifeCutTally = true;
					} else if (Parameter[idx].compareToIgnoreCase("SlipTally") == 0)
					{
						bSlipTally = true;
					} else if (Parameter[idx].compareToIgnoreCase("MICRTally") == 0)
					{
						bMICRTally = true;
					} else if (Parameter[idx].compareToIgnoreCase("HoursOnTally") == 0)
					{
						bHoursOnTally = true;
					} else if (Parameter[idx].compareToIgnoreCase("FlashCyclesTally") == 0)
					{
						bFlashCyclesTally = true;
					} else if (Parameter[idx].compareToIgnoreCase("KnifeJamTally") == 0)
					{
						bKnifeJamTally = true;
					} else if (Parameter[idx].compareToIgnoreCase("CoverOpeningsTally") == 0)
					{
						bCoverOpeningsTally = true;
					} else if (Parameter[idx].compareToIgnoreCase("MaxTempTally") == 0)
					{
						bMaxTempTally = true;
					} else if (Parameter[idx].compareToIgnoreCase("SlipLinesTally") == 0) 
					{
						bSlipLinesTally = true;
					}  else if (Parameter[idx].compareToIgnoreCase("CleanAllUserTallies") == 0){
						// Selects all ten tallies for this cycle.
						if( gTracePrio <= 3 ) outMessage("TNo.020: resetUserTallies \n");
						bReceiptLinesTally = true;
						bKnifeCutTally = true;
						bSlipTally = true;
						bMICRTally = true;
						bHoursOnTally = true;
						bFlashCyclesTally = true;
						bKnifeJamTally = true;
						bCoverOpeningsTally = true;
						bMaxTempTally = true;
						bSlipLinesTally = true;
					}

					  isStartDownload = false;
					  isFirmwareCorrupt = false;
					  
					  if (!getPrinterId())
				      {
						  lno = (new Exception()).getStackTrace()[0].getLineNumber();
				    	  if( gTracePrio <= 3 ) outMessage("Lno."+lno+" PrinterId == false"+"\n");
				    	  else outMessage("PrinterId == false\n");
				    	  return 1;
				      }
	
					  localPortWrite(SELECT_DEVICE_PRINTER, 1000);
					  localPortWrite(DISABLE_ASB, 1000);
					  localPortWrite(INITIALIZE_PRINTER, 1000);
					  helper.setDTR(true);
	
					  if( gTracePrio <= 3 ) outMessage("TNo.001_0: "+
							  "resetUserTallies "+bReceiptLinesTally+ " \n");
					  if( gTracePrio <= 3 ) outMessage("TNo.001_1: "+
							  "resetUserTallies "+bKnifeCutTally+ " \n");
					  if( gTracePrio <= 3 ) outMessage("TNo.001_2: "+
							  "resetUserTallies "+bSlipTally+ " \n");
					  if( gTracePrio <= 3 ) outMessage("TNo.001_3: "+
							  "resetUserTallies "+bMICRTally+ " \n");
					  if( gTracePrio <= 3 ) outMessage("TNo.001_4: "+
							  "resetUserTallies "+bHoursOnTally+ " \n");
					  if( gTracePrio <= 3 ) outMessage("TNo.001_5: "+
							  "resetUserTallies "+bFlashCyclesTally+ " \n");
					  if( gTracePrio <= 3 ) outMessage("TNo.001_6: "+
							  "resetUserTallies "+bKnifeJamTally+ " \n");
					  if( gTracePrio <= 3 ) outMessage("TNo.001_7: "+
							  "resetUserTallies "+bCoverOpeningsTally+ " \n");
					  if( gTracePrio <= 3 ) outMessage("TNo.001_8: "+
							  "resetUserTallies "+bMaxTempTally+ " \n");
					  if( gTracePrio <= 3 ) outMessage("TNo.001_9: "+
							  "resetUserTallies "+bSlipLinesTally+ " \n");
					  // The call receives only the port name; the tally selection reaches it
					  // through the b...Tally fields set above.
					  resetUserTallies(portName);
					  if( gTracePrio <= 3 ) outMessage("TNo.002: "+
							  "resetUserTallies "+" \n");
					  // Clearing after the call keeps this tally's flag from being reset again in
					  // the next name's cycle.
					  ResetUserTalliesSelectFlags();
					  if( gTracePrio <= 3 ) outMessage("TNo.003: "+
							  "resetUserTallies "+" \n");

					 if (localClosePort()) outMessage(portName + " closed\n");
				 }
		} else
		 if (aufgabe.startsWith("setPrnParam")) {
		  lno = (new Exception()).getStackTrace()[0].getLineNumber();
		  if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command setPrnParam: \n");
		  
		  if( gTracePrio <= 3 ) outMessage("TNo.057: "+"Message: command= setPrnParam \n");
		  int clen = ("setPrnParam").length();
		  if( gTracePrio <= 3 ) outMessage("TNo.060: "+"commandLen= "+clen+"\n");
		  if (aufgabe.length() < clen)
		  {
			 if( gTracePrio <= 3 ) outMessage("TNo.061: "+"Error in commandline: commandlen to short"+"\n");
		 	 else outMessage("Error in commandline: commandlen to short"+"\n");
		 	 return 1;
		  }
		  String caufgabe = aufgabe.substring(1 + clen, aufgabe.length() - 1);
		  if( gTracePrio <= 3 ) outMessage("TNo.062: "+"aufgabe= "+caufgabe+": command = setPrnParam \n");
		  if( caufgabe == "" ){
			 if( gTracePrio <= 3 ) outMessage("TNo.063: "+"Error in commandline: parameter not found (" + " aufgabe }"+"\n");
			 else outMessage("Error in commandline: parameter not found (" + " aufgabe }"+"\n");
		 	 return 1;
		  }
			StringTokenizer st1 = new StringTokenizer(caufgabe, ",");
			int anzahlToken = st1.countTokens();
			if( gTracePrio <= 3 ) outMessage("TNo.064: "+"anzahl Token= "+anzahlToken+"\n");
				
			int  gefunden = 0;
    	    String[] Parameter = new String[anzahlToken];
			for(int idx=0;idx<anzahlToken;idx++){
				Parameter[idx] = st1.nextToken();
				if( gTracePrio <= 3 ) outMessage("TNo.065: "+"Param_"+idx+" = "+Parameter[idx]+"\n");
			}

			// name/value pairs; the flag is only reset when a known name is found
			gefunden = 0;
			for(int j=0;j<anzahlToken;j+=2){
				String misc = Parameter[j];
 				String misc1 = Parameter[j+1];
 				if( gTracePrio <= 3 ) outMessage("TNo.065: "+"Param_"+j+" = "+misc1+" "+"\n");
				if (misc.compareToIgnoreCase("PaperLowSensor") == 0)
				{
					gefunden = 0;  
					if(misc1.compareToIgnoreCase("enable") == 0){
						gefunden = 1;
						bPaperLowSensor = true;
						bytePaperLowSensor = (byte) 1;
					}else if(misc1.compareToIgnoreCase("disable") == 0){
						gefunden = 1;
						bPaperLowSensor = true;
						bytePaperLowSensor = (byte) 0;
					}

				}
				if (misc.compareToIgnoreCase("KnifeOption") == 0)
				{
					gefunden = 0;  
					if(misc1.compareToIgnoreCase("enable") == 0){
						gefunden = 1;
						bKnifeOption = true;
						byteKnifeOption = (byte) 1;
					}else if(misc1.compareToIgnoreCase("disable") == 0){
						gefunden = 1;
						bKnifeOption = true;
						byteKnifeOption = (byte) 0;
					}
				}
				if (misc.compareToIgnoreCase("PrintHeadType") == 0)
				{
					gefunden = 0;  
					// A negative result means the head type name is unknown. That leaves gefunden
					// at 0, and the check at the end of the pair ends the batch with -1.
					bytePrintHeadType = Index_fromPrinterHeadType(misc1);
					if( bytePrintHeadType >= 0 ){ 
						gefunden = 1;
						bPrintHeadType = true;
					} else {
						outMessage("PrintHeadType= "+misc1+" Index= "+bytePrintHeadType+"\n");
						if( gTracePrio <= 3 ) outMessage("PrintHeadType= "+misc1+" Index= "+bytePrintHeadType+"\n");
					}
				}
				if (misc.compareToIgnoreCase("MaxPower") == 0)
				{
					gefunden = 0;  
					if(misc1.compareToIgnoreCase("48W") == 0){
						gefunden = 1;
						bMaxPowerMode = true;
						byteMaxPower = (byte) 48;
					}else if(misc1.compareToIgnoreCase("55W") == 0){
						gefunden = 1;
						bMaxPowerMode = true;
						byteMaxPower = (byte) 55;
					}else if(misc1.compareToIgnoreCase("75W") == 0){
						gefunden = 1;
						bMaxPowerMode = true;
						byteMaxPower = (byte) 75;
					}
				}
				if (misc.compareToIgnoreCase("PaperLowExt") == 0)
				{
					gefunden = 0;  
					if(misc1.compareToIgnoreCase("10") == 0){
						gefunden = 1;
						bPaperLowExt = true;
						bytePaperLowExt = (byte) 10;
					}else if(misc1.compareToIgnoreCase("20") == 0){
						gefunden = 1;
						bPaperLowExt = true;
						bytePaperLowExt = (byte) 20;
					}else if(misc1.compareToIgnoreCase("30") == 0){
						gefunden = 1;
						bPaperLowExt = true;
						bytePaperLowExt = (byte) 30;
					}else if(misc1.compareToIgnoreCase("40") == 0){
						gefunden = 1;
						bPaperLowExt = true;
						bytePaperLowExt = (byte) 40;
					}else if(misc1.compareToIgnoreCase("disable") == 0){
						gefunden = 1;
						bPaperLowExt = true;
						bytePaperLowExt = (byte) 0;
					} else {
						if( gTracePrio <= 3 ) outMessage("TNo.0x75: "+"Param_"+j+" = "+misc1+" "+"\n");
					}
				}
				if (misc.compareToIgnoreCase("PaperType") == 0)
				{
					gefunden = 0;  
					if(misc1.compareToIgnoreCase("monochrome") == 0){
						gefunden = 1;
						bPaperType = true;
						bytePaperType = (byte) 0;
					}else if(misc1.compareToIgnoreCase("red/black/1") == 0){
						gefunden = 1;
						bPaperType = true;
						bytePaperType = (byte) 1;
					}else if(misc1.compareToIgnoreCase("blue/black/4") == 0){
						gefunden = 1;
						bPaperType = true;
						bytePaperType = (byte) 4;
					}else if(misc1.compareToIgnoreCase("red/black/5") == 0){
						gefunden = 1;
						bPaperType = true;
						bytePaperType = (byte) 5;
					} else {
						if( gTracePrio <= 3 ) outMessage("TNo.0x76: "+"Param_"+j+" = "+misc1+" "+"\n");
					}
				}
				if (misc.compareToIgnoreCase("USM+") == 0)
				{
					gefunden = 0;  
					if(misc1.compareToIgnoreCase("enable") == 0){
						gefunden = 1;
						bUSMpMode = true;
						byteUSMpMode = (byte) 1;
					}else if(misc1.compareToIgnoreCase("disable") == 0){
						gefunden = 1;
						bUSMpMode = true;
						byteUSMpMode = (byte) 0;
					} else {
						if( gTracePrio <= 3 ) outMessage("TNo.0x77: "+"Param_"+j+" = "+misc1+" "+"\n");
					}
				}
				if (misc.compareToIgnoreCase("PrintDensity") == 0)
				{
					gefunden = 0;   
					if(misc1.compareToIgnoreCase("70") == 0){
						gefunden = 1;
						bPrintDensity = true;
						bytePrintDensity = (byte)70;
					}else if(misc1.compareToIgnoreCase("80") == 0){
						gefunden = 1;
						bPrintDensity = true;
						bytePrintDensity = (byte)80;
					}else if(misc1.compareToIgnoreCase("90") == 0){
						gefunden = 1;
						bPrintDensity = true;
						bytePrintDensity = (byte)90;
					}else if(misc1.compareToIgnoreCase("100") == 0){
						gefunden = 1;
						bPrintDensity = true;
						bytePrintDensity = (byte)100;
					}else if(misc1.compareToIgnoreCase("110") == 0){
						gefunden = 1;
						bPrintDensity = true;
						bytePrintDensity = (byte)110;
					}else if(misc1.compareToIgnoreCase("120") == 0){
						gefunden = 1;
						bPrintDensity = true;
						bytePrintDensity = (byte)120;
					}else if(misc1.compareToIgnoreCase("130") == 0){	/*130 byte = -126 signed */
						gefunden = 1;
						bPrintDensity = true;
						bytePrintDensity = (byte)-126;
					}else if(misc1.compareToIgnoreCase("140") == 0){	/*140 byte = -116 signed */
						gefunden = 1;
						bPrintDensity = true;
						bytePrintDensity = (byte)-116;
					}else if(misc1.compareToIgnoreCase("150") == 0){	/*150 byte = -106 signed */
						gefunden = 1;
						bPrintDensity = true;
						bytePrintDensity = (byte)-106;
					} else {
						if( gTracePrio <= 3 ) outMessage("TNo.0x74: "+"Param_"+j+" = "+misc1+" "+"\n");
					}
				}
				if( gefunden == 0){
					outMessage("Error: wrong parameter\n");
					return -1;
				}
			}
		  isStartDownload = false;
		  isFirmwareCorrupt = false;
		  
		  if (!getPrinterId())
	      {
			  lno = (new Exception()).getStackTrace()[0].getLineNumber();
	    	  if( gTracePrio <= 3 ) outMessage("Lno."+lno+" PrinterId == false"+"\n");
	    	  else outMessage("PrinterId == false\n");
	    	  return 1;
	      }

		  localPortWrite(SELECT_DEVICE_PRINTER, 1000);
		  localPortWrite(DISABLE_ASB, 1000);
		  localPortWrite(INITIALIZE_PRINTER, 1000);
		  helper.setDTR(true);

		  // One call applies every parameter whose flag was set by the pairs above, so all pairs
		  // of one command go to the printer together.
		  setPrinterParameter(portName);
		  
		  // Only the "apply" flags are cleared; the value bytes keep what the last setPrnParam
		  // stored until another value overwrites them.
		  bPaperLowSensor = false;
		  bKnifeOption = false;
		  bPrintHeadType = false;
		  bMaxPowerMode = false;
		  bPaperLowExt = false;
		  bPrintDensity = false;
		  bPaperType = false;
		  bUSMpMode = false;
          
		  if (localClosePort()) outMessage(portName + " closed\n");
		} else if (aufgabe.startsWith("setPrnEmulation")) {
			  lno = (new Exception()).getStackTrace()[0].getLineNumber();
			  if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command setPrnEmulation: \n");
			  
			  if( gTracePrio <= 3 ) outMessage("TNo.057: "+"Message: command= setPrnEmulation \n");
			  int clen = ("setPrnEmulation").length();
			  if( gTracePrio <= 3 ) outMessage("TNo.060: "+"commandLen= "+clen+"\n");
			  if (aufgabe.length() < clen)
			  {
				 if( gTracePrio <= 3 ) outMessage("TNo.061: "+"Error in commandline: commandlen to short"+"\n");
			 	 else outMessage("Error in commandline: commandlen to short"+"\n");
			 	 return 1;
			  }
			  String caufgabe = aufgabe.substring(1 + clen, aufgabe.length() - 1);
			  if( gTracePrio <= 3 ) outMessage("TNo.062: "+"aufgabe= "+caufgabe+": command = setPrnEmulation \n");
			  if( caufgabe == "" ){
				 if( gTracePrio <= 3 ) outMessage("TNo.063: "+"Error in commandline: parameter not found (" + " aufgabe }"+"\n");
				 else outMessage("Error in commandline: parameter not found (" + " aufgabe }"+"\n");
			 	 return 1;
			  }
				StringTokenizer st1 = new StringTokenizer(caufgabe, ",");
				int anzahlToken = st1.countTokens();
				if( gTracePrio <= 3 ) outMessage("TNo.064: "+"anzahl Token= "+anzahlToken+"\n");
					
				int  gefunden = 0;
	    	    String sEmulType = "";
	    	    String sEmulId = "";
	    	    String[] Parameter = new String[anzahlToken];
				// Fewer than two tokens, or an odd count, skips the parsing. Both names then stay
				// empty and are sent as "no change" below.
				if( anzahlToken >= 2 && anzahlToken % 2 == 0){
					for(int idx=0;idx<anzahlToken;idx++){
						Parameter[idx] = st1.nextToken();
						if( gTracePrio <= 3 ) outMessage("TNo.0x65: "+"Param_"+idx+" = "+Parameter[idx]+"\n");
					}

					for(int j=0;j<anzahlToken;j+=2){
						String misc = Parameter[j];
						gefunden = 0;  
						if( gTracePrio <= 3 ) outMessage("TNo.0x66: "+"Param_"+j+" = "+Parameter[j+1]+" "+"\n");
						if (misc.compareToIgnoreCase("EmulationType") == 0)
						{
							if(Parameter[j+1].compareToIgnoreCase("no change") == 0){
								sEmulType = "no change";
								gefunden = 1;
							} else if(Parameter[j+1].compareToIgnoreCase("TH210") == 0){
								sEmulType = "TH210";
								gefunden = 1;
							} else if(Parameter[j+1].compareToIgnoreCase("A793") == 0){
								sEmulType = "A793";
								gefunden = 1;
							} else if(Parameter[j+1].compareToIgnoreCase("TH320") == 0){
								sEmulType = "TH320";
								gefunden = 1;
							} else if(Parameter[j+1].compareToIgnoreCase("A756") == 0){
								sEmulType = "A756";
								gefunden = 1;
							} else if(Parameter[j+1].compareToIgnoreCase("TH420") == 0){
								sEmulType = "TH420";
								gefunden = 1;
							} else if(Parameter[j+1].compareToIgnoreCase("A758") == 0){
								sEmulType = "A758";
								gefunden = 1;
							} else {
								if( gTracePrio <= 3 ) outMessage("TNo.0x67: "+"Param_"+j+" = "+Parameter[j+1]+" "+"\n");
							}
						}
						
						if (misc.compareToIgnoreCase("EmulationId") == 0)
						{
							if(Parameter[j+1].compareToIgnoreCase("no change") == 0){
								sEmulId = "no change";
								gefunden = 1;
							} else if(Parameter[j+1].compareToIgnoreCase("Native_ID") == 0){
								sEmulId = "Native_ID";
								gefunden = 1;
							} else if(Parameter[j+1].compareToIgnoreCase("Emulations_ID") == 0){
								sEmulId = "Emulations_ID";
								gefunden = 1;
							} else if(Parameter[j+1].compareToIgnoreCase("760_ID") == 0){
								sEmulId = "760_ID";
								gefunden = 1;
							} else if(Parameter[j+1].compareToIgnoreCase("758_ID") == 0){
								sEmulId = "758_ID";
								gefunden = 1;
							} else if(Parameter[j+1].compareToIgnoreCase("756_ID") == 0){
								sEmulId = "756_ID";
								gefunden = 1;
							} else {
								if( gTracePrio <= 3 ) outMessage("TNo.0x68: "+"Param_"+j+" = "+Parameter[j+1]+" "+"\n");
							}
						}
						if( gefunden == 0){
							outMessage("Error: wrong parameter\n");
			 				if( gTracePrio <= 3 ) outMessage("TNo.0x71: "+"Param_"+j+" = "+Parameter[j+1]+" "+"\n");
			 				return -1;
						}
					}
					if( gefunden == 0){
	 					outMessage("Error: wrong parameter\n");
		 				return -1;
					}
				}
			  isStartDownload = false;
			  isFirmwareCorrupt = false;
			  
			  if (!getPrinterId())
		      {
				  lno = (new Exception()).getStackTrace()[0].getLineNumber();
		    	  if( gTracePrio <= 3 ) outMessage("Lno."+lno+" PrinterId == false"+"\n");
		    	  else outMessage("PrinterId == false\n");
		    	  return 1;
		      }

			  localPortWrite(SELECT_DEVICE_PRINTER, 1000);
			  localPortWrite(DISABLE_ASB, 1000);
			  localPortWrite(INITIALIZE_PRINTER, 1000);
			  helper.setDTR(true);

			  // Any name the pairs did not set is sent as "no change", so a command naming only
			  // EmulationType leaves the id unchanged.
			  if (sEmulType == "") sEmulType = "no change";
			  if (sEmulId == "") sEmulId = "no change";
			  if( gTracePrio <= 3 ) outMessage("call printerEmulation: portName= "+portName+" TypeName= "+sEmulType+" IdName= "+sEmulId+"\n");
			  printerEmulation(portName, sEmulType, sEmulId);
	          
			  if (localClosePort()) outMessage(portName + " closed\n");
		} else
		 if (aufgabe.startsWith("transmitBinFile")) {
			  lno = (new Exception()).getStackTrace()[0].getLineNumber();
			  if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command transmitBinFile: \n");
			  
				if( gTracePrio <= 3 ) outMessage("\n"+"TNo.124: "+"download: "+" Index= "+k1+" start aufgabe= "+aufgabe+"\n\n");
				else outMessage("\n"+"start aufgabe= "+aufgabe+"\n\n");
		   
				if (!getPrinterId())
			    {
					lno = (new Exception()).getStackTrace()[0].getLineNumber();
					if( gTracePrio <= 3 ) outMessage("Lno."+lno+" PrinterId == false"+"\n");
					outMessage("Error:  PrinterId == false \n");
				    return 1;
			    }

		    	String sdateiList = aufgabe.substring(("transmitBinFile").length() + 1, aufgabe.length() - 1);
				StringTokenizer stk = new StringTokenizer(sdateiList,",");
				int  anzahlToken = stk.countTokens();
				for (tokenIdx = 1; tokenIdx <= anzahlToken; tokenIdx++)
				{
					String flow;
					if (strFlow.compareTo("X") != 0)
					{
						flow = "hardware";
					}
					else
					{
						flow = "hardware";
					}
					String datei = stk.nextToken();
					if( gTracePrio <= 3 ) outMessage("TNo.126: "+"download "+datei+"\n"); else outMessage("download "+datei+"\n");
					if( gTracePrio <= 3 ) outMessage("TNo.130: "+
							  "portName= "+portName+" Flow= "+flow+" file= "+datei+" kabel= "+kabel+"\n");
					if( gTracePrio <= 3 ) outMessage("TNo.136: "+"call unchecked_DownLoad= "+"\n");
	    	        // No printer id is read per file and no prologue is sent before these
	    	        // transfers; only the getPrinterId check above precedes the loop. On success
	    	        // the port is closed after each file, and the first failure ends the batch
	    	        // with 1.
	    	        int ret = unchecked_DownLoad(portName, flow, datei, kabel);
	    	        if( gTracePrio <= 3 ) outMessage("TNo.140: "+
	    	        		  "unchecked_Download= "+ret+"\n");
	    	        if (ret == 0)
	    	        {
	    	        	if( gTracePrio <= 3 ) outMessage("TNo.141: "+"done"+"\n"); else outMessage(" done\n");
	    	        	if (localClosePort()) outMessage(portName + " closed\n");
	    	        }
	    	        else
	    	        {
						if( gTracePrio <= 3 ) outMessage("TNo.142: "+"Error while downloading "+datei+"\n"); else outMessage("Error while downloading "+datei+"\n");
						return 1;
	    	        }
	    	    } // for (tokenIdx)
		  } else
		if (aufgabe.startsWith("logos")|| aufgabe.startsWith(("produceSWstamp"))) {
			 lno = (new Exception()).getStackTrace()[0].getLineNumber();
   		     // logos and produceSWstamp share one syntax. clen comes from whichever prefix
   		     // matches.
   		     int clen = 0;
   		     if( aufgabe.startsWith("logos")){
			   if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command logos: \n");
			   clen = ("logos").length();
		     }
   		     if( aufgabe.startsWith("produceSWstamp")){
   			    if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command produceSWstamp: \n");
   			    clen = ("produceSWstamp").length();
   		     }
			  if (aufgabe.length() < clen)
			  {
				 if( gTracePrio <= 3 ) outMessage("TNo.061: "+"Error in commandline: commandlen to short"+"\n");
			 	 else outMessage("Error in commandline: commandlen to short"+"\n");
			 	 return 1;
			  }
			  String caufgabe = aufgabe.substring(1 + clen, aufgabe.length() - 1);
			  if( gTracePrio <= 3 ) outMessage("TNo.062: "+"aufgabe= "+caufgabe+": command = logos \n");
			  if( caufgabe == "" ){
				 if( gTracePrio <= 3 ) outMessage("TNo.063: "+"Error in commandline: parameter not found (" + " aufgabe }"+"\n");
				 else outMessage("Error in commandline: parameter not found (" + " aufgabe }"+"\n");
			 	 return 1;
			  }
				StringTokenizer st1 = new StringTokenizer(caufgabe, ",");
				int anzahlToken = st1.countTokens();
				if( gTracePrio <= 3 ) outMessage("TNo.064: "+"anzahl Token= "+anzahlToken+"\n");
				String flow = (strFlow.compareTo("X") != 0 ? "hardware" : "hardware");
				int gefunden = 0;
				int nLogoNo = -1;
				// nDensity codes: LowDensityMono 0, DoubleWideDensityMono 1, DoubleHighDensityMono
				// 2, HighDensityMono 3.
				int nDensity = 0;
	    	    String[] Parameter = new String[anzahlToken];
	    	    int iParamFieldLen = 0;
			    
				if( anzahlToken > 0 ){
					if( gTracePrio <= 3 ) outMessage("TestMarke_110 logos \n");
					for(int idx=0;idx<anzahlToken;idx++){
						Parameter[idx] = st1.nextToken();
						if( gTracePrio <= 3 ) outMessage("TNo.065 logos: Param_"+idx+" = "+Parameter[idx]+"\n");
						iParamFieldLen = Parameter.length;
					}
					if( gTracePrio <= 3 ) outMessage("TNo.065_1 logos: "+
    	    		   "anzahlToken= "+anzahlToken+"\n");
					if( gTracePrio <= 3 ) outMessage("TNo.065_2 logos: "+
    	    		   "ParamFieldLen= "+iParamFieldLen+"\n");

					// first pass: check all sub-commands
					for(int i1=-1;++i1<iParamFieldLen;){
						// First pass: the same checks as in the validation pass, plus the bitmap
						// extension test for load.
						if( gTracePrio <= 3 ) outMessage("TestMarke_120 ParamLen= "+iParamFieldLen+" i1= "+i1+"\n");
						if((i1+1) < iParamFieldLen && gTracePrio <= 3 ){
						 outMessage("TNo.065: "+"Param_"+(i1+1)+" = "+Parameter[i1+1]+" "+"\n");
						}
						gefunden = 0;
						// break checkParam leaves the block with gefunden as it was set; 0 is then
						// reported by the check below the block.
						checkParam:
						{
							/*init(Font,DensityLevel)*/
							if (Parameter[i1].compareToIgnoreCase("init") == 0)
			    	        {
								lno = (new Exception()).getStackTrace()[0].getLineNumber();
								if( gTracePrio <= 3 ) outMessage("Lno."+lno+" logos: init \n");
								gefunden = 0;
								if( (i1+2) < iParamFieldLen ){  
									if( StringToInteger(Parameter[i1+1]) > 0 && StringToInteger(Parameter[i1+2]) > 0 ){
										i1+=2;
										gefunden = 1;
									}
								} else
									if( gTracePrio <= 3 ) outMessage("TestMarke_138 \n");
			    	        }else
							if (Parameter[i1].compareToIgnoreCase("deleteAll") == 0)
							{
								lno = (new Exception()).getStackTrace()[0].getLineNumber();
								if( gTracePrio <= 3 ) outMessage("Lno."+lno+" logos: deleteAll \n");
								if( gTracePrio <= 3 ) outMessage("TestMarke_140  i1= "+i1+" "+Parameter[i1]+"\n");
								gefunden = 1;
							}else							
							if (Parameter[i1].compareToIgnoreCase("printAll") == 0)
							{
								lno = (new Exception()).getStackTrace()[0].getLineNumber();
								if( gTracePrio <= 3 ) outMessage("Lno."+lno+" logos: printAll \n");
								if( gTracePrio <= 3 ) outMessage("TestMarke_142 printAll i1= "+i1+" "+Parameter[i1]+"\n");
								gefunden = 1;
							 }else
							if (Parameter[i1].compareToIgnoreCase("load") == 0){
			    				lno = (new Exception()).getStackTrace()[0].getLineNumber();
								if( gTracePrio <= 3 ) outMessage("Tno."+lno+" logos: load \n");
								if( gTracePrio <= 3 ) outMessage("TestMarke_150  i1= "+i1+" "+Parameter[i1]+"\n");
								gefunden = 0;
								if( (i1+2) < iParamFieldLen ){
									if( gTracePrio <= 3 ) outMessage("TestMarke_152 \n");
									nLogoNo = StringToInteger(Parameter[i1+1]);
									if( nLogoNo >= 0 && nLogoNo <= 255 ){
										String regAn = Parameter[i1+2];
			    						File datei = new File(Parameter[i1+2]);
			    						if( gTracePrio <= 3 ) outMessage("TNo.042: "+
			    						 "Token: j= "+tokenIdx+" anzahlToken= "+anzahlToken+
			    				 			" datei= "+datei+"\n");
			    						try
				    	    	        {
			    	              			FileInputStream testfile = new FileInputStream(datei);
			    	              			if( gTracePrio <= 3 ) outMessage("TNo.043: "+
			    	            		  		"j= "+tokenIdx+" testfile= "+testfile+"\n");
				    	    	        }
			    						catch (Exception ex)
				    	    	        {
			    							if( gTracePrio <= 3 ) outMessage("TestMarke_156 \n");
				    	    	    		if( gTracePrio <= 3 ) outMessage("TNo.044: "+
				    	        	    			"Error in commandline: file not found ("+ " datei= "+datei+" }"+"\n");
			    							else outMessage("Error in commandline: file not found ("+ " datei= "+datei+" }"+"\n");
				    	    				return 1;
				    	    	    	}
								    	/* a logo file is accepted without extension or with ".bmp" */
								    	int reglen = regAn.length();
								    	// Only a three-character extension after a dot is
								    	// examined. "logo.png" is rejected, while "logo.BMP" and
								    	// "logo" pass. The file itself was already opened above as
								    	// an existence test.
								    	if( reglen >= 4 && regAn.charAt(reglen-4) == '.'
								    			&& !regAn.substring(reglen-3, reglen).equalsIgnoreCase("bmp") ){
											if( gTracePrio <= 3 ) outMessage("TestMarke_158 \n");
								    	} else {
							    			i1+=2;
							    			gefunden = 1;
								    	}
								    }
								} else
									if( gTracePrio <= 3 ) outMessage("TestMarke_160 \n");
			    	        }else
			    	        {
								/*print(LogoNo,Density)*/
								if (Parameter[i1].compareToIgnoreCase("print") == 0 ){
				    				lno = (new Exception()).getStackTrace()[0].getLineNumber();
									if( gTracePrio <= 3 ) outMessage("Tno."+lno+" logos: print \n");
									if( gTracePrio <= 3 ) outMessage("TestMarke_170  i1= "+i1+" "+Parameter[i1]+"\n");
									gefunden = 0;
									if( (i1+2) < iParamFieldLen ){
										if( gTracePrio <= 3 ) outMessage("TestMarke_172 \n");
										nLogoNo = StringToInteger(Parameter[i1+1]);
										if( nLogoNo < 0 || nLogoNo > 255 ){
											break checkParam;
										}
										if( Parameter[i1+2].compareToIgnoreCase("HighDensityMono") == 0 ) 
										{
											nDensity = 3;
											i1+=2;
											gefunden = 1;
											break checkParam;
										}
										if( Parameter[i1+2].compareToIgnoreCase("LowDensityMono") == 0 ) 
										{
											nDensity = 0;
											i1+=2;
											gefunden = 1;
											break checkParam;
										}
										if( Parameter[i1+2].compareToIgnoreCase("DoubleWideDensityMono") == 0 ) 
										{
											nDensity = 1;
											i1+=2;
											gefunden = 1;
											break checkParam;
										}
										if( Parameter[i1+2].compareToIgnoreCase("DoubleHighDensityMono") == 0 ) 
										{
											nDensity = 2;
											i1+=2;
											gefunden = 1;
											break checkParam;
										}
									}
				    	        }
								if( gefunden == 0){
									if( gTracePrio <= 3 ) outMessage("TestMarke_176 \n");
		 							outMessage("Error: wrong parameter\n");
		 							return -1;
								}
			    	        }
						}
						if( gefunden == 0){
							if( gTracePrio <= 3 ) outMessage("TestMarke_178 \n");
 							outMessage("Error: wrong parameter\n");
 							return -1;
						}
					 }
					// The printer id check and the prologue come only after every sub-command
					// passed the first pass.
					isStartDownload = false;
					isFirmwareCorrupt = false;
					if (!getPrinterId())
				    {
						lno = (new Exception()).getStackTrace()[0].getLineNumber();
				    	if( gTracePrio <= 3 ) outMessage("Lno."+lno+" PrinterId == false"+"\n");
				    	else outMessage("PrinterId == false\n");
				    	return 1;
				    }

					localPortWrite(SELECT_DEVICE_PRINTER, 1000);
					localPortWrite(DISABLE_ASB, 1000);
					localPortWrite(INITIALIZE_PRINTER, 1000);
					helper.setDTR(true);

					// second pass: execute the sub-commands
					for(int i1=-1;++i1<iParamFieldLen;){
						// This second pass runs only after the first pass accepted every
						// sub-command, so a bad entry late in the list stops the command before
						// anything is written. i1 starts at 0, and the body adds 2 after a
						// sub-command that consumed two arguments.
						lno = (new Exception()).getStackTrace()[0].getLineNumber();
						if( gTracePrio <= 3 ) outMessage("Lno."+lno+" logos: function-calls \n");
						if( gTracePrio <= 3 ) outMessage("TestMarke_120 ParamLen= "+iParamFieldLen+" i1= "+i1+"\n");
						if( gTracePrio <= 3 ) outMessage("TestMarke_120: Param_"+(i1)+" = "+Parameter[i1]+" "+"\n");
						if((i1+1) < iParamFieldLen && gTracePrio <= 3 ){
						 outMessage("TestMarke_120: Param_"+(i1)+" = "+Parameter[i1+1]+" "+"\n");
						}
						gefunden = 0;
						callParam:
						{
							/*init(<number of logos>,<user data size>)*/
							if (Parameter[i1].compareToIgnoreCase("init") == 0)
			    	        {
								lno = (new Exception()).getStackTrace()[0].getLineNumber();
								if( gTracePrio <= 3 ) outMessage("Tno."+lno+" logos: init\n");
								if( gTracePrio <= 3 ) outMessage("TestMarke_"+lno+" Param_i1= "+i1+" "+Parameter[i1]+"\n");
								gefunden = 0;
								if( (i1+2) < iParamFieldLen ){
									int flash_bytes2alloc_perlogo = StringToInteger(Parameter[i1+1]);
									if(flash_bytes2alloc_perlogo > 0 ){
										int flash_user_bytes2alloc = StringToInteger(Parameter[i1+2]);
										if(flash_user_bytes2alloc > 0 ){
											// These flags and sizes stay set until the defaults
											// are restored after the loop. A deleteAll that
											// follows an init in the same logos command therefore
											// still sees the allocate flag and the sizes that init
											// stored.
											bEraseFlashMem_Logos = true;
											bEraseFlashMem_UserData = true;
											bAllocate_FlashMem_User = true;
											// The cast keeps only the low eight bits: 200 becomes
											// -56 and 300 becomes 44. The checks above only
											// demanded values greater than zero.
											byteMaxFlashMemLogos = (byte)flash_bytes2alloc_perlogo;
											byteMaxFlashMemUserData = (byte)flash_user_bytes2alloc;
											if( gTracePrio <= 3 ) outMessage("TestMarke_204 \n");
											int iRet = Init_UserFlashMemory(portName,
									                flow,
									                kabel);
											if(iRet >= 0 ){
												i1+=2;
												gefunden = 1;
											}
										}
			    	        		}
								} else
									if( gTracePrio <= 3 ) outMessage("TestMarke_138 \n");
			    	        }else
							if (Parameter[i1].compareToIgnoreCase("deleteAll") == 0)
							{
								lno = (new Exception()).getStackTrace()[0].getLineNumber();
								if( gTracePrio <= 3 ) outMessage("Tno."+lno+" logos: deleteAll \n");
								if( gTracePrio <= 3 ) outMessage("TestMarke_"+lno+" Param_i1= "+i1+" "+Parameter[i1]+"\n");
								gefunden = 1;
								bEraseFlashMem_Logos = true;
								bEraseFlashMem_UserData = true;
								if( gTracePrio <= 3 ) outMessage("TestMarke_206 \n");
								int iRet = Init_UserFlashMemory(portName,
				                     flow,
				                     kabel);
								if(iRet >= 0 ){
									gefunden = 1;
								}
							}else
							if (Parameter[i1].compareToIgnoreCase("printAll") == 0)
							{
								lno = (new Exception()).getStackTrace()[0].getLineNumber();
								if( gTracePrio <= 3 ) outMessage("Tno."+lno+" logos: printAll \n");
								if( gTracePrio <= 3 ) outMessage("TestMarke_"+lno+" Param_i1= "+i1+" "+Parameter[i1]+"\n");
								gefunden = 1;
								int iRet = print_all_Logos(portName,
						                flow,
						                kabel);
								if(iRet >= 0 ){
									gefunden = 1;
								}
							}else
							/*load(LogoNo,bitmap path)*/
							if (Parameter[i1].compareToIgnoreCase("load") == 0){
								lno = (new Exception()).getStackTrace()[0].getLineNumber();
								if( gTracePrio <= 3 ) outMessage("Tno."+lno+" logos: load\n");
								if( gTracePrio <= 3 ) outMessage("TestMarke_"+lno+" Param_i1= "+i1+" "+Parameter[i1]+"\n");
								gefunden = 0;
								if( (i1+2) < iParamFieldLen ){
									if( gTracePrio <= 3 ) outMessage("TestMarke_152 \n");
									// The logo number and path are not checked again; the first
									// pass already required 0..255 and an openable file.
									int iLogoNo = StringToInteger(Parameter[i1+1]);
									String sLogoPath = Parameter[i1+2];
									if( gTracePrio <= 3 ) outMessage("TestMarke_208 \n");
									int iRet = logo_DownLoad(iLogoNo,
											 portName,
											 flow,
											 sLogoPath,
											 kabel); 
									if(iRet >= 0 ){
										i1+=2;
										gefunden = 1;
									}
								} else
									if( gTracePrio <= 3 ) outMessage("TestMarke_160 \n");
			    	        }else
			    	        {
								if (Parameter[i1].compareToIgnoreCase("print") == 0 ){
				    				lno = (new Exception()).getStackTrace()[0].getLineNumber();
									if( gTracePrio <= 3 ) outMessage("Tno."+lno+" logos: print \n");
									if( gTracePrio <= 3 ) outMessage("TestMarke_"+lno+" Param_i1= "+i1+" "+Parameter[i1]+"\n");
									gefunden = 0;
									if( (i1+2) < iParamFieldLen ){
										if( gTracePrio <= 3 ) outMessage("TestMarke_172 \n");
										/*Param[i1+1] = LogoNo, Param[i1+2] = Density*/
										nLogoNo = StringToInteger(Parameter[i1+1]);
										if( nLogoNo < 0 || nLogoNo > 255 ){
											break callParam;
										}
										// A density name outside these four leaves nDensity at its
										// earlier value, but the first pass has already rejected
										// such names.
										if( Parameter[i1+2].compareToIgnoreCase("HighDensityMono") == 0 ) 
										{
											nDensity = 3;
										} else if( Parameter[i1+2].compareToIgnoreCase("LowDensityMono") == 0 ) 
										{
											nDensity = 0;
										} else if( Parameter[i1+2].compareToIgnoreCase("DoubleWideDensityMono") == 0 ) 
										{
											nDensity = 1;
										} else if( Parameter[i1+2].compareToIgnoreCase("DoubleHighDensityMono") == 0 ) 
										{
											nDensity = 2;
										}
										if( gTracePrio <= 3 ) outMessage("TestMarke_210 \n");
										if( gTracePrio <= 3 ) outMessage("TestMarke_212 LogoNo = "+nLogoNo+"\n");
										if( gTracePrio <= 3 ) outMessage("TestMarke_212 Density= "+nDensity+"\n");
										if( gTracePrio <= 3 ) outMessage("TestMarke_213 portName= "+portName+"\n");
										int iRet = print_SW_Stamp(nLogoNo,
								                  nDensity,
								                  portName,
								                  flow,
								                  kabel);
										if(iRet >= 0 ){
											if( gTracePrio <= 3 ) outMessage("TestMarke_216 \n");
											i1+=2;
											gefunden = 1;
										}
									}
				    	        }
								if( gefunden == 0){
									if( gTracePrio <= 3 ) outMessage("TestMarke_230 \n");
					 				outMessage("Error: wrong parameter\n");
					 				return -1;
								}
			    	        }
						}
						if( gTracePrio <= 3 ) outMessage("TestMarke_232 \n");
						if( gefunden == 0){
							if( gTracePrio <= 3 ) outMessage("TestMarke_234 \n");
			 				outMessage("Error: wrong parameter\n");
			 				return -1;
						}	                
						if( gTracePrio <= 3 ) outMessage("TestMarke_236 \n");
						// After every sub-command the port is closed and reopened with the same
						// arguments as the first open at the start of the batch. If reopening
						// fails, the loop stops, the remaining sub-commands are skipped, and no
						// error code is returned for it.
						if (localClosePort()){
							if( gTracePrio <= 3 ) outMessage("TestMarke_510 \n");
							if (!localOpenPort(portName, 7100, 0))
	 			 	        {
								if( gTracePrio <= 3 ) outMessage("TestMarke_520 \n");
		    	               outMessage("Error "+portName+" is closed\n");
		    	               break;
		    	            }
						}
					}
					if( gTracePrio <= 3 ) outMessage("TestMarke_238 \n");
					if (localClosePort()) outMessage(portName + " closed\n");
					// restore defaults after the logo commands
					bEraseFlashMem_Logos = false;
					// These are the same values as the field initializers, so the next logos
					// command starts from the defaults.
					bEraseFlashMem_UserData = false;
					bAllocate_FlashMem_User = false;
					byteMaxFlashMemLogos = (byte) 15;
					byteMaxFlashMemUserData = (byte) 1;
				} else {
					if( gTracePrio <= 3 ) outMessage("TestMarke_180 \n");
					if( gTracePrio <= 3 ) outMessage("TNo.073: "+"Error: wrong parameter\n"); 
					return -1;
				}
			}
			else
			if (aufgabe.startsWith(("setDefaultConfiguration"))) {
			  lno = (new Exception()).getStackTrace()[0].getLineNumber();
			  if( gTracePrio <= 3 ) outMessage("Tno."+lno+" command setDefaultConfiguration: \n");
				 int clen = ("setDefaultConfiguration").length();
				 if (aufgabe.length() < clen)
				 {
					 if( gTracePrio <= 3 ) outMessage("TNo.061: "+"Error in commandline: commandlen to short"+"\n");
					 else outMessage("Error in commandline: commandlen to short"+"\n");
			 		 return 1;
				 }
				  isStartDownload = false;
				  isFirmwareCorrupt = false;
				  
				  // Unlike the other printer commands, no getPrinterId check precedes this
				  // prologue. The port opened at the start of the batch is used as it is.
				  localPortWrite(SELECT_DEVICE_PRINTER, 1000);
				  localPortWrite(DISABLE_ASB, 1000);
				  localPortWrite(INITIALIZE_PRINTER, 1000);
				  helper.setDTR(true);
				  
				  SetDefaultValues(portName);
			}
	    }
	
	    // Reached only when no download command ran; download returns before this point.
	    if (localClosePort()) outMessage(portName + " closed\n");
	    long elapsedTime = System.currentTimeMillis() - startTime;
	    // The elapsed time goes to System.out rather than through outMessage.
	    if( gTracePrio <= 3 ) System.out.println("\n" + "DAUER: "+elapsedTime +"\n");
		return 0;
	} // auswertungCommands
}
