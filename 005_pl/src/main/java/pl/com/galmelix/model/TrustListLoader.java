/*
 * Loads a main trust status list from a configured URL, accepts it only when its signature
 * verifies and the signer certificate's hash is in a shared static set, and resolves further lists
 * named by pointers in it, caching each accepted one under its upper-cased name. A single lazily
 * created instance holds the main URL. The accepted main list, the signer hash set, the local
 * store and the cache are static state shared by all calls. Lookups scan a list's providers and
 * services for a certificate whose status started before a given date, and flatten the match into
 * Settings2 and SigningConfig objects that isQualifiedService and hasQualifier then read back. The
 * string table and the signer set are filled by the static initializer when the class is
 * initialised.
 */
package pl.com.galmelix.model;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import pl.com.galmelix.certificates.CertificateComparator;
import pl.com.galmelix.config.keys.ConfigKey;
import pl.com.galmelix.config.keys.TestEnvironment;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.settings.SettingsReader;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.SimpleCache;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.identity.EncodedCertificate;
import pl.com.galmelix.xml.tsl.AdditionalEntry;
import pl.com.galmelix.xml.tsl.DigitalIdentity;
import pl.com.galmelix.xml.tsl.ExtensionEntry;
import pl.com.galmelix.xml.tsl.ExtensionList;
import pl.com.galmelix.xml.elements.Footer;
import pl.com.galmelix.xml.tsl.HistoryEntry;
import pl.com.galmelix.xml.elements.Item2;
import pl.com.galmelix.xml.tsl.QualificationList;
import pl.com.galmelix.xml.tsl.QualifierItem;
import pl.com.galmelix.xml.tsl.QualifierList;
import pl.com.galmelix.xml.elements.Record;
import pl.com.galmelix.xml.elements.RecordElement;
import pl.com.galmelix.xml.tsl.SchemeInformation;
import pl.com.galmelix.xml.tsl.Service;
import pl.com.galmelix.xml.tsl.ServiceHistory;
import pl.com.galmelix.xml.tsl.ServiceInformation;
import pl.com.galmelix.xml.tsl.ServiceTypeElement;
import pl.com.galmelix.xml.tsl.TrustStatusList;
import pl.com.galmelix.xml.tsl.TslPointer;

/**
 * Instances are made only through create, because the constructor is private; getInstance and
 * getTrustList are the public routes to it.
 */
public class TrustListLoader {

    /**
     * URL of the main list, fixed when the single instance is built; refreshTrustList reads it
     * each time it runs.
     */
    private final String tslUrl;

    /**
     * Hashes of certificates allowed to sign the main list. The static initializer seeds it,
     * getInstance extends it from a setting, and refreshTrustList extends it from referenced
     * lists; nothing removes entries, and duplicates are absorbed by the set.
     */
    private static final Set<String> signerCertificates;
    /**
     * Store used for signature checks of the main and referenced lists; create overwrites it on
     * every call, even when the instance already exists, so later refreshes use the latest
     * caller's store.
     */
    private static LocalStore localStore;

    /**
     * Accepted main list; refreshTrustList assigns it only after the signature and signer checks
     * pass, and getTrustList loads it on first use.
     */
    private static TrustStatusList trustList;

    /**
     * Lists loaded by loadTrustList, keyed by the upper-cased list name, so names that differ only
     * in case share one entry.
     */
    static SimpleCache cache;

    /**
     * Single shared instance, set once by create and reused afterwards.
     */
    private static TrustListLoader instance;

    private TrustListLoader(String tslUrl) {
        this.tslUrl = tslUrl;
    }

    /**
     * Stores the given store, then builds and refreshes the instance only when none exists yet.
     * The instance is assigned before the refresh, so a refresh that throws leaves instance set
     * but trustList unset, and getTrustList retries the refresh later.
     */
    private static TrustListLoader create(LocalStore localStore,
            String trustListUrl)
            throws Exception {
        TrustListLoader.localStore = localStore;
        if (instance == null) {
            instance = new TrustListLoader(trustListUrl);
            instance.refreshTrustList();
            LogDispatcher.log(
                    strings[31]);
        }
        return instance;
    }

    /**
     * Chooses the main list URL and delegates to create. The URL matters only on the first call,
     * since create ignores it once an instance exists. In an active test environment with the
     * address setting present, the configured signer value is added to the shared set on every
     * call.
     */
    public static TrustListLoader getInstance(LocalStore localStore)
            throws Exception {
        String trustListUrl =
                strings[1];

        // if the default URL is overridden by a configuration property, also
        // add the separately configured signer certificate
        if (TestEnvironment.isActive() && SettingsReader
                .read(
                        ConfigKey.SZAFIR_SDK_TEST_TSL_ADDRESS
                                .toString())
                != null) {

            trustListUrl = SettingsReader.read(
                    ConfigKey.SZAFIR_SDK_TEST_TSL_ADDRESS
                            .toString());

            // The set holds hashes, so this setting value is compared verbatim with
            // hashCertificate results in refreshTrustList.
            signerCertificates.add(SettingsReader.read(
                    ConfigKey.SZAFIR_SDK_TEST_TSL_SIGNER_CERT
                            .toString()));
        }

        return create(localStore, trustListUrl);
    }

