/*
 * Carries one stored key entry as a Serializable bean: encoded and wrapped key bytes, a
 * certificate, a trusted flag and a label. deserialize restores one from a Java serialization
 * stream, resolving only byte[] and Snapshot or its subclasses and rejecting any other class named
 * in the stream with InvalidClassException. defaultText is computed once when the class loads and
 * handed out unchanged by getDefaultText.
 */
package pl.com.galmelix.crypto.provider.state;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

import pl.com.galmelix.crypto.provider.hardware.store.HardwareHashStore;

public class Snapshot implements Serializable {
    /**
     * A stream written with a different serialVersionUID fails to read with InvalidClassException,
     * so this value must stay as it is for stored snapshots to remain readable.
     */
    private static final long serialVersionUID = -4483300691664751594L;

    private byte[] encoded = null;
    private byte[] wrapped = null;
    private byte[] certificate = null;

    private boolean trusted = false;
    private String label = null;


    public byte[] getCertificate() {
        return this.certificate;
    }

    public void setCertificate(byte[] certificate) {
        this.certificate = certificate;
    }

    public boolean isTrusted() {
        return this.trusted;
    }

    public void setTrusted(boolean trusted) {
        this.trusted = trusted;
    }

    /**
     * Getters and setters pass the arrays themselves, so a caller changing a returned array
     * changes this snapshot.
     */
    public byte[] getEncoded() {
        return this.encoded;
    }

    public void setEncoded(byte[] encoded) {
        this.encoded = encoded;
    }

    public byte[] getWrapped() {
        return this.wrapped;
    }

    public void setWrapped(byte[] wrapped) {
        this.wrapped = wrapped;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    /**
     * Reads exactly one object; a top-level byte[] passes the class filter but fails the cast with
     * ClassCastException.
     */
    public static Snapshot deserialize(InputStream stream) throws IOException, ClassNotFoundException {
        String[] flags = HardwareHashStore.getFlags();
        ObjectInputStream oin = null;

        Snapshot result;
        try {
            oin = new ObjectInputStream(stream) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    Class<?> type = super.resolveClass(desc);
                    // byte[] is allowed for the three array fields; isAssignableFrom also admits
                    // subclasses of Snapshot.
                    if (type != byte[].class && !Snapshot.class.isAssignableFrom(type)) {
                        throw new InvalidClassException(desc.getName(), "unexpected class in snapshot stream");
                    }
                    return type;
                }
            };
            result = (Snapshot) oin.readObject();
        } finally {
            if (flags != null || oin != null) {
                // Closing the ObjectInputStream also closes the stream passed in, so the caller
                // cannot read further from it.
                oin.close();
            }

        }

        return result;
    }

    private static final String defaultText = decode("".toCharArray());

    public static String getDefaultText() {
        return defaultText;
    }

    /**
     * The array passed in is overwritten in place, each character XORed with 72 ^ mask, the mask
     * chosen by position modulo 7.
     */
    private static String decode(char[] chars) {
        int j = 0;
        do {
            int mask;
            switch (j % 7) {
                case 0:
                    mask = 14;
                    break;
                case 1:
                    mask = 121;
                    break;
                case 2:
                    mask = 126;
                    break;
                case 3:
                    mask = 56;
                    break;
                case 4:
                    mask = 34;
                    break;
                case 5:
                    mask = 64;
                    break;
                default:
                    mask = 123;
                    break;
            }
            chars[j] = (char) (chars[j] ^ (72 ^ mask));
            j++;
        } while (j < chars.length);
        return new String(chars).intern();
    }

}
