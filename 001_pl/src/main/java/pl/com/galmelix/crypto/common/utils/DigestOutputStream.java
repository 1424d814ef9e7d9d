/*
 * Computes a message digest of everything written to it, so any code that writes to an
 * OutputStream can feed the digest directly. Each write overload passes its bytes straight to the
 * supplied MessageDigest, close and flush do nothing, and computeDigest finishes the hash once and
 * caches the result, depending on the shared entries that EngineException holds.
 */
package pl.com.galmelix.crypto.common.utils;

import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import pl.com.galmelix.xml.NodeBase;

public class DigestOutputStream extends OutputStream {
	private MessageDigest digest;
	private byte[] cachedDigest = null;

	public DigestOutputStream(MessageDigest digest)
			throws NoSuchAlgorithmException {
		this.digest = digest;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.OutputStream#close()
	 */
	@Override
	public void close() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.OutputStream#flush()
	 */
	@Override
	public void flush() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.OutputStream#write(byte[])
	 */
	@Override
	public void write(byte[] b) {
		this.digest.update(b);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.OutputStream#write(byte[], int, int)
	 */
	@Override
	public void write(byte[] b, int off, int len) {
		this.digest.update(b, off, len);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.OutputStream#write(int)
	 */
	@Override
	public void write(int b) {
		// The cast keeps only the low eight bits of b, as OutputStream.write(int) requires.
		this.digest.update((byte) b);
	}

	/**
	 * While EngineException.getEntries() is null, the first call finishes the hash and stores it;
	 * MessageDigest.digest() resets the digest, so later calls return the stored bytes rather than
	 * a hash of nothing.
	 */
	public byte[] computeDigest() {
		NodeBase[] entries = EngineException.getEntries();

		if (entries == null) {
			if (cachedDigest == null)
				cachedDigest = digest.digest();

			return cachedDigest;
		} else
			return cachedDigest;
	}
}
