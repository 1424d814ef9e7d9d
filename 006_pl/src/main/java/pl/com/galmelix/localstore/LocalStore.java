/*
 * Keeps an in-memory list of CA certificate entries (StoredCertificate) plus a second list filled
 * from trust-list lookups, and finds the issuer entry for a given certificate. The static
 * prepareLocalStore overloads build a store from the certificates and revocation data found in a
 * signed document. Each certificate gets either a CRL-based CertPathInfo or an OCSP entry, found
 * by matching issuer names. The buildFromTSL methods add trust-list providers and keep going while
 * the reached certificate is not self-signed and a provider is found. When getCACert finds no
 * entry, it downloads the issuer from a URL in the certificate's extension and appends it. toXML
 * and decode write and read the main list, and everything relies on the string table and resource
 * bundle that the static initializer sets up when the class loads.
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
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.pkcs7.SignedData;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.codec.AuthorityKeyId;
import pl.com.galmelix.codec.SingleResponseSource;
import pl.com.galmelix.codec.TaggedChoice2;
import pl.com.galmelix.asn1.values.AttributeTypeValue;
import pl.com.galmelix.asn1.values.Envelope;
import pl.com.galmelix.asn1.values.OcspResponse;
import pl.com.galmelix.asn1.values.PkcsBundle;
import pl.com.galmelix.config.Settings2;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.signing.CertificateUtils;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.trust.TrustListManager;
import pl.com.galmelix.trust.TspServiceProviderWrapper;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.base64.Base64Helper;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.CertificateRefs;
import pl.com.galmelix.xml.elements.CrlValues;
import pl.com.galmelix.xml.elements.EncapsulatedCertificate;
import pl.com.galmelix.xml.elements.EncapsulatedCrl;
import pl.com.galmelix.xml.elements.EncapsulatedOcsp;
import pl.com.galmelix.xml.elements.Entry;
import pl.com.galmelix.xml.elements.Envelope2;
import pl.com.galmelix.xml.elements.Group;
import pl.com.galmelix.xml.elements.ItemList;
import pl.com.galmelix.xml.elements.QualifyingProperties;
import pl.com.galmelix.xml.elements.Reference2;
import pl.com.galmelix.xml.elements.Signed;
import pl.com.galmelix.xml.element4.SignedRequest;
import pl.com.galmelix.xml.signature3.EncodedCertificate;
import pl.com.galmelix.xml.tsl.ServiceInfo;

public class LocalStore {
	/**
	 * Taken from the decoded string table; toXML closes its root element with this same table
	 * entry.
	 */
	public static final String rootTag;
	/**
	 * Digest used to tell certificates apart from the document body, fixed to SHA-1 by the static
	 * initializer.
	 */
	private static SupportedDigestAlgorithm digestAlgorithm;
	private static ResourceBundle messages;
	/**
	 * Set to 124 during class loading; getCheckValue returns its non-zero value only after
	 * setMode(0).
	 */
	private static int mode;
	private static final String[] strings;

	/**
	 * Entries added through trust-list lookups; getCACert(String) searches this list first, but
	 * only when Settings2.isEnabled().
	 */
	private ArrayList<StoredCertificate> tslCACerts = null;
	/**
	 * Main entry list; getElements hands out this very list, so changes made by callers, and the
	 * in-place sort in toXML, are shared with the store.
	 */
	private ArrayList<StoredCertificate> caCerts = null;
	/**
	 * Together with the next two fields, holds bytes parsed from hex entries of the resource
	 * bundle; any added entry whose raw bytes equal one of them is forced to enabled.
	 */
	private byte[] bundledHashA = null;
	private byte[] bundledHashB = null;
	private byte[] bundledHashC = null;
	/**
	 * Only selects which not-found message getCACert reports; the prepareLocalStore overloads set
	 * it to false.
	 */
	private boolean discStore = true;

	// Decodes the string table of this class.
	static {
		// Holds up to 30 decoded entries; all other static fields below are derived from this
		// table, so it has to be filled first.
		String[] decoded = new String[30];
		int count = 0;
		// Runs before the table is built, so mode is 124 from class load onward.
		setMode(124);
		String data = "";
		int dataLength = "".length();
		int chunkLength = '\r';
		int position = -1;
		int key = 2;
		boolean lastBlock = false;
		// Each pass decodes one chunk. After a block runs out, the second block is loaded with a
		// new key and chunk length, and the loop ends once that block is done too.
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 86;
					break;
				case 1:
					mask = 47;
					break;
				case 2:
					mask = 63;
					break;
				case 3:
					mask = 62;
					break;
				case 4:
					mask = 111;
					break;
				case 5:
					mask = 102;
					break;
				default:
					mask = 70;
					break;
				}
				// Each character is XORed with key ^ mask, where mask cycles every seven
				// positions; index 8, for example, uses the case-1 mask.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			// Moves past the chunk onto the character that stores the next chunk's length; the
			// position++ at the top of the loop then skips that length character.
			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\u0017';
			position = -1;
			key = 51;
			lastBlock = true;
		}
		strings = decoded;
		// These assignments need the finished table, which is why they come after the decoding
		// loop.
		rootTag = strings[20];
		messages = ResourceBundle.getBundle(strings[27]);
		digestAlgorithm = SupportedDigestAlgorithm.SHA1;
	}

	@SuppressWarnings("unchecked")
	public LocalStore(LocalStore l) {
		this();
		caCerts = (ArrayList<StoredCertificate>) l.getElements().clone();
	}

	/**
	 * Merges another store's entries into this one. A null store or a null list is ignored, and
	 * each incoming entry replaces an existing match, as addCACert does with replaceChain true.
	 */
	public void add(LocalStore as) {
		if (as == null) {
			return;
		}
		ArrayList<StoredCertificate> toAdd = as.getElements();
		if (toAdd == null) {
			return;
		}
		for (int index = 0; index < toAdd.size(); index++) {
			StoredCertificate nwCert = toAdd.get(index);
			// An incoming entry with an unnamed chain borrows the chain name of the issuer entry
			// that this store resolves for its certificate. getCACert may download and append that
			// issuer first; if it fails, the name stays unset.
			if (nwCert.getChain() != null
					&& (nwCert.getChain().getName() == null || nwCert.getChain().getName().length() < 1)) {
				try {
					StoredCertificate lCert = getCACert(nwCert.getCertificate());
					nwCert.getChain().setName(lCert.getChain().getName());
				} catch (Exception e) {
					// without a matching entry the chain name stays unset
				}
			}
			addCACert(nwCert, true);
		}
	}

	public boolean isDiscStore() {
		return discStore;
	}

	public void setDiscStore(boolean discStore) {
		this.discStore = discStore;
	}

	/**
	 * Each getString call throws MissingResourceException if the bundle lacks the key, so a bundle
	 * without these entries makes every constructor call fail.
	 */
	public LocalStore() {
		caCerts = new ArrayList<StoredCertificate>();
		tslCACerts = new ArrayList<StoredCertificate>();

		this.bundledHashA = ByteUtils.fromHex(messages.getString(strings[18]));
		this.bundledHashB = ByteUtils.fromHex(messages.getString(strings[8]));
		this.bundledHashC = ByteUtils.fromHex(messages.getString(strings[5]));

		setDiscStore(true);
	}

	public ArrayList<StoredCertificate> getElements() {
		return caCerts;
	}

	public void setElements(ArrayList<StoredCertificate> se) {
		this.caCerts = se;
	}

	/**
	 * An existing entry matches only when its alias (ignoring case), its raw bytes and its
	 * certificate's notBefore all agree. With replaceChain false the old entry wins and toAdd is
	 * dropped. With true only the first match is removed, and toAdd is appended at the end, so
	 * list order changes.
	 */
	public void addCACert(StoredCertificate toAdd, boolean replaceChain) {
		for (int index = 0; index < caCerts.size(); index++) {
			StoredCertificate availableCert = caCerts.get(index);
			if (availableCert.getAlias().equalsIgnoreCase(toAdd.getAlias())
					&& ByteUtils.areEqual(availableCert.getRawBytes(), toAdd.getRawBytes())
					&& availableCert.getCertificate().getInfo().getNotBefore().equals(toAdd.getCertificate().getInfo().getNotBefore())) {
				if (!replaceChain) {
					return;
				}
				caCerts.remove(index);
				break;
			}
		}

		if (ByteUtils.areEqual(toAdd.getRawBytes(), bundledHashA)
				|| ByteUtils.areEqual(toAdd.getRawBytes(), bundledHashB)
				|| ByteUtils.areEqual(toAdd.getRawBytes(), bundledHashC)) {
			toAdd.setEnabled(true);
		}

		caCerts.add(toAdd);
	}

	/**
	 * Same rule as addCACert but for the trust-list store, and notBefore is not compared here, so
	 * alias and raw bytes alone decide a match.
	 */
	public void addCACertToTSLStore(StoredCertificate toAdd, boolean replaceChain) {
		for (int index = 0; index < tslCACerts.size(); index++) {
			StoredCertificate availableCert = tslCACerts.get(index);
			if (availableCert.getAlias().equalsIgnoreCase(toAdd.getAlias())
					&& ByteUtils.areEqual(availableCert.getRawBytes(), toAdd.getRawBytes())) {
				if (!replaceChain) {
					return;
				}
				tslCACerts.remove(index);
				break;
			}
		}

		if (ByteUtils.areEqual(toAdd.getRawBytes(), bundledHashA)
				|| ByteUtils.areEqual(toAdd.getRawBytes(), bundledHashB)
				|| ByteUtils.areEqual(toAdd.getRawBytes(), bundledHashC)) {
			toAdd.setEnabled(true);
		}

		tslCACerts.add(toAdd);
	}

	/**
	 * Always appends toAdd. It first removes the first entry with the same alias and raw bytes, if
	 * there is one, so this also works as a plain add.
	 */
	public void replaceCACert(StoredCertificate toAdd) {
		for (int index = 0; index < caCerts.size(); index++) {
			StoredCertificate availableCert = caCerts.get(index);
			if (availableCert.getAlias().equalsIgnoreCase(toAdd.getAlias())
					&& ByteUtils.areEqual(availableCert.getRawBytes(), toAdd.getRawBytes())) {
				caCerts.remove(index);
				break;
			}
		}

		if (ByteUtils.areEqual(toAdd.getRawBytes(), bundledHashA)
				|| ByteUtils.areEqual(toAdd.getRawBytes(), bundledHashB)
				|| ByteUtils.areEqual(toAdd.getRawBytes(), bundledHashC)) {
			toAdd.setEnabled(true);
		}
		caCerts.add(toAdd);
	}

	/**
	 * The four private helpers below wrap a certificate as an entry with either an OCSP entry or a
	 * CertPathInfo, then add it with replaceChain false, so an entry that is already present is
	 * kept.
	 */
	private void addCertFromBytes(byte[] caCert, final OcspEntry ocspResponse) throws EngineException {
		StoredCertificate entry = StoredCertificate.fromBytes(caCert, ocspResponse);
		addCACert(entry, false);
	}

	private void addCertFromBytesAlt(byte[] caCert, final CertPathInfo certPathInfo) throws EngineException {
		StoredCertificate entry = StoredCertificate.fromBytesWithChain(caCert, certPathInfo);
		addCACert(entry, false);
	}

	private void addCertFromAsn1(org.mozilla.jss.pkix.cert.Certificate cert, final CertPathInfo certPathInfo)
			throws EngineException {
		StoredCertificate entry = StoredCertificate.fromCertificateWithChain(cert, certPathInfo);
		addCACert(entry, false);
	}

	private void addCertFromAsn1Alt(org.mozilla.jss.pkix.cert.Certificate cert, final OcspEntry ocspEntry)
			throws EngineException {
		StoredCertificate entry = StoredCertificate.fromCertificateWithInfo(cert, ocspEntry);
		addCACert(entry, false);
	}

	/**
	 * Matches against the display name, not the alias, ignoring case; trust-list entries take
	 * priority when Settings2 is enabled. A miss throws NoSuchFieldException with one of two
	 * messages, depending on discStore.
	 */
	public StoredCertificate getCACert(final String alias) throws NoSuchFieldException {
		if (Settings2.isEnabled()) {
			for (int index = 0; index < tslCACerts.size(); index++) {
				final StoredCertificate tslCACert = tslCACerts.get(index);
				if (tslCACert.getDisplayName().equalsIgnoreCase(alias)) {
					return tslCACert;
				}
			}
		}

		for (int index = 0; index < caCerts.size(); index++) {
			final StoredCertificate caCert = caCerts.get(index);
			if (caCert.getDisplayName().equalsIgnoreCase(alias)) {
				return caCert;
			}
		}
		if (isDiscStore()) {
			throw new NoSuchFieldException(MessageFormat.format(MessageManager.getMessage(strings[11]), alias));
		} else {
			throw new NoSuchFieldException(MessageFormat.format(MessageManager.getMessage(strings[28]), alias));
		}
	}

	/**
	 * Finds the entry of the issuer of cert. When the authority key identifier extension is
	 * present, its key-identifier bytes are compared with each entry's raw bytes; otherwise the
	 * issuer name is compared with the alias. If nothing matches, the issuer is downloaded; if
	 * that also fails, EngineException 1036 (disc store) or 1037 is thrown.
	 */
	public StoredCertificate getCACert(org.mozilla.jss.pkix.cert.Certificate cert) throws InvalidBERException, EngineException {
		String issuerName = cert.getInfo().getIssuer().getRFC1485();
		byte[] key = null;
		StoredCertificate stores = null;

		// The extension OID comes from the string table. An extension without a key identifier
		// leaves key null, so the issuer-name match is used instead.
		org.mozilla.jss.pkix.cert.Extension authKeyIdAsn = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[23]));
		if (authKeyIdAsn != null) {
			AuthorityKeyId keyIdAsn = (AuthorityKeyId) ASN1Util.decode(AuthorityKeyId.template(), authKeyIdAsn.getExtnValue().toByteArray());
			if (keyIdAsn.getKeyIdentifier() != null) {
				OCTET_STRING keyId = keyIdAsn.getKeyIdentifier();
				key = keyId.toByteArray();
			}
		}

		// This first pass is skipped for qualified certificates when the trust list is disabled.
		// It returns the first entry that matches, with no tie-breaking.
		if (Settings2.isEnabled() && !(ASN1Utils.isQualified(cert) && Settings2.isTslDisabled())) {
			for (int index = 0; index < caCerts.size(); index++) {
				StoredCertificate certStore = caCerts.get(index);
				if (key != null) {
					if (ByteUtils.areEqual(certStore.getRawBytes(), key)) {
						return certStore;
					}
				} else if (certStore.getAlias().equalsIgnoreCase(issuerName)
						&& (!ASN1Utils.isSelfSigned(cert)
								|| cert.getInfo().getSerialNumber().equals(certStore.getCertificate().getInfo().getSerialNumber()))) {
					return certStore;
				}
			}
		}

		// When key is non-null, every entry either fails the key test and is skipped or ends the
		// loop, so the issuer-name branch further down runs only when no key identifier was found.
		for (int index = 0; index < caCerts.size(); index++) {
			StoredCertificate certStore = caCerts.get(index);
			if (key != null) {
				if (!ByteUtils.areEqual(certStore.getRawBytes(), key)) {
					continue;
				}
				// Unless the key's hex form equals a given table entry, the first entry with that
				// key is accepted at once; otherwise the validity-based choice below applies.
				if (!ByteArrayUtil.toHexString(key).equalsIgnoreCase(strings[24])) {
					stores = certStore;
					break;
				}
				// An entry whose notBefore is later than the certificate's notBefore is passed
				// over in favour of a later entry with the same key.
				if (cert.getInfo().getNotBefore().before(certStore.getCertificate().getInfo().getNotBefore())) {
					continue;
				}
				// Several entries share this key identifier: pick the one
				// matching the certificate's validity.
				StoredCertificate best = certStore;
				// Switches to another entry with the same key, different encoding and an earlier
				// notBefore than cert. Because the scan runs to the end, the last qualifying entry
				// in list order wins.
				for (int other = 0; other < caCerts.size(); other++) {
					StoredCertificate candidate = caCerts.get(other);
					if (ByteUtils.areEqual(candidate.getRawBytes(), key)
							&& ByteArrayUtil.toHexString(key).equalsIgnoreCase(strings[21])
							&& !ByteArrayUtil.equals(candidate.getEncoded(), best.getEncoded())
							&& cert.getInfo().getNotBefore().after(candidate.getCertificate().getInfo().getNotBefore())) {
						best = candidate;
					}
				}
				stores = best;
				break;
			}

			if (certStore.getAlias().equalsIgnoreCase(issuerName)
					&& (!ASN1Utils.isSelfSigned(cert)
							|| cert.getInfo().getSerialNumber().equals(certStore.getCertificate().getInfo().getSerialNumber()))) {
				stores = certStore;
				break;
			}
		}

		if (stores != null) {
			return stores;
		}

		// Fallback that downloads the issuer; on success it has already appended the issuer to
		// caCerts.
		stores = addCertFromAsn1Raw(cert);
		if (stores != null) {
			return stores;
		}

		if (isDiscStore()) {
			throw new EngineException(MessageFormat.format(MessageManager.getMessage(strings[3]), issuerName), 1036);
		}
		throw new EngineException(MessageFormat.format(MessageManager.getMessage(strings[9]), issuerName), 1037);
	}

	/**
	 * Decodes each base64 CRL value and returns a CertPathInfo for the first one whose issuer name
	 * string equals the CA's subject string. Null revocation values return null, and any failure,
	 * including missing CRL values, also gives null.
	 */
	public static CertPathInfo getCRLFromRevocationValues(Group revocationValues, org.mozilla.jss.pkix.cert.Certificate caCert,
			CryptoProvider2 provider2) {
		if (revocationValues == null) {
			return null;
		}

		CrlValues crlValues = revocationValues.getCrlValues();
		try {
			String caCertSubject = caCert.getInfo().getSubject().d();

			for (int index = 0; index < crlValues.getValues().size(); index++) {
				byte[] encoded = provider2
						.b64ToBin(((EncapsulatedCrl) crlValues.getValues().get(index)).getValue());
				SingleResponseSource respSource = SingleResponseSource.decode(encoded);

				if (respSource.getIssuerName().equals(caCertSubject)) {
					return new CertPathInfo(respSource);
				}
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Same issuer-name match as above, but over CRL sources that are already decoded; a null list
	 * or a decoding error gives null.
	 */
	public static CertPathInfo getCRLRevocationInfo(org.mozilla.jss.pkix.cert.Certificate caCert,
			List<SingleResponseSource> respSources) {
		try {
			String caCertSubject = caCert.getInfo().getSubject().d();

			Iterator<SingleResponseSource> iter = respSources.iterator();
			while (iter.hasNext()) {
				SingleResponseSource matchingResponse = iter.next();
				if (matchingResponse.getIssuerName().equals(caCertSubject)) {
					return new CertPathInfo(matchingResponse);
				}
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the OCSP response for caCert with the latest producedAt, or null. Only basic
	 * responses are read. A single response matches when the hash of the CA's DER-encoded subject
	 * equals its issuer-name hash. An exception is printed, and the best response found before it
	 * is returned.
	 */
	public static OcspEntry getOCSPResponse(org.mozilla.jss.pkix.cert.Certificate caCert, List<OcspResponse> ocspResps,
			CryptoProvider2 provider2) {
		OcspEntry response = null;

		try {
			for (Iterator<OcspResponse> iterator = ocspResps.iterator(); iterator.hasNext();) {
				final OcspResponse ocspResp = iterator.next();
				final AttributeTypeValue ocspAttrValue = ocspResp.getResponseBytes();

				if (!ocspAttrValue.getResponseType().equals(AttributeTypeValue.BASIC)) {
					continue;
				}

				ByteArrayInputStream attrContentStream = new ByteArrayInputStream(
						ocspAttrValue.getResponse().a_4());
				PkcsBundle signedData = (PkcsBundle) ASN1Util.readFully(PkcsBundle.template(), attrContentStream);

				ByteArrayOutputStream bufOutput = new ByteArrayOutputStream();
				caCert.getInfo().getSubject().encode(bufOutput);
				byte[] caSubject = bufOutput.toByteArray();

				for (int index = 0; index < signedData.getResponseData().getResponseCount(); index++) {
					Envelope digestInfoWrapper = signedData.getResponseData().getResponse(index);
					// The hash algorithm is read from each single response's certificate ID, so
					// responses that use different digests can each be checked.
					byte[] digestNew = provider2.hashMessage(caSubject, SupportedDigestAlgorithm
							.fromIdentifier(digestInfoWrapper.getCertId().getHashAlgorithm().a_4()));

					if (!ByteUtils.areEqual(digestInfoWrapper.getCertId().getIssuerNameHash().a_4(),
							digestNew)) {
						continue;
					}
					// Keep the most recently produced response.
					if (response == null) {
						response = new OcspEntry(ocspResp);
					} else if (response.getProducedAt().a_4()
							.before(signedData.getResponseData().getProducedAt().a_4())) {
						response = new OcspEntry(ocspResp);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * Returns an entry for the first matching single response found in the base64 OCSP values, in
	 * document order, built from that response's raw bytes. revocationValues is read before the
	 * try block, so a null argument is not turned into a null result here.
	 */
	public static OcspEntry getOCSPResponseFromRevocationValues(Group revocationValues,
			org.mozilla.jss.pkix.cert.Certificate caCert, CryptoProvider2 provider2) {
		ItemList ocspValues = revocationValues.getOcspValues();

		try {
			for (int index = 0; index < ocspValues.getValues().size(); index++) {
				byte[] ocspBytes = provider2
						.b64ToBin(((EncapsulatedOcsp) ocspValues.getValues().get(index)).getValue());

				OcspResponse ocspResp = (OcspResponse) ASN1Util.decode(OcspResponse.template(), ocspBytes);
				AttributeTypeValue ocspAttrValue = ocspResp.getResponseBytes();

				if (!ocspAttrValue.getResponseType().equals(AttributeTypeValue.BASIC)) {
					continue;
				}

				ByteArrayInputStream attrContentStream = new ByteArrayInputStream(
						ocspAttrValue.getResponse().a_4());
				PkcsBundle signedData = (PkcsBundle) ASN1Util.readFully(PkcsBundle.template(), attrContentStream);

				ByteArrayOutputStream bufOutput = new ByteArrayOutputStream();
				caCert.getInfo().getSubject().encode(bufOutput);
				byte[] caSubject = bufOutput.toByteArray();

				for (int single = 0; single < signedData.getResponseData().getResponseCount(); single++) {
					Envelope digestInfoWrapper = signedData.getResponseData().getResponse(single);
					byte[] digestNew = provider2.hashMessage(caSubject, SupportedDigestAlgorithm
							.fromIdentifier(digestInfoWrapper.getCertId().getHashAlgorithm().a_4()));

					if (ByteUtils.areEqual(digestInfoWrapper.getCertId().getIssuerNameHash().a_4(),
							digestNew)) {
						return new OcspEntry(ocspBytes);
					}
				}
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * Builds a store from decoded certificates and revocation lists. CRL information is preferred;
	 * OCSP is the fallback; a certificate with neither is left out of the store.
	 */
	public static LocalStore prepareLocalStore(List<org.mozilla.jss.pkix.cert.Certificate> certs, List<OcspResponse> ocspResps,
			List<SingleResponseSource> respSources, final CryptoProvider2 provider2, final byte[] docBody)
			throws EngineException, IOException {
		final LocalStore store = new LocalStore();
		store.setDiscStore(false);

		if (docBody != null) {
			// the digest is computed but not used further
			provider2.hashMessage(docBody, digestAlgorithm);
		}

		for (org.mozilla.jss.pkix.cert.Certificate cert : certs) {
			final CertPathInfo certPathInfo = getCRLRevocationInfo(cert, respSources);
			if (certPathInfo != null) {
				store.addCertFromAsn1(cert, certPathInfo);
			} else {
				OcspEntry ocspResponse = getOCSPResponse(cert, ocspResps, provider2);
				if (ocspResponse != null) {
					store.addCertFromAsn1Alt(cert, ocspResponse);
				}
			}
		}

		return store;
	}

	/**
	 * Builds a store from a signature's qualifying properties. Certificates inside signed requests
	 * use the revocation values of their own request. The remaining certificates are read from the
	 * signed certificate values and from x509data, and certificates whose digest equals the
	 * document body's digest are skipped.
	 */
	public static LocalStore prepareLocalStore(Envelope2 ump, List<pl.com.galmelix.xml.signature3.Entry> x509data,
			final CryptoProvider2 provider2, final byte[] docBody) throws EngineException, IOException {
		final LocalStore store = new LocalStore();
		store.setDiscStore(false);
		byte[] finalDocDigest = null;

		if (docBody != null) {
			finalDocDigest = provider2.hashMessage(docBody, digestAlgorithm);
		}

		QualifyingProperties properties = ump.getProperties();
		if (properties == null) {
			// A signature without qualifying properties cannot be processed, so the build stops
			// with an EngineException.
			throw new EngineException(MessageManager.getMessage(strings[22]));
		}

		Signed signed = properties.getSigned();
		if (signed != null) {
			if (signed.getSignedRequests() != null) {
				ArrayList requests = signed.getSignedRequests();
				for (int index = 0; index < requests.size(); index++) {
					// A failure inside one request is printed, and the next request is still
					// processed.
					try {
						SignedRequest request = (SignedRequest) requests.get(index);
						Group revocationValues = request.getRevocationValues();
						Entry certificateValues = request.getCertificateValues();
						if (certificateValues == null || certificateValues.getCertificates() == null) {
							continue;
						}
						for (int k = 0; k < request.getCertificateValues().getCertificates().size(); k++) {
							byte[] caCert = provider2.b64ToBin(((EncapsulatedCertificate) request
									.getCertificateValues().getCertificates().get(k)).getValue());

							final org.mozilla.jss.pkix.cert.Certificate caCertAsn = (org.mozilla.jss.pkix.cert.Certificate) org.mozilla.jss.pkix.cert.Certificate.getTemplate()
									.decode(new ByteArrayInputStream(caCert));

							final CertPathInfo certPathInfo = getCRLFromRevocationValues(revocationValues,
									caCertAsn, provider2);
							if (certPathInfo != null) {
								store.addCertFromBytesAlt(caCert, certPathInfo);
							} else {
								OcspEntry ocspResponse = getOCSPResponseFromRevocationValues(revocationValues,
										caCertAsn, provider2);
								if (ocspResponse != null) {
									store.addCertFromBytes(caCert, ocspResponse);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			Reference2 ds = signed.getReferences();
			// When references are present, certificates from both sources are first gathered into
			// parallel byte and digest lists, and only then matched against the signature-level
			// revocation values.
			if (ds != null) {
				if (ds.getItems() != null) {
					ArrayList<byte[]> caCertBins = new ArrayList<byte[]>();
					ArrayList<byte[]> caCertHashes = new ArrayList<byte[]>();

					// Collect certificates other than the signed document itself.
					Entry x509 = signed.getCertificateValues();
					if (x509 != null) {
						for (int k = 0; k < x509.getCertificates().size(); k++) {
							byte[] caCert = provider2
									.b64ToBin(((EncapsulatedCertificate) x509.getCertificates().get(k)).getValue());
							byte[] caCertHashed = provider2.hashMessage(caCert, digestAlgorithm);

							if (!ByteUtils.areEqual(finalDocDigest, caCertHashed)
									&& !caCertHashes.contains(caCertHashed)) {
								caCertBins.add(caCert);
								caCertHashes.add(caCertHashed);
							}
						}
					}

					for (Iterator<pl.com.galmelix.xml.signature3.Entry> dataIter = x509data.iterator(); dataIter
							.hasNext();) {
						pl.com.galmelix.xml.signature3.Entry data = dataIter.next();
						if (data == null || data.getCertificates() == null) {
							continue;
						}
						for (int k = 0; k < data.getCertificates().size(); k++) {
							byte[] caCert = provider2
									.b64ToBin(((EncodedCertificate) data.getCertificates().get(k)).getValue());
							byte[] caCertHashed = provider2.hashMessage(caCert, digestAlgorithm);

							if (!ByteUtils.areEqual(finalDocDigest, caCertHashed)
									&& !caCertHashes.contains(caCertHashed)) {
								caCertBins.add(caCert);
								caCertHashes.add(caCertHashed);
							}
						}
					}

					CertificateRefs certificateRefs = signed.getCertificateRefs();
					// caCertBins and caCertHashes grow together, so index k refers to the same
					// certificate in both lists.
					for (int k = 0; k < caCertHashes.size(); k++) {
						byte[] caCert = caCertBins.get(k);
						org.mozilla.jss.pkix.cert.Certificate caCertAsn = (org.mozilla.jss.pkix.cert.Certificate) ASN1Util.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(),
								caCert);

						// Without certificate references or revocation values nothing from this
						// certificate is stored, although it has already been decoded above.
						if (certificateRefs == null) {
							continue;
						}
						Group revocationValues = signed.getRevocationValues();
						if (revocationValues == null) {
							continue;
						}

						CertPathInfo certPathInfo = getCRLFromRevocationValues(revocationValues, caCertAsn,
								provider2);
						OcspEntry ocspResponse = null;
						if (certPathInfo != null) {
							store.addCertFromAsn1(caCertAsn, certPathInfo);
						} else {
							ocspResponse = getOCSPResponseFromRevocationValues(revocationValues, caCertAsn,
									provider2);
							if (ocspResponse != null) {
								store.addCertFromBytes(caCert, ocspResponse);
							}
						}
						// A self-signed certificate with no revocation data is still stored, with
						// an empty CertPathInfo, so it can act as a chain root.
						if (certPathInfo == null && ocspResponse == null && ASN1Utils.isSelfSigned(caCertAsn)) {
							store.addCertFromBytesAlt(caCert, new CertPathInfo((String) null, new ArrayList<String>()));
						}
					}
				}
			} else {
				Entry x509 = signed.getCertificateValues();
				Group revocationValues = signed.getRevocationValues();

				// Without references, every x509data certificate other than the document is stored
				// first with an empty CertPathInfo. Because addCACert keeps the first match, an
				// entry matching one of these keeps the empty chain.
				Iterator<pl.com.galmelix.xml.signature3.Entry> dataIter = x509data.iterator();
				while (dataIter.hasNext()) {
					pl.com.galmelix.xml.signature3.Entry data = dataIter.next();
					if (x509data == null || data.getCertificates() == null) {
						continue;
					}
					for (int k = 0; k < data.getCertificates().size(); k++) {
						byte[] caCert = provider2
								.b64ToBin(((EncodedCertificate) data.getCertificates().get(k)).getValue());
						byte[] caCertHashed = provider2.hashMessage(caCert, digestAlgorithm);

						if (!ByteUtils.areEqual(finalDocDigest, caCertHashed)) {
							store.addCertFromBytesAlt(caCert, new CertPathInfo((String) null, new ArrayList<String>()));
						}
					}
				}

				// Certificate values are used only when revocation values are also present; each
				// is tried with CRL first, then OCSP, then the self-signed fallback.
				if (x509 != null && revocationValues != null) {
					for (int k = 0; k < x509.getCertificates().size(); k++) {
						byte[] caCert = provider2
								.b64ToBin(((EncapsulatedCertificate) x509.getCertificates().get(k)).getValue());
						byte[] caCertHashed = provider2.hashMessage(caCert, digestAlgorithm);
						org.mozilla.jss.pkix.cert.Certificate caCertAsn = (org.mozilla.jss.pkix.cert.Certificate) org.mozilla.jss.pkix.cert.Certificate.getTemplate()
								.decode(new ByteArrayInputStream(caCert));

						if (ByteUtils.areEqual(finalDocDigest, caCertHashed)) {
							continue;
						}

						CertPathInfo certPathInfo = getCRLFromRevocationValues(revocationValues, caCertAsn,
								provider2);
						OcspEntry ocspResponse = null;
						if (certPathInfo != null) {
							store.addCertFromBytesAlt(caCert, certPathInfo);
						} else {
							ocspResponse = getOCSPResponseFromRevocationValues(revocationValues, caCertAsn,
									provider2);
							if (ocspResponse != null) {
								store.addCertFromBytes(caCert, ocspResponse);
							}
						}
						if (certPathInfo == null && ocspResponse == null && ASN1Utils.isSelfSigned(caCertAsn)) {
							store.addCertFromBytesAlt(caCert, new CertPathInfo((String) null, new ArrayList<String>()));
						}
					}
				}
			}
		}

		for (int index = 0; index < store.caCerts.size(); index++) {
			StoredCertificate certStore = store.caCerts.get(index);
		}

		return store;
	}

	/**
	 * Adds the x509data certificates to an existing store, then fills in CRL and OCSP URLs on
	 * resolved entries that still have no chain name. It uses its own PublicProvider. An exception
	 * in the outer body is printed and ends processing.
	 */
	public static void updateLocalStorewWithX509Data(LocalStore store, List<pl.com.galmelix.xml.signature3.Entry> x509data,
			byte[] docBody) {
		PublicProvider provider2 = new PublicProvider();
		byte[] finalDocDigest = null;

		try {
			if (docBody != null) {
				finalDocDigest = provider2.hashMessage(docBody, digestAlgorithm);
			}

			if (x509data == null) {
				return;
			}

			for (pl.com.galmelix.xml.signature3.Entry data : x509data) {
				if (data.getCertificates() == null) {
					continue;
				}
				for (int k = 0; k < data.getCertificates().size(); k++) {
					byte[] caCert = provider2.b64ToBin(((EncodedCertificate) data.getCertificates().get(k)).getValue());
					byte[] caCertHashed = provider2.hashMessage(caCert, digestAlgorithm);

					// Each certificate other than the document body is first stored with an empty
					// CertPathInfo; the CRL-URL version added below goes through the same
					// addCACert rule.
					if (!ByteUtils.areEqual(finalDocDigest, caCertHashed)) {
						store.addCertFromBytesAlt(caCert, new CertPathInfo((String) null, new ArrayList<String>()));
					}

					List caUrls = null;
					org.mozilla.jss.pkix.cert.Extension crlExtension = ((org.mozilla.jss.pkix.cert.Certificate) ASN1Util.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(),
							caCert)).getInfo().getExtension(new OBJECT_IDENTIFIER(strings[16]));
					if (crlExtension != null) {
						caUrls = CertificateUtils.getCrlUrls(crlExtension);
					}
					if (caUrls != null) {
						store.addCertFromBytesAlt(caCert,
								new CertPathInfo((String) caUrls.get(0), new ArrayList<String>()));
					}
				}

				// Second pass: runs after all of this entry's certificates are stored, so
				// getCACert can resolve issuers among them.
				for (int k = 0; k < data.getCertificates().size(); k++) {
					byte[] caCert = provider2.b64ToBin(((EncodedCertificate) data.getCertificates().get(k)).getValue());
					org.mozilla.jss.pkix.cert.Certificate caCertAsn = (org.mozilla.jss.pkix.cert.Certificate) ASN1Util.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), caCert);
					try {
						StoredCertificate curCert = store.getCACert(caCertAsn);
						// Only an entry whose chain has no name is updated. The first CRL URL and
						// the first OCSP URL from the certificate each lead to a replaceCACert
						// call.
						if (curCert.getChain().getName() == null) {
							List caUrls = null;
							org.mozilla.jss.pkix.cert.Extension crlExtension = caCertAsn.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[16]));
							if (crlExtension != null) {
								caUrls = CertificateUtils.getCrlUrls(crlExtension);
							}
							if (caUrls != null) {
								curCert.setChain(new CertPathInfo((String) caUrls.get(0), new ArrayList<String>()));
								store.replaceCACert(curCert);
							}

							List caOcsp = null;
							org.mozilla.jss.pkix.cert.Extension ocspExtension = caCertAsn.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[29]));
							if (ocspExtension != null) {
								caOcsp = CertificateUtils.getOcspUrls(ocspExtension);
							}
							if (caOcsp != null) {
								curCert.setSubjectInfo(new OcspEntry((String) caOcsp.get(0)));
								store.replaceCACert(curCert);
							}
						}
					} catch (Exception e) {
						// certificates without a usable store entry are skipped
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up a trust-list provider by name, stores the provider's certificate, and then follows
	 * its chain. The CRL URL used is the first distribution point, or the provider's identity name
	 * when there is none; the OCSP URL is the first access URL, or null.
	 */
	private static void addTSLEntry(LocalStore store, org.mozilla.jss.pkix.primitive.Name entry, ServiceInfo svcProvider,
			TrustListManager trustList, Date verificationDate) {
		try {
			TspServiceProviderWrapper provider = null;

			if (svcProvider != null) {
				provider = trustList.findProvider(svcProvider, entry, null, verificationDate);
			}

			if (provider != null) {
				PublicProvider pubProvider = new PublicProvider();
				String certBase64 = provider.getIdentity().getCertificateBase64();

				org.mozilla.jss.pkix.cert.Certificate cert = (org.mozilla.jss.pkix.cert.Certificate) ASN1Util.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(),
						pubProvider.b64ToBin(certBase64));

				List caRootCerts = null;
				List caOcsps = null;
				org.mozilla.jss.pkix.cert.Extension crlExtension = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[16]));
				org.mozilla.jss.pkix.cert.Extension ocspExtension = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[29]));

				if (crlExtension != null) {
					caRootCerts = CertificateUtils.getCrlUrls(crlExtension);
				}

				if (ocspExtension != null) {
					caOcsps = CertificateUtils.getOcspUrls(ocspExtension);
				}

				String autCA = (caRootCerts != null && caRootCerts.size() > 0) ? (String) caRootCerts.get(0)
						: provider.getIdentity().getName();
				String autOCSP = (caOcsps != null && caOcsps.size() > 0) ? (String) caOcsps.get(0) : null;

				StoredCertificate entryStore = StoredCertificate.fromBytesFull(pubProvider.b64ToBin(certBase64),
						new CertPathInfo(autCA, null), new OcspEntry(autOCSP));
				entryStore.setTslStatus(TslStatus.YES);
				entryStore.setCertificate(provider);
				entryStore.setTslCert(trustList.getTslCert(svcProvider));
				// The entry goes into the main list without replacing an existing match, but does
				// replace a match in the trust-list store.
				store.addCACert(entryStore, false);
				store.addCACertToTSLStore(entryStore, true);

				// Continue up the chain until a self-signed certificate is reached.
				if (!ASN1Utils.isSelfSigned(cert)) {
					addTSLEntryFromCert(store, cert, svcProvider, trustList, verificationDate);
				}
			} else {
				// When no provider is found, the name is only logged and nothing is added.
				Log.log(MessageFormat.format(MessageManager.getMessage(strings[25]), entry.d()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println(e.getMessage());
		}
	}

	/**
	 * Stores the provider that the trust list gives for cert, then moves on to that provider's
	 * certificate. The CRL and OCSP URLs are read from cert itself, while the stored entry holds
	 * the provider's certificate. The chain ends at a self-signed certificate, when no provider is
	 * found, or on an exception.
	 */
	private static void addTSLEntryFromCert(LocalStore store, org.mozilla.jss.pkix.cert.Certificate cert, ServiceInfo svcProvider,
			TrustListManager trustList, Date verificationDate) {
		try {
			List caRootCerts = null;
			List caOcsps = null;
			org.mozilla.jss.pkix.cert.Extension crlExtension = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[10]));
			org.mozilla.jss.pkix.cert.Extension ocspExtension = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[29]));

			if (crlExtension != null) {
				caRootCerts = CertificateUtils.getCrlUrls(crlExtension);
			}

			if (ocspExtension != null) {
				caOcsps = CertificateUtils.getOcspUrls(ocspExtension);
			}

			TspServiceProviderWrapper provider = null;
			if (svcProvider != null) {
				provider = trustList.findProvider(svcProvider, null, cert, verificationDate);
			}

			if (provider == null) {
				Log.log(MessageFormat.format(MessageManager.getMessage(strings[15]), cert.getInfo().getIssuer().d()));
				return;
			}

			String autCA = (caRootCerts != null && caRootCerts.size() > 0) ? (String) caRootCerts.get(0)
					: provider.getIdentity().getName();
			String autOCSP = (caOcsps != null && caOcsps.size() > 0) ? (String) caOcsps.get(0) : null;

			PublicProvider pubProvider = new PublicProvider();
			String certBase64 = provider.getIdentity().getCertificateBase64();

			org.mozilla.jss.pkix.cert.Certificate providerCert = (org.mozilla.jss.pkix.cert.Certificate) ASN1Util.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(),
					pubProvider.b64ToBin(certBase64));

			StoredCertificate entryStore = StoredCertificate.fromBytesFull(pubProvider.b64ToBin(certBase64),
					new CertPathInfo(autCA, null), new OcspEntry(autOCSP));
			entryStore.setTslStatus(TslStatus.YES);
			entryStore.setCertificate(provider);
			entryStore.setTslCert(trustList.getTslCert(svcProvider));
			store.addCACert(entryStore, false);
			store.addCACertToTSLStore(entryStore, true);

			if (!ASN1Utils.isSelfSigned(providerCert)) {
				addTSLEntryFromCert(store, providerCert, svcProvider, trustList, verificationDate);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println(e.getMessage());
		}
	}

	/**
	 * Downloads the issuer named in the certificate's issuer-URL extension and appends it straight
	 * to caCerts, bypassing addCACert's duplicate check and forced enabling. Returns the issuer,
	 * or the first certificate of a bundle, or null when there is no extension, no URL, or any
	 * failure.
	 */
	private StoredCertificate addCertFromAsn1Raw(org.mozilla.jss.pkix.cert.Certificate cert) {
		org.mozilla.jss.pkix.cert.Extension issuerUrlExtension = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[17]));
		if (issuerUrlExtension == null) {
			return null;
		}

		List caUris = CertificateUtils.getCaIssuerUrls(issuerUrlExtension);
		if (caUris.size() <= 0) {
			return null;
		}

		try {
			String tmpUri = (String) caUris.get(0);

			// Only the first URL is used; decodeCertData turns armored text into DER bytes first.
			byte[] caDerCert = decodeCertData(DataReader.readData(new URI((String) caUris.get(0))));

			// These suffixes denote a certificate bundle, anything else a single certificate.
			boolean isPkcs7 = tmpUri.toLowerCase().endsWith(strings[1])
					|| tmpUri.toLowerCase().endsWith(strings[19])
					|| tmpUri.toLowerCase().endsWith(strings[14]);

			if (!isPkcs7) {
				StoredCertificate caStore = createStoredCertificate(
						(org.mozilla.jss.pkix.cert.Certificate) ASN1Util.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), caDerCert), caDerCert);
				caCerts.add(caStore);
				return caStore;
			}

			SET certificates = ((SignedData) ((org.mozilla.jss.pkcs7.ContentInfo) ASN1Util.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), caDerCert)).getInterpretedContent()).getCertificates();

			StoredCertificate first = null;
			for (int index = 0; index < certificates.size(); index++) {
				TaggedChoice2 choice = (TaggedChoice2) certificates.elementAt(index);
				// Only choices with tag 0 hold a certificate; other kinds in the set are skipped.
				if (choice.getDefaultTag() != 0) {
					continue;
				}
				org.mozilla.jss.pkix.cert.Certificate caCert = choice.getCertificate();
				StoredCertificate caStore = createStoredCertificate(caCert, ASN1Util.encode(caCert));
				if (first == null) {
					first = caStore;
				}
				caCerts.add(caStore);
			}
			return first;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds an entry from the first CRL distribution URL and the first OCSP URL; if an extension
	 * is missing or empty, the matching value stays null.
	 */
	private StoredCertificate createStoredCertificate(org.mozilla.jss.pkix.cert.Certificate cert, byte[] rawCert)
			throws EngineException {
		List caUris = new ArrayList<String>();
		List ocsps = new ArrayList<String>();

		org.mozilla.jss.pkix.cert.Extension crlExtension = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[16]));
		org.mozilla.jss.pkix.cert.Extension ocspExtension = cert.getInfo().getExtension(new OBJECT_IDENTIFIER(strings[29]));

		if (crlExtension != null) {
			caUris = CertificateUtils.getCrlUrls(crlExtension);
		}

		if (ocspExtension != null) {
			ocsps = CertificateUtils.getOcspUrls(ocspExtension);
		}

		String autCA = null;
		String autOCSP = null;

		if (caUris != null && caUris.size() > 0) {
			autCA = (String) caUris.get(0);
		}

		if (ocsps != null && ocsps.size() > 0) {
			autOCSP = (String) ocsps.get(0);
		}

		return StoredCertificate.fromBytesFull(rawCert, new CertPathInfo(autCA, null), new OcspEntry(autOCSP));
	}

	/**
	 * Qualified certificates are skipped when the trust list is disabled. Otherwise the chain walk
	 * starts from the service that the trust list finds for cert, using a manager bound to this
	 * store.
	 */
	public static void buildFromTSL(LocalStore store, org.mozilla.jss.pkix.cert.Certificate cert, Date validDate) {
		if (ASN1Utils.isQualified(cert) && Settings2.isTslDisabled()) {
			return;
		}

		try {
			TrustListManager tlsManager = TrustListManager.forStore(store);
			addTSLEntryFromCert(store, cert, tlsManager.findService(cert), tlsManager, validDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Skips the lookup when the name equals a given table entry and the trust list is disabled. A
	 * null name fails at entry.n(), and that exception is printed.
	 */
	public static void buildFromTSL(LocalStore store, org.mozilla.jss.pkix.primitive.Name entry, Date validDate) {
		try {
			boolean matchesName = false;
			if (entry != null && entry.n().equalsIgnoreCase(strings[13])) {
				matchesName = true;
			}

			if (matchesName && Settings2.isTslDisabled()) {
				return;
			}

			TrustListManager tlsManager = TrustListManager.forStore(store);
			addTSLEntry(store, entry, tlsManager.findServiceByName(entry.n()), tlsManager, validDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sorts the main list in place before writing, so the index handed to each entry matches its
	 * sorted position and stays as the store's order afterwards.
	 */
	public byte[] toXML(String space) throws Exception {
		XmlWriter xb = new XmlWriter("", space);

		xb.startElement(strings[12], true);

		Collections.sort(caCerts);

		for (int index = 0; index < caCerts.size(); index++) {
			final StoredCertificate tmpCert = caCerts.get(index);
			xb.append(tmpCert.toXML(space, true, index));
		}

		xb.endElement(strings[20]);

		return xb.getOutput();
	}

	/**
	 * Builds a store from the child elements whose local name equals a given table entry. Nodes
	 * without a local name, such as text nodes, are skipped. Later duplicates replace earlier ones
	 * because replaceChain is true.
	 */
	public static LocalStore decode(Node node) throws XmlException, EngineException {
		LocalStore store = new LocalStore();
		NodeList childNodes = node.getChildNodes();
		for (int index = 0; index < childNodes.getLength(); index++) {
			String localName = childNodes.item(index).getLocalName();
			if (localName == null) {
				continue;
			}
			if (localName.equals(strings[0])) {
				store.addCACert(StoredCertificate.parseXml(childNodes.item(index)), true);
			}
		}
		return store;
	}

	/**
	 * If the data contains a given table marker, two marker strings are removed once each and a
	 * third everywhere, and the rest is trimmed and base64-decoded; otherwise the bytes are
	 * returned unchanged.
	 */
	private static byte[] decodeCertData(final byte[] rawData) {
		int zero = 0;
		byte[] certData = null;

		// new String(byte[]) decodes with the platform default charset; that is good enough for
		// detecting the text marker.
		String asString = new String(rawData);

		final int cmpPipe = asString.indexOf(strings[7]);

		certData = (cmpPipe < zero) ? rawData : certData;

		if (cmpPipe >= 0) {
			asString = asString.replaceFirst(strings[6], "");
			asString = asString.replaceFirst(strings[4], "");
			asString = asString.replaceAll(strings[26], "");
			asString = asString.trim();

			certData = Base64Helper.decode(asString);
		}
		return certData;
	}

	/**
	 * Returns the trust-list provider for the entry's certificate, valid at the current time. A
	 * fresh empty store backs the manager. No service, no provider, or any exception gives null.
	 */
	public static TspServiceProviderWrapper isCaCertOnTSL(StoredCertificate store) {
		try {
			TspServiceProviderWrapper provider = null;
			org.mozilla.jss.pkix.cert.Certificate cert = store.getCertificate();
			LocalStore tmpStore = new LocalStore();
			TrustListManager manager = TrustListManager.forStore(tmpStore);
			ServiceInfo svcProv = null;

			svcProv = manager.findService(cert);

			if (svcProv == null) {
				return null;
			}

			provider = manager.findProvider(svcProv, null, cert, new Date());

			if (provider == null) {
				return null;
			}
			return provider;
		} catch (Exception e) {
			System.err.print(e.getMessage());
			return null;
		}
	}

	/**
	 * Reads a PKCS#7 file named by a table entry and prints the issuer of each certificate in its
	 * certificate set, skipping choices with other tags.
	 */
	public static void main(String[] args) throws Exception {
		byte[] rawData = DataReader.readFromFile(strings[2]);
		org.mozilla.jss.pkcs7.ContentInfo ki = (org.mozilla.jss.pkcs7.ContentInfo) ASN1Util.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), rawData);

		SignedData sp = (SignedData) ki.getInterpretedContent();

		SET ki2 = sp.getCertificates();

		for (int index = 0; index < ki2.size(); index++) {
			TaggedChoice2 choice = (TaggedChoice2) ki2.elementAt(index);
			if (choice.getDefaultTag() != 0) {
				continue;
			}
			org.mozilla.jss.pkix.cert.Certificate caCert = choice.getCertificate();

			System.out.println(caCert.getInfo().getIssuer().e());
		}
	}

	public static void setMode(int mode) {
		LocalStore.mode = mode;
	}

	public static int getMode() {
		return mode;
	}

	/**
	 * Returns 74 only while mode is 0; since class loading sets mode to 124, the result is 0 until
	 * setMode(0) is called.
	 */
	public static int getCheckValue() {
		if (getMode() == 0) {
			return 74;
		}
		return 0;
	}
}
