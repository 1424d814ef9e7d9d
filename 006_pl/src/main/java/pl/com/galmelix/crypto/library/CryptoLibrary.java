package pl.com.galmelix.crypto.library;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.xml.validation.SchemaFactory;

import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.library.helper.LibraryException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TempFileCache;

/**
 * Compact façade wrapping signing and utility helpers.
 */
public class CryptoLibrary {

    private static SignatureEngine engine;
    private static final String[] labels;

    // Decodes the label table from two packed blocks of length-prefixed parts.
    static {
        String[] decoded = new String[9];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char partLength = '\u000f';
        int pos = -1;
        int key = 114;
        boolean lastBlock = false;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + partLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 3;
                        break;
                    case 1:
                        mask = 92;
                        break;
                    case 2:
                        mask = 3;
                        break;
                    case 3:
                        mask = 22;
                        break;
                    case 4:
                        mask = 92;
                        break;
                    case 5:
                        mask = 45;
                        break;
                    default:
                        mask = 4;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < encodedLength) {
                partLength = encoded.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            partLength = '+';
            pos = -1;
            key = 110;
            lastBlock = true;
        }
        labels = decoded;
        engine = null;
    }

    /**
     * Returns the shared signing engine, creating it on first use.
     *
     * @param keyId key identifier
     * @return signing engine
     * @throws EngineException on initialization failure
     */
    public static SignatureEngine getInstance(String keyId) throws EngineException {
        boolean licensed = FeatureGate.isLicensed();
        System.out.println(labels[1]);
        if (licensed) {
            return engine;
        }

        if (engine == null) {
            try {
                TempFileCache.setEnabled(true);
                engine = new SignatureEngine(keyId);
            } catch (EngineException e) {
                throw (EngineException) wrapException(e);
            }
        }

        System.out.println(labels[8]);
        return engine;
    }

    public void initialize(String keyId) throws EngineException {
        getInstance(keyId);
    }

    public void loadUri(URI uri) throws LibraryException {
        if (FeatureGate.isActive()) {
            if (engine == null) {
                throw (LibraryException) wrapException(new LibraryException(labels[5]));
            }
        }
        engine.addUri(uri);
    }

    public String readUri(URI uri) throws LibraryException {
        String v0;
        try {
            byte[] encodedBytes = DataReader.readData(uri);
            if (encodedBytes != null) {
                v0 = new String(encodedBytes, labels[3]);
            } else {
                v0 = null;
            }
        } catch (Exception ee) {
            throw new LibraryException(ee.getMessage(), ee);
        }

        return v0;
    }

    public boolean isInitialized() {
        return engine != null;
    }

    public void setSchemaFactory(SchemaFactory factory) {
        /* no-op */
    }

    public void shutdown() throws ProviderException {
        ProviderManager.getInstance().stopCrypto();
        engine = null;
    }

    public String processUris(URI source, URI signer, String details, String passphrase) throws LibraryException, EngineException {
        if (!FeatureGate.isLicensed()) {
            if (engine == null) {
                throw (LibraryException) wrapException(new LibraryException(labels[5]));
            }
        }
        return engine.signDocument(source, signer, details, passphrase);
    }

    public String processUriArrays(URI[] sources, URI[] signers, String details, String passphrase) throws LibraryException, EngineException {
        if (FeatureGate.isActive()) {
            if (engine == null) {
                throw (LibraryException) wrapException(new LibraryException(labels[5]));
            }
        }
        return engine.signDocuments(sources, signers, details, passphrase);
    }

    public String processUrisWithKey(URI source, URI signer, String keyId) throws LibraryException, EngineException {
        if (FeatureGate.isActive()) {
            if (engine == null) {
                throw (LibraryException) wrapException(new LibraryException(labels[5]));
            }
        }
        return engine.signDocument(source, signer, keyId);
    }

    public String processUriArraysWithKey(URI[] sources, URI[] signers, String keyId) throws LibraryException, EngineException {
        if (FeatureGate.isActive()) {
            if (engine == null) {
                throw (LibraryException) wrapException(new LibraryException(labels[5]));
            }
        }
        return engine.signDocuments(sources, signers, keyId);
    }

    public String processStrings(String payload, String label) throws LibraryException, EngineException {
        if (!FeatureGate.isLicensed()) {
            if (engine == null) {
                throw (LibraryException) wrapException(new LibraryException(labels[7]));
            }
        }
        return engine.signDocument(payload, label);
    }

    public String processMixed(String tag, URI source, String name) throws LibraryException, EngineException {
        if (!FeatureGate.isLicensed()) {
            if (engine == null) {
                throw (LibraryException) wrapException(new LibraryException(labels[5]));
            }
        }
        return engine.signDocument(tag, source, name);
    }

    public String processStringsWithKey(String payload, String signer, String keyId) throws LibraryException, EngineException {
        if (FeatureGate.isActive()) {
            if (engine == null) {
                throw (LibraryException) wrapException(new LibraryException(labels[5]));
            }
        }
        return engine.signDocument(payload, signer, keyId);
    }

    public String processUriFlag(URI source, boolean flag) throws LibraryException, EngineException {
        if (FeatureGate.isActive()) {
            if (engine == null) {
                throw (LibraryException) wrapException(new LibraryException(labels[5]));
            }
        }
        return engine.signTree(source, flag);
    }

    public String processUriArrayFlag(URI[] sources, boolean flag) throws LibraryException, EngineException {
        if (!FeatureGate.isLicensed()) {
            if (engine == null) {
                throw (LibraryException) wrapException(new LibraryException(labels[5]));
            }
        }
        return engine.signTree(sources, flag);
    }

    public String processStringFlag(String payload, boolean flag) throws LibraryException, EngineException {
        if (FeatureGate.isActive()) {
            if (engine == null) {
                throw (LibraryException) wrapException(new LibraryException(labels[5]));
            }
        }
        return engine.signBase64(payload, flag);
    }

    public String[] getNames() throws LibraryException, EngineException {
        if (!FeatureGate.isLicensed()) {
            if (engine == null) {
                throw (LibraryException) wrapException(new LibraryException(labels[5]));
            }
        }
        return engine.listCertificates();
    }

    public void storeUri(URI source, String output) throws LibraryException, EngineException {
        SignatureEngine.saveSignatures(source, output);
    }

    public byte[] transformBytes(byte[] data) throws LibraryException, IOException, EngineException {
        return SignatureEngine.extractSignature(data);
    }

    public String encodeBytes(byte[] data, boolean wrap) throws LibraryException, EngineException {
        return SignatureEngine.getSignatureInfo(data, wrap);
    }

    public String encodeUri(URI source, boolean wrap) throws EngineException {
        return SignatureEngine.getSignatureInfo(source, wrap);
    }

    public String encodeBytesToText(byte[] data) throws EngineException {
        return SignatureEngine.toBase64(data);
    }

    public String encodeText(String value) throws EngineException {
        return SignatureEngine.toBase64(value);
    }

    public void copyFile(File src, File dest) throws EngineException {
        SignatureEngine.decodeFile(src, dest);
    }

    public byte[] decodeText(String value) throws EngineException {
        return SignatureEngine.fromBase64(value);
    }

    public String hashBytes(byte[] input) throws EngineException {
        return SignatureEngine.getCertificateInfo(input);
    }

    public static String hashText(String input) throws EngineException {
        return SignatureEngine.getCertificateInfo(input);
    }

    public String signWithCertificates(URI source, URI signer, String[] certificates) throws LibraryException, EngineException {
        if (FeatureGate.isActive()) {
            if (engine == null) {
                throw (LibraryException) wrapException(new LibraryException(labels[5]));
            }
        }
        return engine.signWithCertificates(source, signer, certificates);
    }

    public String signWithCertificates(String payload, String[] certificates) throws LibraryException, EngineException {
        if (!FeatureGate.isLicensed()) {
            if (engine == null) {
                throw (LibraryException) wrapException(new LibraryException(labels[5]));
            }
        }
        return engine.signWithCertificates(payload, certificates);
    }

    public String verifyUris(URI source, URI signer, String expected) throws LibraryException, EngineException {
        if (FeatureGate.isActive()) {
            if (engine == null) {
                throw (LibraryException) wrapException(new LibraryException(labels[5]));
            }
        }
        return engine.verifyDocument(source, signer, expected);
    }

    public String verifyStrings(String payload, String expected) throws LibraryException, EngineException {
        if (!FeatureGate.isLicensed()) {
            if (engine == null) {
                throw (LibraryException) wrapException(new LibraryException(labels[5]));
            }
        }
        return engine.verifyStrings(payload, expected);
    }

    public String verifyMixed(String tag, URI source, String expected) throws EngineException, LibraryException {
        if (FeatureGate.isActive()) {
            if (engine == null) {
                throw (LibraryException) wrapException(new LibraryException(labels[5]));
            }
        }
        return engine.verifyMixed(tag, source, expected);
    }

    /**
     * Parses the engine response.
     */
    public static Map<String, String> parseInfo(String payload) throws Exception {
        Map<String, String> result = null;
        ParsedInfo parsed = SignatureEngine.parseResult(payload);

        if (parsed != null) {
            result = new HashMap<String, String>();
            result.put(labels[2], "" + parsed.getFirst());
            result.put(labels[6], "" + parsed.getSecond());
            result.put(labels[0], "" + parsed.getThird());
            result.put(labels[4], "" + parsed.getFourth());
        }

        return result;
    }

    /**
     * Returns description/info string.
     */
    public String getInfo() throws Exception {
        if (FeatureGate.isActive()) {
            if (engine == null) {
                throw wrapException(new LibraryException(labels[5]));
            }
        }
        return engine.describe();
    }

    public byte[] loadKeyBytes(String path) throws EngineException {
        return SignatureEngine.getBase64Section(path);
    }

    public void runTask(String provider, String data) throws Exception {
        TaskProcessor.processTasks(provider, data);
    }

    public void disableTransport() {
        TempFileCache.setEnabled(false);
    }

    private static Exception wrapException(Exception e) {
        return e;
    }
}
