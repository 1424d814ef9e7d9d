/*
 * Gives signing access to PKCS#11 tokens. enumerateSlots connects to the module at libraryPath,
 * collects certificates from every slot that holds a token, and opens a separate session for each
 * KeyCertInfo. sign calls login before it signs with RSA PKCS#1 on that certificate's session.
 * login asks for a PIN, reuses a PIN cached per certificate ID, and then finds the private key.
 * logout and shutdown drop cached PINs, and shutdown also closes the sessions and finalizes the
 * module so the next enumerateSlots reconnects. Message and provider-name strings are stored
 * masked and unmasked once when the class loads.
 */
package pl.com.galmelix.crypto.provider.pkcs11;

import iaik.pkcs.pkcs11.wrapper.CK_MECHANISM;
import iaik.pkcs.pkcs11.wrapper.PKCS11Connector;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;

public class Pkcs11Provider2 extends Pkcs11Provider
{
	private static String providerName;

	private static final String[] texts = { decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")) };

	static {
		providerName = decodeString(decodeChars(""));
	}

	public static String getProviderName() {
		return Pkcs11Provider2.providerName;
	}

	private long[] slotIds = null;
	/**
	 * Holds PINs that have passed C_Login, keyed by the certificate ID array; a null value marks
	 * the certificate as not logged in.
	 */
	private HashMap<byte[], char[]> pinCache;

	@Override
	public void enumerateSlots()
			throws ProviderException, IOException {
// Every step below runs only when the inherited state is zero; otherwise the method only resets
// the two collections.
@SuppressWarnings("all")
		int ecjCompileHack = state;
		try
		{
			keyCertInfos = new ArrayList<KeyCertInfo>();
			pinCache = new HashMap<byte[], char[]>();
			if (0 == ecjCompileHack)
			{
				if ( getPkcs11() == null )
				{
					pkcs11= PKCS11Connector.connectToPKCS11Module(libraryPath);
					pkcs11.C_Initialize( null );
				}
				// Passing true limits the list to slots that currently hold a token.
				slotIds= pkcs11.C_GetSlotList( true );
			}

			if (0 == ecjCompileHack)
			{
				if (0 == slotIds.length) {
					throw new ProviderException(texts[2]);
				}
			}

			if (0 == ecjCompileHack)
			{
				for (int i= 0; i < slotIds.length; i++)
				{
					// This short-lived session per slot serves only certificate loading. Signing
					// sessions are opened below, one per KeyCertInfo, so several certificates on
					// one slot each get their own session.
					long session= pkcs11.C_OpenSession( slotIds[i], PKCS11Constants.CKF_SERIAL_SESSION, null, null);
					loadCertificates(session, slotIds[i]);
					pkcs11.C_CloseSession( session );
				}
			}

			if (0 == ecjCompileHack)
			{
				for (int i= 0; i < keyCertInfos.size(); i++)
				{
					KeyCertInfo keyCertInfo= keyCertInfos.get(i);
					keyCertInfo.setSession( pkcs11.C_OpenSession(keyCertInfo.getSlotID(), PKCS11Constants.CKF_SERIAL_SESSION, null, null));
				}
			}
		}
		catch (PKCS11Exception ex)
		{
			// If the module reports it is already initialized while this instance holds a
			// connection, the module is finalized, the reference is dropped and enumeration
			// restarts from scratch.
			if (ex.getErrorCode() == PKCS11Constants.CKR_CRYPTOKI_ALREADY_INITIALIZED)
			{
				if (0 == ecjCompileHack && pkcs11 != null) {
					try {
						pkcs11.C_Finalize( null );
						pkcs11= null;
						enumerateSlots();
						return;
					} catch (PKCS11Exception ex1) {
						throw new ProviderException(ex1);
					}
				}
			}
			throw new ProviderException(ex);
		}
		catch (UnsatisfiedLinkError ex)
		{
			// A missing native library is rethrown only when the named system property,
			// upper-cased, starts with the stored prefix; otherwise a message is printed and
			// enumeration ends with whatever was collected.
			if (System.getProperty(texts[0]).toUpperCase().startsWith(texts[1]))
				throw ex;
			else
				System.out.println(texts[3] +
						System.getProperty(texts[0]) +
						texts[4] +
						ex.getMessage());
		}
	}

	@Override
	public synchronized byte[] sign(byte[] bytes, KeyCertInfo certInfo)
			throws ProviderException, PasswordException {
		// With no connected module, no signing is attempted and null is returned.
		if (pkcs11 != null) {
			CK_MECHANISM mechanism = null;
			try {
				mechanism = new CK_MECHANISM();
				mechanism.mechanism = PKCS11Constants.CKM_RSA_PKCS;
				mechanism.pParameter = null;
				login(certInfo);
				pkcs11.C_SignInit( certInfo.getSession(), mechanism, certInfo.getSignatureKey());
				return pkcs11.C_Sign( certInfo.getSession(), bytes );
			}
			catch (PKCS11Exception ex) {
				// Any token error triggers another login and a recursive retry; if that fails, the
				// certificate is logged out and the first error is reported.
				try {
					login(certInfo);
					return sign(bytes, certInfo);
				}
				catch (Exception e) {
					logout( certInfo );
					throw new ProviderException(ex);
				}
			}
		}
		return null;
	}

	@SuppressWarnings("all")
	@Override
	public void login(KeyCertInfo certInfo)
			throws ProviderException, PasswordException {
		int ecjCompileHack = state;
		boolean invalidPassword = false;
		while (true) {
			try {
				char[] password = getPassword2( certInfo, invalidPassword );
				char[] cached = pinCache.get(certInfo.getCertID());

				if (0 == ecjCompileHack)
				{
					// An identical cached PIN means the session is already logged in, so the
					// method returns without looking up the key again; a different cached PIN
					// forces a logout first.
					if (cached != null) {
						if (Arrays.equals(password, cached)) {
							return;
						}
						logout(certInfo);
					}
					pkcs11.C_Login(certInfo.getSession(), PKCS11Constants.CKU_USER, password);
					pinCache.put(certInfo.getCertID(), password);
				}
			}
			catch (PKCS11Exception ex) {
				// Only these three PIN errors loop back to ask again; any other error clears the
				// cached PIN and leaves the loop by throwing.
				if (
						(0 == ecjCompileHack && ex.getErrorCode() == PKCS11Constants.CKR_PIN_INCORRECT)
						|| (0 == ecjCompileHack && ex.getErrorCode() == PKCS11Constants.CKR_PIN_INVALID)
						|| (0 == ecjCompileHack && ex.getErrorCode() == PKCS11Constants.CKR_PIN_LEN_RANGE)
						) {
					invalidatePassword( certInfo );
					pinCache.put(certInfo.getCertID(), null);
					// ask for the password again, marking the previous one as wrong
					invalidPassword = true;
					continue;
				} else {
					pinCache.put(certInfo.getCertID(), null);
					throw new ProviderException( ex );
				}
			}
			// This is reached only after a fresh C_Login, so the key lookup follows each new
			// login.
			findPrivateKey( certInfo );
			return;
		}
	}

	@Override
	public void logout(KeyCertInfo certInfo) throws ProviderException {
		try {
			if (pkcs11 != null) {
				if (0 == state) {
					// A session of -1 counts as never opened, so there is nothing to log out.
					if (certInfo.getSession() == -1) {
						return;
					}
					pinCache.put(certInfo.getCertID(), null);
				}
				pkcs11.C_Logout( certInfo.getSession() );
			}
		} catch (PKCS11Exception ex) {
			pinCache.put(certInfo.getCertID(), null);
			throw new ProviderException( ex );
		}
	}

	@SuppressWarnings("all")
	@Override
	public void shutdown() throws ProviderException {
		try
		{
			if (pkcs11 != null) {
				// Every session is closed before C_Finalize, and nulling pkcs11 afterwards keeps
				// sign and logout away from the finalized module.
				for (int i = 0; i < keyCertInfos.size(); i++) {
					pinCache.clear();
					pkcs11.C_CloseSession(keyCertInfos.get(i)
							.getSession());
				}
				pkcs11.C_Finalize(null);
				pkcs11 = null;
			}
		}
		catch (PKCS11Exception ex)
		{
			throw new ProviderException(ex);
		}
	}

	// strings shorter than two characters get an extra mask on their first character
	private static char[] decodeChars(String str) {
		char[] res = str.toCharArray();
		int length;
		do {
			length = res.length;
			// Strings of two or more characters pass through unchanged.
			if (length >= 2) {
				return res;
			}
		} while (length == 0);
		res[0] ^= 'p';
		return res;
	}

	// removes the repeating five-character XOR mask
	private static String decodeString(char[] input) {
		int i = 0;
		do {
			// The key repeats every five characters, so index 7, for example, uses key entry 2,
			// 'D'.
			input[i] ^= new char[] { '|', '&', 'D', 'J', 'p' }[i++ % 5];
		} while (i < input.length);
		return new String(input).intern();
	}
}
