/*
 * Wraps a hardware token provider and a local certificate store to list, open, log into, log out
 * of and close tokens, import or write certificates and key files, check a certificate's
 * revocation state and build certificate requests. Every token operation goes through the one
 * HardwareProvider3 created in the constructor, so all calls share that provider's state.
 * verifyCertificate runs a RevocationChecker with the constructor's CRL-enabled verifying
 * properties and maps its outcome onto a VerificationResult. Both request methods set key usage
 * bits, may generate a key pair on the token, have the provider build the request and then Base64
 * encode it; createSigningRequest also wraps it in a XAdES-BES signature. Fixed texts for errors,
 * console output and request framing come from a static table filled when the class loads.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.io.ByteArrayInputStream;
import java.io.CharConversionException;
import java.io.File;
import java.io.IOException;
import java.util.BitSet;
import java.util.Calendar;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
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
import pl.com.galmelix.crypto.provider.hardware.HardwareProvider3;
import pl.com.galmelix.crypto.provider.toolkit.CertificateEntry;
import pl.com.galmelix.crypto.provider.toolkit.CertificateEntry2;
import pl.com.galmelix.crypto.provider.toolkit.DataEntry;
import pl.com.galmelix.crypto.provider.toolkit.KeyUsage;
import pl.com.galmelix.crypto.provider.toolkit.PrivateKeyEntry;
import pl.com.galmelix.crypto.provider.toolkit.SigningRequest;
import pl.com.galmelix.crypto.provider.toolkit.SubjectInfo;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;
import pl.com.galmelix.crypto.provider.toolkit.TokenInfo;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.localstore.QualifyingCertificate;
import pl.com.galmelix.transport.MemoryInput;
import pl.com.galmelix.transport.MemoryOutput;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.crl.VerificationResult;
import pl.com.galmelix.crl.VerificationStatus;
import pl.com.galmelix.xml.elements2.RevocationInfo;
import pl.com.galmelix.xml.sign.XadesSigner;


/**
 * Adapter for hardware tokens: token sessions, certificate import,
 * certificate verification and certificate requests.
 */
public class SmartCardAdapter extends BaseAdapter {

  /**
   * Flag read and written only through getActive and setActive; no other method in this class
   * consults it.
   */
  private  boolean active=false;

  public boolean getActive() {
    return active;
  }
  public void setActive(boolean active) {
    this.active = active;
  }

	/**
	 * Shared provider used by createSigningRequest for its signing properties and to Base64 encode
	 * the signed output; verifyCertificate and signToBase64 create their own PublicProvider
	 * instances instead.
	 */
	private PublicProvider publicProvider = null;
	private LocalStore localStore = null;
	/**
	 * Built once in the constructor and reused by every verifyCertificate call, so a change to it
	 * affects all later verifications.
	 */
	private VerifyingProperties verifyingProperties = null;
	
	/**
	 * Single provider for the adapter's lifetime; closeProvider closes this instance and nothing
	 * here recreates it.
	 */
	private HardwareProvider3 hardwareProvider = null;
	
	/**
	 * Constructor
	 * 
	 * @param localStore - local certificate store
	 * @param directory - working directory passed to the hardware provider
	 */
	public SmartCardAdapter(LocalStore localStore, File directory){
		publicProvider = new PublicProvider();
		this.localStore = localStore;
		verifyingProperties = new VerifyingProperties();
		// Makes verification use the same store this adapter was given, so store lookups during
		// checks see the same certificates.
		verifyingProperties.setLocalStore(this.localStore);
		// Turns on CRL checking for every verification done with these properties.
		verifyingProperties.setVerifyOnCRL(true);
		
		// Only the directory's path string reaches the provider; a null directory throws
		// NullPointerException here.
		hardwareProvider = new HardwareProvider3(directory.getPath());
	}
	
	public java.util.List<TokenDescription> listTokens( ) throws ProviderException, IOException {
		
		return hardwareProvider.listTokens();
		
	}

