package pl.com.galmelix.crypto.provider.bundle;

import iaik.pkcs.pkcs11.wrapper.CK_MECHANISM;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.CodeSource;
import java.security.DigestException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.ProtectionDomain;
import java.security.PublicKey;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.crypto.Cipher;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.pkcs12.PFX;
import org.mozilla.jss.pkcs12.SafeBag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.PrivateKeyInfo;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;
import org.mozilla.jss.util.Password;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.KeyGenerationException;
import pl.com.galmelix.crypto.provider.FixedPasswordContainer;
import pl.com.galmelix.crypto.provider.ProviderSettings;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.KeyStoreSource;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.PrivateKeyProvider;
import pl.com.galmelix.crypto.provider.toolkit.TokenRequestBuilder;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.encoding.DigestEncoder;
import pl.com.galmelix.keyfind.CmsUtils;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.FileUtil;

/**
 * Dostawca kryptograficzny obslugujacy pliki PKCS12
 */
public class PkcsProvider implements CryptoProvider, PrivateKeyProvider {
    /**
     * Entries built by the last open(). getKeyCertList returns this same instance, not a copy, so
     * a caller holding it sees it emptied by close() and refilled by the next open().
     */
    protected ArrayList<KeyCertInfo> keyCertInfos = new ArrayList<KeyCertInfo>();
    /**
     * Alias that findAlias prefers when a store contains it. It starts empty, and findAlias sets
     * it to null after meeting a store with no aliases; nothing else in this class assigns it.
     */
    private String aliasName = "";
    /**
     * Sources that loaded successfully in loadKeyStoreFile, kept without duplicates according to
     * KeyStoreSource equality. findKeyStore matches against their names, and loadKeyCertInfos
     * walks them in insertion order.
     */
    private List<KeyStoreSource> keyStoreFiles = new ArrayList<KeyStoreSource>();
    /**
     * Locations set through setUris. Absolute ones are opened directly and relative ones go
     * through fallbackUris. generateKey and createCertRequest also use the first element as the
     * file whose name, or whose bytes, go into the key bundle.
     */
    private List<URI> uris = new ArrayList<URI>();
    /**
     * Raw key store bytes, loaded after all file sources. Duplicates are checked with
     * List.contains, which compares byte arrays by reference and not by content.
     */
    private List<byte[]> trustedCerts = new ArrayList<byte[]>();

    /**
     * Password used both for the trial loads in open() and for loading every store in
     * loadKeyCertInfos. It stays null until setPassword is called.
     */
    private char[] password = null;

    public void setPassword(char[] password) {
        this.password = password;
    }

    /**
     * Linear search by name that returns the first match, or null when no source has that name.
     * Callers dereference the result directly, so an unknown slot name ends in their catch-all
     * handlers: bindCertificate returns false and loadPrivateKey throws ProviderException.
     */
    private KeyStoreSource findKeyStore(String slotName) {
        for (KeyStoreSource kss : keyStoreFiles) {
            if (slotName.equals(kss.getName()))
                return kss;
        }
        return null;
    }

    /**
     * Rebuilt by loadKeyCertInfos with one element per returned entry, so a store with several
     * locked aliases appears several times. It is null until the first successful
     * loadKeyCertInfos, and close() leaves it in place.
     */
    protected KeyStore[] keyStores;
    /**
     * Set once from the strings table during class initialization.
     */
    private static String providerName;
    /**
     * Captured once at class initialization and never advanced, so every file name that
     * buildFileName produces in one run carries the same timestamp part.
     */
    private static Calendar calendar;
    /**
     * Starts false, so open() does nothing until setUris, setTrustedCerts or close() has set this
     * flag. The end of a successful open() clears it again.
     */
    private boolean dirty = false;

