/*
 * Drives an ND77 receipt printer over a serial port, either from AWT cards shown by a host ILUGui
 * or from command-line arguments parsed by auswertungCommands. GUI menu actions enter through
 * doCommand, which builds the matching card once and shows it, and button clicks enter through
 * buttonPressed; both paths end in the same private operations: doPrintJob, getStatistics,
 * setDateAndSerial, setConfig, setRevision, transmitFile, produceStamp and downLoad. Port
 * operations open the port (through connect or, for downLoad, directly), write byte sequences
 * through the shared PrinterUtilsIO helper, read replies from its inputBuffer and inputLength
 * fields, and close the port when done. Files picked for firmware download are checked and held in
 * the FW_FILES_ND77 slot table until downLoad streams them as hex digits. Text goes to the GUI
 * message area when a GUI is present and to standard output otherwise.
 */
package com.wn.retail.jpos.printertools;

import com.wn.retail.awt.FramePanel;
import com.wn.retail.firmwarehandling.dfux.serial.ILogger;
import com.wn.retail.jpos.printertools.utils.RS232ParameterFactory;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.StringTokenizer;

/**
 * Knows the commands and protocols of the ND77 receipt printer: printing,
 * statistics, stamp creation, file transmission and firmware download.
 */

public class PrinterUtilsND77  implements ILUDevice, ItemListener, MouseListener {
	// ASCII-control-characters
	final static byte	ESC				= (byte)0x1B;

	final static byte	LF				= (byte)0x0A;

	final static byte	CR				= (byte)0x0D;

	final static byte	EOT				= (byte)0x04;

	final static byte	ACK				= (byte)0x06;

	/**
	 * Flow-control codes as compared by pruefeACK: the 'H' reply accepts 3 or 0 and the 'X' reply
	 * needs 12; auswertungCommands uses FLOW_XON_XOFF_INOUT for the X handshake letter.
	 */
	final static int	FLOW_HARDWARE_INOUT		= 3;
	final static int	FLOW_XON_XOFF_INOUT		= 12;

	/**
	 * Printed by auswertungCommands when the first argument after the printer selection is -? or
	 * -help.
	 */
	final static String		HELP_STRING				=
			"*******************************************************************************\n" +
			"\n" +
			"*******************************************************************************\n" +
			"*******  LoadUtil ND77 commandline options  ***********************************\n" +
			"*******************************************************************************\n" +
			"*******************************************************************************\n" +
			"                                                                               \n" +
			"to see this help text it is necassary to use -printer:ND77 previously!\n" +
			"                                                                               \n" +
			" -?     Shows this screen.\n" +
			"\n" +
			"\n" +
			" -help  Shows this screen.\n" +
			"\n" +
			"\n" +
			" -port:<comport>[(\"<baudrate>,<parity>,<databits>,<stopbits>,<handshake>\")]\n" +
			"\n" +
			"        sets the serial line communication parameter for the specified port.\n" +
			"        This parameter must be the first parameter after -printer:ND77 (except \n" +
			"        -? or -help)\n" +
			"\n" +
			"        range of values:\n" +
			"        comport   = such as \"COM1\" or \"/dev/ttyS0\" \n" +
			"        baudrate  = 2400, 4800, 9600 or 19200\n" +
			"        parity    = N (none), E (even) or O (odd)\n" +
			"        databits  = 7 or 8 \n" +
			"        stopbits  = 1 or 2 \n" +
			"        handshake = R (hardware, RTS/CTS cable), D (hardware, DTR/DSR cable\n" +
			"                    (nullmodem)) or X (software)\n" +
			"\n" +
			"        example:  -port:COM3(\"9600,O,8,1,R\")\n" +
			"          Opens COM3 and sets baudrate=9600, parity=Odd, databits=8, stopbits=1\n" +
			"          and handschake to hardware(using an RTS/CTS connection cable).\n" +
			"\n" +
			"\n" +
			" -command:testprint\n" +
			"        Prints a test printout on receipt station.\n" +
			"\n" +
			"\n" +
			" -command:getStatistics\n" +
			"        Gets the statistic-data and saves it in the working-\n" +
			"        directory or in the path specified by -dir:<> option\n" +
			"\n"+
			" -command:getFWversion\n"+
			"        this will get the current firmware version and prints it to stdout\n" +
			"\n" +
			"\n" +
			" -command:download(\"file1,file2,file3, ...\")\n" +
			"        Downloads the given list of files\n" +
			"\n" +
			"        example:  -command:download(\"firmware.lod,c:\\TEMP\\selftest.lod\")\n" +
			"          Downloads both files first first file from working dir the other\n" +
			"\n" +
			"        example:  -command:download(\"space.lod\")\n" +
			"\n" +
			"          Downloads the given file.\n" +
			"\n" +
			"\n";

	final static String		HELP_STRING_EXPERT=
		"\n"+	
		"********************************************************************************\n"+
		"*******  LoadUtil ND77 commandline options  ************************************\n"+
		"********************************************************************************\n"+
		"                                                                                \n"+
		"to see this help text it is necassary to use -printer:ND77 previously!\n"+
		"                                                                                \n"+
		" -?\n"+
		"        Shows this screen.\n"+
		"\n"+
		" -help\n"+
		"        Shows this screen.\n"+
		"\n"+
		" -port:<comport>[(\"<baudrate>,<parity>,<databits>,<stopbits>,<handshaking>\")]\n"+
		"        \n"+ 
		"        comport     = the serial interface like COM1 or /dev/ttyS0 \n"+
		"        baudrate    = 2400, 4800, 9600, 19200\n"+
		"        parity      = N (none), E (even) or O (odd)\n"+  
		"        databits = 7 or 8 \n"+
		"        stopbits = 1 or 2 \n"+
		"        handshaking = R (hardware), D (hardware) or X (software)\n"+
		"        \n"+
		"        Example:  -port:COM3(\"9600,O,8,1,R\")\n"+
		"                   this sets baudrate = 9600, parity Odd, ....TODO\n"+
		"        \n"+ 
		" \n"+
		" -command:<action>\n"+
		"        action = downlod(\"file1,file2,file3, ...\")\n"+
		"                   downloads the given file(s)\n"+ 
		" \n"+
		"               = setDateAndSerialNo(\"date,serialnumber\")\n"+
		"                   sets date and serialnumber of the printer\n"+
		"                   date has to be given in the form dd/mm/yyyy ;\n"+
		"                   0<=serialnumber<=(2^32)-1\n"+ 
		" \n"+
		"               = setConfigByte(byte)\n"+
		"                   not for XiPrint\n"+
		"                   byte  = 0<=byte<=255\n"+ 
		" \n"+
		"               = setModelNo(number)\n"+
		"                   only for XiPrint\n"+ 
		" \n"+
		"               = setSerialNo(number)\n"+
		"                   only for XiPrint\n"+ 
		" \n"+
		"               = changeNVMemory(\"switch_1,switch_2,switch_0x80\")\n"+
		"                   changes the memoryswitches. switch_* consists of\n"+
		"                   8 digits(0, 1 or 2) 0 means off, 1 means on and 2 \n"+
		"                   means no change of this bit; the bit-order is 1..8 \n"+ 
		" \n"+
		"               = setRevisionNo(byte)\n"+
		"                   sets the revision number see the manuals for the right \n"+
		"                   handling of the numbers\n"+
		"                   ND77/ND210: byte  = 0<=byte<=255\n"+
		" \n"+
		"               = getStatistics\n"+
		"                   only for ND77 and ND210\n"+
		"                   reads out the statistic-data and saves it in the working-\n"+
		"                   directory or in the path specified by -dir:<> option\n"+  
		"        Examples: -command:download(\"firmware.lod,selftest.lod\")\n"+
		"                  -command:setDateAndSerialNo(\"31/12/2001,12345678\")\n" +
		"                  -command:changeNVMemory(\"11110000,22222222,10102021\")\n"+
		"        \n" +
		"        \n"
		;
	

	// control sequences (binary commands)

	private static final byte[]	TEST_STRING_1					= { 0x20, 0x21, 0x22, 0x23, 0x24, 0x25, 0x26, 0x27, 0x28, 0x29, 0x2A,
			0x2B, 0x2C, 0x2D, 0x2E, 0x2F, 0x0D, 0x0A, 0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3A, 0x3B, 0x3C, 0x3D,
			0x3E, 0x3F, 0x0D, 0x0A, 0x40, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49, 0x4A, 0x4B, 0x4C, 0x4D, 0x4E, 0x4F, 0x0D,
			0x0A, 0x50, 0x51, 0x52, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5A, 0x5B, 0x5C, 0x5D, 0x5E, 0x5F, 0x0D, 0x0A, 0x60, 0x61,
			0x62, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69, 0x6A, 0x6B, 0x6C, 0x6D, 0x6E, 0x6F, 0x0D, 0x0A, 0x70, 0x71, 0x72, 0x73, 0x74,
			0x75, 0x76, 0x77, 0x78, 0x79, 0x7A, 0x7B, 0x7C, 0x7D, 0x7E, 0x7F, 0x0D, 0x0A };

	/**
	 * Byte values 0x80 to 0xFF in rows of sixteen, each row ended by CR LF; doPrintJob prints it
	 * in the test print and once after each of the four space-page selections, so every space
	 * page's upper half appears on paper.
	 */
	private static final byte[]	TEST_STRING_2					= { (byte)0x80, (byte)0x81, (byte)0x82, (byte)0x83, (byte)0x84,
			(byte)0x85, (byte)0x86, (byte)0x87, (byte)0x88, (byte)0x89, (byte)0x8A, (byte)0x8B, (byte)0x8C, (byte)0x8D, (byte)0x8E,
			(byte)0x8F, 0x0D, 0x0A, (byte)0x90, (byte)0x91, (byte)0x92, (byte)0x93, (byte)0x94, (byte)0x95, (byte)0x96, (byte)0x97,
			(byte)0x98, (byte)0x99, (byte)0x9A, (byte)0x9B, (byte)0x9C, (byte)0x9D, (byte)0x9E, (byte)0x9F, 0x0D, 0x0A, (byte)0xA0,
			(byte)0xA1, (byte)0xA2, (byte)0xA3, (byte)0xA4, (byte)0xA5, (byte)0xA6, (byte)0xA7, (byte)0xA8, (byte)0xA9, (byte)0xAA,
			(byte)0xAB, (byte)0xAC, (byte)0xAD, (byte)0xAE, (byte)0xAF, 0x0D, 0x0A, (byte)0xB0, (byte)0xB1, (byte)0xB2, (byte)0xB3,
			(byte)0xB4, (byte)0xB5, (byte)0xB6, (byte)0xB7, (byte)0xB8, (byte)0xB9, (byte)0xBA, (byte)0xBB, (byte)0xBC, (byte)0xBD,
			(byte)0xBE, (byte)0xBF, 0x0D, 0x0A, (byte)0xC0, (byte)0xC1, (byte)0xC2, (byte)0xC3, (byte)0xC4, (byte)0xC5, (byte)0xC6,
			(byte)0xC7, (byte)0xC8, (byte)0xC9, (byte)0xCA, (byte)0xCB, (byte)0xCC, (byte)0xCD, (byte)0xCE, (byte)0xCF, 0x0D, 0x0A,
			(byte)0xD0, (byte)0xD1, (byte)0xD2, (byte)0xD3, (byte)0xD4, (byte)0xD5, (byte)0xD6, (byte)0xD7, (byte)0xD8, (byte)0xD9,
			(byte)0xDA, (byte)0xDB, (byte)0xDC, (byte)0xDD, (byte)0xDE, (byte)0xDF, 0x0D, 0x0A, (byte)0xE0, (byte)0xE1, (byte)0xE2,
			(byte)0xE3, (byte)0xE4, (byte)0xE5, (byte)0xE6, (byte)0xE7, (byte)0xE8, (byte)0xE9, (byte)0xEA, (byte)0xEB, (byte)0xEC,
			(byte)0xED, (byte)0xEE, (byte)0xEF, 0x0D, 0x0A, (byte)0xF0, (byte)0xF1, (byte)0xF2, (byte)0xF3, (byte)0xF4, (byte)0xF5,
			(byte)0xF6, (byte)0xF7, (byte)0xF8, (byte)0xF9, (byte)0xFA, (byte)0xFB, (byte)0xFC, (byte)0xFD, (byte)0xFE, (byte)0xFF,
			0x0D, 0x0A													};

	private static final byte[]	CANCEL_DOCUMENT_WAITING			= { 0x10, 0x05, 0x03 };

	private static final byte[]	SELECT_ALIGNMENT_CENTER			= { 0x1B, 0x61, 0x01 };

	private static final byte[]	SELECT_ALIGNMENT_LEFT			= { 0x1B, 0x61, 0x00 };

	/**
	 * Thirteen LF bytes followed by a single zero byte; written at the end of receipt and journal
	 * jobs so the printed block is fed out.
	 */
	private static final byte[]	LINEFEEDS						= { LF, LF, LF, LF, LF, LF, LF, LF, LF, LF, LF, LF, LF, 0 };

	/**
	 * Single-byte arrays because portWrite takes arrays; downLoad sends arACK to confirm the start
	 * of a transfer and arEOT to end or abort each file.
	 */
	private static final byte[]	arACK							= { ACK };

	private static final byte[]	arEOT							= { EOT };

	private static final byte[]	DISABLE_ASB						= { 0x1D, 0x61, 0x00 };

	/**
	 * Sent twice right after GET_STATISTICS_STRING by getStatistics and getPrinterType; the single
	 * read that follows collects the replies to all three requests.
	 */
	private static final byte[]	GET_NEXT_STATISTICS_STRING		= { 0x1B, 0x2B, (byte)0xFF };

	/**
	 * getStatistics and the getFWversion command accept only a reply of exactly one byte.
	 */
	private static final byte[]	GET_FW_VERSION					= { 0x1D, 0x49, 0x03 };

	private static final byte[]	PRINT_SW_STAMP					= { 0x1b, 0x6f };

	/**
	 * getPrinterId accepts the device only when the single reply byte is 9.
	 */
	private static final byte[]	GET_PRINTER_ID					= { 0x1D, 0x49, 0x01 };

	private static final byte[]	SELECT_DEVICE_PRINTER			= { 0x1B, 0x3D, 0x01 };

	private static final byte[]	SELECT_DOCUMENT_STATION			= { 0x1B, 0x63, 0x30, 0x04 };

	private static final byte[]	SELECT_RECEIPT_STATION			= { 0x1B, 0x63, 0x30, 0x02 };

	private static final byte[]	SELECT_JOURNAL_STATION			= { 0x1B, 0x63, 0x30, 0x01 };

	private static final byte[]	EJECT_DOCUMENT					= { 0x0C };

	private static final byte[]	STOP_PRINTING_AT_PAPER_END		= { 0x1B, 0x63, 0x34, 0x3C };

	private static final byte[]	INITIALIZE_PRINTER				= { 0x1B, 0x40 };

	private static final byte[]	SELECT_7x9						= { 0x1B, 0x21, 0x01 };

	private static final byte[]	SELECT_PC437					= { 0x1B, 0x74, 0x00 };

	/**
	 * Its replies arrive as blocks starting with 0x1B 0x72 0x00, which getStatistics searches for
	 * and unpacks.
	 */
	private static final byte[]	GET_STATISTICS_STRING			= { 0x1B, (byte)0x91, 'P', 'R', 'T', ' ', 0x01, 0x00, (byte)0x80 };

	/**
	 * The device must answer with the six-byte ACK-plus-settings reply that pruefeACK checks
	 * before any file data is sent.
	 */
	private static final byte[]	START_DOWNLOAD					= { 0x1B, 0x6C, 'P', 'R', 'T', ' ' };

	private static final byte[]	SELECT_SPACEPAGE_1_7x9			= { CR, LF, 0x1B, 0x21, 0x01, 'S', 'P', 'A', 'C', 'E', ' ', 'P', 'A',
			'G', 'E', ' ', 'I', ' ', '7', 'x', '9', CR, LF, CR, LF, 0x1B, 0x74, (byte)0xFE };

	private static final byte[]	SELECT_SPACEPAGE_1_9x9			= { CR, LF, 0x1B, 0x21, 0x00, 'S', 'P', 'A', 'C', 'E', ' ', 'P', 'A',
			'G', 'E', ' ', 'I', ' ', '9', 'x', '9', CR, LF, CR, LF, 0x1B, 0x74, (byte)0xFE };

	private static final byte[]	SELECT_SPACEPAGE_2_7x9			= { CR, LF, 0x1B, 0x21, 0x01, 'S', 'P', 'A', 'C', 'E', ' ', 'P', 'A',
			'G', 'E', ' ', 'I', 'I', ' ', '7', 'x', '9', CR, LF, CR, LF, 0x1B, 0x74, (byte)0xFF };

	private static final byte[]	SELECT_SPACEPAGE_2_9x9			= { CR, LF, 0x1B, 0x21, 0x00, 'S', 'P', 'A', 'C', 'E', ' ', 'P', 'A',
			'G', 'E', ' ', 'I', 'I', ' ', '9', 'x', '9', CR, LF, CR, LF, 0x1B, 0x74, (byte)0xFF };

	/**
	 * Per-port RS232 settings: auswertungCommands stores parsed values through setRS232Params,
	 * while connect and downLoad read them back with getRS232Params before opening a port.
	 */
	private RS232ParameterFactory	comPortParams			= new RS232ParameterFactory( 9600, 8, 2, 1, 3 );

	public void setRS232Params(String comname, RS232ParameterFactory.RS232Params params) {
		comPortParams.setRS232Params( comname, params );
	}

	public RS232ParameterFactory.RS232Params getRS232Params(String port) {
		return comPortParams.getRS232Params( port );
	}

