/*
 * Wraps one CA certificate from the local store together with its encoded bytes, subject name
 * strings, subject key identifier and revocation sources: a CRL record, an OCSP responder address
 * and a list of stored OCSP responses. Static factories decode or encode the certificate, fill the
 * name and key-identifier fields and attach revocation data. decode reads the same data back from
 * a DOM element, and toXML writes it out as XML. Revocation lookup prefers the CRL record and
 * otherwise searches stored OCSP responses, then a caller-supplied list, for the latest matching
 * response. Element names, OIDs, digest names and text formats come from a string table filled
 * when the class is loaded.
 */
package pl.com.galmelix.localstore;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.CertificateInfo;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.certificate.EntryInfo;
import pl.com.galmelix.asn1.certificate.NamedValue;
import pl.com.galmelix.asn1.certificate.OCSPResponse;
import pl.com.galmelix.asn1.certificate.SignedData2;
import pl.com.galmelix.certificate.SessionState;
import pl.com.galmelix.certificate.TslInfoWrapper;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.properties.internal.SdkSettings;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.x509.CertificateInspector;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Instances order by their RFC1485 subject string, so two certificates with the same subject text
 * compare as equal.
 */
public class CACert implements Comparable<CACert> {

	/**
	 * Local name of the certificate element, read by decode and written by toXML; like the other
	 * tag fields below, it is set from the string table in the static initializer.
	 */
	private static String certTag;

	/**
	 * Element holding the CRL address; decode keeps the last one it meets.
	 */
	private static String crlTag;

	/**
	 * Element that may repeat; decode collects every occurrence into the list handed to
	 * CRLRevocationInfo.
	 */
	private static String ocspUrlsTag;

	/**
	 * Element holding the single OCSP responder address.
	 */
	private static String ocspTag;

	/**
	 * Tag written by toXML after the certificate and address elements.
	 */
	public static final String emptyElementTag;

	/**
	 * Most methods dereference this without a null check, so every factory sets it before anything
	 * else.
	 */
	private Certificate x509Certificate = null;

	/**
	 * Encoded certificate bytes; they are the input of getUID and the source of the Base64 text
	 * written by toXML.
	 */
	private byte[] certBuffer = null;

	private byte[] subjectKeyIdentifier = null;

	/**
	 * Starts as an empty string rather than null, so compareTo can call compareTo on it even when
	 * the subject name could not be read.
	 */
	private String rfc1485 = ""; /*
								 * RFC1485 representation of certificate
								 * distinguished name
								 */

	private String rfc2253 = ""; /*
								 * RFC2253 representation of certificate
								 * distinguished name
								 */

	private boolean qualifyingRoot = false;

	/**
	 * When non-null this takes precedence over all OCSP data in getRevocationInformation.
	 */
	private CRLRevocationInfo crlRevocationInfo = null; /*
														 * CRL Revocation
														 * Information
														 */

	private String ocspResponderAddress = null; /* OCSP Responder Address */

	/**
	 * Searched before any caller-supplied list; the OCSP factories replace it with the caller's
	 * own list object, so later changes to that list show up here.
	 */
	private ArrayList<OCSPRevocationInfo> ocspRevocationInfos = new ArrayList<OCSPRevocationInfo>(); /*
																									 * OCSP
																									 * Revocation
																									 * Information
																									 */

	/* Comment read from the XML representation */
	private String comment = null;

	/*
	 * State indicating whether the CA Certificate is on the trusted service
	 * list
	 */
	private OnTslState onTsl = OnTslState.NOT_CHECKED;

	/*
	 * Used for TSL
	 */
	private SessionState tspServiceProviderWrapper;

	private TslInfoWrapper tslInfoWrapper;

	/**
	 * Certificates judged Polish by ASN1Utils give false whenever the settings say to skip the
	 * trusted list for them, regardless of the stored state.
	 */
	public boolean isOnTSL() {
		if ( ASN1Utils.isPolishCertificate ( this.getX509Certificate() )
				&& SdkSettings.isOmitTSLforPoland() ) {
			return false;
		}

		// The lookup runs only while the state is NOT_CHECKED and TSL use is enabled; a state set
		// through setOnTSL is returned unchanged.
		if ( this.getX509Certificate() != null
				&& this.onTsl == OnTslState.NOT_CHECKED
				&& SdkSettings.isUseTSL() ) {
			final SessionState sessionState = LocalStore
					.isCaCertOnTSL ( this );
			// Only a hit is cached: when LocalStore returns null the state stays NOT_CHECKED, so
			// every later call repeats the lookup.
			if ( sessionState != null ) {
				this.onTsl = OnTslState.YES;
				this.tspServiceProviderWrapper = sessionState;
			}
		}
		return this.onTsl == OnTslState.YES ? true : false;
	}