    /**
     * Fetches and parses the main list, walks its distribution-point URIs, and only at the end
     * checks the main signature. This order matters: hashes that referenced lists add to
     * signerCertificates can be what makes the main signer acceptable. On a normal return
     * trustList holds the new list; every rejection path throws instead.
     */
    private void refreshTrustList()
            throws Exception {
        LogDispatcher.log(
                MessageFormat
                        .format(
                                MessageManager.getMessage(
                                        strings[33]),
                                tslUrl));

        // try to load the TSL and parse it
        byte[] sch_ver = DataReader
                .readData(new URI(tslUrl));
        // The main list is parsed before any signature check, so malformed content throws here and
        // trustList keeps its previous value.
        TrustStatusList trustListDocument =
                parseTrustList(sch_ver);

        // The URIs are looked up under the key strings[13]; the distribution points must have an
        // entry for that key, or references is null and the size call below throws.
        List<String> references =
                (List<String>) trustListDocument
                        .getSchemeInformation().getDistributionPoints().getUrisByLanguage()
                        .get(
                                strings[13]);
        // Walks from the last URI to the first, so hashes learned from a later URI are already in
        // the set when an earlier one is checked. Example: with URIs A then B, B is verified
        // first; if B's pointer adds the hash of A's signer, A then passes.
        for (int i = references.size() - 1; i >= 0; --i) {
            String referencedUri = references.get(i);
            // only references with the expected suffix are followed
            if (!referencedUri
                    .endsWith(
                            strings[44])) {
                continue;
            }
            LogDispatcher.log(
                    MessageFormat
                            .format(
                                    MessageManager.getMessage(
                                            strings[33]),
                                    referencedUri));

            // try to load the trust list referenced by the current URI
            byte[] older = DataReader
                    .readData(
                            new URI(
                                    referencedUri));
            // The fetch above sits outside this try, so a read failure ends the whole refresh.
            // Anything thrown inside, including the EngineException raised below, is caught and
            // the URI is skipped.
            try {
                VerifyingResultWrapper result =
                        CertificateUtils
                                .verifySignature(
                                        older, localStore);
                // A zero result is the only path treated as a valid signature; a referenced list
                // whose signer hash is unknown is skipped without error.
                if (result.getResult() == 0) {

                    // get hash of the signer certificate
                    String signaturePath =
                            CertificateUtils
                                    .hashCertificate(
                                            result
                                                    .getSigningCertificate());
                    // Only a list signed by an already known certificate may add hashes, taken
                    // from the pointer findProvider picks. If no pointer matches, findProvider
                    // returns null and collectCertHashes receives that null.
                    if (signerCertificates.contains(signaturePath)) {

                        // find the matching pointer element
                        TrustStatusList prov =
                                parseTrustList(
                                        older);
                        TslPointer provider =
                                findProvider(
                                        prov);

                        // extract the signer certificates and add them to
                        // the set
                        signerCertificates.addAll(
                                CertificateUtils
                                        .collectCertHashes(
                                                provider));
                    }
                    continue;
                }
                LogDispatcher.log(
                        MessageFormat
                                .format(
                                        MessageManager.getMessage(
                                                strings[7]),
                                        referencedUri));
                // This throw is caught by the enclosing catch, so a failed signature on a
                // referenced list yields only the log entry above.
                throw new EngineException(
                        strings[34]);
            } catch (Exception e) {
                // a referenced list that fails verification is skipped
            }
        }

        // verify the trust list signature; accept the trust list only if it
        // was signed with one of the known signer certificates
        VerifyingResultWrapper result =
                CertificateUtils
                        .verifySignature(
                                sch_ver, localStore);
        if (result.getResult() == 0) {
            String signaturePath =
                    CertificateUtils
                            .hashCertificate(
                                    result
                                            .getSigningCertificate());
            if (signerCertificates.contains(
                    signaturePath)) {
                // Replaces the shared main list; lists already cached by loadTrustList stay in the
                // cache.
                trustList = trustListDocument;

            } else {
                // The rejection message carries the Base64 form of the signer certificate's a_4()
                // bytes, so the message identifies which certificate signed the list.
                String xmlCertContent = Base64.getEncoder().encodeToString(
                        result.getSigningCertificate().a_4());
                throw new EngineException(
                        strings[45]
                                + xmlCertContent);
            }
        } else {
            LogDispatcher.log(
                    MessageFormat
                            .format(
                                    MessageManager.getMessage(
                                            strings[7]),
                                    tslUrl));
            // Unlike a referenced list, a failed signature on the main list is fatal, and
            // trustList keeps its previous value.
            throw new EngineException(
                    strings[2]);
        }
    }

    /**
     * Takes the list name from the issuer's n() value and loads it through loadTrustList, which
     * consults the cache. A null n() gives null without logging. Any exception, such as an unknown
     * pointer or a rejected signature, is logged with the issuer's g() text and also gives null,
     * so callers never receive an exception.
     */
    public TrustStatusList findTrustListByCertificate(org.mozilla.jss.pkix.cert.Certificate certificate) {
        // Both start with values the catch can log even when reading the issuer itself fails.
        String information = "";
        String tslLocation = null;
        try {
            information =
                    certificate.getInfo().getIssuer().g();
            tslLocation = certificate.getInfo()
                    .getIssuer()
                    .n();
            if (tslLocation == null) {
                return null;
            }
            TrustStatusList trustList =
                    loadTrustList(
                            tslLocation);
            if (trustList == null) {
                return null;
            }
            return trustList;
        } catch (Exception ex) {
            LogDispatcher.log(
                    strings[27] + tslLocation
                            + strings[16]
                            + information);
        }
        return null;
    }

    /**
     * Loads a list by pointer name through loadTrustList. A null name returns null without
     * logging; a failure prints the stack trace, then logs the name and returns null.
     */
    public TrustStatusList findTrustListByName(
            String tslName) {
        try {
            if (tslName == null) {
                return null;
            }
            TrustStatusList trustList =
                    loadTrustList(
                            tslName);
            if (trustList == null) {
                return null;
            }
            return trustList;
        } catch (Exception e) {
            e.printStackTrace();

        }
        LogDispatcher.log(
                strings[15] + tslName);
        return null;
    }

    /**
     * Maps two exact, case-sensitive names, strings[30] and strings[22], to their replacements and
     * returns any other name unchanged; a null name throws NullPointerException from equals.
     */
    private static String normalizeType(
            String name) {
        String issuerLowercase;
        if (name.equals(strings[30])) {
            issuerLowercase = strings[40];
        } else if (name.equals(strings[22])) {
            issuerLowercase = strings[17];
        } else {
            issuerLowercase = name;
        }
        return issuerLowercase;
    }

