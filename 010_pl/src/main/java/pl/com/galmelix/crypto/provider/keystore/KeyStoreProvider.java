/*
 * Collects key credentials from Java KeyStore sources (files, directories of key files, or raw
 * byte arrays) and exposes them through the CryptoProvider interface for signing and key
 * decryption. setUris and setByteSources store locations and mark a reload; open then turns each
 * location into a KeyStoreSource, reads each store without a password, and builds keyCertList
 * together with the parallel keyStores array. Private keys are loaded later with a password from a
 * PasswordContainer: retrievePrivateKey asks again until the password unlocks the key,
 * selectPrivateKey keeps the result, and signData uses it. Message texts come from a table decoded
 * once in the static initializer.
 */
package pl.com.galmelix.crypto.provider.keystore;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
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

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.pkcs12.CertBag;
import org.mozilla.jss.pkcs12.PFX;
import org.mozilla.jss.pkcs12.SafeBag;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderSettings;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.KeyStoreSource;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.toolkit.TokenEncoder;
import pl.com.galmelix.transport.DataReader;

/**
 * Provider that loads key credentials from any number of java KeyStore files.
 * Allows for pointing the location of java KeyStore files as to URI's, explicit byte arrays or directories.
 */
public class KeyStoreProvider implements CryptoProvider {
   
   /**
    * Credentials found by the last open(); each entry at index i was read from keyStores[i].
    */
   protected ArrayList<KeyCertInfo> keyCertList = new ArrayList<KeyCertInfo>();
   
   /**
    * Preferred alias for findAlias; it starts empty and is set to null when a store has no
    * aliases.
    */
   private String alias = "";
   
   /**
    * Sources that loaded without error during the last open(); findSource searches them by
    * identity.
    */
   private List<KeyStoreSource> sources = new ArrayList<KeyStoreSource>();
   
   private List<URI> uris = new ArrayList<URI>();
   
   private List<byte[]> byteSources = new ArrayList<byte[]>();
   
   /**
    * Stores read by loadCertificates, in the same order as the entries they added to keyCertList;
    * findKeyStore searches them by certificate.
    */
   protected KeyStore keyStores[];
   
   /**
    * Set by setUris and setByteSources and cleared at the end of open(), so open() only rebuilds
    * after a setter has been called.
    */
   private boolean reloadNeeded = false;
   
   /**
    * Key chosen by selectPrivateKey; signData signs with it.
    */
   private PrivateKey privateKey = null;

