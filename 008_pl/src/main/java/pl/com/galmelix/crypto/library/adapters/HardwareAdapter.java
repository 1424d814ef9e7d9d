/*
 * Wraps a hardware provider bound to a native library path, so that callers can list, select, log
 * in to and release tokens, import keys, certificates and data, check certificates against
 * revocation data, and build certificate requests from the keys on a token. Most public methods
 * pass straight through to the hardwareProvider field. The request methods first build a subject
 * Name and an 8-bit key-usage BIT_STRING, then call generateKeyPair and createCertificateRequest
 * on the provider. One method also signs the request as XAdES-BES before base64-encoding it.
 * Message texts come from the static messages table, which is filled once when the class loads.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.io.ByteArrayInputStream;
import java.io.CharConversionException;
import java.io.File;
import java.io.IOException;
import java.util.BitSet;
import java.util.Calendar;
import java.util.List;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.pkix.primitive.AVA;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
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
import pl.com.galmelix.crypto.provider.hardware.HardwareProvider;
import pl.com.galmelix.crypto.provider.toolkit.CertificateObject;
import pl.com.galmelix.crypto.provider.toolkit.CertificateRequest;
import pl.com.galmelix.crypto.provider.toolkit.DataObject2;
import pl.com.galmelix.crypto.provider.toolkit.KeyUsage;
import pl.com.galmelix.crypto.provider.toolkit.PrivateKeyItem;
import pl.com.galmelix.crypto.provider.toolkit.SubjectData;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;
import pl.com.galmelix.crypto.provider.toolkit.TokenObject;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.localstore.QualifyingCertificate;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.engineutil.TokenInfo;
import pl.com.galmelix.timestamp.CodedException;
import pl.com.galmelix.x509.VerificationResult;
import pl.com.galmelix.x509.VerificationStatus;
import pl.com.galmelix.xml.signing.XmlSigner2;
import pl.com.galmelix.xml.tasks.CRL;

/**
 * <code>HardwareAdapter</code> is responsible for management of hardware device.
 * 
 */

public class HardwareAdapter extends AdapterBase
{

	/**
	 * Message table filled by the static initializer below and read by index only: error texts,
	 * console lines, an extension OID, a charset name, and the prefix and suffix for the base64
	 * request.
	 */
	private static final String messages[];
	static {
		// Ten slots, one for each piece that the two data blocks below decode into.
		String[] decoded = new String[10];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// The first piece's length is the char value itself, so '%' means 37 characters. After
		// that, each piece's length is stored as the single char that follows the piece.
		char pieceLength = '%';
		int position = -1;
		int key = 82;
		boolean lastBlock = false;
		while (true) {
			// Worked trace: position starts at -1 and becomes 0, so chars 0 to 36 are decoded and
			// position moves to 37. If data continues, the char at 37 gives the next length, and
			// the next increment skips that length char so decoding resumes at 38.
			position++;
			decoded[count++] = deobfuscate(data.substring(position, position + pieceLength), key);
			position += pieceLength;
			// Position has not yet run past the block, so the char there is read as the length of
			// the next piece.
			if (position < dataLength) {
				pieceLength = data.charAt(position);
				continue;
			}
			// The block is used up. If this was already the second block, the table is complete;
			// otherwise the loop restarts on the second block.
			if (lastBlock) {
				break;
			}
			// the remaining strings are stored in a second block with another key
			data = "";
			dataLength = data.length();
			pieceLength = '\u001f';
			position = -1;
			key = 66;
			lastBlock = true;
		}
		// Assigned only after both blocks have been decoded, so the final field refers to the
		// filled array.
		messages = decoded;
	}

	// --------------------------------------------------------------------------
	// VARIABLES
	// --------------------------------------------------------------------------
	private PublicProvider provider 							= null;							/* Public provider */
	/**
	 * Local certificate store. It is shared by the verifying properties, the signing properties
	 * and the qualifying-certificate check.
	 */
	private LocalStore localStore								= null;							/* LocalStore */
	/**
	 * Built once in the constructor with CRL checking switched on, and reused by every
	 * verifyCertificate call.
	 */
	private VerifyingProperties verifyingProperties				= null;							/* Verifying properties */
	/**
	 * Performs every token operation. It is built from the library path passed to the constructor.
	 */
	private HardwareProvider hardwareProvider					= null;							/* Hardware provider */


