/*
 * Builds CertificateInfoWrapper objects and, in batch mode, reuses them through a cache keyed by
 * issuer text, subject text and serial number concatenated. Two overloads start from a JSS
 * certificate and load its KeyCertInfo through ASN1Utils, one with a signing time and one with
 * null. The third starts from a KeyCertInfo and produces a placeholder wrapper for locked entries.
 * The cache lives as long as the factory instance, so one factory shares wrappers across all its
 * calls.
 */
package pl.com.galmelix.crypto.library.wrappers;

import pl.com.galmelix.encoding.NameStrings;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.localstore.LocalStore;

public class CertificateInfoWrapperFactory {
	
	private HashMap wrapperCache = null;

	
	public CertificateInfoWrapperFactory(){
		wrapperCache = new HashMap();	
	}
	
	public CertificateInfoWrapper createCertificateInfoWrapper(org.mozilla.jss.pkix.cert.Certificate certificate, LocalStore localStore, Date signTime) throws InvalidBERException, NoSuchFieldException, EngineException { 
		KeyCertInfo certInfo =  ASN1Utils.loadKeyCertInfo(certificate, localStore, signTime);
		
		if(wrapperCache == null)
			return new CertificateInfoWrapper(certInfo);
		// The key is plain concatenation of the issuer name text, the subject name text and the
		// decimal serial number, with no separator.
		String certificateHash = NameStrings.text(certificate.getInfo().getIssuer()) + NameStrings.text(certificate.getInfo().getSubject())+certificate.getInfo().getSerialNumber().toString();
		CertificateInfoWrapper certificateInfoWrapper = (CertificateInfoWrapper)wrapperCache.get(certificateHash);
		if(SignatureWrapper.isBatchMode() && certificateInfoWrapper == null){
			certificateInfoWrapper = new CertificateInfoWrapper(certInfo);
			wrapperCache.put(certificateHash, certificateInfoWrapper);
		}
		// Invalid extensions are re-extracted on every call and written onto the returned wrapper,
		// including a cached one shared with earlier callers.
		Map<OBJECT_IDENTIFIER, String> invalidExtensions = ASN1Utils.extractInvalidExtensions(certificate);
		certificateInfoWrapper.setInvalidExtensions(invalidExtensions);
		return certificateInfoWrapper;
	}
	
	public CertificateInfoWrapper createCertificateInfoWrapper(org.mozilla.jss.pkix.cert.Certificate certificate, LocalStore localStore) throws InvalidBERException, NoSuchFieldException, EngineException { 
		KeyCertInfo certInfo =  ASN1Utils.loadKeyCertInfo(certificate, localStore, null);
		
		if(wrapperCache == null)
			return new CertificateInfoWrapper(certInfo);
		String certificateHash = NameStrings.text(certificate.getInfo().getIssuer()) + NameStrings.text(certificate.getInfo().getSubject())+certificate.getInfo().getSerialNumber().toString();
		CertificateInfoWrapper certificateInfoWrapper = (CertificateInfoWrapper)wrapperCache.get(certificateHash);
		// Same condition as the batch-mode test in the overload above, written as the negation of
		// isNotBatchMode.
		if(!SignatureWrapper.isNotBatchMode() && certificateInfoWrapper == null){
			certificateInfoWrapper = new CertificateInfoWrapper(certInfo);
			wrapperCache.put(certificateHash, certificateInfoWrapper);
		}
		Map<OBJECT_IDENTIFIER, String> invalidExtensions = ASN1Utils.extractInvalidExtensions(certificate);
		certificateInfoWrapper.setInvalidExtensions(invalidExtensions);
		return certificateInfoWrapper;
	}

	
	/**
	 * With a cache, a key is built only for unlocked entries, and any exception while building it
	 * or looking it up is swallowed, leaving the key null. Outside batch mode the lookup result is
	 * returned as found, even when it is null. In batch mode a miss yields a placeholder for
	 * locked entries or a full wrapper with invalid extensions otherwise. The new wrapper is
	 * stored only when addToBatch is set and a key exists, so locked placeholders are never
	 * cached. Without a cache, a placeholder is returned only for locked entries in batch mode.
	 */
	public CertificateInfoWrapper createCertificateInfoWrapper(KeyCertInfo certInfo, boolean addToBatch) throws InvalidBERException{
		CertificateInfoWrapper digitalId = null;
		Map<OBJECT_IDENTIFIER, String> invalidExtensions = null;
		if(wrapperCache != null){
				String certificateHash = null;
				try{
					if(!certInfo.isLocked()){
						certificateHash = NameStrings.text(certInfo.getCertDecoded().getInfo().getIssuer()) + NameStrings.text(certInfo.getCertDecoded().getInfo().getSubject())+certInfo.getCertDecoded().getInfo().getSerialNumber().toString();
						digitalId = (CertificateInfoWrapper) wrapperCache.get(certificateHash); 
					}
				}catch(Exception e){
					
				}
				if(!SignatureWrapper.isBatchMode() || digitalId != null)
					return digitalId;
				if (certInfo.isLocked()){
					digitalId = new CertificateInfoWrapper(true);
				} else {
					invalidExtensions = ASN1Utils.extractInvalidExtensions(certInfo.getCertDecoded());
					digitalId = new CertificateInfoWrapper(certInfo);
					digitalId.setInvalidExtensions(invalidExtensions);
				}
				if(addToBatch && certificateHash != null)
					wrapperCache.put(certificateHash, digitalId);
				return digitalId;
		}else{
			if (SignatureWrapper.isBatchMode() && certInfo.isLocked())
				return new CertificateInfoWrapper(true);
			invalidExtensions = ASN1Utils.extractInvalidExtensions(certInfo.getCertDecoded());
			digitalId = new CertificateInfoWrapper(certInfo);
			digitalId.setInvalidExtensions(invalidExtensions);
		}
		return digitalId;
	}
}
