package com.wn.retail.firmwarehandling.noteacceptor;

import com.wn.retail.firmwarehandling.FWUException;
import com.wn.retail.jpos.comm.Comm;

/**
 * Note Acceptor base commands used by the note acceptor firmware handling modules.
 */
public interface INoteAcceptorBaseCommands {

	public abstract void sendStatusRequest(Comm comm);

	public abstract void sendAck(Comm comm);

	public abstract void setDeviceEnable(Comm comm, byte ch1, byte ch2);

	public abstract void setDeviceDisable(Comm comm, byte ch1, byte ch2);

	/**
	 * Callers treat the result as the number of bytes placed in bufferIn from bufferOffset, and
	 * compare it with the expected frame length.
	 */
	public abstract int readMessage(Comm comm, byte[] bufferIn, int bufferOffset, int bufferLen,
			int timeoutFirst, int timeoutNext);

	public abstract void sendVersionRequest(Comm comm);

	public abstract void resetDevice(Comm comm);

	public abstract void sendInhibitReq(Comm comm);

	public abstract void setInhbit(Comm comm, byte data);

	public abstract void sendFWDownloadStartRequest(Comm comm);

	/**
	 * A result of 1 makes the WBA24 module read an ACK and poll status before the next block; any
	 * other result skips both.
	 */
	public abstract int sendFWDownloadDataPackage(Comm comm, int offset, int offsetHigh,
			BinFileReader myBinFile);

	public abstract void sendFWDownloadEndConfirm(Comm comm);

	/**
	 * Callers compare this with reply codes such as 0x50 (ACK) and 0xD4 (download mode).
	 */
	public abstract int getReadMessageCommand(byte[] bufferIn);

	public abstract int getReadMessageData1(byte[] bufferIn);

	/**
	 * Switches the device from download mode back to the standard mode.
	 */
	public abstract void switchToUsualMode(Comm comm, byte[] bufferIn, int usbFileTyp) throws FWUException;
	
	public abstract void DBG2(String in);

	public abstract void DBG3(String in);
	
	/**
	 * @return byte as an hex filled String
	 */
	public abstract String byte2String(byte b);
	
	/**
	 * Delivers the Commobject during a loadxx method
	 */
    public Comm getCOM();
    
    /**
     * Return the current progress of the Download
     */
    public int getProgress(long maxValue, int currentValue);


}
