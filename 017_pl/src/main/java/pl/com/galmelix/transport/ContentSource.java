package pl.com.galmelix.transport;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.security.MessageDigest;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.c14n.Canonicalizer;
import org.w3c.dom.Document;

import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;

/**
 * The data a signer reads: a local file, a network resource (by URI), or bytes held in memory.
 */
public class ContentSource {

    private final URI uri;

    private final byte[] data;

    public ContentSource(URI uri) {
        this.uri = uri;
        this.data = null;
    }

    public ContentSource(byte[] data) {
        this.uri = null;
        this.data = data;
    }

    public URI getUri() {
        return uri;
    }

    public boolean hasUri() {
        return uri != null;
    }

    /** Whether the data is a local file (a URI with no scheme or the file scheme). */
    public boolean isFile() {
        // A relative URI such as "docs/a.xml" has no scheme and counts as a local path.
        return hasUri() && (uri.getScheme() == null || uri.getScheme().equalsIgnoreCase("file"));
    }

    public File getFile() {
        if (!isFile()) {
            return null;
        }
        // With no scheme the path is used as given (relative to the working directory if not
        // absolute); new File(URI) needs an absolute file: URI.
        return uri.getScheme() == null ? new File(uri.getPath()) : new File(uri);
    }

    public String getPath() {
        return hasUri() ? uri.getPath() : null;
    }

    /** The last part of the URI's path: the file's name. */
    public String getName() {
        String path = getPath();
        // "/a/b/doc.xml" gives "doc.xml"; a path with no '/' is returned whole.
        return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** The bytes held in memory; null where the data is read from its URI. */
    public byte[] getData() {
        return data;
    }

    /**
     * The caller closes the stream. Data from a network URI is read whole into memory first.
     */
    public InputStream openStream() throws IOException, TransportException {
        if (!hasUri()) {
            return new ByteArrayInputStream(data);
        }
        if (isFile()) {
            return new BufferedInputStream(new FileInputStream(getFile()));
        }
        return new ByteArrayInputStream(DataReader.readData(uri));
    }

    /** All the data, read from the URI where it is not held in memory. */
    public byte[] readBytes() throws IOException, TransportException {
        if (!hasUri()) {
            // The array held is returned itself, not a copy.
            return data;
        }
        try (InputStream in = openStream()) {
            return in.readAllBytes();
        }
    }

    public long getSize() throws IOException, TransportException {
        // For anything but a local file, all the data is read just to count it.
        return isFile() ? getFile().length() : readBytes().length;
    }

    /** Writes the data Base64-encoded to the file given and returns the encoded text. */
    public String readBase64(File file) throws IOException, TransportException {
        // The encoder writes its last group and padding only on close, so the file is read back
        // after the try block; lines break at 76 characters with CRLF.
        try (InputStream in = openStream(); OutputStream out = Base64.getMimeEncoder().wrap(new FileOutputStream(file))) {
            in.transferTo(out);
        }
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), "US-ASCII");
    }

    /**
     * The digest of the data; with a canonicalization method, of the data read as an XML document and
     * canonicalized so.
     */
    public byte[] digest(SupportedDigestAlgorithm algorithm, CanonicalizationMethods canonicalization)
            throws Exception {
        // algorithm.toString() must be a digest name the JCA knows, or this throws
        // NoSuchAlgorithmException.
        MessageDigest md = MessageDigest.getInstance(algorithm.toString());
        if (canonicalization != null) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Canonicalization needs namespace information, which a parser without namespace
            // awareness does not keep.
            factory.setNamespaceAware(true);
            Document document;
            try (InputStream in = openStream()) {
                document = factory.newDocumentBuilder().parse(in);
            }
            // Initializes Apache XML Security so that Canonicalizer.getInstance finds its
            // algorithms; later calls do nothing.
            org.apache.xml.security.Init.init();
            // canonicalization.toString() must be the URI of a canonicalization algorithm the
            // library knows.
            return md.digest(Canonicalizer.getInstance(canonicalization.toString()).canonicalizeSubtree(document));
        }
        try (InputStream in = openStream()) {
            // Read in 8 KB chunks, so a local file is never held whole in memory.
            byte[] chunk = new byte[8192];
            for (int n = in.read(chunk); n >= 0; n = in.read(chunk)) {
                md.update(chunk, 0, n);
            }
        }
        return md.digest();
    }
}