    /**
     * Finds the service whose certificate matches the issuer name at the document date and
     * flattens it into a Settings2. A non-null cert narrows the match to a service certificate
     * that CertificateComparator deems equal to it; a null cert accepts any name match. Returns
     * null when nothing matches.
     */
    public Settings2 findServiceInfo(
            TrustStatusList trustList,
            org.mozilla.jss.pkix.primitive.Name issuerDetails,
            org.mozilla.jss.pkix.cert.Certificate cert, Date documentDate)
            throws Exception {
        // orElseGet touches cert only when no issuer name is given, because cert may be null in
        // this method; with both null the supplier throws.
        issuerDetails = Optional.ofNullable(issuerDetails)
                .orElseGet(() -> cert.getInfo()
                        .getIssuer());
        // A missing document date makes the check run against the current time.
        Date date = Optional.ofNullable(documentDate)
                .orElse(new Date());

        // Only the logging is wrapped, so a failure while formatting the issuer's e() text does
        // not stop the matching below.
        try {
            LogDispatcher.log(
                    MessageFormat.format(
                            MessageManager
                                    .getMessage(
                                            strings[25]),
                            issuerDetails
                                    .e(),
                            DateUtils.formatUtc(date)));
        } catch (Exception ex) {
            // a failure while logging is ignored
        }

        // Providers are scanned in document order, and each provider's services in order within
        // it.
        ArrayList<Record> serviceProviders =
                trustList.getProviderList().getProviders();

        // The provider and service indices are always set together, so a found provider implies a
        // found service; serviceHistoryServiceIx is set only by a certificate match in the
        // history.
        int foundServiceProviderIx = -1;
        int foundServiceIx = -1;
        int serviceHistoryServiceIx = -1;
        // True means the result is built from the service's current information, false from the
        // history entry at serviceHistoryServiceIx. A history match made without a certificate
        // also sets it true.
        boolean foundMatchedServiceExpired = false;

        org.mozilla.jss.pkix.cert.Certificate matchedServiceExpiredCertificate = null;

        for (int serviceProviderIx = 0; serviceProviderIx < serviceProviders
                .size(); ++serviceProviderIx) {
            ArrayList<Service> services =
                    serviceProviders
                            .get(
                                    serviceProviderIx)
                            .getServices()
                            .getItems();

            for (int serviceIx = 0; serviceIx < services.size(); ++serviceIx) {
                Service service = services
                        .get(
                                serviceIx);

                // A service whose current status started before the document date is judged only
                // by its current information; otherwise its history is searched. Example: a status
                // starting two days before the document date takes the current branch, while one
                // starting exactly at the document date goes to the history, since before is
                // strict.
                Date expirationDate = CertificateUtils.parseDate(
                        service.getCurrentInformation().getStatusStartingTime().getValue());
                boolean reference_isExpired = expirationDate.before(date);

                if (reference_isExpired) {
                    // the current status applies, the history is not checked
                    org.mozilla.jss.pkix.cert.Certificate issuerCert = null;

                    // The newest certificate valid at the document date is picked from the current
                    // identity; a null list leaves issuerCert null and the service cannot match.
                    List certList =
                            service.getCurrentInformation().getDigitalIdentity().getCertificates();
                    if (certList != null) {
                        issuerCert = CertificateUtils
                                .findNewestValidCertificate(
                                        service
                                                .getCurrentInformation()
                                                .getDigitalIdentity()
                                                .getCertificates(),
                                        date);
                    }

                    // A service matches by name when either the subject's g() or e() text equals
                    // the issuer's, ignoring case.
                    if (issuerCert != null && (issuerCert
                            .getInfo()
                            .getSubject()
                            .g()
                            .equalsIgnoreCase(
                                    issuerDetails
                                            .g())
                            || issuerCert.getInfo().getSubject().e().equalsIgnoreCase(
                                    issuerDetails.e()))) {

                        // Without a certificate any name match is recorded. The break runs only
                        // for a supported service type; for an unsupported one the scan continues
                        // through this provider's services and a later match replaces this one.
                        // Either way the provider loop stops after this provider, because a
                        // certificate has been recorded.
                        if (cert == null) {
                            foundServiceProviderIx =
                                    serviceProviderIx;
                            foundServiceIx =
                                    serviceIx;
                            foundMatchedServiceExpired = true;
                            matchedServiceExpiredCertificate = issuerCert;
                            LogDispatcher.log(
                                    strings[0]
                                            + issuerCert.getInfo().getSubject().g());
                            if (isServiceTypeSupported(
                                    service.getCurrentInformation()
                                            .getServiceType())) {
                                break;
                            }
                        } else if (CertificateComparator
                                .areSame(
                                        cert,
                                        issuerCert)) {
                            foundServiceProviderIx =
                                    serviceProviderIx;
                            foundServiceIx =
                                    serviceIx;
                            foundMatchedServiceExpired = true;
                            matchedServiceExpiredCertificate = issuerCert;
                            LogDispatcher.log(
                                    strings[21]
                                            + issuerCert.getInfo().getSubject().g());
                            if (isServiceTypeSupported(
                                    service.getCurrentInformation()
                                            .getServiceType())) {
                                break;
                            }
                        } else {
                            LogDispatcher.log(
                                    strings[36]
                                            + issuerCert.getInfo().getSubject().g());
                        }
                    }
                    // The history is skipped whether or not the current information matched.
                    continue;
                }

                ServiceHistory info =
                        service.getHistory();

                // A service without history cannot match once its current status started on or
                // after the document date.
                if (info == null) {
                    continue;
                }
                ArrayList<HistoryEntry> statuses =
                        info.getEntries();

                // Tracks the latest start time seen so far among entries that began before the
                // document date. Entries are visited in list order, so an entry is checked when it
                // is not earlier than every qualifying entry before it. Example: document date on
                // day 10 and entries starting on days 4, 2, 7 and 12: day 4 is checked, day 2 is
                // skipped as earlier, day 7 is checked, and day 12 is skipped as not before the
                // document date.
                Date maxExpiredDate = null;

                for (int serviceHistoryIx = 0; serviceHistoryIx < statuses
                        .size(); ++serviceHistoryIx) {
                    Date statusHistDate = CertificateUtils.parseDate(
                            statuses.get(
                                    serviceHistoryIx)
                                    .getStatusStartingTime()
                                    .getValue());
                    boolean isExpiredServiceIx = statusHistDate
                            .before(date);

                    if (!isExpiredServiceIx) {
                        continue;
                    }

                    // only the latest history entry so far is considered
                    if (maxExpiredDate == null) {
                        maxExpiredDate = statusHistDate;
                    }
                    if (statusHistDate.before(maxExpiredDate)) {
                        continue;
                    }
                    maxExpiredDate = statusHistDate;

                    // An entry without a digital identity is skipped, but it has already raised
                    // maxExpiredDate, so earlier entries after it in the list are skipped too.
                    if (statuses
                            .get(
                                    serviceHistoryIx)
                            .getDigitalIdentity() == null) {
                        continue;
                    }

                    org.mozilla.jss.pkix.cert.Certificate tempCert =
                            CertificateUtils
                                    .decodeCertificate(
                                            statuses.get(
                                                    serviceHistoryIx)
                                                    .getDigitalIdentity().getCertificate());

                    org.mozilla.jss.pkix.cert.Certificate cert2Use =
                            tempCert;
                    // If the entry's certificate cannot be decoded and the current identity holds
                    // a certificate, the newest certificate from the current identity that is
                    // valid at the document date is used instead.
                    if (cert2Use == null && service
                            .getCurrentInformation()
                            .getDigitalIdentity()
                            .getCertificate() != null) {
                        cert2Use =
                                CertificateUtils
                                        .findNewestValidCertificate(
                                                service
                                                        .getCurrentInformation()
                                                        .getDigitalIdentity()
                                                        .getCertificates(),
                                                date);
                    }

                    if (cert2Use == null) {
                        continue;
                    }

                    if (!(cert2Use
                            .getInfo()
                            .getSubject()
                            .g()
                            .equalsIgnoreCase(
                                    issuerDetails
                                            .g())
                            || cert2Use.getInfo().getSubject().e()
                                    .equalsIgnoreCase(
                                            issuerDetails
                                                    .e()))) {
                        continue;
                    }

                    // Without a certificate a history match is reported with the flag true, so the
                    // result is built from the current information, not from this entry.
                    if (cert == null) {
                        foundServiceProviderIx =
                                serviceProviderIx;
                        foundServiceIx =
                                serviceIx;
                        foundMatchedServiceExpired = true;
                        matchedServiceExpiredCertificate = cert2Use;
                        LogDispatcher.log(
                                strings[20]
                                        + cert2Use.getInfo().getSubject().g());
                        if (isServiceTypeSupported(
                                service.getCurrentInformation()
                                        .getServiceType())) {
                            // This break and the one below leave only the history loop; the
                            // remaining services of the provider are still scanned, and a later
                            // match overwrites the indices.
                            break;
                        }
                    } else if (CertificateComparator
                            .areSame(
                                    cert,
                                    cert2Use)) {
                        // With a matching certificate the history entry itself becomes the source
                        // of the result, and its index is kept for the lookup below.
                        foundServiceProviderIx =
                                serviceProviderIx;
                        foundServiceIx =
                                serviceIx;
                        foundMatchedServiceExpired = false;
                        matchedServiceExpiredCertificate = cert2Use;
                        serviceHistoryServiceIx =
                                serviceHistoryIx;
                        LogDispatcher.log(
                                strings[28]
                                        + cert2Use.getInfo().getSubject().g());
                        if (isServiceTypeSupported(
                                service.getCurrentInformation()
                                        .getServiceType())) {
                            break;
                        }
                    } else {
                        LogDispatcher.log(
                                strings[10]
                                        + cert2Use.getInfo().getSubject().g());
                    }
                }
            }
            // Any recorded certificate ends the provider scan, so the result comes from the first
            // provider that has a match.
            if (matchedServiceExpiredCertificate != null) {
                break;
            }
        }

        // No service matched the issuer at the document date.
        if (foundServiceProviderIx == -1) {
            return null;
        }
        if (foundServiceIx != -1) {

            Record serviceProvider =
                    serviceProviders.get(
                            foundServiceProviderIx);
            Service service = (Service) serviceProvider
                    .getServices().getItems()
                    .get(
                            foundServiceIx);

            Settings2 respTrustInfo =
                    new Settings2();
            SigningConfig trustConfig =
                    new SigningConfig();

            // Provider names, trade names and information URIs are each read under the key
            // strings[13]; a missing key leaves that field null.
            HashMap<String, String> data =
                    serviceProvider
                            .getInformation().getNames().getValues();
            respTrustInfo.setFirst(
                    data.get(
                            strings[13]));
            respTrustInfo.setSecond(
                    (String) serviceProvider
                            .getInformation().getTradeNames().getValues().get(
                                    strings[13]));
            respTrustInfo.setThird(
                    (String) serviceProvider
                            .getInformation().getInformationUris().getValues().get(
                                    strings[13]));

            // Picks the source record: the current information, or the history entry, which is
            // also marked by setFlag(true).
            ServiceInformation service_info = null;
            if (foundMatchedServiceExpired) {
                service_info = service
                        .getCurrentInformation();
            } else {
                service_info = (ServiceInformation) service
                        .getHistory().getEntries().get(
                                serviceHistoryServiceIx);

                trustConfig.setFlag(
                        true);
            }

            trustConfig
                    .setFirstValue(
                            (String) service_info
                                    .getServiceNames().getValues().get(
                                            strings[13]));
            // The type URI and status stored here as second and third values are what
            // isQualifiedService reads back.
            trustConfig
                    .setSecondValue(
                            service_info
                                    .getServiceType().getUri());
            // Ninth value: the matched certificate's a_4() bytes in Base64; tenth: its subject g()
            // text.
            trustConfig
                    .setNinthValue(
                            new PublicProvider()
                                    .binToB64(
                                            matchedServiceExpiredCertificate
                                                    .a_4()));
            trustConfig
                    .setTenthValue(
                            matchedServiceExpiredCertificate
                                    .getInfo()
                                    .getSubject()
                                    .g());
            trustConfig.setThirdValue(
                    service_info
                            .getStatus().getValue());
            trustConfig.setFourthValue(
                    service_info
                            .getStatusStartingTime().getValue());

            // Only the first additional entry is copied, into the seventh and eighth values.
            if (service_info.getAdditionalEntries() != null && service_info.getAdditionalEntries()
                    .getEntries()
                    .get(
                            0) != null) {
                trustConfig
                        .setSeventhValue(
                                ((AdditionalEntry) service_info
                                        .getAdditionalEntries()
                                        .getEntries()
                                        .get(
                                                0))
                                        .getName());
                trustConfig
                        .setEighthValue(
                                ((AdditionalEntry) service_info
                                        .getAdditionalEntries()
                                        .getEntries()
                                        .get(
                                                0))
                                        .getValue());
            }

            // The extensions become the config extra that hasQualifier searches.
            trustConfig.setExtra(
                    service_info.getExtensions());

            respTrustInfo
                    .setConfig(
                            trustConfig);

            return respTrustInfo;
        }
        return null;
    }

