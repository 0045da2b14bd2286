package com.wn.retail.jpos.printertools;
import com.wn.retail.jpos.printertools.utils.RS232ParameterFactory;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.FileDialog;
import java.awt.TextField;
import java.awt.event.ItemListener;

/**
 * Handles the THxxx panels of the printer tool. Every button on them is routed through
 * buttonPressed, and most branches end by returning to the main card.
 */
public class PrinterUtilsTHxxx implements PrinterUtilsConsts, ILUDevice, ItemListener
{
   private Checkbox cbReceiptLinesTally;
   private Checkbox cbKnifeCutTally;
   private Checkbox cbSlipTally;
   private Checkbox cbMICRTally;
   private Checkbox cbHoursOnTally;
   private Checkbox cbFlashCyclesTally;
   private Checkbox cbKnifeJamTally;
   private Checkbox cbCoverOpeningsTally;
   private Checkbox cbMaxTempTally;
   private Checkbox cbSlipLinesTally;
   private Checkbox cbDeleteAllLogos;
   private Checkbox cbProduceLogos;
   private Checkbox cbPrintLogos;
   private Checkbox cbPrintAllLogos;
   private CheckboxGroup cbgPrintDensity;

   private String gPrinterName = "";
   private int    gTracePrio =  999;
   private boolean isFirmwareCorrupt = false;

   private Choice ch_Prints  = new Choice();
   private Choice ch_Station = new Choice();
   private TextField tf_RepId = new TextField("", 10);
   private TextField logoLdNumber = new TextField("", 10);
   private TextField logoPrNumber = new TextField("", 10);
   private Checkbox checkbox_isNullModem = new Checkbox("using a nullmodem cable");
   private Button buttonDownloadBrowseFlash    = new Button(" browse ");
   private Button buttonDownloadBrowseBoot     = new Button(" browse ");
   private Button buttonDownloadBrowseLogo     = new Button(" browse ");
   private Button buttonDownloadBrowseBinary   = new Button(" browse ");
   private String lastBrowseDirectory = null;
   private Button buttonDownloadNext   = new Button("  next  ");
   private Button buttonUserDownloadNext   = new Button("  next  ");
   private Button buttonDownload       = new Button(" download ");
   private Button buttonUserDownload   = new Button(" download ");
   private Button buttonDownloadCancel_1 = new Button(" cancel ");
   private Button buttonDownloadCancel_2 = new Button(" cancel ");
   private Button buttonDownloadCancel_3 = new Button(" cancel ");
   private Button buttonDownloadCancel_4 = new Button(" cancel ");
   private TextField textFieldDLBoot    = new TextField("", 35);
   private TextField textFieldDLFlash   = new TextField("", 35);
   private TextField textFieldDLBinary  = new TextField("", 35);
   private TextField textFieldDLLogo    = new TextField("", 10);
   private Button b_DateSerialCancel = new Button("Cancel");
   private Button b_RevisionCancel = new Button("Cancel");
   private Button b_ConfigCancel = new Button("Cancel");
   private Button b_PrintOk = new Button("   Ok   ");
   private Button b_PrintCancel = new Button("Cancel");
   private Button b_DLStats = new Button("Ok");
   private Button b_DLStatsCancel = new Button("Cancel");
   private Button b_ProduceCancel = new Button("Cancel");
   private Button b_OptionsOk = new Button("   Ok   ");
   private Button b_OptionsCancel = new Button("Cancel");
   private Button b_PrnParamOk = new Button("   Ok   ");
   private Button b_PrnParamCancel = new Button("Cancel");
   private Button b_PrnEmuOk = new Button("   Ok   ");
   private Button b_PrnEmuCancel = new Button("Cancel");
   private Button b_ResetUserTallyOk = new Button("   Ok   ");
   private Button b_ResetUserTallyCancel = new Button("Cancel");
   private Button b_ProduceSWstampOk = new Button("   Ok   ");
   private Button b_ProduceSWstampCancel = new Button("Cancel");
   private Button b_ProduceLogoOk = new Button("   Ok   ");
   private Button b_ProduceLogoCancel = new Button("Cancel");
   private Button b_PrintLogoOk = new Button("   Ok   ");
   private Button b_PrintLogoCancel = new Button("Cancel");
   private Button b_SetDefaultValuesOk = new Button("   Ok   ");
   private Button b_SetDefaultValuesCancel = new Button("Cancel");

