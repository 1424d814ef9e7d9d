/*
 * Answers private-key password requests from in-memory passwords, choosing between a primary and a
 * backup password. getPassword depends on the static attemptCount shared by all instances: the
 * static initializer sets it to 74, Signer.signMessage may raise it, and getRetryFlag gives a
 * nonzero flag only when it is zero. Signer builds the handler with two passwords and calls
 * setSigningCert before signing, which the certificate comparison needs.
 */
package pl.com.galmelix.a.d.signer;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

/**
 * Supplies fixed passwords for private keys. With a single password it is
 * always used; with two, the first one is used for the signing certificate's
 * key and the backup password for any other key. A retry request is rejected.
 */
public class CertPasswordHandler implements IPasswordHandler {

	private char[] password = null;
	private char[] backupPassword = null;
	/**
	 * True only with the one-argument constructor, where both password fields hold the same array.
	 */
	private boolean passwordSet = false;
	/**
	 * Declared before the static block, so this initializer runs first and the block's 74 replaces
	 * it; moving the declaration below the block would reset the count to 0.
	 */
	private static int attemptCount=0;
    
	public CertPasswordHandler(char[] password) {
		this.password = password;
		this.backupPassword = password;
		passwordSet = true;
	}
    
	public CertPasswordHandler(char[] password, char[] backupPassword)  {
		this.password = password;
		this.backupPassword = backupPassword;
	}
    
	@Override
	public void setMaxPasswordCount(int maxPasswordCount) {
	}

	@Override
	public void getPassword(KeyCertInfo certInfo, PasswordContainer passContainer, boolean retry) throws PasswordException {
		// With a zero flag, a retry throws PasswordException with code 3001, and a single-password
		// handler answers with password. Otherwise password goes to the key whose encoded
		// certificate matches signingCert byte for byte, and backupPassword goes to every other
		// key.
		int retryFlag = getRetryFlag();
		boolean usePassword;
		if (retryFlag != 0) {
			usePassword = retry;
		} else {
			if (retry)
				throw new PasswordException(MessageManager.getMessage(messageKey), 3001);
			if (passwordSet) {
				passContainer.setPasswordValidity(certInfo, password, 1);
				return;
			}
			// Requires setSigningCert to have been called first, because signingCert is
			// dereferenced here.
			usePassword = ByteUtils.areEqual(signingCert.getCert(), certInfo.getCert());
		}
		// With a nonzero flag the retry argument decides instead. A retry sets password and then,
		// with no early return, backupPassword as well, while a first request sets only
		// backupPassword.
		if (usePassword) {
			passContainer.setPasswordValidity(certInfo, password, 1);
			if (retryFlag == 0) return;
		}
		passContainer.setPasswordValidity(certInfo, backupPassword, 1);
	}

	/* (non-Javadoc)
	 * @see pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler#getPassword(pl.com.galmelix.crypto.provider.dialog.KeyEntry, pl.com.galmelix.crypto.provider.PasswordContainer, boolean)
	 */
	@Override
	public void getPassword(TokenDescription keyEntry,
							PasswordContainer passContainer, boolean retry)
	throws PasswordException {
	    
	}
    
	public void setSigningCert(KeyCertInfo cert) {
        this.signingCert=cert;
	}
	public void setVerifyCert(KeyCertInfo cert) {
        this.verifyCert=cert;
	}
    
    private static final String messageKey;
    static {
        CertPasswordHandler.setAttemptCount(74);
		char[] chars = "".toCharArray();
		int[] table = { 17, 126, 11, 113, 121, 73, 70 };
		int m = 0;
		do {
			chars[m] = (char) (chars[m] ^ (51 ^ table[m % 7]));
		} while (++m < chars.length);
		messageKey = new String(chars).intern();
    }
    KeyCertInfo signingCert = null;
    KeyCertInfo verifyCert = null;
    
    public static void setAttemptCount(int value) {
        CertPasswordHandler.attemptCount=value;
    }
    
    public static int getAttemptCount() {
        return CertPasswordHandler.attemptCount;
    }
    
    public static int getRetryFlag() {
        // Example: attemptCount 74 gives 0; only a count of 0, set through setAttemptCount, yields
        // 13.
        if (CertPasswordHandler.getAttemptCount()==0) return 13;
        return 0;
    }
    
}
