package com.wn.retail.jpos.printertools;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Printer tool panels for the THxxx family: item-state handling for the
 * printer choices and the command dispatch that opens each configuration panel.
 */
public class PrinterUtilsTHxxx   implements PrinterUtilsConsts, ILUDevice, ItemListener
{
    private Checkbox    cbDeleteAllLogos;
    private Checkbox    cbProduceLogos;
    private Checkbox    cbPrintLogos;
    private Checkbox    cbPrintAllLogos;
	private String gPrinterName = "";
	private int gTracePrio = 999;					// Default: trace shows no messages
    private boolean     isStartDownload     = false;

    //*****************  print
    private Choice      ch_Prints       = new Choice();
    private Choice      ch_Station      = new Choice();

    //*****************  SerialParameter
    private String[]    baudrates       = {"9600", "19200", "38400", "57600", "115200" };
    private String[]    databits        = {"8", "7"};
    private String[]    stopbits        = {"1", "2"};
    private String[]    parity          = {"odd", "even", "none"};
    private String[]    flowcontrol     = {"hardware", "Xon / Xoff"};

    //******************  Printer parameter
    private String[]    MaxPower        = {"no change", "48W", "55W", "75W"};
    private String[]    PaperLowSensor  = {"no change", "enable",  "disable"};
    private String[]    KnifeOption     = {"no change", "enable",  "disable"};
    private String[]    PaperLowExt     = {"no change", "10", "20", "30", "40",  "disable"};
    private String[]    PrintDensity    = {"no change", "70", "80", "90", "100", "110", "120", "130", "140 only TH210",  "150 only TH210"};
    private String[]    PaperType       = {"no change", "monochrome",  "red/black/1", "blue/black/4", "red/black/5"};
    private String[]    USMpMode        = {"no change", "enable",  "disable"};

    //*****************  set type/id of Printer Emulation
    private String[]    PrnEmuTypesTH210 = {"no change", "TH210 (act. Printer)", "A793  (Emulation)"};
    private String[]    PrnEmuTypesTH320 = {"no change", "TH320 (act. Printer)", "A758  (Emulation)", "A756  (Emulation)"};
    private String[]    PrnEmuTypesTH420 = {"no change", "TH420 (act. Printer)", "A758  (Emulation)", "A756  (Emulation)"};

    private String[]    PrnEmuIDsTH210   = {"no change", "Native_ID",  "Emulations_ID "};
    private String[]    PrnEmuIDsTH320   = {"no change", "Native_ID",  "760_ID (Emulation)", "758_ID (Emulation)", "756_ID (Emulation)"};
    private String[]    PrnEmuIDsTH420   = {"no change", "Native_ID",  "Emulations_ID "};

    /**
     * the GUI object.
     */
    private ILUGui main = null;
    private boolean usegui;
    private String deviceType=null;

    /**
     * Only choice events from the print selector matter, and only for TH320 and TH420; every other
     * source or device type is ignored. deviceType must already be set, since a null value throws
     * here.
     */
    public void itemStateChanged (ItemEvent evt)
    {
        Object itemParam = evt.getSource();
        // check device-selection
        if (itemParam instanceof Choice)
        {
            if (deviceType.compareTo("TH320")==0 || deviceType.compareTo("TH420")==0)
            {
                if ((Choice)itemParam == ch_Prints)
                {
                    String param_string = ch_Prints.getSelectedItem();
                    // These three print jobs are offered without the "document" station, so it is
                    // taken out of the station choice.
                    if(param_string.compareToIgnoreCase("print diagnostic form")==0 ||
                       param_string.compareToIgnoreCase("print statistic data")==0 ||
                       param_string.compareToIgnoreCase("print message box")==0)
                        {
                            // Choice.remove throws when the item is absent, which is expected when
                            // "document" was already removed; the exception is swallowed on
                            // purpose.
                            try {ch_Station.remove("document");}
                            catch(Exception ex){};
                        }
                    else
                        {
                            // Removing before adding keeps exactly one "document" entry, which
                            // ends up last in the list, however often the selection changes.
                            try {ch_Station.remove("document");}
                            catch(Exception ex){};
                            try {ch_Station.add("document");}
                            catch(Exception ex){};
                        }
                }
            }
        }
    }

