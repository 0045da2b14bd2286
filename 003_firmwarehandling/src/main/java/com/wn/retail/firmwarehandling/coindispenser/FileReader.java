/*
 * Reads a whole file into a byte array once, during construction, and then serves the bytes
 * through fresh copies and bounds-checked lookups. A null or empty name, a size above
 * Integer.MAX_VALUE, and any open or read failure all surface as FWUException with code 4 or 5. An
 * instance therefore exists only when the full content was read.
 */
package com.wn.retail.firmwarehandling.coindispenser;

import com.wn.retail.firmwarehandling.FWUException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * This class reads the content of a file
 */
public class FileReader {

    /**
     * Kept as given by the caller, and set only after the name passes the null and empty check in
     * readFile.
     */
    private String filename = null;
    private File   file     = null;
    /**
     * Sized from the file length at construction time and never replaced afterwards.
     */
    private byte[] fileContent = null;

    /**
     * Ctor
     * @param filename name of file to read in
     * @throws FWUException in case of read errors
     */
    public FileReader(String filename) throws FWUException{
        readFile(filename);
    }

    public File getFile() {
        return file;
    }

    public String getFilename() {
        return filename;
    }

    public int getFileSize() {
        return fileContent.length;
    }

    public byte[] getFileContent() {
        // Hands out a copy, so a caller that changes the returned array cannot alter the content
        // seen by later lookups.
        byte[] result = new byte[fileContent.length];
        System.arraycopy(fileContent, 0, result, 0, result.length);
        return result;
    }

    public boolean getByteEquals(int index, byte value) {
        // An out-of-range index gives false instead of an exception, so a short file can be probed
        // without extra length checks.
        if( index<0 || index>=fileContent.length )
            return false;
        if( fileContent[index]==value )
            return true;
        else
            return false;
    }

    public byte[] getFileContent(int offset, int length) {
        // Gives null rather than throwing when the range leaves the file; for example, offset 128
        // with length 19 needs at least 147 bytes.
        if( length<0 || offset<0 || offset+length > fileContent.length)
            return null;
        byte[] result = new byte[length];
        System.arraycopy(fileContent, offset, result, 0, result.length);
        return result;
    }

    /**
     * reads content of given filename
     * @param filename name of file to read in
     * @throws FWUException in case of read errors
     */
    private void readFile(String filename) throws FWUException {
        if( filename==null || filename.length()<1 )
            throw new FWUException(4, "invalid filename");
        this.filename = filename;
        this.file = new File(this.filename);

        long size = 0;
        try {
            size = this.file.length();
        } catch(Exception e) {
            throw new FWUException(5, "cannot read from file", e);
        }

        // The buffer is indexed by int, so a larger file cannot be held in one array.
        if( size>Integer.MAX_VALUE )
            throw new FWUException(5, "file too big");

        FileInputStream  fis = null;
        try {
            fis = new FileInputStream(this.file);
        } catch(FileNotFoundException e) {
            throw new FWUException(5, "file not found", e);
        } catch(SecurityException e) {
            throw new FWUException(5, "cannot read from file", e);
        } catch(Exception e) {
            throw new FWUException(5, "cannot open file", e);
        }

        try {
            this.fileContent = new byte[(int)size];
            // A single read that returns fewer bytes than the measured size is turned into a read
            // error with code 5.
            if( fis.read(this.fileContent)!=this.fileContent.length )
                throw new Exception("unexpected end of file");
        } catch(Exception e) {
            throw new FWUException(5, "cannot read from file", e);
        } finally {
            // Errors on close are swallowed so they cannot replace the outcome of the read.
            try{fis.close();}catch(Exception e){/*ignore*/}
        }
        /* reading finished */
    }



}
