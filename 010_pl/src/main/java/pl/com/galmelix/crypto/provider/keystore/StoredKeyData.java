/*
 * Serializable record of one stored key: the encrypted key bytes, the IV, the certificate bytes,
 * an exportable flag and an alias. readStoredKeyData rebuilds an instance from a Java
 * serialization stream. During class resolution it accepts only this class and byte arrays, so any
 * other type in the stream fails with InvalidClassException. A static string is decoded once
 * during class initialization and returned by getValue.
 */
package pl.com.galmelix.crypto.provider.keystore;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

public class StoredKeyData implements Serializable {
    /**
     * Must stay the same for previously serialized data to be read; if it changes, deserialization
     * rejects that data with InvalidClassException.
     */
    private static final long serialVersionUID = -4483300691664751594L;

    private byte[] encryptedKey = null;
    private byte[] iv = null;
    private byte[] certificate = null;
    private boolean exportable = false;
    private String alias = null;
    /**
     * Decoded during class initialization, so it is ready before getValue can be called.
     */
    private static final String value = decode("");

    /**
     * Uses the same position-based XOR as the other decoders, here with 126 and seven masks chosen
     * by index modulo 7.
     */
    private static String decode (String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 98;
                    break;
                case 1:
                    mask = 24;
                    break;
                case 2:
                    mask = 16;
                    break;
                case 3:
                    mask = 109;
                    break;
                case 4:
                    mask = 56;
                    break;
                case 5:
                    mask = 61;
                    break;
                default:
                    mask = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (126 ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public byte[] getCertificate () {
        return certificate;
    }

    public void setCertificate (byte[] certificate) {
        this.certificate = certificate;
    }

    public boolean isExportable () {
        return exportable;
    }

    public void setExportable (boolean exportable) {
        this.exportable = exportable;
    }

    public byte[] getEncryptedKey () {
        return encryptedKey;
    }

    public void setEncryptedKey (byte[] encryptedKey) {
        this.encryptedKey = encryptedKey;
    }

    public byte[] getIv () {
        return iv;
    }

    public void setIv (byte[] iv) {
        this.iv = iv;
    }

    public void setAlias (String alias) {
        this.alias = alias;
    }

    public String getAlias () {
        return alias;
    }

    public static String getValue () {
        return value;
    }

    /**
     * Closing the object stream in finally also closes the stream that was passed in, so callers
     * cannot read further from it.
     */
    public static StoredKeyData readStoredKeyData (InputStream stream) throws IOException, ClassNotFoundException {
        ObjectInputStream objectStream = null;
        boolean bail = Environment.checkMode() != 0;
        try {
            objectStream = new ObjectInputStream(stream) {
                @Override
                protected Class<?> resolveClass (ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    // "[B" is the JVM name for byte[], which the three array fields need. Strings
                    // and the boolean field do not pass through resolveClass, so they need no
                    // entry here.
                    if (!name.equals(StoredKeyData.class.getName()) && !name.equals("[B")) {
                        throw new InvalidClassException(name, "Unexpected class in stored key data");
                    }
                    return super.resolveClass(desc);
                }
            };
            // Since byte[] is also allowed through, a stream whose top-level object is a byte
            // array gets past resolution and then fails this cast with ClassCastException.
            return (StoredKeyData) objectStream.readObject();
        } finally {
            if (!bail || objectStream != null) {
                objectStream.close();
            }
        }
    }
}
