/*
 * Wraps one certificate with its DER bytes, a key hash, a display alias and note, and the CRL or
 * cached OCSP data tied to it, so it can be sorted, described and written to or read back from
 * XML. The static factories decode or encode the certificate, fill alias and note from the subject
 * name, compute the hash with publicKeyHash, then attach the revocation data. fromXml gathers
 * child elements and hands them to loadWithInfo. Several branches depend on the shared LocalStore
 * enabled/disabled state, and a static block fills the string table the members index into.
 */
package pl.com.galmelix.localstore;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.ASN1Util;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.tsl.TslCaCertificate;
import pl.com.galmelix.tsl.TslInfo;
import pl.com.galmelix.utils.ByteUtils;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlSettings;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;

public class CertEntry implements Comparable<CertEntry> {

	private org.mozilla.jss.pkix.cert.Certificate certificate = null;
	/**
	 * DER bytes. The loadWith* factories store the caller's array itself, while fromCertificate
	 * stores a fresh encoding; buildXml writes these bytes and digestEncoded hashes them.
	 */
	private byte[] encoded = null;
	/**
	 * Key identifier bytes produced by publicKeyHash.
	 */
	private byte[] hash = null;
	private String alias = "";
	private String note = "";	
	private boolean trusted = false;
	private CrlEntry crlInfo = null;
	private CachedOcspResponse certInfo = null;
	private String subject = null;
	/**
	 * Starts as NOT_CHECKED; isCaCertified resolves it against the TSL and keeps YES once found.
	 */
	private CheckState checkState = CheckState.NOT_CHECKED;
	/**
	 * Filled by isCaCertified when the TSL lookup finds a match.
	 */
	private TslCaCertificate caCert;
	private TslInfo tslInfo;
	
	/**
	 * Returns the stored state unchanged when the store is disabled or no certificate is loaded.
	 * Otherwise, while the state is NOT_CHECKED and config is enabled, it asks LocalStore for a
	 * TSL CA match and stores YES with the matched CA. A miss leaves the state NOT_CHECKED, so the
	 * lookup runs again on the next call.
	 */
	public boolean isCaCertified() {
		if(LocalStore.isDisabled()) {
			return checkState == CheckState.YES;
		}
		if(getCertificate() == null) {
			return checkState == CheckState.YES;
		}
		if(checkState == CheckState.NOT_CHECKED && pl.com.galmelix.settings.Config.isEnabled()) {
			TslCaCertificate ca = LocalStore.isCaCertOnTSL(this);
			if(ca != null) {
				setCheckState(CheckState.YES);
				caCert = ca;
			}
		}
		
		if(checkState == CheckState.YES) {
			return true;
		}
		
		return false;
	}
	
	public void setCheckState(CheckState state) {
		this.checkState = state;
	}

	public TslCaCertificate getCaCert() {
		return caCert;
	}

	public void setCaCert(TslCaCertificate caCert) {
		this.caCert = caCert;
	}

	public TslInfo getTslInfo() {
		return tslInfo;
	}

	public void setTslInfo(TslInfo tslInfo) {
		this.tslInfo = tslInfo;
	}

	
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public CachedOcspResponse getCertInfo() {
		return certInfo;
	}

	public void setCertInfo(CachedOcspResponse certInfo) {
		this.certInfo = certInfo;
	}

	public CrlEntry getCrlInfo() {
		return crlInfo;
	}

	public void setCrlInfo(CrlEntry crlInfo) {
		this.crlInfo = crlInfo;
	}

	/**
	 * With the store enabled, CRL data wins and OCSP is the fallback. When disabled, only the OCSP
	 * response is returned, even if CRL data is set.
	 */
	public ResponseSource getActiveInfo() {
		if(LocalStore.isDisabled()) return certInfo;
		return crlInfo != null ? crlInfo : certInfo;
	}
	
	public boolean isTrusted() {
		return trusted;
	}

	public void setTrusted(boolean trusted) {
		this.trusted = trusted;
	}

	public byte[] getEncoded() {
		return encoded;
	}

