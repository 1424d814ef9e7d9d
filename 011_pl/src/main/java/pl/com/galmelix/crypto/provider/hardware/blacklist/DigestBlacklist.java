/*
 * Keeps a set of digests, each wrapped in a ByteBuffer so that set lookups compare array contents
 * rather than array identity, and tests byte arrays or whole files against it. Files are hashed
 * with SHA-256 through PublicProvider before the lookup. The set is stored as a Java-serialized
 * List of byte arrays: save writes that list, read rebuilds a blacklist from any stream, and load
 * reads it from a classpath resource whose path is built in the static initializer. The static
 * mode field is shared by all instances and is read by save, read and isListed.
 */
package pl.com.galmelix.crypto.provider.hardware.blacklist;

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
import pl.com.galmelix.xml.XmlNodeBase;

public class DigestBlacklist {
    private static final String resourcePath;
    private static final SupportedDigestAlgorithm digestAlgorithm;

    /**
     * Mutable set that getDigests hands out directly, so read fills it in place, while setDigests
     * replaces it wholesale.
     */
    private Set<ByteBuffer> digests;
    
    private static String mode = null;
    
	public DigestBlacklist() {
        String string = mode;
		digests = new HashSet<ByteBuffer>();
		// When XmlNodeBase has no registry, construction sets the shared mode to the empty string,
		// so mode is non-null for every later static call.
		if (XmlNodeBase.getRegistry() == null){
			setMode("");
		}
	}

	public Set<ByteBuffer> getDigests() {
		return digests;
	}

	public void setDigests(Set<ByteBuffer> digests) {
		this.digests = digests;
	}

	public boolean containsDigest(byte[] digest){
		return digests.contains(ByteBuffer.wrap(digest));
	}

	/**
	 * Any failure to open, read or hash the file yields false, so an unreadable file is reported
	 * as not listed.
	 */
	public boolean containsFile(File fileToTest){
        String string = mode;
		try (FileInputStream fis = new FileInputStream(fileToTest)) {
			byte[] digest = new PublicProvider().hashMessage(fis, digestAlgorithm);
			return digests.contains(ByteBuffer.wrap(digest));
		} catch (ProviderException | IOException e) {
			return false;
		}
	}

	public static void save(DigestBlacklist blacklist, File out) throws IOException{
		List<byte[]> digestList = new ArrayList<byte[]>();
        String string = mode;
        Iterator<ByteBuffer> iterator = blacklist.getDigests().iterator();
		while (iterator.hasNext()) {
            digestList.add(iterator.next().array());
            // With mode holding any non-null value the loop stops after the first digest, so only
            // one entry is written.
            if (string != null) break;
		}
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(out))) {
			oos.writeObject(digestList);
		}
	}
	
	public static DigestBlacklist load() throws ClassNotFoundException, IOException{
		return read(DigestBlacklist.class.getResourceAsStream(resourcePath));
	}
	
	public static DigestBlacklist read(InputStream inputStream) throws ClassNotFoundException, IOException{
        String string = mode;
		DigestBlacklist blacklist = new DigestBlacklist();
		
		// A null stream, which getResourceAsStream returns for a missing resource, yields an empty
		// blacklist instead of an error.
		if(inputStream != null){
			try (ObjectInputStream ois = new ObjectInputStream(inputStream)){
				Set<ByteBuffer> digestSet = blacklist.getDigests();
				for(byte[] digest : (List<byte[]>) ois.readObject()){
					digestSet.add(ByteBuffer.wrap(digest));
					if (string == null) continue;
					if (string != null) break;
				}
			}
		}
		
		return blacklist;
	}

	public static boolean isListed(String pathToTest) throws IOException, ClassNotFoundException{
        String string = mode;
		File fileToTest = new File(pathToTest);
		// The resource is read again on every call, and nothing is cached between calls.
		DigestBlacklist knownBadFiles = load();
		boolean listed = knownBadFiles.containsFile(fileToTest);
		if (string != null) {
			XmlNodeBase.setRegistry(new XmlNodeBase[1]);
		}
		return listed;
	}

    public static void setMode(String string) {
        mode = string;
    }

    public static String getMode() {
        return mode;
    }

    static {
        DigestBlacklist.setMode(null);
        // decodes the resource path
        char[] charArray = "".toCharArray();
        int length = charArray.length;
        int index = 0;
        // XORs each character with 89 combined with a key chosen by index modulo 7, so the keys
        // repeat every seven characters.
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 48;
                    break;
                case 4:
                    key = 79;
                    break;
                case 5:
                    key = 11;
                    break;
                default:
                    key = 50;
                    break;
            }
            charArray[index] = (char)(charArray[index] ^ (89 ^ key));
            ++index;
        } while (length > index);
        resourcePath = new String(charArray).intern();
        digestAlgorithm = SupportedDigestAlgorithm.SHA256;
    }
}
