/*
 * Connects to a PKCS#11 module, finds the slots holding a token and signs data with RSA keys found
 * next to each certificate. scanSlots must run first: it fills keyCertInfos and opens one session
 * per certificate, which login, sign, logout and closeModule then use. PINs entered by the user
 * are kept in pinCache per certificate ID, so a repeated login with the same PIN skips the token
 * call. closeModule closes those sessions and finalizes the module, after which scanSlots can
 * connect again.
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

public class Pkcs11Token extends DefaultHardwareProvider {
	private long[] slotIds = null;
	private HashMap<byte[], char[]> pinCache;

	@Override
	public void scanSlots() throws ProviderException, IOException {
		try {
			keyCertInfos = new ArrayList<KeyCertInfo>();
			pinCache = new HashMap<byte[], char[]>();
			if (getPkcs11() == null) {
				pkcs11 = PKCS11Connector.connectToPKCS11Module(getModulePath());
				pkcs11.C_Initialize(null, true);
			}
			// Passing true lists only slots where a token is present, so an empty reader gives a
			// zero-length array and the scan fails.
			slotIds = pkcs11.C_GetSlotList(true);
			if (slotIds.length == 0) {
				throw new ProviderException(strings[2]);
			}
			// read the certificates of every slot through a temporary session
			for (int i = 0; i < slotIds.length; i++) {
				long sess = pkcs11.C_OpenSession(slotIds[i],
						PKCS11Constants.CKF_SERIAL_SESSION, null, null);
				loadCertificates(sess, slotIds[i]);
				pkcs11.C_CloseSession(sess);
			}
			// each certificate keeps its own open session
			for (int i = 0; i < keyCertInfos.size(); i++) {
				KeyCertInfo info = (KeyCertInfo) keyCertInfos.get(i);
				// The session is stored on the info so that later login and sign calls for this
				// certificate reuse it.
				info.setSession(pkcs11.C_OpenSession(info.getSlotID(),
						PKCS11Constants.CKF_SERIAL_SESSION, null, null));

			}
		} catch (PKCS11Exception ex) {
			// 0x191: library already initialized, finalize it and start over
			if (ex.getErrorCode() == 401 && pkcs11 != null) {
				// Setting pkcs11 to null makes the recursive scan reconnect and initialize again
				// through the null check at the top.
				try {
					pkcs11.C_Finalize(null);
					pkcs11 = null;
					scanSlots();
					return;
				} catch (PKCS11Exception ex1) {
					throw new ProviderException(ex1);
				}
			}
			throw new ProviderException(ex);
		} catch (UnsatisfiedLinkError lerr) {
			// The error is rethrown when the system property named by strings[4] starts, ignoring
			// case, with strings[3]; otherwise a message is printed and the scan returns with
			// whatever it collected.
			if (!System.getProperty(strings[4]).toUpperCase().startsWith(strings[3])) {
			} else {
				throw lerr;
			}
		    System.out.println(strings[1] + System.getProperty(strings[4])
		            + strings[0] + lerr.getMessage());

		}
	}// end openSessions


	@Override
	public synchronized byte[] sign(byte[] input, KeyCertInfo info)
			throws ProviderException, PasswordException {
		byte[] signature = null;
		CK_MECHANISM mechanism;
		if (pkcs11 != null) {
			try {

				mechanism = new CK_MECHANISM();
				// CKM_RSA_PKCS takes no parameter, and the token pads and signs the input exactly
				// as passed.
				mechanism.mechanism = PKCS11Constants.CKM_RSA_PKCS;
				mechanism.pParameter = null;

				login(info);

				pkcs11.C_SignInit(info.getSession(), mechanism,
						info.getSignatureKey(), true);
				signature = pkcs11.C_Sign(info.getSession(), input);
			} catch (PKCS11Exception pex) {
				// On a token error the method logs in again and retries through a recursive call;
				// if that also fails, it logs out and wraps the first error.
				try {
					login(info);
					signature = sign(input, info);
				} catch (Exception epex) {
					logout(info);
					throw new ProviderException(
							pex);
				}
			}
		}

		return signature;
	}

	@Override
	public void login(KeyCertInfo info) throws ProviderException, PasswordException {
		boolean invalidate = false;
		do {
			try {
				char[] pswd = requestPassword(info, invalidate);
				// When the entered PIN matches the cached one, the method returns early without
				// C_Login or findSignatureKey; a different PIN forces a logout first.
				if (this.pinCache.get(info.getCertID()) != null) {
					if (Arrays.equals(pswd, pinCache.get(info.getCertID())))
						return;
					else
						logout(info);
				}
				pkcs11.C_Login(info.getSession(), PKCS11Constants.CKU_USER,
						pswd, true);
				pinCache.put(info.getCertID(), pswd);
				break;

			} catch (PKCS11Exception pke) {
				// PIN incorrect, invalid or of wrong length: ask again
				if (pke.getErrorCode() == 0x000000a0
						|| pke.getErrorCode() == 0x000000a1
						|| pke.getErrorCode() == 0x000000a2) {
					// Setting the flag repeats the loop, and the next requestPassword call is told
					// the previous PIN was rejected.
					invalidate = true;
					invalidatePassword(info);
					pinCache.put(info.getCertID(), null);
				} else {
					pinCache.put(info.getCertID(), null);
					throw new ProviderException(pke);
				}
			}
		} while (invalidate);
		findSignatureKey(info);

	}

	@Override
	public void logout(KeyCertInfo info) throws ProviderException {
		try {
			if (pkcs11 != null) {
				// A session of -1 means none was opened, so nothing is logged out and the cache
				// entry stays.
				if (info.getSession() == -1)
					return;
				pinCache.put(info.getCertID(), null);
				pkcs11.C_Logout(info.getSession());
			}
		} catch (PKCS11Exception ex) {
			pinCache.put(info.getCertID(), null);
			throw new ProviderException(ex);
		}// end try/catch
	}

	@Override
	public void closeModule() throws ProviderException {
		try {
			if (pkcs11 != null) {
				for (int i = 0; i < keyCertInfos.size(); i++) {
					pinCache.clear();
					pkcs11.C_CloseSession(((KeyCertInfo) keyCertInfos.get(i)).getSession());
				}
				pkcs11.C_Finalize(null);
				// Clearing the reference lets a later scanSlots connect to the module again.
				pkcs11 = null;
			}
		} catch (PKCS11Exception ex) {
			throw new ProviderException(ex);
		} // end try/catch
	}

	
	/**
	 * Filled once at class load and read by scanSlots for its messages and for a property name.
	 */
	private static final String[] strings;
	static {
		/* decryption table */
		String[] desStrings = new String[5];
		for (int i = 0; i < desStrings.length; i++) {
			desStrings[i] = xorString(xorChars(""));
		}
		strings = desStrings;
		decodedName = xorString(xorChars(""));
	}

	private static String decodedName;
	public static String getDecodedName() { return decodedName; }

	private static char[] xorChars(String str) {
		char[] data = str.toCharArray();
		if (data.length < 2)
			data[0] ^= 0x50; /* xor table */
		return data;
	}
	/**
	 * Each character is XORed with one of five values, chosen by its index modulo 5.
	 */
	private static String xorString(char[] data) {
		for (int i = 0, len = data.length; i < len; i++)
			data[i] ^= (i % 5 == 0) ? 0x67 : (i % 5 == 1) ? 0x53 : (i % 5 == 2) ? 0x51 : (i % 5 == 3) ? 0x1c : 0x50 ; /* xor table */
		// intern returns the pooled instance, so equal results share one String.
		return new String(data).intern();
	}
}
