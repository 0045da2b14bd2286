/*
 * Lets a user drive one serial port interactively through the Comm class and logs every call and
 * result in a scrolling list. build lays out the AWT controls; actionPerformed and
 * itemStateChanged map each button or checkbox to one Comm call, and catch CommException to log
 * its message and error codes. Opening a port starts a background thread in run that loops on
 * waitForCommEvent and logs decoded event bits until that port reports closed. Each read also runs
 * on its own thread through run, steered by the shared RunForRead flag. openName must be set
 * before build, because the port-name field takes its initial text from it; init does this when
 * run as an applet, and main does it when run in a window.
 */
package com.wn.retail.jpos.comm;

import com.wn.retail.awt.WeightGridConstraints;
import com.wn.retail.awt.WeightGridLayout;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Main class of program to test Comm
 *
 * <li> execute the program
 * <li> open the first Port you want to test with name e.g. "COM1"
 * <li> select communication parameters (baudrate, parity, ..) and push setSerialParam to set them, 
 *   push get props to get current parameters
 * <li> read: enter the amount of bytes you want to read and push read,
 *   if the actions succeeds , the read data is shown in the list box
 * <li> write: enter the data you want to send, if you want to send special characters like \n \r or \xE1 you can 
 *   enter combinations of "\xE1"
 *   write, the data is sent to the COM Port (Hint: is it easier to test this with Hyper terminal!)
 */
