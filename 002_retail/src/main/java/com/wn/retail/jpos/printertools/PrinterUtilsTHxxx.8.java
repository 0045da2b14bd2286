package com.wn.retail.jpos.printertools;
import java.awt.event.ItemListener;

public class PrinterUtilsTHxxx implements PrinterUtilsConsts, ILUDevice , ItemListener{

	private String gPrinterName = "";
	/**
	 * 999 keeps all trace output, which needs a level of 3 or less, switched off by default.
	 */
	private int gTracePrio = 999;


	// Data for reset
	private     final static byte[] DISABLE_ASB = { 0x1D, 'a', 0x00 };							// $1D $61 ASB (Auto stationsetting)
	private     final static byte[] SELECT_DEVICE_PRINTER = { 0x1B, 0x3D, 0x01 };		// $1B $3D select printer as device
	private     final static byte[] INITIALIZE_PRINTER = { 0x1B, 0x40 };							// initialize printer


	private ILUGui main = null;
	private PrinterUtilsHelper helper = null;
	private boolean usegui;

	private String	deviceType = null;

	// Selected user tallies
	private boolean bReceiptLinesTally  = false;
	private boolean bKnifeCutTally      = false;
	private boolean bSlipTally          = false;
	private boolean bMICRTally          = false;
	private boolean bHoursOnTally       = false;
	private boolean bFlashCyclesTally   = false;
	private boolean bKnifeJamTally      = false;
	private boolean bCoverOpeningsTally = false;
	private boolean bMaxTempTally       = false;
	private boolean bSlipLinesTally     = false;

	private  void SetDefaultValues(String port){//gewählten port übergeben
		int i = 0;
		if (gTracePrio <= 3) outMessage("TNo.250: *SetDefaultValues*  port= "+ port +"\n");

		// Only with the GUI is the port connected, the printer type checked and the port closed
		// afterwards. Without the GUI the writes below run directly.
		if ( usegui)
		{
			textboxAdd("***************** Set default configuration for "+  gPrinterName + " *****************\n");
			if ( connect( port)) {
				String[] str = new String[1];
				// check the connected printer type
				if ( ! TestForValid_Printer(str)) {
					outMessage("\n Error: Printer selection isn't correct. \n");
					outMessage("   Selected printer : " + gPrinterName+ "\n");
					outMessage("   Connected printer: " + str[0]+ "\n");
					return;
				}
			}
			else {
				if (gTracePrio <= 3) outMessage("TNo.251: Error: Port "+ port +" not connect\n");
				else  outMessage("Error: Port "+ port +" not connect\n");
				return;
			}
		}

		// Initialize Data
		localPortWrite( SELECT_DEVICE_PRINTER, 3000);
		localPortWrite( DISABLE_ASB, 1000);
		localPortWrite( INITIALIZE_PRINTER, 1000);
		// Resetting the byte count before the read keeps earlier data out of the count.
		helper.numBytes = 0;
		localPortRead(500, 7006);

		// Close
		outMessage("\n");
		if ( usegui)
		{
			if ( localClosePort()	){  // Schließt nur Verbindungen mit dem Port
				outMessage("" + port + " closed\n");
			}
			main.showMain();
		}
	}

