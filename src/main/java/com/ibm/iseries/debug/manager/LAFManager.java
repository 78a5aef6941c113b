package com.ibm.iseries.debug.manager;

import java.awt.Window;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Sets the look and feel of the debugger.
 */
public class LAFManager
{
	private static LAFManager s_instance;

	public static LAFManager instance()
	{
		if (s_instance == null)
			s_instance = new LAFManager();
		return s_instance;
	}

	// A look and feel that cannot be set gives the cross-platform one.
	public void setLookAndFeel(String className, boolean updateOpenWindows)
	{
		try
		{
			UIManager.setLookAndFeel(className);
		}
		catch (Throwable t)
		{
			try
			{
				UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
			}
			catch (Throwable t2)
			{
				t2.printStackTrace();
			}
		}

		if (updateOpenWindows)
		{
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++)
				SwingUtilities.updateComponentTreeUI(windows[i]);
		}
	}

	public String getLookAndFeel()
	{
		return UIManager.getLookAndFeel().getClass().getName();
	}
}
