package com.wn.retail.jpos.comm;

/**
 * Interface to the operating system's communication port (COM1, COM2, etc..).
 */

public class Comm implements CommConst{
    
    // values of setSerialPortParams - databits
    public static final int DATABITS_5 = 5;
    /**
     * Each data bit value equals the bit count itself.
     */
    public static final int DATABITS_6 = 6;
    public static final int DATABITS_7 = 7;
    public static final int DATABITS_8 = 8;
        
    // values of setSerialPortParams - stopbits
    public static final int STOPBITS_1 = 1;
    public static final int STOPBITS_2 = 2;
    /**
     * Unlike STOPBITS_1 and STOPBITS_2, this value is not a bit count.
     */
    public static final int STOPBITS_1_2 = 3;
        
    // values of setSerialPortParams - parity
    public static final int PARITY_NONE = 1;
    public static final int PARITY_ODD = 2;
    public static final int PARITY_EVEN = 3;
    public static final int PARITY_MARK = 4;
    public static final int PARITY_SPACE = 5;
        
    // values of setSerialPortParams - flowcontrol
    public static final int FLOWCONTROL_NONE = 0;
    /**
     * The flow control values are bits and may be combined, e.g. RTSCTS_IN | RTSCTS_OUT is 3.
     * write tests only the RTSCTS_OUT bit.
     */
    public static final int FLOWCONTROL_RTSCTS_IN = 1;
    public static final int FLOWCONTROL_RTSCTS_OUT = 2;
    public static final int FLOWCONTROL_XONXOFF_IN = 4;
    public static final int FLOWCONTROL_XONXOFF_OUT = 8;
        
    // values of waitForCommEvent
    public static final int WAIT_BI = 1;
    /**
     * Each WAIT_ value is a distinct bit, so several can be OR'ed into one mask, e.g. WAIT_CTS |
     * WAIT_DATA_AVAILABLE is 0x22.
     */
    public static final int WAIT_CTS = 2;
        public static final int WAIT_DSR = 4;
        public static final int WAIT_ERR = 8;
        public static final int WAIT_RI = 0x10;
        public static final int WAIT_DATA_AVAILABLE = 0x20;
        public static final int WAIT_OUTPUT_BUFFER_EMPTY = 0x40;
    
    /** The 'handle' from the native part of the connection i.e. an index
     * in an array for port descriptions.
     */
    private int    nativeHandle = -1;
    /** The COM flowControl.
     */
    private int    flowControl = FLOWCONTROL_NONE;
    /** The COM port name (e.g. COM1 on Win32, ser1 on SCO UNIX).
     */
    private String portName = "";
    /** Tells if the communication port has been opened.
     */
    private boolean isOpened = false;
    /** The Semclaimer object for locking the COMM ports.
     */
    private SemClaimer theClaimer = null;

    /** indicator that Native load will only be performed once per process. */
    private static boolean isFirst = true;

    /** standard error texts */
    private static final String ERR0="port not yet opened.";

    
    /**
     * Constructor. Open a port with the specified name. The name of the
     * port depends on the operating system, e.g. "COM1" on Win32.
     * <P>
     * See the description of the three-argument constructor for more details.
     * @param portName name of the port to be opened
     * @exception CommException
     *          Error building the object
     *          <LI> (5) The device is in use (locked by other).
     */
    public Comm(String portName)
    throws CommException
    {
        // Defaults to a claim timeout of 1 and an empty caller name.
        this(portName,1,"");
    }

    /**
     * Constructor. 
     * Creates a port object. If 'portName' is not blank, immediately open a port with the specified name. 
     * The name of the port depends on the operating system, 
     * e.g. <b>"COM1"</b> on Win32.
     * <p>
     * The <b>claimTimeout</b> parameter is passed to the port lock and tells how long
     * the open operation will block waiting for port availability.
     * <br>
     * Exclusive access to the underlying port will be reserved for the owner of 
     * this object.
     * <br>
     * The <b>comName</b> parameter identifies the caller and is passed to the port lock.
     * <br>The port name can be blank (""). <b>In that case no port 
     * will be opened, and all operations will fail (e.g. write throws "port not yet opened.").</b>
     *
     * @param portName port to be opened.
     * @param claimTimeout timeout for claiming the port lock.
     * @param comName Name/identification of who's calling.
     * 
     * @exception CommException
     * Error in building object.
     * <LI> (5) The device is in use (locked by other).
     * <LI> (3) Error raw opening port.
     */
    public Comm(String portName, int claimTimeout, String comName)
    throws CommException
    {
        // the native library is only needed when a port is to be opened
        if (portName.length() > 0) {
          // A blank name never loads the library, so such an object can be built even where the
          // native library is absent.
          ConditionalLoadNative();
        }
        // blank port name: nothing is opened
        if( portName.length() == 0 ) return;
        //
        if( this.isOpened )
          {
            throw new CommException(COMM_E_OPENED,"port is already opened.");
          }
        try {
          // The lock name is built from the port name, so every Comm for "COM1" contends for the
          // same lock "WN-COMM-COM1".
          this.theClaimer = new SemClaimer("WN-COMM-"+portName);
        } catch (Exception e) {
          throw new CommException(COMM_E_BUSY,0,"cannot open port '"+portName+"', no instance for SemClaimer available.");
        }
        
        // The lock is claimed before Nopen, so the native open only happens while this object
        // holds the claim. A negative result is a negated error code.
        int result = theClaimer.claim(claimTimeout,comName);
        
        if (result < 0) {
          // After the SemClaimer exists, it is closed on every failure path, so a constructor that
          // throws does not keep it.
          theClaimer.close();
          throw new CommException(COMM_E_BUSY,-result,"cannot open port '"+portName+"', semClaimer resource busy");
        }
        /* result will hold either a handle (no error) or an error code */
        result = Comm.this.Nopen(portName);
        // A non-negative result is the handle; a negative one is a negated native error, reported
        // positive in the exception.
        if( result < 0 )
        {
            theClaimer.close();
            throw new CommException(COMM_E_OPEN,-result,"cannot open port '"+portName+"', Nopen error");
        }
        this.isOpened=true;
        // nativeHandle is a valid handle only while isOpened is true; it is -1 before opening and
        // after close.
        this.nativeHandle = result;
        this.portName = portName;
        return;
    }

    
        