	public TokenInfo getTokenInfo() throws ProviderException, IOException{
		
		return hardwareProvider.getTokenInfo();

	}
	/**
	 * Opens a session on the given token.
	 * @param tokenDescription
	 */
	public void openToken(TokenDescription tokenDescription)
								throws ProviderException {
  
		hardwareProvider.openToken(tokenDescription);
	}

	/**
	 * Logins with the specified password
	 * @param tokenDescription
	 * @param passwordContainer
	 */
	public void loginToken(TokenDescription tokenDescription, PasswordContainer passwordContainer) 
									throws PasswordException, ProviderException {
		
		hardwareProvider.login(tokenDescription, passwordContainer);
	}
	
	/**
	 * Logs out of the given token.
	 * @param tokenDescription
	 */
	public void logoutToken(TokenDescription tokenDescription) throws ProviderException {

		hardwareProvider.logout(tokenDescription);
	}

	/**
	 * Closes the hardware provider.
	 */
	public void closeProvider() throws ProviderException {
		
		hardwareProvider.close();
		
	}
	
	/**
	 * Importing KeyCert into token
	 * @param tokenDescription
	 * @param parameterList
	 */
	public void importCertificates(TokenDescription tokenDescription, java.util.List<CertificateEntry> parameterList) 
							throws ProviderException {
		
		hardwareProvider.importCertificates(tokenDescription, parameterList );
	}

	/**
	 * Imports an encoded certificate into the token.
	 * @param tokenDescription
	 * @param cert
	 */
	public void importCertificate(TokenDescription tokenDescription, byte[] cert) 
							throws ProviderException {

		// setCert parses the bytes, and a parse failure surfaces as InvalidBERException, which
		// becomes a ProviderException carrying table entry 1 without the original cause.
		try{
			KeyCertInfo keyCertInfo = new KeyCertInfo();

			keyCertInfo.setCert(cert);

			hardwareProvider.importCertificate(tokenDescription, keyCertInfo);
		
		} catch (InvalidBERException e){
			throw new ProviderException(messages[1]);
		}
	}

	/**
	 * Imports the certificate held by the data entry into the token.
	 * @param tokenDescription
	 * @param dataEntry
	 */
	public void importCertificateInfo(TokenDescription tokenDescription, DataEntry dataEntry) 
										throws ProviderException {

		try {
			
			KeyCertInfo keyCertInfo = new KeyCertInfo();

			
			// Same flow as importCertificate, but a parse failure reports table entry 7 so callers
			// can tell the two paths apart.
			keyCertInfo.setCert(dataEntry.getData());
			
			hardwareProvider.importCertificate(tokenDescription, keyCertInfo);
				
        } catch (InvalidBERException e){
            throw new ProviderException(messages[7]);
        }

	}

	/**
	 * Writes a certificate to the token.
	 *
	 * @param cert encoded certificate
	 */
	public void writeCertificate(TokenDescription tokenDescription, byte[] cert) 
							throws ProviderException {

		// The bytes go to the provider unparsed, unlike importCertificate, so no
		// InvalidBERException is caught here.
		hardwareProvider.writeCertificate(tokenDescription, cert);
	}

	public void importKeyFile(TokenDescription tokenDescription, File sourceFile, PasswordContainer passwordContainer )
								throws ProviderException, PasswordException {

			hardwareProvider.importKeyFile(tokenDescription, sourceFile, passwordContainer);

	}

