package com.wn.retail.jpos.comm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * Java interface to the native SemClaimer. The word sem is short for a named
 * mutex. This class is used for synchronising one or more processes with each
 * other (JavaPOS claiming).
 */

public class SemClaimer {
    
// native handles
    /**
     * Native handle to the mutex.
     */
    protected int nativeHandle = -1;
    /**
     * Native handle, which is set to the process id of the process,
     * which has claimed the mutex.
     */
    protected int nativePID = -1;

// loading, opening, closing
    /**
     * all inits for native access
     */
    private static boolean isFirst = true;
    /**
     * libNotFound starts true and is cleared only after loadLibrary succeeds, so a failed or
     * skipped load keeps ConditionalLoadNative returning false.
     */
    private static boolean libNotFound = true;

// debug profiles
    static final int DEBUG_PROF_NATIVE = 1;
    /**
     * Profile values are distinct bits (1, 2, 4, 8, 16), so profiles can be combined with bitwise
     * OR, e.g. COMM | DS = 10.
     */
    static final int DEBUG_PROF_COMM = 2;
    static final int DEBUG_PROF_DCAL = 4;
    static final int DEBUG_PROF_DS = 8;
    static final int DEBUG_PROF_DC = 16;

// debug device categories
    static final int DEBUG_DEVCAT_BUMPBAR = 1;
    /**
     * Device categories are consecutive numbers 1 to 21, not bits, so each value names exactly one
     * category and values cannot be combined.
     */
    static final int DEBUG_DEVCAT_CASHCHANGER = 2;
    static final int DEBUG_DEVCAT_CASHDRAWER = 3;
    static final int DEBUG_DEVCAT_CAT = 4;
    static final int DEBUG_DEVCAT_COINDISPENSER = 5;
    static final int DEBUG_DEVCAT_FISCALPRINTER = 6;
    static final int DEBUG_DEVCAT_HARDTOTALS = 7;
    static final int DEBUG_DEVCAT_KEYLOCK = 8;
    static final int DEBUG_DEVCAT_LINEDISPLAY = 9;
    static final int DEBUG_DEVCAT_MICR = 10;
    static final int DEBUG_DEVCAT_MSR = 11;
    static final int DEBUG_DEVCAT_PINPAD = 12;
    static final int DEBUG_DEVCAT_POINTCARDRW = 13;
    static final int DEBUG_DEVCAT_POSKEYBOARD = 14;
    static final int DEBUG_DEVCAT_POSPOWER = 15;
    static final int DEBUG_DEVCAT_POSPRINTER = 16;
    static final int DEBUG_DEVCAT_ROD = 17;
    static final int DEBUG_DEVCAT_SCALE = 18;
    static final int DEBUG_DEVCAT_SCANNER = 19;
    static final int DEBUG_DEVCAT_SIGNATURECAPTURE = 20;
    static final int DEBUG_DEVCAT_TONEINDICATOR = 21;

    /**
     * Opens the named claim-semaphore; the native library is loaded first
     * if the name is not empty.
     * @param semName the name of the semaphore
     */
    public SemClaimer(String semName) throws Exception {
        int nh;
        // The library is loaded only for a non-empty name. With an empty name, Nopen relies on an
        // earlier load, or it throws UnsatisfiedLinkError.
        if(semName.length() > 0)
        {
            ConditionalLoadNative();
        }
        nh=Nopen(semName);
        // A negative result is an error code; it is carried into the exception text.
        if((nh) < 0) {
            throw new Exception("ERR " + (nh) + ": open error on javapos sem-claimer" ) ;
        }
        // The handle is assigned only after a successful open, so -1 keeps meaning "not opened".
        nativeHandle = nh ;
    }

    /**
     * Opens a named mutex for use in the JavaPOS claimer object.
     * @param name mutex-name
     */
    private native int Nopen(String name);

    /**
     * Closes the mutex object. All waiting processes are notified by the operating
     * mechanism, that the mutex is dead.
     * @return the returncode of the operation
     */
    public native int close();

    /**
     * Retrieves the name of the mutex.
     * @return the names
     */
    public native String getSemName();

    /**
     * Retrieves the name of the JavaPOS application that claimed the key(registered for notification).
     * @return the names
     */
    public native String getApplName();

//JavaPos claiming semantics
    /**
     * Causes the caller to wait until the mutex is available or the timeout is finished.
     * the claim operation always succeeds on unclaimed device.
     * @param timeout the wait timeout expressed in milliseconds
     * @param applName the name of the Applicationimplementation (of the calling process)
     * @return the returncode of the operation
     */
    public native int claim(int timeout, String applName);

