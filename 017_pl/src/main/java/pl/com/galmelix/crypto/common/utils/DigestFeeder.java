package pl.com.galmelix.crypto.common.utils;

import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * An output stream that feeds what is written to it into a message digest (parts of a file, a
 * canonicalized node), whose value it then gives.
 */
public class DigestFeeder extends OutputStream {

    private final MessageDigest digest;

    public DigestFeeder(MessageDigest digest) {
        this.digest = digest;
    }

    @Override
    public void write(int b) {
        // Only the low eight bits of b are digested, as OutputStream requires.
        digest.update((byte) b);
    }

    @Override
    public void write(byte[] data, int offset, int length) {
        digest.update(data, offset, length);
    }

    /** Nothing is buffered: flushing and closing throw nothing. */
    @Override
    public void flush() {
    }

    /**
     * Closing does not stop later writes from being digested.
     */
    @Override
    public void close() {
    }

    /** The digest of everything written (the digest starts over). */
    public byte[] getDigest() {
        // This call resets the digest, so a second call with no writes between gives the digest of
        // no data.
        return digest.digest();
    }
}
