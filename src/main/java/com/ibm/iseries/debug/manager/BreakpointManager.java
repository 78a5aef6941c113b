package com.ibm.iseries.debug.manager;

import com.ibm.iseries.debug.BreakpointDescriptor;
import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.Manager;

import java.util.ArrayList;

/**
 * Holds a session's breakpoints. They live in the program environment, which saves them, so init
 * gets them back after a clear or a restart.
 */
public class BreakpointManager implements Manager
{
	private DebugContext m_ctx;
	private ArrayList    m_brks = new ArrayList();

	public BreakpointManager(DebugContext ctx)
	{
		m_ctx = ctx;
	}

	public boolean hasBreakpoints()
	{
		return !m_brks.isEmpty();
	}

	public void add(BreakpointDescriptor brk)
	{
		m_brks.add(brk);
	}

	public void init()
	{
		if (m_ctx.getPgmEnv() != null)
			m_brks = m_ctx.getPgmEnv().getBreakpoints();
	}

	public void clear()
	{
		m_brks = new ArrayList();
	}

	public void cleanUp()
	{
		clear();
		m_ctx = null;
	}
}