    @Override
    public synchronized void open() throws ProviderException {

        // With no configuration change since the last open, the current lists are kept as they
        // are.
        if (!dirty)
            return;

        // The lists are cleared before the rebuild so repeated opens do not accumulate entries.
        // trustedCerts is not cleared here, so bytes fetched in an earlier open are loaded again.
        keyStoreFiles.clear();
        keyCertInfos.clear();

        for (URI uri : uris) {
            if (uri.isAbsolute()) {
                // An absolute URI whose lower-cased ASCII form starts with the prefix from the
                // table is fetched as bytes instead of being opened as a file. A fetch failure is
                // printed and that URI is skipped.
                if (uri.toASCIIString().toLowerCase().startsWith(strings[24])) {
                    try {
                        byte[] data = DataReader.fetchFromUri(uri);

                        if (!trustedCerts.contains(data)) {
                            trustedCerts.add(data);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (isDirectoryUri(uri)) {

                    // For a directory, each file that listKeyFiles selects is tried separately. A
                    // file that fails to load is reported and skipped by loadKeyStoreFile.
                    for (URI localUri : listKeyFiles(uri)) {
                        loadKeyStoreFile(new KeyStoreSource(new File(localUri)), password);
                    }
                } else {
                    loadKeyStoreFile(new KeyStoreSource(new File(uri)), password);
                }
            } else {
                // A relative URI is tried at each of the candidate locations from fallbackUris.
                // Candidates that are neither a directory nor a loadable file are reported and
                // skipped, so the same relative path can yield several sources.
                for (URI localUri : fallbackUris(uri)) {
                    if (isDirectoryUri(localUri)) {
                        for (URI localUri2 : listKeyFiles(localUri)) {
                            loadKeyStoreFile(new KeyStoreSource(new File(localUri2)), password);
                        }
                    } else {
                        loadKeyStoreFile(new KeyStoreSource(new File(localUri)), password);
                    }
                }
            }
        }

        // Byte sources are added after all file sources, so their entries follow the file entries
        // in keyCertInfos.
        int counter = trustedCerts.size();
        for (int index = 0; index < counter; index++) {
            byte[] data = trustedCerts.get(index);

            loadKeyStoreFile(new KeyStoreSource(data), password);
        }

        // loadKeyCertInfos reads keyStoreFiles and replaces keyStores. dirty is cleared only when
        // no runtime exception escapes, so a failed rebuild is attempted again on the next open().
        keyCertInfos.addAll(loadKeyCertInfos());
        dirty = false;
    }

    @Override
    public synchronized List<KeyCertInfo> getKeyCertList() {
        // The returned list is the live internal list; the lock covers only this read, not later
        // use by the caller.
        return keyCertInfos;
    }

    @Override
    public byte[] signData(byte[] digest, SupportedDigestAlgorithm digestAlgorithm, KeyCertInfo slotCert,
                           PasswordContainer provider) throws ProviderException, PasswordException {
        // data stays null only if no branch assigns it; every branch assigns it or throws.
        byte[] data = null;
        // Key loading is outside the try, so its ProviderException and PasswordException reach the
        // caller unwrapped. Failures inside the try are rewrapped with only their message kept.
        PrivateKey privateKey = loadPrivateKey(slotCert, provider);
        try {
            // The branch is chosen from the certificate's public-key algorithm OID in dotted form,
            // compared case-insensitively against two OIDs from the table.
            String alCertPodpisu = slotCert.getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithmIdentifier().getOID()
                    .toDottedString();
            if (alCertPodpisu.equalsIgnoreCase(strings[22])) {
                // The supplied digest bytes are fed to Signature as the message, so the algorithm
                // named in the table determines any further hashing.
                Signature signer = Signature.getInstance(strings[42]);
                signer.initSign(privateKey);
                signer.update(digest);
                data = signer.sign();
            }
            else if (alCertPodpisu.equalsIgnoreCase(strings[14])) {
                Signature signer = Signature.getInstance(strings[35]);
                signer.initSign(privateKey);
                signer.update(digest);
                data = signer.sign();
            } else {
                // For every other key algorithm, the digest is wrapped by DigestEncoder for the
                // given algorithm and processed with the private key through rsaDecrypt.
                byte[] encoded = DigestEncoder.encode(digest,
                        digestAlgorithm);
                data = rsaDecrypt(privateKey, encoded,
                        strings[45]);
            }
        } catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }

        return data;
    }

    @Override
    public synchronized void close() {
        // uris, trustedCerts and keyStores are kept, so the next open() can rebuild from the same
        // configuration; setting dirty makes that open() actually do it.
        keyStoreFiles.clear();
        keyCertInfos.clear();
        dirty = true;
    }

    /**
     * Despite the name, the cipher is initialised in ENCRYPT_MODE with the private key, and the
     * whole input is processed in one doFinal call. signData depends on this mode for its fallback
     * branch.
     */
    protected byte[] rsaDecrypt(PrivateKey privateKey, byte[] encrypted, String algorithm) throws Exception {
        Cipher pkcsCipher = Cipher.getInstance(algorithm);
        pkcsCipher.init(Cipher.ENCRYPT_MODE, privateKey);
        return pkcsCipher.doFinal(encrypted);
    }


    /**
     * Compares the encoded certificate stored under each store's chosen alias with slotCert's
     * bytes and returns the first store that matches. It returns null when none matches, and it
     * fails on a null keyStores before the first open().
     */
    protected KeyStore findKeyStoreFor(KeyCertInfo slotCert) throws Exception {
        for (KeyStore keyStore : keyStores) {
            // Pobieram alias klucza
            X509Certificate cert = (X509Certificate) keyStore.getCertificate(findAlias(keyStore));

            if (bytesEqual(cert.getEncoded(), slotCert.getCert())) {
                return keyStore;
            }
        }
        return null;
    }

    /**
     * Returns aliasName when the store contains it, otherwise the first alias in the store's
     * enumeration order. With several aliases, that order, which depends on the KeyStore
     * implementation, decides which entry is used.
     */
    protected String findAlias(KeyStore keyStore) throws KeyStoreException {
        if (keyStore.containsAlias(aliasName))
            return aliasName;
        Enumeration aliases = keyStore.aliases();
        if (!(aliases.hasMoreElements())) {
            // Resetting the preferred alias before throwing means later calls pass null to
            // containsAlias.
            aliasName = null;
            throw new KeyStoreException(strings[13]);
        }

        return (String) aliases.nextElement();
    }

    /**
     * Tests for a certificate bag, not a key bag: the result is true only when no CERT_BAG appears
     * in any plain DATA safe. Encrypted safes are not examined, and decoding errors are thrown to
     * the caller.
     */
    private boolean lacksKeyBag(KeyStoreSource keyStoreFile) throws InvalidBERException, IOException {
        boolean lacksKeyBag = true;
        try (InputStream is = new BufferedInputStream(keyStoreFile.openStream())) {
            PFX.Template bis = new PFX.Template();
            PFX pfx = (PFX) bis.decode(is);
            org.mozilla.jss.asn1.SEQUENCE authSafe = pfx.getAuthSafes().getSequence();
            // The outer loop condition stops the scan of later safes once a certificate bag is
            // found; the inner break stops the scan of bags in the current safe.
            for (int j = 0; j < authSafe.size() && lacksKeyBag; j++) {
                org.mozilla.jss.pkcs7.ContentInfo ci = (org.mozilla.jss.pkcs7.ContentInfo) authSafe.elementAt(j);
                if (ci != null && ci.getContentType().equals(org.mozilla.jss.pkcs7.ContentInfo.DATA)) {
                    OCTET_STRING omd_os = (OCTET_STRING) ci.getInterpretedContent();
                    org.mozilla.jss.asn1.SEQUENCE authSafeIn = (org.mozilla.jss.asn1.SEQUENCE) org.mozilla.jss.asn1.ASN1Util.decode(new SEQUENCE.OF_Template(SafeBag.getTemplate()),
                            omd_os.toByteArray());
                    if (authSafeIn != null) {
                        for (int bagIndex = 0; bagIndex < authSafeIn.size(); bagIndex++) {
                            SafeBag sa = (SafeBag) authSafeIn.elementAt(bagIndex);
                            if (sa.getBagType().equals(SafeBag.CERT_BAG)) {
                                lacksKeyBag = false;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return lacksKeyBag;
    }

    /**
     * A source that has a certificate bag yields one entry bound to the certificate under its
     * chosen alias. A source without one yields a locked entry for each certificate or key alias.
     * Any listed checked exception is printed and ends the loop, and the entries gathered so far
     * are returned with keyStores left unchanged.
     */
    protected List<KeyCertInfo> loadKeyCertInfos() throws ProviderException {
        List<KeyCertInfo> results = new ArrayList<>();
        try {
            List<KeyStore> tmpKeyStores = new ArrayList<KeyStore>();
            for (KeyStoreSource keyStoreFile : keyStoreFiles) {
                // The source is opened twice, once for this structure check and once by
                // loadKeyStore.
                boolean lacksKeyBag = lacksKeyBag(keyStoreFile);
                // Wczytywanie key store
                KeyStore store = keyStoreFile.loadKeyStore(this.password);

                if (!lacksKeyBag) {
                    // Pobieram certyfikat (pierwszy najlepszy)
                    X509Certificate cert = (X509Certificate) store.getCertificate(findAlias(store));

                    // A null certificate under the chosen alias skips the source after printing a
                    // message, and no store is added for it.
                    if (cert == null) {
                        System.out.println(strings[34] + keyStoreFile.toString() + strings[39]);
                        continue;
                    }

                    // INT. For now I assume we have single key/cert pair in the
                    // file,
                    // as (I believe) PKCS12 files always has.
                    // So, just create new KeyCertInfo in set.
                    KeyCertInfo kci = new KeyCertInfo();

                    // File-based entries carry slot ID -1 and no cert ID; the slot name is the
                    // value that findKeyStore later matches.
                    kci.setSlotID(-1L);
                    kci.setCert(cert.getEncoded());
                    kci.setCertID(null);
                    kci.setSlotName(keyStoreFile.getName());
                    kci.setPrivateProvider(this);
                    kci.setCertOrigin(strings[41]);

                    // add cert info to a list of results
                    results.add(kci);

                    // Adding one store per returned entry keeps keyStores the same length and
                    // order as the results.
                    tmpKeyStores.add(store);
                } else {
                    // Collections.list copies the enumeration into a list so it can be walked with
                    // a for-each loop.
                    Enumeration<String> aliases = store.aliases();
                    for (String alias : Collections.list(aliases)) {
                        if (store.isCertificateEntry(alias) || store.isKeyEntry(alias)) {
                            KeyCertInfo kci2 = new KeyCertInfo();
                            kci2.setSlotID(-1L);
                            // The alias is stored as bytes in the platform default charset;
                            // bindCertificate turns them back into a String with the same default.
                            kci2.setCertID(alias.getBytes());
                            kci2.setSlotName(keyStoreFile.getName());
                            // Locked entries get the locked provider and no certificate.
                            // loadPrivateKey and generateKey branch on hasLockedPrivateprovider to
                            // reload such sources with the user's password.
                            kci2.setLockedPrivateProvider(this);
                            kci2.setLocked(true);
                            kci2.setCertOrigin(strings[31]);

                            // add cert info to a list of results
                            results.add(kci2);

                            tmpKeyStores.add(store);
                        }
                    }
                }
            }

            this.keyStores = new KeyStore[tmpKeyStores.size()];
            tmpKeyStores.toArray(this.keyStores);

        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidBERException e) {
            e.printStackTrace();
        }

        return results;
    }

    @Override
    public boolean bindCertificate(char[] pin, KeyCertInfo kci) {
        try {
            KeyStore keyStore = findKeyStore(kci.getSlotName()).loadKeyStore(pin);

            // Dlaczego pobieram alias? Bo w plikach moze byc wiele aliasow, nie wiemy, na jakim nam zalezy :)
            X509Certificate cert = (X509Certificate) keyStore.getCertificate(new String(kci.getCertID()));
            kci.setSlotID(-1L);
            kci.setCert(cert.getEncoded());
            kci.setCertID(null);
            kci.setPrivateProvider(this);

            return true;

        } catch (Exception e) {
            return false;
        }
    }

    private PrivateKey loadPrivateKey(KeyCertInfo slotCert, PasswordContainer provider)
            throws ProviderException, PasswordException {
        // Loop until a key is recovered: UnrecoverableKeyException clears the stored password and
        // asks again with isRetry set, while every other failure ends the loop with an exception.
        boolean isRetry = false;
        while (true) {
            try {

                char[] pass = provider.getPassword(slotCert, isRetry);

                KeyStore keystore = null;

                // For a locked entry, the source is reloaded with the user's password and must
                // hold the same certificate under its chosen alias. A wrong store password fails
                // the load with an exception that the generic handler turns into
                // ProviderException, without a retry.
                if (slotCert.hasLockedPrivateprovider()) {
                    keystore = findKeyStore(slotCert.getSlotName()).loadKeyStore(pass);
                    X509Certificate cert = (X509Certificate) keystore.getCertificate(findAlias(keystore));
                    if (!bytesEqual(cert.getEncoded(), slotCert.getCert())) {
                        throw new ProviderException(strings[48] + slotCert.getSlotName() + strings[30]);
                    }
                } else {
                    // For a bound entry, the store loaded at open() is used; a certificate match
                    // is required.
                    keystore = findKeyStoreFor(slotCert);
                }

                // The same password that opened the store is used to recover the key.
                return (PrivateKey) keystore.getKey(findAlias(keystore), pass);
            } catch (KeyStoreException e) {
                throw new ProviderException(e.getMessage());
            } catch (NoSuchAlgorithmException e) {
                throw new ProviderException(e.getMessage());
            } catch (UnrecoverableKeyException e) {
                provider.clearPassword(slotCert);
                isRetry = true;
            } catch (FileNotFoundException e) {
                throw new ProviderException(e.getMessage());
            } catch (PasswordException e) {
                // PasswordException is rethrown before the generic handler so that it is not
                // wrapped as ProviderException.
                throw e;
            } catch (Exception e) {
                throw new ProviderException(e.getMessage());
            }
        }
    }

    @Override
    public boolean isHardware() {
        return false;
    }

    @Override
    public boolean hasPrivateKey(KeyCertInfo KeyCertInfo) {
        // The answer is true for every entry, whatever its state.
        return true;
    }

    /**
     * A null argument keeps the current list but still sets dirty, which forces a rebuild on the
     * next open(). The list elements are copied into this object's own list.
     */
    public synchronized void setUris(List<URI> uris) {
        if (uris != null) {
            this.uris.clear();
            this.uris.addAll(uris);
        }
        dirty = true;
    }

    public synchronized void setTrustedCerts(List<byte[]> trustedCerts) {
        if (trustedCerts != null) {
            this.trustedCerts.clear();
            this.trustedCerts.addAll(trustedCerts);

        }
        dirty = true;
    }

    public static String getProviderName() {
        return providerName;
    }

    /**
     * Absolute URIs go through File(URI), which accepts only the file scheme. Relative ones use
     * the raw path, so percent escapes stay as they are and the path is resolved against the
     * working directory.
     */
    protected boolean isDirectoryUri(URI uri) {
        File file;
        if (uri.isAbsolute()) {
            file = new File(uri);
        } else {
            file = new File(uri.getRawPath());
        }
        return file.isDirectory();
    }

    /**
     * The trial load only checks that the source can be opened with the password. The loaded
     * KeyStore is discarded, and only the source is remembered, which is why loadKeyCertInfos
     * loads it again.
     */
    protected void loadKeyStoreFile(KeyStoreSource keyStoreFile, char[] password) {
        try {
            keyStoreFile.loadKeyStore(password);
            // tak nie pytam o klucze, tylko zapamietuje sama nazwe pliku
            if (!keyStoreFiles.contains(keyStoreFile)) {
                keyStoreFiles.add(keyStoreFile);
            }
        } catch (FileNotFoundException e) {
            // moze byc!
            System.out.println(keyStoreFile.toString() + strings[9]);
            // Missing files are expected for fallback candidates, so they are only printed and the
            // source is not added.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists files only, without recursion, whose absolute path upper-cased ends with the suffix
     * from the table. A relative URI or a non-directory gives an empty array.
     */
    protected URI[] listKeyFiles(URI uri) {
        List<URI> list = new ArrayList<URI>();
        if (uri.isAbsolute()) {
            File dir = new File(uri);
            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                for (int index = 0; index < files.length; index++) {
                    if (files[index].isFile()) {
                        if (files[index].getAbsolutePath().toUpperCase().endsWith(strings[44]))
                            list.add(files[index].toURI());
                    }
                }
            }
        }

        return (URI[]) list.toArray(new URI[list.size()]);
    }

    protected URI[] fallbackUris(URI uri) {
        // Builds three candidates in order: under the jar directory, under the directory named by
        // a system property, and relative to the working directory. Any failure is printed and
        // yields an empty array, so the relative URI is then ignored by open().
        System.out.println(strings[8]);

        try {
            File prefFile = new File(getJarDirectory(), uri.getPath());
            File tmpFile = new File(System.getProperty(strings[32]), uri.getPath());
            File altFile = new File(uri.getPath());

            List<URI> lst = new ArrayList<URI>();
            lst.add(prefFile.toURI());
            lst.add(tmpFile.toURI());
            lst.add(altFile.toURI());

            return lst.toArray(new URI[lst.size()]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new URI[0];
    }

    /**
     * Takes the code source location of this class as an absolute path. When that path ends with
     * the suffix from the table, the last path segment is cut off, trying '/' first and then '\',
     * so a matching a/b/c becomes a/b.
     */
    protected String getJarDirectory() throws URISyntaxException {
        ProtectionDomain protectionDomain = PkcsProvider.class.getProtectionDomain();
        CodeSource codeSource = protectionDomain.getCodeSource();
        URL location = codeSource.getLocation();
        URI uri = new URI(location.toString());
        String fpath = new File(uri.getPath()).getAbsolutePath();
        if (fpath.endsWith(strings[20])) {
            int index = fpath.lastIndexOf('/');
            if (index == -1)
                index = fpath.lastIndexOf('\\');
            fpath = fpath.substring(0, index);
        }
        return fpath;
    }

    @Override
    public ProviderSettings generateKey(KeyCertInfo info, PasswordContainer provider) throws ProviderException, PasswordException {
        ProviderSettings result = new ProviderSettings();
        byte[] requestBytes = null;
        SupportedDigestAlgorithm digestAlgorithm = Settings.getInstance().getAlgorithms().getDigestAlgorithm();
        SupportedSignatureAlgorithm signatureAlgorithm = SupportedSignatureAlgorithm.forDigestAlgorithm(digestAlgorithm);

        boolean isRetry = false;
        while (true) {
            PrivateKey privateKey = null;
            char[] pass;
            try {
                pass = provider.getPassword(info, isRetry);

                KeyStore keyStore = KeyStore.getInstance(strings[17]);
                if (info.hasLockedPrivateprovider()) {
                    // Here the slot name is parsed as a file URI, unlike loadPrivateKey, which
                    // looks the name up among the loaded sources. A name that is not a valid file
                    // URI ends in the generic handler as ProviderException.
                    FileInputStream cardFile = new FileInputStream(new File(new URI(info.getSlotName())));
                    keyStore.load(cardFile, pass);
                    cardFile.close();
                    X509Certificate cert = (X509Certificate) keyStore.getCertificate(findAlias(keyStore));
                    if (!bytesEqual(cert.getEncoded(), info.getCert())) {
                        throw new ProviderException(strings[36] + info.getSlotName() + strings[7]);
                    }
                } else {
                    keyStore = findKeyStoreFor(info);
                }

                privateKey = (PrivateKey) keyStore.getKey(findAlias(keyStore), pass);
            } catch (KeyStoreException e) {
                throw new ProviderException(e.getMessage());
            } catch (NoSuchAlgorithmException e) {
                throw new ProviderException(e.getMessage());
            } catch (UnrecoverableKeyException e) {
                // Instead of clearPassword, the container is updated twice through
                // setPasswordValidity before the password is asked for again with isRetry set.
                provider.setPasswordValidity(info, null, null);
                provider.setPasswordValidity(info, null, 0);
                isRetry = true;
                continue;
            } catch (FileNotFoundException e) {
                throw new ProviderException(e.getMessage());
            } catch (PasswordException e) {
                throw e;
            } catch (Exception e) {
                throw new ProviderException(e.getMessage());
            }

            try {
                KeyPairGenerator kpg = KeyPairGenerator.getInstance(strings[28]);
                kpg.initialize(2048);

                KeyPair pair = kpg.generateKeyPair();

                PublicKey pubKey = pair.getPublic();
                PrivateKey privKey = pair.getPrivate();

                Name pa = info.getCertDecoded().getInfo().getSubject();
                // The request info pairs the newly generated public key with the subject and
                // extensions of the existing certificate.
                org.mozilla.jss.pkcs10.CertificationRequestInfo env = CmsUtils.createEnvelope(new SubjectPublicKeyInfo(pubKey), pa,
                        info.getCertDecoded().getInfo().getExtensions());

                // Get Data
                ByteArrayOutputStream verifyOS = new ByteArrayOutputStream();

                env.encode(verifyOS);

                // * Generate Digest
                PublicProvider pp = new PublicProvider();
                // The digest is computed over the DER encoding of the request info with the
                // algorithm configured in Settings.
                byte[] digest = pp.hashMessage(verifyOS.toByteArray(), digestAlgorithm);

                // * Encrypted
                ByteArrayOutputStream encryptOS = new ByteArrayOutputStream();
                OCTET_STRING omd = new OCTET_STRING(digest);

                // The digest is wrapped in a DigestInfo whose algorithm identifier has NULL
                // parameters. This encoded structure is what the new private key processes below.
                AlgorithmIdentifier algid = new AlgorithmIdentifier(digestAlgorithm.getOid(),
                        new NULL());

                org.mozilla.jss.pkix.cms.DigestInfo omdInfo = new org.mozilla.jss.pkix.cms.DigestInfo(algid, omd);
                omdInfo.encode(encryptOS);

                CK_MECHANISM mechanism = new CK_MECHANISM();
                mechanism.mechanism = 1L;
                mechanism.pParameter = null;

                Cipher pkcsCipher = Cipher.getInstance(strings[45]);
                pkcsCipher.init(Cipher.ENCRYPT_MODE, privKey);

                byte[] digestEncoded = pkcsCipher.doFinal(encryptOS.toByteArray());

                // Sign Data
                ByteArrayOutputStream contentInfoOS = new ByteArrayOutputStream();

                // The signature algorithm OID is derived from the configured digest algorithm, so
                // the request states the same algorithm that produced the digest.
                CmsUtils.buildContentInfo(env, digestEncoded,
                        signatureAlgorithm.getOid()).a(contentInfoOS);

                requestBytes = contentInfoOS.toByteArray();

                KeyStore ks = KeyStore.getInstance(strings[31]);
                // A null stream initializes an empty store, which then holds the new private key
                // under the empty alias with the existing certificate as its only chain element.
                ks.load(null);

                CertificateFactory cf = CertificateFactory.getInstance(strings[25]);
                Certificate ce = cf.generateCertificate(new ByteArrayInputStream(info.getCert()));
                ks.setKeyEntry("", privKey, pass, new Certificate[]{ce});

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ks.store(bos, pass);

                // Bundle fields: the public-key slot holds the encoded request info, the
                // private-key slot holds the signature bytes, and the certificate slot holds the
                // serialized key store. importCertFiles reads them back in the same arrangement.
                KeyBundle kb = new KeyBundle();
                kb.setPublicKey(verifyOS.toByteArray());
                kb.setPrivateKey(digestEncoded);

                // With no configured URIs this throws IndexOutOfBoundsException, which is caught
                // and printed below, and the request bytes are still returned.
                File file1 = new File(uris.get(0));
                byte[] bookBytes = bos.toByteArray();
                kb.setAlias(file1.getName());
                kb.setCertificate(bookBytes);
                // The exportable flag is copied from info.isLocked(). importCertFiles uses it to
                // decide whether the stored key store is loaded with the password or without one.
                kb.setExportable(info.isLocked());

                File file = new File(getEnvKeyDirectory(),
                        buildFileName(info.getCertDecoded()));

                try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file))) {
                    oos.writeObject(kb);
                }

            } catch (Exception e1) {
                e1.printStackTrace();
            }

            result.setData(requestBytes);
            return result;
        }
    }

    @Override
    public boolean isCardInReader() throws ProviderException {
        // No card reader applies to file-based key stores, so every call fails with
        // ProviderException.
        throw new ProviderException(strings[4]);
    }

    @Override
    public byte[] decryptKey(byte[] encKey, KeyCertInfo info, PasswordContainer provider) throws ProviderException, PasswordException {
        try {
            // The same password loop as signing finds the key; the cipher named in the table then
            // decrypts the whole input in one call, and every failure is rethrown as
            // ProviderException with only its message.
            PrivateKey privateKey = loadPrivateKey(info, provider);
            Cipher pkcsCipher = Cipher.getInstance(strings[1]);
            pkcsCipher.init(Cipher.DECRYPT_MODE, privateKey);
            return pkcsCipher.doFinal(encKey);
        } catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
    }

    /**
     * Path of the PFX last written by importCertFiles. Each call resets it to the "" literal, and
     * the final check compares it by reference; that works because the reset assigns the same
     * literal instance.
     */
    private String lastOutputPath = "";

    public String getLastOutputPath() {
        return lastOutputPath;
    }

    /**
     * Return codes: 0 means a PFX was written, 2 means no bundle qualified, and 3 means a listed
     * checked exception. ProviderException and PasswordException propagate to the caller. The scan
     * stops at the first bundle whose signature verifies against slotCert's certificate.
     */
    public int importCertFiles(KeyCertInfo slotCert, PasswordContainer provider) throws PasswordException, ProviderException {
        try {
            lastOutputPath = "";

            // The parsed certificate supplies both the friendly name and the local key ID of the
            // output PFX.
            Certificate cert = CertificateFactory.getInstance(strings[21])
                    .generateCertificate(new ByteArrayInputStream(slotCert.getCert()));

            // Do weryfikacji uzywamy zarowno sha1 jak i sha256
            PublicProvider pp = new PublicProvider();

            boolean isRetry = false;

            // pliki kluczy z obu katalogow
            File[] matchingFiles = new File(getEnvKeyDirectory()).listFiles();
            ArrayList<File> matchingFileList = new ArrayList<File>();
            if (matchingFiles != null) {
                for (int i = 0; i < matchingFiles.length; i++) {
                    matchingFileList.add(matchingFiles[i]);
                }
            }
            matchingFiles = new File(getKeyDirectory()).listFiles();
            if (matchingFiles != null) {
                for (int i = 0; i < matchingFiles.length; i++) {
                    matchingFileList.add(matchingFiles[i]);
                }
            }
            matchingFiles = matchingFileList.toArray(new File[matchingFileList.size()]);

            Calendar cal = Calendar.getInstance();
            // Despite the variable name, the cutoff is two months before now: a bundle modified
            // six weeks ago is considered, and one modified ten weeks ago is skipped.
            cal.add(Calendar.MONTH, -2);
            Date yesterday = cal.getTime();

            search:
            for (int i = 0; matchingFiles != null && i < matchingFiles.length; i++) {

                // Only plain files whose extension equals the bundle label, ignoring case, are
                // read.
                if (!matchingFiles[i].isDirectory() && FileUtil.getExtension(matchingFiles[i])
                        .equalsIgnoreCase(KeyBundle.getLabel())) {

                    Date lastModified = new Date(matchingFiles[i].lastModified());

                    System.out.println(strings[18] + matchingFiles[i].getAbsolutePath() + strings[0]
                            + lastModified.toGMTString());


                    if (lastModified.after(yesterday)) {

                        System.out.println(strings[11] + matchingFiles[i].getAbsolutePath());

                        // ------------------------------------------------------------
                        // Key values
                        byte[] encryptedData = null;
                        byte[] digestData = null;
                        byte[] certData = null;

                        byte[] fileData = FileUtil.loadFile(matchingFiles[i]);

                        KeyBundle skb;
                        try {
                            skb = KeyBundle.read(new ByteArrayInputStream(fileData));
                            encryptedData = skb.getPrivateKey();
                            digestData = skb.getPublicKey();
                            certData = skb.getCertificate();
                        } catch (InvalidClassException ice) {
                            System.out.println(strings[6]);
                            // When deserialization fails with InvalidClassException, the bytes at
                            // fixed offsets 38 to 45, 52 and 74 are overwritten and the bundle is
                            // read again. A file shorter than 75 bytes would throw here, and after
                            // this second read the certificate and public-key fields are used in
                            // swapped roles.
                            fileData[38] = -63; // 0xc1
                            fileData[39] = -56; // 0xc8
                            fileData[40] = 29; // 0x1d
                            fileData[41] = -58; // 0xc6
                            fileData[42] = 68; // 0x44
                            fileData[43] = 15; // 0x0f
                            fileData[44] = 52; // 0x34
                            fileData[45] = 22; // 0x16
                            fileData[52] = 100; // 0x64
                            fileData[74] = 98; // 0x62
                            skb = KeyBundle.read(new ByteArrayInputStream(fileData));
                            encryptedData = skb.getPrivateKey();
                            digestData = skb.getCertificate();
                            certData = skb.getPublicKey();
                        }


                        // sprawdzam, czy to jest dobrze zaczytana para klucza
                        boolean verified = false;
                        // Checks that the private-key slot holds a signature over the public-key
                        // slot made by slotCert's key. SHA-256 is tried only when the SHA-1 check
                        // throws, not when it returns false.
                        try {
                            verified = pp.verifySignature(digestData, encryptedData,
                                    SupportedSignatureAlgorithm.SHA1withRSA, slotCert.getCertDecoded());
                        } catch (Throwable ex) {
                            System.out.println(strings[3] + ex.getMessage());
                            try {
                                verified = pp.verifySignature(digestData, encryptedData,
                                        SupportedSignatureAlgorithm.SHA2_256withRSA, slotCert.getCertDecoded());
                            } catch (Throwable ex2) {
                                System.out.println(strings[5] + ex2.getMessage());
                            }
                        }

                        // Importujemy to co odszyfrowane
                        if (verified) {
                            System.out.println(strings[29] + matchingFiles[i].getAbsolutePath());
                            // odczytuje klucz z pliku
                            PrivateKey privateKey = null;
                            char[] pass;
                            KeyStore ks = KeyStore.getInstance(strings[46]);

                            // The password loop retries only on UnrecoverableKeyException. A wrong
                            // store password makes the load fail and ends in the generic handler
                            // as ProviderException.
                            while (true) {
                                try {
                                    pass = provider.getPassword(slotCert, isRetry);

                                    ByteArrayInputStream certInput = new ByteArrayInputStream(certData);
                                    // Bundles not marked exportable load their stored key store
                                    // without a password, but the key itself is still recovered
                                    // with the password.
                                    if (skb.isExportable()) {
                                        ks.load(certInput, pass);
                                    } else {
                                        // jak ma pojsc bez hasla . jak nie ma to ...
                                        ks.load(certInput, null);
                                    }

                                    privateKey = (PrivateKey) ks.getKey(findAlias(ks), pass);

                                    break;

                                } catch (KeyStoreException e) {
                                    throw new ProviderException(e.getMessage());
                                } catch (NoSuchAlgorithmException e) {
                                    throw new ProviderException(e.getMessage());
                                } catch (UnrecoverableKeyException e) {
                                    provider.clearPassword(slotCert);
                                    isRetry = true;
                                } catch (FileNotFoundException e) {
                                    throw new ProviderException(e.getMessage());
                                } catch (PasswordException e) {
                                    throw e;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    throw new ProviderException(e.getMessage());
                                }
                            }
                            // The local key ID derived from the certificate is placed in both
                            // bags, which links the key and the certificate inside the PFX.
                            byte[] encoded = SafeBag.getLocalKeyIDFromCert(cert.getEncoded());
                            String alias = getCertAlias(cert);

                            SafeBag msi = SafeBag.createCertBag(org.mozilla.jss.asn1.ASN1Util.encode(new OCTET_STRING(cert.getEncoded())), alias, encoded);

                            SEQUENCE mainSeq = new SEQUENCE();
                            mainSeq.addElement(msi);

                            Password pawd = new Password(pass);
                            // The private key is re-encoded as PrivateKeyInfo and placed in a bag
                            // encrypted with the same password that unlocked it.
                            SafeBag ski = SafeBag.createEncryptedPrivateKeyBag((PrivateKeyInfo) org.mozilla.jss.asn1.ASN1Util.decode(PrivateKeyInfo.getTemplate(), privateKey.getEncoded()), alias, encoded,
                                    pawd);
                            SEQUENCE shrSafes = new SEQUENCE();
                            shrSafes.addElement(ski);

                            org.mozilla.jss.pkcs12.AuthenticatedSafes p12Safe = new org.mozilla.jss.pkcs12.AuthenticatedSafes();
                            p12Safe.addSafeContents(mainSeq);
                            p12Safe.addSafeContents(shrSafes);
                            PFX pfx = new PFX(p12Safe);
                            // The MAC is computed with the same password and 200 iterations, so
                            // the output opens with the password that unlocked the bundle.
                            pfx.computeMacData(pawd, null, 200);

                            byte[] out = org.mozilla.jss.asn1.ASN1Util.encode(pfx);
                            // Zapisuje do pliku
                            String outputAlias = getEnvKeyDirectory() + strings[26] + skb.getAlias();
                            try (FileOutputStream fos = new FileOutputStream(new File(outputAlias))) {
                                fos.write(out);
                            }

                            lastOutputPath = outputAlias;
                            System.out.println(strings[33] + lastOutputPath);
                            // The labelled break stops the whole directory scan after the first
                            // successful import.
                            break search;
                        }
                    }
                }
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return 3;
        } catch (InvalidBERException e) {
            e.printStackTrace();
            return 3;
        } catch (CertificateException e) {
            e.printStackTrace();
            return 3;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return 3;
        } catch (IOException e) {
            e.printStackTrace();
            return 3;
        } catch (KeyStoreException e) {
            e.printStackTrace();
            return 3;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return 3;
        } catch (DigestException e) {
            e.printStackTrace();
            return 3;
        } catch (org.mozilla.jss.crypto.TokenException e) {
            e.printStackTrace();
            return 3;
        } catch (ProviderException e) {
            throw e;
        }

        if (lastOutputPath == "") {
            return 2;
        }
        return 0;
    }

    @Override
    public ProviderSettings createCertRequest(KeyCertInfo info, PasswordContainer provider)
            throws ProviderException, PasswordException, KeyGenerationException {
        ProviderSettings result = new ProviderSettings();
        SupportedDigestAlgorithm digestAlgorithm = Settings.getInstance().getAlgorithms().getDigestAlgorithm();

        SupportedSignatureAlgorithm signatureAlgorithm = SupportedSignatureAlgorithm.forDigestAlgorithm(digestAlgorithm);

        try {
            org.mozilla.jss.pkix.cert.Certificate cert = info.getCertDecoded();

            Name pa = cert.getInfo().getSubject();

            // Generate Envelope
            PublicProvider pp = new PublicProvider();
            org.mozilla.jss.pkcs10.CertificationRequestInfo env = CmsUtils.createEnvelope(cert.getInfo().getSubjectPublicKeyInfo(), pa,
                    cert.getInfo().getExtensions());

            // Get data
            ByteArrayOutputStream verifyOS = new ByteArrayOutputStream();
            env.encode(verifyOS);

            // Generate Digest
            byte[] digest = pp.hashMessage(verifyOS.toByteArray(), digestAlgorithm);

            // Sign Data
            byte[] signedHash = info.getPrivateProvider().signData(digest, digestAlgorithm, info, provider);
            ByteArrayOutputStream contentInfoOS = new ByteArrayOutputStream();

            CmsUtils.buildContentInfo(env, signedHash,
                    signatureAlgorithm.getOid()).a(contentInfoOS);

            result.setData(contentInfoOS.toByteArray());

            File file1 = new File(uris.get(0));
            FileInputStream is = new FileInputStream(file1);

            // The buffer is sized by available() and filled by a single read call; the bytes
            // become the bundle's certificate field.
            byte[] bookBytes = new byte[is.available()];
            is.read(bookBytes);
            is.close();

            // The result of isCertChainFile is stored as the exportable flag, so importCertFiles
            // loads the copied file with the password only when that check returned true.
            boolean isRSA = isCertChainFile(file1.toURI());
            KeyBundle kb = new KeyBundle();
            kb.setPublicKey(verifyOS.toByteArray());
            kb.setPrivateKey(signedHash);
            kb.setCertificate(bookBytes);
            kb.setAlias(file1.getName());
            kb.setExportable(isRSA);

            File file = new File(getEnvKeyDirectory(), buildFileName(cert));

            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
            oos.writeObject(kb);
            oos.close();
        } catch (IOException ioe) {
            throw new ProviderException(ioe.getMessage());
        }

        return result;
    }

    /**
     * Decides from the first bag of the first plain DATA safe: true unless that bag is a
     * certificate bag. An empty safe, a file with no DATA safe, or any failure also gives true.
     * For example, a file whose first plain safe starts with a key bag gives true, and one
     * starting with a certificate bag gives false.
     */
    private boolean isCertChainFile(URI uri) {

        boolean isCert = true;
        try {
            KeyStore ks = KeyStore.getInstance(strings[46]);
            try (InputStream is = new BufferedInputStream(
                    new FileInputStream(new File(uri)))) {
                PFX.Template bis = new PFX.Template();
                PFX pfx = (PFX) bis.decode(is);

                org.mozilla.jss.asn1.SEQUENCE authSafe = pfx.getAuthSafes().getSequence();
                for (int j = 0; j < authSafe.size(); j++) {
                    org.mozilla.jss.pkcs7.ContentInfo ci = (org.mozilla.jss.pkcs7.ContentInfo) authSafe.elementAt(j);
                    if (ci != null && ci.getContentType().equals(org.mozilla.jss.pkcs7.ContentInfo.DATA)) {
                        OCTET_STRING omd_os = (OCTET_STRING) ci.getInterpretedContent();
                        org.mozilla.jss.asn1.SEQUENCE authSafeIn = (org.mozilla.jss.asn1.SEQUENCE) org.mozilla.jss.asn1.ASN1Util.decode(
                                new SEQUENCE.OF_Template(SafeBag.getTemplate()), omd_os.toByteArray());
                        // only the first bag of the first data content decides
                        if (authSafeIn.size() > 0) {
                            SafeBag sa = (SafeBag) authSafeIn.elementAt(0);
                            isCert = !sa.getBagType().equals(SafeBag.CERT_BAG);
                        }
                        return isCert;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isCert;
    }

    /*
     * Returns the key directory, creating it when missing
     * */
    private String getKeyDirectory() {
        // The directory is the value of a system property followed by a suffix from the table.
        // mkdir creates only the last path component and its result is ignored, and
        // importCertFiles copes with a directory that cannot be listed.
        File ikeyDir = new File(System.getProperty(strings[23]) + strings[37]);

        if (!ikeyDir.exists()) {
            ikeyDir.mkdir();
        }

        return ikeyDir.getPath();
    }

    /**
     * Splits the subject DN string on a separator from the table, keeping trailing empty parts,
     * and returns the element that follows the first one equal to a marker string. For parts [A,
     * marker, B] the result is B. When there is no marker the result is the empty string.
     */
    private String getCertAlias(Certificate cert) {
        X509Certificate x509 = (X509Certificate) cert;

        String rdn = x509.getSubjectDN().getName();
        String certAlias = "";
        String splitBy = strings[12];
        String[] rdnElements = rdn.split(splitBy, -1);
        for (int i = 0; i < rdnElements.length; i++) {
            if (rdnElements[i].equals(strings[27])) {
                certAlias = rdnElements[i + 1];
                break;
            }
        }
        return certAlias;
    }

    /*
     * Returns the key directory under the environment path, creating it when missing
     * */
    private String getEnvKeyDirectory() {
        // An unset variable gives null, and string concatenation then turns it into the text
        // "null" at the start of the path.
        String profile = System.getenv(strings[40]);

        File kolKeyDir = new File(profile + strings[43]);

        if (!kolKeyDir.exists()) {
            kolKeyDir.mkdir();
        }

        return kolKeyDir.getPath();
    }

    /*
     * Builds the key bundle file name from the issuer digest and a timestamp
     * */
    private String buildFileName(org.mozilla.jss.pkix.cert.Certificate cert) {
        PublicProvider pp = new PublicProvider();

        String fName = null;

        try {
            // The digest is SHA-1 over the bytes of the string returned by the subject's d(), so
            // names depend on the subject, not the issuer. The result is hex digest, then the
            // class-load timestamp, then the bundle label, or null if hashing fails.
            byte[] digest = pp.hashMessage(cert.getInfo().getSubject().d().getBytes(),
                    SupportedDigestAlgorithm.SHA1);

            fName = String.valueOf(ByteArrayUtil.toHexString(digest)) + "" + calendar.getTimeInMillis() + ""
                    + KeyBundle.getLabel();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return fName;
    }

    /***********************************************************************************************
     * Compares two byte arrays; a null array never matches.
     */
    private static boolean bytesEqual(byte[] array1, byte[] array2) {

        if (array1 == null || array2 == null) {
            return false;
        }
        return Arrays.equals(array1, array2);

    }

    /**
     * Manual run: it sets SHA-512 as the digest, points the provider at one path, opens it and
     * writes a request for the first entry to a file. setUris sets dirty, which is what makes
     * open() load anything. setPassword is never called here, so the trial loads use a null
     * password while the container supplies the signing password.
     */
    public static void main(String args[]) throws Exception {
        try (BufferedInputStream is = new BufferedInputStream(
                new FileInputStream(strings[15]))) {
            SupportedDigestAlgorithm sda = SupportedDigestAlgorithm.SHA512;
            Settings.getInstance().getAlgorithms().setDigestAlgorithm(sda);

            String passStr = strings[38];
            PasswordContainer pp = new PasswordContainer(new FixedPasswordContainer(passStr));
            PkcsProvider cp = new PkcsProvider();

            List<URI> uries = new ArrayList<URI>();
            uries.add(new File(strings[19]).toURI());

            cp.setUris(uries);

            cp.open();

            KeyCertInfo kci = cp.getKeyCertList().get(0);
            ProviderSettings key = cp.createCertRequest(kci, pp);

            DataWriter.writeData(new File(strings[16]).toURI(), key.getData());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public TokenRequestBuilder checkDevice() {
        // No device check applies to file key stores, so the result is null.
        return null;
    }

    @Override
    public String getLibraryName() {

        // The library name includes the source name only when exactly one source is loaded; zero
        // or several sources give the default name from the table.
        if (keyStoreFiles == null) {
            return strings[47];
        }
        if (keyStoreFiles.size() == 1) {
            return strings[10] + keyStoreFiles.get(0).toString();
        }
        return strings[47];
    }

    @Override
    public boolean isCloseSessionMode() {
        // Always reports close-session mode, and the setter below ignores its argument.
        return true;
    }

    @Override
    public void setCloseSessionMode(boolean closeSession) {
        // nie trzeba tu interweniowac
    }

    /**
     * Separate from strings: class initialization sets it to a one-element array, and nothing in
     * this class reads it except getStrings.
     */
    private static String[] stringTable;

    public static void setStrings(String[] strings) {
        stringTable = strings;
    }

    public static String[] getStrings() {
        return stringTable;
    }

    /**
     * Table of 49 entries filled once by the static initializer and indexed directly throughout
     * the class.
     */
    private static final String[] strings;

    // Decodes the string table used throughout the class
    static {
        // Each packed string is a chain of segments: the first is 16 chars long, and every later
        // segment's length is the char that directly follows the previous segment. Each char is
        // XORed with the blob key XORed with a mask picked by its position modulo 7. With key 123,
        // position 0 uses 123^26 = 97 and position 1 uses 123^111 = 20.
        String[] decoded = new String[49];
        int count = 0;
        // The public table is set to a one-element array before decoding starts, so getStrings
        // never returns null after class initialization.
        setStrings(new String[1]);
        String[] blobs = {"", ""};
        for (int blobIndex = 0; blobIndex < blobs.length; blobIndex++) {
            String blob = blobs[blobIndex];
            int blobLength = blob.length();
            // The first packed string uses key 123 and the second key 79; for example, 79^26 = 85
            // at position 0.
            int key = blobIndex == 0 ? 123 : 79;
            char partLength = '\u0010';
            int position = -1;
            while (true) {
                // Trace: position starts at -1, becomes 0, and the first segment covers [0, 16).
                // Adding 16 makes position 16; if that is still inside the string, the char there
                // becomes the next length, and the next pass increments position to 17 to skip it.
                position++;
                char[] chars = blob.substring(position, position + partLength).toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 26;
                            break;
                        case 1:
                            mask = 111;
                            break;
                        case 2:
                            mask = 23;
                            break;
                        case 3:
                            mask = 124;
                            break;
                        case 4:
                            mask = 33;
                            break;
                        case 5:
                            mask = 9;
                            break;
                        default:
                            mask = 120;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                // Entries from both packed strings go into one running index, so their order
                // decides each strings[n]. Interning makes equal entries share a single instance.
                decoded[count++] = new String(chars).intern();
                position += partLength;
                // The loop ends when position reaches the end of the string; this means every
                // segment must end exactly at the end or be followed by a length char.
                if (position >= blobLength) {
                    break;
                }
                partLength = blob.charAt(position);
            }
        }
        strings = decoded;
        // The calendar is created here, after the table, so its captured time is the moment of
        // class initialization.
        calendar = Calendar.getInstance();
        providerName = strings[2];
    }
}
