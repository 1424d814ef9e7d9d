/*
 * Downloads a root trust list from a fixed address and verifies its signature against a growing
 * set of accepted signer-certificate hashes, which it first widens with hashes taken from the
 * pointer lists the root names. Only then is the root list published in the static trustList
 * field. Per-provider lists are found later through the root list by an issuer or name key,
 * downloaded, checked against the certificates the root lists for that provider, checked for
 * dates, and cached under the upper-case key. resolveService walks a loaded list to find the
 * service whose certificate issued a signer certificate and summarises it, and isQualified
 * classifies that summary. All state is static, so getInstance, or the lazy currentTrustList, must
 * have run a successful load before any lookup can return a list.
 */
package pl.com.galmelix.trustlist;

import pl.com.galmelix.encoding.NameStrings;
import org.mozilla.jss.pkix.primitive.Name;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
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
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.SimpleCache;
import pl.com.galmelix.validation.IssuerChecker;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlCanonicalizer;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.format.EncodedCertificate;
import pl.com.galmelix.xml.model.DefinitionUri;
import pl.com.galmelix.xml.model.Distribution;
import pl.com.galmelix.xml.model.IdentityEntry;
import pl.com.galmelix.xml.model.Meta;
import pl.com.galmelix.xml.model.NameNode;
import pl.com.galmelix.xml.model.Page;
import pl.com.galmelix.xml.model.Sentinel;
import pl.com.galmelix.xml.model.ServiceEntry;
import pl.com.galmelix.xml.model.ServiceInformation;
import pl.com.galmelix.xml.model.ServiceProviderEntry;
import pl.com.galmelix.xml.model.TextNode;
import pl.com.galmelix.xml.model.TrustServiceProvider;
import pl.com.galmelix.xml.model.TrustServiceProviderInfo;

public class TrustListLoader {
    /**
     * Root list used by findServiceEntry and refresh. Assigned only at the end of load, after both
     * signature checks pass, so a failed load leaves the earlier value in place.
     */
    private static Page trustList;
    /**
     * Store used to verify the root list and its pointer lists. Every getInstance call replaces
     * it, even when the instance already exists.
     */
    private static LocalStore localStore;

    /**
     * Signing-certificate hashes, in the form CertificateVerifier.signingCertificateHash returns,
     * accepted for the root list. Seeded in the static block and extended by each load with hashes
     * from the pointer lists, with no duplicate check.
     */
    private static List<String> trustedSigners;
    /**
     * Key used both to pick addresses from the root's information-URI map and to pick names from
     * multi-valued name nodes.
     */
    private static String listKeyName;

    /**
     * The instance is assigned before load runs, so if load throws, later calls return that same
     * instance with no list loaded and do not retry. Only currentTrustList retries, because it
     * checks trustList rather than the instance.
     */
    public static TrustListLoader getInstance(LocalStore localStorage) throws Exception {
        localStore = localStorage;
        if(instance == null) {
            instance = new TrustListLoader();
            instance.load();

            LogDispatcher.log(strings[3]);
        }
        return instance;
    }

