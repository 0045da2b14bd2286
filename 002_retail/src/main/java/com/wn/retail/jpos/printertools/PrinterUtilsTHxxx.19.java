package com.wn.retail.jpos.printertools;

import com.wn.retail.awt.FramePanel;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ItemListener;

/**
 * Tool panels for the THxxx printers. Each panel is built lazily as a card in the main GUI, and
 * its card name is suffixed with deviceType.
 */
public class PrinterUtilsTHxxx implements PrinterUtilsConsts, ILUDevice, ItemListener {
   private String[] TabPrinterName = {"TH210", "TH220", "TH320", "TH320", "TH420"};
   /**
    * Parallel to TabPrinterName: index i of one array belongs to index i of the other, so both
    * must keep the same length and order.
    */
   private int[] TabPrinterID = {36, 37, 43, 31, 42};

   private Choice choicePrnHeadType = new Choice();
   private Choice choiceMaxPower = new Choice();
   private Choice choicePaperLowSensor = new Choice();
   private Choice choicePaperLowExt = new Choice();
   private Choice choiceKnifeOption = new Choice();
   private Choice choicePrintDensity = new Choice();
   private Choice choicePaperType = new Choice();
   private Choice choiceUSMpMode = new Choice();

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
   private boolean isFirmwareCorrupt = false;

   private TextField logoLdNumber = new TextField("", 10);
   private TextField logoPrNumber = new TextField("", 10);
   private Button buttonDownloadBrowseLogo = new Button(" browse ");
   private TextField textFieldDLLogo = new TextField("", 10);

   private Button b_PrnParamOk = new Button("   Ok   ");
   private Button b_PrnParamCancel = new Button("Cancel");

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


   private boolean PrnParamPanelExists = false;
   private boolean ResetUserTallyExists = false;
   private boolean ProduceSWstampExists = false;
   private boolean ProduceLogoPanelExists = false;
   private boolean PrintLogoPanelExists = false;
   private boolean SetDefaultValuesExists = false;

   private ILUGui main = null;
   private PrinterUtilsHelper helper = null;
   private boolean usegui;
   private String deviceType = null;

