// Stand-in for the host-access library's CommandCall class: runs a CL command through the
// stand-in host's command service (see AS400).
package com.ibm.as400.access;

import java.io.IOException;

public class CommandCall
{
	private AS400 m_system;

	public CommandCall(AS400 system)
	{
		m_system = system;
	}

	// True when the command ran; false when it failed.
	public boolean run(String command) throws IOException, AS400SecurityException
	{
		return m_system.call(command) == 0;
	}
}
