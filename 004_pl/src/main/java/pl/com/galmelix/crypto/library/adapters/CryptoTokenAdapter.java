/*
 * Exposes smart-card token operations and certificate work through one adapter. Most token calls
 * are passed straight to a HardwareTokenProvider built in the constructor, while certificate
 * verification, request creation and request signing are assembled here. A request is built from
 * subject data or from an existing certificate, gets a key usage extension and is created on the
 * token. It is then returned as Base64 text or signed as XAdES. The LocalStore given to the
 * constructor is shared by verification, qualification checks and signing, and fixed texts come
 * from stringTable, which a static initializer fills when the class loads.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.BitSet;
import java.util.Calendar;
import java.util.List;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.asn1.ASN1Utils;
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
import pl.com.galmelix.crypto.provider.hardware.HardwareTokenProvider;
import pl.com.galmelix.crypto.provider.toolkit.CertificateContainer;
import pl.com.galmelix.crypto.provider.toolkit.CertificateData;
import pl.com.galmelix.crypto.provider.toolkit.KeyPairHandle;
import pl.com.galmelix.crypto.provider.toolkit.KeyUsage;
import pl.com.galmelix.crypto.provider.toolkit.RequestParameters;
import pl.com.galmelix.crypto.provider.toolkit.SubjectData;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;
import pl.com.galmelix.crypto.provider.toolkit.TokenInfo;
import pl.com.galmelix.crypto.provider.toolkit.TokenObject;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.localstore.QualifyingCertificate;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import pl.com.galmelix.x509.VerificationResult;
import pl.com.galmelix.x509.VerificationStatus;
import pl.com.galmelix.xml.signing.XadesSigner2;
import pl.com.galmelix.xml.tasks.CRL;

/**
 * Inherits actionListener and setActionListener from AbstractAdapter; signRequest hands that
 * listener to the signer, so registerActionListener must be called before signing for events to
 * reach the caller.
 */
public class CryptoTokenAdapter extends AbstractAdapter
{	
	
	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	/**
	 * Shared PublicProvider used by signRequest for signing properties and Base64 output;
	 * verifyCertificate and createCertificateRequest create their own instances instead.
	 */
	private PublicProvider provider = null;
	private LocalStore localStore = null;
	private VerifyingProperties verifyingProperties = null;
	private HardwareTokenProvider hardwareProvider = null;
	
    /**
     * The order matters: verifyingProperties is bound to the store and set to check CRLs before
     * any verifyCertificate call, and the token provider is rooted at the path of currentDir.
     */
    public CryptoTokenAdapter(LocalStore store, File currentDir){
    	provider = new PublicProvider();
    	localStore = store;
    	verifyingProperties = new VerifyingProperties();
    	verifyingProperties.setLocalStore(localStore);
    	verifyingProperties.setVerifyOnCRL(true);
    	hardwareProvider = new HardwareTokenProvider(currentDir.getPath()); 
    }
    
    public List<TokenDescription> listTokens() throws ProviderException, IOException {
        return hardwareProvider.listTokens();
    }
    
    public TokenInfo readTokenInfo() throws ProviderException, IOException {
        return hardwareProvider.readTokenInfo();
    }
    
    public void closeToken(TokenDescription tokenDescription) throws ProviderException {
        hardwareProvider.closeToken(tokenDescription);
    }
    
    public void login(TokenDescription tokenDescription, PasswordContainer pass) throws PasswordException, ProviderException {
        hardwareProvider.login(tokenDescription, pass);
    }
    
    public void logout(TokenDescription tokenDescription) throws ProviderException {
        hardwareProvider.logout(tokenDescription);
    }
    
    public void closeProvider() throws ProviderException {
        hardwareProvider.close();
    }
    
    public void storeCertificates(TokenDescription tokenDescription, List<TokenObject> certificates) throws ProviderException {
        hardwareProvider.storeCertificates(tokenDescription, certificates);
    }
    
    /**
     * Wraps the raw certificate bytes in a KeyCertInfo before import. A BER parse failure from
     * setting or importing them is rethrown as a ProviderException with a fixed table message, so
     * the cause is not chained.
     */
    public void importCertificate(TokenDescription tokenDescription, byte[] certificate) throws ProviderException {
    	try {
    		KeyCertInfo certInfo = new KeyCertInfo();
    		certInfo.setCert(certificate);
			hardwareProvider.importCertificate(tokenDescription, certInfo);
		} 
    	catch (InvalidBERException e) {
			throw new ProviderException(stringTable[2]);
		}
    }

