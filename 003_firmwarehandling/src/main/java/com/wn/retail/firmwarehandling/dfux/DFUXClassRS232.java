package com.wn.retail.firmwarehandling.dfux;

import com.wn.retail.jpos.comm.Comm;
import com.wn.retail.jpos.comm.CommException;

import java.io.File;
import java.util.Vector;

/**
 *  This class uses the Comm class of the WN JavaPOS Base Library
 *  to provide Download functionalities for the Printer via the
 *  Dfux protocol.
 * 
 */
public class DFUXClassRS232
{
	/** the DFUXEventUpdateListener class, handling the events, created by this class. */
	private DFUXEventUpdateListener listener = null;
	
	/**
	 * Both ids are kept masked to 16 bits (see the constructor), and every firmware file header
	 * must carry exactly these values.
	 */
	private int vendorID = 0;
	private int productID = 0;

	/**
	 * reference to the expected EmbeddID-String.
	 */
	private String idString = "";
	
	/**
	 * local debugging flag, for getting stdout trace messages even if not compiled with debugging.
	 */
	private boolean debug = false;
		
	/** Current open connection with the Printer. */
	private Comm device = null;

	private static final char[] HEX_CHARS = new char[] { 
		'0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
	};
	
	private static final byte[] START_DOWNLOAD = new byte[] { 0x1B, 0x6C, 0x4C };
	
	private static final byte[] GET_MOD_HEADER = new byte[] { 0x1B, 0x6C, 0x4D };

	private static final byte[] GET_DFUX_STATUS = new byte[] { 0x1B, 0x6C, 0x53 };
	
	private static final byte[] DOWNLOAD_DATA = new byte[] { 0x1B, 0x6C, 0x44 };
	
	private static final byte[] END_DOWNLOAD = new byte[] { 0x1B, 0x6C, 0x51 };


	/**
	 * Constructor.
	 * @param vendorID of the device to download to.
	 * @param productID of the device to download to.
	 * @param idString expected EmbeddID string
	 */
	public DFUXClassRS232(int vendorID, int productID, String idString) {
		// Masking keeps only the low 16 bits. For example, 0x12345 becomes 0x2345, so negative or
		// oversized arguments are compared as 16-bit ids.
		this.vendorID = 0xFFFF & vendorID;
		this.productID = 0xFFFF & productID;
		this.idString = idString;
	}
	
	
	/**
	 * set the com port object
	 * @param com port to be set
	 */
	public void setPort(Comm com){
		this.device = com;
	}


	/**
	 * Add a DFUXEventUpdateListener to this class.
	 * @param l
	 */
	public void addDFUXProgressUpdateListener(DFUXEventUpdateListener l) {
		// Only one listener is held, so adding another replaces the previous one.
		this.listener = l;
	}
	
	
	/**
	 * Remove a DFUXEventUpdateListener from this class.
	 * @param l
	 */
	public void removeDFUXProgressUpdateListener(DFUXEventUpdateListener l) {
		// Removal only takes effect for the instance that is registered; any other argument is
		// ignored.
		if (this.listener == l)
			this.listener = null;
	}

