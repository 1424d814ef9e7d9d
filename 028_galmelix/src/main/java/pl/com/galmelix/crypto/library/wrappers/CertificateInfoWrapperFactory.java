/*
 * Builds CertificateInfoWrapper instances and memoizes them in a per-factory HashMap, so repeated
 * requests for the same certificate return the very same wrapper object. The two Certificate
 * overloads first derive a KeyCertInfo through CertificateChainUtil and store each new wrapper.
 * The KeyCertInfo overload stores a wrapper only when its flag asks for it, and turns locked
 * certificates into placeholder wrappers. Entries are only added to the map here, never removed.
 */
package pl.com.galmelix.crypto.library.wrappers;

import org.mozilla.jss.pkix.cert.Certificate;
import java.util.Date;
import java.util.HashMap;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.certificate.CertificateChainUtil;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.localstore.LocalStore;

public class CertificateInfoWrapperFactory {
    
    private HashMap cache = new HashMap();
    
    /**
     * The KeyCertInfo is rebuilt on every call, even on a cache hit. Example: a first call with
     * time T1 caches a wrapper, and a later call for the same certificate with time T2 returns
     * that T1 wrapper.
     */
    public CertificateInfoWrapper createCertificateInfoWrapper(Certificate certificate, LocalStore store, Date testTime)
            throws InvalidBERException, NoSuchFieldException, CryptoException {
        KeyCertInfo kci = CertificateChainUtil.createKeyCertInfo(certificate, store, testTime);
        if (cache == null) {
            return new CertificateInfoWrapper(kci);
        } else {
            // The key joins the RFC1485 issuer, the RFC1485 subject and the serial number with no
            // separator between them.
            String key = new StringBuilder().append(certificate.getInfo().getIssuer().getRFC1485()).append(certificate.getInfo().getSubject().getRFC1485()).
                    append(certificate.getInfo().getSerialNumber().toString()).toString();
            CertificateInfoWrapper ciw = (CertificateInfoWrapper) cache.get(key);
            if (ciw == null) {
                ciw = new CertificateInfoWrapper(kci);
                cache.put(key, ciw);
            }
            return ciw;
        }
    }

    /**
     * Shares the map with the other overloads, so a wrapper cached through one of them is returned
     * by the others.
     */
    public CertificateInfoWrapper createCertificateInfoWrapper(Certificate certificate, LocalStore store)
            throws InvalidBERException, NoSuchFieldException, CryptoException {
        KeyCertInfo kci = CertificateChainUtil.createKeyCertInfo(certificate, store, (Date) null);
        if (cache == null) {
            return new CertificateInfoWrapper(kci);
        } else {
            String key = new StringBuilder().append(certificate.getInfo().getIssuer().getRFC1485()).append(certificate.getInfo().getSubject().getRFC1485()).
                    append(certificate.getInfo().getSerialNumber().toString()).toString();
            CertificateInfoWrapper ciw = (CertificateInfoWrapper) cache.get(key);
            if (ciw == null) {
                ciw = new CertificateInfoWrapper(kci);
                cache.put(key, ciw);
            }
            return ciw;
        }
    }

    /**
     * The boolean parameter shadows the field, so this.cache is used below whenever the map is
     * meant.
     */
    public CertificateInfoWrapper createCertificateInfoWrapper(
            KeyCertInfo certificateInfo, boolean cache) throws InvalidBERException {
        if(this.cache == null) {
            if (!certificateInfo.isLocked()) {
                return new CertificateInfoWrapper(certificateInfo);
            } else {
                return new CertificateInfoWrapper(true);
            }
        } else {
            String key = null;
            CertificateInfoWrapper ciw = null;
            try {
                if (!certificateInfo.isLocked()) {
                    // This key is built from the decoded certificate's d() chain. If building it
                    // throws, the exception is dropped and key stays null, so the wrapper is
                    // created but not stored.
                    key = new StringBuilder().append(certificateInfo.getCertDecoded().d().d().c()).append(certificateInfo.
                            getCertDecoded().
                            d().g().c()).append(certificateInfo.getCertDecoded().d().b().toString()).
                            toString();
                    ciw = (CertificateInfoWrapper) this.cache.get(key);
                }
            }catch(Exception e) {
                
            }

            // Locked certificates are never looked up and never stored, because key stays null for
            // them, so each call returns a fresh placeholder.
            if (ciw == null) {
                if (!certificateInfo.isLocked()) {
                    ciw = new CertificateInfoWrapper(certificateInfo);
                } else {
                    ciw = new CertificateInfoWrapper(true);
                }
                if (cache && key != null) {
                	this.cache.put(key, ciw);
                }
            }
            return ciw;
        }
    }
}
