/*
 * Wraps a TokenManager rooted at a directory to list, open, log in to and close hardware tokens,
 * store certificates and import keys, mostly by direct delegation. verifyCertificate runs a
 * RevocationChecker against the local store with CRL checking on and turns the outcome into a
 * VerificationReport. signData builds a subject name and key-usage extension, has the token encode
 * a certificate request, and wraps the Base64 of that request between two texts from the messages
 * table. signRequest re-encodes a request for an existing certificate, signs it as XAdES-BES with
 * the token, and returns the Base64 result in a RequestResultWrapper. Many branches depend on
 * whether ProviderRegistry.loadElements() returns null.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharConversionException;
import java.io.File;
import java.io.IOException;
import java.util.BitSet;
import java.util.Calendar;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.certreport.SigningException;
import pl.com.galmelix.certreport.VerificationReport;
import pl.com.galmelix.certreport.VerificationStatus;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.interfaces.Callback;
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
import pl.com.galmelix.crypto.provider.hardware.TokenManager;
import pl.com.galmelix.crypto.provider.toolkit.CertificateDescription;
import pl.com.galmelix.crypto.provider.toolkit.CertificateObject;
import pl.com.galmelix.crypto.provider.toolkit.CertificateRequest;
import pl.com.galmelix.crypto.provider.toolkit.KeyUsage;
import pl.com.galmelix.crypto.provider.toolkit.PrivateKeyEntry;
import pl.com.galmelix.crypto.provider.toolkit.SigningRequest;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;
import pl.com.galmelix.crypto.provider.toolkit.TokenEntry;
import pl.com.galmelix.crypto.provider.toolkit.TokenState;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.localstore.QualifyingCertificate;
import pl.com.galmelix.transport.TransportData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.elements.Form;
import pl.com.galmelix.xml.signing.XadesSigner;

/**
 * Holds one PublicProvider, the local store and one VerifyingProperties, all shared by every call
 * on the instance; the callback field inherited from AbstractAdapter is handed to each XadesSigner
 * built in signRequest.
 */
public class TokenAdapter extends AbstractAdapter {
	
	/**
	 * @return the enabled
	 */
	public boolean getEnabled() {
		return enabled;
	}
	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	private PublicProvider provider = null;
	private LocalStore localStore = null;
	private VerifyingProperties verifyingProperties = null;
	private TokenManager tokenManager = null;
	
	/**
	 * CRL verification is switched on once here and holds for every verifyCertificate call; only
	 * the directory's path string reaches the TokenManager.
	 */
	public TokenAdapter(LocalStore localStore, File directory){
		this.provider = new PublicProvider();
		this.localStore = localStore;
		this.verifyingProperties = new VerifyingProperties();
		this.verifyingProperties.setLocalStore(this.localStore);
		this.verifyingProperties.setVerifyOnCRL(true);
		this.tokenManager = new TokenManager(directory.getPath());
	}
	
	public List<TokenDescription> getTokens() throws ProviderException, IOException{
		return tokenManager.loadTokens();
	}
	
	public TokenState getTokenState() throws ProviderException, IOException{
		return tokenManager.loadTokenState();
	}
	
	public void connect(TokenDescription tokenDescription) throws ProviderException{
		tokenManager.open(tokenDescription);
	}
	
	public void login(TokenDescription tokenDescription, PasswordContainer passwordContainer) 
			throws PasswordException, ProviderException{
		tokenManager.authenticate(tokenDescription, passwordContainer);
	}
	
	public void disconnect(TokenDescription tokenDescription) throws ProviderException{
		tokenManager.disconnect(tokenDescription);
	}
	
	public void close() throws ProviderException{
		tokenManager.close();
	}
	
	public void storeCertificates(TokenDescription tokenDescription, List<TokenEntry> certificates)
			throws ProviderException{
		tokenManager.storeCertificates(tokenDescription, certificates);
	}
	
	/**
	 * The raw bytes are parsed by KeyCertInfo.setCert, so malformed BER fails here, before the
	 * token is touched, and is rethrown as ProviderException carrying messages[3] without the
	 * original cause.
	 */
	public void storeCertificate(TokenDescription tokenDescription, byte[] cert) 
			throws ProviderException{
		try {
			final KeyCertInfo keyCertInfo = new KeyCertInfo();
			keyCertInfo.setCert(cert);
			tokenManager.storeKeyCertInfo(tokenDescription, keyCertInfo);
		} catch (final InvalidBERException ex) {
			throw new ProviderException(messages[3]);
		}
	}
	
