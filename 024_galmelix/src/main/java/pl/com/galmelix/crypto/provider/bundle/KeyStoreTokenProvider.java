/*
 * Gathers key stores from file paths, directories, relative locations and in-memory byte arrays,
 * lists the certificates they hold, and uses their private keys to sign data and to decrypt keys.
 * setUris and setCertData store the inputs and mark the provider for reload. open then turns each
 * readable source into a slot through addSlot, and loadCertList builds keyCertList together with a
 * parallel keyStores array. findPrivateKey either matches a certificate against those stores or
 * reloads one slot with a password. loadPrivateKey keeps the key for signData. Messages, file
 * suffixes and cipher transformations come from a string table built in the static initializer.
 */
package pl.com.galmelix.crypto.provider.bundle;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.CodeSource;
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
import pl.com.galmelix.crypto.provider.pkcs12.Pkcs12FileProvider;
import pl.com.galmelix.crypto.provider.toolkit.TokenRequestBuilder;
import pl.com.galmelix.transport.DataReader;

/**
 * Class implements key store based tokens
 */
public class KeyStoreTokenProvider implements CryptoProvider
{
   /**
    * List of keys and certificates found in the key stores
    */
   protected ArrayList<KeyCertInfo> keyCertList = new ArrayList<KeyCertInfo>();

   /**
    * One store per entry of keyCertList, in the same order, assigned only when loadCertList
    * finishes its loop; findKeyStore searches it by certificate bytes.
    */
   protected KeyStore[] keyStores;

   /**
    * Set once from the string table in the static initializer and exposed through getLibraryPath.
    */
   private static String libraryPath;

   /**
    * Alias that findAlias tries before falling back to the store's first alias; findAlias sets it
    * to null when a store has no aliases.
    */
   private String certAlias = "";

   /**
    * Only sources whose key store loaded without a password in addSlot are kept here; cleared by
    * open and close.
    */
   private List<KeyStoreSource> slots = new ArrayList<KeyStoreSource>();

   private List<URI> uriList = new ArrayList<URI>();

   private List<byte []> certData = new ArrayList<byte []>();

   /**
    * Set by setUris and setCertData so that the next open rebuilds slots; open resets it only
    * after the rebuild completes.
    */
   private boolean needsReload = false;

   /**
    * Key kept by loadPrivateKey and used by signData.
    */
   private PrivateKey privateKey = null;

   /**
    * Linear search by slot name; returns null when no slot matches, so callers that dereference
    * the result need the name to come from a listed KeyCertInfo.
    */
   public KeyStoreSource getSlot(String slotName)
   {
      for (KeyStoreSource slot : slots)
      {
         if (slotName.equals(slot.getName()) )
         {
            return slot;
         }
      }
      return null;
   }

   @Override
   public synchronized void open() throws ProviderException
   {
      if (!needsReload)
      {
         return;
      }
      slots.clear();
      keyCertList.clear();
      for (URI uri : uriList)
      {
         if (uri.isAbsolute())
         {
            if (isDirectoryUri(uri))
            {
               for (URI file : listUriFiles(uri))
               {
                  addSlot(new KeyStoreSource(new File(file)));
               }
            }
            else
            {
               addSlot(new KeyStoreSource(new File(uri)));
            }
         }
         else
         {
            for (URI candidate : candidateUris(uri))
            {
               if (isDirectoryUri(candidate))
               {
                  for (URI file : listUriFiles(candidate))
                  {
                     addSlot(new KeyStoreSource(new File(file)));
                  }
               }
               else
               {
                  addSlot(new KeyStoreSource(new File(candidate)));
               }
            }
         }
      }

      for (byte [] data : certData)
      {
         addSlot(new KeyStoreSource(data));
      }
      // Certificate entries are built only after every slot is in place, because loadCertList
      // iterates the slots list.
      keyCertList.addAll(loadCertList());

      needsReload = false;
   }

