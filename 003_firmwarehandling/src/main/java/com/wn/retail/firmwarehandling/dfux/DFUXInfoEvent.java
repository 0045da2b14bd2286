package com.wn.retail.firmwarehandling.dfux;

import java.util.EventObject;

/**
 * This Event class contains the information about the current Event.
 * 
 */
public class DFUXInfoEvent extends EventObject 
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Package-private, so classes in this package can read it directly. It holds the info text
	 * exactly as passed, null included.
	 */
	String eventInfo; 

	/**
	 * Constructs a DFUXInfoEvent object.
	 * 
	 * @param source  the object on which the Event occurred
	 * @param info  a String information about the current step of the progress
	 */
	public DFUXInfoEvent(Object source, String info) 
	{
		super(source);
		this.eventInfo = info;
	}
	
	/**
	 * Get current info.
	 * @return The info about the current Event.
	 */
	public String getEventInfo()
	{
		return eventInfo;
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString() 
	{
		return "The EventInfo:  source = " + source + "EventInfo= "+ eventInfo  ;
	}
}