   private ILUGui main = null;
   private String workingDir = null;
   // Gui or NoGui
   private boolean usegui ;
   private String deviceType = null;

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

	private boolean bPrintHeadType     = false;
   private byte bytePrintHeadType     = (byte) 0;
	private boolean bKnifeOption       = false;
   private byte byteKnifeOption       = (byte) 0;
	private boolean bPaperLowSensor    = false;
   private byte bytePaperLowSensor    = (byte) -1;
	private boolean bMaxPowerMode      = false;
   private byte byteMaxPower  	      = (byte) 0;
	private boolean bPaperLowExt       = false;
   private byte bytePaperLowExt       = (byte) 0;
   private boolean bPrintDensity      = false;
   private byte bytePrintDensity      = (byte) 0;
   private boolean bPaperType         = false;
   private byte bytePaperType         = (byte) 0;

	/**
	 * Buttons are matched by identity, so each one must be the same instance that was added to its
	 * panel.
	 */
	public void buttonPressed(Button src)
	{
		int rc;
		boolean bl;

		if (src == b_PrintOk)
		{
			// Ok and Cancel are disabled while the print job runs in this thread and are enabled
			// again when it returns.
			b_PrintOk    .setEnabled(false);
			b_PrintCancel.setEnabled(false);
			doPrintJob(main.getSelectedPort(), ch_Prints.getSelectedItem(), ch_Station.getSelectedItem());
			b_PrintOk    .setEnabled(true);
			b_PrintCancel.setEnabled(true);
		}
		else if (src == b_PrintCancel || src == b_DateSerialCancel || src == b_RevisionCancel ||
               src == b_ConfigCancel || src == b_ProduceCancel     || src == b_DLStatsCancel )
		{	
			main.showMain();
		}
		else if (src == b_DLStats )
		{
         String sRep = tf_RepId.getText();
         // An empty rep number is rejected before the port is touched, and the panel stays open.
         if ((sRep == null) || (sRep.compareTo("") == 0))
         {
            textboxAdd("please enter a rep. number!\n");
         }
         else
         {
   			b_DLStats      .setEnabled(false);
   			b_DLStatsCancel.setEnabled(false);
   			getStatistics(main.getSelectedPort(), sRep);
   			b_DLStats      .setEnabled(true);
   			b_DLStatsCancel.setEnabled(true);
   			main.showMain();
         }
		}
		else if (src == buttonDownloadCancel_1 || src == buttonDownloadCancel_2 ||
                  src == buttonDownloadCancel_3 || src == buttonDownloadCancel_4 ||
                  src == b_OptionsCancel        || src == b_PrnParamCancel       ||
                  src == b_ResetUserTallyCancel || src == b_ProduceSWstampCancel ||
                  src == b_ProduceLogoCancel    || src == b_PrintLogoCancel      ||
                  src == b_SetDefaultValuesCancel ||
                  src == b_PrnEmuCancel)
		{	
			String printerNameLoaded = "";
			boolean bClosed;

			// Every cancel on the download, option and parameter panels closes the port. The
			// closed message is written only when the close succeeded and the GUI is in use.
			bClosed = localClosePort();
			if (bClosed == true && usegui)
			{
				printerNameLoaded = main.getSelectedPort();
				outMessage(  printerNameLoaded +" closed\n");
			}
			main.showMain();
		}
		else if (src == buttonDownload)
		{	
			String lDownloadBoot;
			String lDownloadFlash;
			buttonDownloadCancel_1.setEnabled(false);
			buttonDownloadCancel_2.setEnabled(false);
			buttonDownloadCancel_3.setEnabled(false);
			buttonDownloadCancel_4.setEnabled(false);
			buttonDownload        .setEnabled(false);

         // The flash firmware is downloaded before the boot firmware. Each download runs only when
         // its field is not empty, so one press can run both.
         lDownloadFlash = textFieldDLFlash.getText();
			if ((lDownloadFlash != null) && (lDownloadFlash.length() > 0))
			{
				flash_DownLoad(main.getSelectedPort(), main.getSelectedFlowControl(), 
							      lDownloadFlash, checkbox_isNullModem.getState());
			}

			lDownloadBoot = textFieldDLBoot.getText();
			if ((lDownloadBoot != null) && (lDownloadBoot.length() > 0))
			{
				boot_DownLoad(main.getSelectedPort(), main.getSelectedFlowControl(), 
							     lDownloadBoot, checkbox_isNullModem.getState());
			}

			buttonDownloadCancel_1.setEnabled(true);
			buttonDownloadCancel_2.setEnabled(true);
			buttonDownloadCancel_3.setEnabled(true);
			buttonDownloadCancel_4.setEnabled(true);
			buttonDownload        .setEnabled(true);
			main.showMain();
		}
		else if (src == buttonUserDownload)
		{	
			String lDownloadBinary;

			buttonDownloadCancel_1.setEnabled(false);
			buttonDownloadCancel_2.setEnabled(false);
			buttonDownloadCancel_3.setEnabled(false);
			buttonDownloadCancel_4.setEnabled(false);
			buttonUserDownload        .setEnabled(false);

			// An empty binary name sends nothing, but the main card is still shown.
			lDownloadBinary = textFieldDLBinary.getText();
   		if ((lDownloadBinary != null) && (lDownloadBinary.compareTo("") != 0))
			{
				unchecked_DownLoad(main.getSelectedPort(), main.getSelectedFlowControl(), 
							      lDownloadBinary, checkbox_isNullModem.getState());
			}

			buttonDownloadCancel_1.setEnabled(true);
			buttonDownloadCancel_2.setEnabled(true);
			buttonDownloadCancel_3.setEnabled(true);
			buttonDownloadCancel_4.setEnabled(true);
			buttonUserDownload        .setEnabled(true);
			main.showMain();
		}
      // -------------------------------------------------------------------------
      // Checks if a flashFile or a bootFile is specified.
		else if (src == buttonDownloadNext)
		{	
			String lDownloadBoot;
			String lDownloadFlash;

         lDownloadFlash = textFieldDLFlash.getText();
			lDownloadBoot  = textFieldDLBoot.getText();
			// At least one of the two files is required. Each file that is given is validated
			// before the port is connected. An invalid file clears its field and returns without
			// leaving the panel.
			if ( (lDownloadFlash != null) && (lDownloadFlash.length() > 0) ||
				  (lDownloadBoot != null) && (lDownloadBoot .length() > 0)   )
			{
            if ( (lDownloadFlash != null) && (lDownloadFlash.length() > 0) &&
                  validateFlashFWFile(lDownloadFlash, null) == false)
            {
               textboxAdd("Specified flash firmware is not valid for " + gPrinterName +" or could not be opened for reading\n");
               textFieldDLFlash.setText("");
               return;
            }

            if ( (lDownloadBoot != null) && (lDownloadBoot .length() > 0) &&
                 validateBootFWFile(lDownloadBoot, null) == false )
            {
               textboxAdd("Specified boot firmware is not valid for " + gPrinterName +" or could not be opened for reading\n");
               textFieldDLBoot.setText("");
               return;
            }

				bl = connect(main.getSelectedPort());
				if (bl == false)
				{
					textboxAdd( "Error: Port " +main.getSelectedPort() +" not connect\n");
		          main.showMain();
					return;
				}

				String[] lResult = new String[1];
            // When isFirmwareCorrupt is true, the connected printer is not compared with the
            // selected one. On a mismatch, lResult[0] holds the name the printer reported.
            if (isFirmwareCorrupt == false)
            {
               bl = TestForValid_Printer(lResult);
               if ( bl == false)
               {
                  outMessage("\n Error: Printer selection isn't correct. \n");
                  outMessage("   Selected printer : " + gPrinterName + "\n");
                  outMessage("   Connected printer: " + lResult[0] + "\n");
                  main.showMain();
                  return;
               }
            }                                          

				addStartDownloadPanel();
				main.showMain();
				// The Close button is disabled before the download card is shown.
				main.setCloseButtonEnable(false);
				// The card name is the panel key with deviceType appended.
				main.showCardOben("THxxx_start_download" +deviceType);

			}
			else
			{
				textboxAdd("Please enter a boot- or flash firmware filename!\n");
			}
		}
		else if (src == buttonUserDownloadNext)
		{	
			String lDownloadBinary;
			boolean bValidBinaryFile = false;
         String[] lResult = new String[1];
         String lDownloadPort;
			boolean lOK_Port;

			lDownloadPort = main.getSelectedPort();
			lDownloadBinary = textFieldDLBinary.getText();
			if ((lDownloadBinary == null) || (lDownloadBinary.compareTo("") == 0))
			{
				textboxAdd("please enter a user file!\n");
				main.showMain();
				return;
			}
			else if (lDownloadBinary != null)
			{
				bValidBinaryFile = true;
			}

		if (bValidBinaryFile == false)
		{
			textboxAdd("please enter a user file!\n");
			main.showMain();
			return;
		}

		if (bValidBinaryFile == true)
		{

         lOK_Port = true;

			bl = connect(lDownloadPort);

			if (bl == false)
			{
				// With a trace level of 3 or lower the error goes to outMessage with a trace
				// number. The default of 999 sends it to textboxAdd.
				if (gTracePrio <= 3)
				{
					outMessage( "TNo.001 Error: Port "+lDownloadPort+" not connect\n");
				}
				else
				{
					textboxAdd( "Error: Port "+lDownloadPort+" not connect\n");
				}
				main.showMain();
				return;
			}

            // This field is never reset anywhere in this method, so after a user-download Next it
            // stays true and a later flash/boot Next also skips the printer-type check.
            isFirmwareCorrupt = true;

            if (isFirmwareCorrupt == false)
            {
               bl = TestForValid_Printer(lResult);
               if ( bl == false)
               {
                  outMessage("\n Error: Printer selection isn't correct. \n");
                  outMessage("   Selected printer : " + gPrinterName + "\n");
                  outMessage("   Connected printer: " + lResult[0] + "\n");
                  main.showMain();
                  return;
               }
            }

			   addStartUserDownloadPanel();

			   main.showMain();
			   if ((lOK_Port))
				{
                  main.setCloseButtonEnable(false);
            
				   main.showCardOben("THxxx_start_user_download" +deviceType);
				}
				else
				{
					textboxAdd("Invalid file selected!\n");
			   }
		}
	}
		else if (src == buttonDownloadBrowseFlash )
		{	
			FileDialog myFileDialog = new FileDialog(main.getFatherFrame(), "select a flash firmware (*.???)");
			myFileDialog.setMode(FileDialog.LOAD);
			// The flash and boot browsers share the last chosen directory. The logo and binary
			// browsers always start in workingDir.
			myFileDialog.setDirectory(( lastBrowseDirectory == null ) ? workingDir : lastBrowseDirectory);
			myFileDialog.show();
			lastBrowseDirectory = myFileDialog.getDirectory();
			// getFile() is null when the dialog is cancelled, and then the field keeps its text.
			if (myFileDialog.getFile() != null)
			{
				textFieldDLFlash.setText(myFileDialog.getDirectory().concat(myFileDialog.getFile()) );
			}
		}
		else if (src == buttonDownloadBrowseLogo )
		{	
			FileDialog myFileDialog = new FileDialog(main.getFatherFrame(), "select a monochrome bitmap");
			myFileDialog.setMode(FileDialog.LOAD);
			myFileDialog.setDirectory(workingDir);
			myFileDialog.show();
			if (myFileDialog.getFile() != null)
			{
				textFieldDLLogo.setText(myFileDialog.getDirectory().concat(myFileDialog.getFile()));
			}
		}
		else if (src == buttonDownloadBrowseBinary )
		{	
			FileDialog myFileDialog = new FileDialog(main.getFatherFrame(), "select a binary file");
			myFileDialog.setMode(FileDialog.LOAD);
			myFileDialog.setDirectory(workingDir);
			myFileDialog.show();
			if (myFileDialog.getFile() != null)
			{
				textFieldDLBinary.setText(myFileDialog.getDirectory().concat(myFileDialog.getFile()));
			}
		}
		else if (src == buttonDownloadBrowseBoot )
		{	
			FileDialog myFileDialog = new FileDialog(main.getFatherFrame(), "select a boot firmware (*.???)");
			myFileDialog.setMode(FileDialog.LOAD);
			myFileDialog.setDirectory(( lastBrowseDirectory == null ) ? workingDir : lastBrowseDirectory);
			myFileDialog.show();
			lastBrowseDirectory = myFileDialog.getDirectory();
			if (myFileDialog.getFile() != null )
			{
				textFieldDLBoot.setText(myFileDialog.getDirectory().concat(myFileDialog.getFile()));
			}
		}
		else if (src == b_OptionsOk )
		{
			boolean bPortChanged = false;
			int comPortBaudrate = getBaudRateFromChoice();
			int comPortDataBits = getDataBitsFromChoice();
			int comPortStopBits = getStopBitsFromChoice();
			int comPortParity = getParityFromChoice();
			int comPortFlowControl = getFlowControlFromChoice();
			String portName = main.getSelectedPort();
			main.getSelectedFlowControl();

			RS232ParameterFactory.RS232Params RS232ParamsRead;

			RS232ParamsRead = getRS232Params(portName);

				 // The port is reconfigured only if at least one of the five values differs from
				 // the stored parameters for that port.
				 if ((RS232ParamsRead.getBaudrate() != comPortBaudrate) ||
				   (RS232ParamsRead.getDatabits() != comPortDataBits) ||
				   (RS232ParamsRead.getStopbits() != comPortStopBits) ||
					(RS232ParamsRead.getParity  () != comPortParity) ||
					(RS232ParamsRead.getFlowcontrol() != comPortFlowControl))
				 {
					 bPortChanged = true;
				 }


         if (bPortChanged)
         {
                     rc = SetSerialInterfaceParameters(portName, comPortBaudrate, comPortDataBits, comPortStopBits, comPortParity, comPortFlowControl);
                     if (rc < 0)
							{
								rc = 0;
							}
		   }
		   main.showMain();
		}
		else if (src == b_PrnEmuOk )
		{
			String emName;
			String emCharset;
			String emN;
			String emChar;
			boolean bEm,bChar;
			int len,i;

			emName = getPrnEmuTypeFromChoice();
			emN = "";
			emCharset = getPrnEmuIDFromChoice();
			emChar = "";
			bEm   = false;
			bChar = false;

		// The emulation name is the text up to the first blank, so "AB CD" yields "AB". bEm
		// becomes true as soon as one character is read or a blank is seen, so a label that starts
		// with a blank sends an empty name. An unchanged field is passed as "".
		if (emName.compareToIgnoreCase("no change") != 0)
		{
		len = emName.length();
		for (i = 0; i< len; i++)
		{
			char x = emName.charAt(i);
			if (emName.charAt(i) == ' ')
			{
				bEm = true;
				break;
			}
			emN = emN + x;
			bEm = true;
		}
	}


	if (emCharset.compareToIgnoreCase("no change") != 0)
	{
		len = emCharset.length();
		for (i = 0; i< len; i++)
		{
			char x = emCharset.charAt(i);
			if (emCharset.charAt(i) == ' ')
			{
				bChar = true;
				break;
			}
			emChar = emChar + x;
			bChar = true;
		}
	}


	if (bEm || bChar)
		{
		   printerEmulation(main.getSelectedPort(), emN, emChar);
		}
         main.showMain();
      }
      else if (src == b_PrnParamOk )
      {
         String prHeadType = getPrnHeadTypeFromChoice();
         String maxPower   = getMaxPowerFromChoice();
         String paperSens  = getPaperLowSensorFromChoice();
         String knifeOpt   = getKnifeOptionFromChoice();
         String PaperExt   = getPaperLowExtFromChoice();
         String printDensity = getPrintDensityFromChoice();
         String paperType  = getPaperTypeFromChoice();
         String usMpMode   = getUSMpModeFromChoice();

         String portName   = main.getSelectedPort();
         main.getSelectedFlowControl();
            int paramChanged = 0;

		   // Each choice other than "no change" stores its byte and raises its flag. A label that
		   // matches none of the known values keeps the byte from an earlier press but still
		   // raises the flag. The flags are not cleared in this method.
		   if (prHeadType.compareToIgnoreCase("no change") != 0)
         {
            bytePrintHeadType = Index_fromPrinterHeadType(prHeadType);
					   bPrintHeadType = true;
					   paramChanged = 1;
	  	   }

		   if (maxPower.compareToIgnoreCase("no change") != 0)
		   {
		      if (maxPower.compareToIgnoreCase("48W") == 0)
		      {
		         // The power byte is the wattage itself, so "55W" is stored as 55.
		         byteMaxPower = (byte) 48;
		      }
		      else if (maxPower.compareToIgnoreCase("55W") == 0)
		      {
		         byteMaxPower = (byte) 55;
		      }
		      else if (maxPower.compareToIgnoreCase("75W") == 0)
		      {
		         byteMaxPower = (byte) 75;
		      }
					   bMaxPowerMode = true;
					   paramChanged = 1;
		   }

		   if (paperSens.compareToIgnoreCase("no change") != 0)
		   {
		      if (paperSens.compareToIgnoreCase("disable") == 0)
		      {
		         bytePaperLowSensor = (byte) 0;
		      }
		      else if (paperSens.compareToIgnoreCase("enable") == 0)
		      {
		         bytePaperLowSensor = (byte) 1;
		      }
            bPaperLowSensor = true;
					   paramChanged = 1;
      }

		   if (knifeOpt.compareToIgnoreCase("no change") != 0)
		   {
		      if (knifeOpt.compareToIgnoreCase("disable") == 0)
		      {
				   byteKnifeOption = (byte) 0;
		      }
		      else if (knifeOpt.compareToIgnoreCase("enable") == 0)
		      {
				   byteKnifeOption = (byte) 1;
		      }
					   bKnifeOption = true;
					   paramChanged = 1;
		}

		if (PaperExt.compareToIgnoreCase("no change") != 0)
		{
         // "no change" / "disable" / "10" / "20" / "30" / "40"
			if (PaperExt.compareToIgnoreCase("10") == 0)
			{
            // The paper-low-ext labels map to 1 to 4 in steps of ten, so "30" becomes 3, and
            // "disable" becomes 0.
            bytePaperLowExt = (byte) 1;
			}
			else if (PaperExt.compareToIgnoreCase("20") == 0)
			{
            bytePaperLowExt = (byte) 2;
			}
			else if (PaperExt.compareToIgnoreCase("30") == 0)
			{
            bytePaperLowExt = (byte) 3;
			}
			else if (PaperExt.compareToIgnoreCase("40") == 0)
			{
            bytePaperLowExt = (byte) 4;
			}
			else if (PaperExt.compareToIgnoreCase("disable") == 0)
			{
            bytePaperLowExt = (byte) 0;
			}
         bPaperLowExt = true;
			paramChanged = 1;
		}

		if (printDensity.compareToIgnoreCase("no change") != 0)
		{
			// the value is the leading number up to the first blank
			int len = printDensity.length();

			for (int i = 0; i< len; i++)
			{
				if (printDensity.charAt(i) == ' ')
				{
					printDensity = printDensity.substring( 0, i);
					break;
				}
			}

			// The choice label starts with the number, so "3 (medium)" gives 3. A leading token
			// that is not a number throws NumberFormatException, which is not caught here. The
			// cast keeps only the low 8 bits.
			bytePrintDensity = (byte) Integer.parseInt(printDensity);
         bPrintDensity = true;
			paramChanged = 1;
		}

		if (paperType.compareToIgnoreCase("no change") != 0)
		{
			// "no change", "monochrome", "red/black/1", "blue/black/4", "red/black/5"
			if (paperType.compareToIgnoreCase("monochrome") == 0)
			{
				// The paper type code is the number at the end of the label, so "blue/black/4"
				// becomes 4. Monochrome is 0.
				bytePaperType = (byte) 0;
			}
			else if (paperType.compareToIgnoreCase("red/black/1") == 0)
			{
				bytePaperType = (byte) 1;
			}
			else if (paperType.compareToIgnoreCase("blue/black/4") == 0)
			{
				bytePaperType = (byte) 4;
			}
			else if (paperType.compareToIgnoreCase("red/black/5") == 0)
			{
				bytePaperType = (byte) 5;
			}
			bPaperType = true;
			paramChanged = 1;
		}

		if (usMpMode.compareToIgnoreCase("no change") != 0)
		{
			if (usMpMode.compareToIgnoreCase("disable") == 0)
			{
             byteUSMpMode = (byte) 0;
			}
			else if (usMpMode.compareToIgnoreCase("enable") == 0)
			{
              byteUSMpMode = (byte) 1;
			}
        	bUSMpMode = true;
			paramChanged = 1;
		}

		if (paramChanged == 1)
		{
 			// One call sends every flagged parameter together, and only when at least one choice
 			// was changed.
 			setPrinterParameter(portName);
		}
		main.showMain();
	}
		else if (src == b_ResetUserTallyOk )
		{
			String portName;
			int paramChanged=0;

			// reset user tally
			if (cbReceiptLinesTally.getState() == true)
			{
				bReceiptLinesTally = true;
				paramChanged = 1;
			}
			if (cbKnifeCutTally.getState() == true)
			{
				bKnifeCutTally = true;
				paramChanged = 1;
			}
			if (cbSlipTally.getState() == true)
			{
				bSlipTally = true;
				paramChanged = 1;
			}
			if (cbMICRTally.getState() == true)
			{
				bMICRTally = true;
				paramChanged = 1;
			}
			if (cbHoursOnTally.getState() == true)
			{
				bHoursOnTally = true;
				paramChanged = 1;
			}
			if (cbFlashCyclesTally.getState() == true)
			{
				bFlashCyclesTally = true;
				paramChanged = 1;
			}
         if (cbKnifeJamTally.getState() == true)
			{
				bKnifeJamTally = true;
				paramChanged = 1;
			}
			if (cbCoverOpeningsTally.getState() == true)
			{
				bCoverOpeningsTally = true;
				paramChanged = 1;
			}
			if (cbMaxTempTally.getState() == true)
			{
				bMaxTempTally = true;
				paramChanged = 1;
			}
			if (cbSlipLinesTally.getState() == true)
			{
				bSlipLinesTally = true;
				paramChanged = 1;
			}

			portName = main.getSelectedPort();
			main.getSelectedFlowControl();

			if (paramChanged == 1)
			{
				// ResetUserTalliesSelectFlags runs after the reset, so the flags set above are
				// still in place while resetUserTallies runs.
				resetUserTallies(portName);

				ResetUserTalliesSelectFlags();
			}
			main.showMain();
		}
		else if (src == b_ProduceSWstampOk )
		{
    	  	boolean lOK_Produce = false;

			String portName = main.getSelectedPort();

	        String flowcontrol = main.getSelectedFlowControl();
            boolean useNullModem = checkbox_isNullModem.getState();

			// The options are checked in this order: delete, produce, print, print all.
			// lOK_Produce stops any later option from opening its panel in the same press.
			// Checkboxes that are skipped keep their state for the next press.
			if (cbDeleteAllLogos.getState() == true)
			{
				// delete all logos
				cbDeleteAllLogos.setState(false);

				bEraseFlashMem_Logos   = true;
				bEraseFlashMem_UserData= true;

				// Both erase flags are set before Init_UserFlashMemory runs. Afterwards the
				// load-logo dialog is tried first, then the print-logo dialog, and only when
				// neither opens are all logos printed.
				Init_UserFlashMemory(portName, flowcontrol, useNullModem);
				main.showMain();
				lOK_Produce = true;

				boolean lOK_Dialog = this.LoadLogo_SetDialog();
				if (lOK_Dialog == false)
					lOK_Dialog = this.PrintLogo_SetDialog();

            if (lOK_Dialog == false)
            {
   				PrintAllLogos_Special(portName, flowcontrol, useNullModem);
   		   }
			}

			if (cbProduceLogos.getState() == true)
			{
				// call produce logos
				if (lOK_Produce == false)
				{
			   	cbProduceLogos.setState(false);
  					main.setCloseButtonEnable(false);
					addProduceLogoPanel();
					main.showCardOben("THxxx_produceLogo" + deviceType);
				}
				lOK_Produce = true;
			}

			if (cbPrintLogos.getState() == true)
			{
				// call print logos
				if (lOK_Produce == false)
				{
			   	cbPrintLogos.setState(false);
  					main.setCloseButtonEnable(false);
					addPrintLogoPanel();
					main.showCardOben("THxxx_printLogo" + deviceType);
				}
				lOK_Produce = true;
			}

			if ((cbPrintAllLogos.getState() == true) && (lOK_Produce == false))
			{
				// call print all logos
				cbPrintAllLogos.setState(false);
			    print_all_Logos(portName, flowcontrol, useNullModem);
			    main.showMain();
			}
		}
		else if (src == b_ProduceLogoOk )
		{
    	  	int    wLogoLdNumber;
    	  	String sLogoLdNumber;
    	  	String sLogoLdName;

			sLogoLdNumber = logoLdNumber.getText();
			sLogoLdName   = textFieldDLLogo.getText();

			try
			{
				// A logo number that is not an integer returns to the main card with no message.
				wLogoLdNumber = Integer.parseInt(sLogoLdNumber);
			}
			catch(Exception xlp)
			{
				main.showMain();
				return;
			}

			// Names shorter than four characters are rejected, so "a.b" fails and "a.bm" passes.
			if (sLogoLdName.length() < 4)
			{
				main.showMain();
				return;
			}
   
			String portName = main.getSelectedPort();

	        String flowcontrol = main.getSelectedFlowControl();
            boolean useNullModem = checkbox_isNullModem.getState();

			logo_DownLoad(wLogoLdNumber, portName, flowcontrol, sLogoLdName, useNullModem);

			// The fields are cleared only after the download has been attempted.
			logoLdNumber.setText("");
			textFieldDLLogo.setText("");

			main.showMain();

			boolean lOK_Produce = false;

			// After a logo is loaded, the print-logo dialog is offered. When it does not open, all
			// logos are printed instead.
			lOK_Produce = this.PrintLogo_SetDialog();
			if (lOK_Produce == false)
		   		PrintAllLogos_Special(portName, flowcontrol, useNullModem);
		}
		else if (src == b_PrintLogoOk )
		{
    	  	int    wLogoPrNumber;
    	  	String sLogoPrNumber;
       		String sPrintDensity;
       		int wPrintNormal = 0;
       		int wPrintDWidth  = 0;
       		int wPrintDHeight = 0;
       		int wPrintDBoth   = 0;
       		long lPrintResult;

			sLogoPrNumber = logoPrNumber.getText();

			Checkbox l_cb = cbgPrintDensity.getCurrent();
			l_cb.getName();
			l_cb.getState();
			sPrintDensity = l_cb.getLabel();

			if (sPrintDensity.trim().compareToIgnoreCase("normal") == 0)
			{
				// Only "normal" leaves the selected checkbox set. Every double mode deselects its
				// checkbox after it has been read.
				wPrintNormal = 1;
			}
			else if (sPrintDensity.trim().compareToIgnoreCase("double width and height") == 0)
			{
				wPrintDBoth  = 1;
				l_cb.setState(false);
			}
			else if (sPrintDensity.trim().compareToIgnoreCase("double width") == 0)
			{
				wPrintDWidth = 1;
				l_cb.setState(false);
			}
			else if (sPrintDensity.trim().compareToIgnoreCase("double height") == 0)
			{
				wPrintDHeight = 1;
				l_cb.setState(false);
			}

			try
			{
				// The logo number must be an integer from 0 to 255 inclusive, so "256", "" and "x"
				// are all reported and abort. Throwing into the catch puts every rejection through
				// the same message and return.
				if (sLogoPrNumber == null || sLogoPrNumber.length() < 1 )
				{
					throw new Exception();
				}

				wLogoPrNumber = Integer.parseInt(sLogoPrNumber);
				if ((wLogoPrNumber < 0) || (wLogoPrNumber > 255))
				{
					throw new Exception();
				}
			}
			catch(Exception xlp)
			{
				outMessage( "FAILURE: invalid logo number specified");
				main.showMain();
				return;
			}
   
			String portName = main.getSelectedPort();

	        String flowcontrol = main.getSelectedFlowControl();
            boolean useNullModem = checkbox_isNullModem.getState();

			int lPrintDensity = 0; 
			// The print density codes are normal 0, double width 1, double height 2, and both 3.
			// When no label matched, none of the flags is set and the code stays 0.
			if (wPrintNormal != 0)
				lPrintDensity = 0;
			else if (wPrintDWidth != 0)
				lPrintDensity = 1;
			else if (wPrintDHeight != 0)
				lPrintDensity = 2;
			else if (wPrintDBoth != 0)
				lPrintDensity = 3;

			lPrintResult = print_SW_Stamp(wLogoPrNumber,lPrintDensity, portName, flowcontrol, useNullModem);

			logoPrNumber.setText("");

			// After a single logo is printed, PrintAllLogos_Special always runs as well.
			PrintAllLogos_Special(portName, flowcontrol, useNullModem);

			main.showMain();
	}
		else if (src == b_SetDefaultValuesOk )
		{
			String portName = main.getSelectedPort();

	        main.getSelectedFlowControl();

			SetDefaultValues(portName);

			main.showMain();
		}
	}
}
