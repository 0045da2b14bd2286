package com.wn.retail.jpos.printertools;

import com.wn.retail.awt.FramePanel;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemListener;

/**
 * Serial and USB port reading plus the COM-option and emulation dialogs. Each dialog is built once
 * and added to main as a card.
 */
public class PrinterUtilsTHxxx implements PrinterUtilsConsts, ILUDevice, ItemListener {

    // COM Port option menue ///////////////////////////////
    private Choice choiceBaudrate = new Choice();
    private Choice choiceStopbits = new Choice();
    private Choice choiceDatabits = new Choice();
    private Choice choiceParity = new Choice();
    private Choice choiceFlowControl = new Choice();

    private Choice choicePrnEmuType = new Choice();
    private Choice choicePrnEmuID = new Choice();

    /**
     * Messages are written at level 3 or lower, or at the selective levels 11 and 12 each message
     * checks. The start value 999 passes none of these checks.
     */
    private int gTracePrio = 999;

    /**
     * These hold milliseconds, summed by locPortReadCount.
     */
    private long TotalTime = 0;
    private long TotalTime_Read = 0;
    private long LastTime_Read = 0;

    private boolean isPortOpenFlag = false;
    /**
     * 1 is serial and 2 is USB, as the switch comments show. 0 means no port is open.
     */
    private int PortOpenIdent = 0;
    private String PortOpenName = "";

    private int gFlashAddress_Act = -1;

    private Button b_OptionsOk = new Button("   Ok   ");
    private Button b_OptionsCancel = new Button("Cancel");

    private Button b_PrnEmuOk = new Button("   Ok   ");
    private Button b_PrnEmuCancel = new Button("Cancel");

    private boolean ComOptionPanelExists = false;
    private boolean PrnEmulationPanelExists = false;

    private ILUGui main = null;
    private PrinterUtilsHelper helper = null;
    private String deviceType = null;

    private int ende_lineNumber = 0;

