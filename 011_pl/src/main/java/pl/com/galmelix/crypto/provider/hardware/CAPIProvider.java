/*
 * Lists signing certificates from the Windows certificate store and signs data with their private
 * keys, calling crypt32, ncrypt and advapi32 through JNA. Native function names, store names and
 * messages come from a string table that the static initializer builds once. getKeyCertList walks
 * a system store and reads each certificate's key provider info. It probes the key either through
 * the CNG functions (key spec 0) or through a legacy CryptoAPI context, and returns the
 * certificates that pass its checks. signData finds the chosen certificate again by subject and
 * issuer, then signs the caller's precomputed hash on the CNG path or the legacy path, calling
 * logIn for a PIN when the recorded implementation type asks for one. signData relies on the
 * provider name, container name, key spec and implementation type that getKeyCertList recorded in
 * the KeyCertInfo.
 */
package pl.com.galmelix.crypto.provider.hardware;

import com.sun.jna.Function;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.Structure.FieldOrder;
import com.sun.jna.WString;
import com.sun.jna.platform.win32.WinCrypt;
import com.sun.jna.platform.win32.WinCrypt.HCERTSTORE;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinDef.DWORD;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.win32.W32APITypeMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.a.d.signing.PasswordHandler;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.CodedException;
import pl.com.galmelix.crypto.provider.KeyRequest;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.capi.RSAdvapi32;
import pl.com.galmelix.crypto.provider.capi.RSCrypt32;
import pl.com.galmelix.crypto.provider.interfaces.KeyProvider;
import pl.com.galmelix.crypto.provider.toolkit.TokenExporter;

/**
 * Implements KeyProvider for keys reached through the Windows certificate store; an instance holds
 * only its native library bindings and keyCertList, while the string table, name and bcrypt are
 * static and shared.
 */
public class CAPIProvider implements KeyProvider {

	/**
	 * Each instance looks up its native libraries by names held in the string table; these
	 * instance initializers run after the static initializer, so the table is already filled.
	 */
	NativeLibrary crypt32 = NativeLibrary.getInstance(strings[8]);
	NativeLibrary ncrypt32 = NativeLibrary.getInstance(strings[68]);
	NativeLibrary advapi32 = NativeLibrary.getInstance(strings[33]);
	/**
	 * Set from the string table in the static initializer and exposed through getName.
	 */
	private static String name;
	/**
	 * Cleared by open; getKeyCertList builds and returns a new list of its own rather than filling
	 * this one.
	 */
	protected ArrayList<KeyCertInfo> keyCertList;
	public static NativeLibrary bcrypt;
	/**
	 * Decoded table of native function names, store names and messages; members index into it by
	 * fixed position, so reordering entries changes which names and texts are used.
	 */
	private static final String[] strings;

	static {
		// Builds the string table by decoding two blobs of length-prefixed chunks
		String[] table = new String[74];
		// Running index into table across both blobs, so entries from the second blob follow those
		// of the first.
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		// Length of the first chunk, which has no length prefix; every later chunk is preceded by
		// one char giving its length.
		char chunkLength = '\u0016';
		// Starts at -1 because the loop increments pos before reading, so the first chunk begins
		// at index 0.
		int pos = -1;
		// Per-blob XOR key; the second blob switches to its own key and its own first-chunk
		// length.
		int key = 105;
		boolean lastBlob = false;
		while (true) {
			pos++;
			char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				int mask;
				// Seven masks cycle with the character index, so positions 0, 7 and 14 of a chunk
				// share the same mask.
				switch (i % 7) {
				case 0:
					mask = 87;
					break;
				case 1:
					mask = 70;
					break;
				case 2:
					mask = 100;
					break;
				case 3:
					mask = 67;
					break;
				case 4:
					mask = 112;
					break;
				case 5:
					mask = 81;
					break;
				default:
					mask = 74;
					break;
				}
				// Each char is XORed with key ^ mask; XOR is its own inverse, so the same step
				// both encodes and decodes.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			table[count++] = new String(chars).intern();
			// Moves pos onto the length prefix of the next chunk. Example: a first chunk of 22
			// chars occupies 0..21, its successor's length sits at 22, and the next pos++ starts
			// that chunk at 23.
			pos += chunkLength;
			if (pos < blobLength) {
				chunkLength = blob.charAt(pos);
				continue;
			}
			// Reaching the end of the second blob ends decoding; reaching the end of the first
			// switches to the second blob and resets pos to -1 for the same first-chunk handling.
			if (lastBlob) {
				break;
			}
			blob = "";
			blobLength = blob.length();
			chunkLength = '\u0011';
			pos = -1;
			key = 13;
			lastBlob = true;
		}
		strings = table;
		// name is assigned only after the table is complete, since it reads an entry from it.
		name = strings[22];
		bcrypt = null;
	}