    /**
     * Same flow as importCertificate, but the bytes come from the container's encoding and a
     * different table message is used on failure.
     */
    public void importCertificateContainer(TokenDescription tokenDescription, CertificateContainer certContainer) throws ProviderException {
    	try {
    		KeyCertInfo certInfo = new KeyCertInfo();
    		certInfo.setCert(certContainer.getEncoded());
			hardwareProvider.importCertificate(tokenDescription, certInfo);
		} 
    	catch (InvalidBERException e) {
			throw new ProviderException(stringTable[6]);
		}
    }
    
    public void storeCertificate(TokenDescription tokenDescription, byte[] certificate) throws ProviderException {
        hardwareProvider.storeCertificate(tokenDescription, certificate);
    }
    
    public void importKeyStore(TokenDescription tokenDescription, File file, PasswordContainer pass) throws ProviderException, PasswordException {
        hardwareProvider.importKeyStore(tokenDescription, file, pass);
    }

    /**
     * Checks one certificate against the local store at the current time with CRL checking
     * enabled. Any VerificationException is turned into a status instead of being thrown, while
     * other exceptions from the checker still propagate.
     */
    public VerificationResult verifyCertificate(CertificateData certificateData) throws ProviderException {
        VerificationResult verificationResult = new VerificationResult();
        PublicProvider pp = new PublicProvider();
        VerifyingResultWrapper verifyingResultWrapper = new VerifyingResultWrapper();
        
        // A fresh result wrapper is passed in so that, after a failure, the code below can see
        // whether the checker got as far as reading a CRL.
        RevocationChecker certVerifier = new RevocationChecker(verifyingProperties, pp, Calendar.getInstance().getTime(), verifyingResultWrapper);
        try {
            certVerifier.verifyCertificate(certificateData.getKeyCertInfo().getCertDecoded(), true, 1, localStore);
            // Reaching this line means the checker threw nothing, so the certificate is reported
            // as OK.
            verificationResult.setStatus(VerificationStatus.OK);
        } catch (VerificationException ex) {
            verificationResult.setMessage(ex.getMessage());
            // BAD is reported only when a CRL was actually obtained, and its issuer, thisUpdate
            // and serial number are copied out. With no revocation info, or info without a CRL,
            // the status is NOT_COMPLETED, meaning the check could not finish.
            if (verifyingResultWrapper.getRevocationInfo() != null) {
                if (verifyingResultWrapper.getRevocationInfo().getCrl() != null) {
                    CRL crl = verifyingResultWrapper.getRevocationInfo().getCrl();
                    verificationResult.setCrlIssuer(crl.getIssuer().getValue());
                    verificationResult.setCrlThisUpdate(crl.getCrlThisUpdate().getValue());
                    verificationResult.setCrlSerialNumber(crl.getCrlSerialNumber().getValue());
                    verificationResult.setStatus(VerificationStatus.BAD);
                }
                else {
                    verificationResult.setStatus(VerificationStatus.NOT_COMPLETED);
                }
            } else {
                verificationResult.setStatus(VerificationStatus.NOT_COMPLETED);
            }
        }
        return verificationResult;
    }
    
