package com.wn.retail.firmwarehandling.hidusb;

import java.util.EventListener;

/**
 * <p>
 * This interface should be implemented in a class, which
 * should be called, by upcoming update events.
 * </p>
 */
public interface HIDUpdateEventListener extends EventListener{
	/**
	 * Version Control Revision: $Revision: 4554 $
	 */
	public static final String SVN_REVISION = "$Revision: 4554 $";

	/**
	 * Version Control Date: $Date:: 2011-04-07 18:04:00#$
	 */
	public final static String SVN_DATE     = "$LastChangedDate:: 2011-04-07 18:04:00#$";

	/**
	 * Called when an HIDProgressUpdateEvent is generated.
	 * @param event event that occured
	 */
	void hIDUpdateEventOccured(HIDProgressUpdateEvent event);
	
	/**
	 * Called when an HIDUpdateEventInfo is generated.
	 * @param event event that occured
	 */
	void hIDEventInfoOccured(HIDUpdateEventInfo event);
}
