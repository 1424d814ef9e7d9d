/*
 * Signs digests with private keys reached through Windows system certificate stores. Keys with key
 * spec 0 use the ncrypt library, and all other specs use advapi32 CryptoAPI calls. getKeyCertList
 * walks a store, reads each certificate's key-provider property and keeps the certificates whose
 * key can be opened. For each one kept, it records the provider name, container, type, key spec
 * and implementation type in a KeyCertInfo. signData later finds the same certificate again by
 * subject and issuer, opens its key from those recorded values, sets the PIN through logIn when
 * required, and signs. Native entry points are resolved by name from the STRINGS table on the
 * libraries loaded by the constructor.
 */
package pl.com.galmelix.crypto.provider.hardware;

import com.sun.jna.Function;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.platform.win32.WinCrypt;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.asn1.signing.PasswordHandler;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.CodedException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderSettings;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.capi.RSAdvapi32;
import pl.com.galmelix.crypto.provider.capi.RSCrypt32;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.toolkit.TokenRequestBuilder;

public class CAPIProvider implements CryptoProvider {

	/**
	 * Library handles loaded in the constructor; signing and enumeration call getFunction on them,
	 * using names taken from STRINGS.
	 */
	NativeLibrary crypt32;
	NativeLibrary ncrypt32;
	NativeLibrary advapi32;
	private static String name;
	/**
	 * Only cleared by open; getKeyCertList builds and returns its own local list instead of
	 * filling this one.
	 */
	protected ArrayList<KeyCertInfo> keyCertList;

	public static NativeLibrary bcrypt;
	private static final String[] STRINGS;

	// decodes the string table
	static {
		// Fills STRINGS, the table from which this class reads library names, native function
		// names and messages by index; name is then taken from entry 9.
		final String[] table = new String[74];
		int count = 0;
		final String[] blobs = { "", "" };
		final int[] firstLengths = { 8, 7 };
		final int[] keys = { 115, 28 };
		final int[] mask = { 83, 50, 5, 115, 125, 61, 15 };
		for (int blob = 0; blob < blobs.length; blob++) {
			final String data = blobs[blob];
			final int length = data.length();
			int partLength = firstLengths[blob];
			int pos = -1;
			while (true) {
				pos++;
				final char[] chars = data.substring(pos, pos + partLength).toCharArray();
				int j = 0;
				do {
					chars[j] = (char) (chars[j] ^ (keys[blob] ^ mask[j % 7]));
					j++;
				} while (j < chars.length);
				table[count++] = new String(chars).intern();
				pos += partLength;
				if (pos >= length) {
					break;
				}
				partLength = data.charAt(pos);
			}
		}
		STRINGS = table;
		name = STRINGS[9];
		bcrypt = null;
	}

	/**
	 * Returns the provider name that the static initializer set from STRINGS.
	 */
	public static String getName() {
		return name;
	}

