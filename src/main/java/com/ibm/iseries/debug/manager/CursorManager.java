package com.ibm.iseries.debug.manager;

import com.ibm.iseries.debug.util.DebugContext;
import com.ibm.iseries.debug.util.Manager;

import java.awt.Cursor;

/**
 * Covers the rest of the frame (tool bar, status bar, other sessions) with the wait cursor while
 * a session posts it: 2 on, 1 off.
 */
public class CursorManager implements Manager
{
	private DebugContext m_ctx;

	public CursorManager(DebugContext ctx)
	{
		m_ctx = ctx;
	}

	public void firePostCursor(int type)
	{
		m_ctx.getJFrame().setCursor(Cursor.getPredefinedCursor(type == 2 ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
	}

	public void init()
	{
	}

	public void clear()
	{
	}

	public void cleanUp()
	{
		m_ctx = null;
	}
}
