package pl.com.galmelix.crypto.provider.hardware;

import com.sun.jna.Function;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.WString;
import com.sun.jna.platform.win32.WinCrypt;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.win32.W32APITypeMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.cert.issue.CertPasswordHandler;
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
import pl.com.galmelix.crypto.provider.toolkit.TokenExport;

public class CAPIProvider implements CryptoProvider {

	NativeLibrary crypt32;
	NativeLibrary ncrypt32;
	NativeLibrary advapi32;

	private static final String[] decodedStrings;
	private static String name;

	protected ArrayList<KeyCertInfo> keyCertList;

	public static NativeLibrary bcrypt;

	public CAPIProvider() {
		crypt32 = NativeLibrary.getInstance(decodedStrings[42]);
		ncrypt32 = NativeLibrary.getInstance(decodedStrings[63]);
		advapi32 = NativeLibrary.getInstance(decodedStrings[58]);
		keyCertList = new ArrayList<KeyCertInfo>();
	}

	public static String getName() {
		return name;
	}

	public static byte[] reverseByteArray(byte[] array) {
		byte[] ret = new byte[array.length];
		for (int i = 0; i < array.length; i++)
			ret[i] = array[array.length - 1 - i];
		return ret;
	}

	@Override
	public void close() throws ProviderException {
	}

	@Override
	public void open() throws ProviderException, IOException {
		keyCertList.clear();
	}

	@Structure.FieldOrder({ "pwszContainerName", "pwszProvName", "dwProvType", "dwFlags", "cProvParam",
			"rgProvParam", "dwKeySpec" })
	public static class CRYPT_KEY_PROV_INFO extends Structure {

		public static class ByReference extends CRYPT_KEY_PROV_INFO implements Structure.ByReference {
			public ByReference(Pointer memory) {
				super(memory);
			}
		}

		public CRYPT_KEY_PROV_INFO() {
			super(W32APITypeMapper.UNICODE);
		}

		public CRYPT_KEY_PROV_INFO(Pointer memory) {
			super(memory, Structure.ALIGN_DEFAULT, W32APITypeMapper.UNICODE);
			read();
		}

		/**
		 * Null-terminated Unicode string that contains the name of the key container.
		 * When this member is not a container name, it can be NULL. The <b>dwFlags</b>
		 * member should include CRYPT_MACHINE_KEYSET to specify that the key container
		 * is a machine key set. When this is the case, dwFlags should also include
		 * CRYPT_VERIFYCONTEXT.
		 */
		public String pwszContainerName;

		/**
		 * Pointer to a null-terminated Unicode string that represents the name of a
		 * cryptographic service provider (CSP). This parameter can be set to NULL to
		 * use the default provider.
		 * 
		 * CRYPT_KEY_PROV_INFO contains this data.
		 */
		public String pwszProvName;

		/**
		 * <sdk>wincrypt.h</sdk>
		 * {@link WinCrypt#PROV_RSA_FULL PROV_RSA_FULL}
		 * {@link WinCrypt#PROV_RSA_SIG PROV_RSA_SIG}
		 * {@link WinCrypt#PROV_DSS PROV_DSS}
		 * {@link WinCrypt#PROV_FORTEZZA PROV_FORTEZZA}
		 * {@link WinCrypt#PROV_MS_EXCHANGE PROV_MS_EXCHANGE}
		 * {@link WinCrypt#PROV_SSL PROV_SSL}
		 * {@link WinCrypt#PROV_RSA_SCHANNEL PROV_RSA_SCHANNEL}
		 * {@link WinCrypt#PROV_DSS_DH PROV_DSS_DH}
		 * {@link WinCrypt#PROV_EC_ECDSA_SIG PROV_EC_ECDSA_SIG}
		 * {@link WinCrypt#PROV_EC_ECNRA_SIG PROV_EC_ECNRA_SIG}
		 * {@link WinCrypt#PROV_EC_ECDSA_FULL PROV_EC_ECDSA_FULL}
		 * {@link WinCrypt#PROV_EC_ECNRA_FULL PROV_EC_ECNRA_FULL}
		 * {@link WinCrypt#PROV_DH_SCHANNEL PROV_DH_SCHANNEL}
		 * {@link WinCrypt#PROV_SPYRUS_LYNKS PROV_SPYRUS_LYNKS}
		 * {@link WinCrypt#PROV_RNG PROV_RNG}
		 * {@link WinCrypt#PROV_INTEL_SEC PROV_INTEL_SEC}
		 * {@link WinCrypt#PROV_REPLACE_OWF PROV_REPLACE_OWF}
		 * {@link WinCrypt#PROV_RSA_AES PROV_RSA_AES}
		 */
		public int dwProvType;

