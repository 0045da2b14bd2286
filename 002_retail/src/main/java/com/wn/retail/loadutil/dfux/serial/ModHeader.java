package com.wn.retail.loadutil.dfux.serial;

public class ModHeader
{
	private byte[] data = null;
	
	
	public ModHeader(byte[] ba, int offset, int len)
	{
		this.data = new byte[len];
		
		System.arraycopy(ba, offset, this.data, 0, len);
	}

	
	public String toString()
	{
		// Shows at most the first 30 bytes, decoded with the platform charset.
		return (new String(this.data, 0, Math.min(30, this.data.length)));
	}
}
