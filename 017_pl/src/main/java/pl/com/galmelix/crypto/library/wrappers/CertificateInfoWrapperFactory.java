/*
 * Produces CertificateInfoWrapper objects from JSS certificates or from KeyCertInfo objects and
 * reuses them through a per-factory map. The map key joins the issuer's RFC 1485 name, the
 * subject's RFC 1485 name and the serial number with no separator. The two Certificate overloads
 * always build a KeyCertInfo first. They then return the cached wrapper or a newly stored one, and
 * on every call they rerun checkCriticalExtensions and put its result on that shared wrapper. The
 * KeyCertInfo overload skips the cache for locked entries and stores new wrappers only when asked.
 */
package pl.com.galmelix.crypto.library.wrappers;

import org.mozilla.jss.pkix.cert.Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.localstore.LocalStore;

public class CertificateInfoWrapperFactory {

	/**
	 * Raw map from String key to CertificateInfoWrapper; nothing in this class removes entries, so
	 * they live as long as the factory does.
	 */
	private HashMap cache=new HashMap();

	public CertificateInfoWrapperFactory()
	{
	}

	public CertificateInfoWrapper createCertificateInfoWrapper(Certificate certificate,LocalStore localStore,Date signingTime) throws InvalidBERException, NoSuchFieldException, CryptoException
	{
		// Built before the cache lookup, so createKeyCertInfo runs, and may throw, even when a
		// cached wrapper is returned.
		KeyCertInfo info=pl.com.galmelix.cert.CertificateUtils.createKeyCertInfo(certificate, localStore, signingTime);
		if(cache==null)
			return new CertificateInfoWrapper(info);
		
		// For issuer "CN=A", subject "CN=B" and a serial number whose toString gives "5", the key
		// is "CN=ACN=B5".
		String key=certificate.getInfo().getIssuer().getRFC1485()+certificate.getInfo().getSubject().getRFC1485()+certificate.getInfo().getSerialNumber().toString();
		CertificateInfoWrapper cert=(CertificateInfoWrapper)cache.get(key);
		if(cert==null)
		{
			cert=new CertificateInfoWrapper(info);
			cache.put(key, cert);
		}
		// Also runs on a cache hit, so the stored wrapper's extension map always comes from the
		// most recent request for that key.
		cert.setInvalidExtensions(pl.com.galmelix.cert.CertificateUtils.checkCriticalExtensions(certificate));
		return cert;
	}
	
	public CertificateInfoWrapper createCertificateInfoWrapper(Certificate certificate,LocalStore localStore) throws InvalidBERException, NoSuchFieldException, CryptoException
	{
		// Same steps as the overload above, except that no signing time is passed to
		// createKeyCertInfo.
		KeyCertInfo info=pl.com.galmelix.cert.CertificateUtils.createKeyCertInfo(certificate, localStore, (Date)null);
		if(cache==null)
			return new CertificateInfoWrapper(info);
		
		String key=certificate.getInfo().getIssuer().getRFC1485()+certificate.getInfo().getSubject().getRFC1485()+certificate.getInfo().getSerialNumber().toString();
		CertificateInfoWrapper cert=(CertificateInfoWrapper)cache.get(key);
		if(cert==null)
		{
			cert=new CertificateInfoWrapper(info);
			cache.put(key, cert);
		}
		cert.setInvalidExtensions(pl.com.galmelix.cert.CertificateUtils.checkCriticalExtensions(certificate));
		return cert;
	}

	public CertificateInfoWrapper createCertificateInfoWrapper(KeyCertInfo certInfo,boolean cacheResult) throws InvalidBERException {

		if(cache==null)
		{
			if(certInfo.isLocked())
				return new CertificateInfoWrapper(true);

			Map map=pl.com.galmelix.cert.CertificateUtils.checkCriticalExtensions(certInfo.getCertDecoded());
			CertificateInfoWrapper result=new CertificateInfoWrapper(certInfo);
			result.setInvalidExtensions(map);
			return result;
		}

		String key=null;
		CertificateInfoWrapper result=null;
		try {
			// Locked entries skip the lookup and leave key null, so they are never stored.
			if(!certInfo.isLocked())
			{
				key=certInfo.getCertDecoded().getInfo().getIssuer().getRFC1485()+certInfo.getCertDecoded().getInfo().getSubject().getRFC1485()+certInfo.getCertDecoded().getInfo().getSerialNumber().toString();
				result=(CertificateInfoWrapper)cache.get(key);
			}
		}
		catch (Exception e) {
		}
		// Reached on a cache miss, for locked entries, or when building the key or the lookup
		// threw; in that last case the empty catch leaves key null, so the new wrapper is not
		// stored.
		if(result==null)
		{
			if(certInfo.isLocked())
				result=new CertificateInfoWrapper(true);
			else
			{
				Map map=pl.com.galmelix.cert.CertificateUtils.checkCriticalExtensions(certInfo.getCertDecoded());
				result=new CertificateInfoWrapper(certInfo);
				result.setInvalidExtensions(map);
			}
			// With cacheResult false the lookup above still returns stored wrappers, but a newly
			// built one is not added.
			if(cacheResult&&(key!=null))
				cache.put(key, result);
		}
		return result;
	}
}
