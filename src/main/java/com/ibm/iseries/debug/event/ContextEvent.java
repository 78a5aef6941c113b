package com.ibm.iseries.debug.event;

import java.util.EventObject;

/**
 * A change of a session's program context; type 3: the program started running.
 */
public class ContextEvent extends EventObject
{
	private int m_type;

	public ContextEvent(Object source, int type)
	{
		super(source);
		m_type = type;
	}

	public int getType()
	{
		return m_type;
	}
}
