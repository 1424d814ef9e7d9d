/*
 * Collects PKCS#12 containers from configured file locations and in-memory byte arrays, exposes
 * each container's certificate as a KeyCertInfo, and uses the matching private key to decrypt or
 * sign with a javax.crypto Cipher. setSearchUris and setCertificateBlobs store the inputs and mark
 * the provider dirty. open then rebuilds keyStoreSources, keyCertInfos and keyStores, and it does
 * nothing while nothing has changed. retrievePrivateKey asks a PasswordContainer for a password
 * and retries after a rejected one, while signData uses the key stored earlier by
 * selectPrivateKey, so that call must come first.
 */
package pl.com.galmelix.crypto.provider.keystore;

import org.mozilla.jss.pkcs12.AuthenticatedSafes;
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
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.crypto.Cipher;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.pkcs12.CertBag;
import org.mozilla.jss.pkcs12.PFX;
import org.mozilla.jss.pkcs12.SafeBag;
import org.mozilla.jss.pkcs7.ContentInfo;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderSettings;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.KeyStoreSource;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.toolkit.TokenRequestBuilder;
import pl.com.galmelix.transport.DataReader;

/**
 * Provider certyfikatów i kluczy z kontenerów w strukturze
 * katalogów lub podanych jako tablice bajtów
 */