	// ---------------------------------------------
	// PUBLIC
	// ---------------------------------------------
	/**
	 * 
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * 
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Constructor - creates <code>HardwareAdapter</code>
	 * @param l_localStore 
	 * @param l_f_libraryPath 
	 */
	public HardwareAdapter(	LocalStore l_localStore,
									File l_f_libraryPath) {
		// Unlike verifyCertificate, which makes its own PublicProvider, signCertificateRequest
		// uses this instance both for signing and for base64 output.
		provider = new PublicProvider(); 
		localStore						= l_localStore;
		verifyingProperties = new VerifyingProperties();
		verifyingProperties.setLocalStore(localStore);
		verifyingProperties.setVerifyOnCRL(true);
		// Only the path string of the File is passed on; the provider handles whatever that path
		// names.
		hardwareProvider = new HardwareProvider(l_f_libraryPath.getPath());
	}

	/**
	 * Gets the list of tokens.
	 * 
	 * @return List of <code>TokenDescription</code> descriptions.
	 * @throws ProviderException
	 * @throws IOException
	 */
	public List<TokenDescription> listTokens() throws ProviderException, IOException {
		return hardwareProvider.getTokenList();
	}

	/**
	 * Gets the information about currently selected token.
	 * 
	 * @return <code>TokenInfo</code> object to access information.
	 * @throws ProviderException
	 * @throws IOException
	 */
	public TokenInfo getTokenInfo() throws ProviderException, IOException {
		return hardwareProvider.getTokenInfo();
	}

	/**
	 * Selects token to work on.
	 * 
	 * @param l_tokenDescription
	 * @throws ProviderException
	 */
	public void selectToken(TokenDescription l_tokenDescription) throws ProviderException {
		hardwareProvider.selectToken(l_tokenDescription);
	}

	/**
	 * Logs on selected token.<br>
	 * Logon password must be provided in <code>PasswordContainer</code> object.
	 * @param l_tokenDescription
	 * @param l_passwordContainer
	 * @throws PasswordException 
	 * @throws ProviderException
	 */
	public void login(TokenDescription l_tokenDescription, PasswordContainer l_passwordContainer) throws PasswordException, ProviderException
	{
		hardwareProvider.login(l_tokenDescription, l_passwordContainer);
	}

	/**
	 * Releases selected token.
	 * @param l_tokenDescription
	 * @throws ProviderException
	 */
	public void releaseToken(TokenDescription l_tokenDescription) throws ProviderException {
		hardwareProvider.releaseToken(l_tokenDescription);
	}

	/**
	 * Closes provider.
	 * 
	 * @throws ProviderException
	 */
	public void closeProvider() throws ProviderException {
		hardwareProvider.close();
	}

	/**
	 * Imports objects to the token.
	 * 
	 * @param description
	 * @param list
	 * @throws ProviderException
	 */
	public void importKeys(TokenDescription description, java.util.List<TokenObject> list) throws ProviderException {
		hardwareProvider.importObjects(description, list);
	}

	/**
	 * Imports X509 certificate.
	 * 
	 * @param description
	 * @param certBinary
	 * @throws ProviderException
	 */
	public void importCertificate(TokenDescription description, byte[] certBinary) throws ProviderException {
		try {
			// The raw bytes are wrapped in a KeyCertInfo because the provider imports certificates
			// in that form. A BER decoding failure from setCert is rethrown as a ProviderException
			// carrying messages[8].
			KeyCertInfo keyCertInfo = new KeyCertInfo();
			keyCertInfo.setCert(certBinary);
			hardwareProvider.importCertificate(description, keyCertInfo);
		} catch (InvalidBERException e) {
			throw new ProviderException(messages[8]);
		}
	}

