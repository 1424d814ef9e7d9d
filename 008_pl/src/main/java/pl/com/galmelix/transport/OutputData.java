/*
 * Holds one output target, either an in-memory buffer or a URI, and hands out the stream that
 * output is written to. The constructors choose the target: a data object with base64 binary gets
 * a buffer and keeps its binary value and fragment as input, otherwise the URI is used. toStream
 * opens the stream, and it picks a stream by matching the URI scheme against a static table of
 * four names built once by unpack and decode. toBytes reads the buffer back, and closeStream, also
 * called from finalize, releases the stream.
 */
package pl.com.galmelix.transport;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.xml.tasks.DataObject;

public class OutputData {
    /**
     * Compared case-insensitively with the URI scheme: entries 0 and 1 make toStream write to a
     * new buffer, and entries 2 and 3 make isServerStorage true.
     */
    private static final String[] schemes;
    private URI uri = null;

    static {
        String[] decoded = new String[4];
        // unpack returns the next free index, so the second call appends after the first call's
        // entries in the same four-slot array.
        int count = unpack("", 83, decoded, 0);
        unpack("", 62, decoded, count);
        schemes = decoded;
    }

    /**
     * Converting the data object's URI can throw URISyntaxException, and in that branch no buffer
     * is created.
     */
    public OutputData(DataObject data) throws URISyntaxException {
        this.buffer = null;
        this.stream = null;
        this.inputData = null;
        this.fragment = null;
        if(data.getBase64Binary() != null) {
            buffer = new ByteArrayOutputStream();
            this.setInputData(data.getBase64Binary().getBinValue());
            this.setFragment(data.getBase64Binary().getFragment());
        } else
            this.uri = data.getURI().toURI();
    }

    /**
     * With a fragment, the URI's data is read at once as input, and a read failure is only
     * printed, which leaves inputData null. No buffer is created here.
     */
    public OutputData(URI uri) {
        this.uri = null;
        this.buffer = null;
        this.stream = null;
        this.inputData = null;
        this.fragment = null;
        this.uri = uri;
        if(this.uri.getFragment() == null)
            return;
        this.setFragment(this.uri.getFragment());
        try {
            this.setInputData(DataReader.readData(this.uri));
        } catch (TransportException ex) {
            ex.printStackTrace();
        }
    }

    public OutputData() {
        this.uri = null;
        this.buffer = null;
        this.stream = null;
        this.inputData = null;
        this.fragment = null;
        buffer = new ByteArrayOutputStream();
    }

    private ByteArrayOutputStream buffer = null;
    private OutputStream stream = null;

    /**
     * A URI with a non-empty scheme other than entries 0 and 1 is opened as a file at the URI
     * path, and so is a URI with an empty or null scheme. The chosen stream is kept so that
     * closeStream can close it.
     */
    public OutputStream toStream() throws TransportException, IOException {
        if (this.isURI()) {
            if(uri.getScheme() != null && uri.getScheme().length() > 0) {
                if(this.uri.getScheme().equalsIgnoreCase(schemes[0]) || this.uri.getScheme().equalsIgnoreCase(schemes[1])) {
                    buffer = new ByteArrayOutputStream();
                    stream = this.buffer;
                } else
                    stream = new FileOutputStream(this.uri.getPath());
            } else if (uri != null)
                stream = new FileOutputStream(this.uri.getPath());
            else
                stream = this.buffer;
        } else
            stream = this.buffer;
        return stream;
    }
    
    private byte[] inputData = null;
    private String fragment = null;

    /**
     * Returns whatever was written into the buffer. URI targets that are not server storage give
     * null instead.
     */
    public byte[] toBytes() {
        if (this.isURI() && !this.isServerStorage())
            return null;
        return this.buffer.toByteArray();
    }
    
    public URI getURI() {
        return this.uri;
    }

    /**
     * Clearing the field means that later calls, including the one from finalize, do nothing.
     * Closing a ByteArrayOutputStream keeps its bytes readable.
     */
    public void closeStream() throws IOException {
        if (this.stream != null) {
            stream.close();
            stream = null;
        }
    }
    
    @Override
    protected void finalize() throws Throwable {
        this.closeStream();
        super.finalize();
    }
    
    /**
     * A null scheme gives false, because equalsIgnoreCase returns false for null.
     */
    public boolean isServerStorage() {
        return this.isURI() ? schemes[2].equalsIgnoreCase(this.uri.getScheme()) || schemes[3].equalsIgnoreCase(this.uri.getScheme()) : false;
    }

    public boolean isURI() {
        return this.uri != null;
    }
    
    public byte[] getInputData() {
        return inputData;
    }

    public void setInputData(byte[] inputData) {
        this.inputData = inputData;
    }

    public String getFragment() {
        return fragment;
    }

    public void setFragment(String fragment) {
        this.fragment = fragment;
    }

    // The first segment of a packed string is 4 chars long, every further segment is preceded by its length.
    private static int unpack(String packed, int key, String[] target, int count) {
        // Each later segment length is the numeric value of one char. Decoded segments are stored
        // from index count on, and the index after the last one is returned.
        int length = 4;
        int pos = 0;
        while (true) {
            target[count++] = decode(packed.substring(pos, pos + length), key);
            pos += length;
            if (pos >= packed.length())
                return count;
            length = packed.charAt(pos);
            pos++;
        }
    }

    private static String decode(String text, int key) {
        char[] chars = text.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 74;
                    break;
                case 1:
                    mask = 41;
                    break;
                case 2:
                    mask = 123;
                    break;
                case 3:
                    mask = 64;
                    break;
                case 4:
                    mask = 99;
                    break;
                case 5:
                    mask = 125;
                    break;
                default:
                    mask = 75;
                    break;
            }
            // XORs each char with key XOR a mask that cycles every seven positions. For example,
            // index 8 uses the index-1 mask 41, and with key 83 it flips the bits of 122.
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
