/*
 * Adapter that lets stream-based code feed bytes straight into a MessageDigest: every write
 * overload updates the digest, and close and flush do nothing.
 */
package pl.com.galmelix.crypto.common.utils;

import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MessageDigestOutputStream extends OutputStream {

	private MessageDigest digest;
	private byte[] cachedDigest = null;

	public MessageDigestOutputStream(MessageDigest digest) throws NoSuchAlgorithmException {
		this.digest = digest;
	}

	@Override
	public void close() {
		
	}

	@Override
	public void flush() {

	}

	@Override
	public void write(byte[] b) {
		digest.update(b);
	}

	@Override
	public void write(byte[] b, int off, int len) {
		digest.update(b, off, len);
	}

	@Override
	public void write(int b){
		digest.update((byte)b);
	}
	
	public byte[] getDigest() {
		// The first call finishes the digest and stores it, so later calls return that same array;
		// MessageDigest.digest() resets the digest, so bytes written afterwards never change the
		// stored result.
		if (cachedDigest == null) {
			cachedDigest = digest.digest();
		}
		return cachedDigest;
	}

}
