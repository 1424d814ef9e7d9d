/*
 * Keeps an in-memory store of issuer certificates, each wrapped as a StoredCertificate with its
 * revocation data (a CRL entry, OCSP responses or URLs), and answers issuer lookups for a given
 * certificate. Entries come from the add methods, from static builders that pair certificates from
 * a signer stack or from XAdES unsigned properties with matching CRLs and OCSP responses, from XML
 * decoding, from trust-list (TSL) lookups through TrustListManager, and from downloads at
 * CA-issuer URLs. getCACert is the main lookup. It searches elements, using tslEntries for trust
 * data when TSL is enabled, then falls back to getCaCertLocal and finally to
 * collectCaCertFromUris. The static initializer fills stringTable, messages and digestAlgorithm,
 * and the instance initializer reads the first two, so class initialization must finish before any
 * instance is built.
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
import java.util.List;
import java.util.ResourceBundle;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.INTEGER;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.CrlBlock;
import pl.com.galmelix.asn1.ElementList;
import pl.com.galmelix.asn1.SignerInfo;
import pl.com.galmelix.asn1.structures.CertificateEntry;
import pl.com.galmelix.asn1.structures.DecodedEntry;
import pl.com.galmelix.asn1.structures.NameValuePair;
import pl.com.galmelix.asn1.ocsp.OcspBasic;
import pl.com.galmelix.asn1.ocsp.ResponseEntry;
import pl.com.galmelix.config.Options;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.trust.TrustListManager;
import pl.com.galmelix.tsl.TrustResult;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.base64.Base64Helper;
import pl.com.galmelix.certreport.SignatureUtil;
import pl.com.galmelix.localstore.StoreKeys;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tsl.TrustService;
import pl.com.galmelix.xml.elements2.AuthHeader;
import pl.com.galmelix.xml.elements2.Details;
import pl.com.galmelix.xml.elements2.ElementDecl;
import pl.com.galmelix.xml.xades.Extension;
import pl.com.galmelix.xml.xades.Footer;
import pl.com.galmelix.xml.elements2.FooterBlock;
import pl.com.galmelix.xml.xades.Item;
import pl.com.galmelix.xml.elements2.ItemElement;
import pl.com.galmelix.xml.xades.SignatureProperties;
import pl.com.galmelix.xml.elements2.ValueList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.codec.base.XmlRequest;
import pl.com.galmelix.xml.xmldsig.ServiceCert;
import pl.com.galmelix.xml.xmldsig.ServiceElement;

/**
 * Instances are not synchronized. elements and tslEntries are plain ArrayLists changed in place by
 * the add methods, lookups, toXML and downloads.
 */
public class LocalStore {
	/**
	 * Certificates confirmed through the trust list. Only addCACertToTSLStore fills it, and
	 * getCACert reads it to copy trust status onto the matching entry in elements.
	 */
	private ArrayList<StoredCertificate> tslEntries = null;
	/**
	 * Set from stringTable[21] in the static initializer. toXML passes it to writeOpenTag after
	 * all entries are written.
	 */
	public static final String rootElement;
	/**
	 * Bundle named by stringTable[18]. The instance initializer reads three hex-encoded key
	 * identifiers from it, so it must be loaded before any LocalStore is constructed.
	 */
	private static ResourceBundle messages;
	/**
	 * Always SHA1 after class initialization. Certificates and signedBinaryHash are hashed with it
	 * so their digests can be compared in prepareLocalStore and updateLocalStorewWithX509Data.
	 */
	private static SupportedDigestAlgorithm digestAlgorithm;
	/**
	 * Main list of issuer certificates. Order matters: getCACert scans it from the end,
	 * getCaCertLocal from the start, and toXML sorts it in place.
	 */
	private ArrayList<StoredCertificate> elements = null;
	/**
	 * Any certificate added with one of these three key identifiers gets setExcluded(true) in
	 * addCACert, addCACertToTSLStore and replaceCACert.
	 */
	private byte[] excludedKeyA = null;
	private byte[] excludedKeyB = null;
	private byte[] excludedKeyC = null;
	private static int instanceCount;
	/**
	 * Selects the text of the not-found errors. true (the default) selects stringTable[26] and [5]
	 * with code 1036 in the lookups, while false selects [20] and [9] with code 1037. The static
	 * builders set it to false.
	 */
	private boolean discStore = true;
	/**
	 * Static key set shared by all instances. The static initializer clears it to null, and a
	 * non-null value makes each new instance call StoreKeys.setKeys.
	 */
	private static StoreKeys[] keys;
	private static final String[] stringTable;

	/**
	 * Runs the instance initializer through this(), then swaps the fresh list for a shallow clone
	 * of the source's elements. The list object is new, but the StoredCertificate objects are
	 * shared, so changing an entry changes it in both stores. tslEntries is not copied, and
	 * discStore is reset to true.
	 */
	public LocalStore(LocalStore localStore) {

		this();
		this.elements = (ArrayList<StoredCertificate>) localStore.getElements().clone();
	}

	// *************************************** ADD METODS *****************************************

	public void add(LocalStore store) {
		// Merges another store's entries through addCACert with addCRL true, so an incoming entry
		// replaces one with the same subject, key identifier and notBefore. A null store or null
		// list is ignored.
		if (store == null)
			return;

		ArrayList<StoredCertificate> storeElements = store.getElements();
		if (storeElements == null)
			return;

		for (int i = 0; i < storeElements.size(); i++) {
			StoredCertificate storeCertificate = storeElements.get(i);
			// An incoming entry with a revocation list but a null or empty CRL URL borrows the URL
			// from the entry this store finds as its issuer. setCrlUrl changes the incoming
			// object, which is shared with the source store.
			if (storeCertificate.getRevocationList() != null
					&& (storeCertificate.getRevocationList().getCrlUrl() == null
							|| storeCertificate.getRevocationList().getCrlUrl().length() < 1)) {
				// Any failure, such as no issuer found or an issuer without a revocation list, is
				// swallowed and the entry is added without a URL.
				try {
					StoredCertificate iCert = getCACert(storeCertificate.getCertificate());
					storeCertificate.getRevocationList().setCrlUrl(iCert.getRevocationList().getCrlUrl());
				} catch (Exception e) {
					// brak wystawcy - certyfikat dodawany bez adresu CRL
				}
			}
			addCACert(storeCertificate, true);
		}
	}

	public boolean isDiscStore() {
		return discStore;
	}

	public void setDiscStore(boolean discStore) {
		this.discStore = discStore;
	}

	// *************************************** CONTRUCTOR METODS *****************************************

	{

		// Instance initializer, run before every constructor body. It creates both lists, loads
		// the excluded key identifiers from the bundle and resets discStore to true.
		elements = new ArrayList<StoredCertificate>();
		StoreKeys[] localKeys = getKeys();
		tslEntries = new ArrayList<>();
		excludedKeyA = ByteUtils.fromHex(messages.getString(stringTable[3]));

		excludedKeyB = ByteUtils.fromHex(messages.getString(stringTable[19]));

		excludedKeyC = ByteUtils.fromHex(messages.getString(stringTable[14]));

		setDiscStore(true);

		// Only when a static key set has been installed, StoreKeys.setKeys is called with
		// StoreKeys.currentKeys(). With keys null, the state left by the static initializer,
		// nothing happens.
		if (localKeys != null) {
			StoreKeys.setKeys(StoreKeys.currentKeys());
		}

	}

	/**
	 * All setup happens in the instance initializer.
	 */
	public LocalStore() {

	}

	// *********************************** GET, SET METODS ***************************************

	public ArrayList<StoredCertificate> getElements() {
		// Returns the live list, not a copy, so callers that modify it change this store.
		return elements;
	}

	public void setElements(ArrayList<StoredCertificate> elements) {
		// The given list becomes the store's list, so later changes by the caller show here and a
		// null list makes the add and lookup methods throw.
		this.elements = elements;
	}

	// *************************************** ADD METODS *****************************************

