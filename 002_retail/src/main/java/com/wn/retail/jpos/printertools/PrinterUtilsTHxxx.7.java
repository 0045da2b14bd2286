package com.wn.retail.jpos.printertools;

import java.awt.event.ItemListener;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Low-level communication with THxxx printers.
 *
 * Reads identification, firmware and statistic counters from the printer and
 * handles some test and parameter functions.
 *
 * Gesteuerte Drucker: THxxx
 */


public class PrinterUtilsTHxxx implements PrinterUtilsConsts, ILUDevice, ItemListener {

	private String gPrinterName = "";  			// Wert des ausgewählten Druckers
	private int gPrinterTypeID = 0x00;			// Ist-Wert des ermittelten Druckers
	private int gLogoCount = 0;

	// Printerspecific information
	private static final byte[] GET_TYPE_ID         = { 29, 73, 2 };	// 1D 49 02
	private static final byte[] GET_LOGO_DEFINITION = { 29, 73, 4 };	// 1D 49 04

	private static final byte[] SELECT_DEVICE_PRINTER = { 27, 61, 1 };	// ESC = 1


	/**
	 * With 999, every "gTracePrio <= 3" check fails, so trace lines and "TNo." prefixes are off
	 * until TRACE lowers this value.
	 */
	private int gTracePrio = 999;

	private boolean bPrintStatisticFlag = false;

	private boolean bLocTextAreaFlag = false;

	// Intern
	private ILUGui main = null;
	private PrinterUtilsHelper helper = null;


	private boolean usegui;	// GUI controlled or programm controlled

	private boolean expertMode = false;
	private boolean expertModeTest = false;


	/**********************************************************************************************************************************
	  *  = = = =  = = =   S T A T I S T I C A   P R I N T E R   . . .   = = = =  = = =
	 ***********************************************************************************************************************************
	 */