    /**
     * Close the communications port. 
     * @exception CommException Error closing communication port. Exception error string will include native CommError string.
     *            <LI> (1) port not opened.
     *            <LI> (11) Error. See description for complete instructions.
     */
    public void close()
    throws CommException
    {
        // A second close on the same object throws COMM_E_OPENED.
        if( !isOpened )
        {
            throw new CommException(COMM_E_OPENED,ERR0);
        }
        // The native close runs first. If it fails, the method throws before touching the lock, so
        // the object stays open, the lock stays claimed and close can be called again.
        int result = Comm.this.Nclose(this.nativeHandle);
        if( result < 0 )
        {
            throw new CommException(COMM_E_NERROR,-result,"cannot close port '" + this.portName+"':"+Comm.this.NgetErrorString(this.nativeHandle));
        }
        // The claim is given up before the lock object itself is closed.
        this.theClaimer.release();
        this.theClaimer.close();
        this.isOpened = false;
        this.nativeHandle = -1;
        // After close, getPortName returns "[unassigned]", not the "" of an object that never
        // opened a port.
        this.portName = "[unassigned]";
    }
        
    /**
     * Indicate if a port is opened by this Comm class.
     * @return A boolean. True if the port is open, false if it's not.
     */
    public boolean getIsOpened()
    {
        return this.isOpened;
    }
    
    /**
     * Return port name associated to this object. e.g. returns "" if no port opened.
     * @return Port name (COM1..COM4 in a PC).
     */
    public String getPortName()
    {
        return this.portName;
    }

    /**
     * Read the baudrate from an open port.
     * @return Baudrate.
     * @exception CommException Invalid return value from native operation. Exception error string includes native CommError i.
     *            <LI> (1) port not opened.
     *            <LI> (11) Error. See description for complete instructions.
     */
    public int getBaudRate()
    throws CommException
    {
        // Every operation needs an open port. Before opening, after close, or with a blank name,
        // it throws COMM_E_OPENED without any native call.
        if( !this.isOpened )
        {
            throw new CommException(COMM_E_OPENED,ERR0);
        }
        int baudrate = Comm.this.NgetBaudRate(this.nativeHandle);
        if( baudrate < 0 )
        {
            // The native result is negated, so a native -5 is reported as native code 5, together
            // with the port's error text.
            throw new CommException(COMM_E_NERROR,-baudrate,"cannot read the baudrate for port '" + this.portName + "':"+Comm.this.NgetErrorString(this.nativeHandle));
        }
        return baudrate;
    }

    /**
     * Read the data bits number from a port communication settings.
     * @return Number of data bits.
     * @exception CommException Invalid return value from native operation. Exception error string includes native CommError i.
     *            <LI> (1) port not opened.
     *            <LI> (11) Error. See description for complete instructions.
     */
    public int getDataBits()
    throws CommException
    {
        if( !this.isOpened )
        {
            throw new CommException(COMM_E_OPENED,ERR0);
        }
        int dataBits = Comm.this.NgetDataBits(this.nativeHandle);
        if( dataBits < 0 )
        {
            throw new CommException(COMM_E_NERROR,-dataBits,"cannot read the DataBits for port '" + this.portName + "':"+Comm.this.NgetErrorString(this.nativeHandle));
        }
        return dataBits;
    }
        
    /**
     * Read the stop bit number from an open port.
     * @return Stopbits.
     * @exception CommException Invalid return value from native operation. Exception error string includes native CommError i.
     *     <LI> (1) port not opened.
     *     <LI> (11) Error. See description for complete instructions.
     */
    public int getStopBits()
    throws CommException
    {
        if( !this.isOpened )
        {
            throw new CommException(COMM_E_OPENED,ERR0);
        }
        int stopBits = Comm.this.NgetStopBits(this.nativeHandle);
        if( stopBits  < 0 )
        {
            throw new CommException(COMM_E_NERROR,-stopBits,"cannot read the StopBits for port '" + this.portName+"':"+Comm.this.NgetErrorString(this.nativeHandle));
        }
        return stopBits;
    }

    /**
     * Read the parity of an open port.
     * @return Parity.
     * @exception CommException Invalid return value from native operation. Exception error string includes native CommError i.
     *        <LI> (1) port not opened.
     *        <LI> (11) Error. See description for complete instructions.
     */
    public int getParity()
    throws CommException
    {
        if( !this.isOpened )
        {
            throw new CommException(COMM_E_OPENED,ERR0);
        }
        int parity = Comm.this.NgetParity(this.nativeHandle);
        if( parity < 0 )
        {
            throw new CommException(COMM_E_NERROR,-parity,"cannot read the Parity for port '" + this.portName + "':"+Comm.this.NgetErrorString(this.nativeHandle));
        }
        return parity;
    }

