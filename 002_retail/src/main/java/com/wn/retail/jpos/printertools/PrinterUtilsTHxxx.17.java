package com.wn.retail.jpos.printertools;
import java.awt.event.ItemListener;

/**
 * Printer port access with retries, USB reconnects and timing totals. PortOpenIdent 1 uses
 * portWrite/portRead, and 2 uses the USB calls.
 */
public class PrinterUtilsTHxxx
implements PrinterUtilsConsts, ILUDevice, ItemListener
{
    /**
     * 999 keeps tracing off. Messages are logged only at level 3 or below, or at 11 or 12.
     */
    private int gTracePrio = 999;
    // Timestamps loggen
    private long TotalTime = 0;
    private long TotalTime_Write = 0;
    private long LastTime_Write = 0;
    private long LastWriteBytes = 0;
    private long TotalTime_Read  = 0;
    private long LastTime_Read  = 0;

    private byte[] gTestReadBuffer  = new byte[128];
    private int gTestReadBufferLen = 0;

    private byte[] gPortWriteBuffer = null;

    /**
     * Above zero, this arms a single resend of gPortWriteBuffer after a failed read.
     */
    private int gPortWriteTimeout = 0;              // Zeitueberwachung Port-Write
    private boolean gPortWriteDiscAllow = true;     // Disconnect bei Port-Read oder Port-Write bei Fehler erlaubt ?

    private boolean isPortOpenFlag = false;         // wurde ein Port korrekt geoeffnet ?
    private int PortOpenIdent = 0;
    private String PortOpenName = "";
    private PrinterUtilsHelper helper = null;     // Helper-Klasse fuer Geraetetreiber

    private int locPortWrite(byte[] pszBuffer, int iTimeout)
    {
        int rc = 0;
        int GenRc = 0;
        int GenRcT = 0;
        String PortName = "";
        long TimeWriteStart = System.currentTimeMillis();
        long TimeWriteEnd = 0;
        long GenTime = 0;
        int fLoopExit = 0;
        int fLoopOk = 0;
        int WdhCount = 0;
        int WdhCountT = 0;
        // A null buffer throws here. An empty buffer returns 0 without touching the port.
        int WriteLen = pszBuffer.length;
        PortName = PortOpenName;

        // Tracebyte nur bei gTracePrio = 11 oder 3 prokollieren !

        if (WriteLen == 0)
        {
            if (gTracePrio<=3||gTracePrio==11) outMessage("06_1: Ende: JobField = null \n");
            return 0;
        }

        do
        {
            if ( !isPortOpenFlag )
            {
                fLoopOk = 0;
                GenRc = -1;
                if (gTracePrio<=3||gTracePrio==11) outMessage("06_2: No OpenFlag = "+isPortOpenFlag+"\n");
                break;
            }
            fLoopOk = 0;

            // From the second attempt on, the timeout is at most 600 ms.
            if ( WdhCount>0 && iTimeout > 600 ) iTimeout =600;  // nach 1.Versuch verkuerzter Timeout

            // max. Anzahl Wiederholungen: 2 nach Fehler, sonst 6
            if ( GenRc < 0 ) GenRcT = 2;
            else             GenRcT = 6;
            // The counter is checked before it is incremented. That allows up to 7 attempts
            // normally and up to 3 once the last result was negative. Example: an ident other than
            // 1 or 2 leaves GenRc at 0, so the write retries 7 times with 50 ms pauses and then
            // returns -1.
            if ( WdhCount>GenRcT )
            {
                fLoopOk = 0;
                if (gTracePrio<=3||gTracePrio==11) outMessage("06_4: WDH-ENDE MaxWdh= "+WdhCount+"\n");
                GenRc = -1;
                break;
            }
            if (WdhCount>0 && gTracePrio<=3) outMessage("06_5: Fct-Repeat= "+WdhCount+"\n");


            WdhCount = WdhCount + 1;    // Wdh-Counter

            switch (PortOpenIdent)
            {
                case 1:
                    {
                        // The start time is reset on every attempt, so the recorded write time
                        // covers only the last attempt and what follows it.
                        TimeWriteStart = System.currentTimeMillis();
                        GenRc = helper.portWrite(pszBuffer, iTimeout);
                        TimeWriteEnd = System.currentTimeMillis();
                        break;
                    }
                case 2:
                    {
                        helper.warten(50);                    // kurze Pause vor dem USB-Write

                        TimeWriteStart = System.currentTimeMillis();
                        // USB writes get twice the timeout.
                        GenRc = helper.writeUSB(pszBuffer, iTimeout*2);
                        break;
                    }
            }
            if (PortOpenIdent == 2)
            {
                if ( GenRc < 0)
                {
                    // Any USB write error forces trace level 3. From then on, this and later
                    // traces are logged until a read wrapper resets the level to 999.
                    gTracePrio = 3;
                    String sMsg = "";
                    switch (GenRc)
                    {
                        case -300: sMsg = "unknown error ocured"; break;
                        case -1: sMsg = "timeout error "; break;
                        case -2: sMsg = "error during read/write operation"; break;
                        case -3: sMsg = "error allocating memory"; break;
                        case -4: sMsg = " error"; break;
                        case -10: sMsg = "device is disconnected"; break;
                        case -303: sMsg = "device is not opened."; break;
                        case -301: sMsg = "device is already opened."; break;
                        default: sMsg = "other unknown error ocured"; break;
                    }

                    if (GenRc == -10) gTracePrio = 3;
                    if (gTracePrio<=3||gTracePrio==11||gTracePrio==12) outMessage("06_10: localPortWrite: USB write ERROR: "+sMsg+"\n");

                    // Write - Fehler: bei Disconnect oder nach 6 Versuchen Port neu oeffnen
                    if ( GenRc == -10 || WdhCount==6 )
                    {
                        // The sixth attempt can only be reached through earlier partial writes,
                        // because an error always ends the loop.
                        if (gTracePrio<=3||gTracePrio==11) outMessage("06_11: localPortWrite: USB write ERROR: "+sMsg+" WdhCount= "+WdhCount+"\n");

                        helper.warten(2000);
                        boolean erg8 = localClosePort();
                        if (gTracePrio<=3||gTracePrio==11) outMessage("06_14: Wdh-ClosePort= "+erg8+"\n");
                        erg8 = localOpenPort(PortName, 0x1BD0, 0);
                        if (gTracePrio<=3||gTracePrio==11) outMessage("06_15: Wdh-OpenPort= "+erg8+"\n");
                        if (erg8 == true)
                        {
                            fLoopOk = 0;
                            // A successful reopen still returns -10, so the caller sees the write
                            // as lost and must resend. The loop ends here either way.
                            GenRc = -10;
                        }
                        else
                        {
                            fLoopOk = 0;
                            if (gTracePrio<=3||gTracePrio==11) outMessage("06_16: Error after Disconnect-Close-Open= "+erg8+"\n");
                        }
                    }
                } // ende fehler
                else
                if ( GenRc < WriteLen ) // Daten noch nicht vollstaendig gesendet
                {
                    // The whole buffer is sent again, not just the unsent rest.
                    if ( gTracePrio<=3||gTracePrio==11 ) outMessage("06_18: rc < WriteLen= "+GenRc+" WdhCount= "+WdhCount+"\n");

                    if ( WdhCount<=0 ) WdhCount = 1;       // immer 1.Wiederholung
                    helper.warten(50);

                    fLoopOk=1;
                }
            }// Endif  = USB
            else
            // kein USB
            {
                if ( GenRc < WriteLen ) // Daten noch nicht vollstaendig gesendet
                {
                    // Negative results also count as short here, so errors retry on this path,
                    // limited by the counter to 3 attempts.
                    if ( gTracePrio<=3||gTracePrio==11 ) outMessage("06_20: rc < WriteLen= "+GenRc+" WdhCount= "+WdhCount+"\n");

                    if ( WdhCount<=0 ) WdhCount = 1;       // immer 1.Wiederholung
                    helper.warten(50);

                    fLoopOk=1;
                }
            }
        }
        while( fLoopOk!=0 );

    //Berechnung Zeiten

        TimeWriteEnd = System.currentTimeMillis();
        GenTime = TimeWriteEnd - TimeWriteStart;
        TotalTime = TotalTime + GenTime;
        TotalTime_Write = TotalTime_Write + GenTime;
        LastTime_Write = GenTime;
        // This is negative when the write failed.
        LastWriteBytes = GenRc;
        if ( (gTracePrio<=3||gTracePrio==11) && GenTime>50 ) outMessage("06_21: rc= "+GenRc+" WdhCount= "+WdhCount+" TotalTime= "+TotalTime+" write-time= "+GenTime+"\n");

        if ( WriteLen>GenRc)
        {
            if ( gTracePrio==12 ) outMessage("06_22: rc= "+GenRc+" WdhCount= "+WdhCount+" write-time= "+GenTime+"\n");
        }

        return GenRc;
    }

    /**
     * Recovery runs on -10 always, and on other negative results only when gPortWriteDiscAllow is
     * set. If the port is closed, the first error is returned unchanged.
     */
    private int localPortRead(int iTimeout, int TraceNo)
    {
   // Diese Methode kapselt die Methode "locPortRead().  Wenn diese Funktion
   // einen Fehler (Standard bei Disconnect von USB) zurueckliefert, wird
   // der Status-Auftrag nochmal komplett ohne Wiederholungen abgesetzt
   // und erneut gelesen

        int rc2 = 0;                    // Returncode aus read
        boolean Acquire = false;
        int gPortReadWdh = 0;

        rc2 = locPortRead( iTimeout, TraceNo );

    // Bedingung fuer Reset des Ports = Disconnect oder Fehler mit gPortWriteDiscAllow

        if ( rc2==-10)
        {
            Acquire = true;
        }
        else
        if ( rc2<0 && gPortWriteDiscAllow==true ) Acquire = true;

        if ( Acquire==true )
        {
            if (gTracePrio<=3||gTracePrio==12)
            {
                outMessage( "10_50: rc= "+rc2+" TNo= "+TraceNo+"\n" );
                outMessage( "10_50: isPortOpenFlag= "+isPortOpenFlag+"\n" );
            }

        // Auftrag erneut senden und lesen

            int nRc = 0;

            if ( isPortOpenFlag==true )
            {
                rc2=0;
                gPortReadWdh = 0;
                while( true )
                {
                    nRc = 0;
                    if ( gPortWriteTimeout>0 )
                    {
                        // Resending needs gPortWriteBuffer set whenever gPortWriteTimeout is above
                        // zero, because length is taken from it here.
                        int len = gPortWriteBuffer.length;
                        nRc = localPortWrite(gPortWriteBuffer, iTimeout);
                        gPortReadWdh = gPortReadWdh + 1;
                        if (gTracePrio<=3||gTracePrio==12)
                        {
                            outMessage( "10_52: Wdh:nWrite   rc= "+nRc+" TNo= "+TraceNo+"\n" );
                        }
                    }

                    if ( nRc<0 )            // nicht weitermachen, wenn write-Failure
                    {
                        rc2 = nRc;
                        break;
                    }

                // Read erneut mit gleiche Puffer und Laenge

                    rc2 = locPortRead( iTimeout, TraceNo );
                    gPortReadWdh = gPortReadWdh + 1;
                    if (gTracePrio<=3||gTracePrio==12)
                    {
                        outMessage( "10_53: Wdh:nRead    rc= "+rc2+" TNo= "+TraceNo+"\n" );
                    }

                    if ( rc2>=0 ) break;    // Daten sind komplett
                    // The body always runs once. The stored command is resent at most once and
                    // read once more.
                    break;                  // nur ein Durchlauf
                } // end while

                // Nachricht Ende-while-Loop

                gPortWriteTimeout = 0;
                if (gTracePrio<=3||gTracePrio==12)
                {
                    outMessage( "10_54: rc= "+rc2+" TNo= "+TraceNo+"\n" );
                }
                // This undoes a trace level forced to 3 by an error path.
                gTracePrio = 999;

            } // end if
        } // end if

        return rc2;

    } // end methode


    private int locPortRead(int iTimeout, int TraceNo)
    {
   // Diese Methode kapselt die Methoden "portRead()" und "readUSB()".  Wenn
   // readUSB() einen Disconnect zurueckliefert, wird der Port geschlossen
   // und anschliessend wieder geoeffnet und erneut gelesen

        int GenRcR = 0;
        int GenRc1 = 0;
        int GenRc3 = 0;
        String PortName = "";
        long TimeReadStart = System.currentTimeMillis();
        long TimeReadEnd = 0;
        long GenTime = 0;
        int fLoopOk = 0;
        int WdhCount = 0;
        int TraceNoT = 0;
        String sMsg = "";
        PortName = PortOpenName;
        int maxCount = 10;
        int fTimeCheck = 1;     // Zeitbegrenzung aktiv
        int fForceRepeat = 0;   // Wiederholung erzwingen

        // The buffer is cleared on every call, so it holds only this call's data.
        for (int ii=0;ii<128;ii++) gTestReadBuffer[ii] = 0;
        gTestReadBufferLen = 0;

        // Starting at -1 makes the first pass count 0.
        WdhCount = -1;       // erster Readzugriff
        do
        {
            fLoopOk = 0;                // Wiederholung nur bei Bedarf
            WdhCount = WdhCount + 1;    // Wdh-Counter

            if ( !isPortOpenFlag )
            {
                fLoopOk = 0;
                GenRcR = -1;
                if (gTracePrio<=3||gTracePrio==11)
                {
                    outMessage("10_2: PortOpenFlag = "+isPortOpenFlag+" TNo= "+TraceNo+"\n");
                }
                break;
            }

         // Wiederholungen auf den doppelten Timeout begrenzen

            if ( fTimeCheck==1
            && (System.currentTimeMillis()-TimeReadStart)>=iTimeout+iTimeout )  // Zeitbegrenzung
            {
                // The cap is checked only between passes, so one USB read can run past it.
                // Example: iTimeout 500 gives a 1000 ms cap, but each readUSB may wait 5000 ms.
                fLoopOk = 0;
                if (gTracePrio<=3||gTracePrio==12) outMessage("10_4: WDH-ENDE MaxWdh= "+WdhCount+"\n");
                GenRcR = -1;
                break;
            }

            switch (PortOpenIdent)
            {
                case 1:
                    {
                        helper.portRead(iTimeout);

                        // The result of portRead is ignored. When bytes arrive, GenRcR keeps its
                        // earlier value, which is 0 on the first pass. Only the USB branch sets a
                        // repeat, so other ports read once.
                        if ( helper.numBytes==0) GenRcR = -1;
                        break;
                    }
                case 2:
                    {
                        helper.warten(50);

                        // USB reads wait ten times iTimeout.
                        GenRcR = helper.readUSB(iTimeout*maxCount);

                        if ( GenRcR>=0 )
                        {
                            GenRc1 = helper.numBytes;

                            // Each byte lands at the same index in gTestReadBuffer that it has in
                            // readBuffer, so repeated reads accumulate. More than 128 bytes in one
                            // call throws ArrayIndexOutOfBoundsException.
                            for ( int ii=gTestReadBufferLen; ii<gTestReadBufferLen+GenRc1; ii++ )
                            {
                                gTestReadBuffer[ii] = helper.readBuffer[ii];
                            }
                            gTestReadBufferLen = gTestReadBufferLen + GenRc1;
                        }
                        break;
                    }
            }

            if (PortOpenIdent == 2)
            {
                if ( GenRcR < 0)
                {
                    switch (GenRcR)
                    {
                        case -300: sMsg = "unknown error ocured"; break;
                        case -1: sMsg = "timeout error "; break;
                        case -2: sMsg = "error during read/write operation"; break;
                        case -3: sMsg = "error allocating memory"; break;
                        case -4: sMsg = " error"; break;
                        case -10: sMsg = "device is disconnected"; break;
                        case -303: sMsg = "device is not opened."; break;
                        case -301: sMsg = "device is already opened."; break;
                        default: sMsg = "other unknown error ocured"; break;
                    }
                    if (GenRcR == -10) gTracePrio = 3;
                    if (gTracePrio<=3||gTracePrio==11||gTracePrio==12) outMessage("10_10: localPortRead: USB read ERROR: "+sMsg+"\n");

                    if ( GenRcR == -10) // Disconnect: Port neu oeffnen
                    {
                        if (gTracePrio<=3) outMessage("10_12: USB_ERROR_DISCONNECT \n");

                        if (gTracePrio<=3) outMessage("10_14: Wdh-ConnectCount = "+WdhCount+"\n");

                        helper.warten(2000);
                        boolean rc1 = localClosePort();
                        if ( rc1==false && (gTracePrio<=3||gTracePrio==11) ) outMessage("10_18: Wdh-ClosePort= "+rc1+"\n");
                        rc1 = localOpenPort(PortName,0x1BD2,0);
                        if ( rc1==false && (gTracePrio<=3||gTracePrio==11) ) outMessage("10_19: Wdh-OpenPort= "+rc1+"\n");
                        // After a reopen the loop reads again, still under the time cap. If the
                        // reopen fails, -10 is returned.
                        if (rc1 == true ) fLoopOk = 1;
                    }
                } // ende fehler
                else                    // Read ok, no Error
                {
                    if ( fTimeCheck==1 )
                    {
                    // innerhalb des Timeouts erneut lesen

                        GenTime = System.currentTimeMillis() - TimeReadStart;
                        if ( GenTime < iTimeout )
                        {
                            if (gTracePrio<=3||gTracePrio==12)
                            {
                                outMessage("10_20: time less timeout= "+(int)GenTime+" "+iTimeout+" TNo= "+TraceNo+"\n");
                            }

                            // For the first 500 ms reads always repeat. After that they stop once
                            // data is present and the last read brought nothing. Example: with
                            // iTimeout 1000, reading repeats until 500 ms, then until an empty
                            // read follows data or 1000 ms have passed.
                            if ( GenTime<500 ) fLoopOk = 1;             // Wiederholung
                            else
                            if ( fForceRepeat==1 ) fLoopOk = 1;         // Wiederholung
                            else
                            if ( gTestReadBufferLen>0 && GenRc1==0 )  // Daten vorhanden, letzter Read leer
                            {
                                fLoopOk = 0;
                            }
                            else
                            {
                                fLoopOk = 1;             // Wiederholung i.O.
                            }

                            if ( fLoopOk==1 ) helper.warten(50);
                        }
                    }
                } // ende ok
            }
        }
        while( fLoopOk!=0 );        // fLoopOk = 0 : Schleifenabbruch

    //Berechnung Zeiten

        TimeReadEnd = System.currentTimeMillis();
        // Read time spans the whole loop, including retries and the 2000 ms reopen waits.
        GenTime = TimeReadEnd - TimeReadStart;
        TotalTime = TotalTime + GenTime;
        TotalTime_Read = TotalTime_Read + GenTime;
        LastTime_Read = GenTime;

        if ( (gTracePrio<=3||gTracePrio==11) && GenTime>100 )
        {
            outMessage("10_22: rc= "+GenRcR+" TNo= "+TraceNo+WdhCount+" TotalTime= "+TotalTime+" read-time= "+GenTime+"\n");
        }

        return GenRcR;
    }

    /**
     * This works like localPortRead but uses locPortReadCount. When tracing is on, the
     * helper.numBytes bytes of readBuffer are dumped after recovery.
     */
    private int localPortReadCount(int anzBytes, int iTimeout, int TraceNo)
    {
   // Diese Methode kapselt die Methode "locPortReadCount().  Wenn diese Funktion
   // einen Fehler (Standard bei Disconnect von USB) zurueckliefert, wird
   // der Status-Auftrag nochmal komplett ohne Wiederholungen abgesetzt
   // und erneut gelesen

        int rc2 = 0;                    // Returncode aus read
        boolean Acquire = false;
        int gPortReadWdh = 0;

        rc2 = locPortReadCount( anzBytes, iTimeout, TraceNo );

    // Bedingung fuer Reset des Ports = Disconnect oder Fehler mit gPortWriteDiscAllow

        if ( rc2==-10)
        {
            Acquire = true;
        }
        else
        if ( rc2<0 && gPortWriteDiscAllow==true ) Acquire = true;

        if ( Acquire==true )
        {
            if (gTracePrio<=3||gTracePrio==12)
            {
                outMessage( "12_50: rc= "+rc2+" TNo= "+TraceNo+"\n" );
                outMessage( "12_50: isPortOpenFlag= "+isPortOpenFlag+"\n" );
            }

        // Auftrag erneut senden und lesen

            int nRc = 0;

            if ( isPortOpenFlag==true )
            {
                if (gTracePrio<=3||gTracePrio==12)
                {
                    outMessage( "12_51: rc= "+rc2+" TNo= "+TraceNo+"\n" );
                }
                rc2=0;
                gPortReadWdh = 0;
                while( true )
                {
                    nRc = 0;
                    if ( gPortWriteTimeout>0 )
                    {
                        int len = gPortWriteBuffer.length;
                        nRc = localPortWrite(gPortWriteBuffer, iTimeout);
                        gPortReadWdh = gPortReadWdh + 1;
                        if (gTracePrio<=3||gTracePrio==12)
                        {
                            outMessage( "12_52: Wdh:nWrite   rc= "+nRc+" TNo= "+TraceNo+"\n" );
                        }
                    }

                    if ( nRc<0 )            // nicht weitermachen, wenn write-Failure
                    {
                        rc2 = nRc;
                        break;
                    }

                // Read erneut mit gleiche Puffer und Laenge

                    rc2 = locPortReadCount( anzBytes, iTimeout, TraceNo );
                    gPortReadWdh = gPortReadWdh + 1;
                    if (gTracePrio<=3||gTracePrio==12)
                    {
                        outMessage( "10_53: Wdh:nRead    rc= "+rc2+" TNo= "+TraceNo+"\n" );
                    }

                    if ( rc2>=0 ) break;    // Daten sind komplett
                    break;                  // nur ein Durchlauf
                } // end while

        // Nachricht Ende-while-Loop

                gPortWriteTimeout = 0;
                if (gTracePrio<=3||gTracePrio==12)
                {
                    outMessage( "12_52: rc= "+rc2+" AnzBytes= "+(int)helper.numBytes+" TNo= "+TraceNo+"\n" );
                    if (helper.numBytes>0)
                    {
                        for ( int ii=0; ii<(int)helper.numBytes; ii++)
                        {
                            outMessage( "12_53: rc= "+rc2+" Byte "+ii+" = "+helper.readBuffer[ii]+"\n" );
                        }
                    }
                }

                gTracePrio = 999;

            } // end if
        } // end if

        return rc2;
    }

}

/*
End of PrinterUtilsTHxxx
*/