    /**
     * Returns false for a type without URI; a URI for which fromValue gives null is treated as
     * SvcTypeUnspecified, whose isSupported answer then decides.
     */
    private boolean isServiceTypeSupported(ServiceTypeElement serviceType) {
        String svcTypeStr = serviceType
                .getUri();
        if (svcTypeStr == null) {
            return false;
        }
        svcTypeStr =
                serviceType
                        .getUri();
        return Optional.ofNullable(
                ServiceType.fromValue(
                        svcTypeStr))
                .orElse(
                        ServiceType.SvcTypeUnspecified)
                .isSupported();
    }

    /**
     * Same scan as findServiceInfo, but matches the given certificate itself against service
     * certificates. It requires cert, compares the a_4() bytes exactly, defaults the name to
     * cert's subject rather than its issuer, and ends the service loop at the first current match
     * whatever the service type. Returns null for a null cert or no match.
     */
    public Settings2 findServiceInfoByIssuer(
            TrustStatusList trustList, org.mozilla.jss.pkix.primitive.Name issuerDetails,
            org.mozilla.jss.pkix.cert.Certificate cert, Date documentDate)
            throws Exception {
        if (cert == null) {
            return null;
        }
        // orElse evaluates cert's subject eagerly, which works only because cert is non-null past
        // the check above.
        issuerDetails = Optional.ofNullable(issuerDetails)
                .orElse(cert.getInfo()
                        .getSubject());
        documentDate = Optional.ofNullable(documentDate)
                .orElse(new Date());

        ArrayList<Record> serviceProviders =
                trustList.getProviderList().getProviders();

        int foundServiceProviderIx = -1;
        int foundServiceIx = -1;
        int serviceHistoryServiceIx = -1;
        boolean foundMatchesCurrentHistoryEntryedValid = false;

        String matchedServiceIssuerName = null;

        for (int serviceProviderIx = 0; serviceProviderIx < serviceProviders
                .size(); ++serviceProviderIx) {
            ArrayList<Service> services =
                    serviceProviders
                            .get(
                                    serviceProviderIx)
                            .getServices()
                            .getItems();

            for (int serviceIx = 0; serviceIx < services.size(); ++serviceIx) {
                Service service =
                        services
                                .get(
                                        serviceIx);

                boolean reference_isExpired = CertificateUtils
                        .parseDate(
                                service
                                        .getCurrentInformation()
                                        .getStatusStartingTime()
                                        .getValue())
                        .before(
                                documentDate);

                // The current identity's single certificate is decoded here, instead of choosing
                // the newest valid one as findServiceInfo does.
                if (reference_isExpired) {
                    // the current status applies, the history is not checked
                    org.mozilla.jss.pkix.cert.Certificate serviceCert =
                            CertificateUtils.decodeCertificate(
                                    service
                                            .getCurrentInformation()
                                            .getDigitalIdentity()
                                            .getCertificate());

                    // check issuerCert
                    if (serviceCert != null && (serviceCert.getInfo().getSubject().g()
                            .equalsIgnoreCase(
                                    issuerDetails
                                            .g())
                            || serviceCert.getInfo().getSubject().e()
                                    .equalsIgnoreCase(
                                            issuerDetails
                                                    .e()))) {
                        // Name equality alone is not enough; the encoded bytes from a_4() must be
                        // identical too.
                        boolean issuerMatches =
                                Arrays.equals(
                                        cert.a_4(),
                                        serviceCert.a_4());

                        if (issuerMatches) {
                            foundServiceProviderIx =
                                    serviceProviderIx;
                            foundServiceIx =
                                    serviceIx;
                            foundMatchesCurrentHistoryEntryedValid =
                                    true;
                            matchedServiceIssuerName =
                                    serviceCert
                                            .getInfo()
                                            .getSubject()
                                            .g();
                            LogDispatcher.log(
                                    strings[8]
                                            + matchedServiceIssuerName);
                            break;
                        }
                        LogDispatcher.log(
                                strings[41]
                                        + matchedServiceIssuerName);
                    }
                    continue;
                }

                // check historical issuerCerts
                ServiceHistory info =
                        service
                                .getHistory();

                if (info == null) {
                    continue;
                }
                ArrayList<HistoryEntry> statuses =
                        info.getEntries();

                // Same rule as in findServiceInfo: only entries that started before the document
                // date and are not earlier than the latest such entry seen so far are compared.
                Date maxExpiredDate = null;

                for (int serviceHistoryIx =
                        0; serviceHistoryIx < statuses
                                .size(); ++serviceHistoryIx) {
                    Date statusHistDate =
                            CertificateUtils
                                    .parseDate(
                                            statuses.get(
                                                    serviceHistoryIx)
                                                    .getStatusStartingTime()
                                                    .getValue());

                    boolean isExpiredServiceHistoryIx =
                            statusHistDate
                                    .before(
                                            documentDate);

                    if (!isExpiredServiceHistoryIx) {
                        continue;
                    }

                    // only the latest history entry so far is considered
                    if (maxExpiredDate == null) {
                        maxExpiredDate =
                                statusHistDate;
                    }
                    if (statusHistDate.before(
                            maxExpiredDate)) {
                        continue;
                    }
                    maxExpiredDate =
                            statusHistDate;

                    if (statuses
                            .get(
                                    serviceHistoryIx)
                            .getDigitalIdentity() == null) {
                        continue;
                    }

                    org.mozilla.jss.pkix.cert.Certificate tempCert =
                            CertificateUtils
                                    .decodeCertificate(
                                            statuses.get(
                                                    serviceHistoryIx)
                                                    .getDigitalIdentity().getCertificate());
                    // Unlike findServiceInfo there is no fallback to the current identity when the
                    // entry's certificate cannot be decoded.
                    if (tempCert == null) {
                        continue;
                    }

                    // check issuerCert
                    if (!(tempCert.getInfo()
                            .getSubject().g().equalsIgnoreCase(
                                    issuerDetails
                                            .g())
                            || tempCert.getInfo().getSubject().e()
                                    .equalsIgnoreCase(
                                            issuerDetails
                                                    .e()))) {
                        continue;
                    }

                    boolean issuerMatches =
                            Arrays.equals(
                                    cert.a_4(),
                                    tempCert.a_4());

                    if (issuerMatches) {
                        foundServiceProviderIx =
                                serviceProviderIx;
                        foundServiceIx =
                                serviceIx;
                        foundMatchesCurrentHistoryEntryedValid =
                                false;
                        // A history match records the subject's e() text while a current match
                        // records g(), and the result's tenth value follows this choice.
                        matchedServiceIssuerName =
                                tempCert.getInfo()
                                        .getSubject().e();
                        serviceHistoryServiceIx =
                                serviceHistoryIx;
                        LogDispatcher.log(
                                strings[42]
                                        + matchedServiceIssuerName);
                        // Leaves only the history loop; later services of this provider are still
                        // scanned.
                        break;
                    }
                    LogDispatcher.log(
                            strings[4]
                                    + matchedServiceIssuerName);
                }
            }
            if (matchedServiceIssuerName != null) {
                break;
            }
        }

        if (foundServiceProviderIx == -1) {
            return null;
        }
        if (foundServiceIx != -1) {

            Record serviceProvider =
                    serviceProviders.get(
                            foundServiceProviderIx);
            Service service = (Service) serviceProvider
                    .getServices().getItems()
                    .get(
                            foundServiceIx);

            Settings2 respTrustInfo =
                    new Settings2();
            SigningConfig trustConfig =
                    new SigningConfig();

            HashMap<String, String> data =
                    serviceProvider
                            .getInformation().getNames().getValues();
            // The provider name is read under strings[35], the other provider fields under
            // strings[13].
            respTrustInfo.setFirst(
                    data.get(
                            strings[35]));
            respTrustInfo.setSecond(
                    (String) serviceProvider
                            .getInformation().getTradeNames().getValues().get(
                                    strings[13]));
            respTrustInfo.setThird(
                    (String) serviceProvider
                            .getInformation().getInformationUris().getValues().get(
                                    strings[13]));

            ServiceInformation service_info = null;
            if (foundMatchesCurrentHistoryEntryedValid) {
                service_info = service
                        .getCurrentInformation();
            } else {
                service_info = (ServiceInformation) service
                        .getHistory().getEntries().get(
                                serviceHistoryServiceIx);

                trustConfig.setFlag(
                        true);
            }

            trustConfig
                    .setFirstValue(
                            (String) service_info
                                    .getServiceNames().getValues().get(
                                            strings[13]));
            trustConfig
                    .setSecondValue(
                            service_info
                                    .getServiceType().getUri());
            // The ninth value here is the stored encoded certificate value of the chosen record's
            // digital identity, taken as is rather than re-encoded from a_4().
            trustConfig
                    .setNinthValue(
                            service_info
                                    .getDigitalIdentity().getCertificate().getValue());
            trustConfig
                    .setTenthValue(
                            matchedServiceIssuerName);
            trustConfig.setThirdValue(
                    service_info
                            .getStatus().getValue());
            trustConfig.setFourthValue(
                    service_info
                            .getStatusStartingTime().getValue());

            if (service_info.getAdditionalEntries() != null && service_info.getAdditionalEntries()
                    .getEntries()
                    .get(
                            0) != null) {
                trustConfig
                        .setSeventhValue(
                                ((AdditionalEntry) service_info
                                        .getAdditionalEntries()
                                        .getEntries()
                                        .get(
                                                0))
                                        .getName());
                trustConfig
                        .setEighthValue(
                                ((AdditionalEntry) service_info
                                        .getAdditionalEntries()
                                        .getEntries()
                                        .get(
                                                0))
                                        .getValue());
            }

            trustConfig.setExtra(
                    service_info.getExtensions());

            respTrustInfo
                    .setConfig(
                            trustConfig);

            return respTrustInfo;
        }
        return null;
    }