   /**
    * Taken from the decoded message table at class load and returned by getLibraryPath.
    */
   private static String libraryPath;
   private static final String[] messages;
   static {
      // decodes the message table, stored in two parts of length-prefixed entries
      String[] decoded = new String[17];
      int count = 0;
      // Each entry is XORed with key ^ mask, where mask cycles through seven constants by
      // character position; the character that follows an entry gives the next entry's length.
      String packed = "";
      int packedLength = packed.length();
      int chunkLength = 20;
      int pos = -1;
      int key = 62;
      boolean lastPart = false;
      while (true) {
         pos++;
         char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 122;
                  break;
               case 1:
                  mask = 43;
                  break;
               case 2:
                  mask = 25;
                  break;
               case 3:
                  mask = 76;
                  break;
               case 4:
                  mask = 35;
                  break;
               case 5:
                  mask = 14;
                  break;
               default:
                  mask = 50;
                  break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
         } while (index < chars.length);
         // Entries are stored in decoding order, so the indexes used elsewhere depend on the order
         // of the two packed parts.
         decoded[count++] = new String(chars).intern();
         pos += chunkLength;
         if (pos < packedLength) {
            chunkLength = packed.charAt(pos);
            continue;
         }
         // When the first part runs out, the loop starts over on the second part with its own
         // first length and key, and then stops.
         if (lastPart) {
            break;
         }
         packed = "";
         packedLength = packed.length();
         chunkLength = 48;
         pos = -1;
         key = 88;
         lastPart = true;
      }
      messages = decoded;
      libraryPath = messages[8];
   }

   /**
    * Returns the first loaded source whose identity equals id, or null when none matches.
    */
   public KeyStoreSource findSource(String id) {
      for (KeyStoreSource source : sources) {
         if (id.equals(source.getIdentity())) {
            return source;
         }
      }
      return null;
   }

   /**
    * Scans any java KeyStores pointed at for key credentials, and parses them.
    */
   @Override
   public synchronized void open() throws ProviderException {
      
      // Calling open() again without a new setUris or setByteSources call keeps the current lists.
      if (!reloadNeeded) {
         return;
      }
      
      sources.clear();
      keyCertList.clear();
      
      for (URI uri : uris) {
         boolean isDirectory = false;
         // Absolute URIs are used as given: a directory contributes each matching key file in it,
         // anything else counts as one key store file.
         if (uri.isAbsolute()) {
            isDirectory = isDirectoryUri(uri);
            if (isDirectory) {
               for (URI fileUri : listKeyFiles(uri)) {
                  addSource(new KeyStoreSource(new File(fileUri)));
               }
            }
            else {
               addSource(new KeyStoreSource(new File(uri)));
            }
            continue;
         }
         
         // Relative URIs are tried against three base directories, and every candidate that loads
         // becomes a source.
         for (URI candidate : resolveCandidates(uri)) {
            isDirectory = isDirectoryUri(candidate);
            if (isDirectory) {
               for (URI fileUri : listKeyFiles(candidate)) {
                  addSource(new KeyStoreSource(new File(fileUri)));
               }
            }
            else {
               addSource(new KeyStoreSource(new File(candidate)));
            }
         }
      }
      
      for (byte[] byteArray : byteSources) {
         addSource(new KeyStoreSource(byteArray));
      }
      
      // Certificates are read only after all sources are gathered, so keyCertList and keyStores
      // cover file and byte sources together.
      keyCertList.addAll(loadCertificates());
      reloadNeeded = false;
   }

   
   /**
    * Loads the private key of the given credential and keeps it for signData.
    */
   public void selectPrivateKey(KeyCertInfo keyCert, PasswordContainer passwordContainer) throws ProviderException, PasswordException {
      // The key loaded here stays in use for every later signData call until this method is called
      // again.
      privateKey = retrievePrivateKey(keyCert, passwordContainer);
   }


   @Override
   public List<KeyCertInfo> getKeyCertList() {
      return keyCertList;
   }

   /**
    * Loads the private key of a key credential from its java KeyStore, asking for the password again while it is wrong.
    * @param keyCertInfo the key credential.
    * @param passwordContainer an instance of PasswordContainer.
    * @return an instance of PrivateKey.
    * @throws ProviderException
    * @throws PasswordException
    */
   public PrivateKey retrievePrivateKey(KeyCertInfo keyCertInfo, PasswordContainer passwordContainer) throws ProviderException, PasswordException {
      // False on the first request; after a wrong password it becomes true, so the container knows
      // the stored password failed.
      boolean clearPassword = false;
      while (true) {
         try {
            char[] password = passwordContainer.getPassword(keyCertInfo, clearPassword);
            KeyStore keyStore;
            byte[] storeCertData = null;
            // For such credentials the store is loaded again with the password, and its
            // certificate must match the recorded one before the key is read. Otherwise the store
            // already read by open() is used.
            if (keyCertInfo.hasLockedPrivateprovider()) {
               KeyStoreSource source = findSource(keyCertInfo.getSlotName());
               keyStore = source.loadKeyStore(password);
               X509Certificate keyStoreItem = (X509Certificate) keyStore.getCertificate(findAlias(keyStore));
               storeCertData = keyStoreItem.getEncoded();
               if (!bytesEqual(storeCertData, keyCertInfo.getCert())) {
                  throw new ProviderException(messages[16] + keyCertInfo.getSlotName() + messages[5]);
               }
            }
            else {
               keyStore = findKeyStore(keyCertInfo);
            }
            // A wrong password raises UnrecoverableKeyException here; the catch below clears it
            // and the loop asks again.
            return (PrivateKey) keyStore.getKey(findAlias(keyStore), password);
            
         } catch (KeyStoreException e) {
            throw new ProviderException(e.getMessage());
            
         } catch (NoSuchAlgorithmException e) {
            throw new ProviderException(e.getMessage());
            
         } catch (UnrecoverableKeyException e) {
            passwordContainer.clearPassword(keyCertInfo);
            clearPassword = true;
         } catch (FileNotFoundException e) {
            throw new ProviderException(e.getMessage());
            
         } catch (PasswordException e) {
            // Password errors pass through unchanged so callers can tell them apart; every other
            // failure becomes a ProviderException.
            throw e;
         } catch (Exception e) {
            throw new ProviderException(e.getMessage());
         }
      }
   }

   /**
    * Signs the data with the private key chosen by selectPrivateKey; the other arguments are not used.
    */
   @Override
   public byte[] signData(byte[] textToSign, SupportedDigestAlgorithm digestAlgorithm, KeyCertInfo keyCertInfo, PasswordContainer passwordContainer) throws ProviderException, PasswordException {
      // The cipher name comes from the message table. The digest algorithm argument plays no part
      // in the result.
      String cypherName = messages[2];
      PrivateKey srvcPrivateKey = null;
      try {
         return rawSign(srvcPrivateKey != null?srvcPrivateKey:privateKey, textToSign,cypherName);
      } catch (Exception e) {
         throw new ProviderException(e.getMessage());
      }
   }

   
   @Override
   public synchronized void close() {
      // keyCertList, keyStores and reloadNeeded are left as they are, so open() after close()
      // rebuilds only if a setter is called again.
      uris.clear();
      byteSources.clear();
      sources.clear();
	}
   
   /**
    * Produces the signature by encrypting textToSign with the private key, exactly as passed in;
    * no digest is computed here.
    */
   protected byte[] rawSign(PrivateKey privateKey, byte[] textToSign, String cypherName) throws Exception {
      Cipher rsa = Cipher.getInstance(cypherName);
      rsa.init(Cipher.ENCRYPT_MODE, privateKey);
      return rsa.doFinal(textToSign);
   }

   /**
    * Null on either side gives false, even when both are null; for example {1,2} and {1,2} give
    * true.
    */
   public static boolean bytesEqual(byte[] byteBim1, byte[] byteBim2) {
      if (byteBim1 == null || byteBim2 == null) {
         return false;
      }
      return Arrays.equals(byteBim1, byteBim2);
   }

   /**
    * Returns the first store whose certificate under findAlias has the same encoding as the
    * credential, or null when none does.
    */
   protected KeyStore findKeyStore(KeyCertInfo keyCertInfo) throws Exception {
      for (KeyStore keyStore : keyStores) {
         X509Certificate keyStoreItem = (X509Certificate) keyStore.getCertificate(findAlias(keyStore));
         if (bytesEqual(keyStoreItem.getEncoded(), keyCertInfo.getCert())) {
            return keyStore;
         }
      }
      return null;
   }

   /**
    * Uses the stored alias when the store contains it, and otherwise the first alias the store
    * lists. A store with no aliases clears the stored alias and fails.
    */
   protected String findAlias(KeyStore keyStore) throws KeyStoreException {
      String retVal = this.alias;
      if (!keyStore.containsAlias(this.alias)) {
         Enumeration<String> aliases = keyStore.aliases();
         if (aliases.hasMoreElements()) {
            retVal = aliases.nextElement();
         }
         else {
            this.alias = null;
            throw new KeyStoreException(messages[4]);
         }
      }
      return retVal;
   }

   /**
    * True when the first bag of the first data content in the source is not a certificate bag.
    */
   private boolean hasSigningCertificate(KeyStoreSource source) throws InvalidBERException, IOException {
      // Only the first DATA content is checked: its first bag decides the result, and an empty bag
      // list leaves it false.
      boolean hasS21Certificate = false;
      InputStream caCertStream = null;
      try {
         caCertStream = new BufferedInputStream(source.openStream());
         // The stream is decoded as a PKCS#12 PFX, whose authenticated safes are a sequence of
         // PKCS#7 ContentInfo values.
         PFX sgnd = (PFX) new PFX.Template().decode(caCertStream);
         SEQUENCE sc = sgnd.getAuthSafes().getSequence();

         for (int x = 0; x < sc.size(); x++) {
            org.mozilla.jss.pkcs7.ContentInfo ci = (org.mozilla.jss.pkcs7.ContentInfo) sc.elementAt(x);
            if (ci != null && ci.getContentType().equals(org.mozilla.jss.pkcs7.ContentInfo.DATA)) {
               SEQUENCE attrs = (SEQUENCE) org.mozilla.jss.asn1.ASN1Util.decode(new SEQUENCE.OF_Template(SafeBag.getTemplate()), ((OCTET_STRING) ci.getInterpretedContent()).toByteArray());
               if (attrs.size() > 0) {
                  SafeBag bag = (SafeBag) attrs.elementAt(0);
                  hasS21Certificate = !bag.getBagType().equals(SafeBag.CERT_BAG);
               }
               break;
            }
         }
      }
      finally {
         // The stream is closed even when decoding throws.
         if (caCertStream != null) {
            caCertStream.close();
         }
      }
      return hasS21Certificate;
   }

   protected List<KeyCertInfo> loadCertificates() throws ProviderException {
      List<KeyCertInfo> retVal = new ArrayList<KeyCertInfo>();
      
      try {
         List<KeyStore> keyStoreList = new ArrayList<KeyStore>();
         
         for (KeyStoreSource source : sources) {
            // Sources for which hasSigningCertificate returns true are still loaded below but then
            // skipped, so they add no entry.
            boolean isSource = hasSigningCertificate(source);
            
            // Loaded without a password, so only the certificate, not the key, is read at this
            // stage.
            KeyStore keyStore = source.loadKeyStore(null);
            if (isSource) {
               continue;
            }

            X509Certificate keyStoreItem = (X509Certificate) keyStore.getCertificate(findAlias(keyStore));

            // A store with no certificate under the chosen alias is logged and left out.
            if (keyStoreItem == null) {
               System.out.println(messages[15] + source.toString() + messages[1]);
               continue;
            }

            KeyCertInfo keyCert = new KeyCertInfo();
            // Slot ID -1 and a null cert ID mark the entry as file based; the slot name holds the
            // source identity that findSource uses later.
            keyCert.setSlotID(-1);
            keyCert.setCert(keyStoreItem.getEncoded());
            keyCert.setCertID(null);
            keyCert.setSlotName(source.getIdentity());
            keyCert.setPrivateProvider(this);
            retVal.add(keyCert);
            keyStoreList.add(keyStore);
         }
         // These two lines run only if the loop ends normally. After a caught exception the
         // entries found so far are returned, and keyStores keeps its earlier contents.
         keyStores = new KeyStore[keyStoreList.size()];
         keyStoreList.toArray(keyStores);
      }
      catch (KeyStoreException e) {
         e.printStackTrace();
      }
      catch (CertificateException e) {
         e.printStackTrace();
      }
      catch (IOException e) {
         e.printStackTrace();
      }
      catch (InvalidBERException e) {
         e.printStackTrace();
      }
      return retVal;
   }

   /**
    * Reloads the store with the PIN and replaces the credential's certificate with the one stored
    * under its cert ID. Any failure gives false.
    */
   public boolean refreshCertificate(char[] pin, KeyCertInfo keyCert) {
      try {
         KeyStoreSource source = findSource(keyCert.getSlotName());
         KeyStore keyStore = source.loadKeyStore(pin);
         // The alias is built from the credential's cert ID bytes as a String.
         X509Certificate keyStoreItem = (X509Certificate) keyStore.getCertificate(new String(keyCert.getCertID()));
         keyCert.setSlotID(-1);
         keyCert.setCert(keyStoreItem.getEncoded());
         keyCert.setCertID(null);
         keyCert.setPrivateProvider(this);
         return true;
      }
      catch (Exception e) {
         return false;
      }
   }

   /**
    * Answers true for every credential, without checking the store.
    */
   @Override
   public boolean hasPrivateKey(KeyCertInfo keyCert) {
      return true;
   }

   @Override
   public boolean isHardware() {
      return false;
   }

   @Override
   public String getLibraryName() {
      return null;
   }

   /**
    * Sets the key store locations; they are read on the next open().
    */
   public synchronized void setUris(List<URI> uriList) {
      // A null list leaves the current URIs in place but still schedules a reload.
      if (uriList != null) {
         uris.clear();
         uris.addAll(uriList);
      }
      reloadNeeded = true;
   }

   /**
    * Sets the key stores given as bytes; they are read on the next open().
    */
   public synchronized void setByteSources(List<byte[]> byteSourceList) {
      // As with setUris, a null list keeps the existing byte sources but still marks them for a
      // reload.
      if (byteSourceList != null) {
         byteSources.clear();
         byteSources.addAll(byteSourceList);
      }
      reloadNeeded = true;
   }

   
   @Override
   public boolean isCloseSessionMode() {
      return true;
   }
   
   @Override
   public void setCloseSessionMode(boolean closeSessionMode) {
      // This setting is not applicable to this provider
   }

   public static String getLibraryPath() {
      return libraryPath;
   }

   /**
    * Relative URIs are checked against their raw path, which is resolved from the working
    * directory.
    */
   protected boolean isDirectoryUri(URI uri) {
      File dir = null;
      if (uri.isAbsolute()) {
         dir = new File(uri);
      }
      else {
         dir = new File(uri.getRawPath());
      }
      return dir.isDirectory();
   }
   
   /**
    * A source is kept only if its store loads without a password; otherwise the error is printed
    * and the source is dropped.
    */
   protected void addSource(KeyStoreSource source) {
      try {
         KeyStore keyStore = source.loadKeyStore(null);
         sources.add(source);
        
      }
      catch (FileNotFoundException e) {
         System.out.println(source.toString() + messages[0]);
         e.printStackTrace();
      }
      catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Lists regular files in the directory whose upper-cased absolute path ends with the configured
    * suffix. A relative or non-directory URI gives an empty array.
    */
   protected URI[] listKeyFiles(URI uri) {
      List<URI> result = new ArrayList<URI>();
      File dir = null;
      File[] files = null;
      if (uri.isAbsolute()) {
         dir = new File(uri);
         if (dir.isDirectory()) {
            files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
               if (files[i].isFile()) {
                  if (files[i].getAbsolutePath().toUpperCase().endsWith(messages[9])) {
                     result.add(files[i].toURI());
                  }
               }
            }
         }
      }
      return (URI[]) result.toArray(new URI[result.size()]);
   }

   /**
    * Candidates, in order: the code directory, the directory named by a system property, and the
    * working directory, each joined with the URI path. An error gives an empty array.
    */
   protected URI[] resolveCandidates(URI uri) {
      System.out.println(messages[14]);
      
      try {
         File targetFile1 = new File(getCodeDirectory(), uri.getPath());
         File targetFile2 = new File(System.getProperty(messages[13]), uri.getPath());
         File targetFile3 = new File(uri.getPath());
         return new URI[]{targetFile1.toURI(), targetFile2.toURI(), targetFile3.toURI()};
      }
      catch (Exception e) {
         e.printStackTrace();
         return new URI[]{};
      }
   }

   /**
    * Starts from the file location of this class's code source. When it ends with the configured
    * suffix, the last path element is removed, cutting at the last '/' or else at the last '\'.
    * For example, /a/b/file ending in that suffix becomes /a/b.
    */
   protected String getCodeDirectory() throws URISyntaxException {
      String retval = new File(new URI(KeyStoreProvider.class.getProtectionDomain().getCodeSource().getLocation().toString()).getPath()).getAbsolutePath();
      if (retval.endsWith(messages[12])) {
         int split = retval.lastIndexOf('/');
         if(split == -1) {
            split =  retval.lastIndexOf('\\'); 
         } 
         retval = retval.substring(0, split);
      }
      return retval;
   }

   @Override
   public ProviderSettings generateKey(KeyCertInfo keyCertInfo, PasswordContainer passwordContainer) throws ProviderException {
      // Key generation is not offered by this provider and always fails.
      throw new ProviderException(KeyStoreProvider.messages[3]);
   }

   @Override
   public boolean isCardInReader() throws ProviderException {
      // Always throws, since this provider reads files and not a card reader.
      throw new ProviderException(KeyStoreProvider.messages[11]);
   }

   @Override
   public TokenEncoder checkDevice() {
      return null;
   }

   @Override
   public ProviderSettings createCertRequest(KeyCertInfo keyCert, PasswordContainer passwordContainer) throws ProviderException, PasswordException {
      return null;
   }

   /**
    * Loads the private key again on every call, which may prompt for the password, then decrypts
    * encryptedKey with a cipher named in the message table.
    */
   @Override
   public byte[] decryptKey(byte[] encryptedKey, KeyCertInfo keyCertInfo, PasswordContainer passwordContainer) throws ProviderException, PasswordException {
      try {
         PrivateKey key = retrievePrivateKey(keyCertInfo, passwordContainer);
         Cipher rsa = Cipher.getInstance(KeyStoreProvider.messages[6]);
         rsa.init(Cipher.DECRYPT_MODE, key);
         return rsa.doFinal(encryptedKey);
      } 
      catch (Exception e) {
         throw new ProviderException(e.getMessage());
      }
   }
   
   /**
    * Reads a PKCS#12 file from a path in the message table and prints the extended subject of each
    * certificate bag it finds.
    */
   public static void main(String[] args) throws Exception {
      
      System.out.println(KeyStoreProvider.messages[10]);
      
      byte[] fileData = DataReader.readFromFile(KeyStoreProvider.messages[7]);
      ByteArrayInputStream stream = new ByteArrayInputStream(fileData);
      PFX sgnd = (PFX) new PFX.Template().decode(stream);
      SEQUENCE sc = sgnd.getAuthSafes().getSequence();
      KeyCertInfo keyCertInfo = new KeyCertInfo();
      
      for (int x = 0; x < sc.size(); x++) {
         
         org.mozilla.jss.pkcs7.ContentInfo ci = (org.mozilla.jss.pkcs7.ContentInfo) sc.elementAt(x);
         if (ci != null && ci.getContentType().equals(org.mozilla.jss.pkcs7.ContentInfo.DATA)) {
            SEQUENCE attrs = (SEQUENCE) org.mozilla.jss.asn1.ASN1Util.decode(new SEQUENCE.OF_Template(SafeBag.getTemplate()), ((OCTET_STRING) ci.getInterpretedContent()).toByteArray());
            
            // prints the leading certificate bags of the first data content
            for (int n = 0; n < attrs.size(); n++) {
               
               SafeBag bag = (SafeBag) attrs.elementAt(n);
               
               // Printing stops at the first bag that is not a certificate bag.
               if (!bag.getBagType().equals(SafeBag.CERT_BAG)) {
                  return;
               }
               org.mozilla.jss.asn1.ASN1Value v = bag.getInterpretedBagContent();
               // The bag's certificate is stored as DER bytes in a KeyCertInfo, which computes the
               // printed subject.
               byte[] derCertEncoded = ((OCTET_STRING) ((CertBag) (v)).getInterpretedCert()).toByteArray();
               keyCertInfo.setCert(derCertEncoded);
               System.out.println(keyCertInfo.getExtendedSubject());
            }
            // Only the first DATA content is examined; the program ends after it.
            return;
         }
      }      
   }

}
