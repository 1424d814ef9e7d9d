/*
 * Builds CertificateInfoWrapper instances and caches them in a map keyed by issuer DN plus subject
 * DN (both in RFC 2253 form) plus serial number. Repeated requests for the same certificate
 * therefore share one wrapper and its mutable status. Both Certificate overloads build a
 * KeyCertInfo through ASN1Utils and replace the wrapper's invalid-extension map on every call. The
 * KeyCertInfo overload returns a cache hit unchanged and can skip caching.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.localstore.LocalStore;

public class CertificateInfoWrapperFactory {
	
	/**
	 * Maps the concatenated description string to its wrapper; the key has no separator between
	 * its three parts.
	 */
	private HashMap wrappers;
	
	public CertificateInfoWrapperFactory(){
		wrappers = new HashMap();
	}
	
	/**
	 * The KeyCertInfo is built before the cache lookup, so on a hit it is built and then dropped,
	 * and the cached wrapper keeps the data from its first creation. A null date is passed to
	 * ASN1Utils.
	 */
	public CertificateInfoWrapper createCertificateInfoWrapper(Certificate inputCert,
	                                              LocalStore localStore) throws InvalidBERException, NoSuchFieldException, CryptoException{
		
        KeyCertInfo keyCertInfo;
        
		keyCertInfo = ASN1Utils.createKeyCertInfo(inputCert, localStore, (Date) null);
		
        if(wrappers == null){
			return (new CertificateInfoWrapper(keyCertInfo));
		}
		
		String certDescription =  inputCert.getInfo().getIssuer().getRFC2253()+
			                          inputCert.getInfo().getSubject().getRFC2253()+
			                          inputCert.getInfo().getSerialNumber().toString();
		
		CertificateInfoWrapper res = (CertificateInfoWrapper)wrappers.get(certDescription);
		
		if(res == null){
			res = new CertificateInfoWrapper(keyCertInfo);
			wrappers.put(certDescription, res);
		}
		
		// Because the wrapper may be shared, this replaces the invalid-extension map that every
		// holder of it sees.
		res.setInvalidExtensions(ASN1Utils.getInvalidExtensions(inputCert));
		
		return res;		
	}

	/**
	 * Same flow as the overload above, but signatureDate goes to ASN1Utils; the cache key ignores
	 * the date, so a hit returns a wrapper built with the first caller's date.
	 */
	public CertificateInfoWrapper createCertificateInfoWrapper(Certificate inputCert,
			LocalStore localStore, Date signatureDate) throws InvalidBERException, NoSuchFieldException, CryptoException{

		KeyCertInfo keyCertInfo;

		keyCertInfo = ASN1Utils.createKeyCertInfo(inputCert, localStore, signatureDate);

		if(wrappers == null){
			return (new CertificateInfoWrapper(keyCertInfo));
		}

		String certDescription =  inputCert.getInfo().getIssuer().getRFC2253()+
		                          inputCert.getInfo().getSubject().getRFC2253()+
		                          inputCert.getInfo().getSerialNumber().toString();
		
		CertificateInfoWrapper res = (CertificateInfoWrapper)wrappers.get(certDescription);

		if(res == null){
			res = new CertificateInfoWrapper(keyCertInfo);
			wrappers.put(certDescription, res);
		}
		
		res.setInvalidExtensions(ASN1Utils.getInvalidExtensions(inputCert));

		return res;		
	}
	
	
	/**
	 * Unlike the Certificate overloads, a cache hit is returned without refreshing its invalid
	 * extensions.
	 */
	public CertificateInfoWrapper createCertificateInfoWrapper(KeyCertInfo kci, boolean addToWrappers) throws InvalidBERException{
		
		if(wrappers == null){
			if(kci.isLocked()){
				return new CertificateInfoWrapper(true);
			}
			Map res = ASN1Utils.getInvalidExtensions(kci.getCertDecoded());
			CertificateInfoWrapper certificateInfoWrapper =  new CertificateInfoWrapper(kci);
			certificateInfoWrapper.setInvalidExtensions(res);
			return certificateInfoWrapper;
		}
	   
		String certDescription = null;
	    CertificateInfoWrapper res = null;
	    
	    // Any exception while building the key or looking it up is swallowed; certDescription may
	    // then stay null, so the new wrapper is not cached.
	    try{
	    	if(!kci.isLocked()){
		    	certDescription =  kci.getCertDecoded().getInfo().getIssuer().getRFC2253()+
									kci.getCertDecoded().getInfo().getSubject().getRFC2253()+
									kci.getCertDecoded().getInfo().getSerialNumber().toString();
				
			    res = (CertificateInfoWrapper)wrappers.get(certDescription);
	    	}
	    }
	    catch(Exception e){
	    }
		
		if(res != null){
			return res;
		}
		else{
			// A locked KeyCertInfo gets a locked table-text wrapper; no key was computed for it,
			// so it is never stored.
			if(kci.isLocked()){
				res = new CertificateInfoWrapper(true);
			}
			else{
				Map invalidExtensions = ASN1Utils.getInvalidExtensions(kci.getCertDecoded());
				
				res = new CertificateInfoWrapper(kci);
				res.setInvalidExtensions(invalidExtensions);
			}
			
			// When addToWrappers is false the new wrapper is returned without being stored, so
			// later calls build another one.
			if( addToWrappers == true && certDescription != null){
		        wrappers.put(certDescription, res);
			}
			return res;
		}
	}
}
