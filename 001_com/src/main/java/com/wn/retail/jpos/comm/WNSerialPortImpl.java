/*
 * Adapts a native serial port object (Comm) to the javax.comm SerialPort API, including the byte
 * reads and writes used by the port's streams and the listener events. The constructor reads
 * per-port timeout properties, opens the port, then starts two helper threads that both run run().
 * One thread polls the port for events, appends received bytes to the shared InputBuffer and fires
 * status events; the other fires OUTPUT_BUFFER_EMPTY events that write() counts up. read() callers
 * block on the event thread's Thread object as a monitor and take bytes from the front of
 * InputBuffer, with LastReadByte as the count of pending bytes. write, sendBreak, close and
 * clearError hold theCommSynchronized, the poll holds theCommSynchronizedBg, and close() clears
 * IsOpened so both loops end.
 */
package com.wn.retail.jpos.comm;

import com.wn.retail.jpos.trace.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;
import java.util.TooManyListenersException;

import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

/**
 * <p>Class WNSerialPortImpl<br>
 * interface to SerialPort, implemented on top of the native Comm access<br>
 * <p>timeout values:</p>
 * <p> -SendTimeoutSetByProperty: WNJavaPOS.comm.sendtimeout property<br>
 * -ReceiveTimeoutSetByProperty: WNJavaPOS.comm.receivetimeout property<br>
 * Both properties accept a default value and/or "port:value" entries, separated by ','.<br>
 * If ReceiveTimeoutSetByProperty >=0     this value will be used.<br>
 * If ReceiveTimeoutSetByProperty <0      the methods enableReceiveTimeout and enableReceiveThreshold <br>
 * do have precedences. <br>
 */

