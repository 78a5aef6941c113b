package com.ibm.iseries.debug.util;

import javax.swing.JFrame;

/**
 * A window of the debugger: the frame dialogs and help open over, its wait cursor and its user
 * settings.
 */
public interface DebugWindow
{
   public JFrame   getJFrame();
   public void     postClock();
   public void     retractClock();
   public Settings getUserConfig();
}
