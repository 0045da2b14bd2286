/*
 * Acts as the FFC (TH230+) device plug-in for a firmware load utility. It reports actions and port
 * options to a GUI, reads the firmware module versions from the device, and downloads .sst/.frm
 * firmware files. Serial ports go through WNESPLoader and "USB" goes through DFUXClassUSB. GUI
 * actions enter through doCommand, which shows card panels; the file selector leads to the start
 * panel, whose button runs downLoad on a background thread. The command line enters through
 * auswertungCommands, which parses port and commands into comPortParams and runs one operation.
 * Progress from both loaders returns through updateProgress, and all text goes through outMessage.
 */
package com.wn.retail.jpos.printertools;

import com.wn.retail.awt.PanelDownloadProgress;
import com.wn.retail.awt.PanelFileSelector;
import com.wn.retail.awt.WeightGridLayoutS;
import com.wn.retail.firmwarehandling.dfux.DFUXClassUSB;
import com.wn.retail.firmwarehandling.dfux.DFUXEventUpdateListener;
import com.wn.retail.firmwarehandling.dfux.DFUXException;
import com.wn.retail.firmwarehandling.dfux.DFUXInfoEvent;
import com.wn.retail.firmwarehandling.dfux.DFUXProgressUpdateEvent;
import com.wn.retail.firmwarehandling.dfux.DfuxModString;
import com.wn.retail.firmwarehandling.dfux.serial.DfuxFile;
import com.wn.retail.firmwarehandling.dfux.serial.ILogger;
import com.wn.retail.firmwarehandling.dfux.serial.IOHandlerImpl;
import com.wn.retail.firmwarehandling.dfux.serial.ModHeader;
import com.wn.retail.firmwarehandling.dfux.serial.WNESPLoader;
import com.wn.retail.jpos.printertools.utils.RS232ParameterFactory;
import com.wn.retail.jpos.printertools.utils.RS232ParameterFactory.RS232Params;

import java.awt.Button;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implements the serial loader's progress listener and the USB loader's event listener so that
 * both download paths can report back into updateProgress.
 */