    /**
     * Read the CTS/RTS and XON/XOFF flowcontrol settings of an open port.
     * @return FlowControlMode
     * @exception CommException Invalid return value from native operation. Exception error string includes native CommError i.
     *        <LI> (1) port not opened.
     *        <LI> (11) Error. See description for complete instructions.
     */
    public int getFlowControlMode()
    throws CommException
    {
        if( !this.isOpened )
        {
            throw new CommException(COMM_E_OPENED,ERR0);
        }
        int flowControlMode = Comm.this.NgetFlowControlMode(this.nativeHandle);
        if( flowControlMode  < 0 )
        {
            throw new CommException(COMM_E_NERROR,-flowControlMode,"cannot read the FlowControlMode for port '" + this.portName + "':"+Comm.this.NgetErrorString(this.nativeHandle));
        }
        // This refreshes the cache that write and writeCOM use for the CTS check, so calling it
        // brings that check in line with the port.
        this.flowControl = flowControlMode;
        return flowControlMode;
    }

    /**
     * Check for other errors not catched by a normal return code.
     */
    private void checkOtherErrors(int result)
    throws CommException
    {
      // Throws for the first set flag, tested in the order overrun, parity, framing, break. Any
      // non-zero flag value counts as set, including a negative native result.
      if (Comm.this.NgetOverrunError(this.nativeHandle) != 0 ) {
        throw new CommException(COMM_E_NERROR,result,"COM overun error at port '" + this.portName + "':"+Comm.this.NgetErrorString(this.nativeHandle));
      }
      if (Comm.this.NgetParityError(this.nativeHandle) != 0 ) {
        throw new CommException(COMM_E_NERROR,result,"COM parity error at port '" + this.portName + "':"+Comm.this.NgetErrorString(this.nativeHandle));
      }
      if (Comm.this.NgetFramingError(this.nativeHandle) != 0 ) {
        throw new CommException(COMM_E_NERROR,result,"COM framing error at port '" + this.portName + "':"+Comm.this.NgetErrorString(this.nativeHandle));
      }
      if (Comm.this.NgetBreakInterrupt(this.nativeHandle) != 0 ) {
        throw new CommException(COMM_E_NERROR,result,"COM break interrupt  error at port '" + this.portName + "':"+Comm.this.NgetErrorString(this.nativeHandle));
      }
    }
      
    /**
     * Check for other errors not catched by a normal return code.
     */
    private int checkOtherErrorsCOM(int result)
    {
      // Returns -COMM_E_NERROR (-11) for the first set line error flag and 0 when none is set;
      // result is not used.
      if (Comm.this.NgetOverrunError(this.nativeHandle) != 0 ) {
        return -COMM_E_NERROR;
      }
      if (Comm.this.NgetParityError(this.nativeHandle) != 0 ) {
        return -COMM_E_NERROR;
      }
      if (Comm.this.NgetFramingError(this.nativeHandle) != 0 ) {
        return -COMM_E_NERROR;
      }
      if (Comm.this.NgetBreakInterrupt(this.nativeHandle) != 0 ) {
        return -COMM_E_NERROR;
      }
      return 0;
    }
      
    /**
     * Read a data buffer from the communication port. <b>offset</b> is the index
     * in the buffer where data insertion starts. 'maxlen' is the amount of data requested.
     * If the buffer passed to the native part is not large enough to hold the buffer,
     * an exception is thrown.
     *
     * @param buffer Data buffer, filled in with the incoming  data.
     * @param offset is the offset into the buffer at which to store the data.
     * @param maxlen is the length of data to be requested from the port.
     * @param timeout is the maximum number of milliseconds to wait for data. -1 means to wait for infinity.
     * @return The number of bytes that were readed from the native side.
     * @exception CommException
     *   <LI> (1) port not opened
     *   <LI> (11) native error
     *   <LI> (12) timeout
     *   <LI> (13) offset + len > sizeof(buffer)
     */
    public int read(byte buffer[], int offset, int maxlen, int timeout)
    throws CommException
    {
        if( !this.isOpened )
        {
            throw new CommException(COMM_E_OPENED,ERR0);
        }
        // This rejects requests that reach past the end of buffer, e.g. offset 8 with maxlen 4 on
        // a 10-byte buffer, since 12 > 10.
        if( offset + maxlen > buffer.length )
        {
            throw new CommException(COMM_E_PARAM,"offset + len > sizeof(buffer)");
        }
            // Only -1 means "no limit" and is mapped to Integer.MAX_VALUE milliseconds. Every
            // other value, including other negatives, is passed to the native side unchanged.
            if( timeout == -1 ) {
          timeout = Integer.MAX_VALUE;
        }
        int readedchars = Nread(this.nativeHandle,buffer,offset,maxlen,timeout);
        // This runs before the sign test, so a set line error flag is reported instead of a
        // timeout. A successful count such as 5 then appears as native code 5, and a timeout as
        // -21.
        checkOtherErrors(readedchars);
        if( readedchars < 0 )
        {
            // distinguish time out (native code -21) from all other errors...
            if( readedchars == -21 )
        {
          // Exceptions carry the negated native code, so a native -21 is reported as native code
          // 21 with COMM_E_TIMEOUT.
          throw new CommException(COMM_E_TIMEOUT,-readedchars,"cannot read from port,TIMEOUT '" + this.portName + "':"+Comm.this.NgetErrorString(this.nativeHandle));
        }
          throw new CommException(COMM_E_NERROR,-readedchars,"cannot read from port '" + this.portName + "':"+Comm.this.NgetErrorString(this.nativeHandle));
       }
        return readedchars;
    }

