/*
 * Wraps two printer links, a USB device object and a serial Comm port, behind int or boolean
 * status calls. Both links share the 500-byte inputBuffer and its count inputLength: each read
 * method resets inputLength and then fills the buffer, so callers must take the bytes after one
 * read and before the next. USB calls turn driver results into this class's negative USB_ERROR
 * codes and catch every exception as USB_ERROR_UNKNOWN. Serial calls return booleans or byte
 * counts and pass CommException to error(). openUSB or openPort has to succeed before the other
 * calls of that link.
 */
package com.wn.retail.jpos.printertools;

import com.wn.retail.jpos.comm.Comm;
import com.wn.retail.jpos.comm.CommException;
import com.wn.retail.jpos.usb.WNPOSUSB;

public class PrinterUtilsIO implements PrinterUtilsConsts {
	private Comm comport;

	WNPOSUSB usb = null;

	/**
	 * Number of valid bytes at the start of inputBuffer after the latest read; writes never change
	 * it.
	 */
	int inputLength = 0;

	/**
	 * Single receive buffer for every USB and serial read, so any new read overwrites what the
	 * last one left.
	 */
	byte inputBuffer[] = new byte[500];
	
	/**
	 * Driver codes in this list pass through unchanged, and any other negative result becomes
	 * USB_ERROR_UNKNOWN. Only this class produces USB_ERROR_OPENED and USB_ERROR_NOT_OPENED.
	 */
	static final int USB_ERROR_TIMEOUT = -1;
	static final int USB_ERROR_READWRITE = -2;
	static final int USB_ERROR_NOMEM = -3;
	static final int USB_ERROR_ADMIN = -4;
	static final int USB_ERROR_DISCONNECT = -10;
	static final int USB_ERROR_UNKNOWN = -300;
	static final int USB_ERROR_OPENED = -301;
	static final int USB_ERROR_NOT_OPENED = -303;
	static final int USB_OK = 0;

	/*
	 * USB Funktionen
	 */
	public int openUSB() {
		int result = 0;
		// The USB object is created once and reused by later opens, so closeUSB and the reads and
		// writes only work after an openUSB call.
		if(usb == null)
			usb = new WNPOSUSB();
		try {
			if (usb.isOpened()) {
				return USB_ERROR_OPENED;
			}
			usb.setDeviceParams(0, 0);
			result = usb.open();
			switch (result) {
			case USB_OK:
			// An open result of 1 also counts as success, but 2 or more falls to
			// USB_ERROR_UNKNOWN, unlike openUSB(int), which accepts any positive value.
			case 1:
				return USB_OK;
			case USB_ERROR_TIMEOUT:
				return USB_ERROR_TIMEOUT;
			case USB_ERROR_READWRITE:
				return USB_ERROR_READWRITE;
			case USB_ERROR_NOMEM:
				return USB_ERROR_NOMEM;
			case USB_ERROR_ADMIN:
				return USB_ERROR_ADMIN;
			case USB_ERROR_DISCONNECT:
				return USB_ERROR_DISCONNECT;
			default:
				return USB_ERROR_UNKNOWN;
			}
		} catch (Exception e) {
			error(e);
			return USB_ERROR_UNKNOWN;
		}

	}
	public int openUSB(int PrinterNodename) {
		int result = 0;
		if(usb == null)
			usb = new WNPOSUSB();
		try {
			if (usb.isOpened()) {
				return USB_ERROR_OPENED;
			}
			usb.setNodename(PrinterNodename);
			result = usb.open();
			// Any positive open result is folded into success first, so 3 returns USB_OK while -5
			// reaches the default branch.
			if(result > 0) result = USB_OK;
			switch (result) {
			case USB_ERROR_TIMEOUT:
				return USB_ERROR_TIMEOUT;
			case USB_ERROR_READWRITE:
				return USB_ERROR_READWRITE;
			case USB_ERROR_NOMEM:
				return USB_ERROR_NOMEM;
			case USB_ERROR_ADMIN:
				return USB_ERROR_ADMIN;
			case USB_ERROR_DISCONNECT:
				return USB_ERROR_DISCONNECT;
			case USB_OK:
				return USB_OK ;
			default:
				System.out.println(">>>"+result+"\n");
				return USB_ERROR_UNKNOWN;
			}
		} catch (Exception e) {
			error(e);
			return USB_ERROR_UNKNOWN;
		}

	}