    // Anzahl lesen ////////////////////////////////////////
    private int locPortReadCount(int count, int timeoutLoc, int TestNoAusgabe) {
        // Returns -1 if the port is not open, if a serial read got nothing, or if a USB read came
        // back short. Otherwise it returns the USB read result, which is negative on error, or 0
        // after a serial read that got any byte. With an unknown PortOpenIdent nothing is read and
        // 0 is returned.
        int LocPortRCnt;
        int errorFlag;
        int wdh;
        wdh = 0;
        String Rstring = "";
        int readBytes = 0;
        int n_ReadNumber = 0;
       
        LocPortRCnt = 0;
        int timeOut1;
        int count1;
        count1 = count;
        timeOut1 = timeoutLoc;
       
        long AktTime;
        long DiffTime;
        String LogString;

        AktTime = System.currentTimeMillis();
        DiffTime = 0;
        LogString = "";
       
        // The port name is read once here, so the reopen after a disconnect uses the name the call
        // started with.
        String locPortName = this.PortOpenName;

        do {
            errorFlag = 0;
            if (false == isPortOpenFlag) {
                LocPortRCnt = -1;
                if (TestNoAusgabe != 0
                        && (gTracePrio <= 3 || gTracePrio == 11)) {
                    LogString = "12_2: PortOpenFlag = " + isPortOpenFlag
                            + " TestNo= " + TestNoAusgabe + "\n";
                    outMessage(LogString);
                }
                break;
            }
            if (wdh > 0 && timeOut1 > 600) { // Reduzierung Timeout bei
                                             // Wdhlg.
                timeOut1 = 600; // auf 600 Millisec
            }
            // The post-increment lets the first pass read and makes any later pass end the call
            // with -1. A short USB read therefore issues no second read. The timeout cap just
            // above never reaches a read.
            if (wdh++ > 0) {
               DiffTime = System.currentTimeMillis() - AktTime;
                if ((gTracePrio <= 3 || gTracePrio == 11) && DiffTime > 100) {
                    LogString = "12_6: WDH-ENDE " + "MaxWdh= " + wdh + "Time= "
                            + (int) DiffTime + " TestNo= " + TestNoAusgabe
                            + "\n";
                    outMessage(LogString);
                }
                LocPortRCnt = -1;
                break;
            }
            readBytes = 0;

            switch (this.PortOpenIdent) {
            case 1: // Serielle Sch..
                // Only the byte count decides success here; a serial read that got at least one
                // byte leaves the result at 0.
                helper.portReadCount(count1, timeOut1);
                if (helper.numBytes == 0) {
                    LocPortRCnt = -1;
                }
                break;
            case 2: // USB
                helper.warten(50);
                helper.numBytes = 0;
                // The device read gets ten times the caller's timeout, for example 2000 becomes
                // 20000. numBytes was cleared first, so a failed read leaves it at zero for the
                // checks after the loop.
                LocPortRCnt = helper.readUSBCount(count1, timeOut1 * 10);
                break;
            }

            // The negative codes below are only turned into log text. The value returned to the
            // caller stays the raw code.
            if (this.PortOpenIdent == 2) {
                if (LocPortRCnt < 0) {
                    Rstring = "other unknown error ocured";
                        switch (LocPortRCnt) {
                        case -10:
                            Rstring = "device is disconnected";
                            break;

                        case -1:
                            Rstring = "timeout error ";
                            break;

                        case -2:
                            Rstring = "error during read/write operation";
                            break;

                        case -3:
                            Rstring = "error allocating memory";
                            break;

                        case -4:
                            Rstring = " error";
                            break;

                        case -300:
                            Rstring = "unknown error ocured";
                            break;

                        case -301:
                            Rstring = "device is already opened.";
                            break;

                        case -303:
                            Rstring = "device is not opened.";
                            break;
                    } // switch(LocPortRCnt)
                    // This lowers the trace level for the rest of the object's life, so every
                    // later message gated on level 3 or lower is also written.
                    if (LocPortRCnt == -10) {
                        gTracePrio = 3;
                    } // alles auf sehr niedriger Trace-prio
                    if (TestNoAusgabe != 0) {
                        if (gTracePrio <= 3 || gTracePrio == 11
                                || gTracePrio == 12) {
                            LogString = "12_10: "
                                    + "localPortReadCount: USB read ERROR: "
                                    + Rstring + " TestNo= " + TestNoAusgabe
                                    + "\n";
                            outMessage(LogString);
                        }
                    } else {
                        if (gTracePrio <= 3 || gTracePrio == 11
                                || gTracePrio == 12) {
                            LogString = "12_10 : "
                                    + "localPortReadCount: USB read ERROR: "
                                    + Rstring + " TestNo= " + TestNoAusgabe
                                    + "\n";
                            outMessage(LogString);
                            LogString = "12_10f: "
                                    + "localPortReadCount: USB read ERROR: "
                                    + Rstring + " Fl-Adr= "
                                    + this.gFlashAddress_Act + "\n";
                            outMessage(LogString);
                        }
                    }
                    if (LocPortRCnt == -10) { // disconnected
                        if (gTracePrio <= 3) {
                            LogString = "12_12: USB_ERROR_DISCONNECT \n";
                            outMessage(LogString);
                        }
                        if (gTracePrio <= 3) {
                            LogString = "12_14: Wdh-ConnectCount = " + wdh
                                    + "\n";
                            outMessage(LogString);
                        }
                        if (helper.numBytes > 0) {
                            if (gTracePrio <= 3 || gTracePrio == 11
                                    || gTracePrio == 12) {
                                LogString = "12_15: readBytes= "
                                        + helper.numBytes + " buffer= "
                                        + helper.readBuffer[0] + "\n";
                                outMessage(LogString);
                            }
                        }
                        // On disconnect the port is closed and reopened under the name captured
                        // before the loop. Failures of either step are only logged, and the call
                        // still returns -10.
                        helper.warten(2000);
                        boolean LocClosePort = localClosePort();
                        if (!LocClosePort) {
                            if (gTracePrio <= 3 || gTracePrio == 11
                                    || gTracePrio == 12) {
                                LogString = "12_18: Wdh-ClosePort= "
                                        + LocClosePort + " TestNo= "
                                        + TestNoAusgabe + "\n";
                                outMessage(LogString);
                            }
                        }
                        int LocPortBaud = 7124;
                        boolean LocOpenPort = localOpenPort(locPortName,
                                LocPortBaud, 0);
                        if (!LocOpenPort) {
                            if (gTracePrio <= 3 || gTracePrio == 11
                                    || gTracePrio == 12) {
                                LogString = "12_19: Wdh-OpenPort= "
                                        + LocOpenPort + " TestNo= "
                                        + TestNoAusgabe + "\n";
                                outMessage(LogString);
                            }
                        }
                    }
                } else { // no error Ok
                    readBytes = helper.numBytes;
                    if (readBytes < count1) {
                        if (gTracePrio <= 3 || gTracePrio == 11 || gTracePrio == 12) {
                            LogString = "12_20: " + "readBytes= " + readBytes
                                    + " countBytes= " + count1 + " TestNo= "
                                    + TestNoAusgabe + "\n";
                            outMessage(LogString);
                        }
                    }
                    n_ReadNumber += readBytes;
                    // The count adds up over passes, but any shortfall sets errorFlag, and the
                    // next pass returns -1.
                    if (n_ReadNumber < count1) { // noch nicht alle
                        // notwendigen Daten empfangen
                        DiffTime = System.currentTimeMillis() - AktTime;
                        if (gTracePrio <= 3 || gTracePrio == 11) {
                            LogString = "12_21: Rd-Diff order= " + count1
                                    + " read= " + readBytes + " Time= "
                                    + (int) DiffTime + " T_out= " + timeOut1
                                    + " Wdh= " + wdh + "\n";
                            outMessage(LogString);
                            LogString = "12_22: count= " + count1
                                    + " n_ReadNumber= " + n_ReadNumber
                                    + " TestNo= " + TestNoAusgabe + "\n";
                            outMessage(LogString);
                        }
                        errorFlag = 1;
                    }
                }
            }
        } while (1 == errorFlag);

       
        // AktTime becomes this call's duration in milliseconds and is added to both running
        // totals. Failed reads count too.
        AktTime = System.currentTimeMillis() - AktTime;
        TotalTime_Read += AktTime;
        LastTime_Read = AktTime;
        TotalTime += AktTime;
        if ((gTracePrio <= 3 || gTracePrio == 11) && AktTime > 100) {
            LogString = "12_26: rc= " + LocPortRCnt + " WdhCount= " + wdh
                    + " TestNo= " + TestNoAusgabe + " read-time= " + AktTime
                    + "\n";
            outMessage(LogString);
        }
        if (helper.numBytes < count1) {
            if (gTracePrio == 12) {
                LogString = "12_28: RBytes= " + helper.numBytes + " Count= "
                        + count1 + " WdhCount= " + wdh + " TestNo= "
                        + TestNoAusgabe + " read-time= " + AktTime + "\n";
                outMessage(LogString);
            }
        }
        return (LocPortRCnt);
    }

