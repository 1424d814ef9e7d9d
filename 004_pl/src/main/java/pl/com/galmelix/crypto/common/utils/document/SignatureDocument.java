/*
 * Wraps a signed document behind a SigningBackend chosen at construction. A PrimaryDocument is
 * used when a class named in the string table can be loaded and strict mode is on; otherwise a
 * FallbackDocument is used. The six constructors take a stream, path, URI, byte array, file, or
 * stream plus name, and each ends in openBytes, openFile or openStream. Each other instance method
 * forwards to the backend. A static strictMode flag, set true during class loading, is shared by
 * all instances and read at every construction, so changing it affects only documents created
 * afterwards.
 */
package pl.com.galmelix.crypto.common.utils.document;

import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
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

import pl.com.galmelix.asn1.RevocationList;
import pl.com.galmelix.asn1.cert.Envelope;
import pl.com.galmelix.crypto.common.utils.document.fallback.FallbackDocument;
import pl.com.galmelix.crypto.common.utils.document.primary.PrimaryDocument;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.EncryptedFileData;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.AttributesWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.x509.signing.CmsSigner2;
import pl.com.galmelix.xml.NodeHolder;

public class SignatureDocument implements AutoCloseable {
    /**
     * Unpacked table: entry 0 is the class name probed by isLibraryPresent, and entry 1 is the
     * message isValid prints on failure.
     */
    private static final String[] STRINGS;
    /**
     * Process-wide flag read by every open path; it is plain static state with no volatile or
     * locking.
     */
    private static boolean strictMode;
    /**
     * Assigned by exactly one open call in each constructor and used by every delegating method.
     */
    SigningBackend backend;

    static {
        // decodes the string table: each chunk is prefixed by its length, every character is XOR-ed with a key and a salt
        String[] list = new String[2];
        int index = 0;
        String string = "";
        int totalLength = "".length();
        char chunkLength = '$';
        // Strict mode is switched on here, before any instance can exist, so the primary backend
        // is the default choice.
        setStrictMode(true);
        int n = -1;
        while (true) {
            char[] charArray = string.substring(++n, n + chunkLength).toCharArray();
            int pos = 0;
            do {
                int salt;
                switch (pos % 7) {
                    case 0:
                        salt = 76;
                        break;
                    case 1:
                        salt = 38;
                        break;
                    case 2:
                        salt = 60;
                        break;
                    case 3:
                        salt = 116;
                        break;
                    case 4:
                        salt = 12;
                        break;
                    case 5:
                        salt = 118;
                        break;
                    default:
                        salt = 5;
                        break;
                }
                charArray[pos] = (char) (charArray[pos] ^ (126 ^ salt));
                pos++;
            } while (pos < charArray.length);
            list[index++] = new String(charArray).intern();
            n = n + chunkLength;
            if (n < totalLength) {
                chunkLength = string.charAt(n);
            } else {
                break;
            }
        }
        STRINGS = list;
    }

    public SignatureDocument(InputStream aInput) throws IOException, CryptoException {
        // The whole stream is read into memory first, so this path ends in openBytes via the
        // byte-array constructor.
        this(DataReader.readData(aInput));
    }

    public SignatureDocument(String aPath) throws IOException, CryptoException {
        // Delegates to the File constructor, so the path is opened through openFile.
        this(new File(aPath));
    }

    public SignatureDocument(URI aUri) throws IOException, CryptoException {
        // Strict mode is read once here, so the same value decides both the download branch and
        // the NodeHolder reset.
        boolean mode = isStrictMode();
        InputData inputData = new InputData(aUri);
        // When strict and InputData reports server storage, the content is downloaded and opened
        // as bytes; otherwise the URI's path is opened as a local file, for example new
        // File(aUri.getPath()) for a non-server URI.
        if (mode && inputData.isServerStorage()) {
            byte[] payload = DataReader.readData(aUri);
            openBytes(payload);
        } else {
            if (!mode) {
                // Outside strict mode, NodeHolder's instances are replaced by a fresh four-element
                // array before the file is opened.
                NodeHolder.setInstances(new NodeHolder[4]);
            }
            File file = new File(aUri.getPath());
            openFile(file);
        }

    }

    public SignatureDocument(byte[] aBytes) throws IOException, CryptoException {
        openBytes(aBytes);
    }

    public SignatureDocument(File aFile) throws IOException, CryptoException {
        openFile(aFile);
    }

    public SignatureDocument(InputStream aInput, String aOriginalName) throws IOException, CryptoException {
        openStream(aInput, aOriginalName);
    }

    private void openBytes(byte[] aBytes) throws IOException, CryptoException {
        // isLenient is the negation of isStrictMode, so this choice matches openFile: primary only
        // when strict and the probed class loads.
        boolean lenient = isLenient();
        if (!lenient && isLibraryPresent()) {
            backend = new PrimaryDocument(aBytes);
        } else {
            backend = new FallbackDocument(aBytes);
        }

    }

    private void openFile(File aFile) throws IOException, CryptoException {
        boolean strict = isStrictMode();
        if (strict && isLibraryPresent()) {
            backend = new PrimaryDocument(aFile);
        } else {
            backend = new FallbackDocument(aFile);
        }

    }

