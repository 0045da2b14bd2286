package com.wn.retail.firmwarehandling;

import java.io.File;
import java.util.EventObject;

/**
 * Progress of a firmware load, handed to every {@link FWUProgressUpdateListener} of the
 * firmware handling module. Both progress values run from 0 to 10000 (hundredths of per cent).
 */
public class FWUProgressUpdateEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private int wholeProgress;
	private int currentProgress;
	private int currentFWType;
	private File currentFWFile;

	/**
	 * @param source the object the progress comes from (not null)
	 * @param wholeProgress progress of all files, 0 to 10000
	 * @param currentProgress progress of the current file, 0 to 10000
	 * @param currentFWType firmware type of the current file (0 FRM, 1 BTR, ..., 17 any)
	 * @param currentFWFile the current file
	 */
	public FWUProgressUpdateEvent(Object source, int wholeProgress, int currentProgress, int currentFWType, File currentFWFile) {
		super(source);
		this.wholeProgress = wholeProgress;
		this.currentProgress = currentProgress;
		this.currentFWType = currentFWType;
		this.currentFWFile = currentFWFile;
	}

	public int getWholeProgress() {
		return wholeProgress;
	}

	public int getCurrentProgress() {
		return currentProgress;
	}

	public int getCurrentFWType() {
		return currentFWType;
	}

	public File getCurrentFWFile() {
		return currentFWFile;
	}
}
