package pl.com.galmelix.localstore;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.ASN1Util;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.CertificateUtil;
import pl.com.galmelix.asn1.types.AlgorithmInfo;
import pl.com.galmelix.asn1.types.Identifier;
import pl.com.galmelix.asn1.types.IdentifierContainer;
import pl.com.galmelix.asn1.types.IdentifierList;
import pl.com.galmelix.asn1.types.SignedInfo;
import pl.com.galmelix.app.config.AppSettings;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.pkcs.PkiDumpUtil;
import pl.com.galmelix.trustlist.RevocationSource;
import pl.com.galmelix.trustlist.VerificationContext;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;

/**
 * A representation of a trusted certificate entry in the {@link LocalStore}.
 */
@SuppressWarnings("deprecation")
public class TrustedCertificate implements Comparable<TrustedCertificate> {
	private org.mozilla.jss.pkix.cert.Certificate certificate = null; // jss encoded certificate representation
	private byte[] encoded = null; // standard binary encoded certificate representation
	private byte[] signature = null; // key identifier, see computeKeyIdentifier
	
	private String alias = ""; // store alias
	private String description = ""; // custom description
	private boolean accepted = false; // acceptance flag, not persisted in XML
	private CertificateInfo info = null; // meta-information describing the certificate
	private String name = null; // subject name
	private ArrayList<StoreEntry> chain = new ArrayList<>(); // certificate chain hint lookup
	
	private VerificationContext caProvider; // provider found for this certificate in the trust list
	private RevocationSource revocationProvider; // revocation provider
	
	private String note = null;
	private TrustStatus trustStatus = TrustStatus.NOT_CHECKED;
	
	public boolean isTrusted() {
		org.mozilla.jss.pkix.cert.Certificate cert = getCertificate();

		if (CertificateUtil.isCARoot(cert) && AppSettings.isDirty()) return false;
		
		if (cert != null && trustStatus == TrustStatus.NOT_CHECKED && AppSettings.isEnabled()) {
			VerificationContext p;
			if ((p = LocalStore.getCaCertTSLProvider(this)) != null) {
				trustStatus = TrustStatus.YES;
				caProvider = p;
			}
				
		}
		return trustStatus == TrustStatus.YES;
	}
	
	
	public void setTrustStatus(TrustStatus trustStatus) {
		this.trustStatus = trustStatus;
	}
	
	public VerificationContext getCaProvider() {
		return caProvider;
	}
	
	public void setCaProvider(VerificationContext caProvider) {
		this.caProvider = caProvider;
	}
	
	public RevocationSource getRevocationProvider() {
		return revocationProvider;
	}
	
	public void setRevocationProvider(RevocationSource revocationProvider) {
		this.revocationProvider = revocationProvider;
	}
	