	/**
	 * Dodaje certyfikat do storage'u. Jeśli ten sam certyfikat już jest w
	 * storage'u, zostaje zastąpiony tylko wtedy, gdy addCRL jest ustawione.
	 */
	public void addCACert(StoredCertificate newCert, boolean addCRL) {

		// Duplicate test: subject compared without case, key identifier byte by byte, and
		// notBefore by equals, and only the first match counts. Example: an entry with the same
		// subject and key but a later notBefore is not a duplicate, so both are kept.
		for (int i = 0; i < elements.size(); i++) {
			StoredCertificate cert = elements.get(i);

			if (cert.getSubjectName().equalsIgnoreCase(newCert.getSubjectName())
					&& ByteUtils.areEqual(cert.getKeyIdentifier(), newCert.getKeyIdentifier())
					&& cert.getCertificate().getInfo().getNotBefore().equals(newCert.getCertificate().getInfo().getNotBefore())) {
				// With addCRL false the existing entry wins and newCert is dropped. With true the
				// old entry is removed and newCert is appended at the end.
				if (!addCRL)
					return;
				elements.remove(i);
				break;
			}
		}

		// The exclusion flag is set on the incoming object whether or not it replaced an entry,
		// and nothing here clears it.
		if (ByteUtils.areEqual(newCert.getKeyIdentifier(), excludedKeyA)
				|| ByteUtils.areEqual(newCert.getKeyIdentifier(), excludedKeyB)
				|| ByteUtils.areEqual(newCert.getKeyIdentifier(), excludedKeyC))
			newCert.setExcluded(true);

		elements.add(newCert);
	}

	public void addCACertToTSLStore(StoredCertificate newCert, boolean addCRL) {

		// Same flow as addCACert, but the duplicate test ignores notBefore, so reissued
		// certificates with the same subject and key share one slot in tslEntries.
		for (int i = 0; i < tslEntries.size(); i++) {
			StoredCertificate cert = tslEntries.get(i);

			if (cert.getSubjectName().equalsIgnoreCase(newCert.getSubjectName())
					&& ByteUtils.areEqual(cert.getKeyIdentifier(), newCert.getKeyIdentifier())) {
				if (!addCRL)
					return;
				tslEntries.remove(i);
				break;
			}
		}

		if (ByteUtils.areEqual(newCert.getKeyIdentifier(), excludedKeyA)
				|| ByteUtils.areEqual(newCert.getKeyIdentifier(), excludedKeyB)
				|| ByteUtils.areEqual(newCert.getKeyIdentifier(), excludedKeyC))
			newCert.setExcluded(true);

		tslEntries.add(newCert);

	}

	public void replaceCACert(StoredCertificate newCert) {

		// Removes the first entry with the same subject (case-insensitive) and key identifier
		// regardless of notBefore, then appends newCert. With no match it is a plain append. When
		// newCert is the very object found, the net effect is to move it to the end of the list.
		for (int i = 0; i < elements.size(); i++) {
			StoredCertificate cert = elements.get(i);
			if (cert.getSubjectName().equalsIgnoreCase(newCert.getSubjectName())
					&& ByteUtils.areEqual(cert.getKeyIdentifier(), newCert.getKeyIdentifier())) {
				elements.remove(i);
				break;
			}
		}

		if (ByteUtils.areEqual(newCert.getKeyIdentifier(), excludedKeyA)
				|| ByteUtils.areEqual(newCert.getKeyIdentifier(), excludedKeyB)
				|| ByteUtils.areEqual(newCert.getKeyIdentifier(), excludedKeyC))
			newCert.setExcluded(true);

		elements.add(newCert);
	}

	/**
	 * This and the following private helpers build a StoredCertificate from DER bytes or a decoded
	 * certificate plus revocation data. They add it with addCRL false, so an entry already present
	 * for the same subject, key and notBefore is kept and the new data is dropped.
	 */
	private void addCertWithOcsp(byte[] storeCertificateBinary, List<OcspEntry> ocspResponseAsn)
			throws EngineException {
		StoredCertificate storeCertificate = StoredCertificate.fromBinaryWithOcsp(
				storeCertificateBinary, ocspResponseAsn);
		addCACert(storeCertificate, false);
	}

	private void addCertWithCrl(byte[] storeCertificateBinary, RevocationList revocationList)
			throws EngineException {

		StoredCertificate storeCertificate = StoredCertificate.fromBinaryWithCrl(storeCertificateBinary,
				revocationList);
		addCACert(storeCertificate, false);
	}

	private void addCertAsnWithCrl(org.mozilla.jss.pkix.cert.Certificate storeCertificate, RevocationList revocationList)
			throws EngineException {
		StoredCertificate storedCertificate = StoredCertificate
				.fromCertificateWithCrl(storeCertificate, revocationList);
		addCACert(storedCertificate, false);
	}

	private void addCertAsnWithOcsp(org.mozilla.jss.pkix.cert.Certificate storeCertificate, List<OcspEntry> ocspResponseEntry)
			throws EngineException {
		StoredCertificate storedCertificate = StoredCertificate.fromCertificateWithOcsp(
				storeCertificate, ocspResponseEntry);
		addCACert(storedCertificate, false);
	}

	/**
	 * Takes both kinds of data at once. prepareCertLocalStore passes whatever was found, which may
	 * be a null CRL and an empty OCSP list.
	 */
	private void addCertAsnWithRevocation(org.mozilla.jss.pkix.cert.Certificate storeCertificate,
			RevocationList revocationList, List<OcspEntry> ocspResponseEntry)
			throws EngineException {
		StoredCertificate storedCertificate = StoredCertificate.fromCertificate(
				storeCertificate, revocationList, ocspResponseEntry);
		addCACert(storedCertificate, false);
	}

	/**
	 * Matches on getName without case. With TSL enabled, tslEntries take precedence, otherwise the
	 * first match in insertion order is returned. Throws NoSuchFieldException with the message
	 * chosen by discStore.
	 */
	public StoredCertificate getCACert(String subjectName) throws NoSuchFieldException {

		if (Options.isTslEnabled()) {
			for (int i = 0; i < tslEntries.size(); i++) {
				StoredCertificate tslCert = tslEntries.get(i);

				if (tslCert.getName().equalsIgnoreCase(subjectName))
					return tslCert;
			}
		}

		for (int i = 0; i < elements.size(); i++) {
			StoredCertificate storeCert = elements.get(i);

			if (storeCert.getName().equalsIgnoreCase(subjectName))
				return storeCert;
		}

		if (isDiscStore())
			throw new NoSuchFieldException(MessageFormat.format(
					MessageManager.getMessage(stringTable[26]), subjectName));
		else
			throw new NoSuchFieldException(MessageFormat.format(
					MessageManager.getMessage(stringTable[20]), subjectName));
	}

	/**
	 * Pobranie certyfikatu urzędu wystawiającego podany certyfikat z lokalnego
	 * storage'u, a gdy go tam nie ma - z adresów wskazanych w certyfikacie
	 */
	public StoredCertificate getCACert(org.mozilla.jss.pkix.cert.Certificate clientCert)
			throws InvalidBERException, EngineException {

		// Lookup order: with TSL enabled and the certificate not exempt, elements is scanned from
		// newest to oldest. Otherwise, or when that scan finds nothing, getCaCertLocal runs, then
		// a download through collectCaCertFromUris, and finally an EngineException (1036 for disk
		// stores, 1037 otherwise) is thrown.
		String issuerName = clientCert.getInfo().getIssuer().getRFC1485();

		StoredCertificate issuerCert = null;
		byte[] clientCertKey = null;
		// The extension under stringTable[32] is decoded as an ElementList. When it carries a key
		// identifier, that identifier drives the TSL-path search instead of the issuer name.
		org.mozilla.jss.pkix.cert.Extension aki = clientCert.getInfo().getExtension(
				new OBJECT_IDENTIFIER(stringTable[32]));

		if (aki != null) {

			ElementList akiSequence = (ElementList) org.mozilla.jss.asn1.ASN1Util.decode(
					ElementList.getTemplate(), aki.getExtnValue().toByteArray());
			OCTET_STRING asn1Octet = akiSequence.getKeyIdentifier();
			if (asn1Octet != null)
				clientCertKey = asn1Octet.toByteArray();
		}

		// Skipped when the certificate is qualified and Options asks to skip TSL for qualified
		// ones. The search then goes straight to getCaCertLocal.
		if (Options.isTslEnabled()
				&& !(ASN1Utils.isQualified(clientCert) && Options.skipQualifiedTsl())) {

			// Backward scan, so the most recently added matching entry wins.
			for (int i = elements.size() - 1; i >= 0; i--) {
				StoredCertificate iCert = elements.get(i);

				// With a key identifier only identifier equality counts. Entries with the right
				// name but another key are skipped, and the name test is never reached.
				if (clientCertKey != null) {
					if (ByteUtils.areEqual(iCert.getKeyIdentifier(), clientCertKey)) {
						issuerCert = iCert;
						break;
					}
					continue;
				}

				if (!iCert.getSubjectName().equalsIgnoreCase(issuerName))
					continue;

				// A self-signed certificate is matched against itself, so equal serial numbers are
				// also required. For other certificates the first name match is taken.
				if (ASN1Utils.isSelfSigned(clientCert)) {
					if (clientCert.getInfo().getSerialNumber().equals(iCert.getCertificate().getInfo().getSerialNumber())) {
						issuerCert = iCert;
						break;
					}
					continue;
				}

				issuerCert = iCert;
				break;
			}

			if (issuerCert != null) {
				StoredCertificate tslCertificate = null;

				// Keeps the last tslEntries element whose subject equals the issuer name, since
				// the loop does not break. Its trust result and service info are copied onto the
				// issuerCert object, changing the stored entry in elements.
				for (int i = 0; i < tslEntries.size(); i++) {
					StoredCertificate tslEntry = tslEntries.get(i);

					if (tslEntry.getSubjectName().equalsIgnoreCase(issuerName))
						tslCertificate = tslEntry;
				}

				if (tslCertificate == null)
					return issuerCert;

				issuerCert.setTslStatus(TrustLevel.YES);
				issuerCert.setTrustResult(tslCertificate.getTrustResult());
				issuerCert.setServiceInfo(tslCertificate.getServiceInfo());
				return issuerCert;
			}
		}

		// Reached when TSL is off, the certificate is exempt, or the backward scan found nothing.
		if (issuerCert == null) {
			issuerCert = getCaCertLocal(clientCert);
		}

		if (issuerCert != null)
			return issuerCert;
		// Tried only after the local search fails, and it may append downloaded certificates to
		// elements.
		issuerCert = collectCaCertFromUris(clientCert);

		if (issuerCert != null)
			return issuerCert;
		else {
			if (isDiscStore())
				throw new EngineException(
						MessageFormat.format(MessageManager
								.getMessage(stringTable[5]), issuerName),
						1036);
			else
				throw new EngineException(
						MessageFormat.format(MessageManager
								.getMessage(stringTable[9]), issuerName),
						1037);
		}
	}

