/*
 * Holds the content behind a URI either as an in-memory byte array or as a temporary file. The
 * array constructor uses the file form for data over 10 MB. load is the single path to disk: it
 * spills a stream through StreamUtils.writeTempFile and measures the file only when no size is
 * known yet. clear moves memory content to disk, and openStream reads whichever form is current.
 */
package pl.com.galmelix.resource;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public class UriResource {

    // Prefix and suffix of the temporary file, kept in encoded form
    private static final String[] TEMP_FILE_AFFIXES;

    static {
        final String encoded = "";
        final String[] decoded = new String[2];
        int count = 0;
        int offset = 0;
        int partLength = 13;
        while (true) {
            // Each part is XORed char by char with a fixed value combined with mask(i), which
            // repeats every seven characters. The first part is 13 chars long, and each later part
            // starts with a char giving its length.
            final char[] chars = encoded.substring(offset, offset + partLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (116 ^ mask(i)));
            }
            decoded[count++] = new String(chars).intern();
            offset += partLength;
            if (offset >= encoded.length()) {
                break;
            }
            // each further part is preceded by its length
            partLength = encoded.charAt(offset);
            offset++;
        }
        TEMP_FILE_AFFIXES = decoded;
    }

    private static int mask(int index) {
        switch (index % 7) {
            case 0:
                return 77;
            case 1:
                return 16;
            case 2:
                return 20;
            case 3:
                return 34;
            case 4:
                return 108;
            case 5:
                return 73;
            default:
                return 88;
        }
    }

    private URI uri;
    private byte[] data;
    private File file;
    /**
     * -1 means the size is unknown, which tells load to measure the written file.
     */
    private int size = -1;


    public UriResource(URI uri, byte[] data) throws IOException {
        setUri(uri);
        // Setting size before load makes load keep the array length instead of measuring the file.
        this.size = data.length;
		// data above 10 MB is kept in a temporary file instead of memory
		if (data.length > 10 * 1024 * 1024L) {
			this.load(new ByteArrayInputStream(data));
		} else {
			this.data = data;
		}
    }

    public UriResource(URI uri, InputStream in) throws IOException {
        this.setUri(uri);
        if (data.length > 10 * 1024 * 1024L) {
            this.load(in);
        } else {
            this.data = StreamUtils.readBytes(in);
        }
    }

    public UriResource(URI uri, File file) throws IOException {
        this.setUri(uri);
        this.file = file;
        this.size = StreamUtils.availableBytes(file);
    }

	// Moves the in-memory data into a temporary file
	public void clear() throws IOException {
		if (this.data != null) {
			this.load(new ByteArrayInputStream(data));
			this.data = null;
		}
    }

    private void load(InputStream in) throws IOException {
        this.file = StreamUtils.writeTempFile(TEMP_FILE_AFFIXES[0], TEMP_FILE_AFFIXES[1], in);
        if (this.size < 0) {
            this.size = StreamUtils.availableBytes(this.file);
        }
    }

    public int getSize() {
        return this.size;
    }

	/**
	 * Unlike getSize, this returns zero once the content lives in a file.
	 */
	public int getLength() {
		if (this.data != null) {
			return this.size;
		} else {
			return 0;
        }
    }

	public InputStream openStream() {
		try {
			if (this.data != null) {
				return new ByteArrayInputStream(this.data);
			} else {
				return new BufferedInputStream(new FileInputStream(this.file));
            }
		} catch (final FileNotFoundException e) {
			// A missing file is printed and yields null rather than an exception, so callers must
			// check for null.
			e.printStackTrace();
		}
        return null;
    }

    public URI getUri() {
        return this.uri;
    }

    private void setUri(URI uri) {
        this.uri = uri;
    }
}