    /**
     * Releases a locked mutex.
     * The release operation only succeeds on claimed device.
     * @return the returncode of the operation
     */
    public native int release();

    /**
     * Logs the specified trace string thru the trace service.
     * @param level the level of the trace
     * @param category category of the trace
     * @param text the trace string
     */
    protected native static int NdebugPrint(int level, int category, String text);

/**
 * Loads the native WNJPosComm2Java library.
 * This is done conditionally. First usage in any instance triggers this.
 * @returns true if library is loaded, false else
 */
    protected static boolean ConditionalLoadNative(){
        // isFirst is cleared before the attempt, so loading is tried at most once per class load;
        // later calls only report the first outcome.
        if (isFirst){
            isFirst = false;
            try {
               System.loadLibrary("WNJPosComm2Java");
               libNotFound = false;
            } catch(SecurityException e){
                // Load failures are printed and swallowed, not rethrown.
                System.out.println ("SecurityException : cannot load library WNJPosComm2Java, "
                    + e.getMessage());
            } catch(UnsatisfiedLinkError e){
                 System.out.println ("UnsatisfiedLinkError : cannot load library " +
                     "WNJPosComm2Java, " + e.getMessage());
            }
        }
        return !libNotFound; 
    }
    
  /**
    * main method for some interactive testing of the claimer
    */
    public static void main(String args[])
    {
        int rc;
        SemClaimer claimer=null;
        int i=0;
       
        System.out.println ("TEST program for JavaPOS claimer \n");
        
         BufferedReader d = new BufferedReader(
               new InputStreamReader(System.in));
           
        // The loop ends only on "q" or on a read error.
        for(;;) {
            int param1 = 0;
            int param2 = 0;
            System.out.println ("OK>");
            String l = null;
            try
            {
                l = d.readLine();
            } catch(IOException ex) {
                System.exit(-1);
            }
            StringTokenizer stk = new StringTokenizer(l, " \t \n\r");
            String command = "";
            if(stk.hasMoreTokens()) {
                command = stk.nextToken();
            }
            // The second token is the semaphore name for "o" and the timeout for "c".
            String nameSem = ""; // first  is SEMAPHORE NAME or TIMEOUT
            if(stk.hasMoreTokens()) {
                nameSem = stk.nextToken();
            }
            String nameAppl = ""; // second is APPLICATTON NAME
            if(stk.hasMoreTokens()) {
                nameAppl = stk.nextToken();
            }
            String third = "";
            if (stk.hasMoreTokens()) {
                third = stk.nextToken();
            }  
            int intTmp = 0;
            try {
                // Integer.decode accepts decimal, hex and octal, e.g. "0x10" gives 16 and "010"
                // gives 8. An empty or unparsable token leaves the timeout at 0.
                intTmp = Integer.decode(nameSem).intValue();
            }catch(NumberFormatException ex) {;}
            // Exact matches are tested first and prefixes after; any command starting with "o",
            // "g", "c" or "r" is accepted.
            if(command.equals("q")) {
                System.out.println ("bye, bye");
                return;
            }
            else if(command.equals("?")) {
                System.out.println ("JavaPOS claim Test test program:");
                System.out.println ("q             : quit program");
                System.out.println ("o    <name>   : open a claim-semaphore with name ");
                System.out.println ("cl            : close claim-semaphore");
                System.out.println ("g             : get name and appl name of claim-semaphore");
                System.out.println ("c          <timeout> <applname>  : claim claim-semaphore");
                System.out.println ("r            : release claim-semaphore");
                System.out.println ("OK>");
            }
            else if(command.startsWith("o")) {
                System.out.println ("opening '" + nameSem + "':");
                try {
                    claimer = new SemClaimer(nameSem);
                }catch (Exception ex) {
                    System.out.println( "ERR: " + ex.getMessage());
                }
                System.out.println( "native handle is " + claimer.nativeHandle);
            }
            else if(command.startsWith("cl")) {
                System.out.println ("closeing  ");
                rc=claimer.close();
                System.out.println( "returns " + rc);
            }
            else if(command.startsWith("g")) {
                System.out.println( "name is " + claimer.getSemName() + 
                        ", Appl name is " + claimer.getApplName());
            }
            else if(command.startsWith("c")) {
                System.out.println( "claiming with timeout =" + intTmp + ", appleName=" + nameAppl);
                rc=claimer.claim(intTmp, nameAppl);
                System.out.println( "returns " + rc);
            }
            else if(command.startsWith("r")) {
                System.out.println ("releasing :");
                rc=claimer.release();
                System.out.println( "returns " + rc);
            }
        }
    }

}
