package com.wn.retail.firmwarehandling.noteacceptor;

import com.wn.retail.firmwarehandling.FWUException;
import com.wn.retail.firmwarehandling.FWUHandling;
import com.wn.retail.firmwarehandling.FWUHandlingSerialParameters;
import com.wn.retail.firmwarehandling.FWUProgressUpdateEvent;
import com.wn.retail.jpos.comm.Comm;
import com.wn.retail.jpos.comm.CommException;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

/**
 * Note Acceptor Firmware Handling Module for UBA10 on a serial port.<br>
 * Frames in both directions: sync 0xFC, length of the whole frame, command, data, CRC16 (low byte
 * first) over everything before it. Firmware types 0 (FRM) and 17 (any).
 */
public class FWUDeviceNoteInUba10 extends FWUHandling implements INoteAcceptorBaseCommands
{
    static final int FW_BLOCK_SIZE = 246;
    static boolean debug2 = false;
    static boolean debug3 = false;
    static final String MODUL_DESCR_UBA10 = "Firmware Handling Module for UBA10";
    static final int MODUL_VERSION_UBA10 = 4000001;
    static final String FILE_HEADER = "DWLD01";      // file signature of the firmware files

    static final int SYNC = 0xFC;
    static final int CMD_STATUS_REQUEST = 0x11;
    static final int CMD_RESET = 0x40;
    static final int CMD_ACK = 0x50;
    static final int CMD_INHIBIT_REQUEST = 0x83;
    static final int CMD_VERSION_REQUEST = 0x88;
    static final int CMD_ENABLE = 0xC0;
    static final int CMD_DISABLE = 0xC1;
    static final int CMD_INHIBIT = 0xC3;
    static final int CMD_DOWNLOAD_START = 0xD0;
    static final int CMD_DOWNLOAD_DATA = 0xD1;
    static final int CMD_DOWNLOAD_END = 0xD2;

    /** FWU codes of the serial parameters and the Comm values they stand for. */
    private static final int[][] PARITY = {{10, 11, 12, 13, 14}, {Comm.PARITY_EVEN, Comm.PARITY_MARK, Comm.PARITY_NONE, Comm.PARITY_ODD, Comm.PARITY_SPACE}};
    private static final int[][] STOPBITS = {{15, 16, 17}, {Comm.STOPBITS_1, Comm.STOPBITS_1_2, Comm.STOPBITS_2}};
    private static final int[][] DATABITS = {{1, 2, 3, 4}, {5, 6, 7, 8}};
    private static final int[][] FLOW = {{5, 6, 7, 8, 9, 18, 19}, {0, 1, 2, 4, 8, 3, 12}};

    /** 1 closed, 2 opened, 3 download running, 4 error */
    protected int getState = 1;
    protected boolean isDeviceOpen = false;
    protected long fwDownloadStartTime = 0;
    protected byte[] buffer1 = new byte[256];
    private Comm comm = null;

    /** serial parameters, in FWU codes */
    private String portName = System.getProperty("os.name", "").toLowerCase().startsWith("windows") ? "COM1" : "/dev/ttyS0";
    protected int baudrate = 9600;
    private int parity = 10;
    private int stopbits = 15;
    private int databits = 4;
    private int flowControl = 5;


    public void DBG2(String in) {
        if (debug2) {
            System.out.println("UBA10FWDownload.DEBUG2 {" + new Date() + "}:" + in);
        }
    }

    public void DBG3(String in) {
        if (debug3) {
            System.out.println("UBA10FWDownload.DEBUG3 {" + new Date() + "}:" + in);
        }
    }

    public String getModuleDescription() {
        return MODUL_DESCR_UBA10;
    }

    public int getModuleVersion() {
        return MODUL_VERSION_UBA10;
    }

    //--------------------------------------------------------------------
    // FWUHandling
    //--------------------------------------------------------------------

