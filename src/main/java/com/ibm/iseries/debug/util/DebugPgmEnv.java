/*
 * Keeps the debugged program's breakpoints and stores them in a file as a count followed by each
 * breakpoint's view id, line number and state. The constructor loads the file when it exists. A
 * read that fails partway keeps the entries read before the failure and prints the stack trace
 * instead of throwing. getBreakpoints hands out this same list, so whatever callers add to it is
 * what autoSave writes.
 */
package com.ibm.iseries.debug.util;

import com.ibm.iseries.debug.BreakpointDescriptor;

import java.io.File;
import java.util.ArrayList;

/**
 * The debugged program's environment: its breakpoints, kept in a file in the user's home
 * directory across sessions.
 */
public class DebugPgmEnv
{
   static private final double VERSION = 1.0;

   private File      m_file;
   private ArrayList m_brks = new ArrayList();

   public DebugPgmEnv(File file)
   {
      m_file = file;
      if (m_file.exists())
      {
         // The DebugFile constructor reads the leading version and does not check it, so a file of
         // any version is read with this layout.
         try (DebugFile in = new DebugFile(m_file))
         {
            int count = in.readInt();
            for (int i = 0; i < count; i++)
               m_brks.add(new BreakpointDescriptor(in.readString(), in.readInt(), in.readInt()));
         }
         catch (Throwable t)
         {
            t.printStackTrace();
         }
      }
   }

   // The breakpoints; the breakpoint manager adds to this list.
   public ArrayList getBreakpoints()
   {
      return m_brks;
   }

   public void autoSave()
   {
      // Opening for writing truncates the file first, so a write that fails midway leaves a
      // shortened file behind.
      try (DebugFile out = new DebugFile(m_file, VERSION))
      {
         out.writeInt(m_brks.size());
         for (int i = 0; i < m_brks.size(); i++)
         {
            BreakpointDescriptor brk = (BreakpointDescriptor)m_brks.get(i);
            out.writeString(brk.getViewId());
            out.writeInt(brk.getLineNum());
            out.writeInt(brk.getState());
         }
      }
      catch (Throwable t)
      {
         t.printStackTrace();
      }
   }

   public void cleanUp()
   {
      // Only the in-memory list is emptied; the file keeps what the last autoSave wrote.
      m_brks.clear();
   }
}
