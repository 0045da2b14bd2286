package com.wn.retail.loadutil.dfux.serial;

import com.wn.retail.jpos.comm.Comm;
import com.wn.retail.jpos.comm.CommException;

/**
 * Implementation of an IO handler based on a serial port. Input data is read
 * by a separate thread and collected in an input buffer.
 *
 */
public class IOHandlerImpl implements IOHandler
{

	/** the full port name */
    private String                    port            = null;
    /** reader thread (serial comm is not completely async with jpos) */
    private ReadThread                readThread      = null;
    /** the serial port */
    private Comm                      rs232           = null;
    /** serial port params */
    private int                       baudrate;
    /** serial port params */
	private int                       databits;
    /** serial port params */
	private int                       parity;
    /** serial port params */
	private int                       stopbits;
    /** serial port params */
	private int                       flowcontrol;

	/** Buffer for all read data */
	private byte[]                    inputBuffer     = new byte[0];
	/** Sync object for the inputBuffer */
	private Object                    syncInputBuffer = new Object();
	
	
    /**
     * Sets the serial port name (like <code>COM1</code> or <code>/dev/ttyS0</code>).<br>
     * The method must be called before <code>open()</code> is called.
     * @param p  Port name
     */
    public void setPort(String p)
    {
        port = p;
    }
    
	
    /**
     * Sets the parameters for serial communication. The method must be
     * called before <code>open()</code> is called. 
     * 
     * @param baudrate     BAUD rate
     * @param databits     number of data bits
     * @param parity       parity setting
     * @param stopbits     stop bits setting
     * @param flowcontrol  flow control setting
     * @throws Exception
     */
    public void setSerialPortParams(int baudrate, int databits, int parity, int stopbits, int flowcontrol) throws Exception
    {
        // Values are only stored and are applied in open(), so changes made after open() do not
        // reach the open port.
        this.baudrate = baudrate;
        this.databits = databits;
        this.parity = parity;
        this.stopbits = stopbits;
        this.flowcontrol = flowcontrol;
    }
	
	
	/**
	 * Writes data to the device.
	 * Blocks until all data is sent or timeout occurs.
	 * 
	 * @param buffer   Data that is to be send.
	 * @param timeout  Timeout in ms to send all data
	 */
	public void write(byte[] buffer, int timeout) throws LUException
	{
		try
		{
			// Logged before sending, so a null buffer fails here with a NullPointerException and
			// never reaches the port.
			logData("IO OUT >> ", buffer, buffer.length);
			rs232.write(buffer, 0, buffer.length, timeout);
		}
		catch (CommException ex)
		{
			ex.printStackTrace();
			// Only the message is carried over; the CommException is not attached as cause.
			throw new LUException(ex.getMessage());			
		}
	}


	/**
	 * Reads a given number of data from the device.
	 * 
	 * @param count      Number of bytes that should be returned 
	 * @param timeout    Timeout in milliseconds to wait for <code>count</code> bytes. The
	 *                   Timeout only applies to blocking IO.
	 *                   
	 * @return           If the timeout is expired, an array with less bytes then requested
	 *                   may be returned. At least an empty array will be returned in any case.  
	 */
	public byte[] read(int count, int timeout)
	{
		// The deadline is fixed at entry. With timeout 1000 started at 5000 and woken at 5300, the
		// next wait is 700 ms. A timeout of 0 or less never waits.
		long waitTime  = timeout;
		long startTime = System.currentTimeMillis();
		byte[] ret;
		
		synchronized (syncInputBuffer)
		{
		    // Loops because wait() can return early: by the reader thread's notify after each
		    // chunk, by interrupt, or spuriously. The byte count is rechecked each time.
		    while ((inputBuffer.length < count) && (waitTime > 0))
		    {
		        try
		        {
		        	syncInputBuffer.wait(waitTime);
		        }
		        catch (InterruptedException ex) {}

		        long now = System.currentTimeMillis();
		        if (now >= startTime)
		        	waitTime = startTime + timeout - now;
		        else
		        {
		        	// clock went backwards: stop waiting
		        	System.out.println("Time  =  "+ now + " / "+startTime);
		        	waitTime = -1;
		        }
		    }
	
		    // Returns a copy of the whole buffer, which may hold more or fewer than count bytes.
		    // Reading does not consume data; only clearInput() empties the buffer.
		    ret = new byte[inputBuffer.length];
			System.arraycopy(inputBuffer, 0, ret, 0, ret.length);
		}
		
		return (ret);
	}
	
	
	/**
	 * Clears the input buffer.
	 */
	public void clearInput()
	{
		synchronized (syncInputBuffer)
		{
			inputBuffer = new byte[0];
		}
	}
	

