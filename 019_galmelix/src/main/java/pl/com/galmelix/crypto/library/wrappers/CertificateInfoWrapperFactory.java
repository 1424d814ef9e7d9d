/*
 * Builds CertificateInfoWrapper objects and reuses them through a per-instance map keyed by
 * issuer, subject and serial text. The two Certificate overloads first derive a KeyCertInfo
 * through CertificateUtils, then return a cached wrapper or create and store one. Either way, they
 * attach the invalid-extension map freshly collected from the certificate. The KeyCertInfo
 * overload stores only when save is true and returns a placeholder for locked entries. Nothing
 * here removes entries, so the map grows with each distinct key.
 */
package pl.com.galmelix.crypto.library.wrappers;

import org.mozilla.jss.pkix.cert.Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.asn1.CertificateUtils;
import pl.com.galmelix.crypto.common.utils.CryptoUtilsException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.localstore.LocalStore;

public class CertificateInfoWrapperFactory {

	private HashMap cache = new HashMap();

	public CertificateInfoWrapper createCertificateInfoWrapper(
			Certificate cert, LocalStore localStore, Date date) throws InvalidBERException, NoSuchFieldException, CryptoUtilsException {
		KeyCertInfo keyCertInfo = CertificateUtils.createKeyCertInfo(cert, localStore, date);
		// With no map, each call builds a new wrapper and skips both caching and invalid-extension
		// collection.
		if (this.cache == null) {
			return new CertificateInfoWrapper(keyCertInfo);
		}
		// The parts are joined with no separator: issuer text, subject text and serial 17 run
		// together into one string.
		String key = cert.getInfo().getIssuer().getRFC1485()
				+ cert.getInfo().getSubject().getRFC1485()
				+ cert.getInfo().getSerialNumber().toString();
		CertificateInfoWrapper certInfoWrapper = (CertificateInfoWrapper) this.cache
				.get(key);
		if (certInfoWrapper == null) {
			certInfoWrapper = new CertificateInfoWrapper(keyCertInfo);
			this.cache.put(key, certInfoWrapper);
		}
		// This also runs on a cache hit, so a cached wrapper shared by earlier callers has its
		// invalid-extension map replaced on every call.
		certInfoWrapper.setInvalidExtensions(CertificateUtils
				.collectErrors(cert));

		return certInfoWrapper;
	}
	
	public CertificateInfoWrapper createCertificateInfoWrapper(
			Certificate cert, LocalStore localStore) throws InvalidBERException, NoSuchFieldException, CryptoUtilsException {
		// Same as the dated overload, except that it passes a null date to createKeyCertInfo.
		KeyCertInfo keyCertInfo = CertificateUtils.createKeyCertInfo(cert, localStore, (Date) null);
		if (this.cache == null) {
			return new CertificateInfoWrapper(keyCertInfo);
		}
		String key = cert.getInfo().getIssuer().getRFC1485()
				+ cert.getInfo().getSubject().getRFC1485()
				+ cert.getInfo().getSerialNumber().toString();
		CertificateInfoWrapper certInfoWrapper = (CertificateInfoWrapper) this.cache
				.get(key);
		if (certInfoWrapper == null) {
			certInfoWrapper = new CertificateInfoWrapper(keyCertInfo);
			this.cache.put(key, certInfoWrapper);
		}
		certInfoWrapper.setInvalidExtensions(CertificateUtils
				.collectErrors(cert));

		return certInfoWrapper;
	}

	public CertificateInfoWrapper createCertificateInfoWrapper(
			KeyCertInfo keyCertInfo, boolean save) throws InvalidBERException {
		if (this.cache == null) {
			if (keyCertInfo.isLocked()) {
				return new CertificateInfoWrapper(true);
			}
			Certificate certificate = keyCertInfo.getCertDecoded();
			Map invalidExts = CertificateUtils
					.collectErrors(certificate);
			CertificateInfoWrapper certInfoWrapper = new CertificateInfoWrapper(
					keyCertInfo);
			certInfoWrapper.setInvalidExtensions(invalidExts);
			return certInfoWrapper;
		}
		CertificateInfoWrapper result = null;
		String key = null;
		try {
			// Locked entries get no key, so they are never stored in the map, even when save is
			// true.
			if (!keyCertInfo.isLocked()) {
				key = keyCertInfo.getCertDecoded()
						.d().d().c()
						+ keyCertInfo.getCertDecoded().d().g()
								.c()
						+ keyCertInfo.getCertDecoded().d()
								.b().toString();
				result = (CertificateInfoWrapper) this.cache.get(key);
			}
		} catch (Exception localException) {
			// the wrapper is then created below without a cache key
		}
		// On a cache hit the stored wrapper is returned as is, without refreshing its
		// invalid-extension map, unlike the Certificate overloads.
		if (result == null) {
			if (keyCertInfo.isLocked()) {
				result = new CertificateInfoWrapper(true);
				if (!save) {
					return result;
				}
				if (key != null)
					this.cache.put(key, result);
				return result;
			}
			Certificate certificate = keyCertInfo.getCertDecoded();
			Map invalidExts = CertificateUtils
					.collectErrors(certificate);
			result = new CertificateInfoWrapper(keyCertInfo);
			result.setInvalidExtensions(invalidExts);
			if (save) {
				if (key != null) {
					this.cache.put(key, result);
				}
			}
		}
		return result;
	}
}