    /**
     * Builds a certificate request for the subject and returns it as text: table entry 10, then
     * the Base64 of the request bytes, then table entry 4. With generateKeys set a new key pair is
     * made on the token, otherwise the pair held in subjectData is used.
     */
    public String createCertificateRequest(TokenDescription tokenDescription, SubjectData subjectData, boolean skipKeyAttributes) throws ProviderException, PasswordException {
    	// May be null when a subject attribute could not be converted; see buildSubjectName.
    	Name name = buildSubjectName(subjectData);
    	byte[] pkcs10 = null;
        KeyPairHandle pair = subjectData.getKeyPair();
        
        BIT_STRING keyUsage = null;
        // Read as X.509 KeyUsage bits, bit 0 is digitalSignature, and bits 2 and 3 are
        // keyEncipherment and dataEncipherment. Any usage other than DIGITAL_SIGNATURE or
        // ENCIPHERMENT, including BOTH, sets all three bits.
        BitSet keyUsageBits = new BitSet(8);
        // Create a new pair of keys if requested...
        if (subjectData.isGenerateKeys()) {
            // set the key usage bits for the requested usage
            if (subjectData.getKeyUsage() == KeyUsage.DIGITAL_SIGNATURE ) {
                keyUsageBits.flip(0);
            }
            else if (subjectData.getKeyUsage() == KeyUsage.ENCIPHERMENT) {
                keyUsageBits.flip(2);
                keyUsageBits.flip(3);
            }
            else {
                keyUsageBits.flip(0);
                keyUsageBits.flip(2);
                keyUsageBits.flip(3);
            }
            // The BIT_STRING covers the full 8 bits. For example, ENCIPHERMENT leaves bits 0, 1
            // and 4 to 7 clear and sets only bits 2 and 3.
            keyUsage = new BIT_STRING(keyUsageBits, 8);

            // The computed usage bits are stored with the generated key on the token, and the
            // extension below encodes the same bits.
            pair = hardwareProvider.generateKeyPair(tokenDescription, subjectData.getKeyLength(), name, skipKeyAttributes, keyUsage);
        }
        else {                  // if we need to use available pair of keys we need to create an extension of ASN type...
            // The requested usage is written onto the existing pair before the bits are chosen, so
            // the pair and the extension agree.
            pair.setKeyUsage(subjectData.getKeyUsage());
            if ( pair.getKeyUsage() == KeyUsage.DIGITAL_SIGNATURE ) {
                keyUsageBits.flip(0);
            }
            else if (pair.getKeyUsage() == KeyUsage.ENCIPHERMENT) {
                keyUsageBits.flip(2);
                keyUsageBits.flip(3);
            }
            else {
                keyUsageBits.flip(0);
                keyUsageBits.flip(2);
                keyUsageBits.flip(3);
            }
            
            keyUsage = new BIT_STRING(keyUsageBits, 8);
        }
        // Adding an extension for Key Usage of an appropriate ASN type
        SEQUENCE extensions = new SEQUENCE();
        // The key usage is DER-encoded into an OCTET_STRING and added as a critical extension
        // whose identifier is table entry 9. If encoding throws, the exception is swallowed and
        // the request is created with an empty extension sequence.
        try {
            ByteArrayOutputStream ostream = new ByteArrayOutputStream();
            keyUsage.encode(ostream);
            OCTET_STRING content = new OCTET_STRING(ostream.toByteArray());
            extensions.addElement(new Extension(new OBJECT_IDENTIFIER(stringTable[9]), true, content));

        } catch (Exception ex) { }

        // The token signs the request with the private key of the chosen pair and returns the
        // encoded request bytes.
        pkcs10 = hardwareProvider.createRequest(tokenDescription, name, pair, extensions);

        // The request is returned in Base64 between the header and footer strings
        PublicProvider toBase = new PublicProvider();
        String result = "";
        
        String b64 = toBase.binToB64(pkcs10);
        result = result.concat(stringTable[10]);

        result = result.concat(b64);
        result = result.concat(stringTable[4]);

        return result;
    }