	/**
	 * Job names here are matched by exact text in doPrintJob: "testprint", "print spacepage" and
	 * "print message box".
	 */
	private Choice				ch_Prints				= new Choice();

	/**
	 * Station names "receipt", "journal" and "document" are matched by exact text in doPrintJob;
	 * anything else is handled like the receipt station.
	 */
	private Choice				ch_Station				= new Choice();

	/**
	 * Its selected index is passed to produceStamp as the density byte: 0 for "normal", 1 for
	 * "high".
	 */
	private Choice				ch_density				= new Choice();

	private TextField			tf_produceOpenBMP		= new TextField( "", 10 );

	/**
	 * Base name only: buttonPressed appends ".LOD" before calling produceStamp; addStampPanel
	 * presets it to STAMP01.
	 */
	private TextField			tf_produceProduce		= new TextField( "", 10 );

	private TextField			tf_Date					= new TextField( "", 10 );

	private TextField			tf_Number				= new TextField( "", 10 );

	/**
	 * The preset text parses as revision 0 when the user presses Ok without editing.
	 */
	private TextField			tf_Revision				= new TextField( "0000000000", 10 );

	private TextField			tf_Config				= new TextField( "", 10 );

	/**
	 * itemStateChanged keeps this box and cb_RTSCTScable in opposite states; only the RTS/CTS
	 * state is read, as downLoad's cablebool argument.
	 */
	private Checkbox			cb_DTRDSRcable			= new Checkbox( "DTR/DSR" );

	private Checkbox			cb_RTSCTScable			= new Checkbox( "RTS/CTS" );

	private Button				b_ProduceSuchen			= new Button( "browse..." );

	private Button				b_DownloadJa			= new Button( "Download" );

	private Button				b_DownloadNein			= new Button( " Cancel " );

	private Button				b_DateSerialOk			= new Button( "Ok" );

	private Button				b_DateSerialCancel		= new Button( "Cancel" );

	private Button				b_RevisionOk			= new Button( "Ok" );

	private Button				b_RevisionCancel		= new Button( "Cancel" );

	private Button				b_ConfigOk				= new Button( "Ok" );

	private Button				b_ConfigCancel			= new Button( "Cancel" );

	private Button				b_PrintOk				= new Button( "   Ok   " );

	private Button				b_PrintCancel			= new Button( "Cancel" );

	private Button				b_ProduceOk				= new Button( "   Ok   " );

	private Button				b_ProduceCancel			= new Button( "Cancel" );

	private Button				buttonSendBinaryOk		= new Button( "  ok  " );

	private Button				buttonSendBinaryCancel	= new Button( "cancel" );

	// download-firmware related
	private TextArea			textareaDownloadFiles	= new TextArea();

	/**
	 * Read-only view filled with getContentDescription on the download confirmation card, one line
	 * per selected file.
	 */
	private TextArea			textareaFileinfo		= new TextArea();

	private Button				buttonDownloadAddFile	= new Button( " add file " );

	private Button				buttonDownloadRemoveFile = new Button( " remove file " );

	private Button				buttonDownloadNext		= new Button( "  next  " );

	private Button				buttonDownloadNein1		= new Button( " cancel " );

	private Label				l_dlLabel1				= new Label();

	private Label				l_dlLabel2				= new Label();

	private Label				l_dlLabel3				= new Label();

	private Label				l_sernum				= new Label( "serial number : " );

	private Label				l_date					= new Label( "date (dd/mm/yyyy) : " );

	/**
	 * Doubles as storage: doCommand writes the chosen file path into its text and buttonPressed
	 * reads that text back as the path for transmitFile.
	 */
	private Label				labelSendbinaryfile		= new Label( "sendbinarylabel" );

	/**
	 * Holds the cable checkboxes; addDLWirklichPanel shows it only when the GUI flow control is
	 * "hardware", because the cable choice only affects the hardware-handshake polling in
	 * downLoad.
	 */
	private Panel				xpanel					= new Panel( new FlowLayout() );

	/**
	 * Each ...exists flag records that its card has been built and registered with main, so the
	 * add...Panel methods build every card once and later calls only show it again.
	 */
	private boolean				PrintPanelexists		= false;

	private boolean				ProduceSWStampexists	= false;

	private boolean				DownloadSelectionPanelexists = false;

	private boolean				DLWirklichexists		= false;

	private boolean				SetSerialPanelexists	= false;

	private boolean				SetRevisionPanelexists	= false;

	private boolean				SetConfigPanelexists	= false;

	private boolean				SendBinaryPanelexists	= false;





	private static String		dlFile					= null;

	/**
	 * Each entry must equal the string that doCommand compares against, because the GUI passes the
	 * selected menu text straight to doCommand.
	 */
	private String				normalCommands[] 	= {"print...",
		 												"get statistics",
														"produce SW-stamp",
														"download",
														"transmit binary file"};
	/**
	 * Appended after normalCommands by getSupportedActions only when expertMode is set.
	 */
	private String				expertCommands[]	= {	"set date & serial number",
			 												"set revision number",
					 										"set configuration byte"};


	
	//choices and options provided by this printer
	
	private String				baudrates[]			= { "2400", "4800", "9600", "19200" };

	/**
	 * Only 8 data bits and 1 stop bit are offered to the GUI, whereas the command-line parser
	 * accepts 7 or 8 data bits and 1 or 2 stop bits.
	 */
	private String				databits[]			= { "8"};

	private String				stopbits[]			= { "1"};

	private String				parity[]			= { "odd", "even", "none" };

	private String				flowcontrol[]		= { "hardware", "Xon / Xoff" };

	// helper
	private ILUGui				main				= null;

	/**
	 * Shared by every operation; replies are taken from its inputBuffer and inputLength fields
	 * after portRead or portReadCount, so code must read them before starting the next exchange.
	 */
	private PrinterUtilsIO			helper				= null;

	/**
	 * Start directory for file dialogs; set from the GUI, to "./" without one, and overwritten by
	 * auswertungCommands.
	 */
	private String				workingDir			= null;

	private String				lastPath			= null;

	/**
	 * False without a GUI and after auswertungCommands runs; it routes outMessage to standard
	 * output, silences textboxAdd and makes produceStamp return at once.
	 */
	private boolean				usegui;

	private Panel				printPanel			= null;

	/**
	 * At 1 or more, stack traces and clearInput diagnostics are printed; the -verbose argument
	 * sets it to 3.
	 */
	private int					verboseLevel		= 0;

	private boolean				expertMode			= false;

	// more download-firmware helper
	private static boolean		isRecoveryDownload	= false;

	/**
	 * Filled by the "add file" button or the download command, emptied by init, and read slot by
	 * slot by downLoad.
	 */
	private FW_FILES_ND77		downloadFiles		= new FW_FILES_ND77();

	static {
		try {
			// Recovery mode is switched on by the system property nd77.recovery.download equal to
			// "true", ignoring case and surrounding spaces; downLoad then keeps going when the
			// start handshake fails instead of aborting.
			String val = System.getProperty( "nd77.recovery.download" );
			if (val != null && val.trim().equalsIgnoreCase( "true" )) {
				isRecoveryDownload = true;
			}
		}
		catch (Exception ex) {
			// do not change value
		}
	}

	/**
	 * Fixed table of up to maxFiles download files in parallel arrays indexed by slot; filled
	 * slots are always contiguous from slot 0 because putAndCheckFile takes the first empty name
	 * and removeFile shifts later slots down, which lets getLength, getFileNames and
	 * getContentDescription stop at the first empty name.
	 */
	private class FW_FILES_ND77 {
		private int			maxFiles	= 10;

		private String[]	filenames	= null;

		private String[]	fileversion	= null;

		private String[]	filedate	= null;

		private String[]	filetype	= null;

		private byte[][]	filedata	= null;

		boolean				initialized	= false;

		/**
		 * Must run before the other methods, which otherwise return their "not initialized" values
		 * (111, false, 0 or the text "not initialized"); calling it again discards the whole
		 * selection.
		 */
		public void init() {
			filenames = new String[maxFiles];
			fileversion = new String[maxFiles];
			filedate = new String[maxFiles];
			filetype = new String[maxFiles];
			filedata = new byte[maxFiles][];
			for (int i = 0; i < maxFiles; i++) {
				filenames[i] = "";
				fileversion[i] = "";
				filedate[i] = "";
				filetype[i] = "";
				filedata[i] = null;
			}
			initialized = true;
		}

		/**
		 * Removes only the first slot whose name equals the given text exactly, so a partial
		 * selection or null returns false and changes nothing. Example: slots a, b, c with b
		 * removed become a, c and an empty last slot.
		 */
		public boolean removeFile(String filename) {
			if (!initialized) return false;
			boolean ret = false;
			if (filename == null) return false;
			for (int i = 0; i < maxFiles; i++) {
				if (filename.compareTo( filenames[i] ) == 0) {
					ret = true;
					filenames[i] = "";
					fileversion[i] = "";
					filedate[i] = "";
					filetype[i] = "";
					filedata[i] = null;
					// Shift every later slot down by one so no gap is left; the last slot is then
					// cleared because its contents were copied to the slot before it.
					for (int n = i + 1; n < maxFiles; n++) {
						filenames[n - 1] = filenames[n];
						fileversion[n - 1] = fileversion[n];
						filedate[n - 1] = filedate[n];
						filetype[n - 1] = filetype[n];
						filedata[n - 1] = filedata[n];
					}
					filenames[maxFiles - 1] = "";
					fileversion[maxFiles - 1] = "";
					filedate[maxFiles - 1] = "";
					filetype[maxFiles - 1] = "";
					filedata[maxFiles - 1] = null;
					break;
				}
			}
			return ret;
		}

		/**
		 * Loads the whole file into memory, checks it and stores it in the first free slot;
		 * returns 0 on success, 1 to 8 for the failures described by
		 * getErrorDescriptionFromPutFile, or 111 when init has not run.
		 */
		public int putAndCheckFile(String filename) {
			if (!initialized) return 111;
			int ret = -1;
			FileInputStream fis = null;
			File lodfile = new File( filename );
			int length = (int)lodfile.length();
			byte[] data = new byte[length];
			String date = "?";
			String type = "";
			String version = "";
			String filetype = "";
			if (filename == null) {
				return 1;
			}// Invalid-Filename
			if (filename.length() < 1) {
				return 1;
			}// Invalid-Filename
			try {
				fis = new FileInputStream( lodfile );
			}
			catch (Exception ex) {
				return 2;
			} // unable to read file
			try {
				ret = fis.read( data );
				// A single read must deliver the full file length; a shorter read is reported as
				// code 4 rather than retried.
				if (ret != length) {
					try {
						fis.close();
					}
					catch (Exception e) {}
					return 4;
				} // unable to read whole file
				fis.close();
			}
			catch (Exception ex) {
				try {
					fis.close();
				}
				catch (Exception e) {}
				return 3;
			} // unable to read file
			// Files under 200 bytes are rejected before the signature test, so the fixed-offset
			// reads below stay inside the data.
			if (length < 200) return 5;

			// Bytes 0 and 4 must both be '$' and bytes 1 to 3 form the type code; unknown codes
			// and a missing '$' both give code 6.
			if (((data[0] == (byte)'$') && (data[4] == (byte)'$'))) {
				type = "" + (char)data[1] + "" + (char)data[2] + "" + (char)data[3] + "";
				if (type.compareTo( "MOD" ) == 0) filetype = "firmware";
				else if (type.compareTo( "FNT" ) == 0) filetype = "characterset";
				else if (type.compareTo( "SFT" ) == 0) filetype = "selftest";
				else if (type.compareTo( "PAR" ) == 0) filetype = "sw-stamp";
				else if (type.compareTo( "SPP" ) == 0) filetype = "spacepage";
				else if (type.compareTo( "FNE" ) == 0) filetype = "asianFont";
				else return 6;
			}
			else return 6;

			// For standard files, scan from index 6 for the three type letters again
			// (data[i-2..i]); the two bytes after them are the version as decimal numbers.
			// Example: "MOD" followed by 0x01 0x0A gives version "1.10", and for MOD files the
			// next ten bytes become the date when they exist, otherwise the date stays "?".
			int i = 6;
			if (filetype.compareTo( "asianFont" ) != 0) { // standard-File
				while (i + 2 < length) { // searching version
					if (((data[i] == data[3]) && (data[i - 1] == data[2]) && (data[i - 2] == data[1]))) {
						version = "" + data[i + 1] + "." + (data[i + 2]) + "";
						if ((type.compareTo( "MOD" ) == 0) && (i + 12 < length)) {
							date = "";
							for (int k = 1; k <= 10; k++)
								date += String.valueOf( (char)data[i + 2 + k] );
						}
						break; // breaks unlabeled WHILE!!!!!
					}
					i++;
				}
			}
			else {
				// Asian font files take the version from bytes 61 and 62, and only when the file
				// is at least 1000 bytes long; a shorter one keeps an empty version and fails with
				// code 7.
				if (length >= 1000) version = "" + data[61] + "." + (data[62]) + "";
			}
			if (version.length() < 1) return 7; //version not found
			// Names are not compared with filled slots, so adding the same file twice occupies two
			// slots and it is downloaded twice.
			int slot = -1;
			for (i = 0; i < maxFiles; i++) {
				if (filenames[i].length() == 0) {
					slot = i;
					break;
				}
			}
			if (slot < 0) return 8; // no free slot for file found
			filenames[slot] = filename;
			filedata[slot] = data;
			fileversion[slot] = version;
			filedate[slot] = date;
			this.filetype[slot] = filetype;

			return 0;
		}

		/**
		 * Because slots are contiguous, the index of the first empty name is the file count; 10
		 * when every slot is filled.
		 */
		public int getLength() {
			int i = 0;
			if (!initialized) return 0;
			for (i = 0; i < maxFiles; i++) {
				if (filenames[i].length() == 0) return i;
			}
			return i;
		}

		public String getContentDescription() {
			int i = 0;
			String text = "";
			if (!initialized) return "not initialized";
			for (i = 0; i < maxFiles; i++) {
				if (filenames[i].length() != 0) {
					text += "Type = "+filetype[i]+ "  Version = " + fileversion[i] + "  date = " + filedate[i] + "\n";
				}
				else return text;
			}
			return text;
		}

		/**
		 * Codes 1 to 8 come from putAndCheckFile; 111 and any other value fall to the default
		 * text.
		 */
		public String getErrorDescriptionFromPutFile(int errorcode) {
			switch (errorcode) {
				case 0:
					return "success\n";
				case 1:
					return "Failure: no filename given\n";
				case 2:
					return "Failure: unable to read file\n";
				case 3:
					return "Failure: exception while reading file\n";
				case 4:
					return "Failure: unexpected end of file\n";
				case 5:
					return "Failure: unexpected file length of file\n";
				case 6:
					return "Failure: invalid file specified\n";
				case 7:
					return "Failure: invalid file, version not found\n";
				case 8:
					return "Failure: too much files given\n";

				default:
					return "Failure: (internal) unknown errorcode";
			}
		}

		/**
		 * One name per line; mouseReleased relies on this to select a whole line and buttonPressed
		 * passes that selection to removeFile.
		 */
		public String getFileNames() {
			int i = 0;
			String text = "";
			if (!initialized) return "not initialized";
			for (i = 0; i < maxFiles; i++) {
				if (filenames[i].length() == 0) return text;
				text += "" + filenames[i] + "\n";
			}
			// all 10 slots filled: the list too (an empty string here left it blank)
			return text;
		}
	}

	/**
	 *@param main				Pointer to interactive dialog (NULL if command-line)
	 *@param logger				logger
	 *@param expert				enables the expert commands
	 *@param verboseLevel		Verbosity used for debugging
	 */
	public PrinterUtilsND77(ILUGui main, ILogger logger, boolean expert, int verboseLevel) {
		this.main = main;
		helper = new PrinterUtilsIO();
		this.verboseLevel = verboseLevel;
		this.expertMode = expert;
		// A null GUI means command-line use: output goes to standard output and relative paths are
		// resolved against the current directory.
		if (main == null) {
			workingDir = "." + File.separator;
			usegui = false;
		}
		else {
			workingDir = main.getWorkingDir();
			usegui = true;
		}
	}

	
	
	/**
	 * Printed by auswertungCommands for the -version argument.
	 */
	public String getPrinterLibVersion(){
		return "LibVersion ND77 = 1.10";
	}

	public void mouseReleased(MouseEvent event) {
		textareaDownloadFiles.getText();
		StringTokenizer st = new StringTokenizer( textareaDownloadFiles.getText(), "\n" );
		String text = "";
		int i = 0;
		int zeilenposition = textareaDownloadFiles.getCaretPosition();
		while (st.hasMoreTokens()) {
			text = st.nextToken();
			if ((i <= zeilenposition) && (i + text.length() >= zeilenposition)) {
				textareaDownloadFiles.setSelectionStart( 3 );
				textareaDownloadFiles.setSelectionEnd( 3 );
				textareaDownloadFiles.select( i, i + text.length() );
				break;
			}
			else i += text.length() + 1;
		}
	}

	public void mousePressed(MouseEvent event) {}

	public void mouseExited(MouseEvent event) {}

	public void mouseEntered(MouseEvent event) {}

	public void mouseClicked(MouseEvent event) {}