    private void addPrnParamPanel() {
        // Each add...Panel builds its card only once. The flag keeps repeated calls from
        // registering duplicate cards and listeners.
        if (!this.PrnParamPanelExists) {
            // 8 label/choice pairs plus OK and Cancel fill all 20 cells of the 10 x 2 grid. Each
            // label panel must be added directly before its choice panel so the two share a row.
            FramePanel p_Frame = new FramePanel(new GridLayout(10, 2, 2,
                                              2));
            p_Frame.setTitle("Printer Parameter");


            Panel p_choicePrnHeadTypeLeft = new Panel(new BorderLayout());
            Panel p_choiceMaxPowerLeft = new Panel(new BorderLayout());
            Panel p_choicePaperLowSensorLeft = new Panel(new BorderLayout());
            Panel p_choiceKnifeOptionLeft = new Panel(new BorderLayout());
            Panel p_choicePaperLowExtLeft = new Panel(new BorderLayout());
            Panel p_choicePrintDensityLeft = new Panel(new BorderLayout());
            Panel p_choicePaperTypeLeft = new Panel(new BorderLayout());
            Panel p_choiceUSMpModeLeft = new Panel(new BorderLayout());

            Panel p_choicePrnHeadTypeCent = new Panel(new BorderLayout());
            Panel p_choiceMaxPowerCent = new Panel(new BorderLayout());
            Panel p_choicePaperLowSensorCent = new Panel(new BorderLayout());
            Panel p_choiceKnifeOptionCent = new Panel(new BorderLayout());
            Panel p_choicePaperLowExtCent = new Panel(new BorderLayout());
            Panel p_choicePrintDensityCent = new Panel(new BorderLayout());
            Panel p_choicePaperTypeCent = new Panel(new BorderLayout());
            Panel p_choiceUSMpModeCent = new Panel(new BorderLayout());

            p_Frame.add(p_choicePrnHeadTypeLeft);
            // The label goes East and the choice goes West so that they meet at the column border.
            p_choicePrnHeadTypeLeft.add("East", new Label("Printer Head Type:"));
            p_Frame.add(p_choicePrnHeadTypeCent);
            p_choicePrnHeadTypeCent.add("West", choicePrnHeadType);

            p_Frame.add(p_choiceMaxPowerLeft);
            p_choiceMaxPowerLeft.add("East", new Label("Max.Power:"));
            p_Frame.add(p_choiceMaxPowerCent);
            p_choiceMaxPowerCent.add("West", choiceMaxPower);

            p_Frame.add(p_choicePaperLowSensorLeft);
            p_choicePaperLowSensorLeft.add("East", new Label(
                "Paper low Sensor:"));
            p_Frame.add(p_choicePaperLowSensorCent);
            p_choicePaperLowSensorCent.add("West", choicePaperLowSensor);


            p_Frame.add(p_choiceKnifeOptionLeft);
            p_choiceKnifeOptionLeft.add("East", new Label("Knife Option:"));
            p_Frame.add(p_choiceKnifeOptionCent);
            p_choiceKnifeOptionCent.add("West", choiceKnifeOption);

            p_Frame.add(p_choicePaperLowExtLeft);
            p_choicePaperLowExtLeft.add("East", new Label("Paper low ext.:"));
            p_Frame.add(p_choicePaperLowExtCent);
            p_choicePaperLowExtCent.add("West", choicePaperLowExt);

            p_Frame.add(p_choicePrintDensityLeft);
            p_choicePrintDensityLeft.add("East", new Label("Print density:"));
            p_Frame.add(p_choicePrintDensityCent);
            p_choicePrintDensityCent.add("West", choicePrintDensity);

            p_Frame.add(p_choicePaperTypeLeft);
            p_choicePaperTypeLeft.add("East", new Label("Paper type:"));
            p_Frame.add(p_choicePaperTypeCent);
            p_choicePaperTypeCent.add("West", choicePaperType);

            p_Frame.add(p_choiceUSMpModeLeft);
            p_choiceUSMpModeLeft.add("East", new Label("USM + mode:"));
            p_Frame.add(p_choiceUSMpModeCent);
            p_choiceUSMpModeCent.add("West", choiceUSMpMode);

            p_Frame.add(this.b_PrnParamOk);
            p_Frame.add(this.b_PrnParamCancel);
            this.main.addActionListener(this.b_PrnParamOk);
            this.main.addActionListener(this.b_PrnParamCancel);
            // The card name includes deviceType so that panels of different devices do not collide
            // in the main GUI. Any show call must build exactly the same string.
            this.main.addCardMain("THxxx_SetPrinterParameter" + this.deviceType, p_Frame);
            this.PrnParamPanelExists = true;
        }
    }


  protected void ChoicePrnHeadTypeRemoveAll() {
    this.choicePrnHeadType.removeAll();
  }

  protected void ChoiceMaxPowerRemoveAll() {
    this.choiceMaxPower.removeAll();
  }

  protected void ChoicePaperLowSensorRemoveAll() {
    this.choicePaperLowSensor.removeAll();
  }

  protected void ChoiceKnifeOptionRemoveAll() {
    this.choiceKnifeOption.removeAll();
  }

  protected void ChoicePaperLowExtRemoveAll() {
    this.choicePaperLowExt.removeAll();
  }

  protected void ChoicePrintDensityRemoveAll() {
    this.choicePrintDensity.removeAll();
  }

  protected void ChoicePaperTypeRemoveAll() {
    this.choicePaperType.removeAll();
  }

  protected void ChoiceUSMpModeRemoveAll() {
    this.choiceUSMpMode.removeAll();
  }


   /**
    * Appends to the current entries. Call the matching RemoveAll first, or the entries will be
    * listed twice.
    */
   protected void ChoicePrnHeadTypeAddItems(String[] items) {
      for(int i = 0; i < items.length; ++i) {
         this.choicePrnHeadType.add(items[i]);
      }

   }