	public int closeUSB() {
		int result = 0;
		try {
			// If openUSB was never called, usb is null here; the NullPointerException is caught
			// below and gives USB_ERROR_UNKNOWN.
			if (!usb.isOpened()) {
				return USB_ERROR_NOT_OPENED;
			}
			result = usb.close();
			switch (result) {
			case USB_OK:
				return USB_OK;
			case USB_ERROR_TIMEOUT:
				return USB_ERROR_TIMEOUT;
			case USB_ERROR_READWRITE:
				return USB_ERROR_READWRITE;
			case USB_ERROR_NOMEM:
				return USB_ERROR_NOMEM;
			case USB_ERROR_ADMIN:
				return USB_ERROR_ADMIN;
			case USB_ERROR_DISCONNECT:
				return USB_ERROR_DISCONNECT;
			default:
				return USB_ERROR_UNKNOWN;
			}
		} catch (Exception e) {
			error(e);
			return USB_ERROR_UNKNOWN;
		}
	}

	public int readUSB(int timeout) {
		int result = 0;
		inputLength = 0;
		try {
			if (!usb.isOpened()) {
				return USB_ERROR_NOT_OPENED;
			}
			// Asks for up to the full 500 bytes. A non-negative result is the byte count, kept in
			// inputLength and also returned.
			result = usb.read(inputBuffer, 500, timeout);
			if (result < 0) {
				switch (result) {
				case USB_ERROR_TIMEOUT:
					return USB_ERROR_TIMEOUT;
				case USB_ERROR_READWRITE:
					return USB_ERROR_READWRITE;
				case USB_ERROR_NOMEM:
					return USB_ERROR_NOMEM;
				case USB_ERROR_ADMIN:
					return USB_ERROR_ADMIN;
				case USB_ERROR_DISCONNECT:
					return USB_ERROR_DISCONNECT;
				default:
					return USB_ERROR_UNKNOWN;
				}
			}
			inputLength = result;
			return result;
		} catch (Exception e) {
			error(e);
			return USB_ERROR_UNKNOWN;
		}
	}

	/**
	 * Collects bytes one at a time until nCount arrive or nTimeout ms pass, and returns USB_OK in
	 * both cases, so callers compare inputLength with nCount. nCount below 1 or a negative timeout
	 * returns at once with inputLength 0. With nCount above 500, storing the 501st byte throws,
	 * and the catch returns USB_ERROR_UNKNOWN.
	 */
	public int readUSBCount(int nCount, int nTimeout) {
		byte[] buffer = new byte[1];
		int result = 0;
		inputLength = 0;
		if (nCount < 1 || nTimeout < 0)
			return USB_OK;

		try {
			if (!usb.isOpened()) {
				return USB_ERROR_NOT_OPENED;
			}
			long timelimit = System.currentTimeMillis();
			do {
				result = usb.read(buffer, 1, 10);
				switch (result) {
				case USB_ERROR_TIMEOUT:
				// A per-byte timeout or an empty read is not an error; the loop just tries again
				// until the overall limit runs out.
				case 0:
					break;
				case USB_ERROR_READWRITE:
					return USB_ERROR_READWRITE;
				case USB_ERROR_NOMEM:
					return USB_ERROR_NOMEM;
				case USB_ERROR_ADMIN:
					return USB_ERROR_ADMIN;
				case USB_ERROR_DISCONNECT:
					return USB_ERROR_DISCONNECT;
				case 1:
					inputBuffer[inputLength++] = buffer[0];
					break;
				default:
					return USB_ERROR_UNKNOWN;
				}
			} while ((inputLength < nCount)
					&& ((System.currentTimeMillis() - timelimit) <= nTimeout));
			return USB_OK;
		} catch (Exception e) {
			error(e);
			return USB_ERROR_UNKNOWN;
		}
	}

