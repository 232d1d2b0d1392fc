/*
 * Holds a raw address and its family for zts_bsd_accept and zts_bsd_sendto, and formats it as text
 * ending in ":0".
 */
package com.eltatro.sockets;

import java.net.InetAddress;

public final class EltaTroSocketAddress
{
	public int family;
	public byte[] ipv4Address;
	public byte[] ipv6Address;

	public String toString()
	{
		String addr = "";

		// A family that matches neither constant, or a conversion that throws (its message is
		// printed), leaves the address part empty.
		if(family == EltaTroNative.AF_INET)
		{
			try
			{
				addr += InetAddress.getByAddress(ipv4Address).getHostAddress();
			}
			catch(Exception err)
			{
				System.out.println(err);
			}
		}

		if(family == EltaTroNative.AF_INET6)
		{
			try
			{
				addr += InetAddress.getByAddress(ipv6Address).getHostAddress();
			}
			catch(Exception err)
			{
				System.out.println(err);
			}
		}

		// The port is always reported as 0
		return addr + ":" + 0;
	}


}
