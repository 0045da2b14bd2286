package com.wn.retail.jpos.printertools;
import java.awt.Checkbox;
import java.awt.event.ItemListener;

/**
 * Thermal printer helper: changes the serial parameters, opens and closes the port over USB or COM
 * through helper, and writes to it. gTracePrio gates tracing: 3 or below traces everything, 11 and
 * 12 pick subsets, and 999 traces nothing.
 */
public class PrinterUtilsTHxxx implements PrinterUtilsConsts, ILUDevice, ItemListener {
    private String gPrinterName = "";
    private int gPrinterTypeID = 0;
    private int gTracePrio = 999;
    private byte[] gPortWriteBuffer = null;
    private int gPortWriteTimeout = 0;
    private boolean gPortWriteDiscAllow = true;
    private boolean isPortOpenFlag = false;
    private int PortOpenIdent = 0;
    private String PortOpenName = "";

    private static final byte[] SELECT_DEVICE_PRINTER = {0x1B, 0x3D, 0x01};

    /**
     * One row of five values. comParamsNew is filled as baud, data bits, stop bits, parity, flow
     * (see the assignments below).
     */
    private int[][] comParamsSave = {{19200, 8, 1, 1, 3}};
    private int[][] comParamsNew = {{19200, 8, 1, 1, 3}};
    private boolean bComParamActiv = false;
    private Checkbox checkbox_isNullModem = new Checkbox("using a nullmodem cable");

    private ILUGui main = null;
    private PrinterUtilsHelper helper = null;
    private boolean usegui;
    private String deviceType = null;

    /**
     * Parallel table: the name and the ID at the same index belong together. TH320 appears twice,
     * so both 43 and 31 mean TH320.
     */
    private String[] TabPrinterName = {"TH210", "TH220", "TH320", "TH320", "TH420"};   //Liste aller Thermodrucker
    private int[]    TabPrinterID   = {36,      37,      43,      31,      42};

    public class cl_SearchComParam
    {
       boolean ComParam_Stop   = false;
       boolean ComParam_Data   = false;
       boolean ComParam_Flow   = false;
       boolean ComParam_Parity = false;
    }

