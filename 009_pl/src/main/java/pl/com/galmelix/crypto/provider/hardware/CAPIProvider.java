/*
 * Signs with keys that belong to certificates in the Windows system stores, calling crypt32,
 * advapi32 and ncrypt through JNA. getKeyCertList walks a store, reads each certificate's
 * key-provider property and keeps certificates whose key can be opened. It records the provider
 * name, container, type, key spec and implementation type in KeyCertInfo. signData finds the same
 * certificate again by subject and issuer and signs with those values, taking the CNG path when
 * the key spec is 0 and the legacy CryptoAPI path otherwise. logIn supplies the PIN on either
 * path. Library names, function names and messages come from the static string table.
 */
package pl.com.galmelix.crypto.provider.hardware;

import com.sun.jna.Function;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.platform.win32.WinCrypt.CERT_CONTEXT;
import com.sun.jna.platform.win32.WinCrypt.HCERTSTORE;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinDef.DWORD;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.KeyPairResult;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.capi.RSAdvapi32;
import pl.com.galmelix.crypto.provider.capi.RSCrypt32;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.toolkit.DeviceCheckResult;
import pl.com.galmelix.signing.request.CertPasswordHandler;

public class CAPIProvider implements CryptoProvider {   
	/**
	 * Property id and parameter codes passed to the native calls. PP_IMPTYPE reads the provider's
	 * implementation type, and the two PIN codes choose which key's PIN CryptSetProvParam sets.
	 */
	private static final int CERT_KEY_PROV_INFO_PROP_ID = 2;
	private static final int PP_IMPTYPE = 3;
	private static final int AT_SIGNATURE = 2;
	private static final int PP_KEYEXCHANGE_PIN = 32;
	private static final int PP_SIGNATURE_PIN = 33;
	private static final int CRYPT_SILENT = 64;
	private static final int PROV_RSA_AES = 24;
	private static final int HP_HASHVAL = 2;
	private static final int CALG_SHA1 = 0x8004;
	private static final int CALG_SHA_256 = 0x800c;
	private static final int CALG_SHA_384 = 0x800d;
	private static final int CALG_SHA_512 = 0x800e;
	/**
	 * logIn treats this last-error value as a wrong PIN: it clears the stored password and asks
	 * again instead of throwing.
	 */
	private static final int SCARD_W_WRONG_CHV = 0x8010006B;

	/**
	 * Set once from the string table in the static block and returned by getName.
	 */
	private static String name;
	/**
	 * open empties this list, while getKeyCertList builds and returns its own list and leaves this
	 * one untouched.
	 */
	protected ArrayList<KeyCertInfo> keyCertList;
	NativeLibrary crypt32;
	NativeLibrary ncrypt32;
	NativeLibrary advapi32;
	public static NativeLibrary bcrypt = null;
	/**
	 * Read at fixed indexes throughout the class and filled by the static block from two runs of
	 * segments.
	 */
	private static final String[] strings;

	// Decodes the string table from its two encoded blobs.
	static {
		String[] table = new String[74];
		// The first run fills entries from index 0 and returns the next free index, so the second
		// run continues right after it. The table has 74 slots, and the class reads indexes up to
		// 73.
		int count = decodeSegments(table, 0, "", 8, 38);
		decodeSegments(table, count, "", 6, 10);
		strings = table;
		name = strings[21];
		bcrypt = null;
	}

	// Each blob is a run of segments; the char after a segment holds the length of the next one.
	private static int decodeSegments(String[] table, int count, String blob, int firstLength, int key) {
		int segmentLength = firstLength;
		int position = 0;
		while (true) {
			table[count++] = decodeSegment(blob.substring(position, position + segmentLength), key);
			position += segmentLength;
			if (position >= blob.length()) {
				return count;
			}
			segmentLength = blob.charAt(position);
			position++;
		}
	}