	/**
	 * Receives the menu text from getSupportedActions; needs a non-null main, so it is GUI-only.
	 */
	public void doCommand(String commandname) {
		if (commandname.compareTo( "print..." ) == 0) {
			main.setCloseButtonEnable( false );
			addPrintPanel();
			main.showCardOben( "ND77_print..." );
		}
		else if (commandname.compareTo( "get statistics" ) == 0) {
			getStatistics( main.getSelectedPort() );
		}
		else if (commandname.compareTo( "produce SW-stamp" ) == 0) {
			main.setCloseButtonEnable( false );
			addStampPanel();
			main.showCardMain( "ND77_producestamp" );
		}
		else if (commandname.compareTo( "transmit binary file" ) == 0) {
			main.setCloseButtonEnable( false );
			addTransmittBinaryPanel();
			// The transmit card is shown only when a file was chosen; its full path is kept in
			// labelSendbinaryfile for buttonPressed.
			FileDialog fd = new FileDialog( main.getFatherFrame(), "select a binary file" );
			fd.setMode( FileDialog.LOAD );
			fd.setDirectory( workingDir );
			fd.show();
			if (fd.getFile() != null) {
				labelSendbinaryfile.setText( fd.getDirectory().concat( fd.getFile() ) );
				main.showCardOben( "ND77_transmittBinary" );
			}
		}
		else if (commandname.compareTo( "download" ) == 0) {
			main.setCloseButtonEnable( false );
			addDownloadSelectionPanel();
			// Opening the download card resets the file table and its list, so files picked in an
			// earlier session are dropped.
			downloadFiles.init();
			textareaDownloadFiles.setText( "" );
			buttonDownloadAddFile.setEnabled( true );
			main.showCardMain( "ND77_downloadSelection" );
		}
		else if (commandname.compareTo( "set date & serial number" ) == 0) {
			main.setCloseButtonEnable( false );
			addSetSerialPanel();
			main.showCardOben( "ND77_SetSerial" );
			// Shown because the printer accepts date and serial number once and ignores later
			// attempts.
			textboxAdd( "!!!this command is accepted only once and will be ignored afterwards!!!\n\n" );
		}
		else if (commandname.compareTo( "set revision number" ) == 0) {
			main.setCloseButtonEnable( false );
			addSetRevisionPanel();
			main.showCardOben( "ND77_Revision" );
		}
		else if (commandname.compareTo( "set configuration byte" ) == 0) {
			main.setCloseButtonEnable( false );
			addSetConfigPanel();
			main.showCardOben( "ND77_Configuration" );
		}
	}

	/**
	 * Buttons are matched by identity; Ok buttons and their Cancel partners are disabled while the
	 * blocking serial operation runs and re-enabled afterwards.
	 */
	public void buttonPressed(Button b) {
		if (b == b_PrintOk) {
			b_PrintOk.setEnabled( false );
			b_PrintCancel.setEnabled( false );
			doPrintJob( main.getSelectedPort(), ch_Prints.getSelectedItem(), ch_Station.getSelectedItem() );
			b_PrintOk.setEnabled( true );
			b_PrintCancel.setEnabled( true );
		}
		else if (b == b_PrintCancel || b == b_DateSerialCancel || b == b_RevisionCancel || b == b_ConfigCancel
				|| b == b_ProduceCancel || b == b_DownloadNein || b == buttonDownloadNein1 || b == buttonSendBinaryCancel) {
			// Every cancel button just returns to the main card; none of them resets the file
			// table or other state.
			main.showMain();
		}
		else if (b == b_ProduceOk) {
			// The density index from ch_density becomes the density byte of the stamp file.
			produceStamp( tf_produceOpenBMP.getText(), tf_produceProduce.getText().concat( ".LOD" ), ch_density.getSelectedIndex() );
			main.showMain();
		}
		else if (b == b_ProduceSuchen) {
			String filepath = null;
			FileDialog fd = new FileDialog( main.getFatherFrame(), "open bitmap (*.bmp)" );
			fd.setMode( FileDialog.LOAD );
			fd.setDirectory( "." );
			fd.show();
			if (fd.getDirectory().compareTo( "." ) != 0) {
				filepath = fd.getDirectory();
			}
			if (fd.getFile() != null) {
				filepath = filepath.concat( fd.getFile() );
			}
			if (filepath != null) tf_produceOpenBMP.setText( filepath );
		}
		else if (b == buttonSendBinaryOk) {
			buttonSendBinaryOk.setEnabled( false );
			buttonSendBinaryCancel.setEnabled( false );
			transmitFile( main.getSelectedPort(), labelSendbinaryfile.getText() );
			buttonSendBinaryOk.setEnabled( true );
			buttonSendBinaryCancel.setEnabled( true );
		}
		else if (b == b_DownloadJa) {
			b_DownloadJa.setEnabled( false );
			b_DownloadNein.setEnabled( false );
			// Handshake text comes from the GUI flow-control choice and the cable flag from the
			// RTS/CTS checkbox; the empty string fills the dlFile parameter, which downLoad does
			// not read.
			downLoad( main.getSelectedPort(), main.getSelectedFlowControl(), "", cb_RTSCTScable.getState() );
			b_DownloadJa.setEnabled( true );
			b_DownloadNein.setEnabled( true );
			main.showMain();
		}
		else if (b == buttonDownloadNext) {
			// With no files selected, the user is sent back to the main card instead of the
			// confirmation card.
			if (downloadFiles.getLength() < 1) {
				outMessage( "no files for downlaod selected\n" );
				main.showMain();
			}
			else {
				addDLWirklichPanel();
				textareaFileinfo.setText( "" + downloadFiles.getContentDescription() + "" );
				main.showMain();
				main.showCardOben( "ND77_wirklich" );
			}
		}
		else if (b == b_DateSerialOk) {
			b_DateSerialOk.setEnabled( false );
			b_DateSerialCancel.setEnabled( false );
			setDateAndSerial( main.getSelectedPort(), tf_Date.getText(), tf_Number.getText() );
			main.showMain();
			b_DateSerialOk.setEnabled( true );
			b_DateSerialCancel.setEnabled( true );
		}
		else if (b == buttonDownloadRemoveFile) {
			// The selection is the whole line set by mouseReleased; the list is then rebuilt from
			// the table so it matches the shifted slots.
			downloadFiles.removeFile( textareaDownloadFiles.getSelectedText() );
			textareaDownloadFiles.setText( downloadFiles.getFileNames() );
		}
		else if (b == buttonDownloadAddFile) {
			FileDialog fd = new FileDialog( main.getFatherFrame(), "select a firmware file (*.LOD)" );
			fd.setMode( FileDialog.LOAD );
			fd.setDirectory( workingDir );
			// The directory of the last successful pick is memorized under ND77DLDIR and reused
			// only while it still exists.
			String tmpDir = main.getMemorizedProperty( "ND77DLDIR" );
			if (tmpDir != null) {
				if (new File( tmpDir ).exists()) fd.setDirectory( tmpDir );
			}
			fd.show();
			if (fd.getFile() != null) {
				textareaDownloadFiles.setText( "" );
				main.memorizeProperty( "ND77DLDIR", fd.getDirectory() );
				int ret = downloadFiles.putAndCheckFile( fd.getDirectory().concat( fd.getFile() ) );
				if (ret != 0) {
					outMessage( "" + downloadFiles.getErrorDescriptionFromPutFile( ret ) + "\n" );
					main.showMain();
					return;
				}
				else {
					textareaDownloadFiles.setText( downloadFiles.getFileNames() );
				}
			}
		}
		else if (b == b_RevisionOk) {
			b_RevisionOk.setEnabled( false );
			b_RevisionCancel.setEnabled( false );
			setRevision( main.getSelectedPort(), tf_Revision.getText() );
			main.showMain();
			b_RevisionOk.setEnabled( true );
			b_RevisionCancel.setEnabled( true );
		}
		else if (b == b_ConfigOk) {
			b_ConfigOk.setEnabled( false );
			b_ConfigCancel.setEnabled( false );
			setConfig( main.getSelectedPort(), tf_Config.getText() );
			main.showMain();
			b_ConfigOk.setEnabled( true );
			b_ConfigCancel.setEnabled( true );
		}
	}
	
	public String[] getSupportedBaudrates(){
		return baudrates;
	}
	public String[] getSupportedDatabits(){
		return databits;
	}
	public String[] getSupportedStopbits(){
		return stopbits;
	}
	public String[] getSupportedParities(){
		return parity;
	}
	public String[] getSupportedHandshakes(){
		return flowcontrol;
	}
	/**
	 * Builds a fresh array each call: the normal commands first, followed by the expert commands
	 * when expertMode is set; the parameters do not influence the result.
	 */
	public String[] getSupportedActions(String actionthread, String selectedChoice){
		String[] ret = null;
		if(expertMode)
			ret = new String[normalCommands.length+expertCommands.length];
		else
			ret = new String[normalCommands.length];
		for(int i=0; i<normalCommands.length; i++)
			ret[i]=normalCommands[i];
		if(expertMode)
			for(int i=0; i<expertCommands.length; i++)
				ret[normalCommands.length+i]=expertCommands[i];
		return ret;
	}
	/**
	 * Command-line entry: args[argIndex] is -?, -help, -version, optionally -verbose, or
	 * -port:NAME(settings), and every later argument must be -command:...; returns 0 on success
	 * and 1 on errors, except that getFWversion returns 0 or 1 from its reply and download returns
	 * downLoad's 0, 1 or 2.
	 */
	public int auswertungCommands(String[] args, int argIndex, String workingdir) {
		this.workingDir = workingdir;
		int ret = 0;
		String delim = ",";
		String flowhardwareDSRString = "";
		String binaryfileforselect = "";
		String binaryfileforreading = "";
		String binaryfilepath = "";
		String filename = "";
		long serial = 0;
		long starttime = 0;
		String configbyte = "";
		String configfile = "";
		String revisionno = "";
		String transmitfile = "";
		String date = "";
		String serialno = "";

		starttime = System.currentTimeMillis();


		usegui = false;

		String port = "COM1";

		String baudr = "";

		String parit = "";

		String databit = "";

		String stopbi = "";

		String flowco = "";

		try {
			if (((args[argIndex].compareTo( "-?" ) == 0) || (args[argIndex].compareTo( "-help" ) == 0))) {
				outMessage( HELP_STRING );
				return 0;
			}
			else if((args[argIndex].startsWith( "-verbose" )!=false)){
				// -verbose stands before -port: the port is the next argument
				verboseLevel = 3;
				argIndex++;
			}if (args[argIndex].compareTo( "-version" ) == 0) {
				outMessage( "\n"+getPrinterLibVersion()+"\n\n" );
				return 0;				
			}
			else{
				// Drops the first six characters, the length of "-port:". Example:
				// "-port:COM3(9600,O,8,1,R)" leaves "COM3(9600,O,8,1,R)".
				port = args[argIndex].substring( 6 );

				// The loop runs its body once: it either breaks on a COM or /dev/ttyS prefix or
				// returns 1.
				while (true) {
					if (port.startsWith( "COM" ) || port.startsWith( "/dev/ttyS" )) break;
					outMessage( "Error in commandline (-port): \"COM\" or \"/dev/ttyS\" expected\n" );
					return 1;
				}

				
				String temp = "";
				int pos = port.indexOf( "(" );
				// Zero or less means no "(" or nothing before it, so there is no port name to
				// open.
				if (pos <= 0) {
					outMessage( "Error in commandline (-port): \"(\" expected\n" );
					return 1;
				}
				temp = port.substring( pos+1 );
				port = port.substring( 0, pos );
	
				// The settings must be single characters separated by single commas after the baud
				// rate. Example: temp "9600,O,8,1,R)" gives pos 4, baud "9600", parity "O",
				// databits "8", stopbits "1" and flow "R".
				pos = temp.indexOf( "," );
				baudr = temp.substring( 0, pos );
				parit = temp.substring( pos+1, pos+2 );
				databit = temp.substring( pos+3, pos+4 );
				stopbi = temp.substring( pos+5, pos+6 );
				flowco = temp.substring( pos+7, pos+8 );
	
				if (!((baudr.compareTo( "2400" ) == 0) || (baudr.compareTo( "4800" ) == 0) || (baudr.compareTo( "9600" ) == 0) || (baudr
						.compareTo( "19200" ) == 0))) {
					outMessage( "Error in commandline (-port): unsupported baudrate\n" );
					return 1;
				}
	
				if (!((parit.compareTo( "N" ) == 0) || (parit.compareTo( "E" ) == 0) || (parit.compareTo( "O" ) == 0))) {
					outMessage( "Error in commandline (-port): unsupported parity\n" );
					return 1;
				}
	
				if (!((databit.compareTo( "7" ) == 0) || (databit.compareTo( "8" ) == 0))) {
					outMessage( "Error in commandline (-port): unsupported databits\n" );
					return 1;
				}
	
				if (!((stopbi.compareTo( "1" ) == 0) || (stopbi.compareTo( "2" ) == 0))) {
					outMessage( "Error in commandline (-port): unsupported stopbits\n" );
					return 1;
				}
	
				if (!((flowco.compareTo( "R" ) == 0) ||
						(flowco.compareTo( "X" ) == 0) || (flowco.compareTo( "D" ) == 0))) {
					outMessage( "Error in commandline (-port): unsupported flowcontrol\n" );
					return 1;
				}
			}
		}
		catch (Exception ex) {
			// Any index or substring exception in the parsing above, such as a missing argument or
			// a short settings string, ends here as a -port error.
			outMessage( "Error in commandline (-port)\n" );
			return 1;
		}
		// command
		String[] cmds = null;
		int aa = 0;
		try {
			// Sized for all remaining arguments; aa counts how many command strings were actually
			// filled.
			cmds = new String[args.length - argIndex - 1];
			for (int i = argIndex + 1; i < args.length; i++) {
				if (args[i].startsWith( "-command:" )) {
					cmds[aa] = args[i].substring( "-command:".length() );
					aa++;
				}
				else {
					outMessage( "Error in commandline: -port:(...) has to be followed by -command...\n" );
					return 1;
				}
			}

			// First pass only checks commands and extracts their arguments without touching the
			// port, so a malformed command is reported before anything is sent to the printer.
			for (int i = 0; i < aa; i++) {
				String kommando1 = cmds[i];

				if (kommando1.startsWith( "setRevisionNo" )) {
					// Strips the name plus "(" and the last character. Example:
					// "setRevisionNo(12)" gives "12".
					revisionno = kommando1.substring( "setRevisionNo".length() + 1, kommando1.length() - 1 );
				}
				else if (kommando1.startsWith( "setConfigByte" )) {
					// At least the name plus "(", one character and ")" is required. Example:
					// "setConfigByte(5)" is 13 + 3 = 16 characters.
					if (kommando1.length() < "setConfigByte".length() + 3) {
						outMessage( "Error in commandline: invalid config byte\n" );
						return 1;
					}
					configbyte = kommando1.substring( "setConfigByte".length() + 1, kommando1.length() - 1 );
				}
				else if (kommando1.startsWith( "transmitFile" )) {
					// The file is only opened and closed here to prove it is readable;
					// transmitFile reads it again later.
					transmitfile = kommando1.substring( "transmitFile".length() + 1, kommando1.length() - 1 );

					FileInputStream fis = null;
					try {
						File dlFile = new File( transmitfile );
						fis = new FileInputStream( dlFile );
						fis.close();
					}
					catch (Exception e) {
						outMessage( "Error in commandline: no valid filename given, cannot open \"" + transmitfile + "\"\n" );
						return 1;
					}
				}
				else if (kommando1.startsWith( "setDateAndSerialNo" )) {
					// Splits at the first comma. Example:
					// "setDateAndSerialNo(31/12/2001,12345678)" gives date "31/12/2001" and serial
					// "12345678"; their validation happens in setDateAndSerial.
					int length = "setDateAndSerialNo".length();
					if (kommando1.length() < length + 3) {
						outMessage( "Error in commandline: setDateAndSerial\n" );
						return 1;
					}
					String help = kommando1.substring( length + 1, kommando1.length() - 1 );
					if (help.indexOf( "," ) == -1) {
						outMessage( "Error in commandline: setDateAndSerial\n" );
						return 1;
					}
					serialno = help.substring( help.indexOf( "," ) + 1 );
					date = help.substring( 0, help.indexOf( "," ) );
				}
				else if (kommando1.startsWith( "download" )) {
					// Each download command resets the table, then adds its comma-separated files
					// in order; the first file that putAndCheckFile rejects ends the parse with 1.
					downloadFiles.init();
					int length = "download".length();
					if (kommando1.length() < length + 3) {
						outMessage( "Error in commandline: file for download expected\n" );
						return 1;
					}
					String help = kommando1.substring( length + 1, kommando1.length() - 1 );
					StringTokenizer st = new StringTokenizer( help, delim );
					int count = st.countTokens();
					for (int n = 1; n <= count; n++) {
						String helpfilenamewaehrend = st.nextToken();
						int ret1 = downloadFiles.putAndCheckFile( helpfilenamewaehrend );
						if (ret1 != 0) {
							outMessage( "Error in commandline: download: "
								+ downloadFiles.getErrorDescriptionFromPutFile( ret1 ) + "\n" );
							return 1;
						}

					}
				}
				else if (kommando1.startsWith( "testprint" )) {
					// Exact lengths reject suffixed forms: "testprint" has 9, "getPrinterType" 14
					// and "getFWversion" 12 characters.
					if (kommando1.length() != 9) {
						outMessage( "Error in commandline: unknown command\n" );
						return 1;
					}
				}
				else if (kommando1.startsWith( "getPrinterType" )) {
					if (kommando1.length() != (14)) {
						outMessage( "Error in commandline: unknown command\n" );
						return 1;
					}
				}
				else if (kommando1.startsWith( "getFWversion" )) {
					if (kommando1.length() != (12)) {
						outMessage( "Error in commandline: unknown command\n" );
						return 1;
					}
				}
				else if (kommando1.compareTo( "getStatistics" ) == 0) {
				}
				else {
					outMessage( "Error in commandline: unknown command\n" );
					return 1;
				}
			}
		}
		catch (Exception e) {
			if (verboseLevel>0) e.printStackTrace();
			outMessage( "Error in commandline (-command)\n" );
			return 1;
		}
		// Numeric codes for the helper: parity 1 none, 2 odd, 3 even; validated letters always
		// overwrite these defaults.
		int datenbits = 8;
		int parity = 2; // 1 no 2 odd 3 even
		boolean dtrdsrcablebool = true;
		int flowcontrol = -1;
		int handshakeDaten = -1;

		if (parit.compareTo( "N" ) == 0) {
			parity = 1;
		}
		if (parit.compareTo( "E" ) == 0) {
			parity = 3;
		}
		if (parit.compareTo( "O" ) == 0) {
			parity = 2;
		}
		if (databit.compareTo( "7" ) == 0) {
			datenbits = 7;
		}
		if (databit.compareTo( "8" ) == 0) {
			datenbits = 8;
		}
		// Stop bits end up in the variable named flowcontrol, which is passed in the fourth
		// position of RS232Params.
		if (stopbi.compareTo( "1" ) == 0) {
			flowcontrol = 1;
		}
		if (stopbi.compareTo( "2" ) == 0) {
			flowcontrol = 2;
		}
		// R and D both give handshake code 0; they differ only in dtrdsrcablebool, which becomes
		// downLoad's cablebool: true (R) polls DSR, false (D) polls CTS.
		if (flowco.compareTo( "R" ) == 0) {
			dtrdsrcablebool = true;
			handshakeDaten = 0;
		}
		if (flowco.compareTo( "D" ) == 0) {
			dtrdsrcablebool = false;
			handshakeDaten = 0;
		}
		if (flowco.compareTo( "X" ) == 0) {
			handshakeDaten = FLOW_XON_XOFF_INOUT;
		}
		int baudrate = Integer.parseInt( baudr );

		// Stored under the port name so that connect and downLoad, which look settings up by port,
		// use these values.
		setRS232Params( port, new RS232ParameterFactory.RS232Params( baudrate, datenbits, parity, flowcontrol, handshakeDaten ) );
		// Second pass runs the commands: the first of setRevisionNo, testprint, getFWversion,
		// download, setDateAndSerialNo, setConfigByte or getStatistics returns at once, so
		// commands after it are not run; getPrinterType and transmitFile continue with the next
		// command.
		for (int i = 0; i < aa; i++) {
			String kommando = cmds[i];
			if (kommando.startsWith( "setRevisionNo" )) {
				ret = setRevision( port, revisionno );
				return ret;
			}
			else if (kommando.startsWith( "testprint" )) {
				ret = doPrintJob( port, "testprint", "receipt" );
				return ret;
			}
			else if (kommando.startsWith( "getPrinterType" )) {
				outMessage( "getPrinterType" );
				int printermodel = getPrinterType( port );

				outMessage( "   done\n" );
			}
			else if (kommando.startsWith( "getFWversion" )) {
				int ii = 0;
				String revision = "";
				outMessage( "\n******************* get firmware version ND77 *******************\n\n" );
				if (!connect( port )) {
					outMessage( "cannot open port\n" );
					return 1;
				}
				helper.portWrite( SELECT_DEVICE_PRINTER, 1000 );
				helper.portWrite( DISABLE_ASB, 1000 );
				helper.portWrite( INITIALIZE_PRINTER, 1000 );
				helper.setDTR( true );
				// Zeroing inputLength and draining pending bytes for 500 ms before GET_FW_VERSION
				// leaves only the version reply for the following one-second read.
				helper.inputLength = 0;
				// portRead returns nothing: the reply is left in helper.inputBuffer/inputLength.
				helper.portRead( 500 );
				helper.portWrite( GET_FW_VERSION, 1000 );
				helper.portRead( 1000 );
				if (helper.closePort()) outMessage( "" + port + " closed\n" );

				// A one-byte reply is printed as a signed Java byte (0x85 shows as -123) and makes
				// the method return 0; any other reply length returns 1.
				if (helper.inputLength == 1) {
					revision = "firmware version=" + helper.inputBuffer[0] + "\n";
					outMessage( revision );
					if ((helper.inputBuffer[0] & 0x00FF) >= 0) {
						handshakeDaten = 0;
					}
					else {
						handshakeDaten = 1;
					}
				}
				else {
					outMessage( "FAILURE: cannot get firmware version.\n" );
					if (verboseLevel >= 1) outMessage( "Received " + helper.inputLength + " bytes.\n" );
					handshakeDaten = 1;
				}
				return handshakeDaten;
			}
			else if (kommando.startsWith( "download" )) {
				String handsHaken = "";

				// Any handshake other than X is passed as "hardware", which makes downLoad force
				// flow code 0 and poll DSR or CTS before each write.
				if (flowco.compareTo( "X" ) != 0) {
					handsHaken = "hardware";
				}
				int erg = downLoad( port, handsHaken, "", dtrdsrcablebool );
				return erg;
			}
			else if (kommando.startsWith( "setDateAndSerialNo" )) {
				ret = setDateAndSerial( port, date, serialno );
				return ret;
			}
			else if (kommando.startsWith( "setConfigByte" )) {
				ret = setConfig( port, configbyte );
				return ret;
			}
			else if (kommando.startsWith( "getStatistics" )) {
				ret = getStatistics( port );
				return ret;
			}
			else if (kommando.startsWith( "transmitFile" )) {
				if (transmitFile( port, transmitfile ) != 0) return 1;
			}
		}
		return ret;
	}

