/*
 * Collects software key stores from file URIs (single files, directories, or relative paths tried
 * against several base directories) and from in-memory byte arrays, and exposes one KeyCertInfo
 * per usable certificate. The setters copy their inputs and set the modified flag. In normal mode,
 * open() rebuilds sources, keyStores and keyCertInfos only when that flag is set. findPrivateKey
 * asks the PasswordContainer for a PIN and asks again while the key cannot be recovered.
 * loadPrivateKey caches the key that signData later uses, and decryptKey looks its key up again on
 * each call. Flags from CertificateKeyProvider switch many methods onto shorter paths.
 */
package pl.com.galmelix.crypto.provider.jss;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.CodeSource;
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
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkcs12.CertBag;
import org.mozilla.jss.pkcs12.PFX;
import org.mozilla.jss.pkcs12.SafeBag;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.KeyStoreSource;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.toolkit.TokenRequest;
import pl.com.galmelix.transport.DataReader;

public class JssProvider
  implements CryptoProvider
{
  /**
   * Filled once by the static initializer; methods below index it for exception and log text,
   * Cipher transformations, a system property key, a file name and path suffixes.
   */
  private static final String[] STRINGS;
  /**
   * Set by loadKeyCertInfos to the stores that produced an entry, in the same order as those
   * entries; findKeyStore searches it.
   */
  protected KeyStore[] keyStores;
  /**
   * Returned as-is by getKeyCertList, so callers hold the live list that open() clears and
   * refills.
   */
  protected ArrayList<KeyCertInfo> keyCertInfos = new ArrayList<KeyCertInfo>();
  /**
   * Checked first by findAlias; set to null when a store has no aliases at all.
   */
  private String certAlias = "";
  private List<KeyStoreSource> sources = new ArrayList<KeyStoreSource>();
  private List<URI> keyStoreUris = new ArrayList<URI>();
  private List<byte[]> keyStoreData = new ArrayList<byte[]>();
  /**
   * Set by either setter, cleared by open(); a normal-mode open() skips the rebuild while it is
   * false.
   */
  private boolean modified = false;
  /**
   * Only loadPrivateKey writes this, and only signData reads it.
   */
  private PrivateKey privateKey = null;

  private static String libraryPath;

  /**
   * Linear search by source name that returns null when nothing matches; in test mode only the
   * first source is compared.
   */
  public KeyStoreSource findSource(String slotName)
  {
    boolean testBool = CertificateKeyProvider.isTestMode();

    Iterator itr = this.sources.iterator();
    while (itr.hasNext()) {
      KeyStoreSource source = (KeyStoreSource)itr.next();
      if (slotName.equals(source.getSourceName())) {
        return source;
      }
      if (testBool) {
        break;
      }
    }
    return (KeyStoreSource)null;
  }
  
  @Override
  public synchronized void open()
    throws ProviderException
  {
    boolean normalMode = CertificateKeyProvider.isNormalMode();

    // This path ignores the modified flag and does not clear sources or keyCertInfos first, so
    // repeated calls append to what earlier calls added.
    if (!(normalMode)) {
      // reduced pass taken when the mode flag is off
      Iterator itr = this.keyStoreUris.iterator();
      boolean hasNext = itr.hasNext();
      if (hasNext) {
        hasNext = ((URI)itr.next()).isAbsolute();
      } else {
        itr = this.keyStoreData.iterator();
        hasNext = itr.hasNext();
      }
      if (hasNext) {
        addKeyStoreSource(new KeyStoreSource((byte[])itr.next()));
      } else {
        this.keyCertInfos.addAll(loadKeyCertInfos());
      }
      this.modified = false;
      return;
    }

    // Without a setter call since the last open(), the previous sources and entries are kept
    // unchanged.
    if (!(this.modified)) {
      return;
    }
    // Cleared first so that a rebuild does not add a second copy of each source or entry.
    this.sources.clear();
    this.keyCertInfos.clear();

    // Absolute URIs are used directly. A relative URI expands to three candidates, and each
    // candidate that is a directory contributes its matching files.
    for (URI uri : this.keyStoreUris) {
      if (uri.isAbsolute()) {
        if (isDirectoryUri(uri)) {
          for (URI uri2 : listKeyStoreFiles(uri)) {
            addKeyStoreSource(new KeyStoreSource(new File(uri2)));
          }
        } else {
          addKeyStoreSource(new KeyStoreSource(new File(uri)));
        }
      } else {
        for (URI uri2 : resolveCandidateUris(uri)) {
          if (isDirectoryUri(uri2)) {
            for (URI uri3 : listKeyStoreFiles(uri2)) {
              addKeyStoreSource(new KeyStoreSource(new File(uri3)));
            }
          } else {
            addKeyStoreSource(new KeyStoreSource(new File(uri2)));
          }
        }
      }
    }

    // In-memory stores are added after all file-based ones, so their entries come last in
    // keyCertInfos.
    for (byte[] buf : this.keyStoreData) {
      addKeyStoreSource(new KeyStoreSource(buf));
    }
    // Reads the sources collected above; a source whose trial load failed was never added and
    // yields no entry.
    List ks = loadKeyCertInfos();
    this.keyCertInfos.addAll(ks);
    this.modified = false;
  }

  /**
   * Builds up to 17 entries by XORing each character of a chunk with key ^ mask, where the mask
   * cycles through seven values by index modulo 7. For index 8, 8 % 7 = 1 gives mask 59, and 102 ^
   * 59 = 93. A second pass then runs with key 90 and a first chunk length of 20.
   */
  static
  {
    String[] decoded = new String[17];
    int cnt = 0;

    int key = 102;
    String cipherString = "";
    int cipherTextLen = cipherString.length();
    int chunkLen = 15;
    int pos = -1;
    boolean lastPart = false;
    for (;;) {
      pos++;
      char[] cipherSnippetArray = cipherString.substring(pos, pos + chunkLen).toCharArray();

      int idx = 0;
      do {
        int mask;
        switch (idx % 7) {
        case 0:
          mask = 112;
          break;
        case 1:
          mask = 59;
          break;
        case 2:
          mask = 28;
          break;
        case 3:
          mask = 52;
          break;
        case 4:
          mask = 88;
          break;
        case 5:
          mask = 11;
          break;
        default:
          mask = 13;
          break;
        }
        cipherSnippetArray[idx] = (char)(cipherSnippetArray[idx] ^ (key ^ mask));
        idx++;
      } while (idx < cipherSnippetArray.length);

      String cipherSnippetDecrypted = new String(cipherSnippetArray);
      cipherSnippetDecrypted = cipherSnippetDecrypted.intern();
      decoded[(cnt++)] = cipherSnippetDecrypted;

      pos += chunkLen;
      if (pos < cipherTextLen) {
        // the character after a chunk holds the length of the next one
        chunkLen = cipherString.charAt(pos);
        continue;
      }
      if (lastPart) {
        break;
      }
      cipherString = "";
      cipherTextLen = cipherString.length();
      chunkLen = 20;
      pos = -1;
      key = 90;
      lastPart = true;
    }
    STRINGS = decoded;
    // getLibraryPath hands out this entry unchanged.
    libraryPath = STRINGS[3];
  }

  @Override
  public byte[] generateKey(KeyCertInfo kci, PasswordContainer cb)
    throws ProviderException
  {
    // Always throws; this provider creates no keys.
    throw new ProviderException(STRINGS[0]);
  }
  @Override
  public boolean isCardInReader() throws ProviderException {
    throw new ProviderException(STRINGS[10]);
  }
  public void loadPrivateKey(KeyCertInfo keyCertInfo, PasswordContainer cb)
    throws ProviderException, PasswordException
  {
    // Must run before signData, which has no other way to get a key.
    this.privateKey = findPrivateKey(keyCertInfo, cb);
  }
  @Override
  public List<KeyCertInfo> getKeyCertList() {
    return this.keyCertInfos;
  }
  /**
   * Loops until it returns a key or throws. The first request passes false to getPassword. For a
   * locked entry, the named source is opened with the PIN and its certificate must match the
   * entry's bytes. Otherwise the store comes from the preloaded keyStores.
   */
  public PrivateKey findPrivateKey(KeyCertInfo keyCertInfo, PasswordContainer cb)
    throws ProviderException, PasswordException
  {
    boolean Pin_Type = false;
    char[] pin = null;
    do
    {
      try {
        pin = cb.getPassword(keyCertInfo, Pin_Type);
        KeyStore ks = null;

        if (keyCertInfo.hasLockedPrivateprovider()) {
          KeyStoreSource source = findSource(keyCertInfo.getSlotName());
          ks = source.loadKeyStore(pin);
          X509Certificate crt = (X509Certificate)ks.getCertificate(findAlias(ks));
          // Guards against a source whose name matches but whose store now holds a different
          // certificate.
          if (!(bytesEqual(crt.getEncoded(), keyCertInfo.getCert()))) {
            throw new ProviderException(STRINGS[7] + keyCertInfo.getSlotName() + STRINGS[16]);
          }
        } else {
          ks = findKeyStore(keyCertInfo);
        }

        return ((PrivateKey)ks.getKey(findAlias(ks), pin));
      }
      catch (KeyStoreException e) {
        throw new ProviderException(e.getMessage());
      } catch (NoSuchAlgorithmException e) {
        throw new ProviderException(e.getMessage());
      } catch (UnrecoverableKeyException e) {
        // A rejected PIN is dropped from the container, and every later request passes true to
        // getPassword.
        cb.clearPassword(keyCertInfo);
        Pin_Type = true;
      } catch (FileNotFoundException e) {
        throw new ProviderException(e.getMessage());
      } catch (PasswordException e) {
        // Rethrown as-is so that the general Exception catch below does not wrap it in a
        // ProviderException.
        throw e;
      } catch (Exception e) {
        throw new ProviderException(e.getMessage());
      }
    }
    while (true);
  }

  @Override
  public byte[] signData(byte[] dataToSign, SupportedDigestAlgorithm dAAlgorithm, KeyCertInfo keyCertInfo, PasswordContainer cb)
    throws ProviderException, PasswordException
  {
    // Only the cached key and the transformation from entry 13 are used; the digest algorithm,
    // keyCertInfo and cb arguments are not read. Any failure reaches the caller as a
    // ProviderException carrying the cause's message.
    String algorithm = STRINGS[13];

    byte[] encryptedData = null;
    try {
      encryptedData = encrypt(this.privateKey, dataToSign, algorithm);
    } catch (Exception e) {
      throw new ProviderException(e.getMessage());
    }

    return encryptedData;
  }
  @Override
  public synchronized void close() {
    // keyCertInfos, keyStores, privateKey and the modified flag are left as they were.
    this.keyStoreUris.clear();
    this.keyStoreData.clear();
    this.sources.clear();
  }
  protected byte[] encrypt(PrivateKey pk, byte[] data, String algorithm) throws Exception
  {
    Cipher cipher = Cipher.getInstance(algorithm);
    // Mode 1 is Cipher.ENCRYPT_MODE; signData uses it with the private key to produce its output.
    cipher.init(1, pk);
    return cipher.doFinal(data);
  }

  /**
   * Outside test mode, a null on either side gives false. In test mode Arrays.equals decides,
   * which treats two nulls as equal.
   */
  public static boolean bytesEqual(byte[] key1, byte[] key2)
  {
    boolean testBool = CertificateKeyProvider.isTestMode();

    if (!(testBool)) {
      if (key1 == null)
        return false;
      if (key2 == null)
        return false;
    }

    return Arrays.equals(key1, key2);
  }
  /**
   * Returns the first store whose certificate equals the entry's bytes, or null. When not in
   * normal mode, the loop stops after reading the first certificate, and the method returns null.
   */
  protected KeyStore findKeyStore(KeyCertInfo kci) throws Exception {
    boolean normalMode = CertificateKeyProvider.isNormalMode();
    X509Certificate crt;
    for (KeyStore store : this.keyStores) {
      crt = (X509Certificate)store.getCertificate(findAlias(store));
      if (!(normalMode)) {
        break;
      }
      if (bytesEqual(crt.getEncoded(), kci.getCert())) {
        return store;
      }
    }

    return null;
  }

  /**
   * Outside test mode, it returns the cached alias when the store contains it and otherwise the
   * store's first alias. A store without aliases throws, and the cache is set to null.
   */
  protected String findAlias(KeyStore ks)
    throws KeyStoreException
  {
    boolean testBool = CertificateKeyProvider.isTestMode();

    if (!(testBool)) {
      if (ks.containsAlias(this.certAlias)) {
        return this.certAlias;
      }
    }
    Enumeration aliases = ks.aliases();
    Object alias = aliases;
    if (!(testBool)) {
      if (!(aliases.hasMoreElements())) {
        this.certAlias = null;
        throw new KeyStoreException(STRINGS[1]);
      }
      alias = aliases.nextElement();
    }
    return ((String) alias);
  }

  /**
   * Decodes the source as a PKCS#12 PFX and finds the first content of type DATA. It returns true
   * only when the first bag there is not a certificate bag. A missing data content or an empty bag
   * list gives false. The stream is closed in the finally block even when decoding throws.
   */
  private boolean isPkcs12Store(KeyStoreSource src) throws InvalidBERException, IOException
  {
    boolean status = false;
    boolean normalMode = CertificateKeyProvider.isNormalMode();

    InputStream is = null;
    try {
      is = new BufferedInputStream(src.openInputStream());
      SEQUENCE safes = ((PFX) new org.mozilla.jss.pkcs12.PFX.Template().decode(is)).getAuthSafes().getSequence();

      for (int i = 0; i < safes.size(); i++) {
        org.mozilla.jss.pkcs7.ContentInfo sci = (org.mozilla.jss.pkcs7.ContentInfo)safes.elementAt(i);

        if (!(normalMode)) {
          return status;
        }
        if ((sci != null) && (sci.getContentType().equals(org.mozilla.jss.pkcs7.ContentInfo.DATA))) {
          SEQUENCE attributes = (SEQUENCE)org.mozilla.jss.asn1.ASN1Util.decode(new SEQUENCE.OF_Template(SafeBag.getTemplate()), ((OCTET_STRING)sci.getInterpretedContent()).toByteArray());

          // only the first bag of the first data content decides the result
          if (0 < attributes.size()) {
            SafeBag attr = (SafeBag)attributes.elementAt(0);

            boolean isPkcs15 = attr.getBagType().equals(SafeBag.CERT_BAG);
            status = !isPkcs15;
          }
          break;
        }
      }
    }
    finally {
      if (is != null)
        is.close();
    }
    return status;
  }

  /**
   * Every source is loaded without a password. Sources that isPkcs12Store reports true for are
   * skipped, and so are those with no certificate under findAlias's alias. Each remaining source
   * yields one entry named after it.
   */
  protected List<KeyCertInfo> loadKeyCertInfos()
    throws ProviderException
  {
    boolean normalMode = CertificateKeyProvider.isNormalMode();
    List infos = new ArrayList();
    boolean supportSlots = false;
    ArrayList storeList = new ArrayList();

    try {
      for (KeyStoreSource src : this.sources) {
        // Opens and parses the source a second time, apart from the load on the next line.
        supportSlots = isPkcs12Store(src);
        KeyStore store = src.loadKeyStore((char[])null);

        if (!(normalMode)) {
          return infos;
        }
        if (supportSlots) {
          continue;
        }
        X509Certificate crt = (X509Certificate)store.getCertificate(findAlias(store));

        if (crt == null) {
          System.out.println(STRINGS[8] + src.toString() + STRINGS[14]);
          continue;
        }

        KeyCertInfo info = new KeyCertInfo();
        // loadCertificate writes these same slot and certificate ID values.
        info.setSlotID(-1L);
        info.setCert(crt.getEncoded());
        info.setCertID((byte[])null);
        info.setSlotName(src.getSourceName());
        info.setPrivateProvider(this);
        infos.add(info);
        storeList.add(store);
      }
      // Only reached when the loop ends without an exception. After a caught exception, the
      // entries built so far are returned and keyStores keeps its previous array.
      this.keyStores = new KeyStore[storeList.size()];
      storeList.toArray(this.keyStores);
    } catch (KeyStoreException e) {
      e.printStackTrace();
    } catch (CertificateException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (InvalidBERException e) {
      e.printStackTrace();
    }
    return infos;
  }

  @Override
  public TokenRequest checkDevice()
  {
    return null;
  }

  @Override
  public byte[] createCertRequest(KeyCertInfo keyCertInfo, PasswordContainer cb)
    throws ProviderException, PasswordException
  {
    return null;
  }

  /**
   * Opens the named source with the given PIN and reads the certificate stored under the alias
   * made from the entry's certificate ID bytes. Any failure, such as no matching source or a
   * missing alias, returns false. The slot name is left unchanged.
   */
  public boolean loadCertificate(char[] pinSo, KeyCertInfo keyCertInfo)
  {
    boolean result = true;
    try {
      KeyStoreSource src = findSource(keyCertInfo.getSlotName());
      KeyStore store = src.loadKeyStore(pinSo);
      X509Certificate crt = (X509Certificate)store.getCertificate(new String(keyCertInfo.getCertID()));

      keyCertInfo.setSlotID(-1L);
      keyCertInfo.setCert(crt.getEncoded());
      keyCertInfo.setCertID((byte[])null);
      keyCertInfo.setPrivateProvider(this);
    } catch (Exception e) {
      result = false;
    }
    return result;
  }

  @Override
  public String getLibraryName() {
    return null;
  }

  @Override
  public boolean isHardware() {
    return false;
  }
  @Override
  public byte[] decryptKey(byte[] data, KeyCertInfo keyCertInfo, PasswordContainer cb) throws ProviderException, PasswordException {
    byte[] decryptedData = null;
    try {
      PrivateKey pk = findPrivateKey(keyCertInfo, cb);
      Cipher cipher = Cipher.getInstance(STRINGS[15]);
      // Mode 2 is Cipher.DECRYPT_MODE, using the transformation in entry 15.
      cipher.init(2, pk);
      decryptedData = cipher.doFinal(data);
    } catch (Exception e) {
      throw new ProviderException(e.getMessage());
    }
    return decryptedData;
  }

  @Override
  public boolean hasPrivateKey(KeyCertInfo keyCertInfo) {
    return true;
  }

  /**
   * The URIs are copied into this object's own list. A null list keeps the old URIs but still
   * forces a rebuild. In test mode nothing changes.
   */
  public synchronized void setKeyStoreUris(List<URI> uris) {
    boolean testBool = CertificateKeyProvider.isTestMode();
    if (!(testBool)) {
      if (uris != null) {
        this.keyStoreUris.clear();
        this.keyStoreUris.addAll(uris);
      }

      this.modified = true;
    }
  }

  /**
   * Behaves like setKeyStoreUris, but for in-memory store bytes.
   */
  public synchronized void setKeyStoreData(List<byte[]> data) {
    boolean testBool = CertificateKeyProvider.isTestMode();
    if (!(testBool)) {
      if (data != null) {
        this.keyStoreData.clear();
        this.keyStoreData.addAll(data);
      }

      this.modified = true;
    }
  }

  public static String getLibraryPath()
  {
    return libraryPath;
  }
  /**
   * A relative URI is checked against the working directory using its raw path, so percent escapes
   * stay undecoded.
   */
  protected boolean isDirectoryUri(URI uri) {
    File f = null;
    if (uri.isAbsolute()) {
      f = new File(uri);
    }
    else
    {
      f = new File(uri.getRawPath());
    }

    return f.isDirectory();
  }
  /**
   * A trial load without a password decides whether the source is kept, so a missing or unreadable
   * file is reported and skipped without stopping open().
   */
  protected void addKeyStoreSource(KeyStoreSource src) {
    try {
      src.loadKeyStore((char[])null);

      this.sources.add(src);
    } catch (FileNotFoundException e) {
      System.out.println(src.toString() + STRINGS[12]);
      e.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Not recursive; it keeps only regular files whose upper-cased absolute path ends with entry 11.
   * For example, a directory holding two matching files and one subdirectory gives an array of two
   * URIs. A relative URI gives an empty array.
   */
  protected URI[] listKeyStoreFiles(URI uri) {
    boolean testBool = CertificateKeyProvider.isTestMode();
    List paths = new ArrayList<URI>();
    int size = uri.isAbsolute() ? 1 : 0;

    if (!(testBool)) {
      if (size != 0) {
        File f = new File(uri);

        if (f.isDirectory()) {
          File[] list = f.listFiles();
          for (int p = 0; p < list.length; p++) {
            if (list[p].isFile() && list[p].getAbsolutePath().toUpperCase().endsWith(STRINGS[11])) {
              paths.add(list[p].toURI());
            }
          }
        }
      }
      size = paths.size();
    }
    URI[] files = null;
    files = (URI[])paths.toArray(new URI[size]);
    return files;
  }

  /**
   * Candidates are tried in this order: relative to the code location, relative to the directory
   * in the property named by entry 9, then relative to the working directory. Bases that coincide
   * yield the same file twice, and open() adds it once per candidate.
   */
  protected URI[] resolveCandidateUris(URI uri) {
    System.out.println(STRINGS[6]);

    URI[] uris = null;
    try {
      File f1 = new File(getJarDirectory(), uri.getPath());
      File f2 = new File(System.getProperty(STRINGS[9]), uri.getPath());
      File f3 = new File(uri.getPath());
      uris = new URI[] { f1.toURI(), f2.toURI(), f3.toURI() };
    }
    catch (Exception e) {
      e.printStackTrace();
      uris = new URI[0];
    }

    return uris;
  }

  /**
   * Takes the code source location of CertificateKeyProvider. Outside test mode, a path ending in
   * entry 2 is cut back at its last separator, so a path /a/b/c that ends that way becomes /a/b.
   * It tries '/' first and then '\'.
   */
  protected String getJarDirectory() throws URISyntaxException
  {
    ProtectionDomain domain = CertificateKeyProvider.class.getProtectionDomain();
    boolean testBool = CertificateKeyProvider.isTestMode();
    CodeSource source = domain.getCodeSource();
    URL location = source.getLocation();
    URI locationUri = new URI(location.toString());
    File file = new File(locationUri.getPath());
    String dir = file.getAbsolutePath();

    if (!(testBool)) {
      boolean needExt = dir.endsWith(STRINGS[2]);
      int slash;
      if (needExt) {
        slash = dir.lastIndexOf('/');
        if (slash == -1) {
          slash = dir.lastIndexOf('\\');
        }
        dir = dir.substring(0, slash);
      }
    }

    return dir;
  }
  /**
   * Parses the PKCS#12 file named by entry 4 and prints the extended subject of each certificate
   * bag in the first data content, stopping at the first bag of another type. In test mode nothing
   * is printed after the opening line.
   */
  public static void main(String[] args) throws Exception {
    System.out.println(STRINGS[5]);
    boolean testBool;
    testBool = CertificateKeyProvider.isTestMode();
    InputStream is = new ByteArrayInputStream(DataReader.readFromFile(STRINGS[4]));
    SEQUENCE safes = ((PFX) new org.mozilla.jss.pkcs12.PFX.Template().decode(is)).getAuthSafes().getSequence();

    KeyCertInfo info = new KeyCertInfo();
    for (int p = 0; p < safes.size(); p++) {
      org.mozilla.jss.pkcs7.ContentInfo sci = (org.mozilla.jss.pkcs7.ContentInfo)safes.elementAt(p);
      if (testBool) {
        break;
      }
      if ((sci != null) && (sci.getContentType().equals(org.mozilla.jss.pkcs7.ContentInfo.DATA))) {
        SEQUENCE attributes = (SEQUENCE)org.mozilla.jss.asn1.ASN1Util.decode(new SEQUENCE.OF_Template(SafeBag.getTemplate()), ((OCTET_STRING)sci.getInterpretedContent()).toByteArray());

        for (int i = 0; i < attributes.size(); i++) {
          SafeBag attr = (SafeBag)attributes.elementAt(i);
          ASN1Value oid = attr.getBagType();
          if (!((OBJECT_IDENTIFIER)oid).equals(SafeBag.CERT_BAG)) {
            break;
          }
          ASN1Value attrValue = attr.getInterpretedBagContent();
          info.setCert(((OCTET_STRING)((CertBag)attrValue).getInterpretedCert()).toByteArray());

          System.out.println(info.getExtendedSubject());
        }
        // listing stops after the first data content
        return;
      }
    }
  }
}