	public void setOnTSL(final OnTslState onTsl) {
		this.onTsl = onTsl;
	}

	public SessionState getTspServiceProviderWrapper() {
		return this.tspServiceProviderWrapper;
	}

	public void setTspServiceProviderWrapper(
			final SessionState tspServiceProviderWrapper) {
		this.tspServiceProviderWrapper = tspServiceProviderWrapper;
	}

	public TslInfoWrapper getTslInfoWrapper() {
		return this.tslInfoWrapper;
	}

	public void setTslInfoWrapper(final TslInfoWrapper tslInfoWrapper) {
		this.tslInfoWrapper = tslInfoWrapper;
	}

	public String getComment() {
		return this.comment;
	}

	public void setComment(final String comment) {
		this.comment = comment;
	}

	public String getOcspResponderAddress(final Certificate certificate) {

		// A stored address wins; otherwise the address comes from the given certificate's
		// extension whose OID is table entry 24, and is remembered for later calls.
		String responderAddress = this.getOcspResponderAddress();
		if ( responderAddress == null ) {
			final org.mozilla.jss.pkix.cert.Extension extension =
					certificate.getInfo().getExtension ( new OBJECT_IDENTIFIER(
							CACert.strings[24] ) );

			if ( extension == null ) {
				return null;
			}

			final List<String> uris = CertificateInspector
					.getAuthorityInfoUris ( extension );

			if ( uris.isEmpty() ) {
				return null;
			}

			// Only the first URI is used; with two responders listed, the second is never tried
			// here.
			responderAddress = uris.get ( 0 );

			if ( responderAddress != null ) {
				this.setOcspResponderAddress ( responderAddress );
			}
		}
		return responderAddress;
	}

	public OCSPRevocationInfo getOcspRevocationInfo(
			final Certificate certificate,
			final List<OCSPRevocationInfo> tslOcspRevocationInfos) {

		// The caller's list is consulted only when this CA's own entries yield no match, even if
		// the caller's list holds a newer response.
		OCSPRevocationInfo revocationInfo = findOcspRevocationInfo ( certificate,
				this.x509Certificate, this.ocspRevocationInfos );
		// if not found check the given list
		if ( revocationInfo == null && tslOcspRevocationInfos != null ) {
			revocationInfo = findOcspRevocationInfo ( certificate,
					this.x509Certificate, tslOcspRevocationInfos );
		}

		return revocationInfo;
	}

