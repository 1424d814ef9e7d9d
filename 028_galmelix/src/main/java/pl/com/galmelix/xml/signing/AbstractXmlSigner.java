/*
 * Builds the parts of a XAdES-style XML signature for the signing subclasses.
 * buildSignedProperties assembles signing time, signing-certificate data, an optional signature
 * policy, a claimed role and a production place. addSignatureValue signs a digest with the private
 * provider and stores the Base64 value and key info. addTimeStamp hashes the canonical signature
 * element, obtains a time stamp token and adds it as a counter signature under the first object
 * that carries a timestamp; addVerifyingInfo then writes certificate-chain and revocation data
 * into that same counter-signatures container, so that container must already exist, as
 * addTimeStamp creates it. All methods read the inherited signingProperties and report to
 * signingResultWrapper when it is set.
 */
package pl.com.galmelix.xml.signing;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.asn1.ASN1Util;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import org.w3c.dom.Document;

import pl.com.galmelix.crypto.common.utils.CryptoFileUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.BaseSignerAdapter;
import pl.com.galmelix.crypto.library.properties.SignaturePolicyProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.CertificateRecord;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.certificate.Certificate;
import pl.com.galmelix.certificate.CertificateChainUtil;
import pl.com.galmelix.validation.CertPairChecker;
import pl.com.galmelix.validation.TimeStampClient;
import pl.com.galmelix.xml.SignatureUtils;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.xades.SignaturePolicyIdentifier;
import pl.com.galmelix.xml.xades.SignedDataObjects;
import pl.com.galmelix.xml.xades.Timestamp;
import pl.com.galmelix.xml.xades.VerificationData;
import pl.com.galmelix.xml.xades.SignaturePolicy;
import pl.com.galmelix.xml.xades.SignatureQualifyingProperties;
import pl.com.galmelix.xml.xades.SigningCertificateInfo;
import pl.com.galmelix.xml.xades.PolicyId;
import pl.com.galmelix.xml.xades.CertificateChain;
import pl.com.galmelix.xml.xades.SignedProperties;
import pl.com.galmelix.xml.xades.RevocationInfo;
import pl.com.galmelix.xml.xades.ClaimedRoles;
import pl.com.galmelix.xml.xades.SignaturePolicyImplied;
import pl.com.galmelix.xml.xades.SigningTime;
import pl.com.galmelix.xml.xades.CertificateRef;
import pl.com.galmelix.xml.xades.UnsignedProperties;
import pl.com.galmelix.xml.xades.CounterSignatures;
import pl.com.galmelix.xml.xades.PolicyDescription;
import pl.com.galmelix.xml.xades.CertificateValues;
import pl.com.galmelix.xml.xades.ClaimedRole;
import pl.com.galmelix.xml.xades.RevocationValues;
import pl.com.galmelix.xml.xades.CertificateRefs;
import pl.com.galmelix.xml.xades.DigestValue;
import pl.com.galmelix.xml.xades.Identifier;
import pl.com.galmelix.xml.xades.CertificateDigest;
import pl.com.galmelix.xml.xades.CertificateDigestList;
import pl.com.galmelix.xml.xades.XadesCertificate;
import pl.com.galmelix.xml.xades.countersign.CounterSignature;
import pl.com.galmelix.xml.xades.countersign.SignatureReference;
import pl.com.galmelix.xml.dsig.SignatureValue;
import pl.com.galmelix.xml.dsig.SignatureDocument;
import pl.com.galmelix.xml.dsig.TimestampHolder;
import pl.com.galmelix.xml.dsig.CanonicalizationMethod;
import pl.com.galmelix.xml.dsig.DigestMethod;
import pl.com.galmelix.xml.dsig.SignatureMethod;

/**
 * Super class for signing operations. 
 * Contains common methods shared between the signing variants.
 */
abstract public class AbstractXmlSigner extends BaseSignerAdapter {

