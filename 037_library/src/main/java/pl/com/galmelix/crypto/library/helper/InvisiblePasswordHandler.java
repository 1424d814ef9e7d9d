/*
 * Hands stored passwords to a PasswordContainer without prompting the user, for either a
 * certificate or a token. Each call reads TaskListTreeNode's static processor array, and whether
 * it is null decides which branch runs. Certificates are matched against primaryCert and
 * secondaryCert, so setPrimaryCert and setSecondaryCert must be called before getPassword for a
 * match to happen. Requests with usePwd set and no processors are refused with a PasswordException
 * whose text comes from messageKeys.
 */
package pl.com.galmelix.crypto.library.helper;

import pl.com.galmelix.crypto.common.utils.CertificateUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.TaskProcessor;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

public class InvisiblePasswordHandler implements IPasswordHandler {

  private char[] password = null;
  private char[] secondPassword = null;

  /**
   * Set only by the one-argument constructor; with no processors it makes getPassword give the
   * first password to any certificate or token and return at once.
   */
  private boolean hasPassword = false;
  KeyCertInfo primaryCert = null;
  KeyCertInfo secondaryCert = null;

  /**
   * Index 1 is used for refused certificate requests and index 0 for refused token requests, both
   * passed to MessageManager.
   */
  private static final String[] messageKeys;

  static {
  	String encoded = "";
  	int i = 0;
  	int j = encoded.length();
  	char c = 28; 
  	messageKeys = new String[2];
  	// the first chunk is 28 chars long, every later chunk is preceded by its length
  	for (int k = -1; ; c = encoded.charAt(k)) {
  		char [] cout = encoded.substring(++k, k + c).toCharArray();
      int l = 0;
      do {
        cout[l] ^= (19 ^ (l % 7 == 0 ? 106 : (l % 7 == 1 ? 31 : (l % 7 == 2 ? 106 : (l % 7 == 3 ? 77 : (l % 7 == 4 ? 113 : (l % 7 == 5 ? 46 : 17)))))));
        l++;
      } while (l < cout.length);
  		messageKeys[i++] = new String(cout).intern();
      if ((k += c) >= j) break;
  	}
  }                                

  public InvisiblePasswordHandler(char[] password) {
    this.password = password;
    // Both fields refer to the same array, so a match on either certificate yields the same
    // characters.
    this.secondPassword = password;
    hasPassword = true;
  }

  public InvisiblePasswordHandler(char[] password, char[] secondPassword) {
    this.password = password;
    // hasPassword stays false, so with no processors a certificate gets a password only if it
    // matches primaryCert or secondaryCert.
    this.secondPassword = secondPassword;
  }

  /**
   * The password count is ignored by this handler.
   *
   * @param maxCount int
   */
  @Override
  public void setMaxPasswordCount(int maxCount) {
  }

  /**
   * Supplies a stored password without asking the user: the first password
   * when only one was given, otherwise the first password for the primary
   * certificate and the second one for the secondary certificate.
   *
   * @throws PasswordException when usePwd is set
   */
  public void getPassword(KeyCertInfo certInfo, PasswordContainer passwordContainer, boolean usePwd) throws PasswordException {
    // Fetched on every call, so changes made through TaskListTreeNode.setProcessors take effect on
    // the next request.
    TaskProcessor[] processors = TaskListTreeNode.getProcessors();
    try { 
    if (processors == null && usePwd) {
      throw new PasswordException(MessageManager.getMessage(messageKeys[1]),
                                  3001);
    }

    if (processors != null ? usePwd : hasPassword) {
      passwordContainer.setPasswordValidity(certInfo, password,
                                            1);
      if (processors == null) return;
    }

    // Without processors, no early return has happened here, so a certificate matching primaryCert
    // gets the first password and is then also checked against secondaryCert.
    if (processors == null && primaryCert != null)
    if (CertificateUtils.isSameCertificate(primaryCert.getCert(), certInfo.getCert()))
      passwordContainer.setPasswordValidity(certInfo, password,
                                            1);

    // A certificate matching both stored certificates is set twice, and the second password, set
    // last, is the one left in the container.
    KeyCertInfo certToMatch = processors != null ? primaryCert : secondaryCert;
    if (processors != null || certToMatch != null)
    if (CertificateUtils.isSameCertificate(certToMatch.getCert(), certInfo.getCert())) {
      passwordContainer.setPasswordValidity(certInfo, secondPassword,
                                            1);
    }
    } catch (PasswordException e) {throw unwrap(e);}
  }

  public void setPrimaryCert(KeyCertInfo primaryCert) {
    this.primaryCert = primaryCert;
  }

  public void setSecondaryCert(KeyCertInfo secondaryCert) {
    this.secondaryCert = secondaryCert;
  }

  public void getPassword(TokenDescription tokenDescription,
                          PasswordContainer passwordContainer, boolean usePwd) throws
      PasswordException {
    TaskProcessor[] processors = TaskListTreeNode.getProcessors();
    try {
    if (processors == null && usePwd) {
      throw new PasswordException(MessageManager.getMessage(messageKeys[0]),
                                  3001);
    }

    if (processors != null ? usePwd : hasPassword) {
      passwordContainer.setPasswordValidity(tokenDescription, password,
                                            1);
      if (processors == null) return;
    }

    // With no processors and hasPassword false, the token still gets the first password, so a
    // token request that is not refused always receives it.
    passwordContainer.setPasswordValidity(tokenDescription, password,
                                          1);
    } catch (PasswordException e) {throw unwrap(e);}
  }

  /**
   * Returns the same instance, so the catch blocks rethrow the original exception with its message
   * and code 3001 unchanged.
   */
  private static PasswordException unwrap(PasswordException e) {
      return e;
  }
}
