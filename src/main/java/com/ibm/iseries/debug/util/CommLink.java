package com.ibm.iseries.debug.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * The connection to the host's debug service.
 *
 * Protocol (all numbers big-endian): the host greets with its version (double), its password type
 * (int: 0 DES, 1 SHA-1, 2 SHA-512) and its server seed (bytes); the client answers with its client
 * seed (bytes), then signs on as PasswordSecurity.signon writes it (int length, user, int password
 * type, substitute) and reads an int, 0 when accepted. Then requests go out (see Request) and
 * packets come in, framed the same way. A string is an int length and its UTF-8 bytes; bytes are
 * an int length and the bytes.
 *
 * Status: -1 communication error, 0 not connected, 1 connecting, 2 connected, 4 dropped.
 */
public class CommLink
{
   static private final int WAIT_TIMEOUT = 30000;

   private DebugContext     m_ctx;
   private String           m_system;
   private String           m_user;
   private String           m_ip = "";
   private int              m_port;
   private int              m_status;
   private boolean          m_canceled;
   private boolean          m_relay;
   private double           m_version;
   private int              m_passwordType;
   private byte[]           m_serverSeed;
   private byte[]           m_clientSeed;
   private Socket           m_socket;
   private DataInputStream  m_in;
   private DataOutputStream m_out;
   private ArrayList        m_listeners = new ArrayList();
   private int              m_waitType;
   private Packet           m_waitPacket;

   public CommLink(DebugContext ctx, String system, String user, int port)
   {
      m_ctx = ctx;
      m_system = system;
      m_user = user;
      m_port = port;
   }

   public void addListener(CommLinkListener listener)
   {
      m_listeners.add(listener);
   }

   public void removeListener(CommLinkListener listener)
   {
      m_listeners.remove(listener);
   }

   private void fireStatus(int status)
   {
      m_status = status;
      Object[] listeners = m_listeners.toArray();
      for (int i = 0; i < listeners.length; i++)
         ((CommLinkListener)listeners[i]).commLinkStatusChanged(new CommLinkEvent(this, status, null));
   }

   /**
    * Signs on and connects; false when canceled, refused or the host cannot be reached (status -1).
    * The accept mode (accept true) is not offered.
    */
   public boolean connect(boolean accept)
   {
      m_canceled = false;
      try
      {
         m_ip = InetAddress.getByName(m_system).getHostAddress();
      }
      catch (IOException e)
      {
         m_ip = "";
      }
      fireStatus(1);

      int rc = PasswordSecurity.instance().prepareSignon(m_ctx, this);
      if (rc == PasswordSecurity.SIGNON_CANCELED)
      {
         m_canceled = true;
         m_status = 0;
         return false;
      }
      if (rc == PasswordSecurity.SIGNON_COMM_ERROR)
      {
         fireStatus(-1);
         return false;
      }

      try
      {
         m_socket = new Socket(m_system, m_port);
         m_ip = m_socket.getInetAddress().getHostAddress();
         m_in = new DataInputStream(new BufferedInputStream(m_socket.getInputStream()));
         m_out = new DataOutputStream(new BufferedOutputStream(m_socket.getOutputStream()));

         m_version = m_in.readDouble();
         m_passwordType = m_in.readInt();
         m_serverSeed = readBytes();
         m_clientSeed = new byte[8];
         new SecureRandom().nextBytes(m_clientSeed);
         writeBytes(m_clientSeed);
         flush();

         if (!PasswordSecurity.instance().signon(m_ctx, this))
         {
            close();
            Object[] args = { m_user, Util.firstUpper(m_system) };
            Util.errorMessage(m_ctx.getJFrame(), MRI.get("DBG_ERROR"), MessageFormat.format(MRI.get("DBG_SIGNON_REFUSED_FMT"), args));
            return false;
         }
      }
      catch (IOException e)
      {
         close();
         fireStatus(-1);
         return false;
      }

      fireStatus(2);
      Thread reader = new Thread("CommLink " + m_system)
      {
         public void run()
         {
            readPackets();
         }
      };
      reader.setDaemon(true);
      reader.start();
      return true;
   }