		/**
		 * Flags that indicate the key container access options. This is a combination
		 * of bitmasks, as defined in the CryptAcquireContext function.
		 * 
		 * {@link WinCrypt#CRYPT_MACHINE_KEYSET CRYPT_MACHINE_KEYSET}
		 * {@link WinCrypt#CRYPT_SILENT CRYPT_SILENT}
		 * {@link WinCrypt#CRYPT_VERIFYCONTEXT CRYPT_VERIFYCONTEXT}
		 */
		public int dwFlags;

		/**
		 * The number of elements in the <b>rgProvParam</b> array. Can be zero.
		 */
		public int cProvParam;

		/**
		 * Pointer to an array of {@link WinCrypt#CRYPT_KEY_PROV_PARAM} structures
		 * that is cProvParam in length. This member can be NULL.
		 */
		public Pointer rgProvParam;

		/**
		 * A {@link WinDef.DWORD DWORD} flag that specifies the key
		 * specification. This member can be one of the following values:
		 * 
		 * {@link WinCrypt#AT_KEYEXCHANGE AT_KEYEXCHANGE}
		 * 
		 * {@link WinCrypt#AT_SIGNATURE AT_SIGNATURE}
		 */
		public int dwKeySpec;

		public WinCrypt.CRYPT_KEY_PROV_PARAM[] getProvParams() {
			WinCrypt.CRYPT_KEY_PROV_PARAM[] params = new WinCrypt.CRYPT_KEY_PROV_PARAM[cProvParam];
			for (int i = 0; i < params.length; i++) {
				params[i] = Structure.newInstance(WinCrypt.CRYPT_KEY_PROV_PARAM.class,
						rgProvParam.getPointer(i * Native.POINTER_SIZE));
				params[i].read();
			}
			return params;

		}

	}

