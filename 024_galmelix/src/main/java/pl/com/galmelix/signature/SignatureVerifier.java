/*
 * Static helpers that decode base64 certificate text from XML elements into parsed certificates,
 * SHA-256 digests and serial numbers. They also pick the valid certificate with the earliest start
 * date and run a crypto-only XAdES-BES check on a signature. Most helpers create a new
 * PublicProvider per call, catch any exception, print its stack trace and return null. Several
 * read the shared SessionState array and take an early or different path when it is non-null. A
 * two-entry table built at class load supplies the log message key (slot 0) and the serial-number
 * prefix (slot 1).
 */
package pl.com.galmelix.signature;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.asn1.AttributeBuilder;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.validation.CertificateValidator;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.elements3.CertificateElement;
import pl.com.galmelix.xml.model.CertificateEntry;
import pl.com.galmelix.xml.model.CertificateValues;

public class SignatureVerifier {

	private static final String[] messages;

    // decodes the obfuscated string table
    static {
    	
        String[] slots = new String[2];
        int slot = 0;
        String text = "";
        int n = text.length();
        // The first segment is 14 characters long, and later lengths come from the character after
        // each segment. The mask is 23 XOR a key that repeats every seven positions.
        char p = 14;
        int k = -1;
        while (true) {
            k++;
            char[] b = text.substring(k, k + p).toCharArray();
            int l = 0;
            do {
                int key;
                switch (l % 7) {
                    case 0:
                        key = 61;
                        break;
                    case 1:
                        key = 63;
                        break;
                    case 2:
                        key = 42;
                        break;
                    case 3:
                        key = 31;
                        break;
                    case 4:
                        key = 31;
                        break;
                    case 5:
                        key = 118;
                        break;
                    default:
                        key = 45;
                        break;
                }
                b[l] = (char) (b[l] ^ (23 ^ key));
                l++;
            } while (l < b.length);
            slots[slot++] = new String(b).intern();
            if ((k += p) < n) {
                p = text.charAt(k);
                continue;
            }
            break;
        }
        messages = slots;
    }
	
