/*
 * Loads a root trust status list from a fixed address, checks its signature against a built-in set
 * of trusted signer key ids, and then fetches, verifies and caches per-territory trust lists on
 * demand. getInstance builds the singleton and runs loadTrustList once, and currentTrustList
 * reloads the root list lazily whenever it is still null. trustListForCertificate,
 * trustListForTerritory and refresh all go through fetchTrustList, which finds the territory's
 * pointer with findProvider, accepts a downloaded list only if its signer's key id is among ids
 * taken from that pointer's identities and isValid passes, and stores it in the shared static
 * cache. findSignerInfo and findSignerInfoFallback walk a list's providers, services and service
 * history to build an Entry for the service whose certificate matches a principal at a date, and
 * isQualifiedService classifies such an Entry.
 */
package pl.com.galmelix.trust;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.SimpleCache;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.algorithm.X509Data;
import pl.com.galmelix.xml.tsl.AdditionalInformation;
import pl.com.galmelix.xml.tsl.DigitalIdentity;
import pl.com.galmelix.xml.tsl.ProviderEntry;
import pl.com.galmelix.xml.tsl.SchemeInformation;
import pl.com.galmelix.xml.tsl.SchemeTerritory;
import pl.com.galmelix.xml.tsl.ServiceHistory;
import pl.com.galmelix.xml.tsl.ServiceHistoryInstance;
import pl.com.galmelix.xml.tsl.ServiceInformation;
import pl.com.galmelix.xml.tsl.SupplyPoint;
import pl.com.galmelix.xml.tsl.TrustService;
import pl.com.galmelix.xml.tsl.TrustServiceProvider;
import pl.com.galmelix.xml.tsl.TrustStatusList;

/**
 * TrustListManager is responsible for retrieving trust lists and allow other
 * modules to read from them
 *
 */
public class TrustListManager {

    /**
     * Key ids of accepted list signers. The static initializer seeds it with eight table entries,
     * and loadTrustList adds the certificate ids of every referenced list that is itself signed by
     * an id already here, so the root list can also be accepted through ids added during the same
     * load.
     */
    private static List<String> trustedSigners;

    /**
     * Store passed to CertificateUtils.verify in loadTrustList; each getInstance call overwrites
     * it, and currentTrustList supplies a new LocalStore when it is null. fetchTrustList verifies
     * with its own fresh LocalStore and does not use this field.
     */
    private static LocalStore localStore;

    /**
     * Possibly null, currentTrustList() loads it when needed
     */
    private static TrustStatusList trustList;

    /**
     * Key used to pick values out of the per-language maps (scheme URIs, provider names, scheme
     * name); set once in the static initializer.
     */
    private static String countryKey;

    /**
     * Verified territory lists keyed by the upper-cased territory code passed to fetchTrustList;
     * only lists that passed signer and validity checks are put here.
     */
    static SimpleCache cache;

    private static TrustListManager instance;

    /**
     * Every call replaces localStore, even when the singleton already exists, so later loads
     * verify against the most recent store. Only the first call constructs and loads; because
     * instance is assigned before loadTrustList runs, a failed load leaves a non-null instance
     * whose trustList is still null, and currentTrustList then retries the load.
     */
    public static TrustListManager getInstance(LocalStore store) throws Exception {
        String s[] = strings;
        localStore = store;
        if (instance == null) {
            instance = new TrustListManager();
            instance.loadTrustList();
            Log.log(s[30]);
        }

        return instance;
    }