   protected void ChoiceMaxPowerAddItems(String[] items) {
      for(int i = 0; i < items.length; ++i) {
         this.choiceMaxPower.add(items[i]);
      }

   }

   protected void ChoicePaperLowSensorAddItems(String[] items) {
      for(int i = 0; i < items.length; ++i) {
         this.choicePaperLowSensor.add(items[i]);
      }

   }

   protected void ChoiceKnifeOptionAddItems(String[] items) {
      for(int i = 0; i < items.length; ++i) {
         this.choiceKnifeOption.add(items[i]);
      }

   }

   protected void ChoicePaperLowExtAddItems(String[] items) {
      for(int i = 0; i < items.length; ++i) {
         this.choicePaperLowExt.add(items[i]);
      }

   }

   protected void ChoicePrintDensityAddItems(String[] items) {
      for(int i = 0; i < items.length; ++i) {
            this.choicePrintDensity.add(items[i]);
      }

   }

   protected void ChoicePaperTypeAddItems(String[] items) {
      for(int i = 0; i < items.length; ++i) {
         this.choicePaperType.add(items[i]);
      }

   }

   protected void ChoiceUSMpModeAddItems(String[] items) {
      for(int i = 0; i < items.length; ++i) {
         this.choiceUSMpMode.add(items[i]);
      }

   }

   /**
    * Starts at index 1, so the first entry of items is kept in the choice. AWT
    * Choice.remove(String) throws IllegalArgumentException for an item the choice does not
    * contain.
    */
   protected void RemovePaperTypeItems(String[] items) {
      for(int i = 1; i < items.length; ++i) {
         this.choicePaperType.remove(items[i]);
      }

   }

   /**
    * AWT returns null here when the choice is empty.
    */
   private String getPrnHeadTypeFromChoice() {
      return this.choicePrnHeadType.getSelectedItem();
   }

   private String getMaxPowerFromChoice() {
      return this.choiceMaxPower.getSelectedItem();
   }

   private String getPaperLowSensorFromChoice() {
      return this.choicePaperLowSensor.getSelectedItem();
   }

   private String getKnifeOptionFromChoice() {
      return this.choiceKnifeOption.getSelectedItem();
   }

   private String getPaperLowExtFromChoice() {
      return this.choicePaperLowExt.getSelectedItem();
   }

   private String getPrintDensityFromChoice() {
        return this.choicePrintDensity.getSelectedItem();
   }

   private String getPaperTypeFromChoice() {
      return this.choicePaperType.getSelectedItem();
   }

   private String getUSMpModeFromChoice() {
      return this.choiceUSMpMode.getSelectedItem();
   }



