/*
 * Loads a signed top-level trust list, follows the lists it points to, and uses the per-country
 * lists to find the trust service that issued a certificate at a given date. The first getInstance
 * call downloads the top list and checks each pointed-to list's signer against a built-in set of
 * signer hashes; a list that passes can add more hashes. The top list is then accepted only if its
 * own signer hash is in that set. Country lists are looked up through entries of the accepted top
 * list, then verified, checked for validity dates and cached. All state is static and shared, so
 * findService and isQualified work on lists loaded through these paths.
 */
package pl.com.galmelix.signature;

import pl.com.galmelix.encoding.NameStrings;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.SimpleCache;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.model.Profile;
import pl.com.galmelix.xml.model.DigitalIdentity;
import pl.com.galmelix.xml.model.GroupItem;
import pl.com.galmelix.xml.model.Layout2;
import pl.com.galmelix.xml.model.Layout3;
import pl.com.galmelix.xml.model.GroupList;
import pl.com.galmelix.xml.model.XmlBlock;
import pl.com.galmelix.xml.model.Pair;
import pl.com.galmelix.xml.model.Document3;
import pl.com.galmelix.xml.model.ConfigReader;
import pl.com.galmelix.xml.engine.CertificateData;

/**
 * All data lives in static fields, so every instance sees the same accepted top list, signer
 * hashes and cache.
 */
public class TrustListManager {
    /**
     * Hashes of signer certificates whose lists are accepted. It is seeded in the static block and
     * grows during refresh, and the top list's signer is checked against it last.
     */
    private static List<String> trustedSigners;
    private static LocalStore localStore;
    /**
     * Top list accepted by refresh. It stays null until a refresh succeeds, and getCurrentList
     * starts a refresh while it is null.
     */
    private static Document3 loadedList;
    /**
     * Key used to pick one language's value from the language-keyed maps in list entries.
     */
    private static String languageKey;
    /**
     * Country lists keyed by the upper-cased list name, so that "pl" and "PL" share one slot. It
     * is package-visible, so other classes in the package can reach it.
     */
    static SimpleCache cache;
    private static TrustListManager instance;
    /**
     * Table of 41 strings built in the static block. It holds log texts, message keys, the
     * top-list URI, location prefixes and the seed signer hashes.
     */
    private static final String[] TEXTS;
    
    /**
     * Replaces the shared store on every call, even when the instance already exists. The instance
     * is assigned before refresh runs, so if refresh throws, later calls return an instance whose
     * loadedList is still null.
     */
    public static TrustListManager getInstance(final LocalStore localStore) throws Exception {
        TrustListManager.localStore = localStore;
        if (TrustListManager.instance == null) {
            TrustListManager.instance = new TrustListManager();
            TrustListManager.instance.refresh();
            Log.log(TrustListManager.TEXTS[1]);
        }
        return TrustListManager.instance;
    }
    
