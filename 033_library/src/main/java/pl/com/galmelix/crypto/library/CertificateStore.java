/*
 * Holds the key/certificate entries loaded from the active crypto provider and narrows them into
 * the sets offered for signing and for time-stamping. load() fills the full list and clears both
 * derived sets, so it must run before the getters return anything useful. getSigningCerts and
 * getTimeStampCerts then use filterForSettings (match on one configured certificate) when the
 * configured type is 3, or filterCertificates (by qualification) otherwise, and cache the result.
 * isSigningCert and isTimeStampCert test membership against those cached sets, so they reflect
 * only the last successful filtering. Problems found along the way go to the task processor as
 * reports against the signing and verifying task lists.
 */
package pl.com.galmelix.crypto.library;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.ASN1Util;
import javax.security.auth.x500.X500Principal;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.settings.Settings;
import pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings.ApprovedCertificateType;
import pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings.OneCertificateType;
import pl.com.galmelix.digitalsignature.api.certs.CertificateSource;
import pl.com.galmelix.localstore.QualifyingCertificate;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.validation.CertStoreChecker;
import pl.com.galmelix.xml.tasks.TaskList;

public class CertificateStore implements CertificateSource {

    /**
     * Every entry returned by the provider on the last successful load; the getters filter this
     * array but never replace it.
     */
    KeyCertInfo[] keyCertInfos;
    Settings settings;
    TaskList messages;
    TaskProcessor taskProcessor;
    /**
     * Last successful time-stamping selection; kept when a later filter returns null, and reset to
     * empty by load.
     */
    KeyCertInfo[] timeStampCertInfos;
    /**
     * Last successful signing selection; kept when a later filter returns null, and reset to empty
     * by load.
     */
    KeyCertInfo[] signingCertInfos;

    /**
     * Starts with empty arrays, so the membership checks return false and filterByType returns an
     * empty array until load() has run.
     */
    public CertificateStore(Settings settings, TaskList messages, TaskProcessor taskProcessor) {
        keyCertInfos=new KeyCertInfo[0];
        this.settings=null;
        this.messages=null;
        this.taskProcessor=null;
        timeStampCertInfos=new KeyCertInfo[0];
        signingCertInfos=new KeyCertInfo[0];

        this.settings=settings;
        this.messages =messages;
        this.taskProcessor=taskProcessor;

    }

    /**
     * Filter certificates by type
     */
    public KeyCertInfo[] filterByType(SupportedCertificateType filter){
        // Every branch also requires the certificate to be valid at the current time according to
        // RevocationChecker. Any filter other than QUALIFIED or NONQUALIFIED accepts every entry
        // whose qualified flag is known, and entries with a null flag are dropped in all cases;
        // the locked state is not consulted here.
        ArrayList alist=new ArrayList();
        for(int i=0;i<keyCertInfos.length;i++){
            if(filter== SupportedCertificateType.QUALIFIED){
                if(keyCertInfos[i].getQualified()!=null && keyCertInfos[i].getQualified()==true && RevocationChecker.isValidAt(keyCertInfos[i].getCertDecoded(), new GregorianCalendar().getTime())){
                    alist.add(keyCertInfos[i]);
                }
            }else if(filter== SupportedCertificateType.NONQUALIFIED){
                if(keyCertInfos[i].getQualified()!=null && keyCertInfos[i].getQualified()==false && RevocationChecker.isValidAt(keyCertInfos[i].getCertDecoded(), new GregorianCalendar().getTime())){
                    alist.add(keyCertInfos[i]);
                }
            }else if(keyCertInfos[i].getQualified()!=null && RevocationChecker.isValidAt(keyCertInfos[i].getCertDecoded(), new GregorianCalendar().getTime())) {
                alist.add(keyCertInfos[i]);
            }
        }
        return (KeyCertInfo[]) alist.toArray(new KeyCertInfo[alist.size()]);

    }

    /**
     * When showAllCertificates is false, the full unfiltered list is returned. When it is true and
     * signing settings exist, type 3 selects by the single configured certificate and other types
     * select by qualification. A null result from either filter leaves the previous
     * signingCertInfos in place, so the caller gets the last good set (empty right after load)
     * instead of null.
     */
    public KeyCertInfo[] getSigningCerts(boolean showAllCertificates, IPasswordHandler ph) {
        if (!showAllCertificates) {
            return keyCertInfos;
        } else if (settings.getSigning() != null) {
            if (settings.getSigning().getSigningCertificate().getType() == 3) {
                //      Check the settings
                KeyCertInfo[] certs = filterForSettings(settings.getSigning().getSigningCertificate(), keyCertInfos, ph);
                // Settings are OK
                if (certs != null) {
                    signingCertInfos = certs;
                }
                return signingCertInfos;
            } else {
                KeyCertInfo[] certs = filterCertificates(keyCertInfos, settings.getSigning().getSigningCertificate(), ph);
                // Settings are OK
                if (certs != null) {
                    signingCertInfos = certs;
                }
                return signingCertInfos;
            }
        }
        return signingCertInfos;
    }



