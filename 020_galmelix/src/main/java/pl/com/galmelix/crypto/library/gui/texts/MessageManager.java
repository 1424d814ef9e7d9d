/*
 * Looks up messages by key in a resource bundle named after this class's full name. When the
 * bundle or the key is missing, it returns a default string that is unmasked once at class load.
 */
package pl.com.galmelix.crypto.library.gui.texts;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageManager {

   private static String bundleName;
   private static final String defaultMessage;

   static {
      setBundleName("");
      defaultMessage = unscramble("", 7);
   }

   // Restores a string stored XOR-masked in the class file.
   private static String unscramble(String text, int seed) {
      // With seed 7, the key at pos 0 is 7 ^ 119 = 112, and the key pattern repeats every 7 chars.
      final int[] mask = {119, 1, 57, 104, 36, 64, 59};
      char[] chars = text.toCharArray();
      int pos = 0;
      do {
         chars[pos] = (char) (chars[pos] ^ (seed ^ mask[pos % 7]));
         pos++;
      } while (pos < chars.length);
      return new String(chars).intern();
   }

   /**
    * Each call fetches the bundle by this class's name in the default locale, not by the stored
    * bundle name.
    */
   public static String getMessage(String problemCode) {
      String message = defaultMessage;
      try {
         String baseName = MessageManager.class.getName();
         ResourceBundle bundle = ResourceBundle.getBundle(baseName);
         message = bundle.getString(problemCode);
      } catch (MissingResourceException e) {
         // falls back to the default message
      }
      return message;
   }

   public static void setBundleName(String baseName) {
      MessageManager.bundleName = baseName;
   }

   public static String getBundleName() {
      return bundleName;
   }
}