    /**
     * Downloads and parses the root list first so its referenced URIs can be read, processes those
     * URIs to grow trustedSigners, and only then verifies the root list itself. trustList is
     * published only when that final verification succeeds and the signer is trusted; otherwise an
     * EngineException is thrown and trustList keeps its earlier value.
     */
    private void loadTrustList() throws Exception {
        String s[] = strings;
        Log.log(MessageFormat.format(
                MessageManager.getMessage(s[40]),
                s[44]));

        String url = s[28];
        byte[] data = DataReader.readData(new URI(url));
        // The parsed list is held in a local until its signature has been checked, so an
        // unverified root list is never visible through trustList.
        TrustStatusList tempTrustList = parseTrustList(data);
        // URIs of the lists referenced by the root list
        List<String> schemaIUrf = (List<String>) tempTrustList.getSchemeInformation()
                .getSchemeInformationUri().getUrisByLanguage().get(countryKey);
        VerifyingResultWrapper verificationResult;
        // The URIs are walked from last to first; since trustedSigners grows inside the loop, a
        // list can only be admitted by ids added from lists processed earlier in this reverse
        // order.
        for (int i = schemaIUrf.size() - 1; i >= 0; i--) {
            // URIs matching these prefixes or this exact value are skipped without being
            // downloaded.
            if (schemaIUrf.get(i).startsWith(strings[43])
                    || schemaIUrf.get(i).equalsIgnoreCase(strings[26])) {
                continue;
            } else if (schemaIUrf.get(i).startsWith(strings[24])) {
                continue;
            } else {

                Log.log(
                        MessageFormat.format(
                        MessageManager.getMessage(s[4]),
                        schemaIUrf.get(i)));

                // The download sits outside the try block, so a read failure here aborts the whole
                // load rather than skipping this one URI.
                byte[] listData = DataReader.readData(new URI((schemaIUrf.get(i))));
                try {
                    verificationResult = CertificateUtils.verify(listData, localStore);
                    // Zero is the only verification result treated as success throughout this
                    // class.
                    if (verificationResult.getResult() == 0) {

                        String signerId = CertificateUtils.keyId(verificationResult.getSigningCertificate());
                        // Only a referenced list signed by an already trusted key contributes ids,
                        // so trust always extends outward from the eight built-in entries.
                        if (trustedSigners.contains(signerId)) {
                            ProviderEntry pe = findEntry(parseTrustList(listData));
                            trustedSigners.addAll(CertificateUtils.extractCertIds(pe));
                        }
                    } else {
                        Log.log(
                                MessageFormat.format(
                                MessageManager.getMessage(s[13]),
                                schemaIUrf.get(i)));
                        // This exception is thrown inside the try and caught at once by the empty
                        // handler, so a failed verification only produces the log line and the
                        // list is skipped.
                        throw new EngineException(s[38]);
                    }
                } catch (Exception ex) {
                    // a list that fails verification is skipped
                }
            }

        }


        // The root list is verified after the loop so that ids collected from the referenced lists
        // also count when its signer is checked.
        verificationResult = CertificateUtils.verify(data, localStore);
        if (verificationResult.getResult() == 0) {

            String signerId = CertificateUtils.keyId(verificationResult.getSigningCertificate());
            if (trustedSigners.contains(signerId)) {
                trustList = tempTrustList;
            } else {
                Log.log(MessageFormat.format(
                        MessageManager.getMessage(s[17]),
                        s[28]));
                throw new EngineException(strings[0]);
            }

        } else {

            Log.log(MessageFormat.format(
                    MessageManager.getMessage(s[17]),
                    s[28]));
            throw new EngineException(strings[0]);
        }

    }

    /**
     * Uses the value of the issuer's n() as the lookup key for fetchTrustList and the value of its
     * g() only in the failure log. It returns null when the key is null, when no list was
     * accepted, or when any exception occurs.
     */
    public TrustStatusList trustListForCertificate(org.mozilla.jss.pkix.cert.Certificate aCert) {
        String hostname = null;
        String thumb = "";
        try {
            thumb = aCert.getInfo().getIssuer().g();
            hostname = aCert.getInfo().getIssuer().n();

            if (hostname == null) {
                return null;
            }

            TrustStatusList r = fetchTrustList(hostname);
            if (r == null) {
                return null;
            }
            return r;

        } catch (Exception ex) {

            Log.log(strings[41] + hostname + strings[25] + thumb);
            return null;
        }
    }

    /**
     * Looks up the list for a territory code through fetchTrustList; a null code, a rejected list
     * or any exception yields null, and an exception is also printed and logged.
     */
    public TrustStatusList trustListForTerritory(String territoryCode) {

        try {
            if (territoryCode == null) {
                return null;
            }

            TrustStatusList r = fetchTrustList(territoryCode);
            if (r == null) {
                return null;
            }
            return r;

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.log(strings[31] + territoryCode);
            return null;
        }

    }

    /**
     * Replaces two specific codes with their table counterparts and returns any other code
     * unchanged; orig must not be null. Only findProvider uses it, while fetchTrustList caches
     * under the raw code upper-cased, so both spellings of a mapped code share one pointer but get
     * separate cache entries.
     */
    private static String normalizeTerritory(String orig) {
        String reg = null;
        if (orig.equals(strings[3])) {
            reg = strings[33];
        } else if (orig.equals(strings[36])) {
            reg = strings[11];
        } else {
            reg = orig;
        }
        return reg;
    }

