/*
 * Loads a signed root trust status list and builds a set of accepted signer-certificate hashes.
 * The set starts from built-in entries and grows with hashes gathered from the lists the root
 * points to. The root list is kept in static state only if its own signer is in that set.
 * Per-territory lists are then found through the root's pointers, checked against digests of each
 * pointer's digital identities and against their issue and next-update dates, and cached by
 * upper-cased key. findService matches an issuer name to a service's current status or history
 * entry and builds a Config with a ServiceKey. Lookups that go through getCurrentTrustList load
 * the root list first if it is not yet held.
 */
package pl.com.galmelix.field;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.SimpleCache;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.element3.OtherListPointer;
import pl.com.galmelix.xml.element3.PointerDigitalIdentity;
import pl.com.galmelix.xml.element3.PointerInformation;
import pl.com.galmelix.xml.element3.SchemeInformation;
import pl.com.galmelix.xml.element3.ServiceExtension;
import pl.com.galmelix.xml.element3.ServiceHistory;
import pl.com.galmelix.xml.element3.ServiceHistoryEntry;
import pl.com.galmelix.xml.element3.ServiceInformation;
import pl.com.galmelix.xml.element3.TrustService;
import pl.com.galmelix.xml.element3.TrustServiceProvider;
import pl.com.galmelix.xml.element3.TrustStatusList;
import pl.com.galmelix.xml.algorithm.DigitalIdValue;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlUtils;

/**
 * All state is static, so every caller shares the same trusted-hash set, root list, cache and
 * store.
 */
public class TrustListManager {

    /**
     * Hash strings compared with SignatureVerifier.hashSignature of a signer's certificate. It is
     * seeded with eight table entries and only ever grows, through addAll in loadTrustList;
     * nothing here removes entries.
     */
    private static List<String> trustedCertificates;

    /**
     * Replaced on every getInstance call and used by loadTrustList for signature checks. It is
     * null until the first getInstance call.
     */
    private static LocalStore localStore;

    /**
     * Assigned only at the end of a successful loadTrustList, so it stays null while no verified
     * root list is held.
     */
    private static TrustStatusList trustList;

    /**
     * Key used to choose language-specific values such as pointer URIs, aliases, locations,
     * references and the operator name.
     */
    private static String languageCode;

    /**
     * Maps an upper-cased lookup key to a parsed and validated TrustStatusList. Only lists that
     * passed signer and date checks are put here.
     */
    static SimpleCache trustListCache;

    /**
     * Created on the first getInstance call and assigned before its load runs, so it stays set
     * even if that load fails.
     */
    private static TrustListManager instance;

    private static final String[] STRINGS;

