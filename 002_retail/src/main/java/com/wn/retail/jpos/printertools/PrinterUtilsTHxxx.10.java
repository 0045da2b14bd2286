package com.wn.retail.jpos.printertools;
import com.wn.retail.jpos.comm.CommException;
import java.awt.event.ItemListener;

@SuppressWarnings("UnnecessaryBoxing")
public class PrinterUtilsTHxxx implements PrinterUtilsConsts, ILUDevice, ItemListener {

    //
    // definitions for printer
    //

    private int gPrinterTypeID                  = 0;

    /**
     * The default 999 keeps the trace messages off; most need 3 or less, a few also appear at 11
     * or 111.
     */
    private int gTracePrio                      = 999;
    private boolean isFirmwareCorrupt           = false;
    private boolean isStartDownload             = false;

    private static final byte [] DLE_RECOVER_PRINTER       = new byte [] { /*DLE*/0x10, /*ENQ*/0x05, /*PRINTER*/0x02 };
    private static final byte [] DLE_RECOVER_DOCUMENT      = new byte [] { /*DLE*/0x10, /*ENQ*/0x05, /*DOCUMENT*/0x03 };
    private static final byte [] DISABLE_ASB               = new byte [] { /*GS*/0x1d, 0x61, 0x00 };
    private static final byte [] GET_ROM_VERSION           = new byte [] { /*GS*/0x1d, 0x49, 0x03 };
    private static final byte [] SELECT_DEVICE_PRINTER     = new byte [] { /*ESC*/0x1b, 0x3d, 0x01 };
    private static final byte [] INITIALIZE_PRINTER        = new byte [] { /*ESC*/0x1b, 0x40 };
    private static final byte [] START_DOWNLOAD            = new byte [] { /*ESC [ }*/0x1b, 0x5b, 0x7d };
    private static final byte [] END_DOWNLOAD              = new byte [] { /*GS*/0x1d, (byte)0xff };
    private static final byte [] GET_SEGMENT_NO_STATUS_OF_FLASH_MEMORY = new byte [] { /*GS*/0x1d, 0x01 };

    //
    // Firmware update;
    // the default comParams
    //
    private int[][] comParamsNew                     = {
                                                        {19200, 8, 1, 1, 3}
                                                       };

    /**
     * Filled by outMessage only while bLocTextAreaFlag is set.
     */
    String textLocalData    = "";
    private boolean bLocTextAreaFlag = false;
    private ILUGui main = null;
    private     PrinterUtilsHelper helper = null;
    private boolean usegui;


    /**
     * Flags passed to SearchesForValid_COM_Parameters.
     */
    public class cl_SearchComParam {
        boolean ComParam_Stop;
        boolean ComParam_Data;
        boolean ComParam_Flow;
        boolean ComParam_Parity;
    }