	public int readUSBToCharacter(byte readChar, int readLimit) {
		byte[] buffer = new byte[1];
		int result = 0;
		inputLength = 0;
		// A negative limit is treated as 0, which still allows one pass through the loop and so
		// one read of up to 50 ms.
		if (readLimit < 0) {
			readLimit = 0;
		}
		try {

			if (!usb.isOpened()) {
				return USB_ERROR_NOT_OPENED;
			}

			// Stops once the last stored byte equals readChar, which stays in inputBuffer, once
			// readLimit ms have passed, or once inputBuffer is full. All cases return USB_OK.
			long breakTime = System.currentTimeMillis();
			do {
				// Each single-byte read may wait 50 ms, so the call can run up to about 50 ms past
				// readLimit.
				result = usb.read(buffer, 1, 50);
				switch (result) {
				case USB_ERROR_TIMEOUT:
				case 0:
					break;
				case USB_ERROR_READWRITE:
					return USB_ERROR_READWRITE;
				case USB_ERROR_NOMEM:
					return USB_ERROR_NOMEM;
				case USB_ERROR_ADMIN:
					return USB_ERROR_ADMIN;
				case USB_ERROR_DISCONNECT:
					return USB_ERROR_DISCONNECT;
				case 1:
					inputBuffer[inputLength++] = buffer[0];
					break;
				default:
					return USB_ERROR_UNKNOWN;
				}
			} while (((inputLength <= 0) || (inputBuffer[inputLength - 1] != readChar))
					&& ((System.currentTimeMillis() - breakTime) <= readLimit)
					&& (inputLength < inputBuffer.length));

			return USB_OK;

		} catch (Exception e) {
			error(e);
			return USB_ERROR_UNKNOWN;
		}
	}

	public int writeUSB(byte[] data, int nTimeout) {
		int result = 0;
		try {
			if (!usb.isOpened()) {
				return USB_ERROR_NOT_OPENED;
			}

			result = usb.write(data, nTimeout);
			// Non-negative write results are returned unchanged; only negative ones go through the
			// code mapping.
			if (result >= 0) {
				return result;
			}

			switch (result) {
			case USB_ERROR_TIMEOUT:
				return USB_ERROR_TIMEOUT;
			case USB_ERROR_READWRITE:
				return USB_ERROR_READWRITE;
			case USB_ERROR_NOMEM:
				return USB_ERROR_NOMEM;
			case USB_ERROR_ADMIN:
				return USB_ERROR_ADMIN;
			case USB_ERROR_DISCONNECT:
				return USB_ERROR_DISCONNECT;
			default:
				return USB_ERROR_UNKNOWN;
			}
		} catch (Exception e) {
			error(e);
			return USB_ERROR_UNKNOWN;
		}
	}

	/*
	 * Com Funktionen
	 */

	public boolean openPort(String nodename) {
		// Names from COM10 upward are rewritten to the Windows device path form, which Windows
		// requires for ports above COM9. A null name throws NullPointerException to the caller.
		if(nodename.matches("COM[1-9][0-9]+")){
			// For example "COM12" becomes "\\.\COM12", while "COM3" keeps its name because the
			// pattern needs two digits.
			nodename = "\\\\.\\" + nodename;
		}
		try {
			comport = new com.wn.retail.jpos.comm.Comm(nodename,
					2000, "");
		} catch (CommException ce) {
			error(ce);
			return false;
		}
		return true;
	}

	/**
	 * Params must hold at least five values, in the order setSerialPortParams takes them. Errors
	 * left on the port are cleared first, and a failure in that step is ignored.
	 */
	public boolean setParams(int[] Params) {
		try {
			comport.clearError();
		} catch (Exception e) {
		}
		try {
			comport.setSerialPortParams(Params[0], Params[1], Params[2],
					Params[3], Params[4]);
		} catch (CommException ce) {
			error(ce);
			return false;
		}
		return true;
	}