    /**
     * Reads the root list, then widens trustedSigners from its pointer lists, and only then checks
     * the root's own signer. The pointer step must come first, because the root's signer may be
     * accepted only through a hash that a pointer list adds.
     */
    private void load() throws Exception {
        LogDispatcher.log(MessageFormat.format(MessageManager.getMessage
                (strings[24]), strings[2]));
        byte[] currentTrustList = DataReader.readData(new URI(strings[0]));

        // The root bytes are parsed before verification so that its pointer addresses can be read,
        // but the parsed page is not published until the checks at the end pass.
        Page newTrustList = parseTrustList(currentTrustList);
        
        HashMap<String, List<String>> informations = newTrustList.getMeta().getInformationUris().getValueLists();
        List<String> trustListAddresses = informations.get(listKeyName);

        // Addresses are walked from last to first. A pointer list is accepted only if its signer
        // is already trusted, so one pointer list can vouch for another only when it appears later
        // in the list. For example, with addresses [A, B], B is handled first and may add the hash
        // that A's signer needs.
        for(int i=trustListAddresses.size()-1; i >= 0; i--) {
            // Addresses with either of these prefixes, or equal to this value, are not fetched.
            if(trustListAddresses.get(i).startsWith(strings[40]) ||
                    trustListAddresses.get(i).equalsIgnoreCase(strings[9]))
                continue;

            if(trustListAddresses.get(i).startsWith(strings[36])) {
                continue;
            }

            LogDispatcher.log(MessageFormat.format(MessageManager.getMessage
                    (strings[34]), trustListAddresses.get(i)));
            // This read sits outside the try block, so a transport failure here aborts the whole
            // load, while failures after it only skip this address.
            byte[] keyBytes = DataReader.readData(new URI(trustListAddresses.get(i)));
            try {
                VerifyingResultWrapper result = CertificateVerifier.verify(keyBytes, localStore);
                if(result.getResult() != 0) {
                    LogDispatcher.log(MessageFormat.format(MessageManager.getMessage
                            (strings[12]), trustListAddresses.get(i)));
                    // The catch block below catches this exception, so the throw only ends work on
                    // this address once the failure has been logged.
                    throw new EngineException(strings[25]);
                }

                String pointingSigningKeyNumber = CertificateVerifier.signingCertificateHash
                        (result.getSigningCertificate());
                // Pointer lists signed by an unknown key are skipped without comment, so they
                // contribute no hashes.
                if(!trustedSigners.contains(pointingSigningKeyNumber))
                    continue;

                Page additionalTrustList = parseTrustList(keyBytes);
                // Picks the first provider entry whose name matches the fixed value. The
                // certificate hashes of that entry become trusted signers for the rest of this
                // load.
                TrustServiceProviderInfo serviceEntry = findQualifiedEntry(additionalTrustList);

                List<String> additionalTrustedSigners = CertificateVerifier.collectCertificateHashes(serviceEntry);
                trustedSigners.addAll(additionalTrustedSigners);
            } catch (Exception e) {
                // a pointed list that cannot be verified or read is skipped
            }
        }

        // The root is verified only after the loop, so its signer may match a hash that was added
        // just above.
        VerifyingResultWrapper result = CertificateVerifier.verify
                (currentTrustList, localStore);
        if(result.getResult() != 0){
            LogDispatcher.log(MessageFormat.format(MessageManager.getMessage
                    (strings[23]), strings[0]));
            throw new EngineException(strings[17]);
        }

        String signingKeyNumber = CertificateVerifier.signingCertificateHash
                (result.getSigningCertificate());
        // A valid signature is not enough on its own: the signer's hash must also be in the
        // accepted set, or the load fails and trustList keeps its earlier value.
        if(!trustedSigners.contains(signingKeyNumber)){
            LogDispatcher.log(MessageFormat.format(MessageManager.getMessage
                    (strings[23]), strings[0]));
            throw new EngineException(strings[17]);
        }
        trustList = newTrustList;
    }
    
    /**
     * Uses the countryName attribute of the signer's issuer as the lookup key. The full RFC 2253
     * issuer name is kept only for the failure log. An issuer without that attribute yields null
     * and causes no download.
     */
    public Page getTrustListFor(org.mozilla.jss.pkix.cert.Certificate signerCertificate) {
    	String signerCertificateCA = "";
    	String signerCertificateSerial = null;
        try{
            signerCertificateCA = NameStrings.rfc2253(signerCertificate.getInfo()
            		.getIssuer());
            signerCertificateSerial = NameStrings.attribute(signerCertificate.getInfo().getIssuer(), Name.countryName);

            if(signerCertificateSerial==null)
            	return null;

            Page resultTrustList =
                loadTrustList(signerCertificateSerial);
            if(resultTrustList == null)
            	return null;

            return resultTrustList;
        }catch(Exception e){
            LogDispatcher.log(strings[33] + signerCertificateSerial +
                    strings[4] + signerCertificateCA);
        }
        return null;
    }