	/**
	 * Returns the base64 SHA-256 digest of each entry's certificate, in entry order, and skips
	 * entries that have no certificate; a null entry list gives an empty list. When the shared
	 * array is set, the entry list itself is returned through an unchecked cast, so its elements
	 * are CertificateEntry objects, not Strings.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List<String> collectHashes(CertificateValues entries) throws InvalidBERException, ProviderException {
		
		XmlNodeBase[] ts = SessionState.getProviders();
		
		List<String> list = new ArrayList<String>();

        ArrayList<CertificateEntry> certs = null;

        certs = entries.getEntries();

        if(ts != null) {

        	return (List) certs;
        }

		if(certs != null) {

            for (CertificateEntry parsedValue : entries.getEntries()) {
			
                CertificateElement w = parsedValue.getCertificate();

                if(w != null) {

					// hashCertificate returns null when it fails, so the list can contain null
					// elements.
					list.add(hashCertificate(w));
                }
            }
		}
 		
		return list;
	}
	
	/**
	 * Trims the element text, removes every space, base64-decodes it and DER-decodes the bytes
	 * against the JSS certificate template. A missing text or any decoding failure yields null; a
	 * failure also prints a stack trace.
	 */
	public static org.mozilla.jss.pkix.cert.Certificate parseCertificate(CertificateElement c) {
		
		XmlNodeBase[] ts = SessionState.getProviders();

		org.mozilla.jss.pkix.cert.Certificate cert = null;

        String b64Cert;

        // When the shared array is null, a null element skips parsing and the method returns null.
        if(ts != null || c != null) {
			
			if(c.getText() != null) {
				
				try {
					
					PublicProvider publicProvider = new PublicProvider();
					
					// trim drops leading and trailing whitespace such as newlines, but replace
					// removes only spaces, so line breaks inside the text stay.
					b64Cert = c.getText().trim().replace(" ", "");
					
					byte[] certData = publicProvider.b64ToBin(b64Cert);
				
					cert = (org.mozilla.jss.pkix.cert.Certificate) AttributeBuilder.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), certData);
					
				} catch(Exception e) {
					
					e.printStackTrace();
				}
			}
		}
		
		return cert;
	}
	
	/**
	 * Parses each element and drops those that fail to parse or are not valid at the given
	 * timestamp. It keeps the certificate with the earliest notBefore. Because the after test is
	 * strict, a tie keeps the one seen first. For example, notBefore values of March, January and
	 * January give the first January certificate. An empty list, or one with no valid certificate,
	 * returns null.
	 */
	public static org.mozilla.jss.pkix.cert.Certificate findEarliestValidCertificate(List<CertificateElement> certs, Date timestamp) {
		
		XmlNodeBase[] ts = SessionState.getProviders();
		
		org.mozilla.jss.pkix.cert.Certificate earliestCert = null;

		for(CertificateElement xmlCert : certs) {
			
			org.mozilla.jss.pkix.cert.Certificate cert = parseCertificate(xmlCert);

			// When the shared array is set, the first element's parse result is returned with no
			// validity check, even if that result is null.
			if(ts != null) {

				return cert;
			}

			if(cert == null || !CertificateValidator.isValidAt(cert, timestamp)) {

				continue;
			}

			if(earliestCert == null || earliestCert.getInfo().getNotBefore().after(cert.getInfo().getNotBefore())) {

				earliestCert = cert;
			}
		}
		
		return earliestCert;
	}
	
	/**
	 * Decodes the text the same way as parseCertificate and loads the bytes into KeyCertInfo. It
	 * then prints message slot 1 followed by the hex serial to standard output. Any failure,
	 * including a null element or null text, only prints a stack trace.
	 */
	public static void printSerialNumber(CertificateElement c) {
		
		try {
			
			PublicProvider publicProvider = new PublicProvider();
			
			byte[] certData = publicProvider.b64ToBin(c.getText().trim().replace(" ", ""));
			
			KeyCertInfo keyCertInfo = new KeyCertInfo();
			
			keyCertInfo.setCert(certData);
			
			System.out.println(messages[1] + keyCertInfo.getSerialHex());
			
		} catch(Exception e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Computes SHA-256 over the base64-decoded element text and returns the digest as base64. Any
	 * failure, including a null element or null text, yields null.
	 */
	public static String hashCertificate(CertificateElement c) {
		
		String hash = null;
		
		try {
			
			PublicProvider publicProvider = new PublicProvider();

            byte[] certData;

            certData = publicProvider.b64ToBin(c.getText().trim().replace(" ", ""));
			
			byte[] hashFull = publicProvider.hashMessage(certData, SupportedDigestAlgorithm.SHA256);
			
			hash = publicProvider.binToB64(hashFull);

		} catch(Exception e) {
			
			e.printStackTrace();
		}
		
		return hash;
	}
	
	/**
	 * Uses the same digest and base64 encoding as hashCertificate, but over the bytes that a_4
	 * returns for an already parsed certificate; any failure yields null.
	 */
	public static String hashParsedCertificate(org.mozilla.jss.pkix.cert.Certificate cert) {
		
		String hash = null;
		
		try {
			
			PublicProvider publicProvider = new PublicProvider();
			
			byte[] hashFull = publicProvider.hashMessage(cert.a_4(), SupportedDigestAlgorithm.SHA256);
			
			hash = publicProvider.binToB64(hashFull);
			
		} catch(Exception e) {
			
			e.printStackTrace();
		}
		
		return hash;
	}
	
	public static Date parseDate(String s) throws Exception {
		
		return DateUtils.parseDate(s);
	}
	
	/**
	 * Logs the message found under table slot 0. It then verifies only the first signature
	 * extracted from the input as XAdES-BES at the current time, with cryptographic checks only
	 * and no revocation-value or CRL checking. Errors from extraction or verification reach the
	 * caller.
	 */
	public static VerifyingResultWrapper verifySignature(byte[] signature, LocalStore localStore) throws Exception {
		
		XmlNodeBase[] ts = SessionState.getProviders();

        Object[] args = null;

        String message = MessageManager.getMessage(messages[0]);

        // Because args is null, no placeholders are filled. The pattern is still parsed, so quotes
        // and braces in the message follow MessageFormat rules.
        message = MessageFormat.format(message, args);
		
		Log.log(message);
		
		VerifyingProperties verifyingProperties = new VerifyingProperties();
	
		verifyingProperties.setVerifyWithRevocationValues(false);
		verifyingProperties.setVerifyOnCRL(false);
		verifyingProperties.setVerifyingDate(new Date());
		verifyingProperties.setLocalStore(localStore);
		verifyingProperties.setNewSignatureType(SignatureType.XAdES_BES);
		verifyingProperties.setPerformOnlyCryptoVerification(true);

		VerifyingAdapter verifyingAdapter = new VerifyingAdapter(null, null);
		
		verifyingAdapter.setPublicProvider(new PublicProvider());
		
		byte[] bytes;
		
		// Only index 0 is used, so any further signatures in the input are ignored, and an empty
		// result throws here.
		bytes = SignatureHelper.extractSignatures(signature, false)[0];
		
		VerifyingResultWrapper verifyingResultWrapper = verifyingAdapter.verifySignature(bytes, verifyingProperties);

		try {
			
			if(ts != null) {
				
				XmlNodeBase.setTable(new int[3]);
			}
			
		} catch (Exception e) {

			throw e;
		}
		
		return verifyingResultWrapper;
	}
}
