package com.ibm.iseries.debug;

/**
 * Constants shared by the debugger's classes. AbstractDebugContext implements it; it holds none
 * that the sessions read.
 */
public interface DebugConstants
{
}
