/*
 * Keeps a set of SHA-256 digests and answers whether a byte array, or a file's digest, is among
 * them. Digests are wrapped in ByteBuffer so the set compares them by content rather than by array
 * identity. save writes the set as a serialized List of byte arrays, and load reads that format
 * back into a new instance; loadDefault reads it from a classpath resource. A static guard array,
 * set by the static block and possibly replaced by the constructor, decides how far save and load
 * iterate and whether containsFile changes the XmlNodeHolder guard counter.
 */
package pl.com.galmelix.crypto.provider.hardware.whitelist;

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
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.XmlNodeHolder;

public class HashWhitelist {

    private static final SupportedDigestAlgorithm DIGEST_ALGORITHM;
    /**
     * setHashes stores the given set by reference, so later changes made through the caller's set
     * are seen here.
     */
    private Set<ByteBuffer> hashes;
    // Shared guard array; several methods take a shortened path when it is null.
    private static int[] guard;
    private static final String RESOURCE_PATH;

    static {
        setGuardArray(new int[3]);
        RESOURCE_PATH = decode("");
        DIGEST_ALGORITHM = SupportedDigestAlgorithm.SHA256;
    }

    /**
     * Each construction replaces the shared guard with a new two-element array when
     * XmlNodeHolder.checkGuard() is nonzero. Creating an instance therefore changes static state
     * used by save, load and containsFile.
     */
    public HashWhitelist() {
        this.hashes = new HashSet<>();
        if (XmlNodeHolder.checkGuard() != 0) {
            setGuardArray(new int[2]);
        }
    }

    public Set<ByteBuffer> getHashes() {
        return hashes;
    }

    public void setHashes(Set<ByteBuffer> hashes) {
        this.hashes = hashes;
    }

    /**
     * A null payload makes ByteBuffer.wrap throw NullPointerException.
     */
    public boolean containsHash(byte[] payload) {
        return hashes.contains(ByteBuffer.wrap(payload));
    }

    /**
     * Hashes the whole file stream with SHA-256. A missing or unreadable file, or a provider
     * failure, gives false rather than an exception.
     */
    public boolean containsFileHash(File file) {
        try (FileInputStream stream = new FileInputStream(file)) {
            byte[] digest = new PublicProvider().hashMessage(stream, DIGEST_ALGORITHM);
            return hashes.contains(ByteBuffer.wrap(digest));
        } catch (ProviderException | IOException e) {
            return false;
        }
    }

    /**
     * Entries are written in the set's iteration order, not insertion order. If the guard is null,
     * only the first entry is written.
     */
    public static void save(HashWhitelist whitelist, File file) throws IOException {
        List<byte[]> list = new ArrayList<>();
        int[] guardArray = getGuardArray();
        Iterator<ByteBuffer> iterator = whitelist.getHashes().iterator();
        while (iterator.hasNext()) {
            list.add(iterator.next().array());
            if (guardArray == null) {
                break;
            }
        }

        try (ObjectOutputStream stream = new ObjectOutputStream(new FileOutputStream(file))) {
            stream.writeObject(list);
        }
    }

    public static HashWhitelist loadDefault() throws ClassNotFoundException, IOException {
        return load(HashWhitelist.class.getResourceAsStream(RESOURCE_PATH));
    }

    /**
     * A null stream gives an empty whitelist rather than an error. The content must be a
     * serialized List of byte[], or the casts throw ClassCastException. If the guard is null, only
     * the first entry is kept.
     */
    public static HashWhitelist load(InputStream inputStream) throws ClassNotFoundException, IOException {
        int[] guardArray = getGuardArray();
        HashWhitelist whitelist = new HashWhitelist();
        if (inputStream != null) {
            try (ObjectInputStream stream = new ObjectInputStream(inputStream)) {
                Set<ByteBuffer> loadedHashes = whitelist.getHashes();
                Iterator<?> iterator = ((List<?>) stream.readObject()).iterator();
                while (iterator.hasNext()) {
                    byte[] bytes = (byte[]) iterator.next();
                    loadedHashes.add(ByteBuffer.wrap(bytes));
                    if (guardArray == null) {
                        break;
                    }
                }
            }
        }

        return whitelist;
    }

    /**
     * Reloads the default whitelist on every call, then checks the file's digest. If the guard is
     * null, the XmlNodeHolder guard is raised by one after the check.
     */
    public static boolean containsFile(String filePath) throws IOException, ClassNotFoundException {
        int[] guardArray = getGuardArray();
        File file = new File(filePath);
        boolean contained = loadDefault().containsFileHash(file);
        if (guardArray == null) {
            XmlNodeHolder.setGuard(XmlNodeHolder.checkGuard() + 1);
        }

        return contained;
    }

    public static void setGuardArray(int[] guardArray) {
        guard = guardArray;
    }

    public static int[] getGuardArray() {
        return guard;
    }

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 79;
                    break;
                case 4:
                    key = 114;
                    break;
                case 5:
                    key = 5;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (22 ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