    /**
     * Copies scheme header fields into a SevenValues: sequence number, issue date, first
     * description, first next-update entry, operator name under strings[13] and territory. The
     * next-update list must be non-empty, since element 0 is read unconditionally.
     */
    public SevenValues buildTrustInfo(TrustStatusList trustListDocument) {
        SevenValues trustInfo = new SevenValues();
        SchemeInformation authInfo =
                trustListDocument
                        .getSchemeInformation();

        trustInfo.setFirstValue(
                authInfo.getSequenceNumber().getValue());
        trustInfo.setFifthValue(
                authInfo.getIssueDate());

        // The description is optional; an empty list leaves the second value unset.
        if (authInfo.getDescriptions().size() > 0) {
            trustInfo.setSecondValue(
                    (String) authInfo.getDescriptions().get(
                            0));
        }

        trustInfo.setSixthValue(
                (String) authInfo.getNextUpdates().get(0));
        trustInfo.setSeventhValue(
                (String) authInfo.getOperatorNames().getValues().get(
                        strings[13]));
        trustInfo.setThirdValue(
                authInfo.getTerritory());
        // When XmlNodeBase has no context, Settings2 receives a fresh four-slot XmlNodeBase array
        // whose slots start null.
        if (XmlNodeBase.getContext() == null) {
            Settings2.setProviders(new XmlNodeBase[4]);
        }
        return trustInfo;
    }