	/**
	 * Verifies the certificate of the given entry.
	 * 
	 * @param sourceCert - entry holding the certificate to verify
	 * @return verification status and message, with revocation data for a revoked certificate
	 */
	public VerificationResult verifyCertificate(CertificateEntry2 sourceCert) throws ProviderException {

		VerificationResult verificationResult = new VerificationResult();
		
		// A fresh provider and result wrapper per call keep revocation data from one verification
		// out of the next.
		PublicProvider pp =  new PublicProvider();
		VerifyingResultWrapper vrw = new VerifyingResultWrapper();
		
		// The checker evaluates the certificate as of the current time, taken once when it is
		// built.
		RevocationChecker cv = new RevocationChecker(verifyingProperties, 
											pp,
											Calendar.getInstance().getTime(),	
											vrw
											);
		
		try {

			
			// Returning normally means the certificate passed; any VerificationException means it
			// did not, while other exceptions propagate to the caller.
			cv.verifyCertificate(sourceCert.getCertInfo().getCertDecoded(), true, 1, localStore);

			verificationResult.setStatus(VerificationStatus.OK);

			return verificationResult;

		} catch (VerificationException vex) {

			String certVerifyErrMessage = vex.getMessage();

			verificationResult.setMessage(certVerifyErrMessage);
			
			// The checker fills vrw during the check; only when it recorded revoked-certificate
			// data is the result BAD with that certificate's date, serial number and reason,
			// otherwise it is NOT_COMPLETED with just the exception message.
			if ( vrw.getRevocationInfo() != null &&  vrw.getRevocationInfo().getRevokedInfo() != null ) {
				
				RevocationInfo revocationInfo = vrw.getRevocationInfo().getRevokedInfo();

				verificationResult.setRevocationDate(
						revocationInfo.getRevocationDate().getValue() );
				verificationResult.setSerialNumber(
						revocationInfo.getSerialNumber().getValue() );
				verificationResult.setRevocationReason(
						revocationInfo.getRevocationReason().getValue() );
				verificationResult.setStatus(VerificationStatus.BAD);
			}
			else
			{
				verificationResult.setStatus(VerificationStatus.NOT_COMPLETED);
			}
		}

		// Reached only after a VerificationException; the success path returns earlier.
		return verificationResult;
	}


	/**
	 * Creates a certificate request for the subject, generating a new key pair
	 * when requested, and returns it Base64 encoded between two fixed strings.
	 * @param tokenDescription
	 * @param subjectInfo
	 * @param overwriteIfExist
	 * @return the encoded certificate request
	 */
	public String signToBase64(TokenDescription tokenDescription, SubjectInfo subjectInfo, boolean overwriteIfExist)
							 				throws ProviderException, PasswordException  {

		// May be null, since buildSubjectName returns null when any field fails to encode; the
		// value is passed on to the provider unchanged.
		Name subjectName = buildSubjectName(subjectInfo);

		PrivateKeyEntry privateKeyEntry = subjectInfo.getPrivateKeyEntry();
		byte[] resultbytes;

		// Eight key usage bits where, per the inline comments, bit 0 is digitalSignature, 2
		// keyEncipherment and 3 dataEncipherment; flip acts as set because the set starts empty.
		// Example: ENCIPHERMENT gives bits 2 and 3, so the string reads 00110000, and any other
		// non-signature usage gives 10110000.
		BitSet keyUsageBits = new BitSet(8);
		org.mozilla.jss.asn1.BIT_STRING ktp = null;

		if(subjectInfo.isGenerateKey()){
			
			if( subjectInfo.getKeyUsage() == KeyUsage.DIGITAL_SIGNATURE ){
				keyUsageBits.flip(0);  //digitalSignature
			}else if( subjectInfo.getKeyUsage() == KeyUsage.ENCIPHERMENT ){	
				keyUsageBits.flip(3);  //dataEncipherment
				keyUsageBits.flip(2);  //keyEncipherment
			}else{				
				keyUsageBits.flip(0);
				keyUsageBits.flip(2);  //keyEncipherment
				keyUsageBits.flip(3);  //dataEncipherment
			}
			
			ktp = new org.mozilla.jss.asn1.BIT_STRING(keyUsageBits, 8);
			
			// The generated key replaces any entry taken from subjectInfo, and its size comes from
			// subjectInfo.
			privateKeyEntry = hardwareProvider.generateKeyPair(tokenDescription, subjectInfo.getKeySize(), subjectName, overwriteIfExist, ktp);
		
		}else{
			
			
			// Without key generation the existing entry is required, non-null, and its key usage
			// is overwritten from subjectInfo before the bits are derived from it.
			privateKeyEntry.setKeyUsage(subjectInfo.getKeyUsage());
			
			if( privateKeyEntry.getKeyUsage() == KeyUsage.DIGITAL_SIGNATURE ){
				keyUsageBits.flip(0);  //digitalSignature
			}else if( privateKeyEntry.getKeyUsage() == KeyUsage.ENCIPHERMENT ){	
				keyUsageBits.flip(3);  //dataEncipherment
				keyUsageBits.flip(2);  //keyEncipherment
			}else{				
				keyUsageBits.flip(0);
				keyUsageBits.flip(2);  //keyEncipherment
				keyUsageBits.flip(3);  //dataEncipherment
			}
		
			ktp = new org.mozilla.jss.asn1.BIT_STRING(keyUsageBits, 8);			

		}
		
		// The same key usage bits reach the request in both branches, so the request states the
		// usage the key was created or tagged with.
		resultbytes = hardwareProvider.createCertificateRequest(tokenDescription, subjectName, privateKeyEntry, ktp );

		String programOut = new PublicProvider().binToB64(resultbytes);
		StringBuilder resultStrBuilder = new StringBuilder(); 

		// The Base64 text is framed by table entries 5 and 9.
		String signedRequest = resultStrBuilder.append(messages[5]).append(programOut).append(messages[9])
				.toString();
		
		return signedRequest;
	}

