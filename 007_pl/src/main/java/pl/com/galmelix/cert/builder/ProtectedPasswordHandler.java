/*
 * Supplies key passwords to a PasswordContainer, choosing between a main and an alternative
 * password. The choice depends on a static counter shared by all instances, the retry flag, the
 * useFirst mode and whether the requested key's certificate bytes match the cert set by setCert.
 * CertificateBuilder reads this counter before signing and may raise it afterwards, so the first
 * signing in a run and later ones can take different paths.
 */
package pl.com.galmelix.cert.builder;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

public class ProtectedPasswordHandler implements IPasswordHandler {

    /**
     * Static, so shared by every handler and by CertificateBuilder; starts at zero.
     */
    private static int counter = 0;

    /**
     * Decoded at class load and used as the message key of the retry exception.
     */
    private static final String messageKey = decode("", 24);

    KeyCertInfo cert = null;
    KeyCertInfo altCert = null;


    @Override
    public void getPassword(TokenDescription tokenDescription, PasswordContainer passwordContainer, boolean b) throws PasswordException {
    }

    private char[] password = null;
    private char[] altPassword = null;
    /**
     * Set only by the single-password constructor.
     */
    private boolean useFirst = false;

    public ProtectedPasswordHandler(char[] password) {
        this.password = password;
        // With one password both choices are the same.
        this.altPassword = password;
        useFirst = true;
    }

    public ProtectedPasswordHandler(char[] password, char[] altPassword) {
        this.password = password;
        this.altPassword = altPassword;
    }

    @Override
    public void setMaxPasswordCount(int i) {

    }

    @Override
    public void getPassword(KeyCertInfo keyCertInfo, PasswordContainer passwordContainer, boolean retry) throws PasswordException {
        // Counter zero: a retry throws error 3001, otherwise useFirst or matching certificate
        // bytes give the main password and any other key gets the alternative. Counter nonzero:
        // retry sets main then alternative, and no retry sets only the alternative.
        int flag = getCounter();
        boolean use2 = retry;

        if (flag == 0) {
            if (retry) {
                throw new PasswordException(MessageManager.getMessage(messageKey), 3001);
            }
            use2 = useFirst;
            if (use2) {
                passwordContainer.setPasswordValidity(keyCertInfo, password, 1);
                return;
            }
            // cert must be set through setCert before this point in two-password mode, since it is
            // dereferenced here.
            use2 = ByteUtils.areEqual(cert.getCert(), keyCertInfo.getCert());
        }

        if (use2) {
            passwordContainer.setPasswordValidity(keyCertInfo, password, 1);
            // With a nonzero counter execution falls through, so the alternative password is set
            // after the main one.
            if (flag == 0) {
                return;
            }
        }
        passwordContainer.setPasswordValidity(keyCertInfo, altPassword, 1);
    }


    public void setCert(KeyCertInfo info) {
        cert = info;
    }

    public void setAltCert(KeyCertInfo altCertInfo) {
        altCert = altCertInfo;
    }

    public static void setCounter(int cnt) {
        counter = cnt;
    }

    public static int getCounter() {
        return counter;
    }

    public static int getFlag() {
        // 98 when the counter is zero, 0 otherwise; CertificateBuilder.main tests for 0.
        if (getCounter() == 0) {
            return 98;
        } else {
                return 0;
        }
    }

    /**
     * Odkodowuje tekst operacja XOR z kluczem i maska zalezna od pozycji znaku.
     */
    private static String decode(String text, int key) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Same XOR scheme as CertificateBuilder but with its own mask table.
            chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
        }
        return new String(chars).intern();
    }

    /**
     * Mask values repeat every seven positions.
     */
    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 57;
            case 1:
                return 35;
            case 2:
                return 84;
            case 3:
                return 39;
            case 4:
                return 25;
            case 5:
                return 24;
            default:
                return 114;
        }
    }

}
