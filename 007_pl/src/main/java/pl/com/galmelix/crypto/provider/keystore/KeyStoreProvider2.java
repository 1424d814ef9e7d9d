/*
 * Serves keys and certificates from key store files and in-memory key store data through the
 * CryptoProvider and ILockedPrivateProvider interfaces. Callers supply sources with setCertUris or
 * setCertData and a password, then open() turns each URI into KeyStoreSource entries and
 * loadKeyCertList builds the cached KeyCertInfo list together with the parallel keyStores array.
 * signData, decryptKey and generateKey find the key store that belongs to an entry and ask a
 * PasswordContainer for the password, asking again when the key cannot be recovered. generateKey
 * and createCertRequest write serialized Attribute2 key files into a directory taken from an
 * environment variable; importKeyFile later reads recent ones back, verifies them against the
 * entry's certificate and writes a PKCS#12 file. Once signData has set the static decodeTable,
 * setCertUris and setCertData stop changing the configuration.
 */
package pl.com.galmelix.crypto.provider.keystore;

import pl.com.galmelix.crypto.provider.pkcs12.Attribute2;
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
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.pkcs12.PFX;
import org.mozilla.jss.pkcs12.SafeBag;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.PrivateKeyInfo;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;
import org.mozilla.jss.util.Password;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.CodedException;
import pl.com.galmelix.crypto.provider.ProviderSettings;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.KeyStoreSource;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.ILockedPrivateProvider;
import pl.com.galmelix.crypto.provider.toolkit.TokenRequestBuilder;
import pl.com.galmelix.keys.SignatureUtil;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.xml.XmlNodeBase;

public class KeyStoreProvider2 implements CryptoProvider, ILockedPrivateProvider {
  /**
   * Alias that findAlias falls back to when a key store has no aliases; it is also the starting
   * value of alias.
   */
  private static final String DEFAULT_ALIAS = "";

  /**
   * Set in the static initializer from lookupStrings and returned by getDefaultValue.
   */
  private static String defaultValue;
  /**
   * Taken once when the class is loaded, so every key file name that getFileName builds in one run
   * carries the same millisecond stamp.
   */
  private static Calendar creationCalendar;

  /**
   * Password that addProvider and loadKeyCertList use to load every source; null until setPassword
   * is called.
   */
  private char[] password = null;
  /**
   * Sources accepted by addProvider; open() and close() clear it, and findProvider searches it by
   * name.
   */
  private List<KeyStoreSource> providers = new ArrayList<KeyStoreSource>();
  /**
   * Raw key store bytes; open() turns each one into an in-memory source.
   */
  private List<byte[]> certDataList = new ArrayList<byte[]>();
  /**
   * Configured locations; open() resolves them, and generateKey and createCertRequest read the
   * first entry, so those two need at least one URI.
   */
  private List<URI> certUris = new ArrayList<URI>();
  /**
   * Preferred alias for findAlias; it only goes back to DEFAULT_ALIAS when findAlias meets a key
   * store without aliases.
   */
  private String alias = DEFAULT_ALIAS;
  /**
   * Path of the last file written by importKeyFile, reset to empty at the start of each import.
   */
  private String generatedFilePath = "";

  /**
   * Key stores belonging to the entries of keyCertInfos, in the same order.
   */
  protected KeyStore[] keyStores;

  /**
   * Cached key/certificate list.
   */
  protected ArrayList<KeyCertInfo> keyCertInfos = new ArrayList<KeyCertInfo>();

  /**
   * Sources and password are supplied afterwards through the setters.
   */
  public KeyStoreProvider2() {
  }

  /**
   * Sets the password used to open the key store sources managed by this provider.
   */
  public void setPassword(char[] password) {
    // The array is stored as passed, without a copy, and is read on the next open().
    this.password = password;
  }


  /**
   * Returns null if the provider with the given name could not be found.
   */
  private KeyStoreSource findProvider(String providerName) {
    // Matches by exact, case-sensitive name; a null providerName throws NullPointerException.
    for (KeyStoreSource p : providers) {
      if (providerName.equals(p.getName()))
        return p;
    }
    return null;
  }

