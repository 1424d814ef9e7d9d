/*
 * Supplies passwords to a PasswordContainer when a private-key operation asks for one, choosing
 * between a primary and a backup password per request. The choice depends on the static xmlConfigs
 * array shared by every instance, on the initialCall flag, on useBackup (set only by the
 * one-argument constructor) and on whether the requested certificate's bytes equal those of the
 * certificate passed to setSigningCert. With the two-argument constructor and no shared
 * configuration, setSigningCert must be called before a non-initial request, because that
 * certificate is read then. Token-based requests and the maximum password count are ignored.
 */
package pl.com.galmelix.asn1.d.request;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;
import pl.com.galmelix.xml.NodeHolder;

public class CertPasswordHandler implements IPasswordHandler {

    /**
     * Primary password, offered when the requested certificate is the signing one, when useBackup
     * is set, or on an initial call once a shared configuration exists.
     */
    private char[] password;
    /**
     * Offered for every other request; the one-argument constructor points it at the same array as
     * password.
     */
    private char[] backupPassword;
    /**
     * True only after the one-argument constructor, where both passwords are the same array, so
     * the certificate comparison is skipped.
     */
    private boolean useBackup;
    KeyCertInfo signingCert;
    KeyCertInfo verifyCert;

    public CertPasswordHandler(char[] password, char[] backupPassword) {
        this.password = null;
        this.backupPassword = null;
        this.useBackup = false;
        this.signingCert = null;
        this.verifyCert = null;
        this.password = password;
        this.backupPassword = backupPassword;
    }

    /**
     * Single-password form: with no shared configuration, every non-initial request gets this
     * password and no certificate check is made.
     */
    public CertPasswordHandler(char[] password) {
        this.password = null;
        this.backupPassword = null;
        this.useBackup = false;
        this.signingCert = null;
        this.verifyCert = null;
        this.password = password;
        this.backupPassword = password;
        this.useBackup = true;
    }

    /**
     * Accepted and ignored, so any count, including zero or negative, has no effect.
     */
    @Override
    public void setMaxPasswordCount(int maxPasswordCount) {
    }

    @Override
    public void getPassword(KeyCertInfo certInfo, PasswordContainer passwordContainer, boolean initialCall) throws PasswordException {
        NodeHolder[] instances = CertPasswordHandler.getXmlConfigs();
        boolean usePassword = initialCall;
        if (instances == null) {
            if (usePassword) {
                throw unwrapPassword(new PasswordException(MessageManager.getMessage(CertPasswordHandler.message), 3001));
            }
            usePassword = this.useBackup;
            if (usePassword) {
                passwordContainer.setPasswordValidity(certInfo, this.password, 1);
                return;
            }
            // the first password belongs to the signing certificate
            usePassword = ByteUtils.areEqual(this.signingCert.getCert(), certInfo.getCert());
        }
        if (usePassword) {
            passwordContainer.setPasswordValidity(certInfo, this.password, 1);
            // Returning here keeps the backup password from also being set when no configuration
            // exists; with a configuration, control falls through and the backup is set after the
            // primary.
            if (instances == null) {
                return;
            }
        }
        passwordContainer.setPasswordValidity(certInfo, this.backupPassword, 1);
    }

    @Override
    public void getPassword(TokenDescription info, PasswordContainer passwordContainer, boolean initialCall) throws PasswordException {
    }

    public void setSigningCert(KeyCertInfo signingCert) {
        this.signingCert = signingCert;
    }

    public void setVerifyCert(KeyCertInfo verifyCert) {
        this.verifyCert = verifyCert;
    }

    /**
     * Returns its argument unchanged.
     */
    private static PasswordException unwrapPassword(PasswordException passwordException) {
        return passwordException;
    }

    /**
     * Class-wide, so setting it affects every handler; RequestBuilder.signRequest fills it with a
     * four-element array when NodeHolder has no instances.
     */
    private static NodeHolder[] xmlConfigs;

    public static void setXmlConfigs(NodeHolder[] xmlConfigs) {
        CertPasswordHandler.xmlConfigs = xmlConfigs;
    }

    public static NodeHolder[] getXmlConfigs() {
        return xmlConfigs;
    }


    /**
     * Message key passed to MessageManager for the exception thrown on an initial call without
     * configuration.
     */
    private static final String message;

    // decodes the packed message key
    static {
        // Starts with no shared configuration, so getPassword takes the null-configuration branch
        // until setXmlConfigs supplies an array.
        setXmlConfigs((NodeHolder[]) null);
        char[] chars = "".toCharArray();
        int charCount = chars.length;
        int index = 0;
        int key = 73;
        boolean checkDone = charCount > 1;
        String decoded;
        while (true) {
            if (!checkDone) {
                int at = index;
                while (true) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 113;
                            break;
                        case 1:
                            mask = 47;
                            break;
                        case 2:
                            mask = 103;
                            break;
                        case 3:
                            mask = 104;
                            break;
                        case 4:
                            mask = 116;
                            break;
                        case 5:
                            mask = 110;
                            break;
                        default:
                            mask = 55;
                            break;
                    }
                    // Each char is XORed with key XOR a mask chosen by index mod 7; since key is
                    // nonzero the inner loop exits after one char.
                    chars[at] = (char) (chars[at] ^ (key ^ mask));
                    index++;
                    if (key != 0) {
                        break;
                    }
                    at = key;
                }
                checkDone = true;
                continue;
            }
            if (charCount <= index) {
                decoded = new String(chars).intern();
                break;
            }
            checkDone = false;
        }
        message = decoded;
    }
}
