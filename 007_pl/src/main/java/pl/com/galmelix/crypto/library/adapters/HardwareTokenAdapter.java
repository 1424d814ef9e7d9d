/*
 * Adapts a hardware token provider to the library's adapter API, so callers can list, open, log in
 * to and close tokens, import keys and certificates, check certificates and build certificate
 * requests. Most token calls go straight to one HardwareProvider2, built once in the constructor
 * over a cache directory, so callers must follow that provider's own order of open, login and
 * logout. Certificate checks run a RevocationChecker over shared verifying properties with CRL
 * checking on. Request building turns a requested key usage into an X.509 KeyUsage bit string,
 * then either builds a base64 request between two fixed texts or signs the request as XAdES-BES
 * with the token's key. All message texts come from the static array built once when the class
 * loads.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.io.ByteArrayInputStream;
import java.io.CharConversionException;
import java.io.File;
import java.io.IOException;
import java.util.BitSet;
import java.util.Calendar;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.interfaces.ProgressListener;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.RequestResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.hardware.HardwareProvider2;
import pl.com.galmelix.crypto.provider.toolkit.CertificateEntry;
import pl.com.galmelix.crypto.provider.toolkit.CertificateSource;
import pl.com.galmelix.crypto.provider.toolkit.KeyEntry;
import pl.com.galmelix.crypto.provider.toolkit.KeyHandle;
import pl.com.galmelix.crypto.provider.toolkit.KeyUsageType;
import pl.com.galmelix.crypto.provider.toolkit.SigningRequest;
import pl.com.galmelix.crypto.provider.toolkit.SubjectDetails;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;
import pl.com.galmelix.crypto.provider.toolkit.TokenStatus;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.keys.VerificationResult;
import pl.com.galmelix.keys.VerificationStatus;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.localstore.QualifyingCertificate;
import pl.com.galmelix.transport.ContentSource;
import pl.com.galmelix.transport.ResponseBuffer;
import pl.com.galmelix.xml.element.RevocationInfo;
import pl.com.galmelix.xml.signing.XadesSigner2;

public class HardwareTokenAdapter extends BaseAdapter {
	/**
	 * Only stored and returned by the accessors below; nothing else here reads it.
	 */
	private boolean enabled             = false;
	/**
	 * Shared by signXadesRequest, both as the signer's public provider and for base64 encoding of
	 * the signed output.
	 */
	private PublicProvider  provider    = null;
	private LocalStore      localStore  = null;
	/**
	 * Set up once in the constructor with the local store and CRL checking on, then reused by
	 * every verifyCertificate call.
	 */
	private VerifyingProperties verifyingProperties = null;
	private HardwareProvider2   hardwareProvider    = null;
	/**
	 * Ten message texts filled by the static block at class load; the methods pick entries by
	 * index.
	 */
	private static final String[] texts;
	
	/**
	 * A null cacheDir fails at the getPath call, since the cache path is read straight from it.
	 */
	public HardwareTokenAdapter(LocalStore localStore, File cacheDir){
		
		provider = new PublicProvider();
		this.localStore = localStore;
		verifyingProperties = new VerifyingProperties();
		verifyingProperties.setLocalStore(localStore);
		verifyingProperties.setVerifyOnCRL(true);
		this.hardwareProvider = new HardwareProvider2(cacheDir.getPath());
	}
	
	/**
	 * Like the token calls that follow, this passes its arguments to the hardware provider as they
	 * are and lets its exceptions through unchanged.
	 */
	public List<TokenDescription> listTokens() throws ProviderException, IOException{
		return this.hardwareProvider.listTokens();
	}
	
	public TokenStatus getTokenStatus() throws ProviderException, IOException{
		return this.hardwareProvider.getTokenStatus();
	}
	
	public void openToken(TokenDescription tokenDescription) throws ProviderException{
			this.hardwareProvider.openToken(tokenDescription);
	}
	
	public void loginToken(TokenDescription tokenDescription, PasswordContainer pPassword) throws PasswordException, ProviderException{
		this.hardwareProvider.login(tokenDescription, pPassword);
	}
	
	public void logoutToken(TokenDescription tokenDescription) throws ProviderException{
		this.hardwareProvider.logout(tokenDescription);
	}
	
	public void close() throws ProviderException{
		this.hardwareProvider.close();
	}
	
	public void loadCertificates(TokenDescription tokenDescription, List<KeyEntry> keyEntries) throws ProviderException{
		this.hardwareProvider.loadCertificates(tokenDescription, keyEntries);
	}
	
	public void importCertificate(TokenDescription token, byte[] cert) throws ProviderException{
		try {
			// setCert parses the bytes, so malformed input raises InvalidBERException here, before
			// the token is touched.
			KeyCertInfo certInfo = new KeyCertInfo();
			certInfo.setCert(cert);
			this.hardwareProvider.importCertificate(token, certInfo);
		} catch (InvalidBERException e) {
			// The parse error is replaced by a ProviderException carrying a fixed text, so the BER
			// detail does not reach the caller.
			throw new ProviderException(texts[4]);
		}
	}
	
	public void importKeyCertInfo(TokenDescription token, CertificateEntry certificate) throws ProviderException{
		try {
			KeyCertInfo certInfo = new KeyCertInfo();
			// Takes the same path as importCertificate, starting from the entry's encoded form
			// rather than from raw bytes.
			certInfo.setCert(certificate.getEncoded());
			this.hardwareProvider.importCertificate(token, certInfo);
		} catch (InvalidBERException e) {
			throw new ProviderException(texts[5]);
		}
	}
	
	public void saveCertificate(TokenDescription token, byte[] cert) throws ProviderException {
		this.hardwareProvider.saveCertificate(token, cert);
	}
	
	public void importKeyFromFile(TokenDescription token, File keyFile, PasswordContainer password) throws ProviderException, PasswordException{
		this.hardwareProvider.importKey(token, keyFile, password);
	}
	
	public VerificationResult verifyCertificate (CertificateSource certificate) throws ProviderException{
		
		// The result ends as OK when the chain check passes, BAD when a revocation record is
		// available, and NOT_COMPLETED for any other VerificationException.
		VerificationResult result = new VerificationResult();
		// A new local provider is used for the check, not the provider field.
		PublicProvider provider = new PublicProvider();
		VerifyingResultWrapper resultWrapper = new VerifyingResultWrapper();
		// The checker reports revocation details through resultWrapper, which is read after a
		// failure to tell a revoked certificate apart from one that merely failed.
		RevocationChecker verificationContext = new RevocationChecker(verifyingProperties, provider, Calendar.getInstance().getTime(), resultWrapper);
		try {
			// The check uses the current time, taken when the checker was built.
			verificationContext.verifyCertificate(certificate.getKeyCertInfo().getCertDecoded(), true, 1, localStore);
			result.setStatus(VerificationStatus.OK);
		} catch (VerificationException e) {
			result.setMessage(e.getMessage());
			if (resultWrapper.getRevocationInfo() != null){
				if (resultWrapper.getRevocationInfo().getInfo() != null){
					RevocationInfo revocationInfo = resultWrapper.getRevocationInfo().getInfo();
					result.setRevocationTime(revocationInfo.getRevocationTime().getValue());
					result.setRevocationReason(revocationInfo.getRevocationReason().getValue());
					result.setSerialNumber(revocationInfo.getSerialNumber().getValue());
					// BAD is returned only when both the revocation wrapper and its inner info are
					// present; either being null falls through to NOT_COMPLETED.
					result.setStatus(VerificationStatus.BAD);
					return result;
				}
			}
			result.setStatus(VerificationStatus.NOT_COMPLETED);
		}
		
		return result;
	}
	
	public String createSignatureString(TokenDescription tokenDescription, SubjectDetails subjectDetails, boolean isExportable) throws ProviderException, PasswordException{
		// buildKeyInfo returns null if any subject field cannot be encoded, and that null goes on
		// to key generation and the request.
		Name keyInfo = buildKeyInfo(subjectDetails);
		String result = "";
		byte[] csr;
		KeyHandle keyHandle = subjectDetails.getKeyHandle();
		BIT_STRING keyUsage;
		BitSet bitSetKeyUsage = new BitSet(8);
		
		// Both branches build the same 8-bit X.509 KeyUsage value: DIGITAL_SIGNATURE sets bit 0
		// (digitalSignature), ENCIPHERMENT sets bits 2 and 3 (keyEncipherment, dataEncipherment),
		// and any other usage sets all three. For example, ENCIPHERMENT gives bits {2,3}.
		if (subjectDetails.isGenerateKey()){
			if ((subjectDetails.getKeyUsage() == KeyUsageType.DIGITAL_SIGNATURE)){
				bitSetKeyUsage.flip(0);
			}else{
 				if ((subjectDetails.getKeyUsage() == KeyUsageType.ENCIPHERMENT)){
 					bitSetKeyUsage.flip(2);
 					bitSetKeyUsage.flip(3);
				}else{
					bitSetKeyUsage.flip(0);
					bitSetKeyUsage.flip(2);
					bitSetKeyUsage.flip(3);
				}
			}
			keyUsage = new BIT_STRING(bitSetKeyUsage, 8);
			// The new key pair's handle replaces the one from subjectDetails, so the request is
			// made for the freshly generated key.
			keyHandle = this.hardwareProvider.generateKeyPair(tokenDescription,subjectDetails.getKeyLength(),keyInfo, isExportable, keyUsage);
		}else{
			// With no key to generate, the existing handle is given the requested usage before the
			// bits are derived from it.
			keyHandle.setKeyUsage(subjectDetails.getKeyUsage());
			
			if (keyHandle.getKeyUsage() == KeyUsageType.DIGITAL_SIGNATURE){
				bitSetKeyUsage.flip(0);
			}else{
				if (keyHandle.getKeyUsage() == KeyUsageType.ENCIPHERMENT){
					bitSetKeyUsage.flip(2);
					bitSetKeyUsage.flip(3);
				}else{
					bitSetKeyUsage.flip(0);
					bitSetKeyUsage.flip(2);
					bitSetKeyUsage.flip(3);
				}
			}
			keyUsage = new BIT_STRING(bitSetKeyUsage, 8);
		}
		csr = this.hardwareProvider.createCertificateRequest(tokenDescription, keyInfo, keyHandle, keyUsage);
		
		String binToBase64 = new PublicProvider().binToB64(csr);
		// The base64 request is placed between two fixed texts taken from the decoded array.
		result = texts[0]
				+ binToBase64
				+ texts[9];

		return result;
	}

	public RequestResultWrapper signXadesRequest(TokenDescription tokenDescription, SigningRequest request, boolean isExportable) throws ProviderException, PasswordException{
		// Stays null when the certificate has no extension for the OID in texts[3] or when
		// decoding fails, and null is then passed on to key generation and the request.
		BIT_STRING keyUsage = null;
		RequestResultWrapper result       = new RequestResultWrapper();
		SigningProperties    properties   = new SigningProperties();
		properties.setDataAttach(true);
		properties.setLocalStore(localStore);
		properties.setSignatureType(SignatureType.XAdES_BES);
		properties.setPublicProvider(provider);
		QualifyingCertificate qualifyingCertificate = new QualifyingCertificate(localStore);
		KeyCertInfo keyCertificate = request.getCertificate().getKeyCertInfo();
		Name keyInfo = keyCertificate.getSubjectName();
		KeyHandle keyHandle = request.getKeyHandle();

		try {
			// Decoding errors are only printed, so signing goes on without a key usage value.
			Extension certDecoded = keyCertificate.getCertDecoded().getInfo().getExtension(new OBJECT_IDENTIFIER(texts[3]));
			if (certDecoded != null)
				keyUsage = (BIT_STRING) ASN1Util.decode(BIT_STRING.getTemplate(),certDecoded.getExtnValue().toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Marks the request's own handle; if a key is generated next, the handle is replaced and
		// this setting does not carry over.
		keyHandle.setKeyUsage(KeyUsageType.BOTH);
		if (request.isGenerateKey()){
			// Generated keys always have a fixed length of 2048 bits, whatever the request holds.
			keyHandle = this.hardwareProvider.generateKeyPair(tokenDescription, 2048, keyInfo, isExportable, keyUsage);
		}
		// The request bytes become the content of the XAdES-BES signature, attached because
		// DataAttach is set.
		byte[] csr = this.hardwareProvider.createCertificateRequest(tokenDescription, keyInfo, keyHandle, keyUsage);
		
		System.out.println(texts[7]);
		ContentSource in = new ContentSource(csr);
		ResponseBuffer out = new ResponseBuffer();
		SigningResultWrapper resultWrapper = new SigningResultWrapper() ;
		XadesSigner2 xadesSigner = new XadesSigner2(tokenDescription);
		// The cache comes from BaseAdapter, so the signer shares its state with the rest of the
		// adapter.
		xadesSigner.setCache(cache);
		xadesSigner.setResultWrapper(resultWrapper);
		
		try {
				// The qualified flag must be set before the key info goes into the properties,
				// because the certificate type checked after signing is read from them.
				keyCertificate.setQualified(new Boolean(qualifyingCertificate.isQualifyingCertificicate(keyCertificate)));	
		    	properties.setKeyCertInfo(keyCertificate);   
		    	xadesSigner.sign(in, out, properties);
		    	
		    	// Codes 0 (qualified) and 1 (any other type except NONQUALIFIED_OSOBISTY) give a
		    	// signed request; code 2 (NONQUALIFIED_OSOBISTY) gives a refusal message.
		    	if (properties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.QUALIFIED){
		    		resultWrapper.setResult(0);
		    	}else if (properties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY){
		    		resultWrapper.setResult(2);
		    	}else{
		    		resultWrapper.setResult(1);
		    	}
		    	
		    	resultWrapper.setCertPath(ASN1Utils.buildCertPath(properties.getKeyCertInfo().getCertDecoded(), properties.getLocalStore(), new CertificateInfoWrapperFactory()));
				if (resultWrapper.getResult() == 1 || resultWrapper.getResult() == 0){
					System.out.println(texts[1]);
					ByteArrayInputStream bis = new ByteArrayInputStream(out.toByteArray());
					byte[] encodeB64 = provider.binToB64(bis, 16);
					// texts[6] is used as the charset name when the base64 bytes are turned into a
					// String.
					result.setSignedRequest(new String(encodeB64,texts[6]));	
					result.setResult(true);
				}
				else {
					result.setResult(false);
					System.out.println(texts[8]);
					result.setMessage(texts[2]);
				}
		    } catch (PasswordException e) {
		    	resultWrapper.setResult(3);
		    	resultWrapper.setFailMessage(e.getMessage(), e.getCode());
		    }catch (Exception e) {
		    	e.printStackTrace();
		    	if (e.getMessage() != null)
					resultWrapper.setFailMessage(e.getMessage(), 2999);
		    	resultWrapper.setResult(3);
		    	if (e.getMessage() != null && e.getMessage().length() > 0)
		    		resultWrapper.setFailMessage(e.getMessage(), 2999);
		    }
		return result;

	}
	
	

	public void setCallback(ProgressListener progress){
		setProgressListener(progress);
	}
	
	/**
	 * Each non-null subject field is added to a new Name through the call written for it. The
	 * first field that throws CharConversionException makes the whole method return null, with no
	 * partial name.
	 */
	private Name buildKeyInfo(SubjectDetails subjectDetails){
		Name keyInfo = new Name();
		try {
			if (subjectDetails.getCommonName() != null)
				keyInfo.removeElementAt(subjectDetails.getCommonName());  
		} catch (CharConversionException e) {
			return null;
		}
		try {
			if (subjectDetails.getSurname() != null)
				keyInfo.addStateOrProvinceName(subjectDetails.getSurname());  
		} catch (CharConversionException e) {
			return null;
		}
		try {
			if (subjectDetails.getGivenName() != null)
				keyInfo.addLocalityName(subjectDetails.getGivenName());  
		} catch (CharConversionException e) {
			return null;
		}    
		try {
			if (subjectDetails.getOrganization() != null)
				keyInfo.addOrganizationName(subjectDetails.getOrganization());  
		} catch (CharConversionException e) {
			return null;
		}         
		try {
			if (subjectDetails.getOrganizationalUnit() != null)
				keyInfo.addOrganizationalUnitName(subjectDetails.getOrganizationalUnit());  
		} catch (CharConversionException e) {
			return null;
		}
		try {
			if (subjectDetails.getDepartment() != null)
				keyInfo.addOrganizationalUnitName(subjectDetails.getDepartment());
		} catch (CharConversionException e) {
			return null;
		}
		try {
			if (subjectDetails.getCountry() != null)
				keyInfo.elementAt(subjectDetails.getCountry());
		} catch (CharConversionException e) {
			return null;
		}
		try {
			if (subjectDetails.getLocality() != null)
				keyInfo.h(subjectDetails.getLocality()); 
		} catch (CharConversionException e) {
			return null;
		}
		try {
			if (subjectDetails.getEmail() != null)
				keyInfo.g(subjectDetails.getEmail()); 
		} catch (CharConversionException e) {
			return null;
		}
		return keyInfo;
	}

	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @return the enabled
	 */
	public boolean getEnabled() {
		return enabled;
	}

	// Decodes the encoded message texts: two blocks of length-prefixed chunks, each XOR-ed with a block key and a 7-value mask.
	static {
		// Each decoded chunk fills the next entry of this array; texts indices 0 to 9 read from
		// it.
		String[] decoded = new String[10];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// Length of the first chunk; after that, each chunk's length is the char that follows it
		// in the data.
		char chunkLength = '$';
		int position = -1;
		int key = 112;
		boolean secondBlock = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles with index mod 7. For example, index 8 gives 8 mod 7 = 1, so
				// mask 76; with key 112 every char is XOR-ed with 112 ^ 76 = 60.
				switch (index % 7) {
				case 0:
					mask = 49;
					break;
				case 1:
					mask = 76;
					break;
				case 2:
					mask = 122;
					break;
				case 3:
					mask = 17;
					break;
				case 4:
					mask = 98;
					break;
				case 5:
					mask = 41;
					break;
				default:
					mask = 23;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Interning makes decoded texts that are equal share one String instance.
			decoded[count++] = new String(chars).intern();
			// If data remains after this chunk, the next char gives the next chunk's length;
			// otherwise the current block is finished.
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			// Only two blocks are read; the loop ends after the second one is finished.
			if (secondBlock) {
				break;
			}
			// Starts the second block with its own data, first chunk length and key 109, in place
			// of 112.
			data = "";
			dataLength = "".length();
			chunkLength = '%';
			position = -1;
			key = 109;
			secondBlock = true;
		}
		texts = decoded;
	}
	
}
