/*
 * Opens a signed-document container from bytes, a stream, a file, a path or a URI, and forwards
 * every later operation to one CryptoBackend chosen at construction. StreamBackend is chosen when
 * the static sharedNames array is non-null and the class named by messages[0] can be loaded;
 * otherwise ProxyBackend is used. sharedNames and the XmlNodeBase registry act as process-wide
 * state: the URI constructor sets the registry when sharedNames is null, and stampDocument
 * replaces sharedNames when the registry is null. Because the engine is AutoCloseable, it fits
 * try-with-resources, where close releases the backend.
 */
package pl.com.galmelix.crypto.common.utils.engine;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.cert.RevocationList;
import pl.com.galmelix.asn1.CertificateEntry;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.KeyEntry;
import pl.com.galmelix.crypto.common.utils.engine.proxy.ProxyBackend;
import pl.com.galmelix.crypto.common.utils.engine.stream.StreamBackend;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.AttributesWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.signing.PadesSigner;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.xml.XmlNodeBase;

public class CryptoEngine implements AutoCloseable {

    /**
     * Assigned once by whichever init method the constructor reaches, and every public instance
     * method delegates to it.
     */
    CryptoBackend backend;

    /**
     * Reads the whole stream with DataReader.readData and then takes the byte-array path, passing
     * no default document name, unlike the two-argument stream constructor.
     */
    public CryptoEngine(InputStream archiveIs) throws IOException, EngineException {
        this(DataReader.readData(archiveIs));
    }

    public CryptoEngine(String fileName) throws IOException, EngineException {
        this(new File(fileName));
    }

    public CryptoEngine(URI uri) throws IOException, EngineException {
        // After class initialization sharedNames is non-null, so the else branch runs only after
        // setSharedNames(null).
        String[] names = getSharedNames();
        TransportSource src = new TransportSource(uri);
        if (names != null) {
            // A remote source is downloaded in full and opened from bytes, and a local URI falls
            // through to the file path below.
            if (src.isRemote()) {
                initFromBytes(DataReader.readData(uri));
                return;
            }
        } else {
            // With no shared names, the registry gets a fresh four-slot array and the URI path is
            // opened as a file. initFromFile then picks ProxyBackend because sharedNames is still
            // null.
            XmlNodeBase.setRegistry(new XmlNodeBase[4]);
        }
        initFromFile(new File(uri.getPath()));
    }

    public CryptoEngine(byte[] data) throws IOException, EngineException {
        initFromBytes(data);
    }

    public CryptoEngine(File file) throws IOException, EngineException {
        initFromFile(file);
    }

    public CryptoEngine(InputStream archiveIs, String defaultDocumentName) throws IOException, EngineException {
        initFromStream(archiveIs, defaultDocumentName);
    }

    /**
     * The choice is made from the current static state on every call, so engines built before and
     * after a setSharedNames call can get different backends.
     */
    private void initFromBytes(byte[] data) throws IOException, EngineException {
        if (getSharedNames() != null && isProviderPresent()) {
            backend = new StreamBackend(data);
        } else {
            backend = new ProxyBackend(data);
        }
    }

    private void initFromFile(File file) throws IOException, EngineException {
        if (getSharedNames() != null && isProviderPresent()) {
            backend = new StreamBackend(file);
        } else {
            backend = new ProxyBackend(file);
        }
    }

    /**
     * Only ProxyBackend receives defaultDocumentName, and StreamBackend is built from the stream
     * alone.
     */
    private void initFromStream(InputStream in, String defaultDocumentName) throws IOException, EngineException {
        if (getSharedNames() != null && isProviderPresent()) {
            backend = new StreamBackend(in);
        } else {
            backend = new ProxyBackend(in, defaultDocumentName);
        }
    }

    /**
     * A ClassNotFoundException means the class named by the first unpacked message is treated as
     * absent. Other throwables from Class.forName are not caught here.
     */
    private static boolean isProviderPresent() {
        try {
            Class.forName(messages[0]);
        } catch (ClassNotFoundException ignored) {
            return false;
        }
        return true;
    }

    /**
     * Probes the data by building a full engine. Any Exception, checked or unchecked, yields false
     * after the second message is printed to standard error.
     */
    public static boolean canOpen(byte[] data) {
        try {
            new CryptoEngine(data);
            return true;
        } catch (Exception ignored) {
            System.err.println(messages[1]);
            return false;
        }
    }

    public byte[] sign(SigningProperties signingProperties, PadesSigner signer, String title,
                Certificate ocspResponse, List<AttributesWrapper> attributesWrapperList) throws IOException {
        return backend.sign(signingProperties, signer, title, ocspResponse, attributesWrapperList);
    }

