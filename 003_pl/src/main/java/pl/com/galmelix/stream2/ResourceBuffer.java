/*
 * Holds the bytes of a resource identified by a URI, either in memory as an array or in a temp
 * file written through StreamUtils, and remembers their size. openStream reads from whichever copy
 * is present. The constructors, clearData and loadFromStream read NodeCache.getNodes() to pick
 * their branch. The byte-array constructor may also install a node array for later calls, and
 * getLength reports 0 once in-memory data is gone on the node-array path.
 */
package pl.com.galmelix.stream2;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import pl.com.galmelix.xml.XmlNodeHolder;

public class ResourceBuffer {
    /**
     * Filled once by the static block; loadFromStream passes entry 1 as the temp-file prefix and
     * entry 0 as the suffix.
     */
    private static final String[] stringTable;

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes; on the node-array path, arrays longer than this are
     * moved to a temp file instead of kept in memory.
     */
    private static final int STREAM_BUFFER_THRESHOLD = 10 * 1024 * 1024;

    private URI uri;

    private byte[] data;

    private File file;

    /**
     * -1 means the size has not been measured, which is what getSize then returns.
     */
    private int size = -1;

    // Decodes the string table from its packed form.
    static {
        String[] strings = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 3;
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 4;
                        break;
                    case 1:
                        key = 60;
                        break;
                    case 2:
                        key = 127;
                        break;
                    case 3:
                        key = 13;
                        break;
                    case 4:
                        key = 57;
                        break;
                    case 5:
                        key = 97;
                        break;
                    default:
                        key = 6;
                        break;
                }
                // Each character is XORed with 13 ^ key, and the key cycles through seven values
                // by position within the chunk.
                chars[index] = (char) (chars[index] ^ (13 ^ key));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                // After the first three-character chunk, the length of each chunk is the character
                // just past the previous chunk; the offset++ at the top of the loop skips that
                // length character.
                chunkLength = packed.charAt(offset);
            } else {
                break;
            }
        }
        stringTable = strings;
    }

    /**
     * On the node-array path, size is taken from the array, and a 20 MB array goes to a temp file
     * with data left null and size 20,971,520. Otherwise the array is kept as is and size stays
     * -1.
     */
    public ResourceBuffer(URI uri, byte[] data) throws IOException {
        XmlNodeHolder[] guard = NodeCache.getNodes();

        setUri(uri);

        if (guard != null) {
            size = data.length;
            if (data.length > STREAM_BUFFER_THRESHOLD) {
                loadFromStream(new ByteArrayInputStream(data));
            } else {
                this.data = data;
            }
        } else {
            this.data = data;
        }

        // Installs a five-element node array when XmlNodeHolder.getGuard() returns 0, which
        // changes the branch later calls take.
        if (XmlNodeHolder.getGuard() == 0) {
            NodeCache.setNodes(new XmlNodeHolder[5]);
        }
    }

    public ResourceBuffer(URI uri, InputStream inputStream) throws IOException {
        XmlNodeHolder[] guard = NodeCache.getNodes();

        size = -1;
        setUri(uri);
        if (guard != null && data.length > STREAM_BUFFER_THRESHOLD) {
            loadFromStream(inputStream);
        } else {
            // The whole stream is read into memory, and size is left at -1 so getSize reports it
            // as unknown.
            data = StreamUtils.readBytes(inputStream);
        }
    }

    /**
     * Only the file is kept, so openStream always reads from disk; size is measured once here.
     */
    public ResourceBuffer(URI uri, File file) throws IOException {
        size = -1;
        setUri(uri);
        this.file = file;
        size = StreamUtils.sizeOf(file);
    }

    /**
     * On the node-array path, the bytes are first copied to a temp file so openStream can still
     * serve them, and a second call returns early. Otherwise the bytes are simply dropped.
     */
    public void clearData() throws IOException {
        XmlNodeHolder[] guard = NodeCache.getNodes();

        if (guard != null) {
            if (data == null) {
                return;
            }
            loadFromStream(new ByteArrayInputStream(data));
        }
        data = null;
    }

    private void loadFromStream(InputStream inputStream) throws IOException {
        XmlNodeHolder[] guard = NodeCache.getNodes();

        file = StreamUtils.writeTempFile(stringTable[1], stringTable[0], inputStream);
        // A size already set by the byte-array constructor is kept; the file is measured only when
        // size is still negative or there is no node array.
        if (guard == null || size < 0) {
            size = StreamUtils.sizeOf(file);
        }
    }

    public int getSize() {
        return size;
    }

    public int getLength() {
        XmlNodeHolder[] guard = NodeCache.getNodes();

        if (guard != null) {
            return data != null ? size : 0;
        } else {
            return size;
        }
    }

    /**
     * In-memory data wins over the file. If the file cannot be opened, the trace is printed and
     * null is returned, so callers must check for null.
     */
    public InputStream openStream() {
        try {
            if (data != null) {
                return new ByteArrayInputStream(data);
            }
            return new BufferedInputStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public URI getUri() {
        return uri;
    }

    private void setUri(URI uri) {
        this.uri = uri;
    }

}
