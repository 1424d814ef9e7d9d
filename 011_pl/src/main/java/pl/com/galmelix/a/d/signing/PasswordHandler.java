/*
 * Supplies a certificate's password to a PasswordContainer on request, choosing between password
 * and confirmPassword. The choice depends on the static labels array shared by all instances, the
 * checkCert flag, and whether the requested certificate bytes equal those passed to setCert. Token
 * requests and the password-count setting do nothing.
 */
package pl.com.galmelix.a.d.signing;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

public class PasswordHandler implements IPasswordHandler {

    private char[] password = null;
    private char[] confirmPassword = null;
    private boolean checkCert = false;
    KeyCertInfo cert = null;
    KeyCertInfo altCert = null;
    /**
     * Shared across all instances and set to null at class load. getPassword tests only whether it
     * is null and never reads its contents.
     */
    private static String[] labels;
    /**
     * Message key passed to MessageManager for the text of the encrypt-refusal exception.
     */
    private static final String messageKey;

    // Decodes the XOR-masked message key.
    static {
        setLabels((String[]) null);
        char[] _chrs = "".toCharArray();
        int _op = 106;
        int _cpos = 0;
        do {
            int _mask;
            switch (_cpos % 7) {
            case 0:
                _mask = 43;
                break;
            case 1:
                _mask = 28;
                break;
            case 2:
                _mask = 46;
                break;
            case 3:
                _mask = 83;
                break;
            case 4:
                _mask = 9;
                break;
            case 5:
                _mask = 40;
                break;
            default:
                _mask = 46;
            }
            _chrs[_cpos] = (char) (_chrs[_cpos] ^ (_op ^ _mask));
            _cpos++;
        } while (_cpos < _chrs.length);
        messageKey = (new String(_chrs)).intern();
    }

    public PasswordHandler(char[] password) {
        this.password = password;
        // Both fields hold the same array, and checkCert true makes getPassword skip the
        // certificate comparison.
        this.confirmPassword = password;
        this.checkCert = true;
    }

    public PasswordHandler(char[] password, char[] confirmPassword) {
        this.password = password;
        this.confirmPassword = confirmPassword;
    }

    @Override
    public void setMaxPasswordCount(int count) {
    }

    @Override
    public void getPassword(KeyCertInfo keyCertInfo,
            PasswordContainer passwordContainer, boolean isEncrypt) throws PasswordException {
        // With null labels: encrypt requests throw code 3001; if checkCert is set, password is
        // supplied; otherwise password is supplied when the certificate bytes match setCert, and
        // confirmPassword when they don't. With non-null labels: an encrypt request sets password
        // and then confirmPassword, and any other request sets only confirmPassword.
        String[] current = getLabels();
        boolean check = isEncrypt;
        if (current == null) {
            if (isEncrypt) {
                throw new PasswordException(MessageManager.getMessage(messageKey), 3001);
            }
            check = checkCert;
            if (check) {
                passwordContainer.setPasswordValidity(keyCertInfo, password, 1);
                return;
            }
            // Throws NullPointerException if setCert was never called.
            check = ByteUtils.areEqual(cert.getCert(), keyCertInfo.getCert());
        }
        if (check) {
            passwordContainer.setPasswordValidity(keyCertInfo, password, 1);
            if (current == null) {
                return;
            }
        }
        passwordContainer.setPasswordValidity(keyCertInfo, confirmPassword, 1);
    }

    @Override
    public void getPassword(TokenDescription tokenDescription,
            PasswordContainer passwordContainer, boolean isEncrypt)
            throws PasswordException {
    }

    public void setCert(KeyCertInfo cert) {
        this.cert = cert;
    }

    public void setAltCert(KeyCertInfo cert) {
        this.altCert = cert;
    }

    public static void setLabels(String[] labels) {
        PasswordHandler.labels = labels;
    }

    public static String[] getLabels() {
        return labels;
    }
}
