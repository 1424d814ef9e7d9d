/*
 * Loads a signed top-level trust list from a fixed URI and verifies the lists it points to, so
 * that their signer entries can add key IDs to the set accepted for the top-level list. The
 * top-level list is kept only if its own signer key ID is in that set. Lookups by issuer name then
 * find a template in that list, fetch the list it points to, check it against key IDs taken from
 * the template, and cache it for later calls. buildChain searches such a list's providers and
 * services for a service certificate matching an issuer at a given date, and isQualified
 * classifies the result. All state is static and shared: load (or getCurrent) must fill trustTree
 * before findEntry, refresh or resolve can work.
 */
package pl.com.galmelix.trust;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.SimpleCache;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.document.Section;
import pl.com.galmelix.xml.elements3.ConfigNodeParser;
import pl.com.galmelix.xml.elements3.Container;
import pl.com.galmelix.xml.elements3.Document2;
import pl.com.galmelix.xml.elements3.ElementGroup;
import pl.com.galmelix.xml.elements3.Footer;
import pl.com.galmelix.xml.elements3.ProviderEntry;
import pl.com.galmelix.xml.elements3.Record;
import pl.com.galmelix.xml.elements3.ServiceInformation;
import pl.com.galmelix.xml.elements3.Template;
import pl.com.galmelix.xml.elements3.Template2;
import pl.com.galmelix.xml.elements3.WElement;
import pl.com.galmelix.xml.elements3.ZEntry;

public class TrustStore {

	/**
	 * Key IDs accepted as signers of the top-level list; seeded with eight table entries and
	 * extended by fetchAndVerify.
	 */
	private static List<String> signerKeys;
	private static List<String> trustedNames;
	/**
	 * Replaced on every load call, even when the instance already exists.
	 */
	private static LocalStore localStore;
	/**
	 * Set only after the top-level list passes verification; stays null after any failure.
	 */
	private static Record trustTree;
	private static String listKey;

	/**
	 * Verified lists from resolve, keyed by the upper-cased lookup name.
	 */
	static SimpleCache cache;
	private static TrustStore instance = null;
	private static final String[] strings;

	static {
		// the texts are stored encoded in two packed literals, each chunk preceded by its length
		String[] decoded = new String[41];
		// Each chunk starts one character after pos and has the length held in chunkLength; every
		// character is XORed with key XOR a mask that cycles through seven values by position, and
		// the result is interned into the next slot of decoded. The character after a chunk gives
		// the next chunk's length; when the first literal runs out, the loop restarts on the
		// second with its own first length and key, and stops after it.
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = 'Y';
		int pos = -1;
		int key = 42;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 115;
					break;
				case 1:
					mask = 46;
					break;
				case 2:
					mask = 108;
					break;
				case 3:
					mask = 58;
					break;
				case 4:
					mask = 25;
					break;
				case 5:
					mask = 4;
					break;
				default:
					mask = 9;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '8';
			pos = -1;
			key = 16;
			lastPart = true;
		}
		strings = decoded;

