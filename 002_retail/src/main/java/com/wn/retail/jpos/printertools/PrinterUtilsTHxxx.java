package com.wn.retail.jpos.printertools;
import com.wn.retail.firmwarehandling.dfux.serial.ILogger;
import com.wn.retail.jpos.printertools.utils.RS232ParameterFactory;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ItemListener;
import java.io.File;

/**
 * Device utility for the TH210, TH220, TH320 and TH420 printers listed in TabPrinterID. As an
 * ItemListener it receives the item events of the AWT Choices and Checkboxes it holds.
 */
public class PrinterUtilsTHxxx implements PrinterUtilsConsts, ILUDevice, ItemListener
{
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

	
	private long TotalTime 			= 0;
	private long TotalTime_Write 	= 0;
	private long LastTime_Write 	= 0;
	private long LastWriteBytes 	= 0;
	
	private long TotalTime_Read 	= 0;
	private long LastTime_Read 		= 0;
 	
	private byte[] gTestReadBuffer    = new byte[128];
	private int   gTestReadBufferLen = 0;  
	private byte[] gPortWriteBuffer   = null;
	private int	  gPortWriteTimeout  = 0;
	private boolean gPortWriteDiscAllow = true;
	
	private boolean isPortOpenFlag	= false;
	/**
	 * Starts at 0, which is neither COM_PORT_IDENT (1) nor USB_PORT_IDENT (2).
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
     */
    private int[][] comParamsSave = {
            {19200,8,1,1,3}
    };
    private int[][] comParamsNew = {
            {19200,8,1,1,3}
    };
	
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

	private String[] 	normalCommands		= new String [] {"print...", "get statistics", "download"
																, "manage logos", "transmit binary file"};
	private static final String[] normalComCommands	= new String [] 
	            					 			{"set serial parameter"};	
	
	private static final String[] expertCommands		= new String [] 
            					 					{"reset user tallies", "set printer parameter"
            					 					, "set default configuration", "printer emulation"};

	/**
	 * Listed in ascending order, and the last entry equals gMaxBaudRate.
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

	private ILUGui 		main;
	
	private PrinterUtilsHelper helper;
	
	private String workingDir = null;
	
	private boolean usegui;
	
	private String deviceType = null;
	
	/**
	 * TabPrinterName and TabPrinterID are parallel arrays: the name at index i belongs to the ID
	 * at index i. TH320 appears twice because it has two IDs, 0x2B and the USB ID 0x1F, so both
	 * map to the same name. Keep both arrays the same length and order.
	 */
	private String[] TabPrinterName = { "TH210", "TH220", "TH320", "TH320", "TH420"};
	private int[] TabPrinterID = { PRINTER_TH210_ID, PRINTER_TH220_ID, PRINTER_TH320_ID, PRINTER_TH320_ID_USB, PRINTER_TH420_ID};
	
	private int ende_lineNumber = 0;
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
	private boolean bPrintHeadType    	= false;
	private byte 	bytePrintHeadType	= 0;
	
	private boolean bKnifeOption    	= false;
	private byte 	byteKnifeOption   	= 0;
	
	private boolean bPaperLowSensor 	= false;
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
	
	private byte    byteMaxFlashMemLogos 	= 15;
	private byte    byteMaxFlashMemUserData = 1;


	/* which serial parameters a parameter search varies */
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

}
