/*
 * Keeps a random 64-byte seed in the application's Java preferences and hands out its SHA-256
 * digest as the secret key. generateNewSecretKey fills a fresh seed from SecureRandom, stores it
 * through saveSecretKey and returns readSecretKey, so callers get the digest, never the raw seed.
 */
package pl.com.galmelix.szafir.util.secret;

import java.security.SecureRandom;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.szafir.Szafir;
import pl.com.galmelix.szafir.util.SzafirJavaPreferences;

public class JavaSecret implements SystemSecret {

  private static final int SECRET_LENGTH = 64;
  private static final SupportedDigestAlgorithm DIGEST_ALGORITHM = SupportedDigestAlgorithm.SHA256;
  private SzafirJavaPreferences szafirJavaPreferences = new SzafirJavaPreferences(Szafir.class);

  @Override
  public boolean hasSecretKey() {
   if (szafirJavaPreferences.getConfigRandom() != null) {
     return true;
   }
   return false;
  }

  @Override
  public byte[] readSecretKey() {
    byte[] keyBase = szafirJavaPreferences.getConfigRandom();
    try {
      // The key is rebuilt by hashing the stored seed on each call; a ProviderException yields
      // null instead of an exception.
      return new PublicProvider().hashMessage(keyBase, DIGEST_ALGORITHM);
    } catch (ProviderException e) {
      return null;
    }
  }

  @Override
  public byte[] generateNewSecretKey() {
    SecureRandom secureRandom = new SecureRandom();
    byte[] keyBase = new byte[SECRET_LENGTH];
    secureRandom.nextBytes(keyBase);
    saveSecretKey(keyBase);
    return readSecretKey();
  }

  @Override
  public void saveSecretKey(byte[] secretKey) {
    // The bytes are stored as the seed, so readSecretKey afterwards returns their digest, not
    // these bytes.
    szafirJavaPreferences.setConfigRandom(secretKey);
  }
}
