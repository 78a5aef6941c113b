package com.ibm.iseries.debug.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A session's actions, made from the ids in the settings ("actions"), with their default
 * enablement ("enabled"), the ones a running program disables ("runDisabled") and the host version
 * each needs ("minVersion.id").
 */
public class ActionGroup
{
   private HashMap      m_actions = new HashMap();
   private Settings     m_config;
   private List         m_enabled;
   private String[]     m_runDisabled;
   private DebugSource  m_activeSource;
   private TabPanel     m_activePanel;
   private String       m_gotoViewId;
   private int          m_gotoLineNum;

   public ActionGroup(DebugContext ctx, Settings config)
   {
      m_config = config;
      m_enabled = Arrays.asList(Tokenizer.tokenize(config.getString("enabled", "")));
      m_runDisabled = Tokenizer.tokenize(config.getString("runDisabled", ""));
      String[] ids = Tokenizer.tokenize(config.getString("actions", ""));
      for (int i = 0; i < ids.length; i++)
         m_actions.put(ids[i], new Action(ctx, ids[i]));
      setDefaultEnablement();
   }

   public Action get(String id)
   {
      return (Action)m_actions.get(id);
   }

   public void setDefaultEnablement()
   {
      Iterator iter = m_actions.values().iterator();
      while (iter.hasNext())
      {
         Action action = (Action)iter.next();
         action.setEnabled(m_enabled.contains(action.getId()));
      }
   }

   // Actions whose minimum version is above the host's become unsupported.
   public void setSupported(double hostVersion)
   {
      Iterator iter = m_actions.values().iterator();
      while (iter.hasNext())
      {
         Action action = (Action)iter.next();
         String min = m_config.getString("minVersion." + action.getId(), "0");
         action.setSupported(hostVersion >= Double.parseDouble(min));
      }
   }

   // While the program runs the "runDisabled" actions are off; afterwards they get their default.
   public void setPgmRunning(boolean running)
   {
      for (int i = 0; i < m_runDisabled.length; i++)
      {
         Action action = get(m_runDisabled[i]);
         if (action != null)
            action.setEnabled(!running && m_enabled.contains(m_runDisabled[i]));
      }
   }

   public void setActiveSource(DebugSource source)
   {
      m_activeSource = source;
   }

   public void setActivePanel(TabPanel panel)
   {
      m_activePanel = panel;
   }

   public void setGotoSrcContext(String viewId, int lineNum)
   {
      m_gotoViewId = viewId;
      m_gotoLineNum = lineNum;
   }

   public void clearAllContexts()
   {
      m_activeSource = null;
      m_activePanel = null;
      m_gotoViewId = null;
      m_gotoLineNum = 0;
   }

   public void cleanUp()
   {
      clearAllContexts();
      m_actions.clear();
   }
}