    public byte[] stampDocument(Certificate ocspResponse, LocalStore signatureToExtend, PasswordContainer pwdc,
                                TimeStampingProperties props, String name, Date timestamp, CertificateInfoWrapperFactory infoFactory)
            throws EngineException {
        // The stamped bytes are taken before the shared-state check, so replacing sharedNames
        // below affects only engines built later.
        byte[] toRet = backend.stampDocument(ocspResponse, signatureToExtend, pwdc, props, name, timestamp, infoFactory);
        if (XmlNodeBase.getRegistry() == null) {
            setSharedNames(new String[2]);
        }
        return toRet;
    }

    public Date getTimestamp(String title) {
        return backend.getTimestamp(title);
    }

    public List<KeyEntry> listEntries() {
        return backend.listEntries();
    }

    public File getWorkFile() {
        return backend.getWorkFile();
    }

    public void setWorkFile(final File workFile) {
        backend.setWorkFile(workFile);
    }

    @Override
    public void close() {
        backend.release();
    }

    public void reset() {
        backend.reset();
    }

    public InputStream openStream(String title) {
        return backend.openStream(title);
    }

    public List<Certificate> readAttributes(String title) throws InvalidBERException, IOException {
        return backend.readAttributes(title);
    }

    public List<RevocationList> readSigners(String title) {
        return backend.readSigners(title);
    }

    public List<CertificateEntry> readCertificates(String title) throws InvalidBERException, IOException {
        return backend.readCertificates(title);
    }

    public String encode(byte[] code) {
        return backend.encode(code);
    }

    public byte[] loadBytes(String title) {
        return backend.loadBytes(title);
    }

    public void putVerifyResult(String title, VerifyingResultWrapper result) {
        backend.loadVerifyResult(title, result);
    }

    public void loadVerifyResult(String title, VerifyingResultWrapper result) throws EngineException {
        backend.putVerifyResult(title, result);
    }

    public byte[] loadDocument(String title) {
        return backend.loadDocument(title);
    }

    public List<String> listNamesFor(String direction) {
        return backend.listNamesFor(direction);
    }

    public List<String> listNames() {
        return backend.listNames();
    }

    public byte[] digest(String name, org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithm) throws NoSuchAlgorithmException {
        return backend.digest(name, digestAlgorithm);
    }

    public byte[] digest(String name, SupportedDigestAlgorithm digestAlgorithm) throws NoSuchAlgorithmException {
        return backend.digest(name, digestAlgorithm);
    }

    public void attachSignature(Signature digestSig, String comment) {
        backend.attachSignature(digestSig, comment);
    }

    public byte[] getDocumentBytes() {
        return backend.getDocumentBytes();
    }

    public String getTempPath() {
        return backend.getTempPath();
    }

    /**
     * Changes the static array that every later construction reads. Passing null makes new engines
     * use ProxyBackend and makes the URI constructor reset the XML registry.
     */
    public static void setSharedNames(String[] sharedNames) {
        CryptoEngine.sharedNames = sharedNames;
    }

    public static String[] getSharedNames() {
        return CryptoEngine.sharedNames;
    }

    private static String[] sharedNames;
    /**
     * Set once by unpack in the static block. Entry 0 is passed to Class.forName in
     * isProviderPresent, and entry 1 is the text that canOpen prints.
     */
    private static final String[] messages;

    static {
        setSharedNames(new String[1]);
        messages = unpack("", '$', 2);
    }

    // Splits the packed table into its length-prefixed parts and unmasks each one
    private static String[] unpack(String packed, char firstLength, int count) {
        String[] result = new String[count];
        int index = 0;
        int start = 0;
        // The first part's length comes from firstLength, here '$' with char code 36. Each later
        // part is preceded by one char whose code is its length, so parts of 3 and 2 chars take 3
        // chars, a char with code 2, then 2 chars, 6 in all.
        int length = firstLength;
        while (true) {
            char[] data = packed.substring(start, start + length).toCharArray();
            int i = 0;
            // The do-while changes data[0] before testing the length, so every part must be at
            // least one char long.
            do {
                // Each char is XORed with 30 combined with mask(i). Because i restarts at 0 for
                // every part, each part starts the 7-step key cycle afresh.
                data[i] ^= 30 ^ mask(i);
                i++;
            } while (i < data.length);
            result[index++] = new String(data).intern();
            start += length;
            // Stops once start reaches the end of packed, so count must be at least the number of
            // parts, or result overflows with ArrayIndexOutOfBoundsException.
            if (start >= packed.length()) {
                return result;
            }
            length = packed.charAt(start);
            start++;
        }
    }

    /**
     * The key depends only on i modulo 7, so positions 0, 7 and 14 share a key.
     */
    private static int mask(int i) {
        switch (i % 7) {
            case 0:
                return 108;
            case 1:
                return 16;
            case 2:
                return 63;
            case 3:
                return 46;
            case 4:
                return 107;
            case 5:
                return 124;
            default:
                return 58;
        }
    }
}
