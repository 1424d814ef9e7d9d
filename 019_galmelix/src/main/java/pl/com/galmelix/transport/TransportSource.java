/*
 * Wraps input data that lives either in a byte array or behind a URI, and offers it as streams,
 * bytes, Base64 and digests. URI sources are opened in openStream: no scheme or an unlisted scheme
 * reads the file at the URI path, while two listed schemes go through DataReader.openConnection
 * and mark the source remote. The higher-level methods (length, Base64, hashes, readBytes) branch
 * on hasUri and otherwise use the in-memory array. readBytes keeps downloaded content only for
 * remote sources, so local files are read again on each call.
 */
package pl.com.galmelix.transport;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import pl.com.galmelix.asn1.CertificateUtils;
import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SignatureTypeResolver;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.TransformContext;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.DomHelper;
import pl.com.galmelix.xml.EncodedFileReference;
import org.apache.xml.security.c14n.CanonicalizationException;

public class TransportSource {

    private URI uri = null;
    private byte[] data = null;
    /**
     * True when the scheme starts with the first listed prefix, and also set by openStream once a
     * connection scheme is used; readBytes and getFile branch on it.
     */
    private boolean remote = false;
    private HttpURLConnection connection = null;
    private String uriDigest = null;
    /**
     * Used as a scheme prefix (0), a fragment value (1) and two connection scheme names (2, 3);
     * decoded once at class load.
     */
    private static final String[] strings = decrypt(new String[]{"", "", "", ""});

