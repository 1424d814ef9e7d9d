/*
 * Supplies stored passwords to the provider's password callback for key certificates and tokens,
 * without prompting anyone. A handler holds either one password used everywhere or a pair. With a
 * pair, the primary goes to the key whose certificate bytes equal those of the certificate given
 * to setSignerCert, and the secondary goes to any other key. Each callback fills the given
 * PasswordContainer with validity 1. A call marked as the final attempt throws PasswordException
 * with code 2001 instead, so a stored password is never offered on a final attempt.
 */
package pl.com.galmelix.crypto.library.helper;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;

public class InvisiblePasswordHandler	implements IPasswordHandler
{
	private static final String MESSAGE_KEY = decode("".toCharArray());

	// XOR-decodes an obfuscated string literal
	private static String decode(char[] chars)
	{
		// Each character is XORed in place with a value picked by its index modulo 5, so the
		// pattern repeats every five characters, and the result is interned.
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 96;
					break;
				case 1:
					key = 95;
					break;
				case 2:
					key = 26;
					break;
				case 3:
					key = 63;
					break;
				default:
					key = 31;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	KeyCertInfo signerCert = null;
	KeyCertInfo trustedCert = null;
	
	private char[] primaryPassword = null;
	private char[] secondaryPassword = null;
	/**
	 * True only after the one-password constructor; getPassword then skips the certificate
	 * comparison.
	 */
	private boolean singlePassword = false;

	public InvisiblePasswordHandler(char[] password)
	{
		this.primaryPassword = password;
		this.secondaryPassword = password;
		this.singlePassword = true;
	}
	
	public InvisiblePasswordHandler(char[] merchantPassword, char[] utilityPassword)
	{
		this.primaryPassword = merchantPassword;
		this.secondaryPassword = utilityPassword;
	}
	
	/* (non-Javadoc)
	 * @see pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler#getPassword(pl.com.galmelix.crypto.provider.KeyCertInfo, pl.com.galmelix.crypto.provider.PasswordContainer, boolean)
	 */
	@Override
	public void getPassword(KeyCertInfo keyCert, PasswordContainer result, boolean finalAttempt)
		throws PasswordException
	{
		if (finalAttempt)
		{
			throw new PasswordException(MessageManager.getMessage(MESSAGE_KEY), 2001);
		}
		// When two passwords were given, setSignerCert must have been called first, because its
		// certificate bytes are compared with those of the requested key.
		if (singlePassword || ByteUtils.areEqual(signerCert.getCert(), keyCert.getCert()))
		{
			result.setPasswordValidity(keyCert, primaryPassword, 1);
		}
		else
		{
			result.setPasswordValidity(keyCert, secondaryPassword, 1);
		}
	}

	@Override
	public void getPassword(TokenDescription token, PasswordContainer result, boolean finalAttempt)
		throws PasswordException
	{
		if (finalAttempt)
		{
			throw new PasswordException(MessageManager.getMessage(MESSAGE_KEY), 2001);
		}
		// Tokens get the primary password whichever constructor was used.
		result.setPasswordValidity(token, primaryPassword, 1);
	}

	/** The stored passwords are given once: the count is not used. */
	@Override
	public void setMaxPasswordCount(int count)
	{
	}

	public void setSignerCert(KeyCertInfo signerCert)
	{
		this.signerCert = signerCert;
	}

	public void setTrustedCert(KeyCertInfo trustedCert)
	{
		this.trustedCert = trustedCert;
	}

}
