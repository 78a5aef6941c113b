package com.ibm.iseries.debug.util;

/**
 * A manager of a session's events or data. clear then init returns it to its state after loading.
 */
public interface Manager
{
   public void clear();
   public void init();
   public void cleanUp();
}