    /**
     * Decides qualified status from the config's type URI and status, and a not-qualified
     * qualifier overrides every rule below. Example: a CAQC service with status Granted qualifies
     * when forSeal is true, or when forSeal is false but a QC statement qualifier is present; with
     * neither it does not. A null type or status from fromValue matches no branch and gives false.
     */
    public boolean isQualifiedService(
            Settings2 trustInfo, boolean forSeal) {
        ServiceType serviceType = ServiceType.fromValue(
                trustInfo.getConfig().getSecondValue());
        ServiceStatus servstat = ServiceStatus.fromValue(
                trustInfo.getConfig().getThirdValue());

        if (hasQualifier(trustInfo,
                Qualifier.qualifierNotQualified)) {
            return false;
        }

        // With forSeal true the QC statement qualifier is not required.
        if (serviceType == ServiceType.SvcTypeCAQC) {
            // CA QC
            if (forSeal || (hasQualifier(trustInfo, Qualifier.qualifierQCStatement))) {
                if (servstat == ServiceStatus.Granted) {
                    return true;
                }
            }
        }

        // A national root service qualifies only with RecognisedAtNationalLevel, regardless of
        // qualifiers or forSeal.
        if (serviceType == ServiceType.SvcTypeNationalRootQC) {
            if (servstat == ServiceStatus.RecognisedAtNationalLevel) {
                return true;
            }
        }

        // CRL, OCSP and timestamp services need only the Granted status.
        if ((serviceType == ServiceType.SvcTypeCRLQC)
                || (serviceType == ServiceType.SvcTypeOCSPQC) || (serviceType == ServiceType.SvcTypeTSAQTST)) {
            if (servstat == ServiceStatus.Granted) {
                return true;
            }
        }

        return false;
    }

