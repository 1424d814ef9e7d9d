/*
 * Wraps a native PKCS#11 module behind the CryptoProvider interface. scanSlots loads the module
 * from modulePath, initializes it and reads up to 100 certificate objects from each slot with a
 * token into KeyCertInfo records. sign and decrypt log in to a record's slot, use the private
 * signing key whose CKA_ID matches the certificate's, then log out again. The loaded module sits
 * in the pkcs11 field and every method shares it; closeModule and isTokenPresent finalize it and
 * set it to null, after which scanSlots connects again. Messages and the default module path come
 * from the strings table filled once in the static initializer.
 */
package pl.com.galmelix.crypto.provider.pkcs11;

import org.mozilla.jss.pkix.cert.Certificate;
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

import org.mozilla.jss.asn1.ASN1Util;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;

/**
 * Provider that uses PKCS11 library.
 *
 */

public class Pkcs11Provider implements CryptoProvider {
	
	/**
	 * Set from the strings table in the static initializer and never changed afterwards.
	 */
	private static String providerName;
	
    /**
     * The static initializer fills strings before any instance exists, so this initializer always
     * sees the filled table; setModulePath replaces the value before the next connect.
     */
    private String modulePath = strings[12];
     
    /** PKCS#11 library. */
    public PKCS11 pkcs11 = null;

    /** Handle of the last certificate object read from a token. */
    long objectHandle = -1;


    /** Certificates found on the tokens. */
    ArrayList keyCertInfos = null;


    /**
     * @return PKCS11 instance
     */
    public PKCS11 getPkcs11() {
        return pkcs11;
    }

    @Override
    public KeyCertInfo[] getKeyCertInfos() {
        // keyCertInfos is created by scanSlots, so the array reflects the most recent scan only.
        KeyCertInfo[] kci = new KeyCertInfo[keyCertInfos.size()];
        keyCertInfos.toArray(kci);
        return kci;
    }


    /**
     * Reads the certificates in one open session on slotID and appends one KeyCertInfo per
     * certificate that decodes to keyCertInfos; the caller owns the session and closes it.
     */
    void loadCertificates(long session, long slotID)
	throws ProviderException {
        CK_ATTRIBUTE[] certTemplate = new CK_ATTRIBUTE[1];
	
	try {
            certTemplate[0] = new CK_ATTRIBUTE();
            certTemplate[0].type = PKCS11Constants.CKA_ID;

            // The template is rebuilt here, so the search filters on object class alone.
            certTemplate = new CK_ATTRIBUTE[1];	
            certTemplate[0] = new CK_ATTRIBUTE();
            // PKCS#11 defines class value 1 as a certificate object, so the search returns
            // certificates only.
            certTemplate[0].type = PKCS11Constants.CKA_CLASS;
            Long tmpLong = new Long(1L);
    	    certTemplate[0].pValue = tmpLong;

	
            pkcs11.C_FindObjectsInit(session,certTemplate, true);

            // A single call returns at most 100 handles and is not repeated, so any certificates
            // beyond the first 100 on the slot are not loaded.
            long[] attrObjectHandles = pkcs11.C_FindObjects(session, 100);
	
            if (attrObjectHandles != null) {
                for (int i = 0; i < attrObjectHandles.length; i++) {
                    objectHandle = attrObjectHandles[i];

                    // CKA_VALUE yields the DER certificate bytes and CKA_ID yields the identifier
                    // that findSignatureKey later matches against the private key.
                    CK_ATTRIBUTE[] attTemplate = new CK_ATTRIBUTE[2];
                    attTemplate[0] = new CK_ATTRIBUTE();
                    attTemplate[0].type = PKCS11Constants.CKA_VALUE;
                    attTemplate[1] = new CK_ATTRIBUTE();
                    attTemplate[1].type = PKCS11Constants.CKA_ID;

                    pkcs11.C_GetAttributeValue(session, objectHandle,
                        attTemplate, true);

                    // Failures for one certificate are printed and skipped, so one malformed
                    // object does not stop the others from loading.
                    try {
                        KeyCertInfo keyCertInfo = new KeyCertInfo();
                        keyCertInfo.setCert((byte[]) attTemplate[0].pValue);
                        keyCertInfo.setCertID((byte[]) attTemplate[1].pValue);
                        keyCertInfo.setSlotID(slotID);

                        // Decodes the DER bytes with the JSS ASN.1 template; the issuer, subject,
                        // serial and validity fields below are all read from this decoded form.
                        keyCertInfo.setCertDecoded((Certificate)
					ASN1Util.decode(
                            Certificate.getTemplate(), keyCertInfo.getCert()));
                        keyCertInfo.setBasicIssuer(
                            keyCertInfo.getCertDecoded().getInfo().getIssuer().getRFC1485());
                        keyCertInfo.setBasicSubject(
                            keyCertInfo.getCertDecoded().getInfo().getSubject().getRFC1485());
                        keyCertInfo.setExtendedIssuer(
                            keyCertInfo.getCertDecoded().getInfo().getIssuer().getRFC1485());
                        keyCertInfo.setExtendedSubject(
                            keyCertInfo.getCertDecoded().getInfo().getSubject().getRFC1485());
                        keyCertInfo.setSerial(
                            keyCertInfo.getCertDecoded().getInfo().getSerialNumber().toString());
                        keyCertInfo.setValidityNotAfter(
                            keyCertInfo.getCertDecoded().getInfo().getNotAfter());
                        keyCertInfo.setValidityNotBefore(
                            keyCertInfo.getCertDecoded().getInfo().getNotBefore());

                        // Token info is fetched again for every certificate; the label and serial
                        // are fixed-width byte fields turned into strings without trimming.
                        CK_TOKEN_INFO slotTokenInfo = pkcs11.C_GetTokenInfo(
                            slotID);
                        keyCertInfo.setSlotName(new String(slotTokenInfo.label));
			keyCertInfo.setModuleSerialNumber(
			    new String(slotTokenInfo.serialNumber));
			// Links the record back to this provider so later sign or decrypt calls can reach the
			// same module.
			keyCertInfo.setPrivateProvider(this);
			keyCertInfo.setKeyEncipherment(
				KeyCertInfo.checkCertKeyEncipherment(
				keyCertInfo.getCertDecoded()));

                        keyCertInfos.add(keyCertInfo);
                    } catch (Exception e) {
                        System.out.println(
                            strings[11] + e.getMessage());
                    }
                }
            } else {
                // The search is finalized before throwing so the session is not left with an
                // active find operation.
                pkcs11.C_FindObjectsFinal(session);
                throw new ProviderException(strings[1]);
            }

            pkcs11.C_FindObjectsFinal(session);
		
	} catch (PKCS11Exception pex) {
		// PKCS#11 errors are wrapped as-is; any other failure is reduced to its message.
		throw new ProviderException(pex);
	} catch (Exception ex) {
		throw new ProviderException(ex.getMessage());		
	}
	
    }



