package com.wn.retail.jpos.printertools;
import com.wn.retail.jpos.comm.CommException;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileInputStream;

    public class PrinterUtilsTHxxx implements PrinterUtilsConsts, ILUDevice, ItemListener
      {

          /**
           * Added to the read timeout of the first sector selection in the download loop.
           */
          private static int ragnar = 2000;

    private String gPrinterName = "";
    /**
     * With 3 or less, messages get a trace number prefix; 11 and 12 add extra output. The default
     * of 999 shows only plain messages.
     */
    private int gTracePrio = 999;
    private boolean isFirmwareCorrupt = false;

    private long TotalTime = 0;
    private long TotalTime_Write = 0;
    private long LastTime_Write = 0;
    private long TotalTime_Read = 0;
    private long LastTime_Read = 0;

    private boolean isPortOpenFlag = false;
    /**
     * Answers whose first byte is not ACK are treated as errors only when this is 1.
     */
    private int PortOpenIdent = 0;

    /**
     * Block address of the flash write in progress, or -1 when none is waiting for an answer.
     */
    private int gFlashAddress_Act = -1;

    private static final byte[] arACK = {
        (byte) 0x06
    };

    private static final byte[] DISABLE_ASB = {
        (byte) 0x1D, (byte) 0x61, (byte) 0x00
    };
    private static final byte[] GET_ROM_VERSION = {
        (byte) 0x1D, (byte) 0x49, (byte) 0x03
    };
    private static final byte[] SELECT_DEVICE_PRINTER = {
        (byte) 0x1B, (byte) 0x3D, (byte) 0x01
    };
    private static final byte[] INITIALIZE_PRINTER = {
        (byte) 0x1B, (byte) 0x40
    };

    private static final byte[] START_DOWNLOAD = {
        (byte) 0x1b, (byte) 0x5b, (byte) 0x7d
    };
    private static final byte[] END_DOWNLOAD = {
        (byte) 0x1d, (byte) 0xff
    };
    private static final byte[] GET_BOOT_SECTOR_FIRMWARE_PART_NO = {
        (byte) 0x1d, (byte) 0x00
    };
    private static final byte[] GET_SEGMENT_NO_STATUS_OF_FLASH_MEMORY = {
        (byte) 0x1d, (byte) 0x01
    };
    private static final byte[] SELECT_FLASH_MEMORY_SECTOR = {
        (byte) 0x1d, (byte) 0x02, (byte) 0x00
    };
    private static final byte[] GET_MAIN_PROC_FLASH_CRC = {
        (byte) 0x1d, (byte) 0x0f
    };
    private static final byte[] ERASE_ALL_FLASH_MEMORY = {
        (byte) 0x1d, (byte) 0x0e
    };

    /**
     * One row of five values in getParamArrayBaudDataParityStopFlow order: index 0 is the baud
     * rate, index 4 the flow control.
     */
    private int[][]            comParamsSave  = {{19200, 8, 1, 1, 3}};
    private int[][]            comParamsNew   = {{19200, 8, 1, 1, 3}};
    /**
     * True once the switch to the higher baud rate succeeded; the parameters are restored at the
     * end only then.
     */
    private boolean            bComParamActiv = false;

    private int gMaxBaudRate = 115200;

    private PrinterUtilsHelper helper = null;
    
    private boolean usegui;
    
    /**
     * Position of the first error of a run; later errors leave it unchanged, since each is
     * recorded only while it is 0.
     */
    private int ende_lineNumber = 0;
  
    
    /**
     * Downloads the firmware in fileName to the printer on portName. It switches to the maximum
     * baud rate, erases the flash, writes each sector in 256-byte blocks, reads back the CRC and
     * version, and restores the port parameters. It returns 1 only when the file is rejected
     * before anything is sent.
     */
    private int flash_DownLoad( String portName, String downloadTarget, String fileName, boolean checkDevice ) {

        boolean isPrinterDownload;
        String str;
        int[] params;
        String printerVersion = "";      
        String printerCRCHex = "";

        byte maxSektorNr = 0;

        boolean endeFlag = false;

        int breakFlag = 0;

        // Any target other than exactly "hardware" (case-sensitive) counts as a printer download.
        isPrinterDownload = (downloadTarget.compareTo("hardware") == 0) ? false : true;

        params = getRS232Params(portName).getParamArrayBaudDataParityStopFlow();

        textboxAdd( "***************** firmware download " + gPrinterName + " *****************\n");
        if ( isPrinterDownload == false) {
            // no flow control for hardware download
            params[4] = 0;
        }

        // endeFlag set here does not survive: the baud rate loop below sets it again on either
        // outcome.
        if ( !localSetParams( params ) ) {
            str = "Error: cannot set communication parameters\n";
            endeFlag = true;
        }
        

        // One-element array used as an out parameter: true when the file is one meant for TH210-3
        // printers.
        boolean [] bIsMatch = new boolean[1];
        if( !validateFlashFWFile( fileName, bIsMatch ) ) {
            outMessage( "ERROR: invalid file selected or file could not be opened for reading\n" );
            return 1;
        }
        // Only for TH210 must the file match the printer generation; other printer names skip this
        // check.
        if( gPrinterName.compareTo("TH210") == 0 ) {
            if( checkisNewTH210() ) {
                if( ! bIsMatch[0] ) {
                    outMessage( "ERROR: selected file not is to be used for TH210-3 printer\n" );
                    return 1;
                }
            } else {
                if( bIsMatch[0] ) {
                    outMessage( "ERROR: selected file is to be used for TH210-3 printer only, not for older ones!\n" );
                    return 1;
                }
            }            
        }
            
        str = "";
        
        // Its length fixes the block size of 256 bytes for every flash write.
        byte[] tempArray = new byte[256];
        int writeLen = tempArray.length;

        long fileLaenge = 0;
        long bytesGes = 0;
        long lastBytesGes = 0;

        int Flash_I_tmpCount1;
        int[] params1; 
            
        // Snapshot of the port parameters before the download. It resets comParamsNew after a
        // failed baud change, refills params after the port is reopened, and ends up in
        // comParamsSave at the end.
        params1 = getRS232Params(portName).getParamArrayBaudDataParityStopFlow();
        for ( Flash_I_tmpCount1 = 0; Flash_I_tmpCount1 < 5; Flash_I_tmpCount1++ ) {
            comParamsSave[0][Flash_I_tmpCount1] = params1[Flash_I_tmpCount1];
        }
        for ( Flash_I_tmpCount1 = 0; Flash_I_tmpCount1 < 5; Flash_I_tmpCount1++ ) {
            comParamsNew[0][Flash_I_tmpCount1] = params1[Flash_I_tmpCount1];
        }
            
        // Timing totals start from zero for each download.
        TotalTime = 0;
        TotalTime_Write = 0;
        TotalTime_Read  = 0;
        // The first try uses gMaxBaudRate; if that fails, comParamsNew is reset to the snapshot,
        // so the second try uses the original rate.
        comParamsNew[0][0] = gMaxBaudRate;
        
        // try the maximum baudrate, on failure retry once with the original parameters
        for ( int Flash_I_Tmp3 = 0; Flash_I_Tmp3 < 2; Flash_I_Tmp3++ ) {
            bComParamActiv = true;
            if ( ChangeComParameter( portName, downloadTarget, checkDevice ) < 0 ) {
                str = "Error: cannot set Baudrate (" + comParamsNew[0][0] + ") \n";
                if ( gTracePrio <= 3 ) {
                    outMessage( "TNo.311_4: " + str );
                } else {
                    outMessage( str );
                }
                endeFlag = true;
                if ( ende_lineNumber == 0 ) {
                    Set_ErrorLineNummer( 1 );
                    if ( gTracePrio <= 3 || gTracePrio == 11 ) {
                        outMessage( "TNo.311_5: ende_PosNo= " + ende_lineNumber + str );
                    }
                }
                bComParamActiv = false;
                for ( Flash_I_tmpCount1 = 0; Flash_I_tmpCount1 < 5; Flash_I_tmpCount1++ ) {
                    comParamsNew[0][Flash_I_tmpCount1] = params1[Flash_I_tmpCount1];
                }
            } else {

                endeFlag = false;
                // Reported only when the fallback to the original rate succeeded.
                if ( Flash_I_Tmp3 > 0 ) {
                    str = "Message: Baudrate (" + comParamsNew[0][0] + ") \n";
                    if ( gTracePrio <= 3 ) {
                        outMessage( "TNo.312: " + str );
                    } else {
                        outMessage( str );
                    }
                }
                break;
            }
        }
            
        // In GUI mode the port is reopened here and closed again at the end of the method.
        if ( usegui ) {
            localClosePort();
            if( ! localOpenPort( portName, 0x1BC2, 0 ) ) {
                str = "Error: " + portName + " is in use\n";
                if ( gTracePrio <= 3 ) {
                    outMessage( "TNo.302: " + str );
                } else {
                    outMessage( str );
                }
                endeFlag = true;
                if ( ende_lineNumber == 0 ) {
                    Set_ErrorLineNummer( 2 );
                    if ( gTracePrio <= 3 || gTracePrio == 11 ) {
                        outMessage( "TNo.302: ende_PosNo= " + ende_lineNumber + str );
                    }
                }
            } else {
                if ( gTracePrio <= 3 ) {
                    outMessage( "TNo.303: " + portName + " opened\n" );
                }
            }
            try {
                if ( !endeFlag ) {
                    // The DSR line is checked only when checkDevice is set and the port opened.
                    if ( checkDevice ) {
                        if ( !helper.comport.getDSR() ) {
                            str = "Error: no device detected!\n";
                            if ( gTracePrio <= 3 ) {
                                outMessage( "TNo.304: " + str );
                            } else {
                                outMessage( str );
                            }
                            endeFlag = true;
                            if ( ende_lineNumber == 0 ) {
                                Set_ErrorLineNummer( 3 );
                                if ( gTracePrio <= 3 || gTracePrio == 11 ) {
                                    outMessage( "TNo.304: ende_PosNo= " + ende_lineNumber + str );
                                }
                            }
                        }
                    }
                }
            } catch ( CommException e ) {
                str = "Error: cannot get state of DSR-line\n";
                if ( gTracePrio <= 3 ) {
                    outMessage( "TNo.305: " + str );
                } else {
                    outMessage( str );
                }
                endeFlag = true;
                if ( ende_lineNumber == 0 ) {
                    Set_ErrorLineNummer( 4 );
                    if ( gTracePrio <= 3 || gTracePrio == 11 ) {
                        outMessage( "TNo.305: ende_PosNo= " + ende_lineNumber + str );
                    }
                }
            }
            
            
            if ( !endeFlag ) {
                // Restores the values of the snapshot; for a hardware download, flow control is
                // switched off again.
                for ( Flash_I_tmpCount1 = 0; Flash_I_tmpCount1 < params.length; Flash_I_tmpCount1++ ) {
                    params[Flash_I_tmpCount1] = params1[Flash_I_tmpCount1];
                }
                if ( isPrinterDownload == false ) {
                    params[4] = 0;
                }
                if ( gTracePrio <= 3 ) {
                    outMessage( "TNo.306:  params[0]= " + params[0] + " params[1]= " + params[1] + "\n" );
                    outMessage( "TNo.307:  params[2]= " + params[2] + " params[3]= " + params[3] + "\n" );
                    outMessage( "LNo.308:  params[4]= " + params[4] + "\n" );
                }
                if ( !localSetParams( params ) ) {
                    str = "Error: cannot set communication parameters\n";
                    if ( gTracePrio <= 3 ) {
                        outMessage( "TNo.310: " + str );
                    } else {
                        outMessage( str );
                    }
                    endeFlag = true;
                    if ( ende_lineNumber == 0 ) {
                        Set_ErrorLineNummer( 5 );
                        if ( gTracePrio <= 3 || gTracePrio == 11 ) {
                            outMessage( "TNo.310: ende_PosNo= " + ende_lineNumber + str );
                        }
                    }
                }
            
            }
        }


        // The bytes read here are not looked at.
        localPortRead( 500, 7003 );

 
        // The ROM version check is skipped while the firmware is flagged corrupt.
        if ( !isFirmwareCorrupt ) {
            localPortWrite( GET_ROM_VERSION, 1000 );
            if( gTracePrio <= 3 ) {
                outMessage("TNo.312_01: Test \n");
            }
            

            localPortReadCount (1, 9000, 32);
            if( gTracePrio <= 3 ) {
                outMessage("TNo.312_02: Test " + helper.numBytes + " \n");
            }
             
            int VarTestCNT_up = helper.numBytes;
            
            // No answer stops the download. One byte is accepted. Two or more bytes print an error
            // but leave endeFlag unset, so the download goes on; the digits collected below are
            // only logged.
            if ( helper.numBytes == 0 ) {
                str = "Error:  printer did not answered \n"; 
                if ( gTracePrio <= 3 ) {
                    outMessage( "TNo.312: " + str );
                } else {
                    outMessage( str );
                }
                endeFlag = true;
                
                if ( ende_lineNumber == 0 ) {
                    ende_lineNumber = 6; 
                    Set_ErrorLineNummer( 6 );
                    if ( gTracePrio <= 3 || gTracePrio == 11 ) {
                        outMessage( "TNo.312: ende_PosNo= " + ende_lineNumber + str );
                    }
                }
            
            } else  if( helper.numBytes == 1) {  
                    
                byte  pruefByte = helper.readBuffer[0];
                if ( gTracePrio <= 3 || gTracePrio == 11 ) {
                    outMessage( "TNo.313_1: Buffer_0= "+ pruefByte + "\n" );
                }

            } else {
                if( gTracePrio <= 3 ) {
                    outMessage("TNo.312_03: Test " + VarTestCNT_up + " \n");
                }
            
                
                str = " Error:  printer did not answered \n"; 
                if ( gTracePrio <= 3 ) {
                    outMessage( "TNo.314: " + str );
                } else {
                    outMessage( str );
                }
                if( ende_lineNumber == 0 ) {
                    if( gTracePrio <= 3 || gTracePrio == 11 ) {
                        outMessage( "TNo.314: " + "ende_PosNo= 7" + str );
                    }
                }
                    
                String pruefBufferStr = ""; 
                byte[] pruefBuffer = helper.readBuffer;
                int pruefBufLen = 0;
                char c2;
                pruefBufLen = pruefBuffer.length;
                    
                // collect the digits of the answer (at most 6 characters, up to CR)
                for ( int Flash_I_tmpCount2 = 1; Flash_I_tmpCount2 < pruefBufLen; Flash_I_tmpCount2++ ) {
                    // Indexing starts at 1, which skips the first answer byte, and stops after
                    // index 6 or at CR.
                    if ( ( Flash_I_tmpCount2 > 6 ) || ( pruefBuffer[Flash_I_tmpCount2] == (byte) 0x0d ) ) {
                        break;
                    }

                    c2 = (char) pruefBuffer[Flash_I_tmpCount2];
                    if ( ( c2 >= 0x30 ) && ( c2 <= 0x39 ) ) {
                        pruefBufferStr = pruefBufferStr + c2;

                    }
                }
                if ( gTracePrio <= 3 || gTracePrio == 11 ) {
                    outMessage( "TNo.313_2: Buf_Len= " + pruefBufLen + "readBuffer= " + pruefBufferStr + "\n" );
                }
  
            }        
            
        }

        if ( !endeFlag ) {
            if ( !localSetDTR( true ) ) {
                str = " Error: can not set DTR-bit\n";
                if ( gTracePrio <= 3 ) {
                    outMessage( "TNo.315: " + str );
                } else {
                    outMessage( str );
                }
                endeFlag = true;
                if ( ende_lineNumber == 0 ) {
                    Set_ErrorLineNummer( 8 );
                    if ( gTracePrio <= 3 || gTracePrio == 11 ) {
                        outMessage( "TNo.316: ende_PosNo= " + ende_lineNumber + str );
                    }
                }
            }
        }

        if ( !endeFlag ) {
            outMessage( "Please wait \n" );

            long clockStartDownload = System.currentTimeMillis();

            localPortWrite( SELECT_PRINTER, 1000 );
            localPortWrite( DISABLE_ASB, 1000 );
            localPortWrite( INITIALIZE_PRINTER, 1000 );

            // Cleared so a stale count from the ROM version request is not taken as an answer.
            helper.numBytes=0;
            helper.warten(200);
                
            localPortWrite( START_DOWNLOAD, 2000 );
            long helperWarten = 1000;

            helper.warten(helperWarten);
            TotalTime = TotalTime + helperWarten;
            long clockNachDownload = System.currentTimeMillis() - clockStartDownload;
            if (gTracePrio<=3 || gTracePrio==11) {
                outMessage("TNo.317_1 time nach START_DOWNLOAD = " + (int)clockNachDownload + "\n" );
            }


            // The boot part number is asked only when the firmware is not flagged corrupt. It is
            // collected from byte 1 up to NUL or CR but not used afterwards.
            if ( !isFirmwareCorrupt ) {
                localPortWrite( GET_BOOT_SECTOR_FIRMWARE_PART_NO, 2000 );
                localPortReadCount (13, 3000, 33);
                if ( helper.numBytes == 0 ) {
                    str = "Error: does not get ACKnxyz; printer did not answered\n";
                    if ( gTracePrio <= 3 ) {
                        outMessage( "TNo.317_2: " + str );
                    } else {
                        outMessage( str );
                    }
                    endeFlag = true;
                    if ( ende_lineNumber == 0 ) {
                        Set_ErrorLineNummer( 10 );
                        if ( gTracePrio <= 3 || gTracePrio == 11 ) {
                            outMessage( "TNo.317_3: ende_PosNo= " + ende_lineNumber + str );
                        }
                    }
                } else {
                    String bootPartNo = "";
                    byte[] pruefByte2 = helper.readBuffer;
                    // A first byte other than ACK counts as an error only when PortOpenIdent is 1.
                    if ( pruefByte2[0] != arACK[0] ) {
                        if ( PortOpenIdent == 1 ) {
                            str = "Error:  The boot-sector-firmware-part-number wasn't correct.\n";
                            if ( gTracePrio <= 3 ) {
                                outMessage( "TNo.317: " + str );
                            } else {
                                outMessage( str );
                            }
                            endeFlag = true;
                            if ( ende_lineNumber == 0 ) {
                                Set_ErrorLineNummer( 11 );
                                if ( gTracePrio <= 3 || gTracePrio == 11 ) {
                                    outMessage( "TNo.317_4: " + "ende_PosNo= " + ende_lineNumber + str );
                                }
                            }
                        }
                    } else {
                        char c2;

                        int pruefBufLen = pruefByte2.length;

                        for ( int Flash_I_tmpCount2 = 1; Flash_I_tmpCount2 < pruefBufLen; Flash_I_tmpCount2++ ) {
                            if ( ( pruefByte2[Flash_I_tmpCount2] == (byte) 0x00 ) || ( pruefByte2[Flash_I_tmpCount2] == (byte) 0x0d ) ) {
                                break;
                            }

                            c2 = (char) pruefByte2[Flash_I_tmpCount2];
                            bootPartNo = bootPartNo + c2;
                        }
                    }
                }
            }


            // The sector count is asked even when the boot part number check set endeFlag.
            localPortWrite( GET_SEGMENT_NO_STATUS_OF_FLASH_MEMORY, 2000 );

            localPortReadCount (1, 3000, 34);
                                 
            if ( helper.numBytes == 0 ) {
                str = "Error: does not get maximum sector-number; printer did not answered\n";
                if ( gTracePrio <= 3 ) {
                    outMessage( "TNo.320: " + str );
                } else {
                    outMessage( str );
                }
                endeFlag = true;
                if ( ende_lineNumber == 0 ) {
                    Set_ErrorLineNummer( 12 );
                    if ( gTracePrio <= 3 || gTracePrio == 11 ) {
                        outMessage( "TNo.320: " + "ende_PosNo= " + ende_lineNumber + str );
                    }
                }
            } else {
                // The answer byte is signed, so only 1 to 127 is accepted; a byte of 0x80 or more
                // reads as negative and is rejected.
                if ( helper.readBuffer[0] <= 0 ) {
                    str = "Error:  The maximum sector-number wasn't correct.\n";
                    if ( gTracePrio <= 3 ) {
                        outMessage( "TNo.321: " + str );
                    } else {
                        outMessage( str );
                    }
                    endeFlag = true;
                    if ( ende_lineNumber == 0 ) {
                        Set_ErrorLineNummer( 13 );
                        if ( gTracePrio <= 3 || gTracePrio == 11 ) {
                            outMessage( "TNo.321: " + "ende_PosNo= " + ende_lineNumber + str );
                        }
                    }
                } else {
                    maxSektorNr = helper.readBuffer[0];
                }
            }


            if ( !endeFlag ) {
                helper.warten( 1000 );
                long clockStartErase = System.currentTimeMillis();
                    
                localPortWrite( ERASE_ALL_FLASH_MEMORY, 3000 );
                    
                long clockNachErase = System.currentTimeMillis() - clockStartErase;

                if ( gTracePrio <= 3 || gTracePrio == 11 ) {
                    outMessage( "TNo.322_time_1: nach ERASE= " + (int) clockNachErase + "\n" );
                }

                // Erasing the whole flash may take up to 20 s before the ACK arrives.
                localPortReadCount(1, 20000, 35); 

                clockNachDownload = System.currentTimeMillis() - clockStartErase;
                if ( gTracePrio <= 3 || gTracePrio == 11 ) {
                    outMessage( "TNo.322_time_2: nach Warten(20000)= " + (int) clockNachDownload + "\n" );                     
                }

                    
                if ( helper.numBytes == 0 ) {
                    str = "Error: does not get ACKnxyz; printer did not answered\n";
                    if ( gTracePrio <= 3 ) {
                        outMessage( "TNo.322: " + str );
                    } else {
                        outMessage( str );
                    }
                    endeFlag = true;
                    if ( ende_lineNumber == 0 ) {
                        Set_ErrorLineNummer( 14 );
                        if ( gTracePrio <= 3 || gTracePrio == 11 ) {
                            outMessage( "TNo.322: " + "ende_PosNo= " + ende_lineNumber + str );
                        }
                    }
                } else if ( ( helper.readBuffer[0] != arACK[0] ) && PortOpenIdent == 1 ) {
                    str = "The erase all flash memory wasn't correct.\n";
                    if ( gTracePrio <= 3 ) {
                        outMessage( "TNo.323: " + str );
                    } else {
                        outMessage( str );
                    }
                    endeFlag = true;
                    if ( ende_lineNumber == 0 ) {
                        Set_ErrorLineNummer( 15 );
                        if ( gTracePrio <= 3 || gTracePrio == 11 ) {
                            outMessage( "TNo.323: ende_PosNo= " + ende_lineNumber + str );
                        }
                    }
                }
            }
            
            byte SektorByte = maxSektorNr;
            int sectorSize = 65536;
            byte[] bufArray = new byte[3];  
            // Six header bytes plus one 256-byte data block give 262 bytes.
            byte[] flashWriteArray = new byte[262]; 
            int write_wdh = 0;   
            
            // The file is opened even if the erase step failed; it is closed again after the
            // sector loop.
            FileInputStream in = null;
            try {
                in = new FileInputStream( new File( fileName ));
            } catch ( Exception ex ) {
                    
                try {
                    if ( in != null ) {
                        in.close();
                        in = null;
                    }
                } catch ( Exception ex1) {}
                   
                outMessage( "Error: file not found: " + fileName + "\n" );
                    
                if ( gTracePrio <= 3 ) {
                    outMessage( "TNo.325: " + str );
                } else {
                    outMessage( str );
                }
                    
                if ( gTracePrio <= 3 ) {
                    outMessage( str );
                }
                endeFlag = true;
                if ( ende_lineNumber == 0 ) {
                    Set_ErrorLineNummer( 16 );
                    if ( gTracePrio <= 3 || gTracePrio == 11 ) {
                        outMessage( "TNo.325: " + "ende_PosNo= " + ende_lineNumber + str );
                    }
                }
            }
            
            int sectorRetry = 0;
            if ( !endeFlag ) {
                // Sectors run from 0 to maxSektorNr inclusive, so 3 means four sectors of 64 KiB
                // (262144 bytes). The loop ends on endeFlag or breakFlag 1; reaching the end of
                // the file sets breakFlag, which ends this loop as well as the block loop.
                for ( int iSektorNr = 0; iSektorNr <= SektorByte && !endeFlag && breakFlag != 1; iSektorNr++ ) {
                    bufArray[0] = SELECT_FLASH_MEMORY_SECTOR[0];
                    bufArray[1] = SELECT_FLASH_MEMORY_SECTOR[1];
                    bufArray[2] = (byte) iSektorNr; 
                    localPortWrite( bufArray, 2000 );
                    // The first selection of a sector waits 3000 + ragnar ms (5000 ms with the
                    // default); the retries below wait 3000 ms.
                    localPortReadCount( 1, 3000 + ragnar, 36 );
                    if ( helper.numBytes == 0 ) {
                        str = "Error: printer did not answered\n";
                        if ( gTracePrio > 3 && gTracePrio != 11 ) {
                            outMessage( str );
                        } else {
                            outMessage( "TNo.326: " + str );
                        }
                        breakFlag = 1;
                        if ( ende_lineNumber == 0 ) {
                            Set_ErrorLineNummer( 20 );
                            if ( gTracePrio <= 3 || gTracePrio == 11 ) {
                                outMessage( "TNo.326: ende_PosNo= " + ende_lineNumber + str );
                            }
                        }
                        sectorRetry = 1;
                        if ( sectorRetry == 0 ) {
                            break;
                        }
                    } else if ( helper.readBuffer[0] != arACK[0] && PortOpenIdent == 1 ) {
                        str = "Error: does not get ACKnxyz; printer did not answered\n";
                        if ( gTracePrio > 3 && gTracePrio != 11 ) {
                            outMessage( str );
                        } else {
                            outMessage( "TNo.327: " + str );
                        }
                        endeFlag = true;
                        if ( ende_lineNumber == 0 ) {
                            Set_ErrorLineNummer( 21 );
                            if ( gTracePrio > 3 && gTracePrio != 11 ) {
                                break;
                            }
                            outMessage( "TNo.327: ende_PosNo= " + ende_lineNumber + str );
                        }
                        break;
                    }

                    // repeat the sector selection after a missing answer
                    if ( sectorRetry == 1 ) {
                        outMessage( "TNo.xxx01:  FlashSector= " + iSektorNr + "endePos= " + ende_lineNumber + "\n" );
                        for ( int retryNr = 0; retryNr < 3; retryNr++ ) {
                            endeFlag = false;
                            if ( retryNr > 0 ) {
                                if ( helper.numBytes != 0 ) {
                                    break;
                                }
                                outMessage( "TNo.xxx02:  FlashSector= " + iSektorNr + "endePos= " + ende_lineNumber + "\n" );
                                helper.warten( 10000 );
                            }
                            bufArray[0] = SELECT_FLASH_MEMORY_SECTOR[0];
                            bufArray[1] = SELECT_FLASH_MEMORY_SECTOR[1];
                            bufArray[2] = (byte) iSektorNr;
                            localPortWrite( bufArray, 2000 );
                            localPortReadCount( 1, 3000, 37 );
                            if ( helper.numBytes == 0 ) {
                                str = "Error: printer did not answered\n";
                                if ( gTracePrio > 3 && gTracePrio != 11 ) {
                                    outMessage( str );
                                } else {
                                    outMessage( "TNo.326_1: " + str );
                                }
                                breakFlag = 1;
                                if ( ende_lineNumber == 0 ) {
                                    Set_ErrorLineNummer( 22 );
                                    if ( gTracePrio <= 3 || gTracePrio == 11 ) {
                                        outMessage( "TNo.326_1: ende_PosNo= " + ende_lineNumber + str );
                                    }
                                }
                            } else if ( helper.readBuffer[0] != arACK[0] && PortOpenIdent == 1 ) {
                                str = "Error: does not get ACKnxyz; printer did not answered\n";
                                if ( gTracePrio > 3 && gTracePrio != 11 ) {
                                    outMessage( str );
                                } else {
                                    outMessage( "TNo.327_1: " + str );
                                }
                                endeFlag = true;
                                breakFlag = 1;
                                if ( ende_lineNumber == 0 ) {
                                    Set_ErrorLineNummer( 23 );
                                    if ( gTracePrio > 3 && gTracePrio != 11 ) {
                                        break;
                                    }
                                    outMessage( "TNo.327_1: ende_PosNo= " + ende_lineNumber + str );
                                }
                                break;
                            }
                        }
                        // If the retries still got no answer, the sector loop is left.
                        if ( helper.numBytes == 0 ) {
                            if ( gTracePrio <= 3 ) {
                                outMessage( "TNo.327_2: Test-Ende mit break \n" );
                            }
                            break;
                        }
                    }

                    // The address advances in 256-byte steps, giving 256 blocks per 64 KiB sector.
                    // The highest block starts at 65280, sent as low 0x00 and high 0xFF, so the
                    // address always fits the two header bytes.
                    for ( int iSektorAdr = 0; iSektorAdr < sectorSize && !endeFlag && breakFlag != 1; iSektorAdr += writeLen ) {
                        // flash write command: 1D 11, address low/high, length low/high, data
                        flashWriteArray[0] = 29;
                        flashWriteArray[1] = 17;
                        flashWriteArray[2] = (byte) ( iSektorAdr & 0xff );
                        flashWriteArray[3] = (byte) ( iSektorAdr >> 8 & 0xff );
                        flashWriteArray[4] = (byte) ( writeLen & 0xff );
                        flashWriteArray[5] = (byte) ( writeLen >> 8 & 0xff );
                        for ( int aktByte = 0; aktByte < writeLen; aktByte++ ) {
                            tempArray[aktByte] = 0;
                        }
                        try {
                            int laenge = in.read( tempArray );
                            // read returns -1 at the end of the file. The final count is printed
                            // here unless it was already printed at a 64 KiB boundary. breakFlag 1
                            // then ends the sector loop too.
                            if ( laenge <= 0 ) {
                                if ( bytesGes > lastBytesGes ) {
                                    outMessage( "  act. download (bytes) = \"" + bytesGes + "\"\n" );
                                }
                                if ( in != null ) {
                                    in.close();
                                    in = null;
                                }
                                breakFlag = 1;
                                break;
                            }
                            // fill the rest of the last block with 0xFF
                            if ( laenge < writeLen ) {
                                // A short final read is padded with 0xFF up to 256 bytes: 100
                                // bytes read gives 156 bytes of 0xFF.
                                int restLen = writeLen - laenge;
                                for ( short aktByte = 0; aktByte < restLen; aktByte++ ) {
                                    tempArray[laenge + aktByte] = (byte) 0xFF;
                                }
                            }
                            for ( short aktByte = 0; aktByte < writeLen; aktByte++ ) {
                                flashWriteArray[6 + aktByte] = (byte) ( tempArray[aktByte] & 0xff );
                            }
                            // Counts whole 256-byte blocks, padding included.
                            fileLaenge += (long) tempArray.length;
                        } catch ( Exception ex ) {
                            try {
                                if ( in != null ) {
                                    in.close();
                                    in = null;
                                }
                            } catch ( Exception ex1 ) {}
                            outMessage( "Error: file not found: " + fileName + "\n" );
                            if ( gTracePrio <= 3 ) {
                                outMessage( "TNo.330: " + str );
                            } else {
                                outMessage( str );
                            }
                            endeFlag = true;
                            breakFlag = 1;
                            if ( ende_lineNumber == 0 ) {
                                Set_ErrorLineNummer( 26 );
                                if ( gTracePrio <= 3 || gTracePrio == 11 ) {
                                    outMessage( "TNo.330: ende_PosNo= " + ende_lineNumber + str );
                                }
                            }
                        }
                        if ( !endeFlag ) {
                            // Holds the block address only while its write is waiting for an
                            // answer; -1 otherwise.
                            gFlashAddress_Act = iSektorAdr;
                            localPortWrite( flashWriteArray, 3000 );
                            int readCountID;
                            if ( write_wdh++ < 5 ) {
                                readCountID = 38;
                            } else {
                                readCountID = 0;
                            }
                            // Each block waits up to 30 s for its answer.
                            localPortReadCount( 1, 30000, readCountID );
                            gFlashAddress_Act = -1;
                            if ( helper.numBytes == 0 ) {
                                if ( gTracePrio <= 3 || gTracePrio == 11 || gTracePrio == 12 ) {
                                    String errStr = "Error: printer did not answered\n";
                                    if ( gTracePrio <= 3 ) {
                                        outMessage( "TNo.332: " + errStr );
                                    } else {
                                        outMessage( errStr );
                                    }
                                    str = "Error: SectorNo= " + iSektorNr + " SectorAdr= " + iSektorAdr + "\n";
                                    if ( gTracePrio <= 3 ) {
                                        outMessage( "TNo.333: " + str );
                                    } else {
                                        outMessage( str );
                                    }
                                }
                                endeFlag = true;
                                breakFlag = 1;
                                if ( ende_lineNumber == 0 ) {
                                    Set_ErrorLineNummer( 27 );
                                    if ( gTracePrio > 3 && gTracePrio != 11 && gTracePrio != 12 ) {
                                        break;
                                    }
                                    outMessage( "TNo.334: ende_PosNo= " + ende_lineNumber + str );
                                }
                                break;
                            }
                            if ( helper.readBuffer[0] != arACK[0] && PortOpenIdent == 1 ) {
                                str = "Error: does not get ACKnxyz; printer did not answered\n";
                                if ( gTracePrio <= 3 ) {
                                    outMessage( "TNo.335: " + str );
                                } else {
                                    outMessage( str );
                                }
                                endeFlag = true;
                                breakFlag = 1;
                                if ( ende_lineNumber == 0 ) {
                                    Set_ErrorLineNummer( 28 );
                                    if ( gTracePrio > 3 && gTracePrio != 11 ) {
                                        break;
                                    }
                                    outMessage( "TNo.336: ende_PosNo= " + ende_lineNumber + str );
                                }
                                break;
                            }
                            if ( !endeFlag ) {
                                bytesGes += (long) writeLen;
                                // Progress is printed at each full 64 KiB (65536, 131072, ...);
                                // the test above 65535 keeps a count of 0 from being printed.
                                if ( bytesGes > 65535L && bytesGes % 65536L == 0L ) {
                                    str = "  act. download (bytes) = \"" + bytesGes + "\"\n";
                                    if ( gTracePrio <= 3 ) {
                                        outMessage( "TNo.337: " + str );
                                    } else {
                                        outMessage( str );
                                    }
                                    lastBytesGes = bytesGes;
                                }
                            }
                        }
                    }
                }
            }

            // release the firmware file also when the download stopped before its end
            try {
                if ( in != null ) {
                    in.close();
                    in = null;
                }
            } catch ( Exception ex ) {}

            if ( !endeFlag ) {
                int writeRet = 0;
                // The CRC request is written up to ten times, one second apart, until
                // localPortWrite returns more than 1; the command is two bytes long. Its answer is
                // read only after such a write.
                for ( int wdh = 0; wdh < 10; wdh++ ) {
                    writeRet = localPortWrite( GET_MAIN_PROC_FLASH_CRC, 2000 );
                    if ( writeRet > 1 ) {
                        break;
                    }
                    helper.warten( 1000 );
                    if ( gTracePrio == 12 ) {
                        outMessage( "TNo.339: Wdh Write Wdh= " + wdh + "Count= " + writeRet + " Time= " + (int) LastTime_Write + "\n" );
                    }
                }
                if ( writeRet > 1 ) {
                    localPortReadCount( 3, 3000, 39 );
                }
                if ( helper.numBytes == 0 ) {
                    str = "LNo.340 Error: does not get ACKnxyz; printer did not answered\n";
                    endeFlag = true;
                    if ( ende_lineNumber == 0 ) {
                        ende_lineNumber = 30;
                        Set_ErrorLineNummer( 30 );
                        if ( gTracePrio <= 3 || gTracePrio == 11 ) {
                            outMessage( "TNo.340: ende_PosNo= " + ende_lineNumber + str );
                        }
                    }
                } else {
                    byte[] pruefByte3 = helper.readBuffer;
                    if ( pruefByte3[0] != arACK[0] ) {
                        if ( PortOpenIdent == 1 ) {
                            str = "LNo.341 Error:  The boot-sector-firmware-part-number wasn't correct.\n";
                            endeFlag = true;
                            if ( ende_lineNumber == 0 ) {
                                Set_ErrorLineNummer( 31 );
                                if ( gTracePrio <= 3 || gTracePrio == 11 ) {
                                    outMessage( "TNo.341: ende_PosNo= " + ende_lineNumber + str );
                                }
                            }
                        }
                    } else {
                        if ( helper.numBytes >= 3 ) {
                            // CRC comes low byte first
                            short crcValue = (short) ( ( ( pruefByte3[2] & 0xff ) << 8 ) + ( pruefByte3[1] & 0xff ) );
                            try {
                                String crcHex = "0000" + Integer.toHexString( crcValue ).toUpperCase();
                                printerCRCHex = crcHex.substring( crcHex.length() - 4 );
                            } catch ( Exception ex ) {
                                printerCRCHex = "";
                                str = "Error: no char zwischen 0x30 and 0x09 \n";
                                if ( gTracePrio <= 3 ) {
                                    outMessage( "TNo.342_0: " + str );
                                }
                                endeFlag = true;
                                if ( ende_lineNumber == 0 ) {
                                    Set_ErrorLineNummer( 32 );
                                    if ( gTracePrio <= 3 || gTracePrio == 11 ) {
                                        outMessage( "TNo.342_0: ende_PosNo= " + ende_lineNumber + str );
                                    }
                                }
                            }
                        } else {
                            printerCRCHex = "";
                        }
                    }
                }
            }
        }

        if ( gTracePrio <= 3 || gTracePrio == 11 ) {
            outMessage( "LNo.342_1 Test: vor END_DOWNLOAD EndeFlag= " + endeFlag + " endePos= " + ende_lineNumber + "\n" );
        }
        long clockStartEnd = System.currentTimeMillis();
        // END_DOWNLOAD is sent whether or not the download succeeded. A port named "USB" (any
        // case) gets a printer reset; any other port gets a 20 s wait.
        localPortWrite( END_DOWNLOAD, 3000 );
        if ( portName.compareToIgnoreCase( "USB" ) != 0 ) {
            helper.warten( 20000 );
        } else {
            localPrinterReset( portName, 3000, 4711 );
        }
        long clockNachEnd = System.currentTimeMillis() - clockStartEnd;
        if ( gTracePrio <= 3 || gTracePrio == 11 ) {
            outMessage( "LNo.342_2 Test: nach END_DOWNLOAD  Time= " + clockNachEnd + "\n" );
        }

        boolean endeFlagAfter = false;
        int writeRet = 0;
        long clockStartInit = System.currentTimeMillis();
        localPortWrite( SELECT_DEVICE_PRINTER, 3000 );
        if ( gTracePrio <= 12 ) {
            outMessage( "LNo.342_3_1 Test \n" );
        }
        localPortWrite( DISABLE_ASB, 1000 );
        if ( gTracePrio <= 12 ) {
            outMessage( "LNo.342_3_2 Test \n" );
        }
        localPortWrite( INITIALIZE_PRINTER, 3000 );
        if ( gTracePrio <= 12 ) {
            outMessage( "LNo.342_3_3 Test \n" );
        }
        localPortRead( 500, 7005 );
        long clockNachInit = System.currentTimeMillis() - clockStartInit;
        if ( gTracePrio <= 3 || gTracePrio == 11 ) {
            outMessage( "LNo.342_4 Test  Time= " + clockNachInit + "\n" );
        }
        // The ROM version request is rewritten up to ten times, one second apart, until
        // localPortWrite returns at least 3, the command's length. One more write and read follows
        // below if that produced no answer.
        for ( int wdh = 0; wdh < 10; wdh++ ) {
            writeRet = localPortWrite( GET_ROM_VERSION, 3000 );
            if ( writeRet >= 3 ) {
                break;
            }
            helper.warten( 1000 );
            if ( gTracePrio == 12 ) {
                outMessage( "TNo.342_5: Wdh Wr Wdh= " + wdh + " Time= " + (int) LastTime_Read + "\n" );
            }
        }
        if ( gTracePrio == 12 ) {
            outMessage( "TNo.342_6: ret= " + writeRet + " Time= " + (int) LastTime_Read + "\n" );
        }
        if ( writeRet >= 3 ) {
            if ( gTracePrio <= 12 ) {
                outMessage( "LNo.342_6_1 Test \n" );
            }
            localPortReadCount( 1, 3000, 40 );
        }
        if ( helper.numBytes == 0 ) {
            if ( gTracePrio == 12 ) {
                outMessage( "TNo.342_7: ret= " + writeRet + " Time= " + (int) LastTime_Read + "\n" );
            }
            writeRet = localPortWrite( GET_ROM_VERSION, 3000 );
            if ( writeRet >= 3 ) {
                localPortReadCount( 1, 3000, 40 );
            }
            if ( gTracePrio == 12 ) {
                outMessage( "TNo.342_8: Wdh Wr_Rd Bytes= " + helper.numBytes + " Time= " + (int) LastTime_Read + "\n" );
            }
        }
        if ( helper.numBytes == 0 ) {
            if ( gTracePrio == 12 ) {
                outMessage( "TNo.342_9: ret= " + writeRet + " Time= " + (int) LastTime_Read + "\n" );
            }
            String errStr = "Error:  printer did not answered after download\n";
            if ( gTracePrio > 3 && gTracePrio != 11 ) {
                outMessage( errStr );
            } else {
                outMessage( "TNo.344: " + errStr );
            }
            str = "Error: download can be corrupt. \n";
            if ( gTracePrio > 3 && gTracePrio != 11 ) {
                outMessage( str );
            } else {
                outMessage( "TNo.345: " + str );
            }
            endeFlagAfter = true;
            if ( ende_lineNumber == 0 ) {
                Set_ErrorLineNummer( 34 );
                if ( gTracePrio <= 3 || gTracePrio == 11 ) {
                    outMessage( "TNo.345: ende_PosNo= " + ende_lineNumber + str );
                }
            }
        }
        // Any answer to the ROM version request clears the corrupt-firmware flag, which decides
        // the final report.
        if ( helper.numBytes > 0 ) {
            isFirmwareCorrupt = false;
        }

        // printer lost after download: reconnect and ask again
        if ( ende_lineNumber == 34 ) {
            if ( gTracePrio <= 3 || gTracePrio == 12 ) {
                outMessage( "TNo.344_00: Error-Repeat for Disconnect at Pos 301 \n" );
            }
            ende_lineNumber = 0;
            if ( !isPortOpenFlag ) {
                if ( gTracePrio <= 3 || gTracePrio == 11 ) {
                    outMessage( "TNo.344_01: OpenFlag = " + isPortOpenFlag + "\n" );
                }
                connect( portName );
                if ( gTracePrio <= 3 || gTracePrio == 11 ) {
                    outMessage( "TNo.344_02: OpenFlag = " + isPortOpenFlag + "\n" );
                }
            }
            localPortWrite( GET_ROM_VERSION, 3000 );
            localPortReadCount( 1, 3000, 41 );
            if ( helper.numBytes == 0 ) {
                localPortWrite( GET_ROM_VERSION, 3000 );
                localPortReadCount( 1, 3000, 41 );
                if ( gTracePrio == 12 ) {
                    outMessage( "TNo.344_15: Wdh Wr_Rd  Read= " + helper.numBytes + " Time= " + (int) LastTime_Read + "\n" );
                }
            }
            if ( helper.numBytes == 0 ) {
                String errStr = "Error:  printer did not answered after download\n";
                if ( gTracePrio > 3 && gTracePrio != 11 ) {
                    outMessage( errStr );
                } else {
                    outMessage( "TNo.344_1: " + errStr );
                }
                str = "Error: download can be corrupt. \n";
                if ( gTracePrio > 3 && gTracePrio != 11 ) {
                    outMessage( str );
                } else {
                    outMessage( "TNo.345_2: " + str );
                }
                endeFlagAfter = true;
                if ( ende_lineNumber == 0 ) {
                    Set_ErrorLineNummer( 36 );
                    if ( gTracePrio <= 3 || gTracePrio == 11 ) {
                        outMessage( "TNo.345_3: ende_PosNo= " + ende_lineNumber + str );
                    }
                }
            }
            if ( helper.numBytes > 0 ) {
                isFirmwareCorrupt = false;
                byte romVers = helper.readBuffer[0];
                if ( gTracePrio <= 3 || gTracePrio == 11 ) {
                    outMessage( "TNo.345_4: ROM_Vers= " + romVers + str );
                }
            }
        }

        // The answer is read as up to six bytes; the version text runs from byte 1 up to NUL or
        // CR.
        localPortWrite( new byte[]{29, 73, 64, -93}, 1000 );
        localPortReadCount( 6, 3000, 42 );
        if ( helper.numBytes > 0 ) {
            byte[] versionBuffer = helper.readBuffer;
            int versionLen = helper.numBytes;
            for ( int Flash_I_tmpCount2 = 1; Flash_I_tmpCount2 < versionLen && versionBuffer[Flash_I_tmpCount2] != 0 && versionBuffer[Flash_I_tmpCount2] != 13; Flash_I_tmpCount2++ ) {
                char c2 = (char) versionBuffer[Flash_I_tmpCount2];
                printerVersion = printerVersion + c2;
            }
        }

        // restore the original communication parameters
        if ( bComParamActiv ) {
            for ( Flash_I_tmpCount1 = 0; Flash_I_tmpCount1 < 5; Flash_I_tmpCount1++ ) {
                comParamsNew[0][Flash_I_tmpCount1] = comParamsSave[0][Flash_I_tmpCount1];
            }
            for ( Flash_I_tmpCount1 = 0; Flash_I_tmpCount1 < 5; Flash_I_tmpCount1++ ) {
                comParamsSave[0][Flash_I_tmpCount1] = params1[Flash_I_tmpCount1];
            }
            int ret1 = ChangeComParameter( portName, downloadTarget, checkDevice );
            bComParamActiv = false;
            if ( ret1 < 0 ) {
                str = "Error: cannot set Baudrate (" + comParamsNew[0][0] + ") \n";
                if ( gTracePrio <= 3 ) {
                    outMessage( "TNo.346: " + str );
                } else {
                    outMessage( str );
                }
                endeFlagAfter = true;
                if ( ende_lineNumber == 0 ) {
                    Set_ErrorLineNummer( 37 );
                    if ( gTracePrio <= 3 || gTracePrio == 11 ) {
                        outMessage( "TNo.346: ende_PosNo= " + ende_lineNumber + str );
                    }
                }
            }
        }

        // The success text and the new version and CRC are shown only when the firmware is not
        // flagged corrupt and no error occurred after the download; otherwise str holds the last
        // error text.
        if ( !isFirmwareCorrupt ) {
            if ( !endeFlagAfter ) {
                outMessage( "download is completed \n" );
                outMessage( "  new Firmware Version  = " + printerVersion + "\n" );
                outMessage( "  new Firmware CRC (hex)= " + printerCRCHex + "\n" );
            } else {
                outMessage( "Error: download can be corrupt. \n" );
                if ( gTracePrio <= 3 ) {
                    textboxAdd( "TNo.347: " + str );
                } else {
                    textboxAdd( str );
                }
            }
        } else if ( !endeFlagAfter ) {
            outMessage( "Error: download can be corrupt. \n" );
            if ( gTracePrio <= 3 ) {
                textboxAdd( "TNo.350: " + str );
            } else {
                textboxAdd( str );
            }
            if ( portName.compareToIgnoreCase( "USB" ) != 0 ) {
                textboxAdd( helper.getSettedParams() );
            }
        } else {
            outMessage( "Error: download can be corrupt. \n" );
            if ( gTracePrio <= 3 ) {
                textboxAdd( "TNo.351: " + str );
            } else {
                textboxAdd( str );
            }
            if ( portName.compareToIgnoreCase( "USB" ) != 0 ) {
                textboxAdd( helper.getSettedParams() );
            }
        }

        // The port is closed only in GUI mode, where this method reopened it.
        if ( usegui && localClosePort() ) {
            outMessage( portName + " closed\n" );
        }

        if ( gTracePrio <= 3 || gTracePrio == 11 ) {
            outMessage( "Time-Test: TotalTime= " + TotalTime + "\n" );
            outMessage( "Time-Test: WriteTime= " + TotalTime_Write + "\n" );
            outMessage( "Time-Test: ReadTime = " + TotalTime_Read + "\n" );
            outMessage( "EndeFlag= " + endeFlagAfter + " endePos= " + ende_lineNumber + "\n" );
        }

        // Returns 0 once the file checks have passed, whether or not the download itself
        // succeeded; results are reported only through the messages.
        return 0;
    }
}