	/**
	 * Opens the needed communication port. <br>
	 * This implementation uses 2 threads: 1 thread only reads and saves the input
	 * data (from the terminal), the 2nd does all the rest.
	 * 
	 * @throws Exception If opening did not work.
	 */
	public void open() throws Exception
	{
	    // Uses the name and parameters stored by setPort() and setSerialPortParams(); this is the
	    // only place they are read.
	    rs232 = new Comm(port);
	    try
	    {
	        rs232.setSerialPortParams(baudrate, databits, stopbits, parity, flowcontrol);
	    }
	    catch (Exception ex)
	    {
	        try
	        {
	            rs232.close();
	        }
	        catch (CommException e)
	        {
	            e.printStackTrace();
	        }
	        throw ex;
	    }
	    
	    // The reader thread starts only after the port is configured, since it uses rs232 at once.
	    readThread = new ReadThread();
	    readThread.start();
	}
	

	/**
	 * Closes the communication port. <br>
	 * This implementation stops the read data thread and closes the serial port.
	 */
	public void close()
	{
		readThread.shouldFinish = true;

        synchronized (readThread)
        {
            readThread.notify();
        }

        try
	    {
	    	// The reader checks shouldFinish only after its current 250 ms read or error pause, so
	    	// this can block that long. The port is then not closed under a running read.
	    	readThread.join();
	    }
	    catch (InterruptedException ex) {}

        try
        {
            rs232.close();
        }
        catch (CommException e)
        {
            e.printStackTrace();
        }
	}
	

	
	/**
	 * The data read thread is responsible for continuously read all input data 
	 * from the device, and add this data to the input buffer.<br>
	 * Each read waits up to 250ms for data; after an error it pauses 250ms.
	 *
	 */
	private class ReadThread extends Thread
	{
		private volatile boolean shouldFinish = false;
		
		public ReadThread()
		{
		}
		
		public void run()
		{
			// Each pass appends at most 10 bytes to the input buffer.
			byte[] readBuffer = new byte[10];
			
			while (!shouldFinish)
			{
				int count;
								
				try
				{
					// DTR and RTS are reasserted before every read.
					rs232.setDTR(true);
					rs232.setRTS(true);
					count = rs232.read(readBuffer, 0, readBuffer.length, 250);
					
					if (count > 0)
					{
						logData("IO IN  << ", readBuffer, count);
						
						synchronized (syncInputBuffer)
						{
							// Grows by copying, so each chunk copies the whole buffer and the cost
							// rises with the buffered size until clearInput() is called.
							byte[] tmpBuffer = new byte[inputBuffer.length + count];
							
							System.arraycopy(inputBuffer, 0, tmpBuffer, 0, inputBuffer.length);
							System.arraycopy(readBuffer, 0, tmpBuffer, inputBuffer.length, count);
							inputBuffer = tmpBuffer;
							
							// Wakes one thread waiting in read(), which then rechecks whether
							// enough bytes have arrived.
							syncInputBuffer.notify();
						}
					}
				}
				catch (CommException e)
				{
				    // error code 12: read timeout
				    if (e.getErrorCode() == 12)
				    {
				        // try again, no error handling
				    }
				    else
                    {
				        e.printStackTrace();
				        try
				        {
				            rs232.clearError();
				        }
                        catch (CommException e1)
                        {
                            e1.printStackTrace();
                        }
                        // take time for error corrections
                        try
                        {
                            Thread.sleep(250);
                        }
                        catch (Exception ee)
                        {}
                    }
				}
			}
		}
	}
	
	
	/**
	 * Dumps the given data to standard output.
	 * 
	 * @param cmd  String command that should be printed
	 * @param d    Binary data that should be printed.
	 * @param len  Number of bytes to be printed (data in a buffer can be longer!).
	 */
 	private void logData(String cmd, byte[] d, int len)
	{
		// Locks on this so that lines from the reader thread and from write() are built and
		// printed one at a time.
		synchronized (this)
		{
			System.out.println(cmd+byteArray2HexString(d, len));
		}
	}
	
	
	/**
	 * Returns the bytes as a hex coded string. 
	 * 
	 * @param b    Bytes to be converted.
	 * @param len  Max number of bytes that should be converted.
	 * @return The String containing the hex coded bytes.
	 */
	public static String byteArray2HexString(byte[] b, int len)
	{
		if (b == null)
			return ("null");
		
		String ret = "";
		
		for (int i = 0; i < b.length; ++i)
		{
			if (i >= len)
				break;
			
			// Masking turns a negative byte into 0..255, and hex is not zero padded: 0x0A prints
			// as "xA " and -1 as "xFF ".
			ret += "x"+Integer.toHexString(b[i] & 0x000000ff).toUpperCase() + " ";
			// At most 17 bytes are shown: the byte at index 16 is printed, then "..." is appended
			// and the loop stops.
			if (i > 15)
			{
				ret += "...";
				break;
			}
		}
		
		return (ret);
	}
}