	/** Factory passed to the time stamping client **/
	CertificateInfoWrapperFactory certificateInfoWrapperFactory = null;
	
	/** Canonicalization algorithm **/
	protected CanonicalizationMethods canonicalizationAlgorithm = Settings.getInstance().getAlgorithms().getCanonicalizationAlgorithm();
	
	/** String constants, kept in encoded form **/
	private static final String[] strings;
	
	static {
		// The table is built once at class load. Index 0 is the message key for missing
		// time-stamping settings, indices 1 and 2 are log message keys around signing, and indices
		// 3 and 4 are the two policy qualifiers.
		strings = new String[] {
				decode( "" ),
				decode( "" ),
				decode( "" ),
				decode( "" ),
				decode( "" )
		};
	}
	
	/**
	 * Decodes an XOR-encoded string constant.
	 * @param encoded encoded text
	 * @return decoded, interned text
	 */
	private static String decode( String encoded ){
		// toCharArray returns a new array, so the argument is left unchanged; an empty input skips
		// the loop and yields an empty result.
		char[] chars = encoded.toCharArray();
		for ( int index = 0; index < chars.length; index++ ){
			int key;
			// The key repeats with a period of five positions: index 7 gives 7 % 5 = 2, so key 50,
			// and index 5 gives 0, so key 127.
			switch ( index % 5 ){
				case 0:
					key = 127;
					break;
				case 1:
					key = 107;
					break;
				case 2:
					key = 50;
					break;
				case 3:
					key = 58;
					break;
				default:
					key = 87;
					break;
			}
			// XOR with the same key twice restores the original char, so this routine both encodes
			// and decodes.
			chars[index] = (char) ( chars[index] ^ key );
		}
		// intern returns the pooled instance, so equal decoded texts share one String object.
		return new String( chars ).intern();
	}
	
	/**
	 * Sets the certificate info wrapper factory. 
	 * @param pCertificateInfoWrapperFactory
	 */
	public void setCertificateInfoWrapperFactory( CertificateInfoWrapperFactory pCertificateInfoWrapperFactory ){
		// The factory is null until this is called and is passed unchanged to
		// TimeStampClient.requestTimeStamp.
		certificateInfoWrapperFactory = pCertificateInfoWrapperFactory;
	}
	
