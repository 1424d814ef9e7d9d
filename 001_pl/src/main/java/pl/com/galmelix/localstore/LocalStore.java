/*
 * Keeps an in-memory store of CA certificate entries, each tied to CRL or OCSP revocation data,
 * and finds the issuer of a certificate among them. Entries come from several sources: another
 * store, the certificates and revocation values embedded in an XML signature, certificate and
 * revocation lists, a trust list through TrustListManager, an XML node written by toXML, or a
 * download from a URL in a certificate extension. Two lists are kept. Most lookups and the
 * serializer use elements, while tslElements is filled only from the trust list and is searched
 * first by getCACert(String) when TslConfig enables it. Adding an entry either skips or replaces a
 * duplicate with the same alias and the same encoding, and it flags the entry trusted when its
 * encoding equals one of three marker byte arrays loaded at construction. The static initializer
 * sets the shared string table, resource bundle, digest algorithm and enabled flag once, and every
 * instance uses them.
 */
package pl.com.galmelix.localstore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.pkcs7.SignedData;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.AuthorityKeyIdentifier;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.CrlData;
import pl.com.galmelix.asn1.TaggedChoice;
import pl.com.galmelix.certificate.CertificateInfo;
import pl.com.galmelix.certificate.Pair;
import pl.com.galmelix.certificate.Report;
import pl.com.galmelix.certificate.SignedPayload;
import pl.com.galmelix.util.base64.Base64Helper;
import pl.com.galmelix.config.runtime.TslConfig;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.certificate2.SignatureUtils;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.trust.SessionConfig;
import pl.com.galmelix.trust.TrustListManager;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element4.ComplexItem;
import pl.com.galmelix.xml.element4.CrlValues;
import pl.com.galmelix.xml.element4.Footer;
import pl.com.galmelix.xml.element4.Group;
import pl.com.galmelix.xml.element4.Item;
import pl.com.galmelix.xml.element4.ListItem;
import pl.com.galmelix.xml.element4.OcspItem;
import pl.com.galmelix.xml.element4.Signature2;
import pl.com.galmelix.xml.element4.Title;
import pl.com.galmelix.xml.element4.XmlDetail;
import pl.com.galmelix.xml.element4.XmlItem;
import pl.com.galmelix.xml.element5.Request;
import pl.com.galmelix.xml.parse.Section;
import pl.com.galmelix.xml.signature.Body;
import pl.com.galmelix.xml.signature.CertificateItem;

public class LocalStore {

	/**
	 * Taken from table entry 13, which toXML also writes as the closing tag of the store.
	 */
	public static final String defaultName;

	/**
	 * Filled once by the static initializer. Every message key, OID, file suffix, pattern and tag
	 * name used in this class is read from it by index.
	 */
	private static final String[] strings;

	/**
	 * Bundle named by table entry 17. The constructor reads the hex strings of the three marker
	 * certificates from it.
	 */
	private static ResourceBundle messages;

	/**
	 * Digest used to compare each embedded certificate with the signed data. The static
	 * initializer fixes it to SHA-1.
	 */
	private static SupportedDigestAlgorithm digestAlgorithm;

	/**
	 * Process-wide flag, read only through isEnabled and isDisabled.
	 */
	private static boolean enabled;

	/**
	 * Entries taken from the trust list. Only addCACertToTSLStore fills this list, and
	 * getCACert(String) searches it before elements when TSL is enabled.
	 */
	private ArrayList<CertEntry> tslElements;

	/**
	 * Main list of entries. toXML serializes it, setElements swaps it for another list, and
	 * loadCACert appends to it directly without the duplicate or marker checks.
	 */
	private ArrayList<CertEntry> elements;

	/**
	 * Encoded certificates decoded from hex in the bundle for each instance. An entry whose
	 * encoding equals any one of them is marked trusted when it is added.
	 */
	private byte[] firstMarker;
	private byte[] secondMarker;
	private byte[] thirdMarker;

	/**
	 * True for stores made with the public constructor, false for those built by
	 * prepareLocalStore. It only chooses which "not found" message and error code getCACert
	 * reports.
	 */
	private boolean discStore;