	/**
	 * Download all firmware files in one shot.
	 * 
	 * This method is suggested if all firmware files are located in the same directory. 
	 * Otherwise the other method {@link #download(DFUXModuleFileInfo[])} should be used.
	 * 
	 * @param fileNames the array of all firmware file names
	 * @throws DFUXException format error in the firmware file
	 */
	public void download(String[] fileNames) throws DFUXException
	{
		DFUXModuleFileInfo[] fileInfos = null;
		fileInfos = DFUXModuleFileInfo.readFiles(vendorID, productID, fileNames);
		download(fileInfos);
	}
	
	
	/**
	 * This method downloads all necessary firmware files into the device.
	 * 
	 * If any problem happens during the downloading process, the device is brought out of
	 * download mode again and the problem is then thrown to the caller.
	 * 
	 * @param fileInfos gives the file information of all firmware files
	 * @throws DFUXException if no port is set, the parameters are invalid or the download failed
	 */
	public void download(DFUXModuleFileInfo[] fileInfos) throws DFUXException
	{
		// All checks below run before any byte is sent, so a rejected call leaves the device
		// untouched.
		if(device == null){
			throw new DFUXException(DFUXException.E_FAILURE, "no comport set");
		}
		
		// check the parameter
		if(fileInfos == null || fileInfos.length < 1){
			throw new DFUXException(DFUXException.E_INVALID_PARAMETER, "invalid parameter");
		}
		
		// check the valid of product id and vendor id inside the header
		for(int i = 0 ; i < fileInfos.length ; i++){
			if(fileInfos[i].getProductId() != productID || fileInfos[i].getVendorId() != vendorID)
				throw new DFUXException(DFUXException.E_INVALID_PARAMETER, "invalid parameter");
		}
		
		// check the EmbeddID from the header
		for(int i = 0 ; i  < fileInfos.length ; i++){
			if(!fileInfos[i].getModuleName().equals(idString))
				throw new DFUXException(DFUXException.E_INVALID_FILE, "invalid file");
		}
			
		// start to download
		try{
			internalDownload(fileInfos);		
		} catch (DFUXException de) {
			// Recovery after a failed download. Errors of the recovery are ignored; the
			// download's own error is thrown below.
			try {
				sendDummyBytes();
			} catch(DFUXException de2) {
				// ignore
			}
			try {
				// A device not back in A_IDLE (0x30) gets END_DOWNLOAD and 12 s, and then its
				// leftover output is drained.
				if(getDfuxStatus(10000).getState() != 0x30){
					write(END_DOWNLOAD, 1000);
					try { Thread.sleep(12000); } catch (InterruptedException ie) { /*ignore*/ }
					clearInput();
				}
			} catch(DFUXException de2) {
				// ignore
			}
			throw de;
		}
	}
	
	
	/**
	 * read firmware file information from a File
	 * 
	 * @param fileName is the name of the firmware file
	 * @return DFUXModuleFileInfo from the specified File
	 * @throws DFUXException is thrown if any format problem occurs
	 */
	public DFUXModuleFileInfo getFileInfo(String fileName) throws DFUXException
	{
		return DFUXModuleFileInfo.readFile(vendorID, productID, fileName);
	}


	/**
	 * Reads the module headers from the device. It first tries to switch into download mode unless
	 * the state is A_IDLE (0x30) or U_IDLE (0x31). It throws if the reply header or the reply
	 * length is wrong.
	 */
	public DFUXModuleInfo[] getModuleInfoFromDevice() throws DFUXException
	{
		byte[] buff = new byte[5];
		
		if(device == null){
			throw new DFUXException(DFUXException.E_FAILURE, "no comport set");
		}
		
		final int CMD_TIMEOUT = 1000;
		final int CMD_TIMEOUT_L = 10000;
		final int READ_TIMEOUT = 2000;
		
		DfuxStatus dfuxStatus = getDfuxStatus(CMD_TIMEOUT_L);
		
		if( dfuxStatus.getState() == 0x30 || dfuxStatus.getState() == 0x31){
			// ok, nothing to do
		} else {
			// send start download request
			try {
				// A failed start request is tolerated. The status read below must still succeed,
				// or its exception ends the call.
				sendStartDownloadRequest();
			} catch (DFUXException e) {
				// try to continue
			}
			dfuxStatus = getDfuxStatus(10000);
		}
		
			
		// now request the modul header
		write(GET_MOD_HEADER, CMD_TIMEOUT);
			
		int bytesRead = read(buff, READ_TIMEOUT);
		
		// The reply header is 5 bytes: the three GET_MOD_HEADER bytes echoed, then a 16-bit
		// payload length.
		if(bytesRead != 5 || buff[0] != 0x1B || buff[1] != 0x6C || buff[2] != 0x4D){
			throw new DFUXException(DFUXException.E_FAILURE, "request mod header failed: " + byteArrayToHexString(buff, bytesRead));
		}
		
		// Little-endian length, with buff[3] as the low byte. For example, 0x81 0x00 gives 129,
		// which is 1 leading byte plus two 64-byte headers.
		int replySizeNeeded = (0xFF&buff[3]) + (0xFF&buff[4])*256;
		
		// read exactly the size indicated
		byte[] replyBuffer = new byte[replySizeNeeded];
		
		bytesRead = read(replyBuffer, READ_TIMEOUT);
		
		if(bytesRead != replyBuffer.length){
			throw new DFUXException(DFUXException.E_FAILURE, "request mod header failed, incomplete response");
		}
		
		Vector moduleInfoVec = new Vector();
		
		// module headers of 64 bytes each, starting after the first byte
		int j = 1;
		// If the payload after the first byte is not a multiple of 64, a short tail is left.
		// DfuxModHeader rejects it, and the whole request fails.
		while(j <replyBuffer.length){
			try {
				DfuxModHeader moduleHeader = new DfuxModHeader(replyBuffer, j);
				moduleInfoVec.add(new DFUXModuleInfo(moduleHeader.getExtension(), moduleHeader.getDate(), moduleHeader.getVersion()));
				j += 64;
			} catch (DFUXException e) {
				throw new DFUXException(DFUXException.E_FAILURE, "request mod header failed, unexpected response" + " (i=" + j + ")", e);
			}
		}
		
		DFUXModuleInfo[] moduleInfos = new DFUXModuleInfo[moduleInfoVec.size()];

		for(int i = 0; i < moduleInfoVec.size(); i++){
			moduleInfos[i] = (DFUXModuleInfo) moduleInfoVec.elementAt(i);
		}
		
		return moduleInfos;
	}
	
	
	// ================================================================================
	// ================================================================================
	// ================================================================================
	// internal stuff

		
	private void internalDownload(DFUXModuleFileInfo[] fileInfos) throws DFUXException
	{
		// Sends each file as packets of up to 255 bytes followed by one empty end packet, polling
		// the state after every packet, and then sends END_DOWNLOAD. Any protocol failure throws,
		// and the public caller does the recovery.
		final int CMD_TIMEOUT = 1000;
		
		if(debug)
			System.out.println("internalDownload() called...");
		
		// for the case that the printer is already in download mode:
		// get status or send dummy package

		DfuxStatus dfuxStatus = null;
		try {
			if(debug)
				System.out.println("requesting status...");
			dfuxStatus = getDfuxStatus(10000);
		} catch (DFUXException e) {
			if(debug)
				System.out.println("get status failed, sendig dummy bytes...");
			// If the device does not answer a status request, dummy bytes are sent and the
			// per-file status check below decides. Only a failed write aborts here.
			try {
				sendDummyBytes();
			} catch (DFUXException e2) {
				throw new DFUXException(DFUXException.E_FAILURE, "start download failed: " + e2.getMessage(), e2);
			}
			// try to continue;
		}
		
		// Totals are summed over all files, so the overall progress spans the whole set.
		long numTotalBytes = 0;
		long numTotalBytesTransmitted = 0;
		
		for(int i = 0; i < fileInfos.length; i++){
			numTotalBytes += fileInfos[i].getFileDataLengthWithoutSuffix();
		}

		for(int i = 0; i < fileInfos.length; i++){
			File actualFile = new File(fileInfos[i].getFileName());
			String moduleName = fileInfos[i].getType();
			
			long totalBytesInFile = fileInfos[i].getFileDataLengthWithoutSuffix();
			long bytesTransmittedOfFile = 0;

			if(debug)
				System.out.println("loading file #" + i + ": " + actualFile + " ...");
			
			// sleep 500 milliseconds after previous file before starting the next one
			if (i>0) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException ie) {
					// ignore
				}
			}