	public String getNote() {
		return note;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	
	public String readSubjectName(org.mozilla.jss.pkix.cert.Certificate cert) {
		String subjectName = getSubjectName();
		if (subjectName == null) {
			org.mozilla.jss.pkix.cert.Extension ext = cert.getInfo().getExtension(
				new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(decodedStrings[13])
			);
			
			if (ext == null) {
				return null;
			}
			List<String> stringValues = PkiDumpUtil.getStringValues(ext);
			if (stringValues.isEmpty()) {
				return null;
			}
			
			String cname = stringValues.get(0);
			if (cname == null) {
				return null;
			}
			this.setSubjectName(cname);
			return cname;
		}
		return subjectName;
	}
	
	/**
	 * Gets a reference to the {@link StoreEntry} including this certificate.
	 * @param list - list of available entries to search.
	 * @return {@link StoreEntry} object that represent one of certificates from
	 * hierarchy of the certificate. If there are many StoreEntry references
	 * only the latest (newer signature time) certificate's StoreEntry will be returned. 
	 *
	 */
	public StoreEntry findMatchingEntry(org.mozilla.jss.pkix.cert.Certificate cert, List<StoreEntry> list) {
		StoreEntry toBeReturned = TrustedCertificate.selectLatestEntry(cert, certificate, chain);
		
		if (toBeReturned == null && list != null) {
			toBeReturned = TrustedCertificate.selectLatestEntry(cert, certificate, list);
		}
		
		return toBeReturned;
	}
	
	private static StoreEntry selectLatestEntry(
		org.mozilla.jss.pkix.cert.Certificate cert,
		org.mozilla.jss.pkix.cert.Certificate certificate, List<StoreEntry> list) {
		StoreEntry toBeReturned = null;
		
		for (StoreEntry e : list) {
			SignedInfo eSigned = e.getSignedInfo();
			
			if(eSigned == null) {
				continue;
			}
			
			eSigned = e.getSignedInfo();
			
			AlgorithmInfo eSignatureInfo = eSigned.getAlgorithmInfo();
			org.mozilla.jss.asn1.ASN1Value eSignatureType = eSignatureInfo.getAlgorithm();
			
			// only entries whose parameters carry an identifier list are searched
			if (!((org.mozilla.jss.asn1.OBJECT_IDENTIFIER) eSignatureType).equals(AlgorithmInfo.IDENTIFIERS_OID)) {
				continue;
			}

			IdentifierList extensionEidAsn1;
			
			try {
				org.mozilla.jss.asn1.ASN1Value eSignature = ASN1Util.readFully(IdentifierContainer.getTemplate(), new ByteArrayInputStream(eSignatureInfo.getParameters().a_4()));
				IdentifierContainer eidAsn1 = (IdentifierContainer) eSignature;
				if (eidAsn1 == null) {
					return null;
				}
				if (eidAsn1.getIdentifiers() == null) {
					return null;
				}
				extensionEidAsn1 = eidAsn1.getIdentifiers();
			} catch (Exception e1) {
				return null;
			}
			
			for (int i = 0; i < extensionEidAsn1.size(); i++) {
				Identifier extension = extensionEidAsn1.get(i).getIdentifier();
				Identifier iSignatureCertBuf = CertificateUtil.computeIdentifier(cert, extension.getType(), certificate);
				
				boolean areEqual = CertificateUtil.matches(extension, iSignatureCertBuf);
				
				if (areEqual) {
					if (toBeReturned == null) {
						toBeReturned = e;
						continue;
					}
					
					// entries without a time are not compared
					if (toBeReturned.getSigningTime() == null || e.getSigningTime() == null) {
						continue;
					}
					
					GeneralizedTime latest = toBeReturned.getSigningTime();
					if (latest.toDate().before(e.getSigningTime().a_4())) {
						toBeReturned = e;
					}
				}
			}
		}
		return toBeReturned;
	}
	
	/**
	 * Assigns a chain to a certificate record.
	 * @param chain list of {@link StoreEntry} objects used as a chain hint.
	 */
	private void setChain(ArrayList<StoreEntry> chain) {
		this.chain = chain;
	}
	
	/**
	 * Gets a certificate meta-information.
	 */
	public CertificateInfo getInfo() {
		return info;
	}
	
	/**
	 * Sets a certificate meta-information.
	 */
	public void setInfo(CertificateInfo info) {
		this.info = info;
	}
	
	/**
	 * Gets a certificate subject name.
	 */
	public synchronized String getSubjectName() {
		return name;
	}
	
	/**
	 * Sets a certificate subject name.
	 */
	public synchronized void setSubjectName(String name) {
		this.name = name;
	}
	
	/**
	 * Gets a reference to the {@link StoreEntry} including this certificate.
	 * @param list - list of available entries to search.
	 */
	public EntryResult lookupEntry(org.mozilla.jss.pkix.cert.Certificate cert, List<StoreEntry> list) {
		if (this.info != null) {
			return info;
		}
		
		return findMatchingEntry(cert, list);
	}
	
	public boolean getAccepted() {
		return accepted;
	}
	
	public void setAccepted(boolean accepted) {
		this.accepted = accepted;
	}
	
	/**
	 * Gets a DER-encoded certificate.
	 */
	public byte[] getEncoded() {
		return encoded;
	}
	
	/**
	 * Sets a DER-encoded certificate.
	 */
	public void setEncoded(byte[] encoded) {
		this.encoded = encoded;
	}
	
	/**
	 * Gets an assigned alias.
	 */
	public String getAlias() {
		return alias;
	}
	
	/**
	 * Sets an alias for a certificate.
	 */
	public void setAlias(String alias) {
		this.alias = alias;
	}
	
	/**
	 * Gets a {@link org.mozilla.jss.d.a.a} representation of the certificate. Doesn't do parsing.
	 */
	public org.mozilla.jss.pkix.cert.Certificate getCertificate() {
		return certificate;
	}
	
	/**
	 * Assigns a {@link org.mozilla.jss.d.a.a} certificate to this wrapper.
	 */
	public void setCertificate(org.mozilla.jss.pkix.cert.Certificate certificate) {
		this.certificate = certificate;
	}
	
	/**
	 * Gets a non unique signature.
	 */
	public byte[] getSignature() {
		return signature;
	}
	
	/**
	 * Sets a non unique signature.
	 */
	public void setSignature(byte[] signature) {
		this.signature = signature;
	}
	
	/**
	 * Static builders
	 */

	/**
	 * Computes a small "signature" for a certificate. Uses extended informations
	 * or falls back to SHA-1 if not available.
	 */
	public static byte[] computeKeyIdentifier(org.mozilla.jss.pkix.cert.CertificateInfo certificateInfo) throws EngineException {
		org.mozilla.jss.asn1.ASN1Value keyIdentifier = null;
		
		org.mozilla.jss.pkix.cert.Extension identifierFromExtension = certificateInfo.getExtension(new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(decodedStrings[6]));
		if(identifierFromExtension != null) {
			keyIdentifier = ASN1Util.decode(OCTET_STRING.getTemplate(), identifierFromExtension.getExtnValue().toByteArray());
			return ((OCTET_STRING)keyIdentifier).toByteArray();
		}
		
		byte[] identifier = certificateInfo.getSubjectPublicKeyInfo().getSubjectPublicKey().getBits();
		PublicProvider provider = new PublicProvider();
		
		return provider.hashMessage(identifier, SupportedDigestAlgorithm.SHA1);
	}
	
	/**
	 * Builds a certificate object from an encoded certificate and chain.
	 */
	public static TrustedCertificate parseWithChain(byte[] encoded, ArrayList<StoreEntry> chain) throws EngineException {
		TrustedCertificate cert = new TrustedCertificate();
		
		cert.setCertificate((org.mozilla.jss.pkix.cert.Certificate) ASN1Util.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), encoded));
		cert.setEncoded(encoded);
		cert.setAlias(cert.getCertificate().getInfo().getSubject().getRFC1485());
		cert.setDescription(cert.getCertificate().getInfo().getSubject().getRFC1485());
		
