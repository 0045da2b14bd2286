package com.wn.retail.jpos.printertools;
import com.wn.retail.awt.FramePanel;
import com.wn.retail.firmwarehandling.dfux.serial.ILogger;
import com.wn.retail.jpos.comm.CommException;
import com.wn.retail.jpos.printertools.utils.RS232ParameterFactory;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

/**
 * Device utility for the TH210, TH220, TH320 and TH420 printers listed in TabPrinterID. As an
 * ItemListener it receives the item events of the AWT Choices and Checkboxes it holds.
 *
 * Printer tool panels for the THxxx family: item-state handling for the
 * printer choices and the command dispatch that opens each configuration panel.
 *
 * Handles the THxxx panels of the printer tool. Every button on them is routed through
 * buttonPressed, and most branches end by returning to the main card.
 *
 * Lists the supported actions and serial settings, and runs command-line batches that check every
 * command first and then execute them on one port.
 *
 * Low-level communication with THxxx printers.
 *
 * Reads identification, firmware and statistic counters from the printer and
 * handles some test and parameter functions.
 *
 * Gesteuerte Drucker: THxxx
 *
 * THxxx printer utilities: COM parameter tests and settings driven by the GUI, decoding of the
 * printer's date format, and name and header checks for firmware files.
 *
 * A class that provides service methods that are useful for servicing compatible printers.
 *
 * Printer tool for one printer model. Every operation below ends by closing the port, on success
 * and on failure alike, so each one opens or connects the port itself.
 *
 * Thermal printer helper: changes the serial parameters, opens and closes the port over USB or COM
 * through helper, and writes to it. gTracePrio gates tracing: 3 or below traces everything, 11 and
 * 12 pick subsets, and 999 traces nothing.
 *
 * Printer port access with retries, USB reconnects and timing totals. PortOpenIdent 1 uses
 * portWrite/portRead, and 2 uses the USB calls.
 *
 * Serial and USB port reading plus the COM-option and emulation dialogs. Each dialog is built once
 * and added to main as a card.
 *
 * Tool panels for the THxxx printers. Each panel is built lazily as a card in the main GUI, and
 * its card name is suffixed with deviceType.
 */
public class PrinterUtilsTHxxx implements PrinterUtilsConsts, ILUDevice, ItemListener
{
	/**
	 * Added to the read timeout of the first sector selection in the download loop.
	 */
	private static int ragnar = 2000;
	
	
	/* GUI classes */
	/* Optionspanel */
	private Choice 			choiceBaudrate = new Choice();
	private Choice 			choiceStopbits = new Choice();
	private Choice 			choiceDatabits = new Choice();
	private Choice 			choiceParity = new Choice();
	private Choice 			choiceFlowControl = new Choice();
	
	private Choice 			choicePrnEmuType = new Choice();
	private Choice 			choicePrnEmuID = new Choice();
	private Choice			choicePrnHeadType = new Choice();
	private Choice 			choiceMaxPower = new Choice();
	private Choice 			choicePaperLowSensor = new Choice();
	private Choice 			choicePaperLowExt = new Choice();
	private Choice 			choiceKnifeOption = new Choice();
	private Choice 			choicePrintDensity = new Choice();
	private Choice 			choicePaperType = new Choice();
	private Choice 			choiceUSMpMode = new Choice();

	private Checkbox 		cbReceiptLinesTally, cbKnifeCutTally, cbSlipTally;
	private Checkbox 		cbMICRTally, cbHoursOnTally, cbFlashCyclesTally, cbKnifeJamTally;
	private Checkbox 		cbCoverOpeningsTally, cbMaxTempTally, cbSlipLinesTally;
	
	private Checkbox 		cbDeleteAllLogos, cbProduceLogos;
	private Checkbox 		cbPrintLogos, cbPrintAllLogos;
	
	private CheckboxGroup 	cbgPrintDensity; 				 
	private Checkbox 		cblowDensity, cbhighDensity;	
	
	private Button 			buttonOptionsCancel = new Button("Cancel");
	private Button 			buttonOptionsOk = new Button("OK"),	  buttonOptions = new Button("Parameter");	
	private Button 			buttonClearText = new Button("Clear textarea"), 	  buttonSaveText = new Button("Save textarea");
	private Button 			buttonExecute = new Button("Execute"), 		  buttonQuit = new Button("Quit");

	private static final int PRINTER_TH210_ID 		= 0x24;
	private static final int PRINTER_TH220_ID 		= 0x25;
	private static final int PRINTER_TH320_ID 		= 0x2B;
	private static final int PRINTER_TH320_ID_USB	= 0x1f;
	private static final int PRINTER_TH420_ID 		= 0x2A;
	
	/**
	 * Empty until the constructor sets it to deviceType.
	 *
	 * Printer name, e.g. "TH210", "TH320" or "TH420".
	 * Default is "".
	 */
	private String gPrinterName = "";	
	/**
	 * Starts at 0, which matches none of the IDs in TabPrinterID.
	 */
	private int	gPrinterTypeID	= 0;

	/**
	 * These are byte offsets into the firmware file. The version field lies 0xF0 = 240 bytes after
	 * the CRC field.
	 */
	final private static int	OFFSET_FW_FILE_CRC			= 0x8000;	
	final private static int	OFFSET_FW_FILE_VERSION		= 0x80F0;
	
	private static final String	FW_FILE_EXTENSION = "bin";
	private static final String	BMP_FILE_EXTENSION = "bmp";

	private int gLogoCount = 0;
	
	private byte[] 			gFwBuffer2 = new byte[256];

	private Button b_DateSerialOk = new Button("Ok"), b_DateSerialCancel = new Button("Cancel");
	private Button b_RevisionOk = new Button("Ok"), b_RevisionCancel = new Button("Cancel");
	private Button b_ConfigOk = new Button("Ok"), b_ConfigCancel = new Button("Cancel");
	private Button b_PrintOk = new Button("   Ok   "), b_PrintCancel = new Button("Cancel");
	private Button b_DLStats = new Button("Ok"), b_DLStatsCancel = new Button("Cancel");
	private Button b_ProduceOk = new Button("   Ok   "), b_ProduceCancel = new Button("Cancel");
	private Button b_OptionsOk = new Button("   Ok   "), b_OptionsCancel = new Button("Cancel");
	private Button b_PrnParamOk = new Button("   Ok   "), b_PrnParamCancel = new Button("Cancel");
	private Button b_PrnEmuOk = new Button("   Ok   "), b_PrnEmuCancel = new Button("Cancel");
	private Button b_ResetUserTallyOk = new Button("   Ok   "), b_ResetUserTallyCancel = new Button("Cancel");
	private Button b_ProduceSWstampOk = new Button("   Ok   "), b_ProduceSWstampCancel = new Button("Cancel");
	private Button b_ProduceLogoOk = new Button("   Ok   "), b_ProduceLogoCancel = new Button("Cancel");
	private Button b_PrintLogoOk = new Button("   Ok   "), b_PrintLogoCancel = new Button("Cancel");
	private Button b_SetDefaultValuesOk = new Button("   Ok   "), b_SetDefaultValuesCancel = new Button("Cancel");


	/* Parameter von dem seriellen Port */
	private static final boolean SEARCH_COM_PARAM_ACTIV	= true;

	/* Fuer Debuggzwecke ist die Trace Option eingebaut */
	private static final boolean TRACE			= true;	
	/**
	 * Starts equal to gTracePrio_Standard (999).
	 *
	 * Trace output appears only at values 3 and below, with one extra message at exactly 12, so
	 * 999 keeps all trace text off.
	 * Trace output in this class is gated by "gTracePrio <= 3", so the default of 999 keeps it off
	 * until the level is lowered to 3 or below.
	 * 999 keeps every trace message gated by "<= 3" switched off.
	 * With 999, every "gTracePrio <= 3" check fails, so trace lines and "TNo." prefixes are off
	 * until TRACE lowers this value.
	 * 999 keeps all trace output, which needs a level of 3 or less, switched off by default.
	 * With 3 or less, messages get a trace number prefix; 11 and 12 add extra output. The default
	 * of 999 shows only plain messages.
	 * The default 999 keeps the trace messages off; most need 3 or less, a few also appear at 11
	 * or 111.
	 * Trace priority: trace messages are written when it is 3 or lower.
	 * Default is 999 (no trace messages).
	 * Lines prefixed with "TNo." are printed only when this is 3 or less. With the default 999,
	 * pure trace lines are dropped and most error texts are printed without the prefix.
	 * Trace output appears only at 3 or below, so the start value of 999 keeps it off.
	 * 999 keeps tracing off. Messages are logged only at level 3 or below, or at 11 or 12.
	 * Messages are written at level 3 or lower, or at the selective levels 11 and 12 each message
	 * checks. The start value 999 passes none of these checks.
	 */
	private int		gTracePrio					= 999;
    private static final 
    int 			gTracePrio_Standard		= 999;
    
    private static final boolean	gTest_Disconnect		= false;
	private static final boolean	SET_COM_PARAM_ALLOWED	= true;
    
/* ------------------------------------------------------------------------ */ 
    private static final boolean	bSearchForUserValid_COM_Allowed			= true;
    private static final boolean	bSearchForAutoValid_COM_Allowed			= true;
    private static final boolean	bSearchForAutoValid_COM_Always_Allowed	= true;
 
    private boolean bFirstSearchForAutoValid_COM	= false;
/* ------------------------------------------------------------------------ */ 
    
	private static final String  	TSTFCT_COM_PARAM_TEST				= "TSTFCT01";
	private static final String  	TSTFCT_COM_SET_BAUND				= "TSTFCT02";
	private static final String  	TSTFCT_COM_SET_PARITY				= "TSTFCT03";
	private static final String  	TSTFCT_COM_SET_FLOW					= "TSTFCT04";
	private static final String  	TSTFCT_MAX_BAUDRATE					= "TSTFCT05";
	private static final String  	TSTFCT_TRACE_PRIO					= "TSTFCT06";
	private static final String  	TSTFCT_EXPERT_MODE					= "TSTFCT07";

	/*--------*/
	private boolean isFirmwareCorrupt 	= false;
	private boolean isStartDownload 	= false;

	/* Parameter fuer das Open ! */
	private static final int		COM_PORT_IDENT	= 1;	
	private static final int		USB_PORT_IDENT	= 2;
	
	private static final int		WAIT_TIME = 50;
	private static final int		WAIT_TIME_OPCL = 2000;
	private static final int		WAIT_TIME_RD = 50;

	
	/**
	 * These hold milliseconds, summed by locPortReadCount.
	 */
	private long TotalTime 			= 0;
	private long TotalTime_Write 	= 0;
	private long LastTime_Write 	= 0;
	private long LastWriteBytes 	= 0;
	
	private long TotalTime_Read 	= 0;
	private long LastTime_Read 		= 0;
 	
	private byte[] gTestReadBuffer    = new byte[128];
	private int   gTestReadBufferLen = 0;  
	private byte[] gPortWriteBuffer   = null;
	/**
	 * Above zero, this arms a single resend of gPortWriteBuffer after a failed read.
	 */
	private int	  gPortWriteTimeout  = 0;
	private boolean gPortWriteDiscAllow = true;
	
	/**
	 * When true, the print jobs skip their own localOpenPort call and use the port already open.
	 */
	private boolean isPortOpenFlag	= false;
	/**
	 * Starts at 0, which is neither COM_PORT_IDENT (1) nor USB_PORT_IDENT (2).
	 *
	 * Answers whose first byte is not ACK are treated as errors only when this is 1.
	 * 1 is serial and 2 is USB, as the switch comments show. 0 means no port is open.
	 */
	private int     PortOpenIdent	= 0;
	private String	PortOpenName	= ""; 
	private boolean bSemaWrite		= false;	

/* ---------------------------------------------------------------------------------------------- */
	
    private RS232ParameterFactory comPortParams = new RS232ParameterFactory(19200,8,1,1,3);

    /**
     * Stores the parameters per port name in comPortParams, so different ports can keep different
     * settings.
     */
    public void setRS232Params(String comPort, RS232ParameterFactory.RS232Params rs232params){
        this.comPortParams.setRS232Params(comPort, rs232params);
    }
    public RS232ParameterFactory.RS232Params getRS232Params(String comPort){
        return comPortParams.getRS232Params(comPort);
    }

    /**
     * Both tables start with the same five values that comPortParams is built with. A search that
     * changes only comParamsNew can therefore be compared against, or rolled back to,
     * comParamsSave.
     *
     * One row of five values in getParamArrayBaudDataParityStopFlow order: index 0 is the baud
     * rate, index 4 the flow control.
     * One row of five values. comParamsNew is filled as baud, data bits, stop bits, parity, flow
     * (see the assignments below).
     */
    private int[][] comParamsSave = {
            {19200,8,1,1,3}
    };
    /**
     * Row 0 holds baud rate, data bits, parity, stop bits and flow, in the order of
     * getParamArrayBaudDataParityStopFlow.
     */
    private int[][] comParamsNew = {
            {19200,8,1,1,3}
    };
	
	/**
	 * True once the switch to the higher baud rate succeeded; the parameters are restored at the
	 * end only then.
	 */
	private boolean bComParamActiv = false;
	/**
	 * Equal to the highest entry in baudrates, 115200.
	 */
	private int gMaxBaudRate = 115200;
/* ---------------------------------------------------------------------------------------------- */
	
	
	/* Document - Dialog */
	private Choice ch_Prints = new Choice();
	private Choice ch_Station = new Choice();
	private TextField tf_RepId = new TextField("", 10);
	private TextField logoLdNumber = new TextField("", 10);
	private TextField logoPrNumber = new TextField("", 10);
	
	/**
	 * Package-private so output collected during printStatistic can be written here while
	 * bPrintStatisticFlag is set.
	 * Filled by outMessage only while bLocTextAreaFlag is set.
	 */
	String textLocalData = "";
	private boolean bPrintStatisticFlag = false;
	private boolean bLocTextAreaFlag = false;
	
	private Checkbox checkbox_isNullModem = new Checkbox("using a nullmodem cable");
	
	/* filedowload display */
	private Button buttonDownloadBrowseFlash = new Button (" browse ");
	private Button buttonDownloadBrowseBoot  = new Button (" browse ");
	private Button buttonDownloadBrowseLogo  = new Button (" browse ");
	private Button buttonDownloadBrowseBinary  = new Button (" browse ");
	private String lastBrowseDirectory = null;
	
	private Button buttonDownloadNext   = new Button ("  next  ");
	private Button buttonUserDownloadNext = new Button ("  next  ");
	private Button buttonDownload       = new Button (" download ");
	private Button buttonUserDownload   = new Button (" download ");
	private Button buttonDownloadCancel_1 = new Button (" cancel ");
	private Button buttonDownloadCancel_2 = new Button (" cancel ");
	private Button buttonDownloadCancel_3 = new Button (" cancel ");
	private Button buttonDownloadCancel_4 = new Button (" cancel ");

	private TextField textFieldDLBoot   = new TextField ("", 35);
	private TextField textFieldDLFlash  = new TextField ("", 35);
	private TextField textFieldDLBinary = new TextField ("", 35);
	private TextField textFieldDLLogo   = new TextField ("", 10);

	private Label l_dlLabel1 = new Label();
	private Label l_dlLabel2 = new Label();
	private Label l_dlLabel3 = new Label();
	
	/* panels and dialogs */
	
	private Panel printPanel = null;
	private Label l_sernum = new Label("serial number : ");
	private Label l_date = new Label("date (dd/mm/yyyy) : ");
	
	private boolean DownloadPanelExists = false;
	private boolean StartDownloadPanelExists = false;
	private boolean UserDownloadPanelExists = false;
	private boolean StartUserDownloadPanelExists = false;
	private boolean PrintPanelExists = false;
	private boolean DLopenPanelExists = false;
	private boolean DLWirklichExists = false;
	private boolean statisticPanelExists = false;
	private boolean ComOptionPanelExists = false;
	private boolean PrnParamPanelExists = false;
	private boolean PrnEmulationPanelExists = false;
	private boolean ResetUserTallyExists = false;
	private boolean ProduceSWstampExists = false;
	private boolean ProduceLogoPanelExists = false;
	private boolean PrintLogoPanelExists = false;
	private boolean SetDefaultValuesExists = false;
	
	
	/* Parameter fuer direktes Flashen */
	
	/**
	 * Block address of the flash write in progress, or -1 when none is waiting for an answer.
	 */
	private int		gFlashAddress_Act  = -1;
	/*--------------------------------------------------------------------------------------------*/
	
	private static final byte[] GS 					= {0x1D};

	/**
	 * These command sequences are static final, but only the array reference is final; Java arrays
	 * stay writable. Any code that changes an element alters that command for every later send in
	 * every instance, so copy an array before editing it.
	 */
	private static final byte[] 
				TRANSMIT_PRINTER_DIAG 				= {GS[0],0x49,0x40}; 	   
	private static final byte[] 
				DLE_RESTART_PRINTER 				= {0x10,0x05,0x01}; 
	private static final byte[]
				DLE_RECOVER_PRINTER					= {0x10,0x05,0x02}; 
	private static final byte[] 
				DLE_RECOVER_DOCUMENT				= {0x10,0x05,0x03}; 

	private static final byte[] 
				SELECT_ALIGNMENT_CENTER 			= {0x1B,0x14,0x01};
	private static final byte[] 
				SELECT_ALIGNMENT_LEFT 				= {0x1B,0x14,0x01};
	/**
	 * Thirteen line feeds followed by one zero byte, 14 bytes in all.
	 *
	 * Thirteen line feeds (0x0A) and then a 0x00 byte, written after each receipt print and before
	 * the cut.
	 */
	private static final byte[] LINEFEEDS 			= {0x0A,0x0A,0x0A,
														0x0A,0x0A,0x0A,0x0A,0x0A,0x0A,
														0x0A,0x0A,0x0A,0x0A,0x00};
    /**
     * Single bytes are wrapped in arrays so they can be passed wherever a byte[] command is
     * expected.
     */
    private static final byte[] arACK               = {0x06};
    private static final byte[] arEOT               = {0x04};
    private static final byte[] arNAK               = {0x15};
    /**
     * These four byte sequences make up the prologue written before printer actions, and the ROM
     * version request.
     * Sent in every operation, after SELECT_PRINTER and before INITIALIZE_PRINTER, always with a
     * 1000 ms write timeout.
     */
    private static final byte[] DISABLE_ASB 		= {GS[0],0x61,0x00};
    private static final byte[] 
			GET_NEXT_STATISTICS_STRING				= {0x1B,0x2B,(byte)0xFF};
			    
	private static final byte[] 
			PRINT_SW_STAMP							= {0x1B,0x6F};
	    
    private static final byte[] 
			GET_PRINTER_ID  	    			= {GS[0],0x49,0x01};
    private static final byte[] 
			GET_TYPE_ID								= {GS[0],0x49,0x02};

	private static final byte[] 
    		GET_ROM_VERSION							= {0x1D,0x49,0x03};
	    
	private static final byte[] 
			GET_LOGO_DEFINITION						= {0x1D,0x49,0x04};

	private static final byte[] 
    		GET_PRINTER_SOFTWARE_VERSION			= {0x1F,0x56};
	    
	private static final byte[] 
			GET_TEST_NUMBER							= {0x1B,0x76};

	private static final byte[] 
			GET_PAPER_SENSOR_STATUS					= {0x1B,0x76};

	private static final byte[] 
			GET_PRINTER_STATUS						= {0x1D,0x72,0x01};
	    
	private static final byte[] 
			GET_SLIP_PAPER_STATUS					= {0x1D,0x72,0x03};
	    
	private static final byte[] 
			GET_FLASH_MEMORY_STATUS					= {0x1D,0x72,0x04};

	private static final byte[] 
			SELECT_DEVICE_PRINTER					= {0x1B,(byte)0x3D,0x01};
	    
	private static final byte[] 
			SELECT_DOCUMENT_STATION					= {0x1B,(byte)0x63,0x30,0x04};

	private static final byte[] 
			SELECT_RECEIPT_STATION					= {0x1B,0x30,0x01};

	private static final byte[] 
			EJECT_DOCUMENT							= {0x0C};

	private static final byte[] 
			STOP_PRINTING_AT_PAPER_END				= {0x1B,0x63,0x34,0x3C};

	private static final byte[] 
			INITIALIZE_PRINTER						= {0x1B,0x40};

	private static final byte[] 
			SELECT_7x9								= {0x1B,0x21,0x01};

	private static final byte[] 
	        SELECT_PC437							= {0x1B,0x74,0x00};

	private static final byte[] 
	        GET_STATISTICS_STRING		    		= {0x1B,(byte)0x91,0x50
			,0x52,0x54,0x20,0x01,0x00,(byte)0x80};

	private static final byte[] 
			START_DOWNLOAD							= {0x1B,0x5B,0x7D};

	/**
	 * -1 is the signed Java byte for 0xFF. The validation loop compares file bytes against the
	 * same value.
	 */
	private static final byte[] 
			END_DOWNLOAD							= {GS[0],(byte)0xFF};

	private static final byte[] 
			GET_BOOT_SECTOR_FIRMWARE_PART_NO		= {GS[0],0x00};

	private static final byte[] 
			GET_SEGMENT_NO_STATUS_OF_FLASH_MEMORY	= {GS[0],0x01};

	private static final byte[] 
			GET_FIRMWARE_CRC						= {GS[0],0x06};

	private static final byte[] 
			SELECT_FLASH_MEMORY_SECTOR				= {GS[0],0x02,0x00};

	private static final byte[] 
			GET_MICRO_PROC_CRC						= {GS[0],0x07};

	private static final byte[] 
			GET_MAIN_PROC_FLASH_CRC					= {GS[0],0x0F};

	private static final byte[] 
			ERASE_ALL_FLASH_MEMORY					= {GS[0],0x0E};


	/**
	 * Printable ASCII from 0x20 to 0x7F in six rows of 16 bytes, each row ending in CR LF, so 6 x
	 * 18 = 108 bytes. The apostrophe and backslash are given as hex values so no char escapes are
	 * needed.
	 */
	private static final byte[] TEST_STRING_1 =		{' ','!','"','#','$','%','&',(byte)0x027,'(',')','*','+',',','-','.','/',0x0D,0x0A
													,'0','1','2','3','4','5','6','7','8','9',':',';','<','=','>','?',0x0D,0x0A
													,'@','A','B','C','D','E','F','G','H','I','J','K','L','M','N','O',0x0D,0x0A
													,'P','Q','R','S','T','U','V','W','X','Y','Z','[',(byte)0x05C,']','^','_',0x0D,0x0A
													,'`','a','b','c','d','e','f','g','h','i','j','k','l','m','n','o',0x0D,0x0A
													,'p','q','r','s','t','u','v','w','x','y','z','{','|','}','~',0x7F,0x0D,0x0A};
													
	/**
	 * The upper half, 0x80 to 0xFF, in eight rows of 16 bytes plus CR LF, so 144 bytes. Each value
	 * needs a (byte) cast because Java bytes are signed and cannot hold values above 0x7F without
	 * one.
	 */
	private static final byte[] TEST_STRING_2 =		{(byte)0x80,(byte)0x81,(byte)0x82,(byte)0x83,(byte)0x84,(byte)0x85,(byte)0x86,(byte)0x87,(byte)0x88,(byte)0x89,(byte)0x8A,(byte)0x8B,(byte)0x8C,(byte)0x8D,(byte)0x8E,(byte)0x8F,0x0D,0x0A
													,(byte)0x90,(byte)0x91,(byte)0x92,(byte)0x93,(byte)0x94,(byte)0x95,(byte)0x96,(byte)0x97,(byte)0x98,(byte)0x99,(byte)0x9A,(byte)0x9B,(byte)0x9C,(byte)0x9D,(byte)0x9E,(byte)0x9F,0x0D,0x0A
													,(byte)0xA0,(byte)0xA1,(byte)0xA2,(byte)0xA3,(byte)0xA4,(byte)0xA5,(byte)0xA6,(byte)0xA7,(byte)0xA8,(byte)0xA9,(byte)0xAA,(byte)0xAB,(byte)0xAC,(byte)0xAD,(byte)0xAE,(byte)0xAF,0x0D,0x0A
													,(byte)0xB0,(byte)0xB1,(byte)0xB2,(byte)0xB3,(byte)0xB4,(byte)0xB5,(byte)0xB6,(byte)0xB7,(byte)0xB8,(byte)0xB9,(byte)0xBA,(byte)0xBB,(byte)0xBC,(byte)0xBD,(byte)0xBE,(byte)0xBF,0x0D,0x0A
													,(byte)0xC0,(byte)0xC1,(byte)0xC2,(byte)0xC3,(byte)0xC4,(byte)0xC5,(byte)0xC6,(byte)0xC7,(byte)0xC8,(byte)0xC9,(byte)0xCA,(byte)0xCB,(byte)0xCC,(byte)0xCD,(byte)0xCE,(byte)0xCF,0x0D,0x0A
													,(byte)0xD0,(byte)0xD1,(byte)0xD2,(byte)0xD3,(byte)0xD4,(byte)0xD5,(byte)0xD6,(byte)0xD7,(byte)0xD8,(byte)0xD9,(byte)0xDA,(byte)0xDB,(byte)0xDC,(byte)0xDD,(byte)0xDE,(byte)0xDF,0x0D,0x0A
													,(byte)0xE0,(byte)0xE1,(byte)0xE2,(byte)0xE3,(byte)0xE4,(byte)0xE5,(byte)0xE6,(byte)0xE7,(byte)0xE8,(byte)0xE9,(byte)0xEA,(byte)0xEB,(byte)0xEC,(byte)0xED,(byte)0xEE,(byte)0xEF,0x0D,0x0A
													,(byte)0xF0,(byte)0xF1,(byte)0xF2,(byte)0xF3,(byte)0xF4,(byte)0xF5,(byte)0xF6,(byte)0xF7,(byte)0xF8,(byte)0xF9,(byte)0xFA,(byte)0xFB,(byte)0xFC,(byte)0xFD,(byte)0xFE,(byte)0xFF,0x0D,0x0A};

	
	private int verboseLevel = 0;
	private boolean expertMode = false;
	private boolean expertModeTest = false;

	/**
	 * getSupportedActions lists these first, then the serial-only entries, then the expert
	 * entries, always in this order.
	 */
	private String[] 	normalCommands		= new String [] {"print...", "get statistics", "download"
																, "manage logos", "transmit binary file"};
	private static final String[] normalComCommands	= new String [] 
	            					 			{"set serial parameter"};	
	
	private static final String[] expertCommands		= new String [] 
            					 					{"reset user tallies", "set printer parameter"
            					 					, "set default configuration", "printer emulation"};

	/**
	 * Listed in ascending order, and the last entry equals gMaxBaudRate.
	 *
	 * The getters hand out these arrays themselves, not copies, so a caller writing into one
	 * changes what later callers see.
	 */
	private String[] 	baudrates			= new String [] {"9600", "19200", "38400", "57600", "115200"};
	private String[] 	databits			= new String [] {"8","7"};
	private String[] 	stopbits			= new String [] {"1","2"};
	private String[] 	parity				= new String [] {"odd","even","none"};
	private String[] 	flowcontrol			= new String [] {"hardware","Xon / Xoff"};

 	
	/**
	 * Every printer-parameter list starts with "no change" at index 0. Inserting an entry shifts
	 * the index of every option after it in the matching Choice.
	 */
	private String[] 	PrnHdrTypes         = new String [] {"no change", "Type A", "Type B", "Type C", "Type D"
													, "Type E", "Type F", "Type G", "Type H", "Type I"
													, "Type J", "Type K", "Type L", "Type M", "Type N"
													, "Type O", "Type P", "Type Q", "Type R", "Type S"
													, "Type T", "Type U", "Type V", "Type W", "Type X"
													, "Type Y", "Type Z"};

 	
	private String[] 	MaxPower       		= new String [] {"no change", "48W", "55W", "75W"};
 	
	private String[] 	PaperLowSensor		= new String [] {"no change", "enable", "disable"};

	
	private String[] 	KnifeOption     = new String    [] {"no change", "enable", "disable"};
 	
	private String[] 	PaperLowExt			= new String [] 
	                                                 {"no change", "10", "20", "30", "40"
														, "disable"};
	
	/**
	 * Some labels carry a model restriction in their text, e.g. "140 only TH210". Nothing in this
	 * list filters them by printer.
	 */
	private String[] 	PrintDensity 	 	= new String [] 
                                                 {"no change", "70", "80", "90", "100"
														, "110", "120", "130", "140 only TH210"
														, "150 only TH210"};
	
	private String[] 	PaperType       	= new String [] 
                                                 {"no change", "monochrome", "red/black/1", "blue/black/4"
														, "red/black/5"}; 
	
	private String[] 	USMpMode       	   	= new String[] {"no change", "enable", "disable"};
	
	/**
	 * The emulation lists differ per model. TH320 and TH420 offer the same emulation types, but
	 * the TH320 ID list has five entries while the TH210 and TH420 ID lists have three. The list
	 * must match the connected printer.
	 */
	private String[] 	PrnEmuTypesTH210 	= new String [] {"no change", "TH210 (act. Printer)", "A793  (Emulation)"};
	
	private String[] 	PrnEmuTypesTH320 	= new String [] {"no change", "TH320 (act. Printer)", "A758  (Emulation)"
			                                                 , "A756  (Emulation)"};
	private String[] 	PrnEmuTypesTH420 	= new String [] {"no change", "TH420 (act. Printer)", "A758  (Emulation)"
			                                                 , "A756  (Emulation)"};
	

	private String[] 	PrnEmuIDsTH210 		= new String [] {"no change", "Native_ID", "Emulations_ID "};
	
	private String[] 	PrnEmuIDsTH320 		= new String [] {"no change", "Native_ID", "760_ID (Emulation)"
			                                    , "758_ID (Emulation)", "756_ID (Emulation)"};
	
	private String[] 	PrnEmuIDsTH420 		= new String [] {"no change", "Native_ID", "Emulations_ID "};

	/**
	 * the GUI object.
	 */
	private ILUGui 		main;
	
	/**
	 * Dereferenced without a null check by the firmware, serial, tally, parameter, emulation, logo
	 * and default-configuration steps; it must hold a helper before those run.
	 */
	private PrinterUtilsHelper helper;
	
	private String workingDir = null;
	
	/**
	 * Opening or connecting the port and setting its parameters happen only when this is true.
	 * When it is false, the writes go to whatever port state already exists.
	 */
	private boolean usegui;
	
	private String deviceType = null;
	
	/**
	 * TabPrinterName and TabPrinterID are parallel arrays: the name at index i belongs to the ID
	 * at index i. TH320 appears twice because it has two IDs, 0x2B and the USB ID 0x1F, so both
	 * map to the same name. Keep both arrays the same length and order.
	 *
	 * Parallel table: the name and the ID at the same index belong together. TH320 appears twice,
	 * so both 43 and 31 mean TH320.
	 */
	private String[] TabPrinterName = { "TH210", "TH220", "TH320", "TH320", "TH420"};
	/**
	 * Parallel to TabPrinterName: index i of one array belongs to index i of the other, so both
	 * must keep the same length and order.
	 */
	private int[] TabPrinterID = { PRINTER_TH210_ID, PRINTER_TH220_ID, PRINTER_TH320_ID, PRINTER_TH320_ID_USB, PRINTER_TH420_ID};
	
	/**
	 * Position of the first error of a run; later errors leave it unchanged, since each is
	 * recorded only while it is 0.
	 */
	private int ende_lineNumber = 0;
	/**
	 * Tally selection flags, set per name by resetUserTallies and cleared before and after each
	 * reset call.
	 */
	private boolean bReceiptLinesTally  = false;
	private boolean bKnifeCutTally		= false;
	private boolean bSlipTally    		= false;
	private boolean bMICRTally   		= false;
	private boolean bHoursOnTally   	= false;
	private boolean bFlashCyclesTally   = false;
	private boolean bKnifeJamTally   	= false;
	private boolean bCoverOpeningsTally = false;
	private boolean bMaxTempTally   	= false;
	private boolean bSlipLinesTally   	= false;
	
	/**
	 * The order matches the cb...Tally checkboxes and the b...Tally booleans above, from
	 * ReceiptLines to SlipLines.
	 */
	private String[] 	LineTallyNames  	= {
	        "ReceiptLinesTally",
	        "KnifeCutTally",
	        "SlipTally",
	        "MICRTally",
	        "HoursOnTally",
	        "FlashCyclesTally",
	        "KnifeJamTally",
	        "CoverOpeningsTally",
	        "MaxTempTally",
	        "SlipLinesTally",
	        "ClearAllUserTallys"
	};
	/**
	 * The first ten LineTallyNames line up by index with these ten flags. The eleventh name,
	 * "ClearAllUserTallys", has no entry here, so indexing this array with 10 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private boolean[]  LineTallyFlags   	= {false, false, false, false, false
														, false, false, false, false, false};
	/**
	 * Each b... flag marks its byte value to be sent by setPrinterParameter. The bytes hold the
	 * plain number, with 130..150 stored as value minus 256.
	 */
	private boolean bPrintHeadType    	= false;
	private byte 	bytePrintHeadType	= 0;
	
	private boolean bKnifeOption    	= false;
	private byte 	byteKnifeOption   	= 0;
	
	private boolean bPaperLowSensor 	= false;
	/**
	 * -1 goes out as 0xFF if the flag is set but no value was chosen. byteUSMpMode behaves the
	 * same way.
	 */
	private byte    bytePaperLowSensor 	= -1;

	private boolean bMaxPowerMode   	= false;
	private byte    byteMaxPower 		= 0;
	
	private boolean bPaperLowExt    	= false;
	private byte    bytePaperLowExt 	= 0;
	
	private boolean bPrintDensity   	= false;
	private byte    bytePrintDensity	= 0;
	
	private boolean bPaperType      	= false;
	private byte    bytePaperType    	= 0;
	
	private boolean bUSMpMode       	= false;
	private byte    byteUSMpMode 		= -1;
	
	private boolean bTest_UncheckedDownload = false;
	private boolean bEraseFlashMem_Logos	= false;
	private boolean bEraseFlashMem_UserData	= false;
	private boolean bAllocate_FlashMem_User	= false;
	
	/**
	 * Logo flash defaults, restored after every logos or produceSWstamp command.
	 */
	private byte    byteMaxFlashMemLogos 	= 15;
	private byte    byteMaxFlashMemUserData = 1;


	/* which serial parameters a parameter search varies */
	/**
	 * Flags passed to SearchesForValid_COM_Parameters.
	 * Each flag lets the search vary that parameter. A false flag keeps the device's value for it.
	 */
	public class cl_SearchComParam
	{
	   /**
	    * All fields default to false, so a freshly built instance varies none of the serial
	    * parameters.
	    */
	   boolean ComParam_Stop			= false;
	   boolean ComParam_Data			= false;
	   boolean ComParam_Flow			= false;
	   boolean ComParam_Parity			= false;	   
	}
 
 
    /**
     * With a null main, the object runs without a GUI and uses the current directory as its
     * working directory. Otherwise the GUI supplies the directory.
     */
    public PrinterUtilsTHxxx(ILUGui main, String deviceType, ILogger logger
    		, boolean expertMode, int verboseLevel)
    {
        this.main = main;
        helper = new PrinterUtilsHelper( );
        this.deviceType = deviceType;
        this.gPrinterName = deviceType;
        this.verboseLevel = verboseLevel;
        this.expertMode = expertMode;
        // expertModeTest is declared false, so expertMode keeps the passed value unless that field
        // is set to true.
        if (expertModeTest)
            this.expertMode = true;
        if ( main == null)
        {
            // For example "./" on Unix or ".\" on Windows. The trailing separator lets file names
            // be appended directly.
            workingDir = "." + File.separator;
            usegui = false;
        }
        else
        {
            workingDir = main.getWorkingDir();
            usegui = true;
        }
    }

    
    /**
     * For example, deviceType "TH320" gives "LibVersion TH320 = 1.12". A null deviceType gives
     * "LibVersion null = 1.12", because string concatenation renders null as "null".
     */
    public String getPrinterLibVersion()
    {	return ("LibVersion " + gPrinterName + " = 1.12");
    }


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
                    if (localClosePort()) outMessage(comportString + " closed\n");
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
                  if (localClosePort()) outMessage(main.getSelectedPort() + " closed\n");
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

