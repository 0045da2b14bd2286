package com.wn.retail.firmwarehandling.hidusb;

import java.io.File;
import java.util.EventObject;

/**
 * <p>
 * Class encapsulating the details of the progress for update process.
 * </p>
 */
public class HIDProgressUpdateEvent extends EventObject {
	/**
	 * Version Control Revision: $Revision: 4554 $
	 */
	public static final String SVN_REVISION = "$Revision: 4554 $";
	
	/**
	 * Version Control Date: $Date:: 2011-04-07 18:04:00#$
	 */
	public final static String SVN_DATE     = "$LastChangedDate:: 2011-04-07 18:04:00#$";
	private static final long serialVersionUID = 1L;

	private int wholeProgress;
	private int currentProgress;
	private File currentFWFile;

	/**
	 * <p>
	 * Constructs an HIDProgressUpdateEvent object.
	 * </p>
	 * @param source the source object
	 * @param totalFilesCount whole progress
	 * @param currentFileProgress progress for the current file
	 * @param currentFWFile current FW file
	 */
	public HIDProgressUpdateEvent(Object source, int totalFilesCount, int currentFileProgress, File currentFWFile) {
		// The values are stored as given: totalFilesCount becomes the whole progress and
		// currentFileProgress the current progress. EventObject throws IllegalArgumentException
		// for a null source.
		super(source);

		currentProgress  = currentFileProgress;
		wholeProgress    = totalFilesCount;
		// The file is not checked, so getCurrentFile() returns null if null was passed.
		this.currentFWFile = currentFWFile;
	}

	/**
	 * Return the whole progress.
	 * @return the whole progress.
	 */
	public int getWholeProgress() {
		return wholeProgress;
	}

	/**
	 * Returns current progress for current file
	 * @return current progress for current file
	 */
	public int getCurrentProgress() {
		return currentProgress;
	}

	/**
	 * Returns current FW file
	 * @return current FW file
	 */
	public File getCurrentFile() {
		return currentFWFile;
	}
}
