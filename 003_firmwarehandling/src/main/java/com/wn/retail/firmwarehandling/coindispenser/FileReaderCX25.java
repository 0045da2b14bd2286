package com.wn.retail.firmwarehandling.coindispenser;

import com.wn.retail.firmwarehandling.FWUException;

/** helper class to check FW file for CX25 **/
public class FileReaderCX25 extends FileReader {

    private String fileVersion = "";
    private int    fileType    = 0;

    /**
     * Only type 0 is accepted; the whole file is already loaded by super before the check runs.
     */
    public FileReaderCX25(int fileType, String filename) throws FWUException {
        super(filename);
        if( fileType==0 )
            checkIsCX25_Firmware();
        else
            throw new FWUException(4, "unknown or unsupported file type");
    }

    public String getFileVersion() {
        return fileVersion;
    }

    public int getFileType() {
        return fileType;
    }

    /**
     * checks the version string at offset 128 of the file
     * @throws FWUException if the file is no valid CX25 firmware file
     */
    private void checkIsCX25_Firmware() throws FWUException {
        // The version field is 19 bytes at offset 128, so a file shorter than 147 bytes gives null
        // here.
        byte[] fc = this.getFileContent(128, 19);
        if( fc==null || fc.length<19 )
            throw new FWUException(5, "invalid firmware file");
        // Fixed layout: "Ver " at 0 to 3, '.' at 6, spaces at 9 and 10, '-' at 13 and 16.
        if( fc[0] == 'V' &&
            fc[1] == 'e' &&
            fc[2] == 'r' &&
            fc[3] == ' ' &&
            fc[6] == '.' &&
            fc[9] == ' ' && fc[10]== ' ' &&
            fc[13]== '-' &&
            fc[16]== '-'){

            // Compares the first character after "Ver " as a character, so anything below '6' is
            // rejected.
            if( fc[4] < '6' ) /* unexpected version */
                throw new FWUException(5, "invalid file for CX 25 (unexpected version)");

            // The 19 bytes are kept unchanged as the version string, decoded with the platform
            // default charset.
            this.fileVersion = new String(new String(fc));
            this.fileType    = 0;
        }else{/*unexpected version string*/
            throw new FWUException(5, "invalid firmware file (v.string = "+new String(fc)+")");
        }
    }

}