            // Set only to skip the printer-type check for this file; cleared again below, so a
            // later flash/boot Next checks the printer.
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
                  if (localClosePort()) outMessage(lDownloadPort + " closed\n");
                  return;
               }
            }
            isFirmwareCorrupt = false;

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

    public String[] getSupportedBaudrates()
    {
        return baudrates;
    } // getSupportedBaudrates

    public String[] getSupportedDatabits()
    {
        return databits;
    } // getSupportedDatabits

    public String[] getSupportedStopbits()
    {
        return stopbits;
    } // getSupportedStopbits

    public String[] getSupportedParities()
    {
        return parity;
    } // getSupportedParities

    public String[] getSupportedHandshakes()
    {
        return flowcontrol;
    } // getSupportedHandshakes

    /**
     * The serial-only entry is left out when portName contains "USB", case-sensitively and
     * anywhere in the name. "COM1" gives 6 entries, or 10 in expert mode; "USB" gives 5, or 9.
     */
    public String[] getSupportedActions(String portType, String portName)
    {
        // The count must match the three copy loops below, which use the same two tests.
        int commandCount = normalCommands.length +
        				   (portName.indexOf("USB") < 0 ? normalComCommands.length : 0) + 
        				   (expertMode ? expertCommands.length : 0);
        int i;
        String[] commands = new String[commandCount];
		
		int ndx = 0; 
		for(i = 0; i < normalCommands.length; i++) commands[ndx++] = normalCommands[i];
        if(portName.indexOf("USB") < 0) for(i = 0; i < normalComCommands.length; i++) commands[ndx++] = normalComCommands[i];
        if(expertMode) for(i = 0; i < expertCommands.length; i++) commands[ndx++] = expertCommands[i];
        return commands;
    } // getSupportedActions

    /*
     * Batch mode: args[k] is "-port:<name>(<baud>,<parity>,<databits>,<stopbits>,<flow>)",
     * followed by "-command:..." arguments. All commands are checked first, then executed.
     */
    public int auswertungCommands(String args[], int k, String wDir)
	{
		 // Returns 0 on success, 1 on a bad argument or a port or printer failure, and -1 for some
		 // rejected parameter lists.
		 workingDir = wDir;
		 // These defaults apply only to a port named "USB", which carries no settings in
		 // parentheses. Every other port must supply all five fields.
		 String strBaudrate = "115200";
		 String strParity = "N";
		 String strDataBits = "8";
		 String strStopBits = "1";
		 String strFlow = "D";
		 int ArgvIndex = k;
		 // Start time of function call
		 long startTime = System.currentTimeMillis();
		 // These fields outlive the call, so they are reset each time the batch starts.
		 usegui = false;
		 isStartDownload = false;
		 isFirmwareCorrupt = false;
		 String printJob = "";
		 String printStation = "";
		 String repId = "";
		 int lno;

		 // An index k past the end of args lands in the catch below as "arguments missing".
		 try
		 {
			 if (args[k].compareTo("-version") == 0) {
				 outMessage("\n" + getPrinterLibVersion() + "\n\n");
				 return 0;
			 }
		 }
		 catch (Exception ex) {
			 outMessage("ERROR: arguments missing.\n");
			 return 1;
		 }

	    int Arcv_len = args.length;
	    // The throwaway exception only yields the current source line for trace text. The stack
	    // walk happens even when tracing is off.
	    lno = (new Exception()).getStackTrace()[0].getLineNumber();
	    if( gTracePrio <= 3 ) outMessage("Lno."+lno+" Batch-Commands: \n");
	    if( gTracePrio <= 3 ) outMessage("TNo."+lno+" Arcv_len= "+Arcv_len+
	    		" ArgvIndex= "+ArgvIndex+"\n");
	    for(int kno=0;kno<args.length;kno++){
	    	if( gTracePrio <= 3 ) outMessage("TNo."+lno
	    			+" ArgvIndex= "+ArgvIndex
	    			+ "argv= "  + args[kno] + "\n");
	    }

	    String portName;
	    try
		 {
			  // -port:COM1(baudrate,parity,databits,stopbits,flow)
	          portName = args[ArgvIndex].substring(("-port:").length());
    	      lno = (new Exception()).getStackTrace()[0].getLineNumber();
    	      if( gTracePrio <= 3 ) outMessage("LNo."+lno+" portName= "+portName+"\n");
	          // portName is the argument with its first six characters dropped; they are not
	          // compared, so the argument must begin with "-port:". The prefixes are
	          // case-sensitive, and "USB" with anything after it is accepted as well.
	          if (portName.startsWith("COM") || portName.startsWith("/dev/ttyS")||portName.startsWith("USB"))
	          {
	             // Only the exact name "USB", in any case, skips the parenthesized settings and
	             // keeps the defaults above. "USB1(...)" still goes through the parsing below.
	             if (portName.compareToIgnoreCase("USB") != 0)
	             {
	          	   int portEnd = portName.indexOf("(");
	          	   if( portEnd > 0 ){
	          		  String portPara = portName.substring(portEnd+1);
	          		  portName = portName.substring(0, portEnd);
	          		  // Only the baud rate is found by searching. The other four fields are read
	          		  // at fixed offsets after its comma, so each must be one character with
	          		  // exactly one comma between them. Example "19200,E,7,2,X)": j = 5, parity is
	          		  // at 6, databits at 8, stopbits at 10 and flow at 12. The closing
	          		  // parenthesis is never looked at. With no comma, substring(0, -1) throws,
	          		  // and the catch below turns that into return 1.
	          		  int j = portPara.indexOf(",");
			          strBaudrate = portPara.substring(0,j);
			          strParity = portPara.substring(j+1, j+2);
			          strDataBits = portPara.substring(j+3, j+4);
			          strStopBits = portPara.substring(j+5, j+6);
			          strFlow = portPara.substring(j+7, j+8);
	           	      if( gTracePrio <= 3 ) {
	           	    	  outMessage("\n");
	           	    	  outMessage("TNo.020: "+
	           	    			  "baudrate= "+strBaudrate+" databits= "+strDataBits+"\n");
	           	    	  outMessage("TNo.021: "+
	           	    			  "stopbits= "+strStopBits+" parity= "+strParity+"\n");
	           	    	  outMessage("TNo.022: "+
	           	    			  "flow= "+strFlow+"\n");
	           	    	  outMessage("\n");
	           	      }
	           	      // Sanity-Check Baudrate
	           	      if( strBaudrate.compareTo("9600") == 0 ||
	           	    	  strBaudrate.compareTo("19200") == 0 ||
	           	    	  strBaudrate.compareTo("38400") == 0 ||
	           	    	  strBaudrate.compareTo("57600") == 0 ||
	           	    	  strBaudrate.compareTo("115200") == 0){
	           	      }else{
	           	    	 // With tracing off, a rejected field produces no message; the caller sees
	           	    	 // only the return value 1.
	           	    	 if( gTracePrio <= 3 ) outMessage(
	           	    			 "TNo.023 "+
	           	    			"Error in commandline (-port): unsupported baudrate= "+strBaudrate+"\n"); 
	           	    	 return 1;
	           	      }
	           	      // Sanity-Check Parity N, E or O
	           	      if( strParity.compareTo("N") == 0 ||
	           	    	  strParity.compareTo("E") == 0 ||
	           	    	  strParity.compareTo("O") == 0){
	           	      }else{
	           	    	 if( gTracePrio <= 3 ) outMessage(
	           	    			 "TNo.024 "+
	           	    			"Error in commandline (-port): unsupported parity"+strParity+"\n"); 
	           	    	 return 1;
	           	      }
	           	      // Sanity-Check Databits 7 or 8
	           	      if( strDataBits.compareTo("7") == 0 ||
	           	    	  strDataBits.compareTo("8") == 0){
	           	      }else{
	           	    	 if( gTracePrio <= 3 ) outMessage(
	           	    			 "TNo.025 "+
	           	    			 "Error in commandline (-port): unsupported databits"+strDataBits+"\n"); 
	           	    	 return 1;
	           	      }
	           	      // Sanity-Check stopbits 1 or 2
	           	      if( strStopBits.compareTo("1") == 0 ||
	           	    	  strStopBits.compareTo("2") == 0){
	           	      }else{
	           	    	 if( gTracePrio <= 3 ) outMessage(
	           	    			 "TNo.026 "+
	           	    			 "Error in commandline (-port): unsupported stopbits"+strStopBits+"\n"); 
	           	    	 return 1;
	           	      }
	           	      // Sanity-Check Flow X or D
	           	      if( strFlow.compareTo("X") == 0 ||
	           	    	  strFlow.compareTo("D") == 0){
	           	      }else{
	           	    	 if( gTracePrio <= 3 ) outMessage(
	           	    			 "TNo.027 "+
	           	    			 "Error in commandline (-port): unsupported flowcontrol"+strFlow+"\n"); 
	           	    	 return 1;
	           	      }
	          	   } else {
	          			 if( gTracePrio <= 3 ) outMessage("TNo.016 Error in commandline (-port): \"(\" expected\n"); else outMessage("Error in commandline (-port): \"(\" expected\n");
	   		             return 1;
	          	   }
	             } // if (portName.compareToIgnoreCase("USB") != 0)
	          } else {
			     if( gTracePrio <= 3 ) outMessage("TNo.015 Error in commandline (-port): \"COM\" or \"/dev/ttyS\" expected\n"); else outMessage("Error in commandline (-port): \"COM\" or \"/dev/ttyS\" expected\n");
				 return 1;
	          }
		 }
		 catch (Exception ex) {
			 if( gTracePrio <= 3 ) outMessage("TNo.030 Error in commandline (-port)\n"); else outMessage("Error in commandline (-port)\n");
		     return 1;
		 }
		 
		 String[] commands;
		 int tokenIdx;
		 try
		 {
			 // The port argument must be followed by at least one command.
			 if( ++ArgvIndex >= args.length ){
				 if( gTracePrio <= 3 ) outMessage("TNo.031 Error in commandline Parameters are missing"); else outMessage("Error in commandline Parameters are missing");
				 return 1;
			 }
			 if( gTracePrio <= 3 ) {
				 outMessage("TNo.032: "+
						 "Arcv_len= "+args.length+" k= "+k+"\n");
				 for(int kno=0;kno<args.length;kno++) {
					 outMessage("TNo.033: "+
							 "Index= "+kno+" Command= "+args[kno]+"\n");
				 }
			 }
			 commands = new String[args.length - ArgvIndex];
			 if( gTracePrio <= 3 ) outMessage("TNo.034:: "+
					 "iArgvIndex= "+ArgvIndex+"\n");
			 tokenIdx = 0;
			 for (int kno = ArgvIndex; kno < args.length; kno++)
			 {
				 // Every argument from here to the end is taken as a command. "-command:" is 9
				 // characters long, so "-command:download(a.BIN)" is stored as "download(a.BIN)".
				 if( !args[ArgvIndex].startsWith("-command:")) {
					 if( gTracePrio <= 3 ) outMessage("TNo.035: Error in commandline: -port:(...) has to be followed by -command...\n"); else outMessage("Error in commandline: -port:(...) has to be followed by -command...\n");
					 return 1;
				 }
				 commands[tokenIdx] = args[kno].substring(("-command:").length());
				 if( gTracePrio <= 3 ) outMessage("TNo.036: "+
						 "j= "+tokenIdx+" command= "+commands[tokenIdx]+"\n");
				 tokenIdx++;
			 }
		 }
		 catch (Exception ex) {
			 if( gTracePrio <= 3 ) outMessage("TNo.037: "+
					 "Error in commandline (-command)\n"); else outMessage("Error in commandline (-command)\n");
			 return 1;
		 }

		 try
		 {
		 // Check all commands before anything is sent to the printer
		 nextCommand:
		 for (int k1 = 0; k1 < commands.length; k1++)
		 {
			 // Validation pass: every command is parsed and checked before the port is opened, so
			 // a typo anywhere aborts the batch without sending anything. The commands are stored
			 // without their "-command:" prefix, and the branches test them in this order with
			 // startsWith.
			 String cmd = commands[k1];
			 lno = (new Exception()).getStackTrace()[0].getLineNumber();
			 if( gTracePrio <= 3 ) outMessage("Lno."+lno+" commands= "+cmd+" \n");
			 if (cmd.startsWith("download"))
			 {
		    	lno = (new Exception()).getStackTrace()[0].getLineNumber();
		    	if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command download: \n");
				 int clen = ("download").length();
				 if (cmd.length() < clen + 3)
				 {
					 if( gTracePrio <= 3 ) outMessage("TNo.041: Error in commandline: file for download expected\n"); else outMessage("Error in commandline: file for download expected\n");
			 		 return 1;
				 }
				 // The name and "(" are cut off, together with the last character, which is taken
				 // to be ")". Example "download(a.BIN,b.PBT)" gives "a.BIN,b.PBT". The length test
				 // requires at least one character between the parentheses, as in "download(x)".
				 String sdateiList = cmd.substring(1 + clen, cmd.length() - 1);
				 StringTokenizer stk = new StringTokenizer(sdateiList,",");
				 File datei;
				 int  anzahlToken = stk.countTokens();
				 for (tokenIdx = 1; tokenIdx <= anzahlToken; tokenIdx++)
				 {
					 datei = new File(stk.nextToken());
					 if( gTracePrio <= 3 ) outMessage("TNo.042: "+
							 "Token: j= "+tokenIdx+" anzahlToken= "+anzahlToken+
					 			" datei= "+datei+"\n");
					 try
					 {
						 // Opening the file is the existence and readability test; nothing is read
						 // from it here.
						 FileInputStream testfile = new FileInputStream(datei);
						 if( gTracePrio <= 3 ) outMessage("TNo.043: "+
								 "j= "+tokenIdx+" testfile= "+testfile+"\n");
					 }
					 catch (Exception ex)
					 {
						 if( gTracePrio <= 3 ) outMessage("TNo.044: "+"Error in commandline: file not found (" + " datei= "+datei+" }"+"\n");
						 else outMessage("Error in commandline: file not found (" + " datei= "+datei+" }"+"\n");
				 		 return 1;
					 }
				  }
			 }
			 else if (cmd.startsWith("print")) {
				 lno = (new Exception()).getStackTrace()[0].getLineNumber();
		    	 if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command print: \n");
		    	 
		    	 if( gTracePrio <= 3 ) outMessage("TNo.045: "+"Message: command = print \n");
				 int clen = ("print").length();
				 if (cmd.length() < clen + 3)
				 {
					 if( gTracePrio <= 3 ) outMessage("TNo.046: "+"Error in commandline: commandlen to short"+"\n");
					 else outMessage("Error in commandline: commandlen to short"+"\n");
			 		 return 1;
				 }
				 String aufgabe = cmd.substring(1 + clen, cmd.length() - 1);
				 if( gTracePrio == 12 ) outMessage("TNo.047: "+"aufgabe= "+aufgabe+": command = print \n");
				 if( gTracePrio <= 3 ) outMessage("TNo.047: "+"aufgabe= "+aufgabe+": command = print \n");
				 if( aufgabe == "" ){
					 if( gTracePrio <= 3 ) outMessage("TNo.050: "+"Error in commandline: parameter not found (" + " aufgabe }"+"\n");
					 else outMessage("Error in commandline: parameter not found (" + " aufgabe }"+"\n");
			 		 return 1;
				 }
					// "print(,)" passes the length test but yields no tokens. nextToken then
					// throws, and the outer catch ends the batch with 1.
					StringTokenizer st1 = new StringTokenizer(aufgabe, ",");
					int anzahlToken = st1.countTokens();
					if( gTracePrio <= 3 ) outMessage("TNo.051: "+
							"Anzahl Token= "+anzahlToken+"\n");
					// print job
					printJob = st1.nextToken();
	 				if( gTracePrio <= 3 ) outMessage("TNo.052: "+
	 						"PrintAufgabe= "+printJob+"\n");
	 				if( anzahlToken > 1 ){ // print station given
	 					printStation = st1.nextToken();
	 					if( gTracePrio <= 3 ) outMessage("TNo.053: "+
	 						"PrintStation= "+printStation+"\n");
	 				} else
	 				{ 
	 					// Without a second token the station defaults to "receipt", the only
	 					// station accepted below.
	 					printStation = "receipt";
	 					if( gTracePrio <= 3 ) outMessage("TNo.054: "+
		 						"PrintStation= "+printStation+"\n");
	 				}

	 				/* statistics always go to the receipt station */
	 				if( printJob.compareToIgnoreCase("Statistics") == 0){ 
	 					printStation = "receipt";
	 					if( gTracePrio <= 3 ) outMessage("TNo.054_1: "+
		 						"PrintStation= "+printStation+"\n");
	 				}
					
					if (printJob.compareToIgnoreCase("testprint") == 0)
					{
					} else if (printJob.compareToIgnoreCase("spacepage") == 0)
					{
			 		} else if (printJob.compareToIgnoreCase("DiagnosticForm") == 0)
			 		{
					} else if (printJob.compareToIgnoreCase("statistics") == 0)
					{
					} else {
						if( gTracePrio <= 3 ) outMessage("TNo.055: "+"Error in commandline: parameter not found (" + " print job }"+"\n");
						else outMessage("Error in commandline: parameter not found (" + " print job }"+"\n");
				 		 return 1;
					}
					
					// The station name is compared case-sensitively, unlike the job names above.
					if (printStation.compareTo("receipt") == 0)
					{
					} else {
						if( gTracePrio <= 3 ) outMessage("TNo.056: "+"Error in commandline: parameter not found (" + " print station }"+"\n");
						else outMessage("Error in commandline: parameter not found (" + " print station }"+"\n");
				 		 return 1;
					}
					
					if( gTracePrio <= 3 ) outMessage("TNo.056_1: "+
	 						"PrintStation= "+printStation+"\n");
			 }else if (cmd.compareTo("statistic") == 0)
			 {
				 lno = (new Exception()).getStackTrace()[0].getLineNumber();
		    	 if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command statistic: \n");
		    	 
				 int clen = ("statistic").length();
				 if( gTracePrio <= 3 ) outMessage("TNo.060: "+"commandLen= "+clen+"\n");
				 String aufgabe = cmd;
				 if( gTracePrio <= 3 ) outMessage("TNo.062: "+"aufgabe= "+aufgabe+": command = statistic \n");
				 if( aufgabe == "" ){
					 if( gTracePrio <= 3 ) outMessage("TNo.063: "+"Error in commandline: parameter not found (" + " aufgabe }"+"\n");
					 else outMessage("Error in commandline: parameter not found (" + " aufgabe }"+"\n");
			 		 return 1;
				 }
				StringTokenizer st1 = new StringTokenizer(aufgabe, ",");
				int anzahlToken = st1.countTokens();
				if( gTracePrio <= 3 ) outMessage("TNo.064: "+"anzahl Token= "+anzahlToken+"\n");
				
				if( anzahlToken > 0 ){
					String sTstFct = "";
					repId = st1.nextToken();
					// sTstFct is filled only when repId is longer than 8 characters. "TSTFCT05x"
					// gives "TSTFCT05", while exactly "TSTFCT05" leaves sTstFct empty.
					if( repId.length() > 8 )
					 sTstFct = repId.substring(0, 8);
					if( gTracePrio <= 3 ) outMessage("TNo.065: "+"String RepId= "+repId+"\n");
					if( gTracePrio <= 3 ) outMessage("TNo.066: "+"String sTstFct= "+sTstFct+"\n");
					if (sTstFct.compareToIgnoreCase("TSTFCT05") == 0)
					{
						if( gTracePrio <= 3 ) outMessage("TNo.067: "+"RepId= "+repId+"\n");
					} else if (repId.compareToIgnoreCase("TRACE") == 0)
					{
						if( gTracePrio <= 3 ) outMessage("TNo.070: "+"RepId= "+repId+"\n");
					} else if (repId.compareToIgnoreCase("1") == 0)
					{
						if( gTracePrio <= 3 ) outMessage("TNo.071: "+"RepId= "+repId+"\n");
					} else if (repId.compareToIgnoreCase("2") == 0)
					{
						if( gTracePrio <= 3 ) outMessage("TNo.072: "+"RepId= "+repId+"\n");
					}
				} else {
					repId = "1";
					if( gTracePrio <= 3 ) outMessage("TNo.073: "+"RepId= "+repId+"\n");
				}
			 }
			 else if (cmd.startsWith("setCOMParam")) {
				 lno = (new Exception()).getStackTrace()[0].getLineNumber();
		    	 if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command setCOMParam: \n");
		    	 
				 // setCOMParam(Baudrate,Parity,DataBits,StopBits,FlowCtrl)
				 int clen = ("setCOMParam").length();
				 if( gTracePrio <= 3 ) outMessage("TNo.060: "+"commandLen= "+clen+"\n");
				 // This only guarantees the name itself, not the parentheses. "setCOMParam" alone
				 // makes the substring below throw, and the outer catch ends the batch with 1.
				 if (cmd.length() < clen)
				 {
					 if( gTracePrio <= 3 ) outMessage("TNo.061: "+"Error in commandline: commandlen to short"+"\n");
					 else outMessage("Error in commandline: commandlen to short"+"\n");
			 		 return 1;
				 }
				 String aufgabe = cmd.substring(1 + clen, cmd.length() - 1);
				 if( gTracePrio <= 3 ) outMessage("TNo.062: "+"aufgabe= "+aufgabe+": command = setCOMParam \n");
				 if( aufgabe == "" ){
					 if( gTracePrio <= 3 ) outMessage("TNo.063: "+"Error in commandline: parameter not found (" + " aufgabe }"+"\n");
					 else outMessage("Error in commandline: parameter not found (" + " aufgabe }"+"\n");
			 		 return 1;
				 }
					StringTokenizer st1 = new StringTokenizer(aufgabe, ",");
					int anzahlToken = st1.countTokens();
					if( gTracePrio <= 3 ) outMessage("TNo.064: "+"anzahl Token= "+anzahlToken+"\n");
						
		    	    // Unfilled fields keep "#", so a short list such as setCOMParam(9600,N) fails
		    	    // the value checks instead of meeting a null.
		    	    String[] Parameter = new String[5];
		    	    for(int idx=0;idx<5;idx++) Parameter[idx]="#";
					if( anzahlToken > 0 ){
						// Only the first five tokens are read; any further ones are ignored.
						for(int idx=0;idx<anzahlToken;idx++){
							if( idx <= 4 ){
								Parameter[idx] = st1.nextToken();
							}
						}
						if( gTracePrio <= 3 ) outMessage("TNo.065: "+
							"Baudrate= "+Parameter[0]+"\n");
						if( gTracePrio <= 3 ) outMessage("TNo.065: "+
								"Parity  = "+Parameter[1]+"\n");
						if( gTracePrio <= 3 ) outMessage("TNo.065: "+
								"DataBits= "+Parameter[2]+"\n");
						if( gTracePrio <= 3 ) outMessage("TNo.065: "+
								"StopBits= "+Parameter[3]+"\n");
						if( gTracePrio <= 3 ) outMessage("TNo.065: "+
								"FlowCtrl= "+Parameter[4]+"\n");
						// Sanity-Check Baudrate
						if( Parameter[0].compareTo("9600") == 0 ||
							Parameter[0].compareTo("19200") == 0 ||
							Parameter[0].compareTo("38400") == 0 ||
							Parameter[0].compareTo("57600") == 0 ||
							Parameter[0].compareTo("115200") == 0){
						}else{
							 if( gTracePrio <= 3 ) outMessage(
									 "TNo.023 "+
									"Error in commandline (-port): unsupported baudrate= "+Parameter[0]+"\n"); 
							 return 1;
						}
						// Sanity-Check Parity N, E or O
						if( Parameter[1].compareTo("N") == 0 ||
							Parameter[1].compareTo("E") == 0 ||
							Parameter[1].compareTo("O") == 0){
						}else{
							 if( gTracePrio <= 3 ) outMessage(
									 "TNo.024 "+
									"Error in commandline (-port): unsupported parity"+Parameter[1]+"\n"); 
							 return 1;
						}
						// Sanity-Check Databits 7 or 8
						if( Parameter[2].compareTo("7") == 0 ||
							Parameter[2].compareTo("8") == 0){
						}else{
							 if( gTracePrio <= 3 ) outMessage(
									 "TNo.025 "+
									 "Error in commandline (-port): unsupported databits"+Parameter[2]+"\n"); 
							 return 1;
						}
						// Sanity-Check stopbits 1 or 2
						if( Parameter[3].compareTo("1") == 0 ||
							Parameter[3].compareTo("2") == 0){
						}else{
							 if( gTracePrio <= 3 ) outMessage(
									 "TNo.026 "+
									 "Error in commandline (-port): unsupported stopbits"+Parameter[3]+"\n"); 
							 return 1;
						}
						// Sanity-Check Flow X or D
						if( Parameter[4].compareTo("X") == 0 ||
							Parameter[4].compareTo("D") == 0){
						}else{
							 if( gTracePrio <= 3 ) outMessage(
									 "TNo.027 "+
									 "Error in commandline (-port): unsupported flowcontrol"+Parameter[4]+"\n"); 
							 return 1;
						}
					} else {
						// An empty list ends the batch with -1 rather than 1.
						if( gTracePrio <= 3 ) outMessage("TNo.073: "+"Error no new COM parameter\n"); 
						return -1;
					} 
			 }
			 else if (cmd.startsWith(("resetUserTallies"))) {
				 lno = (new Exception()).getStackTrace()[0].getLineNumber();
		    	 if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command resetUserTallies: \n");
		    	 
				 // resetUserTallies(Tally1,...,TallyN)
				 int clen = ("resetUserTallies").length();
				 if( gTracePrio <= 3 ) outMessage("TNo.060: "+"commandLen= "+clen+"\n");
				 if (cmd.length() < clen)
				 {
					 if( gTracePrio <= 3 ) outMessage("TNo.061: "+"Error in commandline: commandlen to short"+"\n");
					 else outMessage("Error in commandline: commandlen to short"+"\n");
			 		 return 1;
				 }
				 String aufgabe = cmd.substring(1 + clen, cmd.length() - 1);
				 if( gTracePrio <= 3 ) outMessage("TNo.062: "+"*check* aufgabe= "+aufgabe+": command = resetUserTallies \n");
				 if( aufgabe == "" ){
					 if( gTracePrio <= 3 ) outMessage("TNo.063: "+"Error in commandline: parameter not found (" + " aufgabe }"+"\n");
					 else outMessage("Error in commandline: parameter not found (" + " aufgabe }"+"\n");
			 		 return 1;
				 }
					StringTokenizer st1 = new StringTokenizer(aufgabe, ",");
					int anzahlToken = st1.countTokens();
					if( gTracePrio <= 3 ) outMessage("TNo.064: "+"anzahl Token= "+anzahlToken+"\n");
						
					int  gefunden = 0;
		    	    String[] Parameter = new String[anzahlToken];
		    	    for(int idx=0;idx<anzahlToken;idx++) Parameter[idx]="#";
					if( anzahlToken > 0 ){
						for(int idx=0;idx<anzahlToken;idx++){
							Parameter[idx] = st1.nextToken();
							if( gTracePrio <= 3 ) outMessage("TNo.065: "+"(Tallies) Param_"+idx+" = "+Parameter[idx]+"\n");
							// Tally names are matched case-insensitively; one unknown name rejects
							// the whole command with -1.
							if (Parameter[idx].compareToIgnoreCase("ReceiptLinesTally") == 0)
							{
								gefunden = 1;
							} else if (Parameter[idx].compareToIgnoreCase("KnifeCutTally") == 0)
							{
								gefunden = 1;
							} else if (Parameter[idx].compareToIgnoreCase("SlipTally") == 0)
							{
								gefunden = 1;
							} else if (Parameter[idx].compareToIgnoreCase("MICRTally") == 0)
							{
								gefunden = 1;
							} else if (Parameter[idx].compareToIgnoreCase("HoursOnTally") == 0)
							{
								gefunden = 1;
							} else if (Parameter[idx].compareToIgnoreCase("FlashCyclesTally") == 0)
							{
								gefunden = 1;
							} else if (Parameter[idx].compareToIgnoreCase("KnifeJamTally") == 0)
							{
								gefunden = 1;
							} else if (Parameter[idx].compareToIgnoreCase("CoverOpeningsTally") == 0)
							{
								gefunden = 1;
							} else if (Parameter[idx].compareToIgnoreCase("MaxTempTally") == 0)
							{
								gefunden = 1;
							} else if (Parameter[idx].compareToIgnoreCase("SlipLinesTally") == 0) 
							{
								gefunden = 1;
							}  else if (Parameter[idx].compareToIgnoreCase("CleanAllUserTallies") == 0) 
							{
								gefunden = 1;
							}
							if( gefunden == 0){
								outMessage("Error in commandline: wrong parameter= "+Parameter[idx]+"\n");
								return -1;
							}
							gefunden = 0;
						}
					} else {
						if( gTracePrio <= 3 ) outMessage("TNo.073: "+"Error no new COM parameter\n"); 
						return -1;
					} 
			 }else if (cmd.startsWith(("setPrnParam"))) {
				 lno = (new Exception()).getStackTrace()[0].getLineNumber();
		    	 if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command setPrnParam: \n");
		    	 
				 // setPrnParam(Name1,Value1,...,NameN,ValueN)
				 int clen = ("setPrnParam").length();
				 if( gTracePrio <= 3 ) outMessage("TNo.060: "+"commandLen= "+clen+"\n");
				 if (cmd.length() < clen)
				 {
					 if( gTracePrio <= 3 ) outMessage("TNo.061: "+"Error in commandline: commandlen to short"+"\n");
					 else outMessage("Error in commandline: commandlen to short"+"\n");
			 		 return 1;
				 }
				 String aufgabe = cmd.substring(1 + clen, cmd.length() - 1);
				 if( gTracePrio <= 3 ) outMessage("TNo.062: "+"aufgabe= "+aufgabe+": command = setPrnParam \n");
				 if( aufgabe == "" ){
					 if( gTracePrio <= 3 ) outMessage("TNo.063: "+"Error in commandline: parameter not found (" + " aufgabe )"+"\n");
					 else outMessage("Error in commandline: parameter not found (" + " aufgabe )"+"\n");
			 		 return 1;
				 }
					StringTokenizer st1 = new StringTokenizer(aufgabe, ",");
					int anzahlToken = st1.countTokens();
					if( gTracePrio <= 3 ) outMessage("TNo.064: "+"anzahl Token= "+anzahlToken+"\n");
						
					int  gefunden = 0;
		    	    String[] Parameter = new String[anzahlToken];
					// Parameters come as name,value pairs, so at least one pair is required.
					if( anzahlToken < 2 ){
						if( gTracePrio <= 3 ) outMessage("TNo.073: "+"Error: wrong parameter\n"); 
						return -1;
					} 
					if( anzahlToken % 2 == 0 ){
						for(int idx=0;idx<anzahlToken;idx++){
							Parameter[idx] = st1.nextToken();
							if( gTracePrio <= 3 ) outMessage("TNo.0x65: "+"Param_"+idx+" = "+Parameter[idx]+"\n");
						}
						for(int j=0;j<anzahlToken;j+=2){
							gefunden = 0;
							String misc = Parameter[j];
		 					String misc1 = Parameter[j+1];
		 					if( gTracePrio <= 3 ) outMessage("TNo.0x66: "+"Param_"+j+" = "+misc1+" "+"\n");
							// Each name is tested in its own if, not else-if. A name outside this
							// list leaves gefunden at 0, and the pair is rejected below.
							if (misc.compareToIgnoreCase("PaperLowSensor") == 0)
							{
								if(misc1.compareToIgnoreCase("enable") == 0 || misc1.compareToIgnoreCase("disable") == 0){
									gefunden = 1;
								} else {
									if( gTracePrio <= 3 ) outMessage("TNo.0x67: "+"Param_"+j+" = "+misc1+" "+"\n");
								}
							}
							if (misc.compareToIgnoreCase("KnifeOption") == 0)
							{
								if(misc1.compareToIgnoreCase("enable") == 0 || misc1.compareToIgnoreCase("disable") == 0){
									gefunden = 1;
								} else {
									if( gTracePrio <= 3 ) outMessage("TNo.0x68: "+"Param_"+j+" = "+misc1+" "+"\n");
								}
							}
							if (misc.compareToIgnoreCase("PrintHeadType") == 0)
							{
								if( Index_fromPrinterHeadType(misc1) >= 0 ){
									gefunden = 1;
								} else {
									if( gTracePrio <= 3 ) outMessage("TNo.0x69: "+"Param_"+j+" = "+misc1+" "+"\n");
								}
							}
							if (misc.compareToIgnoreCase("MaxPower") == 0)
							{
								if(misc1.compareToIgnoreCase("48W") == 0 ||
								   misc1.compareToIgnoreCase("55W") == 0 ||
								   misc1.compareToIgnoreCase("75W") == 0){
									gefunden = 1;
								} else {
									if( gTracePrio <= 3 ) outMessage("TNo.0x70: "+"Param_"+j+" = "+misc1+" "+"\n");
								}
							}
							if (misc.compareToIgnoreCase("PaperLowExt") == 0)
							{
								if(misc1.compareToIgnoreCase("10") == 0 ||
								   misc1.compareToIgnoreCase("20") == 0 ||
								   misc1.compareToIgnoreCase("30") == 0 ||
								   misc1.compareToIgnoreCase("40") == 0 ||
								   misc1.compareToIgnoreCase("disable") == 0){
									gefunden = 1;
								} else {
									if( gTracePrio <= 3 ) outMessage("TNo.0x71: "+"Param_"+j+" = "+misc1+" "+"\n");
								}
							}
							if (misc.compareToIgnoreCase("PaperType") == 0)
							{
								if( gTracePrio <= 3 ) outMessage("TNo.0x71_1: "+"Param_"+j+" = "+misc+" "+"\n");
								if( gTracePrio <= 3 ) outMessage("TNo.0x71_1: "+"Param_"+j+" = "+misc1+" "+"\n");
								if(misc1.compareToIgnoreCase("monochrome") == 0 ||
								   misc1.compareToIgnoreCase("red/black/1") == 0 ||
								   misc1.compareToIgnoreCase("blue/black/4") == 0 ||
								   misc1.compareToIgnoreCase("red/black/5") == 0){
									gefunden = 1;
								} else {
									if( gTracePrio <= 3 ) outMessage("TNo.0x72_1: "+"Param_"+j+" = "+misc+" "+"\n");
									if( gTracePrio <= 3 ) outMessage("TNo.0x72_2: "+"Param_"+j+" = "+misc1+" "+"\n");
								}
							}
							if (misc.compareToIgnoreCase("USM+") == 0)
							{
								if(misc1.compareToIgnoreCase("enable") == 0 || misc1.compareToIgnoreCase("disable") == 0){
									gefunden = 1;
								} else {
									if( gTracePrio <= 3 ) outMessage("TNo.0x73: "+"Param_"+j+" = "+misc1+" "+"\n");
								}
							}
							if (misc.compareToIgnoreCase("PrintDensity") == 0)
							{
								// "change" passes here but has no branch in the execution pass, so
								// it is refused there with -1 after the port is open.
								if(misc1.compareToIgnoreCase("change") == 0 ||
								   misc1.compareToIgnoreCase("70") == 0 ||
								   misc1.compareToIgnoreCase("80") == 0 ||
								   misc1.compareToIgnoreCase("90") == 0 ||
								   misc1.compareToIgnoreCase("100") == 0 ||
								   misc1.compareToIgnoreCase("110") == 0 ||
								   misc1.compareToIgnoreCase("120") == 0 ||
								   misc1.compareToIgnoreCase("130") == 0 ||
								   misc1.compareToIgnoreCase("140") == 0 ||
								   misc1.compareToIgnoreCase("150") == 0){
									gefunden = 1;
								} else {
									if( gTracePrio <= 3 ) outMessage("TNo.0x74: "+"Param_"+j+" = "+misc1+" "+"\n");
								}
							}
							if( gefunden == 0){
								outMessage("Error: wrong parameter\n");
		 						if( gTracePrio <= 3 ) outMessage("TNo.0x71: "+"Param_"+j+" = "+misc1+" "+"\n");
		 						return -1;
							}
						}
						if( gefunden == 0){
	 						outMessage("Error: wrong parameter\n");
		 					return -1;
						}
					}
			 } else if (cmd.startsWith(("transmitBinFile"))) {
		    	 lno = (new Exception()).getStackTrace()[0].getLineNumber();
		    	 if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command transmitBinFile: \n");
		    	 
		    	    int clen = ("transmitBinFile").length();
		    	    if (cmd.length() < clen)
		    	    {
		    	    	if( gTracePrio <= 3 ) outMessage("TNo.041: Error in commandline: file for download expected\n"); else outMessage("Error in commandline: file for download expected\n");
		    			return 1;
		    	    }
		    	    String sdateiList = cmd.substring(1 + clen, cmd.length() - 1);
		    	    StringTokenizer stk = new StringTokenizer(sdateiList,",");
		    	    File datei;
		    	    int  anzahlToken = stk.countTokens();
		    	    for (tokenIdx = 1; tokenIdx <= anzahlToken; tokenIdx++)
		    	    {
		    	       datei = new File(stk.nextToken());
		    	       if( gTracePrio <= 3 ) outMessage("TNo.042: "+
		    	    		   "Token: j= "+tokenIdx+" anzahlToken= "+anzahlToken+
		    			  " datei= "+datei+"\n");
		    	       try
		    	       {
		    	          FileInputStream testfile = new FileInputStream(datei);
		    	          if( gTracePrio <= 3 ) outMessage("TNo.043: "+
		    	        		  "j= "+tokenIdx+" testfile= "+testfile+"\n");
		    	       } catch (Exception ex) {
		    	    	  if( gTracePrio <= 3 ) outMessage("TNo.044: "+"Error in commandline: file not found ("
		    	                            + " datei= "+datei+" }"+"\n");
		    	    	  else outMessage("Error in commandline: file not found ("
  	                            + " datei= "+datei+" }"+"\n");
		    		      return 1;
		    	       }
		    	    } // for (tokenIdx)
		    	} else if (cmd.startsWith(("logos")) ||cmd.startsWith(("produceSWstamp"))) {
		    		lno = (new Exception()).getStackTrace()[0].getLineNumber();
		    		int clen = 0;
		    		if( cmd.startsWith(("logos"))){
		    		  if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command logos: \n");
		    		  clen = ("logos").length();
		    		}
		    		if(cmd.startsWith(("produceSWstamp"))){
		    		  if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command produceSWstamp: \n");
		    		  clen = ("produceSWstamp").length();
		    		}
		    		
					 if( gTracePrio <= 3 ) outMessage("TNo.060: "+"commandLen= "+clen+"\n");
					 if (cmd.length() < clen)
					 {
						 if( gTracePrio <= 3 ) outMessage("TNo.061: "+"Error in commandline: commandlen to short"+"\n");
						 else outMessage("Error in commandline: commandlen to short"+"\n");
				 		 return 1;
					 }
					 String aufgabe = cmd.substring(1 + clen, cmd.length() - 1);
					 if( gTracePrio <= 3 ) outMessage("TNo.062: "+"aufgabe= "+aufgabe+": command = logos \n");
					 if( aufgabe == "" ){
						 if( gTracePrio <= 3 ) outMessage("TNo.063: "+"Error in commandline: parameter not found (" + " aufgabe }"+"\n");
						 else outMessage("Error in commandline: parameter not found (" + " aufgabe }"+"\n");
				 		 return 1;
					 }
						StringTokenizer st1 = new StringTokenizer(aufgabe, ",");
						int anzahlToken = st1.countTokens();
						if( gTracePrio <= 3 ) outMessage("TNo.064: "+"anzahl Token= "+anzahlToken+"\n");
			    	    String[] Parameter = new String[anzahlToken];
			    	    int iParamFieldLen = 0;
					    
						if( anzahlToken > 0 ){
							for(int idx=0;idx<anzahlToken;idx++){
								Parameter[idx] = st1.nextToken();
								if( gTracePrio <= 3 ) outMessage("TNo.065: Param_"+idx+" = "+Parameter[idx]+"\n");
								// The value is just Parameter.length, the same as anzahlToken.
								iParamFieldLen = Parameter.length;
							}
							int i1 = -1;
							int gefunden = 0;
							do {
								// Running past the last parameter is the only way this loop
								// accepts the command; it moves on to the next command. Any
								// sub-command that leaves gefunden at 0 ends the do-while and
								// reaches the error below.
								if( ++i1 >= iParamFieldLen ) continue nextCommand;
								if( gTracePrio <= 3 ) outMessage("TestMarke_01 ParamFieldLen= "+iParamFieldLen+" i1= "+i1+"\n");
								if((i1+1) < iParamFieldLen && gTracePrio <= 3 ){
								 outMessage("TNo.065: "+"Param_"+(i1+1)+" = "+Parameter[i1+1]+" "+"\n");
								}
								if( gTracePrio <= 3 ) outMessage("TestMarke_02 \n");
								gefunden = 0;

								//init(Font,DensityLevel)
								if (Parameter[i1].compareToIgnoreCase("init") == 0)
				    	        {
									lno = (new Exception()).getStackTrace()[0].getLineNumber();
									if( gTracePrio <= 3 ) outMessage("Lno."+lno+"  logos: init \n");
									gefunden = 0;
									if( (i1+2) < iParamFieldLen ){
										if( gTracePrio <= 3 ) outMessage("TestMarke_04 \n");
										// init needs two following values, both greater than zero;
										// otherwise gefunden stays 0 and the loop reports the
										// error.
										if( StringToInteger(Parameter[i1+1]) > 0 && StringToInteger(Parameter[i1+2]) > 0 ){
											i1+=2;
											gefunden = 1;
										}
									} else
										if( gTracePrio <= 3 ) outMessage("TestMarke_05 \n");
				    	        }else
								if (Parameter[i1].compareToIgnoreCase("deleteAll") == 0)
								{
									lno = (new Exception()).getStackTrace()[0].getLineNumber();
									if( gTracePrio <= 3 ) outMessage("Lno."+lno+"  logos: deleteAll \n");
									gefunden = 1;
								}else
								if (Parameter[i1].compareToIgnoreCase("printAll") == 0)
								{
									lno = (new Exception()).getStackTrace()[0].getLineNumber();
									if( gTracePrio <= 3 ) outMessage("Lno."+lno+"  logos: printAll \n");
									gefunden = 1;
								 }else
								if (Parameter[i1].compareToIgnoreCase("load") == 0)
				    	        {
				    				lno = (new Exception()).getStackTrace()[0].getLineNumber();
									if( gTracePrio <= 3 ) outMessage("Lno."+lno+"  logos: load \n");
									gefunden = 0;
									if( (i1+2) < iParamFieldLen ){
										int nLogoNo = StringToInteger(Parameter[i1+1]);
										// Logo numbers are limited to 0..255.
										if( nLogoNo >= 0 && nLogoNo <= 255 ){
											File datei = new File(Parameter[i1+2]);
											if( gTracePrio <= 3 ) outMessage("TNo.042: "+
												"Token: j= "+tokenIdx+" anzahlToken= "+anzahlToken+
												" datei= "+datei+"\n");
											try
						    	    	    {
												FileInputStream testfile = new FileInputStream(datei);
												if( gTracePrio <= 3 ) outMessage("TNo.043: "+
														"j= "+tokenIdx+" testfile= "+testfile+"\n");
						    	    	    }
											catch (Exception ex)
						    	    	    {
						    	    	    	if( gTracePrio <= 3 ) outMessage("TNo.044: "+
							    	    			"Error in commandline: file not found ("+ " datei= "+datei+" }"+"\n");
												else outMessage("Error in commandline: file not found ("+ " datei= "+datei+" }"+"\n");
												return 1;
						    	    	    }
											i1+=2;
											gefunden = 1;
										}
									}
				    	        } 
								else
								{
									//print(LogoNo,Density)
									if (Parameter[i1].compareToIgnoreCase("print") == 0)
					    	        {
					    				lno = (new Exception()).getStackTrace()[0].getLineNumber();
										if( gTracePrio <= 3 ) outMessage("Lno."+lno+"  logos: print \n");
										gefunden = 0;
										if( (i1+2) < iParamFieldLen ){
											int nLogoNo = StringToInteger(Parameter[i1+1]);
											if( gTracePrio <= 3 ) outMessage("TestMarke_32 LogoNumber= "+nLogoNo+"\n");
											if( nLogoNo < 0 || nLogoNo > 255 ){
												// Inside a do-while, continue jumps to the loop
												// condition. A logo number outside 0..255 leaves
												// gefunden at 0, which ends the loop and reaches the
												// error after it. A valid density sets gefunden to 1
												// first and goes on to the next sub-command.
												continue;
											}
											if( gTracePrio <= 3 ) outMessage("TestMarke_34 LogoNumber= "+nLogoNo+"\n");
											if( Parameter[i1+2].compareToIgnoreCase("HighDensityMono") == 0 ||
												Parameter[i1+2].compareToIgnoreCase("LowDensityMono") == 0 ||
												Parameter[i1+2].compareToIgnoreCase("DoubleWideDensityMono") == 0 ||
												Parameter[i1+2].compareToIgnoreCase("DoubleHighDensityMono") == 0 )
											{
												i1+=2;
												gefunden = 1;
												continue;
											}
										}
					    	        }
									if( gefunden == 0){
										if( gTracePrio <= 3 ) outMessage("TestMarke_40 \n");
			 							outMessage("Error: wrong parameter\n");
			 							return -1;
									}
								}
							} while( gefunden != 0 );
							if( gTracePrio <= 3 ) outMessage("TestMarke_50 \n");
							outMessage("Error: wrong parameter\n");
							return -1;
						}
						// Reached when the list has no tokens, for example "logos(,)".
						if( gTracePrio <= 3 ) outMessage("TestMarke_60 \n");
						if( gTracePrio <= 3 ) outMessage("TNo.073: "+"Error: wrong parameter\n"); 
						return -1;
			 } else if (cmd.startsWith(("setDefaultConfiguration"))) {
			 	 lno = (new Exception()).getStackTrace()[0].getLineNumber();
		    	 if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command setDefaultConfiguration: \n");
		    	 
					 // Only the name length is checked; any parameters are not looked at.
					 int clen = ("setDefaultConfiguration").length();
					 if( gTracePrio <= 3 ) outMessage("TNo.060: "+"commandLen= "+clen+"\n");
					 if (cmd.length() < clen)
					 {
						 if( gTracePrio <= 3 ) outMessage("TNo.061: "+"Error in commandline: commandlen to short"+"\n");
						 else outMessage("Error in commandline: commandlen to short"+"\n");
				 		 return 1;
					 }
					 continue nextCommand;

			}else if (cmd.startsWith(("setPrnEmulation"))) {
				 lno = (new Exception()).getStackTrace()[0].getLineNumber();
		    	 if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command setPrnEmulation: \n");
		    	 
				 // setPrnEmulation(EmulationType,<type>,EmulationId,<id>)
				 int clen = ("setPrnEmulation").length();
				 if( gTracePrio <= 3 ) outMessage("TNo.060: "+"commandLen= "+clen+"\n");
				 if (cmd.length() < clen)
				 {
					 if( gTracePrio <= 3 ) outMessage("TNo.061: "+"Error in commandline: commandlen to short"+"\n");
					 else outMessage("Error in commandline: commandlen to short"+"\n");
			 		 return 1;
				 }
				 String aufgabe = cmd.substring(1 + clen, cmd.length() - 1);
				 if( gTracePrio <= 3 ) outMessage("TNo.062: "+"aufgabe= "+aufgabe+": command = setPrnEmulation \n");
				 if( aufgabe == "" ){
					 if( gTracePrio <= 3 ) outMessage("TNo.063: "+"Error in commandline: parameter not found (" + " aufgabe )"+"\n");
					 else outMessage("Error in commandline: parameter not found (" + " aufgabe )"+"\n");
			 		 return 1;
				 }
					StringTokenizer st1 = new StringTokenizer(aufgabe, ",");
					int anzahlToken = st1.countTokens();
					if( gTracePrio <= 3 ) outMessage("TNo.064: "+"anzahl Token= "+anzahlToken+"\n");
						
					int  gefunden = 0;
		    	    String[] Parameter = new String[anzahlToken];
					// Same pair rules as setPrnParam: at least one pair, each name followed by its
					// value.
					if( anzahlToken < 2 ){
						if( gTracePrio <= 3 ) outMessage("TNo.073: "+"Error: wrong parameter\n"); 
						return -1;
					}
					if( anzahlToken % 2 == 0){
						for(int idx=0;idx<anzahlToken;idx++){
							Parameter[idx] = st1.nextToken();
							if( gTracePrio <= 3 ) outMessage("TNo.0x65: "+"Param_"+idx+" = "+Parameter[idx]+"\n");
						}
						for(int j=0;j<anzahlToken;j+=2){
							String misc = Parameter[j];
							gefunden = 0;  
							if( gTracePrio <= 3 ) outMessage("TNo.0x66_1: "+"Param_"+j+" = "+Parameter[j+1]+" "+"\n");
							// Accepted names are EmulationType and EmulationId, each tested in its
							// own if. The values are compared case-insensitively.
							if (misc.compareToIgnoreCase("EmulationType") == 0)
							{
								if(Parameter[j+1].compareToIgnoreCase("no change") == 0 ||
								   Parameter[j+1].compareToIgnoreCase("TH210") == 0 ||
								   Parameter[j+1].compareToIgnoreCase("A793") == 0 ||
								   Parameter[j+1].compareToIgnoreCase("TH320") == 0 ||
								   Parameter[j+1].compareToIgnoreCase("A756") == 0 ||
								   Parameter[j+1].compareToIgnoreCase("TH420") == 0 ||
								   Parameter[j+1].compareToIgnoreCase("A758") == 0){
									gefunden = 1;
								} else {
									if( gTracePrio <= 3 ) outMessage("TNo.0x67: "+"Param_"+j+" = "+Parameter[j+1]+" "+"\n");
								}
							}
							
							if (misc.compareToIgnoreCase("EmulationId") == 0)
							{
								if(Parameter[j+1].compareToIgnoreCase("no change") == 0 ||
								   Parameter[j+1].compareToIgnoreCase("Native_ID") == 0 ||
								   Parameter[j+1].compareToIgnoreCase("Emulations_ID") == 0 ||
								   Parameter[j+1].compareToIgnoreCase("760_ID") == 0 ||
								   Parameter[j+1].compareToIgnoreCase("758_ID") == 0 ||
								   Parameter[j+1].compareToIgnoreCase("756_ID") == 0){
									gefunden = 1;
								} else {
									if( gTracePrio <= 3 ) outMessage("TNo.0x68: "+"Param_"+j+" = "+Parameter[j+1]+" "+"\n");
								}
							}
							if( gefunden == 0){
								outMessage("Error: wrong parameter\n");
		 						if( gTracePrio <= 3 ) outMessage("TNo.0x71: "+"Param_"+j+" = "+Parameter[j+1]+" "+"\n");
		 						return -1;
							}
						}
						if( gefunden == 0){
	 						outMessage("Error: wrong parameter\n");
		 					return -1;
						}
					}
			 } else if (cmd.startsWith("getFWversion")) {
			 } else {
				// Any command without a known prefix stops the batch before the port is opened.
				if( gTracePrio <= 3 ) outMessage("TNo.074_x: "+"Error in commandline: unknown command "+cmd+"\n"); else outMessage("Error in commandline: unknown command "+cmd+"\n");
			    return 1;
			 }
		 }
		 }
		 catch (Exception ex) {
			 // Catches anything thrown while checking, such as a short substring or a missing
			 // token, and ends the batch with 1.
			 if( gTracePrio <= 3 ) outMessage("TNo.075: "+"Error in commandline (-command)"+"\n"); else outMessage("Error in commandline (-command)"+"\n");
			 return 1;
		 }

		 /* Start PrintTool */
	     if (!localOpenPort(portName, 7100, 0))
	     {
	    	if( gTracePrio <= 3 ) outMessage("TNo.076: "+"Error: "+portName+" is in use\n"); else outMessage("Error: "+portName+" is in use\n");
	        return 1;
	     }
	     // The port is opened before its line parameters are set below. An open failure is
	     // reported as the port being in use, with return 1.
	     if( gTracePrio <= 3 ) outMessage("TNo.077: "+"Port is open "+portName+"\n");
		 
		 /* Setup local port parameters */
	     int i_parity = -1;
	     int i_databits = -1;
	     int i_stopbits = -1;
	     int i_handshake = -1;
	     boolean kabel = false;
    	 // Parity N maps to 1, O to 2 and E to 3. Databits and stopbits keep their digit. Flow X
    	 // maps to 12, and any other flow to 0.
    	 if (strParity.compareTo("N") == 0)
   	     {
   	    	i_parity = 1;
   	     }
    	 if (strParity.compareTo("E") == 0)
   	     {
   	    	i_parity = 3;
   	     }
    	 if (strParity.compareTo("O") == 0)
   	     {
   	    	i_parity = 2;
   	     }
    	 if (strDataBits.compareTo("7") == 0)
   	     {
	    	i_databits = 7;
      	 }
    	 if (strDataBits.compareTo("8") == 0)
    	 {
    		 i_databits = 8;
    	 }
    	 if (strStopBits.compareTo("1") == 0)
    	 {
    		 i_stopbits = 1;
    	 }
    	 if (strStopBits.compareTo("2") == 0)
    	 {
    		 i_stopbits = 2;
    	 }
    	 i_handshake = 0;
    	 if (strFlow.compareTo("X") == 0)
   	     {
   	    	i_handshake = 12;
   	     }
	     if( gTracePrio <= 3 ) outMessage("TNo.080: i_parity= "+i_parity+" i_databits= "+i_databits+"\n");
	     if( gTracePrio <= 3 ) outMessage("TNo.081: i_stopbits= "+i_stopbits+" i_handshake= "+i_handshake+"\n");

	    int[] iParamList = new int[5];
	    // parseInt cannot fail here, because the baud rate was either checked against the list
	    // above or left at its default.
	    iParamList[0] = Integer.parseInt(strBaudrate);
	    iParamList[1] = i_databits;
	    iParamList[2] = i_stopbits;
	    iParamList[3] = i_parity;
	    iParamList[4] = i_handshake;
	    
	    // The constructor takes parity before stopbits, while iParamList keeps stopbits first for
	    // localSetParams. Example "-port:COM1(19200,E,7,2,X)": iParamList is {19200, 7, 2, 3, 12},
	    // and RS232Params receives 19200, 7, 3, 2, 12.
	    RS232ParameterFactory.RS232Params rs232P = new RS232ParameterFactory.RS232Params(iParamList[0],
	    								 iParamList[1],
	    								 iParamList[3], // parity before stopbits
	    								 iParamList[2], 
	    								 iParamList[4]);
	    // The same values go to setRS232Params and to localSetParams; a failure of the latter ends
	    // the batch with 1.
	    setRS232Params(portName, rs232P);
	    
	    if (!localSetParams(iParamList))
		{
	       if( gTracePrio <= 3 ) outMessage("TNo.082: "+"Error: cannot set communication parameters\n"); else outMessage("Error: cannot set communication parameters\n");
	       if( gTracePrio <= 3 ) outMessage("TNo.083: "+"i_stopbits= "+"Error: cannot set communication parameters\n");
	       if( gTracePrio <= 3 ) outMessage("TNo.084: "+iParamList[0]+" "+iParamList[1]+" "+iParamList[2]+" "+iParamList[3]+" "+iParamList[4]+"\n");
	       return 1;
		}
		else {
		     if( gTracePrio <= 3 ) outMessage("\n");
		     if( gTracePrio <= 3 ) outMessage("TNo.085: "+ " baudrate= "+iParamList[0]+" databits= "+iParamList[1]+"\n");
		     if( gTracePrio <= 3 ) outMessage("TNo.086: "+ " stopbits= "+iParamList[2]+" parity= "+iParamList[3]+"\n");
		     if( gTracePrio <= 3 ) outMessage("TNo.087: "+"flow= "+iParamList[4]+"\n");
		     if( gTracePrio <= 3 ) outMessage("\n");
		}
		
		/* Process commands */
	    for (int k1 = 0; k1 < commands.length; k1++)
	    {
	    	// Execution pass: commands run in their given order, each chosen again by its prefix.
	    	String aufgabe = commands[k1];
	    	// Most commands close the port when done, so it is opened again for the next one.
	    	reopenPort(portName);
	    	lno = (new Exception()).getStackTrace()[0].getLineNumber();
	    	if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command action: \n");
	    	if( gTracePrio <= 3 ) outMessage("TNo.090: "+" Index= "+k1+" aufgabe= "+aufgabe+"\n");

		 if (aufgabe.startsWith("getFWversion")) {
			  lno = (new Exception()).getStackTrace()[0].getLineNumber();
			  if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command getFWversion: \n");
			  
			  if( gTracePrio <= 3 ) outMessage("\n"+"TNo.091: "+"getFWversion "+" Index= "+k1+" start aufgabe= "+aufgabe+"\n\n");
			  else outMessage("\n"+"start aufgabe= "+aufgabe+"\n\n");
			  // Both flags are cleared before every printer action; only download sets
			  // isStartDownload to true.
			  isStartDownload = false;
			  isFirmwareCorrupt = false;
			  
			  // A failed id check ends the whole batch with 1; no later command runs.
			  if (!getPrinterId())
		      {
				   lno = (new Exception()).getStackTrace()[0].getLineNumber();
		    	   if( gTracePrio <= 3 ) outMessage("Lno."+lno+" PrinterId == false"+"\n");
		    	   else outMessage("PrinterId == false\n");
		    	   return 1;
		      }

			  // This three-write prologue precedes each action that talks to the printer; the same
			  // order is used everywhere in this method.
			  localPortWrite(SELECT_DEVICE_PRINTER, 1000);
			  localPortWrite(DISABLE_ASB, 1000);
			  localPortWrite(INITIALIZE_PRINTER, 1000);

			  // The firmware version is taken from the first reply byte only. No bytes within the
			  // read timeout just prints the "Can not get" trace.
			  helper.numBytes = 0;
		   	  localPortRead(500, 7001); // Clear Read Queue
		   	  localPortWrite(GET_ROM_VERSION, 1000);
		   	  localPortReadCount(1, 500, 11);
		   	  if(helper.numBytes > 0)
		   	  {
		   		 byte ret = helper.readBuffer[0];
		   		 if( gTracePrio <= 3 ) outMessage("TNo.093: "+"firmware version="+helper.readBuffer[0] + "\n");
		   		 else outMessage("firmware version="+helper.readBuffer[0] + "\n");
		   	  }
		   	  else
		   	  {
		   		 if( gTracePrio <= 3 ) outMessage("TNo.094: "+"Can not get firmware version." + "\n");
		   		 else outMessage("Can not get firmware version." + "\n");
		   	  }
		   }
		 if (aufgabe.startsWith("print"))
		   {
			   // job and station of this command, as the validation pass read them
			   StringTokenizer stPrint = new StringTokenizer(aufgabe.substring(1 + ("print").length(), aufgabe.length() - 1), ",");
			   printJob = stPrint.nextToken();
			   printStation = (stPrint.hasMoreTokens() && printJob.compareToIgnoreCase("Statistics") != 0) ? stPrint.nextToken() : "receipt";
			   lno = (new Exception()).getStackTrace()[0].getLineNumber();
			   if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command print: \n");
			   
			   if( gTracePrio <= 3 ) outMessage("\n"+"TNo.095: "+"print: "+" Index= "+k1+" start aufgabe= "+aufgabe+"\n\n");
			   else outMessage("start aufgabe= "+aufgabe+"\n\n");
			   isStartDownload = false;
			   isFirmwareCorrupt = false;
			   
			   if (!getPrinterId())
		       {
				   lno = (new Exception()).getStackTrace()[0].getLineNumber();
		    	   if( gTracePrio <= 3 ) outMessage("Lno."+lno+" PrinterId == false"+"\n");
		    	   else outMessage("PrinterId == false\n");
		    	   return 1;
		       }

			   localPortWrite(SELECT_DEVICE_PRINTER, 1000);
			   localPortWrite(DISABLE_ASB, 1000);
			   localPortWrite(INITIALIZE_PRINTER, 1000);
			   if( gTracePrio <= 3 ) outMessage("TNo.100: "+
					 "Print-Begin port= "+portName+" job= "+printJob+" Station= "+printStation+"\n");

			   if( gTracePrio <= 3 ) outMessage("TNo.100_1: "+ "Start: doPrintJob."+"\n");
			   if( gTracePrio <= 3 ) outMessage("TNo.100_2: "+
					   "Print-Begin port= "+portName+" job= "+printJob+" Station= "+printStation+"\n");
			   doPrintJob(portName, printJob, printStation);
			   if( gTracePrio <= 3 ) outMessage("TNo.101: "+ "Print-Ende."+"\n");
		   }
		   // Validation accepts only the exact word "statistic", so here the whole command is the
		   // single token and repId becomes "statistic". That falls to the last branch and is
		   // replaced by "1". Only the TSTFCT05 prefix and TRACE set bTestFkt, and those two skip
		   // the printer id check and the prologue.
		   if (aufgabe.compareTo("statistic") == 0)
		   {
			    boolean bTestFkt = false;
		    	
			    lno = (new Exception()).getStackTrace()[0].getLineNumber();
			    if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command statistic: \n");
			    
			    if( gTracePrio <= 3 ) outMessage("\n"+"TNo.110: "+"statistic "+" Index= "+k1+" start aufgabe= "+aufgabe+
				 "RepId= "+repId+"\n\n");
			    else outMessage("\n"+"start aufgabe= "+aufgabe+
			    		"RepId= "+repId+"\n\n");

			    String aufgabe1 = commands[k1];
			    StringTokenizer st1 = new StringTokenizer(aufgabe1, ",");
			    int anzahlToken = st1.countTokens();
			    if( gTracePrio <= 3 ) outMessage("TNo.112: "+"anzahl Token= "+anzahlToken+"\n");
			    if( anzahlToken > 0 ){
			    	String sTstFct = "";
			    	repId = st1.nextToken();
					if( repId.length() > 8 )
					 sTstFct = repId.substring(0, 8);
					if( gTracePrio <= 3 ) outMessage("TNo.113: "+"String RepId= "+repId+"\n");
					if (sTstFct.compareToIgnoreCase("TSTFCT05") == 0)
					{
						if( gTracePrio <= 3 ) outMessage("TNo.114: "+"RepId= "+repId+"\n");
						bTestFkt = true;
					} else if (repId.compareToIgnoreCase("TRACE") == 0)
					{
						if( gTracePrio <= 3 ) outMessage("TNo.115: "+"RepId= "+repId+"\n");
						bTestFkt = true;
					} else if (repId.compareToIgnoreCase("1") == 0)
					{
						if( gTracePrio <= 3 ) outMessage("TNo.116: "+"RepId= "+repId+"\n");
					} else {
						repId = "1";
						if( gTracePrio <= 3 ) outMessage("TNo.117: "+"RepId= "+repId+"\n");
					}
				} else {
					repId = "1";
					if( gTracePrio <= 3 ) outMessage("TNo.120: "+"RepId= "+repId+"\n");
				}
			    
			   if(bTestFkt == true){	    
			    	getStatistics(portName, repId);
			   } else{
				   isStartDownload = false;
				   isFirmwareCorrupt = false;
				   if (!getPrinterId())
				   {
				       lno = (new Exception()).getStackTrace()[0].getLineNumber();
				       if( gTracePrio <= 3 ) outMessage("Lno."+lno+" PrinterId == false"+"\n");
				       else outMessage("PrinterId == false\n");
				       return 1;
				   }

				   localPortWrite(SELECT_DEVICE_PRINTER, 1000);
				   localPortWrite(DISABLE_ASB, 1000);
				   localPortWrite(INITIALIZE_PRINTER, 1000);
				   if( gTracePrio <= 3 ) outMessage("TNo.122: "+
						 "Statistic-Begin port= "+portName+" strRep_Id= "+repId+"\n");
				   getStatistics(portName, repId);
				}
 			    if( gTracePrio <= 3 ) outMessage("TNo.123: "+ "Print-Ende."+"\n");
		   }
		   
		   if (aufgabe.startsWith("download"))
		   {
		    	lno = (new Exception()).getStackTrace()[0].getLineNumber();
		    	if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command download: \n");
		    	
		    	if( gTracePrio <= 3 ) outMessage("\n"+"TNo.124: "+"download: "+" Index= "+k1+" start aufgabe= "+aufgabe+"\n\n");
				else outMessage("\n"+"start aufgabe= "+aufgabe+"\n\n");
				isStartDownload = true;
				isFirmwareCorrupt = false;

				// The second argument is 1 here and 0 for setCOMParam.
				if (!batchConnected(portName, 1))
				{
					if( gTracePrio <= 3 ) outMessage("TNo.092_1. Com.-Test == false"+"\n"); else outMessage("Com.-Test == false"+"\n");
					return 1;
				}
				if( gTracePrio <= 3 ) outMessage("dln_Marke 001 \n");
				String sdateiList = aufgabe.substring(("download").length() + 1, aufgabe.length() - 1);
				StringTokenizer stk = new StringTokenizer(sdateiList,",");
				int  anzahlToken = stk.countTokens();
				for (int j = 1; j <= anzahlToken; j++)
				{
					String flow;
					if (strFlow.compareTo("X") != 0)
					{
						flow = "hardware";
					}
					else
					{
						flow = "hardware";
					}
	    	        String datei = stk.nextToken();
					outMessage("download " + datei + "\n");
	    	        int ret = -1;
	    	        // endsWith is case-sensitive, so only the upper-case extensions .PBT, .PBF and
	    	        // .BIN are accepted. Any other name leaves ret at -1, and the batch ends with
	    	        // 1 after the port is closed.
	    	        if ((datei.length() >= 4) && (datei.endsWith(".PBT") || datei.endsWith(".PBF")))
	    	        {
	    	           if (!validateBootFWFile(datei, null))
	    	           {
	    	              outMessage("ERROR: invalid filename specified or file could not be opened for reading" + "\n");
	    	           }
	    	           else
	    	           {
	    	              // Before each transfer the port is closed and reopened with a second
	    	              // argument that differs for boot and flash files. It is closed again
	    	              // after each file, whatever the result.
	    	              localClosePort();
	    	              localOpenPort(portName, 7102, 0);
	    	              ret = boot_DownLoad(portName, flow, datei, kabel);
	    	           }
	    	        }
	    	        else if ((datei.length() >= 4) && datei.endsWith(".BIN"))
	    	        {
	    	           if (!validateFlashFWFile(datei, null))
	    	           {
	    	              outMessage("ERROR: invalid filename specified or file could not be opened for reading" + "\n");
	    	           }
	    	           else
	    	           {
	    	              localClosePort();
	    	              localOpenPort(portName, 7104, 0);
	    	              ret = flash_DownLoad(portName, flow, datei, kabel);
	    	           }
	    	        }
	    	        else
	    	        {
	    	           outMessage("ERROR: invalid filename specified" + "\n");
	    	        }
	    	        if (localClosePort()) outMessage(portName + " closed\n");
	    	        if (ret != 0)
	    	        {
	    	           outMessage("Error while downloading " + datei + "\n");
	    	           return 1;
	    	        }
				}
				// Returning here ends the whole batch after the first download command. Commands
				// listed after it never run, and the final close and timing message at the end of
				// the method are skipped. Each file's transfer has already closed the port by this
				// point.
				return 0;
		   } else
			if (aufgabe.startsWith("setCOMParam")) {
			  lno = (new Exception()).getStackTrace()[0].getLineNumber();
			  if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command setCOMParam: \n");
			  
			  if( gTracePrio <= 3 ) outMessage("\n"+"TNo.124: "+"setCOMParam: "+" Index= "+k1+" start aufgabe= "+aufgabe+"\n\n");
			  else outMessage("\n"+"start aufgabe= "+aufgabe+"\n\n");
			  
			  // No check is repeated here, because validation already rejected anything other than
			  // the five accepted forms.
			  String aufgabe1 = aufgabe.substring(("setCOMParam").length() + 1, aufgabe.length() - 1);
			  StringTokenizer st1 = new StringTokenizer(aufgabe1, ",");
			  int anzahlToken = st1.countTokens();
			  if( gTracePrio <= 3 ) outMessage("TNo.064: "+"anzahl Token= "+anzahlToken+"\n");
	    	  String[] Parameter = new String[5];
	    	  for(int idx=0;idx<5;idx++) Parameter[idx]="#";
			  if( anzahlToken > 0 ){
				  for(int idx=0;idx<anzahlToken;idx++){
					if( idx <= 4 )
						Parameter[idx] = st1.nextToken();
				  }
				  if( gTracePrio <= 3 ) outMessage("TNo.065: "+"Baudrate= "+Parameter[0]+"\n");
    			  if( gTracePrio <= 3 ) outMessage("TNo.065: "+"Parity  = "+Parameter[1]+"\n");
    			  if( gTracePrio <= 3 ) outMessage("TNo.065: "+"DataBits= "+Parameter[2]+"\n");
    			  if( gTracePrio <= 3 ) outMessage("TNo.065: "+"StopBits= "+Parameter[3]+"\n");
    			  if( gTracePrio <= 3 ) outMessage("TNo.065: "+"FlowCtrl= "+Parameter[4]+"\n");
			  }

			  int j_parity = -1;
			  int j_databits = -1;
			  int j_stopbits = -1;
			  int j_handshake = -1;
			  
			  int cBaudrate = Integer.parseInt(Parameter[0]);
		      
			  if (Parameter[1].compareTo("N") == 0)
	    	  {
	    		  j_parity = 1;
	    	  }
	    	  if (Parameter[1].compareTo("E") == 0)
	    	  {
	    		  j_parity = 3;
	    	  }
	    	  if (Parameter[1].compareTo("O") == 0)
	    	  {
	    		  j_parity = 2;
	    	  }
	    	  if (Parameter[2].compareTo("7") == 0)
	    	  {
	    	     j_databits = 7;
	      	  }
		      if (Parameter[2].compareTo("8") == 0)
	    	  {
	    	     j_databits = 8;
		      }
		      if (Parameter[3].compareTo("1") == 0)
	  		  {
	    		  j_stopbits = 1;
	  		  }
		      if (Parameter[3].compareTo("2") == 0)
	    	  {
	    	     j_stopbits = 2;
		      }
	    	  j_handshake = 0;
	    	  if (Parameter[4].compareTo("X") == 0)
	  		  {
	    		  j_handshake = 12;
	  		  }
			  
			  isStartDownload = false;
			  isFirmwareCorrupt = false;

			  // A port named exactly "USB", in any case, has no serial settings to change, so the
			  // batch stops with 1 after validation has already passed.
			  if(portName.compareToIgnoreCase("USB") == 0 )
			  {
			     if( gTracePrio <= 3 ) outMessage("TNo.092_1. Com.-Test == false"+"\n"); else outMessage("Com.-Test == false"+"\n");
				 return 1;
			  }
			  if (!batchConnected(portName, 0))
		      {
		         if( gTracePrio <= 3 ) outMessage("TNo.092_2. Com.-Test == false"+"\n"); else outMessage("Com.-Test == false"+"\n");
				 return 1;
		      }

			  localPortWrite(SELECT_DEVICE_PRINTER, 1000);
			  localPortWrite(DISABLE_ASB, 1000);
			  localPortWrite(INITIALIZE_PRINTER, 1000);
			  helper.setDTR(true);
		      
			  if( gTracePrio <= 3 ) outMessage("TNo.xxx1: "+"Baudrate= "+cBaudrate+ "\n");
			  if( gTracePrio <= 3 ) outMessage("TNo.xxx1: "+"Parity  = "+j_parity+"\n");
			  if( gTracePrio <= 3 ) outMessage("TNo.xxx1: "+"DataBits= "+j_databits+"\n");
			  if( gTracePrio <= 3 ) outMessage("TNo.xxx1: "+"StopBits= "+j_stopbits+"\n");
			  if( gTracePrio <= 3 ) outMessage("TNo.xxx1: "+"FlowCtrl= "+j_handshake+"\n");

			  // The argument order here is databits, stopbits, parity, which differs from
			  // RS232Params. Example setCOMParam(9600,N,8,1,D) sends 9600, 8, 1, 1, 0.
			  SetSerialInterfaceParameters(portName,
					           		       cBaudrate,
						    		   j_databits,
						    		   j_stopbits, 
						    		   j_parity,
						    		   j_handshake);
			  // The printer and the port's stored parameters take the new settings; the port is
			  // closed and the next command opens it with them.
			  if (localClosePort()) outMessage(portName + " closed\n");
		   } else
		   if (aufgabe.startsWith("resetUserTallies")) {
			  lno = (new Exception()).getStackTrace()[0].getLineNumber();
			  if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command resetUserTallies: \n");
			  
			  if( gTracePrio <= 3 ) outMessage("TNo.057_1: "+"Message: command= resetUserTallies \n");
			  int clen = ("resetUserTallies").length();
			  if( gTracePrio <= 3 ) outMessage("TNo.060_1: "+"commandLen= "+clen+"\n");
			  if (aufgabe.length() < clen)
			  {
				 if( gTracePrio <= 3 ) outMessage("TNo.061: "+"Error in commandline: commandlen to short"+"\n");
			 	 else outMessage("Error in commandline: commandlen to short"+"\n");
			 	 return 1;
			  }
			  String caufgabe = aufgabe.substring(1 + clen, aufgabe.length() - 1);
			  if( gTracePrio <= 3 ) outMessage("TNo.062_1: "+"aufgabe= "+caufgabe+": command = resetUserTallies \n");
			  if( caufgabe == "" ){
				 if( gTracePrio <= 3 ) outMessage("TNo.063: "+"Error in commandline: parameter not found (" + " aufgabe }"+"\n");
				 else outMessage("Error in commandline: parameter not found (" + " aufgabe }"+"\n");
			 	 return 1;
			  }
				StringTokenizer st1 = new StringTokenizer(caufgabe, ",");
				int anzahlToken = st1.countTokens();
				if( gTracePrio <= 3 ) outMessage("TNo.064_1: "+"anzahl Token= "+anzahlToken+"\n");
					
				String[] Parameter = new String[anzahlToken];
				for(int idx=0;idx<anzahlToken;idx++) Parameter[idx]="#";
				if( anzahlToken <= 0 ){
					if( gTracePrio <= 3 ) outMessage("TNo.073: "+"Error no new COM parameter\n"); 
					return -1;
				}
				// Clears all ten tally flags so that a selection left over from an earlier call
				// cannot be reset as well.
				ResetUserTalliesSelectFlags();
				// The printer round trip sits inside this loop, so each tally name gets its own
				// cycle: port open, printer id check, prologue, resetUserTallies call, flag clearing
				// and port close. The flags are cleared after every call, so each cycle carries only
				// the current name's flag, or all ten for "CleanAllUserTallies".
				for(int idx=0;idx<anzahlToken;idx++){
					reopenPort(portName);
					Parameter[idx] = st1.nextToken();
					if( gTracePrio <= 3 ) outMessage("TNo.065_1: "+"Param_"+idx+" = "+Parameter[idx]+"\n");
					if (Parameter[idx].compareToIgnoreCase("ReceiptLinesTally") == 0)
					{
						bReceiptLinesTally = true;
					} else if (Parameter[idx].compareToIgnoreCase("KnifeCutTally") == 0)
					{
						bKnifeCutTally = true;
					} else if (Parameter[idx].compareToIgnoreCase("SlipTally") == 0)
					{
						bSlipTally = true;
					} else if (Parameter[idx].compareToIgnoreCase("MICRTally") == 0)
					{
						bMICRTally = true;
					} else if (Parameter[idx].compareToIgnoreCase("HoursOnTally") == 0)
					{
						bHoursOnTally = true;
					} else if (Parameter[idx].compareToIgnoreCase("FlashCyclesTally") == 0)
					{
						bFlashCyclesTally = true;
					} else if (Parameter[idx].compareToIgnoreCase("KnifeJamTally") == 0)
					{
						bKnifeJamTally = true;
					} else if (Parameter[idx].compareToIgnoreCase("CoverOpeningsTally") == 0)
					{
						bCoverOpeningsTally = true;
					} else if (Parameter[idx].compareToIgnoreCase("MaxTempTally") == 0)
					{
						bMaxTempTally = true;
					} else if (Parameter[idx].compareToIgnoreCase("SlipLinesTally") == 0) 
					{
						bSlipLinesTally = true;
					}  else if (Parameter[idx].compareToIgnoreCase("CleanAllUserTallies") == 0){
						// Selects all ten tallies for this cycle.
						if( gTracePrio <= 3 ) outMessage("TNo.020: resetUserTallies \n");
						bReceiptLinesTally = true;
						bKnifeCutTally = true;
						bSlipTally = true;
						bMICRTally = true;
						bHoursOnTally = true;
						bFlashCyclesTally = true;
						bKnifeJamTally = true;
						bCoverOpeningsTally = true;
						bMaxTempTally = true;
						bSlipLinesTally = true;
					}

					  isStartDownload = false;
					  isFirmwareCorrupt = false;
					  
					  if (!getPrinterId())
				      {
						  lno = (new Exception()).getStackTrace()[0].getLineNumber();
				    	  if( gTracePrio <= 3 ) outMessage("Lno."+lno+" PrinterId == false"+"\n");
				    	  else outMessage("PrinterId == false\n");
				    	  return 1;
				      }
	
					  localPortWrite(SELECT_DEVICE_PRINTER, 1000);
					  localPortWrite(DISABLE_ASB, 1000);
					  localPortWrite(INITIALIZE_PRINTER, 1000);
					  helper.setDTR(true);
	
					  if( gTracePrio <= 3 ) outMessage("TNo.001_0: "+
							  "resetUserTallies "+bReceiptLinesTally+ " \n");
					  if( gTracePrio <= 3 ) outMessage("TNo.001_1: "+
							  "resetUserTallies "+bKnifeCutTally+ " \n");
					  if( gTracePrio <= 3 ) outMessage("TNo.001_2: "+
							  "resetUserTallies "+bSlipTally+ " \n");
					  if( gTracePrio <= 3 ) outMessage("TNo.001_3: "+
							  "resetUserTallies "+bMICRTally+ " \n");
					  if( gTracePrio <= 3 ) outMessage("TNo.001_4: "+
							  "resetUserTallies "+bHoursOnTally+ " \n");
					  if( gTracePrio <= 3 ) outMessage("TNo.001_5: "+
							  "resetUserTallies "+bFlashCyclesTally+ " \n");
					  if( gTracePrio <= 3 ) outMessage("TNo.001_6: "+
							  "resetUserTallies "+bKnifeJamTally+ " \n");
					  if( gTracePrio <= 3 ) outMessage("TNo.001_7: "+
							  "resetUserTallies "+bCoverOpeningsTally+ " \n");
					  if( gTracePrio <= 3 ) outMessage("TNo.001_8: "+
							  "resetUserTallies "+bMaxTempTally+ " \n");
					  if( gTracePrio <= 3 ) outMessage("TNo.001_9: "+
							  "resetUserTallies "+bSlipLinesTally+ " \n");
					  // The call receives only the port name; the tally selection reaches it
					  // through the b...Tally fields set above.
					  resetUserTallies(portName);
					  if( gTracePrio <= 3 ) outMessage("TNo.002: "+
							  "resetUserTallies "+" \n");
					  // Clearing after the call keeps this tally's flag from being reset again in
					  // the next name's cycle.
					  ResetUserTalliesSelectFlags();
					  if( gTracePrio <= 3 ) outMessage("TNo.003: "+
							  "resetUserTallies "+" \n");

					 if (localClosePort()) outMessage(portName + " closed\n");
				 }
		} else
		 if (aufgabe.startsWith("setPrnParam")) {
		  lno = (new Exception()).getStackTrace()[0].getLineNumber();
		  if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command setPrnParam: \n");
		  
		  if( gTracePrio <= 3 ) outMessage("TNo.057: "+"Message: command= setPrnParam \n");
		  int clen = ("setPrnParam").length();
		  if( gTracePrio <= 3 ) outMessage("TNo.060: "+"commandLen= "+clen+"\n");
		  if (aufgabe.length() < clen)
		  {
			 if( gTracePrio <= 3 ) outMessage("TNo.061: "+"Error in commandline: commandlen to short"+"\n");
		 	 else outMessage("Error in commandline: commandlen to short"+"\n");
		 	 return 1;
		  }
		  String caufgabe = aufgabe.substring(1 + clen, aufgabe.length() - 1);
		  if( gTracePrio <= 3 ) outMessage("TNo.062: "+"aufgabe= "+caufgabe+": command = setPrnParam \n");
		  if( caufgabe == "" ){
			 if( gTracePrio <= 3 ) outMessage("TNo.063: "+"Error in commandline: parameter not found (" + " aufgabe }"+"\n");
			 else outMessage("Error in commandline: parameter not found (" + " aufgabe }"+"\n");
		 	 return 1;
		  }
			StringTokenizer st1 = new StringTokenizer(caufgabe, ",");
			int anzahlToken = st1.countTokens();
			if( gTracePrio <= 3 ) outMessage("TNo.064: "+"anzahl Token= "+anzahlToken+"\n");
				
			int  gefunden = 0;
    	    String[] Parameter = new String[anzahlToken];
			for(int idx=0;idx<anzahlToken;idx++){
				Parameter[idx] = st1.nextToken();
				if( gTracePrio <= 3 ) outMessage("TNo.065: "+"Param_"+idx+" = "+Parameter[idx]+"\n");
			}

			// name/value pairs; the flag is only reset when a known name is found
			gefunden = 0;
			for(int j=0;j<anzahlToken;j+=2){
				String misc = Parameter[j];
 				String misc1 = Parameter[j+1];
 				if( gTracePrio <= 3 ) outMessage("TNo.065: "+"Param_"+j+" = "+misc1+" "+"\n");
				if (misc.compareToIgnoreCase("PaperLowSensor") == 0)
				{
					gefunden = 0;  
					if(misc1.compareToIgnoreCase("enable") == 0){
						gefunden = 1;
						bPaperLowSensor = true;
						bytePaperLowSensor = (byte) 1;
					}else if(misc1.compareToIgnoreCase("disable") == 0){
						gefunden = 1;
						bPaperLowSensor = true;
						bytePaperLowSensor = (byte) 0;
					}

				}
				if (misc.compareToIgnoreCase("KnifeOption") == 0)
				{
					gefunden = 0;  
					if(misc1.compareToIgnoreCase("enable") == 0){
						gefunden = 1;
						bKnifeOption = true;
						byteKnifeOption = (byte) 1;
					}else if(misc1.compareToIgnoreCase("disable") == 0){
						gefunden = 1;
						bKnifeOption = true;
						byteKnifeOption = (byte) 0;
					}
				}
				if (misc.compareToIgnoreCase("PrintHeadType") == 0)
				{
					gefunden = 0;  
					// A negative result means the head type name is unknown. That leaves gefunden
					// at 0, and the check at the end of the pair ends the batch with -1.
					bytePrintHeadType = Index_fromPrinterHeadType(misc1);
					if( bytePrintHeadType >= 0 ){ 
						gefunden = 1;
						bPrintHeadType = true;
					} else {
						outMessage("PrintHeadType= "+misc1+" Index= "+bytePrintHeadType+"\n");
						if( gTracePrio <= 3 ) outMessage("PrintHeadType= "+misc1+" Index= "+bytePrintHeadType+"\n");
					}
				}
				if (misc.compareToIgnoreCase("MaxPower") == 0)
				{
					gefunden = 0;  
					if(misc1.compareToIgnoreCase("48W") == 0){
						gefunden = 1;
						bMaxPowerMode = true;
						byteMaxPower = (byte) 48;
					}else if(misc1.compareToIgnoreCase("55W") == 0){
						gefunden = 1;
						bMaxPowerMode = true;
						byteMaxPower = (byte) 55;
					}else if(misc1.compareToIgnoreCase("75W") == 0){
						gefunden = 1;
						bMaxPowerMode = true;
						byteMaxPower = (byte) 75;
					}
				}
				if (misc.compareToIgnoreCase("PaperLowExt") == 0)
				{
					gefunden = 0;  
					if(misc1.compareToIgnoreCase("10") == 0){
						gefunden = 1;
						bPaperLowExt = true;
						bytePaperLowExt = (byte) 1;
					}else if(misc1.compareToIgnoreCase("20") == 0){
						gefunden = 1;
						bPaperLowExt = true;
						bytePaperLowExt = (byte) 2;
					}else if(misc1.compareToIgnoreCase("30") == 0){
						gefunden = 1;
						bPaperLowExt = true;
						bytePaperLowExt = (byte) 3;
					}else if(misc1.compareToIgnoreCase("40") == 0){
						gefunden = 1;
						bPaperLowExt = true;
						bytePaperLowExt = (byte) 4;
					}else if(misc1.compareToIgnoreCase("disable") == 0){
						gefunden = 1;
						bPaperLowExt = true;
						bytePaperLowExt = (byte) 0;
					} else {
						if( gTracePrio <= 3 ) outMessage("TNo.0x75: "+"Param_"+j+" = "+misc1+" "+"\n");
					}
				}
				if (misc.compareToIgnoreCase("PaperType") == 0)
				{
					gefunden = 0;  
					if(misc1.compareToIgnoreCase("monochrome") == 0){
						gefunden = 1;
						bPaperType = true;
						bytePaperType = (byte) 0;
					}else if(misc1.compareToIgnoreCase("red/black/1") == 0){
						gefunden = 1;
						bPaperType = true;
						bytePaperType = (byte) 1;
					}else if(misc1.compareToIgnoreCase("blue/black/4") == 0){
						gefunden = 1;
						bPaperType = true;
						bytePaperType = (byte) 4;
					}else if(misc1.compareToIgnoreCase("red/black/5") == 0){
						gefunden = 1;
						bPaperType = true;
						bytePaperType = (byte) 5;
					} else {
						if( gTracePrio <= 3 ) outMessage("TNo.0x76: "+"Param_"+j+" = "+misc1+" "+"\n");
					}
				}
				if (misc.compareToIgnoreCase("USM+") == 0)
				{
					gefunden = 0;  
					if(misc1.compareToIgnoreCase("enable") == 0){
						gefunden = 1;
						bUSMpMode = true;
						byteUSMpMode = (byte) 1;
					}else if(misc1.compareToIgnoreCase("disable") == 0){
						gefunden = 1;
						bUSMpMode = true;
						byteUSMpMode = (byte) 0;
					} else {
						if( gTracePrio <= 3 ) outMessage("TNo.0x77: "+"Param_"+j+" = "+misc1+" "+"\n");
					}
				}
				if (misc.compareToIgnoreCase("PrintDensity") == 0)
				{
					gefunden = 0;   
					if(misc1.compareToIgnoreCase("70") == 0){
						gefunden = 1;
						bPrintDensity = true;
						bytePrintDensity = (byte)70;
					}else if(misc1.compareToIgnoreCase("80") == 0){
						gefunden = 1;
						bPrintDensity = true;
						bytePrintDensity = (byte)80;
					}else if(misc1.compareToIgnoreCase("90") == 0){
						gefunden = 1;
						bPrintDensity = true;
						bytePrintDensity = (byte)90;
					}else if(misc1.compareToIgnoreCase("100") == 0){
						gefunden = 1;
						bPrintDensity = true;
						bytePrintDensity = (byte)100;
					}else if(misc1.compareToIgnoreCase("110") == 0){
						gefunden = 1;
						bPrintDensity = true;
						bytePrintDensity = (byte)110;
					}else if(misc1.compareToIgnoreCase("120") == 0){
						gefunden = 1;
						bPrintDensity = true;
						bytePrintDensity = (byte)120;
					}else if(misc1.compareToIgnoreCase("130") == 0){	/*130 byte = -126 signed */
						gefunden = 1;
						bPrintDensity = true;
						bytePrintDensity = (byte)-126;
					}else if(misc1.compareToIgnoreCase("140") == 0){	/*140 byte = -116 signed */
						gefunden = 1;
						bPrintDensity = true;
						bytePrintDensity = (byte)-116;
					}else if(misc1.compareToIgnoreCase("150") == 0){	/*150 byte = -106 signed */
						gefunden = 1;
						bPrintDensity = true;
						bytePrintDensity = (byte)-106;
					} else {
						if( gTracePrio <= 3 ) outMessage("TNo.0x74: "+"Param_"+j+" = "+misc1+" "+"\n");
					}
				}
				if( gefunden == 0){
					outMessage("Error: wrong parameter\n");
					return -1;
				}
			}
		  isStartDownload = false;
		  isFirmwareCorrupt = false;
		  
		  if (!getPrinterId())
	      {
			  lno = (new Exception()).getStackTrace()[0].getLineNumber();
	    	  if( gTracePrio <= 3 ) outMessage("Lno."+lno+" PrinterId == false"+"\n");
	    	  else outMessage("PrinterId == false\n");
	    	  return 1;
	      }

		  localPortWrite(SELECT_DEVICE_PRINTER, 1000);
		  localPortWrite(DISABLE_ASB, 1000);
		  localPortWrite(INITIALIZE_PRINTER, 1000);
		  helper.setDTR(true);

		  // One call applies every parameter whose flag was set by the pairs above, so all pairs
		  // of one command go to the printer together.
		  setPrinterParameter(portName);
		  
		  // Only the "apply" flags are cleared; the value bytes keep what the last setPrnParam
		  // stored until another value overwrites them.
		  bPaperLowSensor = false;
		  bKnifeOption = false;
		  bPrintHeadType = false;
		  bMaxPowerMode = false;
		  bPaperLowExt = false;
		  bPrintDensity = false;
		  bPaperType = false;
		  bUSMpMode = false;
          
		  if (localClosePort()) outMessage(portName + " closed\n");
		} else if (aufgabe.startsWith("setPrnEmulation")) {
			  lno = (new Exception()).getStackTrace()[0].getLineNumber();
			  if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command setPrnEmulation: \n");
			  
			  if( gTracePrio <= 3 ) outMessage("TNo.057: "+"Message: command= setPrnEmulation \n");
			  int clen = ("setPrnEmulation").length();
			  if( gTracePrio <= 3 ) outMessage("TNo.060: "+"commandLen= "+clen+"\n");
			  if (aufgabe.length() < clen)
			  {
				 if( gTracePrio <= 3 ) outMessage("TNo.061: "+"Error in commandline: commandlen to short"+"\n");
			 	 else outMessage("Error in commandline: commandlen to short"+"\n");
			 	 return 1;
			  }
			  String caufgabe = aufgabe.substring(1 + clen, aufgabe.length() - 1);
			  if( gTracePrio <= 3 ) outMessage("TNo.062: "+"aufgabe= "+caufgabe+": command = setPrnEmulation \n");
			  if( caufgabe == "" ){
				 if( gTracePrio <= 3 ) outMessage("TNo.063: "+"Error in commandline: parameter not found (" + " aufgabe }"+"\n");
				 else outMessage("Error in commandline: parameter not found (" + " aufgabe }"+"\n");
			 	 return 1;
			  }
				StringTokenizer st1 = new StringTokenizer(caufgabe, ",");
				int anzahlToken = st1.countTokens();
				if( gTracePrio <= 3 ) outMessage("TNo.064: "+"anzahl Token= "+anzahlToken+"\n");
					
				int  gefunden = 0;
	    	    String sEmulType = "";
	    	    String sEmulId = "";
	    	    String[] Parameter = new String[anzahlToken];
				// Fewer than two tokens, or an odd count, skips the parsing. Both names then stay
				// empty and are sent as "no change" below.
				if( anzahlToken >= 2 && anzahlToken % 2 == 0){
					for(int idx=0;idx<anzahlToken;idx++){
						Parameter[idx] = st1.nextToken();
						if( gTracePrio <= 3 ) outMessage("TNo.0x65: "+"Param_"+idx+" = "+Parameter[idx]+"\n");
					}

					for(int j=0;j<anzahlToken;j+=2){
						String misc = Parameter[j];
						gefunden = 0;  
						if( gTracePrio <= 3 ) outMessage("TNo.0x66: "+"Param_"+j+" = "+Parameter[j+1]+" "+"\n");
						if (misc.compareToIgnoreCase("EmulationType") == 0)
						{
							if(Parameter[j+1].compareToIgnoreCase("no change") == 0){
								sEmulType = "no change";
								gefunden = 1;
							} else if(Parameter[j+1].compareToIgnoreCase("TH210") == 0){
								sEmulType = "TH210";
								gefunden = 1;
							} else if(Parameter[j+1].compareToIgnoreCase("A793") == 0){
								sEmulType = "A793";
								gefunden = 1;
							} else if(Parameter[j+1].compareToIgnoreCase("TH320") == 0){
								sEmulType = "TH320";
								gefunden = 1;
							} else if(Parameter[j+1].compareToIgnoreCase("A756") == 0){
								sEmulType = "A756";
								gefunden = 1;
							} else if(Parameter[j+1].compareToIgnoreCase("TH420") == 0){
								sEmulType = "TH420";
								gefunden = 1;
							} else if(Parameter[j+1].compareToIgnoreCase("A758") == 0){
								sEmulType = "A758";
								gefunden = 1;
							} else {
								if( gTracePrio <= 3 ) outMessage("TNo.0x67: "+"Param_"+j+" = "+Parameter[j+1]+" "+"\n");
							}
						}
						
						if (misc.compareToIgnoreCase("EmulationId") == 0)
						{
							if(Parameter[j+1].compareToIgnoreCase("no change") == 0){
								sEmulId = "no change";
								gefunden = 1;
							} else if(Parameter[j+1].compareToIgnoreCase("Native_ID") == 0){
								sEmulId = "Native_ID";
								gefunden = 1;
							} else if(Parameter[j+1].compareToIgnoreCase("Emulations_ID") == 0){
								sEmulId = "Emulations_ID";
								gefunden = 1;
							} else if(Parameter[j+1].compareToIgnoreCase("760_ID") == 0){
								sEmulId = "760_ID";
								gefunden = 1;
							} else if(Parameter[j+1].compareToIgnoreCase("758_ID") == 0){
								sEmulId = "758_ID";
								gefunden = 1;
							} else if(Parameter[j+1].compareToIgnoreCase("756_ID") == 0){
								sEmulId = "756_ID";
								gefunden = 1;
							} else {
								if( gTracePrio <= 3 ) outMessage("TNo.0x68: "+"Param_"+j+" = "+Parameter[j+1]+" "+"\n");
							}
						}
						if( gefunden == 0){
							outMessage("Error: wrong parameter\n");
			 				if( gTracePrio <= 3 ) outMessage("TNo.0x71: "+"Param_"+j+" = "+Parameter[j+1]+" "+"\n");
			 				return -1;
						}
					}
					if( gefunden == 0){
	 					outMessage("Error: wrong parameter\n");
		 				return -1;
					}
				}
			  isStartDownload = false;
			  isFirmwareCorrupt = false;
			  
			  if (!getPrinterId())
		      {
				  lno = (new Exception()).getStackTrace()[0].getLineNumber();
		    	  if( gTracePrio <= 3 ) outMessage("Lno."+lno+" PrinterId == false"+"\n");
		    	  else outMessage("PrinterId == false\n");
		    	  return 1;
		      }

			  localPortWrite(SELECT_DEVICE_PRINTER, 1000);
			  localPortWrite(DISABLE_ASB, 1000);
			  localPortWrite(INITIALIZE_PRINTER, 1000);
			  helper.setDTR(true);

			  // Any name the pairs did not set is sent as "no change", so a command naming only
			  // EmulationType leaves the id unchanged.
			  if (sEmulType == "") sEmulType = "no change";
			  if (sEmulId == "") sEmulId = "no change";
			  if( gTracePrio <= 3 ) outMessage("call printerEmulation: portName= "+portName+" TypeName= "+sEmulType+" IdName= "+sEmulId+"\n");
			  printerEmulation(portName, sEmulType, sEmulId);
	          
			  if (localClosePort()) outMessage(portName + " closed\n");
		} else
		 if (aufgabe.startsWith("transmitBinFile")) {
			  lno = (new Exception()).getStackTrace()[0].getLineNumber();
			  if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command transmitBinFile: \n");
			  
				if( gTracePrio <= 3 ) outMessage("\n"+"TNo.124: "+"download: "+" Index= "+k1+" start aufgabe= "+aufgabe+"\n\n");
				else outMessage("\n"+"start aufgabe= "+aufgabe+"\n\n");
		   
				if (!getPrinterId())
			    {
					lno = (new Exception()).getStackTrace()[0].getLineNumber();
					if( gTracePrio <= 3 ) outMessage("Lno."+lno+" PrinterId == false"+"\n");
					outMessage("Error:  PrinterId == false \n");
				    return 1;
			    }

		    	String sdateiList = aufgabe.substring(("transmitBinFile").length() + 1, aufgabe.length() - 1);
				StringTokenizer stk = new StringTokenizer(sdateiList,",");
				int  anzahlToken = stk.countTokens();
				for (tokenIdx = 1; tokenIdx <= anzahlToken; tokenIdx++)
				{
					String flow;
					if (strFlow.compareTo("X") != 0)
					{
						flow = "hardware";
					}
					else
					{
						flow = "hardware";
					}
					String datei = stk.nextToken();
					if( gTracePrio <= 3 ) outMessage("TNo.126: "+"download "+datei+"\n"); else outMessage("download "+datei+"\n");
					if( gTracePrio <= 3 ) outMessage("TNo.130: "+
							  "portName= "+portName+" Flow= "+flow+" file= "+datei+" kabel= "+kabel+"\n");
					if( gTracePrio <= 3 ) outMessage("TNo.136: "+"call unchecked_DownLoad= "+"\n");
	    	        // No printer id is read per file and no prologue is sent before these
	    	        // transfers; only the getPrinterId check above precedes the loop. On success
	    	        // the port is closed after each file and opened again for the next, and the first
	    	        // failure ends the batch with 1.
	    	        reopenPort(portName);
	    	        int ret = unchecked_DownLoad(portName, flow, datei, kabel);
	    	        if( gTracePrio <= 3 ) outMessage("TNo.140: "+
	    	        		  "unchecked_Download= "+ret+"\n");
	    	        if (ret == 0)
	    	        {
	    	        	if( gTracePrio <= 3 ) outMessage("TNo.141: "+"done"+"\n"); else outMessage(" done\n");
	    	        	if (localClosePort()) outMessage(portName + " closed\n");
	    	        }
	    	        else
	    	        {
						if( gTracePrio <= 3 ) outMessage("TNo.142: "+"Error while downloading "+datei+"\n"); else outMessage("Error while downloading "+datei+"\n");
						return 1;
	    	        }
	    	    } // for (tokenIdx)
		  } else
		if (aufgabe.startsWith("logos")|| aufgabe.startsWith(("produceSWstamp"))) {
			 lno = (new Exception()).getStackTrace()[0].getLineNumber();
   		     // logos and produceSWstamp share one syntax. clen comes from whichever prefix
   		     // matches.
   		     int clen = 0;
   		     if( aufgabe.startsWith("logos")){
			   if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command logos: \n");
			   clen = ("logos").length();
		     }
   		     if( aufgabe.startsWith("produceSWstamp")){
   			    if( gTracePrio <= 3 ) outMessage("Lno."+lno+" command produceSWstamp: \n");
   			    clen = ("produceSWstamp").length();
   		     }
			  if (aufgabe.length() < clen)
			  {
				 if( gTracePrio <= 3 ) outMessage("TNo.061: "+"Error in commandline: commandlen to short"+"\n");
			 	 else outMessage("Error in commandline: commandlen to short"+"\n");
			 	 return 1;
			  }
			  String caufgabe = aufgabe.substring(1 + clen, aufgabe.length() - 1);
			  if( gTracePrio <= 3 ) outMessage("TNo.062: "+"aufgabe= "+caufgabe+": command = logos \n");
			  if( caufgabe == "" ){
				 if( gTracePrio <= 3 ) outMessage("TNo.063: "+"Error in commandline: parameter not found (" + " aufgabe }"+"\n");
				 else outMessage("Error in commandline: parameter not found (" + " aufgabe }"+"\n");
			 	 return 1;
			  }
				StringTokenizer st1 = new StringTokenizer(caufgabe, ",");
				int anzahlToken = st1.countTokens();
				if( gTracePrio <= 3 ) outMessage("TNo.064: "+"anzahl Token= "+anzahlToken+"\n");
				String flow = (strFlow.compareTo("X") != 0 ? "hardware" : "hardware");
				int gefunden = 0;
				int nLogoNo = -1;
				// nDensity codes: LowDensityMono 0, DoubleWideDensityMono 1, DoubleHighDensityMono
				// 2, HighDensityMono 3.
				int nDensity = 0;
	    	    String[] Parameter = new String[anzahlToken];
	    	    int iParamFieldLen = 0;
			    
				if( anzahlToken > 0 ){
					if( gTracePrio <= 3 ) outMessage("TestMarke_110 logos \n");
					for(int idx=0;idx<anzahlToken;idx++){
						Parameter[idx] = st1.nextToken();
						if( gTracePrio <= 3 ) outMessage("TNo.065 logos: Param_"+idx+" = "+Parameter[idx]+"\n");
						iParamFieldLen = Parameter.length;
					}
					if( gTracePrio <= 3 ) outMessage("TNo.065_1 logos: "+
    	    		   "anzahlToken= "+anzahlToken+"\n");
					if( gTracePrio <= 3 ) outMessage("TNo.065_2 logos: "+
    	    		   "ParamFieldLen= "+iParamFieldLen+"\n");

					// first pass: check all sub-commands
					for(int i1=-1;++i1<iParamFieldLen;){
						// First pass: the same checks as in the validation pass, plus the bitmap
						// extension test for load.
						if( gTracePrio <= 3 ) outMessage("TestMarke_120 ParamLen= "+iParamFieldLen+" i1= "+i1+"\n");
						if((i1+1) < iParamFieldLen && gTracePrio <= 3 ){
						 outMessage("TNo.065: "+"Param_"+(i1+1)+" = "+Parameter[i1+1]+" "+"\n");
						}
						gefunden = 0;
						// break checkParam leaves the block with gefunden as it was set; 0 is then
						// reported by the check below the block.
						checkParam:
						{
							/*init(Font,DensityLevel)*/
							if (Parameter[i1].compareToIgnoreCase("init") == 0)
			    	        {
								lno = (new Exception()).getStackTrace()[0].getLineNumber();
								if( gTracePrio <= 3 ) outMessage("Lno."+lno+" logos: init \n");
								gefunden = 0;
								if( (i1+2) < iParamFieldLen ){  
									if( StringToInteger(Parameter[i1+1]) > 0 && StringToInteger(Parameter[i1+2]) > 0 ){
										i1+=2;
										gefunden = 1;
									}
								} else
									if( gTracePrio <= 3 ) outMessage("TestMarke_138 \n");
			    	        }else
							if (Parameter[i1].compareToIgnoreCase("deleteAll") == 0)
							{
								lno = (new Exception()).getStackTrace()[0].getLineNumber();
								if( gTracePrio <= 3 ) outMessage("Lno."+lno+" logos: deleteAll \n");
								if( gTracePrio <= 3 ) outMessage("TestMarke_140  i1= "+i1+" "+Parameter[i1]+"\n");
								gefunden = 1;
							}else							
							if (Parameter[i1].compareToIgnoreCase("printAll") == 0)
							{
								lno = (new Exception()).getStackTrace()[0].getLineNumber();
								if( gTracePrio <= 3 ) outMessage("Lno."+lno+" logos: printAll \n");
								if( gTracePrio <= 3 ) outMessage("TestMarke_142 printAll i1= "+i1+" "+Parameter[i1]+"\n");
								gefunden = 1;
							 }else
							if (Parameter[i1].compareToIgnoreCase("load") == 0){
			    				lno = (new Exception()).getStackTrace()[0].getLineNumber();
								if( gTracePrio <= 3 ) outMessage("Tno."+lno+" logos: load \n");
								if( gTracePrio <= 3 ) outMessage("TestMarke_150  i1= "+i1+" "+Parameter[i1]+"\n");
								gefunden = 0;
								if( (i1+2) < iParamFieldLen ){
									if( gTracePrio <= 3 ) outMessage("TestMarke_152 \n");
									nLogoNo = StringToInteger(Parameter[i1+1]);
									if( nLogoNo >= 0 && nLogoNo <= 255 ){
										String regAn = Parameter[i1+2];
			    						File datei = new File(Parameter[i1+2]);
			    						if( gTracePrio <= 3 ) outMessage("TNo.042: "+
			    						 "Token: j= "+tokenIdx+" anzahlToken= "+anzahlToken+
			    				 			" datei= "+datei+"\n");
			    						try
				    	    	        {
			    	              			FileInputStream testfile = new FileInputStream(datei);
			    	              			if( gTracePrio <= 3 ) outMessage("TNo.043: "+
			    	            		  		"j= "+tokenIdx+" testfile= "+testfile+"\n");
				    	    	        }
			    						catch (Exception ex)
				    	    	        {
			    							if( gTracePrio <= 3 ) outMessage("TestMarke_156 \n");
				    	    	    		if( gTracePrio <= 3 ) outMessage("TNo.044: "+
				    	        	    			"Error in commandline: file not found ("+ " datei= "+datei+" }"+"\n");
			    							else outMessage("Error in commandline: file not found ("+ " datei= "+datei+" }"+"\n");
				    	    				return 1;
				    	    	    	}
								    	/* a logo file is accepted without extension or with ".bmp" */
								    	int reglen = regAn.length();
								    	// Only a three-character extension after a dot is
								    	// examined. "logo.png" is rejected, while "logo.BMP" and
								    	// "logo" pass. The file itself was already opened above as
								    	// an existence test.
								    	if( reglen >= 4 && regAn.charAt(reglen-4) == '.'
								    			&& !regAn.substring(reglen-3, reglen).equalsIgnoreCase("bmp") ){
											if( gTracePrio <= 3 ) outMessage("TestMarke_158 \n");
								    	} else {
							    			i1+=2;
							    			gefunden = 1;
								    	}
								    }
								} else
									if( gTracePrio <= 3 ) outMessage("TestMarke_160 \n");
			    	        }else
			    	        {
								/*print(LogoNo,Density)*/
								if (Parameter[i1].compareToIgnoreCase("print") == 0 ){
				    				lno = (new Exception()).getStackTrace()[0].getLineNumber();
									if( gTracePrio <= 3 ) outMessage("Tno."+lno+" logos: print \n");
									if( gTracePrio <= 3 ) outMessage("TestMarke_170  i1= "+i1+" "+Parameter[i1]+"\n");
									gefunden = 0;
									if( (i1+2) < iParamFieldLen ){
										if( gTracePrio <= 3 ) outMessage("TestMarke_172 \n");
										nLogoNo = StringToInteger(Parameter[i1+1]);
										if( nLogoNo < 0 || nLogoNo > 255 ){
											break checkParam;
										}
										if( Parameter[i1+2].compareToIgnoreCase("HighDensityMono") == 0 ) 
										{
											nDensity = 3;
											i1+=2;
											gefunden = 1;
											break checkParam;
										}
										if( Parameter[i1+2].compareToIgnoreCase("LowDensityMono") == 0 ) 
										{
											nDensity = 0;
											i1+=2;
											gefunden = 1;
											break checkParam;
										}
										if( Parameter[i1+2].compareToIgnoreCase("DoubleWideDensityMono") == 0 ) 
										{
											nDensity = 1;
											i1+=2;
											gefunden = 1;
											break checkParam;
										}
										if( Parameter[i1+2].compareToIgnoreCase("DoubleHighDensityMono") == 0 ) 
										{
											nDensity = 2;
											i1+=2;
											gefunden = 1;
											break checkParam;
										}
									}
				    	        }
								if( gefunden == 0){
									if( gTracePrio <= 3 ) outMessage("TestMarke_176 \n");
		 							outMessage("Error: wrong parameter\n");
		 							return -1;
								}
			    	        }
						}
						if( gefunden == 0){
							if( gTracePrio <= 3 ) outMessage("TestMarke_178 \n");
 							outMessage("Error: wrong parameter\n");
 							return -1;
						}
					 }
					// The printer id check and the prologue come only after every sub-command
					// passed the first pass.
					isStartDownload = false;
					isFirmwareCorrupt = false;
					if (!getPrinterId())
				    {
						lno = (new Exception()).getStackTrace()[0].getLineNumber();
				    	if( gTracePrio <= 3 ) outMessage("Lno."+lno+" PrinterId == false"+"\n");
				    	else outMessage("PrinterId == false\n");
				    	return 1;
				    }

					localPortWrite(SELECT_DEVICE_PRINTER, 1000);
					localPortWrite(DISABLE_ASB, 1000);
					localPortWrite(INITIALIZE_PRINTER, 1000);
					helper.setDTR(true);

					// second pass: execute the sub-commands
					for(int i1=-1;++i1<iParamFieldLen;){
						// This second pass runs only after the first pass accepted every
						// sub-command, so a bad entry late in the list stops the command before
						// anything is written. i1 starts at 0, and the body adds 2 after a
						// sub-command that consumed two arguments.
						lno = (new Exception()).getStackTrace()[0].getLineNumber();
						if( gTracePrio <= 3 ) outMessage("Lno."+lno+" logos: function-calls \n");
						if( gTracePrio <= 3 ) outMessage("TestMarke_120 ParamLen= "+iParamFieldLen+" i1= "+i1+"\n");
						if( gTracePrio <= 3 ) outMessage("TestMarke_120: Param_"+(i1)+" = "+Parameter[i1]+" "+"\n");
						if((i1+1) < iParamFieldLen && gTracePrio <= 3 ){
						 outMessage("TestMarke_120: Param_"+(i1)+" = "+Parameter[i1+1]+" "+"\n");
						}
						gefunden = 0;
						callParam:
						{
							/*init(<number of logos>,<user data size>)*/
							if (Parameter[i1].compareToIgnoreCase("init") == 0)
			    	        {
								lno = (new Exception()).getStackTrace()[0].getLineNumber();
								if( gTracePrio <= 3 ) outMessage("Tno."+lno+" logos: init\n");
								if( gTracePrio <= 3 ) outMessage("TestMarke_"+lno+" Param_i1= "+i1+" "+Parameter[i1]+"\n");
								gefunden = 0;
								if( (i1+2) < iParamFieldLen ){
									int flash_bytes2alloc_perlogo = StringToInteger(Parameter[i1+1]);
									if(flash_bytes2alloc_perlogo > 0 ){
										int flash_user_bytes2alloc = StringToInteger(Parameter[i1+2]);
										if(flash_user_bytes2alloc > 0 ){
											// These flags and sizes stay set until the defaults
											// are restored after the loop. A deleteAll that
											// follows an init in the same logos command therefore
											// still sees the allocate flag and the sizes that init
											// stored.
											bEraseFlashMem_Logos = true;
											bEraseFlashMem_UserData = true;
											bAllocate_FlashMem_User = true;
											// The cast keeps only the low eight bits: 200 becomes
											// -56 and 300 becomes 44. The checks above only
											// demanded values greater than zero.
											byteMaxFlashMemLogos = (byte)flash_bytes2alloc_perlogo;
											byteMaxFlashMemUserData = (byte)flash_user_bytes2alloc;
											if( gTracePrio <= 3 ) outMessage("TestMarke_204 \n");
											int iRet = Init_UserFlashMemory(portName,
									                flow,
									                kabel);
											if(iRet >= 0 ){
												i1+=2;
												gefunden = 1;
											}
										}
			    	        		}
								} else
									if( gTracePrio <= 3 ) outMessage("TestMarke_138 \n");
			    	        }else
							if (Parameter[i1].compareToIgnoreCase("deleteAll") == 0)
							{
								lno = (new Exception()).getStackTrace()[0].getLineNumber();
								if( gTracePrio <= 3 ) outMessage("Tno."+lno+" logos: deleteAll \n");
								if( gTracePrio <= 3 ) outMessage("TestMarke_"+lno+" Param_i1= "+i1+" "+Parameter[i1]+"\n");
								gefunden = 1;
								bEraseFlashMem_Logos = true;
								bEraseFlashMem_UserData = true;
								if( gTracePrio <= 3 ) outMessage("TestMarke_206 \n");
								int iRet = Init_UserFlashMemory(portName,
				                     flow,
				                     kabel);
								if(iRet >= 0 ){
									gefunden = 1;
								}
							}else
							if (Parameter[i1].compareToIgnoreCase("printAll") == 0)
							{
								lno = (new Exception()).getStackTrace()[0].getLineNumber();
								if( gTracePrio <= 3 ) outMessage("Tno."+lno+" logos: printAll \n");
								if( gTracePrio <= 3 ) outMessage("TestMarke_"+lno+" Param_i1= "+i1+" "+Parameter[i1]+"\n");
								gefunden = 1;
								int iRet = print_all_Logos(portName,
						                flow,
						                kabel);
								if(iRet >= 0 ){
									gefunden = 1;
								}
							}else
							/*load(LogoNo,bitmap path)*/
							if (Parameter[i1].compareToIgnoreCase("load") == 0){
								lno = (new Exception()).getStackTrace()[0].getLineNumber();
								if( gTracePrio <= 3 ) outMessage("Tno."+lno+" logos: load\n");
								if( gTracePrio <= 3 ) outMessage("TestMarke_"+lno+" Param_i1= "+i1+" "+Parameter[i1]+"\n");
								gefunden = 0;
								if( (i1+2) < iParamFieldLen ){
									if( gTracePrio <= 3 ) outMessage("TestMarke_152 \n");
									// The logo number and path are not checked again; the first
									// pass already required 0..255 and an openable file.
									int iLogoNo = StringToInteger(Parameter[i1+1]);
									String sLogoPath = Parameter[i1+2];
									if( gTracePrio <= 3 ) outMessage("TestMarke_208 \n");
									int iRet = logo_DownLoad(iLogoNo,
											 portName,
											 flow,
											 sLogoPath,
											 kabel); 
									if(iRet >= 0 ){
										i1+=2;
										gefunden = 1;
									}
								} else
									if( gTracePrio <= 3 ) outMessage("TestMarke_160 \n");
			    	        }else
			    	        {
								if (Parameter[i1].compareToIgnoreCase("print") == 0 ){
				    				lno = (new Exception()).getStackTrace()[0].getLineNumber();
									if( gTracePrio <= 3 ) outMessage("Tno."+lno+" logos: print \n");
									if( gTracePrio <= 3 ) outMessage("TestMarke_"+lno+" Param_i1= "+i1+" "+Parameter[i1]+"\n");
									gefunden = 0;
									if( (i1+2) < iParamFieldLen ){
										if( gTracePrio <= 3 ) outMessage("TestMarke_172 \n");
										/*Param[i1+1] = LogoNo, Param[i1+2] = Density*/
										nLogoNo = StringToInteger(Parameter[i1+1]);
										if( nLogoNo < 0 || nLogoNo > 255 ){
											break callParam;
										}
										// A density name outside these four leaves nDensity at its
										// earlier value, but the first pass has already rejected
										// such names.
										if( Parameter[i1+2].compareToIgnoreCase("HighDensityMono") == 0 ) 
										{
											nDensity = 3;
										} else if( Parameter[i1+2].compareToIgnoreCase("LowDensityMono") == 0 ) 
										{
											nDensity = 0;
										} else if( Parameter[i1+2].compareToIgnoreCase("DoubleWideDensityMono") == 0 ) 
										{
											nDensity = 1;
										} else if( Parameter[i1+2].compareToIgnoreCase("DoubleHighDensityMono") == 0 ) 
										{
											nDensity = 2;
										}
										if( gTracePrio <= 3 ) outMessage("TestMarke_210 \n");
										if( gTracePrio <= 3 ) outMessage("TestMarke_212 LogoNo = "+nLogoNo+"\n");
										if( gTracePrio <= 3 ) outMessage("TestMarke_212 Density= "+nDensity+"\n");
										if( gTracePrio <= 3 ) outMessage("TestMarke_213 portName= "+portName+"\n");
										int iRet = print_SW_Stamp(nLogoNo,
								                  nDensity,
								                  portName,
								                  flow,
								                  kabel);
										if(iRet >= 0 ){
											if( gTracePrio <= 3 ) outMessage("TestMarke_216 \n");
											i1+=2;
											gefunden = 1;
										}
									}
				    	        }
								if( gefunden == 0){
									if( gTracePrio <= 3 ) outMessage("TestMarke_230 \n");
					 				outMessage("Error: wrong parameter\n");
					 				return -1;
								}
			    	        }
						}
						if( gTracePrio <= 3 ) outMessage("TestMarke_232 \n");
						if( gefunden == 0){
							if( gTracePrio <= 3 ) outMessage("TestMarke_234 \n");
			 				outMessage("Error: wrong parameter\n");
			 				return -1;
						}	                
						if( gTracePrio <= 3 ) outMessage("TestMarke_236 \n");
						// After every sub-command the port is closed and reopened with the same
						// arguments as the first open at the start of the batch. If reopening
						// fails, the loop stops, the remaining sub-commands are skipped, and no
						// error code is returned for it.
						if (localClosePort()){
							if( gTracePrio <= 3 ) outMessage("TestMarke_510 \n");
							if (!localOpenPort(portName, 7100, 0))
	 			 	        {
								if( gTracePrio <= 3 ) outMessage("TestMarke_520 \n");
		    	               outMessage("Error "+portName+" is closed\n");
		    	               break;
		    	            }
						}
					}
					if( gTracePrio <= 3 ) outMessage("TestMarke_238 \n");
					if (localClosePort()) outMessage(portName + " closed\n");
					// restore defaults after the logo commands
					bEraseFlashMem_Logos = false;
					// These are the same values as the field initializers, so the next logos
					// command starts from the defaults.
					bEraseFlashMem_UserData = false;
					bAllocate_FlashMem_User = false;
					byteMaxFlashMemLogos = (byte) 15;
					byteMaxFlashMemUserData = (byte) 1;
				} else {
					if( gTracePrio <= 3 ) outMessage("TestMarke_180 \n");
					if( gTracePrio <= 3 ) outMessage("TNo.073: "+"Error: wrong parameter\n"); 
					return -1;
				}
			}
			else
			if (aufgabe.startsWith(("setDefaultConfiguration"))) {
			  lno = (new Exception()).getStackTrace()[0].getLineNumber();
			  if( gTracePrio <= 3 ) outMessage("Tno."+lno+" command setDefaultConfiguration: \n");
				 int clen = ("setDefaultConfiguration").length();
				 if (aufgabe.length() < clen)
				 {
					 if( gTracePrio <= 3 ) outMessage("TNo.061: "+"Error in commandline: commandlen to short"+"\n");
					 else outMessage("Error in commandline: commandlen to short"+"\n");
			 		 return 1;
				 }
				  isStartDownload = false;
				  isFirmwareCorrupt = false;
				  
				  // Unlike the other printer commands, no getPrinterId check precedes this
				  // prologue. The port opened at the start of the batch is used as it is.
				  localPortWrite(SELECT_DEVICE_PRINTER, 1000);
				  localPortWrite(DISABLE_ASB, 1000);
				  localPortWrite(INITIALIZE_PRINTER, 1000);
				  helper.setDTR(true);
				  
				  SetDefaultValues(portName);
			}
	    }
	
	    // Reached only when no download command ran; download returns before this point.
	    if (localClosePort()) outMessage(portName + " closed\n");
	    long elapsedTime = System.currentTimeMillis() - startTime;
	    // The elapsed time goes to System.out rather than through outMessage.
	    if( gTracePrio <= 3 ) System.out.println("\n" + "DAUER: "+elapsedTime +"\n");
		return 0;
	} // auswertungCommands
