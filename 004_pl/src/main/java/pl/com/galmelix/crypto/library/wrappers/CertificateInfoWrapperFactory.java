/*
 * Builds CertificateInfoWrapper objects and reuses them through a map owned by each factory, keyed
 * by issuer name, subject name and serial number. The two Certificate overloads load a KeyCertInfo
 * through ASN1Utils, then look up the key, create and store a wrapper on a miss, and set its
 * invalid-extension map on every call. The KeyCertInfo overload stores only when the caller asks.
 * For a locked entry it returns a placeholder wrapper that is never looked up or stored.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.localstore.LocalStore;

/**
 * Fabryka dla certyfikatów
 * 
 */
public class CertificateInfoWrapperFactory {

    public CertificateInfoWrapperFactory() {
        wrapperCache = new HashMap();
    }

    public CertificateInfoWrapper createCertificateInfoWrapper(Certificate certificate, LocalStore localStore, Date date)
            throws InvalidBERException, NoSuchFieldException, CryptoException {
        KeyCertInfo keyCertInfo = ASN1Utils.loadFromCertificate(certificate, localStore, date);
        if (wrapperCache != null) {
            // The key joins the RFC 2253 issuer, the RFC 2253 subject and the decimal serial with
            // no separator, so issuer "CN=A", subject "CN=B" and serial 5 give "CN=ACN=B5".
            String certToString = (new StringBuilder()).append(certificate.getInfo().getIssuer().getRFC2253())
                    .append(certificate.getInfo().getSubject().getRFC2253()).append(certificate.getInfo().getSerialNumber().toString()).toString();
            CertificateInfoWrapper certificateInfoWrapper = (CertificateInfoWrapper) wrapperCache.get(certToString);
            if (certificateInfoWrapper == null) {
                certificateInfoWrapper = new CertificateInfoWrapper(keyCertInfo);
                wrapperCache.put(certToString, certificateInfoWrapper);
            }
            // This runs on cache hits too. A shared wrapper therefore holds the extensions of the
            // latest call, and every holder of that instance sees the change.
            Map<OBJECT_IDENTIFIER, String> invalidExtensions = ASN1Utils.getInvalidExtensions(certificate);
            certificateInfoWrapper.setInvalidExtensions(invalidExtensions);
            return certificateInfoWrapper;
        } else {
            return new CertificateInfoWrapper(keyCertInfo);
        }
    }

    public CertificateInfoWrapper createCertificateInfoWrapper(Certificate certificate, LocalStore localStore) throws InvalidBERException,
            NoSuchFieldException, CryptoException {
        // This is the same lookup as the dated overload, except that loadFromCertificate gets a
        // null date.
        KeyCertInfo keyCertInfo = ASN1Utils.loadFromCertificate(certificate, localStore, null);
        if (wrapperCache != null) {
            String certToString = (new StringBuilder()).append(certificate.getInfo().getIssuer().getRFC2253())
                    .append(certificate.getInfo().getSubject().getRFC2253()).append(certificate.getInfo().getSerialNumber().toString()).toString();
            CertificateInfoWrapper certificateInfoWrapper = (CertificateInfoWrapper) wrapperCache.get(certToString);
            if (certificateInfoWrapper == null) {
                certificateInfoWrapper = new CertificateInfoWrapper(keyCertInfo);
                wrapperCache.put(certToString, certificateInfoWrapper);
            }
            Map<OBJECT_IDENTIFIER, String> invalidExtensions = ASN1Utils.getInvalidExtensions(certificate);
            certificateInfoWrapper.setInvalidExtensions(invalidExtensions);
            return certificateInfoWrapper;
        } else {
            return new CertificateInfoWrapper(keyCertInfo);
        }
    }

    public CertificateInfoWrapper createCertificateInfoWrapper(KeyCertInfo keyCertInfo, boolean cacheMe) throws InvalidBERException {
        CertificateInfoWrapper certificateInfoWrapper = null;
        if (wrapperCache != null) {
            String fingerPrint = null;
            try {
                // Locked entries get no key, so they are neither looked up nor stored.
                if (!keyCertInfo.isLocked()) {
                    fingerPrint = (new StringBuilder()).append(keyCertInfo.getCertDecoded().getInfo().getIssuer().getRFC2253())
                            .append(keyCertInfo.getCertDecoded().getInfo().getSubject().getRFC2253())
                            .append(keyCertInfo.getCertDecoded().getInfo().getSerialNumber().toString()).toString();

                    certificateInfoWrapper = (CertificateInfoWrapper) wrapperCache.get(fingerPrint);
                }
            } catch (Exception e) {
                // ignore
            }
            // A cached wrapper is returned as it is. Unlike the Certificate overloads, its invalid
            // extensions are not recomputed here.
            if (certificateInfoWrapper != null) {
                return certificateInfoWrapper;
            } else if (keyCertInfo.isLocked()) {
                // The boolean constructor sets placeholder texts and locked = true. It fills no
                // certificate data.
                certificateInfoWrapper = new CertificateInfoWrapper(true);
            } else {
                // Only the unlocked path decodes extensions. A failure here propagates, because it
                // is outside the try block above.
                Map<OBJECT_IDENTIFIER, String> invalidExtensions = ASN1Utils.getInvalidExtensions(keyCertInfo.getCertDecoded());
                certificateInfoWrapper = new CertificateInfoWrapper(keyCertInfo);
                certificateInfoWrapper.setInvalidExtensions(invalidExtensions);
            }
            // The wrapper is stored only when cacheMe is true and the key was built. Keys are left
            // null by locked entries and by exceptions while building them.
            if (cacheMe && fingerPrint != null)
                wrapperCache.put(fingerPrint, certificateInfoWrapper);
        } else {
            // Without a map the same locked and unlocked rules apply, but nothing is reused.
            if (keyCertInfo.isLocked())
                return new CertificateInfoWrapper(true);
            Map<OBJECT_IDENTIFIER, String> invalidExtensions = ASN1Utils.getInvalidExtensions(keyCertInfo.getCertDecoded());
            certificateInfoWrapper = new CertificateInfoWrapper(keyCertInfo);
            certificateInfoWrapper.setInvalidExtensions(invalidExtensions);
        }
        return certificateInfoWrapper;
    }

    private HashMap wrapperCache;
}
