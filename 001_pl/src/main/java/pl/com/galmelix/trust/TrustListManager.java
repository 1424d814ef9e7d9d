/*
 * Builds a trust anchor from a root directory list and uses it to find and classify the service
 * that issued a responder certificate. Loading reads the directory, verifies each list it points
 * to and adds the signer digests those lists publish to a set of accepted hashes. The directory
 * itself is accepted last, against that grown set. Later lookups map a certificate issuer to a
 * directory section, then download, verify, date-check and cache that issuer's own list.
 * findServiceInfo turns a matching record into a SessionConfig. All state is static, and
 * getInstance must run before any other lookup because they read trustList.
 */
package pl.com.galmelix.trust;


import pl.com.galmelix.crypto.common.utils.DateUtils;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import pl.com.galmelix.cache.Body;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.parse.ConfigBlock;
import pl.com.galmelix.xml.model.Digest;
import pl.com.galmelix.xml.parse.Document2;
import pl.com.galmelix.xml.parse.Document4;
import pl.com.galmelix.xml.parse.DocumentParts;
import pl.com.galmelix.xml.model.Group;
import pl.com.galmelix.xml.parse.GroupNode;
import pl.com.galmelix.xml.parse.ItemList4;
import pl.com.galmelix.xml.model.Record;
import pl.com.galmelix.xml.parse.Section;
import pl.com.galmelix.xml.parse.Section2;
import pl.com.galmelix.xml.signature.Signature;

public class TrustListManager {
	/**
	 * Hashes of signing certificates accepted for lists. The static block seeds it and
	 * loadTrustLists appends to it. Shown code never removes entries, so it only grows across
	 * calls.
	 */
	private static List<String> trustedSigners;
	private static LocalStore localStore;
	/**
	 * Set only once the directory's own signature verifies and hashes to an accepted signer. It is
	 * null before that and after a failed load.
	 */
	private static Section trustList;
	/**
	 * Map key used to pick the language-specific URL list, group title, host, token and list name
	 * out of value maps.
	 */
	private static String languageKey;
	/**
	 * Holds verified, current per-issuer lists, keyed by the upper-cased issuer hash.
	 */
	static Body cache;
	private static TrustListManager instance;
	private static final String[] TEXTS;

	static {
		// The array has 37 slots. The second decode pass starts at the index returned by the
		// first, so the two passes fill one contiguous range.
		String[] texts = new String[37];
		int count = decodeTexts(texts, 0, "", '#', 75);
		decodeTexts(texts, count, "", 'O', 104);
		TEXTS = texts;
		trustedSigners = new ArrayList<>();
		trustedSigners.add(TEXTS[17]);
		trustedSigners.add(TEXTS[10]);
		trustedSigners.add(TEXTS[8]);
		trustedSigners.add(TEXTS[24]);
		trustedSigners.add(TEXTS[16]);
		trustedSigners.add(TEXTS[11]);
		trustedSigners.add(TEXTS[27]);
		trustedSigners.add(TEXTS[29]);
		languageKey = TEXTS[25];
		cache = new Body(100, 21600000L);
	}

