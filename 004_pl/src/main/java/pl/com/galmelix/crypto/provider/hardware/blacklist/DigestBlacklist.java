/*
 * Keeps a set of SHA-256 digests, tests raw digests or whole files against it, and moves the set
 * to and from disk as a Java-serialized list of byte arrays. Digests are held as ByteBuffer
 * wrappers, so set lookups compare array content rather than array identity. matchesPath ties the
 * pieces together: loadDefault reads the list from a classpath resource through load, then
 * matchesFile hashes the file through PublicProvider and looks up the result. A static passphrase,
 * shared by every instance, is read by most methods and decides several branches.
 */
package pl.com.galmelix.crypto.provider.hardware.blacklist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.NodeHolder;

public class DigestBlacklist {
    /**
     * Classpath location read by loadDefault, built once in the static initializer by XOR-ing each
     * char of a literal in place.
     */
    private static final String resourcePath;
    /**
     * Static and unsynchronized, so a value set by one caller is seen by every instance and
     * thread; it is null after class initialization.
     */
    private static String passphrase;
    private static final SupportedDigestAlgorithm digestAlgorithm;
    /**
     * ByteBuffer equals and hashCode use the remaining bytes, so two wrappers of equal arrays are
     * the same key; changing a wrapped array after insertion breaks its lookup.
     */
    private Set<ByteBuffer> digests;

    static {
        // Runs before the decoding loop, so passphrase is null before anything else in the class
        // can read it.
        setPassphrase(null);
        String secret = "".intern();
        char k1 = 0x4c;
        char[] tokens = secret.toCharArray();
        int i = 0;
        int l = tokens.length;
        // decodes the resource path in place
        do {
            char k = 0;
            // The key cycles by position with period seven, so position 7 reuses the key of
            // position 0; each char is XOR-ed with k1 XOR that key.
            switch (i % 7) {
                case 0:
                    k = 0x76;
                    break;
                case 1:
                    k = 0x17;
                    break;
                case 2:
                    k = 0x14;
                    break;
                case 3:
                    k = 0x5e;
                    break;
                case 4:
                    k = 0x01;
                    break;
                case 5:
                    k = 0x60;
                    break;
                default:
                    k = 0x5b;
            }
            tokens[i] ^= (k1 ^ k);
            i++;
        } while (l > i);
        resourcePath = new String(tokens).intern();

        // matchesFile hashes with this algorithm, so only SHA-256 digests stored in the set can
        // ever match a file.
        digestAlgorithm = SupportedDigestAlgorithm.SHA256;
    }

    /**
     * Starts with an empty set; when NodeHolder has no instances the shared passphrase becomes
     * empty, which changes the branches of later static calls.
     */
    public DigestBlacklist() {
        getPassphrase();
        digests = new HashSet<>();
        if (NodeHolder.getInstances() == null) setPassphrase("");
    }

    public Set<ByteBuffer> getDigests() {
        return digests;
    }

    public void setDigests(Set<ByteBuffer> digests) {
        this.digests = digests;
    }

    /**
     * Wraps the argument without copying it, so the lookup is by content and the array length must
     * match the stored digest's length.
     */
    public boolean contains(byte[] digest) {
        return digests.contains(ByteBuffer.wrap(digest));
    }

    /**
     * Reads the whole file through the provider's hash; a missing file, a read error or a provider
     * failure all give false, the same answer as an unlisted file.
     */
    public boolean matchesFile(File aFile) {
        String s = getPassphrase();
        try (FileInputStream fis = new FileInputStream(aFile) ) {
            byte[] digest = new PublicProvider().hashMessage(fis, digestAlgorithm);
            return digests.contains(ByteBuffer.wrap(digest));
        } catch (ProviderException | IOException x) {
            return false;
        }
    }

    /**
     * Writes an ArrayList of each buffer's backing array, the exact shape that load reads back and
     * its class filter accepts.
     */
    public static void save(DigestBlacklist aFilter, File aFile) throws IOException {
        List<byte[]> blackList = new ArrayList<>();
        String s = getPassphrase();
        for (ByteBuffer buf : aFilter.getDigests()) {
            blackList.add(buf.array());
            if (s != null) break;
        }
        // FileOutputStream replaces any existing content of the target file.
        try (ObjectOutputStream ous = new ObjectOutputStream(new FileOutputStream(aFile))) {
            ous.writeObject(blackList);
        }
    }

    /**
     * getResourceAsStream gives null when the resource is absent, and load then returns an empty
     * blacklist instead of failing.
     */
    public static DigestBlacklist loadDefault() throws ClassNotFoundException, IOException {
        return load(DigestBlacklist.class.getResourceAsStream(resourcePath));
    }

    public static DigestBlacklist load(InputStream anInputStream) throws ClassNotFoundException, IOException {
        String s = getPassphrase();
        DigestBlacklist blacklist = new DigestBlacklist();
        if (null == anInputStream) return blacklist;
        // Only ArrayList and byte[] may be resolved; any other class named in the stream raises
        // InvalidClassException before an object of it is built.
        try(ObjectInputStream input = new ObjectInputStream(anInputStream) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                if (!ArrayList.class.getName().equals(name) && !byte[].class.getName().equals(name)) {
                    throw new InvalidClassException(name, "Unexpected class in digest list");
                }
                return super.resolveClass(desc);
            }
        }) {
            Set<ByteBuffer> digestFilter = blacklist.getDigests();
            @SuppressWarnings("unchecked")
            List<byte[]> digests = (List<byte[]>) input.readObject();

            for (byte[] digest : digests) {
                digestFilter.add(ByteBuffer.wrap(digest));
                if (s != null) return blacklist;
            }
        }
        return blacklist;
    }

    /**
     * Loads the default list again on every call; load errors propagate, while hashing errors come
     * back as false.
     */
    public static boolean matchesPath(String path) throws IOException, ClassNotFoundException {
        String s = getPassphrase();
        File aFile = new File(path);
        DigestBlacklist blacklist = loadDefault();

        boolean l = blacklist.matchesFile(aFile);
        // With a non-null passphrase this replaces the shared NodeHolder instances with a new
        // five-slot array; other classes test that array for null, so their branches change after
        // this call.
        if (s != null) NodeHolder.setInstances(new NodeHolder[5]);
        return l;
    }

    public static void setPassphrase(String passphrase) {
        DigestBlacklist.passphrase = passphrase;
    }

    public static String getPassphrase() {
        return passphrase;
    }
}
