package com.wn.retail.firmwarehandling;

/**
 * {@link FWUHandling2} with firmware upload from the device and version comparison.
 */
public abstract class FWUHandling4 extends FWUHandling2 {

	/** @return whether firmware of this type can be uploaded from the device */
	public abstract boolean getCapCanUploadFirmware(int type);

	/**
	 * Uploads the firmware of this type from the device into the directory.
	 * @return the files written
	 */
	public abstract String[] uploadFirmware(int type, String outputDir) throws FWUException;

	/** @return 1 equal, 2 the first version is newer, 3 the first version is older */
	public abstract int compareFWVersion(String version1, String version2) throws FWUException;
}