	// Unpacks length-prefixed, xor-masked entries of the string table.
	private static int decodeTexts(String[] target, int index, String packed, int chunkLength, int key) {
		// Starting at -1 lets the increment at the loop head put the first chunk at 0. After each
		// chunk, pos lands on the next chunk's length character and the increment then steps past
		// it.
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int n = 0;
			do {
				int mask;
				switch (n % 7) {
					case 0:
						mask = 2;
						break;
					case 1:
						mask = 82;
						break;
					case 2:
						mask = 36;
						break;
					case 3:
						mask = 60;
						break;
					case 4:
						mask = 39;
						break;
					case 5:
						mask = 36;
						break;
					default:
						mask = 47;
						break;
				}
				// The mask cycles with the character's position modulo 7. For example, n = 8 gives
				// 8 % 7 = 1 and so mask 82. The same key therefore yields a different xor value at
				// each of seven positions.
				chars[n] = (char) (chars[n] ^ (key ^ mask));
				n++;
			} while (n < chars.length);
			// Returns the index after the last entry written, so a later call can append behind
			// it.
			target[index++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= packed.length()) {
				return index;
			}
			chunkLength = packed.charAt(pos);
		}
	}
	
	/**
	 * localStore is replaced on every call, even when an instance already exists, so later
	 * verifications use the most recently passed store. Only the first call builds the instance
	 * and loads lists.
	 */
	public static TrustListManager getInstance(LocalStore initialLocalStore) throws Exception {
		localStore = initialLocalStore;
		if (instance == null) {		
			instance = new TrustListManager();
			instance.loadTrustLists();
			
			Log.log(TEXTS[33]);
		}
		return instance;
	}
	
	/**
	 * The directory is parsed before its signature is checked, because its URL list drives the
	 * signer discovery that decides whether the directory is accepted.
	 */
	private void loadTrustLists() throws Exception {
		Log.log(MessageFormat.format(MessageManager.getMessage(TEXTS[9]), TEXTS[7]));
		byte[] listData = DataReader.readData(new URI(TEXTS[4]));
		
		Section directory = parseTrustList(listData);

		// If there is no entry for languageKey, urls is null and the loop below fails at size().
		HashMap map = directory.getHeader().getCover().getUrls();
		
		List<String> urls = (List<String>) map.get(languageKey);
		
		// The walk runs from the last URL to the first. Digests learned from one list can only
		// vouch for lists at lower indexes, which are visited later.
		for (int i = urls.size() -1; i >=0; i--) {			
			if ((urls.get(i)).startsWith(TEXTS[36])) {
				continue;
			}
			else {
				if ((urls.get(i)).equalsIgnoreCase(TEXTS[31])) {
					continue;
				}
				else {
					if ((urls.get(i)).startsWith(TEXTS[28])) {
						continue;
					}
				}
			}
			Log.log(MessageFormat.format(MessageManager.getMessage(TEXTS[19]), urls.get(i)));
			// This read sits outside the try, so a transport failure here leaves loadTrustLists
			// instead of skipping just this URL.
			byte[] data = DataReader.readData(new URI(urls.get(i)));
			
			try {
				VerifyingResultWrapper verifResponse = VerificationHelper.verifySignature(data, localStore);
				
				if (verifResponse.getResult() != 0) {
					Log.log(MessageFormat.format(MessageManager.getMessage(TEXTS[23]), urls.get(i)));
					// Thrown inside the try, so it only ends processing of this URL. The catch
					// below then moves on to the next one.
					throw new EngineException(TEXTS[6]);
				}
				
				// A list that verifies but whose signer hash is not accepted is ignored silently.
				// Its digests are not added.
				String hash = VerificationHelper.hashSignature(verifResponse.getSigningCertificate());
				
				if (trustedSigners.contains(hash)) {
					Section list = parseTrustList(data);			
					
					Section2 selfSummaryService = findSelfService(list);
					
					List<String> digests = VerificationHelper.extractDigests(selfSummaryService);
					// Duplicates can accumulate here. The set is only queried with contains, so
					// they only cost space.
					trustedSigners.addAll(digests);
				}
			} catch (Exception e) {
				// a list that cannot be verified is skipped
			}
		}
		
		// Verify the signature of the trust list itself
		VerifyingResultWrapper verifResponse = VerificationHelper.verifySignature(listData, localStore);
		// A result of 0 means the signature verified, the same meaning used for every list in the
		// loop.
		if (verifResponse.getResult() == 0) {
			String hash = VerificationHelper.hashSignature(verifResponse.getSigningCertificate());
			if (trustedSigners.contains(hash)) {
				trustList = directory;
				return;
			}
		}
		// Reached when verification fails or the signer hash is unknown. The throw leaves
		// trustList null.
		Log.log(MessageFormat.format(MessageManager.getMessage(TEXTS[21]), TEXTS[4]));
		throw new EngineException(TEXTS[15]);
	}

	/**
	 * The value of the issuer name's m() is the key for both findTrustService and the cache. Any
	 * exception, including EngineException for an unknown key, is logged with that key and turned
	 * into null. Callers therefore cannot tell an unknown issuer from a failed download or
	 * verification.
	 */
	public Section findTrustList(org.mozilla.jss.pkix.cert.Certificate unverifiedCert) {
		String digestResponder = null;
		try {
			org.mozilla.jss.pkix.primitive.Name responserName = unverifiedCert.getInfo().getIssuer();
			digestResponder = responserName.m();
			Section tl = loadTrustList(digestResponder);
			if (tl == null) {
				return null;
			}
			else {
				return tl;
			}
			
		} catch (Exception e) {
			Log.log(TEXTS[5] + digestResponder);
			return null;
		}
	}

	/**
	 * Scans every group and record. A record whose service started before dateToCheck is tested
	 * directly: its decoded certificate's subject d() must equal the responder issuer's d()
	 * ignoring case, and it must have signed the responder. A record whose service did not start
	 * before that date is searched through its history instead. The scan stops after the first
	 * group that produced a match. maxTimestamp holds the matching subject's d() value and later
	 * becomes the signer field.
	 */
	@SuppressWarnings("unchecked")
	public SessionConfig findServiceInfo(Section list, org.mozilla.jss.pkix.cert.Certificate responder, Date dateToCheck) throws Exception {
		if (dateToCheck == null) {
			System.out.println(TEXTS[12]);
		}
		org.mozilla.jss.pkix.primitive.Name responserName = responder.getInfo().getIssuer();
		
		Log.log(MessageFormat.format(MessageManager.getMessage(TEXTS[2]), responserName.d()));
		
		ArrayList group = list.getFooter().getItems();
		
		boolean responserNameMatch = false;		
		
		int maxGroup = -1;
		int maxEntry = -1;
		int maxService = -1;		
		String maxTimestamp = null;
		
		for (int k = 0; k < group.size(); k++) {
			ArrayList records = ((Group)group.get(k)).getRecords().getItems();
			for (int e = 0; e < records.size(); e++) {
				Record record = (Record)records.get(e);

				// If the date is null, the message above is printed but this comparison still runs
				// with it.
				if (VerificationHelper.parseDate(record.getService().getStartTime().getValue()).before(dateToCheck)) {
					org.mozilla.jss.pkix.cert.Certificate certCandidate = VerificationHelper.decodeSignature(record.getService().getIdentity().getCertificate());
					if ((certCandidate != null) && (certCandidate.getInfo().getSubject().d().equalsIgnoreCase(responserName.d()))) {
						if (RevocationChecker.isSignedBy(responder, certCandidate)) {
							responserNameMatch = true;
							maxGroup = k;
							maxEntry = e;
							maxTimestamp = certCandidate.getInfo().getSubject().d();
							Log.log(TEXTS[32]);
							// Leaves only the record loop of this group. The group check below
							// then ends the whole scan.
							break;
						}
						else {
							Log.log(TEXTS[3]);
						}
					}
					// Records whose current service already began are never searched through their
					// history, whether or not they matched.
					continue;
				}
				
				ItemList4 historyList = record.getHistory();
				Date max = null;
				if (historyList != null) {
					ArrayList historyCerts = historyList.getItems();
					for (int s = 0; s < historyCerts.size(); s++) {
						Date timestamp = VerificationHelper.parseDate(((Document2)historyCerts.get(s)).getStartTime().getValue());
						if (timestamp.before(dateToCheck)) {
							if (max == null) {
								max = timestamp;
							}
							// The first qualifying history entry only initialises max and is not
							// itself tested. Only entries starting later than the current maximum
							// are checked. For example, with entries starting at t1 < t2, both
							// before dateToCheck, t1 sets max and only t2 is compared against the
							// responder.
							if (timestamp.after(max)) {
								
								max = timestamp;
								Document2 doc = (Document2)historyCerts.get(s);
								
								org.mozilla.jss.pkix.cert.Certificate certCandidate = VerificationHelper.decodeSignature(doc.getIdentity().getCertificate());
								if ((certCandidate != null) && (certCandidate.getInfo().getSubject().d().equalsIgnoreCase(responserName.d()))) {
									if (RevocationChecker.isSignedBy(responder, certCandidate)) {
										maxGroup = k;
										maxEntry = e;
										maxService = s;
										// A false value marks the choice as a history entry. The
										// builder below then reads maxService from the history and
										// enables the options.
										responserNameMatch = false;		
										maxTimestamp = certCandidate.getInfo().getSubject().d();
										Log.log(TEXTS[26]);
										// Exits only the history loop, so a later record in the
										// same group can still replace this choice.
										break;
									}
									Log.log(TEXTS[35]);
								}
							}
						}
					}
				}
			}
			// stop at the first group that yielded a match
			if (maxTimestamp != null) {
				break;
			}
		}	

		// maxGroup and maxEntry are always set together, so either one alone would decide this.
		if ((maxGroup != -1) && (maxEntry != -1)) {//found some config
			Group maxG = (Group)group.get(maxGroup);
			
			Record maxR = (Record)maxG.getRecords().getItems().get(maxEntry);
			 
			SessionConfig sc = new SessionConfig();
			SignatureOptions sso = new SignatureOptions();
 
			sc.setTitle((String)maxG.getInfo().getTitle().getValues().get(languageKey));
			sc.setHost((String)maxG.getInfo().getHost().getValues().get(languageKey));
			sc.setToken((String)maxG.getInfo().getToken().getValues().get(languageKey));
			
			
			DocumentParts doc = null;
			// maxService stays -1 only in the direct-service case, which never indexes history.
			if (responserNameMatch) {
				doc = maxR.getService();	
			}
			else {
				doc = (DocumentParts)(maxR.getHistory().getItems()).get(maxService);
				sso.setEnabled(true);
			}
			
			// The alias lookup uses a fixed text-table key, not languageKey.
			sso.setAlias((String)doc.getNames().getValues().get(TEXTS[13]));	
			// The service type is stored as subject and the status as issuer. isQualified reads
			// them back under those names.
			sso.setSubject((doc.getType()).getValue());
			sso.setTimestamp((doc.getIdentity()).getCertificate().getEncoded());
			sso.setSigner(maxTimestamp);			
			sso.setIssuer((doc.getStatus()).getValue());
			sso.setSerial((doc.getStartTime()).getValue());
			
			// Only the first digest is used. A null first item leaves the digest unset.
			if (doc.getDigests() != null) {
				if (doc.getDigests().getItems().get(0) != null) {
					sso.setDigest(((Digest)(doc.getDigests().getItems().get(0))).getValue());
				}
			}
			sso.setCertificate(doc.getExtensions());
		
			sc.setConfig(sso);
			
			return sc;
		}
		if (NodeBase.isUnlocked()) {
			SessionConfig.setCache(new NodeBase[3]);
		}
		return null; 
	}

	/**
	 * The identifier is copied only when one exists. nextUpdates is read at index 0 without a size
	 * check, so the header must carry at least one entry.
	 */
	public ListSummary buildSummary(Section list) {

		ListSummary r = new ListSummary();
		Document4 header = list.getHeader();
						
		r.setVersion(header.getVersion().getValue());
		r.setIssueDate(header.getIssueDate());
		if (header.getIdentifiers().size() > 0) {
			r.setIdentifier((String)header.getIdentifiers().get(0));
		}
		r.setNextUpdate(((String)header.getNextUpdates().get(0)));
		r.setName(((String)header.getNames().getValues().get(languageKey)));
		
		r.setPolicy(header.getPolicy());
		return r;
	}

	/**
	 * Qualified means either a national root with status RecognisedAtNationalLevel, or a CA, CRL,
	 * OCSP or TSA qualified service type with status Granted. Any other combination, including
	 * unknown values, returns false.
	 */
	public boolean isQualified(SessionConfig serviceInfo) {
		ServiceType responsePref = ServiceType.fromValue(serviceInfo.getConfig().getSubject());
		ValidationStatus status = ValidationStatus.fromValue(serviceInfo.getConfig().getIssuer());
		
		if (((responsePref == ServiceType.SvcTypeNationalRootQC) && (status == ValidationStatus.RecognisedAtNationalLevel))
				|| ((responsePref == ServiceType.SvcTypeCAQC) || (responsePref == ServiceType.SvcTypeCRLQC) 
				|| (responsePref == ServiceType.SvcTypeOCSPQC) || (responsePref == ServiceType.SvcTypeTSAQTST)) 
				&& (status == ValidationStatus.Granted)) {
			return true;
		}
		return false;
	}

	/**
	 * Within each directory section, later elements overwrite earlier ones, so the last record
	 * value and the last item value are the ones compared. The marker must appear after position 0
	 * of the title; a match at index 0 is rejected. Requires trustList to be loaded.
	 */
	@SuppressWarnings("unchecked")
	public static Section2 findTrustService(String digest) {
		ArrayList sections = trustList.getHeader().getSections();

		for (int i = 0; i < sections.size(); i++) {			
			Section2 act = (Section2)sections.get(i);
			
			String title = "";
			String item = "";
			ArrayList elements = act.getElements();
			for (int j = 0; j < elements.size(); j++) {
				GroupNode gn = (GroupNode)elements.get(j);
				if (gn.getRecord() != null) {
					title = gn.getRecord().getValue();
				}
				if (gn.getItem() != null) {
					item = gn.getItem().getValue();
				}
			}
			int thumbPos = title.indexOf(TEXTS[20]);
			if ((thumbPos > 0) && (item.equalsIgnoreCase(digest))) {
				return act;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private Section loadTrustList(String hash) throws Exception {		
		Section2 trustCAService = findTrustService(hash);
		Section responderTrustList = null;
		LocalStore tmpLocalStore = new LocalStore();
		List<String> listSigners = new ArrayList<>();
		if (trustCAService != null) {
			// The section title is used as the download URL for the list.
			String urlList = trustCAService.getTitle();
			Iterator signallers = trustCAService.getEntries().iterator();	
			
			while (signallers.hasNext()) {
				ConfigBlock next = (ConfigBlock)signallers.next();
				Signature sig = next.getHeader();
				if (sig != null) {
					listSigners.add(VerificationHelper.hashDigest(sig));
				}
			}
			
			Log.log(MessageFormat.format(MessageManager.getMessage(TEXTS[19]), (hash + TEXTS[22] + urlList)));
			
			Object cachedContents = cache.get(hash.toUpperCase());
			
			if (cachedContents == null) {
				byte[] listData = DataReader.readData(new URI(urlList));
				
				Log.log(MessageFormat.format(MessageManager.getMessage(TEXTS[21]), urlList));
				VerifyingResultWrapper fallbackResponse = VerificationHelper.verifySignature(listData, tmpLocalStore);
				
				if (fallbackResponse.getResult() == 0) {
					String tmp2Hash = VerificationHelper.hashSignature(fallbackResponse.getSigningCertificate());
					
					if (listSigners.contains(tmp2Hash)) {
						responderTrustList = parseTrustList(listData);			

						if (isCurrent(responderTrustList)){
							cache.put(hash.toUpperCase(), responderTrustList);
						}
						else {
							responderTrustList = null;
						}
					}
				}
				else {
					Log.log(MessageFormat.format(MessageManager.getMessage(TEXTS[21]), fallbackResponse.getFailureMessage()));
				}
			}
			else {
				responderTrustList = (Section)cache.get(hash.toUpperCase());
			}
		}
		else {
			throw new EngineException(TEXTS[34]);
		}
		
		return responderTrustList;
	}	

	/**
	 * The issue date must not be in the future. The first next-update date, when present, must not
	 * have passed; without one, the list has no end date. A parse failure counts as not current.
	 */
	private boolean isCurrent(Section list) {
		
		Document4 header = list.getHeader();

		try {
			Date listStart = DateUtils.parseDate(header.getIssueDate());//doba pocatku platnosti
			Date listEnd = null;//doba konce platnosti
			ArrayList historyTimes = header.getNextUpdates();
			if ((historyTimes != null) && (historyTimes.size() > 0)) {
				listEnd = DateUtils.parseDate((String)historyTimes.get(0));	
			}
			
			if (listStart.after(new Date())) {
				return false;
			}

			if (listEnd != null) {
				if (listEnd.before(new Date())) {
					return false;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Reloads the list of every directory section whose title holds a marker after position 0,
	 * using the section's last item value as the key. Entries still in the cache are not
	 * downloaded again. Only TransportException is caught, so any other failure stops the loop.
	 * Uses instance, so getInstance must have run.
	 */
	@SuppressWarnings("unchecked")
	public void refresh() throws Exception {
		ArrayList groups = trustList.getHeader().getSections();

		for (int i = 0; i < groups.size(); i++) {			
			Section2 act = (Section2)groups.get(i);
			
			String title = "";
			String item = "";
			ArrayList elements = act.getElements();
			for (int j = 0; j < elements.size(); j++) {
				GroupNode gn = (GroupNode)elements.get(j);
				if (gn.getItem() != null) {
					item = gn.getItem().getValue();
				}
				if (gn.getRecord() != null) {
					title = gn.getRecord().getValue();
				}
			}
			int thumbPos = title.indexOf(TEXTS[1]);
			if (thumbPos > 0) {
				try {
					instance.loadTrustList(item);
				} catch (TransportException e) {
					e.printStackTrace();
				}
			}
		}
	}	
	
	/**
	 * Only decodes and parses. Signature checks are done separately by the callers.
	 */
	private Section parseTrustList(byte[] data) throws Exception {
		byte[] clearData = new XMLDecoder().decode(data);
		return Section.parse(XmlUtils.getDocumentElement(clearData));
	}

	/**
	 * Returns the first section that has an element whose item equals a fixed text-table value, or
	 * null if none matches. The caller uses it inside its try, so any failure there only skips
	 * that list.
	 */
	@SuppressWarnings("unchecked")
	private Section2 findSelfService(Section list) {

		List sections = list.getHeader().getSections();
			
		for (Iterator i = sections.iterator(); i.hasNext();) {
			Section2 infoService = (Section2)i.next();

			if (infoService.getElements() != null) {
				for (Iterator j = ((Section2)infoService).getElements().iterator(); j.hasNext();) {
					GroupNode gn = (GroupNode)j.next();
					if ((gn.getItem() != null) && ((gn.getItem().getValue()).equalsIgnoreCase(TEXTS[18]))) {
						return infoService;
					}
				}	
			}
		}
		return null;
	}
		
	/**
	 * Initialises ByteUtils before anything else. It then reads settings from a fixed file in a
	 * fixed charset, builds a LocalStore from them and runs one full load.
	 */
	public static void main(String[] args) throws Exception {
		ByteUtils.init();

		String testFilename = TEXTS[0];
		byte[] configData = DataReader.readFromFile(testFilename);
		String settingsString = new String(configData, TEXTS[30]);
		
		LocalStore testStore = Settings.readGlobalSettingsFromBuffer(settingsString).getLocalStore();
		
		TrustListManager.getInstance(testStore);
		System.out.println(TEXTS[14]);
	}
}
