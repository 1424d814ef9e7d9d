/*
 * Builds CertificateInfoWrapper objects from a JSS certificate or a KeyCertInfo and reuses them
 * through a map keyed on issuer, subject and serial number. The two certificate overloads first
 * make a KeyCertInfo with ASN1Utils, then look up or store the wrapper and refresh its invalid
 * extensions on every call. The KeyCertInfo overload caches only unlocked entries, and only when
 * asked. Because cached wrappers are shared, a setter called on one returned wrapper is seen by
 * every later caller that gets the same key.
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
	 * Raw map from the joined key string to a wrapper; no entry is ever removed here.
	 */
	private HashMap cache = new HashMap();

	public CertificateInfoWrapperFactory() {
	}

	/**
	 * info is built before the lookup and is not used on a cache hit, so a wrapper first made with
	 * one filterDate comes back unchanged for another date with the same key.
	 */
	public CertificateInfoWrapper createCertificateInfoWrapper(org.mozilla.jss.pkix.cert.Certificate certificate, LocalStore store, Date filterDate)
			throws InvalidBERException, NoSuchFieldException, EngineException {
		KeyCertInfo info = ASN1Utils.createKeyCertInfo(certificate, store, filterDate);

		if (cache == null) {
			return new CertificateInfoWrapper(info);
		} else {
			// The key is the issuer text, the subject text and the serial string joined with no
			// separator; for example, parts A and B with serial 5 give AB5.
			String key = certificate.getInfo().getIssuer().d() + certificate.getInfo().getSubject()
					.d() + certificate.getInfo().getSerialNumber().toString();

			CertificateInfoWrapper wrapper = (CertificateInfoWrapper) cache
					.get(key);
			if (wrapper == null) {
				wrapper = new CertificateInfoWrapper(info);


				cache.put(key, wrapper);
			}

			// This runs on hits as well as misses, so the shared wrapper carries the invalid
			// extensions of the latest certificate passed in.
			Map InvalidExtensions = ASN1Utils.getInvalidExtensions(certificate);
			wrapper.setInvalidExtensions(InvalidExtensions);

			return wrapper;
		}
	}

	public CertificateInfoWrapper createCertificateInfoWrapper(org.mozilla.jss.pkix.cert.Certificate certificate, LocalStore store)
			throws InvalidBERException, NoSuchFieldException, EngineException {
		KeyCertInfo info = ASN1Utils.createKeyCertInfo(certificate, store, (Date) null);
		if (cache == null) {
			return new CertificateInfoWrapper(info);
		} else {
			String key = certificate.getInfo().getIssuer().d() + certificate.getInfo().getSubject()
					.d() + certificate.getInfo().getSerialNumber().toString();

			CertificateInfoWrapper wrapper = (CertificateInfoWrapper) cache
					.get(key);
			if (wrapper == null) {
				wrapper = new CertificateInfoWrapper(info);

				cache.put(key, wrapper);
			}

			Map InvalidExtensions = ASN1Utils.getInvalidExtensions(certificate);
			wrapper.setInvalidExtensions(InvalidExtensions);

			return wrapper;
		}
	}

	/**
	 * Locked info gives a placeholder from the boolean constructor, which is never cached because
	 * no key is built for it.
	 */
	public CertificateInfoWrapper createCertificateInfoWrapper(KeyCertInfo info, boolean filterInvalidExtensions)
			throws InvalidBERException {
		if (cache == null) {
			if (info.isLocked()) {
				return new CertificateInfoWrapper(true);
			} else {

				Map InvalidExtensions
						= ASN1Utils.getInvalidExtensions(info.getCertDecoded());
				CertificateInfoWrapper wrapper
						= new CertificateInfoWrapper(info);
				wrapper.setInvalidExtensions(InvalidExtensions);
				return wrapper;
			}
		} else {
			String key = null;
			CertificateInfoWrapper wrapper = null;
			try {
				// Any exception while reading the decoded certificate leaves key and wrapper null,
				// so the wrapper is built below and not cached.
				if (!info.isLocked()) {
					key = info.getCertDecoded().getInfo().getIssuer()
							.d() + info.getCertDecoded().getInfo().getSubject()
							.d() + info.getCertDecoded().getInfo().getSerialNumber().toString();

					wrapper
							= (CertificateInfoWrapper) cache.get(key);
				}

			} catch (Exception E) {
				// no cache key: the wrapper is built below and not cached
			}


			// Unlike the certificate overloads, a cache hit here returns the stored wrapper
			// without recomputing its invalid extensions.
			if (wrapper == null) {
				if (info.isLocked()) {
					wrapper = new CertificateInfoWrapper(true);
				} else {
					Map InvalidExtensions = ASN1Utils.getInvalidExtensions(info.getCertDecoded());
					wrapper = new CertificateInfoWrapper(info);
					wrapper.setInvalidExtensions(InvalidExtensions);

				}

				// Storing needs both the flag and a key. With the flag false, each miss builds a
				// fresh wrapper, yet an entry stored earlier is still returned on a hit.
				if (filterInvalidExtensions) {
					if (key != null) {

						cache.put(key, wrapper);

					}
				}
			}

			return wrapper;
		}
	}
}
