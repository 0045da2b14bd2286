package com.wn.retail.jpos.printertools;

import com.wn.retail.jpos.comm.CommException;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Printer tool for one printer model. Every operation below ends by closing the port, on success
 * and on failure alike, so each one opens or connects the port itself.
 */
public class PrinterUtilsTHxxx implements PrinterUtilsConsts, ILUDevice, ItemListener {

    private String gPrinterName = "";
    private int gTracePrio = 999; // trace messages are shown when <= 3
    /**
     * Sent in every operation, after SELECT_PRINTER and before INITIALIZE_PRINTER, always with a
     * 1000 ms write timeout.
     */
    private static final byte[] DISABLE_ASB = {29, 97, 0};
    private static final byte[] INITIALIZE_PRINTER = {0x1b, 0x40};
    // Main GUI frame
    private ILUGui main = null;
    private PrinterUtilsHelper helper = null;
    /**
     * Opening or connecting the port and setting its parameters happen only when this is true.
     * When it is false, the writes go to whatever port state already exists.
     */
    private boolean usegui;

    /**
     * Sends a file's raw bytes to the printer in one write. Returns -1 when the file name is
     * empty, before any port is touched. A null comPort, useFlow or file name throws at its first
     * use.
     */
    private int unchecked_DownLoad(String comPort, String useFlow, String lpszFileName, boolean use_dsr_always) {
        int iRetCode = 0;

        String s_err = null;
        boolean isComName = false;
        isComName = comPort.startsWith("COM");
        boolean useCTS = false;
        {
            boolean isUSBName = false;
            isUSBName = comPort.compareToIgnoreCase("USB") == 0;
            if (!isUSBName) {

                RS232ParameterFactory.RS232Params serParamsStringCarrier = getRS232Params(comPort);
                int[] params = serParamsStringCarrier.getParamArrayBaudDataParityStopFlow();

                if (useCTS) {
                    params[4] = 0;
                }
                boolean portoption_exit = localSetParams(params);

                if (!portoption_exit) {
                    s_err = "Error: cannot set communication parameters\n";
                    if (gTracePrio <= 3) {
                        outMessage("TNo.390: "+s_err);
                    }
                    iRetCode = 1;
                }
            }
        }

        String s_Message = "Message: port=" + comPort + " flow=" + useFlow + " file=" + lpszFileName + "\n";
        if (gTracePrio <= 3) {
            outMessage("TNo.500 "+s_Message);
        }
        if (gTracePrio <= 3) {
            outMessage("TNo.501 \n");
        }
        // compareTo is case-sensitive, so only "hardware" exactly turns on CTS handling. Any other
        // value leaves the flow field at the factory value.
        useCTS = (useFlow.compareTo("hardware") == 0);

        textboxAdd("*************** transmit binary file for " + gPrinterName + " ***************\n");

        String port = "";
        int nNumBytesPerMessage = 0;
        int fileLength = lpszFileName.length();
        long i_sendsize = 0;
        File fileHandle_in = null;
        RandomAccessFile rafile = null;

        // This tests the length of the name, not the size of the file. An empty file is caught
        // later, after the port has been set up.
        if (fileLength < 1) {
            if (gTracePrio <= 3) {
                outMessage("TNo.502: Error: fileLength to short \n");
            } else {
                outMessage("Error: fileLength to short \n");
            }
            iRetCode = 1;
            return -1;
        }
        //********************** COM-Port Variante *****************************************************
        if (usegui) {

            // The port is closed first, so the open below starts with no handle left from an
            // earlier operation. A failed open is reported as the port being in use.
            localClosePort ();

            boolean open_exit = localOpenPort(comPort, 7112, 0);
            if (!open_exit) {
                s_err = "Error: " + comPort + " is in use\n";
                if (gTracePrio <= 3) {
                    outMessage("TNo.504: "+s_err);
                } else {
                    outMessage(s_err);
                }
                iRetCode = 1;
            } else {
                if (gTracePrio <= 3) {
                    outMessage("TNo.505: " + comPort + " opened\n");
                }

            }

            // Checked only when asked for and only when the open succeeded. A low DSR line and an
            // exception reading it both stop the transfer.
            if ((iRetCode == 0) && use_dsr_always) {
                try {
                    if (!helper.comport.getDSR()) {
                        s_err = "Error: no device detected!\n";
                        if (gTracePrio <= 3) {
                            outMessage("TNo.506 "+s_err);
                        } else {
                            outMessage(s_err);
                        }
                        iRetCode = 1;
                    }
                } catch (CommException e) {
                    s_err = "Error: cannot get state of DSR-line\n";
                    if (gTracePrio <= 3) {
                        outMessage("TNo.507 "+s_err);
                    } else {
                        outMessage(s_err);
                    }
                    iRetCode = 1;
                }
            }

            if (iRetCode == 0) {
                // The parameters are fetched again after opening. Index 4 is the flow field,
                // following the order baud, data, parity, stop, flow. It is zeroed here when
                // "hardware" flow was requested.
                RS232ParameterFactory.RS232Params serParamsStringCarrier = getRS232Params(comPort);
                int[] params = serParamsStringCarrier.getParamArrayBaudDataParityStopFlow();
                if (useCTS) {
                    params[4] = 0;
                }
                if (gTracePrio <= 3) {
                    outMessage("TNo.510: " + " params[0]= " + params[0] + " params[1]= " + params[1] + "\n");
                    outMessage("TNo.511: " + " params[2]= " + params[2] + " params[3]= " + params[3] + "\n");
                    outMessage("LNo.512: " + " params[4]= " + params[4] + "\n");
                }
                boolean portoption_exit = localSetParams(params);
                if (!portoption_exit) {
                    s_err = "Error: cannot set communication parameters\n";
                    if (gTracePrio <= 3) {
                        outMessage("TNo.514 "+s_err);
                    } else {
                        outMessage(s_err);
                    }
                    iRetCode = 1;
                }
            }
        }

        if (iRetCode == 0) {
            // DTR is raised only if the open, the DSR check and the parameter setup all succeeded.
            boolean dtr_exit = localSetDTR(true);
            if (!dtr_exit) {
                s_err = " Error: can not set DTR-bit\n";
                if (gTracePrio <= 3) {
                    outMessage("TNo.520: " + s_err);
                } else {
                    outMessage(s_err);
                }
                iRetCode = 1;
            }
        }

        if (iRetCode == 0) {

            outMessage("Please wait \n");

            // This preamble goes out before the file is opened, so the printer gets it even when
            // the file turns out empty or unreadable. It is sent again just before the data.
            localPortWrite(SELECT_PRINTER, 1000);
            localPortWrite(DISABLE_ASB, 1000);
            localPortWrite(INITIALIZE_PRINTER, 1000);
            helper.numBytes = 0;

            try {
                rafile = new RandomAccessFile(new File(lpszFileName), "r");
                long len = rafile.length();
                if (len > 0) {
                    // The whole file is held in one array and sent in a single write with a 30000
                    // ms timeout. The int cast limits the size to Integer.MAX_VALUE bytes.
                    byte[] allLogoData8 = new byte[(int) len];
                    rafile.seek(0);
                    rafile.read(allLogoData8, 0, (int) len);
                    localPortWrite(SELECT_PRINTER, 1000);
                    localPortWrite(DISABLE_ASB, 1000);
                    localPortWrite(INITIALIZE_PRINTER, 1000);
                    helper.numBytes = 0;
                    //write buffer
                    localPortWrite(allLogoData8, 30000);
                } else {
                    s_err = " Error: File is empty \n";
                    if (gTracePrio <= 3) {
                        outMessage("TNo.520: " + s_err);
                    } else {
                        outMessage(s_err);
                    }
                    iRetCode = 1;

                }
            } catch (IOException e) {
                iRetCode = 1;
                s_err = " Error: I/O error \n";
                iRetCode = 1;
            } catch (Exception e) {
                iRetCode = 2;
                s_err = " Error: I/O error \n";
                iRetCode = 1;
            }

            // The file is closed whether or not reading it failed. Errors from close are ignored.
            if (rafile != null) {
                try {
                    rafile.close();
                } catch (IOException e) {
                } catch (Exception e) {
                }
                rafile = null;
            }
        }

        iRetCode = 0;
        // The port is closed on every path past the name check. "closed" is printed only when
        // closing reports success.
        boolean isPortClosed = localClosePort();
        if (isPortClosed) {
            outMessage(comPort + " closed\n");
        }

        return iRetCode;
    // Ende Download
    }

