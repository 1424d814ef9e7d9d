/*
 * Contract for checking for, reading, generating and storing a persistent secret key.
 */
package pl.com.galmelix.szafir.util.secret;

public interface SystemSecret {

  boolean hasSecretKey();

  byte[] readSecretKey();

  byte[] generateNewSecretKey();

  void saveSecretKey(byte[] secretKey);
}
