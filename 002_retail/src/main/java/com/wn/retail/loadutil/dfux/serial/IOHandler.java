package com.wn.retail.loadutil.dfux.serial;

/**
 * Interface to the terminal IO handler, which is 
 * responsible for the communication to the device.
 *
 */
public interface IOHandler
{
	
	/**
	 * Writes data to the device.
	 * 
	 * @param buffer   Data that is to be send.
	 * @param timeout  Timeout in ms to send all data
	 */
	public void write(byte[] buffer, int timeout) throws LUException;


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
	public byte[] read(int count, int timeout);
	
	/**
	 * Clears the input buffer.
	 */
	void clearInput();

	/**
	 * Opens the needed communication port. 
	 * 
	 * @throws Exception If the port can not be opened.
	 */
	public void open() throws Exception;

	/**
	 * Closes the communication port.
	 */
	public void close();
}