    /**
     * Needs the session stored by login in kci; searches for a private key with CKA_SIGN true and
     * the certificate's CKA_ID.
     */
    void findSignatureKey(KeyCertInfo kci) throws ProviderException {
        // Reset first so that, if the search returns an empty array, the record keeps -1 instead
        // of a handle from an earlier login.
        kci.setSignatureKey(-1);
        try {
            CK_ATTRIBUTE[] attTemplate = new CK_ATTRIBUTE[3];
            attTemplate[0] = new CK_ATTRIBUTE();
            attTemplate[0].type = PKCS11Constants.CKA_CLASS;
            Long tmpLong = new Long(PKCS11Constants.CKO_PRIVATE_KEY);
            attTemplate[0].pValue = tmpLong;
            attTemplate[1] = new CK_ATTRIBUTE();
            attTemplate[1].type = PKCS11Constants.CKA_SIGN;
    	    attTemplate[1].pValue = new Boolean(true);
    	    
    	    
    	    
            attTemplate[2] = new CK_ATTRIBUTE();
            attTemplate[2].type = PKCS11Constants.CKA_ID;
            attTemplate[2].pValue = kci.getCertID();
            pkcs11.C_FindObjectsInit(kci.getSession(), attTemplate, true);

            // extract all found objects' handles
            long[] attrObjectHandles = pkcs11.C_FindObjects(kci.getSession(),
                100);

            if (attrObjectHandles != null) {
                for (int i = 0; i < attrObjectHandles.length; i++) {

                    // Only the first matching handle is used; with two keys sharing the ID, the
                    // token's order decides which one signs.
                    if (i == 0) {
                        kci.setSignatureKey(attrObjectHandles[i]);
                        break;
                    }
                }
            } else {
                pkcs11.C_FindObjectsFinal(kci.getSession());
                throw new ProviderException(strings[1]);
            }

            pkcs11.C_FindObjectsFinal(kci.getSession());

        } catch (PKCS11Exception pex) {
            throw new ProviderException(pex);
        }
    }


