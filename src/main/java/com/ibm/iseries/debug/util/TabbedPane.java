package com.ibm.iseries.debug.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A tabbed pane of TabPanels; selecting or clicking a tab makes its panel the session's active
 * panel.
 */
public class TabbedPane extends JTabbedPane
{
   private DebugContext m_ctx;

   public TabbedPane(DebugContext ctx)
   {
      m_ctx = ctx;
      addChangeListener(new ChangeListener()
      {
         public void stateChanged(ChangeEvent e)
         {
            activate();
         }
      });
      addMouseListener(new MouseAdapter()
      {
         public void mousePressed(MouseEvent e)
         {
            activate();
         }
      });
   }

   private void activate()
   {
      if (getSelectedComponent() instanceof TabPanel)
         m_ctx.setActivePanel((TabPanel)getSelectedComponent());
   }

   public void addTab(TabPanel panel)
   {
      addTab(panel.getTitle(), panel);
   }

   public void clearPanels()
   {
      for (int i = 0; i < getTabCount(); i++)
         ((TabPanel)getComponentAt(i)).clear();
   }

   // The pane's layout is kept by the session (loadContextConfig); its panels keep no settings.
   public void saveSettings()
   {
   }

   public void cleanUp()
   {
      removeAll();
   }
}
