/*
 * Static helpers that read, compare and render X.509 certificates, CRL entries and CMS signed data
 * using the JSS ASN.1 classes. Chain building and trust checks walk upward through a LocalStore.
 * Each step asks the store for the issuing CA record and stops at a certificate that
 * isRootCertificate accepts, so getChain, isChainTrusted and isQualified all rest on that test.
 * Display methods decode extensions and signed attributes into CertificateField, AttributesWrapper
 * or report table rows, taking OIDs, message keys and text fragments by index from the static
 * strings table. That table and the trusted hash list are filled once by the static initializer
 * when the class loads. The RevocationChecker held in validator is shared by every caller of
 * isQualified.
 */
package pl.com.galmelix.cert;

import pl.com.galmelix.timestamp.CmsHelper;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkcs7.EnvelopedData;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.pkix.cert.CertificateInfo;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.util.Assert;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.pkix.cms.DigestInfo;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.Credentials;
import pl.com.galmelix.asn1.Footer;
import pl.com.galmelix.cert.policy.NoticeReference;
import pl.com.galmelix.cert.policy.PolicyInformation;
import pl.com.galmelix.cert.policy.PolicyQualifierInfo;
import pl.com.galmelix.cert.policy.Qualifier;
import pl.com.galmelix.cert.policy.UserNotice;
import pl.com.galmelix.crypto.common.utils.CertificateField;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.LibraryProperties;
import pl.com.galmelix.crypto.library.wrappers.AttributesWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.format.report.ReportWriter;
import pl.com.galmelix.format.report.TableSpec;
import pl.com.galmelix.localstore.CertificateRecord;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.ContentSource;
import pl.com.galmelix.validation.RevocationChecker;
import pl.com.galmelix.validation.ValidationResult;
import pl.com.galmelix.crypto.common.utils.VerificationException;

/**
 * Extends ASN1Util, so its static encode and decode helpers are inherited. Every member shown here
 * is static, so no instance is needed.
 */
public class CertificateUtils extends ASN1Util {
	
	/**
	 * Shared RevocationChecker slot. isQualified replaces it with RevocationChecker.getInstance()
	 * and initializes it on each call, so all callers share this one field.
	 */
	private static RevocationChecker validator = null;
	/**
	 * Five mebibytes: 1024 * 1024 * 5 = 5,242,880 bytes.
	 */
	public static final int MAX_SIZE = 1024 * 1024 * 5;
	/**
	 * Hex hashes of CA certificates that isTrustedCa accepts. The static initializer adds six
	 * entries, and each is compared against CertificateRecord.getHashHex().
	 */
	private static ArrayList<String> trustedCertNames;
	public static boolean skipChecks = Boolean.FALSE;
	
	/**
	 * Wraps an already computed digest in a DER DigestInfo: the algorithm OID with an explicit
	 * NULL parameter, then the digest as an OCTET STRING. Nothing is hashed here, so data must
	 * already be the output of the named algorithm. The result is the structure that PKCS #1 v1.5
	 * signing expects.
	 */
	public static byte[] encodeDigestInfo (byte data[], SupportedDigestAlgorithm algorithm) {
		AlgorithmIdentifier alg = new AlgorithmIdentifier( algorithm.getOid(), new NULL() );		
		DigestInfo signedValue = new DigestInfo( alg, new OCTET_STRING ( data ));		
		return ASN1Util.encode(signedValue);
	}
	
	/**
	 * Builds a Credentials record from a certificate from three parts: the hash of the issuer
	 * Name's DER encoding under the algorithm named by digestInfo's OID, the digest carried in the
	 * extension with OID strings[162] when present, and the serial number. Callers must check for
	 * null, because any failure is printed and null is returned.
	 */
	public static Credentials createCredentials (Certificate data, AlgorithmIdentifier digestInfo) {
		SupportedDigestAlgorithm algorithm = SupportedDigestAlgorithm.fromOid( digestInfo.getOID() );
		PublicProvider dig = new PublicProvider();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		Credentials result = null;
		try {
			// The issuer is hashed in its encoded form, so two names that print alike but encode
			// differently give different hashes.
			data.getInfo().getIssuer().encode( buf );
			byte[] dg = dig.hashMessage( buf.toByteArray(), algorithm );
			byte[] digestValue = null;
			// When this extension is absent or holds no digest, digestValue stays null when the
			// Credentials is built.
			Extension extension = data.getInfo().getExtension( new OBJECT_IDENTIFIER( strings[ 162 ] ) );			
			if ( extension != null )  {
				DigestAttribute attribute = (DigestAttribute) ASN1Util.decode( DigestAttribute.getTemplate(), 
						extension.getExtnValue().toByteArray() );				
				if ( attribute.getDigest() != null ) {						
					digestValue = attribute.getDigest().toByteArray();
				}
			}			
			result = new Credentials(digestInfo, new OCTET_STRING(dg), new OCTET_STRING(digestValue), data.getInfo().getSerialNumber());			
		}
		catch ( Exception e ) {
			// Catching Exception covers decode, hashing and encoding failures alike; each of them
			// yields a null result.
			e.printStackTrace();
		}

		return result;		
	}	
	
	/**
	 * Compares two Credentials field by field in a fixed order: issuer OID as dotted text, public
	 * key bytes, subject bytes, then extensions text. Once one field differs, result stays false
	 * and the later fields are not compared. Neither argument may be null.
	 */
	public static boolean equalsCredentials (Credentials cms, Credentials crl) {
		boolean result = cms.getIssuer().getOID().toDottedString().equals( crl.getIssuer().getOID().toDottedString() );
		// result == Boolean.TRUE auto-unboxes, so this is an ordinary boolean test.
		if ( result == Boolean.TRUE ) {		
			result = ByteArrayUtil.equals( cms.getPublicKey().toByteArray(), crl.getPublicKey().toByteArray() );			
		}
		if ( result == Boolean.TRUE ) {
			result = ByteArrayUtil.equals( cms.getSubject().toByteArray(), crl.getSubject().toByteArray() );
		}
		if ( result == Boolean.TRUE ) {
			// Extensions are compared by their toString text, not by their encoding.
			result = cms.getExtensions().toString().equals( crl.getExtensions().toString() );			
		}
		
		return result;
	}	
	
	/**
	 * Maps a CRL reason ENUMERATED to a localized message. Values 1 to 6 and 8 to 10 each have
	 * their own message key. Null, 0, 7 and every other value share the key strings[39].
	 */
	private static String getReasonText (ENUMERATED reasonCode) {
		
		if ( reasonCode == null ) {
			return MessageManager.getMessage( strings[ 39 ] );                               
		}
		switch ( (int) reasonCode.getValue() ) {
		case 1:
			return MessageManager.getMessage( strings[ 32 ] );
		case 2:
			return MessageManager.getMessage( strings[ 34 ] );
		case 3:
			return MessageManager.getMessage( strings[ 30 ] );
		case 4:
			return MessageManager.getMessage( strings[ 31 ] );
		case 5:
			return MessageManager.getMessage( strings[ 36 ] );
		case 6:
			return MessageManager.getMessage( strings[ 33 ] );
		case 8:
			return MessageManager.getMessage( strings[ 38 ] );
		case 9:
			return MessageManager.getMessage( strings[ 35 ] );
		case 10:
			return MessageManager.getMessage( strings[ 37 ] );
		default:
			return MessageManager.getMessage( strings[ 39 ] );
		}
	}
	
	/**
	 * Builds the revocation text of a Footer. The reason text from
	 * getReasonText(footer.getExtra()) is followed, with no separator, by the payload time in
	 * Date.toGMTString form (day, month abbreviation, year, time, then GMT).
	 */
	public static String getRevocationText (Footer footer) {
		String str = "";		
		ENUMERATED reason  = footer.getExtra();
		str  +=   (CertificateUtils.getReasonText( reason )
				+  footer.getPayload().toDate().toGMTString() );				
		
		return str;		
	}
	
	/**
	 * Reads the reason from the CRL entry extension whose OID is strings[167].
	 * X509CRLEntry.getExtensionValue returns the value still wrapped in a DER OCTET STRING, so it
	 * is decoded twice: first the OCTET STRING, then the ENUMERATED inside it. A missing extension
	 * yields the same default message as an unknown reason; a malformed one throws.
	 */
	public static String getCrlEntryReason (X509CRLEntry entry) throws Exception {
		String result = "";
		byte[] extra = entry.getExtensionValue(strings[167]);
			
		if(extra != null) {
			OCTET_STRING t = (OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(), extra);
			result = ( CertificateUtils.getReasonText
					 ( (ENUMERATED) ASN1Util.decode(ENUMERATED.getTemplate(), t.toByteArray()) ));
		}
		else {
			result = 
					MessageManager.getMessage( strings[ 39 ] );
		}
		
		return result;
	}
	
	/**
	 * Decides whether a certificate is a root by one of two tests. If extensions strings[162] and
	 * strings[163] are both present, it is a root exactly when the digest in the first equals the
	 * octets in the second. Otherwise subject and issuer must print alike in RFC 1485 form. In
	 * that case a true flag in extension strings[164] is enough; otherwise the certificate must
	 * verify against itself via isSignedBy.
	 */
	public static boolean isRootCertificate (Certificate signedData) throws InvalidBERException, ProviderException {
		
		byte[] digest = null;
		Extension digestExtension = signedData.getInfo().getExtension( new OBJECT_IDENTIFIER(strings[ 162 ]) );
		Extension valueExtension = signedData.getInfo().getExtension( new OBJECT_IDENTIFIER(strings[ 163 ]) );
		
		// Both extensions are needed for this path; with only one of them, the name comparison
		// below decides.
		if( digestExtension != null && valueExtension != null ) {
			
			DigestAttribute attributesHash = (DigestAttribute) ASN1Util.decode( DigestAttribute.getTemplate(), 
					digestExtension.getExtnValue().toByteArray() );
			
			// If the decoded attribute holds no digest, digest stays null and is passed to
			// equalBytes as it is.
			if( attributesHash.getDigest() != null ) {
				digest = attributesHash.getDigest().toByteArray();
			}
				
			byte[] value = ((OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(), valueExtension.getExtnValue().toByteArray())).toByteArray();
				
			return FileUtils.equalBytes(value, digest);
		}
		
		// Names are compared as RFC 1485 strings, so only their printed form counts.
		boolean result = signedData.getInfo().getSubject().getRFC1485().equals( signedData.getInfo().getIssuer().getRFC1485() );
			
		if ( result == true ) {
			Extension flagExtension = signedData.getInfo().getExtension( new OBJECT_IDENTIFIER(strings[ 164 ]) );

			if ( flagExtension == null ) {							
				return pl.com.galmelix.timestamp.RevocationChecker.isSignedBy( signedData, signedData );
			}
			// A flag that is present but decodes as false falls through to the same self-signature
			// check as a missing flag.
			BooleanAttribute conformation = (BooleanAttribute) ASN1Util.decode( BooleanAttribute.getTemplate(), 
					flagExtension.getExtnValue().toByteArray() );
				
			if ( conformation.getValue().toBoolean() == true ) {
				return true;
			}
			return pl.com.galmelix.timestamp.RevocationChecker.isSignedBy( signedData, signedData );
		}
		
		// On this path, a subject that differs from the issuer means not a root, whatever the flag
		// extension says.
		return false;
	}
	