	// Reset UserTallies
	private  void resetUserTallies(String port) { // Gewählter port
		if (gTracePrio <= 3) outMessage("TNo.250: *resetUserTallies*  port= "+ port +"\n");
		String[] str = new String[1];

		if ( usegui){

			textboxAdd("******************* Reset user tallies for "+  gPrinterName + " *******************\n");

			if ( connect( port)) {
				// check the connected printer type
				if ( ! TestForValid_Printer(str)) {
					outMessage("\n Error: Printer selection isn't correct. \n");
					outMessage("   Selected printer : " + gPrinterName+ "\n");
					outMessage("   Connected printer: " + str[0]+ "\n");
					return;
				}
			}
			else {
				if (gTracePrio <= 3) outMessage("TNo.251: Error: Port "+ port +" not connect\n");
				else  outMessage("Error: Port "+ port +" not connect\n");
				return;
			}
		}
		textboxAdd("\n");
		localPortWrite( SELECT_DEVICE_PRINTER, 3000);
		if (gTracePrio <= 3) {
			outMessage("TNo.004_0: resetUserTallies "+  bReceiptLinesTally	 +" \n");
			outMessage("TNo.004_1: resetUserTallies "+  bKnifeCutTally	     +" \n");
			outMessage("TNo.004_2: resetUserTallies "+  bSlipTally			 +" \n");
			outMessage("TNo.004_3: resetUserTallies "+  bMICRTally			 +" \n");
			outMessage("TNo.004_4: resetUserTallies "+  bHoursOnTally		 +" \n");
			outMessage("TNo.004_5: resetUserTallies "+  bFlashCyclesTally	 +" \n");
			outMessage("TNo.004_6: resetUserTallies "+  bKnifeJamTally		 +" \n");
			outMessage("TNo.004_7: resetUserTallies "+  bCoverOpeningsTally	 +" \n");
			outMessage("TNo.004_8: resetUserTallies "+  bMaxTempTally		 +" \n");
			outMessage("TNo.004_9: resetUserTallies "+  bSlipLinesTally		 +" \n");
		}

		// Zurücksetzen der aktiven Tallys
		if(bReceiptLinesTally)		{localPortWrite( new byte[]{0x1D,'I',0x40,(byte)0x82},1000); helper.warten(100);}
		if(bKnifeCutTally)			{localPortWrite( new byte[]{0x1D,'I',0x40,(byte)0x86},1000); helper.warten(100);}
		if(bSlipTally)				{localPortWrite( new byte[]{0x1D,'I',0x40,(byte)0x8A},1000); helper.warten(100);}
		if(bMICRTally)				{localPortWrite( new byte[]{0x1D,'I',0x40,(byte)0x8E},1000); helper.warten(100);}
		if(bHoursOnTally)			{localPortWrite( new byte[]{0x1D,'I',0x40,(byte)0x92},1000); helper.warten(100);}
		if(bFlashCyclesTally)		{localPortWrite( new byte[]{0x1D,'I',0x40,(byte)0xA6},1000); helper.warten(100);}
		if(bKnifeJamTally)			{localPortWrite( new byte[]{0x1D,'I',0x40,(byte)0xAA},1000); helper.warten(100);}
		if(bCoverOpeningsTally)		{localPortWrite( new byte[]{0x1D,'I',0x40,(byte)0xAE},1000); helper.warten(100);}
		if(bMaxTempTally)			{localPortWrite( new byte[]{0x1D,'I',0x40,(byte)0xB2},1000); helper.warten(100);}
		if(bSlipLinesTally)			{localPortWrite( new byte[]{0x1D,'I',0x40,(byte)0xB6},1000); helper.warten(100);}


		if (gTracePrio <= 3) outMessage("TNo.010: resetUserTallies \n");

		// Close
		outMessage("\n");
		if ( usegui)
		{
			if ( localClosePort()	){  // Schließt nur Verbindungen mit dem Port
				outMessage("" + port + " closed\n");
			}
			main.showMain();
		}

		// The selection flags are cleared only on this path. A failed connect or a wrong printer
		// returns earlier, and the flags stay set.
		this.ResetUserTalliesAll();
		this.ResetUserTalliesSelectFlags();
	}


	private void ResetUserTalliesSelectFlags() {
		if (gTracePrio <= 3) outMessage("TNo.0xx: ResetUserTalliesSelectFlags \n");
		bReceiptLinesTally    = false;
		bKnifeCutTally        = false;
		bSlipTally            = false;
		bMICRTally            = false;
		bHoursOnTally         = false;
		bFlashCyclesTally     = false;
		bKnifeJamTally        = false;
		bCoverOpeningsTally   = false;
		bMaxTempTally         = false;
		bSlipLinesTally       = false;
	}


	// Printer Perameters
	private boolean  bPrintHeadType =false;
	private byte bytePrintHeadType  =0;
	private boolean  bKnifeOption =false;
	private byte byteKnifeOption  =0;
	private boolean  bPaperLowSensor =false;
	/**
	 * -1 goes out as 0xFF if the flag is set but no value was chosen. byteUSMpMode behaves the
	 * same way.
	 */
	private byte bytePaperLowSensor  =-1;
	private boolean  bMaxPowerMode =false;
	private byte byteMaxPower  =0;
	private boolean  bPaperLowExt =false;
	private byte bytePaperLowExt  =0;
	private boolean  bPrintDensity = false;
	private byte bytePrintDensity  =0;

	private boolean  bPaperType =false;
	private byte bytePaperType  =0;
	private boolean  bUSMpMode =false;;
	private byte byteUSMpMode  =-1;