    /**
     * Same lookup as getTrustListFor, but the caller supplies the key. A null key returns null
     * without loading anything.
     */
    public Page getTrustList(String certificateSerial) {
        try{
            if(certificateSerial==null)
                return null;

            Page resultTrustList =
                loadTrustList(certificateSerial);
            if(resultTrustList == null)
                return null;

            return resultTrustList;
        }catch(Exception e){
            e.printStackTrace();
            LogDispatcher.log(strings[30] + certificateSerial);
        }
        return null;
    }

    /**
     * The address is copied only when one exists. The first next-update entry is read with no such
     * check, so a list without one fails with an exception here.
     */
    public Contact buildSummary(Page trustList){
        Meta now = trustList.getMeta();
        Contact summary = new Contact();
        summary.setSequenceNumber(now.getSequenceNumber().getValue());
        summary.setIssueDate(now.getIssueDate());
        if(now.getAddresses().size()>0)
            summary.setAddress((String) now.getAddresses().get(0));

        summary.setNextUpdate((String) now.getNextUpdates().get(0));
        summary.setOperatorName((String) now.getOperatorName().getValues().get(listKeyName));
        summary.setTerritory(now.getTerritory());

        return summary;
    }

    /**
     * Finds the service certificate whose subject matches qualifiedSignerCAInfo and, when a signer
     * certificate is given, that issued it. For each service it first tries the current status if
     * that took effect before signingTime, and otherwise searches the history. With a null CA
     * name, the signer certificate's issuer is used, so signerCertificate must then be non-null.
     */
    public Settings2 resolveService(Page trustList,
                                            org.mozilla.jss.pkix.primitive.Name qualifiedSignerCAInfo,
                                            org.mozilla.jss.pkix.cert.Certificate signerCertificate,
                                            Date signingTime) throws Exception {
        if(qualifiedSignerCAInfo == null)
        	qualifiedSignerCAInfo =
        			signerCertificate.getInfo().getIssuer();

        LogDispatcher.log(MessageFormat.format(MessageManager.getMessage
                (strings[6]), NameStrings.canonical(qualifiedSignerCAInfo),
        		signingTime.toGMTString()));

        ArrayList tspListInfo = trustList.getProviderList().getProviders();
        // Indices of the matched provider and service, and of the matched history entry. -1 means
        // no match. currentInformation selects whether the summary is built from the current data
        // or from a history entry.
        int qualifiedServiceNumber = -1;
        int qualifiedServiceCertNumber = -1;
        int entireChainHasToBeEnabled = -1;
        boolean currentInformation = false;
        String serviceName = null;

        // The outer loop stops once serviceName is set, which happens only on a match.
        for(int k=0;(k<tspListInfo.size()) && 
        (serviceName == null);k++){
            ServiceProviderEntry serviceInfo =
                (ServiceProviderEntry) tspListInfo.get(k);

            ArrayList serviceCerts =
                serviceInfo.getServiceList().getServices();
            for(int l=0;l<serviceCerts.size();l++){
                ServiceEntry certInfo =
                    (ServiceEntry) serviceCerts.get(l);

                String statusStartingTime = certInfo.getInformation().getStatusStartingTime().getValue();
                boolean statusStarted =
                    CertificateVerifier.parseDate(statusStartingTime).before(
                            signingTime);
                if(statusStarted){
                    org.mozilla.jss.pkix.cert.Certificate cert = CertificateVerifier.decodeCertificate
                        (certInfo.getInformation().getDigitalIdentity().getCertificate());
                    // Subjects are compared in both RFC 2253 and canonical form, ignoring case, so
                    // a match in either form counts.
                    if(cert!=null &&
                        (NameStrings.rfc2253(cert.getInfo().getSubject()).equalsIgnoreCase(NameStrings.rfc2253(qualifiedSignerCAInfo)) ||
                         NameStrings.canonical(cert.getInfo().getSubject()).equalsIgnoreCase(NameStrings.canonical(qualifiedSignerCAInfo))))
                    {
                        // This is the normal case: the candidate CA certificate must have issued
                        // the signer certificate. Without a signer certificate, a subject match
                        // alone is accepted.
                        if (signerCertificate!=null &&
                            IssuerChecker.isIssuedBy(signerCertificate, cert)) {
                            qualifiedServiceNumber = k;
                            qualifiedServiceCertNumber = l;
                            currentInformation = true;
                            serviceName = NameStrings.rfc2253(cert.getInfo().getSubject());
                            LogDispatcher.log(strings[35]+
                                    serviceName);
                            break;
                        }
                        if(signerCertificate==null){
                            qualifiedServiceNumber = k;
                            qualifiedServiceCertNumber = l;
                            currentInformation = true;
                            serviceName =
                                NameStrings.rfc2253(cert.getInfo().getSubject());
                            LogDispatcher.log(strings[18] +
                                serviceName);
                            break;
                        }
                        LogDispatcher.log(strings[16] +
                            serviceName);
                    }
                    // Once the current status has taken effect, this service's history is never
                    // searched, even if its certificate did not match.
                    continue;
                }

                // the current status is not yet in force at signing time,
                // so the service history is searched instead
                Distribution distForChain = certInfo.getHistory();
                if(distForChain==null)
                    continue;
                List<Sentinel> chain =
                    distForChain.getEntries();
                Date lastSentinelValidityDate = null;
                // Only entries whose status began before signingTime count.
                // lastSentinelValidityDate holds the latest such start seen so far, and entries
                // older than it are skipped. For example, with starts T1 < T2 < signingTime in the
                // order T2, T1, T2 is examined and T1 is skipped. In the order T1, T2, both are
                // examined.
                for(int m=0;m<chain.size();m++){
                    Date sentinelRevocation =
                        CertificateVerifier.parseDate(chain.get(m).getStatusStartingTime().getValue());

                    if(!sentinelRevocation.before(signingTime))
                        continue;
                    if (lastSentinelValidityDate == null)
                        lastSentinelValidityDate = sentinelRevocation;
                    if (sentinelRevocation.before(lastSentinelValidityDate))
                        continue;
                    // The bar is raised before the identity checks, so an entry with no
                    // certificate or with a different subject still hides older entries later in
                    // the list.
                    lastSentinelValidityDate = sentinelRevocation;
                    
                    if(chain.get(m).getDigitalIdentity()==null)
                        continue;
                    org.mozilla.jss.pkix.cert.Certificate cert = CertificateVerifier.decodeCertificate
                        (chain.get(m).getDigitalIdentity().getCertificate());
                    if(cert==null)
                        continue;
                    if(!(NameStrings.rfc2253(cert.getInfo().getSubject()).equalsIgnoreCase(NameStrings.rfc2253(qualifiedSignerCAInfo)) ||
                         NameStrings.canonical(cert.getInfo().getSubject()).equalsIgnoreCase(NameStrings.canonical(qualifiedSignerCAInfo))))
                        continue;
                    if (signerCertificate!=null &&
                        IssuerChecker.isIssuedBy(signerCertificate, cert)) {
                        qualifiedServiceNumber = k;
                        qualifiedServiceCertNumber = l;
                        currentInformation = false;
                        serviceName = NameStrings.canonical(cert.getInfo().getSubject());
                        // A match in the history records the entry index, so the summary is built
                        // from that entry rather than from the current data.
                        entireChainHasToBeEnabled = m;
                        LogDispatcher.log(strings[20] +
                                serviceName);
                        // This break leaves only the history loop. The remaining services of the
                        // same provider are still scanned, and a later match there replaces the
                        // recorded indices.
                        break;
                    }
                    if(signerCertificate==null){
                        qualifiedServiceNumber = k;
                        qualifiedServiceCertNumber = l;
                        // Without a signer certificate, a history match is still marked as current
                        // and no history index is kept, so the summary below uses the current
                        // data.
                        currentInformation = true;
                        serviceName =
                            NameStrings.rfc2253(cert.getInfo().getSubject());
                        LogDispatcher.log(strings[27] +
                            serviceName);
                        break;
                    }
                    LogDispatcher.log(strings[10] +
                        serviceName);
                }
            }

        }

        // Both indices are set together on every match path, so this test means that some service
        // matched.
        if ((qualifiedServiceNumber != -1) && (qualifiedServiceCertNumber != -1)){
            ServiceProviderEntry tspCAServiceEntry = (ServiceProviderEntry)tspListInfo.get
            (qualifiedServiceNumber);
            ServiceEntry tspCAServiceCertEntry =
                (ServiceEntry) tspCAServiceEntry.getServiceList().getServices().get(qualifiedServiceCertNumber);

            Settings2 gis = new Settings2();

            ServiceInfo serviceInfo =
                new ServiceInfo();

            // Provider-level names are read under listKeyName, while the service name below is
            // read under a different fixed key.
            gis.setName((String) tspCAServiceEntry.getInformation().getName().getValues().get(listKeyName));
            gis.setTradeName((String) tspCAServiceEntry.getInformation().getTradeName().getValues().get(listKeyName));
            gis.setInformationUri((String) tspCAServiceEntry.getInformation().getInformationUri().getValues().get(listKeyName));

            ServiceInformation serviceDefinition = null;
            if (currentInformation)
                serviceDefinition = tspCAServiceCertEntry.getInformation();
            else {
            	// entireChainHasToBeEnabled is the history index recorded when currentInformation
            	// was set to false.
            	serviceDefinition = (ServiceInformation) tspCAServiceCertEntry
            		.getHistory().getEntries().get(entireChainHasToBeEnabled);
                serviceInfo.setFromHistory(true);
            }

            serviceInfo.setName
            ((String) serviceDefinition.getServiceName().getValues().get(strings[13]));

            serviceInfo.setType
            (serviceDefinition.getServiceType().getValue());

            serviceInfo.setCertificateData
            (serviceDefinition.getDigitalIdentity().getCertificate().getValue());

            serviceInfo.setCertificateName
            (serviceName);

            serviceInfo.setStatus
                (serviceDefinition.getStatus().getValue());
            serviceInfo.setStatusStartingTime
                (serviceDefinition.getStatusStartingTime().getValue());
            // Only the first definition URI is copied.
            if( (serviceDefinition.getDefinitionUris() != null) &&
                ( serviceDefinition.getDefinitionUris().getEntries().get(0) != null ) )
                serviceInfo.setDefinitionUri(((DefinitionUri) serviceDefinition.getDefinitionUris().
                    getEntries().get(0)).getValue());

            serviceInfo.setExtensions
                (serviceDefinition.getExtensions());

            gis.setServiceInfo(serviceInfo);
            return gis;
        }
        if (XmlNodeBase.getStrings() == null)
            Settings2.setEnabled(!Settings2
                    .isEnabled());
        // Null means that no service certificate matched the CA name and the signer within the
        // time rules above.
        return null;
    }

