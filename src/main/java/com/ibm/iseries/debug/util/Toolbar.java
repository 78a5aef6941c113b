/*
 * Builds a fixed tool bar from the action ids in the "toolbar" setting, skipping any id for which
 * the context has no action.
 */
package com.ibm.iseries.debug.util;

import javax.swing.JToolBar;

/**
 * A session's tool bar: the actions named by "toolbar".
 */
public class Toolbar extends JToolBar
{
   public Toolbar(DebugContext ctx, Settings config)
   {
      setFloatable(false);
      String[] ids = Tokenizer.tokenize(config.getString("toolbar", ""));
      for (int i = 0; i < ids.length; i++)
         if (ctx.getAction(ids[i]) != null)
            add(ctx.getAction(ids[i]));
   }

   public void cleanUp()
   {
      removeAll();
   }
}
