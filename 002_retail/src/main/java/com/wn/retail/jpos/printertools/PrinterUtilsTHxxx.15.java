package com.wn.retail.jpos.printertools;
import java.awt.event.ItemListener;

public class PrinterUtilsTHxxx implements PrinterUtilsConsts, ILUDevice, ItemListener
{
    /**
     * Trace output appears only at 3 or below, so the start value of 999 keeps it off.
     */
    private int gTracePrio = 999;
    private boolean isStartDownload = false;
    private static final byte[] INITIALIZE_PRINTER = {27, 64};
    private static final byte[] GET_SEGMENT_NO_STATUS_OF_FLASH_MEMORY = {29, 1};
    // ------------ all supported values of each parameter field -----------------------------------------
    private String[] baudrates = {"9600", "19200", "38400", "57600", "115200"};
    private String[] databits = {"8", "7"};
    private String[] stopbits = {"1", "2"};
    private String[] parity = {"odd", "even", "none"};
    private String[] flowcontrol = {"hardware", "Xon / Xoff"};
    private PrinterUtilsHelper helper = null;

    /**
     * Each flag lets the search vary that parameter. A false flag keeps the device's value for it.
     */
    public class cl_SearchComParam
    {
        boolean ComParam_Stop; 
        boolean ComParam_Data;  
        boolean ComParam_Flow;  
        boolean ComParam_Parity;
    }

    private int TestSema = 0;

