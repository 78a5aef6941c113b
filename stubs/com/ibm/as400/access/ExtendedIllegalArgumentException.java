// Stand-in for the host-access library's class of the same name: an argument the host cannot take.
package com.ibm.as400.access;

public class ExtendedIllegalArgumentException extends IllegalArgumentException
{
	public ExtendedIllegalArgumentException(String msg)
	{
		super(msg);
	}
}