    /**
     * Sends a fixed command sequence to the printer. Returns -1 when connecting fails or when the
     * connected printer does not match gPrinterName; both checks happen only in GUI mode.
     * Otherwise it returns the count from the last write only.
     */
    private int print_all_Logos(String comPort, String useFlow, boolean use_dsr_always) {
        int iRetCode = 0;

        String s_err = null;
        boolean isComName = false;
        isComName = comPort.startsWith("COM");
        boolean useCTS = false;
        {
            boolean isUSBName = false;
            isUSBName = comPort.compareToIgnoreCase("USB") == 0;
            if (!isUSBName) {

                RS232ParameterFactory.RS232Params serParamsStringCarrier = getRS232Params(comPort);
                int[] params = serParamsStringCarrier.getParamArrayBaudDataParityStopFlow();

                if (useCTS) {
                    params[4] = 0;
                }
                boolean portoption_exit = localSetParams(params);

                if (!portoption_exit) {
                    s_err = "Error: cannot set communication parameters\n";
                    if (gTracePrio <= 3) {
                        outMessage("TNo.390: "+s_err);
                    }
                    iRetCode = 1;
                }
                // useCTS is set only after the first parameter pass and only for non-USB names.
                // With the port name "USB", the flow field is therefore never zeroed.
                useCTS = (useFlow.compareTo("hardware") == 0);
            }
        }
        String port = "";


        if (usegui) {
            main.appendMessage("**************** print logo " + gPrinterName + " ****************\n");

            localClosePort ();
            // connect is used here instead of localOpenPort, because the printer identity must be
            // read right after connecting.
            boolean setConnect_ok = connect(comPort);
            if (!setConnect_ok) {
                port = "Error: Port " + comPort + " not connect\n";
                outMessage(port);
                return -1;
            }
            boolean test_ok = false;
            // A one-element array used as an out parameter. It receives the connected printer's
            // description for the mismatch report.
            String[] pInfoStr = {null};
            test_ok = TestForValid_Printer(pInfoStr);
            if (!test_ok) {
                outMessage("\n Error: Printer selection isn't correct. \n");
                outMessage("   Selected printer : " + gPrinterName + "\n");
                outMessage("   Connected printer: " + pInfoStr[0] + "\n");
                return -1;
            }


            if ((iRetCode == 0) && use_dsr_always) {
                try {
                    if (!helper.comport.getDSR()) {
                        s_err = "Error: no device detected!\n";
                        if (gTracePrio <= 3) {
                            outMessage("TNo.506 "+s_err);
                        } else {
                            outMessage(s_err);
                        }
                        iRetCode = 1;
                    }
                } catch (CommException e) {
                    s_err = "Error: cannot get state of DSR-line\n";
                    if (gTracePrio <= 3) {
                        outMessage("TNo.507 "+s_err);
                    } else {
                        outMessage(s_err);
                    }
                    iRetCode = 1;
                }
            }


            if (iRetCode == 0) {
                RS232ParameterFactory.RS232Params serParamsStringCarrier = getRS232Params(comPort);
                int[] params = serParamsStringCarrier.getParamArrayBaudDataParityStopFlow();
                if (useCTS) {
                    params[4] = 0;
                }
                if (gTracePrio <= 3) {
                    outMessage("TNo.510: " + " params[0]= " + params[0] + " params[1]= " + params[1] + "\n");
                    outMessage("TNo.511: " + " params[2]= " + params[2] + " params[3]= " + params[3] + "\n");
                    outMessage("LNo.512: " + " params[4]= " + params[4] + "\n");
                }
                boolean portoption_exit = localSetParams(params);
                if (!portoption_exit) {
                    s_err = "Error: cannot set communication parameters\n";
                    if (gTracePrio <= 3) {
                        outMessage("TNo.514 "+s_err);
                    } else {
                        outMessage(s_err);
                    }
                    iRetCode = 1;
                }
            }

        }

        if (iRetCode == 0) {
            boolean dtr_exit = localSetDTR(true);
            if (!dtr_exit) {
                s_err = " Error: can not set DTR-bit\n";
                if (gTracePrio <= 3) {
                    outMessage("TNo.520: " + s_err);
                } else {
                    outMessage(s_err);
                }
                iRetCode = 1;
            }
        }

        // Unlike the download, this preamble is sent whatever iRetCode holds at this point.
        localPortWrite(SELECT_PRINTER, 1000);
        localPortWrite(DISABLE_ASB, 1000);
        localPortWrite(INITIALIZE_PRINTER, 1000);
        helper.numBytes = 0;

        byte[] buffer1 = new byte[3];
        byte[] buffer2 = new byte[3];
        byte[] allbuffer = new byte[3];

        allbuffer[0] = 0x1d;
        allbuffer[1] = 0x22;
        allbuffer[2] = (byte) 0x31;

        //write buffer
        localPortWrite(allbuffer, 500);
        // Each command in this sequence gets a 500 ms write timeout and a 500 ms pause before the
        // next one.
        helper.warten(500);

        //write buffer
        localPortWrite(new byte[]{0x1d, (byte) 0x9c, 0x00, 0x02}, 500);

        //write buffer
        int numWritten = localPortWrite(new byte[]{0x1d, (byte) 0x9c, 0x00, 0x00}, 500);

        boolean isPortClosed = localClosePort();
        if (isPortClosed) {
            outMessage(comPort + " closed\n");
        }


        // This is the result of the final write, not iRetCode, so parameter or DTR errors show
        // only in the messages.
        return numWritten;
    }