   /**
    * Must run before signData, which signs with the key stored here rather than looking one up.
    */
   public void loadPrivateKey(KeyCertInfo selected, PasswordContainer passwordCallback) throws ProviderException, PasswordException
   {
      privateKey = findPrivateKey(selected, passwordCallback);
   }

   @Override
   public List<KeyCertInfo> getKeyCertList()
   {
      return keyCertList;
   }

   /**
    * Retries until a key is returned or an exception other than a wrong password escapes. On
    * UnrecoverableKeyException the cached password is cleared, and the next pass asks the callback
    * with passwordCleared set to true, for example with a prompt, a wrong entry, then a second
    * prompt. A PasswordException from the callback is rethrown unchanged, and other failures are
    * wrapped in ProviderException.
    */
   public PrivateKey findPrivateKey(KeyCertInfo selected, PasswordContainer passwordCallback) throws ProviderException, PasswordException
   {
      boolean passwordCleared = false;
      KeyStore keyStore = null;
      PrivateKey pkey = null;

      while (true)
      {
         try
         {
            char[] password = passwordCallback.getPassword(selected, passwordCleared);
            // For this case the slot is reloaded with the password, and its first certificate must
            // match the selected one byte for byte before the key is read. Otherwise the store
            // cached by loadCertList is found by certificate.
            if (selected.hasLockedPrivateprovider())
            {
               KeyStoreSource slot = getSlot(selected.getSlotName());
               keyStore = slot.loadKeyStore(password);

               X509Certificate x509 = (X509Certificate) keyStore.getCertificate(findAlias(keyStore));
               if (!bytesEqual(x509.getEncoded(), selected.getCert()))
               {
                  throw new ProviderException(strings[12] + selected.getSlotName() + strings[10]);
               }
            }
            else
            {
               keyStore = findKeyStore(selected);
            }

            pkey = (PrivateKey) keyStore.getKey(findAlias(keyStore), password);
            return pkey;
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
            // password incorrect
            passwordCallback.clearPassword(selected);
            passwordCleared = true;
         }
         catch (FileNotFoundException e)
         {
            throw new ProviderException(e.getMessage());
         }
         catch (PasswordException e)
         {
            throw e;
         }
         catch (Exception e)
         {
            throw new ProviderException(e.getMessage());
         }
      }
   }

   @Override
   public byte[] signData(byte[] data, SupportedDigestAlgorithm digestAlgorithm, KeyCertInfo selected, PasswordContainer passwordCallback)
           throws ProviderException, PasswordException
   {
      // Encrypts the data as given with the private key, using the table's transformation; no
      // digest is computed here, and the key comes from the last loadPrivateKey call.
      String transformation = strings[13];

      try
      {
         byte[] signedData = encryptWith(privateKey, data, transformation);
         return signedData;
      }
      catch (Exception e)
      {
         throw new ProviderException(e.getMessage());
      }
   }


   @Override
   public synchronized void close()
   {
      uriList.clear();
      certData.clear();
      slots.clear();
   }

   /**
    * Runs the cipher in ENCRYPT_MODE with a private key, which performs the raw private-key
    * operation used for signing; any provider or padding failure propagates.
    */
   protected byte[] encryptWith(PrivateKey privateKey, byte[] data, String transformation)
           throws Exception
   {
      Cipher c = Cipher.getInstance(transformation);
      c.init(Cipher.ENCRYPT_MODE, privateKey);
      return c.doFinal(data);
   }

   /**
    * Unlike Arrays.equals, two null arrays give false here, so a missing certificate on either
    * side never counts as a match.
    */
   public static boolean bytesEqual(byte[] bytes1, byte[] bytes2) {

      if (bytes1 == null || bytes2 == null)
      {
         return false;
      }
      return Arrays.equals(bytes1, bytes2);
   }