    /*******************************************************************
    *                       ChangeComParameter                            *
    *******************************************************************/
    private int ChangeComParameter(String portName, String flowControl, boolean checkDSR) {
        // Returns 1 when nothing is changed (USB port, or the port already uses comParamsNew), 0
        // on success and -1 on any error; errMsg keeps the last error set and is printed only on
        // the -1 path.
        int error            = 0;
        boolean hardwareFlow = false;

        // USB ports are left untouched, and the summary at the end is skipped for them too.
        if (portName.compareToIgnoreCase("USB") == 0) {
            if (gTracePrio <= 3)
                outMessage("TNo.360_0 : Ende f\u00fcr USB\n");
            return 1;
        }

        if (gTracePrio <= 3)
            outMessage("TNo.360 : Function Begin:   ChangeComParameter()\n");

        if (flowControl.compareTo("hardware") == 0)
            hardwareFlow = true;

        String errMsg = "TNo.361 : Error:  The parameter download wasn't correct.\n";
        int[] comParams = (getRS232Params(portName)).getParamArrayBaudDataParityStopFlow();

        // nothing to do if the port already uses the new parameters
        if (comParams[0] == comParamsNew[0][0]
                && comParams[1] == comParamsNew[0][1]
                && comParams[2] == comParamsNew[0][2]
                && comParams[3] == comParamsNew[0][3]
                && comParams[4] == comParamsNew[0][4]) {
            if (gTracePrio <= 3)
                outMessage("TNo.362: Function End:  ChangeComParameter()\n");
            return 1;
        }

        if (gTracePrio <= 3) {
            outMessage("TNo.365:  comParams[0]= " + comParams[0] + " comParams[1]= " + comParams[1] + "\n");
            outMessage("TNo.366:  comParams[2]= " + comParams[2] + " comParams[3]= " + comParams[3] + "\n");
            outMessage("TNo.367: comParams[4]= " + comParams[4] + "\n");
            outMessage("TNo.370: comParamsNew[0]= " + comParamsNew[0][0] + " comParamsNew[1]= " + comParamsNew[0][1] + "\n");
            outMessage("TNo.371: comParamsNew[2]= " + comParamsNew[0][2] + " comParamsNew[3]= " + comParamsNew[0][3] + "\n");
            outMessage("TNo.372: comParamsNew[4]= " + comParamsNew[0][4] + "\n");
        }

        if (usegui) {
            // The port is opened here, and closed at the end, only with the GUI; without it,
            // neither happens in this method.
            if (localOpenPort(portName, 7108, 0)) {
                outMessage(portName + " opened\n");
            }
            else {
                errMsg = "Error: " + portName + " is in use\n";
                if (gTracePrio <= 3)
                    textboxAdd("TNo.373: " + errMsg);
                else
                    textboxAdd(errMsg);
                error = 1;
            }

            try {
                // DSR is checked only when checkDSR is set and the port opened without error.
                if (error == 0 && checkDSR && !helper.comport.getDSR()) {
                    errMsg = "Error: no device detected!\n";
                    if (gTracePrio <= 3)
                        outMessage("TNo.374: " + errMsg);
                    error = 1;
                }
            }
            catch (CommException e) {
                errMsg = "Error: cannot get state of DSR-line\n";
                if (gTracePrio <= 3)
                    outMessage("TNo.375: " + errMsg);
                error = 1;
            }

            if (error == 0) {
                // Copy, so comParams keeps the port's current values until the new block has been
                // sent.
                int[] params = {comParams[0], comParams[1], comParams[2], comParams[3], comParams[4]};
                if (hardwareFlow)
                    params[4] = 0;

                if (!localSetParams(params)) {
                    errMsg = "Error: cannot set communication parameters\n";
                    if (gTracePrio <= 3)
                        outMessage("TNo.376: " + errMsg);
                    error = 1;
                }
                if (gTracePrio <= 3)
                    outMessage("TNo.378: Baud= " + params[0] + " Party= " + params[1] + " Data= " + params[2]
                            + " Stop= " + params[3] + " Flow= " + params[4] + "\n");
            }
        }

        if (error == 0 && !localSetDTR(true)) {
            errMsg = "Error: can not set DTR-bit\n";
            if (gTracePrio <= 3)
                outMessage("TNo.380: " + errMsg);
            error = 1;
        }

        //
        // switch the printer into download mode
        //
        if (error == 0) {
            localPortWrite(SELECT_PRINTER, 1000);
            localPortWrite(DISABLE_ASB, 1000);
            localPortWrite(INITIALIZE_PRINTER, 1000);
            // Clears the byte count so that the zero check after the flash status query counts as
            // no answer.
            helper.numBytes = 0;
            helper.warten(200L);
            localPortWrite(START_DOWNLOAD, 2000);
            helper.warten(450L);
        }

        // The query, its read and the zero check run whatever the error state.
        localPortWrite(GET_SEGMENT_NO_STATUS_OF_FLASH_MEMORY, 2000);
        localPortReadCount(1, 16000, 43);
        if (helper.numBytes == 0) {
            errMsg = "Error: does not get maximum sector-number; printer did not answered\n";
            if (gTracePrio <= 3)
                outMessage("TNo.382: " + errMsg);
            outMessage(errMsg);
            error = 1;
        }
        else {
            byte[] readBuffer = helper.readBuffer;
            // readBuffer holds signed bytes, so an answer of 0x80 or above is negative and is
            // rejected just like 0.
            if (readBuffer[0] <= 0) {
                errMsg = "TNo.383: Error:  The maximum sector-number wasn't correct.\n";
                outMessage(errMsg);
                error = 1;
            }
            else {
                // The sector count is only traced.
                byte sectorCount = readBuffer[0];
                if (gTracePrio <= 3)
                    outMessage("TNo.384: : FlashMemoryNumbers= " + sectorCount + "\n");
            }
        }

        //
        // build and send the parameter block with the new com parameters
        //
        byte[] paramCmd = new byte[8];
        int length = paramCmd.length;
        // Example with the default {19200, 8, 1, 1, 3}: byte 3 is 4 (19200); nothing is added
        // since index 2 is 1 and index 1 is 8; index 3 is 1, so bytes 4 and 5 stay 0; byte 6 is 1.
        // The block sent is {31, 2, 0, 4, 0, 0, 1, 0}.
        if (error == 0) {
            int[] params = {comParams[0], comParams[1], comParams[2], comParams[3], comParams[4]};
            for (int i = 0; i < 5; i++)
                params[i] = comParamsNew[0][i];
            params[4] = 0;

            for (int i = 0; i < length; i++)
                paramCmd[i] = 0;

            paramCmd[0] = 31;
            paramCmd[1] = 2;
            paramCmd[2] = 0;

            // Unlisted baud rates fall back to the 19200 code 4.
            switch (params[0]) {
                case 9600:
                    paramCmd[3] = 3;
                    break;
                case 19200:
                    paramCmd[3] = 4;
                    break;
                case 38400:
                    paramCmd[3] = 5;
                    break;
                case 57600:
                    paramCmd[3] = 6;
                    break;
                case 115200:
                    paramCmd[3] = 7;
                    break;
                default:
                    paramCmd[3] = 4;
                    break;
            }

            // Adds 16 to the baud code when index 2 is not 1, and 32 when index 1 is not 8.
            if (params[2] == 1)
                paramCmd[3] |= 0;
            else
                paramCmd[3] |= 16;

            if (params[1] == 8)
                paramCmd[3] |= 0;
            else
                paramCmd[3] |= 32;

            boolean parityOn = false;
            // Index 3 values 3 and 2 set byte 4 to 1 or 0 and byte 5 to 1; any other value leaves
            // bytes 4 and 5 at 0.
            if (params[3] == 3) {
                paramCmd[4] = 1;
                parityOn = true;
            }
            if (params[3] == 2) {
                paramCmd[4] = 0;
                parityOn = true;
            }
            if (parityOn)
                paramCmd[5] = 1;
            else
                paramCmd[5] = 0;

            // params[4] was zeroed above, so this always yields 1.
            if (params[4] == 12)
                paramCmd[6] = 0;
            else
                paramCmd[6] = 1;

            paramCmd[7] = 0;

            localPortWrite(paramCmd, 2000);
            helper.warten(1000L);

            // From here on comParams holds the new values, with flow 0 turned into 3.
            for (int i = 0; i < 5; i++)
                comParams[i] = params[i];

            if (comParams[4] == 0)
                comParams[4] = 3;
        }

        // Sent whatever the error state, followed by a 14000 wait before the port parameters are
        // changed.
        localPortWrite(END_DOWNLOAD, 3000);
        helper.warten(14000L);

        // With hardware flow requested, the port gets flow value 0, overriding the 3 set above.
        if (hardwareFlow)
            comParams[4] = 0;

        if (!localSetParams(comParams)) {
            errMsg = "Error: cannot set communication parameters\n";
            if (gTracePrio <= 3)
                outMessage("TNo.390: " + errMsg);
            error = 1;
        }

        if (!localSetDTR(true)) {
            errMsg = "TNo.391: Error: can not set DTR-bit\n";
            if (gTracePrio <= 3)
                outMessage(errMsg);
            error = 1;
        }

        if (portName.compareToIgnoreCase("USB") != 0) {
            String text = "  baudrate   : " + comParams[0] + "\n";
            text = text + "  databits   : " + comParams[1] + "\n";
            text = text + "  stopbits   : ";
            // An index 2 value of 3 is shown as 1.5 stop bits.
            if (comParams[2] == 3)
                text = text + "1.5\n";
            else
                text = text + comParams[2] + "\n";

            switch (comParams[3]) {
                case 1:
                    text = text + "  parity     : None\n";
                    break;
                case 2:
                    text = text + "  parity     : Odd\n";
                    break;
                case 3:
                    text = text + "  parity     : Even\n";
                    break;
                default:
                    break;
            }

            switch (comParams[4]) {
                case 0:
                    text = text + "  FlowControl: None\n";
                    break;
                case 3:
                    text = text + "  FlowControl: Hardware\n";
                    break;
                case 12:
                    text = text + "  FlowControl: Xon/Xoff\n";
                    break;
                default:
                    break;
            }
            textboxAdd(text);
        }

        //
        // check that the printer answers after the download
        //
        if (!isFirmwareCorrupt) {
            localPortWrite(SELECT_DEVICE_PRINTER, 3000);
            localPortWrite(DISABLE_ASB, 1000);
            localPortWrite(INITIALIZE_PRINTER, 1000);
            helper.numBytes = 0;
            localPortRead(500, 7006);
            localPortWrite(GET_ROM_VERSION, 1000);
            localPortReadCount(1, 3000, 44);

            if (helper.numBytes == 0) {
                errMsg = "Error:  printer did not answered after download\n";
                if (gTracePrio <= 3) {
                    errMsg = "TNo.392: Error:  printer did not answered after download\n";
                    outMessage(errMsg);
                }
                error = 1;
            }
            else if (helper.numBytes > 0) {
                byte romVersion = helper.readBuffer[0];
            }
            else {
                errMsg = "TNo.384: Error:  printer did not answered after download\n";
                if (gTracePrio <= 3)
                    outMessage(errMsg);
                error = 1;
            }
        }

        if (usegui)
            localClosePort();

        if (error == 0) {
            if (gTracePrio <= 3)
                outMessage("TNo.395: Function End:  ChangeComParameter()\n");
            return 0;
        }

        outMessage(errMsg);
        return -1;
    }