public class CommTestMain extends Applet 
                          implements CommConst, ItemListener, ActionListener,
                                     Runnable{

   public final static String VERSION  	= "1.0";

   /**
    * main takes the text between the first and last blank and trims it, which gives "2" here, so
    * the window title shows version "1.0.2".
    */
   public final static String VSS_REVISION = "$Revision:: 2 $";
   /**
    * main applies the same first-blank/last-blank extraction to this text and appends the result
    * after " from ".
    */
   public final static String VSS_DATE 	= "$Modtime:: 2.10.:1 10:54     $";

   public final static String PRG_NAME  	= "CommTestMain";
   //
   // Initiate COM Port
   //
   private Comm COM = null;
   /**
    * Receives the bytes that translateWriteString produces from the write field, so the translated
    * text must fit in 1000 bytes.
    */
   private byte[] byteWriteBuffer = new byte[1000];
   /**
    * Only the length of this array is used, to size each read's own buffer in run. Concurrent
    * reads therefore never share storage.
    */
   private byte[] byteReadBuffer = new byte[1000];

   /**
    * Null when the class runs as an applet. When it is set, build adds an exit button, and that
    * button closes this frame.
    */
   private java.awt.Frame FatherFrame;

   /**
    * Read only once, by build, as the initial text of the port-name field. Changing it afterwards
    * has no effect on the field.
    */
   public String openName;

   public CommTestMain() 
   {
      // The applet path, with no frame, so no exit button is built.
      this(null);
   } 

   public CommTestMain(Frame frm) 
   {
      FatherFrame = frm;
      // Gives COM a value before any port is opened. If the constructor throws, COM stays null
      // until an open succeeds.
      try {
         COM = new Comm("");
      } catch(CommException e){}
   }                    

   //
   // The Uebersicht Ueber die Buttons
   //
   WeightGridConstraints wgConstraints = new WeightGridConstraints();
   Button buttonOpen;
   Button buttonClose;
   Button buttonClearError;
   Button buttonRead;
   Button buttonWrite;
   Button buttonGetProps;
   Button buttonClearList;
   Button buttonSetSerial;
   Button buttonExit;
   TextField txtOpenName;
   TextField txtReadLen;
   TextField txtWriteContent;
   TextField txtReadTimeout;
   TextField txtWriteTimeout;
   TextField txtBaudrate;
   Checkbox  chkboxDTR;
   Checkbox  chkboxRTS;
   /**
    * For each flow-control choice, index 0 is the entry with a leading "/" and means off. Index 1
    * sets one bit in the flow-control mode when the serial parameters are applied.
    */
   Choice    chcCTSIN, chcCTSOUT,
             chcXONIN, chcXONOUT, chcDataBits, chcStopBits, chcParity;
   /**
    * Shared log of every action and result. The event handler and the background threads in run
    * all append to it through Liste_add.
    */
   List Liste; // Liste der Mitteilungen
   //
   //
   int readCount = 0;
   /**
    * Tells the next thread started on this object which branch of run to take. Each caller sets it
    * immediately before calling start, and the thread reads it once on entry.
    */
   private boolean RunForRead = true;
   /**
    * Holds the most recently started wait thread; it is only assigned here and never read.
    */
   private Thread WaitThread = null;

   //
   // implements Runnable
   //
   public void run()
   {
      // if RunForRead: async read, else async waitForEvent
      // if closed: end this thread
      if ( RunForRead )
      {
         // AmountRead stays 0, so data lands at the start of this read's own buffer.
         int AmountRead = 0;
         // Both values are re-parsed from the fields at the moment the thread runs, not when the
         // button was pressed.
         int readLen     = string2Int(txtReadLen.getText()); 
         int readTimeout = string2Int(txtReadTimeout.getText());

         try 
         {
            int readNo;
            // readNo counts the reads that are running at the same time, because the counter is
            // decremented again when the read ends. For example, two overlapping reads log #1 and
            // #2, and a later read logs #1 again.
            synchronized (this) { readNo = ++readCount; }
            Liste_add( "read #" + readNo + ", "+ " Com port " + COM + ": " +
                       "timeout=" + readTimeout +", len=" + readLen );
            // AmountRead is 0, so data lands at the start of this read's own buffer, which has
            // the size of byteReadBuffer.
            byte[] readBuffer = new byte[byteReadBuffer.length];
            // Blocks this thread, not the GUI, for up to readTimeout; len is the number of bytes
            // actually received.
            int len = COM.read( readBuffer, AmountRead, readLen, readTimeout);
            Liste_add("read() was ok, len=" + len + "");
            // Logs the same bytes twice: first as hex, then as text with control bytes shown as
            // dots.
            Liste_add("read   data:" + byte2String(readBuffer, 0, len)
                         );
            Liste_add("read   data:" + byte2StringT(readBuffer, 0, len)
                         );
         } 
         catch(CommException e)
         {
            Liste_add( "ERROR: cannot read" + " COM: " 
                       + ", msg=" + e.getMessage()
                       + ", err=" + e.getErrorCode()
                       + ", native err=" + e.getNativeErrorCode()
                     );
         }
         // Runs whether the read succeeded or failed, so the count of running reads drops back in
         // both cases.
         synchronized (this) { readCount--; }
      }
      else
      {
         // the Wait Thread Start
         Liste_add( "MSG: start async Wait Thread.." );
         // Each wait returns at least every 5 seconds, so a closed port is noticed within about
         // that time.
         int waitTimeout = 1 * 5000; // 5 seconds
         int ret = 0;
         // The port is taken once, so each wait thread stays with the object it started on. A
         // thread ends only after its current wait returns or throws and the port then reports
         // closed.
         Comm port = COM;
         while ( port.getIsOpened() ) 
         {
            try 
            { 
               // ret is a bit mask. Each set bit below appends one name, in the fixed order BREAK,
               // RING, CTS, DSR, ERR, DATA_AVAIL, OUT_EMPTY. For example, 0x22 logs "CTS(true)
               // DATA_AVAIL " when CTS is high.
               ret = port.waitForCommEvent( waitTimeout );
               String s="";
               if ( (ret & 0x01) != 0 )   
                  s += "BREAK ";
               if ( (ret & 0x10) != 0 )   
                  s += "RING ";
               // For CTS and DSR changes the current line level is queried and logged alongside
               // the event name.
               if ( (ret & 0x02) != 0 )   
                  s += "CTS("+port.getCTS()+") ";
               if ( (ret & 0x04) != 0 )   
                  s += "DSR("+port.getDSR()+") ";
               if ( (ret & 0x08) != 0 )   
                  s += "ERR ";
               if ( (ret & 0x20) != 0 )   
                  s += "DATA_AVAIL ";
               if ( (ret & 0x40) != 0 )   
                  s += "OUT_EMPTY ";
               Liste_add( "waitForCommEvent: " + s );
            } 
            catch(CommException e)
            {
               // A failed wait does not end the loop; the thread keeps waiting as long as the port
               // still reports open.
               Liste_add( "ERROR: cannot waitForCommEvent" + ",COM: " 
                         + ", msg=" + e.getMessage()
                         + ", err=" + e.getErrorCode()
                         + ", native err=" + e.getNativeErrorCode()
                        );                           
            }
         }
         Liste_add( "MSG: async Wait Thread ends." );
      }
   }


  //
  // Konstruktion des Frames
  //
  public void build(){

   // setBackground and every add below act on this panel itself, which is what main places into
   // its frame.
   setLayout(new WeightGridLayout(8,12));                     
   setBackground(Color.lightGray);                                    

   // create 1.Spalte
   wgConstraints.setIndividualConstraints(0,0,1,1,5,5);       //0
                                                             // Open-Button
   buttonOpen = new Button("open");
   // Each add call takes its placement from the shared wgConstraints object, so the values set by
   // one call carry over to the next unless they are set again.
   add(buttonOpen, wgConstraints.setIndividualConstraints(0,0));             
   buttonOpen.addActionListener(this);

                                                             // Close-Button
   buttonClose = new Button("close");
   add(buttonClose, wgConstraints.setIndividualConstraints(0,1));            
   buttonClose.addActionListener(this);

   buttonClearError = new Button("ClearError");
   add(buttonClearError, wgConstraints.setIndividualConstraints(0,2));
   buttonClearError.addActionListener(this);

                                                             // Read Button
   buttonRead = new Button("read");
   add(buttonRead, wgConstraints.setIndividualConstraints(0,3));
   buttonRead.addActionListener(this);
                                                             // Write Button
   buttonWrite = new Button("write");
   add(buttonWrite, wgConstraints.setIndividualConstraints(0,4));
   buttonWrite.addActionListener(this);
                  
   // create 2.Spalte                  
                                                             // Get Props Btn
   buttonGetProps = new Button("get props");
   add(buttonGetProps, wgConstraints.setIndividualConstraints(1,1));
   buttonGetProps.addActionListener(this);

                                                             // Clear List Btn
   buttonClearList = new Button("clear List");
   add(buttonClearList, wgConstraints.setIndividualConstraints(1,2));
   buttonClearList.addActionListener(this);

   // create 5.Spalte
                                                             // Set Btn
   buttonSetSerial = new Button("setSerialParam");
   add(buttonSetSerial, wgConstraints.setIndividualConstraints(4,0,4,1));
   buttonSetSerial.addActionListener(this);

   // The exit button exists only when a frame was passed in; otherwise buttonExit stays null.
   if ( FatherFrame != null )  
   {
                                                             // Exit-Button
     buttonExit = new Button("exit");
     add(buttonExit, wgConstraints.setIndividualConstraints(2,1,1,2));
     buttonExit.setFont( new Font("", Font.BOLD, 12));
     buttonExit.addActionListener(this);
  }	 
                                                             
   // create Labels's
   add(new Label("Read Byte:",Label.RIGHT), 
       wgConstraints.setIndividualConstraints(1,3,1,1));    

   add(new Label("Write Buffer:",Label.RIGHT), 
       wgConstraints.setIndividualConstraints(1,4,1,1));    

   add(new Label("Read Timeout:",Label.RIGHT), 
       wgConstraints.setIndividualConstraints(4,3,1,1));    

   add(new Label("Write Timeout:", Label.RIGHT), 
       wgConstraints.setIndividualConstraints(4,4,1,1));    

   add(new Label("Baudrate:",Label.RIGHT), 
       wgConstraints.setIndividualConstraints(6,1,1,1));    
   add(new Label("DataBits:",Label.RIGHT), 
       wgConstraints.setIndividualConstraints(6,2,1,1));    
   add(new Label("StopBits:",Label.RIGHT), 
       wgConstraints.setIndividualConstraints(6,3,1,1));    
   add(new Label("Parity:",Label.RIGHT), 
       wgConstraints.setIndividualConstraints(6,4,1,1));    

   // checkbox DTR
   chkboxDTR = new Checkbox("DTR",false);
   add(chkboxDTR, wgConstraints.setIndividualConstraints(3,0,1,1));
   chkboxDTR.addItemListener(this);
   // checkbox RTS
   chkboxRTS = new Checkbox("RTS",false);
   add(chkboxRTS, wgConstraints.setIndividualConstraints(3,1,1,1));
   chkboxRTS.addItemListener(this);

   // Text Fields
   wgConstraints.sizeType = 2;
   // The port-name field starts with openName, which is why openName has to be assigned before
   // build runs.
   txtOpenName = new TextField(openName,8);
   add(txtOpenName, 
       wgConstraints.setIndividualConstraints(1,0,2,1));
   txtReadLen = new TextField("5",8);
   add(txtReadLen, 
       wgConstraints.setIndividualConstraints(2,3,1,1));
   // The field holds the literal characters backslash r, backslash n. On write these translate to
   // a carriage return and a line feed followed by " Hello world", 14 bytes in all.
   txtWriteContent = new TextField("\\r\\n Hello world",20);
   add(txtWriteContent, 
       wgConstraints.setIndividualConstraints(2,4,2,1));
   txtReadTimeout = new TextField("5000",8);
   add(txtReadTimeout, 
       wgConstraints.setIndividualConstraints(5,3,1,1));
   txtWriteTimeout = new TextField("5000",8);
   add(txtWriteTimeout, 
       wgConstraints.setIndividualConstraints(5,4,1,1));
   txtBaudrate = new TextField("9600",6);
   add(txtBaudrate, 
       wgConstraints.setIndividualConstraints(7,1,1,1));
   // The text fields above were added with sizeType 2. Resetting it to 0 keeps the choices and the
   // list added below from inheriting that setting.
   wgConstraints.sizeType = 0;
   chcCTSIN = new Choice();
   chcCTSIN.add("/RTSCTS_IN");
   chcCTSIN.add("RTSCTS_IN");
   add(chcCTSIN, 
       wgConstraints.setIndividualConstraints(4,1,1,1));
   chcCTSOUT = new Choice();
   chcCTSOUT.add("/RTSCTS_OUT");
   chcCTSOUT.add("RTSCTS_OUT");
   add(chcCTSOUT, 
       wgConstraints.setIndividualConstraints(5,1,1,1));
   chcXONIN = new Choice();
   chcXONIN.add("/XONXOFF_IN");
   chcXONIN.add("XONXOFF_IN");
   add(chcXONIN, 
       wgConstraints.setIndividualConstraints(4,2,1,1));
   chcXONOUT = new Choice();
   chcXONOUT.add("/XONXOFF_OUT");
   chcXONOUT.add("XONXOFF_OUT");
   add(chcXONOUT, 
       wgConstraints.setIndividualConstraints(5,2,1,1));

   chcDataBits = new Choice();
   chcDataBits.add("5");
   chcDataBits.add("6");
   chcDataBits.add("7");
   chcDataBits.add("8");
   add(chcDataBits, 
       wgConstraints.setIndividualConstraints(7,2,1,1));
   chcStopBits = new Choice();
   // The choice order matters: the serial-parameter handler maps index 0, 1 and 2 to stop-bit
   // codes 1, 3 and 2.
   chcStopBits.add("  1");
   chcStopBits.add("1.5");
   chcStopBits.add("  2");
   add(chcStopBits, 
       wgConstraints.setIndividualConstraints(7,3,1,1));
   chcParity = new Choice();
   chcParity.add("NONE");
   chcParity.add("ODD");
   chcParity.add("EVEN");
   chcParity.add("MARK");
   chcParity.add("SPACE");
   add(chcParity, 
       wgConstraints.setIndividualConstraints(7,4,1,1));

                                       // Messeage Mitteilung
   Liste = new List(8,false);         
   Liste.setFont(new Font("Arial", Font.PLAIN, 11) );
   add(Liste,wgConstraints.setIndividualConstraints(0,5,8,7));                  

  }


  /**
   * actionPerformed. Jeden Click auf Button, .. checked und 
   * eine Aktion wird ausgefuehrt.
   * ======================================================
   * 
   */
  public void actionPerformed(ActionEvent ae){
    Object obj = ae.getSource();

    // Only button clicks are handled here; the checkboxes are handled in itemStateChanged.
    if (!(obj instanceof Button)) return;
    Button bt = (Button) obj;

    if (bt==buttonOpen)
    {
       try
       {
          Liste_add("open Com port '" + txtOpenName.getText() + "':");
          // Closes any open port before replacing COM. The old wait thread keeps its own reference
          // to that port and ends once the port reports closed.
          if ( COM != null && COM.getIsOpened() ) COM.close();
          COM = new Comm(txtOpenName.getText());
          Liste_add("open() was ok");

          // The flag is set before start so that the new thread enters the event-wait loop. Every
          // successful open starts one such thread.
          RunForRead = false;
          WaitThread = new Thread(this);
          WaitThread.start();
       }
       catch(CommException e)
       {
          Liste_add( "ERROR: cannot open COM: " 
                       + ", msg=" + e.getMessage()
                       + ", err=" + e.getErrorCode()
                       + ", native err=" + e.getNativeErrorCode()
                     );
       }
    }
    else
    if (bt==buttonClose)
    {
       try
       {
          Liste_add("close Com port " + COM + ":");
          // The wait thread on this port stops only after its current wait returns, which takes up
          // to about 5 seconds.
          COM.close();
          Liste_add("close() was ok");
       }
       catch(CommException e)
       {
          Liste_add( "ERROR: cannot close COM: " 
                       + ", msg=" + e.getMessage()
                       + ", err=" + e.getErrorCode()
                       + ", native err=" + e.getNativeErrorCode()
                     );
       }
    }
    else if ( bt==buttonClearError )
    {
      
       try 
       {
           // The four error flags are logged before clearError runs, so they show the state as it
           // was before clearing.
           Liste_add( "clearError Com port " + COM + ":");
           Liste_add( "OverrunError    = " + COM.getOverrunError());
           Liste_add( "ParityError     = " + COM.getParityError());
           Liste_add( "FramingError    = " + COM.getFramingError());
           Liste_add( "BreakInterrupt  = " + COM.getBreakInterrupt());
       }
       catch(CommException e)
       {
           Liste_add("ERROR: cannot get Error values of COM: " 
                     + ", msg=" + e.getMessage()
                     + ", err=" + e.getErrorCode()
                     + ", native err=" + e.getNativeErrorCode()
                    );
       }

       // This is a separate try block, so clearError is still attempted even if reading the flags
       // above failed.
       try 
       {
           Liste_add("calling clearError:");
           //
           // try to clear as much as possible
           COM.clearError();
           //
           Liste_add("clearError() was ok");
       }
       catch(CommException e)
       {
           Liste_add("ERROR: cannot clearError COM: " 
                     + ", msg=" + e.getMessage()
                     + ", err=" + e.getErrorCode()
                     + ", native err=" + e.getNativeErrorCode()
                    );
       }
    }
    else if (bt==buttonRead)
    {
        int AmountRead  = 0;
        // Parsing here makes a non-numeric length or timeout throw NumberFormatException on the
        // event thread, before any read thread is started.
        int readLen     = string2Int(txtReadLen.getText()); 
        int readTimeout = string2Int(txtReadTimeout.getText());

        // start read from waiting thread
        Liste_add("starting async read..");
        // run reads this flag when the new thread starts, so the new thread performs one read
        // rather than waiting for events.
        RunForRead = true;
        (new Thread(this)).start();
    }
    else if (bt==buttonWrite)
    {
        // save it in out special byte string buffer
        int len = translateWriteString( txtWriteContent.getText(), byteWriteBuffer );
        int writeTimeout=string2Int(txtWriteTimeout.getText());

       try 
       {
           Liste_add("write Com port " + COM + ": " +
                     "timeout=" + writeTimeout +", len=" + len );
           // Unlike read, the write runs on the event thread, so the window stays unresponsive for
           // as long as the write blocks.
           int ret = COM.write( byteWriteBuffer, 0, len, writeTimeout );
           Liste_add("write() was ok, " + ret + " bytes written.");
       }
       catch(CommException e)
       {
           Liste_add("ERROR: cannot write COM: " 
                     + ", msg=" + e.getMessage()
                     + ", err=" + e.getErrorCode()
                     + ", native err=" + e.getNativeErrorCode()
                    );
       }
    }
    else if ( bt==buttonGetProps )
    {
       try 
       {
           boolean rts,dtr;
           Liste_add("<---get all properties from port " + COM + ":");
           Liste_add(" CTS = " + COM.getCTS());
           Liste_add(" RTS = " + (rts = COM.getRTS()));
           // AWT does not fire an ItemEvent when setState is called programmatically, so syncing
           // the checkboxes here does not send setRTS or setDTR back to the port.
           chkboxRTS.setState(rts);
           Liste_add(" DTR = " + (dtr = COM.getDTR()));
           chkboxDTR.setState(dtr);
           Liste_add(" DSR = " + COM.getDSR());
           Liste_add(" RI  = " + COM.getRI());
           Liste_add(" CD  = " + COM.getCD());
           Liste_add(" Baudrate = "       + COM.getBaudRate() + 
                     ", dataBits = "      + COM.getDataBits() + 
                     ", stopBits = "      + COM.getStopBits() + 
                     ", parity = "        + COM.getParity()  + 
                     ", flowControl = "   + COM.getFlowControlMode());
           Liste_add("---->");
       }
       catch(CommException e)
       {
           Liste_add("ERROR: cannot get props COM: " 
                     + ", msg=" + e.getMessage()
                     + ", err=" + e.getErrorCode()
                     + ", native err=" + e.getNativeErrorCode()
                    );
           System.out.println("---->ComTestMain:Exception in getPropertes()");
           e.printStackTrace();
       }
    }
    else if ( bt==buttonClearList )
    {
       Liste.removeAll();
    }
    else if ( bt==buttonSetSerial )
    {
       // Worked example: with data bits "8" (index 3), stop bits "1.5" (index 1) and parity "EVEN"
       // (index 2), the values become dataBits 8, stopBits 3 and parity 3.
       int baudRate = string2Int(txtBaudrate.getText());
       int dataBits=0, stopBits=0, parity=0, flowControlMode=0;
       // 1. dataBits

       int item = chcDataBits.getSelectedIndex(); 
       if ( item == 0 ) dataBits = 5;
       else if ( item == 1 ) dataBits = 6;
       else if ( item == 2 ) dataBits = 7;
       else if ( item == 3 ) dataBits = 8;

       // stop bits: 1, 1.5 (coded as 3), 2
       item = chcStopBits.getSelectedIndex(); 
       if ( item == 0 ) stopBits = 1;
       else if ( item == 1 ) stopBits = 3;
       else if ( item == 2 ) stopBits = 2;

       item = chcDataBits.getSelectedIndex(); 
       if ( item == 0 ) dataBits = 5;
       else if ( item == 1 ) dataBits = 6;
       else if ( item == 2 ) dataBits = 7;
       else if ( item == 3 ) dataBits = 8;

       // parity: NONE=1, ODD=2, EVEN=3, MARK=4, SPACE=5
       item = chcParity.getSelectedIndex(); 
       if ( item == 0 ) parity = 1;
       else if ( item == 1 ) parity = 2;
       else if ( item == 2 ) parity = 3;
       else if ( item == 3 ) parity = 4;
       else if ( item == 4 ) parity = 5;

       // Each enabled choice ORs in one bit: 1 for RTS/CTS in, 2 for RTS/CTS out, 4 for XON/XOFF
       // in and 8 for XON/XOFF out. For example, RTS/CTS in plus XON/XOFF out gives 9.
       flowControlMode = 0;
       if ( chcCTSIN.getSelectedIndex() == 1 )
          flowControlMode |= 1;
       if ( chcCTSOUT.getSelectedIndex() == 1 )
          flowControlMode |= 2;
       if ( chcXONIN.getSelectedIndex() == 1 )
          flowControlMode |= 4;
       if ( chcXONOUT.getSelectedIndex() == 1 )
          flowControlMode |= 8;
       if ( flowControlMode == 0 )
          flowControlMode = 0;

       try 
       {
          // set serial port parameter
          Liste_add(  "setSerialParam Com port " + COM + " :" +
                     "(" +
                     ", dataBits="     +dataBits+
                     ", stopBits="     +stopBits+
                     ", parity="       +parity+
                     ", flowControl="  +flowControlMode  +")" 
                   );
          // The baud rate is passed exactly as typed, with no check against a list of supported
          // rates.
          COM.setSerialPortParams( baudRate, dataBits,stopBits,parity,
                                   flowControlMode );
          Liste_add( "setSerialParam() was ok");
       }
       catch(CommException e)
       {
          Liste_add("ERROR: cannot setSerialParam COM: " 
                    + ", msg=" + e.getMessage()
                    + ", err=" + e.getErrorCode()
                    + ", native err=" + e.getNativeErrorCode()
                   );
       }
    }
    else if ( bt==buttonExit && FatherFrame  != null)
    {
       // The WINDOW_CLOSING event reaches the adapter registered in main, which disposes the frame
       // and exits the VM.
       FatherFrame.dispatchEvent( new WindowEvent(FatherFrame,
                                                  WindowEvent.WINDOW_CLOSING));
    }
  }

  public void itemStateChanged(ItemEvent ie){
    Object obj = ie.getSource();
    // state is true when the checkbox has just been checked, and that value is sent unchanged to
    // the matching line.
    boolean state = (ie.getStateChange()== ItemEvent.SELECTED);
    if (!(obj instanceof Checkbox)) return;
    Checkbox chk = (Checkbox) obj;

    if ( chk == chkboxRTS )
    {
      try 
      {
          Liste_add( "setRTS Com port " + COM + " to " +state+":");
          COM.setRTS(state);
          Liste_add( "setRTS("+state+") was ok");
      }
      catch(CommException e)
      {
          Liste_add("ERROR: cannot setRTS COM: " 
                    + ", msg=" + e.getMessage()
                    + ", err=" + e.getErrorCode()
                    + ", native err=" + e.getNativeErrorCode()
                   );
      }
    }
    else if ( chk  == chkboxDTR )
    {
      try 
      {
          Liste_add( "setDTR Com port " + COM + " to " +state+":");
          COM.setDTR(state);
          Liste_add( "setDTR("+state+") was ok");
      }
      catch(CommException e)
      {
          Liste_add("ERROR: cannot setDTR COM: " 
                    + ", msg=" + e.getMessage()
                    + ", err=" + e.getErrorCode()
                    + ", native err=" + e.getNativeErrorCode()
                   );
      }
    }
  }

  //--------------------------------------------Liste_add
  public void Liste_add(String St)
  {
      // makeVisible on the last index scrolls the list so the newest entry is always in view. run
      // also calls this from its own threads.
      Liste.add(St); Liste.makeVisible(Liste.getItemCount()-1);
  }

  //--------------------------------------------string2Int
  int string2Int(String s)
  {
      int ret = 0;
      // Trims the text and parses it as a decimal integer. Empty or non-numeric text throws
      // NumberFormatException, which is not caught anywhere in this class.
      ret = new Integer(s.trim()).intValue(); // throws NumberFormatException
      return ret;
  }
  
  //--------------------------------------------translateWriteString
  int translateWriteString(String s, byte[] outPuffer) 
  {
     // ST_CP copies bytes unchanged, ST_ESC follows a backslash, ST_ESCHEX expects the first hex
     // digit, and the value ST_ESCHEX+1 expects the second hex digit.
     final int ST_CP = 0;
     final int ST_ESC = 1;
     final int ST_ESCHEX = 2;
     int puffer_len = 0;
     int i, state=ST_CP, EscValue=0;
     int len = s.length();

     if ( len > 0 )
     {
        // getBytes uses the platform default charset, so a non-ASCII character can produce more
        // than one input byte.
        byte b[] = s.getBytes();

        for ( i=0; i < b.length; i++ ) 
        {
           // A backslash only switches to escape mode. If the text ends inside an escape sequence,
           // that pending escape writes nothing to the output.
           if ( state == ST_CP && b[i] == '\\' )    state = ST_ESC;
           else if ( state == ST_ESC )
           {
               if ( b[i] == 'n' )
               {
                  outPuffer[puffer_len++] = '\n'; state = ST_CP; 
               }
               else if ( b[i] == 'f' )  // formfeed = 12
               {
                  outPuffer[puffer_len++] = 12;  state = ST_CP; 
               }
               else if ( b[i] == 'a' )   // acknowledge = 6
               {
                  outPuffer[puffer_len++] = 6;  state = ST_CP; 
               }
               else if ( b[i] == 'r' )   // carriage return = 13
               {
                  outPuffer[puffer_len++] = '\r';  state = ST_CP; 
               }
               else if ( b[i] == 'e' )   // escape = 27
               {
                  outPuffer[puffer_len++] = 27;  state = ST_CP; 
               }
               else if ( b[i] == 'd' )   //  = 16dec
               {
                  outPuffer[puffer_len++] = (byte)16;  state = ST_CP; 
               }
               else if ( b[i] == 'g' )   // GS = 29
               {
                  outPuffer[puffer_len++] = (byte)0x1D;  state = ST_CP; 
               }
               else if ( b[i] == 'o' )   // EOT = 4
               {
                  outPuffer[puffer_len++] = 4;  state = ST_CP; 
               }
               else if ( b[i] == 'q' )   // ENQ = 5
               {
                  outPuffer[puffer_len++] = 5;  state = ST_CP; 
               }
               else if ( b[i] == 'x' )
               {
                  // Moves the state from ST_ESC to ST_ESCHEX, so the next byte is read as the
                  // first hex digit.
                  state++; 
               }
               else
               {
                  // An unlisted escape character is copied as itself; for example, two backslashes
                  // produce a single backslash.
                  outPuffer[puffer_len++] = b[i];  state = ST_CP; 
               }
           }
           else if ( state == ST_ESCHEX )
           {
              // Any byte here moves the state on to expect the second digit, unless the branch
              // below resets it because the byte is not a hex digit.
              state++; // ST_ESCHEX+1;
              EscValue = 0;
              if ( b[i] <= '9' && b[i] >= '0' )      EscValue = (char)((int)b[i] - '0');
              else if ( b[i] <= 'f' && b[i] >= 'a' ) EscValue = (char)((int)b[i] + 10 - 'a');
              else if ( b[i] <= 'F' && b[i] >= 'A' ) EscValue = (char)((int)b[i] + 10 - 'A');
              else // cancle it !!
              {
                 // On a non-hex first digit the output gets a literal backslash and x, and plain
                 // copying resumes with the following byte.
                 outPuffer[puffer_len++] = '\\';
                 outPuffer[puffer_len++] = 'x';
                 state = ST_CP; 
              }
           }
           else if ( state >= ST_ESCHEX+1 )
           {
              // Two digits form one byte value. For example, "\xE1" gives 14*16+1 = 225, which is
              // stored as the byte 0xE1.
              EscValue *= 16;
              if ( b[i] <= '9' && b[i] >= '0' )      EscValue += (char)((int)b[i] - '0');
              else if ( b[i] <= 'f' && b[i] >= 'a' ) EscValue += (char)((int)b[i] + 10 - 'a');
              else if ( b[i] <= 'F' && b[i] >= 'A' ) EscValue += (char)((int)b[i] + 10 - 'A');
              else // cancle it !!
              {
                 outPuffer[puffer_len++] = '\\';
                 outPuffer[puffer_len++] = 'x';
                 outPuffer[puffer_len++] = '?';
                 state = ST_CP; 
                 // continue skips the store below, so a bad second digit writes only the three
                 // marker bytes.
                 continue;
              }
              outPuffer[puffer_len++] = (byte)EscValue;
              System.out.println("EscValue is " + EscValue); 
              state = ST_CP; 
           }
           else
              outPuffer[puffer_len++] = b[i];
        }
     }
     return puffer_len;
  }
  
  /**
   * Shared by both formatting methods. They are synchronized because read threads and the event
   * thread can format at the same time.
   */
  private StringBuffer SB = new StringBuffer(200);

  synchronized String byte2String(byte[] buf, int ofs, int len)
  {
     if ( SB == null )  return "??";

     SB.setLength( 0 );
     String P;
     for ( int i=ofs; i < len; i++ )
     {
        // Masking with 0xff turns a negative byte into 0..255, and the last two characters of the
        // zero-padded string form the hex pair. For example, byte 10 gives "0000a", which becomes
        // " x0a".
        P = "0000" + Integer.toHexString((int)buf[i] & 0xff);
        SB.append( " x" + P.substring(P.length()-2) );
     }
     return SB.toString();
  }

  synchronized String byte2StringT(byte[] buf, int ofs, int len)
  {
     if ( SB == null )  return "??";

     SB.setLength( 0 );
     SB.append("\"");
     for ( int i=ofs; i < len; i++ )
     {
        // Bytes from 32 to 255 are appended as the character with that code, and every lower
        // control byte is shown as a dot.
        if ( ((int)buf[i] & 0xff) >= 32 )
           SB.append((char)((int)buf[i] & 0xff));
        else
           SB.append(".");
     }
     SB.append("\"");
     return SB.toString();
  }

  //
  // INITIAL methods
  //
  public void init() 
  {
    System.out.println("init() called.");
    // The applet path sets its default port name here and then builds the controls, because build
    // reads openName.
    openName = "COM1"; // default

    build(); 
  }

 public void start()
 {
    System.out.println("start() called.");	 
    // Enables or disables this panel as the applet is started or stopped.
    setEnabled( true );
 }
 public void stop()
 {
    System.out.println("stop() called.");	 
    setEnabled( false );
 }

 public void destroy()
 {
    System.out.println("destroy() called.");	 
 }


 //
 // ======================================================================
 //             main()
 // ======================================================================
 public static void main(String[] args) 
 {
   // Places the window at (1,1) with a size of 650 by 500 pixels.
   Rectangle rect = new Rectangle(1,1,650,500);
   int idx = 0;
   String version = "1.0";

   // append revision and date taken from the VSS keywords
   int firstBlank = VSS_REVISION.indexOf(' ');
   int lastBlank  = VSS_REVISION.lastIndexOf(' ');
   if (  firstBlank >= 0 
         && lastBlank > firstBlank )
	 version += "." 
	            + VSS_REVISION.substring(firstBlank,lastBlank).trim();
   firstBlank = VSS_DATE.indexOf(' ');
   lastBlank  = VSS_DATE.lastIndexOf(' ');
   if (  firstBlank >= 0 
         && lastBlank > firstBlank )
	 version += " from " + VSS_DATE.substring(firstBlank,lastBlank).trim();


   Frame frm = new Frame( "Com PORT Test Program for JavaPOS, version " + version);
   // Handles both a direct window close and the exit button, which sends WINDOW_CLOSING: the frame
   // is disposed and the whole VM exits.
   class MyWindowAdapter extends WindowAdapter 
   {
       Frame frm;
       public MyWindowAdapter(Frame frm)
       { this.frm = frm; }
       
       public void windowClosing(WindowEvent e)
   		{
			frm.dispose();
			System.exit(0);
		}
   }                                         
   frm.addWindowListener( new MyWindowAdapter(frm) );

   CommTestMain prg = new CommTestMain( frm );

   //
   // set the Open Name
   //
   prg.openName = "COM5"; // Default fuer Windows
   // get the property java.library.path
   String property=System.getProperty("java.library.path");
   System.out.println("Property java.library.path is '"+property+"'");
   // decide if we run under windows or unix (linux)
   property = System.getProperty("os.name");
   // Any os.name that does not contain "Windows" switches the default to a Unix serial device
   // name. A missing property keeps COM5.
   if ( property != null && property.indexOf("Windows") < 0)
      prg.openName = "/dev/ttyS1";  // First ser. port (on LINUX)

   // A first command-line argument overrides both defaults as the port name.
   if (idx < args.length)
      prg.openName = args[idx];
   System.out.println("Openname is '"+prg.openName+"'");
   // build runs here instead of through init, which main never calls, so the openName chosen above
   // is the one the field shows.
   prg.build();
   frm.add ("Center", prg);
   frm.setBounds(rect);
   frm.show();
 }
 
}