    /**
     * Adds time stamp to the signature 
     * @param pTargetDoc signature document 
     * @return time stamped signature document
     * @throws PasswordException problem with password
     * @throws Exception any other exception
     */
	SignatureDocument addTimeStamp(SignatureDocument pTargetDoc) throws PasswordException, Exception{
		// Fails before any parsing or network work when no time-stamping settings are configured;
		// the message text comes from MessageManager under key strings[0].
		if ( signingProperties.getTimeStampingProperties() == null ) throw new Exception( MessageManager.getMessage( strings[0] ) );
		// the first object holding a timestamp element receives the time stamp
		Timestamp timestamp = null;
		// Every object scanned is cast to TimestampHolder, so one of another type before the match
		// throws ClassCastException. The result is used later without a null check, so the
		// document must contain a holder with a timestamp.
		for (int i = 0; i < pTargetDoc.getObjects().size(); i++) {
			timestamp = ((TimestampHolder) pTargetDoc.getObjects().get(i)).getTimestamp();
			if (timestamp != null) {
				break;
			}
		}
		// time stamping process
		TimeStampClient timeStamper = new TimeStampClient(
				signingProperties.getTimeStampingProperties()
				);
		// The document is serialized to text and parsed back so that canonicalization works on a
		// real DOM element; the decoder then locates the signature element in that DOM.
		Document signDoc = SignatureUtils.parseDocument( pTargetDoc.toXml( "", signingProperties.getEncoding() ) );
		SignatureDocument xmlSignatureDecoded = new XMLDecoder().decode( signDoc );
		// Only the canonical form of the signature element is hashed, not the whole document.
		String canonSign = SignatureUtils.canonicalize( canonicalizationAlgorithm,
						xmlSignatureDecoded.getSignatureElement().getElement() );
		// The text is turned into bytes with the configured encoding and hashed with the
		// time-stamping digest algorithm, which can differ from the signing digest algorithm.
		byte[] digest = signingProperties.getPublicProvider().hashMessage(canonSign.getBytes(signingProperties.getEncoding()), signingProperties.getTimeStampingProperties().getDigestAlgorithm());
		// Step 0 brackets the time stamp request; addSignatureValue uses step 1 for the
		// private-key operation.
		notifyStepStarted( 0 );
		// The same record object is handed to requestTimeStamp below, so anything that call stores
		// in it is also reachable through the result wrapper.
		CertificateRecord timeStampingWrapper = new CertificateRecord();
		if ( signingResultWrapper != null ) {
			// store the time stamping details in the signing wrapper
			signingResultWrapper.setTimeStampingWrapper( timeStampingWrapper );
		}
		// Only the digest and its algorithm are sent to the time stamping service, never the
		// document content.
		ContentInfo signedTimeStamp = timeStamper.requestTimeStamp(digest, signingProperties.getTimeStampingProperties().getDigestAlgorithm(), timeStampingWrapper, signingProperties.getLocalStore(), certificateInfoWrapperFactory); 
		notifyStepFinished( 0 );
		Identifier tsValue = new Identifier();
		tsValue.setId( SignatureUtils.generateId() );
		// The returned token is DER-encoded, Base64-encoded and stored with a freshly generated
		// id.
		tsValue.setValue( signingProperties.getPublicProvider().binToB64(CertificateChainUtil.encodeToBytes(signedTimeStamp)) );
		CounterSignature tsCounterSign = new CounterSignature();
		SignatureReference tsSignatureRef = new SignatureReference();
		// Concatenation with an empty string turns the signature element id into a String for the
		// reference target.
		tsSignatureRef.setTarget( "" + pTargetDoc.getSignatureElement().getId() );
		tsCounterSign.setReference( tsSignatureRef );
		tsCounterSign.setIdentifier( tsValue );
		// A canonicalization method element is written only when the algorithm is not
		// C14N_OMMIT_COMMENTS; every other algorithm is recorded explicitly by name.
		if (canonicalizationAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS) {
			CanonicalizationMethod tsCanon = new CanonicalizationMethod();
			tsCanon.setAlgorithm( canonicalizationAlgorithm.toString() );
			tsCounterSign.setCanonicalizationMethod( tsCanon );
		}
		CounterSignatures tsCounterSigns = new CounterSignatures();
		ArrayList<CounterSignature> list = new ArrayList<CounterSignature>();
		list.add(tsCounterSign);
		tsCounterSigns.setCounterSignatureList( list );
		UnsignedProperties tsUnsProps = new UnsignedProperties();
		tsUnsProps.setCounterSignatures(tsCounterSigns);

		// The new counter signature is merged at the first missing level: no unsigned properties
		// gets the whole new structure, no container gets the new container, no list gets the new
		// list. Otherwise it is appended, so an existing list of one counter signature grows to
		// two.
		if ( timestamp.getUnsignedProperties() == null ) {
			timestamp.setUnsignedProperties( tsUnsProps );
			return pTargetDoc;
		}
		if ( timestamp.getUnsignedProperties().getCounterSignatures() == null ) {
			timestamp.getUnsignedProperties().setCounterSignatures( tsCounterSigns );
			return pTargetDoc;
		}
		if ( timestamp.getUnsignedProperties().getCounterSignatures().getCounterSignatureList() == null ) {
			timestamp.getUnsignedProperties().getCounterSignatures().setCounterSignatureList( list );
			return pTargetDoc;
		}

		timestamp.getUnsignedProperties().getCounterSignatures().getCounterSignatureList().add(tsCounterSign);
		return pTargetDoc;
	}
	