  /**
   * Read a data buffer from the communication port.
   * <P>
   * This method is the internal version of read; it returns negative
   * error codes instead of throwing exceptions.
   *
   * @param buffer Data buffer, filled in with the incoming  data.
   * @param offset is the offset into the buffer at which to store the data.
   * @param maxlen is the length of data to be requested from the port.
   * @param timeout is the maximum number of milliseconds to wait for data. -1 means to wait for infinity.
   * @return The number of bytes that were readed from the native side.
   */
  protected int readCOM(byte buffer[], int offset, int maxlen, int timeout) {
  
    if( !this.isOpened )
    {
      // The COM variants report a closed port as -COMM_E_OPENED (-1) instead of throwing.
      return -COMM_E_OPENED;
    }
    if( offset + maxlen > buffer.length )
    {
      return -COMM_E_PARAM;
    }
    if( timeout == -1 ) {
      timeout = Integer.MAX_VALUE;
    }
    int readedchars = Nread(this.nativeHandle,buffer,offset,maxlen,timeout);
    int readbuf = 0;
    // Line error flags are consulted only after a non-negative count, so here a native timeout
    // stays a timeout. This is the reverse of the order used in read.
    if (readedchars >= 0) {
        readbuf = checkOtherErrorsCOM(readedchars);
    }
    // Errors are returned negated rather than thrown. A native -21 gives -COMM_E_TIMEOUT (-12);
    // any other native failure or line error gives -COMM_E_NERROR (-11).
    if (readedchars < 0 || readbuf < 0) {
      // distinguish time out (native code -21) from all other errors...
      if( readedchars == -21 )
        {
          return -COMM_E_TIMEOUT;
        }
      return -COMM_E_NERROR;
     }
    return readedchars;

  }
        
    /**
     * Write a data buffer to the communication port.
     *
     * @param buffer Data buffer, holds the transmitted data.
     * @param offset is the offset into the buffer from which to start reading data to send
     * @param maxlen is the length of data to be sent from the port.
     * @param timeout is the maximum number of milliseconds to wait for the transfer.
     * @return The number of bytes that were written.
     * @exception CommException
     *            <LI> (1) port not opened
     *            <LI> (11) Hardware error. Error description(string) will include native code error.
     *            <LI> (11) CTS is low
     *            <LI> (12) timeout
     *            <LI> (13) offset + len > sizeof(buffer)
     */
    public int write(byte buffer[], int offset, int maxlen, int timeout)
    throws CommException
    {
        if( !this.isOpened )
        {
            throw new CommException(COMM_E_OPENED,ERR0);
        }
        if( offset + maxlen > buffer.length )
        {
            throw new CommException(COMM_E_PARAM,"offset + len > sizeof(buffer)");
        }
        int result;
        
        // flowControl is only the cached value from setSerialPortParams or getFlowControlMode.
        // Until one of them is called it stays FLOWCONTROL_NONE and CTS is not checked, whatever
        // mode the port actually has.
        if ((this.flowControl & FLOWCONTROL_RTSCTS_OUT) != 0 )  { // RTS/CTS output flow control: CTS must be high
          
          // CTS is read again on every write. A failed read throws with the negated native code.
          result = Comm.this.NgetCTS(this.nativeHandle);
          if (result < 0)
          {
            throw new CommException(COMM_E_NERROR,-result,"cannot get CTS signal line of port '" + this.portName+"'");
          } else {
            if (result == 0)
            {
              // result is 0 here, so this exception carries native code 0.
              throw new CommException(COMM_E_NERROR,-result,"CTS signal of port '" + this.portName+"' is low");
            }
          }
        }
            
        // Unlike read, the timeout is passed as given, so -1 is not mapped to Integer.MAX_VALUE
        // here.
        result = Comm.this.Nwrite(this.nativeHandle,buffer,offset,maxlen,timeout);
        
                // Line error flags are checked before the sign of result. A set overrun, parity,
                // framing or break flag is therefore thrown even when the write itself timed out
                // or failed, and the raw result is passed on as the native code.
                checkOtherErrors(result);
        
        if( result < 0 )
        {
        // distinguish time out (native code -21) from all other errors...
           if( result == -21 )
           {
              throw new CommException(COMM_E_TIMEOUT,-result,"cannot write to port,TIMEOUT '" + this.portName+ "':" + Comm.this.NgetErrorString(this.nativeHandle));
           }
            throw new CommException(COMM_E_NERROR,-result,"cannot write to port '" + this.portName+ "':" +Comm.this.NgetErrorString(this.nativeHandle));
        }
        return result;
    }
           
  /**
   * Write a data buffer to the communication port.
   * <P>
   * This method is the internal version of write; it returns negative
   * error codes instead of throwing exceptions.
   *
   * @param buffer Data buffer, holds the transmitted data.
   * @param offset is the offset into the buffer from which to start reading data to send
   * @param maxlen is the length of data to be sent from the port.
   * @param timeout is the maximum number of milliseconds to wait for the transfer.
   * @return The number of bytes that were written.
   */
  protected int writeCOM(byte buffer[], int offset, int maxlen, int timeout) {
  
    if( !this.isOpened )
    {
      return -COMM_E_OPENED;
    }
    if( offset + maxlen > buffer.length )
    {
      return -COMM_E_PARAM;
    }
        int result;
        
    if ((this.flowControl & FLOWCONTROL_RTSCTS_OUT) != 0 )  { // RTS/CTS output flow control: CTS must be high
          
          result = Comm.this.NgetCTS(this.nativeHandle);
      if (result < 0) {
        // A failed CTS read and a low CTS both map to -COMM_E_NERROR, so callers of writeCOM
        // cannot tell them apart.
        return -COMM_E_NERROR;
      } else {
            if (result == 0)
            {
        return -COMM_E_NERROR;
            }
          }
    }
          
        // The order is the same as in readCOM: a native error from Nwrite takes precedence over
        // pending line error flags.
        result = Comm.this.Nwrite(this.nativeHandle,buffer,offset,maxlen,timeout);
    int writebuf = 0;
    if (result >= 0) {
        writebuf = checkOtherErrorsCOM(result);
    }

    if (result < 0 || writebuf < 0) {
            // distinguish time out (native code -21) from all other errors...
            if( result == -21 )
        {
            return -COMM_E_TIMEOUT;
        }
      return -COMM_E_NERROR;
    }
    // On success the byte count from Nwrite is returned unchanged.
    return result;
  }

/**
     * Flush data from the indicated queue.
     * @param queue The queue(s) from which DataBuffer individual bytes are to be flushed.
     * @return The result of the native flush operation.
     * @exception CommException
     *         <LI> (1) port not opened
     *         <LI> (11) Hardware error. Error description(string) will include native code error.
     *         <LI> (12) timeout
     */
    public int flush(int queue)
    throws CommException
    {
        if( !this.isOpened )
        {
            throw new CommException(COMM_E_OPENED,ERR0);
        }
        int result = Comm.this.Nflush(this.nativeHandle,queue);
        // As in read and write, a pending line error flag is thrown before the flush result is
        // examined, with the unnegated result as native code.
        checkOtherErrors(result);
        if( result < 0 )
        {
            // distinguish time out (native code -21) from all other errors...
            if( result == -21 )
            {
              throw new CommException(COMM_E_TIMEOUT,-result,"cannot flush port,TIMEOUT '" + this.portName+ "':" + Comm.this.NgetErrorString(this.nativeHandle));
            }
            throw new CommException(COMM_E_NERROR,-result,"cannot flush to port '" + this.portName+ "':" +Comm.this.NgetErrorString(this.nativeHandle));
        }
        return result;
    }

