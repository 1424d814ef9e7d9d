/*
 * Builds CertificateInfoWrapper objects from a decoded certificate or a KeyCertInfo, reusing
 * earlier results through a map keyed by issuer, subject and serial number. The two certificate
 * overloads load a KeyCertInfo through ASN1Utils, then look up or create the wrapper, and on every
 * call refresh its invalid-extension map. The KeyCertInfo overload returns a placeholder for
 * locked entries and caches new wrappers only when asked to.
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
	 * Raw map from an id string to a wrapper; entries are never removed. A cached wrapper is
	 * shared by every caller that asks for the same certificate.
	 */
	private HashMap cache = new HashMap();

	public CertificateInfoWrapperFactory() {
	}

	public CertificateInfoWrapper createCertificateInfoWrapper(org.mozilla.jss.pkix.cert.Certificate certDecoded, LocalStore localStore, Date notTrusted) throws InvalidBERException,
		NoSuchFieldException, EngineException {
		// The KeyCertInfo is loaded on every call, even when a cached wrapper is returned and the
		// info goes unused.
		KeyCertInfo certInfo = ASN1Utils.loadKeyCertInfo(certDecoded, localStore, notTrusted);
		CertificateInfoWrapper cert = null;
		if (cache != null) {
			// The id concatenates the issuer, subject and serial number values with no separator
			// between them.
			String id = certDecoded.getInfo().getIssuer().d() + certDecoded.getInfo().getSubject().d() + certDecoded.getInfo().getSerialNumber().toString();
			cert = (CertificateInfoWrapper) (cache).get(id);
			if (cert == null) {
				cert = new CertificateInfoWrapper(certInfo);
				cache.put(id, cert);
			}
			// The cached instance's map is replaced on each call, so earlier holders of the same
			// wrapper see the new invalid extensions too.
			cert.setInvalidExtensions(ASN1Utils.loadInvalidExtensions(certDecoded));
		}
		else {
			cert = new CertificateInfoWrapper(certInfo);
		}
		return cert;
	}

	/**
	 * Same as the overload above, but passes a null notTrusted date to loadKeyCertInfo.
	 */
	public CertificateInfoWrapper createCertificateInfoWrapper(org.mozilla.jss.pkix.cert.Certificate certDecoded, LocalStore localStore) throws InvalidBERException,
		NoSuchFieldException, EngineException {
		KeyCertInfo certInfo = ASN1Utils.loadKeyCertInfo(certDecoded, localStore, (Date) null);
		CertificateInfoWrapper cert = null;
		if (cache != null) {
			String id = certDecoded.getInfo().getIssuer().d() + certDecoded.getInfo().getSubject().d() + certDecoded.getInfo().getSerialNumber().toString();
			cert = (CertificateInfoWrapper) (cache).get(id);
			if (cert == null) {
				cert = new CertificateInfoWrapper(certInfo);
				cache.put(id, cert);
			}
			cert.setInvalidExtensions(ASN1Utils.loadInvalidExtensions(certDecoded));
		}
		else {
			cert = new CertificateInfoWrapper(certInfo);
		}
		return cert;
	}

	/**
	 * Unlike the other overloads, a new wrapper enters the cache only when loadAllExtensions is
	 * true. Locked infos are never looked up or cached.
	 */
	public CertificateInfoWrapper createCertificateInfoWrapper(KeyCertInfo certInfo, boolean loadAllExtensions) throws InvalidBERException {
		if (cache == null) { 
			if (certInfo.isLocked()){
				return new CertificateInfoWrapper(true);
			}else{
				Map invalidExtensionsMap = ASN1Utils.loadInvalidExtensions(certInfo.getCertDecoded());
				CertificateInfoWrapper cert = new CertificateInfoWrapper(certInfo);
				cert.setInvalidExtensions(invalidExtensionsMap);
				return cert;
			}
		}
		CertificateInfoWrapper cert = null;
		String id = null;
		// Any exception while building the id or reading the cache is swallowed. cert then stays
		// null and a fresh wrapper is built; if the id was never built, that wrapper is not
		// cached.
		try {
			if (!certInfo.isLocked()){
				id = certInfo.getCertDecoded().getInfo().getIssuer().d() + certInfo.getCertDecoded().getInfo().getSubject().d() + certInfo.getCertDecoded().getInfo().getSerialNumber().toString();
				cert = (CertificateInfoWrapper) (cache).get(id);
			}
		}
		catch (Exception e) {
		}
		if (cert == null) {
			// Each locked call gets a new placeholder instance.
			if (certInfo.isLocked()){
				cert =  new CertificateInfoWrapper(true);
			} else {
				Map invalidExtensionsMap = ASN1Utils.loadInvalidExtensions(certInfo.getCertDecoded());
				cert = new CertificateInfoWrapper(certInfo);
				cert.setInvalidExtensions(invalidExtensionsMap);
			}
			if (loadAllExtensions && id != null) {
				cache.put(id, cert);
			}
		}
		return cert;
	}

}