	/**
	 * Same flow as storeCertificate, but a parse failure reports messages[1] instead of
	 * messages[3].
	 */
	public void storeCertificateObject(TokenDescription tokenDescription, CertificateObject cert) 
			throws ProviderException{
		try {
			final KeyCertInfo keyCertInfo = new KeyCertInfo();
			keyCertInfo.setCert(cert.getCertificateData());
			tokenManager.storeKeyCertInfo(tokenDescription, keyCertInfo);
		} catch (final InvalidBERException ex){
			throw new ProviderException(messages[1]);
		}
	}
	
	public void importKey(TokenDescription tokenDescription, byte[] pfx) throws ProviderException{
		tokenManager.importCertBytes(tokenDescription, pfx);
	}
	
	public void importKeyFile(TokenDescription tokenDescription, File file, PasswordContainer passwordContainer) 
			throws ProviderException, PasswordException{
		tokenManager.importFile(tokenDescription, file, passwordContainer);
	}
	
	/**
	 * Checks the certificate as of the current time against the local store, passing true and 1
	 * through to RevocationChecker; a fresh PublicProvider is used here, not the field. Success
	 * gives OK; every SigningException that does not reach the BAD branch below ends as
	 * NOT_COMPLETED.
	 */
	public VerificationReport verifyCertificate(CertificateDescription certificateDescription) 
			throws ProviderException{
		final XmlElement[] elements = ProviderRegistry.loadElements();
		final VerificationReport report = new VerificationReport();
		final PublicProvider provider = new PublicProvider();
		final VerifyingResultWrapper wrapper = new VerifyingResultWrapper();
		final RevocationChecker certificateVerifier = new RevocationChecker(verifyingProperties,
				provider,
				Calendar.getInstance().getTime(),
				wrapper);
		try {
			certificateVerifier.verifyCertificate(certificateDescription.getCertInfo().getCertDecoded(),
					true,
					1,
					localStore);
			report.setStatus(VerificationStatus.OK);
		} catch (final SigningException ex) {
			// Only with no registry elements is the exception text copied into the report and the
			// revocation form consulted.
			if(null == elements){
				report.setMessage(ex.getMessage());
				// A form gathered by the wrapper during the check supplies header, summary and
				// footer, and only this path yields BAD.
				if(wrapper.getRevocationInfo() != null
						&& wrapper.getRevocationInfo().getForm() != null){
					final Form form = wrapper.getRevocationInfo().getForm();
					report.setSummary(form.getSummary().getValue());
					report.setFooter(form.getFooter().getValue());
					report.setHeader(form.getHeader().getValue());
					report.setStatus(VerificationStatus.BAD);
					return report;
				}
			}
			report.setStatus(VerificationStatus.NOT_COMPLETED);
		}
		return report;
	}
	