	/**
	 * Keeps the two cable checkboxes opposite: selecting RTS/CTS clears DTR/DSR, deselecting it
	 * sets DTR/DSR, and the same the other way round.
	 */
	public void itemStateChanged(ItemEvent ev) {
		// needed for treatment of checkboxes
		Object source = ev.getSource();
		if (source instanceof Checkbox) {
			Checkbox sgb = (Checkbox)source;
			if (sgb == cb_RTSCTScable) {
				if (ev.getStateChange() == ItemEvent.SELECTED) {
					cb_DTRDSRcable.setState( false );
				}
				else {
					cb_DTRDSRcable.setState( true );
				}
			}
			else if (sgb == cb_DTRDSRcable) {
				if (ev.getStateChange() == ItemEvent.SELECTED) {
					cb_RTSCTScable.setState( false );
				}
				else {
					cb_RTSCTScable.setState( true );
				}
			}
		}
	}

	private void addPrintPanel() {
		// Built once, because building again would add the choice items a second time and register
		// the buttons with main again.
		if (!PrintPanelexists) {
			printPanel = new Panel( new GridLayout( 3, 1 ) );
			Panel panel1 = new Panel( new FlowLayout() );
			Panel panel2 = new Panel( new FlowLayout() );
			Panel panel3 = new Panel( new GridLayout( 1, 4, 20, 20 ) );
			printPanel.add( panel1 );
			printPanel.add( panel2 );
			printPanel.add( panel3 );
			panel1.add( ch_Prints );
			panel2.add( new Label( "on" ) );
			panel2.add( ch_Station );
			panel2.add( new Label( "station" ) );
			panel3.add( new Label( "" ) );
			panel3.add( b_PrintOk );
			panel3.add( b_PrintCancel );
			panel3.add( new Label( "" ) );
			ch_Prints.add( "testprint" );
			ch_Prints.add( "print spacepage" );
			ch_Prints.add( "print message box" );
			ch_Prints.addItemListener( this );
			ch_Station.add( "receipt" );
			ch_Station.add( "journal" );
			ch_Station.add( "document" );
			main.addActionListener( b_PrintOk );
			main.addActionListener( b_PrintCancel );
			main.addCardOben( "ND77_print...", printPanel );
			PrintPanelexists = true;
		}
		itemStateChanged( new ItemEvent( ch_Prints, 1, ch_Prints.getSelectedItem(),
																ItemEvent.SELECTED ) );
	}

	private void addTransmittBinaryPanel() {
		if (!SendBinaryPanelexists) {
			Panel tensidepanel = new Panel( new GridLayout( 2, 1, 2, 2 ) );
			Panel tensidepanel1 = new Panel( new FlowLayout() );
			Panel tensidepanel2 = new Panel( new GridLayout( 1, 2, 2, 2 ) );
			tensidepanel.add( tensidepanel1 );
			tensidepanel.add( tensidepanel2 );
			tensidepanel1.add( new Label( "send the content of" ) );
			tensidepanel1.add( labelSendbinaryfile );
			tensidepanel1.add( new Label( "to ND77" ) );
			tensidepanel2.add( buttonSendBinaryOk );
			tensidepanel2.add( buttonSendBinaryCancel );
			main.addActionListener( buttonSendBinaryOk );
			main.addActionListener( buttonSendBinaryCancel );
			main.addCardOben( "ND77_transmittBinary", tensidepanel );
			SendBinaryPanelexists = true;
		}
	}

	private void addStampPanel() {
		if (!ProduceSWStampexists) {
			FramePanel tensidepanel = new FramePanel( new GridLayout( 5, 1 ) );
			tensidepanel.setTitle( "produce SW-stamp ND77" );
			Panel tensidepanel1 = new Panel( new FlowLayout() );
			tensidepanel1.add( "East", new Label( "bitmap(*.bmp)" ) );
			tensidepanel1.add( "Center", tf_produceOpenBMP );
			tensidepanel1.add( b_ProduceSuchen );
			tensidepanel.add( tensidepanel1 );
			Panel tensidepanel2 = new Panel( new FlowLayout() );
			tensidepanel2.add( "East", new Label( "save as" ) );
			tensidepanel2.add( tf_produceProduce );
			tensidepanel2.add( new Label( ".LOD" ) );
			tf_produceProduce.setText( "STAMP01" );
			tensidepanel.add( tensidepanel2 );
			Panel tensidepanel3 = new Panel( new FlowLayout() );
			tensidepanel3.add( "East", new Label( "density" ) );
			tensidepanel3.add( ch_density );
			ch_density.add( "normal" );
			ch_density.add( "high" );
			tensidepanel.add( tensidepanel3 );
			Panel tensidepanel4 = new Panel( new GridLayout( 1, 5, 0, 50 ) );
			tensidepanel4.add( new Label( "" ) );
			tensidepanel4.add( b_ProduceOk );
			tensidepanel4.add( new Label( "" ) );
			tensidepanel4.add( b_ProduceCancel );
			tensidepanel4.add( new Label( "" ) );
			tensidepanel.add( tensidepanel4 );
			tensidepanel.add( new Label( "" ) );
			main.addActionListener( b_ProduceSuchen );
			main.addActionListener( b_ProduceOk );
			main.addActionListener( b_ProduceCancel );
			main.addCardMain( "ND77_producestamp", tensidepanel );
			ProduceSWStampexists = true;
		}
	}

	/**
	 * The confirmation card is built once, but xpanel's visibility is recomputed on every call so
	 * it follows the current flow-control choice.
	 */
	private void addDLWirklichPanel() {
		if (!DLWirklichexists) {
			FramePanel tensidepanel = new FramePanel( new GridLayout( 3, 1 ) );
			Panel tensidepanel1 = new Panel( new BorderLayout() );
			Panel tensidepanel2 = new Panel( new GridLayout( 1, 5 ) );
			tensidepanel.setTitle( " download the following modules? " );
			tensidepanel.add( tensidepanel1 );
			tensidepanel.add( xpanel );
			tensidepanel.add( tensidepanel2 );
			tensidepanel1.add( textareaFileinfo );
			textareaFileinfo.setEditable( false );
			xpanel.add( new Label( "select your type of cable: " ) );
			xpanel.add( cb_RTSCTScable );
			xpanel.add( new Label( "   " ) );
			xpanel.add( cb_DTRDSRcable );
			xpanel.add( new Label( "               " ) );
			// Starts with RTS/CTS checked and DTR/DSR clear, the pairing itemStateChanged keeps
			// from then on.
			cb_RTSCTScable.setState( true );
			cb_DTRDSRcable.setState( false );
			cb_RTSCTScable.addItemListener( this );
			cb_DTRDSRcable.addItemListener( this );
			tensidepanel2.add( new Label( "  " ) );
			tensidepanel2.add( b_DownloadJa );
			tensidepanel2.add( new Label( "  " ) );
			tensidepanel2.add( b_DownloadNein );
			tensidepanel2.add( new Label( "  " ) );
			main.addActionListener( b_DownloadJa );
			main.addActionListener( b_DownloadNein );
			main.addCardOben( "ND77_wirklich", tensidepanel );
			DLWirklichexists = true;
		}
		if (main.getSelectedFlowControl().compareTo( "hardware" ) == 0) {
			xpanel.setVisible( true );
		}
		else {
			xpanel.setVisible( false );
		}
	}

	private void addDownloadSelectionPanel() {
		if (!DownloadSelectionPanelexists) {
			FramePanel tensidepanel = new FramePanel( new GridLayout( 3, 1 ) );
			tensidepanel.setTitle( " firmware download ND77: please choose files for download! " );
			Panel tensidepanel1 = new Panel( new GridLayout( 1, 5, 0, 50 ) );
			tensidepanel1.add( new Label( "" ) );
			tensidepanel1.add( buttonDownloadAddFile );
			tensidepanel1.add( new Label( "" ) );
			tensidepanel1.add( buttonDownloadRemoveFile );
			tensidepanel1.add( new Label( "" ) );
			tensidepanel.add( tensidepanel1 );
			textareaDownloadFiles.setEditable( false );
			textareaDownloadFiles.setFont( new Font( "Courier", 0, 12 ) );
			textareaDownloadFiles.setBackground( Color.white );
			tensidepanel.add( textareaDownloadFiles );
			Panel tensidepanel2 = new Panel( new GridLayout( 1, 5, 0, 50 ) );
			tensidepanel2.add( new Label( "" ) );
			tensidepanel2.add( buttonDownloadNein1 );
			tensidepanel2.add( new Label( "" ) );
			tensidepanel2.add( buttonDownloadNext );
			tensidepanel2.add( new Label( "" ) );
			tensidepanel.add( tensidepanel2 );
			// The mouse listener makes a click select the whole file line that removeFile needs.
			textareaDownloadFiles.addMouseListener( this );
			main.addActionListener( buttonDownloadAddFile );
			main.addActionListener( buttonDownloadRemoveFile );
			main.addActionListener( buttonDownloadNext );
			main.addActionListener( buttonDownloadNein1 );
			main.addCardMain( "ND77_downloadSelection", tensidepanel );
			DownloadSelectionPanelexists = true;
		}
	}

	private void addSetSerialPanel() {
		if (!SetSerialPanelexists) {
			Panel tensidepanel = new Panel( new GridLayout( 3, 1, 2, 2 ) );
			Panel tensidepanel1 = new Panel( new FlowLayout() );
			Panel tensidepanel2 = new Panel( new FlowLayout() );
			Panel tensidepanel3 = new Panel( new GridLayout( 1, 2, 2, 2 ) );
			tensidepanel.add( tensidepanel1 );
			tensidepanel.add( tensidepanel2 );
			tensidepanel.add( tensidepanel3 );
			// With FlowLayout the name strings such as "East" and "LEFT" are ignored, so
			// components appear in the order they are added.
			tensidepanel1.add( "East", l_date );
			tensidepanel1.add( "LEFT", tf_Date );
			tensidepanel2.add( "East", l_sernum );
			tensidepanel2.add( "LEFT", tf_Number );
			tensidepanel3.add( b_DateSerialOk );
			tensidepanel3.add( b_DateSerialCancel );
			main.addActionListener( b_DateSerialOk );
			main.addActionListener( b_DateSerialCancel );
			main.addCardOben( "ND77_SetSerial", tensidepanel );
			SetSerialPanelexists = true;
		}
	}

	private void addSetRevisionPanel() {
		if (!SetRevisionPanelexists) {
			Panel tensidepanel = new Panel( new GridLayout( 2, 1, 2, 2 ) );
			Panel tensidepanel1 = new Panel( new FlowLayout() );
			Panel tensidepanel2 = new Panel( new GridLayout( 1, 2, 2, 2 ) );
			tensidepanel.add( tensidepanel1 );
			tensidepanel.add( tensidepanel2 );
			tensidepanel1.add( "East", new Label( "revision number : " ) );
			tensidepanel1.add( "Left", tf_Revision );
			tensidepanel2.add( b_RevisionOk );
			tensidepanel2.add( b_RevisionCancel );
			main.addActionListener( b_RevisionOk );
			main.addActionListener( b_RevisionCancel );
			main.addCardOben( "ND77_Revision", tensidepanel );
			SetRevisionPanelexists = true;
		}
	}

	private void addSetConfigPanel() {
		if (!SetConfigPanelexists) {
			Panel tensidepanel = new Panel( new GridLayout( 2, 1, 2, 2 ) );
			Panel tensidepanel1 = new Panel( new FlowLayout() );
			Panel tensidepanel2 = new Panel( new GridLayout( 1, 2, 2, 2 ) );
			tensidepanel.add( tensidepanel1 );
			tensidepanel.add( tensidepanel2 );
			tensidepanel1.add( "East", new Label( "config. byte : " ) );
			tensidepanel1.add( "Left", tf_Config );
			tensidepanel2.add( b_ConfigOk );
			tensidepanel2.add( b_ConfigCancel );
			main.addActionListener( b_ConfigOk );
			main.addActionListener( b_ConfigCancel );
			main.addCardOben( "ND77_Configuration", tensidepanel );
			SetConfigPanelexists = true;
		}
	}