	/**
	 * Keeps, among responses whose signer info matches one rebuilt from the checked certificate
	 * and this issuer, the one with the latest production time. Entries without a response, or
	 * whose value type is not the expected OID, are skipped. A response that fails to decode or
	 * has no signed data makes the whole search return null at once, dropping any match found so
	 * far.
	 */
	private static OCSPRevocationInfo findOcspRevocationInfo(
			final Certificate certificate,
			final Certificate issuerCertificate,
			final List<OCSPRevocationInfo> revocationInfos) {
		OCSPRevocationInfo recentRevocationInfo = null; /*
														 * OCSP Responser with
														 * latest production time
														 */
		for ( final OCSPRevocationInfo tempRevocationInfo : revocationInfos ) {
			// if info contains reference to OCSP response
			if ( tempRevocationInfo.getOcspResponse() != null ) {
				/* unwrap response value */
				final NamedValue namedValue = tempRevocationInfo
						.getOcspResponse().getNamedValue();

				/* check type, other responses are skipped */
				if ( !namedValue.getType().equals (
						NamedValue.VALUE_OID ) ) {
					continue;
				}
				OCSPResponse response = null;
				try {
					/* decode response */
					response = (OCSPResponse) ASN1Util.decode (
							OCSPResponse.getTemplate(),
							new ByteArrayInputStream(namedValue
									.getValue().toByteArray()) );
				} catch ( final Exception ex ) {
					return null;
				}
				if ( response == null ) {
					return null;
				}
				// get signed data
				final SignedData2 signedData = response
						.getSignedData();
				if ( signedData == null ) {
					return null;
				}
				// Each signer info is compared with one rebuilt using that signer's own algorithm
				// id, so both sides are built with the same algorithm.
				for ( int i = 0; i < signedData.getSignerInfoCount(); i++ ) {
					final EntryInfo signerInfo = signedData
							.getSignerInfo ( i ).getEntryInfo ();
					// build entry info for the issuer certificate and compare
					final EntryInfo tempSignerInfo = ASN1Utils
							.createEntryInfo ( certificate,
									signerInfo.getAlgorithmId(),
									issuerCertificate );
					final boolean isValid = ASN1Utils.isEntryInfoMatching (
							signerInfo, tempSignerInfo );
					if ( isValid ) {
						// A later match replaces the held one only when both production times are
						// known and the held one is earlier. For times 10:00 then 12:00 the 12:00
						// entry is kept; if either time is null, the first match stays.
						if ( recentRevocationInfo == null ) {
							recentRevocationInfo = tempRevocationInfo;
						} else { // hold reference to the latest
									// production info
							if ( recentRevocationInfo.getProducedAt() != null
									&& tempRevocationInfo.getProducedAt() != null
									&& recentRevocationInfo
											.getProducedAt()
											.toDate()
											.before (
													tempRevocationInfo
															.getProducedAt()
															.toDate() ) ) {
								recentRevocationInfo = tempRevocationInfo;
							}
						}
					}
				}
			}
		}
		return recentRevocationInfo;
	}

	private void setOcspRevocationInfos(final ArrayList<OCSPRevocationInfo> otherRevocationInfos) {
		this.ocspRevocationInfos = otherRevocationInfos;
	}

	public CRLRevocationInfo getCrlRevocationInfo() {
		return this.crlRevocationInfo;
	}

	public void setCrlRevocationInfo(final CRLRevocationInfo crlRevocationInfo) {
		this.crlRevocationInfo = crlRevocationInfo;
	}

	public synchronized String getOcspResponderAddress() {
		return this.ocspResponderAddress;
	}

	public synchronized void setOcspResponderAddress(final String ocspResponderAddress) {
		this.ocspResponderAddress = ocspResponderAddress;
	}

	public RevocationInformation getRevocationInformation(
			final Certificate certificate,
			final List<OCSPRevocationInfo> otherRevocationInfos) {

		// The CRL record, when present, is returned without looking at any OCSP data; certificates
		// built by decode always carry one.
		if ( this.crlRevocationInfo != null ) {
			return this.crlRevocationInfo;
		} else {
			return this.getOcspRevocationInfo ( certificate,
					otherRevocationInfos );
		}

	}

	/**
	 * @return the qualifyingRoot
	 */
	public boolean isQualifyingRoot() {
		return this.qualifyingRoot;
	}

	/**
	 * @param rootFlow
	 *            the qualifyingRoot to set
	 */
	public void setQualifyingRoot(final boolean rootFlow) {
		this.qualifyingRoot = rootFlow;
	}

	/**
	 * @return the certBuffer
	 */
	public byte[] getCertBuffer() {
		return this.certBuffer;
	}

	/**
	 * @param certBuffer
	 *            the certBuffer to set
	 */
	public void setCertBuffer(final byte[] certBuffer) {
		this.certBuffer = certBuffer;
	}

	/**
	 * @return the rFC1485
	 */
	public String getRFC1485() {
		return this.rfc1485;
	}

	/**
	 * @param rfc1485
	 *            the rFC1485 to set
	 */
	public void setRFC1485(final String rfc1485) {
		this.rfc1485 = rfc1485;
	}

	/**
	 * @return the x509Certificate
	 */
	public Certificate getX509Certificate() {
		return this.x509Certificate;
	}

	/**
	 * @param cert
	 *            the x509Certificate to set
	 */
	public void setX509Certificate(final Certificate cert) {
		this.x509Certificate = cert;
	}

	/**
	 * @return the subjectKeyIdentifier
	 */
	public byte[] getSubjectKeyIdentifier() {
		return this.subjectKeyIdentifier;
	}

	/**
	 * @param subjectKeyIdentifier
	 *            the subjectKeyIdentifier to set
	 */
	public void setSubjectKeyIdentifier(final byte[] subjectKeyIdentifier) {
		this.subjectKeyIdentifier = subjectKeyIdentifier;
	}