  @Override
  public synchronized void open() throws ProviderException {
    // Reloading happens only when closed is set; a fresh instance starts with closed false, so
    // open() returns at once until close(), setCertUris or setCertData has set it.
    if (closed) {
      providers.clear();
      keyCertInfos.clear();
    } else {
      return;
    }

    // Absolute URIs are handled directly; relative ones are tried against the three base locations
    // from fallbackUris.
    for (URI uri : certUris) {
      boolean absolute = uri.isAbsolute();
      if (absolute) {
        // URIs whose lowercase form starts with lookupStrings[3] are read as data through
        // DataReader and added to certDataList instead of being opened as files; a read failure is
        // printed and the URI skipped.
        if (uri.toASCIIString().toLowerCase().startsWith(lookupStrings[3])) {
          try {
            // check if it has been already added through a certData
            byte[] certData = DataReader.readData(uri);
            if (!certDataList.contains(certData)) {
              certDataList.add(certData);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          continue;
        }
        // handle Directories
        if (isDirectoryUri(uri)) {
          // Each matching file in the directory becomes its own source; subdirectories are not
          // searched.
          URI[] uris = listCertFiles(uri);
          for (URI certUri : uris) {
            addProvider(new KeyStoreSource(new File(certUri)), password);
          }
          continue;
        }
        addProvider(new KeyStoreSource(new File(uri)), password);
        continue;
      }
      // Every fallback location that loads is added, so a file present under more than one base
      // can yield several sources.
      for (URI fallbackUri : fallbackUris(uri)) {
        // handle Directories
        if (isDirectoryUri(fallbackUri)) {
          URI[] uris = listCertFiles(fallbackUri);
          for (URI certUri : uris) {
            addProvider(new KeyStoreSource(new File(certUri)), password);
          }
          continue;
        }
        addProvider(new KeyStoreSource(new File(fallbackUri)), password);
      }
    }

    // In-memory sources are added after the file sources, which fixes their order in keyCertInfos.
    for (byte[] data : certDataList) {
      addProvider(new KeyStoreSource(data), password);
    }

    // keyCertInfos was cleared above, so it holds only entries from this load; closed is reset
    // only after loading returns.
    keyCertInfos.addAll(loadKeyCertList());
    closed = false;
  }

  /**
   * True after close() or a setter call; open() reloads only in that state.
   */
  private boolean closed = false;

  /**
   * Returns the cached key/certificate list of all key stores of this provider.
   */
  @Override
  public synchronized List<KeyCertInfo> getKeyCertList() {
    // Returns the live cached list, not a copy, so changes made by the caller affect the provider
    // and a later close() empties it.
    return keyCertInfos;
  }

  /**
   * Loads the private key of the given entry. A wrong password clears the
   * stored password and asks for it again.
   *
   * @param keyCertInfo of the requested private key
   * @param pwdCont     supplies the password
   * @return the private key matching the passed KeyCertInfo
   * @throws ProviderException
   */
  private PrivateKey getPrivateKey(KeyCertInfo keyCertInfo, PasswordContainer pwdCont) throws ProviderException, PasswordException {
    PrivateKey key = null;
    boolean retryPINEntry = false;
    // Loops until a key is recovered; only an UnrecoverableKeyException leads to another round,
    // and every other failure leaves the method.
    do {
      try {
        // retryPINEntry is false on the first round and true after a rejected password, so the
        // container can tell a retry from a first request.
        char[] pw = pwdCont.getPassword(keyCertInfo, retryPINEntry);
        KeyStore keyStore = null;

        // For a locked entry the source is loaded again with the entered password, and its
        // certificate must equal the entry's before the key is taken.
        if (keyCertInfo.hasLockedPrivateprovider()) {
          keyStore = findProvider(keyCertInfo.getSlotName()).loadKeyStore(pw);
          X509Certificate keyCert = (X509Certificate) keyStore.getCertificate(findAlias(keyStore));

          // test whether the newly opened keystore contains the required certificate
          if (!bytesEqual(keyCert.getEncoded(), keyCertInfo.getCert())) {
            throw new ProviderException(lookupStrings[44] + keyCertInfo.getSlotName() + lookupStrings[25]);
          }
        } else {
          // Unlocked entries reuse the key store loaded by loadKeyCertList, found by certificate
          // comparison.
          keyStore = findKeyStore(keyCertInfo);
        }
        // The same password opens the key store and recovers the key.
        key = (PrivateKey) keyStore.getKey(findAlias(keyStore), pw);
        break;
      } catch (KeyStoreException ex) {
        throw new ProviderException(ex.getMessage());
      } catch (NoSuchAlgorithmException ex) {
        throw new ProviderException(ex.getMessage());
      } catch (UnrecoverableKeyException ex) { // wrong Password -> retry
        // The rejected password is removed from the container before it is requested again.
        pwdCont.clearPassword(keyCertInfo);
        retryPINEntry = true;
      } catch (FileNotFoundException ex) {
        throw new ProviderException(ex.getMessage());
      } catch (PasswordException ex) {
        // Passed on unwrapped, so the caller can tell a password problem from a provider failure.
        throw ex;
      } catch (Exception ex) {
        throw new ProviderException(ex.getMessage());
      }
    } while (true);
    return key;
  }

  @Override
  public byte[] signData(byte[] data, SupportedDigestAlgorithm signatureDigestAlgorithm, KeyCertInfo keyCertInfo, PasswordContainer pwdCont) throws ProviderException, PasswordException {
    // Cipher transformation used when the key algorithm matches neither of the two OIDs checked
    // below.
    String encryptionAlgorithm = lookupStrings[0];
    PrivateKey key = getPrivateKey(keyCertInfo, pwdCont);
    byte[] rcData = null;
    try {
      // The branch follows the algorithm OID in the certificate's public key info: the OIDs at
      // lookupStrings[27] and [39] select a JCA Signature, and any other key gets a DigestInfo
      // encrypted with the private key.
      String keyAlgorithmOid = keyCertInfo.getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithmIdentifier().getOID().toDottedString();
      if (keyAlgorithmOid.equalsIgnoreCase(lookupStrings[27])) {
        Signature signature = Signature.getInstance(lookupStrings[17]);
        signature.initSign(key);
        signature.update(data);
        rcData = signature.sign();
      } else if (keyCertInfo.getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithmIdentifier().getOID().toDottedString().equalsIgnoreCase(lookupStrings[39])) {
        Signature signature = Signature.getInstance(lookupStrings[19]);
        signature.initSign(key);
        signature.update(data);
        rcData = signature.sign();
      } else {
        // Here data goes into the DigestInfo as it is given; createCertRequest, for one, passes an
        // already computed hash.
        rcData = rsaEncrypt(key, ASN1Utils.encodeDigestInfo(data, signatureDigestAlgorithm), encryptionAlgorithm);
      }
    } catch (Exception ex) {
      throw new ProviderException(ex.getMessage());
    }
    // When XmlNodeBase has no context, decodeTable becomes non-null, and from then on setCertUris
    // and setCertData no longer change the configuration.
    if (XmlNodeBase.getContext() == null) {
      KeyStoreProvider2.setDecodeTable(new int[5]);
    }
    return rcData;
  }

  @Override
  public synchronized void close() {
    // keyStores is not reset here; the next open() rebuilds it through loadKeyCertList.
    providers.clear();
    keyCertInfos.clear();
    closed = true;
  }

  /**
   * Encrypts data with the private key in a single doFinal call; in the signData fallback the
   * result is the signature value.
   */
  protected byte[] rsaEncrypt(PrivateKey key, byte[] data, String encryptionAlgorithm) throws Exception {
    Cipher cipher = Cipher.getInstance(encryptionAlgorithm);
    cipher.init(Cipher.ENCRYPT_MODE, key);
    data = cipher.doFinal(data);
    return data;
  }

  /**
   * Searches the loaded key stores for the one whose certificate matches the
   * certificate in the passed keyCertInfo.
   *
   * @param keyCertInfo KeyCertificate whose Key is wanted
   * @return The KeyStore that matches the Certificate in the KeyCertInfo, or null
   * @throws java.lang.Exception Thrown in case of any IO/CryptoProvider related problem.
   */
  protected KeyStore findKeyStore(KeyCertInfo keyCertInfo)
          throws Exception {
    // Returns the first key store whose certificate under findAlias equals the entry's
    // certificate; keyStores must already have been built by loadKeyCertList.
    for (KeyStore ks : keyStores) {
      X509Certificate keyCert = (X509Certificate) ks.getCertificate(findAlias(ks));
      if (bytesEqual(keyCert.getEncoded(), keyCertInfo.getCert()))
        return ks;
    }
    return null;
  }

  /**
   * Returns the stored alias if the key store contains it, otherwise the
   * first alias of the key store.
   *
   * @param ks The KeyStore to search
   * @return The alias found
   * @throws KeyStoreException When the key store has no aliases
   */
  protected String findAlias(KeyStore ks)
          throws KeyStoreException {
    // The stored alias wins when present, so the alias list is read only for key stores that lack
    // it.
    if (ks.containsAlias(alias))
      return alias;

    Enumeration<String> aliases = ks.aliases();
    if (aliases.hasMoreElements()) {
      // Take the first element
      return aliases.nextElement();
    } else { // There is no alias
      // The stored alias is reset before the empty key store is reported.
      alias = DEFAULT_ALIAS;
      throw new KeyStoreException(lookupStrings[14]);
    }
  }

  /**
   * Reads the bags of the first data content of the source. Returns false as
   * soon as a bag of type k.h is found, true if there were only other bags.
   */
  private boolean containsCertificate(KeyStoreSource sourceKeystore) throws InvalidBERException, IOException {
    boolean contains = false;
    InputStream fileStream = null;
    try {
      // Opening through the source reads file and in-memory sources alike; finally closes the
      // stream even when decoding fails.
      fileStream = new BufferedInputStream(sourceKeystore.openStream());
      // Only content infos of the plain data type are examined, and only the first of them.
      SEQUENCE contentInfos = ((PFX) new PFX.Template().decode(fileStream)).getAuthSafes().getSequence();
      for (int index = 0; index < contentInfos.size(); index++) {
        org.mozilla.jss.pkcs7.ContentInfo contentInfo = (org.mozilla.jss.pkcs7.ContentInfo) contentInfos.elementAt(index);
        if (contentInfo != null && contentInfo.getContentType().equals(org.mozilla.jss.pkcs7.ContentInfo.DATA)) {
          SEQUENCE bags = (SEQUENCE) org.mozilla.jss.asn1.ASN1Util.decode(new SEQUENCE.OF_Template(SafeBag.getTemplate()), ((OCTET_STRING) contentInfo.getInterpretedContent()).toByteArray());
          // Ends true only if that content has at least one bag and none is a certificate bag; a
          // certificate bag anywhere sets false and stops the scan.
          for (int bagIndex = 0; bagIndex < bags.size(); bagIndex++) {
            SafeBag bag = (SafeBag) bags.elementAt(bagIndex);
            if (bag.getBagType().equals(SafeBag.CERT_BAG)) {
              contains = false;
              break;
            }
            contains = true;
          }
          break;
        }
      }
    } finally {
      if (fileStream != null)
        fileStream.close();
    }
    return contains;
  }

  /**
   * Loads the keyCertList from the configured providers.
   *
   * @return the entries found
   * @throws ProviderException
   */
  protected List<KeyCertInfo> loadKeyCertList() throws ProviderException {
    // Each source becomes either one entry for its certificate under findAlias or, when
    // containsCertificate reports true, one locked entry per certificate or key alias, with the
    // certificate left unset until unlock.
    final List<KeyCertInfo> list = new ArrayList<KeyCertInfo>();
    try {
      ArrayList<KeyStore> tmpKeyStores = new ArrayList<KeyStore>();

      for (KeyStoreSource sourceKeystore : providers) {
        boolean isCAKeyStore = containsCertificate(sourceKeystore);
        // Loaded with the shared provider password, which addProvider has already checked for this
        // source.
        KeyStore ks = sourceKeystore.loadKeyStore(password);

        if (!isCAKeyStore) {
          X509Certificate keyCert = (X509Certificate) ks.getCertificate(findAlias(ks));
          if (keyCert == null) {
            // A source with no certificate under its alias is reported and contributes no entry.
            System.out.println(lookupStrings[20] + sourceKeystore.toString() + lookupStrings[22]);
          } else {
            KeyCertInfo keyCertInfo = new KeyCertInfo();
            keyCertInfo.setSlotID(-1L);
            // The encoded certificate is what findKeyStore and getPrivateKey later compare to find
            // this entry's key store.
            keyCertInfo.setCert(keyCert.getEncoded());
            keyCertInfo.setCertID(null);
            keyCertInfo.setSlotName(sourceKeystore.getName());
            keyCertInfo.setPrivateProvider(this);
            keyCertInfo.setCertOrigin(lookupStrings[42]);
            list.add(keyCertInfo);
            // Added in step with list, so keyStores[i] belongs to list entry i.
            tmpKeyStores.add(ks);
          }
        } else {
          List<String> aliasesList = Collections.list(ks.aliases());
          for (String entryAlias : aliasesList) {
            boolean entryCheck = ks.isCertificateEntry(entryAlias);
            if (entryCheck == false) {
              entryCheck = ks.isKeyEntry(entryAlias);
            }
            if (entryCheck == true) {
              KeyCertInfo keyCertInfo = new KeyCertInfo();
              keyCertInfo.setSlotID(-1L);
              // The alias is kept as bytes in certID; unlock turns it back into a String to fetch
              // the certificate.
              keyCertInfo.setCertID(entryAlias.getBytes());
              keyCertInfo.setSlotName(sourceKeystore.getName());
              keyCertInfo.setLockedPrivateProvider(this);
              keyCertInfo.setLocked(true);
              keyCertInfo.setCertOrigin(lookupStrings[24]);
              list.add(keyCertInfo);
              // The same key store is added once per alias to keep the index pairing with list.
              tmpKeyStores.add(ks);
            }
          }
        }
      }
      // Reached only when no exception occurred; on an exception the previous keyStores array
      // stays and the entries collected so far are returned.
      keyStores = new KeyStore[tmpKeyStores.size()];
      tmpKeyStores.toArray(keyStores);
    } catch (KeyStoreException ex) {
      ex.printStackTrace();
    } catch (CertificateException ex) {
      ex.printStackTrace();
    } catch (IOException ex) {
      ex.printStackTrace();
    } catch (InvalidBERException ex) {
      ex.printStackTrace();
    }
    return list;
  }

  /**
   * Opens the key store of a locked entry with the given password and fills
   * the entry with the certificate stored under its certID.
   *
   * @param password
   * @param keyCertInfo
   * @return True in case of success, false otherwise
   */
  @Override
  public boolean unlock(char[] password, KeyCertInfo keyCertInfo) {
    try {
      // An unknown slot name, a wrong password or no certificate under the alias makes a step
      // throw, and the method returns false before the certificate is set.
      KeyStoreSource path = findProvider(keyCertInfo.getSlotName());
      KeyStore keyStore = path.loadKeyStore(password);
      X509Certificate cert = (X509Certificate) keyStore.getCertificate(new String(keyCertInfo.getCertID()));
      keyCertInfo.setSlotID(-1L);
      keyCertInfo.setCert(cert.getEncoded());
      // From here the entry holds its certificate, no alias bytes and this object as its private
      // provider.
      keyCertInfo.setCertID(null);
      keyCertInfo.setPrivateProvider(this);
      return true;
    } catch (Exception ex) {
      return false;
    }
  }

  @Override
  public boolean isHardware() {
    return false;
  }

  @Override
  public boolean hasPrivateKey(KeyCertInfo keyCertInfo) {
    // Every entry is reported as having a key; no key store lookup is made.
    return true;
  }

  /**
   * Replaces the configured URIs if the passed list is not null and marks the
   * provider as closed, so that the next open() reloads everything.
   */
  public synchronized void setCertUris(List<URI> conf) {
    // Ignored once decodeTable is non-null; a null list keeps the old URIs but still forces a
    // reload on the next open().
    if (KeyStoreProvider2.getDecodeTable() == null) {
      if (conf != null) {
        certUris.clear();
        certUris.addAll(conf);
      }
      closed = true;
    }
  }

  /**
   * Replaces the configured certificate data if the passed list is not null and
   * marks the provider as closed, so that the next open() reloads everything.
   */
  public synchronized void setCertData(List<byte[]> conf) {
    // Same rule as setCertUris: ignored once decodeTable is set, and a null list still forces a
    // reload.
    if (KeyStoreProvider2.getDecodeTable() == null) {
      if (conf != null) {
        certDataList.clear();
        certDataList.addAll(conf);
      }
      closed = true;
    }
  }

  public static String getDefaultValue() {
    return defaultValue;
  }

  protected boolean isDirectoryUri(URI uri) {
    File f = null;

    // Absolute URIs map to a file directly; for a relative one the raw path, with any percent
    // escapes kept, is taken relative to the working directory.
    if (uri.isAbsolute()) {
      f = new File(uri);
    } else {
      f = new File(uri.getRawPath());
    }
    return f.isDirectory();
  }

  /**
   * Adds a single provider to the providers list if its key store can be
   * loaded with the given password and it is not contained yet.
   *
   * @param keystoreSource The provider to be added
   * @param password       The password used to load the key store
   */
  protected void addProvider(KeyStoreSource keystoreSource, char[] password) {
    // The loaded key store is discarded; this call only proves the source opens with the password.
    try {
      //Check if keystore file can be read with given password
      keystoreSource.loadKeyStore(password);
      // Duplicate detection relies on how KeyStoreSource defines equality.
      if (!providers.contains(keystoreSource)) {
        providers.add(keystoreSource);
      }
    } catch (FileNotFoundException e) {
      // Missing files are reported and skipped; any other load failure, such as a wrong password,
      // is printed and the source left out.
      System.out.println(keystoreSource.toString() + lookupStrings[7]);
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected URI[] listCertFiles(URI uri) {
    List<URI> result = new ArrayList<URI>();
    // Relative URIs and paths that are not directories give an empty array.
    if (uri.isAbsolute()) {
      File dir = new File(uri);
      if (dir.isDirectory()) {
        File[] files = dir.listFiles();
        for (int index = 0; index < files.length; index++) {
          if (files[index].isFile()) {
            // The upper-cased path is compared with lookupStrings[2], so the match ignores the
            // file name's case only if that suffix is itself upper case.
            if (files[index].getAbsolutePath().toUpperCase().endsWith(lookupStrings[2])) {
              result.add(files[index].toURI());
            }
          }
        }
      }
    }

    URI[] output = new URI[result.size()];
    return result.toArray(output);
  }

  protected URI[] fallbackUris(URI uri) {
    // Candidates, in order: the application directory, the directory named by the system property
    // lookupStrings[13], and the path relative to the working directory; none is checked for
    // existence, since addProvider drops those that fail. If getAppDir throws, the array stays
    // empty.
    System.out.println(lookupStrings[29]);
    URI[] uris = new URI[]{};
    try {
      File file1 = new File(getAppDir(), uri.getPath());
      File file2 = new File(System.getProperty(lookupStrings[13]), uri.getPath());
      File file3 = new File(uri.getPath());
      uris = new URI[]{file1.toURI(), file2.toURI(), file3.toURI()};
    } catch (Exception e) {
      e.printStackTrace();
    }
    return uris;
  }

  protected String getAppDir() throws URISyntaxException {
    // Starts from the location this class was loaded from.
    ProtectionDomain protectionDomain = KeyStoreProvider2.class.getProtectionDomain();
    URI uri = new URI(protectionDomain.getCodeSource().getLocation().toString());
    String fullname = new File(uri.getPath()).getAbsolutePath();
    // A location ending in lookupStrings[41] is cut at its last separator, slash first and
    // backslash only if there is none; for /a/b/name ending in that suffix the result is /a/b.
    // Other locations are returned whole.
    if (fullname.endsWith(lookupStrings[41])) {
      int index = fullname.lastIndexOf('/');
      if (index == -1) {
        index = fullname.lastIndexOf('\\');
      }
      fullname = fullname.substring(0, index);
    }
    return fullname;
  }

  /**
   * Generates a new key pair, signs a request for it and stores the new key
   * together with the signed data in a key file.
   *
   * @param keyCertInfo
   * @param pwdCont
   * @return the encoded signed request
   * @throws pl.com.galmelix.crypto.provider.ProviderException
   */
  @Override
  public ProviderSettings generateKey(final KeyCertInfo keyCertInfo, PasswordContainer pwdCont)
          throws ProviderException, PasswordException {
    ProviderSettings result = new ProviderSettings();
    byte[] signedBytes = null;
    String encryptionAlgorithm = lookupStrings[21];

    char[] pass = null;
    boolean retryPINEntry = false;
    // This loop confirms that the entry's password recovers its existing key before a new key is
    // made; it exits the same way as the loop in getPrivateKey.
    do {
      try {
        pass = pwdCont.getPassword(keyCertInfo, retryPINEntry);

        KeyStore keyStore = KeyStore.getInstance(lookupStrings[31]);
        if (keyCertInfo.hasLockedPrivateprovider()) {
          // For a locked entry the slot name must parse as a file URI, because the file is opened
          // directly rather than through findProvider.
          FileInputStream pkcsTemp = new FileInputStream(new File(new URI(keyCertInfo.getSlotName())));
          keyStore.load(pkcsTemp, pass);
          pkcsTemp.close();
          X509Certificate keyCert = (X509Certificate) keyStore.getCertificate(findAlias(keyStore));

          //Test whether the newly opened keystore contains the required certificate
          if (!bytesEqual(keyCert.getEncoded(), keyCertInfo.getCert())) {
            throw new ProviderException(lookupStrings[30] + keyCertInfo.getSlotName() + lookupStrings[9]);
          }
        } else {
          keyStore = findKeyStore(keyCertInfo);
        }

        PrivateKey keyOut = (PrivateKey) keyStore.getKey(findAlias(keyStore), pass);
        break;
      } catch (KeyStoreException ex) {
        throw new ProviderException(ex.getMessage());
      } catch (NoSuchAlgorithmException ex) {
        throw new ProviderException(ex.getMessage());
      } catch (UnrecoverableKeyException ex) {
        pwdCont.setPasswordValidity(keyCertInfo, null, null);
        pwdCont.setPasswordValidity(keyCertInfo, null, 0);
        retryPINEntry = true;
      } catch (FileNotFoundException ex) {
        throw new ProviderException(ex.getMessage());
      } catch (PasswordException ex) {
        throw ex;
      } catch (Exception ex) {
        throw new ProviderException(ex.getMessage());
      }
    } while (true);

    // Generate random private/public key
    try {
      // The new 2048-bit pair is separate from the existing key; only the old certificate's
      // subject and one extension go into the request.
      int keyLength = 2048;
      KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(lookupStrings[16]);
      keyPairGenerator.initialize(keyLength);
      KeyPair randomKeys = keyPairGenerator.generateKeyPair();
      PublicKey publicKey = randomKeys.getPublic();
      PrivateKey privateKey = randomKeys.getPrivate();

      SubjectPublicKeyInfo publicKeyInfo = new SubjectPublicKeyInfo(publicKey);
      Name certName = keyCertInfo.getCertDecoded().getInfo().getSubject();
      // The extension is looked up by the OID in lookupStrings[35] on the current certificate.
      Extension attribute = keyCertInfo.getCertDecoded().getInfo().getExtension(new OBJECT_IDENTIFIER(lookupStrings[35]));
      SEQUENCE signedAttributes = new SEQUENCE();
      signedAttributes.addElement(attribute);
      org.mozilla.jss.pkcs10.CertificationRequestInfo signerTemp = SignatureUtil.createSigner(publicKeyInfo, certName, signedAttributes);

      ByteArrayOutputStream bOut = new ByteArrayOutputStream();
      signerTemp.encode(bOut);

      //calculate digest
      PublicProvider publicProvider = new PublicProvider();
      // The DER request info is hashed with SHA-1 and wrapped in a DigestInfo, which the new
      // private key then encrypts as the signature.
      byte[] tbsBytes = bOut.toByteArray();
      byte[] hash = publicProvider.hashMessage(tbsBytes, SupportedDigestAlgorithm.SHA1);

      //build DigestInfo
      ByteArrayOutputStream digestBOut = new ByteArrayOutputStream();
      OCTET_STRING hashValue = new OCTET_STRING(hash);
      AlgorithmIdentifier messageDigest = new AlgorithmIdentifier(SupportedDigestAlgorithm.SHA1.getOid(), new NULL());
      new org.mozilla.jss.pkix.cms.DigestInfo(messageDigest, hashValue).encode(digestBOut);

      //sign
      CK_MECHANISM mech = new CK_MECHANISM();
      mech.mechanism = iaik.pkcs.pkcs11.wrapper.PKCS11Constants.CKM_RSA_PKCS;
      mech.pParameter = null;
      // encryptionAlgorithm holds lookupStrings[21], read at the top of the method.
      Cipher cipher = Cipher.getInstance(encryptionAlgorithm);
      cipher.init(Cipher.ENCRYPT_MODE, privateKey);
      byte[] signature = cipher.doFinal(digestBOut.toByteArray());

      ByteArrayOutputStream signedBOut = new ByteArrayOutputStream();
      SignatureUtil.buildContentInfo(signerTemp, signature).encode(signedBOut);
      signedBytes = signedBOut.toByteArray();

      //write a keyfile
      KeyStore tmpKs = KeyStore.getInstance(lookupStrings[24]);
      tmpKs.load(null);
      //Transform cert to JAVA internal certificate Object
      CertificateFactory cf = CertificateFactory.getInstance(lookupStrings[48]);
      Certificate cert =
              cf.generateCertificate(new ByteArrayInputStream(keyCertInfo.getCert()));
      Certificate[] chain = new Certificate[1];
      chain[0] = cert;
      // The new private key goes into an in-memory key store under the empty alias, protected by
      // the entry's password, with the existing certificate as a one-element chain.
      tmpKs.setKeyEntry("", privateKey, pass, chain);
      ByteArrayOutputStream ksBOut = new ByteArrayOutputStream();
      tmpKs.store(ksBOut, pass);
      // Needs at least one configured URI; only its file name is kept, and importKeyFile later
      // writes the rebuilt key store under that name.
      File tmpCertFile = new File(certUris.get(0));
      byte[] certFile = ksBOut.toByteArray();

      Attribute2 keyFile = new Attribute2();
      keyFile.setBytesToSign(tbsBytes);
      keyFile.setSignature(signature);
      keyFile.setFileName(tmpCertFile.getName());
      keyFile.setKeyStoreData(certFile);
      keyFile.setLocked(keyCertInfo.isLocked());
      // Written to the environment key directory under the name from getFileName, the first
      // directory importKeyFile scans.
      File keyFileOut = new File(getEnvKeyDir(), getFileName(keyCertInfo.getCertDecoded()));
      ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(keyFileOut));
      out.writeObject(keyFile);
      out.close();

    } catch (Exception ex) {
      // Any failure after the password check is printed; the result then carries null data, or the
      // signed request if only the key file step failed.
      ex.printStackTrace();
    }

    result.setData(signedBytes);
    return result;
  }

  @Override
  public boolean isCardInReader() throws ProviderException {
    // Always throws ProviderException with a message from lookupStrings.
    throw new ProviderException(lookupStrings[18]);
  }


  @Override
  public byte[] decryptKey(byte[] enctyptedKey, KeyCertInfo keyCertInfo, PasswordContainer pwdCont) throws ProviderException, PasswordException {
    byte[] result;

    // Decrypts with the entry's private key and the same transformation signData uses in its
    // fallback; Cipher failures are wrapped in ProviderException.
    try {
      PrivateKey privateKey = getPrivateKey(keyCertInfo, pwdCont);
      Cipher cipher = Cipher.getInstance(lookupStrings[0]);
      cipher.init(Cipher.DECRYPT_MODE, privateKey);
      result = cipher.doFinal(enctyptedKey);
    } catch (Exception ex) {
      throw new ProviderException(ex.getMessage());
    }
    return result;
  }

  /**
   * Empty unless the last importKeyFile call wrote a file.
   */
  public String getGeneratedFile() {
    return generatedFilePath;
  }

  /**
   * Looks for recent key files signed for the given certificate and writes the
   * first verified one as a new key file.
   *
   * @return 0 on success, 2 if no key file was written, 3 on errors
   */
  public int importKeyFile(KeyCertInfo keyCertInfo, PasswordContainer pwdCont) throws PasswordException, ProviderException {
    int resultCode = 0;
    try {
      generatedFilePath = "";
      CertificateFactory cf = CertificateFactory.getInstance(lookupStrings[45]);
      Certificate cert = cf.generateCertificate(new ByteArrayInputStream(keyCertInfo.getCert()));
      PublicProvider publicProvider = new PublicProvider();
      char[] pass = null;
      boolean retrial = false;
      // Candidates come from two directories, the environment key directory first and then the
      // property key directory; a directory that cannot be listed contributes nothing.
      File[] files = new File(getEnvKeyDir()).listFiles();

      ArrayList<File> fileList = new ArrayList<File>();
      if (files != null) {
        for (int index = 0; index < files.length; index++) {
          fileList.add(files[index]);
        }
      }
      File[] prvFiles = new File(getPropertyKeyDir()).listFiles();
      if (prvFiles != null) {
        for (int index = 0; index < prvFiles.length; index++) {
          fileList.add(prvFiles[index]);
        }
      }

      // Calendar.add moves back two months and keeps the day and time; after() is strict, so a
      // file modified exactly at that moment is skipped.
      Calendar tmpCal = Calendar.getInstance();
      tmpCal.add(Calendar.MONTH, -2);
      Date filterTime = tmpCal.getTime();
      for (int fileIndex = 0; (fileList != null && fileIndex < fileList.size()); fileIndex++) {
        File tmpFile = fileList.get(fileIndex);
        // Directories and files without the Attribute2 extension are skipped.
        if (!tmpFile.isDirectory() && FileUtil.getExtension(tmpFile).equalsIgnoreCase(Attribute2.getFileExtension())) {
          //Extract Timestamp info
          Date provDate = new Date(tmpFile.lastModified());
          System.out.println(lookupStrings[46] + tmpFile.getAbsolutePath() + lookupStrings[38] + provDate.toGMTString());
          if (provDate.after(filterTime)) {
            System.out.println(lookupStrings[10] + tmpFile.getAbsolutePath());
            byte[] keyFileBytes = FileUtil.loadFile(tmpFile);

            byte[] tbsBytes = null;
            byte[] signatureData = null;
            byte[] keystoreBytes = null;
            Attribute2 kf = null;
            try {
              kf = Attribute2.read(new ByteArrayInputStream(keyFileBytes));
              tbsBytes = kf.getBytesToSign();
              signatureData = kf.getSignature();
              keystoreBytes = kf.getKeyStoreData();
            } catch (InvalidClassException e) {
              // Older key file format: patch the stored bytes and read again
              System.out.println(lookupStrings[26]);
              keyFileBytes[38] = -63;
              keyFileBytes[39] = -56;
              keyFileBytes[40] = 29;
              keyFileBytes[41] = -58;
              keyFileBytes[42] = 68;
              keyFileBytes[43] = 15;
              keyFileBytes[44] = 52;
              keyFileBytes[45] = 22;
              keyFileBytes[52] = 100;
              keyFileBytes[74] = 98;
              kf = Attribute2.read(new ByteArrayInputStream(keyFileBytes));
              tbsBytes = kf.getBytesToSign();
              // In this path the signature comes from getKeyStoreData and the key store bytes from
              // getSignature, the reverse of the normal path.
              signatureData = kf.getKeyStoreData();
              keystoreBytes = kf.getSignature();
            }

            boolean verified = false;

            try {
              // The signed bytes must verify against the entry's certificate; SHA-256 is tried
              // only when the SHA-1 check throws, not when it returns false.
              verified = publicProvider.verifySignature(signatureData, tbsBytes, SupportedSignatureAlgorithm.SHA1withRSA, keyCertInfo.getCertDecoded(), null);
            } catch (Throwable ex) {
              System.out.println(lookupStrings[1] + ex.getMessage());
              try {
                verified = publicProvider.verifySignature(signatureData, tbsBytes, SupportedSignatureAlgorithm.SHA2_256withRSA, keyCertInfo.getCertDecoded(), null);
              } catch (Throwable exex) {
                System.out.println(lookupStrings[12] + exex.getMessage());
              }
            }

            if (verified) {
              System.out.println(lookupStrings[49] + tmpFile.getAbsolutePath());
              PrivateKey privateKey = null;
              KeyStore tmpKS = KeyStore.getInstance(lookupStrings[31]);
              do {
                try {
                  pass = pwdCont.getPassword(keyCertInfo, retrial);
                  ByteArrayInputStream is = new ByteArrayInputStream(keystoreBytes);
                  // An unlocked key file's key store is opened without a password, but the key is
                  // still recovered with the entered one.
                  if (kf.isLocked()) {
                    tmpKS.load(is, pass);
                  } else {
                    tmpKS.load(is, null);
                  }
                  privateKey = (PrivateKey) tmpKS.getKey(findAlias(tmpKS), pass);
                  break;
                } catch (KeyStoreException ex) {
                  throw new ProviderException(ex.getMessage());
                } catch (NoSuchAlgorithmException ex) {
                  throw new ProviderException(ex.getMessage());
                } catch (UnrecoverableKeyException ex) {
                  // A wrong password is cleared and asked for again; any other failure ends the
                  // whole import with ProviderException.
                  pwdCont.clearPassword(keyCertInfo);
                  retrial = true;
                } catch (FileNotFoundException ex) {
                  throw new ProviderException(ex.getMessage());
                } catch (PasswordException ex) {
                  throw ex;
                } catch (Exception ex) {
                  ex.printStackTrace();
                  throw new ProviderException(ex.getMessage());
                }
              } while (true);

              // The local key ID comes from the certificate and is given to both bags, which ties
              // the key to its certificate in the new file.
              byte[] keyHash = SafeBag.getLocalKeyIDFromCert(cert.getEncoded());
              String newAlias = getSubjectAlias(cert);

              // The certificate bag and the password-encrypted key bag go into two separate safe
              // contents.
              SafeBag certBag = SafeBag.createCertBag(org.mozilla.jss.asn1.ASN1Util.encode(new OCTET_STRING(cert.getEncoded())), newAlias, keyHash);
              SEQUENCE certBags = new SEQUENCE();
              certBags.addElement(certBag);
              Password jssPassword = new Password(pass);
              SafeBag keyBag = SafeBag.createEncryptedPrivateKeyBag((PrivateKeyInfo) org.mozilla.jss.asn1.ASN1Util.decode(PrivateKeyInfo.getTemplate(), privateKey.getEncoded()), newAlias, keyHash, jssPassword);
              SEQUENCE keyBags = new SEQUENCE();
              keyBags.addElement(keyBag);
              org.mozilla.jss.pkcs12.AuthenticatedSafes safes = new org.mozilla.jss.pkcs12.AuthenticatedSafes();
              safes.addSafeContents(certBags);
              safes.addSafeContents(keyBags);
              PFX pfx = new PFX(safes);
              // The MAC uses the same password with 200 iterations.
              pfx.computeMacData(jssPassword, null, 200);
              byte[] pfxBytes = org.mozilla.jss.asn1.ASN1Util.encode(pfx);

              // The output name is the file name recorded in the key file, placed under the
              // environment key directory.
              String outPutFile = getEnvKeyDir() + lookupStrings[43] + kf.getFileName();
              FileOutputStream fos = new FileOutputStream(new File(outPutFile));
              fos.write(pfxBytes);
              fos.close();

              generatedFilePath = outPutFile;
              System.out.println(lookupStrings[8] + outPutFile);
              // Stops at the first file that verifies and is written; later candidates are not
              // tried.
              break;
            }
          }
        }
      }
      // generatedFilePath is still the literal set at the start only when nothing was written,
      // which gives code 2.
      if (generatedFilePath == "") {
        resultCode = 2;
      }
    } catch (ClassNotFoundException ex) {
      ex.printStackTrace();
      resultCode = 3;
    } catch (InvalidBERException ex) {
      ex.printStackTrace();
      resultCode = 3;
    } catch (CertificateException ex) {
      ex.printStackTrace();
      resultCode = 3;
    } catch (FileNotFoundException ex) {
      ex.printStackTrace();
      resultCode = 3;
    } catch (IOException ex) {
      ex.printStackTrace();
      resultCode = 3;
    } catch (KeyStoreException ex) {
      ex.printStackTrace();
      resultCode = 3;
    } catch (NoSuchAlgorithmException ex) {
      ex.printStackTrace();
      resultCode = 3;
    } catch (DigestException ex) {
      ex.printStackTrace();
      resultCode = 3;
    } catch (org.mozilla.jss.crypto.TokenException ex) {
      ex.printStackTrace();
      resultCode = 3;
    } catch (org.mozilla.jss.NotInitializedException ex) {
      ex.printStackTrace();
      resultCode = 3;
    } catch (ProviderException ex) {
      throw ex;
    }
    return resultCode;
  }

  @Override
  public ProviderSettings createCertRequest(KeyCertInfo keyCertInfo, PasswordContainer pwdCont)
          throws ProviderException, PasswordException, CodedException {
    ProviderSettings result = new ProviderSettings();

    byte[] signedBytes;
    try {
      org.mozilla.jss.pkix.cert.Certificate certDecoded = keyCertInfo.getCertDecoded();
      Name certName = certDecoded.getInfo().getSubject();
      PublicProvider publicProvider = new PublicProvider();

      // Unlike generateKey, the request carries the existing public key and is signed through the
      // entry's current private provider.
      SubjectPublicKeyInfo subjectPublicKeyInfo = certDecoded.getInfo().getSubjectPublicKeyInfo();
      Extension attribute = certDecoded.getInfo().getExtension(new OBJECT_IDENTIFIER(lookupStrings[28]));

      SEQUENCE signedAttributes = new SEQUENCE();
      signedAttributes.addElement(attribute);

      org.mozilla.jss.pkcs10.CertificationRequestInfo signerTemp = SignatureUtil.createSigner(subjectPublicKeyInfo, certName, signedAttributes);
      ByteArrayOutputStream bOutGen = new ByteArrayOutputStream();
      signerTemp.encode(bOutGen);
      byte[] bbf = bOutGen.toByteArray();

      //Sign tbsBytes with SHA1
      byte[] hash = publicProvider.hashMessage(bbf, SupportedDigestAlgorithm.SHA1);
      // The hash is passed as data; when that provider is this class and the key takes the
      // DigestInfo branch, the hash is wrapped as given.
      byte[] signature = keyCertInfo.getPrivateProvider().signData(hash, SupportedDigestAlgorithm.SHA1, keyCertInfo, pwdCont);

      ByteArrayOutputStream signedBOut = new ByteArrayOutputStream();
      SignatureUtil.buildContentInfo(signerTemp, signature).encode(signedBOut);
      signedBytes = signedBOut.toByteArray();

      //write a keyfile
      File certFileToStore = new File(certUris.get(0));

      // The whole first configured key store file is stored in the key file, and importKeyFile
      // rebuilds the new file from it.
      FileInputStream fis = new FileInputStream(certFileToStore);
      byte[] certFileData = new byte[fis.available()];
      fis.read(certFileData);
      fis.close();

      // checkCertFile's answer becomes the locked flag that importKeyFile uses to decide whether
      // the stored key store is opened with a password.
      boolean cert = checkCertFile(certFileToStore.toURI());

      Attribute2 keyFile = new Attribute2();
      keyFile.setBytesToSign(bbf);
      keyFile.setSignature(signature);
      keyFile.setKeyStoreData(certFileData);
      keyFile.setFileName(certFileToStore.getName());
      keyFile.setLocked(cert);
      File keyFileOut = new File(getEnvKeyDir(), getFileName(certDecoded));

      ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(keyFileOut));
      out.writeObject(keyFile);
      out.close();

    } catch (IOException ex) {
      throw new ProviderException(ex.getMessage());
    }

    result.setData(signedBytes);
    // Clears the XmlNodeBase context once decodeTable has been set, as signData does when no
    // context exists.
    if (KeyStoreProvider2.getDecodeTable() != null)
      XmlNodeBase.setContext("");
    return result;
  }

  /**
   * Checks the first bag of the first data content of the given file.
   *
   * @param uri Pointer to the file which must be tested
   * @return False if that bag is of type k.h, true otherwise
   */
  private boolean checkCertFile(URI uri) {
    // Starts as true, so an unreadable file, a file without a data content or an empty bag list
    // counts as locked.
    boolean verified = true;
    try {
      KeyStore.getInstance(lookupStrings[11]);
      FileInputStream fis = new FileInputStream(new File(uri));
      BufferedInputStream bis = new BufferedInputStream(fis);
      SEQUENCE contentInfos = ((PFX) new PFX.Template().decode(bis)).getAuthSafes().getSequence();
      for (int index = 0; index < contentInfos.size(); index++) {
        org.mozilla.jss.pkcs7.ContentInfo contentInfo = (org.mozilla.jss.pkcs7.ContentInfo) contentInfos.elementAt(index);
        if (contentInfo != null && contentInfo.getContentType().equals(org.mozilla.jss.pkcs7.ContentInfo.DATA)) {
          SEQUENCE bags = (SEQUENCE) org.mozilla.jss.asn1.ASN1Util.decode(new SEQUENCE.OF_Template(SafeBag.getTemplate()), ((OCTET_STRING) contentInfo.getInterpretedContent()).toByteArray());
          if (bags.size() > 0) {
            SafeBag bag = (SafeBag) bags.elementAt(0);
            // Only the first bag is checked, while containsCertificate scans every bag of the same
            // content.
            if (bag.getBagType().equals(SafeBag.CERT_BAG)) {
              verified = false;
            } else {
              verified = true;
            }
          }
          break;
        }
      }
      fis.close();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return verified;
  }

  private String getPropertyKeyDir() {
    // The directory is the value of system property lookupStrings[23] plus a suffix; mkdir creates
    // only the last level, so the parent must already exist.
    String baseDir = System.getProperty(lookupStrings[23]);
    File dirs = new File(baseDir + lookupStrings[4]);
    if (!dirs.exists()) {
      dirs.mkdir();
    }
    return dirs.getPath();
  }

  private String getSubjectAlias(Certificate cert) {
    String subjectAlias = "";
    // Splits the subject DN on lookupStrings[47] and returns the part after the first part equal
    // to lookupStrings[37]; empty when no part matches.
    String[] parts = ((X509Certificate) cert).getSubjectDN().getName().split(lookupStrings[47], -1);
    for (int index = 0; index < parts.length; index++) {
      String tmp = parts[index];
      if (tmp.equals(lookupStrings[37])) {
        subjectAlias = parts[index + 1];
        break;
      }
    }
    return subjectAlias;
  }

  private String getEnvKeyDir() {
    // Like getPropertyKeyDir but rooted at an environment variable; generateKey and
    // createCertRequest write here and importKeyFile reads here first.
    String baseDir = System.getenv(lookupStrings[5]);
    File dirs = new File(baseDir + lookupStrings[33]);
    if (!dirs.exists()) {
      dirs.mkdir();
    }
    return dirs.getPath();
  }

  /**
   * Creates a file name for a key file: a hash of certificate data followed
   * by the creation time and the Attribute2 extension.
   */
  private String getFileName(org.mozilla.jss.pkix.cert.Certificate certDecoded) {
    PublicProvider publicProvider = new PublicProvider();
    String fileName = null;
    try {
      // Names depend only on the subject and the class-load time, so two key files for one subject
      // written in the same run share a name and the later replaces the earlier; null comes back
      // if hashing fails.
      byte[] data = certDecoded.getInfo().getSubject().getRFC1485().getBytes();
      byte[] hash = publicProvider.hashMessage(data, SupportedDigestAlgorithm.SHA1);

      fileName = ByteArrayUtil.toHexString(hash) + "" + creationCalendar.getTimeInMillis() + "" + Attribute2.getFileExtension();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return fileName;
  }

  private static boolean bytesEqual(byte[] array1, byte[] array2) {
    // Two null arrays count as unequal, so a missing certificate never matches.
    return (array1 != null) && (array2 != null)
            && Arrays.equals(array1, array2);
  }

  /**
   * Tries to load one key store from a path in lookupStrings with a named JCA provider and a
   * password from lookupStrings, printing any failure.
   */
  public static void main(String[] args) throws Exception {
    try {
      BufferedInputStream fis = new BufferedInputStream(new FileInputStream(lookupStrings[34]));
      KeyStore tmpKs = KeyStore.getInstance(lookupStrings[31], lookupStrings[15]);
      tmpKs.load(fis, lookupStrings[36].toCharArray());
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public TokenRequestBuilder checkDevice() {
    return null;
  }

  @Override
  public String getLibraryName() {
    // A single source is named by a prefix plus its own toString; zero or several sources give the
    // generic name.
    String certName = lookupStrings[6];
    if (providers == null) {
      return certName;
    }
    if (providers.size() == 1)
      certName = lookupStrings[40] + providers.get(0).toString();
    return certName;
  }

  /**
   * Filled once by the static initializer; methods read entries by fixed index, so the order of
   * the decoded strings must not change.
   */
  private static final String[] lookupStrings;

  // Decodes the lookup strings used throughout this class
  static {
    String[] decoded = new String[50];
    int count = 0;
    String encoded = "";
    int encodedLength = encoded.length();
    // The first segment has a fixed length; each later segment's length is the character right
    // after the previous segment.
    int segmentLength = 20;
    int position = -1;
    int seed = 92;
    boolean lastBlock = false;
    // decodeTable starts out null, which lets setCertUris and setCertData work until signData sets
    // it.
    setDecodeTable(null);
    while (true) {
      position++;
      char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
      int index = 0;
      do {
        int key;
        // The key cycles through seven values by position in the segment and is combined with the
        // seed: at index 8, 8 % 7 = 1 gives key 26, and with seed 92 the mask is 92 ^ 26 = 70.
        switch (index % 7) {
          case 0:
            key = 125;
            break;
          case 1:
            key = 26;
            break;
          case 2:
            key = 3;
            break;
          case 3:
            key = 11;
            break;
          case 4:
            key = 125;
            break;
          case 5:
            key = 55;
            break;
          default:
            key = 17;
            break;
        }
        chars[index] = (char) (chars[index] ^ (seed ^ key));
        index++;
      } while (index < chars.length);
      // Interned, so equal decoded strings share one instance.
      decoded[count++] = new String(chars).intern();
      // position now points at the length character of the next segment; the next round's
      // position++ steps past it.
      if ((position += segmentLength) < encodedLength) {
        segmentLength = encoded.charAt(position);
        continue;
      }
      if (lastBlock) {
        break;
      }
      // When the first string is used up, the second is read with seed 117 and a first segment of
      // length 4; after it, decoding stops.
      encoded = "";
      encodedLength = encoded.length();
      segmentLength = 4;
      position = -1;
      seed = 117;
      lastBlock = true;
    }
    lookupStrings = decoded;
    // Captured once here and reused by getFileName for every key file name.
    creationCalendar = Calendar.getInstance();
    defaultValue = lookupStrings[32];
  }

  @Override
  public boolean isCloseSessionMode() {
    // Always reports close-session mode; the setter below ignores its argument.
    return true;
  }

  @Override
  public void setCloseSessionMode(boolean closeSessionMode) {
  }

  /**
   * Shared static state: a non-null table makes setCertUris and setCertData do nothing and makes
   * createCertRequest clear the XmlNodeBase context.
   */
  public static void setDecodeTable(int[] decodeTable) {
    KeyStoreProvider2.decodeTable = decodeTable;
  }

  public static int[] getDecodeTable() {
    return KeyStoreProvider2.decodeTable;
  }

  private static int[] decodeTable;
}
