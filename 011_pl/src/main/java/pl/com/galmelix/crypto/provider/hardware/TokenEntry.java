package pl.com.galmelix.crypto.provider.hardware;

import pl.com.galmelix.crypto.provider.pkcs11.Pkcs11TokenManager;

//token entries
public class TokenEntry
{
	private String name;
	private long handle;
	private byte[] data;

	public TokenEntry(final Pkcs11TokenManager t, final String name, final long handle, final byte[] data)
	{
		token=t;
		this.name=name;
		this.handle=handle;
		this.data=data;
	}

	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @return the handle
	 */
	public long getHandle()
	{
		return handle;
	}

	/**
	 * @return the data
	 */
	public byte[] getData()
	{
		return data;
	}

	/**
	 * @param data the data
	 */
	public void setData(byte[] data)
	{
		this.data = data;
	}
	final Pkcs11TokenManager token;
}
