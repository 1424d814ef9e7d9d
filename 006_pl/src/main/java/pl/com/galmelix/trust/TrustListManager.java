/*
 * Loads, verifies and caches trust status lists, with all state held in static fields. getInstance
 * builds the instance and loadTrustLists reads a root list from a fixed URI, follows its scheme
 * URIs, and adds signer names from accepted pointer lists to trustedCertificates. The root list
 * becomes the default only if its own signer's subject is in that set. loadTrustList looks up a
 * provider by name in the default list, downloads the provider's list, checks its signer and
 * currency, and caches it under the upper-cased name. findProviderService and isQualifiedService
 * then pick and classify one service from such a list.
 */
package pl.com.galmelix.trust;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.Name;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.CryptoSetup;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.signing.CertificateVerifier;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.SimpleCache;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.tsl.ProviderEntry;
import pl.com.galmelix.xml.tsl.Reference;
import pl.com.galmelix.xml.model2.Section;
import pl.com.galmelix.xml.tsl.ServiceEntry;
import pl.com.galmelix.xml.model2.Footer;
import pl.com.galmelix.xml.model2.HasParts;
import pl.com.galmelix.xml.tsl.TslDetails;
import pl.com.galmelix.xml.model2.Summary;
import pl.com.galmelix.xml.tsl.SummaryList;
import pl.com.galmelix.xml.model2.CompositeElement;
import pl.com.galmelix.xml.tsl.SectionInfo3;
import pl.com.galmelix.xml.tsl.TrustStatusList;
import pl.com.galmelix.xml.signature3.Entry;
import pl.com.galmelix.xml.XmlNodeBase;

public class TrustListManager {
	/**
	 * Subject names accepted as list signers; seeded in the static block and extended by
	 * loadTrustLists before the root list's signer is checked against it.
	 */
	private static List<String> trustedCertificates;
	private static LocalStore localStore;
	/**
	 * The accepted default root list; stays null until loadTrustLists finds its signer subject in
	 * trustedCertificates.
	 */
	private static TrustStatusList trustList;
	/**
	 * Key used to pick one value from keyed name, address and attribute maps, including the scheme
	 * URI list read in loadTrustLists.
	 */
	private static String lookupKey;

	/**
	 * Provider lists keyed by upper-cased provider name, so lookups ignore case; entries are only
	 * put after signature, signer and currency checks pass.
	 */
	static SimpleCache cache;

	/**
	 * Stores the given store on every call, even when the instance already exists. The instance is
	 * assigned before loading, so if loading throws, the next call returns that instance without
	 * loading again.
	 */
	public static TrustListManager getInstance (LocalStore localStore) throws Exception {
		XmlNodeBase[] local = TspServiceProviderWrapper.getFlags ();
		TrustListManager.localStore = localStore;
		if (local == null && instance == null){
			instance = new TrustListManager ();
			try {
				instance.loadTrustLists ();
			}
			catch (Exception e) {
				// passThrough returns its argument unchanged, so the original exception reaches
				// the caller.
				throw passThrough (e);				}

			Log.log (stringTable [11]);
		}
		return instance;
	}