	/**
	 * Returns the encoded request as text: messages[4], the Base64 of the DER request, then
	 * messages[9]. A null subject name from buildSubjectName is passed on to the token as is.
	 */
	public String signData(TokenDescription tokenDescription, CertificateRequest certReq, boolean fakeKey)
			throws ProviderException, PasswordException{
		final Name certName = this.buildSubjectName(certReq);
		final String formInfo = "";
		PrivateKeyEntry privateKeyEntry = certReq.getPrivateKeyEntry();
		final XmlElement[] elements = ProviderRegistry.loadElements();
		// Eight bits feed an 8-bit BIT_STRING: bit 0 alone for DIGITAL_SIGNATURE, bits 2 and 3 for
		// ENCIPHERMENT, and bits 0, 2 and 3 for anything else.
		final BitSet bitset = new BitSet(8);
		final org.mozilla.jss.asn1.BIT_STRING keyUsage;
		// A new key pair is generated on the token only when no registry elements are loaded and
		// the request demands key usage; otherwise the request's existing PrivateKeyEntry is
		// reused.
		if(null == elements && certReq.isKeyUsageRequired()){
			if(certReq.getKeyUsage() == KeyUsage.DIGITAL_SIGNATURE){
				bitset.flip(0);
			}
			else
			if(certReq.getKeyUsage() == KeyUsage.ENCIPHERMENT){
				bitset.flip(2);
				bitset.flip(3);
			}
			else{
				bitset.flip(0);
				bitset.flip(2);
				bitset.flip(3);
			}
			keyUsage = new org.mozilla.jss.asn1.BIT_STRING(bitset, 8);
			privateKeyEntry = tokenManager.generateKeyEntry(tokenDescription,
					certReq.getKeySize(),
					certName,
					fakeKey,
					keyUsage);
		}
		else{
			// With elements loaded the entry keeps its own key usage and the ENCIPHERMENT branch
			// is skipped, so anything but DIGITAL_SIGNATURE gets all three bits.
			if(null == elements){
				privateKeyEntry.setKeyUsage(certReq.getKeyUsage());
			}
			if(privateKeyEntry.getKeyUsage() == KeyUsage.DIGITAL_SIGNATURE){
				bitset.flip(0);
			}
			else
			if(null == elements
					&& privateKeyEntry.getKeyUsage() == KeyUsage.ENCIPHERMENT){
				bitset.flip(2);
				bitset.flip(3);
			}
			else{
				bitset.flip(0);
				bitset.flip(2);
				bitset.flip(3);
			}
			keyUsage = new org.mozilla.jss.asn1.BIT_STRING(bitset, 8);
		}
		// The key-usage BIT_STRING is DER-encoded into an OCTET_STRING and added as one extension
		// flagged critical (true), under the OID text messages[8].
		final SEQUENCE extensions = new SEQUENCE();
		try {
			final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			keyUsage.encode(buffer);
			final OCTET_STRING data = new OCTET_STRING(buffer.toByteArray());
			final org.mozilla.jss.pkix.cert.Extension certExntension = 
				new org.mozilla.jss.pkix.cert.Extension(
						new OBJECT_IDENTIFIER(messages[8]),
						true,
						data);
			extensions.addElement(certExntension);
		} catch (final Exception ex) {
			// the key usage extension is left out of the request
		}
		final byte[] req = tokenManager.encodeRequest(tokenDescription,
				certName,
				privateKeyEntry,
				extensions);
		// A new PublicProvider does the Base64 step, separate from the field.
		final String encodedB64 = new PublicProvider().binToB64(req);
		final StringBuilder builder = new StringBuilder();
		builder.append(messages[4]).append(encodedB64).append(messages[9]);
		return builder.toString();
	}
	