    /**
     * Applies the same selection as getSigningCerts to the time-stamping settings and updates
     * timeStampCertInfos. The cached set is also returned unchanged when the time-stamping
     * certificate entry is missing.
     */
    public KeyCertInfo[] getTimeStampCerts(boolean showAllCertificates, IPasswordHandler ph) {
        if (!showAllCertificates) {
            return keyCertInfos;
        } else if (settings.getTimeStamping() != null && settings.getTimeStamping().getTimeStampingCertificate() != null) {
            if (settings.getTimeStamping().getTimeStampingCertificate().getType() == 3) {
                //      Check the settings
                KeyCertInfo[] certs = filterForSettings(settings.getTimeStamping().getTimeStampingCertificate(), keyCertInfos, ph);
                // Settings are OK
                if (certs != null) {
                    timeStampCertInfos = certs;
                }
                return timeStampCertInfos;
            } else {
                if (settings.getTimeStamping() != null) {
                    KeyCertInfo[] certs = filterCertificates(keyCertInfos, settings.getTimeStamping().getTimeStampingCertificate(), ph);
                    // Settings are OK
                    if (certs != null) {
                        timeStampCertInfos = certs;
                    }
                }
                return timeStampCertInfos;

            }

        }
        return timeStampCertInfos;
    }



    /**
     * Compares encoded certificate bytes against the cached signing set and counts a match only if
     * its qualified flag is known; a null argument or an empty cache gives false.
     */
    public boolean isSigningCert(KeyCertInfo certInfo) {
		for (int i=0; i<signingCertInfos.length; i++) {
			if (certInfo == null)
				return false;
			if (ByteUtils.areEqual(certInfo.getCert(), signingCertInfos[i].getCert())) {
                if(certInfo.getQualified()!=null) return true;
			}
		}
		return false;

	}



    /**
     * Uses the same byte-wise match as isSigningCert, against the cached time-stamping set.
     */
    public boolean isTimeStampCert(KeyCertInfo certInfo){
        for(int i=0;i<timeStampCertInfos.length;i++){
            if (certInfo == null)
                return false;
            if (ByteUtils.areEqual(certInfo.getCert(), timeStampCertInfos[i].getCert())) {
               if(certInfo.getQualified()!=null) return true;
            }
        }
        return false;
    }

    /**
     * Loads certificates from local store or containers
     */
    public boolean load() {

        // If the provider call throws, keyCertInfos keeps its earlier contents. On success, both
        // derived sets are cleared because they may hold entries from the previous load, so the
        // getters must run again to rebuild them.
        try {
            // The provider is looked up from the active-provider setting and given a
            // QualifyingCertificate built over the local store; the second argument is passed as
            // null.
            keyCertInfos =ProviderManager.getInstance(settings.getCryptoProviders().getActiveProvider()).getKeyCertInfos(new QualifyingCertificate(settings.getLocalStore()), null);
            signingCertInfos = new KeyCertInfo[0];
            timeStampCertInfos = new KeyCertInfo[0];
            taskProcessor.updateCerts(keyCertInfos);
            return true;
        } catch (ProviderException e) {
            // Errors are reported only when a task list was supplied. Provider errors carry their
            // own code, any other exception is reported with code 1999, and both paths return
            // false.
            if (messages != null)
                taskProcessor.reportError(e.getMessage(), e.getCode());
        } catch (Exception e) {
            if (messages != null)
                taskProcessor.reportError(e.getMessage(), 1999);
        }
        return false;
    }

    /**
     * Accepts the subject-matched set only as a whole. If nothing matches, the certificate is
     * reported as not found to both signing and verifying tasks; if any match has a null qualified
     * flag, it is reported invalid and all matches are rejected. Either way null is returned,
     * which makes the caller keep its cached set.
     */
    private KeyCertInfo[] filterForSettings(ApprovedCertificateType certAppSettings, KeyCertInfo[] keyCertInfos, IPasswordHandler ph) {
        KeyCertInfo[] keyCertInfos1 = filterBySubject(keyCertInfos, certAppSettings.getOneCertificate(), ph);
        if (keyCertInfos1.length == 0) {
            taskProcessor.reportCertNotFound(keyCertInfos, certAppSettings.getOneCertificate(), messages.getSigningTasks());
            taskProcessor.reportCertNotFound(keyCertInfos, certAppSettings.getOneCertificate(), messages.getVerifyingTasks());
            return null;
        }
        for (int i = 0; i < keyCertInfos1.length; i++) {
            if (keyCertInfos1[i].getQualified() == null) {
                taskProcessor.reportInvalidCert(keyCertInfos1[i], messages.getSigningTasks());
                taskProcessor.reportInvalidCert(keyCertInfos1[i], messages.getVerifyingTasks());
                return null;
            }
        }

        return keyCertInfos1;
    }