    public void open() throws FWUException {
        if (isDeviceOpen) {
            throw new FWUException(2, "open(): device already opened");
        }
        try {
            comm = new Comm(portName, 2000, "NoteAcceptorFWUHandling");
            comm.setSerialPortParams(baudrate, map(databits, DATABITS), map(stopbits, STOPBITS), map(parity, PARITY), map(flowControl, FLOW));
        } catch (CommException e) {
            try { comm.close(); } catch (Exception ex) { /* ignore */ }
            comm = null;
            throw new FWUException(2, "open(): open COM port failed: " + e.getMessage(), e);
        }
        isDeviceOpen = true;
        getState = 2;
    }

    public void close() throws FWUException {
        if (!isDeviceOpen) {
            throw new FWUException(3, "close(): device is not opened");
        }
        try { comm.close(); } catch (Exception ex) { /* ignore */ }
        comm = null;
        isDeviceOpen = false;
        getState = 1;
    }

    public int getState() {
        return getState;
    }

    public boolean getCapCanLoadFirmware(int type) {
        return type == 0 || type == 17;
    }

    public boolean getCapGetFWVersion(int type) {
        return type == 0 || type == 17;
    }

    public boolean getCapGetSerialNumber() {
        return false;
    }

    public boolean getCapSetSerialNumber() {
        return false;
    }

    public boolean getCapRS232Device() {
        return true;
    }

    public boolean getCapUSBDevice() {
        return false;
    }

    /**
     * Asks the device for its version; the reply carries it as text.
     */
    public String getCurrentFWVersion(int type) throws FWUException {
        if (!getCapGetFWVersion(type)) {
            throw new FWUException(1, "getCurrentFWVersion(): type is not supported");
        }
        if (!isDeviceOpen) {
            throw new FWUException(3, "getCurrentFWVersion(): device is not opened");
        }
        sendVersionRequest(comm);
        int readBytes = readMessage(comm, buffer1, 0, buffer1.length, 10000, 100);
        if (readBytes < 5 || getReadMessageCommand(buffer1) != CMD_VERSION_REQUEST) {
            throw new FWUException(2, "getCurrentFWVersion(): device does not respond");
        }
        return new String(buffer1, 3, readBytes - 5);
    }

    /**
     * The version pointers of a UBA10 file are little-endian (BinFileReader.getFwFileVersion).
     */
    public String getFirmwareFileVersion(int type, String filename) throws FWUException {
        BinFileReader binFile = openBinFile(filename);
        try {
            return binFile.getFwFileVersion();
        } finally {
            binFile.close();
        }
    }

    /**
     * Polls the device into download mode (reset at power up, inhibit when idling, start request
     * when inhibited or disabled), sends the file in blocks of FW_BLOCK_SIZE, each after a ready
     * status, confirms the end and waits for the device's check of the new firmware.
     */
    public synchronized void loadFirmware(int fileType, String filename) throws FWUException {
        if (!isDeviceOpen) {
            throw new FWUException(3, "Error: device is not opened!");
        }
        if (!getCapCanLoadFirmware(fileType)) {
            throw new FWUException(1, "Error: Filetyp for this device not supported");
        }
        BinFileReader binFile = openBinFile(filename);
        try {
            try {
                if (!binFile.checkHeader()) {
                    throw new FWUException(5, "Error: firmware file '" + filename + "': invalid signature");
                }
            } catch (IOException e) {
                throw new FWUException(5, "Error: cannot read firmware file '" + filename + "'", e);
            }
            fwDownloadStartTime = System.currentTimeMillis();
            getState = 3;
            downloadFile(fileType, new File(filename), binFile);
            getState = 2;
        } catch (FWUException e) {
            getState = 4;
            throw e;
        } finally {
            binFile.close();
        }
    }

