package com.ibm.iseries.debug.util;

import java.awt.Cursor;
import java.awt.Window;

import javax.swing.JDialog;

/**
 * Base of the debugger's modal dialogs.
 */
public class Dialog extends JDialog
{
   public Dialog(Window owner, String title)
   {
      super(owner, title, DEFAULT_MODALITY_TYPE);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
   }

   public void postClock()
   {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
   }

   public void retractClock()
   {
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
   }

   /**
    * Shows the dialog modal over the window; while it shows it is the session's active dialog.
    */
   public void display(DebugWindow win)
   {
      DebugContext ctx = win instanceof DebugContext ? (DebugContext)win : null;
      if (ctx != null)
         ctx.setActiveDialog(this);
      pack();
      setLocationRelativeTo(win != null ? win.getJFrame() : null);
      setVisible(true);
      if (ctx != null && ctx.getActiveDialog() == this)
         ctx.setActiveDialog(null);
   }
}