		signerKeys = new ArrayList<>();
		trustedNames = new ArrayList<>();
		signerKeys.add(strings[17]);
		signerKeys.add(strings[15]);
		signerKeys.add(strings[22]);
		signerKeys.add(strings[29]);
		signerKeys.add(strings[10]);
		signerKeys.add(strings[12]);
		signerKeys.add(strings[6]);
		signerKeys.add(strings[32]);
		listKey = strings[36];
		cache = new SimpleCache(100, 21600000L);
	}

	/**
	 * Only the first call builds the instance and runs fetchAndVerify. If that throws, instance is
	 * already non-null, so later calls return it without retrying; getCurrent covers that case.
	 */
	public static TrustStore load(LocalStore store) throws Exception {
		localStore = store;
		if (instance == null) {
			instance = new TrustStore();
			instance.fetchAndVerify();
			LogDispatcher.log(strings[4]);
		}
		return instance;
	}

	/**
	 * Fetches and parses the top-level list, then walks the URI list stored under listKey from
	 * last to first, skipping entries that match any of three string tests.
	 */
	private void fetchAndVerify() throws Exception {
		LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(strings[23]), strings[38]));
		byte[] data = DataReader.readData(new URI(strings[26]));
		Record record = parse(data); 
		HashMap map = record.getSchemeInformation().getPointers().getValueLists();
		List list = (List) map.get(listKey);
		for (int i = list.size() - 1; i >= 0; i--) {
			if ((((String) list.get(i)).startsWith(strings[2]))
					|| (((String) list.get(i)).equalsIgnoreCase(strings[0]))
					|| (((String) list.get(i)).startsWith(strings[39]))) {
				continue;
			}
			LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(strings[8]), list.get(i)));
			// A failed fetch is outside the try, so it ends the whole load. A failed verification
			// or parse inside the try is swallowed and only skips that list.
			byte[] listData = DataReader.readData(new URI((String) list.get(i)));
			try {
				VerifyingResultWrapper result = CertUtils.verify(listData, localStore);
				if (result.getResult() == 0) {
					String keyId = CertUtils.getKeyId(result.getSigningCertificate());
					// Keys added here are already in effect for the entries processed after this
					// one. Because the walk runs backwards, a list nearer the front can be
					// accepted through a signer taken from one further back.
					if (signerKeys.contains(keyId)) {
						Template signerEntry = findSignerEntry(parse(listData));
						signerKeys.addAll(CertUtils.getKeyIds(signerEntry));
					}
				} else {
					LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(strings[35]), list.get(i)));
					throw new EngineException(strings[33]);
				}
			} catch (Exception e) {
				// a referenced list that fails is skipped
			}
		}
		// The check uses signerKeys after all additions from the referenced lists.
		VerifyingResultWrapper result = CertUtils.verify(data, localStore);
		if (result.getResult() == 0 && signerKeys.contains(CertUtils.getKeyId(result.getSigningCertificate()))) {
			trustTree = record;
		} else {
			LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(strings[11]), strings[26]));
			throw new EngineException(strings[27]);
		}
	}

	/**
	 * Looks up the trust list for the certificate's issuer, using the issuer's n() value as the
	 * name. It returns null when that value is null or when any step throws; the failure is logged
	 * with both values.
	 */
	public Record findByCertificate(org.mozilla.jss.pkix.cert.Certificate certificate) {
		String name = null,subjectName="";
		try {
			subjectName = certificate.getInfo().getIssuer().g(); 
			name = certificate.getInfo().getIssuer().n()  ;
			if (name == null)
				return null;
			return resolve(name);
		} catch (Exception e ) {
			LogDispatcher.log(strings[13] +name + strings[1] + subjectName);
			return null;
		}
	}

	/**
	 * Returns null for a null name or on any failure from resolve, including verification or date
	 * checks that leave resolve's result null.
	 */
	public Record findByName(String name) {
		try {
			if (name == null)
				return null;
			return resolve(name);
		} catch (Exception e) {
			e.printStackTrace();
			LogDispatcher.log(strings[20] + name);
			return null;
		}
	}

	/**
	 * Uses name when given, otherwise the certificate's issuer. For each service, a status that
	 * starts before date is checked directly; otherwise the history is searched. A candidate
	 * matches when its subject equals checkedName by g() or e(), ignoring case. When certificate
	 * is null, a name match alone is enough; otherwise the certificate must be signed by the
	 * candidate.
	 */
	public RuntimeFlags buildChain(Record record, org.mozilla.jss.pkix.primitive.Name name, org.mozilla.jss.pkix.cert.Certificate certificate, Date date)
			throws Exception {
		org.mozilla.jss.pkix.primitive.Name checkedName;
		if (name != null)
			checkedName = name;
		else
			checkedName = certificate.getInfo().getIssuer();

		LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(strings[28]),
				new Object[] { checkedName.e(), date.toGMTString() }));
		ArrayList list = record.getProviderList().getProviders();
		int item_number = -1;
		int issuer_entry = -1;
		int issuer_entry_node = -1;
		boolean qualifSig = false;
		String subjectC = null;
		for (int i = 0; i < list.size(); i++) {
			ArrayList services = ((ProviderEntry) list.get(i)).getServiceList().getServices();
			for (int j = 0; j < services.size(); j++) {
				ConfigNodeParser service = (ConfigNodeParser) services.get(j);
				// Current status applies only if it started strictly before date.
				boolean stsTimeWindow = CertUtils.toDate(service.getCurrentInformation().getStatusStartingTime().getValue()).before(date);
				if (stsTimeWindow) {
					org.mozilla.jss.pkix.cert.Certificate eeCert = CertUtils.toCertificate(service.getCurrentInformation().getDigitalIdentity().getValue());

					boolean check = (eeCert != null) && 
							((eeCert.getInfo().getSubject().g().equalsIgnoreCase(checkedName.g())) ||
							(eeCert.getInfo().getSubject().e().equalsIgnoreCase(checkedName.e())));
					if (!check)
						continue;
					if ((certificate != null) && (RevocationChecker.isSignedBy(certificate, eeCert))) {
						LogDispatcher.log(strings[9] + (subjectC = eeCert.getInfo().getSubject().g()));
						item_number = i;
						issuer_entry = j;
						qualifSig = true;
						break;
					}
					
					if (certificate == null) {
						LogDispatcher.log(strings[18] + (subjectC = eeCert.getInfo().getSubject().g()));
						item_number = i;
						issuer_entry = j;
						qualifSig = true;
						break;
					}

					// A name match whose certificate check failed; the search moves to the next
					// service.
					LogDispatcher.log(strings[3] + subjectC);
					continue;
				}

				// the current status starts after the date, so the service history is searched
				ZEntry history = service.getHistory();
				if (history == null)
					continue;
				ArrayList crtList = history.getEntries();
				Date candidateTime = null;
				// Only entries starting before date, and not older than the latest such start seen
				// so far, are considered. For start times 1, 3, 2, entry 2 is skipped because 3
				// came first. The candidate time advances even when the entry then fails the name
				// check.
				for (int j2 = 0; j2 < crtList.size(); j2++) {
					Date startTime = CertUtils.toDate(((Document2) crtList.get(j2))
							.getStatusStartingTime().getValue());
					
					boolean crtTimeWindow = startTime.before(date);
				    if (!crtTimeWindow)
				      continue;
				    if (candidateTime == null) {
				      candidateTime = startTime;
				    }
				    // entries older than the latest one already seen are skipped
				    if (startTime.before(candidateTime))
				      continue;
				    candidateTime = startTime;
				    if (((Document2) crtList.get(j2)).getDigitalIdentity() != null) {
							org.mozilla.jss.pkix.cert.Certificate eeCert = CertUtils.toCertificate(((Document2) crtList.get(j2))
									.getDigitalIdentity().getValue());
							boolean check = (eeCert != null) && 
							  ((eeCert.getInfo().getSubject().g().equalsIgnoreCase(checkedName.g())) ||
								(eeCert.getInfo().getSubject().e().equalsIgnoreCase(checkedName.e())));
							if (!check)
								continue;
				      		if ((certificate != null) && (RevocationChecker.isSignedBy(certificate, eeCert))) {
				      			LogDispatcher.log(strings[21] + (subjectC = eeCert.getInfo().getSubject().e()));
				      			item_number = i;
				      			issuer_entry = j;
				      			issuer_entry_node = j2;
				      			qualifSig = false;
				      			// This break leaves only the history loop; the service loop goes
				      			// on, so a later matching service can overwrite the recorded
				      			// indices.
				      			break;
				      		}
							
							if (certificate == null) {
								LogDispatcher.log(strings[24] + (subjectC = eeCert.getInfo().getSubject().g()));
								item_number = i;
								issuer_entry = j;
								// qualifSig stays true here and issuer_entry_node is not set, so
								// the result is built from the current information rather than
								// this history entry.
								qualifSig = true;
								break;
							}
							
							LogDispatcher.log(strings[37] + subjectC);
				    }
				}			
			}
			// The provider loop stops once a match has set subjectC, after that provider's
			// services are all scanned.
			if (subjectC != null)
				break;
		}
		if ( -1 != issuer_entry) {
			ProviderEntry provider = (ProviderEntry)list.get(item_number);
			ConfigNodeParser service = (ConfigNodeParser)provider.getServiceList().getServices().get(issuer_entry);
			RuntimeFlags result = new RuntimeFlags();
			CertDetails details = new CertDetails();
			// Provider texts are taken from the value maps under listKey.
			result.setProviderName((String)provider.getInformation().getNames().getValues().get(listKey));
			result.setProviderTradeName((String)provider.getInformation().getTradeNames().getValues().get(listKey));
			result.setProviderDetails((String)provider.getInformation().getDetails().getValues().get(listKey));

			ServiceInformation entry = null;
			if(qualifSig == true) {
				entry = service.getCurrentInformation();
			} else {
				// Historical matches read the matched history entry and mark the details as
				// historical.
				entry = (ServiceInformation)service.getHistory().getEntries().get(issuer_entry_node);
				details.setHistorical(true);
			}
			details.setServiceName((String)entry.getServiceNames().getValues().get(strings[5]));
			details.setServiceType(entry.getServiceType().getValue());
			details.setCertificateData(entry.getDigitalIdentity().getValue().getEncodedValue());
			details.setSubjectName(subjectC);			
			details.setServiceStatus(entry.getServiceStatus().getValue());
			details.setStatusStartingTime(entry.getStatusStartingTime().getValue());
			// Only the first extension item is copied.
			if (entry.getExtensions() != null &&
					entry.getExtensions().getItems().get(0) != null) {
				details.setExtension(((WElement)entry.getExtensions().getItems().get(0)).getValue());
			}
			details.setAdditionalInformation(entry.getAdditionalInformation());
			result.setCertDetails(details);
			return result;
		}
		return null;
	}

	/**
	 * Copies scheme metadata into a TrustInfo. The location is optional, but at least one
	 * next-update entry must exist because get(0) is read without a check.
	 */
	public TrustInfo describe(Record record) {
		TrustInfo info = new TrustInfo();
		Template2 scheme = record.getSchemeInformation();
		info.setIdentifier(scheme.getIdentifier().getValue());
		info.setIssueDate(scheme.getIssueDate());
		if (scheme.getLocations().size() > 0)
			info.setLocation((String) scheme.getLocations().get(0));
		info.setNextUpdate((String) scheme.getNextUpdates().get(0));
		info.setSchemeName((String) scheme.getSchemeName().getValues().get(listKey));
		info.setSchemeType(scheme.getSchemeType());
		return info;
	}

	/**
	 * True for a national root QC service with national recognition, or for one of the four listed
	 * QC/TST service types with status Granted; false for everything else.
	 */
	public boolean isQualified(RuntimeFlags entry) {
		ServiceType type = ServiceType.fromValue(entry.getCertDetails().getServiceType());
		QualifiedStatus status = QualifiedStatus.fromValue(entry.getCertDetails().getServiceStatus());
		if (status == QualifiedStatus.RecognisedAtNationalLevel && type == ServiceType.SvcTypeNationalRootQC) 
			return true;
		if ((type != ServiceType.SvcTypeCAQC) &&
			(type != ServiceType.SvcTypeCRLQC) &&
			(type != ServiceType.SvcTypeOCSPQC) && 
			(type != ServiceType.SvcTypeTSAQTST))
			return false;
		if  (status == QualifiedStatus.Granted) 
			return true;
		return false;
	}

	/**
	 * Reads the templates of the current top-level list, loading it first if needed. Within a
	 * template, the last container with type info and the last with a footer win. The first
	 * template is returned whose type info contains the marker at an index above 0 (a match at
	 * index 0 does not count) and whose footer equals certSubject, ignoring case.
	 */
	public static Template findEntry(String certSubject) {
		ArrayList list = null;
		try{
			list = getCurrent().getSchemeInformation().getTemplates();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (list == null)
			return null;
		for (int i = 0; i < list.size(); i++) {
			Template entry = (Template) list.get(i);
			String target = "";
			String issuerC = "";
			ArrayList containers = entry.getContainers();
			for (int k = 0; k < containers.size(); k++) {
				Container container = (Container) containers.get(k);
				if (container.getTypeInfo() != null)
					target = container.getTypeInfo().getValue();
				if (container.getFooter() != null)
					issuerC = container.getFooter().getValue();
			}
			if ((0 < target.indexOf(strings[40])) 
				&& (issuerC.equalsIgnoreCase(certSubject))) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Accepts a list only if its signer key ID is among the key IDs of the template's sections and
	 * isValid passes; otherwise it returns null and caches nothing.
	 */
	private Record resolve(String name) throws Exception {
		Template entry = findEntry(name);
		List<String> trustedNames = new ArrayList<>();
		// Verification uses a new, empty store rather than the shared localStore.
		LocalStore tempStore = new LocalStore();
		
		if (entry == null) {
			throw new EngineException(strings[19]);
		}

		String location = entry.getLocation();
		for (ElementGroup group : entry.getGroups()) {
			Section section = group.getSection();
			if (section != null) {
				String keyId = CertUtils.getSectionKeyId(section);
				trustedNames.add(keyId);
			}
		}
		LogDispatcher.log(MessageFormat.format(
				MessageManager.getMessage(strings[8]), name + strings[31] + location));

		Record record = null;
		// A cache hit skips fetching, verification and the date check.
		Object cached = (cache.get(name.toUpperCase()));
		if (cached == null) {
			byte[] data = DataReader.readData(new URI(location));
			String message = MessageFormat.format(
					MessageManager.getMessage(strings[30]), location);
			LogDispatcher.log(message);

			VerifyingResultWrapper result = CertUtils.verify(data, tempStore);
			if (result.getResult() == 0) {
				String signerKeyId = CertUtils.getKeyId(result.getSigningCertificate());
				KeyCertInfo keyCertInfo = new KeyCertInfo();
				keyCertInfo.setCert(result.getSigningCertificate().a_4());
				if (trustedNames.contains(signerKeyId)) {
					Record parsed = parse(data);
					if (isValid(parsed)) {
						record = parsed;
						cache.put(name.toUpperCase(), record);
					}
				}
			} else {
				message = MessageFormat.format(
						MessageManager.getMessage(strings[11]),
						new Object[] { result.getFailureMessage() });
				LogDispatcher.log(message);
			}
		} else {
			record = (Record)cached;
		}
		return record;
	}

	/**
	 * Valid when the issue date is not in the future and the first next update, if any, is not yet
	 * past. A missing next update counts as open-ended, and a parse failure makes the list
	 * invalid.
	 */
	private boolean isValid(Record record) {
		Template2 scheme = record.getSchemeInformation();
		try {
			Date issueDate = DateUtils.parseDate(scheme.getIssueDate());
			Date nextUpdate = null;
			ArrayList nextUpdates = scheme.getNextUpdates();
			if ((nextUpdates == null)
					|| (nextUpdates.size() <= 0)) {
				nextUpdate = null;
			} else {
				String tmp = (String) nextUpdates.get(0);
				nextUpdate = DateUtils.parseDate(tmp);
			}
			if (!issueDate.after(new Date())) {
				if (nextUpdate == null) {
					return true;
				}
				Date now = new Date();
				return (!nextUpdate.before(now));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Calls resolve for every template whose type info contains the marker at an index above 0. It
	 * needs load to have set instance. Names already cached are not fetched again; only
	 * TransportException is caught, so any other failure stops the loop.
	 */
	public void refresh() throws Exception {
		ArrayList list = getCurrent().getSchemeInformation().getTemplates();
		for (int i = 0; i < list.size(); i++) {
			Template entry = (Template) list.get(i);
			String target = "";
			String str2 = "";
			ArrayList containers = entry.getContainers();
			for (int j = 0; j < containers.size(); j++) {
				Container container = (Container) containers.get(j);
				// Here the footer is the lookup name and the type info is the filter, matching
				// findEntry's pairing.
				if (container.getFooter() != null)
					target = container.getFooter().getValue();
				if (container.getTypeInfo() != null)
					str2 = container.getTypeInfo().getValue();
			}
			if (str2.indexOf(strings[14]) <= 0)
				continue;
			try {
				instance.resolve(target);
			} catch (TransportException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Decodes the raw bytes with XMLDecoder, parses the XML and builds a Record from it.
	 */
	private Record parse(byte[] data)
			throws Exception {
		byte[] decoded = new XMLDecoder().decode(data);
		return Record.fromElement(XmlUtils.parseDocumentBytes(decoded));
	}

	/**
	 * Returns the first template with a container whose footer equals the marker, ignoring case,
	 * or null.
	 */
	private Template findSignerEntry(Record record) {
		List list = record.getSchemeInformation().getTemplates();
		for (Object item: list) {
			Template entry = (Template)item;
			ArrayList containers = entry.getContainers();
			if (containers == null)
				continue;
			for (Container container: (ArrayList<Container>)containers) {
				Footer footer = container.getFooter();
				if (footer != null && footer.getValue().equalsIgnoreCase(strings[34])) {
					return entry;
				}
			}
		}
		return null;
	}

	/**
	 * On first use this may run fetchAndVerify twice: once inside load when it creates the
	 * instance, then again here. The explicit call also makes sure trustTree gets set when the
	 * instance existed but its earlier load failed.
	 */
	private static Record getCurrent() throws Exception {
		if (trustTree == null) {
			if (localStore == null) {
				load(new LocalStore()).fetchAndVerify();
			} else {
				load(localStore).fetchAndVerify();
			}
		}
		return trustTree;
	}
	
	/**
	 * Reads a settings file, decodes it with the charset named in the table, and loads the trust
	 * store using the settings' local store.
	 */
	public static void main(String[] args) throws Exception {
		ByteUtils.init();
		byte[] data = DataReader.readFromFile(strings[25]);
		Settings settings = Settings.readGlobalSettingsFromBuffer(new String(data, strings[16]));
		LocalStore store = settings.getLocalStore();
		load(store);
		System.out.println(strings[7]);
	}
}
