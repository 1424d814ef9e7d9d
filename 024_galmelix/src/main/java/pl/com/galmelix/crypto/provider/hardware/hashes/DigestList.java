/*
 * Keeps a set of SHA-256 digests, wrapped in ByteBuffer so that lookups compare digest contents,
 * and tests whether a file's hash is in that set. save writes the set with Java serialization as
 * an ArrayList of byte arrays, and load reads it back through an input filter that admits only
 * those classes. loadDefault reads the set from a class-path resource whose path is unscrambled
 * once when the class loads. A static state counter is read through getGuard: while it is
 * non-zero, save writes at most one digest, load keeps at most one, and checkFile gives
 * XmlNodeBase a new table.
 */
package pl.com.galmelix.crypto.provider.hardware.hashes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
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
import pl.com.galmelix.xml.XmlNodeBase;

/**
 * List of SHA-256 file digests.
 */
public class DigestList {

    /**
     * ByteBuffer equals and hashCode use the remaining bytes, so two wraps of equal arrays match
     * in the set.
     */
    private Set<ByteBuffer> digests;
    private final static SupportedDigestAlgorithm algorithm = SupportedDigestAlgorithm.SHA256;


    // Shared mode flag; raised when the XML table is missing, a non-zero value cuts loading and saving short
    private static int state = 0;
    /**
     * Each construction while XmlNodeBase.getTable() is null adds one to the shared state, so
     * later getGuard calls return 0 until setState resets it.
     */
    public DigestList() {
        digests = new HashSet<ByteBuffer>();
        if (XmlNodeBase.getTable() == null) {
            state++;
        }
    }

    public Set<ByteBuffer> getDigests() {
        return digests;
    }


    public void setDigests(Set<ByteBuffer> digests) {
        this.digests = digests;
    }


    /**
     * Wraps the given array without copying it, so the lookup compares its full contents with the
     * stored digests.
     */
    public boolean containsDigest(byte[] digest) {
        return digests.contains(ByteBuffer.wrap(digest));
    }

    /**
     * Hashes the whole file through PublicProvider; a missing or unreadable file, or a provider
     * failure, gives false instead of an exception.
     */
    public boolean containsFileDigest(File file) {
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            byte[] digest = new PublicProvider().hashMessage(fileInputStream, algorithm);
            return digests.contains(ByteBuffer.wrap(digest));
        } catch (IOException | ProviderException e) {
            return false;    
        }
    }


    /**
     * Serializes the backing arrays as one ArrayList, replacing the file's contents. The state is
     * read once before the loop, and when it is non-zero the loop stops after the first element,
     * so only one digest is written.
     */
    public static void save(DigestList digestList, File file) throws IOException {
        List<byte[]> digest2Load = new ArrayList<>();
        int current = getState();
        for (ByteBuffer digest : digestList.getDigests()) {
            digest2Load.add(digest.array());
            if (current != 0) {
                break;
            }
        }
        try (final ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(file))) {
            objectOutputStream.writeObject(digest2Load);
        }
    }


    private final static String resourcePath ;
    static {
        resourcePath = decode("");
    };

    // Unscrambles a literal kept in encoded form
    private static String decode(String scrambled) {
        char[] chars = scrambled.toCharArray();
        int i = 0;
        do {
            int mask;
            // The mask repeats every 7 positions and each char is XORed with 50 XOR mask, so
            // positions 0 and 7 both use 50 ^ 16 = 34. Applying the same XOR twice restores a
            // char.
            switch (i % 7) {
                case 0:
                    mask = 16;
                    break;
                case 1:
                    mask = 60;
                    break;
                case 2:
                    mask = 62;
                    break;
                case 3:
                    mask = 109;
                    break;
                case 4:
                    mask = 85;
                    break;
                case 5:
                    mask = 25;
                    break;
                default:
                    mask = 36;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (50 ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public static DigestList loadDefault() throws ClassNotFoundException, IOException {
        // getResourceAsStream yields null when the resource is absent, and load then returns an
        // empty list.
        return load(DigestList.class.getResourceAsStream(resourcePath));
    }


    public static DigestList load(InputStream inputStream) throws ClassNotFoundException, IOException {
        // The guard is read before the new DigestList is built, so any state increment made by
        // that constructor only affects later calls.
        int guard = getGuard();
        final DigestList digestList = new DigestList();
        if (inputStream != null) {
            try (final ObjectInputStream objectInputStream = new ObjectInputStream(inputStream)) {
                // The filter is installed before readObject so that it checks every class in the
                // stream; a rejected class makes readObject throw InvalidClassException.
                objectInputStream.setObjectInputFilter(DigestList::checkSerialClass);
                List<byte[]> list = (List<byte[]>) objectInputStream.readObject();
                for (byte[] digestBytes : list) {
                    digestList.getDigests().add(ByteBuffer.wrap(digestBytes));
                    // With guard 0, which means a non-zero state, only the first digest is kept.
                    if (guard == 0) {
                        return digestList;
                    }
                }

            } 
        }
        return digestList;
    }


    // Accepts only the classes written by save: a list of byte arrays
    private static ObjectInputFilter.Status checkSerialClass(ObjectInputFilter.FilterInfo info) {
        // serialClass is null for filter calls that check only depth, references or stream size;
        // UNDECIDED leaves those checks to any other configured filter.
        Class<?> serialClass = info.serialClass();
        if (serialClass == null) {
            return ObjectInputFilter.Status.UNDECIDED;
        }
        // save writes an ArrayList and byte arrays. Object[] is allowed as well, and ArrayList
        // checks that class when it reads its internal array.
        if (serialClass == ArrayList.class || serialClass == byte[].class || serialClass == Object[].class) {
            return ObjectInputFilter.Status.ALLOWED;
        }
        return ObjectInputFilter.Status.REJECTED;
    }


    public static boolean checkFile(String fileName) throws ClassNotFoundException, IOException {
        int guard = getGuard();
        File file = new File(fileName);
        DigestList digestList = loadDefault();
        boolean found = digestList.containsFileDigest(file);
        // The guard was read before loadDefault ran, so a state change made during that load does
        // not decide this branch.
        if (guard == 0) {
            XmlNodeBase.setTable(new int[5]);
        }
        return found;
    }

    public static void setState(int in) {
        state = in;
    }

    public static int getState() {
        return state;
    } 

    public static int getGuard() {
        // Turns the state into a guard that is 0 when the state is non-zero and 97 when the state
        // is 0; callers only compare it with 0.
        return ((getState()!=0)?0:97);
    } 

}