	/**
	 * Returns a new array in reverse order, so {1,2,3} becomes {3,2,1}; the input array is left
	 * untouched.
	 */
	public static byte[] reverseByteArray(byte[] bytes) {
		final byte[] out = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			out[i] = bytes[bytes.length - 1 - i];
		}
		return out;
	}

	/**
	 * JNA throws an Error when one of the three libraries cannot be loaded, so construction only
	 * succeeds where they exist.
	 */
	public CAPIProvider() {

		crypt32 = NativeLibrary.getInstance(STRINGS[72]);
		ncrypt32 = NativeLibrary.getInstance(STRINGS[24]);
		advapi32 = NativeLibrary.getInstance(STRINGS[33]);
		this.keyCertList = new ArrayList<KeyCertInfo>();
	}

	@Override
	public void close() throws ProviderException {
		// NOP
	}

	/**
	 * Holds no native state; it only empties keyCertList, and each store handle is opened and
	 * closed inside the method that uses it.
	 */
	@Override
	public void open() throws ProviderException, IOException {
		this.keyCertList.clear();

	}

	/**
	 * Returns the certificates from the STRINGS[1] system store whose private key can be reached.
	 * For certificates with at least one extension, the key-provider property is read. Key spec 0
	 * is checked by opening the ncrypt provider and key. Any other spec goes through
	 * CryptAcquireContextA and a crypt32 call on the certificate, and on that path only keys over
	 * 1024 bits whose algorithm contains STRINGS[16] are kept.
	 */
	@Override
	public List<KeyCertInfo> getKeyCertList() throws ProviderException {
		final List<KeyCertInfo> keyCertList = new ArrayList<KeyCertInfo>();
		WinCrypt.CERT_CONTEXT.ByReference pPrevCertContext = null;
		final WinCrypt.HCERTSTORE hCertStore = RSCrypt32.INSTANCE.CertOpenSystemStore(Pointer.NULL, STRINGS[1]);
		try {
			// Passing the previous context back continues the enumeration from it, and the loop
			// ends when the store returns null.
			while ((pPrevCertContext = RSCrypt32.INSTANCE.CertEnumCertificatesInStore(hCertStore, pPrevCertContext)) != null) {
				final KeyCertInfo certInfo = new KeyCertInfo();
				if (pPrevCertContext.pCertInfo.cExtension <= 0) {
					continue;
				}
				try {
					// A parse failure is only printed, and processing of this certificate
					// continues with the property lookup.
					certInfo.setCert(pPrevCertContext.pbCertEncoded.getByteArray(0, pPrevCertContext.cbCertEncoded));
					System.out
							.println(STRINGS[31] + certInfo.getExtendedSubject() + STRINGS[25] + certInfo.getExtendedIssuer());
				} catch (final Exception x) {
					x.printStackTrace();
				}
				final IntByReference size = new IntByReference();
				size.setValue(0);
				// Two-call size pattern: the first call with a null buffer only fills size, and
				// the second fills a buffer of exactly that size. A non-positive result from
				// either call skips the certificate.
				final Function fun = this.crypt32.getFunction(STRINGS[53]);
				long result = fun.invokeLong(new Object[] { pPrevCertContext, CERT_KEY_PROV_INFO_PROP_ID,
						Pointer.NULL, size });
				if (result > 0) {
					final Memory ppvData = new Memory(size.getValue());
					result = fun.invokeLong(new Object[] { pPrevCertContext, CERT_KEY_PROV_INFO_PROP_ID,
							ppvData, size });
					// The buffer from the second call is interpreted as the key-provider record,
					// giving the provider name, container, type and key spec.
					final CAPIProvider$CRYPT_KEY_PROV_INFO$ByReference pKeyProv = new CAPIProvider$CRYPT_KEY_PROV_INFO$ByReference(ppvData);
					if (result > 0) {
						final PointerByReference phProv_SPS = new PointerByReference();
						boolean bResult_SPS = false;
						// Key spec 0: the certificate is recorded only when both ncrypt calls
						// (open provider by name, then open key by container) return a value above
						// zero. The loop then continues without touching CryptoAPI.
						if (pKeyProv.dwKeySpec == 0) {
							final Function key_fun = this.ncrypt32.getFunction(STRINGS[41]);
							final PointerByReference phProv_StorageProvider = new PointerByReference();
							result = key_fun.invokeLong(new Object[] { phProv_StorageProvider, pKeyProv.pwszProvName, 0 });

							if (result > 0) {
								final PointerByReference phKey_StorageProvider = new PointerByReference();
								final Function key_fun2 = this.ncrypt32.getFunction(STRINGS[38]);
								result = key_fun2.invokeLong(new Object[] { phProv_StorageProvider,
										phKey_StorageProvider, pKeyProv.pwszContainerName, 0, 0 });
								if (result > 0) {
									certInfo.setCapiProviderName(pKeyProv.pwszProvName);
									certInfo.setCapiContainerName(pKeyProv.pwszContainerName);
									certInfo.setCapiProviderType(pKeyProv.dwProvType);
									certInfo.setCapiKeySpec(pKeyProv.dwKeySpec);
									certInfo.setPrivateProvider(this);
									certInfo.setCertOrigin(STRINGS[45]);
									keyCertList.add(certInfo);
								}
							}
							continue;
						}
						// 0x40 is the same value as CRYPT_SILENT, so acquiring the context to
						// inspect the key is requested without provider UI.
						bResult_SPS = RSAdvapi32.INSTANCE.CryptAcquireContextA(phProv_SPS, pKeyProv.pwszContainerName,
								pKeyProv.pwszProvName, pKeyProv.dwProvType, 0x40);
						if (bResult_SPS) {
							int csp_type = 0;
							byte[] pbData = null;
							final IntByReference pdwDataLen = new IntByReference();
							pdwDataLen.setValue(0);
							// 3: implementation type of the provider (PP_IMPTYPE)
							bResult_SPS = RSAdvapi32.INSTANCE.CryptGetProvParam(phProv_SPS.getValue(),
									3, pbData, pdwDataLen, 0);
							if (bResult_SPS) {
								// The first call only reported the length. The second fills
								// pbData, and only its first byte is kept as the implementation
								// type, which signData and logIn later compare with 2 and 11.
								pbData = new byte[pdwDataLen.getValue()];
								bResult_SPS = RSAdvapi32.INSTANCE.CryptGetProvParam(phProv_SPS.getValue(),
										3, pbData, pdwDataLen, 0);
								if (bResult_SPS) {
									csp_type = pbData[0];
								}
							}
							// The certificate is passed to a crypt32 call that writes into
							// phProv_SPS, dwOutParam and pfCallerFreeProvInfo; only a positive
							// result lets the certificate be recorded.
							final Function fun_ImpType = this.crypt32.getFunction(STRINGS[71]);
							final IntByReference dwOutParam = new IntByReference();
							dwOutParam.setValue(0);
							final WinDef.BOOLByReference pfCallerFreeProvInfo = new WinDef.BOOLByReference();
							result = fun_ImpType
									.invokeLong(new Object[] { pPrevCertContext, 0, Pointer.NULL, phProv_SPS,
											dwOutParam, pfCallerFreeProvInfo });
							if (result > 0) {
								final boolean bResult_Crypt32 = pfCallerFreeProvInfo.getValue().booleanValue();

								certInfo.setCapiProviderName(pKeyProv.pwszProvName);
								certInfo.setCapiContainerName(pKeyProv.pwszContainerName);
								certInfo.setCapiProviderType(pKeyProv.dwProvType);
								certInfo.setCapiKeySpec(pKeyProv.dwKeySpec);
								certInfo.setPrivateProvider(this);
								certInfo.setCapiImpType(csp_type);
								certInfo.setCertOrigin(STRINGS[28]);
								try {
									// Key spec -1 is never added. Otherwise, a 2048-bit key passes
									// the size test and is added, while a 1024-bit key fails and
									// is only logged. An exception from the key queries drops the
									// certificate silently.
									if (pKeyProv.dwKeySpec != -1) {
										System.out.println(STRINGS[29]
												+ certInfo.getExtendedSubject());
										final int impCount = 1024;
										if (certInfo.getKeySize() > impCount
												&& certInfo.getKeyAlgorithm().contains(STRINGS[16])) {
											keyCertList.add(certInfo);
										} else {
											System.out
													.println(STRINGS[11] + certInfo.getExtendedIssuer() + STRINGS[26]
															+ certInfo.getExtendedSubject() + STRINGS[32] + certInfo.getKeySize()
															+ " " + certInfo.getKeyAlgorithm());
										}
									}
								} catch (final Exception x) {
									// ignored
								}
							}
							// Runs only when the context was acquired, and it releases whatever
							// handle phProv_SPS holds after the crypt32 call.
							RSAdvapi32.INSTANCE.CryptReleaseContext(phProv_SPS.getValue(), 0);
						}
					}
				}
			}
		} catch (Error err) {
			// JNA failures arrive as Errors. After one, the store is closed here, the method still
			// reaches the close and return that follow the try, and it returns the certificates
			// collected so far.
			System.out.println(STRINGS[39]);
			if (!RSCrypt32.INSTANCE.CertCloseStore(hCertStore, 0)) {
				System.out.println(STRINGS[56] + Integer.toHexString(Native.getLastError()));
			}
			err.printStackTrace();
		}
		RSCrypt32.INSTANCE.CertCloseStore(hCertStore, 0);
		return keyCertList;
	}

	/**
	 * Lists certificates that have at least one extension from the named system store, without
	 * checking for private keys. Certificates that fail to parse are skipped, and a null store
	 * handle or an Error during enumeration yields an empty or partial list instead of an
	 * exception.
	 */
	public static List<KeyCertInfo> getCertsFromStore(final String storeName) {
		WinCrypt.CERT_CONTEXT.ByReference pPrevCertContext = null;
		final List<KeyCertInfo> certs = new ArrayList<KeyCertInfo>();
		final WinCrypt.HCERTSTORE hCertStore = RSCrypt32.INSTANCE.CertOpenSystemStore(Pointer.NULL, storeName);
		boolean bResult = true;
		if (hCertStore != null) {
			try {
				while ((pPrevCertContext = RSCrypt32.INSTANCE.CertEnumCertificatesInStore(hCertStore,
						pPrevCertContext)) != null) {
					final KeyCertInfo certInfo = new KeyCertInfo();
					if (pPrevCertContext.pCertInfo.cExtension > 0) {
						try {
							certInfo.setCert(
									pPrevCertContext.pbCertEncoded.getByteArray(0, pPrevCertContext.cbCertEncoded));
							certs.add(certInfo);
						} catch (final Exception x) {
							// ignored
						}
					}
				}
				// On the normal path the store is closed before returning; a failed close is only
				// logged with the last Windows error in hex.
				bResult = RSCrypt32.INSTANCE.CertCloseStore(hCertStore, 0);
				if (!bResult) {
					System.out.println(STRINGS[37] + Integer.toHexString(Native.getLastError()));
				}
				return certs;
			} catch (Error err) {
				System.out.println(STRINGS[6] + storeName);
				if (!RSCrypt32.INSTANCE.CertCloseStore(hCertStore, 0)) {
					bResult = false;
					System.out.println(STRINGS[19] + Integer.toHexString(Native.getLastError()));
				}
				err.printStackTrace();
			}
			return certs;
		} else {
			System.out.println(STRINGS[51]);
			return certs;
		}
	}

	/**
	 * Maps the hex form of a status code to a message from STRINGS by comparing it
	 * case-insensitively against eight known codes. Unknown codes are returned as the bare hex
	 * text, so 255 gives "ff".
	 */
	public static String translateError(final Long errorDescription) {
		final String ready = Long.toHexString(errorDescription);
		if (ready.equalsIgnoreCase(STRINGS[61])) {
			return STRINGS[66];
		} else if (ready.equalsIgnoreCase(STRINGS[15])) {
			return STRINGS[36];
		} else if (ready.equalsIgnoreCase(STRINGS[40])) {
			return STRINGS[8];
		} else if (ready.equalsIgnoreCase(STRINGS[2])) {
			return STRINGS[34];
		} else if (ready.equalsIgnoreCase(STRINGS[57])) {
			return STRINGS[67];
		} else if (ready.equalsIgnoreCase(STRINGS[20])) {
			return STRINGS[23];
		} else if (ready.equalsIgnoreCase(STRINGS[0])) {
			return STRINGS[63];
		} else if (ready.equalsIgnoreCase(STRINGS[42])) {
			return STRINGS[73];
		}
		return ready;
	}

	/**
	 * Searches the STRINGS[17] store for the certificate matching keyCertInfo, then signs digest
	 * with its key. Key spec 0 first tries ncrypt: open provider and key by the recorded names,
	 * log in, then a two-call sign whose second zero status returns the signature unchanged. A
	 * failure there falls through to the CryptoAPI path, which creates a hash, sets the digest as
	 * its value, signs it with CryptSignHashA and returns the bytes reversed.
	 */
	@Override
	public byte[] signData(final byte[] digest, final SupportedDigestAlgorithm algorithm, final KeyCertInfo keyCertInfo,
			final PasswordContainer passwordContainer)
					throws ProviderException, PasswordException, CodedException {
		WinCrypt.CERT_CONTEXT.ByReference pPrevCertContext = null;
		try {
			PointerByReference phProv = new PointerByReference();
			final WinCrypt.HCERTSTORE hCertStore = RSCrypt32.INSTANCE.CertOpenSystemStore(Pointer.NULL, STRINGS[17]);
			boolean bResult = true;
			// If no certificate matches, the loop ends with pPrevCertContext null, and that value
			// is what the crypt32 call in the CryptoAPI path receives.
			while ((pPrevCertContext = RSCrypt32.INSTANCE.CertEnumCertificatesInStore(hCertStore, pPrevCertContext)) != null) {
				final KeyCertInfo certInfo = new KeyCertInfo();
				if (pPrevCertContext.pCertInfo.cExtension <= 0) {
					continue;
				}
				try {
					certInfo.setCert(pPrevCertContext.pbCertEncoded.getByteArray(0, pPrevCertContext.cbCertEncoded));
					// Subject and issuer must both match case-insensitively; break then keeps the
					// matching context for the CryptoAPI path.
					bResult = certInfo.getExtendedSubject()
							.equalsIgnoreCase(keyCertInfo.getExtendedSubject());
					if (bResult) {
						bResult = certInfo.getExtendedIssuer()
								.equalsIgnoreCase(keyCertInfo.getExtendedIssuer());
						if (bResult) {
							break;
						}
					}
				} catch (final Exception x) {
					x.printStackTrace();
				}
			}

			long result;
			final IntByReference size = new IntByReference();
			size.setValue(0);
			
			if (keyCertInfo.getCapiKeySpec() == 0) {
				// CNG key: open the storage provider
				final Function fun_SoftPITProv = this.ncrypt32.getFunction(STRINGS[69]);
				phProv = new PointerByReference();
				result = fun_SoftPITProv.invokeLong(new Object[] { phProv, new WString(keyCertInfo.getCapiProviderName()), 0 });
				
				// ncrypt calls report success as 0, so any other status here returns null instead
				// of throwing.
				if (result != 0) {
					System.err.println(STRINGS[21] + translateError(result));
					return null;
				}

				// Open the key by container name
				final PointerByReference phKey_HSM = new PointerByReference();
				final Function fun_SoftToken_Key = this.ncrypt32.getFunction(STRINGS[59]);
				result = fun_SoftToken_Key.invokeLong(new Object[] { phProv.getValue(), phKey_HSM, new WString(keyCertInfo.getCapiContainerName()), 0, 0 });

				// on any failure the CryptoAPI path below is tried
				if (result == 0) {
					// Implementation types 2 and 11 skip logIn, so no PIN is requested for them on
					// either path.
					if (keyCertInfo.getCapiImpType() != 2 && keyCertInfo.getCapiImpType() != 11) {
						logIn(phKey_HSM, keyCertInfo, passwordContainer);
					}
					final Function fun_HSM = this.ncrypt32.getFunction(STRINGS[52]);
					// Get proper data length
					size.setValue(0);
					result = fun_HSM.invokeLong(new Object[] { phKey_HSM.getValue(), Pointer.NULL, digest, digest.length, Pointer.NULL, 0, size, 0 });

					if (result != 0) {
						System.err.println(STRINGS[62] + translateError(result));
					} else {
						// The first call, made with a null output buffer, filled size with the
						// needed length; the second writes into a buffer of that length and
						// updates size to the bytes produced.
						final Memory pbSignature = new Memory(size.getValue());
						result = fun_HSM.invokeLong(new Object[] { phKey_HSM.getValue(), Pointer.NULL, digest, digest.length, pbSignature, size.getValue(), size, 0 });
						if (result != 0)
							System.err.println(STRINGS[47] + translateError(result));
						else 
							return pbSignature.getByteArray(0, size.getValue());
					}
				}
			}
			
			// CryptoAPI path, also used when the CNG attempt failed
			final Function fun_SoftToken = this.crypt32.getFunction(STRINGS[64]);
			size.setValue(0);
			final WinDef.BOOLByReference pfCallerFreeProvInfo = new WinDef.BOOLByReference();
			// A non-positive result throws with the last Windows error in hex, so the CryptoAPI
			// path needs this call to succeed before any hashing.
			result = fun_SoftToken.invokeLong(new Object[] { pPrevCertContext,
					0, Pointer.NULL, phProv, size, pfCallerFreeProvInfo });
			if (result > 0) {
				bResult = pfCallerFreeProvInfo.getValue().booleanValue();
			} else {
				throw new ProviderException(STRINGS[70] + Integer.toHexString(Native.getLastError()));
			}
			final PointerByReference pKeyProvInfoData = new PointerByReference();
			// The advapi32 call taking the provider handle and the recorded key spec must return a
			// positive value, or a ProviderException carries the hex error.
			if (this.advapi32.getFunction(STRINGS[46]).invokeLong(new Object[] { phProv.getValue(),
					Integer.valueOf(keyCertInfo.getCapiKeySpec()), pKeyProvInfoData }) > 0) {
				final PointerByReference phHash = new PointerByReference();
				// Algorithm IDs: HASH_PARAMETER (32772) is used unless the algorithm is SHA256,
				// SHA384 or SHA512, which select 32780, 32781 or 32782. The digest length must
				// suit that ID, because the digest is set directly as the hash value.
				WinDef.DWORD hashType = new WinDef.DWORD(HASH_PARAMETER);
				if (algorithm == SupportedDigestAlgorithm.SHA256) {
					hashType = new WinDef.DWORD(CALG_SHA_256);
				} else if (algorithm == SupportedDigestAlgorithm.SHA384) {
					hashType = new WinDef.DWORD(CALG_SHA_384);
				} else if (algorithm == SupportedDigestAlgorithm.SHA512) {
					hashType = new WinDef.DWORD(CALG_SHA_512);
				}

				// When the provider name contains STRINGS[12], the container is reacquired
				// silently under provider STRINGS[22] with type 24, replacing phProv; a failure
				// throws.
				if (keyCertInfo.getCapiProviderName().contains(STRINGS[12])) {
					bResult = RSAdvapi32.INSTANCE.CryptAcquireContextA(phProv, keyCertInfo.getCapiContainerName(),
							STRINGS[22],
							MICROSOFT_ENH_RSA_AES_PROV_TYPE, CRYPT_SILENT);
					if (!bResult) {
						throw new ProviderException(STRINGS[48] + Integer.toHexString(Native.getLastError()));					
					}
				}

				// The PIN is set on the provider before CryptSignHashA, which uses the key; types
				// 2 and 11 skip it, as on the ncrypt path.
				if(keyCertInfo.getCapiImpType() != 2 && keyCertInfo.getCapiImpType() != 11) {
					logIn(phProv, keyCertInfo, passwordContainer);
				}
				
				bResult = RSAdvapi32.INSTANCE.CryptCreateHash(phProv.getValue(), hashType,
						0, 0, phHash);
				if (bResult) {
					// HP_HASHVAL (2) makes the hash object take the caller's digest as its value,
					// so no data is hashed here and digest must already be final.
					final WinDef.DWORD pdwParam = new WinDef.DWORD(HP_HASHVAL);
					if (!RSAdvapi32.INSTANCE.CryptSetHashParam(phHash.getValue(), pdwParam, digest, 0)) {
						throw new ProviderException(STRINGS[4]
								+ Integer.toHexString(Native.getLastError()));
					}				
					final IntByReference pdwDataLen = new IntByReference();
					pdwDataLen.setValue(0);
					// Two-call pattern: a null buffer returns the length, and the second call
					// writes the signature. The context is released only on success, just before
					// returning.
					bResult = RSAdvapi32.INSTANCE.CryptSignHashA(phHash.getValue(), keyCertInfo.getCapiKeySpec(), null, 0, null, pdwDataLen);
					if (bResult) {
						final byte[] pbSignature = new byte[pdwDataLen.getValue()];
						bResult = RSAdvapi32.INSTANCE.CryptSignHashA(phHash.getValue(), keyCertInfo.getCapiKeySpec(),
								null, 0, pbSignature, pdwDataLen);
						if (bResult) {
							bResult = RSAdvapi32.INSTANCE.CryptReleaseContext(phProv.getValue(), 0);
							// CryptSignHashA returns the signature in little-endian order;
							// reversing gives big-endian, so bytes 01 02 03 become 03 02 01.
							return reverseByteArray(pbSignature);
						}

						throw new ProviderException(STRINGS[49] + Integer.toHexString(Native.getLastError()));
					} else {
						throw new ProviderException(
								STRINGS[54] + Integer.toHexString(Native.getLastError()));
					} 
				}  else {
					throw new ProviderException(STRINGS[44] + Integer.toHexString(Native.getLastError()));
				}
			} else {
				throw new ProviderException(STRINGS[30] + Integer.toHexString(Native.getLastError()));
			}
		} catch (final Error err) {
			// JNA Errors, such as an entry point that cannot be resolved, are logged with the last
			// Windows error and rethrown as a ProviderException with a message looked up from
			// STRINGS[43].
			System.out.println(STRINGS[35] + Integer.toHexString(Native.getLastError()));
			err.printStackTrace();
			throw new ProviderException(MessageManager.getMessage(STRINGS[43]));
		}
	}

	/**
	 * Sets the PIN for a provider or key handle, asking again after a wrong PIN.
	 * 
	 * @param phProv          provider handle (CryptoAPI) or key handle (CNG)
	 * @param prevCertInfo    description of the certificate and its key
	 * @param passwordHandler source of the PIN
	 * @return true when the PIN was accepted
	 */
	boolean logIn(PointerByReference phProv, final KeyCertInfo prevCertInfo,
			final PasswordContainer passwordHandler) throws PasswordException, ProviderException {
		boolean pin_err = false;
		// Each pass asks passwordHandler for a PIN and passes pin_err, which is false on the first
		// request and true after a rejected PIN. The loop exits only on success or by throwing.
		while (true) { // ask again until the PIN is accepted
			final char[] userPin = passwordHandler.getPassword(prevCertInfo, pin_err);
			// getBytes uses the platform default charset, and these bytes are what the CryptoAPI
			// branch sends in pbNewPIN.
			final byte[] bNewPIN = new String(userPin).getBytes();
			// An empty PIN skips the attempt, and the loop asks again with pin_err unchanged.
			if (bNewPIN.length > 0) {
				final Memory pbNewPIN = new Memory(bNewPIN.length);
				pbNewPIN.write(0, bNewPIN, 0, bNewPIN.length);
				boolean statusRead;
				// PP_KEYEXCHANGE_PIN, or PP_SIGNATURE_PIN for AT_SIGNATURE keys
				int patternPin = 32;
				if (prevCertInfo.getCapiKeySpec() == 2){ 
					patternPin = 33; 
				}
				
				// NCrypt is used to set the PIN of CNG keys
				if(prevCertInfo.getCapiKeySpec() == 0) {					
					final Function ncrypt32_set_pin = this.ncrypt32.getFunction(STRINGS[18]);
					// For key spec 0, the PIN is set as a property on the ncrypt key handle, and a
					// status of 0 means it was accepted.
					final long stateCheck = ncrypt32_set_pin.invokeLong(new Object[] { phProv.getValue(), new WString(STRINGS[68]), userPin, userPin.length, 0 });
					
					if(stateCheck == 0)
						return true;
					
					// A last error of SCARD_W_WRONG_CHV or 0 counts as a wrong PIN: the stored
					// password is cleared and the loop asks again. Any other error is printed and
					// thrown.
					if(Native.getLastError() == SCARD_W_WRONG_CHV || Native.getLastError() == 0) {
						passwordHandler.clearPassword(prevCertInfo);
					} else {
						System.out.println(STRINGS[50] + Integer.toHexString(Native.getLastError()));
						throw new ProviderException(STRINGS[55] + Integer.toHexString(Native.getLastError()));					
					}
				}
				else {
					statusRead = RSAdvapi32.INSTANCE.CryptSetProvParam(phProv.getValue(), patternPin, pbNewPIN, 0);
					if (statusRead) {
						return true;
					}
					// wrong PIN: clear it and ask again
					if(Native.getLastError() == SCARD_W_WRONG_CHV) {
						passwordHandler.clearPassword(prevCertInfo);
					} else {
						System.out.println(STRINGS[14] + Integer.toHexString(Native.getLastError()));
						throw new ProviderException(STRINGS[5] + Integer.toHexString(Native.getLastError()));						
					}
				}
				
				pin_err = true;
			}
		}
	}

	/**
	 * Key generation, certificate requests and key decryption are not offered by this provider;
	 * each throws a ProviderException with a message from STRINGS.
	 */
	@Override
	public ProviderSettings generateKey(final KeyCertInfo toInfo, final PasswordContainer passwordHandler)
			throws ProviderException, PasswordException {
		throw new ProviderException(STRINGS[7]);
	}

	@Override
	public ProviderSettings createCertRequest(final KeyCertInfo toInfo, final PasswordContainer passwordHandler)
			throws ProviderException, PasswordException, CodedException {
		throw new ProviderException(STRINGS[10]);
	}

	/**
	 * Fixed answers: the provider reports itself as not hardware, always finds a card, always uses
	 * close-session mode and assumes a private key exists.
	 */
	@Override
	public boolean isHardware() {
		return false;
	}

	@Override
	public boolean isCardInReader() throws ProviderException, IOException {
		return true;
	}

	/**
	 * Returns a new builder without querying any device.
	 */
	@Override
	public TokenRequestBuilder checkDevice() {
		return new TokenRequestBuilder();
	}

	@Override
	public byte[] decryptKey(final byte[] key, final KeyCertInfo keyCertInfo, final PasswordContainer passwordHandler)
			throws ProviderException, PasswordException {
		throw new ProviderException(STRINGS[10]);
	}

	@Override
	public String getLibraryName() {
		return STRINGS[58];
	}

	@Override
	public boolean isCloseSessionMode() {
		return true;
	}

	/**
	 * The value is ignored, so isCloseSessionMode stays true.
	 */
	@Override
	public void setCloseSessionMode(final boolean value) {

	}

	@Override
	public boolean hasPrivateKey(KeyCertInfo certInfo) {
		return true;
	}

	/**
	 * Identifiers passed directly to native calls. SCARD_W_WRONG_CHV is compared with
	 * Native.getLastError() in logIn, and CRYPT_SILENT and MICROSOFT_ENH_RSA_AES_PROV_TYPE are
	 * used when reacquiring a context in signData.
	 */
	private static final int SCARD_W_WRONG_CHV = 0x8010006B;
	private static final int CERT_KEY_PROV_INFO_PROP_ID = 2;
	private static final long HP_HASHVAL = 2;
	private static final long CALG_SHA_256 = 32780;
	private static final long CALG_SHA_384 = 32781;
	private static final long CALG_SHA_512 = 32782;
	private static final long HASH_PARAMETER = 32772;
	private static final int CRYPT_SILENT = 64;
	private static final int MICROSOFT_ENH_RSA_AES_PROV_TYPE = 24;

	/**
	 * Manual run: hashes an empty message, opens the provider, lists keys and signs with the first
	 * whose issuer contains STRINGS[60], supplying the fixed password from STRINGS[65].
	 */
	public static void main(final String[] args) throws Exception {
		final byte[] toSign = {};
		final PublicProvider pBuildProvider = new PublicProvider();
		final byte[] bDataToSign = pBuildProvider.hashMessage(toSign, SupportedDigestAlgorithm.SHA512);
		final CAPIProvider capi = new CAPIProvider();
		capi.open();
		KeyCertInfo prevCertInfo = null;
		for (final KeyCertInfo handle : capi.getKeyCertList()) {
			System.out.println(STRINGS[27] + handle.getSubjectName().getFullRFC2253());
			if (handle.getIssuerName().getFullRFC2253().contains(STRINGS[60])) {
				System.out.println(STRINGS[3] + handle.getCommonName() + STRINGS[13] + handle.getExtendedIssuer());
				prevCertInfo = handle;
				capi.signData(bDataToSign, SupportedDigestAlgorithm.SHA256, prevCertInfo,
						new PasswordContainer(new PasswordHandler(STRINGS[65].toCharArray())));
				break;
			}
		}
	}
}
