package pl.com.galmelix.crypto.provider.keystore;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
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
import org.mozilla.jss.pkcs12.AuthenticatedSafes;
import org.mozilla.jss.pkcs12.CertBag;
import org.mozilla.jss.pkcs12.PFX;
import org.mozilla.jss.pkcs12.SafeBag;
import org.mozilla.jss.pkcs7.ContentInfo;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderSettings;
import pl.com.galmelix.crypto.provider.KeyStoreSource;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.toolkit.TokenRequestBuilder;
import pl.com.galmelix.transport.DataReader;

public class KeyStoreProvider implements CryptoProvider {
    protected  ArrayList<KeyCertInfo> keyCertList = new ArrayList();
    private String alias = "";
    private List<KeyStoreSource> keyStoreFiles = new ArrayList<KeyStoreSource>();
    private List<URI> keyStoreUris = new ArrayList<URI>();
    private List<byte[]> keyStoreData = new ArrayList<byte[]>();
    protected KeyStore[] keyStores;
    private static String defaultName;
    private boolean needsReload = false;

    private PrivateKey privateKey = null;

    public KeyStoreSource findSlot(String slotName) {
        for (Iterator it = keyStoreFiles.iterator(); it.hasNext();) {
            KeyStoreSource en = (KeyStoreSource) it.next();
            if (slotName.equals(en.getName())) {
                return en;
            }
        }
        return null;
    }

    // the sources are only reloaded after the configured URIs or data changed
    public synchronized void open() throws ProviderException {
        if (!needsReload) {
            return;
        }

        keyStoreFiles.clear();
        keyCertList.clear();

        for (URI kru : keyStoreUris) {
            boolean rendered = false;

            if (kru.isAbsolute()) {
                if (isDirectoryUri(kru)) {
                    for (URI certURI : listCertificateUris(kru)) {
                        addKeyStoreFile(new KeyStoreSource(new File(certURI)));
                    }
                } else {
                    addKeyStoreFile(new KeyStoreSource(new File(kru)));
                }
                rendered = true;
            }

            if (!rendered) {
                for (URI kruCopy : resolveUriCandidates(kru)) {
                    if (isDirectoryUri(kruCopy)) {
                        for (URI certURI : listCertificateUris(kruCopy)) {
                            addKeyStoreFile(new KeyStoreSource(new File(certURI)));
                        }
                    } else {
                        addKeyStoreFile(new KeyStoreSource(new File(kruCopy)));
                    }
                }
            }
        }

        for (byte[] keyStoreRaw : keyStoreData) {
            addKeyStoreFile(new KeyStoreSource(keyStoreRaw));
        }

        keyCertList.addAll(loadKeyCertInfos());
        needsReload = false;
    }


    public void loadPrivateKey(KeyCertInfo key, PasswordContainer psc) throws ProviderException, PasswordException {
        privateKey = getPrivateKey(key ,psc);
    }
    public List<KeyCertInfo> getKeyCertList() {
        return keyCertList;
    }
    public PrivateKey getPrivateKey(KeyCertInfo searchedKeyCertInfo, PasswordContainer psc) throws ProviderException, PasswordException {

        KeyStore keyStore = null;
        boolean nextTry = false;

        for (;;) {
            try {
                char[] pw = psc.getPassword(searchedKeyCertInfo, nextTry);
                if (searchedKeyCertInfo.hasLockedPrivateprovider()) {
                    KeyStoreSource en = findSlot(searchedKeyCertInfo.getSlotName());
                    keyStore = en.loadKeyStore(pw); // load the right KeyStore
                    X509Certificate c = (X509Certificate) keyStore.getCertificate(getCertAlias(keyStore));

                    if (!equalBytes(c.getEncoded(), searchedKeyCertInfo.getCert())) {
                        throw new ProviderException(messages[2] + searchedKeyCertInfo.getSlotName() + messages[4]);
                    }
                } else {
                    keyStore = findKeyStore(searchedKeyCertInfo); // guess the right KeyStore
                }

                Key key = keyStore.getKey(getCertAlias(keyStore), pw); // load the right PrivateKey
                return (PrivateKey) key;

            } catch (KeyStoreException e) {
                throw new ProviderException(e.getMessage());
            } catch (NoSuchAlgorithmException e) {
                throw new ProviderException(e.getMessage());
            } catch (UnrecoverableKeyException e) {
                nextTry = true;
                psc.clearPassword(searchedKeyCertInfo);
            } catch (FileNotFoundException e) {
                throw new ProviderException(e.getMessage());
            } catch (PasswordException e) {
                throw e;
            } catch (Exception e) {
                throw new ProviderException(e.getMessage());
            }
        }
    }