    private int SetSerialInterfaceParameters( String port_name, int baudrate, int databits, int stopbits, int parity, int flowcontrol) {
        int rc = 0;
        int           int_ff_Flag   = 0;
        int flowcontrol_param = flowcontrol;
        String        ctr_flow      = "";
        boolean       b_NullModem   = false;

        if (null != main) {
            ctr_flow      = main.getSelectedFlowControl();
            // Choosing hardware flow control makes the new row's flow value 0 instead of the
            // flowcontrol argument.
            if (ctr_flow.compareTo("hardware") == 0)	  int_ff_Flag = 1;
        }

        b_NullModem     = checkbox_isNullModem.getState();

        if (gTracePrio <= 3) {
            outMessage("TNo.xxx2: port       = " + port_name + "\n");
        }
        if (gTracePrio <= 3) {
            outMessage("TNo.xxx2: Baudrate   = " + baudrate + "\n");
        }
        if (gTracePrio <= 3) {
            outMessage("TNo.xxx2: Parity     = " + parity + "\n");
        }
        if (gTracePrio <= 3) {
            outMessage("TNo.xxx2: DataBits   = " + databits + "\n");
        }
        if (gTracePrio <= 3) {
            outMessage("TNo.xxx2: StopBits   = " + stopbits + "\n");
        }
        if (gTracePrio <= 3) {
            outMessage("TNo.xxx2: FlowControl= " + flowcontrol + "\n");
        }
// ----------------------------------------------------------------------------------------------------------------------------------
        if( 0 == port_name.compareToIgnoreCase("USB") ) {
            outMessage("Error:  No COM-Interface " + "\n");
            return -1;
        }
// -------------------------------------------------------------
        RS232ParameterFactory.RS232Params rs232Params = this.getRS232Params(port_name);
        int[] rs232ParamArray = rs232Params.getParamArrayBaudDataParityStopFlow();
        // The parameter array must hold at least five entries.
        for (int i = 0; i < 5; i++)
        {
            comParamsSave[0][i] = rs232ParamArray[i];
        }
// -------------------------------------------------------------
        if (gTracePrio <= 3) {
            outMessage("\n TraceMarke 1\n \n");
        }

        // Without the GUI, the port is neither opened nor checked here, and main must be non-null
        // when usegui is true.
        if( this.usegui) {
            main.appendMessage("************ Set Serial Interface Parameters " + this.gPrinterName + " ************\n");

// .....................Open COM-Port..........................
            boolean bPortRet = connect(port_name);
            if( ! bPortRet) {
                outMessage("Error: Port " + port_name + " not connect" + "\n");
                return -1;
            }

// .....................Check printer type ....................
            String [] inPrinterName_ptr = new String[1];
            // If the type ID is in no table entry, inPrinterName_ptr[0] stays null and the message
            // below prints "null".
            boolean bTest1 = TestForValid_Printer( inPrinterName_ptr);
            if( ! bTest1 ) {
                outMessage("\n Error: Printer selection isn't correct. " + "\n");
                outMessage("   Selected printer : " + gPrinterName + "\n");
                outMessage("   Connected printer: " + inPrinterName_ptr[0] + "\n");
                return -1;
            }

        }
// ............................................................
        if (gTracePrio <= 3) {
            outMessage("\n TraceMarke 2 \n \n");
        }

        cl_SearchComParam  sCom = new cl_SearchComParam();
        sCom.ComParam_Stop    = false;
        sCom.ComParam_Data    = false;
        sCom.ComParam_Flow    = false;
        sCom.ComParam_Parity  = true;

        int in = 1;

        if (gTracePrio <= 3) {
            outMessage("\n TraceMarke 3 \n \n");
        }

        int[] com_param_struct_new = new int[5];
        for (int i = 0; i < 5; i++)
        {
            com_param_struct_new[i] = rs232ParamArray[i];
        }
        if (int_ff_Flag != 0)	com_param_struct_new[4] = 0;
        else	 com_param_struct_new[4] = flowcontrol;
        com_param_struct_new[0] = baudrate;
        com_param_struct_new[1] = databits;
        com_param_struct_new[2] = stopbits;
        com_param_struct_new[3] = parity;
        for (int i = 0; i < 5; i++)
        {
            comParamsNew[0][i] = com_param_struct_new[i];
        }
        if (gTracePrio <= 3) {
            outMessage("\n TraceMarke 4 \n \n");
        }

// ---------------------------------------------
        bComParamActiv  = true;
        rc = ChangeComParameter( port_name, ctr_flow, b_NullModem );
        if( 0 > rc ) {
           outMessage(" Error: cannot set new COM-Parameters " + "\n");
        }
        bComParamActiv  = false;

        if (gTracePrio <= 3) {
            outMessage("\n TraceMarke 5 \n \n");
        }

        // The port is closed on success and on failure. A negative rc is only logged and still
        // returned.
        boolean bRet = localClosePort ();
        if ( bRet )  outMessage( port_name + " closed" + "\n");

        return (rc);
    }

//------------------------------------------------  prueft den angeschlossenen Drucker ------------------
// return = true:   the printer type ID matches the selected printer name
// return = false:  otherwise; inPrinterName_ptr[0] gets the name belonging to the type ID
//------------------------
   private boolean TestForValid_Printer( String[] inPrinterName_ptr )
   {
       boolean bRetVal      = false;

       int i          = 0;
       int in         = 0;
       int in2        = 0;

       // Stops at the first entry whose ID matches. If no ID matches, the result is false and
       // inPrinterName_ptr is left as it was. Example: ID 43 with name "th320" gives true (case is
       // ignored). ID 43 with "TH420" gives false and puts "TH320" in the slot.
       while ( i < TabPrinterID.length ) {
           if( gPrinterTypeID != TabPrinterID[i] ) { i++; continue; }
              if( 0 == gPrinterName.compareToIgnoreCase (TabPrinterName[i]) ) 		{bRetVal = true; break;}
              else																	inPrinterName_ptr[0] = TabPrinterName[i];
              break;
       }

       return(bRetVal);
   }

// ===================================== Printer reset ====================================
// Waits, then on USB reopens the port until it is open (polling up to maxOpen times) and
// sends the printer select command. Other ports return true at once.
//-------------------------
private boolean localPrinterReset (String port_name, int TimeOut, int TNo) {
    int i        = 0;
    int j        = 0;
    int maxOpen  = 10;   // UNGEWÖHNlich VIEL
    int openplay = 3000;
    int openins  = 0;
    int ret = 0;
    boolean bRetVal = false;

    // The wait applies to every port. Non-USB ports then report success without reopening.
    helper.warten(TimeOut);

    if( 0 != port_name.compareToIgnoreCase("USB") )   return (true);

// ---------------------------------------- REINIT ---------------------------------------
    do {
         if ( gTracePrio <= 3 || gTracePrio == 11 || gTracePrio == 12 ) 
         outMessage("localPrinterReset: OpenPort_Start:  " + "\n");
         boolean bClosePortRet = localClosePort();
         bRetVal = localOpenPort(port_name, TNo, 1);
         if ( gTracePrio <= 3 || gTracePrio == 11 || gTracePrio == 12 ) 
         outMessage("localPrinterReset: bRet = " + bRetVal + " " + "\n");
         if( bRetVal == false ) {                     //  ERROR DISCONNECT
            openins++;
            helper.warten( openplay  );
            if ( gTracePrio <= 3 || gTracePrio == 11 || gTracePrio == 12 )
            outMessage("localPrinterReset: polling= " + openins + " " + "\n");
            // Polling ends once openins passes maxOpen, that is on the 11th failure, after about
            // 11 x 3000 ms of waits plus the open retries. A last open with open_konst 0 then
            // traces its errors, and its result is returned.
            if ( openins > maxOpen ) {
               bRetVal = localOpenPort(port_name, TNo, 0);
               return(bRetVal);
            }
         }
         else {
            if ( gTracePrio <= 3 || gTracePrio == 11 || gTracePrio == 12 )
            outMessage("localPrinterReset: WriteTest_Start:  "  + "\n");

            // The result of the select command is only traced. The loop ends because the port
            // opened, not because the write succeeded.
            ret = localPortWrite( SELECT_DEVICE_PRINTER, 3000);

            if ( gTracePrio <= 3 || gTracePrio == 11 || gTracePrio == 12 )
            outMessage("localPrinterReset: WriteTest_End: lRet= " + ret + " " + "\n");
         }
    }
    while ( bRetVal == false );

    return( bRetVal );
}

//============================ PORT =====================


// =====================================------ localOpenPort / localClosePort----=========================================================

// -------------------------------------------------------------
// Öffnet den Port, fasst ggf. den Disconnect auf USB auf, entscheidet in Rückgabeparameter, ob weiter gemacht werden darf.
// -------------------------------------------------------------
// INPUT:
//           gPortWriteDiscAllow   = true   (Disconnect is allowed)
//                                   false  (no Disconnect)



