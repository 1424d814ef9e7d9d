/*
 * Wraps one X.509 certificate from the JSS library with its DER bytes, a subject-derived sort key
 * and display name, a key-identifier hash, and optional signer metadata or location. The static
 * factories decode or re-encode the certificate and fill these fields, each computing the hash
 * through extractKeyHash. encodeToXml and fromXml move an entry to and from XML whose element
 * names come from a string table built once at class load. isValid asks LocalStore for a
 * trust-list match on demand and caches a positive answer in checkStatus.
 */
package pl.com.galmelix.localstore;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.ASN1Util;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.settings.Settings2;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.trust.RuntimeFlags;
import pl.com.galmelix.trust.TrustInfo;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class CertificateEntry implements Comparable<CertificateEntry>{
	private org.mozilla.jss.pkix.cert.Certificate certificate = null;
	
	/**
	 * DER encoding of the certificate, kept as given by the caller; it is written base64 into XML
	 * and hashed by getDerDigest.
	 */
	private byte[] derBytes = null;
	
	/**
	 * Key-identifier bytes produced by extractKeyHash.
	 */
	private byte[] encodedBytes = null;
	/**
	 * Holds the subject name in RFC1485 form, not the certificate serial number; compareTo orders
	 * entries by it.
	 */
	private String serial = "";
	private String friendlyName = "";
	private boolean flagged = false;
	private SignerInfo metadata = null;
	private CertLocator extraInfo = null;
	private String alias = null;
	/**
	 * Starts as NOT_CHECKED; isValid or setCheckStatus may move it to YES, which is the only
	 * status isValid accepts.
	 */
	private CheckStatus checkStatus = CheckStatus.NOT_CHECKED;	
	private RuntimeFlags tslCert;
	private TrustInfo issuerInfo;
	
	/**
	 * The self-signed rejection is checked before anything else, so it applies even to an entry
	 * already marked YES. The LocalStore lookup runs only with a certificate, status NOT_CHECKED
	 * and auto-save on. A null lookup leaves the status unchanged, so a later call tries again.
	 */
	public boolean isValid() {
		if (ASN1Utils.isSelfSigned(certificate) && Settings2.isSelfSignedRejected()) return false;
		
		if (certificate != null && checkStatus == CheckStatus.NOT_CHECKED && Settings2.isAutoSave()) {
			RuntimeFlags tslInfo = LocalStore.isCaCertOnTSL(this);
			if (tslInfo != null) {
				checkStatus = CheckStatus.YES;
				tslCert = tslInfo;
			}
		}
		return checkStatus == CheckStatus.YES;
	}
	
	public void setCheckStatus(CheckStatus checkStatus) {
		this.checkStatus = checkStatus;
	}
	
	public RuntimeFlags getTslCert() {
		return tslCert;
	}

	public void setTslCert(RuntimeFlags tslCert) {
		this.tslCert = tslCert;
	}

	public TrustInfo getIssuerInfo() {
		return issuerInfo;
	}

	public void setIssuerInfo(TrustInfo issuerInfo) {
		this.issuerInfo = issuerInfo;
	}
	
	public String getAlias() {
		return alias;
	}
	
	public void setAlias(String alias) {
		this.alias = alias;
	}

	public CertLocator getExtraInfo() {
		return extraInfo;
	}
	
	public void setExtraInfo(CertLocator extraInfo) {
		this.extraInfo = extraInfo;
	}
	
	public SignerInfo getMetadata() {
		return metadata;
	}
	
	public void setMetadata(SignerInfo metadata) {
		this.metadata = metadata;
	}
	
	/**
	 * Prefers the signer metadata; returns the locator only when metadata is null, and null when
	 * both are absent.
	 */
	public CertDetails getDetails() {
		return (metadata != null) ? metadata : extraInfo; 
	}
	
	public boolean isFlagged() {
		return flagged;
	}
	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}
	public byte[] getDerBytes() {
		return derBytes;
	}
	public void setDerBytes(byte[] derBytes) {
		this.derBytes = derBytes;
	}
	
	public String getSerial() {
		return serial;
	}
	public void setSerial(String serial) {
		this.serial = serial;
	}
	public org.mozilla.jss.pkix.cert.Certificate getCertificate() {
		return certificate;
	}
	public void setCertificate(org.mozilla.jss.pkix.cert.Certificate certificate) {
		this.certificate = certificate;
	}
	
	public byte[] getEncodedBytes() {
		return encodedBytes;
	}
	
	public void setEncodedBytes(byte[] encodedBytes) {
		this.encodedBytes = encodedBytes;
	}
	
	/**
	 * Looks up the extension whose OID is in stringTable[5]. If present, its value is decoded as
	 * an OCTET STRING and the inner bytes are returned; if absent, the SHA-1 hash of the subject
	 * public key bits is returned instead.
	 */
	public static byte[] extractKeyHash(org.mozilla.jss.pkix.cert.CertificateInfo conts) throws EngineException {
		org.mozilla.jss.pkix.cert.Extension ki = conts.getExtension(new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(stringTable[5]));
		if (ki == null) {
			// no such extension: fall back to a SHA-1 hash
			return new PublicProvider().hashMessage(conts.getSubjectPublicKeyInfo().getSubjectPublicKey().getBits(), SupportedDigestAlgorithm.SHA1);
		}
		org.mozilla.jss.asn1.ASN1Value enc = ASN1Util.decode(OCTET_STRING.getTemplate(), ki.getExtnValue().toByteArray());
		return ((OCTET_STRING)enc).toByteArray();
	}
	
	/**
	 * Any failure reading the subject propagates here, unlike in fromBytesWithSigner.
	 */
	public static CertificateEntry fromBytesWithInfo(byte[] entryBytes, CertLocator ci) throws EngineException {
		CertificateEntry ce = new CertificateEntry();
		ce.setCertificate((org.mozilla.jss.pkix.cert.Certificate) ASN1Util.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), entryBytes));
		ce.setDerBytes(entryBytes);
		ce.setSerial(ce.getCertificate().getInfo().getSubject().getRFC1485());
		ce.setFriendlyName(ce.getCertificate().getInfo().getSubject().d());
		ce.setExtraInfo(ci);
		ce.setEncodedBytes(extractKeyHash(ce.getCertificate().getInfo()));
		return ce;
	}
	
	public static CertificateEntry fromBytesWithSigner(byte[] entryBytes, SignerInfo si) throws EngineException  {
		CertificateEntry ce = new CertificateEntry();
		ce.setCertificate((org.mozilla.jss.pkix.cert.Certificate) ASN1Util.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), entryBytes));
		ce.setDerBytes(entryBytes);
		try {// failures reading these details are ignored
			ce.setSerial(ce.getCertificate().getInfo().getSubject().getRFC1485());
			ce.setFriendlyName(ce.getCertificate().getInfo().getSubject().d());	
		} catch (Exception e) {}
		// If reading the subject failed above, serial and friendlyName keep their empty defaults,
		// so such entries sort before all others in compareTo.
		ce.setMetadata(si);
		ce.setEncodedBytes(extractKeyHash(ce.getCertificate().getInfo()));
		return ce;
	}
	
	/**
	 * Every exception, including a DER decode failure or null input, is printed and rethrown as
	 * EngineException; the locator is attached only after the signer-based entry is built.
	 */
	public static CertificateEntry fromBytesWithSignerAndInfo(byte[] entryBytes, SignerInfo si, CertLocator ci) throws EngineException {
		try {
			CertificateEntry ce = CertificateEntry.fromBytesWithSigner(entryBytes, si);
			ce.setExtraInfo(ci);
			return ce;
		} catch (Exception e) {
			e.printStackTrace();
			throw new EngineException(e.getMessage(), e);
		}
	}
	
	public static CertificateEntry fromAsn1WithSigner(org.mozilla.jss.pkix.cert.Certificate asn1, SignerInfo si) throws EngineException {
		CertificateEntry ce = fromAsn1(asn1);
		ce.setMetadata(si);
		return ce;
	}
	
	public static CertificateEntry fromAsn1WithInfo(org.mozilla.jss.pkix.cert.Certificate asn1, CertLocator cl) throws EngineException {
		CertificateEntry ce = fromAsn1(asn1);
		ce.setExtraInfo(cl);
		return ce;
	}
	
	/**
	 * The DER bytes are produced by re-encoding the given object; no signer metadata or locator is
	 * set.
	 */
	public static CertificateEntry fromAsn1(org.mozilla.jss.pkix.cert.Certificate asn1) throws EngineException {
		CertificateEntry ce = new CertificateEntry(); 
		ce.setCertificate(asn1);
		ce.setDerBytes(ASN1Util.encode(asn1));		
		ce.setSerial(ce.getCertificate().getInfo().getSubject().getRFC1485());
		ce.setFriendlyName(ce.getCertificate().getInfo().getSubject().d());
		ce.setEncodedBytes(extractKeyHash(ce.getCertificate().getInfo()));
		return ce;
	}
	
	/**
	 * Name of the outer entry element, assigned in the static block.
	 */
	public static final String xmlNamespace;
	private static String elementNameA;
	private static String elementNameB;
	private static String elementNameC;
	private static String elementNameD;
	
	
	/**
	 * Writes the optional index comment, then the base64 DER, the signer signature, and the
	 * location only when extraInfo is set. Each value sits between a prefixed write and a tag
	 * write with the same element name. metadata must be non-null, or the signature line throws
	 * NullPointerException.
	 */
	public byte[] encodeToXml(String node, boolean indexed, int index) throws EngineException {
		PublicProvider pp = new PublicProvider();
		XmlWriter xw = new XmlWriter("", node);
		xw.writePrefixed(stringTable[17],true);
		if(indexed) { //single cert details
			xw.writeComment(describeIndexed(index));
		}
		xw.writePrefixed(elementNameA, false);
		xw.writeEscaped(pp.binToB64(derBytes));
		xw.writeOpenTag(elementNameA);
		
		xw.writePrefixed(elementNameB, false);
		xw.writeEscaped(metadata.getSignature());
		xw.writeOpenTag(elementNameB);
		if(extraInfo != null) {
			xw.writePrefixed(elementNameD, false);
			xw.writeEscaped(extraInfo.getLocation());
			xw.writeOpenTag(elementNameD);
		}
		xw.writeOpenTag(xmlNamespace);
	
		// The output is captured before the LocalStore string table may be replaced below.
		byte[] result = xw.getOutput();
		if(XmlElement.getCurrent() == null) LocalStore.setStringTable(new String[4]);
		return result;
	}
	
	/**
	 * Scans only direct children of entryNode. A repeated certificate, signature or location
	 * element overwrites the earlier one, while policy elements accumulate in document order. If
	 * more than one comment is present, the last one becomes the alias. A missing certificate
	 * element leaves certBytes null, which fromBytesWithSignerAndInfo reports as EngineException;
	 * a missing signature leaves it empty.
	 */
	public static CertificateEntry fromXml(Node entryNode) throws XmlException, EngineException {
		PublicProvider pp = new PublicProvider();
		byte[] certBytes = null;
		String signatureNode = "";
		CertLocator ci = null;
		String aliasNode = null;
		ArrayList<String> policies = new ArrayList<String>();
		NodeList nl = entryNode.getChildNodes();
		for(int i = 0; i < nl.getLength(); i++) { 
			String tagName = nl.item(i).getLocalName();
			if (tagName == null) {
				// nodes without a local name: only comments are read, as the alias
				if (nl.item(i).getNodeType() == Node.COMMENT_NODE) {
					aliasNode = nl.item(i).getTextContent();
				}
			} else {
				tagName = nl.item(i).getLocalName();
				// Each element is expected to have a text child; an empty element makes item(0)
				// null and throws NullPointerException, which is not wrapped.
				if(tagName.equals(elementNameA)) certBytes =  pp.b64ToBin(DomSerializer.identity(nl.item(i).getChildNodes().item(0).getNodeValue()));
				if(nl.item(i).getLocalName().equals(elementNameB)) signatureNode =  DomSerializer.identity(nl.item(i).getChildNodes().item(0).getNodeValue());
				if(nl.item(i).getLocalName().equals(elementNameC)) policies.add(DomSerializer.identity(nl.item(i).getChildNodes().item(0).getNodeValue()));
				if(nl.item(i).getLocalName().equals(elementNameD)) ci = new CertLocator(DomSerializer.identity(nl.item(i).getChildNodes().item(0).getNodeValue()));
			}
		}
		SignerInfo si = new SignerInfo(signatureNode, policies);
		CertificateEntry certEntry = fromBytesWithSignerAndInfo(certBytes, si, ci);
		if(aliasNode != null) certEntry.setAlias(aliasNode);
		return certEntry;
	}

	/**
	 * The result is hex text from toHexString; NoSuchAlgorithmException propagates, whereas
	 * getCertDigest swallows failures.
	 */
	public String getDerDigest() throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance(stringTable[11]);
		String asb64 = ByteArrayUtil.toHexString(md.digest(derBytes));
		return asb64;
	}
	
	/**
	 * Returns null on any failure, after printing the stack trace.
	 */
	public String getCertDigest() {
		try {
			MessageDigest md = MessageDigest.getInstance(stringTable[1]);
			String asb64 = ByteArrayUtil.toHexString(md.digest(certificate.c()));
			return asb64;
		} catch (Exception e) {e.printStackTrace(); return null;}
	}
	
	
	/**
	 * Formats stringTable[18] with two arguments: a subject rendering and the serial number in
	 * hexadecimal.
	 */
	public String describe() throws InvalidBERException {
		StringBuilder description = new StringBuilder();
	     description.append(String.format(stringTable[18],certificate.getInfo().getSubject().h().toString(), certificate.getInfo().getSerialNumber().toString(16)));
	     return description.toString();
	}
	
	@Override
	public String toString() {
		// Each field is read in its own try, so a failing part is skipped and the remaining labels
		// still appear. Both dates share one try, so if notAfter fails, the notBefore text already
		// appended is kept.
		StringBuilder description = new StringBuilder();
		description.append(stringTable[7]);
		try { description.append(certificate.getInfo().getSubject().j(""));} catch (Exception e) {}
		description.append(stringTable[12]);
		try { description.append(certificate.getInfo().getIssuer().j(""));} catch (Exception e) {}	
		description.append(stringTable[6]);
		try { description.append(certificate.getInfo().getSerialNumber().toString(16));} catch (Exception e) {}
		description.append(stringTable[20]);
		try { 
			description.append(String.format(stringTable[15], certificate.getInfo().getNotBefore()));
			description.append(stringTable[8] + String.format(stringTable[3], certificate.getInfo().getNotAfter()));
		} catch (Exception e) {}
		
		description.append(stringTable[22]);
		description.append( checkStatus.toString());
		return description.toString();
	}
	
	//** indexed version of certificate details **//
	private String describeIndexed(int index) {
		StringBuilder description = new StringBuilder();
		description.append(new StringBuilder().append(stringTable[0]).append(index).append(stringTable[13]).toString());
		description.append(stringTable[24]);
		try { description.append(certificate.getInfo().getSubject().j(""));} catch (Exception e) {}
		description.append(stringTable[19]);
		try { description.append(certificate.getInfo().getIssuer().j(""));} catch (Exception e) {}	
		description.append(stringTable[2]);
		try { description.append(certificate.getInfo().getSerialNumber().toString(16));} catch (Exception e) {}
		description.append(stringTable[21]);
		try { 
			description.append(String.format(stringTable[3], certificate.getInfo().getNotBefore()));
			description.append(stringTable[23] + String.format(stringTable[3], certificate.getInfo().getNotAfter()));
		} catch (Exception e) {}
		return description.toString();
	}
		
	
	@Override
	public int compareTo(CertificateEntry o) {
		return this.serial.compareTo(o.serial);
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}
	
	//** decoded string constants used by this class **//
	private static final String[] stringTable;
	// returns the given exception unchanged
	private static EngineException wrapException(EngineException e) {
		return e;
	}
	

	// decodes the string constants from two encoded sources of length-prefixed chunks
	static {
		// Twenty-five slots; count advances by one for each decoded chunk across both sources.
		String[] table = new String[25];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		int chunkLength = 2;
		int pos = -1;
		int key = 53;
		boolean secondPart = false;
		// Each pass takes chunkLength characters, XORs each with key combined with one of seven
		// constants picked by index mod 7, and interns the result. For example, at index 8, i%7 is
		// 1, so the first source XORs with 53^39 = 18. When a source is exhausted, the loop
		// switches once to the second source, with key 107 and first length 3, then stops.
		for (;;) {
			pos++;
			// pos starts at -1 and is pre-incremented, so the first chunk covers indices 0 and 1
			// and index 2 holds the next length.
			char[] enc = encoded.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				enc[i] = (char)(enc[i] ^ (key ^ (i%7 == 0 ?(49) :(i%7 == 1 ?(39) :(i%7 == 2 ?(61) :(i%7 == 3 ?(45) :(i%7 == 4 ?(28) :(i%7 == 5 ?(54) :(12)))))))));
				i++;
			} while (i < enc.length);
			table[count++] = new String(enc).intern();
			pos += chunkLength;
			if (pos < encodedLength) {
				// The character value itself is the next chunk's length; the pos++ at the loop
				// start skips over it.
				chunkLength = encoded.charAt(pos);
				continue;
			}
			if (secondPart) break;
			encoded = "";
			encodedLength = "".length();
			chunkLength = 3;
			pos = -1;
			key = 107;
			secondPart = true;
		}
		// Element names are copied from fixed slots only after both sources are decoded.
		stringTable = table;
		xmlNamespace = stringTable[4];
		elementNameA = stringTable[10];
		elementNameB = stringTable[16];
		elementNameC = stringTable[9];
		elementNameD = stringTable[14];
	} 
}