//----------------------------------------------------------------------------


//-----------------------------------------------------------------------------
  private void addPrintPanel()
//-----------------------------------------------------------------------------
    {
      // The card is built only once per instance, so the buttons are registered with main only
      // once. The station list below is refreshed on every call.
      if( !PrintPanelExists )
      {
      printPanel = new Panel(new GridLayout(3,1));

      Panel pan1 = new Panel(new FlowLayout());
      Panel pan2 = new Panel(new FlowLayout());
      Panel pan3 = new Panel(new GridLayout(1,4,20,20));

      printPanel.add(pan1);
      printPanel.add(pan2);
      printPanel.add(pan3);

      pan1.add(ch_Prints);
      pan2.add(new Label("on"));
      pan2.add(ch_Station);
      pan2.add(new Label("station"));

      pan3.add(new Label(""));
      pan3.add(b_PrintOk);
      pan3.add(b_PrintCancel);
      pan3.add(new Label(""));

      // doPrintJob matches these exact strings (case-sensitive for the first three), so renaming
      // an entry means changing the comparison there too.
      ch_Prints.add("testprint");
      ch_Prints.add("print spacepage");
      ch_Prints.add("print message box");
      ch_Prints.add("print diagnostic form");
      ch_Prints.add("print statistic data");

      ch_Station.add("receipt");



      ch_Prints.addItemListener(this);
      main.addActionListener(b_PrintOk);
      main.addActionListener(b_PrintCancel);

      // The card name ends with deviceType, so each device type gets its own card.
      main.addCardOben(("THxxx_print..."+deviceType), printPanel);
      PrintPanelExists = true;
      }

      try
        {
          // Choice.remove(String) throws IllegalArgumentException when the item is absent. That
          // exception is ignored, so repeated calls never add "document" twice.
          ch_Station.remove("document");
        }
      catch(Exception ex){};

    // deviceType must be set before this runs, because compareTo on a null deviceType throws
    // NullPointerException. Only TH320 and TH420 offer the document station.
    if((deviceType.compareTo("TH320") == 0) || (deviceType.compareTo("TH420") == 0))                 {ch_Station.add("document");}

  }