   private void addResetUserTallyPanel() {
      if (!this.ResetUserTallyExists) {
         // GridLayout fixes 7 rows and derives the columns from the count: 10 checkboxes plus 4
         // panels is 14 components, so (14 + 6) / 7 = 2 columns. Cells fill row by row.
         FramePanel p_Frame = new FramePanel(new GridLayout(7, 1));
         p_Frame.setTitle("Reset User Tally");

         this.cbReceiptLinesTally = new Checkbox("Receipt Lines");
         p_Frame.add(this.cbReceiptLinesTally);

         this.cbKnifeCutTally = new Checkbox("Knife Cuts", false);
         p_Frame.add(this.cbKnifeCutTally);

         this.cbSlipLinesTally = new Checkbox("Slip Lines", false);
         p_Frame.add(this.cbSlipLinesTally);

         this.cbSlipTally = new Checkbox("Slip Characters", false);
         p_Frame.add(this.cbSlipTally);

         this.cbMICRTally = new Checkbox("MICR Reads", false);
         p_Frame.add(this.cbMICRTally);

         this.cbHoursOnTally = new Checkbox("Hours On", false);
         p_Frame.add(this.cbHoursOnTally);

         this.cbFlashCyclesTally = new Checkbox("Flash cycles", false);
         p_Frame.add(this.cbFlashCyclesTally);

         this.cbKnifeJamTally = new Checkbox("Knife Jams", false);
         p_Frame.add(this.cbKnifeJamTally);

         this.cbCoverOpeningsTally = new Checkbox("Cover Openings", false);
         p_Frame.add(this.cbCoverOpeningsTally);

         this.cbMaxTempTally = new Checkbox("Max Temp Reached", false);
         p_Frame.add(this.cbMaxTempTally);

         Panel p_CenterOk = new Panel(new BorderLayout());
         Panel p_CenterCancel = new Panel(new BorderLayout());
         Panel p_line1 = new Panel(new BorderLayout());
         Panel p_line2 = new Panel(new BorderLayout());

         p_Frame.add(p_line1);
         p_Frame.add(p_line2);
         p_CenterOk.add(this.b_ResetUserTallyOk);
         p_Frame.add(p_CenterOk);
         p_CenterCancel.add(this.b_ResetUserTallyCancel);
         p_Frame.add(p_CenterCancel);
         this.main.addActionListener(this.b_ResetUserTallyOk);
         this.main.addActionListener(this.b_ResetUserTallyCancel);
         this.main.addCardOben("THxxx_ResetUserTally" + this.deviceType, p_Frame);
         this.ResetUserTallyExists = true;
      }

   }

   /**
    * The checkboxes are null until addResetUserTallyPanel has run, so with usegui set that panel
    * must already exist.
    */
   private void ResetUserTalliesAll() {
      if (this.usegui) {
         this.cbReceiptLinesTally.setState(false);
         this.cbKnifeCutTally.setState(false);
         this.cbSlipTally.setState(false);
         this.cbMICRTally.setState(false);
         this.cbHoursOnTally.setState(false);
         this.cbFlashCyclesTally.setState(false);
         this.cbKnifeJamTally.setState(false);
         this.cbCoverOpeningsTally.setState(false);
         this.cbMaxTempTally.setState(false);
         this.cbSlipLinesTally.setState(false);
      }

   }

   private void addProduceSWstampPanel() {
      if (!this.ProduceSWstampExists) {
         // The 10 components in 6 fixed rows give (10 + 5) / 6 = 2 columns. The empty p_line
         // panels are spacers that push OK and Cancel into the last row together.
         FramePanel p_Frame = new FramePanel(new GridLayout(6, 1));
         p_Frame.setTitle("manage logos");
         this.cbDeleteAllLogos = new Checkbox("Delete all logos");
         p_Frame.add(this.cbDeleteAllLogos);

         this.cbProduceLogos = new Checkbox("Produce Logo", false);
         p_Frame.add(this.cbProduceLogos);

         this.cbPrintLogos = new Checkbox("Print Logo", false);
         p_Frame.add(this.cbPrintLogos);

         this.cbPrintAllLogos = new Checkbox("Print all Logos", false);
         p_Frame.add(this.cbPrintAllLogos);

         Panel p_CenterOk = new Panel(new BorderLayout());
         Panel p_CenterCancel = new Panel(new BorderLayout());
         Panel p_line1 = new Panel(new BorderLayout());
         Panel p_line2 = new Panel(new BorderLayout());
         Panel p_line3 = new Panel(new BorderLayout());
         Panel p_line4 = new Panel(new BorderLayout());

         p_Frame.add(p_line1);
         p_Frame.add(p_line2);
         p_Frame.add(p_line3);
         p_Frame.add(p_line4);
         p_CenterOk.add(this.b_ProduceSWstampOk);
         p_Frame.add(p_CenterOk);
         p_CenterCancel.add(this.b_ProduceSWstampCancel);
         p_Frame.add(p_CenterCancel);
         this.main.addActionListener(this.b_ProduceSWstampOk);
         this.main.addActionListener(this.b_ProduceSWstampCancel);
         this.main.addCardOben("THxxx_ProduceSWstamp" + this.deviceType, p_Frame);
         this.ProduceSWstampExists = true;
      }

   }

