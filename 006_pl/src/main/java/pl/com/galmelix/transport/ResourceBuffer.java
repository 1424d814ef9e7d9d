/*
 * Holds a resource that is written either to an in-memory byte buffer or to a file at a URI path,
 * together with optional bytes and a content type. The constructors pick the source: an envelope's
 * encrypter supplies bytes and MIME type, otherwise its signer supplies a URI, and a URI with a
 * fragment yields a content type and bytes read through DataReader. openOutput picks the target
 * stream by comparing the URI scheme with a static table of four names, and closeOutput releases
 * it.
 */
package pl.com.galmelix.transport;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.xml.model.AbstractEnvelope;

/**
 * A class used to buffer a resource.
 *
 */
public class ResourceBuffer {

    /**
     * Filled once by the static block; openOutput compares schemes with entries 1 and 3,
     * hasKnownScheme with entries 0 and 2.
     */
    private static final String[] schemeNames;
    
    static {
        String[] names = new String[4];
        int count = 0;

        // first part of the encoded table, decoded with seed 60
        String packed = "";
        int packedLength = packed.length();
        int partLength = 5;
        int position = -1;
        // Each pass decodes one part that starts just after position; the char at the part's end
        // gives the next part's length. With partLength 5, position moves from -1 to 0, reads
        // indices 0 to 4, then becomes 5, and index 5 holds the next length.
        while (true) {
            position++;
            names[count++] = decode(packed.substring(position, position + partLength), 60);
            if ((position += partLength) >= packedLength) {
                break;
            }
            partLength = packed.charAt(position);
        }

        // second part of the encoded table, decoded with seed 42
        packed = "";
        packedLength = packed.length();
        partLength = 4;
        position = -1;
        while (true) {
            position++;
            names[count++] = decode(packed.substring(position, position + partLength), 42);
            if ((position += partLength) >= packedLength) {
                break;
            }
            partLength = packed.charAt(position);
        }

        schemeNames = names;
    }

    /**
     * XORs each char with seed XOR a mask that cycles through seven values by index mod 7. For
     * example, index 8 gives 8 % 7 = 1, mask 96, and with seed 60 the key is 92. Interning lets
     * equal names share one instance.
     */
    private static String decode(String text, int seed) {
        char[] chars = text.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 127;
                    break;
                case 1:
                    mask = 96;
                    break;
                case 2:
                    mask = 63;
                    break;
                case 3:
                    mask = 56;
                    break;
                case 4:
                    mask = 70;
                    break;
                case 5:
                    mask = 107;
                    break;
                default:
                    mask = 65;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (seed ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
    
    private URI uri;
    private ByteArrayOutputStream buffer;
    private OutputStream output;
    
    private byte[] data;
    private String contentType;

    public ResourceBuffer() {
        this.buffer = new ByteArrayOutputStream();
    }

    /**
     * Only the encrypter branch allocates the buffer; the signer branch leaves it unset until
     * openOutput creates one.
     */
    public ResourceBuffer(AbstractEnvelope envelope) throws URISyntaxException {
        if (envelope.getEncrypter() != null) {
            this.buffer = new ByteArrayOutputStream();
            this.setData(envelope.getEncrypter().getData());
            this.setContentType(envelope.getEncrypter().getMimeType());

        } else {
            this.uri = envelope.getSigner().toUri();
        }
    }

    public ResourceBuffer(URI uri) {
        this.uri = uri;
        // Without a fragment, no content type or data is set and the buffer stays unallocated.
        if (this.uri.getFragment() == null) {
            return;
        }
        this.setContentType(this.uri.getFragment());
        // A read failure is only printed, so data stays null.
        try {
            this.setData(DataReader.readData(this.uri));
        } catch (TransportException e) {
            e.printStackTrace();
        }
    }

    public OutputStream openOutput() throws TransportException, IOException {
    	if (this.hasUri()) {
        	// A null or empty scheme is treated as a plain file path.
        	if (this.uri.getScheme() == null || this.uri.getScheme() != null && this.uri.getScheme().length() == 0) {
        		this.output = new FileOutputStream(this.uri.getPath());
        	} else if (this.uri.getScheme().equalsIgnoreCase(ResourceBuffer.schemeNames[3]) || this.uri.getScheme().equalsIgnoreCase(ResourceBuffer.schemeNames[1])) {
        		this.output = this.buffer = new ByteArrayOutputStream();
        	} else {
        		this.output = new FileOutputStream(this.uri.getPath());
        	}
    	} else {
    		// Without a URI the constructor's buffer is reused, so bytes from repeated openings
    		// accumulate.
    		this.output = this.buffer;
    	}

    	return this.output;
    }

    /**
     * Return the bytes that were actually written to the buffer.
     */
    public byte[] getBufferedBytes() {
        // Null means the bytes went to a file, not to memory.
        if (this.hasUri() && !this.hasKnownScheme()) {
            return null;
        } else {
            return this.buffer.toByteArray();
        }
    }

    public boolean hasUri() {
        return this.uri != null;
    }

    public boolean hasKnownScheme() {
        return this.hasUri() && (ResourceBuffer.schemeNames[2].equalsIgnoreCase(this.uri.getScheme()) || ResourceBuffer.schemeNames[0].equalsIgnoreCase(this.uri.getScheme()));
    }

    public URI getUri() {
        return this.uri;
    }

    public void closeOutput() throws IOException {
        if (this.output == null) {
            return;
        }

        // Closing a ByteArrayOutputStream has no effect, so buffered bytes stay readable; clearing
        // output makes a second call a no-op.
        this.output.close();
        this.output = null;
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases any stream still open when the object is collected.
        this.closeOutput();
        super.finalize();
    }

    public byte[] getData() {
        return this.data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getContentType() {
        return this.contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