	/**
	 * Uses the value of the extension whose OID is table entry 7, decoded as an OCTET STRING.
	 * Without that extension it hashes the raw subject public key bits with SHA-1 instead.
	 */
	public static byte[] createSKI(final CertificateInfo certificateInfo)
			throws CryptoException {
		byte[] skiBytes = null;
		final org.mozilla.jss.pkix.cert.Extension exten = certificateInfo
				.getExtension ( new OBJECT_IDENTIFIER( CACert.strings[7] ) );
		if ( exten == null ) {
			// if extension null
			final PublicProvider provider = new PublicProvider();
			// compute message digest on key
			final byte[] subjectPublicKeyBytes = certificateInfo
					.getSubjectPublicKeyInfo().getSubjectPublicKey().getBits();
			skiBytes = provider.hashMessage (
					subjectPublicKeyBytes,
					SupportedDigestAlgorithm.SHA1 );
		} else {
			skiBytes = ( (OCTET_STRING) ASN1Util.decode (
					OCTET_STRING.getTemplate(),
					exten.getExtnValue().toByteArray() ) ).toByteArray();
		}
		return skiBytes;
	}

	/**
	 * Sets no CRL record, so getRevocationInformation for this certificate goes to the OCSP
	 * search. Name reading is not guarded here, so its failures propagate.
	 */
	public static CACert generateCACert(final byte[] certBin,
			final ArrayList<OCSPRevocationInfo> otherRevocationInfos)
			throws CryptoException {
		/* initialize */
		final CACert caCert = new CACert();
		/* decode certificate bytes */
		caCert.setX509Certificate ( (Certificate) ASN1Util.decode (
				Certificate.getTemplate(), certBin ) );
		/* set cert buffer */
		caCert.setCertBuffer ( certBin );
		/* get RFC1485 string */
		caCert.setRFC1485 ( caCert.getX509Certificate().getInfo()
				.getSubject().getRFC1485() );
		/* get RFC2253 string */
		caCert.setRFC2253 ( caCert.getX509Certificate().getInfo()
				.getSubject().getRFC1485() );

		caCert.setOcspRevocationInfos ( otherRevocationInfos );
		/* get subject key identifier */
		caCert.setSubjectKeyIdentifier ( createSKI ( caCert
				.getX509Certificate().getInfo() ) );

		return caCert;
	}

	/**
	 * Unlike the OCSP variant, failures while reading the subject name are ignored, leaving both
	 * name fields at their empty defaults.
	 */
	public static CACert generateCACert(final byte[] certBin,
			final CRLRevocationInfo crlRevocationInfo) throws CryptoException {
		/* initialize */
		final CACert caCert = new CACert();
		/* decode certificate bytes */
		caCert.setX509Certificate ( (Certificate) ASN1Util.decode (
				Certificate.getTemplate(), certBin ) );
		/* set cert buffer */
		caCert.setCertBuffer ( certBin );

		try {
			/* get RFC1485 string */
			caCert.setRFC1485 ( caCert.getX509Certificate().getInfo()
					.getSubject().getRFC1485() );
			/* get RFC2253 string */
			caCert.setRFC2253 ( caCert.getX509Certificate().getInfo()
					.getSubject().getRFC1485() );
		} catch ( final Exception ex ) {
		}

		caCert.setCrlRevocationInfo ( crlRevocationInfo );
		caCert.setSubjectKeyIdentifier ( createSKI ( caCert
				.getX509Certificate().getInfo() ) );

		return caCert;
	}

	public static CACert generateCACert(final byte[] certBin,
			final CRLRevocationInfo crlRevocationInfo,
			final String ocspResponserAddress) throws CryptoException {
		// Any failure from decoding or from key-identifier creation is printed and rethrown as a
		// CryptoException carrying the original as its cause; decode builds its result through
		// this path.
		try {
			final CACert caCert = generateCACert ( certBin,
					crlRevocationInfo );
			caCert.setOcspResponderAddress ( ocspResponserAddress );
			return caCert;
		} catch ( final Exception ex ) {
			ex.printStackTrace();
			throw new CryptoException ( ex.getMessage(), ex );
		}
	}