    /**
     * Returns 0 when a working set is found or the device is USB, otherwise -1. Stop bits are the
     * outermost loop, then data bits, flow control and parity, with baud rate innermost. Each
     * stage first tries the device's own value.
     */
    private int SearchesForValid_COM_Parameters( 
                             String DeviceName,
                             int Baudrate,
                             cl_SearchComParam SearchComParam    // Use the ComParam to include/exclude parameters from the search space. 
                                   )
    {
        // --------------- local variable -----------------
        boolean  ok = false;                   // Successful connection-test, yes or no
        int result = -1;
        String StrFlowControl = "";

        // ----- set communication parameters ----
        int  iBaudrate        = 19200 ;       // Baudrate
        int  iDataBits        = 8 ;      // Databits
        int  iStopBits        = 1 ;      // Stopbits
        int  iParity          = 1;       // some values, defined internal
        int  iFlowControl     = 3;       // some values, defined internal

        // These start values are all overwritten from the device's parameters before use.
        int[][] DL_DefaultParams = {  // default parameters, replaced by the parameters of the device
                //   Bau  Da Sp Pa Fl     // Baudrate, Databits, Stopbits, 
                { iBaudrate , iDataBits, iStopBits, iParity, iFlowControl}}; // iParity, iFlowControl


        int[][] CalculatedParams = { {0, 0, 0, 0, 0}};
        // USB needs no serial settings, so success is reported at once without touching the port.
        if (DeviceName.compareToIgnoreCase("USB") == 0) return 0;
        RS232ParameterFactory.RS232Params cParams = getRS232Params(DeviceName);
        int[] ParamArray = cParams.getParamArrayBaudDataParityStopFlow();

        // DL_DefaultParams keeps the device's values for restoring after each stage.
        // CalculatedParams is the set being tried.
        for (int i = 0; i < 5; i++)        DL_DefaultParams[0][i] = ParamArray[i];      // fill the array with the given parameter  

        for (int i = 0; i < 5; i++)   CalculatedParams[0][i] = ParamArray[i];  // and the working copy   

        String Parity_used = "", FlowCTRL_used = "";
        int P_sel_ctrl = 0, Fl_sel_ctrl = 0, BFlow = 0, DFlow = 0, FFlow = 0, PFlow = 0;
        int S_ende = stopbits.length;
        int D_ende = databits.length;
        int F_ende = flowcontrol.length;
        int P_ende = parity.length;
        int Max_B = baudrates.length;
        int B_ende = Max_B + 1;
        String[] _Baudrates_mitO = new String[B_ende];      // Baudrate, "0" stands for the baudrate of the device
        _Baudrates_mitO[0] = "0";
        for (int i = 0; i < Max_B; i++)  _Baudrates_mitO[i + 1] = baudrates[i];
        // -------------------------- initial and setup -------------------------------------------------------
        boolean EndeLauf = false;
        int lauf;
        String Test = "Searches for valid COM parameters.\n";



        if (gTracePrio <= 3)
            outMessage("TNo.540: " + Test);

        for (lauf = 0; (lauf < S_ende) && (EndeLauf != true); lauf++)
        {
            if (SearchComParam.ComParam_Stop)
            {
                BFlow = 0;

                for (int lauf2 = 0; lauf2 < S_ende; lauf2++)
                {
                    CalculatedParams[0][2] = Integer.parseInt(stopbits[lauf2]);
                    // Pass 0 picks the entry equal to the device's stop bits and pass 1 the other
                    // one. With a device value of 2 that gives 2, then 1. If no entry matches, the
                    // last one stays selected.
                    if ((S_ende > 1) && ((lauf == 0 && CalculatedParams[0][2] == DL_DefaultParams[0][2]) || (lauf == 1 && CalculatedParams[0][2] != DL_DefaultParams[0][2]))) break;
                }
            }


            for (int lauf_D = 0; (lauf_D < D_ende) && (EndeLauf != true); lauf_D++)
            {
                // DFlow is set after the first stop-bit pass, so data bits are varied only once.
                // Later passes run with the restored device value.
                if (DFlow == 0)
                {     
                    if (SearchComParam.ComParam_Data)
                    {
                        FFlow = 0;
                        PFlow = 0;
                        BFlow = 0;
                        for (int lauf2 = 0; lauf2 < D_ende; lauf2++)
                        {
                            CalculatedParams[0][1] = Integer.parseInt(databits[lauf2]);
                            // Same rule for data bits: pass 0 keeps the device value and pass 1
                            // tries the other one.
                            if ((D_ende > 1) && ((lauf_D == 0 && CalculatedParams[0][1] == DL_DefaultParams[0][1]) || (lauf_D == 1 && CalculatedParams[0][1] != DL_DefaultParams[0][1]))) break;
                        }
                    } // wenn Com-Parameter Data
                }


                for (int FLauf = 0; (FLauf < F_ende) && (EndeLauf != true); FLauf++)
                {
                    if (FFlow == 0)
                    {
                        if (SearchComParam.ComParam_Flow)
                        {
                            int count = 1;
                            boolean EndeF_Lauf = false;
                            PFlow = 0;
                            BFlow = 0;
                            if (F_ende > 1)  count = F_ende;
                            else             count = 1;

                            for (int F_Lauf = 0; (F_Lauf < F_ende) && (EndeF_Lauf != true); F_Lauf++)
                            {
                                StrFlowControl = flowcontrol[F_Lauf];
                                for (int posi_b = 0; posi_b < count; posi_b++)
                                {
                                    if (
                                           (count == 1 || (count > 1 && FLauf == 0)) &&
                                           StrFlowControl.compareTo("hardware")  == 0
                                       )
                                    {
                                        // Flow control is stored as an internal code, 0 for
                                        // hardware and 12 for Xon / Xoff. getFlowControlName turns
                                        // the code back into a name.
                                        Fl_sel_ctrl = 0;
                                        EndeF_Lauf = true;
                                        break;
                                    }
                                    if (
                                           (count == 1 || (count > 1 && lauf == 1)) &&
                                           StrFlowControl.compareTo("Xon / Xoff")  == 0
                                       )
                                    {
                                        Fl_sel_ctrl = 12;
                                        EndeF_Lauf = true;
                                        break;
                                    }
                                }
                            } // for (f_lauf

                            // When no flow-control entry qualifies for this pass, the whole pass
                            // is skipped, including its parity and baud rate tries.
                            if (EndeF_Lauf == false) continue; // Flow- loop

                            CalculatedParams[0][4] = Fl_sel_ctrl;
                        } // wenn Com-Parameter Flow
                    }



                    for (int PLauf = 0; (PLauf < P_ende) && (EndeLauf != true); PLauf++)
                    {
                        if (PFlow == 0)
                        {
                            if (SearchComParam.ComParam_Parity)
                            {
                                boolean EndeP_Lauf = false;
                                BFlow = 0;
                    
                                for (int P_Lauf = 0; (P_Lauf < P_ende) && (EndeP_Lauf != true); P_Lauf++)
                                {           
                                    // The cases fall through on purpose: a pass tries its own
                                    // parity and, if that name is missing from parity, the next
                                    // one. With {odd, even, none}, PLauf 0, 1 and 2 give codes 1
                                    // (none), 2 (odd) and 3 (even).
                                    switch (PLauf)
                                    {
                                        case 0:     // none
                                                for (int p_ctrl = 0; (p_ctrl < P_ende); p_ctrl++)
                                                {
                                                    if (parity[p_ctrl].compareTo("none") == 0)
                                                    {
                                                        P_sel_ctrl = 1;
                                                        EndeP_Lauf = true;
                                                        break;
                                                    } // if none aktuell
                                                }  // p_ctrl

                                               // This continue leaves the switch and, since
                                               // EndeP_Lauf is now true, also ends the P_Lauf loop.
                                               // Without it control falls through into the next
                                               // case and overwrites P_sel_ctrl.
                                               if (EndeP_Lauf == true) continue;
                                                     // no break;

                                        case 1:     // odd

                                                for (int p_ctrl = 0; (p_ctrl < P_ende); p_ctrl++)
                                                {
                                                    if (parity[p_ctrl].compareTo("odd") == 0)
                                                    {
                                                        P_sel_ctrl = 2;
                                                        EndeP_Lauf = true;
                                                        break;
                                                    } // if odd aktuelle
                                                }  // p_ctrl

                                               if (EndeP_Lauf == true) continue;
                                                     // no break;

                                        case 2:     // even

                                                for (int p_ctrl = 0; (p_ctrl < P_ende); p_ctrl++)
                                                {
                                                    if (parity[p_ctrl].compareTo("even") == 0)
                                                    {
                                                        P_sel_ctrl = 3;
                                                        EndeP_Lauf = true;
                                                        break;
                                                    } // if even aktuell
                                                } // p_ctrl
                                        break;
                                    } // switch


                                } // for lauf p

                                if (EndeP_Lauf == false) continue; // Parity- loop
                                CalculatedParams[0][3] = P_sel_ctrl;
                            } // wenn Com-Parameter Parity
                        }



                        // BFlow is set to 1 once this loop has run out, and only a searched stage
                        // above resets it to 0. So later passes of a stage that is not searched do
                        // not repeat the same baud rate tries.
                        for (int BLauf = 0; (BLauf < B_ende) && (EndeLauf != true) && (BFlow != 1); BLauf++)   // Baudrate  START
                        {
                            int BaudLauf = Integer.parseInt(_Baudrates_mitO[BLauf]);
                            // Entry 0 is the device's own rate and is skipped when that rate is 0
                            // or less. Later entries skip the rate equal to it. With a device rate
                            // of 19200 the order is 19200, 9600, 38400, 57600, 115200.
                            if (BLauf == 0)
                            {
                                if (DL_DefaultParams[0][0] > 0)
                                    BaudLauf = DL_DefaultParams[0][0];
                                else continue;
                            }
                            else
                            {
                                if ((DL_DefaultParams[0][0] > 0) && (BaudLauf == DL_DefaultParams[0][0])) continue;
                            }

                            CalculatedParams[0][0] = BaudLauf;
                     
                            if (gTracePrio <= 3){
                                 outMessage("TNo.550: Set Parameter:     Baudrate= " + CalculatedParams[0][0] + "\n");
                                 outMessage("TNo.551:   DataBits= " + CalculatedParams[0][1] + "StopBits= " + CalculatedParams[0][2] + "\n");    
                                 outMessage("TNo.551:   Parity= " + CalculatedParams[0][3] + "FlowControl= " + CalculatedParams[0][4] + "\n");      
                            }                   
                            // A fresh array for each try. Its start values from ParamArray are all
                            // overwritten from CalculatedParams.
                            int[] setParams    = { ParamArray[0], ParamArray[1], ParamArray[2], ParamArray[3], ParamArray[4] };
                            for (int k = 0; k < setParams.length; k++)       setParams[k] = CalculatedParams[0][k];
                            if (localSetParams(setParams) != true)
                            {
                                String ERROR11 = "Error: cannot set communication parameters\n";
                                if (gTracePrio <= 3)
                                     outMessage("TNo.556: " + ERROR11);
                            }
                            else
                            {
                                ok = false;   // Quasi Reset, dass alles wieder frei ist.

                                if (gTracePrio <= 3){
                                    outMessage("Treffer. 1  " + ok + "\n");
                                }
                                byte[] SeqData = { 0x1D, (byte)0x05 };  
                                localPortWrite( SeqData, 2000);
                                helper.warten(100);
                                localPortReadCount( 1, 1000 , 53); 
                                // With no reply to the first request, the parameters are applied
                                // again. The request is then repeated once with a longer read
                                // timeout before the set counts as failed.
                                if (helper.numBytes == 0)
                                {
                                    localSetParams(setParams);
                                    if (gTracePrio <= 3)
                                    {
                                        outMessage("Treffer. 1,1    " + ok + "\n");
                                    }

                                    localPortWrite( SeqData, 2000);
                                    helper.warten(100);
                                    localPortReadCount(1, 2000, 53);
                                }
                                if (helper.numBytes == 0)
                                {
                                    ok = false;
                                    if (gTracePrio <= 3){
                                        outMessage("Treffer. 2  " + ok + "\n");
                                    }
                                }
                                else
                                {
                                    ok = true;
                                    if (gTracePrio <= 3){
                                        outMessage("Treffer. 3  " + ok + "\n");
                                    }
                                    byte[] buff1 = helper.readBuffer;  
                                    int Len  = helper.numBytes;

                                    // A set counts as working only when the first request, GET_ID
                                    // and both 0x1D 0x49 queries all answer. A missing reply at
                                    // any step sets ok back to false.
                                    localSetDTR(true);
                   
                                    localPortWrite( INITIALIZE_PRINTER, 2000);

                                    localPortWrite(GET_ID, 2000);            
                                    helper.warten(100); // Der Printer braucht zum Zurückmelden eine Zeit. !
                                    localPortReadCount(1, 1000, 45);
                                    if (helper.numBytes == 0)
                                    {
                                        // One retry, without the extra wait.
                                        localPortWrite(GET_ID, 2000);
                                        localPortReadCount(1, 1000, 45);
                                    }
                                    if (helper.numBytes == 0)
                                    {
                                        ok = false;
                                        if (gTracePrio <= 3){
                                            outMessage("Treffer. 4  " + ok + "\n");
                                        }
                                    }
                                    else
                                    {
                                        byte PrinterID = helper.readBuffer[0];
                                        ok = true;
                                        if (gTracePrio <= 3){
                                            outMessage("Treffer. 5  " + ok + "\n"); 
                                        }

                                        byte[] SeqData1= {(byte)0x1D, (byte) 0x49, (byte) 0x40, (byte) 0x27};  

                                        localPortWrite(SeqData1, 1000);
                                        localPortReadCount(17, 1000, 12);

                                        if (helper.numBytes == 0 )
                                        {
                                            ok = false;
                                            if (gTracePrio <= 3){
                                                outMessage("Treffer. 6  " + ok + "\n");
                                            }
                                        }
                                        else
                                        {
                                            if (helper.numBytes > 0)
                                            {
                                                byte buff[];
                                                buff   =  helper.readBuffer;
                                                Len  =  buff.length;
                                                String Ergebnis = "";
                                                char z;
                                                // Byte 0 is skipped. The text runs from byte 1 to
                                                // the first 0 or CR (0x0D), or else to the end of
                                                // readBuffer. It is only written to the trace.
                                                for (int RI = 1; RI < Len; RI++)
                                                {
                                                    byte b = buff[RI];
                                                    if (b == 0 || b == 0x0D) break;
                                                    z = (char)b;  	
                                                    Ergebnis = Ergebnis + z;
                                                }
                                                ok  = true;
                                                if (gTracePrio <= 3){
                                                    outMessage("Treffer. 7  " + ok + "\n");
                                                }
                                                if (gTracePrio <= 3){
                                                    outMessage("   " + Ergebnis + "\n");
                                                }
                                            }
                                            byte[] SeqData2= { (byte)0x1D, (byte)0x49, (byte)0x40, (byte)0x23};
                                            localPortWrite(SeqData2, 1000);
                                            localPortReadCount(12, 1000, 13);	

                                            if (helper.numBytes == 0 )
                                            {
                                                ok = false;
                                                if (gTracePrio <= 3){
                                                    outMessage("Treffer. 8  " + ok + "\n");
                                                }     
                                            }  
                                            else if (helper.numBytes > 0)
                                            {
                                                byte buff[];
                                                buff   =  helper.readBuffer;
                                                Len  =  buff.length;

                                                String Ergebnis = "";
                                                char z;
                                                for (int RI = 1; RI < Len; RI++)
                                                {
                                                    byte b = buff[RI];
                                                    if (b == 0 || b == 0x0D) break;
                                                    z = (char)b;  	
                                                    Ergebnis = Ergebnis + z;
                                                }
                                                ok = true;
                                                if (gTracePrio <= 3){
                                                    outMessage("Treffer. 9  " + ok + "\n");
                                                }
                                                if (gTracePrio <= 3){
                                                    outMessage("   " + Ergebnis + "\n");
                                                }
                                            }
                                        }
                                    }
                                }
                                Parity_used = getParityName(CalculatedParams[0][3]);
                                FlowCTRL_used = getFlowControlName(CalculatedParams[0][4]);

                                if ( ok != true )
                                {
                                    outMessage(" Connection-Test:(please wait) Baud="+CalculatedParams[0][0] + " Parity=" + Parity_used +" Data=" + CalculatedParams[0][1] + " Stop=" + CalculatedParams[0][2] + " Flow=" + FlowCTRL_used + "\n");
                                    result = -1;
                                    if (gTracePrio <= 3){
                                        outMessage("Treffer. 10 " + ok + "\n");
                                    }
                                }
                                else
                                {
                                    // Success on the very first set, with every loop index 0, is
                                    // not announced. Only a set found by searching is printed.
                                    if (( BLauf == 0)&&(PLauf ==  0)&&(FLauf ==  0)&&(lauf_D ==  0)&&(lauf ==  0))
                                    { // the first tried parameter set is reported without message
                                    }
                                    else
                                    {
                                        outMessage(" Connection-Test is OK: \n");
                                        outMessage("    Baud=" + CalculatedParams[0][0] + " Parity=" + Parity_used + " Data=" + CalculatedParams[0][1] + " Stop=" + CalculatedParams[0][2] + " Flow=" + FlowCTRL_used + "\n");
                                    }
                                    result = 0;
                                    if (gTracePrio <= 3){
                                        outMessage("Treffer. 11 " + ok + "\n");
                                    }
                                }
                            }

                            // Reached both when the test failed and when the parameters could not
                            // be set. With isStartDownload, the printer is asked for its
                            // flash-memory status instead. That request is retried once, and any
                            // reply counts as success.
                            if (result != 0 ){
                                Parity_used = getParityName(CalculatedParams[0][3]);
                                FlowCTRL_used = getFlowControlName(CalculatedParams[0][4]);
                                if (isStartDownload == true){
                                    localPortWrite( GET_SEGMENT_NO_STATUS_OF_FLASH_MEMORY, 4000);
                                    helper.warten(100); 	
                                    localPortReadCount(1, 2000, 54);
                                    if (helper.numBytes == 0)
                                    {
                                        localPortWrite( GET_SEGMENT_NO_STATUS_OF_FLASH_MEMORY, 4000);
                                        localPortReadCount(1, 2000, 54);
                                    }
                                    if (helper.numBytes == 0)
                                    {
                                        result = -1;
                                        outMessage(" Connection-Test:(please wait) Baud="+CalculatedParams[0][0] + " Parity=" + Parity_used +" Data=" + CalculatedParams[0][1] + " Stop=" + CalculatedParams[0][2] + " Flow=" + FlowCTRL_used + "\n");
                                        if (gTracePrio <= 3){
                                            outMessage("Treffer_NFW. 20 " + ok + "\n");
                                        }
                                    }
                                    else
                                    {                      
                                        char PrinterID = (char) helper.readBuffer[0];
                                        int Len  = helper.numBytes;
                                        result = 0;
                                        outMessage(" Connection-Test is OK: \n");
                                        outMessage("    Baud=" + CalculatedParams[0][0] + " Parity=" + Parity_used + " Data=" + CalculatedParams[0][1] + " Stop=" + CalculatedParams[0][2] + " Flow=" + FlowCTRL_used + "\n");
                                        if (gTracePrio <= 3){
                                            outMessage("Treffer_NFW. 21 " + ok + "\n");
                                        }
                                    }
                                }
                            }


                            if (result == 0)
                            {
                                // Copies the working set into ParamArray. EndeLauf then stops
                                // every enclosing loop.
                                for (int g_st=0 ; g_st<setParams.length; g_st++)            ParamArray[g_st] = CalculatedParams[0][g_st];
                                EndeLauf = true;
                                break;
                            }
                        } // Baudrate

                        BFlow = 1;
                    } // Parity

                    // Puts the device's parity back on the port before the next flow pass. Parity
                    // is picked again only if PFlow was reset to 0.
                    if ((SearchComParam.ComParam_Parity == true))
                    {
                        PFlow = 1;
                        CalculatedParams[0][3] = DL_DefaultParams[0][3];
                        localSetParams(CalculatedParams[0]);
                    }
                } // FlowControl

                // Puts the device's flow control back on the port before the next data-bit pass.
                if (SearchComParam.ComParam_Flow == true)
                {
                    FFlow = 1;
                    CalculatedParams[0][4] = DL_DefaultParams[0][4];
                    localSetParams(CalculatedParams[0]);
                }
            }   // DataBits

            // Puts the device's data bits back on the port before the next stop-bit pass.
            if ((SearchComParam.ComParam_Data == true))
            {
                DFlow = 1;
                CalculatedParams[0][1] = DL_DefaultParams[0][1];
                localSetParams(CalculatedParams[0]);
            }

        }  // Stopbits



        // No set worked, so the port goes back to the device's own parameters. "No valid
        // parameters found." is printed whether or not tracing is on.
        if ((result != 0))
        {
            int[] setParams    = { ParamArray[0], ParamArray[1], ParamArray[2], ParamArray[3], ParamArray[4] };
            for (int k = 0; k < setParams.length; k++)       setParams[k] = DL_DefaultParams[0][k];
            if (localSetParams(setParams) != true)
            {
                String  ERROR1 = "Error: cannot set communication parameters\n";
                if (gTracePrio <= 3)
                     outMessage("TNo.560: " + ERROR1);
            }

            String Parameter = "No valid parameters found.\n";
            if (gTracePrio <= 3)
                 outMessage("TNo.561: " + Parameter);
            else 
                 outMessage(Parameter);

        }
        // Cleared on every path except the early USB return.
        TestSema = 0;
        return result;
    }


}