    static {
        // decodes the string table
        String[] decoded = new String[41];
        // Index of the next slot to fill in decoded.
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The length of the first segment, given as a char value. Each later segment's length is
        // read from the char just before it.
        char segmentLength = '+';
        int position = -1;
        // Mixed into every per-character key, and changed for the second pass.
        int step = 10;
        // Set once the second pass starts, so the loop ends after that pass instead of restarting
        // again.
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int key;
                // The key cycles through seven constants by character position, and each is XORed
                // with step before being applied to the character.
                switch (index % 7) {
                    case 0:
                        key = 85;
                        break;
                    case 1:
                        key = 67;
                        break;
                    case 2:
                        key = 72;
                        break;
                    case 3:
                        key = 88;
                        break;
                    case 4:
                        key = 24;
                        break;
                    case 5:
                        key = 116;
                        break;
                    default:
                        key = 31;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (step ^ key));
                index++;
            } while (index < chars.length);
            // Interning makes equal decoded strings share one instance.
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            // If more packed data follows, the char at the new position gives the next segment's
            // length and the loop continues.
            if (position < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            // Starts the second pass with its own packed data, initial length and step value.
            packed = "";
            packedLength = "".length();
            segmentLength = '\u0014';
            position = -1;
            step = 126;
            lastPart = true;
        }
        STRINGS = decoded;
        trustedCertificates = new ArrayList<String>();
        trustedCertificates.add(STRINGS[38]);
        trustedCertificates.add(STRINGS[19]);
        trustedCertificates.add(STRINGS[31]);
        trustedCertificates.add(STRINGS[37]);
        trustedCertificates.add(STRINGS[24]);
        trustedCertificates.add(STRINGS[35]);
        trustedCertificates.add(STRINGS[3]);
        trustedCertificates.add(STRINGS[15]);
        localStore = null;
        trustList = null;
        languageCode = STRINGS[36];
        // 6 * 3600 * 1000 = 21,600,000, which is six hours counted in milliseconds.
        trustListCache = new SimpleCache(100, 6 * 3600 * 1000);
        instance = null;
    }

    /**
     * Returns the shared instance and loads the root list only when that instance is first
     * created. Later calls just swap the static store. If the load fails, the exception is
     * rethrown unchanged. The instance is still kept in that case, so the next call returns it
     * without loading again.
     */
    public static TrustListManager getInstance(LocalStore localStore) throws Exception {
        TrustListManager.localStore = localStore;
        try {
            if (instance == null) {
                instance = new TrustListManager();
                instance.loadTrustList();
                LogDispatcher.log(STRINGS[26]);
            }
            return instance;
        } catch (Exception e) {
            throw wrapException(e);
        }
    }

    /**
     * Downloads the root list, learns extra trusted signer hashes from the lists it points to, and
     * then verifies the root list's own signer against the enlarged set. A root list whose
     * signature fails, or whose signer is unknown, raises EngineException and leaves the static
     * trustList unchanged.
     */
    private void loadTrustList() throws Exception {
        final String url = STRINGS[0];

        String tlUrl = MessageFormat.format( MessageManager.getMessage(STRINGS[10]), STRINGS[17]);
        LogDispatcher.log(tlUrl);
        byte data[] = DataReader.readData(new URI(url));
        // This local value shadows the static field until verification succeeds.
        TrustStatusList trustList = parseTrustList(data);

        @SuppressWarnings("unchecked")
        List<String> pointers = (List<String>) trustList.getSchemeInformation().getPointerUris().getListsByLanguage().get(languageCode);
        // Pointers are walked from last to first. Hashes learned from a later pointer are
        // therefore already in the set when earlier pointers are checked.
        for (int i = pointers.size() - 1; i >= 0; i--) {
            if (pointers.get(i).startsWith(STRINGS[18]) || pointers.get(i).equalsIgnoreCase(STRINGS[23])) {
                continue;
            }
            if (pointers.get(i).startsWith(STRINGS[22])) {
                continue;
            }

            tlUrl = MessageFormat.format(MessageManager.getMessage(STRINGS[20]), pointers.get(i));
            LogDispatcher.log(tlUrl);
            // The download sits outside the try below, so a failed fetch of any pointed list
            // aborts the whole load.
            byte pointerData[] = DataReader.readData(new URI(pointers.get(i)));
            // a pointed list that cannot be authenticated is skipped
            try {
                VerifyingResultWrapper wrapper;
                wrapper = SignatureVerifier.verifySignature(pointerData, localStore);

                // A result of 0 means the signature verified. A verified list whose signer is not
                // in the set is passed over without an error.
                if (wrapper.getResult() == 0) {
                    String th = SignatureVerifier.hashSignature(wrapper.getSigningCertificate());
                    if (trustedCertificates.contains(th)) {
                        TrustStatusList tl = parseTrustList(pointerData);
                        // The pointer found in this list supplies the certificates whose hashes
                        // become trusted. That pointer is the one whose territory equals
                        // STRINGS[21].
                        OtherListPointer location = findTspService(tl);
                        List<String> trustedhashes = SignatureVerifier.hashSignatures(location);
                        trustedCertificates.addAll(trustedhashes);
                    }
                    continue;
                }

                tlUrl = MessageFormat.format(MessageManager.getMessage(STRINGS[39]), pointers.get(i));
                LogDispatcher.log(tlUrl);
                // This throw and any parse or hash failure above are absorbed by the empty catch,
                // so loading moves on to the next pointer.
                throw new EngineException(STRINGS[8]);
            } catch (Exception e) {
            }
        }
        // The root is verified only after the pointers, so hashes added from pointed lists can
        // vouch for the root's signer.
        VerifyingResultWrapper wrapper = SignatureVerifier.verifySignature(data, localStore);
        if (wrapper.getResult() != 0) {
            tlUrl = MessageFormat.format(MessageManager.getMessage(STRINGS[33]), url);
            LogDispatcher.log(tlUrl);
            throw new EngineException(STRINGS[14]);
        }

        String th = SignatureVerifier.hashSignature(wrapper.getSigningCertificate());
        // the list is kept only if its signer is among the trusted certificates
        if (!trustedCertificates.contains(th)) {
            tlUrl = MessageFormat.format(MessageManager.getMessage(STRINGS[33]), url);
            LogDispatcher.log(tlUrl);
            throw new EngineException(STRINGS[14]);
        }
        TrustListManager.trustList = trustList;
    }

    /**
     * Uses the issuer's n() value as the key passed to fetchTrustList. A null key, no matching
     * list, or any exception gives null. On failure the issuer's g() value is logged with the key.
     */
    public TrustStatusList getTrustListForCertificate(org.mozilla.jss.pkix.cert.Certificate certificate) {
        String countryCode = "";
        String url = null;
        try {
            countryCode = certificate.getInfo().getIssuer().g();
            url = certificate.getInfo().getIssuer().n();
            if (url == null) {
                return null;
            }

            TrustStatusList cl = fetchTrustList(url);
            if (cl == null) {
                return null;
            }
            return cl;
        } catch (Exception e) {
            LogDispatcher.log(STRINGS[5] + url + STRINGS[25] + countryCode);
            return null;
        }
    }

    /**
     * Looks up a list by key through fetchTrustList. A null key, a list that failed verification
     * or validity, or any exception gives null.
     */
    public TrustStatusList getTrustListByKey(String country) {
        try {
            if (country == null) {
                return null;
            }

            TrustStatusList cl = fetchTrustList(country);
            if (cl == null) {
                return null;
            }
            return cl;
        } catch (Exception e) {
            e.printStackTrace();
            LogDispatcher.log(STRINGS[4] + country);
            return null;
        }
    }

    /**
     * Searches the providers in order for a service whose certificate subject matches the name by
     * g() or e(), ignoring case, and whose status began before signingTime. When a certificate is
     * given it must also be signed by that service certificate. Returns a Config built from the
     * provider and the matched status, or null if nothing matched.
     */
    public Config findService(TrustStatusList trustList, org.mozilla.jss.pkix.primitive.Name cl, org.mozilla.jss.pkix.cert.Certificate certificate, Date signingTime) throws Exception {
        org.mozilla.jss.pkix.primitive.Name name = cl;
        if (name == null) {
            name = certificate.getInfo().getIssuer();
        }
        // signingTime must be non-null, since it is used here and in every date comparison below.
        LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(STRINGS[40]),
                name.e(), signingTime.toGMTString()));
        ArrayList<TrustServiceProvider> providerList = trustList.getProviderList().getProviders();
        String gov = null;

        int s = -1;
        int i = -1;
        int j = -1;
        boolean switchCertificate = false;

        for (int a = 0; a < providerList.size(); a++) {
            ArrayList<TrustService> serviceList = providerList.get(a).getServiceList().getServices();

            services:
            for (int b = 0; b < serviceList.size(); b++) {
                TrustService service = serviceList.get(b);
                // The current status counts only if it started strictly before the signing time.
                boolean serviceValid = SignatureVerifier.parseDate(service.getCurrentStatus().getStatusStartingTime().getValue()).before(signingTime);

                if (serviceValid) {
                    org.mozilla.jss.pkix.cert.Certificate hash = SignatureVerifier.decodeCertificate(
                            service.getCurrentStatus().getDigitalIdentities().getDigitalId().getCertificateData());
                    if (hash != null && (hash.getInfo().getSubject().g().equalsIgnoreCase(name.g()) || hash.getInfo().getSubject().e().equalsIgnoreCase(name.e()))) {
                        // With a certificate given, a subject match is accepted only if the
                        // certificate verifies against this service certificate. Otherwise the
                        // mismatch is logged and the search goes on.
                        if (certificate != null && RevocationChecker.isSignedBy(certificate, hash)) {
                            s = a;
                            i = b;
                            switchCertificate = true;
                            gov = hash.getInfo().getSubject().g();
                            LogDispatcher.log(STRINGS[13] + gov);
                            // A current-status match ends the search of this provider's services.
                            // The provider loop then stops too, because gov is set.
                            break services;
                        }
                        if (certificate == null) {
                            s = a;
                            i = b;
                            switchCertificate = true;
                            gov = hash.getInfo().getSubject().g();
                            LogDispatcher.log(STRINGS[6] + gov);
                            break services;
                        }
                        LogDispatcher.log(STRINGS[27] + gov);
                    }
                } else {
                    // the current status started after the signing time, so the history is searched
                    ServiceHistory history = service.getHistory();
                    if (history != null) {
                        ArrayList<ServiceHistoryEntry> certificateList = history.getEntries();
                        Date latest = null;
                        for (int c = 0; c < certificateList.size(); c++) {
                            Date d = SignatureVerifier.parseDate(certificateList.get(c).getStatusStartingTime().getValue());
                            serviceValid = d.before(signingTime);
                            // Only entries that started before signingTime and are not earlier
                            // than the latest such entry seen so far are tried. For entries at t2,
                            // t1, t3 with t1 < t2 < t3 < signingTime, the entries at t2 and t3 are
                            // tried and the one at t1 is skipped.
                            if (serviceValid && (latest == null || (latest != null && !d.before(latest)))) {
                                latest = d;
                                if (certificateList.get(c).getDigitalId() != null) {
                                    org.mozilla.jss.pkix.cert.Certificate hash = SignatureVerifier.decodeCertificate(
                                            certificateList.get(c).getDigitalId().getCertificateData());
                                    if (hash != null && (hash.getInfo().getSubject().g().equalsIgnoreCase(name.g()) || hash.getInfo().getSubject().e().equalsIgnoreCase(name.e()))) {
                                        if (certificate != null && RevocationChecker.isSignedBy(certificate, hash)) {
                                            s = a;
                                            i = b;
                                            j = c;
                                            // A history match with a certificate marks the result
                                            // as historical and records the entry index j.
                                            switchCertificate = false;
                                            gov = hash.getInfo().getSubject().e();
                                            LogDispatcher.log(STRINGS[32] + gov);
                                            // This break leaves only the history loop. Later
                                            // services of the same provider are still examined and
                                            // can replace s and i, and only the provider loop
                                            // stops on gov.
                                            break;
                                        }
                                        if (certificate == null) {
                                            s = a;
                                            i = b;
                                            // Without a certificate, a history match still builds
                                            // the result from the service's current status.
                                            switchCertificate = true;
                                            gov = hash.getInfo().getSubject().g();
                                            LogDispatcher.log(STRINGS[9] + gov);
                                            break;
                                        }
                                        LogDispatcher.log(STRINGS[34] + gov);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (gov != null) break;
        }

        if (s != -1 && i != -1) {
            TrustServiceProvider serviceInformationHistory = providerList.get(s);
            TrustService serviceHistoryInstance = (TrustService) serviceInformationHistory.getServiceList().getServices().get(i);

            Config service = new Config();
            ServiceKey key = new ServiceKey();
            // Alias, location and reference are read in languageCode. A provider lacking that
            // language yields null values.
            service.setAlias((String) serviceInformationHistory.getProviderInformation().getAliases().getByLanguage().get(languageCode));
            service.setLocation((String) serviceInformationHistory.getProviderInformation().getLocations().getByLanguage().get(languageCode));
            service.setReference((String) serviceInformationHistory.getProviderInformation().getReferences().getByLanguage().get(languageCode));

            ServiceInformation serviceInformation = null;
            if (switchCertificate) {
                serviceInformation = serviceHistoryInstance.getCurrentStatus();
            } else {
                ServiceHistory history = serviceHistoryInstance.getHistory();
                // For a history match, the entry at index j supplies the details, and the key is
                // flagged as historical.
                serviceInformation = (ServiceInformation) history.getEntries().get(j);
                key.setHistorical(true);
            }

            // The service name is read under the key STRINGS[29], not under languageCode.
            key.setName((String) serviceInformation.getServiceName().getByLanguage().get(STRINGS[29]));
            key.setType(serviceInformation.getTypeIdentifier().getValue());
            key.setCertificate(serviceInformation.getDigitalIdentities().getDigitalId().getCertificateText());
            key.setSubjectName(gov);
            key.setStatus(serviceInformation.getStatus().getValue());
            key.setStatusStartingTime(serviceInformation.getStatusStartingTime().getValue());
            // Only the first extension item is copied, and only when extensions exist and that
            // item is non-null.
            if (serviceInformation.getExtensions() != null && serviceInformation.getExtensions().getItems().get(0) != null) {
                key.setExtension(((ServiceExtension) serviceInformation.getExtensions().getItems().get(0)).getValue());
            }
            key.setAdditionalInformation(serviceInformation.getAdditionalInformation());
            service.setKey(key);
            return service;
        }

        // When nothing matched and XmlNodeBase.getCurrent() is null, the shared Config state
        // counter is raised by one.
        if (XmlNodeBase.getCurrent() == null) {
            int bf = Config.state();
            bf++;
            Config.setState(bf);
        }

        return null;
    }

    /**
     * Copies header fields of the list into a Primary. The scheme type is taken only when one
     * exists. At least one next-update entry is required, because get(0) throws on an empty list.
     */
    public Primary getTrustListInfo(TrustStatusList tl) {
        Primary info = new Primary();
        SchemeInformation tst = tl.getSchemeInformation();

        info.setVersion(tst.getVersion().getValue());
        info.setIssueDate(tst.getIssueDate());
        if (tst.getSchemeTypes().size() > 0) {
            info.setSchemeType((String) tst.getSchemeTypes().get(0));
        }
        info.setNextUpdate((String) tst.getNextUpdates().get(0));
        info.setOperatorName((String) tst.getOperatorName().getByLanguage().get(languageCode));
        info.setSequenceNumber(tst.getSequenceNumber());
        return info;
    }

    /**
     * A national root QC service counts only when recognised at national level. CA, CRL, OCSP and
     * TSA QC services count only when granted. Every other type and status pair gives false,
     * including a national root that is granted.
     */
    public boolean isQualifiedService(Config service) {
        ServiceType type = ServiceType.fromValue(service.getKey().getType());
        ServiceStatus status = ServiceStatus.fromValue(service.getKey().getStatus());
        if (type == ServiceType.SvcTypeNationalRootQC
                && status == ServiceStatus.RecognisedAtNationalLevel) {
            return true;
        }
        if (type == ServiceType.SvcTypeCAQC
                || type == ServiceType.SvcTypeCRLQC
                || type == ServiceType.SvcTypeOCSPQC
                || type == ServiceType.SvcTypeTSAQTST) {

            if (status == ServiceStatus.Granted) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first pointer of the current root list whose type value contains STRINGS[2]
     * after its first character and whose territory equals name, ignoring case. A load failure or
     * a missing pointer list gives null.
     */
    public static OtherListPointer findProviderByName(String name) {
        ArrayList<OtherListPointer> providerList = null;
        try {
            providerList = getCurrentTrustList().getSchemeInformation().getOtherListPointers();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (providerList == null) return null;

        for (int a = 0; a < providerList.size(); a++) {
            OtherListPointer provider = providerList.get(a);
            String subjectName = "";
            String alias = "";
            ArrayList<PointerInformation> keyList = provider.getAdditionalInformation();
            // When several information items carry a type or a territory, the last non-null one
            // wins.
            for (int b = 0; b < keyList.size(); b++) {
                PointerInformation key = keyList.get(b);
                if (key.getType() != null) {
                    subjectName = key.getType().getValue();
                }
                if (key.getTerritory() != null) {
                    alias = key.getTerritory().getValue();
                }
            }
            // idx > 0 rejects a match at position 0 as well as no match.
            int idx = subjectName.indexOf(STRINGS[2]);
            if (idx > 0 && alias.equalsIgnoreCase(name)) {
                return provider;
            }
        }

        return null;

    }

    /**
     * Finds the pointer for the key and collects Base64 digests of the pointer's digital
     * identities as the accepted signers. It serves a cached list if there is one; otherwise it
     * downloads, verifies and date-checks the list. A missing pointer throws EngineException. A
     * failed signature or unknown signer returns null and caches nothing, so the next call
     * retries.
     */
    private TrustStatusList fetchTrustList(String country) throws Exception {
        OtherListPointer provider = findProviderByName(country); // find provider name
        // Verification here uses a fresh LocalStore, not the static store set by getInstance.
        LocalStore localStore = new LocalStore(); // get local store
        List<String> issuerCertificates = new ArrayList<String>();
        if (provider == null) {
            throw new EngineException(STRINGS[16]); // make sure provider exists
        }
        
        String url = provider.getLocation();
        ArrayList<PointerDigitalIdentity> issuerList = provider.getDigitalIdentities();
        for (PointerDigitalIdentity issuer : issuerList) {
            DigitalIdValue serviceDigitalIdentifier = issuer.getValue();
            String issuerCertificate = null;
            // Identities without a value add no accepted digest.
            if (serviceDigitalIdentifier == null) {
                continue;
            }
            issuerCertificate = SignatureVerifier.digestBase64(serviceDigitalIdentifier);
            issuerCertificates.add(issuerCertificate);
        }
        String msg = MessageFormat.format(MessageManager.getMessage(STRINGS[20]), country + STRINGS[28] + url);
        LogDispatcher.log(msg);
        TrustStatusList trustList = null;
        Object tmp = null;
        // Keys are upper-cased, so lookups that differ only in case share one cache entry.
        tmp = trustListCache.get(country.toUpperCase());
        if (tmp == null) {
            byte data[] = DataReader.readData(new URI(url));
            msg = MessageFormat.format(MessageManager.getMessage(STRINGS[30]), url);
            LogDispatcher.log(msg);

            VerifyingResultWrapper wrapper = SignatureVerifier.verifySignature(data, localStore);
            if(wrapper.getResult() != 0) {
                msg = MessageFormat.format(MessageManager.getMessage(STRINGS[33]), wrapper.getFailureMessage());
                LogDispatcher.log(msg);
                return trustList;
            }

            String th = SignatureVerifier.hashSignature(wrapper.getSigningCertificate());
            KeyCertInfo certinfo = new KeyCertInfo();
            certinfo.setCert(wrapper.getSigningCertificate().getCertificate());
            if (issuerCertificates.contains(th)) {
                TrustStatusList parsed = parseTrustList(data);
                // A list that fails the date check is neither returned nor cached, so this call
                // returns null.
                if (isTrustListValid(parsed)) {
                    trustList = parsed;
                    trustListCache.put(country.toUpperCase(), trustList);
                }
            }
        } else {
            trustList = (TrustStatusList) tmp;
        }
        return trustList;
    }

    /**
     * Rejects a list whose issue date lies in the future or whose first next-update date has
     * passed. A list with no next-update date is accepted. Any parse failure, including a null
     * issue date, is printed and gives false.
     */
    private boolean isTrustListValid(TrustStatusList tl) {
        SchemeInformation tst = tl.getSchemeInformation();
        Date expirationDate = null;
        try {
            Date now = DateUtils.parseDate(tst.getIssueDate());

            ArrayList<String> indexes = tst.getNextUpdates();
            if (indexes != null && indexes.size() > 0) {
                expirationDate = DateUtils.parseDate(indexes.get(0));
            }
            
            if (now.after(new Date())) {
                return false;
            }

            if (expirationDate == null) {
                return true;
            }

            if (expirationDate.before(new Date())) {
                return false;
            }

            return true;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;

    }

    /**
     * Refreshes the list for every pointer whose type value contains STRINGS[1] after its first
     * character, using the pointer's territory as the key. Because fetchTrustList checks the cache
     * first, an entry still cached is not downloaded again. Only TransportException is absorbed;
     * any other failure stops the loop and propagates.
     */
    public void updateServices() throws Exception {
        TrustStatusList cl = getCurrentTrustList();
        SchemeInformation tst = cl.getSchemeInformation();
        ArrayList<OtherListPointer> providerList = tst.getOtherListPointers();
        for (int a = 0; a < providerList.size(); a++) {
                    OtherListPointer provider = providerList.get(a);
                    String subjectName = "";
                    String url = "";
                    ArrayList<PointerInformation> keyList = provider.getAdditionalInformation();
                    for (int b = 0; b < keyList.size(); b++) {
                        PointerInformation key = keyList.get(b);
                        if (key.getTerritory() != null) {
                            subjectName = key.getTerritory().getValue();
                        }
                        if (key.getType() != null) {
                            url = key.getType().getValue();
                        }
                    }
                    if (url.indexOf(STRINGS[1]) > 0) {
                        try {
                            // The shared instance exists here, because getCurrentTrustList has
                            // created it through getInstance.
                            instance.fetchTrustList(subjectName);
                        } catch (TransportException e) {
                            e.printStackTrace();
                        }
                    }
              }
    }

    private TrustStatusList parseTrustList(byte[] data) throws Exception {
        // Bytes are decoded by XMLDecoder, turned into an element by XmlUtils, and then mapped
        // into a TrustStatusList.
        return TrustStatusList.decode(XmlUtils.toElement(new XMLDecoder().decode(data)));
    }

    /**
     * Returns the first pointer having an information item whose territory equals STRINGS[21],
     * ignoring case. Pointers without information items, and items without a territory, are
     * skipped. If nothing matches, it returns null.
     */
    private OtherListPointer findTspService(TrustStatusList cl) {
        Iterator<OtherListPointer> providers = cl.getSchemeInformation().getOtherListPointers().iterator();
        while (providers.hasNext()) {
            OtherListPointer provider = providers.next();
            ArrayList<PointerInformation> keyList = provider.getAdditionalInformation();
            if (keyList == null) {
                continue;
            }
            for (PointerInformation key : keyList) {
                if (key.getTerritory() == null) {
                    continue;
                }
                if (key.getTerritory().getValue().equalsIgnoreCase(STRINGS[21])) {
                    return provider;
                }
            }
        }
        return null;
    }

    /**
     * Loads the root list on demand, using the last store given to getInstance, or a new
     * LocalStore if none was ever given. When the instance does not exist yet, getInstance loads
     * the list, and loadTrustList then runs once more on the result. The returned list is null
     * only if no load has succeeded.
     */
    private static TrustStatusList getCurrentTrustList() throws Exception {
        try {
            if (trustList == null) {
                if (localStore == null) {
                    getInstance(new LocalStore()).loadTrustList();
                } else {
                    getInstance(localStore).loadTrustList();
                }
            }
            return trustList;
        } catch (Exception e) {
            throw wrapException(e);
        }
    }

    public static void main(String args[]) throws Exception {

        // ByteUtils is initialised before any settings are read.
        ByteUtils.init();
        final String k = STRINGS[7];
        final String settings = STRINGS[11];

        byte hash[] = DataReader.readFromFile(settings);
        // STRINGS[7] is the charset name used to turn the settings file bytes into text.
        String xmlSettings = new String(hash, k);
        Settings globalSettings = Settings.readGlobalSettingsFromBuffer(xmlSettings);
        LocalStore localStore = globalSettings.getLocalStore();

        // Creating the instance performs the full root-list load, and any failure propagates out
        // of main.
        TrustListManager.getInstance(localStore);
        System.out.println(STRINGS[12]);
    }

    /**
     * Returns the same exception unchanged, so callers rethrow the original exception and its
     * type.
     */
    private static Exception wrapException(Exception e) {
        return e;
    }
}