    /**
     * Reports on slot 0 only, whatever slots scanSlots found; returns manufacturer and label
     * separated by a newline, or a fixed message when no module is loaded.
     */
    @Override
    public String getTokenDescription() throws ProviderException {
        try {

            if (pkcs11 != null) {

		CK_TOKEN_INFO slotTokenInfo;
                slotTokenInfo = pkcs11.C_GetTokenInfo(0);

                return     new String(slotTokenInfo.manufacturerID) +
                    "\n" + new String(slotTokenInfo.label);
            }

        } catch (PKCS11Exception pex) {
            throw new ProviderException(pex);
        }

        return new String(strings[0]);
    }


    /**
     * Like getTokenDescription, reads slot 0 and falls back to a fixed message when no module is
     * loaded.
     */
    @Override
    public String getSerialNumber() throws ProviderException {
        try {

            if (pkcs11 != null) {
                CK_TOKEN_INFO slotTokenInfo = pkcs11.C_GetTokenInfo(0);
                return new String(slotTokenInfo.serialNumber);
            }
        } catch (PKCS11Exception pex) {
            throw new ProviderException(pex);
        }

        return new String(strings[8]);
    }


    /**
     * @param fixPassword could be false or true. Set it true if
     * previous password was wrong and new one is needed.
     * @param privateInfo certificate and key information the password is for
     * @return char[]
     * @throws PasswordException Detailed information of due nature
     * @see PasswordException
     */
    public char[] requestPassword(KeyCertInfo privateInfo,
        boolean fixPassword) throws PasswordException {
        return PasswordContainer.getInstance().getPassword(privateInfo,
            fixPassword);
    }


    /**
     * Calls both setPasswordValidity overloads for kci with empty values; login calls this after
     * the token rejects a PIN and before it asks for another.
     */
    public void invalidatePassword(KeyCertInfo kci) {
        PasswordContainer pc = PasswordContainer.getInstance();
        pc.setPasswordValidity(kci, null, null);
	pc.setPasswordValidity(kci, null, 0);
    }

    /**
     * Checks that the record's slot still holds a token, opens a session on it, loops on PIN entry
     * until the token accepts one, then finds the signing key in that session.
     */
    @Override
    public void login(KeyCertInfo kci)
	throws ProviderException, PasswordException {

	try {

            // zlokalizuj karte o konkretnym slot id
            long[] slots = pkcs11.C_GetSlotList(true);
            boolean found = false;
            // C_GetSlotList(true) lists only slots with a token present, so a removed card fails
            // here rather than at C_OpenSession.
            for (int i = 0; i < slots.length; i++) {
                if (kci.getSlotID() == slots[i]) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                throw new ProviderException( strings[2] );
            }
            
            long session = kci.getSlotID();
            // CKF_SERIAL_SESSION without CKF_RW_SESSION opens a read-only session, which is enough
            // for login, signing and decryption.
            session = pkcs11.C_OpenSession(kci.getSlotID(),
					   PKCS11Constants.CKF_SERIAL_SESSION, null, null);
            
            kci.setSession(session);

            boolean fixPwd = false;
            while (true) {
                try {
                    char[] pwd = requestPassword(kci, fixPwd);
                    // A PIN longer than eight characters is handled as if the token had answered
                    // 0xA0, the PKCS#11 code for an incorrect PIN, so it takes the retry path
                    // without reaching the token.
                    if (pwd.length > 8)
                        throw new PKCS11Exception(0xA0L);
                    pkcs11.C_Login(kci.getSession(),
                        PKCS11Constants.CKU_USER, pwd, true);

                    break;
                } catch (PKCS11Exception pex) {
                    // 0xA0, 0xA1 and 0xA2 are the PKCS#11 codes for an incorrect PIN, an invalid
                    // PIN and a PIN of bad length; these lead to another prompt, and any other
                    // code ends the login.
                    if (pex.getErrorCode() == 0xA0L
			|| pex.getErrorCode() == 0xA1L
			|| pex.getErrorCode() == 0xA2L ) {

			invalidatePassword(kci);

                    } else {
                        throw new ProviderException(pex);
                    }
                }
            }

            findSignatureKey(kci);
	} catch (PKCS11Exception pex) {
            // release the session opened for this slot
            if (pkcs11 != null) {                
                // On failure the record is left with no key handle and no session, which logout
                // treats as nothing to close.
                kci.setSignatureKey(-1);
                
                try {
                    if (kci.getSession() != -1) {
                        pkcs11.C_CloseSession(kci.getSession());
                        kci.setSession(-1);
                    }
                } catch (PKCS11Exception closeEx) {
                }
	    }
            
            throw new ProviderException(pex);
        }
    }