		cert.setChain(chain);
		cert.setSignature(computeKeyIdentifier(cert.getCertificate().getInfo()));
		return cert;
	}
	
	/**
	 * Builds a certificate object from an encoded certificate and meta-informations.
	 */
	public static TrustedCertificate parseWithInfo(byte[] encoded, CertificateInfo info) throws EngineException {
		TrustedCertificate cert = new TrustedCertificate();
		
		cert.setCertificate((org.mozilla.jss.pkix.cert.Certificate) ASN1Util.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), encoded));
		cert.setEncoded(encoded);
		
		try {
			cert.setAlias(cert.getCertificate().getInfo().getSubject().getRFC1485());
			cert.setDescription(cert.getCertificate().getInfo().getSubject().getRFC1485());
		} catch (Exception e) {
			/* fail silently */
		}
		
		cert.setInfo(info);
		cert.setSignature(computeKeyIdentifier(cert.getCertificate().getInfo()));
		return cert;
	}
	
	/**
	 * Builds a certificate object from an encoded certificate, meta-informations and
	 * subject name.
	 */
	public static TrustedCertificate parseWithInfoAndName(byte[] encoded, CertificateInfo info, String name) throws EngineException {
		try {
			TrustedCertificate cert = TrustedCertificate.parseWithInfo(encoded, info);
			cert.setSubjectName(name);
			return cert;
		} catch (Exception e) {
			e.printStackTrace();
			throw new EngineException(e.getMessage(), e);
		}
	}
	
	/**
	 * Builds a certificate object from a {@link org.mozilla.jss.d.a.a} and meta-informations.
	 */
	public static TrustedCertificate fromCertificateWithInfo(org.mozilla.jss.pkix.cert.Certificate cert, CertificateInfo info) throws EngineException {
		TrustedCertificate trusted = TrustedCertificate.fromCertificate(cert);
		trusted.setInfo(info);
		return trusted;
	}
	
	/**
	 * Builds a certificate object from a {@link org.mozilla.jss.d.a.a} and chain hint.
	 */
	public static TrustedCertificate fromCertificateWithChain(org.mozilla.jss.pkix.cert.Certificate cert, ArrayList<StoreEntry> chain) throws EngineException {
		TrustedCertificate trusted = TrustedCertificate.fromCertificate(cert);
		trusted.setChain(chain);
		return trusted;
	}
	
	/**
	 * Builds a certificate object from a {@link org.mozilla.jss.d.a.a}, chain hint and meta-informations.
	 */
	public static TrustedCertificate fromCertificateWithInfoAndChain(org.mozilla.jss.pkix.cert.Certificate cert, CertificateInfo info, ArrayList<StoreEntry> chain) throws EngineException {
		TrustedCertificate trusted = TrustedCertificate.fromCertificate(cert);
		trusted.setInfo(info);
		trusted.setChain(chain);
		return trusted;
	}
	
	/**
	 * Builds a certificate object from a {@link org.mozilla.jss.d.a.a}.
	 */
	private static TrustedCertificate fromCertificate(org.mozilla.jss.pkix.cert.Certificate cert) throws EngineException {
		TrustedCertificate trusted = new TrustedCertificate();
		trusted.setCertificate(cert);
		
		trusted.setEncoded(ASN1Util.encode(cert));
		trusted.setAlias(trusted.getCertificate().getInfo().getSubject().getRFC1485());
		trusted.setDescription(trusted.getCertificate().getInfo().getSubject().getRFC1485());
		
		trusted.setSignature(TrustedCertificate.computeKeyIdentifier(trusted.getCertificate().getInfo()));
		return trusted;
	}
	
	/**
	 * Creates a wrapper {@link TrustedCertificate} object from a {@link org.mozilla.jss.d.a.a},
	 * including its signature computed by {@link #computeKeyIdentifier(org.mozilla.jss.d.a.c)}.
	 */
	public static TrustedCertificate wrapCertificate(org.mozilla.jss.pkix.cert.Certificate cert) throws EngineException {
		return TrustedCertificate.fromCertificate(cert);
	}
	
	/**
	 * XML handing
	 */
	
	public byte[] toXmlBytes(String encoding, boolean details, int index) throws EngineException {
		PublicProvider provider = new PublicProvider();
		
		XmlWriter writer = new XmlWriter("", encoding);
		
		writer.startElement(rootTag, true);
		
		if (details) {
			writer.writeComment(buildDetails(index)); // details written as a comment
		}
		
		writer.startElement(certificateTag, false);
		writer.writeText(provider.binToB64(encoded)); // encoded certificate in base64
		writer.endElement(certificateTag);
		
		writer.startElement(subjectTag, false);
		writer.writeText(info.getName());
		writer.endElement(subjectTag);
		
		if (name != null) {
			writer.startElement(providerTag, false);
			writer.writeText(name);
			writer.endElement(providerTag);
		}
		
		writer.endElement(placeholder);
		
		return writer.getOutput();
	}
	
	public static TrustedCertificate parseXml(Node node) throws XmlException, EngineException {
		PublicProvider provider = new PublicProvider();
		
		byte[] binary = null;
		String certName = "";
		String subject = null;
		String note = null;
		ArrayList<String> chain = new ArrayList<String>();
	
		
		NodeList list1 = node.getChildNodes();
		
		for (int i = 0; i < list1.getLength(); i++) {
			if (list1.item(i).getLocalName() == null) {
				if (list1.item(i).getNodeType() == Node.COMMENT_NODE) {
					note = list1.item(i).getTextContent();
				}
				continue;
			}
			
			if (list1.item(i).getLocalName().equals(certificateTag)) {
				binary = provider.b64ToBin(XmlSerializer.passThrough(list1.item(i).getChildNodes().item(0).getNodeValue()));
			}
			
			if (list1.item(i).getLocalName().equals(subjectTag)) {
				certName = XmlSerializer.passThrough(list1.item(i).getChildNodes().item(0).getNodeValue());
			}
			
			if (list1.item(i).getLocalName().equals(chainTag)) {
				chain.add(XmlSerializer.passThrough(list1.item(i).getChildNodes().item(0).getNodeValue()));
			}
			
			if (list1.item(i).getLocalName().equals(providerTag)) {
				subject = XmlSerializer.passThrough(list1.item(i).getChildNodes().item(0).getNodeValue());
			}
		}
		
		TrustedCertificate trustedCert = TrustedCertificate.parseWithInfoAndName(
			binary, new CertificateInfo(certName, chain), subject
		);
		
		if (note != null) {
			trustedCert.setNote(note);
		}
		
		return trustedCert;
	}
	
	/**
	 * Gets a hex fingerprint of the encoded certificate.
	 */
	public String getEncodedFingerprint() throws NoSuchAlgorithmException {
		return ByteArrayUtil.toHexString(MessageDigest.getInstance(encodedHashAlgorithm).digest(encoded));
	}
	
	/**
	 * Gets a hex fingerprint of the certificate.
	 */
	public String getFingerprint() {
		try {
			return ByteArrayUtil.toHexString(MessageDigest.getInstance(hashAlgorithm).digest(certificate.c()));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Describes the certificate with its serial number in hex.
	 */
	public String describe() throws InvalidBERException {
		return String.format(
			describeFormat,
			certificate.getInfo().getSubject().h().toString(),
			certificate.getInfo().getSerialNumber().toString(16)
		);
	}
	
	/**
	 * Generates a detailed description (DN, serial, validity etc.).
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append(summarySubject);
		try {
			sb.append(certificate.getInfo().getSubject().j(""));
		} catch (Exception e) {
			/* fallthrough */
		}
		
		sb.append(summaryIssuer);
		try {
			sb.append (certificate.getInfo().getIssuer().j(""));
		} catch (Exception e) {
			/* fallthrough */
		}
		
		sb.append(summarySerial);
		try {
			sb.append(certificate.getInfo().getSerialNumber().toString(16));
		} catch (Exception e) {
			/* fallthrough */
		}
		
		sb.append(summaryValidity);
		
		try {
			sb.append(String.format(summaryDateFormat, certificate.getInfo().getNotBefore()));
			sb.append(summaryDateSep+String.format(datePrintFormat, certificate.getInfo().getNotAfter()));
		} catch (Exception e) {
			/* fallthrough */
		}
		
		sb.append(trustStatusLabel);
		sb.append(trustStatus.toString());
		
		return sb.toString();
	}
	
	private String buildDetails(int index) {
		StringBuilder sb = new StringBuilder();
		sb.append(detailsBegin + index + detailsEnd);
		sb.append(detailsSubject);
		try {
			sb.append(certificate.getInfo().getSubject().j(""));
		} catch (Exception e) {
			/* fallthrough */
		}
		
		sb.append(detailsIssuer);
		try {
			sb.append(certificate.getInfo().getIssuer().j(""));
		} catch (Exception e) {
			/* fallthrough */
		}
		
		sb.append(detailsSerial);
		try {
			sb.append(certificate.getInfo().getSerialNumber().toString(16));
		} catch (Exception e) {
			/* fallthrough */
		}
		
		sb.append(detailsValidity);
		
		try {
			sb.append(String.format(datePrintFormat, certificate.getInfo().getNotBefore()));
			sb.append(dateSep+String.format(datePrintFormat, certificate.getInfo().getNotAfter()));
		} catch (Exception e) {
			/* fallthrough */
		}
		
		return sb.toString();
	}

	/**
	 * Gets a certificate {@link #description}.
	 */
	public String getDescription() {
		return this.description;
	}
	
	/**
	 * Sets a certificate {@link #description}.
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	@Override
	public int compareTo(TrustedCertificate other) {
		// natural ordering by alias
		return alias.compareTo(other.alias);
	}
	
	//@formatter:off
	private static final String[] decodedStrings;
	
	// strings are kept encoded in chunks and decoded when the class is initialized
	static {
		String[] strings = new String[26];
		int count = 0;
		String encodedStrings = "";
		int encodedLength = "".length();
		char chunkLength = '\n';
		int position = -1;
		int key = 99;
		boolean secondPart = false;
		while (true) {
			position++;
			strings[count++] = decode(encodedStrings.substring(position, position + chunkLength), key);
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encodedStrings.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			encodedStrings = "";
			encodedLength = "".length();
			chunkLength = '\f';
			position = -1;
			key = 19;
		}
		decodedStrings = strings;
	}
	
	public static final String placeholder = decodedStrings[11];
	private static final String rootTag = decodedStrings[2];
	private static final String certificateTag = decodedStrings[17];
	private static final String subjectTag = decodedStrings[0];
	private static final String chainTag = decodedStrings[14];
	private static final String providerTag = decodedStrings[19];
	
	private static final String detailsBegin = decodedStrings[21];
	private static final String detailsEnd = decodedStrings[25];
	private static final String detailsSubject = decodedStrings[7];
	private static final String detailsIssuer = decodedStrings[3];
	private static final String detailsSerial = decodedStrings[18];
	private static final String detailsValidity = decodedStrings[20];
	private static final String datePrintFormat = decodedStrings[23];
	private static final String dateSep = decodedStrings[12];
	
	private static final String summarySubject = decodedStrings[15];
	private static final String summaryIssuer = decodedStrings[10];
	private static final String summarySerial = decodedStrings[22];
	private static final String summaryValidity = decodedStrings[24];
	private static final String summaryDateFormat = decodedStrings[5];
	private static final String summaryDateSep = decodedStrings[16];
	private static final String trustStatusLabel = decodedStrings[4];
	
	private static final String describeFormat = decodedStrings[1];
	
	private static final String hashAlgorithm = decodedStrings[8];
	private static final String encodedHashAlgorithm = decodedStrings[9];
	//@formatter:on

	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 43;
					break;
				case 1:
					mask = 7;
					break;
				case 2:
					mask = 1;
					break;
				case 3:
					mask = 65;
					break;
				case 4:
					mask = 75;
					break;
				case 5:
					mask = 43;
					break;
				default:
					mask = 119;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
