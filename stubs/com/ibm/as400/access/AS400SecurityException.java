// Stand-in for the host-access library's class of the same name: the host refused the sign-on.
package com.ibm.as400.access;

public class AS400SecurityException extends Exception
{
	public AS400SecurityException(String msg)
	{
		super(msg);
	}
}