    /**
     * Returns true for exactly five type and status pairs: a national root recognised at national
     * level, or a CA, CRL, OCSP or TSA service of the qualified kinds with status Granted. Any
     * other pair is false.
     */
    public boolean isQualified(Settings2 info){
        if((ServiceType.fromValue(info.getServiceInfo().getType()) == ServiceType.SvcTypeNationalRootQC) &&
           (ServiceStatus.fromValue(info.getServiceInfo().getStatus()) == ServiceStatus.RecognisedAtNationalLevel))
            return true;
        if((ServiceType.fromValue(info.getServiceInfo().getType()) == ServiceType.SvcTypeCAQC) &&
            (ServiceStatus.fromValue(info.getServiceInfo().getStatus()) == ServiceStatus.Granted))
            return true;
        if((ServiceType.fromValue(info.getServiceInfo().getType()) == ServiceType.SvcTypeCRLQC) &&
                (ServiceStatus.fromValue(info.getServiceInfo().getStatus()) == ServiceStatus.Granted))
            return true;
        if((ServiceType.fromValue(info.getServiceInfo().getType()) == ServiceType.SvcTypeOCSPQC) &&
                (ServiceStatus.fromValue(info.getServiceInfo().getStatus()) == ServiceStatus.Granted))
            return true;
        if((ServiceType.fromValue(info.getServiceInfo().getType()) == ServiceType.SvcTypeTSAQTST) &&
                (ServiceStatus.fromValue(info.getServiceInfo().getStatus()) == ServiceStatus.Granted))
            return true;
        return false;
    }