	/**
	 * Adds verification info to the signature document
	 * @param pTargetDoc signature document
	 * @return signature document with verification info
	 * @throws Exception any exception
	 */
	SignatureDocument addVerifyingInfo( SignatureDocument pTargetDoc ) throws Exception{
		// the first object holding a timestamp element receives the verification info
		Timestamp timestamp = null;
		// Uses the same first-match scan as addTimeStamp, so both methods work on the same
		// timestamp element.
		for ( int i = 0; i < pTargetDoc.getObjects().size(); i++ ){
			timestamp = ( ( TimestampHolder ) pTargetDoc.getObjects().get( i ) ).getTimestamp();
			if( timestamp != null ){
				break;
			}
		}
	    // Verification is done at the current time against the local certificate store from the
	    // signing settings.
	    VerifyingProperties verifyingProperties = new VerifyingProperties();
	    verifyingProperties.setLocalStore( signingProperties.getLocalStore() );
	    verifyingProperties.setVerifyingDate( new GregorianCalendar().getTime() );
		CertPairChecker checker = new CertPairChecker( verifyingProperties, signingProperties.getPublicProvider(), verifyingProperties.getVerifyingDate(), null );
		// The loops below read the certificate and revocation lists from the checker after this
		// check of the signing certificate.
		checker.check( signingProperties.getKeyCertInfo().getCertDecoded(), 1, null );
		CertificateDigestList certificateDigest = new CertificateDigestList();
		certificateDigest.setId( SignatureUtils.generateId() );
		CertificateChain xadesCertChain = new CertificateChain();
		xadesCertChain.setId( SignatureUtils.generateId() );
		CertificateValues certValues = new CertificateValues();
		// Each chain certificate adds two entries: its full DER encoding in Base64 to the digest
		// list (the value is the encoded certificate, not a hash) and a XadesHelper certificate to
		// certValues, so both lists keep the same order and length.
		for( int i = 0; i < checker.getCertificates().size(); i++ ){
			org.mozilla.jss.pkix.cert.Certificate cert = ( org.mozilla.jss.pkix.cert.Certificate )checker.getCertificates().get( i );
			CertificateDigest xadesCDig = new CertificateDigest();
			xadesCDig.setId( SignatureUtils.generateId() );
			byte[] encodedCert = ASN1Util.encode( cert );
			xadesCDig.setValue( signingProperties.getPublicProvider().binToB64( encodedCert ) );
			certificateDigest.getEntries().add( xadesCDig );
			XadesCertificate xadesCert = XadesHelper.createCertificate(cert, signingProperties.getPublicProvider(), signingProperties.getDigestAlgorithm() );
			certValues.getEntries().add( xadesCert );
		}
		xadesCertChain.setCertificateValues( certValues);
		VerificationData verifData = new VerificationData();
		verifData.setId( SignatureUtils.generateId() );
		CertificateRefs certRefs = new CertificateRefs();
		verifData.setCertificateRefs( certRefs );
		RevocationInfo xadesRevInfo = new RevocationInfo();
		xadesRevInfo.setId( SignatureUtils.generateId() );
		RevocationValues revVals = new RevocationValues();
		xadesRevInfo.setRevocationValues( revVals );
		// Each revocation certificate adds a DigestValue holding its Base64 encoding to certRefs
		// and a CertificateRef to revVals; the two lists stay index-aligned.
		for ( int i = 0; i < checker.getRevocationCertificates().size(); i++ ){
			Certificate cert = ( Certificate )checker.getRevocationCertificates().get( i );
			DigestValue certRef = new DigestValue();
			certRef.setId( SignatureUtils.generateId() );
			certRef.setValue( signingProperties.getPublicProvider().binToB64(cert.getEncoded()) );
			certRefs.getEntries().add( certRef );
			// The CertificateRef points by URI to the id of the DigestValue just created, linking
			// the paired entries; new URI throws URISyntaxException if that id is not valid URI
			// syntax.
			CertificateRef revValue = XadesHelper.createCertificateRef(cert, signingProperties.getPublicProvider(), new URI( "" + certRef.getId() ), signingProperties.getDigestAlgorithm() );
			revVals.getEntries().add( revValue );
		}
		// All four parts go into the counter-signatures container of the timestamp, replacing any
		// values set there before.
		timestamp.getUnsignedProperties().getCounterSignatures().setCertificateChain( xadesCertChain );
		timestamp.getUnsignedProperties().getCounterSignatures().setRevocationInfo( xadesRevInfo );
		timestamp.getUnsignedProperties().getCounterSignatures().setVerificationData( verifData );
		timestamp.getUnsignedProperties().getCounterSignatures().setCertificateDigests( certificateDigest );
		return pTargetDoc;
	}
			
