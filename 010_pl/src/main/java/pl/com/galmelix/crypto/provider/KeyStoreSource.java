/*
 * Wraps a keystore source that is either a file or in-memory bytes, gives it an identity string,
 * and loads a java.security.KeyStore from it. The identity joins a string-table prefix with the
 * file's canonical path, or with a name-based UUID of the bytes. As a result, the same file or the
 * same content yields the same identity. openStream prefers the file when one is set. loadKeyStore
 * buffers that stream, loads it with the password, wraps most errors in ProviderException, and
 * closes the stream in finally.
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

/**
 * Source of the keystore -- either raw data, or a file.
 */
public class KeyStoreSource {
   private String identity; // stable ID derived from the file path or the data
   private File file = null;
   private byte[] data = null;

   public KeyStoreSource(File file) {
      this.file = file;

      try {
         // getCanonicalPath resolves relative segments and links, so different File objects naming
         // the same file share one identity.
         this.identity = strings[4] + file.getCanonicalPath();
      } catch (IOException e) {
         // If canonicalization fails, the absolute path is used under a different table prefix.
         this.identity = strings[3] + file.getAbsolutePath();
      }
   }

   public KeyStoreSource(byte[] data) {
      this.data = data;
      // nameUUIDFromBytes derives an MD5-based UUID, so equal byte arrays always give equal
      // identities.
      this.identity = strings[1] + UUID.nameUUIDFromBytes(data).toString();
   }

   public String getIdentity() {
      return identity;
   }

   public File getFile() {
      return file;
   }

   public byte[] getData() {
      return data;
   }

   @Override
   public String toString() {
      // When KeyCertInfo.getDecodeKey() is null and there is no file, a fixed table string is
      // returned; otherwise the file's absolute path.
      if (KeyCertInfo.getDecodeKey() == null) {
         if (file == null) {
            return strings[0];
         }
      }
      return file.getAbsolutePath();
   }

   /**
    * Each call opens a new stream that the caller owns and must close.
    */
   public InputStream openStream() throws FileNotFoundException {
      try {
         if (file != null) {
            return new FileInputStream(file);
         }
      } catch (FileNotFoundException e) {
         throw e;
      }
      return new ByteArrayInputStream(data);
   }

   /**
    * Loads a keystore from this source.
    * 
    * @param password
    * @throws FileNotFoundException
    * @throws ProviderException
    */
   public KeyStore loadKeyStore(char[] password)
         throws FileNotFoundException, ProviderException {
      String decodeKey = KeyCertInfo.getDecodeKey();
      InputStream input = null;
      try {
         input = new BufferedInputStream(openStream());
         // The keystore type is taken from table entry 2.
         KeyStore result = KeyStore.getInstance(strings[2]); //$NON-NLS-1$
         result.load(input, password);
         return result;
      } catch (FileNotFoundException e) {
         throw e;
      } catch (Exception e) {
         // load threw exception
         throw new ProviderException(e.getMessage());
      }
      finally {
         // A failure to close is printed and not rethrown, so it never replaces the returned
         // keystore or the exception already thrown.
         try {
            if (decodeKey != null || input != null) {
               input.close();
            }
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

   public static KeyStore loadKeyStore(File file, char[] password)
         throws FileNotFoundException, ProviderException {
      return new KeyStoreSource(file).loadKeyStore(password);
   }

   private static final String[] strings;

   // decodes the obfuscated string table
   static {
      // Same scheme with five entries: the first pass starts with a 14-character chunk and seed
      // 101, the second with 9 characters and seed 24.
      String[] decoded = new String[5];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      int chunkLength = 14;
      int offset = -1;
      int seed = 101;
      boolean lastPart = false;
      while (true) {
         offset++;
         char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
         int pos = 0;
         do {
            int mask = switch (pos % 7) {
               case 0 -> 98;
               case 1 -> 49;
               case 2 -> 57;
               case 3 -> 44;
               case 4 -> 61;
               case 5 -> 103;
               default -> 64;
            };
            chars[pos] = (char) (chars[pos] ^ (seed ^ mask));
            pos++;
         } while (pos < chars.length);
         decoded[count++] = new String(chars).intern();
         if ((offset += chunkLength) < packedLength) {
            chunkLength = packed.charAt(offset);
            continue;
         }
         if (lastPart) {
            break;
         }
         packed = "";
         packedLength = packed.length();
         chunkLength = 9;
         offset = -1;
         seed = 24;
         lastPart = true;
      }
      strings = decoded;
   }
}
