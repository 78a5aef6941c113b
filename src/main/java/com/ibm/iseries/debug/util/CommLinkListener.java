/*
 * Receives a CommLink's status changes and the packets it reads, each as a CommLinkEvent.
 */
package com.ibm.iseries.debug.util;

import java.util.EventListener;

public interface CommLinkListener extends EventListener
{
   public void commLinkStatusChanged(CommLinkEvent evt);
   public void commLinkPacket(CommLinkEvent evt);
}