	@Override
	public List<KeyCertInfo> getKeyCertList() throws ProviderException {
		List<KeyCertInfo> certList = new ArrayList<KeyCertInfo>();
		KeyCertInfo keyCertInfo;
		WinCrypt.CERT_CONTEXT.ByReference pPrevCertContext = null;
		WinCrypt.HCERTSTORE hCertStoreRef = RSCrypt32.INSTANCE.CertOpenSystemStore(Pointer.NULL, decodedStrings[51]);
		boolean isOpen = false;
		try {
			while ((pPrevCertContext = RSCrypt32.INSTANCE.CertEnumCertificatesInStore(hCertStoreRef,
					pPrevCertContext)) != null) {
				keyCertInfo = new KeyCertInfo();
				// certificates without extensions are skipped
				if (pPrevCertContext.pCertInfo.cExtension <= 0)
					continue;
				try {
					keyCertInfo.setCert(pPrevCertContext.pbCertEncoded.getByteArray(0, pPrevCertContext.cbCertEncoded));
					System.out.println(decodedStrings[2]
							+ keyCertInfo.getExtendedSubject() + decodedStrings[62] + keyCertInfo.getExtendedIssuer());
				} catch (Exception e) {
					e.printStackTrace();
				}

				IntByReference pcbData = new IntByReference(0);
				Function CertGetCertificateContextPropertyProc = crypt32
						.getFunction(decodedStrings[56]);
				Long res;
				res = CertGetCertificateContextPropertyProc.invokeLong(new Object[] { pPrevCertContext,
						2, Pointer.NULL, pcbData });
				if (res > 0) {
					Memory Data = new Memory(pcbData.getValue());
					res = CertGetCertificateContextPropertyProc.invokeLong(
							new Object[] { pPrevCertContext, 2, Data, pcbData });
					CRYPT_KEY_PROV_INFO.ByReference CKPI = new CRYPT_KEY_PROV_INFO.ByReference(Data);
					int capiImpType = 0;
					if (res > 0) {
						PointerByReference provHandle = new PointerByReference();

						boolean res2;
						if (CKPI.dwKeySpec == 0) {
							NativeLibrary ncrypt32 = this.ncrypt32;
							Function NCryptOpenStorageProviderProc = ncrypt32
									.getFunction(decodedStrings[59]);
							provHandle = new PointerByReference();
							Long retcode = NCryptOpenStorageProviderProc
									.invokeLong(new Object[] { provHandle, CKPI.pwszProvName, 0 });

							if (retcode > 0) {
								PointerByReference key = new PointerByReference();
								ncrypt32 = this.ncrypt32;
								Function NCryptOpenKeyProc = ncrypt32.getFunction(decodedStrings[38]);
								retcode = NCryptOpenKeyProc
										.invokeLong(new Object[] { provHandle, key, CKPI.pwszContainerName, 0, 0 });
								if (retcode > 0) {

									keyCertInfo.setCapiProviderName(CKPI.pwszProvName);
									keyCertInfo.setCapiContainerName(CKPI.pwszContainerName);
									keyCertInfo.setCapiProviderType(CKPI.dwProvType);
									keyCertInfo.setCapiKeySpec(CKPI.dwKeySpec);
									keyCertInfo.setPrivateProvider(this);
									keyCertInfo.setCertOrigin(decodedStrings[22]);
									certList.add(keyCertInfo);
								}
							}
						} else if (RSAdvapi32.INSTANCE.CryptAcquireContextA(provHandle, CKPI.pwszContainerName,
								CKPI.pwszProvName, CKPI.dwProvType, 64)) {
							byte[] bb = null;
							IntByReference refCapiImpType = new IntByReference(0);
							// parameter 3 reads the implementation type of the provider
							res2 = RSAdvapi32.INSTANCE.CryptGetProvParam(provHandle.getValue(), 3, bb,
									refCapiImpType, 0);
							if (res2) {
								bb = new byte[refCapiImpType.getValue()];
								res2 = RSAdvapi32.INSTANCE.CryptGetProvParam(provHandle.getValue(), 3, bb,
										refCapiImpType, 0);
								if (res2)
									capiImpType = bb[0];
							}
							Function CertGetCertificateContextPropertyProc1 = crypt32
									.getFunction(decodedStrings[47]);
							IntByReference refPubKey = new IntByReference(0);
							WinDef.BOOLByReference f = new WinDef.BOOLByReference();
							res = CertGetCertificateContextPropertyProc1.invokeLong(new Object[] { pPrevCertContext,
									0, Pointer.NULL, provHandle, refPubKey, f });
							if (res > 0) {
								if (f.getValue().booleanValue()) {
								}
								keyCertInfo.setCapiProviderName(CKPI.pwszProvName);
								keyCertInfo.setCapiContainerName(CKPI.pwszContainerName);
								keyCertInfo.setCapiProviderType(CKPI.dwProvType);
								keyCertInfo.setCapiKeySpec(CKPI.dwKeySpec);
								keyCertInfo.setPrivateProvider(this);
								keyCertInfo.setCapiImpType(capiImpType);
								keyCertInfo.setCertOrigin(decodedStrings[0]);
								try {
									if (CKPI.dwKeySpec != -1) {
										System.out.println(decodedStrings[9]
												+ keyCertInfo.getExtendedSubject());
										if (keyCertInfo.getKeySize() > 1024
												&& keyCertInfo.getKeyAlgorithm().contains(decodedStrings[57]))
											certList.add(keyCertInfo);
										else
											System.out.println(
													decodedStrings[29]
															+ keyCertInfo.getExtendedIssuer() + decodedStrings[34]
															+ keyCertInfo.getExtendedSubject() + decodedStrings[50]
															+ keyCertInfo.getKeySize() + " " + keyCertInfo.getKeyAlgorithm());
									}
								} catch (Exception e) {
								}
							}
							res2 = RSAdvapi32.INSTANCE.CryptReleaseContext(provHandle.getValue(), 0);
						}
					}
				}
			}
		} catch (Error err) {
			System.out.println(decodedStrings[25]);
			isOpen = RSCrypt32.INSTANCE.CertCloseStore(hCertStoreRef, 0);
			if (!isOpen)
				System.out.println(decodedStrings[52] + Integer.toHexString(Native.getLastError()));
			err.printStackTrace();
		}
		isOpen = RSCrypt32.INSTANCE.CertCloseStore(hCertStoreRef, 0);
		return certList;
	}

