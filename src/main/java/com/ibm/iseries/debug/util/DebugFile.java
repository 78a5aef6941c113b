package com.ibm.iseries.debug.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A binary data file of the debugger. The first value is the version of the writer; byte arrays
 * are written length first.
 */
public class DebugFile implements Closeable
{
   private DataInputStream  m_in;
   private DataOutputStream m_out;

   // Opens the file for reading.
   public DebugFile(File file) throws IOException
   {
      m_in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
      try
      {
         m_in.readDouble(); // version of the writer
      }
      catch (IOException e)
      {
         m_in.close(); // a file too short to hold the version
         throw e;
      }
   }

   // Creates the file for writing.
   public DebugFile(File file, double version) throws IOException
   {
      m_out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
      m_out.writeDouble(version);
   }

   public int readInt() throws IOException
   {
      return m_in.readInt();
   }

   public boolean readBoolean() throws IOException
   {
      return m_in.readBoolean();
   }

   public String readString() throws IOException
   {
      return m_in.readUTF();
   }

   public long readLong() throws IOException
   {
      return m_in.readLong();
   }

   public byte[] readBytes() throws IOException
   {
      byte[] b = new byte[m_in.readInt()];
      m_in.readFully(b);
      return b;
   }

   public void writeInt(int i) throws IOException
   {
      m_out.writeInt(i);
   }

   public void writeBoolean(boolean b) throws IOException
   {
      m_out.writeBoolean(b);
   }

   public void writeString(String s) throws IOException
   {
      m_out.writeUTF(s);
   }

   public void writeLong(long l) throws IOException
   {
      m_out.writeLong(l);
   }

   public void writeBytes(byte[] b) throws IOException
   {
      m_out.writeInt(b.length);
      m_out.write(b);
   }

   public void close() throws IOException
   {
      if (m_in != null)
         m_in.close();
      if (m_out != null)
         m_out.close();
   }
}