   private void addProduceLogoPanel() {
      if (!this.ProduceLogoPanelExists) {
         Panel p_Frame = new Panel(new GridLayout(3, 1, 1, 1));

         Panel p_numLogo = new Panel(new FlowLayout());
         Panel p_line1 = new Panel(new FlowLayout());
         Panel p_buttons = new Panel(new GridLayout(1, 5, 0, 50));

         // The 0-255 range is shown only as a hint. The text field does not limit input.
         p_numLogo.add(new Label("Logo number (0-255):"));
         p_numLogo.add(this.logoLdNumber);

         p_line1.add(new Label("Logo file:"));
         p_line1.add(this.textFieldDLLogo);
         p_line1.add(this.buttonDownloadBrowseLogo);


         // Empty labels fill the outer and middle cells of the five-cell row, which keeps the two
         // buttons apart.
         p_buttons.add(new Label(""));
         p_buttons.add(this.b_ProduceLogoOk);
         p_buttons.add(new Label(""));
         p_buttons.add(this.b_ProduceLogoCancel);
         p_buttons.add(new Label(""));

         p_Frame.add(p_numLogo);
         p_Frame.add(p_line1);
         p_Frame.add(p_buttons);

         this.main.addActionListener(this.buttonDownloadBrowseLogo);

         this.main.addActionListener(this.b_ProduceLogoOk);
         this.main.addActionListener(this.b_ProduceLogoCancel);
         this.main.addCardOben("THxxx_produceLogo" + deviceType, p_Frame);
         this.ProduceLogoPanelExists = true;
      }

   }

   private void addPrintLogoPanel() {
      if (!PrintLogoPanelExists) {
         // The CheckboxGroup lets only one density be selected at a time. "normal" starts
         // selected, so there is always a selection.
         cbgPrintDensity = new CheckboxGroup ();

         Panel p_Frame = new Panel(new GridLayout(4, 1, 1, 1));

         Panel p_numLogo = new Panel(new FlowLayout());

         Panel p_DensLine1 = new Panel(new GridLayout(1, 3, 0, 0));
         Panel p_DensLine2 = new Panel(new GridLayout(1, 3, 0, 0));
         Panel p_buttons = new Panel(new GridLayout(1, 5, 0, 50));

         p_numLogo.add(new Label("Logo number (0-255):"));
         p_numLogo.add(this.logoPrNumber);

         p_DensLine1.add(new Label("Density:"));
         p_DensLine1.add(new Checkbox("normal", cbgPrintDensity, true));
         p_DensLine1.add(new Checkbox("double width", cbgPrintDensity, false));
         p_DensLine2.add(new Label(""));
         p_DensLine2.add(new Checkbox("double width and height", cbgPrintDensity, false));
         p_DensLine2.add(new Checkbox("double height", cbgPrintDensity, false));

         p_buttons.add(new Label(""));
         p_buttons.add(this.b_PrintLogoOk);
         p_buttons.add(new Label(""));
         p_buttons.add(this.b_PrintLogoCancel);
         p_buttons.add(new Label(""));

         p_Frame.add(p_numLogo);
         p_Frame.add(p_DensLine1);
         p_Frame.add(p_DensLine2);
         p_Frame.add(p_buttons);

         this.main.addActionListener(b_PrintLogoOk);
         this.main.addActionListener(b_PrintLogoCancel);
         this.main.addCardOben("THxxx_printLogo" + this.deviceType, p_Frame);
         PrintLogoPanelExists = true;
      }

   }


