package com.wn.retail.jpos.printertools;

import com.wn.retail.awt.FramePanel;
import java.awt.Button;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ItemListener;

//=============================================================================
public class PrinterUtilsTHxxx
 implements PrinterUtilsConsts, ILUDevice, ItemListener
//=============================================================================
{ //class defn
//-----------------------------------------------------------------------------
  private String  gPrinterName   = "";    //used in messages
  private int     gPrinterTypeID = 0;

  /**
   * Trace output in this class is gated by "gTracePrio <= 3", so the default of 999 keeps it off
   * until the level is lowered to 3 or below.
   */
  private int gTracePrio   =999; //trace level

  /**
   * When true, the print jobs skip their own localOpenPort call and use the port already open.
   */
  private boolean isPortOpenFlag = false;

  private Panel  printPanel   = null;

  private static final byte[] SELECT_ALIGNMENT_CENTER = {0x1B, 0x14, 0x01};               // TestPrinting
  private static final byte[] SELECT_ALIGNMENT_LEFT   = {0x1B, 0x14, 0x01};               // TestPrinting
  /**
   * Thirteen line feeds (0x0A) and then a 0x00 byte, written after each receipt print and before
   * the cut.
   */
  private static final byte[] LINEFEEDS               = {0x0A,0x0A,0x0A,0x0A,0x0A,0x0A,
                                                         0x0A,0x0A,0x0A,0x0A,0x0A,0x0A,0x0A,0x00};  // TestPrinting
  private static final byte[] SELECT_DOCUMENT_STATION = {0x1B, 0x63, 0x30, 0x04};        // TestPrinting
  private static final byte[] SELECT_RECEIPT_STATION  = {0x1B, 0x30, 0x01};               // TestPrinting
  private static final byte[] EJECT_DOCUMENT          = {0x0C};                           // TestPrinting
  private static final byte[] STOP_PRINTING_AT_PAPER_END = {0x1B,99,52,60};

  private static final byte[] SELECT_7x9 = {0x1B,0x21,0x01};
  private static final byte[] SELECT_PC437 = {0x1B,0x74,0x00};

  private Choice      ch_Prints = new Choice();
  private Choice      ch_Station = new Choice();
  private TextField   tf_RepId = new TextField("",10);

  /**
   * Package-private so output collected during printStatistic can be written here while
   * bPrintStatisticFlag is set.
   */
  String textLocalData = "";
  private boolean bPrintStatisticFlag = false;

  private Button buttonDownloadBrowseFlash = new Button( " browse " );
  private Button buttonDownloadBrowseBoot = new Button( " browse " );
  private Button buttonDownloadBrowseBinary = new Button( " browse " );
  private Button buttonDownloadNext = new Button( "  next  " );
  private Button buttonUserDownloadNext = new Button( "  next  " );
  private Button buttonDownload    = new Button( " download " );
  private Button buttonUserDownload    = new Button( " download " );
  private Button buttonDownloadCancel_1 = new Button( " cancel " );
  private Button buttonDownloadCancel_2 = new Button( " cancel " );
  private Button buttonDownloadCancel_3 = new Button( " cancel " );
  private Button buttonDownloadCancel_4 = new Button( " cancel " );


  private TextField  textFieldDLBoot = new TextField ( "",35 );
  private TextField  textFieldDLFlash = new TextField ( "",35 );
  private TextField  textFieldDLBinary = new TextField ( "",35 );

  private Button     b_PrintOk       = new Button("   Ok   ");
  private Button     b_PrintCancel   = new Button("Cancel");
  private Button     b_DLStats       = new Button("Ok");
  private Button     b_DLStatsCancel = new Button("Cancel");

  private boolean DownloadPanelExists = false;
  private boolean StartDownloadPanelExists = false;

  private boolean UserDownloadPanelExists = false;
  private boolean StartUserDownloadPanelExists = false;

  private boolean PrintPanelExists = false;
  private boolean statisticPanelExists = false;

  private ILUGui main       = null;

  private PrinterUtilsHelper helper = null;

  private boolean usegui;

  private String deviceType = null;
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

}//class end
