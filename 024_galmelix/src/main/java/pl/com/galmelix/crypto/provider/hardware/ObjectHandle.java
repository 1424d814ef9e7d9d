/*
 * Pairs a token object's name, numeric handle and data bytes with the Pkcs11TokenManager that owns
 * it, and resolve turns the data into a private-key handle on demand.
 */
package pl.com.galmelix.crypto.provider.hardware;

import pl.com.galmelix.crypto.provider.pkcs11.Pkcs11TokenManager;

public class ObjectHandle {
	final Pkcs11TokenManager owner;
	private String name;
	private long handle;
	private byte[] data;
	/**
	 * -1 marks a lookup that has not yet succeeded.
	 */
	private long cachedValue;

	public ObjectHandle(Pkcs11TokenManager owner, String name, long handle, byte[] data) {
		this.owner = owner;
		this.handle = -1L;
		this.cachedValue = -1L;
		this.name = name;
		this.handle = handle;
		this.data = data;
	}

	public String getName() {
		return this.name;
	}

	public long getHandle() {
		return this.handle;
	}

	public byte[] getData() {
		return this.data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public long resolve(long sessionHandle) throws Exception {
		int[] flags = Pkcs11TokenManager.getFlags();
		if(flags == null)
		{
			return this.cachedValue;
		}
		// looked up only once, later calls return the cached value
		if(this.cachedValue < 0L)
		{
			// Once cached, the sessionHandle argument is ignored: if the first call with session 7
			// yields 42, a later call with session 9 still returns 42. A negative result is not
			// kept, so the next call searches again.
			this.cachedValue = this.owner.findPrivateKeyHandle(sessionHandle, this.data);
		}

		return this.cachedValue;
	}
}
