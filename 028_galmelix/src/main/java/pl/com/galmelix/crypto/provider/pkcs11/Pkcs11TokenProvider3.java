/*
 * Gives access to certificates and private keys on hardware tokens through a native PKCS#11
 * module, loaded from modulePath via the IAIK wrapper. scanSlots connects and initializes the
 * module, walks each slot holding a token, and collects one KeyCertInfo per decodable certificate;
 * getKeyCertInfos then returns these as an array. sign and decrypt each log in on the
 * certificate's slot, use the private key whose CKA_ID matches the certificate, run an RSA PKCS #1
 * operation and log out again. The pkcs11 field holds the initialized module between calls: sign
 * and decrypt return null unless it is set, and closeModule or isTokenPresent finalize it and
 * reset it to null.
 */
package pl.com.galmelix.crypto.provider.pkcs11;

import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.asn1.ASN1Util;
import iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import iaik.pkcs.pkcs11.wrapper.CK_MECHANISM;
import iaik.pkcs.pkcs11.wrapper.CK_TOKEN_INFO;
import iaik.pkcs.pkcs11.wrapper.PKCS11;
import iaik.pkcs.pkcs11.wrapper.PKCS11Connector;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;

public class Pkcs11TokenProvider3 implements CryptoProvider {
	/**
	 * Default module path, taken from the static string table. The initializer can read it because
	 * the static array is filled when the class initializes, before any constructor runs.
	 */
	private String modulePath = encodedStrings[11];
	private static String providerName = decodeString(decodeChars(""));
	/**
	 * Holds the initialized module, or null. Most methods test this field to decide whether to
	 * connect or to skip their work.
	 */
	public PKCS11 pkcs11 = null;
	/**
	 * Handle of the certificate object loadCertificates read last; it is overwritten for each
	 * certificate found.
	 */
	long objectHandle = -1;
	/**
	 * Holds the KeyCertInfo entries collected by scanSlots. It stays null until scanSlots runs, so
	 * getKeyCertInfos must not be called before that.
	 */
	ArrayList certInfos = null;

