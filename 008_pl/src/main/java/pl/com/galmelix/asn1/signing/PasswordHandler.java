/*
 * Supplies a password to a PasswordContainer when a crypto provider asks for one for a key or
 * certificate, choosing between a primary and a backup password. The choice depends on the static
 * array shared through setStrings and getStrings, on whether the one-password constructor was
 * used, and on whether the requested certificate matches the one given to setExpectedCert.
 * Requests for tokens and the password-count limit are ignored.
 */
package pl.com.galmelix.asn1.signing;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

public class PasswordHandler
  implements IPasswordHandler
{
  private static String[] strings;
  private static final String messageKey;

  // Decodes the message key
  static
  {
    // Makes the shared array non-null as soon as the class loads, so getPassword takes its guarded
    // branch unless setStrings(null) is called later.
    setStrings(new String[2]);
    char[] chars = "".toCharArray();
    int index = 0;
    do
    {
      int mask;
      switch (index % 7)
      {
      case 0:
        mask = 29;
        break;
      case 1:
        mask = 66;
        break;
      case 2:
        mask = 114;
        break;
      case 3:
        mask = 50;
        break;
      case 4:
        mask = 83;
        break;
      case 5:
        mask = 2;
        break;
      default:
        mask = 23;
        break;
      }
      chars[index] = (char) (chars[index] ^ (24 ^ mask));
    }
    while (++index < chars.length);
    messageKey = new String(chars).intern();
  }

  private char[] password = null;
  private char[] backupPassword = null;

  private boolean verified = false;
  KeyCertInfo expectedCert = null;
  KeyCertInfo fallbackCert = null;

  public PasswordHandler(char[] password, char[] backupPassword)
  {
    this.password = password;
    this.backupPassword = backupPassword;
  }

  /**
   * With a single password, verified is set, so the guarded branch of getPassword hands out the
   * primary password without comparing certificates.
   */
  public PasswordHandler(char[] password)
  {
    this.password = password;
    this.backupPassword = password;
    this.verified = true;
  }

  @Override
  public void setMaxPasswordCount(int count)
  {
  }

  @Override
  public void getPassword(KeyCertInfo info, PasswordContainer container, boolean retry) throws PasswordException
  {
    String[] flags = getStrings();
    boolean usePrimary = retry;
    if (flags != null)
    {
      // When the shared array is set, any retry fails with error code 3001 instead of offering a
      // password again.
      if (retry)
        throw new PasswordException(MessageManager.getMessage(messageKey), 3001);
      // When not verified, expectedCert must already be set, because its certificate bytes are
      // compared with the requested ones; a mismatch falls through to the backup password.
      usePrimary = this.verified;
      if (usePrimary)
      {
        container.setPasswordValidity(info, this.password, 1);
        return;
      }
      // the primary password belongs to the expected certificate only
      usePrimary = ByteUtils.areEqual(this.expectedCert.getCert(), info.getCert());
    }
    // With no shared array, a retry sets the primary password and then the backup one, so the
    // backup call comes last; a first attempt sets only the backup.
    if (usePrimary)
    {
      container.setPasswordValidity(info, this.password, 1);
      if (flags != null)
        return;
    }
    container.setPasswordValidity(info, this.backupPassword, 1);
  }

  public void setExpectedCert(KeyCertInfo expectedCert)
  {
    this.expectedCert = expectedCert;
  }

  public void setFallbackCert(KeyCertInfo fallbackCert)
  {
    this.fallbackCert = fallbackCert;
  }

  @Override
  public void getPassword(TokenDescription description, PasswordContainer container, boolean retry)
    throws PasswordException
  {
  }

  public static void setStrings(String[] values)
  {
    strings = values;
  }

  public static String[] getStrings()
  {
    return strings;
  }
}