	/**
	 * Creates a certificate request with the subject name and key usage of the
	 * request's certificate, signs it as XAdES-BES and returns it Base64 encoded.
	 * @param tokenDescription
	 * @param signingRequest
	 * @param overwriteIfExist
	 * @return the request result
	 */
	public RequestResultWrapper createSigningRequest(TokenDescription tokenDescription, SigningRequest signingRequest, boolean overwriteIfExist)
								throws ProviderException, PasswordException  {
		
		RequestResultWrapper requestResultWrapper = new RequestResultWrapper();
		// Signs with attached data as XAdES-BES, using this adapter's store and shared provider.
		SigningProperties signingProperties = new SigningProperties();
		signingProperties.setDataAttach(true);
		signingProperties.setLocalStore(localStore);
		signingProperties.setSignatureType(SignatureType.XAdES_BES);
		signingProperties.setPublicProvider(publicProvider);

		QualifyingCertificate qualifyingCertificate = 
				new QualifyingCertificate(localStore);

		// Subject name and key usage come from the certificate in the signing request rather than
		// from separate subject fields.
		KeyCertInfo keyCertInfo = signingRequest.getCertificateEntry().getCertInfo();

		Name subjectName = keyCertInfo.getSubjectName();
		PrivateKeyEntry privateKeyEntry     = signingRequest.getPrivateKeyEntry();

		byte[] resultbytes;
		
		org.mozilla.jss.asn1.BIT_STRING ktp = null;
		
		try {
			
			// Looks up the extension whose identifier is table entry 2 and decodes its value as a
			// BIT STRING, which then goes where signToBase64 passes its key usage bits.
			org.mozilla.jss.pkix.cert.Extension extensions =  keyCertInfo.getCertDecoded().getInfo()
					.getExtension( new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(messages[2]) );

			if(extensions != null){
				ktp = (org.mozilla.jss.asn1.BIT_STRING) org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.asn1.BIT_STRING.getTemplate(),
						extensions.getExtnValue().toByteArray());
			}

		} catch (Exception e) {
			// Any failure in the lookup is only printed; ktp stays null and is passed on as null.
			e.printStackTrace();
		}
		
		// The entry from the request must be non-null; when a key is generated, the returned entry
		// replaces it, and the BOTH setting stays on the replaced object.
		privateKeyEntry.setKeyUsage(KeyUsage.BOTH);
		if( signingRequest.isGenerateKey() ){
			// Key size is fixed at 2048 here rather than taken from the request.
			privateKeyEntry = hardwareProvider.generateKeyPair(tokenDescription, 2048, subjectName, overwriteIfExist, ktp);
		}
		