	private void loadTrustLists () throws Exception {
		Log.log (MessageFormat.format (MessageManager.getMessage (stringTable [4]), stringTable [25]));

		XmlNodeBase[] local = TspServiceProviderWrapper.getFlags ();

		byte[] trustListBuffer = DataReader.readData (new URI (stringTable [0]));

		// This local shadows the static trustList field, which is only set at the end once the
		// signer check passes.
		TrustStatusList trustList = parseTrustList (trustListBuffer);

		List<String> schemes = (List<String>)trustList.details ().info ().attributes ().get (lookupKey);

		// Walks the scheme URIs from last to first and skips those matching the excluded prefixes
		// or value. Because names are added as it goes, a list signed by a name contributed by a
		// later list in the sequence is accepted.
		for (int i = schemes.size () - 1; i >= 0; i--) {
			if (schemes.get (i).startsWith (stringTable [21]))
				continue;
			else if (schemes.get (i).equalsIgnoreCase (stringTable [14]))
				continue;
			else if (schemes.get (i).startsWith (stringTable [40]))
				continue;
			else {
				Log.log (MessageFormat.format (MessageManager.getMessage (stringTable [4]), schemes.get (i)));
				// The read sits outside the try, so a transport failure here aborts the whole load
				// rather than skipping the entry.
				byte[] buffer = DataReader.readData (new URI (schemes.get (i)));

				try {
					// A result of 0 means the signature checked out against localStore; any other
					// value leads to the throw below.
					VerifyingResultWrapper verifyingResult = CertificateHelper.verify (buffer, localStore);
					if (verifyingResult.getResult () == 0) {
						String subject = CertificateHelper.subject (verifyingResult.getSigningCertificate ());
						// Names from a pointer list are added only when its signer is already
						// trusted, so trust extends step by step from the seeded subjects.
						if (trustedCertificates.contains (subject)) {
							ServiceEntry svcProvider = findTrustServiceEntry (parseTrustList (buffer));
							trustedCertificates.addAll (CertificateHelper.names (svcProvider));
						}
						continue;
					}
					else {
						Log.log (MessageFormat.format (MessageManager.getMessage (stringTable [2]), schemes.get (i)));
						throw new EngineException (stringTable [38]);
					}
				}
				catch (Exception e) {
					continue;
				}
			}
		}

		// The root list is verified only after the loop, so names added from pointer lists already
		// count for its signer.
		VerifyingResultWrapper verifyingResult = CertificateHelper.verify (trustListBuffer, localStore);
		if (verifyingResult.getResult () != 0) {
			Log.log (MessageFormat.format (MessageManager.getMessage (stringTable [2]), stringTable [0]));
			throw new EngineException (stringTable [8]);
		}

		String subject = CertificateHelper.subject (verifyingResult.getSigningCertificate ());
		if (trustedCertificates.contains (subject))
			TrustListManager.trustList = trustList;
	}

	/**
	 * Uses the issuer's n() value as the provider name and g() only in the failure log. Any
	 * exception is logged and turned into null.
	 */
	public TrustStatusList getTrustListForCertificate (Certificate cert) {
		XmlNodeBase[] local = TspServiceProviderWrapper.getFlags ();
		String obla1 = null, obla = "";

		try {
			obla = cert.getInfo ().getIssuer ().g ();
			obla1 = cert.getInfo ().getIssuer ().n ();
			if (obla1 == null)
				return null;

			TrustStatusList tsl = loadTrustList (obla1);
			if (tsl == null)
				return null;

			return tsl;
		}
		catch (Exception e) {
			Log.log (new StringBuilder ().append (stringTable [13]).append (obla1).append (stringTable [41]).append (obla).toString ());
			return null;
		}
	}	
	
	/**
	 * Same lookup as above but by an explicit name; failures print a stack trace, log, and return
	 * null.
	 */
	public TrustStatusList getTrustListByName (String name) {
		XmlNodeBase[] local = TspServiceProviderWrapper.getFlags ();
		try {
			if (name == null)
				return null;

			TrustStatusList tsl = loadTrustList (name);
			if (tsl == null)
				return null;

			return tsl;
		}
		catch (Exception e) {
			e.printStackTrace ();
			Log.log (stringTable [16] + name);
			return null;
		}
	}	
	
