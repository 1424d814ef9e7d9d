/*
 * Chooses where outgoing data is written. Sinks without a target URI, or with one of two listed
 * schemes, write to an in-memory ByteArrayOutputStream; any other URI writes to a FileOutputStream
 * at the URI path. A sink is built from an envelope, a URI or nothing, then openOutput picks the
 * stream and getBufferedBytes reads back whatever went to the buffer. Data and content type are
 * carried alongside but play no part in choosing the stream.
 */
package pl.com.galmelix.transport;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.xml.element.AbstractEnvelope;

public class TransportSink {

    private URI uri = null;
    private ByteArrayOutputStream buffer = null;
    private OutputStream output = null;
    private byte[] data = null;
    private String contentType = null;
    /**
     * Scheme names compared case-insensitively in openOutput and isBufferedScheme; decoded once
     * when the class loads.
     */
    private static final String[] strings = decrypt(new String[]{"", ""});

    // each character is XORed with a key that repeats every five positions
    private static String[] decrypt(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 87;
                        break;
                    case 1:
                        key = 72;
                        break;
                    case 2:
                        key = 29;
                        break;
                    case 3:
                        key = 59;
                        break;
                    default:
                        key = 43;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // Interned, so equal decoded values share one String instance.
            decoded[n] = new String(chars).intern();
        }
        return decoded;
    }

    public boolean hasUri() {
        if (uri != null) {
            return true;
        }
        return false;
    }

    public TransportSink(AbstractEnvelope requestWrapper) throws URISyntaxException {
        this.buffer = null;
        this.output = null;
        this.uri = null;
        this.data = null;
        this.contentType = null;
        // With no encrypted data, the key info supplies the target URI and no buffer is created;
        // otherwise the sink is purely in-memory.
        if (requestWrapper.getEncryptedData() == null) {
            this.uri = requestWrapper.getKeyInfo().toUri();
            return;
        }

        buffer = new ByteArrayOutputStream();
    }

    /**
     * Create a TransportSink object, pointing to target URL
     *
     * @param uri may be a URI describing local file or remote resource
     */
    public TransportSink(URI uri) {
        // The buffer stays null here, so for a buffered scheme openOutput must run before
        // getBufferedBytes.
        this.uri = uri;
    }

    /*
     Creates TransportSink with a buffered output stream 
     */
    public TransportSink() {
        this.uri = null;
        this.buffer = null;
        this.output = null;
        this.data = null;
        this.contentType = null;
        this.buffer = new ByteArrayOutputStream();
    }

    /**
     * Depending on transport type open output
     */
    public OutputStream openOutput() throws TransportException, IOException {
        if (hasUri()) {
            if (uri.getScheme() != null && uri.getScheme().length() > 0) {
                // A listed scheme writes to a fresh buffer, discarding anything buffered before;
                // any other scheme opens a file at uri.getPath().
                if (this.uri.getScheme().equalsIgnoreCase(strings[1])
                        || this.uri.getScheme().equalsIgnoreCase(strings[0])) {
                    buffer = new ByteArrayOutputStream();
                    output = buffer;
                } else {
                    output = new FileOutputStream(uri.getPath());
                }
            } else if (uri != null) {
                output = new FileOutputStream(uri.getPath());
            } else {
                output = buffer;
            }
        } else {
            // With no URI, output is the buffer created by the envelope or no-argument
            // constructor.
            output = buffer;
        }
        return output;
    }

    public byte[] getBufferedBytes() {
        // Buffer contents are returned for a URI-less sink or a buffered scheme; for file output
        // null signals that the bytes went to disk.
        if (!hasUri() || isBufferedScheme()) {
            return buffer.toByteArray();
        }
        return null;
    }

    public URI getUri() {
        return uri;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Closes the stream opened by openOutput when the object is collected; nothing happens if
        // openOutput was never called.
        if (output == null) {
            return;
        }
        output.close();
    }

    /**
     * Return true if the scheme is one whose output is buffered in memory
     *
     * @return true for a buffered scheme, false otherwise
     */
    public boolean isBufferedScheme() {
        if (hasUri() && uri.getScheme() != null && uri.getScheme().length() > 0) {
            if (uri.getScheme().equalsIgnoreCase(strings[1])) {
                return true;
            }
            if (uri.getScheme().equalsIgnoreCase(strings[0])) {
                return true;
            }
        }
        return false;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