    private void refresh() throws Exception {
        Log.log(MessageFormat.format(MessageManager.getMessage(TrustListManager.TEXTS[19]), TrustListManager.TEXTS[4]));
        // The top list is downloaded first; its own signature is checked only after the pointed-to
        // lists have been processed.
        final byte[] data = DataReader.readData(new URI(TrustListManager.TEXTS[30]));
        final Document3 parseList = this.parseList(data);
        // Locations of the pointed-to lists are taken from the language-keyed map of the top list.
        final List list = (List) parseList.getSection().getMenu().getIndex2().get(TrustListManager.languageKey);
        // Walks the locations from last to first. A list only adds hashes if its signer is already
        // trusted, so this order decides which lists can vouch for later ones.
        for (int i = list.size() - 1; i >= 0; --i) {
            final String location = (String) list.get(i);
            // Locations with either of two prefixes, or equal to one fixed value ignoring case,
            // are skipped without being downloaded.
            if (location.startsWith(TrustListManager.TEXTS[22])
                    || location.equalsIgnoreCase(TrustListManager.TEXTS[6])
                    || location.startsWith(TrustListManager.TEXTS[25])) {
                continue;
            }
            final String msg = MessageFormat.format(MessageManager.getMessage(TrustListManager.TEXTS[19]), location);
            Log.log(msg);
            // The download happens outside the try block, so a transport failure here aborts the
            // whole refresh.
            final byte[] data2 = DataReader.readData(new URI(location));
            // a list that fails verification is skipped
            try {
                final VerifyingResultWrapper verifySignature = SignatureVerifier.verifySignature(data2, TrustListManager.localStore);
                if (verifySignature.getResult() == 0) {
                    final String hashCertificateData = SignatureVerifier.hashCertificateData(verifySignature.getSigningCertificate());
                    // A list signed by a signer that is not yet known is ignored without an error.
                    if (TrustListManager.trustedSigners.contains(hashCertificateData)) {
                        final Layout2 entryByType = this.findEntryByType(this.parseList(data2));
                        // Hashes come from the entry that findEntryByType picks in the pointed-to
                        // list.
                        TrustListManager.trustedSigners.addAll(SignatureVerifier.collectHashes(entryByType));
                    }
                    continue;
                }
                Log.log(MessageFormat.format(MessageManager.getMessage(TrustListManager.TEXTS[17]), location));
                // This exception is caught by the empty handler right below, so a failed check is
                // only logged and the loop moves on; parse errors are swallowed the same way.
                throw new EngineException(TrustListManager.TEXTS[7]);
            }
            catch (Exception ex) {}
        }
        // The top list is checked last so that hashes added from the pointed-to lists can count
        // for its signer.
        final VerifyingResultWrapper verifySignature2 = SignatureVerifier.verifySignature(data, TrustListManager.localStore);
        if (verifySignature2.getResult() == 0) {
            final String hashCertificateData2 = SignatureVerifier.hashCertificateData(verifySignature2.getSigningCertificate());
            if (TrustListManager.trustedSigners.contains(hashCertificateData2)) {
                TrustListManager.loadedList = parseList;
                return;
            }
        }
        // On failure loadedList keeps its previous value and refresh throws.
        Log.log(MessageFormat.format(MessageManager.getMessage(TrustListManager.TEXTS[17]), TrustListManager.TEXTS[30]));
        throw new EngineException(TrustListManager.TEXTS[9]);
    }
    
    /**
     * Uses the country attribute of the certificate's issuer name as the list name. For example,
     * an issuer with country "PL" leads to fetchList("PL"). It returns null when the issuer has no
     * country attribute, when no valid list is found, or on any exception, which is logged
     * together with the name and issuer.
     */
    public Document3 loadListForCertificate(final org.mozilla.jss.pkix.cert.Certificate certificate) {
        String listName = null;
        String issuerText = "";
        try {
            issuerText = NameStrings.rfc2253(certificate.getInfo().getIssuer());
            listName = NameStrings.attribute(certificate.getInfo().getIssuer(), org.mozilla.jss.pkix.primitive.Name.countryName);
            if (listName == null) {
                return null;
            }
            final Document3 trustList = this.fetchList(listName);
            if (trustList == null) {
                return null;
            }
            return trustList;
        }
        catch (Exception ex) {
            Log.log(new StringBuilder().append(TrustListManager.TEXTS[36]).append(listName).append(TrustListManager.TEXTS[28]).append(issuerText).toString());
            return null;
        }
    }
    
    /**
     * Same lookup by an explicit name. A null name gives null without any lookup, and failures are
     * logged and give null.
     */
    public Document3 loadListByName(final String name) {
        try {
            if (name == null) {
                return null;
            }
            final Document3 fetchList = this.fetchList(name);
            if (fetchList == null) {
                return null;
            }
            return fetchList;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Log.log(TrustListManager.TEXTS[29] + name);
            return null;
        }
    }
    
