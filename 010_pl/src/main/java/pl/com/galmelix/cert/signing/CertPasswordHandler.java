/*
 * Hands passwords to a PasswordContainer when a signing provider asks for the password of a key. A
 * static state, shared by every instance, picks the mode: getModeCode gives 75 while the state is
 * 0 and 0 otherwise. In the nonzero mode a request for a new password fails, a single-password
 * handler registers its one password, and a two-password handler registers the primary password
 * only for the certificate set through setExpectedCert and the fallback for any other. In mode 0
 * the fallback password is always registered, after the primary one when newPassword is true.
 */
package pl.com.galmelix.cert.signing;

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
	private boolean singlePassword = false;
	/**
	 * Must be set before a nonzero-mode request on a two-password handler, since its certificate
	 * bytes are read there.
	 */
	KeyCertInfo expectedCert = null;
	KeyCertInfo issuerInfo = null;

	private static int state;
	
	private static final String messageKey;
	
	static {
		// The state starts at 0, so getModeCode returns 75 until setState stores another value.
		setState(0);
		// the message key is stored XOR-encoded with a fixed seed and a seven-value key
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int key;
			switch (index % 7) {
			case 0:
				key = 123;
				break;
			case 1:
				key = 73;
				break;
			case 2:
				key = 37;
				break;
			case 3:
				key = 18;
				break;
			case 4:
				key = 120;
				break;
			case 5:
				key = 106;
				break;
			default:
				key = 124;
				break;
			}
			// Each character is XORed with 83 ^ key, the key cycling every seven positions;
			// position 8 uses the key for 8 % 7 = 1, which is 73.
			chars[index] = (char) (chars[index] ^ (83 ^ key));
			index++;
		} while (index < chars.length);
		messageKey = new String(chars).intern();
	}

	public CertPasswordHandler(char[] password) {
		this.password = password;
		this.fallbackPassword = password;
		singlePassword = true;
	}

	public CertPasswordHandler(char[] password, char[] fallbackPassword) {
		this.password = password;
		this.fallbackPassword = fallbackPassword;
	}

	@Override
	public void getPassword(TokenDescription tokenDescription, PasswordContainer passwordContainer, boolean newPassword)
			throws PasswordException {
	}

	@Override
	public void setMaxPasswordCount(int count) {
	}

	@Override
	public void getPassword(KeyCertInfo keyInfo, PasswordContainer passwordContainer, boolean newPassword)
			throws PasswordException {

		int mode = getModeCode();
		boolean usePassword = newPassword;

		if (mode != 0)
		{
			// a new password cannot be supplied by this handler
			if (newPassword)
			{
				throw new PasswordException(MessageManager.getMessage(messageKey), 3001);
			}

			if (singlePassword)
			{
				passwordContainer.setPasswordValidity(keyInfo, password, 1);
				return;
			}

			// the primary password belongs only to the expected certificate
			usePassword = ByteUtils.areEqual(expectedCert.getCert(), keyInfo.getCert());
		}

		if (usePassword)
		{
			passwordContainer.setPasswordValidity(keyInfo, password, 1);
			// Returning here keeps the fallback from also being registered for the expected
			// certificate.
			if (mode != 0)
			{
				return;
			}
		}

		passwordContainer.setPasswordValidity(keyInfo, fallbackPassword, 1);
	}

	public void setExpectedCert(KeyCertInfo certInfo) {
		expectedCert = certInfo;
	}

	public void setIssuerInfo(KeyCertInfo certInfo) {
		issuerInfo = certInfo;
	}

	public static void setState(int i)
	{
		state = i;
	}

	public static int getState()
	{
		return state;
	}

	public static int getModeCode()
	{
		if (CertPasswordHandler.getState() == 0)
		{
			return 75;
		}
		return 0;
	}

}
