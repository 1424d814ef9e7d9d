/*
 * CryptoEngine wraps one document and forwards every signing, time-stamping, reading and verifying
 * call to a single CryptoBackend that is chosen at construction. Each constructor takes a stream,
 * path, URI, bytes, file or stream with a temporary name and passes it to a loader. A loader picks
 * DocumentReader only when the static settings array is null and the class named by the first
 * decoded message can be loaded; otherwise it picks LegacyDocumentReader. All instances share the
 * settings array, so setting it, either directly or through timeStamp, sends every later
 * construction to the legacy reader.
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

import pl.com.galmelix.asn1.Attribute;
import pl.com.galmelix.asn1.TimeStamp;
import pl.com.galmelix.crypto.common.utils.CryptoItem;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.engine.standard.DocumentReader;
import pl.com.galmelix.crypto.common.utils.engine.legacy.LegacyDocumentReader;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.AttributesWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.signing.SignatureRequest;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.xml.XmlNodeBase;

public class CryptoEngine implements AutoCloseable {
    /**
     * Filled once by the static initializer. Entry 0 is the class name that isAvailable looks up,
     * and entry 1 is what isValid prints when construction fails.
     */
    private static final String[] messages;
    /**
     * Static and shared by every instance; while it is null, the loaders may choose the standard
     * reader.
     */
    private static XmlNodeBase[] settings;
    /**
     * Every constructor path ends in exactly one loader, which assigns this field, and every
     * public instance method dereferences it.
     */
    CryptoBackend delegate;

    public CryptoEngine(InputStream input) throws IOException, EngineException {
        // Reads the whole stream into memory, then builds the engine through the byte-array path.
        this(DataReader.readData(input));
    }

    public CryptoEngine(String filePath) throws IOException, EngineException {
        this(new File(filePath));
    }

    public CryptoEngine(URI uri) throws IOException, EngineException {
        // If settings are present, the context is reset and the URI is loaded as a local file.
        // Otherwise a reachable resource is read into memory, and only an unreachable one falls
        // back to a file.
        XmlNodeBase[] nodes = getSettings();
        TransportResource source = new TransportResource(uri);
        if (nodes != null) {
            XmlNodeBase.setContext("");
        } else if (source.isAvailable()) {
            this.loadBytes(DataReader.readData(uri));
            return;
        }
        // Only the path component of the URI is used here, so its scheme and host play no part.
        this.loadFile(new File(uri.getPath()));
    }

    public CryptoEngine(byte[] content) throws IOException, EngineException {
        this.loadBytes(content);
    }

    public CryptoEngine(File file) throws IOException, EngineException {
        this.loadFile(file);
    }

    public CryptoEngine(InputStream in, String tmpName) throws IOException, EngineException {
        this.loadStream(in, tmpName);
    }

    private void loadBytes(byte[] content) throws IOException, EngineException {
        // Both conditions are checked again on each load, because settings can change between
        // constructions.
        if (getSettings() == null && isAvailable()) {
            this.delegate = new DocumentReader(content);
        } else {
            this.delegate = new LegacyDocumentReader(content);
        }
    }

    private void loadFile(File file) throws IOException, EngineException {
        if (getSettings() == null && isAvailable()) {
            this.delegate = new DocumentReader(file);
        } else {
            this.delegate = new LegacyDocumentReader(file);
        }
    }

    private void loadStream(InputStream in, String tmpName) throws IOException, EngineException {
        if (getSettings() == null && isAvailable()) {
            // The standard reader takes only the stream; tmpName reaches the legacy reader alone.
            this.delegate = new DocumentReader(in);
        } else {
            this.delegate = new LegacyDocumentReader(in, tmpName);
        }
    }

    /**
     * Returns false only on ClassNotFoundException; other errors thrown by Class.forName propagate
     * to the caller.
     */
    private static boolean isAvailable() {
        try {
            Class.forName(messages[0]);
            return true;
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }

    /**
     * Checks validity by attempting a full construction from the bytes. Any exception, checked or
     * runtime, prints the second decoded message to standard error and yields false.
     */
    public static boolean isValid(byte[] bytes) {
        try {
            new CryptoEngine(bytes);
            return true;
        } catch (Exception e) {
            System.err.println(messages[1]);
            return false;
        }
    }

    public byte[] sign(SigningProperties properties, SignatureRequest request, String signer, Certificate signedData, List<AttributesWrapper> authenticatedAttributes) throws IOException {
        // Plain pass-through; no argument is checked at this level.
        return this.delegate.sign(properties, request, signer, signedData, authenticatedAttributes);
    }

    public byte[] timeStamp(Certificate signingCert, LocalStore userCertStore, PasswordContainer password, TimeStampingProperties timestampProps, String signatureName, Date date, CertificateInfoWrapperFactory factory) throws EngineException {
        byte[] result = this.delegate.timeStamp(signingCert, userCertStore, password, timestampProps, signatureName, date, factory);
        // A null XML context after the backend returns installs a two-element settings array, so
        // later constructions in the process choose LegacyDocumentReader. If the backend throws,
        // the settings stay as they were.
        if (XmlNodeBase.getContext() == null) {
            setSettings(new XmlNodeBase[2]);
        }
        return result;
    }

    public Date getDate(String name) {
        return this.delegate.getDate(name);
    }

    public List<CryptoItem> getSignatures() {
        return this.delegate.getSignatures();
    }

    public File getFile() {
        return this.delegate.getFile();
    }

    public void saveTo(File signedFile) {
        this.delegate.saveTo(signedFile);
    }

    @Override
    public void close() {
        // Closes the backend, which lets try-with-resources release the engine.
        this.delegate.close();
    }

    public void reset() {
        this.delegate.reset();
    }

    public InputStream openStream(String entryName) {
        return this.delegate.openStream(entryName);
    }

    public List<Certificate> getCertificates(String entryName) throws InvalidBERException, IOException {
        return this.delegate.getCertificates(entryName);
    }

    public List<Attribute> getAttributes(String s) {
        return this.delegate.getAttributes(s);
    }

    public List<TimeStamp> getTimeStamps(String name) throws InvalidBERException, IOException {
        return this.delegate.getTimeStamps(name);
    }

    public String getDigestString(byte[] digest) {
        return this.delegate.getDigestString(digest);
    }

    public byte[] getSignatureBytes(String name) {
        return this.delegate.getSignatureBytes(name);
    }

    public void storeVerifyingResult(String name, VerifyingResultWrapper result) {
        this.delegate.storeVerifyingResult(name, result);
    }

    public void verify(String name, VerifyingResultWrapper result) throws EngineException {
        this.delegate.verify(name, result);
    }

    public byte[] getData(String name) {
        return this.delegate.getData(name);
    }

    public List<String> getNames(String prefix) {
        return this.delegate.getNames(prefix);
    }

    public List<String> getAllNames() {
        return this.delegate.getAllNames();
    }

    /**
     * This overload and the next differ only in how the digest algorithm is identified; both defer
     * to the backend.
     */
    public byte[] digest(String name, org.mozilla.jss.pkix.primitive.AlgorithmIdentifier algorithm) throws NoSuchAlgorithmException {
        return this.delegate.digest(name, algorithm);
    }

    public byte[] digest(String name, SupportedDigestAlgorithm algorithm) throws NoSuchAlgorithmException {
        return this.delegate.digest(name, algorithm);
    }

    public void verifySignature(Signature verifier, String name) {
        this.delegate.verifySignature(verifier, name);
    }

    public byte[] getContentBytes() {
        return this.delegate.getContentBytes();
    }

    public String getDocumentName() {
        return this.delegate.getDocumentName();
    }

    public static void setSettings(XmlNodeBase[] nodes) {
        // Changes only engines created afterwards, because an existing engine's backend is fixed
        // when it is constructed.
        settings = nodes;
    }

    public static XmlNodeBase[] getSettings() {
        return settings;
    }

    static {
        // Settings start null, so a loader prefers DocumentReader whenever its class is present,
        // until setSettings is called.
        setSettings((XmlNodeBase[])null);
        // Decodes the obfuscated string table.
        String[] decoded = new String[2];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first chunk has a fixed length. Each later chunk's length is read from the character
        // just after the previous chunk, and the pos++ at the top of the loop skips that length
        // character.
        int chunkLength = 36;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // Each character is XORed with a constant combined with one of seven keys, chosen
                // by the character's position within the chunk modulo seven.
                switch (index % 7) {
                    case 0:
                        mask = 26;
                        break;
                    case 1:
                        mask = 37;
                        break;
                    case 2:
                        mask = 94;
                        break;
                    case 3:
                        mask = 14;
                        break;
                    case 4:
                        mask = 75;
                        break;
                    case 5:
                        mask = 61;
                        break;
                    default:
                        mask = 93;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (107 ^ mask));
                index++;
            } while (index < chars.length);
            // Interning makes each decoded string the pooled instance, shared with any equal
            // literal.
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            // The loop ends when pos reaches the end of the data; decoded holds two entries, so
            // the data can contain at most two chunks.
            if (pos >= dataLength) {
                break;
            }
            chunkLength = data.charAt(pos);
        }
        messages = decoded;
    }
}