    /**
     * Searches providers in list order for a service certificate whose subject matches principal
     * (by g() or by e(), ignoring case) at certDate. When signingCert is given it must be signed
     * by that service certificate according to RevocationChecker.isSignedBy. principal defaults to
     * the issuer of signingCert, so one of the two must be non-null; certDate defaults to now.
     * Returns null when nothing matches.
     */
    public Entry findSignerInfo(TrustStatusList trustList,
            org.mozilla.jss.pkix.primitive.Name principal,
            org.mozilla.jss.pkix.cert.Certificate signingCert,
            Date certDate) throws Exception {

        String s[] = strings;
        if (principal == null) {
            principal = signingCert.getInfo().getIssuer();
        }

        if (certDate == null) {
            certDate = new Date();
        }

        // Logging failures are swallowed so that a name or date that cannot be formatted does not
        // stop the search.
        try {
            Log.log(
                    MessageFormat.format(
                    MessageManager.getMessage(s[32]),
                    principal.e(),
                    certDate.toGMTString()));
        } catch (Exception ex) {
        }

        List<TrustServiceProvider> trustServiceList = trustList.getProviderList().getProviders();
        int certIdx = -1;
        int caIdx = -1;
        int credIdx = -1;

        org.mozilla.jss.pkix.cert.Certificate leafCert = null;
        boolean ca = false;
        search:
        for (int certProviderIdx = 0; certProviderIdx < trustServiceList.size(); certProviderIdx++) {
            TrustServiceProvider certProvider = trustServiceList.get(certProviderIdx);
            List<TrustService> serviceList = certProvider.getTspServices().getServices();

            for (int serviceIdx = 0; serviceIdx < serviceList.size(); serviceIdx++) {
                // service information
                TrustService service = serviceList.get(serviceIdx);
                Date serviceStatusStarting = CertificateUtils.toDate(
                        service.getServiceInformation().getStatusStartingTime().getValue());

                // before() is strict: a status that starts exactly at certDate is not treated as
                // current, and the service history is searched instead.
                boolean isActiveRootStr = serviceStatusStarting.before(certDate);

                // the current status already applied at the given date, so only the current certificate is checked
                if (isActiveRootStr) {
                    org.mozilla.jss.pkix.cert.Certificate serviceIdentCert = null;
                    // The current certificate is picked from the service's certificate list by
                    // CertificateUtils.findCertificate using certDate, not parsed from a single
                    // X509 element as in findSignerInfoFallback.
                    if (service.getServiceInformation().getDigitalIdentity().getCertificates() != null) {
                        serviceIdentCert = CertificateUtils.findCertificate(
                                service.getServiceInformation().getDigitalIdentity().getCertificates(), certDate);
                    }

                    if (serviceIdentCert != null
                            && (serviceIdentCert.getInfo().getSubject().g().equalsIgnoreCase(principal.g())
                            || serviceIdentCert.getInfo().getSubject().e().equalsIgnoreCase(principal.e()))) {
                        // A match on the current certificate ends the whole search through the
                        // labelled break, and ca marks that the entry is built from the current
                        // service information.
                        if (signingCert != null && RevocationChecker.isSignedBy(signingCert, serviceIdentCert)) {
                            certIdx = certProviderIdx;
                            caIdx = serviceIdx;
                            ca = true;
                            leafCert = serviceIdentCert;
                            Log.log(s[34] + serviceIdentCert.getInfo().getSubject().g());
                            break search;
                        }
                        if (signingCert == null) {
                            certIdx = certProviderIdx;
                            caIdx = serviceIdx;
                            ca = true;
                            leafCert = serviceIdentCert;
                            Log.log(s[39] + serviceIdentCert.getInfo().getSubject().g());
                            break search;
                        }
                        // The name matched but the signature did not, so the search moves on to
                        // the next service.
                        Log.log(s[14] + serviceIdentCert.getInfo().getSubject().g());
                    }
                    // Whenever the current status already applied at certDate, the history is
                    // never consulted for this service, whether or not its certificate matched.
                    continue;
                }

                // otherwise the status valid at the given date is looked up in the service history
                ServiceHistory serviceIdentProtocols = service.getServiceHistory();
                if (serviceIdentProtocols == null) {
                    continue;
                }
                List<ServiceHistoryInstance> serviceHistory = serviceIdentProtocols.getHistoryInstances();
                Date lastServiceStatusStarting = null;

                for (int historyPos = 0; historyPos < serviceHistory.size(); historyPos++) {
                    Date serviceStatusStartingLocal = CertificateUtils.toDate(
                            serviceHistory.get(historyPos).getStatusStartingTime().getValue());
                    // Only history instances whose status started strictly before certDate are
                    // candidates.
                    if (!serviceStatusStartingLocal.before(certDate)) {
                        continue;
                    }

                    // lastServiceStatusStarting holds the latest start accepted so far, and an
                    // instance older than it is skipped. For example, with candidate starts Jan,
                    // Mar, Feb in that order, Jan is examined, then Mar, and Feb is skipped
                    // because it is before Mar.
                    if (lastServiceStatusStarting == null) {
                        lastServiceStatusStarting = serviceStatusStartingLocal;
                    }
                    if (serviceStatusStartingLocal.before(lastServiceStatusStarting)) {
                        continue;
                    }
                    lastServiceStatusStarting = serviceStatusStartingLocal;

                    ServiceHistoryInstance historyItem = serviceHistory.get(historyPos);
                    if (historyItem.getDigitalIdentity() == null) {
                        continue;
                    }

                    org.mozilla.jss.pkix.cert.Certificate historyItemDecodedCert = CertificateUtils.parseCertificate(
                            serviceHistory.get(historyPos).getDigitalIdentity().getX509Certificate());

                    // fall back to the current certificates of the service
                    if (historyItemDecodedCert == null
                            && service.getServiceInformation().getDigitalIdentity().getX509Certificate() != null) {
                        historyItemDecodedCert = CertificateUtils.findCertificate(
                                service.getServiceInformation().getDigitalIdentity().getCertificates(), certDate);
                    }

                    if (historyItemDecodedCert == null) {
                        continue;
                    }

                    if (!historyItemDecodedCert.getInfo().getSubject().g().equalsIgnoreCase(principal.g())
                            && !historyItemDecodedCert.getInfo().getSubject().e().equalsIgnoreCase(principal.e())) {
                        continue;
                    }

                    // A history match only breaks out of the history loop. The remaining services
                    // of the same provider are still searched, a later match replaces this one,
                    // and the provider loop stops at the leafCert check below.
                    if (signingCert != null && RevocationChecker.isSignedBy(signingCert, historyItemDecodedCert)) {
                        certIdx = certProviderIdx;
                        caIdx = serviceIdx;
                        ca = false;
                        leafCert = historyItemDecodedCert;
                        credIdx = historyPos;
                        Log.log(s[16] + historyItemDecodedCert.getInfo().getSubject().g());
                        break;
                    }
                    // Without a signing certificate, ca is set to true and credIdx is not set, so
                    // the entry is built from the service's current information even though
                    // leafCert is the historical certificate.
                    if (signingCert == null) {
                        certIdx = certProviderIdx;
                        caIdx = serviceIdx;
                        ca = true;
                        leafCert = historyItemDecodedCert;
                        Log.log(s[15] + historyItemDecodedCert.getInfo().getSubject().g());
                        break;
                    }
                    Log.log(s[5] + historyItemDecodedCert.getInfo().getSubject().g());
                }
            }

            if (leafCert != null) {
                break;
            }
        }

        // Both indices stay at -1 unless some branch recorded a match.
        if (certIdx == -1 || caIdx == -1) {
            return null;
        }

        TrustServiceProvider certProvider = trustServiceList.get(certIdx);
        TrustService service = (TrustService) certProvider.getTspServices().getServices().get(caIdx);
        Entry entry = new Entry();
        TrustKeyInfo ti = new TrustKeyInfo();
        // Provider names are picked with countryKey, while the service name below uses a different
        // table key.
        entry.setProviderName((String) certProvider.getProviderInformation().getName().getByLanguage().get(countryKey));
        entry.setProviderTradeName((String) certProvider.getProviderInformation().getTradeName().getByLanguage().get(countryKey));
        entry.setProviderInformationUri((String) certProvider.getProviderInformation().getInformationUri().getByLanguage().get(countryKey));
        ServiceInformation historyItem = null;

        // ca selects between the current service information and the matched history instance at
        // credIdx; the history instance is cast to ServiceInformation, and historical flags the
        // entry as coming from history.
        if (ca) {
            historyItem = service.getServiceInformation();
        } else {
            historyItem = (ServiceInformation) service.getServiceHistory().getHistoryInstances().get(credIdx);
            ti.setHistorical(true);
        }

        String svcName = (String) historyItem.getServiceName().getByLanguage().get(s[6]);
        ti.setServiceName(svcName);
        ti.setServiceType(historyItem.getServiceTypeIdentifier().getValue());
        // The certificate is stored as the bytes from leafCert.a_4() converted with binToB64, so
        // it is the certificate chosen by the search rather than the XML text of the list.
        ti.setCertificate(new PublicProvider().binToB64(leafCert.a_4()));
        ti.setCertificateName(leafCert.getInfo().getSubject().g());
        ti.setServiceStatus(historyItem.getServiceStatus().getValue());
        ti.setStatusStartingTime(historyItem.getStatusStartingTime().getValue());

        // Only the first supply point is recorded.
        if (historyItem.getServiceSupplyPoints() != null
                && historyItem.getServiceSupplyPoints().getSupplyPoints().get(0) != null) {

            ti.setSupplyPoint(((SupplyPoint) historyItem.getServiceSupplyPoints().getSupplyPoints().get(0)).getValue());
        }

        ti.setExtensions(historyItem.getServiceInformationExtensions());
        entry.setKeyInfo(ti);

        return entry;

    }