    private boolean localSetParams(int[] link_params) {
        int LocPortRCnt = 0;
        boolean bRet;

        // USB needs no line parameters, so it always succeeds. Any other ident, including 0 before
        // a port is opened, fails.
        switch (this.PortOpenIdent) {
        case 1: // Serielle Sch..
            bRet = helper.setParams(link_params);
            break;
        case 2: // USB
            bRet = true;
            break;
        default: // Return FAILURE - Plattform nicht erkannt
            bRet = false;
            if (gTracePrio <= 3 || gTracePrio == 11) {
                outMessage("Error: COM ident error \n");
            }
            break;
        }
        if (gTracePrio <= 3) {
            String sss;
            sss = "24 bRet = " + bRet + " \n";
            outMessage(sss);
        }
        return (bRet);
    }

    /*************************************************************************
     * Method setDTR
     * @param ParamsSet Parameter
     * @return boolean true bei Erfolg 
	*/
	private boolean localSetDTR(boolean ParamsSet) {
		int LocPortRCnt = 0;
		boolean bRet;

		// No DTR line is driven; this always reports success.
		bRet = true;
		return (bRet);
	}

	private int readRuntimeStatus(byte[] myRuntimeStatus) {
		int lret = 0;
		int bytesRead = 0;
		String readString = "";

		byte sBuffer[] = new byte[2];
		byte gBuffer[] = new byte[2];
		int lOFF = 0;

		// ESC sequenz ESC v
	    sBuffer[lOFF++] = (byte) 0x1b;
	    sBuffer[lOFF++] = (byte) 0x76;
		// The reply to ESC v is only logged. The status returned comes from GS ENQ below.
		helper.portWrite(sBuffer, 2000);
		helper.portReadCount(1, 4000);
		if (helper.numBytes == 0) {
			if (gTracePrio <= 3) {
				outMessage("\nERROR: *ESC v* with no retrurn value");
			}
		} else if (gTracePrio <= 3) {
			outMessage("\n *ESC v* = " + helper.readBuffer[0] + "\n");
		}

		// GS ENQ, sent a second time if nothing was read
		lOFF = 0;
		gBuffer[lOFF++] = (byte) 29;
		gBuffer[lOFF++] = (byte) 5;
		localPortWrite(gBuffer, 2000);

		// GS ENQ is sent a second time only if the first read got nothing. Success is judged by
		// helper.numBytes, not by the returned count.
		bytesRead = localPortReadCount(1, 2000, 1);
		if (helper.numBytes == 0) {
			localPortWrite(gBuffer, 2000);
			bytesRead = localPortReadCount(1, 2000, 1);
			if (gTracePrio <= 3) {
				outMessage("RuntimeStatus Wdh: readBytes= " + helper.numBytes + "\n");
			}
		}
		if (helper.numBytes == 0) {
			lret = -1;
		} else {
			// The caller's array needs at least one element. Only the first byte is copied, and
			// the method returns 0 on a byte, -1 on none.
			myRuntimeStatus[0] = helper.readBuffer[0];
			lret = 0;
		}
		if (gTracePrio == 12) {
			readString = "RuntimeStatus= " + readString + " lret= " + lret + "\n";
			outMessage(readString);
		}
		return lret;
	}