	/**
	 * Imports X509 certificate.<br>
	 * Certificate data are provided in <code>DataObject2</code> object.
	 * 
	 * @param description
	 * @param certificateHolder
	 * @throws ProviderException
	 */
	public void importCertificateHolder(TokenDescription description, DataObject2 certificateHolder) throws ProviderException {
		try {
			// Same as importCertificate, except that the bytes come from the holder and a BER
			// failure is reported with messages[6].
			KeyCertInfo keyCertInfo = new KeyCertInfo();
			keyCertInfo.setCert(certificateHolder.getData());
			hardwareProvider.importCertificate(description, keyCertInfo);
		} catch (InvalidBERException e) {
			throw new ProviderException(messages[6]);
		}
	}

	/**
	 * Imports binary data.
	 * 
	 * @param description
	 * @param dob
	 * @throws ProviderException
	 */
	public void importRawData(TokenDescription description, byte[] dob) throws ProviderException {
		hardwareProvider.importData(description, dob);
	}

	/**
	 * Imports data from a password protected file.
	 * @param description
	 * @param p12
	 * @param passwordContainer
	 * @throws ProviderException
	 * @throws PasswordException
	 */
	public void importFromFile(TokenDescription description, File p12, PasswordContainer passwordContainer) throws ProviderException, PasswordException {
		hardwareProvider.importFromFile(description, p12, passwordContainer);
	}

	/**
	 * Validate X509 certificate.
	 * 
	 * @param certHolder
	 * @return verification result
	 * @throws ProviderException
	 */
	public VerificationResult verifyCertificate(CertificateObject certHolder) throws ProviderException {

		// The status comes from how RevocationChecker.verifyCertificate ends: OK if it returns
		// normally, BAD if it throws and left a CRL in the wrapper, and NOT_COMPLETED if it throws
		// without one.
		VerificationResult verificationResult = new VerificationResult();
		PublicProvider publicProvider = new PublicProvider();
		VerifyingResultWrapper verifyingResultWrapper = new VerifyingResultWrapper();
		// The checker is given the current time as its reference point and writes any revocation
		// details into verifyingResultWrapper, which the catch block reads afterwards.
		RevocationChecker certVerifier = new RevocationChecker(verifyingProperties, publicProvider, Calendar.getInstance().getTime(), verifyingResultWrapper);
		
		try {
			certVerifier.verifyCertificate(certHolder.getKeyCertInfo().getCertDecoded(), true, 1, localStore);
			verificationResult.setStatus(VerificationStatus.OK);
		} catch (CodedException e) {
			// The exception text is kept whatever the final status turns out to be.
			verificationResult.setMessage(e.getMessage());

			if (verifyingResultWrapper.getRevocationInfo() != null)
			{
				CRL crl = null;
				// A CRL is present only when the checker got as far as finding one. Its issuer,
				// thisUpdate and serial number are copied into the result, and the result is
				// marked BAD.
				if (verifyingResultWrapper.getRevocationInfo().getCrl() != null)
				{
					crl = verifyingResultWrapper.getRevocationInfo().getCrl();

					verificationResult.setCrlIssuer( crl.getIssuer().getValue() );
					verificationResult.setCrlThisUpdate( crl.getCrlThisUpdate().getValue() );
					verificationResult.setCrlSerialNumber( crl.getCrlSerialNumber().getValue() );

					verificationResult.setStatus(VerificationStatus.BAD);
					return verificationResult;
				}
			}

			// Reached when the check failed but no CRL was found, for example when the revocation
			// info is null or holds no CRL.
			verificationResult.setStatus(VerificationStatus.NOT_COMPLETED);
		}

		return verificationResult;
	}

	/*
	 * HARDWARE PROVIDER / CRYPTOGRAPHIC OPERATIONS
	 * ------------------------------------------------------------------------------------------------------------
	 */