	/*
	 * Reads the statistic data of the printer and prints the received bytes
	 * and the dates found in them. Always returns 0.
	 */
	private int getPrinterType(String port) {
		int temp = 0;
		outMessage( "\n*********************** get printer type ***********************\n\n" );
		if (!connect( port )) return 0;
		helper.setDTR( true );
		helper.portWrite( INITIALIZE_PRINTER, 5000 );
		helper.portWrite( SELECT_DEVICE_PRINTER, 5000 );
		// Stale input is discarded first so the read below holds only replies to the three
		// statistics requests.
		clearInput();
		temp = helper.portWrite( GET_STATISTICS_STRING, 3000 );
		if (temp != GET_STATISTICS_STRING.length) {
			outMessage( "write error\n" );
		}

		temp = helper.portWrite( GET_NEXT_STATISTICS_STRING, 3000 );
		if (temp != GET_NEXT_STATISTICS_STRING.length) {
			outMessage( "write error\n" );
		}
		temp = helper.portWrite( GET_NEXT_STATISTICS_STRING, 3000 );
		if (temp != GET_NEXT_STATISTICS_STRING.length) {
			outMessage( "write error\n" );
		}
		// One read of up to five seconds collects the replies to all three requests together.
		helper.portRead( 5000 );
		if (helper.inputLength <= 0) {
			outMessage( "ERROR: no answer of printer; check parameter\n" );
			if (helper.closePort()) outMessage( "" + port + " closed\n" );
			return 0;
		}
		if (helper.closePort()) outMessage( "" + port + " closed\n" );
		outMessage( "received " + helper.inputLength + "\n" );
		outMessage( "received " + new String( helper.inputBuffer ) + "\n" );
		String string1 = "";

		// Tries translatedate at every offset and prints each result; stopping at inputLength - 2
		// keeps i + 1 inside the received bytes.
		for (int i = 0; i < helper.inputLength - 1; i++) {
			string1 = translatedate( helper.inputBuffer, helper.inputLength, i );
			outMessage( "  produktiondate " + string1 + "\n" );
			if (((helper.inputBuffer[i] == LF) && (helper.inputBuffer[i + 1] == 61)) || (helper.inputBuffer[i + 1] == LF && helper.inputBuffer[i] == 61)) {
				outMessage( "  produktiondate iiiiiiiiiii" + i + "\n" );
			}
		}
		return 0;
	}

	/**
	 * prints a given string ( whats found in 'job'( testprint, messagebox...)
	 * on the defined 'station' of a ND77 on the given 'port'
	 *@param    port
	 *@param    job
	 *@param    station
	 *@return   int 0 if success -> no error occurred 1 if failure -> error occurred
	 */
	private int doPrintJob(String port, String job, String station) {
		outMessage( "\n*********************** " + job + " ND77 ***********************\n\n" );
		// Returns 1 only when connect fails; once connected the job is written and 0 is returned
		// without reading any reply.
		if (!connect( port )) return 1;
		helper.portWrite( INITIALIZE_PRINTER, 5000 );
		helper.portWrite( SELECT_DEVICE_PRINTER, 5000 );
		if (job.compareTo( "testprint" ) == 0) {
			// The receipt station is selected first; the document branch then switches to the
			// document station, prints, ejects and selects the receipt station again so later jobs
			// do not go to the document slot.
			helper.portWrite( SELECT_RECEIPT_STATION, 5000 );

			if (station.compareTo( "document" ) == 0) {
				outMessage( "please insert document!\n" );
				helper.portWrite( SELECT_DOCUMENT_STATION, 5000 );
				helper.portWrite( STOP_PRINTING_AT_PAPER_END, 5000 );
				helper.portWrite( SELECT_ALIGNMENT_CENTER, 5000 );
				helper.portWrite( TEST_STRING_1, 5000 );
				helper.portWrite( TEST_STRING_2, 5000 );
				helper.portWrite( SELECT_ALIGNMENT_LEFT, 5000 );
				helper.portWrite( EJECT_DOCUMENT, 5000 );
				helper.portWrite( SELECT_RECEIPT_STATION, 5000 );
			}
			else if (station.compareTo( "journal" ) == 0) {
				helper.portWrite( SELECT_JOURNAL_STATION, 5000 );
				helper.portWrite( SELECT_ALIGNMENT_LEFT, 500 );
				helper.portWrite( PRINT_SW_STAMP, 1000 );
				helper.portWrite( SELECT_ALIGNMENT_CENTER, 500 );
				helper.portWrite( TEST_STRING_1, 5000 );
				helper.portWrite( TEST_STRING_2, 5000 );
				helper.portWrite( SELECT_ALIGNMENT_LEFT, 500 );
				helper.portWrite( LINEFEEDS, 5000 );

			}
			else {
				helper.portWrite( SELECT_ALIGNMENT_LEFT, 500 );
				helper.portWrite( PRINT_SW_STAMP, 1000 );
				helper.portWrite( SELECT_ALIGNMENT_CENTER, 500 );
				helper.portWrite( TEST_STRING_1, 5000 );
				helper.portWrite( TEST_STRING_2, 5000 );
				helper.portWrite( SELECT_ALIGNMENT_LEFT, 500 );
				helper.portWrite( LINEFEEDS, 5000 );

			}

		}
		// The space-page job prints TEST_STRING_2 under each of the four page and font selections,
		// then sends SELECT_PC437 and SELECT_7x9 so the printer is left with those selected rather
		// than the last space page.
		if (job.compareTo( "print spacepage" ) == 0) {
			if (station.compareTo( "document" ) == 0) {
				outMessage( "please insert document!\n" );
				helper.portWrite( SELECT_DOCUMENT_STATION, 5000 );
				helper.portWrite( STOP_PRINTING_AT_PAPER_END, 5000 );
			}
			if (station.compareTo( "journal" ) == 0) {
				helper.portWrite( SELECT_JOURNAL_STATION, 5000 );

			}

			helper.portWrite( SELECT_ALIGNMENT_CENTER, 500 );
			helper.portWrite( SELECT_SPACEPAGE_1_7x9, 5000 );
			helper.portWrite( TEST_STRING_2, 5000 );
			helper.portWrite( SELECT_SPACEPAGE_1_9x9, 5000 );
			helper.portWrite( TEST_STRING_2, 5000 );
			helper.portWrite( SELECT_SPACEPAGE_2_7x9, 5000 );
			helper.portWrite( TEST_STRING_2, 5000 );
			helper.portWrite( SELECT_SPACEPAGE_2_9x9, 5000 );
			helper.portWrite( TEST_STRING_2, 5000 );
			helper.portWrite( SELECT_ALIGNMENT_LEFT, 5000 );
			helper.portWrite( LINEFEEDS, 5000 );
			helper.portWrite( SELECT_PC437, 5000 );
			helper.portWrite( SELECT_7x9, 5000 );
			if (station.compareTo( "document" ) == 0) {
				helper.portWrite( EJECT_DOCUMENT, 5000 );
			}
			// Journal and document jobs switch back to the receipt station at the end.
			if (station.compareTo( "receipt" ) != 0) {
				helper.portWrite( SELECT_RECEIPT_STATION, 5000 );

			}

		}
		if (job.compareTo( "print message box" ) == 0) {

			helper.portWrite( SELECT_RECEIPT_STATION, 5000 );

			if (station.compareTo( "document" ) == 0) {
				outMessage( "please insert document!\n" );
				helper.portWrite( SELECT_DOCUMENT_STATION, 5000 );
				helper.portWrite( STOP_PRINTING_AT_PAPER_END, 5000 );

				// Prints the GUI message area's text, converted with the platform default charset
				// by getBytes; the command line only runs testprint, so this path needs a GUI.
				helper.portWrite( main.getCurrentMessageContent().getBytes(), 10000 );

				helper.portWrite( LINEFEEDS, 5000 );
				helper.portWrite( EJECT_DOCUMENT, 5000 );
				helper.portWrite( SELECT_RECEIPT_STATION, 5000 );
			}
			else if (station.compareTo( "journal" ) == 0) {
				helper.portWrite( SELECT_JOURNAL_STATION, 5000 );

				helper.portWrite( main.getCurrentMessageContent().getBytes(), 10000 );

				helper.portWrite( SELECT_RECEIPT_STATION, 5000 );

			}
			else {
				helper.portWrite( main.getCurrentMessageContent().getBytes(), 10000 );
				helper.portWrite( LINEFEEDS, 5000 );
			}
		}
		if (helper.closePort()) textboxAdd( "" + port + " closed\n" );
		return 0;
	}

	/**
	 * Sets the serial number and production date of the ND77 connected to the
	 * given port.
	 *@param    port
	 *@param    dateString
	 *@param    serialString
	 *@return   int 0 if success -> no error occurred 1 if failure -> error occurred
	 */
	private int setDateAndSerial(String port, String dateString, String serialString) {
		long serial = -1;
		long date = -1;
		outMessage( "\n****** set production date and serialnumber ND77 ******\n" );
		// get serialnumber
		if ((serialString.length() > 10) || (serialString.length() == 0) ||
				(serialString.substring( 0, 1 ).compareTo( "-" ) == 0)) {
			outMessage( "ERROR: invalid serial number\n" );
			return 1;
		}
		// Up to ten characters without a leading '-' pass the first check; parseLong rejects other
		// non-digits and the bound 4294967295 (2^32 - 1) rejects larger ten-digit values such as
		// 9999999999.
		try {
			serial = Long.parseLong( serialString );
			if (serial > (((long)Math.pow( 2, 32 )) - 1)) {
				throw new Exception( "exception" );
			}
		}
		catch (NumberFormatException ex) {
			outMessage( "ERROR: invalid serial number\n" );
			return 1;
		}
		catch (Exception ex) {
			outMessage( "ERROR: invalid serial number\n" );
			return 1;
		}
		// get date as 2 byte word:
		// 1997 + year-7_bits | month-4_bits | day-5_bits
		// year: 0..127
		// month: 1..12
		// day: 1..31
		try {
			// Only the exact form dd/mm/yyyy passes: ten characters with '/' at indices 2 and 5.
			if ((dateString.length() != 10) || (dateString.charAt( 2 ) != '/') || (dateString.charAt( 5 ) != '/')) {
				throw new Exception( "exception" );
			}
			int year = Integer.parseInt( dateString.substring( 6, 10 ) );
			if (year < 1997 || year > (1997 + 127)) {
				throw new Exception( "exception" );
			}
			// Packs year offset, month and day into 16 bits. Example: 31/12/2001 gives 4 * 512 +
			// 12 * 32 + 31 = 2463 = 0x099F; years run from 1997 to 2124.
			date = (year - 1997) * (long)Math.pow( 2, 9 ); // shift left 9 bits
			int month = Integer.parseInt( dateString.substring( 3, 5 ) );
			if (month < 1 || month > 12) {
				throw new Exception( "exception" );
			}
			date += month * (long)Math.pow( 2, 5 ); // shift left 5 bits
			int day = Integer.parseInt( dateString.substring( 0, 2 ) );
			if (day < 1 || day > 31) {
				throw new Exception( "exception" );
			}
			date += day;
		}
		catch (Exception ex) {
			outMessage( "ERROR: invalid date\n" );
			return 1;
		}
		outMessage( "HINT: This command can be performed once only and will be ignored afterwards.\n" );
		if (!connect( port )) return 1;
		outMessage( "  try to set serial number to " + putpoints( serial ) + "\n" );
		outMessage( "  try to set production date to  " + dateString + "\n" );
		helper.portWrite( INITIALIZE_PRINTER, 1000 );
		/*
		 * {0x1B, 0x91, 'P', 'R', 'T', ' ', 0x07, 0, 0x01, date1, date2, sn1, sn2,
		 * sn3, sn4}
		 */
		byte[] timeData = { 0x1B, (byte)0x91, 'P', 'R', 'T', ' ', 0x7, 0x0, 0x1, (byte)(date / 256), (byte)(date % 256),
				(byte)(serial / (256 * 256 * 256)), (byte)((serial & 0x00FFFFFF) / (256 * 256)),
				(byte)((serial & 0x00000000FFFF) / 256), (byte)(serial & 0x00000000000000FF) };
		// The date follows as high then low byte and the serial as four big-endian bytes. Example:
		// 12345678 = 0x00BC614E is sent as 0x00, 0xBC, 0x61, 0x4E.
		helper.portWrite( timeData, 1000 );
		outMessage( "done.\n" );
		// No reply is read, so "done." only means the bytes were written; the printer keeps the
		// first values it accepted.
		if (helper.closePort()) outMessage( "" + port + " closed\n" );
		return 0;
	}

	/**
	 * Writes a new configuration byte to the ND77 connected to the given port.
	 *@param    port
	 *@param    configStringvalue
	 *@return   int 0 if success -> no error occurred 1 if failure -> error occurred
	 */
	private int setConfig(String port, String configStringvalue) {
		outMessage( "\n****** set configuration byte ND77 ******\n" );
		long configvalue = 0;
		try {
			// Accepted values have a zero high nibble and not both low bits set. Examples: 5
			// (0101) passes, 3 fails on the low bits, 16 fails on the high nibble.
			configvalue = Long.parseLong( configStringvalue );
			if (configvalue < 0 || configvalue > 255) {
				throw new Exception( "exception" );
			}
			// high nibble must be 0 and the two lowest bits must not both be set
			if (((configvalue & 0xF0) != 0) || ((configvalue & 0x03) == 0x03)) {
				throw new Exception( "exception" );
			}
		}
		catch (Exception ex) {
			outMessage( "ERROR: invalid configuration byte specified, see documentation!\n" );
			return 1;
		}
		outMessage( "  set configuration byte to " + (byte)(configvalue & 0x0F) + "\n" );
		if (!connect( port )) return 1;

		// Same frame as setRevision apart from the byte before the value (0x04 here, 0x03 there);
		// only the low nibble is sent, which the checks above have already limited.
		byte[] configData = { 0x1B, (byte)0x91, 'P', 'R', 'T', ' ', 0x02, 0x00, 0x04, (byte)(configvalue & 0x0F) };
		helper.portWrite( INITIALIZE_PRINTER, 1000 );
		helper.portWrite( configData, 1000 );
		if (helper.closePort()) outMessage( "" + port + " closed\n" );
		return 0;
	}

	/**
	 * Sets the revision number of the ND77 connected to the given port.
	 *@param    port
	 *@param    revisionStringvalue
	 *@return   int 0 if success -> no error occurred 1 if failure -> error occurred
	 */
	private int setRevision(String port, String revisionStringvalue) {
		long revisionvalue = 0;
		outMessage( "\n**** set revision number ND77 ****\n\n" );
		try {
			// Any value from 0 to 255 is accepted; parse failures and out-of-range values give the
			// same error and return 1.
			revisionvalue = Long.parseLong( revisionStringvalue );
			if (revisionvalue < 0 || revisionvalue > 255) {
				throw new Exception( "exception" );
			}

		}
		catch (Exception ex) {
			outMessage( "ERROR: invalid revision number\n" );
			return 1;
		}
		outMessage( "  set revision number to " + putpoints( revisionvalue ) + "\n" );
		if (!connect( port )) return 1;

		byte[] configData = { 0x1B, (byte)0x91, 'P', 'R', 'T', ' ', 0x02, 0x00, 0x03, (byte)(revisionvalue & 0xFF) };
		helper.portWrite( INITIALIZE_PRINTER, 1000 );
		helper.portWrite( configData, 1000 );
		if (helper.closePort()) outMessage( "" + port + " closed\n" );

		outMessage( "done.\n" );
		return 0;
	}