    public byte[] signData(byte[] data, SupportedDigestAlgorithm digestAlgo, KeyCertInfo keycertinfo,  PasswordContainer psc) throws ProviderException, PasswordException {

        String encString = messages[8];
        byte[] ret = null;

        try {
            ret = encryptWith(privateKey, data, encString);
        } catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
        return ret;

    }

    public synchronized void close() {

        keyStoreUris.clear();
        keyStoreData.clear();
        keyStoreFiles.clear();
    }

    protected byte[] encryptWith(PrivateKey key, byte[] data, String stringToEnc) throws Exception {

        byte[] encryptedData = null;
        Cipher c = Cipher.getInstance(stringToEnc);
        c.init(Cipher.ENCRYPT_MODE, key);
        encryptedData = c.doFinal(data);

        return encryptedData;
    }


    public static boolean equalBytes(byte left[], byte right[]) {
        if (left == null) {
            return false;
        }
        if (right == null) {
            return false;
        }
        return Arrays.equals(left, right);
    }

    protected KeyStore findKeyStore(KeyCertInfo searchedKeyCertInfo) throws Exception {

        for (KeyStore ks : keyStores) {
            X509Certificate c = (X509Certificate) ks.getCertificate(getCertAlias(ks));
            if (equalBytes(c.getEncoded(), searchedKeyCertInfo.getCert())) {
                return ks;
            }
        }

        return null;
    }

    protected String getCertAlias(KeyStore ks) throws KeyStoreException {

        String result = alias;
        if (!ks.containsAlias(alias)) {
            Enumeration<String> en = ks.aliases();
            if (en.hasMoreElements()) {
                result = en.nextElement();
            } else {
                alias = null;
                throw new KeyStoreException(messages[0]);
            }
        }

        return result;
    }


