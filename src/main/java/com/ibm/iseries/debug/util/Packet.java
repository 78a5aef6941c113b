package com.ibm.iseries.debug.util;

import com.ibm.iseries.debug.panel.ConsolePanel;

/**
 * What the host's debug service sent: a type and string arguments, framed as a Request. run()
 * acts on it on the Swing event thread.
 */
public class Packet implements Runnable
{
   // Program information: the program and the job id of its debug server.
   static public final int PGM_INFO = 1;
   // A message for the user.
   static public final int MESSAGE = 2;

   private DebugContext m_ctx;
   private int          m_type;
   private String[]     m_args;

   public Packet(DebugContext ctx, int type, String[] args)
   {
      m_ctx = ctx;
      m_type = type;
      m_args = args;
   }

   public int getType()
   {
      return m_type;
   }

   public String getArg(int i)
   {
      return m_args[i];
   }

   public void run()
   {
      if (m_ctx.isClosed())
         return;
      switch (m_type)
      {
         case PGM_INFO:
            m_ctx.setProgramInfo(this);
            break;

         case MESSAGE:
            ConsolePanel console = (ConsolePanel)m_ctx.getPanel("console");
            if (console != null)
               console.logMsg(m_args[0]);
            m_ctx.setMessage(m_args[0]);
            break;
      }
   }
}