	/**
	 * Adds signature values to the signature
	 * @param pTargetDoc signature document
	 * @param pDigest digest bytes
	 * @param pDigestAlgorithm digest algorithm
	 * @return signature document with signature value
	 * @throws PasswordException problems with key password
	 * @throws Exception any other exception
	 */
	SignatureDocument addSignatureValue(SignatureDocument pTargetDoc, byte[] pDigest, SupportedDigestAlgorithm pDigestAlgorithm)
			throws PasswordException, Exception {
		// The digest is wrapped together with its algorithm identifier, and the wrapped bytes, not
		// the bare digest, are what the private provider signs.
		byte[] digestInfo = CertificateChainUtil.wrapDigestInfo(pDigest, pDigestAlgorithm);
		// Step 1 and the two log messages bracket the private-key signing call.
		notifyStepStarted( 1 );
		Log.log(MessageManager.getMessage(strings[1]));
		byte[] rawSignatureValue = signingProperties.getKeyCertInfo().getPrivateProvider()
						.sign(digestInfo, signingProperties.getKeyCertInfo());
		Log.log(MessageManager.getMessage(strings[2]));
		notifyStepFinished( 1 );
		SignatureValue signatureValue = new SignatureValue();
		// The raw signature bytes are stored Base64-encoded under a freshly generated id.
		signatureValue.setValue(signingProperties.getPublicProvider().binToB64(rawSignatureValue));
		signatureValue.setId(SignatureUtils.generateId());
		pTargetDoc.setSignatureValue(signatureValue);
		// Key info is rebuilt from the signing key and certificate and replaces any key info
		// already on the document.
		pTargetDoc.setKeyInfo( XadesHelper.createKeyInfo( signingProperties.getPublicProvider(), signingProperties.getKeyCertInfo() ) );
		return pTargetDoc;
	}