	/**
	 * Looks up the issuing CA record of signedData in the store and accepts it only when that
	 * record's hex hash is one of the trustedCertNames entries. A NoSuchAlgorithmException during
	 * the lookup or hashing counts as not trusted; other store failures propagate to the caller.
	 */
	public static boolean isTrustedCa(Certificate signedData, LocalStore store) throws InvalidBERException, CryptoException  {
		
		try {
			return trustedCertNames.contains( store.getCACert( signedData ).getHashHex() );
		}
		catch ( NoSuchAlgorithmException e ) {
			return false;
		}
	}
	
	/**
	 * Walks upward. It fetches the issuing CA record of signedData and, if that record's
	 * certificate is not a root, recurses on it. The answer is the isVerified flag of the first
	 * record whose certificate is a root; intermediate records' flags are not read. Example: leaf
	 * L, intermediate I, root R gives getCACert(L)=I, not root, so recurse; then getCACert(I)=R, a
	 * root, so R's record flag is returned.
	 */
	public static boolean isChainTrusted (Certificate signedData, LocalStore sStore) throws InvalidBERException, CryptoException {						

		CertificateRecord record = sStore.getCACert( signedData );
		try {
			// isRootCertificate may verify a signature, so each level of the walk can cost one
			// signature check.
			if ( CertificateUtils.isRootCertificate( record.getRequest() ) == false ) {
				return isChainTrusted( record.getRequest(), sStore );
			}
			return record.isVerified();
		}
		catch ( ProviderException e ) {

			// A ProviderException from the root test is rethrown as CryptoException with code
			// 1999, the same code addChain and isQualified use.
			throw new CryptoException(e.getMessage(), 1999);
		}
	}
	
	/**
	 * Decodes the wrapper's DER buffer back into a Certificate and builds its chain with no
	 * reference date. The array is ordered root first and the given certificate last.
	 */
	public static CertificateInfoWrapper[] getWrapperChain (CertificateInfoWrapper certInfo, LocalStore store,
			CertificateInfoWrapperFactory factory) throws InvalidBERException, NoSuchFieldException, CryptoException {
		
		Certificate container = (Certificate) ASN1Util.decode(Certificate.getTemplate(), certInfo.getBuffer());
		ArrayList<CertificateInfoWrapper> certificates = new ArrayList<CertificateInfoWrapper>();

		addChain( container, certificates, store, factory, null);
		
		return certificates.toArray( new CertificateInfoWrapper[certificates.size()] );
	}
	
	/**
	 * Builds the same chain as getChain, but passes the date to the factory for every non-root
	 * certificate so each wrapper can be judged at that time. The root wrapper is created without
	 * the date.
	 */
	public static CertificateInfoWrapper[] getChainAtDate (Certificate container, 
			LocalStore store, CertificateInfoWrapperFactory factory, Date timestamped)
				throws InvalidBERException, NoSuchFieldException, CryptoException {
				
		ArrayList<CertificateInfoWrapper> certificates = new ArrayList<CertificateInfoWrapper>();

		addChain( container, certificates, store, factory, timestamped);
		
		return certificates.toArray( new CertificateInfoWrapper[certificates.size()] );
	}
	
	/**
	 * Returns the chain from root to container with no reference date; the order comes from
	 * addChain.
	 */
	public static CertificateInfoWrapper[] getChain (Certificate container, 
										LocalStore store, CertificateInfoWrapperFactory factory)
										throws InvalidBERException, NoSuchFieldException, CryptoException {
		
		ArrayList<CertificateInfoWrapper> certificates = new ArrayList<CertificateInfoWrapper>();

		addChain( container, certificates, store, factory, null);
		
		return certificates.toArray( new CertificateInfoWrapper[certificates.size()] );
	}
		
	private static void addChain (Certificate container, 
			ArrayList<CertificateInfoWrapper> certificates, LocalStore store, 
			CertificateInfoWrapperFactory factory, Date timestamped)
			throws InvalidBERException, NoSuchFieldException, CryptoException {											
		
		// Inserting at index 0 gives the root-first order; appending would give leaf first.
		certificates.add( 0, 
				factory.createCertificateInfoWrapper( container, store, timestamped ) );
			
		CertificateRecord certificateRecord = store.getCACert( container );
			
		try {
			Certificate parent = certificateRecord.getRequest();
				
			// Only the parent is tested here. The certificate passed in is wrapped by the dated
			// factory call whatever kind it is.
			if ( isRootCertificate( parent ) ) {
				certificates.add( 0, factory.createCertificateInfoWrapper(
						certificateRecord.getRequest(), store ) );
				return;
			}
			// The parent is not a root, so the same step repeats one level up with the same date.
			addChain( certificateRecord.getRequest(), certificates, store, factory, timestamped);
		}
		catch ( ProviderException e ) {
			throw new CryptoException(e.getMessage(), 1999);
		}
	}
	
	/**
	 * Builds one line with the subject and then the issuer in RFC 1485 form, each after the same
	 * label message strings[3]. Any exception while reading the names replaces the whole line with
	 * the message strings[1].
	 */
	public static String describeIssuerAndSubject (Certificate signedData) {
		String result = "";
		try {				
			result = result + strings[ 2 ] + MessageManager.getMessage(strings[ 3 ]) + strings[ 4 ] 
		                         + signedData.getInfo().getSubject().getRFC1485() 
		               	   	+ " " + MessageManager.getMessage(strings[ 3 ]) + strings[ 4 ] 
		               	   	+ signedData.getInfo().getIssuer().getRFC1485() ;
		} catch (Exception e ) {
			result = MessageManager.getMessage(strings[ 1 ]);			
		}
				
		return result;
	}

	/**
	 * Builds a line from a label message and the CRL issuer's distinguished name as returned by
	 * getIssuerDN().getName().
	 */
	public static String describeCrlIssuer (X509CRL crl) {
		String result = "";
		result += strings[ 2 ] + MessageManager.getMessage(strings[ 146 ]) + strings[ 4 ] 
     	   	     + crl.getIssuerDN().getName();
		return result;
	}
	
	/**
	 * Returns the formatted signing time, or null when getSigningTime finds no time or cannot
	 * decode it.
	 */
	public static String getSigningTimeText (SignerInfo request) {
		
		Date d = getSigningTime (request);
		if ( d == null ) {
			return null;
		}		
		
		return FileUtils.formatDate(d);
	}
	
	/**
	 * Finds the attribute with OID strings[0] among the signed attributes and decodes its first
	 * value as a TimeValue. Only the first matching attribute is considered. No signed attributes,
	 * no match or a decode failure each give null.
	 */
	public static Date getSigningTime (SignerInfo request) {
		
		SET attributesCollection = request.getAuthenticatedAttributes();						
		if ( attributesCollection == null ) {
			return null;
		}
		int length = attributesCollection.size();		
		
		OBJECT_IDENTIFIER attributeId = new OBJECT_IDENTIFIER( strings[ 0 ] );
		
		for ( int index = 0; index < length; index ++ ) {
			Attribute p = (Attribute) attributesCollection.elementAt(index);
			if ( p.getType().equals( attributeId ) ) {
				SET attrCollection  = p.getValues(); 
				attrCollection.size();
				ASN1Value attr = attrCollection.elementAt(0);
				try {						
					TimeValue date = (TimeValue) ASN1Util.decode( TimeValue.getTemplate(), 
								ASN1Util.encode( attr ) );
					return date.getDate();						
				} catch ( Exception e ) {
					return null;					
				} 
			}
		}
		
		return null;
	}
		