	/**
	 * Creates certificate request.<br>
	 * @param l_td
	 * @param l_sd
	 * @param l_createQualifyingRequest
	 * @return
	 * @throws ProviderException
	 * @throws PasswordException
	 */
	public String createCertificateRequest(TokenDescription l_td, SubjectData l_sd, boolean l_createQualifyingRequest) throws ProviderException, PasswordException 
	{
		

		// buildSubjectName returns null if a subject value cannot be encoded, and that null is
		// passed on as the name.
		Name name = buildSubjectName(l_sd);
		String base64CertRequest = "";
		PrivateKeyItem keyPairRequest = l_sd.getKeyPairRequest();
		BIT_STRING extensions = null;
		byte[] target = null;

		// key usage bit positions
		BitSet bitSet = new BitSet(8);

		// Bit positions follow the X.509 KeyUsage layout: 0 is digitalSignature, 2 is
		// keyEncipherment and 3 is dataEncipherment. Any usage other than the two named ones sets
		// all three bits.
		if (l_sd.isGenerateKeyPair()) {
			if (l_sd.getKeyUsage() == KeyUsage.DIGITAL_SIGNATURE) {
				// The bits start clear, so flip sets them. For example, ENCIPHERMENT sets bits 2
				// and 3, giving 8 bits with only those two on.
				bitSet.flip(0);
			} else if (l_sd.getKeyUsage() == KeyUsage.ENCIPHERMENT) {
				bitSet.flip(2);
				bitSet.flip(3);
			} else {
				bitSet.flip(0);
				bitSet.flip(2);
				bitSet.flip(3);
			}

			// The BIT_STRING is given a fixed size of 8 bits, covering usage bits 0 to 7 whichever
			// of them are set.
			extensions = new BIT_STRING(bitSet, 8);
			// The newly generated key pair replaces the one taken from the subject data. Key
			// length, subject name and the qualifying flag are all passed through.
			keyPairRequest = hardwareProvider.generateKeyPair(l_td, l_sd.getKeyLength(), name, l_createQualifyingRequest, extensions);

		} else {
			// The existing key pair is reused, so its usage is overwritten with the requested one
			// before the same bit mapping is applied.
			keyPairRequest.setUsage(l_sd.getKeyUsage());

			if (keyPairRequest.getUsage() == KeyUsage.DIGITAL_SIGNATURE) {
				bitSet.flip(0);
			} else if (keyPairRequest.getUsage() == KeyUsage.ENCIPHERMENT) {
				bitSet.flip(2);
				bitSet.flip(3);
			} else {
				bitSet.flip(0);
				bitSet.flip(2);
				bitSet.flip(3);
			}

			extensions = new BIT_STRING(bitSet, 8);
		}

		// Both branches arrive here with a key pair and extensions built from the same usage
		// mapping.
		target = hardwareProvider.createCertificateRequest(l_td, name, keyPairRequest, extensions);

		// The binary request is base64-encoded and then wrapped between messages[1] and
		// messages[5].
		base64CertRequest = new PublicProvider().binToB64(target);

		StringBuilder builder = new StringBuilder();
		builder.append(messages[1]);
		builder.append(base64CertRequest);
		builder.append(messages[5]);
		return builder.toString();

	}

