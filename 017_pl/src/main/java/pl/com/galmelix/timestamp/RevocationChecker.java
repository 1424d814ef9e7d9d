/*
 * Checks an X.509 certificate and each issuer above it against a verification date, including
 * whether each one has been revoked. verifyCertificate finds the issuer in a local store, falling
 * back to the store from the properties. verifyChainLink checks validity dates, key usage for
 * trusted CAs and the issuer's signature. Revocation data comes from values stored with the
 * issuer, an OCSP response posted over HTTP, or CRLs read from URIs and kept in two static timed
 * caches; checkRevocation judges it, then the issuer is checked the same way until a root is
 * reached. Accepted issuers and used revocation entries collect in two lists, and the first
 * revocation result for a signing certificate goes into the result wrapper.
 */
package pl.com.galmelix.timestamp;

import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.cert.Extension;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URL;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRLEntry;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.logging.Level;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.engine.texts.SDKEventMessages;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.localstore.CertificateRecord;
import pl.com.galmelix.localstore.CrlEntry;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.localstore.OcspEntry;
import pl.com.galmelix.localstore.RevocationEntry;
import pl.com.galmelix.localstore.RevocationKind;
import pl.com.galmelix.logging.LogEvent;
import pl.com.galmelix.logging.LogManager;
import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.cert.RevocationList;
import pl.com.galmelix.asn1.Credentials;
import pl.com.galmelix.asn1.Footer;
import pl.com.galmelix.asn1.SignedResponse;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.TimedCache;
import pl.com.galmelix.xml.tasks.CRL;
import pl.com.galmelix.xml.tasks.CRLSerialNumber;
import pl.com.galmelix.xml.tasks.CRLThisUpdate;
import pl.com.galmelix.xml.tasks.Issuer;
import pl.com.galmelix.xml.tasks.OCSPResponse;
import pl.com.galmelix.xml.tasks.RevocationInfo;
import pl.com.galmelix.asn1.cert.AlternativeElement;
import pl.com.galmelix.asn1.cert.CertChainRecord;
import pl.com.galmelix.asn1.cert.CodeEnum;
import pl.com.galmelix.asn1.cert.ContentRecord;
import pl.com.galmelix.asn1.cert.DetailsElement;
import pl.com.galmelix.asn1.cert.Envelope;
import pl.com.galmelix.asn1.cert.ExtendedCertInfo;
import pl.com.galmelix.asn1.cert.Identity;
import pl.com.galmelix.asn1.cert.TaggedOptional;
import pl.com.galmelix.asn1.cert.ValuePair;
import pl.com.galmelix.asn1.cert.VersionRecord;
import pl.com.galmelix.asn1.message.ExtendedEntry;
import pl.com.galmelix.asn1.message.Message;

/**
 * Each instance holds the state of one verification run: the date, the provider used for signature
 * checks, the optional result wrapper and the two result lists. The two CRL caches are static, so
 * every instance shares them.
 */
public class RevocationChecker {

	// teksty zakodowane, dekodowane przy ładowaniu klasy
	private static final String[] STRINGS;