			// check status, we might already be in U_IDLE
			dfuxStatus = getDfuxStatus(10000);

			// Only U_IDLE (0x31) with status OK (0x30) counts as ready. Anything else gets a start
			// request and must then reach exactly that pair.
			if(dfuxStatus.getState() == 0x31 && dfuxStatus.getStatus() == 0x30) {
				// ok, nothing to do
			} else {
				// apparently we have to switch to download mode
				if(debug)
					System.out.println("current status is: " + dfuxStatus);
				sendStartDownloadRequest();
				dfuxStatus = getDfuxStatus(10000);
				if(dfuxStatus.getStatus() != 0x30)
					throw new DFUXException(DFUXException.E_FAILURE, "cannot start download file " + (i+1) + ": wrong status: " + dfuxStatus);
				if(dfuxStatus.getState() != 0x31 )
					// if switch failed or device status otherwise bad -> end
					throw new DFUXException(DFUXException.E_FAILURE, "cannot start download file " + (i+1) + ": wrong state: " + dfuxStatus);
			}

			
			// prepare
			byte[] dataBytes = fileInfos[i].getFileDataWithoutSuffix();
			
			// set polling time according to the size of the file data,
			// with a minimum of 10 seconds
			int polltime;
			// polltime is the per-byte read timeout for status replies. For example, 250000 bytes
			// gives 25000 ms.
			if (dataBytes.length < 100000) {
				// less than 100k
				polltime = 10000;
			} else {
				// >100k: one tenth of the data length
				polltime = dataBytes.length / 10; 
			}

			// cannot send more than 255 bytes in one chunk
			final int CHUNK_SIZE = 255;
			// One extra chunk is added for the empty end packet. For example, 600 bytes give 255,
			// 255, 90 and then 0; 510 bytes give 255, 255 and then 0.
			int numChunks = ((dataBytes.length + CHUNK_SIZE-1) / CHUNK_SIZE) + 1;
			int currentOffset = 0;
			int lastPacketFlag = 0;
			int numBytesInChunk = 0;
			byte[] singleByteBuffer = new byte[1];
			