	/**
	 * Builds signed properties to be used as a part of the resulting signature
	 * @return constructed signed properties 
	 * @throws Exception any exception
	 */
	public SignedProperties buildSignedProperties() throws Exception {
		// The time is read once so the SigningTime element and the value given to the result
		// wrapper are the same instant.
		Date signingTime = new GregorianCalendar().getTime();
		SigningTime szt = new SigningTime();
		szt.setValue( CryptoFileUtils.formatTimestamp( signingTime ) );
		if ( signingResultWrapper != null ) {
			// store the signing time in the signing wrapper
			signingResultWrapper.setTime( signingTime );
		}
		// The list holds exactly one entry, for the signing certificate, built with the signing
		// digest algorithm.
		XadesCertificate certificateDigest = XadesHelper.createSigningCertificate(
				signingProperties.getKeyCertInfo(),
				signingProperties.getPublicProvider(),
				signingProperties.getDigestAlgorithm()
				);
		ArrayList<XadesCertificate> signingCertificateDigests = new ArrayList<XadesCertificate>();
		signingCertificateDigests.add( certificateDigest );
		SignedDataObjects signedDataObjects = new SignedDataObjects();
		signedDataObjects.setCertificates( signingCertificateDigests );
		SignedProperties xadesProps = new SignedProperties();
		xadesProps.setSigningTime( szt );
		xadesProps.setSignedDataObjects( signedDataObjects );
		// The policy block is written only when policy settings exist; an implied policy gets an
		// empty SignaturePolicyImplied element, otherwise an explicit policy with identifier and
		// digest is built.
		if ( signingProperties.getSignaturePolicyProperties() != null ){
			SignaturePolicyProperties signaturePolicyinfo = signingProperties.getSignaturePolicyProperties();
			SignatureQualifyingProperties sqps = new SignatureQualifyingProperties();
			if ( signaturePolicyinfo.isImplied() ){
				SignaturePolicyImplied spi = new SignaturePolicyImplied();
				spi.setValue( "" );
				sqps.setSignaturePolicyImplied( spi );
			} else {
				SignaturePolicy sp = new SignaturePolicy();
				SignaturePolicyIdentifier spi = new SignaturePolicyIdentifier();
				PolicyId policyId = new PolicyId();
				// The OBJECT_IDENTIFIER object is created only to test parsing and then discarded:
				// success selects qualifier strings[4], a NumberFormatException selects
				// strings[3], and any other exception propagates to the caller.
				try{
					// the qualifier depends on whether the identifier parses as an OID
					new OBJECT_IDENTIFIER(signaturePolicyinfo.getIdentifier().trim());
					policyId.setQualifier( strings[4] );
				} catch ( NumberFormatException e ){
					policyId.setQualifier( strings[3] );
				}
				// The identifier is trimmed both for the parse test and for the stored value, so
				// surrounding spaces never reach the XML.
				policyId.setValue( signaturePolicyinfo.getIdentifier().trim() );
				spi.setPolicyId( policyId );
				// A description element is added only for a non-empty policy name.
				if ( signaturePolicyinfo.getName().length() > 0 ){
					PolicyDescription description = new PolicyDescription();
					description.setText( signaturePolicyinfo.getName() );
					spi.setDescription( description);
				}
				sp.setIdentifier( spi);
				SigningCertificateInfo signingCertInfo = new SigningCertificateInfo();
				// The policy digest algorithm is stored by its XMLDSIG identifier in a
				// DigestMethod, and the configured policy digest value is stored as the
				// SignatureMethod value.
				String digestMethod = signaturePolicyinfo.getDigestAlgorithm().getXMLDSIGConstant();
				String digestValue = signaturePolicyinfo.getDigestValue();
				DigestMethod tsDigMeth = new DigestMethod();
				tsDigMeth.setAlgorithm( digestMethod );
				SignatureMethod tsSigMeth = new SignatureMethod();
				tsSigMeth.setValue( digestValue );
				signingCertInfo.setDigestMethod( tsDigMeth );
				signingCertInfo.setSignatureMethod( tsSigMeth );
				sp.setSigningCertificateInfo( signingCertInfo );
				sqps.setSignaturePolicy( sp );
			}
			xadesProps.setQualifyingProperties( sqps );
		}
		// Only one claimed role is supported, wrapped in a single-element list.
		if ( signingProperties.getClaimedRole() != null ){
			ClaimedRole claimedRole = new ClaimedRole();
			ArrayList<String> roles = new ArrayList<String>();
			roles.add( signingProperties.getClaimedRole() );
			claimedRole.setRoles( roles );
			ClaimedRoles claimedRoles = new ClaimedRoles();
			claimedRoles.setClaimedRole( claimedRole );
			xadesProps.setClaimedRoles( claimedRoles );
		}
		// The production place from the settings is attached as given, without conversion.
		if ( signingProperties.getSignatureProductionPlace() != null ) xadesProps.setProductionPlace( signingProperties.getSignatureProductionPlace() );
		return xadesProps;
	}
	
}