	private void Set_ErrorLineNummer(int lineNumberIn) {
		ende_lineNumber = lineNumberIn;
		if (gTracePrio <= 3 || gTracePrio == 12) {
			String sss;
			sss = "XXX_ErrorLineNumber= " + ende_lineNumber + "\n";
			outMessage(sss);
		}
	}

	private int StringToInteger(String input) {
		int out = -1;
		int DigitCount = 0;

		// A null input throws here, before the try. A non-number returns -1, which cannot be told
		// apart from the input "-1".
		DigitCount = input.length();
		try {
			out = Integer.parseInt(input);
		} catch (Exception e) {
			out = -1;
		}
		return (out);
	}

	private void addComOptionPanel() {
		if (false == ComOptionPanelExists) {
			// Six rows of two cells are filled left to right in add order: five label and choice
			// pairs, then Ok and Cancel. Reordering the adds breaks the pairing.
			FramePanel panelCore1 = new FramePanel(new GridLayout(6, 2, 2, 2));
			panelCore1.setTitle("COM_options");

			Panel ppbaud = new Panel(new BorderLayout());
			Panel ppparity = new Panel(new BorderLayout());
			Panel ppstopbits = new Panel(new BorderLayout());
			Panel ppdatabits = new Panel(new BorderLayout());
			Panel ppflowControl = new Panel(new BorderLayout());
			Panel ppbaudC = new Panel(new BorderLayout());
			Panel pparityC = new Panel(new BorderLayout());
			Panel ppstopbitsC = new Panel(new BorderLayout());
			Panel ppdatabitsC = new Panel(new BorderLayout());
			Panel ppflowControlC = new Panel(new BorderLayout());

			panelCore1.add(ppbaud);
			ppbaud.add("East", new Label("baudrate:"));
			panelCore1.add(ppbaudC);
			ppbaudC.add("West", choiceBaudrate);

			panelCore1.add(ppparity);
			ppparity.add("East", new Label("parity:"));
			panelCore1.add(pparityC);
			pparityC.add("West", choiceParity);

			panelCore1.add(ppstopbits);
			ppstopbits.add("East", new Label("stopbits:"));
			panelCore1.add(ppstopbitsC);
			ppstopbitsC.add("West", choiceStopbits);

			panelCore1.add(ppdatabits);
			ppdatabits.add("East", new Label("databits:"));
			panelCore1.add(ppdatabitsC);
			ppdatabitsC.add("West", choiceDatabits);

			panelCore1.add(ppflowControl);
			ppflowControl.add("East", new Label("handshaking:"));
			panelCore1.add(ppflowControlC);
			ppflowControlC.add("West", choiceFlowControl);

			panelCore1.add(b_OptionsOk);
			panelCore1.add(b_OptionsCancel);

			main.addActionListener(b_OptionsOk);
			main.addActionListener(b_OptionsCancel);

			// deviceType is part of the card name, so each device type gets its own card. The flag
			// keeps the card from being added twice.
			this.main.addCardOben("THxxx_SetSerialParameter" + deviceType, panelCore1);

			ComOptionPanelExists = true;
		}
	}

	protected void ChoiceBaudrateRemoveAll() {
		choiceBaudrate.removeAll();
	}