    @SuppressWarnings("unchecked")
    private boolean hasPrivateKeyEntry(KeyStoreSource storeSource) throws InvalidBERException, IOException {
        boolean hasPrivateKeyEntry = false;
        InputStream in = null;
        try {
            in = new BufferedInputStream(storeSource.openStream());
            PFX.Template factory = new PFX.Template();
            PFX ci = (PFX) factory.decode(in);
            AuthenticatedSafes auth = ci.getAuthSafes();
            SEQUENCE contents = auth.getSequence();

            for (int ci$i = 0; ci$i < contents.size(); ci$i++) {
                ContentInfo si = (ContentInfo) contents.elementAt(ci$i);
                if (si != null && si.getContentType().equals(ContentInfo.DATA)) {
                    SEQUENCE.OF_Template privateKeyType = new SEQUENCE.OF_Template(SafeBag.getTemplate());
                    SEQUENCE keyItems = (SEQUENCE) org.mozilla.jss.asn1.ASN1Util.decode(privateKeyType, ((OCTET_STRING) si.getInterpretedContent()).toByteArray());
                    // only the first bag of the first matching content is inspected
                    if (keyItems.size() > 0) {
                        SafeBag cosi = (SafeBag) keyItems.elementAt(0);
                        hasPrivateKeyEntry = !cosi.getBagType().equals(SafeBag.CERT_BAG);
                    }
                    break;
                }
            }
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return hasPrivateKeyEntry;
    }

    protected List<KeyCertInfo> loadKeyCertInfos() throws ProviderException {

        List<KeyCertInfo> list = new ArrayList<KeyCertInfo>();
        List<KeyStore> keyStoreList = new ArrayList<KeyStore>();

        try {
            for (KeyStoreSource en : keyStoreFiles) {
                boolean hasPrivateKeyEntry = hasPrivateKeyEntry(en);

                KeyStore keyStore = en.loadKeyStore(null); // only for public info

                // sources reported as holding private key entries are skipped
                if (!hasPrivateKeyEntry) {
                    X509Certificate cert = (X509Certificate) keyStore.getCertificate(getCertAlias(keyStore));
                    if (cert != null) {
                        KeyCertInfo kci = new KeyCertInfo();
                        kci.setSlotID(-1);
                        kci.setCert(cert.getEncoded());
                        kci.setCertID(null);
                        kci.setSlotName(en.getName());
                        kci.setPrivateProvider(this);
                        list.add(kci);
                        keyStoreList.add(keyStore);
                    } else {
                        System.out.println(messages[16] + en.toString() + messages[7]);
                    }
                }
            }

            keyStores = new KeyStore[keyStoreList.size()];
            keyStoreList.toArray(keyStores);
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidBERException e) {
            e.printStackTrace();
        }
        return list;

    }

    public boolean fillKeyCertInfo(char[] pw, KeyCertInfo c) {
        KeyStore keyStore;
        try {
            KeyStoreSource entry = findSlot(c.getSlotName());
            keyStore = entry.loadKeyStore(pw);
            X509Certificate cert = (X509Certificate) keyStore.getCertificate(new String(c.getCertID()));
            c.setSlotID(-1);
            c.setCert(cert.getEncoded());
            c.setCertID(null);
            c.setPrivateProvider(this);

            return true;
        } catch (Exception ex) {
            return false;
        }
    }


    public boolean isHardware() {
        return false;
    }
    public boolean isCardInReader() throws ProviderException {
        throw new ProviderException(messages[13]);
    }
    public boolean hasPrivateKey(KeyCertInfo key) {
        return true;
    }
    // the following methods are not supported
    public ProviderSettings generateKey(KeyCertInfo key, PasswordContainer pwc) throws ProviderException {
        throw new ProviderException(messages[1]);
    }


    public ProviderSettings createCertRequest(KeyCertInfo searchedKey, PasswordContainer psc) throws ProviderException, PasswordException {
        return null;
    }

    public TokenRequestBuilder checkDevice() {
        return null;
    }


    public byte[] decryptKey(byte[] data, KeyCertInfo searchedKey,  PasswordContainer psc) throws ProviderException, PasswordException {
        String transform = messages[10];

        byte[] ret = null;
        PrivateKey pk = null;

        try {
            pk = getPrivateKey(searchedKey,psc);
            Cipher rsaCip = Cipher.getInstance(transform);
            rsaCip.init(Cipher.DECRYPT_MODE, pk);
            ret = rsaCip.doFinal(data);
        } catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
        return ret;
    }

    public synchronized void setKeyStoreUris(List<URI> keyStoreUris) {
        if (keyStoreUris != null) {
            this.keyStoreUris.clear();
            this.keyStoreUris.addAll(keyStoreUris);
        }
        needsReload = true;
    }

    public synchronized void setKeyStoreData(List<byte[]> keyStoreData) {
        if (keyStoreData != null) {
            this.keyStoreData.clear();
            this.keyStoreData.addAll(keyStoreData);
        }
        needsReload = true;
    }

    public static String getDefaultName() {
        return defaultName;
    }

    @Override
    public String getLibraryName() {
        return null;
    }

    public boolean isCloseSessionMode() {
        return true;
    }

    @Override
    public void setCloseSessionMode(boolean closeSessionMode) {
    }

    protected boolean isDirectoryUri(URI keyStoreUri) {

        File keyStoreUriAsFile = null;

        if (keyStoreUri.isAbsolute()) {
            keyStoreUriAsFile = new File(keyStoreUri);
        } else {
            // relative URIs are taken as plain paths
            keyStoreUriAsFile = new File(keyStoreUri.getRawPath());
        }

        return keyStoreUriAsFile.isDirectory();
    }

    protected void addKeyStoreFile(KeyStoreSource nextKeyStoreFile) {

        try {
            nextKeyStoreFile.loadKeyStore(null);
            keyStoreFiles.add(nextKeyStoreFile);
        } catch (FileNotFoundException e) {
            System.out.println(nextKeyStoreFile.toString()+ messages[9]);
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    protected URI[] listCertificateUris(URI directory) {

        // check if directory
        List<URI> uriList = new ArrayList<URI>();

        if (directory.isAbsolute()) {

            File dirCheckFile = new File(directory);
            if (dirCheckFile.isDirectory()) {
                // it is a directory
                File[] files = dirCheckFile.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {
                        if (files[i].getAbsolutePath().toUpperCase().endsWith(messages[15])) { // only add these files
                            uriList.add(files[i].toURI());
                        }
                    }
                }
            }

        }

        return uriList.toArray(new URI[uriList.size()]);
    }

    protected URI[] resolveUriCandidates(URI resourceName) {

        PrintStream out = System.out;
        String[] texts = messages;
        out.println(texts[12]);
        try {
            // relative to jar-file
            File relativeToJar = new File(getJarDirectory(), resourceName.getPath());
            // relative to the directory named by a system property
            File relativeToHome = new File(System.getProperty(texts[3]), resourceName.getPath());
            // relative to wkdir
            File relativeToWkdir = new File(resourceName.getPath());
            return new URI[] { relativeToJar.toURI(), relativeToHome.toURI(), relativeToWkdir.toURI() };
        } catch (Exception exc) {
            exc.printStackTrace();
            return new URI[0];
        }
    }

    protected String getJarDirectory() throws URISyntaxException {

        String path = KeyStoreProvider.class.getProtectionDomain().getCodeSource().getLocation().toString();
        File file = new File(new URI(path).getPath());
        String retval =  file.getAbsolutePath();
        // when the location ends with the expected suffix, drop its last path element
        if (retval.endsWith(messages[5])) {
            int k = retval.lastIndexOf('/');
            if (k == -1) {
                k = retval.lastIndexOf('\\');
            }
            retval = retval.substring(0, k);
        }
        return retval;
    }

    private static final String[] messages;
    static {
        String[] decoded = new String[17];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u001f';
        int position = -1;
        int key = 66;
        boolean lastPart = false;

        // each chunk follows its length character and is masked with the key and a seven-step pattern
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                case 0:
                    mask = 108;
                    break;
                case 1:
                    mask = 119;
                    break;
                case 2:
                    mask = 16;
                    break;
                case 3:
                    mask = 15;
                    break;
                case 4:
                    mask = 110;
                    break;
                case 5:
                    mask = 34;
                    break;
                default:
                    mask = 61;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
            } else if (!lastPart) {
                packed = "";
                packedLength = packed.length();
                chunkLength = '\u0003';
                position = -1;
                key = 63;
                lastPart = true;
            } else {
                break;
            }
        }
        messages = decoded;
        defaultName = messages[6];
    }