	static {
		// Holds 26 decoded entries. count always points at the next free slot, and segments are
		// stored in the order they are read.
		String[] decoded = new String[26];
		int count = 0;
		// Runs first, so isEnabled returns true as soon as the class is loaded.
		setEnabled(true);
		// the string table is kept in two packed, xor-encoded blocks of length-prefixed segments
		String packed = "";
		int packedLength = "".length();
		char segmentLength = '\t';
		int position = -1;
		int salt = 55;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
				case 0:
					key = 76;
					break;
				case 1:
					key = 6;
					break;
				case 2:
					key = 85;
					break;
				case 3:
					key = 101;
					break;
				case 4:
					key = 37;
					break;
				case 5:
					key = 33;
					break;
				default:
					key = 116;
					break;
				}
				chars[index] = (char) (chars[index] ^ (salt ^ key));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			// After each segment, the character at the new position gives the length of the next
			// segment. When a block is used up, the second block with its own salt is loaded once,
			// and after that block the loop ends.
			if ((position += segmentLength) < packedLength) {
				segmentLength = packed.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = "".length();
			segmentLength = '\u0010';
			position = -1;
			salt = 62;
			lastBlock = true;
		}
		strings = decoded;
		defaultName = strings[13];
		// ResourceBundle.getBundle throws MissingResourceException when no bundle of this name is
		// on the classpath, which makes class initialization fail.
		messages = ResourceBundle.getBundle(strings[17]);
		digestAlgorithm = SupportedDigestAlgorithm.SHA1;
	}

	/**
	 * Copies each entry of the other store's elements through addCACert without replace. An entry
	 * already present with the same alias (ignoring case) and the same bytes keeps the existing
	 * object. A null store or a null list does nothing, and the other store's tslElements are not
	 * copied.
	 */
	public void add(LocalStore addCertsData) {
		if (addCertsData == null) {
			return;
		}
		if (addCertsData.getElements() == null) {
			return;
		}

		ArrayList<CertEntry> certsToAdd = addCertsData.getElements();
		for (int certsAdded = 0; certsAdded < certsToAdd.size(); certsAdded++) {
			addCACert(certsToAdd.get(certsAdded), false);
		}
	}

	public boolean isDiscStore() {
		return discStore;
	}

	public void setDiscStore(boolean discStore) {
		this.discStore = discStore;
	}

	/**
	 * Every new store starts empty and counts as a disc store. Each marker key must exist in the
	 * bundle, or getString throws MissingResourceException and construction fails.
	 */
	public LocalStore() {
		this.elements = new ArrayList<CertEntry>();
		this.tslElements = new ArrayList<CertEntry>();

		this.firstMarker = ByteUtils.fromHex(messages.getString(strings[11]));
		this.secondMarker = ByteUtils.fromHex(messages.getString(strings[24]));
		this.thirdMarker = ByteUtils.fromHex(messages.getString(strings[15]));

		this.setDiscStore(true);
	}

	public ArrayList<CertEntry> getElements() {
		return elements;
	}

	/**
	 * Stores the given list reference as it is, so later additions change the caller's list too.
	 */
	public void setElements(ArrayList<CertEntry> elements) {
		this.elements = elements;
	}

	/**
	 * An entry is a duplicate when its alias matches ignoring case and its encoded bytes are
	 * equal. With replace false, the stored entry wins and the new one is dropped before the trust
	 * check. With replace true, only the first match is removed and the new entry is appended at
	 * the end. For example, [A("ca"), B] plus A'("CA", same bytes) with replace gives [B, A'].
	 */
	public void addCACert(CertEntry certEntryToAdd, boolean replace) {

		for (int entriesCount = 0; entriesCount < elements.size(); entriesCount++) {
			CertEntry existing = elements.get(entriesCount);
			if (existing.getAlias().equalsIgnoreCase(certEntryToAdd.getAlias())
					&& ByteUtils.areEqual(existing.getEncoded(), certEntryToAdd.getEncoded())) {
				if (!replace) {
					return;
				}
				elements.remove(entriesCount);
				break;
			}
		}

		// entries matching one of the configured markers are flagged as trusted
		if (ByteUtils.areEqual(certEntryToAdd.getEncoded(), this.firstMarker)
				|| ByteUtils.areEqual(certEntryToAdd.getEncoded(), this.secondMarker)
				|| ByteUtils.areEqual(certEntryToAdd.getEncoded(), this.thirdMarker)) {
			// The flag is set on the object passed in, including when it replaces an existing
			// entry.
			certEntryToAdd.setTrusted(true);
		}

		elements.add(certEntryToAdd);

	}

	/**
	 * Applies the same duplicate and marker rules as addCACert, but only to tslElements. elements
	 * is left untouched.
	 */
	public void addCACertToTSLStore(CertEntry certEntryToAdd, boolean replace) {

		for (int entriesCount = 0; entriesCount < tslElements.size(); entriesCount++) {
			CertEntry existing = tslElements.get(entriesCount);
			if (existing.getAlias().equalsIgnoreCase(certEntryToAdd.getAlias())
					&& ByteUtils.areEqual(existing.getEncoded(), certEntryToAdd.getEncoded())) {
				if (!replace) {
					return;
				}
				tslElements.remove(entriesCount);
				break;
			}
		}

		if (ByteUtils.areEqual(certEntryToAdd.getEncoded(), this.firstMarker)
				|| ByteUtils.areEqual(certEntryToAdd.getEncoded(), this.secondMarker)
				|| ByteUtils.areEqual(certEntryToAdd.getEncoded(), this.thirdMarker)) {
			certEntryToAdd.setTrusted(true);
		}

		tslElements.add(certEntryToAdd);

	}

	/**
	 * Behaves like addCACert with replace true: it removes the first duplicate, if there is one,
	 * checks the markers and appends. With no match it simply appends, so calling it with an
	 * object already in the list moves that object to the end.
	 */
	public void replaceCACert(CertEntry certEntryToAdd) {

		for (int entriesCount = 0; entriesCount < elements.size(); entriesCount++) {
			CertEntry existing = elements.get(entriesCount);
			if (existing.getAlias().equalsIgnoreCase(certEntryToAdd.getAlias())
					&& ByteUtils.areEqual(existing.getEncoded(), certEntryToAdd.getEncoded())) {
				elements.remove(entriesCount);
				break;
			}
		}

		if (ByteUtils.areEqual(certEntryToAdd.getEncoded(), this.firstMarker)
				|| ByteUtils.areEqual(certEntryToAdd.getEncoded(), this.secondMarker)
				|| ByteUtils.areEqual(certEntryToAdd.getEncoded(), this.thirdMarker)) {
			certEntryToAdd.setTrusted(true);
		}

		elements.add(certEntryToAdd);

	}

	/**
	 * This helper and the next three build an entry from raw bytes or a decoded certificate plus
	 * CRL or OCSP data. Each adds it without replacing an existing duplicate.
	 */
	private void addCertBytesWithOcsp(byte[] cert, CachedOcspResponse cachedOcsp) throws EngineException {
		CertEntry entry = CertEntry.loadWithCertInfo(cert, cachedOcsp);
		addCACert(entry, false);
	}

	private void addCertBytesWithCrl(byte[] cert, CrlEntry crlEntry) throws EngineException {
		CertEntry entry = CertEntry.loadWithCrlInfo(cert, crlEntry);
		addCACert(entry, false);
	}

	private void addCertWithCrl(org.mozilla.jss.pkix.cert.Certificate cert, CrlEntry crlEntry) throws EngineException {
		CertEntry entry = CertEntry.fromCertificateCrl(cert, crlEntry);
		addCACert(entry, false);
	}

	private void addCertWithOcsp(org.mozilla.jss.pkix.cert.Certificate cert, CachedOcspResponse cachedOcsp) throws EngineException {
		CertEntry entry = CertEntry.fromCertificateInfo(cert, cachedOcsp);
		addCACert(entry, false);
	}

	/**
	 * Matches on the entry subject, ignoring case, and returns the first hit. The trust-list
	 * entries come first when TSL is enabled. It never returns null. When nothing matches it
	 * throws NoSuchFieldException, with the message chosen by discStore.
	 */
	public CertEntry getCACert(String name) throws NoSuchFieldException {

		if (TslConfig.isTslEnabled()) {
			for (int entriesCount = 0; entriesCount < tslElements.size(); entriesCount++) {
				CertEntry entry = tslElements.get(entriesCount);
				if (entry.getSubject().equalsIgnoreCase(name)) {
					return entry;
				}
			}
		}

		for (int entriesCount = 0; entriesCount < elements.size(); entriesCount++) {
			CertEntry entry = elements.get(entriesCount);
			if (entry.getSubject().equalsIgnoreCase(name)) {
				return entry;
			}
		}

		if (this.isDiscStore()) {
			throw new NoSuchFieldException(MessageFormat.format(
					MessageManager.getMessage(strings[10]), name));
		}
		throw new NoSuchFieldException(MessageFormat.format(MessageManager.getMessage(strings[6]), name));
	}

	// finds the entry of the certificate that issued the given one
	public CertEntry getCACert(org.mozilla.jss.pkix.cert.Certificate cert) throws InvalidBERException, EngineException {

		// The issuer name string is what entry aliases are compared against when no key identifier
		// is available.
		String certSubjectName = cert.getInfo().getIssuer().b();
		byte[] keyId = null;
		CertEntry descEntryById = null;

		// The extension is looked up by the OID in table entry 14, and its value is decoded as an
		// AuthorityKeyIdentifier. keyId stays null when the extension or its key identifier is
		// absent, which switches matching from hash to alias.
		org.mozilla.jss.pkix.cert.Extension extData = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[14]));

		if (extData != null) {
			AuthorityKeyIdentifier authorityKeyId = (AuthorityKeyIdentifier) ASN1Util.decode(
					AuthorityKeyIdentifier.getTemplate(), extData.getExtnValue().toByteArray());
			if (authorityKeyId.getKeyIdentifier() != null) {
				keyId = authorityKeyId.getKeyIdentifier().a_4();
			}
		}

		// This pass runs only when TSL is enabled, unless the certificate is qualified and
		// qualified certificates are configured to be skipped.
		if (TslConfig.isTslEnabled()
				&& !(ASN1Utils.isQualified(cert) && TslConfig.isQualifiedSkipped())) {

			for (int entriesCount = 0; entriesCount < elements.size(); entriesCount++) {
				CertEntry entry = elements.get(entriesCount);

				// Once a key identifier is known, only the entry hash is compared and the alias is
				// ignored, so an entry is found by hash even under a different alias.
				if (keyId != null) {
					if (ByteUtils.areEqual(entry.getHash(), keyId)) {
						descEntryById = entry;
						break;
					}
					continue;
				}

				if (!entry.getAlias().equalsIgnoreCase(certSubjectName)) {
					continue;
				}

				// For a certificate that is not self-signed, the first entry with a matching alias
				// is accepted. A self-signed certificate must also have a serial number equal to
				// the value taken through e().b() from the entry's certificate.
				if (!ASN1Utils.isSelfSigned(cert)
						|| cert.getInfo().getSerialNumber().equals(entry.getCert().e().b())) {
					descEntryById = entry;
					break;
				}
			}

			if (descEntryById != null) {
				return descEntryById;
			}
		}

		for (int entriesCount = 0; entriesCount < elements.size(); entriesCount++) {
			CertEntry entry = elements.get(entriesCount);

			if (keyId != null) {
				if (ByteUtils.areEqual(entry.getHash(), keyId)) {
					descEntryById = entry;
					break;
				}
				continue;
			}

			if (!entry.getAlias().equalsIgnoreCase(certSubjectName)) {
				continue;
			}

			if (!ASN1Utils.isSelfSigned(cert)
					|| cert.getInfo().getSerialNumber().equals(entry.getCert().e().b())) {
				descEntryById = entry;
				break;
			}
		}

		if (descEntryById != null) {
			return descEntryById;
		}

		// Used as a fallback when no stored entry matches. loadCACert appends whatever it
		// downloads to elements, so later lookups for the same issuer succeed locally.
		descEntryById = loadCACert(cert);

		if (descEntryById != null) {
			return descEntryById;
		}
		// A disc store reports code 1036, and a store built from signature data reports 1037.
		if (this.isDiscStore()) {
			throw new EngineException(MessageFormat.format(MessageManager.getMessage(strings[19]),
					certSubjectName), 1036);
		}
		throw new EngineException(MessageFormat.format(
				MessageManager.getMessage(strings[23]), certSubjectName), 1037);
	}

	/**
	 * Returns the first CRL whose issuer name equals this certificate's subject string, meaning a
	 * CRL issued by the certificate. It returns null when revocationValues is null, when nothing
	 * matches, or on any exception, including a parse failure or missing CRL values.
	 */
	public static CrlEntry getCRLFromRevocationValues(XmlItem revocationValues,
			org.mozilla.jss.pkix.cert.Certificate partyCertificate, CryptoProvider2 cyptoProvider) {

		if (revocationValues == null) {
			return null;
		}
		CrlValues xmlCrls = revocationValues.getCrlValues();

		try {

			String partyCert_finalSubjectNameString = partyCertificate.getInfo().getSubject().c();

			for (int entriesCount = 0; entriesCount < xmlCrls.getItems().size(); entriesCount++) {

				ListItem entry = (ListItem) xmlCrls.getItems().get(entriesCount);

				CrlData crlData = CrlData.parse(cyptoProvider.b64ToBin(entry.getValue()));

				if (crlData.getIssuerName().equals(partyCert_finalSubjectNameString)) {
					return new CrlEntry(crlData);
				}
			}
		} catch (Exception e) {

			return null;
		}
		return null;
	}

	/**
	 * Applies the same issuer-equals-subject rule to already parsed CRLs. A null list or any
	 * failure during the walk yields null.
	 */
	public static CrlEntry getCRLRevocationInfo(org.mozilla.jss.pkix.cert.Certificate cert,
			List<CrlData> crls) {
		try {

			String partyCert_FinalSubjectNameString = cert.getInfo().getSubject().c();

			Iterator<CrlData> crlIter = crls.iterator();
			while (crlIter.hasNext()) {
				CrlData crlData = crlIter.next();

				if (crlData.getIssuerName().equals(partyCert_FinalSubjectNameString)) {
					return new CrlEntry(crlData);
				}
			}
		} catch (Exception e) {

			return null;
		}
		return null;
	}

	/**
	 * Only reports whose response bytes are of type Pair.FIRST_KIND are examined. For each single
	 * response, the DER encoding of the certificate's subject is hashed with that response's own
	 * algorithm and compared to its issuer name hash, so a match is a response about a certificate
	 * this one issued. The first match wraps the Report, and any exception, such as an unknown
	 * algorithm OID, yields null.
	 */
	public static CachedOcspResponse getOCSPResponse(org.mozilla.jss.pkix.cert.Certificate partyCertificate,
			List<Report> ocspResponses, CryptoProvider2 cyptoProvider) {

		try {
			Iterator<Report> ocspIter = ocspResponses.iterator();

			while (ocspIter.hasNext()) {

				Report report = ocspIter.next();

				Pair reportPair = report.getResponseBytes();

				if (!reportPair.getType().equals(Pair.FIRST_KIND)) {
					continue;
				}

				ByteArrayInputStream bis = new ByteArrayInputStream(
						reportPair.getValue().a_4());

				SignedPayload signedPayload = (SignedPayload) SignedPayload.getTemplate()
						.decode(bis);

				ByteArrayOutputStream bos = new ByteArrayOutputStream();

				partyCertificate.getInfo().getSubject().encode(bos);

				byte[] certificateValue = bos.toByteArray();

				for (int index = 0; index < signedPayload.getResponses().size(); index++) {

					CertificateInfo responseCertInfo = signedPayload.getResponses().get(index);

					byte[] digestFromSigningCertificateFromCurrentOcspResponse = cyptoProvider
							.hashMessage(
									certificateValue,
									SupportedDigestAlgorithm.fromOid(responseCertInfo
											.getCertId().getHashAlgorithm().a_4()));

					if (ByteUtils.areEqual(responseCertInfo.getCertId().getIssuerNameHash()
							.a_4(), digestFromSigningCertificateFromCurrentOcspResponse)) {

						return new CachedOcspResponse(report);
					}
				}
			}

		} catch (Exception e) {

			return null;
		}

		return null;
	}

	/**
	 * Applies the same issuer-name-hash test as getOCSPResponse, but to Base64 OCSP values taken
	 * from the XML. The returned response is built from the raw decoded bytes, not from the
	 * decoded Report.
	 */
	public static CachedOcspResponse getOCSPResponseFromRevocationValues(
			XmlItem revValues, org.mozilla.jss.pkix.cert.Certificate cert,
			CryptoProvider2 cyptoProvider) {

		XmlDetail ocspVals = revValues.getOcspValues();

		try {

			for (int itemIndex = 0; itemIndex < ocspVals.getItems().size(); itemIndex++) {
				OcspItem ocspItem = (OcspItem) ocspVals.getItems().get(itemIndex);

				byte[] revVal = cyptoProvider.b64ToBin(ocspItem.getValue());

				Report ocspReport = (Report) ASN1Util.decode(Report.getTemplate(),
						revVal);

				Pair reportPair = ocspReport.getResponseBytes();

				if (reportPair.getType().equals(Pair.FIRST_KIND)) {

					ByteArrayInputStream bis = new ByteArrayInputStream(
							reportPair.getValue().a_4());

					SignedPayload signedPayload = (SignedPayload) SignedPayload.getTemplate()
							.decode(bis);

					ByteArrayOutputStream bos = new ByteArrayOutputStream();

					cert.getInfo().getSubject().encode(bos);

					byte[] certBytes = bos.toByteArray();

					for (int index = 0; index < signedPayload.getResponses().size(); index++) {

						CertificateInfo responseCertInfo = signedPayload.getResponses().get(index);

						byte[] digestFromSigningCertificateFromCurrentOcspResponse = cyptoProvider
								.hashMessage(
										certBytes,
										SupportedDigestAlgorithm.fromOid(responseCertInfo
												.getCertId().getHashAlgorithm().a_4()));

						if (ByteUtils.areEqual(responseCertInfo.getCertId().getIssuerNameHash()
								.a_4(), digestFromSigningCertificateFromCurrentOcspResponse)) {

							return new CachedOcspResponse(revVal);
						}
					}
				}

			}

		} catch (Exception e) {

			return null;
		}
		return null;

	}

	/**
	 * The returned store is not a disc store. For each certificate a matching CRL takes precedence
	 * over OCSP, and a certificate with neither is left out of the store.
	 */
	public static LocalStore prepareLocalStore(List<org.mozilla.jss.pkix.cert.Certificate> certs, List<Report> OCSPResponses, List<CrlData> crls,
			CryptoProvider2 cryptoProvider, byte[] signedData) throws EngineException, IOException {

		LocalStore localStore = new LocalStore();
		localStore.setDiscStore(false);

		if (signedData != null) {
			cryptoProvider.hashMessage(signedData, digestAlgorithm);
		}

		Iterator<org.mozilla.jss.pkix.cert.Certificate> certIter = certs.iterator();
		while (certIter.hasNext()) {
			org.mozilla.jss.pkix.cert.Certificate cert = certIter.next();
			CrlEntry crlEntry = getCRLRevocationInfo(cert, crls);

			if (crlEntry != null) {
				localStore.addCertWithCrl(cert, crlEntry);
				continue;
			}

			CachedOcspResponse ocspResponse = getOCSPResponse(cert, OCSPResponses, cryptoProvider);
			if (ocspResponse != null) {
				localStore.addCertWithOcsp(cert, ocspResponse);
			}
		}
		return localStore;
	}

	/**
	 * dataHash is the SHA-1 of signedData. Each embedded certificate whose hash equals it is
	 * skipped, so the signed content itself never enters the store. The request pass and the pass
	 * over the title's certificates both run, and each adds entries from its own revocation
	 * values.
	 */
	public static LocalStore prepareLocalStore(Signature2 signature, List<Body> xmlBodies,
			CryptoProvider2 cryptoProvider, byte[] signedData) throws EngineException, IOException {

		LocalStore localStore = new LocalStore();
		localStore.setDiscStore(false);

		byte[] dataHash = null;
		if (signedData != null) {
			dataHash = cryptoProvider.hashMessage(signedData,
					digestAlgorithm);
		}

		// A signature without a template cannot be processed, so this throws with the message from
		// table entry 18.
		if (signature.getTemplate() == null) {
			throw new EngineException(
					MessageManager
							.getMessage(strings[18]));
		}

		if (signature.getTemplate().getTitle() != null) {

			Title title = signature.getTemplate().getTitle();

			if (title.getRequests() != null) {
				ArrayList requests = signature.getTemplate().getTitle().getRequests();
				for (int requestIndex = 0; requestIndex < requests.size(); requestIndex++) {

					// A failure inside one request is printed and ends only that request.
					// Certificates already added from it stay in the store.
					try {
						Request types = (Request) requests.get(requestIndex);

						XmlItem revocationValues = null;
						if (types.getRevocationValues() != null) {
							revocationValues = types.getRevocationValues();
						}

						if (types.getCertificateValues() == null) {
							continue;
						}

						Group xmlCerts = types.getCertificateValues();

						if (xmlCerts.getItems() != null) {

							for (int kk = 0; kk < types.getCertificateValues().getItems().size(); kk++) {

								Item entry = (Item) types.getCertificateValues().getItems().get(kk);

								byte[] certBytes = cryptoProvider
										.b64ToBin(entry.getValue());

								org.mozilla.jss.pkix.cert.Certificate partyCertificate = (org.mozilla.jss.pkix.cert.Certificate) org.mozilla.jss.pkix.cert.Certificate
										.getTemplate().decode(new ByteArrayInputStream(certBytes));

								CrlEntry crlEntry = getCRLFromRevocationValues(
										revocationValues, partyCertificate, cryptoProvider);

								if (crlEntry != null) {
									localStore.addCertBytesWithCrl(certBytes, crlEntry);
								} else {
									CachedOcspResponse ocspResponse = getOCSPResponseFromRevocationValues(revocationValues, partyCertificate, cryptoProvider);
									if (ocspResponse != null) {
										localStore.addCertBytesWithOcsp(certBytes, ocspResponse);
									}
								}
							}
						}

					}

					catch (Exception x) {

						x.printStackTrace();
					}
				}
			}

			title = signature.getTemplate().getTitle();
			ComplexItem complexItem = title.getComplexItem();

			if (complexItem != null) {
				if (complexItem.getContent() != null) {

					// Parallel lists: certificates.get(k) holds the bytes whose hash is
					// hashes.get(k). The loop over hashes.size() below relies on the two lists
					// growing together.
					ArrayList<byte[]> certificates = new ArrayList<byte[]>();
					ArrayList<byte[]> hashes = new ArrayList<byte[]>();

					Group xmlCerts = signature.getTemplate().getTitle().getCertificateValues();

					if (xmlCerts != null) {
						for (int kk = 0; kk < xmlCerts.getItems().size(); kk++) {

							Item entry = (Item) xmlCerts.getItems().get(kk);
							byte[] certBytes = cryptoProvider.b64ToBin(entry.getValue());
							byte[] certHash = cryptoProvider.hashMessage(certBytes,
									digestAlgorithm);

							if (ByteUtils.areEqual(dataHash, certHash)) {
								continue;
							}
							if (hashes.contains(certHash)) {
								continue;
							}
							certificates.add(certBytes);
							hashes.add(certHash);
						}
					}

					Iterator<Body> bodyIter = xmlBodies.iterator();
					while (bodyIter.hasNext()) {

						Body body = bodyIter.next();

						if (body == null || body.getCertificates() == null) {
							continue;
						}

						for (int kk = 0; kk < body.getCertificates().size(); kk++) {

							byte[] certBytes = cryptoProvider.b64ToBin(((CertificateItem) body.getCertificates().get(kk)).getValue());

							byte[] certHash = cryptoProvider.hashMessage(certBytes,
									digestAlgorithm);

							if (ByteUtils.areEqual(dataHash, certHash)) {
								continue;
							}
							if (hashes.contains(certHash)) {
								continue;
							}
							certificates.add(certBytes);
							hashes.add(certHash);
						}
					}

					Footer footer = signature.getTemplate().getTitle().getFooter();

					for (int kk = 0; kk < hashes.size(); kk++) {
						byte[] certBytes = certificates.get(kk);
						org.mozilla.jss.pkix.cert.Certificate partyCertificate = (org.mozilla.jss.pkix.cert.Certificate) ASN1Util
								.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(),
										certBytes);

						// Revocation values are applied only when the title has a footer. Without
						// one, the collected certificates are decoded but never added.
						if (footer != null) {

							XmlItem revocationValues = signature.getTemplate().getTitle().getRevocationValues();
							if (revocationValues == null) {
								continue;
							}

							CrlEntry crlEntry = getCRLFromRevocationValues(
									revocationValues, partyCertificate,
									cryptoProvider);

							CachedOcspResponse ocspResponse = null;
							if (crlEntry != null) {
								localStore.addCertWithCrl(
										partyCertificate, crlEntry);
							} else {
								ocspResponse = getOCSPResponseFromRevocationValues(
										revocationValues,
										partyCertificate, cryptoProvider);
								if (ocspResponse != null) {
									localStore.addCertBytesWithOcsp(certBytes,
											ocspResponse);
								}
							}

							// A self-signed certificate with no revocation data still enters the
							// store, with an empty CRL entry, so it can end a chain.
							if (crlEntry == null
									&& ocspResponse == null
									&& ASN1Utils.isSelfSigned(partyCertificate)) {
								localStore.addCertBytesWithCrl(certBytes,
										new CrlEntry((String) null, new ArrayList<String>()));
							}
						}
					}
				}
			} else {

				Group xmlCerts = signature.getTemplate().getTitle().getCertificateValues();
				XmlItem revocationValues = signature.getTemplate().getTitle().getRevocationValues();

				Iterator<Body> bodyIter = xmlBodies.iterator();
				while (bodyIter.hasNext()) {

					Body body = bodyIter.next();

					// In this branch, body certificates are added with an empty CRL entry and no
					// revocation lookup. The title's certificates below get CRL or OCSP data only
					// when both the certificate values and the revocation values exist.
					if (xmlBodies != null && body.getCertificates() != null) {

						for (int kk = 0; kk < body.getCertificates().size(); kk++) {

							byte[] certBytes = cryptoProvider.b64ToBin(((CertificateItem) body.getCertificates().get(kk)).getValue());

							if (!ByteUtils.areEqual(dataHash, cryptoProvider.hashMessage(certBytes,
									digestAlgorithm))) {

								CrlEntry crlEntry = new CrlEntry((String) null,
										new ArrayList<String>());
								localStore.addCertBytesWithCrl(certBytes, crlEntry);
							}
						}
					}
				}

				if (xmlCerts != null && revocationValues != null) {

					for (int kk = 0; kk < xmlCerts.getItems().size(); kk++) {

						Item entry = (Item) xmlCerts.getItems().get(kk);
						byte[] certBytes = cryptoProvider
								.b64ToBin(entry.getValue());
						byte[] certHash = cryptoProvider
								.hashMessage(certBytes,
										digestAlgorithm);

						org.mozilla.jss.pkix.cert.Certificate certificate = (org.mozilla.jss.pkix.cert.Certificate) org.mozilla.jss.pkix.cert.Certificate
								.getTemplate().decode(new ByteArrayInputStream(
										certBytes));

						if (!ByteUtils.areEqual(
								dataHash, certHash)) {

							CrlEntry crlEntry = getCRLFromRevocationValues(
									revocationValues,
									certificate,
									cryptoProvider);

							CachedOcspResponse ocspResponse = null;

							if (crlEntry != null) {
								localStore.addCertBytesWithCrl(
										certBytes,
										crlEntry);
							} else {
								ocspResponse = getOCSPResponseFromRevocationValues(
										revocationValues, certificate,
										cryptoProvider);
								if (ocspResponse != null) {
									localStore.addCertBytesWithOcsp(certBytes, ocspResponse);
								}
							}

							if (crlEntry == null && ocspResponse == null
									&& ASN1Utils.isSelfSigned(certificate)) {
								localStore.addCertBytesWithCrl(certBytes,
										new CrlEntry((String) null, new ArrayList<String>()));
							}
						}
					}
				}
			}
		}

		for (int index = 0; index < localStore.elements.size(); index++) {
			CertEntry entry = localStore.elements.get(index);
		}
		return localStore;
	}

	/**
	 * Uses its own PublicProvider instead of a passed-in provider. Any failure outside the
	 * per-certificate lookup is printed and ends the whole update, but entries added before that
	 * point stay.
	 */
	public static void updateLocalStorewWithX509Data(LocalStore localStore,
			List<Body> xmlBodies, byte[] signedData) {

		PublicProvider cryptoProvider = new PublicProvider();
		byte[] dataHash = null;

		try {

			if (signedData != null) {
				dataHash = cryptoProvider.hashMessage(signedData,
						digestAlgorithm);
			}

			if (xmlBodies == null) {
				return;
			}
			Iterator<Body> bodyIter = xmlBodies.iterator();
			while (bodyIter.hasNext()) {
				Body body = bodyIter.next();

				if (body.getCertificates() == null) {
					continue;
				}

				for (int j = 0; j < body.getCertificates().size(); j++) {

					byte[] xmlCertificate = cryptoProvider
							.b64ToBin(((CertificateItem) body.getCertificates().get(j)).getValue());

					// Adds the body certificate with an empty CRL entry, unless it is the signed
					// data itself.
					if (!ByteUtils.areEqual(dataHash, cryptoProvider.hashMessage(xmlCertificate,
							digestAlgorithm))) {
						localStore.addCertBytesWithCrl(xmlCertificate,
								new CrlEntry((String) null, new ArrayList<String>()));
					}

					List<String> crlUrls = null;
					org.mozilla.jss.pkix.cert.Extension crlExtension = ((org.mozilla.jss.pkix.cert.Certificate) ASN1Util
							.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), xmlCertificate)).getInfo()
							.getExtension(new OBJECT_IDENTIFIER(strings[20]));
					if (crlExtension != null) {
						crlUrls = SignatureUtils.getCrlUrls(crlExtension);
					}

					// The first URL from the extension whose OID is table entry 20 is tried as a
					// second add. addCACert does not replace, so this add is dropped whenever an
					// entry with the same alias and bytes is already present.
					if (crlUrls != null) {
						localStore.addCertBytesWithCrl(xmlCertificate,
								new CrlEntry((String) crlUrls.get(0), new ArrayList<String>()));
					}
				}

				// Second pass, run after every body certificate is stored. For each one, it finds
				// the issuer entry, which may trigger a download. Only an issuer with no
				// revocation URL gets a CRL URL from extension entry 0 and an OCSP URL from
				// extension entry 3.
				for (int j = 0; j < body.getCertificates().size(); j++) {

					byte[] xmlCertificate = cryptoProvider
							.b64ToBin(((CertificateItem) body.getCertificates().get(j)).getValue());

					org.mozilla.jss.pkix.cert.Certificate certificate = (org.mozilla.jss.pkix.cert.Certificate) ASN1Util
							.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(),
									xmlCertificate);
					try {
						CertEntry entry = localStore
								.getCACert(certificate);
						if (entry.getRevocationInfo().getUrl() == null) {
							List<String> aiaDummy = null;

							org.mozilla.jss.pkix.cert.Extension authInfoExt = certificate.getInfo()
									.getExtension(new OBJECT_IDENTIFIER(strings[0]));

							if (authInfoExt != null)
								aiaDummy = SignatureUtils.getCrlUrls(authInfoExt);

							if (aiaDummy != null) {
								CrlEntry crlInfo = new CrlEntry((String) aiaDummy.get(0), new ArrayList<String>());
								entry.setCrlEntry(crlInfo);
								// The entry is already in elements, so replaceCACert removes it
								// and appends it again, moving it to the end after each fill.
								localStore.replaceCACert(entry);
							}

							aiaDummy = null;
							authInfoExt = certificate.getInfo()
									.getExtension(new OBJECT_IDENTIFIER(strings[3]));
							if (authInfoExt != null)
								aiaDummy = SignatureUtils.getOcspUrls(authInfoExt);

							if (aiaDummy != null) {
								CachedOcspResponse cachedOcsdDummy = new CachedOcspResponse((String) aiaDummy.get(0));
								entry.setOcspResponse(cachedOcsdDummy);
								localStore.replaceCACert(entry);
							}
						}
					}

					catch (Exception e2) {
						// An issuer that cannot be found or updated is skipped, and the pass moves
						// on to the next certificate.
						continue;
					}
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
			return;
		}
	}

	// downloads the issuer named in the certificate's AIA extension
	private CertEntry loadCACert(org.mozilla.jss.pkix.cert.Certificate cert) {

		org.mozilla.jss.pkix.cert.Extension aiaExt = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[25]));
		if (aiaExt == null) {
			return null;
		}

		// Only the first CA-issuer URL is used.
		List<String> aia = SignatureUtils.getCaIssuerUrls(aiaExt);
		if (aia.size() <= 0) {
			return null;
		}

		try {

			String aiaStr = aia.get(0);

			byte[] downloadedCaData = stripPemAndDecode(DataReader
					.readData(new URI(aia.get(0))));

			// A URL ending in none of the three suffixes from the table is treated as one
			// certificate. Any other URL is parsed as a CMS ContentInfo holding SignedData, and
			// its certificate set is walked.
			if (!aiaStr.toLowerCase().endsWith(strings[2])
					&& !aiaStr.toLowerCase().endsWith(strings[8])
					&& !aiaStr.toLowerCase().endsWith(strings[21])) {

				CertEntry certEntry = createCACert(
						(org.mozilla.jss.pkix.cert.Certificate) ASN1Util
								.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(),
										downloadedCaData),
						downloadedCaData);
				elements.add(certEntry);
				return certEntry;
			}

			org.mozilla.jss.pkcs7.ContentInfo contentInfo = (org.mozilla.jss.pkcs7.ContentInfo) ASN1Util
					.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), downloadedCaData);
			SignedData authSafe = (SignedData) contentInfo
					.getInterpretedContent();

			SET contentInfos = authSafe.getCertificates();
			CertEntry mainObject = null;
			for (int index = 0; index < contentInfos.size(); index++) {

				TaggedChoice objectToAdd = (TaggedChoice) contentInfos
						.elementAt(index);

				// Only choices with tag 0 are taken as certificates. Other tags are skipped.
				if (objectToAdd.getTag() != 0) {
					continue;
				}

				org.mozilla.jss.pkix.cert.Certificate contentInfo2 = objectToAdd
						.getCertificate();

				CertEntry innerObject = createCACert(contentInfo2,
						ASN1Util.encode(contentInfo2));

				// The first certificate found is returned, but every certificate is appended to
				// elements. Any failure prints the stack trace and returns null, which lets
				// getCACert raise its not-found error.
				if (mainObject == null)
					mainObject = innerObject;

				elements.add(innerObject);
			}

			return mainObject;

		} catch (Exception ex) {

			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Revocation data comes from extensions. The first URL that getCrlUrls reads from extension
	 * entry 0 goes into the CrlEntry, and the first URL that getOcspUrls reads from extension
	 * entry 25 goes into the CachedOcspResponse. A missing extension or an empty list leaves that
	 * URL null.
	 */
	private CertEntry createCACert(org.mozilla.jss.pkix.cert.Certificate cert, byte[] certByte) throws EngineException {

		String ocspResponseUri = null;
		String crlUri = null;

		List<String> dummyOcspResponse = new ArrayList<String>();
		List<String> crldummyUri = new ArrayList<String>();

		org.mozilla.jss.pkix.cert.Extension reponseExt = cert.getInfo().getExtension(
				new OBJECT_IDENTIFIER(strings[0]));
		org.mozilla.jss.pkix.cert.Extension reponseDummyExt = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[25]));

		if (reponseExt != null) {
			dummyOcspResponse = SignatureUtils.getCrlUrls(reponseExt);
		}

		if (reponseDummyExt != null) {
			crldummyUri = SignatureUtils.getOcspUrls(reponseDummyExt);
		}

		if (dummyOcspResponse != null)
			if (dummyOcspResponse.size() > 0)
				ocspResponseUri = dummyOcspResponse.get(0);

		if (crldummyUri != null)
			if (crldummyUri.size() > 0)
				crlUri = crldummyUri.get(0);

		CrlEntry crlEntry = new CrlEntry(ocspResponseUri, null);
		CachedOcspResponse cachedOcsp = new CachedOcspResponse(crlUri);

		return CertEntry.loadWithInfo(certByte, crlEntry, cachedOcsp);

	}

	/**
	 * Builds the chain for a certificate from the trust list. A qualified certificate is ignored
	 * when qualified certificates are configured to be skipped, and any failure is printed rather
	 * than thrown.
	 */
	public static void buildFromTSL(LocalStore store, org.mozilla.jss.pkix.cert.Certificate calledCert, Date signDate) {

		if (ASN1Utils.isQualified(calledCert) && TslConfig.isQualifiedSkipped()) {
			return;
		}
		try {

			TrustListManager manager = TrustListManager.forStore(store);
			Section sc = manager.findSection(calledCert);

			addCertFromTSL(store, calledCert, sc, manager, signDate);
		} catch (Exception ex) {

			ex.printStackTrace();
		}

	}

	/**
	 * The CA entry is built from the session's certificate value, not from cert. Its CRL URL is
	 * the first one in cert's extension, or else the session's URL, while its OCSP URL comes only
	 * from cert's extension. The entry is added to elements without replace and to tslElements
	 * with replace.
	 */
	private static void addCertFromTSL(LocalStore store, org.mozilla.jss.pkix.cert.Certificate cert, Section machingSection,
			TrustListManager manager, Date signDate) {

		try {

			List<String> crlUrls = null;
			List<String> ocspUrls = null;

			org.mozilla.jss.pkix.cert.Extension crlExtension = cert.getInfo()
					.getExtension(new OBJECT_IDENTIFIER(strings[0]));
			org.mozilla.jss.pkix.cert.Extension ocspExtension = cert.getInfo()
					.getExtension(new OBJECT_IDENTIFIER(strings[25]));

			if (crlExtension != null) {
				crlUrls = SignatureUtils.getCrlUrls(crlExtension);
			}

			if (ocspExtension != null) {
				ocspUrls = SignatureUtils.getOcspUrls(ocspExtension);
			}

			SessionConfig session = null;

			if (machingSection != null) {
				session = manager.findSession(machingSection, cert, signDate);
			}

			String crlUrl = null;
			String ocspUrl = null;

			if (session != null) {

				if (crlUrls != null && crlUrls.size() > 0) {
					crlUrl = crlUrls.get(0);
				} else
					crlUrl = session.getDetails().getCrlUrl();

				if (ocspUrls != null && ocspUrls.size() > 0) {
					ocspUrl = ocspUrls.get(0);
				}

				PublicProvider cyptoProvider = new PublicProvider();
				String certValue = session.getDetails().getCertificateValue();

				org.mozilla.jss.pkix.cert.Certificate certificate = (org.mozilla.jss.pkix.cert.Certificate) ASN1Util
						.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), cyptoProvider
								.b64ToBin(certValue));

				CertEntry entry = CertEntry.loadWithInfo(cyptoProvider.b64ToBin(certValue),
						new CrlEntry(crlUrl, null), new CachedOcspResponse(ocspUrl));
				entry.setCheckState(CheckState.YES);
				entry.setCaCert(session);

				entry.setCertInfo(manager.getCertInfo(machingSection));
				store.addCACert(entry, false);
				store.addCACertToTSLStore(entry, true);

				// Recurses with the CA certificate just added, using the same section and sign
				// date, so the chain is walked upward and stops at a self-signed certificate.
				if (!ASN1Utils.isSelfSigned(certificate)) {
					addCertFromTSL(store, certificate, machingSection, manager,
							signDate);
				}

			} else {

				// When no session matches, the issuer is only logged and no entry is added.
				Log.write(MessageFormat.format(MessageManager.getMessage(strings[22]), cert
						.getInfo().getIssuer().c()));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			System.err.println(ex.getMessage());
		}
	}

	public byte[] toXML(String xmlBase) throws Exception {

		XmlWriter xw = new XmlWriter("", xmlBase);
		xw.writePrefixed(strings[9], true);
		// Sorts elements in place by CertEntry's natural order, so the stored order changes and
		// the index given to buildXml follows the sorted order.
		Collections.sort(elements);

		for (int index = 0; index < elements.size(); index++) {
			CertEntry element = elements.get(index);
			xw.writeEscaped(element.buildXml(xmlBase, true, index));
		}

		xw.writeOpenTag(strings[13]);
		return xw.getOutput();
	}

	/**
	 * Only child nodes whose local name equals table entry 5 are read. Nodes with no local name,
	 * such as text nodes, are skipped. Each entry is added with replace, so a later duplicate
	 * wins, and the resulting store counts as a disc store.
	 */
	public static LocalStore decode(Node storeNode) throws XmlEngineException, EngineException {
		LocalStore localStore = new LocalStore();
		NodeList storeNodes = storeNode.getChildNodes();

		for (int j = 0; j < storeNodes.getLength(); j++) {
			if (storeNodes.item(j)
					.getLocalName() != null)
				if (storeNodes.item(j)
						.getLocalName().equals(strings[5])) {

					Node node = storeNodes.item(j);

					CertEntry entry = CertEntry.fromXml(node);
					localStore.addCACert(entry, true);
				}
		}
		return localStore;
	}

	// removes the PEM armour and decodes the Base64 body; other data is returned unchanged
	private static byte[] stripPemAndDecode(byte[] cert) {
		// Converts the bytes using the platform's default charset. Input that lacks the marker
		// from table entry 7 is returned untouched.
		String certToDecode = new String(cert);

		if (certToDecode.indexOf(strings[7]) < 0) {
			return cert;
		}

		// replaceFirst and replaceAll take their patterns as regular expressions. The first match
		// of entries 4 and 12 is removed, and every match of entry 1 is removed, before the rest
		// is Base64-decoded.
		certToDecode = certToDecode.replaceFirst(strings[4], "");
		certToDecode = certToDecode.replaceFirst(strings[12], "");
		certToDecode = certToDecode.replaceAll(strings[1], "");

		cert = Base64Helper.decode(certToDecode.trim());
		return cert;
	}

	/**
	 * Searches the trust list with a fresh, empty store and the current date. It returns the
	 * matching session, or null when no section or session is found or an exception occurs.
	 */
	public static SessionConfig isCaCertOnTSL(CertEntry entry) {

		try {
			org.mozilla.jss.pkix.cert.Certificate calledCert = entry.getCert();
			LocalStore store = new LocalStore();
			TrustListManager manager = TrustListManager.forStore(store);
			Section machingSection = manager.findSection(calledCert);

			if (machingSection != null) {

				SessionConfig content = manager.findSession(machingSection, calledCert, new Date());

				if (content != null) {
					return content;
				}
			}

		} catch (Exception ex) {
			System.err.print(ex.getMessage());

		}
		return null;
	}

	/**
	 * Reads the file named by table entry 16 as CMS SignedData and prints the value from
	 * getIssuer().d() for each certificate with tag 0.
	 */
	public static void main(String[] args) throws Exception {

		byte[] bin2 = DataReader.readFromFile(strings[16]);

		org.mozilla.jss.pkcs7.ContentInfo contentInfo = (org.mozilla.jss.pkcs7.ContentInfo) ASN1Util
				.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), bin2);
		SignedData authSafe = (SignedData) contentInfo.getInterpretedContent();

		SET contentInfos = authSafe.getCertificates();
		for (int index = 0; index < contentInfos.size(); index++) {

			TaggedChoice kk = (TaggedChoice) contentInfos.elementAt(index);
			if (kk.getTag() != 0) {
				continue;
			}
			org.mozilla.jss.pkix.cert.Certificate cert = kk.getCertificate();
			System.out.println(cert.getInfo().getIssuer().d());
		}
	}

	public static void setEnabled(boolean enabled) {
		LocalStore.enabled = enabled;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	/**
	 * Just the negation of isEnabled.
	 */
	public static boolean isDisabled() {
		return !isEnabled();
	}

}