    @Override
    public void logout(KeyCertInfo kci) throws ProviderException {
	try {
		if (pkcs11 != null) {
		    // Only a live session is logged out and closed; the session is set to -1 either way,
		    // so a second call does nothing.
		    if (kci.getSession() != -1) {
		        pkcs11.C_Logout(kci.getSession());
		        pkcs11.C_CloseSession(kci.getSession());
		    }

		    kci.setSession(-1);
	    }
        } catch (PKCS11Exception pex) {
            throw new ProviderException(pex);
        }
    }


    /**
     * Synchronized so that two threads do not interleave login, signing and logout on the shared
     * module. Each call opens its own session and prompts for a PIN through login. It returns null
     * if no module is loaded.
     */
    @Override
    public synchronized byte[] sign(byte[] data, KeyCertInfo kci)
        throws ProviderException, PasswordException {

	if (pkcs11 != null) {
	try {
		CK_MECHANISM signMechanism = new CK_MECHANISM();
		// CKM_RSA_PKCS applies PKCS#1 v1.5 padding on the token; the caller supplies the data to
		// be signed.
		signMechanism.mechanism = PKCS11Constants.CKM_RSA_PKCS;
		signMechanism.pParameter = null;

		login(kci);
		pkcs11.C_SignInit(kci.getSession(),signMechanism,
		kci.getSignatureKey(), true);
		byte[] signature = pkcs11.C_Sign(kci.getSession(), data);
		logout(kci);
		return signature;
	} catch (PKCS11Exception pex) {

		try {
		    // Logout errors are swallowed so the original PKCS#11 error is the one reported.
		    logout(kci);
		} catch (Exception e) { }

		throw new ProviderException(pex);
	}
	}
	return null;
    }


    @Override
    public void closeModule() throws ProviderException{

 	try {

            if (pkcs11 != null) {
                System.out.println(strings[9] + pkcs11.toString());
                // After finalizing, the field is cleared so that scanSlots or isTokenPresent will
                // connect to the module again.
                pkcs11.C_Finalize(null);
                pkcs11 = null;
	    }
            
        } catch (PKCS11Exception pex) {
            throw new ProviderException(pex);
        }
    }


    @Override
    public void scanSlots() throws ProviderException, IOException {
        try {
	    int i=0;	
	    long[] slots;
	    
	    // Replaced before any token access, so a failed scan leaves an empty or partial list
	    // rather than the previous results.
	    keyCertInfos = new ArrayList();

            // Connects and initializes only once; later scans reuse the loaded module until
            // closeModule clears it.
            if (getPkcs11() == null) {
                pkcs11 = PKCS11Connector.connectToPKCS11Module(modulePath);
                pkcs11.C_Initialize(null, true);
            }
            
            slots = pkcs11.C_GetSlotList(true);
            if (slots.length == 0) 
		throw new ProviderException(strings[6]);

            // Each slot gets its own short session, closed right after its certificates are read;
            // login opens new sessions later.
            for ( i = 0; i < slots.length; i++) {
                long session = pkcs11.C_OpenSession(slots[i],
                    PKCS11Constants.CKF_SERIAL_SESSION, null, null );
                loadCertificates( session, slots[i] );
                pkcs11.C_CloseSession(session);
            }
            
        } catch (PKCS11Exception pex) {
            throw new ProviderException(pex);
        } catch (UnsatisfiedLinkError ex) {	    
            // When the native library cannot be linked, the error is rethrown only if the system
            // property named by strings[3] starts with strings[4]; otherwise a message is printed
            // and the scan returns with an empty list.
            if ( System.getProperty(
	    strings[3]).
	    toUpperCase().
	    startsWith(strings[4])
	    ) {
		throw ex;
	    } else {
		System.out.println(strings[5] +
		System.getProperty(strings[3]) +
	        strings[7] +
		ex.getMessage());
	    }
	}
    }

    
    @Override
    public boolean isHardwareBased() {
	return true;
    }
    

    @Override
    public void setUris(URI[]u) { }	    

	@Override
	public void setModulePath(String pathToLibrary) {
		modulePath = pathToLibrary;
	}

	public static String getProviderName() {
		return providerName;
	}

	/* (non-Javadoc)
	 * @see pl.com.galmelix.crypto.provider.interfaces.CryptoProvider#getModulePath()
	 */
	@Override
	public String getModulePath() {
		return modulePath;
	}