    public static void main(String[] args) throws Exception {
        System.out.println(messages[11]);
        String pemFile = messages[14];

        byte [] pemData = DataReader.readFromFile(pemFile);

        ByteArrayInputStream bai = new ByteArrayInputStream(pemData);
        PFX.Template factory = new PFX.Template();
        PFX ci = (PFX) factory.decode((InputStream) bai);
        AuthenticatedSafes auth = ci.getAuthSafes();
        SEQUENCE contents = auth.getSequence();
        KeyCertInfo kci = new KeyCertInfo();


        for (int ci$i = 0; ci$i < contents.size(); ci$i ++) {
            ContentInfo si = (ContentInfo)contents.elementAt(ci$i);

            if (si == null) continue;
             if (si.getContentType().equals(ContentInfo.DATA)) {
                SEQUENCE.OF_Template privateKeyType = new SEQUENCE.OF_Template(SafeBag.getTemplate());

                SEQUENCE keyItems = (SEQUENCE) org.mozilla.jss.asn1.ASN1Util.decode(privateKeyType, ((OCTET_STRING) si.getInterpretedContent()).toByteArray());
                // prints the leading certificate bags and stops at the first other bag
                for (int cos$i = 0; cos$i < keyItems.size(); cos$i ++) {
                    SafeBag cosi = (SafeBag)keyItems.elementAt(cos$i);
                    if (!cosi.getBagType().equals(SafeBag.CERT_BAG)) {
                        return;
                    }
                    kci.setCert(((OCTET_STRING) ((CertBag) cosi.getInterpretedBagContent()).getInterpretedCert()).toByteArray());
                    System.out.println(kci.getExtendedSubject());
                }
                return;
            }
        }
    }
}