	/**
	 * Returns true when the SignedData behind the signer has non-null encapsulated content.
	 * Content that is absent, as in a detached signature, or any exception on the way gives false.
	 */
	public static boolean hasContent (SignerInfo request) {
		
		boolean result = true;		
		
		try {
			// The throw sends a null content into the same catch as a lookup failure, so both give
			// false.
			if (CmsHelper.getSignedData(request).getContentInfo().getContent() == null) throw new IllegalStateException();
		}
		catch ( Exception e ) {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Returns the first value of the signed attribute with OID strings[15], decoded as an OCTET
	 * STRING and turned into text with the platform default charset. Returns null when the signer
	 * has no signed attributes or no such attribute.
	 */
	public static String getStringAttribute (SignerInfo request) throws IOException, InvalidBERException {
		
		OBJECT_IDENTIFIER attributeId = new OBJECT_IDENTIFIER( strings[ 15 ] );
		
		// The null test sits in the loop condition, so a signer without signed attributes ends the
		// loop at once.
		for ( int index = 0; request.getAuthenticatedAttributes() != null && index < request.getAuthenticatedAttributes().size(); index ++ ) {
			Attribute p = (Attribute) request.getAuthenticatedAttributes().elementAt(index);
			if ( p.getType().equals( attributeId ) ) {
				
				ASN1Value e = p.getValues().elementAt(0);
				ByteArrayOutputStream buf = new ByteArrayOutputStream();					
				e.encode( buf );
				buf.close();
				// Re-encoding and then decoding with the OCTET STRING template requires the value
				// to be an OCTET STRING; any other type throws InvalidBERException.
				OCTET_STRING result1 = (OCTET_STRING) ASN1Util.decode( OCTET_STRING.getTemplate(), buf.toByteArray() );
				return new String( result1.toByteArray() );	
			}
		}

		return null;		
	}
	
	/**
	 * Scans the certificates embedded in the SignedData for one whose issuer (compared as RFC 1485
	 * text) and serial number bytes both match the signer's IssuerAndSerialNumber. The first match
	 * is returned. If there are no certificates or none matches, it throws CryptoException with
	 * code 1034 plus one, that is 1035.
	 */
	public static Certificate findSignerCertificate (SignerInfo request) throws InvalidBERException, CryptoException {
		
		SET certs = CmsHelper.getSignedData(request).getCertificates();
		if (certs != null) {
			for (int index = 0; index < certs.size(); index ++) {
				Certificate entryData = (Certificate) certs.elementAt(index);
				{
					if ( entryData.getInfo().getIssuer().getRFC1485().equals( request.getIssuerAndSerialNumber().getIssuer().getRFC1485())
							&& FileUtils.equalBytes( entryData.getInfo().getSerialNumber().toByteArray(), request.getIssuerAndSerialNumber().getSerialNumber().toByteArray() ) ) {
						return entryData;
					}
				}
			}
		}

		throw new CryptoException(MessageManager.getMessage(strings[166]), 1035);
	}
	
	/**
	 * Returns the encapsulated content bytes. For content types strings[7] and strings[8] the
	 * content is an OCTET STRING, and its octets are returned. Type strings[5] is re-encoded whole
	 * from its interpreted form. Any other type throws CryptoException with code 1034.
	 */
	public static byte[] getContentBytes (SignerInfo response) throws CryptoException, InvalidBERException {

		ContentInfo encapsulation = CmsHelper.getSignedData(response).getContentInfo();

		// Types strings[7] and strings[8] take the short path at the bottom; the nested test
		// admits strings[5] as the only other accepted type.
		if ( !encapsulation.getContentType().equals( new OBJECT_IDENTIFIER( strings[ 7 ] ) )
				&& !encapsulation.getContentType().equals( new OBJECT_IDENTIFIER( strings[ 8 ] ) ) ) {
			if ( !encapsulation.getContentType().equals( new OBJECT_IDENTIFIER( strings[ 5 ] ) ) ) {
				throw new CryptoException(MessageManager.getMessage(strings[28]), 1034);
			}
			return ASN1Util.encode( encapsulation.getInterpretedContent() );
		}
		
		return ((OCTET_STRING) encapsulation.getInterpretedContent() ).toByteArray();
	}	
		
	/**
	 * Applies the same content-type rules as getContentBytes, but wraps the bytes in a
	 * ContentSource.
	 */
	public static ContentSource getContentSource (SignerInfo response) throws CryptoException, InvalidBERException, IOException {

		ContentInfo encapsulation = CmsHelper.getSignedData(response).getContentInfo();

		if ( !encapsulation.getContentType().equals( new OBJECT_IDENTIFIER( strings[ 7 ] ) )
				&& !encapsulation.getContentType().equals( new OBJECT_IDENTIFIER( strings[ 8 ] ) ) ) {
			if ( !encapsulation.getContentType().equals( new OBJECT_IDENTIFIER( strings[ 5 ] ) ) ) {
				throw new CryptoException(MessageManager.getMessage(strings[28]), 1034);
			}
			return new ContentSource( ASN1Util.encode( encapsulation.getInterpretedContent() ) );
		}
		
		return new ContentSource( ((OCTET_STRING) encapsulation.getInterpretedContent()).toByteArray() );
	}			

	/**
	 * Applies the same content-type rules as getContentBytes, starting from the DER bytes of a
	 * ContentInfo whose content must be SignedData. An unsupported type throws a plain Exception
	 * carrying message strings[6]. Content other than SignedData fails the cast.
	 */
	public static byte[] extractContent (byte[] encodedResponse) throws Exception {
		ContentInfo container = (ContentInfo) ASN1Util.decode (ContentInfo.getTemplate(), encodedResponse);
		SignedData innerContent = (SignedData) container.getInterpretedContent();

		ContentInfo encapsulation = innerContent.getContentInfo();

		if ( !encapsulation.getContentType().equals( new OBJECT_IDENTIFIER( strings[ 7 ] ) )
				&& !encapsulation.getContentType().equals( new OBJECT_IDENTIFIER( strings[ 8 ] ) ) ) {
			if ( !encapsulation.getContentType().equals( new OBJECT_IDENTIFIER( strings[ 5 ] ) ) ) {
				throw new Exception ( MessageManager.getMessage(strings[6]) );
			}
			return ASN1Util.encode( encapsulation.getInterpretedContent() );
		}
				
		return ( (OCTET_STRING) encapsulation.getInterpretedContent() ).toByteArray(); 
	}
	
	// only checks that the content decodes as org.mozilla.jss.pkcs7.EnvelopedData; no data is returned
	public static byte[] parseContent (byte[] encodedResponse) throws Exception {
		
		// Decoding and the cast are the whole check. Bytes that are not a ContentInfo throw
		// InvalidBERException; any other content type throws ClassCastException.
		ContentInfo container = (ContentInfo) ASN1Util.decode (ContentInfo.getTemplate(), encodedResponse);
		EnvelopedData innerContent  = (EnvelopedData) container.getInterpretedContent();
		
		return null;
	}	

	/**
	 * Writes the OCTET STRING content to a new temporary file and returns it; only types
	 * strings[7] and strings[8] are accepted. Any other type, strings[5] included, throws
	 * CryptoException 1034. The caller owns the file. If writing throws TransportException, the
	 * trace is printed and whatever result holds is returned.
	 */
	public static File getContentFile (SignerInfo response) throws CryptoException, InvalidBERException {

		Assert._assert(true);		
		ContentInfo encapsulation = CmsHelper.getSignedData(response).getContentInfo();

		if ( !encapsulation.getContentType().equals( new OBJECT_IDENTIFIER( strings[ 7 ] ) )
				&& !encapsulation.getContentType().equals( new OBJECT_IDENTIFIER( strings[ 8 ] ) ) ) {
			encapsulation.getContentType().equals( new OBJECT_IDENTIFIER( strings[ 5 ] ) );
			throw new CryptoException(MessageManager.getMessage(strings[28]), 1034);
		}
		
		OCTET_STRING content  = ((OCTET_STRING)encapsulation.getInterpretedContent());			
		File result = null;		
			
		try {
			result = FileUtils.createTempFile();
			DataWriter.writeToFile(result, content.toByteArray());			
		} catch (TransportException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Turns an exception into a CertificateField with three parts. The title is message
	 * strings[165], the short value is the exception message, and the long value is the full stack
	 * trace, printed to memory and decoded with charset strings[20].
	 */
	public static CertificateField errorField (Exception e) throws UnsupportedEncodingException {
		
		CertificateField result = null;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		e.printStackTrace( new PrintStream( stream ) );
		
		result = 
				new CertificateField(MessageManager.getMessage( strings[ 165 ] ), 
			   							 e.getMessage(), 
			   							 new String( stream.toByteArray(), strings[ 20 ] ));
		
		return result;
	}
	
	/**
	 * Returns the raw extnValue octets of the extension with the given dotted OID, undecoded, or
	 * null when the certificate lacks that extension.
	 */
	public static byte[] getExtensionValue(Certificate signedData, String oid) {
		
		byte[] result = null;
		
		Extension extension =  signedData.getInfo().getExtension((new OBJECT_IDENTIFIER(oid)));
		
		if ( extension != null ) {
			result = extension.getExtnValue().toByteArray();
		}		
		
		return result;		
	}

	/**
	 * Renders one known extension as a CertificateField, choosing the decoder by comparing oid
	 * case-insensitively with five table OIDs. A missing extension or an OID outside those five
	 * gives null. Decode failures in the first four branches become an errorField; the fifth
	 * branch writes the error into its text instead. A returned field gets level MEDIUM when the
	 * extension is critical and LOW otherwise.
	 */
	public static CertificateField describeExtension (CertificateInfo attributes, String oid) throws UnsupportedEncodingException {

		CertificateField result = null;

		Extension extension =  attributes.getExtension((new OBJECT_IDENTIFIER(oid)));
		
		if ( extension == null ) {
			return null;
		}

		String value = "";
		OCTET_STRING dataValue = extension.getExtnValue();				
					
		// Branch for a BIT STRING of flags. Bits 0 to 8 each add a message, and the bits are
		// walked from the highest index down, so the text lists them in descending bit order.
		if( oid.equalsIgnoreCase( (strings[ 102 ]) )) {	
			try {
				boolean[] flags = ((BIT_STRING) ASN1Util.decode(BIT_STRING.getTemplate(), dataValue.toByteArray())).toBooleanArray();
				
				// Worked example: with bits 0 and 2 set, the text is the bit-2 message, a
				// separator, then the bit-0 message. No separator follows the bit-0 message,
				// because index 0 adds none.
				for ( int index = flags.length - 1; index > -1; index -- ) {
					
					if ( flags[ index ] == false ) {
						continue;
					}
					// Bits above 8 match no case. They are visited first, while value is still
					// empty, so no separator follows them either.
					switch ( index ) {
						case 0:
							value += MessageManager.getMessage( strings[ 99 ] );
							break;
						case 1:							
							value += MessageManager.getMessage( strings[ 122 ] );
							break;
						case 2:							
							value += MessageManager.getMessage( strings[ 115 ] );
							break;
						case 3:							
							value += MessageManager.getMessage( strings[ 73 ] );
							break;
						case 4:							
							value += MessageManager.getMessage( strings[ 139 ] );
							break;
						case 5:							
							value += MessageManager.getMessage( strings[ 130 ] );
							break;
						case 6:							
							value += MessageManager.getMessage( strings[ 106 ] );
							break;
						case 7:							
							value += MessageManager.getMessage( strings[ 131 ] );
							break;
						case 8:							
							value += MessageManager.getMessage( strings[ 97 ] );
							break;
					}
					if ( index != 0 && value.length() > 0 ) {
						value += strings[ 76 ];
					}
				}
				// Strips the separator left after the lowest set bit when bit 0 is clear, by
				// cutting the last two characters.
				if ( value.endsWith( strings[ 76 ] ) == true ) {
					value = value.substring(0, value.length() - 2);
				}				
				
				// The long form puts each comma-separated part on its own line.
				result = new CertificateField( MessageManager.getMessage( strings[ 111 ] ), value, value.replace( ',', '\n' ) );

			} catch ( Exception e ) {

				result = errorField( e );
			}
		}
		else if ( oid.equalsIgnoreCase( (strings[ 71 ]) )) {
			// Branch for a SEQUENCE OF OBJECT IDENTIFIER. Each OID recognized among nine table
			// entries gets its label followed by its dotted form, and an unrecognized OID gets the
			// generic label strings[108]. Separators are added by index, between entries only.
			try {
				SEQUENCE usages = (SEQUENCE) ASN1Util.decode( new SEQUENCE.OF_Template( OBJECT_IDENTIFIER.getTemplate() ), dataValue.toByteArray() );
				
				for ( int index = 0; index < usages.size(); index ++ ) {
					OBJECT_IDENTIFIER usage = (OBJECT_IDENTIFIER) usages.elementAt(index);
					
					if ( usage.equals(new OBJECT_IDENTIFIER( strings[137] )) ) {
						value += MessageManager.getMessage( strings[ 105 ] ) + strings[ 19 ] + usage.toDottedString() + "";
					}
					else if ( usage.equals(new OBJECT_IDENTIFIER( strings[138] )) ) {
						value += MessageManager.getMessage( strings[ 116 ] ) + strings[ 19 ] + usage.toDottedString() + "";
					}
					else if ( usage.equals(new OBJECT_IDENTIFIER( strings[119] )) ) {
						value += MessageManager.getMessage( strings[ 141 ] ) + strings[ 19 ] + usage.toDottedString() + "";
					}
					else if ( usage.equals(new OBJECT_IDENTIFIER( strings[84] )) ) {
						value += MessageManager.getMessage( strings[ 90 ] ) + strings[ 19 ] + usage.toDottedString() + "";
					}
					else if ( usage.equals(new OBJECT_IDENTIFIER( strings[94] )) ) {
						value += MessageManager.getMessage( strings[ 112 ] ) + strings[ 19 ] + usage.toDottedString() + "";
					}
					else if ( usage.equals(new OBJECT_IDENTIFIER( strings[100] )) ) {
						// These three cases use a literal prefix from the table rather than a
						// MessageManager message.
						value += strings[ 135 ] + usage.toDottedString() + "";
					}
					else if ( usage.equals(new OBJECT_IDENTIFIER( strings[86] )) ) {
						value += strings[ 103 ] + usage.toDottedString() + "";
					}
					else if ( usage.equals(new OBJECT_IDENTIFIER( strings[134] )) ) {
						value += strings[ 125 ] + usage.toDottedString() + "";
					}
					else if ( usage.equals(new OBJECT_IDENTIFIER( strings[85] )) ) {
						value += MessageManager.getMessage( strings[ 110 ] ) + strings[ 19 ] + usage.toDottedString() + "";
					}
					else {
						value += MessageManager.getMessage( strings[ 108 ] ) + strings[ 19 ] + usage.toDottedString() + "";
					}
					
					if ( value.length() > 0 ) {
						if( index < usages.size() - 1 ) {
							value += strings[ 76 ];
						}
					}
					
				}
				if ( value.endsWith( strings[ 76 ] ) ) {
					value = value.substring(0, value.length() - 2);
				}				
				
				result = new CertificateField( MessageManager.getMessage( strings[ 126 ] ), value, value.replace( ',', '\n' ) );

			} catch ( Exception e ) {

				result = errorField( e );
			}			
		}
		else if ( oid.equalsIgnoreCase( (strings[ 132 ]) )) {
			// Branch for a SEQUENCE OF GeneralName. Types 1 and 2 append their IA5 text, 4 the
			// directory name in RFC 1485 form, 7 the address octets and 8 the dotted OID. Other
			// types add only the separator that follows every entry but the last.
			try {
				SEQUENCE names = (SEQUENCE) ASN1Util.decode( new SEQUENCE.OF_Template( GeneralName.getTemplate() ), dataValue.toByteArray() );
				
				for ( int index = 0; index < names.size(); index ++ ) {
					GeneralName name = (GeneralName) names.elementAt(index);
					
					if ( name.getType() == 1 || name.getType() == 2 ) {
						value += ((IA5String) name.getValue()).toString();
					}
					else if ( name.getType() == 4 ) { 
						value += ((Name) name.getValue()).getRFC1485();
					}
					else if ( name.getType() == 7 ) {
						byte[] address = ((OCTET_STRING)name.getValue()).toByteArray();
						for (int part = 0; part < address.length; part++)
						{
							// Java bytes are signed, so negative values get 256 added. Example:
							// byte -64 becomes 192, and each octet reads as 0 to 255.
							int number =  address[part];
							if(number < 0)
								number += 256;		
							value +=  number;
							if ( part < address.length -1 )
								value += "";
						}
					}
					else if ( name.getType() == 8 ) {
						OBJECT_IDENTIFIER id = (OBJECT_IDENTIFIER)name.getValue();
						value += id.toDottedString();						
					}
					if ( index < names.size() -1 )
						value += strings[ 76 ];
				}
				if ( value.endsWith( strings[ 76 ] ) ) {
					value = value.substring(0, value.length() - 2);
				}				
				
				result = new CertificateField( MessageManager.getMessage( strings[ 113 ] ), value, value.replace( ',', '\n' ) );

			} catch ( Exception e ) {

				result = errorField( e );
			}			
		}
		else if ( oid.equalsIgnoreCase( (strings[ 128 ]) ))
		{
			try {
				// Branch for a SEQUENCE OF PolicyInformation. policyString collects every policy
				// with its qualifiers for the long form. value is overwritten for each policy, so
				// the short form shows only the last policy OID: with policies A then B, it is B's
				// dotted OID.
				SEQUENCE policies = (SEQUENCE) ASN1Util.decode( new SEQUENCE.OF_Template( PolicyInformation.getTemplate() ), dataValue.toByteArray() );
				String policyString = "";
				
				for (int index = 0; index < policies.size(); index++)
				{
					if (index != 0)
						policyString += "";
		
					PolicyInformation policyInfo = (PolicyInformation)policies.elementAt(index);
					
					value = policyInfo.getPolicyIdentifier().toDottedString();
					policyString += MessageManager.getMessage( strings[ 78 ] ) + strings[ 4 ] 
							    + policyInfo.getPolicyIdentifier().toDottedString() + "\n";
		
					for (int qualifierIndex = 0; policyInfo.getQualifiers() != null && 
								qualifierIndex < policyInfo.getQualifiers().length; qualifierIndex++)
					{
						PolicyQualifierInfo qualifierInfo = policyInfo.getQualifiers()[qualifierIndex];
		
						// Qualifier ids are compared as dotted text. The id strings[80]
						// contributes only when the qualifier's type is 0, and its text comes from
						// getCpsUri.
						if(qualifierInfo.getQualifierId().toDottedString().equals(
								new OBJECT_IDENTIFIER( strings[ 80 ] ).toDottedString()))
						{
							if(qualifierInfo.getQualifier().getType() == 0 )
							{
								policyString += strings[ 124 ] + qualifierInfo.getQualifier().getCpsUri().toString() + "\n";
							}
						}
						
						if(qualifierInfo.getQualifierId().toDottedString().equals(
								new OBJECT_IDENTIFIER( strings[ 91 ] ).toDottedString()))
						{
							// The id strings[91] contributes only with qualifier type 1. Its
							// UserNotice may add its explicit text and its notice reference: the
							// organization on one line, then each notice number after the prefix
							// strings[95], with no line break between them.
							if(qualifierInfo.getQualifier().getType() == 1 )
							{
								Qualifier qualifier = qualifierInfo.getQualifier();
								UserNotice userNotice = qualifier.getUserNotice();
		
								if(userNotice.getExplicitText() != null)
								{
									policyString += strings[ 145 ] 
											   + MessageManager.getMessage( strings[ 127 ] ) + strings[ 4 ] 
											   + userNotice.getExplicitText().toString() + "\n";
								} 
		
								NoticeReference noticeNums = userNotice.getNoticeRef();
		
								if(noticeNums != null)
								{
									policyString += strings[ 145 ] + MessageManager.getMessage( strings[ 143 ] )  + strings[ 4 ] + noticeNums.getOrganization().toString() + "\n";
									for(int numberIndex = 0; numberIndex < noticeNums.getNoticeNumbers().length ; numberIndex++)
									{
										policyString += strings[ 95 ] + noticeNums.getNoticeNumbers()[numberIndex].toString();
									}                                                           
								}
								
							}
						}
					}
				}
				result = new CertificateField( MessageManager.getMessage( strings[ 129 ] ), value, policyString );

			} catch ( Exception e ) {
				// Unlike the other branches, this one also prints the trace before building the
				// error field.
				e.printStackTrace();
				result = errorField( e );
			}
		}		
		else if ( oid.equalsIgnoreCase( (strings[ 54 ]) )) {
			value = "";
			
			// Branch for a SEQUENCE OF TypeAndValue entries, each rendered by its type into one
			// text block. A failure does not become an errorField; instead strings[121] and the
			// exception message are appended. The field is still returned, with title strings[79]
			// used literally and an empty short value.
			try {
						
				byte[] attributesBS = extension.getExtnValue().toByteArray();
				
				SEQUENCE entries = (SEQUENCE)(new SEQUENCE.OF_Template( TypeAndValue.getTemplate() )).decode(new ByteArrayInputStream(attributesBS));
				
				for ( int index = 0; index < entries.size() ; index ++ ) {
					
					TypeAndValue ad = (TypeAndValue) entries.elementAt(index);
					if ( ad.getType().equals( new OBJECT_IDENTIFIER( strings[ 44 ] ) ) ) {
						if( ad.getValue() == null) {
							value += strings[104];
						}
						else
						{
							value += strings[142] + ad.getValue().toString() + "\n";
						}                          
					}
					else if ( ad.getType().equals( new OBJECT_IDENTIFIER( strings[ 47 ] ) ) ) {
						value += strings[77];				
						if ( ad.getValue() != null ) {
							byte[] data = ad.getValue().getEncoded();	
							
							// The entry value is re-encoded and decoded as PartyInfo. Its assigner
							// is a choice told apart by tag. An INTEGER is accepted only from 1 to
							// 999: 5 prints after strings[98], while 0 or 1000 prints
							// strings[123]. A PrintableString prints its text, and any other tag
							// prints strings[75].
							PartyInfo temp = (PartyInfo) ASN1Util.decode( PartyInfo.getTemplate(), data );
							
							TaggedChoice assigner = temp.getAssigner();
							if ( assigner.getTagId().equals( INTEGER.TAG ) ) {
								INTEGER version = assigner.getVersion();

								if( version.intValue() <= 999 && version.intValue() >= 1) {
									value += strings[98] + version.intValue() +"\n"; 
								}
								else {
									value += strings[123];
								}
							}
							else if ( assigner.getTagId().equals( PrintableString.TAG ) ) {
								PrintableString body = assigner.getBody();
								value += strings[133] + body.toString() + "\n";
							}
							else {
								value += strings[75];
							}
							// Each of the two numbers prints its own text when present, and a
							// fixed absence text when null.
							INTEGER partyName = temp.getFirstNumber();
							if ( partyName != null ) {
								partyName = temp.getFirstNumber();
								value += strings[107]+ partyName.intValue() +"\n";
							}
							else {
								value += strings[96];								
							}
							partyName = temp.getSecondNumber();
							if ( partyName != null ) {
								partyName = temp.getSecondNumber();
								value += strings[81] + partyName.intValue() +"\n";
							}				
							else {
								value += strings[117];
							}
						}
						else {
							value += strings[82];
						}						
					}		
					else if ( ad.getType().equals( new OBJECT_IDENTIFIER( strings[ 57 ] ) ) ) {
						value += strings[87];
						if ( ad.getValue() != null ) {
							// An INTEGER value prints after strings[136]; a missing value prints
							// strings[82].
							INTEGER principal = (INTEGER) ASN1Util.decode( INTEGER.getTemplate(), ad.getValue().getEncoded() );						
							value += strings[136] + principal.intValue() + "\n";
						}
						else {
							value += strings[82];							
						}
					}
					else if ( ad.getType().equals( new OBJECT_IDENTIFIER( strings[ 40 ] ) ) ) {
						value += strings[140];

						// For this type strings[82] is appended when a value is present; a missing
						// value adds nothing more.
						if ( ad.getValue() != null ) {
							value += strings[82];
						}
					}
					else if ( ad.getType().equals( new OBJECT_IDENTIFIER( strings[ 56 ] ) ) ) {
						value += strings[120];
						
						if ( ad.getValue() != null ) {
							ENUMERATED primaryIdentifier = (ENUMERATED) ASN1Util.decode( ENUMERATED.getTemplate(), ad.getValue().getEncoded() );
							// Only 1 to 4 map to texts; for example 0 or 5 print strings[118].
							// Because of the range test, the switch sees only 1 to 4.
							if ( primaryIdentifier.intValue() < 1 || primaryIdentifier.intValue() > 4 ) {
								value += strings[ 118 ];
							}
							else {
								switch ( primaryIdentifier.intValue() ) {
								case 1:
									value += strings[ 101 ];
									break;
								case 2:
									value += strings[ 83 ];
									break;
								case 3:
									value += strings[ 92 ];
									break;
								case 4:
									value += strings[ 89 ];
									break;
								}
							}
						}
						else {
							value += strings[82];
						}	
					}
					else if ( ad.getType().equals( new OBJECT_IDENTIFIER( strings[ 45 ] ) ) || 
							ad.getType().equals( new OBJECT_IDENTIFIER( strings[ 43 ] ) ) ) {
						value += "\t" + ad.getType().toDottedString() + strings[ 93 ] +"\n";
						if( ad.getValue() == null ) {
							value += strings[ 144 ];
						}
						else {
							ByteArrayOutputStream buf  = new ByteArrayOutputStream();
							ad.getValue().encode(buf);
							OidWithValues ggi = (OidWithValues) ASN1Util.decode(OidWithValues.getTemplate(), buf.toByteArray());
							SEQUENCE inst = ggi.getValues();
							
							// Exactly one of oid and values must be present. Both or neither print
							// strings[109]. An OID alone prints its dotted form, and values alone
							// print each one after strings[72] using its toString.
							if ( ( inst == null && ggi.getOid() == null ) 
									|| ( inst != null && ggi.getOid() != null ) ) {	
								value += strings[109];
							}
							else if( ggi.getOid() != null ) {
								OBJECT_IDENTIFIER valueOid = ggi.getOid();
								value += strings[114] + valueOid.toDottedString() + "\n";
							}
							else if( ggi.getValues() != null ) {
								value += strings[88];
								
								for ( int valueIndex = 0; valueIndex < ggi.getValues().size(); valueIndex ++ ) {
									ASN1Value val = ggi.getValues().elementAt(valueIndex);
									value += strings[ 72 ] + val.toString() + "\n";
								}
							}
						}
					}
					else {
						// Unknown entry types print their OID through OBJECT_IDENTIFIER.toString.
						value += strings[ 74 ] + ad.getType() + "\n";
					}
				}
			} catch ( Exception e) {
				value += strings[121] + e.getMessage() +"\n";
			}
			
			result = new CertificateField( strings[79], "", value );
		}

		// result is null here only when oid matched none of the five branches.
		if ( result == null ) {
			return null;
		}
		// The level depends only on criticality; the content plays no part.
		if ( extension.getCritical() == true ) {
			result.setLevel(CertificateField.LEVEL_MEDIUM);
		}
		else {
			result.setLevel(CertificateField.LEVEL_LOW);
		}
		return result;
	}
	
	/**
	 * Turns a SET of signed attributes into AttributesWrapper rows. Seven types (strings[25],
	 * [21], [157], [24], [0], [15], [13]) get a name made of a message, separator strings[9] and
	 * the dotted OID, plus a decoded value. Any other attribute is skipped because name stays
	 * null. Each kept row also carries the whole attribute's DER as spaced upper-case hex. Only
	 * the first value is read, and a decode failure throws out of the whole call.
	 */
	public static AttributesWrapper[] getAttributes (SET attributesCollection) throws InvalidBERException {

		String name = null, value = null;
		ArrayList<AttributesWrapper> result = new ArrayList<AttributesWrapper>();
		OBJECT_IDENTIFIER objectId;       	
		
		Attribute attribute = null;
		for ( int index = 0; index < attributesCollection.size(); index ++ ) {
			
			// name and value are reset for each attribute, so a skipped attribute cannot reuse the
			// previous row's text.
			name = null;
			value = null;
			attribute = (Attribute) attributesCollection.elementAt( index );
			objectId = attribute.getType();
			
			if ( objectId.equals( new OBJECT_IDENTIFIER( strings[ 25 ] ) ) )
			{									
				name = MessageManager.getMessage( strings[22] ) + strings[ 9 ] + objectId.toDottedString() + "";
				byte[] encodedValue = ((OCTET_STRING) ASN1Util.decode(
						OCTET_STRING.getTemplate(), 
						ASN1Util.encode( attribute.getValues().elementAt(0) ))).toByteArray();					
				// The value is the OCTET STRING content as hex bytes separated by spaces, in upper
				// case.
				value = ByteArrayUtil.toHexString(encodedValue, " ").toUpperCase();	
			}

			if ( objectId.equals( new OBJECT_IDENTIFIER( strings[ 21 ] ) ) )
			{									
				name = MessageManager.getMessage( strings[10] ) + strings[ 9 ] + objectId.toDottedString() + "";
				OBJECT_IDENTIFIER attributeType 
				= (OBJECT_IDENTIFIER) ASN1Util.decode ( OBJECT_IDENTIFIER.getTemplate(), ASN1Util.encode( attribute.getValues().elementAt( 0 ) ) );			

				// A content type equal to strings[7] gets a label before its dotted OID; other
				// types show the bare OID.
				if ( attributeType.equals( new OBJECT_IDENTIFIER( strings[ 7 ] ) ) )  {
					value = MessageManager.getMessage( strings[ 27 ] ) + strings[ 19 ] + attributeType.toDottedString() + "";
				}
				else {
					value = attributeType.toDottedString();	
				}												
			}

			if ( objectId.equals( new OBJECT_IDENTIFIER( strings[ 157 ] ) ) )
			{
				name = MessageManager.getMessage( strings[154] ) + strings[ 9 ] + objectId.toDottedString() + "";
				// The value is a CommitmentTypeIndication whose id is matched against six table
				// OIDs to get a labelled form; any other id shows bare.
				OBJECT_IDENTIFIER attributeType = ((CommitmentTypeIndication) ASN1Util.decode( CommitmentTypeIndication.getTemplate(), 
						ASN1Util.encode( attribute.getValues().elementAt( 0 ) ) )).getCommitmentTypeId();
				
				if ( attributeType.equals( new OBJECT_IDENTIFIER( strings[ 153 ] ) ) ) {
					value = MessageManager.getMessage( strings[ 151 ] ) + strings[ 19 ] + attributeType.toDottedString() + "";
				}
				else if ( attributeType.equals( new OBJECT_IDENTIFIER( strings[ 159 ] ) ) ) {
					value = MessageManager.getMessage( strings[ 150 ] ) + strings[ 19 ] + attributeType.toDottedString() + "";
				}
				else if ( attributeType.equals( new OBJECT_IDENTIFIER( strings[ 160 ] ) ) ) {
					value = MessageManager.getMessage( strings[ 155 ] ) + strings[ 19 ] + attributeType.toDottedString() + "";
				}
				else if ( attributeType.equals( new OBJECT_IDENTIFIER( strings[ 156 ] ) ) ) {
					value = MessageManager.getMessage( strings[ 148 ] ) + strings[ 19 ] + attributeType.toDottedString() + "";
				}
				else if ( attributeType.equals( new OBJECT_IDENTIFIER( strings[ 161 ] ) ) ) {
					value = MessageManager.getMessage( strings[ 152 ] ) + strings[ 19 ] + attributeType.toDottedString() + "";
				}
				else if ( attributeType.equals( new OBJECT_IDENTIFIER( strings[ 158 ] ) ) ) {
					value = MessageManager.getMessage( strings[ 149 ] ) + strings[ 19 ] + attributeType.toDottedString() + "";
				}
				else {
					value = attributeType.toDottedString();
				}
			}

			if ( objectId.equals( new OBJECT_IDENTIFIER( strings[ 24 ] ) ) )
			{									
				name =	MessageManager.getMessage( strings[23] ) + strings[ 9 ] + objectId.toDottedString() + "";				
				IssuerAndSerialNumber extension = (IssuerAndSerialNumber) ASN1Util.decode( 
											IssuerAndSerialNumber.getTemplate(), ASN1Util.encode( attribute.getValues().elementAt(0) ) );
				// Shows the issuer in RFC 1485 form and the serial number as INTEGER text, joined
				// by strings[12].
				value = 
					MessageManager.getMessage( strings[ 14 ] ) + strings[ 4 ] + extension.getIssuer().getRFC1485() + strings[12]
					+ MessageManager.getMessage( strings[ 16 ] ) + strings[ 4 ] + extension.getSerialNumber().toString();												
			}						

			if ( objectId.equals( new OBJECT_IDENTIFIER( strings[ 0 ] ) ) )
			{									
				name =	MessageManager.getMessage( strings[11] ) + strings[ 9 ] + objectId.toDottedString() + "";				
				TimeValue genTime = 
									(TimeValue) ASN1Util.decode( 
											TimeValue.getTemplate(), ASN1Util.encode( attribute.getValues().elementAt(0) ) );												
				// Uses formatTimestamp, while getSigningTimeText uses formatDate for the same
				// attribute.
				value = FileUtils.formatTimestamp( genTime.getDate() );												
			}														

			if ( objectId.equals( new OBJECT_IDENTIFIER( strings[ 15 ] ) ) )
			{									
				name =	MessageManager.getMessage( strings[18] ) + strings[ 9 ] + objectId.toDottedString() + "";				

				OCTET_STRING nonceString = (OCTET_STRING) ASN1Util.decode( 
												OCTET_STRING.getTemplate(), ASN1Util.encode( attribute.getValues().elementAt(0) ) );					
				new String( nonceString.toByteArray() );
				// Nonce bytes become text in the platform default charset; writeAttributes uses
				// charset strings[20] instead.
				value = new String( nonceString.toByteArray() );	
			}

			objectId.equals( new OBJECT_IDENTIFIER( strings[ 147 ] ) );

			if ( objectId.equals( new OBJECT_IDENTIFIER( strings[ 13 ] ) ) )						
			{									
				name =	MessageManager.getMessage( strings[17] ) + strings[ 9 ] + objectId.toDottedString() + "";				
				value = "";
				
				// For each ESSCertId that has an issuer-serial part, its directory names
				// (GeneralName type 4) are appended first. Then comes the separator strings[12] if
				// value is non-empty, then the label strings[16] with the getAlgorithm() text. Ids
				// without that part add nothing.
				ESSCertIdList pkidat = (ESSCertIdList) 
									ASN1Util.decode(ESSCertIdList.getTemplate(), ASN1Util.encode( attribute.getValues().elementAt(0) ) );									
				ESSCertId[] tcrs = pkidat.getCertIds();
				for ( int i2 = 0 ; i2 < tcrs.length ; i2 ++ ) {
					SignedPair tcr = tcrs[i2].getIssuerSerial();							
					if ( tcr != null ) {
						GeneralName[] extensions = tcr.getItems();
						for ( int nameIndex = 0 ; nameIndex < extensions.length ; nameIndex ++ ) {
							if ( extensions[nameIndex].getType() == 4 ) {
								Name directoryName = (Name) extensions[nameIndex].getValue();
								value += MessageManager.getMessage( strings[ 26 ] ) + strings[ 4 ] + directoryName.getRFC1485();
							}
						}
						if( value.length() > 0 )
							value += strings[ 12 ];
						value = value + 
								MessageManager.getMessage( strings[ 16 ] ) + strings[ 4 ] + tcr.getAlgorithm().toString();
					}
				} 
			}
																						
			if( name != null ) {
				result.add( new AttributesWrapper( name, value, ByteArrayUtil.toHexString(ASN1Util.encode( attribute ), " ").toUpperCase()));
			}
		}
		
		return result.toArray(
				new AttributesWrapper[ result.size() ]);
	}	

	/**
	 * Parses time-stamp token bytes into a TimeStampingResultWrapper. The bytes are first tried
	 * with Container's decoder. On InvalidBERException they are read as a ContentInfo whose
	 * content is cast to SignedData. If that also fails, the error becomes VerificationException
	 * code 1024, prefixed with strings[29]. Then the method fills in the time, result 0, the first
	 * signer's certificate, its chain with no reference date, and its signed attributes.
	 */
	public static TimeStampingResultWrapper parseTimeStamp (byte[] data, LocalStore store,
			CertificateInfoWrapperFactory factory) throws VerificationException, InvalidBERException, NoSuchFieldException,
			CryptoException {
		TimeStampingResultWrapper info = new TimeStampingResultWrapper();
		SignedData signedData;
		try {
			try {
				signedData = ((Container) ASN1Util.decode(Container.getDecoder(), data)).getBodyTree();
			} catch (InvalidBERException e) {
				signedData = (SignedData) ((ContentInfo) ASN1Util.decode(ContentInfo.getTemplate(), data)).getInterpretedContent();
			}
		} catch (InvalidBERException e) {
			throw new VerificationException(strings[29] + e.getMessage(), 1024);
		}
		// The time comes from getIssuer().toDate() of the token info that Container.decodeTstInfo
		// returns.
		info.setTime(Container.decodeTstInfo(signedData).getIssuer().toDate());
		info.setResult(0);
		// Only the first SignerInfo is read; any further signers are ignored.
		SignerInfo signerInfo = (SignerInfo) CmsHelper.getSignerInfos(signedData).elementAt(0);
		info.setSigningCertificate(findSignerCertificate(signerInfo));
		info.setCertPath(getChain(info.getSigningCertificate(), store, factory));
		// getAttributes calls size() on this SET, so the signer must have signed attributes.
		info.setAttributes(getAttributes(signerInfo.getAuthenticatedAttributes()));
		return info;
	}

	/**
	 * Does the same as parseTimeStamp, but for a ContentInfo that is already decoded. Its content
	 * must be SignedData, or the cast throws.
	 */
	public static TimeStampingResultWrapper parseTimeStampContent (ContentInfo content, LocalStore store,
			CertificateInfoWrapperFactory factory) throws VerificationException, InvalidBERException, NoSuchFieldException,
			CryptoException {
		TimeStampingResultWrapper info = new TimeStampingResultWrapper();
		SignedData signedData = (SignedData) content.getInterpretedContent();
		info.setTime(Container.decodeTstInfo(signedData).getIssuer().toDate());
		info.setResult(0);
		SignerInfo signerInfo = (SignerInfo) CmsHelper.getSignerInfos(signedData).elementAt(0);
		info.setSigningCertificate(findSignerCertificate(signerInfo));
		info.setCertPath(getChain(info.getSigningCertificate(), store, factory));
		info.setAttributes(getAttributes(signerInfo.getAuthenticatedAttributes()));
		return info;
	}

	/**
	 * Writes signed attributes as a two-column table, one row per attribute in SET order. Six
	 * known types are decoded as in getAttributes; the commitment type is not among them. Any
	 * other type gets its dotted OID as name and, as value, its first value decoded as an OCTET
	 * STRING and shown as hex without upper-casing. A value that is not an OCTET STRING throws
	 * there.
	 */
	public static void writeAttributes (SET attributesCollection, ReportWriter writer) throws InvalidBERException {
		// Every row lies between this beginTable and the endTable after the loop.
		writer.beginTable(new TableSpec(0));
		for ( int index = 0; index < attributesCollection.size(); index ++ ) {
			String name = null;
			String value = null;
			Attribute attribute = (Attribute) attributesCollection.elementAt( index );
			OBJECT_IDENTIFIER objectId = attribute.getType();

			if ( objectId.equals( new OBJECT_IDENTIFIER( strings[ 25 ] ) ) ) {
				name = MessageManager.getMessage( strings[22] ) + strings[ 9 ] + objectId.toDottedString() + "";
				value = ByteArrayUtil.toHexString(((OCTET_STRING) ASN1Util.decode( OCTET_STRING.getTemplate(), 
						ASN1Util.encode( attribute.getValues().elementAt(0) ))).toByteArray(), " ").toUpperCase();
			}

			if ( objectId.equals( new OBJECT_IDENTIFIER( strings[ 21 ] ) ) ) {
				name = MessageManager.getMessage( strings[10] ) + strings[ 9 ] + objectId.toDottedString() + "";
				OBJECT_IDENTIFIER attributeType = (OBJECT_IDENTIFIER) ASN1Util.decode( OBJECT_IDENTIFIER.getTemplate(), ASN1Util.encode( attribute.getValues().elementAt( 0 ) ) );
				if ( attributeType.equals( new OBJECT_IDENTIFIER( strings[ 7 ] ) ) ) {
					value = MessageManager.getMessage( strings[ 27 ] ) + strings[ 19 ] + attributeType.toDottedString() + "";
				}
				else {
					value = attributeType.toDottedString();
				}
			}

			if ( objectId.equals( new OBJECT_IDENTIFIER( strings[ 24 ] ) ) ) {
				name = MessageManager.getMessage( strings[23] ) + strings[ 9 ] + objectId.toDottedString() + "";
				IssuerAndSerialNumber extension = (IssuerAndSerialNumber) ASN1Util.decode( 
						IssuerAndSerialNumber.getTemplate(), ASN1Util.encode( attribute.getValues().elementAt(0) ) );
				value = MessageManager.getMessage( strings[ 14 ] ) + strings[ 4 ] + extension.getIssuer().getRFC1485() + strings[12]
						+ MessageManager.getMessage( strings[ 16 ] ) + strings[ 4 ] + extension.getSerialNumber().toString();
			}

			if ( objectId.equals( new OBJECT_IDENTIFIER( strings[ 0 ] ) ) ) {
				name = MessageManager.getMessage( strings[11] ) + strings[ 9 ] + objectId.toDottedString() + "";
				value = FileUtils.formatTimestamp( ((GeneralizedTime) ASN1Util.decode( GeneralizedTime.getTemplate(), 
						ASN1Util.encode( attribute.getValues().elementAt(0) ) )).toDate() );
			}

			if ( objectId.equals( new OBJECT_IDENTIFIER( strings[ 15 ] ) ) ) {
				name = MessageManager.getMessage( strings[18] ) + strings[ 9 ] + objectId.toDottedString() + "";
				OCTET_STRING nonceString = (OCTET_STRING) ASN1Util.decode( OCTET_STRING.getTemplate(), ASN1Util.encode( attribute.getValues().elementAt(0) ) );
				// The platform charset is used only if the runtime lacks the charset named by
				// strings[20].
				try {
					value = new String( nonceString.toByteArray(), strings[ 20 ] );
				} catch (UnsupportedEncodingException ex) {
					value = new String( nonceString.toByteArray() );
				}
			}

			if ( objectId.equals( new OBJECT_IDENTIFIER( strings[ 13 ] ) ) ) {
				name = MessageManager.getMessage( strings[17] ) + strings[ 9 ] + objectId.toDottedString() + "";
				value = "";
				ESSCertIdList pkidat = (ESSCertIdList) 
						ASN1Util.decode( ESSCertIdList.getTemplate(), ASN1Util.encode( attribute.getValues().elementAt(0) ) );
				ESSCertId[] tcrs = pkidat.getCertIds();
				for ( int i2 = 0 ; i2 < tcrs.length ; i2 ++ ) {
					SignedPair tcr = tcrs[i2].getIssuerSerial();
					if ( tcr != null ) {
						GeneralName[] extensions = tcr.getItems();
						for ( int nameIndex = 0 ; nameIndex < extensions.length ; nameIndex ++ ) {
							if ( extensions[nameIndex].getType() == 4 ) {
								Name directoryName = (Name) extensions[nameIndex].getValue();
								value += MessageManager.getMessage( strings[ 26 ] ) + strings[ 4 ] + directoryName.getRFC1485();
							}
						}
						if ( value.length() > 0 )
							value += strings[ 12 ];
						value = value + 
								MessageManager.getMessage( strings[ 16 ] ) + strings[ 4 ] + tcr.getAlgorithm().toString();
					}
				}
			}

			if ( name == null ) {
				name = objectId.toDottedString();
				value = ByteArrayUtil.toHexString( ((OCTET_STRING) ASN1Util.decode( OCTET_STRING.getTemplate(), ASN1Util.encode( attribute.getValues().elementAt(0) ) )).toByteArray(), " " );
			}

			// Each attribute gets a row, none is skipped, unlike in getAttributes. value is never
			// null here, because every branch that sets name also sets value.
			writer.beginRow();
			writer.addCell( name );
			writer.addCell( value.toString() );
			writer.endRow();
		}
		writer.endTable();
	}

	/**
	 * DER-encodes a ContentInfo into a new byte array; the in-memory stream needs no closing.
	 */
	public static byte[] encodeContentInfo (ContentInfo content) throws IOException {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		content.encode(stream);
		return stream.toByteArray();
	}

	/**
	 * Wraps a certificate in KeyCertInfo and, when a store is given, sets its qualified flag from
	 * isQualified at the date. A CryptoException sets the flag to null, meaning unknown. With no
	 * store, the flag is left as KeyCertInfo's constructor made it.
	 */
	public static KeyCertInfo createKeyCertInfo (Certificate certificate, LocalStore store, Date date) throws InvalidBERException {
		KeyCertInfo info = new KeyCertInfo(certificate);
		if ( store != null ) {
			try {
				info.setQualified(new Boolean(isQualified(certificate, store, date)));
			} catch (CryptoException e) {
				info.setQualified(null);
			}
		}
		return info;
	}

	/**
	 * Decides whether a certificate is qualified. A subject name equal to strings[69], ignoring
	 * case, is judged by chain trust alone, and is false without a store. Otherwise the check runs
	 * only when isValidationEnabled() is true. The shared checker then validates against
	 * strings[69] at the date (now when null) and logs the result. The answer is true only when
	 * the trimmed qualification equals strings[68] and the trimmed level equals strings[62], both
	 * ignoring case.
	 */
	public static boolean isQualified (Certificate certificate, LocalStore store, Date date) throws InvalidBERException,
			CryptoException {
		// This variable holds the subject's RFC 1485 text, not the issuer's.
		String issuerAttribute = certificate.getInfo().getSubject().getRFC1485();
		boolean enabled;
		// A null name and any name other than strings[69] lead to the same property check.
		if ( issuerAttribute == null ) {
			enabled = LibraryProperties.isValidationEnabled();
		}
		else if ( issuerAttribute.equalsIgnoreCase( strings[ 69 ] ) ) {
			if ( store != null ) {
				return isChainTrusted( certificate, store );
			}
			return false;
		}
		else {
			enabled = LibraryProperties.isValidationEnabled();
		}
		if ( !enabled ) {
			return false;
		}

		validator = RevocationChecker.getInstance();
		try {
			// An initialization failure is only printed; isReady() below decides whether the
			// checker is used. If it is not ready, CryptoException 1999 is thrown at the end.
			validator.initialize();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if ( validator != null && validator.isReady() ) {
			if ( date == null ) {
				date = new Date();
			}
			ValidationResult result = validator.validate( strings[ 69 ], certificate, date );
			// A missing result or a missing status counts as not qualified rather than as an
			// error.
			if ( result == null ) {
				return false;
			}
			if ( result.getStatus() == null ) {
				return false;
			}
			// The details are logged only on this path, before the decision, and do not affect the
			// result.
			Log.log( strings[ 60 ] + result.getMessage() );
			for ( int index = 0; index < result.getDetails().size(); index ++ ) {
				Log.log( strings[ 67 ] + result.getDetails().get( index ) );
			}
			Log.log( strings[ 70 ] + certificate.getInfo().getIssuer().getRFC1485() );
			Log.log( strings[ 61 ] + result.getQualification() );
			Log.log( strings[ 64 ] + result.getLevel() );
			Log.log( strings[ 65 ] + result.getDescription() );
			Log.log( strings[ 63 ] + !result.isPassed() );
			return result.getQualification().trim().equalsIgnoreCase( strings[ 68 ] )
					&& result.getLevel().trim().equalsIgnoreCase( strings[ 62 ] );
		}
		throw new CryptoException( strings[ 66 ], 1999 );
	}

	/**
	 * Checks the entries of each critical extension with OID strings[54] and returns a map from
	 * entry type to a problem text. An empty map means none of the checks put an entry;
	 * non-critical and other extensions are not examined. Each OID key keeps only the last text
	 * put for it: a PartyInfo missing both numbers keeps strings[53], not strings[49]. Any
	 * exception stops the scan and maps the id being processed to the exception's message.
	 */
	public static Map<OBJECT_IDENTIFIER, String> checkCriticalExtensions (Certificate certificate) {
		HashMap<OBJECT_IDENTIFIER, String> map = new HashMap<OBJECT_IDENTIFIER, String>();
		// Tracks the extension or entry type under examination, so the catch can key its message
		// by it. It stays null until the first critical extension of the checked type is found.
		OBJECT_IDENTIFIER currentId = null;
		try {
			SEQUENCE extensions = certificate.getInfo().getExtensions();
			for ( int index = 0; index < extensions.size(); index ++ ) {
				Extension extension = (Extension) extensions.elementAt( index );
				boolean critical = extension.getCritical();
				// critical is tested first, so non-critical extensions of this type are never
				// decoded.
				if ( critical && extension.getExtnId().equals( new OBJECT_IDENTIFIER( strings[ 54 ] ) ) ) {
					currentId = extension.getExtnId();
					byte[] bs = extension.getExtnValue().toByteArray();
					SEQUENCE entries = (SEQUENCE) new SEQUENCE.OF_Template( TypeAndValue.getTemplate() ).decode( new ByteArrayInputStream( bs ) );
					for ( int entryIndex = 0; entryIndex < entries.size(); entryIndex ++ ) {
						TypeAndValue entry = (TypeAndValue) entries.elementAt( entryIndex );
						currentId = entry.getType();
						if ( entry.getType().equals( new OBJECT_IDENTIFIER( strings[ 44 ] ) ) ) {
							if ( entry.getValue() != null && critical ) {
								map.put( new OBJECT_IDENTIFIER( strings[ 44 ] ), strings[ 55 ] );
							}
						}
						else if ( entry.getType().equals( new OBJECT_IDENTIFIER( strings[ 47 ] ) ) ) {
							if ( entry.getValue() != null ) {
								PartyInfo party = (PartyInfo) ASN1Util.decode( PartyInfo.getTemplate(), entry.getValue().getEncoded() );
								TaggedChoice assigner = party.getAssigner();
								if ( assigner.getTagId().equals( INTEGER.TAG ) ) {
									INTEGER version = assigner.getVersion();
									// Uses the same 1 to 999 range as describeExtension: 0 or 1000
									// records strings[50].
									if ( version.intValue() > 999 || version.intValue() < 1 ) {
										map.put( new OBJECT_IDENTIFIER( strings[ 47 ] ), strings[ 50 ] );
									}
								}
								else if ( !assigner.getTagId().equals( PrintableString.TAG ) ) {
									map.put( new OBJECT_IDENTIFIER( strings[ 47 ] ), strings[ 58 ] );
								}
								if ( party.getFirstNumber() == null ) {
									map.put( new OBJECT_IDENTIFIER( strings[ 47 ] ), strings[ 49 ] );
								}
								if ( party.getSecondNumber() == null ) {
									map.put( new OBJECT_IDENTIFIER( strings[ 47 ] ), strings[ 53 ] );
								}
							}
							else {
								map.put( new OBJECT_IDENTIFIER( strings[ 47 ] ), strings[ 59 ] );
							}
						}
						else if ( entry.getType().equals( new OBJECT_IDENTIFIER( strings[ 57 ] ) ) ) {
							if ( entry.getValue() != null ) {
								// The value is decoded only to confirm that it is a valid INTEGER;
								// a failure goes to the catch.
								ASN1Util.decode( INTEGER.getTemplate(), entry.getValue().getEncoded() );
							}
							else {
								map.put( new OBJECT_IDENTIFIER( strings[ 57 ] ), strings[ 46 ] );
							}
						}
						else if ( entry.getType().equals( new OBJECT_IDENTIFIER( strings[ 40 ] ) ) ) {
							// For this type, a value that is present is the problem recorded.
							if ( entry.getValue() != null ) {
								map.put( new OBJECT_IDENTIFIER( strings[ 40 ] ), strings[ 42 ] );
							}
						}
						else if ( entry.getType().equals( new OBJECT_IDENTIFIER( strings[ 56 ] ) ) ) {
							if ( entry.getValue() != null ) {
								ENUMERATED identifier = (ENUMERATED) ASN1Util.decode( ENUMERATED.getTemplate(), entry.getValue().getEncoded() );
								if ( identifier.intValue() < 1 || identifier.intValue() > 4 ) {
									// The offending number is appended to the text; for example, 7
									// yields strings[52] followed by 7.
									map.put( new OBJECT_IDENTIFIER( strings[ 56 ] ), strings[ 52 ] + identifier.intValue() );
								}
							}
							else {
								map.put( new OBJECT_IDENTIFIER( strings[ 56 ] ), strings[ 59 ] );
							}
						}
						else if ( entry.getType().equals( new OBJECT_IDENTIFIER( strings[ 45 ] ) )
								|| entry.getType().equals( new OBJECT_IDENTIFIER( strings[ 43 ] ) ) ) {
							if ( entry.getValue() == null ) {
								map.put( entry.getType(), strings[ 48 ] );
							}
							else {
								ByteArrayOutputStream stream = new ByteArrayOutputStream();
								entry.getValue().encode( stream );
								OidWithValues ggi = (OidWithValues) ASN1Util.decode( OidWithValues.getTemplate(), stream.toByteArray() );
								SEQUENCE inst = ggi.getValues();
								// Uses the same exactly-one-of rule as describeExtension: both or
								// neither of oid and values is recorded as strings[51].
								if ( ( inst == null && ggi.getOid() == null )
										|| ( inst != null && ggi.getOid() != null ) ) {
									map.put( entry.getType(), strings[ 51 ] );
								}
							}
						}
						else {
							// Any entry type not listed above is reported with strings[41].
							map.put( entry.getType(), strings[ 41 ] );
						}
					}
				}
			}
			return map;
		} catch (Exception e) {
			// HashMap accepts a null key, so a failure before any id was seen is still reported.
			map.put( currentId, e.getMessage() );
		}
		return map;
	}

	/**
	 * Table of 168 entries, indexed throughout the class for OIDs, message keys and literal text
	 * fragments. The field is assigned only after the static block has filled every slot.
	 */
	private static String[] strings;
	static {
		// The table is filled in a local array first, so the field never points at a partly filled
		// table.
		String[] strings = new String[ 168 ];

		strings[ 0 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 1 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 2 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 3 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 4 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 5 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 6 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 7 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 8 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 9 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 10 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 11 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 12 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 13 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 14 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 15 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 16 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 17 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 18 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 19 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 20 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 21 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 22 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 23 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 24 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 25 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 26 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 27 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 28 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 29 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 30 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 31 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 32 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 33 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 34 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 35 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 36 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 37 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 38 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 39 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 40 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 41 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 42 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 43 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 44 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 45 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 46 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 47 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 48 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 49 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 50 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 51 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 52 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 53 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 54 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 55 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 56 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 57 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 58 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 59 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 60 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 61 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 62 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 63 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 64 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 65 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 66 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 67 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 68 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 69 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 70 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 71 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 72 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 73 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 74 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 75 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 76 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 77 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 78 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 79 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 80 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 81 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 82 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 83 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 84 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 85 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 86 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 87 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 88 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 89 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 90 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 91 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 92 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 93 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 94 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 95 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 96 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 97 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 98 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 99 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 100 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 101 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 102 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 103 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 104 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 105 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 106 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 107 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 108 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 109 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 110 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 111 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 112 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 113 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 114 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 115 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 116 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 117 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 118 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 119 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 120 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 121 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 122 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 123 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 124 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 125 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 126 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 127 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 128 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 129 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 130 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 131 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 132 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 133 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 134 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 135 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 136 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 137 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 138 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 139 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 140 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 141 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 142 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 143 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 144 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 145 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 146 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 147 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 148 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 149 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 150 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 151 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 152 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 153 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 154 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 155 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 156 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 157 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 158 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 159 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 160 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 161 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 162 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 163 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 164 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 165 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 166 ] = xorCharsDe( xorCharsEn( "" ) );
		strings[ 167 ] = xorCharsDe( xorCharsEn( "" ) );
		
		CertificateUtils.strings = strings;
		CertificateUtils.validator = null;
		
		// Six entries, each compared by isTrustedCa against a CA record's hex hash.
		trustedCertNames = new ArrayList<String>();
		trustedCertNames.add( xorCharsDe( xorCharsEn( "" ) ) );
		trustedCertNames.add( xorCharsDe( xorCharsEn( "" ) ) );
		trustedCertNames.add( xorCharsDe( xorCharsEn( "" ) ) );
		trustedCertNames.add( xorCharsDe( xorCharsEn( "" ) ) );
		trustedCertNames.add( xorCharsDe( xorCharsEn( "" ) ) );		
		trustedCertNames.add( xorCharsDe( xorCharsEn( "" ) ) );
	}

	/**
	 * Returns the characters of str. A string shorter than two characters first has its first
	 * character XORed with 10; longer strings come back unchanged.
	 */
	private static char [] xorCharsEn (String str) {
		
		char chars [] = str.toCharArray();
		
		if ( chars.length < 2 ) {
			chars[ 0 ] = (char) ( chars[ 0 ] ^ 10 );
		}
		
		return chars;
	}

	/**
	 * XORs each character in place with a key chosen by its position modulo 5 from the cycle 17,
	 * 31, 25, 56, 10, then returns the interned String. Example: position 7 uses key 25, since 7
	 * mod 5 = 2.
	 */
	private static String xorCharsDe (char chars[]) {
		
		int index = 0;
		do {
			int key;
			switch ( index % 5 ) {
			case 0:
				key = 17;
				break;
			case 1:
				key = 31;
				break;
			case 2:
				key = 25;
				break;
			case 3:
				key = 56;
				break;			
			default:
				key = 10;
				break;					
			}
			chars[ index ] = (char) ( chars[ index ] ^ key );
			index ++;
		} while ( index < chars.length );
		
		// Interning makes equal decoded strings share one instance.
		return new String( chars ).intern();
	}	

	/** The object identifiers of the given-name and surname attributes of a name. */
	public static final OBJECT_IDENTIFIER GIVEN_NAME = new OBJECT_IDENTIFIER( "2.5.4.42" );
	public static final OBJECT_IDENTIFIER SURNAME = new OBJECT_IDENTIFIER( "2.5.4.4" );

	/** The value of the first attribute of the given type in a name, as text; null where there is none. */
	public static String getNameAttribute (Name name, OBJECT_IDENTIFIER type) {
		for ( int i = 0; i < name.size(); i ++ ) {
			for ( int j = 0; j < name.elementAt( i ).size(); j ++ ) {
				org.mozilla.jss.pkix.primitive.AVA ava = name.elementAt( i ).at( j );
				if ( ava.getOID().equals( type ) ) {
					try {
						return ava.getValue().decodeWith( org.mozilla.jss.pkix.primitive.DirectoryString.getTemplate() ).toString();
					} catch ( Exception e ) {
						return new String( ava.getValue().getEncoded() );
					}
				}
			}
		}
		return null;
	}

	/** The signed part (to-be-signed certificate) of a certificate, as encoded. */
	public static byte[] getTbsBytes (Certificate certificate) {
		try {
			// Each call re-encodes the certificate and parses it again with the JCA X.509
			// CertificateFactory. Encoding failures surface as IllegalArgumentException.
			return toX509( certificate ).getTBSCertificate();
		} catch ( java.security.cert.CertificateEncodingException e ) {
			throw new IllegalArgumentException( e );
		}
	}

	/** The signature value of a certificate. */
	public static byte[] getSignatureBytes (Certificate certificate) {
		// Goes through the same re-encoding as getTbsBytes; the result is the signature octets
		// that X509Certificate.getSignature returns.
		return toX509( certificate ).getSignature();
	}

	/**
	 * Converts the JSS certificate to a java.security X509Certificate by DER-encoding it and
	 * letting the platform factory parse it. Any CertificateException, including a missing X.509
	 * factory, becomes IllegalArgumentException.
	 */
	private static java.security.cert.X509Certificate toX509 (Certificate certificate) {
		try {
			return (java.security.cert.X509Certificate) java.security.cert.CertificateFactory.getInstance( "X.509" )
					.generateCertificate( new ByteArrayInputStream( ASN1Util.encode( certificate ) ) );
		} catch ( java.security.cert.CertificateException e ) {
			throw new IllegalArgumentException( e );
		}
	}
}