		resultbytes = hardwareProvider.createCertificateRequest(tokenDescription, subjectName, privateKeyEntry, ktp);
		
		System.out.println(messages[3]);
				
		// The certificate request bytes are the document being signed; the signature is written to
		// memory, not to a file.
		MemoryInput fileIn = new MemoryInput(resultbytes);
		MemoryOutput fileOut = new MemoryOutput();
		
		SigningResultWrapper resultWrapper = new SigningResultWrapper();

		XadesSigner signer = new XadesSigner(tokenDescription);
		
		// The listener field comes from the base class, where setCallback registers it.
		signer.setListener(listener);
		
		signer.setResultWrapper(resultWrapper);

		try {
		
			// Qualified status is decided from the local store before signing so the signer sees
			// it in the key certificate info.
			keyCertInfo.setQualified(new Boolean(qualifyingCertificate.isQualifyingCertificicate(keyCertInfo)));
			
			signingProperties.setKeyCertInfo(keyCertInfo);
			signer.sign(fileIn, fileOut, signingProperties);
			
			// Result codes: 0 for QUALIFIED, 2 for NONQUALIFIED_OSOBISTY, 1 for any other type;
			// the handlers below use 3 for failures.
			if(  signingProperties.getKeyCertInfo().  getCertificateType() == SupportedCertificateType.QUALIFIED  ){
				resultWrapper.setResult(0);
			}else if(signingProperties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY){
				resultWrapper.setResult(2);
			}else{
				resultWrapper.setResult(1);
			}
			
			// The certificate path is built after signing from the signing certificate and the
			// local store.
			resultWrapper.setCertPath(
					ASN1Utils.build(signingProperties.getKeyCertInfo().getCertDecoded(),
							signingProperties.getLocalStore(), new CertificateInfoWrapperFactory()));
			
			// Codes 0 and 1 continue to encoding; code 2 stops with result false and table entry 8
			// as the message.
			if( resultWrapper.getResult() == 1 || resultWrapper.getResult() == 0 ){
				System.out.println(messages[6]);
			}else{
				requestResultWrapper.setResult(false);
				System.out.println(messages[0]);
				requestResultWrapper.setMessage(messages[8]);
				return requestResultWrapper;
			}
			
			ByteArrayInputStream input = new ByteArrayInputStream(fileOut.toByteArray());
			
			// The signed output is Base64 encoded with the provider's 16 argument, then turned
			// into text using the charset named by table entry 4.
			byte[] xAdESB64      = publicProvider.binToB64(input, 16);  
			requestResultWrapper.setSignedRequest(new String(xAdESB64, messages[4]));
		  requestResultWrapper.setResult(true);
				
			return requestResultWrapper;
			
		} catch (PasswordException pe){
			// Failures are recorded only in the signer's result wrapper; the request wrapper
			// returned at the end gets neither a result nor a message set in these handlers.
			resultWrapper.setResult(3);
			resultWrapper.setFailMessage(pe.getMessage(), pe.getCode());
		} catch (Exception e  ){
			e.printStackTrace();
			if(	e.getMessage() != null  ){
				resultWrapper.setFailMessage(e.getMessage(), 1999);
			}
			resultWrapper.setResult(3);
			if(	e.getMessage() != null  ){
				if(e.getMessage().length() > 0)
					resultWrapper.setFailMessage(e.getMessage(), 1999);
			}
		}
		
