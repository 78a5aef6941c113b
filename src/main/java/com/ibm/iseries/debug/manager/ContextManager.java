package com.ibm.iseries.debug.manager;

import com.ibm.iseries.debug.event.ContextEvent;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.Manager;

/**
 * Keeps a session's program context: whether a run may start, the last context event and the
 * disassembly context line.
 */
public class ContextManager implements Manager
{
	private DebugContext m_ctx;
	private boolean      m_runAllowed;
	private ContextEvent m_lastEvent;
	private String       m_asmViewId;
	private int          m_asmLineNum;

	public ContextManager(DebugContext ctx)
	{
		m_ctx = ctx;
	}

	public void allowRun(boolean flag)
	{
		m_runAllowed = flag;
	}

	public boolean runAllowed()
	{
		return m_runAllowed;
	}

	// A run stops further runs until they are allowed again.
	public void runInitiated()
	{
		m_runAllowed = false;
	}

	// The first event after init tells the session.
	public void fireContextEvent(ContextEvent evt)
	{
		boolean first = m_lastEvent == null;
		m_lastEvent = evt;
		if (first)
			m_ctx.firstContextEvent();
	}

	public String getAsmContextViewId()
	{
		return m_asmViewId;
	}

	public int getAsmContextLineNum()
	{
		return m_asmLineNum;
	}

	public void init()
	{
		m_runAllowed = true;
		m_asmViewId = "";
	}

	public void clear()
	{
		m_lastEvent = null;
		m_asmViewId = "";
		m_asmLineNum = 0;
	}

	public void cleanUp()
	{
		clear();
		m_ctx = null;
	}
}