    private void downloadFile(int fileType, File f, BinFileReader binFile) throws FWUException {
        int deviceStatus = pollStatus();
        for (int polls = 0; deviceStatus != 0xD4; polls++) {
            if (polls > 200) {
                throw new FWUException(2, "Error: Device remains in state 0x" + Integer.toHexString(deviceStatus));
            }
            if (deviceStatus == 0x40) {                 // power up
                resetDevice(comm);
            } else if (deviceStatus == 0x11) {          // idling
                setInhbit(comm, (byte) 1);
            } else if (deviceStatus == 0xC3 || deviceStatus == 0x1A) {  // inhibited, disabled
                sendFWDownloadStartRequest(comm);
                expectAck("download start");
            } else if (deviceStatus != 0x1B && deviceStatus != CMD_ACK) {  // not initializing
                throw new FWUException(2, "Error: Status 0x" + Integer.toHexString(deviceStatus));
            }
            waitMilliSeconds(100);
            deviceStatus = pollStatus();
        }
        long lengthOfFile = binFile.getFileLen();
        for (int filePos = 0; filePos < lengthOfFile; filePos += FW_BLOCK_SIZE) {
            // download mode with data 0: ready for the next block; other data: busy
            while (pollStatus() != 0xD4 || getReadMessageData1(buffer1) != 0x00) {
                if (getReadMessageCommand(buffer1) != 0xD4) {
                    throw new FWUException(2, "Error: Status != Download Status");
                }
                waitMilliSeconds(50);
            }
            int sent = sendFWDownloadDataPackage(comm, filePos, filePos, binFile);
            if (sent < 0) {
                throw new FWUException(5, "Error: cannot read firmware file '" + f + "' at offset 0x" + Integer.toHexString(filePos));
            }
            if (sent == 1) {
                expectAck("package at offset 0x" + Integer.toHexString(filePos));
            }
            int progress = getProgress(lengthOfFile, filePos + FW_BLOCK_SIZE);
            fireProgressUpdateEvent(new FWUProgressUpdateEvent(this, progress, progress, fileType, f));
        }
        sendFWDownloadEndConfirm(comm);
        expectAck("end confirm");
        // 0xD4 with data 0x80: the device still checks the new firmware
        while (pollStatus() == 0xD4 && getReadMessageData1(buffer1) == 0x80) {
            waitMilliSeconds(1000);
        }
        if (getReadMessageCommand(buffer1) != 0xD3 || getReadMessageData1(buffer1) != 0x00) {
            DBG3("download failed: Buffer=" + getByteArrayAsByteString(buffer1, 8));
            switchToUsualMode(comm, buffer1, fileType);
            throw new FWUException(2, "Error: firmware check of the device failed");
        }
        endDownload(comm, buffer1, fileType);
        DBG2("download done in " + (System.currentTimeMillis() - fwDownloadStartTime) + " ms");
    }

    public void loadFirmware(int[] type, String[] fileName) throws FWUException {
        if (type == null || fileName == null || type.length != fileName.length) {
            throw new FWUException(4, "loadFirmware(): invalid parameter");
        }
        for (int i = 0; i < type.length; i++) {
            loadFirmware(type[i], fileName[i]);
        }
    }

    public int[] getLoadFirmwareDependencies(int type) throws FWUException {
        return null;
    }

    public String getSerialNumber() throws FWUException {
        throw new FWUException(1, "getSerialNumber(): is not supported");
    }

    public void setSerialNumber(String serialNumber) throws FWUException {
        throw new FWUException(1, "setSerialNumber(): is not supported");
    }

    public FWUHandlingSerialParameters getSerialParams() throws FWUException {
        return new FWUHandlingSerialParameters(portName, baudrate, parity, stopbits, databits, flowControl);
    }

    public void setSerialParams(String port) throws FWUException {
        if (port == null || port.length() < 1) {
            throw new FWUException(4, "setSerialParams(): invalid parameter 'port'");
        }
        this.portName = port;
    }

    /** New values take effect at the next open(). */
    public void setSerialParams(String port, int baudrate, int parity, int stopbits, int databits, int flowControl) throws FWUException {
        if (baudrate < 1 || map(parity, PARITY) < 0 || map(stopbits, STOPBITS) < 0 || map(databits, DATABITS) < 0 || map(flowControl, FLOW) < 0) {
            throw new FWUException(4, "setSerialParams(): invalid parameter");
        }
        setSerialParams(port);
        this.baudrate = baudrate;
        this.parity = parity;
        this.stopbits = stopbits;
        this.databits = databits;
        this.flowControl = flowControl;
    }

