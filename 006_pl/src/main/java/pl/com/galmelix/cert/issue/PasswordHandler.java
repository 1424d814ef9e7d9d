/*
 * Supplies one of two stored passwords to a PasswordContainer when the crypto provider asks for a
 * key's password. The choice depends on the static state array shared by all instances, on the
 * repeat flag, on single mode, and on whether the requested certificate bytes equal expectedCert.
 * A non-null state with repeat set ends in a PasswordException. The TokenDescription overload and
 * setMaxPasswordCount do nothing.
 */
package pl.com.galmelix.cert.issue;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

public class PasswordHandler implements IPasswordHandler {
	
	private char[] firstPassword = null;
	private char[] secondPassword = null;
	/**
	 * Only the one-argument constructor sets this, and it also makes secondPassword the same array
	 * as firstPassword.
	 */
	private boolean singleMode = false;

	/**
	 * Must be set before getPassword whenever state is non-null and singleMode is false, because
	 * its certificate bytes are then read.
	 */
	KeyCertInfo expectedCert = null;
	KeyCertInfo issuerInfo = null;
	
	public PasswordHandler(char[] firstPassword) {
		this.firstPassword = firstPassword;
		this.secondPassword = firstPassword;
		singleMode = true;
	}

	public PasswordHandler(char[] firstPassword, char[] secondPassword) {
		this.firstPassword = firstPassword;
		this.secondPassword = secondPassword;
	}

	@Override
	public void setMaxPasswordCount(int count) {
	}

	/**
	 * Leaves the container untouched for token-based requests.
	 */
	@Override
	public void getPassword(TokenDescription tokenDescription, 
			PasswordContainer passwordContainer, boolean repeat)
			throws PasswordException {
	}
	
	/**
	 * Static, so every instance and CertificateGenerator share it. Only whether it is null is
	 * tested.
	 */
	private static int[] state;
	public static void setState(int[] stateArg) {
		state = stateArg;
	}
	public static int[] getState() {
		return state;
	}
	private static final String messageKey;
	static {
		// Runs before messageKey is computed, so state is non-null once the class is loaded unless
		// something later sets it to null.
		setState(new int[5]);
		messageKey = roundIt("");
	}

	// decodes an obfuscated string literal
	private static String roundIt(String cypher) {
		// Uses the same position-based XOR as CertificateGenerator's roundIt, with fixed key 44.
		char[] buffer = cypher.toCharArray();
		
		for (int i = 0; i < buffer.length; i++) {
			char c = buffer[i];
			int code = 0;
			switch (i % 7) {
				case 1: code = 41; break;
				case 0: code = 60; break;
				case 3: code = 58; break;
				case 2: code = 25; break;
				case 5: code = 119; break;
				case 4: code = 112; break;
				default: code = 118; break;
			}
			code ^= 44;
			c^=code;
			buffer[i]=c;
		}
		return (new String(buffer)).intern();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler#getPassword(pl.com.galmelix.crypto.provider.KeyCertInfo,
	 * pl.com.galmelix.crypto.provider.PasswordContainer, boolean)
	 */
	@Override
	public void getPassword(KeyCertInfo keyCertInfo,
			PasswordContainer passwordContainer, boolean repeat)
			throws PasswordException {

		// A repeated request while state is set fails with code 3001 and the message looked up
		// under messageKey.
		if ((state != null) && repeat) {
			throw new PasswordException(MessageManager
					.getMessage(messageKey),
					3001);
			
		} else if ((state != null) && (singleMode || 
				ByteUtils.areEqual(expectedCert.getCert(), keyCertInfo.getCert()))) {
			
			// Reached when state is set, repeat is false, and either single mode is on or the
			// certificate bytes match. Only the first password is set.
			passwordContainer.setPasswordValidity(keyCertInfo, firstPassword, 
					1);
			
		} else {
			// without state, a repeated request sets the first password before the second
			if ((state == null) && repeat) {
				passwordContainer.setPasswordValidity(keyCertInfo, firstPassword, 
						1);
			}
			// Every path through the else branch sets secondPassword last. For example, state set,
			// repeat false and a certificate mismatch sets only the second password.
			passwordContainer.setPasswordValidity(keyCertInfo, secondPassword, 
					1);
		}
	}

	/**
	 * CertificateGenerator passes the signing key here, so a matching request gets firstPassword.
	 */
	public void setExpectedCert(KeyCertInfo keyCertInfo) {
		this.expectedCert = keyCertInfo;
	}

	public void setIssuerInfo(KeyCertInfo keyCertInfo) {
		this.issuerInfo = keyCertInfo;
	}
}