		return requestResultWrapper;

	}

	/**
	 * Builds the subject name from the subject fields.
	 * @param subjectInfo
	 * @return the name, or null if a field cannot be encoded
	 */
	private Name buildSubjectName(SubjectInfo subjectInfo)
	{
		// Each field is added only when non-null, in a fixed order; a CharConversionException on
		// any field discards everything added so far and the whole method returns null.
		Name subjectName = new Name();
		
		try {
			if( subjectInfo.getCommonName() != null )
				subjectName.removeElementAt( subjectInfo.getCommonName() );
		}catch (CharConversionException e1) {
			return null;
		}
		
		try {
			if( subjectInfo.getSurname() != null  )
				subjectName.addStateOrProvinceName( subjectInfo.getSurname() );
		}catch (CharConversionException e1) {
			return null;
		}
		
		try {
			if( subjectInfo.getGivenName() != null )
				subjectName.addLocalityName( subjectInfo.getGivenName());
		}catch (CharConversionException e1) {
			return null;
		}
		
		try {
			if( subjectInfo.getOrganizationalUnit() != null )
				subjectName.addOrganizationName( subjectInfo.getOrganizationalUnit() );
		}catch (CharConversionException e1) {
			return null;
		}
		
		try {
			if( subjectInfo.getOrganization() != null )
				subjectName.addOrganizationalUnitName( subjectInfo.getOrganization() );
		}catch (CharConversionException e1) {
			return null;
		}
		
		try {
			if( subjectInfo.getCountryName() != null )
				subjectName.addOrganizationalUnitName( subjectInfo.getCountryName() );
		}catch (CharConversionException e1) {
			return null;
		}
		
		try {
			if( subjectInfo.getLocality() != null )
				subjectName.elementAt( subjectInfo.getLocality() );
		}catch (CharConversionException e1) {
			return null;
		}
		
		try {
			if( subjectInfo.getEmail() != null)
				subjectName.h( subjectInfo.getEmail() );
		}catch (CharConversionException e1) {
			return null;
		}
		
		try {
			if( subjectInfo.getSerialNumber() != null)
				subjectName.g( subjectInfo.getSerialNumber() );
		}catch (CharConversionException e1) {
			return null;
		}

		return subjectName;
	}

	public void setCallback(pl.com.galmelix.crypto.library.interfaces.Listener listener) {
		// Registers through the base class, which supplies the listener that createSigningRequest
		// hands to XadesSigner.
		registerListener(listener);
	}
	
	/**
	 * Ten fixed texts indexed directly throughout the class; the indices are fixed, so reordering
	 * the table changes the messages every method uses.
	 */
	private static final String[] messages; 
	static { 
		// Ten slots; count runs across both blocks, so the second block's texts follow the first
		// block's.
		String[] arr = new String[10]; 
		int count = 0;
		// two encoded blocks, each decoded with its own seed
		String[] blocks = { "", "" };
		int[] seeds = { 95, 82 };
		for (int block = 0; block < blocks.length; block++) {
			String g = blocks[block];
			int j = g.length();
			// The first segment of each block is 37 characters long; later lengths come from the
			// block itself.
			int k = 37;
			int i = -1;
			while (true) {
				// Trace: i goes from -1 to 0, the first segment is 0 to 37, i becomes 37, the
				// character there sets k, and the next pass starts at 38.
				i++;
				// each segment is followed by the length of the next one
				char[] ca = g.substring(i, i + k).toCharArray();
				for (int h = 0; h < ca.length; h++) {
					int key;
					// The per-character key cycles with period 7 by position within the segment
					// and is combined with the block's seed before the XOR.
					switch (h % 7) { 
						case 0: key = 77; break;
						case 1: key = 7; break;
						case 2: key = 6; break;
						case 3: key = 25; break;
						case 4: key = 93; break;
						case 5: key = 95; break;
						default: key = 47; break;
					}
					ca[h] = (char) (ca[h] ^ (seeds[block] ^ key));
				}
				// Interned, so equal decoded texts share one String instance.
				arr[count++] = new String(ca).intern();
				i += k;
				// A block ends once the index reaches or passes its length; otherwise the
				// character at i supplies the next segment's length.
				if (i >= j) {
					break;
				}
				k = g.charAt(i);
			}
		}
		messages = arr;
	}
}