    /**
     * Loads the root list if needed, then returns the first provider info that matches. For each
     * info, only the text and name of the last provider entry that has them are compared. The text
     * must contain the fixed marker past its first character (indexOf > 0), and the name must
     * equal providerName, ignoring case.
     */
    public static TrustServiceProviderInfo findServiceEntry(String providerName){
        ArrayList list = null;
        try{
            // A failed lazy load is printed and reported as no match.
            list= currentTrustList().getMeta().getProviderInfos();
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }

        if(list != null) {
            for(int i=0; i<list.size();i++) {
                TrustServiceProviderInfo providerInfo = (TrustServiceProviderInfo) list.get(i);
                String tspList = "";
                String tspName = "";
                ArrayList services = providerInfo.getProviders();
                for (int j=0; j < services.size(); j++) {
                    TrustServiceProvider providerEntry = (TrustServiceProvider) services.get(j);
                    if (providerEntry.getText() != null)
                        tspList = providerEntry.getText().getValue();

                    NameNode tsp = providerEntry.getName();
                    if (tsp != null)
                        tspName = providerEntry.getName().getValue();
                }
              	if ( (tspList.indexOf(strings[7])
                        > 0) && tspName.equalsIgnoreCase(providerName))
                    return providerInfo;
            }
        }
        return null;
    }

