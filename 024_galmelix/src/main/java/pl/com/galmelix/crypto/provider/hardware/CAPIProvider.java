/*
 * Exposes the Windows certificate stores and their private keys as a CryptoProvider through JNA.
 * getKeyCertList walks a system store, reads each certificate's key-provider information, and
 * opens the key either through the ncrypt32 storage functions (key spec 0) or a CryptoAPI context.
 * Certificates that pass become KeyCertInfo records that point back at this provider. signData
 * takes such a record and a precomputed digest, finds the certificate again, opens its key by the
 * matching route, calls logIn for a PIN when needed, and returns the signature. Every library,
 * function, store and message name comes from the static strings table, which class initialization
 * fills before any member runs.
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
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.com.galmelix.cert.client.FixedPasswordHandler;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.KeyGenerationException;
import pl.com.galmelix.crypto.provider.ProviderSettings;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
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
     *
     */
    public CAPIProvider(){
    	super();
        // The three native libraries are looked up by table names; NativeLibrary.getInstance
        // throws UnsatisfiedLinkError when one cannot be loaded, so construction fails then.
        // Functions are resolved from these handles by name on each later call.
        crypt32  = NativeLibrary.getInstance(strings[2]);
        ncrypt32 = NativeLibrary.getInstance(strings[33]);
        advapi32 = NativeLibrary.getInstance(strings[40]);
        keyCertList = new ArrayList<KeyCertInfo>();
    }

    /**
     * return name of provider.
     */
    public static String getName(){
        // Returns the table entry assigned to name by the static initializer.
        return name;
    }

    /**
     * Returns a copy of the array with the byte order reversed.
     * 
     * @param a_byte source array
     * @return reversed copy
     */
    public static byte[] reverseByteArray(final byte[] a_byte) {
        // Builds a new array, so the caller's array is untouched: {1, 2, 3} gives {3, 2, 1}, an
        // empty array gives an empty array, and null fails on the length read. signData uses it
        // because CryptoAPI writes signatures in little-endian byte order.
        byte[] reversed = new byte[a_byte.length];
        for (int i=0; i<a_byte.length; i++) {
            reversed[i] = a_byte[a_byte.length - 1 - i]; 
        }
        return reversed;
    }
	
    /* (non-Javadoc)
     * @see pl.com.galmelix.crypto.provider.interfaces.CryptoProvider#close()
     */
    @Override
    public void close() throws ProviderException{
        // Store and key handles are obtained inside each method call rather than kept in fields,
        // so there is nothing to release here.
        return;
    }

    /* (non-Javadoc)
     * @see pl.com.galmelix.crypto.provider.interfaces.CryptoProvider#open()
     */
    @Override
	public void open() throws ProviderException, IOException{
        // Only keyCertList is reset; the native library handles loaded by the constructor stay in
        // place.
        keyCertList.clear(); /* Clean up keys data base */
	}


    /**
     * getKeyCertList() - get list of available certificates and keys
     */
    @Override
    public List<KeyCertInfo> getKeyCertList()
            throws
                ProviderException{
        /**
         * Initialization of Key Store - list of key pairs.
         */
        List<KeyCertInfo> l_keyCertList = new ArrayList<KeyCertInfo>();

        // Opens the system store named by a table entry; the handle is closed before the method
        // returns.
        HCERTSTORE cS = RSCrypt32.INSTANCE.CertOpenSystemStore(Pointer.NULL, strings[68]);
        PointerByReference phProv = null;
        CERT_CONTEXT.ByReference pCC = null;

        // CertEnumCertificatesInStore takes the previous context, frees it and returns the next,
        // or null after the last, so pCC must be passed back unchanged each round. The Error catch
        // covers failures JNA raises as Errors; the list gathered so far is still returned.
        try {
            /**
             * Add certs from the store
             */
            while ((pCC = RSCrypt32.INSTANCE.CertEnumCertificatesInStore(cS, pCC)) != null) {
                KeyCertInfo k = new KeyCertInfo();
                /**
                 * check if exist extensions
                 */
                if (pCC.pCertInfo.cExtension <= 0) {
                    // Certificates without extensions are skipped before parsing or any provider
                    // lookup; getCertsFromStore and signData use the same filter.
                    continue;
                }
                try {
                    // Copies cbCertEncoded bytes of encoded certificate out of native memory; a
                    // parse failure is printed and this certificate is still examined.
                    k.setCert(pCC.pbCertEncoded.getByteArray(0, pCC.cbCertEncoded));
                    System.out.println(strings[71] + k.getExtendedSubject() + strings[38] + k.getExtendedIssuer());
                } catch (Exception e) { 
                	e.printStackTrace();
                }
                /**
                 * Get buffer size.
                 */
                IntByReference pcbData = new IntByReference(0);
                /**
                 * Get key provider info
                 */
                Function getCryptParam = crypt32.getFunction(strings[34]);
                // Two-call pattern: with a null buffer the call only writes the needed size into
                // pcbData. A non-positive result means the certificate has no property 2, and it
                // is skipped.
                Long l = getCryptParam.invokeLong(new Object[]{pCC, 2, Pointer.NULL, pcbData}); // CERT_KEY_PROV_INFO_PROP_ID
                if (l > 0) {
                    // The buffer is sized from the first call and filled by the second; the
                    // key-provider-info structure is then read over that same native memory.
                    Memory pvData = new Memory(pcbData.getValue());
                    l = getCryptParam.invokeLong(new Object[]{pCC, 2, pvData, pcbData});
                    CAPIProvider$CRYPT_KEY_PROV_INFO$ByReference certBuffer = new CAPIProvider$CRYPT_KEY_PROV_INFO$ByReference(pvData);
                    // Stays 0 unless the provider reports its implementation type below; signData
                    // later uses the stored value to decide whether logIn is called.
                    int capiImpType = 0;
                    if (l > 0) {
                        phProv = new PointerByReference();
                        // Key spec 0 goes to the ncrypt32 storage functions instead of a CryptoAPI
                        // context. The certificate is listed only when both the provider and the
                        // named key open with a positive result, and the continue skips the
                        // CryptoAPI branch either way.
                        if (certBuffer.dwKeySpec == 0) {
                            NativeLibrary ncrypt32 = this.ncrypt32;
                            Function openStorageProvider = ncrypt32.getFunction(strings[9]);
                            phProv = new PointerByReference();
                            l = (Long) openStorageProvider.invokeLong(new Object[]{phProv, certBuffer.pwszProvName, 0});
                            if (l > 0) {
                                PointerByReference phKey = new PointerByReference();
                                Function getKeyStorage = ncrypt32.getFunction(strings[28]);
                                l = (Long) getKeyStorage.invokeLong(new Object[]{phProv, phKey, certBuffer.pwszContainerName, 0, 0});
                                if (l > 0) {
                                    k.setCapiProviderName(certBuffer.pwszProvName);
                                    k.setCapiContainerName(certBuffer.pwszContainerName);
                                    k.setCapiProviderType(certBuffer.dwProvType);
                                    k.setCapiKeySpec(certBuffer.dwKeySpec);
                                    k.setPrivateProvider(this);
                                    // Uses a different table entry than the CryptoAPI branch,
                                    // marking which route listed the key.
                                    k.setCertOrigin(strings[61]);
                                    l_keyCertList.add(k);
                                }
                            }
                            continue;
                        }
                        // Flag 64 keeps the provider from showing UI; when acquisition fails the
                        // certificate is dropped and no release is attempted, since no context was
                        // obtained.
                        if (RSAdvapi32.INSTANCE.CryptAcquireContextA(phProv, certBuffer.pwszContainerName, certBuffer.pwszProvName, certBuffer.dwProvType, 64)) { // CRYPT_SILENT
                            IntByReference lpdwBufferLen = new IntByReference(0);
                            byte[] pbBuffer = null;
							/* get implementation details */
                            if (RSAdvapi32.INSTANCE.CryptGetProvParam(phProv.getValue(), 3, pbBuffer, lpdwBufferLen, 0)) { // PP_IMPTYPE
                                pbBuffer = new byte[lpdwBufferLen.getValue()];
                                if (RSAdvapi32.INSTANCE.CryptGetProvParam(phProv.getValue(), 3, pbBuffer, lpdwBufferLen, 0)) {
                                	capiImpType = (int) pbBuffer[0];
                                }
                            }
                            /**
                             * Set data about keys
                             */
                            getCryptParam = crypt32.getFunction(strings[13]);
                            pcbData = new IntByReference(0) ;
                            WinDef.BOOLByReference pfCallerFreeProv = new WinDef.BOOLByReference();
                            l = getCryptParam.invokeLong(new Object[]{pCC, 0, Pointer.NULL, phProv, pcbData, pfCallerFreeProv});
                            if (l > 0) {
                                if (pfCallerFreeProv.getValue().booleanValue()) {
                                }
                                k.setCapiProviderName(certBuffer.pwszProvName);
                                k.setCapiContainerName(certBuffer.pwszContainerName);
                                k.setCapiProviderType(certBuffer.dwProvType);
                                k.setCapiKeySpec(certBuffer.dwKeySpec);
                                k.setPrivateProvider(this);
                                k.setCapiImpType(capiImpType);
                                k.setCertOrigin(strings[37]);
                                /**
                                 * Test Dump Content of certificate
                                 */
                                try {
                                    // A key spec of -1 never reaches the list; keys of 1024 bits
                                    // or less are printed and skipped, and larger keys are added
                                    // only when their algorithm name contains a table entry. For
                                    // example a 2048-bit key passes the size check, while a
                                    // 1024-bit key fails because the test is strict. An exception
                                    // from these getters leaves the certificate out.
                                    if (certBuffer.dwKeySpec != -1) { // CERT_NCRYPT_KEY_SPEC
                                        System.out.println(strings[56] + k.getExtendedSubject());
                                        if (k.getKeySize() > 1024) {
                                            if (k.getKeyAlgorithm().contains(strings[73])) {
                                	            l_keyCertList.add(k);
                                            } else {
                                                System.out.println(strings[66]+k.getExtendedIssuer() + strings[27]+k.getExtendedSubject() + strings[10]+k.getKeySize() + " "+k.getKeyAlgorithm());
                                        	    };
                                    	    } else {
                                                System.out.println(strings[66]+k.getExtendedIssuer() + strings[27]+k.getExtendedSubject() + strings[10]+k.getKeySize() + " "+k.getKeyAlgorithm());
                                        }
                                    }
                                } catch (Exception e) { ; }
                            }
                        // Releases this certificate's context before the next round, whether or
                        // not it was listed.
                        RSAdvapi32.INSTANCE.CryptReleaseContext(phProv.getValue(), 0);
                        };
                    }
                }
            }
        } catch (Error cryptoError) {
            System.out.println(strings[49]);
        	if (!RSCrypt32.INSTANCE.CertCloseStore(cS, 0)) {
        		System.out.println(strings[54]+Integer.toHexString(Native.getLastError()));
        	};
            cryptoError.printStackTrace();
        }
        RSCrypt32.INSTANCE.CertCloseStore(cS, 0);
        // The list holds only certificates that passed every check above; it is returned without
        // being stored in keyCertList.
        return l_keyCertList;
    }

    /**
     * Reads the certificates with extensions from the given system store.
     * @param a_storeName name of the system store
     * @return list of certificates found in the store
     */
    public static List<KeyCertInfo> getCertsFromStore(String a_storeName) {
        // No provider or key is looked up here: every certificate with at least one extension that
        // setCert parses is returned, whether or not a private key exists.
        List<KeyCertInfo> l_certList = new ArrayList<KeyCertInfo>();
        CERT_CONTEXT.ByReference pCC = null;
        // A null handle means the store could not be opened; a message is printed and the empty
        // list returned.
        HCERTSTORE cS = RSCrypt32.INSTANCE.CertOpenSystemStore(Pointer.NULL, a_storeName);
        if (cS != null) {
            try {
                while ((pCC = RSCrypt32.INSTANCE.CertEnumCertificatesInStore(cS, pCC)) != null) {
                    KeyCertInfo k = new KeyCertInfo();
                    if (pCC.pCertInfo.cExtension > 0) {
                        try {
                            k.setCert(pCC.pbCertEncoded.getByteArray(0, pCC.cbCertEncoded));
                            l_certList.add(k);
                        } catch (Exception e) { ; }
                    }
                }
                // A close failure is only reported with the last native error in hex; the list is
                // returned regardless.
                if (!RSCrypt32.INSTANCE.CertCloseStore(cS, 0)) {
                    System.out.println(strings[7] + Integer.toHexString(Native.getLastError()));
                }
                return l_certList;
            } catch (Error cryptoError) {
                // On a native Error the store is closed and the stack trace printed; the
                // certificates gathered before the failure are returned by the final return.
                System.out.println(strings[8] + a_storeName);
                if (!RSCrypt32.INSTANCE.CertCloseStore(cS, 0)) {
                    System.out.println(strings[58] + Integer.toHexString(Native.getLastError()));
                }
                cryptoError.printStackTrace();
            }
        } else {
            System.out.println(strings[1]);
        }
        return l_certList;
    }


    /**
     * Maps a native error code to a readable text.
     * @param l_num error code
     * @return readable error, or the hex code if it is not known.
     */

    public static String translateError(Long l_num) {
        String s_out;
        // Long.toHexString gives lowercase digits without leading zeros, and a negative code
        // yields all 16 two's-complement digits; matching is case-insensitive. For example 255
        // becomes "ff", and when no entry matches, "ff" itself is returned. A null argument fails
        // on unboxing.
        s_out = Long.toHexString(l_num);
        if ((s_out.equalsIgnoreCase(strings[3]))) return strings[55];
        else if (s_out.equalsIgnoreCase(strings[70])) return strings[69];
        else if (s_out.equalsIgnoreCase(strings[23])) return strings[16];
		else if (s_out.equalsIgnoreCase(strings[14])) return strings[57];
		else if (s_out.equalsIgnoreCase(strings[36])) return strings[59];
		else if (s_out.equalsIgnoreCase(strings[29])) return strings[47];
		else if (s_out.equalsIgnoreCase(strings[25])) return strings[72];
		else if (s_out.equalsIgnoreCase(strings[17])) return strings[48];
		else return s_out;
		
    }

    /* (non-Javadoc)
     * @see pl.com.galmelix.crypto.provider.interfaces.CryptoProvider#signData(byte[], pl.com.galmelix.crypto.library.SupportedDigestAlgorithm, pl.com.galmelix.crypto.provider.KeyCertInfo, pl.com.galmelix.crypto.provider.PasswordContainer)
     */
    @Override
    public byte[] signData(byte[] inp, SupportedDigestAlgorithm a_digestAlgorithm, KeyCertInfo keyCertInfo, final PasswordContainer a_passwordHandlingObject) throws ProviderException, PasswordException, KeyGenerationException {
        CERT_CONTEXT.ByReference pCC = null;
        PointerByReference phProv = new PointerByReference();
        try {
            HCERTSTORE cS = RSCrypt32.INSTANCE.CertOpenSystemStore(Pointer.NULL,strings[39]);
            int status  = 0;

			// The certificate is found again by comparing extended subject and issuer
			// case-insensitively with the caller's record; the break leaves pCC on that context,
			// and the loop leaves it null if nothing matches.
			while ((pCC = RSCrypt32.INSTANCE.CertEnumCertificatesInStore(cS, pCC)) != null) {
                KeyCertInfo k = new KeyCertInfo();
                if (pCC.pCertInfo.cExtension > 0) {
                    try {
                		k.setCert(pCC.pbCertEncoded.getByteArray(0, pCC.cbCertEncoded));
                		if (k.getExtendedSubject().equalsIgnoreCase(keyCertInfo.getExtendedSubject())) {
                			if (k.getExtendedIssuer().equalsIgnoreCase(keyCertInfo.getExtendedIssuer())) {
                            	break;
                			};
                		};
                	} catch (Exception e) { e.printStackTrace();}
                }
            }
            // Key spec 0 tries the ncrypt32 route first; any other value goes straight to the
            // CryptoAPI route below.
            status = keyCertInfo.getCapiKeySpec();
            Function getCryptParam = null;
            if (status == 0) {
				getCryptParam = ncrypt32.getFunction(strings[18]);
                phProv = new PointerByReference();
                // On this route success is a zero result, and names are wrapped in WString so they
                // pass as wide strings. If the provider cannot be opened, the translated error is
                // printed and null returned instead of throwing.
                Long l = (Long) getCryptParam.invokeLong(new Object[]{phProv, new WString(keyCertInfo.getCapiProviderName()),0});
                if (l == 0) {
                          PointerByReference phKey = new PointerByReference();
                          getCryptParam = ncrypt32.getFunction(strings[12]);
                          // Opens the named key; if this fails nothing is printed and execution
                          // continues to the CryptoAPI route.
                          l = (Long) getCryptParam.invokeLong(new Object[]{phProv.getValue(), phKey, new WString(keyCertInfo.getCapiContainerName()),0, 0});
                          if (l == 0) {
                              int provTypeInt = keyCertInfo.getCapiImpType();
                              // Login is skipped when the stored implementation type is 2 or 0xb.
                              if ((provTypeInt != 2) && (keyCertInfo.getCapiImpType() != 0xb)){
                                 logIn(phKey, keyCertInfo, a_passwordHandlingObject);
                                 }
                              /** --------------------------------- For Not CAPI Provider --------------------------- */
                              getCryptParam = ncrypt32.getFunction(strings[45]);
                              IntByReference pcbResult = new IntByReference();
                              // Size query: a null output buffer makes the call write the
                              // signature length to pcbResult. The second call fills a buffer of
                              // that length with flag 0x80, and exactly the reported bytes are
                              // returned. On either failure the translated error goes to stderr
                              // and control falls through to the CryptoAPI route.
                              l = (Long) getCryptParam.invokeLong(new Object[]{phKey.getValue(), Pointer.NULL, inp, inp.length,Pointer.NULL, 0, pcbResult, 0});
                              if (l == 0) {
                        	      Memory pvData = new Memory(pcbResult.getValue());
                        	      pcbResult = new IntByReference();
                        	      l = (Long) getCryptParam.invokeLong(new Object[]{phKey.getValue(), Pointer.NULL, inp,inp.length, pvData, 0x80, pcbResult, 0});
                        	      if (l == 0) return pvData.getByteArray(0, pcbResult.getValue());
                        	      else System.err.println(strings[19] + translateError(l));
                               } else System.err.println(strings[15] + translateError(l));
                          }
                          } else {
                              System.err.println(strings[32] + translateError(l));
                              return null;
                          }
                       }
			// Reached on the CryptoAPI route or when the ncrypt32 route did not return. This
			// six-argument call on the found certificate writes a provider handle into phProv; a
			// non-positive result throws with the last native error in hex.
			getCryptParam = crypt32.getFunction(strings[67]);
            IntByReference pcbData = new IntByReference(0);
            WinDef.BOOLByReference pfCallerFreeProv = new WinDef.BOOLByReference();
            Long l = (Long) getCryptParam.invokeLong(new Object[]{pCC, 0, Pointer.NULL, phProv, pcbData, pfCallerFreeProv});
            int capiImpType = 0;
            if (l > 0) {
                capiImpType = pfCallerFreeProv.getValue().booleanValue() ? 1:0;
              } else throw new ProviderException(strings[6] + Integer.toHexString(Native.getLastError()));
            PointerByReference cryptKey = new PointerByReference();
            getCryptParam = advapi32.getFunction(strings[30]);
            // Fetches the key handle for the record's key spec into cryptKey; a positive result is
            // required before hashing.
            l = (Long) getCryptParam.invokeLong(new Object[]{phProv.getValue(), keyCertInfo.getCapiKeySpec(), cryptKey});
            if (l > 0) {
                  // Any digest algorithm not matched below keeps the SHA-1 id, so only the three
                  // SHA-2 sizes override it.
                  WinDef.DWORD hashAlg = new WinDef.DWORD(32772); // CALG_SHA1
                  if (a_digestAlgorithm == SupportedDigestAlgorithm.SHA256) hashAlg = new WinDef.DWORD(32780); // CALG_SHA_256
                    else {
                        if (a_digestAlgorithm == SupportedDigestAlgorithm.SHA384) hashAlg = new WinDef.DWORD(32781); // CALG_SHA_384
	           else if (a_digestAlgorithm == SupportedDigestAlgorithm.SHA512) hashAlg = new WinDef.DWORD(32782); // CALG_SHA_512
                    }
                  PointerByReference hHash = new PointerByReference();
                  int provTypeInt = 0;
                  // When the provider name contains a table entry, the context is reacquired
                  // silently for the same container with another table-named provider and type 24,
                  // replacing the handle in phProv.
                  if (keyCertInfo.getCapiProviderName().contains(strings[64])) {
                       if (!RSAdvapi32.INSTANCE.CryptAcquireContextA(phProv, keyCertInfo.getCapiContainerName(), strings[21], 24, 0x40)) { // CRYPT_SILENT
                                throw new ProviderException(strings[35] + Integer.toHexString(Native.getLastError()));
                              }
                          }
                  provTypeInt = keyCertInfo.getCapiImpType();
                     if (provTypeInt != 2 && (keyCertInfo.getCapiImpType() != 0xb)) logIn(phProv, keyCertInfo, a_passwordHandlingObject);
                     	// The hash object is created on the current handle with no key; each
                     	// failing step below throws a ProviderException with its own table message
                     	// and the last native error in hex.
                     	boolean cryptHashCreated = RSAdvapi32.INSTANCE.CryptCreateHash(phProv.getValue(), hashAlg, 0, 0, hHash);
                     	if (cryptHashCreated) {
                     		WinDef.DWORD dwParam = new WinDef.DWORD(2);
                     		// inp is set on the hash object with parameter 2 and is not hashed
                     		// here, so it must already be the digest; main prepares it with
                     		// PublicProvider.hashMessage.
                     		if (RSAdvapi32.INSTANCE.CryptSetHashParam(hHash.getValue(), dwParam, inp, 0)) {
                     			IntByReference pdwDataLenResult = new IntByReference(0);
                     			byte[] pbSignature = null;
                     			// As with the other size queries, the null-buffer call yields the
                     			// signature length and the second call fills the allocated array.
                     			if (RSAdvapi32.INSTANCE.CryptSignHashA(hHash.getValue(), keyCertInfo.getCapiKeySpec(), null, 0, pbSignature, pdwDataLenResult)) {
                     				pbSignature = new byte[pdwDataLenResult.getValue()];
                         			boolean cryptSignHashA = RSAdvapi32.INSTANCE.CryptSignHashA(hHash.getValue(), keyCertInfo.getCapiKeySpec(), null, 0, pbSignature, pdwDataLenResult);
                     				if (cryptSignHashA) {
                         				// The provider context is released before the reversed
                         				// signature is returned.
                         				cryptSignHashA = RSAdvapi32.INSTANCE.CryptReleaseContext(phProv.getValue(), 0);
                     					return reverseByteArray(pbSignature);
                             				}
                     				throw new ProviderException(strings[46] + Integer.toHexString(Native.getLastError()));
                     			}
                     			throw new ProviderException(strings[44] + Integer.toHexString(Native.getLastError()));
                     		}
                     		throw new ProviderException(strings[26] + Integer.toHexString(Native.getLastError()));
                     	}
                     	throw new ProviderException(strings[4] + Integer.toHexString(Native.getLastError()));
               } else throw new ProviderException(strings[63]  + Integer.toHexString(Native.getLastError()));
        	} catch (Error e) { 
                // Any Error on this path is logged with the last native error and converted to a
                // ProviderException with a MessageManager message, so callers see only the
                // declared exception types.
                System.out.println(strings[50]+Integer.toHexString(Native.getLastError()));
                e.printStackTrace();
                throw new ProviderException(MessageManager.getMessage(strings[0]));
            	} 
        }

    /**
     * Session Authorization
     * @param b_handle to session
     * @param k_key key whose password is requested
     * @param a_pHO source of the password
     * @return true when the password was accepted
     * @throws ProviderException
     * @throws PasswordException
     */
    boolean logIn(PointerByReference b_handle, KeyCertInfo k_key, final PasswordContainer a_pHO) throws ProviderException, PasswordException {
        // Loops until the PIN is accepted, returning true, or a non-PIN error throws; it never
        // returns false. badPassword tells the container on later rounds that the previous PIN was
        // rejected.
        boolean badPassword = false;
        while (true) {
            char[] passwordPIN;
            passwordPIN = a_pHO.getPassword(k_key, badPassword);
            String s = new String(passwordPIN);
            // The PIN is encoded with the platform default charset; an empty PIN is not sent and
            // the loop asks again.
            byte[] pinBytes = s.getBytes();
            if (pinBytes.length > 0) {
                Memory memory = new Memory(pinBytes.length);
                memory.write(0, pinBytes, 0, pinBytes.length);
                // Parameter id 32 is used, becoming 33 when the key spec is 2.
                int ncryptParam = 32;
                if  (k_key.getCapiKeySpec() == 2) {
                    ncryptParam |= 1;
                }
                if (k_key.getCapiKeySpec() != 0 ) {
                    // Any non-zero key spec sets the PIN on the context handle; the wrong-PIN code
                    // clears the cached password and retries, every other error throws.
                    if (RSAdvapi32.INSTANCE.CryptSetProvParam(b_handle.getValue(), ncryptParam, memory, 0)) return true;
                    if (Native.getLastError() != -2146434965) { // SCARD_W_WRONG_CHV
                        System.out.println(strings[11] + Integer.toHexString(Native.getLastError()));
                        throw new ProviderException(strings[52] + Integer.toHexString(Native.getLastError()));
                    }
                    a_pHO.clearPassword(k_key);
                    badPassword = true;
                } else {
                    NativeLibrary ncrypt32 = this.ncrypt32;
                    Function setKeyStorageProperty = ncrypt32.getFunction(strings[5]);
                    // Key spec 0 sets a table-named property on the key handle, passing the char
                    // array and its char count rather than the encoded bytes; zero means success,
                    // and an error code of 0 or the wrong-PIN code leads to another round.
                    Long l = (Long) setKeyStorageProperty.invokeLong(new Object[]{b_handle.getValue(), new WString(strings[65]), passwordPIN, passwordPIN.length, 0});
                    if (l == 0) return true;
                    if (Native.getLastError() != -2146434965 && Native.getLastError() != 0) { // SCARD_W_WRONG_CHV
                        System.out.println(strings[20] + Integer.toHexString(Native.getLastError()));
                        throw new ProviderException(strings[31] + Integer.toHexString(Native.getLastError()));
                    }
                    a_pHO.clearPassword(k_key);
                    badPassword = true;
                    }
            	}
	        }
    }

    /* (non-Javadoc)
     * @see pl.com.galmelix.crypto.provider.interfaces.CryptoProvider#generateKey(pl.com.galmelix.crypto.provider.KeyCertInfo, pl.com.galmelix.crypto.provider.PasswordContainer)
     */
    @Override
    public ProviderSettings generateKey(final KeyCertInfo a_keyInfo
                                   ,final PasswordContainer a_passwordHandlingObject
                                   ) throws  ProviderException, PasswordException {
        // Key generation is not offered here; the call always throws with a table message.
        throw  new ProviderException(strings[22]);
    }



    /* (non-Javadoc)
     * @see pl.com.galmelix.crypto.provider.interfaces.CryptoProvider#createCertRequest(pl.com.galmelix.crypto.provider.KeyCertInfo, pl.com.galmelix.crypto.provider.PasswordContainer)
     */
    @Override
    public ProviderSettings createCertRequest(KeyCertInfo a_keyInfo_p, PasswordContainer a_phm)
            throws ProviderException, PasswordException, KeyGenerationException {
        // Certificate requests are not built here; the call always throws.
        throw new ProviderException(strings[51]);
    }

    /* (non-Javadoc)
     * @see pl.com.galmelix.crypto.provider.interfaces.CryptoProvider#isHardware()
     */
    @Override
    public boolean isHardware() {
        // Reports false for every key, whatever device holds it.
        return false;
    }

    /* (non-Javadoc)
     * @see pl.com.galmelix.crypto.provider.interfaces.CryptoProvider#isCardInReader()
     */
    @Override
    public boolean isCardInReader() throws ProviderException, IOException {
        // Always true; no reader is queried.
        return true;
    }

    /* (non-Javadoc)
     * @see pl.com.galmelix.crypto.provider.interfaces.CryptoProvider#checkDevice()
     */
    @Override
    public TokenRequestBuilder checkDevice() {
        // Returns a new default builder without examining any device.
        return (new TokenRequestBuilder());
    }

    /* (non-Javadoc)
     * @see pl.com.galmelix.crypto.provider.interfaces.CryptoProvider#decryptKey(byte[], pl.com.galmelix.crypto.provider.KeyCertInfo, pl.com.galmelix.crypto.provider.PasswordContainer)
     */
    @Override
    public byte[] decryptKey(byte[] a_source, KeyCertInfo a_KeyInfo, PasswordContainer a_phm)
            throws ProviderException, PasswordException {
        // Decryption is not offered; it throws the same table message as generateKey.
        throw new ProviderException(strings[22]);
    }

    /**
     * The name comes from the table, independent of which libraries loaded.
     */
    @Override
    public String getLibraryName() {
        return strings[41];
    }

    /**
     * Fixed to true; the setter ignores its argument, so the mode cannot change.
     */
    @Override
    public boolean isCloseSessionMode() {
        return true;
    }

    @Override
    public void setCloseSessionMode(boolean a_CloseSessionMode) {
    }

    /**
     * Returns true for any record without a check; getKeyCertList lists only certificates whose
     * key or context could be opened.
     */
    @Override
    public boolean hasPrivateKey(KeyCertInfo a_Key) {
        return true;
    }

    /**
     * Assigned null in the static initializer; no shown code assigns it otherwise.
     */
    public static NativeLibrary bcrypt;
    private static String name;
    /**
     * Cleared by open(); getKeyCertList returns its own local list instead of filling this one.
     */
    protected ArrayList<KeyCertInfo> keyCertList;
    NativeLibrary crypt32,ncrypt32,advapi32;
    /**
     * Library, function, store and property names plus log and error messages, indexed by position
     * and filled once by the static initializer.
     */
    private static final String[] strings;

    /*
     * Decodes the packed string table.
     */
    static {
        // Fills 74 slots in two passes over packed text; each pass starts with a given chunk
        // length, and the char following every chunk gives the next chunk's length. The second
        // pass starts with length 25 and seed 119 instead of 20 and 118.
        String[] decoded = new String[74];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0014';
        int seed = 118;
        int index = -1;
        boolean lastBlock = false;
        while (true) {
            index++;
            // index is advanced past the length char before slicing, then past the chunk, so the
            // check below reads the next length char.
            decoded[count++] = decode(packed.substring(index, index + chunkLength), seed);
            index += chunkLength;
            if (index < packedLength) {
                chunkLength = packed.charAt(index);
                continue;
            }
            // lastBlock limits the loop to two passes: the first exhaustion switches to the second
            // text, the second stops.
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0019';
            seed = 119;
            index = -1;
        }
        strings = decoded;
        // name reads the table, so it is assigned only after strings is set.
        name = strings[43];
        bcrypt = null;
    }

    private static String decode(String chunk, int seed) {
        char[] chars = chunk.toCharArray();
        // Each char is XORed with seed ^ key, where key cycles through seven values by position;
        // with seed 118 the mask at position 0 is 118 ^ 53 = 67. intern() returns the pooled
        // instance, so equal entries share one String.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 100;
                    break;
                case 4:
                    key = 75;
                    break;
                case 5:
                    key = 92;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }
	
    
	/**
	 * Hashes an empty array with SHA512, lists keys, and signs once with the first key whose
	 * issuer name contains a table entry, using a fixed password handler built from the table,
	 * then returns.
	 */
	public static void main(String[] args) throws Exception{
		byte[] a_array = {};
		PublicProvider pb = new PublicProvider();
		byte[] inp = pb.hashMessage(a_array,SupportedDigestAlgorithm.SHA512);
		CAPIProvider c = new CAPIProvider();
		c.open();
        KeyCertInfo keyCertInfo = null;
        List<KeyCertInfo> keyCertList = null;
		keyCertList = c.getKeyCertList();
		
		for (Iterator<KeyCertInfo> i = keyCertList.iterator(); i.hasNext();){
			keyCertInfo = i.next();
			System.out.println(strings[24] + keyCertInfo.getSubjectName().asString());
			if (keyCertInfo.getIssuerName().asString().contains(strings[62])) {
				System.out.println(strings[42]+ keyCertInfo.getCommonName() + strings[53]+ keyCertInfo.getExtendedIssuer());
				byte[] s = c.signData(inp, SupportedDigestAlgorithm.SHA256, keyCertInfo, new PasswordContainer(new FixedPasswordHandler(strings[60].toCharArray())));
				return;
			};
		};
	}

}