	protected void ChoiceStopbitsRemoveAll() {
		choiceStopbits.removeAll();
	}

	protected void ChoiceDatabitsRemoveAll() {
		choiceDatabits.removeAll();
	}

	protected void ChoiceParityRemoveAll() {
		choiceParity.removeAll();
	}

	protected void ChoiceFlowControlRemoveAll() {
		choiceFlowControl.removeAll();
	}

	protected void ChoiceBaudrateAddItems(String[] baudrates) {
		for (int i = 0; i < baudrates.length; i++) {
			choiceBaudrate.add(baudrates[i]);
		}
	}

	protected void ChoiceStopbitsAddItems(String[] stopbits) {
		for (int i = 0; i < stopbits.length; i++) {
			choiceStopbits.add(stopbits[i]);
		}
	}

	protected void ChoiceDatabitsAddItems(String[] databits) {
		for (int i = 0; i < databits.length; i++) {
			choiceDatabits.add(databits[i]);
		}
	}

	protected void ChoiceParityAddItems(String[] parity) {
		for (int i = 0; i < parity.length; i++) {
			choiceParity.add(parity[i]);
		}
	}

	protected void ChoiceFlowControlAddItems(String[] flowCrtl) {
		for (int i = 0; i < flowCrtl.length; i++) {
			choiceFlowControl.add(flowCrtl[i]);
		}
	}

	private int getBaudRateFromChoice() {
		String baud = choiceBaudrate.getSelectedItem();
		// A non-numeric or missing selection throws NumberFormatException.
		return Integer.parseInt(baud);
	}

	private int getParityFromChoice() {
		int parity_in_main = -1;

		String parity = choiceParity.getSelectedItem();
		// getSelectedItem returns null on an empty choice, and compareTo then throws. Unknown text
		// maps to -1. The codes are none 1, odd 2, even 3, and getParityName maps them back.
		if (parity.compareTo("none") == 0) {
			parity_in_main = 0x01;
		}
		if (parity.compareTo("even") == 0) {
			parity_in_main = 0x03;
		}
		if (parity.compareTo("odd") == 0) {
			parity_in_main = 0x02;
		}
		return parity_in_main;
	}

	private int getStopBitsFromChoice() {
		int stopbits_in_main = -1;

		String stopbits = choiceStopbits.getSelectedItem();
		if (stopbits.compareTo("1") == 0) {
			stopbits_in_main = 0x01;
		}
		if (stopbits.compareTo("2") == 0) {
			stopbits_in_main = 0x02;
		}
		// The 1.5 entry maps to code 3, which ChoiceSelectedStopbits cannot match because it
		// parses items as integers.
		if (stopbits.compareTo("1.5") == 0) {
			stopbits_in_main = 0x03;
		}
		return stopbits_in_main;
	}

	private int getDataBitsFromChoice() {
		int databits_in_main = -1;

		String databits = choiceDatabits.getSelectedItem();
		if (databits.compareTo("5") == 0) {
			databits_in_main = 5;
		}
		if (databits.compareTo("6") == 0) {
			databits_in_main = 6;
		}
		if (databits.compareTo("7") == 0) {
			databits_in_main = 7;
		}
		if (databits.compareTo("8") == 0) {
			databits_in_main = 8;
		}
		return databits_in_main;
	}

	private int getFlowControlFromChoice() {
		int flowControl_in_main = -1;
		String flowControl = choiceFlowControl.getSelectedItem();

		if (flowControl.compareTo("none") == 0) {
			flowControl_in_main = 0;
		}
		// The item text must match exactly, spaces included. getFlowControlName returns "Xon/Xoff"
		// without spaces, so its result does not map back here.
		if (flowControl.compareTo("Xon / Xoff") == 0) {
			flowControl_in_main = 12;
		}
		if (flowControl.compareTo("hardware") == 0) {
			flowControl_in_main = 3;
		}
		return flowControl_in_main;
	}

	private String getParityName(int parityNumber) {
		String out = "";

		if (parityNumber == 0x01) {
			out = "none";
		}
		if (parityNumber == 0x03) {
			out = "even";
		}
		if (parityNumber == 0x02) {
			out = "odd";
		}
		return out;
	}

	private String getFlowControlName(int flowControlNumber) {
		String out = "";

		if (flowControlNumber == 0) {
			out = "none";
		}
		if (flowControlNumber == 12) {
			out = "Xon/Xoff";
		}
		if (flowControlNumber == 3) {
			out = "hardware";
		}
		return out;
	}