public class PrinterUtilsFFC implements ILUDevice, 
                                        WNESPLoader.IProgressListener, DFUXEventUpdateListener {

    /** save all parameters of ports */
    private RS232ParameterFactory comPortParams = new RS232ParameterFactory(115200, 8, 1, 1, 0);

    /**
     * Stays null when the class is driven from the command line; outMessage and updateProgress
     * check for that and fall back to console output.
     */
    private ILUGui gui = null;
    /**
     * Receives every message passed to outMessage and every USB info event, so it must not be
     * null.
     */
    private ILogger logger = null;


    // card for download
    private PanelFileSelector fileSelectorPanel = null;
    // card for download progress
    private PanelDownloadProgress progressPanel = null;
    /**
     * Created lazily, together with textAreaDownloadFiles, on the first call of
     * showStartDownloadPanel.
     */
    private Panel requestStartDownloadPanel = null;
    /**
     * Created lazily on the first "send cmd..." action and then reused.
     */
    private Panel sendCommandPanel = null;
    private TextArea textAreaDownloadFiles = null; 


    /**
     * Stored as the flow control value when the command line gives "D".
     */
    private static final int FLOW_HARDWARE_INOUT = 3;
    /**
     * Stored as the flow control value when the command line gives "X".
     */
    private static final int FLOW_XON_XOFF_INOUT = 12;

    /**
     * Set once per JVM by the static block below; when true, serial ports also offer the "send
     * cmd..." action.
     */
    private static boolean isDevelopVersion = false;
    static {
        try{
            // The property name is used as it stands; only a case-insensitive "true" enables the
            // flag, and any other value or a missing property leaves it false.
            String param = System.getProperty("evelopment");
            if(param != null && param.equalsIgnoreCase("true"))   isDevelopVersion = true;
        }catch(Exception e){}
    }


    /**
     * Only gui and logger are kept; gui may be null for command-line use.
     */
    public PrinterUtilsFFC(ILUGui gui, ILogger logger, boolean isLegacy, int impFabrNr){
        this.gui = gui;
        this.logger = logger;
    }



    public String getPrinterLibVersion(){
        return "LibVersion FFC(TH230+) = 0.03";
    }

    public String[] getSupportedActions(String device, String comport){
        // USB never offers "send cmd...", because sendSmd only works over an IOHandlerImpl serial
        // connection.
        if(comport.equals("USB"))  return new String[]{ "get FW versions", "download"};
        else if(isDevelopVersion)  return new String[]{ "send cmd...", "get FW versions", "download"};
        else                       return new String[]{ "get FW versions", "download"};
    }
    
    public void setRS232Params(String comport, RS232Params params) {
        // USB has no serial settings, so the call is ignored for it and for a null port.
        if((comport == null) || comport.equals("USB"))  return;
        comPortParams.setRS232Params(comport, params);
    }

    public RS232Params getRS232Params(String comport) {
        // Mirrors setRS232Params: null or "USB" yields null instead of consulting the factory.
        if((comport == null) || comport.equals("USB"))  return null;
        else{
            return comPortParams.getRS232Params(comport);
        }
    }

    /**
     * The action strings must match exactly those returned by getSupportedActions; an unknown
     * action does nothing.
     */
    public void doCommand(String action){

        if (action.compareTo("download") == 0){
            showDownloadPanel();
        }
        else if (action.compareTo("get FW versions") == 0){
            // The return code is dropped here; on failure the error text has already been shown
            // through outMessage.
            getModuleVersions(gui.getSelectedPort());
        }
        else if (action.compareTo("send cmd...") == 0){
            showSendCommandPanel();
        }
    }




    /**
     * show panel to choose file(s) for download.
     */
    private void showDownloadPanel(){
        // The selector card is built and registered with the GUI only once, and later calls just
        // clear and show it again.
        if(fileSelectorPanel == null){
            fileSelectorPanel = new PanelFileSelector(gui.getFatherFrame(), "choose files for download:");

            // MyFileValidator accepts a file only if DfuxFile can parse it, so unreadable files
            // are rejected before they reach the start panel.
            fileSelectorPanel.setFileValidator( new MyFileValidator() );
            fileSelectorPanel.setFileFilter(new String[] { "sst", "frm" }, "loadable firmware modules (*.SST, *.FRM)");

            // Starts browsing in the working directory, e.g. "./" on Unix or ".\" on Windows.
            fileSelectorPanel.setLastDirectory(new StringBuffer().append(".").append(File.separator).toString());   


            fileSelectorPanel.setActionListenerNext(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    showStartDownloadPanel();
                }
            });

            fileSelectorPanel.setActionListenerCancel(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    gui.showMain();
                }
            });

            gui.addCardMain("FFC_download", fileSelectorPanel);
        }

        // Disables the close button while the download dialog is open; the cancel and download
        // paths return through gui.showMain.
        gui.setCloseButtonEnable(false);
        // Clears the earlier selection so that each download starts with an empty file list.
        fileSelectorPanel.clear();
        gui.showCardMain("FFC_download");
    }


    /**
     * create progress panel
     */

    private void addProgressPanel(){
        // Builds the progress panel once, then resets it so that a new download starts from zero.
        if(progressPanel == null){
            progressPanel = new PanelDownloadProgress();
            gui.addCardOben("FFC_download_progress", progressPanel );
        }

        progressPanel.reset();

        // Shown before the download thread starts, so progressPanel exists when updateProgress is
        // first called with a non-null gui.
        gui.showCardOben("FFC_download_progress");
    }




    /**
     * show details panel and start button.
     */
    private void showStartDownloadPanel(){

        // The panel, its buttons and the text area are built once; the file summary below is
        // refreshed on every call.
        if(requestStartDownloadPanel == null){
            requestStartDownloadPanel = new Panel(new WeightGridLayoutS(10, 10));

            Button btnCancel = new Button(" cancel ");
            btnCancel.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    gui.showMain();
                }
            });

            Button btnDownload = new Button(" download ");
            btnDownload.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    addProgressPanel();

                    // The download runs on its own thread so the AWT event thread stays free to
                    // repaint the progress panel; the GUI returns to the main card when the
                    // download ends, whether it succeeded or failed.
                    new Thread(){
                        public void run(){
                            // Reads the port and files at click time, so they are the ones chosen
                            // in the GUI just before the download starts.
                            downLoad(gui.getSelectedPort(), fileSelectorPanel.getFiles());
                            gui.showMain();
                        }
                    }.start();
                }
            });
            
            textAreaDownloadFiles = new TextArea();
            textAreaDownloadFiles.setEditable(false);

            requestStartDownloadPanel.add(new Label("files to be loaded into FFC-TH230+:"), "x=0  y=0  xs=10  ys=2  ia=1");
            requestStartDownloadPanel.add(textAreaDownloadFiles, "x=1  y=2  xs=8   ys=5  ia=1");
            requestStartDownloadPanel.add(btnCancel, "x=0  y=7  xs=5   ys=3  ia=10");
            requestStartDownloadPanel.add(btnDownload, "x=5  y=7  xs=5   ys=3  ia=10");

            gui.addCardOben("FFC_start_download", requestStartDownloadPanel);
        }
        
        StringBuffer strFileNames = new StringBuffer("");
        
        try{
            
            // Each file is parsed again to list its short name, module version and date, e.g. one
            // line per file such as "name,  version = ...,  date = ...".
            Vector filenames = fileSelectorPanel.getFiles();
            for(int i=0; i<filenames.size(); i++){
                DfuxFile dfuxFile = new DfuxFile( (String)filenames.elementAt( i ) );
                strFileNames.append( dfuxFile.getShortFileName() );
                strFileNames.append(",  version = ");
                strFileNames.append(dfuxFile.getModuleVersion());  
                strFileNames.append(",  date = ");
                strFileNames.append(dfuxFile.getModuleDate());  
                strFileNames.append("\n");
            }
            
        }catch(Exception e){
            // A parse failure replaces the whole list with one "ERROR:" line, but the download
            // button stays usable.
            strFileNames = new StringBuffer("ERROR:").append( e.getMessage() );
        }
        textAreaDownloadFiles.setText( strFileNames.toString() );
        
        // Returns to the main card first and then shows the start panel as the upper card.
        gui.showMain();


        gui.setCloseButtonEnable(false);
        gui.showCardOben("FFC_start_download");
    }



    /**
     * get information from device
     *
     */
    private int getModuleVersions(String port){
        
        // "USB" goes to the USB path; any other port name, including null, goes to the serial path
        // below.
        if((port != null) && (port.equals("USB"))){
            return getModuleVersionsUSB();
        }

        outMessage("\n****** Get current Firmware versions FFC (FFC/TH230+) ******\n");

        // open port
        IOHandlerImpl IOH = new IOHandlerImpl();
        // Opening uses the parameters stored for this port; a missing entry or a failed open
        // reports the error and returns 1 without talking to the device.
        try{ 
            IOH.setPort(port);

            IOH.setLogger(this.logger);

            RS232Params params = this.comPortParams.getRS232Params(port);
            IOH.setSerialPortParams(params.getBaudrate(), 
                                    params.getDatabits(), 
                                    params.getParity(), 
                                    params.getStopbits(), 
                                    0);
            IOH.open();
        }
        catch( Exception e){
            outMessage ( new StringBuffer().append("ERROR: open port failed: ")
                    .append( e.getMessage() ).append("\n").toString() );
            e.printStackTrace();
            return 1;
        }

        // get information from device
        ModHeader[] modHeads = null;
        try{
            WNESPLoader loader = new WNESPLoader(IOH, logger); 
            // Asks the loader for the module headers of the "FFC_____" module; the numbers are
            // passed through to the loader unchanged.
            modHeads = loader.getModuleHeader(2000, 5000, "FFC_____", 1);
        }
        catch( Exception e ){
            outMessage ( new StringBuffer().append("ERROR: request current versions failed: ")
                    .append( e.getMessage() ).append("\n").toString() );
            e.printStackTrace();
            return 1;
        }
        finally{
            //close port
            try{
                // The port is closed in finally, so it is released whether the header request
                // succeeded or threw; close errors are ignored.
                IOH.close();
            }catch(Exception e){ }
        }


        outMessage ("Currently loaded versions are:\n");
        // Prints one line per header with its index, e.g. "  >>[0] " followed by the header text.
        for(int i=0; i<modHeads.length; i++){
            outMessage ( new StringBuffer().append("  >>[").append(i).append("] ")
                    .append(modHeads[i]).append("\n").toString());

        }

        // 0 means success and 1 means failure, matching the values auswertungCommands returns to
        // its caller.
        return 0;
    }


    /**
     * get information from device in USB mode
     *
     * @return 0 = O.K
     */
    private int getModuleVersionsUSB(){
        outMessage("\n****** Get current Firmware versions FFC (FFC/TH230+) ******\n");

        DFUXClassUSB usb = null;
        DfuxModString[] modInfo = null;
        try{
            // Connects with the fixed identifiers used by both USB methods; construction or query
            // failures fall into the catch and return 1.
            usb = new DFUXClassUSB(0x0AA7, 0x0f00, 0x8F00);
            modInfo = usb.getModuleInfoFromDevice();
        }
        catch( Exception e ){
            outMessage ( new StringBuffer().append("ERROR: request current versions failed: ")
                    .append( e.getMessage() ).append("\n").toString() );
            e.printStackTrace();
            return 1;
        }

        outMessage ("Currently loaded versions are:\n");
        // Uses the same "  >>[i] " format as the serial path so that output looks alike for both
        // kinds of port.
        for(int i=0; i<modInfo.length; i++){
            outMessage ( new StringBuffer().append("  >>[").append(i).append("] ")
                    .append(modInfo[i]).append("\n").toString());

        }

        return 0;
    }





    /**
     * download files into device via serial port
     *
     */
    private int downLoad(String comport, Vector filenames){
        // Same dispatch as getModuleVersions: only the exact name "USB" takes the USB path.
        if(comport != null && comport.equals("USB")){
            return downLoadUSB(filenames);
        }
        
        outMessage("\n****** Download Firmware into FFC (FFC/TH230+) ******\n");

        // open port
        IOHandlerImpl IOH = new IOHandlerImpl();
        try{
            IOH.setPort( comport );

            IOH.setLogger( this.logger );

            // Uses the settings stored for this port name, from the GUI or from
            // auswertungCommands.
            RS232Params params = this.comPortParams.getRS232Params( comport );
            IOH.setSerialPortParams(
                params.getBaudrate(), 
                params.getDatabits(), 
                params.getParity(), 
                params.getStopbits(), 
                0);

            IOH.open();
        }
        catch(Exception e){
            outMessage( new StringBuffer().append("ERROR: open port failed: ")
                    .append( e.getMessage() ).append("\n").toString() );
            e.printStackTrace();
            return 1;
        }


        // wnespLoader herstellen
        try{
            WNESPLoader wnespLoader = new WNESPLoader(IOH, logger);

            // Parsing every file before loading means one unreadable file aborts the whole
            // download before anything is sent.
            DfuxFile[] selectedFiles = new DfuxFile[filenames.size()];
            for(int i=0; i<filenames.size(); i++){
                selectedFiles[i] = new DfuxFile( (String)filenames.elementAt( i ) );
            }

            try{
                // The loader may reject this property name; the IllegalArgumentException is
                // swallowed so that the download proceeds without it.
                wnespLoader.setPropertyValue("ReadStatusTimeoutAfterFinalReset", 22000);
            }catch(IllegalArgumentException e)  {}

            // Registers this object so that the loader's progress reaches updateProgress during
            // loadFiles.
            wnespLoader.setProgressListener( this );


            // load the files into device
            wnespLoader.loadFiles(selectedFiles, "FFC_____");

        }
        catch(Exception e){
            outMessage ( new StringBuffer().append("ERROR: download failed: ")
                    .append( e.getMessage() ).append("\n").toString() );
            e.printStackTrace();
            return 1;
        }
        finally{
            //close port
            try{
                // Closing in finally releases the port on success and on failure; a close error
                // cannot change the return value.
                IOH.close();
            }catch(Exception e){ }
        }


        // Reached only when loadFiles returned without throwing.
        outMessage ("  Download successful\n" );

        return 0;
    }


    /**
     * download in USB mode
     *
     * @param filenames  Vector of file names
     * 
     * @return 0 = O.K
     * 
     */
    private int downLoadUSB(Vector filenames){
        outMessage("\n****** Download Firmware into FFC (FFC/TH230+) ******\n");

        // connect to device
        DFUXClassUSB usb = null;
         
        try{
             usb = new DFUXClassUSB(0x0AA7, 0x0f00, 0x8F00);
             // Registers this object for USB progress events, which arrive through
             // progressUpdateOccurred and are forwarded to updateProgress.
             usb.addDFUXProgressUpdateListener(this);
             // Copies the Vector into a String array, because the USB loader takes plain file
             // paths, not parsed DfuxFile objects.
             String[] selectedFiles = new String[filenames.size()];
             
             for(int i=0; i<filenames.size(); i++){
                 selectedFiles[i] = (String)filenames.elementAt( i ) ;
             }
    
             usb.downLoadUSB(selectedFiles);
        }
        catch(Exception e){
            outMessage ( new StringBuffer().append("ERROR: download failed: ")
                    .append( e.getMessage() ).append("\n").toString() );
            e.printStackTrace();
            return 1;
        }
        finally{
            // detach progress listener
            try{
                // Removes the listener after every attempt, so a later download does not send
                // duplicate events to this object; usb is null only if the constructor threw.
                if(usb != null) usb.removeDFUXProgressUpdateListener(this);
            }catch(DFUXException e){ }
        }


        outMessage ("  Download successful\n" );

        return 0;
        
    }



    /**
     * Tells the file selector whether a path can be parsed as a firmware file; any exception from
     * DfuxFile counts as invalid.
     */
    private class MyFileValidator implements IFileValidator{
        public boolean isValid(String filename){
            try{
                new DfuxFile(filename);
                return true;

            }catch(Exception e){
                return false;
            }
        }
    }


    /**
     * Percentages are in hundredths of a percent, so 10000 means complete. Without a GUI, a value
     * at or below 0 prints the scale header, one at or above 10000 prints the completion line, and
     * anything between redraws a dot bar after a carriage return. For example, 5000 draws half of
     * POINTS, since integer division rounds down. With a GUI, all three values go to
     * progressPanel.
     */
    public void updateProgress(int wholeFilePercentage, int currentFilePercentage, String currentFilename) {
        if(gui == null){
            if(wholeFilePercentage <= 0){
                outMessage("file transfer started...\n\n"
                        );
                outMessage(POINTS_INIT + "\n");
            }
            else if(wholeFilePercentage >= 10000){
                outMessage("\nfile transfer completed...\n");
            }
            else{
                // The bar's length is proportional to the whole-transfer progress, e.g. 2500 gives
                // a quarter of POINTS.length() dots.
                int len = POINTS.length() * wholeFilePercentage / 10000;
                // POINTS is all dots, so taking its last len characters yields len dots; "\r"
                // overwrites the previous bar on the same console line.
                outMessage("\r" + POINTS.substring(POINTS.length() - len));
            }
        }
        else{
            progressPanel.update( wholeFilePercentage, currentFilePercentage, currentFilename);
        }

    }

    public void progressUpdateOccurred( DFUXProgressUpdateEvent progressUpdateEvent ) {
        // Adapts the USB event to the serial listener's callback so that both paths drive the same
        // display; only the file name is passed on.
        updateProgress(progressUpdateEvent.getWholePercentage(),
                progressUpdateEvent.getCurrentPercentage(), 
                progressUpdateEvent.getCurrentFWFile().getName() );
    }
    
    public void DFUXEventInfoOccurred( DFUXInfoEvent dfuxInfoEvent ) {
        // USB info events go to the log only and never to the GUI message area.
        logger.log( new StringBuffer().append(dfuxInfoEvent.getEventInfo()).append("\n").toString()  );
    }


    /**
     * Console header printed at the start of a transfer; the dot bar below is drawn underneath it.
     */
    private static final String POINTS_INIT = "0% ........................50%......................100%";
    /**
     * Must contain only dots, because updateProgress takes its suffix as the bar.
     */
    private static final String POINTS =      "........................................................";


   /**
    * No button needs special handling here, so the callback is left empty.
    */
   public void buttonPressed(Button source){}



   /**
    * Runs synchronously on the caller's thread (the AWT event thread when a button is clicked). It
    * disables every button for the duration and re-enables them in finally, even after an early
    * return when the port fails to open. A null modulname is passed to the loader unchanged.
    */
   private void sendSmd(String commando, String modulname, Button[] allButtons ){
       if(allButtons != null)    for(int i=0; i<allButtons.length; i++){ allButtons[i].setEnabled(false); }
       try{


           IOHandlerImpl IOH = new IOHandlerImpl();

           // open port
           try{ 
               IOH.setPort(gui.getSelectedPort());

               IOH.setLogger(this.logger);

               // Looks up the port again through gui.getSelectedPort, so the command goes to the
               // port that is selected at click time.
               RS232Params params = this.comPortParams.getRS232Params(gui.getSelectedPort());
               IOH.setSerialPortParams(
                   params.getBaudrate(), 
                   params.getDatabits(), 
                   params.getParity(), 
                   params.getStopbits(), 
                   0);

               IOH.open();
           }
           catch( Exception e){
               outMessage ( new StringBuffer().append("ERROR: open port failed: ")
                       .append( e.getMessage() ).append("\n").toString() );
               e.printStackTrace();
               return;
           }



           // send command and extract the response
           try{
               WNESPLoader loader = new WNESPLoader(IOH, logger); 

               // Each command string selects one loader call; the checks are independent ifs, and
               // only one of them can match a given string.
               if(commando.equals("ESClL")) loader.startUpgradeProcess(5000, 10000, modulname, 3);
               if(commando.equals("ESClM")) {
                   ModHeader[] modHeads = loader.getModuleHeader(5000, 10000, modulname, 3);
                   for(int i=0; i<modHeads.length; i++){
                       outMessage( new StringBuffer().append("").append(modHeads[i]).append("\n").toString() );
                   }
               }
               if(commando.equals("ESClP")) {
                   // Prints the protocol version as "major.minor" from the first two array
                   // entries, e.g. {1, 2} prints "1.2".
                   int[] version = loader.getProtocolVersion(5000, 10000, 3);

                   outMessage( new StringBuffer().append(version[0]).append(".").append(version[1]).append("\n").toString() );
               }
               if(commando.equals("ESClQ")) loader.stopUpdateProcess(5000, 0);
               if(commando.equals("ESClS")) outMessage("Status: "+ loader.getUpgradeStatus(5000, 10000, modulname, 3) + "\n");

           }
           catch( Exception e ){
               e.printStackTrace();
               outMessage("ERROR: " + e.getMessage() + "\n");
           }

           //close port
           try{
               // Reached after the command whether it succeeded or failed, because the command's
               // catch does not return.
               IOH.close();
           }
           catch(Exception e){  e.printStackTrace(); }
       }
       finally{
           if(allButtons != null)    for(int i=0; i<allButtons.length; i++){ allButtons[i].setEnabled(true); }
       }
   }
   
   