	/**
	 * Any exception, including one from a port that was never opened, returns false rather than
	 * being reported.
	 */
	public boolean setDTR(boolean set) {
		try {
			comport.setDTR(set);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * False means either the line is low or the query failed, and callers cannot tell these apart.
	 */
	public boolean getDSR() {
		try {
			return comport.getDSR();
		} catch (Exception e) {
			return false;
		}
	}

	public boolean getCTS() {
		try {
			return comport.getCTS();
		} catch (Exception e) {
			return false;
		}
	}

	protected void clearError() {
		try {
			comport.clearError();
		} catch (Exception e) {
		}
	}

	/**
	 * Only CommException is turned into false; other exceptions reach the caller.
	 */
	public boolean closePort() {
		try {
			comport.close();
		} catch (CommException ce) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the count from the port, or 0 when write throws, so a failed write and a zero-byte
	 * write look the same.
	 */
	int portWrite(byte[] message, int WriteLimit) {
		int written = 0;
		try {
			written = comport
					.write(message, 0, message.length, WriteLimit);
		} catch (CommException ce) {
			error(ce);

		}
		return written;
	}

	/**
	 * An empty message returns 0 without touching the port. Otherwise the write is retried until
	 * it returns a nonzero count or WriteLimit ms have passed since the first try.
	 */
	int portWriteUntilSent(byte[] message, int WriteLimit) {
		int written = 0;
		if (message.length == 0) {
			return 0;
		}

		long breakTime = System.currentTimeMillis();
		while (written == 0) {
			written = 0;
			try {
				written = comport.write(message, 0, message.length, WriteLimit);
				// the time limit only applies to failed writes
				if (written != 0)
					continue;
			} catch (CommException ce) {
				error(ce);
			}
			if (System.currentTimeMillis() - breakTime > WriteLimit)            	
				break;
		}
		return written;
	}

	/**
	 * Clears the bytes used before, raises DTR and keeps appending reads to the buffer. The method
	 * returns only when read throws CommException, leaving the received total in inputLength.
	 */
	public void portRead(int WindowsTimeout) {
		for (int i = inputLength - 1; i >= 0; i--) {
			inputBuffer[i] = 0;
		}
		inputLength = 0;
		setDTR(true);
		while (true) {
			int nlen = 0;
			try {
				nlen = comport.read(inputBuffer, inputLength, inputBuffer.length
						- inputLength, WindowsTimeout);
			} catch (CommException ce) {
				return;
			}
			inputLength += nlen;
		}
	}
	/**
	 * Ends when the last stored byte is 0 or nTimeout ms have passed. Both checks run only in the
	 * catch, where nlen is still 0, so the index there is inputLength - 1.
	 */
	public void portReadNull(int nTimeout) {
		// empty inputbuffer
		for (int i = inputLength - 1; i >= 0; i--) {
			inputBuffer[i] = 0;
		}
		inputLength = 0;
		setDTR(true);
		long timelimit = System.currentTimeMillis();
		while (true) {
			int nlen = 0;
			try {
				nlen = comport.read(inputBuffer, inputLength, inputBuffer.length
						- inputLength, 50);
			} catch (CommException ce) {
				if ((inputLength > 0)
						&& (inputBuffer[inputLength + nlen - 1] == (byte) 0))
					break;
				if ((System.currentTimeMillis() - timelimit) > nTimeout)
					break;
			}
			inputLength += nlen;
		}
	}

	/**
	 * Uses 10 ms reads. The count and time limits are checked only after read throws, so a port
	 * that keeps returning data is not stopped by them.
	 */
	public void portReadCount(int nCount, int nTimeout) {
		for (int i = inputLength - 1; i >= 0; i--) {
			inputBuffer[i] = 0;
		}
		inputLength = 0;
		long nTimeOutValue = System.currentTimeMillis() ;
		setDTR(true);
		while (true) {
			int nlen = 0;
			try {
				nlen = comport.read(inputBuffer, inputLength, inputBuffer.length
						- inputLength, 10);
			} catch (CommException ce) {
				if (inputLength >= nCount)
					break;
				if ((System.currentTimeMillis() - nTimeOutValue) > nTimeout)
					break;
			}
			inputLength += nlen;
		}
	}
	/**
	 * Does not clear the buffer and ignores read errors. It fetches one byte per 20 ms read, for
	 * example stopping after the fourth byte when nCount is 4, or at the deadline fixed at the
	 * start.
	 */
	public void portReadCount2(int nCount, int nTimeout) {
		inputLength = 0;
		long nTimeoutMillis = System.currentTimeMillis() + nTimeout;

		int nlen = 0;
		setDTR(true);
		while (System.currentTimeMillis() < nTimeoutMillis) {
			try {
				nlen = 0;
				nlen = comport.read(inputBuffer, inputLength, 1, 20);
				if (nlen > 0) {
					inputLength += nlen;
				}
			} catch (CommException ce) {

			}
			if (inputLength >= nCount) {
				break;
			}
		}
	}


	/**
	 * Stop-bit code 3 is shown as 1.5. Parity or flow-control codes outside the listed cases,
	 * including -1, add no line at all.
	 */
	protected String getSettedParams() {
		String returnstring = "";
		returnstring += "  baudrate   : " + getBaudRateFromSystem() + "\n";
		returnstring += "  databits   : " + getDataBitsFromSystem() + "\n";
		returnstring += "  stopbits   : ";

		if (getStopBitsFromSystem() == 3) {
			returnstring += "1.5\n";
		} else {
			returnstring += getStopBitsFromSystem() + "\n";
		}

		switch (getParityFromSystem()) {
		case 1:
			returnstring += "  parity     : None\n";
			break;
		case 2:
			returnstring += "  parity     : Odd\n";
			break;
		case 3:
			returnstring += "  parity     : Even\n";
			break;
		}

		switch (getFlowControlFromSystem()) {
		case 0:
			returnstring += "  FlowControl: None\n";
			break;
		case 3:
			returnstring += "  FlowControl: Hardware.\n";
			break;
		case 12:
			returnstring += "  FlowControl: Xon/Xoff\n";
			break;
		}
		return returnstring;
	}

	/**
	 * Returns the mode only when it is 0, 3 or 12; any other value or an exception gives -1.
	 */
	public int getFlowControlFromSystem() {
		try {
			if (comport.getFlowControlMode() != 0
					&& comport.getFlowControlMode() != 3
					&& comport.getFlowControlMode() != 12) {

			} else {
				return comport.getFlowControlMode();
			}
		} catch (Exception e) {
			return -1;
		}
		return -1;
	}

	public int getBaudRateFromSystem() {
		try {
			return comport.getBaudRate();
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Passes parity codes 1 to 3 through, and gives -1 for any other value or a failure.
	 */
	public int getParityFromSystem() {
		try {
			int parity = comport.getParity();
			if (parity != 2
					&& parity != 3
					&& parity != 1) {
			} else {
				return parity;
			}
		} catch (Exception e) {
			return -1;
		}
		return -1;
	}

	/**
	 * Passes stop-bit codes 1, 2 and 3 through, and gives -1 for anything else.
	 */
	public int getStopBitsFromSystem() {
		try {
			if (comport.getStopBits() != 1
					&& comport.getStopBits() != 2
					&& comport.getStopBits() != 3) {
			} else {
				return comport.getStopBits();
			}
		} catch (Exception e) {
			return -1;
		}
		return -1;
	}

	/**
	 * Passes data bits of 5 to 8 through, and gives -1 for other values or exceptions.
	 */
	public int getDataBitsFromSystem() {
		try {
			if (comport.getDataBits() != 5
					&& comport.getDataBits() != 6
					&& comport.getDataBits() != 7
					&& comport.getDataBits() != 8) {
			} else {
				return comport.getDataBits();
			}
		} catch (Exception e) {
			return -1;
		}
		return -1;
	}

	public static void error(Throwable t) {
	}

	/**
	 * Busy-waits on the clock, keeping a CPU busy. Because the test uses <=, it runs at least
	 * millis ms.
	 */
	public void warten(long millis) {
		final long now = System.currentTimeMillis();
		while (System.currentTimeMillis() <= now + millis) {
		}
	}
}
