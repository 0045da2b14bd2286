package com.wn.retail.firmwarehandling.dfux.serial;

import com.wn.retail.firmwarehandling.dfux.DFUXException;
import com.wn.retail.firmwarehandling.dfux.DFUXModuleFileInfo;

import java.io.File;

/**
 * A DFUX module file for the RS232 loader: the file format of {@link DFUXModuleFileInfo}, read
 * without asking for the ids it carries.
 */
public class DfuxFile {

	private DFUXModuleFileInfo info;

	/**
	 * @param fileName path of the module file
	 * @throws DFUXException for an unreadable or malformed file
	 */
	public DfuxFile(String fileName) throws DFUXException {
		// DFUXModuleFileInfo's constructor (protected) reads the file without the id check
		info = new DFUXModuleFileInfo(fileName) {};
	}

	/** @return the file name without its directories */
	public String getShortFileName() {
		return new File(info.getFileName()).getName();
	}

	/** @return the file name as given */
	public String getFileName() {
		return info.getFileName();
	}

	public String getModuleVersion() {
		return info.getVersion();
	}

	public String getModuleDate() {
		return info.getReleaseDate();
	}

	/** @return the module type, e.g. "FRM" */
	public String getModuleExtension() {
		return info.getType();
	}

	/** @return the number of bytes sent to the device */
	public int getDataLength() {
		return info.getFileDataLengthWithoutSuffix();
	}

	/** @return what is sent to the device: the file without its 16-byte suffix */
	public byte[] getFileDataExcludingSuffix() {
		return info.getFileDataWithoutSuffix();
	}
}