	private void ChoiceSelectedBaudrate(String[] itemsBaudrate, int baudrate) {
		int i = 0;
		// Every item must parse as an integer, or NumberFormatException is thrown before a match.
		// With no match the current selection is kept.
		for (i = 0, i = 0; i < itemsBaudrate.length; i++) {
			if (baudrate == Integer.parseInt(itemsBaudrate[i])) {
				choiceBaudrate.select(i);
				break;
			}
		}
	}

	private void ChoiceSelectedDatabits(String[] itemsDatabits, int databits) {
		int i = 0;
		for (i = 0; i < itemsDatabits.length; i++) {
			if (databits == Integer.parseInt(itemsDatabits[i])) {
				choiceDatabits.select(i);
				break;
			}
		}
	}

	private void ChoiceSelectedStopbits(String[] itemsStopbits, int stopbits) {
		int i = 0;
		for (i = 0; i < itemsStopbits.length; i++) {
			// An item like "1.5" throws NumberFormatException if it is reached before a match.
			if (stopbits == Integer.parseInt(itemsStopbits[i])) {
				choiceStopbits.select(i);
				break;
			}
		}
	}

	private void ChoiceSelectedParity(String itemsParity[], int parity) {
		// The selection is by position, so the choice must list odd, even, none in that order.
		// itemsParity is not read, and an unknown code leaves the selection unchanged.
		if (parity == 0x02)
			choiceParity.select(0);
		else if (parity == 0x03)
			choiceParity.select(1);
		else if (parity == 0x01)
			choiceParity.select(2);
	}

	private void ChoiceSelectedFlowControl(String itemsFlowControl[], int flowControl) {
		int i = 0;

		// Only Xon/Xoff picks index 1. Every other code, hardware included, picks index 0.
		if (flowControl == 12) { // Xon/Xoff
			choiceFlowControl.select(1);
		} else
			choiceFlowControl.select(0);
	}

	private void addPrnEmulationPanel()
	{
		if (false == PrnEmulationPanelExists) {
			// Four rows of two: emulation type, emulation ID, then Ok and Cancel, with the fourth
			// row left empty.
			FramePanel panelCore = new FramePanel(new GridLayout(4, 2, 2, 2));
			panelCore.setTitle("Printer Emulation");

			Panel ppEmuType = new Panel(new BorderLayout());
			Panel ppEmuID = new Panel(new BorderLayout());
			Panel ppEmuTypeC = new Panel(new BorderLayout());
			Panel ppEmuIDC = new Panel(new BorderLayout());

			panelCore.add(ppEmuType);
			ppEmuType.add("East", new Label("Printer Emulation Type:"));
			panelCore.add(ppEmuTypeC);
			ppEmuTypeC.add("West", choicePrnEmuType);

			panelCore.add(ppEmuID);
			ppEmuID.add("East", new Label("Printer Emulation ID:"));
			panelCore.add(ppEmuIDC);
			ppEmuIDC.add("West", choicePrnEmuID);

			panelCore.add(b_PrnEmuOk);
			panelCore.add(b_PrnEmuCancel);

			main.addActionListener(b_PrnEmuOk);
			main.addActionListener(b_PrnEmuCancel);

			main.addCardOben("THxxx_SetPrinterEmulation" + deviceType, panelCore);

			PrnEmulationPanelExists = true;
		}
	}

	protected void ChoicePrnEmuTypeRemoveAll() {
		choicePrnEmuType.removeAll();
	}

	protected void ChoicePrnEmuIDRemoveAll() {
		choicePrnEmuID.removeAll();
	}

	protected void ChoicePrnEmuTypeAddItems(String[] items) {
		for (int i = 0; i < items.length; i++) {
			choicePrnEmuType.add(items[i]);
		}
	}

	protected void ChoicePrnEmuIDAddItems(String[] items) {
		for (int i = 0; i < items.length; i++) {
			choicePrnEmuID.add(items[i]);
		}
	}

	private String getPrnEmuTypeFromChoice() {
		String printerEmulationType = choicePrnEmuType.getSelectedItem();
		return printerEmulationType;
	}

	private String getPrnEmuIDFromChoice() {
		String printerEmulationID = choicePrnEmuID.getSelectedItem();
		return printerEmulationID;
	}
}