	public static List<KeyCertInfo> getCertsFromStore(String store) {
		WinCrypt.HCERTSTORE hCertStoreRef;
		List<KeyCertInfo> certList = new ArrayList<KeyCertInfo>();
		KeyCertInfo keyCertInfo;
		WinCrypt.CERT_CONTEXT.ByReference pPrevCertContext = null;
		hCertStoreRef = RSCrypt32.INSTANCE.CertOpenSystemStore(Pointer.NULL, store);
		boolean isOpen = false;
		if (hCertStoreRef != null) {
			try {
				while ((pPrevCertContext = RSCrypt32.INSTANCE.CertEnumCertificatesInStore(hCertStoreRef,
						pPrevCertContext)) != null) {
					keyCertInfo = new KeyCertInfo();
					try {
						if (pPrevCertContext.pCertInfo.cExtension > 0) {
							keyCertInfo.setCert(
									pPrevCertContext.pbCertEncoded.getByteArray(0, pPrevCertContext.cbCertEncoded));
							certList.add(keyCertInfo);
						}
					} catch (Exception e) {
					}
				}
				isOpen = RSCrypt32.INSTANCE.CertCloseStore(hCertStoreRef, 0);
				if (!isOpen) {
					System.out.println(decodedStrings[8]
							+ Integer.toHexString(Native.getLastError()));
				}
			} catch (Error err) {
				System.out.println(decodedStrings[65] + store);
				isOpen = RSCrypt32.INSTANCE.CertCloseStore(hCertStoreRef, 0);
				if (!isOpen) {
					System.out.println(decodedStrings[66]
							+ Integer.toHexString(Native.getLastError()));
				}
				err.printStackTrace();
			}

		} else
			System.out.println(decodedStrings[16]);
		return certList;
	}

	public static String translateError(Long errCode) {
		String err = Long.toHexString(errCode);
		if (err.equalsIgnoreCase(decodedStrings[40]))
			return decodedStrings[23];
		else if (err.equalsIgnoreCase(decodedStrings[3]))
			return decodedStrings[18];
		else if (err.equalsIgnoreCase(decodedStrings[60]))
			return decodedStrings[30];
		else if (err.equalsIgnoreCase(decodedStrings[24]))
			return decodedStrings[48];
		else if (err.equalsIgnoreCase(decodedStrings[36]))
			return decodedStrings[72];
		else if (err.equalsIgnoreCase(decodedStrings[68]))
			return decodedStrings[13];
		else if (err.equalsIgnoreCase(decodedStrings[71]))
			return decodedStrings[28];
		else if (err.equalsIgnoreCase(decodedStrings[21]))
			return decodedStrings[10];
		else
			return err;
	}