	/**
	 * Finds the service in the list whose certificate matches the issuer name, and inputCert if
	 * given, at the given date. When a match is found it returns a wrapper built from either the
	 * current service info or one history entry. When nothing matches it returns null.
	 */
	public TspServiceProviderWrapper findProviderService (TrustStatusList list, Name inputDN, Certificate inputCert, Date date ) throws Exception {
		XmlNodeBase[] local = TspServiceProviderWrapper.getFlags ();
		
		if (date == null)
			System.out.println (stringTable [29]);
		
		// Without an explicit name, the issuer of inputCert is the name to match, so at least one
		// of the two must be non-null.
		if (inputDN == null)
			inputDN = inputCert.getInfo ().getIssuer ();
		
		Log.log (MessageFormat.format (MessageManager.getMessage (stringTable [27]), inputDN.e (), date.toGMTString ()));
		
		ArrayList svcEntries = list.services ().items ();

		String serviceName = null;

		int entryIdx = -1;
		int certificateIdx = -1;
		int extensionIdx = -1;
		boolean isPrior = false;

		for (int i = 0; i < svcEntries.size (); i++) {
			ArrayList serviceInfo = ((ProviderEntry)svcEntries.get (i)).services ().items ();
			for (int j = 0; j < serviceInfo.size (); j++) {
				Section currJ = (Section)serviceInfo.get (j);

				// The current status counts only if its date is strictly before the requested
				// date; otherwise the history is searched.
				boolean issuedBeforeDate = CertificateHelper.date (currJ.serviceInfo ().statusDate ().value ()).before (date);
				if (issuedBeforeDate) {
					Certificate cert = CertificateHelper.cert (currJ.serviceInfo ().digitalIdentity ().value ());
					// && binds tighter than ||, so an entry is skipped when its certificate is
					// null or when neither g() nor e() of the subject equals the target's.
					if (cert == null || !cert.getInfo ().getSubject ().g ().equalsIgnoreCase (inputDN.g ()) &&
							!cert.getInfo ().getSubject ().e ().equalsIgnoreCase (inputDN.e ()))
						continue;

					if (inputCert != null && CertificateVerifier.matches (inputCert, cert)) {
						entryIdx = i;
						certificateIdx = j;
						isPrior = true;
						serviceName = cert.getInfo ().getSubject ().g ();
						Log.log (stringTable [32] + serviceName);
						// This break leaves only the service loop; the check after it stops the
						// provider loop once serviceName is set.
						break;
					}

					if (inputCert == null) {
						entryIdx = i;
						certificateIdx = j;
						isPrior = true;
						serviceName = cert.getInfo ().getSubject ().g ();
						Log.log (stringTable [12] + serviceName);
						break;
					}

					Log.log (stringTable [36] + serviceName);
					continue;
				}

				// The current status is newer than the date, so the history is searched instead.
				SummaryList history = currJ.history ();
				if (history == null)
					continue;

				ArrayList extensions = history.items ();
				Date useBefore = null;
				// Examines only history entries dated before the date whose date is strictly later
				// than the latest such entry seen so far. Example: allowed dates 5, 3, 7 in that
				// order: 5 sets the baseline and is skipped, 3 is not later and is skipped, 7 is
				// later, so it is examined and becomes the baseline.
				for (int k = 0; k < extensions.size (); k++) {
					Date useAfter = CertificateHelper.date (((Summary)extensions.get (k)).statusDate ().value ());
					boolean allowed = useAfter.before (date);

					if (!allowed)
						continue;

					if (useBefore == null)
						useBefore = useAfter;
					if (!useAfter.after (useBefore))
						continue;
					useBefore = useAfter;

					Certificate cert = CertificateHelper.cert (((Summary)extensions.get (k)).digitalIdentity ().value ());

					if (cert == null || 
							!cert.getInfo ().getSubject ().g ().equalsIgnoreCase (inputDN.g ()) &&
							!cert.getInfo ().getSubject ().e ().equalsIgnoreCase (inputDN.e ()))
						continue;

					// A history match records extensionIdx and clears isPrior, so the wrapper
					// below reads this history entry and marks it historical.
					if (inputCert != null && CertificateVerifier.matches (inputCert, cert)) {
						entryIdx = i;
						certificateIdx = j;
						extensionIdx = k;
						isPrior = false;
						serviceName = cert.getInfo ().getSubject ().e ();
						Log.log (stringTable [20] + serviceName);
						// Leaves only the history loop. The remaining services of the same
						// provider are still scanned, and a later match replaces the recorded
						// indices.
						break;
					}

					// Without inputCert, isPrior is set here, so the wrapper reads the service's
					// current info rather than this history entry.
					if (inputCert == null) {
						entryIdx = i;
						certificateIdx = j;
						isPrior = true;
						serviceName = cert.getInfo ().getSubject ().g ();
						Log.log (stringTable [22] + serviceName);
						break;
					}

					Log.log (stringTable [18] + serviceName);
				}
			}

			if (serviceName != null)
				break;
		}

		// Both indices are set only by a match above; entryIdx and certificateIdx locate the
		// provider and service again in the list.
		if (entryIdx != -1 && certificateIdx != -1) {
			ProviderEntry selectedService = (ProviderEntry)svcEntries.get (entryIdx);
			Section relevantServiceInfo = ((Section)selectedService.services ().items ().get (certificateIdx));
			TspServiceProviderWrapper tspProviderWrapper = new TspServiceProviderWrapper ();
			SectionInfo tspWrapper = new SectionInfo ();
			tspProviderWrapper.setName ((String)selectedService.info ().names ().values ().get (lookupKey));
			tspProviderWrapper.setTradeName ((String)selectedService.info ().tradeNames ().values ().get (lookupKey));
			tspProviderWrapper.setAddress ((String)selectedService.info ().addresses ().values ().get (lookupKey));

			HasParts extensionToRead = null;
			if (isPrior)
				extensionToRead = relevantServiceInfo.serviceInfo ();
			else {
				extensionToRead = (HasParts)relevantServiceInfo.history ().items ().get (extensionIdx);
				tspWrapper.setHistorical (true);
			}

			// The service name is read with a different table key than lookupKey, which the
			// provider fields use.
			tspWrapper.setName ((String)extensionToRead.names ().values ().get (stringTable [30]));
			tspWrapper.setType (extensionToRead.type ().value ());
			tspWrapper.setIdentity (extensionToRead.digitalIdentity ().value ().content ());
			tspWrapper.setSubjectName (serviceName);
			tspWrapper.setStatus (extensionToRead.status ().value ());
			tspWrapper.setStatusDate (extensionToRead.statusDate ().value ());
			// Only the first reference is copied, and only when the reference list exists.
			if (extensionToRead.references () != null && 
					extensionToRead.references ().items ().get (0) != null)
				tspWrapper.setReference (((Reference)extensionToRead.references ().items ().get (0)).value ());

			tspWrapper.setExtensions (extensionToRead.extensions ());
			tspProviderWrapper.setService (tspWrapper);
			return tspProviderWrapper;
		}

		if (XmlNodeBase.getFlags () != null)
			TspServiceProviderWrapper.setFlags (new XmlNodeBase [3]);
		return null;
	}

