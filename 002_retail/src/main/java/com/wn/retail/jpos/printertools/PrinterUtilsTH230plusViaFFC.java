package com.wn.retail.jpos.printertools;

import com.wn.retail.awt.PanelDownloadProgress;
import com.wn.retail.awt.PanelFileSelector;
import com.wn.retail.awt.WeightGridLayoutS;
import com.wn.retail.firmwarehandling.dfux.serial.DfuxFile;
import com.wn.retail.firmwarehandling.dfux.serial.ILogger;
import com.wn.retail.firmwarehandling.dfux.serial.IOHandlerImpl;
import com.wn.retail.firmwarehandling.dfux.serial.ModHeader;
import com.wn.retail.firmwarehandling.dfux.serial.WNESPLoader;
import com.wn.retail.jpos.printertools.utils.RS232ParameterFactory;

import java.awt.Button;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implementation of printer library for the thermal printer TH230+ 
 * which is only accessible by Flash-File-Conversion in OPOS. 
 */
public class PrinterUtilsTH230plusViaFFC implements ILUDevice, WNESPLoader.IProgressListener {
	/**
	 * Class for simulating a GUI for CommandLine 
	 */
	private ILUGui         gui          = null;
	/**
	 * Logger for writing to a log-file 
	 */
	private ILogger        logger       = null;

	/**
	 * List of all the ports in use and their serial comport parameters
	 */
	private RS232ParameterFactory comPortParams = new RS232ParameterFactory(115200,8,1,1,0);

	/**
	 * GUI-Panel for selecting files for download 
	 */
	private PanelFileSelector fileSelectorPanel        = null;
	/**
	 * GUI-Panel showing progress of software download 
	 */
	private PanelDownloadProgress   progressPanel       = null;
	/**
	 * GUI-Panel showing files to be downloaded and asking for download start
	 */
	private Panel                  requestStartDownloadPanel = null;
	/**
	 * GUI-Panel showing serial number and date inputs to set serial number and prod. date 
	 */
	private Panel             setSerialNumberPanel = null;
	
	/**
	 * GUI-TextArea panel
	 */
	private TextArea               textAreaDownloadFiles = null;
	
	private TextField txtFieldSerialNumber = new TextField();
	private TextField txtFieldProductionDate = new TextField();
	
	private Button buttonSetSerialOk = null;
	private Button buttonSetSerialCancel = null;

	private static final int FLOW_HARDWARE_INOUT = 3;
	private static final int FLOW_XON_XOFF_INOUT = 12;
	
	private static final String POINTS_INIT = "0% ........................50%......................100%";
	private static final String POINTS      = "........................................................";
	
	/**
	 * Constructor
	 * @param aGui    Gui-specific methods for PrinterUtil
	 * @param aLogger the Message-Logger
	 * @param user_tools  not needed with TH230
	 * @param printout    not needed with TH230
	 */
	public PrinterUtilsTH230plusViaFFC(ILUGui aGui, ILogger aLogger, boolean user_tools, int printout) {
		
		// user_tools and printout are not used.
		gui    = aGui;
		logger = aLogger;
       
	}

	/**
	 * Version-String containing Library-Name and Version
	 * @return Name and Version of this Library
	 */
	public String getPrinterLibVersion() {
		
		return "LibVersion TH230+ via FFC = 0.03";
	}

	
	/*************************************************************************************** 
	 * comport-params
	 */
	/** 
	 * set communication parameter for RS232 connection 
	 * @param portName see getSupportedPorts()
	 * @param parameter communication parameter 
	 */
	public void setRS232Params(String portName, RS232ParameterFactory.RS232Params parameter) {
		// Parameters are kept per port name and read back when that port is opened.
		comPortParams.setRS232Params( portName, parameter );
	}

	/** 
	 * get communication parameter for RS232 connection 
	 * @param portName see getSupportedPorts()
	 * @return communication parameter 
	 */
	public RS232ParameterFactory.RS232Params getRS232Params(String portName) {
		return comPortParams.getRS232Params(portName);
	}

	
	/**
	 * The text must match an entry of normalCommands exactly; any other text is ignored.
	 */
	public void doCommand(String fkt) {
    	if(fkt.compareTo("download") == 0)
		{
    		showDownloadPanel();
		}
    	else if(fkt.compareTo("get FW versions") == 0)
		{
			getModuleVersions(gui.getSelectedPort());
		}
    	else if(fkt.compareTo("set serial number") == 0)
		{
    		showSetSerialNumberPanel();
		}
	}
	