	/**
	 * The data in the monochrome bitmap in given file will be converted
	 * to an ND77 stamp LOD file.
	 *@param    bmpfilename  the filename of the bitmap file, possible with
	 *      path (ex. "test.bmp")
	 *@param    lodfilename  the filename we want to save the converted
	 *      bitmapfile with
	 *@param    density      print density of the stamp (0 = normal, 1 = high)
	 */
	private void produceStamp(String bmpfilename, String lodfilename, int density) {
		int i = 0, k = 0;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		File bmpfile = null;
		File lodfile = null;
		int[] bytelength = new int[2];
		int bmpfilelength = 0, width = 0, height = 0;

		// Stamp creation reads GUI fields and returns at once in command-line mode.
		if (!usegui) return;

		if (bmpfilename == null) {
			outMessage( "please choose a bitmap file!\n" );
			return;
		}
		if (bmpfilename.compareTo( "" ) == 0) {
			outMessage( "please choose a bitmap file!\n" );
			return;
		}

		if (lodfilename == null) {
			outMessage( "please enter a name for the LOD-file\n" );
			return;
		}
		if (lodfilename.compareTo( "" ) == 0) {
			outMessage( "please enter a name for the LOD-file\n" );
			return;
		}
		try {
			bmpfile = new File( bmpfilename );
			fis = new FileInputStream( bmpfile );
		}
		catch (Exception ex) {
			PrinterUtilsIO.error( ex );
			outMessage( "Error: can not open " + bmpfilename + "\n" );
			return;
		}
		try {
			// read Signature and test if the file is a BMP-file
			// "BM" means bitmap
			if (((i = fis.read()) != 'B')) {
				outMessage( "Error: \"" + bmpfilename + "\"  is no bitmap file!\n" );
				fis.close();
				return;
			}
			if (((i = fis.read()) != 'M')) {
				outMessage( "Error: \"" + bmpfilename + "\"  is no bitmap file!\n" );
				fis.close();
				return;
			}
			// skip this field
			fis.skip( 8 );
			// The four bytes at offset 10 are, per the BMP format, the offset of the pixel data;
			// the header checks consume exactly 50 bytes, so the later skip of bmpfilelength - 50
			// lands on the first pixel row.
			bmpfilelength = 0;
			// Little-endian accumulation: k runs 1, 256, 65536, 16777216. Example: bytes 0x3E 0x00
			// 0x00 0x00 give 62; read returning -1 at end of file makes the sum negative, which is
			// caught at once.
			for (i = 1, k = 1; i <= 4; i++, k *= 256) {
				bmpfilelength += (fis.read()) * k;
				if (bmpfilelength < 0) { // if an error occurs read() brings -1
					outMessage( "Error: unexpected end of file\n" );
					fis.close();
					return;
				}
			}
			// skip the next four bytes
			fis.skip( 4 );
			// Width is read at offset 18 and height at offset 22, both little-endian like the
			// field above.
			width = 0;
			// get width, height and the color-depth (only monochrome bitmaps are
			// accepted) of the file
			for (i = 1, k = 1; i <= 4; i++, k *= 256) {
				width += (fis.read()) * k;
				if (width < 0) {
					outMessage( "Error: unexpected end of file\n" );
					fis.close();
					return;
				} // if an error occurs read() brings -1
			}
			height = 0;
			for (i = 1, k = 1; i <= 4; i++, k *= 256) {
				height += (fis.read()) * k;
				if (height < 0) {
					outMessage( "Error: unexpected end of file\n" );
					fis.close();
					return;
				} // if an error occurs read() brings -1
			}
			// Requires the 16-bit planes field and the 16-bit bit count both to be 1, so only
			// one-bit-per-pixel bitmaps get through.
			if ((fis.read() != 1) || (fis.read() != 0) ||
					(fis.read() != 1) || (fis.read() != 0)) {
				outMessage( "Error: \"" + bmpfilename + "\" is no monochrome bitmap!\n" );
				fis.close();
				return;
			}
			// skip 16 bytes, then the next four bytes must be zero
			fis.skip( 16 );
			// After skipping 16 bytes the reader is at offset 46; the four bytes there must be
			// zero or the bitmap is refused as not monochrome.
			i = fis.read();
			if (i < 0) {
				outMessage( "Error: unexpected end of file\n" );
				fis.close();
				return;
			}
			else {
				if (i != 0) {
					outMessage( "Error: \"" + bmpfilename + "\" is no monochrome bitmap!\n" );
					fis.close();
					return;
				}
			}
			i = fis.read();
			if (i < 0) {
				outMessage( "Error: unexpected end of file\n" );
				fis.close();
				return;
			}
			else {
				if (i != 0) {
					outMessage( "Error: \"" + bmpfilename + "\" is no monochrome bitmap!\n" );
					fis.close();
					return;
				}
			}
			i = fis.read();
			if (i < 0) {
				outMessage( "Error: unexpected end of file\n" );
				fis.close();
				return;
			}
			else {
				if (i != 0) {
					outMessage( "Error: \"" + bmpfilename + "\" is no monochrome bitmap!\n" );
					fis.close();
					return;
				}
			}
			i = fis.read();
			if (i < 0) {
				outMessage( "Error: unexpected end of file\n" );
				fis.close();
				return;
			}
			else {
				if (i != 0) {
					outMessage( "Error: \"" + bmpfilename + "\" is no monochrome bitmap!\n" );
					fis.close();
					return;
				}
			}
			// now skip to the picturedata
			fis.skip( (bmpfilelength - 50) );
		}
		catch (Exception ex) {
			outMessage( "Error: while reading from " + bmpfilename + "\n" );
			try {
				fis.close();
			}
			catch (Exception e) {}
			return;
		}
		// Stamps wider than 180 pixels are refused; the padded width is then at most 192 columns.
		if (width > 180) {
			outMessage( "Error: width of bitmap is to large ( max. 180 Pixel )\n" );
			return;
		}

		// In monochrome bitmaps every byte represents 8 pixels, each bit in this
		// byte is a single pixel, the first pixel in the MSB. Each row is padded
		// to a multiple of 32 pixels.
		int newwidth = width;
		int newheight = height;
		// Pads width to a multiple of 32, the BMP row padding, and height to a multiple of 8 for
		// the 8-row output bytes. Example: 100 x 50 becomes 128 x 56.
		while (true) {
			if (((newwidth % 32) == 0)) break;
			newwidth++;
		}
		while (true) {
			if (((newheight % 8) == 0)) break;
			newheight++;
		}
		// The 22 other bytes counted from offset 48 are 13 header bytes, 1 density byte, two
		// 2-byte sizes and 4 checksum bytes. Example: 56 / 8 * 128 = 896 bytes fits under 4074.
		if ((newheight / 8) * newwidth > (4096 - 22)) {
			outMessage( "Error: bitmap is too large\n" );
			try {
				fis.close();
			}
			catch (Exception e) {}
			return;
		}

		byte[][] data = new byte[newheight][newwidth];
		for (i = 0; i < newheight; i++) {
			for (k = 0; k < newwidth; k++) {
				data[i][k] = 0;
			}
		}

		// Rows are stored in file order; BMP files with positive height store the bottom row
		// first, so data[0] is the bottom row and the output loop, starting at the highest index,
		// emits the top first.
		for (i = 0; i < height; i++) {
			int inputbyte = -2;
			// Reads newwidth / 8 bytes per row, which includes the file's row padding. Example:
			// width 100 reads 16 bytes, of which bits 100 to 127 are padding.
			for (k = 0; k < (newwidth / 8); k++) {
				try {
					inputbyte = fis.read();
				}
				catch (Exception e) {
					outMessage( "Error: while reading from file\n" );
					try {
						fis.close();
					}
					catch (Exception ex) {}
					return;
				}
				if (inputbyte < 0) {
					outMessage( "Error: unexpected end of file\n" );
					try {
						fis.close();
					}
					catch (Exception e) {}
					return;
				}

				// because here stands 1 for black and 0 for white instead of in
				// BMP-files we toggle the bits
				// we do it with a XOR
				inputbyte = (0xFF ^ inputbyte);

				// retrieve 8 pixels, lsb = last pixel!

				if ((inputbyte & 0x80) != 0) {
					data[i][k * 8] = 1;
				}
				if ((inputbyte & 0x40) != 0) {
					data[i][k * 8 + 1] = 1;
				}
				if ((inputbyte & 0x20) != 0) {
					data[i][k * 8 + 2] = 1;
				}
				if ((inputbyte & 0x10) != 0) {
					data[i][k * 8 + 3] = 1;
				}
				if ((inputbyte & 0x08) != 0) {
					data[i][k * 8 + 4] = 1;
				}
				if ((inputbyte & 0x04) != 0) {
					data[i][k * 8 + 5] = 1;
				}
				if ((inputbyte & 0x02) != 0) {
					data[i][k * 8 + 6] = 1;
				}
				if ((inputbyte & 0x01) != 0) {
					data[i][k * 8 + 7] = 1;
				}

			} // picturedata written
		} // all picturedata have been read

		// Padding bits were inverted to 1 by the XOR and would print black, so every column beyond
		// the real width is cleared again.
		for (i = 0; i < newheight; i++) {
			for (k = 0; k < newwidth; k++) {
				if (i >= height || k >= width) {
					data[i][k] = 0;
				}
			}
		}
		try {
			fis.close();
		}
		catch (Exception ex) {}
		byte[] endbyte = new byte[1];
		int size = 0;
		long hash1 = 0, hash2 = 0;
		long hash = 0;
		try {
			lodfile = new File( lodfilename );
			// An existing file is never overwritten; the user has to pick another name.
			if (lodfile.exists()) {
				outMessage( "Error: " + lodfile + " exists already!\n" );
				return;
			}
			fos = new FileOutputStream( lodfile );
		}
		catch (Exception ex) {
			PrinterUtilsIO.error( ex );
			outMessage( "Error: can not access this file :" + lodfilename + "\n" );
			try {
				fos.close();
			}
			catch (Exception e) {}
			return;
		}
		try {
			// 61 fixed header bytes written unchanged; only the bytes from offset 48 on count
			// toward size and hash.
			byte[] header = {
					// header of the LOD file
					0x24, 0x50, 0x41, 0x52, 0x24, 0x20, 0x39, 0x36, 0x30, 0x33, 0x30, 0x38, 0x20, 0x30, 0x30, 0x39, 0x39,
					0x20, 0x4E, 0x44, 0x37, 0x37, 0x5F, 0x30, 0x39, 0x39, 0x2E, 0x42, 0x49, 0x4E, 0x00, 0x00, 0x10, 0x30,
					0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x4E, 0x44, 0x37,
					0x37, 0x5F, 0x50, 0x41, 0x52, 0x00, 0x00, 0x10, 0x00, 0x00
					};
			fos.write( header );
			size += 13; // size and hash count the bytes from offset 48 on
			// Header bytes are added as signed Java bytes here, whereas the pixel bytes below are
			// added masked with 0xFF.
			for (i = 48; i < header.length; i++) {
				hash = hash + header[i];
			} // attach some bytes to hash

			// The density byte comes straight from ch_density: 0 normal, 1 high.
			endbyte[0] = (byte)density;
			fos.write( endbyte[0] );
			size += 1;
			hash += endbyte[0];

			// Width in whole bytes, written high byte first. Example: width 100 gives 13, written
			// as 0x00 0x0D.
			bytelength[0] = ((width + 7) / 8);
			bytelength[1] = (bytelength[0] & 0xFF00) / 256;
			bytelength[0] = bytelength[0] & 0x00FF;
			endbyte[0] = (byte)bytelength[1];
			fos.write( endbyte[0] );
			size++;
			endbyte[0] = (byte)bytelength[0];
			fos.write( endbyte[0] );
			size++;
			hash += bytelength[1];
			hash += bytelength[0];

			// Height in whole bytes, also high byte first. Example: height 50 gives 7, written as
			// 0x00 0x07.
			bytelength[0] = ((height + 7) / 8);
			bytelength[1] = (bytelength[0] & 0xFF00) / 256;
			bytelength[0] = bytelength[0] & 0x00FF;
			endbyte[0] = (byte)bytelength[1];
			fos.write( endbyte[0] );
			size++;
			endbyte[0] = (byte)bytelength[0];
			fos.write( endbyte[0] );
			size++;

			hash += bytelength[1];
			hash += bytelength[0];

			// Column by column, each output byte holds 8 vertically adjacent pixels with the upper
			// pixel in the MSB. Example: 128 columns x 56 rows give 128 x 7 = 896 bytes.
			for (k = 0; k < newwidth; k++) {
				for (i = newheight - 1; i >= 0; i = i - 8) {
					endbyte[0] = (byte)(128 * data[i][k] + 64 * data[i - 1][k] + 32 * data[i - 2][k] +
							16 * data[i - 3][k] + 8 * data[i - 4][k] + 4 * data[i - 5][k] +
							2 * data[i - 6][k] + data[i - 7][k]);
					fos.write( endbyte[0] );
					size++;
					hash += endbyte[0] & 0xFF;
				}
			}

			// the module must not become larger than 4096 bytes
			if (size > (4096 - 4)) {
				outMessage( "Error: LOD-file becomes too large!!!\n" );
				fos.close();
				return;
			}

			// Zero bytes fill the module to 4092 so the four checksum bytes make it exactly 4096.
			// Example: size 914 needs 3178 zero bytes.
			while (size != (4096 - 4)) {
				endbyte[0] = 0;
				fos.write( endbyte[0] );
				size++;
			}
			// The constant 510 is added and the sum kept to 16 bits before it is split into high
			// and low byte.
			hash += 510;
			hash = hash & 0xFFFF;
			// Example: hash 0x1234 is written as 0xED, 0xCB, 0x12, 0x34.
			hash2 = (hash & 0xFF00) / 256;
			hash1 = hash & 0x00FF;
			// inverted checksum followed by the checksum
			fos.write( (int)(0xFF ^ hash2) );
			fos.write( (int)(0xFF ^ hash1) );
			fos.write( (int)hash2 );
			fos.write( (int)hash1 );
			outMessage( "stamp saved as " + lodfilename + "\n" );
			outMessage( "This stamp now may be loaded with the download function.\n" );
		}
		catch (Exception ex) {
			PrinterUtilsIO.error( ex );
			outMessage( "Error: while creating LOD-file!!!\n" );
		}
		try {
			fos.close();
		}
		catch (Exception ex) {}
		try {
			fis.close();
		}
		catch (Exception ex) {}
	}

	/**
	 * Sends any file as binary to the given port.
	 *
	 * @param 	comport  the given port  ex. COM3
	 *@param    pathAndFileName  the filename with path
	 *@return   int 0 if success -> no error occurred 1 if failure -> error occurred
	 */
	private int transmitFile(String comport, String pathAndFileName) {
		outMessage( "\n***** transmit file \"" + pathAndFileName + "\" to ND77 *****\n\n" );

		// The whole file is read into memory before the port is opened, so an unreadable file
		// never reaches the printer.
		File file = new File( pathAndFileName );
		byte data[] = new byte[(int)file.length()];
		FileInputStream fis = null;
		try {
			fis = new FileInputStream( file );
		}
		catch (Exception ex) {
			outMessage( "ERROR: cannot read from file: " + ex.getMessage() + "\n" );
			return 1;
		}
		try {
			int length = fis.read( data );
			if (length != (int)file.length()) {
				try {
					fis.close();
				}
				catch (Exception ex) {}
				outMessage( "ERROR: cannot read from file\n" );
				return 1;
			}
		}
		catch (Exception ex) {
			try {
				fis.close();
			}
			catch (Exception e) {}
		}
		// Sends 1024-byte chunks and one final shorter chunk. Example: 2500 bytes go out as 1024,
		// 1024 and 452.
		int chunksize = 1024;
		int count = (int)file.length();
		int bytesRead = 0;
		int i = 0;

		if (!connect( comport )) {
			return 1;
		}
		while (count > 0) {
			if (count > chunksize) chunksize = 1024;
			else chunksize = count;
			byte[] tempdata = new byte[chunksize];
			for (i = 0; i < chunksize; i++) {
				tempdata[i] = data[bytesRead];
				bytesRead++;
				count--;
			}
			// A write reporting fewer than one byte counts as failure: the port is closed and 1
			// returned.
			if (helper.portWrite( tempdata, 5000 ) < 1) {
				outMessage( "FAILURE: cannot write to " + comport + "\n" );
				if (helper.closePort()) outMessage( "" + comport + " closed\n" );
				return 1;
			}
		}
		if (helper.closePort()) outMessage( "" + comport + " closed\n" );
		return 0;

	}

