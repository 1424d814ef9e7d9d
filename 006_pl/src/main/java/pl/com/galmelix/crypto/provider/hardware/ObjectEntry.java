/*
 * Pairs a named object's handle and data with the provider that owns it, and on demand looks up
 * and caches the object's handle within a session.
 */
package pl.com.galmelix.crypto.provider.hardware;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import pl.com.galmelix.crypto.provider.ProviderException;

public class ObjectEntry {
	private String name;
	private long handle = -1L;
	private byte[] data;
	/**
	 * Minus one means the object has not been looked up yet; resolve replaces it with whatever
	 * findObject returns.
	 */
	private long resolved = -1L;
	final LibraryHardwareProviderI owner;

	public ObjectEntry(LibraryHardwareProviderI owner, String name, long handle,
			byte[] data) {
		this.owner = owner;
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

	/**
	 * Later calls reuse the cached result, whatever session they pass.
	 */
	public long resolve(long sessionHandle) throws ProviderException, PKCS11Exception {
		if (HardwareProvider2.loadStrings() != null) {
			return this.resolved;
		}
		if (this.resolved < 0L) {
			this.resolved = LibraryHardwareProviderI.findObject(this.owner, sessionHandle, this.data);
		}
		return this.resolved;
	}
}
