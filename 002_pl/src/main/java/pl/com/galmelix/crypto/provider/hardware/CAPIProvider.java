/*
 * Signs data with private keys held by Windows CryptoAPI and CNG providers, reaching them through
 * certificates in system certificate stores by way of JNA. getKeyCertList walks a store, reads
 * each certificate's key-provider info and records the provider name, container, type and key spec
 * in a KeyCertInfo. signData reads those values back to reopen the same key, taking the CNG route
 * when the key spec is 0 and the legacy CryptoAPI route otherwise. logIn gets a PIN from a
 * PasswordContainer and asks again while the provider reports a wrong PIN. All literal text,
 * including library and function names, comes from a string table built once in the static
 * initializer.
 */
package pl.com.galmelix.crypto.provider.hardware;

import com.sun.jna.Function;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.platform.win32.WinCrypt;
import com.sun.jna.platform.win32.WinDef.BOOLByReference;
import com.sun.jna.platform.win32.WinDef.DWORD;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.certificate.request.KeyStoreSecrets;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.KeyGenerationException;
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
	 * Set once by the static initializer from string-table entry 28 and returned by getName.
	 */
	private static String name;
	
	NativeLibrary advapi32;
	NativeLibrary crypt32;
	NativeLibrary ncrypt32;
	/**
	 * Cleared by open; getKeyCertList builds and returns its own list instead of filling this one.
	 */
	protected ArrayList<KeyCertInfo> keyCertList;
	public static NativeLibrary bcrypt;
	
	/**
	 * Loads the three native libraries by names from the string table, so a library that cannot be
	 * found fails at construction rather than at first use.
	 */
	public CAPIProvider(){
		crypt32 = NativeLibrary.getInstance(str(72));
		ncrypt32 = NativeLibrary.getInstance(str(18));
		advapi32 = NativeLibrary.getInstance(str(48));
		keyCertList = new ArrayList<KeyCertInfo>();		
	}
	public static String getName(){return name;}
	/**
	 * Returns a new array with the bytes in reverse order, e.g. {1,2,3} becomes {3,2,1}; signData
	 * needs it because CryptSignHash writes the signature little-endian.
	 */
	public static byte[] reverseByteArray(byte[] original) {
		byte[] signature = new byte[original.length];
		for (int i = 0; i < original.length; i++) {
			signature[i] = original[original.length - 1 - i];
		}
		return signature;
	}
	@Override
	public void close() throws ProviderException {}
	@Override
	public void open() throws ProviderException, IOException {
		// Only resets the cached list; no native handle is opened here, so close has nothing to
		// release.
		keyCertList.clear();
	}	
	@Override
	public List<KeyCertInfo> getKeyCertList() throws ProviderException {
		List<KeyCertInfo> certList = new ArrayList<KeyCertInfo>();
		PointerByReference phProv;
		boolean flag;
		// The store name comes from the string table; the handle is closed before the method
		// returns.
		WinCrypt.HCERTSTORE pCertStore = RSCrypt32.INSTANCE.CertOpenSystemStore(Pointer.NULL, str(9));
		KeyCertInfo keyCertInfo;
		WinCrypt.CERT_CONTEXT.ByReference pCert = null;
		try{
			while(true){
				// Passing the previous context lets the enumerator release it and return the next
				// one; null marks the end of the store.
				pCert = RSCrypt32.INSTANCE.CertEnumCertificatesInStore(pCertStore, pCert);
				if(pCert == null){
					break;
				}
				keyCertInfo = new KeyCertInfo();
				// Certificates without extensions are skipped before any provider lookup.
				if (pCert.pCertInfo.cExtension <= 0) {
					continue;
				}
				try{
					// A parse failure is only printed, and processing of this certificate goes on.
					keyCertInfo.setCert(pCert.pbCertEncoded.getByteArray(0, pCert.cbCertEncoded));
					System.out.println(str(39) + keyCertInfo.getExtendedSubject() + str(6) + keyCertInfo.getExtendedIssuer());
				}catch(Exception ex){
					ex.printStackTrace();
				}
				// Two-call pattern: the first call, with a null buffer, only writes the needed
				// size into pcbData; the second fills a buffer of that size, which is then read as
				// a CRYPT_KEY_PROV_INFO.
				IntByReference pcbData = new IntByReference(0);
				Function fx= crypt32.getFunction(str(10));
				Long result = fx.invokeLong(new Object[]{pCert,2,Pointer.NULL,pcbData});
				if (result > 0) {
					Memory mem = new Memory(pcbData.getValue());
					result = fx.invokeLong(new Object[]{pCert,2,mem,pcbData});
					CRYPT_KEY_PROV_INFO.ByReference cryptKeyProvInfo = new CRYPT_KEY_PROV_INFO.ByReference(mem);
					// Stays 0 unless the legacy provider reports an implementation type below.
					int capiImpType = 0;
					if (result > 0) {
						phProv = new PointerByReference();
						// Key spec 0 marks a CNG key handled through the ncrypt library; any other
						// value goes to the legacy CryptoAPI branch.
						if (cryptKeyProvInfo.dwKeySpec == 0) {
							fx = ncrypt32.getFunction(str(73));
							phProv = new PointerByReference();
							// Opens the storage provider named in the key-provider info; the key
							// is then opened by container name, and the entry is recorded only
							// when both calls return a positive value.
							result = fx.invokeLong(new Object[] { phProv, cryptKeyProvInfo.pwszProvName, 0 });
							if (result > 0) {
								PointerByReference phKey = new PointerByReference();
								fx = ncrypt32.getFunction(str(65));
								result = fx.invokeLong(new Object[]{phProv,phKey,cryptKeyProvInfo.pwszContainerName,0,0});
								if (result > 0) {
									keyCertInfo.setCapiProviderName(cryptKeyProvInfo.pwszProvName);
									keyCertInfo.setCapiContainerName(cryptKeyProvInfo.pwszContainerName);
									keyCertInfo.setCapiProviderType(cryptKeyProvInfo.dwProvType);
									keyCertInfo.setCapiKeySpec(cryptKeyProvInfo.dwKeySpec);
									keyCertInfo.setPrivateProvider(this);
									keyCertInfo.setCertOrigin(str(22));
									certList.add(keyCertInfo);
								}
							}
						} else {
							// Acquires a legacy context for the container and provider from the
							// key-provider info; the handle is released at the end of this branch.
							flag = RSAdvapi32.INSTANCE.CryptAcquireContextA(phProv,cryptKeyProvInfo.pwszContainerName,cryptKeyProvInfo.pwszProvName,cryptKeyProvInfo.dwProvType,64);
							if (flag) {
								byte[] data = null;
								IntByReference pDataLen = new IntByReference(0);
								boolean flag2 = false;
								// Same size-then-data pattern: the first call gets the length, the
								// second fills data, whose first byte becomes capiImpType;
								// signData later skips the PIN step when that type is 2 or 11.
								flag2 = RSAdvapi32.INSTANCE.CryptGetProvParam(phProv.getValue(),3,data,pDataLen,0);
								if (flag2) {
									data = new byte[pDataLen.getValue()];
									flag2 = RSAdvapi32.INSTANCE.CryptGetProvParam(phProv.getValue(),3,data,pDataLen,0);
									if (flag2) {
										capiImpType = data[0];
									}
								}
								fx = crypt32.getFunction(str(59));
								IntByReference pdwKeySpec = new IntByReference(0);
								BOOLByReference pfCallerFreeProv = new BOOLByReference();
								// The entry is built only when this call, given the certificate
								// and the acquired context, returns a positive value.
								result = fx.invokeLong(new Object[]{pCert,0,Pointer.NULL,phProv,pdwKeySpec,pfCallerFreeProv});
								if (result > 0) {
									flag = pfCallerFreeProv.getValue().booleanValue();
									keyCertInfo.setCapiProviderName(cryptKeyProvInfo.pwszProvName);
									keyCertInfo.setCapiContainerName(cryptKeyProvInfo.pwszContainerName);
									keyCertInfo.setCapiProviderType(cryptKeyProvInfo.dwProvType);
									keyCertInfo.setCapiKeySpec(cryptKeyProvInfo.dwKeySpec);
									keyCertInfo.setPrivateProvider(this);
									keyCertInfo.setCapiImpType(capiImpType);
									keyCertInfo.setCertOrigin(str(31));									
									// Key spec -1 drops the entry; other keys are kept only if
									// longer than 1024 bits and their algorithm name contains
									// table entry 70, so a 2048-bit key passes the size test while
									// a 1024-bit one is only printed. Exceptions from these
									// getters drop the entry silently.
									if (cryptKeyProvInfo.dwKeySpec != -1) {
										try{
											System.out.println(str(4) + keyCertInfo.getExtendedSubject());
											if ((keyCertInfo.getKeySize() > 1024) && (keyCertInfo.getKeyAlgorithm().contains(str(70)))) {
												certList.add(keyCertInfo);												
											} else {
												System.out.println(str(34) + keyCertInfo.getExtendedIssuer() + str(27) + keyCertInfo.getExtendedSubject() + str(42) + keyCertInfo.getKeySize() + " " + keyCertInfo.getKeyAlgorithm());
											}
										}catch(Exception ex){}
									}
								}
								flag = RSAdvapi32.INSTANCE.CryptReleaseContext(phProv.getValue(), 0);
							}
						}
					}
				}
			}
		}catch(Error e){
			System.out.println(str(61));
			flag = RSCrypt32.INSTANCE.CertCloseStore(pCertStore,0);
			if(!flag){
				System.out.println(str(64) + Integer.toHexString(Native.getLastError()));
			}
			e.printStackTrace();
		}
		flag = RSCrypt32.INSTANCE.CertCloseStore(pCertStore,0);
		return certList;
	}	
	/**
	 * Lists every certificate with extensions from the named system store without looking for a
	 * private key; a store that cannot be opened yields an empty list after a message.
	 */
	public static List<KeyCertInfo> getCertsFromStore(String storeName){
		List<KeyCertInfo> certList = new ArrayList<KeyCertInfo>();
		WinCrypt.HCERTSTORE pCertStore;
		KeyCertInfo keyCertInfo;
		WinCrypt.CERT_CONTEXT.ByReference pCert = null;
		pCertStore = RSCrypt32.INSTANCE.CertOpenSystemStore(Pointer.NULL, storeName);	
		if(pCertStore!=null){
			try{
				while(true){
					pCert = RSCrypt32.INSTANCE.CertEnumCertificatesInStore(pCertStore, pCert);
					if(pCert == null){
						break;
					}
					keyCertInfo = new KeyCertInfo();
					if (pCert.pCertInfo.cExtension > 0) {
						try{
							keyCertInfo.setCert(pCert.pbCertEncoded.getByteArray(0, pCert.cbCertEncoded));
							certList.add(keyCertInfo);
						}catch(Exception ex){}
					}
				}
				// The store is closed only after a full enumeration; a failure is reported with
				// the last native error in hex.
				if(!RSCrypt32.INSTANCE.CertCloseStore(pCertStore,0)){
					System.out.println(str(14) + Integer.toHexString(Native.getLastError()));
				}	
			}catch(Error e){
				System.out.println(str(11) + storeName);
				if(!RSCrypt32.INSTANCE.CertCloseStore(pCertStore,0))System.out.println(str(56) + Integer.toHexString(Native.getLastError()));
				e.printStackTrace();
			}
		}else{
			System.out.println(str(8));
		}
		return certList;		
	}
	/**
	 * Formats a status code as lowercase hex and, when it equals one of eight codes from the
	 * string table (ignoring case), swaps in that code's message; any other code comes back as its
	 * hex text, e.g. 0x1234L gives "1234".
	 */
	public static String translateError(Long error){
		String result = Long.toHexString(error);
		if(result.equalsIgnoreCase(str(0))){
			result = str(47);
		}else if(result.equalsIgnoreCase(str(32))){
			result = str(2);
		}else if(result.equalsIgnoreCase(str(19))){
			result = str(67);
		}else if(result.equalsIgnoreCase(str(53))){
			result = str(44);
		}else if(result.equalsIgnoreCase(str(3))){
			result = str(54);
		}else if(result.equalsIgnoreCase(str(12))){
			result = str(13);
		}else if(result.equalsIgnoreCase(str(55))){
			result = str(43);
		}else if(result.equalsIgnoreCase(str(69))){
			result = str(51);
		}
		return result;
	}
	@Override
	public byte[] signData(byte[] data, SupportedDigestAlgorithm digestAlgorithm, KeyCertInfo certInfo, PasswordContainer passwordContainer) throws ProviderException, PasswordException, KeyGenerationException {
		KeyCertInfo keyCertInfo;
		WinCrypt.CERT_CONTEXT.ByReference pCert = null;
		try{
			PointerByReference phProv = new PointerByReference();
			// The search stops at the first certificate whose extended subject and issuer both
			// equal those of certInfo, ignoring case; if none matches, pCert is null after the
			// loop.
			WinCrypt.HCERTSTORE pCertStore = RSCrypt32.INSTANCE.CertOpenSystemStore(Pointer.NULL, str(30));
			while(true){
				pCert = RSCrypt32.INSTANCE.CertEnumCertificatesInStore(pCertStore, pCert);
				if(pCert == null){
					break;
				}
				keyCertInfo = new KeyCertInfo();
				if (pCert.pCertInfo.cExtension > 0) {
					try {
						keyCertInfo.setCert(pCert.pbCertEncoded.getByteArray(0, pCert.cbCertEncoded));
						if(keyCertInfo.getExtendedSubject().equalsIgnoreCase(certInfo.getExtendedSubject())){
							if(keyCertInfo.getExtendedIssuer().equalsIgnoreCase(certInfo.getExtendedIssuer())){
								break;
							}
						}
					}catch(Exception ex){ex.printStackTrace();}
				}
			}
			if(certInfo.getCapiKeySpec()==0){					//nCrypt	
				Function fx = ncrypt32.getFunction(str(17));
				Long result;
				phProv = new PointerByReference();
				// A nonzero status from opening the provider returns null instead of throwing.
				result = fx.invokeLong(new Object[]{phProv,new WString(certInfo.getCapiProviderName()),0});
				if(result!=0){
					System.err.println(str(46) + translateError(result));
					return null;
				}
				PointerByReference phKey = new PointerByReference();
				fx = ncrypt32.getFunction(str(21));
				// Opens the key by container name; if this fails, control falls through to the
				// legacy path below.
				result = fx.invokeLong(new Object[]{phProv.getValue(),phKey,new WString(certInfo.getCapiContainerName()),0,0});
				if(result ==0){
					// Implementation types 2 and 11 skip the PIN step, as in the legacy path.
					if(certInfo.getCapiImpType()!=2&&certInfo.getCapiImpType()!=11){
						logIn(phKey, certInfo, passwordContainer);	
					}
					fx = ncrypt32.getFunction(str(49));
					IntByReference pcbSignature = new IntByReference();
					// The first call, with a null output buffer, only reports the size in
					// pcbSignature; the second writes the signature and pcbResult gives how many
					// bytes to return. A failure of either is printed and control continues into
					// the legacy path.
					result = fx.invokeLong(new Object[]{phKey.getValue(),Pointer.NULL,data,data.length,Pointer.NULL,0,pcbSignature,0});
					if(result ==0){
						Memory pbSignature = new Memory(pcbSignature.getValue());
						IntByReference pcbResult = new IntByReference();
						result = fx.invokeLong(new Object[]{phKey.getValue(),Pointer.NULL,data,data.length,pbSignature,128,pcbResult,0});
						if(result ==0){
							return pbSignature.getByteArray(0, pcbResult.getValue());
						}else{
							System.err.println(str(68) + translateError(result));
						}
					}else{
						System.err.println(str(33) + translateError(result));					
					}
				}
			}
			//*****************************************************************************
			//************************* start of capi legacy ******************************
			//*****************************************************************************
			boolean flag;
			Long result;
			// Reached for legacy keys and for any CNG attempt that did not return; it needs the
			// certificate found above to get a provider handle, and throws with the native error
			// in hex if that fails.
			Function fx = crypt32.getFunction(str(24));
			IntByReference pdwKeySpec = new IntByReference(0);
			BOOLByReference pfCallerFreeProv = new BOOLByReference();
			result = fx.invokeLong(new Object[]{pCert,0,Pointer.NULL,phProv,pdwKeySpec,pfCallerFreeProv});
			if(result > 0){
				flag = pfCallerFreeProv.getValue().booleanValue();
			}
			else{
				throw new ProviderException(str(29) + Integer.toHexString(Native.getLastError()));
			}
			PointerByReference phKey = new PointerByReference();
			// Gets the key handle for the stored key spec; each failing step from here on throws a
			// ProviderException carrying the last native error in hex.
			result = advapi32.getFunction(str(57)).invokeLong(new Object[]{phProv.getValue(),certInfo.getCapiKeySpec(),phKey});
			if(result>0){
				// Any digest algorithm other than the three checked below keeps the SHA-1
				// identifier.
				DWORD hashType = new DWORD(0x00008004);			//CALG_SHA1
				if(digestAlgorithm==SupportedDigestAlgorithm.SHA256){
					hashType = new DWORD(0x0000800C);			//CALG_SHA_256
				}else if(digestAlgorithm==SupportedDigestAlgorithm.SHA384){
					hashType = new DWORD(0x0000800D);			//CALG_SHA_384
				}else if(digestAlgorithm==SupportedDigestAlgorithm.SHA512){
					hashType = new DWORD(0x0000800E);			//CALG_SHA_512
				}
				PointerByReference phHash=new PointerByReference();				
				// For providers whose name contains table entry 5, the context is reacquired on
				// the same container with the provider named by entry 23 and type 0x18, replacing
				// phProv before hashing.
				if(certInfo.getCapiProviderName().contains(str(5))){
					flag = RSAdvapi32.INSTANCE.CryptAcquireContextA(phProv,certInfo.getCapiContainerName(),str(23),0x00000018,64);
					if(!flag){
						throw new ProviderException(str(41) + Integer.toHexString(Native.getLastError()));
					}						
				}
				if((certInfo.getCapiImpType()!=2)&&(certInfo.getCapiImpType()!= 11)){
					flag = logIn(phProv, certInfo, passwordContainer);
				}
				flag = RSAdvapi32.INSTANCE.CryptCreateHash(phProv.getValue(),hashType,0,0,phHash);
				if(flag){
					DWORD dwParam = new DWORD(2);
					// The supplied bytes are set directly as the hash value, so the hash object
					// never hashes data itself.
					flag = RSAdvapi32.INSTANCE.CryptSetHashParam(phHash.getValue(), dwParam, data, 0);
					if(flag){
						IntByReference pdwSigLen = new IntByReference(0);
						// Called twice: first with a null buffer to learn the length, then to
						// write the signature, which is reversed before it is returned.
						flag = RSAdvapi32.INSTANCE.CryptSignHashA(phHash.getValue(), certInfo.getCapiKeySpec(), null, 0, null, pdwSigLen);
						if(flag){
							byte[] pbSignature = new byte[pdwSigLen.getValue()];
							flag = RSAdvapi32.INSTANCE.CryptSignHashA(phHash.getValue(), certInfo.getCapiKeySpec(), null, 0, pbSignature, pdwSigLen);
							if(flag){
								flag = RSAdvapi32.INSTANCE.CryptReleaseContext(phProv.getValue(), 0);
								return reverseByteArray(pbSignature);
							}else{throw new ProviderException(str(60) + Integer.toHexString(Native.getLastError()));}								
						}else{throw new ProviderException(str(20) + Integer.toHexString(Native.getLastError()));}
					}else{throw new ProviderException(str(37) + Integer.toHexString(Native.getLastError()));}						
				}else{throw new ProviderException(str(66) + Integer.toHexString(Native.getLastError()));}
			}else{throw new ProviderException(str(50) + Integer.toHexString(Native.getLastError()));}	
			//*****************************************************************************
			//************************* end of capi legacy ******************************
			//*****************************************************************************
		}catch(Error e){
			// Any native Error becomes a ProviderException whose text comes from MessageManager.
			System.out.println(str(71) + Integer.toHexString(Native.getLastError()));
			e.printStackTrace();
			throw new ProviderException(MessageManager.getMessage(str(25)));
		}		
	}
	/**
	 * Loops until the provider accepts a PIN. The first request to passwordContainer has the retry
	 * flag false, and after a wrong PIN the cached password is cleared and later requests pass
	 * true; any other error throws. It returns only true, or throws.
	 */
	boolean logIn(PointerByReference phProv, KeyCertInfo certInfo, PasswordContainer passwordContainer) throws ProviderException, PasswordException{
		Long result;
		boolean needPin = false;
		int counter = 0;
		boolean flag;
		while(true){
			needPin = false;			
			char[] password = passwordContainer.getPassword(certInfo, counter>0);
			String passwordString = new String(password);
			// String.getBytes uses the platform default charset, so the legacy bytes depend on it;
			// the CNG branch passes the char array instead.
			byte[] passwordBlob = passwordString.getBytes();
			if(passwordBlob.length>0){
				Memory mem  = new Memory(passwordBlob.length);
				mem.write(0, passwordBlob,0,passwordBlob.length);
				int keySpec;
				// Parameter id for the legacy branch: 32 by default, 33 when the key spec is 2.
				keySpec = 32;
				if(certInfo.getCapiKeySpec()==2){
					keySpec = 33;
				}				
				if(certInfo.getCapiKeySpec()==0){
					// For CNG keys the PIN is set on the key handle as the property named by table
					// entry 38, with the char array and its length in chars.
					result = ncrypt32.getFunction(str(7))
					.invokeLong(new Object[]{phProv.getValue(),new WString(str(38)),password,password.length,0});
					if(result==0){
						return true;
					}
					else{
						// a missing error code is treated like a wrong PIN as well
						if(Native.getLastError() == 0x8010006B || Native.getLastError() == 0){		//SCARD_W_WRONG_CHV
							passwordContainer.clearPassword(certInfo);
							needPin = true;
						}else{
							System.out.println(str(26) + Integer.toHexString(Native.getLastError()));
							throw new ProviderException(str(45) + Integer.toHexString(Native.getLastError()));
						}
					}
				}else{
					// Legacy keys get the PIN bytes through CryptSetProvParam; here only the
					// wrong-PIN code leads to another try.
					flag = RSAdvapi32.INSTANCE.CryptSetProvParam(phProv.getValue(), keySpec, mem, 0);
					if(flag){
						return true;
					}else{
						if(Native.getLastError() == 0x8010006B){		//SCARD_W_WRONG_CHV
							passwordContainer.clearPassword(certInfo);
							needPin = true;
						}else{
							System.out.println(str(36) + Integer.toHexString(Native.getLastError()));
							throw new ProviderException(str(40) + Integer.toHexString(Native.getLastError()));
						}
					}					
				}
			}
			if(needPin){
				// counter only moves from 0 to 1, so each later prompt is flagged as a retry.
				counter = 1;
			}
		}
	}
	@Override
	public ProviderSettings generateKey(KeyCertInfo keyCertInfo, PasswordContainer passwordContainer) throws ProviderException, PasswordException {
		// Key generation and certificate requests are not supported; both always throw with the
		// same table message.
		throw new ProviderException(str(63));	
	}
	@Override
	public ProviderSettings createCertRequest(KeyCertInfo keyCertInfo, PasswordContainer passwordContainer) throws ProviderException, PasswordException, KeyGenerationException {
		throw new ProviderException(str(63));
	}
	@Override
	public boolean isHardware() {return false;}
	@Override
	public boolean isCardInReader() throws ProviderException, IOException {return true;}
	@Override
	public TokenRequestBuilder checkDevice() {return new TokenRequestBuilder();}
	@Override
	public byte[] decryptKey(byte[] encryptedKey, KeyCertInfo certInfo, PasswordContainer passwordContainer) throws ProviderException, PasswordException {
		// Decryption is not supported and always throws.
		throw new ProviderException(str(58));
	}
	@Override
	public String getLibraryName() {return str(62);}
	@Override
	public boolean isCloseSessionMode() {return true;}
	@Override
	public void setCloseSessionMode(boolean closeSessionMode) {}
	@Override
	public boolean hasPrivateKey(KeyCertInfo certInfo) {return true;}
	
	/**
	 * Manual check: hashes an empty array with SHA-512, prints each certificate found and signs
	 * with the first one whose issuer contains table entry 1, using a PIN from the string table.
	 */
	public static void main(String[] args) throws Exception{
		byte[] data = new byte[]{};
		PublicProvider pp = new PublicProvider();
		byte[] digest = pp.hashMessage(data, SupportedDigestAlgorithm.SHA512);
		CAPIProvider cp = new CAPIProvider();
		cp.open();
		KeyStoreSecrets pins = null;
		for(KeyCertInfo keyCertInfo:cp.getKeyCertList()){
			System.out.println(str(16) + keyCertInfo.getSubjectName().toText());					
			if(keyCertInfo.getIssuerName().toText().contains(str(1))){
				System.out.println(str(35) + keyCertInfo.getCommonName() + str(52) + keyCertInfo.getExtendedIssuer());
				cp.signData(digest, SupportedDigestAlgorithm.SHA256, keyCertInfo, new PasswordContainer(new KeyStoreSecrets(str(15).toCharArray())));
				break;
			}
		}
	}
	/**
	 * Filled once by the static initializer; str indexes it, so valid indexes run from 0 to 73.
	 */
	private static final String[] stringTable;
	// decodes the string table
	static {
		String blob = "";
		// Each entry comes from one chunk of the blob, every character XORed with key ^ mask, the
		// mask cycling through seven values by position. In the first blob index 0 uses 93 ^ 69 =
		// 24 and index 7 wraps back to that mask; the second pass uses key 34, so index 0 there
		// uses 34 ^ 69 = 103.
		String[] table = new String[74];
		int count = 0;
		int blobLength = blob.length();
		int chunkLength = 8;
		int key = 93;
		boolean lastBlob = false;
		for (int pos = -1;;) {
			pos++;
			char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 69;
					break;
				case 1:
					mask = 27;
					break;
				case 2:
					mask = 21;
					break;
				case 3:
					mask = 105;
					break;
				case 4:
					mask = 115;
					break;
				case 5:
					mask = 39;
					break;
				default:
					mask = 123;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			// The character after a chunk gives the next chunk's length; once the blob is used up,
			// a second blob is read with starting length 7 and key 34, and the loop ends after it.
			pos += chunkLength;
			if (pos < blobLength) {
				chunkLength = blob.charAt(pos);
				continue;
			}
			if (lastBlob) {
				break;
			}
			blob = "";
			blobLength = blob.length();
			chunkLength = 7;
			key = 34;
			pos = -1;
			lastBlob = true;
		}
		stringTable = table;
		name = stringTable[28];
	}
	/**
	 * Returns the table entry at index; an index outside 0 to 73 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static String str(int index) { return stringTable[index]; }
}