	/**
	 * Receives statistical data from the given port. The data is shown and
	 * added to the statistics log.
	 *@param    port  the port the device is connected to, ie "COM3"
	 *@return                              int 0 if success -> no error occurred 1 if failure -> error occurred
	 */
	private int getStatistics(String port) {
		String localbuffer = "";
		outMessage( "\n******************* read statistic data ND77 *******************\n\n" );
		if (!connect( port )) return 1;
		String fwrevision = "";
		helper.portWrite( SELECT_DEVICE_PRINTER, 3000 );

		helper.setDTR( true );

		// Old input is drained so the next read holds only the version byte.
		clearInput();
		helper.portWrite( GET_FW_VERSION, 1000 );
		helper.portRead( 500 );
		// The version line is added only when exactly one byte arrived; it is placed at the end of
		// the report.
		if (helper.inputLength == 1) {
			fwrevision = "firmware version                     : " + helper.inputBuffer[0];
		}

		// All three requests go out before one read of up to three seconds collects the replies.
		helper.portWrite( GET_STATISTICS_STRING, 3000 );
		helper.portWrite( GET_NEXT_STATISTICS_STRING, 3000 );
		helper.portWrite( GET_NEXT_STATISTICS_STRING, 3000 );

		helper.portRead( 3000 );

		if (helper.inputLength == 0) {
			outMessage( "Error: no answer of printer; check parameter\n" );
			if (helper.closePort()) outMessage( "" + port + " closed\n" );
			return 1;
		}
		if (helper.closePort()) outMessage( "" + port + " closed\n" );
		try {
			int i = 0, gefundene = 0;
			byte[] statinput = new byte[100];
			// try to find the statistic-datastream from received data
			while (i < helper.inputLength) {
				// Each reply block starts with 0x1B 0x72 0x00; its payload sits from offset 8 of
				// the block and is appended to statinput.
				if (helper.inputBuffer[i] == 0x1B && helper.inputBuffer[i + 1] == 0x72 && helper.inputBuffer[i + 2] == 0) {// <esc>"r"0
					// length of data is calulated
					int length = helper.inputBuffer[i + 3] - 4;
					int hilf = 0;
					// Example: if the byte at i + 3 is 40, length is 36, bytes i + 8 to i + 43 are
					// copied and i moves on to i + 44, the start of the next block.
					for (hilf = (i + 8); hilf < (i + 8 + length); hilf++) {
						statinput[gefundene] = helper.inputBuffer[hilf];
						gefundene++;
					}
					i += length + 4 + 4 - 1; // compensate for the i++ below
				}
				i++;
			}

			// pos 0..3 : serial number
			long SNO = translate( statinput, gefundene, 0, 4);

			// pos 4..7 : update counter for EEPROM
			long UPD = translate( statinput, gefundene, 4, 4);

			// pos 28..31 : Power on counter
			long POC = translate( statinput, gefundene, 28, 4);

			// POT = (UPD - POC) / 4
			long POT = (UPD - POC) / 4;

			// pos 8..11 : needle firing counter
			long DOT = translate( statinput, gefundene, 8, 4);
			DOT = DOT * 10; // ND77: DOT = DOT * 10

			// pos 12..15 : line feed counter
			long LFS = translate( statinput, gefundene, 12, 4);

			// pos 16..19 : cut counter
			long CUTTER = translate( statinput, gefundene, 16, 4);

			// pos 20..23 : Stamp counter
			long STP = translate( statinput, gefundene, 20, 4);

			// pos 24..27 : Document counter
			long DOC = translate( statinput, gefundene, 24, 4);

			// pos 32..33 : production date
			String DAT = translatedate( statinput, gefundene, 32);

			// pos 34 : revision
			long REV = translate( statinput, gefundene, 34, 1);

			// pos 35 : hardware configuration
			long HAR = translate( statinput, gefundene, 35, 1);

			// Only some counters are saved to the statistics log; stamp count, revision, hardware
			// configuration and date are just shown. Fields past the collected bytes come back as
			// -1 from translate or an empty date from translatedate.
			StatisticSaver save = new StatisticSaver( "ND77" );
			save.setSerialNumber( "" + SNO + "" );
			save.setDotsPermanent( "" + DOT + "" );
			save.setLFsPermanent( "" + LFS + "" );
			save.setCutsPermanent( "" + CUTTER + "" );
			save.setPoweredOnPermanent( "" + POC + "" );
			save.setPowerOnPermanent( "" + POT + "" );
			save.setDataUpdatedPermanent( "" + UPD + "" );
			save.setDocumentPermanent( "" + DOC + "" );
			int st = save.addEntry();

			// build the statistics text
			String diag = "";
			// POT is derived above as (UPD - POC) / 4. Example: UPD 1000 and POC 200 give 200.
			diag += "\n                        Statistic Data\n";
			diag += "SNO - SerialNumber                   : " + putpoints( SNO ) + "\n";
			diag += "UPD - update counter for EEPROM      : " + putpoints( UPD ) + "\n";
			diag += "POT - operating hours                : " + putpoints( POT ) + "\n";
			diag += "DOT - needle firing counter          : " + putpoints( DOT ) + "\n";
			diag += "LFS - line feed counter              : " + putpoints( LFS ) + "\n";
			diag += "CUT - cut counter                    : " + putpoints( CUTTER ) + "\n";
			diag += "STP - stamp counter                  : " + putpoints( STP ) + "\n";
			diag += "DOC - document counter               : " + putpoints( DOC ) + "\n";
			diag += "POC - power on counter               : " + putpoints( POC ) + "\n";
			diag += "REV - revision number(\"Bauz\")        : " + putpoints( REV ) + "\n";
			diag += "DAT - production date                : " + DAT + "\n";
			diag += "HAR - printer hardware configuration : " + putpoints( HAR ) + "\n";
			diag += "      checksum                       : ";

			// get the checksum
			short chk = 0;
			short sum = 0;
			// The last two collected bytes form the big-endian checksum word.
			chk += ((statinput[gefundene - 2] & 0xFF) * 256 + (statinput[gefundene - 1] & 0xFF));
			int hilf = 0;
			// Sums big-endian 16-bit words of all bytes before the checksum; the short sum wraps
			// modulo 65536.
			for (i = 0; i < gefundene - 2; i += 2) {
				hilf = (statinput[i] & 0xFF) * 256 + (statinput[i + 1] & 0xFF);
				sum += hilf;
				hilf = 0;
			}
			// Valid when the checksum is the one's complement of the sum, so the XOR is all ones.
			// Example: sum 0x1234 needs checksum 0xEDCB.
			hilf = (sum ^ chk) & 0x0000FFFF;
			if (hilf == 0x0000FFFF) diag += "Ok\n";
			else diag += "not Ok\n";

			// and finally the firmware-version
			if (fwrevision.length() > 0) {
				diag += "" + fwrevision + "\n";
			}
			localbuffer = diag;
			// In GUI mode the report is appended to the message area; otherwise it is printed to
			// standard output.
			if (usegui) textboxAdd( localbuffer );
			else outMessage( localbuffer );
			if (st != 0) {
				outMessage( "\nINFO: Statistics log not created (" + save.getErrorDescription( st ) + ")\n" );
			}

		}
		catch (Exception e) {
			// Any exception here returns 1, for example more than 100 collected bytes overflowing
			// statinput or fewer than two bytes making the checksum index negative; the port is
			// already closed.
			return 1;
		}
		return 0;
	}

	/**
	 *  Downloads the selected files to the ND77.
	 *@param    comport       the port, the device is connected
	 *@param    handshake     "hardware" -> hardware handshake RTS/CTS or DTR/DSR,
	 *      anything else -> Xon/Xoff
	 *@param    dlFile        not used
	 *@param    cablebool     true = RTS/CTS-cablepair false = DTR/DSR nullmodem
	 *@return   int 0 if success -> no error occurred 1 if failure -> error occurred
	 *            2 if local filetype does not match printertype
	 */
	private int downLoad(String comport, String handshake, String dlFile, boolean cablebool) {

		String localbuffer = "";
		boolean hardobool = (handshake.compareTo( "hardware" ) == 0) ? true : false;
		byte[] bytebuf1 = new byte[1]; // allocated memory for one byte
		byte[] bytebuf2 = new byte[2];
		// True for port names starting with "COM"; the data loop below pauses only for ports where
		// this is false.
		boolean linux = comport.startsWith( "COM" );
		int startpos = 0;
		int files = downloadFiles.getLength(); // number of files for download
		int wieoft = 0;
		outMessage( "\n******************** download ND77 ********************\n\n" );
		// The port is opened directly instead of through connect, so no printer-ID query is sent
		// before the download.
		if (!helper.openPort( comport )) {
			outMessage( "FAILURE: cannot open \"" + comport + "\"\n" );
			return 1;
		}
		outMessage( "" + comport + " opened.\n" );
		// Index 4 of the parameter array is the flow slot; forcing 0 for hardware handshake
		// matches the 0 that pruefeACK accepts for a device reporting 'H'.
		int[] params = getRS232Params( comport ).getParamArrayBaudDataParityStopFlow();
		if (hardobool) {
			params[4] = 0;
		}// flow control = hardware
		if (!helper.setParams( params )) {
			outMessage( "FAILURE: cannot set communication parameters\n" );
			if (helper.closePort()) outMessage( "" + comport + " closed\n" );
			return 1;
		}
		localbuffer = helper.getSettedParams();
		outMessage( localbuffer );
		helper.portWrite( SELECT_DEVICE_PRINTER, 1000 );
		helper.portWrite( DISABLE_ASB, 1000 );
		helper.portWrite( INITIALIZE_PRINTER, 1000 );
		// Each file goes through a full start handshake, header phase, data phase and checksum
		// check; any failure aborts the whole run, so later files are not sent.
		for (wieoft = 0; wieoft < files; wieoft++) {
			// the last two bytes of the file are the expected checksum
			int[] crc = new int[2]; // 4-hexdigit(=16Bit) checksum
			// The file's last two bytes are the checksum the device is expected to echo as four
			// hex digits after the transfer.
			crc[0] = 0xFF & downloadFiles.filedata[wieoft][downloadFiles.filedata[wieoft].length - 2];
			crc[1] = 0xFF & downloadFiles.filedata[wieoft][downloadFiles.filedata[wieoft].length - 1];
			// the file content is sent as hexdigits (2 bytes for 1 byte)

			int count = downloadFiles.filedata[wieoft].length;
			byte[] filetodownload = new byte[count * 2]; // allocate memory for full filedownload (1Byte=2
			// Hexdigits)
			int filetodownloadposition = 0;

			// Each byte becomes two ASCII hex digits, high first. Example: 0xA7 becomes 'A' then
			// '7', so the buffer is twice the file length.
			for (int i = 0; i < count; i++) {
				filetodownload[i * 2] = zifferToHex( (0xFF & downloadFiles.filedata[wieoft][i]) / 16 ); // higher
				// Hexdigit
				filetodownload[(i * 2) + 1] = zifferToHex( (0xFF & downloadFiles.filedata[wieoft][i]) % 16 ); // lower
				// Hexdigit
			}

			// request start of download; the device answers with ACK and its
			// communication settings, which must match ours
			clearInput();
			helper.portWrite( START_DOWNLOAD, 2000 );
			helper.portRead( 2000 );
			// In recovery mode a failed start handshake is reported but the transfer still
			// continues.
			if (!pruefeACK()) {
				outMessage( "FAILURE: no response of device while starting download1\n" );
				// recoverymode
				if (!isRecoveryDownload) {
					helper.portWrite( arEOT, 1000 );
					if (helper.closePort()) outMessage( "" + comport + " closed\n" );
					return 1;
				}
			}

			// After our ACK the device must answer with exactly one ACK byte before any data is
			// sent.
			helper.portWrite( arACK, 2000 );

			helper.portRead( 1000 );
			if (!(helper.inputLength == 1 && helper.inputBuffer[0] == ACK)) {
				outMessage( "FAILURE: no response of device while starting download2\n" );
				// recoverymode
				if (!isRecoveryDownload) {
					helper.portWrite( arEOT, 1000 );
					if (helper.closePort()) outMessage( "" + comport + " closed\n" );
					return 1;
				}

			}
			outMessage( "\nHINT: Do not disconnect or power off the device while download is in progress!\n\n" );
			outMessage( "downloading " + downloadFiles.filenames[wieoft] + ":\n" );

			// The message length before the progress text is remembered so replaceMessage rewrites
			// only the progress part.
			if (usegui) startpos = main.getCurrentMessageContent().length();
			else {
				// give slower PC/JVM some time to kindle the output
				// so percentage is printed correctly
				helper.warten( 10 );
			}
			outMessage( "  processed  0,00% " );
			// if the current firmware (download-data) has more than 70,000 Bytes we
			// set a higher timeout
			int timeout = (count > 70000) ? 200 : 100;
			try {
				// Header phase: the first 512 hex digits (256 file bytes) are written one digit at
				// a time, waiting for the handshake line before each when hardware handshake is
				// on.
				for (int i = 0; i < 512; i++) {
					if (hardobool) {
						// The wait loop allows doppel to count down from timeout to -1. Example:
						// timeout 100 gives about 102 waits of 100 ms, roughly 10 s; files over
						// 70000 bytes get 200, roughly 20 s.
						long doppel = timeout;
						if (cablebool) {
							while (true) {
								// cablebool true polls DSR, false polls CTS; the GUI passes the
								// RTS/CTS checkbox and the command line passes true for R and
								// false for D.
								if (helper.getDSR()) break; // device ready, send next byte
								helper.warten( 100 );
								if (doppel-- >= 0) continue;
								outMessage( "\nFAILURE: no change of DSR-state. " + "Possibly wrong communication cable specified.\n" );

								helper.portWrite( arEOT, 1000 );
								if (helper.closePort()) outMessage( "" + comport + " closed\n" );
								return 1; // less than 512 bytes have been sent
							}
						}
						else {
							while (true) {
								if (helper.getCTS()) break; // device ready, send next byte
								helper.warten( 100 );
								if (doppel-- >= 0) continue;
								outMessage( "\nFAILURE: no change of DSR-state. " + "Possibly wrong communication cable specified.\n" );
								helper.portWrite( arEOT, 1000 );
								if (helper.closePort()) outMessage( "" + comport + " closed\n" );
								return 1; // less than 512 bytes have been sent
							}
						}
					}
					bytebuf1[0] = filetodownload[filetodownloadposition++];
					if (helper.portWrite( bytebuf1, 5000 ) < 1) { // write timeout is
						// set to 5 sec
						throw new Exception( "cannot write to device. It may be disconnected or powered off." );
					}
				}
				// The 512 header digits are 256 file bytes, in hundredths of a percent like the data
				// phase below (512 counted as bytes showed twice the share, 170,66% for 300 bytes).
				long temp = 10000L * 256 / count;
				if (usegui) {
					// Hundredths are padded to two digits. Example: temp 5105 prints "51,05%" and
					// temp 8533 prints "85,33%".
					main.replaceMessage( "  processed " + temp / 100 + "," + ((temp % 100 < 10) ? "0" : "") + "" + temp % 100 + "% ", startpos );
				}
				else {
					// give slower PC/JVM some time to kindle the output so percentage is
					// printed correctly
					helper.warten( 10 );
					outMessage( "\r  processed: " + temp / 100 + "," + ((temp % 100 < 10) ? "0" : "") + "" + temp % 100 + "%          " );
				}

			}
			catch (Exception ex) {
				outMessage( "\nFAILURE: exception while transmitting file header: " + ex.getMessage() + "\n" );

				if(verboseLevel>0)ex.printStackTrace();
				helper.portWrite( arEOT, 1000 );
				if (helper.closePort()) outMessage( "" + comport + " closed\n" );
				return 1; // no complete firmware has been sent
			}
			// any answer of the device after the header is an error report
			helper.portRead( 4000 );
			boolean hatniehabiivorgegeben = false;
			// Any reply after the header means failure; each EOT in it is decoded from the byte
			// before it, and an 'h' code makes the method return 2 instead of 1.
			if (helper.inputLength != 0) { // we got bytes from device
				outMessage( "\n" );
				for (int i = 1; i < helper.inputLength; i++) {
					if (helper.inputBuffer[i] == EOT) {
						byte errorcode = helper.inputBuffer[i - 1];
						switch (errorcode) {
							case 'e':
								outMessage( "ERROR: device returned 'e'EOT :ESC sequence not found\n" );
							break;
							case 's':
								outMessage( "ERROR: device returned 's'EOT :RS232 transmission Error\n" );
							break;
							case 'r':
								// 'r' is reported only when a NAK (0x15) stands right before it.
								if (i > 1 && helper.inputBuffer[i - 2] == 0x15) { // NAK
									outMessage( "ERROR: device returned NAK'r'EOT :too many retries on ESC sequence\n" );
								}
							break;
							case 'p':
								outMessage( "ERROR: device returned 'p'EOT :program location Error\n" );
							break;
							case 'm':
								outMessage( "ERROR: device returned 'm'EOT :module size too large\n" );
							break;
							case 'h':
								outMessage( "ERROR: device returned 'h'EOT :header not found\n" );
								hatniehabiivorgegeben = true;
							break;
							case 'z':
								outMessage( "ERROR: device returned 'z'EOT :no asian font flash module or wrong PCB version\n" );
							break;
							case 'w':
								outMessage( "ERROR: device returned 'w'EOT :flash sector write Error\n" );
							break;
							case 'n':
								outMessage( "ERROR: device returned 'n'EOT :TRX error while looking for name field\n" );
							break;
							case 'v':
								outMessage( "ERROR: device returned 'v'EOT :space page is not empty\n" );
							break;
							case 'k':
								outMessage( "ERROR: device returned 'k'EOT :error in ID<> Header field (Kennung)\n" );
							break;
							default:
							break;
						}
					}
				}
				outMessage( "ERROR: device returned error after header transmission\n" );
				if (hatniehabiivorgegeben) {
					outMessage( "INFO: The device stopped download procedure because the specified file is not a valid one for this device. "
									+ "Note that there are different files (firmware and selftest) for ND77 and ND77-2 printer.\n");
				}
				helper.portWrite( arEOT, 1000 );
				// After the EOT the device gets four seconds before the port is closed.
				helper.warten( 4000 );
				if (helper.closePort()) outMessage( "" + comport + " closed\n" );
				if (hatniehabiivorgegeben) return 2; // wrong downloadfiletype for this printer
				return 1; // issue during download
			} // send failure
			// now send the rest of file...
			int i = 208; // counts the writes; the device expects an ACK every 65536 writes
			// The write counter starts at 208 and an ACK is read when it reaches 65536, so the
			// first check comes after 65328 two-digit writes and later ones every 65536 writes,
			// but only while data remains.
			try {
				while (filetodownloadposition < 2 * count) { // 2*count hexdigits
					// On ports whose name does not start with "COM", an 8 ms pause is made every 8
					// hex digits, that is every fourth two-digit write.
					if (!linux) { // for Windows not pausing procedure
						if (filetodownloadposition % 8 == 0) helper.warten( 8 );
					}
					if (hardobool) {
						long doppel = timeout;
						if (cablebool) {
							while (true) {
								if (helper.getDSR()) break; // device ready, send next bytes
								helper.warten( 100 );
								if (doppel-- >= 0) continue;
								outMessage( "\nFAILURE: no change of DSR-state. " + "Possibly wrong communication cable specified.\n" );
								helper.portWrite( arEOT, 1000 );
								if (helper.closePort()) outMessage( "" + comport + " closed\n" );
								return 1;
							}
						}
						else {
							while (true) {
								if (helper.getCTS()) break; // device ready, send next bytes
								helper.warten( 100 );
								if (doppel-- >= 0) continue;
								outMessage( "\nFAILURE: no change of DSR-state. " + "Possibly wrong communication cable specified.\n" );
								helper.portWrite( arEOT, 1000 );
								if (helper.closePort()) outMessage( "" + comport + " closed\n" );
								return 1;
							}
						}
					}
					// Data phase writes two hex digits (one file byte) per write, so the length of
					// the digit buffer is always even.
					bytebuf2[0] = filetodownload[filetodownloadposition++];
					bytebuf2[1] = filetodownload[filetodownloadposition++];

					if (helper.portWrite( bytebuf2, 5000 ) < 1) {
						throw new Exception( "cannot write to device. It may be disconnected or powered off." );
					}
					i++; // for each write
					// Progress is refreshed every 512 digits (256 file bytes). Example: 1000-byte
					// file at position 1024 gives 10000 * 512 / 1000 = 5120, shown as "51,20%".
					if (filetodownloadposition % 512 == 0) {
						long temp = 10000L * (filetodownloadposition / 2) / count; // compute
						// loaded
						// percentage
						if (usegui) {
							main.replaceMessage( "  processed " + temp / 100 + "," + ((temp % 100 < 10) ? "0" : "") + "" + temp % 100 + "%",startpos );
						}
						else {
							// give slower PC/JVM some time to kindle the output so percentage is
							// printed correctly
							helper.warten( 10 );
							outMessage( "\r  processed: " + temp / 100 + "," + ((temp % 100 < 10) ? "0" : "") + "" + temp % 100 + "%          " );
						}
					}
					if ((i >= 65536) && ((filetodownloadposition < 2 * count))) { // expect
						// an ACK
						// every 65536 writes
						i = 0;
						helper.portRead( 10000 );
						// Anything but a single ACK, including silence for 10 seconds, stops the
						// download with EOT.
						if (!(helper.inputLength == 1 && helper.inputBuffer[0] == ACK)) {
							if (helper.inputLength == 0) {
								outMessage( "\nERROR: while download: expecting response of device but received nothing\n"
												+ "download stoped.\n" );
							}
							else {
								outMessage( "\nERROR: while download: expecting single ACK of device but received "
												+ helper.inputLength + " bytes( " + helper.inputBuffer[0] + ",... ).\n"
												+ "download stoped.\n" );
							}
							helper.portWrite( arEOT, 1000 );
							if (helper.closePort()) outMessage( "" + comport + " closed\n" );
							return 1;
						}
					}
				} // end of while -> all filedata in filetodownload have been sent already
				if (usegui) {
					main.replaceMessage( "  processed 100,00%   \n", startpos );
				}
				else {
					// give slower PC/JVM some time to kindle the output so percentage is
					// printed correctly
					helper.warten( 10 );
					outMessage( "\r  processed 100,00%   \n" );
				}
				outMessage( "  waiting for checksum...\n" );
				// Large files get eight seconds for the checksum reply, others four.
				helper.portRead( (count > 70000) ? 8000 : 4000 );
				boolean crc_seen = false;
				boolean endSEEN = false;
				byte[] dat = new byte[4];
				// we have to compare the checksum with 4 hex-digits
				dat[0] = zifferToHex( crc[0] / 16 );
				dat[1] = zifferToHex( crc[0] % 16 );
				dat[2] = zifferToHex( crc[1] / 16 );
				dat[3] = zifferToHex( crc[1] % 16 );
				for (i = 3; i < helper.inputLength; i++) {
					if (dat[0] == helper.inputBuffer[i - 3] && dat[1] == helper.inputBuffer[i - 2] &&
							dat[2] == helper.inputBuffer[i - 1] && dat[3] == helper.inputBuffer[i]) {
						crc_seen = true;
						break;
					}
				}
				// EOT followed by 'g' marks the device's end of download; the success line then
				// goes through textboxAdd and so appears only in GUI mode.
				for (i = 1; i < helper.inputLength; i++) {
					if (helper.inputBuffer[i - 1] == EOT && helper.inputBuffer[i] == 0x67) { // 0x67 = 'g'
						endSEEN = true;
						break;
					}
				}
				// A missing checksum aborts the whole run; with the checksum present, the missing
				// 'g' marker alone does not make the method fail.
				if (crc_seen) { // checksum Ok
					outMessage( "  checksum Ok\n" );
					if (endSEEN) textboxAdd("  download successful\n");
				}
				else {
					outMessage( "ERROR: checksum not Ok\n" +
									"       crc:   " + crc[0] + ", " + crc[1] + "\n" +
									"       input: " + getInputAsString() + "\n" );
					helper.portWrite( arEOT, 1000 );
					if (helper.closePort()) outMessage( "" + comport + " closed\n" );
					return 1;
				}
			}
			catch (Exception ex) {
				outMessage( "\nFAILURE: exception while transmitting data: " + ex.getMessage() + "\n" );
				if(verboseLevel>0)ex.printStackTrace();
				helper.portWrite( arEOT, 1000 );
				if (helper.closePort()) outMessage( "" + comport + " closed\n" );
				return 1;
			}
			// Each completed file is closed with EOT and a three-second pause before the next
			// file's start request.
			helper.portWrite( arEOT, 2000 );
			helper.warten( 3000 );
		}
		if (helper.closePort()) outMessage( "" + comport + " closed\n" );
		return 0;

	}

