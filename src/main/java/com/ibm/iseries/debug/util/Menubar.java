package com.ibm.iseries.debug.util;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * A session's menu bar: the menus named by "menus", each holding the actions of "menu.name".
 */
public class Menubar extends JMenuBar
{
   public Menubar(DebugContext ctx, Settings config)
   {
      String[] menus = Tokenizer.tokenize(config.getString("menus", ""));
      for (int i = 0; i < menus.length; i++)
      {
         JMenu menu = new JMenu(MRI.get("MENU_" + menus[i]));
         String[] ids = Tokenizer.tokenize(config.getString("menu." + menus[i], ""));
         for (int j = 0; j < ids.length; j++)
            if (ctx.getAction(ids[j]) != null)
               menu.add(ctx.getAction(ids[j]));
         add(menu);
      }
   }

   // The items follow their actions' enablement; every menu itself is enabled.
   public void setDefaultEnablement()
   {
      for (int i = 0; i < getMenuCount(); i++)
         getMenu(i).setEnabled(true);
   }

   public void cleanUp()
   {
      removeAll();
   }
}
