/*
 * Gathers printer counter readings as strings through setters and appends a summary of them to
 * statistics.log, one semicolon-separated line per call. The file sits in a log directory under
 * the process working directory. The constructor fixes the printer name and empties every other
 * field through clear(). Callers then set values and call addEntry, which checks or creates the
 * directory and file before appending, and reports the outcome as one of the E_ codes that
 * getErrorDescription turns into text. Of the counters, only the permanent line feed, dot,
 * power-on and cut values reach the line; the remaining setters only store their values.
 */
package com.wn.retail.jpos.printertools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class StatisticSaver {

   /**
    * Written first in every line so each entry records the format version that produced it.
    */
   private static final String CLASSVERSION = "01.00";

   /**
    * Relative to the working directory, so the log lands wherever the process was started.
    */
   private static final String DIRNAME  = "log";
   private static final String FILENAME = "statistics.log";

   /**
    * Return codes of addEntry; getErrorDescription matches them by their literal values 0 to 9, so
    * renumbering one here means changing its case there too.
    */
   public static final int E_SUCCESS             = 0;
   public static final int E_CREATE_DIR          = 1;
   public static final int E_DIR_IS_FILE         = 2;
   public static final int E_DIR_CANNOT_WRITE    = 3;
   public static final int E_DIR_EXCEPTION       = 4;
   public static final int E_CREATE_FILE         = 5;
   public static final int E_FILE_IS_DIR         = 6;
   public static final int E_FILE_CANNOT_WRITE   = 7;
   public static final int E_FILE_EXCEPTION      = 8;
   public static final int E_WRITE_EXCEPTION     = 9;

   /**
    * Set once by the constructor and not touched by clear(), so it survives between entries,
    * unlike SerialNumber, which clear() resets.
    */
   private String Printer = null;
   private String SerialNumber = null;
	
   /**
    * Stored by setDate but not read by getString, which stamps each line with the current clock
    * time instead.
    */
   private String dDate               = null;
   private String ModellNumber        = null;
   private String RealSerialNumber    = null;
   
   /**
    * Each counter comes as a Permanent, User and Reset triple of strings, stored as given with no
    * parsing, so any text, including null, is accepted.
    */
   private String DotsPermanent       = null;
   private String DotsUser            = null;
   private String DotsReset           = null;
   
   private String CharsPermanent      = null;
   private String CharsUser           = null;
   private String CharsReset          = null;
   
   private String LFsPermanent        = null;
   private String LFsUser             = null;
   private String LFsReset            = null;
   
   private String CutsPermanent       = null;
   private String CutsUser            = null;
   private String CutsReset           = null;
   
   private String CarrierMovePermanent = null;
   private String CarrierMoveUser      = null;
   private String CarrierMoveReset     = null;
   
   private String PoweredOnPermanent = null;
   private String PoweredOnUser      = null;
   private String PoweredOnReset     = null;
   
   private String PowerOnPermanent = null;
   private String PowerOnUser      = null;
   private String PowerOnReset     = null;
   
   private String TemperaturePermanent = null;
   private String TemperatureUser      = null;
   private String TemperatureReset     = null;
   
   private String DataUpdatedPermanent = null;
   private String DataUpdatedUser      = null;
   private String DataUpdatedReset     = null;
   
   private String HeadCounterPermanent = null;
   private String HeadCounterUser      = null;
   private String HeadCounterReset     = null;
   
   private String DocumentPermanent = null;
   private String DocumentUser      = null;
   private String DocumentReset     = null;
   
   private String FlashCyclesPermanent = null;
   private String FlashCyclesUser      = null;
   private String FlashCyclesReset     = null;
   
   private String KnifeJamsPermanent = null;
   private String KnifeJamsUser      = null;
   private String KnifeJamsReset     = null;
   
   private String CoverOpeningsPermanent = null;
   private String CoverOpeningsUser      = null;
   private String CoverOpeningsReset     = null;
   

   /**
    * The given name is kept as is; a null name is written as the text null in every line.
    */
   public StatisticSaver(String Printer) {
	   
      this.Printer = Printer;
      this.clear();
   }

   public void setDate(String Date) {
      this.dDate = Date;
   }
   public void setModellNumber(String ModellNumber) {
      this.ModellNumber = ModellNumber;
   }
   public void setSerialNumber(String SerialNumber) {
      this.SerialNumber = SerialNumber;
   }
   public void setRealSerialNumber(String RealSerialNumber) {
      this.RealSerialNumber = RealSerialNumber;
   }

   public void setDotsPermanent(String Dots) {
      this.DotsPermanent = Dots;
   }
   public void setDotsUser(String DotsUser) {
      this.DotsUser = DotsUser;
   }
   public void setDotsReset(String DotsReset) {
      this.DotsReset = DotsReset;
   }

   public void setCharsPermanent(String Chars) {
      this.CharsPermanent = Chars;
   }

   public void setCharsUser(String Chars) {
      this.CharsUser = Chars;
   }
   public void setCharsReset(String Chars) {
      this.CharsReset = Chars;
   }

   public void setLFsPermanent(String LF) {
      this.LFsPermanent = LF;
   }
   public void setLFsUser(String LFs) {
      this.LFsUser = LFs;
   }
   public void setLFsReset(String LFs) {
      this.LFsReset = LFs;
   }

   public void setCutsPermanent(String Cuts) {
      this.CutsPermanent = Cuts;
   }
   public void setCutsUser(String CutsUser) {
      this.CutsUser = CutsUser;
   }
   public void setCutsReset(String Cuts) {
      this.CutsReset = Cuts;
   }

   public void setCarrierMovePermanent(String Count) {
      this.CarrierMovePermanent = Count;
   }
   public void setCarrierMoveUser(String value) {
      this.CarrierMoveUser = value;
   }
   public void setCarrierMoveReset(String value) {
      this.CarrierMoveReset = value;
   }

   public void setPoweredOnPermanent(String value) {
      this.PoweredOnPermanent = value;
   }
   public void setPoweredOnUser(String value) {
      this.PoweredOnUser = value;
   }
   public void setPoweredOnReset(String value) {
      this.PoweredOnReset = value;
   }

   public void setPowerOnPermanent(String value) {
      this.PowerOnPermanent = value;
   }

   public void setPowerOnUser(String value) {
      this.PowerOnUser = value;
   }
   public void setPowerOnReset(String value) {
      this.PowerOnReset = value;
   }

   public void setTemperaturePermanent(String value) {
      this.TemperaturePermanent = value;
   }
   public void setTemperatureUser(String value) {
      this.TemperatureUser = value;
   }
   public void setTemperatureReset(String value) {
      this.TemperatureReset = value;
   }

   public void setDataUpdatedPermanent(String value) {
      this.DataUpdatedPermanent = value;
   }
   public void setDataUpdatedUser(String value) {
      this.DataUpdatedUser = value;
   }
   public void setDataUpdatedReset(String value) {
      this.DataUpdatedReset = value;
   }

   public void setHeadCounterPermanent(String value) {
      this.HeadCounterPermanent = value;
   }
   public void setHeadCounterUser(String value) {
      this.HeadCounterUser = value;
   }
   public void setHeadCounterReset(String value) {
      this.HeadCounterReset = value;
   }

   public void setDocumentPermanent(String value) {
      this.DocumentPermanent = value;
   }
   public void setDocumentUser(String value) {
      this.DocumentUser = value;
   }
   public void setDocumentReset(String value) {
      this.DocumentReset = value;
   }

   public void setFlashCyclesPermanent(String value) {
      this.FlashCyclesPermanent = value;
   }
   public void setFlashCyclesUser(String value) {
      this.FlashCyclesUser = value;
   }
   public void setFlashCyclesReset(String value) {
      this.FlashCyclesReset = value;
   }

   public void setKnifeJamsPermanent(String value) {
      this.KnifeJamsPermanent = value;
   }
   public void setKnifeJamsUser(String value) {
      this.KnifeJamsUser = value;
   }
   public void setKnifeJamsReset(String value) {
      this.KnifeJamsReset = value;
   }


   public void setCoverOpeningsPermanent(String value) {
      this.CoverOpeningsPermanent = value;
   }
   public void setCoverOpeningsUser(String value) {
      this.CoverOpeningsUser = value;
   }
   public void setCoverOpeningsReset(String value) {
      this.CoverOpeningsReset = value;
   }

   /**
    * Resets every stored value except the printer name to null; any field not set again before the
    * next addEntry is then written as the word null.
    */
   public void clear() {
      // State Information
      this.dDate = null;
      this.ModellNumber = null;
      this.SerialNumber = null;
      this.RealSerialNumber = null;

      // Counter
      this.DotsPermanent = null;
      this.DotsUser = null;
      this.DotsReset = null;

      this.CharsPermanent = null;
      this.CharsUser = null;
      this.CharsReset = null;

      this.LFsPermanent = null;
      this.LFsUser = null;
      this.LFsReset = null;

      this.CutsPermanent = null;
      this.CutsUser = null;
      this.CutsReset = null;

      this.CarrierMovePermanent = null;
      this.CarrierMoveUser = null;
      this.CarrierMoveReset = null;

      this.PoweredOnPermanent = null;
      this.PoweredOnUser = null;
      this.PoweredOnReset = null;

      this.PowerOnPermanent = null;
      this.PowerOnUser = null;
      this.PowerOnReset = null;

      this.TemperaturePermanent = null;
      this.TemperatureUser = null;
      this.TemperatureReset = null;

      this.DataUpdatedPermanent = null;
      this.DataUpdatedUser = null;
      this.DataUpdatedReset = null;

      this.HeadCounterPermanent = null;
      this.HeadCounterUser = null;
      this.HeadCounterReset = null;

      this.DocumentPermanent = null;
      this.DocumentUser = null;
      this.DocumentReset = null;

      this.FlashCyclesPermanent = null;
      this.FlashCyclesUser = null;
       this.FlashCyclesReset = null;

      this.KnifeJamsPermanent = null;
      this.KnifeJamsUser = null;
      this.KnifeJamsReset = null;

      this.CoverOpeningsPermanent = null;
      this.CoverOpeningsUser = null;
      this.CoverOpeningsReset = null;
   }


   
   /**
    * Any code outside 0 to 9 falls through to a message that includes the number, e.g. 12 gives
    * unknown error (12).
    */
   public String getErrorDescription(int code) {

      switch(code) {
         case 0:
            return "operation successful";

         case 1:
            return "cannot create a statistics directory";

         case 2:
            return "cannot create a statistics directory, there is already a file with the same name";

         case 3:
            return "cannot write to statistics directory";

         case 4:
            return "exception occured while creating statistics directory";

         case 5:
            return "cannot create a statistics file";

         case 6:
            return "cannot create a statistics file, there is already a directory with the same name";

         case 7:
            return "cannot write to statistics file";

         case 8:
            return "exception occured while creating statistics file";

         case 9:
            return "exception occured while writing to statistics file";

         default:
            return "unknown error ("+code+")";
      }
   }


   /**
    * Runs three stages in order, directory, file, write, and returns at the first failure, so a
    * nonzero result means the later stages did not run and nothing was appended.
    */
   public int addEntry() {
	   
	  File dir = null;

     try{
	   dir = new File("." + File.separator + DIRNAME);
		
	    // mkdir creates only the last path element, which works here because the parent is the
	    // working directory itself.
	    if( !dir.exists() ) {
	       // create a new statistics directory
	       if( !dir.mkdir() )
		      return E_CREATE_DIR;
	    }
	        
		    // Reached also when the directory already existed, so a plain file named log yields
		    // E_DIR_IS_FILE rather than an attempt to create the directory.
		    if(!dir.isDirectory())
		       return E_DIR_IS_FILE;
		    if(!dir.canWrite())
			     return E_DIR_CANNOT_WRITE;
	    } 
        catch(Exception e){
		    // Any exception from the checks above, such as a SecurityException, is turned into a
		    // code instead of propagating.
		    return E_DIR_EXCEPTION;
	    }

	    File file = null;
	    try {
	      file = new File("." + File.separator + DIRNAME + File.separator + FILENAME);
		   // createNewFile returns false when the file appears between the exists check and the
		   // call, which is reported as E_CREATE_FILE.
		   if( !file.exists() ) {
	          if( !file.createNewFile() )
			  return E_CREATE_FILE;
	       }
           if(!file.isFile())
		   return E_FILE_IS_DIR;
	       if(!file.canWrite())
		   return E_FILE_CANNOT_WRITE;
	    } 
        catch(IOException e){
		    // Only IOException maps to E_FILE_EXCEPTION here, whereas the directory stage catches
		    // every exception.
		    return E_FILE_EXCEPTION;
	    }

	    // write an entry to the statistics file
	    FileOutputStream out = null;
	    try {

	       // Append mode keeps earlier lines, so each successful call grows the file by exactly
	       // one line.
	       out = new FileOutputStream(file, true);
	       String str = this.getString();
	       // getBytes uses the platform default charset, so non-ASCII printer names or serial
	       // numbers may be encoded differently on different systems.
	       out.write(str.getBytes());

	    } 
        catch(Exception e){
		    return E_WRITE_EXCEPTION;
	    }
        finally{
           // If opening the stream failed, out is still null; the exception from calling close on
           // it is absorbed by the empty catch, so the code returned from the catch block stands.
           try {
	          // close file even if an exception occured
		      out.close();
	       } 
           catch(Exception e2){} // any exception can be ignored here

	    } // finally

	    return E_SUCCESS;
   }

   public void save() {

   }


   private String getString(){
	   // Reads the clock once, so all time fields below come from the same instant.
	   Calendar calendar = Calendar.getInstance();

	   // Keeps the last two digits of the year and left-pads to width two; a remainder of 5
	   // becomes 05.
	   String strYear = "" + calendar.get(Calendar.YEAR) % 100;
       while( strYear.length() < 2 )
          strYear = "0" + strYear;

	   // Calendar months count from zero, so adding one gives 1 to 12; March is index 2 and prints
	   // as 03.
	   String strMonth = "" + (calendar.get(Calendar.MONTH) + 1);
       while( strMonth.length() < 2 )
          strMonth = "0" + strMonth;

	   String strDay = "" + calendar.get(Calendar.DAY_OF_MONTH);
       while( strDay.length() < 2 )
          strDay = "0" + strDay;

	   // HOUR_OF_DAY gives the 24-hour clock, 0 to 23, so 3 pm prints as 15.
	   String strHour = "" + calendar.get(Calendar.HOUR_OF_DAY);
       while( strHour.length() < 2 )
          strHour = "0" + strHour;

	   String strMinute = "" + calendar.get(Calendar.MINUTE);
       while( strMinute.length() < 2 )
          strMinute = "0" + strMinute;

	   String strSecond = "" + calendar.get(Calendar.SECOND);
       while( strSecond.length() < 2 )
          strSecond = "0" + strSecond;

	   // Builds version;printer;YYMMDD hh:mm:ss;serial;LFs;dots;power-on;cuts and a newline, eight
	   // fields with no separator after the last; for instance 01.00;P1;<date>
	   // <time>;S1;10;200;3;4.
	   String str = "";

	   // version
	   str += CLASSVERSION;
	   str += ";";

	   // printername
	   str += Printer;
	   str += ";";

	   // saving date (YYMMDD hh:mm:ss)
	   str += "";
	   str += strYear;
	   str += "";
	   str += strMonth;
	   str += "";
	   str += strDay;
	   str += " ";
	   str += strHour;
	   str += ":";
	   str += strMinute;
	   str += ":";
	   str += strSecond;
	   str += ";";

	   // serial number
	   str += SerialNumber;
	   str += ";";

	   // permanent statistics
	   str += LFsPermanent;
       str += ";";
	   str += DotsPermanent;
       str += ";";
	   str += PowerOnPermanent;
       str += ";";
	   str += CutsPermanent;

	   // append line feed
	   str += "\n";

	   return str;
	}

}
