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
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkcs7.SignedData;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.config.tsl.TslSettings;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoLibrary;
import pl.com.galmelix.keys.SignatureUtil;
import pl.com.galmelix.pkix.CertificateChoice;
import pl.com.galmelix.pkix.CertificateUtil;
import pl.com.galmelix.pkix.Crl;
import pl.com.galmelix.pkix.KeyIdentifier;
import pl.com.galmelix.pkix.ocsp.BasicOcspResponse;
import pl.com.galmelix.pkix.ocsp.CertId;
import pl.com.galmelix.pkix.ocsp.OcspResponse;
import pl.com.galmelix.pkix.ocsp.ResponseBytes;
import pl.com.galmelix.pkix.ocsp.SingleResponse;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.tsl.Config;
import pl.com.galmelix.field.TrustListManager;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.base64.Base64Helper;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.dsig.X509CertificateElement;
import pl.com.galmelix.xml.dsig.X509Data;
import pl.com.galmelix.xml.tsl.TrustService;
import pl.com.galmelix.xml.xades.CertificateRefs;
import pl.com.galmelix.xml.xades.CertificateValues;
import pl.com.galmelix.xml.xades.CrlValues;
import pl.com.galmelix.xml.xades.EncapsulatedCrlValue;
import pl.com.galmelix.xml.xades.EncapsulatedOcspValue;
import pl.com.galmelix.xml.xades.EncapsulatedX509Certificate;
import pl.com.galmelix.xml.xades.OcspValues;
import pl.com.galmelix.xml.xades.QualifyingProperties;
import pl.com.galmelix.xml.xades.RevocationRefs;
import pl.com.galmelix.xml.xades.RevocationValues;
import pl.com.galmelix.xml.xades.UnsignedSignatureProperties;
import pl.com.galmelix.xml.xades.validation.TimeStampValidationData;

/**
 * Lokalny magazyn wpisów certyfikatów CA wraz z danymi CRL i OCSP.
 * Oddzielna lista przechowuje wpisy pochodzące z listy TSL.
 */
public class LocalStore {

	public LocalStore(LocalStore localStore) {
		this();
		this.entries = (ArrayList<CertEntry>) localStore.getElements().clone();
	}

	/**
	 * Dołącza wpisy z innego magazynu. Wpisom bez adresu CRL adres jest
	 * uzupełniany z wpisu CA, jeśli uda się go odnaleźć.
	 *
	 * @param localStore
	 *            magazyn źródłowy
	 */
	public void add(LocalStore localStore) {

		if (localStore == null) {
			return;
		}

		if (localStore.getElements() == null) {
			return;
		}
		List<CertEntry> list2 = localStore.getElements();

		for (int index = 0; index < list2.size(); index++) {
			CertEntry entry = list2.get(index);
			if (entry.getCrlEntry() != null
					&& (entry.getCrlEntry().getUri() == null
							|| entry.getCrlEntry().getUri().length() < 1)) {
				try {
					CertEntry entry2 = getCACert(entry.getCertificate());

					entry.getCrlEntry().setUri(entry2.getCrlEntry().getUri());
				} catch (Exception e) {
					// the entry is added without the CRL address
				}
			}

			addCACert(entry, true);
		}

	}

	/**
	 * Data store means that data will be deleted if new entry appear
	 */
	private boolean discStore;

	/**
	 * @return the discStore
	 */
	public boolean isDiscStore() {
		return discStore;
	}

	/**
	 * @param discStore
	 *            the discStore to set
	 */
	public void setDiscStore(boolean discStore) {
		this.discStore = discStore;
	}

	public LocalStore() {
		entries = null;
		discStore = true;

		entries = new ArrayList<CertEntry>();
		tslEntries = new ArrayList<CertEntry>();
		// numery seryjne certyfikatów kotwic z pliku ustawień
		anchorA = BinaryUtils
				.fromHex(bundle.getString(lookupStrings[29]));
		anchorB = ByteUtils.fromHex(bundle.getString(lookupStrings[9]));
		anchorC = ByteUtils.fromHex(bundle.getString(lookupStrings[11]));
		setDiscStore(true);
	}

	/**
	 * Metoda zwracająca listę wpisów.
	 *
	 * @return the listEntry
	 */
	public ArrayList<CertEntry> getElements() {
		return entries;
	}

	/**
	 * Metoda pozwalająca na modyfikację listy wpisów.
	 *
	 * @param listEntry
	 *            list of entries
	 */
	public void setElements(ArrayList<CertEntry> listEntry) {
		this.entries = listEntry;
	}

	/**
	 * Dodaje wpis do lokalnej listy.
	 *
	 * @param entry
	 *            wpis
	 * @param override
	 *            czy nadpisać istniejący wpis dla tego samego certyfikatu
	 */
	public void addCACert(CertEntry entry, boolean override) {
		int i = 0;
		CertEntry current;

		while (true) {
			if (i >= entries.size())
				break;
			current = entries.get(i);
			if (current.getSubject().equalsIgnoreCase(entry.getSubject())) {
				if (ByteUtils.areEqual(current.getKeyIdentifier(), entry.getKeyIdentifier())) {
					// Check also certificate
					if (current.getCertificate().e().e().equals(
							entry.getCertificate().e().e())) {
						if (override) {
							entries.remove(i);
							break;
						} else
							return;
					}
				}
			}
			i++;
		}

		if (ByteUtils.areEqual(entry.getKeyIdentifier(), anchorA)
				|| ByteUtils.areEqual(entry.getKeyIdentifier(), anchorB)
				|| ByteUtils.areEqual(entry.getKeyIdentifier(), anchorC)) {
			entry.setAnchor(true);

		}

		entries.add(entry);
	}

	/**
	 * Dodaje wpis do lokalnej listy tsl.
	 *
	 * @param newEntry
	 *            wpis
	 * @param override
	 *            czy nadpisać istniejący wpis o tym samym identyfikatorze klucza
	 */
	public void addCACertToTSLStore(CertEntry newEntry, boolean override) {
		int i = 0;
		CertEntry current;

		while (true) {
			if (i >= tslEntries.size())
				break;
			current = tslEntries.get(i);
			if (current.getSubject().equalsIgnoreCase(newEntry.getSubject())) {
				if (ByteUtils.areEqual(current.getKeyIdentifier(), newEntry.getKeyIdentifier())) {
					if (override) {
						tslEntries.remove(i);
						break;
					} else
						return;

				}
			}
			i++;
		}

		if (ByteUtils.areEqual(newEntry.getKeyIdentifier(), anchorA)
				|| ByteUtils.areEqual(newEntry.getKeyIdentifier(), anchorB)
				|| ByteUtils.areEqual(newEntry.getKeyIdentifier(), anchorC)) {
			newEntry.setAnchor(true);

		}

		tslEntries.add(newEntry);
	}

