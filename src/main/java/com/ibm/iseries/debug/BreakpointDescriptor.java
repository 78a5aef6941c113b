package com.ibm.iseries.debug;

/**
 * A breakpoint at a line of a source view. State 0: no breakpoint, 1: enabled, 2: disabled.
 */
public class BreakpointDescriptor
{
	private String m_viewId;
	private int    m_lineNum;
	private int    m_state;

	public BreakpointDescriptor(String viewId, int lineNum, int state)
	{
		m_viewId = viewId;
		m_lineNum = lineNum;
		m_state = state;
	}

	public int getState()
	{
		return m_state;
	}

	public boolean isEnabled()
	{
		return m_state == 1;
	}

	public boolean isDisabled()
	{
		return m_state == 2;
	}

	public String getViewId()
	{
		return m_viewId;
	}

	public int getLineNum()
	{
		return m_lineNum;
	}
}