 private boolean localOpenPort (String port_name, int TNo, int open_konst) {
      int i        = 0;
      int j        = 0;
      String Err_Txt = "";
      boolean bRetVal = false;
      boolean bWdhFlag = false;
      int    wdhzahl = 0;
      int    wdhmax  = 2;
      int    debug   = 0;

    // Set before the open; it ends as 2 for USB, 1 for COM or 0 when the open failed.
    PortOpenIdent = 2;
    PortOpenName = port_name;
// A second USB open first closes the USB handle. A COM port is just opened again.
if( isPortOpenFlag ) {            // wenn zweite Verbindungsaufnahme mit der selben Portnr.,
    if ( gTracePrio <= 3 || gTracePrio == 11 || gTracePrio == 12 )
        outMessage("01_2: Port was already open.  TNo= " + TNo + "\n");
            if (0 == port_name.compareToIgnoreCase("USB")) {
                helper.closeUSB();
            }
}

// -------------------------
   if( 0 == port_name.compareToIgnoreCase("USB") ) {
       // wdhzahl is checked before it is incremented, so at most three USB opens run (wdhzahl 0,
       // 1, 2) before the loop breaks with isPortOpenFlag false.
       do{
           if( wdhzahl++ > wdhmax ) {
               i = -1;				   //-------< h i e r   abbrechen >----
               if( (gTracePrio <= 3 || gTracePrio == 11 || gTracePrio == 12 )   &&
                   (open_konst == 0) )            // Wenn resettingVERSUCH kommt ker ERROR!
                   {
                   outMessage("01_4: USB_ERROR_DISCONNECT TNo= "  + TNo + "\n");
                   outMessage("01_6: localOpenPort: USB open ERROR: " +  Err_Txt  + "\n");
                   }
               break;
           }

           // Together with the 2000 ms wait before closeUSB on a failed open, retries are about 4
           // s apart.
           if( bWdhFlag ) helper.warten(2000L);
           bWdhFlag      = false;
           int rc = 0;
           // deviceType must be set before a USB open; compareTo on a null deviceType throws
           // NullPointerException.
           if( 0 == deviceType.compareTo("TH210") )            rc = helper.openUSB( 2727, 768, 0, 0);
           else if( 0 == deviceType.compareTo("TH320") )       rc = helper.openUSB( 2727, 774, 0, 0);
           else if( 0 == deviceType.compareTo("TH420") )       rc = helper.openUSB( 2727, 776, 0, 0);
           else outMessage("Internal Error: DEVICE_TYPE unexpected" + "\n");

           if( rc < 0) {
               isPortOpenFlag      = false;
               switch (rc)
               {
                  case -303:  Err_Txt = "device is not opened.";
                                                break;
                  case -301:  Err_Txt = "device is already opened.";
                                                break;
                  case -300:  Err_Txt = "unknown error ocured";
                                                break;
                  case -10:   Err_Txt = "device is disconnected";
                                                break;
                  case -4:    Err_Txt = " error";
                                                break;
                  case -3:    Err_Txt = "error allocating memory";
                                                break;
                  case -2:    Err_Txt = "error during read/write operation";
                                                break;
                  case -1:    Err_Txt = "timeout error ";
                                                break;
                  default:    Err_Txt = "other unknown error ocured";
                                                break;
               }

               if( (gTracePrio <= 3 || gTracePrio == 11 || gTracePrio == 12 ) &&
                   (open_konst == 0) )            // Wenn resettingVERSUCH kommt ker ERROR!
                   {
                   outMessage("localOpenPort: USB open ERROR: " +  Err_Txt  + "\n");
                   }

               if( (gTracePrio <= 3 || gTracePrio == 11 || gTracePrio == 12 ) &&
                   (open_konst == 0) )
               outMessage("01_8: localOpenPort: USB open ERROR: " +  Err_Txt + " rc= " + rc + " TNo= " + TNo + "\n");

               if( rc == -10) {
                   helper.warten(2000L);
                   helper.closeUSB();
                   bWdhFlag = true;     //--------------W I R D   W I E D E R H O L T   ------------------------
               }
               else if( rc == -301 && gPortWriteDiscAllow) {
                   if( (gTracePrio <= 3 || gTracePrio == 11 || gTracePrio == 12 ) &&
                   (open_konst == 0) )
                   outMessage("01_9: localOpenPort: USB open wird akzeptiert " + "\n");
                   isPortOpenFlag      = true;    //-----------------
                   bWdhFlag      = false;   //-----------------
                   rc            = 0;       //-----------------
               }
               else if ( rc == -2 && gPortWriteDiscAllow ) {
                   if( (gTracePrio <= 3 || gTracePrio == 11 || gTracePrio == 12 ) &&
                   (open_konst == 0) )
                   outMessage("01_10: localOpenPort: USB open wird akzeptiert " + "\n");
                   isPortOpenFlag      = true;    //-----------------
                   bWdhFlag      = false;   //-----------------
                   rc            = 0;       //-----------------
               }
               else { //alles andere
                   helper.warten(2000L);
                   helper.closeUSB();
                   bWdhFlag = true;     //--------------W I R D   W I E D E R H O L T   ------------------------
               }
           }
           else {
               isPortOpenFlag      = true;
           }  // ENDIF
           if ( isPortOpenFlag) {
               PortOpenIdent = 2;
               PortOpenName = port_name;
           }
           else
           PortOpenIdent = 0;
           if( (gTracePrio <= 3 || gTracePrio == 11 ) && (open_konst == 0) )
           outMessage("01_12: USB-Port-Flag= " + isPortOpenFlag + " WdhFlag= " + bWdhFlag + "\n");
       } while ( bWdhFlag );

 }

 else {
           // If the first open fails, the port is closed once (exceptions ignored) and reopened
           // only if that close reported true.
           bRetVal = helper.openPort(port_name);
           if( bRetVal ) {
               isPortOpenFlag      = true;
               if (gTracePrio <= 3 || gTracePrio == 11)
                  {outMessage("01_14: COM-Port is open. " + "\n");}
           }
           else {
               boolean bClose = false;
               try {
                  bClose = helper.closePort();
               }
               catch(Exception ex)    { ; }

               if( bClose ) {
                  isPortOpenFlag      = false;
                  bRetVal = helper.openPort(port_name);
                  if( bRetVal ) {
                         isPortOpenFlag      = true;
                         if (gTracePrio <= 3 || gTracePrio == 11)
                            {outMessage("01_16: Port is open. " +  "\n");}
                  }
                  else  {
                         isPortOpenFlag      = false;
                         if (gTracePrio <= 3 || gTracePrio == 11)
                            {outMessage("01_18: Error Port is't open." + "\n");}
                  }
               }
               else {
                   isPortOpenFlag      = false;
                   if (gTracePrio <= 3 || gTracePrio == 11)
                      {outMessage("01_20: Error Port is't open." + "\n");}
               }
           }  // ENDIF
           if ( isPortOpenFlag) {
               PortOpenIdent = 1;
               PortOpenName = port_name;
           }
           else
               PortOpenIdent = 0;
 }

    if ( gTracePrio <= 3 || gTracePrio == 11 || gTracePrio == 12 ) {
        outMessage("01_22 PortOpen = " + isPortOpenFlag + " TNo= " + TNo + "\n");
    }
    if ( isPortOpenFlag ) {
         if( debug == 1)  gTracePrio = 999;  //*********************** DEBuG SCHALTER               ******
    }

    // For COM this equals bRetVal; for USB bRetVal is not used.
    return (isPortOpenFlag);
 } // localOpenPort



//------------------------------------------------  schliesst den Port ------------------
// return = true:   Port is closed (or was already closed)
// return = false:  Error
//------------------------
 private boolean localClosePort () {
    int i        = 0;
    int j        = 0;
    boolean bRet = false;
    String Port_Intern = "";
    String convert     = "";

    Port_Intern   = PortOpenName;
// An already closed port returns true without calling helper.
if( !isPortOpenFlag ) {
    if ( gTracePrio <= 3 || gTracePrio == 11 || gTracePrio == 12 )
    outMessage("04_2: Port was already closed.  " + "\n");
    return(true);
}

    // A flagged-open port with no stored name returns false and stays flagged open.
    if( 0 == Port_Intern.compareToIgnoreCase("") ){
            outMessage("04_5: localClosePort: PortName: " + PortOpenName + "\n");
            return(false);
    }
    else {
         if( 0 == Port_Intern.compareToIgnoreCase("USB") ) {
               int rc = helper.closeUSB();
               if( rc < 0)    {
                  bRet     = false;
                  String Err_Txt = "";
                  switch (rc) {
                      case -303:   Err_Txt = "device is not opened.";
                                                         break;
                      case -300:   Err_Txt = "unknown error ocured";
                                                         break;
                      case -10:    Err_Txt = "device is disconnected";
                                                         break;
                      case -4:     Err_Txt = " error";
                                                         break;
                      case -3:     Err_Txt = "error allocating memory";
                                                         break;
                      case -2:     Err_Txt = "error during read/write operation";
                                                         break;
                      case -1:     Err_Txt = "timeout error ";
                                                         break;
                      default:     Err_Txt = "other unknown error ocured";
                                                         break;
                  }
                  outMessage("04_4: localClosePort: USB ERROR: " + Err_Txt + "\n");
               }
               else
                  bRet = true;
         }
        else {
             if ( gTracePrio <= 3 || gTracePrio == 11 || gTracePrio == 12 )
              outMessage("04_5: localClosePort: PortName: " + PortOpenName + "\n");
             bRet = helper.closePort();
        }

        // The flag is cleared even when closing failed, so a later close call does not retry the
        // helper close.
        if ( bRet ){
             if ( gTracePrio <= 3 || gTracePrio == 11 || gTracePrio == 12 )
                outMessage("04_6: Port is closed. " + "\n");
             isPortOpenFlag = false;
        } else {
             isPortOpenFlag = false;
             if ( gTracePrio <= 3 )
             outMessage("04_8: Error at closing the Port " + "\n");
        }

        if( isPortOpenFlag ) {
            PortOpenIdent = 0;
            PortOpenName = "";
        }
        else {
            PortOpenIdent  = 0;
            PortOpenName = "";
        }
        if ( gTracePrio <= 3 || gTracePrio == 11 || gTracePrio == 12 )
        outMessage("04_10: Port is closed.  " + "\n");
        return(bRet);
    }
 } // localClosePort
 //=======------------------------------  Schreibt auf den Treiber . . . . ---------------------------------------------------