	/**
	 * Zastępuje wpis w lokalnej liście.
	 *
	 * @param cert
	 *            wpis
	 */
	public void replaceCACert(CertEntry cert) {
		int i = 0;
		CertEntry current;

		while (true) {
			if (i >= entries.size())
				break;
			current = entries.get(i);
			if (current.getSubject().equalsIgnoreCase(cert.getSubject())) {
				if (ByteUtils.areEqual(current.getKeyIdentifier(), cert.getKeyIdentifier())) {
					entries.remove(i);
					break;
				}
			}
			i++;
		}

		if (ByteUtils.areEqual(cert.getKeyIdentifier(), anchorA)
				|| ByteUtils.areEqual(cert.getKeyIdentifier(), anchorB)
				|| ByteUtils.areEqual(cert.getKeyIdentifier(), anchorC)) {
			cert.setAnchor(true);

		}

		entries.add(cert);
	}

	private void addEntry(byte[] entryCert, ArrayList<OcspEntry> ocspEntries)
			throws EngineException {
		addCACert(CertEntry.create(entryCert, ocspEntries), false);
	}

	private void addEntry(byte[] entryCert, CrlEntry crlEntry)
			throws EngineException {
		addCACert(CertEntry.create(entryCert, crlEntry), false);

	}

	private void addEntry(org.mozilla.jss.pkix.cert.Certificate entryCert, CrlEntry crlEntry)
			throws EngineException {
		addCACert(CertEntry.create(entryCert, crlEntry),
				false);
	}

	private void addEntry(org.mozilla.jss.pkix.cert.Certificate entryCert,
			ArrayList<OcspEntry> ocspEntries) throws EngineException {
		addCACert(
				CertEntry.create(entryCert, ocspEntries),
				false);
	}

	/**
	 * Wyszukuje wpis o podanej nazwie. Metoda wyszukuje najpierw na liście z
	 * TSL (jeśli tak ustawiono), następnie w lokalnej.
	 *
	 * @param subject
	 *            nazwa obiektu
	 *
	 * @return wpis
	 * @throws NoSuchFieldException
	 *             - jeśli brak wpisu
	 */
	public CertEntry getCACert(String subject) throws NoSuchFieldException {
		int i = 0;

		if (TslSettings.isSearchFirst()) {
			i = 0;
			while (i < tslEntries.size()) {
				CertEntry entry = tslEntries.get(i);
				if (entry.getName().equalsIgnoreCase(subject))
					return entry;
				i++;
			}
		}

		i = 0;

		while (i < entries.size()) {
			CertEntry entry = entries.get(i);

			if (entry.getName().equalsIgnoreCase(subject))
				return entry;
			i++;
		}

		if (isDiscStore()) {
			throw new NoSuchFieldException(MessageFormat.format(MessageManager
					.getMessage(lookupStrings[8]), subject));
		} else {
			throw new NoSuchFieldException(MessageFormat.format(MessageManager
					.getMessage(lookupStrings[12]), subject));
		}
	}

	/**
	 * Zwraca wpis CA dla certyfikatu do późniejszego wykorzystania przy
	 * walidacji. Gdy wpisu brak, próbuje pobrać certyfikat CA spod adresu
	 * wskazanego w certyfikacie.
	 *
	 * @param cert
	 *            certyfikat
	 * @return wpis do walidacji
	 *
	 * @throws InvalidBERException
	 * @throws EngineException
	 *             - jeśli nie odnaleziono wpisu
	 */
	public CertEntry getCACert(org.mozilla.jss.pkix.cert.Certificate cert)
			throws InvalidBERException, EngineException {

		CertEntry result = null;
		String subject = cert.getInfo().getIssuer().getRFC1485();
		byte[] subjectKeyIdentifier = null;
		org.mozilla.jss.pkix.cert.Extension extension = cert
				.getInfo()
				.getExtension(new OBJECT_IDENTIFIER(
						lookupStrings[6]));

		if (extension != null) {
			ASN1Value extensionType = ASN1Util.decode(
					KeyIdentifier.getTemplate(),
					extension.getExtnValue().toByteArray());

			KeyIdentifier ext = (KeyIdentifier) extensionType;
			OCTET_STRING extentionValue = ext.getKeyIdentifier();

			if (extentionValue != null)
				subjectKeyIdentifier = ext.getKeyIdentifier().a_4();
		}

		// Search the local list first and complete the found entry with TSL data
		if (TslSettings.isSearchFirst()
				&& !(CertificateUtil.isTslExempt(cert) && TslSettings
						.isExemptionEnabled())) {

			for (int index = 0; index < entries.size(); index++) {
				CertEntry entry = entries.get(index);

				if (subjectKeyIdentifier != null) {
					if (ByteUtils.areEqual(entry.getKeyIdentifier(),
							subjectKeyIdentifier)) {
						result = entry;
						break;
					}
				} else if (entry.getSubject().equalsIgnoreCase(subject)) {
					if (!CertificateUtil.isRootCa(cert)
							|| cert.getInfo().getSerialNumber().equals(
									entry.getCertificate().e().b())) {
						result = entry;
						break;
					}
				}
			}

			if (result != null) {
				CertEntry tslEntry = null;
				for (int index = 0; index < tslEntries.size(); index++) {
					CertEntry candidate = tslEntries.get(index);
					if (candidate.getSubject().equalsIgnoreCase(subject))
						tslEntry = candidate;
				}

				if (tslEntry == null)
					return result;

				result.setOnTsl(Defaults.YES);
				result.setTslData(tslEntry.getTslData());
				result.setTslData(tslEntry.getTslDetails());
				return result;
			}
		}

		for (int index = 0; index < entries.size(); index++) {
			CertEntry entry = entries.get(index);

			if (subjectKeyIdentifier != null) {
				if (!ByteUtils.areEqual(entry.getKeyIdentifier(),
						subjectKeyIdentifier))
					continue;

				if (!ByteArrayUtil.toHexString(subjectKeyIdentifier)
						.equalsIgnoreCase(lookupStrings[5])
						&& !ByteArrayUtil.toHexString(subjectKeyIdentifier)
								.equalsIgnoreCase(lookupStrings[31])) {
					result = entry;
					break;
				}

				// For these key identifiers several CA certificates exist; the
				// choice among them is made by certificate dates
				if (cert.getInfo().getNotBefore().before(entry.getCertificate().e().e()))
					continue;

				CertEntry newest = entry;
				for (int other = 0; other < entries.size(); other++) {
					CertEntry candidate = entries.get(other);

					if (!ByteUtils.areEqual(candidate.getKeyIdentifier(),
							subjectKeyIdentifier))
						continue;

					if (!ByteArrayUtil.toHexString(subjectKeyIdentifier)
							.equalsIgnoreCase(lookupStrings[1])
							&& !ByteArrayUtil.toHexString(subjectKeyIdentifier)
									.equalsIgnoreCase(lookupStrings[27]))
						continue;

					if (ByteArrayUtil.equals(candidate.getEncoded(),
							newest.getEncoded()))
						continue;

					if (cert.getInfo().getNotBefore().after(candidate.getCertificate().e().e()))
						newest = candidate;
				}
				result = newest;
				break;
			}

			if (entry.getSubject().equalsIgnoreCase(subject)) {
				if (!CertificateUtil.isRootCa(cert)
						|| cert.getInfo().getSerialNumber().equals(entry.getCertificate().e().b())) {
					result = entry;
					break;
				}
			}
		}

		if (result == null)
			result = loadCaCert(cert);

		if (result != null)
			return result;

		if (isDiscStore()) {
			String errorMessage = MessageFormat.format(
					MessageManager.getMessage(lookupStrings[19]),
					subject);
			throw new EngineException(errorMessage, 1036);
		} else {
			String errorMessage = MessageFormat.format(
					MessageManager.getMessage(lookupStrings[4]),
					subject);
			throw new EngineException(errorMessage, 1037);
		}

	}

