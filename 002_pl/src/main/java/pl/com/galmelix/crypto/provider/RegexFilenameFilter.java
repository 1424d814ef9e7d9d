/*
 * Accepts a file when its lower-cased name fully matches the regular expression held in the static
 * pattern field; the directory argument is ignored.
 */
package pl.com.galmelix.crypto.provider;

import java.io.File;
import java.io.FilenameFilter;

final class RegexFilenameFilter implements FilenameFilter {

   @Override
   public boolean accept(File dir, String name) {
      // String.matches needs the whole name to match, not just part of it, and toLowerCase uses
      // the default locale.
      return name.toLowerCase().matches(pattern);
   }

   private static final String pattern;

   static {
      // Builds pattern by XORing each char with key ^ mask, where key stays 49 and mask repeats
      // every seven chars by index % 7.
      char[] chars = "".toCharArray();
      int charCount = chars.length;
      int index = 0;
      int key = 49;
      boolean checkEnd = charCount > 1;

      while (true) {
         if (!checkEnd) {
            int slot = index;
            while (true) {
               int mask;
               switch (index % 7) {
                  case 0:
                     mask = 60;
                     break;
                  case 1:
                     mask = 25;
                     break;
                  case 2:
                     mask = 19;
                     break;
                  case 3:
                     mask = 121;
                     break;
                  case 4:
                     mask = 93;
                     break;
                  case 5:
                     mask = 73;
                     break;
                  default:
                     mask = 50;
                     break;
               }

               chars[slot] = (char) (chars[slot] ^ (key ^ mask));
               index++;
               if (key != 0) {
                  break;
               }
               slot = key;
            }
            checkEnd = true;
            continue;
         }

         if (charCount <= index) {
            pattern = new String(chars).intern();
            break;
         }

         checkEnd = false;
      }
   }
}
