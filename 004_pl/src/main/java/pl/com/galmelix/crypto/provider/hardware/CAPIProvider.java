/*
 * Lists certificates from Windows system stores that have a usable private key, and signs
 * precomputed hashes with them through CryptoAPI or the CNG key storage functions, which are
 * loaded from native libraries by JNA. A static block fills STRINGS once, and every function name,
 * store name and message is taken from it by index. getKeyCertList records the provider name,
 * container, type, key spec and implementation type in each KeyCertInfo. signData later uses those
 * saved values, and logIn passes the PIN when the implementation type calls for it. Key
 * generation, certificate requests and decryption are not supported and throw.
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

import pl.com.galmelix.asn1.d.request.CertPasswordHandler;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.CodedException;
import pl.com.galmelix.crypto.provider.ProviderSettings;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.capi.RSAdvapi32;
import pl.com.galmelix.crypto.provider.capi.RSCrypt32;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.toolkit.TokenXmlExporter;

/**
 * Cryptographic service provider class working with Microsoft Crypto API.
 * First letters:
 * CAPI-CryptoAPI
 * CNG-Cryptographic APIs: Next Generation
 */
public class CAPIProvider implements CryptoProvider {

	
	/**
	 * Handles to three native libraries, opened by name in the constructor; their functions are
	 * looked up by name on each call rather than through a mapped interface.
	 */
	NativeLibrary crypt32, ncrypt32, advapi32;
	/**
	 * Set to null by the static block and not assigned anywhere else in this class.
	 */
	public static NativeLibrary  bcrypt;
	
	/**
	 * Filled by the static block; every use reads an entry by its index, so entries must keep
	 * their positions.
	 */
	private static final String[] STRINGS;
	
	private static String name;
	