//-----------------------------------------------------------------------------
  private void addStatisticPanel()
//-----------------------------------------------------------------------------
    {
      if( !statisticPanelExists )
      {
      Panel mainpan   = new Panel(new GridLayout(3,1,2,2));
      Panel helppan1  = new Panel(new FlowLayout());
      Panel helppan2  = new Panel(new FlowLayout());
      Panel helppan3  = new Panel(new GridLayout(1,2,2,2));

      mainpan.add(helppan1);
      mainpan.add(helppan2);
      mainpan.add(helppan3);

      helppan1.add( new Label("Please enter rep. number"));
      // FlowLayout ignores the name given to add, so the label and field simply appear in the
      // order they are added.
      helppan2.add( "East", new Label("Rep. number : "));
      helppan2.add( "Left", tf_RepId);
      helppan3.add( b_DLStats);
      helppan3.add( b_DLStatsCancel);

      main.addActionListener(b_DLStats);
      main.addActionListener(b_DLStatsCancel);

      main.addCardOben(("THxxx_statistic"+deviceType),mainpan);
      statisticPanelExists = true;
      }
    }


//-----------------------------------------------------------------------------
  private void addStartDownloadPanel()
//-----------------------------------------------------------------------------
    {
      if( !StartDownloadPanelExists )
      {
      FramePanel mainpan   = new FramePanel(new GridLayout(3,1));
      mainpan.setTitle(" start download "+gPrinterName);

      mainpan.add(new Label(" "));
      // Five cells (spacer, cancel, spacer, action, spacer) place the two buttons apart, with
      // empty labels at the sides. The other button rows use the same pattern.
      Panel  nextpanel   = new Panel(new GridLayout(1,5,0,50));
      nextpanel.add(new Label(""));
      nextpanel.add(buttonDownloadCancel_1);
      nextpanel.add(new Label(""));
      nextpanel.add(buttonDownload);
      nextpanel.add(new Label(""));

      mainpan.add(nextpanel);

      main.addActionListener(buttonDownloadCancel_1);
      main.addActionListener(buttonDownload);

      main.addCardOben(("THxxx_start_download"+deviceType), mainpan);
      StartDownloadPanelExists = true;
      }
    }