			if(listener != null) {
				// Progress is in hundredths of a percent, from 0 to 10000; for example, 510 of
				// 1020 bytes gives 5000. The 10000L keeps the product in long, because 10000 times
				// a size above about 214 KB overflows int.
				int totalProgressInPercent = (int)( (10000L * numTotalBytesTransmitted) / numTotalBytes);
				int progressInPercent = (int)( (10000L * bytesTransmittedOfFile) / totalBytesInFile);
				DFUXProgressUpdateEvent updateEvent = 
					new DFUXProgressUpdateEvent(this, totalProgressInPercent, progressInPercent, moduleName, actualFile);
				listener.progressUpdateOccurred(updateEvent);
			}

			for(int j = 0; j < numChunks; j++){
				// 255 bytes can be send. If less is left, send the rest of the data
				int freeSpaceInChunk = dataBytes.length - currentOffset;
				if(freeSpaceInChunk >= CHUNK_SIZE)
					numBytesInChunk = CHUNK_SIZE;
				else
					numBytesInChunk = freeSpaceInChunk;
				
				// the last packet carries no data,
				// to signal the end of the file to the device
				if(numBytesInChunk <= 0){
					// Once set, this flag switches the state checks below from the data states to
					// the manifest states.
					lastPacketFlag = 0x1;
				}

				// send header
				write(DOWNLOAD_DATA, CMD_TIMEOUT);

				// send ---> number of transmitted bytes
				singleByteBuffer[0] = (byte)numBytesInChunk;
				// The length is at most 255, so it fits in one byte; 255 goes out as 0xFF.
				write(singleByteBuffer, CMD_TIMEOUT);
				
				for(int k = 0; k < numBytesInChunk; k++){
					singleByteBuffer[0] = dataBytes[currentOffset];
					// Each data byte is written on its own with a 1 s timeout.
					write(singleByteBuffer, CMD_TIMEOUT);
					currentOffset++;
				}

				numTotalBytesTransmitted += numBytesInChunk;
				bytesTransmittedOfFile += numBytesInChunk;
				
				if(listener != null) {
					int totalProgressInPercent = (int)( (10000L * numTotalBytesTransmitted) / numTotalBytes);
					int progressInPercent = (int)( (10000L * bytesTransmittedOfFile) / totalBytesInFile);
					if (totalProgressInPercent < 10000)	{
						if (numBytesInChunk>0) {
							// don't send the last progress information here when 100% are reached
							DFUXProgressUpdateEvent updateEvent = 
								new DFUXProgressUpdateEvent(this, totalProgressInPercent, progressInPercent, moduleName, actualFile);
							listener.progressUpdateOccurred(updateEvent);
						}
					}
				}
				
				// after sending a packet wait for the printer to change
				// to the correct state
				long serverDownloadStartTime = System.currentTimeMillis();
				
				// wait while state is U_DNLOAD_SYNC (0x32) or U_DNBUSY (0x33) for data packets,
				// or U_MANIFEST_SYNC (0x35) or U_MANIFEST (0x36) for the last packet
				while(true)
				{
					// timeout
					if(System.currentTimeMillis() > serverDownloadStartTime + 60000)
						throw new DFUXException(DFUXException.E_FAILURE, "cannot proceed download, wait for change in device state timed out, status: " + dfuxStatus);
					
					// The 60 s limit is checked only between status requests. Each request may
					// itself wait up to polltime per reply byte, so the loop can run past 60 s.
					if(debug)
						System.out.println("requesting status...");
					
					dfuxStatus = getDfuxStatus(polltime);
					
					// Any status other than OK (0x30) ends the download, whatever the state.
					if(dfuxStatus.getStatus() != 0x30){
						throw new DFUXException(DFUXException.E_FAILURE, "download failed, unexpected device status: " + dfuxStatus);
					}
					
					if ( (lastPacketFlag==0 && dfuxStatus.getState() == 0x33) ||
						 (lastPacketFlag==0 && dfuxStatus.getState() == 0x32) ||
						 (lastPacketFlag!=0 && dfuxStatus.getState() == 0x35) ||
						 (lastPacketFlag!=0 && dfuxStatus.getState() == 0x36) ) { 
						// wait for reaching new state

						// wait some time between status requests
						try {
							Thread.sleep(50);
						} catch (InterruptedException ie) {
							// ignore
						}
						continue;
					}

					// U_DNLOAD_IDLE (0x34) means a data packet was accepted. U_IDLE (0x31) after
					// the end packet means the file is done.
					if ( (lastPacketFlag==0 && dfuxStatus.getState() == 0x34) ||
						 (lastPacketFlag!=0 && dfuxStatus.getState() == 0x31) ) { 
						// packet or file complete		
						break;				
					}
					else if( (lastPacketFlag!=0 && dfuxStatus.getState() == 0x37) ) { 
						// manifest, device waits for reset
						
						// more data beyond this image ? -> reset device after sending END_DOWNLOAD										
						if(i+1 < fileInfos.length) {
							if(debug)
								System.out.println("reset device...");
							// When more files follow, the device is sent END_DOWNLOAD, given 10 s,
							// and drained, so the next file starts with a fresh start request.
							write(END_DOWNLOAD, CMD_TIMEOUT);
							
							try { Thread.sleep(10000); } catch (InterruptedException ie) { /*ignore*/ }
							clearInput();
						}
						break;
					}
					else{
						// Any other state also aborts, including U_DNLOAD_IDLE after the end
						// packet.
						throw new DFUXException(DFUXException.E_FAILURE, "download failed, unexpected device state: " + dfuxStatus);
					}
				} // while():read status
			}
			
