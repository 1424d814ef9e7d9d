package pl.com.galmelix.crypto.library.wrappers;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.encoding.CertificateUtils;
import pl.com.galmelix.localstore.LocalStore;

public class CertificateInfoWrapperFactory {
	
	private HashMap wrapperCache = null;

	
	public CertificateInfoWrapperFactory(){
		wrapperCache = new HashMap();	
	}
	
	public CertificateInfoWrapper createCertificateInfoWrapper(org.mozilla.jss.pkix.cert.Certificate certificate, LocalStore localStore, Date signTime) throws InvalidBERException, NoSuchFieldException, EngineException { 
		KeyCertInfo certInfo =  CertificateUtils.loadKeyCertInfo(certificate, localStore, signTime);
		
		if(wrapperCache == null)
			return new CertificateInfoWrapper(certInfo);
		String certificateHash = certificate.getInfo().getIssuer().d() + certificate.getInfo().getSubject().d()+certificate.getInfo().getSerialNumber().toString();
		CertificateInfoWrapper certificateInfoWrapper = (CertificateInfoWrapper)wrapperCache.get(certificateHash);
		if(SignatureWrapper.isBatchMode() && certificateInfoWrapper == null){
			certificateInfoWrapper = new CertificateInfoWrapper(certInfo);
			wrapperCache.put(certificateHash, certificateInfoWrapper);
		}
		Map<OBJECT_IDENTIFIER, String> invalidExtensions = CertificateUtils.extractInvalidExtensions(certificate);
		certificateInfoWrapper.setInvalidExtensions(invalidExtensions);
		return certificateInfoWrapper;
	}
	
	public CertificateInfoWrapper createCertificateInfoWrapper(org.mozilla.jss.pkix.cert.Certificate certificate, LocalStore localStore) throws InvalidBERException, NoSuchFieldException, EngineException { 
		KeyCertInfo certInfo =  CertificateUtils.loadKeyCertInfo(certificate, localStore, null);
		
		if(wrapperCache == null)
			return new CertificateInfoWrapper(certInfo);
		String certificateHash = certificate.getInfo().getIssuer().d() + certificate.getInfo().getSubject().d()+certificate.getInfo().getSerialNumber().toString();
		CertificateInfoWrapper certificateInfoWrapper = (CertificateInfoWrapper)wrapperCache.get(certificateHash);
		if(!SignatureWrapper.isNotBatchMode() && certificateInfoWrapper == null){
			certificateInfoWrapper = new CertificateInfoWrapper(certInfo);
			wrapperCache.put(certificateHash, certificateInfoWrapper);
		}
		Map<OBJECT_IDENTIFIER, String> invalidExtensions = CertificateUtils.extractInvalidExtensions(certificate);
		certificateInfoWrapper.setInvalidExtensions(invalidExtensions);
		return certificateInfoWrapper;
	}

	
	public CertificateInfoWrapper createCertificateInfoWrapper(KeyCertInfo certInfo, boolean addToBatch) throws InvalidBERException{
		CertificateInfoWrapper digitalId = null;
		Map<OBJECT_IDENTIFIER, String> invalidExtensions = null;
		if(wrapperCache != null){
				String certificateHash = null;
				try{
					if(!certInfo.isLocked()){
						certificateHash = certInfo.getCertDecoded().getInfo().getIssuer().d() + certInfo.getCertDecoded().getInfo().getSubject().d()+certInfo.getCertDecoded().getInfo().getSerialNumber().toString();
						digitalId = (CertificateInfoWrapper) wrapperCache.get(certificateHash); 
					}
				}catch(Exception e){
					
				}
				if(!SignatureWrapper.isBatchMode() || digitalId != null)
					return digitalId;
				if (certInfo.isLocked()){
					digitalId = new CertificateInfoWrapper(true);
				} else {
					invalidExtensions = CertificateUtils.extractInvalidExtensions(certInfo.getCertDecoded());
					digitalId = new CertificateInfoWrapper(certInfo);
					digitalId.setInvalidExtensions(invalidExtensions);
				}
				if(addToBatch && certificateHash != null)
					wrapperCache.put(certificateHash, digitalId);
				return digitalId;
		}else{
			if (SignatureWrapper.isBatchMode() && certInfo.isLocked())
				return new CertificateInfoWrapper(true);
			invalidExtensions = CertificateUtils.extractInvalidExtensions(certInfo.getCertDecoded());
			digitalId = new CertificateInfoWrapper(certInfo);
			digitalId.setInvalidExtensions(invalidExtensions);
		}
		return digitalId;
	}
}
