/*
 * Holds one certificate together with its DER bytes, an alias and description taken from its
 * subject, a key identifier, an optional revocation list and a list of OCSP entries, and converts
 * it to and from an XML form. The factories decode or encode the certificate, fill in the alias
 * and description, and compute the key identifier with computeHash. fromXml reads the elements
 * that serialize writes and rebuilds the object through fromEncodedWithLabel. Trust, name and
 * issuer lookups store their results in checkStatus, trustProvider and label. Many lookup, factory
 * and XML methods first call LocalStore.getKeys() and follow their full path only when it returns
 * null.
 */
package pl.com.galmelix.localstore;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.certreport.SignatureUtil;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.ocsp.OcspUtil;
import pl.com.galmelix.asn1.structures.CertificateEntry;
import pl.com.galmelix.asn1.structures.DecodedEntry;
import pl.com.galmelix.asn1.structures.NameValuePair;
import pl.com.galmelix.ocsp.asn1.ResponseData;
import pl.com.galmelix.ocsp.asn1.ResponseEntry;
import pl.com.galmelix.settings.app.AppSettings;
import pl.com.galmelix.trust.Entry;
import pl.com.galmelix.trust.TrustValidator;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;

public class StoredCertificate implements Comparable<StoredCertificate> {
	/**
	 * Element names shared by serialize and fromXml, assigned from fixed slots of stringTable in
	 * the static initializer.
	 */
	private static String certTag, nameTag, extensionTag, valueTag;

	private org.mozilla.jss.pkix.cert.Certificate certificate = null;
	private byte[] encodedBytes = null;
	/**
	 * Key identifier bytes from computeHash; every factory method sets it.
	 */
	private byte[] rawData = null;
	private String alias = "";
	private String description = "";
	private boolean selected = false;
	private RevocationList storeEntry = null;
	private String label = null;
	/**
	 * OCSP entries that findIssuer searches first; it starts empty and setChain replaces it rather
	 * than adding to it.
	 */
	private List<OcspEntry> chain = new ArrayList<OcspEntry>();
	private String subjectName = null;
	/**
	 * Cached trust result; isTrusted only ever moves it from NOT_CHECKED to YES, and any other
	 * value comes through setCheckStatus.
	 */
	private TrustLevel checkStatus = TrustLevel.NOT_CHECKED;
	private Entry trustProvider;
	private TrustValidator validator;
	public static final String nullPlaceholder;
	private static final String[] stringTable;
	static {
		// Decodes the obfuscated string table.
		String[] strings = new String[26];
		int stringIndex = 0;
		String raw = "";
		int rawLength = raw.length();
		int chunkLength = 13;
		int offset = -1;
		int seed = 63;
		boolean lastPart = false;

		// Each pass cuts the raw text into chunks and XORs every character with seed ^ mask, where
		// mask cycles through seven fixed values by position in the chunk. The character right
		// after a chunk gives the next chunk's length, which is why offset is advanced by one more
		// at the top of the loop. When the first pass runs out, a second pass starts with its own
		// text, first length 7 and seed 50, and lastPart stops the loop after it.
		while (true) {
			offset++;
			char[] blocks = raw.substring(offset, offset + chunkLength).toCharArray();
			int inner = 0;

			do {
				int mask;

				switch (inner % 7) {
				case 0:
					mask = 97;
					break;
				case 1:
					mask = 14;
					break;
				case 2:
					mask = 77;
					break;
				case 3:
					mask = 63;
					break;
				case 4:
					mask = 119;
					break;
				case 5:
					mask = 92;
					break;
				default:
					mask = 62;
					break;
				}

				blocks[inner] = (char) (blocks[inner] ^ (seed ^ mask));
				inner++;
			} while (inner < blocks.length);

			strings[stringIndex++] = new String(blocks).intern();
			offset += chunkLength;

			if (offset < rawLength) {
				chunkLength = raw.charAt(offset);
				continue;
			}

			if (lastPart) {
				break;
			}

			raw = "";
			rawLength = raw.length();
			chunkLength = 7;
			offset = -1;
			seed = 50;
			lastPart = true;
		}

		// The named fields read fixed slots, so the order in which chunks are produced decides
		// their values.
		stringTable = strings;
		nullPlaceholder = stringTable[12];
		certTag = stringTable[6];
		nameTag = stringTable[5];
		extensionTag = stringTable[2];
		valueTag = stringTable[16];
	}

