/*
 * Holds a key's encrypted form, public data, raw private key bytes, an exported flag and an alias
 * as a serializable bean, and reads one back from a stream. deserialize resolves only this class
 * and byte arrays. A stream that names any other class fails with InvalidClassException before
 * that class is loaded. Closing the wrapping stream also closes the supplied input. A static text
 * built at class load by XOR-ing a literal is exposed through a getter.
 */
package pl.com.galmelix.crypto.provider.keystore;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

public class KeyContainer implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier streams readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = -4483300691664751594L;

    private byte[] encryptedKey = null;

    private byte[] publicData = null;

    /**
     * Not transient, so the raw private key is written along with every other field when
     * serialized.
     */
    private byte[] privateKey = null;

    private boolean exported = false;

    private String alias = null;

    /**
     * The getters and setters hand over the arrays themselves, so changes made by a caller are
     * visible to the container.
     */
    public byte[] getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(byte[] privateKey) {
        this.privateKey = privateKey;
    }

    public boolean isExported() {
        return exported;
    }

    public void setExported(boolean exported) {
        this.exported = exported;
    }

    public byte[] getEncryptedKey() {
        return encryptedKey;
    }

    public void setEncryptedKey(byte[] encryptedKey) {
        this.encryptedKey = encryptedKey;
    }

    public byte[] getPublicData() {
        return publicData;
    }

    public void setPublicData(byte[] publicData) {
        this.publicData = publicData;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    public static KeyContainer deserialize(InputStream is)
            throws IOException, ClassNotFoundException {
        int flag = Environment.checkMode();
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(is) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    // The alias needs no entry here, because serialization writes strings directly
                    // without resolving their class.
                    String name = desc.getName();
                    if (!name.equals(KeyContainer.class.getName())
                            && !name.equals(byte[].class.getName())) {
                        throw new InvalidClassException(name,
                                "Unexpected class in key container");
                    }
                    return super.resolveClass(desc);
                }
            };
            // A stream whose top object is a bare byte array passes the filter but fails this cast
            // with ClassCastException.
            return (KeyContainer) ois.readObject();
        } finally {
            // With a zero mode flag the stream is closed without a null check
            if (flag == 0 || ois != null) {
                ois.close();
            }
        }
    }
    private static final String decodedText;

    public static String getDecodedText() {
        return decodedText;
    }

    /**
     * Seven values cycled by position modulo 7 form the per-character part of the XOR key.
     */
    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 106;
            case 1:
                return 71;
            case 2:
                return 112;
            case 3:
                return 72;
            case 4:
                return 42;
            case 5:
                return 20;
            default:
                return 11;
        }
    }

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            // Each character is XORed with 96 ^ mask(index), and the result is interned once at
            // class load.
            chars[index] = (char) (chars[index] ^ (96 ^ mask(index)));
            index++;
        } while (index < chars.length);
        decodedText = new String(chars).intern();
    }
}
