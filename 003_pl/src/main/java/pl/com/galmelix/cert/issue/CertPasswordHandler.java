/*
 * Supplies a password to a PasswordContainer when a key provider asks for one for a given key,
 * choosing between a primary and a secondary password. The choice depends on the static state
 * counter, which CertIssuer reads and advances. While the state is zero and two passwords were
 * given, it also depends on whether the requested key's certificate bytes match those passed to
 * setCertInfo. Token-based requests and the password count limit are accepted but have no effect.
 */
package pl.com.galmelix.cert.issue;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

public class CertPasswordHandler implements IPasswordHandler
{
   private char[] password = null;
   private char[] secondPassword = null;
   /**
    * True only after the single-argument constructor; both passwords are then the same array, and
    * state-zero requests skip the certificate comparison.
    */
   private boolean usePrimary = false;

   KeyCertInfo certInfo = null;
   KeyCertInfo signInfo = null;

   public CertPasswordHandler(char[] primary)
   {
      password = primary;
      secondPassword = primary;
      usePrimary = true;
   }

   public CertPasswordHandler(char[] primary, char[] secondary)
   {
      password = primary;
      secondPassword = secondary;
   }

   @Override
   public void setMaxPasswordCount(int maxPasswordCount)
   {}

   @Override
   public void getPassword(TokenDescription tokenDescription, PasswordContainer passwordContainer, boolean isObtainingNewPassword) throws PasswordException
   {
   }

   @Override
   public void getPassword(KeyCertInfo keyInfo, PasswordContainer passwordContainer, boolean isObtainingNewPassword) throws PasswordException
   {
      int current = getState();
      boolean usePassword = isObtainingNewPassword;

      if (current == 0) {
         // While the state is zero, a request for a new password is rejected with code 3001 and a
         // message looked up by the decoded key.
         if (isObtainingNewPassword)
            throw new PasswordException(MessageManager.getMessage(message), 3001);

         if (usePrimary) {
            passwordContainer.setPasswordValidity(keyInfo, password, 1);
            return;
         }
         // Compares certificate bytes; certInfo must be set through setCertInfo beforehand, since
         // a null certInfo is dereferenced here.
         usePassword = ByteUtils.areEqual(certInfo.getCert(), keyInfo.getCert());
      }

      // When the state is non-zero, usePassword equals isObtainingNewPassword; if true, the
      // primary is set and then the secondary is set too, because the early return only applies
      // when the state is zero.
      if (usePassword) {
         passwordContainer.setPasswordValidity(keyInfo, password, 1);
         if (current == 0)
            return;
      }
      // Reached when the state is non-zero, or when the state is zero and the certificates differ.
      passwordContainer.setPasswordValidity(keyInfo, secondPassword, 1);
   }

   public void setCertInfo(KeyCertInfo _certInfo)
   {
      certInfo = _certInfo;
   }

   public void setSignInfo(KeyCertInfo _signInfo)
   {
      signInfo = _signInfo;
   }

   /**
    * Shared by all instances and with CertIssuer; the static initializer resets it to 0 when the
    * class loads.
    */
   private static int state = 0;

   public static void setState(int s)
   {
      state = s;
   }

   public static int getState()
   {
      return state;
   }

   public static int stateCode() {
      // Returns 58 while the state is zero and 0 otherwise.
      int n = CertPasswordHandler.getState() == 0 ? 58  : 0;
      return n;
   }

   private static final String message;

   // decodes the message key
   static {
      CertPasswordHandler.setState(0);
      char[] chars = "".toCharArray();
      int i = 0;
      do {
         int mask;
         switch (i % 7) {
            case 0: {
               mask = 118;
               break;
            }
            case 1: {
               mask = 1;
               break;
            }
            case 2: {
               mask = 69;
               break;
            }
            case 3: {
               mask = 59;
               break;
            }
            case 4: {
               mask = 108;
               break;
            }
            case 5: {
               mask = 108;
               break;
            }
            default: {
               mask = 20;
               break;
            }
         }
         // Each character is XORed with 37 ^ mask, and mask cycles every seven positions; position
         // 0 uses 37 ^ 118 = 83.
         chars[i] = (char) (chars[i] ^ (37 ^ mask));
         i++;
      } while (i < chars.length);

      message = new String(chars).intern();
   }

}
