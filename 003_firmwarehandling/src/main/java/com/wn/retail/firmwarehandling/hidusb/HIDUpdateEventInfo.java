package com.wn.retail.firmwarehandling.hidusb;

import java.util.EventObject;

/**
 * <p>
 * Encapsulates the details of an event which update via descriptive string.
 * </p>
 */
public class HIDUpdateEventInfo extends EventObject {
	/**
	 * Version Control Revision: $Revision: 4554 $
	 */
	public static final String SVN_REVISION = "$Revision: 4554 $";
	
	/**
	 * Version Control Date: $Date:: 2011-04-07 18:04:00#$
	 */
	public final static String SVN_DATE     = "$LastChangedDate:: 2011-04-07 18:04:00#$";
	String eventInfo = null;
	
	/**
	 * <p>
	 * Constructs an HIDUpdateEventInfo object.
	 * </p>
	 * @param source the source object
     * @param info the descriptive info about this update event
	 */
	public HIDUpdateEventInfo(Object source, String info) {
		// EventObject rejects a null source with IllegalArgumentException. info is stored
		// unchecked and may be null.
		super(source);
		eventInfo = info;
	}

	/**
	 * <p>
	 * Returns the descriptive info about this update event.
	 * </p>
     * @return the descriptive info about this update event
	 */
	public String getEventInfo(){
		return eventInfo;
	}
}