    private void openStream(InputStream aInput, String aIdentifier) throws IOException, CryptoException {
        boolean lenient = isLenient();
        // Only the fallback backend receives the identifier; the primary one is built from the
        // stream alone.
        if (!lenient && isLibraryPresent()) {
            backend = new PrimaryDocument(aInput);
        } else {
            backend = new FallbackDocument(aInput, aIdentifier);
        }

    }

    /**
     * Class.forName(String) also initializes the class when it is found; only
     * ClassNotFoundException becomes false, so other errors propagate.
     */
    private static boolean isLibraryPresent() {
        try {
            Class.forName(STRINGS[0]);
            return true;
        } catch (ClassNotFoundException exc) {
            return false;
        }
    }

    /**
     * Any exception from construction, checked or runtime, yields false after the second table
     * entry is printed to standard error.
     */
    public static boolean isValid(byte[] aPayload) {
        try {
            new SignatureDocument(aPayload);
            return true;
        } catch (Exception exc) {
            System.err.println(STRINGS[1]);
            return false;
        }
    }

    public byte[] sign(SigningProperties aProperties, CmsSigner2 aCmsSigner, String aLevel, Certificate aCertificate, List<AttributesWrapper> aAttributes) throws IOException {
        return backend.sign(aProperties, aCmsSigner, aLevel, aCertificate, aAttributes);
    }

    public byte[] timestamp(Certificate aPrivateCertificate, LocalStore aStore, PasswordContainer aContainer, TimeStampingProperties aProperties, String aLevel, Date aRevocationDate, CertificateInfoWrapperFactory aFactory) throws CryptoException {
        boolean strict = isStrictMode();
        // The strict value captured before this call is what gets inverted below.
        byte[] bytes = backend.timestamp(aPrivateCertificate, aStore, aContainer, aProperties, aLevel, aRevocationDate, aFactory);
        // When NodeHolder has no instances array after timestamping, the static mode is set to the
        // opposite of its value before the call, which changes the backend picked for documents
        // created later.
        if (NodeHolder.getInstances() == null) {
            setStrictMode(!strict);
        }

        return bytes;
    }

    public Date getSigningTime(String aSignatureFormat) {
        return backend.getSigningTime(aSignatureFormat);
    }

    public List<EncryptedFileData> getSigners() {
        return backend.getSigners();
    }

    public File getFile() {
        return backend.getFile();
    }

    public void setFile(File aFile) {
        backend.setFile(aFile);
    }

    /**
     * Lets try-with-resources release the backend; close maps to release, while clear maps to the
     * backend's clear.
     */
    @Override
    public void close() {
        backend.release();
    }

    public void clear() {
        backend.clear();
    }

    public InputStream getEntryStream(String aEntryName) {
        // The entry name is passed through unchanged to the backend's openStream.
        return backend.openStream(aEntryName);
    }

    public List<Certificate> getCertificates(String aName) throws InvalidBERException, IOException {
        return backend.getCertificates(aName);
    }

    public List<RevocationList> getAttributes(String aName) {
        return backend.getAttributes(aName);
    }

    public List<Envelope> getTimeStamps(String aName) throws InvalidBERException, IOException {
        return backend.getTimeStamps(aName);
    }

    public String toText(byte[] aBuffer) {
        return backend.toText(aBuffer);
    }

    public byte[] readEntry(String aEntryName) {
        // readEntry and loadBytes below reach two distinct backend methods, each taking an entry
        // name.
        return backend.readEntry(aEntryName);
    }

    public void storeVerifyingResult(String aResultPath, VerifyingResultWrapper aVerifyingResult) {
        // Forwards to the backend's verify method, passing the path and result unchanged.
        backend.verify(aResultPath, aVerifyingResult);
    }

    public void verify(String aPath, VerifyingResultWrapper aResult) throws CryptoException {
        // Forwards to the backend's storeVerifyingResult, which is the only call here that may
        // throw CryptoException.
        backend.storeVerifyingResult(aPath, aResult);
    }

    public byte[] loadBytes(String aEntryName) {
        return backend.loadBytes(aEntryName);
    }

    public List<String> listEntries(String aScope) {
        return backend.listEntries(aScope);
    }

    public List<String> listNames() {
        return backend.listNames();
    }

    public byte[] digest(String aDigestName, AlgorithmIdentifier aDigestOid) throws NoSuchAlgorithmException {
        return backend.digest(aDigestName, aDigestOid);
    }

    public byte[] digest(String aDigestName, SupportedDigestAlgorithm aAlgorithm) throws NoSuchAlgorithmException {
        return backend.digest(aDigestName, aAlgorithm);
    }

    public void verifySignature(Signature aSignature, String aPath) {
        backend.verifySignature(aSignature, aPath);
    }

    public byte[] getContent() {
        return backend.getContent();
    }

    public String getIdentifier() {
        return backend.getIdentifier();
    }

    public static void setStrictMode(boolean aMode) {
        // Existing documents keep the backend they were opened with; only later constructions see
        // the new value.
        strictMode = aMode;
    }

    public static boolean isStrictMode() {
        return strictMode;
    }

    public static boolean isLenient() {
        // Exact inverse of isStrictMode, used by openBytes and openStream.
        return !isStrictMode();
    }
}