	public void setEncoded(byte[] encoded) {
		this.encoded = encoded;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public org.mozilla.jss.pkix.cert.Certificate getCertificate() {
		return certificate;
	}

	public void setCertificate(org.mozilla.jss.pkix.cert.Certificate certificate) {
		this.certificate = certificate;
	}

	public byte[] getHash() {
		return hash;
	}

	public void setHash(byte[] hash) {
		this.hash = hash;
	}

	/**
	 * Element names shared by buildXml and fromXml, assigned from the string table in the static
	 * block.
	 */
	private static String binaryElement, nameElement, listElement, keyElement;

	// falls back to a SHA-1 hash of the public key when the extension is absent
	public static byte[] publicKeyHash(
			org.mozilla.jss.pkix.cert.CertificateInfo primary) throws EngineException {
		// Looks up an extension by the OID held in the string table; the lookup may return null.
		org.mozilla.jss.pkix.cert.Extension extension = primary.getExtension(new OBJECT_IDENTIFIER(strings[11]));
		org.mozilla.jss.asn1.ASN1Value internal = extension;
		if (!LocalStore.isDisabled()) {
			// A certificate without the extension gets a SHA-1 digest of its subject public key
			// bits instead.
			if (extension == null) {
				byte[] publicKey = primary.getSubjectPublicKeyInfo().getSubjectPublicKey().getBits();
				PublicProvider nucleus = new PublicProvider();
				return nucleus.hashMessage(publicKey, SupportedDigestAlgorithm.SHA1);
			}
			// The extension's extnValue wraps a DER OCTET_STRING, which is decoded so that only
			// its inner bytes are returned.
			internal = ASN1Util.decode(org.mozilla.jss.asn1.OCTET_STRING.getTemplate(), extension.getExtnValue().toByteArray());
		}
		return ((org.mozilla.jss.asn1.OCTET_STRING) internal).toByteArray();
	}
	
	/**
	 * Decodes the DER input and keeps that same array as encoded, then takes alias and note from
	 * the subject and attaches the OCSP data. The subject is read without a guard here, whereas
	 * loadWithCrlInfo tolerates a failure.
	 */
	public static CertEntry loadWithCertInfo(byte[] in, CachedOcspResponse details) throws EngineException {
		CertEntry t = new CertEntry();
		t.setCertificate((org.mozilla.jss.pkix.cert.Certificate) ASN1Util.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), in));
		t.setEncoded(in);
		t.setAlias(t.getCertificate().getInfo().getSubject().b()); 
		t.setNote(t.getCertificate().getInfo().getSubject().getRFC1485());
		t.setCertInfo(details);
		t.setHash(publicKeyHash(t.getCertificate().getInfo()));
		return t;  
	}
	
	
	/**
	 * Same steps as loadWithCertInfo, but attaches CRL data and leaves alias and note at their
	 * empty defaults when the subject name cannot be read.
	 */
	public static CertEntry loadWithCrlInfo(byte[] in, CrlEntry e) throws EngineException {
		CertEntry t = new CertEntry();
		t.setCertificate((org.mozilla.jss.pkix.cert.Certificate) ASN1Util.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), in));
		t.setEncoded(in);
		try {
			t.setAlias(t.getCertificate().getInfo().getSubject().b());
			t.setNote(t.getCertificate().getInfo().getSubject().getRFC1485());
		} catch(Exception ignored) {
			// alias and note stay empty when the name cannot be read
		}
		t.setCrlInfo(e);
		t.setHash(publicKeyHash(t.getCertificate().getInfo()));
		return t;
	}
	
	/**
	 * Used by fromXml. Any failure is printed and rethrown as an EngineException carrying the
	 * original cause, even when it already was one.
	 */
	public static CertEntry loadWithInfo(byte[] in, CrlEntry crl, CachedOcspResponse ocsp) throws EngineException {
		try {
			CertEntry t = loadWithCrlInfo(in, crl);
			t.setCertInfo(ocsp);
			return t;
		} catch(Exception e) {
			e.printStackTrace();
			throw new EngineException(e.getMessage(), e);
		}
	}
	
	/**
	 * Builds from an already decoded certificate via fromCertificate, then attaches CRL data.
	 */
	public static CertEntry fromCertificateCrl(org.mozilla.jss.pkix.cert.Certificate certificate, CrlEntry e) throws EngineException {
		CertEntry t = fromCertificate(certificate);
		t.setCrlInfo(e);
		return t;
	}
	
	
	/**
	 * Builds from an already decoded certificate via fromCertificate, then attaches the OCSP data.
	 */
	public static CertEntry fromCertificateInfo(org.mozilla.jss.pkix.cert.Certificate certificate, CachedOcspResponse e) throws EngineException {
		CertEntry t = fromCertificate(certificate);
		t.setCertInfo(e);
		return t;
	}
	
	/**
	 * Re-encodes the certificate to DER for the encoded field instead of keeping input bytes; the
	 * remaining steps match loadWithCertInfo.
	 */
	private static CertEntry fromCertificate(org.mozilla.jss.pkix.cert.Certificate certificate) throws EngineException {
		CertEntry t = new CertEntry();
		t.setCertificate(certificate);
		t.setEncoded(ASN1Util.encode(certificate));
		t.setAlias(t.getCertificate().getInfo().getSubject().b());
		t.setNote(t.getCertificate().getInfo().getSubject().getRFC1485());
		t.setHash(publicKeyHash(t.getCertificate().getInfo()));
		return t;
	}
	
	

	/**
	 * Hex digest of the stored encoded bytes, using the algorithm named in the string table.
	 */
	public String digestEncoded() throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance(strings[16]);
		return ByteUtils.toHex(md.digest(this.getEncoded()));
	}
	
	/**
	 * Unlike digestEncoded, hashes a fresh encoding of the certificate. On any failure it prints
	 * the trace and returns null instead of throwing.
	 */
	public String fingerprint() {
			try {
				MessageDigest md = MessageDigest.getInstance(strings[18]);
				return ByteUtils.toHex(md.digest(ASN1Util.encode(this.getCertificate())));
			} catch(Exception e) {
				e.printStackTrace();
				return null;
			}
	}

	/**
	 * Formats the subject name and the serial number in hexadecimal, using the pattern held in the
	 * string table.
	 */
	public String describe() throws InvalidBERException {
		return String.format(strings[7],
				certificate.getInfo().getSubject().g().toString(),
				certificate.getInfo().getSerialNumber().toString(16));
	}
	
	private static final String[] strings;
	// decodes the string table used by this class
	static {
		// Members read fixed indexes of this table, so the order of the decoded segments sets what
		// each index holds.
		String[] decoded = new String[19];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char segmentLength = '\u0014';
		int position = -1;
		int key = 6;
		boolean lastBlock = false;
		while (true) {
			position++;
			// Each segment's length comes from the char just before it; position++ skips that
			// length char, and the first length is preset.
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 103;
					break;
				case 1:
					mask = 90;
					break;
				case 2:
					mask = 70;
					break;
				case 3:
					mask = 100;
					break;
				case 4:
					mask = 124;
					break;
				case 5:
					mask = 69;
					break;
				default:
					mask = 13;
					break;
				}
				// Each char is XORed with the block key combined with a mask chosen by the char's
				// index modulo seven.
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < dataLength) {
				segmentLength = data.charAt(position);
				continue;
			}
			// After the first block, the state is reset with a new key and a ten-char first
			// segment; the second pass ends the loop.
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			segmentLength = '\n';
			position = -1;
			key = 68;
			lastBlock = true;
		}
		strings = decoded;
		// The element names and emptyValue are fixed slots of the decoded table.
		emptyValue = decoded[5];
		binaryElement = decoded[12];
		nameElement = decoded[17];
		listElement = decoded[0];
		keyElement = decoded[13];
	}
	
	public static final String emptyValue;
	
	/**
	 * Builds the XML comment text: a version line, then subject, issuer, serial in hex and the
	 * validity dates, each after a label from the string table. A field that throws is left out
	 * while its label stays.
	 */
	private String buildDetails(int versionNumber) {
		StringBuilder sb = new StringBuilder();
		
		String versionLine = new StringBuilder(strings[3]).append(versionNumber).append(strings[6]).toString();
		sb.append(versionLine);
		
		
		sb.append(strings[2]);
		
		// each field is left out when it cannot be read
		try {
			sb.append(certificate.getInfo().getSubject().i(""));
		} catch(Exception e) {
		
		}
		
		sb.append(strings[1]);
		
		try {
		sb.append(certificate.getInfo().getIssuer().i(""));
		} catch(Exception e) {
		
		}
		
		
		sb.append(strings[4]);
		
		try {
		sb.append(certificate.getInfo().getSerialNumber().toString(16));
		} catch(Exception e) {
		
		}
		sb.append(strings[9]);
		
		try {
		
		sb.append(String.format(strings[14], certificate.getInfo().getNotBefore()));
		sb.append(new StringBuilder(strings[10]).append(String.format(strings[15], certificate.getInfo().getNotAfter())).toString());
		} catch(Exception e) {
		
		}
		return sb.toString();
	}
	
	/**
	 * Writes a root element, then, with the store enabled, an optional details comment, the Base64
	 * certificate, the CRL label if present and the serialized OCSP response if present. fromXml
	 * reads the same element names back.
	 */
	public byte[] buildXml(String baselineLocation, boolean includeDetails, int versionNumber) throws EngineException {
		boolean b = LocalStore.isDisabled();
		PublicProvider p = new PublicProvider();
		XmlWriter ser = new XmlWriter("", baselineLocation);
		ser.openElement(strings[8], true);
		if(!b) {
			if(includeDetails) {
				ser.writeComment(buildDetails(versionNumber));
			}
			ser.openElement(binaryElement, false);
			ser.writeText(p.binToB64(encoded));
			ser.closeElement(binaryElement);
			if(crlInfo != null) {
				ser.openElement(nameElement, false);
				ser.writeText(crlInfo.getLabel());
				ser.closeElement(nameElement);
			}
		}
		if(!b) {
			if(certInfo != null) {
				ser.openElement(keyElement, false);
				ser.writeText(certInfo.serialize());
				ser.closeElement(keyElement);
			}
			ser.closeElement(strings[5]);
		}
		byte[] output = ser.getOutput();
		// Unless XmlSettings is locked, it sets LocalStore enabled to match the state it had when
		// the call started.
		if(XmlSettings.isLocked()) return output;
		LocalStore.setEnabled(!b);
		return output;
	}
	
	 
	/**
	 * Scans the direct children of the node. Elements matching the binary, name, list and key
	 * names give the Base64 certificate, the note, each list value and the OCSP response, each
	 * read from the element's first child node. A repeated element overwrites the earlier one,
	 * except list items, which pile up.
	 */
	public static CertEntry fromXml(Node node) throws XmlException, EngineException {
		PublicProvider p = new PublicProvider();
		byte[] in = null;
		String note = "";
		String subject = null;
		CachedOcspResponse certInfo = null;
		ArrayList<String> list = new ArrayList<String>();
		NodeList categoryNodes = node.getChildNodes();
		  
		for(int i = 0; i < categoryNodes.getLength(); i++){
			// Text and comment nodes have no local name. buildXml writes the buildDetails text as
			// a comment, so subject ends up holding that text.
			if(categoryNodes.item(i).getLocalName() == null) {
				// a comment node carries the subject
				if(categoryNodes.item(i).getNodeType() == Node.COMMENT_NODE) {
					subject = categoryNodes.item(i).getTextContent();
				}
				continue;
			}
			if(categoryNodes.item(i).getLocalName().equals(binaryElement)) {
				in = p.b64ToBin(XmlSerializer.passThrough(categoryNodes.item(i).getChildNodes().item(0).getNodeValue()));
			}
			if(categoryNodes.item(i).getLocalName().equals(nameElement)) {
				note = XmlSerializer.passThrough(categoryNodes.item(i).getChildNodes().item(0).getNodeValue());
			}
			if(categoryNodes.item(i).getLocalName().equals(listElement)) {
				list.add(XmlSerializer.passThrough(categoryNodes.item(i).getChildNodes().item(0).getNodeValue()));
			}
			
			if(categoryNodes.item(i).getLocalName().equals(keyElement)) {
				String response = XmlSerializer.passThrough(categoryNodes.item(i).getChildNodes().item(0).getNodeValue());
				certInfo = new CachedOcspResponse(response);
			}
		}
		
		// CRL data is always built from the note and the list, even when both are empty.
		CertEntry t = loadWithInfo(in, new CrlEntry(note, list), certInfo);
		if(subject != null) {
			t.setSubject(subject);
		}
		return t;
	}

	/**
	 * Sortowanie listy, uzyskanie odpowiedniego porządku.
	 */
	
	@Override
	public int compareTo(CertEntry another) {
		// Orders by alias using String ordering, which is case-sensitive.
		return this.alias.compareTo(another.alias);
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	private static EngineException wrapException(EngineException e) {
		return e;
	} 
}