    /**
     * Flush data from the indicated queue.
     * <P>
     * This method is the internal version of flush; it returns negative
     * error codes instead of throwing exceptions.
     *
     * @param queue - The queue(s).
     * @return 0 on success, a negative error code otherwise.
     *
     */
    protected int flushCOM(int queue)
    {
        if( !this.isOpened )
        {
            return -COMM_E_OPENED;
        }
        int result = Comm.this.Nflush(this.nativeHandle,queue);
        if (result >= 0) {
          // The check result replaces the native value. Success therefore always returns 0,
          // whatever Nflush returned, and a line error gives -COMM_E_NERROR (-11), which never
          // matches -21.
          result = checkOtherErrorsCOM(result);
    }
        if( result < 0 )
        {
            // distinguish time out (native code -21) from all other errors...
            if( result == -21 )
            {
              return -COMM_E_TIMEOUT;
            }
            return -COMM_E_NERROR;
        }
        return result;
    }

    
    /**
     * Clear any pending error status conditions.
     * @exception CommException
     *  <LI> (1) port not opened.
     *  <LI> (11) hardware error.
     */
    public void clearError()
    throws CommException
    {
        if( !this.isOpened )
        {
            throw new CommException(COMM_E_OPENED,ERR0);
        }
        int result = Comm.this.NclearError(this.nativeHandle);
        if( result < 0 )
        {
            throw new CommException(COMM_E_NERROR,-result, "cannot clear error of port '" + this.portName + "':"+Comm.this.NgetErrorString(this.nativeHandle));
        }
    }

    /**
     * Send a break on the port for a specified time.
     * @param millisecs Break duration time (ms).
     * @exception CommException
     *        <LI> (1) port not opened.
     *        <LI> (11) hardware failure (port in use, etc).
     */
    public void sendBreak(int millisecs)
    throws CommException
    {
        if( !this.isOpened )
        {
            throw new CommException(COMM_E_OPENED,ERR0);
        }
        // millisecs is passed to the native side without a range check.
        int result = Comm.this.NsendBreak(this.nativeHandle, millisecs);
        if( result < 0 )
        {
            throw new CommException(COMM_E_NERROR,-result,"cannot send break to port '" + this.portName + "':"+Comm.this.NgetErrorString(this.nativeHandle));
        }
    }

    /**
     * Configure a port.
     *
     * @param baudrate The baudrate
     * @param databits Number of databits
     * @param stopbits Number of stop bits
     * @param parity Parity
     * @param flowcontrolMode CTS/RTS and XON/XOFF flow control mode, the following parameter values can be used:
     *        <br>{@link #FLOWCONTROL_NONE}
     *        <br>{@link #FLOWCONTROL_RTSCTS_IN}
     *        <br>{@link #FLOWCONTROL_RTSCTS_OUT}
     *        <br>{@link #FLOWCONTROL_XONXOFF_IN}
     *        <br>{@link #FLOWCONTROL_XONXOFF_OUT}
     * @exception CommException Invalid return value from native operation. Exception error string will include native code error.
     *        <LI> (1) port not opened.
     *        <LI> (11) hardware failure (port in use, etc).
     */
    public void setSerialPortParams(int baudrate, int databits, int stopbits, int parity, int flowcontrolMode)
    throws CommException
    {
        if( !this.isOpened )
        {
            throw new CommException(COMM_E_OPENED,ERR0);
        }
        // The cache is set before the native call. After a failed call, write and writeCOM still
        // follow the requested mode rather than the port's real one.
        this.flowControl = flowcontrolMode;
        // All five values go to the native side without any range check here.
        int result = Comm.this.NsetSerialPortParams(this.nativeHandle,baudrate,databits,stopbits,parity,flowcontrolMode);
        if( result < 0 )
        {
            String msg = "cannot set communication parameters of port '" + this.portName + "'";
            throw new CommException(COMM_E_NERROR,-result,msg+":"+Comm.this.NgetErrorString(this.nativeHandle));
        }
    }

