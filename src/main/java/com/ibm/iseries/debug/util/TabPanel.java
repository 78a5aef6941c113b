package com.ibm.iseries.debug.util;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * A panel in one of a session's tabbed panes, made by class name from the settings. A panel
 * reports what the edit and view actions can do with it; by default nothing.
 */
public class TabPanel extends JPanel
{
   private String  m_key;
   private String  m_title;
   private boolean m_active;

   public TabPanel(String key, String title)
   {
      super(new BorderLayout());
      m_key = key;
      m_title = title;
   }

   public String getKey()
   {
      return m_key;
   }

   public String getTitle()
   {
      return m_title;
   }

   public void setActivePanel(boolean active)
   {
      m_active = active;
   }

   public boolean isActivePanel()
   {
      return m_active;
   }

   public boolean canDoSuspend()
   {
      return false;
   }

   public boolean isSuspended()
   {
      return false;
   }

   public boolean canDoColumns()
   {
      return false;
   }

   public boolean canDoFind()
   {
      return false;
   }

   public boolean canDoCopy()
   {
      return false;
   }

   public boolean canDoCopyPanel()
   {
      return false;
   }

   // Empties the panel's contents when the session is cleared.
   public void clear()
   {
   }

   public void cleanUp()
   {
      removeAll();
   }
}