    /**
     * Removes expired certificates
     * Shuts down certificates locked by user without passwd
     */
    public KeyCertInfo[] filterCertificates(KeyCertInfo[] keyCertInfos, ApprovedCertificateType settings, IPasswordHandler passwordHandler) {
        ArrayList alist = new ArrayList();
        // A PasswordContainer is created only when a handler is given; without one, locked
        // certificates are skipped silently in every branch.
        PasswordContainer passwordContainer = null;
        if (passwordHandler != null) {
            passwordContainer = PasswordContainer.getInstance(passwordHandler);
        }
        boolean qualifiedOnly;
        // Type 1 keeps qualified certificates, type 2 keeps non-qualified ones, and any other type
        // keeps every certificate valid now. For types 1 and 2, an unlocked entry with an unknown
        // qualified flag, or a locked entry that cannot be unlocked (false result or
        // PasswordException), is reported invalid to both task lists and left out. Example: type 1
        // with [qualified valid, non-qualified valid, locked with wrong password] keeps only the
        // first entry and reports the third.
        switch (settings.getType()) {
            case 1:
                // qualified certificates only
                qualifiedOnly = true;
                for (int i = 0; keyCertInfos != null && i < keyCertInfos.length; i++) {
                    if (!keyCertInfos[i].isLocked()) {
                        if (keyCertInfos[i].getQualified() == null) {
                            taskProcessor.reportInvalidCert(keyCertInfos[i], messages.getSigningTasks());
                            taskProcessor.reportInvalidCert(keyCertInfos[i], messages.getVerifyingTasks());
                        }
                        if (keyCertInfos[i].getQualified() != null && keyCertInfos[i].getQualified() == true && RevocationChecker.isValidAt(keyCertInfos[i].getCertDecoded(), new GregorianCalendar().getTime())) {
                            alist.add(keyCertInfos[i]);
                        }
                    } else if (passwordContainer != null) {
                        try {
                            boolean isUnlocked = keyCertInfos[i].unLock(passwordContainer.getPassword(keyCertInfos[i], false));
                            if (!isUnlocked) {
                                taskProcessor.reportInvalidCert(keyCertInfos[i], messages.getSigningTasks());
                                taskProcessor.reportInvalidCert(keyCertInfos[i], messages.getVerifyingTasks());
                                continue;
                            } else if (keyCertInfos[i].getQualified()==true && RevocationChecker.isValidAt(keyCertInfos[i].getCertDecoded(), new GregorianCalendar().getTime())) {
                                alist.add(keyCertInfos[i]);
                            }
                        } catch (PasswordException e) {
                            taskProcessor.reportInvalidCert(keyCertInfos[i], messages.getSigningTasks());
                            taskProcessor.reportInvalidCert(keyCertInfos[i], messages.getVerifyingTasks());
                            //skip certificate
                            continue;
                        }
                    }
                }
                break;
            case 2:
                // non-qualified certificates only
                qualifiedOnly = false;
                for (int i = 0; keyCertInfos != null && i < keyCertInfos.length; i++) {
                    if (!keyCertInfos[i].isLocked()) {
                        if (keyCertInfos[i].getQualified() == null) {
                            taskProcessor.reportInvalidCert(keyCertInfos[i], messages.getSigningTasks());
                            taskProcessor.reportInvalidCert(keyCertInfos[i], messages.getVerifyingTasks());
                        }
                        if (keyCertInfos[i].getQualified() != null && keyCertInfos[i].getQualified() == false && RevocationChecker.isValidAt(keyCertInfos[i].getCertDecoded(), new GregorianCalendar().getTime())) {
                            alist.add(keyCertInfos[i]);
                        }
                    } else if (passwordContainer != null) {
                        try {
                            boolean isUnlocked = keyCertInfos[i].unLock(passwordContainer.getPassword(keyCertInfos[i], false));
                            if (!isUnlocked) {
                                taskProcessor.reportInvalidCert(keyCertInfos[i], messages.getSigningTasks());
                                taskProcessor.reportInvalidCert(keyCertInfos[i], messages.getVerifyingTasks());
                                continue;
                            } else if (keyCertInfos[i].getQualified()==false && RevocationChecker.isValidAt(keyCertInfos[i].getCertDecoded(), new GregorianCalendar().getTime())) {
                                alist.add(keyCertInfos[i]);
                            }
                        } catch (PasswordException e) {
                            taskProcessor.reportInvalidCert(keyCertInfos[i], messages.getSigningTasks());
                            taskProcessor.reportInvalidCert(keyCertInfos[i], messages.getVerifyingTasks());
                            continue;
                        }
                    }
                }
                break;
            // This branch returns directly, possibly with an empty array, so it never reports and
            // never yields null; it also leaves qualifiedOnly unassigned, which is why it cannot
            // fall through to the shared check below.
            default:
                // any valid certificate, without reporting
                for (int i = 0; keyCertInfos != null && i < keyCertInfos.length; i++) {
                    if (!keyCertInfos[i].isLocked()) {
                        if (RevocationChecker.isValidAt(keyCertInfos[i].getCertDecoded(), new GregorianCalendar().getTime())) {
                            alist.add(keyCertInfos[i]);
                        }
                    } else if (passwordContainer != null) {
                        try {
                            boolean isUnlocked = keyCertInfos[i].unLock(passwordContainer.getPassword(keyCertInfos[i], false));
                            if (isUnlocked && RevocationChecker.isValidAt(keyCertInfos[i].getCertDecoded(), new GregorianCalendar().getTime())) {
                                alist.add(keyCertInfos[i]);
                            }
                        } catch (PasswordException e) {
                            //skip certificate
                        }
                    }
                }
                return (KeyCertInfo[]) alist.toArray(new KeyCertInfo[alist.size()]);
        }

        // For types 1 and 2, an empty result becomes a no-valid-certificates report, with
        // qualifiedOnly telling which kind was sought, and null is returned so callers keep their
        // earlier set.
        if (alist.size() == 0) {
            taskProcessor.reportNoValidCerts(keyCertInfos, qualifiedOnly, messages);
            return null;
        }
        return (KeyCertInfo[]) alist.toArray(new KeyCertInfo[alist.size()]);
    }

