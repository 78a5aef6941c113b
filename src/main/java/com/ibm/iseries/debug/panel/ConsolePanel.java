package com.ibm.iseries.debug.panel;

import com.ibm.iseries.debug.util.MRI;
import com.ibm.iseries.debug.util.TabPanel;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The console: the messages of the debugger and the host, one a line.
 */
public class ConsolePanel extends TabPanel
{
	private JTextArea m_text = new JTextArea();

	public ConsolePanel()
	{
		super("console", MRI.get("DBG_CONSOLE"));
		m_text.setEditable(false);
		add(new JScrollPane(m_text));
	}

	public void logMsg(String msg)
	{
		m_text.append(msg + "\n");
	}

	public boolean canDoCopy()
	{
		return true;
	}

	public void clear()
	{
		m_text.setText("");
	}
}