    /**
     * Creates a new request for the subject of an existing certificate and signs it as XAdES-BES
     * with that certificate's key. Base64 output is set on the returned result only when the
     * certificate is classed as qualified or as an ordinary non-qualified one.
     */
    public RequestResultWrapper signRequest(TokenDescription tokenDescription, RequestParameters requestParams, boolean skipKeyAttributes) throws ProviderException, PasswordException {
        RequestResultWrapper result = new RequestResultWrapper();
        SigningProperties signProperties = new SigningProperties();
        signProperties.setDataAttach(true);
        signProperties.setLocalStore(localStore);
        signProperties.setSignatureType(SignatureType.XAdES_BES);
        signProperties.setPublicProvider(provider);
        QualifyingCertificate qualCert = new QualifyingCertificate(localStore);
        KeyCertInfo kci = requestParams.getCertificateData().getKeyCertInfo();
        // The subject name is taken from the existing certificate instead of being rebuilt from
        // subject data.
        Name subjectName = kci.getSubjectName();

        KeyPairHandle kph = requestParams.getKeyPair();
        byte[] pkcs10 = null;


        SEQUENCE extension = null;
        BIT_STRING keyUsage = null;

        // obtaining a key usage extension...
        try {
            // Looks up the extension with table entry 7 as its identifier and decodes its value as
            // a BIT_STRING. Its extensions are then reused as the request extensions. Errors are
            // only printed, which leaves keyUsage or extension null.
            Extension kuextension = kci.getCertDecoded().getInfo().getExtension(new OBJECT_IDENTIFIER(stringTable[7]));
            
            if (kuextension != null) {
                keyUsage = (BIT_STRING) ASN1Util.decode(BIT_STRING.getTemplate(), kuextension.getValue().toByteArray());
            }
            extension = kci.getCertDecoded().getInfo().getExtensions();
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        // The key pair from the parameters is set for both usages...
        kph.setKeyUsage(KeyUsage.BOTH);
        // ...and replaced by a newly generated one if requested.
        if (requestParams.isGenerateKeys()) {
            // A new pair is always 2048 bits here and carries the key usage copied from the
            // certificate.
            kph = hardwareProvider.generateKeyPair(tokenDescription, 2048, subjectName, skipKeyAttributes, keyUsage);
        }
        pkcs10 = hardwareProvider.createRequest(tokenDescription, subjectName, kph, extension);
        System.out.println(stringTable[8]);
        // Here we are going to make a signing process...
        InputData input = new InputData(pkcs10);
        OutputData output = new OutputData();

        SigningResultWrapper resultWrapper = new SigningResultWrapper();

        // The signer works on the same token, reports progress through the inherited
        // actionListener and writes its outcome into resultWrapper.
        XadesSigner2 xSigner = new XadesSigner2(tokenDescription);
        xSigner.setActionListener(actionListener);
        xSigner.setResultWrapper(resultWrapper);

        try {
            // Qualification is worked out from the local store before signing, because the
            // certificate type checked after signing depends on these flags.
            kci.setQualified(new Boolean(qualCert.isQualifyingCertificicate(kci)));
            kci.setPolishPersonal(qualCert.isPolishPersonalCertificicate(kci));
            signProperties.setKeyCertInfo(kci);
            
            xSigner.sign(input, output, signProperties);
            
            // Result codes are 0 for QUALIFIED, 2 for NONQUALIFIED_OSOBISTY and 1 for any other
            // type, and the catch blocks use 3. Only 0 and 1 count as success below.
            if (signProperties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.QUALIFIED) {
                resultWrapper.setResult(0);
            }
            else if (signProperties.getKeyCertInfo().getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
                resultWrapper.setResult(2);
            }
            else {
                resultWrapper.setResult(1);
            }
            resultWrapper.setCertPath(ASN1Utils.getCertPath(signProperties.getKeyCertInfo().getCertDecoded(), signProperties.getLocalStore(), new CertificateInfoWrapperFactory()));
            if (resultWrapper.getResult() == 1 || resultWrapper.getResult() == 0) {
                System.out.println(stringTable[1]);
                ByteArrayInputStream is = new ByteArrayInputStream(output.toBytes());
                // The signed XAdES bytes are Base64-encoded and decoded to a String with table
                // entry 3 as the charset name.
                byte[] signed = provider.binToB64(is, 16);
                result.setSignedRequest(new String(signed, stringTable[3]));
                result.setResult(true);
            }
            else {
                result.setResult(false);
                // Only for the debug...
                System.out.println(stringTable[5]);
                result.setMessage(stringTable[0]);
            }
        }
        catch (PasswordException e) {
            // Failure details are kept in resultWrapper, which is not returned. The caller sees
            // only the returned result as it stood before the exception.
            resultWrapper.setResult(3);
            resultWrapper.setFailMessage(e.getMessage(), e.getCode());
        }
        catch (Exception e) {
            // Code 2999 goes with any exception that has a non-empty message. A null message
            // leaves only result code 3.
            e.printStackTrace();
            if (e.getMessage() != null) {
            	resultWrapper.setFailMessage(e.getMessage(), 2999);
            }
            resultWrapper.setResult(3);
            if (e.getMessage() != null) { 
                if (e.getMessage().length() > 0) {
            		resultWrapper.setFailMessage(e.getMessage(), 2999);
            	}
            } 
        }
        return result;
    }

    /**
     * Must be called before signRequest for the signer to report to this listener.
     */
    public void registerActionListener(IAdapterActionListener listener) {
        setActionListener(listener);
    }

    /**
     * Adds attributes in a fixed order: country, state, locality, organization, two organizational
     * units, common name, organizational identifier and email. Null fields are skipped.
     */
    private Name buildSubjectName(SubjectData subjectData) {
    	Name name = new Name();
        
        try {
        	if (subjectData.getCountryName() != null) {
                name.addCountryName(subjectData.getCountryName());
        	}
        }
        catch (java.io.CharConversionException e) {
        	// A CharConversionException on any attribute discards the partly built name and
        	// returns null to the caller.
        	return null;
        }
        try {       
            if (subjectData.getStateOrProvinceName() != null) {
                name.addStateOrProvinceName(subjectData.getStateOrProvinceName());
            }
        }
        catch (java.io.CharConversionException e) {
        	return null;
        }
        try {
        	if (subjectData.getLocalityName() != null) {
                name.addLocalityName(subjectData.getLocalityName());
            }
        }
        catch (java.io.CharConversionException e) {
        	return null;
        }
        try {
            if (subjectData.getOrganizationName() != null) {
                name.addOrganizationName(subjectData.getOrganizationName());
            }
        }
        catch (java.io.CharConversionException e) {
        	return null;
        }
        try {
            if (subjectData.getOrganizationalUnitName() != null) {
                name.addOrganizationalUnitName(subjectData.getOrganizationalUnitName());
            }
        }
        catch (java.io.CharConversionException e) {
        	return null;
        }
        
        // The second unit is added as another organizational unit attribute after the first, so
        // the name then holds two OU values.
        try {
            if (subjectData.getSecondOrganizationalUnitName() != null) {
                name.addOrganizationalUnitName(subjectData.getSecondOrganizationalUnitName());
            }
        }
        catch (java.io.CharConversionException e) {
        	return null;
        }
        
        try {
        	if (subjectData.getCommonName() != null) {
                name.addCommonName(subjectData.getCommonName());
            }
        }
        catch (java.io.CharConversionException e) {
        	return null;
        }
        
        try {
        	if (subjectData.getOrganizationalIdentifier() != null) {
                name.addOrganizationalIdentifier(subjectData.getOrganizationalIdentifier());
            }
        }
        catch (java.io.CharConversionException e) {
        	return null;
        }
        
        try {
        	if(subjectData.getEmailAddress() != null){
        		name.addEmailAddress(subjectData.getEmailAddress());
        	}   
        }
        catch (java.io.CharConversionException e) {
        	return null;
        }

        return name;
    }
    
    /**
     * Only read and written through isCancelled and setCancelled.
     */
    private boolean cancelled = false;
	  /**
	   * Filled once in the static initializer with 11 entries, in the order they are produced.
	   * Callers use them by index as messages, an extension identifier, a charset name and request
	   * header and footer text.
	   */
	  private static final String[] stringTable;
	static {
		        String[] strings = new String[11];
		        int id = 0;
		        String encoded = "";
		        int length = encoded.length();
		        // The first chunk is '%' characters long, which is 37. Each later chunk length is
		        // read from the character that follows the previous chunk.
		        int keylen = '%';
		        int key = 42;
		        int off = -1;
		        boolean lastPart = false;
		        while (true) {
		             // off is incremented first so it skips the length character. The first pass
		             // starts at index 0 because off begins at -1.
		             char[] chunk = encoded.substring(++off, off + keylen).toCharArray();
		             int i = 0;
		             // each character is XOR-ed with the part key and a position-dependent value
		             do {
		                  int xorstr;
		                  // The mask cycles every 7 positions, so position 7 uses the same value
		                  // as position 0, and position 9 uses the case 2 value.
		                  switch (i % 7) {
		                  case 0:
		                      xorstr = 68;
		                      break;
		                  case 1:
		                      xorstr = 57;
		                      break;
		                  case 2:
		                      xorstr = 70;
		                      break;
		                  case 3:
		                      xorstr = 88;
		                      break;
		                  case 4:
		                      xorstr = 10;
		                      break;
		                  case 5:
		                      xorstr = 125;
		                      break;
		                  default:
		                      xorstr = 48;
		                      break;
		                  }
		                  chunk[i] = (char) (chunk[i] ^ (key ^ xorstr));
		                  i++;
		             } while (i < chunk.length);
		             // Each decoded chunk fills the next free slot, so the order of chunks fixes
		             // which index holds which text.
		             strings[id++] = new String(chunk).intern();
		             // While characters remain in the current part, the next one gives the next
		             // chunk length. Once a part is used up, the loop switches to the second part
		             // or stops.
		             if ((off += keylen) < length) {
		                 keylen = encoded.charAt(off);
		                 continue;
		             }
		             // The loop stops after the second part, so at most two parts are read into
		             // the 11 slots.
		             if (lastPart) {
		                 break;
		             }
		             // the remaining strings are kept in a second part with its own key
		             lastPart = true;
		             encoded = "";
		             length = encoded.length();
		             // The second part starts with a chunk length of '\t', which is 9, and uses
		             // its own key.
		             keylen = '\t';
		             key = 31;
		             off = -1;
		        }
		        // The static final field is assigned only after every slot has been filled.
		        stringTable = strings;
	}
}