	/**
	 * Wyszukanie certyfikatu wystawcy podanego certyfikatu wśród certyfikatów
	 * storage'u
	 */
	public StoredCertificate getCaCertLocal(org.mozilla.jss.pkix.cert.Certificate certToFind) throws InvalidBERException,
			ProviderException {

		// Forward search of elements for the issuer. It returns null rather than throwing when
		// nothing matches, and getCACert relies on that to fall through to the download step.
		String issuerSubjectName = certToFind.getInfo().getIssuer().getRFC1485();

		StoredCertificate authorityKeyIdentifierAttribute = null;
		byte[] akiKeyIdentifier = null;
		org.mozilla.jss.pkix.cert.Extension akiInfo = certToFind.getInfo().getExtension(
				new OBJECT_IDENTIFIER(stringTable[7]));

		// The extension here is looked up under stringTable[7], and a missing extension or missing
		// key identifier leaves akiKeyIdentifier null, which selects the name-based path.
		if (akiInfo != null) {

			ElementList akiSequence = (ElementList) org.mozilla.jss.asn1.ASN1Util.decode(ElementList.getTemplate(), akiInfo
					.getExtnValue().toByteArray());

			if (akiSequence != null) {

				OCTET_STRING asn1Octet = akiSequence.getKeyIdentifier();

				if (asn1Octet != null)
					akiKeyIdentifier = asn1Octet.toByteArray();
			}

		}

		for (int i = 0; i < elements.size(); i++) {
			StoredCertificate iCert = elements.get(i);

			// With a key identifier, entries whose identifier differs are skipped and the issuer
			// name is never compared.
			if (akiKeyIdentifier != null) {

				if (!ByteUtils.areEqual(iCert.getKeyIdentifier(), akiKeyIdentifier))
					continue;

				// dla tych identyfikatorów klucza w storage'u może być kilka certyfikatów
				boolean sharedKey = false;
				StoredCertificate candidate = null;

				// For the two identifiers in stringTable[2] and [13], several entries may share
				// the key. An entry whose notBefore is after the certificate's is passed over, and
				// the first one remaining becomes the candidate.
				if (ByteArrayUtil.toHexString(akiKeyIdentifier).equalsIgnoreCase(stringTable[2])
						|| ByteArrayUtil.toHexString(akiKeyIdentifier).equalsIgnoreCase(stringTable[13])) {
					sharedKey = true;

					if (certToFind.getInfo().getNotBefore().before(iCert.getCertificate().getInfo().getNotBefore()))
						continue;

					candidate = iCert;
				}

				authorityKeyIdentifierAttribute = iCert;

				// For any other identifier the first identifier match ends the search.
				if (!sharedKey)
					break;

				// Refinement pass, which only proceeds for identifiers matching stringTable[23] or
				// [11]. It skips entries whose CRL key identifier equals the current candidate's
				// and takes any entry whose notBefore is before the certificate's. Because
				// candidate changes during the pass, the last qualifying entry in list order wins.
				for (int j = 0; j < elements.size(); j++) {
					StoredCertificate storeCertificate = elements.get(j);

					if (!ByteUtils.areEqual(storeCertificate.getKeyIdentifier(), akiKeyIdentifier))
						continue;

					if (!(ByteArrayUtil.toHexString(akiKeyIdentifier).equalsIgnoreCase(stringTable[23])
							|| ByteArrayUtil.toHexString(akiKeyIdentifier).equalsIgnoreCase(stringTable[11])))
						continue;

					if (ByteArrayUtil.equals(storeCertificate.getCrlKeyIdentifier(),
							candidate.getCrlKeyIdentifier()))
						continue;

					if (certToFind.getInfo().getNotBefore().after(storeCertificate.getCertificate().getInfo().getNotBefore()))
						candidate = storeCertificate;
				}

				// Falls back to the outer match when no candidate was set.
				authorityKeyIdentifierAttribute = candidate != null ? candidate : iCert;
				break;
			}

			// Name-based path, used only when the certificate has no key identifier.
			if (!iCert.getSubjectName().equalsIgnoreCase(issuerSubjectName))
				continue;

			if (ASN1Utils.isSelfSigned(certToFind)) {
				INTEGER serialNumber = certToFind.getInfo().getSerialNumber();
				INTEGER serialNumb = iCert.getCertificate().getInfo().getSerialNumber();
				if (serialNumber.equals(serialNumb)) {
					authorityKeyIdentifierAttribute = iCert;
					break;
				}
				continue;
			}

			authorityKeyIdentifierAttribute = iCert;
			break;
		}

		return authorityKeyIdentifierAttribute;
	}