	@Override
	public byte[] signData(byte[] dataToSign, SupportedDigestAlgorithm digestAlgorithm, KeyCertInfo keyCertInfo,
			PasswordContainer prc) throws ProviderException, PasswordException, CodedException {
		WinCrypt.HCERTSTORE hCertStoreRef;
		WinCrypt.CERT_CONTEXT.ByReference pPrevCertContext = null;
		try {
			PointerByReference hWCPContextRef = new PointerByReference();
			hCertStoreRef = RSCrypt32.INSTANCE.CertOpenSystemStore(Pointer.NULL, decodedStrings[6]);
			KeyCertInfo keyCertInfo1;
			boolean isFindCert = false;
			while (!isFindCert && ((pPrevCertContext = RSCrypt32.INSTANCE.CertEnumCertificatesInStore(hCertStoreRef,
					pPrevCertContext)) != null)) {
				keyCertInfo1 = new KeyCertInfo();
				try {
					if (pPrevCertContext.pCertInfo.cExtension > 0) {
						keyCertInfo1.setCert(
								pPrevCertContext.pbCertEncoded.getByteArray(0, pPrevCertContext.cbCertEncoded));
						isFindCert = (keyCertInfo1.getExtendedSubject()
								.equalsIgnoreCase(keyCertInfo.getExtendedSubject()));
						if (isFindCert)
							isFindCert = (keyCertInfo1.getExtendedIssuer()
									.equalsIgnoreCase(keyCertInfo.getExtendedIssuer()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			boolean isCryptAcquire;
			if (keyCertInfo.getCapiKeySpec() == 0) {
				Function NCryptOpenStorageProviderProc = ncrypt32.getFunction(decodedStrings[5]);
				hWCPContextRef = new PointerByReference();
				Long res = NCryptOpenStorageProviderProc
						.invokeLong(new Object[] { hWCPContextRef, new WString(keyCertInfo.getCapiProviderName()), 0 });
				if (res != 0) {
					System.err.println(decodedStrings[73] + translateError(res));
					return null;
				} else {
					PointerByReference key = new PointerByReference();
					Function NCryptOpenKeyProc = ncrypt32.getFunction(decodedStrings[32]);
					res = NCryptOpenKeyProc.invokeLong(
							new Object[] { hWCPContextRef.getValue(), key, new WString(keyCertInfo.getCapiContainerName()), 0, 0 });

					if (res == 0) {
						if (keyCertInfo.getCapiImpType() != 2 && keyCertInfo.getCapiImpType() != 11) {
							logIn(key, keyCertInfo, prc);
						}

						IntByReference capiImpType = new IntByReference();
						Function NCryptSignHashProc = ncrypt32.getFunction(decodedStrings[54]);
						res = NCryptSignHashProc.invokeLong(new Object[] { key.getValue(), Pointer.NULL, dataToSign,
								dataToSign.length, Pointer.NULL, 0, capiImpType, 0 });

						if (res == 0) {
							Memory SignedData = new Memory(capiImpType.getValue());
							IntByReference Presult = new IntByReference();
							res = NCryptSignHashProc.invokeLong(new Object[] { key.getValue(), Pointer.NULL, dataToSign,
									dataToSign.length, SignedData, 128, Presult, 0 });

							if (res != 0) {
								System.err.println(decodedStrings[43] + translateError(res));
							} else
								return SignedData.getByteArray(0, Presult.getValue());
						} else {
							System.err.println(decodedStrings[61] + translateError(res));
						}
					}
				}
			}

			Function CertGetCertificateContextPropertyProc = crypt32
					.getFunction(decodedStrings[46]);
			IntByReference refPubKey = new IntByReference(0);
			WinDef.BOOLByReference f1 = new WinDef.BOOLByReference();
			Long res = CertGetCertificateContextPropertyProc.invokeLong(new Object[] { pPrevCertContext,
					0, Pointer.NULL, hWCPContextRef, refPubKey, f1 });

			if (res > 0) {
				isCryptAcquire = f1.getValue().booleanValue();
			} else
				throw new ProviderException(decodedStrings[55] + Integer.toHexString(Native.getLastError()));
			PointerByReference key = new PointerByReference();
			res = advapi32.getFunction(decodedStrings[37]).invokeLong(
					new Object[] { hWCPContextRef.getValue(), keyCertInfo.getCapiKeySpec(), key });
			if (res > 0) {
				// create ALG: hash algorithm ids, SHA-1 (0x8004) by default
				WinDef.DWORD hashType = new WinDef.DWORD(32772);
				if (digestAlgorithm == SupportedDigestAlgorithm.SHA256)
					hashType = new WinDef.DWORD(32780);
				else if (digestAlgorithm == SupportedDigestAlgorithm.SHA384)
					hashType = new WinDef.DWORD(32781);
				else if (digestAlgorithm == SupportedDigestAlgorithm.SHA512)
					hashType = new WinDef.DWORD(32782);
				
				PointerByReference hHash = new PointerByReference();
				boolean isHashCreated = (keyCertInfo.getCapiProviderName().contains(decodedStrings[44]))
						? RSAdvapi32.INSTANCE.CryptAcquireContextA(hWCPContextRef,
								keyCertInfo.getCapiContainerName(), decodedStrings[45], 24, 64)
						: true;
				if (isHashCreated) {
					if (keyCertInfo.getCapiImpType() != 2 && keyCertInfo.getCapiImpType() != 11)
						logIn(hWCPContextRef, keyCertInfo, prc);

					isHashCreated = RSAdvapi32.INSTANCE.CryptCreateHash(hWCPContextRef.getValue(), hashType, 0, 0,
							hHash);
				}
				else throw new ProviderException(decodedStrings[53]+Integer.toHexString(Native.getLastError()));

				if (isHashCreated) {
					WinDef.DWORD param = new WinDef.DWORD(2);
					isCryptAcquire = RSAdvapi32.INSTANCE.CryptSetHashParam(hHash.getValue(), param, dataToSign, 0);

					if (!isCryptAcquire)
						throw new ProviderException(decodedStrings[20] + Integer.toHexString(Native.getLastError()));

					// создаём подпись
					IntByReference Psize = new IntByReference(0);
					isCryptAcquire = RSAdvapi32.INSTANCE.CryptSignHashA(hHash.getValue(),
							keyCertInfo.getCapiKeySpec(), null, 0, null, Psize);
					byte[] sign = null;
					if (isCryptAcquire) {
						int abc = Psize.getValue();
						sign = new byte[abc];
						isCryptAcquire = RSAdvapi32.INSTANCE.CryptSignHashA(hHash.getValue(),
								keyCertInfo.getCapiKeySpec(), null, 0, sign, Psize);
						if (isCryptAcquire) {
							isCryptAcquire = RSAdvapi32.INSTANCE.CryptReleaseContext(hWCPContextRef.getValue(), 0);
						} else
							throw new ProviderException(decodedStrings[19] + Integer.toHexString(Native.getLastError()));
					} else
						throw new ProviderException(decodedStrings[31] + Integer.toHexString(Native.getLastError()));
					return reverseByteArray(sign);
				} else {
					throw new ProviderException(decodedStrings[67] + Integer.toHexString(Native.getLastError()));
				}
			} else
				throw new ProviderException(decodedStrings[12] + Integer.toHexString(Native.getLastError()));
		} catch (Error e) {
			System.out.println(decodedStrings[15] + Integer.toHexString(Native.getLastError()));
			e.printStackTrace();
			throw new ProviderException(MessageManager.getMessage(decodedStrings[27]));
		}
	}

	boolean logIn(PointerByReference provHandle, KeyCertInfo keyCertInfo, PasswordContainer prc) throws ProviderException, PasswordException {
		boolean isOK = false;
		int err1M = 0;
		while (!isOK) {
			boolean isCryptAcquire;
			char[] pin = prc.getPassword(keyCertInfo, err1M != 0);
			String pin1 = new String(pin);
			byte[] pin2 = pin1.getBytes();
			// an empty PIN asks for the password again
			if (pin2.length > 0) {
				Memory pPIN = new Memory(pin2.length);
				pPIN.write(0, pin2, 0, pin2.length);
				int flags = 0;

				// PIN parameter of a signature key (33) or an exchange key (32)
				flags = (keyCertInfo.getCapiKeySpec() == 2) ? 33 : 32;
				if (keyCertInfo.getCapiKeySpec() != 0)
					isCryptAcquire = RSAdvapi32.INSTANCE.CryptSetProvParam(provHandle.getValue(), flags, pPIN, 0);
				else {
					Function NCryptSetProperty = ncrypt32.getFunction(decodedStrings[70]);
					Long res = NCryptSetProperty.invokeLong(
							new Object[] { provHandle.getValue(), new WString(decodedStrings[7]), pin, pin.length, 0 });
					if (res == 0)
						return true;
					if (Native.getLastError() == -2146434965 || Native.getLastError() == 0) {
						prc.clearPassword(keyCertInfo);
						err1M = 1;
						continue;
					}
					System.out.println(decodedStrings[41] + Integer.toHexString(Native.getLastError()));
					throw new ProviderException(decodedStrings[26] + Integer.toHexString(Native.getLastError()));
				}
				if (!isCryptAcquire) {
					long capiLastError = Native.getLastError();
					if (capiLastError == -2146434965) {
						prc.clearPassword(keyCertInfo);
						err1M = 1;
					} else {
						System.out.println(decodedStrings[33] + Integer.toHexString(Native.getLastError()));
						throw new ProviderException(decodedStrings[17] + Integer.toHexString(Native.getLastError()));
					}
				} else
					isOK = true;
			}
		}
		return true;
	}

	@Override
	public ProviderSettings generateKey(KeyCertInfo keyCertInfo, PasswordContainer prc)
			throws ProviderException, PasswordException {
		throw new ProviderException(decodedStrings[11]);
	}

	@Override
	public ProviderSettings createCertRequest(KeyCertInfo keyCertInfo, PasswordContainer prc)
			throws ProviderException, PasswordException, CodedException {
		throw new ProviderException(decodedStrings[11]);
	}

	@Override
	public boolean isHardware() {
		return false;
	}

	@Override
	public boolean isCardInReader() throws ProviderException, IOException {
		return true;
	}

	@Override
	public TokenExport checkDevice() {
		return new TokenExport();
	}

	@Override
	public byte[] decryptKey(byte[] keyData, KeyCertInfo keyCertInfo, PasswordContainer prc)
			throws ProviderException, PasswordException {
		throw new ProviderException(decodedStrings[64]);
	}

	@Override
	public String getLibraryName() {
		return decodedStrings[49];
	}

	public static void main(String[] args) throws Exception {
		byte[] aa = new byte[] {};
		byte[] keyServerDigestValue = new PublicProvider().hashMessage(aa, SupportedDigestAlgorithm.SHA512);
		CAPIProvider capiProvider = new CAPIProvider();
		capiProvider.open();
		byte[] aa1 = null;

		List<KeyCertInfo> certlist = capiProvider.getKeyCertList();
		for (KeyCertInfo certInfo : certlist) {
			System.out.println(decodedStrings[4] + certInfo.getSubjectName().asString());
			if (certInfo.getIssuerName().asString().contains(decodedStrings[14])) {
				System.out.println(
						decodedStrings[1] + certInfo.getCommonName() + decodedStrings[39] + certInfo.getExtendedIssuer());

				capiProvider.signData(keyServerDigestValue, SupportedDigestAlgorithm.SHA256, certInfo,
						new PasswordContainer(new CertPasswordHandler(decodedStrings[35].toCharArray())));
				break;
			}
		}
	}

	@Override
	public boolean isCloseSessionMode() {
		return true;
	}

	@Override
	public void setCloseSessionMode(boolean closeSession) {}

	@Override
	public boolean hasPrivateKey(KeyCertInfo certInfo) {
		return true;
	}

	// Decodes the string table of this class from its two encoded blocks.
	static {
		String[] strings = new String[74];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char pieceLength = '\u0007';
		int pos = -1;
		int key = 102;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + pieceLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 111;
					break;
				case 1:
					mask = 65;
					break;
				case 2:
					mask = 125;
					break;
				case 3:
					mask = 59;
					break;
				case 4:
					mask = 109;
					break;
				case 5:
					mask = 104;
					break;
				default:
					mask = 9;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			strings[count++] = new String(chars).intern();
			if ((pos += pieceLength) < encodedLength) {
				pieceLength = encoded.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			lastBlock = true;
			encoded = "";
			encodedLength = encoded.length();
			pieceLength = '\u0012';
			pos = -1;
			key = 60;
		}
		decodedStrings = strings;
		name = decodedStrings[69];
		bcrypt = null;
	}

}
