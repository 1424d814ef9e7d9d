/*
 * Supplies fixed passwords to a PasswordContainer when a key needs unlocking, choosing between a
 * primary and a fallback password. The choice in getPassword depends on the static shared
 * password, the firstPass flag and the useFallback setting from the constructor. In one case it
 * also depends on a byte comparison with the certificate given to setExpectedCert, which must be
 * set before that case runs. The static initializer clears the shared password when the class
 * loads.
 */
package pl.com.galmelix.cert.client;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

public class FixedPasswordHandler implements IPasswordHandler {
    /**
     * Shared by all handlers; null versus non-null selects the branch in getPassword, and an empty
     * string counts as non-null.
     */
    private static String sharedPassword;
    private char[] password = null;
    private char[] fallbackPassword = null;

    private boolean useFallback = false;

    KeyCertInfo expectedCert = null;
    KeyCertInfo otherCert = null;

    /**
     * Single-password form: both slots hold the same array and useFallback is true, so getPassword
     * never reaches the expectedCert comparison.
     */
    public FixedPasswordHandler(char[] password) {
        this.password = password;
        this.fallbackPassword = password;
        this.useFallback = true;
    }

    /**
     * Two-password form leaves useFallback false, so with no shared password the choice rests on
     * the certificate comparison.
     */
    public FixedPasswordHandler(char[] password, char[] fallbackPassword) {
        this.password = password;
        this.fallbackPassword = fallbackPassword;
    }

    @Override
    public void setMaxPasswordCount(int maxPasswordCount) {
    }

    @Override
    public void getPassword(TokenDescription token, PasswordContainer container, boolean firstPass)
            throws PasswordException {
    }

    @Override
    public void getPassword(KeyCertInfo keyCert, PasswordContainer container, boolean firstPass)
            throws PasswordException {

        String shared = getSharedPassword();
        // Without a shared password the first pass always fails with code 3001, so a password is
        // supplied only on a later pass.
        if ((shared == null) && (firstPass)) {
            throw new PasswordException(MessageManager.getMessage(messageKey), 3001);
        }

        // Traced cases: shared set on the first pass gives primary then fallback; shared set on a
        // later pass gives only fallback; shared null with useFallback gives primary; shared null
        // without it gives primary on a certificate match and fallback otherwise.
        boolean isExpected = (shared != null) ? firstPass : this.useFallback;

        if ((shared == null) && (isExpected)) {
            container.setPasswordValidity(keyCert, this.password, 1);
            return;
        }

        if (shared == null) {
            isExpected = ByteUtils.areEqual(this.expectedCert.getCert(), keyCert.getCert());
        }

        if (isExpected) {
            container.setPasswordValidity(keyCert, this.password, 1);
            if (shared == null) {
                return;
            }
        }

        container.setPasswordValidity(keyCert, this.fallbackPassword, 1);
    }

    public void setExpectedCert(KeyCertInfo expectedCert) {
        this.expectedCert = expectedCert;
    }

    public void setOtherCert(KeyCertInfo otherCert) {
        this.otherCert = otherCert;
    }

    /**
     * Unmasked once at class load and used as the message key for the first-pass failure.
     */
    private static final String messageKey = decode("", 120);

    public static void setSharedPassword(String sharedPassword2) {
        sharedPassword = sharedPassword2;
    }

    public static String getSharedPassword() {
        return sharedPassword;
    }

    // Unmasks a stored text.
    private static String decode(String text, int key) {
        // The mask cycles with period 7 and is combined with key; for key 120 at position 0 the
        // XOR value is 120 ^ 102 = 30.
        char[] chars = text.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int mask;
            switch (n % 7) {
                case 0:
                    mask = 102;
                    break;
                case 1:
                    mask = 45;
                    break;
                case 2:
                    mask = 40;
                    break;
                case 3:
                    mask = 10;
                    break;
                case 4:
                    mask = 11;
                    break;
                case 5:
                    mask = 47;
                    break;
                default:
                    mask = 74;
                    break;
            }
            chars[n] = (char) (chars[n] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    static {
        // Sets the null starting state, so a first-pass getPassword call throws unless
        // setSharedPassword ran earlier.
        setSharedPassword(null);
    }
}