	private  void setPrinterParameter(String port){ //ausgewählter port übergeben
		if (gTracePrio <= 3) outMessage("TNo.250: *setPrinterParameter* port= "+ port +"\n");
		String[] str = new String[1];

		if ( usegui)
		{
			textboxAdd("***************** Set printer parameter for "+  gPrinterName + " *****************\n");
			if ( connect( port)) {
					// check the connected printer type
					if ( ! TestForValid_Printer(str)) {
						outMessage("\n Error: Printer selection isn't correct. \n");
						outMessage("   Selected printer : " + gPrinterName+ "\n");
						outMessage("   Connected printer: " + str[0]+ "\n");
						return;
					}
			}
			else {
				if (gTracePrio <= 3) outMessage("TNo.251: Error: Port "+ port +" not connect\n");
				else  outMessage("Error: Port "+ port +" not connect\n");
				return;
			}
		}

		localPortWrite( SELECT_DEVICE_PRINTER, 3000);

		helper.numBytes = 0;
		localPortRead(500, 7006);

		// Only print head type and knife option send the extra 1D 04 03 command and wait for a
		// one-byte reply. The other parameters are written without reading anything back.
		if (bPrintHeadType == true) {
			//	0x1F,0x03,0x01,Parameter1,0x1D,0x04,0x03,0x3C,0x30  → Send z.B. Printcommand here
			localPortWrite( new byte[]{0x1F,0x03,0x01, bytePrintHeadType }, 1000);
			localPortWrite( new byte[]{0x1D,0x04,0x03 }, 2000);
			helper.warten(100);
			localPortReadCount(1, 1000, 53);
			if (helper.numBytes > 0) {
				// status response is read but not evaluated
				byte[] response = helper.readBuffer;
				int value = 0;
			}
		}
		if (bKnifeOption == true) {
			//	0x1F,0x03,0x02,Parameter1,0x1D,0x04,0x03,0x3C,0x30   → Send z.B. Printcommand here
			localPortWrite( new byte[]{0x1F,0x03,0x02, byteKnifeOption }, 1000);
			localPortWrite( new byte[]{0x1D,0x04,0x03 }, 2000);
			helper.warten(100);
			localPortReadCount(1, 1000, 53);
			if (helper.numBytes > 0) {
				// status response is read but not evaluated
				byte[] response = helper.readBuffer;
				int value = 0;
			}
		}
		if (bPaperLowSensor == true) {
			//	0x1F,0x03,0x03,Parameter1 → Send z.B. Printcommand here
			localPortWrite( new byte[]{0x1F,0x03,0x03, bytePaperLowSensor }, 1000);
		}
		if (bMaxPowerMode == true) {
			//	0x1F,0x03,0x04,Parameter1 → Send z.B. Printcommand here
			localPortWrite( new byte[]{0x1F,0x03,0x04, byteMaxPower }, 1000);
		}

		if (bPaperLowExt == true) {
			//	0x1F,0x03,0x1F,PARAMETER1
			localPortWrite( new byte[]{0x1F,0x03,0x1F, bytePaperLowExt }, 1000);
		}

		if (bPrintDensity == true) {
			// Masking undoes Java's signed byte, so 0x8c is compared as 140 and not -116; without
			// it the 140 and 150 checks below would never match.
			int value = (int)bytePrintDensity & 0xff;
			// deviceType must be set before print density is sent. Any type other than TH210, in
			// any letter case, gets the cap below.
			if ( (deviceType.compareToIgnoreCase("TH210")  != 0) ) {
				// Printers other than TH210 are limited to 130 %
				if ( (value == 0x8c) || (value == 0x96) ) {
					value = 0x82; bytePrintDensity = (byte)0x82;
				}
			}
			localPortWrite( new byte[]{0x1F,0x0B,0x4E,0x52,0x4A, bytePrintDensity} , 1000);
			outMessage("PrintDensity = " +  value + " %" + " \n");
		}

		if (bPaperType == true) {
			localPortWrite( new byte[]{0x1D,(byte)0x81, bytePaperType, (byte)0xFF }, 1000);
		}

		if (bUSMpMode == true) {
			localPortWrite( new byte[]{0x1F,0x03,0x28, byteUSMpMode},1000);
		}


		// Close
		if ( usegui)
		{
			if ( localClosePort()	){  // Schließt nur Verbindungen mit dem Port
				outMessage("" + port + " closed\n");
			}
			main.showMain();
		}
	}


	private boolean checkisNewTH210() {
		// Ermitteln ob einer der neueren Drucker vorhanden ist
		byte[] cmdTH210 = {(byte) 0x1F,(byte) 0x57};  // US W
		int response = 0;
		localPortRead( 1000, 0);  // empty event buffer
		// Clearing the count first makes the check below count only bytes received after this
		// command.
		helper.numBytes = 0;
		localPortWrite( cmdTH210, 1000);   // Respons = 0x24 54 48 32 31 30
		localPortReadCount( 6, 1000, 0);
		// True only when at least six bytes arrived and the first six all match. Fewer bytes, or
		// any mismatch, returns false, and that path skips the second drain.
		if ( helper.numBytes >= 6) {
			if ((helper.readBuffer [0] == 0x24) &&   // 24 54 48 32 31 30
				(helper.readBuffer [1] == 0x54) &&   // 54
				(helper.readBuffer [2] == 0x48) &&   // 48
				(helper.readBuffer [3] == 0x32) &&   // 32
				(helper.readBuffer [4] == 0x31) &&   // 31
				(helper.readBuffer [5] == 0x30) ){   // 30
				// is new TH210
				localPortRead( 500, 0);  // empty event buffer
				return true;
			}
			else {
				// is not new TH210
				return false;
			}
		}
		else {
			// is not new TH210
			return false;
		}

	}


	// Not implemented; always returns 0.
	private int firmwareDownload(String port, String printername, String path, String command,boolean with_xml)
	{
		return 0;
	}


}
