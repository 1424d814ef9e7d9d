/*
 * Static helpers that fetch bytes from a certificate's private provider and run token logins. sign
 * picks one of two provider calls by its isCMS flag. login goes through a fresh Environment and
 * keeps that environment's last message for getLastMessage. loginAllProviders walks
 * ProviderManager's provider list looking for a logged-in card provider. lastMessage is the only
 * state shared between calls.
 */
package pl.com.galmelix.certificate2;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Iterator;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.provider.ErrorCodeException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.nss.Environment;
import pl.com.galmelix.crypto.provider.pkcs11.CardProvider;
import pl.com.galmelix.crypto.settings.Settings;

public class SigningHelper
{
  /**
   * Only login resets and sets this field, so it describes the most recent login call. It stays
   * empty if that call failed before the message was read.
   */
  private static String lastMessage = "";
  
  public static byte[] sign(KeyCertInfo certInfo, boolean isCMS, IPasswordHandler passwordHandler)
    throws PasswordException, ProviderException, ErrorCodeException
  {
    PasswordContainer passwordContainer = new PasswordContainer(passwordHandler);
    byte[] sig = null;
    // isCMS false calls getCertificate2 and true calls getPrivateKey. Both receive the same
    // PasswordContainer wrapped around the handler.
    if (!isCMS) {
      sig = certInfo.getPrivateProvider().getCertificate2(certInfo, passwordContainer);
    }
    else {
      sig = certInfo.getPrivateProvider().getPrivateKey(certInfo, passwordContainer);
    }
    return sig;
  }
  
  public static int login(KeyCertInfo certInfo, PasswordContainer passwordContainer)
    throws PasswordException
  {
    int result = 0;
    lastMessage = "";
    try
    {
      Environment environment = new Environment();
      result = environment.login(certInfo, passwordContainer);
      lastMessage = environment.getLastMessage();
      environment.close();
    }
    catch (PasswordException pwdEx)
    {
      // PasswordException and java.security.ProviderException pass through unchanged. Anything
      // else is printed and rewrapped as an unchecked java.security.ProviderException that carries
      // only its message.
      throw pwdEx;
    }
    catch (java.security.ProviderException provEx)
    {
      throw provEx;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new java.security.ProviderException(e.getMessage());
    }
    return result;
  }
  
  public static String getLastMessage()
  {
    return lastMessage;
  }
  
  // Logs in through the first logged-in card provider; returns 2 when there is none
  public static int loginAllProviders(KeyCertInfo certInfo, PasswordContainer passwordContainer, Settings settings)
    throws ProviderException, URISyntaxException, IOException, PasswordException, InvalidBERException
  {
    boolean corrupted = CodedEngineException.getActive();
    Iterator<CryptoProvider> iterProviders = ProviderManager.getInstance().getProviders().iterator();
    // With the flag unset, passes alternate. A checkNext pass asks hasNext and returns 2 once the
    // list is exhausted, including when it is empty; the next pass fetches one provider and tests
    // isLoggedIn.
    boolean checkNext = !corrupted;
    while (true)
    {
      boolean hasNext;
      if (checkNext) {
        hasNext = iterProviders.hasNext();
      }
      else {
        CryptoProvider cryptoProvider = (CryptoProvider)iterProviders.next();
        hasNext = cryptoProvider.isLoggedIn();
        if (!corrupted) {
          // A provider that is logged in but is not a CardProvider is skipped. The first match's
          // login result is returned without looking further.
          if ((hasNext) && ((cryptoProvider instanceof CardProvider)))
          {
            CardProvider cardProvider = (CardProvider)cryptoProvider;
            try
            {
              return cardProvider.login(certInfo, passwordContainer);
            }
            catch (PKCS11Exception pkcsEx)
            {
              // PKCS11Exception is printed and turned into an unchecked
              // java.security.ProviderException. Other exceptions from login propagate as
              // declared.
              pkcsEx.printStackTrace();
              throw new java.security.ProviderException(pkcsEx.getMessage());
            }
          }
          checkNext = true;
          continue;
        }
      }
      if (!hasNext) {
        return 2;
      }
      checkNext = false;
    }
  }
}