// ***** parsing parameters *****
   
   public int auswertungCommands(String[] parms, int idx, String printername){
       
       // Parses "-port:..." followed by zero or more "-command:..." arguments, starting at
       // parms[idx]. It returns 0 on success or for help/version, and 1 on any syntax error. Only
       // the first command is executed.
       String device =    new String("");
       String port =      new String("");
       String baudString ="";
       final String splitchars =  new String(",");
       String flowString ="";
       String databitsString ="";
       String stopbitsString ="";
       String parityString ="";
       
       int baudrate = -1;
       int parity = -1;
       int databits = -1;
       int stopbits = -1;
       int flowcontrol = -1;
       boolean usb = false;
       
       Vector  filenames = new Vector();
       
       try{
           // A missing argument at idx throws here and is reported as a command-line error instead
           // of crashing.
           if( (parms[idx].compareTo("-?") == 0) || (parms[idx].compareTo("-help") == 0) ){
               outMessage("\nsee doc/Loadutil.html !\n");
               return 0;
           }
       }
       catch(Exception e){
           outMessage("Error in commandline: arguments missing (-version / -? / -help / -port)\n");
           return 1;
       }

       try{
           if( parms[idx].compareTo("-version") == 0 ){
               outMessage(new StringBuffer().append("\n").append(getPrinterLibVersion()).append("\n\n").toString());
               return 0;
           }
       }
       catch(Exception e){
           outMessage("Error in commandline: arguments missing (-version / -? / -help / -port)\n");
           return 1;
       }
       
       
       
       
       // "-port:" is six characters, so anything shorter cannot carry a port.
       try{
           // port und parameter
           if( parms[idx].length() < 6 ){
               outMessage("Error in commandline: \"-port:...\" expected\n");
               return 1;
           }
           // Example: "-port:COM1(9600,N,8,1,D)" leaves "COM1(9600,N,8,1,D)" in port.
           port = parms[idx].substring(6);
           if(port.compareTo("USB") == 0){
               usb =  true;
           }
           else{
           // device
               if( !(port.startsWith("\\\\.\\COM") || port.startsWith("COM") || port.startsWith("/dev/ttyS")) ){
                   outMessage("Error in commandline (-port): \"COM\" or \"/dev/ttyS\" expected\n");
                   return 1;
               }
               // An index of 0 would mean an empty port name, so "(" must come after at least one
               // character.
               int idxSub = port.indexOf("(");
               if( idxSub <= 0 ){
                   outMessage("Error in commandline (-port): \"(\" expected\n");
                   return 1;
               }
               // Drops the "(" and the last character, which is taken to be ")". The example gives
               // device "9600,N,8,1,D" and port "COM1".
               device = port.substring(idxSub+1, port.length()-1);
               port = port.substring(0, idxSub);
               // parameter auswerten
               StringTokenizer st = new StringTokenizer(device, splitchars);
               // Exactly five comma-separated fields are required, in the order baud, parity,
               // databits, stopbits, flow.
               if( st.countTokens() != 5 ){
                   outMessage("Error in commandline: syntax error (-port)\n");
                   return 1;
               }
               baudString = st.nextToken();
               // Only the listed baud rates are accepted, the same set that getSupportedBaudrates
               // offers.
               if(baudString.compareTo("1200") == 0)                 {  baudrate = 1200;             }
               else if(baudString.compareTo("2400") == 0)            {  baudrate = 2400;             }
               else if(baudString.compareTo("4800") == 0)            {  baudrate = 4800;             }
               else if(baudString.compareTo("9600") == 0)            {  baudrate = 9600;             }
               else if(baudString.compareTo("19200") == 0)           {  baudrate = 19200;            }
               else if(baudString.compareTo("38400") == 0)           {  baudrate = 38400;            }
               else if(baudString.compareTo("57600") == 0)           {  baudrate = 57600;            }
               else if(baudString.compareTo("115200") == 0)          {  baudrate = 115200;           }
               else{
                   outMessage("Error in commandline (-port): unsupported baudrate\n");
                   return 1;
               }
               parityString = st.nextToken();
               // Maps the parity letters to the codes stored in RS232Params: N is 1, O is 2 and E
               // is 3.
               if(parityString.compareTo("N") == 0)                  { parity = 1;   }
               else if(parityString.compareTo("E") == 0)             { parity = 3;   }
               else if(parityString.compareTo("O") == 0)             { parity = 2;   }
               else{
                   outMessage("Error in commandline (-port): unsupported parity\n");
                   return 1;
               }
               databitsString = st.nextToken();
               if(databitsString.compareTo("7") == 0)                { databits = 7;                 }
               else if(databitsString.compareTo("8") == 0)           { databits = 8;                 }
               else{
                   outMessage("Error in commandline (-port): unsupported databits\n");
                   return 1;
               }
               stopbitsString = st.nextToken();
               // Only one stop bit is supported, matching getSupportedStopbits.
               if(stopbitsString.compareTo("1") == 0)                { stopbits = 1;                 }
               else{
                   outMessage("Error in commandline (-port): unsupported stopbits\n");
                   return 1;
               }
               flowString = st.nextToken();
               if(flowString.compareTo("D") == 0)                    {       flowcontrol = FLOW_HARDWARE_INOUT;}
               else if(flowString.compareTo("X") == 0)               {       flowcontrol = FLOW_XON_XOFF_INOUT;}
               else{
                   outMessage("Error in commandline (-port): unsupported flowcontrol\n");
                   return 1;
               }
           }
       }
       catch(Exception e){
           outMessage("Error in commandline: syntax error / arguments missing (-version / -? / -help / -port)\n");
           return 1;
       }
       
       
       
       String[] commands = null;
       try{
           //  commandos
           commands = new String[parms.length - idx - 1];
           for(int i=idx+1, j=0; i<parms.length; i++, j++){
               if( !parms[i].startsWith("-command:") ){
                   outMessage("Error in commandline: after \"-port:...\" only one or more \"-command:\" arguments are valid\n");
                   return 1;
               }
               commands[j] = parms[i].substring(9);
           }
       }
       catch(Exception e){
           outMessage("Error in commandline: syntax error / argument missing (-command)\n");
           return 1;
       }
       
       
       
       try{
           for(int i=0; i<commands.length; i++){
               // "getModuleVersions" needs no argument, so the empty statement only accepts it;
               // anything unknown fails below.
               if(commands[i].compareTo("getModuleVersions") == 0);
               else if(commands[i].startsWith("download")){
                   String arg = null;
                   // "download(" plus at least one character plus ")" needs 11 characters, so
                   // "download()" is rejected here.
                   if(commands[i].length() < "download".length()+3){
                       outMessage("Error in commandline: syntax error at -command:download(...): no files given\n");
                       return 1;
                   }
                   // Takes the text between "download(" and the last character, e.g.
                   // "download(a.sst,b.frm)" gives "a.sst,b.frm".
                   arg = commands[i].substring("download".length()+1, commands[i].length()-1);

                   StringTokenizer fileST = new StringTokenizer(arg, splitchars);
                   // Between one and five files are accepted per download command; files from
                   // several download commands all collect in filenames.
                   if( fileST.countTokens() > 5){
                       outMessage("Error in commandline: at -command:download(...): too much files given\n");
                       return 1;
                   }
                   else if(fileST.countTokens() < 1){
                       outMessage("Error in commandline: at -command:download(...) no files given\n");
                       return 1;
                   }
                   int n = fileST.countTokens();
                   for(int j=0; j<n; j++){
                       filenames.add(fileST.nextToken());
                   }
               }
               else{
                   outMessage("Error in commandline: got unknown command\n");
                   return 1;
               }
           }
       }
       catch(Exception e){
           outMessage("Error in commandline (-command)\n");
           return 1;
       }
       
       
       
       // commandos:
       RS232Params params = new RS232Params(baudrate, databits, parity, stopbits, flowcontrol);
       comPortParams.setRS232Params(port, params);
       // Each branch returns, so only the first command runs and its result becomes the exit code;
       // with no commands the method returns 0.
       for(int i=0; i<commands.length; i++){
           // startsWith here accepts "getModuleVersions", the only form the validation loop lets
           // through.
           if(commands[i].startsWith("getModuleVersion")){
               if(usb ){
                   return getModuleVersionsUSB();
               }
               else{
                   return getModuleVersions(port);
               }
           }
           else if(commands[i].startsWith("download")){
               if(usb ){
                   return downLoadUSB(filenames);
               }
               else{
                return downLoad(port, filenames);
               }
           }
       }
       return 0;   
   }

   
   
   
   
   
   /**
    * Builds a grid of raw loader commands once: start upgrade, get module header, protocol
    * version, end upgrade and status. Some are offered with no module name and some with a fixed
    * module name. All buttons share allButtons, so sendSmd can disable all of them while a command
    * is running.
    */
   private void showSendCommandPanel(){
       if(sendCommandPanel == null){
           final Button btCancel =     new Button("cancel");
           final Button btST_stdL =     new Button("ESC l L");
           final Button btST_ffcL =     new Button("ESC l L FFC_____");
           final Button btST_fwL =     new Button("ESC l L TH230_2_");
           final Button btST_stdM =     new Button("ESC l M");
           final Button btST_ffcM =     new Button("ESC l M FFC_____");
           final Button btST_fwM =     new Button("ESC l M TH230_2_");
           final Button btST_P =     new Button("ESC l P");
           final Button btST_stdQ =     new Button("ESC l Q");
           final Button btST_ffcQ =     new Button("ESC l Q FFC_____");
           final Button btST_fwQ =     new Button("ESC l Q TH230_2_");
           final Button btST_stdS =     new Button("ESC l S");
           final Button btST_ffcS =     new Button("ESC l S FFC_____");
           final Button btST_fwS =     new Button("ESC l S TH230_2_");
           
           // Includes cancel, so it is also disabled while a command runs.
           final Button[] allButtons = new Button[]{btCancel,
                                                    btST_stdL, btST_ffcL, btST_fwL, 
                                                    btST_stdM, btST_ffcM, btST_fwM,
                                                    btST_P,
                                                    btST_stdQ, btST_ffcQ, btST_fwQ,
                                                    btST_stdS, btST_ffcS, btST_fwS};
           // 6 rows by 4 columns; empty labels pad the rows that have fewer buttons, which keeps
           // the cells aligned.
           sendCommandPanel = new Panel( new GridLayout(6,4) );
           sendCommandPanel.add( new Label("start upgrade mode:" ));
           sendCommandPanel.add( btST_stdL );
           sendCommandPanel.add( btST_ffcL );
           sendCommandPanel.add( btST_fwL );
           sendCommandPanel.add( new Label("get MOD header:" ));
           sendCommandPanel.add( btST_stdM );
           sendCommandPanel.add( btST_ffcM );
           sendCommandPanel.add( btST_fwM );
           sendCommandPanel.add( new Label("get protocol version:" ));
           sendCommandPanel.add( btST_P );
           sendCommandPanel.add( new Label("" ));
           sendCommandPanel.add( new Label("" ));
           sendCommandPanel.add( new Label("end upgrade mode:" ));
           sendCommandPanel.add( btST_stdQ );
           sendCommandPanel.add( new Label("" ));
           sendCommandPanel.add( new Label("" ));
           sendCommandPanel.add( new Label("get status:" ));
           sendCommandPanel.add( btST_stdS );
           sendCommandPanel.add( btST_ffcS );
           sendCommandPanel.add( btST_fwS );
           sendCommandPanel.add(btCancel);
           
           
           btST_stdL.addActionListener(new ActionListener(){
               public void actionPerformed(ActionEvent e){
                   sendSmd("ESClL", null, allButtons);
               }
           });
           btST_ffcL.addActionListener(new ActionListener(){
               public void actionPerformed(ActionEvent e){
                   sendSmd("ESClL", "FFC_____", allButtons);
               }
           });
           btST_fwL.addActionListener(new ActionListener(){
               public void actionPerformed(ActionEvent e){
                   sendSmd("ESClL", "TH230_2_", allButtons);
               }
           });
           btST_stdM.addActionListener(new ActionListener(){
               public void actionPerformed(ActionEvent e){
                   sendSmd("ESClM", null, allButtons);
               }
           });
           btST_ffcM.addActionListener(new ActionListener(){
               public void actionPerformed(ActionEvent e){
                   sendSmd("ESClM", "FFC_____", allButtons);
               }
           });
           btST_fwM.addActionListener(new ActionListener(){
               public void actionPerformed(ActionEvent e){
                   sendSmd("ESClM", "TH230_2_", allButtons);
               }
           });
           btST_P.addActionListener(new ActionListener(){
               public void actionPerformed(ActionEvent e){
                   sendSmd("ESClP", null, allButtons);
               }
           });
           btST_stdQ.addActionListener(new ActionListener(){
               public void actionPerformed(ActionEvent e){
                   sendSmd("ESClQ", null, allButtons);
               }
           });
           btST_stdS.addActionListener(new ActionListener(){
               public void actionPerformed(ActionEvent e){
                   sendSmd("ESClS", null, allButtons);
               }
           });
           btST_ffcS.addActionListener(new ActionListener(){
               public void actionPerformed(ActionEvent e){
                   sendSmd("ESClS", "FFC_____", allButtons);
               }
           });
           btST_fwS.addActionListener(new ActionListener(){
               public void actionPerformed(ActionEvent e){
                   sendSmd("ESClS", "TH230_2_", allButtons);
               }
           });
           
           btCancel.addActionListener(new ActionListener(){
               public void actionPerformed(ActionEvent e){
                   gui.showMain();
               }
           });
           gui.addCardOben( "FFC_printPanel", sendCommandPanel);
       }
       
       // Like the download dialog, this card turns off the close button; cancel returns to the
       // main card.
       gui.setCloseButtonEnable(false);
       gui.showCardOben("FFC_printPanel");
       
   }


    

   
   
    /**
     * Every message is logged; it also goes to the GUI message area, or to standard output when
     * gui is null, as on the command line.
     */
    private void outMessage(String message){
        logger.log(message);
        if(gui != null) gui.appendMessage( message );
        else            System.out.print( message );
    }
   
    

    /**
     * Get the specific information for the ports
     * @return as first Array entry the String "USB", followed by all serial ports
     */
    public String[] getSupportedPorts(String devicename) {
        // gui must not be null here; "USB" is always listed first, followed by the serial ports in
        // the GUI's order.
        String[] comPorts = gui.getComPortList();
        String[] ports = new String[1 + comPorts.length];
        System.arraycopy(comPorts, 0, ports, 1, comPorts.length);
        ports[0] = "USB";
        return ports;
    }


    /**
     * Checks if any further configuration options make sense to select
     * e.g. Serial or TCP/IP specific things.
     * 
     * @return true if those options should be selectable in a GUI.
     */
    public boolean getShowPortOptions(String devicename, String port) {
        // Serial options are hidden for USB only; a null port still shows them.
        if ((port != null) && port.equals("USB"))  return false;
        return true;
    }





    /**
     * Get the specific information for the baudrates
     */
    public String[] getSupportedBaudrates() {
        // Returns the field itself, so a caller that changes the array changes what later callers
        // see.
        return baudrates;
    }


    /**
     * Get the specific information for the databits
     */
    public String[] getSupportedDatabits() {
        return databits;
    }

    /**
     * Get the specific information for the stopbits
     */
    public String[] getSupportedStopbits() {
        return stopbits;
    }

    /**
     * Get the specific information for the parities
     */
    public String[] getSupportedParities() {
        return parity;
    }

    /**
     * Get the specific information for the flowcontrols
     */
    public String[] getSupportedHandshakes() {
        return flowcontrol;
    }



    // specific information for the ComPort
    private String[] baudrates =    { "1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200" };
    /**
     * The lists below match what auswertungCommands accepts on the command line, apart from flow
     * control, where the command line also accepts "X".
     */
    private String[] databits =     {"7", "8"};
    private String[] stopbits =     {"1"};
    private String[] parity =       {"odd", "even", "none"};
    private String[] flowcontrol =  {"hardware"};
   
}
