/*
 * Hands passwords to a PasswordContainer for a key certificate, choosing between a primary and a
 * fallback password. The choice depends on a static attempt counter that CertRequestBuilder also
 * writes; attemptFlag is non-zero only while that count is zero. In that state a certificate-only
 * request fails with code 3001. A one-password handler gives its single password, and otherwise
 * the certificate given to setCertInfo picks the password. setCertInfo must therefore be called
 * before getPassword.
 */
package pl.com.galmelix.certrequest;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

public class CertPasswordHandler implements IPasswordHandler {

	private char[] password = null;
	private char[] fallbackPassword = null;
	/**
	 * True only with the one-argument constructor, where password and fallbackPassword are the
	 * same array.
	 */
	private boolean useFallback = false;
	KeyCertInfo certInfo = null;
	KeyCertInfo fallbackCertInfo = null;

	/**
	 * Shared by every handler; signRequest can raise it after signing, which changes the branches
	 * getPassword takes.
	 */
	private static int attemptCount;

	private static final String errorMessage;

	// Resets the attempt counter and decodes the error message key.
	static {
		setAttemptCount(0);
		char[] exc = "".toCharArray();
		int m = exc.length;
		int c = 0;
		boolean next = m > 1;
		for (;;) {
			if (next) {
				if (m <= c) {
					break;
				}
				next = false;
				continue;
			}
			char ch2 = exc[c];

			int ch3 = 58;

			switch (c % 7) {
			case 0:
				ch3 = 40;
				break;
			case 1:
				ch3 = 48;
				break;
			case 2:
				ch3 = 1;
				break;
			case 3:
				ch3 = 70;
				break;
			case 4:
				ch3 = 26;
				break;
			case 5:
				ch3 = 75;
			}
			exc[c] = (char) (ch2 ^ (46 ^ ch3));
			c++;
			next = true;
		}
		errorMessage = new String(exc).intern();
	}

	public CertPasswordHandler(char[] password) {
		this.password = password;
		this.fallbackPassword = password;
		this.useFallback = true;
	}

	public CertPasswordHandler(char[] password, char[] fallbackPassword) {
		this.password = password;
		this.fallbackPassword = fallbackPassword;
	}

	@Override
	public void setMaxPasswordCount(int count) {
	}

	@Override
	public void getPassword(KeyCertInfo certInfo, PasswordContainer passwordContainer, boolean useCertOnly) throws PasswordException {
		// Read once, so every branch below works from the same counter state.
		int retry = attemptFlag();
		boolean localUseFallback = useCertOnly;
		
		// First-attempt path: with useCertOnly it throws; otherwise it sets exactly one password
		// and returns.
		if (retry != 0) {
			if (useCertOnly) {
				try {
					throw new PasswordException(MessageManager.getMessage(errorMessage), 3001);
				} catch (PasswordException e) {
					throw rethrow(e);
				}
			}
			
			localUseFallback = this.useFallback;

			if (localUseFallback) {
				passwordContainer.setPasswordValidity(certInfo, this.password, 1);
				return;
			}

			// The first password belongs to the certificate set with setCertInfo.
			localUseFallback = ByteUtils.areEqual(this.certInfo.getCert(), certInfo.getCert());
		}

		// On the first attempt this runs only for a matching certificate. On later attempts
		// useCertOnly alone selects it, and then both passwords are set in turn, primary first.
		if (localUseFallback) {
			passwordContainer.setPasswordValidity(certInfo, this.password, 1);

			if (retry != 0) return;
		}
		// Reached for a non-matching certificate on the first attempt, and on every later call.
		passwordContainer.setPasswordValidity(certInfo, this.fallbackPassword, 1);
	}

	public void setCertInfo(KeyCertInfo certInfo) {
		this.certInfo = certInfo;
	}

	public void setFallbackCertInfo(KeyCertInfo fallbackCertInfo) {
		this.fallbackCertInfo = fallbackCertInfo;
	}

	@Override
	public void getPassword(TokenDescription tokenDesc, PasswordContainer passwordContainer, boolean useTokenOnly) throws PasswordException {
	}

	public static void setAttemptCount(int attemptCount) {
		CertPasswordHandler.attemptCount = attemptCount;
	}

	public static int getAttemptCount() {
		return CertPasswordHandler.attemptCount;
	}

	// Non-zero while no attempt has been recorded.
	public static int attemptFlag() {
		// Example: a count of 0 gives 75, and signRequest stores 75 + 1 = 76 as the new count; any
		// non-zero count gives 0.
		if (getAttemptCount() == 0) {
			return 75;
		}
		return 0;
	}

	/**
	 * Returns the exception unchanged so callers can write throw rethrow(e).
	 */
	private static PasswordException rethrow(PasswordException exc) {
		return exc;
	}

}