//-----------------------------------------------------------------------------
  private void addStartUserDownloadPanel()
//-----------------------------------------------------------------------------
    {
      if( !StartUserDownloadPanelExists )
      {
      FramePanel mainpan   = new FramePanel(new GridLayout(3,1));
      mainpan.setTitle(" start transmit binary file "+gPrinterName);

      mainpan.add(new Label(" "));

      Panel  nextpanel   = new Panel(new GridLayout(1,5,0,50));
      nextpanel.add(new Label(""));
      nextpanel.add(buttonDownloadCancel_2);
      nextpanel.add(new Label(""));
      nextpanel.add(buttonUserDownload);
      nextpanel.add(new Label(""));

      mainpan.add(nextpanel);

      main.addActionListener(buttonDownloadCancel_2);
      main.addActionListener(buttonUserDownload);

      main.addCardOben(("THxxx_start_user_download"+deviceType), mainpan);
      StartUserDownloadPanelExists = true;
      }
    }



//-----------------------------------------------------------------------------
  private void addDownloadPanel()
//-----------------------------------------------------------------------------
    {
      if( !DownloadPanelExists )
      {
    	  FramePanel mainpan   = new FramePanel(new GridLayout(5,1));
         mainpan.setTitle(" firmware download "+gPrinterName);

      mainpan.add(new Label(""));

	//1. Filename
      Panel nextpan1   = new Panel(new FlowLayout());
      // Under FlowLayout the "Center" name has no effect. The order of the add calls sets the
      // order on screen.
      nextpan1.add("Center", new Label("Flash-FW:"));
      nextpan1.add("Center", textFieldDLFlash);
      nextpan1.add("Center", buttonDownloadBrowseFlash);
      mainpan.add(nextpan1);

        //2. Filename
     Panel nextpan2   = new Panel(new FlowLayout());
    nextpan2.add("Center", new Label("Boot-FW: "));
    nextpan2.add("Center", textFieldDLBoot);
    nextpan2.add("Center", buttonDownloadBrowseBoot);
    mainpan.add(nextpan2);

      //buttons
      	  Panel nextpan3   = new Panel(new GridLayout(1,5,0,50));
          nextpan3.add(new Label(""));
          nextpan3.add(buttonDownloadCancel_3);
          nextpan3.add(new Label(""));
          nextpan3.add(buttonDownloadNext);
          nextpan3.add(new Label(""));

          mainpan.add(nextpan3);


      main.addActionListener(buttonDownloadBrowseFlash);
      main.addActionListener(buttonDownloadBrowseBoot);

      main.addActionListener(buttonDownloadCancel_3);
      main.addActionListener(buttonDownloadNext);


      main.addCardOben(("THxxx_download"+deviceType), mainpan);
      DownloadPanelExists = true;
      }
    }


//-----------------------------------------------------------------------------
  private void addUserDownloadPanel()
//-----------------------------------------------------------------------------
    {
      if( !UserDownloadPanelExists )
      {
      FramePanel mainpan   = new FramePanel(new GridLayout(5,1));
      mainpan.setTitle(" transmit binary file "+gPrinterName);

        mainpan.add(new Label(""));

	//1. Filename
      Panel nextpan1   = new Panel(new FlowLayout());
        nextpan1.add("Center", new Label("File:"));
        nextpan1.add("Center", textFieldDLBinary);
        nextpan1.add("Center", buttonDownloadBrowseBinary);
        mainpan.add(nextpan1);

      mainpan.add(new Label(""));

      Panel  nextpan2   = new Panel(new GridLayout(1,5,0,50));
      nextpan2.add(new Label(""));
      nextpan2.add(buttonDownloadCancel_4);
      nextpan2.add(new Label(""));
      nextpan2.add(buttonUserDownloadNext);
      nextpan2.add(new Label(""));

      mainpan.add(nextpan2);

      main.addActionListener(buttonDownloadBrowseBinary);
      main.addActionListener(buttonDownloadCancel_4);
      main.addActionListener(buttonUserDownloadNext);

      main.addCardOben(("THxxx_userDownload"+deviceType), mainpan);
      UserDownloadPanelExists = true;
      }
    }


//----------------------------------------------------------------------------
  private void doPrintJob( String port
                         , String job
                         , String station   )
//----------------------------------------------------------------------------
    {//variables in method
      // Order of steps: trace, banner, connect, check the printer model, run the matching job,
      // then close. A failed connect or a failed model check returns before any job bytes are
      // written.
      if( gTracePrio <= 3 )
        {
        outMessage("TNo.200_1: doPrintJob port= "+port+" aufgabe= "+job+" station= "+station+"\n");
        outMessage("TNo.200_2:  usegui"+usegui+"\n");
        }

	  if( gTracePrio <= 3 )
	    outMessage("TNo.200_1: Anfang: doPrintJob.\n");

      if(main != null)
        main.appendMessage( "**************** " + job + " "+ gPrinterName + " ****************\n");

      // Schnittstelle vorbereiten
      if( !connect(port) )
       {
         outMessage( "Error: Port "+port+" not connect\n" );
         return;
       }

      // One-element array used as an out parameter. TestForValid_Printer fills in the detected
      // name, which is printed when it differs from the selection.
      String[] actualName = new String[1];
      if( !(TestForValid_Printer(actualName)) )
       {
         outMessage("\n Error: Printer selection isn't correct. \n");
         outMessage( "   Selected printer : " + gPrinterName + "\n");
         outMessage( "   Connected printer: " + actualName[0] + "\n");
         if (localClosePort()) outMessage(port + " closed\n");
         return;
       }

      // Every receipt-station job below ends with this command. Document jobs end with
      // EJECT_DOCUMENT instead.
      byte[] dataCut ={(byte)0x1B, (byte)0x6D};

      // Testprint
      if(job.compareTo("testprint")==0)
        {
          //Select receipt in advance
          localPortWrite(SELECT_RECEIPT_STATION, 5000);

          // Station "document" only prints for type IDs 42 and 43. For any other type this job
          // writes nothing but the receipt selection sent above.
          if(station.compareTo("document")==0)
            {   if ((gPrinterTypeID==43)||(gPrinterTypeID==42))
                {
                  outMessage("please insert document!\n");
                  localPortWrite(SELECT_DOCUMENT_STATION,5000);
                  localPortWrite(STOP_PRINTING_AT_PAPER_END,5000);
                  localPortWrite(TEST_STRING_1,5000);
                  localPortWrite(TEST_STRING_2,5000);
                  localPortWrite(EJECT_DOCUMENT,5000);
                  // The receipt station is selected again after ejecting, so later jobs start on
                  // the receipt station.
                  localPortWrite(SELECT_RECEIPT_STATION, 5000);
                }
            }
          else
          {
            // Both alignment arrays hold the same bytes, so the order of these two writes does not
            // change what is sent.
            localPortWrite(SELECT_ALIGNMENT_LEFT,500);
            localPortWrite(SELECT_ALIGNMENT_CENTER, 500);
            localPortWrite(TEST_STRING_1,5000);
            localPortWrite(TEST_STRING_2,5000);
            localPortWrite(SELECT_ALIGNMENT_LEFT,500);
            localPortWrite(LINEFEEDS,5000);

            //Cut paper
            localPortWrite(dataCut, 1500);
          }
        }

      // Spacepage
      if((job.compareTo("spacepage")==0)||(job.compareTo("print spacepage")==0))
        {
          // Accepts both the short job name and the menu label "print spacepage".
          if(station.compareTo("document")==0)
            {
             if ((gPrinterTypeID==43)||(gPrinterTypeID==42))
                {
                	outMessage("please insert document!\n");
                	localPortWrite(SELECT_DOCUMENT_STATION,5000);
                	localPortWrite(STOP_PRINTING_AT_PAPER_END,5000);

                  	localPortWrite(SELECT_ALIGNMENT_CENTER,5000);

                  	// Each SELECT_SPACEPAGE_* command is followed by TEST_STRING_2, so the same
                  	// text is printed once under each of the four settings.
                  	localPortWrite(SELECT_SPACEPAGE_1_7x9,5000);
                  	localPortWrite(TEST_STRING_2,5000);
                  	localPortWrite(SELECT_SPACEPAGE_1_9x9,5000);
                  	localPortWrite(TEST_STRING_2,5000);

                  	localPortWrite(SELECT_SPACEPAGE_2_7x9,5000);
                  	localPortWrite(TEST_STRING_2,5000);
                  	localPortWrite(SELECT_SPACEPAGE_2_9x9,5000);

                  	localPortWrite(TEST_STRING_2,5000);

                  	localPortWrite(SELECT_ALIGNMENT_LEFT,5000);
                  	localPortWrite(LINEFEEDS,5000);

                  	// reset all
                  	localPortWrite(SELECT_PC437,5000);
                  	localPortWrite(SELECT_7x9,5000);
                  	localPortWrite(EJECT_DOCUMENT,5000);

                  	//Select receipt station on the very end
                  	localPortWrite(SELECT_RECEIPT_STATION, 5000);
                }
            }
          else
            {
              localPortWrite(SELECT_ALIGNMENT_CENTER,500);

              localPortWrite(SELECT_SPACEPAGE_1_7x9,5000);
              localPortWrite(TEST_STRING_2,5000);
              localPortWrite(SELECT_SPACEPAGE_1_9x9,5000);
              localPortWrite(TEST_STRING_2,5000);

              localPortWrite(SELECT_SPACEPAGE_2_7x9,5000);
              localPortWrite(TEST_STRING_2,5000);
              localPortWrite(SELECT_SPACEPAGE_2_9x9,5000);
              localPortWrite(TEST_STRING_2,5000);

              localPortWrite(SELECT_ALIGNMENT_LEFT,5000);
              localPortWrite(LINEFEEDS,5000);

              // reset all
              localPortWrite(SELECT_PC437,5000);
              localPortWrite(SELECT_7x9,5000);

              //Cut paper
              localPortWrite(dataCut, 1500);
            }
        }

      // "message box","TextArea"
      if((job.compareTo("message box")==0)||
         (job.compareTo("TextArea")==0)||
         (job.compareTo("print message box")==0)
        )
      {
        // Without the GUI, main is not consulted and this job only reports an error.
        if (usegui)
        {
          // The current message text is converted with the platform default charset before it is
          // sent.
          byte[] newTextArea = main.getCurrentMessageContent().getBytes();         // TestPrinting

          byte[] getStatusCmd = new byte[] {0x1D,0x49,64,(byte)135};              // TestPrinting
          int iret=0;
          String consumed = "" ;
          if( !isPortOpenFlag )
          {//no own open
            // Only reached when connect has not left the port open. If this open fails, the job
            // returns before the close at the end.
            if( !localOpenPort(port, 7300, 0) )
              {
                outMessage("USB open ERROR: "+consumed+"\n");
                return;
              }
          }       //else schon mit connect=open verbunden

          localPortWrite(SELECT_RECEIPT_STATION,5000);

          // der eigentliche Ausdruck ab hier ...
          localPortWrite(SELECT_ALIGNMENT_LEFT,500);
          localPortWrite(newTextArea,5000);

          localPortWrite(LINEFEEDS,5000);

          //Cut paper
          localPortWrite(dataCut, 1500);

       }
       else
       {
         outMessage( "Error: The function isn't allowed in this mode!     \n");
       }
     }

      // Statistic Data
      if((job.compareToIgnoreCase("StatisticData")==0)||
               (job.compareToIgnoreCase("print statistic data")==0)||
               (job.compareToIgnoreCase("statistics")==0)
        )
        {
          printStatistic(port,true);
        }

      // diagnostic form
      if((job.compareToIgnoreCase("DiagnosticForm")==0)||
               (job.compareToIgnoreCase("diagnostic form")==0)||
               (job.compareToIgnoreCase("print diagnostic form")==0)
        )
        {

              int iret=0;
              String consumed = "" ;
              if( !isPortOpenFlag )
                {//no own open
                  if( !localOpenPort(port, 7300, 0) )
                  {
                    outMessage("USB open ERROR: "+consumed+"\n");
                    return;
                  }
                }       //else schon mit connect=open verbunden

            localPortWrite(SELECT_ALIGNMENT_LEFT,500);

            // der eigentliche Druck
            if( gPrinterName.compareToIgnoreCase("TH210") == 0)
            {
              byte[] diagnostic = {0x1F,0x74};
              localPortWrite(diagnostic,5000);
            }
            else
            {
              byte[] diagnostic = {0x1F,0x74,0x1F,0x74};
              localPortWrite(diagnostic,5000);
            }
        }


      // The message is shown only with the GUI. localClosePort still runs either way.
      if(localClosePort() && usegui)
      {//if autoclose
        textboxAdd(""+port+" closed\n");
      }

      return;
    } //doPrintJob


//-----------------------------------------------------------------------
	private void printStatistic(String port, boolean showResultInPrintpanel)