    /**
     * Variant of findSignerInfo that requires signingCert and accepts a service only when the
     * service certificate's a_4() bytes equal those of signingCert, so the signing certificate
     * itself must appear in the list. principal defaults to the subject, not the issuer, of
     * signingCert. Returns null when signingCert is null or nothing matches.
     */
    public Entry findSignerInfoFallback(TrustStatusList trustList,
            org.mozilla.jss.pkix.primitive.Name principal,
            org.mozilla.jss.pkix.cert.Certificate signingCert,
            Date certDate) throws Exception {

        if (signingCert == null) {
            return null;
        }

        if (principal == null) {
            principal = signingCert.getInfo().getSubject();
        }

        if (certDate == null) {
            certDate = new Date();
        }

        List<TrustServiceProvider> trustServiceList = trustList.getProviderList().getProviders();
        int certIdx = -1;
        int caIdx = -1;
        int credIdx = -1;
        String leafCertThumb = null;
        boolean ca = false;
        search:
        for (int certProviderIdx = 0; certProviderIdx < trustServiceList.size(); certProviderIdx++) {
            TrustServiceProvider certProvider = trustServiceList.get(certProviderIdx);
            List<TrustService> serviceList = certProvider.getTspServices().getServices();

            for (int serviceIdx = 0; serviceIdx < serviceList.size(); serviceIdx++) {

                // service information
                TrustService service = serviceList.get(serviceIdx);

                Date serviceStatusStarting = CertificateUtils.toDate(
                        service.getServiceInformation().getStatusStartingTime().getValue());

                boolean isActiveRootStr = serviceStatusStarting.before(certDate);

                // the current status already applied at the given date, so only the current certificate is checked
                if (isActiveRootStr) {
                    // Here the current certificate is parsed from the single X509 element instead
                    // of being chosen from the certificate list by date.
                    org.mozilla.jss.pkix.cert.Certificate serviceIdentCert = CertificateUtils.parseCertificate(
                            service.getServiceInformation().getDigitalIdentity().getX509Certificate());

                    if (serviceIdentCert != null
                            && (serviceIdentCert.getInfo().getSubject().g().equalsIgnoreCase(principal.g())
                            || serviceIdentCert.getInfo().getSubject().e().equalsIgnoreCase(principal.e()))) {

                        if (Arrays.equals(signingCert.a_4(), serviceIdentCert.a_4())) {
                            certIdx = certProviderIdx;
                            caIdx = serviceIdx;
                            ca = true;
                            leafCertThumb = serviceIdentCert.getInfo().getSubject().g();
                            Log.log(strings[48] + leafCertThumb);
                            break search;
                        }
                        Log.log(strings[27] + leafCertThumb);
                    }
                    continue;
                }

                // otherwise the status valid at the given date is looked up in the service history
                ServiceHistory serviceIdentProtocols = service.getServiceHistory();
                if (serviceIdentProtocols == null) {
                    continue;
                }
                List<ServiceHistoryInstance> serviceHistory = serviceIdentProtocols.getHistoryInstances();
                Date lastServiceStatusStarting = null;

                // History candidates are chosen exactly as in findSignerInfo: start strictly
                // before certDate and not older than the latest start accepted so far.
                for (int historyPos = 0; historyPos < serviceHistory.size(); historyPos++) {
                    serviceStatusStarting = CertificateUtils.toDate(
                            serviceHistory.get(historyPos).getStatusStartingTime().getValue());
                    boolean validAtTime = serviceStatusStarting.before(certDate);

                    if (!validAtTime) {
                        continue;
                    }

                    if (lastServiceStatusStarting == null) {
                        lastServiceStatusStarting = serviceStatusStarting;
                    }
                    if (serviceStatusStarting.before(lastServiceStatusStarting)) {
                        continue;
                    }
                    lastServiceStatusStarting = serviceStatusStarting;

                    ServiceHistoryInstance historyItem = serviceHistory.get(historyPos);

                    if (historyItem.getDigitalIdentity() == null) {
                        continue;
                    }

                    org.mozilla.jss.pkix.cert.Certificate historyItemDecodedCert = CertificateUtils.parseCertificate(
                            serviceHistory.get(historyPos).getDigitalIdentity().getX509Certificate());
                    if (historyItemDecodedCert == null) {
                        continue;
                    }

                    if (historyItemDecodedCert.getInfo().getSubject().g().equalsIgnoreCase(principal.g())
                            || historyItemDecodedCert.getInfo().getSubject().e().equalsIgnoreCase(principal.e())) {

                        // On a history match leafCertThumb holds the subject's e() value, whereas
                        // a current match stores g(). The field serves both as the entry's
                        // certificate name and as the flag that stops the provider loop.
                        if (Arrays.equals(signingCert.a_4(), historyItemDecodedCert.a_4())) {
                            certIdx = certProviderIdx;
                            caIdx = serviceIdx;
                            ca = false;
                            leafCertThumb = historyItemDecodedCert.getInfo().getSubject().e();
                            credIdx = historyPos;
                            Log.log(strings[20] + leafCertThumb);
                            break;
                        }
                        Log.log(strings[21] + leafCertThumb);
                    }
                }
            }

            // A non-null leafCertThumb means a history match was found in this provider. The
            // remaining services of the provider were still searched first, and a later match
            // replaces an earlier one.
            if (leafCertThumb != null) {
                break;
            }
        }

        if (certIdx == -1 || caIdx == -1) {
            return null;
        }

        TrustServiceProvider certProvider = trustServiceList.get(certIdx);
        TrustService service = (TrustService) certProvider.getTspServices().getServices().get(caIdx);
        Entry entry = new Entry();
        TrustKeyInfo ti = new TrustKeyInfo();
        entry.setProviderName((String) certProvider.getProviderInformation().getName().getByLanguage().get(countryKey));
        entry.setProviderTradeName((String) certProvider.getProviderInformation().getTradeName().getByLanguage().get(countryKey));
        entry.setProviderInformationUri((String) certProvider.getProviderInformation().getInformationUri().getByLanguage().get(countryKey));
        ServiceInformation historyItem = null;

        if (ca) {
            historyItem = service.getServiceInformation();
        } else {
            historyItem = (ServiceInformation) service.getServiceHistory().getHistoryInstances().get(credIdx);
            ti.setHistorical(true);
        }

        ti.setServiceName((String) historyItem.getServiceName().getByLanguage().get(strings[6]));
        ti.setServiceType(historyItem.getServiceTypeIdentifier().getValue());

        // The certificate is copied as the list's own base64 text from the selected service
        // information or history instance, not re-encoded from the matched certificate.
        ti.setCertificate(historyItem.getDigitalIdentity().getX509Certificate().getBase64Value());
        ti.setCertificateName(leafCertThumb);
        ti.setServiceStatus(historyItem.getServiceStatus().getValue());
        ti.setStatusStartingTime(historyItem.getStatusStartingTime().getValue());

        if (historyItem.getServiceSupplyPoints() != null
                && historyItem.getServiceSupplyPoints().getSupplyPoints().get(0) != null) {

            ti.setSupplyPoint(((SupplyPoint) historyItem.getServiceSupplyPoints().getSupplyPoints().get(0)).getValue());
        }

        ti.setExtensions(historyItem.getServiceInformationExtensions());
        entry.setKeyInfo(ti);

        return entry;

    }