	/**
	 * Sequence number and issue date are always copied; the other fields only when the shared
	 * flags are null. The next update is read at index 0 without a size check.
	 */
	public TslInfoWrapper toTrustInfo (TrustStatusList trustStatusList) {
		XmlNodeBase[] local = TspServiceProviderWrapper.getFlags ();
		TslInfoWrapper trustInfoWrapper = new TslInfoWrapper ();

		TslDetails info = trustStatusList.details ();
		trustInfoWrapper.setSequenceNumber (info.sequenceNumber ().value ());
		trustInfoWrapper.setIssueDate (info.issueDate ());
		if (local == null) {
			if (info.distributionPoints ().size () > 0) trustInfoWrapper.setDistributionPoint ((String)info.distributionPoints ().get (0));
			trustInfoWrapper.setNextUpdate ((String)info.nextUpdates ().get (0));
			trustInfoWrapper.setOperatorName ((String)info.operatorName ().values ().get (lookupKey));
			trustInfoWrapper.setTerritory (info.territory ());
		}
		return trustInfoWrapper;
	}

	/**
	 * With null flags, a national root service recognised at national level qualifies outright;
	 * otherwise the type must be one of the four QC types and the status must be Granted. With
	 * flags set, only a national root type with Granted status qualifies.
	 */
	public boolean isQualifiedService (TspServiceProviderWrapper serviceInfo) {
		ElementFactory svcType = ElementFactory.fromString (serviceInfo.getService ().getType ());
		Pair svcStatus = Pair.fromString (serviceInfo.getService ().getStatus ());

		XmlNodeBase[] local = TspServiceProviderWrapper.getFlags ();
		if (local == null) {
			if (svcType == ElementFactory.SvcTypeNationalRootQC && svcStatus == Pair.RecognisedAtNationalLevel)
				return true;

			if (svcType != ElementFactory.SvcTypeCAQC &&
					svcType != ElementFactory.SvcTypeCRLQC &&
					svcType != ElementFactory.SvcTypeOCSPQC &&
					svcType != ElementFactory.SvcTypeTSAQTST)
				return false;
		}
		else if (svcType != ElementFactory.SvcTypeNationalRootQC)
			return false;

		return svcStatus == Pair.Granted;
	}

