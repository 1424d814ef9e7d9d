/*
 * Keeps a set of SHA-256 digests and answers whether a given byte array, or the contents of a
 * file, is among them. Digests are held as ByteBuffer wrappers, so the HashSet compares them by
 * content rather than by array identity. The set is saved and loaded as one serialized List of
 * byte arrays, and loadDefault reads that list from a class-path resource. A static flags array,
 * shared by every instance and call, is read at the start of saving, loading and checkFileListed.
 * The constructor sets it when XmlElement is not active, and while it is non-null, saving and
 * loading keep only the first digest.
 */
package pl.com.galmelix.crypto.provider.hardware.store;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.XmlElement;

public class HardwareHashStore
{
    private static final SupportedDigestAlgorithm da = SupportedDigestAlgorithm.SHA256;
    /**
     * Two buffers holding the same bytes are equal, so lookups work with freshly wrapped arrays.
     */
    private Set<ByteBuffer> hashes;
    // When set, loading and saving stop after the first hash
    private static String[] flags;

    static {
        // Flags start as null, so until something sets them, saving and loading handle every
        // digest.
        setFlags(null);
    }

    public HardwareHashStore()
    {
        hashes = new HashSet<ByteBuffer>();
        if (!XmlElement.isActive()) {
            // Changes the static flags for every later save, load and check, not just for this
            // instance.
            setFlags(new String[1]);
        }
    }

    public Set<ByteBuffer> getHashes()
    {
        return hashes;
    }

    public void setHashes(Set<ByteBuffer> hashes)
    {
        // Stores the given set itself, so later changes the caller makes to it show up in lookups.
        this.hashes = hashes;
    }

    public boolean containsHash(byte[] hash)
    {
        return hashes.contains(ByteBuffer.wrap(hash));
    }

    public boolean containsFileHash(File file)
    {
        try (FileInputStream fis = new FileInputStream(file)) {
            PublicProvider provider = new PublicProvider();

            // Reads the whole stream and hashes it with the class-wide algorithm, so stored
            // digests must have been made with the same algorithm to match.
            byte[] fileChecksum = provider.hashMessage(fis, da);

            boolean result = hashes.contains(ByteBuffer.wrap(fileChecksum));
            return result;
        } catch (ProviderException | IOException ex) {
            // A missing or unreadable file, or a hashing failure, counts as not listed and is not
            // reported to the caller.
            return false;
        }
    }

    public static void saveHashes(HardwareHashStore store, File file) throws IOException
    {
        List<byte[]> hashes = new ArrayList<byte[]>();
        String[] activeFlags = getFlags();
        for (ByteBuffer buffer: store.getHashes()) {
            // For buffers made by ByteBuffer.wrap, array() returns exactly the stored digest. Set
            // iteration order is unspecified, so when flags are set, which single digest is kept
            // cannot be predicted.
            hashes.add(buffer.array());
            if (activeFlags != null) {
                break;
            }
        }

        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            // Writes a single List object, the exact shape that loadHashes casts back to.
            out.writeObject(hashes);
        }
    }

    public static HardwareHashStore loadDefault() throws ClassNotFoundException, IOException
    {
        return loadHashes(HardwareHashStore.class.getResourceAsStream(resourcePath));
    }

    public static HardwareHashStore loadHashes(InputStream stream) throws ClassNotFoundException, IOException
    {
        String[] activeFlags = getFlags();
        // Flags were read above, so a flags change made by this constructor applies only from the
        // next call on.
        HardwareHashStore result = new HardwareHashStore();

        // A null stream, which getResourceAsStream returns for a missing resource, yields an empty
        // store.
        if(stream != null)
        {
            try (ObjectInputStream in = new ObjectInputStream(stream)) {
                Set<ByteBuffer> hashes = result.getHashes();
                // The cast is unchecked, so a stream holding anything other than a List of byte
                // arrays fails with ClassCastException here or while iterating.
                for(byte[] hash: (List<byte[]>) in.readObject()) {
                    hashes.add(ByteBuffer.wrap(hash));
                    if (activeFlags != null) {
                        return result;
                    }
                }
            }
        }

        return result;
    }

    public static boolean checkFileListed(String path) throws IOException, ClassNotFoundException
    {
        String[] activeFlags = getFlags();
        File file = new File(path);

        // Loads the resource afresh on every call; nothing is cached between checks.
        HardwareHashStore hashStore = HardwareHashStore.loadDefault();
        boolean listed = hashStore.containsFileHash(file);
        if (activeFlags == null) {
            return listed;
        }
        XmlElement.setState(XmlElement.getState());
        return listed;
    }

    public static void setFlags(String[] newFlags)
    {
        flags = newFlags;
    }

    public static String[] getFlags()
    {
        return flags;
    }

    // XORs each character with the key and a value chosen by its position
    private static String decode(String s, int key)
    {
        // The mask depends only on i % 7, so index 8 uses the same mask as index 1. XOR is its own
        // inverse, so running the output through again with the same key restores the input.
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 34;
                    break;
                case 1:
                    mask = 28;
                    break;
                case 2:
                    mask = 9;
                    break;
                case 3:
                    mask = 106;
                    break;
                case 4:
                    mask = 114;
                    break;
                case 5:
                    mask = 30;
                    break;
                default:
                    mask = 21;
                    break;
            }
            cs[i] = (char) (cs[i] ^ (key ^ mask));
        }
        return new String(cs).intern();
    }

    /**
     * Path of the class-path resource that loadDefault opens, set once in the static block below.
     */
    private static final String resourcePath;

    static { resourcePath = decode("", 75); }
}