   // Reads packets until the link ends; the end of the stream while connected is a drop (status 4).
   private void readPackets()
   {
      try
      {
         while (true)
         {
            int type = readInt();
            String[] args = new String[readInt()];
            for (int i = 0; i < args.length; i++)
               args[i] = readString();
            Packet packet = new Packet(m_ctx, type, args);

            synchronized (this)
            {
               if (type == m_waitType && m_waitPacket == null)
               {
                  m_waitPacket = packet;
                  notifyAll();
                  continue;
               }
            }
            if (m_relay)
            {
               Object[] listeners = m_listeners.toArray();
               for (int i = 0; i < listeners.length; i++)
                  ((CommLinkListener)listeners[i]).commLinkPacket(new CommLinkEvent(this, 0, packet));
            }
         }
      }
      catch (IOException e)
      {
         synchronized (this)
         {
            if (m_status != 2)
               return;
            m_status = 4;
            notifyAll();
         }
         SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
               fireStatus(4);
            }
         });
      }
   }

   // Packets read while relay is on go to the listeners.
   public boolean relay(boolean on)
   {
      m_relay = on;
      return isConnected();
   }

   public void close()
   {
      synchronized (this)
      {
         m_status = 0;
         notifyAll();
      }
      try
      {
         if (m_socket != null)
            m_socket.close();
      }
      catch (IOException e)
      {
      }
      m_socket = null;
   }

   public void cleanUp()
   {
      m_listeners.clear();
   }

   public boolean isConnected()
   {
      return m_status == 2;
   }

   public int getStatus()
   {
      return m_status;
   }

   public boolean isCanceled()
   {
      return m_canceled;
   }

   public String getSystem()
   {
      return m_system;
   }

   public void setSystem(String system)
   {
      m_system = system;
   }

   public String getUser()
   {
      return m_user;
   }

   public void setUser(String user)
   {
      m_user = user;
   }

   public String getIp()
   {
      return m_ip;
   }

   public double getSystemVersion()
   {
      return m_version;
   }

   public int getPasswordType()
   {
      return m_passwordType;
   }

   public byte[] getClientSeed()
   {
      return m_clientSeed;
   }

   public byte[] getServerSeed()
   {
      return m_serverSeed;
   }

   public synchronized boolean sendRequest(Request request) throws IOException
   {
      request.write(this);
      return true;
   }

   /**
    * Sends the request and waits for the next packet of replyType; null when none comes in time or
    * the link ends. Packets of other types go their usual way.
    */
   public Packet sendRequestAndWait(Request request, int replyType) throws IOException, InterruptedException
   {
      synchronized (this)
      {
         m_waitType = replyType;
         m_waitPacket = null;
      }
      sendRequest(request);
      synchronized (this)
      {
         long end = System.currentTimeMillis() + WAIT_TIMEOUT;
         while (m_waitPacket == null && m_status == 2 && System.currentTimeMillis() < end)
            wait(Math.max(1, end - System.currentTimeMillis()));
         Packet packet = m_waitPacket;
         m_waitType = 0;
         m_waitPacket = null;
         return packet;
      }
   }

   public int writeSize(String s)
   {
      return 4 + s.getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
   }

   // A missing substitute (a password the password type cannot take) goes out as no bytes.
   public int writeSize(byte[] b)
   {
      return 4 + (b != null ? b.length : 0);
   }

   public void writeInt(int i) throws IOException
   {
      m_out.writeInt(i);
   }

   public void writeString(String s) throws IOException
   {
      writeBytes(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
   }

   public void writeBytes(byte[] b) throws IOException
   {
      b = b != null ? b : new byte[0];
      m_out.writeInt(b.length);
      m_out.write(b);
   }

   public void flush() throws IOException
   {
      m_out.flush();
   }

   public int readInt() throws IOException
   {
      return m_in.readInt();
   }

   private byte[] readBytes() throws IOException
   {
      byte[] b = new byte[m_in.readInt()];
      m_in.readFully(b);
      return b;
   }

   private String readString() throws IOException
   {
      return new String(readBytes(), java.nio.charset.StandardCharsets.UTF_8);
   }
}