   private void addDefaultValuesPanel() {
      if (!this.SetDefaultValuesExists) {
         // The 8 components in 4 rows give (8 + 3) / 4 = 2 columns. Because of the add order, the
         // question sits in row 2 on the left, and OK and Cancel share the last row.
         FramePanel p_Frame = new FramePanel(new GridLayout(4, 1));

         Panel p_line1 = new Panel(new FlowLayout());

         Panel p_line2_1 = new Panel(new BorderLayout());
         Panel p_line3_1 = new Panel(new BorderLayout());
         Panel p_line4_1 = new Panel(new BorderLayout());
         Panel p_line5_1 = new Panel(new BorderLayout());
         Panel p_line6_1 = new Panel(new BorderLayout());
         Panel p_Ok = new Panel(new BorderLayout());
         Panel p_Cancel = new Panel(new BorderLayout());

         p_line1.add("Center", new Label("Set default configuration ?"));

         p_Frame.add(p_line2_1);
         p_Frame.add(p_line3_1);
         p_Frame.add(p_line1);
         p_Frame.add(p_line4_1);
         p_Frame.add(p_line5_1);
         p_Frame.add(p_line6_1);

         p_Ok.add(this.b_SetDefaultValuesOk);
         p_Frame.add(p_Ok);
         p_Cancel.add(this.b_SetDefaultValuesCancel);
         p_Frame.add(p_Cancel);

         this.main.addActionListener(this.b_SetDefaultValuesOk);
         this.main.addActionListener(this.b_SetDefaultValuesCancel);
         this.main.addCardOben("THxxx_DefaultValues" + this.deviceType, p_Frame);
         this.SetDefaultValuesExists = true;
      }
   }




    /**
     * Returns false when Produce Logo is not ticked. Otherwise the tick is cleared so the same
     * request does not fire again, and the logo card is built if needed and shown. cbProduceLogos
     * exists only after addProduceSWstampPanel.
     */
    private boolean LoadLogo_SetDialog() {
        boolean retVal = true;

        if (!this.cbProduceLogos.getState()) {
            retVal = false;
        } else {
            this.cbProduceLogos.setState(false);
            // The close button is disabled while the logo dialog is open.
            this.main.setCloseButtonEnable(false);
            this.addProduceLogoPanel();
            // This name must stay identical to the one registered in addProduceLogoPanel.
            this.main.showCardOben("THxxx_produceLogo" + this.deviceType);
        }

        return retVal;
    }

    /**
     * Same pattern as LoadLogo_SetDialog, for the print-logo card.
     */
    private boolean PrintLogo_SetDialog() {
        boolean retVal = true;

        if (!this.cbPrintLogos.getState()) {
            retVal = false;
        } else {
            this.cbPrintLogos.setState(false);
            this.main.setCloseButtonEnable(false);
            this.addPrintLogoPanel();
            this.main.showCardOben("THxxx_printLogo" + this.deviceType);
        }

        return retVal;
    }

   /**
    * Clears the tick before printing, so the request is handled once per tick. Nothing happens
    * when the box is unticked.
    */
   private void PrintAllLogos_Special(String langu, String comWindowTitle, boolean ok) {
      if (this.cbPrintAllLogos.getState()) {
         this.cbPrintAllLogos.setState(false);
         this.main.setCloseButtonEnable(false);
         this.print_all_Logos(langu, comWindowTitle, ok);
      }

   }


   private String get_PrinterModelIdent() {
      byte[] commandString2 = new byte[4];
      String ModelIdent = "";
      commandString2[0] = 29;
      commandString2[1] = 73;
      commandString2[2] = 64;
      commandString2[3] = 39;
      int result;
      result = this.localPortWrite(commandString2, 1000);

      byte[] receiveBuffer;
      // Only helper.numBytes is checked after the read. The loop below scans the whole readBuffer.
      result = this.localPortReadCount(17, 1000, 12);
      if( this.helper.numBytes > 0 )
      {
         receiveBuffer = this.helper.readBuffer;

         int len = receiveBuffer.length;
         String ModelIdent_dummy = "";
         // Byte 0 is skipped. Characters are collected until a 0 byte or carriage return, so the
         // reply needs one of these, or zero padding, to end the name.
         for(int i = 1; i < len; i += 1){ // Ignore Error byte
            if((receiveBuffer[i] != 0) && (receiveBuffer[i] != 0x0D)  ) // Get Modelident as long as 0 occur or carriage return, no zero string buffer
            {
               char ss = (char)receiveBuffer[i];
               ModelIdent_dummy += ss;
            } else i = len;
         }
         // Fewer than five characters gives "", the same result as no reply at all. For example, a
         // reply of status byte, "TH420", CR yields "TH420", and a longer name is cut to its first
         // five characters.
         if( ModelIdent_dummy.length() < 5 )
            return ModelIdent;
         ModelIdent = ModelIdent_dummy.substring(0, 5);
      }
      return ModelIdent;
   }


