/*
 * Wraps a MessageDigest as an OutputStream, so that bytes written through any of the three write
 * methods go straight into the digest. Nothing is buffered, and close and flush do nothing, so
 * writes after close still update the digest. The hash is computed once, on the first getHash call
 * made while the shared EngineException flag is zero, and is then cached.
 */
package pl.com.galmelix.crypto.common.utils;

import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestOutputStream extends OutputStream {
	private MessageDigest digest;
	/**
	 * Stays null until getHash finalizes the digest; after that, later writes still reach the
	 * digest but no longer change the returned value.
	 */
	private byte[] hash = null;
	 
	public DigestOutputStream(MessageDigest digest) throws NoSuchAlgorithmException {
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
	public void write(int add) {
		digest.update((byte) add);
	}

	public byte[] getHash() {
            int flag = EngineException.getFlag();
            byte[] result = this.hash;
            // When the flag is nonzero the cached field is returned as is, which is null if no
            // earlier call with a zero flag computed it.
            if (flag == 0) {
		if (this.hash == null)
		      hash = digest.digest();
		result = hash;
            }
		return result;
	}
}