    /**
     * Copies the scheme information's type, issue date, first distribution point (if any), first
     * next-update value, name (picked with countryKey) and sequence number into a TrustListInfo.
     * The next-update list is read at index 0 without a size check, so it must hold at least one
     * value.
     */
    public TrustListInfo buildSummary(TrustStatusList trustList) {

        TrustListInfo info = new TrustListInfo();
        SchemeInformation schemeInfo = trustList.getSchemeInformation();

        info.setTslType(schemeInfo.getTslType().getValue());

        info.setIssueDate(schemeInfo.getListIssueDateTime());

        if (schemeInfo.getDistributionPoints().size() > 0) {
            info.setDistributionPoint((String) schemeInfo.getDistributionPoints().get(0));
        }

        info.setNextUpdate((String) schemeInfo.getNextUpdate().get(0));

        info.setSchemeName((String) schemeInfo.getSchemeName().getByLanguage().get(countryKey));
        info.setSequenceNumber(schemeInfo.getSequenceNumber());
        return info;
    }

    /**
     * Determines whether service is qualified or not. If this method return
     * true, it still does not mean that the data can be trusted. Additional
     * checks might be need to be implemented, for instance checking the
     * validity of the certificate. Service statuses in order to be qualified
     * will be defined as the following:
     * <ul>
     * <li>SvcTypeNationalRootQC is recognised at national level or
     * <li>whatever is SvcTypeCAQC, SvcTypeCRLQC, SvcTypeOCSPQC, SvcTypeTSAQTST is granted
     * </ul>
     *
     */
    public boolean isQualifiedService(Entry e) {

        boolean qualified = false;
        // Codes are mapped with fromCode. For example, a SvcTypeCAQC service with status Granted
        // gives true, while SvcTypeNationalRootQC with Granted gives false because that type
        // requires RecognisedAtNationalLevel; any other type gives false.
        ServiceType st = ServiceType.fromCode(e.getKeyInfo().getServiceType());

        ServiceStatus ss = ServiceStatus.fromCode(e.getKeyInfo().getServiceStatus());

        if (st == ServiceType.SvcTypeNationalRootQC
                && ss == ServiceStatus.RecognisedAtNationalLevel) {
            qualified = true;
        } else if (st == ServiceType.SvcTypeCAQC
                || st == ServiceType.SvcTypeCRLQC
                || st == ServiceType.SvcTypeOCSPQC
                || st == ServiceType.SvcTypeTSAQTST) {

            if (ss == ServiceStatus.Granted) {
                qualified = true;
            }
        }

        return qualified;
    }

