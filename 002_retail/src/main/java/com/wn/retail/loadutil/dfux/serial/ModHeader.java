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
		// Shows only the first 30 bytes, decoded with the platform charset, so data shorter than
		// 30 bytes throws.
		return (new String(this.data, 0, 30));
	}
}