	/**
	 * With keys null, a certificate that OcspUtil reports as restricted is refused while
	 * AppSettings.isPaused() is true, before any cached status is consulted.
	 */
	public boolean isTrusted() {
		XmlElement[] keys = LocalStore.getKeys();
		org.mozilla.jss.pkix.cert.Certificate cert = getCertificate();

		if (keys == null) {
			if (OcspUtil.isRestricted(cert)) {
				boolean appRestarted = AppSettings.isPaused();

				if (appRestarted) {
					return false;
				}
			}

			cert = getCertificate();
		}

		if (cert != null) {
			if (keys != null) {
				return checkStatus == TrustLevel.NOT_CHECKED;
			}

			// The authority lookup runs only while the status is still NOT_CHECKED. A successful
			// lookup is cached as YES along with its provider, so later calls skip it, while a
			// failed one leaves NOT_CHECKED and is retried on the next call.
			if (checkStatus == TrustLevel.NOT_CHECKED && AppSettings.isAutoSave()) {
				Entry authority = LocalStore.getCaCertTSLProvider(this);
				if (authority != null) {
					checkStatus = TrustLevel.YES;
					trustProvider = authority;
				}
			}
		}

		return checkStatus == TrustLevel.YES;
	}

	public void setCheckStatus(TrustLevel status) {
		checkStatus = status;
	}

	public Entry getTrustProvider() {
		return trustProvider;
	}

	public void setTrustProvider(Entry trustProvider) {
		this.trustProvider = trustProvider;
	}

	public TrustValidator getValidator() {
		return validator;
	}