	// Decodes the class's encoded string table.
	static {
		// Room for 74 entries; the highest index used in this class is 73.
		String[] texts = new String[74];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int segmentLength = 11;
		int key = 11;
		int position = -1;
		boolean secondTable = false;
		while (true) {
			position++;
			// Each segment is cut from the current position, and the char just after a segment
			// gives the length of the next one; the first segment of the first table has length 11
			// and the first of the second table has length 3.
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// Each char is XORed with key ^ mask, where the mask cycles over seven values by
				// index; for example, index 8 in the first table gives 8 % 7 = 1, so mask 60 and
				// key ^ mask = 11 ^ 60 = 55.
				switch (index % 7) {
					case 0:
						mask = 51;
						break;
					case 1:
						mask = 60;
						break;
					case 2:
						mask = 36;
						break;
					case 3:
						mask = 22;
						break;
					case 4:
						mask = 75;
						break;
					case 5:
						mask = 22;
						break;
					default:
						mask = 9;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Interning lets equal texts share one instance.
			texts[count++] = new String(chars).intern();
			// Advancing by the segment length leaves position on the length char; the position++
			// at the top of the next pass then steps over it.
			position += segmentLength;
			if (position < dataLength) {
				segmentLength = data.charAt(position);
			} else if (!secondTable) {
				// continue with the second encoded table
				data = "";
				dataLength = data.length();
				// The second table uses its own start length and key, and position -1 makes its
				// first pass begin at index 0.
				segmentLength = 3;
				key = 122;
				position = -1;
				secondTable = true;
			} else {
				break;
			}
		}
		STRINGS = texts;
		name = STRINGS[19];
		bcrypt = null;
	}
	
	/**
	 * Only emptied by open; getKeyCertList builds and returns a fresh list instead of filling this
	 * one.
	 */
	protected ArrayList<KeyCertInfo> keyCertList;


	public static String getName() {
		return name;
	}

	
	public CAPIProvider() {
		// NativeLibrary.getInstance throws an UnsatisfiedLinkError if a library cannot be loaded,
		// so construction fails then.
		crypt32  = NativeLibrary.getInstance(STRINGS[21]);
		ncrypt32 = NativeLibrary.getInstance(STRINGS[65]);
		advapi32 = NativeLibrary.getInstance(STRINGS[69]);
		keyCertList = new ArrayList<KeyCertInfo>();	
	}
	
	@Override
	public void close() throws ProviderException {
		
	}

	@Override
	public void open() throws ProviderException, IOException {
		// Only empties keyCertList; no native session is opened here, and close does nothing.
		keyCertList.clear();		
	}

	@Override
	public List<KeyCertInfo> getKeyCertList() throws ProviderException {

		String userStoreName = STRINGS[49];
		List<KeyCertInfo> userCertList = new ArrayList<KeyCertInfo>();
		WinCrypt.CERT_CONTEXT.ByReference pCertContext = null;
		WinCrypt.HCERTSTORE userstore = RSCrypt32.INSTANCE.CertOpenSystemStore(Pointer.NULL, userStoreName);
		
		try {	
			// Passing the previous context back in yields the next certificate; the enumeration
			// returns null after the last one, which ends the loop.
			while ((pCertContext = RSCrypt32.INSTANCE.CertEnumCertificatesInStore(userstore, pCertContext)) != null ) {
				KeyCertInfo keyCert = new KeyCertInfo();
				// Certificates without extensions are skipped; if setCert throws, the error is
				// printed but the certificate still goes on to the provider lookup.
				if (pCertContext.pCertInfo.cExtension > 0) {
					try {
						keyCert.setCert(pCertContext.pbCertEncoded.getByteArray(0, pCertContext.cbCertEncoded));
						System.out.println(STRINGS[12]+keyCert.getExtendedSubject()+STRINGS[38]+keyCert.getExtendedIssuer());
					} catch (Exception ex) {
						ex.printStackTrace();
						
					}
				} else {
					continue;
				}
				IntByReference countBytes = new IntByReference(0);
				// The property is read in two calls: the first, with a null buffer, only fills
				// countBytes with the needed size, and the second fills pvData of that size.
				Function f = crypt32.getFunction(STRINGS[56]);
				// 2 = CERT_KEY_PROV_INFO_PROP_ID
				long result = f.invokeLong(new Object[] { pCertContext, 2, Pointer.NULL, countBytes});
				if(result > 0) {
					Memory pvData = new Memory(countBytes.getValue());
					result = f.invokeLong(new Object[] { pCertContext, 2, pvData, countBytes});
					// The buffer is viewed as the key-provider record, whose constructor reads the
					// fields at once.
					CAPIProvider$CRYPT_KEY_PROV_INFO$ByReference cryptKeyProvInfo = new CAPIProvider$CRYPT_KEY_PROV_INFO$ByReference(pvData);
					PointerByReference ppProvider = new PointerByReference();
					boolean release = false;
					boolean status = false;	
					if (result > 0) {
						// A key spec of 0 sends the key down the CNG path, where it is listed
						// after the two ncrypt calls and capiImpType is not set.
						if (cryptKeyProvInfo.dwKeySpec == 0) { // CNG key storage provider
							Function providerFunction = ncrypt32.getFunction(STRINGS[42]);
							ppProvider = new PointerByReference();
							long retval = providerFunction.invokeLong(
								new Object[] {ppProvider, cryptKeyProvInfo.pwszProvName, 0}
							);
							if (retval > 0) {
								PointerByReference phKey = new PointerByReference();
								retval = ncrypt32.getFunction(STRINGS[14]).invokeLong(new Object[] {
									ppProvider, phKey, cryptKeyProvInfo.pwszContainerName, 0, 0
								});
								if(retval > 0) {
									keyCert.setCapiProviderName(cryptKeyProvInfo.pwszProvName);
									keyCert.setCapiContainerName(cryptKeyProvInfo.pwszContainerName);
									keyCert.setCapiProviderType(cryptKeyProvInfo.dwProvType);
									keyCert.setCapiKeySpec(cryptKeyProvInfo.dwKeySpec);
									keyCert.setPrivateProvider(this);
									keyCert.setCertOrigin(STRINGS[63]);
									userCertList.add(keyCert);
								}
							}
							// This continue skips the CryptoAPI steps below for every key with
							// spec 0, whether or not it was listed.
							continue;
						} else {
							// CRYPT_SILENT asks the provider not to show any UI while the context
							// is acquired.
							status = RSAdvapi32.INSTANCE.CryptAcquireContextA(
								ppProvider, cryptKeyProvInfo.pwszContainerName,
								cryptKeyProvInfo.pwszProvName,
								cryptKeyProvInfo.dwProvType,
								64); // CRYPT_SILENT
						}						
						if (status) {
							int protectionType = 0;
							
							IntByReference dwBytes = new IntByReference(0);
							// 3 = PP_IMPTYPE
							status = RSAdvapi32.INSTANCE.CryptGetProvParam(
								ppProvider.getValue(), 
								3, 
								(byte[])null, 
								dwBytes, 
								0
							);
							
							if (status) {
								byte[] buff = new byte[dwBytes.getValue()];
								if (RSAdvapi32.INSTANCE.CryptGetProvParam(ppProvider.getValue(), 3, buff , dwBytes, 0)) {
									// Only the first byte is kept as the implementation type;
									// signData later skips the PIN step when it is 2 or 11.
									protectionType = buff[0];
								}
							}
							f = crypt32.getFunction(STRINGS[10]);
							countBytes = new IntByReference(0);
							WinDef.BOOLByReference freeData = new WinDef.BOOLByReference();
							// The crypt32 function at index 10 is called with the certificate and
							// ppProvider; on success, its freeData flag is copied into release.
							result = f.invokeLong(new Object[] { 
								pCertContext,
								0, 
								Pointer.NULL, ppProvider, 
								countBytes, 
								freeData 
							});
							if (result > 0) {
								release = freeData.getValue().booleanValue();
								

								keyCert.setCapiProviderName(cryptKeyProvInfo.pwszProvName);
								keyCert.setCapiContainerName(cryptKeyProvInfo.pwszContainerName);
								keyCert.setCapiProviderType(cryptKeyProvInfo.dwProvType);
								keyCert.setCapiKeySpec(cryptKeyProvInfo.dwKeySpec);
								keyCert.setPrivateProvider(this);
								keyCert.setCapiImpType(protectionType);
								keyCert.setCertOrigin(STRINGS[17]);

								try {
									// Only key specs other than -1 are considered, and only keys
									// longer than 1024 bits whose algorithm contains STRINGS[72]
									// are added; for example, a 1024-bit key is printed and left
									// out, while a 2048-bit one passes the size test.
									if (cryptKeyProvInfo.dwKeySpec != -1) {				    
										System.out.println(STRINGS[45]+keyCert.getExtendedSubject());
										if (keyCert.getKeySize()>1024 && keyCert.getKeyAlgorithm().contains(STRINGS[72])) {
											userCertList.add(keyCert);
										} else {
											System.out.println(STRINGS[52]
													+keyCert.getExtendedIssuer()+STRINGS[62]
													+keyCert.getExtendedSubject()+STRINGS[7]
													+keyCert.getKeySize() +" " + keyCert.getKeyAlgorithm());
										}
									}
								} catch (Exception ex) {
									// problems with reading public key from MS CryptoAPI
									// ignore this certificate
								}
							}
							// The context acquired above is released for every certificate that
							// reached this point, whether it was listed or not.
							RSAdvapi32.INSTANCE.CryptReleaseContext(ppProvider.getValue(), 0);
						}
					}
				}
			}		
		} catch (java.lang.Error e) {
			System.out.println(STRINGS[37]);
			if (!RSCrypt32.INSTANCE.CertCloseStore(userstore, 0)) {
				System.out.println(STRINGS[32]+Integer.toHexString(Native.getLastError()));
			}
			e.printStackTrace();
		}
		RSCrypt32.INSTANCE.CertCloseStore(userstore, 0);
		return userCertList;
	}
	
	/**
	 * Returns every certificate with at least one extension from the named system store, without
	 * looking at private keys. A certificate whose setCert throws is left out, and a null store
	 * gives an empty list.
	 */
	public static List<KeyCertInfo> getCertsFromStore(String sStore) {
		WinCrypt.CERT_CONTEXT.ByReference pCertContext = null;
		
		List<KeyCertInfo> otherCertList = new ArrayList<KeyCertInfo>();
		WinCrypt.HCERTSTORE otherStore = RSCrypt32.INSTANCE.CertOpenSystemStore(Pointer.NULL, sStore);
		if (otherStore != null) {
			try {
				while ((pCertContext = RSCrypt32.INSTANCE.CertEnumCertificatesInStore(otherStore, pCertContext)) != null) {
					KeyCertInfo keyCert = new KeyCertInfo();
					if (pCertContext.pCertInfo.cExtension > 0) {
						try {
							keyCert.setCert(pCertContext.pbCertEncoded.getByteArray(0, pCertContext.cbCertEncoded));
							otherCertList.add(keyCert);
						} catch (Exception ex) { }
					}
				}
				// The store is closed once enumeration ends; a failed close only prints the last
				// Windows error in hex.
				if (!RSCrypt32.INSTANCE.CertCloseStore(otherStore, 0)) {
					System.out.println(STRINGS[3] + Integer.toHexString(Native.getLastError()));
				}
			} catch (java.lang.Error e) {
				System.out.println(STRINGS[22] + sStore);
				if (!RSCrypt32.INSTANCE.CertCloseStore(otherStore, 0)) {
					System.out.println(STRINGS[0] + Integer.toHexString(Native.getLastError()));
				}
				e.printStackTrace();
			}
		} else {
			System.out.println(STRINGS[18]);
		}
		
		return otherCertList;
	}
	
	/**
	 * Formats the code as lowercase hex without leading zeros and compares it, ignoring case, with
	 * eight table entries, returning the paired text. For example, 255 becomes "ff" and -1 becomes
	 * "ffffffffffffffff"; a code with no match is returned as that hex string.
	 */
	public static String translateError(Long errcode) {
		String errstr = Long.toHexString(errcode);
		if (errstr.equalsIgnoreCase(STRINGS[35])) 	{ 	return STRINGS[1];
		} else if (errstr.equalsIgnoreCase(STRINGS[66])) 	return STRINGS[26];
		else if (errstr.equalsIgnoreCase(STRINGS[71])) 	return STRINGS[60];
		else if (errstr.equalsIgnoreCase(STRINGS[31])) 	return STRINGS[58];
		else if (errstr.equalsIgnoreCase(STRINGS[13])) 	return STRINGS[27];
		else if (errstr.equalsIgnoreCase(STRINGS[44])) 	return STRINGS[6];
		else if (errstr.equalsIgnoreCase(STRINGS[34])) 	return STRINGS[53];
		else if (errstr.equalsIgnoreCase(STRINGS[59])) 	return STRINGS[67];
		return errstr;
	}
	
	/**
	 * Finds the store certificate whose subject and issuer match keyCert, then signs hash, which
	 * must already be a digest. It signs through CNG when the key spec is 0, and otherwise, or
	 * when CNG yields no signature, through CryptoAPI.
	 */
	@Override
	public byte[] signData(byte[] hash, SupportedDigestAlgorithm hashAlgorithm, KeyCertInfo keyCert, PasswordContainer passContainer) throws ProviderException, PasswordException, CodedException {

		
		try {			
			PointerByReference ppProvider = new PointerByReference();
			// The match is searched in the store named by STRINGS[33].
			WinCrypt.HCERTSTORE userstore = RSCrypt32.INSTANCE.CertOpenSystemStore(Pointer.NULL, STRINGS[33]);
			WinCrypt.CERT_CONTEXT.ByReference pCertContext = null;
			while ((pCertContext = RSCrypt32.INSTANCE.CertEnumCertificatesInStore(userstore, pCertContext)) != null) {
				KeyCertInfo tmpKeyCertInfo = new KeyCertInfo();
				boolean havePrivateKey = false;
				if (pCertContext.pCertInfo.cExtension > 0) {
					try {
						tmpKeyCertInfo.setCert(pCertContext.pbCertEncoded.getByteArray(0, pCertContext.cbCertEncoded));
						havePrivateKey = tmpKeyCertInfo.getExtendedSubject().equalsIgnoreCase(keyCert.getExtendedSubject());
						if (havePrivateKey) {
							havePrivateKey = tmpKeyCertInfo.getExtendedIssuer().equalsIgnoreCase(keyCert.getExtendedIssuer());
						}
						// On a match the loop breaks, so pCertContext keeps that certificate for
						// the provider lookup below; with no match, the enumeration ends with
						// pCertContext null.
						if (!havePrivateKey)
							continue;
						else
							break;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			if (keyCert.getCapiKeySpec() == 0) {
				// CNG KSP
				Function providerFunction = ncrypt32.getFunction(STRINGS[47]);
				long retval;
				ppProvider = new PointerByReference();
				retval = providerFunction.invokeLong(
					new Object[] {ppProvider, new WString(keyCert.getCapiProviderName()), 0}
				);
				// These CNG calls return 0 on success, so any other value is reported through
				// translateError and the method returns null.
				if (retval != 0) {
					System.err.println(STRINGS[54] + translateError(retval));
					return null;
				}
				PointerByReference phKey = new PointerByReference();
				retval = ncrypt32.getFunction(STRINGS[51]).invokeLong(new Object[] {
					ppProvider.getValue(), phKey, new WString(keyCert.getCapiContainerName()), 0, 0
				});
				if (retval == 0) {
					int osImpType = keyCert.getCapiImpType();
					// Implementation types 2 and 11, as read from the provider in getKeyCertList,
					// skip the PIN step.
					if (osImpType != 2 && osImpType != 11) {
						logIn(phKey, keyCert, passContainer);
					}
					byte[] output = null;
					Function signFunction = ncrypt32.getFunction(STRINGS[20]);
					IntByReference pdwResultLength = new IntByReference();
					// The first sign call passes a null output buffer, so only the needed
					// signature length is written to pdwResultLength.
					retval = signFunction.invokeLong(
						new Object[] {
							phKey.getValue(),
							Pointer.NULL,
							hash,
							Integer.valueOf(hash.length),
							Pointer.NULL,
							0,
							pdwResultLength,
							0
						}
					);
					if (retval == 0) {
						Memory pbSignature = new Memory(pdwResultLength.getValue());
						IntByReference pcbSignature = new IntByReference();
						retval = signFunction.invokeLong(
							new Object[] {
								phKey.getValue(),
								Pointer.NULL,
								hash,
								Integer.valueOf(hash.length),
								pbSignature,
								0x80,
								pcbSignature,
								0
							}
						);
						if (retval == 0) {
							// Only pcbSignature bytes are copied, since the written length can be
							// smaller than the buffer.
							output = pbSignature.getByteArray(0, pcbSignature.getValue());
							return output;
						} else {
							System.err.println(STRINGS[5] + translateError(retval));
						}
					} else {
						System.err.println(STRINGS[36] + translateError(retval));
					}
				}
				// end CNG KSP; when no signature was made, the CryptoAPI path below is tried
			}	

			// The crypt32 function at index 25 fills ppProvider from the certificate found above;
			// a zero result throws with the last Windows error in hex.
			Function f = crypt32.getFunction(STRINGS[25]);
			IntByReference countBytes = new IntByReference(0);
			WinDef.BOOLByReference freeData = new WinDef.BOOLByReference();
			long result = f.invokeLong(new Object[] {
				pCertContext,
				0,
				Pointer.NULL,
				ppProvider,
				countBytes,
				freeData
			});
			if (result > 0) {
				boolean bRelease = freeData.getValue().booleanValue();
			} else {
				throw new ProviderException(STRINGS[55] + Integer.toHexString(Native.getLastError()));
			}
			
			PointerByReference phUserKey = new PointerByReference();
			// The advapi32 function at index 2 is called with the provider and the saved key spec;
			// a result of 0 or less throws.
			if (advapi32.getFunction(STRINGS[2]).invokeLong(new Object[] {
					ppProvider.getValue(), Integer.valueOf(keyCert.getCapiKeySpec()), phUserKey
				}) <= 0) {
				throw new ProviderException(STRINGS[23] + Integer.toHexString(Native.getLastError()));
			}
			
			// SHA-1 is the default algorithm id; SHA256, SHA384 and SHA512 switch it to 0x800C,
			// 0x800D and 0x800E, and any other digest keeps SHA-1.
			WinDef.DWORD CALG_USERHASH = new WinDef.DWORD(0x00008004L); // CALG_SHA1
			
			if (hashAlgorithm == SupportedDigestAlgorithm.SHA256) {
				CALG_USERHASH = new WinDef.DWORD(0x0000800CL);
			} else if (hashAlgorithm == SupportedDigestAlgorithm.SHA384) {
				CALG_USERHASH = new WinDef.DWORD(0x0000800DL);
			} else if (hashAlgorithm == SupportedDigestAlgorithm.SHA512) {
				CALG_USERHASH = new WinDef.DWORD(0x0000800EL);
			}
			PointerByReference phHash = new PointerByReference();
			boolean success = false;		
			
			
			// For provider names containing STRINGS[43], the context is acquired again by
			// container name with provider STRINGS[48] and type 24, replacing the handle in
			// ppProvider.
			if (keyCert.getCapiProviderName().contains(STRINGS[43])) {
				// 24 = PROV_RSA_AES, 64 = CRYPT_SILENT
				if(!RSAdvapi32.INSTANCE.CryptAcquireContextA(ppProvider, keyCert.getCapiContainerName(), STRINGS[48], 24, 64)) {
					throw new ProviderException(STRINGS[64] + Integer.toHexString(Native.getLastError()));
				}
			}
			int osImpType = keyCert.getCapiImpType();
			if (osImpType != 2 && osImpType != 11) {
				logIn(ppProvider, keyCert, passContainer);
			}
			success = RSAdvapi32.INSTANCE.CryptCreateHash(ppProvider.getValue(), CALG_USERHASH, 0, 0, phHash);
					
			if(!success) {
				throw new ProviderException(STRINGS[28] + Integer.toHexString(Native.getLastError()));
			} else {
				// HP_HASHVAL sets the given digest as the hash value directly, so no data is
				// hashed here and hash must have the length of the chosen algorithm, for example
				// 32 bytes for SHA-256.
				WinDef.DWORD dwFlags = new WinDef.DWORD(2); // HP_HASHVAL
				success = RSAdvapi32.INSTANCE.CryptSetHashParam(phHash.getValue(), dwFlags, hash, 0);
				
				if (!success) {
					throw new ProviderException(STRINGS[4] + Integer.toHexString(Native.getLastError()));
				} else {
					IntByReference pdwDataLen = new IntByReference(0);
					// As in the CNG path, the first call only learns the signature size into
					// pdwDataLen.
					if(!RSAdvapi32.INSTANCE.CryptSignHashA(phHash.getValue(), keyCert.getCapiKeySpec(), null, 0, null, pdwDataLen)){
						throw new ProviderException(STRINGS[57] + Integer.toHexString(Native.getLastError()));
					}
					byte[] sig = new byte[pdwDataLen.getValue()];
					boolean signCheck = RSAdvapi32.INSTANCE.CryptSignHashA(phHash.getValue(), keyCert.getCapiKeySpec(), null, 0, sig, pdwDataLen);
					if (!signCheck) {
						throw new ProviderException(STRINGS[50] + Integer.toHexString(Native.getLastError()));
					}
					boolean relCheck = RSAdvapi32.INSTANCE.CryptReleaseContext(ppProvider.getValue(), 0);
					// CryptSignHash writes the signature in little-endian order, so the bytes are
					// reversed into big-endian order.
					return CAPIProvider.reverseByteArray(sig);
				}
			}
		} catch (java.lang.Error e) {
			System.out.println(STRINGS[9] + Integer.toHexString(Native.getLastError()));
			e.printStackTrace();
			throw new ProviderException(MessageManager.getMessage(STRINGS[73]));
		}		
	}
	
	/**
	 * Returns a new reversed copy and leaves a unchanged; for example, {1, 2, 3} gives {3, 2, 1},
	 * and an empty array gives an empty one.
	 */
	public static byte [] reverseByteArray(byte[] a) {
		byte[]  a2 = new byte [a.length];
		for (int i = 0; i<a.length; i++) {
			a2[i]=a[a.length-1-i]; 
		}
		return a2;
	}


	/**
	 * Passes the PIN to the provider, asking for it again while the card
	 * reports a wrong PIN.
	 */
	boolean logIn(PointerByReference ppProvider, KeyCertInfo keyCert, PasswordContainer passContainer)
		throws ProviderException, PasswordException {
		boolean repeatPass = false;
		char[] passwd;
		String passString;
		byte[] pin;
		int error;
		boolean success = false;
		while (true) {
			// repeatPass is false on the first request and true after a wrong PIN; the PIN bytes
			// come from the platform default charset.
			passwd = passContainer.getPassword(keyCert, repeatPass);
			passString = new String(passwd);
			pin = passString.getBytes();
			if (pin.length > 0) {
				Memory memoryPIN = new Memory(pin.length);
				memoryPIN.write(0, pin, 0, pin.length);
				// Key specs other than 2 use the key-exchange PIN parameter.
				int pp = 32; // PP_KEYEXCHANGE_PIN
				
				if (keyCert.getCapiKeySpec() == 2) { // AT_SIGNATURE
					pp = 33; // PP_SIGNATURE_PIN
				}
				
				// Non-zero key specs pass the PIN bytes through CryptoAPI; key spec 0 instead sets
				// a property on the CNG key handle, passing the password chars and their char
				// count.
				if (keyCert.getCapiKeySpec() != 0) {
					success = RSAdvapi32.INSTANCE.CryptSetProvParam(ppProvider.getValue(), pp, memoryPIN, 0);
				} else {
					Function setPropertyFunction = ncrypt32.getFunction(STRINGS[29]);
					
					long retval = setPropertyFunction.invokeLong(
							new Object[] {ppProvider.getValue(), new WString(STRINGS[68]), passwd, passwd.length, 0}); 
					
					if (retval == 0) {
						return true;
					}
					int result = Native.getLastError();
					// -2146434965 = SCARD_W_WRONG_CHV (wrong PIN)
					if (result == -2146434965 || Native.getLastError() == 0) {
						passContainer.clearPassword(keyCert);
						repeatPass = true;
						continue;
					}
					System.out.println(STRINGS[40] + Integer.toHexString(Native.getLastError()));
					throw new ProviderException(STRINGS[16] + Integer.toHexString(Native.getLastError()));
				}
				if (!success) {
					error = Native.getLastError();
					
					// For CryptoAPI, a wrong PIN clears the stored password and loops to ask
					// again, while any other failure throws with the last error in hex.
					if (error == -2146434965) {
						passContainer.clearPassword(keyCert);
						repeatPass = true;
					} else {
						System.out.println(STRINGS[41] + Integer.toHexString(Native.getLastError()));
						throw new ProviderException(STRINGS[24] + Integer.toHexString(Native.getLastError()));
					}
				} else {
					return true;
				}
			}
		}
	}

	/**
	 * Key generation and certificate requests are not supported by this provider and always throw.
	 */
	@Override
	public ProviderSettings generateKey(KeyCertInfo certInfo,
			PasswordContainer passContainer) throws ProviderException,
			PasswordException {
		throw new ProviderException(STRINGS[30]);
	}


	@Override
	public ProviderSettings createCertRequest(KeyCertInfo keyCert,
			PasswordContainer passContainer) throws ProviderException,
			PasswordException, CodedException {
		throw new ProviderException(STRINGS[30]);
	}

	/**
	 * Fixed answers: not hardware, a card is always present, close-session mode is always on and
	 * its setter is ignored, and every certificate is reported as having a private key.
	 */
	@Override
	public boolean isHardware() {
		return false;
	}

	@Override
	public boolean isCardInReader() throws ProviderException, IOException {
		return true;
	}

	@Override
	public TokenXmlExporter checkDevice() {
		return new TokenXmlExporter();
	}
	
	/**
	 * Decryption is not supported and always throws.
	 */
	@Override
	public byte[] decryptKey(byte[] encryptedKey, KeyCertInfo keyCertInfo,
			PasswordContainer passContainer) throws ProviderException,
			PasswordException {
		throw new ProviderException(STRINGS[46]);
	}
	
	@Override
	public String getLibraryName() {
		return STRINGS[15];
	}

	@Override
	public boolean isCloseSessionMode() {
		return true;
	}
	
	@Override
	public void setCloseSessionMode(boolean closeSessionMode) {
	}

	@Override
	public boolean hasPrivateKey(KeyCertInfo keyCert) {
		return true;
	}
	
	/**
	 * Manual check: hashes empty input with SHA-512 and lists the certificates. It then signs with
	 * the first certificate whose issuer contains STRINGS[70], using a password from the table,
	 * and stops.
	 */
	public static void main(String[] args) throws Exception {
		byte[] test = new byte [0];
		byte[] data = new PublicProvider().hashMessage(test,SupportedDigestAlgorithm.SHA512);
		CAPIProvider n = new CAPIProvider();
		n.open();
		List<KeyCertInfo> mykeys = n.getKeyCertList();
		for (KeyCertInfo keyCertInfo : mykeys) {
			System.out.println(STRINGS[8]+keyCertInfo.getSubjectName().getFullRFC2253());
			if (keyCertInfo.getIssuerName().getFullRFC2253().contains(STRINGS[70])) {
				System.out.println(STRINGS[61]+keyCertInfo.getCommonName()+STRINGS[11]+ keyCertInfo.getExtendedIssuer());
				n.signData(data,SupportedDigestAlgorithm.SHA256, keyCertInfo, new PasswordContainer(new CertPasswordHandler(STRINGS[39].toCharArray())));
				return;
			} 
		}
	}  
	

}