	/**
	 * Searches the default list's service entries. For each one the last additional-info entry's
	 * type and name are kept, because later entries overwrite earlier ones in the inner loop.
	 */
	public static ServiceEntry findServiceProvider (String providerName) {
		ArrayList trustServices = null;
		XmlNodeBase[] local = TspServiceProviderWrapper.getFlags ();
		try {
			trustServices = getDefaultTrustList ().details ().services ();
		}
		catch (Exception e) {
			e.printStackTrace ();
			return null;
		}

		if (trustServices == null)
			return null;

		for (int i = 0; i < trustServices.size (); i++) {
			ServiceEntry provider = (ServiceEntry)trustServices.get (i);
			String statusIdentifier = "";
			String extensionIdentifier = "";
			ArrayList extensions = provider.additionalInfo ();
			for (int j = 0; j < extensions.size (); j++) {
				SectionInfo3 ext = (SectionInfo3)extensions.get (j);
				if (local == null)
					if (ext.type () != null)
						statusIdentifier = ext.type ().value ();

				if (local == null) {
					if (ext.name () == null)
						continue;
				}

				extensionIdentifier = ext.name ().value ();
			}

			if (local == null) {
				// indexOf <= 0 rejects both an absent marker and one at position 0, so the marker
				// must appear after the first character.
				if (statusIdentifier.indexOf (stringTable [33]) <= 0)
					continue;
				if (!extensionIdentifier.equalsIgnoreCase (providerName))
					continue;

				return provider;
			}
		}

		return null;
	}

	/**
	 * Gathers the provider's signer names and location, serves a cached copy if present, and
	 * otherwise downloads, verifies and checks the list. A null result is not cached, so the next
	 * call downloads again.
	 */
	private TrustStatusList loadTrustList (String providerName) throws Exception {
		XmlNodeBase[] local = TspServiceProviderWrapper.getFlags ();
		ServiceEntry provider = findServiceProvider (providerName);
		LocalStore tempStore = new LocalStore ();
		List<String> signerCertificates = new ArrayList <String> ();
		if (local == null) {
			// An unknown provider name throws here, before the cache is consulted.
			if (provider == null)
				throw new EngineException (stringTable [10]);
		}

		String trustListURL = provider.location ();
		for (CompositeElement currJ : provider.identities ()) {
			Entry certEntry = currJ.entry ();
			if (local == null) {
				if (certEntry == null)
					continue;
			}

			String name = CertificateHelper.name (certEntry);
			signerCertificates.add (name);
		}

		Log.log (MessageFormat.format (MessageManager.getMessage (stringTable [34]), providerName + stringTable [5] + trustListURL));

		TrustStatusList trustList = null;
		if (cache.get (providerName.toUpperCase ()) != null)
			return (TrustStatusList)cache.get (providerName.toUpperCase ());

		byte[] trustListBuffer = DataReader.readData (new URI (trustListURL));

		String message = MessageFormat.format (MessageManager.getMessage (stringTable [6]), trustListURL);
		Log.log (message);

		// Verification uses a fresh LocalStore, not the store given to getInstance.
		VerifyingResultWrapper verifyingResultWrapper = CertificateHelper.verify (trustListBuffer, tempStore);
		if (verifyingResultWrapper.getResult () == 0) {
			String subject = CertificateHelper.subject (verifyingResultWrapper.getSigningCertificate ());

			KeyCertInfo cki = new KeyCertInfo ();
			cki.setCert (verifyingResultWrapper.getSigningCertificate ().getEncoded ());
		
			// The list is accepted only when its signer's subject is one of the provider's
			// declared identity names and isTrustListCurrent passes.
			if (signerCertificates.contains (subject)) {
				TrustStatusList parsedList = parseTrustList(trustListBuffer);
				if (isTrustListCurrent (parsedList)) {
					trustList = parsedList;
					cache.put (providerName.toUpperCase (), trustList);
				}
			}
			return trustList;
		}

		message = MessageFormat.format (MessageManager.getMessage (stringTable [24]), verifyingResultWrapper.getFailureMessage ());
		Log.log (message);

		return trustList;
	}