    /** @return the Comm value of the FWU code, -1 for an unknown code */
    private static int map(int code, int[][] table) {
        for (int i = 0; i < table[0].length; i++) {
            if (table[0][i] == code) {
                return table[1][i];
            }
        }
        return -1;
    }

    //--------------------------------------------------------------------
    // INoteAcceptorBaseCommands
    //--------------------------------------------------------------------

    public Comm getCOM() {
        return comm;
    }

    public void sendStatusRequest(Comm comm) {
        sendFrame(comm, CMD_STATUS_REQUEST);
    }

    public void sendAck(Comm comm) {
        sendFrame(comm, CMD_ACK);
    }

    public void setDeviceEnable(Comm comm, byte ch1, byte ch2) {
        sendFrame(comm, CMD_ENABLE, ch1, ch2);
    }

    public void setDeviceDisable(Comm comm, byte ch1, byte ch2) {
        sendFrame(comm, CMD_DISABLE, ch1, ch2);
    }

    public void sendVersionRequest(Comm comm) {
        sendFrame(comm, CMD_VERSION_REQUEST);
    }

    /** Sends a reset and takes the device's ACK. */
    public void resetDevice(Comm comm) {
        sendFrame(comm, CMD_RESET);
        readMessage(comm, buffer1, 0, buffer1.length, 10000, 100);
    }

    public void sendInhibitReq(Comm comm) {
        sendFrame(comm, CMD_INHIBIT_REQUEST);
    }

    /** Sets the inhibit (1 inhibited, 0 not) and takes the device's echo of it. */
    public void setInhbit(Comm comm, byte data) {
        sendFrame(comm, CMD_INHIBIT, data);
        readMessage(comm, buffer1, 0, buffer1.length, 10000, 100);
    }

    public void sendFWDownloadStartRequest(Comm comm) {
        sendFrame(comm, CMD_DOWNLOAD_START);
    }

    /**
     * Sends the block of the file at offset: data = 4-byte address (low byte first; the low 16
     * bits from offset, the high ones from offsetHigh) and up to FW_BLOCK_SIZE bytes. A block of
     * only 0xFF (erased flash) is not sent.
     * @return 1 sent, 0 not sent (only 0xFF), -1 file not readable
     */
    public int sendFWDownloadDataPackage(Comm comm, int offset, int offsetHigh, BinFileReader myBinFile) {
        byte[] block = new byte[FW_BLOCK_SIZE];
        int n;
        try {
            n = myBinFile.getDataBlockBytes(offset, block);
        } catch (IOException e) {
            DBG3("sendFWDownloadDataPackage: " + e.getMessage());
            return -1;
        }
        if (n < 1) {
            return -1;
        }
        block = Arrays.copyOf(block, n);
        if (myBinFile.checkBufForFF(block)) {
            return 0;
        }
        byte[] data = new byte[4 + n];
        int address = (offsetHigh & 0xFFFF0000) | (offset & 0xFFFF);
        for (int i = 0; i < 4; i++) {
            data[i] = (byte) (address >> (8 * i));
        }
        System.arraycopy(block, 0, data, 4, n);
        sendFrame(comm, CMD_DOWNLOAD_DATA, data);
        return 1;
    }

    public void sendFWDownloadEndConfirm(Comm comm) {
        sendFrame(comm, CMD_DOWNLOAD_END);
    }

    /**
     * Reads one frame: the first byte within timeoutFirst ms, each further one within timeoutNext
     * ms, up to the length the frame gives at [1] or bufferLen.
     * @return the number of bytes read, 0 when nothing came
     */
    public int readMessage(Comm comm, byte[] bufferIn, int bufferOffset, int bufferLen, int timeoutFirst, int timeoutNext) {
        int n = 0;
        int frameLen = Math.min(2, bufferLen);
        try {
            while (n < frameLen) {
                n += comm.read(bufferIn, bufferOffset + n, frameLen - n, n == 0 ? timeoutFirst : timeoutNext);
                if (n >= 2) {
                    frameLen = Math.min(bufferLen, bufferIn[bufferOffset + 1] & 0xFF);
                }
            }
        } catch (CommException e) {
            DBG3("readMessage: " + e.getMessage());
        }
        DBG3("readMessage: " + getByteArrayAsByteString(bufferIn, n));
        return n;
    }

