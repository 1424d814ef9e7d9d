/*
 * Adapts a MessageDigest to the OutputStream interface: each write overload forwards its bytes to
 * the digest, close and flush do nothing, and getDigest reads the result.
 */
package pl.com.galmelix.crypto.common.utils;

import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestStream extends OutputStream {

	private MessageDigest messageDigest;
	private byte[] cachedDigest = null;

	public DigestStream(MessageDigest messageDigest) throws NoSuchAlgorithmException {
		this.messageDigest = messageDigest;
	}

    @Override
	public void close() {
	}
    
    @Override
    public void flush() {
    	
    }
    
    @Override
	public void write(byte[] buffer) {
		messageDigest.update(buffer);
	}

    @Override
	public void write(byte[] buffer, int offset, int count) {
		messageDigest.update(buffer, offset, count);
	}
    
    @Override
	public void write(int oneByte) {
		messageDigest.update((byte)oneByte);
	}
    
	/**
	 * Strict mode computes the digest once and caches it, because digest() resets the
	 * MessageDigest; lenient mode returns the cache, which is null if it was never filled.
	 */
	public byte[] getDigest() {
		if (!EngineException.isLenient()) { 
			if (cachedDigest == null) {
				cachedDigest = messageDigest.digest();
			}
		}
		
		return cachedDigest;
	}

}