			// A final event is sent for each file, even though events at 100 % were held back in
			// the chunk loop.
			if(listener != null) {
				int totalProgressInPercent = (int)( (10000L * numTotalBytesTransmitted) / numTotalBytes);
				int progressInPercent = (int)( (10000L * bytesTransmittedOfFile) / totalBytesInFile);
				DFUXProgressUpdateEvent updateEvent = 
					new DFUXProgressUpdateEvent(this, totalProgressInPercent, progressInPercent, moduleName, actualFile);
				listener.progressUpdateOccurred(updateEvent);
			}			
		}
		
		// on success send end download command
		write(END_DOWNLOAD, CMD_TIMEOUT);
		
		// Waits 12 s after END_DOWNLOAD, then drains whatever the device sent meanwhile, so later
		// reads start with empty input.
		try { Thread.sleep(12000); } catch (InterruptedException ie) { /*ignore*/ }
		clearInput();
	}


	/**
	 * send a dummy package of 256 zero bytes
	 * 
	 * @throws DFUXException
	 */
	private void sendDummyBytes() throws DFUXException {
		// Sends 256 zero bytes in one write with a 1 s timeout. A failure is rethrown with the
		// cause kept.
		try {
			byte[] dataBytes = new byte[256];
			for (int i = 0; i < dataBytes.length; i++) {
				dataBytes[i] = (byte) 0x00;
			}
			write(dataBytes, 1000);
		}
		catch (DFUXException e) {
			throw new DFUXException(DFUXException.E_FAILURE,
					"sending dummy package failed: " + e.getMessage(), e);
		}
	}


	/**
	 * private method to enter download mode
	 * 
	 * @throws DFUXException - in case of a missing or incorrect response and I/O errors from sub-functions
	 */
	private void sendStartDownloadRequest() throws DFUXException
	{
		if(debug)
			System.out.println(">> sending StartDownload request...");
		
		write(START_DOWNLOAD, 1000);

		byte[] buff = new byte[5];
		int bytesRead = read(buff, 10000);

		// The only accepted reply is the three START_DOWNLOAD bytes echoed, followed by two zero
		// bytes. Reading nothing at all is reported as a missing response.
		if(bytesRead != 5 || buff[0] != 0x1B || buff[1] != 0x6C || buff[2] != 0x4C || buff[3] != 0x00 || buff[4] != 0x00){
			if(bytesRead < 1)
				throw new DFUXException(DFUXException.E_FAILURE, "response missing at StartDownload request");
			else
				throw new DFUXException(DFUXException.E_FAILURE, "incorrect or incomplete response at StartDownload request (" + byteArrayToHexString(buff, bytesRead) + ")");
		}
	}

	
	/**
	 * method for executing a get DFUX status command including evaluation of response plus retries
	 * 
	 * @see DfuxStatus
	 * @return the status and state reported by the device
	 * @throws DFUXException
	 */
	private DfuxStatus getDfuxStatus(int expectedExecutionTimeMilliSec) throws DFUXException {
		
		// Each attempt drains the input, sends the request and reads the reply one byte at a time,
		// each read with the given timeout. Each failure becomes the cause of the next, so the
		// thrown exception carries both attempts.
		final int RETRIES = 2;
		DFUXException lastException = null;

		for (int i=1; i<=RETRIES; i++) {
			try {
				byte statusResponse = 0x00;
				byte stateResponse = 0x00;
	
				// flush read buffer to eliminate possible defective ESCs
				clearInput();

				write(GET_DFUX_STATUS, 1000);
				
				byte[] buff = new byte[1];
				
				for(int j = 0; j < 7; j++) {
					int bytesRead = read(buff, expectedExecutionTimeMilliSec);
					
					if(bytesRead != 1) {
						throw new DFUXException(DFUXException.E_FAILURE, "response missing at get dfux status" + " (i=" + j + ")");
					}
		
					if(j == 0 && buff[0] == (byte)0x6C){
						// the response starts without the ESC character, skip its position
						if(debug)
							System.out.println("WARNING: the known ESC-bug occurred");
						// Skipping position 1 makes this reply one byte shorter, so it takes six
						// reads instead of seven.
						j++;
						continue;
					}
					// expected response header bytes
					else if(j == 0 && buff[0] == (byte)0x1B){}
					else if(j == 1 && buff[0] == (byte)0x6C){}
					else if(j == 2 && buff[0] == (byte)0x53){}
					else if(j == 3 && buff[0] == (byte)0x02){}
					else if(j == 4 && buff[0] == (byte)0x00){}
					// check for status byte - not checked at this point, the caller has to check above status byte
					else if(j == 5){
						statusResponse = buff[0];
					}
					// check for state byte - not checked at this point, the caller has to check above state byte
					else if(j == 6){
						stateResponse = buff[0];
					}
					else {
						throw new DFUXException(DFUXException.E_FAILURE, "unexpected response at get dfux status" + " (i=" + j + ", response=" + byteArrayToHexString(buff, 1) + ")");
					}
				}
				
				return(new DfuxStatus(statusResponse, stateResponse));
			} catch (DFUXException e) {
				// The original error code is kept.
				lastException = new DFUXException(e.getErrorCode(), "get dfux status failed: " + "try " + i + ": " + e.getMessage(), lastException);				
			}
		} // for
		
		throw lastException;
	}
	
	
	/**
	 * Writes the whole array, resuming after partial writes, within a total timeout in ms. It
	 * throws on any exception, or if bytes remain when the time is up.
	 */
	private void write(byte[] bytes, int timeout) throws DFUXException {
		if(bytes == null){
			if(debug)
				System.out.println("write() failed (internal parameter error)");
			throw new DFUXException(DFUXException.E_FAILURE, "write failed (internal parameter error): ");
		}
		
		long startTime = System.currentTimeMillis();
		long endTime = startTime + timeout;
		
		int bytesWritten = 0;
		int remainingTime = timeout;
		try {
			while(bytesWritten < bytes.length && remainingTime > 0) {
				bytesWritten += device.write(bytes, bytesWritten, bytes.length-bytesWritten, remainingTime);
				// Recomputed after each call, so timeout bounds the total time rather than each
				// call.
				remainingTime = (int)(endTime - System.currentTimeMillis());
			}
		} catch(Exception e) {
			if(debug)
				System.out.println("write() failed (exception): " + e.getMessage());
			throw new DFUXException(DFUXException.E_FAILURE, "write failed: " + e.getMessage(), e);
		}
			
		if(bytesWritten < bytes.length) {
			if(debug)
				System.out.println("write() failed (timeout)");
			throw new DFUXException(DFUXException.E_FAILURE, "write failed (timeout)");
		}
	}
	
	private int read(byte[] bytes, int timeout) throws DFUXException {
		// A null array is passed on as zero bytes and rejected by the parameter check.
		return read(bytes, 0, bytes == null ? 0 : bytes.length, timeout);
	}
	
	/**
	 * read data from the open comm port
	 * 
	 * This is a wrapper of the Comm class' method with the
	 * same functionality.
	 * In addition the reading is repeated until the desired amount
	 * of byte is received or the timeout is reached.
	 * 
	 * @param bytes Where to receive the read data
	 * @param offset As what byte to regard the first byte. This is *not* a timeout offset.
	 * @param bytesToRead Amount of bytes to read
	 * @param timeout Maximal amount of time (ms) spent in the several read commands
	 * @return the number of bytes read
	 * @throws DFUXException
	 */
	private int read(byte[] bytes, int offset, int bytesToRead, int timeout) throws DFUXException {
		// bytesToRead must be at least 1, so an empty buffer is rejected rather than read.
		if((bytes == null) || (bytes.length < offset + bytesToRead) || (offset < 0) || (bytesToRead < 1) || timeout < 0){
			if(debug)
				System.out.println("read() failed (internal parameter error)");
			throw new DFUXException(DFUXException.E_FAILURE, "read failed (internal parameter error): ");
		}

		try {
			// DTR is raised before every read. A failure to set it is only traced.
			device.setDTR(true);
		}
		catch (Exception e) {
			if(debug)
				System.out.println("setDTR(true) failed (ignored): "+e.getMessage());
		}

		long startTime = System.currentTimeMillis();
		long endTime = startTime + timeout;
		
		int bytesRead = 0;
		int remainingTime = timeout;
		try {
			while(bytesRead < bytesToRead && remainingTime > 0) {
				try {
					bytesRead += device.read(bytes, offset+bytesRead, bytesToRead-bytesRead, remainingTime);
				} catch (CommException ce) {
					// error code 12: nothing read yet, keep trying until the timeout
					if (ce.getErrorCode()!=12) {
						throw ce;
					}
				}
				remainingTime = (int)(endTime - System.currentTimeMillis());
			}
		} catch(Exception e) {
			if(debug)
				System.out.println("read() failed (exception): " + e.getMessage());
			throw new DFUXException(DFUXException.E_FAILURE, "read failed: " + e.getMessage(), e);
		}
			
		// This may be fewer bytes than requested when the timeout expires; callers compare the
		// count themselves.
		return bytesRead;
	}
	
	/**
	 * clear any data from input buffer
	 */
	private void clearInput() {
		// Drains the input in 10-byte reads of 50 ms each until a read returns nothing. Errors end
		// the drain silently.
		byte[] dummyBuff = new byte[10];
		try {
			while(read(dummyBuff, 50) > 0){
				// do nothing, ignore the dummy
			}
		}
		catch (Exception e) {
			if(debug)
				System.out.println("clearInput() failed (ignored): "+e.getMessage());
		}
	}
	
	
	/**
	 * Holds the status byte and state byte of a status reply. Callers compare them against the raw
	 * values 0x30 to 0x37.
	 */
	private class DfuxStatus 
	{
		public static final byte STATUS_OK = 0x30;
		public static final byte STATUS_PROTOCOL = 0x31;
		public static final byte STATUS_TARGET = 0x32;
		public static final byte STATUS_FILE = 0x33;
		public static final byte STATUS_WRITE = 0x34;
		public static final byte STATUS_ERASE = 0x35;
		public static final byte STATUS_VERIFY = 0x36;
		public static final byte STATUS_UPDATE_DENIED = 0x37;
		public static final byte STATUS_LDR_NOT_PROOFED = 0x38;
		public static final byte STATUS_FIRMWARE = 0x39;
		
		public static final byte STATE_A_IDLE = 0x30;
		public static final byte STATE_U_IDLE = 0x31;
		public static final byte STATE_U_DNLOAD_SYNC = 0x32;
		public static final byte STATE_U_DNBUSY = 0x33;
		public static final byte STATE_U_DNLOAD_IDLE = 0x34;
		public static final byte STATE_U_MANIFEST_SYNC = 0x35;
		public static final byte STATE_U_MANIFEST = 0x36;
		public static final byte STATE_U_MANIFEST_WAIT_RESET = 0x37;
		
		private byte status = 0x00;
		private byte state = 0x00;
		
		public DfuxStatus(byte status, byte state){
			this.status = status;
			this.state = state;
		}

		public byte getStatus() {
			return status;
		}
		public byte getState() {
			return state;
		}
		
		public String toString(){
			String statusString = "";
			String stateString = "";
			
			// Masking turns the signed byte into 0 to 255, so unknown values print without a minus
			// sign.
			switch(0xFF&status){
				case 0x30:	statusString = "OK"; break;
				case 0x31:	statusString = "PROTOCOL ERROR"; break;
				case 0x32:	statusString = "TARGET ERROR"; break;
				case 0x33:	statusString = "FILE ERROR"; break;
				case 0x34:	statusString = "WRITE ERROR"; break;
				case 0x35:	statusString = "ERASE ERROR"; break;
				case 0x36:	statusString = "VERIFY ERROR"; break;
				case 0x37:	statusString = "UPDATE DENIED"; break;
				case 0x38:	statusString = "LOADER NOT PROOFED"; break;
				case 0x39:	statusString = "FIRMWARE ERROR"; break;
				default:	statusString = "UNKNOWN (" + (0xFF&status) + ")";
			}
			
			switch(0xFF&state){
				case 0x30:	stateString = "A-IDLE"; break;
				case 0x31:	stateString = "U-IDLE"; break;
				case 0x32:	stateString = "U-DNSYNC"; break;
				case 0x33:	stateString = "U-DNBUSY"; break;
				case 0x34:	stateString = "U-DNIDLE"; break;
				case 0x35:	stateString = "U-MANIFEST-SYNC"; break;
				case 0x36:	stateString = "U-MANIFEST"; break;
				case 0x37:	stateString = "U-MANIFEST-WAIT-RESET"; break;
				default:	stateString = "UNKNOWN (" + (0xFF&state) + ")";
			}
			
			return "DfuxStatusRS232(status=" + statusString + ", " + " state=" + stateString + ")";
		}
	}
	
	/**
	 * Parses one 64-byte module header. The fields after the 6-byte marker are: date at 6-11,
	 * version at 13-16, module name at 18-25, extension at 27-29, zero byte at 30, data length at
	 * 31-33, checksum at 34-37, and reserved at 38-63.
	 */
	private class DfuxModHeader 
	{
		private String date = "";
		private String version = "";
		private String moduleName = "";
		private String extension = "";
		private int moduleDataLength = 0;
		private byte[] checksum = new byte[4];
		private byte[] reservedField = new byte[26];
				
		public DfuxModHeader(byte[] buff) throws DFUXException {
			this(buff,0);
		}
		/**
		 * new DfuxModHeader.
		 * 
		 * @param buff Use data from this buffer for the header information.
		 *             At least 64 bytes must be available from the offset on.
		 * @param buffOffset Use the buffer data beginning with this offset.
		 * 
		 * @throws DFUXException
		 */
		public DfuxModHeader(byte[] buff, int buffOffset) throws DFUXException {
			// A null buffer, a negative offset or fewer than 64 bytes from the offset give
			// E_INVALID_PARAMETER. Bad separators give E_INVALID_FILE.
			if(buff != null && buffOffset >= 0 && buff.length - buffOffset >= 64){
				
				boolean validSeperators = true;
				
				// do some validity checks on the separators
				if(buff[0+buffOffset] != 0x24	// $
				||   buff[1+buffOffset] != 0x4D	// M
				||   buff[2+buffOffset] != 0x4F	// O
				||   buff[3+buffOffset] != 0x44	// D
				||   buff[4+buffOffset] != 0x24	// $
				||   buff[5+buffOffset] != 0x20	// space 
				
				||   buff[12+buffOffset] != 0x20  // space
				||   buff[17+buffOffset] != 0x20  // space
				||   buff[26+buffOffset] != 0x2E  // point
				||   buff[30+buffOffset] != 0x00  // NULL byte
				){
					validSeperators = false;
				}
				
				if(!validSeperators){
					String bytesString = byteArrayToHexString(buff, buffOffset, 32);
					throw new DFUXException(DFUXException.E_INVALID_FILE, "invalid DfuxModHeader: " + bytesString + "...");
				}

				// Text fields are decoded with the platform default charset.
				date = new String(buff, 6+buffOffset, 6);
				version = new String(buff, 13+buffOffset, 4);
				moduleName = new String(buff, 18+buffOffset, 8);
				extension = new String(buff, 27+buffOffset, 3);
				
				// convert 3 byte data to length
				for(int i = 2; i >= 0; i--){
					// The length is a little-endian 3-byte value with byte 33 most significant.
					// For example, 0x10 0x27 0x00 gives 10000.
					moduleDataLength = moduleDataLength << 8;
					moduleDataLength = moduleDataLength + (0xFF&buff[31+i+buffOffset]);
				}
				
				for(int i = 0; i < 4; i++){
					checksum[i] = buff[34+i+buffOffset];
				}

				for(int i = 0; i < 26; i++){
					reservedField[i] = buff[38+i+buffOffset];
				}
			} else {
				throw new DFUXException(DFUXException.E_INVALID_PARAMETER, "invalid parameter for constructor DfuxModHeader");
			}
		}

		public String getDate() {
			return date;
		}
		public String getVersion() {
			return version;
		}
		public String getModuleName() {
			return moduleName;
		}
		public String getExtension() {
			return extension;
		}
		public int getModuleDataLength() {
			return moduleDataLength;
		}
		public byte[] getChecksum() {
			return checksum;
		}
		public byte[] getReservedField() {
			return reservedField;
		}
		
	}	// DfuxModHeader


	/**
	 * Output looks like "0x1B 0x6C". An invalid range returns placeholder text instead of
	 * throwing, so this can be used inside error messages.
	 */
	private String byteArrayToHexString(byte[] bytes, int bytesToConvert){
		return byteArrayToHexString(bytes, 0, bytesToConvert);
	}
	
	private String byteArrayToHexString(byte[] bytes, int startIndex, int bytesToConvert){
		if(bytes == null)
			return "<null>";
		
		if(bytes.length < 1)
			return "empty array";

		if(startIndex < 0 || startIndex >= bytes.length || bytesToConvert < 1 || startIndex + bytesToConvert > bytes.length)
			return "param error";
			
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < bytesToConvert; i++){
			sb.append(i > 0 ? " 0x" : "0x");
			// The & 0xF drops sign extension: (byte)0xF0 >> 4 is -1, which masks to 15 and prints
			// as F.
			sb.append(HEX_CHARS[(bytes[startIndex + i] >> 4) & 0xF]);
			sb.append(HEX_CHARS[bytes[startIndex + i] & 0xF]);
		}
		
		return sb.toString();
	}

}