	public CAPIProvider() {
		keyCertList = new ArrayList<KeyCertInfo>();
	}

	public static String getName() {
		return name;
	}

	/**
	 * Returns a new array with the bytes in reverse order and leaves the input untouched; {1, 2,
	 * 3} becomes {3, 2, 1}, and an empty array gives an empty array. signData uses it because
	 * CryptSignHash writes signatures little-endian.
	 */
	public static byte[] reverseByteArray(byte[] in) {
		byte[] res = new byte[in.length];
		for (int i = 0; i < in.length; i++) {
			res[i] = in[in.length - 1 - i];
		}
		return res;
	}

	/**
	 * Does nothing; each listing and signing call opens its own native handles inside the call.
	 */
	@Override
	public void close() throws ProviderException {

	}

	@Override
	public void open() throws ProviderException, IOException {
		// Only clears keyCertList; no store or device is opened here.
		keyCertList.clear();
	}

	@Override
	public List<KeyCertInfo> getKeyCertList() throws ProviderException {

		List<KeyCertInfo> result = new ArrayList<KeyCertInfo>();

		WinCrypt.CERT_CONTEXT.ByReference cert = null;
		HCERTSTORE store = RSCrypt32.INSTANCE.CertOpenSystemStore(Pointer.NULL, strings[70]);

		try {
			while (true) {
				// Passing the previous context back continues the enumeration from it; a null
				// return marks the end of the store.
				cert = RSCrypt32.INSTANCE.CertEnumCertificatesInStore(store, cert);
				if (cert == null)
					break;

				KeyCertInfo certInfo = new KeyCertInfo();
				// Certificates without extensions are skipped before any parsing.
				if (cert.pCertInfo.cExtension <= 0)
					continue;

				try {
					// A parse failure is only printed; the certificate still goes on to the key
					// provider lookup with whatever certInfo holds.
					certInfo.setCert(cert.pbCertEncoded.getByteArray(0, cert.cbCertEncoded));
					System.out.println(
							strings[20]
									+ certInfo.getExtendedSubject() + strings[21]
									+ certInfo.getExtendedIssuer());

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Two-call size pattern: the first call with a null buffer reports the needed size
				// in pcbDataRef, and the second fills a buffer of that size with property 2, which
				// is read here as CRYPT_KEY_PROV_INFO.
				IntByReference pcbDataRef = new IntByReference(0);
				Function getKeyProvInfoFunc = crypt32.getFunction(strings[23]);
				Long r = ((Long) getKeyProvInfoFunc.invokeLong(new Object[] { cert, 2, Pointer.NULL, pcbDataRef}));
				if (r>0) {
					Memory m = new Memory(pcbDataRef.getValue());
					r = (Long) getKeyProvInfoFunc.invokeLong(new Object[] { cert, 2, m, pcbDataRef});
					// The constructor reads the native buffer immediately, filling the Java fields
					// from m.
					CRYPT_KEY_PROV_INFO keyInfo = new CRYPT_KEY_PROV_INFO.ByReference(m);
					if (r > 0) {
						PointerByReference hCryptProvRef = new PointerByReference();
						boolean success;
						// Key spec 0 takes the CNG path: the provider is opened by name and the
						// container's key handle requested, and only when both calls return a
						// positive value is the certificate recorded with origin strings[12].
						// Either way the loop then continues, so the legacy checks below never run
						// for key spec 0.
						if (keyInfo.dwKeySpec == 0) {
							Function openStoreProv = ncrypt32.getFunction(strings[43]);
							hCryptProvRef = new PointerByReference();
							r = (Long) openStoreProv.invokeLong(new Object[] {hCryptProvRef, keyInfo.pwszProvName, 0});
							if (r>0) {
								Function getHandle = ncrypt32.getFunction(strings[58]);
								PointerByReference phKey = new PointerByReference();
								r = (Long) getHandle.invokeLong(new Object[] {hCryptProvRef, phKey, keyInfo.pwszContainerName, 0, 0});
								if (r > 0) {
									certInfo.setCapiProviderName(keyInfo.pwszProvName);
									certInfo.setCapiContainerName(keyInfo.pwszContainerName);
									certInfo.setCapiProviderType(keyInfo.dwProvType);
									certInfo.setCapiKeySpec(keyInfo.dwKeySpec);
									certInfo.setPrivateProvider(this);
									certInfo.setCertOrigin(strings[12]);
									result.add(certInfo);
									continue;
								}
							}
							continue;

						} else {
							// Any other key spec acquires a legacy context for the recorded
							// container and provider with flag 0x40 (CRYPT_SILENT), so no UI is
							// shown.
							success = RSAdvapi32.INSTANCE.CryptAcquireContextA(hCryptProvRef,
									keyInfo.pwszContainerName, keyInfo.pwszProvName, keyInfo.dwProvType,
									64);
						}

						if (success) {
							
							int capiImplementation=0;
							byte[] lpdata = null;
							IntByReference pdwDataLen = new IntByReference(0);
							// Parameter 3 is PP_IMPTYPE, read with the usual size-then-fill
							// pattern, and only its first byte is kept. capiImplementation stays 0
							// if either call fails; signData later compares it to decide whether a
							// PIN login is needed.
							success = RSAdvapi32.INSTANCE.CryptGetProvParam(hCryptProvRef.getValue(), 3, lpdata, pdwDataLen, 0);
							if (success) {
								int dataLen = pdwDataLen.getValue();
								byte[] pbData = new byte[dataLen];
								success = RSAdvapi32.INSTANCE.CryptGetProvParam(hCryptProvRef.getValue(), 3, pbData, pdwDataLen, 0);
								if (success) {
									capiImplementation = pbData[0];
								}
							}
							
							Function getProvFunc = crypt32.getFunction(strings[44]);
							IntByReference dwFlagsRef = new IntByReference(0);
							WinDef.BOOLByReference pfResultRef = new WinDef.BOOLByReference();
							// A positive return records the provider name, container, type, key
							// spec, implementation type and origin strings[51] on certInfo.
							r = (Long) getProvFunc.invokeLong(new Object[] { cert, 0,
									Pointer.NULL, hCryptProvRef, dwFlagsRef, pfResultRef });
							if (r > 0) {
								boolean keyExists = pfResultRef.getValue().booleanValue();
								certInfo.setCapiProviderName(keyInfo.pwszProvName);
								certInfo.setCapiContainerName(keyInfo.pwszContainerName);
								certInfo.setCapiProviderType(keyInfo.dwProvType);
								certInfo.setCapiKeySpec(keyInfo.dwKeySpec);
								certInfo.setPrivateProvider(this);
								certInfo.setCapiImpType(capiImplementation);
								certInfo.setCertOrigin(strings[51]);
								
								try {
									// Only keys larger than 1024 bits whose algorithm name
									// contains strings[45] are added; others are printed and
									// dropped. Key spec -1 skips the check, and any exception
									// while reading size or algorithm drops the certificate
									// without a message.
									if (keyInfo.dwKeySpec != -1) {
										System.out.println(strings[6]+certInfo.getExtendedSubject());									
										int kSize = certInfo.getKeySize();
										if (kSize > 1024 && certInfo.getKeyAlgorithm().contains(strings[45])) result.add(certInfo);
										else {
											System.out.println(strings[13] + certInfo.getExtendedIssuer()
													+ strings[47] + certInfo.getExtendedSubject() + strings[34] + certInfo.getKeySize() + " "
													+ certInfo.getKeyAlgorithm());
										}

									}
								} catch (Exception e) {
								}
							}
							// The legacy context acquired above is released for each certificate
							// that got here, whether it was added or not.
							RSAdvapi32.INSTANCE.CryptReleaseContext(hCryptProvRef.getValue(), 0);
						}
					}
				}
			}

		} catch (Error e) {
			// A JNA Error, such as a missing native function, ends enumeration; the certificates
			// collected so far are still returned.
			System.out.println(strings[35]);
			if (!RSCrypt32.INSTANCE.CertCloseStore(store, 0))
				System.out.println(strings[10] + Integer.toHexString(Native.getLastError()));
			e.printStackTrace();
		}
		boolean closeStoreResult = RSCrypt32.INSTANCE.CertCloseStore(store, 0);

		return result;
	}

	/**
	 * Returns each certificate with at least one extension from the named system store, parsed
	 * into a KeyCertInfo without touching its private key. A null store handle gives an empty
	 * list, certificates that fail to parse are skipped silently, and a JNA Error stops
	 * enumeration but keeps what was collected.
	 */
	public static List<KeyCertInfo> getCertsFromStore(String storeName) {
		List<KeyCertInfo> result = new ArrayList<KeyCertInfo>();
		WinCrypt.CERT_CONTEXT.ByReference cert = null;
		HCERTSTORE store = RSCrypt32.INSTANCE.CertOpenSystemStore(Pointer.NULL, storeName);

		if (store != null) {
			try {
				while (true) {
					cert = RSCrypt32.INSTANCE.CertEnumCertificatesInStore(store, cert);
					if (cert == null) {
						break;
					}
					KeyCertInfo certInfo = new KeyCertInfo();
					if (cert.pCertInfo.cExtension > 0) {
						try {
							certInfo.setCert(cert.pbCertEncoded.getByteArray(0, cert.cbCertEncoded));
							result.add(certInfo);
						} 
						catch (Exception e) {}
					}
				}
				// A close failure is only reported; the collected certificates are returned either
				// way.
				if (!RSCrypt32.INSTANCE.CertCloseStore(store, 0)) {
					System.out.println(strings[19] + Integer.toHexString(Native.getLastError()));
					return result;
				}
			} catch (Error error) {
				System.out.println(strings[29] + storeName);
				if (!RSCrypt32.INSTANCE.CertCloseStore(store, 0))
					System.out.println(strings[16] + Integer.toHexString(Native.getLastError()));
				error.printStackTrace();
			}
		} else {
			System.out.println(strings[24]);
			return result;
		}
		return result;
	}

	/**
	 * Formats the code with Long.toHexString and replaces it with a table message when it matches
	 * one of eight known codes, ignoring case; otherwise the hex text is returned, so 255 becomes
	 * "ff". A negative code yields all sixteen hex digits of the long.
	 */
	public static String translateError(Long errorCode) {
		String result = Long.toHexString(errorCode);
		if (result.equalsIgnoreCase(strings[28]))
			result = strings[59];
		else if (result.equalsIgnoreCase(strings[27]))
			result = strings[53];
		else if (result.equalsIgnoreCase(strings[30]))
			result = strings[7];
		else if (result.equalsIgnoreCase(strings[14]))
			result = strings[69];
		else if (result.equalsIgnoreCase(strings[36]))
			result = strings[40];
		else if (result.equalsIgnoreCase(strings[32]))
			result = strings[42];
		else if (result.equalsIgnoreCase(strings[49]))
			result = strings[17];
		else if (result.equalsIgnoreCase(strings[60]))
			result = strings[72];
		return result;

	}

	/**
	 * Signs a precomputed hash with the key behind keyInfo. Key spec 0 tries CNG first and returns
	 * its signature on success; a failure to open the provider returns null, while a failure
	 * getting the key handle or signing falls through to the legacy path. The legacy path throws
	 * ProviderException on any failed native call, and a JNA Error becomes a ProviderException
	 * with a localized message.
	 */
	@Override
	public byte[] signData(byte[] data, SupportedDigestAlgorithm hashType, KeyCertInfo keyInfo,
			PasswordContainer pc) throws ProviderException, PasswordException, CodedException {

		try {
			WinCrypt.CERT_CONTEXT.ByReference cert = null;
			PointerByReference hCryptProvRef = new PointerByReference();
			// The certificate is located by equal extended subject and issuer, ignoring case; if
			// none matches, cert is null once the enumeration runs out.
			HCERTSTORE store = RSCrypt32.INSTANCE.CertOpenSystemStore(Pointer.NULL, strings[61]);
			while (true) {
				cert = RSCrypt32.INSTANCE.CertEnumCertificatesInStore(store, cert);

				if (cert != null) {
					KeyCertInfo certInfo = new KeyCertInfo();
					if (cert.pCertInfo.cExtension > 0) {
						try {
							certInfo.setCert(cert.pbCertEncoded.getByteArray(0, cert.cbCertEncoded));
							if (certInfo.getExtendedSubject().equalsIgnoreCase(keyInfo.getExtendedSubject()))
								if (certInfo.getExtendedIssuer().equalsIgnoreCase(keyInfo.getExtendedIssuer()))
									break;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					break;
				}
			}
			// On this path a zero return from the CNG calls counts as success.
			if (keyInfo.getCapiKeySpec() == 0) {
				Function acquireContextFunc = ncrypt32.getFunction(strings[18]);
				hCryptProvRef = new PointerByReference();
				Long r = (Long) acquireContextFunc.invokeLong(new Object[] { hCryptProvRef,
						new WString(keyInfo.getCapiProviderName()),
						0
				});
				if (r == 0) {
					PointerByReference phKey = new PointerByReference();
					Function getHandle = ncrypt32.getFunction(strings[66]);
					r = (Long) getHandle.invokeLong(new Object[] { hCryptProvRef.getValue(), phKey,
							new WString(keyInfo.getCapiContainerName()), 0, 0 });
					if (r == 0) {
						int implementation = keyInfo.getCapiImpType();
						// Implementation types 2 and 11 skip the login; any other value, including
						// 0 when it could not be read, prompts for a PIN through logIn on the key
						// handle.
						if (implementation != 2
								&& (implementation = keyInfo.getCapiImpType()) != 11) {
							logIn(phKey, keyInfo, pc);
						}

						
						Function signHashFunc = ncrypt32.getFunction(strings[2]);
						IntByReference pcbResult = new IntByReference();
						// The first sign call passes no output buffer to learn the signature size
						// in pcbResult; the second writes into a buffer of that size, and the
						// length it returns bounds the copy.
						r = (Long) signHashFunc.invokeLong(new Object[] { phKey.getValue(), null,
								data, data.length,
								null, 0,
								pcbResult, 0 });
						if (r == 0) {
							Memory m = new Memory(pcbResult.getValue());
							IntByReference pcbResultNew = new IntByReference();
							r = (Long) signHashFunc.invokeLong(new Object[] { phKey.getValue(), null,
												data, data.length, m, 128, pcbResultNew, 0 });
							if (r == 0) {
								final byte[] sig = m.getByteArray(0, pcbResultNew.getValue());
								return sig;
							} else {
								System.err.println(strings[25] + translateError(r));
							}
						} else {
							System.err.println(strings[73] + translateError(r));
						}
					}
				} else {
					System.err.println(strings[62] + translateError(r));
					return null;
				}
			}
			// Legacy path: the function looked up here fills hCryptProvRef with a provider handle
			// for cert; a non-positive return throws with the native last error in hex.
			Function getKeyProvInfoFunc = crypt32.getFunction(strings[71]);

			IntByReference dwFlagsRef = new IntByReference(0);
			WinDef.BOOLByReference pfResultRef = new WinDef.BOOLByReference();
			Long capiResult;
			if ((capiResult = ((Long) getKeyProvInfoFunc.invokeLong(new Object[] { cert,
					0,
					Pointer.NULL, hCryptProvRef, dwFlagsRef, pfResultRef }))) > 0) {
				pfResultRef.getValue().booleanValue();
			} else
				throw new ProviderException(strings[46] + Integer.toHexString(Native.getLastError()));

			PointerByReference phKey = new PointerByReference();

			Function getProvParamFunc = advapi32.getFunction(strings[4]);
			if (((Long) getProvParamFunc.invokeLong(
					new Object[] { hCryptProvRef.getValue(), keyInfo.getCapiKeySpec(), phKey })) > 0) {

				// ALG_ID for CryptCreateHash: SHA-256 maps to 0x800C and SHA-384 to 0x800D, and a
				// digest not listed below keeps the default 0x8004.
				DWORD algorithmType = new DWORD(32772L);
				if (hashType == SupportedDigestAlgorithm.SHA256) {
					algorithmType = new DWORD(32780L);
				} else if (hashType == SupportedDigestAlgorithm.SHA384)
					algorithmType = new DWORD(32781L);
				else if (hashType == SupportedDigestAlgorithm.SHA512)
					algorithmType = new DWORD(32771L);

				PointerByReference hhashRef = new PointerByReference();
				
				boolean r = true;
				// When the recorded provider name contains strings[65], the context is acquired
				// again for the same container under provider strings[11], type 24 (PROV_RSA_AES),
				// in silent mode.
				if (keyInfo.getCapiProviderName().contains(strings[65])) {
					r = RSAdvapi32.INSTANCE.CryptAcquireContextA(hCryptProvRef, keyInfo.getCapiContainerName(), strings[11], 24,
							64);
				}
				if (r) {
					// Same login rule as the CNG path: implementation types 2 and 11 need no PIN.
					if ((keyInfo.getCapiImpType()) != 2 && (keyInfo.getCapiImpType()) != 11) {
						logIn(hCryptProvRef, keyInfo, pc);
					}
				} else
					throw new ProviderException(strings[50] + Integer.toHexString(Native.getLastError()));

				r = RSAdvapi32.INSTANCE.CryptCreateHash(hCryptProvRef.getValue(), algorithmType, 0, 0, hhashRef);
				if (r) {
					// Hash parameter 2 is HP_HASHVAL, which installs data as the finished hash
					// value instead of hashing it, so data must already be a digest of the chosen
					// algorithm's length.
					DWORD dwhashMode = new DWORD(2L);
					

					r = RSAdvapi32.INSTANCE.CryptSetHashParam(hhashRef.getValue(), dwhashMode, data, 0);
					if (r) {
						IntByReference ibr = new IntByReference(0);
						// The first CryptSignHashA call with a null buffer returns the signature
						// length in ibr; the second fills pbSignature of exactly that length.
						if (RSAdvapi32.INSTANCE.CryptSignHashA(hhashRef.getValue(), keyInfo.getCapiKeySpec(), null, 0, null, ibr))
							ibr = new IntByReference(ibr.getValue());
						else
							throw new ProviderException(
									strings[64] + Integer.toHexString(Native.getLastError()));
						byte[] pbSignature = new byte[ibr.getValue()];
						if (RSAdvapi32.INSTANCE.CryptSignHashA(hhashRef.getValue(), keyInfo.getCapiKeySpec(), null, 0, pbSignature, ibr))
							r = RSAdvapi32.INSTANCE.CryptReleaseContext(hCryptProvRef.getValue(), 0);
						else
							throw new ProviderException(
									strings[63] + Integer.toHexString(Native.getLastError()));
						// The context is released only after the second sign succeeds.
						return reverseByteArray(pbSignature);
					} else
						throw new ProviderException(
								strings[67] + Integer.toHexString(Native.getLastError()));
				} else
					throw new ProviderException(strings[56] + Integer.toHexString(Native.getLastError()));
			} else {
				throw new ProviderException(strings[0] + Integer.toHexString(Native.getLastError()));
			}
		} catch (Error e) {
			System.out.println(strings[57] + Integer.toHexString(Native.getLastError()));
			e.printStackTrace();
			throw new ProviderException(MessageManager.getMessage(strings[39]));
		}
	}

	/**
	 * Asks pc for a password until the provider accepts it, passing true as the retry flag from
	 * the second attempt on. The wrong-PIN error 0x8010006B (SCARD_W_WRONG_CHV) clears the stored
	 * password and loops, and on the CNG branch a last error of 0 is handled the same way. Any
	 * other failure throws, so the method returns true or throws. An empty password loops again
	 * without counting an attempt.
	 */
	boolean logIn(PointerByReference phCSP, KeyCertInfo keyInfo, PasswordContainer pc)
			throws ProviderException, PasswordException {
		boolean correctPassword = false;
		int numberOfAttempts = 0;
		while (true) {
			char[] tmpPass = pc.getPassword(keyInfo, numberOfAttempts > 0);
			// The legacy PIN is converted with the platform default charset; the CNG branch passes
			// the original char array instead.
			byte[] passBytes = new String(tmpPass).getBytes();
			if (passBytes.length > 0) {
				Memory pointerPass = new Memory(passBytes.length);
				pointerPass.write(0, passBytes, 0, passBytes.length);
				// Provider parameter 32 is PP_KEYEXCHANGE_PIN; key spec 2 (AT_SIGNATURE) uses 33,
				// PP_SIGNATURE_PIN.
				int param = 32;
				if (keyInfo.getCapiKeySpec() == 2) {
					param = 33;
				}
				if (keyInfo.getCapiKeySpec() != 0) {
					boolean nte = RSAdvapi32.INSTANCE.CryptSetProvParam(phCSP.getValue(), param, pointerPass, 0);
					if (nte) {
						correctPassword = true;
						break;
					} else if (Native.getLastError() == -2146434965) {
						pc.clearPassword(keyInfo);
						++numberOfAttempts;
					} else {
						System.out.println(strings[26] + Integer.toHexString(Native.getLastError()));
						throw new ProviderException(
								strings[41] + Integer.toHexString(Native.getLastError()));
					}
				} else {
					Function logInFunc = ncrypt32.getFunction(strings[15]);
					// Sets property strings[55] on the key handle with the password chars and
					// their count in chars; a zero status means the PIN was accepted.
					Long r = (Long) logInFunc.invokeLong(new Object[] { phCSP.getValue(), new WString(strings[55]), tmpPass, tmpPass.length, 0});

					if (r == 0) {
						correctPassword = true;
						break;
					} else {
						long res;
						if ((res = Native.getLastError()) == -2146434965 || res==0) {
							pc.clearPassword(keyInfo);
							++numberOfAttempts;
						} else {
							System.out.println(strings[5] + Integer.toHexString(Native.getLastError()));
							throw new ProviderException(
									strings[1] + Integer.toHexString(Native.getLastError()));
						}
					}
				}
			}
		}

		return correctPassword;
	}

	/**
	 * Key generation is not offered by this provider; like createCertRequest and decryptKey, it
	 * throws ProviderException with a table message.
	 */
	@Override
	public KeyRequest generateKey(KeyCertInfo certInfo, PasswordContainer pc)
			throws ProviderException, PasswordException {	

		throw new ProviderException(strings[38]);
	}

	@Override
	public KeyRequest createCertRequest(KeyCertInfo certInfo, PasswordContainer pc)
			throws ProviderException, PasswordException, CodedException {
		throw new ProviderException(strings[9]);
	}

	/**
	 * Reported as a software provider, while isCardInReader and hasPrivateKey answer true without
	 * any native check.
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
	 * Returns a new TokenExporter without inspecting any device.
	 */
	@Override
	public TokenExporter checkDevice() {
		return new TokenExporter();
	}

	@Override
	public byte[] decryptKey(byte[] encryptedKey, KeyCertInfo keyInfo, PasswordContainer pc)
			throws ProviderException, PasswordException {

		throw new ProviderException(strings[38]);
	}

	@Override
	public String getLibraryName() {
		return strings[54];
	}

	/**
	 * Always reports close-session mode; the setter ignores its argument, so the mode cannot
	 * change.
	 */
	@Override
	public boolean isCloseSessionMode() {
		return true;
	}

	@Override
	public void setCloseSessionMode(boolean closeSessionMode) {
	}

	@Override
	public boolean hasPrivateKey(KeyCertInfo certInfo) {

		return true;
	}

	/**
	 * Manual run: hashes an empty message with SHA-512, lists the certificates and signs with the
	 * first one whose issuer contains strings[3], using a fixed password from the table.
	 */
	public static void main(String[] args) throws Exception {	
		byte[] message = {};
		byte[] hash = new PublicProvider().hashMessage(message, SupportedDigestAlgorithm.SHA512);
		
		CAPIProvider provider = new CAPIProvider();
		provider.open();
		
		KeyCertInfo selectedCert = null;
		for (KeyCertInfo certInfo : provider.getKeyCertList()) {
			System.out.println(strings[31] + certInfo.getSubjectName().asString());
			if (certInfo.getIssuerName().asString().contains(strings[3])) {
				System.out.println(strings[52]+certInfo.getCommonName()+strings[48]+certInfo.getExtendedIssuer());
				byte[] signedHash = provider.signData(hash, SupportedDigestAlgorithm.SHA256, certInfo, 
						new PasswordContainer(new PasswordHandler(strings[37].toCharArray())));
				break;
			}
		}
	}

	/**
	 * Mirrors the native CRYPT_KEY_PROV_INFO; the FieldOrder list must match the native member
	 * order, and the UNICODE type mapper maps the String fields to wide-character strings.
	 */
	@FieldOrder(value = { "pwszContainerName", "pwszProvName", "dwProvType", "dwFlags", "cProvParam", "rgProvParam", "dwKeySpec" })
	public static class CRYPT_KEY_PROV_INFO extends Structure {
		
		public CRYPT_KEY_PROV_INFO() {
			super(W32APITypeMapper.UNICODE);
		}
		
		// Wraps existing native memory and reads it right away, so the fields reflect the buffer
		// at construction; later native changes need another read().
		public CRYPT_KEY_PROV_INFO(Pointer p) {
			super(p, ALIGN_DEFAULT, W32APITypeMapper.UNICODE);
			read();
		}
		
		public String pwszContainerName;
		public String pwszProvName;
		public int dwProvType;
		public int dwFlags;
		public int cProvParam;
		public Pointer rgProvParam;
		public int dwKeySpec;
		
		// Builds cProvParam parameter structures, reading the i-th from the pointer stored at
		// offset i * POINTER_SIZE in rgProvParam; a count of zero gives an empty array without
		// touching rgProvParam.
		public WinCrypt.CRYPT_KEY_PROV_PARAM[] getProvParams() {
			WinCrypt.CRYPT_KEY_PROV_PARAM[] provParams = new WinCrypt.CRYPT_KEY_PROV_PARAM[cProvParam];
			int i = 0;
			for (i = 0; i < provParams.length; i++) {
				provParams[i] = Structure.newInstance(WinCrypt.CRYPT_KEY_PROV_PARAM.class,
						rgProvParam.getPointer(i * Native.POINTER_SIZE));
				provParams[i].read();
			}
			return provParams;
		}
		
		// By-reference variant so the structure maps to a pointer; getKeyCertList builds it over
		// the property buffer.
		public static class ByReference extends CRYPT_KEY_PROV_INFO implements Structure.ByReference {
			public ByReference(Pointer p) {
				super(p);
			}
		}

	}

}