	/**
	 * Rejects a list whose issue date is in the future; accepts one with no next-update date;
	 * otherwise accepts it while the first next-update date is not before now. Example: issued
	 * yesterday with next update tomorrow gives true. Parse failures print and give false.
	 */
	private boolean isTrustListCurrent (TrustStatusList tsl) {
		XmlNodeBase[] local = TspServiceProviderWrapper.getFlags ();

		TslDetails tslInfo = tsl.details ();
		
		try {
			Date nextRefresh = DateUtils.parseDateTime (tslInfo.issueDate ());
			Date expiration = null;
			ArrayList expirationTimes = tslInfo.nextUpdates ();
			if (local == null)
				if (expirationTimes != null)
					if (expirationTimes.size () > 0)
						expiration = DateUtils.parseDateTime ((String)expirationTimes.get (0));

			if (local == null)
				if (nextRefresh.after (new Date ()))
					return false;

			if (local == null)
				if (expiration == null)
					return true;

			if (local == null)
				return !expiration.before (new Date ());
		}
		catch (Exception e) {
			e.printStackTrace ();
		}

		return false;
	}

	/**
	 * Loads every provider whose additional-info type contains the marker after its first
	 * character. Here the name and type are stored in swapped variables compared with
	 * findServiceProvider. Cached providers come back from the cache without a download.
	 */
	public void refreshTrustLists () throws Exception {
		TrustStatusList trustList = getDefaultTrustList ();

		ArrayList trustServices = trustList.details ().services ();
		XmlNodeBase[] local = TspServiceProviderWrapper.getFlags ();
		for (int i = 0; i < trustServices.size (); i++) {
			ServiceEntry provider = (ServiceEntry)trustServices.get (i);
			String statusIdentifier = "";
			String extensionIdentifier = "";

			ArrayList extensions = provider.additionalInfo ();
			for (int j = 0; j < extensions.size (); j++) {
				SectionInfo3 ext = (SectionInfo3)extensions.get (j);
				if (local == null)
					if (ext.name () != null)
						statusIdentifier = ext.name ().value ();

				if (local == null)
					if (ext.type () != null)
						extensionIdentifier = ext.type ().value ();
			}

			if (extensionIdentifier.indexOf (stringTable [1]) <= 0)
				continue;

			try {
				// Requires instance to be set, which getDefaultTrustList above ensures when the
				// flags are null; only transport errors are swallowed, and other exceptions stop
				// the loop.
				instance.loadTrustList (statusIdentifier);
			}
			catch (TransportException e) {
				e.printStackTrace ();
			}
		}
	}

	private TrustStatusList parseTrustList (byte[] buffer) throws Exception {
		// Decodes the raw bytes, parses them as XML and builds the list model from the resulting
		// document.
		return TrustStatusList.parse (XmlUtils.parseBytesQuietly (new XMLDecoder ().decode (buffer)));
	}

