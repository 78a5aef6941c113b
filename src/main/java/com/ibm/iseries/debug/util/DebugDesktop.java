package com.ibm.iseries.debug.util;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * The desktop of a session's source views, each in an internal frame that holds its DebugSource
 * as the client property "source".
 */
public class DebugDesktop
{
   private JDesktopPane m_pane = new JDesktopPane();

   public JComponent getComponent()
   {
      return m_pane;
   }

   public DebugSource getActiveSource()
   {
      JInternalFrame frame = m_pane.getSelectedFrame();
      return frame != null ? (DebugSource)frame.getClientProperty("source") : null;
   }

   public String getActiveViewId()
   {
      DebugSource source = getActiveSource();
      return source != null ? source.getViewId() : null;
   }

   // Closes the sources with the view id, or every source when it is null.
   public void closeSource(String viewId)
   {
      JInternalFrame[] frames = m_pane.getAllFrames();
      for (int i = 0; i < frames.length; i++)
      {
         DebugSource source = (DebugSource)frames[i].getClientProperty("source");
         if (viewId == null || viewId.equals(source.getViewId()))
         {
            source.cleanUp();
            frames[i].dispose();
         }
      }
   }

   public void clear()
   {
      closeSource(null);
   }

   public void cleanUp()
   {
      clear();
      m_pane.removeAll();
   }
}