   /**
    * Resolves the key through the root list and collects the hashes of that provider's listed
    * certificates, which are the only signers accepted for its list. A missing provider throws,
    * while a failed signature, an unknown signer or invalid dates return null and are not cached.
    */
   private Page loadTrustList
    (String providerCertSerialNumber)
   throws Exception{
        TrustServiceProviderInfo providerInfo = findServiceEntry(providerCertSerialNumber);
        // A new store is used for this check rather than the shared one.
        LocalStore verificationStore = new LocalStore();
        if(providerInfo == null)
        	throw new EngineException(strings[37]);
        
        String providerTSUrl = providerInfo.getLocation();
        List<String> issuerKeys = new ArrayList<String>();
        Iterator i = providerInfo.getIdentities().iterator();
        while(i.hasNext()) {
            EncodedCertificate activeCert = ((IdentityEntry)i.next()).getCertificate();
            if(activeCert != null) {
                String activeCertHash = CertificateVerifier.certificateHash(activeCert);

                issuerKeys.add(activeCertHash);
            }
        }

        LogDispatcher.log(MessageFormat.format(MessageManager.getMessage
                (strings[34]),
                providerCertSerialNumber + strings[5] +
                        providerTSUrl));

        // This local shadows the static root list and stays null until the fetched list passes all
        // checks.
        Page trustList = null;
        // a hit under the upper-case key returns the entry stored under that key
        if(cache.get(providerCertSerialNumber.toUpperCase())!=null)
            return (Page)cache.get
                (providerCertSerialNumber.toUpperCase());

        // Reached only on a cache miss, so cached lists are served with no download and no new
        // check.
        byte[] trustListData = DataReader.readData(new URI(providerTSUrl));

        String info = MessageFormat.format(MessageManager.getMessage
                (strings[32]),
                providerTSUrl);
        LogDispatcher.log(info);
        
        VerifyingResultWrapper verify =
            CertificateVerifier.verify(trustListData, verificationStore);
        if(verify.getResult() == 0){
            String signerCertHash = CertificateVerifier.signingCertificateHash
                (verify.getSigningCertificate());
            KeyCertInfo certInfo = new KeyCertInfo();
            
            certInfo.setCert(verify.getSigningCertificate().getEncoded());
            if(issuerKeys.contains(signerCertHash)) {
                Page referencedList = parseTrustList(trustListData);
                if(isValid(referencedList)) {
                    trustList = referencedList;
                    // Only lists that passed the signature, signer and date checks are cached.
                    cache.put(providerCertSerialNumber.toUpperCase(), trustList);
                }else
                	return null;
            }else
            	return null;
        }else{
            info = MessageFormat.format(MessageManager.getMessage
                    (strings[23]),
                    verify.getFailureMessage());
            LogDispatcher.log(info);
            return null;
        }

        return trustList;
    }