    /**
     * Searches providers in order, and services within each provider, for a service whose
     * certificate subject equals the issuer name, compared in two string forms ignoring case. When
     * a certificate is given, the service certificate must also have signed it. With a null
     * certificate, the first service whose name matches is enough. The result carries provider
     * values and service details, or is null when nothing matches.
     */
    public SignatureContext findService(final Document3 trustList, final org.mozilla.jss.pkix.primitive.Name issuerName, final org.mozilla.jss.pkix.cert.Certificate certificate, final Date date) throws Exception {
        org.mozilla.jss.pkix.primitive.Name name = issuerName;
        // The certificate's issuer is the fallback, so issuerName and certificate must not both be
        // null.
        if (name == null) {
            name = certificate.getInfo().getIssuer();
        }
        Log.log(MessageFormat.format(MessageManager.getMessage(TrustListManager.TEXTS[12]), NameStrings.canonical(name), date.toGMTString()));
        final ArrayList providers = trustList.getSections().getItems();
        int providerIndex = -1;
        int serviceIndex = -1;
        int historyIndex = -1;
        boolean fromCurrent = false;
        String subject = null;
        for (int i = 0; i < providers.size(); i++) {
            final ArrayList services = ((Pair) providers.get(i)).getSecond().getItems();
            for (int j = 0; j < services.size(); j++) {
                final ConfigReader service = (ConfigReader) services.get(j);
                // the current information applies when it started before the date, otherwise the history is searched
                if (SignatureVerifier.parseDate(service.getBase().getStartDate().getText()).before(date)) {
                    final org.mozilla.jss.pkix.cert.Certificate serviceCertificate = SignatureVerifier.parseCertificate(service.getBase().getDigitalIdentity().getLayout());
                    if (serviceCertificate != null
                            && (NameStrings.rfc2253(serviceCertificate.getInfo().getSubject()).equalsIgnoreCase(NameStrings.rfc2253(name))
                                    || NameStrings.canonical(serviceCertificate.getInfo().getSubject()).equalsIgnoreCase(NameStrings.canonical(name)))) {
                        // This break leaves only the services loop; the check on subject after
                        // that loop stops the provider loop.
                        if (certificate != null && RevocationChecker.isSignedBy(certificate, serviceCertificate)) {
                            providerIndex = i;
                            serviceIndex = j;
                            fromCurrent = true;
                            subject = NameStrings.rfc2253(serviceCertificate.getInfo().getSubject());
                            Log.log(TrustListManager.TEXTS[32] + subject);
                            break;
                        }
                        if (certificate == null) {
                            providerIndex = i;
                            serviceIndex = j;
                            fromCurrent = true;
                            subject = NameStrings.rfc2253(serviceCertificate.getInfo().getSubject());
                            Log.log(TrustListManager.TEXTS[40] + subject);
                            break;
                        }
                        // Name matched but signature did not, so the search continues; subject may
                        // still be null in this log line.
                        Log.log(TrustListManager.TEXTS[8] + subject);
                    }
                    // The current information started before the date but did not match, so this
                    // service's history is not searched.
                    continue;
                }
                final GroupList history = service.getExtra();
                if (history == null) {
                    continue;
                }
                final ArrayList entries = history.getItems();
                // Holds the newest start date seen so far. Entries older than it are skipped, so
                // the result depends on entry order.
                Date latest = null;
                for (int k = 0; k < entries.size(); k++) {
                    final Date start = SignatureVerifier.parseDate(((GroupItem) entries.get(k)).getStartDate().getText());
                    // only entries started before the date and not earlier than the latest one seen are checked
                    if (!start.before(date)) {
                        continue;
                    }
                    // Example: with the date in 2020 and history starts in 2010, 2015 and 2012 in
                    // that order, 2010 and 2015 are checked and 2012 is skipped because it is
                    // older than 2015.
                    if (latest == null) {
                        latest = start;
                    }
                    if (start.before(latest)) {
                        continue;
                    }
                    // The threshold moves up before the identity checks, so an entry without a
                    // usable certificate still raises it.
                    latest = start;
                    if (((GroupItem) entries.get(k)).getDigitalIdentity() == null) {
                        continue;
                    }
                    final org.mozilla.jss.pkix.cert.Certificate entryCertificate = SignatureVerifier.parseCertificate(((GroupItem) entries.get(k)).getDigitalIdentity().getLayout());
                    if (entryCertificate == null) {
                        continue;
                    }
                    if (!NameStrings.rfc2253(entryCertificate.getInfo().getSubject()).equalsIgnoreCase(NameStrings.rfc2253(name))
                            && !NameStrings.canonical(entryCertificate.getInfo().getSubject()).equalsIgnoreCase(NameStrings.canonical(name))) {
                        continue;
                    }
                    if (certificate != null && RevocationChecker.isSignedBy(certificate, entryCertificate)) {
                        providerIndex = i;
                        serviceIndex = j;
                        fromCurrent = false;
                        subject = NameStrings.canonical(entryCertificate.getInfo().getSubject());
                        historyIndex = k;
                        Log.log(TrustListManager.TEXTS[13] + subject);
                        // This leaves only the history loop. The services loop goes on, so a later
                        // matching service of the same provider replaces these indices.
                        break;
                    }
                    if (certificate == null) {
                        providerIndex = i;
                        serviceIndex = j;
                        // fromCurrent is set true here, so the result below is built from the
                        // service's current information and historyIndex stays at its prior value.
                        fromCurrent = true;
                        subject = NameStrings.rfc2253(entryCertificate.getInfo().getSubject());
                        Log.log(TrustListManager.TEXTS[38] + subject);
                        break;
                    }
                    Log.log(TrustListManager.TEXTS[26] + subject);
                }
            }
            // subject is set only by a match, so a non-null value ends the provider search.
            if (subject != null) {
                break;
            }
        }
        // Both indices are always set together, so either test alone would give the same result.
        if (providerIndex != -1 && serviceIndex != -1) {
            final Pair provider = (Pair) providers.get(providerIndex);
            final ConfigReader service = provider.getSecond().getItems().get(serviceIndex);
            final SignatureContext signatureContext = new SignatureContext();
            final ServiceDetails serviceDetails = new ServiceDetails();
            // Issuer, subject and serial number come from the provider's language-keyed maps,
            // which gives null when the key is missing.
            signatureContext.setIssuer(provider.getFirst().getMeta().getMap().get(TrustListManager.languageKey));
            signatureContext.setSubject(provider.getFirst().getSettings().getValues().get(TrustListManager.languageKey));
            signatureContext.setSerialNumber(provider.getFirst().getLayout().getMap().get(TrustListManager.languageKey));
            XmlBlock information;
            if (fromCurrent) {
                information = service.getBase();
            }
            else {
                // A history entry is read through the same accessors as the current information,
                // and the details are marked historical.
                information = (XmlBlock) service.getExtra().getItems().get(historyIndex);
                serviceDetails.setHistorical(true);
            }
            // The name map is read with a fixed key from the table, not with languageKey.
            serviceDetails.setName(information.getName().getValues().get(TrustListManager.TEXTS[11]));
            serviceDetails.setType(information.getType().getText());
            serviceDetails.setIndex(information.getDigitalIdentity().getLayout().getIndex());
            serviceDetails.setSubject(subject);
            serviceDetails.setStatus(information.getStatus().getText());
            serviceDetails.setStartDate(information.getStartDate().getText());
            // Only the first supply point is kept.
            if (information.getSupplyPoints() != null && information.getSupplyPoints().getItems().get(0) != null) {
                serviceDetails.setSupplyPoint(information.getSupplyPoints().getItems().get(0).getText());
            }
            serviceDetails.setExtensions(information.getExtensions());
            signatureContext.setKeyInfo(serviceDetails);
            return signatureContext;
        }
        return null;
    }
    
