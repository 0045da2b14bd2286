package com.wn.retail.firmwarehandling.dfux;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * One DFUX module file, read and checked.
 * <p>
 * The file (n bytes, at least 80; numbers little-endian):
 * <pre>
 *   0..63      module header in the form the device reports its modules (DfuxModHeader in
 *              DFUXClassRS232): "$MOD$ " date(6) ' ' version(4) ' ' name(8) '.' ext(3) 00, then
 *              data length(3), checksum(4), reserved(26), which only the device reads
 *   64..n-17   module data
 *   n-16..n-1  USB DFU suffix: bcdDevice(2) idProduct(2) idVendor(2) bcdDFU(2) "UFD" 16 CRC(4)
 * </pre>
 * Read here: the "$MOD$" string (as DfuxModString reads it), the "UFD" signature, the suffix
 * length and the ids; bcdDevice, bcdDFU and the CRC are not checked. Everything but the suffix,
 * header included, is sent to the device. Example: "$MOD$ 220315 0102 TP07c232.FRM" 00, zeros up
 * to byte 63, the data, then 00 00 FF FF A7 0A 00 01 55 46 44 10 and four CRC bytes is a module
 * TP07c232, type FRM, version 0102 of 220315 for vendor 0x0AA7, product 0xFFFF.
 */
public class DFUXModuleFileInfo {

	private static final int HEADER_LENGTH = 64;
	private static final int SUFFIX_LENGTH = 16;

	private String fileName;
	private byte[] fileData;
	private int vendorId;
	private int productId;
	private DfuxModString modString;

	/**
	 * Reads and checks the file, whatever ids it carries; readFile is the public way in.
	 * @throws DFUXException E_INVALID_PARAMETER for no name, E_INVALID_FILE for a file that
	 *         cannot be read or has not the form above
	 */
	protected DFUXModuleFileInfo(String fileName) throws DFUXException {
		if (fileName == null || fileName.length() < 1) {
			throw new DFUXException(DFUXException.E_INVALID_PARAMETER, "no file name");
		}
		this.fileName = fileName;
		try {
			fileData = Files.readAllBytes(new File(fileName).toPath());
		} catch (Exception e) {
			throw new DFUXException(DFUXException.E_INVALID_FILE, "cannot read " + fileName + ": " + e, e);
		}
		int n = fileData.length;
		if (n < HEADER_LENGTH + SUFFIX_LENGTH || fileData[n - 8] != 'U' || fileData[n - 7] != 'F'
				|| fileData[n - 6] != 'D' || fileData[n - 5] != SUFFIX_LENGTH) {
			throw new DFUXException(DFUXException.E_INVALID_FILE, "no DFU suffix in " + fileName);
		}
		productId = (0xFF & fileData[n - 14]) + (0xFF & fileData[n - 13]) * 256;
		vendorId = (0xFF & fileData[n - 12]) + (0xFF & fileData[n - 11]) * 256;

		// the marker must open the file, so the string found is the one at byte 0
		DfuxModString[] found = DfuxModString.getModStrings_NEU(Arrays.copyOf(fileData, HEADER_LENGTH));
		if (!new String(fileData, 0, 6).equals("$MOD$ ") || found.length < 1 || found[0].getModuleExtension() == null) {
			throw new DFUXException(DFUXException.E_INVALID_FILE, "no module header in " + fileName);
		}
		modString = found[0];
	}

	/**
	 * Reads a module file and checks that it is for this vendor and product.
	 * @throws DFUXException E_INVALID_PARAMETER for no name, E_INVALID_FILE for an unreadable or
	 *         malformed file or one for other ids
	 */
	public static DFUXModuleFileInfo readFile(int vendorId, int productId, String fileName) throws DFUXException {
		DFUXModuleFileInfo info = new DFUXModuleFileInfo(fileName);
		if (info.vendorId != vendorId || info.productId != productId) {
			throw new DFUXException(DFUXException.E_INVALID_FILE, fileName + " is for vendor 0x" + Integer.toHexString(info.vendorId)
					+ " product 0x" + Integer.toHexString(info.productId) + ", not 0x" + Integer.toHexString(vendorId)
					+ " 0x" + Integer.toHexString(productId));
		}
		return info;
	}

	/**
	 * readFile for each name, in order; the first failure is thrown.
	 */
	public static DFUXModuleFileInfo[] readFiles(int vendorId, int productId, String[] fileNames) throws DFUXException {
		if (fileNames == null) {
			throw new DFUXException(DFUXException.E_INVALID_PARAMETER, "no file names");
		}
		DFUXModuleFileInfo[] infos = new DFUXModuleFileInfo[fileNames.length];
		for (int i = 0; i < fileNames.length; i++) {
			infos[i] = readFile(vendorId, productId, fileNames[i]);
		}
		return infos;
	}

	public int getVendorId() {
		return vendorId;
	}

	public int getProductId() {
		return productId;
	}

	/** @return the module name, e.g. "TP07c232" */
	public String getModuleName() {
		return modString.getModuleName();
	}

	/** @return the module type (the extension), e.g. "FRM" */
	public String getType() {
		return modString.getModuleExtension();
	}

	public String getVersion() {
		return modString.getModuleVersion();
	}

	public String getReleaseDate() {
		return modString.getModuleDate();
	}

	/** @return the file name as given */
	public String getFileName() {
		return fileName;
	}

	/** @return the whole file, suffix included */
	public byte[] getFileData() {
		return fileData;
	}

	/** @return what is sent to the device: the file without its 16-byte suffix */
	public byte[] getFileDataWithoutSuffix() {
		return Arrays.copyOf(fileData, getFileDataLengthWithoutSuffix());
	}

	public int getFileDataLengthWithoutSuffix() {
		return fileData.length - SUFFIX_LENGTH;
	}
}
