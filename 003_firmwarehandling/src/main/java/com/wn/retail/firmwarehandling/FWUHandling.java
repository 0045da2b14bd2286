package com.wn.retail.firmwarehandling;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The firmware update contract every firmware handling module implements.
 * <p>
 * States (getState): 1 closed, 2 opened, 3 busy, 4 error. Firmware types: 0 FRM, 1 BTR, 2 SST,
 * 3 PUT, 5 HWI, 7 FNT, 8 FNE, 9 LVF, 17 any. Failures throw {@link FWUException}, whose codes are
 * listed there. Progress of a load goes to the added {@link FWUProgressUpdateListener}s.
 */
public abstract class FWUHandling {

	private List<FWUProgressUpdateListener> listeners = new CopyOnWriteArrayList<FWUProgressUpdateListener>();

	/** Opens the module; the device is used from then until close(). */
	public abstract void open() throws FWUException;

	/** Closes the module. */
	public abstract void close() throws FWUException;

	/** @return 1 closed, 2 opened, 3 busy, 4 error */
	public abstract int getState();

	/** @return whether firmware of this type can be loaded */
	public abstract boolean getCapCanLoadFirmware(int type);

	/** @return whether the version of this firmware type can be read */
	public abstract boolean getCapGetFWVersion(int type);

	public abstract boolean getCapGetSerialNumber();

	public abstract boolean getCapSetSerialNumber();

	public abstract boolean getCapRS232Device();

	public abstract boolean getCapUSBDevice();

	/** @return the version of the firmware of this type in the device */
	public abstract String getCurrentFWVersion(int type) throws FWUException;

	/** @return the version of the firmware in this file */
	public abstract String getFirmwareFileVersion(int type, String fileName) throws FWUException;

	/** Loads one firmware file of the given type into the device. */
	public abstract void loadFirmware(int type, String fileName) throws FWUException;

	/** Loads the firmware files, each of the type at the same index, into the device. */
	public abstract void loadFirmware(int[] type, String[] fileName) throws FWUException;

	/** @return the types that must be loaded together with this type, or null for none */
	public abstract int[] getLoadFirmwareDependencies(int type) throws FWUException;

	public abstract String getSerialNumber() throws FWUException;

	public abstract void setSerialNumber(String serialNumber) throws FWUException;

	/** @return the serial parameters, in the codes of {@link FWUHandlingSerialParameters} */
	public abstract FWUHandlingSerialParameters getSerialParams() throws FWUException;

	/** Sets the port only; the other serial parameters stay. */
	public abstract void setSerialParams(String port) throws FWUException;

	/** Sets the serial parameters, in the codes of {@link FWUHandlingSerialParameters}. */
	public abstract void setSerialParams(String port, int baudrate, int parity, int stopbits, int databits, int flowControl) throws FWUException;

	public abstract String getModuleDescription();

	public abstract int getModuleVersion();

	/** Adds a listener that gets every progress event of this module. */
	public void addFWUProgressUpdateListener(FWUProgressUpdateListener listener) {
		listeners.add(listener);
	}

	/** Removes a listener added before; any other argument is ignored. */
	public void removeFWUProgressUpdateListener(FWUProgressUpdateListener listener) {
		listeners.remove(listener);
	}

	/** Hands the event to every listener added, in the order they were added. */
	protected void fireProgressUpdateEvent(FWUProgressUpdateEvent event) {
		for (FWUProgressUpdateListener listener : listeners) {
			listener.progressUpdateOccurred(event);
		}
	}
}