    /**
     * Copies header fields of a list into a summary. The first keyword is used only if there is
     * one, while the tags list must hold at least one element.
     */
    public ListSummary toSummary(final Document3 trustList) {
        final ListSummary listSummary = new ListSummary();
        final Layout3 section = trustList.getSection();
        listSummary.setFooter(section.getFooter().getHeader());
        listSummary.setPath(section.getPath());
        if (section.getKeywords().size() > 0) {
            listSummary.setKeyword(section.getKeywords().get(0));
        }
        listSummary.setTag(section.getTags().get(0));
        listSummary.setBody(section.getBody().getEntries().get(TrustListManager.languageKey));
        listSummary.setDescription(section.getDescription());
        return listSummary;
    }
    
    /**
     * Qualified means either a national root service recognised at national level, or one of the
     * four qualified service types with status Granted. Any other type or status combination gives
     * false.
     */
    public boolean isQualified(final SignatureContext signatureContext) {
        final ServiceType type = ServiceType.fromValue(signatureContext.getKeyInfo().getType());
        final ServiceStatus status = ServiceStatus.fromValue(signatureContext.getKeyInfo().getStatus());
        if (type == ServiceType.SvcTypeNationalRootQC && status == ServiceStatus.RecognisedAtNationalLevel) {
            return true;
        }
        if (type != ServiceType.SvcTypeCAQC
                && type != ServiceType.SvcTypeCRLQC
                && type != ServiceType.SvcTypeOCSPQC
                && type != ServiceType.SvcTypeTSAQTST) {
            return false;
        }
        if (status == ServiceStatus.Granted) {
            return true;
        }
        return false;
    }
    
