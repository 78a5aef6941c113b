// Stand-in for the host-access library's AS400 class: a signed-on connection to the sign-on and
// command service of the stand-in host (standin.HostStandIn), on the port of the system property
// as400.port (default 8476). Request: user, password, command (UTF, "" only signs on);
// reply: int 0 done, 1 sign-on refused, 2 command failed.
package com.ibm.as400.access;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class AS400
{
	private String           m_system;
	private String           m_user;
	private String           m_password;
	private Socket           m_socket;
	private DataInputStream  m_in;
	private DataOutputStream m_out;

	public AS400(String system, String user, String password)
	{
		m_system = system;
		m_user = user;
		m_password = password;
	}

	int call(String command) throws IOException, AS400SecurityException
	{
		if (m_user.length() == 0 || m_user.length() > 10)
			throw new ExtendedIllegalArgumentException("user");
		if (m_socket == null)
		{
			m_socket = new Socket(m_system, Integer.getInteger("as400.port", 8476).intValue());
			m_in = new DataInputStream(m_socket.getInputStream());
			m_out = new DataOutputStream(m_socket.getOutputStream());
		}
		m_out.writeUTF(m_user);
		m_out.writeUTF(m_password);
		m_out.writeUTF(command);
		m_out.flush();
		int rc = m_in.readInt();
		if (rc == 1)
			throw new AS400SecurityException("Sign-on refused for " + m_user);
		return rc;
	}

	public boolean validateSignon() throws IOException, AS400SecurityException
	{
		return call("") == 0;
	}

	public void disconnectAllServices()
	{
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
}