   private int determineToTheCorrespondingPrinterId( String prntName ) {
      int index = 0;
      int printerIdentifier = 0;
      boolean foundPrinterName = false;
      boolean containsError = false;

      // The loop is bounded by TabPrinterID but indexes TabPrinterName, so the arrays must be the
      // same length. The search stops at the first case-insensitive match, so when a name appears
      // twice its earlier ID is the one returned.
      for(index = 0; index < this.TabPrinterID.length; ++index) {
         if(prntName.compareToIgnoreCase(this.TabPrinterName[index]) == 0) {
            foundPrinterName = true;
            break;
         }
      }

      // A name not in the table yields 0, so 0 must never be used as a real printer ID.
      if(!foundPrinterName) {
         printerIdentifier = 0;
      } else {
         printerIdentifier = this.TabPrinterID[index];
      }
      return printerIdentifier;
   }

   private boolean batchConnected(String comPortName, int SelectedPrinter) {
      if( !connect(comPortName) ) {
         outMessage("Error: Port " + comPortName + " not connect\n");
         return false;
      }
      else {
         int bcd8 = 0;
         // This one-element array is passed in so the called method can hand back the connected
         // printer's name. It is printed in the mismatch message.
         String[] gPrnName = new String[1];
         // With a printer selected and isFirmwareCorrupt set, the connection is accepted without
         // TestForValid_Printer, so no model check takes place.
         if( (SelectedPrinter > 0) && (isFirmwareCorrupt) ) {
            return true;
         }
         if( !TestForValid_Printer(gPrnName) ) {
            outMessage("\n Error: Printer selection isn't correct. \n");
            outMessage("   Selected printer : " + gPrinterName + "\n");
            outMessage("   Connected printer: " + gPrnName[0] + "\n");
            return false;
         }
         else
            return true;
      }
   }

  /**
   * Maps the last character of the head type, ignoring case, to its position in A..Z. For example,
   * "xxC" gives 2. A string of one character is used whole. An empty string or a last character
   * that is not a letter gives -1.
   */
  private byte Index_fromPrinterHeadType(String printerHeadType) {

    String lastChar = printerHeadType;
    int length_Printer_Head = lastChar.length();
    byte OK;

    String listHeadType = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    int lengthHeadType = listHeadType.length();

    OK = -1;
    if (length_Printer_Head > 1) {
      lastChar = printerHeadType.substring(length_Printer_Head - 1,length_Printer_Head);
    }
    for (int i = 0; i < lengthHeadType; i++) {
      if (listHeadType.substring(i, i + 1).compareToIgnoreCase(lastChar) == 0) {
        OK = (byte) (i & 0xFF);
        break;
      }
    }
    return (OK);
  }





   public String[] getSupportedPorts( String tname )
   {
      String[] availablePorts;
      String[] compliantPorts;

      int len1,len2;
      // COM ports come first and "USB" is always added as the last entry. For example, COM1, COM2
      // becomes COM1, COM2, USB. An empty port list gives USB alone.
      availablePorts = this.main.getComPortList();
      len1 = availablePorts.length;
      compliantPorts = new String[(len1+1)];
      System.arraycopy(availablePorts,0,compliantPorts,0,len1);
      len2 = compliantPorts.length;
      compliantPorts[(len2-1)] = "USB";
      return compliantPorts;
   }

   public boolean getShowPortOptions( String portName, String driverDir )
   {
      // Port options are hidden whenever driverDir contains "USB". The match is case-sensitive.
      return driverDir .indexOf( "USB" ) < 0;
   }



}
