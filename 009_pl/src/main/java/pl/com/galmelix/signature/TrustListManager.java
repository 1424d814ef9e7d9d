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
import pl.com.galmelix.xml.XmlConverter;
import pl.com.galmelix.xml.model.AdditionalInformation;
import pl.com.galmelix.xml.model.DigitalIdentity;
import pl.com.galmelix.xml.model.HistoryEntry;
import pl.com.galmelix.xml.model.ListPointer;
import pl.com.galmelix.xml.model.ListSection;
import pl.com.galmelix.xml.model.ServiceHistory;
import pl.com.galmelix.xml.model.ServiceInformation;
import pl.com.galmelix.xml.model.ServiceProvider;
import pl.com.galmelix.xml.model.SupplyPoint;
import pl.com.galmelix.xml.model.TrustList;
import pl.com.galmelix.xml.model.TrustService;
import pl.com.galmelix.xml.engine.CertificateData;

public class TrustListManager {
    private static List<String> trustedSigners;
    private static List<String> knownCertificates;
    private static LocalStore localStore;
    private static TrustList loadedList;
    private static String languageKey;
    static SimpleCache cache;
    private static TrustListManager instance;
    private static final String[] TEXTS;
    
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
        final byte[] data = DataReader.readData(new URI(TrustListManager.TEXTS[30]));
        final TrustList parseList = this.parseList(data);
        final List list = (List) parseList.getSection().getMenu().getValueLists().get(TrustListManager.languageKey);
        for (int i = list.size() - 1; i >= 0; --i) {
            final String location = (String) list.get(i);
            if (location.startsWith(TrustListManager.TEXTS[22])
                    || location.equalsIgnoreCase(TrustListManager.TEXTS[6])
                    || location.startsWith(TrustListManager.TEXTS[25])) {
                continue;
            }
            final String msg = MessageFormat.format(MessageManager.getMessage(TrustListManager.TEXTS[19]), location);
            Log.log(msg);
            final byte[] data2 = DataReader.readData(new URI(location));
            // a list that fails verification is skipped
            try {
                final VerifyingResultWrapper verifySignature = SignatureVerifier.verifySignature(data2, TrustListManager.localStore);
                if (verifySignature.getResult() == 0) {
                    final String hashCertificateData = SignatureVerifier.hashCertificateData(verifySignature.getSigningCertificate());
                    if (TrustListManager.trustedSigners.contains(hashCertificateData)) {
                        final ListPointer entryByType = this.findEntryByType(this.parseList(data2));
                        TrustListManager.trustedSigners.addAll(SignatureVerifier.collectHashes(entryByType));
                    }
                    continue;
                }
                Log.log(MessageFormat.format(MessageManager.getMessage(TrustListManager.TEXTS[17]), location));
                throw new EngineException(TrustListManager.TEXTS[7]);
            }
            catch (Exception ex) {}
        }
        final VerifyingResultWrapper verifySignature2 = SignatureVerifier.verifySignature(data, TrustListManager.localStore);
        if (verifySignature2.getResult() == 0) {
            final String hashCertificateData2 = SignatureVerifier.hashCertificateData(verifySignature2.getSigningCertificate());
            if (TrustListManager.trustedSigners.contains(hashCertificateData2)) {
                TrustListManager.loadedList = parseList;
                return;
            }
        }
        Log.log(MessageFormat.format(MessageManager.getMessage(TrustListManager.TEXTS[17]), TrustListManager.TEXTS[30]));
        throw new EngineException(TrustListManager.TEXTS[9]);
    }
    
    public TrustList loadListForCertificate(final org.mozilla.jss.pkix.cert.Certificate certificate) {
        String listName = null;
        String issuerText = "";
        try {
            issuerText = NameStrings.rfc2253(certificate.getInfo().getIssuer());
            listName = NameStrings.attribute(certificate.getInfo().getIssuer(), org.mozilla.jss.pkix.primitive.Name.countryName);
            if (listName == null) {
                return null;
            }
            final TrustList trustList = this.fetchList(listName);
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
    
    public TrustList loadListByName(final String name) {
        try {
            if (name == null) {
                return null;
            }
            final TrustList fetchList = this.fetchList(name);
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
    
    public SignatureContext findService(final TrustList trustList, final org.mozilla.jss.pkix.primitive.Name issuerName, final org.mozilla.jss.pkix.cert.Certificate certificate, final Date date) throws Exception {
        org.mozilla.jss.pkix.primitive.Name name = issuerName;
        if (name == null) {
            name = certificate.getInfo().getIssuer();
        }
        Log.log(MessageFormat.format(MessageManager.getMessage(TrustListManager.TEXTS[12]), NameStrings.canonical(name), date.toGMTString()));
        final ArrayList providers = trustList.getProviderList().getProviders();
        int providerIndex = -1;
        int serviceIndex = -1;
        int historyIndex = -1;
        boolean fromCurrent = false;
        String subject = null;
        for (int i = 0; i < providers.size(); i++) {
            final ArrayList services = ((ServiceProvider) providers.get(i)).getServiceList().getServices();
            for (int j = 0; j < services.size(); j++) {
                final TrustService service = (TrustService) services.get(j);
                // the current information applies when it started before the date, otherwise the history is searched
                if (SignatureVerifier.parseDate(service.getCurrentInformation().getStartDate().getValue()).before(date)) {
                    final org.mozilla.jss.pkix.cert.Certificate serviceCertificate = SignatureVerifier.parseCertificate(service.getCurrentInformation().getDigitalIdentity().getCertificateData());
                    if (serviceCertificate != null
                            && (NameStrings.rfc2253(serviceCertificate.getInfo().getSubject()).equalsIgnoreCase(NameStrings.rfc2253(name))
                                    || NameStrings.canonical(serviceCertificate.getInfo().getSubject()).equalsIgnoreCase(NameStrings.canonical(name)))) {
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
                        Log.log(TrustListManager.TEXTS[8] + subject);
                    }
                    continue;
                }
                final ServiceHistory history = service.getHistory();
                if (history == null) {
                    continue;
                }
                final ArrayList entries = history.getEntries();
                Date latest = null;
                for (int k = 0; k < entries.size(); k++) {
                    final Date start = SignatureVerifier.parseDate(((HistoryEntry) entries.get(k)).getStartDate().getValue());
                    // only entries started before the date and not earlier than the latest one seen are checked
                    if (!start.before(date)) {
                        continue;
                    }
                    if (latest == null) {
                        latest = start;
                    }
                    if (start.before(latest)) {
                        continue;
                    }
                    latest = start;
                    if (((HistoryEntry) entries.get(k)).getDigitalIdentity() == null) {
                        continue;
                    }
                    final org.mozilla.jss.pkix.cert.Certificate entryCertificate = SignatureVerifier.parseCertificate(((HistoryEntry) entries.get(k)).getDigitalIdentity().getCertificateData());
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
                        break;
                    }
                    if (certificate == null) {
                        providerIndex = i;
                        serviceIndex = j;
                        fromCurrent = true;
                        subject = NameStrings.rfc2253(entryCertificate.getInfo().getSubject());
                        Log.log(TrustListManager.TEXTS[38] + subject);
                        break;
                    }
                    Log.log(TrustListManager.TEXTS[26] + subject);
                }
            }
            if (subject != null) {
                break;
            }
        }
        if (providerIndex != -1 && serviceIndex != -1) {
            final ServiceProvider provider = (ServiceProvider) providers.get(providerIndex);
            final TrustService service = (TrustService) provider.getServiceList().getServices().get(serviceIndex);
            final SignatureContext signatureContext = new SignatureContext();
            final ServiceDetails serviceDetails = new ServiceDetails();
            signatureContext.setIssuer((String) provider.getInformation().getIssuer().getValues().get(TrustListManager.languageKey));
            signatureContext.setSubject((String) provider.getInformation().getSubject().getValues().get(TrustListManager.languageKey));
            signatureContext.setSerialNumber((String) provider.getInformation().getSerialNumber().getValues().get(TrustListManager.languageKey));
            ServiceInformation information;
            if (fromCurrent) {
                information = service.getCurrentInformation();
            }
            else {
                information = (ServiceInformation) service.getHistory().getEntries().get(historyIndex);
                serviceDetails.setHistorical(true);
            }
            serviceDetails.setName((String) information.getName().getValues().get(TrustListManager.TEXTS[11]));
            serviceDetails.setType(information.getType().getValue());
            serviceDetails.setIndex(information.getDigitalIdentity().getCertificateData().getIndex());
            serviceDetails.setSubject(subject);
            serviceDetails.setStatus(information.getStatus().getValue());
            serviceDetails.setStartDate(information.getStartDate().getValue());
            if (information.getSupplyPoints() != null && information.getSupplyPoints().getItems().get(0) != null) {
                serviceDetails.setSupplyPoint(((SupplyPoint) information.getSupplyPoints().getItems().get(0)).getValue());
            }
            serviceDetails.setExtensions(information.getExtensions());
            signatureContext.setKeyInfo(serviceDetails);
            return signatureContext;
        }
        return null;
    }
    
    public ListSummary toSummary(final TrustList trustList) {
        final ListSummary listSummary = new ListSummary();
        final ListSection section = trustList.getSection();
        listSummary.setFooter(section.getFooter().getValue());
        listSummary.setPath(section.getPath());
        if (section.getKeywords().size() > 0) {
            listSummary.setKeyword((String) section.getKeywords().get(0));
        }
        listSummary.setTag((String) section.getTags().get(0));
        listSummary.setBody((String) section.getBody().getValues().get(TrustListManager.languageKey));
        listSummary.setDescription(section.getDescription());
        return listSummary;
    }
    
    public boolean isQualified(final SignatureContext signatureContext) {
        final ServiceType type = ServiceType.fromValue(signatureContext.getSubject().getType());
        final ServiceStatus status = ServiceStatus.fromValue(signatureContext.getSubject().getStatus());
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
    
    public static ListPointer findEntry(final String name) {
        ArrayList pointers;
        try {
            pointers = getCurrentList().getSection().getPointers();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        if (pointers != null) {
            for (int i = 0; i < pointers.size(); ++i) {
                final ListPointer pointer = (ListPointer) pointers.get(i);
                String metaValue = "";
                String summaryValue = "";
                final ArrayList informations = pointer.getAdditionalInformation();
                for (int j = 0; j < informations.size(); ++j) {
                    final AdditionalInformation information = (AdditionalInformation) informations.get(j);
                    if (information.getMeta() != null) {
                        metaValue = information.getMeta().getValue();
                    }
                    if (information.getSummary() != null) {
                        summaryValue = information.getSummary().getValue();
                    }
                }
                if (metaValue.indexOf(TrustListManager.TEXTS[10]) > 0 && summaryValue.equalsIgnoreCase(name)) {
                    return pointer;
                }
            }
        }
        return null;
    }
    
    private TrustList fetchList(final String str) throws Exception {
        final ListPointer entryByName = findEntry(str);
        final LocalStore localStore = new LocalStore();
        if (entryByName == null) {
            throw new EngineException(TrustListManager.TEXTS[15]);
        }
        final String location = entryByName.getLocation();
        for (final DigitalIdentity identity : entryByName.getDigitalIdentities()) {
            final CertificateData certificateData = identity.getCertificateData();
            if (certificateData == null) {
                continue;
            }
            final String hashCertificate = SignatureVerifier.hashCertificate(certificateData);
            if (!TrustListManager.knownCertificates.contains(hashCertificate)) {
                TrustListManager.knownCertificates.add(hashCertificate);
            }
        }
        Log.log(MessageFormat.format(MessageManager.getMessage(TrustListManager.TEXTS[18]), str + TrustListManager.TEXTS[35] + location));
        TrustList list = null;
        final Object cached = TrustListManager.cache.get(str.toUpperCase());
        if (cached != null) {
            return (TrustList) cached;
        }
        final byte[] data = DataReader.readData(new URI(location));
        String message = MessageFormat.format(MessageManager.getMessage(TrustListManager.TEXTS[39]), location);
        Log.log(message);
        final VerifyingResultWrapper verifySignature = SignatureVerifier.verifySignature(data, localStore);
        if (verifySignature.getResult() == 0) {
            final String hashCertificateData = SignatureVerifier.hashCertificateData(verifySignature.getSigningCertificate());
            new KeyCertInfo().setCert(verifySignature.getSigningCertificate().getEncoded());
            if (TrustListManager.knownCertificates.contains(hashCertificateData)) {
                final TrustList parsed = this.parseList(data);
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
    
    private boolean isListValid(final TrustList trustList) {
        final ListSection section = trustList.getSection();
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
    
    public void refreshAll() throws Exception {
        final ArrayList pointers = getCurrentList().getSection().getPointers();
        for (int i = 0; i < pointers.size(); i++) {
            final ListPointer pointer = (ListPointer) pointers.get(i);
            String summaryValue = "";
            String metaValue = "";
            final ArrayList informations = pointer.getAdditionalInformation();
            for (int j = 0; j < informations.size(); j++) {
                final AdditionalInformation information = (AdditionalInformation) informations.get(j);
                if (information.getSummary() != null) {
                    summaryValue = information.getSummary().getValue();
                }
                if (information.getMeta() != null) {
                    metaValue = information.getMeta().getValue();
                }
            }
            if (metaValue.indexOf(TrustListManager.TEXTS[16]) > 0) {
                try {
                    TrustListManager.instance.fetchList(summaryValue);
                }
                catch (TransportException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    private TrustList parseList(final byte[] array) throws Exception {
        return TrustList.parse(XmlConverter.toElement(new XMLDecoder().decode(array)));
    }
    
    private ListPointer findEntryByType(final TrustList trustList) {
        final List pointers = trustList.getSection().getPointers();
        for (final Object item : pointers) {
            final ListPointer pointer = (ListPointer) item;
            final ArrayList informations = pointer.getAdditionalInformation();
            if (informations == null) {
                continue;
            }
            for (final Object element : informations) {
                final AdditionalInformation information = (AdditionalInformation) element;
                if (information.getSummary() != null
                        && information.getSummary().getValue().equalsIgnoreCase(TrustListManager.TEXTS[37])) {
                    return pointer;
                }
            }
        }
        return null;
    }
    
    private static TrustList getCurrentList() throws Exception {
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
        getInstance(Settings.readGlobalSettingsFromBuffer(new String(DataReader.readFromFile(TrustListManager.TEXTS[21]), TrustListManager.TEXTS[31])).getLocalStore());
        System.out.println(TrustListManager.TEXTS[5]);
    }
    
    static {
        final String[] texts = new String[41];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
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
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            texts[count++] = new String(chars).intern();
            position += partLength;
            if (position < encodedLength) {
                partLength = encoded.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            partLength = 14;
            position = -1;
            key = 112;
            lastPart = true;
        }
        TEXTS = texts;
        TrustListManager.trustedSigners = new ArrayList<String>();
        TrustListManager.knownCertificates = new ArrayList<String>();
        TrustListManager.trustedSigners.add(TrustListManager.TEXTS[0]);
        TrustListManager.trustedSigners.add(TrustListManager.TEXTS[2]);
        TrustListManager.trustedSigners.add(TrustListManager.TEXTS[20]);
        TrustListManager.trustedSigners.add(TrustListManager.TEXTS[23]);
        TrustListManager.trustedSigners.add(TrustListManager.TEXTS[24]);
        TrustListManager.trustedSigners.add(TrustListManager.TEXTS[27]);
        TrustListManager.trustedSigners.add(TrustListManager.TEXTS[33]);
        TrustListManager.trustedSigners.add(TrustListManager.TEXTS[34]);
        TrustListManager.localStore = null;
        TrustListManager.loadedList = null;
        TrustListManager.languageKey = TrustListManager.TEXTS[3];
        TrustListManager.cache = new SimpleCache(100, 21600000L);
        TrustListManager.instance = null;
    }
}