   /**
    * Compares the DER encoding of each cached store's first-alias certificate with the selected
    * one; returns null when none matches or when keyStores holds no stores.
    */
   protected KeyStore findKeyStore(KeyCertInfo nsc) throws Exception {
      for (KeyStore keyStore : keyStores)
      {
         X509Certificate x509 = (X509Certificate) keyStore.getCertificate(findAlias(keyStore));
         byte[] encoded = x509.getEncoded();

         if (bytesEqual(encoded, nsc.getCert()))
         {
            return keyStore;
         }
      }

      return null;
   }

   /**
    * Picks the remembered alias if the store contains it, else the first alias the enumeration
    * yields. An empty store throws KeyStoreException with a table message.
    */
   protected String findAlias(KeyStore keyStore) throws KeyStoreException
   {
      if (keyStore.containsAlias(certAlias)) {
         return certAlias;
      }
      Enumeration<String> mK = keyStore.aliases();
      if (!mK.hasMoreElements())
      {
         certAlias = null;
         throw new KeyStoreException(strings[0]);
      }
      return mK.nextElement();
   }

   /**
    * Parses the data of the slot and looks at the first content of the expected type.
    * @param slot slot to check
    * @return true if the first bag of that content is not of the bag type {@code k.h}, false otherwise
    * @throws InvalidBERException
    * @throws IOException
    */
   private boolean hasCertUsage(KeyStoreSource slot) throws InvalidBERException, IOException
   {
      // Only the first authenticated-safe entry of DATA type is examined; other content types are
      // skipped, and the loop stops after the first DATA entry. With no such entry, or an empty
      // bag list, the result stays false.
      boolean foundField = false;
      InputStream is = null;
      try {
         is = new BufferedInputStream(slot.openStream());
         PFX.Template derin = new PFX.Template();
         PFX pfx = (PFX) derin.decode(is);
         SEQUENCE authsafe = pfx.getAuthSafes().getSequence();
         for (int index = 0; index < authsafe.size(); index++) {
            org.mozilla.jss.pkcs7.ContentInfo sc = (org.mozilla.jss.pkcs7.ContentInfo) authsafe.elementAt(index);
            if (sc == null || !sc.getContentType().equals(org.mozilla.jss.pkcs7.ContentInfo.DATA)) {
               continue;
            }
            // The DATA content is an OCTET STRING whose bytes are decoded again as a SEQUENCE OF
            // SafeBag.
            SEQUENCE attrs = (SEQUENCE) org.mozilla.jss.asn1.ASN1Util.decode(new SEQUENCE.OF_Template(SafeBag.getTemplate()), ((OCTET_STRING) sc.getInterpretedContent()).toByteArray());
            if (attrs.size() > 0) {
               SafeBag attr = (SafeBag) attrs.elementAt(0);
               foundField = !attr.getBagType().equals(SafeBag.CERT_BAG);
            }
            break;
         }
      } finally {
         if (is != null) {
            // Closed in finally so the slot stream is released even when BER decoding fails.
            is.close();
         }
      }
      return foundField;
   }