	public static CACert generateCACert(final Certificate cert,
			final CRLRevocationInfo crlRevocationInfo) throws CryptoException {
		final CACert caCert = fromCertificate ( cert );
		caCert.setCrlRevocationInfo ( crlRevocationInfo );
		return caCert;
	}

	public static CACert generateCACert(final Certificate cert,
			final ArrayList<OCSPRevocationInfo> otherRevocationInfos)
			throws CryptoException {
		final CACert caCert = fromCertificate ( cert );
		caCert.setOcspRevocationInfos ( otherRevocationInfos );
		return caCert;
	}

	/**
	 * Shared by the Certificate-based factories; the certificate is re-encoded to fill the byte
	 * buffer that getUID and toXML work from.
	 */
	private static CACert fromCertificate(final Certificate cert)
			throws CryptoException {
		final CACert caCert = new CACert();
		caCert.setX509Certificate ( cert );
		caCert.setCertBuffer ( ASN1Util.encode ( cert ) );
		caCert.setRFC1485 ( caCert.getX509Certificate().getInfo()
				.getSubject().getRFC1485() );
		caCert.setRFC2253 ( caCert.getX509Certificate().getInfo()
				.getSubject().getRFC1485() );
		caCert.setSubjectKeyIdentifier ( createSKI ( caCert
				.getX509Certificate().getInfo() ) );
		return caCert;
	}

	/**
	 * Attaches no revocation data at all; callers add it afterwards through the setters.
	 */
	public static CACert generateCACertAndRevocation(
			final Certificate cerificate) throws CryptoException {
		return fromCertificate ( cerificate );
	}

	/**
	 * Writes the outer element, an optional comment built from index, and the Base64 certificate,
	 * then CRL and OCSP address elements only when those values exist. The index is used only
	 * inside that comment.
	 */
	public byte[] toXML(final String xmlns, final boolean info, final int index)
			throws CryptoException {

		final PublicProvider provider = new PublicProvider();
		/* create xml writter */
		final XmlWriter writter = new XmlWriter ( "", xmlns );
		writter.writePrefixed ( CACert.strings[17], true );
		if ( info ) {
			writter.writeComment ( this.buildInfoString ( index ) );
		}
		writter.writePrefixed ( CACert.certTag, false );
		writter.writeEscaped ( provider.binToB64 ( this.certBuffer ) );
		writter.writeOpenTag ( CACert.certTag );
		/* CRL info */
		if ( this.crlRevocationInfo != null ) {
			writter.writePrefixed ( CACert.crlTag, false );
			writter.writeEscaped ( this.crlRevocationInfo.getCRLAddress() );
			writter.writeOpenTag ( CACert.crlTag );
		}
		if ( this.ocspResponderAddress != null ) {
			writter.writePrefixed ( CACert.ocspTag, false );
			writter.writeEscaped ( this.ocspResponderAddress );
			writter.writeOpenTag ( CACert.ocspTag );
		}
		writter.writeOpenTag ( CACert.emptyElementTag );
		final byte[] content = writter.getOutput();
		// After writing, the local store state is set to an empty string whenever XmlBase reports
		// it is initialized.
		if ( !XmlBase.isNotInitialized() ) {
			LocalStore.setState ( "" );
		}
		/* return serialized data struct */
		return content;
	}