	/**
	 * Connects if needed, lists slots with a token and always finalizes the module on success, so
	 * pkcs11 is null afterwards even if scanSlots had loaded it earlier.
	 */
	@Override
	public boolean isTokenPresent() throws ProviderException, IOException {
		try {
            long[] slots;
            if (getPkcs11() == null) {
                pkcs11 = PKCS11Connector.connectToPKCS11Module(modulePath);
                pkcs11.C_Initialize(null, true);
            }
            slots = pkcs11.C_GetSlotList(true);
            pkcs11.C_Finalize(null);
            pkcs11 = null;
            int slotCount = slots.length;
            if (slotCount == 0) {
            		return false;
            } else {
                return true;
            }
        } catch (PKCS11Exception pex) {            
            // 0x191 is the PKCS#11 code for an already initialized library; the module is
            // finalized and the whole check runs again from a fresh connect.
            if (pex.getErrorCode() == 0x191L && pkcs11 != null) {
                // module was already initialized: finalize it and try again
                try {
        			pkcs11.C_Finalize(null);
        			pkcs11=null;
                    return isTokenPresent();
                } catch (PKCS11Exception finalizeEx) {
                    throw new ProviderException(finalizeEx);
                }
            } else {
                throw new ProviderException(pex);
            }
        } catch (UnsatisfiedLinkError ex) {	    
    		throw ex;
    	}	
        
    }
   

	@Override
	public byte[] exportKey(KeyCertInfo kci) throws ProviderException {
		throw new ProviderException(strings[10]);		
	}

	
    /**
     * Uses the same login and key handle as sign, so decryption is done with the private key found
     * by findSignatureKey; the finally block logs out whether decryption succeeds or fails.
     */
    @Override
    public byte[] decrypt(byte[] data, KeyCertInfo kci)
    throws ProviderException, PasswordException {
        if (pkcs11 != null) {
	        try {
                CK_MECHANISM decryptMechanism = new CK_MECHANISM();
                decryptMechanism.mechanism = PKCS11Constants.CKM_RSA_PKCS;
                decryptMechanism.pParameter = null;
                login(kci);
                pkcs11.C_DecryptInit(kci.getSession(),
                    decryptMechanism, kci.getSignatureKey(), true);
                byte[] decryptedData = pkcs11.C_Decrypt(kci.getSession(),
                    data);

                return decryptedData;
	        } catch (PKCS11Exception pex) {
                throw new ProviderException(pex);
  	        } finally {
	            try {
                    logout(kci);
	            } catch (Exception ex) {  }
	        }
	    }
        return null;
    }


/**
 * Thirteen entries, shared by every instance: messages, property names and the default module
 * path, each produced by toMaskedChars and then unmask.
 */
private static final String[]strings = new String[13];
static {
	// Runs once, when the class is initialized, before any instance field initializer reads the
	// table.
	strings[0]=unmask(toMaskedChars(""));
	strings[1]=unmask(toMaskedChars(""));
	strings[2]=unmask(toMaskedChars(""));
	strings[3]=unmask(toMaskedChars(""));
	strings[4]=unmask(toMaskedChars(""));
	strings[5]=unmask(toMaskedChars(""));
	strings[6]=unmask(toMaskedChars(""));
	strings[7]=unmask(toMaskedChars(""));
	strings[8]=unmask(toMaskedChars(""));
	strings[9]=unmask(toMaskedChars(""));
	strings[10]=unmask(toMaskedChars(""));
	strings[11]=unmask(toMaskedChars(""));
	strings[12]=unmask(toMaskedChars(""));
	providerName=unmask(toMaskedChars(""));
}

	// single-character strings get an extra mask before the keyed XOR
	private static char[] toMaskedChars(String s) {
		char[] chars = s.toCharArray();
		// For example, a one-character input has its single char XORed with 0x1a here and then
		// once more in unmask.
		if (chars.length < 2) {
			chars[0] ^= 0x1a;
		}
		return chars;
	}

	// XOR every character with a repeating five-value key
	private static String unmask(char[] chars) {
		int i = 0;
		do {
			int key;
			// The key cycles with the index: index 0 uses 45, index 6 uses 6 % 5 = 1, so 83, and
			// index 9 uses 26.
			switch (i % 5) {
			case 0:
				key = 45;
				break;
			case 1:
				key = 83;
				break;
			case 2:
				key = 2;
				break;
			case 3:
				key = 43;
				break;
			default:
				key = 26;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		// The result is interned, so equal entries in the table are the same String instance.
		return new String(chars).intern();
	}


}