	public void setValidator(TrustValidator validator) {
		this.validator = validator;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	/**
	 * Returns the cached label when there is one; otherwise it takes the first name from a
	 * certificate extension and caches it.
	 */
	public String resolveName(org.mozilla.jss.pkix.cert.Certificate certificate) {
		XmlElement[] keys = LocalStore.getKeys();
		String result = getLabel();

		if (keys == null) {
			if (result != null) {
				return result;
			}

			// Reads the extension from the certificate passed in, not from this.certificate.
			org.mozilla.jss.pkix.cert.Extension value = certificate.getInfo().getExtension(new OBJECT_IDENTIFIER(stringTable[18]));

			if (value == null) {
				return null;
			}

			List<String> names = SignatureUtil.extractCertNames(value);

			if (names.isEmpty()) {
				return null;
			}

			// Only the first extracted name is kept, and setLabel stores it so the next call
			// returns it without reading the extension again.
			result = names.get(0);

			if (result == null) {
				return null;
			}

			setLabel(result);
		}

		return result;
	}

	/**
	 * Searches this object's own chain first and consults additionalIssuers only when that search
	 * yields nothing. The certificate argument is the subject and this.certificate is used as its
	 * issuer.
	 */
	public OcspEntry findIssuer(org.mozilla.jss.pkix.cert.Certificate certificate, List<OcspEntry> additionalIssuers) {
		XmlElement[] keys = LocalStore.getKeys();
		OcspEntry result = findMatchingIssuer(certificate, this.certificate, chain);

		if (keys == null) {
			if (result == null) {
				if (additionalIssuers != null) {
					result = findMatchingIssuer(certificate, this.certificate, additionalIssuers);
				}
			}
		}

		return result;
	}

	/**
	 * Of all entries whose decoded response contains an item matching the subject and issuer,
	 * returns the one with the latest time. Example: matches A at 10:00 then B at 11:00 give B. If
	 * A has no time, A is kept, because a null time on either side never replaces the current
	 * pick.
	 */
	private static OcspEntry findMatchingIssuer(org.mozilla.jss.pkix.cert.Certificate certificate, org.mozilla.jss.pkix.cert.Certificate issuerCertificate,
			List<OcspEntry> entries) {
		XmlElement[] keys = LocalStore.getKeys();
		OcspEntry latest = null;
		Iterator<OcspEntry> iterator = entries.iterator();

		while (iterator.hasNext()) {
			OcspEntry entry = iterator.next();

			if (keys != null) {
				return entry;
			}

			DecodedEntry decodedEntry = entry.getResponse();

			if (decodedEntry == null)
				continue;

			NameValuePair nvPair = decodedEntry.getPair();

			// Only pairs named NameValuePair.VALUE_TYPE carry a parseable response; all other
			// pairs are skipped.
			if (!nvPair.getName().equals(NameValuePair.VALUE_TYPE))
				continue;

			ResponseData ocspRequest;

			try {
				ResponseEntry asnEntry = (ResponseEntry) ASN1Util.readFully(ResponseEntry.getTemplate(),
						new ByteArrayInputStream(nvPair.getValue().toByteArray()));

				if (asnEntry == null) {
					return null;
				}

				ocspRequest = asnEntry.getData();

				if (ocspRequest == null) {
					return null;
				}
			} catch (Exception e) {
				return null;
			}

			for (int trustCheck = 0; trustCheck < ocspRequest.size(); trustCheck++) {
				CertificateEntry certChain = ocspRequest.get(trustCheck).getCertificateEntry();
				// Rebuilds the certificate entry with the hash algorithm used by this response
				// item, so OcspUtil.matches compares values made with the same algorithm.
				CertificateEntry certificateFromChain = OcspUtil.createCertificateEntry(certificate, certChain.getHashAlgorithm(),
						issuerCertificate);

				if (!OcspUtil.matches(certChain, certificateFromChain)) {
					continue;
				}

				if (latest == null) {
					latest = entry;
					continue;
				}

				if (latest.getTime() == null) {
					continue;
				}

				if (entry.getTime() == null) {
					continue;
				}

				if (latest.getTime().a_4().before(entry.getTime().a_4())) {
					latest = entry;
				}
			}
		}

		return latest;
	}

	private void setChain(List<OcspEntry> chain2) {
		chain = chain2;
	}

	public RevocationList getStoreEntry() {
		return storeEntry;
	}

	public void setStoreEntry(RevocationList storeEntry) {
		this.storeEntry = storeEntry;
	}

	public synchronized String getLabel() {
		return label;
	}

	public synchronized void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Prefers the stored revocation list when it has data or at least one value; otherwise it
	 * falls back to the issuer search. Both return types are therefore RevocationInfo.
	 */
	public RevocationInfo resolveEntry(org.mozilla.jss.pkix.cert.Certificate issuer, List<OcspEntry> additionalIssuers) {
		XmlElement[] keys = LocalStore.getKeys();

		if (keys == null) {
			if (storeEntry != null) {
				if (storeEntry.getData() != null) {
					return storeEntry;
				}

				if (!storeEntry.getValues().isEmpty()) {
					return storeEntry;
				}
			}
		}

		return findIssuer(issuer, additionalIssuers);

	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public byte[] getEncodedBytes() {
		return encodedBytes;
	}

	public void setEncodedBytes(byte[] encodedBytes) {
		this.encodedBytes = encodedBytes;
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

	public byte[] getRawData() {
		return rawData;
	}

	public void setRawData(byte[] data) {
		rawData = data;
	}

	/**
	 * Returns the key identifier from the extension named by stringTable[8] when the certificate
	 * has it. Otherwise it returns the SHA-1 digest of the subject public key bits, which is
	 * always 20 bytes.
	 */
	public static byte[] computeHash(org.mozilla.jss.pkix.cert.CertificateInfo cert) throws EngineException {
		org.mozilla.jss.pkix.cert.Extension element = cert.getExtension(new OBJECT_IDENTIFIER(stringTable[8]));
		ASN1Value keyIdentifierCandidate = null;
		XmlElement[] keys = LocalStore.getKeys();

		keyIdentifierCandidate = element;

		if (keys == null) {
			if (keyIdentifierCandidate == null) {
				byte[] input = cert.getSubjectPublicKeyInfo().getSubjectPublicKey().getBits();

				return (new PublicProvider()).hashMessage(input, SupportedDigestAlgorithm.SHA1);
			}

			// The extension value is itself a DER OCTET STRING, so it is decoded once more to
			// obtain the raw identifier bytes.
			keyIdentifierCandidate = ASN1Util.decode(OCTET_STRING.getTemplate(),
					element.getExtnValue().toByteArray());
		}

		byte[] keyIdentifier = ((OCTET_STRING) keyIdentifierCandidate).toByteArray();

		return keyIdentifier;

	}

	/**
	 * Unlike fromEncoded, an exception while reading the subject propagates here instead of being
	 * ignored.
	 */
	public static StoredCertificate fromEncodedWithChain(byte[] data, List<OcspEntry> chain) throws EngineException {
		StoredCertificate result = new StoredCertificate();

		result.setCertificate((org.mozilla.jss.pkix.cert.Certificate) ASN1Util.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), data));
		result.setEncodedBytes(data);
		result.setAlias(result.getCertificate().getInfo().getSubject().getRFC1485());
		result.setDescription(result.getCertificate().getInfo().getSubject().d());
		result.setChain(chain);
		result.setRawData(computeHash(result.getCertificate().getInfo()));

		return result;
	}

	public static StoredCertificate fromEncoded(byte[] data, RevocationList storeEntry) throws EngineException {
		StoredCertificate result = new StoredCertificate();

		result.setCertificate((org.mozilla.jss.pkix.cert.Certificate) ASN1Util.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), data));
		result.setEncodedBytes(data);