	/**
	 * Each char is XORed with key XOR a mask chosen by its index modulo 7, so the masks repeat
	 * every seven chars. For example, with key 38 the char at index 8 uses mask 76 and is XORed
	 * with 38^76 = 106. The result is interned, so equal entries share one instance.
	 */
	private static String decodeSegment(String segment, int key) {
		char[] chars = segment.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 50;
					break;
				case 1:
					mask = 76;
					break;
				case 2:
					mask = 4;
					break;
				case 3:
					mask = 117;
					break;
				case 4:
					mask = 100;
					break;
				case 5:
					mask = 30;
					break;
				default:
					mask = 52;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
	
	public static String getName(){
		return name;
	}
	
	/**
	 * Loads the three native libraries by name from the table, so a missing library makes
	 * construction itself fail.
	 */
	public CAPIProvider() {    
		crypt32 = NativeLibrary.getInstance(strings[55]);
		ncrypt32 = NativeLibrary.getInstance(strings[72]);
		advapi32 = NativeLibrary.getInstance(strings[43]);    
		keyCertList = new ArrayList<KeyCertInfo>();
	  }

	/**
	 * Returns a new array in reverse order, so {1,2,3} gives {3,2,1}. signData needs this because
	 * CryptSignHashA writes the signature least-significant byte first.
	 */
	public static byte[] reverseByteArray(byte[] arg){
		byte[] retArr = new byte[arg.length];
		for(int i = 0; i < arg.length; i++){
			retArr[i] = arg[(arg.length - 1)-i];
		}
		return retArr;
	}
	
	@Override
	public void close() throws ProviderException {
	}

	@Override
	public void open() throws ProviderException, IOException {
		keyCertList.clear();
	}

	@Override
	public List<KeyCertInfo> getKeyCertList() throws ProviderException {
		List<KeyCertInfo> retList = new ArrayList<KeyCertInfo>();
		HCERTSTORE systemStore;
		CERT_CONTEXT.ByReference getContext = null;
		// The store stays open for the whole walk and is closed after the loop.
		systemStore = RSCrypt32.INSTANCE.CertOpenSystemStore(
				Pointer.NULL, strings[71]);	
		try {
			// Passing the previous context back to CertEnumCertificatesInStore frees it and
			// returns the next one. A null context starts the walk, and a null result ends it.
			while((getContext = RSCrypt32.INSTANCE.CertEnumCertificatesInStore(systemStore, getContext)) != null) {
				KeyCertInfo keyCertInfo = new KeyCertInfo();

				// certificates without extensions are skipped
				if(getContext.pCertInfo.cExtension <= 0){
					continue;
				}
				// A parse failure here is only logged, and the certificate still goes on to the
				// provider checks below.
				try {
					keyCertInfo.setCert(getContext.pbCertEncoded.getByteArray(0,
							getContext.cbCertEncoded));
					System.out.println(strings[28] + keyCertInfo.getExtendedSubject() + strings[44]
							+keyCertInfo.getExtendedIssuer());
				} catch(Exception e) {
					e.printStackTrace();
				}
		
				IntByReference pcbData = new IntByReference(0); 

				Function propertyFunction = crypt32.getFunction(strings[25]);
				// This function is called twice with the key-provider property id. The first call
				// passes a null buffer, so only the needed size lands in pcbData; the second
				// passes a buffer of that size. A non-positive first result skips the certificate.
				Long sizeReq = (Long) propertyFunction.invokeLong(
						new Object[]{getContext, CERT_KEY_PROV_INFO_PROP_ID, Pointer.NULL, pcbData});
				if(sizeReq > 0) {
					Memory pbData = new Memory(pcbData.getValue());
					sizeReq = (Long) propertyFunction.invokeLong(
							new Object[]{getContext, CERT_KEY_PROV_INFO_PROP_ID, pbData, pcbData});
					CAPIProvider$CRYPT_KEY_PROV_INFO$ByReference pProvInfo =
							new CAPIProvider$CRYPT_KEY_PROV_INFO$ByReference(pbData);
					int iImpType = 0;
					if(sizeReq > 0){
						PointerByReference phProv = new PointerByReference();
						boolean isAcquired = false; 
						// A non-zero key spec opens the legacy provider with CRYPT_SILENT, so no
						// provider UI appears. Key spec 0 uses the ncrypt functions looked up by
						// name to open the provider and then the named key.
						if (pProvInfo.dwKeySpec != 0){
							isAcquired = RSAdvapi32.INSTANCE.CryptAcquireContextA(
									phProv, 
									pProvInfo.pwszContainerName, 
									pProvInfo.pwszProvName,
									pProvInfo.dwProvType, 
									CRYPT_SILENT);	
						} else {
							Function providerFunction = ncrypt32.getFunction(strings[69]);
							phProv = new PointerByReference();
							Long acqResult = (Long) 
							providerFunction.invokeLong(
									new Object[]{phProv,
											pProvInfo.pwszProvName, 
											0});
							if(acqResult > 0){
								PointerByReference phKey = new PointerByReference();								
								Function keyFunction = ncrypt32.getFunction(strings[22]);
								Long keyResult = (Long)keyFunction.invokeLong(new Object[]{
										phProv, 
										phKey, 
										pProvInfo.pwszContainerName, 
										0, 
										0});
								// On the CNG branch a certificate is kept once its key opens,
								// needing only both common names. There is no key-size or
								// algorithm check and no implementation type is recorded, and
								// isAcquired stays false, so the block below is skipped.
								if(keyResult > 0L){
									keyCertInfo.setCapiProviderName(pProvInfo.pwszProvName);
									keyCertInfo.setCapiContainerName(pProvInfo.pwszContainerName);
									keyCertInfo.setCapiProviderType(pProvInfo.dwProvType);
									keyCertInfo.setCapiKeySpec(pProvInfo.dwKeySpec);
									keyCertInfo.setPrivateProvider(this);
									keyCertInfo.setCertOrigin(strings[51]);
									try {
										if(keyCertInfo.getIssuerName().getCommonName() != null
												&& keyCertInfo.getSubjectName().getCommonName() != null){
											retList.add(keyCertInfo);
										}
									} catch(Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
												
						if(isAcquired){
							byte data[] = null;
							IntByReference impTypeLen = new IntByReference(0); 
							// Uses the same two-call pattern: the null buffer returns the length
							// in impTypeLen, and the second call fills impTypeData. Only the first
							// byte is kept; signData and logIn compare it with 2 and 11 to decide
							// whether to ask for a PIN.
							if(RSAdvapi32.INSTANCE.CryptGetProvParam(
									phProv.getValue(),
								PP_IMPTYPE,
								data,
								impTypeLen,
								0))
							{ 
								byte impTypeData[] = new byte[impTypeLen.getValue()]; 
								if(RSAdvapi32.INSTANCE.CryptGetProvParam(phProv.getValue(),
										PP_IMPTYPE,
										impTypeData,
										impTypeLen,
										0))
								{
									iImpType = impTypeData[0];
								}
							}  

							Function handleFunction = 
									crypt32.getFunction(strings[57]);

							IntByReference sizePtr = new IntByReference(0);
							WinDef.BOOLByReference canFreeProv = new WinDef.BOOLByReference();
							// Hands the certificate context and phProv to the crypt32 function
							// looked up by name, with a flag coming back in canFreeProv. Only a
							// positive result lets the certificate be recorded.
							sizeReq = (Long) handleFunction.invokeLong(
									new Object[]{getContext,
											0, 
											Pointer.NULL, 
											phProv, 
											sizePtr, 
											canFreeProv});

							if(sizeReq>0){

								// read but not used yet
								boolean isFreeProv = canFreeProv.getValue().booleanValue();

								keyCertInfo.setCapiProviderName(pProvInfo.pwszProvName);
								keyCertInfo.setCapiContainerName(pProvInfo.pwszContainerName);
								keyCertInfo.setCapiProviderType(pProvInfo.dwProvType);
								keyCertInfo.setCapiKeySpec(pProvInfo.dwKeySpec);
								keyCertInfo.setPrivateProvider(this);
								keyCertInfo.setCapiImpType(iImpType);
								keyCertInfo.setCertOrigin(strings[4]);
								try {
									// Entries whose key spec is 0xFFFFFFFF are dropped without
									// output. Others are kept only with both common names, a key
									// over 1024 bits and an algorithm name containing the table
									// entry, and rejects are printed with their reasons. For
									// example, a 1024-bit key fails the > test and is logged.
									if(pProvInfo.dwKeySpec!=0xFFFFFFFF){
										System.out.println(strings[35] + keyCertInfo.getExtendedSubject());
										if(keyCertInfo.getIssuerName().getCommonName() != null
												&& keyCertInfo.getSubjectName().getCommonName() != null
												&& keyCertInfo.getKeySize() > 1024 
												&& keyCertInfo.getKeyAlgorithm().contains(strings[59])){
											retList.add(keyCertInfo);
										} else {
											System.out.println(strings[10] + keyCertInfo.getExtendedIssuer() + 
													strings[2] + keyCertInfo.getExtendedSubject() +
													strings[58] + keyCertInfo.getKeySize() + " " + keyCertInfo.getKeyAlgorithm());
										}
									}
								} catch(Exception e){
								}
							}
							// Releases every context acquired on the legacy branch, whether or not
							// the certificate was kept.
							RSAdvapi32.INSTANCE.CryptReleaseContext(phProv.getValue(), 0);
						}
					}
				}
			}
		} catch(Error e) {
			System.out.println(strings[70]);
			boolean rtCloseRes = RSCrypt32.INSTANCE.CertCloseStore(systemStore, 0);
			if(!rtCloseRes){
				System.out.println(strings[8] + Integer.toHexString(Native.getLastError()));
			}	
			e.printStackTrace();
		}

		RSCrypt32.INSTANCE.CertCloseStore(systemStore, 0);

		return retList;
	}
	
	/**
	 * Lists every certificate that has at least one extension and parses, from the named system
	 * store, without looking at keys or providers. Returns an empty list when the store cannot be
	 * opened.
	 */
	public static List<KeyCertInfo> getCertsFromStore(String storeType){
		List<KeyCertInfo> retList = new ArrayList<KeyCertInfo>();
		HCERTSTORE systemStore;
		CERT_CONTEXT.ByReference getContext = null;
		systemStore = RSCrypt32.INSTANCE.CertOpenSystemStore(
				Pointer.NULL, storeType);
		if(systemStore != null){
			try {
				while((getContext = 
					RSCrypt32.INSTANCE.CertEnumCertificatesInStore(systemStore, getContext)) != null) {

					KeyCertInfo keyCertInfo = new KeyCertInfo();

					if(getContext.pCertInfo.cExtension > 0){
						try {
							keyCertInfo.setCert(getContext.pbCertEncoded.getByteArray(0,
									getContext.cbCertEncoded));
							retList.add(keyCertInfo);
						} catch(Exception e) {
							// certificates that cannot be read are left out
						}
					}
				}

				// Closes the store after a complete walk, and prints the last error in hex if the
				// close fails.
				boolean rtCloseRes = RSCrypt32.INSTANCE.CertCloseStore(systemStore, 0);
				if(!rtCloseRes){
					System.out.println(strings[24] + Integer.toHexString(Native.getLastError()));
				} 
			} catch(Error e) {
				System.out.println(strings[63] + storeType);
				boolean rtCloseRes = RSCrypt32.INSTANCE.CertCloseStore(systemStore, 0);
				if(!rtCloseRes){
					System.out.println(strings[18] + Integer.toHexString(Native.getLastError()));
				}	
				e.printStackTrace();
			}
		} else {
			System.out.println(strings[61]);
		}
		return retList;
	}

	/**
	 * Matches the code's lowercase hex form, without leading zeros, against eight table entries,
	 * ignoring case. It returns the paired description, or the hex text itself when nothing
	 * matches; for example, 255 comes back as "ff". A negative Long prints as sixteen hex digits.
	 */
	public static String translateError(Long errorCode){
		String errorDesc;
		String errorCodeStr = Long.toHexString(errorCode);
		
		if(errorCodeStr.equalsIgnoreCase(strings[41])){
			errorDesc = strings[13];
		} else if (errorCodeStr.equalsIgnoreCase(strings[9])){
			errorDesc = strings[30];
		}else if (errorCodeStr.equalsIgnoreCase(strings[6])){
			errorDesc = strings[14];
		}else if (errorCodeStr.equalsIgnoreCase(strings[1])){
			errorDesc = strings[42];
		}else if (errorCodeStr.equalsIgnoreCase(strings[16])){
			errorDesc = strings[32];
		}else if (errorCodeStr.equalsIgnoreCase(strings[65])){
			errorDesc = strings[15];
		}else if (errorCodeStr.equalsIgnoreCase(strings[5])){
			errorDesc = strings[67];
		}else if (errorCodeStr.equalsIgnoreCase(strings[0])){
			errorDesc = strings[33];
		}else {
			errorDesc = errorCodeStr;
		}
		return errorDesc;
	}

	@Override
	public byte[] signData(byte[] data,
			SupportedDigestAlgorithm algorithm, KeyCertInfo certInfo,
			PasswordContainer passwordContainer) throws ProviderException,
			PasswordException, CryptoException {
		// After the search, getContext points at the matched certificate, or is null if the walk
		// found no match.
		CERT_CONTEXT.ByReference getContext = null;
		try{
		PointerByReference phProv = new PointerByReference(); 
		HCERTSTORE systemStore;
		
		systemStore = RSCrypt32.INSTANCE.CertOpenSystemStore(
				Pointer.NULL, strings[45]);
		
		// Stops at the first certificate whose subject and issuer both equal certInfo's, ignoring
		// case.
		while((getContext = 
			RSCrypt32.INSTANCE.CertEnumCertificatesInStore(systemStore, getContext)) != null) {

			KeyCertInfo keyCertInfo = new KeyCertInfo();

			if(getContext.pCertInfo.cExtension > 0){
				try {
					keyCertInfo.setCert(getContext.pbCertEncoded.getByteArray(0,
							getContext.cbCertEncoded));
					if(keyCertInfo.getExtendedSubject().equalsIgnoreCase(
							certInfo.getExtendedSubject())){
						if(keyCertInfo.getExtendedIssuer().equalsIgnoreCase(
								certInfo.getExtendedIssuer())){
							break;
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// Key spec 0 marks a CNG key, and here a zero return means success. If the provider fails
		// to open, the method returns null; if the key fails to open or the signing fails, control
		// falls through to the legacy path below.
		if (certInfo.getCapiKeySpec() == 0){
			Function providerFunction = ncrypt32.getFunction(strings[31]);
			phProv = new PointerByReference();
			Long acqResult = (Long) providerFunction.invokeLong(new Object[]{
					phProv, new WString(certInfo.getCapiProviderName()), 0});
			if(acqResult != 0){
				System.err.println(strings[73] + translateError(acqResult));
				return null;
			}
			PointerByReference phKey = new PointerByReference();								
			Function keyFunction = ncrypt32.getFunction(strings[64]);
			Long keyResult = (Long)keyFunction.invokeLong(new Object[]{
					phProv.getValue(), 
					phKey, 
					new WString(certInfo.getCapiContainerName()), 
					0, 
					0});
			
			if(keyResult == 0){
				// Implementation types 2 and 11 skip the PIN prompt, and any other value calls
				// logIn first.
				if(certInfo.getCapiImpType() != 2 && certInfo.getCapiImpType() != 11){
				    logIn(
				            phKey, certInfo, passwordContainer);
				}
				Function signFunction = ncrypt32.getFunction(strings[3]);
				byte signature[];
				IntByReference pcbResult = new IntByReference();
				// The first sign call has no output buffer and only reports the size in pcbResult.
				// The second writes into a buffer of that size, and the returned length trims the
				// copy.
				acqResult = (Long) signFunction.invokeLong(new Object[]{
						phKey.getValue(),
						Pointer.NULL, 
						data, 
						data.length, 
						Pointer.NULL, 
						0, 
						pcbResult, 
						0});
				if(acqResult == 0){
					Memory pbSignature = new Memory(pcbResult.getValue());
					pcbResult = new IntByReference();
					acqResult = (Long) signFunction.invokeLong(new Object[]{
							phKey.getValue(),
							Pointer.NULL, 
							data, 
							data.length, 
							pbSignature, 
							128, 
							pcbResult, 
							0});
					if(acqResult != 0){
						System.err.println( 
								strings[36] + translateError(acqResult));
					} else {
						signature = pbSignature.getByteArray(0, pcbResult.getValue());
						return signature;
					}
				} else {	
					System.err.println(strings[49] +
							translateError(acqResult));
				}
			}
		}
		
		// Legacy path: passes the matched certificate context and phProv to the crypt32 function
		// looked up by name. A non-positive result throws with the last error in hex.
		Function handleFunction = crypt32.getFunction(
				strings[11]);
		IntByReference pcbData = new IntByReference(0);
		
		WinDef.BOOLByReference canFreeProv = new WinDef.BOOLByReference();
		Long sizeReq = (Long) handleFunction.invokeLong(
				new Object[]{getContext, 
						0, 
						Pointer.NULL, 
						phProv, 
						pcbData, 
						canFreeProv});
		if(sizeReq>0){
			// read but not used yet
			boolean isFreeProv = canFreeProv.getValue().booleanValue();
			PointerByReference hUserKey = new PointerByReference();
			// Fetches the user key for the stored key spec; a non-positive result throws.
			Function userKeyFunction = advapi32.getFunction(strings[26]);
			Long userKeyResult = (Long) userKeyFunction.invokeLong(new Object[]{
					phProv.getValue(), Integer.valueOf(certInfo.getCapiKeySpec()), hUserKey});
			if(userKeyResult > 0){
				PointerByReference hHash = new PointerByReference();
				// SHA-1 is the default, and only SHA256, SHA384 and SHA512 pick a different
				// algorithm id.
				DWORD typeOfAlgorithm = new DWORD(CALG_SHA1);
				if(algorithm == SupportedDigestAlgorithm.SHA256){
					typeOfAlgorithm = new DWORD(CALG_SHA_256);
				} else if(algorithm == SupportedDigestAlgorithm.SHA384){
					typeOfAlgorithm = new DWORD(CALG_SHA_384);
				} else if(algorithm == SupportedDigestAlgorithm.SHA512){
					typeOfAlgorithm = new DWORD(CALG_SHA_512);
				}
				boolean fields = true;
				
				// When the provider name contains the table entry, phProv is replaced by a silent
				// context on the same container. That context is opened with the provider name
				// from the table and PROV_RSA_AES, and a failure to open it throws.
				if(certInfo.getCapiProviderName().contains(strings[60])){
					fields = RSAdvapi32.INSTANCE.CryptAcquireContextA(
							phProv, 
							certInfo.getCapiContainerName(),
							strings[12],
							PROV_RSA_AES, 
							CRYPT_SILENT);
					if(!fields){
						throw new ProviderException(strings[68] + Integer.toHexString(Native.getLastError()));
					}
				}
				// logIn receives the provider handle here, so its legacy branch sets the PIN on
				// the provider.
				if(certInfo.getCapiImpType() != 2 && certInfo.getCapiImpType() != 11){
					logIn(
						phProv, 
							certInfo, 
							passwordContainer);
				}
				
				// HP_HASHVAL sets the hash value directly, so data is taken as the finished digest
				// and is not hashed again.
				fields = RSAdvapi32.INSTANCE.CryptCreateHash(phProv.getValue(), 
				typeOfAlgorithm, 
				0, 
				0, 
				hHash);
				if(fields){
					DWORD casdw = new DWORD(HP_HASHVAL);
					fields = RSAdvapi32.INSTANCE.CryptSetHashParam(hHash.getValue(), 
						casdw, data, 0);
				} else {
				 	throw new ProviderException(strings[7] + Integer.toHexString(Native.getLastError()));
				}
				
				if(fields){
					int bufSigLen = 0;
					IntByReference sigLen = new IntByReference(bufSigLen);

					// Uses the same two-call pattern: a null buffer returns the signature length
					// in sigLen, and then sig of that length is filled.
					fields = RSAdvapi32.INSTANCE.CryptSignHashA(
						hHash.getValue(), 
						certInfo.getCapiKeySpec(), 
						null, 
						0, 
						null, 
						sigLen);
					if(!fields){
					 	throw new ProviderException(
					 			strings[40] +
					 			Integer.toHexString(Native.getLastError()));
					} else {
						bufSigLen = sigLen.getValue();
					}
					byte [] sig = new byte[bufSigLen];
					fields = RSAdvapi32.INSTANCE.CryptSignHashA(
							hHash.getValue(), 
							certInfo.getCapiKeySpec(), 
							null, 
							0, 
							sig, 
							sigLen);
					if(!fields){
					 	throw new ProviderException(strings[38] + Integer.toHexString(Native.getLastError()));
					} else {
						// Releases the provider context before returning the signature in reversed
						// byte order.
						fields = RSAdvapi32.INSTANCE.CryptReleaseContext(phProv.getValue(), 0);
						return reverseByteArray(sig);
					}
				} else {
					throw new ProviderException(strings[37] +
							Integer.toHexString(Native.getLastError()));
				}
			} else {
				throw new ProviderException(strings[54] + Integer.toHexString(Native.getLastError()));
			}
		} else {
			throw new ProviderException(strings[23] + Integer.toHexString(Native.getLastError()));
		}
		} catch(Error ex){
			System.out.println(strings[50] + Integer.toHexString(Native.getLastError()));
			ex.printStackTrace();
			throw new ProviderException(MessageManager.getMessage(
					strings[27]));
		}
	}
	
	/**
	 * Loops until the PIN is accepted or an error other than a wrong PIN occurs. A wrong PIN
	 * clears the stored password and asks again with repeatOnError set, so the container knows
	 * this is a retry. phKey holds a CNG key handle or a legacy provider handle, depending on the
	 * caller.
	 */
	boolean logIn(PointerByReference phKey, KeyCertInfo certInfo, 
			PasswordContainer passwordContainer) throws ProviderException, PasswordException{
		boolean repeatOnError = false;
        char[] passwordChar;
        do {
			passwordChar = passwordContainer.getPassword(certInfo, repeatOnError);		
            String password = new String(passwordChar);
            // The legacy PIN bytes use the platform default charset. An empty password skips both
            // branches, and the loop asks again with the same flag.
            byte[] pinArr = password.getBytes();	            
            if (pinArr.length > 0) {
            	Memory pin = new Memory(pinArr.length);
            	pin.write(0, pinArr, 0, pinArr.length);	             	
            	int dwFlags = PP_KEYEXCHANGE_PIN;
            	// AT_SIGNATURE keys use PP_SIGNATURE_PIN, and every other non-zero key spec uses
            	// PP_KEYEXCHANGE_PIN.
            	if(certInfo.getCapiKeySpec() == AT_SIGNATURE){
            		dwFlags = PP_SIGNATURE_PIN;
           		}
            	if(certInfo.getCapiKeySpec() != 0){
	            	boolean cryptSetProvParamExRes = 
	            		RSAdvapi32.INSTANCE.CryptSetProvParam(
	        					phKey.getValue(),
	        					dwFlags,
	        					pin,
	        					0);
					if(cryptSetProvParamExRes){
						return true;
					}
		            if (Native.getLastError() == SCARD_W_WRONG_CHV){
			                passwordContainer.clearPassword(certInfo);
							repeatOnError = true;
		            } else {
		            		System.out.println(strings[66] +
							Integer.toHexString(Native.getLastError()));
							throw new
							ProviderException(strings[20] + Integer.toHexString(Native.getLastError()));
					}
            	} else {
				// CNG branch: sets the PIN as a named property on the key through the ncrypt
				// function looked up by name, passing the chars rather than the bytes. A zero
				// result means success, and a last error of 0 is treated like a wrong PIN.
				Function pinFunction = ncrypt32.getFunction(strings[47]);
				Long gKeyResult = (Long)pinFunction.invokeLong(new Object[]{
						phKey.getValue(), 
						new WString(strings[56]), 
						passwordChar, 
						passwordChar.length, 
						0});
				if(gKeyResult == 0){
					return true;
				}
		            if (Native.getLastError() == SCARD_W_WRONG_CHV 
		            		|| Native.getLastError() == 0){
			                passwordContainer.clearPassword(certInfo);
							repeatOnError = true;
		            } else {
		            		System.out.println(strings[29] +
							Integer.toHexString(Native.getLastError()));
							throw new
							ProviderException(strings[34] + Integer.toHexString(Native.getLastError()));
						}
            	}
            } 
        } while (true);
	}

	@Override
	public KeyPairResult generateKey(KeyCertInfo certInfo,
			PasswordContainer passwordContainer) throws ProviderException,
			PasswordException {
		// Key generation always throws, using the same message as decryptKey.
		throw new ProviderException(strings[62]);
	}

	@Override
	public KeyPairResult createCertRequest(KeyCertInfo certInfo,
			PasswordContainer passwordContainer) throws ProviderException,
			PasswordException, CryptoException {
		// Certificate requests are refused by always throwing.
		throw new ProviderException(strings[17]);
	}

	@Override
	public boolean isHardware() {
		return false;
	}

	@Override
	public boolean isCardInReader() throws ProviderException, IOException {
		// Always reports a card as present, without any native check.
		return true;
	}

	@Override
	public DeviceCheckResult checkDevice() {
		DeviceCheckResult res = new DeviceCheckResult();
		return res;
	}

	@Override
	public byte[] decryptKey(byte[] data, KeyCertInfo certInfo,
			PasswordContainer passwordContainer) throws ProviderException,
			PasswordException {
		throw new ProviderException(strings[62]);
	}

	@Override
	public String getLibraryName() {
		return strings[48];
	}

	@Override
	public boolean isCloseSessionMode() {
		return true;
	}

	@Override
	public void setCloseSessionMode(boolean closeSession) {
	}

	@Override
	public boolean hasPrivateKey(KeyCertInfo keyCertInfo) {
		// Reports a private key for every entry without checking.
		return true;
	}
	
	public static void main(String[] args) throws Exception {
		// Hashes an empty message with SHA-512 and lists the usable certificates. It signs with
		// the first certificate whose issuer display name contains the table entry, using a
		// password handler built from a table string, and then stops.
		byte[] hashMessageBase64;
		hashMessageBase64 = new byte[]{};

		PublicProvider pp = new PublicProvider();
		SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.SHA512;
		byte [] hash = pp.hashMessage(hashMessageBase64, digestAlgorithm);
		CAPIProvider prv = new CAPIProvider();
		prv.open();
		for(KeyCertInfo info : prv.getKeyCertList()){
			System.out.println(strings[52] +
				info.getSubjectName().getDisplayName());
			if(info.getIssuerName().getDisplayName().contains(strings[39])){
				System.out.println(strings[46] + 
					info.getCommonName() + strings[53] + 
					info.getExtendedIssuer());
				prv.signData(hash, SupportedDigestAlgorithm.SHA256, info,
						new PasswordContainer(new CertPasswordHandler(strings[19].toCharArray())));
				return;
			}
		}
	}
}
