/*
 * Creates CertificateInfoWrapper objects from a decoded JSS certificate or from a KeyCertInfo,
 * sharing instances through a cache. The two certificate overloads always build a KeyCertInfo
 * through AttributeBuilder and then look up the cache. They store a new wrapper only when
 * SignatureWrapper reports it is not accumulating, and they overwrite the invalid extensions on
 * the wrapper they return. The KeyCertInfo overload returns a locked placeholder for locked input,
 * and it caches a result only when its boolean flag is set.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.cert.AttributeBuilder;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.localstore.LocalStore;

public class CertificateInfoWrapperFactory {

	/**
	 * Keys are the issuer, subject and serial strings joined with no separator, and each value is
	 * a wrapper shared by every caller that produces the same key.
	 */
	private HashMap wrapperCache = new HashMap();

	public CertificateInfoWrapper createCertificateInfoWrapper(org.mozilla.jss.pkix.cert.Certificate certNave, LocalStore internalstoresource, Date expires) throws InvalidBERException, NoSuchFieldException, EngineException {
		boolean notAccumulating = SignatureWrapper.isNotAccumulating();
		// Built before the cache lookup, so it is created even when the cache already holds a
		// wrapper. On a hit the expires argument does not affect the returned wrapper.
		KeyCertInfo certinfo = AttributeBuilder.createKeyCertInfo(certNave, internalstoresource, expires);
		if (wrapperCache == null) {
			return new CertificateInfoWrapper(certinfo);
		}
		// cache key built from fields of the decoded certificate
		String key = certNave.getInfo().getIssuer().d() + certNave.getInfo().getSubject().d() + certNave.getInfo().getSerialNumber().toString();
		CertificateInfoWrapper cert = (CertificateInfoWrapper) wrapperCache.get(key);
		// Only a miss outside accumulating mode creates and stores a wrapper.
		if (notAccumulating && cert == null) {
			cert = new CertificateInfoWrapper(certinfo);
			wrapperCache.put(key, cert);
		}
		// Recomputed on every call and written onto the shared cached instance, so all holders of
		// that wrapper see the latest map.
		cert.setInvalidExtensions(AttributeBuilder.getInvalidExtensions(certNave));
		return cert;
	}

	public CertificateInfoWrapper createCertificateInfoWrapper(org.mozilla.jss.pkix.cert.Certificate certNave, LocalStore internalstoresource) throws InvalidBERException, NoSuchFieldException, EngineException {
		boolean useNull = SignatureWrapper.isAccumulating();
		// Same flow as the overload above, with no expiry date passed to AttributeBuilder.
		KeyCertInfo certinfo = AttributeBuilder.createKeyCertInfo(certNave, internalstoresource, (Date) null);
		if (wrapperCache == null) {
			return new CertificateInfoWrapper(certinfo);
		}
		String key = certNave.getInfo().getIssuer().d() + certNave.getInfo().getSubject().d() + certNave.getInfo().getSerialNumber().toString();
		CertificateInfoWrapper cert = (CertificateInfoWrapper) wrapperCache.get(key);
		if (!useNull && cert == null) {
			cert = new CertificateInfoWrapper(certinfo);
			wrapperCache.put(key, cert);
		}
		cert.setInvalidExtensions(AttributeBuilder.getInvalidExtensions(certNave));
		return cert;
	}

	public CertificateInfoWrapper createCertificateInfoWrapper(KeyCertInfo certinfo, boolean bo) throws InvalidBERException {
		CertificateInfoWrapper cert = null;
		boolean accumulating = SignatureWrapper.isAccumulating();
		if (wrapperCache == null) {
			// Without a cache, unlocked input or accumulating mode gives a full wrapper with its
			// invalid extensions; locked input outside accumulating mode gives a placeholder.
			if (!certinfo.isLocked() || accumulating) {
				Map map = AttributeBuilder.getInvalidExtensions(certinfo.getCertDecoded());
				cert = new CertificateInfoWrapper(certinfo);
				cert.setInvalidExtensions(map);
				return cert;
			} else {
				cert = new CertificateInfoWrapper(true);
				return cert;
			}
		}
		String key = null;
		try {
			// The key is only built for unlocked input. Any exception while decoding or looking up
			// is swallowed, which leaves both key and cert null.
			if (!certinfo.isLocked()) {
				key = certinfo.getCertDecoded().getInfo().getIssuer().d() + certinfo.getCertDecoded().getInfo().getSubject().d() + certinfo.getCertDecoded().getInfo().getSerialNumber().toString();
				cert = (CertificateInfoWrapper) wrapperCache.get(key);
			}
		} catch (Exception ve) {
		}
		// In accumulating mode the lookup result is returned as is, which may be null; a cache hit
		// is returned in either mode.
		if (accumulating || cert != null) {
			return cert;
		}
		if (!certinfo.isLocked()) {
			Map map = AttributeBuilder.getInvalidExtensions(certinfo.getCertDecoded());
			cert = new CertificateInfoWrapper(certinfo);
			cert.setInvalidExtensions(map);
		} else {
			cert = new CertificateInfoWrapper(true);
		}
		// Locked placeholders never have a key, so they are never cached; unlocked results are
		// stored only when bo is true.
		if (bo && key != null) {
			wrapperCache.put(key, cert);
		}
		return cert;
	}
}
