package com.wn.retail.firmwarehandling;

import java.util.EventListener;

/**
 * Receives the progress of firmware loads from a firmware handling module it was added to with
 * {@link FWUHandling#addFWUProgressUpdateListener(FWUProgressUpdateListener)}.
 */
public interface FWUProgressUpdateListener extends EventListener {

	/**
	 * Called for each progress step of a firmware load.
	 * @param event the progress
	 */
	public void progressUpdateOccurred(FWUProgressUpdateEvent event);
}
