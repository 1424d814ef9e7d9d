/*
 * Holds the certificates the active crypto provider exposes and picks, from settings, which of
 * them may be used for signing and for time-stamping. loadCertificates fills the shared
 * keyCertInfos array, clears both cached selections and hands the list to the task processor.
 * getSigningCerts and getTimeStampCerts then either select one configured certificate by subject,
 * serial and issuer (type 3) or filter the list by qualified status (other types), unlocking
 * locked keys through a password handler. Problems are reported to the task processor against the
 * signing and verifying task lists, and the cached selections are what isSigningCert and
 * isTimeStampCert check against.
 */
package pl.com.galmelix.crypto.library;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.ASN1Util;
import javax.security.auth.x500.X500Principal;

import pl.com.galmelix.validation.CertStoreChecker;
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
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.localstore.QualifyingCertificate;
import pl.com.galmelix.xml.tasks.TaskList;

public class CertificateRegistry implements CertificateSource {
    /**
     * Every certificate the provider returned at the last successful load; it starts empty so the
     * getters and filters work before any load.
     */
    KeyCertInfo[] keyCertInfos = new KeyCertInfo[0];
    Settings settings = null;
    TaskList messages = null;
    TaskProcessor taskProcessor = null;
    /**
     * Cached results of the last successful time-stamp and signing selections; loadCertificates
     * resets both to empty, and the is...Cert checks read only these.
     */
    KeyCertInfo[] timeStampCerts = new KeyCertInfo[0];
    KeyCertInfo[] signingCerts = new KeyCertInfo[0];

    public CertificateRegistry(Settings settings, TaskList messages, TaskProcessor taskProcessor) {
        this.settings = settings;
        this.messages = messages;
        this.taskProcessor = taskProcessor;
    }

    /**
     * Filters the loaded list by qualified flag, checking validity at the current time for each
     * candidate. QUALIFIED keeps entries whose flag is true, NONQUALIFIED those whose flag is
     * false, and any other type keeps all entries whose flag is set at all; entries with a null
     * flag are never returned.
     */
    public KeyCertInfo[] getCertsByType(SupportedCertificateType certificateType) {
        ArrayList certList = new ArrayList();

        for(int i = 0; i < this.keyCertInfos.length; ++i) {
            if (certificateType == SupportedCertificateType.QUALIFIED) {
                if (this.keyCertInfos[i].getQualified() != null && this.keyCertInfos[i].getQualified() == true && RevocationChecker.isValidAt(this.keyCertInfos[i].getCertDecoded(), (new GregorianCalendar()).getTime()) == true) {
                    certList.add(this.keyCertInfos[i]);
                }
            } else if (certificateType == SupportedCertificateType.NONQUALIFIED) {
                if (this.keyCertInfos[i].getQualified() != null && this.keyCertInfos[i].getQualified() == false) {
                    boolean validity = RevocationChecker.isValidAt(this.keyCertInfos[i].getCertDecoded(), (new GregorianCalendar()).getTime());
                    if (validity == true) {
                        certList.add(this.keyCertInfos[i]);
                    }
                }
            } else if (this.keyCertInfos[i].getQualified() != null) {
                boolean validity = RevocationChecker.isValidAt(this.keyCertInfos[i].getCertDecoded(), (new GregorianCalendar()).getTime());
                if (validity == true) {
                    certList.add(this.keyCertInfos[i]);
                }
            }
        }

        return (KeyCertInfo[])certList.toArray(new KeyCertInfo[certList.size()]);
    }

    /**
     * With checkCerts false the whole loaded list comes back and the cache is untouched. Otherwise
     * type 3 selects the configured certificate exactly and any other type filters by qualified
     * status. A null result (nothing usable, already reported) leaves the previous cache in place,
     * so the returned array may come from an earlier call; without signing settings the cache is
     * returned as is.
     */
    public KeyCertInfo[] getSigningCerts(boolean checkCerts, IPasswordHandler pswdHandler) {
        if (!checkCerts) {
            return this.keyCertInfos;
        } else {
            if (this.settings.getSigning() != null && this.settings.getSigning().getSigningCertificate().getType() == 3) {
                KeyCertInfo[] certs = this.selectCerts(this.settings.getSigning().getSigningCertificate(), this.keyCertInfos, pswdHandler);
                if (certs != null) {
                    this.signingCerts = certs;
                }
            } else if (this.settings.getSigning() != null) {
                KeyCertInfo[] certs = filterCerts(this.keyCertInfos, this.settings.getSigning().getSigningCertificate(), pswdHandler);
                if (certs != null) {
                    this.signingCerts = certs;
                }
            }

            return this.signingCerts;
        }
    }

