package pl.com.galmelix.transport;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;

/**
 * Where a signer writes its result: a local file (written through the stream), a network URI (the
 * stream collects the bytes, which the caller then sends with DataWriter), or, with no URI, memory.
 */
public class ResponseBuffer {

    private final URI uri;

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public ResponseBuffer() {
        this(null);
    }

    public ResponseBuffer(URI uri) {
        this.uri = uri;
    }

    public URI getUri() {
        return uri;
    }

    public boolean hasUri() {
        return uri != null;
    }

    /** Whether the destination is a network URI, to which the collected bytes are sent. */
    public boolean isRemote() {
        // Only http and https are remote; for any other URI getOutputStream opens a file.
        return hasUri() && uri.getScheme() != null
                && (uri.getScheme().equalsIgnoreCase("http") || uri.getScheme().equalsIgnoreCase("https"));
    }

    public OutputStream getOutputStream() throws FileNotFoundException {
        if (hasUri() && !isRemote()) {
            // With no scheme the path is used as given; a file: URI goes through File, so escapes
            // such as %20 are decoded.
            return new FileOutputStream(uri.getScheme() == null ? uri.getPath() : new java.io.File(uri).getPath());
        }
        // Every call returns the same buffer, so bytes written through several calls add up.
        return buffer;
    }

    /** The bytes collected in memory (none for a local file). */
    public byte[] getBytes() {
        // A copy; empty where the result went to a file.
        return buffer.toByteArray();
    }

    /** The element that an enveloped result goes into; none is set here, so the result is a document of its own. */
    public String getNodeName() {
        return null;
    }
}
