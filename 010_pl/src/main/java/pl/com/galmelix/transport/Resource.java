/*
 * Wraps a transferable resource given as a URI, as in-memory bytes, or both, and takes a display
 * name from the URI through ByteUtils.getFileName. Only the URI-only constructor runs setUri,
 * which stores the URI and sets the local flag from its scheme. The byte constructors leave uri
 * null, so hasUri, isValid and the size checks all report false for them. The size checks open a
 * FileInputStream on the URI path and compare its available count with a limit.
 */
package pl.com.galmelix.transport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URI;
import java.net.URISyntaxException;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;

public class Resource {

    private URI uri = null;

    private byte[] data = null;

    private boolean local = false;

    private String name = null;

	/**
	 * Filled once by the static block below. Entries 0 and 1 are schemes that openStream refuses
	 * to read, and entry 2 is the scheme prefix that marks a resource as local.
	 */
	private static final String[] strings;

	static {
	// The string table is stored as length-prefixed chunks, each XOR-masked.
	String[] decoded = new String[3];
	// After the first chunk, each chunk is preceded by one character whose code gives that chunk's
	// length; the pos++ at the top of the loop steps over that character.
	int count = 0;
	String pool = "";
	int poolLength = "".length();
	int chunkLength = 4;
	int pos = -1;
	while (true) {
	    pos++;
	    char[] chars = pool.substring(pos, pos + chunkLength).toCharArray();
	    int i = 0;
	    do {
	        int mask;
	        switch (i % 7) {
	            case 0: mask = 114; break;
	            case 1: mask = 15; break;
	            case 2: mask = 15; break;
	            case 3: mask = 46; break;
	            case 4: mask = 78; break;
	            case 5: mask = 42; break;
	            default: mask = 11; break;
	        }
	        // Each character is XORed with 71 combined with a mask that cycles every seven
	        // positions, so the same operation both masks and unmasks.
	        chars[i] = (char) (chars[i] ^ (71 ^ mask));
	        i++;
	    } while (i < chars.length);
	    decoded[count++] = new String(chars).intern();
	    if ((pos += chunkLength) < poolLength) {
	        chunkLength = pool.charAt(pos);
	        continue;
	    }
	    break;
	}
	strings = decoded;
	}

    /**
     * Only the URI-only constructor calls this, and anUri must be non-null because getScheme is
     * called on it directly. The local test is a case-sensitive startsWith, unlike the
     * equalsIgnoreCase checks in openStream.
     */
    private void setUri(URI anUri)
    {
		
        this.uri = anUri;
        local = anUri.getScheme() != null && anUri.getScheme().startsWith(strings[2]);
		this.name = ByteUtils.getFileName(anUri);        	
    }


    public Resource(URI anUri)
	{
        setUri(anUri);
    }

    public Resource(byte[] bytes) {
        this.data = bytes;
    }

    /**
     * Keeps the bytes and leaves uri null, so only the file name comes from the URI; a null URI
     * leaves name null.
     */
    public Resource(byte[] aData, URI anUri) {
        this.data = aData;
        if (anUri != null)
            this.name = ByteUtils.getFileName(anUri);
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Returns null when there is no URI or when the scheme matches either of the first two table
     * entries, ignoring case. Any other scheme, or no scheme, is opened as a file path, and a
     * missing path throws FileNotFoundException. The caller must close the returned stream.
     */
    private FileInputStream openStream() throws FileNotFoundException, TransportException {
            if (!hasUri())
                return null;
            String scheme = this.uri.getScheme();
            if (scheme != null && scheme.equalsIgnoreCase(strings[0]))
                return null;
            else if (scheme != null && uri.getScheme().equalsIgnoreCase(strings[1]))
                return null;
        return new FileInputStream(uri.getPath());
    }

    public String getName() {
    	return name;
    }

    public URI getUri() {
        return uri;
    }
    
    public boolean hasUri() {
    	return uri != null;
    }
    
    public boolean isValid() {
    	return hasUri() && ByteUtils.isLocal(uri);
    }

    public boolean hasAvailableData() {
    	boolean above = false;
        try {
            FileInputStream inputStream = this.openStream();
            if (inputStream == null)
                return false;
            // For a freshly opened file stream, available() gives the remaining length, which can
            // be no larger than an int can hold; for example, a file one byte longer than the
            // threshold returns true.
            above = inputStream.available() > ASN1Utils.getBigFileThreshold();
            inputStream.close();
        } catch (Exception e) {
            // an unreadable resource counts as having no data above the limit
        }
        return above;
    }

    /**
     * Same check as hasAvailableData, but with the caller's limit; a stream that fails to open or
     * read yields false.
     */
    public boolean hasAvailableBytesAbove(int threshold) {
    	boolean above = false;
        try {
            FileInputStream inputStream = this.openStream();
            if (inputStream == null)
                return false;
            above = inputStream.available() > threshold;
            inputStream.close();
        } catch (Exception e) {
            // an unreadable resource counts as having no data above the threshold
        }
    	return above;
    }

    public boolean isLocal() {
    	return local;
    }

    /**
     * Returns a File only when the local flag is false. A null uri throws inside the try, and that
     * case ends in null, as does a local resource.
     */
    public File getFile() {
		try {
		    if (!this.local)
		        return new File(this.uri.getPath());
		} catch (Exception e) {
		}
		return null;
    }
    
    /**
     * Prefers the URI as rewritten by ByteUtils.toUriString; without a URI, builds a relative URI
     * whose only component is the name as its path. A syntax error is printed and yields null, as
     * does having neither a URI nor a name.
     */
    public URI toUri() {
    	URI aUri = null;
		try {
			if (hasUri())
				aUri = new URI(ByteUtils.toUriString(getUri()));
			else if (name != null)
				aUri = new URI(null, null, name, null);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return aUri;    	
    }
}