    /**
     *
     * Matches key certificates using key certificate filter
     */
    public static KeyCertInfo[] filterBySubject(KeyCertInfo[] certInfos, OneCertificateType key, IPasswordHandler ph) {
        ArrayList alist = new ArrayList();

        try {
            // If X500Principal cannot parse the configured subject or issuer, it throws
            // IllegalArgumentException, which ends the whole search with an empty array instead of
            // a partial result.
            X500Principal matchSubject = new X500Principal(key.getSubject());

            PasswordContainer passwordContainer=null;
            if(ph!=null) passwordContainer=PasswordContainer.getInstance(ph);

            for (int i = 0; i < certInfos.length; i++) {
                // skip locked certificates if password unavailable
                KeyCertInfo foundCert = certInfos[i];
                // A locked entry is unlocked only when a password source exists; a false result or
                // a PasswordException skips it, and any entry still locked after this step is
                // skipped as well.
                if(foundCert.isLocked()  && passwordContainer !=null){
                    try{
                        if(!foundCert.unLock(passwordContainer.getPassword(foundCert, false))) continue;
                    }catch(PasswordException e){
                        continue;
                    }
                }
                if (foundCert.isLocked()) {
                    continue;
                } else {
                    boolean matches = false;
                    // Subjects are compared as X500Principal objects built from the DER encoding
                    // of the certificate subject, so equality follows X500Principal's canonical
                    // comparison, not the raw text.
                    if (new X500Principal(ASN1Util.encode(foundCert.getCertDecoded().getInfo().getSubject())).equals(matchSubject)) {
                        matches = true;

                        // Serial and issuer are optional refinements: when configured, a mismatch
                        // skips the entry. The serial is compared as text, ignoring case.
                        String serial=key.getSerial() == null ? null : key.getSerial().toString();
                        if(serial!=null){
                            matches=foundCert.getSerial().equalsIgnoreCase(serial) ;
                            if(!matches) continue;
                        }

                        String issuer=key.getIssuer();
                        if(issuer!=null){
                            X500Principal matchIssuer = new X500Principal(key.getIssuer());
                            matches = new X500Principal(ASN1Util.encode(foundCert.getCertDecoded().getInfo().getIssuer())).equals(matchIssuer);
                            if(!matches) continue;
                        }

                    }
                    // An entry that passes every configured check must also be valid at the
                    // current time to be returned.
                    if (matches && RevocationChecker.isValidAt(foundCert.getCertDecoded(), new GregorianCalendar().getTime()))
                        alist.add(foundCert);
                }
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return new KeyCertInfo[0];
        }

        return (KeyCertInfo[]) alist.toArray(new KeyCertInfo[alist.size()]);

    }


    /**
     * Asks CertStoreChecker whether the decoded certificate is in the configured local store; any
     * exception, including one caused by a null cert, yields false.
     */
    public boolean isCertInStore(KeyCertInfo cert){
        boolean result=false;
        try {
            result= CertStoreChecker.isInStore(cert.getCertDecoded(), settings.getLocalStore());
        }catch (Exception e){

        }
        return result;
    }

}
