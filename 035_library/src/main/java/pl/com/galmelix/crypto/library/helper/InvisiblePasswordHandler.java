/*
 * Answers password requests from passwords held in memory, marking them valid in a
 * PasswordContainer without prompting anyone. With the one-argument constructor the same password
 * answers every request. With the two-argument form, the first password goes to the primary
 * certificate and the second to the secondary; both certificates are set through the setters.
 * Behaviour also depends on whether TaskListTreeNode.getSharedState() returns an array. When it
 * does, new-password requests are accepted; when it does not, they are refused with a
 * PasswordException coded 3001.
 */
package pl.com.galmelix.crypto.library.helper;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.c.PasswordRequest;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;

public class InvisiblePasswordHandler implements IPasswordHandler {
    /**
     * Built once when the class loads; entries 0 and 1 are the message keys for the two refusal
     * cases.
     */
    private static final String[] messages = decodeMessages();

    // Each length-prefixed segment is XOR-decoded with a rotating key
    private static String[] decodeMessages() {
        String encoded = "";

        int pntr = -1;
        char length = '\u001c';

        int i = 0;
        String[] result = new String[2];
        char[] buf;
        // Uses the same segment layout as the other string table: the first length is given above,
        // and each later length is the character after the previous segment. Position 0 uses 122 ^
        // 96 = 26.
        int xorOffset = 122;

        do {
            pntr ++;
            buf = encoded.substring(pntr, pntr + length).toCharArray();
            for (int j = 0; j < buf.length; j ++) {
                int xor = xorOffset;
                switch (j % 7) {
                    case 0: xor ^= 96; break;
                    case 1: xor ^= 82; break;
                    case 2: xor ^= 34; break;
                    case 3: xor ^= 106; break;
                    case 4: xor ^= 19; break;
                    case 5: xor ^= 66; break;
                    default: xor ^= 55; break;
                }

                buf[j] = (char) (buf[j] ^ xor);
            }

            result[i ++] = new String(buf).intern();

            pntr += length;
            if (pntr >= encoded.length()) {
                break;
            }

            length = encoded.charAt(pntr);
        } while (true);

        return result;
    }

    private char[] password = null;
    private char[] confirmPassword = null;
    /**
     * True only after the one-argument constructor, where both password fields refer to one array,
     * so every branch hands out the same password.
     */
    private boolean singleEntry = false;
    KeyCertInfo primaryCert = null;
    KeyCertInfo secondaryCert = null;

    public InvisiblePasswordHandler(char[] password) {
        // The caller's array is stored, not copied, so later changes to it show up in later
        // answers.
        this.password = password;
        this.confirmPassword = password;
        this.singleEntry = true;
    }

    public InvisiblePasswordHandler(char[] password, char[] confirmPassword) {
        this.password = password;
        this.confirmPassword = confirmPassword;
    }

    @Override
    public void setMaxPasswordCount(int maxPasswordCount) {
    }

    public void getPassword(KeyCertInfo keyCertInfo, PasswordContainer passwordContainer, boolean isNewPassword) throws PasswordException {
        int[] sharedState = TaskListTreeNode.getSharedState();

        // A new-password request gets the first password, and a request for the primary
        // certificate gets the second; one call can do both. primaryCert must be set on this path,
        // because its certificate is read without a null test.
        if (sharedState != null) {
            if (isNewPassword) {
                passwordContainer.setPasswordValidity(keyCertInfo, password, 1);
            }
            if (ByteUtils.areEqual(this.primaryCert.getCert(), keyCertInfo.getCert())) {
                passwordContainer.setPasswordValidity(keyCertInfo, confirmPassword, 1);
            }
            return;
        }

        if (isNewPassword) {
            // Without shared state this handler cannot create passwords, so the caller gets error
            // 3001 with text looked up through messages[0].
            throw new PasswordException(MessageManager.getMessage(messages[0]), 3001);
        }
        // A single-entry handler skips certificate matching and answers every existing-password
        // request.
        if (singleEntry) {
            passwordContainer.setPasswordValidity(keyCertInfo, password, 1);
            return;
        }
        // Certificates are compared by their bytes. A key that matches neither certificate leaves
        // the container untouched.
        if (primaryCert != null) {
            if (ByteUtils.areEqual(this.primaryCert.getCert(), keyCertInfo.getCert())) {
                // if this info is for primary cert --> treat password as valid
                passwordContainer.setPasswordValidity(keyCertInfo, password, 1);
            }
        }
        if (this.secondaryCert != null) {
            if (ByteUtils.areEqual(this.secondaryCert.getCert(), keyCertInfo.getCert())) {
                passwordContainer.setPasswordValidity(keyCertInfo, confirmPassword, 1);
            }
        }
    }

    public void setPrimaryCert(KeyCertInfo primaryCert) {
        this.primaryCert = primaryCert;
    }

    public void setSecondaryCert(KeyCertInfo secondaryCert) {
        this.secondaryCert = secondaryCert;
    }

    public void getPassword(PasswordRequest passwordRequest, PasswordContainer passwordContainer, boolean isNewPassword) throws PasswordException {
        // Every call that passes the check below marks the first password valid. For a
        // new-password request this happens twice, once inside the branch and once after it.
        int[] sharedState = TaskListTreeNode.getSharedState();

        if (isNewPassword) {
            if (sharedState == null) {
                throw new PasswordException(MessageManager.getMessage(messages[1]), 3001);
            }
            passwordContainer.setPasswordValidity(passwordRequest, password, 1);
        }
        passwordContainer.setPasswordValidity(passwordRequest, password, 1);
    }
}