	/**
	 * Creates certificate request and signs it with <code>XAdES</code> signature.
	 * 
	 * @param description
	 * @param request
	 * @param createQualifyingRequest
	 * @return <code>RequestResultWrapper</code> with status of request and signed certificate request itself.
	 * @throws ProviderException
	 * @throws PasswordException
	 */
	public RequestResultWrapper signCertificateRequest(TokenDescription description, CertificateRequest request, boolean createQualifyingRequest) throws ProviderException, PasswordException
	{
		// The wrapper reports success only after the signed request has been stored at the end of
		// the try block.
		RequestResultWrapper requestResultWrapper = new RequestResultWrapper();
		// Data is attached to the signature, the type is XAdES-BES, and signing uses the shared
		// provider and local store.
		SigningProperties l_sp_properties = new SigningProperties();
		l_sp_properties.setDataAttach(true);
		l_sp_properties.setLocalStore(localStore);
		l_sp_properties.setSignatureType(SignatureType.XAdES_BES);
		l_sp_properties.setPublicProvider(provider);

		
		QualifyingCertificate l_qc_qualCheck = new QualifyingCertificate(localStore);
		

		KeyCertInfo kci = request.getCertificateObject().getKeyCertInfo();

		// The subject name, the extensions and the signing key all come from the certificate that
		// the request already holds.
		Name name	= kci.getSubjectName();
			
		PrivateKeyItem keyPairRequest = request.getKeyPairRequest();

		byte[] dob = null;
		BIT_STRING extensions = null;

		try {
			// The extension is looked up by the OID in messages[7]. If it is missing, or if any
			// step of the lookup or decode throws, extensions stays null and the request is built
			// without it.
			org.mozilla.jss.pkix.cert.Extension certExtensions = kci.getCertDecoded().getInfo().getExtension(new OBJECT_IDENTIFIER( messages[7] ) );
			if (certExtensions != null)
			{
				extensions = (BIT_STRING)ASN1Util.decode(BIT_STRING.getTemplate(), certExtensions.getExtnValue().toByteArray() );
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Usage is forced to BOTH whatever the request held. A newly generated pair is always 2048
		// bits long.
		keyPairRequest.setUsage(KeyUsage.BOTH);
		if (request.isGenerateKeyPair() == true) {
			keyPairRequest = hardwareProvider.generateKeyPair(description, 2048, name, createQualifyingRequest, extensions);
		}

		// At this point dob holds the unsigned request, which is then signed as the XAdES input.
		dob = hardwareProvider.createCertificateRequest(description, name, keyPairRequest, extensions);

		System.out.println(messages[3]);

		TransportResource inputData = new TransportResource(dob);
		OutputData outputData = new OutputData();

		SigningResultWrapper signingResultWrapper = new SigningResultWrapper();
		// The signer is bound to the token description. Its results go into signingResultWrapper,
		// which the code below reads.
		XmlSigner2 xadesSigner2 = new XmlSigner2(description);
		xadesSigner2.setCertificateInfoWrapperFactory(certificateInfoFactory);
		xadesSigner2.setSigningResult(signingResultWrapper);

		try {
			// The qualifying check on the local store is run and stored on kci before signing,
			// because the certificate type read afterwards is taken from the same KeyCertInfo.
			kci.setQualified( new Boolean( 	l_qc_qualCheck.isQualifyingCertificicate(kci) ) );
			l_sp_properties.setKeyCertInfo(kci);
			xadesSigner2.sign(inputData, outputData, l_sp_properties);

			// Result codes: 0 for QUALIFIED, 2 for NONQUALIFIED_OSOBISTY, and 1 for any other
			// type. Code 3 is set later, only by the catch blocks.
			if (l_sp_properties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.QUALIFIED) {
				signingResultWrapper.setResult(0);
			} else {
				if (l_sp_properties.getKeyCertInfo()
						.getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
					signingResultWrapper.setResult(2);
				} else {
					signingResultWrapper.setResult(1);
				}
			}

			// The certificate chain is built from the local store and recorded in the signing
			// result, whatever the result code turned out to be.
			signingResultWrapper.setCertPath(CertificateUtils.getChain(
					l_sp_properties.getKeyCertInfo().getCertDecoded(), l_sp_properties
							.getLocalStore(), new CertificateInfoWrapperFactory()));
			// Only codes 0 and 1 continue to encoding. Code 2 returns straight away with result
			// false and messages[0].
			if ((signingResultWrapper.getResult() == 1)
					|| (signingResultWrapper.getResult() == 0)) {
				System.out.println(messages[4]);
			} else {
				requestResultWrapper.setResult(false);
				System.out.println(messages[2]);
				requestResultWrapper.setMessage(messages[0]);
				return requestResultWrapper;
			}
 
			// The signed XML is base64-encoded from a stream with the argument 16. The bytes are
			// then decoded into a String using the charset named in messages[9].
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(outputData.toBytes());

			byte[] base64CertRequest = provider.binToB64(byteArrayInputStream, 16);

			requestResultWrapper.setSignedRequest( new String(base64CertRequest, messages[9] ) );
			requestResultWrapper.setResult(true);

		} catch (PasswordException e) {
			signingResultWrapper.setResult(3);
			signingResultWrapper.setFailMessage(e.getMessage(), e.getCode() );
		} catch (Exception e) {
			e.printStackTrace();

			if (e.getMessage() != null)
			{
				signingResultWrapper.setFailMessage(e.getMessage(), 2999);
			}
			signingResultWrapper.setResult(3);
			if (e.getMessage() != null && e.getMessage().length() > 0) {
				signingResultWrapper.setFailMessage(e.getMessage(), 2999);
			}
		}

		return requestResultWrapper;

	}

	/**
	 * Passes the listener to setActionListener.
	 */
	public void setActionListener2(IAdapterActionListener l_aal)
	{
		this.setActionListener(l_aal);
	}

	// --------------------------------------------------------------------------
	// PRIVATE
	// --------------------------------------------------------------------------


	/**
	 * Przygotowywanie struktury <code>Name</code> jako parametr podmiotu.<br>
	 * 
	 * <pre>
	 * 	EMAILADDRESS=emailaddress
	 * 	CN=commonname
	 *  OU=organizationalUnitName
	 *  OU=organizationalUnitName
	 *  O=organizationName
	 *  L=localityName
	 *  ST=stateOrProvinceName
	 *  C=countryName
	 * </pre>
	 * 
	 * @param subjectData
	 * @return
	 */
	private Name buildSubjectName(SubjectData subjectData) 
	{
		// Attributes are added in the fixed order C, ST, L, O, OU, OU, CN, organizationIdentifier,
		// emailAddress, and each null field is skipped. So a subject holding only a country and a
		// common name produces two attributes.
		Name name = new Name();

		try {

			if (subjectData.getCountryName() != null) {
				name.addCountryName(subjectData.getCountryName());
			}
			if (subjectData.getStateOrProvinceName() != null) {
				name.addStateOrProvinceName(subjectData.getStateOrProvinceName());
			}
			if (subjectData.getLocalityName() != null) {
				name.addLocalityName(subjectData.getLocalityName());
			}
			if (subjectData.getOrganizationName() != null) {
				name.addOrganizationName(subjectData.getOrganizationName());
			}
			if (subjectData.getOrganizationalUnitName() != null) {
				name.addOrganizationalUnitName(subjectData.getOrganizationalUnitName());
			}
			if (subjectData.getSecondOrganizationalUnitName() != null) {
				name.addOrganizationalUnitName(subjectData.getSecondOrganizationalUnitName());
			}
			if (subjectData.getCommonName() != null) {
				name.addCommonName(subjectData.getCommonName());
			}
			if (subjectData.getOrganizationalIdentifier() != null) {
				name.addElement(new AVA(new OBJECT_IDENTIFIER("2.5.4.97"), new UTF8String(subjectData.getOrganizationalIdentifier())));
			}
			if (subjectData.getEmailAddress() != null) {
				// 1.2.840.113549.1.9.1 is the PKCS #9 emailAddress attribute, encoded as IA5String
				// as that attribute requires.
				name.addElement(new AVA(new OBJECT_IDENTIFIER("1.2.840.113549.1.9.1"), new IA5String(subjectData.getEmailAddress())));
			}

		} catch (CharConversionException e) {
			// A CharConversionException means a value could not be encoded as the string type
			// requested. The whole name then becomes null, not just that one attribute.
			name = null;
		}

		return name;
	}

	/**
	 * Decodes a single string of the message table.
	 */
	private static String deobfuscate(String piece, int key)
	{
		// Works in place on a copy of the piece's chars. The do-while loop processes index 0
		// before it checks the length.
		char[] chars = piece.toCharArray();
		int index = 0;
		do {
			int mask;
			// The mask repeats every seven characters as 61, 32, 29, 40, 127, 7, 67, so indexes 0
			// and 7 share the same mask.
			switch (index % 7) {
				case 0:
					mask = 61;
					break;
				case 1:
					mask = 32;
					break;
				case 2:
					mask = 29;
					break;
				case 3:
					mask = 40;
					break;
				case 4:
					mask = 127;
					break;
				case 5:
					mask = 7;
					break;
				default:
					mask = 67;
					break;
			}
			// Each char is XORed with key ^ mask. With key 82 at index 0, 82 ^ 61 = 111, so that
			// char is XORed with 111. Applying the same step twice gives back the input.
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		// The result is interned, so equal texts share one String instance.
		return new String(chars).intern();
	}

	/**
	 * A plain flag read and written only through isEnabled and setEnabled. Nothing else in this
	 * class checks it.
	 */
	private  boolean enabled = false;
}
