package com.wn.retail.firmwarehandling.dfux.serial;

import com.wn.retail.jpos.comm.Comm;
import com.wn.retail.jpos.comm.CommException;

import java.util.Vector;

public class IOHandlerImpl implements IOHandler  {

  private String port = null; 
  private ReadThread readThread = null; 
  private Comm rs232 = null;
  private int baudrate;
  private int databits;
  private int parity;
  private int stopbits;
  private int flowcontrol;

  /**
   * The reader thread only appends to this buffer. read() copies it without removing bytes, so
   * only clearInput() empties it.
   */
  private byte[] inputBuffer = new byte[0];
  private Object syncInputBuffer = new Object();
  
  private ILogger logger = null;

  /**
   * Sets whether there must be a check of DSR high state before sending data.
   */
  private boolean isDsrOutProtocol = true;
  /**
   * Sets the limit of bytes a write command tries to send in one write call.
   * Default value = 256
   */
  private int maxOutPackageSize = 256;
  /**
   * Entries are stored as "name=value". Only MAX_OUT_PACKAGE_SIZE is evaluated, and only in
   * open(), so it must be added before opening. A non-numeric value keeps 256.
   */
  private Vector additionalConfiguration = new Vector();
  
  /**
   * Sets the string identifying the port, for example "COM1".
   * 
   * @param port
   */
  public void setPort(String port) {
    this.port = port;
  }

  
  /**
   * Sets a Logger instance implementing the ILogger interface, so that
   * the class can log operations.
   * 
   * @param logger
   */
  public void setLogger(ILogger logger) {
    synchronized (this) {
      this.logger = logger;
    }
  }
  
  /**
   * Sets the parameters for serial communication
   * 
   * @param ibaudrate - baudrate to transfer data with (9600, 19200 etc.)
   * @param idatabits - amount of databits in data packages
   * @param iparity - the setting for the parity
   * @param istopbits - amount of stopbits in data packages
   * @param iflowcontrol - method of flowcontrol used for transfer
   * 
   * @throws Exception e - if the parameters could not be set
   */
  public void setSerialPortParams(int ibaudrate, int idatabits,
          int iparity, int istopbits, int iflowcontrol) throws Exception {
    this.baudrate = ibaudrate;
    this.databits = idatabits;
    this.parity = iparity;
    this.stopbits = istopbits;
    this.flowcontrol = iflowcontrol;
  }
  
  /**
   * Sets additional configurations
   * 
   * @param name
   * @param value
   */
  public void setAdditionalConfiguration(String name, String value){
    additionalConfiguration.add(name+"="+value);
  }

  /**
   * Write bytes to the port.
   * <p />
   * Before each package the DSR line is checked; if it is low, it is
   * waited once for it going high.
   *   
   * @param buf - the bytes to write
   * @param timeout - the timeout in milliseconds for each write call
   * @throws LUException
   */
  public void write(byte[] buf, int timeout) throws LUException {
    // The DSR wait happens at most once per low phase. If DSR is still low after that 5 s wait,
    // the remaining chunks are written anyway. Seeing DSR high re-arms the wait.
    boolean dsrWaited = false;
    int written = 0;
    logData("IO OUT >> ", buf, buf.length);

    try {
      while (written < buf.length) {
        boolean dsr = rs232.getDSR();
        // wait for the DSR signal before writing
        if(isDsrOutProtocol && !dsr) {
          if(!dsrWaited) {
            logger.log(" dsr = false; waiting...");
            waitForDsrSignal(5000);
            dsrWaited = true;
          } else {
            logger.log(" dsr = false; ignore...");
          } 
        } else {
          dsrWaited = false;
        }
      
        // write at most maxOutPackageSize bytes per call
        int byteCount = buf.length - written;
        if (byteCount > maxOutPackageSize) {
          byteCount = maxOutPackageSize;
        }
        logger.log(new StringBuffer(" writing ").append(byteCount).append(" byte(s) data..."));
        rs232.write(buf, written, byteCount, timeout);
        written += byteCount;
      }
    } catch (CommException e) {
      logException("write failed (written=" + written + "): ", e);
      throw new LUException(e.getMessage());
    }
  }
  
  
  private void waitForDsrSignal(int timeout) throws CommException {
    int interval = 25;
    // For 5000 ms this gives 5000 / 25 + 1 = 201 polls, about 5 s. The method returns silently if
    // DSR never rises.
    int retries = timeout / interval + 1;
    for (int i = 0; i < retries; i++) {
      if(rs232.getDSR()) {
        break;
      }
      try {
        Thread.sleep(interval);
      } catch (InterruptedException e) {};    
    }
  }
  
  /**
   * Read bytes from the specified port.
   * 
   * @param numBytes - the count of bytes to wait for
   * @param timeout - timeout for reading in milliseconds
   * @return a copy of all bytes received so far, once numBytes are available
   *  or the timeout has expired
   */
  public byte[] read(int numBytes, int timeout) {
    // The method returns once numBytes are buffered or the timeout ends. The result can be shorter
    // or longer than numBytes. A timeout of 0 or less returns immediately.
    long timeExpire = timeout;
    long timeStart = System.currentTimeMillis();

    byte[] tmpbuff = null;
    synchronized (syncInputBuffer) {
      while (inputBuffer.length < numBytes && timeExpire > 0) {
        try {
          // wait() can return early, for example on each notify from the reader, so the remaining
          // time is recomputed. A clock that moves backwards ends the wait.
          syncInputBuffer.wait(timeExpire);
        } catch (InterruptedException e) {}
        long current = System.currentTimeMillis(); 
        if (current >= timeStart) {
          timeExpire = timeStart + timeout - current;
        } else {
          timeExpire = -1;
        }
      }
      tmpbuff = new byte[inputBuffer.length];
      System.arraycopy(inputBuffer, 0, tmpbuff, 0, tmpbuff.length);
    }
    return tmpbuff;
  }
  
