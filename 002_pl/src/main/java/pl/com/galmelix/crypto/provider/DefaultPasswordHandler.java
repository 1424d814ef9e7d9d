package pl.com.galmelix.crypto.provider;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

public class DefaultPasswordHandler implements IPasswordHandler {

   int attempts = 0;

   @Override
   public void getPassword(final KeyCertInfo info, final PasswordContainer container, final boolean flag)
      throws PasswordException {
      int state = KeyCertInfo.getStateCode();
      ++attempts;

      try {
         System.out.println(strings[1] + flag);

         if (state == 0 && info.getSlotID() == 0L) {
            container.setPasswordValidity(info, strings[0].toCharArray(), 100);
         } else {
            container.setPasswordValidity(info, strings[2].toCharArray(), 100);
         }
      } catch (PasswordException e) {
         throw passThrough(e);
      }

      try {
         if (3 == attempts) {
            throw new PasswordException(MessageManager.getMessage(strings[3]), 3001);
         }
      } catch (PasswordException e) {
         throw passThrough(e);
      }
   }

   @Override
   public void getPassword(final TokenDescription description, final PasswordContainer container, final boolean flag) throws PasswordException {}

   @Override
   public void setMaxPasswordCount(final int count) {}

   private static PasswordException passThrough(PasswordException p) {
      return p;
   }

   private static final String[] strings;

   static {
      String[] decoded = new String[4];
      int count = 0;
      String source = "";
      int sourceLength = "".length();
      char partLength = '\u0004';
      int offset = -1;
      outer:
      while (true) {
         int key = 41;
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
                           partLength = '\u0004';
                           offset = -1;
                           break;
                     }
                     key = 4;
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
                        mask = 41;
                        break;
                     case 1:
                        mask = 110;
                        break;
                     case 2:
                        mask = 99;
                        break;
                     case 3:
                        mask = 102;
                        break;
                     case 4:
                        mask = 96;
                        break;
                     case 5:
                        mask = 92;
                        break;
                     default:
                        mask = 45;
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