    /**
     * Set the state of signal line 'DTR (Data Terminal Ready)'.
     * @param enable If true then set the signal to 'on' state, else to 'off' state
     * @exception CommException
     *        <LI> (1) port not opened.
     *        <LI> (11) hardware failure (port in use, etc).
     */
    public void setDTR(boolean enable)
    throws CommException
    {
        if( !this.isOpened )
        {
            throw new CommException(COMM_E_OPENED,ERR0);
        }
        int result = Comm.this.NsetDTR(this.nativeHandle,enable);
        if( result < 0 )
        {
            throw new CommException(COMM_E_NERROR,-result,"cannot set DTR signal line of port '" + this.portName + "'");
        }
    }

    /**
     * Test the state of signal line 'DTR (Data Terminal Ready)'.
     * @exception CommException
     *        <LI> (1) port not opened.
     *        <LI> (11) hardware failure (port in use, etc).
     */
    public boolean getDTR()
    throws CommException
    {
        if( !this.isOpened )
        {
            throw new CommException(COMM_E_OPENED,ERR0);
        }
        int result = Comm.this.NgetDTR(this.nativeHandle);
        if( result < 0 )
        {
            throw new CommException(COMM_E_NERROR,-result,"cannot get DTR signal line of port '" + this.portName + "'");
        }
        // Any non-zero native value counts as on, not only 1. The other signal and error getters
        // follow the same rule.
        return ( result == 0 ) ? false : true;
    }

    /**
     * Test the state of signal line 'DSR (Data Set Ready)'
     * @exception CommException
     *        <LI> (1) port not opened.
     *        <LI> (11) hardware failure (port in use, etc).
     */
    public boolean getDSR()
    throws CommException
    {
        if( !this.isOpened )
        {
            throw new CommException(COMM_E_OPENED,ERR0);
        }
        int result = Comm.this.NgetDSR(this.nativeHandle);
        if( result < 0 )
        {
            throw new CommException(COMM_E_NERROR,-result,"cannot get DSR signal line of port '" + this.portName + "'");
        }
        return ( result == 0 ) ? false : true;
    }

    /**
     * Set the state of signal line 'RTS (Request To Send)'.
     * @param enable If true then set the signal to 'on' state, else to 'off' state.
     * @exception CommException
     *        <LI> (1)  port not opened.
     *        <LI> (11) hardware failure (port in use, etc).
     */
    public void setRTS(boolean enable)
    throws CommException
    {
        if( !this.isOpened )
        {
          throw new CommException(COMM_E_OPENED, ERR0);
        } else {
            int result = Comm.this.NsetRTS(this.nativeHandle,enable);
            if( result < 0 )
            {
                throw new CommException(COMM_E_NERROR,-result,"cannot set RTS signal line of port '" + this.portName + "'");
            }
        }
    }

    /**
     * Test the state of signal line 'RTS (Request To Send)'.
     * @exception CommException
     *        <LI> (1) port not opened.
     *        <LI> (11) hardware failure (port in use, etc).
     */
    public boolean getRTS()
    throws CommException
    {
        if( !this.isOpened )
        {
            throw new CommException(COMM_E_OPENED,ERR0);
        }
        int result = Comm.this.NgetRTS(this.nativeHandle);
        if( result < 0 )
            {
               throw new CommException(COMM_E_NERROR,-result,"cannot get RTS signal line of port '" + this.portName + "'");
            }
            return ( result == 0 ) ? false : true;
    }

    /**
     * Test the state of signal line 'CTS (Clear To Send)'.
     * @exception CommException
     *        <LI> (1) port not opened.
     *        <LI> (11) hardware failure (port in use, etc).
     */
    public boolean getCTS()
    throws CommException
    {
        if( !this.isOpened )
        {
            throw new CommException(COMM_E_OPENED,ERR0);
        }
        int result = Comm.this.NgetCTS(this.nativeHandle);
        if( result < 0 )
            {
               throw new CommException(COMM_E_NERROR,-result,"cannot get CTS signal line of port '" + this.portName + "'");
            }
            return ( result == 0 ) ? false : true;
    }

    /**
     * Test the state of signal line 'RI (Ring Indicator)'.
     * @exception CommException
     *        <LI> (1) port not opened.
     *        <LI> (11) hardware failure (port in use, etc).
     */
    public boolean getRI()
    throws CommException
    {
        if( !this.isOpened )
        {
            throw new CommException(COMM_E_OPENED,ERR0);
        }
        int result = Comm.this.NgetRI(this.nativeHandle);
        if( result < 0 )
        {
            throw new CommException(COMM_E_NERROR,-result,"cannot get RI (ring indicator) signal line of port '" + this.portName + "'");
        }
        return ( result == 0 ) ? false : true;
    }

    /**
     * Test the state of signal line 'CD (Carrier Detect)'.
     * @exception CommException
     *        <LI> (1) port not opened.
     *        <LI> (11) hardware failure (port in use, etc).
     */
    public boolean getCD()
    throws CommException
    {
        if( !this.isOpened )
        {
            throw new CommException(COMM_E_OPENED,ERR0);
        }
        int result = Comm.this.NgetCD(this.nativeHandle);
        if( result < 0 )
        {
            throw new CommException(COMM_E_NERROR,-result,"cannot get CD (ring indicator) signal line of port '" + this.portName + "'");
        }
        return ( result == 0 ) ? false : true;
    }

    /**
     * Get overrun error condition.
     * @exception CommException
     *        <LI> (1) port not opened.
     *        <LI> (11) hardware failure (port in use, etc).
     */
    public boolean getOverrunError()
    throws CommException
    {
        if( !this.isOpened )
        {
            throw new CommException(COMM_E_OPENED,ERR0);
        }
            // This reads the same flag that read, write and flush test after each native call.
            int result = Comm.this.NgetOverrunError(this.nativeHandle);
           if( result < 0 )
           {
              throw new CommException(COMM_E_NERROR,-result,"cannot get OverrunError of port '" + this.portName + "'");
           }
           return ( result == 0 ) ? false : true;
    }