//-----------------------------------------------------------------------
	{
      // Statistic Data

      String repId = tf_RepId.getText();
      // textLocalData is cleared first so that only this request's output is printed. The flag
      // stays set through the 500 ms wait after getStatistics returns and is cleared before the
      // text is read.
      textLocalData="";
      bPrintStatisticFlag=true;
      // repId is passed exactly as typed, including an empty string.
      getStatistics(port,repId);
      helper.warten(500L);
      bPrintStatisticFlag=false;

      byte[] newTextArea = textLocalData.getBytes();         // TestPrinting

      byte[] getStatusCmd = new byte[] {0x1D,0x49,64,(byte)135};              // TestPrinting
	  byte[] dataCut = {(byte)0x1B, (byte)0x6D};
      int iret=0;
      String consumed = "" ;

      if( !isPortOpenFlag )
        {//no own open
          if( !localOpenPort(port, 7300, 0) )
            {
              outMessage("USB open ERROR: "+consumed+"\n");
              return;
            }
        }       //else schon mit connect=open verbunden

      // Runs after the port open above. When called from doPrintJob, the connection and the model
      // check have already been done once.
      if( !connect(port) )
      {
        outMessage( "Error: Port "+port+" not connect\n" );
        return;
      }

      String[] actualName = new String[1];
      if( !(TestForValid_Printer(actualName)) )
      {
        outMessage("\n Error: Printer selection isn't correct. \n");
        outMessage( "   Selected printer : " + gPrinterName + "\n");
        outMessage( "   Connected printer: " + actualName[0] + "\n");
        if (localClosePort()) outMessage(port + " closed\n");
        return;
      }
      localPortWrite(SELECT_RECEIPT_STATION,5000);
      // der eigentliche Ausdruck ab hier ...
      localPortWrite(SELECT_ALIGNMENT_LEFT,500);
      localPortWrite(newTextArea,5000);

      localPortWrite(LINEFEEDS,5000);

      //Cut paper

      localPortWrite(dataCut, 1500);
	}

  // switches the printer type emulation and the printer ID of the connected
  // device and reads the printer ID back after each change
  private void printerEmulation(String port, String printertype,
      String printerId)
  {
    boolean printtype_found = false;
    boolean printid_found = false;

    int TestNo = 1;

    if (gTracePrio <= 3)
      outMessage("TNo.250: *printerEmulation*  " + "port= " + port + "\n");

    if (usegui)
    {
      textboxAdd("******************* Printer Emulation " + gPrinterName
          + " *******************" + "\n");
      // The port is connected and the model checked only when usegui is set. Otherwise the
      // commands below are written without either check.
      if (!connect(port))
      {
        if (gTracePrio <= 3)
          outMessage("TNo.251: Error: Port " + port + " not connect" + "\n");
        else
          outMessage("Error: Port " + port + " not connect" + "\n");
        return;

      }
      String model1[] = new String[1];
      // The one-element array is an out-parameter that returns the detected model for the error
      // text.
      if (!TestForValid_Printer(model1))
      {
        outMessage("\n Error: Printer selection isn't correct. " + "\n");
        outMessage("   Selected printer : " + gPrinterName + "\n");
        outMessage("   Connected printer: " + model1[0] + "\n");
        if (localClosePort()) outMessage(port + " closed\n");
        return;
      }
    }
    textboxAdd("\n");
    // Select the printer, turn off ASB and reset it before any emulation command is sent.
    localPortWrite(SELECT_DEVICE_PRINTER, 3000);
    localPortWrite(DISABLE_ASB, 1000);
    localPortWrite(INITIALIZE_PRINTER, 1000);
    // Clear the byte count so that the read starts from an empty buffer.
    helper.numBytes = 0;
    localPortRead(500, 7006);
    // deviceType, printertype and printerId must be non-null here, because compareToIgnoreCase on
    // null throws NullPointerException. The model branches are independent ifs, so a deviceType
    // outside these four sends no emulation commands.
    if (deviceType.compareToIgnoreCase("TH210") == 0 || deviceType.compareToIgnoreCase("TH220") == 0)
    {
      if (printertype.compareToIgnoreCase("TH210") == 0)
      {
        byte[] PRINTERTYP_emulation =
        { 0x1F, 0x03, 0x07, 0x01 }; // TH210
        localPortWrite(PRINTERTYP_emulation, 2000);
        printtype_found = true;
        Test_printerEmulation(TestNo++);
      }
      if (printertype.compareToIgnoreCase("A793") == 0)
      {
        byte[] PRINTERTYP_emulation =
        { 0x1F, 0x03, 0x07, 0x00 }; // A793
        localPortWrite(PRINTERTYP_emulation, 2000);
        printtype_found = true;
        Test_printerEmulation(TestNo++);
      }
      // A type and an ID can both be applied in one call. Each write is read back with its own
      // TestNo, so a typical run logs TestNo 1 and 2.
      if (printerId.compareToIgnoreCase("Native_ID") == 0)
      {
        byte[] PRINTERID_emulation =
        { 0x1F, 0x03, 0x0C, 0x00 }; // PrinterId=00Native
        localPortWrite(PRINTERID_emulation, 2000);
        printid_found = true;
        Test_printerEmulation(TestNo++);
      }
      else if (printerId.compareToIgnoreCase("Emulations_ID") == 0)
      {
        byte[] PRINTERID_emulation =
        { 0x1F, 0x03, 0x0C, 0x01 }; // PrinterId=01Emulation
        localPortWrite(PRINTERID_emulation, 2000);
        printid_found = true;
        Test_printerEmulation(TestNo++);
      }
    }
    if (deviceType.compareToIgnoreCase("TH320") == 0)
    {
      if (printertype.compareToIgnoreCase("TH320") == 0)
      {
        byte[] PRINTERTYP_emulation =
        { 0x1F, 0x03, 0x25, 0x02, 0x01 }; // TH320
        localPortWrite(PRINTERTYP_emulation, 2000);
        printtype_found = true;
        Test_printerEmulation(TestNo++);
      }
      if (printertype.compareToIgnoreCase("A756") == 0)
      {
        byte[] PRINTERTYP_emulation =
        { 0x1F, 0x03, 0x25, 0x02, 0x02 }; // A756
        localPortWrite(PRINTERTYP_emulation, 2000);
        printtype_found = true;
        Test_printerEmulation(TestNo++);
      }

      if (printerId.compareToIgnoreCase("Native_ID") == 0)
      {
        byte[] PRINTERID_emulation =
        { 0x1F, 0x03, 0x25, 0x0F, 0x0 }; // Printer Id: Native
        localPortWrite(PRINTERID_emulation, 2000);
        printid_found = true;
        Test_printerEmulation(TestNo++);
      }
      else if (printerId.compareToIgnoreCase("760_ID") == 0)
      {
        byte[] PRINTERID_emulation =
        { 0x1F, 0x03, 0x25, 0x0F, 0x01 }; // Printer Id: TH760
        localPortWrite(PRINTERID_emulation, 2000);
        printid_found = true;
        Test_printerEmulation(TestNo++);
      }
      else if (printerId.compareToIgnoreCase("758_ID") == 0)
      {
        byte[] PRINTERID_emulation =
        { 0x1F, 0x03, 0x25, 0x0F, 0x02 }; // Printer Id: TH758
        localPortWrite(PRINTERID_emulation, 2000);
        printid_found = true;
        Test_printerEmulation(TestNo++);
      }
      else if (printerId.compareToIgnoreCase("756_ID") == 0)
      {
        byte[] PRINTERID_emulation =
        { 0x1F, 0x03, 0x25, 0x0F, 0x03 }; // Printer Id: TH756
        localPortWrite(PRINTERID_emulation, 2000);
        printid_found = true;
        Test_printerEmulation(TestNo++);
      }

    }
    // Printer Emulation HW 42xx
    if (deviceType.compareToIgnoreCase("TH420") == 0)
    {
      if (printertype.compareToIgnoreCase("TH420") == 0)
      {
        // Byte codes depend on the device family. The same 0x07 value selects A793/TH210 on
        // TH210/TH220 but TH420/A758 here, so codes must not be copied between branches.
        byte[] PRINTERTYP_emulation =
        { 0x1F, 0x03, 0x07, 0x00 }; // TH420
        localPortWrite(PRINTERTYP_emulation, 2000);
        printtype_found = true;
        Test_printerEmulation(TestNo++);
      }
      if (printertype.compareToIgnoreCase("A758") == 0)
      {
        byte[] PRINTERTYP_emulation =
        { 0x1F, 0x03, 0x07, 0x01 }; // A758
        localPortWrite(PRINTERTYP_emulation, 2000);
        printtype_found = true;
        Test_printerEmulation(TestNo++);
      }
      if (printertype.compareToIgnoreCase("A756") == 0)
      {
        byte[] PRINTERTYP_emulation =
        { 0x1F, 0x03, 0x07, 0x02 }; // A756
        localPortWrite(PRINTERTYP_emulation, 2000);
        printtype_found = true;
        Test_printerEmulation(TestNo++);
      }

      if (printerId.compareToIgnoreCase("Native_ID") == 0)
      {
        byte[] PRINTERID_emulation =
        { 0x1F, 0x03, 0x0C, 0x00 }; // 00Native
        localPortWrite(PRINTERID_emulation, 2000);
        printid_found = true;
        Test_printerEmulation(TestNo++);
      }
      else if (printerId.compareToIgnoreCase("Emulations_ID") == 0)
      {
        byte[] PRINTERID_emulation =
        { 0x1F, 0x03, 0x0C, 0x01 }; // 01Emulation
        localPortWrite(PRINTERID_emulation, 2000);
        printid_found = true;
        Test_printerEmulation(TestNo++);
      }

      // The unknown type and ID messages are issued only inside the TH420 branch.
      if (printtype_found == false)
        outMessage("printer emulation: * printer type= " + printertype + " * unknown \n");
      if (printid_found == false)
        outMessage("printer emulation: *printer Id= " + printerId + " * unknown \n");
    }
  }

  private void Test_printerEmulation(int TestNo)
  {
    byte printId = 0;
    helper.numBytes = 0;
    localPortWrite(GET_ID, 2000);
    localPortReadCount(1, 3000, 45);
    // One retry covers a printer that is still busy applying the new setting when the first query
    // arrives.
    if (helper.numBytes == 0)
    {
      localPortWrite(GET_ID, 2000);
      localPortReadCount(1, 3000, 45);

    }
    // A printId of 0 means no reply after two GET_ID attempts, but it cannot be told apart from a
    // printer that answers 0x00.
    if (helper.numBytes == 0)
    {
      printId = 0;
    }
    else
    {
      // The ID is a signed byte, so a reply of 0x85 is logged as -123.
      printId = helper.readBuffer[0];
    }

    if (gTracePrio <= 3)
      outMessage(" printer emulation: " + "TestNo= " + TestNo + " " + "printerID= " + printId + "\n");

  }


	/**********************************************************************************************************************************
	  *  = = = =  = = =   S T A T I S T I C A   P R I N T E R   . . .   = = = =  = = =
	 ***********************************************************************************************************************************
	 */

	private void getStatistics(String pCOM, String pRepID) {

		String	lPrinterVersion = "";
		String	lVarVal = "";

		// padding for the label column; labels are cut to 24 characters
		String	pattern_print = "                                          ";

		String	pinfo_var_key_modelnumber	= "Model number";
		String	pinfo_var_key_serialnumber	= "Serial number";
		String	pinfo_var_key_coutercut 	= "Knife cut tally";
		String	pinfo_var_key_coutertah     = "MICR read tally";
		String	pinfo_var_key_coutercontmem = "Receipt lines tally";
		String	pinfo_var_key_powerontiments= "Hours on tally";
		String	pinfo_var_key_jammedknife	= "Knife jam tally";
		String	pinfo_var_key_flashcounter	= "Flash cycles tally";

		String	pinfo_var_last_cover_opened = "Cover opening tally";
		String	pinfo_var_max_temperature	= "Max temperature tally";

		String	pinfo_var_var_slip_chars	= "Slip character tally";



		boolean bFound = false;		// MICR installed
		// The saver is created for each call and bound to gPrinterName. The setters below fill it,
		// and addEntry at the end writes it once.
		StatisticSaver localStatSaver = new StatisticSaver(gPrinterName);


		// The logo count is reset on each call.
		gLogoCount = 0;
		if(gTracePrio <= 3)
			outMessage("TNo.250: port= "+pCOM+" rep_id= "+pRepID+"\n");
		// Connect and the printer check happen only in GUI mode. In program mode the port is
		// written as it is.
		if(usegui) {
			// A failed connect ends the call before any byte is sent.
			if(!connect(pCOM)) {
				if(gTracePrio <= 3)
					outMessage("TNo.251: Error: Port "+pCOM+" not connect\n");
				else
					outMessage("Error: Port "+pCOM+" not connect\n");
				return;
			}

			int printerTypeID = 0;
			String[] resstr = new String[1];
			// resstr is a one-slot out array. Its text is printed as the connected printer when
			// the check fails, and the call ends before anything is sent.
			if(!TestForValid_Printer(resstr)) {
				outMessage("\n Error: Printer selection isn't correct. \n");
				outMessage("   Selected printer : "+gPrinterName+"\n");
				outMessage("   Connected printer: "+resstr[0]+"\n");
				if (localClosePort()) outMessage(pCOM + " closed\n");
				return;
			}
		}
		// The next write selects the printer as device (ESC = 1) before any parameter test or
		// query, in both GUI and program mode.
		textboxAdd("\n");



		// ****  Own Select-String !!!!
			localPortWrite(SELECT_DEVICE_PRINTER, 3000);	// ESC = 1

			String token1 = "";
			String token2 = "";
			String token3 = "";
			int tokenlen = 0;
			String dataLine = "";

			// Printer-Test.....BEGIN------------------------------------------------------------------------

			// . . . . COM-Parameter-Test  . . . . . . . . . . . . . . . . . . . . . . . .
			if (pRepID.compareToIgnoreCase("TSTFCT01") == 0) {
				if (gTracePrio <= 3)
					outMessage("TNo.252: COM-Parameter-Test \n");
				else
					outMessage("COM-Parameter-Test \n");
				// TSTFCT01 must match the whole pRepID, ignoring case. There is no suffix value.
				TestSetComParameter(pCOM);
			}

			// . . . . Set Baudrate  . . . . . . . . . . . . . . . . . . . . . . . . . . .
			tokenlen = "TSTFCT02".length();
			// This is a prefix match, and it ignores case. pRepID must be longer than the
			// 8-character token, so "TSTFCT02" alone does nothing. Everything after the prefix
			// goes to SetParameterFunction, so "TSTFCT02abc" passes "abc". The same rule holds for
			// TSTFCT03 to TSTFCT06.
			if (pRepID.length() > tokenlen) {
				if (pRepID.substring(0, tokenlen).compareToIgnoreCase("TSTFCT02") == 0) {
					if (gTracePrio <= 3)
					  outMessage("TNo.253: Set baudrate " + pRepID + " \n");
					else
					  outMessage("Set baudrate " + pRepID + " \n");
					SetParameterFunction(pCOM, "TSTFCT02", pRepID.substring(tokenlen));
				}
			}

			// . . . . Set Parity  . . . . . . . . . . . . . . . . . . . . . . . . . . . .
			tokenlen = "TSTFCT03".length();
			if (pRepID.length() > tokenlen) {
				if (pRepID.substring(0, tokenlen).compareToIgnoreCase("TSTFCT03") == 0) {
					if (gTracePrio <= 3)
					  outMessage("TNo.254: Set parity " + pRepID + " \n");
					else
					  outMessage("Set parity " + pRepID + " \n");
					SetParameterFunction(pCOM, "TSTFCT03", pRepID.substring(tokenlen));
				}
			}

			// . . . . Set Flow-Control  . . . . . . . . . . . . . . . . . . . . . . . . .
			tokenlen = "TSTFCT04".length();
			if (pRepID.length() > tokenlen) {
				if (pRepID.substring(0, tokenlen).compareToIgnoreCase("TSTFCT04") == 0) {
					if (gTracePrio <= 3) 
					  outMessage("TNo.255: Set flow-control " + pRepID + " \n");
					else
					  outMessage("Set flow-control " + pRepID + " \n");
					SetParameterFunction(pCOM, "TSTFCT04", pRepID.substring(tokenlen));
				}
			}

			int tMode = 0;

			// . . . . Set Max-Baudrate  . . . . . . . . . . . . . . . . . . . . . . . . .
			tokenlen = "TSTFCT05".length();
			if (pRepID.length() > tokenlen) {
				if (pRepID.substring(0, tokenlen).compareToIgnoreCase("TSTFCT05") == 0) {
					if (gTracePrio <= 3) 
					  outMessage("TNo.256: Set max. baudrate " + pRepID + " \n");
					else
					  outMessage("Set max. baudrate " + pRepID + " \n");
					SetParameterFunction(pCOM, "TSTFCT05", pRepID.substring(tokenlen));

					// tMode marks a parameter command that ends the call at the "that's it" check
					// below.
					tMode = 1;
				}
			}

			// . . . . Set Trace-Priority  . . . . . . . . . . . . . . . . . . . . . . . .
			tokenlen = "TSTFCT06".length();
			if (pRepID.length() > tokenlen) {
				if (pRepID.substring(0, tokenlen).compareToIgnoreCase("TSTFCT06") == 0) {
					if (gTracePrio <= 3) 
					  outMessage("TNo.257: Set Trace-Priority " + pRepID + " \n");
					else
					  outMessage("Set Trace-Priority " + pRepID + " \n");
					SetParameterFunction(pCOM, "TSTFCT06", pRepID.substring(tokenlen));

					tMode = 1;
				}
			}

			// . . . . Set Batch-Trace-Priority  . . . . . . . . . . . . . . . . . . . . .
			if (pRepID.compareToIgnoreCase("TRACE") == 0) {
				if (gTracePrio <= 3) 
				  outMessage("TNo.258: Set Batch-Trace-Priority 3" + pRepID + " \n");
				else
				  outMessage("Set Trace-Priority " + pRepID + " \n");
				// TRACE sets the trace level to 3 for all later calls on this instance. Then the
				// call returns without reading the statistic.
				gTracePrio = 3;

				tMode = 1;
			}

			// . . . that's it . . . .
			if (tMode == 1)
				return;

			// . . . . Expert-Mode . . . . . . . . . . . . . . . . . . . . . . . . . . . .
			if (pRepID.compareToIgnoreCase("TSTFCT07") == 0) {
				if (gTracePrio <= 3) 
				  outMessage("TNo.252: ExpertMode On \n");
				else
				  outMessage("ExpertMode On \n");
				// Wenn nicht schon eingeschaltet, dann einschalten...:
				if(!(expertMode && expertModeTest)) {
					expertMode = true;
					expertModeTest = true;
				}
				// hier kein Return !!
			}
			
			// bLocTextAreaFlag mirrors bPrintStatisticFlag for this run.
			if(bPrintStatisticFlag) bLocTextAreaFlag = true;
			else					bLocTextAreaFlag = false;


			// Headline
			Date now = new Date();
			String pData = now.toLocaleString();
			GregorianCalendar df = new GregorianCalendar();
			outMessage("\n"+"-----------------------------------------"+"\n");
			outMessage("S t a t i s t i c:"+"\n");
			outMessage("Printer:   "+gPrinterName+"\n");
			outMessage("Date   :   "+pData);
			outMessage("\n"+"-----------------------------------------"+"\n");


			// *************************************************************************************************************************
			// *************************************************************************************************************************

			// . . . . Model number . . . . . . . . . . . . . . . . . . . . . . . . . . . .
			localPortWrite(new byte[] { 29, 73, 64, 39 }, 1000); // command []={0x1d,'I',0x40,39}  -  ' 0x27
			localPortReadCount(17, 1000, 12);

			String buffString = "";
			if(helper.numBytes > 0) {
				byte [] output = helper.readBuffer;

				int count = output.length;
				// Byte 0 of the answer is skipped. The text runs from byte 1 up to the first 0x00
				// or 0x0D, or to the end of readBuffer. Each byte becomes one char. The same loop
				// is repeated for every query below.
				for (int i = 1; i < count; i++) {

					if(output[i] == (byte)0x00 ) break;
					if(output[i] == (byte)0x0D ) break;

					char c = (char) output[i];
					buffString = buffString + c;
				}
			}

			// "No answers" is printed only when numBytes is 0. An answer whose byte 1 is 0x00 or
			// 0x0D prints an empty value instead.
			if(helper.numBytes > 0) {
				// The label is padded with pattern_print (42 spaces) and cut to 24 chars, then " :
				// " is added. Every value therefore starts after 27 chars: "Model number" (12
				// chars) gets 12 spaces. A label longer than 24 chars would be cut. Every label
				// below is built the same way.
				lPrinterVersion = pinfo_var_key_modelnumber;
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + buffString + "\n");
			}
			else {
				lPrinterVersion = pinfo_var_key_modelnumber;
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + "No answers" + "\n");
			}


			// . . . . Serial number . . . . . . . . . . . . . . . . . . . . . . . . . . .
			localPortWrite(new byte[] { 29, 73, 64, 35 }, 1000); // command []={0x1d,'I',0x40,35}  -  " 0x23
			localPortReadCount(12, 1000, 13);

			String buffString2 = "";
			if(helper.numBytes > 0) {
				byte [] output2 = helper.readBuffer;

				int count = output2.length;
				for (int i = 1; i < count; i++) {

					if(output2[i] == (byte)0x00 ) break;
					if(output2[i] == (byte)0x0D ) break;

					char c2 = (char) output2[i];
					buffString2 = buffString2 + c2;
				}
				// setSerialNumber is called only when an answer arrived. With no answer the saver
				// gets no serial number from this call.
				localStatSaver.setSerialNumber(buffString2);
			}


			if(helper.numBytes > 0) {
				lPrinterVersion = pinfo_var_key_serialnumber;
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + buffString2 + "\n");
			}
			else {
				lPrinterVersion = pinfo_var_key_serialnumber;
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + "No answers" + "\n");
			}

			// . . . . Firmware . . . . Bootcode = boot loader . . . .
			outMessage("\nBoot Firmware"+"\n");

			byte []tmp_outByteStream = new byte[1];

		    // . . . . Boot: Revision . . . . . . . . . . . . . . . . . . . . . . . . . . .
			localPortWrite(new byte[] { 29, 73, 64, -105 }, 2000); // command []={0x1d,'I',0x40,0x97}
			// Negative literals in these commands are the signed form of bytes above 0x7F. For
			// example, -105 + 256 = 151 = 0x97, -93 is 0xA3, and -121 is 0x87, matching the hex in
			// the trailing comments.
			localPortReadCount(6, 2000, 14);

			buffString2 = "";
			if(helper.numBytes > 0) {
				byte [] output2 = helper.readBuffer;

				int count = output2.length;
				for (int i = 1; i < count; i++) {

					if(output2[i] == (byte)0x00 ) break;
					if(output2[i] == (byte)0x0D ) break;

					char c2 = (char) output2[i];
					buffString2 = buffString2 + c2;
				}
			}
			if(helper.numBytes > 0) {
				lPrinterVersion = "  Revision";
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + buffString2 + "\n");
			}
			else {
				lPrinterVersion = "  Revision";
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + "No answers" + "\n");
			}

			// . . . . Boot: CRC . . . . . . . . . . . . . . . . . . . . . . . . . . . . .
			localPortWrite(new byte[] { 29, 73, 64, 47 }, 1000); // command []={0x1d,'I',0x40,47}  -  /  0x2F
			localPortReadCount( 6, 2000, 16);

			buffString2 = "";
			if(helper.numBytes > 0) {
				byte [] output2 = helper.readBuffer;

				int count = output2.length;
				for (int i = 1; i < count; i++) {

					if(output2[i] == (byte)0x00 ) break;
					if(output2[i] == (byte)0x0D ) break;

					char c2 = (char) output2[i];
					buffString2 = buffString2 + c2;
				}
			}
			if(helper.numBytes > 0) {
				lPrinterVersion = "  CRC";
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + buffString2 + "\n");
			}
			else {
				lPrinterVersion = "  CRC";
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + "No answers" + "\n");
			}

			// . . . . Boot: P/N . . . . . . . . . . . . . . . . . . . . . . . . . . . . .
			localPortWrite(new byte[] { 29, 73, 64, 43 }, 1000); // command []={0x1d,'I',0x40,43}  -  + 0x2B
			localPortReadCount(14, 2000, 17);

			buffString2 = "";
			if(helper.numBytes > 0) {
				byte [] output2 = helper.readBuffer;

				int count = output2.length;
				for (int i = 1; i < count; i++) {

					if(output2[i] == (byte)0x00 ) break;
					if(output2[i] == (byte)0x0D ) break;

					char c2 = (char) output2[i];
					buffString2 = buffString2 + c2;
				}
			}
			if(helper.numBytes > 0) {
				lPrinterVersion = "  P/N";
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + buffString2 + "\n");
			}
			else {
				lPrinterVersion = "  P/N";
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + "No answers" + "\n");
			}


			// ......... Printer firmware  ...................................................
			outMessage("\nFlash Firmware"+"\n");

		    // . . . . ... Revision . . . . . . . . . . . . . . . . . . . . . . . . . . . .
			localPortWrite(new byte[] { 29, 73, 64, -93 }, 1000); // command []={0x1d,'I',0x40,0xA3}
			localPortReadCount( 6, 2000, 18);

			buffString2 = "";
			if(helper.numBytes > 0) {
				byte [] output2 = helper.readBuffer;

				int count = output2.length;
				for (int i = 1; i < count; i++) {

					if(output2[i] == (byte)0x00 ) break;
					if(output2[i] == (byte)0x0D ) break;

					char c2 = (char) output2[i];
					buffString2 = buffString2 + c2;
				}
			}
			if(helper.numBytes > 0) {
				lPrinterVersion = "  Revision";
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + buffString2 + "\n");
			}
			else {
				lPrinterVersion = "  Revision";
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + "No answers" + "\n");
			}

			// . . . . ... CRC . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .
			localPortWrite(new byte[] { 29, 73, 64, 55 }, 1000); // command []={0x1d,'I',0x40,55}  -  7 0x37
			localPortReadCount( 6, 2000, 19);

			buffString2 = "";
			if(helper.numBytes > 0) {
				byte [] output2 = helper.readBuffer;

				int count = output2.length;
				for (int i = 1; i < count; i++) {

					if(output2[i] == (byte)0x00 ) break;
					if(output2[i] == (byte)0x0D ) break;

					char c2 = (char) output2[i];
					buffString2 = buffString2 + c2;
				}
			}
			if(helper.numBytes > 0) {
				lPrinterVersion = "  CRC";
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + buffString2 + "\n");
			}
			else {
				lPrinterVersion = "  CRC";
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + "No answers" + "\n");
			}


			// . . . . ... P/N . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .
			localPortWrite(new byte[] { 29, 73, 64, 51 }, 1000); // command []={0x1d,'I',0x40,51}  -  3 0x33
			localPortReadCount(14, 2000, 20);

			buffString2 = "";
			if(helper.numBytes > 0) {
				byte [] output2 = helper.readBuffer;

				int count = output2.length;
				for (int i = 1; i < count; i++) {

					if(output2[i] == (byte)0x00 ) break;
					if(output2[i] == (byte)0x0D ) break;

					char c2 = (char) output2[i];
					buffString2 = buffString2 + c2;
				}
			}
			if(helper.numBytes > 0) {
				lPrinterVersion = "  P/N";
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + buffString2 + "\n");
			}
			else {
				lPrinterVersion = "  P/N";
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + "No answers" + "\n");
			}
			

			// ---------------------------------------------------------------------
			// ........  Hardware parameters .....................................
			// ---------------------------------------------------------------------
			outMessage("\nH/W parameters"+"\n");
 

			// . . . .  type id  - bits show the presence of components . . . . . . .
			//
			//TYPE IDs:
			//Bit0 - two-byte character code
			//Bit1 - knife cutter present
			//Bit3 - MICR

			localPortWrite(GET_TYPE_ID, 1000); // command []={0x1d,'I',0x02}
			// One byte is read for the type ID. Only readBuffer[0] is used below.
			localPortReadCount(1, 2000, 21);    

			if(helper.numBytes > 0) {
				token1 = "type ID";
				token1 = token1.concat(pattern_print);
				token1 = token1.substring(0, 24);
				token1 = token1 + " : ";
				if(gTracePrio <= 3)
					outMessage("TNo.114: "+token1+helper.readBuffer[0]+"\n");

				// readBuffer[0] is a signed byte, but only bits 0 to 3 are tested, so sign
				// extension does not change the result. Bit 2 has no case and is never printed.
				int typeID = helper.readBuffer[0];
				int mask = 0x01;
				int position = 0;
				int typeIdMaxPossibleInfos = 4;

				// typeIdMaxPossibleInfos limits the scan to bits 0 to 3. The mask goes 1, 2, 4, 8.
				while(position < typeIdMaxPossibleInfos) {
					boolean isDefined = (typeID & mask) != 0;
					if (isDefined)
					switch (position) {
						case 0:
							token1 = "  Two-byte char. code";
							token1 = token1.concat(pattern_print);
							token1 = token1.substring(0, 24);
							token1 = token1 + " : ";
							outMessage(token1+"Installed"+"\n");
							break;

						case 1:
							token1 = "  Knife";
							token1 = token1.concat(pattern_print);
							token1 = token1.substring(0, 24);
							token1 = token1 + " : ";
							outMessage(token1+"Installed"+"\n");
							break;

						case 3:
							bFound = true;
							token1 = "  MICR";
							token1 = token1.concat(pattern_print);
							token1 = token1.substring(0, 24);
							token1 = token1 + " : ";
							outMessage(token1+"Installed"+"\n");

						// Case 3 runs into default, which only breaks, so the output is the same
						// as with a break.
						default:
							break;
					}
					else
						switch (position) {

						case 0:
							token1 = "  Two-byte char. code";
							token1 = token1.concat(pattern_print);
							token1 = token1.substring(0, 24);
							token1 = token1 + " : ";
							outMessage(token1+"No installed"+"\n");
							break;

						case 1:
							token1 = "  Knife";
							token1 = token1.concat(pattern_print);
							token1 = token1.substring(0, 24);
							token1 = token1 + " : ";
							outMessage(token1+"No installed"+"\n");
							break;

						case 3:
							bFound = false;
							token1 = "  MICR";
							token1 = token1.concat(pattern_print);
							token1 = token1.substring(0, 24);
							token1 = token1 + " : ";
							outMessage(token1+"No installed"+"\n");

						default:
							break;
					}

					mask = mask << 1;
					position++;
				}

			}
			else {
				// This fallback label is 22 chars, so it fits the 24-char column without being
				// cut.
				token1 = "typeID (Knife/MICR/...";
				token1 = token1.concat(pattern_print);
				token1 = token1.substring(0, 24);
				token1 = token1 + " : ";
				outMessage(token1+"No answers"+"\n");
			}

			outMessage("\n");

			localPortWrite(GET_LOGO_DEFINITION, 1000);
			// One byte is expected here. The length check follows.
			localPortReadCount(1, 1000, 22);

			if(gTracePrio <= 3)
				outMessage("TNo.280_0: Logo-Len: soll= 1  ist= "+helper.numBytes+"\n");
    		// The answer must be exactly one byte. Any other length, including a longer answer, is
    		// shown as "No answers".
    		if(helper.numBytes == 1) {

				byte Logo	  = helper.readBuffer[0];
				int mask = 0x01;  // position0--logo 0
				if(gTracePrio <= 3)
					outMessage("TNo.280: Logo= "+Logo+"\n");
				// Only bit 0 of the answer is tested. Other bits do not change the printed Yes/No.
				if((Logo & mask) != 0) {
					token1 = "Logo(s) defined";
					token1 = token1.concat(pattern_print);
					token1 = token1.substring(0, 24);
					token1 = token1 + " : ";
					outMessage(token1+"Yes"+"\n");
				}
				else {
					token1 = "Logo(s) defined";
					token1 = token1.concat(pattern_print);
					token1 = token1.substring(0, 24);
					token1 = token1 + " : ";
					outMessage(token1+"No"+"\n");
				}
			}
			else {
				token1 = "Logo(s) defined";
				token1 = token1.concat(pattern_print);
				token1 = token1.substring(0, 24);
				token1 = token1 + " : ";
				outMessage(token1+"No answers"+"\n");
			}

			outMessage("\n");


			// *************************************************************************************************************************
			// *************************************************************************************************************************

			// Knife cutter counter (permanent)
			// ------------------------------------------------------------------------------------------
		    // 1D 49 40 87
			// ------------------------------------------------------------------------------------------
			lVarVal = pinfo_var_key_coutercut;

			localPortWrite(new byte[] { 29, 73, 64, -121 }, 1000); // command []={0x1d,'I',0x40,0x87}
			localPortReadCount(10, 2000, 23);

			String buffString3 = "";
			if(helper.numBytes > 0) {
				byte [] output3 = helper.readBuffer;

				int count = output3.length;
				for (int i = 1; i < count; i++) {

					if(output3[i] == (byte)0x00 ) break;
					if(output3[i] == (byte)0x0D ) break;

					char c3 = (char) output3[i];
					buffString3 = buffString3 + c3;
				}
				// Besides the serial number, only the knife cut, receipt line and hours-on
				// counters are passed to the log. The other counters are printed only.
				localStatSaver.setCutsPermanent(buffString3);
			}

			if(helper.numBytes > 0) {

				lPrinterVersion = lVarVal;
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + buffString3 +"\n");
			}
			else {
				lPrinterVersion = lVarVal;
				lPrinterVersion = lPrinterVersion.concat(pattern_print);
				lPrinterVersion = lPrinterVersion.substring(0, 24);
				lPrinterVersion = lPrinterVersion + " : ";
				outMessage(lPrinterVersion + "No answers" +"\n");
    		}


    		// supported for printers 42xx and 43xx
    		if(gPrinterTypeID == 43 || gPrinterTypeID == 42) {
    			// Anzahl der gedruckten Slipzeichen
    			// ------------------------------------------------------------------------------------------
    			// 1D 49 40 8B
    			// ------------------------------------------------------------------------------------------
    			localPortWrite(new byte[] { 29, 73, 64, -117 }, 1000); 
				localPortReadCount(10, 2000, 24);

				buffString3 = "";
				if(helper.numBytes > 0) {
					byte [] output3 = helper.readBuffer;

					int count = output3.length;
					for (int i = 1; i < count; i++) {

						if(output3[i] == (byte)0x00 ) break;
						if(output3[i] == (byte)0x0D ) break;

						char c3 = (char) output3[i];
						buffString3 = buffString3 + c3;
					}
				}

				if(helper.numBytes > 0) {

					lPrinterVersion = pinfo_var_var_slip_chars;
					lPrinterVersion = lPrinterVersion.concat(pattern_print);
					lPrinterVersion = lPrinterVersion.substring(0, 24);
					lPrinterVersion = lPrinterVersion + " : ";
					outMessage(lPrinterVersion + buffString3  +"\n");
				}
				else {
					lPrinterVersion = pinfo_var_var_slip_chars;
					lPrinterVersion = lPrinterVersion.concat(pattern_print);
					lPrinterVersion = lPrinterVersion.substring(0, 24);
					lPrinterVersion = lPrinterVersion + " : ";
					outMessage(lPrinterVersion  + "No answers" +"\n");
				}
    		}

    		// The MICR read tally is queried only when bit 3 of the type ID was set. With no type
    		// ID answer, bFound stays false. The type ID query must therefore stay before this
    		// block.
    		if(bFound == true) {
				// 1D 49 40 8F  Anzahl an eingelesenen MICR-Zeichen
				// ---------------------------------------------------------------------
    			localPortWrite(new byte[] { 29, 73, 64, -113 }, 1000); 
				localPortReadCount(10, 2000, 25);

				buffString3 = "";
				if(helper.numBytes > 0) {
					byte [] output3 = helper.readBuffer;

					int count = output3.length;
					for (int i = 1; i < count; i++) {

						if(output3[i] == (byte)0x00 ) break;
						if(output3[i] == (byte)0x0D ) break;

						char c3 = (char) output3[i];
						buffString3 = buffString3 + c3;
					}
				}

				if(helper.numBytes > 0) {
					lPrinterVersion = pinfo_var_key_coutertah;
					lPrinterVersion = lPrinterVersion.concat(pattern_print);
					lPrinterVersion = lPrinterVersion.substring(0, 24);
					lPrinterVersion = lPrinterVersion + " : ";
					outMessage(lPrinterVersion + buffString3 +"\n");
				}
				else {
					lPrinterVersion = pinfo_var_key_coutertah;
					lPrinterVersion = lPrinterVersion.concat(pattern_print);
					lPrinterVersion = lPrinterVersion.substring(0, 24);
					lPrinterVersion = lPrinterVersion + " : ";
					outMessage(lPrinterVersion  + "No answers"+"\n");
				}
    		}

 			// Druckliniencounter (permanent)
				// ------------------------------------------------------------------------------------------
    			// 1D 49 40 83
    			// ------------------------------------------------------------------------------------------
    			localPortWrite(new byte[] { 29, 73, 64, -125 }, 1000); // command []={0x1d,'I',0x40,0x83}

				localPortReadCount(10, 2000, 26);

				buffString3 = "";
				if(helper.numBytes > 0) {
					byte [] output3 = helper.readBuffer;

					int count = output3.length;
					for (int i = 1; i < count; i++) {

						if(output3[i] == (byte)0x00 ) break;
						if(output3[i] == (byte)0x0D ) break;

						char c3 = (char) output3[i];
						buffString3 = buffString3 + c3;
					}
					// The receipt line counter is stored only when an answer arrived, like the
					// other logged values.
					localStatSaver.setLFsPermanent(buffString3);
				}

				if(helper.numBytes > 0) {
					lPrinterVersion = pinfo_var_key_coutercontmem;
					lPrinterVersion = lPrinterVersion.concat(pattern_print);
					lPrinterVersion = lPrinterVersion.substring(0, 24);
					lPrinterVersion = lPrinterVersion + " : ";
					outMessage(lPrinterVersion + buffString3 + "\n");
				}
				else {
					lPrinterVersion = pinfo_var_key_coutercontmem;
					lPrinterVersion = lPrinterVersion.concat(pattern_print);
					lPrinterVersion = lPrinterVersion.substring(0, 24);
					lPrinterVersion = lPrinterVersion + " : ";
					outMessage(lPrinterVersion  + "No answers"+ "\n");
				}


				// Einschaltzeit
				// ------------------------------------------------------------------------------------------
    			// 1D 49 40 93
				// ------------------------------------------------------------------------------------------
    			localPortWrite(new byte[] { 29, 73, 64, -109 }, 1000); // command []={0x1d,'I',0x40,0x93}
				localPortReadCount(10, 2000, 27);

				buffString3 = "";
				if(helper.numBytes > 0) {
					byte [] output3 = helper.readBuffer;

					int count = output3.length;
					for (int i = 1; i < count; i++) {

						if(output3[i] == (byte)0x00 ) break;
						if(output3[i] == (byte)0x0D ) break;

						char c3 = (char) output3[i];
						buffString3 = buffString3 + c3;
					}
					// The hours-on counter is stored only when an answer arrived.
					localStatSaver.setPowerOnPermanent(buffString3);
				}

				if(helper.numBytes > 0) {
					lPrinterVersion = pinfo_var_key_powerontiments;
					lPrinterVersion = lPrinterVersion.concat(pattern_print);
					lPrinterVersion = lPrinterVersion.substring(0, 24);
					lPrinterVersion = lPrinterVersion + " : ";
					outMessage(lPrinterVersion + buffString3  + "\n");
				}
				else {
					lPrinterVersion = pinfo_var_key_powerontiments;
					lPrinterVersion = lPrinterVersion.concat(pattern_print);
					lPrinterVersion = lPrinterVersion.substring(0, 24);
					lPrinterVersion = lPrinterVersion + " : ";
					outMessage(lPrinterVersion  + "No answers" + "\n");
				}


    			// Anzahl der Flash-Zyklen
				// ------------------------------------------------------------------------------------------
    			// 1D 49 40 A7
				// ------------------------------------------------------------------------------------------
    			localPortWrite(new byte[] { 29, 73, 64, -89 }, 1000); // command []={0x1d,'I',0x40,0xA7}
				localPortReadCount(10, 2000, 28);

				buffString3 = "";
				if(helper.numBytes > 0) {
					byte [] output3 = helper.readBuffer;

					int count = output3.length;
					for (int i = 1; i < count; i++) {

						if(output3[i] == (byte)0x00 ) break;
						if(output3[i] == (byte)0x0D ) break;

						char c3 = (char) output3[i];
						buffString3 = buffString3 + c3;
					}
				}

				if(helper.numBytes > 0) {
					lPrinterVersion = pinfo_var_key_flashcounter;
					lPrinterVersion = lPrinterVersion.concat(pattern_print);
					lPrinterVersion = lPrinterVersion.substring(0, 24);
					lPrinterVersion = lPrinterVersion + " : ";
					outMessage(lPrinterVersion + buffString3 + "\n");
				}
				else {
					lPrinterVersion = pinfo_var_key_flashcounter;
					lPrinterVersion = lPrinterVersion.concat(pattern_print);
					lPrinterVersion = lPrinterVersion.substring(0, 24);
					lPrinterVersion = lPrinterVersion + " : ";
					outMessage(lPrinterVersion + "No answers" + "\n");
				}


    			// Anzahl der Messerjamms:
				// ------------------------------------------------------------------------------------------
    			// 1D 49 40 AB
				// ------------------------------------------------------------------------------------------
    			localPortWrite(new byte[] { 29, 73, 64, -85 }, 1000); // command []={0x1d,'I',0x40,0xAB}
				localPortReadCount(10, 2000, 29);

				buffString3 = "";
				if(helper.numBytes > 0) {
					byte [] output3 = helper.readBuffer;

					int count = output3.length;
					for (int i = 1; i < count; i++) {

						if(output3[i] == (byte)0x00 ) break;
						if(output3[i] == (byte)0x0D ) break;

						char c3 = (char) output3[i];
						buffString3 = buffString3 + c3;
					}
				}

				if(helper.numBytes > 0) {
					lPrinterVersion = pinfo_var_key_jammedknife;
					lPrinterVersion = lPrinterVersion.concat(pattern_print);
					lPrinterVersion = lPrinterVersion.substring(0, 24);
					lPrinterVersion = lPrinterVersion + " : ";
					outMessage(lPrinterVersion + buffString3  + "\n");
				}
				else {
					lPrinterVersion = pinfo_var_key_jammedknife;
					lPrinterVersion = lPrinterVersion.concat(pattern_print);
					lPrinterVersion = lPrinterVersion.substring(0, 24);
					lPrinterVersion = lPrinterVersion + " : ";
					outMessage(lPrinterVersion + "No answers" + "\n");
				}


	    		// Anzahl Abdeckungsöffnungen:
				// ------------------------------------------------------------------------------------------
	    		// 1D 49 40 AF
				// ------------------------------------------------------------------------------------------
	    		localPortWrite(new byte[] { 29, 73, 64, -81 }, 1000); // command []={0x1d,'I',0x40,0xAF}
				localPortReadCount(10, 2000, 30);

				buffString3 = "";
				if(helper.numBytes > 0) {
					byte [] output3 = helper.readBuffer;

					int count = output3.length;
					for (int i = 1; i < count; i++) {

						if(output3[i] == (byte)0x00 ) break;
						if(output3[i] == (byte)0x0D ) break;

						char c3 = (char) output3[i];
						buffString3 = buffString3 + c3;
					}
				}

				if(helper.numBytes > 0) {
					lPrinterVersion = pinfo_var_last_cover_opened;
					lPrinterVersion = lPrinterVersion.concat(pattern_print);
					lPrinterVersion = lPrinterVersion.substring(0, 24);
					lPrinterVersion = lPrinterVersion + " : ";
					outMessage(lPrinterVersion + buffString3  + "\n");
				}
				else {
					lPrinterVersion = pinfo_var_last_cover_opened;
					lPrinterVersion = lPrinterVersion.concat(pattern_print);
					lPrinterVersion = lPrinterVersion.substring(0, 24);
					lPrinterVersion = lPrinterVersion + " : ";
					outMessage(lPrinterVersion + "No answers" + "\n");
				}


				// Maximale Druckkopftemperatur:
				// ------------------------------------------------------------------------------------------
 	   			// 1D 49 40 B3
				// ------------------------------------------------------------------------------------------
 	   			localPortWrite(new byte[] { 29, 73, 64, -77 }, 1000); // command []={0x1d,'I',0x40,0xB3}
				localPortReadCount(10, 2000, 31);

				buffString3 = "";
				if(helper.numBytes > 0) {
					byte [] output3 = helper.readBuffer;

					int count = output3.length;
					for (int i = 1; i < count; i++) {

						if(output3[i] == (byte)0x00 ) break;
						if(output3[i] == (byte)0x0D ) break;

						char c3 = (char) output3[i];
						// Only for the temperature, spaces are dropped from the answer. The other
						// counters keep their spaces.
						if(c3 == (char)0x20 ) continue;

						buffString3 = buffString3 + c3;
					}
				}

				if(helper.numBytes > 0) {
					lPrinterVersion = pinfo_var_max_temperature;
					lPrinterVersion = lPrinterVersion.concat(pattern_print);
					lPrinterVersion = lPrinterVersion.substring(0, 24);
					lPrinterVersion = lPrinterVersion + " : ";
					outMessage(lPrinterVersion + buffString3 + "\n");
				}
				else {
					lPrinterVersion = pinfo_var_max_temperature;
					lPrinterVersion = lPrinterVersion.concat(pattern_print);
					lPrinterVersion = lPrinterVersion.substring(0, 24);
					lPrinterVersion = lPrinterVersion + " : ";
					outMessage(lPrinterVersion + "No answers" + "\n");
				}

               // This blank line ends the counter block before the log result or the port message.
               outMessage("\n");

				// im Statistics-LOG vermerken
				// ------------------------------------------------------------------------------------------
                int errCode = localStatSaver.addEntry();
				// addEntry runs after all queries, even when some had no answer. A nonzero code
				// only prints an INFO line and does not stop the close below.
				if(errCode != 0)
					outMessage("\nINFO: Statistics log not created ("+localStatSaver.getErrorDescription(errCode)+")\n");

			// The port is closed and the main window shown only in GUI mode, and only when the
			// call reaches this point.
			if(usegui) {
				if(localClosePort())
					outMessage(""+pCOM+" closed\n");
				main.showMain();
			}

	}

	private  void SetDefaultValues(String port){//gewählten port übergeben
		int i = 0;
		if (gTracePrio <= 3) outMessage("TNo.250: *SetDefaultValues*  port= "+ port +"\n");

		// Only with the GUI is the port connected, the printer type checked and the port closed
		// afterwards. Without the GUI the writes below run directly.
		if ( usegui)
		{
			textboxAdd("***************** Set default configuration for "+  gPrinterName + " *****************\n");
			if ( connect( port)) {
				String[] str = new String[1];
				// check the connected printer type
				if ( ! TestForValid_Printer(str)) {
					outMessage("\n Error: Printer selection isn't correct. \n");
					outMessage("   Selected printer : " + gPrinterName+ "\n");
					outMessage("   Connected printer: " + str[0]+ "\n");
					if (localClosePort()) outMessage(port + " closed\n");
					return;
				}
			}
			else {
				if (gTracePrio <= 3) outMessage("TNo.251: Error: Port "+ port +" not connect\n");
				else  outMessage("Error: Port "+ port +" not connect\n");
				return;
			}
		}

		// Initialize Data
		localPortWrite( SELECT_DEVICE_PRINTER, 3000);
		localPortWrite( DISABLE_ASB, 1000);
		localPortWrite( INITIALIZE_PRINTER, 1000);
		// Resetting the byte count before the read keeps earlier data out of the count.
		helper.numBytes = 0;
		localPortRead(500, 7006);

		// Close
		outMessage("\n");
		if ( usegui)
		{
			if ( localClosePort()	){  // Schließt nur Verbindungen mit dem Port
				outMessage("" + port + " closed\n");
			}
			main.showMain();
		}
	}

	// Reset UserTallies
	private  void resetUserTallies(String port) { // Gewählter port
		if (gTracePrio <= 3) outMessage("TNo.250: *resetUserTallies*  port= "+ port +"\n");
		String[] str = new String[1];

		if ( usegui){

			textboxAdd("******************* Reset user tallies for "+  gPrinterName + " *******************\n");

			if ( connect( port)) {
				// check the connected printer type
				if ( ! TestForValid_Printer(str)) {
					outMessage("\n Error: Printer selection isn't correct. \n");
					outMessage("   Selected printer : " + gPrinterName+ "\n");
					outMessage("   Connected printer: " + str[0]+ "\n");
					if (localClosePort()) outMessage(port + " closed\n");
					return;
				}
			}
			else {
				if (gTracePrio <= 3) outMessage("TNo.251: Error: Port "+ port +" not connect\n");
				else  outMessage("Error: Port "+ port +" not connect\n");
				return;
			}
		}
		textboxAdd("\n");
		localPortWrite( SELECT_DEVICE_PRINTER, 3000);
		if (gTracePrio <= 3) {
			outMessage("TNo.004_0: resetUserTallies "+  bReceiptLinesTally	 +" \n");
			outMessage("TNo.004_1: resetUserTallies "+  bKnifeCutTally	     +" \n");
			outMessage("TNo.004_2: resetUserTallies "+  bSlipTally			 +" \n");
			outMessage("TNo.004_3: resetUserTallies "+  bMICRTally			 +" \n");
			outMessage("TNo.004_4: resetUserTallies "+  bHoursOnTally		 +" \n");
			outMessage("TNo.004_5: resetUserTallies "+  bFlashCyclesTally	 +" \n");
			outMessage("TNo.004_6: resetUserTallies "+  bKnifeJamTally		 +" \n");
			outMessage("TNo.004_7: resetUserTallies "+  bCoverOpeningsTally	 +" \n");
			outMessage("TNo.004_8: resetUserTallies "+  bMaxTempTally		 +" \n");
			outMessage("TNo.004_9: resetUserTallies "+  bSlipLinesTally		 +" \n");
		}

		// Zurücksetzen der aktiven Tallys
		if(bReceiptLinesTally)		{localPortWrite( new byte[]{0x1D,'I',0x40,(byte)0x82},1000); helper.warten(100);}
		if(bKnifeCutTally)			{localPortWrite( new byte[]{0x1D,'I',0x40,(byte)0x86},1000); helper.warten(100);}
		if(bSlipTally)				{localPortWrite( new byte[]{0x1D,'I',0x40,(byte)0x8A},1000); helper.warten(100);}
		if(bMICRTally)				{localPortWrite( new byte[]{0x1D,'I',0x40,(byte)0x8E},1000); helper.warten(100);}
		if(bHoursOnTally)			{localPortWrite( new byte[]{0x1D,'I',0x40,(byte)0x92},1000); helper.warten(100);}
		if(bFlashCyclesTally)		{localPortWrite( new byte[]{0x1D,'I',0x40,(byte)0xA6},1000); helper.warten(100);}
		if(bKnifeJamTally)			{localPortWrite( new byte[]{0x1D,'I',0x40,(byte)0xAA},1000); helper.warten(100);}
		if(bCoverOpeningsTally)		{localPortWrite( new byte[]{0x1D,'I',0x40,(byte)0xAE},1000); helper.warten(100);}
		if(bMaxTempTally)			{localPortWrite( new byte[]{0x1D,'I',0x40,(byte)0xB2},1000); helper.warten(100);}
		if(bSlipLinesTally)			{localPortWrite( new byte[]{0x1D,'I',0x40,(byte)0xB6},1000); helper.warten(100);}


		if (gTracePrio <= 3) outMessage("TNo.010: resetUserTallies \n");

		// Close
		outMessage("\n");
		if ( usegui)
		{
			if ( localClosePort()	){  // Schließt nur Verbindungen mit dem Port
				outMessage("" + port + " closed\n");
			}
			main.showMain();
		}

		// The selection flags are cleared only on this path. A failed connect or a wrong printer
		// returns earlier, and the flags stay set.
		this.ResetUserTalliesAll();
		this.ResetUserTalliesSelectFlags();
	}


	private void ResetUserTalliesSelectFlags() {
		if (gTracePrio <= 3) outMessage("TNo.0xx: ResetUserTalliesSelectFlags \n");
		bReceiptLinesTally    = false;
		bKnifeCutTally        = false;
		bSlipTally            = false;
		bMICRTally            = false;
		bHoursOnTally         = false;
		bFlashCyclesTally     = false;
		bKnifeJamTally        = false;
		bCoverOpeningsTally   = false;
		bMaxTempTally         = false;
		bSlipLinesTally       = false;
	}

	private  void setPrinterParameter(String port){ //ausgewählter port übergeben
		if (gTracePrio <= 3) outMessage("TNo.250: *setPrinterParameter* port= "+ port +"\n");
		String[] str = new String[1];

		if ( usegui)
		{
			textboxAdd("***************** Set printer parameter for "+  gPrinterName + " *****************\n");
			if ( connect( port)) {
					// check the connected printer type
					if ( ! TestForValid_Printer(str)) {
						outMessage("\n Error: Printer selection isn't correct. \n");
						outMessage("   Selected printer : " + gPrinterName+ "\n");
						outMessage("   Connected printer: " + str[0]+ "\n");
						if (localClosePort()) outMessage(port + " closed\n");
						return;
					}
			}
			else {
				if (gTracePrio <= 3) outMessage("TNo.251: Error: Port "+ port +" not connect\n");
				else  outMessage("Error: Port "+ port +" not connect\n");
				return;
			}
		}

		localPortWrite( SELECT_DEVICE_PRINTER, 3000);

		helper.numBytes = 0;
		localPortRead(500, 7006);

		// Only print head type and knife option send the extra 1D 04 03 command and wait for a
		// one-byte reply. The other parameters are written without reading anything back.
		if (bPrintHeadType == true) {
			//	0x1F,0x03,0x01,Parameter1,0x1D,0x04,0x03,0x3C,0x30  → Send z.B. Printcommand here
			localPortWrite( new byte[]{0x1F,0x03,0x01, bytePrintHeadType }, 1000);
			localPortWrite( new byte[]{0x1D,0x04,0x03 }, 2000);
			helper.warten(100);
			localPortReadCount(1, 1000, 53);
			if (helper.numBytes > 0) {
				// status response is read but not evaluated
				byte[] response = helper.readBuffer;
				int value = 0;
			}
		}
		if (bKnifeOption == true) {
			//	0x1F,0x03,0x02,Parameter1,0x1D,0x04,0x03,0x3C,0x30   → Send z.B. Printcommand here
			localPortWrite( new byte[]{0x1F,0x03,0x02, byteKnifeOption }, 1000);
			localPortWrite( new byte[]{0x1D,0x04,0x03 }, 2000);
			helper.warten(100);
			localPortReadCount(1, 1000, 53);
			if (helper.numBytes > 0) {
				// status response is read but not evaluated
				byte[] response = helper.readBuffer;
				int value = 0;
			}
		}
		if (bPaperLowSensor == true) {
			//	0x1F,0x03,0x03,Parameter1 → Send z.B. Printcommand here
			localPortWrite( new byte[]{0x1F,0x03,0x03, bytePaperLowSensor }, 1000);
		}
		if (bMaxPowerMode == true) {
			//	0x1F,0x03,0x04,Parameter1 → Send z.B. Printcommand here
			localPortWrite( new byte[]{0x1F,0x03,0x04, byteMaxPower }, 1000);
		}

		if (bPaperLowExt == true) {
			//	0x1F,0x03,0x1F,PARAMETER1
			localPortWrite( new byte[]{0x1F,0x03,0x1F, bytePaperLowExt }, 1000);
		}

		if (bPrintDensity == true) {
			// Masking undoes Java's signed byte, so 0x8c is compared as 140 and not -116; without
			// it the 140 and 150 checks below would never match.
			int value = (int)bytePrintDensity & 0xff;
			// deviceType must be set before print density is sent. Any type other than TH210, in
			// any letter case, gets the cap below.
			if ( (deviceType.compareToIgnoreCase("TH210")  != 0) ) {
				// Printers other than TH210 are limited to 130 %
				if ( (value == 0x8c) || (value == 0x96) ) {
					value = 0x82; bytePrintDensity = (byte)0x82;
				}
			}
			localPortWrite( new byte[]{0x1F,0x0B,0x4E,0x52,0x4A, bytePrintDensity} , 1000);
			outMessage("PrintDensity = " +  value + " %" + " \n");
		}

		if (bPaperType == true) {
			localPortWrite( new byte[]{0x1D,(byte)0x81, bytePaperType, (byte)0xFF }, 1000);
		}

		if (bUSMpMode == true) {
			localPortWrite( new byte[]{0x1F,0x03,0x28, byteUSMpMode},1000);
		}


		// Close
		if ( usegui)
		{
			if ( localClosePort()	){  // Schließt nur Verbindungen mit dem Port
				outMessage("" + port + " closed\n");
			}
			main.showMain();
		}
	}


	private boolean checkisNewTH210() {
		// Ermitteln ob einer der neueren Drucker vorhanden ist
		byte[] cmdTH210 = {(byte) 0x1F,(byte) 0x57};  // US W
		int response = 0;
		localPortRead( 1000, 0);  // empty event buffer
		// Clearing the count first makes the check below count only bytes received after this
		// command.
		helper.numBytes = 0;
		localPortWrite( cmdTH210, 1000);   // Respons = 0x24 54 48 32 31 30
		localPortReadCount( 6, 1000, 0);
		// True only when at least six bytes arrived and the first six all match. Fewer bytes, or
		// any mismatch, returns false, and that path skips the second drain.
		if ( helper.numBytes >= 6) {
			if ((helper.readBuffer [0] == 0x24) &&   // 24 54 48 32 31 30
				(helper.readBuffer [1] == 0x54) &&   // 54
				(helper.readBuffer [2] == 0x48) &&   // 48
				(helper.readBuffer [3] == 0x32) &&   // 32
				(helper.readBuffer [4] == 0x31) &&   // 31
				(helper.readBuffer [5] == 0x30) ){   // 30
				// is new TH210
				localPortRead( 500, 0);  // empty event buffer
				return true;
			}
			else {
				// is not new TH210
				return false;
			}
		}
		else {
			// is not new TH210
			return false;
		}

	}


	// Not implemented; always returns 0.
	private int firmwareDownload(String port, String printername, String path, String command,boolean with_xml)
	{
		return 0;
	}
  
    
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
                            breakFlag = 0;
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
                            endeFlag = true;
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
        // flagged corrupt and no error occurred during or after the download; otherwise str holds
        // the last error text.
        if ( !isFirmwareCorrupt ) {
            if ( !endeFlag && !endeFlagAfter ) {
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

            // Xon/Xoff (12) gives 0, any other flow 1.
            if (params[4] == 12)
                paramCmd[6] = 0;
            else
                paramCmd[6] = 1;

            paramCmd[7] = 0;

            localPortWrite(paramCmd, 2000);
            helper.warten(1000L);
            // the port's stored parameters follow the printer
            setRS232Params(portName, new RS232ParameterFactory.RS232Params(params[0], params[1], params[3], params[2], params[4]));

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

	/**
	 * Decodes THxxx-date to string.
	 * @param data byte[] with encoded date
	 * @param len    number of valid bytes in data
	 * @param Position start position
	 * @return String with formatted date
	 */
	private String translatedate(
		byte data[],
		int len,
		int Position ) {
		int  i= 0x8000;
		String buffer="";
		String datestring= "";
		int valueofyear= 0;
		int valueofmonth= 0;
		int valueofdate= 0;
		// Fewer than two bytes from Position returns "" rather than throwing. Month and day are
		// not range-checked, so 0 or values above 12 or 31 pass through.
		if ( (Position +2) <= len )
		{
			// Big-endian 16-bit date: bits 15..9 are years since 1997, bits 8..5 the month, bits
			// 4..0 the day. Bytes 0x2A,0x65 give 0010101 0011 00101, i.e. "03/05/2018".
			int Datum= (data[Position]&0xff)*256 + (data[Position+1]&0xff);
			for (int j= 15; j>=0; j--)
			{
				// Datum stays below 2*i, so Datum % i equals Datum exactly when Datum < i, i.e.
				// this bit is 0. The string is built most significant bit first.
				int Np= Datum % i;
				if(Np == Datum){
					buffer= buffer.concat("0");
				}else{
					Datum= Datum - i;
					buffer= buffer.concat("1");
				}
				i /= 2;
			}
			valueofmonth= Integer.parseInt(buffer.substring(7,11), 2);
			if(valueofmonth < 10){
				datestring = datestring.concat("0").concat(Integer.toString(valueofmonth));
			} else if(valueofmonth >= 10) {
				datestring = datestring.concat(Integer.toString(valueofmonth));
			}
			datestring = datestring.concat("/");
			valueofdate= Integer.parseInt(buffer.substring(11,16), 2);
			if(valueofdate < 10) {
				datestring = datestring.concat("0").concat(Integer.toString(valueofdate));
			} else if (valueofdate >=10) {
				datestring = datestring.concat(Integer.toString(valueofdate));
			}
			datestring = datestring.concat("/");
			// The year is formatted last, giving the order MM/DD/YYYY.
			valueofyear= Integer.parseInt(buffer.substring(0,7), 2)+1997;
			datestring = datestring.concat(Integer.toString(valueofyear));
		}
		return datestring;
	}

	private int localSetComParameter(
		final String aConnectionID,
	    final int group,
	    int baudrate,
	    int data,
	    int parity,
	    int stop,
	    int flowcontrol)
	{
		int error= 0;

		// The null-modem choice and the flow selection are read from the GUI on every call, so
		// main must be set before this runs.
		boolean isnullmodemcable= checkbox_isNullModem.getState();
    	
		// => hardware or xon/xoff
    	String currentselection= main.getSelectedFlowControl();
		int Flow= 0;
		if (0 == currentselection.compareTo("hardware"))			Flow= 1;
			
		// Re-entry guard: a nested or concurrent call returns -1 without touching the port or the
		// saved arrays.
		if (bComParamActiv)
			return -1;
		
		bComParamActiv= true;
		    	
		RS232ParameterFactory.RS232Params cp = getRS232Params( aConnectionID );
 		int[] params = cp.getParamArrayBaudDataParityStopFlow();
    	// hardware flow control selected: reset the flow-control value
    	if (Flow == 1)	params[4]= 0;
		    	
		// check params
		if( gTracePrio <= 3 )
		{		// dump current COM parameters
				outMessage( "TNo.450:  params[0]= "+params[0]
												+ " params[1]= "+params[1]+"\n" );
				outMessage( "TNo.451:  params[2]= "+params[2]
												+ " params[3]= "+params[3]+"\n" );
				outMessage( "TNo.452:  params[4]= "+params[4]+"\n" );
		}
		    	
		params[0]= baudrate;
		params[1]= data;
		params[2]= parity;
		params[3]= stop;
		params[4]= flowcontrol;

		// Both arrays receive the same requested values, whether or not the change below succeeds.
		for(int i= 0; i<5; i++){	comParamsSave[0][i]= params[i];}
		for(int i= 0; i<5; i++){	comParamsNew [0][i]= params[i];}
				
		// Flow handling uses the GUI selection, not the flowcontrol argument. Negative results are
		// passed on and anything else becomes 0.
		error= ChangeComParameter( aConnectionID, currentselection, isnullmodemcable);
		if( error < 0 )
		{		String ErrorMsg= "TNo.454: Error: cannot set ComParameter \n";
				if( gTracePrio <= 3 )	outMessage( ErrorMsg );
		}
		else
		{	error= 0;
		}
    	
		bComParamActiv= false;

		return error;
	}


	private int TestSema= 0;
	private int TestSetComParameter(
		String aConnectionID )
	{
        boolean testbaud=  true;
        boolean testparity= true;
        boolean testflow=   true;

		int error= 0;
		
		int countbaud = 0;
		int countparity = 0;
		int countflow = 0;

		int newparity= 0;

		// for save and restore after test. saved parameters
        int[][] QcomParamSave = {{  19200,
                                   	8,
                                   	1,
                                   	1,
                                   	3} //Xon/Xoff or hardware
                                };

		if( gTracePrio <= 3 )
			outMessage( "TNo.xxx_1: TestSetComParameter \n" );

		// Re-entry guard: returns 2 while a test run is active. TestSema is reset only at the
		// normal end of the method.
		if (TestSema != 0)
			return(2);

		TestSema= 1;

		RS232ParameterFactory.RS232Params cp = getRS232Params( aConnectionID );
		int[] params = cp.getParamArrayBaudDataParityStopFlow();

		// save current COM parameters to QcomParamSave[]
		for(int i= 0; i<5; i++){	QcomParamSave[0][i]= params[i];}

		Output_SetComParameterTest( aConnectionID );
		String Len_str= "";
		
		// start
				
        // test baudrate
        //--------------

        countbaud = baudrates.length;
		int group=  1;
		int countact= 0;
		if (true == testbaud){
			for(int i= 0; i<countbaud; i++){
				Len_str= baudrates[i];
				int Brate= Integer.parseInt(Len_str);
				// skip the saved baudrate, 2400 and 4800
				if (    (Brate == QcomParamSave[0][0])     // current actualized baudrate
					 || (Brate ==  2400)
					 || (Brate ==  4800) )
					continue;

				if( gTracePrio <= 3 )
				{
					outMessage( new StringBuffer().append( "TNo.460: " )
												.append( "Set Parameter: Baudrate= " )
		                                        .append( Len_str )
		                                        .append( "\n" )
		                                        .toString() );
				}
				// Each step changes one field and takes the others from params as read at the
				// start, not from the port's current state.
				error= localSetComParameter( aConnectionID, group, Brate
											, params[1], params[2]
											, params[3], params[4]		);
				// An error stops only this group. The restore below still runs if anything was
				// changed, and its result replaces the error.
				if( error < 0 ) break; //=> Error= Y

				countact++;
				Output_SetComParameterTest( aConnectionID );
			} //end-for-all-baudrates
					
			// restore all params
			if (countact > 0)
			{
				// Restore only if at least one change was made, so an untouched port is not
				// reprogrammed.
				error= localSetComParameter( aConnectionID, group, QcomParamSave[0][0]
																 , QcomParamSave[0][1] 
															     , QcomParamSave[0][2] 
															     , QcomParamSave[0][3] 
															     , QcomParamSave[0][4]	);
				Output_SetComParameterTest( aConnectionID );
			}
		}


		// test parity
        //------------
		
        countparity = parity.length; 
		group= 1;	                 //portgroup
		countact= 0;                 //count actions
		String Parity_str= "";
		if (true == testparity){
			for(int i= 0; i < countparity; i++){
				Parity_str= parity[i];
				if( gTracePrio <= 3 )
				{
					outMessage( new StringBuffer().append( "TNo.461: " )
                                        		.append( "Set Parameter: Parity= " )
                                        		.append( Parity_str )
                                        		.append( "\n" )
                                        		.toString() );
				}
				
				int match= 0;
				for( int k= 0; k < countparity; k++ )
				{
					if( Parity_str.compareTo( "odd" ) == 0 )
					{
						// Parity codes are odd=2, even=3 and none=1, the same as in
						// SetParameterFunction. They travel in index 3, which is printed as
						// "Parity".
						newparity= 2;
						match= 1;
						break;
					}
					if( Parity_str.compareTo( "even" ) == 0 )
					{
						newparity= 3;
						match= 1;
						break;
					}
					if( Parity_str.compareTo( "none" ) == 0 )
					{
						newparity= 1;
						match= 1;
						break;
					}
				}
					
				// skip unknown values and the saved parity
				if (match != 0 && newparity != QcomParamSave[0][3])
				{
					 //change port-parity
					error= localSetComParameter(aConnectionID,group,params[0]
														           ,params[1]
														           ,params[2]
														           ,newparity
														           ,params[4]);
					if (error < 0) break; //=> Error= Y
					countact= countact + 1;
					Output_SetComParameterTest( aConnectionID );
				}
			}
			//end-for-all-parities
					
			// restore all params
			if (countact > 0)
			{
				error= localSetComParameter( aConnectionID,group,QcomParamSave[0][0]
																,QcomParamSave[0][1]
														        ,QcomParamSave[0][2]
														        ,QcomParamSave[0][3]
														        ,QcomParamSave[0][4] );
				Output_SetComParameterTest( aConnectionID );
			}
		}

        // test flowcontrol: hardware, xon/xoff
        //-------------------------------------
		
        countflow = flowcontrol.length;
		group = 1;
		countact = 0;
		int nextvalue = 0;
		String Flow_str= "";
		int found= 0;
		if (true == testflow)
		{
			for(int i= 0; i<countflow; i++)
			{
				Flow_str= flowcontrol[i];
				if( gTracePrio <= 3 )
				{
					outMessage( new StringBuffer().append( "TNo.463: " )
		                                        .append( "Set Parameter: FlowControl= " )
		                                        .append( Flow_str )
		                                        .append( "\n" )
		                                        .toString() );
				}

				found= 0;
				for(int k= 0; k<countflow; k++)
				{
					if( Flow_str.compareTo("hardware") == 0 )
					{
						nextvalue= 0;
						found= 1;
						break;
					}
					if( Flow_str.compareTo("Xon / Xoff") == 0 )
					{
						// Flow codes are hardware=0 and Xon/Xoff=12. Hardware is excluded below,
						// so at most one flow change (to 12) is tried.
						nextvalue= 12;
						found= 1;
						break;
					}
				}
					
				// skip unknown values, the saved value and hardware flow control
				if (found != 0 && nextvalue != QcomParamSave[0][4] && nextvalue != 0)
				{
					//change port-flow
                    error= localSetComParameter( aConnectionID, group, params[0]
                                                                      , params[1]
						                                              , params[2]
							                                          , params[3]
							                                          , nextvalue );
					if( error < 0) break; //=> Error= Y
					countact++;
					Output_SetComParameterTest( aConnectionID );
				}
			}
 						// end-for-all-flows
						
			// restore all params
			if (countact > 0)
			{
				error= localSetComParameter( aConnectionID, group, QcomParamSave[0][0]
	                                                             , QcomParamSave[0][1]
		                                                         , QcomParamSave[0][2]
			                                                     , QcomParamSave[0][3]
			                                                     , QcomParamSave[0][4] );
				Output_SetComParameterTest( aConnectionID );
			}
		}

		// end
		TestSema= 0;
		// Returns the result of the last set or restore call, 0 if no group changed anything, or 2
		// from the guard.
		return(error);
	}



	private void Output_SetComParameterTest( String aConnectionID )
	{		String Message= "";
			String ErrorMsg= "";
			byte[] buffer1= new byte[60];

			// With the GUI, output is written only after connect succeeds and the connected
			// printer matches gPrinterName. Without the GUI it is written unchecked.
			if (usegui)
			{
				if (false == connect( aConnectionID ))
				{
					ErrorMsg= new StringBuffer().append( "Error: Port " )
												.append( aConnectionID )
												.append( " not connect\n" )
												.toString();
					outMessage( ErrorMsg );
					return;
				}
			    else
			    {
			    	String[] SQLValue = new String[1];
			    	boolean matches= TestForValid_Printer( SQLValue );
					if( matches != true )
					{
						outMessage("\n Error: Printer selection isn't correct. \n");
					    outMessage(new StringBuffer().append("   Selected printer : ")
				                    	.append(gPrinterName)
				                    	.append("\n").toString() );
						outMessage(new StringBuffer().append("   Connected printer: ")
											.append(SQLValue[0])
											.append("\n").toString() );
						if (localClosePort()) outMessage(aConnectionID + " closed\n");
						return;
					}
			    }
			}
			
			int[] params;
			// The parameters are read again here so that the printout shows the settings active
			// after the change.
			RS232ParameterFactory.RS232Params cp = getRS232Params( aConnectionID );
			params = cp.getParamArrayBaudDataParityStopFlow();

			for (int i= 0; i<buffer1.length; i++){buffer1[i]= 0;}
				
			Message= "Test: Change ComParameter \n";
			buffer1= Message.getBytes();
			localPortWrite(buffer1, 5000);
			for (int i= 0; i<buffer1.length; i++){buffer1[i]= 0;}

			Message= "   Baudrate= ".concat(Integer.toString(params[0])).concat(" \n");
			buffer1= Message.getBytes();
			localPortWrite(buffer1, 5000); 
			for (int i= 0; i<buffer1.length; i++){buffer1[i]= 0;}
			    	
			Message= "   Parity  = ".concat(Integer.toString(params[3])).concat(" \n");
			buffer1= Message.getBytes();
			localPortWrite(buffer1, 5000); 
			for (int i= 0; i<buffer1.length; i++){buffer1[i]= 0;}
			    	
			Message= "   FlowCtrl= ".concat(Integer.toString(params[4])).concat("\n\n");
			buffer1= Message.getBytes();
			localPortWrite(buffer1, 5000); 
	}
	

	/**
	* set parameter by external function
	* input: Fctname, param-value
	* ret= result of the parameter change, -1 if no GUI is in use
	*/
	private int SetParameterFunction(String aConnectionID, String Fctname, String Value){
		int error= 0;
				
		int group= 1;

		// Without the GUI nothing is changed and -1 is returned.
		if( ! usegui )
		{	if( gTracePrio <= 3 )
                 outMessage( new StringBuffer()
                	  							.append( "TNo.470: " )
                	  							.append( "Error: " )
                                                .append( " Gui in use= " )
                                                .append( usegui )
                                                .append( "\n" )
                                                .toString() );

			return -1;
		}

		RS232ParameterFactory.RS232Params cp = getRS232Params( aConnectionID );
		int[] params = cp.getParamArrayBaudDataParityStopFlow();

		//set COM-Parameter baudrate
		if (Fctname== "TSTFCT02"){
			String InString= Value;
			String OutString= "";
			int Pos= 0;
			int SLen= InString.length();
			try{
				for (int i= 0; i<SLen; i++){
					char c= InString.charAt(i);
					if((c >= '0') && (c <= '9'))
						break; //=> Zahl gefunden
					Pos++;
				}
				// Leading non-digits are dropped, so "COM 38400" becomes "38400". At least four
				// characters must remain. Parse errors are caught and logged, and error stays 0.
				if(Pos>0) OutString= InString.substring(Pos);
				else OutString= InString;
				SLen= OutString.length();
				if (SLen >= 4){
					if( gTracePrio <= 3 )
						outMessage( new StringBuffer()
					                                .append( "TNo.471: " )
													.append( "set COM-Parameter " )
	                                                .append( " baudrate= " )
	                                                .append( Value )
	                                                .append( "\n" )
	                                                .toString() );
					// The value is not checked against gMaxBaudRate or the baudrates table.
					int NBaud= Integer.parseInt(OutString);
					// connection, group, baudrate, data-bit, parity, stop-bit, flow-cntrl
					error= localSetComParameter(aConnectionID,group,NBaud,
													params[1],
													params[2],
													params[3],
													params[4]);
				}
			}catch(Exception tSError){
					if( gTracePrio <= 3 ) 
					outMessage( "TNo.472: Error: Parameter-Error\n" );
			}
		}
				
		//set COM-Parameter parity
		if (Fctname== "TSTFCT03"){
			int NewParity= params[3];
			String InString= Value;
			String OutString= "";
			int Pos= 0;
			int SLen= InString.length();
			// Only leading spaces are stripped, and the comparison ignores case. An unrecognised
			// value keeps the current parity, but the port is still set.
			for (int i= 0; i<SLen; i++ ) {
				char c= InString.charAt(i);
				if( c != ' ')
					break;
				Pos++;
			}
			if(Pos>0)	OutString= InString.substring(Pos);
			else OutString= InString;
			if( 0 == OutString.compareToIgnoreCase( "odd" ))
			{
				if( gTracePrio <= 3 )
					outMessage( "TNo.473: set COM-Parameter  parity= odd \n" );
				NewParity= 2;
			} else if (0 == OutString.compareToIgnoreCase("even")) {
				if( gTracePrio <= 3 )
					outMessage( "TNo.474: set COM-Parameter  parity= even \n" );
				NewParity= 3;
			} else if (0 == OutString.compareToIgnoreCase("none")) {
				if( gTracePrio <= 3 )
					outMessage( "TNo.475: set COM-Parameter  parity= non \n" );
				NewParity= 1;
			}

			//change port-parity
			error= localSetComParameter(aConnectionID,group,params[0]
			                                               ,params[1]
						                                   ,params[2]
												           ,NewParity
												           ,params[4]);
		}

		//set COM-Parameter flow-control
		if (Fctname== "TSTFCT04"){
			int NewFlow= params[4];
			String InString= Value;
			String OutString= "";
			int Pos= 0;
			int SLen= InString.length();
			for (int i= 0; i<SLen; i++ ) {
				char c= InString.charAt(i);
				if( c != ' ')
					break;
				Pos++;
			}
			if(Pos>0)
				OutString= InString.substring(Pos);
			else
				OutString= InString;
			// "hw" and "Xon" are accepted as short forms. An unrecognised value keeps the current
			// flow setting, and the port is still set.
			if((OutString.compareToIgnoreCase("hardware") == 0)
				||(OutString.compareToIgnoreCase("hw") == 0)){
				if( gTracePrio <= 3 )
					outMessage( "TNo.480: set COM-Parameter  flow-Control= hardware \n" );
				NewFlow= 0;
			} else if ((OutString.compareToIgnoreCase("Xon / Xoff") == 0)||
						 (OutString.compareToIgnoreCase("Xon") == 0)) {
				if( gTracePrio <= 3 )
					outMessage( "TNo.481: set COM-Parameter  flow-Control= (Xon / Xoff) \n" );
				NewFlow= 12;
			}

			//change port-flow
			error= localSetComParameter(aConnectionID,group,params[0]
			                                               ,params[1]
						                                   ,params[2]
												           ,params[3]
												           ,NewFlow);
		}

		//set max. COM-Baudrate
		if (Fctname== "TSTFCT05"){
			String InString= Value;
			String OutString= "";
			int Pos= 0;
			int SLen= InString.length();
			try{
				for (int i= 0; i<SLen; i++){
					char c= InString.charAt(i);
					if((c >= '0') && (c <= '9'))
						break;
					Pos++;
				}
				if(Pos>0)	OutString= InString.substring(Pos);
				else		OutString= InString;
				SLen= OutString.length();
				if (SLen >= 4)
				{
					if( gTracePrio <= 3 )
						outMessage( new StringBuffer()
				                                    .append( "TNo.482: " )
													.append( "set max. baudrate= " )
		                                            .append( Value )
		                                            .append( "\n" )
		                                            .toString() );
					// Only stored here. At least four characters are needed after the leading
					// non-digits are dropped.
					gMaxBaudRate= Integer.parseInt(OutString);
				}
			}catch(Exception tSError){
					if( gTracePrio <= 3 )
						outMessage( "TNo.483: Error: Parameter-Error\n" );
			}
		}
	
		//set trace priority
		if (Fctname== "TSTFCT06"){
			String InString= Value;
			String OutString= "";
			int Pos= 0;
			int SLen= InString.length();
			try{
				for (int i= 0; i<SLen; i++){
					char c= InString.charAt(i);
					if((c >= '0') && (c <= '9'))
						break;
					Pos++;
				}
				if(Pos>0)	OutString= InString.substring(Pos);
				else		OutString= InString;
				SLen= OutString.length();
				if (SLen >= 1)
				{
					if( gTracePrio <= 3 )
						outMessage( new StringBuffer()
				                                    .append( "TNo.484: " )
													.append( "set Trace priority= " )
	 												.append( Value )
	 												.append( "\n" )
	 												.toString() );
					// Only 1..3 enable tracing; 0, negative values or values above 3 switch it off
					// (999). A single digit is enough. Trailing non-digits make the parse fail,
					// and the old value is kept.
					gTracePrio= Integer.parseInt(OutString);
					if (gTracePrio <= 0)		gTracePrio= 999;
					if (gTracePrio > 3)			gTracePrio= 999;
				}
			}catch(Exception tSError){
				if( gTracePrio <= 3 )		
					outMessage( "TNo.485: Error: Parameter-Error\n" );
			}
		}
			
		// Returns the result of the last COM change, or 0 if none was made.
		return error;
	} //end-of function: SetParameterFunction()


	/**
	 * Accepts names ending in ".BIN" (case-sensitive) whose base name starts with the prefix for
	 * gPrinterName. An unknown printer name is always rejected.
	 */
	private boolean validateFlashFWFile( String filename, boolean[] onlyInvalidBootFW ) 
	{
		if( onlyInvalidBootFW != null && onlyInvalidBootFW.length > 0 )
			onlyInvalidBootFW[0]= false;
			
		// The minimum of nine characters is checked on the whole path.
		if( filename == null || filename.length() < 9 )
			return false; 
		
		if( ! filename.endsWith( ".BIN" ) )
			return false;
		
		int pos= filename.lastIndexOf( File.separator) + 1;
		if( gPrinterName.compareTo("TH210") == 0 )
		{
			if( filename.substring( pos, pos+5 ).compareTo( "T21FV" ) != 0 )
			{
				// For TH210 the "T2nFV" prefix is accepted, but onlyInvalidBootFW[0] is set to
				// true so the caller can tell it apart.
				if( filename.substring( pos, pos+5 ).compareTo( "T2nFV" ) != 0 )
					return false;
				if( onlyInvalidBootFW != null && onlyInvalidBootFW.length > 0 )
					onlyInvalidBootFW[0]= true;					
			}
		}
		else if( gPrinterName.compareTo("TH320") == 0 )
		{	
			if( filename.substring( pos, pos+5 ).compareTo( "T32FV" ) != 0 )
				return false;
		}
		else if( gPrinterName.compareTo("TH420") == 0 ) 
		{	
			if( filename.substring( pos, pos+5 ).compareTo( "T42FV" ) != 0 )
				return false;
		}
		else
			return false;
		
		FileInputStream fs= null;
		try {
			fs= new FileInputStream( filename );				
			// The file must have at least 10 readable bytes. The content is not inspected.
			for( int cnt= 0; cnt < 10; cnt++ )
			{
				int v= fs.read();
				if( v < 0 )
				{	try{ fs.close(); } catch( Exception ignore ) {}
					return false;
				}
			}
		} catch (Exception e) {
			// fs is still null if opening failed; the exception from close is swallowed by the
			// inner catch.
			try{ fs.close(); } catch( Exception ignore ) {}
			return false;
		}		
		try{ fs.close(); } catch( Exception ignore ) {}
		return true;
	}

	 private boolean validateBootFWFile( String filename, boolean[] onlyInvalidBootFW ) 
	 {
		 if( onlyInvalidBootFW != null && onlyInvalidBootFW.length > 0 )
			 onlyInvalidBootFW[0]= false;
				
		 if( filename == null || filename.length() < 9 )
			 return false;
		 
		 boolean isPBF= false;
		 int pos= filename.lastIndexOf(File.separator) + 1;
		 if( gPrinterName.compareTo("TH210") == 0 )
		 {
			 // For TH210, "T21BV" marks a PBF file with a 2-byte header. "T2nBV" expects a PBT
			 // file with the 5-byte header and sets onlyInvalidBootFW[0].
			 if( filename.substring(pos,pos+5).compareTo( "T21BV" ) != 0 )
			 {
				 if( filename.substring( pos, pos+5 ).compareTo( "T2nBV" ) != 0 )
					 return false;
				 if( onlyInvalidBootFW != null && onlyInvalidBootFW.length > 0 )
					 onlyInvalidBootFW[0]= true;					
			 } else
				 isPBF= true;
		 }
		 else if( gPrinterName.compareTo( "TH320" ) == 0 ) 
		 {	
			 if( filename.substring( pos, pos+5 ).compareTo( "T32BV" ) != 0 )
				 return false;
		 }
		 else if(gPrinterName.compareTo( "TH420" ) == 0 ) 
		 {	
			 if( filename.substring( pos, pos + 5 ).compareTo( "T42BV" ) != 0 )
				 return false;
		 }
		 else
			 return false;
			
		 // The suffix is checked without a dot and case-sensitively, after the prefix has chosen
		 // PBF or PBT.
		 if( ! filename.endsWith( isPBF ? "PBF" : "PBT") )
			 return false;
		 
		 byte magic2[]= { (byte)0x1F, (byte)0x06 };
		 byte magic5[]= { (byte)0x1B, (byte)0x5B, (byte)0x7D, (byte)0x1F, (byte)0x06 };
		 
		 byte magic[]= isPBF ? magic2 : magic5;
		 
		 FileInputStream fs= null;
		 try {				
			 fs= new FileInputStream( filename );				
			 // The first bytes must equal the chosen header exactly. A short file fails on the v <
			 // 0 check.
			 for( int i= 0; i < magic.length; i++ )
			 {
				 int v= fs.read();
				 if( v < 0 || v != ((byte)magic[i] & 0xff) )
				 {	try{ fs.close(); } catch( Exception ignore ) {}
				 	return false;
				 }
			 }
		 } catch (Exception e) {
			 try{ fs.close(); } catch( Exception ignore ) {}
			 return false;
		 }
		 try{ fs.close(); } catch( Exception ignore ) {}
		 return true;
	 } //end_of_function validateBootFW File()

    /**
     * Use the Serial Port to send a Boot file
     * @param port          Port
     * @param flow          Flow Control
     * @param file          The filename of the Boot file
     * @param dsr           Check DSR?
     * @return              0 when the download was run, 1 if the file is invalid or does not fit the printer,
     *                      -1 if the file name is too short or the communication parameters could not be set.
     */
    private int boot_DownLoad(String port, String flow, String file, boolean dsr)
    {
        int error = 0;                          // '0' if all is ok; otherwise, as soon as an error occurred it is '1'
        String strLine = "";
        String str1;
        byte[] readBuffer;                      // buffer for read
        // A one-element array so that validateBootFWFile can hand back a second result besides its
        // boolean return.
        boolean[] is210New = new boolean[1];    // [0] is set to true if the file is valid for TH210-3, otherwise false for TH210-2 or not TH210
        
        String errMsg;                          // error messages
        boolean flowIsOnHardware = false;       // Hardware-Flow-Control ?
        
        // The 42 blanks must be longer than 24 minus the longest title, or substring(0, 24) below
        // throws. For example, "  Revision" (10 chars) plus 42 blanks is cut to 24, and " : " then
        // starts the value at column 27.
        String padding = "                                          ";
        String pointspace2 = " : ";
        String pointspace4 = "  ";
        
        // port != USB
        // set the communication-parameters for the current port
        if(port.compareToIgnoreCase("USB") != 0)
        {   
            int[] params;                           // params = <baudRate><dataBits><parity><stopBits><flow>
            
            RS232ParameterFactory.RS232Params rs = getRS232Params( port );
            params = rs.getParamArrayBaudDataParityStopFlow();
            
            if ( flowIsOnHardware == true )
            {
                params[4] = 0;               // params[4] = <flow>
            }     
        
            if (!localSetParams(params)) 
            {
                errMsg = "Error: cannot set communication parameters" + "\n";
                if(gTracePrio <= 3) {
                	outMessage("TNo.390: " + errMsg);
                }
                // Does not return yet. The file checks below still run, and if the file passes,
                // the error test after them returns -1.
                error = 1;
            }            
        }
        // end of: set the communication-parameters for the current port
       
        if ( flow.compareTo( "hardware" ) == 0)
        {
            flowIsOnHardware = true;
        }
        
        strLine = gPrinterName + " *****************";
        str1 = "***************** Boot download for";
        str1 = str1 + strLine + "\n";
        textboxAdd( str1 );
        
        errMsg = "";
        
        int actBytes;
        long numBytes = 0;
        long numBytesL = 0;
        
        String suffix = "";         // the suffix of the file
        
        strLine = gPrinterName;
        
        is210New[0] = false;
        // File content is checked before the length and suffix tests and before the port is
        // opened. An invalid file returns 1.
        if ( !validateBootFWFile( file, is210New ) )
        {
            outMessage("ERROR: invalid file selected or file could not be opened for reading\n");
            return 1;
        }
        
        // Only an exact, case-sensitive match of the printer name gets this check. For every other
        // name the flag in is210New is ignored.
        if ( strLine.compareTo("TH210") == 0 )
        {
            if ( this.checkisNewTH210() )
            {
                // A TH210 that checkisNewTH210 reports as new takes only files that
                // validateBootFWFile flagged, and an older one rejects flagged files. Together the
                // two branches require the flag to match the printer.
                if ( is210New[0] == false )
                {
                    outMessage("ERROR: selected file is not to be used for TH210-3 printer\n");
                    return 1;
                }
            } 
            else
            {
                // Connected printer is a TH210-2, but file is for TH210-3?
                if ( is210New[0] == true )
                {
                    outMessage("ERROR: selected file is to be used for TH210-3 printer only, not for older ones!\n");
                    return 1;
                }
            }
        }
        
        // This is the length of the path string, not of the file. At least 5 characters are needed
        // so the last 3 can be taken as the suffix, e.g. "a.pbt" gives "pbt".
        int filelength = file.length();             // the length of the file
        if (filelength < 5)
        {
            error = 1;
            if(gTracePrio <= 3) {
                outMessage("TNo.502: fileLength to short " + "\n");
            }
        }
        else
        {
            suffix = file.substring(filelength-3, filelength);
            // Another suffix is not an error: the file is still sent, but without the header and
            // end-mark check and without the separate header writes.
            if (suffix.compareToIgnoreCase("PBT") != 0)
            {
                if(gTracePrio <= 3) {
                    outMessage("TNo.503: " + 
                    "unknown file extension. ( "+suffix+" }" + "\n");
                }
            }
        }
        
        if (error == 1)
        {
            return -1;
        }
        
        // Only in GUI mode is the port reopened, checked for DSR and given its parameters again.
        // Otherwise the port keeps the state it already had.
        if (usegui)
        {
            localClosePort();
            if (!localOpenPort(port, 7112, 0))
            {
                errMsg = "Error: "+port+" is in use"+"\n";
                if(gTracePrio <= 3) {
                	outMessage("TNo.504: " + errMsg);                
                } else {
                	outMessage(errMsg);
                }
                error = 1;
            }
            else
            {
                if(gTracePrio <= 3) {
                	outMessage("TNo.505: " + 
                    port+" opened"+"\n");
                }
            }
          
            try 
            {
                if (error==0 && dsr==true)
                {
                    // A low DSR line counts as no device. A CommException from the query is
                    // handled by the catch below.
                    if (!helper.comport.getDSR())
                    {
                        errMsg = "Error: no device detected!"+"\n";
                        if(gTracePrio <= 3) {
                        	outMessage("TNo.506 " + errMsg);                        
                        } else {
                        	outMessage(errMsg);
                        }
                        error = 1;
                    }
                }
            }
            catch (CommException err)
            {
                errMsg = "Error: cannot get state of DSR-line"+"\n";
                if(gTracePrio <= 3) {
                	outMessage("TNo.507 " + errMsg);                
                } else {
                	outMessage(errMsg);
                }
                error = 1;
            }
                
            if (error==0)
            {
                int[] params;
        
                RS232ParameterFactory.RS232Params rs = getRS232Params( port );
                params = rs.getParamArrayBaudDataParityStopFlow();
                
                // Here a flow argument of exactly "hardware" (case-sensitive) sets params[4] to 0
                // before the parameters are applied.
                if ( flowIsOnHardware == true )
                {
                    params[4] = 0;               // params[4] = <flow>
                }     
             
                if(gTracePrio <= 3) {
                	outMessage("TNo.510: " + 
                    " params[0]= " + params[0] + " params[1]= " + params[1] + "\n");
                    
                	outMessage("TNo.511: " + 
                    " params[2]= " + params[2] + " params[3]= " + params[3] + "\n");            
                
                    outMessage("LNo.512: " +
                    " params[4]= " + params[4] + "\n");
                }
                
                if (!localSetParams(params))
                {
                    errMsg = "Error: cannot set communication parameters" + "\n";
                    if(gTracePrio <= 3) {
                    	outMessage("TNo.514 " + errMsg);
                    } else {
                    	outMessage(errMsg);
                    }
                    error = 1;
                }
            }
        }
        
        if (error==0)
        {
            // DTR is set for serial and USB ports alike, and also when the port was not reopened.
            if (!localSetDTR(true))
            {
                errMsg = " Error: can not set DTR-bit" + "\n";
                if(gTracePrio <= 3) {
                	outMessage("TNo.520: " + errMsg);
                } else {
                	outMessage(errMsg);
                }
                error = 1;
            }
        }
    

        if (error==0)
        {
            outMessage("Please wait "+"\n");
            localPortWrite( SELECT_PRINTER, 1000 );
            // GS a 0 turns off automatic status back, so unsolicited status bytes cannot mix into
            // the diagnostic replies read below.
            localPortWrite( DISABLE_ASB, 1000 );
            localPortWrite( INITIALIZE_PRINTER, 1000 );  // ESC @ = Initialize the printer (0x1B, 0x40)
                    
            // Cleared before the reads below, which all judge success by helper.numBytes > 0.
            helper.numBytes = 0;
            
            FileInputStream fileInputStream = null;            
            try {
                    fileInputStream = new FileInputStream(new File(file));                           
            }
            catch (Exception err)
            {
                try 
                {
                    if (fileInputStream!=null)
                    {
                        fileInputStream.close();
                        fileInputStream = null;
                    }
                } catch (Exception err1) {}
                
                outMessage("Error: file not found: " + file + "\n");
                 if(gTracePrio <= 3) {
                	 outMessage("TNo.522: " + errMsg);
                 } else {
                	 outMessage(errMsg);
                 }
                error = 1;
            }
        
            if (error==0)
            {
                try 
                {
                    // check the boot file: it has to start with ESC [ } and to hold the end mark GS 0xFF
                    int totalRead = 0;
                    boolean headerFound = false;
                    boolean endFound = false;
                    boolean lastWasGS = false;       // the block read before ended with GS
                    if (suffix.compareToIgnoreCase("PBT") == 0)
                    {
                        while (true)
                        {
                            byte[] block = new byte[1024];
                            int read = fileInputStream.read(block);
                            if (read <= 0)
                            {
                                break;
                            }
                            if (totalRead == 0)
                            {
                                // A first read shorter than 1024 bytes ends the scan with
                                // totalRead still 0, so such a file is reported both as empty and
                                // as not valid.
                                if (read < block.length)
                                {
                                    break;
                                }
                                if (block[0] != 27)
                                {
                                    totalRead += read;
                                    break;
                                }
                                // Indexes 1 and 2 exist because this first block was read in full
                                // (1024 bytes).
                                if (block[1] == 91 && block[2] == 125)
                                {
                                    headerFound = true;
                                }
                            }
                            // The GS of the end mark can be the last byte of one block and its
                            // 0xFF the first byte of the next, e.g. offsets 1023 and 1024 of the
                            // file.
                            if (lastWasGS)
                            {
                                // the end mark may be split between two blocks
                                if (block[0] == -1)
                                {
                                    endFound = true;
                                }
                                lastWasGS = false;
                            }
                            if (read > 1)
                            {
                                for (int o = 0; o < read - 1; o++)
                                {
                                    if (block[o] == 29 && block[o + 1] == -1)
                                    {
                                        endFound = true;
                                        break;
                                    }
                                }
                            }
                            if (block[read - 1] == 29)
                            {
                                lastWasGS = true;
                            }
                            totalRead += read;
                        }
                        
                        if (totalRead == 0)
                        {
                            outMessage("Error: boot file is empty: " + file + "\n");
                            error = 1;
                        }
                        if (!headerFound || !endFound)
                        {
                            outMessage("Error: boot file is not valid: " + file + "\n");
                            error = 1;
                        }
                        if (error == 1)
                        {
                            if(gTracePrio <= 3) {
                            	outMessage("TNo.524: " + errMsg);
                            } else {
                            	outMessage(errMsg);
                            }
                        }
                        else if (fileInputStream!=null)
                        {
                            // reopen the file to transmit it from its start
                            fileInputStream.close();
                            // The scan above consumed the stream up to where it stopped, so a
                            // fresh stream is needed for the transmission.
                            fileInputStream = null;
                            fileInputStream = new FileInputStream(new File(file));
                        }
                    }
                  
                    // ask the printer for its diagnostic reply before the transmission
                    if ( error==0 )
                    {
                        str1 = "";
                        localPortWrite((new String(TRANSMIT_PRINTER_DIAG) + "/").getBytes(), 1000);
                        localPortReadCount(6, 2000, (byte)'/');
                        if ( helper.numBytes > 0 )
                        {
                            readBuffer = helper.readBuffer;
                            int bytesRec = readBuffer.length;
                            // Byte 0 of the reply is skipped. The text ends at the first NUL or
                            // CR, or at the end of readBuffer. For example, the bytes x, 'A', 'B',
                            // 0 give "AB".
                            for ( int i = 1; i < bytesRec; i++)
                            {
                                if ( readBuffer[i] == 0 || readBuffer[i] == '\r' )
                                {
                                    break;
                                }
                                char ch = ( char )readBuffer[ i ];
                                str1 = str1 + ch;
                            }
                        }
                        else
                        {
                            // if the buffer is empty, give an error message
                            error = 1;
                            // No byte of the file has been sent when this fails, so the printer is
                            // left as it was before the download.
                            outMessage(" Error: Please, check the flash-firmware " + "\n");
                        }
                    }
                
                    // transmission stage
                    if ( error==0 )
                    {
                        byte[] str = new byte[3];
                        
                        // For a PBT file the first 3 bytes (the ESC [ } header checked above) and
                        // the next 5 bytes go out as separate writes, each followed by
                        // helper.warten(200), before the bulk data. Other suffixes send the whole
                        // file in 256-byte chunks.
                        if (suffix.compareToIgnoreCase("PBT") == 0) 
                        {
                             int cnt = str.length;
                             byte[] fob = new byte[3];            // fob = firstOfBoot
                             int len = fileInputStream.read(fob);        
                             for (int o = 0; o < str.length; o++) 
                             {
                                int i=fob[o];
                                str[o] = ( byte )((i) & 0xFF);
                             }
                             localPortWrite(str, 2000);
                   
                             helper.warten(200);
                             
                             str = new byte[5];
                             fob = new byte[5];
                             len = fileInputStream.read(fob);          
                             for (int o = 0; o < str.length; o++) 
                             {
                                int i=fob[o];
                                str[o] = ( byte )((i) & 0xFF);
                             }
                             localPortWrite(str, 2000);
                   
                             helper.warten(200);
                             
                             cnt = cnt + str.length;               
                        }
                        
                        // transmit the rest of the file
                        while (true)
                        {
                            byte[] buffer = new byte[256];
                            byte[] c1 = new byte[256];                // a temp. buff
                            for (int o = 0; o < c1.length; o++)       // the temp. buff must be set
                            {
                                c1[o] = ( byte )0;                    // to zero => binary transmission
                            }
                            actBytes = fileInputStream.read(c1);
                        
                            if (actBytes <= 0)
                            {
                                break;
                            }
                
                            // Counts only the bytes sent by this loop. The 8 bytes written
                            // separately for a PBT file are not included.
                            numBytes += actBytes;
                            // Only the last, short chunk gets a buffer of its own length, so the
                            // zeroed tail of c1 is not sent. For example, 600 bytes go out as 256,
                            // 256 and 88.
                            if ( actBytes < c1.length )
                            {    // c1 is too big?
                                buffer = new byte[actBytes];
                            }
                            for (int o = 0; o < buffer.length; o++) 
                            {
                                int i=c1[o];
                                // Masking and casting back keeps the byte unchanged. For example,
                                // -1 becomes 255 as an int and -1 again as a byte.
                                buffer[o] = ( byte )((i ) & 0xFF); // int to byte
                            }
                
                            localPortWrite(buffer, 16000);
                            helper.warten(100);
                            
                            // With full 256-byte reads, this prints at 8192, 16384, 24576 bytes
                            // and so on. The > 4095 test excludes 0.
                            if (numBytes>4095 && numBytes%8192==0) 
                            {
                                numBytesL = numBytes;
                                errMsg = "  act. download (bytes) = " + "\"" + numBytes + "\"" + "\n";
                                if(gTracePrio <= 3) {
                                	outMessage("TNo.530: " + errMsg);
                                } else {
                                	outMessage(errMsg);
                                }                        
                            }
                        }
                            
                        // Prints the final count unless the last progress line already showed it.
                        // For example, 20000 bytes give progress lines at 8192 and 16384 and then
                        // 20000 here, while exactly 16384 bytes print nothing extra.
                        if (numBytesL < numBytes) 
                        {
                            errMsg = "  act. download (bytes) = " + "\"" + numBytes + "\"" + "\n";
                            if(gTracePrio <= 3) {
                            	outMessage("TNo.531: " + errMsg);
                            } else {
                            	outMessage(errMsg);
                            }                    
                        }    
                              
                        // End of data file transmission
                        if (port.compareToIgnoreCase("USB") != 0) {
                            helper.warten(16000);         
                        } else {
                            localPrinterReset(port, 3000, 4711);                
                        }                     
                    }
                    // end of transmission stage
                  
                    // reply after the download
                    String newBootReply = "";
                    if ( error==0 )
                    {
                        newBootReply = "";
                        localPortWrite((new String(TRANSMIT_PRINTER_DIAG) + "/").getBytes(), 1000);
                        localPortReadCount(6, 2000, (byte)'0');
                        if ( helper.numBytes > 0 )
                        {
                            readBuffer = helper.readBuffer;
                            int bytesRec = readBuffer.length;
                            for ( int i = 1; i < bytesRec; i++)
                            {
                                if ( readBuffer[i] == 0 || readBuffer[i] == '\r' )
                                {
                                    break;
                                }
                                char ch = ( char )readBuffer[ i ];
                                newBootReply = newBootReply + ch;
                            }
                        }
                        else
                        {
                            newBootReply = "";
                        }
                    }
                      
                    // no reply: end the download explicitly and ask again
                    String lastBootReply = "";
                    if ( error==0 )
                    {
                        // Only when the printer gave no reply right after the data is the
                        // end-of-download mark sent. The second request is made in both cases.
                        if (newBootReply.compareTo("") == 0 )
                        {
                            localPortWrite(END_DOWNLOAD, 3000);
                            helper.warten(16000);
                        }
                        lastBootReply = "";
                        localPortWrite((new String(TRANSMIT_PRINTER_DIAG) + "/").getBytes(), 1000); 
                        localPortReadCount(6, 2000, (byte)'1');
                        if ( helper.numBytes > 0 )
                        {
                            readBuffer = helper.readBuffer;
                            int bytesRec = readBuffer.length;
                            for ( int i = 1; i < bytesRec; i++)
                            {
                                if ( readBuffer[i] == 0 || readBuffer[i] == '\r' )
                                {
                                    break;
                                }
                                char ch = ( char )readBuffer[ i ];
                                lastBootReply = lastBootReply + ch;
                            }
                        }
                        else
                        {
                            lastBootReply = "";               
                        }
                    }
                    
                    int downloadState = 0;     // 0 = no boot firmware, 1 = download completed, 2 = last boot firmware active
                    if ( error==0 )
                    {
                        // A reply straight after the transmission gives state 1 even if the second
                        // reply is empty. lastBootReply only counts when the first reply was
                        // empty.
                        if (newBootReply.compareTo("") != 0 )
                        {
                            downloadState = 1;                    
                        }
                        else if (lastBootReply.compareTo("") != 0 )
                        {
                            downloadState = 2;
                        }
                    }
                 
                    if (downloadState == 1) {
                        outMessage("boot firmware download is completed. \n");
                    } 
                    
                    if (downloadState == 2) {
                        outMessage("boot firmware download is't completed. \n");
                        outMessage("the last boot firmware download is activ. \n"); 
                    }
                    
                    // If validation or the first diagnostic request failed, downloadState stays 0
                    // and these error lines are printed as well.
                    if (downloadState == 0) {
                    	outMessage("Error: boot firmware download is't completed. \n");
                    	outMessage("Error: no boot firmware activ. \n");
                    }
                    
                    // read back the Revision, CRC and P/N value
                    if ( error==0 && (downloadState == 1 || downloadState == 2) ) {
                        String str2;
                        
                        strLine = "Boot Firmware";
                        strLine = strLine + "\n";
                        outMessage(strLine);
        
                        // read back the Revision value
                        localPortWrite(new byte[]{ 29, 73, 64, -105 }, 2000);
                        localPortReadCount(6, 2000, (byte)'2');
                        strLine = pointspace4 + "Revision";
                        strLine = strLine.concat(padding);       // fill with blanks
                        str2 = strLine.substring(0, 24);
                        strLine = str2 + pointspace2;            // this is the title
                        if ( helper.numBytes > 0 )
                        {
                            readBuffer = helper.readBuffer;
                            int bytesRec = readBuffer.length;
                            str1 = "";
                            for (int i = 1; i < bytesRec; i++)
                            {
                                if ( readBuffer[i] == 0 || readBuffer[i] == '\r' )
                                {
                                    break;
                                }
                                char ch = ( char )readBuffer[ i ];
                                str1 = str1 + ch;
                            }
                            outMessage(strLine + str1 + "\n");
                        }
                        else
                        {
                            outMessage(strLine + "No answers" + "\n");
                        }
                        // end of: read back the Revision value
                        
                        // read back the CRC value
                        localPortWrite((new String(TRANSMIT_PRINTER_DIAG) + "/").getBytes(), 1000);
                        localPortReadCount(6, 2000, (byte)'3');
                        strLine = pointspace4 + "CRC";
                        strLine = strLine.concat(padding);       // fill with blanks
                        str2 = strLine.substring(0, 24);
                        strLine = str2 + pointspace2;            // this is the title
                        if ( helper.numBytes > 0 )
                        {
                            readBuffer = helper.readBuffer;
                            int bytesRec = readBuffer.length;
                            str1 = "";
                            for (int i = 1; i < bytesRec; i++)
                            {
                                if ( readBuffer[i] == 0 || readBuffer[i] == '\r' )
                                {
                                    break;
                                }
                                char ch = ( char )readBuffer[ i ];
                                str1 = str1 + ch;
                            }
                            outMessage(strLine + str1 + "\n");
                        }
                        else
                        {
                            outMessage(strLine + "No answers" + "\n");
                        }
                        // end of: read back the CRC value
                        
                        // read back the P/N value
                        localPortWrite((new String(TRANSMIT_PRINTER_DIAG) + "+").getBytes(), 1000);
                        localPortReadCount(14, 2000, (byte)'4');
                        strLine = pointspace4 + "P/N";
                        strLine = strLine.concat(padding);       // fill with blanks
                        str2 = strLine.substring(0, 24);
                        strLine = str2 + pointspace2;            // this is the title
                        if ( helper.numBytes > 0 )
                        {
                            readBuffer = helper.readBuffer;
                            int bytesRec = readBuffer.length;
                            str1 = "";
                            for (int i = 1; i < bytesRec; i++)
                            {
                                if ( readBuffer[i] == 0 || readBuffer[i] == '\r' )
                                {
                                    break;
                                }
                                char ch = ( char )readBuffer[ i ];
                                str1 = str1 + ch;
                            }
                            outMessage(strLine + str1 + "\n");
                        }
                        else
                        {
                            outMessage(strLine + "No answers" + "\n");
                        }
                        // end of: read back the P/N value
                    }
                    // end of: read back the Revision, CRC and P/N value
                    
                    if (fileInputStream!=null) { fileInputStream.close(); fileInputStream = null; }
                }
                catch (Exception err)
                {
                    // Any exception from the reads, writes or checks above ends the download here
                    // with no message. The port is still closed below and 0 is returned.
                    try
                    {
                        if (fileInputStream!=null)
                        {
                            fileInputStream.close();
                        }
                    } catch (Exception err1) {}
                }
            }
        }  // if( error==0)
      
        // Every path past the file checks that does not throw ends here, including a failed port
        // open.
        if (localClosePort()) {
            outMessage(port + " closed"+ "\n");
        }
        
        // Only the file checks above return a non-zero value. Failures after them are reported
        // through outMessage, and the method still returns 0.
        return 0;
    }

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
                if (localClosePort()) outMessage(comPort + " closed\n");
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
                if (localClosePort()) outMessage(comPort + " closed\n");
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

	// Method to init the user flash memory: erases the logo and user data areas
	// and allocates the flash memory, as selected by the flags above.
	// Parameters:
	// portStr : The logical port name on which the printer is connected
	// flowControlStr : Flow control, select one of (hardware, software, none)
	// checkDsr : When true, check the DSR status line to measure if the printer is connected
	// Returns the result of the last flash memory command written (0 if none), or -1 on error
	private int Init_UserFlashMemory(String portStr, String flowControlStr,
			boolean checkDsr) {
		boolean embedded=false;

		String dbgline; // for debug outputs
		int rc;
		rc=0;

		String tmp, resultStr;
		int flowControl;
		int ix, ret;
		int timeOut;
		timeOut = 1000;
		ret = 0;
		resultStr = null;

		int[] params;
		
		if (portStr.startsWith("COM")) {
		  ;
		} else {
		  ;
		}
		tmp = null;
		if (usegui) {
			main.appendMessage("**************** init user-memory "+gPrinterName+" ****************\n");
			outMessage("PORT="+portStr);

			if (!connect(portStr)) {
				outMessage("Error: Port " + portStr + " not connect\n");
				return -1;
			}

			String prntName[] = new String[1];
			if (!TestForValid_Printer(prntName)) {
				outMessage("\n Error: Printer selection isn't correct. \n");
				outMessage("   Selected printer : " + gPrinterName + "\n");
				outMessage("   Connected printer: " + prntName[0] + "\n");
				if (localClosePort()) outMessage(portStr + " closed\n");
				return -1;
			}

		}	
		// Parameters
		if (portStr.compareToIgnoreCase("USB") != 0) {
			params = getRS232Params(portStr)
					.getParamArrayBaudDataParityStopFlow(); // BaudRate, Size,
															// Parity, StopBit,
															// FlowControl
			if (embedded) {
				params[4] = 0;
			}

			if (!localSetParams(params)) {
				String emsg = "Error: cannot set communication parameters\n";
				if (gTracePrio <= 3) {
					outMessage("TNo.390: " + emsg);
				}
				ret = 1;
			}

			if (flowControlStr.compareTo("hardware") == 0) {
				flowControl = 1;
			} else {
				flowControl = 0;
			}

		} else {
			flowControl = 0;
		}

		tmp = "";

		if (usegui) {
		  // Any port already open is closed first, so the open below starts from a closed port.
		  localClosePort();
		  if (!localOpenPort(portStr, 0x1BC8, 0)) {
			dbgline = "Error: " + portStr + " is in use\n";
			if (gTracePrio <= 3) {
				outMessage("TNo.504: " + dbgline);
			} else
				outMessage(dbgline);
			
			ret = 1;
		} else if (gTracePrio <= 3) {
			outMessage("TNo.505: " + portStr + " opened\n");
		}

		try {
			if (ret == 0) {
				if (checkDsr) {
					// Without DSR the printer is treated as absent and the parameters are not set.
					if (!helper.comport.getDSR()) {
						dbgline = "Error: no device detected!\n";
						if (gTracePrio <= 3) {
							outMessage("TNo.506 " + dbgline);
						} else {
							outMessage(dbgline);
						}

						ret = 1;
					} // dsr
				} // checkdsr
			} // ret==0
		} catch (CommException e) {
			dbgline = "Error: cannot get state of DSR-line\n";
			if (gTracePrio <= 3) {
				outMessage("TNo.507 " + dbgline);
			} else {
				outMessage(dbgline);
			}

			ret = 1;
		}

		if (ret == 0) {
			params = getRS232Params(portStr)
					.getParamArrayBaudDataParityStopFlow(); // BaudRate, Size,
															// Parity, StopBit,
															// FlowControl
			if (flowControl == 1) {
				params[4] = 0;
			}

			if (gTracePrio <= 3) {
				outMessage("TNo.510: " + " params[0]= " + params[0]
						+ " params[1]= " + params[1] + "\n");
				outMessage("TNo.511: " + " params[2]= " + params[2]
						+ " params[3]= " + params[3] + "\n");
				outMessage("LNo.512: " + " params[4]= " + params[4] + "\n");
			}

			if (!localSetParams(params)) {
				dbgline = "Error: cannot set communication parameters\n";
				if (gTracePrio <= 3) {
					outMessage("TNo.514 " + dbgline);
				} else {
					outMessage(dbgline);
				}
				ret = 1;
			}

		} // ret==0
		} // usegui

		{

			// Select the printer, turn off automatic status back (GS a 0) and reset it (ESC @)
			// before any flash command, so unsolicited status bytes are not read as the reply to
			// the commands below.
			localPortWrite(SELECT_PRINTER, timeOut);
			
			localPortWrite(DISABLE_ASB, timeOut);
			localPortWrite(INITIALIZE_PRINTER, timeOut);
			
			// Cleared so a byte count left over from an earlier read is not taken as a reply here.
			helper.numBytes = 0;
			byte[] fwCommand_delete = new byte[3];
			byte[] fwCommand_delete2 = new byte[3];
			byte[] fwCommand_delete3 = new byte[3];
			byte[] fwCommand_allocate = new byte[5];

			// erase logo flash-memory
			if (bEraseFlashMem_Logos) {
				// GS 0x40 0x31
				fwCommand_delete[0] = 0x1d;
				fwCommand_delete[1] = 0x40;
				fwCommand_delete[2] = 0x31;
				// rc keeps the result of the last flash command written; the method returns 0 when
				// no flag is set.
				rc =localPortWrite(fwCommand_delete, 10000);
				
				helper.warten(1000);
				// Wait, then read at most one reply byte; the reply only drains the line and does
				// not affect rc.
				localPortReadCount(1, 20000, 10);
				if (helper.numBytes > 0) {
					// the answer is not evaluated
					byte[] answer = helper.readBuffer;
					ix = 0;
				}
				// Each flag is cleared after use, so a request runs only once until it is set
				// again.
				bEraseFlashMem_Logos = false;
			}
			// delete user data flash-memory
			if (bEraseFlashMem_UserData) {
				// GS 0x40 0x32
				fwCommand_delete[0] = 0x1d;
				fwCommand_delete[1] = 0x40;
				fwCommand_delete[2] = 0x32;

				rc=localPortWrite(fwCommand_delete, 10000);				
				helper.warten(500);
				localPortReadCount(1, 20000, 10);
				if (helper.numBytes > 0) {
					// the answer is not evaluated
					byte[] answer = helper.readBuffer;
					ix = 0;
				}
				bEraseFlashMem_UserData = false;
			}
			// allocate flash-memory
			if (bAllocate_FlashMem_User) {
				// The logo area size must be positive, otherwise nothing is sent and only a
				// message is shown.
				if ((byteMaxFlashMemLogos > 0)) {
					// GS 0x22 0x55 <logo area> <user data area>
					fwCommand_allocate[0] = 0x1d;
					fwCommand_allocate[1] = 0x22;
					fwCommand_allocate[2] = 0x55;
					fwCommand_allocate[3] = byteMaxFlashMemLogos;
					fwCommand_allocate[4] = byteMaxFlashMemUserData;
					rc=localPortWrite(fwCommand_allocate, 10000);
					helper.warten(500);
					localPortReadCount(1, 1000, 10);
					if (helper.numBytes > 0) {
						// the answer is not evaluated
						byte[] answer = helper.readBuffer;
						ix = 0;
					}
				} else {
					outMessage(" parameter-error by \"Allocate flash memory\"\n");
				}				
				bAllocate_FlashMem_User = false;
				// Both sizes are zeroed, so a later allocation without new sizes stops at the
				// check above.
				byteMaxFlashMemLogos = 0x0;
				byteMaxFlashMemUserData = 0x0;
			}
		}
		
		if (localClosePort()) {
			outMessage(portStr + " closed\n");
		}
		
		
		return rc;
	}

	// Method to download a logo
	// Parameters:
	// kk : number of the logo
	// portStr : The logical port name on which the printer is connected
	// flowControlStr : Flow control, select one of (hardware, software, none)
	// filename : Full path to a black and white .BMP file with the logo
	// checkDsr : not evaluated
	// Returns 0, or -1 on error
	private int logo_DownLoad(int kk, String portStr, String flowControlStr,
			String filename, boolean checkDsr) {

		int ret;
		int timeOut;
		int flowControl;
		timeOut = 1000;
		ret = 0;
		int[] params;

		boolean embedded=false;
		
		if (portStr.startsWith("COM")) {
			;
		} else {
		  ;
		}

		if (usegui) {
			main.appendMessage("**************** Produce logo "+gPrinterName+" ****************\n");
			outMessage("PORT="+portStr+"\n");

			if (!connect(portStr)) {
				outMessage("Error: Port " + portStr + " not connect\n");
				return -1;
			}

			String prntName[] = new String[1];
			if (!TestForValid_Printer(prntName)) {
				outMessage("\n Error: Printer selection isn't correct. \n");
				outMessage("   Selected printer : " + gPrinterName + "\n");
				outMessage("   Connected printer: " + prntName[0] + "\n");
				if (localClosePort()) outMessage(portStr + " closed\n");
				return -1;
			}
		}			
		
		// Parameters
		if (portStr.compareToIgnoreCase("USB") != 0) {
			params = getRS232Params(portStr)
					.getParamArrayBaudDataParityStopFlow(); // BaudRate, Size,
															// Parity, StopBit,
															// FlowControl
			if (embedded) {
				params[4] = 0;
			}

			if (!localSetParams(params)) {
				String emsg = "Error: cannot set communication parameters\n";
				if (gTracePrio <= 3) {
					outMessage("TNo.390: " + emsg);
				}
				ret = 1;
			}

		} else {
			flowControl = 0;
		}
		String strHelp = "Message: port=" + portStr + " flow="
				+ flowControlStr + " file=" + filename + "\n";
		if (gTracePrio <= 3) {
			outMessage("TNo.500 " + strHelp);
		}
		if (gTracePrio <= 3) {
			outMessage("TNo.501 \n");
		}

		if (flowControlStr.compareTo("hardware") == 0) {
			flowControl = 1;
		} else {
			flowControl = 0;
		}

		String tmp = "";

		int size2 = (new byte[256]).length;
		int offset = 0;
		long open_timeout = 0;
		long read_timeout = 0;
		long write_timeout = 0;
		int baudrate = 0;
		int databits = 0;
		long btr = 0;
		int byt;
		RandomAccessFile raf = null;
		// The name needs at least five characters, e.g. "a.bmp"; the last three are compared
		// ignoring case, so "LOGO.BMP" passes.
		int lengthFileName = filename.length();
		if (lengthFileName < 5) {
			if (gTracePrio <= 3) {
				outMessage("TNo.502: fileLength to short \n");
			}
			ret = 1;
		} else {
			String typeFileName = filename.substring(lengthFileName - 3,
					lengthFileName);
			if (typeFileName.compareToIgnoreCase("BMP") == 0) {
				// OK
			} else {
				if (gTracePrio <= 3)
					outMessage("TNo.503: wrong file extension. ( " + typeFileName + " }\n");
				else
					outMessage("wrong file extension. ( " + typeFileName + " }\n");
				ret = 1;
			}
		}

		// On a parameter or file-name error the port is closed before returning -1.
		if (ret == 1 ){
			if (localClosePort()) {
				outMessage(portStr + " closed\n");
			}
				return -1;
		}		
		
		if (ret == 0) {
			if (!localSetDTR(true)) {
				String emsg = " Error: can not set DTR-bit\n";
				if (gTracePrio <= 3) {
					outMessage("TNo.520: " + emsg);
				} else {
					outMessage(emsg);
				}
				ret = 1;
			}
		} // ret==0

		if (ret == 0) {
			outMessage("Please wait \n");

			localPortWrite(SELECT_PRINTER, timeOut);
				
			localPortWrite(DISABLE_ASB, timeOut);
			localPortWrite(INITIALIZE_PRINTER, timeOut);
			
			helper.numBytes = 0;
			byte[] fwCommand_delete = new byte[3];
			byte[] fwCommand_delete2 = new byte[3];
			byte[] fwCommand_delete3 = new byte[3];
			byte[] fwCommand_allocate = new byte[5];
			int bmpErrorState = 0; // 0:OK
			try {
			  raf = new RandomAccessFile(new File(filename), "r");
			  long logoLength = raf.length();
			  // Files of 31 bytes or less send nothing, and the method still returns 0.
			  if (logoLength > 31 ) {
				  byte[] logoBuffer = new byte[(int) logoLength];
				  // The sent buffer is the whole file with ESC (0x1b) in front, one byte longer: a
				  // 62-byte file gives a 63-byte write.
				  byte[] logoBuffer2 = new byte[(int) logoLength+1];
				  logoBuffer2[0] = 0x1b;
	
				  raf.seek(0L);
				  // fill buffer
				  byt = raf.read(logoBuffer,
						0, (int) logoLength);
					
					// BMP header bytes 26-27 (colour planes) must be 1 and bytes 28-29 (bits per
					// pixel) must be 1, i.e. a monochrome image. This is checked only when more
					// than 32 bytes were read.
					if ( (byt>32) &&
						 ((logoBuffer[26]!=0x1 ) 
						|| !(logoBuffer[27]==0x0) 
						|| !(logoBuffer[28]==0x1) 
						|| !(logoBuffer[29]==0x0) ))
					  {
					  outMessage("Error: This file must be a black and white .bmp-file\n");
					  bmpErrorState = 1; // black and white
					  }
									
					if ( bmpErrorState==0 ) {
					  for(int xy=0; xy<byt;xy++){
					    logoBuffer2[xy+1] = logoBuffer[xy];
					  }

					  // The printer is selected and reset again right before the logo commands.
					  localPortWrite(SELECT_PRINTER, timeOut);
						
					  localPortWrite(DISABLE_ASB, timeOut);
					  localPortWrite(INITIALIZE_PRINTER, timeOut);
					  
					  helper.numBytes = 0;
					  gFwBuffer2 = new byte[(int) logoLength+1];
					  for(int yy=0; yy<byt+1;yy++){
					    gFwBuffer2[yy] = logoBuffer2[yy];
					  }
		
					  // GS 0x22 0x31
					  fwCommand_delete3[0] = 0x1d;
					  fwCommand_delete3[1] = 0x22;
					  fwCommand_delete3[2] = 0x31;
					  
					  localPortWrite(fwCommand_delete3, 500);
					  helper.warten(500);
					  // GS 0x23 <logo number>
					  fwCommand_delete[0] = 0x1d;
					  fwCommand_delete[1] = 0x23;
					  // The cast keeps only the low byte, so logo number 257 is sent as 1.
					  fwCommand_delete[2] = (byte) kk;
					  
					  localPortWrite(fwCommand_delete, 2000);	
					  helper.warten(500);
				
					  localPortWrite(logoBuffer2, 10000);
					  helper.warten(1000);
				  } // end bmpErrorState
				  } // logoLength > 31
				} catch (IOException e) {
				ret = 1;
			} catch (Exception e) {
				ret = 2;
			}
			// The file is closed on both the success and the error path; errors while closing are
			// ignored.
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException ioe) {
				} catch (Exception e) {
				}
				raf = null;
			}
		}

		if (localClosePort()) {
			outMessage(portStr + " closed\n");
		}		
		
		
		// -1 is returned only for a failed connect, a wrong printer or a bad file name; failures
		// after that still return 0.
		return 0;
	} // logo_DownLoad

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
                if (localClosePort()) outMessage(port_name + " closed\n");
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


// Opens the port again, with its stored parameters, after a batch command closed it.
private void reopenPort(String portName) {
    if (!isPortOpenFlag && localOpenPort(portName, 7100, 0)) localSetParams(getRS232Params(portName).getParamArrayBaudDataParityStopFlow());
}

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
            if (localClosePort()) outMessage(comPortName + " closed\n");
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