    /**
     * Returns the first pointer in the root list whose media type contains the table entry s[2]
     * and whose territory equals the normalized code, ignoring case. It loads the root list
     * through currentTrustList, and any failure there is printed and yields null; territory must
     * not be null.
     */
    public static ProviderEntry findProvider(String territory) {
        String s[] = strings;
        territory = normalizeTerritory(territory);
        List<ProviderEntry> providers = null;
        try {
            providers = currentTrustList().getSchemeInformation().getPointersToOtherTsl();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        if (providers != null) {
            for (int i = 0; i < providers.size(); i++) {
                ProviderEntry entry = providers.get(i);
                String entryUrl = "";
                String territoryCode = "";
                // When an entry has several additional-information items, the last media type and
                // the last territory seen win.
                List<AdditionalInformation> peServices = entry.getAdditionalInformation();
                for (int j = 0; j < peServices.size(); j++) {
                    AdditionalInformation item = peServices.get(j);
                    if (item.getMimeType() != null) {
                        entryUrl = item.getMimeType().getValue();
                    }

                    if (item.getSchemeTerritory() != null) {
                        territoryCode = item.getSchemeTerritory().getValue();
                    }
                }

                // indexOf greater than 0 requires the text to occur after the first character; a
                // media type that begins with it, or lacks it, does not match.
                if (entryUrl.indexOf(s[2]) > 0) {
                    if (territoryCode.equalsIgnoreCase(territory)) {
                        return entry;
                    }
                }
            }

        }
        return null;
    }

    /**
     * Throws EngineException when findProvider finds no pointer; otherwise returns the cached list
     * or downloads one. A downloaded list is accepted only if verification returns zero, the
     * signer's key id is among the subject ids of the pointer's identities, and isValid passes.
     * Rejected lists are not cached, so the next call downloads again. findProvider runs even on a
     * cache hit, so the root list must be loadable and still contain the pointer.
     */
    private TrustStatusList fetchTrustList(String provider) throws Exception {

        ProviderEntry pe = findProvider(provider);
        String s[] = strings;
        TrustStatusList supplierTrustList = null;
        LocalStore localStore = new LocalStore();

        if (pe == null) {
            throw new EngineException(s[10]);
        }

        String trustListPointerUrl = pe.getTslLocation();
        List<DigitalIdentity> entries = pe.getDigitalIdentities();
        List<String> seenSigners = new ArrayList<String>();

        // Identities without an X509 certificate are skipped, and duplicate subject ids are stored
        // once.
        for (DigitalIdentity entry : entries) {

            X509Data xmlSignedDataElement = entry.getX509Certificate();
            if (xmlSignedDataElement == null) {
                continue;
            }

            String subjectId = CertificateUtils.subjectId(xmlSignedDataElement);

            if (!seenSigners.contains(subjectId)) {
                seenSigners.add(subjectId);
            }

        }
        Log.log(MessageFormat.format(
                MessageManager.getMessage(s[4]),
                provider + s[18] + trustListPointerUrl));

        // lists are cached under the upper-case territory
        TrustStatusList cachedTrustList = (TrustStatusList) cache.get(provider.toUpperCase());

        // A miss downloads from the pointer's location. A download or parse exception propagates
        // to the caller, while a failed verification is logged and leaves the result null.
        if (cachedTrustList == null) {

            byte[] data = DataReader.readData(new URI(trustListPointerUrl));

            Log.log(MessageFormat.format(
                    MessageManager.getMessage(s[1]),
                    trustListPointerUrl));

            VerifyingResultWrapper verifyingResult = CertificateUtils.verify(data, localStore);
            if (verifyingResult.getResult() == 0) {

                String signerId = CertificateUtils.keyId(verifyingResult.getSigningCertificate());

                KeyCertInfo ci = new KeyCertInfo();
                ci.setCert(verifyingResult.getSigningCertificate().a_4());
                if (seenSigners.contains(signerId)) {
                    TrustStatusList trustList = parseTrustList(data);
                    if (isValid(trustList)) {
                        supplierTrustList = trustList;
                        cache.put(provider.toUpperCase(), supplierTrustList);
                    }

                }
            } else {
                Log.log(MessageFormat.format(
                        MessageManager.getMessage(s[17]),
                        verifyingResult.getFailureMessage()));
            }

        } else {
            supplierTrustList = cachedTrustList;
        }

        return supplierTrustList;
    }

    /**
     * Accepts a list whose issue date is not in the future and whose first next-update date, if
     * present, is not in the past. For example, a list issued yesterday with next update tomorrow
     * passes, while one whose next update was an hour ago fails. Any parse failure prints the
     * exception and returns false.
     */
    private boolean isValid(TrustStatusList list) {
        SchemeInformation schemeInformation = list.getSchemeInformation();

        try {
            Date issue = DateUtils.parseDate(schemeInformation.getListIssueDateTime());

            Date nextUpdate = null;
            ArrayList<String> nextUpdates = schemeInformation.getNextUpdate();
            if (nextUpdates != null) {
                if (nextUpdates.size() > 0) {
                    nextUpdate = DateUtils.parseDate(nextUpdates.get(0));
                }
            }

            if (issue.after(new Date())) {
                return false;
            }

            if (nextUpdate != null) {
                if (nextUpdate.before(new Date())) {
                    return false;
                }
            }

            return true;

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

    }

    /**
     * Re-fetches every pointer whose media type contains s[9] after the first character. infoUrl
     * actually receives the territory and hostName the media type. currentTrustList runs first and
     * creates the singleton if needed, so instance is set by the loop. Only TransportException is
     * caught per entry; any other exception, such as a missing pointer, ends the refresh. Entries
     * already in the cache return without downloading.
     */
    public void refresh() throws Exception {
        List<ProviderEntry> providers = currentTrustList().getSchemeInformation().getPointersToOtherTsl();

        for (int i = 0; i < providers.size(); i++) {
            ProviderEntry item = providers.get(i);

            String infoUrl = "";
            String hostName = "";
            List<AdditionalInformation> peServices = item.getAdditionalInformation();
            for (int j = 0; j < peServices.size(); j++) {
                AdditionalInformation mi = peServices.get(j);
                if (mi.getSchemeTerritory() != null) {
                    infoUrl = mi.getSchemeTerritory().getValue();
                }

                if (mi.getMimeType() != null) {
                    hostName = mi.getMimeType().getValue();
                }
            }

            if (hostName.indexOf(strings[9]) > 0) {
                try {
                    instance.fetchTrustList(infoUrl);
                } catch (TransportException ex) {
                    ex.printStackTrace();
                    continue;
                }

            }
        }
    }

    /**
     * Decodes the raw bytes with XMLDecoder, parses the result with parseStreamQuietly, and builds
     * the list model with TrustStatusList.fromDocument.
     */
    private TrustStatusList parseTrustList(byte[] data) throws Exception {

        return TrustStatusList.fromDocument(XmlUtils.parseStreamQuietly(new XMLDecoder().decode(data)));

    }

    /**
     * Returns the first pointer that has an additional-information item whose territory equals
     * s[12], ignoring case, or null if none does.
     */
    private ProviderEntry findEntry(TrustStatusList trustList) {
        List<ProviderEntry> trustEntries = trustList.getSchemeInformation().getPointersToOtherTsl();
        for (ProviderEntry trustEntry : trustEntries) {
            ArrayList<AdditionalInformation> services;
            services = trustEntry.getAdditionalInformation();

            if (services != null) {
                Iterator<AdditionalInformation> iterator = services.iterator();
                while (iterator.hasNext()) {
                    AdditionalInformation serviceContainer = iterator.next();
                    SchemeTerritory service = serviceContainer.getSchemeTerritory();
                    if (service != null && service.getValue().equalsIgnoreCase(strings[12])) {
                        return trustEntry;
                    }
                }
            }
        }
        return null;
    }

    /**
     * When no instance exists yet, getInstance already loads once during construction and the
     * explicit loadTrustList call then loads again. When localStore is null, a new LocalStore is
     * created and getInstance keeps it.
     */
    private static TrustStatusList currentTrustList() throws Exception {
        if (trustList == null) {
            if (localStore == null) {
                TrustListManager.getInstance(new LocalStore()).loadTrustList();
            } else {
                TrustListManager.getInstance(localStore).loadTrustList();
            }
        }
        return trustList;
    }

    /**
     * Initializes ByteUtils, reads the settings file named by s[7] using the charset s[37], builds
     * the singleton with the settings' local store (which loads the root list) and prints s[42].
     */
    public static void main(String j[]) throws Exception {
        ByteUtils.init();
        String settingsFile = strings[7];
        Settings s = Settings.readGlobalSettingsFromBuffer(new String(DataReader.readFromFile(settingsFile), strings[37]));
        TrustListManager.getInstance(s.getLocalStore());
        System.out.println(strings[42]);

    }

    /**
     * String table filled once by the static initializer; every index used in this class refers to
     * it.
     */
    private static final String[] strings;

    static {
        // decodes the string table from its two encoded blocks
        String[] decoded = new String[49];
        int i = 0;
        String[] blocks = { "", "" };
        int[] firstLengths = { 20, 44 };
        int[] keys = { 19, 87 };
        for (int block = 0; block < blocks.length; block++) {
            String s = blocks[block];
            int partLength = firstLengths[block];
            // offset starts at -1 and is incremented before each substring, so the first part of
            // block 0 spans 0 to 20. After it, offset is 20, the length char is read there, and
            // the next increment moves past it to 21.
            int offset = -1;
            while (true) {
                offset++;
                char[] part = s.substring(offset, offset + partLength).toCharArray();
                int pos = 0;
                do {
                    int mask;
                    switch (pos % 7) {
                        case 0:
                            mask = 32;
                            break;
                        case 1:
                            mask = 37;
                            break;
                        case 2:
                            mask = 32;
                            break;
                        case 3:
                            mask = 68;
                            break;
                        case 4:
                            mask = 21;
                            break;
                        case 5:
                            mask = 85;
                            break;
                        default:
                            mask = 33;
                            break;
                    }
                    part[pos] = (char) (part[pos] ^ (keys[block] ^ mask));
                    pos++;
                } while (pos < part.length);
                decoded[i++] = new String(part).intern();
                offset += partLength;
                if (offset >= s.length()) {
                    break;
                }
                partLength = s.charAt(offset);
            }
        }
        strings = decoded;
        // The signer list is seeded with eight table entries here, before any load can extend it.
        trustedSigners = new ArrayList<String>();
        trustedSigners.add(strings[47]);
        trustedSigners.add(strings[35]);
        trustedSigners.add(strings[45]);
        trustedSigners.add(strings[19]);
        trustedSigners.add(strings[22]);
        trustedSigners.add(strings[29]);
        trustedSigners.add(strings[23]);
        trustedSigners.add(strings[46]);
        localStore = null;
        trustList = null;
        countryKey = strings[8];
        // 1000L*6*60*60 evaluates to 21,600,000, the number of milliseconds in six hours; the long
        // literal keeps the product in long arithmetic.
        cache = new SimpleCache(100, 1000L * 6 * 60 * 60);
        instance = null;
    }
}