  public void clearInput() {
    synchronized (syncInputBuffer) {
      inputBuffer = new byte[0];
    }
  }

  /**
   * Opens a connection to the port
   * 
   * @throws Exception - if the connection could not be opened
   */
  public void open() throws Exception {
    
    try {
      // Comm takes stopbits before parity, which is the reverse of this class's setter order.
      rs232 = null;
      rs232 = new Comm(port);
      rs232.setSerialPortParams(baudrate,databits,stopbits,parity,flowcontrol);
    } catch (CommException e) {
      logger.log("IO creating Comm instance failed: errorCode=" + e.getErrorCode()
          + ", nativeErrorCode=" + e.getNativeErrorCode() + ", message=" + e.getMessage(), e);
      if (rs232 != null) {
        try {
          rs232.close();
        } catch (CommException ce) {
          // ignore
        }
      }
      throw e;
    }

    for (int i = 0; i < additionalConfiguration.size(); i++) {
      if(((String)additionalConfiguration.elementAt(i)).startsWith("MAX_OUT_PACKAGE_SIZE=")) {
        String strMaxOutPackSize = ((String)additionalConfiguration.elementAt(i)).substring("MAX_OUT_PACKAGE_SIZE=".length());
        try {
          maxOutPackageSize = Integer.parseInt(strMaxOutPackSize);  
        } catch (Exception e) {
        }
      }
    }
    logger.log("IO additionalConfiguration: isDsrOutProtocol  = " + isDsrOutProtocol);
    logger.log("IO additionalConfiguration: maxOutPackageSize = " + maxOutPackageSize);

        
    // The reader starts last, so it never uses the port before it is configured.
    readThread = new ReadThread();
    readThread.start();

  }
 
    private class ReadThread extends Thread {
        private volatile boolean shouldFinish = false;

        public ReadThread() {
        }

        public void run() {
            byte[] buffer = new byte[10];
            while (!shouldFinish) {
                try {
                    // keep DTR and RTS asserted, failures are ignored
                    try {
                        rs232.setDTR(true);
                    } catch (Exception e) {
                    }
                    try {
                        rs232.setRTS(true);
                    } catch (Exception e) {
                    }

                    // The 250 ms read timeout bounds how long the thread takes to notice
                    // shouldFinish.
                    int n = rs232.read(buffer, 0, buffer.length, 250);
                    if (n > 0) {
                        logData("IO IN  << ", buffer, n);
                        synchronized (syncInputBuffer) {
                            byte[] newInBuff = new byte[inputBuffer.length + n];
                            System.arraycopy(inputBuffer, 0, newInBuff, 0, inputBuffer.length);
                            System.arraycopy(buffer, 0, newInBuff, inputBuffer.length, n);
                            inputBuffer = newInBuff;
                            // This wakes a read() that is waiting for more bytes.
                            syncInputBuffer.notify();
                        }
                    }
                } catch (CommException e) {
                    // error code 12 is ignored silently
                    if (e.getErrorCode() != 12) {
                        logException("read failed: ", e);
                        try {
                            rs232.clearError();
                        } catch (CommException ce) {
                            // ignore
                        }
                        try {
                            Thread.sleep(250);
                        } catch (Exception e2) {
                            // ignore
                        }
                    }
                }
            }
        }
    }
  
  /**
   * Close connection to port.
   * 
   */
  public void close() {  
    // The port is closed only after the reader has ended, so the reader never reads from a closed
    // port.
    readThread.shouldFinish = true;
    synchronized (readThread) {
      readThread.notify();
    }
    try {
      readThread.join();
    } catch (InterruptedException e3){};
    
    try {
      rs232.close(); 
    } catch (CommException e) {}
  }
  
  

  private void logData(String prefix, byte[] array, int len) {
    // The logger is read under the same lock setLogger() uses.
    synchronized (this) {
      if (logger != null) {
        logger.log(new StringBuffer(prefix)
            .append(byteArray2HexString(array, len)));
      }
    }
  }
  
  private void logException(String msg, Exception e) {
    synchronized (this) {
      if (logger != null) {
        logger.log(new StringBuffer(msg)
            .append(e.getMessage()), e);
      }
    }
  } 
  
  /**
   * At most 17 bytes are shown. For 20 bytes, indices 0 to 16 are printed, followed by "...(3
   * more)". The count is based on max, not on the array length.
   */
  public static String byteArray2HexString(byte[] array, int max) {
    if (array == null)
      return "null";
    String retVal = "";
    for (int i = 0; i<array.length && i < max; i++) {
      retVal += "x" + Integer.toHexString(array[i] & 0xFF).toUpperCase() + " ";
      
      if (i > 15) {
        retVal += "...("+(max-i-1)+" more)";
        break;
      }
    }
    return retVal;
  }
}
