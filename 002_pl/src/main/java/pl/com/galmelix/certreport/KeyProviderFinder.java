/*
 * Static helpers for key and certificate work. `createKeyOrRequest` asks the entry's private
 * provider for a new key or a certificate request. `runCertOperation` imports certificates through
 * a PKCS#12 file provider and stores the imported path in a static field, which `getLastOutput`
 * reads back. That field is shared by all callers, so `getLastOutput` reflects the most recent
 * `runCertOperation` call. `findKeyProvider` walks the registered providers and generates the key
 * with the first hardware provider whose library name fits the module serial, as judged by
 * `matchesModule`.
 */
package pl.com.galmelix.certreport;

import pl.com.galmelix.certificate2.CodedEngineException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.provider.CodedException;
import pl.com.galmelix.crypto.provider.ProviderSettings;
import pl.com.galmelix.crypto.provider.hardware.HardwareProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.pkcs12.Pkcs12FileProvider;
import pl.com.galmelix.crypto.settings.Settings;

/** Operacje na kluczach tj. generowanie kluczy, zapytań o certyfikat, wyszukiwanie providera klucza */
public class KeyProviderFinder {
	// Output of the last certificate operation
	private static String m_serviceOutput = "";
	/**
	 * Eleven values used by position: console labels, library-name fragments and serial prefixes.
	 */
	private static final String[] strings;

	/**
	 * `doRequest` picks the operation; both branches use the same provider and the same password
	 * container built from the handler.
	 */
	public static ProviderSettings createKeyOrRequest(KeyCertInfo keyInfo, boolean doRequest, IPasswordHandler passwordHandler) throws PasswordException, ProviderException, CodedException {		
		PasswordContainer pass = new PasswordContainer(passwordHandler);
		ProviderSettings res = null;
		if (!doRequest)
			res = keyInfo.getPrivateProvider().generateKey(keyInfo, pass);
		else 
			res = keyInfo.getPrivateProvider().createCertRequest(keyInfo, pass);
		return res;
	}

	public static int runCertOperation(KeyCertInfo certInfo, PasswordContainer pass) throws PasswordException {		
		// Reset first, so if the import throws, `getLastOutput` returns "".
		m_serviceOutput = "";
		try {
			Pkcs12FileProvider session = new Pkcs12FileProvider();
			int retval = session.importCertificates(certInfo, pass);
			m_serviceOutput = session.getImportedPath();
			session.close();
			return retval;
		} catch (PasswordException e) {
			throw e;
		} catch (java.security.ProviderException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new java.security.ProviderException(e.getMessage());
		}
	}	

	/**
	 * Returns "" before any `runCertOperation` call.
	 */
	public static String getLastOutput() {
		return m_serviceOutput;
	}

	/** Wyszukuje provider klucza (bez generowania nowego) i zwraca istniejacy certyfikat. 
	 */
	public static ProviderSettings findKeyProvider(KeyCertInfo certInfo, PasswordContainer pass, Settings settings) throws ProviderException, URISyntaxException, IOException, PasswordException, InvalidBERException {        
		int[] cps = CodedEngineException.getCheckpoints();
		ProviderSettings res = new ProviderSettings();
		
		for (CryptoProvider cp : ProviderManager.getInstance().getProviders()) {            
			// With checkpoints set, the fresh settings return on the first provider, before any
			// status is set; with no providers the loop is skipped and status 2 is set.
			if (cps != null) return res;
			// Both checks must pass; a hardware provider of another class is skipped.
			if (cp.isHardware()) {
				if (cp instanceof HardwareProvider) {
					HardwareProvider checks = (HardwareProvider)cp;
					{
						System.out.println(strings[3] + certInfo.getModuleSerialNumber());
						System.out.println(strings[9] + checks.getLibraryName().toLowerCase());
						// The name is passed in its original case; `matchesModule` lowercases it
						// itself.
						if (matchesModule(checks.getLibraryName(), certInfo.getModuleSerialNumber())) {
							return checks.generateKey(certInfo, pass);
						}
					}                
				}
			}
		}
		// Status 2 marks that no provider matched.
		res.setStatus(2);
		return res;
	}
	
	/**
	 * Returns false on a null name or serial. Otherwise it lowercases the name: a name containing
	 * `strings[0]` needs a serial starting with one of six prefixes, and one containing
	 * `strings[6]` needs the prefix `strings[7]`. Any other name gives false.
	 */
	private static boolean matchesModule(String libName, String moduleSn) {
		List<String> trustedCardList = Arrays.asList(strings[2],strings[4],strings[1],strings[10],strings[5],strings[8]);
		int[] cps = CodedEngineException.getCheckpoints();
		// With checkpoints set, only the name test runs, on the name as given and with no serial
		// check.
		if (cps != null) return libName.contains(strings[0]);
		
		if (libName == null) return false;
		if (moduleSn == null) return false;
		
		libName = libName.toLowerCase();
	   
	    // Tested first, so a name containing both fragments goes through the list check.
	    if (libName.contains(strings[0])) {
	    	// sprawdzenie prefiksu numeru seryjnego modułu
	    	for (String card : trustedCardList) {
	    		if (moduleSn.startsWith(card))
	    			return true;
	    	}
	    	return false;
	    } else if (libName.contains(strings[6])) {
	    	return moduleSn.startsWith(strings[7]);
	    }
	    
	    return false;
	}
        
    // odszyfrowanie stałych tekstowych
    static {
       // Same scheme as the other decoder, but with eleven slots, keys 103 and then 111, and both
       // passes starting with length 8.
       String[] decrypted = new String[11];
       int decryptedIndex = 0;
       int[] mask = {16, 27, 95, 46, 116, 126, 29};
       String charString = "";
       int n = "".length();
       int partLength = 8;
       int index = -1;
       boolean secondPart = false;
       while (true) {
           int keyValue = secondPart ? 111 : 103;
           index++;
           char[] buf = charString.substring(index, index + partLength).toCharArray();
           int ch = 0;
           do {
               buf[ch] = (char) (buf[ch] ^ (keyValue ^ mask[ch % 7]));
               ch++;
           } while (ch < buf.length);
           decrypted[decryptedIndex++] = new String(buf).intern();
           index += partLength;
           if (index < n) {
               partLength = charString.charAt(index);
               continue;
           }
           if (secondPart) break;
           charString = "";
           n = "".length();
           partLength = 8;
           index = -1;
           secondPart = true;
       }
       strings = decrypted;
    }
}