	/**
	 * Each element's value is read from its first child node, so the code expects every element it
	 * recognizes to start with a text child.
	 */
	public static CACert decode(final Node node) throws XmlException,
			CryptoException {
		byte[] certBin = null;
		String crlAddress = "";
		String ocspAddress = null;
		String comment = null;

		final PublicProvider provider = new PublicProvider();
		final ArrayList<String> additionalCdp = new ArrayList<String>();
		final NodeList nodes = node.getChildNodes();
		for ( int i = 0; i < nodes.getLength(); i++ ) {
			// Nodes without a local name are skipped; if several of them are comments, the last
			// comment's text is kept.
			if ( nodes.item ( i ).getLocalName() == null ) {
				if ( nodes.item ( i ).getNodeType() == Node.COMMENT_NODE ) {
					comment = nodes.item ( i ).getTextContent();
				}
				continue;
			}
			// A repeated certificate, CRL or OCSP element overwrites the earlier value, while each
			// extra-address element is appended to the list.
			if ( nodes.item ( i ).getLocalName().equals ( CACert.certTag ) ) {
				/* get node value */
				certBin = provider.b64ToBin ( DomSerializer
						.passThrough ( nodes.item ( i ).getChildNodes()
								.item ( 0 ).getNodeValue() ) );
			}
			if ( nodes.item ( i ).getLocalName().equals ( CACert.crlTag ) ) {
				/* get node value */
				crlAddress = DomSerializer.passThrough ( nodes
						.item ( i ).getChildNodes().item ( 0 )
						.getNodeValue() );
			}
			if ( nodes.item ( i ).getLocalName()
					.equals ( CACert.ocspUrlsTag ) ) {
				/* add string to list */
				additionalCdp.add ( DomSerializer.passThrough ( nodes
						.item ( i ).getChildNodes().item ( 0 )
						.getNodeValue() ) );
			}
			if ( nodes.item ( i ).getLocalName().equals ( CACert.ocspTag ) ) {
				/* get node value */
				final String ocspAddress2 = DomSerializer
						.passThrough ( nodes.item ( i ).getChildNodes()
								.item ( 0 ).getNodeValue() );
				ocspAddress = ocspAddress2;
			}
		}
		/* create CRL revocation info */
		final CRLRevocationInfo crlRevocationInfo = new CRLRevocationInfo (
				crlAddress, additionalCdp );
		// A missing certificate element leaves certBin null, and the factory call then ends in a
		// CryptoException.
		final CACert caCert = CACert.generateCACert ( certBin,
				crlRevocationInfo, ocspAddress );
		if ( comment != null ) {
			caCert.setComment ( comment );
		}
		return caCert;
	}

	/**
	 * Hex digest of the whole encoded certificate, using the algorithm named in table entry 13;
	 * identical bytes give identical values.
	 */
	public String getUID() throws NoSuchAlgorithmException {
		final MessageDigest messageDigest = MessageDigest
				.getInstance ( CACert.strings[13] );
		return ByteArrayUtil.toHexString ( messageDigest
				.digest ( this.certBuffer ) );
	}

	/**
	 * Hashes only the to-be-signed part, with the algorithm from table entry 1, so two
	 * certificates with the same content but different signatures get the same id. Any failure is
	 * printed and null is returned.
	 */
	public String generateID() {
		String id = null;
		try {
			final MessageDigest messageDigest = MessageDigest
					.getInstance ( CACert.strings[1] );
			final byte[] info = this.x509Certificate.getInfoEncoding();

			id = ByteArrayUtil
					.toHexString ( messageDigest.digest ( info ) );

		} catch ( final Exception ex ) {
			ex.printStackTrace();
		}
		return id;
	}

	/**
	 * Fills format entry 10 with the subject common name and the serial number in hexadecimal; a
	 * serial of 255 appears as ff.
	 */
	public String getShortInfo() throws InvalidBERException {
		return String.format (
				CACert.strings[10], this.x509Certificate
						.getInfo().getSubject().getCommonName()
						.toString(), this.x509Certificate
						.getInfo().getSerialNumber().toString ( 16 ) );
	}

	@Override
	public String toString() {
		// Each part is read in its own try block, so a failure leaves only that part empty. The
		// trusted-list state comes straight from the field, without the lookup that isOnTSL
		// performs.
		final StringBuilder builder = new StringBuilder();
		builder.append ( CACert.strings[19] );
		try {
			builder.append ( this.x509Certificate.getInfo()
					.getSubject().getFullRFC2253 ( "" ) );
		} catch ( final Exception ex ) {
		}
		builder.append ( CACert.strings[9] );
		try {
			builder.append ( this.x509Certificate.getInfo().getIssuer()
					.getFullRFC2253 ( "" ) );
		} catch ( final Exception ex ) {
		}
		builder.append ( CACert.strings[14] );
		try {
			builder.append ( this.x509Certificate.getInfo().getSerialNumber()
					.toString ( 16 ) );
		} catch ( final Exception ex ) {
		}
		builder.append ( CACert.strings[16] );
		try {
			builder.append ( String
					.format ( CACert.strings[12],
							this.x509Certificate.getInfo()
									.getNotBefore() ) );
			builder.append ( CACert.strings[11]
					+ String.format ( CACert.strings[21],
							this.x509Certificate.getInfo()
									.getNotAfter() ) );
		} catch ( final Exception ex ) {
		}

		builder.append ( CACert.strings[5] );
		builder.append ( this.onTsl.toString() );

		return builder.toString();
	}