public class WNSerialPortImpl
        extends SerialPort
        implements Runnable {

    /**
     * captured $Revision: $
     */
    private static final String VSS_REVISION = "$Revision:: 12      $";

    /**
     * captured $Date: $
     */
    private static final String VSS_DATE = "$Modtime:: 25.08.:5 12:23    $";

    /**
     * handwritten revisionnumber
     */
    private static final String VERSION = "2.0.3";

    /**
     * Trace sink created first in the constructor under traceModule; the four boolean flags below
     * cache its isOn results once at construction, so code guarded by those flags does not see
     * later trace level changes.
     */
    protected Trace trace;
    protected String traceModule = "WN-CommAPI";

    /**
     * COMM device
     */
    protected Comm theComm;

    /**
     * Held by caller-side native calls (write and its flush, sendBreak, clearError, getName,
     * close) so that the null check of theComm and the call that follows happen together and
     * close() cannot null it in between.
     */
    protected Object theCommSynchronized = new Object(); // used for comm access in baseclass

    /**
     * Held by the event thread around waitForCommEvent and readCOM; close() takes it before
     * theCommSynchronized, so closing waits until the current poll or read returns.
     */
    protected Object theCommSynchronizedBg = new Object(); // used for comm access in run()

    /**
     * Set once by the static initializer from the javax.comm.debug system property.
     */
    protected static boolean debug = false;
    /**
     * Stream objects built once near the end of the constructor with this port and returned
     * unchanged by getInputStream and getOutputStream.
     */
    protected InputStream In = null; /* The input stream	*/
    protected OutputStream Out = null; /* The output stream	*/


    /**
     * enable internal trace (cE)
     */
    protected boolean internalTraceE = false;
    /**
     * enable internal trace (cM)
     */
    protected boolean internalTraceM = false;

    /**
     * enable external trace (cE)
     */
    protected boolean externalTraceE = false;
    /**
     * enable external trace (cM)
     */
    protected boolean externalTraceM = false;

    /// flags, mutex

    /**
     * true if COM is opened
     */
    protected boolean IsOpened = false;

    /**
     * index of the thread being started; set to -1 by the thread once it runs
     */
    protected int AsyncThreadFlag = 0;
    /**
     * nr of thread for serialEvent preparation
     */
    private final static int THREAD_EVENT = 0;
    /**
     * nr of thread for serialPortEvent(outputBufferEmpty) preparation
     */
    private final static int THREAD_OUTPUT = 1;
    /**
     * number of outstanding output-empty events
     */
    private int noOfOutputEmptyEvents = 0;

    /**
     * buffer for writing a single byte
     */
    protected byte[] WriteBuffer1 = new byte[1];
    /**
     * cyclic Thread handling events (comm-Status changes)
     */

    protected Thread[] WaitThread = new Thread[2];

    ////////////////////////////////////////////////////////////////////////////////////////
    /// timeout values: as defined in methods in javax.comm.*
    /// -1=none
    private int ReceiveThreshold = -1; // not fully supported
    /**
     * Value from enableReceiveTimeout, -1 after disableReceiveTimeout; it only takes effect
     * through calculateTimeouts when no property value is set and neither InputBufferSize nor
     * ReceiveThreshold is zero.
     */
    private int ReceiveTimeoutSetByMethod = -1;
    /**
     * Filled from WNJavaPOS.comm.receivetimeout in the constructor and not changed afterwards.
     */
    private int ReceiveTimeoutSetByProperty = -1; // if >=0 this value overrides the method value
    /**
     * Framing byte compared in read(byte[],int,int); only values above zero are tested there, so a
     * framing byte of 0 never ends a read early.
     */
    private int ReceiveFrameByte = -1;
    /**
     * Send timeout from the method API, used by write only while SendTimeoutSetByProperty is
     * negative.
     */
    private int SendTimeoutSetByMethod = 500; // default:500

    /**
     * Filled from WNJavaPOS.comm.sendtimeout in the constructor; unlike the receive side it is
     * read directly by write, with no calculateTimeouts step.
     */
    private int SendTimeoutSetByProperty = -1;  // if >=0 this value overrides the method value

    /**
     * Requested size of InputBuffer; setInputBufferSize reallocates the array to match, and a size
     * of 0 makes calculateTimeouts choose the immediate timeout.
     */
    private int InputBufferSize = 128;
    private int OutputBufferSize = 128; // not used
    // WNJPOS comm tuning properties
    private int ThreadSleepTimeout = 20; // Thread sleepTimeout on wrong state, default:20msec,property:"WNJavaPOS.comm.threadsleeptimeout"
    /**
     * Passed to waitForCommEvent on each poll cycle, so a larger value lengthens each poll and
     * also how long close() may wait for theCommSynchronizedBg.
     */
    private int WaitForTimeout = 500; // Timeout for internal WaitForCommEvent, default:500msec, property:"WNJavaPOS.comm.waitfortimeout"

    /**
     * magic value for immediate return
     */
    private final static int IMMEDIATE_TIMEOUT = 1;
    // to check, if any size of data is available
    private int usedAvailableTimeout = IMMEDIATE_TIMEOUT;

    /**
     * Receive timeout chosen by calculateTimeouts: a positive value waits that many ms, a negative
     * one waits without limit in read(), 0 does not wait; it is also handed to readCOM. With the
     * defaults (no property, method value -1, size 128, threshold -1) it ends as -1, so a read
     * blocks until data arrives.
     */
    private int usedReceiveTimeout = IMMEDIATE_TIMEOUT;

    /**
     * Shared receive buffer: the event thread appends at index LastReadByte and readers take bytes
     * from index 0 and shift the rest down, so pending data always starts at index 0.
     */
    protected byte[] InputBuffer = new byte[InputBufferSize];
    /**
     * monitor guarding InputBuffer and LastReadByte
     */
    private final Object InputBufferSynchronized = new Object();
    /**
     * number of received bytes not yet read from InputBuffer
     */
    private int LastReadByte = 0;
    /**
     * >0 if Thread is waiting inside read
     */
    private int isInRead = 0;


    /**
     * determined class description
     */
    public static String getDescription() {
        // Builds the text from the revision and modification-time keywords: each is cut between
        // its first and last space and trimmed, so the revision string yields 12 and the text
        // reads version 2.0.3.12.
        String s = "Acme Retail CommAPI ,";
        /* extract revision number: '$Revision:: 12      $' */
        int i = VSS_REVISION.indexOf(' ');
        // When the string has no second space the part is left out instead of calling substring
        // with bad bounds.
        int j = VSS_REVISION.lastIndexOf(' ');
        if (i >= 0 && j > i)
            s += "version " + VERSION + "." + VSS_REVISION.substring(i, j).trim();
        /* extract modification time: '$Modtime:: 25.08.:5 12:23    $' */
        i = VSS_DATE.indexOf(' ');
        j = VSS_DATE.lastIndexOf(' ');
        if (i >= 0 && j > i) {
            String d = VSS_DATE.substring(i, j).trim();
            // replace '.:' in the year by '.0'
            int k = d.indexOf(".:");
            // Only the first occurrence of the pair is replaced.
            if (k >= 0)
                d = d.substring(0, k) + ".0" + d.substring(k + 2);
            s += " from " + d;
        }
        s += ", \u00a9 Acme Retail 1998-2005";
        return s;
    }

    /**
     * Return string description of this class
     */
    public String toString() {
        return "Instance of WNSerialPortImpl:" + VERSION;
    }


    /**
     * Constructor for SerialPort
     *
     * @param portName      ("COM"+portNumber)
     * @throws IOException
     */
    WNSerialPortImpl(String portName) throws IOException {
        // The trace object must exist before anything else, since every later step, including the
        // failure path of opening the port, writes to it.
        trace = new Trace(traceModule);
        internalTraceE = trace.isOn(2, 2); // internal class events
        internalTraceM = trace.isOn(2, 1); // internal class methods
        externalTraceE = trace.isOn(2, 2); // external class events
        externalTraceM = trace.isOn(1, 1); // external class methods

        // The version banner and the SerialPort constant values are written only when method
        // tracing was on at construction.
        if (externalTraceM) { // found external class method call
            trace.println(1, 1, "<ctor> WNSerialPortImpl(portName=" + portName + ") called.");
            /* extract revision number: '$Revision:: 12      $' */
            String s = "Acme Retail CommAPI ,";
            // Same revision and time parsing as getDescription, repeated for the constructor trace
            // with its own trailing text.
            int i = VSS_REVISION.indexOf(' ');
            int j = VSS_REVISION.lastIndexOf(' ');
            if (i >= 0 && j > i)
                s += "version " + VERSION + "." + VSS_REVISION.substring(i, j).trim();
            /* extract modification time: '$Modtime:: 25.08.:5 12:23    $' */
            i = VSS_DATE.indexOf(' ');
            j = VSS_DATE.lastIndexOf(' ');
            if (i >= 0 && j > i) {
                String date = VSS_DATE.substring(i, j).trim();
                // replace '.:' in the year by '.0'
                int k = date.indexOf(".:");
                if (k >= 0)
                    date = date.substring(0, k) + ".0" + date.substring(k + 2);
                s += " from " + date;
            }
            s += ", \u00a9 Acme Retail 1998,1999,2000,2001";
            trace.println(1, 1, "<ctor>, " + s);

            trace.println(2, 1, "<B>SerialPort</B> constants:");
            trace.println(2, 1, "DATABITS_5 = " + SerialPort.DATABITS_5);
            trace.println(2, 1, "DATABITS_6 = " + SerialPort.DATABITS_6);
            trace.println(2, 1, "DATABITS_7 = " + SerialPort.DATABITS_7);
            trace.println(2, 1, "DATABITS_8 = " + SerialPort.DATABITS_8);
            trace.println(2, 1, "FLOWCONTROL_NONE = " + SerialPort.FLOWCONTROL_NONE);
            trace.println(2, 1, "FLOWCONTROL_RTSCTS_IN = " + SerialPort.FLOWCONTROL_RTSCTS_IN);
            trace.println(2, 1, "FLOWCONTROL_RTSCTS_OUT = " + SerialPort.FLOWCONTROL_RTSCTS_OUT);
            trace.println(2, 1, "FLOWCONTROL_XONXOFF_IN = " + SerialPort.FLOWCONTROL_XONXOFF_IN);
            trace.println(2, 1, "FLOWCONTROL_XONXOFF_OUT = " + SerialPort.FLOWCONTROL_XONXOFF_OUT);
            trace.println(2, 1, "PARITY_NONE = " + SerialPort.PARITY_NONE);
            trace.println(2, 1, "PARITY_ODD = " + SerialPort.PARITY_ODD);
            trace.println(2, 1, "PARITY_EVEN = " + SerialPort.PARITY_EVEN);
            trace.println(2, 1, "PARITY_MARK = " + SerialPort.PARITY_MARK);
            trace.println(2, 1, "PARITY_SPACE = " + SerialPort.PARITY_SPACE);
            trace.println(2, 1, "STOPBITS_1 = " + SerialPort.STOPBITS_1);
            trace.println(2, 1, "STOPBITS_2 = " + SerialPort.STOPBITS_2);
            trace.println(2, 1, "STOPBITS_1_5 = " + SerialPort.STOPBITS_1_5);

        }

        // Reads four system properties in turn, index 0 to 3 standing for send timeout, receive
        // timeout, thread sleep and wait-for timeout; each may hold a default and port:value
        // entries separated by commas.
        for (int i = 0; i < 4; i++) {
            // Both start at -1 for each property, so a property whose tokens are all negative or
            // unparsable leaves the field at its initial value.
            int tDefault = -1;
            int tPort = -1; // not found
            String tPropertyName;
            if (i == 0) tPropertyName = "WNJavaPOS.comm.sendtimeout";
            else if (i == 1) tPropertyName = "WNJavaPOS.comm.receivetimeout";
            else if (i == 2) tPropertyName = "WNJavaPOS.comm.threadsleeptimeout";
            else            //(i==3)
                tPropertyName = "WNJavaPOS.comm.waitfortimeout";

            // A SecurityException from reading the property is swallowed, leaving that field at
            // its default, and the loop goes on to the next property.
            try {
                String p = System.getProperty(tPropertyName);
                if (p != null) {
                    if (externalTraceM)
                        trace.println(1, 1, "Constructor: system property " + tPropertyName + "='" + p + "'");
                    // Example for port COM2 with value '200,COM2:50,COM1:10': token 200 sets
                    // tDefault=200, COM2:50 matches and sets tPort=50, COM1:10 is ignored; the
                    // port value wins, giving 50, while port COM3 would get 200. A later token of
                    // the same kind replaces an earlier one.
                    StringTokenizer st = new StringTokenizer(p, ","); // a,b,c
                    while (st.hasMoreTokens()) {
                        String t = st.nextToken(); // check one
                        // device-value or default-=value
                        int colon = t.indexOf(':'); // colon in name?
                        // A token that does not parse, such as 'COM2:x', is skipped and the
                        // remaining tokens still apply.
                        try {  // to be sure
                            if (colon < 0) { // no colon:default value
                                tDefault = Integer.parseInt(t.trim()); // set to default value
                            } else { // port:value
                                String pName = t.substring(0, colon).trim(); // port name
                                // Port names are compared with equals after trimming, so only
                                // surrounding blanks are forgiven; case must match.
                                if (pName.equals(portName)) { // matched name
                                    tPort = Integer.parseInt(t.substring(colon + 1).trim()); // set list value
                                }
                            }
                        } catch (NumberFormatException nfe) {
                        } // try next token
                    }
                    // expand default or device
                    if (i == 0) {
                        if (tPort >= 0) SendTimeoutSetByProperty = tPort;
                        else if (tDefault >= 0) SendTimeoutSetByProperty = tDefault;
                    } else if (i == 1) {
                        // The checks use >= 0, so an explicit 0 is taken; for the receive timeout
                        // that makes read() return without waiting when no data is pending.
                        if (tPort >= 0) ReceiveTimeoutSetByProperty = tPort;
                        else if (tDefault >= 0) ReceiveTimeoutSetByProperty = tDefault;
                    } else if (i == 2) {
                        if (tPort >= 0) ThreadSleepTimeout = tPort;
                        else if (tDefault >= 0) ThreadSleepTimeout = tDefault;
                    } else if (i == 3) {
                        if (tPort >= 0) WaitForTimeout = tPort;
                        else if (tDefault >= 0) WaitForTimeout = tDefault;
                    }

                }
            } catch (SecurityException se) {
            }
        }
        if (externalTraceM) {
            trace.println(1, 1, "Constructor: SendTimeoutSetByProperty =" + SendTimeoutSetByProperty + ", ReceiveTimeoutSetByProperty=" + ReceiveTimeoutSetByProperty + ", ThreadSleepTimeout=" + ThreadSleepTimeout + ", WaitForTimeout  =" + WaitForTimeout);
        }

        // Must run after the property loop, because ReceiveTimeoutSetByProperty decides
        // usedReceiveTimeout, and before the threads start, since they read usedReceiveTimeout.
        calculateTimeouts();

        /// create Comm object
        try {
            // If this throws, no thread has been started and IsOpened stays false, so the caller
            // gets an IOException and no background work is left running.
            theComm = new Comm(portName, 1000, "WN-CommAPI");
        } catch (CommException ce) { // cannot open com
            if (trace.isOn(1, 4))
                trace.println(1, 4, "Constructor WNSerialPortImpl throws IOException:" +
                        ", native error=" + ce.getNativeErrorCode() +
                        ", msg=" + ce.getMessage());
            throw new java.io.IOException("cannot open comm port");
        }
        // IsOpened must be true before the threads start, since both run() loops exit as soon as
        // they see it false.
        IsOpened = true; // overall used flag
        // Handshake: run() reads AsyncThreadFlag to learn its role and sets it to -1; the
        // constructor polls every 20 ms until then, so the second thread is not started before the
        // first has taken its role.
        AsyncThreadFlag = THREAD_EVENT; // now starting the EVENT thread
        /// start asynchronous waitForCommEvent Thread
        (WaitThread[AsyncThreadFlag] = new Thread(this)).setName("WN-Comm async 1 " + portName);
        (WaitThread[AsyncThreadFlag]).start(); // start the thread calling run
        // An interrupt during the 20 ms sleep is ignored and polling goes on.
        while (AsyncThreadFlag >= 0) // still setting up
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }

        // Same handshake for the second thread, which takes the output-empty role.
        AsyncThreadFlag = THREAD_OUTPUT; // now starting Thread O_EMPTY, thread 2 for outputbufferempty events
        /// start Output-Empty detection Thread
        (WaitThread[AsyncThreadFlag] = new Thread(this)).setName("WN-Comm async O_EMPTY" + portName);
        (WaitThread[AsyncThreadFlag]).start(); // start the thread calling run
        while (AsyncThreadFlag >= 0) // still setting up
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }

        // Streams are created last, after both threads are running, so In and Out stay null when
        // the port cannot be opened.
        Out = new WNSerialPortImpl_Out(this);
        In = new WNSerialPortImpl_In(this);

        if (externalTraceM)
            trace.println(1, 1, "Constructor WNSerialPortImpl returns.");
    }

    /**
     * Returns a COMN string
     */
    public String getName() {
        // Locks so that close() cannot null theComm between the check and getPortName; after close
        // the unassigned text is returned.
        synchronized (theCommSynchronized) {
            if (theComm == null)
                return "WNSerialPortImpl:<unassigned>";
            return "WNSerialPortImpl:" + theComm.getPortName();
        }
    }


    /**
     * determine overall effective timeout values
     */
    private void calculateTimeouts() {
        // Priority: a receive property of 0 or more wins; otherwise a zero InputBufferSize or zero
        // ReceiveThreshold gives IMMEDIATE_TIMEOUT (1 ms); otherwise the method value is used as
        // it stands, including -1. Example: property -1 with threshold 0 gives 1, while property
        // 300 with threshold 0 still gives 300.
        boolean ignoreReceiveTimeout = false;
        if (InputBufferSize == 0 || ReceiveThreshold == 0)
            ignoreReceiveTimeout = true; // special indicate: return immediate to check, if any data is available
        if (ReceiveTimeoutSetByProperty >= 0) { // property overrides anything
            usedReceiveTimeout = ReceiveTimeoutSetByProperty;
        } else if (ignoreReceiveTimeout)
            usedReceiveTimeout = IMMEDIATE_TIMEOUT;
        else {
            if (ReceiveTimeoutSetByMethod >= 0)
                usedReceiveTimeout = ReceiveTimeoutSetByMethod;
            else
                usedReceiveTimeout = ReceiveTimeoutSetByMethod;
        }
    }  // calculateTimeouts

    /**
     * Returns the input stream of this port.
     *
     * @return the input stream of this port
     * @throws IOException if an I/O error occurs during opening inputStream
     */
    public InputStream getInputStream() throws IOException {
        if (externalTraceM)
            trace.println(1, 1, "getInputStream() called: returns " + In);
        // Returns the object created in the constructor, the same one on each call.
        return In;
    }

    /**
     * Returns the output stream of this port.
     *
     * @return the output stream of this port
     * @throws IOException if an I/O error occurs during opening outputStream
     */
    public OutputStream getOutputStream() throws IOException {
        if (externalTraceM)
            trace.println(1, 1, "getOutputStream() called: returns " + Out);
        return Out;
    }


    /**
     * close device, stops all threads
     */

    public void close() {
        if (externalTraceM)
            trace.println(1, 1, "close() called:");
        // Cleared first so both run() loops stop at their next check, before the port is closed
        // under the locks.
        IsOpened = false;
        try {
            // Bg is taken before theCommSynchronized, so this blocks until the event thread's
            // current waitForCommEvent or readCOM returns; afterwards theComm is null, which
            // write, sendBreak, getName and the poll check for.
            synchronized (theCommSynchronizedBg) {
                synchronized (theCommSynchronized) {
                    // must close here!
                    if (theComm != null)
                        theComm.close();
                    theComm = null;
                }
            }
        } catch (CommException ce) {
            // If the native close throws, the assignment of null above is skipped and the error is
            // only traced; the rest of close() still runs.
            String errorMsg = "ERROR " + ce.getErrorCode() + ", " + ce.getMessage();
            if (trace.isOn(1, 4))
                trace.println(1, 4, "close(): '" + errorMsg + "'");
        }

        trace.println(1, 1, "super.close() called:.");
        super.close(); // base class close
        trace.println(1, 1, "super.close() returns.");
        /// notify something blocked in read/write
        try {
            // Wakes the output thread from its wait so it rereads IsOpened and exits, and wakes
            // every reader blocked on the event thread object; such readers then use whatever
            // LastReadByte holds, so read() returns -1 when nothing is pending.
            if (WaitThread[THREAD_OUTPUT] != null)
                synchronized (WaitThread[THREAD_OUTPUT]) {
                    WaitThread[THREAD_OUTPUT].notify();
                }
            if (WaitThread[THREAD_EVENT] != null)
                synchronized (WaitThread[THREAD_EVENT]) {
                    WaitThread[THREAD_EVENT].notifyAll();
                }
        } catch (Exception e) {
            // Failures while notifying are printed to standard output rather than to the trace.
            System.out.println("ERROR:" + e.getMessage());
            e.printStackTrace(System.out);
        }

        if (externalTraceM)
            trace.println(1, 1, "close() returns.");
    }

    /**
     * Enables the receive threshold.
     *
     * @param threshold the receive threshold in bytes.
     */
    public void enableReceiveThreshold(int threshold)
            throws UnsupportedCommOperationException {
        trace.println(1, 1, "enableReceiveThreshold(" + threshold + ") called:");

        // 0 makes reads use IMMEDIATE_TIMEOUT and return at once when nothing is pending; a
        // positive value makes read(byte[],int,int) keep collecting until that many bytes, len
        // bytes, a framing byte or a timeout. Values are stored without a range check.
        ReceiveThreshold = threshold;
        calculateTimeouts();
        trace.println(1, 1, "enableReceiveThreshold() returns.");
    }

    /**
     * Disables the receive threshold.
     */
    public void disableReceiveThreshold() {
        trace.println(1, 1, "disableReceiveThreshold() called:");

        // -1 marks the threshold as off for isReceiveThresholdEnabled and for the read loops.
        ReceiveThreshold = -1;
        calculateTimeouts();
        trace.println(1, 1, "disableReceiveThreshold() returns.");
    }

    /**
     * Tests if receive threshold is enabled.
     *
     * @return true if the threshold is enabled.
     */
    public boolean isReceiveThresholdEnabled() {
        trace.println(1, 1, "isReceiveThresholdEnabled() called:");

        boolean enabled = (ReceiveThreshold != -1);
        trace.println(1, 1, "isReceiveThresholdEnabled() returns " + enabled);
        return enabled;
    }

    /**
     * Gets the current threshold value.
     *
     * @return The current threshold value. Returns -1 if not set.
     */
    public int getReceiveThreshold() {
        trace.println(1, 1, "getReceiveThreshold() called:");

        int ret = ReceiveThreshold;
        trace.println(1, 1, "getReceiveThreshold() returns " + ret);
        return ret;
    }


    /**
     * Enables receive timeout.
     *
     * @param time the timeout in milliseconds.
     */
    public void enableReceiveTimeout(int time)
            throws UnsupportedCommOperationException {

        trace.println(1, 1, "enableReceiveTimeout(" + time + ") called:");

        // Stored as given; it has no effect while a receive property of 0 or more is set, and
        // getReceiveTimeout still reports this method value rather than the one in use.
        ReceiveTimeoutSetByMethod = time;
        calculateTimeouts();
        trace.println(1, 1, "enableReceiveTimeout() returns");
    }

    /**
     * Disables receive timeout.
     */
    public void disableReceiveTimeout() {
        trace.println(1, 1, "disableReceiveTimeout() called:");

        // -1 leaves usedReceiveTimeout at -1 unless a property, a zero threshold or a zero buffer
        // size applies, which makes read() wait without limit.
        ReceiveTimeoutSetByMethod = -1;
        calculateTimeouts();
        trace.println(1, 1, "disableReceiveTimeout() returns");
    }

    /**
     * Tests if receive timeout is enabled.
     *
     * @return true if enabled.
     */
    public boolean isReceiveTimeoutEnabled() {
        trace.println(1, 1, "isReceiveTimeoutEnabled() called:");

        boolean enabled = (ReceiveTimeoutSetByMethod != -1);
        trace.println(1, 1, "isReceiveTimeoutEnabled() returns " + enabled);
        return enabled;
    }

    /**
     * Gets the current receive timeout.
     *
     * @return the current timeout. Returns -1 if not set.
     */
    public int getReceiveTimeout() {
        trace.println(1, 1, "getReceiveTimeout() called:");

        int ret = ReceiveTimeoutSetByMethod;
        trace.println(1, 1, "getReceiveTimeout() returns " + ret);
        return ret;
    }


    /**
     * Enables send timeout.
     *
     * @param time the timeout in milliseconds.
     */
    public void enableSendTimeout(int time)
            throws UnsupportedCommOperationException {
        trace.println(1, 1, "enableSendTimeout(" + time + ") called:");


        // Read directly by write on each call; calculateTimeouts only recomputes the receive side.
        SendTimeoutSetByMethod = time;
        calculateTimeouts();
        trace.println(1, 1, "enableSendTimeout() returns");
    }

    /**
     * Disables send timeout.
     */
    public void disableSendTimeout() {
        trace.println(1, 1, "disableSendTimeout() called:");

        // With no send property, write then adds -1 to the transfer time. Example: 10 bytes at
        // 9600 baud give 10*9000/9600 = 9, so writeCOM gets 8 and flushCOM gets -1.
        SendTimeoutSetByMethod = -1;
        calculateTimeouts();
        trace.println(1, 1, "disableSendTimeout() returns");
    }

    /**
     * Tests if send timeout is enabled.
     *
     * @return true if enabled.
     */
    public boolean isSendTimeoutEnabled() {
        trace.println(1, 1, "isSendTimeoutEnabled() called:");

        boolean enabled = (SendTimeoutSetByMethod != -1);
        trace.println(1, 1, "isSendTimeoutEnabled() returns " + enabled);
        return enabled;
    }

    /**
     * Gets the current send timeout.
     *
     * @return the current timeout. Returns -1 if not set.
     */
    public int getSendTimeout() {
        trace.println(1, 1, "getSendTimeout() called:");

        // Reports the method value even while a send property overrides it in write.
        int ret = SendTimeoutSetByMethod;
        trace.println(1, 1, "getSendTimeout() returns " + ret);
        return ret;
    }


    /**
     * Enables receive framing.
     *
     * @param framingByte the framing byte.
     */
    public void enableReceiveFraming(int framingByte)
            throws UnsupportedCommOperationException {
        trace.println(1, 1, "enableReceiveFraming(" + framingByte + ") called:");

        // Not range-checked; read compares it with the unsigned value of each byte, so values
        // outside 1..255 never end a read.
        ReceiveFrameByte = framingByte;
        trace.println(1, 1, "enableReceiveFraming() returns");
    }

    /**
     * Disables framing.
     */
    public void disableReceiveFraming() {
        trace.println(1, 1, "disableReceiveFraming() called:");

        ReceiveFrameByte = -1;
        trace.println(1, 1, "disableReceiveFraming() returns");
    }

    /**
     * Tests if framing is enabled.
     *
     * @return true if enabled.
     */
    public boolean isReceiveFramingEnabled() {
        trace.println(1, 1, "isReceiveFramingEnabled() called:");

        boolean enabled = (ReceiveFrameByte != -1);
        trace.println(1, 1, "isReceiveFramingEnabled() returns " + enabled);
        return enabled;
    }

    /**
     * Gets the current framing byte.
     *
     * @return The current framing byte. Returns -1 if not set.
     */
    public int getReceiveFramingByte() {
        trace.println(1, 1, "getReceiveFramingByte() called:");

        int ret = ReceiveFrameByte;
        trace.println(1, 1, "getReceiveFramingByte() returns " + ret);
        return ret;
    }

    /**
     * Sets the size of the input buffer.
     */
    public void setInputBufferSize(int size) {
        trace.println(1, 1, "setInputBufferSize(" + size + ") called:");

        // InputBufferSize changes before the lock, while the array and the pending count change
        // together inside it, so the event thread never pairs a new array with an old count larger
        // than it.
        InputBufferSize = size;
        synchronized (InputBufferSynchronized) {
            byte[] oldBuffer = InputBuffer;
            // A negative size makes the array creation throw NegativeArraySizeException.
            InputBuffer = new byte[size];
            // Keeps the oldest pending bytes. Example: shrinking from 128 to 64 with 100 bytes
            // pending copies bytes 0..63 and clamps LastReadByte to 64, dropping the last 36;
            // growing keeps all of them.
            System.arraycopy(oldBuffer, 0, InputBuffer, 0, (oldBuffer.length < size ? oldBuffer.length : size));
            if (LastReadByte > size) {
                LastReadByte = size;
            }
        } // synch inputbuffer
        // A new size of 0 switches usedReceiveTimeout to IMMEDIATE_TIMEOUT unless a receive
        // property is set.
        calculateTimeouts();
        trace.println(1, 1, "setInputBufferSize() returns");
    }

    /**
     * @return size of input buffer
     */
    public int getInputBufferSize() {
        trace.println(1, 1, "getInputBufferSize() called:");

        int ret = InputBufferSize;
        trace.println(1, 1, "getInputBufferSize() returns " + ret);
        return ret;
    }

    /**
     * Sets the size of the output buffer.
     */
    public void setOutputBufferSize(int size) {
        trace.println(1, 1, "setOutputBufferSize(" + size + ") called:");

        OutputBufferSize = size;
        trace.println(1, 1, "setOutputBufferSize() returns");
    }

    /**
     * @return size of output buffer
     */
    public int getOutputBufferSize() {
        trace.println(1, 1, "getOutputBufferSize() called:");

        int ret = OutputBufferSize;
        trace.println(1, 1, "getOutputBufferSize() returns " + ret);
        return ret;
    }


    // Comm parity values: 1=none, 2=odd, 3=even, 4=mark, 5=space
    private int translateParityComm2Serial(int parity) {
        // Maps native codes 1..5 as listed above; any other code, including 0, is reported as
        // PARITY_NONE.
        if (parity == 1)
            return SerialPort.PARITY_NONE;
        if (parity == 2)
            return SerialPort.PARITY_ODD;
        if (parity == 3)
            return SerialPort.PARITY_EVEN;
        if (parity == 4)
            return SerialPort.PARITY_MARK;
        if (parity == 5)
            return SerialPort.PARITY_SPACE;
        return SerialPort.PARITY_NONE;
    }

    /**
     * Inverse mapping; an unknown SerialPort value becomes 0, which setSerialPortParams then
     * passes on to the native call.
     */
    private int translateParitySerial2Comm(int parity) {
        if (parity == SerialPort.PARITY_NONE)
            return 1;
        if (parity == SerialPort.PARITY_ODD)
            return 2;
        if (parity == SerialPort.PARITY_EVEN)
            return 3;
        if (parity == SerialPort.PARITY_MARK)
            return 4;
        if (parity == SerialPort.PARITY_SPACE)
            return 5;
        return 0;
    }

    // Comm stop bit values: 1=one, 2=two, 3=one and a half
    private int translateStopBitsComm2Serial(int stopBits) {
        // Native 3 stands for one and a half stop bits; unknown codes give 0.
        if (stopBits == 1)
            return SerialPort.STOPBITS_1;
        if (stopBits == 2)
            return SerialPort.STOPBITS_2;
        if (stopBits == 3)
            return SerialPort.STOPBITS_1_5;
        return 0;
    }

    /**
     * Example: STOPBITS_1_5 becomes 3, the native one-and-a-half code.
     */
    private int translateStopBitsSerial2Comm(int stopBits) {
        if (stopBits == SerialPort.STOPBITS_1)
            return 1;
        if (stopBits == SerialPort.STOPBITS_2)
            return 2;
        if (stopBits == SerialPort.STOPBITS_1_5)
            return 3;
        return 0;
    }

    /**
     * Native flow-control flags are bits 1, 2, 4 and 8 for RTS/CTS in, RTS/CTS out, XON/XOFF in
     * and XON/XOFF out; each set bit adds the matching SerialPort flag, and native 0 yields 0.
     */
    private int translateFlowControlComm2Serial(int flowControl) {
        int serialFC = 0;
        if ((flowControl & 1) != 0)
            serialFC |= SerialPort.FLOWCONTROL_RTSCTS_IN;
        if ((flowControl & 2) != 0)
            serialFC |= SerialPort.FLOWCONTROL_RTSCTS_OUT;
        if ((flowControl & 4) != 0)
            serialFC |= SerialPort.FLOWCONTROL_XONXOFF_IN;
        if ((flowControl & 8) != 0)
            serialFC |= SerialPort.FLOWCONTROL_XONXOFF_OUT;
        if ((flowControl & 0) != 0)
            serialFC |= SerialPort.FLOWCONTROL_NONE;
        return serialFC;
    }

    /**
     * Example: FLOWCONTROL_RTSCTS_IN | FLOWCONTROL_XONXOFF_OUT becomes native 1 | 8 = 9.
     */
    private int translateFlowControlSerial2Comm(int flowControl) {
        int commFC = 0;
        if ((flowControl & SerialPort.FLOWCONTROL_RTSCTS_IN) != 0)
            commFC |= 1;
        if ((flowControl & SerialPort.FLOWCONTROL_RTSCTS_OUT) != 0)
            commFC |= 2;
        if ((flowControl & SerialPort.FLOWCONTROL_XONXOFF_IN) != 0)
            commFC |= 4;
        if ((flowControl & SerialPort.FLOWCONTROL_XONXOFF_OUT) != 0)
            commFC |= 8;
        if ((flowControl & SerialPort.FLOWCONTROL_NONE) != 0)
            commFC |= 0;
        return commFC;
    }


    /// local variables
    private int BaudRate = 9600;
    /**
     * Cached port settings: setters send all five together to setSerialPortParams, and getters
     * refresh them from the port. StopBits, Parity and FlowControl hold native codes, not
     * SerialPort constants, and BaudRate is also the divisor for write's transfer time.
     */
    private int DataBits = 8;
    private int StopBits = 1; // 1,2,3.  1.5?
    private int Parity = 1; // 0,1,2,...
    private int FlowControl = 0; // flags:FLOWCONTROL_NONE


    /**
     * Listener for SerialPort events.
     */
    SerialPortEventListener SerialLstNr = null;

    /**
     * Set by the notifyOn methods and read by the event thread on each cycle; an event type fires
     * only when its flag is true and a listener is registered. NotifyOnOutput is checked by write
     * instead.
     */
    private boolean NotifyOnData = false;
    private boolean NotifyOnOutput = false;
    private boolean NotifyOnCTS = false;
    private boolean NotifyOnDSR = false;
    private boolean NotifyOnRingIndicator = false;
    private boolean NotifyOnCarrierDetect = false;
    private boolean NotifyOnOverrunError = false;
    private boolean NotifyOnParityError = false;
    private boolean NotifyOnFramingError = false;
    private boolean NotifyOnBreakInterrupt = false;

    static {
        // Boolean.getBoolean is true only when the property text equals true, ignoring case; a
        // SecurityException leaves debug false.
        debug = false;
        try {
            debug = Boolean.getBoolean("javax.comm.debug");
        } catch (SecurityException se) {
        }
    }


    /**
     * Returns the baud rate currently in use on this port.
     */
    public int getBaudRate() {
        trace.println(1, 1, "getBaudRate() called:");
        try {
            // Refreshes the cache from the port; if the native call throws, the last cached value,
            // initially 9600, is returned.
            BaudRate = theComm.getBaudRate();
        } catch (CommException ce) {
        }
        trace.println(1, 1, "getBaudRate() returns " + BaudRate);
        return BaudRate;
    }

    /**
     * Returns the number of data bits currently in use on this port.
     */
    public int getDataBits() {
        trace.println(1, 1, "getDataBits() called:");
        try {
            DataBits = theComm.getDataBits();
        } catch (CommException ce) {
        }
        trace.println(1, 1, "getDataBits() returns " + DataBits);
        return DataBits;
    } // getData

    /**
     * Returns the number of stop bits currently in use on this port.
     */
    public int getStopBits() {
        trace.println(1, 1, "getStopBits() called:");
        try {
            // The native code is cached, then translated; on a native error the cached code,
            // initially 1, is translated instead.
            StopBits = theComm.getStopBits();
        } catch (CommException ce) {
        }
        int ret = translateStopBitsComm2Serial(StopBits);
        trace.println(1, 1, "getStopBits() returns " + ret);
        return ret;
    }

    /**
     * Returns the parity currently in use on this port.
     */
    public int getParity() {
        trace.println(1, 1, "getParity() called:");
        try {
            // Same caching as getStopBits: on a native error the cached parity code, initially 1,
            // gives PARITY_NONE.
            Parity = theComm.getParity();
        } catch (CommException ce) {
        }
        int ret = translateParityComm2Serial(Parity);
        trace.println(1, 1, "getParity() returns " + ret);
        return ret;
    }


    /**
     * Sends a break signal on this port.
     *
     * @param duration length of the break signal in milliseconds.
     */
    public void sendBreak(int duration) {
        trace.println(1, 1, "sendBreak(" + duration + "+) called:");

        try {
            // Holds the caller-side lock so close() cannot clear theComm between the null check
            // and the call; after close it does nothing. Native errors are traced, not thrown.
            synchronized (theCommSynchronized) {
                if (theComm != null)
                    theComm.sendBreak(duration);
            }
        } catch (CommException ce) {
            String errorMsg = "ERROR " + ce.getErrorCode() + ", " + ce.getMessage();
            trace.println(1, 4, "sendBreak(): '" + errorMsg + "'");
        }

        trace.println(1, 1, "sendBreak() returns");
    }


    /**
     * Sets the flow control mode.
     */
    public void setFlowControlMode(int flowcontrol)
            throws UnsupportedCommOperationException {
        trace.println(1, 1, "setFlowControlMode(" + flowcontrol + ") called:");


        // The new mode is cached before the native call, so it stays in FlowControl even when the
        // call fails and is sent again by the next setSerialPortParams.
        FlowControl = translateFlowControlSerial2Comm(flowcontrol);
        try {
            // All five parameters go together, using the cached baud rate, data bits, stop bits
            // and parity.
            theComm.setSerialPortParams(BaudRate, DataBits, StopBits, Parity, FlowControl);
        } catch (CommException ce) {
            String errorMsg = "ERROR " + ce.getErrorCode() + ", " + ce.getMessage();
            trace.println(1, 4, "setFlowControlMode(): '" + errorMsg + "'");

            // The native error text, ERROR code followed by the message, becomes the exception
            // message.
            throw new UnsupportedCommOperationException(errorMsg);
        }
        trace.println(1, 1, "setFlowControlMode() returns");
    }

    /**
     * Returns the flow control mode currently in use on this port.
     */
    public int getFlowControlMode() {
        trace.println(1, 1, "getFlowControlMode() called:");
        try {
            // The native mode is cached and translated; on a native error the cached code,
            // initially 0, gives 0.
            FlowControl = theComm.getFlowControlMode();
        } catch (CommException ce) {
        }
        int ret = translateFlowControlComm2Serial(FlowControl);
        trace.println(1, 1, "getFlowControlMode() returns " + ret);
        return ret;
    }

    /**
     * Sets the serial parameters.
     */

    public void setSerialPortParams(int b, int d, int s, int p)
            throws UnsupportedCommOperationException {
        if (externalTraceM)
            trace.println(1, 1, "setSerialPortParams(baudrate=" + b + ", dataBits=" + d + ", stopbits=" + s + ", parity=" + p + ") called:");


        // Fields are updated before the native call, so they hold the new values even if it fails;
        // FlowControl comes from the cache. Example: (9600, 8, STOPBITS_2, PARITY_EVEN) sends
        // native stop code 2 and parity code 3.
        BaudRate = b;
        DataBits = d;
        Parity = translateParitySerial2Comm(p);
        StopBits = translateStopBitsSerial2Comm(s);

        try {
            theComm.setSerialPortParams(BaudRate, DataBits, StopBits, Parity, FlowControl);
        } catch (CommException ce) {
            String errorMsg = "ERROR " + ce.getErrorCode() + ", " + ce.getMessage();
            trace.println(1, 4, "setSerialPortParams(): '" + errorMsg + "'");

            throw new UnsupportedCommOperationException(errorMsg);
        }

        trace.println(1, 1, "setSerialPortParams() returns");
    }

    /// handshake modes

    /**
     * Sets DTR.
     */
    public void setDTR(boolean state) {
        trace.println(1, 1, "setDTR(" + state + ") called:");
        try {
            // Native errors are traced and swallowed; the caller gets no sign of failure.
            theComm.setDTR(state);
        } catch (CommException ce) {
            String errorMsg = "ERROR " + ce.getErrorCode() + ", " + ce.getMessage();
            trace.println(1, 4, "setDTR(): '" + errorMsg + "'");
        }
        trace.println(1, 1, "setDTR() returns");
    } // setDtr

    /**
     * Reads DTR.
     */
    public boolean isDTR() {
        trace.println(1, 1, "isDTR() called:");
        // Returns false when the native read fails, which cannot be told apart from a line that
        // really is off; the other line queries below behave the same way.
        boolean state = false;
        try {
            state = theComm.getDTR();
        } catch (CommException ce) {
            String errorMsg = "ERROR " + ce.getErrorCode() + ", " + ce.getMessage();
            trace.println(1, 4, "isDTR(): '" + errorMsg + "'");
        }
        trace.println(1, 1, "isDTR() returns " + state);
        return state;
    } // isDtr

    /**
     * Sets RTS.
     */
    public void setRTS(boolean state) {
        trace.println(1, 1, "setRTS(" + state + ") called:");
        try {
            theComm.setRTS(state);
        } catch (CommException ce) {
            String errorMsg = "ERROR " + ce.getErrorCode() + ", " + ce.getMessage();
            trace.println(1, 4, "setRTS(): '" + errorMsg + "'");
        }
        trace.println(1, 1, "setRTS() returns");
    } // setRTS

    /**
     * Reads RTS.
     */
    public boolean isRTS() {
        trace.println(1, 1, "isRTS() called:");
        boolean state = false;
        try {
            state = theComm.getRTS();
        } catch (CommException ce) {
            String errorMsg = "ERROR " + ce.getErrorCode() + ", " + ce.getMessage();
            trace.println(1, 4, "isRTS(): '" + errorMsg + "'");
        }
        trace.println(1, 1, "isRTS() returns " + state);
        return state;
    } // isRts

    /**
     * Reads CTS.
     */
    public boolean isCTS() {
        trace.println(1, 1, "isCTS() called:");
        boolean state = false;
        try {
            state = theComm.getCTS();
        } catch (CommException ce) {
            String errorMsg = "ERROR " + ce.getErrorCode() + ", " + ce.getMessage();
            trace.println(1, 4, "isCTS(): '" + errorMsg + "'");
        }
        trace.println(1, 1, "isCTS() returns " + state);
        return state;
    } // isCts

    /**
     * Reads DSR.
     */
    public boolean isDSR() {
        // Tracing here is guarded by the cached flag, unlike the other line queries, which call
        // trace.println on every call.
        if (externalTraceM)
            trace.println(1, 1, "isDSR() called:");
        boolean state = false;
        try {
            state = theComm.getDSR();
        } catch (CommException ce) {
            String errorMsg = "ERROR " + ce.getErrorCode() + ", " + ce.getMessage();
            trace.println(1, 4, "isDSR(): '" + errorMsg + "'");
        }
        if (externalTraceM) {
            trace.println(1, 1, "isDSR() returns " + state);
        }
        return state;
    } // isDsr

    /**
     * Reads RI.
     */
    public boolean isRI() {
        trace.println(1, 1, "isRI() called:");
        boolean state = false;
        try {
            state = theComm.getRI();
        } catch (CommException ce) {
            String errorMsg = "ERROR " + ce.getErrorCode() + ", " + ce.getMessage();
            trace.println(1, 4, "isRI(): '" + errorMsg + "'");
        }
        trace.println(1, 1, "isRI() returns " + state);
        return state;
    } // isRi

    /**
     * Reads CD.
     */
    public boolean isCD() {
        trace.println(1, 1, "isCD() called:");
        boolean state = false;
        try {
            state = theComm.getCD();
        } catch (CommException ce) {
            String errorMsg = "ERROR " + ce.getErrorCode() + ", " + ce.getMessage();
            trace.println(1, 4, "isCD(): '" + errorMsg + "'");
        }
        trace.println(1, 1, "isCD() returns " + state);
        return state;
    }


    /**
     * Adds a serial event listener.
     */
    public void addEventListener(SerialPortEventListener lst)
            throws TooManyListenersException {
        // Replaces any earlier listener without throwing TooManyListenersException; passing null
        // has the same effect as removeEventListener.
        trace.println(1, 1, "addEventListener(" + lst + ") called:");

        // in reality, only single SerialPortEventListeners are permitted
        SerialLstNr = lst;
        trace.println(1, 1, "addEventListener() returns");
    }

    /**
     * Removes the serial event listener.
     */

    public void removeEventListener() {
        trace.println(1, 1, "removeEventListener() called:");

        // Only clears the reference; the output thread reads it once per event into a local.
        SerialLstNr = null;
        trace.println(1, 1, "removeEventListener() returns");
    }

    /**
     * Requests notification of DATA_AVAILABLE events.
     */

    public void notifyOnDataAvailable(boolean en) {
        trace.println(1, 1, "notifyOnDataAvailable(" + en + ") called:");

        // The event thread fires DATA_AVAILABLE only on cycles where readCOM returned bytes.
        NotifyOnData = en;
        trace.println(1, 1, "notifyOnDataAvailable() returns");
    }


    /**
     * Requests notification of OUTPUT_BUFFER_EMPTY events.
     */
    public void notifyOnOutputEmpty(boolean en) {
        trace.println(1, 1, "notifyOnOutputEmpty(" + en + ") called:");

        // Checked by write after each successful flush; turning it off does not drop events
        // already counted in noOfOutputEmptyEvents.
        NotifyOnOutput = en;
        trace.println(1, 1, "notifyOnOutputEmpty() returns");
    }

    /**
     * Requests notification of CTS events.
     */

    public void notifyOnCTS(boolean en) {
        trace.println(1, 1, "notifyOnCTS(" + en + ") called:");

        NotifyOnCTS = en;
        trace.println(1, 1, "notifyOnCTS() returns");
    }

    /**
     * Requests notification of DSR events.
     */

    public void notifyOnDSR(boolean en) {
        trace.println(1, 1, "notifyOnDSR(" + en + ") called:");

        NotifyOnDSR = en;
        trace.println(1, 1, "notifyOnDSR() returns");
    }


    /**
     * Requests notification of RI events.
     */

    public void notifyOnRingIndicator(boolean en) {
        trace.println(1, 1, "notifyOnRingIndicator(" + en + ") called:");

        NotifyOnRingIndicator = en;
        trace.println(1, 1, "notifyOnRingIndicator() returns");
    }

    /**
     * Requests notification of CARRIER_DETECT events.
     */
    public void notifyOnCarrierDetect(boolean en) {
        trace.println(1, 1, "notifyOnCarrierDetect(" + en + ") called:");

        NotifyOnCarrierDetect = en;
        trace.println(1, 1, "notifyOnCarrierDetect() returns");
    }

    /**
     * Requests notification of OVERRUN_ERROR events.
     */

    public void notifyOnOverrunError(boolean en) {
        trace.println(1, 1, "notifyOnOverrunError(" + en + ") called:");

        // The three error flags are acted on only when the native event mask has the error bit
        // 0x08, and each fires only when its error query returns true.
        NotifyOnOverrunError = en;
        trace.println(1, 1, "notifyOnOverrunError() returns");
    }

    /**
     * Requests notification of PARITY_ERROR events.
     */
    public void notifyOnParityError(boolean en) {
        trace.println(1, 1, "notifyOnParityError(" + en + ") called:");

        NotifyOnParityError = en;
        trace.println(1, 1, "notifyOnParityError() returns");
    }

    /**
     * Requests notification of FRAMING_ERROR events.
     */
    public void notifyOnFramingError(boolean en) {
        trace.println(1, 1, "notifyOnFramingError(" + en + ") called:");

        NotifyOnFramingError = en;
        trace.println(1, 1, "notifyOnFramingError() returns");
    }

    /**
     * Requests notification of BREAK_INTERRUPT events.
     */
    public void notifyOnBreakInterrupt(boolean en) {
        trace.println(1, 1, "notifyOnBreakInterrupt(" + en + ") called:");

        NotifyOnBreakInterrupt = en;
        trace.println(1, 1, "notifyOnBreakInterrupt() returns");
    }


    /**
     * Reads a single byte from the port input stream.
     */
    public int read() throws IOException {
        // Returns -1 when nothing arrives within the timeout, not only at end of stream.
        int ret = -1; // nothing read
        // Threshold 0 selects the immediate 1 ms wait; any other threshold uses the computed
        // receive timeout.
        int timeout = (ReceiveThreshold == 0) ? usedAvailableTimeout : usedReceiveTimeout;

        if (externalTraceM)
            trace.println(1, 1, "read() called:(lrb=" + LastReadByte + ")");
        // async thread either not started or data set: need to wait
        if (LastReadByte == 0)
            synchronized (WaitThread[THREAD_EVENT]) {
                // Counts waiting readers; the event thread notifies only while this is above zero.
                isInRead++;
                try {
                    // A positive timeout waits that many ms, a negative one waits until notified
                    // by the event thread or close(), and 0 skips the wait; a wakeup without data
                    // leads to returning -1.
                    if (timeout > 0)
                        WaitThread[THREAD_EVENT].wait(timeout);
                    else if (timeout < 0)
                        WaitThread[THREAD_EVENT].wait(); // endlessly
                    // timeout 0: no wait
                } catch (InterruptedException ie) {
                }
                isInRead--;
            }
        if (LastReadByte > 0) {
            // Takes the front byte as 0..255 and shifts the rest down by one. Example: pending 41
            // 42 43 returns 0x41 and leaves 42 43 with LastReadByte 2.
            synchronized (InputBufferSynchronized) {
                ret = (int) (InputBuffer[0] & 0xFF);
                LastReadByte--;
                if (LastReadByte > 0)
                    System.arraycopy(InputBuffer, 1, InputBuffer, 0, LastReadByte);
            } // synch inputbuffer
        }

        if (externalTraceM)
            trace.println(1, 1, "read(void) returns 0x" + Integer.toHexString(ret));

        return ret;
    } // read

    /**
     * Read bytes into an array.
     * returns as soon as the framing byte is received, if framing is enabled
     */
    public int read(byte[] buffer, int off, int len)
            throws IOException {
        // Accumulates across loop passes, so one call can collect bytes from several arrivals.
        int nrBytes = 0;

        int timeout = (ReceiveThreshold == 0) ? usedAvailableTimeout : usedReceiveTimeout;

        if (externalTraceM)
            trace.println(1, 1, "read(b,offs=" + off + ", len=" + len + ") " +
                    " (LastReadByte=" + LastReadByte + ", timeout=" + timeout + ", ReceiveThreshold=" + ReceiveThreshold + ") called:");
        // Each pass waits once if nothing is pending, then copies what is there. The loop ends
        // when len bytes are copied, the framing byte is copied, a wait brings no data, or, with a
        // positive ReceiveThreshold, at least that many bytes are collected; with threshold 0 or
        // -1 only the first three end it.
        do {
            // async thread either not started or data set: need to wait
            boolean didWait = false;
            boolean frameReceived = false;
            if (LastReadByte == 0)
                synchronized (WaitThread[THREAD_EVENT]) {
                    isInRead++;
                    didWait = true;
                    try {
                        // With an endless timeout the wait happens only for the first byte, or on
                        // every pass when a threshold is set; once bytes are in hand and no
                        // threshold applies, the pass skips the wait and the call returns what it
                        // has.
                        if (timeout > 0)
                            WaitThread[THREAD_EVENT].wait(timeout);
                        else if (timeout < 0 && (nrBytes == 0 || ReceiveThreshold > 0))
                            WaitThread[THREAD_EVENT].wait();
                        // timeout 0: no wait, will fall through below
                    } catch (InterruptedException ie) {
                    }
                    isInRead--;
                }
            if (LastReadByte > 0) {
                synchronized (InputBufferSynchronized) {
                    int n;
                    // Example with framing byte 0x0D and pending 41 42 0D 43, len 10: 41 and 42
                    // are copied, 0D is copied and counted, the loop stops with n=3 and nrBytes=3,
                    // and 43 moves to index 0 with LastReadByte 1.
                    for (n = 0; nrBytes < len && n < LastReadByte; n++, nrBytes++) {
                        buffer[off + nrBytes] = InputBuffer[n];
                        // framing byte received: consume it and stop
                        if (ReceiveFrameByte > 0 && ((int) (buffer[off + nrBytes] & 0xFF) == ReceiveFrameByte)) {
                            n++;
                            nrBytes++;
                            frameReceived = true;
                            break;
                        }
                    }
                    // n counts the bytes taken from InputBuffer in this pass, so pending data
                    // shrinks by exactly that amount even when the copy stopped at len.
                    LastReadByte -= n; // nr of consumed bytes
                    if (LastReadByte > 0 && nrBytes > 0) {
                        System.arraycopy(InputBuffer, n, InputBuffer, 0, LastReadByte);
                    }
                } // synch inputbuffer
                // Leaving here skips the threshold test, so reaching len or the frame returns even
                // with fewer than ReceiveThreshold bytes.
                if (nrBytes == len || frameReceived) break;
            } else if (didWait)
                break; // timeout without any received byte
        } while (ReceiveThreshold <= 0 || nrBytes < ReceiveThreshold); // until threshold reached, len read or timeout

        if (internalTraceM) {
            StringBuffer sb = new StringBuffer();
            String s;

            // Dumps the full requested range off..off+len-1 in hex, including bytes not filled by
            // this call.
            for (int i = off; i < off + len; i++) {
                s = Integer.toHexString(((int) buffer[i]) & 0xFF); // java does not support unsigned (ext-ascii)
                if (s.length() == 1) sb.append("0"); // always use 2 chars
                sb.append(s);
                sb.append(" ");
            }
            trace.println(2, 1, "read: " + sb.toString());
        }

        if (externalTraceM)
            trace.println(1, 1, "read(void) returns " + nrBytes);

        return nrBytes;
    } // read

    /**
     * Checks if there is unread data,
     */
    public int available() {
        // Pending bytes in InputBuffer, read without locking, so the count may grow right after it
        // is returned.
        int ret = LastReadByte;
        if (externalTraceM)
            trace.println(1, 1, "available() called: returns " + ret);
        return ret;
    }

    /**
     * Tests for mark support.
     */
    public boolean markSupported() {
        trace.println(1, 1, "markSupported() called: returns false");
        return false;
    }

    /**
     * Writes a byte on the port output stream.
     */
    public void write(int b) throws IOException {
        // Reuses the one-byte WriteBuffer1 and sends it through write(byte[],int,int), so the same
        // timeout and flush rules apply.
        WriteBuffer1[0] = (byte) (b & 0xFF);
        write(WriteBuffer1, 0, 1);
    }

    /**
     * Writes a buffer on the port output stream.
     */
    public void write(byte[] buffer, int off, int len) throws IOException {
        // The trace text is built only when method tracing was on at construction, showing each
        // byte as \xNN.
        if (externalTraceM) {
            String s;
            StringBuffer sb = new StringBuffer();
            for (int i = off, j = 0; j < len; i++, j++) {
                int ui = ((int) buffer[i] & 0xFF);
                s = Integer.toHexString(ui);
                sb.append("\\x");
                if (s.length() == 1) sb.append("0"); // always use 2 chars
                sb.append(s);
            }
            trace.println(1, 1, "write(" + sb + ", off=" + off + ", len=" + len + ") called:");
        }

        // transfer time of the data added to the send timeout
        int timeout = len * 1000 * 9 / BaudRate;
        // A send property of 0 or more wins over the method value. Example: no property, method
        // value 500, 100 bytes at 9600 baud: 100*1000*9/9600 = 93, so writeCOM gets 593 ms and
        // flushCOM 500 ms.
        int t_SendTimeoutSetByProperty = (SendTimeoutSetByProperty >= 0) ? SendTimeoutSetByProperty : SendTimeoutSetByMethod;

        {
            int ret = 0;
            // Each native step holds the caller-side lock separately, so close() can run between
            // writeCOM and flushCOM; that is why theComm is checked for null again before the
            // flush.
            synchronized (theCommSynchronized) { // until written to serial
                if (theComm == null) {
                    String emsg = "ERROR: COM not opened";
                    trace.println(1, 4, "write() throws IOException :'" + emsg + "'");
                    throw new IOException(emsg);
                }
                ret = theComm.writeCOM(buffer, off, len, t_SendTimeoutSetByProperty + timeout);
            }
            // A negative result carries the error code negated, so -5 gives the message ERROR 5;
            // the native error state is cleared before throwing so it does not remain set for the
            // next call.
            if (ret < 0) {
                String emsg = "ERROR " + (-ret);
                trace.println(1, 4, "write() throws IOException (calling clearError()):'" + emsg + "'");
                doClearError();
                throw new IOException(emsg);
            }
            synchronized (theCommSynchronized) {
                if (theComm == null) {
                    String emsg = "ERROR: COM not opened";
                    trace.println(1, 4, "write() throws IOException :'" + emsg + "'");
                    throw new IOException(emsg);
                }
                ret = theComm.flushCOM(t_SendTimeoutSetByProperty);
            }
            if (ret < 0) {
                String emsg = "ERROR " + (-ret);
                trace.println(1, 4, "write()/flush throws IOException (calling clearError():'" + emsg + "'");
                doClearError();
                throw new IOException(emsg);
            }
            // Counted only after the flush returned without error; the output thread turns each
            // count into one OUTPUT_BUFFER_EMPTY event, so the listener runs on that thread, not
            // on the writer's.
            if (NotifyOnOutput && SerialLstNr != null) { // flagged
                synchronized (WaitThread[THREAD_OUTPUT]) {
                    noOfOutputEmptyEvents++;
                    WaitThread[THREAD_OUTPUT].notify();
                }
            }
        }
        if (externalTraceM)
            trace.println(1, 1, "write() returns");
    } // write

    /**
     * Flushes the port output stream, forcing any buffered output bytes to be written out.
     */
    public void flush() throws IOException {
        // Nothing further to send here, since every write already ends with flushCOM.
        trace.println(1, 1, "flush() returns ");
    }


    ///////////////////////////////////////  INTERNAL-Methods ////////////////////////////////////////////////////
    /**
     * clears a pending COM error, errors are ignored
     */
    protected void doClearError() {
        // Called after failed writes and after failed reads other than timeouts; takes the
        // caller-side lock and skips the call once the port is closed.
        try {
            synchronized (theCommSynchronized) {
                if (theComm != null)
                    theComm.clearError();
            }
        } catch (CommException ce2) {
        }
    } // doClearError

    /**
     * returns when close() is invoked
     */
    public void run() {
        trace.isOn(1, 1);
        trace.isOn(1, 2);
        // The role comes from AsyncThreadFlag as the constructor set it just before start;
        // resetting it to -1 releases the constructor's wait.
        if (AsyncThreadFlag == THREAD_EVENT) { // simple: wait for Comm-event
            AsyncThreadFlag = -1; // back to idle
            trace.println(2, 2, "CommAPI: run() async Thread (EVENTS) started");

            // Each cycle waits for a native event, moves any received bytes into InputBuffer,
            // wakes a waiting reader, fires listener events, and sleeps when none fired.
            while (IsOpened) {
                //////////////////////////////////////////////////////////
                // cyclic surveillance
                int n = 0;
                if (internalTraceE)
                    trace.println(2, 2, "CommAPI: run() waitForCommEvent(" + WaitForTimeout + ") called:");
                try {
                    synchronized (theCommSynchronizedBg) {
                        // While theComm is null, as after close() cleared it, the thread sleeps
                        // and retries; the continue releases the lock, and IsOpened then ends the
                        // loop.
                        if (theComm == null) {
                            if (internalTraceE)
                                trace.println(2, 2, "CommAPI: run() theComm=null!");
                            try {
                                Thread.sleep(ThreadSleepTimeout);
                            } catch (InterruptedException ie) {
                            }
                            continue; // only read if active
                        }
                        // n is the native event mask; it stays 0 when the wait throws.
                        n = theComm.waitForCommEvent(WaitForTimeout);
                    }
                } catch (CommException ce) {
                    // Error code 12 is treated as a plain timeout and traced as such; any other
                    // code is traced with its native error.
                    if (ce.getErrorCode() == 12) { // regular timeout, still alive
                        trace.println(2, 4, "CommAPI: run() waitForCommEvent(): timeout");
                    } else { // exception occured
                        trace.println(2, 4, "CommAPI: run() ERROR: cannot waitForCommEvent" + "," +
                                "COM: ," +
                                " msg=" + ce.getMessage() +
                                ", err=" + ce.getErrorCode() +
                                ", native err=" + ce.getNativeErrorCode());
                    }
                }
                if (internalTraceE)
                    trace.println(2, 2, "CommAPI: run() async Thread (EVENTS) waitForCommEvent returned " + n);

                // event flags: 0x01 break, 0x02 CTS, 0x04 DSR, 0x08 error, 0x10 ring, 0x20 data available
                if ((n & 0x20) != 0) {
                    // Lock order is InputBufferSynchronized, then Bg. Readers hold it while
                    // consuming, so the buffer contents and LastReadByte change together.
                    synchronized (InputBufferSynchronized) {
                        // Stays -1 when theComm is null, which takes the error branch below, where
                        // doClearError does nothing for a null theComm.
                        int nrBytes = -1; // exception
                        synchronized (theCommSynchronizedBg) {
                            if (theComm != null) { // not active until be started
                                if (internalTraceE)
                                    trace.println(2, 2, " CommAPI: run() async Thread WAIT_DATA_AVAILABLE: theComm.readCOM(offs=" + LastReadByte + ",len=" + (InputBuffer.length - LastReadByte) + ", tmo=" + usedReceiveTimeout);
                                // Reads at most the free space behind the pending bytes. Example:
                                // buffer length 128 with 100 pending reads up to 28 bytes at
                                // offset 100; with a full buffer the requested length is 0.
                                nrBytes = theComm.readCOM(InputBuffer, LastReadByte, (InputBuffer.length - LastReadByte), usedReceiveTimeout);
                            }
                            if (internalTraceE)
                                trace.println(2, 2, " CommAPI: run() async Thread WAIT_DATA_AVAILABLE: theComm.readCOM() returned " + nrBytes);
                        }
                        ////////////////////////////////////////////////
                        if (nrBytes <= 0) // nothing: remove cyclic data available flag
                            n &= ~0x20;
                        // Clearing the data bit above keeps DATA_AVAILABLE from firing for a cycle
                        // that added nothing. A non-negative count is added to LastReadByte inside
                        // the buffer lock, so readers see the bytes and the count together.
                        if (nrBytes >= 0)
                            LastReadByte += nrBytes;
                        else {
                            if (internalTraceM) {
                                String errorMsg = "ERROR " + (-nrBytes);
                                trace.println(2, 4, "waitForCommEvent(): CommError:'" + errorMsg + "'");
                            }
                            // -12 is treated as a timeout and leaves the native error state alone;
                            // other negative results clear it.
                            if (nrBytes != -12) { // not a timeout
                                trace.println(2, 4, "waitForCommEvent() calling clearError()");
                                doClearError();
                            }

                        }
                    } // synch inputbuffer
                } // data avail
                // Only notify() is used, so one waiting reader is woken per cycle; other readers
                // wake on their own timeout or on a later cycle.
                if (LastReadByte > 0 && isInRead > 0) { // data read
                    if (internalTraceE)
                        trace.println(2, 2, "CommAPI: run() wakup eventual read...");
                    synchronized (WaitThread[THREAD_EVENT]) {
                        WaitThread[THREAD_EVENT].notify();
                    }
                }
                //////////////////////////////////////////////////////////////////////////
                if (internalTraceE)
                    trace.println(2, 2, "CommAPI: run() waitForCommEvent() returns " + n);
                String s = "";
                boolean eventGenerated = false;
                // Builds a readable list of the event bits for the trace; the CTS and DSR queries
                // here may throw if the port closes meanwhile, which is traced and ignored.
                if (internalTraceE) {
                    try { // may be closed in between
                        if ((n & 0x01) != 0)
                            s += "BREAK ";
                        if ((n & 0x10) != 0)
                            s += "RING ";
                        if ((n & 0x02) != 0)
                            s += "CTS(" + theComm.getCTS() + ") ";
                        if ((n & 0x04) != 0)
                            s += "DSR(" + theComm.getDSR() + ") ";
                        if ((n & 0x08) != 0)
                            s += "ERR ";
                        if ((n & 0x20) != 0)
                            s += "DATA_AVAIL ";
                    } catch (CommException ce) {
                        if (trace.isOn(1, 2))
                            trace.println(1, 2, "CommAPI: run() exception 1: " + ce.getMessage());
                    }
                    trace.println(2, 1, "CommAPI: run() waitForCommEvent returns: " + s);
                }
                //////////////////////////////////////
                if (SerialLstNr != null) {
                    // Listener calls run on this thread and wait for the listener to return, so a
                    // slow listener delays the next poll and the next readCOM.
                    if (NotifyOnData && (n & 0x20) != 0) {
                        eventGenerated = true;
                        if (trace.isOn(1, 2))
                            trace.println(1, 2, "CommAPI: run() serialEvent DATA_AVAILABLE");
                        SerialLstNr.serialEvent(new SerialPortEvent(this, SerialPortEvent.DATA_AVAILABLE, false, true));
                        if (trace.isOn(1, 2))
                            trace.println(1, 2, "CommAPI: run() serialEvent DATA_AVAILABLE returned");
                    } // data avail
                    try {
                        if (NotifyOnCTS && (n & 0x02) != 0) {
                            eventGenerated = true;
                            if (trace.isOn(1, 2))
                                trace.println(1, 2, "CommAPI: run() serialEvent CTS");
                            // Each line event passes the current line state as the new value and
                            // its inverse as the old value.
                            boolean CTS = theComm.getCTS();
                            SerialLstNr.serialEvent(new SerialPortEvent(this, SerialPortEvent.CTS, CTS, !CTS));
                            if (trace.isOn(1, 2))
                                trace.println(1, 2, "CommAPI: run() serialEvent CTS returned");
                        }
                        if (NotifyOnDSR && (n & 0x04) != 0) {
                            eventGenerated = true;
                            if (trace.isOn(1, 2))
                                trace.println(1, 2, "CommAPI: run() serialEvent DSR");
                            boolean DSR = theComm.getDSR();
                            SerialLstNr.serialEvent(new SerialPortEvent(this, SerialPortEvent.DSR, DSR, !DSR));
                            if (trace.isOn(1, 2))
                                trace.println(1, 2, "CommAPI: run() serialEvent DSR returned");
                        }
                        if (NotifyOnRingIndicator && (n & 0x10) != 0) {
                            eventGenerated = true;
                            if (trace.isOn(1, 2))
                                trace.println(1, 2, "CommAPI: run() serialEvent RI");
                            boolean RI = theComm.getRI();
                            SerialLstNr.serialEvent(new SerialPortEvent(this, SerialPortEvent.RI, RI, !RI));
                            if (trace.isOn(1, 2))
                                trace.println(1, 2, "CommAPI: run() serialEvent RI returned");
                        }
                        if (NotifyOnBreakInterrupt && (n & 0x01) != 0) {
                            eventGenerated = true;
                            if (trace.isOn(1, 2))
                                trace.println(1, 2, "CommAPI: run() serialEvent BI");
                            boolean BI = theComm.getBreakInterrupt();
                            SerialLstNr.serialEvent(new SerialPortEvent(this, SerialPortEvent.BI, BI, !BI));
                            if (trace.isOn(1, 2))
                                trace.println(1, 2, "CommAPI: run() serialEvent BI returned");
                        }
                        // The error bit only says some error occurred; each kind is queried and
                        // fired only when its notification is on and its query returns true, and
                        // because && short-circuits, a kind whose notification is off is not
                        // queried.
                        if ((n & 0x08) != 0) { // boolean indicators, fire only if set
                            boolean val;
                            if (NotifyOnOverrunError && (val = theComm.getOverrunError())) {
                                eventGenerated = true;
                                if (trace.isOn(1, 2))
                                    trace.println(1, 2, "CommAPI: run() serialEvent OError");
                                SerialLstNr.serialEvent(new SerialPortEvent(this, SerialPortEvent.OE, val, !val));
                                if (trace.isOn(1, 2))
                                    trace.println(1, 2, "CommAPI: run() serialEvent OError returned");

                            }
                            if (NotifyOnParityError && (val = theComm.getParityError())) {
                                eventGenerated = true;
                                if (trace.isOn(1, 2))
                                    trace.println(1, 2, "CommAPI: run() serialEvent PError");
                                SerialLstNr.serialEvent(new SerialPortEvent(this, SerialPortEvent.PE, val, !val));
                                if (trace.isOn(1, 2))
                                    trace.println(1, 2, "CommAPI: run() serialEvent PError returned");

                            }
                            if (NotifyOnFramingError && (val = theComm.getFramingError())) {
                                eventGenerated = true;
                                if (trace.isOn(1, 2))
                                    trace.println(1, 2, "CommAPI: run() serialEvent FError");
                                SerialLstNr.serialEvent(new SerialPortEvent(this, SerialPortEvent.FE, val, !val));
                                if (trace.isOn(1, 2))
                                    trace.println(1, 2, "CommAPI: run() serialEvent FError returned");
                            }
                        } // flags set
                    } catch (CommException ce) {
                        // A CommException from any status query ends this cycle's event delivery;
                        // the next cycle works from a fresh event mask.
                        if (trace.isOn(1, 2))
                            trace.println(1, 2, "CommAPI: run() exception 2: " + ce.getMessage());
                    }
                }
                /////////////////////////////////////////////

                //////////////////
                if (!eventGenerated) {
                    // When an event fired the thread polls again at once; otherwise it sleeps
                    // ThreadSleepTimeout ms, 20 by default, before the next poll.
                    if (trace.isOn(1, 2))
                        trace.println(1, 2, "CommAPI: run() sleep " + ThreadSleepTimeout + " msec");
                    try {
                        Thread.sleep(ThreadSleepTimeout);
                    } catch (InterruptedException ie) {
                    }
                }
            }
            trace.println(2, 2, " CommAPI: run() async Thread (EVENTS) finished");
            // Cleared so the slot shows that the event thread has finished.
            WaitThread[THREAD_EVENT] = null; // note finished
        } // async thread
        else if (AsyncThreadFlag == THREAD_OUTPUT) { // detect actual outputbuffer empty
            // Same role handshake for the output-empty thread.
            AsyncThreadFlag = -1; // back to idle
            trace.println(2, 2, "CommAPI: run-write() async Thread (O_EMPTY) started");

            while (IsOpened) {
                synchronized (WaitThread[THREAD_OUTPUT]) {
                    try {
                        // Checking both the count and IsOpened under the monitor before waiting
                        // means a notify from write or close that came earlier is not lost.
                        if (noOfOutputEmptyEvents <= 0 && IsOpened)
                            WaitThread[THREAD_OUTPUT].wait(); // shutdown possible by close-notify
                    } catch (InterruptedException ie) {
                    }
                }
                if (!IsOpened) {
                    break; // shutting down
                }
                // Takes one count per pass under the monitor and fires outside it, so write() can
                // keep adding counts while a listener runs. Example: three writes before this
                // thread wakes give three events in a row.
                while (true) {
                    synchronized (WaitThread[THREAD_OUTPUT]) {
                        if (noOfOutputEmptyEvents <= 0)
                            break;  // count can only be >0 due to flag
                        noOfOutputEmptyEvents--;
                    }
                    trace.println(1, 2, "run-write(): fire SerialPortEvent(OUTPUT_BUFFER_EMPTY)");
                    // Reads the listener once into a local, so a removeEventListener between the
                    // null check and the call cannot make it null; with no listener the count is
                    // still consumed.
                    SerialPortEventListener lst = SerialLstNr;
                    if (lst != null)
                        lst.serialEvent(new SerialPortEvent(this, SerialPortEvent.OUTPUT_BUFFER_EMPTY, true, false));
                    trace.println(1, 2, "run-write(): SerialPortEvent(OUTPUT_BUFFER_EMPTY) returned");
                }
            }

            trace.println(2, 2, "CommAPI: run() async Thread (O_EMPTY) finished");
            // Cleared when the loop ends after close().
            WaitThread[THREAD_OUTPUT] = null;
        } // thread1 output
    } ////// run

} // class

// eof