    public int getReadMessageCommand(byte[] bufferIn) {
        return bufferIn[2] & 0xFF;
    }

    public int getReadMessageData1(byte[] bufferIn) {
        return bufferIn[3] & 0xFF;
    }

    /** Resets the device out of download mode; it must answer with an ACK. */
    public void switchToUsualMode(Comm comm, byte[] bufferIn, int usbFileTyp) throws FWUException {
        sendFrame(comm, CMD_RESET);
        if (readMessage(comm, bufferIn, 0, bufferIn.length, 10000, 100) != 5 || getReadMessageCommand(bufferIn) != CMD_ACK) {
            throw new FWUException(2, "Error: device does not leave download mode");
        }
    }

    /**
     * Ends a download the device reported as good (0xD3, data 0): acknowledges the report and
     * switches the device to the usual mode, where it starts the new firmware.
     */
    protected void endDownload(Comm comm, byte[] bufferIn, int fileType) throws FWUException {
        sendAck(comm);
        switchToUsualMode(comm, bufferIn, fileType);
    }

    public String byte2String(byte b) {
        return String.format("%02X", b & 0xFF);
    }

    protected String getByteArrayAsByteString(byte[] buffer, int len) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < len && i < buffer.length; i++) {
            s.append(byte2String(buffer[i])).append(' ');
        }
        return s.toString().trim();
    }

    /** @return currentValue of maxValue in hundredths of a percent, at most 10000 */
    public int getProgress(long maxValue, int currentValue) {
        if (maxValue <= 0) {
            return 10000;
        }
        return (int) Math.min(10000, currentValue * 10000L / maxValue);
    }

    protected void waitMilliSeconds(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Sends sync, length, command, data and the CRC of them. */
    private void sendFrame(Comm comm, int command, byte... data) {
        byte[] frame = new byte[5 + data.length];
        frame[0] = (byte) SYNC;
        frame[1] = (byte) frame.length;
        frame[2] = (byte) command;
        System.arraycopy(data, 0, frame, 3, data.length);
        int crc = crc16(frame, frame.length - 2);
        frame[frame.length - 2] = (byte) crc;
        frame[frame.length - 1] = (byte) (crc >> 8);
        DBG3("send: " + getByteArrayAsByteString(frame, frame.length));
        try {
            comm.write(frame, 0, frame.length, 5000);
        } catch (CommException e) {
            DBG3("send failed: " + e.getMessage());
        }
    }

    /** CRC16, polynomial x^16+x^12+x^5+1 bit-reversed (0x8408), start 0. */
    static int crc16(byte[] b, int len) {
        int crc = 0;
        for (int i = 0; i < len; i++) {
            crc ^= b[i] & 0xFF;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
            }
        }
        return crc;
    }

    /** Sends a status request; the reply is in buffer1. @return its command */
    private int pollStatus() throws FWUException {
        sendStatusRequest(comm);
        if (readMessage(comm, buffer1, 0, buffer1.length, 10000, 100) < 5) {
            throw new FWUException(2, "Error: Device does not respond!");
        }
        return getReadMessageCommand(buffer1);
    }

    private void expectAck(String what) throws FWUException {
        if (readMessage(comm, buffer1, 0, buffer1.length, 10000, 100) != 5 || getReadMessageCommand(buffer1) != CMD_ACK) {
            throw new FWUException(2, "Error: no ACK received for " + what);
        }
    }

    /** @return the reader of the file; a file that cannot be read throws code 5 */
    private BinFileReader openBinFile(String filename) throws FWUException {
        BinFileReader binFile = new BinFileReader(filename, FILE_HEADER);
        if (binFile.getFileLen() == 0) {
            throw new FWUException(5, "cannot read firmware file '" + filename + "'");
        }
        return binFile;
    }
}
