/*
 * Mutable holder for the outcome of an operation: a certificate item, a token description and a
 * byte array, all null by default, plus a cancelled flag that starts false. Setters store the
 * given references directly, so the byte array is shared with the caller.
 */
package pl.com.galmelix.crypto.provider.toolkit;

public class CryptoResult {
	private CertificateItem key;
	private boolean cancelled = false;
	private TokenDescription token = null;
	private byte[] data = null;
	
	public CertificateItem getKey() {
		return key;
	}
	public void setKey(CertificateItem key) {
		this.key = key;
	}
	public boolean isCancelled() {
		return cancelled;
	}
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
	public TokenDescription getToken() {
		return token;
	}
	public void setToken(TokenDescription token) {
		this.token = token;
	}
	public byte[] getData() {
		return data;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
}