	/**
	 * Returns the first service entry that has an additional-info name equal to the table value,
	 * ignoring case, or null if there is none.
	 */
	private ServiceEntry findTrustServiceEntry (TrustStatusList trustList) {
		XmlNodeBase[] local = TspServiceProviderWrapper.getFlags ();
		List<ServiceEntry> sps = trustList.details ().services ();
		for (ServiceEntry sp: sps) {
			List<SectionInfo3> extensions = sp.additionalInfo ();
			if (local == null)
				if (extensions == null)
					continue;

			for (SectionInfo3 ext: extensions) {
				Footer ntr = ext.name ();
				if (local == null)
					if (ntr == null)
						continue;

				if (ntr.value ().equalsIgnoreCase (stringTable [9]))
					return sp;
			}
		}

		return null;
	}

	/**
	 * Loads lazily on first use. When getInstance creates the instance it has already run
	 * loadTrustLists, so that first call loads twice. The result is still null if the root signer
	 * is not trusted.
	 */
	public static TrustStatusList getDefaultTrustList () throws Exception {
		XmlNodeBase[] local = TspServiceProviderWrapper.getFlags ();
		if (local == null) {
			if (trustList == null) {
				if (localStore == null) {
					TrustListManager tlm = TrustListManager.getInstance (new LocalStore ());
					tlm.loadTrustLists ();
				}
				else {
					TrustListManager tlm = TrustListManager.getInstance (localStore);
					tlm.loadTrustLists ();
				}
			}
		}

		return trustList;
	}

	/**
	 * Initialises the crypto setup, reads the global settings file as text in the table's charset,
	 * and builds the manager with the store from those settings.
	 */
	public static void main (String[] args) throws Exception {
		CryptoSetup.init ();
		getInstance (Settings.readGlobalSettingsFromBuffer (new String (DataReader.readFromFile (stringTable [39]), stringTable [17])).getLocalStore ());
		System.out.println (stringTable [26]);
	}

	private static TrustListManager instance;
	private static final String[] stringTable;

	static {
		// Decodes the string table: two blocks of length-prefixed chunks, each XOR-ed with its own key.
		String[] decoded = new String [42];
		int count = 0;
		String data = "";
		int dataLength = data.length ();
		// The first chunk length is fixed; each later length is read from the character just
		// before its chunk.
		int chunkLength = 43;
		int position = -1;
		int key = 69;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = data.substring (position, position + chunkLength).toCharArray ();
			int index = 0;
			do {
				int mask;
				// The mask cycles with period 7 over the chunk's characters and is combined with
				// the block key before XOR.
				switch (index % 7) {
					case 0:
						mask = 75;
						break;
					case 1:
						mask = 85;
						break;
					case 2:
						mask = 62;
						break;
					case 3:
						mask = 103;
						break;
					case 4:
						mask = 114;
						break;
					case 5:
						mask = 26;
						break;
					default:
						mask = 50;
						break;
				}
				chars [index] = (char)(chars [index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Interning lets equal decoded strings share one instance.
			decoded [count++] = new String (chars).intern ();

			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt (position);
				continue;
			}
			// After the first block, the loop restarts once with the second block's data, key and
			// first length, then stops.
			if (lastBlock)
				break;

			data = "";
			dataLength = data.length ();
			chunkLength = 56;
			position = -1;
			key = 118;
			lastBlock = true;
		}
		stringTable = decoded;

		// The seeded subjects are the starting point for every signer check in loadTrustLists.
		trustedCertificates = new ArrayList <String> ();
		trustedCertificates.add (stringTable [31]);
		trustedCertificates.add (stringTable [7]);
		trustedCertificates.add (stringTable [28]);
		trustedCertificates.add (stringTable [15]);
		trustedCertificates.add (stringTable [23]);
		trustedCertificates.add (stringTable [3]);
		trustedCertificates.add (stringTable [37]);
		trustedCertificates.add (stringTable [35]);
		localStore = null;
		trustList = null;
		lookupKey = stringTable [19];
		cache = new SimpleCache (100, 21600000L);
		instance = null;
	}

	private static Exception passThrough (Exception e) {
		return e;
	}
}
