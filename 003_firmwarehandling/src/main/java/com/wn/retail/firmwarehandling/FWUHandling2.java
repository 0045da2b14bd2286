package com.wn.retail.firmwarehandling;

/**
 * {@link FWUHandling} with the type of a firmware file.
 */
public abstract class FWUHandling2 extends FWUHandling {

	/** @return the firmware type (as in {@link FWUHandling}) of the file */
	public abstract int getFirmwareFileType(String fileName) throws FWUException;
}