    /**
     * Dispatches on exact, case-sensitive command text; unknown commands do nothing. The download
     * flag is cleared first and set again only by the two download commands.
     */
    public void doCommand(String command)
    {
        isStartDownload     = false;

        if (command.compareTo("print...") ==0)
        {
            main.setCloseButtonEnable(false);
                addPrintPanel();
                // The card key joins a prefix and the device type, e.g. "THxxx_print..." + "TH320"
                // gives "THxxx_print...TH320".
                main.showCardOben("THxxx_print..." + deviceType);
        }
        else if (command.compareTo("get statistics") ==0)
        {
            getStatistics(main.getSelectedPort(), "0");
        }
        else if (command.compareTo("printer emulation") ==0)
        {
            main.setCloseButtonEnable(false);
            String comportString     = "";
            String error_text        = "";
            boolean bPrinterIsValid  = false;
            // A one-element array lets the validity check hand back a value; its first entry is
            // reported as the connected printer.
            String[] a_serials       = new String[1];


            comportString      = main.getSelectedPort();
            // The connection and printer check run only in GUI mode. Without a GUI the emulation
            // panel opens without contacting the printer.
            if( usegui == true)
            {

                if( connect(comportString) != true)
                {
                    // A trace priority of 3 or lower prefixes the message with its trace number.
                    // The default of 999 leaves it out.
                    if( gTracePrio <= 3 )
                        error_text = "TNo.251: Error: Port " + comportString + " not connect\n";
                    else
                        error_text = "Error: Port " + comportString + " not connect\n";
                    outMessage(error_text);
                    return;
                }

                bPrinterIsValid =  TestForValid_Printer(a_serials);
                if (bPrinterIsValid != true)
                {
                    outMessage("\n Error: Printer selection isn't correct. \n");
                    outMessage("   Selected printer : " + gPrinterName + "\n");
                    outMessage("   Connected printer: " + a_serials[0] + "\n");
                    return;
                }

            }

            textboxAdd("\n");
            addPrnEmulationPanel();
            // Both choices are emptied before filling so reopening the panel does not duplicate
            // entries. For a device type outside the four below, they stay empty.
            ChoicePrnEmuTypeRemoveAll ();
            ChoicePrnEmuIDRemoveAll ();
            if (deviceType.compareToIgnoreCase("TH210") ==0 )
            {
                ChoicePrnEmuTypeAddItems (PrnEmuTypesTH210);
                ChoicePrnEmuIDAddItems (PrnEmuIDsTH210);
            }
            else if (deviceType.compareToIgnoreCase("TH220") ==0 )
            {
                // TH220 shares the TH210 emulation lists.
                ChoicePrnEmuTypeAddItems (PrnEmuTypesTH210);
                ChoicePrnEmuIDAddItems (PrnEmuIDsTH210);
            }
            else if (deviceType.compareToIgnoreCase("TH320") ==0 )
            {
                ChoicePrnEmuTypeAddItems (PrnEmuTypesTH320);
                ChoicePrnEmuIDAddItems (PrnEmuIDsTH320);
            }
            else if (deviceType.compareToIgnoreCase("TH420") ==0 )
            {
                ChoicePrnEmuTypeAddItems (PrnEmuTypesTH420);
                ChoicePrnEmuIDAddItems (PrnEmuIDsTH420);
            }
            main.showCardOben("THxxx_SetPrinterEmulation" + deviceType);
        }
        else if (   command.compareTo("download") ==0  )
        {
            main.setCloseButtonEnable(false);
            addDownloadPanel();
            main.showCardOben("THxxx_download" + deviceType);
            isStartDownload = true;
        }
        else if (   command.compareTo("transmit binary file") ==0  )
        {
            main.setCloseButtonEnable(false);
            addUserDownloadPanel();
            main.showCardOben("THxxx_userDownload" + deviceType);
            isStartDownload = true;
        }

        // --------------------------- COM-Parameter setzen ANFANG -------------------------------------------------------------------
        else if (command.compareTo("set serial parameter") ==0)
        {
            main.setCloseButtonEnable(false);
            String comportString     = "";
            String FlowControlString = "";
            int flowcontrolOn        = 0;
            int[] comport_params     = null;

            comportString      = main.getSelectedPort();

            FlowControlString  = main.getSelectedFlowControl();

            // A USB port has no serial parameters, so the command returns before any panel is
            // shown.
            if ( comportString.compareToIgnoreCase("USB") == 0 )
            {
                return;
            }

            // run gui
            comport_params = getRS232Params(comportString).getParamArrayBaudDataParityStopFlow();
            if (FlowControlString.compareTo("hardware") == 0)
                flowcontrolOn = 1;



            addComOptionPanel();
            // The choices are cleared and refilled each time, then set to the port's current
            // values, so the panel reflects the port rather than an earlier visit.
            ChoiceBaudrateRemoveAll ();
            ChoiceDatabitsRemoveAll ();
            ChoiceStopbitsRemoveAll ();
            ChoiceParityRemoveAll ();
            ChoiceFlowControlRemoveAll ();
            ChoiceBaudrateAddItems (baudrates);
            ChoiceDatabitsAddItems (databits);
            ChoiceStopbitsAddItems (stopbits);
            ChoiceParityAddItems (parity);
            ChoiceFlowControlAddItems (flowcontrol);
            ChoiceSelectedBaudrate(baudrates, comport_params[0]);
            ChoiceSelectedDatabits(databits, comport_params[1]);
            ChoiceSelectedStopbits(stopbits, comport_params[2]);
            ChoiceSelectedParity(parity, comport_params[3]);
            ChoiceSelectedFlowControl(flowcontrol, comport_params[4]);

            main.showCardOben("THxxx_SetSerialParameter" + deviceType);
        }
        // --------------------------- COM-Parameter setzen ENDE -------------------------------------------------------------------

        // ---------------------------  SetPrinterParameter ANFANG -------------------------------------------------------------------
        else if (command.compareTo("set printer parameter") ==0)
        {
            main.setCloseButtonEnable(false);
            String comportString     = "";
            String FlowControlString = "";
            int flowcontrolOn        = 0;
            int[] comport_params     = null;

            comportString      = main.getSelectedPort();

            FlowControlString  = main.getSelectedFlowControl();

            comport_params = getRS232Params(comportString).getParamArrayBaudDataParityStopFlow();
            if (FlowControlString.compareTo("hardware") == 0)
                flowcontrolOn = 1;

            if (flowcontrolOn != 0)
                comport_params[4] = 0;


            // run gui

            addPrnParamPanel();
            // Every list is cleared before it is refilled so that opening the panel again adds no
            // duplicates.
            ChoicePrnHeadTypeRemoveAll ();
            ChoiceMaxPowerRemoveAll ();
            ChoicePaperLowSensorRemoveAll ();
            ChoiceKnifeOptionRemoveAll ();
            ChoicePaperLowExtRemoveAll ();
            ChoicePrintDensityRemoveAll ();
            ChoicePaperTypeRemoveAll ();
            ChoiceUSMpModeRemoveAll ();
            ChoicePrnHeadTypeAddItems(PrnHdrTypes);
            ChoiceMaxPowerAddItems(MaxPower);
            ChoicePaperLowSensorAddItems(PaperLowSensor);
            ChoiceKnifeOptionAddItems(KnifeOption);
            ChoiceFlowControlAddItems(flowcontrol);
            ChoicePaperLowExtAddItems (PaperLowExt);
            ChoicePrintDensityAddItems (PrintDensity);

            ChoicePaperTypeAddItems (PaperType);
            // TH210 and TH220 get the paper type items first and then have them removed again.
            if(deviceType.compareTo("TH210") ==0 ||
               deviceType.compareTo("TH220") ==0     )
               RemovePaperTypeItems (PaperType);

            ChoiceUSMpModeAddItems(USMpMode);

            main.showCardMain("THxxx_SetPrinterParameter" + deviceType);

       }
        // ---------------------------  SetPrinterParameter ENDE -------------------------------------------------------------------

       // ---------------------------  Reset user tallies --------------------------------------------------------------------------------
        else if (command.compareTo("reset user tallies") ==0)
        {
            main.setCloseButtonEnable(false);
            String comportString     = "";
            String FlowControlString = "";
            int flowcontrolOn        = 0;
            int[] comport_params     = null;

            comportString      = main.getSelectedPort();

            FlowControlString  = main.getSelectedFlowControl();

            comport_params = getRS232Params(comportString).getParamArrayBaudDataParityStopFlow();
            if (FlowControlString.compareTo("hardware") == 0)
                flowcontrolOn = 1;

            if (flowcontrolOn != 0)
                comport_params[4] = 0;


            // run gui
            addResetUserTallyPanel();
            main.showCardOben("THxxx_ResetUserTally" + deviceType);
        }
       // ---------------------------  Reset user tallies --------------------------------------------------------------------------------

       // ----------------------------  Produce software stamp Logos ---------------------------------------------------------------------
        else if (command.compareTo("manage logos") ==0)
        {
            main.setCloseButtonEnable(false);
            String FlowControlString = "";
            int flowcontrolOn        = 0;

            main.getSelectedPort();

            FlowControlString  = main.getSelectedFlowControl();

            if (FlowControlString.compareTo("hardware") == 0)
            {
                flowcontrolOn = 1;
            }




            // run gui
            addProduceSWstampPanel();

            // All logo options start unchecked each time the panel opens, so no earlier choice is
            // carried over.
            cbDeleteAllLogos.setState(false);
            cbProduceLogos.setState(false);
            cbPrintLogos.setState(false);
            cbPrintAllLogos.setState (false);

            // Printing all logos is disabled only for TH210; TH220 and the others keep it enabled.
            if (deviceType.compareTo("TH210") == 0)
                cbPrintAllLogos.setEnabled (false);
            else
                cbPrintAllLogos.setEnabled (true);
            main.showCardOben("THxxx_ProduceSWstamp" + deviceType);
        }

       // ---------------------------  Set default configuration --------------------------------------------------------------------------------
        else if (command.compareTo("set default configuration") ==0)
        {
            main.setCloseButtonEnable(false);
            String FlowControlString = "";
            int flowcontrolOn        = 0;

            main.getSelectedPort();

            FlowControlString  = main.getSelectedFlowControl();

            if (FlowControlString.compareTo("hardware") == 0)
            {
                flowcontrolOn = 1;
            }




            // run gui
            addDefaultValuesPanel();
            main.showCardOben("THxxx_DefaultValues" + deviceType);
        }
       // ---------------------------  Set default configuration --------------------------------------------------------------------------------
    } // end of doCommand

	
}