    // each character is XORed with a key that repeats every five positions
    private static String[] decrypt(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 20;
                        break;
                    case 1:
                        key = 86;
                        break;
                    case 2:
                        key = 20;
                        break;
                    case 3:
                        key = 84;
                        break;
                    default:
                        key = 100;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // Interned so equal values share one instance.
            decoded[n] = new String(chars).intern();
        }
        return decoded;
    }

    public boolean isRemote() {
        return remote;
    }

    //checks if the local file is larger than 5 MB
    public boolean isLargeFile() {

        try {
            FileInputStream in = openFileStream();
            if (in == null) {
                return false;
            }
            // Size comes from available() on a fresh FileInputStream, and 5242880 is 5 × 1024 ×
            // 1024. A 6,000,000-byte file returns true, while a 5,242,880-byte one returns false.
            // Remote or URI-less sources yield a null stream and count as not large, as does any
            // exception.
            int b = in.available();
            if (b > 5242880) {
                in.close();
                return true;
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    public boolean hasUri() {
        if (uri != null) {
            return true;
        }
        return false;
    }

    private void initialize(URI uri) {
        this.uri = uri;
        if (uri.getScheme() == null || !uri.getScheme().startsWith(strings[0])) {
            this.remote = false;
        } else {
            this.remote = true;
        }

        // uriDigest holds whatever FileUtils.getFileNameFromUri derives from the URI and is
        // returned unchanged by getUriDigest.
        uriDigest = FileUtils.getFileNameFromUri(uri);
    }

    /**
     * Create a TransportSource object, pointing to the input data
     *
     * @param in may be a URI describing local file or remote resource
     */
    public TransportSource(URI in) {
        initialize(in);
    }

    /**
     * Byte-array source: uri stays null, so every hasUri branch below takes the in-memory path.
     */
    public TransportSource(byte[] in) {
        data = in;
    }

    /**
     * Opens input stream for fetching input data, regardless of what transport
     * is being used.
     *
     * @return InputStream with the input data
     * @throws pl.com.galmelix.transport.TransportException
     * @throws FileNotFoundException
     */
    public InputStream openStream() throws FileNotFoundException, TransportException {
        if (!hasUri()) {
            return null;
        }

        // A URI without a scheme is treated as a plain local path.
        if (this.uri.getScheme() == null) {
            return new BufferedInputStream(new FileInputStream(uri.getPath()));
        }

        if (this.uri.getScheme().equalsIgnoreCase(strings[3])
                || this.uri.getScheme().equalsIgnoreCase(strings[2])) {
            if (uri.getScheme() == null) {
                return null;
            }

            // Opening a connection marks the source remote, which later lets readBytes keep the
            // downloaded bytes.
            remote = true;
            try {
                HttpURLConnection con = DataReader.openConnection(uri);
                return new BufferedInputStream(con.getInputStream());
            } catch (IOException ex) {
                ex.printStackTrace();
                // Connection failures surface as TransportException with code 1999, carrying the
                // original message.
                throw new TransportException(ex.getMessage(), 1999);
            }
        }

        // Any other scheme falls back to reading the file at the URI path.
        return new BufferedInputStream(new FileInputStream(uri.getPath()));

    }

    public FileInputStream openFileStream() throws FileNotFoundException, TransportException {
        if (!hasUri()) {
            return null;
        }

        if (this.uri.getScheme() == null) {
            return new FileInputStream(uri.getPath());
        }

        // Connection schemes return null rather than a stream, so callers such as isLargeFile
        // treat null as meaning no local file.
        if (this.uri.getScheme().equalsIgnoreCase(strings[3])) {
            return null;
        } else if (this.uri.getScheme().equalsIgnoreCase(strings[2])) {
            return null;
        } else {
            return new FileInputStream(uri.getPath());
        }

    }

    public byte[] getData() {
        // URI-backed sources report null even after readBytes has stored downloaded content;
        // readBytes is the way to get it.
        if (hasUri()) {
            return null;
        }
        return data;
    }

    public byte[] getBase64Bytes() throws ProviderException, IOException, TransportException {
        PublicProvider cp = new PublicProvider();
        if (!hasUri()) {
            return cp.binToB64Bytes(data);
        }
        // The whole stream is encoded in one call and then closed.
        InputStream in = openStream();
        byte[] p7Binary = cp.binToB64Bytes(in);
        in.close();
        return p7Binary;
    }

    public String writeBase64ToFile(File file) throws ProviderException, IOException, TransportException {

        PublicProvider provider = new PublicProvider();
        // The reference is built before writing, and its string form is returned after the Base64
        // output has been written and both streams closed.
        EncodedFileReference base64 = new EncodedFileReference(1, file);

        InputStream in;
        if (!hasUri()) {
            in = new ByteArrayInputStream(data);
        } else {
            in = openStream();
        }
        FileOutputStream out = new FileOutputStream(file);
        provider.binToB64Bytes(in, out);
        in.close();
        out.close();
        return base64.toString();
    }

    /**
     * Returns length of input data
     *
     * @return length of input data
     * @throws IOException
     * @throws TransportException
     */
    public int getLength() throws IOException, TransportException {
        if (hasUri()) {
            //need to create a stream
            InputStream in = openStream();
            // The length is what available() reports on a freshly opened stream, not a count of
            // bytes read through to the end.
            int x = in.available();
            in.close();
            return x;

        } else {
            //from the in-memory data
            return data.length;
        }
    }

    public byte[] computeHash(SupportedDigestAlgorithm digestAlg, TransformContext ce) throws TransportException, ProviderException, IOException, NoSuchFieldException, ParserConfigurationException, SAXException, NoSuchAlgorithmException, CanonicalizationException {

        byte[] digest;
        //check if data available in a byte array
        PublicProvider cp = new PublicProvider();
        // There are three cases. In-memory bytes are hashed directly. A URI with a non-empty
        // fragment is read fully, the fragment parsed out and digested with the transform context.
        // Otherwise the stream is hashed as is.
        if (!hasUri()) {
            digest = cp.hashMessage(data, digestAlg);
            return digest;
        }

        //check if fragment available
        if (uri.getFragment() != null && uri.getFragment().length() != 0) {
            // This local array shadows the data field, which stays untouched.
            byte[] data = DataReader.readData(openStream());
            digest = DomHelper.digest(ce, DomHelper.parseFragment(uri.getFragment(), data), digestAlg);
            return digest;
        }

        InputStream in = openStream();
        digest = cp.hashMessage(in, digestAlg);
        in.close();
        return digest;

    }

    /**
     * Unlike computeHash, every path parses XML and hashes the resulting Document with the
     * transform context: the whole array, the whole URI content, or only the fragment the URI
     * names.
     */
    public byte[] computeFragmentHash(TransformContext ce) throws TransportException, ProviderException, IOException, NoSuchFieldException, ParserConfigurationException, SAXException, NoSuchAlgorithmException, CanonicalizationException {
        byte[] sourceData = null;
        if (!hasUri()) {
            Document docs = DomHelper.parse(data);
            byte[] digest = DomHelper.hash(ce, docs);
            return digest;
        }

        InputStream in = openStream();
        sourceData = DataReader.readData(in);
        in.close();

        if (uri.getFragment() == null || uri.getFragment().length() == 0) {
            Document docs = DomHelper.parse(sourceData);
            byte[] digest = DomHelper.hash(ce, docs);
            return digest;
        }

        Document docs = DomHelper.parseFragment(uri.getFragment(), sourceData);
        byte[] digest = DomHelper.hash(ce, docs);
        return digest;
    }

    public String computeHashBase64(SupportedDigestAlgorithm digestAlg) throws ProviderException, IOException, TransportException, NoSuchAlgorithmException, NoSuchFieldException, ParserConfigurationException, SAXException, CanonicalizationException {
        // Passes a null transform context, then Base64-encodes the digest bytes.
        byte[] digest = computeHash(digestAlg, null);
        PublicProvider cp = new PublicProvider();
        String hashBase64 = cp.binToB64(digest);
        return hashBase64;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (connection == null) {
            return;
        }

        connection.disconnect();
        connection = null;

    }

    public String getUriDigest() {
        return uriDigest;
    }

    public URI getUri() {
        return uri;
    }

    public File getFile() {
        try {
            // Remote sources have no local file. For a byte-array source uri is null, and the
            // resulting exception is caught, also giving null.
            if (remote) {
                return null;
            }
            return new File(uri.getPath());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Read data for this object. If this is remote transport, all the data
     * needs to be downloaded. Therefore, we'll spoof to have the whole data
     * stored in 'this.data' variable. Use at caution.
     *
     * @return the source data
     */
    public byte[] readBytes() throws IOException, TransportException, ProviderException {
        // A byte-array source, or a remote source already read once, returns the stored array
        // without reopening anything.
        if (data != null) {
            return data;
        }
        InputStream in = openStream();
        byte data[] = DataReader.readData(in);
        in.close();

        if (remote) //if this is not a local file, spoof to have data downloaded
        {
            this.data = data;
        }
        return data;
    }

    /**
     * Returns true if the URI fragment marks this source as a signature and
     * its data parses as a PKCS7 structure. This method does not check for
     * signature validity, but only its formal correctness.
     *
     * @return true if this looks like a signature, false otherwise
     */
    public boolean isPkcs7Signature() throws Exception {
        if (hasUri()) {
            // Only a URI whose fragment matches the listed value is checked; its bytes are read
            // (and kept if remote) and passed to SignatureTypeResolver.
            if (uri.getFragment() != null && uri.getFragment().equalsIgnoreCase(strings[1])) {
                //try parsing
                byte[] sig = readBytes();
                SignatureType sigT = SignatureTypeResolver.resolve(sig);
                if (sigT.equals(SignatureType.PKCS7)) {
                    return true;
                }
                if (sigT.equals(SignatureType.PKCS7)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public byte[] getDecodedBytes() throws Exception {
        // Reads the raw bytes through readBytes, so its storing rules apply, then hands them to
        // CertificateUtils.extractContent.
        byte[] encodedBytes = readBytes();
        return CertificateUtils.extractContent(encodedBytes);
    }
}