    /*******************************************************************
    *                       zifferToHex                                   *
    *******************************************************************/
    private byte zifferToHex(int ziffer) {
        // Maps 0 to 15 to the ASCII digits '0' to '9' and 'A' to 'F'; for example 11 gives 0x30 +
        // 7 + 11 = 0x42, 'B'. Any other value gives 0.
        byte hex = 0;

        if (ziffer >= 0x00 && ziffer <= 0x0f) {
            if (ziffer < 10) {
                hex = (byte)((byte)0x30 + (byte)ziffer);
            }
            else {
                hex = (byte)((byte)0x30 + (byte)0x07 + (byte)ziffer);
            }
        }

        return hex;
    }

    /*******************************************************************
    *                       textboxAdd                                    *
    *******************************************************************/
    private void textboxAdd(String out) {
        // Unlike outMessage, prints nothing without the GUI and never adds to textLocalData.
        if (this.usegui) {
            this.main.appendMessage(out);
        }
    }

    /*******************************************************************
    *                       outMessage                                    *
    *******************************************************************/
    private void outMessage(String s) {
        if (this.usegui)
            this.main.appendMessage(s);
        else
            System.out.print(s);

        // The log is kept in textLocalData only while bLocTextAreaFlag is set.
        if (bLocTextAreaFlag == true)
            textLocalData += s;
    }