    /**
     * Searches every extension entry's qualification elements and returns true on the first
     * element carrying the qualifier; a missing extension list, entry list or qualification list
     * counts as no match.
     */
    public boolean hasQualifier(Settings2 trustInfo,
            Qualifier qualifier) {
        ExtensionList qualifierExtensions =
                trustInfo.getConfig().getExtra();

        if (qualifierExtensions == null) {
            return false;
        }

        ArrayList<ExtensionEntry> qualifierExtensionEntries =
                trustInfo.getConfig().getExtra().getEntries();

        if (qualifierExtensionEntries == null) {
            return false;
        }
        for (ExtensionEntry qualifierEntry : qualifierExtensionEntries) {

            QualificationList lea =
                    qualifierEntry.getQualifications();

            if (lea == null) {
                continue;
            }
            for (Item2 item : qualifierEntry
                    .getQualifications().getElements()) {
                if (matchesQualifier(qualifier, item)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Each qualifier URI is mapped through Qualifier.fromValue and compared by identity; a null
     * item or an item without a qualifier list does not match.
     */
    private static boolean matchesQualifier(
            Qualifier qualifier,
            Item2 id) {
        if (id == null) {
            return false;
        }
        QualifierList lea =
                id
                        .getQualifiers();

        if (lea == null) {
            return false;
        }
        for (QualifierItem la : id
                .getQualifiers()
                .getItems()) {
            if (Qualifier.fromValue(
                    la.getUri()) == qualifier) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up a pointer of the main list, loading that list first if needed. For each pointer the
     * text element supplies the name and the footer the type; when several elements carry them,
     * the last one wins. The first pointer that passes both tests below is returned. A load
     * failure prints the stack trace and returns null.
     */
    public static TslPointer findProviderByName(
            String providerName) {
        providerName =
                normalizeType(
                        providerName);
        ArrayList<TslPointer> providers = null;
        try {
            providers =
                    getTrustList()
                            .getSchemeInformation().getPointers();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        if (providers == null) {
            return null;
        }

        for (TslPointer provider : providers) {
            String prvName =
                    "";
            String prvType =
                    "";

            for (RecordElement element : (ArrayList<RecordElement>) provider.getAdditionalInformation()) {

                if (element.getTextElement() != null) {
                    prvName =
                            element.getTextElement().getText();
                }

                if (element.getFooter() != null) {
                    prvType =
                            element.getFooter().getText();
                }
            }

            // indexOf must be above zero, so a name lacking strings[37] or beginning with it is
            // rejected; only a later occurrence counts. The footer must equal the normalized name,
            // ignoring case.
            if (prvName.indexOf(
                    strings[37]) > 0 && prvType
                            .equalsIgnoreCase(
                                    providerName)) {
                return provider;
            }
        }
        return null;
    }

    /**
     * Resolves the pointer, collects its certificate hashes, and returns the cached list if one
     * exists under the upper-cased name. Otherwise it downloads, verifies with a new LocalStore,
     * checks the signer hash, parses, and caches only a list that isTrustListCurrent accepts. A
     * missing pointer, failed signature, unknown signer or stale list all end in the same
     * EngineException.
     */
    private TrustStatusList loadTrustList(
            String tslName) throws Exception {
        TslPointer provider =
                findProviderByName(
                        tslName);
        if (provider == null) {
            throw new EngineException(
                    strings[9]);
        }
        String tslUrl =
                provider
                        .getLocation();
        Iterator<DigitalIdentity> serviceProviders =
                provider
                        .getDigitalIdentities().iterator();
        // These hashes are scoped to this pointer: the list is accepted only when signed by a
        // certificate its own pointer names, not by any entry of signerCertificates.
        Set<String> knownCertificates = new HashSet<>();

        while (serviceProviders.hasNext()) {
            EncodedCertificate x509Cert =
                    serviceProviders
                            .next()
                            .getCertificate();

            // Identities without a certificate add nothing; if none of a pointer's identities has
            // one, the set stays empty and no list can be accepted for it.
            if (x509Cert == null) {
                continue;
            }

            String certHash =
                    CertificateUtils.hashEncodedCertificate(
                            x509Cert);
            knownCertificates
                    .add(
                            certHash);
        }
        LogDispatcher.log(
                MessageFormat
                        .format(
                                MessageManager
                                        .getMessage(
                                                strings[26]),
                                tslName,
                                strings[3],
                                tslUrl));

        // The cache is checked only after the pointer lookup, so a name without a pointer fails
        // even when a cached entry exists.
        TrustStatusList trustList =
                (TrustStatusList) cache
                        .get(
                                tslName
                                        .toUpperCase());
        if (trustList != null) {
            return trustList;
        }

        byte[] sch_ver = DataReader
                .readData(
                        new URI(
                                tslUrl));

        String logMsg =
                MessageFormat.format(
                        MessageManager
                                .getMessage(
                                        strings[32]),
                        tslUrl);
        LogDispatcher.log(
                logMsg);

        VerifyingResultWrapper result =
                CertificateUtils
                        .verifySignature(sch_ver,
                                new LocalStore());

        // A non-zero result logs the failure message and falls through to the throw.
        if (result.getResult() == 0) {
            String signerHash =
                    CertificateUtils.hashCertificate(
                            result
                                    .getSigningCertificate());

            // Parsing happens only after the signature and signer checks, unlike refreshTrustList,
            // which parses first.
            if (knownCertificates.contains(signerHash)) {

                trustList =
                        parseTrustList(
                                sch_ver);
                if (isTrustListCurrent(
                        trustList)) {
                    cache.put(
                            tslName
                                    .toUpperCase(),
                            trustList);
                    return trustList;
                }
            }
        } else {
            logMsg =
                    MessageFormat
                            .format(
                                    MessageManager.getMessage(
                                            strings[43]),
                                    result.getFailureMessage());
            LogDispatcher.log(
                    logMsg);
        }

        throw new EngineException(
                strings[9]);
    }

    /**
     * Rejects a list whose issue date lies after now, accepts one without a next-update entry, and
     * otherwise requires the first next-update time not to have passed. Example: issued three days
     * ago with next update in two days gives true; next update yesterday gives false; a next
     * update equal to now still gives true. A parse failure prints the stack trace and gives
     * false.
     */
    private boolean isTrustListCurrent(
            TrustStatusList trustListDocument) {
        SchemeInformation authInfo =
                trustListDocument
                        .getSchemeInformation();

        try {
            Date currentDate = new Date();
            Date nextRefreshDate = DateUtils
                    .parseDate(
                            authInfo.getIssueDate());
            Date trustListDate = null;
            ArrayList<String> histTslList =
                    authInfo
                            .getNextUpdates();

            if (histTslList != null && !histTslList
                    .isEmpty()) {
                trustListDate = DateUtils.parseDate(
                        histTslList
                                .get(
                                        0));
            }

            if (nextRefreshDate.after(currentDate)) {
                return false;
            }

            if (trustListDate == null) {
                return true;
            }

            return !trustListDate.before(
                    currentDate);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Walks the main list's pointers and calls loadTrustList for each one whose text element
     * passes the check below, passing the footer text as the name. The results are discarded, so
     * the effect is to fill the cache. The footer is the field findProviderByName compares after
     * normalizeType, which lets each pointer be found again by that name.
     */
    public void loadReferencedLists()
            throws Exception {
        TrustStatusList trustList =
                getTrustList();

        ArrayList<TslPointer> providers =
                trustList
                        .getSchemeInformation().getPointers();
        for (TslPointer provider : providers) {
            String tslUrl =
                    "";
            String tslName =
                    "";

            for (RecordElement element : (ArrayList<RecordElement>) provider.getAdditionalInformation()) {
                if (element.getFooter() != null) {
                    tslName =
                            element
                                    .getFooter().getText();
                }
                if (element.getTextElement() != null) {
                    tslUrl =
                            element
                                    .getTextElement().getText();
                }
            }

            // indexOf above zero means strings[48] must appear after the first character of the
            // text.
            if (tslUrl.indexOf(
                    strings[48]) > 0) {
                try {
                    // Goes through the shared instance, which exists once getTrustList has
                    // returned. A transport failure is printed and skipped, but any other
                    // exception, such as a rejected list, ends the walk.
                    instance
                            .loadTrustList(
                                    tslName);
                } catch (TransportException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Decodes the raw bytes with XMLDecoder, parses the result into a document and builds the list
     * model from it.
     */
    private static TrustStatusList parseTrustList(
            byte[] data)
            throws Exception {
        return TrustStatusList.parse(
                XmlUtils
                        .parseDocumentQuietly(
                                new XMLDecoder()
                                        .decode(
                                                data)));
    }

    /**
     * Returns the first pointer with a footer whose text equals strings[5] ignoring case, or null
     * when none does; pointers without additional information are skipped.
     */
    private static TslPointer findProvider(
            TrustStatusList trustList) {
        TslPointer provider = null;

        List<TslPointer> providerList =
                trustList.getSchemeInformation()
                        .getPointers();

        for (TslPointer p : providerList) {
            ArrayList<RecordElement> ik = p.getAdditionalInformation();

            if (ik == null) {
                continue;
            }

            for (RecordElement element : (ArrayList<RecordElement>) p.getAdditionalInformation()) {
                Footer n = element.getFooter();

                if (n == null) {
                    continue;
                }

                if (n.getText().equalsIgnoreCase(
                        strings[5])) {
                    return p;
                }
            }
        }
        return provider;
    }

    /**
     * Loads the main list on first use, with the stored store or a new one if none was set.
     * refreshTrustList either assigns trustList or throws, so a normal return yields a non-null
     * list.
     */
    private static TrustStatusList getTrustList() throws Exception {
        if (trustList == null) {
            if (localStore == null) {
                getInstance(new LocalStore()).refreshTrustList();
            } else {
                getInstance(localStore).refreshTrustList();
            }
        }
        return trustList;
    }

    /**
     * Ensures an instance exists and reads the version from the main list; the new LocalStore
     * passed here replaces the shared store through create.
     */
    public static String getSchemeVersion()
            throws Exception {
        getInstance(new LocalStore());
        return trustList
                .getSchemeInformation()
                .getVersion();
    }

    /**
     * Table of text constants used as message keys, log text, map keys, URL markers and initial
     * signer set entries; filled once in the static initializer.
     */
    private static final String[] strings;

    // decodes the string table and initializes the static state
    static {
        // Holds 49 entries; count fills them in order across both passes of the loop.
        String[] decoded =
                new String[49];
        int count =
                0;
        String packed =
                "";
        int packedLength =
                packed.length();
        // Packed text is a run of length-prefixed chunks: the first chunk's length comes from this
        // initial value, and each later length is the character right after the previous chunk.
        char chunkLength =
                '%';
        // Starts at -1 so the increment at the top of the loop lands on index 0 for the first
        // chunk and just past the length character for each later one.
        int position =
                -1;
        int salt =
                122;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars =
                    packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                // Each character is XORed with salt combined with one of seven keys chosen by its
                // index within the chunk, so the key pattern restarts with every chunk.
                switch (index % 7) {
                    case 0 :
                        key = 49;
                        break;
                    case 1 :
                        key = 34;
                        break;
                    case 2 :
                        key = 55;
                        break;
                    case 3 :
                        key = 101;
                        break;
                    case 4 :
                        key = 60;
                        break;
                    case 5 :
                        key = 108;
                        break;
                    default :
                        key = 6;
                        break;
                }
                chars[index] =
                        (char) (chars[index] ^ (salt ^ key));
                index++;
            } while (index < chars.length);

            decoded[count++] =
                    new String(chars).intern();
            // Moves onto the next length character; while that position lies inside the packed
            // text, another chunk follows.
            position += chunkLength;
            if (position < packedLength) {
                chunkLength =
                        packed.charAt(
                                position);
                continue;
            }
            // After the first pass the loop switches to a second packed text with its own first
            // length and salt and sets lastBlock, so the end of the second pass stops the loop.
            if (lastBlock) {
                break;
            }
            packed =
                    "";
            packedLength =
                    packed.length();
            chunkLength =
                    ',';
            position =
                    -1;
            salt =
                    92;
            lastBlock = true;
        }

        strings =
                decoded;

        // Seeded with thirteen table entries; refreshTrustList tests membership with
        // hashCertificate results, so these entries must be in that same form.
        signerCertificates =
                new HashSet<>();

        signerCertificates.add(strings[46]);

        signerCertificates.add(strings[47]);

        signerCertificates.add(strings[29]);

        signerCertificates.add(strings[39]);

        signerCertificates.add(strings[38]);

        signerCertificates.add(strings[14]);

        signerCertificates.add(strings[23]);

        signerCertificates.add(strings[19]);

        signerCertificates.add(strings[12]);

        signerCertificates.add(strings[11]);

        signerCertificates.add(strings[6]);

        signerCertificates.add(strings[18]);

        signerCertificates.add(strings[24]);

        // The main list, store and instance start unset until getInstance or getTrustList runs.
        localStore = null;

        trustList = null;

        // 6 * 3600 * 1000L works out to 21,600,000, the number of milliseconds in six hours; the
        // long literal makes the last multiplication long arithmetic.
        cache = new SimpleCache(100, 6 * 3600 * 1000L);

        instance = null;
    }
}
