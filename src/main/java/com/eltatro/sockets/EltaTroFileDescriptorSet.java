/*
 * Wraps a fixed 1024-byte array that is passed as a descriptor set to zts_bsd_select.
 */
package com.eltatro.sockets;

public final class EltaTroFileDescriptorSet
{
	public final byte[] bits;

	public EltaTroFileDescriptorSet()
	{
		bits = new byte[1024];
	}

}
