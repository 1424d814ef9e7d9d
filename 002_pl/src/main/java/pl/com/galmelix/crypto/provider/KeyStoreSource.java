/*
 * Describes where a key store comes from, either a file or an in-memory byte array, and loads it
 * into a java.security.KeyStore. Each constructor fills one of the two sources and builds a text
 * identifier from a prefix in the static strings table plus the file path or a UUID of the bytes.
 * openStream prefers the file and otherwise wraps the bytes. loadKeyStore first tries the key
 * store type in strings[6], then the type in strings[4] with the provider named in strings[1].
 */
package pl.com.galmelix.crypto.provider;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.UUID;

public class KeyStoreSource {

   /**
    * Only one of file or bytes is set, depending on which constructor ran; the other stays null.
    */
   private File file = null;
   private byte[] bytes = null;
   private String identifier;

   public KeyStoreSource(final File a_file) {
      super();
      file = a_file;

      // getCanonicalPath can throw IOException when resolving the path, so the catch falls back to
      // the absolute path under a different prefix, strings[5] instead of strings[2].
      try {
         identifier = strings[2] + a_file.getCanonicalPath();
      } catch (IOException e) {
         identifier = strings[5] + a_file.getAbsolutePath();
      }
   }

   public KeyStoreSource(final byte[] a_bytes) {
      super();
      bytes = a_bytes;
      // nameUUIDFromBytes is deterministic, so identical byte arrays always give the same
      // identifier.
      identifier = strings[0] + UUID.nameUUIDFromBytes(a_bytes).toString();
   }

   public String getIdentifier() {
      return identifier;
   }

   public File getFile() {
      return file;
   }

   /**
    * Returns the stored array itself, so changes by the caller affect later openStream calls.
    */
   public byte[] getBytes() {
      return bytes;
   }

   @Override
   public String toString() {
      // The strings[3] text is returned only for a byte-array source and only when getStateCode
      // returns 0.
      if (KeyCertInfo.getStateCode() == 0) {
         if (file == null) {
            return strings[3];
         }
      }

      return file.getAbsolutePath();
   }

   /**
    * A file source opens a new FileInputStream on each call; a byte source gets a new
    * ByteArrayInputStream over the same array.
    */
   public InputStream openStream() throws FileNotFoundException {
      try {
         if (null != file) {
            return new FileInputStream(file);
         }
      } catch (FileNotFoundException e) {
         throw (FileNotFoundException) passThrough(e);
      }

      return new ByteArrayInputStream(bytes);
   }

   /**
    * Loads the key store, retrying with the alternative type and provider
    * when the default type cannot read it.
    * @return KeyStore
    * @throws ProviderException if neither attempt succeeds
    */
   public KeyStore loadKeyStore(final char[] a_password) throws FileNotFoundException, ProviderException {
      InputStream in = null;
      KeyStore keyStore;
      try {
         in = new BufferedInputStream(openStream());
         keyStore = KeyStore.getInstance(strings[6]);
         keyStore.load(in, a_password);
         return keyStore;
      } catch (FileNotFoundException fnf) {
         throw fnf;
      } catch (Exception e) {
         // A fresh stream is opened because the first load may already have consumed bytes from
         // the earlier one.
         try {
            in = new BufferedInputStream(openStream());
            keyStore = KeyStore.getInstance(strings[4], strings[1]);
            keyStore.load(in, a_password);
            return keyStore;
         } catch (Exception e1) {
            // The message from the first failure, not the second, is what the caller sees.
            throw new ProviderException(e.getMessage());
         }
      } finally {
         // Closes whichever stream in refers to last, and only prints a close failure so it cannot
         // hide the returned key store or the thrown exception.
         if (in != null) {
            try {
               in.close();
            } catch (IOException ex1) {
               ex1.printStackTrace();
            }
         }
      }
   }

   public static KeyStore loadKeyStoreFrom(File file, final char[] a_password) throws FileNotFoundException, ProviderException {
      KeyStoreSource source = new KeyStoreSource(file);
      return source.loadKeyStore(a_password);
   }

   /**
    * Returns its argument unchanged, so the throw site keeps the original exception.
    */
   private static IOException passThrough(IOException i) {
      return i;
   }

   private static final String[] strings;

   static {
      // Fills the strings table. Each pass reads parts from source, where one char gives the
      // length of the next part. Every char of a part is XORed with key ^ mask, and mask cycles
      // through seven values by index % 7. The first pass uses key 114, the later phase 0 pass
      // uses key 31, and interned results go into decoded in order until the source ends.
      String[] decoded = new String[7];
      int count = 0;
      String source = "";
      int sourceLength = "".length();
      char partLength = '\t';
      int offset = -1;
      outer:
      while (true) {
         int key = 114;
         offset++;
         String part = source.substring(offset, offset + partLength);
         int phase = -1;
         while (true) {
            char[] chars = part.toCharArray();
            int charCount = chars.length;
            int index = 0;
            boolean checkEnd = charCount > 1;
            while (true) {
               if (checkEnd) {
                  if (charCount <= index) {
                     String value = new String(chars).intern();
                     switch (phase) {
                        case 0:
                           decoded[count++] = value;
                           if ((offset += partLength) < sourceLength) {
                              partLength = source.charAt(offset);
                              break;
                           }
                           strings = decoded;
                           break outer;
                        default:
                           decoded[count++] = value;
                           if ((offset += partLength) < sourceLength) {
                              partLength = source.charAt(offset);
                              continue outer;
                           }
                           source = "";
                           sourceLength = "".length();
                           partLength = '\t';
                           offset = -1;
                           break;
                     }
                     key = 31;
                     offset++;
                     part = source.substring(offset, offset + partLength);
                     phase = 0;
                     break;
                  }
                  checkEnd = false;
                  continue;
               }

               int slot = index;
               while (true) {
                  int mask;
                  switch (index % 7) {
                     case 0:
                        mask = 68;
                        break;
                     case 1:
                        mask = 9;
                        break;
                     case 2:
                        mask = 31;
                        break;
                     case 3:
                        mask = 12;
                        break;
                     case 4:
                        mask = 85;
                        break;
                     case 5:
                        mask = 29;
                        break;
                     default:
                        mask = 120;
                        break;
                  }

                  chars[slot] = (char) (chars[slot] ^ (key ^ mask));
                  index++;
                  if (key != 0) {
                     checkEnd = true;
                     break;
                  }
                  slot = key;
               }
            }
         }
      }
   }
}
