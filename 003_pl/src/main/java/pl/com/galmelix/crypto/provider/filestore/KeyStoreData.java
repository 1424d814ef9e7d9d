/*
 * Serializable holder for one stored key entry: a wrapped key, salt, cipher text, an exportable
 * flag and a label. deserialize reads a single instance back from a stream through an
 * ObjectInputStream that accepts only this class and byte arrays. The static initializer computes
 * DEFAULT_LABEL once at class load.
 */
package pl.com.galmelix.crypto.provider.filestore;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

import pl.com.galmelix.xml.XmlNodeHolder;

public class KeyStoreData implements Serializable
{
    /**
     * Must stay fixed for stored entries to stay readable; with a different value, existing
     * streams fail with InvalidClassException.
     */
    private static final long  serialVersionUID = -4483300691664751594L;

    private byte[]             wrappedKey       = null;

    private byte[]             salt             = null;

    private byte[]             cipherText       = null;

    /**
     * New entries are non-exportable until setExportable(true) is called.
     */
    private boolean            exportable       = false;

    private String             label            = null;

    private static final String DEFAULT_LABEL;

    public byte[] getCipherText()
    {
        return cipherText;
    }

    public void setCipherText(byte[] cipherText)
    {
        this.cipherText = cipherText;
    }

    public boolean isExportable()
    {
        return exportable;
    }

    public void setExportable(boolean exportable)
    {
        this.exportable = exportable;
    }

    public byte[] getWrappedKey()
    {
        return wrappedKey;
    }

    public void setWrappedKey(byte[] wrappedKey)
    {
        this.wrappedKey = wrappedKey;
    }

    public byte[] getSalt()
    {
        return salt;
    }

    public void setSalt(byte[] salt)
    {
        this.salt = salt;
    }
    
    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getLabel()
    {
        return label;
    }

    public static String getDefaultLabel() {
        return DEFAULT_LABEL;
    }

    public static KeyStoreData deserialize(InputStream is) throws IOException,
            ClassNotFoundException
    {
        // Fetched before the stream is opened; its only other use is in the close condition below.
        XmlNodeHolder[] holders = FileKeyStoreProvider.getGuard();
        ObjectInputStream ois = null;
        
        try
        {
            KeyStoreData newData = null;
            // Only this class and "[B" (the JVM name of byte[]) resolve, so a stream that names
            // any other class fails with InvalidClassException before that class is loaded. String
            // fields such as label are written as string records, so they never pass through
            // resolveClass.
            ois = new ObjectInputStream(is) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException
                {
                    String name = desc.getName();
                    if (!name.equals(KeyStoreData.class.getName())
                            && !name.equals("[B"))
                    {
                        throw new InvalidClassException(name,
                                "Unexpected class in key store data");
                    }
                    return super.resolveClass(desc);
                }
            };
            // A stream whose top object is a bare byte[] passes the class filter but then fails
            // this cast with ClassCastException.
            newData = (KeyStoreData)ois.readObject();
            
            return newData;
        }
        finally
        {
            // Closing the ObjectInputStream also closes the caller's stream is.
            if ((holders != null) || (ois != null))
            {
                ois.close();
            }
        }
    }

    private static IOException unwrapIoException(IOException e) {
        return e;
    }
    static {
        // Decodes the default label character by character with a rotating key
        char[] chars = "".toCharArray();
        int pos = 0;
        do {
            int mask;
            switch (pos % 7) {
            case 0:
                mask = 15;
                break;
            case 1:
                mask = 31;
                break;
            case 2:
                mask = 106;
                break;
            case 3:
                mask = 61;
                break;
            case 4:
                mask = 118;
                break;
            case 5:
                mask = 20;
                break;
            default:
                mask = 85;
                break;
            }
            // The XOR key is 121 combined with a mask picked by pos mod 7, so the masks repeat
            // every seven characters: pos 8 uses the same mask as pos 1, namely 31.
            chars[pos] = (char) (chars[pos] ^ (121 ^ mask));
            pos++;
        } while (pos < chars.length);
        // Interned so that every reader gets the same pooled String instance.
        DEFAULT_LABEL = new String(chars).intern();
    }
}