	/**
	 * Pobiera certyfikat CA spod adresu wskazanego w certyfikacie i dodaje
	 * lokalnie wpis dla niego.
	 *
	 * @param cert
	 *            certyfikat
	 * @return dodany wpis lub null
	 */
	private CertEntry loadCaCert(org.mozilla.jss.pkix.cert.Certificate cert) {
		org.mozilla.jss.pkix.cert.Extension authorityInfoAccess = cert
				.getInfo()
				.getExtension(new OBJECT_IDENTIFIER(
						lookupStrings[15]));
		if (authorityInfoAccess == null)
			return null;

		List uris = SignatureUtil.getCaIssuerUris(authorityInfoAccess);

		if (uris.size() <= 0)
			return null;

		Object first;
		try {
			first = uris.get(0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		try {
			String uri = (String) first;
			byte[] issuer = decodeBase64Body(DataReader.readData(new URI(
					(String) uris.get(0))));

			if (uri.toLowerCase().endsWith(lookupStrings[22])
					|| uri.toLowerCase().endsWith(lookupStrings[14])
					|| uri.toLowerCase().endsWith(lookupStrings[0])) {
				// PKCS#7 structure with certificates
				SET values = ((SignedData) ((org.mozilla.jss.pkcs7.ContentInfo) ASN1Util.decode(
						org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), issuer)).getInterpretedContent()).getCertificates();

				CertEntry entry = null;

				for (int index = 0; index < values.size(); index++) {
					CertificateChoice value = (CertificateChoice) values
							.elementAt(index);

					if (value.getType() != 0)
						continue;

					org.mozilla.jss.pkix.cert.Certificate aCert = value.getCertificate();
					CertEntry created = createCaCertEntry(aCert, ASN1Util.encode(aCert));

					if (entry == null)
						entry = created;

					entries.add(created);
				}
				return entry;
			}

			CertEntry entry = createCaCertEntry(
					(org.mozilla.jss.pkix.cert.Certificate) ASN1Util.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(),
							issuer), issuer);
			entries.add(entry);
			return entry;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private CertEntry createCaCertEntry(org.mozilla.jss.pkix.cert.Certificate caCert,
			byte[] issuer) throws EngineException {
		List crlUris;
		List ocspUris;

		crlUris = new ArrayList<String>();
		ocspUris = new ArrayList<String>();

		org.mozilla.jss.pkix.cert.Extension crlExt = caCert
				.getInfo().getExtension(
						new OBJECT_IDENTIFIER(
								lookupStrings[21]));
		org.mozilla.jss.pkix.cert.Extension oscpExt = caCert
				.getInfo().getExtension(
						new OBJECT_IDENTIFIER(
								lookupStrings[13]));

		if (crlExt != null)
			crlUris = SignatureUtil.getCrlUris(crlExt);

		if (oscpExt != null)
			ocspUris = SignatureUtil.getOcspUris(oscpExt);

		String crlUri = null;
		String ocspUri = null;

		if (crlUris != null) {
			if (crlUris.size() > 0)
				crlUri = (String) crlUris.get(0);
		}

		if (ocspUris != null)
			if (ocspUris.size() > 0)
				ocspUri = (String) ocspUris.get(0);

		ArrayList<OcspEntry> ocspEntries = new ArrayList<OcspEntry>();
		ocspEntries.add(new OcspEntry(ocspUri));
		CertEntry entry = CertEntry.create(issuer, new CrlEntry(crlUri,
				null), ocspEntries);
		return entry;
	}

	/**
	 * Uzupełnia magazyn wpisami z listy TSL dla podanego certyfikatu.
	 *
	 * @param result
	 *            magazyn do uzupełnienia
	 * @param cert
	 *            certyfikat
	 * @param requiredDate
	 *            data, na którą wymagane są dane
	 */
	public static void buildFromTSL(LocalStore result,
			org.mozilla.jss.pkix.cert.Certificate cert, Date requiredDate) {

		if (CertificateUtil.isTslExempt(cert)
				&& TslSettings.isExemptionEnabled())
			return;

		try {
			TrustListManager manager = TrustListManager
					.getInstance(result);
			TrustService signatures = manager.findService(cert);

			addFromTsl(result, cert, signatures, manager, requiredDate);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uzupełnia magazyn wpisami z listy TSL dla podanego podpisu.
	 *
	 * @param result
	 *            magazyn do uzupełnienia
	 * @param sigVer
	 *            dane podpisu
	 * @param requiredDate
	 *            data, na którą wymagane są dane
	 */
	public static void buildFromTSL(LocalStore result,
			org.mozilla.jss.pkix.primitive.Name sigVer, Date requiredDate) {

		try {

			boolean matched = false;

			if (sigVer != null)
				if (sigVer.n().equalsIgnoreCase(lookupStrings[26]))
					matched = true;

			if (matched && TslSettings.isExemptionEnabled())
				return;

			TrustListManager manager = TrustListManager
					.getInstance(result);
			TrustService signatures = manager.findService(sigVer.n());

			addFromTsl(result, sigVer, signatures, manager, requiredDate);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static void addFromTsl(LocalStore result,
			org.mozilla.jss.pkix.primitive.Name sigVer,
			TrustService signatures,
			TrustListManager manager,
			Date requiredDate) {
		Config config = null;
		String ocspUri = null;

		try {

			if (signatures != null)
				config = manager.getConfig(signatures, sigVer, null,
						requiredDate);

			if (config != null) {
				PublicProvider provider = new PublicProvider();
				String b64cert = config.getCertificateInfo().getCertificateBase64();

				org.mozilla.jss.pkix.cert.Certificate aCert = (org.mozilla.jss.pkix.cert.Certificate) ASN1Util
						.decode(
								org.mozilla.jss.pkix.cert.Certificate
										.getTemplate(), provider.b64ToBin(b64cert));

				List crlUris = null;
				List ocspUris = null;

				org.mozilla.jss.pkix.cert.Extension authorityCertIssuer0 = aCert
						.getInfo().getExtension(new OBJECT_IDENTIFIER(
								lookupStrings[30]));

				org.mozilla.jss.pkix.cert.Extension authorityCertIssuer1 = aCert
						.getInfo()
						.getExtension(new OBJECT_IDENTIFIER(lookupStrings[15]));

				if (authorityCertIssuer0 != null)
					crlUris = SignatureUtil
							.getCrlUris(authorityCertIssuer0);

				if (authorityCertIssuer1 != null)
					ocspUris = SignatureUtil.getOcspUris(authorityCertIssuer1);

				String crlUri;

				if (crlUris != null && crlUris.size() > 0)
					crlUri = (String) crlUris.get(0);
				else
					crlUri = config.getCertificateInfo().getCrlUri();

				if (ocspUris != null)
					if (ocspUris.size() > 0)
						ocspUri = (String) ocspUris.get(0);

				ArrayList<OcspEntry> ocspEntries = new ArrayList<OcspEntry>();
				ocspEntries.add(new OcspEntry(ocspUri));
				CertEntry entry = CertEntry
										  .create(provider
												 .b64ToBin(b64cert),
												 new CrlEntry(crlUri, null),
												 ocspEntries);
				entry.setOnTsl(Defaults.YES);

				entry.setTslData(config);

				entry.setTslData(manager.getServiceData(signatures));

				result.addCACert(entry, false);
				result.addCACertToTSLStore(entry, true);

				if (!CertificateUtil.isRootCa(aCert)) {
					addFromTsl(result, aCert, signatures, manager, requiredDate);
				}
			} else {
				LogDispatcher
						.log(MessageFormat.format(MessageManager
								.getMessage(lookupStrings[24]), sigVer
								.d()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println(e.getMessage());

		}
	}

	private static void addFromTsl(LocalStore result,
	                               org.mozilla.jss.pkix.cert.Certificate certHolder,
			TrustService signatures,
			TrustListManager manager,
			Date requiredDate) {
		Config config = null;
		String crlUri = null;
		String ocspUri = null;

		try {

			List crlUris = null;
			List ocspUris = null;

			org.mozilla.jss.pkix.cert.Extension authorityCertIssuer0 = certHolder
					.getInfo().getExtension(new OBJECT_IDENTIFIER(
							lookupStrings[30]));

			org.mozilla.jss.pkix.cert.Extension authorityCertIssuer1 = certHolder
					.getInfo()
					.getExtension(new OBJECT_IDENTIFIER(lookupStrings[15]));

			if (authorityCertIssuer0 != null)
				crlUris = SignatureUtil
						.getCrlUris(authorityCertIssuer0);

			if (authorityCertIssuer1 != null)
				ocspUris = SignatureUtil.getOcspUris(authorityCertIssuer1);

			if (signatures != null)
				config = manager.getConfig(signatures, null,
						certHolder, requiredDate);

			if (config != null) {
				if (crlUris != null && crlUris.size() > 0)
					crlUri = (String) crlUris.get(0);
				else
					crlUri = config.getCertificateInfo().getCrlUri();

				if (ocspUris != null)
					if (ocspUris.size() > 0)
						ocspUri = (String) ocspUris.get(0);
				PublicProvider provider = new PublicProvider();
				String b64cert = config.getCertificateInfo().getCertificateBase64();
				byte[] cert = provider.b64ToBin(b64cert);

				org.mozilla.jss.pkix.cert.Certificate aCert = (org.mozilla.jss.pkix.cert.Certificate) ASN1Util
						.decode(
								org.mozilla.jss.pkix.cert.Certificate
										.getTemplate(), cert);

				ArrayList<OcspEntry> ocspEntries = new ArrayList<OcspEntry>();
				ocspEntries.add(new OcspEntry(ocspUri));
				CertEntry entry = CertEntry
										  .create(provider
												 .b64ToBin(b64cert),
												 new CrlEntry(crlUri, null),
												 ocspEntries);
				entry.setOnTsl(Defaults.YES);

				entry.setTslData(config);
				entry.setTslData(manager.getServiceData(signatures));

				result.addCACert(entry, false);
				result.addCACertToTSLStore(entry, true);

				if (!CertificateUtil.isRootCa(aCert)) {
					addFromTsl(result, aCert, signatures, manager, requiredDate);
				}
			} else {
				LogDispatcher
						.log(MessageFormat.format(MessageManager
								.getMessage(lookupStrings[7]), certHolder.getInfo()
								.getIssuer().d()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println(e.getMessage());

		}
	}

	/**
	 * Konwertuje wewnętrzną listę wpisów do postaci XML.
	 *
	 * @param code
	 *            kodowanie
	 * @return dane XML
	 * @throws Exception
	 *             - jeśli błąd kodowania
	 */
	public byte[] toXML(String code) throws Exception {
		XmlWriter xmlWriter = new XmlWriter("", code);
		xmlWriter.openElement(lookupStrings[20], true);
		Collections.sort(entries);
		for (int i = 0; i < entries.size(); i++)
			xmlWriter.append((entries.get(i)).toXML(code,
					true, i));
		xmlWriter.closeElement(lookupStrings[25]);
		return xmlWriter.toByteArray();
	}

	/**
	 * Tworzy nowy LocalStore z danych XML.
	 *
	 * @param xmlDom
	 *            węzeł XML z wpisami
	 * @return LocalStore z wczytanymi danymi
	 * @throws XmlException
	 *             - błąd ładowania
	 * @throws EngineException
	 *             - błąd ładowania certyfikatu
	 */
	public static LocalStore decode(Node xmlDom) throws XmlException,
			EngineException {
		LocalStore storeEntry = new LocalStore();
		NodeList nodes = xmlDom.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			String localName = nodes.item(i).getLocalName();
			if ((localName == null)
					|| !(localName.equals(lookupStrings[28])))
				continue;

			storeEntry.addCACert(CertEntry.decode(nodes
					.item(i)), true);
		}

		return storeEntry;
	}

	private static byte[] decodeBase64Body(byte[] body) {
		String content = new String(body);

		if (content.indexOf(lookupStrings[18]) >= 0)
		{

			content = content.replaceFirst(lookupStrings[16], "");

			content = content.replaceFirst(lookupStrings[10], "");
			content = content.replaceAll(lookupStrings[23], "");

			body = Base64Helper.decode(content.trim());
		}
		return body;
	}

	/**
	 * Sprawdza, czy dany certyfikat znajduje się na liście TSL.
	 *
	 * @param entry
	 *            wpis certyfikatu
	 * @return obiekt z danymi listy TSL lub null
	 */
	public static Config isCaCertOnTSL(CertEntry entry) {
		Config config = null;
		try {
			org.mozilla.jss.pkix.cert.Certificate tslCert = entry.getCertificate();
			TrustListManager manager = TrustListManager
					.getInstance(new LocalStore());
			TrustService signatures = manager.findService(tslCert);

			if (signatures == null)
				return null;

			config = manager.getConfig(signatures, null, tslCert,
					new Date());

			if (config != null)
				return config;
		} catch (Exception e) {
			System.err.print(e.getMessage());
		}
		return null;
	}

	/**
	 * Wyszukuje odpowiedzi OCSP dotyczące certyfikatów wystawionych przez
	 * podany certyfikat.
	 *
	 * @param cert
	 *            certyfikat wystawcy
	 * @param ocspResponses
	 *            odpowiedzi OCSP
	 * @param library
	 *            biblioteka kryptograficzna
	 * @return lista wpisów OCSP
	 */
	public static ArrayList<OcspEntry> getOCSPResponses(
			org.mozilla.jss.pkix.cert.Certificate cert, List<OcspResponse> ocspResponses,
			CryptoLibrary library) {
		ArrayList<OcspEntry> result = new ArrayList<OcspEntry>();

		try {

			// Is valid only if match by name
			boolean isIssuerVa = false;

			Iterator<OcspResponse> it = ocspResponses.iterator();
			while (it.hasNext()) {
				OcspResponse mess = it.next();

				ResponseBytes response = mess.getResponseBytes();

				if (!response.getResponseType().equals(ResponseBytes.BASIC_RESPONSE_TYPE))
					continue;

				ByteArrayInputStream bis = new ByteArrayInputStream(
						response.getResponse().a_4());

				BasicOcspResponse ocspResponse = (BasicOcspResponse) ASN1Util.readFully(
						BasicOcspResponse.getTemplate(), bis);

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				cert.getInfo().getSubject().encode(bos);
				byte[] encodedCert = bos.toByteArray();

				for (int index = 0; index < ocspResponse.getResponseData().getResponseCount(); index++) {
					SingleResponse baseResponse = ocspResponse.getResponseData()
							.getResponse(index);
					CertId digestId = baseResponse.getCertId();
					byte[] digest = library.hashMessage(
							encodedCert, SupportedDigestAlgorithm
									.fromOid(digestId.getHashAlgorithm()
											.a_4()));
					isIssuerVa = ByteUtils.areEqual(baseResponse
							.getCertId().getIssuerNameHash().a_4(), digest);

					if (!isIssuerVa)
						continue;

					if (result.isEmpty()) {
						result.add(new OcspEntry(mess));
						continue;
					}

					for (int stored = 0; stored < result.size(); stored++) {
						ResponseBytes innerResponse = result.get(stored)
								.getResponse().getResponseBytes();

						if (!innerResponse.getResponseType().equals(
								ResponseBytes.BASIC_RESPONSE_TYPE))
							continue;

						BasicOcspResponse storedResponse = (BasicOcspResponse) ASN1Util
								.readFully(BasicOcspResponse.getTemplate(),
										new ByteArrayInputStream(
												innerResponse.getResponse()
														.a_4()));

						for (int k = 0; k < storedResponse.getResponseData().getResponseCount(); k++) {
							boolean exist = CertificateUtil.isSameCertId(
									digestId, storedResponse.getResponseData()
											.getResponse(k).getCertId());

							if (exist) {
								// Replace the stored response if it was
								// produced earlier
								if (result.get(stored).getProducedAt().a_4()
										.before(ocspResponse.getResponseData()
												.getProducedAt().a_4())) {
									result.remove(stored);
									result.add(new OcspEntry(mess));
									break;
								}
							} else {
								result.add(new OcspEntry(mess));
							}
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static CrlEntry getCRLRevocationInfo(org.mozilla.jss.pkix.cert.Certificate cert,
			List<Crl> crls) {

		try {
			final String certificateSubject = cert.getInfo()
					.getSubject().d();
			for (Iterator<Crl> iterator = crls
					.iterator(); iterator.hasNext();) {
				Crl crl = iterator.next();

				final String crlIssuer = crl.getIssuerName();
				if (crlIssuer.equals(certificateSubject)) {
					CrlEntry entry = new CrlEntry(crl);
					return entry;
				}

			}

		} catch (Exception te) {
			return null;
		}
		return null;
	}

	public static CrlEntry getCRLFromRevocationValues(
			RevocationValues revocationValues, org.mozilla.jss.pkix.cert.Certificate cert,
			CryptoLibrary library) {

		if (revocationValues == null)
			return null;

		CrlValues crlListWraper = revocationValues
				.getCrlValues();

		String crlIssuer = null;

		try {
			final String certificateSubject = cert
					.getInfo().getSubject().d();
			for (int index = 0; index < crlListWraper.getValues().size(); index++) {
				byte[] data = library.b64ToBin(((EncapsulatedCrlValue) crlListWraper
						.getValues().get(index)).getValue());

				Crl holder = Crl
						.decode(data);

				crlIssuer = holder.getIssuerName();

				if (crlIssuer.equals(certificateSubject)) {
					CrlEntry entry = new CrlEntry(holder);
					return entry;
				}

			}

		} catch (Exception te) {
			return null;
		}
		return null;
	}

	public static OcspEntry getOCSPResponseFromRevocationValues(
			RevocationValues revocationValues, org.mozilla.jss.pkix.cert.Certificate cert,
			CryptoLibrary library) {

		if (revocationValues == null)
			return null;
		OcspValues ocspEntries = revocationValues.getOcspValues();

		OcspResponse mess;

		boolean isIssuerVa = false;

		try {
			for (int k = 0; k < ocspEntries.getValues().size(); k++)
			{
				byte[] bytes = library
						.b64ToBin(((EncapsulatedOcspValue) ocspEntries.getValues()
								.get(k)).getValue());

				mess = (OcspResponse) ASN1Util.decode(OcspResponse
						.getTemplate(), bytes);

				ResponseBytes response = mess.getResponseBytes();

				if (response.getResponseType().equals(ResponseBytes.BASIC_RESPONSE_TYPE)) {
					ByteArrayInputStream bis = new ByteArrayInputStream(
							response.getResponse().a_4());

					BasicOcspResponse ocspResponse = (BasicOcspResponse) ASN1Util.readFully(
							BasicOcspResponse.getTemplate(), bis);

					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					cert.getInfo().getSubject().encode(bos);
					byte[] encodedCert = bos.toByteArray();

					for (int index = 0; index < ocspResponse.getResponseData().getResponseCount(); index++) {
						SingleResponse baseResponse = ocspResponse
								.getResponseData().getResponse(index);
						byte[] digest = library
								.hashMessage(encodedCert,
										SupportedDigestAlgorithm.fromOid(baseResponse
												.getCertId().getHashAlgorithm().a_4()));
						isIssuerVa = ByteUtils.areEqual(baseResponse
								.getCertId().getIssuerNameHash().a_4(), digest);

						if (isIssuerVa)
							return new OcspEntry(bytes);

					}

				}

			}

		} catch (Exception te) {
			return null;
		}
		return null;
	}

	/***
	 * Tworzy magazyn z certyfikatów oraz list CRL i odpowiedzi OCSP. Dla
	 * certyfikatu z pasującą listą CRL odpowiedzi OCSP nie są dodawane.
	 *
	 * @param allCerts
	 *            certyfikaty
	 * @param ocspResponses
	 *            odpowiedzi OCSP
	 * @param crlList
	 *            listy CRL
	 * @param library
	 *            biblioteka kryptograficzna
	 * @param signatureValue
	 *            wartość podpisu
	 *
	 * @return magazyn z wpisami
	 * @throws EngineException
	 * @throws IOException
	 */
	public static LocalStore prepareLocalStore(
			List<org.mozilla.jss.pkix.cert.Certificate> allCerts,
			List<OcspResponse> ocspResponses,
			List<Crl> crlList,
			CryptoLibrary library, byte[] signatureValue) throws EngineException,
			IOException {

		LocalStore localStore = new LocalStore();

		// Dynamic created local store is not need to verify
		localStore.setDiscStore(false);

		byte[] digest = null;

		if (signatureValue != null)
			digest = library.hashMessage(signatureValue,
					digestAlgorithm);

		for (org.mozilla.jss.pkix.cert.Certificate cert : allCerts) {
			CrlEntry crlEntry = getCRLRevocationInfo(cert, crlList);

			if (crlEntry != null)
				localStore.addEntry(cert, crlEntry);
			else {
				ArrayList<OcspEntry> ocspEntries = getOCSPResponses(cert,
						ocspResponses, library);

				if (ocspEntries != null)
					if (!ocspEntries.isEmpty()) {
						localStore.addEntry(cert, ocspEntries);

					}
			}

		}

		return localStore;
	}

	/***
	 * Creates the certificate, crl and ocsp list and assigns to LocalStore
	 *
	 * @param properties
	 *            właściwości podpisu XAdES
	 * @param tsps
	 *            elementy X509Data
	 * @param library
	 *            biblioteka kryptograficzna
	 * @param signatureValue
	 *            wartość podpisu
	 *
	 * @return Local storage with data found in validation data elements
	 * @throws EngineException
	 * @throws IOException
	 */
	public static LocalStore prepareLocalStore(QualifyingProperties properties,
	                                           List<X509Data> tsps,
			CryptoLibrary library, byte[] signatureValue) throws EngineException,
			IOException {

		LocalStore localStore = new LocalStore();

		// Dynamic created local store is not need to verify
		localStore.setDiscStore(false);

		boolean isIssuerVa;
		byte[] digest = null;

		if (signatureValue != null) {
			digest = library.hashMessage(signatureValue, digestAlgorithm);
		}

		if (properties.getUnsignedProperties() == null) {
			throw new EngineException(MessageManager
					.getMessage(lookupStrings[3]));

		}

		UnsignedSignatureProperties signatureProperties = properties
				.getUnsignedProperties().getUnsignedSignatureProperties();

		if (signatureProperties != null) {
			if (signatureProperties.getTimeStampValidationData() != null) {
				List objectList = signatureProperties.getTimeStampValidationData();

				for (int k = 0; k < objectList.size(); k++) {
					try {

						TimeStampValidationData certValues = (TimeStampValidationData) objectList
								.get(k);

						RevocationValues revocationValues = null;

						if (certValues.getRevocationValues() != null)
							revocationValues = certValues.getRevocationValues();

						CertificateValues certificates = certValues
								.getCertificateValues();

						if (certificates == null)
							continue;

						if (certificates.getCertificates() == null)
							continue;

						for (int index = 0; index < certValues.getCertificateValues()
								.getCertificates().size(); index++) {
							String certValue = ((EncapsulatedX509Certificate) certValues
									.getCertificateValues().getCertificates()
									.get(index)).getValue();

							byte[] data = library
									.b64ToBin(certValue);

							org.mozilla.jss.pkix.cert.Certificate cert = (org.mozilla.jss.pkix.cert.Certificate) org.mozilla.jss.pkix.cert.Certificate
									.getTemplate().decode(new ByteArrayInputStream(data));

							CrlEntry crlEntry = getCRLFromRevocationValues(
									revocationValues, cert, library);

							if (crlEntry != null) {
								localStore.addEntry(data, crlEntry);

							} else {
								OcspEntry ocspEntry = getOCSPResponseFromRevocationValues(
										revocationValues, cert, library);

								if (ocspEntry != null) {
									ArrayList<OcspEntry> entries = new ArrayList<OcspEntry>();
									entries.add(ocspEntry);

									localStore.addEntry(data, entries);

								}
							}

						}

					} catch (Exception e) {

						e.printStackTrace();
					}
				}

			}

			RevocationRefs revocationRefs = signatureProperties
					.getRevocationRefs();

			if (revocationRefs != null) {
				if (revocationRefs.getRefs() != null) {
					ArrayList<byte[]> certs = new ArrayList<byte[]>();
					ArrayList<byte[]> digests = new ArrayList<byte[]>();

					CertificateValues crlList = signatureProperties
							.getCertificateValues();

					if (crlList != null) {
						for (int index = 0; index < crlList.getCertificates().size(); index++) {
							byte[] cert = library
									.b64ToBin(((EncapsulatedX509Certificate) crlList
											.getCertificates().get(index)).getValue());
							byte[] currentDigest = library.hashMessage(cert,
									digestAlgorithm);

							isIssuerVa = ByteUtils.areEqual(digest,
									currentDigest);

							if (!isIssuerVa && !digests.contains(currentDigest)) {
								certs.add(cert);
								digests.add(currentDigest);
							}
						}
					}

					for (X509Data tsp : tsps) {
						if (tsp != null && tsp.getCertificates() != null) {
							for (int index = 0; index < tsp.getCertificates().size(); index++) {
								byte[] cert = library
										.b64ToBin(((X509CertificateElement) tsp
												.getCertificates().get(index))
												.getValue());
								byte[] currentDigest = library.hashMessage(
										cert, digestAlgorithm);

								isIssuerVa = ByteUtils.areEqual(digest,
										currentDigest);

								if (!isIssuerVa
										&& !digests.contains(currentDigest)) {
									certs.add(cert);
									digests.add(currentDigest);
								}
							}
						}
					}

					CertificateRefs certificateRefs = signatureProperties
							.getCertificateRefs();

					for (int index = 0; index < digests.size(); index++) {
						byte[] data = certs.get(index);

						org.mozilla.jss.pkix.cert.Certificate cert = (org.mozilla.jss.pkix.cert.Certificate) ASN1Util
								.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), data);

						if (certificateRefs == null)
							continue;

						RevocationValues revocationValues = signatureProperties
								.getRevocationValues();

						if (revocationValues == null)
							continue;

						CrlEntry crlEntry = getCRLFromRevocationValues(
								revocationValues, cert, library);

						OcspEntry ocspEntry = null;

						if (crlEntry != null) {
							localStore.addEntry(cert, crlEntry);

						} else {
							ocspEntry = getOCSPResponseFromRevocationValues(
									revocationValues, cert, library);

							if (ocspEntry != null) {
								ArrayList<OcspEntry> entries = new ArrayList<OcspEntry>();
								entries.add(ocspEntry);

								localStore.addEntry(data, entries);

							}
						}

						if (crlEntry != null || ocspEntry != null
								|| !CertificateUtil.isRootCa(cert)) {
							continue;
						}

						localStore.addEntry(data, new CrlEntry(
								(String) null,
								new ArrayList<String>()));
					}
				}
			} else {
				CertificateValues crlList = signatureProperties
						.getCertificateValues();

				RevocationValues revocationValues = signatureProperties
						.getRevocationValues();

				for (X509Data tsp : tsps) {
					if (tsps == null || tsp.getCertificates() == null) {
						continue;
					}

					for (int index = 0; index < tsp.getCertificates().size(); index++) {
						String b64crl = ((X509CertificateElement) tsp
								.getCertificates().get(index)).getValue();
						byte[] crl = library.b64ToBin(b64crl);
						byte[] currentDigest = library.hashMessage(crl,
								digestAlgorithm);

						isIssuerVa = ByteUtils.areEqual(digest, currentDigest);

						if (!isIssuerVa) {
							localStore.addEntry(crl, new CrlEntry((String) null,
									new ArrayList<String>()));

						}
					}
				}

				if (crlList != null && revocationValues != null) {
					for (int index = 0; index < crlList.getCertificates().size(); index++) {
						String b64crl = ((EncapsulatedX509Certificate) crlList
								.getCertificates().get(index)).getValue();
						byte[] currentMessage = library.b64ToBin(b64crl);
						byte[] currentDigest = library.hashMessage(
								currentMessage, digestAlgorithm);

						org.mozilla.jss.pkix.cert.Certificate crl = (org.mozilla.jss.pkix.cert.Certificate) org.mozilla.jss.pkix.cert.Certificate
								.getTemplate().decode(
										new ByteArrayInputStream(
												currentMessage));

						isIssuerVa = ByteUtils.areEqual(digest,
								currentDigest);

						if (isIssuerVa)
							continue;

						CrlEntry crlEntry = getCRLFromRevocationValues(
								revocationValues, crl, library);

						OcspEntry ocspEntry = null;

						if (crlEntry != null)
							localStore.addEntry(currentMessage, crlEntry);
						else {
							ocspEntry = getOCSPResponseFromRevocationValues(
									revocationValues, crl, library);

							if (ocspEntry != null) {
								ArrayList<OcspEntry> entries = new ArrayList<OcspEntry>();
								entries.add(ocspEntry);

								localStore.addEntry(currentMessage, entries);

							}
						}

						if (crlEntry != null || ocspEntry != null) {
							continue;
						}

						if (CertificateUtil.isRootCa(crl)) {
							localStore.addEntry(currentMessage, new CrlEntry(
									(String) null,
									new ArrayList<String>()));

						}
					}
				}
			}
		}

		for (int index = 0; index < localStore.entries.size(); index++)
		{
			CertEntry entry = localStore.entries
					.get(index);

		}

		return localStore;
	}

	/**
	 * Aktualizuje informację na temat łańcucha certyfikacji zgodnie z polem
	 * X509Data.
	 *
	 * @param localStore
	 *            informacja o certyfikatach, która podlega aktualizacji
	 * @param tsps
	 *            elementy X509Data
	 * @param signatureValue
	 *            wartość podpisu
	 *
	 */
	public static void updateLocalStorewWithX509Data(LocalStore localStore,
			List<X509Data> tsps, byte[] signatureValue) {
		PublicProvider provider = new PublicProvider();

		boolean isIssuerVa;
		byte[] digest = null;

		try {

			if (signatureValue != null) {
				digest = provider.hashMessage(signatureValue,
						digestAlgorithm);
			}

			if (tsps == null) {
				return;
			}

			for (X509Data tsp : tsps) {

				if (tsp.getCertificates() == null)
					continue;

				for (int index = 0; index < tsp.getCertificates().size(); index++) {
					String b64cert = ((X509CertificateElement) tsp
							.getCertificates().get(index)).getValue();
					byte[] cert = provider.b64ToBin(b64cert);
					byte[] currentDigest = provider.hashMessage(cert,
							digestAlgorithm);

					isIssuerVa = ByteUtils.areEqual(digest,
							currentDigest);

					if (!isIssuerVa) {
						localStore.addEntry(cert, new CrlEntry(
								(String) null, new ArrayList<String>()));
					}

					List crlUris = null;
					org.mozilla.jss.pkix.cert.Extension authorityCertIssuer = ((org.mozilla.jss.pkix.cert.Certificate) ASN1Util
							.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), cert)).getInfo().getExtension(
							new OBJECT_IDENTIFIER(lookupStrings[30]));

					if (authorityCertIssuer != null)
						crlUris = SignatureUtil
								.getCrlUris(authorityCertIssuer);

					if (crlUris != null) {
						localStore.addEntry(cert, new CrlEntry(
								(String) crlUris.get(0),
								new ArrayList<String>()));
					}
				}

				for (int index = 0; index < tsp.getCertificates().size(); index++) {
					byte[] cert = provider.b64ToBin(((X509CertificateElement) tsp
							.getCertificates().get(index)).getValue());

					org.mozilla.jss.pkix.cert.Certificate cmsCert = (org.mozilla.jss.pkix.cert.Certificate) ASN1Util
							.decode(
									org.mozilla.jss.pkix.cert.Certificate
											.getTemplate(), cert);

					try {
						CertEntry entry = localStore
								.getCACert(cmsCert);

						if (entry.getCrlEntry().getUri() == null) {
							List crlUris = null;
							org.mozilla.jss.pkix.cert.Extension authorityCertIssuer = cmsCert
									.getInfo()
									.getExtension(
											new OBJECT_IDENTIFIER(
													lookupStrings[30]));

							if (authorityCertIssuer != null)
								crlUris = SignatureUtil
										.getCrlUris(authorityCertIssuer);

							if (crlUris != null) {
								entry.setCrlEntry(new CrlEntry(
										(String) crlUris.get(0),
										new ArrayList<String>()));
								localStore
										.replaceCACert(entry);
							}

							List ocspUris = null;
							org.mozilla.jss.pkix.cert.Extension authorityInfoAccess = cmsCert
									.getInfo().getExtension(
											new OBJECT_IDENTIFIER(
													lookupStrings[15]));

							if (authorityInfoAccess != null)
								ocspUris = SignatureUtil
										.getOcspUris(authorityInfoAccess);

							if (ocspUris != null) {
								entry.setOcspEntry(new OcspEntry(
										(String) ocspUris.get(0)));
								localStore
										.replaceCACert(entry);

							}
						}
					} catch (Exception e) {
						// certificate without a known CA entry is skipped
					}
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	public static void main(String[] args) throws Exception {
		byte[] body = DataReader.readFromFile(lookupStrings[17]);

		org.mozilla.jss.pkcs7.ContentInfo contentInfo = (org.mozilla.jss.pkcs7.ContentInfo) ASN1Util
				.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), body);

		SET values = ((SignedData) contentInfo.getInterpretedContent()).getCertificates();

		for (int index = 0; index < values.size(); index++) {
			CertificateChoice value = (CertificateChoice) values.elementAt(index);

			if (value.getType() == 0) {
				org.mozilla.jss.pkix.cert.Certificate aCert = value
						.getCertificate();
				System.out.println(aCert.getInfo().getIssuer().e());

			}
		}
	}

	public static void setStrings(String[] strings) {
		LocalStore.strings = strings;
	}

	public static String[] getStrings() {
		return strings;
	}

	private static String[] strings;
	private static ResourceBundle bundle;
	private static SupportedDigestAlgorithm digestAlgorithm;
	private ArrayList<CertEntry> entries;
	private ArrayList<CertEntry> tslEntries;
	private byte[] anchorA;
	private byte[] anchorB;
	private byte[] anchorC;

	public static final String ROOT_TAG;
	private static int staticIndex;

	private static final String[] lookupStrings;

	static
	{
		String[] decoded = new String[32];
		setStrings((String[]) null);

		int count = decodeStrings("", 3, 38, decoded, 0);
		decodeStrings("", 9, 26, decoded, count);
		lookupStrings = decoded;

		ROOT_TAG = lookupStrings[25];

		bundle = ResourceBundle.getBundle(lookupStrings[2]);

		digestAlgorithm = SupportedDigestAlgorithm.SHA1;
		staticIndex = 0;
	}

	/**
	 * Decodes the strings packed one after another; every part is followed by
	 * a character holding the length of the next part.
	 */
	private static int decodeStrings(String packed, int firstLength, int key,
			String[] target, int index) {
		int length = firstLength;
		int position = 0;

		while (true) {
			char[] chars = packed.substring(position, position + length)
					.toCharArray();
			int k = 0;
			do {
				chars[k] = (char) (chars[k] ^ (key ^ mask(k)));
				k++;
			} while (k < chars.length);

			target[index++] = new String(chars).intern();

			position += length;
			if (position >= packed.length())
				return index;

			length = packed.charAt(position);
			position++;
		}
	}

	private static int mask(int position) {
		switch (position % 7) {
		case 0:
			return 56;
		case 1:
			return 115;
		case 2:
			return 81;
		case 3:
			return 60;
		case 4:
			return 124;
		case 5:
			return 92;
		default:
			return 58;
		}
	}
}
