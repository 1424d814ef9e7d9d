/*
 * Builds CertificateInfoWrapper objects from certificates or KeyCertInfo values and keeps them in
 * a per-factory map so that the same certificate yields the same wrapper. All three methods build
 * one cache key by joining the issuer, subject and serial number text, check the map first, and
 * store a newly built wrapper only when SignatureWrapper.getStringCache() returns null. Invalid
 * extensions come from ASN1Utils and are attached to the wrapper that is returned.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.localstore.LocalStore;

public class CertificateInfoWrapperFactory {
	/**
	 * Raw map from the issuer+subject+serial key to a wrapper; the casts it needs are why the
	 * methods carry unchecked suppression.
	 */
	private HashMap cache = new HashMap();
	@SuppressWarnings("unchecked")
	public CertificateInfoWrapper createCertificateInfoWrapper(org.mozilla.jss.pkix.cert.Certificate certificate, LocalStore store, Date date) throws InvalidBERException, NoSuchFieldException, EngineException {
		final String calculatedStrings[] = SignatureWrapper.getStringCache();		
		// KeyCertInfo is built on every call, including cache hits, so any exception it throws
		// surfaces even for a certificate already cached.
		final KeyCertInfo keyCertInfo = ASN1Utils.createKeyCertInfo(certificate, store, date);
		if (cache!=null) {
			// The key is plain concatenation with no separator: issuer "A", subject "B" and serial
			// 5 give "AB5".
			final String hashCode = new StringBuilder(String.valueOf(certificate.getInfo().getIssuer().c())).append(certificate.getInfo().getSubject().c()).append(certificate.getInfo().getSerialNumber().toString()).toString();
			CertificateInfoWrapper certificateInfoWapper = (CertificateInfoWrapper) this.cache.get(hashCode);
			if ((calculatedStrings==null) && (certificateInfoWapper == null)) {
				certificateInfoWapper = new CertificateInfoWrapper(keyCertInfo);
				this.cache.put(hashCode, certificateInfoWapper);
			}
			// Runs on hits and misses alike, so a cached wrapper's invalid-extension map is
			// replaced on each call.
			certificateInfoWapper.setInvalidExtensions(ASN1Utils.getInvalidExtensions(certificate));
			return certificateInfoWapper;
		}
		return new CertificateInfoWrapper(keyCertInfo);
	}
	
	@SuppressWarnings("unchecked")
	public CertificateInfoWrapper createCertificateInfoWrapper(org.mozilla.jss.pkix.cert.Certificate certificate, LocalStore store) throws InvalidBERException, NoSuchFieldException, EngineException {
		// Same as the dated overload but passes a null date to ASN1Utils.
		final KeyCertInfo keyCertInfo = ASN1Utils.createKeyCertInfo(certificate, store, (Date) null);
		final String calculatedStrings[] = SignatureWrapper.getStringCache();		
		if (cache!=null) {
			final String hashCode = new StringBuilder(String.valueOf(certificate.getInfo().getIssuer().c())).append(certificate.getInfo().getSubject().c()).append(certificate.getInfo().getSerialNumber().toString()).toString();
			CertificateInfoWrapper certificateInfoWapper = (CertificateInfoWrapper) this.cache.get(hashCode);
			if ((calculatedStrings==null) && (certificateInfoWapper == null)) {
				certificateInfoWapper = new CertificateInfoWrapper(keyCertInfo);
				this.cache.put(hashCode, certificateInfoWapper);
			}
			certificateInfoWapper.setInvalidExtensions(ASN1Utils.getInvalidExtensions(certificate));
			return certificateInfoWapper;
		}
		return new CertificateInfoWrapper(keyCertInfo);
	}
	
	/**
	 * Metody do odczytywania pól certifikatu wykorzystujące "smart" cache
	 */
	@SuppressWarnings("unchecked")
	public CertificateInfoWrapper createCertificateInfoWrapper(KeyCertInfo keyCertInfo, boolean useCache) throws InvalidBERException {
		final String[] calculatedStrings = SignatureWrapper.getStringCache();
		if (cache!=null) {
			CertificateInfoWrapper certificateInfoWapper = null;
			String hashCode = null;
			try {
				// Locked KeyCertInfo values get no key, so they are never looked up or stored; any
				// exception while building the key is swallowed and leaves the key null, which
				// also blocks storing.
				if (!keyCertInfo.isLocked()) {
					hashCode = new StringBuilder(String.valueOf(keyCertInfo.getCertDecoded().getInfo().getIssuer()
							.c())).append(keyCertInfo.getCertDecoded().getInfo().getSubject().c())
							.append(keyCertInfo.getCertDecoded().getInfo().getSerialNumber().toString()).toString();
					certificateInfoWapper = (CertificateInfoWrapper) this.cache.get(hashCode);
				}
			} catch (Exception ignored) {}
			if ((calculatedStrings==null) && (certificateInfoWapper == null)) {
				if (!keyCertInfo.isLocked()) {
					final Map map = ASN1Utils.getInvalidExtensions(keyCertInfo.getCertDecoded());
					certificateInfoWapper = new CertificateInfoWrapper(keyCertInfo);
					certificateInfoWapper.setInvalidExtensions(map);
				} else {
					// Locked input yields a placeholder wrapper built from fixed strings, with no
					// certificate data.
					certificateInfoWapper = new CertificateInfoWrapper(true);
				}
				// useCache only controls storing; a lookup still happens and a hit is returned
				// without refreshing its extensions.
				if ((useCache) && (hashCode!=null)) {
					this.cache.put(hashCode, certificateInfoWapper);
				}
			}
			return certificateInfoWapper;
		} else if ((calculatedStrings!=null) || !keyCertInfo.isLocked()) {
			final Map map = ASN1Utils.getInvalidExtensions(keyCertInfo.getCertDecoded());
			final CertificateInfoWrapper certificateInfoWapper = new CertificateInfoWrapper(keyCertInfo);
			certificateInfoWapper.setInvalidExtensions(map);
			return certificateInfoWapper;
		} else {
			return new CertificateInfoWrapper(true);
		}
	}
}