    /**
     * Sends the same preamble as print_all_Logos, then an index command and a data command. Each
     * value is cut to its low 8 bits by the byte cast; for example, 300 is sent as 44 (300 - 256).
     * Returns -1 on the same connect and printer-mismatch failures, and otherwise the count from
     * the last write.
     */
    private int print_SW_Stamp(int swstampindexval, int swstampdataval, String comPort, String useFlow, boolean use_dsr_always) {
        int iRetCode = 0;

        String s_err = null;
        boolean isComName = false;
        isComName = comPort.startsWith("COM");
        boolean useCTS = false;
        {
            boolean isUSBName = false;
            isUSBName = comPort.compareToIgnoreCase("USB") == 0;
            if (!isUSBName) {

                RS232ParameterFactory.RS232Params serParamsStringCarrier = getRS232Params(comPort);
                int[] params = serParamsStringCarrier.getParamArrayBaudDataParityStopFlow();

                if (useCTS) {
                    params[4] = 0;
                }
                boolean portoption_exit = localSetParams(params);

                if (!portoption_exit) {
                    s_err = "Error: cannot set communication parameters\n";
                    if (gTracePrio <= 3) {
                        outMessage("TNo.390: "+s_err);
                    }
                    iRetCode = 1;
                }
                useCTS = (useFlow.compareTo("hardware") == 0);
            }
        }
        String port = "";


        if (usegui) {
            main.appendMessage("**************** print logo " + gPrinterName + " ****************\n");

            // The port is closed before connect, so a port left open by another operation does not
            // block the connection.
            localClosePort ();
            boolean setConnect_ok = connect(comPort);
            if (!setConnect_ok) {
                port = "Error: Port " + comPort + " not connect\n";
                outMessage(port);
                return -1;
            }
            boolean test_ok = false;
            String[] pInfoStr = {null};
            test_ok = TestForValid_Printer(pInfoStr);
            if (!test_ok) {
                outMessage("\n Error: Printer selection isn't correct. \n");
                outMessage("   Selected printer : " + gPrinterName + "\n");
                outMessage("   Connected printer: " + pInfoStr[0] + "\n");
                return -1;
            }


            if ((iRetCode == 0) && use_dsr_always) {
                try {
                    if (!helper.comport.getDSR()) {
                        s_err = "Error: no device detected!\n";
                        if (gTracePrio <= 3) {
                            outMessage("TNo.506 "+s_err);
                        } else {
                            outMessage(s_err);
                        }
                        iRetCode = 1;
                    }
                } catch (CommException e) {
                    s_err = "Error: cannot get state of DSR-line\n";
                    if (gTracePrio <= 3) {
                        outMessage("TNo.507 "+s_err);
                    } else {
                        outMessage(s_err);
                    }
                    iRetCode = 1;
                }
            }


            if (iRetCode == 0) {
                RS232ParameterFactory.RS232Params serParamsStringCarrier = getRS232Params(comPort);
                int[] params = serParamsStringCarrier.getParamArrayBaudDataParityStopFlow();
                if (useCTS) {
                    params[4] = 0;
                }
                if (gTracePrio <= 3) {
                    outMessage("TNo.510: " + " params[0]= " + params[0] + " params[1]= " + params[1] + "\n");
                    outMessage("TNo.511: " + " params[2]= " + params[2] + " params[3]= " + params[3] + "\n");
                    outMessage("LNo.512: " + " params[4]= " + params[4] + "\n");
                }
                boolean portoption_exit = localSetParams(params);
                if (!portoption_exit) {
                    s_err = "Error: cannot set communication parameters\n";
                    if (gTracePrio <= 3) {
                        outMessage("TNo.514 "+s_err);
                    } else {
                        outMessage(s_err);
                    }
                    iRetCode = 1;
                }
            }

        }

        if (iRetCode == 0) {
            boolean dtr_exit = localSetDTR(true);
            if (!dtr_exit) {
                s_err = " Error: can not set DTR-bit\n";
                if (gTracePrio <= 3) {
                    outMessage("TNo.520: " + s_err);
                } else {
                    outMessage(s_err);
                }
                iRetCode = 1;
            }
        }

        localPortWrite(SELECT_PRINTER, 1000);
        localPortWrite(DISABLE_ASB, 1000);
        localPortWrite(INITIALIZE_PRINTER, 1000);
        helper.numBytes = 0;

        byte[] buffer1 = new byte[3];
        byte[] buffer2 = new byte[3];
        byte[] allbuffer = new byte[3];

        allbuffer[0] = 0x1d;
        allbuffer[1] = 0x22;
        allbuffer[2] = (byte) 0x31;

        //write buffer
        localPortWrite(allbuffer, 500);
        helper.warten(500);

        // The index must reach the printer before the data value. The pause after it keeps the two
        // commands apart.
        buffer1[0] = 0x1d;
        buffer1[1] = 0x23;
        buffer1[2] = (byte) swstampindexval;

        localPortWrite(buffer1, 500);
        helper.warten(500);

        buffer2[0] = 0x1d;
        buffer2[1] = 0x2f;
        buffer2[2] = (byte) swstampdataval;

        //write buffer
        int numWritten = localPortWrite(buffer2, 500);

        boolean isPortClosed = localClosePort();
        if (isPortClosed) {
            outMessage(comPort + " closed\n");
        }


        return numWritten;
    }
}
