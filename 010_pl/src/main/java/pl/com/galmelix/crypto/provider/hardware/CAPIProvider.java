/*
 * Implements CryptoProvider on top of the Windows certificate store, reaching CryptoAPI and CNG
 * through JNA. getKeyCertList walks a system store, keeps certificates whose key context can be
 * opened, and records provider, container, key spec and implementation type in each KeyCertInfo.
 * signData finds the same certificate again by subject and issuer and signs a precomputed digest,
 * trying CNG when the key spec is zero and otherwise or afterwards the CryptoAPI path, with logIn
 * supplying the PIN. Native names and messages come from stringTable, filled once in the static
 * initializer. Key generation, request creation and decryption throw.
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

import pl.com.galmelix.cert.signing.CertPasswordHandler;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderSettings;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.KeyGenerationException;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.capi.RSAdvapi32;
import pl.com.galmelix.crypto.provider.capi.RSCrypt32;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.toolkit.TokenEncoder;

public class CAPIProvider implements CryptoProvider {

	/**
	 * Filled by the static block below; lookups use fixed indices, so each one depends on the
	 * exact order in which the loop produces entries.
	 */
	private static final String[] stringTable;

	// the string table is stored encoded and decoded once when the class is loaded
	static {
		// 67 slots cover indices 0 through 66, the highest one used in this class.
		String[] table = new String[67];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 15;
		int key = 113;
		boolean lastBlock = false;
		int pos = -1;
		while (true) {
			pos++;
			// Each pass takes chunkLength characters from pos; after the chunk, the character at
			// the new pos gives the next chunk's length, and the pos++ at the top of the loop
			// steps past that length character.
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				// The mask repeats every seven positions within a chunk, so j=8 uses the same mask
				// as j=1.
				switch (j % 7) {
					case 0:
						mask = 74;
						break;
					case 1:
						mask = 53;
						break;
					case 2:
						mask = 121;
						break;
					case 3:
						mask = 45;
						break;
					case 4:
						mask = 34;
						break;
					case 5:
						mask = 116;
						break;
					default:
						mask = 6;
						break;
				}
				// XOR with key ^ mask is its own inverse; e.g. with key 113 and mask 74, every
				// character at j=0 is flipped by 113^74 = 59.
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			// intern() makes equal entries share one String instance.
			table[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			// lastBlock is set only when the second block starts, so this break fires after the
			// second block's final chunk.
			if (lastBlock) {
				break;
			}
			// The second block has its own first chunk length and key, and pos restarts at -1 so
			// that the next pos++ lands on 0.
			data = "";
			dataLength = data.length();
			chunkLength = 14;
			key = 85;
			lastBlock = true;
			pos = -1;
		}
		stringTable = table;
	}

	/**
	 * Named after their Windows SDK counterparts and passed unchanged to the native calls below.
	 */
	private static final int CERT_KEY_PROV_INFO_PROP_ID = 2;
	private static final int CRYPT_SILENT = 0x40;
	private static final int PP_IMPTYPE = 3;
	private static final int PP_KEYEXCHANGE_PIN = 0x20;
	private static final int PP_SIGNATURE_PIN = 0x21;
	private static final int AT_SIGNATURE = 2;
	private static final int PROV_RSA_AES = 24;
	private static final int HP_HASHVAL = 2;
	private static final int CALG_SHA1 = 0x8004;
	private static final int CALG_SHA_256 = 0x800c;
	private static final int CALG_SHA_384 = 0x800d;
	private static final int CALG_SHA_512 = 0x800e;

	/**
	 * Instance fields, so every new CAPIProvider looks these libraries up; a library that cannot
	 * be loaded makes the constructor fail.
	 */
	NativeLibrary crypt32 = NativeLibrary.getInstance(stringTable[53]);
	NativeLibrary ncrypt32 = NativeLibrary.getInstance(stringTable[48]);
	NativeLibrary advapi32 = NativeLibrary.getInstance(stringTable[35]);
	
	private static String name = stringTable[59];
	public static NativeLibrary bcrypt;
	
	public static String getName() {
		return name;
	}

	/**
	 * Cleared by open(); getKeyCertList builds and returns its own list and does not fill this
	 * one.
	 */
	protected ArrayList<KeyCertInfo> keyCertList;

    public CAPIProvider() {
        keyCertList = new ArrayList<>();
    }
	
	/**
	 * Returns a new array with the bytes in reverse order and leaves d unchanged, e.g. {1,2,3}
	 * becomes {3,2,1}; an empty array gives an empty array.
	 */
	public static byte[] reverseByteArray(byte[] d) {
		byte[] reversed = new byte[d.length];
		for (int i = 0; i < d.length; i++) {
			reversed[i] = d[d.length - 1 - i];
		}
		return reversed;
	}

	@Override
	public void close() throws ProviderException {
	}

	@Override
	public void open() throws ProviderException, IOException {
		this.keyCertList.clear();
	}

	@Override
	public List<KeyCertInfo> getKeyCertList() throws ProviderException {

		List<KeyCertInfo> result = new ArrayList<KeyCertInfo>();

		WinCrypt.CERT_CONTEXT.ByReference cert = null;
		
		// Candidates come from the system store named by stringTable[62].
		WinCrypt.HCERTSTORE store = RSCrypt32.library.CertOpenSystemStore(Pointer.NULL, stringTable[62]);
		// Passing the previous context back to the enumeration advances to the next certificate;
		// the loop ends when null comes back.
		while ((cert = RSCrypt32.library.CertEnumCertificatesInStore(store,
				cert)) != null) {
			KeyCertInfo item = new KeyCertInfo();
			// Certificates without any extension are skipped.
			if(cert.pCertInfo.cExtension > 0) {

				try {
					// A failure here is only printed; the key checks below still run for this
					// certificate.
					item.setCert(cert.pbCertEncoded.getByteArray(0,
							cert.cbCertEncoded));
					System.out.println(stringTable[1]+item.getExtendedSubject()+stringTable[8]+item.getExtendedIssuer());
				} catch (
						Exception e2) {
					// failed to read cert.
					e2.printStackTrace();
				}

				
				IntByReference ref = new IntByReference(0);

				Function getProvParam = crypt32.getFunction(stringTable[19]);
				// Two-call size query: the first call passes a null buffer so ref receives the
				// needed byte count, and the second fills a buffer of that size; a positive return
				// counts as success.
				Long errOp = getProvParam.invokeLong(new Object[] { cert,
						CERT_KEY_PROV_INFO_PROP_ID, Pointer.NULL, ref });

				if (errOp > 0) {
					Memory m = new Memory(ref.getValue());
					errOp = getProvParam.invokeLong(new Object[] { cert,
							CERT_KEY_PROV_INFO_PROP_ID, m, ref });
					// The pointer constructor reads the native record out of m at once, so its
					// strings and numbers are ready for the checks below.
					CAPIProvider$CRYPT_KEY_PROV_INFO provKeyInfo = new CAPIProvider$CRYPT_KEY_PROV_INFO$ByReference(
							m);

					// Stays 0 unless the implementation type query below succeeds.
					int implementationType = 0;

					if (errOp > 0) {
						PointerByReference phProv = new PointerByReference();

						boolean status = false;

						// A key spec of zero is handled as a CNG key; any other value goes through
						// CryptAcquireContextA.
						if(provKeyInfo.dwKeySpec == 0) {
							// provider is CNG
							Function NCryptOpenStorageProvider = ncrypt32
									.getFunction(stringTable[36]);
							phProv = new PointerByReference();

							PointerByReference phKey;

							// The CNG provider is opened by provider name and the key by container
							// name; the item is added only when both calls return a positive value
							// and the issuer and subject names resolve.
							errOp = NCryptOpenStorageProvider
									.invokeLong(new Object[] { phProv,
											provKeyInfo.pwszProvName, 0 });

							if (errOp > 0) {

								phKey = new PointerByReference();
								// Open a container
								Function NCryptOpenKey = ncrypt32
										.getFunction(stringTable[61]);
								errOp = NCryptOpenKey.invokeLong(
										new Object[] { phProv, phKey,
												provKeyInfo.pwszContainerName,
												0, 0 });

								if (errOp > 0) {
									item.setCapiProviderName(provKeyInfo.pwszProvName);
									item.setCapiContainerName(provKeyInfo.pwszContainerName);
									item.setCapiProviderType(provKeyInfo.dwProvType);
									item.setCapiKeySpec(provKeyInfo.dwKeySpec);
									item.setPrivateProvider(this);
									// The origin tag set here differs from the one set on the
									// CryptoAPI path below (stringTable[33]).
									item.setCertOrigin(stringTable[15]);
									
									try {
										if((item.getIssuerName().getValue() != null) && (item.getSubjectName().getValue() != null)) {
											result.add(item);
										}
									} catch(Exception e) {
										// Any failure while reading the names is printed and the
										// item is dropped.
										e.printStackTrace();
									}
								}
							}
						} else {
							
							// CRYPT_SILENT keeps acquisition from showing any user interface; the
							// returned flag decides whether the block below runs, and the CNG
							// branch, which leaves status false, never reaches it.
							status = RSAdvapi32.library.CryptAcquireContextA(
									phProv, provKeyInfo.pwszContainerName,
									provKeyInfo.pwszProvName, provKeyInfo.dwProvType,
									CRYPT_SILENT);

						}

						// Code above just verifies the availability by
						// opening a context

						if (status) {
							byte[] prov_Result = null;

							IntByReference refCount = new IntByReference(0);
							// Same size-then-fetch pattern: a null buffer asks for the length of
							// the PP_IMPTYPE value, then the first byte of the filled buffer
							// becomes implementationType.
							status = RSAdvapi32.library
									.CryptGetProvParam(phProv.getValue(),
											PP_IMPTYPE, prov_Result,
											refCount, 0);

							if (status) {
								byte[] p = new byte[refCount.getValue()];
								status = RSAdvapi32.library
										.CryptGetProvParam(phProv.getValue(),
												PP_IMPTYPE, p,
												refCount, 0);

								if (status)
									implementationType = p[0];
							}

							Function CertGetCertificateContextProperty = crypt32
									.getFunction(stringTable[37]);

							ref = new IntByReference(0);
							WinDef.BOOLByReference status2 = new WinDef.BOOLByReference();

							// phProv, ref and status2 are passed by reference for the native call
							// to fill; only a positive return leads to recording the item.
							errOp = CertGetCertificateContextProperty
									.invokeLong(new Object[] { cert,
											0,
											Pointer.NULL, phProv, ref,
											status2 });

							if (errOp > 0) {

								if (status2.getValue().booleanValue()) {
								}
								item.setCapiProviderName(provKeyInfo.pwszProvName);
								item.setCapiContainerName(provKeyInfo.pwszContainerName);
								item.setCapiProviderType(provKeyInfo.dwProvType);
								item.setCapiKeySpec(provKeyInfo.dwKeySpec);
								item.setPrivateProvider(this);
								item.setCapiImpType(implementationType);
								item.setCertOrigin(stringTable[33]);

								try {
									// Beyond a key spec other than -1 and resolvable names, the
									// key size must be above 1024 and the algorithm name must
									// contain stringTable[4]; e.g. a key size of exactly 1024 is
									// logged and skipped. Any exception in this block drops the
									// item silently.
									if (provKeyInfo.dwKeySpec != -1) {
										System.out.println(stringTable[66] + item.getExtendedSubject());
										if((item.getIssuerName().getValue() != null) && (item.getSubjectName().getValue() != null) && (item.getKeySize() > 1024)
												&& item.getKeyAlgorithm().contains(stringTable[4])) {
											result.add(item);
										} else {
											System.out.println(stringTable[12]+item.getExtendedIssuer()+stringTable[11]+item.getExtendedSubject()+stringTable[27]+item.getKeySize()+" "+item.getKeyAlgorithm());
										}
									}
								} catch(Exception e) {
                                }
							}

							// The acquired context is released once per certificate after the
							// checks, whether or not the item was kept.
							status = RSAdvapi32.library.CryptReleaseContext(
									phProv.getValue(), 0);
						}
					}
				}
			}
		}
		RSCrypt32.library.CertCloseStore(store, 0);

		return result;
	}

	/**
	 * Returns every certificate in the named system store that has at least one extension and
	 * whose encoding setCert accepts, without any key check; parse failures are dropped silently.
	 */
	public static List<KeyCertInfo> getCertsFromStore(String storeName) {

		List<KeyCertInfo> result = new ArrayList<KeyCertInfo>();
	
		WinCrypt.CERT_CONTEXT.ByReference cert = null;
	
		WinCrypt.HCERTSTORE store = RSCrypt32.library.CertOpenSystemStore(Pointer.NULL, storeName);
		
		while ((cert = RSCrypt32.library.CertEnumCertificatesInStore(store,
				cert)) != null) {
			KeyCertInfo item = new KeyCertInfo();
			if(cert.pCertInfo.cExtension > 0) {

				try {
					item.setCert(cert.pbCertEncoded.getByteArray(0,
							cert.cbCertEncoded));
					result.add(item);
				} catch (
						Exception e2) {
					// failed to read cert.
				}

			}
		}
	
		// A failed close does not change the result; it only prints the last native error in hex.
		boolean status = RSCrypt32.library.CertCloseStore(store, 0);
		if (!status)
			System.out.println(stringTable[52] + Integer.toHexString(Native.getLastError()));
	
		return result;
	}

	/**
	 * Compares the lowercase hex form of id case-insensitively against table entries and returns
	 * the paired message, or the hex string itself when nothing matches; a negative id prints as
	 * two's complement, e.g. -1 gives ffffffffffffffff.
	 */
	public static String translateError(Long id) {
		String hex = Long.toHexString(id);
		if(hex.equalsIgnoreCase(stringTable[47])) return stringTable[17];
		if(hex.equalsIgnoreCase(stringTable[22])) return stringTable[58];
		if(hex.equalsIgnoreCase(stringTable[43])) return stringTable[10];
		if(hex.equalsIgnoreCase(stringTable[5])) return stringTable[13];
		if(hex.equalsIgnoreCase(stringTable[30])) return stringTable[6];
		if(hex.equalsIgnoreCase(stringTable[45])) return stringTable[40];
		if(hex.equalsIgnoreCase(stringTable[28])) return stringTable[3];
		if(hex.equalsIgnoreCase(stringTable[60])) return stringTable[25];
		return hex;
	}

	/**
	 * keyCertInfo must carry the provider, container, key spec and implementation type recorded by
	 * getKeyCertList. Returns null when the CNG provider cannot be opened, and throws
	 * ProviderException with the last native error in hex on each failing CryptoAPI step.
	 */
	@Override
	public byte[] signData(byte[] data, SupportedDigestAlgorithm algorithm,
			KeyCertInfo keyCertInfo, PasswordContainer passwordContainer) throws ProviderException, PasswordException, KeyGenerationException {

		// hashMessage has computed hash, we need to send it to card for signing
		// 1. find certificate handle

		WinCrypt.CERT_CONTEXT.ByReference cert = null;
		PointerByReference phProv = new PointerByReference();
		// The certificate is looked up again in the store named by stringTable[38], matching
		// extended subject, then issuer, case-insensitively; the break leaves cert on the match.
		WinCrypt.HCERTSTORE store = RSCrypt32.library.CertOpenSystemStore(Pointer.NULL, stringTable[38]);
		while ((cert = RSCrypt32.library.CertEnumCertificatesInStore(store,
				cert)) != null) {
			KeyCertInfo item = new KeyCertInfo();
			
			if(cert.pCertInfo.cExtension > 0) {

				try {
					item.setCert(cert.pbCertEncoded.getByteArray(0,
							cert.cbCertEncoded));
					boolean match = (item.getExtendedSubject().equalsIgnoreCase(keyCertInfo.getExtendedSubject()));
					if(match) {
						match = (item.getExtendedIssuer().equalsIgnoreCase(keyCertInfo.getExtendedIssuer()));
					}
					if(match) {
						break;
					}
				} catch (
						Exception e2) {
					// A certificate that fails to parse is printed and the search goes on.
					e2.printStackTrace();
				}

			}
		}

		// check CAPI or CAPIv2 -> capiKeySpec & !=0 == CAPI
		if(keyCertInfo.getCapiKeySpec() == 0) {

			// CAPI - CNG

			Function NCryptOpenStorageProvider =  ncrypt32.getFunction(stringTable[23]);
			phProv = new PointerByReference();

			PointerByReference phKey;

			// On this path a nonzero status means failure; the error is printed through
			// translateError and null is returned instead of throwing.
			Long errOp = NCryptOpenStorageProvider.invokeLong(new Object[] {
					phProv, new WString(keyCertInfo.getCapiProviderName()), 0 } );

			if (errOp != 0) {
				System.err.println(stringTable[29] + translateError(errOp));

				return null;
			}

			phKey = new PointerByReference();
			// Open a container
			Function NCryptOpenKey =  ncrypt32.getFunction(stringTable[7]);
			errOp =  NCryptOpenKey.invokeLong(new Object[] { phProv.getValue(),
					phKey, new WString(keyCertInfo.getCapiContainerName()), 0, 0 } );

			if (errOp == 0) {
				// Implementation types 2 and 11 skip the PIN prompt; every other value, including
				// 0 when the type was never read, calls logIn first.
				if(keyCertInfo.getCapiImpType() != 2 && keyCertInfo.getCapiImpType() != 11) {
					logIn(phKey, keyCertInfo, passwordContainer);
				}

				Function NCryptSignHash = ncrypt32.getFunction(stringTable[32]);
				IntByReference pcbResult = new IntByReference();
				// The first call passes a null output buffer so pcbResult receives the signature
				// size; the second signs into a buffer of that size, and exactly pcbResult bytes
				// are returned.
				errOp = NCryptSignHash.invokeLong(new Object[] {
						phKey.getValue(), Pointer.NULL, data, data.length, Pointer.NULL, 0, pcbResult, 0 } );
				if(errOp != 0) {
					System.err.println(stringTable[20] + translateError(errOp));

				} else {
					Memory outMem = new Memory(pcbResult.getValue());
					errOp = NCryptSignHash.invokeLong(new Object[] {
							phKey.getValue(), Pointer.NULL, data, data.length,
							outMem, 128, pcbResult, 0 } );
					if(errOp != 0) {
						System.err.println(stringTable[56] + translateError(errOp));

					} else {
						return outMem.getByteArray(0, pcbResult.getValue());
					}
				}
			}
			// when the CNG key cannot be used, continue with the CAPI path below
		}

		// CAPIv2

		Function CertGetCertificateContextProperty = crypt32.getFunction(stringTable[63]);

		IntByReference ref = new IntByReference(0);
		WinDef.BOOLByReference status2 = new WinDef.BOOLByReference();

		// Fills phProv and status2 for the certificate found above; a non-positive return throws
		// with the last native error.
		Long errOp = CertGetCertificateContextProperty.invokeLong(new Object[] { cert,
				0, Pointer.NULL, phProv, ref,
				status2 } );

		boolean status = false;

		if (errOp > 0) {
			status = status2.getValue().booleanValue();
		} else {
			throw new ProviderException(stringTable[16] + Integer.toHexString(Native.getLastError()));
		}

		boolean capiV2 = status;

		PointerByReference phkey2 = new PointerByReference();
		// get key

		Function NCryptGetKeyHandleParam = advapi32.getFunction(stringTable[55]);

		// Looks up the key for the stored key spec through phProv; only a positive return leads to
		// signing, otherwise the final throw is reached.
		errOp = NCryptGetKeyHandleParam.invokeLong(new Object[] { phProv.getValue(), keyCertInfo.getCapiKeySpec(), phkey2 } );

		if (errOp > 0) {

			// SHA1 is the default; SHA256, SHA384 and SHA512 map to their CALG ids, e.g. SHA384
			// selects 0x800d, and any other algorithm stays SHA1.
			WinDef.DWORD calgorithm = new WinDef.DWORD(CALG_SHA1);

			if(algorithm == SupportedDigestAlgorithm.SHA256) {
				calgorithm = new WinDef.DWORD(CALG_SHA_256);
			} else if(algorithm == SupportedDigestAlgorithm.SHA384) {
				calgorithm = new WinDef.DWORD(CALG_SHA_384);
			} else if(algorithm == SupportedDigestAlgorithm.SHA512) {
				calgorithm = new WinDef.DWORD(CALG_SHA_512);
			}

			PointerByReference phHash = new PointerByReference();

			// When the provider name contains stringTable[18], the context is reacquired for the
			// same container under the stringTable[39] provider with PROV_RSA_AES, replacing the
			// handle in phProv before hashing.
			if(keyCertInfo.getCapiProviderName().contains(stringTable[18])) {
				if(!RSAdvapi32.library.CryptAcquireContextA(phProv, keyCertInfo.getCapiContainerName(),
						stringTable[39], PROV_RSA_AES,
						CRYPT_SILENT)) {
					throw new ProviderException(stringTable[26] + Integer.toHexString(Native.getLastError()));
				}
			}

			if(keyCertInfo.getCapiImpType() != 2 && keyCertInfo.getCapiImpType() != 11) {
				logIn(phProv, keyCertInfo, passwordContainer);
			}

			// The hash object is built on whatever context phProv holds after the step above.
			status = RSAdvapi32.library.CryptCreateHash(
					phProv.getValue(), calgorithm, 0, 0, phHash);

			if (status) {
				WinDef.DWORD hashSize = new WinDef.DWORD(
						HP_HASHVAL);
				// HP_HASHVAL installs data as the finished hash value instead of hashing it, so
				// data must be a digest of the algorithm chosen above.
				status = RSAdvapi32.library.CryptSetHashParam(
						phHash.getValue(), hashSize, data, 0);

				if (status) {

					IntByReference sigLength = new IntByReference(0);
					// Size-then-fetch again: a null buffer returns the signature length in
					// sigLength, then a byte array of that size receives the signature.
					status = RSAdvapi32.library.CryptSignHashA(phHash.getValue(),
							keyCertInfo.getCapiKeySpec(), null, 0, null, sigLength);

					if(!status) {
						throw new ProviderException(stringTable[50] + Integer.toHexString(Native.getLastError()));
					}

					byte[] sig = new byte[sigLength.getValue()];
					status = RSAdvapi32.library.CryptSignHashA(phHash.getValue(),
							keyCertInfo.getCapiKeySpec(), null, 0, sig, sigLength);

					if(status) {
						// The provider context is released only on this success path, just before
						// returning.
						status = RSAdvapi32.library.CryptReleaseContext(phProv.getValue(), 0);
						// signature is returned in reversed byte order
						return reverseByteArray(sig);
					} else {

						throw new ProviderException(stringTable[42] + Integer.toHexString(Native.getLastError()));

					}
				}
				// Reached when CryptSetHashParam fails.
				throw new ProviderException(stringTable[31] + Integer.toHexString(Native.getLastError()));
			}
			// Reached when CryptCreateHash fails.
			throw new ProviderException(stringTable[21] + Integer.toHexString(Native.getLastError()));
		}
		
		// Reached when the key lookup on phProv does not return a positive value.
		throw new ProviderException(stringTable[2] + Integer.toHexString(Native.getLastError()));
	}
	
	/**
	 * Prompts for the PIN and presents it to the given handle until it is accepted, then returns
	 * true; it never returns false. After a rejected PIN the stored password is cleared and the
	 * next prompt gets repeat=true, while any other error throws ProviderException.
	 */
	boolean logIn(PointerByReference operationHandle, KeyCertInfo keyCertInfo, PasswordContainer passwordContainer) throws ProviderException, PasswordException {
		
		boolean repeat = false;

		while (true) {

			char[] pass = passwordContainer.getPassword(keyCertInfo, repeat);
			String trim = new String(pass);

			// getBytes() uses the platform default charset, so the PIN bytes depend on it; an
			// empty password sends nothing and the loop prompts again with the same repeat flag.
			byte[] b = trim.getBytes();

			if (b.length > 0) {

				Memory ptr = new Memory(b.length);

				ptr.write(0, b, 0, b.length);

				// Key spec AT_SIGNATURE selects the signature PIN parameter, any other spec the
				// key exchange PIN; only the CryptoAPI branch uses it.
				int pinParam = PP_KEYEXCHANGE_PIN;
				if (keyCertInfo.getCapiKeySpec() == AT_SIGNATURE)
					pinParam = PP_SIGNATURE_PIN;

				int lastError = 0;

				if (keyCertInfo.getCapiKeySpec() == 0) {
					// CNG key: pass the PIN as a key property
					Function NCryptSetProperty =  ncrypt32.getFunction(stringTable[44]);
					// The CNG branch passes the char array itself with its length in chars rather
					// than the byte buffer; a zero return means the PIN was accepted.
					Long errOp = NCryptSetProperty.invokeLong(new Object[] {
							operationHandle.getValue(), new WString(stringTable[54]), pass, pass.length, 0 } );
					if(errOp == 0) {
						// logged into card
						return true;
					}
					lastError = Native.getLastError();
					// Besides the listed code, a last error of 0 is also treated as a rejected PIN
					// and retried.
					if(lastError == -2146434965 || Native.getLastError() == 0) //0x8010006b
					{
						passwordContainer.clearPassword(keyCertInfo);
						repeat = true;

					} else {
						System.out.println(stringTable[64]+Integer.toHexString(Native.getLastError()));
						
						throw new ProviderException(stringTable[51]+Integer.toHexString(Native.getLastError()));
					}
				} else {
					// The CryptoAPI branch passes the PIN from native memory ptr under pinParam.
					boolean statusSet = RSAdvapi32.library.CryptSetProvParam(operationHandle.getValue(),
							pinParam, ptr, 0);
					if (statusSet) {
						// logged into card
						return true;
					}
					lastError = Native.getLastError();
					if(lastError == -2146434965) //0x8010006b
					{
						passwordContainer.clearPassword(keyCertInfo);
						repeat = true;

					} else {
						System.out.println(stringTable[34]+Integer.toHexString(Native.getLastError()));
						throw new ProviderException(stringTable[49]+Integer.toHexString(Native.getLastError()));
					}
				}
			}
		}
	}

	/**
	 * Key generation and certificate requests are not offered by this provider; both methods
	 * always throw.
	 */
	@Override
	public ProviderSettings generateKey(KeyCertInfo keyCertInfo,
			PasswordContainer passwordContainer) throws ProviderException, PasswordException {
		throw new ProviderException(stringTable[46]);	
	}

	@Override
	public ProviderSettings createCertRequest(KeyCertInfo keyCertInfo,
			PasswordContainer passwordContainer) throws ProviderException, PasswordException, KeyGenerationException {
		throw new ProviderException(stringTable[46]);
	}

	@Override
	public boolean isHardware() {
		return false;
	}

	/**
	 * Always true; no reader is queried.
	 */
	@Override
	public boolean isCardInReader() throws ProviderException, IOException {
		return true;
	}

	@Override
	public TokenEncoder checkDevice() {
		return new TokenEncoder();
	}

	/**
	 * Always throws; this provider does not decrypt keys.
	 */
	@Override
	public byte[] decryptKey(byte[] key, KeyCertInfo keyCertInfo,
			PasswordContainer passwordContainer) throws ProviderException, PasswordException {
		throw new ProviderException(stringTable[0]);
	}

	@Override
	public String getLibraryName() {
		return stringTable[9];
	}

	@Override
	public boolean isCloseSessionMode() {
		return true;
	}

	/**
	 * The argument is ignored, and isCloseSessionMode stays true.
	 */
	@Override
	public void setCloseSessionMode(boolean closeSessionMode) {
		
	}

	/**
	 * Returns true for every input without looking at the store.
	 */
	@Override
	public boolean hasPrivateKey(KeyCertInfo keyCertInfo) {
		return true;
		
	}
	
	/**
	 * Manual run: hashes an empty message with SHA512, prints each certificate getKeyCertList
	 * finds, and signs with the first whose issuer name contains stringTable[24], using a password
	 * handler built from stringTable[41]; the loop stops after that one signing.
	 */
	public static void main(String args[]) throws Exception {
		byte[] text = {};
		byte[] hash = new PublicProvider().hashMessage(text, SupportedDigestAlgorithm.SHA512);
		CAPIProvider capiProviderNative = new CAPIProvider();
		capiProviderNative.open();
		for(KeyCertInfo kc : capiProviderNative.getKeyCertList()) {
			System.out.println(stringTable[57]+kc.getSubjectName().getFullName());
			if(kc.getIssuerName().getFullName().contains(stringTable[24])) {
				System.out.println(stringTable[65]+kc.getCommonName()+stringTable[14]+kc.getExtendedIssuer());
				capiProviderNative.signData(hash, SupportedDigestAlgorithm.SHA256, kc, new PasswordContainer(new CertPasswordHandler(stringTable[41].toCharArray())));
				break;
			}
		}
	}
}