    /**
     * Same flow as getSigningCerts, but a missing time-stamping certificate entry is also
     * tolerated, in which case the cached array is returned unchanged.
     */
    public KeyCertInfo[] getTimeStampCerts(boolean checkCerts, IPasswordHandler pswdHandler) {
        if (!checkCerts) {
            return this.keyCertInfos;
        } else {
            if (this.settings.getTimeStamping() != null && this.settings.getTimeStamping().getTimeStampingCertificate() != null && this.settings.getTimeStamping().getTimeStampingCertificate().getType() == 3) {
                KeyCertInfo[] certs = this.selectCerts(this.settings.getTimeStamping().getTimeStampingCertificate(), this.keyCertInfos, pswdHandler);
                if (certs != null) {
                    this.timeStampCerts = certs;
                }
            } else if (this.settings.getTimeStamping() != null && this.settings.getTimeStamping().getTimeStampingCertificate() != null) {
                KeyCertInfo[] certs = filterCerts(this.keyCertInfos, this.settings.getTimeStamping().getTimeStampingCertificate(), pswdHandler);
                if (certs != null) {
                    this.timeStampCerts = certs;
                }
            }

            return this.timeStampCerts;
        }
    }

    /**
     * Matches by encoded certificate bytes against the cached signing selection, so it can only
     * answer true after getSigningCerts(true, ...) has filled the cache; a null argument, an empty
     * cache or a null qualified flag yields false.
     */
    public boolean isSigningCert(KeyCertInfo keyCertInfo) {
        for(int i = 0; i < this.signingCerts.length; ++i) {
            if (keyCertInfo == null) {
                return false;
            }

            if (ByteUtils.areEqual(keyCertInfo.getCert(), this.signingCerts[i].getCert()) && keyCertInfo.getQualified() != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same check as isSigningCert, made against the cached time-stamp selection instead.
     */
    public boolean isTimeStampCert(KeyCertInfo keyCertInfo) {
        for(int i = 0; i < this.timeStampCerts.length; ++i) {
            if (keyCertInfo == null) {
                return false;
            }

            if (ByteUtils.areEqual(keyCertInfo.getCert(), this.timeStampCerts[i].getCert()) && keyCertInfo.getQualified() != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Replaces the loaded list from the active provider, restricted by the local store, and clears
     * both selections because they refer to the old list. On any failure the old list and caches
     * stay, the error goes to the task processor only when a message list exists (with the
     * provider's code, or 1999 for other exceptions), and false is returned.
     */
    public boolean loadCertificates() {
        try {
            this.keyCertInfos = ProviderManager.getInstance(this.settings.getCryptoProviders().getActiveProvider()).getKeyCertInfos(new QualifyingCertificate(this.settings.getLocalStore()), null);
            this.signingCerts = new KeyCertInfo[0];
            this.timeStampCerts = new KeyCertInfo[0];
            this.taskProcessor.updateCerts(this.keyCertInfos);
            return true;
        } catch (ProviderException pe) {
            if (this.messages != null) {
                this.taskProcessor.reportError(pe.getMessage(), pe.getCode());
            }
        } catch (Exception e) {
            if (this.messages != null) {
                this.taskProcessor.reportError(e.getMessage(), 1999);
            }
        }

        return false;
    }

    /**
     * Exact selection for type 3. No match reports a not-found problem on both the signing and
     * verifying tasks and returns null; any single match with a null qualified flag also rejects
     * the whole set with null, so callers keep their earlier cache.
     */
    private KeyCertInfo[] selectCerts(ApprovedCertificateType selectionSettings, KeyCertInfo[] keyCertInfos, IPasswordHandler pswdHandler) {
        KeyCertInfo[] matchedCerts = filterCertsByMatch(keyCertInfos, selectionSettings.getOneCertificate(), pswdHandler);
        if (matchedCerts.length == 0) {
            this.taskProcessor.reportCertNotFound(keyCertInfos, selectionSettings.getOneCertificate(), this.messages.getSigningTasks());
            this.taskProcessor.reportCertNotFound(keyCertInfos, selectionSettings.getOneCertificate(), this.messages.getVerifyingTasks());
            return null;
        } else {
            for(int i = 0; i < matchedCerts.length; ++i) {
                if (matchedCerts[i].getQualified() == null) {
                    this.taskProcessor.reportInvalidCert(matchedCerts[i], this.messages.getSigningTasks());
                    this.taskProcessor.reportInvalidCert(matchedCerts[i], this.messages.getVerifyingTasks());
                    return null;
                }
            }

            return matchedCerts;
        }
    }

    /**
     * Filters by qualified status per type: 1 keeps valid qualified certificates, 2 valid
     * non-qualified ones, and anything else every valid certificate. Locked keys are unlocked with
     * a password from the handler; without a handler they are skipped silently. For example, type
     * 2 over one unlocked valid non-qualified cert, one with a null flag and one locked cert with
     * no handler gives a one-element array and one invalid-cert report.
     */
    public KeyCertInfo[] filterCerts(KeyCertInfo[] keyCertInfos, ApprovedCertificateType selectionSettings, IPasswordHandler pswdHandler) {
        ArrayList matchedCerts = new ArrayList();
        PasswordContainer passwContainer = null;
        if (pswdHandler != null) {
            passwContainer = PasswordContainer.getInstance(pswdHandler);
        }

        int certType = selectionSettings.getType();
        // Only type 1 sets this, telling reportNoValidCerts that the search was for any qualified
        // certificate.
        boolean wildCard = false;
        int i;
        switch(certType) {
            case 1:
                wildCard = true;

                for(i = 0; keyCertInfos != null && i < keyCertInfos.length; ++i) {
                    if (keyCertInfos[i].isLocked()) {
                        if (passwContainer != null) {
                            try {
                                // A false unlock or a PasswordException reports the certificate as
                                // invalid on both task lists, and it is not added.
                                if (keyCertInfos[i].unLock(passwContainer.getPassword(keyCertInfos[i], false))) {
                                    if (keyCertInfos[i].getQualified() == true && RevocationChecker.isValidAt(keyCertInfos[i].getCertDecoded(), (new GregorianCalendar()).getTime()) == true) {
                                        matchedCerts.add(keyCertInfos[i]);
                                    }
                                } else {
                                    this.taskProcessor.reportInvalidCert(keyCertInfos[i], this.messages.getSigningTasks());
                                    this.taskProcessor.reportInvalidCert(keyCertInfos[i], this.messages.getVerifyingTasks());
                                }
                            } catch (PasswordException e) {
                                this.taskProcessor.reportInvalidCert(keyCertInfos[i], this.messages.getSigningTasks());
                                this.taskProcessor.reportInvalidCert(keyCertInfos[i], this.messages.getVerifyingTasks());
                            }
                        }
                    } else if (keyCertInfos[i].getQualified() == null) {
                        this.taskProcessor.reportInvalidCert(keyCertInfos[i], this.messages.getSigningTasks());
                        this.taskProcessor.reportInvalidCert(keyCertInfos[i], this.messages.getVerifyingTasks());
                    } else if (keyCertInfos[i].getQualified() == true && RevocationChecker.isValidAt(keyCertInfos[i].getCertDecoded(), (new GregorianCalendar()).getTime()) == true) {
                        matchedCerts.add(keyCertInfos[i]);
                    }
                }
                break;
            case 2:
                for(i = 0; keyCertInfos != null && i < keyCertInfos.length; ++i) {
                    if (keyCertInfos[i].isLocked()) {
                        if (passwContainer != null) {
                            try {
                                if (keyCertInfos[i].unLock(passwContainer.getPassword(keyCertInfos[i], false))) {
                                    if (keyCertInfos[i].getQualified() == false && RevocationChecker.isValidAt(keyCertInfos[i].getCertDecoded(), (new GregorianCalendar()).getTime()) == true) {
                                        matchedCerts.add(keyCertInfos[i]);
                                    }
                                } else {
                                    this.taskProcessor.reportInvalidCert(keyCertInfos[i], this.messages.getSigningTasks());
                                    this.taskProcessor.reportInvalidCert(keyCertInfos[i], this.messages.getVerifyingTasks());
                                }
                            } catch (PasswordException e) {
                                this.taskProcessor.reportInvalidCert(keyCertInfos[i], this.messages.getSigningTasks());
                                this.taskProcessor.reportInvalidCert(keyCertInfos[i], this.messages.getVerifyingTasks());
                            }
                        }
                    } else if (keyCertInfos[i].getQualified() == null) {
                        this.taskProcessor.reportInvalidCert(keyCertInfos[i], this.messages.getSigningTasks());
                        this.taskProcessor.reportInvalidCert(keyCertInfos[i], this.messages.getVerifyingTasks());
                    } else if (keyCertInfos[i].getQualified() == false && RevocationChecker.isValidAt(keyCertInfos[i].getCertDecoded(), (new GregorianCalendar()).getTime()) == true) {
                        matchedCerts.add(keyCertInfos[i]);
                    }
                }
                break;
            default:
                // any other mode: accept every valid certificate that is (or can be) unlocked
                for(i = 0; keyCertInfos != null && i < keyCertInfos.length; ++i) {
                    if (keyCertInfos[i].isLocked()) {
                        if (passwContainer != null) {
                            try {
                                // Unlike types 1 and 2, a failed unlock or a password error here
                                // is ignored without any report.
                                if (keyCertInfos[i].unLock(passwContainer.getPassword(keyCertInfos[i], false)) && RevocationChecker.isValidAt(keyCertInfos[i].getCertDecoded(), (new GregorianCalendar()).getTime()) == true) {
                                    matchedCerts.add(keyCertInfos[i]);
                                }
                            } catch (PasswordException e) {
                            }
                        }
                    } else if (RevocationChecker.isValidAt(keyCertInfos[i].getCertDecoded(), (new GregorianCalendar()).getTime()) == true) {
                        matchedCerts.add(keyCertInfos[i]);
                    }
                }

                // This mode returns directly, so an empty result comes back as an empty array,
                // never null, and no no-valid-certs report is made.
                return (KeyCertInfo[])matchedCerts.toArray(new KeyCertInfo[matchedCerts.size()]);
        }

        // For types 1 and 2 an empty result is reported and signalled to the caller by null.
        if (matchedCerts.size() == 0) {
            this.taskProcessor.reportNoValidCerts(keyCertInfos, wildCard, this.messages);
            return null;
        } else {
            return (KeyCertInfo[])matchedCerts.toArray(new KeyCertInfo[matchedCerts.size()]);
        }
    }

    /**
     * Finds loaded certificates whose subject equals the configured subject, then narrows by
     * serial and by issuer when those are set, keeping only ones valid now. Names are compared as
     * X500Principal objects, so differences that canonical form removes, such as spacing or case
     * in attribute values, do not matter.
     */
    public static KeyCertInfo[] filterCertsByMatch(KeyCertInfo[] keyCertInfos, OneCertificateType matchSettings, IPasswordHandler pswdHandler) {
        ArrayList matchedCerts = new ArrayList();

        try {
            // A malformed configured subject or issuer name throws IllegalArgumentException, which
            // is caught below and gives an empty result.
            X500Principal keyIdentifier = new X500Principal(matchSettings.getSubject());
            PasswordContainer passwContainer = null;
            if (pswdHandler != null) {
                passwContainer = PasswordContainer.getInstance(pswdHandler);
            }

            for(int i = 0; i < keyCertInfos.length; ++i) {
                boolean matched = false;
                KeyCertInfo keyCertInfo = keyCertInfos[i];
                try {
                    // Certificates whose unlock fails or throws are skipped; with no handler a
                    // locked certificate stays locked and fails the match below.
                    if (keyCertInfo.isLocked() && passwContainer != null && !keyCertInfo.unLock(passwContainer.getPassword(keyCertInfo, false))) {
                        continue;
                    }
                } catch (PasswordException e) {
                    continue;
                }
                boolean locked = keyCertInfo.isLocked();

                if (!locked && new X500Principal(ASN1Util.encode(keyCertInfo.getCertDecoded().getInfo().getSubject())).equals(keyIdentifier)) {
                    matched = true;
                    if (matchSettings.getSerial() != null) {
                        // The serial is compared case-insensitively with the configured value's
                        // string form, so "0a1b" matches "0A1B".
                        matched = keyCertInfo.getSerial().equalsIgnoreCase(matchSettings.getSerial().toString());
                    }

                    if (matched && matchSettings.getIssuer() != null) {
                        X500Principal subjectKeyIdent = new X500Principal(matchSettings.getIssuer());
                        matched = new X500Principal(ASN1Util.encode(keyCertInfo.getCertDecoded().getInfo().getIssuer())).equals(subjectKeyIdent);
                    }
                }

                if (matched) {
                    if (RevocationChecker.isValidAt(keyCertInfo.getCertDecoded(), (new GregorianCalendar()).getTime()) == true) {
                        matchedCerts.add(keyCertInfo);
                    }
                }
            }

            return (KeyCertInfo[])matchedCerts.toArray(new KeyCertInfo[matchedCerts.size()]);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return new KeyCertInfo[0];
        }
    }

    /**
     * Any exception from the store check is swallowed and counts as not in the store.
     */
    public boolean isCertInStore(KeyCertInfo certInfo) {
        boolean inStore = false;
        try {
            inStore = CertStoreChecker.isInStore(certInfo.getCertDecoded(), this.settings.getLocalStore());
        } catch (Exception e) {
        }

        return inStore;
    }
}
