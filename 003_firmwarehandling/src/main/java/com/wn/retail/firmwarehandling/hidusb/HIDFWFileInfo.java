package com.wn.retail.firmwarehandling.hidusb;

import java.io.File;
import java.io.FileInputStream;

/**
 * <p>
 * This class encapsulates the details of the processed HIDflash firmware files.
 * </p>
 * 
 */
public class HIDFWFileInfo {
	/**
	 * Version Control Revision: $Revision: 4554 $
	 */
	public static final String SVN_REVISION = "$Revision: 4554 $";
	
	/**
	 * Version Control Date: $Date:: 2011-04-07 18:04:00#$
	 */
	public final static String SVN_DATE     = "$LastChangedDate:: 2011-04-07 18:04:00#$";

	private byte[] data       = null;
	private int pid           = 0;
	private String fileVersion= "";
	private File file         = null;

	/**
	 * <p>
	 * Constructs an HIDFWFileInfo object.
	 * </p>
	 * @param filename file that will be read.
	 * @throws FLUpdException if an error occured
	 */
	public HIDFWFileInfo(String filename)
	throws FLUpdException
	{
		super();
		// All fields are filled here. A file that fails validation throws before construction
		// completes, so callers never get a half-parsed object.
		readFileAndValidate(filename);
	}

	/**
	 * Return binary data representing the firmware update.
	 * @return data
	 */
	public byte[] getFileData() {
		return data;
	}
	
	/**
	 * Return the product id that is stored within the firmware file.
	 * @return product id that is stored within the firmware file.
	 */
	public int getProductID() {
		return pid;
	}
	
	/**
	 * Return the version string that is stored within the firmware file.
	 * @return version string that is stored within the firmware file.
	 */
	public String getFileVersion() {
		return fileVersion;
	}
	
	/**
	 * Return the firmware file.
	 * @return firmware file.
	 */
	public File getFile() {
		return file;
	}

	// ------------------------------------------------------------------
	// private helpers
	// ------------------------------------------------------------------

	/**
	 * <ul>
	 * <li> pid = <code>data[0..3]</code> (4 hex digits) </li>
	 * <li> version = <code>data[4..7]</code> </li>
	 * <li> block(s) = <code>data[8,...]</code>, each block is skipped by its first byte + 4 </li>
	 * <li> a block starting with <code>0</code> ends the blocks, followed by 3 more bytes up to the end of file </li>
	 * </ul>
	 * 
	 * @param filename
	 * @throws FLUpdException
	 */
	private void readFileAndValidate(String filename)
	throws FLUpdException
	{
		int i;
		
		// --- validate input parameter and try open  file
		if ((filename == null) || (filename.length() < 1)) {
			// Error codes used below: 0 for a bad parameter, 5 for file access problems, 1 for a
			// malformed file.
			throw new FLUpdException(0, "invalid parameter 'filename' (==null || length<1)");
		}
		
		// get file descriptor
		this.file = new File(filename);
		
		FileInputStream fis = null;
		int len;
		try {
			// --- check for existence
			if (file.exists() == false) {
				throw new Exception("specified file '"+filename+"' does not exist");
			}
			// --- check for file
			if (file.isFile() == false) {
				throw new Exception("specified file '"+filename+"' is not a file");
			}
			// --- get size and setup read buffer
			len = (int)file.length();
			data = new byte[len];
		} catch (SecurityException se) {
			throw new FLUpdException(5, "security problems while reading file: "+se.getMessage(), se);
		} catch (Exception e) {
			throw new FLUpdException(5, "cannot read file: "+e.getMessage(), e);
		}

		try {
			// --- open stream, read and check size
			fis = new FileInputStream(file);
			// One read() call must fill the whole buffer. A short read is reported as an error and
			// is not retried.
			if (fis.read(data) != len) {
				throw new Exception("unexpected file length");
			}
		} catch (SecurityException se) {
			throw new FLUpdException(5, "security problems while reading file: "+se.getMessage(), se);
		} catch (Exception e) {
			throw new FLUpdException(5, "cannot read file: "+e.getMessage(), e);
		} finally {
			// --- ensure to close file
			try {
				fis.close();
			} catch (Exception e) {}
		}


		// --- extract pid
		int index = 0; // index from start to parse data
		// The smallest accepted file is 11 bytes: 4 pid digits and 4 version characters, then a
		// zero marker at index 8 with 8 + 3 == 11.
		if (len < 11) {
			// with less than 11 data we'll never have min. one block with 1 byte and a CRC check sum
			throw new FLUpdException(1, "invalid file size");
		}
		try {
			// The four characters are read as hex, for example "0402" gives 1026. The bytes are
			// decoded with the platform default charset.
			pid = Integer.parseInt(new String(data, index, 4), 16); // pid has 4 digits
			index+=4;
		} catch (NumberFormatException nfe) {
			throw new FLUpdException(1, "file contains invalid vendor id: "+nfe.getMessage());
		}

		// --- check file version
		for (i=index; i<index+4; i++) {
			// Only bytes 32..127 are accepted. Java bytes are signed, so values above 127 arrive
			// negative and fail the first test.
			if ((data[i]<32) || (data[i] > 127)) {
				throw new FLUpdException(1, "file contains invalid file version");
			}
		}
		fileVersion = new String(data, index, 4); // read 4 bytes from 'data' starting at position 'index' (right after the pid)
		index+=4;

		// --- read content blocks
		while (index<len) { // read until end of data block reached
			// read type
			if (data[index] == 0) { // type = '00' indicates end of actual blocks
				// exactly 3 more bytes must follow up to the end of file
				if ((index+3) == len) {
					// looks good
					return;
				} else { // end of file not yet reached but end of block found
					throw new FLUpdException(1, "invalid file length");
				}
			} else { // block type != 0x0 -> regular data block
				// block size = first byte + 4
				int n = 0;
				// The first byte is read unsigned, so a block spans 4 to 259 bytes. For example, a
				// first byte of 0x10 advances index by 20.
				n = (data[index] & 0xff) + 3 + 1;
				// check length
				if ((index+n)>len) {
					throw new FLUpdException(1, "invalid file length");
				}
				// jump to next block
				index = index+n;
			}
		}
		// end of data reached without end block
		throw new FLUpdException(1, "invalid file length");
	}

}
