package com.ibm.iseries.debug.util;

import java.util.EventObject;

/**
 * A status change of a CommLink (the type is the new status) or a packet it read.
 */
public class CommLinkEvent extends EventObject
{
   private int    m_type;
   private Packet m_packet;

   public CommLinkEvent(CommLink source, int type, Packet packet)
   {
      super(source);
      m_type = type;
      m_packet = packet;
   }

   public int getType()
   {
      return m_type;
   }

   public Packet getPacket()
   {
      return m_packet;
   }
}