	/**
	 * Signs a fresh request for the certificate in signingRequest. Result codes on resultWrapper,
	 * when no elements are loaded: 0 for QUALIFIED, 2 for NONQUALIFIED_OSOBISTY, 1 otherwise, and
	 * 3 on failure; the returned wrapper reports true only on the success path.
	 */
	public RequestResultWrapper signRequest(TokenDescription tokenDescription,
			SigningRequest signingRequest, boolean fakeKey) throws ProviderException, PasswordException{
		final RequestResultWrapper wrapper = new RequestResultWrapper();
		// Signed output carries the data attached, as XAdES-BES, with certificates resolved
		// through the shared local store.
		final SigningProperties properties = new SigningProperties();
		properties.setDataAttach(true);
		properties.setLocalStore(localStore);
		properties.setSignatureType(SignatureType.XAdES_BES);
		properties.setPublicProvider(this.provider);
		final QualifyingCertificate qualifyingCertificate = new QualifyingCertificate(localStore);
		final KeyCertInfo certInfo = signingRequest.getCertificateDescription().getCertInfo();
		final XmlElement[] elements = ProviderRegistry.loadElements();
		final Name certName = certInfo.getSubjectName();
		PrivateKeyEntry privateKeyEntry = signingRequest.getPrivateKeyEntry();
		org.mozilla.jss.asn1.BIT_STRING keyUsage = null;
		SEQUENCE extensions = null;
		try{
			// Looks up the extension under the OID text messages[10]; with no registry elements
			// and a present extension, its value bytes are decoded as a BIT_STRING. Any exception
			// is printed and leaves keyUsage and extensions as they were, possibly null.
			final org.mozilla.jss.pkix.cert.Extension certExntension = certInfo.getCertDecoded().getInfo().getExtension(
					new OBJECT_IDENTIFIER(messages[10]));
			ASN1Value keyUsageValue = certExntension;
			if(null == elements && null != keyUsageValue){
				keyUsageValue = org.mozilla.jss.asn1.ASN1Util.decode(
						org.mozilla.jss.asn1.BIT_STRING.getTemplate(),
						certExntension.getExtnValue().toByteArray());
			}
			keyUsage = (org.mozilla.jss.asn1.BIT_STRING)keyUsageValue;
			extensions = certInfo.getCertDecoded().getInfo().getExtensions();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		// With no registry elements the entry is forced to BOTH, and when a new key is wanted a
		// 2048-bit pair is generated using the certificate's key usage.
		if(null == elements){
			privateKeyEntry.setKeyUsage(KeyUsage.BOTH);
			if(signingRequest.isNewKeyRequired()){
				privateKeyEntry = tokenManager.generateKeyEntry(
						tokenDescription,
						2048,
						certName,
						fakeKey,
						keyUsage);
			}
		}
		final byte[] req = tokenManager.encodeRequest(tokenDescription,
				certName,
				privateKeyEntry,
				extensions);
		System.out.println(messages[6]);
		
		// The encoded request bytes are the data being signed; the signature lands in output.
		final TransportData data = new TransportData(req);
		final OutputData output = new OutputData();
		final SigningResultWrapper resultWrapper = new SigningResultWrapper();
		final XadesSigner signer = new XadesSigner(tokenDescription);
		signer.setCallback(this.callback);
		signer.setResultWrapper(resultWrapper);
		try{
			// The qualified flag is computed from the local store before signing so the signer
			// sees it in the KeyCertInfo.
			certInfo.setQualified(new Boolean(qualifyingCertificate.isQualifyingCertificicate(certInfo)));
			properties.setKeyCertInfo(certInfo);
			signer.sign(data, output, properties);
			// Maps certificate type to a result code; for example a NONQUALIFIED_OSOBISTY
			// certificate with no elements loaded gives 2, which then fails the check at 333.
			if(null == elements){
				if(properties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.QUALIFIED){
					resultWrapper.setResult(0);
				}
				else
				if(properties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY){
					resultWrapper.setResult(2);
				}
				else{
					resultWrapper.setResult(1);
				}
			}
			else{
				if(properties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.QUALIFIED){
					resultWrapper.setResult(2);
				}
				resultWrapper.setResult(1);
			}
			// The certificate path is built from the local store whatever the result code.
			resultWrapper.setCertPath(
					ASN1Utils.buildCertPath(
						properties.getKeyCertInfo().getCertDecoded(),
						properties.getLocalStore(),
						new CertificateInfoWrapperFactory()));
			// Success when elements are loaded, or when the code is 0 or 1; with elements loaded
			// the flow still falls through to the failure lines below after setting the signed
			// request.
			if(null != elements
					|| resultWrapper.getResult() == 1
					|| resultWrapper.getResult() == 0){
				if(null == elements){
					System.out.println(messages[0]);
				}
				final ByteArrayInputStream inputStream = new ByteArrayInputStream(
						output.toBytes());
				// Base64-encodes the signed output, with 16 passed to binToB64, then turns the
				// bytes into text using the charset named by messages[2].
				final byte[] signedReq = provider.binToB64(
						inputStream,
						16);
				wrapper.setSignedRequest(
						new String(signedReq, messages[2]));
				wrapper.setResult(true);
				if(null == elements){
					return wrapper;
				}
			}
			wrapper.setResult(false);
			System.out.println(messages[5]);
			wrapper.setMessage(messages[7]);
			return wrapper;
		}
		catch(final PasswordException ex){
			resultWrapper.setResult(3);
			resultWrapper.setFailMessage(ex.getMessage(), ex.getCode());
		}
		catch(final Exception ex){
			ex.printStackTrace();
			if(null == elements){
				if(ex.getMessage() != null){
					resultWrapper.setFailMessage(ex.getMessage(), 2999);
				}
				resultWrapper.setResult(3);
				if(ex.getMessage() == null){
					return wrapper;
				}
			}
			if(ex.getMessage().length() > 0){
				resultWrapper.setFailMessage(ex.getMessage(), 2999);
			}
		}
		return wrapper;
	}
	
	public void setCallback(Callback callback) {
		registerCallback(callback);
	}
	
	/**
	 * Starts from an empty Name and, for each non-null field of the request in a fixed order,
	 * makes one call on it; a CharConversionException from any call abandons the whole name and
	 * returns null.
	 */
	private Name buildSubjectName(CertificateRequest certReq){
		Name subjectName = new Name();
		try{
			if(certReq.getCommonName() != null){
				subjectName.removeElementAt(certReq.getCommonName());
			}
		}
		catch(final CharConversionException ex){
			return null;
		}
		try{
			if(null != certReq.getSurname()){
				subjectName.addStateOrProvinceName(certReq.getSurname());
			}
		}
		catch(final CharConversionException ex){
			return null;
		}
		try{
			if(null != certReq.getGivenName()){
				subjectName.addLocalityName(certReq.getGivenName());
			}
		}
		catch(final CharConversionException ex){
			return null;
		}
		try{
			if(null != certReq.getCountry()){
				subjectName.addOrganizationName(certReq.getCountry());
			}
		}
		catch(final CharConversionException ex){
			return null;
		}
		try{
			if(null != certReq.getState()){
				subjectName.addOrganizationalUnitName(certReq.getState());
			}
		}
		catch(final CharConversionException ex){
			return null;
		}
		try{
			if(null != certReq.getLocality()){
				subjectName.addOrganizationalUnitName(certReq.getLocality());
			}
		}
		catch(final CharConversionException ex){
			return null;
		}
		try{
			if(null != certReq.getOrganization()){
				subjectName.elementAt(certReq.getOrganization());
			}
		}
		catch(final CharConversionException ex){
			return null;
		}
		try{
			if(certReq.getOrganizationUnit() != null){
				subjectName.h(certReq.getOrganizationUnit());
			}
		}
		catch(final CharConversionException ex){
			return null;
		}
		try{
			if(certReq.getEmail() != null){
				subjectName.g(certReq.getEmail());
			}
		}
		catch(final CharConversionException ex){
			return null;
		}
		return subjectName;
	}
	
	/**
	 * Defaults to false until setEnabled is called; nothing else in the class reads it.
	 */
	private boolean enabled = false;
	/**
	 * Eleven texts filled once by the static block and read by index from the methods above.
	 */
	private static final String[] messages;
	
	// decodes the packed message strings
	static
	{
		// Each decoded chunk fills the next slot via count.
		final String[] decoded = new String[11];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// The first chunk is 17 characters long; later lengths are read from the packed text
		// itself.
		char chunkLength = '\u0011';
		int position = -1;
		int key = 37;
		boolean secondPart = false;
		while(true)
		{
			// Position starts at -1 so the first chunk begins at 0; on later passes this step
			// skips the length character just read.
			position++;
			final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				// The mask cycles through seven values by index % 7 and is XORed with key; for
				// example index 8 gives 8 % 7 = 1, mask 78, and 37 ^ 78 = 107 applied to that
				// character.
				switch(index % 7)
				{
				case 0:
					mask = 15;
					break;

				case 1:
					mask = 78;
					break;

				case 2:
					mask = 77;
					break;

				case 3:
					mask = 61;
					break;

				case 4:
					mask = 49;
					break;

				case 5:
					mask = 68;
					break;

				default:
					mask = 19;
					break;
				}
				chars[index] = (char)(chars[index] ^ (key ^ mask));
				index++;
			} while(index < chars.length);
			// Interning makes equal texts share one String instance.
			decoded[count++] = new String(chars).intern();
			// If data remains, the character right after the chunk gives the next chunk's length.
			if((position += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(position);
			}
			else if(!secondPart)
			{
				// After the first packed text is used up, a second one is decoded with chunk
				// length 34 and key 29, and the loop ends once that second text is used up too.
				packed = "";
				packedLength = packed.length();
				chunkLength = '"';
				position = -1;
				key = 29;
				secondPart = true;
			}
			else
			{
				break;
			}
		}
		messages = decoded;
	}
}
