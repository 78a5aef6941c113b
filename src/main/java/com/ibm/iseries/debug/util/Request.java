package com.ibm.iseries.debug.util;

import java.io.IOException;

/**
 * A request to the host's debug service: its type and string arguments. On the link: int type,
 * int argument count, then each argument as a CommLink string.
 */
public class Request
{
   // Starts the session's debug server for a program; the reply is a Packet.PGM_INFO.
   static public final int START_SERVER = 1;
   // Asks for the source view context of a view at a line.
   static public final int SOURCE_VIEW_CONTEXT = 2;

   private int      m_type;
   private String[] m_args;

   public Request(int type, String[] args)
   {
      m_type = type;
      m_args = args;
   }

   public void write(CommLink link) throws IOException
   {
      link.writeInt(m_type);
      link.writeInt(m_args.length);
      for (int i = 0; i < m_args.length; i++)
         link.writeString(m_args[i]);
      link.flush();
   }

   public void cleanUp()
   {
      m_args = new String[0];
   }
}