	/**
	 * Text for the XML comment written by toXML. It starts with the given index and holds the same
	 * certificate parts as toString, without the trusted-list state; failures drop single parts in
	 * the same way.
	 */
	private String buildInfoString(final int index) {
		final StringBuilder tempBuilder = new StringBuilder();
		tempBuilder.append ( CACert.strings[3] + index + CACert.strings[0] );
		tempBuilder.append ( CACert.strings[2] );
		try {
			tempBuilder.append ( this.x509Certificate.getInfo()
					.getSubject().getFullRFC2253 ( "" ) );
		} catch ( final Exception ex ) {
		}
		tempBuilder.append ( CACert.strings[18] );
		try {
			tempBuilder.append ( this.x509Certificate.getInfo().getIssuer()
					.getFullRFC2253 ( "" ) );
		} catch ( final Exception ex ) {
		}
		tempBuilder.append ( CACert.strings[15] );
		try {
			tempBuilder.append ( this.x509Certificate.getInfo()
					.getSerialNumber().toString ( 16 ) );
		} catch ( final Exception ex ) {
		}
		tempBuilder.append ( CACert.strings[23] );
		try {
			tempBuilder.append ( String
					.format ( CACert.strings[21],
							this.x509Certificate.getInfo()
									.getNotBefore() ) );
			tempBuilder.append ( CACert.strings[22]
					+ String.format ( CACert.strings[21],
							this.x509Certificate.getInfo()
									.getNotAfter() ) );
		} catch ( final Exception ex ) {
		}
		return tempBuilder.toString();
	}

	// String table, decoded when the class is loaded
	private static final String[] strings;
	static {
		// Each table entry is built from a run of len characters. Each character is XORed with key
		// combined with one of seven values chosen by its position modulo 7, and the character
		// after a run gives the next run's length.
		final String[] decoded = new String[26];
		int stringIndex = 0;
		String str = "";
		int offset = str.length();
		int len = 2;
		int start = -1;
		int key = 72;
		boolean lastPart = false;
		while ( true ) {
			start++;
			final char[] carray = str.substring ( start, start + len )
					.toCharArray();
			int keyIndex = 0;
			do {
				int localKey;
				switch ( keyIndex % 7 ) {
				case 0: 
					localKey = 10;
					break;

				case 1: 
					localKey = 2;
					break;

				case 2: 
					localKey = 69;
					break;

				case 3: 
					localKey = 30;
					break;

				case 4: 
					localKey = 109;
					break;

				case 5: 
					localKey = 4;
					break;

				default: 
					localKey = 46;
					break;
				}
				// For example, the character at position 8 has index 8 modulo 7 equal to 1, so it
				// is XORed with key ^ 2.
				carray[keyIndex] = (char) ( carray[keyIndex] ^ ( key ^ localKey ) );
				++keyIndex;
			} while ( keyIndex < carray.length );
			// Entries are interned, so equal strings share one instance.
			decoded[stringIndex++] = ( new String ( carray ) ).intern();
			start += len;
			// A run that ends before the end of the source text means another length character
			// follows.
			if ( start < offset ) {
				len = str.charAt ( start );
				continue;
			}
			if ( lastPart ) {
				break;
			}
			// the second part is decoded with another key
			str = "";
			offset = str.length();
			len = 17;
			start = -1;
			key = 126;
			lastPart = true;
		}
		// The tag fields are assigned only after the whole table is complete, since each one reads
		// from it.
		strings = decoded;
		emptyElementTag = CACert.strings[25];
		CACert.certTag = CACert.strings[4];
		CACert.crlTag = CACert.strings[8];
		CACert.ocspUrlsTag = CACert.strings[6];
		CACert.ocspTag = CACert.strings[20];
	}

	@Override
	public int compareTo(final CACert cacert) {
		// Only the RFC1485 string is compared; certificates whose subject could not be read share
		// the empty default and compare as equal.
		return this.rfc1485.compareTo ( cacert.rfc1485 );
	}

	/**
	 * @return the rfc2253
	 */
	public String getRFC2253() {
		return this.rfc2253;
	}

	/**
	 * @param rfc2253
	 *            the rfc2253 to set
	 */
	public void setRFC2253(final String rfc2253) {
		this.rfc2253 = rfc2253;
	}

}