	/**
	 * Creates and shows the Panel for inputting new TH230 serial number and production date
	 */
	private void showSetSerialNumberPanel()
	{
		// The panel and its listeners are built once and reused on later calls.
		if(setSerialNumberPanel == null)
		{
			setSerialNumberPanel = new Panel(new WeightGridLayoutS(7,7));
	    	buttonSetSerialCancel = new Button(" cancel ");
	    	buttonSetSerialCancel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e) {
					gui.showMain();
				}
			});
	    	buttonSetSerialOk = new Button(" ok ");
	    	buttonSetSerialOk.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e) {
					try
					{
						// This runs on the event thread, so the window is blocked for the whole
						// call: up to four 5 s writes, up to 10 s waiting for the response and a 5
						// s pause. The finally block re-enables the buttons even if the call
						// throws.
						buttonSetSerialOk.setEnabled(false);
						buttonSetSerialCancel.setEnabled(false);
						setSerialNumberAndProductionDate(gui.getSelectedPort(),txtFieldSerialNumber.getText(),txtFieldProductionDate.getText());
						gui.showMain();
					}
					finally
					{
						buttonSetSerialOk.setEnabled(true);
						buttonSetSerialCancel.setEnabled(true);
					}
				}
			});
	    	
			setSerialNumberPanel.add(new Label("Enter serial number (1 to 10 ascii characters):"), "x=0  y=0  xs=7  ys=1  ia=1");
			setSerialNumberPanel.add(txtFieldSerialNumber, "x=1  y=1  xs=5  ys=1  ia=1");
			setSerialNumberPanel.add(new Label("Enter production date (DDMMYY):"), "x=0  y=2  xs=7  ys=1  ia=1");
			setSerialNumberPanel.add(txtFieldProductionDate, "x=1  y=3  xs=5  ys=1  ia=1");
			
	    	setSerialNumberPanel.add(buttonSetSerialCancel              , "x=0  y=5  xs=3  ys=2  ia=1");
	    	setSerialNumberPanel.add(buttonSetSerialOk                  , "x=4  y=5  xs=3  ys=2  ia=1");
	    	gui.addCardOben("FFCTH230_setSerialNumber", setSerialNumberPanel);
		}
		gui.setCloseButtonEnable(false);
    	gui.showCardOben("FFCTH230_setSerialNumber");
	}
	
	/**
	 * Creates and shows the Panel for selection of files to be downloaded
	 */
	private void showDownloadPanel()
	{
		if(fileSelectorPanel == null)
		{
			fileSelectorPanel = new PanelFileSelector( gui.getFatherFrame(), "choose files for download:" );
			fileSelectorPanel.setFileValidator(new MyFileValidator());
			fileSelectorPanel.setFileFilter(new String[] {"sst","lvf","frm","put","fnt","fne"}, "loadable firmware modules (*.SST, *.LVF, *.FRM, *.PUT, *.FNT, *.FNE)");
			fileSelectorPanel.setLastDirectory("."+File.separator);
			fileSelectorPanel.setActionListenerNext( new ActionListener()
			{
				public void actionPerformed(ActionEvent e) {
					showStartDownloadPanel();
				}
			} );
			fileSelectorPanel.setActionListenerCancel( new ActionListener()
			{
				public void actionPerformed(ActionEvent e) {
					gui.showMain();
				}
			} );
			gui.addCardMain("FFCTH230_download", fileSelectorPanel);
		}
		gui.setCloseButtonEnable(false);
		// The panel is reused, so the previous selection is cleared each time it is shown.
		fileSelectorPanel.clear();
		gui.showCardMain("FFCTH230_download");
	}

	/**
	 * Creates and shows Panel for showing progress of file-download is a Gui exists.
	 */
	private void addProgressPanel() {
		if(progressPanel == null)
		{
			progressPanel = new PanelDownloadProgress();
			gui.addCardOben( "FFCTH230_download_progress", progressPanel );
		}
		// The panel is reused; it is reset so a new download starts from zero.
		progressPanel.reset();
		gui.showCardOben( "FFCTH230_download_progress" );
	}
	
	/**
	 * Shows the Panel for asking to start the file download if a Gui exists.
	 */
	private void showStartDownloadPanel() 
	{
		if( requestStartDownloadPanel == null )
		{
			requestStartDownloadPanel = new Panel(new WeightGridLayoutS( 10,10 ));
	    	Button buttonCancel = new Button(" cancel ");
	    	buttonCancel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e) {
					gui.showMain();
				}
			});
	    	Button buttonDownload = new Button(" download ");
	    	buttonDownload.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e) {
					addProgressPanel();
					// The download runs on its own thread so the event thread stays free to
					// repaint the progress panel. The main view is shown once it ends, whether it
					// succeeded or failed.
					new Thread()
					{
						public void run()
						{
							downLoad( gui.getSelectedPort(), fileSelectorPanel.getFiles());
							gui.showMain();
						}
					}
					.start();
				}
			});
	    	
	    	textAreaDownloadFiles = new TextArea();
	    	textAreaDownloadFiles.setEditable(false);
	    	
	    	requestStartDownloadPanel.add( new Label( "files to be loaded into TH230+ (via FFC):" ), "x=0  y=0  xs=10  ys=2  ia=1" );
	    	requestStartDownloadPanel.add( textAreaDownloadFiles                    , "x=1  y=2  xs=8   ys=5  ia=1" );
	    	requestStartDownloadPanel.add( buttonCancel                 , "x=0  y=7  xs=5   ys=3  ia=10" );
	    	requestStartDownloadPanel.add( buttonDownload               , "x=5  y=7  xs=5   ys=3  ia=10" );
	    	
			gui.addCardOben( "FFCTH230_start_download", requestStartDownloadPanel );
		}
		StringBuffer fileList = new StringBuffer("");
		try
		{
			Vector files = fileSelectorPanel.getFiles();
			for(int f=0; f<files.size(); f++)
			{
				// Each selected file is parsed again here, and once more when the download starts.
				DfuxFile file = new DfuxFile((String)files.elementAt(f));
				fileList.append(file.getShortFileName());
				fileList.append(",  version = ");
				fileList.append(file.getModuleVersion());
				fileList.append(",  date = ");
				fileList.append(file.getModuleDate());
				fileList.append("\n");
			}
		}
		catch(Exception ex)
		{
			// Any file that cannot be read replaces the whole list with a single error line.
			fileList = new StringBuffer("ERROR:").append(ex.getMessage());
		}
		textAreaDownloadFiles.setText(fileList.toString());
		gui.showMain();
		gui.setCloseButtonEnable(false);
		
		gui.showCardOben( "FFCTH230_start_download" );
	}
	
	/**
	 * Method for X-Platform info output to console; if a Gui exists the output gets printed to the Gui-Console.
	 * @param msg Text to be shown on console or Gui-Console
	 */
	private void outMessage(String msg)
	{
   		// logger is used without a null check, so it must be set even when gui is null.
   		logger.log(msg);
		if( gui != null )
		{
   			gui.appendMessage( msg );
		}
		else
		{
			System.out.print( msg );
		}
	}
	
	private class MyFileValidator implements IFileValidator
	{
		public boolean isValid( String path )
		{
			try
			{
				// A file counts as valid exactly when DfuxFile can be built from it without an
				// exception.
				new DfuxFile( path );
				return true;
			}
			catch(Exception e)
			{
				// ignore
			}
			return false;
		}
	}

	/**
	 * Implementation of <code>IProgressListener</code>.
	 * Updates the progress-bar in the Gui when a Gui exists. Prints the file-transfer indicator otherwise to screen/console.
	 * @param pos current progress, 0 (start) to 10000 (completed)
	 * @param max passed on to the progress panel
	 * @param info info-Text passed on to the progress panel
	 */
	public void updateProgress(int pos, int max, String info) 
	{
		// Without a GUI the progress is drawn as text on the console; with one the panel is
		// updated instead.
		if(gui == null)
		{
			if(pos <= 0)	   // start
			{
				outMessage("file transfer started...\n\n");
				outMessage(POINTS_INIT+"\n");
			}
			else if(pos >= 10000) // end
				outMessage("\nfile transfer completed...\n");
			else
			{
				// The share of POINTS printed grows with pos: at 5000 half of it is shown. The
				// leading "\r" returns to the start of the line so each update overwrites the
				// previous one. POINTS.length()*pos stays far below the int range for pos up to
				// 10000.
				int len = (POINTS.length()*pos) / 10000;
				outMessage("\r"+POINTS.substring(POINTS.length()-len));
			}
		}
		else
			progressPanel.update( pos, max, info);
	}

	
    /**
     * get current versions of loaded Software TH230+ (via FFC)
     * @return 0=OK; 1=Error
     */
    private int getModuleVersions(String portName)
	{
		outMessage( "\n****** Get current Firmware versions TH230+ (via FFC) ******\n" );
		int ret = 0;
		ModHeader[] head;
		IOHandlerImpl helper = new IOHandlerImpl();
    	
		try {
			helper.setPort(portName);
			helper.setLogger(logger);
            RS232ParameterFactory.RS232Params rs232param = comPortParams.getRS232Params(portName);
			helper.setSerialPortParams( rs232param.getBaudrate(),
										rs232param.getDatabits(),
				                        rs232param.getParity(),
				                        rs232param.getStopbits(),
				                        0);

			helper.open();
		}
    	catch( Exception ex)
		{
    		outMessage("ERROR: open port failed: " + ex.getMessage() + "\n");
    		ex.printStackTrace();
    		return 1;
    	}
		try {
			// The prefix "TH230_2_" is the same one passed to loadFiles in downLoad.
			head = new WNESPLoader(helper, logger).getModuleHeader(2000, 5000, "TH230_2_", 1 );
		}
		catch( Exception ex )
		{
    		outMessage("ERROR: request current versions failed: "+ex.getMessage() + "\n");
    		ex.printStackTrace();
    		return 1;
		}
		finally
		{
			try
			{
				helper.close();
			}
			catch( Exception exc )
			{
				// ignore
			}
		}
		// Versions are only printed after a successful request; every failure has returned 1
		// above.
		outMessage("Currently loaded versions are:\n");
		for(int h=0; h<head.length; h++)
		{
			outMessage("  >>[" + h + "] " + head[h] + "\n");
		}
		return ret;
    }
    
    /**
     * set serial number and production date at TH230+ (via FFC)
     * @return 0=OK; 1=Error
     */
    private int setSerialNumberAndProductionDate(String portName, String strSerialNumber, String strProductionDate)
	{
		outMessage( "\n****** Set SerialNumber and ProductionDate at TH230+ (via FFC) ******\n" );
		outMessage( "\n" );
		outMessage( "Note: This command is accepted by the printer only once and will be\n" );
		outMessage( "ignored afterwards, therefore consecutive calls will have no effect.\n" );
		int ret = 0;
		IOHandlerImpl helper = new IOHandlerImpl();
    	
		try {
			helper.setPort(portName);
			helper.setLogger(logger);
            RS232ParameterFactory.RS232Params rs232param = comPortParams.getRS232Params(portName);
			helper.setSerialPortParams( rs232param.getBaudrate(),
										rs232param.getDatabits(),
				                        rs232param.getParity(),
				                        rs232param.getStopbits(),
				                        0);
			helper.open();
		}
    	catch( Exception ex)
		{
    		outMessage("ERROR: open port failed: " + ex.getMessage() + "\n");
    		ex.printStackTrace();
    		return 1;
    	}
		try {
			byte[] cmdInit = {0x1D,'(','E',3,0,1,'I','N'};
			byte[] cmdFinishLod = {0x1D,'(','E',4,0,2,'O','U','T'};
			byte[] cmdSetDate = {0x1D,'(','E',7,0,(byte)0x82,0,0,0,0,0,0};
			
			// set serial number
			if(strSerialNumber == null || strSerialNumber.length() < 1 || strSerialNumber.length() > 10)
			{
	    		outMessage("ERROR: invalid serial number: " + strSerialNumber + "\n");
	    		return 1;
			}
			char[] serialNumberString = strSerialNumber.toCharArray();
			byte[] cmdSetSerialNumber = new byte[6+strSerialNumber.length()];
			for(int c=0; c<serialNumberString.length; c++)
			{
				if((int)serialNumberString[c] < 32)
				{
		    		outMessage("ERROR: invalid serial number: " + strSerialNumber + "\n");
		    		return 1;
				}
				// Characters below 32 are rejected above; for characters above 255 only the low 8
				// bits are sent.
				cmdSetSerialNumber[6+c] = (byte)(0xFF & (int)serialNumberString[c]);
			}
			cmdSetSerialNumber[0] = 0x1D;
			cmdSetSerialNumber[1] = '(';
			cmdSetSerialNumber[2] = 'E';
			// As in the fixed commands above, index 3 holds the number of bytes from index 5
			// onward: the 0x81 byte plus the serial characters. For "AB12" the array has 10 bytes
			// and index 3 is 5.
			cmdSetSerialNumber[3] = (byte)(1 + serialNumberString.length);
			cmdSetSerialNumber[4] = 0;
			cmdSetSerialNumber[5] = (byte)0x81;
			
			// set date (based upon input)
			if(strProductionDate == null || strProductionDate.length() != 6)
			{
	    		outMessage("ERROR: invalid production date: " + strProductionDate + "\n");
	    		return 1;
			}
			
			char[] productionDateString = strProductionDate.toCharArray();
			for(int c=0; c<productionDateString.length; c++)
			{
				if((int)productionDateString[c] < (int)'0' || (int)productionDateString[c] > (int)'9')
				{
		    		outMessage("ERROR: invalid production date: " + strProductionDate + "\n");
		    		return 1;
				}
				// Exactly six decimal digits are copied into indices 6 to 11, matching the count 7
				// at index 3 (0x82 plus six digits).
				cmdSetDate[6+c] = (byte)(0xFF & (int)productionDateString[c]);
			}
			
			//send commands in one block, once
			helper.clearInput();
			// The four commands are written in this order, back to back, and the printer is asked
			// only after the last one.
			helper.write(cmdInit, 5000);
			helper.write(cmdSetSerialNumber, 5000);
			helper.write(cmdSetDate, 5000);
			helper.write(cmdFinishLod, 5000);
			//Wait for answer from module (ESP like header with empty status and empty data)
			getHeaderToNullResponse(helper, (byte)0x37);
			// The port is closed and reopened before the pause; the finally block closes it again.
			helper.close();
			helper.open();
			//Wait for finishing of the set-date-command and reequipping the serial number.
			try
        	{
        		Thread.sleep(5000);
        	}
        	catch(Exception ee)
        	{
        		// ignore
        	}
		}
		catch( Exception ex )
		{
    		outMessage("ERROR: set serial number and production date failed: "+ex.getMessage() + "\n");
    		ex.printStackTrace();
    		return 1;
		}
		finally
		{
			try
			{
				helper.close();
			}
			catch( Exception exc )
			{
				// ignore
			}
		}
		outMessage("  Set serial number and production date was called successful\n");
		return ret;
    }
    
 	/*************************************************************************************** 
	 * private method for receiving the ESP like header response (with empty status and empty data)
	 * that indicates the end of this command. The correct device-specification is done in the command
	 * parameters.
	 * Possible data and return values are not checked.
	 * @param comhandler the opened port to read from
	 * @param chan the byte that starts the expected response
	 * @return the text following the start byte, or null if no response was received in time
	 **/
	private String getHeaderToNullResponse( IOHandlerImpl comhandler, byte chan ){
		// At most 30 reads are made, each followed by a 50 ms pause.
		int maxTries = 30;
		final long TIMEOUT = 10000; // [ms]
		long endtime = System.currentTimeMillis() + TIMEOUT;
		String returndata = null;
		byte[] data;
		int startpos = -1;
		int endpos = -1;
		String modstr = "";
		
		// The loop ends after 30 reads or 10 s, whichever comes first; each read may wait up to
		// 1000 ms, so the time limit usually ends it first. On timeout null is returned.
		for (int aktTry = 0; aktTry < maxTries && System.currentTimeMillis() < endtime; aktTry++)
		{
			data = comhandler.read(2, 1000);
			// look for the start byte followed later by \0
			modstr = new String(data);
			// Only the bytes of the current read are searched, nothing is carried over between
			// reads, so the start byte and the terminating 0 must both arrive within one read to
			// be found.
			startpos = modstr.indexOf(""+(char)(chan&0xff)); // get index of string "<ChannelAndDirByte>"
			endpos = (startpos >= 0) ? modstr.indexOf("\0", startpos):-1; // get index of char(0) after the start byte
			if(startpos >= 0 && endpos > startpos)// end marker found in the received buffer
           	{
				returndata = modstr.substring(startpos+1, endpos); // the text between start byte and 0
				return returndata;
          	}
    		try
        	{
        		Thread.sleep(50);
        	}
        	catch(InterruptedException ie)
        	{;}
		}
		return returndata;
	}	    

	 /**
     * Download Software into TH230+ (via FFC without direct download)
     * @return 0=OK; 1=Error
     */
    private int downLoad(String portName, Vector files)
    {
		outMessage( "\n****** Download Firmware into TH230+ (via FFC) ******\n" );
		int ret = 0;
		IOHandlerImpl helper = new IOHandlerImpl();
		try {
			helper.setPort(portName);
			helper.setLogger(logger);
            RS232ParameterFactory.RS232Params rs232param = comPortParams.getRS232Params(portName);
			helper.setSerialPortParams( rs232param.getBaudrate(),
										rs232param.getDatabits(),
				                        rs232param.getParity(),
				                        rs232param.getStopbits(),
				                        0);
			helper.open();
		}
    	catch( Exception ex)
		{
    		outMessage("ERROR: open port failed: " + ex.getMessage() + "\n");
    		ex.printStackTrace();
    		return 1;
    	}
		try {
			WNESPLoader loader = new WNESPLoader(helper, logger);
			// All files are parsed before loading begins, so an unreadable file fails the call
			// before any transfer.
			DfuxFile[] dfuxfiles = new DfuxFile[files.size()];
			for(int f=0; f<files.size(); f++)
				dfuxfiles[f] = new DfuxFile((String)files.elementAt(f));

			// Progress is reported back to updateProgress of this object.
			loader.setProgressListener(this);
			loader.loadFiles(dfuxfiles, "TH230_2_");
		}
		catch( Exception ex )
		{
    		outMessage("ERROR: download firmware failed: "+ex.getMessage() + "\n");
    		ex.printStackTrace();
    		return 1;
		}
		finally
		{
			try
			{
				helper.close();
			}
			catch( Exception exc )
			{
				// ignore
			}
		}
		outMessage("  Download successful\n");
		return ret;
    }
       
    
    //***************************************************************************************/
    // for commandline
        
	private String[] normalCommands = { "get FW versions", "set serial number", "download" };
	
	private String[] baudrates      = { "1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200" };
	private String[] databits       = { "7", "8" };
	private String[] stopbits       = { "1" };
	private String[] parity         = { "odd","even","none" };
	// only hardware (RTS/CTS) handshake is offered here
	private String[] flowcontrol    = { "hardware" };
    public void buttonPressed(Button button) {}
    
    public String[] getSupportedBaudrates() { return baudrates; }
    
    public String[] getSupportedDatabits() { return databits; }
    
    public String[] getSupportedStopbits() { return stopbits; }
    
    public String[] getSupportedParities() { return parity; }
    
    public String[] getSupportedHandshakes() { return flowcontrol; }

    /**
     * Method used with commandline-Utility-Program to perform all commands:
     * parses the port parameters found at parameters[j] ("-port:NAME(baud,parity,databits,stopbits,flow)"),
     * then the following command parameters, and performs the first command found.
     *
     * @param parameters String[] commandline parameters
     * @param j index into parameters where the port parameter is found
     * @param dwnFilename not used
     * @return 0=OK; 1=Error
     */
    public int auswertungCommands(String[] parameters, int j, String dwnFilename)
    {
    	String port = "", portname = "";
    	int portBaudrate=-1, portParity=-1, portDatabits=-1, portStopbits =-1, portFlowctrl=-1, portnum=-1;
    	Vector files = new Vector();
    	String strSerialNumberString = null;
    	String strProductionDate = null;
    	StringTokenizer st;
    	
    	try {
    		// A missing parameters[j] throws and is reported as missing arguments.
    		if (parameters[j].compareTo("-?") == 0 || parameters[j].compareTo("-help") == 0) 
    		{
    			outMessage("\nsee doc/Loadutil.html !\n"); return 0;
	    	}
    	}
   		catch(Exception e) { 
   			outMessage("Error in commandline: arguments missing (-version / -? / -help / -port)\n"); return 1;
   		}
    	
    	try {
	    	
	    	// -version to prompt TH230 library revision
	    	
	    	if (parameters[j].compareTo("-version") == 0) 
	    	{ 
	    		outMessage("\n"+getPrinterLibVersion()+"\n\n"); 
	    		return 0; 
	    	}
	    	
    	}
   		catch(Exception e) { 
   			outMessage("Error in commandline: arguments missing (-version / -? / -help / -port)\n"); return 1;
   		}
    	
    	// port-paramters from commandline params
    	
		try {
			// Strings shorter than "-port:" cannot hold a port name.
			if (parameters[j].length() < 6) {
				outMessage("Error in commandline: \"-port:...\" expected\n");
				return 1;
			}
			// The first six characters are skipped without being checked, e.g.
			// "-port:COM1(9600,N,8,1,D)" gives port "COM1" and parameters "9600,N,8,1,D". The last
			// character is dropped as the closing bracket.
			String portParams = parameters[j].substring(6);
	
			int index = portParams.indexOf("(");
			// An index of 0 means an empty port name and is rejected as well.
			if (index <= 0) {
				outMessage("Error in commandline (-port): \"(\" expected\n");
				return 1;
			}
			String paramstring = portParams.substring(index + 1, portParams.length() - 1);
			port = portParams.substring(0, index);
	
			st = new StringTokenizer(paramstring, ",");
			// Exactly five values are required: baud rate, parity, data bits, stop bits, flow
			// control.
			if (st.countTokens() != 5) {
				outMessage("Error in commandline: syntax error (-port)\n");
				return 1;
			}
			
			String str = st.nextToken();
			
			if(str.compareTo("1200") == 0)
				portBaudrate = 1200;
			else if(str.compareTo("2400") == 0)
				portBaudrate = 2400;
			else if(str.compareTo("4800") == 0)
				portBaudrate = 4800;
			else if(str.compareTo("9600") == 0)
				portBaudrate = 9600;
			else if(str.compareTo("19200") == 0)
				portBaudrate = 19200;
			else if(str.compareTo("38400") == 0)
				portBaudrate = 38400;
			else if(str.compareTo("57600") == 0)
				portBaudrate = 57600;
			else if(str.compareTo("115200") == 0)
				portBaudrate = 115200;
			else {
				outMessage("Error in commandline (-port): unsupported baudrate\n");
				return 1;
			}
			
	
			str = st.nextToken();
			
			// parity codes: 1=none, 2=odd, 3=even
			if(str.compareTo("N") == 0)
				portParity = 1;
			else if(str.compareTo("E") == 0)
				portParity = 3;
			else if(str.compareTo("O") == 0)
				portParity = 2;
			else {
				outMessage("Error in commandline (-port): unsupported parity\n");
				return 1;
			}
			
	
			str = st.nextToken();
			
			if(str.compareTo("7") == 0)
				portDatabits = 7;
			else if(str.compareTo("8") == 0)
				portDatabits = 8;
			else {
				outMessage("Error in commandline (-port): unsupported databits\n");
				return 1;
			}
	
			str = st.nextToken();
			
			if(str.compareTo("1") == 0)
				portStopbits = 1;
			else {
				outMessage("Error in commandline (-port): unsupported stopbits\n");
				return 1;
			}
	
			str = st.nextToken();
			
			// "D" selects hardware handshake and "X" XON/XOFF; anything else is rejected.
			if(str.compareTo("D") == 0)
				portFlowctrl = FLOW_HARDWARE_INOUT;
			else if(str.compareTo("X") == 0)
				portFlowctrl = FLOW_XON_XOFF_INOUT;
			else {
				outMessage("Error in commandline (-port): unsupported flowcontrol\n");
				return 1;
			}
	    }
   		catch( Exception e )
		{
			outMessage("Error in commandline: syntax error / arguments missing (-version / -? / -help / -port)\n");
   			return 1;
		}
   		
   		// command parms from commandline
   		
	    String commands[];
   		try {
   			// here, the available command-parameters (getModuleVersions, download(<files>) etc.) are stored in sequence
	    	commands = new String[parameters.length-j-1];
	    
	    	for(int k=j+1,d=0; k<parameters.length; k++,d++ )
	    	{
	    		// -command:download(test.rom,rom2.ext,fnt2.fnt);
	    		if (parameters[k].startsWith("-command:"))
	    			commands[d] = parameters[k].substring(9);
	    		else
	    			commands[d] = parameters[k];
	    	}
    	}
    	catch(Exception e) { 
    		outMessage("Error in commandline: syntax error / argument missing (-command)\n"); 	return 1; 
    	}
    	
    	// get serialnumber and production date (in necessary)
    	try {
			for (int k = 0; k < commands.length; k++) {
			if (commands[k].compareTo("getModuleVersions") == 0) 
			{
			}
		    else if (commands[k].startsWith("download")) 
			{
			
				// "download()" has only 10 characters, so at least one character must stand
				// between the brackets. The substring below drops "download(" and the last
				// character.
				if (commands[k].length() < "download".length() + 3)
				{
					outMessage("Error in commandline: syntax error at -command:download(...): no files given\n");
					return 1;
				}
				String strdownload = commands[k].substring("download".length() + 1, commands[k].length() - 1);
				st = new StringTokenizer(strdownload, ",");
				// Between one and five files are accepted per download.
				if (st.countTokens() > 5) // No more than 5 files can be specified each time
				{
					outMessage("Error in commandline: at -command:download(...): too much files given\n");
					return 1;
				}
				if (st.countTokens() < 1) // At least one file has to be specified
				{
					outMessage("Error in commandline: at -command:download(...) no files given\n");
					return 1;
				}
				for(int i=st.countTokens(); i>0; i--)
					files.add(st.nextToken());
			}
		    else if (commands[k].equals("setSerialNumberAndDate"))
		    {
		    	// The two entries after this command are taken as serial number and date; the loop
		    	// stops here so they are not checked as commands.
		    	try
		    	{
		    		strSerialNumberString = commands[k+1];
		    		strProductionDate = commands[k+2];
		    		// the following parameters are the serial number and date, not commands
		    		break;
		    	}
				catch(Exception e) { 
					outMessage("Error in commandline, no serial number and date given\n"); 	
					return 1; 
				}
		    }
		    else {
			     outMessage("Error in commandline: got unknown command\n");
			     return 1;
			   }
			}
		}
    	catch( Exception e )
		{
			outMessage("Error in commandline (-command)\n");
			return 1; 
		}

		// The settings are stored under the port name; the operations below read them back by that
		// same name.
		comPortParams.setRS232Params( port, new RS232ParameterFactory.RS232Params( portBaudrate, portDatabits, portParity, portStopbits, portFlowctrl ));
		
		// Only the first recognised command runs, since each branch returns. With no command, 0 is
		// returned without touching the port.
		for(int i=0; i<commands.length; i++)
		{
    		// The prefix also matches "getModuleVersions", the name checked in the loop above.
    		if( commands[i].startsWith("getModuleVersion") )
    		{
    			return getModuleVersions(port);
    		}
    		else if( commands[i].startsWith("download") )
    		{
    			return downLoad( port, files );
    		}
    		else if( commands[i].startsWith("setSerialNumberAndDate") )
    		{
    			return setSerialNumberAndProductionDate( port, strSerialNumberString, strProductionDate );
    		}
		}
   		return 0;
    }
    
    
	public String[] getSupportedActions(String deviceName, String portName) {
		// A copy is returned so callers cannot change normalCommands.
		String[] result = new String[normalCommands.length ];
		int pos = 0;
		for(int i=0; i<normalCommands.length; i++) result[pos++] = normalCommands[i];
		return result;
	}
	public String[] getSupportedPorts(String deviceName) {
		// gui is used without a null check, so this needs a GUI instance.
		String[] result = gui.getComPortList();
		if( gui.isWindows() ) return result;
		
		// On systems other than Windows, /dev/ttyUSB0 to /dev/ttyUSB9 are always appended, whether
		// or not they exist.
		String[] result2 = new String[result.length+10];
		System.arraycopy(result, 0, result2, 0, result.length);
		for(int i=result.length; i<result2.length; i++)
		{ 
			result2[i] = "/dev/ttyUSB"+(i-result.length); 
		}
		return result2;
	}

	public boolean getShowPortOptions(String deviceName, String portName) {
		return true;
	}
}
