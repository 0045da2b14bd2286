package com.wn.retail.jpos.printertools;

import java.awt.Checkbox;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileInputStream;

/**
 * THxxx printer utilities: COM parameter tests and settings driven by the GUI, decoding of the
 * printer's date format, and name and header checks for firmware files.
 */
public class PrinterUtilsTHxxx
	implements	PrinterUtilsConsts,
		    	ILUDevice,
		    	ItemListener
{
	/**
	 * Printer name, e.g. "TH210", "TH320" or "TH420".
	 * Default is "".
	 */
	private String gPrinterName = "";
	
	/**
	 * Trace priority: trace messages are written when it is 3 or lower.
	 * Default is 999 (no trace messages).
	 */
	private int gTracePrio = 999;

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
	
	// COM parameters, five values each
	
    //                                      Baudrate
    private int[][] comParamsSave = {{    19200
                                         ,8
                                         ,1
                                         ,1
                                         ,3} //Xon/Xoff or hardware
                                    }; //for save and restore params, saved
    /**
     * Row 0 holds baud rate, data bits, parity, stop bits and flow, in the order of
     * getParamArrayBaudDataParityStopFlow.
     */
    private int[][] comParamsNew  = {{	  19200
                                         ,8
                                         ,1
                                         ,1
                                         ,3} //Xon/Xoff or hardware
                                    }; //GUI-params, new
	
	private boolean bComParamActiv = false;
	private int	gMaxBaudRate = 115200;

	
	private	Checkbox	checkbox_isNullModem = new Checkbox( "using a nullmodem cable" );

	// value tables for the COM parameter tests
	private String[] baudrates= { "9600",   "19200", "38400", "57600", "115200" };
	private String[] parity=	 { "odd",	  "even",  "none" };
	private String[] flowcontrol={ "hardware","Xon / Xoff" };

	private	ILUGui main= null;
	private boolean usegui;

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
}