    /*******************************************************************
    *                       translate                                    *
    *******************************************************************/
    private long translate(final byte[] command, final int length, final int pos, final int len) {
        // Reads len bytes from command starting at pos as an unsigned big-endian number; bytes
        // {0x01, 0x02} give 258. Returns -1 when pos + len exceeds length.
        long groesse = 0;
        int multi    = 1;

        if (pos+len<=length) {
            for (int i=pos+len-1 ; i>=pos ; i--) {
                groesse += (int)(multi * (command[i]&0xff));
                multi    = 256 * multi;
            }
        }
        else {
            groesse = -1;
        }

        return(groesse);
    }

    /*******************************************************************
    *                       Zahlen mit punkt                              *
    *******************************************************************/
    private String putpoints (final long l) {
        return putpoints(new Long(l).toString());
    }

    /*******************************************************************
    *                       Zahlen mit punkt                              *
    *******************************************************************/
    private String putpoints(final String s) {
        // Inserts a dot every three digits from the right: "1234567" gives "1.234.567". An empty
        // string gives "".
        String r  = "";
        String z  = "";

        for (int i=0;i<s.length();i++) {
            z = s.substring(i,i+1);
            r = r.concat(z);
            if (i+1!=s.length()) {
                if ( ( (s.length()- i - 1) % 3 ) == 0)
                    r = r.concat(".");
            }
        }
        return r;
    }