 // On rc -10 the write is repeated once if the port is still open; the data is kept in gPortWriteBuffer.
 private int localPortWrite (byte[] jWrite, int jTimeoutMillis) {
    int i = 0;
    int j = 0;
    int    jRetVal = 0;
    byte[] jWrite2;
    int    jLen  = 0;

      jLen = jWrite.length;
      // The copy exists only for tracing. The 5 extra bytes make indices 0 to 3 valid for short
      // data; for the 3-byte select command, jWrite2 has 8 bytes and index 3 is 0.
      jWrite2 = new byte[jLen+5];

// ---- Schreiben
      jRetVal = locPortWrite(jWrite, jTimeoutMillis);     // sendet Daten an den Treiber
      // Only a disconnect (-10) is retried, only once, and only while the port is still flagged
      // open.
      if ( jRetVal == -10) {
//
      for (i=0; i<5; i++) jWrite2[i] = 0;
      for (i=0; i<jLen; i++) jWrite2[i] = jWrite[i];
         if ( gTracePrio <= 3 || gTracePrio == 12 ) {
            outMessage("06_50: rc= " + jRetVal + " jLen= " + jLen + " wJob= " + jWrite2[0] + " " + jWrite2[1] + " " + jWrite2[2] + " " + jWrite2[3] + "\n");
            outMessage("06_50: isPortOpenFlag= " + isPortOpenFlag  + "\n");
         }
      if ( isPortOpenFlag ) {
           if ( gTracePrio <= 3 || gTracePrio == 12 ) {
               outMessage("06_51: rc= " + jRetVal + " jLen= " + jLen + " wJob= " + jWrite2[0] + " " + jWrite2[1] + " " + jWrite2[2] + " " + jWrite2[3] + "\n");
            }
           jRetVal = locPortWrite(jWrite, jTimeoutMillis);     // sendet Daten an den Treiber
           if ( gTracePrio <= 3 || gTracePrio == 12 ) {
              outMessage("06_52: rc= " + jRetVal + " jLen= " + jLen + " wJob= " + jWrite2[0] + " " + jWrite2[1] + " " + jWrite2[2] + " " + jWrite2[3] + "\n");
           }
           // After a retry all tracing is switched off for the rest of the object's life.
           gTracePrio = 999;
      }
      }

      // Kept even when the write failed; the timeout is stored as 0 when a disconnect is not
      // allowed.
      gPortWriteBuffer = new byte[jLen];
      for (i=0; i<jLen; i++)
             gPortWriteBuffer[i] = jWrite[i];
      gPortWriteTimeout = jTimeoutMillis;
      if( ! gPortWriteDiscAllow ) gPortWriteTimeout = 0;

      return( jRetVal );
    } // localPortWrite

}
