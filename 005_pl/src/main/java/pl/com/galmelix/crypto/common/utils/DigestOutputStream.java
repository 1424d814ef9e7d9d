/*
 * Feeds every byte written to it into the MessageDigest passed to the constructor, so data can be
 * hashed through any API that takes an OutputStream and then read back as one value with
 * getDigestValue.
 */
package pl.com.galmelix.crypto.common.utils;

import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestOutputStream extends OutputStream {

	private MessageDigest digest;
	private byte[] cachedDigest = null;

	public DigestOutputStream(MessageDigest dig)
			throws NoSuchAlgorithmException {
		this.digest = dig;
	}

	/** Does nothing; the digest stays available after closing. */
	@Override
	public void close() {
	}

	/**
	 * Does nothing; every written byte goes straight into the digest.
	 */
	@Override
	public void flush() {
	}

	@Override
	public void write(byte[] input) {
		digest.update(input);
	}

	@Override
	public void write(byte[] input, int startIndex, int length) {
		digest.update(input, startIndex, length);
	}

	@Override
	public void write(int input) {
		digest.update((byte) input);
	}

	/**
	 * Finishing a digest resets the MessageDigest, so the first result is cached and returned
	 * again on later calls. Bytes written after that do not change the returned value. With a
	 * non-null check state the cache is returned as it is, which is null if it was never filled.
	 */
	public byte[] getDigestValue() {
		int[] checkState = EngineException.getCheckState();

		byte[] retval = cachedDigest;

		if (checkState == null) {
			if (retval == null) {
				cachedDigest = digest.digest();
			}
			retval = cachedDigest;

		}

		return retval;
	}
}