    /**
     * A list is valid when its issue date is not in the future and its first next-update date, if
     * any, is not in the past. For example, issued yesterday with next update tomorrow gives true,
     * and a next update an hour ago gives false. A list without a next update passes, and a date
     * that fails to parse gives false.
     */
    private boolean isValid(Page trustList){
        Meta now = trustList.getMeta();
        try{
        Date creationDate = DateUtils.parseDate(now.getIssueDate());
        Date expirationDate = null;
        if((now.getNextUpdates()!=null)&&(now.getNextUpdates().size()>0)){
            expirationDate =
                DateUtils.parseDate((String) now.getNextUpdates().get(0));
        }

        if(creationDate.after(new Date()))
            return false;
        if(expirationDate==null)
            return true;
        return !expirationDate.before(new Date());
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Calls loadTrustList for each root-list provider whose text carries the refresh marker, so
     * entries still cached are not downloaded again. Only transport errors are caught, so any
     * other failure stops the loop. The first call makes sure that load has run, which leaves
     * instance non-null before it is used.
     */
    public void refresh() throws Exception{
        ArrayList list= currentTrustList().getMeta().getProviderInfos();
        for(int i=0; i<list.size();i++) {
            TrustServiceProviderInfo providerInfo = (TrustServiceProviderInfo) list.get(i);
            String tspList = "";
            String tspName = "";
            // As in findServiceEntry, the name and text kept are those of the last provider entry
            // that has each.
            ArrayList services = providerInfo.getProviders();
            for (int j=0; j < services.size(); j++) {
                TrustServiceProvider providerEntry = (TrustServiceProvider) services.get(j);
                if (providerEntry.getName() != null)
                    tspName = providerEntry.getName().getValue();

                TextNode tsp = providerEntry.getText();
                if (tsp != null) {
                    tsp = providerEntry.getText();
                    tspList = tsp.getValue();
                }
            }
            if (tspList.indexOf
                (strings[31])>0)
                try{
                    instance.loadTrustList(tspName);
                }catch (TransportException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * The bytes are decoded first and the result is canonicalised before parsing. Parsing
     * therefore sees the canonical form of the decoded body.
     */
    private Page parseTrustList(byte[] data) throws Exception {
        byte[] body = new XMLDecoder().decode(data);
        body = XmlCanonicalizer.canonicalize(body);
	    Page trustList = Page.parse(body);
	    return trustList;
    }

    /**
     * Returns the first provider info that has an entry with the fixed name, ignoring case, or
     * null if there is none. Infos with no provider list are skipped.
     */
    private TrustServiceProviderInfo findQualifiedEntry(Page pageToSearch){
        Iterator providersListIterator = pageToSearch.getMeta().getProviderInfos().iterator();
        while(providersListIterator.hasNext()) {
            TrustServiceProviderInfo providerInfo = (TrustServiceProviderInfo)providersListIterator.next();
            if(providerInfo.getProviders() == null)
                continue;
            Iterator providerListIterator = providerInfo.getProviders().iterator();
            while(providerListIterator.hasNext()) {
                TrustServiceProvider providerEntry = (TrustServiceProvider)
                    providerListIterator.next();
                NameNode serviceInformationUri = providerEntry.getName();
                if(serviceInformationUri != null) {
                    if(providerEntry.getName().getValue().equalsIgnoreCase
                    (strings[22])) {
                        return providerInfo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Loads the root list when it is missing, using the stored store if one is set. When the
     * instance is created here, load runs once inside getInstance and once more here, so each run
     * adds the pointer-list hashes to trustedSigners again.
     */
    private static Page currentTrustList() throws Exception{
        if(trustList==null)
            if(localStore!=null)
                getInstance(localStore).load();
            else
                getInstance(new LocalStore()).load();
        return trustList;
    }

    /**
     * Reads a settings file, decodes it with the named charset, and loads the root list through
     * that settings' local store. If a check fails, getInstance throws before the final message is
     * printed.
     */
    public static void main(String[] args) throws Exception{

        ByteUtils.init();

        byte[] mskKey = DataReader.readFromFile(strings[28]);

        getInstance(Settings.readGlobalSettingsFromBuffer
            (new String(mskKey, strings[19])).getLocalStore());

        System.out.println(strings[26]);
    }

    /**
     * Set once by getInstance and never cleared.
     */
    private static TrustListLoader instance;

    /**
     * Table filled by the block below, in slot order. The second static block reads from it, so it
     * must stay first, because static initialisers run in textual order.
     */
    private static final String[] strings = new String[41];

    // The string table is stored XOR-encoded in packed strings; every chunk
    // after the first one is preceded by a character holding its length.
    static {
        String packed = "";
        int key = 13;
        int chunkLength = 43;
        int index = 0;
        // Two passes share one running slot index, so the second pass fills the slots after the
        // first. That pass starts with key 85 and an initial chunk length of 2.
        for (int pass = 0; pass < 2; pass++) {
            int position = 0;
            while (true) {
                char[] chars = packed.substring(position, position + chunkLength).toCharArray();
                int i = 0;
                do {
                    int mask;
                    // The mask cycles through seven values by position, and each character is
                    // XORed with key ^ mask. For example, the character at position 9 uses mask
                    // 111 (9 % 7 = 2).
                    switch (i % 7) {
                    case 0:
                        mask = 44;
                        break;
                    case 1:
                        mask = 17;
                        break;
                    case 2:
                        mask = 111;
                        break;
                    case 3:
                        mask = 56;
                        break;
                    case 4:
                        mask = 22;
                        break;
                    case 5:
                        mask = 19;
                        break;
                    default:
                        mask = 27;
                        break;
                    }
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                    i++;
                } while (i < chars.length);
                // Each decoded chunk is interned and stored in the next free slot.
                strings[index++] = new String(chars).intern();
                position += chunkLength;
                if (position >= packed.length())
                    break;
                // After the first chunk, the character at the current position gives the next
                // chunk's length and is skipped before decoding continues.
                chunkLength = packed.charAt(position);
                position++;
            }
            packed = "";
            key = 85;
            chunkLength = 2;
        }
    }

    /**
     * Holds verified per-provider lists under upper-case keys, so keys that differ only in case
     * share one entry.
     */
    static SimpleCache cache;

    static {
        // These eight hashes are accepted as root-list signers before any pointer list is read.
        trustedSigners = new ArrayList<String>();
        trustedSigners.add(strings[1]);
        trustedSigners.add(strings[14]);
        trustedSigners.add(strings[8]);
        trustedSigners.add(strings[11]);
        trustedSigners.add(strings[38]);
        trustedSigners.add(strings[29]);
        trustedSigners.add(strings[15]);
        trustedSigners.add(strings[21]);

        localStore = null;
        trustList = null;
        listKeyName = strings[39];
        // Two settings are fixed when the cache is built. They are passed to SimpleCache as given.
        cache = new SimpleCache(100, 21600000L);
    }
}