    /**
     * Finds a top-list entry by name, loading the top list through getCurrentList if needed, and
     * returns null if loading throws. Within each entry, later elements overwrite earlier meta and
     * summary values, so the last ones found are compared.
     */
    public static Layout2 findEntry(final String name) {
        ArrayList pointers;
        try {
            pointers = getCurrentList().getSection().getItems();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        if (pointers != null) {
            for (int i = 0; i < pointers.size(); ++i) {
                final Layout2 pointer = (Layout2) pointers.get(i);
                String metaValue = "";
                String summaryValue = "";
                final ArrayList informations = pointer.getElements();
                for (int j = 0; j < informations.size(); ++j) {
                    final Profile information = (Profile) informations.get(j);
                    if (information.getMeta() != null) {
                        metaValue = information.getMeta().getText();
                    }
                    if (information.getSummary() != null) {
                        summaryValue = information.getSummary().getValue();
                    }
                }
                // indexOf must be above zero, so a meta text that starts with the marker does not
                // match. The name compare ignores case and the first matching entry wins.
                if (metaValue.indexOf(TrustListManager.TEXTS[10]) > 0 && summaryValue.equalsIgnoreCase(name)) {
                    return pointer;
                }
            }
        }
        return null;
    }
    
    /**
     * Finds the top-list entry for the name and collects the distinct hashes of the certificates
     * it lists. It returns a cached list if one exists; otherwise it downloads the list, checks
     * that the signer hash is one of those certificates, and checks the list's validity dates.
     * Only a list that passes both checks is cached.
     */
    private Document3 fetchList(final String str) throws Exception {
        final Layout2 entryByName = findEntry(str);
        // Verification here uses a new store rather than the shared one.
        final LocalStore localStore = new LocalStore();
        if (entryByName == null) {
            // An unknown name throws rather than returning null.
            throw new EngineException(TrustListManager.TEXTS[15]);
        }
        final String location = entryByName.getText();
        final List<String> knownCertificates = new ArrayList<String>();
        // Entries without certificate data are skipped, and each hash is added only once.
        for (final DigitalIdentity identity : entryByName.getChildren()) {
            final CertificateData certificateData = identity.getLayout();
            if (certificateData == null) {
                continue;
            }
            final String hashCertificate = SignatureVerifier.hashCertificate(certificateData);
            if (!knownCertificates.contains(hashCertificate)) {
                knownCertificates.add(hashCertificate);
            }
        }
        Log.log(MessageFormat.format(MessageManager.getMessage(TrustListManager.TEXTS[18]), str + TrustListManager.TEXTS[35] + location));
        Document3 list = null;
        // The cache is consulted after the entry lookup, so an unknown name throws even when the
        // cache is warm.
        final Object cached = TrustListManager.cache.get(str.toUpperCase());
        if (cached != null) {
            return (Document3) cached;
        }
        final byte[] data = DataReader.readData(new URI(location));
        String message = MessageFormat.format(MessageManager.getMessage(TrustListManager.TEXTS[39]), location);
        Log.log(message);
        final VerifyingResultWrapper verifySignature = SignatureVerifier.verifySignature(data, localStore);
        // A verified signer that is not in the entry, or a list outside its validity dates, gives
        // null. Nothing is cached then, so the next call downloads the list again.
        if (verifySignature.getResult() == 0) {
            final String hashCertificateData = SignatureVerifier.hashCertificateData(verifySignature.getSigningCertificate());
            new KeyCertInfo().setCert(org.mozilla.jss.asn1.ASN1Util.encode(verifySignature.getSigningCertificate()));
            if (knownCertificates.contains(hashCertificateData)) {
                final Document3 parsed = this.parseList(data);
                if (this.isListValid(parsed)) {
                    list = parsed;
                    TrustListManager.cache.put(str.toUpperCase(), list);
                    return list;
                }
            }
            return list;
        }
        message = MessageFormat.format(MessageManager.getMessage(TrustListManager.TEXTS[14]), verifySignature.getFailureMessage());
        Log.log(message);
        return list;
    }
    
    /**
     * Valid when the start date, read from the path field, is not in the future, and the end date,
     * read from the first tag, is absent or not in the past. For example, a start of yesterday and
     * an end of tomorrow gives true, while an end of yesterday gives false. Any parse error gives
     * false.
     */
    private boolean isListValid(final Document3 trustList) {
        final Layout3 section = trustList.getSection();
        try {
            final Date validFrom = DateUtils.parseDate(section.getPath());
            Date validUntil = null;
            final ArrayList tags = section.getTags();
            if (tags != null && tags.size() > 0) {
                validUntil = DateUtils.parseDate((String) tags.get(0));
            }
            if (validFrom.after(new Date())) {
                return false;
            }
            if (validUntil == null) {
                return true;
            }
            if (validUntil.before(new Date())) {
                return false;
            }
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    /**
     * Calls fetchList for each top-list entry whose meta text holds the marker after position
     * zero. Names already cached return without a download. Only transport errors are caught, so
     * any other exception stops the loop.
     */
    public void refreshAll() throws Exception {
        final ArrayList pointers = getCurrentList().getSection().getItems();
        for (int i = 0; i < pointers.size(); i++) {
            final Layout2 pointer = (Layout2) pointers.get(i);
            String summaryValue = "";
            String metaValue = "";
            final ArrayList informations = pointer.getElements();
            for (int j = 0; j < informations.size(); j++) {
                final Profile information = (Profile) informations.get(j);
                if (information.getSummary() != null) {
                    summaryValue = information.getSummary().getValue();
                }
                if (information.getMeta() != null) {
                    metaValue = information.getMeta().getText();
                }
            }
            if (metaValue.indexOf(TrustListManager.TEXTS[16]) > 0) {
                try {
                    // Runs on the shared instance, which exists because getCurrentList above
                    // created it.
                    TrustListManager.instance.fetchList(summaryValue);
                }
                catch (TransportException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    private Document3 parseList(final byte[] array) throws Exception {
        // Decodes the XML bytes and builds the model from the root element; errors from either
        // step propagate.
        return Document3.parse(new XMLDecoder().decode(array).getDocumentElement());
    }
    
    /**
     * Returns the first entry with an element whose summary equals a fixed table value ignoring
     * case. Entries without elements are skipped, and the result is null when none match.
     */
    private Layout2 findEntryByType(final Document3 trustList) {
        final List pointers = trustList.getSection().getItems();
        for (final Object item : pointers) {
            final Layout2 pointer = (Layout2) item;
            final ArrayList informations = pointer.getElements();
            if (informations == null) {
                continue;
            }
            for (final Object element : informations) {
                final Profile information = (Profile) element;
                if (information.getSummary() != null
                        && information.getSummary().getValue().equalsIgnoreCase(TrustListManager.TEXTS[37])) {
                    return pointer;
                }
            }
        }
        return null;
    }
    
    /**
     * Loads the top list on demand. On the very first call getInstance already refreshes, and the
     * explicit refresh then runs a second time. When no store has been set, a new one is used.
     */
    private static Document3 getCurrentList() throws Exception {
        if (TrustListManager.loadedList == null) {
            if (TrustListManager.localStore == null) {
                TrustListManager.getInstance(new LocalStore()).refresh();
            }
            else {
                TrustListManager.getInstance(TrustListManager.localStore).refresh();
            }
        }
        return TrustListManager.loadedList;
    }
    
    public static void main(final String[] args) throws Exception {
        ByteUtils.init();
        // Reads the settings file named in the table, decodes it with the charset named there, and
        // builds the instance from its store.
        getInstance(Settings.readGlobalSettingsFromBuffer(new String(DataReader.readFromFile(TrustListManager.TEXTS[21]), TrustListManager.TEXTS[31])).getLocalStore());
        System.out.println(TrustListManager.TEXTS[5]);
    }
    
    static {
        // Each decoded part fills the next slot of a fixed table of 41 entries.
        final String[] texts = new String[41];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        // The first part's length is given here; each later part's length is read from the
        // character just before that part.
        int partLength = 44;
        int key = 49;
        boolean lastPart = false;
        int position = -1;
        // texts are stored as length-prefixed parts, each character XORed with the part key and a seven-value cycle
        while (true) {
            position++;
            final char[] chars = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 62;
                        break;
                    case 1:
                        mask = 63;
                        break;
                    case 2:
                        mask = 109;
                        break;
                    case 3:
                        mask = 74;
                        break;
                    case 4:
                        mask = 91;
                        break;
                    case 5:
                        mask = 43;
                        break;
                    default:
                        mask = 105;
                        break;
                }
                // The effective mask is the key XORed with the cycle value. For example, the first
                // character in the first pass uses 49 ^ 62 = 15.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interned strings let equal table entries share one instance.
            texts[count++] = new String(chars).intern();
            position += partLength;
            // The character at this position gives the next part's length, and the next
            // iteration's increment steps past it.
            if (position < encodedLength) {
                partLength = encoded.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            // Switches to the second pass with its own key and first length.
            encoded = "";
            encodedLength = "".length();
            partLength = 14;
            position = -1;
            key = 112;
            lastPart = true;
        }
        TEXTS = texts;
        // Eight table entries seed the set of trusted signer hashes that refresh starts from.
        TrustListManager.trustedSigners = new ArrayList<String>();
        TrustListManager.trustedSigners.add(TrustListManager.TEXTS[0]);
        TrustListManager.trustedSigners.add(TrustListManager.TEXTS[2]);
        TrustListManager.trustedSigners.add(TrustListManager.TEXTS[20]);
        TrustListManager.trustedSigners.add(TrustListManager.TEXTS[23]);
        TrustListManager.trustedSigners.add(TrustListManager.TEXTS[24]);
        TrustListManager.trustedSigners.add(TrustListManager.TEXTS[27]);
        TrustListManager.trustedSigners.add(TrustListManager.TEXTS[33]);
        TrustListManager.trustedSigners.add(TrustListManager.TEXTS[34]);
        // The shared state starts empty, so the first getInstance or getCurrentList call triggers
        // loading.
        TrustListManager.localStore = null;
        TrustListManager.loadedList = null;
        TrustListManager.languageKey = TrustListManager.TEXTS[3];
        // The cache is created with a size of 100 and a time value of 21600000.
        TrustListManager.cache = new SimpleCache(100, 21600000L);
        TrustListManager.instance = null;
    }
}