public class KeyStoreProvider
    implements CryptoProvider
{
    /**
     * Set once by the static initializer from the decoded table and exposed only through
     * getPathPrefix.
     */
    private static String pathPrefix;

    /**
     * Holds one entry for each container whose first plain data bag is a certificate bag; open
     * clears and refills this same list object, so a list returned by getKeyCertList reflects
     * later rebuilds.
     */
    protected ArrayList<KeyCertInfo> keyCertInfos = new ArrayList<KeyCertInfo>();

    /**
     * Preferred alias that findAlias tries first; an empty store sets it to null.
     */
    private String alias = "";

    /**
     * Parallel to the entries loadKeyCertInfos adds: the store at position i belongs to the entry
     * it added at position i. findKeyStore searches it.
     */
    protected KeyStore[] keyStores;

    /**
     * Only sources that loaded without a password during open end up here; findProvider resolves
     * entry slot names against them.
     */
    private List<KeyStoreSource> keyStoreSources = new ArrayList<KeyStoreSource>();

    /**
     * Absolute URIs are used directly; relative ones are expanded by fallbackUris during open.
     */
    private List<URI> searchUris = new ArrayList<URI>();

    /**
     * Each array is one whole container, and open wraps each in its own KeyStoreSource.
     */
    private List<byte[]> certificateBlobs = new ArrayList<byte[]>();

    /**
     * Set by both setters and cleared at the end of open, so repeated open calls without new
     * settings keep the current lists.
     */
    private boolean dirty = false;

    /**
     * Stays null until selectPrivateKey runs; close does not reset it.
     */
    private PrivateKey privateKey = null;

    /**
     * Returns the first source whose name equals the label, or null when none matches; a null
     * label throws NullPointerException.
     */
    public KeyStoreSource findProvider(String label)
    {
        for (KeyStoreSource keyStoreSource : keyStoreSources)
        {
            if (label.equals(keyStoreSource.getName()))
            {
                return keyStoreSource;
            }
        }

        return null;
    }

    @Override
    public synchronized void open()
        throws ProviderException
    {
        // The rebuild runs only after a setter changed the inputs; both lists are emptied first so
        // entries from earlier sources do not remain.
        if (dirty)
        {
            keyStoreSources.clear();
            keyCertInfos.clear();
        }
        else
        {
            return;
        }

        for (URI uri : searchUris)
        {
            // A directory contributes each of its matching files; any other URI is taken as a
            // single container file.
            if (uri.isAbsolute())
            {
                if (isDirectoryUri(uri))
                {
                    for (URI u : listUriFiles(uri))
                    {
                        addKeyStoreSource(new KeyStoreSource(new File(u)));
                    }
                }
                else
                {
                    addKeyStoreSource(new KeyStoreSource(new File(uri)));
                }
            }
            else
            {
                // The relative path is tried against every candidate base, so one path can add up
                // to three sources if it exists in more than one place; missing candidates are
                // dropped by addKeyStoreSource.
                for (URI fallbackUri : fallbackUris(uri))
                {
                    if (isDirectoryUri(fallbackUri))
                    {
                        for (URI u : listUriFiles(fallbackUri))
                        {
                            addKeyStoreSource(new KeyStoreSource(new File(u)));
                        }
                    }
                    else
                    {
                        addKeyStoreSource(new KeyStoreSource(new File(fallbackUri)));
                    }
                }
            }
        }
        // In-memory containers are added after file ones, so their entries follow the file entries
        // in keyCertInfos.
        for (byte[] certs : certificateBlobs)
        {
            addKeyStoreSource(new KeyStoreSource(certs));
        }

        // loadKeyCertInfos also replaces keyStores, and it prints its own errors instead of
        // throwing them.
        keyCertInfos.addAll(loadKeyCertInfos());

        dirty = false;
    }

    /**
     * Must precede signData, which uses the stored key; the password is obtained with the same
     * retry loop as retrievePrivateKey.
     */
    public void selectPrivateKey(KeyCertInfo certificate, PasswordContainer passwordCallback)
        throws ProviderException, PasswordException
    {
        privateKey = retrievePrivateKey(certificate, passwordCallback);
    }

    @Override
    public List<KeyCertInfo> getKeyCertList()
    {
        return keyCertInfos;
    }

    /**
     * This provider has no reader, so the call always fails with a message from the decoded table.
     */
    @Override
    public boolean isCardInReader()
        throws ProviderException
    {
        throw new ProviderException(strings[5]);
    }

    @Override
    public ProviderSettings createCertRequest(KeyCertInfo keyCertInfo,
                                         PasswordContainer passwordCallback)
        throws ProviderException, PasswordException
    {
        return null;
    }

    @Override
    public boolean hasPrivateKey(KeyCertInfo keyCertInfo)
    {
        return true;
    }

    @Override
    public ProviderSettings generateKey(KeyCertInfo keyCertInfo,
                                   PasswordContainer passwordCallback)
        throws ProviderException
    {
        throw new ProviderException(strings[2]);
    }

    public PrivateKey retrievePrivateKey(KeyCertInfo cert,
                                         PasswordContainer passwordCallback)
        throws ProviderException, PasswordException
    {
        PrivateKey key = null;

        // Tells the callback whether the previous password was rejected; it is false on the first
        // pass.
        boolean error = false;
        char[] password;

        // Repeats until a key is read; only UnrecoverableKeyException restarts the loop, and every
        // other failure leaves the method.
        while (true)
        {
            try
            {
                password = passwordCallback.getPassword(cert, error);

                KeyStore keyStore;
                // A locked entry is reopened from its named source with the password, and the
                // certificate in that store must match the entry's bytes, otherwise a
                // ProviderException names the slot.
                if (cert.hasLockedPrivateprovider())
                {
                    keyStore = findProvider(cert.getSlotName()).loadKeyStore(
                                    password);
                    X509Certificate x509 = (X509Certificate) keyStore.getCertificate(findAlias(keyStore));
                    if (!bytesEqual(x509.getEncoded(), cert.getCert()))
                    {
                        throw new ProviderException(
                                        strings[4]
                                                        + cert.getSlotName()
                                                        + strings[13]);
                    }
                }
                else
                {
                    // Otherwise the store that open already loaded is chosen by comparing
                    // certificate encodings.
                    keyStore = findKeyStore(cert);
                }

                // The same password unlocks the key entry; a wrong one raises
                // UnrecoverableKeyException and the loop asks again.
                key = (PrivateKey) keyStore.getKey(findAlias(keyStore), password);
                break;
            }
            catch (KeyStoreException e)
            {
                throw new ProviderException(e.getMessage());
            }
            catch (NoSuchAlgorithmException e)
            {
                throw new ProviderException(e.getMessage());
            }
            catch (UnrecoverableKeyException e)
            {
                // The rejected password is cleared from the container before the next attempt, and
                // error makes the next getPassword call know it failed.
                passwordCallback.clearPassword(cert);
                error = true;
            }
            catch (FileNotFoundException e)
            {
                throw new ProviderException(e.getMessage());
            }
            catch (PasswordException e)
            {
                // Rethrown unchanged so callers can tell password failures from other provider
                // errors.
                throw e;
            }
            catch (Exception e)
            {
                // Catches everything else, including the slot-mismatch ProviderException above,
                // and rewraps it keeping only the message.
                throw new ProviderException(e.getMessage());
            }
        }

        return key;
    }

    /**
     * Unlocks the key for cert on every call, with no caching, then decrypts data in one Cipher
     * pass using a transformation from the decoded table.
     */
    @Override
    public byte[] decryptKey(byte[] data,
                             KeyCertInfo cert,
                             PasswordContainer passwordCallback)
        throws ProviderException, PasswordException
    {
        try
        {
            PrivateKey key = retrievePrivateKey(cert, passwordCallback);
            Cipher rsaCipher = Cipher.getInstance(strings[1]);
            rsaCipher.init(Cipher.DECRYPT_MODE, key);
            return rsaCipher.doFinal(data);
        }
        catch (Exception e)
        {
            throw new ProviderException(e.getMessage());
        }
    }

    @Override
    public byte[] signData(byte[] data,
                           SupportedDigestAlgorithm digestAlg,
                           KeyCertInfo cert,
                           PasswordContainer passwordCallback)
        throws ProviderException, PasswordException
    {
        // The cert, digestAlg and passwordCallback arguments are not used; without an earlier
        // selectPrivateKey the key is null and Cipher.init fails, reported as a ProviderException.
        String cipherTransformation = strings[16];
        PrivateKey key = null;

        try
        {
            key = privateKey;
            return transform(key, data, cipherTransformation);
        }
        catch (Exception e)
        {
            throw new ProviderException(e.getMessage());
        }
    }

    /**
     * Clears inputs and sources but leaves keyCertInfos, keyStores and the dirty flag, so open
     * does nothing afterwards until a setter is called again.
     */
    @Override
    public synchronized void close()
    {
        searchUris.clear();
        certificateBlobs.clear();
        keyStoreSources.clear();
    }

    /**
     * Creates a new Cipher on each call and runs it in encrypt mode with the private key over the
     * whole input in one doFinal.
     */
    protected byte[] transform(PrivateKey key, byte[] data, String transformation)
        throws Exception
    {
        Cipher rsaCipher = Cipher.getInstance(transformation);
        rsaCipher.init(Cipher.ENCRYPT_MODE, key);
        return rsaCipher.doFinal(data);
    }

    /**
     * Unlike Arrays.equals, two null arrays compare as unequal here; for example {1,2} against
     * {1,2} is true, but null against null is false.
     */
    public static boolean bytesEqual(byte[] bytes1, byte[] bytes)
    {
        if (bytes1 == null)
            return false;
        if (bytes == null)
            return false;

        return Arrays.equals(bytes1, bytes);
    }

    /**
     * Returns the first loaded store whose chosen alias holds a certificate with the same DER
     * encoding as the entry, or null when none matches; an empty store makes findAlias throw,
     * which ends the search.
     */
    protected KeyStore findKeyStore(KeyCertInfo cert)
        throws Exception
    {
        for (KeyStore keyStore : keyStores)
        {
            X509Certificate x509 = (X509Certificate) keyStore.getCertificate(findAlias(keyStore));
            if (bytesEqual(x509.getEncoded(), cert.getCert()))
            {
                return keyStore;
            }
        }

        return null;
    }

    /**
     * Returns the preferred alias when the store has it, otherwise the store's first alias; a
     * store with no aliases resets the preferred alias to null and throws.
     */
    protected String findAlias(KeyStore keyStore)
        throws KeyStoreException
    {
        String alias = this.alias;
        if (!keyStore.containsAlias(this.alias))
        {
            Enumeration<String> enums = keyStore.aliases();
            if (!enums.hasMoreElements())
            {
                this.alias = alias = null;
                throw new KeyStoreException(strings[11]);
            }
            alias = enums.nextElement();
        }

        return alias;
    }

    /**
     * Decodes the source as a PKCS#12 PFX and returns true when the first bag of the first plain
     * data content is not a certificate bag. Contents of other types, such as encrypted data, are
     * passed over, so a container with no plain data gives false.
     */
    private boolean containsCertificate(KeyStoreSource resource)
        throws InvalidBERException, IOException
    {
        boolean isSigningCertificate = false;

        InputStream stream = null;
        try
        {
            stream = new BufferedInputStream(resource.openStream());
            PFX byer = (PFX) (new PFX.Template()).decode(stream);
            AuthenticatedSafes token = byer.getAuthSafes();
            SEQUENCE seq = token.getSequence();

            for (int i = 0; i < seq.size(); i++)
            {
                ContentInfo info = (ContentInfo) seq.elementAt(i);
                if (info == null)
                    continue;
                if (info.getContentType().equals(ContentInfo.DATA))
                {
                    OCTET_STRING content = (OCTET_STRING) info.getInterpretedContent();
                    SEQUENCE contents = (SEQUENCE) ASN1Util.decode(new SEQUENCE.OF_Template(
                                    SafeBag.getTemplate()), content.toByteArray());
                    // only the first bag of the first data content is examined
                    if (contents.size() > 0)
                    {
                        SafeBag bag = (SafeBag) contents.elementAt(0);
                        isSigningCertificate = !bag.getBagType().equals(SafeBag.CERT_BAG);
                    }
                    break;
                }
            }
        }
        finally
        {
            // Closed in finally so a decoding failure does not leave the source stream open.
            if (stream != null)
            {
                stream.close();
            }
        }

        return isSigningCertificate;
    }

    protected List<KeyCertInfo> loadKeyCertInfos()
        throws ProviderException
    {
        List<KeyCertInfo> keyCertsList = new ArrayList<KeyCertInfo>();

        try
        {
            ArrayList<KeyStore> keyStoresList = new ArrayList<KeyStore>();

            for (KeyStoreSource resource : keyStoreSources)
            {
                // Only sources for which containsCertificate returns false produce an entry; the
                // rest are loaded and then dropped.
                boolean isSigningCertificate = containsCertificate(resource);

                KeyStore keyStore = resource.loadKeyStore(null);

                if (!isSigningCertificate)
                {
                    X509Certificate x509 = (X509Certificate) keyStore.getCertificate(findAlias(keyStore));
                    // A store whose chosen alias has no certificate is reported on the console and
                    // skipped, so it adds neither an entry nor a store.
                    if (x509 == null)
                    {
                        System.out.println(strings[10]
                                        + resource.toString()
                                        + strings[14]);
                        continue;
                    }

                    KeyCertInfo c = new KeyCertInfo();
                    // Entries built here always get slot ID -1 and a null cert ID, and their slot
                    // name is the source name that findProvider resolves when the key is unlocked.
                    c.setSlotID(-1L);
                    c.setCert(x509.getEncoded());
                    c.setCertID(null);
                    c.setSlotName(resource.getName());
                    c.setPrivateProvider(this);
                    keyCertsList.add(c);
                    keyStoresList.add(keyStore);
                }
            }

            // keyStores is replaced only when the loop completes; an exception leaves the previous
            // array and returns the entries gathered so far.
            keyStores = new KeyStore[keyStoresList.size()];
            keyStoresList.toArray(keyStores);
        }
        catch (KeyStoreException e1)
        {
            e1.printStackTrace();
        }
        catch (CertificateException e2)
        {
            e2.printStackTrace();
        }
        catch (IOException e3)
        {
            e3.printStackTrace();
        }
        catch (InvalidBERException e4)
        {
            e4.printStackTrace();
        }

        return keyCertsList;
    }

    /**
     * Opens the named source with the password and reads the certificate under the alias formed
     * from the entry's cert ID bytes using the platform charset. Any failure, such as an unknown
     * slot or alias, returns false and keeps the fields set before it.
     */
    public boolean fillCertInfo(char[] password, KeyCertInfo certinfo)
    {
        try
        {
            KeyStore keyStore = findProvider(certinfo.getSlotName()).loadKeyStore(password);
            X509Certificate x509 = (X509Certificate) keyStore.getCertificate(new String(
                            certinfo.getCertID()));
            certinfo.setSlotID(-1L);
            certinfo.setCert(x509.getEncoded());
            certinfo.setCertID(null);
            certinfo.setPrivateProvider(this);
            return true;
        }
        catch (Exception e)
        {
        }

        return false;
    }

    @Override
    public TokenRequestBuilder checkDevice()
    {
        return null;
    }

    @Override
    public String getLibraryName()
    {
        return null;
    }

    @Override
    public boolean isHardware()
    {
        return false;
    }

    @Override
    public boolean isCloseSessionMode()
    {
        return true;
    }

    @Override
    public void setCloseSessionMode(boolean closeSessionMode)
    {
    }

    /**
     * A null list keeps the current URIs but still marks the provider dirty, so the next open
     * rebuilds anyway; setCertificateBlobs below follows the same rule.
     */
    public synchronized void setSearchUris(List<URI> uris)
    {
        if (uris != null)
        {
            searchUris.clear();
            searchUris.addAll(uris);
        }
        dirty = true;
    }

    public synchronized void setCertificateBlobs(List<byte[]> blobs)
    {
        if (blobs != null)
        {
            certificateBlobs.clear();
            certificateBlobs.addAll(blobs);
        }
        dirty = true;
    }

    public static String getPathPrefix()
    {
        return pathPrefix;
    }

    /**
     * Absolute URIs go through File(URI), which accepts only file URIs; relative ones use the raw
     * path against the working directory, so percent-escapes stay undecoded.
     */
    protected boolean isDirectoryUri(URI uri)
    {
        File file = null;
        if (uri.isAbsolute())
        {
            file = new File(uri);
        }
        else
        {
            file = new File(uri.getRawPath());
        }
        return file.isDirectory();
    }

    /**
     * A trial load without a password decides whether the source is kept; load errors are printed
     * and the source is dropped, so one bad location never makes open fail.
     */
    protected void addKeyStoreSource(KeyStoreSource resource)
    {
        try
        {
            resource.loadKeyStore(null);
            keyStoreSources.add(resource);
        }
        catch (FileNotFoundException e)
        {
            System.out.println(resource.toString() + strings[3]);
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns only regular files at the top level of the directory whose upper-cased path ends
     * with a suffix from the decoded table. Subdirectories are not searched, the order is whatever
     * listFiles gives, and a relative URI yields an empty array.
     */
    protected URI[] listUriFiles(URI uri)
    {
        List<URI> list = new ArrayList<URI>();
        if (uri.isAbsolute())
        {
            File dir = new File(uri);
            if (dir.isDirectory())
            {
                File[] files = dir.listFiles();
                for (int i = 0; i < files.length; i++)
                {
                    if (!files[i].isFile())
                        continue;
                    if (files[i].getAbsolutePath().toUpperCase().endsWith(strings[7]))
                    {
                        list.add(files[i].toURI());
                    }
                }
            }
        }

        return list.toArray(new URI[list.size()]);
    }

    /**
     * Builds three candidates in this order: the path under the code location, under the directory
     * named by a system property, and the path as given relative to the working directory. If a
     * step throws, the candidates built before it are still returned.
     */
    protected URI[] fallbackUris(URI uri)
    {
        List<URI> list = new ArrayList<URI>();
        File file = null;

        System.out.println(strings[12]);
        try
        {
            file = new File(getCodeLocation(), uri.getPath());
            list.add(file.toURI());

            file = new File(System.getProperty(strings[8]), uri.getPath());
            list.add(file.toURI());

            file = new File(uri.getPath());
            list.add(file.toURI());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return list.toArray(new URI[list.size()]);
    }

    /**
     * Turns the class's code-source URL into an absolute path; when that path ends with a suffix
     * from the decoded table, its last segment is cut off, leaving the containing directory.
     */
    protected String getCodeLocation()
        throws URISyntaxException
    {
        URL codeLocationUrl = KeyStoreProvider.class.getProtectionDomain().getCodeSource().getLocation();
        URI uri = new URI(codeLocationUrl.toString());
        File file = new File(uri.getPath());
        String codeLocation = file.getAbsolutePath();

        if (codeLocation.endsWith(strings[9]))
        {
            int index = codeLocation.lastIndexOf('/');
            // Looks for '/' first and only then for a backslash, covering both separator styles.
            index = index != -1 ? index : codeLocation.lastIndexOf('\\');
            codeLocation = codeLocation.substring(0, index);
        }

        return codeLocation;
    }

    /**
     * Diagnostic entry point: reads a container file named in the decoded table and prints the
     * extended subject of each certificate bag at the start of the first plain data content,
     * stopping at the first bag of another type.
     */
    public static void main(String[] args)
        throws Exception
    {
        System.out.println(strings[15]);
        ByteArrayInputStream stream = new ByteArrayInputStream(DataReader.readFromFile(strings[0]));
        PFX byer = (PFX) (new PFX.Template()).decode(stream);
        SEQUENCE seq = byer.getAuthSafes().getSequence();
        KeyCertInfo certInfo = new KeyCertInfo();

        for (int i = 0; i < seq.size(); i++)
        {
            ContentInfo info = (ContentInfo) seq.elementAt(i);
            if (info == null || !info.getContentType().equals(ContentInfo.DATA))
                continue;

            OCTET_STRING content = (OCTET_STRING) info.getInterpretedContent();
            SEQUENCE contents = (SEQUENCE) ASN1Util.decode(new SEQUENCE.OF_Template(SafeBag.getTemplate()), content.toByteArray());
            for (int j = 0; j < contents.size(); j++)
            {
                SafeBag bag = (SafeBag) contents.elementAt(j);
                if (!bag.getBagType().equals(SafeBag.CERT_BAG))
                    break;
                certInfo.setCert(((OCTET_STRING) ((CertBag) bag.getInterpretedBagContent()).getInterpretedCert()).toByteArray());
                System.out.println(certInfo.getExtendedSubject());
            }
            // Returns after the first plain data content, the same content containsCertificate
            // examines.
            return;
        }
    }

    // decodes the string table used by this class
    static
    {
        // Fills the 17-entry table before any instance exists: the packed text is read in chunks,
        // the first chunk length is given here, and each character is XORed with the current key
        // combined with a mask that repeats every seven positions.
        String[] decoded = new String[17];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0013';
        int xor = 127;
        int index = -1;
        while (true)
        {
            index++;
            char[] chars = packed.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do
            {
                int mask;
                switch (pos % 7)
                {
                case 0 :
                    mask = 78;
                    break;
                case 1 :
                    mask = 13;
                    break;
                case 2 :
                    mask = 46;
                    break;
                case 3 :
                    mask = 101;
                    break;
                case 4 :
                    mask = 43;
                    break;
                case 5 :
                    mask = 69;
                    break;
                default :
                    mask = 87;
                    break;
                }
                chars[pos] = (char) (chars[pos] ^ (xor ^ mask));
                pos++;
            }
            while (pos < chars.length);
            decoded[count++] = new String(chars).intern();

            // After each chunk, the next character gives the following chunk's length; when the
            // text runs out, a second packed text is processed with a different key, and the loop
            // ends after that pass.
            index += chunkLength;
            if (index < packedLength)
            {
                chunkLength = packed.charAt(index);
                continue;
            }
            if (xor == 125)
            {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\f';
            xor = 125;
            index = -1;
        }
        // pathPrefix is assigned only after the table exists, since it reads one of its entries.
        strings = decoded;
        pathPrefix = KeyStoreProvider.strings[6];
    }

    /**
     * Entry indexes are fixed by their uses; for example, 1 and 16 are Cipher transformations, 8
     * is a system property name, and 7 and 9 are path suffixes.
     */
    private static final String strings[];

}