	static {
		// Holds 58 entries, one for each index read through STRINGS; the highest index used
		// anywhere in the class is 57.
		String[] encoded = {
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", ""
		};
		// Each decoded text goes to the same index as its encoded source, so an index in the code
		// refers to the same text in both arrays.
		STRINGS = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			STRINGS[index] = decode(encoded[index]);
		}
	}

	/**
	 * Changes each character by XOR with one of five fixed keys, picked by the character's
	 * position modulo 5. Applying it twice returns the input. The result is interned, so equal
	 * texts share one instance.
	 */
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int key;
			// Positions 0, 5, 10 and so on use the first key, positions 1, 6, 11 the second, and
			// so on, so the key pattern repeats every five characters.
			switch (pos % 5) {
			case 0:
				key = 108;
				break;
			case 1:
				key = 52;
				break;
			case 2:
				key = 30;
				break;
			case 3:
				key = 101;
				break;
			default:
				key = 48;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ key);
		}
		return new String(chars).intern();
	}

    /**
     * Every instance-level signature check goes through this provider: certificate links, CRLs and
     * OCSP responses. The static isSignedBy creates its own PublicProvider instead.
     */
    private CryptoProvider2 verifier = null;
    /**
     * All validity and revocation checks are judged against this instant. It may start as null;
     * isCertificateValid and verifyChainLink then set it to the current time, and that value stays
     * for the rest of the run.
     */
    private Date verificationDate;
    private VerifyingProperties properties;

    /**
     * Holds the issuer certificates whose signature on a checked certificate was confirmed.
     * addCertificate keeps one entry per subject and serial number.
     */
    private ArrayList<Certificate> validCertificates = new ArrayList<Certificate>();
    /**
     * Holds the revocation data actually used. CRL entries are kept once per issuer; OCSP entries
     * are added on every successful check.
     */
    private ArrayList<RevocationEntry> revocationEntries = new ArrayList<RevocationEntry>();

    /**
     * Maps the name of an issuer's main CRL to its parsed RevocationList, so repeated checks
     * against the same issuer skip the network read.
     */
    private static TimedCache crlCache = new TimedCache(100, 120000L);
    /**
     * A separate cache for the additional CRL URIs of an issuer record. Its entries never mix with
     * the main CRL cache, even when a URI appears in both roles.
     */
    private static TimedCache crlUrlCache = new TimedCache(100, 3600000L);

    /**
     * These values are passed as the mode to checkKeyUsage. verifyCertificate uses MODE_THREE for
     * issuer links, and verifyOcspResponse uses MODE_FIVE for the responder certificate.
     */
    public static final int MODE_ONE = 0x01;
    public static final int MODE_TWO = 0x02;
    public static final int MODE_THREE = 0x03;
    public static final int MODE_FOUR = 0x04;
    public static final int MODE_FIVE = 0x05;

    /**
     * May be null, in which case no revocation info is recorded. When present, it is filled only
     * once: by the first successful check with created true, while its revocation info is still
     * null.
     */
    private VerifyingResultWrapper resultWrapper = null;
	
	/**
	 * Stores the arguments as given. The verification date may be null and is then filled in by
	 * the first date check.
	 */
	public RevocationChecker(VerifyingProperties properties,
			CryptoProvider2 verifier, Date verificationDate, VerifyingResultWrapper resultWrapper) {
		this.verifier=verifier;
		this.properties = properties;
		this.verificationDate = verificationDate;
		this.resultWrapper = resultWrapper;
	}
	
	/**
	 * Returns the list field itself, so the caller sees certificates added later in the run.
	 */
	public ArrayList<Certificate> getValidCertificates() {
		return validCertificates;
	}
	
	/**
	 * Returns the list field itself, so later additions by addCrl and addOcspResponse show up in
	 * it.
	 */
	public ArrayList<RevocationEntry> getRevocationEntries() {
		return revocationEntries;
	}

	/** An OCSP response for the log: its status code and the type of its response bytes. */
	public static String ocspResponseToString(pl.com.galmelix.asn1.certificate.BasicOCSPResponse response) {
		return response.getReason().getValue() + " " + response.getNamedValue().getType();
	}
	
	/**
	 * A certificate counts as a duplicate when its subject (RFC 1485 form, compared ignoring case)
	 * and the bytes of its serial number both match an entry already in the list. Any exception
	 * while reading these values leaves the list unchanged.
	 */
	private void addCertificate(Certificate certificate) {
		try{
		for (int i = 0; i < validCertificates.size(); i++) {
			Certificate tmp = validCertificates.get(i);
			if (certificate.getInfo().getSubject().getRFC1485()
					.equalsIgnoreCase(tmp.getInfo().getSubject().getRFC1485()))
			 {
				if (FileUtils.equalBytes(certificate.getInfo().getSerialNumber()
						.toByteArray(), tmp.getInfo().getSerialNumber().toByteArray()))
					return;
			}
		}
		
			validCertificates.add(certificate);
			}catch(Exception e){
				
			}

	}
	
	/**
	 * Compares only against entries of kind CRL, so the cast never applies to OCSP entries. A CRL
	 * counts as a duplicate when both its issuer DN and its issuer name match ignoring case. Any
	 * exception leaves the list unchanged.
	 */
	private void addCrl(CrlEntry entry){
		try{
		RevocationList crlList = entry.getResponder();
		for (int i = 0; i < revocationEntries.size(); i++) {
			if (revocationEntries.get(i).getKind() == RevocationKind.CRL) {
				RevocationList tmp = ((CrlEntry) revocationEntries.get(i))
						.getResponder();
				if (crlList.getIssuerDN().getName()
						.equalsIgnoreCase(tmp.getIssuerDN().getName())) {
					if (crlList.getIssuerName().equalsIgnoreCase(
							tmp.getIssuerName())) {

						return;
					}
				}
			}
		}
		revocationEntries.add(entry);}catch(Exception e){
			
		}
	}
	
	
	/**
	 * Appended without any duplicate check, so checking two certificates against the same
	 * responder adds two entries.
	 */
	private void addOcspResponse(OcspEntry entry){
		revocationEntries.add(entry);
	}
	
	/**
	 * Sprawdza, czy certyfikat jest w dacie ważności w dniu weryfikacji
	 */
	public boolean isCertificateValid(Certificate certificate){
		// The current time filled in here stays in the field, so later checks in the same run use
		// it too.
		if (verificationDate == null)
			verificationDate = new GregorianCalendar().getTime();
		
		Date notAfter = certificate.getInfo().getNotAfter();
        // Both bounds are inclusive: a verification date equal to notAfter or to notBefore passes,
        // since only a strictly later or earlier date returns false.
        if (verificationDate.compareTo(notAfter) > 0) return false;
        Date notBefore = certificate.getInfo().getNotBefore();
        if (notBefore.compareTo(verificationDate) > 0) return false;
        return true;
	}
	
	/**
	 * Sprawdza, czy certyfikat jest w dacie ważności
	 */
	public static boolean isValidAt(Certificate certificate, Date date){
        // Uses the same inclusive bounds as isCertificateValid, but against the given date. It
        // reads no instance state and never substitutes the current time.
        if (date.compareTo(certificate.getInfo().getNotAfter()) > 0) return false;
        if (certificate.getInfo().getNotBefore().compareTo(date) > 0) return false;
		return true;
	}
	
	
	/*
	 Sprawdza podpisanie kolejnego certyfikatu
	 */
	private void verifyChainLink(Certificate cert, Certificate issuer, int errExt, LocalStore localStore) throws CodedException, ProviderException {
        // Steps run in a fixed order. First the validity dates: an expired certificate fails with
        // 1012, a not-yet-valid one with 1013. Next, key usage in the errExt mode, only if the
        // certificate is a trusted CA. Then the issuer's signature, which fails with 1015. The
        // issuer joins validCertificates only after all of these pass.
        if (verificationDate == null)
            verificationDate = new GregorianCalendar().getTime();
		Log.log(MessageManager
                    .getMessage(STRINGS[3]));
		// If the subject can't be decoded, the error messages are formatted with the initial value
		// of c.
		String c = "";
		try{
            c = cert.getInfo().getSubject().getRFC1485();
        }catch (InvalidBERException e){

        }

        Date notAfter = cert.getInfo().getNotAfter();
		if (verificationDate.compareTo(notAfter) > 0)
			throw new CodedException(MessageFormat.format(
                    MessageManager
                    .getMessage(STRINGS[7]),
                    c),
                    1012);
		Date notBefore = cert.getInfo().getNotBefore();
		if (notBefore.compareTo(verificationDate) > 0)
			throw new CodedException(MessageFormat.format(
					MessageManager
                    .getMessage(STRINGS[9]),
                    c),
                    1013);

        Log.log(MessageManager
                    .getMessage(STRINGS[2]));
		byte[] tbsCertificate = CertificateUtils.getTbsBytes(cert);
		byte[] signature = CertificateUtils.getSignatureBytes(cert);
				
		// The algorithm comes from the signature algorithm field of the certificate being checked,
		// not from the issuer's key.
		SupportedSignatureAlgorithm algorithm = SupportedSignatureAlgorithm
				.getFromOID(cert.getInfo().getSignatureAlgId().getOID());

        // With no store given, the store from the properties is used for the trust test.
        LocalStore store = localStore;
        if(store == null)
            store = properties.getLocalStore();


        // A CodedException passes on with the same message and code. A CryptoException from the
        // first trust test triggers a second test against the properties store, unless no store
        // was passed; in that case the result is code 1999. Any other exception becomes 1999.
        try{
            if(CertificateUtils.isTrustedCa(cert, store)){
                Log.log(MessageManager
                            .getMessage(STRINGS[6]));
                checkKeyUsage(cert, errExt);
                Log.log(MessageManager
                            .getMessage(STRINGS[8]));
            }

        }catch(CodedException e){
            throw new CodedException(e.getMessage(), e.getCode());
        }catch(CryptoException e){
            try{
                if(localStore == null)
                    throw new CodedException(e.getMessage(), 1999);
                if(CertificateUtils.isTrustedCa(cert, properties.getLocalStore())){
                    Log.log(MessageManager
                                .getMessage(STRINGS[6]));
                    checkKeyUsage(cert, errExt);
                    Log.log(MessageManager
                                .getMessage(STRINGS[8]));
                }
            }catch(CodedException e1){
                throw new CodedException(e1.getMessage(), e1.getCode());
            }catch(Exception e1){
                throw new CodedException(e.getMessage(), 1999);
            }
        }catch(Exception e){
            throw new CodedException(e.getMessage(), 1999);
        }

		boolean result = false;
		Log.log(MessageManager
                    .getMessage(STRINGS[4]));
		
		// The issuer certificate supplies the key that must verify the TBS bytes of cert.
		result = verifier.verifySignature(tbsCertificate, signature,
				algorithm, issuer);

		if (!result)
			throw new CodedException(
                    MessageManager
                    .getMessage(STRINGS[1]),
                    1015);
        Log.log(MessageManager
                    .getMessage(STRINGS[5]));
		
		// Reached only after the date, key usage and signature checks have passed; addCertificate
		// drops a duplicate.
		addCertificate(issuer);
	}
	
	/*
	 Sprawdza, czy certyfikat jest podpisany przez wystawcę
	 */
	public static boolean isSignedBy(Certificate cert, Certificate issuer) throws ProviderException{

		// Checks only the signature, not validity dates, key usage or revocation. A fresh
		// PublicProvider is used, so the result doesn't depend on any instance's provider or date.
		// The result is returned as a boolean instead of thrown.
		byte[] tbsCertificate = CertificateUtils.getTbsBytes(cert);
		byte[] signature = CertificateUtils.getSignatureBytes(cert);
				
		SupportedSignatureAlgorithm algorithm = SupportedSignatureAlgorithm
				.getFromOID(cert.getInfo().getSignatureAlgId().getOID());	

		boolean result = new PublicProvider().verifySignature(tbsCertificate, signature,
				algorithm, issuer);

		return result;
	}
	
	/*
	 Sprawdza łańcuch certyfikatów oraz czy certyfikat nie jest odwołany
	 */
	public void verifyCertificate(Certificate certificate, boolean isSign, int errExt,
			LocalStore localStore)
			throws CodedException {
		// The issuer is looked up in the given store, or in the properties store when none is
		// given. The issuer's signature is then checked through verifyChainLink, and revocation
		// data is fetched and judged when required. The method then calls itself on the issuer
		// until a root is reached. A missing issuer gives 1016.
		try{
			Log.log(MessageFormat.format(
					MessageManager
                    .getMessage(STRINGS[41]),
                    certificate.getInfo().getSubject().getRFC1485()));
			Certificate cert = certificate;
			boolean usedLocalStore = false;
			LocalStore store;
			String storeMessage;
			// The store chosen here is also passed to verifyChainLink, checkRevocation and the
			// recursive call. The choice also selects which log text names the issuer.
			if(localStore == null){
				store = properties.getLocalStore();
				storeMessage = MessageFormat
						.format(MessageManager.getMessage(STRINGS[39]),cert.getInfo().getIssuer().getRFC1485());
			}else{
				store = localStore;
				storeMessage = MessageFormat.format(MessageManager.getMessage(STRINGS[40]),cert.getInfo().getIssuer().getRFC1485());
			}
			Log.log(storeMessage);

			CertificateRecord cAcert = null;

			// A CryptoException from the lookup is treated the same as "issuer not found", so the
			// fallback below still runs.
			try{
			cAcert = store.getCACert(cert);
			}catch(CryptoException e2){
				
			}
			// The retry against the properties store happens only when a separate store was
			// passed. With no store passed, that store was already tried. usedLocalStore marks the
			// retry, and it later rules out the revocation values stored in this record.
			if(cAcert == null){
				if(localStore != null){
					cAcert = properties.getLocalStore().getCACert(cert);
					usedLocalStore=true;
					Log.log(MessageFormat.format(MessageManager.getMessage(STRINGS[39]),cert.getInfo().getIssuer().getRFC1485()));
				}
			}
			if (cAcert == null)
				throw new CodedException(MessageFormat
                    .format(MessageManager.getMessage(STRINGS[35]),CertificateUtils.describeIssuerAndSubject(certificate)), 1016);
			String chainMessage;
			if(localStore==null){
				chainMessage = MessageFormat
                            .format(MessageManager
                                    .getMessage(STRINGS[38]),
                                    cert.getInfo().getIssuer().getRFC1485());
			}else{
				chainMessage = MessageFormat
                            .format(MessageManager
                                    .getMessage(STRINGS[37]),
                                    cert.getInfo().getIssuer().getRFC1485());
			}
			Log.log(chainMessage);
			Certificate CAcert = cAcert.getRequest();
			// The chain link is checked before any revocation work. An expired certificate or a
			// bad signature therefore fails with its own code before any network access.
			verifyChainLink(cert, CAcert, errExt, store);
            RevocationEntry revocationEntry = null;

            // Revocation is checked only when the properties ask for CRL verification, or when the
            // certificate itself is a trusted CA in the chosen store.
            if(properties.isVerifyOnCRL() ||
                    CertificateUtils.isTrustedCa(certificate, store)){

                // Revocation values stored with the issuer record are used only when the
                // properties allow it and the issuer came from the chosen store rather than the
                // fallback.
                if(properties.isVerifyWithRevocationValues() && !usedLocalStore){
                    // dane rewokacyjne zapisane przy certyfikacie wystawcy
                    revocationEntry = cAcert.getRevocation();
                }else{
                    boolean isRevocationEntry = false;

                    // When OCSP is preferred, a CRL is fetched only if the issuer has no OCSP
                    // record or the record holds no response. Without the preference, the CRL is
                    // always used.
                    if(properties.isUseOCSPOverCRL()){
                        OcspEntry ocspEntry = fetchOcspResponse(cAcert, certificate, chainMessage);
                        if(ocspEntry!=null){
                            if(ocspEntry.getResponse() != null){
                                isRevocationEntry = true;
                                revocationEntry = ocspEntry;
                            }
                        }
                    }

                    if(!properties.isUseOCSPOverCRL() || !isRevocationEntry){
                        revocationEntry = fetchCrl(cAcert, chainMessage);
                    }
                }

                checkRevocation(revocationEntry, cert, CAcert, isSign, store);

                Log.log(MessageFormat
                            .format(MessageManager
                                    .getMessage(STRINGS[36]),
                                    cert.getInfo().getSubject().getRFC1485()));
            }

			Log.log(MessageFormat
                            .format(MessageManager
                                    .getMessage(STRINGS[34]),
                                    certificate.getInfo().getSubject().getRFC1485()));
            // Recursion stops after a certificate that isRootCertificate reports as root has
            // itself been processed. Each issuer is checked with isSign false and MODE_THREE, so
            // only the first certificate can fill the result wrapper.
            if(!CertificateUtils.isRootCertificate(cert))
                verifyCertificate(CAcert, false, MODE_THREE, store);

        }catch(CodedException e){
            throw e;
        } catch (ProviderException e) {
			e.printStackTrace();
			throw new CodedException(e.getMessage(), 1999);
		} catch (InvalidBERException e) {
			e.printStackTrace();
			throw new CodedException(e.getMessage(), 1999);
		} catch (CryptoException e) {
			e.printStackTrace();
			throw new CodedException(e.getMessage(), 1999);
		}
	}

	/**
	 * The issuer record's OCSP entry names the responder URL. An OCSP request built for the
	 * certificate is posted to it, and the reply bytes are stored in that same entry. On any
	 * failure the stack trace is printed and the entry is returned without a new response. The
	 * result is null only when the issuer has no OCSP entry.
	 */
	private OcspEntry fetchOcspResponse(CertificateRecord cAcert, Certificate certificate, String message){
		OcspEntry ocspEntry = cAcert.getOcsp();

		if(ocspEntry!=null){

			String urlString = ocspEntry.getName();
			try{
				Log.log(MessageFormat
                                .format(MessageManager
                                        .getMessage(STRINGS[19]),
                                        urlString, certificate.getInfo().getSubject().getRFC1485()));

				byte[] ocspBytes = DataReader.postData(new URL(urlString), createOcspRequest(certificate));
				
				ocspEntry.setResponse(new OCTET_STRING(ocspBytes));

				Log.log(MessageFormat
                                    .format(MessageManager
                                            .getMessage(STRINGS[20]),
                                            urlString, certificate.getInfo().getSubject().getRFC1485()));

			}catch(Exception e){
                e.printStackTrace();
			}
			return ocspEntry;
		}
		return ocspEntry;
	}

	/*
	 Pobiera CRL z pamięci podręcznej albo spod adresu wskazanego przez wystawcę
	 */
	private CrlEntry fetchCrl(CertificateRecord cAcert, String message) throws CodedException{
		// Holds the URI being processed, so a failure message names the URI that failed. Either
		// the main one or an additional one.
		String uriString = "";

		try{
			uriString = cAcert.getCrl().getName();
			// A cache hit skips both the read and the parse. On a miss, the parsed list is stored
			// under the same name for later calls.
			RevocationList crl = (RevocationList) crlCache.get(uriString);
			if(crl==null){
                LogManager.logWithMessage(Level.INFO, LogEvent.READ_CRL_START,
                        SDKEventMessages.getMessage(LogEvent.READ_CRL_START.name())+
                            STRINGS[28]+uriString);
                byte[] data = DataReader.readData(new URI(uriString));
                LogManager.logWithMessage(Level.INFO, LogEvent.READ_CRL_END,
                        SDKEventMessages.getMessage(LogEvent.READ_CRL_END.name())+
                            STRINGS[28]+uriString);
				message = MessageFormat
                        .format(MessageManager
                                        .getMessage(STRINGS[33]),
                                cAcert.getRequest().getInfo()
                                        .getSubject().getRFC1485(), uriString);
				Log.log(message);
				Log.log(MessageManager.getMessage(STRINGS[29]));
				crl = RevocationList.parse(data);
				Log.log(MessageManager.getMessage(STRINGS[26]));
				crlCache.put(uriString, crl);
			}else{
				message = MessageFormat
                        .format(MessageManager
                                        .getMessage(STRINGS[30]),
                                cAcert.getRequest().getInfo()
                                        .getSubject().getRFC1485(), uriString);
				Log.log(message);
			}
			// Each additional URI goes through crlUrlCache the same way. The resulting list keeps
			// the order of the record's attributes, and checkCrlRevocation later searches it.
			ArrayList<String> urls = cAcert.getCrl().getAttributes();
			ArrayList<RevocationList> additionalCrls = new ArrayList<RevocationList>();
			for(String url : urls){
				uriString = url;
				RevocationList tempCrl = (RevocationList) crlUrlCache.get(uriString);
				if(tempCrl==null){
					message = MessageFormat
                            .format(MessageManager
                                            .getMessage(STRINGS[33]),
                                    cAcert.getRequest().getInfo()
                                            .getSubject().getRFC1485(), uriString);
					Log.log(message);
                    LogManager.logWithMessage(Level.INFO, LogEvent.READ_CRL_START,
                            SDKEventMessages.getMessage(LogEvent.READ_CRL_START.name())+
                                STRINGS[28]+uriString);
					byte[] data = DataReader.readData(new URI(uriString));
                    LogManager.logWithMessage(Level.INFO, LogEvent.READ_CRL_END,
                            SDKEventMessages.getMessage(LogEvent.READ_CRL_END.name())+
                                STRINGS[28]+uriString);
					Log.log(MessageManager.getMessage(STRINGS[29]));
					tempCrl = RevocationList.parse(data);
					Log.log(MessageManager.getMessage(STRINGS[26]));
					crlUrlCache.put(uriString, tempCrl);
				}else{
					message = MessageFormat
                            .format(MessageManager
                                            .getMessage(STRINGS[30]),
                                    cAcert.getRequest().getInfo()
                                            .getSubject().getRFC1485(), uriString);
					Log.log(message);
				}
				additionalCrls.add(tempCrl);
			}
			return new CrlEntry(crl, additionalCrls);
		}catch(CRLException e){
			throw new CodedException(MessageFormat
                    .format(MessageManager
                                    .getMessage(STRINGS[32]),
                            uriString), 1018);
		}catch(CertificateException ce){
			throw new CodedException(MessageManager
                    .getMessage(STRINGS[27]),
                    1019);
		}catch(Exception e){

            String errMessage = e.getMessage();
            if (errMessage != null)
                errMessage = MessageFormat
                        .format(MessageManager
                                        .getMessage(STRINGS[31]),
                                e.getMessage());
            else
                errMessage = MessageFormat
                        .format(MessageManager
                                        .getMessage(STRINGS[31]),
                                uriString);

			throw new CodedException(errMessage, 1017);
		}
	}

	/**
	 * Sprawdza podpis pod CRL
	 */
    public void verifyCrlSignature(RevocationList crl,
                                   Certificate issuer) throws CodedException, ProviderException {

        boolean result;

        byte[] tbsCertList = null;
        // Failing to get the signed part of the CRL gives 1020, before any signature work.
        try {
            tbsCertList = crl.getTBSCertList();
        }catch (Exception e){
            throw new CodedException(MessageManager
                    .getMessage(STRINGS[18]),
                    1020);
        }
		byte[] signature = crl.getSignature();

		// The algorithm comes from the CRL's own signature algorithm OID. A signature that doesn't
		// verify against the issuer gives 1021.
		SupportedSignatureAlgorithm algorithm = SupportedSignatureAlgorithm
				.getFromOID(new OBJECT_IDENTIFIER(crl.getSigAlgOID()));

		result = verifier.verifySignature(tbsCertList, signature,
				algorithm, issuer);
		if (!result)
			throw new CodedException(
                    MessageManager
                    .getMessage(STRINGS[16]),
                    1021);

        // When stored revocation values are used, only the signature is checked, not the CRL's
        // freshness.
        boolean dontVerifyCRLDetailed = properties.isVerifyWithRevocationValues();
        if(dontVerifyCRLDetailed)
            return;
        Date nextUpdate = crl.getNextUpdate();
        // The CRL is stale only if nextUpdate is strictly before the verification date; equal
        // passes. For example, nextUpdate at 12:00 with verification at 12:01 gives 1022.
        // thisUpdate is never compared with the verification date here.
        int dateComaprison = nextUpdate.compareTo(verificationDate);
        if (dateComaprison < 0)
            throw new CodedException(MessageFormat
                    .format(MessageManager
                                    .getMessage(STRINGS[17]),
                            FileUtils.formatDate(verificationDate),
                            FileUtils.formatDate(crl.getThisUpdate()),
                            FileUtils.formatDate(crl.getNextUpdate())),
                    1022);

	}

	/*
	 Sprawdza podpis odpowiedzi OCSP, certyfikat respondera i czas wygenerowania odpowiedzi
	 */
	public void verifyOcspResponse(OcspEntry revEntry, Certificate cert, Certificate issuer, LocalStore localStore) throws CodedException {
		// Checks run only when the decoded value pair's first part equals ValuePair.SECOND;
		// otherwise the method returns without any check. The signer is the first embedded
		// certificate, or the issuer when none is embedded. The steps are: the signature over the
		// encoded issuer part, the certificate chain, key usage in MODE_FIVE, the signer's
		// validity, and the response time. Each failure among the first four gives 1101.
		try{
			Envelope response = (Envelope) ASN1Util.decode(Envelope.getDecoder(), revEntry.getResponse().toByteArray());
			ValuePair kvp = response.getValuePair();
			if(kvp.getFirstPart().equals(ValuePair.SECOND)){
				CertChainRecord envelope = new CertChainRecord(kvp.getSecondPart());
				Certificate signer;
				if(envelope.getCertificateCount() < 1)
					signer = issuer;
				else
					signer = envelope.getCertificate(0);

				SupportedSignatureAlgorithm algorithm = SupportedSignatureAlgorithm
						.getFromOID(envelope.getSubject().getOID());

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					envelope.getIssuer().encode(baos);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				// The encoded issuer part of the envelope is the signed data. The bits from
				// getPublicKey serve as the signature, with the algorithm taken from getSubject's
				// OID.
				if (!verifier.verifySignature(baos.toByteArray(),
						envelope.getPublicKey().getBits(),
						algorithm, signer))
					throw new CodedException(
                            MessageManager
                                    .getMessage(STRINGS[51]),
                                    1101);

				Certificate OCSPCert = null;
				// When the signer's subject matches the certificate's issuer name, the signer
				// itself must have signed the certificate. Otherwise the signer's own CA, looked
				// up in localStore, takes that role.
				if(!signer.getInfo().getSubject().getRFC1485().equalsIgnoreCase(cert.getInfo().getIssuer().getRFC1485())){
                    try{
                        OCSPCert = localStore.getCACert(signer).getRequest();
                    }catch(CryptoException e){
                    }
				}else{
					OCSPCert = signer;
				}

				if (!verifier.verifySignature(CertificateUtils.getTbsBytes(cert), CertificateUtils.getSignatureBytes(cert),
						algorithm, OCSPCert))
					throw new CodedException(
                            MessageManager
                                    .getMessage(STRINGS[51]),
                                    1101);

				// This is a reference comparison, so it holds only when OCSPCert was looked up
				// from the store. In that case the signer must also be signed by it.
				if (OCSPCert != signer) {
					SupportedSignatureAlgorithm signerAlgorithm = SupportedSignatureAlgorithm
							.getFromOID(signer.getInfo().getSignatureAlgId().getOID());
					if (!verifier.verifySignature(CertificateUtils.getTbsBytes(signer), CertificateUtils.getSignatureBytes(signer),
							signerAlgorithm, OCSPCert))
						throw new CodedException(
                                MessageManager
                                        .getMessage(STRINGS[51]),
                                        1101);
				}

				try{
                    checkKeyUsage(signer, MODE_FIVE);
                }catch(Exception e){
					throw new CodedException(MessageManager
                            .getMessage(STRINGS[51]),
                            1101);
				}

				if(!isCertificateValid(signer))
					throw new CodedException(
                            MessageManager
                                    .getMessage(STRINGS[51]),
                                    1101);

                GeneralizedTime extension = envelope.getIssuer().getValidity();
                // The window runs from 15 seconds before to 15 seconds after the verification
                // date. For example, verification at 12:00:00 accepts times from 11:59:45 to
                // 12:00:15, and anything outside gives 1102. The calendar's time zone leaves the
                // instant unchanged, since only millisecond values are set and read.
                Calendar n = Calendar.getInstance(TimeZone.getTimeZone(STRINGS[54]));
                n.setTimeInMillis(verificationDate.getTime()-15000L);
                Date lack = n.getTime();
                n.setTimeInMillis(verificationDate.getTime()+15000L);
                Date allow = n.getTime();
                if(!DateTimeHelper.isInRange(extension.toDate(), lack, allow)){
                    System.out.println(STRINGS[52]+extension.toDate()+STRINGS[56]+lack+STRINGS[53]+allow);
                    String initMsg = MessageFormat
                            .format(MessageManager.getMessage(STRINGS[55]),
                                    FileUtils.formatDate(verificationDate),
                                    FileUtils.formatDate(extension.toDate()));
                    throw new CodedException(initMsg,
                            1102);
                }
                // The accepted response time is stored on the entry through setNonce.
                revEntry.setNonce(extension);

				VersionRecord responderId = envelope.getIssuer().getVersion();
				// A responder id with tag number 1 is stored by name. Any other tag is cast to
				// AlternativeElement and stored by key hash.
				if(responderId.getTag().getNum() == 1L){
					revEntry.setResponder(((DetailsElement) responderId).getName());
					return;
				}
				revEntry.setResponderByKey(((AlternativeElement) responderId).getKeyHash());
			}
		} catch(CodedException e){
			throw e;
		} catch(Exception e){
			throw new CodedException(e.getMessage(), 1999);
		}
	}
	
	private void checkRevocation(RevocationEntry revEntry,
                                         Certificate cert, Certificate issuer,
                                         boolean created, LocalStore localStore) throws CodedException{

		// Any entry not of kind CRL is treated as OCSP. For a CRL entry, its own certificates list
		// supplies the additional CRLs.
		if(revEntry.getKind() == RevocationKind.CRL)
			checkCrlRevocation(
                    (CrlEntry) revEntry, cert, issuer,
                    created, ((CrlEntry) revEntry).getCertificates());
		else
			checkOcspRevocation((OcspEntry) revEntry, cert, issuer,
				created, localStore);	
	}

	private void checkOcspRevocation(OcspEntry pcs, Certificate cert, Certificate certCa,
                                             boolean created, LocalStore localStore) throws CodedException{
		// verifyOcspResponse runs first and throws on a bad response. The bytes are then decoded
		// again to read the status, and a decode failure gives 1105. A status other than
		// CodeEnum.ZERO gives 1103 with the status text.
		boolean isActive = false;
		Log.log(MessageManager
                        .getMessage(STRINGS[11]));
		
		verifyOcspResponse(pcs, cert, certCa, localStore);

		Log.log(MessageManager
                            .getMessage(STRINGS[14]));
          
		Envelope packet;
		try{
			packet = (Envelope) ASN1Util.decode(Envelope.getDecoder(), pcs.getResponse().toByteArray());
		}
		catch(Exception e){
			throw new CodedException(MessageManager
                    .getMessage(STRINGS[12]),
                    1105);
		}
		CodeEnum version = packet.getStatus();
		
		if(version.getValue() == CodeEnum.ZERO.getValue()){
			ValuePair kvp = packet.getValuePair();
			if(kvp.getFirstPart().equals(ValuePair.SECOND)){
				CertChainRecord envelope;
				String subject;
				try{
					envelope = new CertChainRecord(kvp.getSecondPart());
					subject = cert.getInfo().getSubject().getRFC1485();
				}
				catch(Exception e){
					throw new CodedException(MessageManager
                            .getMessage(STRINGS[12]),
                            1105);
				}
				// Only records whose credentials match ones rebuilt for the certificate, with the
				// record's own algorithm, are considered. The loop keeps going after a match with
				// tag 0, so a later matching record with tag 1 still throws 1023. If no record
				// matches with tag 0, the result is 1103.
				for(int index = 0; index < envelope.getIssuer().getExtensionCount(); index++){
					ExtendedCertInfo record = envelope.getIssuer().getExtension(index);
					ContentRecord certId = record.getHeader();
					Credentials credentials = new Credentials(certId.getSubject(), certId.getIssuer(), certId.getValidity(), certId.getExtensions());
					Credentials expected = CertificateUtils.createCredentials(cert, credentials.getIssuer());
					if(CertificateUtils.equalsCredentials(credentials, expected)){
						// A matching record whose time from getPrimaryKey is later than the
						// verification date gives 1106. For example, verification at 10:00 and a
						// record at 10:05 is rejected.
						if(record.getPrimaryKey().toDate().compareTo(verificationDate) > 0)
							throw new CodedException(MessageManager
                                    .getMessage(STRINGS[10]),
                                    1106);
						Identity individual = record.getIdentity();
						if(individual.getTag().equals(new Tag(0L))){
							isActive = true;
						}else if(individual.getTag().equals(new Tag(1L))){
							TaggedOptional revoked = (TaggedOptional) individual;
							Footer footer = new Footer(revoked.getInner());
							footer.setExtra(revoked.getOptionalValue());
							String initMsg = MessageFormat.format(
									MessageManager.getMessage(STRINGS[0]),
									CertificateUtils.getRevocationText(footer),
									subject);
							throw new CodedException(initMsg,
									1023);
						}
					}
				}
			}
			// On success the entry joins revocationEntries. The wrapper, if any, gets a newly
			// constructed OCSPResponse, but only when it has no revocation info yet and created is
			// true.
			if(isActive){
				
                addOcspResponse(pcs);

				if(resultWrapper == null) return;
                if(resultWrapper.getRevocationInfo()==null && created){
				RevocationInfo container = new RevocationInfo();
				container.setOcspResponse(new OCSPResponse());

				resultWrapper.setRevocationInfo(container);
				}
				return;
			}
			throw new CodedException(MessageManager
                    .getMessage(STRINGS[13]),
                    1103);
		}
		throw new CodedException(MessageFormat
                .format(MessageManager
                        .getMessage(STRINGS[15]),
                        version.toString()), 1103);
	}
	
	private void checkCrlRevocation(CrlEntry crlEntry, Certificate cert, Certificate certCa,
                                            boolean created, ArrayList<RevocationList> additionalCrls) throws CodedException{
		// Starts with the entry's main CRL. It may be replaced below by the additional CRL
		// actually used, and the finally block records whichever CRL ends up here.
		RevocationList crl = crlEntry.getCertificate();
		try{
			Log.log(MessageFormat
                            .format(MessageManager
                                    .getMessage(STRINGS[25]),
                                    crl.getIssuerName(), crl.getIssuerDN().getName()));
			
			verifyCrlSignature(crl, certCa);
			
			Log.log(MessageManager
                            .getMessage(STRINGS[24]));
			Log.log(MessageFormat
                            .format(MessageManager
                                    .getMessage(STRINGS[23]),
                                    cert.getInfo().getSubject().getRFC1485(), crl.getIssuerName(),
                                    crl.getIssuerDN().getName()));
			
			INTEGER serialNumber = cert.getInfo().getSerialNumber();
			// If the serial number is listed, the certificate fails with 1023 only when its
			// revocation date is strictly before the verification date.
			X509CRLEntry entry = crl.getRevokedCertificate(serialNumber);

			if(entry != null){
		        checkRevokedBefore(entry, verificationDate, cert);
		    }
			// certyfikat już wygasł
			if(cert.getInfo().getNotAfter().before(new GregorianCalendar().getTime())){
			
				Calendar b = Calendar.getInstance();
				b.setTime(cert.getInfo().getNotAfter());
				Date special = b.getTime();
				if(special.before(crl.getThisUpdate())){
					Log.log(MessageFormat.format(MessageManager
							.getMessage(STRINGS[21]),
						crl.getIssuerName(), crl.getIssuerDN().getName(), cert.getInfo().getSubject().getRFC1485()));
					RevocationList earliestCrl = null;
					for(RevocationList crl2 : additionalCrls){
						
						Log.log(MessageFormat
                                        .format(MessageManager
                                                .getMessage(STRINGS[25]),
                                                crl2.getIssuerName(), crl2.getIssuerDN().getName()));
						
						verifyCrlSignature(crl2, certCa);
						
						Log.log(MessageManager
                                        .getMessage(STRINGS[24]));
						
						// Every additional CRL's signature is verified, and any bad one throws.
						// Among those with nextUpdate after the verification date, the one with
						// the earliest thisUpdate is chosen. For example, with thisUpdate on day 3
						// and day 5, both still current, day 3 wins.
						if(earliestCrl==null || crl2.getThisUpdate().before(earliestCrl.getThisUpdate())){
							if(crl2.getNextUpdate().after(verificationDate))
								earliestCrl = crl2;
						}
					}
					X509CRLEntry entry2;
					if(earliestCrl !=null){
						entry2 = earliestCrl.getRevokedCertificate(serialNumber);
						// If the chosen CRL was issued after the certificate expired, the
						// certificate must be listed in it, or the result is 1022. If it was
						// issued at or before expiry, a listed entry is still checked.
						if (earliestCrl.getThisUpdate().after(special)) {
							if(entry2 != null)
								checkRevokedBefore(entry2, verificationDate, cert);
							else throw new CodedException(MessageManager
                                    .getMessage(STRINGS[22]),
                                    1022);

                        } else{
							if(entry2 != null)
								checkRevokedBefore(entry2, verificationDate, cert);
						}
						crl = earliestCrl;
					}else
						throw new CodedException(MessageManager
                                .getMessage(STRINGS[22]),
                                1022);

                }
			}
		} catch (CodedException e){
				throw e;
		}catch (ProviderException e) {
			throw new CodedException(e.getMessage(),
                    1999);
		} catch (InvalidBERException e) {
			throw new CodedException(e.getMessage(),
                    1999);
		} finally{
			if(crl != null){
				crlEntry.setResponder(crl);
				addCrl(crlEntry);
				if(resultWrapper != null && resultWrapper.getRevocationInfo()==null && created){

				CRL v = new CRL();
				v.setCrlSerialNumber(new CRLSerialNumber(crl.getIssuerName()));
				v.setCrlThisUpdate(new CRLThisUpdate(FileUtils.formatTimestamp(crl.getThisUpdate())));
				v.setIssuer(new Issuer(crl.getIssuerDN().getName()));
				RevocationInfo container = new RevocationInfo();
				container.setCrl(v);

				resultWrapper.setRevocationInfo(container);
				}
				
			}
		}
	}
	
	public CryptoProvider2 getCryptoProvider(){
		return this.verifier;
	}
	
	/**
	 * The new date applies to every later check, including the recursive issuer checks. A null
	 * value makes the next isCertificateValid or verifyChainLink call substitute the current time.
	 */
	public void setVerificationDate(Date date){
		this.verificationDate = date;
	}

	/*
	 Sprawdza, czy certyfikat ma rozszerzenia wymagane dla danego trybu
	 */
	private void checkKeyUsage(Certificate cert, int type) throws CodedException, Exception{
		
		// MODE_ONE and MODE_THREE read the extension with OID STRINGS[42] as a bit string.
		// MODE_FOUR and MODE_FIVE read the extension with OID STRINGS[49] as a sequence of OIDs.
		// Any mode whose requirement isn't met, or whose extension is missing, ends with 1014 and
		// that mode's message. Modes without a case leave the message argument at its initial
		// value.
		String message = "";
		switch(type){
		case MODE_ONE: 		message = 	STRINGS[50];
		break;
		case MODE_THREE: 		message = 	STRINGS[47];
		break;
		case MODE_FOUR: 		message = 	STRINGS[44];
		break;
		case MODE_FIVE: 		message = 	STRINGS[48];
		break;
		}
		Extension extension = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(STRINGS[42]));
		if(extension != null){
			if(type == MODE_ONE){
				BIT_STRING usage = (BIT_STRING) 
						ASN1Util.decode(BIT_STRING.getTemplate(),
								extension.getExtnValue().toByteArray());
				// MODE_ONE passes when bit 0 or bit 1 is set. For example, [false, true] passes,
				// and a one-element string passes only when its bit 0 is set.
				boolean[] flags = usage.toBooleanArray();
				if(flags.length >= 2){
					if (flags[1] == true)
			        	return;
		            if(flags[0])
                        return;
		        }else if(flags[0]){
		        	return;
		        }
			}else if(type == MODE_THREE){

				BIT_STRING usage = (BIT_STRING) ASN1Util.decode(BIT_STRING.getTemplate(),
						extension.getExtnValue().toByteArray());
				boolean[] bytes = usage.toBooleanArray();
				// MODE_THREE passes only when bits 5 and 6 are both set. A string shorter than
				// seven bits fails, even with bit 5 set.
				if(bytes.length >= 7){
					if(bytes[5] == true)
						if(bytes[6] == true)
							return;
				}
			}
		}
		if(type == MODE_FOUR){
			extension = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(STRINGS[49]));
			if(extension != null){
				byte[] content = extension.getExtnValue().toByteArray();
				try{
					SEQUENCE seq = (SEQUENCE) 
                            new SEQUENCE.OF_Template(OBJECT_IDENTIFIER.getTemplate())
                                    .decode(new ByteArrayInputStream(content));
					// Only the first OID is compared, so a matching OID in a later position still
					// fails. A decode error or an empty sequence falls through to 1014.
					OBJECT_IDENTIFIER oid = (OBJECT_IDENTIFIER) seq.elementAt(0);
					if(oid.equals(new OBJECT_IDENTIFIER(STRINGS[46])))
						return;
				}catch(Exception e){}
			}
		}
		if(type == MODE_FIVE){
			extension = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(STRINGS[49]));
			if(extension != null){
				byte[] content = extension.getExtnValue().toByteArray();
				try{
					SEQUENCE seq = (SEQUENCE) 
                            new SEQUENCE.OF_Template(OBJECT_IDENTIFIER.getTemplate())
                                    .decode(new ByteArrayInputStream(content));
					OBJECT_IDENTIFIER oid = (OBJECT_IDENTIFIER) seq.elementAt(0);
					if(oid.equals(new OBJECT_IDENTIFIER(STRINGS[45])))
						return;
				}catch(Exception e){}
			}
		}
		

	throw new CodedException(MessageFormat.format(MessageManager
            .getMessage(STRINGS[43]),
            message),1014);
	}
	
	/**
	 * Zgłasza wyjątek, jeśli certyfikat został odwołany przed podaną datą
	 */
	private void checkRevokedBefore(X509CRLEntry entry, Date date, Certificate cert) throws CodedException{
			// Revocation at or after the date is accepted, and only a strictly earlier revocation
			// fails. For example, with the date at 10:00, a revocation at 10:00 passes and one at
			// 09:59 gives 1023. A failure while building the message gives 1999 instead.
			Date revocationDate = entry.getRevocationDate();
	        if (revocationDate.before(date)) {
	            String initMsg;
				try {
					initMsg = MessageFormat.format(
                            MessageManager.getMessage(STRINGS[0]),
                            CertificateUtils.getCrlEntryReason(entry),
                            cert.getInfo().getSubject().getRFC1485());
				} catch (Exception e) {
					throw new CodedException(e.getMessage(),
                            1999);
				}
	            throw new CodedException(initMsg,
                        1023);
	        }
	}
	
	/**
	 * Builds credentials for the certificate using the static template algorithm and wraps them in
	 * a SignedResponse with a null second part. It then puts that into a one-element SEQUENCE, a
	 * Message and an ExtendedEntry, and returns the encoded bytes. On any failure it prints the
	 * stack trace and returns null.
	 */
	private byte[] createOcspRequest(Certificate certificate){
		
        Credentials credentials = null;
        try {
        	credentials = CertificateUtils.createCredentials(certificate, ocspRequestTemplate);
        	SignedResponse res = new SignedResponse(credentials, null);
        	SEQUENCE responses = new SEQUENCE();
        	responses.addElement(res);
        	Message bundle = new Message(responses);
        	ExtendedEntry packet = new ExtendedEntry(bundle);
        	ByteArrayOutputStream out = new ByteArrayOutputStream();
        	packet.encode(out);
        	return out.toByteArray();
        } catch (Exception e1) {
        	e1.printStackTrace();
        }
        return null;
	}
	
	private static AlgorithmIdentifier ocspRequestTemplate;
	
	static {
		// Java runs static initializers in textual order. Because this block comes after the one
		// that fills STRINGS, STRINGS[57] is already decoded here; placed above it, this code
		// would find STRINGS still null.
		ocspRequestTemplate = new AlgorithmIdentifier(
				new OBJECT_IDENTIFIER(STRINGS[57]));
	}
	
}
