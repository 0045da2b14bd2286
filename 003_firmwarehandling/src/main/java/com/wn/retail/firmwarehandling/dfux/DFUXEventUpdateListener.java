package com.wn.retail.firmwarehandling.dfux;

import java.util.EventListener;

/**
 * The DFUXEventUpdateListener interface.
 * 
 */
public interface DFUXEventUpdateListener  extends EventListener
{

	/**
	 * Called to notify listener about download progress.
	 * 
	 * This method will be called once per downloaded chunk (block).
	 * Further, when a file is sent completely, one additional notification will happen.
	 * 
	 * @param event indicating properties of the progress
	 * 
	 */
	public void progressUpdateOccurred(DFUXProgressUpdateEvent event);

	/**
	 * Called to notify listener about information on the download progress.
	 */
	public void DFUXEventInfoOccurred(DFUXInfoEvent event);
	
}