		// A subject that fails to render is ignored, leaving alias and description at their empty
		// defaults. Such certificates sort first in compareTo.
		try {
			result.setAlias(result.getCertificate().getInfo().getSubject().getRFC1485());
			result.setDescription(result.getCertificate().getInfo().getSubject().d());
		} catch (Exception e) {
		}

		result.setStoreEntry(storeEntry);
		result.setRawData(computeHash(result.getCertificate().getInfo()));
		return result;
	}

	/**
	 * Wraps any failure, including runtime ones from decoding, in an EngineException after
	 * printing its stack trace.
	 */
	public static StoredCertificate fromEncodedWithLabel(byte[] data, RevocationList value, String label) throws EngineException {
		try {
			StoredCertificate result = fromEncoded(data, value);

			result.setLabel(label);

			return result;
		} catch (Exception e) {
			e.printStackTrace();

			throw new EngineException(e.getMessage(), e);
		}
	}

	public static StoredCertificate create(org.mozilla.jss.pkix.cert.Certificate cert, RevocationList entry) throws EngineException {
		return createFull(cert, entry, (List<OcspEntry>) null);
	}

	public static StoredCertificate createWithChain(org.mozilla.jss.pkix.cert.Certificate cert, List<OcspEntry> chain) throws EngineException {
		return createFull(cert, (RevocationList) null, chain);
	}

	/**
	 * A null entry keeps the default storeEntry of null, and an empty chain keeps the default
	 * empty list instead of storing the one passed in.
	 */
	public static StoredCertificate createFull(org.mozilla.jss.pkix.cert.Certificate cert, RevocationList entry, List<OcspEntry> chain)
			throws EngineException {
		XmlElement[] keys = LocalStore.getKeys();

		StoredCertificate result = fromCertificate(cert);

		if (entry != null) {
			result.setStoreEntry(entry);
		}

		if (keys == null) {
			if (chain == null) {
				return result;
			}
		}

		if (!chain.isEmpty()) {
			result.setChain(chain);
		}

		return result;
	}

	/**
	 * Re-encodes the certificate to fill encodedBytes, so getFingerprint works on the DER form
	 * produced by ASN1Util.encode.
	 */
	private static StoredCertificate fromCertificate(org.mozilla.jss.pkix.cert.Certificate cert) throws EngineException {
		StoredCertificate result = new StoredCertificate();

		result.setCertificate(cert);
		result.setEncodedBytes(ASN1Util.encode(cert));
		result.setAlias(result.getCertificate().getInfo().getSubject().getRFC1485());
		result.setDescription(result.getCertificate().getInfo().getSubject().d());
		result.setRawData(computeHash(result.getCertificate().getInfo()));
		return result;
	}

	public static StoredCertificate wrap(org.mozilla.jss.pkix.cert.Certificate cert) throws EngineException {
		return fromCertificate(cert);
	}

	/**
	 * With keys null, writes an optional header from describeAt, then the certificate in Base64,
	 * then the storeEntry name if there is one, then the label if set, and finally
	 * nullPlaceholder. Each element is emitted by the sequence writePrefixed, writeEscaped,
	 * writeOpenTag.
	 */
	public byte[] serialize(String encoding, boolean xmlWithAttributes, int attributeLength) throws EngineException {
		PublicProvider prov = new PublicProvider();
		XmlWriter writer = new XmlWriter("", encoding);
		XmlElement[] keys = LocalStore.getKeys();

		writer.writePrefixed(stringTable[0], true);

		if (keys == null) {
			if (xmlWithAttributes) {
				writer.writeOpenTag(describeAt(attributeLength));
			}

			writer.writePrefixed(certTag, false);
			writer.writeEscaped(prov.binToB64(encodedBytes));
			writer.writeOpenTag(certTag);
			if (this.storeEntry != null) {
				writer.writePrefixed(nameTag, false);
				writer.writeEscaped(this.storeEntry.getName());
				writer.writeOpenTag(nameTag);
			}
		}

		if (keys == null) {
			if (label != null) {
				writer.writePrefixed(valueTag, false);
				writer.writeEscaped(label);
				writer.writeOpenTag(valueTag);
			}

			writer.writeOpenTag(nullPlaceholder);
		}

		byte[] value = writer.getOutput();

		if (!XmlElement.isInitialized()) {
			LocalStore.setKeys(new XmlElement[5]);
		}
		return value;
	}

	/**
	 * Collects the certificate, alias, extension list, label and subject name from the child
	 * nodes, then builds the object through fromEncodedWithLabel. If no certTag child appears,
	 * certBytes stays null.
	 */
	public static StoredCertificate fromXml(Node node) throws XmlException, EngineException {
		PublicProvider prov = new PublicProvider();
		XmlElement[] keys = LocalStore.getKeys();
		String label = null;
		String subjectName = null;
		byte[] certBytes = null;
		String alias = "";
		List<String> extensions = new ArrayList<String>();
		NodeList children = node.getChildNodes();
		int i = 0;

		while (i < children.getLength()) {
			String localName = children.item(i).getLocalName();

			if (keys != null) {
				if (localName.equals(certTag)) {
					label = XmlSerializer.passThrough(children.item(i).getChildNodes().item(0).getNodeValue());
				}
				break;
			}

			// Comment nodes (type 8) have no local name; their text becomes the subject name.
			if (localName == null) {
				// node type 8 is a comment node
				if (children.item(i).getNodeType() == 8)
					subjectName = children.item(i).getTextContent();
			} else {
				// Each matched element is read through the value of its first child node, so an
				// element with no child node throws here.
				if (localName.equals(certTag))
					certBytes = prov.b64ToBin(XmlSerializer.passThrough(children.item(i).getChildNodes().item(0).getNodeValue()));

				if (children.item(i).getLocalName().equals(nameTag))
					alias = XmlSerializer.passThrough(children.item(i).getChildNodes().item(0).getNodeValue());

				// extensionTag may repeat, and every occurrence is appended to the list passed to
				// the new RevocationList.
				if (children.item(i).getLocalName().equals(extensionTag))
					extensions.add(XmlSerializer.passThrough(children.item(i).getChildNodes().item(0).getNodeValue()));

				if (children.item(i).getLocalName().equals(valueTag))
					label = XmlSerializer.passThrough(children.item(i).getChildNodes().item(0).getNodeValue());
			}

			i++;
		}

		StoredCertificate result = fromEncodedWithLabel(certBytes, new RevocationList(alias, extensions), label);
		if (subjectName != null) {
			result.setSubjectName(subjectName);
		}

		return result;
	}

	/**
	 * Hashes the stored encoded bytes with the algorithm named by stringTable[19] and returns the
	 * result in hex. An unknown algorithm name surfaces as NoSuchAlgorithmException.
	 */
	public String getFingerprint() throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance(stringTable[19]);

		return ByteArrayUtil.toHexString(md.digest(encodedBytes));
	}

	/**
	 * Unlike getFingerprint, any failure here is printed and swallowed, and the method returns
	 * null.
	 */
	public String computeDigestHex() {
		String result = null;

		try {
			MessageDigest md = null;
			md = MessageDigest.getInstance(stringTable[13]);
			result = ByteArrayUtil.toHexString(md.digest(certificate.c()));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Formats the subject value together with the serial number in lowercase hexadecimal.
	 */
	public String formatIdentity() throws InvalidBERException {
		return String.format(stringTable[21], certificate.getInfo().getSubject().h().toString(), certificate.getInfo().getSerialNumber().toString(16));
	}

	@Override
	public String toString() {
		// Each certificate field is appended inside its own try, so a failing field is simply
		// omitted while the separators and checkStatus still appear.
		StringBuilder sb = new StringBuilder();

		sb.append(stringTable[4]);
		try {
			sb.append(certificate.getInfo().getSubject().j(""));
		} catch (Exception ex) {
		}

		sb.append(stringTable[23]);

		try {
			sb.append(certificate.getInfo().getIssuer().j(""));
		} catch (Exception ex) {
		}

		sb.append(stringTable[20]);

		try {
			sb.append(certificate.getInfo().getSerialNumber().toString(16));
		} catch (Exception ex) {
		}

		sb.append(stringTable[17]);

		try {
			sb.append(String.format(stringTable[7], certificate.getInfo().getNotBefore()));
			sb.append(stringTable[25] + String.format(stringTable[7], certificate.getInfo().getNotAfter()));
		} catch (Exception ex) {
		}

		sb.append(stringTable[24]);
		sb.append(checkStatus.toString());

		return sb.toString();
	}

	/**
	 * Builds the header line used by serialize, placing i between stringTable[14] and
	 * stringTable[3]. The remaining fields follow the same pattern as toString, with a failing
	 * field left out.
	 */
	private String describeAt(int i) {
		StringBuilder sb = new StringBuilder();

		sb.append(new StringBuilder().append(stringTable[14]).append(i).append(stringTable[3]).toString());
		sb.append(stringTable[15]);

		try {
			sb.append(certificate.getInfo().getSubject().j(""));
		} catch (Exception ex) {
		}
		sb.append(stringTable[10]);

		try {
			sb.append(certificate.getInfo().getIssuer().j(""));
		} catch (Exception ex) {
		}
		sb.append(stringTable[9]);

		try {
			sb.append(certificate.getInfo().getSerialNumber().toString(16));
		} catch (Exception ex) {
		}
		sb.append(stringTable[22]);

		try {
			sb.append(String.format(stringTable[11], certificate.getInfo().getNotBefore()));
			sb.append(stringTable[1] + String.format(stringTable[7], certificate.getInfo().getNotAfter()));
		} catch (Exception ex) {
		}

		return sb.toString();
	}

	/**
	 * Orders certificates by case-sensitive string comparison of their aliases, so two
	 * certificates with equal aliases compare as 0.
	 */
	@Override
	public int compareTo(StoredCertificate other) {
		return alias.compareTo(other.alias);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