    /**
     * Get parity error condition.
     * @exception CommException
     *        <LI> (1) port not opened.
     *        <LI> (11) hardware failure (port in use, etc).
     */
    public boolean getParityError()
    throws CommException
    {
        if( !this.isOpened )
            {
               throw new CommException(COMM_E_OPENED,ERR0);
            }
            int result = Comm.this.NgetParityError(this.nativeHandle);
            if( result < 0 )
            {
               throw new CommException(COMM_E_NERROR,-result,"cannot get ParityError of port '" + this.portName + "'");
            }
            return ( result == 0 ) ? false : true;
    }

    /**
     * Get framing error condition.
     * @exception CommException
     *        <LI> (1) port not opened.
     *        <LI> (11) hardware failure (port in use, etc).
     */
    public boolean getFramingError()
    throws CommException
    {
        if( !this.isOpened )
            {
               throw new CommException(COMM_E_OPENED,ERR0);
            }
            int result = Comm.this.NgetFramingError(this.nativeHandle);
            if( result < 0 )
            {
               throw new CommException(COMM_E_NERROR,-result,"cannot get FramingError of port '" + this.portName + "'");
            }
            return ( result == 0 ) ? false : true;
    }

    /**
     * Get break condition.
     * @exception CommException
     *        <LI> (1) port not opened.
     *        <LI> (11) hardware failure (port in use, etc).
     */
    public boolean getBreakInterrupt()
    throws CommException
    {
        if( !this.isOpened )
            {
               throw new CommException(COMM_E_OPENED,ERR0);
            }
            int result = Comm.this.NgetBreakInterrupt(this.nativeHandle);
            if( result < 0 )
            {
               throw new CommException(COMM_E_NERROR,-result,"cannot get BreakInterrupt of port '" + this.portName + "'");
            }
            return ( result == 0 ) ? false : true;
    }

    /**
     * Wait for an event from the port. The event mask is set in 'fdwEvt' as a set of one of more flags,
     * that OR'ed define the events to wait for.
     * @param fdwEvt The event interest mask, see WAIT_xxx parameters
     * @return The mask of the event that occured on the COMM port
     * @exception CommException
     *        <LI> (1) port not opened.
     *        <LI> (11) hardware failure (port in use, etc).
     *        <LI> (12) timeout.
     */
    public int waitForCommEvent(int fdwEvt)
    throws CommException
    {
        if( !this.isOpened )
            {
                throw new CommException(COMM_E_OPENED,ERR0);
            }
            // The returned mask is passed on unchanged, so it may hold several WAIT_ bits at once.
            int evtmask = Comm.this.NwaitForCommEvent(this.nativeHandle,fdwEvt);
            if( evtmask < 0 )
            {
                // native code -21 is a timeout
                if( evtmask == -21 )
                {
              throw new CommException(COMM_E_TIMEOUT,-evtmask,"cannot get NwaitForCommEvent of port '" + this.portName+ "', TIMEOUT:" +Comm.this.NgetErrorString(this.nativeHandle));
                }
                throw new CommException(COMM_E_NERROR,-evtmask,"cannot get NwaitForCommEvent of port '" + this.portName+ "':" +Comm.this.NgetErrorString(this.nativeHandle));
            }
            return evtmask;
    }

////////////////////////////////////////////////////////////////
// BEGIN NATIVE METHODS
////////////////////////////////////////////////////////////////

    /**
     * Open a port.
     * @param portName Name of the port to open
     * @return opened handle
     */
    private native int    Nopen         (String portName);
    /**
     * Close a previously open port
     * @param handle The handle addressing the port to close
     * @return 0 indicates success
     */
    private native int    Nclose        (int handle);
    /**
     * Read a data buffer from a previously opened port.
     * @param handle The handle addressing an open port.
     * @param buffer Data buffer, filled in with the incoming  data.
     * @param offset is the offset into the buffer at which to store the data.
     * @param maxlen is the length of data to be requested from the port.
     * @param timeout is the maximum number of milliseconds to wait for data.
     * @return The number of bytes that were read, or < 0 in case of an error.
     */
    private native int    Nread         (int handle, byte buffer[], int offset, int maxlen, int timeout);
    /**
     * Write a data buffer to the communication port.
     * @param handle The handle addressing an open port.
     * @param buffer Data buffer, holds the data to be written out to the port.
     * @param offset is the offset into the buffer from which to start reading data to send
     * @param maxlen is the length of data to be sent from the port.
     * @param timeout is the maximum number of milliseconds to wait for the transfer.
     * @return The number of bytes that were written, or < 0 in case of an error.
     */
    private native int    Nwrite        (int handle, byte buffer[], int offset, int maxlen, int timeout);
    /**
     * Flush data from the indicated queue.
     * @param handle The handle addressing an open port.
     * @param queue The queue(s) from which DataBuffer individual bytes are to be flushed
     * @return < 0 in case of an error.
     */
    private native int    Nflush        (int handle, int queue);

    /**
     * Read the baudrate from a previously opened port.
     * @param handle The handle addressing an open port.
     * @return The baudrate , or < 0 in case of an error
     */
    private native int    NgetBaudRate  (int handle);
    /**
     * Read the databits number from a previously opened port.
     * @param handle The handle addressing an open port.
     * @return The databits number  , or < 0 in case of an error.
     */
    private native int    NgetDataBits   (int handle);
    /**
     * Read the number of stop bits from a previously opened port.
     * @param handle The handle addressing an open port.
     * @return The number of stop bits , or < 0 in case of an error
     */
    private native int    NgetStopBits   (int handle);
    /**
     * Read the parity from a previously opened port.
     * @param handle The handle addressing an open port.
     * @return The parity , or < 0 in case of an error
     */
    private native int    NgetParity     (int handle);
    /**
     * Clear an error from a previously opened port.
     * @param handle The handle addressing an open port.
     * @return < 0 in case of an error
     */
    private native int    NclearError    (int handle);

