/*
 * Holds a named token object's handle and data with its owning HardwareProvider2; no lookup is
 * done here.
 */
package pl.com.galmelix.crypto.provider.hardware;

public class TokenEntry {
	private String name;
	private long handle;
	private byte[] data;
	final HardwareProvider2 owner;

	public TokenEntry(HardwareProvider2 owner, String name, long handle, byte[] data) {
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

	/**
	 * Keeps the given array itself, so later changes made by the caller show here.
	 */
	public void setData(byte[] data) {
		this.data = data;
	}
}
