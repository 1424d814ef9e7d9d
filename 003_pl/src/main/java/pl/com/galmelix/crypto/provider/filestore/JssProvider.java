/*
 * Implements a software CryptoProvider on top of PKCS#12 key stores read from files, directories
 * or in-memory byte arrays. setTokenUris and setTokenBytes record the sources and mark the
 * provider for reload. open then turns each source into a KeyStoreSource, keeps those that load
 * without a password, and scans them into keyCertList and the parallel keyStores array. Signing
 * and decryption find the private key by matching certificate bytes to a store and asking a
 * PasswordContainer for the password. Strings for messages, algorithm names and paths come from a
 * table built in the static initializer.
 */
package pl.com.galmelix.crypto.provider.filestore;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.ProtectionDomain;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.pkcs12.CertBag;
import org.mozilla.jss.pkcs12.PFX;
import org.mozilla.jss.pkcs12.SafeBag;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderSettings;
import pl.com.galmelix.crypto.provider.KeyStoreSource;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.toolkit.TokenRequestBuilder;
import pl.com.galmelix.transport.DataReader;

public class JssProvider
implements CryptoProvider {
    /**
     * Certificates from the last scan. open clears and refills this same list, so a list returned
     * by getKeyCertList shows later reloads.
     */
    protected ArrayList<KeyCertInfo> keyCertList = new ArrayList();
    /**
     * Sources that loaded with a null password during open. findToken searches them by name and
     * scanCertificates reads them.
     */
    private List<KeyStoreSource> tokens;
    /**
     * Inputs given to the setters, kept until close. open rebuilds tokens from them on every
     * reload.
     */
    private List<URI> tokenUris;
    private List<byte[]> tokenBytes;
    /**
     * One store per certificate in keyCertList, in the same order. It stays null until
     * scanCertificates first completes its loop, and findKeyStore searches it.
     */
    protected KeyStore[] keyStores;
    /**
     * Set by the setters and cleared at the end of a full open. While it is false, open returns at
     * once, so open does nothing until a setter has been called.
     */
    private boolean needsReload;
    /**
     * Key cached by loadPrivateKey and read by signData.
     */
    private PrivateKey privateKey;
    private static String sharedLibrary;
    /**
     * Alias tried first by findAlias in every store. It starts as the empty string, and findAlias
     * falls back to a store's first alias when this one is absent.
     */
    private String alias = "";
    /**
     * Decoded string table indexed by position, filled once in the static initializer.
     */
    private static final String[] messages;

    public JssProvider() {
        this.tokens = new ArrayList<KeyStoreSource>();
        this.tokenUris = new ArrayList<URI>();
        this.tokenBytes = new ArrayList<byte[]>();
        this.needsReload = false;
        this.privateKey = null;
    }

    /**
     * The device-related answers below are fixed values: no native library, not hardware, always
     * in close-session mode. setCloseSessionMode ignores its argument.
     */
    @Override
    public boolean isCloseSessionMode() {
        return true;
    }

    @Override
    public void setCloseSessionMode(boolean closeSeesionMode) {
    }

    @Override
    public String getLibraryName() {
        return null;
    }

    @Override
    public boolean isHardware() {
        return false;
    }

    /**
     * Returns true for any certificate without looking in the stores.
     */
    @Override
    public boolean hasPrivateKey(KeyCertInfo cert) {
        return true;
    }

    @Override
    public TokenRequestBuilder checkDevice() {
        return null;
    }

    /**
     * Linear search on exact name equality. It returns the first match, or null when nothing
     * matches or no tokens are loaded. A null name throws NullPointerException from name.equals.
     */
    public KeyStoreSource findToken(String name) {
        for (KeyStoreSource token : this.tokens) {
            if (!name.equals(token.getName())) continue;
            return token;
        }
        return null;
    }

    @Override
    public synchronized void open() throws ProviderException {
        try {
            Iterator<byte[]> iterator;
            if (!this.needsReload) {
                return;
            }
            this.tokens.clear();
            this.keyCertList.clear();
            for (URI file2 : this.tokenUris) {
                boolean bl = false;
                // An absolute URI that names a directory contributes each matching file inside it.
                // Any other absolute URI is added as one token. A relative URI is tried at every
                // candidate location from resolveUris.
                bl = file2.isAbsolute() && this.isDirectoryUri(file2);
                if (bl) {
                    URI[] arruRI = this.listTokenFiles(file2);
                    int n = arruRI.length;
                    for (int i = 0; i < n; ++i) {
                        URI file = arruRI[i];
                        this.addToken(new KeyStoreSource(new File(file)));
                    }
                    continue;
                }
                if (file2.isAbsolute()) {
                    this.addToken(new KeyStoreSource(new File(file2)));
                    continue;
                }
                // All three candidates are tried. addToken drops any candidate whose store fails
                // to load, so one relative name can yield anywhere from zero to three tokens.
                for (URI absoluteFile : this.resolveUris(file2)) {
                    if (this.isDirectoryUri(absoluteFile)) {
                        URI[] arruRI = this.listTokenFiles(absoluteFile);
                        int n = arruRI.length;
                        for (int i = 0; i < n; ++i) {
                            URI file3 = arruRI[i];
                            this.addToken(new KeyStoreSource(new File(file3)));
                        }
                        continue;
                    }
                    this.addToken(new KeyStoreSource(new File(absoluteFile)));
                }
            }
            // Byte-array sources are added after all file sources, so their certificates come last
            // in keyCertList.
            iterator = this.tokenBytes.iterator();
            while (iterator.hasNext()) {
                byte[] buffer = iterator.next();
                this.addToken(new KeyStoreSource(buffer));
            }
            this.keyCertList.addAll(this.scanCertificates());
            // Cleared only after the scan succeeds. If a ProviderException escapes before this
            // line, the next open rebuilds everything again.
            this.needsReload = false;
        }
        catch (ProviderException e) {
            throw e;
        }
    }

    /**
     * Caches the key in the field for signData. The key stays there after the call.
     */
    public void loadPrivateKey(KeyCertInfo cert, PasswordContainer container) throws ProviderException, PasswordException {
        this.privateKey = this.fetchPrivateKey(cert, container);
    }

    @Override
    public List<KeyCertInfo> getKeyCertList() {
        return this.keyCertList;
    }

    /**
     * Loops until a key is returned or an error other than a wrong password occurs. On
     * UnrecoverableKeyException the stored password is cleared and forceChange makes the next
     * getPassword call request a new one. The loop has no retry limit; it ends only when the
     * container supplies a working password or throws.
     */
    public PrivateKey fetchPrivateKey(KeyCertInfo cert, PasswordContainer container) throws ProviderException, PasswordException {
        boolean forceChange = false;
        while (true) {
            try {
                char[] password = container.getPassword(cert, forceChange);
                KeyStore keyStore;
                // For a locked certificate, the token named by its slot is opened with the
                // password. Otherwise the store matched during the scan is used.
                if (cert.hasLockedPrivateprovider()) {
                    KeyStoreSource token = this.findToken(cert.getSlotName());
                    keyStore = token.loadKeyStore(password);
                    X509Certificate x509Cert = (X509Certificate)keyStore.getCertificate(this.findAlias(keyStore));
                    // Checks that the reloaded token still holds the requested certificate before
                    // handing out its key.
                    if (!bytesEqual(x509Cert.getEncoded(), cert.getCert())) {
                        throw new ProviderException(messages[0] + cert.getSlotName() + messages[15]);
                    }
                } else {
                    keyStore = this.findKeyStore(cert);
                }
                return (PrivateKey)keyStore.getKey(this.findAlias(keyStore), password);
            }
            catch (KeyStoreException exc) {
                throw new ProviderException(exc.getMessage());
            }
            catch (NoSuchAlgorithmException exc) {
                throw new ProviderException(exc.getMessage());
            }
            catch (UnrecoverableKeyException e) {
                container.clearPassword(cert);
                forceChange = true;
                continue;
            }
            catch (FileNotFoundException e) {
                throw new ProviderException(e.getMessage());
            }
            catch (PasswordException e) {
                // Passed through unchanged, so callers get the declared PasswordException and not
                // a ProviderException.
                throw e;
            }
            catch (Exception exc) {
                throw new ProviderException(exc.getMessage());
            }
        }
    }

    /**
     * The digest argument is not used. The data goes to signBytes as given, with a Cipher
     * transformation name taken from the table.
     */
    @Override
    public byte[] signData(byte[] data, SupportedDigestAlgorithm digestAlg, KeyCertInfo signCert, PasswordContainer container) throws ProviderException, PasswordException {
        String algName = messages[7];
        this.loadPrivateKey(signCert, container);
        try {
            return this.signBytes(this.privateKey, data, algName);
        }
        catch (Exception exc) {
            throw new ProviderException(exc.getMessage());
        }
    }

    /**
     * Fetches the key afresh and does not use the cached field. Any failure, a PasswordException
     * from the prompt included, is caught by the generic handler and rethrown as ProviderException
     * with the original message.
     */
    @Override
    public byte[] decryptKey(byte[] data, KeyCertInfo cert, PasswordContainer container) throws ProviderException, PasswordException {
        try {
            PrivateKey privateKey = this.fetchPrivateKey(cert, container);
            Cipher cipher = Cipher.getInstance(messages[12]);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return cipher.doFinal(data);
        }
        catch (Exception exc) {
            throw new ProviderException(exc.getMessage());
        }
    }

    @Override
    public ProviderSettings generateKey(KeyCertInfo subject, PasswordContainer container) throws ProviderException {
        // Key generation always fails with a table message.
        throw new ProviderException(messages[9]);
    }

    @Override
    public ProviderSettings createCertRequest(KeyCertInfo subjectInfo, PasswordContainer container) throws ProviderException, PasswordException {
        return null;
    }

    /**
     * Clears the sources and tokens but keeps keyCertList, keyStores and needsReload. A later open
     * therefore does nothing until a setter is called again.
     */
    @Override
    public synchronized void close() {
        this.tokenUris.clear();
        this.tokenBytes.clear();
        this.tokens.clear();
    }

    /**
     * Diagnostic entry point that decodes a PKCS#12 file at a path from the table using JSS. It
     * prints the extended subject of each certificate bag in the first data content info.
     */
    public static void main(String[] args) throws Exception {
        int index;
        System.out.println(messages[5]);
        byte[] bundle = DataReader.readFromFile(messages[16]);
        ByteArrayInputStream bais = new ByteArrayInputStream(bundle);
        PFX psb = (PFX)new PFX.Template().decode(bais);
        SEQUENCE contentInfoSeq = psb.getAuthSafes().getSequence();
        KeyCertInfo cert = new KeyCertInfo();
        for (index = 0; index < contentInfoSeq.size(); ++index) {
            org.mozilla.jss.pkcs7.ContentInfo contentInfo = (org.mozilla.jss.pkcs7.ContentInfo)contentInfoSeq.elementAt(index);
            // Content infos of any type other than plain data are skipped.
            if (contentInfo == null || !contentInfo.getContentType().equals(org.mozilla.jss.pkcs7.ContentInfo.DATA)) continue;
            // The data content is an OCTET STRING holding a SEQUENCE OF SafeBag, decoded with the
            // SafeBag template.
            SEQUENCE safeContentsSeq = (SEQUENCE)org.mozilla.jss.asn1.ASN1Util.decode(new SEQUENCE.OF_Template(SafeBag.getTemplate()), ((OCTET_STRING)contentInfo.getInterpretedContent()).toByteArray());
            for (int j = 0; j < safeContentsSeq.size(); ++j) {
                SafeBag safeBag = (SafeBag)safeContentsSeq.elementAt(j);
                // stops at the first bag of another type
                if (!safeBag.getBagType().equals(SafeBag.CERT_BAG)) {
                    return;
                }
                CertBag bagContent = (CertBag)safeBag.getInterpretedBagContent();
                org.mozilla.jss.asn1.OCTET_STRING encodedCert = (org.mozilla.jss.asn1.OCTET_STRING)bagContent.getInterpretedCert();
                cert.setCert(encodedCert.toByteArray());
                System.out.println(cert.getExtendedSubject());
            }
            // Only the first data content info is examined.
            return;
        }
    }

    /**
     * Treats the certificate ID bytes as the alias, converting them with the default charset. It
     * then rewrites cert as a file-store entry with slot ID -1 and no ID. Any failure, including
     * an unknown slot name, gives false instead of an exception.
     */
    public boolean loadCertificate(char[] password, KeyCertInfo cert) {
        try {
            KeyStoreSource token = this.findToken(cert.getSlotName());
            KeyStore store = token.loadKeyStore(password);
            X509Certificate pkCert = (X509Certificate)store.getCertificate(new String(cert.getCertID()));
            cert.setSlotID(-1L);
            cert.setCert(pkCert.getEncoded());
            cert.setCertID(null);
            cert.setPrivateProvider(this);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Applies the private key through a Cipher in ENCRYPT_MODE and returns the whole output of
     * doFinal.
     */
    protected byte[] signBytes(PrivateKey privKey, byte[] input, String algName) throws Exception {
        Cipher cipher = Cipher.getInstance(algName);
        cipher.init(Cipher.ENCRYPT_MODE, privKey);
        return cipher.doFinal(input);
    }

    /**
     * A null on either side counts as unequal. Arrays.equals alone would treat two nulls as equal.
     */
    public static boolean bytesEqual(byte[] first, byte[] second) {
        if (first == null) {
            return false;
        }
        if (second == null) {
            return false;
        }
        return Arrays.equals(first, second);
    }

    /**
     * Compares the certificate at each store's alias with the requested bytes and returns the
     * first matching store, or null when none matches. keyStores must have been set by a prior
     * scan.
     */
    protected KeyStore findKeyStore(KeyCertInfo cert) throws Exception {
        for (KeyStore store : this.keyStores) {
            X509Certificate pkCert = (X509Certificate)store.getCertificate(this.findAlias(store));
            if (!bytesEqual(pkCert.getEncoded(), cert.getCert())) continue;
            return store;
        }
        return null;
    }

    /**
     * Uses the shared alias if the store contains it, otherwise the store's first alias. The field
     * is not updated to that fallback, so each store falls back on its own. A store with no
     * aliases sets the field to null and throws.
     */
    protected String findAlias(KeyStore store) throws KeyStoreException {
        String alias = this.alias;
        if (!store.containsAlias(this.alias)) {
            Enumeration<String> e = store.aliases();
            if (!e.hasMoreElements()) {
                this.alias = null;
                throw new KeyStoreException(messages[4]);
            }
            alias = e.nextElement();
        }
        return alias;
    }

    /**
     * Each token is loaded without a password, and tokens whose first bag is not a certificate bag
     * are skipped. A KeyStoreException, CertificateException, IOException or InvalidBERException
     * is printed and ends the loop. Entries found so far are still returned, but keyStores is then
     * left as it was.
     */
    protected List<KeyCertInfo> scanCertificates() throws ProviderException {
        ArrayList<KeyCertInfo> result = new ArrayList<KeyCertInfo>();
        try {
            ArrayList<KeyStore> stores = new ArrayList<KeyStore>();
            for (KeyStoreSource token : this.tokens) {
                // Parses the token's stream separately from the key store load, so each token is
                // read twice here.
                boolean isSignatureToken = this.isSigningToken(token);
                KeyStore store = token.loadKeyStore(null);
                if (isSignatureToken) continue;
                X509Certificate pkCert = (X509Certificate)store.getCertificate(this.findAlias(store));
                // A store with no certificate at its alias is reported on standard output and left
                // out.
                if (pkCert == null) {
                    System.out.println(messages[1] + token.toString() + messages[8]);
                    continue;
                }
                KeyCertInfo cert = new KeyCertInfo();
                cert.setSlotID(-1L);
                cert.setCert(pkCert.getEncoded());
                cert.setCertID(null);
                cert.setSlotName(token.getName());
                cert.setPrivateProvider(this);
                result.add(cert);
                stores.add(store);
            }
            // Rebuilt only when the loop finishes, keeping index i aligned with entry i of the
            // returned list.
            this.keyStores = new KeyStore[stores.size()];
            stores.toArray(this.keyStores);
        }
        catch (KeyStoreException exc) {
            exc.printStackTrace();
        }
        catch (CertificateException exc) {
            exc.printStackTrace();
        }
        catch (IOException exc) {
            exc.printStackTrace();
        }
        catch (InvalidBERException exc) {
            exc.printStackTrace();
        }
        return result;
    }

    // Decides by the type of the first bag in the first data content info.
    private boolean isSigningToken(KeyStoreSource source) throws InvalidBERException, IOException {
        boolean hasDigSig = false;
        InputStream input = null;
        try {
            input = new BufferedInputStream(source.openStream());
            PFX.Template psbt = new PFX.Template();
            PFX psb = (PFX)psbt.decode(input);
            SEQUENCE contentInfoSeq = psb.getAuthSafes().getSequence();
            for (int index = 0; index < contentInfoSeq.size(); ++index) {
                org.mozilla.jss.pkcs7.ContentInfo ci = (org.mozilla.jss.pkcs7.ContentInfo)contentInfoSeq.elementAt(index);
                if (ci == null || !ci.getContentType().equals(org.mozilla.jss.pkcs7.ContentInfo.DATA)) continue;
                SEQUENCE safeContentsSeq = (SEQUENCE)org.mozilla.jss.asn1.ASN1Util.decode(new SEQUENCE.OF_Template(SafeBag.getTemplate()), ((OCTET_STRING)ci.getInterpretedContent()).toByteArray());
                if (0 < safeContentsSeq.size()) {
                    SafeBag safeBag = (SafeBag)safeContentsSeq.elementAt(0);
                    if (safeBag.getBagType().equals(SafeBag.CERT_BAG)) {
                        hasDigSig = false;
                    } else {
                        hasDigSig = true;
                    }
                }
                // Stops after the first data content info, whether or not it held any bags.
                break;
            }
        }
        finally {
            if (input != null) {
                input.close();
            }
        }
        return hasDigSig;
    }

    @Override
    public boolean isCardInReader() throws ProviderException {
        // The card-presence query always fails for this provider.
        throw new ProviderException(messages[3]);
    }

    /**
     * A null list keeps the previous URIs but still forces the next open to reload.
     */
    public synchronized void setTokenUris(List<URI> tokenFiles) {
        if (tokenFiles != null) {
            this.tokenUris.clear();
            this.tokenUris.addAll(tokenFiles);
        }
        this.needsReload = true;
    }

    /**
     * A null list keeps the previous byte arrays but still marks the provider for reload.
     */
    public synchronized void setTokenBytes(List<byte[]> tokenBytes) {
        if (tokenBytes != null) {
            this.tokenBytes.clear();
            this.tokenBytes.addAll(tokenBytes);
        }
        this.needsReload = true;
    }

    /**
     * Returns table entry 11, set in the static initializer before any instance exists.
     */
    public static String getSharedLibrary() {
        return sharedLibrary;
    }

    /**
     * Absolute URIs become files directly. Relative ones use the raw path, with percent escapes
     * left encoded, resolved against the working directory.
     */
    protected boolean isDirectoryUri(URI uri) {
        File file = null;
        file = uri.isAbsolute() ? new File(uri) : new File(uri.getRawPath());
        return file.isDirectory();
    }

    protected void addToken(KeyStoreSource newToken) {
        try {
            newToken.loadKeyStore(null);
            this.tokens.add(newToken);
        }
        catch (FileNotFoundException e) {
            System.out.println(newToken.toString() + messages[2]);
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only absolute directory URIs are listed. Each regular file's absolute path is upper-cased
     * before the endsWith test against a table suffix. A relative URI or a non-directory gives an
     * empty array.
     */
    protected URI[] listTokenFiles(URI dir) {
        ArrayList<URI> filesList = new ArrayList<URI>();
        File file = null;
        if (dir.isAbsolute()) {
            file = new File(dir);
            if (file.isDirectory()) {
                File[] arrfile = file.listFiles();
                int n = arrfile.length;
                for (int i = 0; i < n; ++i) {
                    if (arrfile[i].isFile() && arrfile[i].getAbsolutePath().toUpperCase().endsWith(messages[6])) {
                        filesList.add(arrfile[i].toURI());
                    }
                }
            }
        }
        return filesList.toArray(new URI[filesList.size()]);
    }

    /**
     * Candidates in order: the code source directory, the directory named by a system property
     * whose key is in the table, and the working directory. Any exception gives an empty array.
     */
    protected URI[] resolveUris(URI relative) {
        System.out.println(messages[10]);
        File file1 = null;
        File file2 = null;
        File file3 = null;
        try {
            file1 = new File(this.getJarDirectory(), relative.getPath());
            file2 = new File(System.getProperty(messages[13]), relative.getPath());
            file3 = new File(relative.getPath());
            URI[] uRIArray = new URI[]{file1.toURI(), file2.toURI(), file3.toURI()};
            return uRIArray;
        }
        catch (Exception e) {
            e.printStackTrace();
            return new URI[]{};
        }
    }

    /**
     * Converts the code source location to an absolute path. When that path ends with a table
     * suffix, the last segment is cut at the final '/' (47), or at '\' (92) if there is no '/'.
     * For example, /a/b/name becomes /a/b.
     */
    protected String getJarDirectory() throws URISyntaxException {
        String result = null;
        ProtectionDomain domain = JssProvider.class.getProtectionDomain();
        URL location = domain.getCodeSource().getLocation();
        result = new File(new URI(location.toString()).getPath()).getAbsolutePath();
        if (result.endsWith(messages[14])) {
            int lastPathSeparator = result.lastIndexOf(47);
            if (lastPathSeparator == -1) {
                lastPathSeparator = result.lastIndexOf(92);
            }
            result = result.substring(0, lastPathSeparator);
        }
        return result;
    }

    // Decodes the string table: each segment is prefixed by its length and masked per character.
    static {
        String[] decoded = new String[17];
        int count = 0;
        String blob = "";
        int blobLength = ""
                .length();
        // The first segment is 16 characters long and is masked with key 101. Each later length is
        // read from the character that follows a segment.
        char segmentLength = '\u0010';
        int key = 101;
        boolean secondBlob = false;
        int pos = -1;
        while (true) {
            // pos starts at -1 so this increment puts the first segment at index 0. Later it steps
            // past the length character that was just read.
            pos++;
            char[] chars = blob.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 5;
                        break;
                    case 1:
                        mask = 51;
                        break;
                    case 2:
                        mask = 63;
                        break;
                    case 3:
                        mask = 49;
                        break;
                    case 4:
                        mask = 34;
                        break;
                    case 5:
                        mask = 13;
                        break;
                    default:
                        mask = 103;
                        break;
                }
                // Each character is XORed with key^mask, where the mask cycles with the index mod
                // 7. With key 101, index 0 uses 101^5 = 96 and index 1 uses 101^51 = 86.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos < blobLength) {
                segmentLength = blob.charAt(pos);
                continue;
            }
            // When the first blob is used up, the loop restarts on a second blob with key 24 and a
            // first length of 31, then stops after that blob.
            if (secondBlob) {
                break;
            }
            blob = "";
            blobLength = ""
                    .length();
            segmentLength = '\u001f';
            pos = -1;
            key = 24;
            secondBlob = true;
        }
        messages = decoded;
        // sharedLibrary is fixed here, so getSharedLibrary works without an instance.
        sharedLibrary = messages[11];
    }
}