	/**
	 * Message, property-name and default strings, each built at class initialization by
	 * decodeChars followed by decodeString; other code uses them by index.
	 */
	private static final String encodedStrings[] = { 
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")) };

	public Pkcs11TokenProvider3() {
	}

	public static String getProviderName() {
		return providerName;
	}

	public void setModulePath(String path) {
		this.modulePath = path;
	}

	public String getModulePath() {
		return modulePath;
	}

	/**
	 * Ignored: this provider finds its module only through modulePath.
	 */
	public void setUris(URI[] uris) {

	}

	public boolean isHardwareBased() {
		return true;
	}

	/**
	 * Connects and initializes the module if none is held, asks for slots that have a token
	 * present, then finalizes and drops the module on success. A following scanSlots call
	 * therefore has to connect again. Returns true when at least one such slot exists.
	 */
	public boolean isTokenPresent() throws ProviderException, IOException {
		boolean tokenPresent = false;
		try {
			PKCS11 pkcs3;
			long slotList[];
			pkcs3 = getPkcs11();
			if (pkcs3 == null) {
				this.pkcs11 = PKCS11Connector.connectToPKCS11Module(modulePath);
				this.pkcs11.C_Initialize(null);
			}
			pkcs3 = this.pkcs11;
			slotList = pkcs3.C_GetSlotList(true);
			this.pkcs11.C_Finalize(null);
			this.pkcs11 = null;
			if (slotList.length == 0) {
				return false;
			}
			tokenPresent = true;
		} catch (PKCS11Exception ex) {
			// the library was already initialized: finalize it and try again
			if (ex.getErrorCode() == 0x191l) {
				PKCS11 pkcs31 = this.pkcs11;
				if (pkcs31 != null) {
					try {
						pkcs31.C_Finalize(null);
						this.pkcs11 = null;
						return isTokenPresent();
					} catch (PKCS11Exception ex2) {
						throw new ProviderException(ex2);
					}
				}
			}
			throw new ProviderException(ex);
		} catch (UnsatisfiedLinkError ex) {
			throw ex;
		}
		return tokenPresent;
	}

	/**
	 * Leaves the module initialized in pkcs11 for later login, sign and decrypt calls. certInfos
	 * is replaced by a fresh list on each call, so earlier results are discarded. Unlike
	 * isTokenPresent, this method treats an empty slot list as an error.
	 */
	public void scanSlots() throws ProviderException, IOException {
		long sessionHandle;
		try {
			certInfos = new ArrayList();
			PKCS11 pkcs3;
			pkcs3 = getPkcs11();
			if (pkcs3 == null) {
				pkcs11 = PKCS11Connector.connectToPKCS11Module(modulePath);
				pkcs11.C_Initialize(null);
			}
			pkcs3 = pkcs11;
			long[] slotList = pkcs3.C_GetSlotList(true);
			if (slotList.length == 0) {
				throw new ProviderException(encodedStrings[5]);
			}
			for (int i = 0; i < slotList.length; i++) {
				// Opens a read-only serial session, since no CKF_RW_SESSION bit is set. The
				// session serves only the certificate read and is closed before the next slot.
				sessionHandle = pkcs11.C_OpenSession(slotList[i], 4 | PKCS11Constants.CKF_SERIAL_SESSION, null, null);
				loadCertificates(sessionHandle, slotList[i]);
				pkcs11.C_CloseSession(sessionHandle);
			}
		} catch (PKCS11Exception ex) {
			if (pkcs11 != null) {
				throw new ProviderException(ex);
			} else {
				throw new ProviderException(ex);
			}
		} catch (UnsatisfiedLinkError ex) {
			// A missing native library is rethrown only when the system property named by
			// encodedStrings[3], upper-cased, starts with encodedStrings[2]. Otherwise the error
			// is printed and scanSlots returns normally with whatever certInfos holds.
			String os = System.getProperty(encodedStrings[3]).toUpperCase();
			if (os.startsWith(encodedStrings[2])) {
				throw ex;
			}
			System.out.println(encodedStrings[4] + System.getProperty(encodedStrings[3]) + encodedStrings[6] + ex.getMessage());
		}
	}
	
	/**
	 * Resets, through two setPasswordValidity calls, what PasswordContainer keeps for this
	 * certificate. login calls it after each rejected PIN, before asking again.
	 */
	public void clearPassword(KeyCertInfo certInfo){
		PasswordContainer container = PasswordContainer.getInstance();
		container.setPasswordValidity(certInfo, null, null);
		container.setPasswordValidity(certInfo, null, 0);
	}
	
	/**
	 * Requires pkcs11 to be initialized already, normally by scanSlots. Only a slot that currently
	 * holds a token and equals the certificate's slot ID is used. The session opened there is
	 * stored in certInfo and left open for sign or decrypt, which close it through logout.
	 */
	public void login(KeyCertInfo certInfo) throws ProviderException, PasswordException {
		try {
			long[] slotList = this.pkcs11.C_GetSlotList(true);
			for (int i = 0; i < slotList.length; i++) {
				if (slotList[i] != certInfo.getSlotID()) {
					continue;
				}
				long slotIdentifier = pkcs11.C_OpenSession(certInfo.getSlotID(), 0x00000004 | PKCS11Constants.CKF_SERIAL_SESSION, null, null);
				certInfo.setSession(slotIdentifier);
				boolean passwordInvalidated = false;
				// Retries until C_Login succeeds. An incorrect, invalid or wrong-length PIN clears
				// the stored password and loops, while any other token error ends the attempt. For
				// example, a 9-character PIN never reaches the token: the length check rejects it
				// as incorrect and the user is asked again.
				while (true) {
					char[] command = getPassword3(certInfo, passwordInvalidated);
					try {
						// PINs longer than 8 characters are treated as incorrect
						if (command.length > 8) {
							throw new PKCS11Exception(PKCS11Constants.CKR_PIN_INCORRECT);
						}
						this.pkcs11.C_Login(certInfo.getSession(), PKCS11Constants.CKU_USER, command);
						break;
					} catch (PKCS11Exception ex) {
						if (ex.getErrorCode() == PKCS11Constants.CKR_PIN_INCORRECT || ex.getErrorCode() == PKCS11Constants.CKR_PIN_INVALID ||
								ex.getErrorCode() == PKCS11Constants.CKR_PIN_LEN_RANGE) {
							clearPassword(certInfo);
						} else {
							throw new ProviderException(ex);
						}
					}
				}
				// Runs after login because the token shows private key objects only to a logged-in
				// session.
				findSignatureKey(certInfo);
				return;
			}
			throw new ProviderException(encodedStrings[7]);
		} catch (PKCS11Exception ex) {
			// On token errors, the key handle and session recorded in certInfo are reset. A
			// failure while closing is ignored so that the original error is the one reported.
			if (pkcs11 != null) {
				certInfo.setSignatureKey(-1);
				try {
					if (certInfo.getSession() != -1) {
						pkcs11.C_CloseSession(certInfo.getSession());
						certInfo.setSession(-1);
					}
				} catch (PKCS11Exception ex2) {
					
				}
			}

			throw new ProviderException(ex);
		}

	}

	/**
	 * Delegates to the PasswordContainer singleton, passing the flag through as its second
	 * argument.
	 */
	public char[] getPassword3(KeyCertInfo certInfo, boolean needToInvalidate) throws PasswordException {
		return PasswordContainer.getInstance().getPassword(certInfo, needToInvalidate);
	}

	/**
	 * Does nothing when no module is held or certInfo has no session (-1). Otherwise it logs out,
	 * closes the session and marks the session as -1.
	 */
	public void logout(KeyCertInfo certInfo) throws ProviderException {
		try {
			if (pkcs11 != null) {
				if (certInfo.getSession() == -1) {
					return;
				}

				pkcs11.C_Logout(certInfo.getSession());
				pkcs11.C_CloseSession(certInfo.getSession());
				certInfo.setSession(-1);
			}
		} catch (PKCS11Exception ex) {
			throw new ProviderException(ex);
		}
	}

	/**
	 * Reads the certificate objects of the given session's token into certInfos and tags each with
	 * slot si. Only one C_FindObjects call is made, so at most 100 certificates per slot are seen.
	 */
	private void loadCertificates(long ssh, long si) throws ProviderException {

			CK_ATTRIBUTE[] retrCertAttr =new CK_ATTRIBUTE[1] ;
			retrCertAttr[0] = new CK_ATTRIBUTE();
			retrCertAttr[0].type = PKCS11Constants.CKA_ID;

		long[] objects = null;
		try {

			CK_ATTRIBUTE[] searchCertAttrs = new CK_ATTRIBUTE[1];
			searchCertAttrs[0] = new CK_ATTRIBUTE();
			searchCertAttrs[0].type = PKCS11Constants.CKA_CLASS;
			searchCertAttrs[0].pValue = new Long(PKCS11Constants.CKO_CERTIFICATE);

			pkcs11.C_FindObjectsInit(ssh, searchCertAttrs);
			objects = pkcs11.C_FindObjects(ssh, 100);
			if (objects == null) {
				pkcs11.C_FindObjectsFinal(ssh);
				throw new ProviderException(encodedStrings[0]);
			}
			for (int i = 0; i < objects.length; i++) {
				this.objectHandle = objects[i];
				CK_ATTRIBUTE[] getCertAttr = new CK_ATTRIBUTE[2];

				getCertAttr[0] = new CK_ATTRIBUTE();
				getCertAttr[0].type = PKCS11Constants.CKA_VALUE;

				getCertAttr[1] = new CK_ATTRIBUTE();
				getCertAttr[1].type = PKCS11Constants.CKA_ID;

				// CKA_VALUE and CKA_ID are fetched in one call; the wrapper fills pValue with the
				// byte arrays that are cast below.
				pkcs11.C_GetAttributeValue(ssh, this.objectHandle, getCertAttr);

				// A failure while decoding or describing one certificate is printed and that
				// certificate is skipped, so the remaining objects are still processed.
				try {
					KeyCertInfo certInfo = new KeyCertInfo();
					certInfo.setCert((byte[]) getCertAttr[0].pValue);
					certInfo.setCertID((byte[]) getCertAttr[1].pValue);
					certInfo.setSlotID(si);
					// Parses the DER bytes with JSS. The basic and the extended issuer and subject
					// fields below both receive the same RFC 1485 string.
					certInfo.setCertDecoded((Certificate) ASN1Util.decode(Certificate.getTemplate(), certInfo.getCert()));
					certInfo.setBasicIssuer(certInfo.getCertDecoded().getInfo().getIssuer().getRFC1485());
					certInfo.setBasicSubject(certInfo.getCertDecoded().getInfo().getSubject().getRFC1485());
					certInfo.setExtendedIssuer(certInfo.getCertDecoded().getInfo().getIssuer().getRFC1485());
					certInfo.setExtendedSubject(certInfo.getCertDecoded().getInfo().getSubject().getRFC1485());
					certInfo.setSerial(certInfo.getCertDecoded().getInfo().getSerialNumber().toString());
					certInfo.setValidityNotAfter(certInfo.getCertDecoded().getInfo().getNotAfter());
					certInfo.setValidityNotBefore(certInfo.getCertDecoded().getInfo().getNotBefore());
					// Token label and serial come from the slot's token info and are read once per
					// certificate.
					CK_TOKEN_INFO tokeninfo = pkcs11.C_GetTokenInfo(si);
					certInfo.setSlotName(new String(tokeninfo.label));
					certInfo.setModuleSerialNumber(new String(tokeninfo.serialNumber));
					certInfo.setPrivateProvider(this);
					certInfo.setKeyEncipherment(KeyCertInfo.checkCertKeyEncipherment(certInfo.getCertDecoded()));
					certInfos.add(certInfo);
				} catch (Exception ex) {
					System.out.println(encodedStrings[1] + ex.getMessage());
				}
			}
			pkcs11.C_FindObjectsFinal(ssh);
		} catch (PKCS11Exception ex) {
			throw new ProviderException(ex);
		} catch (Exception ex) {
			throw new ProviderException(ex.getMessage());
		}
	}

	/**
	 * Looks for a signing private key whose CKA_ID equals the certificate's CKA_ID, which is how a
	 * key is paired with its certificate. The handle stays -1 when no key matches, and C_SignInit
	 * or C_DecryptInit later receives that value.
	 */
	private void findSignatureKey(KeyCertInfo certInfo) throws ProviderException {
		long[] objects;
		certInfo.setSignatureKey(-1);
		try {
			objects = null;

			CK_ATTRIBUTE[] keyAttributes = new CK_ATTRIBUTE[3];
			keyAttributes[0] = new CK_ATTRIBUTE();
			keyAttributes[0].type = PKCS11Constants.CKA_CLASS;
			keyAttributes[0].pValue = new Long(PKCS11Constants.CKO_PRIVATE_KEY);

			keyAttributes[1] = new CK_ATTRIBUTE();
			keyAttributes[1].type = PKCS11Constants.CKA_SIGN;
			keyAttributes[1].pValue = new Boolean(true);

			keyAttributes[2] = new CK_ATTRIBUTE();
			keyAttributes[2].type = PKCS11Constants.CKA_ID;
			keyAttributes[2].pValue = certInfo.getCertID();

			pkcs11.C_FindObjectsInit(certInfo.getSession(), keyAttributes);
			objects = pkcs11.C_FindObjects(certInfo.getSession(), 100);
			if (objects == null) {
				pkcs11.C_FindObjectsFinal(certInfo.getSession());
				throw new ProviderException(encodedStrings[0]);
			}
			// the first matching private key is used
			if (objects.length > 0) {
				certInfo.setSignatureKey(objects[0]);
			}
			pkcs11.C_FindObjectsFinal(certInfo.getSession());
		} catch (PKCS11Exception ex) {
			throw new ProviderException(ex);
		}
	}

	/**
	 * Returns null without touching the token when no module is held. Each call logs in, asking
	 * for the PIN as needed, signs the given bytes with raw CKM_RSA_PKCS using the key found at
	 * login, then logs out and closes the session. The method is synchronized so that only one
	 * such sequence runs at a time on this provider.
	 */
	public synchronized byte[] sign(byte[] hash, KeyCertInfo certInfo) throws ProviderException, PasswordException {
		byte[] signedHash = null;
		if (this.pkcs11 != null) {
			try {
				CK_MECHANISM mechanism = new CK_MECHANISM();
				mechanism.mechanism = PKCS11Constants.CKM_RSA_PKCS;
				mechanism.pParameter = null;
				login(certInfo);
				pkcs11.C_SignInit(certInfo.getSession(), mechanism, certInfo.getSignatureKey());
				signedHash = pkcs11.C_Sign(certInfo.getSession(), hash);
				logout(certInfo);
			} catch (PKCS11Exception ex) {
				// Logout errors are swallowed so that the signing error is the one reported.
				try {
					logout(certInfo);
				} catch (Exception ex2) {
				}
				throw new ProviderException(ex);
			}
		}
		return signedHash;
	}

	/**
	 * Follows the same login, operation and logout sequence as sign, but logout sits in finally,
	 * so it also runs after a failed login or decrypt. The key used is the one findSignatureKey
	 * found, which has CKA_SIGN set.
	 */
	public byte[] decrypt(byte[] data, KeyCertInfo certInfo) throws ProviderException, PasswordException {
		byte[] decryptedData = null;
		if (this.pkcs11 != null) {
			try {
				CK_MECHANISM mechanism = new CK_MECHANISM();
				mechanism.mechanism = PKCS11Constants.CKM_RSA_PKCS;
				mechanism.pParameter = null;
				login(certInfo);
				pkcs11.C_DecryptInit(certInfo.getSession(), mechanism, certInfo.getSignatureKey());
				decryptedData = pkcs11.C_Decrypt(certInfo.getSession(), data);
			} catch (PKCS11Exception ex) {
				throw new ProviderException(ex);
			} finally {
				try {
					logout(certInfo);
				} catch (Exception ex) {
				}
			}
		}
		return decryptedData;
	}

	/**
	 * Keys stay on the token: this method always throws.
	 */
	public byte[] exportKey(KeyCertInfo certInfo) throws ProviderException {
		throw new ProviderException(encodedStrings[8]);
	}

	/**
	 * Copies the collected entries into a new array sized to the list; scanSlots must have run
	 * first.
	 */
	public KeyCertInfo[] getKeyCertInfos() {
		KeyCertInfo[] result = new KeyCertInfo[certInfos.size()];
		certInfos.toArray(result);
		return result;
	}

	/**
	 * Finalizes and drops the module. A second call finds pkcs11 null and does nothing.
	 */
	public void closeModule() throws ProviderException {
		try {
			if (this.pkcs11 != null) {
				System.out.println(encodedStrings[12] + this.pkcs11.toString());
				this.pkcs11.C_Finalize(null);
				this.pkcs11 = null;
			}
		} catch (PKCS11Exception ex) {
			throw new ProviderException(ex);
		}
	}

	/**
	 * Queries slot ID 0 rather than a slot found by scanSlots. When no module is held, a default
	 * from the string table is returned.
	 */
	public String getSerialNumber() throws ProviderException {
		try {
			if (this.pkcs11 != null) {
				CK_TOKEN_INFO tti = pkcs11.C_GetTokenInfo(0);
				return new String(tti.serialNumber);
			}
		} catch (PKCS11Exception ex) {
			throw new ProviderException(ex);
		}
		return new String(encodedStrings[9]);
	}

	/**
	 * Also reads slot ID 0 and joins manufacturer and label with a newline. The default string is
	 * used when no module is held.
	 */
	public String getTokenDescription() throws ProviderException {
		try {
			if (this.pkcs11 != null) {
				CK_TOKEN_INFO tti = pkcs11.C_GetTokenInfo(0);
				return new String(tti.manufacturerID) + "\n" + new String(tti.label);
			}
		} catch (PKCS11Exception ex) {
			throw new ProviderException(ex);
		}
		return new String(encodedStrings[10]);
	}

	public PKCS11 getPkcs11() {
		return pkcs11;
	}

	/**
	 * Unmasks the array in place by XORing each character with one of five keys, chosen by its
	 * position modulo 5. Positions 0, 5 and 10 use the first key, and position 6 uses the second.
	 * The result is interned.
	 */
	private static String decodeString(char[] eString) {

		int eStringLength = eString.length;
		int i = 0;
		do {
			int key;
			switch (i % 5) {
			case 0:
				key = 0x2e;
				break;
			case 1:
				key = 0x3e;
				break;
			case 2:
				key = 0x02;
				break;
			case 3:
				key = 0x1f;
				break;
			default:
				key = 0x62;
				break;
			}
			eString[i] = (char) (eString[i] ^ key);
			i++;
		} while (i < eStringLength);
		return new String(eString).intern();
	}

	/**
	 * An array of two or more characters comes back as the very same array without change, so all
	 * unmasking for it happens in decodeString.
	 */
	private static char[] decodeChars(String s) {
		char[] in = s.toCharArray();
		char[] out = in;
		int in_len;
		// only single-character input gets its first character unmasked here
		do {
			in_len = in.length;
			if (in_len >= 2) {
				return out;
			}
		} while (in_len == 0);
		out[0] = (char) (in[0] ^ 98);
		return out;
	}
}
