/*
 * Loads classpath resources into byte arrays and Swing icons, with a static mode that decides how
 * each read loop starts and ends. The static initializer fills a four-entry string table once, and
 * loadIcon uses that table to rewrite icon names and to pick a fallback resource. readBytes checks
 * getMode directly, while readStream and loadIcon check getFlag, which is 15 when the mode is 0
 * and 0 otherwise. With the mode left at 0, all three read their stream to the end.
 */
package pl.com.galmelix.crypto.library.gui.icons;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.swing.ImageIcon;

public class ImageResources {

   /**
    * Set to 0 by the static initializer before the table is built; getFlag turns 0 into 15 and any
    * other value into 0.
    */
   private static int mode;

   /**
    * Read by loadIcon: index 0 is a suffix added to names, index 1 a name matched ignoring case,
    * index 2 its replacement, index 3 the fallback resource.
    */
   private static final String strings[];

   static {
      setMode(0);
      String[] table = new String[4];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      int segmentLength = 9;
      int seed = 20;
      int pos = -1;
      boolean secondPart = false;
      // the packed text holds length-prefixed segments, read in two parts
      while (true) {
         pos++;
         // pos starts at -1, so the first segment covers chars 0 to 8; the char at 9 gives the
         // next segment's length, and that segment starts at 10.
         table[count++] = unscramble(packed.substring(pos, pos + segmentLength), seed);
         pos += segmentLength;
         if (pos < packedLength) {
            segmentLength = packed.charAt(pos);
            continue;
         }
         // When the first packed text runs out, the loop restarts once on a second text with its
         // own first length and seed; running out again ends it.
         if (secondPart) break;
         packed = "";
         packedLength = packed.length();
         segmentLength = 12;
         seed = 39;
         pos = -1;
         secondPart = true;
      }
      strings = table;
   }

   // Restores a string stored XOR-masked in the class file.
   private static String unscramble(String text, int seed) {
      // Each char is XORed with seed ^ mask[pos % 7], so the key repeats every 7 chars; for seed
      // 20 at pos 0 the key is 20 ^ 27 = 15.
      final int[] mask = {27, 86, 117, 110, 39, 121, 37};
      char[] chars = text.toCharArray();
      int pos = 0;
      do {
         chars[pos] = (char) (chars[pos] ^ (seed ^ mask[pos % 7]));
         pos++;
      } while (pos < chars.length);
      return new String(chars).intern();
   }

   /**
    * Reads the resource named relative to this class one byte at a time and returns the bytes; any
    * exception, including a missing resource, is printed and gives an empty array.
    */
   public static byte[] readBytes(String resource) {
      int flag = getMode();
      try {
         InputStream inputStream = ImageResources.class.getResourceAsStream(resource);
         ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
         int i = 0;
         // only mode 0 starts by reading and stops at the end of the stream
         boolean read = flag == 0;
         while (true) {
            if (read) {
               i = inputStream.read();
               if (i == -1 && flag == 0) return byteArrayOutputStream.toByteArray();
            }
            // write(int) keeps only the low 8 bits, so each value 0 to 255 from read is stored as
            // one byte.
            byteArrayOutputStream.write(i);
            read = true;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
      return new byte[0];
   }

   public static byte[] readStream(String resource) {
      int mode = getFlag();
      try {
         InputStream inputStream = ImageResources.class.getResourceAsStream(resource);
         ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
         int i = 0;
         // only a non-zero flag starts by reading and stops at the end of the stream
         boolean read = mode != 0;
         while (true) {
            if (read) {
               i = inputStream.read();
               if (i == -1 && mode != 0) return byteArrayOutputStream.toByteArray();
            }
            byteArrayOutputStream.write(i);
            read = true;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
      return new byte[0];
   }

   /**
    * With a non-zero flag, a name equal to strings[1] ignoring case becomes strings[2], and any
    * other name gets strings[0] appended. If that resource is missing, strings[3] is opened
    * instead. The bytes read go to ImageIcon; an exception is printed and null is returned.
    */
   public static ImageIcon loadIcon(String name_) {
      int i = getFlag();
      try {
         String name = name_;
         if (i != 0) if (name_.equalsIgnoreCase(strings[1])) {
            name = strings[2];
         } else name = name_ + strings[0];
         InputStream iconResourceStream = ImageResources.class.getResourceAsStream(name);
         InputStream inputStream =
               iconResourceStream;
         if (i != 0) if (inputStream == null) inputStream = ImageResources.class.getResourceAsStream(strings[3]);
         ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
         int j = 0;
         // only a non-zero flag starts by reading and stops at the end of the stream
         boolean read = i != 0;
         while (true) {
            if (read) {
               j = inputStream.read();
               if (j == -1 && i != 0) {
                  byte[] buffer = byteArrayOutputStream.toByteArray();
                  ImageIcon icon = new ImageIcon(buffer);
                  return icon;
               }
            }
            byteArrayOutputStream.write(j);
            read = true;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
      return null;
   }

   public static void setMode(int mode) {
      ImageResources.mode = mode;
   }

   public static int getMode() {
      return mode;
   }

   /**
    * readStream and loadIcon read to the end of the stream only when this is non-zero, which is
    * the case for mode 0.
    */
   public static int getFlag() {
      if (getMode() == 0) return 15;
      return 0;
   }

}
