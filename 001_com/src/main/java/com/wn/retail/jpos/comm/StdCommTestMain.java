/*
 * Runs an interactive AWT test panel for a javax.comm serial port, either as an applet (init sets
 * COM1 and builds the UI) or as an application (main puts it into a centered 640 by 480 frame).
 * build must run first because it creates every control, and it leaves the port controls disabled.
 * The open button obtains a SerialPort, fetches both streams and registers this object as the
 * port's event listener. After that, actionPerformed and itemStateChanged turn each button,
 * checkbox or choice into the matching SerialPort call and log it to the list, and updateGUI then
 * mirrors the port's receive settings and line states. Each read click runs on its own thread
 * through run, and serialEvent can read incoming bytes automatically.
 */
package com.wn.retail.jpos.comm;

import com.wn.retail.awt.FramePanel;
import com.wn.retail.awt.WeightGridConstraints;
import com.wn.retail.awt.WeightGridLayout;

import java.awt.GridBagConstraints;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

/**
 * Separater Test für die standard Comm-API (comm.jar).
 * <BR>
 * Testet die Implementation der standard Comm-API.
 * <BR>
 * Das Frontpanel besteht aus mehreren Frames (Teile des UIs).
 * <UL>
 * <LI> Command Buttons open/close</LI>
 * <LI> Panel TEST options: a.read-, a.update-Checkboxen</LI>
 * <LI> Panel SerialPortParams</LI>
 * <LI> Panel Flow Control
 * <LI> Panel Notify
 * <LI> Panel set lines
 * <LI> Panel setReceive...
 * <LI> Panel send break
 * <LI> Panel In/Output Buffer
 * <LI> Panel read, available
 * <LI> Panel write
 * <LI> Liste
 * <LI> Buttons Exit, Clear List, get props
 * </UL>
 * Usage:
 * <UL>
 * <LI> serial_port_name</LI>
 * </UL>
 *
 */