	/**
	 * Funkcja odnajduje w podanym elemencie RevocationValues listę CRL
	 * wystawioną przez podmiot podanego certyfikatu
	 * 
	 * @return lista CRL lub null, jeśli nie znaleziono właściwej
	 */
	public static RevocationList getCRLFromRevocationValues(XmlElement revocationValuesNode,
			org.mozilla.jss.pkix.cert.Certificate clientCert, CryptoProvider2 providerData) {

		if (revocationValuesNode == null)
			return null;

		// Each item is Base64 text decoded to a CRL. The first CRL whose issuer string equals the
		// certificate's subject string is returned. The comparison uses equals, so case and
		// spacing must match exactly.
		Details detailsBlock = revocationValuesNode.getDetails();

		try {
			String clientCertSubject = clientCert.getInfo().getSubject().d();

			for (int i = 0; i < detailsBlock.getItems().size(); i++) {

				Item cdataItem = (Item) detailsBlock.getItems().get(i);
				CrlBlock crl = CrlBlock.decode(providerData
						.b64ToBin(cdataItem.getValue()));

				if (crl.getIssuerName().equals(clientCertSubject))
					return new RevocationList(crl);
			}

			return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Funkcja odnajduje w podanej liście dokumentów CRL ten, którego wystawcą
	 * jest podmiot podanego certyfikatu
	 * 
	 * @param clientCert
	 *            certyfikat wystawcy szukanego dokumentu CRL
	 * @param certRevocationData
	 *            lista dokumentów CRL, w której szukamy właściwego dokumentu
	 * @return dokument CRL lub null jeśli w liście nie znaleziono właściwego
	 */
	public static RevocationList getCRLRevocationInfo(org.mozilla.jss.pkix.cert.Certificate clientCert,
			List<CrlBlock> certRevocationData) {

		try {
			// Same exact-string issuer comparison as getCRLFromRevocationValues. A null list or
			// any exception yields null.
			String clientCertSubject = clientCert.getInfo().getSubject().d();

			for (CrlBlock crl : certRevocationData) {
				String asn1StringAsStr = crl.getIssuerName();

				if (asn1StringAsStr.equals(clientCertSubject))
					return new RevocationList(crl);
			}

			return null;
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Funkcja wybiera z podanej listy odpowiedzi OCSP te, które dotyczą
	 * certyfikatów wystawionych przez podmiot podanego certyfikatu
	 * 
	 * @param clientCert
	 *            certyfikat wystawcy
	 * @param ocspResponseEntry
	 *            lista odpowiedzi OCSP, w której szukamy właściwych odpowiedzi
	 * @param crypto
	 *            provider używany do przeliczenia skrótów
	 * @return lista właściwych odpowiedzi OCSP (pusta, jeśli nie znaleziono)
	 */
	public static List<OcspEntry> getOCSPResponses(org.mozilla.jss.pkix.cert.Certificate clientCert,
			List<DecodedEntry> ocspResponseEntry, CryptoProvider2 crypto) {

		// The list is returned even when parsing fails partway, keeping the entries collected
		// before the exception.
		List<OcspEntry> ocspResponses = new ArrayList<OcspEntry>();

		try {

			for (DecodedEntry entry : ocspResponseEntry) {

				NameValuePair data = entry.getResponseBytes();

				// Only basic responses are parsed, and other response types are skipped.
				if (!data.getResponseType().equals(NameValuePair.BASIC_RESPONSE))
					continue;

				ByteArrayInputStream bais = new ByteArrayInputStream(
						data.getResponse().a_4());

				OcspBasic ocspResponse = (OcspBasic) org.mozilla.jss.asn1.ASN1Util.readFully(OcspBasic
						.getTemplate(), bais);
				ByteArrayOutputStream temp = new ByteArrayOutputStream();
				// The issuer's subject name is DER encoded and hashed with the algorithm named in
				// each CertID, so responses using different hash algorithms can all match.
				clientCert.getInfo().getSubject().encode(temp);
				byte[] clientCertBinary = temp.toByteArray();

				for (int i = 0; i < ocspResponse.getResponseData().getResponseCount(); i++) {
					ResponseEntry ocspResponseEntry1 = ocspResponse
							.getResponseData().getResponse(i);

					CertificateEntry certId = ocspResponseEntry1.getCertId();

					byte[] tmpKey = crypto.hashMessage(clientCertBinary,
							SupportedDigestAlgorithm.fromOid(certId.getHashAlgorithm().a_4()));

					byte[] responseCertKey = ocspResponseEntry1.getCertId().getIssuerNameHash()
							.a_4();
					// A single response belongs to this issuer when its issuer-name hash equals
					// the hash of that encoding.
					if (!ByteUtils.areEqual(responseCertKey, tmpKey))
						continue;

					// The first match is added directly, with no deduplication needed.
					if (ocspResponses.isEmpty()) {
						ocspResponses.add(new OcspEntry(entry));
						continue;
					}

					// Compares against each collected response's single responses. An equal CertID
					// whose collected response was produced earlier is replaced: removed and
					// re-appended as the new entry. An unequal CertID appends the entry. Since
					// size() is re-read each pass, j also reaches items appended here.
					for (int j = 0; j < ocspResponses.size(); j++) {

						NameValuePair nnData = ocspResponses.get(j).getResponse().getResponseBytes();

						if (nnData.getResponseType().equals(NameValuePair.BASIC_RESPONSE)) {
							ByteArrayInputStream bais2 = new ByteArrayInputStream(
									nnData.getResponse().a_4());
							OcspBasic tmpOcspResponse = (OcspBasic) org.mozilla.jss.asn1.ASN1Util
									.readFully(OcspBasic.getTemplate(), bais2);
							for (int k = 0; k < tmpOcspResponse.getResponseData().getResponseCount(); k++) {
								if (ASN1Utils.sameCertId(certId,
										tmpOcspResponse.getResponseData().getResponse(k).getCertId())) {
									if (ocspResponses.get(j).getProducedAt().a_4()
											.before(ocspResponse.getResponseData().getProducedAt().a_4())) {
										ocspResponses.remove(j);
										ocspResponses.add(new OcspEntry(entry));
										break;
									}
								} else {
									ocspResponses.add(new OcspEntry(entry));
								}
							}
						}
					}
				}
			}

		} catch (Exception ce) {
			// Exceptions are printed and swallowed, so the caller cannot tell a parse failure from
			// no match.
			ce.printStackTrace();
		}

		return ocspResponses;
	}

	/**
	 * Funkcja odnajduje w podanym elemencie RevocationValues odpowiedź OCSP
	 * dotyczącą certyfikatów wystawionych przez podmiot podanego certyfikatu
	 * 
	 * @param revocationValuesNode
	 *            element RevocationValues
	 * @param clientCert
	 *            certyfikat wystawcy
	 * @param providerData
	 *            provider do wykonywania operacji kryptograficznych - niezbędny
	 *            do przeliczenia skrótów
	 * @return właściwa odpowiedź OCSP lub null, jeśli nie znaleziono właściwej
	 */
	public static OcspEntry getOCSPResponseFromRevocationValues(XmlElement revocationValuesNode,
			org.mozilla.jss.pkix.cert.Certificate clientCert, CryptoProvider2 providerData) {

		ValueList valueList = revocationValuesNode.getValueList();

		try {
			if (valueList == null)
				return null;

			List ocspData = valueList.getValues();
			if (ocspData == null)
				return null;

			if (ocspData.isEmpty())
				return null;

			// Returns the first basic response that has any single response whose issuer-name hash
			// matches the issuer's subject. The whole DER response is wrapped, not only the
			// matching part.
			for (int i = 0; i < valueList.getValues().size(); i++) {

				Footer ocspResponseBlock = (Footer) valueList.getValues().get(i);

				byte[] ocspResponseBinary = providerData
						.b64ToBin(ocspResponseBlock.getValue());
				DecodedEntry ocspResponseEntry = (DecodedEntry) org.mozilla.jss.asn1.ASN1Util.decode(
						DecodedEntry.getTemplate(), ocspResponseBinary);
				NameValuePair data = ocspResponseEntry.getResponseBytes();
				if (!data.getResponseType().equals(NameValuePair.BASIC_RESPONSE))
					continue;

				ByteArrayInputStream bais = new ByteArrayInputStream(data
						.getResponse().a_4());
				OcspBasic ocspResponse = (OcspBasic) org.mozilla.jss.asn1.ASN1Util.readFully(OcspBasic
						.getTemplate(), bais);
				ByteArrayOutputStream temp = new ByteArrayOutputStream();
				clientCert.getInfo().getSubject().encode(temp);
				byte[] clientCertBinary = temp.toByteArray();

				for (int j = 0; j < ocspResponse.getResponseData().getResponseCount(); j++) {

					ResponseEntry tmpSingleResponse = ocspResponse
							.getResponseData().getResponse(j);

					byte[] tmpKey = providerData.hashMessage(clientCertBinary,
							SupportedDigestAlgorithm.fromOid(tmpSingleResponse.getCertId()
									.getHashAlgorithm().a_4()));

					if (ByteUtils.areEqual(tmpSingleResponse.getCertId().getIssuerNameHash().a_4(), tmpKey))
						return new OcspEntry(ocspResponseBinary);
				}
			}

			return null;
		} catch (Exception e) {
			return null;
		}
	}

	// ----------------------------------- BUILDING LOCAL STORE
	// ---------------------------------------

	public static LocalStore prepareCertLocalStore(
			List<org.mozilla.jss.pkix.cert.Certificate> signerStack,
			List<DecodedEntry> ocspResponses, List<CrlBlock> crls,
			CryptoProvider2 provider) throws EngineException {

		// Each signer certificate is added with whatever CRL and OCSP data name it as issuer, even
		// when neither is found. discStore false selects the non-disk error texts.
		LocalStore localStore = new LocalStore();
		localStore.setDiscStore(false);

		for (org.mozilla.jss.pkix.cert.Certificate iCert : signerStack) {

			RevocationList listCRL = getCRLRevocationInfo(iCert, crls);
			List<OcspEntry> listOcsp = getOCSPResponses(iCert, ocspResponses,
					provider);

			localStore.addCertAsnWithRevocation(iCert, listCRL, listOcsp);
		}

		return localStore;
	}

	/**
	 * Budowa lokalnego storage'u na podstawie listy certyfikatów, odpowiedzi
	 * OCSP i list CRL. Storage nie jest oznaczany jako dyskowy.
	 */
	public static LocalStore prepareLocalStore(
			List<org.mozilla.jss.pkix.cert.Certificate> signerStack,
			List<DecodedEntry> ocspResponses, List<CrlBlock> crls,
			CryptoProvider2 provider) throws EngineException, IOException {

		// Unlike prepareCertLocalStore, a certificate with neither a CRL nor an OCSP response is
		// not added.
		LocalStore localStore = new LocalStore();

		localStore.setDiscStore(false);

		for (org.mozilla.jss.pkix.cert.Certificate iCert : signerStack) {
			RevocationList listCRL;
			List<OcspEntry> listOcsp;

			listCRL = getCRLRevocationInfo(iCert, crls);
			listOcsp = getOCSPResponses(iCert, ocspResponses, provider);

			// With both kinds found, one combined entry is added. Otherwise the helper for the
			// single kind present is used, and the two ifs cannot both fire here.
			if (listCRL != null && !listOcsp.isEmpty())
				localStore.addCertAsnWithRevocation(iCert, listCRL, listOcsp);
			else {
				if (listCRL != null)
					localStore.addCertAsnWithCrl(iCert, listCRL);
				if (!listOcsp.isEmpty())
					localStore.addCertAsnWithOcsp(iCert, listOcsp);
			}
		}

		return localStore;
	}

	/**
	 * Budowa lokalnego storage'u na podstawie danych niepodpisanych węzła
	 * XAdES oraz certyfikatów z elementów X509Data
	 * 
	 * @param unsignedElement
	 *            dane niepodpisane węzła XAdES
	 * @return przygotowany storage lokalny
	 */
	public static LocalStore prepareLocalStore(ElementDecl unsignedElement, List<ServiceElement> providerData,
			CryptoProvider2 provider, byte[] signedBinaryHash) throws EngineException, IOException {

		LocalStore localStore = new LocalStore();

		localStore.setDiscStore(false);

		byte[] signedHash = null;
		// signedBinaryHash is hashed again with SHA1 and compared with each candidate's SHA1, so a
		// certificate whose DER equals signedBinaryHash is left out. With null input, signedHash
		// stays null.
		if (signedBinaryHash != null) {
			signedHash = provider.hashMessage(signedBinaryHash, digestAlgorithm);
		}

		// Missing properties is an error, while missing signature properties gives an empty store.
		if (unsignedElement.getProperties() == null)
			throw new EngineException(MessageManager.getMessage(stringTable[0]));
		if (unsignedElement.getProperties().getSignatureProperties() == null)
			return localStore;

		SignatureProperties properties = unsignedElement.getProperties().getSignatureProperties();

		// First phase: certificates from each request's auth header are paired with that request's
		// own revocation values. A CRL is preferred and OCSP is tried only when no CRL matches. A
		// failure in one request is printed and the next request is processed.
		if (properties.getRequests() != null) {

			List requests = unsignedElement.getProperties().getSignatureProperties().getRequests();

			for (int i = 0; i < requests.size(); i++) {
				try {
					XmlRequest xmlRequest = (XmlRequest) requests.get(i);
					XmlElement unsignedCertAttributeValue = null;
					if (xmlRequest.getRevocationValues() != null)
						unsignedCertAttributeValue = xmlRequest.getRevocationValues();

					if (xmlRequest.getAuthHeader() == null)
						continue;
					AuthHeader authHeader = xmlRequest.getAuthHeader();
					if (authHeader.getItems() == null)
						continue;

					for (int j = 0; j < xmlRequest.getAuthHeader().getItems().size(); j++) {

						byte[] binaryCert = provider
								.b64ToBin(((ItemElement) xmlRequest.getAuthHeader().getItems().get(j))
										.getValue());
						org.mozilla.jss.pkix.cert.Certificate iCert = (org.mozilla.jss.pkix.cert.Certificate) org.mozilla.jss.pkix.cert.Certificate
								.getTemplate().decode(new ByteArrayInputStream(binaryCert));

						RevocationList listCRL = getCRLFromRevocationValues(
								unsignedCertAttributeValue, iCert, provider);

						if (listCRL != null) {
							localStore.addCertWithCrl(binaryCert, listCRL);
						} else {
							OcspEntry ocspResponseEntry = getOCSPResponseFromRevocationValues(
									unsignedCertAttributeValue, iCert, provider);
							if (ocspResponseEntry != null) {
								List<OcspEntry> ocspResponses = new ArrayList<OcspEntry>();
								ocspResponses.add(ocspResponseEntry);
								localStore.addCertWithOcsp(binaryCert, ocspResponses);
							}
						}
					}
				} catch (Exception ce) {
					ce.printStackTrace();
				}
			}
		}

		properties = unsignedElement.getProperties().getSignatureProperties();
		// Second phase, taken when a footer block exists. Certificates from the signature
		// properties' auth header and from providerData are gathered, filtered and paired with
		// revocation values, and the method returns after this branch.
		FooterBlock validationValuesBlock = properties.getFooterBlock();

		if (validationValuesBlock != null) {

			if (validationValuesBlock.getValues() != null) {

				List<byte[]> certBinaryList = new ArrayList<byte[]>();
				List<byte[]> certCrlKeyList = new ArrayList<byte[]>();

				AuthHeader certs = unsignedElement.getProperties().getSignatureProperties().getAuthHeader();

				if (certs != null) {
					for (int i = 0; i < certs.getItems().size(); i++) {
						ItemElement certCdata = (ItemElement) certs.getItems().get(i);

						byte[] binaryCert = provider
								.b64ToBin(certCdata.getValue());

						byte[] certCrlKey = provider.hashMessage(
								binaryCert, digestAlgorithm);

						if (!ByteUtils.areEqual(signedHash, certCrlKey)
								&& !certCrlKeyList.contains(certCrlKey)) {
							// The bytes and hash of each kept certificate sit at the same index in
							// the two lists, which the loop below relies on.
							certBinaryList.add(binaryCert);
							certCrlKeyList.add(certCrlKey);
						}
					}
				}

				// providerData must be non-null on this path. Null wrappers and wrappers without
				// certificates are skipped.
				for (ServiceElement providerWrapper : providerData) {
					if (providerWrapper == null || providerWrapper.getCertificates() == null)
						continue;

					for (int j = 0; j < providerWrapper.getCertificates().size(); j++) {
						ServiceCert providerCert = (ServiceCert) providerWrapper
								.getCertificates().get(j);
						byte[] binaryCert = provider
								.b64ToBin(providerCert.getValue());

						byte[] certCrlKey = provider
								.hashMessage(binaryCert,
										digestAlgorithm);

						if (!ByteUtils.areEqual(signedHash, certCrlKey)
								&& !certCrlKeyList.contains(certCrlKey)) {
							certBinaryList.add(binaryCert);
							certCrlKeyList.add(certCrlKey);
						}
					}
				}

				Extension unsignedExt = unsignedElement.getProperties().getSignatureProperties().getExtension();

				// Each collected certificate is decoded, but nothing is added when the extension
				// or the revocation values are missing.
				for (int i = 0; i < certCrlKeyList.size(); i++) {
					byte[] binaryCert = certBinaryList.get(i);

					org.mozilla.jss.pkix.cert.Certificate storedCertAsn = (org.mozilla.jss.pkix.cert.Certificate) org.mozilla.jss.asn1.ASN1Util.decode(
							org.mozilla.jss.pkix.cert.Certificate.getTemplate(), binaryCert);

					if (unsignedExt == null)
						continue;

					XmlElement crls = unsignedElement.getProperties().getSignatureProperties()
							.getRevocationValues();

					if (crls == null)
						continue;

					RevocationList listCRL = getCRLFromRevocationValues(
							crls, storedCertAsn, provider);
					OcspEntry ocspResponseEntry = null;

					// CRL first, else OCSP. Both end in addCACert with addCRL false, so an entry
					// added earlier in the first phase is kept.
					if (listCRL != null) {
						localStore.addCertAsnWithCrl(storedCertAsn, listCRL);
					} else {
						ocspResponseEntry = getOCSPResponseFromRevocationValues(
								crls, storedCertAsn, provider);
						if (ocspResponseEntry != null) {
							List<OcspEntry> ocspResponses = new ArrayList<OcspEntry>();
							ocspResponses.add(ocspResponseEntry);
							localStore.addCertWithOcsp(binaryCert, ocspResponses);
						}
					}

					// A self-signed certificate with no revocation data is still added with an
					// empty revocation list, so roots without such data end up in the store.
					if (listCRL == null && ocspResponseEntry == null
							&& ASN1Utils.isSelfSigned(storedCertAsn)) {
						localStore.addCertWithCrl(binaryCert,
								new RevocationList((String) null, new ArrayList<String>()));
					}
				}
			}

			return localStore;
		}

		// Third phase, without a footer block. Every providerData certificate except the one
		// matching signedHash is first added with an empty revocation list. Because later adds use
		// addCRL false, these entries then win over CRL or OCSP versions of the same certificate
		// added below.
		AuthHeader certificates = unsignedElement.getProperties().getSignatureProperties().getAuthHeader();
		XmlElement crls = unsignedElement.getProperties().getSignatureProperties().getRevocationValues();

		for (ServiceElement spWrapper : providerData) {

			if (providerData == null || spWrapper.getCertificates() == null)
				continue;

			for (int j = 0; j < spWrapper.getCertificates().size(); j++) {
				ServiceCert spCert = (ServiceCert) spWrapper
						.getCertificates().get(j);
				byte[] certBinary = provider.b64ToBin(spCert
						.getValue());

				byte[] bytesToBeSigned = provider.hashMessage(certBinary, digestAlgorithm);
				if (!ByteUtils.areEqual(signedHash, bytesToBeSigned)) {
					localStore.addCertWithCrl(certBinary,
							new RevocationList((String) null, new ArrayList<String>()));
				}
			}
		}

		// Auth-header certificates are processed only when revocation values exist, using the same
		// CRL, OCSP, self-signed order as above.
		if (certificates != null && crls != null) {

			for (int i1 = 0; i1 < certificates.getItems().size(); i1++) {
				byte[] certBinary = provider
						.b64ToBin(((ItemElement) certificates.getItems().get(i1))
								.getValue());
				byte[] bytesToBeSigned = provider.hashMessage(certBinary, digestAlgorithm);

				org.mozilla.jss.pkix.cert.Certificate storedCertAsn = (org.mozilla.jss.pkix.cert.Certificate) org.mozilla.jss.pkix.cert.Certificate.getTemplate().decode(
						new ByteArrayInputStream(certBinary));

				if (ByteUtils.areEqual(signedHash, bytesToBeSigned))
					continue;

				RevocationList listCRL = getCRLFromRevocationValues(
						crls, storedCertAsn, provider);
				OcspEntry ocspResponseEntry = null;

				if (listCRL != null) {
					localStore.addCertWithCrl(certBinary, listCRL);
				} else {
					ocspResponseEntry = getOCSPResponseFromRevocationValues(
							crls, storedCertAsn, provider);

					if (ocspResponseEntry != null) {
						List<OcspEntry> ocspResponses = new ArrayList<OcspEntry>();
						ocspResponses.add(ocspResponseEntry);
						localStore.addCertWithOcsp(certBinary, ocspResponses);
					}
				}

				if (listCRL == null && ocspResponseEntry == null
						&& ASN1Utils.isSelfSigned(storedCertAsn)) {
					localStore.addCertWithCrl(certBinary,
							new RevocationList((String) null, new ArrayList<String>()));
				}
			}
		}

		return localStore;
	}

	public static void updateLocalStorewWithX509Data(LocalStore localStore,
			List<ServiceElement> providerData,
			byte[] signedBinaryHash) {

		// Uses its own PublicProvider rather than a caller's provider. Any exception is printed
		// and swallowed, leaving the store partly updated.
		PublicProvider publicProvider = new PublicProvider();
		byte[] signedHash = null;

		try {

			if (signedBinaryHash != null) {
				signedHash = publicProvider.hashMessage(signedBinaryHash, digestAlgorithm);
			}

			if (providerData == null)
				return;

			for (ServiceElement spWrapper : providerData) {

				if (spWrapper.getCertificates() == null)
					continue;

				for (int j = 0; j < spWrapper.getCertificates().size(); j++) {
					ServiceCert spCert = (ServiceCert) spWrapper
							.getCertificates().get(j);
					byte[] certBinary = publicProvider
							.b64ToBin(spCert.getValue());

					byte[] bytesToBeSigned = publicProvider
							.hashMessage(certBinary, digestAlgorithm);

					// Each certificate except the one matching signedHash is first added with an
					// empty revocation list. Since addCACert then keeps that entry, the CRL-URL
					// add below only takes effect when this step was skipped and no equal entry
					// exists.
					if (!ByteUtils.areEqual(signedHash, bytesToBeSigned)) {
						localStore.addCertWithCrl(certBinary,
								new RevocationList((String) null, new ArrayList<String>()));
					}

					List crlUrls = null;
					// Reads the extension under stringTable[29], and only the first URL returned
					// by getCrlUrls is used.
					org.mozilla.jss.pkix.cert.Extension crlExtension = ((org.mozilla.jss.pkix.cert.Certificate) org.mozilla.jss.asn1.ASN1Util.decode(
							org.mozilla.jss.pkix.cert.Certificate.getTemplate(), certBinary)).getInfo().getExtension(new OBJECT_IDENTIFIER(stringTable[29]));
					if (crlExtension != null)
						crlUrls = SignatureUtil.getCrlUrls(crlExtension);

					if (crlUrls != null) {
						localStore.addCertWithCrl(certBinary,
								new RevocationList((String) crlUrls.get(0), new ArrayList<String>()));
					}
				}

				// Second pass: finds each certificate's issuer in the store. When that issuer's
				// revocation list has no CRL URL, it fills in URLs read from the certificate's
				// extensions under stringTable[15] and [12].
				for (int j = 0; j < spWrapper.getCertificates().size(); j++) {
					ServiceCert spCert = (ServiceCert) spWrapper
							.getCertificates().get(j);
					byte[] certBinary = publicProvider
							.b64ToBin(spCert.getValue());
					org.mozilla.jss.pkix.cert.Certificate storedCertAsn = (org.mozilla.jss.pkix.cert.Certificate) org.mozilla.jss.asn1.ASN1Util.decode(
							org.mozilla.jss.pkix.cert.Certificate.getTemplate(), certBinary);

					try {
						StoredCertificate certStore = localStore
								.getCACert(storedCertAsn);

						if (certStore.getRevocationList().getCrlUrl() == null) {
							org.mozilla.jss.pkix.cert.Extension extensionAttribute = storedCertAsn
									.getInfo().getExtension(new OBJECT_IDENTIFIER(stringTable[15]));

							if (extensionAttribute != null) {
								List uriListInList = SignatureUtil
										.getCrlUrls(extensionAttribute);

								if (uriListInList != null) {
									certStore.setRevocationList(new RevocationList(
											(String) uriListInList.get(0),
											new ArrayList<String>()));
									// replaceCACert with the same object moves it to the end of
									// elements, which changes which entry getCACert's backward
									// scan finds first.
									localStore.replaceCACert(certStore);
								}
							}

							extensionAttribute = storedCertAsn
									.getInfo().getExtension(new OBJECT_IDENTIFIER(stringTable[12]));
							// continue skips only the OCSP part for this certificate; the CRL
							// update above stays in place.
							if (extensionAttribute == null)
								continue;

							List ocspUris = SignatureUtil
									.getOcspUrls(extensionAttribute);
							if (ocspUris == null)
								continue;

							certStore.setOcspUrl((String) ocspUris.get(0));
							localStore.replaceCACert(certStore);
						}
					} catch (Exception e) {
						// certyfikat bez wystawcy w storage'u jest pomijany
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dodaje do storage'u certyfikat usługi odnaleziony na liście TSL, a
	 * następnie certyfikaty kolejnych wystawców aż do certyfikatu
	 * samopodpisanego
	 */
	private static void addFromTslEntry(LocalStore localStore, org.mozilla.jss.pkix.primitive.Name certEntry,
			TrustService trustService, TrustListManager listManager, Date checkDate) {

		try {
			TrustResult trustResult = null;

			// checkTrust gets the name and no certificate. A null trust service or null result
			// means nothing is added and a message is logged.
			if (trustService != null) {
				trustResult = listManager.checkTrust(trustService, certEntry,
						null, checkDate);
			}

			if (trustResult != null) {

				PublicProvider publicProvider = new PublicProvider();
				String encodedCert = trustResult.getService().getEncodedCertificate();
				org.mozilla.jss.pkix.cert.Certificate asnCert = (org.mozilla.jss.pkix.cert.Certificate) org.mozilla.jss.asn1.ASN1Util.decode(
						org.mozilla.jss.pkix.cert.Certificate.getTemplate(), publicProvider.b64ToBin(encodedCert));

				List uriListInList = null;
				List ocspUris = null;

				org.mozilla.jss.pkix.cert.Extension extensionAttribute = asnCert
						.getInfo().getExtension(new OBJECT_IDENTIFIER(stringTable[15]));
				org.mozilla.jss.pkix.cert.Extension infoAccessAttribute = asnCert
						.getInfo().getExtension(new OBJECT_IDENTIFIER(stringTable[12]));
				// The CRL URL comes first from the service certificate's extension under
				// stringTable[15], else from the service's supply point. The OCSP URL comes only
				// from the extension under stringTable[12].
				if (extensionAttribute != null)
					uriListInList = SignatureUtil.getCrlUrls(extensionAttribute);
				if (infoAccessAttribute != null)
					ocspUris = SignatureUtil.getOcspUrls(infoAccessAttribute);

				String crlUri;
				if (uriListInList != null && !uriListInList.isEmpty())
					crlUri = (String) uriListInList.get(0);
				else
					crlUri = trustResult.getService().getSupplyPoint();

				String ocspUri = null;
				if (ocspUris != null && !ocspUris.isEmpty())
					ocspUri = (String) ocspUris.get(0);

				StoredCertificate tslCertificate = StoredCertificate.fromBinary(
						publicProvider.b64ToBin(encodedCert),
						new RevocationList(crlUri, null), ocspUri);
				tslCertificate.setTslStatus(TrustLevel.YES);
				tslCertificate.setTrustResult(trustResult);
				tslCertificate.setServiceInfo(listManager.getServiceInfo(trustService));

				// Added to elements with addCRL false, so an existing entry is kept, and to
				// tslEntries with true, replacing any entry with the same subject and key.
				localStore.addCACert(tslCertificate, false);
				localStore.addCACertToTSLStore(tslCertificate, true);

				// Continues up the chain through addFromTslCertificate with the same trust service
				// until a self-signed certificate is reached.
				if (!ASN1Utils.isSelfSigned(asnCert))
					addFromTslCertificate(localStore, asnCert, trustService,
							listManager, checkDate);
			} else {
				Log.log(MessageFormat.format(MessageManager.getMessage(stringTable[10]),
						certEntry.d()));
			}

		} catch (Exception ce) {
			// Errors are printed and swallowed, so a broken chain leaves whatever entries were
			// added so far.
			ce.printStackTrace();
			System.err.println(ce.getMessage());
		}

	}

	/**
	 * @param checkingDate
	 *            data weryfikacji certyfikatu
	 */
	private static void addFromTslCertificate(LocalStore localStore,
			org.mozilla.jss.pkix.cert.Certificate signerCert, TrustService trustService,
			TrustListManager listManager, Date checkingDate) {

		try {

			// Unlike addFromTslEntry, the CRL and OCSP URLs are read from the incoming certificate
			// rather than from the service certificate, and the supply point is only the CRL
			// fallback.
			List crlUri = null;
			List ocspUris = null;

			org.mozilla.jss.pkix.cert.Extension incomingExtensionAttribute = signerCert
					.getInfo().getExtension(new OBJECT_IDENTIFIER(stringTable[15]));

			org.mozilla.jss.pkix.cert.Extension incomingInfoAccessAttribute = signerCert
					.getInfo().getExtension(new OBJECT_IDENTIFIER(stringTable[12]));

			if (incomingExtensionAttribute != null)
				crlUri = SignatureUtil.getCrlUrls(incomingExtensionAttribute);

			if (incomingInfoAccessAttribute != null)
				ocspUris = SignatureUtil.getOcspUrls(incomingInfoAccessAttribute);

			TrustResult trustResult = null;
			if (trustService != null) {
				trustResult = listManager.checkTrust(trustService, null,
						signerCert, checkingDate);
			}

			if (trustResult != null) {

				String crlUriTsl = null;
				String ocspUriInList = null;
				if (crlUri != null && !crlUri.isEmpty()) {
					crlUriTsl = (String) crlUri.get(0);
				} else {
					crlUriTsl = trustResult.getService().getSupplyPoint();
				}
				if (ocspUris != null && !ocspUris.isEmpty()) {
					ocspUriInList = (String) ocspUris.get(0);
				}

				PublicProvider publicProvider = new PublicProvider();
				String encodedCert = trustResult.getService().getEncodedCertificate();

				org.mozilla.jss.pkix.cert.Certificate asnCert = (org.mozilla.jss.pkix.cert.Certificate) org.mozilla.jss.asn1.ASN1Util.decode(
						org.mozilla.jss.pkix.cert.Certificate.getTemplate(), publicProvider
								.b64ToBin(encodedCert));

				StoredCertificate tslCertificate = StoredCertificate.fromBinary(
						publicProvider.b64ToBin(encodedCert),
						new RevocationList(crlUriTsl, null), ocspUriInList);
				tslCertificate.setTslStatus(TrustLevel.YES);
				tslCertificate.setTrustResult(trustResult);
				tslCertificate.setServiceInfo(listManager.getServiceInfo(trustService));

				localStore.addCACert(tslCertificate, false);
				localStore.addCACertToTSLStore(tslCertificate, true);

				// Recursion stops when the decoded service certificate is self-signed, checkTrust
				// returns null, or an exception occurs.
				if (!ASN1Utils.isSelfSigned(asnCert))
					addFromTslCertificate(localStore, asnCert, trustService,
							listManager, checkingDate);
			} else {
				Log.log(MessageFormat.format(MessageManager.getMessage(stringTable[25]),
						signerCert.getInfo().getIssuer().d()));
			}

		} catch (Exception ce) {
			ce.printStackTrace();
			System.err.println(ce.getMessage());
		}

	}

	/**
	 * Uses only the first URL from the extension under stringTable[27] and returns null on any
	 * failure. Downloaded certificates are appended straight to elements, bypassing addCACert's
	 * duplicate test and exclusion flags.
	 */
	private StoredCertificate collectCaCertFromUris(org.mozilla.jss.pkix.cert.Certificate clientCert) {

		org.mozilla.jss.pkix.cert.Extension attribute = clientCert.getInfo().getExtension(
				new OBJECT_IDENTIFIER(stringTable[27]));

		if (attribute == null)
			return null;

		List caUrls = SignatureUtil.getCaIssuerUrls(attribute);
		if (caUrls.isEmpty())
			return null;

		Object firstUrl;
		try {
			firstUrl = caUrls.get(0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		try {
			String caUrl = (String) firstUrl;

			// The body goes through extractBase64Body, so both raw bytes and Base64-armoured text
			// are accepted.
			byte[] caCertData = extractBase64Body(DataReader.readData(new URI(caUrl)));

			// A URL ending with none of the three suffixes is treated as one certificate.
			// Otherwise the data is parsed as a PKCS #7 ContentInfo holding SignedData.
			if (!caUrl.toLowerCase().endsWith(stringTable[24])
					&& !caUrl.toLowerCase().endsWith(stringTable[31])
					&& !caUrl.toLowerCase().endsWith(stringTable[6])) {

				StoredCertificate newStoredCert = buildCertEntry(clientCert,
						caCertData);

				elements.add(newStoredCert);

				return newStoredCert;
			}

			// kontener z wieloma certyfikatami - do storage'u trafiają wszystkie
			SET bags = ((org.mozilla.jss.pkcs7.SignedData) ((org.mozilla.jss.pkcs7.ContentInfo) org.mozilla.jss.asn1.ASN1Util.decode(
					org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), caCertData)).getInterpretedContent()).getCertificates();

			StoredCertificate newStoredCert = null;
			for (int i = 0; i < bags.size(); i++) {
				SignerInfo bag = (SignerInfo) bags.elementAt(i);
				// Only type 0 entries are taken. The first becomes the return value, but all of
				// them are appended.
				if (bag.getType() != 0)
					continue;

				StoredCertificate bagCert = buildCertEntry(clientCert,
						org.mozilla.jss.asn1.ASN1Util.encode(bag.getCertificate()));
				if (newStoredCert == null)
					newStoredCert = bagCert;
				elements.add(bagCert);
			}
			return newStoredCert;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Budowa wpisu dla certyfikatu wystawcy z adresami CRL i OCSP odczytanymi z
	 * podanego certyfikatu
	 */
	private StoredCertificate buildCertEntry(org.mozilla.jss.pkix.cert.Certificate clientCert,
			byte[] caCertData) throws EngineException {

		// Both lists start empty so a missing extension leaves the URL null. getCrlUrls or
		// getOcspUrls returning null is also handled by the checks below.
		List crlUri = new ArrayList<String>();
		List ocspUris = new ArrayList<String>();

		org.mozilla.jss.pkix.cert.Extension incomingExtensionAttribute = clientCert.getInfo()
				.getExtension(new OBJECT_IDENTIFIER(stringTable[15]));

		org.mozilla.jss.pkix.cert.Extension incomingInfoAccessAttribute = clientCert
				.getInfo().getExtension(new OBJECT_IDENTIFIER(stringTable[12]));

		if (incomingExtensionAttribute != null)
			crlUri = SignatureUtil.getCrlUrls(incomingExtensionAttribute);

		if (incomingInfoAccessAttribute != null)
			ocspUris = SignatureUtil.getOcspUrls(incomingInfoAccessAttribute);

		String crlUrl = null;
		if (crlUri != null && !crlUri.isEmpty())
			crlUrl = (String) crlUri.get(0);

		String ocspUrl = null;
		if (ocspUris != null && !ocspUris.isEmpty())
			ocspUrl = (String) ocspUris.get(0);

		return StoredCertificate.fromBinary(caCertData, new RevocationList(crlUrl, null),
				ocspUrl);
	}

	/**
	 * Próba zbudowania wpisu dla wystawcy podanego certyfikatu na podstawie
	 * TSL. Wynik umieszczany jest w podanym storage'u
	 */
	public static void buildFromTSL(LocalStore localStore, org.mozilla.jss.pkix.cert.Certificate clientCert,
			Date checkingDate) {

		// Returns without change for qualified certificates when skipping is configured. Otherwise
		// it starts the chain walk at the certificate itself.
		if (ASN1Utils.isQualified(clientCert) && Options.skipQualifiedTsl())
			return;

		try {
			// The manager is bound to this store. Exceptions are printed and the store keeps what
			// was added.
			TrustListManager listManager = TrustListManager
					.forStore(localStore);
			addFromTslCertificate(localStore, clientCert, listManager.findService(clientCert),
					listManager, checkingDate);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * @param checkingDate
	 *            data weryfikacji certyfikatu
	 */
	public static void buildFromTSL(LocalStore localStore, org.mozilla.jss.pkix.primitive.Name certEntry,
			Date checkingDate) {

		try {

			// fl marks an entry whose n() equals stringTable[16] ignoring case, and the skip
			// option applies only to such entries.
			boolean fl = false;
			if (certEntry != null && certEntry.n().equalsIgnoreCase(stringTable[16]))
				fl = true;

			if (fl && Options.skipQualifiedTsl())
				return;

			TrustListManager listManager = TrustListManager
					.forStore(localStore);

			// certEntry must be non-null: with null, n() throws here and the exception is only
			// printed.
			addFromTslEntry(localStore, certEntry, listManager.findServiceByName(certEntry.n()),
					listManager, checkingDate);

		} catch (Exception ce) {
			ce.printStackTrace();
		}

	}

	public byte[] toXML(String codeType) throws Exception {

		XmlWriter xmlWriter = new XmlWriter("", codeType);

		xmlWriter.startElement(stringTable[8], true);

		// Sorts elements in place by StoredCertificate's natural order, so the store's list order
		// changes as a side effect. Each entry is written with its index in the sorted list.
		Collections.sort(elements);

		for (int i = 0; i < elements.size(); i++) {
			StoredCertificate cert = elements.get(i);
			xmlWriter.append(cert.toXml(codeType, true, i));
		}

		xmlWriter.writeOpenTag(rootElement);

		return xmlWriter.getOutput();

	}

	public static LocalStore decode(Node node) throws XmlException, EngineException {

		// Reads each child whose local name equals stringTable[1] as a StoredCertificate, with
		// addCRL true so a later duplicate replaces an earlier one. Children whose getLocalName is
		// null, such as text nodes, are skipped.
		LocalStore localStore = new LocalStore();

		NodeList children = node.getChildNodes();

		for (int i = 0; i < children.getLength(); i++) {
			String nodeName = children.item(i).getLocalName();

			if (nodeName == null)
				continue;

			if (!nodeName.equals(stringTable[1]))
				continue;
			Node subNode = children.item(i);

			StoredCertificate cert = StoredCertificate.decode(subNode);
			localStore.addCACert(cert, true);
		}

		return localStore;
	}

	private static byte[] extractBase64Body(byte[] body) {

		// Converts with the platform default charset. Without the marker in stringTable[30] the
		// bytes are returned unchanged. Otherwise the first matches of two regular expressions and
		// all matches of a third are removed, and the trimmed rest is Base64-decoded.
		String asString = new String(body);

		if (asString.indexOf(stringTable[30]) < 0)
			return body;

		asString = asString.replaceFirst(stringTable[22], "");
		asString = asString.replaceFirst(stringTable[28], "");

		asString = asString.replaceAll(stringTable[4], "");
		asString = asString.trim();
		body = Base64Helper.decode(asString);
		return body;
	}

	public static TrustResult getCaCertTSLProvider(StoredCertificate certEntry) {

		// Null-safe wrapper that checks a stored entry's certificate.
		if (certEntry == null)
			return null;
		return getCertTSLProvider(certEntry.getCertificate());
	}

	public static TrustResult getCertTSLProvider(org.mozilla.jss.pkix.cert.Certificate cert) {

		// Builds a TrustListManager over a new empty store and checks the certificate as of now.
		// Any failure prints the message and returns null.
		try {

			TrustListManager listManager = TrustListManager
					.forStore(new LocalStore());

			TrustService tmpTrustService = listManager
					.findService(cert);
			if (tmpTrustService == null)
				return null;

			TrustResult tmpTrustResult = listManager.checkTrust(
					tmpTrustService, null, cert, new Date());
			if (tmpTrustResult == null)
				return null;
			return tmpTrustResult;

		} catch (Exception ce) {
			System.err.print(ce.getMessage());
			return null;
		}
	}

	/**
	 * @param certEntry
	 *            certyfikat, którego szukamy na liście TSL
	 * @param checkDate
	 *            data sprawdzania certyfikatu
	 */
	public static TrustResult getCertOnTSL(org.mozilla.jss.pkix.cert.Certificate certEntry, Date checkDate) {

		// Like getCertTSLProvider, but calls findCertificate with the caller's date instead of
		// checkTrust with the current date.
		try {
			TrustListManager listManager = TrustListManager
					.forStore(new LocalStore());
			TrustService trustServiceEntry = listManager
					.findService(certEntry);
			if (trustServiceEntry == null)
				return null;

			TrustResult trustResult = listManager.findCertificate(
					trustServiceEntry, null, certEntry, checkDate);
			if (trustResult == null)
				return null;
			return trustResult;

		} catch (Exception ce) {
			System.err.print(ce.getMessage());
			return null;
		}
	}

	public static void main(String args[]) throws Exception {

		byte[] certBinary;
		// Reads the file named by stringTable[17], parses it as PKCS #7 SignedData and prints e()
		// of the issuer of each type 0 certificate.
		certBinary = DataReader.readFromFile(stringTable[17]);
		SET bags = ((org.mozilla.jss.pkcs7.SignedData) ((org.mozilla.jss.pkcs7.ContentInfo) org.mozilla.jss.asn1.ASN1Util.decode(
				org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), certBinary)).getInterpretedContent()).getCertificates();

		for (int i = 0; i < bags.size(); i++) {

			SignerInfo bag = (SignerInfo) bags.elementAt(i);
			if (bag.getType() == 0) {

				org.mozilla.jss.pkix.cert.Certificate cert = bag.getCertificate();
				System.out.println(cert.getInfo().getIssuer().e());
			}

		}

	}

	// static initialization: decoding of the string table

	static {
		// Fills the 33-slot string table before anything else in the class runs. Each pass takes
		// segLength characters starting at chunkStart and XORs each one with keyBase ^ mask, where
		// mask cycles through seven values by position modulo 7.
		String[] roundStrings = new String[33];
		int roundCounter = 0;
		// Clears the static key set, so new instances skip StoreKeys re-priming until setKeys is
		// called.
		setKeys(null);
		String baseString = "";
		int segOffset = "".length();
		int segLength = 28;
		int chunkStart = -1;
		int keyBase = 121;
		boolean lastPart = false;
		while (true) {
			chunkStart++;
			char[] currentChars = baseString.substring(chunkStart, chunkStart + segLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 97;
					break;
				case 1:
					mask = 22;
					break;
				case 2:
					mask = 111;
					break;
				case 3:
					mask = 27;
					break;
				case 4:
					mask = 62;
					break;
				case 5:
					mask = 104;
					break;
				default:
					mask = 67;
					break;
				}
				currentChars[j] = (char) (currentChars[j] ^ (keyBase ^ mask));
				j++;
			} while (j < currentChars.length);
			// Each decoded chunk is interned and stored in the next slot, so the order of chunks
			// fixes the index every stringTable lookup uses.
			roundStrings[roundCounter++] = new String(currentChars).intern();

			// When text remains, the character right after the chunk gives the next chunk's
			// length. The increment at the top of the loop then steps past that length character.
			chunkStart += segLength;
			if (chunkStart < segOffset) {
				segLength = baseString.charAt(chunkStart);
				continue;
			}
			// When the first source runs out, the loop switches once to a second source with its
			// own key base and start length, and lastPart ends the loop after that.
			if (lastPart)
				break;

			baseString = "";
			segOffset = "".length();
			segLength = 3;
			chunkStart = -1;
			keyBase = 22;
			lastPart = true;
		}
		// Everything below depends on the table: the root element name, the bundle name, and
		// through the bundle the excluded keys every instance reads.
		stringTable = roundStrings;

		rootElement = stringTable[21];
		messages = ResourceBundle.getBundle(stringTable[18]);
		digestAlgorithm = SupportedDigestAlgorithm.SHA1;
		instanceCount = 0;
	}

	public static void setKeys(StoreKeys[] keys) {
		// Shared by all instances. A non-null value makes each later constructor call
		// StoreKeys.setKeys.
		LocalStore.keys = keys;
	}

	public static StoreKeys[] getKeys() {
		// Read by the instance initializer to decide whether StoreKeys is re-primed.
		return keys;
	}
}