    /**
     * Get explanation text for the last error with the port.
     * <P>
     * These strings can be useful while debugging, but are <b>NOT</b> suggested 
     * to be viewed by users.
     * 
     * @param handle The handle addressing an open port.
     * @return - String with explanation or "".
     */
    private native String NgetErrorString(int handle);
    /**
     * Send a break to a  previously opened port.
     * @param handle The handle addressing an open port.
     * @param duration Specifies the break period, in milliseconds.
     * @return < 0 in case of an error
     */
    private native int    NsendBreak      (int handle, int duration);
    /**
     * Reads the Flow control mode from a  previously opened port.
     * @param handle The handle addressing an open port.
     * @return Flowcontrol mode, e.g. FLOWCONTROL_RTSCTS_IN|FLOWCONTROL_RTSCTS_OUT, or < 0 in case of an error
     */
    private native int    NgetFlowControlMode(int handle);
    /**
     * Configure the port.
     * @param handle The handle addressing an open port.
     * @param baudrate The baudrate
     * @param databits Number of databits
     * @param stopbits Number of stop bits
     * @param parity Parity
     * @param flowcontrolMode CTS/RTS and XON/XOFF flow control mode
     * @return < 0 in case of an error
     */
    private native int    NsetSerialPortParams(int handle, int baudrate, int databits, int stopbits, int parity, int flowcontrolMode);
    /**
     * Set the 'DTR' signal.
     * @param handle The handle addressing an open port.
     * @param enable if true, set signal to 'on' state, else to 'off' state
     * @return < 0 in case of an error
     */
    private native int    NsetDTR  (int handle, boolean enable);
    /**
     * Get the 'DTR' signal.
     * @param handle The handle addressing an open port.
     * @return 0 for 'off', 1 for 'on'
     */
    private native int    NgetDTR  (int handle);
    /**
     * Set the 'RTS' signal.
     * @param handle The handle addressing an open port.
     * @param enable if true, set signal to 'on' state, else to 'off' state
     * @return < 0 in case of an error
     */
    private native int    NsetRTS  (int handle, boolean enable);
    /**
     * Get the 'RTS' signal.
     * @param handle The handle addressing an open port.
     * @return 0 for 'off', 1 for 'on'
     */
    private native int    NgetRTS  (int handle);
    /**
     * Get the 'CTS' signal.
     * @param handle The handle addressing an open port.
     * @return 0 for 'off', 1 for 'on'
     */
    private native int    NgetCTS  (int handle);
    /**
     * Get the 'DSR' signal.
     * @param handle The handle addressing an open port.
     * @return 0 for 'off', 1 for 'on'
     */
    private native int    NgetDSR  (int handle);
    /**
     * Get the 'RI' signal.
     * @param handle The handle addressing an open port.
     * @return 0 for 'off', 1 for 'on'
     */
    private native int    NgetRI   (int handle);
    /**
     * Get the 'CD' signal.
     * @param handle The handle addressing an open port.
     * @return 0 for 'off', 1 for 'on'
     */
    private native int    NgetCD   (int handle);
    /**
     * Get the overrun error condition.
     * @param handle The handle addressing an open port.
     * @return 0 for 'off', 1 for 'on'
     */
    private native int    NgetOverrunError(int handle);
    /**
     * Get the parity error condition.
     * @param handle The handle addressing an open port.
     * @return 0 for 'off', 1 for 'on'
     */

    private native int    NgetParityError(int handle);
    /**
     * Get the framing error condition.
     * @param handle The handle addressing an open port.
     * @return 0 for 'off', 1 for 'on'
     */

    private native int    NgetFramingError(int handle);
    /**
     * Get the break interrupt condition.
     * @param handle The handle addressing an open port.
     * @return 0 for 'off', 1 for 'on'
     */

    private native int    NgetBreakInterrupt(int handle);
    /**
     * Wait for an event from the port.
     * @param handle The handle addressing an open port.
     * @param fdwEvt The event interest mask, see WAIT_xxx parameters
     * @return The mask of the event that occured on the port
     *
     */
    private native int    NwaitForCommEvent(int handle, int fdwEvt);

////////////////////////////////////////////////////////////////
// END NATIVE METHODS
////////////////////////////////////////////////////////////////
    
    /** 
     * Display complete port name and if port is open or not.
     * @return 'String' description.
     * @see Object#toString()
     */
    public String toString()
    {
        return(new StringBuffer().append("....jpos.comm.Comm(portName= ").append(this.portName).append(", opened=").append(this.isOpened).append(")").toString());
    }

  /**
   * Load the native COM-Port library if this has not already previously happened.
   */
  private void ConditionalLoadNative() {

    // isFirst is static, so the load is attempted at most once per process, by the first Comm with
    // a non-blank name.
    if(isFirst) {
      try {
        // Load failures are only printed, never thrown, so the constructor goes on to SemClaimer
        // and Nopen regardless.
        System.loadLibrary("WNJPosComm2Java");
      } catch (SecurityException e) {
        System.out.println("SecurityException : cannot load library WNJPosComm2Java, " + e.getMessage());
      } catch (UnsatisfiedLinkError e) {
        System.out.println("UnsatisfiedLinkError : cannot load library WNJPosComm2Java, " + e.getMessage());
      }
      // isFirst is cleared even when loading failed. A failed load is not retried, and later
      // native calls then throw UnsatisfiedLinkError.
      isFirst = false;
    }
  }
}