   /**
    * Builds the KeyCertInfo list from the slots and keeps their key stores
    * @return list of certificate information
    * @throws ProviderException
    */
   protected List<KeyCertInfo> loadCertList() throws ProviderException
   {
      // Slots whose first bag is not a certificate bag are skipped, and so are stores without a
      // certificate at their first alias. Each accepted slot adds one KeyCertInfo and its store at
      // the same position, which keeps keyStores aligned with the returned list.
      List<KeyCertInfo> certLst = new ArrayList<KeyCertInfo>();
      try
      {
         List<KeyStore> keyStoreList = new ArrayList<KeyStore>();
         for (KeyStoreSource entrySource : slots)
         {
            boolean jksCert = hasCertUsage(entrySource);
            KeyStore ks = entrySource.loadKeyStore(null);
            if (jksCert)
            {
               continue;
            }

            X509Certificate x509 = (X509Certificate) ks.getCertificate(findAlias(ks));
            if (x509 == null)
            {
               System.out.println(strings[15] + entrySource.toString() + strings[6]);
               continue;
            }

            KeyCertInfo entry = new KeyCertInfo();
            // Slot ID -1 and a null cert ID mark an entry found by slot name and certificate
            // bytes, not by numeric slot or ID.
            entry.setSlotID(-1L);
            entry.setCert(x509.getEncoded());
            entry.setCertID(null);
            entry.setSlotName(entrySource.getName());
            entry.setPrivateProvider(this);
            certLst.add(entry);

            keyStoreList.add(ks);
         }
         // Reached only when every slot is processed; after a caught exception the partial list is
         // returned and keyStores keeps its earlier contents.
         keyStores = new KeyStore[keyStoreList.size()];
         keyStoreList.toArray(keyStores);
      }
      catch (KeyStoreException e)
      {
         e.printStackTrace();
      }
      catch (CertificateException e)
      {
         e.printStackTrace();
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      catch (InvalidBERException e)
      {
         e.printStackTrace();
      }
      return certLst;
   }

   /**
    * Fills certificate information from the slot's key store, using the password and the alias held as cert ID
    * @param pwd key store password
    * @param info certificate information to fill
    * @return true on success, false otherwise
    */
   public boolean fillCertInfo(char[] pwd, KeyCertInfo info)
   {
      // Uses the bytes held as cert ID, converted with the platform default charset, as the alias.
      // Any failure, including an unknown slot name, gives false, and the cert ID is cleared only
      // on success.
      try {
         KeyStore ks = getSlot(info.getSlotName()).loadKeyStore(pwd);
         X509Certificate x509 = (X509Certificate) ks.getCertificate(new String(info.getCertID()));
         info.setSlotID(-1L);
         info.setCert(x509.getEncoded());
         info.setCertID(null);
         info.setPrivateProvider(this);
         return true;
      } catch (Exception e) {
      }
      return false;
   }

   @Override
   public boolean isHardware()
   {
      return false;
   }

   /**
     * Always reports that a private key is present.
     *
     * @param info certificate information
     * @return true
     */
   @Override
   public boolean hasPrivateKey(KeyCertInfo info)
   {
      return true;
   }

   /**
    * A null list keeps the current URIs but still forces the next open to rebuild.
    */
   public synchronized void setUris(List<URI> uris)
   {
      if (uris != null)
      {
         uriList.clear();
         uriList.addAll(uris);
      }
      needsReload = true;
   }

   /**
    * Same contract as setUris: null keeps the stored blobs, and either way a reload is marked.
    */
   public synchronized void setCertData(List<byte []> data)
   {
      if (data != null)
      {
         certData.clear();
         certData.addAll(data);
      }
      needsReload = true;
   }

   public static String getLibraryPath()
   {
      return libraryPath;
   }

   /**
    * A relative URI is checked through its raw path, so percent escapes stay literal and the path
    * resolves against the working directory.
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
    * Loading the store without a password works as a probe. Only sources that load are added, and
    * failures are printed instead of thrown, so one bad file does not stop open.
    */
   protected void addSlot(KeyStoreSource entry)
   {
      try
      {
         entry.loadKeyStore(null);
         slots.add(entry);
      }
      catch (FileNotFoundException e)
      {
         System.out.println(entry.toString() + strings[5]);
         e.printStackTrace();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Retrieves the list of files with the expected extension from given URI that points to existing directory
    * @param uriContainer URI pointing to existent directory
    * @return URI list
    */
   protected URI[] listUriFiles(URI uriContainer)
   {
      // Relative URIs and non-directories give an empty array. The suffix test upper-cases the
      // absolute path, so the match does not depend on the file name's case.
      List<URI> filesList = new ArrayList<URI>();
      if (uriContainer.isAbsolute())
      {
         File containerDir = new File(uriContainer);
         if (containerDir.isDirectory())
         {
            File[] files = containerDir.listFiles();
            for (int i = 0; i < files.length; i++)
            {
               if (files[i].isFile())
               {
                  if (files[i].getAbsolutePath().toUpperCase().endsWith(strings[1]))
                  {
                     filesList.add(files[i].toURI());
                  }
               }
            }
         }
      }
      return filesList.toArray(new URI[filesList.size()]);
   }

   /**
    * Generate a set of candidate paths to find certificate files
    * @param uriPath relative path to find in directory
    * @return array of URI, may contain invalid paths.
    */
   protected URI[] candidateUris(URI uriPath)
   {
      // The three candidates, in order, are the path under the jar directory, under the directory
      // named by a table system property, and resolved against the working directory. For "certs"
      // these are jarDir/certs, propDir/certs and cwd/certs.
      System.out.println(strings[16]);
      URI[] candidates = new URI[]{};
      try
      {
         String path = uriPath.getPath();
         File jarDir = new File(getJarDir(), path);
         File sysDir = new File(System.getProperty(strings[9]), path);
         File localDir = new File(uriPath.getPath());
         candidates = new URI[] {jarDir.toURI(), sysDir.toURI(), localDir.toURI()};
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      return candidates;
   }

   /**
    * Obtains directory of the jar containing PkcsProvider.
    * @return path
    * @throws URISyntaxException
    */
   protected String getJarDir() throws URISyntaxException
   {
      // Uses Pkcs12FileProvider's code source. When the path ends with the table suffix, it is cut
      // at the last '/', or at the last '\' if no '/' exists; for example "/opt/app/lib/x.jar"
      // becomes "/opt/app/lib".
      CodeSource codeSource = Pkcs12FileProvider.class.getProtectionDomain().getCodeSource();
      URI jarUri = new URI(codeSource.getLocation().toString());
      String jarPath = new File(jarUri.getPath()).getAbsolutePath();
      if (jarPath.endsWith(strings[7]))
      {
         int lastIndex = jarPath.lastIndexOf('/');
         if (lastIndex == -1)
         {
            lastIndex = jarPath.lastIndexOf('\\');
         }
         jarPath = jarPath.substring(0, lastIndex);
      }

      return jarPath;
   }

   ///////////////// unsupported operations /////////////////
   /**
     * Not supported; always throws.
     *
     * @param certificate certificate requires
     * @param passwordCallback Callback for password query
     * @return never returns
     * @throws ProviderException always
     */
   @Override
   public ProviderSettings generateKey(KeyCertInfo certificate,
           PasswordContainer passwordCallback) throws ProviderException
   {
      throw new ProviderException(strings[2]);
   }

   @Override
   public boolean isCloseSessionMode()
   {
      // Fixed value; setCloseSessionMode ignores its argument, so this cannot change.
      return true;
   }

   @Override
   public void setCloseSessionMode(boolean closeSession)
   {
   }

   @Override
    public TokenRequestBuilder checkDevice()
    {
        // No device check applies to file-based stores, so null is returned.
        return null;
    }

   @Override
   public ProviderSettings createCertRequest(KeyCertInfo certTemplateInfo, PasswordContainer passwordCallback) throws ProviderException, PasswordException
   {
      // Certificate requests are not produced by this provider; callers receive null.
      return null;
   }

   /**
    * Not supported; always throws.
    *
    * @return never returns
    * @throws ProviderException always
    */
   @Override
   public boolean isCardInReader() throws ProviderException
   {
      throw new ProviderException(strings[14]);
   }
   @Override
   public byte[] decryptKey(byte[] encrypted, KeyCertInfo providerCertificate,
           PasswordContainer passwordCallback) throws ProviderException,
           PasswordException
   {
      try
      {
         // Looks the key up again instead of using the one kept by loadPrivateKey. A
         // PasswordException raised here is also caught below and rethrown as ProviderException.
         PrivateKey privKey = findPrivateKey(providerCertificate, passwordCallback);
         Cipher c = Cipher.getInstance(strings[11]);
         c.init(Cipher.DECRYPT_MODE, privKey);
         byte[] hawDKey = c.doFinal(encrypted);
         return hawDKey;
      }
      catch (Exception e)
      {
         throw new ProviderException(e.getMessage());
      }
   }

   @Override
   public String getLibraryName()
   {
      return null;
   }

   public static void main(String [] args) throws Exception
   {
      // Reads a table-named file as PKCS#12 and prints the extended subject of each certificate
      // bag in the first DATA entry. It stops at the first non-certificate bag, or after that
      // entry.
      System.out.println(strings[4]);
      byte[] pfxContent = DataReader.readFromFile(strings[8]);
      ByteArrayInputStream is = new ByteArrayInputStream(pfxContent);
      PFX.Template derin = new PFX.Template();
      PFX pfx = (PFX) derin.decode(is);
      SEQUENCE authsafe = pfx.getAuthSafes().getSequence();
      org.mozilla.jss.pkcs7.ContentInfo sc = null;
      KeyCertInfo info = new KeyCertInfo();
      for (int index = 0; index < authsafe.size(); index++)
      {
         sc = (org.mozilla.jss.pkcs7.ContentInfo) authsafe.elementAt(index);
         if (sc == null || !sc.getContentType().equals(org.mozilla.jss.pkcs7.ContentInfo.DATA))
         {
            continue;
         }
         SEQUENCE attrs = (SEQUENCE) org.mozilla.jss.asn1.ASN1Util.decode(new SEQUENCE.OF_Template(SafeBag.getTemplate()), ((OCTET_STRING) sc.getInterpretedContent()).toByteArray());
         for (int j = 0; j < attrs.size(); j++)
         {
            SafeBag attr = (SafeBag) attrs.elementAt(j);
            if (!attr.getBagType().equals(SafeBag.CERT_BAG))
            {
               return;
            }
            byte[] content = ((OCTET_STRING) ((CertBag) attr.getInterpretedBagContent()).getInterpretedCert()).toByteArray();
            info.setCert(content);
            System.out.println(info.getExtendedSubject());
         }
         return;
      }
   }

   private static final String[] strings;

   /**
    * Two blobs are processed in turn, each with its own key and first chunk length. After a chunk,
    * the character at the next position gives the following chunk's length, and pre-incrementing
    * pos skips that length character. Each decoded chunk is interned into the table in order, and
    * the loop ends when the second blob runs out.
    */
   static
   {
      // decodes the string table from two encoded blobs of length-prefixed chunks
      String[] decoded = new String[17];
      int count = 0;
      String blob = "";
      int blobLength = blob.length();
      int chunkLength = 31;
      int pos = -1;
      int key = 63;
      boolean lastBlob = false;
      while (true)
      {
         pos++;
         char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
         int index = 0;
         do
         {
            int mask;
            switch (index % 7)
            {
               case 0:
                  mask = 9;
                  break;
               case 1:
                  mask = 28;
                  break;
               case 2:
                  mask = 4;
                  break;
               case 3:
                  mask = 118;
                  break;
               case 4:
                  mask = 47;
                  break;
               case 5:
                  mask = 65;
                  break;
               default:
                  mask = 64;
                  break;
            }
            // Each character is XORed with the blob key combined with a mask that cycles over
            // seven values by its index within the chunk, so index 7 reuses the mask of index 0.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
         }
         while (index < chars.length);
         decoded[count++] = new String(chars).intern();
         pos += chunkLength;
         if (pos < blobLength)
         {
            chunkLength = blob.charAt(pos);
            continue;
         }
         if (lastBlob)
         {
            break;
         }
         blob = "";
         blobLength = blob.length();
         chunkLength = 48;
         pos = -1;
         key = 106;
         lastBlob = true;
      }
      strings = decoded;
      // Needs the table to be complete first, which is why this assignment follows the decoding
      // loop.
      libraryPath = strings[3];
   }
}