public class StdCommTestMain extends java.applet.Applet
  implements CommConst,
             ItemListener,
             ActionListener,
             FocusListener,
             java.lang.Runnable,
             SerialPortEventListener
{
  public static final String VERSION     = "1.0";
  public static final String VSS_REVISION= "$Revision:: 6 $";
  public static final String VSS_DATE    = "$Modtime:: 27.01.:4 10:57       $";
  /**
   * PRG_NAME is the owner name passed when the port is opened, and it starts both the frame title
   * in main and the title set after a successful open.
   */
  public static final String PRG_NAME    = "StdCommTestMain";

  /**
   * Holds the open port, or null while none is open; the open branch does nothing while it is set,
   * and both a failed open and a successful close reset it to null.
   */
  private SerialPort COM = null;
  /**
   * Both streams are fetched from the port on open and reassigned only by the next open; the
   * write, read and available buttons that use them are disabled while the port is closed.
   */
  private OutputStream serOut;
  private InputStream  serIn;
  /**
   * Receives the bytes produced by translateWriteString for the write button, so a translated
   * message must fit into 1000 bytes.
   */
  private byte byteWriteBuffer[]=new byte[1000];
  /**
   * Target of the automatic read in serialEvent; the read thread in run allocates its own array of
   * the same length instead of sharing this one.
   */
  private byte byteReadBuffer[]=new byte[1000];

  /**
   * Owning application frame, or null in applet mode; it decides whether build creates an exit
   * button, and it receives the window-closing event and the title set after open.
   */
  private java.awt.Frame FatherFrame;

  /**
   * Konstruktor
   */
  public StdCommTestMain()
  {
    // Applet form with no owning frame, so build creates no exit button.
    this(null);
  }

  /**
   * Konstruktor
   */
  public StdCommTestMain(java.awt.Frame fatherFrame)
  {
    // Only stores the frame; all controls are created later by build.
    FatherFrame=fatherFrame;
  }

  /************************************ Komponenten ****************************/
  WeightGridConstraints wg_gbc = new WeightGridConstraints();

  /**
   * These controls stay null until build runs, so no handler and no updateGUI call may happen
   * before it.
   */
  java.awt.Button                buttonOpen;
  /**
   * The name field is filled from this value when build creates it, so init and main set it before
   * build; the open button reads the field, not this value.
   */
  public String                  openName;
  java.awt.Button                buttonClose;
  java.awt.Button                buttonRead;
  java.awt.Button                buttonAvailable;
  java.awt.Button                buttonGetProps;
  java.awt.Button                buttonClearList;
  java.awt.Button                buttonSetSerial;
  java.awt.Button                buttonSetFlowControl;
  java.awt.Button                buttonExit;
  java.awt.TextField             txtOpenName;
  java.awt.TextField             txtReadLen;
  java.awt.Button                buttonWrite;
  java.awt.TextField             txtWriteContent;
  /**
   * Earlier write strings; selecting an entry copies it into txtWriteContent, and losing focus on
   * that field appends the field's current text.
   */
  java.awt.Choice                chcWriteHistory;

  java.awt.Checkbox              chkboxDTR;
  java.awt.Checkbox              chkboxRTS;

  /**
   * Each flow-control choice has two entries, and index 1 switches the matching flag on when the
   * SET button builds the mode.
   */
  java.awt.Choice                chcCTSIN;
  java.awt.Choice                chcCTSOUT;
  java.awt.Choice                chcXONIN;
  java.awt.Choice                chcXONOUT;

  /**
   * The baud rate entries are parsed as integers by the SET handler, while data bits, stop bits
   * and parity are mapped from the selected index, so their entry order must match the mapping
   * there.
   */
  java.awt.Choice                chcBaudrate;
  java.awt.Choice                chcDataBits;
  java.awt.Choice                chcStopBits;
  java.awt.Choice                chcParity;
  /**
   * Log list that every action writes to through Liste_add.
   */
  java.awt.List                  Liste;

  /**
   * Each Notify checkbox is forwarded to the matching notifyOn call, and updateGUI resets them
   * only when no port is open.
   */
  java.awt.Checkbox              chkboxNOnBreakInterrupt;
  java.awt.Checkbox              chkboxNOnCarrierDetect;
  java.awt.Checkbox              chkboxNOnCTS;
  java.awt.Checkbox              chkboxNDataAvailable;
  java.awt.Checkbox              chkboxNOnDSR;
  java.awt.Checkbox              chkboxNOnFramingError;
  java.awt.Checkbox              chkboxNOnOutputEmpty;
  java.awt.Checkbox              chkboxNOnParityError;
  java.awt.Checkbox              chkboxNOnRingIndicator;

  /**
   * Checkbox and text field pairs: ticking enables the setting with the number in the field, and
   * updateGUI writes the port's value back into the field whether the setting is enabled or not.
   */
  java.awt.Checkbox              chkboxReceiveTimeout;
  java.awt.Checkbox              chkboxReceiveFraming;
  java.awt.Checkbox              chkboxReceiveThreshold;
  java.awt.TextField             txtReceiveTimeout;
  java.awt.TextField             txtReceiveFraming;
  java.awt.TextField             txtReceiveThreshold;

  java.awt.Button                buttonSendBreak;
  java.awt.TextField             txtSendBreak;

  java.awt.TextField             txtInputBuffer;
  java.awt.TextField             txtOutputBuffer;
  java.awt.Button                buttonInputBuffer;
  java.awt.Button                buttonOutputBuffer;

  /**
   * a.read makes serialEvent read the available bytes, and a.update lets updateGUI refresh the
   * display at all.
   */
  java.awt.Checkbox              chkBoxAutoRead;
  java.awt.Checkbox              chkBoxAutoUpdate;

  /**
   * Six zeros, each padded to four characters, so the text lines up under the four-character
   * columns of LineStatusHd.
   */
  private static final String STATUS_ALLOFF="0   0   0   0   0   0  "; //alle 6 Leitungen aus
  /**
   * Each line state is one digit plus three dots, four characters per column, and updateGUI joins
   * six of them.
   */
  private static final String STATUS_ISOFF="0...";  //Ziffer + 3 Punkte
  private static final String STATUS_ISON ="1...";

  /**
   * The column order CD, CTS, DSR, DTR, RI, RTS matches the append order in updateGUI.
   */
  java.awt.Label                 LineStatusHd = new java.awt.Label( "CD |CTS|DSR|DTR|RI |RTS");
  java.awt.Label                 LineStatus   = new java.awt.Label( STATUS_ALLOFF);
  /*****************************************************************************/
  int readCount = 0;  //Zähler für angemeldete und noch nicht beendete Leseoperationen
  private boolean RunForRead = true;

    //-----------------------------------------------------------------
  /**
   * Oberfäche nachziehen gemäß eingestellter Optionen.
   * <BR>Wird nach jedem Ereignis, das eine Änderung der Comport-Eigenschaften haben kann, ausgelöst.</BR>
   */
  private void updateGUI()
  {
    // With a.update unchecked the display keeps whatever it showed last, including line states
    // that may since have changed.
    if( ! chkBoxAutoUpdate.getState())  return;

    // With no port open there is nothing to query, so all mirrored checkboxes and the line status
    // are reset.
    if( COM==null)  //Nur zur Sicherheit
    {
      chkboxNOnBreakInterrupt.setState(false);
      chkboxNOnCarrierDetect.setState(false);
      chkboxNOnCTS.setState(false);
      chkboxNDataAvailable.setState(false);
      chkboxNOnDSR.setState(false);
      chkboxNOnFramingError.setState(false);
      chkboxNOnOutputEmpty.setState(false);
      chkboxNOnParityError.setState(false);
      chkboxNOnRingIndicator.setState(false);
      chkboxReceiveTimeout.setState(false);
      chkboxReceiveFraming.setState(false);
      chkboxReceiveThreshold.setState(false);

      LineStatus.setText(STATUS_ALLOFF);

      return;
    }
    //----
    if( COM.isReceiveTimeoutEnabled())
    {
      chkboxReceiveTimeout.setState(true);
      txtReceiveTimeout.setText(""+COM.getReceiveTimeout());
    }
    else
    {
      chkboxReceiveTimeout.setState(false);
      //Den Wert trotzdem anzeigen
      txtReceiveTimeout.setText(""+COM.getReceiveTimeout());
    }
    //----
    if( COM.isReceiveFramingEnabled())
    {
      chkboxReceiveFraming.setState(true);
      txtReceiveFraming.setText(""+COM.getReceiveFramingByte());
    }
    else
    {
      chkboxReceiveFraming.setState(false);
      //Den Wert trotzdem anzeigen
      txtReceiveFraming.setText(""+COM.getReceiveFramingByte());
    }
    //----
    if( COM.isReceiveThresholdEnabled())
    {
      chkboxReceiveThreshold.setState(true);
      txtReceiveThreshold.setText(""+COM.getReceiveThreshold());
    }
    else
    {
      chkboxReceiveThreshold.setState(false);
      //Den Wert trotzdem anzeigen
      txtReceiveThreshold.setText(""+COM.getReceiveThreshold());
    }
    //----
    StringBuffer SB=new StringBuffer();
           // Example: with only CTS and DSR high the text becomes "0...1...1...0...0...0...", one
           // four-character cell under each header column.
           SB .append( COM.isCD() ? STATUS_ISON : STATUS_ISOFF);
           SB .append( COM.isCTS()? STATUS_ISON : STATUS_ISOFF);
           SB .append( COM.isDSR()? STATUS_ISON : STATUS_ISOFF);
           SB .append( COM.isDTR()? STATUS_ISON : STATUS_ISOFF);
           SB .append( COM.isRI() ? STATUS_ISON : STATUS_ISOFF);
           SB .append( COM.isRTS()? STATUS_ISON : STATUS_ISOFF);

    LineStatus.setText( SB.toString());
  }

  /**
   * Aktivieren oder Deaktivieren der Bedienelemente.
   * <br>Abhängig davon, ob der Comport als Open gilt oder nicht.
   * @param state PortIsOpen-Status
   */
  private void activateGUIElements( boolean state)
  {
    // Open is enabled only while the port is closed and close only while it is open, and every
    // port control follows the open state; the test options, the write field and the list are not
    // touched, so they stay usable while closed.
    buttonOpen.setEnabled( !state);
    buttonClose.setEnabled( state);

    buttonWrite.setEnabled( state);
    buttonRead.setEnabled( state);
    buttonAvailable.setEnabled( state);

    buttonSetSerial.setEnabled( state);
    buttonSetFlowControl.setEnabled( state);
    //----
    chkboxDTR.setEnabled( state);
    chkboxRTS.setEnabled( state);
    //----
    chkboxNOnBreakInterrupt.setEnabled( state);
    chkboxNOnCarrierDetect.setEnabled( state);
    chkboxNOnCTS.setEnabled( state);
    chkboxNDataAvailable.setEnabled( state);
    chkboxNOnDSR.setEnabled( state);
    chkboxNOnFramingError.setEnabled( state);
    chkboxNOnOutputEmpty.setEnabled( state);
    chkboxNOnParityError.setEnabled( state);
    chkboxNOnRingIndicator.setEnabled( state);
    //----
    chkboxReceiveTimeout.setEnabled( state);
    chkboxReceiveFraming.setEnabled( state);
    chkboxReceiveThreshold.setEnabled( state);
    //----
    buttonSendBreak.setEnabled( state);
    //----
    buttonInputBuffer.setEnabled( state);
    buttonOutputBuffer.setEnabled( state);
  }

  //-----------------------------------------------------------------
  /**
   * Run method - asynchrones lesen.
   */
  public void run()
  {
    // The read button already parsed this field once before starting the thread, so a non-numeric
    // length never reaches this point.
    int readLen = string2Int(txtReadLen.getText());
    int r;

    try
    {
      // readCount is incremented in this log line and decremented at the end of run, so it counts
      // reads that have started but not finished; several can be pending because each click starts
      // another thread.
      Liste_add("read #"+(++readCount)
                +", Thread "+Thread.currentThread().getName()
                +". Com port "+COM+": "+", len="+readLen);

      //---------------------
      byte readBuffer[]=new byte[byteReadBuffer.length];
      // Reads up to readLen bytes into a private buffer so that concurrent read threads and
      // serialEvent do not overwrite each other; a length above 1000 makes read throw, and the
      // generic catch below logs it.
      r=serIn.read( readBuffer, 0, readLen); //Synchrones Lesen

      Liste_add("Thread "+Thread.currentThread().getName()
                +". read() was ok, len="+r);

      // Only a positive count is dumped, once as hex and once as text.
      if( r>0)
      {
        // byte2String gives " xHH" per byte, and byte2StringT gives the printable characters in
        // quotes.
        String H = byte2String( readBuffer, 0, r);
        String T = byte2StringT( readBuffer, 0, r);

        Liste_add("Thread "+Thread.currentThread().getName()
                  +". read data HEX:"+H);
        Liste_add("Thread "+Thread.currentThread().getName()
                  +". read data TXT:"+T);
      }
    }
    catch ( IOException ioe)
    {
      Liste_add("Thread "+Thread.currentThread().getName()
                +". ERROR (IOException): cannot read COM: "+ioe.getMessage());
    }
    catch ( Exception e)
    {
      Liste_add("Thread "+Thread.currentThread().getName()
                +". ERROR: cannot read COM: "+e.getMessage());
    }

    //---- Read Ende
    readCount --;
  }

  /**
   * BUILD method.
   */
  public void build()
  {
    // Creates and wires every control; it must run once before the panel is shown, as init and
    // main do, because all handlers use the fields it fills.
    setLayout( new com.wn.retail.awt.WeightGridLayout( 8, 12));
    setBackground( new java.awt.Color( (float)1.0, (float)1.0, (float)0.5) );
                               //255, 255,   128

    wg_gbc.sizeType   = GridBagConstraints.NONE;
    wg_gbc.setIndividualConstraints( 0, 0, 1, 1, 5, 5);
    //----
    buttonOpen = new java.awt.Button( "open");
      this.add( buttonOpen, wg_gbc.setIndividualConstraints( 0, 0));
      buttonOpen.addActionListener( this);

    // The name field starts with openName, so openName must be set before build.
    txtOpenName = new java.awt.TextField( openName, 8);
      this.add( txtOpenName, wg_gbc.setIndividualConstraints( 1, 0, 1, 1));
    //----
    buttonClose = new java.awt.Button( "close");
      this.add( buttonClose, wg_gbc.setIndividualConstraints( 0, 1));
      buttonClose.addActionListener( this);

    //----
    buttonGetProps = new java.awt.Button( "get props");
      this.add( buttonGetProps, wg_gbc.setIndividualConstraints( 1, 6));
      buttonGetProps.addActionListener( this);
    //----
    buttonClearList = new java.awt.Button( "clear List");
      this.add( buttonClearList, wg_gbc.setIndividualConstraints( 0, 6));
      buttonClearList.addActionListener( this);

    //------ Optionen
    FramePanel AuswahlPanel = new FramePanel( new com.wn.retail.awt.WeightGridLayout( 1, 2));
    wg_gbc.sizeType   = GridBagConstraints.NONE;
    this.add( AuswahlPanel, wg_gbc.setIndividualConstraints( 3, 4, 1, 2));

    AuswahlPanel.setTitle( "TEST options");
    wg_gbc.setIndividualConstraints( 0, 0, 1, 1, 1, 1);

    // Both test options start checked, so serialEvent reads automatically and updateGUI refreshes
    // from the start.
    AuswahlPanel.add( chkBoxAutoRead = new java.awt.Checkbox( "a.read", true), //true=Status
                      wg_gbc.setIndividualConstraints( 0, 0));
    AuswahlPanel.add( chkBoxAutoUpdate = new java.awt.Checkbox( "a.update", true),
                      wg_gbc.setIndividualConstraints( 0, 1));
    chkBoxAutoRead.addItemListener(this);
    chkBoxAutoUpdate.addItemListener(this);

    //------ Button Exit - falls ein Owner-Frame vorhanden ist
    if( FatherFrame!=null)
    {
      // Created only with an owning frame; in applet mode buttonExit stays null, so the exit
      // branch in actionPerformed never matches.
      buttonExit = new java.awt.Button( "exit");
      this.add( buttonExit, wg_gbc.setIndividualConstraints( 1, 1, 1, 1));
      buttonExit.setFont( new java.awt.Font( "", java.awt.Font.BOLD, 12));
      buttonExit.addActionListener( this);
    }

    //------- Panel SerialPortParams
    FramePanel SerParPanel = new FramePanel( new com.wn.retail.awt.WeightGridLayout( 2, 5));
    wg_gbc.sizeType   = GridBagConstraints.NONE;
    this.add( SerParPanel, wg_gbc.setIndividualConstraints( 4, 0, 2, 4));

    SerParPanel.setTitle( "setSerialPortParams");
    wg_gbc.setIndividualConstraints( 0, 0, 1, 1, 1, 1);
    // Label Baudrate
    SerParPanel.add( new java.awt.Label("Baudrate:", java.awt.Label.RIGHT ),
                     wg_gbc.setIndividualConstraints( 0, 0));
    //Choice für Baudrate
    chcBaudrate = new java.awt.Choice();
      chcBaudrate.add("110");
      chcBaudrate.add("300");
      chcBaudrate.add("600");
      chcBaudrate.add("1200");
      chcBaudrate.add("2400");
      chcBaudrate.add("4800");
      chcBaudrate.add("9600");
      chcBaudrate.add("14400");
      chcBaudrate.add("19200");
      chcBaudrate.add("38400");
      chcBaudrate.add("56000");
      chcBaudrate.add("57600");
      chcBaudrate.add("115200");
      chcBaudrate.add("128000");
      chcBaudrate.add("256000");
      // 9600 is preselected; the text of the chosen entry becomes the baud rate through
      // string2Int, e.g. "115200" gives 115200.
      chcBaudrate.select("9600");
    SerParPanel.add( chcBaudrate,
                     wg_gbc.setIndividualConstraints( 1, 0));
    // Label Databits und dazu ein Choice
    SerParPanel.add( new java.awt.Label("Databits:", java.awt.Label.RIGHT ),
                     wg_gbc.setIndividualConstraints( 0, 1));
    //Choice für Databits
    chcDataBits = new java.awt.Choice();
      chcDataBits.add("5");
      chcDataBits.add("6");
      chcDataBits.add("7");
      chcDataBits.add("8");
      // The entry order 5, 6, 7, 8 corresponds to index 0 to 3 in the SET handler.
      chcDataBits.select("8");
    SerParPanel.add( chcDataBits, wg_gbc.setIndividualConstraints( 1, 1));

    // Label Stopbits und dazu ein Choice
    SerParPanel.add( new java.awt.Label("Stopbits:", java.awt.Label.RIGHT ),
                     wg_gbc.setIndividualConstraints( 0, 2));
    //Choice für Stopbits
    chcStopBits = new java.awt.Choice();
      // The leading spaces only align the display; the handler uses the index, where 0 is one, 1
      // is one and a half and 2 is two stop bits.
      chcStopBits.add("  1");
      chcStopBits.add("1.5");
      chcStopBits.add("  2");
    SerParPanel.add( chcStopBits, wg_gbc.setIndividualConstraints( 1, 2));

    // Label Parity und dazu ein Choice
    SerParPanel.add( new java.awt.Label("Parity:", java.awt.Label.RIGHT ),
                     wg_gbc.setIndividualConstraints( 0, 3));
    //Choice für Parity
    chcParity = new java.awt.Choice();
      // Index 0 to 4 maps to PARITY_NONE, ODD, EVEN, MARK and SPACE in the same order.
      chcParity.add("NONE" );
      chcParity.add("ODD"  );
      chcParity.add("EVEN" );
      chcParity.add("MARK" );
      chcParity.add("SPACE");
    SerParPanel.add( chcParity, wg_gbc.setIndividualConstraints( 1, 3));

    //---- Button Set Serial Params
    buttonSetSerial = new java.awt.Button( "SET");
    SerParPanel.add( buttonSetSerial, wg_gbc.setIndividualConstraints( 0, 4, 2, 1));
    buttonSetSerial.addActionListener( this);

    //------- Panel SetFlowControl --------
    FramePanel FlowControlPanel = new FramePanel( new com.wn.retail.awt.WeightGridLayout( 2, 5));
    wg_gbc.sizeType   = GridBagConstraints.NONE;
    this.add( FlowControlPanel, wg_gbc.setIndividualConstraints( 6, 0, 2, 4));

    FlowControlPanel.setTitle( "setFlowControl");
    wg_gbc.setIndividualConstraints( 0, 0, 1, 1, 1, 1);
    //----
    chcCTSIN = new java.awt.Choice();
      // Index 0, the entry with the slash, means off and index 1 means on, for this and the other
      // three flow-control choices.
      chcCTSIN.add( "/RTSCTS_IN");
      chcCTSIN.add( "RTSCTS_IN");
    FlowControlPanel.add( chcCTSIN,
                          wg_gbc.setIndividualConstraints( 0, 2, 2, 1));
    //----
    chcCTSOUT = new java.awt.Choice();
      chcCTSOUT.add( "/RTSCTS_OUT");
      chcCTSOUT.add( "RTSCTS_OUT");
    FlowControlPanel.add( chcCTSOUT,
                          wg_gbc.setIndividualConstraints( 0, 3, 2, 1));
    //----
    chcXONIN = new java.awt.Choice();
      chcXONIN .add( "/XONXOFF_IN");
      chcXONIN .add( "XONXOFF_IN");
    FlowControlPanel.add( chcXONIN,
                          wg_gbc.setIndividualConstraints( 0, 0, 2, 1));

    //----
    chcXONOUT = new java.awt.Choice();
      chcXONOUT.add( "/XONXOFF_OUT");
      chcXONOUT.add( "XONXOFF_OUT");
    FlowControlPanel.add( chcXONOUT,
                          wg_gbc.setIndividualConstraints( 0, 1, 2, 1));
    //----
    buttonSetFlowControl = new java.awt.Button( "SET");
    FlowControlPanel.add( buttonSetFlowControl, wg_gbc.setIndividualConstraints( 0, 4, 2, 1));
      buttonSetFlowControl.addActionListener( this);

    //------- Panel Notify --------
    FramePanel NotifyPanel = new FramePanel( new com.wn.retail.awt.WeightGridLayout( 2, 5));
    wg_gbc.sizeType   = GridBagConstraints.NONE;
    this.add( NotifyPanel, wg_gbc.setIndividualConstraints( 4, 4, 4, 3));

    NotifyPanel.setTitle( "Notify");
    wg_gbc.setIndividualConstraints( 0, 0, 1, 1, 0, 0);
    //----
    NotifyPanel.add( chkboxNOnBreakInterrupt = new java.awt.Checkbox( "break int", false),
                     wg_gbc.setIndividualConstraints( 0, 0, 1, 1, 1, 1));
    //----
    NotifyPanel.add( chkboxNOnCarrierDetect = new java.awt.Checkbox( "carrier detect", false),
                     wg_gbc.setIndividualConstraints( 0, 1, 1, 1));
    //----
    NotifyPanel.add( chkboxNOnCTS = new java.awt.Checkbox( "on CTS", false),
                     wg_gbc.setIndividualConstraints( 0, 2, 1, 1));
    //----
    NotifyPanel.add( chkboxNDataAvailable = new java.awt.Checkbox( "data available", false),
                     wg_gbc.setIndividualConstraints( 0, 3, 1, 1));
    //----
    NotifyPanel.add( chkboxNOnDSR = new java.awt.Checkbox( "on DSR", false),
                     wg_gbc.setIndividualConstraints( 1, 0, 1, 1));
    //----
    NotifyPanel.add( chkboxNOnFramingError = new java.awt.Checkbox( "frame error", false),
                     wg_gbc.setIndividualConstraints( 1, 1, 1, 1));
    //----
    NotifyPanel.add( chkboxNOnOutputEmpty = new java.awt.Checkbox( "output empty", false),
                     wg_gbc.setIndividualConstraints( 1, 2, 1, 1));
    //----
    NotifyPanel.add( chkboxNOnParityError = new java.awt.Checkbox( "parity error", false),
                     wg_gbc.setIndividualConstraints( 1, 3, 1, 1));
    //----
    NotifyPanel.add( chkboxNOnRingIndicator = new java.awt.Checkbox( "ring indicator", false),
                     wg_gbc.setIndividualConstraints( 1, 4, 1, 1));
    //----
    chkboxNOnBreakInterrupt .addItemListener( this);
    // Every Notify checkbox reports to itemStateChanged, which forwards its state to the port.
    chkboxNOnCarrierDetect  .addItemListener( this);
    chkboxNOnCTS            .addItemListener( this);
    chkboxNDataAvailable    .addItemListener( this);
    chkboxNOnDSR            .addItemListener( this);
    chkboxNOnFramingError   .addItemListener( this);
    chkboxNOnOutputEmpty    .addItemListener( this);
    chkboxNOnParityError    .addItemListener( this);
    chkboxNOnRingIndicator  .addItemListener( this);

    //------- Panel set lines --------
    FramePanel SetLinesPanel = new FramePanel( new com.wn.retail.awt.WeightGridLayout( 2, 1));
    wg_gbc.sizeType   = GridBagConstraints.NONE;
    this.add( SetLinesPanel, wg_gbc.setIndividualConstraints( 2, 2, 2, 1));

    SetLinesPanel.setTitle( "set lines");
    wg_gbc.setIndividualConstraints( 0, 0, 1, 1, 0, 0);
    //----
    chkboxDTR = new java.awt.Checkbox( "DTR", false);
    SetLinesPanel.add( chkboxDTR, wg_gbc.setIndividualConstraints( 0, 0));
    // DTR and RTS changes go to itemStateChanged, which sets the line and refreshes the status
    // display.
    chkboxDTR.addItemListener( this);
    //----
    chkboxRTS = new java.awt.Checkbox( "RTS", false);
    SetLinesPanel.add( chkboxRTS, wg_gbc.setIndividualConstraints( 1, 0));
    chkboxRTS.addItemListener( this);
    //--------------------------------------------------------
    //------- Panel setReceive... --------
    FramePanel SetReceivePanel = new FramePanel( new com.wn.retail.awt.WeightGridLayout( 2, 3));
    wg_gbc.sizeType   = GridBagConstraints.NONE;
    this.add( SetReceivePanel, wg_gbc.setIndividualConstraints( 2, 0, 2, 2));

    SetReceivePanel.setTitle( "setReceive...");
    wg_gbc.setIndividualConstraints( 0, 0, 1, 1, 0, 0);
    //----
    txtReceiveTimeout = new java.awt.TextField( "-1");
    // Initial text; after open, updateGUI overwrites all three fields with the port's current
    // values while a.update is on.
    SetReceivePanel.add( txtReceiveTimeout, wg_gbc.setIndividualConstraints( 0, 0));

    chkboxReceiveTimeout = new java.awt.Checkbox( "Timeout", false);
    SetReceivePanel.add( chkboxReceiveTimeout, wg_gbc.setIndividualConstraints( 1, 0));
    chkboxReceiveTimeout.addItemListener( this);
    //----
    txtReceiveFraming = new java.awt.TextField( "-1");
    SetReceivePanel.add( txtReceiveFraming, wg_gbc.setIndividualConstraints( 0, 1));

    chkboxReceiveFraming = new java.awt.Checkbox( "Framing", false);
    SetReceivePanel.add( chkboxReceiveFraming, wg_gbc.setIndividualConstraints( 1, 1));
    chkboxReceiveFraming.addItemListener( this);
    //----
    txtReceiveThreshold = new java.awt.TextField( "-1");
    SetReceivePanel.add( txtReceiveThreshold, wg_gbc.setIndividualConstraints( 0, 2));

    chkboxReceiveThreshold = new java.awt.Checkbox( "Threshold", false);
    SetReceivePanel.add( chkboxReceiveThreshold, wg_gbc.setIndividualConstraints( 1, 2));
    chkboxReceiveThreshold.addItemListener( this);

    //------- Panel send break --------
    FramePanel newline = new FramePanel( new com.wn.retail.awt.WeightGridLayout( 2, 1));
    wg_gbc.sizeType   = GridBagConstraints.NONE;
    this.add( newline, wg_gbc.setIndividualConstraints( 2, 6, 2, 1, 2, 2));

    newline.setTitle( "send break (milliseconds)");
    wg_gbc.setIndividualConstraints( 0, 0, 1, 1, 5, 0);

    // Break duration in milliseconds for sendBreak, read with string2Int.
    txtSendBreak = new java.awt.TextField( "2");
    newline.add( txtSendBreak, wg_gbc.setIndividualConstraints( 0, 0));
    //----
    buttonSendBreak = new java.awt.Button( "Send");
    newline.add( buttonSendBreak, wg_gbc.setIndividualConstraints( 1, 0));
      buttonSendBreak.addActionListener( this);

    //--------------------------------------------------------
    //------- Panel Set In/Output Buffer --------
    FramePanel SetInOutputBufPanel = new FramePanel( new com.wn.retail.awt.WeightGridLayout( 8, 1));
    wg_gbc.sizeType   = GridBagConstraints.NONE;
    this.add( SetInOutputBufPanel, wg_gbc.setIndividualConstraints( 0, 2, 2, 1, 2, 2));

    SetInOutputBufPanel.setTitle( "Set In/Output Buffer");
    wg_gbc.setIndividualConstraints( 0, 0, 1, 1, 1, 0);
    //----
    txtInputBuffer = new java.awt.TextField( "100");
    SetInOutputBufPanel.add( txtInputBuffer, wg_gbc.setIndividualConstraints(0, 0, 3, 1));
    buttonInputBuffer = new java.awt.Button( "I");
    SetInOutputBufPanel.add( buttonInputBuffer, wg_gbc.setIndividualConstraints(3, 0, 1, 1));
      buttonInputBuffer.addActionListener( this);
    //----
    txtOutputBuffer = new java.awt.TextField( "100");
    SetInOutputBufPanel.add( txtOutputBuffer, wg_gbc.setIndividualConstraints(4, 0, 3, 1));
    buttonOutputBuffer = new java.awt.Button( "O");
    SetInOutputBufPanel.add( buttonOutputBuffer, wg_gbc.setIndividualConstraints(7, 0, 1, 1));
      buttonOutputBuffer.addActionListener( this);



    //------ Statusanzeige Leitungen ------
    java.awt.Container BasicStatusPanel =
        new FramePanel( new WeightGridLayout(1, 2), 0, 0, 1, 1, 1, 1);
    // A monospaced font keeps the four-character cells of LineStatus aligned under the header.
    java.awt.Font F = new java.awt.Font( "Courier", java.awt.Font.PLAIN, 11);
    wg_gbc.sizeType   = GridBagConstraints.NONE;
    this.add( BasicStatusPanel, wg_gbc.setIndividualConstraints( 2, 3, 2, 1, 2, 2));
    //---- Header und Leitungsstatus
    LineStatusHd.setFont( F);
    LineStatus.setFont( F);
    LineStatus.setForeground( java.awt.Color.blue);
    BasicStatusPanel.add( LineStatusHd,
                          wg_gbc.setIndividualConstraints( 0, 0, 1, 1, 0, 0));
    BasicStatusPanel.add( LineStatus,
                          wg_gbc.setIndividualConstraints( 0, 1, 1, 1, 0, 0));

    //-------------------------------------------------
    //------- Panel read, available
    FramePanel ReadAvailPanel = new FramePanel(
        new com.wn.retail.awt.WeightGridLayout( 6, 1), 2, 2, 2);
    wg_gbc.sizeType   = GridBagConstraints.NONE;
    this.add( ReadAvailPanel, wg_gbc.setIndividualConstraints( 0, 3, 2, 1, 1, 1));

    ReadAvailPanel.setTitle( "read / available");
    wg_gbc.setIndividualConstraints( 0, 0, 1, 1, 3, 1);
    //------- Sub: read button
    buttonRead = new java.awt.Button( "read");
    ReadAvailPanel.add( buttonRead, wg_gbc.setIndividualConstraints( 0, 0, 1, 1));
      buttonRead.addActionListener( this);
    //------- Sub: available button
    buttonAvailable = new java.awt.Button( "av");
    ReadAvailPanel.add( buttonAvailable, wg_gbc.setIndividualConstraints( 1, 0, 1, 1));
      buttonAvailable.addActionListener( this);
    //------- Sub: Anzahl zu lesender Bytes
    ReadAvailPanel.add( new java.awt.Label("Read Byte:", java.awt.Label.RIGHT),
                        wg_gbc.setIndividualConstraints( 2, 0, 3, 1));
    // Number of bytes each read thread asks for; it must be at most 1000, the length of the read
    // buffer.
    txtReadLen = new java.awt.TextField( "5", 2);
    ReadAvailPanel.add( txtReadLen,
                        wg_gbc.setIndividualConstraints( 5, 0, 1, 1));

    //------- Panel write
    FramePanel WritePanel = new FramePanel(
        new com.wn.retail.awt.WeightGridLayout( 5, 2), 2, 2, 2);
    wg_gbc.sizeType   = GridBagConstraints.NONE;
    this.add( WritePanel, wg_gbc.setIndividualConstraints( 0, 4, 3, 2, 1, 1));

    WritePanel.setTitle( "write");
    //----
    buttonWrite = new java.awt.Button( "write");
    WritePanel.add( buttonWrite, wg_gbc.setIndividualConstraints( 0, 0, 1, 1));
      buttonWrite.addActionListener( this);
    //----
    wg_gbc.setIndividualConstraints( 0, 0, 1, 1, 3, 1);
    // Escapes such as \r and \x1D in this field are expanded by translateWriteString when write is
    // pressed.
    txtWriteContent = new java.awt.TextField( "\\r\\n Hello world", 20);
    WritePanel.add( txtWriteContent,
                    wg_gbc.setIndividualConstraints( 2, 0, 3, 1));
                  // Losing focus on the field copies its text into the history choice, so every
                  // visit to the field is recorded, repeated entries included.
                  txtWriteContent.addFocusListener( this);
    //----
    chcWriteHistory = new java.awt.Choice();
    WritePanel.add( new java.awt.Label( "history:"),
                    wg_gbc.setIndividualConstraints( 0, 1, 1, 1));
    WritePanel.add( chcWriteHistory, wg_gbc.setIndividualConstraints( 2, 1, 3, 1));
      chcWriteHistory.addItemListener( this);
      //----
      chcWriteHistory.add( "\\ev");
      chcWriteHistory.add( "\\x1D\\x04 \\x04");
      chcWriteHistory.add( "\\x1D\\x05");
      chcWriteHistory.add( "\\x10\\x04\\x01\\x10\\x04\\x02\\x10\\x04\\x03\\x10\\x04\\x04");
      chcWriteHistory.add( "\\r\\n Hello world");

    //------- Liste
    Liste = new java.awt.List( 8, false);
    Liste.setFont( new java.awt.Font( "Arial", java.awt.Font.PLAIN, 11));

    wg_gbc.sizeType   = GridBagConstraints.NONE;
    this.add( Liste, wg_gbc.setIndividualConstraints( 0, 7, 8, 5, 1, 1));

    //------ Buttons, die vor dem Öffnen nicht nutzbar sind, sperren!
    activateGUIElements( false);
    //--------------------------------------------------------------------------
  }

  //----------
  public void focusGained( java.awt.event.FocusEvent ae)
  {
  }

    //----------
  //Lost focus--> Item in History uebernehmen.
  public void focusLost( java.awt.event.FocusEvent ae)
  {
    // Only the write field registers this listener, and the source check keeps any other field
    // from adding entries.
    if( ae.getSource()==txtWriteContent)
    {
      chcWriteHistory.add( txtWriteContent.getText());
    }
  }

  //----------
  /**
   * Behandlung der Action-Ereignisse.
   */
  public void actionPerformed( java.awt.event.ActionEvent ae)
  {
    //Das Ereignis muss von einem Button gekommen sein
    Object source = ae.getSource();
    // Only buttons are handled here; each branch below compares the source with one button field
    // and returns when it is done.
    if( !(source instanceof java.awt.Button)) return;

    //--------
    java.awt.Button b = ( java.awt.Button) source;

    //------- Open
    if( b==buttonOpen)
    {
      // A second open while a port is held is ignored, and the open button is disabled anyway
      // while COM is set.
      if( COM==null)  //Keine doppelten Öffnung! Wird vorher gecheckt.
      {
        //--------
        Liste_add("open Com port '" + txtOpenName.getText() + "':");

        CommPortIdentifier portId = null;
        boolean isOpen=false;

        try
        {
          // Looks the port up by the typed name, e.g. COM1 or /dev/ttyS1; an unknown name logs the
          // exception and leaves the port closed.
          portId = CommPortIdentifier.getPortIdentifier( txtOpenName.getText());
        }
        catch( NoSuchPortException ne)
        {
          Liste_add("NoSuchPortException Exception !!"+ne.getMessage());
          return;
        }

        try
        {
          Liste_add("portId.open(\"Serial Comm\",0)");
          // Opens with PRG_NAME as owner and a wait of 0 ms; the cast assumes a serial port, and a
          // ClassCastException for any other kind ends in the generic catch.
          COM = ( SerialPort)portId.open( PRG_NAME, 0);

          Liste_add("getOutputStream()");
          //----
          serOut = COM.getOutputStream();
          //----
          Liste_add("getInputStream()");
          //----
          serIn  = COM.getInputStream();  //Synchrones Lesen
          //----
          COM.addEventListener( this);

          // isOpen becomes true only after both streams and the listener are in place, so a
          // failure in any earlier step leaves it false.
          isOpen=true;
        }
        catch( PortInUseException pe)
        {
          Liste_add("PortInUseException Exception !!"+pe.getMessage());
        }
        catch( IOException ioe)
        {
          Liste_add("ERROR (IOException): cannot get in/output stream !!"
                    + ioe.getMessage());
        }
        catch (Exception e)
        {
          Liste_add("open  Exception !!"+e.getMessage());
        }
        // A port that opened but failed a later step is closed and COM is reset, so the next open
        // starts clean and no handler sees a half-initialised port.
        if( !isOpen && COM!=null)
        {
          COM.close();
          COM=null;
        }
        //Interface updaten
        updateGUI();

        if( !isOpen)
        {
          Liste_add("ERROR: cannot open "+txtOpenName.getText()+" port");
        }
        else
        {
          Liste_add( "OK, " + txtOpenName.getText() + " is opened.");
          //--------------------------------------------------------------------------
          //Prüfen, ob in der instanziierten Comportzuordnungsklasse die static Methode
          //"getDescription" implementiert ist
          //--------------------------------------------------------------------------
          Class COMCl = COM.getClass();
          try
          {
            // Searches the runtime class of the port for a method named getDescription and calls
            // it with no receiver and no arguments; the returned string goes into the frame title,
            // e.g. "StdCommTestMain using " followed by the description.
            int index=0;
            java.lang.reflect.Method Methoden[]=COMCl.getDeclaredMethods();
            for( index=0; index<Methoden.length; index++)
            {
              if( Methoden[index].getName().equals("getDescription") ) break;
            }

            // After the loop, index equals the array length when no method matched, so nothing is
            // called.
            if( index<Methoden.length)
            {
              // A null receiver works only for a static method; any other outcome lands in one of
              // the catches below and is logged as a note, and the port stays open.
              String beschreibung=(String)Methoden[index].invoke(null,null);

              String titel = PRG_NAME + " using " + beschreibung;
              FatherFrame.setTitle( titel);
            }
          }
          catch( IllegalAccessException le)
          {
            Liste_add("Note: no description of SerialPort class available (IllegalAccessException).");
          }
          catch( SecurityException se)
          {
            Liste_add("Note: no description of SerialPort class available (SecurityException).");
          }
          catch( Exception e)
          {
            Liste_add("Note: no description of SerialPort class available.");
          }
        }
        //sperren in Abhängigkeit desErfolges
        activateGUIElements( isOpen);
      }
      return;
    }

    //-------  - Close
    if( b==buttonClose)
    {
      // Close acts only on an open port, and the event listener is removed before close.
      if( COM!=null)
      {
        // isOpen stays true when close throws, so the controls remain enabled for another attempt.
        boolean isOpen=true;
        //-----
        try
        {
          Liste_add("close Com port " + COM + ":");
          COM.removeEventListener();
          COM.close();
          isOpen=false;
          //---- Komponente unbrauchbar machen
          COM=null;
          updateGUI();
          Liste_add("close() was ok");
        }
        catch (Exception e)
        {
          Liste_add("ERROR: cannot close COM: "+e.getMessage());
        }
        //----
        activateGUIElements( isOpen);
      }
      return;
    }

    //---  Read
    if( b==buttonRead)
    {
      //Eingabe pruefen, bevor der Lese-Thread gestartet wird
      string2Int( txtReadLen.getText());

      // The parse just above is only a check: a non-numeric length throws NumberFormatException
      // out of this handler before any thread starts.
      Liste_add( "starting async read.."); //nur zur Kontrolle

      //---------------------
      RunForRead = true;
      // Each click starts another thread running run, so reads can overlap and the AWT thread is
      // not blocked while a read waits for data.
      new Thread( this).start();

      updateGUI();
      return;
    }

    //--- Available
    if( b==buttonAvailable)
    {
      try
      {
        // Reports how many bytes can be read at this moment without blocking.
        Liste_add("available() returns " + serIn.available());
      }
      catch( IOException ioe)
      {
        Liste_add("ERROR (IOException): cannot query available() "
                  + " COM : " + ioe.getMessage());
      }

      updateGUI();
      return;
    }

    //---  Write
    if( b==buttonWrite)
    {
      // Escapes are expanded into byteWriteBuffer before the try, and only the writeLen produced
      // bytes are sent; e.g. the default \r\n Hello world gives 13, 10 and the 12 characters after
      // them, 14 bytes in all.
      int writeLen = translateWriteString(txtWriteContent.getText(),byteWriteBuffer);
      try
      {
        Liste_add("write Com port " + COM + ":  len=" + writeLen );
        serOut.write(byteWriteBuffer, 0, writeLen);
        //----
        Liste_add("write() was ok.");
      }
      catch( IOException ioe)
      {
        Liste_add("ERROR (IOException): cannot write COM : "
                    + ioe.getMessage());
      }
      catch( Exception e)
      {
        Liste_add("ERROR: cannot write COM: "+e.getMessage());
      }

      updateGUI();
      return;
    }

    //----- G e t  P r o p e r t i e s
    if( b==buttonGetProps)
    {
      // The display is refreshed first, and then each property is read from the port and logged.
      updateGUI();

      try
      {
        boolean r;

        Liste_add("<---get all properties from port "+COM+":");
        //--------------------------------------
        Liste_add(" CTS = "+COM.isCTS());
        // The RTS and DTR checkboxes are synced to the port; setState on an AWT Checkbox fires no
        // item event, so this does not call setRTS or setDTR again.
        Liste_add(" RTS = "+(r=COM.isRTS()));  chkboxRTS.setState(r);
        Liste_add(" DTR = "+(r=COM.isDTR()));  chkboxDTR.setState(r);
        Liste_add(" DSR = "+COM.isDSR());
        Liste_add(" RI  = "+COM.isRI());
        Liste_add(" CD  = "+COM.isCD());

        Liste_add(" Baudrate = " + COM.getBaudRate()
                  + ", dataBits = " + COM.getDataBits()
                  + ", stopBits = " + COM.getStopBits()
                  + ", parity = " + COM.getParity()
                  + ", flowControl = " + COM.getFlowControlMode());

        Liste_add(" ReceiveTimeout  = "
                  + (COM.isReceiveTimeoutEnabled()
                      ? "" + COM.getReceiveTimeout()
                      : "disabled"));
        Liste_add(" ReceiveFraming  = "
                  + (COM.isReceiveFramingEnabled()
                      ? "" + COM.getReceiveFramingByte()
                      : "disabled"));
        Liste_add(" ReceiveThreshold  = "
                  + (COM.isReceiveThresholdEnabled()
                      ? "" + COM.getReceiveThreshold()
                      : "disabled"));

        //-----------------------------------------
        Liste_add("---->");
      }
      catch (Exception e)
      {
        // Besides the list entry, the failure is printed with a stack trace on the console.
        Liste_add("ERROR: cannot get  COM properties: " + e.getMessage());
        System.out.println("---->ComTestMain:Exception in getPropertes()");
        e.printStackTrace();
      }

      return;
    }  //GetProps

    //---------------------------------------------------------
    // Clear List
    if( b==buttonClearList)
    {
      // Clears only the log; the port is untouched.
      Liste.removeAll();
      updateGUI();
      return;
    }  //clear list

    //---------------------------------------------------------
    // Set Serial Params - anhand der eingestellten Choicedaten
    if( b==buttonSetSerial)
    {
      // The baud rate is the parsed text of the selected entry; the other three values are mapped
      // from the selected index to SerialPort constants and stay 0 if no index matches.
      int baudrate =string2Int(chcBaudrate.getItem( chcBaudrate.getSelectedIndex()));
      int dataBits =0;
      int stopBits=0;
      int parity=0;

      //--- Databits
      int databitsIndex = chcDataBits.getSelectedIndex();
      // Index 0 to 3 corresponds to the entries 5 to 8.
      if( databitsIndex==0)
      {
        dataBits=SerialPort.DATABITS_5;
      }
      else if( databitsIndex==1)
      {
        dataBits=SerialPort.DATABITS_6;
      }
      else if( databitsIndex==2)
      {
        dataBits=SerialPort.DATABITS_7;
      }
      else if( databitsIndex==3)
      {
        dataBits=SerialPort.DATABITS_8;
      }

      //--- Stopbits
      int stopbitsIndex = chcStopBits.getSelectedIndex();
      // Stop bits from the index: 0 gives STOPBITS_1, 1 gives STOPBITS_1_5 and 2 gives STOPBITS_2.
      if( stopbitsIndex==0)
      {
        stopBits=SerialPort.STOPBITS_1;
      }
      else if( stopbitsIndex==1)
      {
        stopBits=SerialPort.STOPBITS_1_5;
      }
      else if( stopbitsIndex==2)
      {
        stopBits=SerialPort.STOPBITS_2;
      }

      //--- Databits
      int databitsIndex1 = chcDataBits.getSelectedIndex();
      if( databitsIndex1==0)
      {
        dataBits=SerialPort.DATABITS_5;
      }
      else if( databitsIndex1==1)
      {
        dataBits=SerialPort.DATABITS_6;
      }
      else if( databitsIndex1==2)
      {
        dataBits=SerialPort.DATABITS_7;
      }
      else if( databitsIndex1==3)
      {
        dataBits=SerialPort.DATABITS_8;
      }

      //--- Parity
      int parityIndex = chcParity.getSelectedIndex();
      // Parity from the index, in the same order as the entries NONE, ODD, EVEN, MARK, SPACE.
      if( parityIndex==0)
      {
        parity=SerialPort.PARITY_NONE;
      }
      else if( parityIndex==1)
      {
        parity=SerialPort.PARITY_ODD;
      }
      else if( parityIndex==2)
      {
        parity=SerialPort.PARITY_EVEN;
      }
      else if( parityIndex==3)
      {
        parity=SerialPort.PARITY_MARK;
      }
      else if( parityIndex==4)
      {
        parity=SerialPort.PARITY_SPACE;
      }

      //--------------------
      try
      {
        // The baud rate is not in this log line; get props shows it after the change.
        Liste_add("setSerialParam Com port "+COM+" :("
              + ", dataBits="+dataBits
              + ", stopBits="+stopBits
              + ", parity="+parity
              + " )");

        // An unsupported combination throws UnsupportedCommOperationException, so the success
        // entry below is skipped; updateGUI runs either way.
        COM.setSerialPortParams(baudrate, dataBits, stopBits, parity);

        Liste_add("setSerialParam() was ok");
      }

      catch (UnsupportedCommOperationException e)
      {
        Liste_add("ERROR: cannot setSerialParam COM: unsupported: " + e.getMessage());
      }

      updateGUI();
      return;
    }

    // Set FlowControl
    if( b==buttonSetFlowControl)
    {
      // Starts from FLOWCONTROL_NONE and ORs in one flag for each choice set to index 1; e.g.
      // RTSCTS_IN and RTSCTS_OUT both on give the bitwise OR of those two constants.
      int mode=SerialPort.FLOWCONTROL_NONE;

      if( chcCTSIN.getSelectedIndex()==1) mode |= SerialPort.FLOWCONTROL_RTSCTS_IN;
      if( chcCTSOUT.getSelectedIndex()==1) mode |= SerialPort.FLOWCONTROL_RTSCTS_OUT;

      if( chcXONIN.getSelectedIndex()==1) mode |= SerialPort.FLOWCONTROL_XONXOFF_IN;
      if( chcXONOUT.getSelectedIndex()==1) mode |= SerialPort.FLOWCONTROL_XONXOFF_OUT;

      if( mode==(SerialPort.FLOWCONTROL_RTSCTS_IN   & SerialPort.FLOWCONTROL_RTSCTS_OUT
                 & SerialPort.FLOWCONTROL_XONXOFF_IN & SerialPort.FLOWCONTROL_XONXOFF_OUT)) mode=SerialPort.FLOWCONTROL_NONE;

      try
      {

        Liste_add("setFlowControlMode Com port "+COM+" :("
              + " flowControl="+mode+")");

        // An unsupported mode is reported with the exception's message.
        COM.setFlowControlMode( mode);
        Liste_add("setFlowControlMode() was ok");
      }

      catch (UnsupportedCommOperationException e)
      {
        Liste_add("ERROR: cannot setFlowControlMode COM: unsupported: " + e.getMessage());
      }

      updateGUI();
      return;
    }

    //---- Input Buffer
    if( b==buttonInputBuffer)
    {
      // Parsed from the field, e.g. 100, and passed to the port only when one is open.
      int size=string2Int( txtInputBuffer.getText());

      if( COM!=null)
      {
        Liste_add("setInputBuffer("+ size + "):");
        COM.setInputBufferSize(size);
      }

      updateGUI();
      return;
    }

    //---- Output Buffer
    if( b==buttonOutputBuffer)
    {
      int size=string2Int( txtOutputBuffer.getText());

      if( COM!=null)
      {
        Liste_add("setOutputBuffer("+ size + "):");
        COM.setOutputBufferSize(size);
      }

      updateGUI();
      return;
    }

    //---- Send Break
    if( b==buttonSendBreak)
    {
      // Duration in milliseconds, e.g. the default 2, passed to sendBreak only when a port is
      // open.
      int size=string2Int( txtSendBreak.getText());

      if( COM!=null)
      {
        Liste_add("sendBreak("+ size + " milliseconds):");
        COM.sendBreak(size);
      }

      updateGUI();
      return;
    }

    // buttonExit exists only with an owning frame; the port is closed first, and then a
    // WINDOW_CLOSING event is sent to that frame so its window listener can end the program.
    if( b==buttonExit)
    {
      if( COM!=null)
      {
        boolean isOpen=true;
        //-----
        try
        {
          Liste_add("close Com port " + COM + ":");
          COM.removeEventListener();
          COM.close();
          //----
          COM=null;
          updateGUI();
          Liste_add("close() was ok");
        }
        catch (Exception e)
        {
          Liste_add("ERROR: cannot close COM: "+e.getMessage());
        }
        //----
        activateGUIElements( isOpen);
      }

      //der Application-Frame gibt es ja nur, wenn das Programm auch Applicationmode ist (Programm). Im
      //Applet-Modus gibt es keinen Frame als Vater des TestProgrammes
      if( FatherFrame!=null)
      {
        // dispatchEvent delivers the event to the frame's listeners; when started from main that
        // is the local adapter, which disposes the frame and calls System.exit(0).
        FatherFrame.dispatchEvent(
          new java.awt.event.WindowEvent( FatherFrame,
                                    java.awt.event.WindowEvent.WINDOW_CLOSING ));
      }
    }
  }

  //----------------------------------------------------------------------------
  public void itemStateChanged( ItemEvent ae)
  {
    //Ereignis holen
    Object source = ae.getSource();

    // state is true only for SELECTED, so a checkbox being turned off passes false.
    boolean state = false;        //aktueller Status
    if( ae.getStateChange() == ItemEvent.SELECTED) state = true;

    //-------------------------------------------------------------------
    // Getroffene Auswahl bei der Liste der zuletzt eingegebenen Zeichenketten
    if( (source instanceof java.awt.Choice) &&
        (( java.awt.Choice) source == chcWriteHistory))
    {
      // Choosing a history entry copies it into the write field; processing continues but returns
      // at the Checkbox check below.
      txtWriteContent.setText( chcWriteHistory.getSelectedItem());
    }

    //Ereignis interpretieren- es muss von einer Checkbox stammen
    if( !(source instanceof java.awt.Checkbox)) return;

    java.awt.Checkbox cb = ( java.awt.Checkbox) source;

    //---------------------------------------------------------
    // RTS
    if( cb==chkboxRTS)
    {
      // Sets the RTS output line to the checkbox state and refreshes the display so the RTS column
      // follows.
      Liste_add("setRTS Com port "+COM+" to "+state+":");
      COM.setRTS( state);
      Liste_add("setRTS(" + state + ") was ok");
      updateGUI();
      return;
    }

    //---------------------------------------------------------
    // DTR
    if( cb==chkboxDTR)
    {
      Liste_add("setDTR Com port "+COM+" to "+state+":");
      COM.setDTR( state);
      Liste_add("setDTR(" + state + ") was ok");
      updateGUI();
      return;
    }
    //Die Funktionen nach "Notify" (notifyOn) werden nicht mit Kommentar versehen,
    //da man die Funkionen anhand der Art des Auslösers selbst herausfinden können muß

    if( cb==chkboxNOnBreakInterrupt)
    {
      // Each notify checkbox switches delivery of its event type to serialEvent on or off; the
      // box's current state is passed, which equals state here.
      COM.notifyOnBreakInterrupt( chkboxNOnBreakInterrupt.getState());
      return;
    }
    //-----
    if (cb == chkboxNOnCarrierDetect)
    {
      COM.notifyOnCarrierDetect( chkboxNOnCarrierDetect.getState());
      return;
    }
    //-----
    if (cb == chkboxNOnCTS)
    {
      COM.notifyOnCTS( chkboxNOnCTS.getState());
      return;
    }
    //-----
    if (cb == chkboxNDataAvailable)
    {
      COM.notifyOnDataAvailable( chkboxNDataAvailable.getState());
      return;
    }
    //-----
    if (cb == chkboxNOnDSR)
    {
      COM.notifyOnDSR( chkboxNOnDSR.getState());
      return;
    }
    //-----
    if (cb == chkboxNOnFramingError)
    {
      COM.notifyOnFramingError( chkboxNOnFramingError.getState());
      return;
    }
    //-----
    if (cb == chkboxNOnOutputEmpty)
    {
      COM.notifyOnOutputEmpty( chkboxNOnOutputEmpty.getState());
      return;
    }
    //-----
    if (cb == chkboxNOnParityError)
    {
      COM.notifyOnParityError( chkboxNOnParityError.getState());
      return;
    }
    //-----
    if (cb == chkboxNOnRingIndicator)
    {
      COM.notifyOnRingIndicator( chkboxNOnRingIndicator.getState());
      return;
    }

    //--------------------------------------------------------------
    //Enable Receive-setting:
    //
    //Die Anzeige wird anschließend über updateGUI nachgezogen.

    if( cb==chkboxReceiveTimeout)
    {
      // Ticking enables the timeout with the number in the field and an unsupported value is
      // logged; updateGUI then shows the port's real setting, unticking the box if the enable did
      // not take effect while a.update is on.
      if( chkboxReceiveTimeout.getState())
      {
        try
        {
          // The field is parsed with string2Int, so it must hold an integer.
          COM.enableReceiveTimeout( string2Int( txtReceiveTimeout.getText()));
        }
        catch (UnsupportedCommOperationException e)
        {
          Liste_add( "ERROR: cannot enableReceiveTimeout "
                     + "COM: unsupported: " + e.getMessage());
        }
      }
      else COM.disableReceiveTimeout();

      updateGUI();
      return;
    }

    if( cb==chkboxReceiveFraming)
    {
      if( chkboxReceiveFraming.getState())
      {
        try
        {
          // Same pattern for the framing byte, taken from its own field.
          COM.enableReceiveFraming( string2Int( txtReceiveFraming.getText()));
        }
        catch (UnsupportedCommOperationException e)
        {
          Liste_add( "ERROR: cannot enableReceiveFraming "
                     + "COM: unsupported: " + e.getMessage());
        }
      }
      else COM.disableReceiveFraming();

      updateGUI();
      return;
    }

    if( cb==chkboxReceiveThreshold)
    {
      if( chkboxReceiveThreshold.getState())
      {
        try
        {
          // Same pattern for the receive threshold, taken from its own field.
          COM.enableReceiveThreshold( string2Int( txtReceiveThreshold.getText()));
        }
        catch (UnsupportedCommOperationException e)
        {
          Liste_add( "ERROR: cannot enableReceiveThreshold "
                     + "COM: unsupported: " + e.getMessage());
        }
      }
      else COM.disableReceiveThreshold();

      updateGUI();
      return;
    }
    //--------------------------------------------------------------
    //Eigene Optionen: Änderung nur protokollieren

    if( cb==chkBoxAutoRead)
    {
      // The two test options only change behaviour elsewhere, in serialEvent and updateGUI, so
      // here they are just logged.
      Liste_add("OPTION setting auto read in data event to "+cb.getState());
    }
    if( cb==chkBoxAutoUpdate)
    {
      Liste_add("OPTION setting automatic GUI update to "+cb.getState());
    }
  }

  //----------------------------------------------------------------------------
  /**
   * SerialEvent-Listener
   */
  public void serialEvent( SerialPortEvent ae)
  {
    //----
    String rueckgabe="serialEvent(" + ae + "): ";

    // Event types not listed, such as ring indicator or carrier detect, are shown as "??" plus
    // their numeric type.
    switch( ae.getEventType())
    {
      case SerialPortEvent.BI:
        rueckgabe=rueckgabe+"BI";
        break;

      case SerialPortEvent.CTS:
        rueckgabe=rueckgabe+"CTS";
        break;

      case SerialPortEvent.DATA_AVAILABLE:
        rueckgabe=rueckgabe+"DATA_AVAILABLE";
        break;

      case SerialPortEvent.DSR:
        rueckgabe=rueckgabe+"DSR";
        break;

      case SerialPortEvent.FE:
        rueckgabe=rueckgabe+"FE";
        break;

      case SerialPortEvent.OE:
        rueckgabe=rueckgabe+"OE";
        break;

      case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
        rueckgabe=rueckgabe+"OUTPUT_BUFFER_EMPTY";
        break;

      case SerialPortEvent.PE:
        rueckgabe=rueckgabe+"PE";
        break;

      default:
        rueckgabe=rueckgabe+"?? "+ae.getEventType();
    } //SWITCH
    //----
    Liste_add(rueckgabe);

    //-----
    if( chkBoxAutoRead.getState())
    {
      int r;

      try
      {
        // With a.read on, this asks only for the bytes already received; more than 1000 available
        // bytes make read throw, and the generic catch logs it.
        r = serIn.available();
        Liste_add("serialEvent: automatic read: "+r+" bytes available");

        if( r>0)
        {
          // Reads into the shared byteReadBuffer, unlike run, which allocates its own.
          r=serIn.read( byteReadBuffer, 0, r); //Synchrones Lesen

          Liste_add("serialEvent:read() was ok, len="+r);

          if( r>0)
          {
            String H = byte2String( byteReadBuffer, 0, r);
            String T = byte2StringT( byteReadBuffer, 0, r);

            Liste_add("serialEvent:read   data HEX:"+H);
            Liste_add("serialEvent:read   data TXT:"+T);
          }
        }
      }
      catch ( IOException ioe)
      {
        Liste_add("serialEvent:ERROR (IOException): cannot read COM: "+ioe.getMessage());
      }
      catch ( Exception e)
      {
        Liste_add("serialEvent:ERROR: cannot read COM: "+e.getMessage());
      }
    }
    //--------
    updateGUI();
  }

  //---------------------------------------------------------------------------
  /**
   * Neue Zeichenkette in die Liste. Automatisch wird der neueste Eintrag am
   * unteren Rand der Liste angezeigt.
   * @param s die Zeichenkette, die in der Liste ganz unten neu hinzugefügt wird
   */
  public void Liste_add( String s)
  {
    // makeVisible scrolls to the new last entry, so the latest message is always in view.
    Liste.add(s);
    Liste.makeVisible(Liste.getItemCount() - 1);
  }

  /**
   * Unmittelbare Umwandlung aus einem String in Int.
   */
  int string2Int( String s)
  {
    // Trims and parses a decimal int, e.g. " 42 " gives 42; empty or non-numeric text throws
    // NumberFormatException to the caller.
    return (new Integer(s.trim())).intValue();
  }

  /**
   * Einen String der Form "Hello world\\r\\n" in ein byte-Array umwandeln. \\xHH wird als Hex-Wert eingefügt.
   * Vordefinierte (\\n): newline (10), feed (12), alert (6), return (13), escape (27), DLE (16), group (29),
   * EOT (4), ENQ (5)
   * @param str Übergabeparameter String
   * @param byte_arri Zieldatenfeld, das mit den Daten gefüllt wird
   * @return Anzahl der in byte_arri geschriebenen Bytes
   */
  int translateWriteString( String str, byte[] byte_arri)
  {
    // Small state machine over the input: 0 copies bytes, 1 follows a backslash, 2 follows \x and
    // expects the first hex digit, 3 expects the second.
    final int BEFORE_CONTROL_CHAR = 0;

    // Accumulates the value of the current \xHH escape across states 2 and 3.
    int XY_DigitCount = 0;

    int status = BEFORE_CONTROL_CHAR;
    int out = 0;

    int len = str.length();

    if( len > 0)
    {
      // Converts using the platform's default encoding.
      byte byte_str[] = str.getBytes();

      for( int i = 0; i < len; i++)
      {
        if( status == BEFORE_CONTROL_CHAR)
        {
          // A backslash is not written; it only switches to state 1.
          if( byte_str[i] == '\\')
          {
            status++;
          }
          else
          {
            byte_arri[out++] = byte_str[i];
          }
        }
        else if( status == 1)
        {
          // Example: "\ev" yields 27 followed by the plain byte for 'v'.
          if( byte_str[i] == 'n')
          {
            byte_arri[out++] = 10;        //newline
            status = 0;
          }
          else if( byte_str[i] == 'f')
          {
            byte_arri[out++] = 12;        //feed
            status = 0;
          }
          else if( byte_str[i] == 'a')
          {
            byte_arri[out++] = 6;         //alert
            status = 0;
          }
          else if( byte_str[i] == 'r')
          {
            byte_arri[out++] = 13;        //return
            status = 0;
          }
          else if( byte_str[i] == 'e')
          {
            byte_arri[out++] = 27;        //escape
            status = 0;
          }
          else if( byte_str[i] == 'd')
          {
            byte_arri[out++] = 16;        //DLE
            status = 0;
          }
          else if( byte_str[i] == 'g')
          {
            byte_arri[out++] = 29;        //group
            status = 0;
          }
          else if( byte_str[i] == 'o')
          {
            byte_arri[out++] = 4;         //EOT
            status = 0;
          }
          else if( byte_str[i] == 'q')
          {
            byte_arri[out++] = 5;         //Enquiry-Anfrage
            status = 0;
          }
          else if( byte_str[i] == 'x')  //Nun wird das Bitmuster hexadezimal angegeben (zwei Ziffern)
          {
            // An x moves to state 2, where the next two characters are read as hex digits.
            status++;
          }
          else
          {
            //sonstige Zeichen werden als normale ASCII-Zeichen durchgereicht
            byte_arri[out++] = byte_str[i];
            // Any other character after a backslash is written alone and the backslash is dropped,
            // so a doubled backslash yields one backslash and "\v" yields 'v'.
            status = 0;
          }
        }
        else if( status == 2)           //Den Eingabevorcode "x" gelesen, aber noch kein gültiges Zeichen anekommen
        {
          XY_DigitCount = 0;
          // First hex digit: 0-9, a-f or A-F, e.g. '1' gives 1 and 'D' gives 13.
          if( (byte_str[i] <= '9') && (byte_str[i] >= '0'))
          {
            XY_DigitCount = byte_str[i] - '0';    //erste Hexa-stelle
          }
          else if( (byte_str[i] <= 'f') && (byte_str[i] >= 'a'))
          {
            XY_DigitCount = byte_str[i] + 10 - 'a';
          }
          else if( (byte_str[i] <= 'F') && (byte_str[i] >= 'A'))
          {
            XY_DigitCount = byte_str[i] + 10 - 'A';
          }
          else
          {
            // A non-hex first digit writes a literal backslash and x, but continue skips the
            // offending character itself; e.g. "\xZ1" yields '\', 'x', '1'.
            byte_arri[out++] = '\\';     //Prozess zerstören, Zeichen gemacht
            byte_arri[out++] = 'x';
            status = BEFORE_CONTROL_CHAR;
            continue;
          }
          status++;                  //einen Status weiter schalten
        }
        else if( status >= 3)
        {
          // Shifts the first digit up one hex place before adding the second, e.g. "\x1D" gives
          // 1*16+13 = 29.
          XY_DigitCount *= 16;
          if( (byte_str[i] <= '9') && (byte_str[i] >= '0'))
          {
            XY_DigitCount = XY_DigitCount + (byte_str[i] - '0');    //zweite Hexa-stelle
          }
          else if( (byte_str[i] <= 'f') && (byte_str[i] >= 'a'))
          {
            XY_DigitCount = XY_DigitCount + (byte_str[i] + 10 - 'a');
          }
          else if( (byte_str[i] <= 'F') && (byte_str[i] >= 'A'))
          {
            XY_DigitCount = XY_DigitCount + (byte_str[i] + 10 - 'A');
          }
          else
          {
            // A non-hex second digit writes backslash, x and a question mark and drops both
            // digits, e.g. "\x1Z" yields '\', 'x', '?'.
            byte_arri[out++] = '\\';     //Prozess zerstören, Zeichen gemacht
            byte_arri[out++] = 'x';
            byte_arri[out++] = '?';
            status = BEFORE_CONTROL_CHAR;
            continue;
          }
          // The cast keeps the low eight bits, so "\xFF" becomes the byte -1, which is 0xff.
          byte_arri[out++] = (byte)XY_DigitCount;
          status = BEFORE_CONTROL_CHAR;  //Ich hab doch nur 1 byte!
        }
        else //den Zustand kann es also gar nicht geben, aber trotzdem im nächsten
        {   //Byte anhängen, ist doch klar
          byte_arri[out++] = byte_str[i];
        }
      }
    }
    // An escape left open at the end of the string, e.g. a trailing backslash or "\x4", produces
    // no bytes; out is the number of bytes written to byte_arri.
    return out;
  }

  //---------------------------------------------------------------------------
  /**
   * Puffer für die Formatierung der Sende-/Empfangsdaten.
   */
  private StringBuffer SB = new StringBuffer( 200);

  /**
   * Byte-Array in einen String mit Hexakode umwandeln.
   * @param puffer Byte-Puffer, der vom ofs-ten Byte an in einen String umzuwandeln ist.
   * @param ofs 0-basierter Startindex, ab dem umgewandelt wird
   * @param end Endindex (exklusiv) der umzuwandelnden Zeichen
   */
  synchronized String byte2String( byte[] puffer, int ofs, int end)
  {
    // byte2String and byte2StringT share SB and are synchronized on this object because read
    // threads and serialEvent can format data at the same time.
    if( SB==null) return "??";

    SB.setLength(0); //rücksetzen

    //--------------
    for( int i=ofs; i<end; i++)
    {
      // Pads with zeros and keeps the last two digits, e.g. byte 10 gives "0000a" and then " x0a",
      // and byte -1 gives " xff".
      String S = "0000" + Integer.toHexString( puffer[i] & 0xff);

      SB.append( " x" + S.substring( S.length()-2));
    }

    return SB.toString();
  }

  /**
   * Byte-Array in einen String im Klartext.
   * @param puffer Byte-Puffer, der vom ofs-ten Byte an in einen String umzuwandeln ist.
   * @param ofs 0-basierter Startindex, ab dem umgewandelt wird
   * @param end Endindex (exklusiv) der umzuwandelnden Zeichen
   */
  synchronized String byte2StringT( byte[] puffer, int ofs, int end)
  {
    if( SB==null) return "??";

    SB.setLength(0); //rücksetzen

    //--------------
    SB.append("\"");

    for( int i=ofs; i<end; i++)
    {
      // Bytes below space become '.', and every other byte is shown as the char with the same
      // unsigned value; e.g. bytes 13, 10 and 'H' give "..H" inside the quotes.
      if( (puffer[i] & 0xff)>=' ') SB.append((char)(puffer[i] & 0xff));
      else         SB.append(".");
    }

    SB.append("\"");

    return SB.toString();
  }

  public void init()
  {
    System.out.println("init() called.");
    // Applet start: COM1 is the default port and the UI is built; with no owning frame there is no
    // exit button.
    openName ="COM1";

    build();
  }

  //-----------------------------------------------------------------------------------
  public void start()
  {
    System.out.println("start() called.");
    // start and stop only enable or disable the whole panel; an open port stays open meanwhile.
    setEnabled( true);
  }

  //-----------------------------------------------------------------------------------
  public void stop()
  {
    System.out.println("stop() called.");
    setEnabled( false);
  }

  //-----------------------------------------------------------------------------------
  public void destroy()
  {
    // Only logs; an open port is not closed here.
    System.out.println("destroy() called.");
  }

  /**
   * Startet das Testprogramm als Anwendung; optionaler erster Parameter ist der Portname.
   */
  public static void main(String[] args)
  {
    // index stays 0, so only the first argument is used, as the port name.
    int index=0;

    //--------------------------------------------------------------
    //Bildschirmgröße
    java.awt.Dimension S =
              java.awt.Toolkit.getDefaultToolkit().getScreenSize();
    //Frame in der Mitte
    java.awt.Rectangle myBounds =
          new java.awt.Rectangle( (S.width-640)/2, (S.height-480)/2,
                                  640, 480);
    //--------------------------------------------------------------
    //Frame in der Mitte erzeugen
    java.awt.Frame fenster =
              new java.awt.Frame( PRG_NAME +"program for testing standard CommAPI");

    // Local adapter that ends the program when the frame is closing, whether from the window's
    // close box or from the exit button's dispatched event.
    class MyWindowAdapter extends WindowAdapter
    {
      java.awt.Frame eltern;

      //----
      public MyWindowAdapter( java.awt.Frame fenster)
      {
        eltern=fenster;
      }
      //----
      public void windowClosing( WindowEvent we)
      {
        eltern.dispose();
        System.exit( 0);
      }
    }

    //-----------------------------------------------------------------
    //Beendigung des Anwendungsprogrammes
    fenster.addWindowListener( new MyWindowAdapter( fenster));

    //-----------------------------------------------------------------
    //Instanz des eigentlichen Fensters
    StdCommTestMain demo = new StdCommTestMain( fenster);
    demo.openName  = "COM1";

    String LibPath = System.getProperty( "java.library.path");
    System.out.println("Property java.library.path is '" + LibPath+"'");

    String os=System.getProperty("os.name");
    // Default port name: COM1 when os.name contains Windows, otherwise /dev/ttyS1; a first
    // command-line argument overrides either.
    if( (os!=null) && (os.indexOf("Windows")<0))
    {
      demo.openName  = "/dev/ttyS1";
    }

    if (index < args.length) demo.openName= args[index];

    System.out.println("Openname is '" + demo.openName + "'");

    // build must run after openName is final, because the name field is filled from it.
    demo.build();
    //-----------------------------------------------------------------
    fenster.add(
        "Center",
        demo);

    // Centers the frame using the bounds computed above, e.g. on a 1280x1024 screen it starts at
    // (320, 272).
    fenster.setBounds( myBounds);
    fenster.show();
  }
}