    /*******************************************************************
    *                       getPrinterId                                  *
    *******************************************************************/
    private boolean getPrinterId() {
        // Sets gPrinterTypeID, and returns true only when the model ident is non-empty and maps to
        // a non-zero id; a zero mapping resets gPrinterTypeID to 0.
        String printer  = "";

        if (gTracePrio <= 3)
            outMessage("400_01 X getPrinterId \n");

        localSetDTR(true);

        // --- [batch-Marke] ---
        if (gTracePrio <= 3)
            outMessage("990_03 Batch-Marke \n");

        localPortWrite(INITIALIZE_PRINTER, 2000);

        // --- [batch-Marke] ---
        if (gTracePrio <= 3)
            outMessage("990_05 Batch-Marke \n");

        localPortRead(500, 7007);

        printer = get_PrinterModelIdent();

        if (printer.compareTo("") != 0) {
            int printer_id = determineToTheCorrespondingPrinterId(printer);

            if (printer_id == 0)
            {
                gPrinterTypeID = 0;
                return false;
            }
            else
            {
                gPrinterTypeID = printer_id;
                return true;
            }
        }
        else {
            return false;
        }
    }

    /*******************************************************************
    *                       connect                                       *
    *******************************************************************/
    private boolean connect(String portName) {
        // Returns true when the printer identifies itself, when a parameter search succeeds, or
        // when it answers in download mode; otherwise the port is closed and false returned.
        boolean bReady  = false;
        int count       = 0;

        int[] comParams = (getRS232Params(portName)).getParamArrayBaudDataParityStopFlow();
        if (gTracePrio <= 3)
            outMessage("Entry connect: portName= " +portName+ "\n");

        //
        // open comport and
        // try to set the params
        //
        for (int j=0; j<2 ; j++) {
            // At most two open attempts; if the close between them fails, the port counts as in
            // use and connect gives up.
            if (!localOpenPort(portName, 7110, 0)) {
                if (gTracePrio <= 3)
                    outMessage("TNo.406: OpenPort == false\n");
            }
            else {
                outMessage(portName+" opened\n");
                break;
            }

            if (!localClosePort()) {
                if (gTracePrio <= 3)
                    outMessage("TNo.407: ClosePort == false\n");

                if (gTracePrio <= 3)
                    outMessage("TNo.408: Error: "+portName+" is in use\n");

                return false;
            }
        }

        //
        // try to contact printer
        //
        do {
            if (gTracePrio <= 3)
                outMessage("TNo.411: bReady= "+ bReady +" \n");

            // The loop repeats only after a successful parameter search, to set the parameters and
            // identify the printer again; a successful identification leaves bReady false and ends
            // it.
            bReady = false;

            // A failure here closes the port and ends connect with false.
            if (!localSetParams(comParams)) {
                if (gTracePrio <= 3)
                    outMessage("TNo.412: Message: "+portName+" is opened\n");

                if (localClosePort())
                    outMessage(portName+" closed\n");

                if (gTracePrio <= 3)
                    outMessage("TNo.413 : Error: "+portName+" is opened\n");

                return false;
            }

            if (!getPrinterId()) {
                //
                // check whether the printer is in download mode,
                // otherwise search for working com parameters
                //
                cl_SearchComParam SearchParam = new cl_SearchComParam();
                SearchParam.ComParam_Stop   = false;
                SearchParam.ComParam_Data   = false;
                SearchParam.ComParam_Flow   = false;
                // Only the parity flag is set for the search.
                SearchParam.ComParam_Parity = true;

                boolean inDownloadMode = false;

                if (gTracePrio <= 3)
                    outMessage("TNo.414: Message: PrinterId()==false \n");

                if (gTracePrio == 111)
                    outMessage("TNo.414: Message: PrinterId()==false \n");

                // Any answer to the flash status query counts as download mode. isFirmwareCorrupt
                // is then set, which makes ChangeComParameter skip its check after the download,
                // and isStartDownload is cleared so this branch runs only once.
                if (isStartDownload) {
                    if (gTracePrio <= 3 || gTracePrio == 11)
                        outMessage("TNo.415: Message: StartDownload is true \n");

                    boolean read_error = false;
                    localPortWrite(GET_SEGMENT_NO_STATUS_OF_FLASH_MEMORY, 2000);
                    localPortReadCount(1, 3000, 46);

                    if (helper.numBytes == 0)
                    {
                        read_error = true;
                        if (gTracePrio <= 3 || gTracePrio == 11)
                            outMessage("TNo.416: Error: fuction im download-mode with no answers \n");
                    }
                    else {
                        char I_segment_cnt = (char)helper.readBuffer[0];
                        if (gTracePrio <= 3)
                            outMessage("TNo.420: Message: download-mode read= "+I_segment_cnt+" \n");
                    }

                    if (read_error == false)
                    {

                        // is now in download-mode
                        isFirmwareCorrupt   = true;
                        isStartDownload     = false;
                        inDownloadMode      = true;

                        if (gTracePrio <= 3 || gTracePrio == 11)
                            outMessage("TNo.421: Message: download-mode activ \n");

                        if (gTracePrio <= 3 || gTracePrio == 11)
                            outMessage("TNo.421: Message: firmware = corrupt \n");
                    }
                    else
                    {
                        if (SearchesForValid_COM_Parameters(portName, 0, SearchParam) == 0)
                        {
                            bReady = true;
                            if (gTracePrio <= 3 || gTracePrio == 11)
                                outMessage("TNo.421_1: Message: bReady= "+ bReady +" \n");
                        }
                        else
                        {
                            bReady = false;
                        }
                    }
                }
                else  {
                    if (SearchesForValid_COM_Parameters(portName, 0, SearchParam) == 0)
                    {
                        bReady = true;
                    }
                    else {
                        bReady = false;
                    }
                    if (gTracePrio <= 3 || gTracePrio == 11)
                        outMessage("TNo.421_3: Message: bReady= "+ bReady +" \n");
                }

                // Neither a working parameter set nor download mode: both DLE recover commands are
                // sent before the port is closed.
                if (!bReady && !inDownloadMode) {
                    //
                    // restart
                    //
                    localPortWrite(DLE_RECOVER_PRINTER, 2000);
                    localPortWrite(DLE_RECOVER_DOCUMENT, 2000);

                    if (localClosePort())
                        outMessage(portName+" closed\n");

                    if (gTracePrio <= 3)
                        outMessage("TNo.424: Message: no download-mode activ \n");

                    return false;
                }

                if (gTracePrio <= 3)
                    outMessage("TNo.424_1: Test \n");

            }

            // count passes 0, 1, 2, so the third pass always ends the loop.
            if (count++ > 1) {
                bReady = false;

                if (gTracePrio <= 3 || gTracePrio == 11)
                    outMessage("TNo.421_4: Message: Repeat= "+count+" \n");
            }

        } while(bReady);

        if (gTracePrio <= 3)
            outMessage("TNo.424_2: Test \n");

        return true;
    }
}