	// received bytes as a list of decimal values
	private String getInputAsString(){
		// Example output for two received bytes 0x06 and 0xFF: "len=2, 6, 255".
		String output = "len="+helper.inputLength;
		for(int i=0; i<helper.inputLength; i++) { 
			output+=", "+(0xFF&helper.inputBuffer[i]);
		}
		return output;
	}
	
	/**
	 * Converts a value 0..15 into the ASCII code of its hex-digit
	 * example: 11 -> (byte)'B'; other values give 0
	 *@param    digit
	 *@return   byte
	 */
	private byte zifferToHex(int digit) {
		byte dieByteFuerHex = 0;
		// Values outside 0 to 15 give 0; downLoad only passes byte halves, which are always within
		// range.
		if (digit >= 0 && digit <= 15) {
			if (digit < 10) {
				dieByteFuerHex = (byte)(digit + (byte)'0');
			}
			else {
				dieByteFuerHex = (byte)(digit - 10 + (byte)'A');
			}
		}
		return dieByteFuerHex;
	}

	/**
	 * Dropped in command-line mode, so text sent only through here, such as "port closed" after
	 * printing, is not shown there.
	 */
	private void textboxAdd(String string) {
		if(usegui) main.appendMessage( string );
	}
	
	/**
	 * Goes to the GUI message area when a GUI exists, else to standard output without a newline of
	 * its own.
	 */
	private void outMessage(String message){
		if(usegui){
			main.appendMessage( message );
		}else{
			System.out.print( message );
		}
	}
	
	// this method tests, if the device is connected and ready to download...
	private boolean pruefeACK() {
		// response of 6-byte
		if (helper.inputLength == 0) {
			outMessage( "FAILURE: Cannot start download: no response of the device when requesting start of download.\n" +
							"HINT: The device may be powered off or not connected to choosen COM port.\n" +
							"HINT: Try again to load the file after power off and on the device.\n"
							);
			return false;
		}
		// The reply must be six bytes: ACK, a baud letter, then parity, data bits, stop bits and
		// handshake characters; each is compared with the helper's current setting so a mismatch
		// stops before any data is sent.
		if (helper.inputLength != 6) {
			outMessage( "FAILURE: Cannot start download: unexpected response length of device when requesting start of download\n" );
			return false;
		}
		if (helper.inputBuffer[0] != ACK) {
			outMessage( "FAILURE: Cannot start download: unexpected response of device when requesting start of download\n" );
			return false;
		}
		byte sexVSbaud = (byte)helper.inputBuffer[1];
		// The baud letters 'd' to 'g' map to 2400, 4800, 9600 and 19200; any other letter is
		// rejected.
		int helpBaud = helper.getBaudRateFromSystem();
		// Baudrate
		switch (sexVSbaud) { //
			case 0x64: // d
				if (helpBaud != 2400) {
					outMessage( "FAILURE: Cannot start download: wrong baudrate selected, device uses 2400\n" );
					return false;
				}
			break;
			case 0x65: // e
				if (helpBaud != 4800) {
					outMessage( "FAILURE: Cannot start download: wrong baudrate selected, device uses 4800\n" );
					return false;
				}
			break;
			case 0x66: // f
				if (helpBaud != 9600) {
					outMessage( "FAILURE: Cannot start download: wrong baudrate selected, device uses 9600\n" );
					return false;
				}
			break;
			case 0x67: // g
				if (helpBaud != 19200) {
					outMessage( "FAILURE: Cannot start download: wrong baudrate selected, device uses 19200\n" );
					return false;
				}
			break;
			default:
				outMessage( "FAILURE: Cannot start download: unexpected ersponse (baudrate)\n" );
				return false;
		}
		
			// Parity
			sexVSbaud = (byte)helper.inputBuffer[2];
			// Parity codes compared here are 1 none, 2 odd, 3 even, the same numbering
			// auswertungCommands produces from N, O and E.
			helpBaud = helper.getParityFromSystem();
			switch (sexVSbaud) {
				case 'E': {
					if (helpBaud != 3) {
						outMessage( "FAILURE: Cannot start download: wrong parity selected, device uses EVEN \n" );
						return false;
					}
				}
				break;
				case 'N': {
					if (helpBaud != 1) {
						outMessage( "FAILURE: Cannot start download: wrong parity selected, device uses NONE \n" );
						return false;
					}
				}
				break;
				case 'O': {
					if (helpBaud != 2) {
						outMessage( "FAILURE: Cannot start download: wrong parity selected, device uses ODD  \n" );
						return false;
					}
				}
				break;
				default:
					outMessage( "FAILURE: Cannot start download: unexpected ersponse (parity)\n" );
					return false;
			}
			// Datenbits
			sexVSbaud = (byte)helper.inputBuffer[3];
			helpBaud = helper.getDataBitsFromSystem();
			switch (sexVSbaud) {
				case '7': {
					if (helpBaud != 7) {
						outMessage( "FAILURE: Cannot start download: wrong databits selected, device uses 7 \n" );
						return false;
					}
				}
				break;
				case '8':
					if (helpBaud != 8) {
						outMessage( "FAILURE: Cannot start download: wrong databits selected, device uses 8 \n" );
						return false;
					}
				break;
				default:
					outMessage( "FAILURE: Cannot start download: unexpected ersponse (databits)\n" );
					return false;
			}
			// Stopbits
			sexVSbaud = (byte)helper.inputBuffer[4];
			helpBaud = helper.getStopBitsFromSystem();
			switch (sexVSbaud) {
				case '1': {
					if (helpBaud != 1) {
						outMessage( "FAILURE: Cannot start download: wrong stopbits selected, device uses 1 \n" );
						return false;
					}
				}
				break;
				case '2':
					if (helpBaud != 2) {
						outMessage( "FAILURE: Cannot start download: wrong stopbits selected, device uses 2 \n" );
						return false;
					}
				break;
				default:
					outMessage( "FAILURE: Cannot start download: unexpected ersponse (stopbits)\n" );
					return false;
			}
			// Handshake
			sexVSbaud = (byte)helper.inputBuffer[5];
			// 'H' accepts code 3 (FLOW_HARDWARE_INOUT) or 0, the value downLoad forces for
			// hardware handshake; 'X' needs 12 (FLOW_XON_XOFF_INOUT).
			helpBaud = helper.getFlowControlFromSystem();
			switch (sexVSbaud) {
				case 'H': {
					if ((helpBaud != 3) && (helpBaud != 0)) {
						outMessage( "FAILURE: Cannot start download: wrong handshake selected, device uses DTR/DSR (hardware) \n" );
						return false;
					}
				}
				break;
				case 'X':
					if (helpBaud != (12)) {
						outMessage( "FAILURE: Cannot start download: wrong handshake selected, device uses Xon/Xoff \n" );
						return false;
					}
				break;
				default:
					outMessage( "FAILURE: Cannot start download: unexpected response (handshake)\n" );
					return false;
			}

		return true;
	} // end of test for downloadability

	/**
	 * Translates bytearray into long value base 256
	 *@param    data    the data
	 *@param    length  the length of the data
	 *@param    pos     position to start with translate
	 *@param    size    the number of the bytes to translate to one long value
	 *@return   long value of the input parameters
	 */
	private long translate(byte[] data, int length, int pos, int size) {
		long output = 0;
		long five = 1;
		// Reads size bytes big-endian from pos; if they do not fit within length, -1 is returned.
		// Example: bytes 0x00 0x01 0x02 0x03 give 0x010203 = 66051.
		if ((pos + size) <= length) {
			for ( int i = pos + size - 1; i >= pos; i--) {
				output += (five * (data[i] & 0xFF));
				five *= 256;
			}
			return output;
		}
		return -1;

	}

	/**
	 * Translates two bytes into date-format
	 *@param    data    the data
	 *@param    length  the length of data
	 *@param    pos     the "start" position of the two bytes that have to be
	 *      translated
	 *@return   a string containing the date in mm/dd/yyyy format
	 */
	private String translatedate(byte[] data, int length, int pos) {
		String temp = "";
		// Bits are extracted from the top down: when datevalue is at least the current power of
		// two, that bit is 1 and the power is subtracted, giving a 16-character bit string.
		int fiftey = 32 * 1024; // 0x8000
		int datevalue = 0;
		String bitstring = "";
		if ((pos + 2) <= length) {
			datevalue += ((data[pos] & 0xFF) * 256 + (data[pos + 1] & 0xFF));

			// compare datevalue with 32768 (power 15) if bit is unequal to 1 then
			// equal to 0 extract one bit at each round and write it to the string
			for ( int i = 15; i >= 0; i--) {
				// The remainder differs from datevalue only when datevalue is at least fiftey,
				// which stays below twice fiftey as bits are removed.
				if ((datevalue % fiftey) != datevalue) {
					datevalue -= fiftey;
					bitstring = bitstring.concat( "1" );
				}
				else {
					bitstring = bitstring.concat( "0" );
				}
				fiftey /= 2;
			}
			// Bits 0 to 6 are the year offset from 1997, 7 to 10 the month, 11 to 15 the day,
			// mirroring setDateAndSerial. Example: 0x099F gives "12/31/2001".
			int temp1 = Integer.parseInt( bitstring.substring( 7, 11 ), 2 );// month
			if (temp1 < 10) temp = temp.concat( "0" ).concat( Integer.toString( temp1 ) );
			else if (temp1 >= 10) temp = temp.concat( Integer.toString( temp1 ) );
			temp = temp.concat( "/" );
			temp1 = Integer.parseInt( bitstring.substring( 11, 16 ), 2 );// day
			if (temp1 < 10) temp = temp.concat( "0" ).concat( Integer.toString( temp1 ) );
			else if (temp1 >= 10) temp = temp.concat( Integer.toString( temp1 ) );
			temp = temp.concat( "/" );
			temp1 = Integer.parseInt( bitstring.substring( 0, 7 ), 2 );// year
			temp1 += 1997;
			temp = temp.concat( Integer.toString( temp1 ) );
		}
		return temp;
	}

	/**
	 * Formats a long value with a '.' between groups of three digits
	 *@param    putpoints  long value to format
	 *@return   formatted string
	 */
	private String putpoints(long putpoints) {
		// Formats the decimal text of the value; a sign stays in front. Example: -1234 gives
		// "-1.234".
		return putpoints( new Long( putpoints ).toString() );
	}

	/**
	 * Formats trios of numbers delimit with .'s from left to right
	 *@param    temp  has to be formatted
	 *@return   formatted string
	 */
	private String putpoints(String temp) {
		String temp2 = "";
		for (int i = 0; i < temp.length(); i++) {
			temp2 = temp2.concat( temp.substring( i, i + 1 ) );
			// A point follows each digit whose remaining digit count is a multiple of 3. Example:
			// "1234567" gives "1.234.567".
			if ((i + 1 != temp.length()) && (((temp.length() - i - 1) % 3) == 0)) temp2 = temp2.concat( "." );
		}
		return temp2;
	}

	/**
	 * This method clears the inputbuffer
	 */
	private void clearInput() {
		// Reads single bytes with a 500 ms timeout until one read gets nothing; it blocks for as
		// long as the device keeps sending, and leaves inputLength at 0.
		while (true) {
			helper.portReadCount( 1, 500 );
			if( verboseLevel >=1 )System.out.println("clearInput: received "+helper.inputLength+" bytes.\n");
			if (verboseLevel >= 1 && helper.inputLength > 0) System.out.println("clearInput: "+helper.inputBuffer[0]+"\n");
			if (helper.inputLength > 0) {
				continue;
			}
			return;
		}
	}

	/**
	 * Checks that the connected device is an ND77.
	 *@return   true if an ND77 answered, false otherwise
	 */
	private boolean getPrinterId() {
		helper.setDTR( true );
		// The initialize command must be sent before the ID query; failing to send it usually
		// means no device is on the port.
		if (helper.portWriteUntilSent( INITIALIZE_PRINTER, 2000 ) < 1) {
			outMessage( "ERROR: cannot write. (device may be offline, powered off or not connected to specified COM port)\n" );
			return false;
		}
		clearInput();
		helper.portWriteUntilSent( GET_PRINTER_ID, 2000 );
		// Waits up to four seconds for exactly one ID byte.
		helper.portReadCount( 1, 4000 );
		if (helper.inputLength == 0) { // watch for timeout
			outMessage( "Error: no Id received, check parameter (device also may be offline)\n" );
			return false;
		}
		if (helper.inputBuffer[0] == 9) { // ND77
			return true;
		}
		else {
			outMessage( "Error: wrong printer, ND77 not found\n" );
			return false;
		}
	}

	/**
	 * Opens the port, sets the communication parameters and checks that an
	 * ND77 is connected.
	 *@param    port
	 *@return   true if connected, false otherwise
	 */
	private boolean connect(String port) {
		// Settings come from comPortParams for this port name, so they must be stored before
		// connect is called.
		int[] param = getRS232Params( port ).getParamArrayBaudDataParityStopFlow();

		if (!helper.openPort( port )) {
			outMessage( "Error: can not open " + port + "\n" );
			return false;
		}
		outMessage( "" + port + " opened\n" );
		if (!helper.setParams( param )) {
			outMessage( "Error: cannot set communication parameters\n" );
			if (helper.closePort()) outMessage( "" + port + " closed\n" );
			return false;
		}
		// A port that opens but answers with another ID or none is closed again, so no command
		// reaches a different device.
		if (!getPrinterId()) {
			if (helper.closePort()) outMessage( "" + port + " closed\n" );
			return false;
		}
		if(usegui)textboxAdd( helper.getSettedParams() );
		// On true the port stays open; every caller must call closePort when finished.
		return true;
	}

	public String[] getSupportedPorts(String port){
		// The port argument is not used; the GUI's list is returned, so this needs a non-null
		// main.
		return main.getComPortList();
	}
	
	public boolean getShowPortOptions(String port, String option){
		return true;
	}
	
}