	private void getStatistics(String pCOM, String pRepID) {

		String	lPrinterVersion = "";
		String	lVarVal = "";

		// padding for the label column; labels are cut to 24 characters
		String	pattern_print = "                                          ";

		String	pinfo_var_key_modelnumber	= "Model number";
		String	pinfo_var_key_serialnumber	= "Serial number";
		String	pinfo_var_key_coutercut 	= "Knife cut tally";
		String	pinfo_var_key_coutertah     = "MICR read tally";
		String	pinfo_var_key_coutercontmem = "Receipt lines tally";
		String	pinfo_var_key_powerontiments= "Hours on tally";
		String	pinfo_var_key_jammedknife	= "Knife jam tally";
		String	pinfo_var_key_flashcounter	= "Flash cycles tally";

		String	pinfo_var_last_cover_opened = "Cover opening tally";
		String	pinfo_var_max_temperature	= "Max temperature tally";

		String	pinfo_var_var_slip_chars	= "Slip character tally";



		boolean bFound = false;		// MICR installed
		// The saver is created for each call and bound to gPrinterName. The setters below fill it,
		// and addEntry at the end writes it once.
		StatisticSaver localStatSaver = new StatisticSaver(gPrinterName);


		// The logo count is reset on each call.
		gLogoCount = 0;
		if(gTracePrio <= 3)
			outMessage("TNo.250: port= "+pCOM+" rep_id= "+pRepID+"\n");
		// Connect and the printer check happen only in GUI mode. In program mode the port is
		// written as it is.
		if(usegui) {
			// A failed connect ends the call before any byte is sent.
			if(!connect(pCOM)) {
				if(gTracePrio <= 3)
					outMessage("TNo.251: Error: Port "+pCOM+" not connect\n");
				else
					outMessage("Error: Port "+pCOM+" not connect\n");
				return;
			}

			int printerTypeID = 0;
			String[] resstr = new String[1];
			// resstr is a one-slot out array. Its text is printed as the connected printer when
			// the check fails, and the call ends before anything is sent.
			if(!TestForValid_Printer(resstr)) {
				outMessage("\n Error: Printer selection isn't correct. \n");
				outMessage("   Selected printer : "+gPrinterName+"\n");
				outMessage("   Connected printer: "+resstr[0]+"\n");
				return;
			}
		}
		// The next write selects the printer as device (ESC = 1) before any parameter test or
		// query, in both GUI and program mode.
		textboxAdd("\n");



		// ****  Own Select-String !!!!
			localPortWrite(SELECT_DEVICE_PRINTER, 3000);	// ESC = 1

			String token1 = "";
			String token2 = "";
			String token3 = "";
			int tokenlen = 0;
			String dataLine = "";

			// Printer-Test.....BEGIN------------------------------------------------------------------------

			// . . . . COM-Parameter-Test  . . . . . . . . . . . . . . . . . . . . . . . .
			if (pRepID.compareToIgnoreCase("TSTFCT01") == 0) {
				if (gTracePrio <= 3)
					outMessage("TNo.252: COM-Parameter-Test \n");
				else
					outMessage("COM-Parameter-Test \n");
				// TSTFCT01 must match the whole pRepID, ignoring case. There is no suffix value.
				TestSetComParameter(pCOM);
			}

			// . . . . Set Baudrate  . . . . . . . . . . . . . . . . . . . . . . . . . . .
			tokenlen = "TSTFCT02".length();
			// This is a prefix match, and it ignores case. pRepID must be longer than the
			// 8-character token, so "TSTFCT02" alone does nothing. Everything after the prefix
			// goes to SetParameterFunction, so "TSTFCT02abc" passes "abc". The same rule holds for
			// TSTFCT03 to TSTFCT06.
			if (pRepID.length() > tokenlen) {
				if (pRepID.substring(0, tokenlen).compareToIgnoreCase("TSTFCT02") == 0) {
					if (gTracePrio <= 3)
					  outMessage("TNo.253: Set baudrate " + pRepID + " \n");
					else
					  outMessage("Set baudrate " + pRepID + " \n");
					SetParameterFunction(pCOM, "TSTFCT02", pRepID.substring(tokenlen));
				}
			}

			// . . . . Set Parity  . . . . . . . . . . . . . . . . . . . . . . . . . . . .
			tokenlen = "TSTFCT03".length();
			if (pRepID.length() > tokenlen) {
				if (pRepID.substring(0, tokenlen).compareToIgnoreCase("TSTFCT03") == 0) {
					if (gTracePrio <= 3)
					  outMessage("TNo.254: Set parity " + pRepID + " \n");
					else
					  outMessage("Set parity " + pRepID + " \n");
					SetParameterFunction(pCOM, "TSTFCT03", pRepID.substring(tokenlen));
				}
			}

			// . . . . Set Flow-Control  . . . . . . . . . . . . . . . . . . . . . . . . .
			tokenlen = "TSTFCT04".length();
			if (pRepID.length() > tokenlen) {
				if (pRepID.substring(0, tokenlen).compareToIgnoreCase("TSTFCT04") == 0) {
					if (gTracePrio <= 3) 
					  outMessage("TNo.255: Set flow-control " + pRepID + " \n");
					else
					  outMessage("Set flow-control " + pRepID + " \n");
					SetParameterFunction(pCOM, "TSTFCT04", pRepID.substring(tokenlen));
				}
			}

			int tMode = 0;

			// . . . . Set Max-Baudrate  . . . . . . . . . . . . . . . . . . . . . . . . .
			tokenlen = "TSTFCT05".length();
			if (pRepID.length() > tokenlen) {
				if (pRepID.substring(0, tokenlen).compareToIgnoreCase("TSTFCT05") == 0) {
					if (gTracePrio <= 3) 
					  outMessage("TNo.256: Set max. baudrate " + pRepID + " \n");
					else
					  outMessage("Set max. baudrate " + pRepID + " \n");
					SetParameterFunction(pCOM, "TSTFCT05", pRepID.substring(tokenlen));

					// tMode marks a parameter command that ends the call at the "that's it" check
					// below.
					tMode = 1;
				}
			}

			// . . . . Set Trace-Priority  . . . . . . . . . . . . . . . . . . . . . . . .
			tokenlen = "TSTFCT06".length();
			if (pRepID.length() > tokenlen) {
				if (pRepID.substring(0, tokenlen).compareToIgnoreCase("TSTFCT06") == 0) {
					if (gTracePrio <= 3) 
					  outMessage("TNo.257: Set Trace-Priority " + pRepID + " \n");
					else
					  outMessage("Set Trace-Priority " + pRepID + " \n");
					SetParameterFunction(pCOM, "TSTFCT06", pRepID.substring(tokenlen));

					tMode = 1;
				}
			}

			// . . . . Set Batch-Trace-Priority  . . . . . . . . . . . . . . . . . . . . .
			if (pRepID.compareToIgnoreCase("TRACE") == 0) {
				if (gTracePrio <= 3) 
				  outMessage("TNo.258: Set Batch-Trace-Priority 3" + pRepID + " \n");
				else
				  outMessage("Set Trace-Priority " + pRepID + " \n");
				// TRACE sets the trace level to 3 for all later calls on this instance. Then the
				// call returns without reading the statistic.
				gTracePrio = 3;

				tMode = 1;
			}

			// . . . that's it . . . .
			if (tMode == 1)
				return;

			// . . . . Expert-Mode . . . . . . . . . . . . . . . . . . . . . . . . . . . .
			if (pRepID.compareToIgnoreCase("TSTFCT07") == 0) {
				if (gTracePrio <= 3) 
				  outMessage("TNo.252: ExpertMode On \n");
				else
				  outMessage("ExpertMode On \n");
				// Wenn nicht schon eingeschaltet, dann einschalten...:
				if(!(expertMode && expertModeTest)) {
					expertMode = true;
					expertModeTest = true;
				}
				// hier kein Return !!
			}
			
			// bLocTextAreaFlag mirrors bPrintStatisticFlag for this run.
			if(bPrintStatisticFlag) bLocTextAreaFlag = true;
			else					bLocTextAreaFlag = false;


			// Headline
			Date now = new Date();
			String pData = now.toLocaleString();
			GregorianCalendar df = new GregorianCalendar();
			outMessage("\n"+"-----------------------------------------"+"\n");
			outMessage("S t a t i s t i c:"+"\n");
			outMessage("Printer:   "+gPrinterName+"\n");
			outMessage("Date   :   "+pData);
			outMessage("\n"+"-----------------------------------------"+"\n");


			// *************************************************************************************************************************
			// *************************************************************************************************************************

			// . . . . Model number . . . . . . . . . . . . . . . . . . . . . . . . . . . .
			localPortWrite(new byte[] { 29, 73, 64, 39 }, 1000); // command []={0x1d,'I',0x40,39}  -  ' 0x27
			localPortReadCount(17, 1000, 12);

			String buffString = "";
			if(helper.numBytes > 0) {
				byte [] output = helper.readBuffer;

				int count = output.length;
				// Byte 0 of the answer is skipped. The text runs from byte 1 up to the first 0x00
				// or 0x0D, or to the end of readBuffer. Each byte becomes one char. The same loop
				// is repeated for every query below.
				for (int i = 1; i < count; i++) {

					if(output[i] == (byte)0x00 ) break;
					if(output[i] == (byte)0x0D ) break;

					char c = (char) output[i];
					buffString = buffString + c;
				}
			}

			// "No answers" is printed only when numBytes is 0. An answer whose byte 1 is 0x00 or
			// 0x0D prints an empty value instead.
			if(helper.numBytes > 0) {
				// The label is padded with pattern_print (42 spaces) and cut to 24 chars, then " :
				// " is added. Every value therefore starts after 27 chars: "Model number" (12
				// chars) gets 12 spaces. A label longer than 24 chars would be cut. Every label
				// below is built the same way.
				lPrinterVersion = pinfo_var_key_modelnumber;
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + buffString + "\n");
			}
			else {
				lPrinterVersion = pinfo_var_key_modelnumber;
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + "No answers" + "\n");
			}


			// . . . . Serial number . . . . . . . . . . . . . . . . . . . . . . . . . . .
			localPortWrite(new byte[] { 29, 73, 64, 35 }, 1000); // command []={0x1d,'I',0x40,35}  -  " 0x23
			localPortReadCount(12, 1000, 13);

			String buffString2 = "";
			if(helper.numBytes > 0) {
				byte [] output2 = helper.readBuffer;

				int count = output2.length;
				for (int i = 1; i < count; i++) {

					if(output2[i] == (byte)0x00 ) break;
					if(output2[i] == (byte)0x0D ) break;

					char c2 = (char) output2[i];
					buffString2 = buffString2 + c2;
				}
				// setSerialNumber is called only when an answer arrived. With no answer the saver
				// gets no serial number from this call.
				localStatSaver.setSerialNumber(buffString2);
			}


			if(helper.numBytes > 0) {
				lPrinterVersion = pinfo_var_key_serialnumber;
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + buffString2 + "\n");
			}
			else {
				lPrinterVersion = pinfo_var_key_serialnumber;
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + "No answers" + "\n");
			}

			// . . . . Firmware . . . . Bootcode = boot loader . . . .
			outMessage("\nBoot Firmware"+"\n");

			byte []tmp_outByteStream = new byte[1];

		    // . . . . Boot: Revision . . . . . . . . . . . . . . . . . . . . . . . . . . .
			localPortWrite(new byte[] { 29, 73, 64, -105 }, 2000); // command []={0x1d,'I',0x40,0x97}
			// Negative literals in these commands are the signed form of bytes above 0x7F. For
			// example, -105 + 256 = 151 = 0x97, -93 is 0xA3, and -121 is 0x87, matching the hex in
			// the trailing comments.
			localPortReadCount(6, 2000, 14);

			buffString2 = "";
			if(helper.numBytes > 0) {
				byte [] output2 = helper.readBuffer;

				int count = output2.length;
				for (int i = 1; i < count; i++) {

					if(output2[i] == (byte)0x00 ) break;
					if(output2[i] == (byte)0x0D ) break;

					char c2 = (char) output2[i];
					buffString2 = buffString2 + c2;
				}
			}
			if(helper.numBytes > 0) {
				lPrinterVersion = "  Revision";
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + buffString2 + "\n");
			}
			else {
				lPrinterVersion = "  Revision";
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + "No answers" + "\n");
			}

			// . . . . Boot: CRC . . . . . . . . . . . . . . . . . . . . . . . . . . . . .
			localPortWrite(new byte[] { 29, 73, 64, 47 }, 1000); // command []={0x1d,'I',0x40,47}  -  /  0x2F
			localPortReadCount( 6, 2000, 16);

			buffString2 = "";
			if(helper.numBytes > 0) {
				byte [] output2 = helper.readBuffer;

				int count = output2.length;
				for (int i = 1; i < count; i++) {

					if(output2[i] == (byte)0x00 ) break;
					if(output2[i] == (byte)0x0D ) break;

					char c2 = (char) output2[i];
					buffString2 = buffString2 + c2;
				}
			}
			if(helper.numBytes > 0) {
				lPrinterVersion = "  CRC";
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + buffString2 + "\n");
			}
			else {
				lPrinterVersion = "  CRC";
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + "No answers" + "\n");
			}

			// . . . . Boot: P/N . . . . . . . . . . . . . . . . . . . . . . . . . . . . .
			localPortWrite(new byte[] { 29, 73, 64, 43 }, 1000); // command []={0x1d,'I',0x40,43}  -  + 0x2B
			localPortReadCount(14, 2000, 17);

			buffString2 = "";
			if(helper.numBytes > 0) {
				byte [] output2 = helper.readBuffer;

				int count = output2.length;
				for (int i = 1; i < count; i++) {

					if(output2[i] == (byte)0x00 ) break;
					if(output2[i] == (byte)0x0D ) break;

					char c2 = (char) output2[i];
					buffString2 = buffString2 + c2;
				}
			}
			if(helper.numBytes > 0) {
				lPrinterVersion = "  P/N";
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + buffString2 + "\n");
			}
			else {
				lPrinterVersion = "  P/N";
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + "No answers" + "\n");
			}


			// ......... Printer firmware  ...................................................
			outMessage("\nFlash Firmware"+"\n");

		    // . . . . ... Revision . . . . . . . . . . . . . . . . . . . . . . . . . . . .
			localPortWrite(new byte[] { 29, 73, 64, -93 }, 1000); // command []={0x1d,'I',0x40,0xA3}
			localPortReadCount( 6, 2000, 18);

			buffString2 = "";
			if(helper.numBytes > 0) {
				byte [] output2 = helper.readBuffer;

				int count = output2.length;
				for (int i = 1; i < count; i++) {

					if(output2[i] == (byte)0x00 ) break;
					if(output2[i] == (byte)0x0D ) break;

					char c2 = (char) output2[i];
					buffString2 = buffString2 + c2;
				}
			}
			if(helper.numBytes > 0) {
				lPrinterVersion = "  Revision";
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + buffString2 + "\n");
			}
			else {
				lPrinterVersion = "  Revision";
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + "No answers" + "\n");
			}

			// . . . . ... CRC . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .
			localPortWrite(new byte[] { 29, 73, 64, 55 }, 1000); // command []={0x1d,'I',0x40,55}  -  7 0x37
			localPortReadCount( 6, 2000, 19);

			buffString2 = "";
			if(helper.numBytes > 0) {
				byte [] output2 = helper.readBuffer;

				int count = output2.length;
				for (int i = 1; i < count; i++) {

					if(output2[i] == (byte)0x00 ) break;
					if(output2[i] == (byte)0x0D ) break;

					char c2 = (char) output2[i];
					buffString2 = buffString2 + c2;
				}
			}
			if(helper.numBytes > 0) {
				lPrinterVersion = "  CRC";
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + buffString2 + "\n");
			}
			else {
				lPrinterVersion = "  CRC";
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + "No answers" + "\n");
			}


			// . . . . ... P/N . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .
			localPortWrite(new byte[] { 29, 73, 64, 51 }, 1000); // command []={0x1d,'I',0x40,51}  -  3 0x33
			localPortReadCount(14, 2000, 20);

			buffString2 = "";
			if(helper.numBytes > 0) {
				byte [] output2 = helper.readBuffer;

				int count = output2.length;
				for (int i = 1; i < count; i++) {

					if(output2[i] == (byte)0x00 ) break;
					if(output2[i] == (byte)0x0D ) break;

					char c2 = (char) output2[i];
					buffString2 = buffString2 + c2;
				}
			}
			if(helper.numBytes > 0) {
				lPrinterVersion = "  P/N";
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + buffString2 + "\n");
			}
			else {
				lPrinterVersion = "  P/N";
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + "No answers" + "\n");
			}
			

			// ---------------------------------------------------------------------
			// ........  Hardware parameters .....................................
			// ---------------------------------------------------------------------
			outMessage("\nH/W parameters"+"\n");
 

			// . . . .  type id  - bits show the presence of components . . . . . . .
			//
			//TYPE IDs:
			//Bit0 - two-byte character code
			//Bit1 - knife cutter present
			//Bit3 - MICR

			localPortWrite(GET_TYPE_ID, 1000); // command []={0x1d,'I',0x02}
			// One byte is read for the type ID. Only readBuffer[0] is used below.
			localPortReadCount(1, 2000, 21);    

			if(helper.numBytes > 0) {
				token1 = "type ID";
				token1 = token1.concat(pattern_print);
				token1 = token1.substring(0, 24);
				token1 = token1 + " : ";
				if(gTracePrio <= 3)
					outMessage("TNo.114: "+token1+helper.readBuffer[0]+"\n");

				// readBuffer[0] is a signed byte, but only bits 0 to 3 are tested, so sign
				// extension does not change the result. Bit 2 has no case and is never printed.
				int typeID = helper.readBuffer[0];
				int mask = 0x01;
				int position = 0;
				int typeIdMaxPossibleInfos = 4;

				// typeIdMaxPossibleInfos limits the scan to bits 0 to 3. The mask goes 1, 2, 4, 8.
				while(position < typeIdMaxPossibleInfos) {
					boolean isDefined = (typeID & mask) != 0;
					if (isDefined)
					switch (position) {
						case 0:
							token1 = "  Two-byte char. code";
							token1 = token1.concat(pattern_print);
							token1 = token1.substring(0, 24);
							token1 = token1 + " : ";
							outMessage(token1+"Installed"+"\n");
							break;

						case 1:
							token1 = "  Knife";
							token1 = token1.concat(pattern_print);
							token1 = token1.substring(0, 24);
							token1 = token1 + " : ";
							outMessage(token1+"Installed"+"\n");
							break;

						case 3:
							bFound = true;
							token1 = "  MICR";
							token1 = token1.concat(pattern_print);
							token1 = token1.substring(0, 24);
							token1 = token1 + " : ";
							outMessage(token1+"Installed"+"\n");

						// Case 3 runs into default, which only breaks, so the output is the same
						// as with a break.
						default:
							break;
					}
					else
						switch (position) {

						case 0:
							token1 = "  Two-byte char. code";
							token1 = token1.concat(pattern_print);
							token1 = token1.substring(0, 24);
							token1 = token1 + " : ";
							outMessage(token1+"No installed"+"\n");
							break;

						case 1:
							token1 = "  Knife";
							token1 = token1.concat(pattern_print);
							token1 = token1.substring(0, 24);
							token1 = token1 + " : ";
							outMessage(token1+"No installed"+"\n");
							break;

						case 3:
							bFound = false;
							token1 = "  MICR";
							token1 = token1.concat(pattern_print);
							token1 = token1.substring(0, 24);
							token1 = token1 + " : ";
							outMessage(token1+"No installed"+"\n");

						default:
							break;
					}

					mask = mask << 1;
					position++;
				}

			}
			else {
				// This fallback label is 22 chars, so it fits the 24-char column without being
				// cut.
				token1 = "typeID (Knife/MICR/...";
				token1 = token1.concat(pattern_print);
				token1 = token1.substring(0, 24);
				token1 = token1 + " : ";
				outMessage(token1+"No answers"+"\n");
			}

			outMessage("\n");

			localPortWrite(GET_LOGO_DEFINITION, 1000);
			// One byte is expected here. The length check follows.
			localPortReadCount(1, 1000, 22);

			if(gTracePrio <= 3)
				outMessage("TNo.280_0: Logo-Len: soll= 1  ist= "+helper.numBytes+"\n");
    		// The answer must be exactly one byte. Any other length, including a longer answer, is
    		// shown as "No answers".
    		if(helper.numBytes == 1) {

				byte Logo	  = helper.readBuffer[0];
				int mask = 0x01;  // position0--logo 0
				if(gTracePrio <= 3)
					outMessage("TNo.280: Logo= "+Logo+"\n");
				// Only bit 0 of the answer is tested. Other bits do not change the printed Yes/No.
				if((Logo & mask) != 0) {
					token1 = "Logo(s) defined";
					token1 = token1.concat(pattern_print);
					token1 = token1.substring(0, 24);
					token1 = token1 + " : ";
					outMessage(token1+"Yes"+"\n");
				}
				else {
					token1 = "Logo(s) defined";
					token1 = token1.concat(pattern_print);
					token1 = token1.substring(0, 24);
					token1 = token1 + " : ";
					outMessage(token1+"No"+"\n");
				}
			}
			else {
				token1 = "Logo(s) defined";
				token1 = token1.concat(pattern_print);
				token1 = token1.substring(0, 24);
				token1 = token1 + " : ";
				outMessage(token1+"No answers"+"\n");
			}

			outMessage("\n");


			// *************************************************************************************************************************
			// *************************************************************************************************************************

			// Knife cutter counter (permanent)
			// ------------------------------------------------------------------------------------------
		    // 1D 49 40 87
			// ------------------------------------------------------------------------------------------
			lVarVal = pinfo_var_key_coutercut;

			localPortWrite(new byte[] { 29, 73, 64, -121 }, 1000); // command []={0x1d,'I',0x40,0x87}
			localPortReadCount(10, 2000, 23);

			String buffString3 = "";
			if(helper.numBytes > 0) {
				byte [] output3 = helper.readBuffer;

				int count = output3.length;
				for (int i = 1; i < count; i++) {

					if(output3[i] == (byte)0x00 ) break;
					if(output3[i] == (byte)0x0D ) break;

					char c3 = (char) output3[i];
					buffString3 = buffString3 + c3;
				}
				// Besides the serial number, only the knife cut, receipt line and hours-on
				// counters are passed to the log. The other counters are printed only.
				localStatSaver.setCutsPermanent(buffString3);
			}

			if(helper.numBytes > 0) {

				lPrinterVersion = lVarVal;
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + buffString3 +"\n");
			}
			else {
				lPrinterVersion = lVarVal;
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + "No answers" +"\n");
    		}


    		// supported for printers 42xx and 43xx
    		if(gPrinterTypeID == 43 || gPrinterTypeID == 42) {
    			// Anzahl der gedruckten Slipzeichen
    			// ------------------------------------------------------------------------------------------
    			// 1D 49 40 8B
    			// ------------------------------------------------------------------------------------------
    			localPortWrite(new byte[] { 29, 73, 64, -117 }, 1000); 
				localPortReadCount(10, 2000, 24);

				buffString3 = "";
				if(helper.numBytes > 0) {
					byte [] output3 = helper.readBuffer;

					int count = output3.length;
					for (int i = 1; i < count; i++) {

						if(output3[i] == (byte)0x00 ) break;
						if(output3[i] == (byte)0x0D ) break;

						char c3 = (char) output3[i];
						buffString3 = buffString3 + c3;
					}
				}

				if(helper.numBytes > 0) {

					lPrinterVersion = pinfo_var_var_slip_chars;
					lPrinterVersion = lPrinterVersion.concat(pattern_print);
					lPrinterVersion = lPrinterVersion.substring(0, 24);
					lPrinterVersion = lPrinterVersion + " : ";
					outMessage(lPrinterVersion + buffString3  +"\n");
				}
				else {
					lPrinterVersion = pinfo_var_var_slip_chars;
					lPrinterVersion = lPrinterVersion.concat(pattern_print);
					lPrinterVersion = lPrinterVersion.substring(0, 24);
					lPrinterVersion = lPrinterVersion + " : ";
					outMessage(lPrinterVersion  + "No answers" +"\n");
				}
    		}

    		// The MICR read tally is queried only when bit 3 of the type ID was set. With no type
    		// ID answer, bFound stays false. The type ID query must therefore stay before this
    		// block.
    		if(bFound == true) {
				// 1D 49 40 8F  Anzahl an eingelesenen MICR-Zeichen
				// ---------------------------------------------------------------------
    			localPortWrite(new byte[] { 29, 73, 64, -113 }, 1000); 
				localPortReadCount(10, 2000, 25);

				buffString3 = "";
				if(helper.numBytes > 0) {
					byte [] output3 = helper.readBuffer;

					int count = output3.length;
					for (int i = 1; i < count; i++) {

						if(output3[i] == (byte)0x00 ) break;
						if(output3[i] == (byte)0x0D ) break;

						char c3 = (char) output3[i];
						buffString3 = buffString3 + c3;
					}
				}

				if(helper.numBytes > 0) {
					lPrinterVersion = pinfo_var_key_coutertah;
					lPrinterVersion = lPrinterVersion.concat(pattern_print);
					lPrinterVersion = lPrinterVersion.substring(0, 24);
					lPrinterVersion = lPrinterVersion + " : ";
					outMessage(lPrinterVersion + buffString3 +"\n");
				}
				else {
					lPrinterVersion = pinfo_var_key_coutertah;
					lPrinterVersion = lPrinterVersion.concat(pattern_print);
					lPrinterVersion = lPrinterVersion.substring(0, 24);
					lPrinterVersion = lPrinterVersion + " : ";
					outMessage(lPrinterVersion  + "No answers"+"\n");
				}
    		}

 			// Druckliniencounter (permanent)
				// ------------------------------------------------------------------------------------------
    			// 1D 49 40 83
    			// ------------------------------------------------------------------------------------------
    			localPortWrite(new byte[] { 29, 73, 64, -125 }, 1000); // command []={0x1d,'I',0x40,0x83}

				localPortReadCount(10, 2000, 26);

				buffString3 = "";
				if(helper.numBytes > 0) {
					byte [] output3 = helper.readBuffer;

					int count = output3.length;
					for (int i = 1; i < count; i++) {

						if(output3[i] == (byte)0x00 ) break;
						if(output3[i] == (byte)0x0D ) break;

						char c3 = (char) output3[i];
						buffString3 = buffString3 + c3;
					}
					// The receipt line counter is stored only when an answer arrived, like the
					// other logged values.
					localStatSaver.setLFsPermanent(buffString3);
				}

				if(helper.numBytes > 0) {
					lPrinterVersion = pinfo_var_key_coutercontmem;
					lPrinterVersion = lPrinterVersion.concat(pattern_print);
					lPrinterVersion = lPrinterVersion.substring(0, 24);
					lPrinterVersion = lPrinterVersion + " : ";
					outMessage(lPrinterVersion + buffString3 + "\n");
				}
				else {
					lPrinterVersion = pinfo_var_key_coutercontmem;
					lPrinterVersion = lPrinterVersion.concat(pattern_print);
					lPrinterVersion = lPrinterVersion.substring(0, 24);
					lPrinterVersion = lPrinterVersion + " : ";
					outMessage(lPrinterVersion  + "No answers"+ "\n");
				}


				// Einschaltzeit
				// ------------------------------------------------------------------------------------------
    			// 1D 49 40 93
				// ------------------------------------------------------------------------------------------
    			localPortWrite(new byte[] { 29, 73, 64, -109 }, 1000); // command []={0x1d,'I',0x40,0x93}
				localPortReadCount(10, 2000, 27);

				buffString3 = "";
				if(helper.numBytes > 0) {
					byte [] output3 = helper.readBuffer;

					int count = output3.length;
					for (int i = 1; i < count; i++) {

						if(output3[i] == (byte)0x00 ) break;
						if(output3[i] == (byte)0x0D ) break;

						char c3 = (char) output3[i];
						buffString3 = buffString3 + c3;
					}
					// The hours-on counter is stored only when an answer arrived.
					localStatSaver.setPowerOnPermanent(buffString3);
				}

				if(helper.numBytes > 0) {
					lPrinterVersion = pinfo_var_key_powerontiments;
					lPrinterVersion = lPrinterVersion.concat(pattern_print);
					lPrinterVersion = lPrinterVersion.substring(0, 24);
					lPrinterVersion = lPrinterVersion + " : ";
					outMessage(lPrinterVersion + buffString3  + "\n");
				}
				else {
					lPrinterVersion = pinfo_var_key_powerontiments;
					lPrinterVersion = lPrinterVersion.concat(pattern_print);
					lPrinterVersion = lPrinterVersion.substring(0, 24);
					lPrinterVersion = lPrinterVersion + " : ";
					outMessage(lPrinterVersion  + "No answers" + "\n");
				}


    			// Anzahl der Flash-Zyklen
				// ------------------------------------------------------------------------------------------
    			// 1D 49 40 A7
				// ------------------------------------------------------------------------------------------
    			localPortWrite(new byte[] { 29, 73, 64, -89 }, 1000); // command []={0x1d,'I',0x40,0xA7}
				localPortReadCount(10, 2000, 28);

				buffString3 = "";
				if(helper.numBytes > 0) {
					byte [] output3 = helper.readBuffer;

					int count = output3.length;
					for (int i = 1; i < count; i++) {

						if(output3[i] == (byte)0x00 ) break;
						if(output3[i] == (byte)0x0D ) break;

						char c3 = (char) output3[i];
						buffString3 = buffString3 + c3;
					}
				}

				if(helper.numBytes > 0) {
					lPrinterVersion = pinfo_var_key_flashcounter;
					lPrinterVersion = lPrinterVersion.concat(pattern_print);
					lPrinterVersion = lPrinterVersion.substring(0, 24);
					lPrinterVersion = lPrinterVersion + " : ";
					outMessage(lPrinterVersion + buffString3 + "\n");
				}
				else {
					lPrinterVersion = pinfo_var_key_flashcounter;
					lPrinterVersion = lPrinterVersion.concat(pattern_print);
					lPrinterVersion = lPrinterVersion.substring(0, 24);
					lPrinterVersion = lPrinterVersion + " : ";
					outMessage(lPrinterVersion + "No answers" + "\n");
				}


    			// Anzahl der Messerjamms:
				// ------------------------------------------------------------------------------------------
    			// 1D 49 40 AB
				// ------------------------------------------------------------------------------------------
    			localPortWrite(new byte[] { 29, 73, 64, -85 }, 1000); // command []={0x1d,'I',0x40,0xAB}
				localPortReadCount(10, 2000, 29);

				buffString3 = "";
				if(helper.numBytes > 0) {
					byte [] output3 = helper.readBuffer;

					int count = output3.length;
					for (int i = 1; i < count; i++) {

						if(output3[i] == (byte)0x00 ) break;
						if(output3[i] == (byte)0x0D ) break;

						char c3 = (char) output3[i];
						buffString3 = buffString3 + c3;
					}
				}

				if(helper.numBytes > 0) {
					lPrinterVersion = pinfo_var_key_jammedknife;
					lPrinterVersion = lPrinterVersion.concat(pattern_print);
					lPrinterVersion = lPrinterVersion.substring(0, 24);
					lPrinterVersion = lPrinterVersion + " : ";
					outMessage(lPrinterVersion + buffString3  + "\n");
				}
				else {
					lPrinterVersion = pinfo_var_key_jammedknife;
					lPrinterVersion = lPrinterVersion.concat(pattern_print);
					lPrinterVersion = lPrinterVersion.substring(0, 24);
					lPrinterVersion = lPrinterVersion + " : ";
					outMessage(lPrinterVersion + "No answers" + "\n");
				}


	    		// Anzahl Abdeckungsöffnungen:
				// ------------------------------------------------------------------------------------------
	    		// 1D 49 40 AF
				// ------------------------------------------------------------------------------------------
	    		localPortWrite(new byte[] { 29, 73, 64, -81 }, 1000); // command []={0x1d,'I',0x40,0xAF}
				localPortReadCount(10, 2000, 30);

				buffString3 = "";
				if(helper.numBytes > 0) {
					byte [] output3 = helper.readBuffer;

					int count = output3.length;
					for (int i = 1; i < count; i++) {

						if(output3[i] == (byte)0x00 ) break;
						if(output3[i] == (byte)0x0D ) break;

						char c3 = (char) output3[i];
						buffString3 = buffString3 + c3;
					}
				}

				if(helper.numBytes > 0) {
					lPrinterVersion = pinfo_var_last_cover_opened;
					lPrinterVersion = lPrinterVersion.concat(pattern_print);
					lPrinterVersion = lPrinterVersion.substring(0, 24);
					lPrinterVersion = lPrinterVersion + " : ";
					outMessage(lPrinterVersion + buffString3  + "\n");
				}
				else {
					lPrinterVersion = pinfo_var_last_cover_opened;
					lPrinterVersion = lPrinterVersion.concat(pattern_print);
					lPrinterVersion = lPrinterVersion.substring(0, 24);
					lPrinterVersion = lPrinterVersion + " : ";
					outMessage(lPrinterVersion + "No answers" + "\n");
				}


				// Maximale Druckkopftemperatur:
				// ------------------------------------------------------------------------------------------
 	   			// 1D 49 40 B3
				// ------------------------------------------------------------------------------------------
 	   			localPortWrite(new byte[] { 29, 73, 64, -77 }, 1000); // command []={0x1d,'I',0x40,0xB3}
				localPortReadCount(10, 2000, 31);

				buffString3 = "";
				if(helper.numBytes > 0) {
					byte [] output3 = helper.readBuffer;

					int count = output3.length;
					for (int i = 1; i < count; i++) {

						if(output3[i] == (byte)0x00 ) break;
						if(output3[i] == (byte)0x0D ) break;

						char c3 = (char) output3[i];
						// Only for the temperature, spaces are dropped from the answer. The other
						// counters keep their spaces.
						if(c3 == (char)0x20 ) continue;

						buffString3 = buffString3 + c3;
					}
				}

				if(helper.numBytes > 0) {
					lPrinterVersion = pinfo_var_max_temperature;
					lPrinterVersion = lPrinterVersion.concat(pattern_print);
					lPrinterVersion = lPrinterVersion.substring(0, 24);
					lPrinterVersion = lPrinterVersion + " : ";
					outMessage(lPrinterVersion + buffString3 + "\n");
				}
				else {
					lPrinterVersion = pinfo_var_max_temperature;
					lPrinterVersion = lPrinterVersion.concat(pattern_print);
					lPrinterVersion = lPrinterVersion.substring(0, 24);
					lPrinterVersion = lPrinterVersion + " : ";
					outMessage(lPrinterVersion + "No answers" + "\n");
				}

               // This blank line ends the counter block before the log result or the port message.
               outMessage("\n");

				// im Statistics-LOG vermerken
				// ------------------------------------------------------------------------------------------
                int errCode = localStatSaver.addEntry();
				// addEntry runs after all queries, even when some had no answer. A nonzero code
				// only prints an INFO line and does not stop the close below.
				if(errCode != 0)
					outMessage("\nINFO: Statistics log not created ("+localStatSaver.getErrorDescription(errCode)+")\n");

			// The port is closed and the main window shown only in GUI mode, and only when the
			// call reaches this point.
			if(usegui) {
				if(localClosePort())
					outMessage(""+pCOM+" closed\n");
				main.showMain();
			}

	}





}
