/*
 * Keeps a token object's name, handle and data with its token manager, and caches the private key
 * handle that the manager finds for the data.
 */
package pl.com.galmelix.crypto.provider.hardware;


import pl.com.galmelix.crypto.provider.pkcs11.Pkcs11TokenManager;

//object entries
public class ObjectEntry
{
	private String name;
	private long handle;
	private byte[] data;
	private long cachedHandle;

	public ObjectEntry(final Pkcs11TokenManager tokenManager, final String name, final long handle, final byte[] data)
	{
		store=tokenManager;
		
		this.handle=-1;
		cachedHandle=-1;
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
	/**
	 * The manager is asked only while the cached handle is negative; after that, the stored handle
	 * is returned for any session passed in, and setData does not clear it.
	 */
	public long resolveHandle(long session) throws Exception
	{
		if (cachedHandle<0)
		{
			cachedHandle=store.findPrivateKeyHandle(session, data);
		}
		return cachedHandle;
	}
	final Pkcs11TokenManager store;
}
