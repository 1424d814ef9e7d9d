/*
 * Builds time-stamp requests, sends them, checks and unpacks the replies, and verifies the
 * returned tokens. On the request side, createRequestWithDigest encodes a request with a message
 * imprint, a nonce and a certificate-request flag. When properties ask for authorisation, it wraps
 * that request in a CMS SignedData signed with the configured key. The sending methods pass these
 * bytes to DataReader.sendRequest, decode a TimeStampResponse, and treat any non-empty
 * formatStatus text as a rejection. On the verification side, the public verify methods unwrap a
 * token and hand it to the private createRequest overload, which checks the imprint, the signed
 * digest attribute, the signature and then the signer certificate. Instance methods share the
 * properties and passwordContainer fields, so properties must be set before a request is built,
 * while the static helpers use neither field.
 */
package pl.com.galmelix.keyfind;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.tsp.MessageImprint;
import pl.com.galmelix.tsp.StatusInfo;
import pl.com.galmelix.tsp.RevocationInfo;
import pl.com.galmelix.cert.TbsCertList;
import pl.com.galmelix.tsp.TimeStampRequest;
import pl.com.galmelix.tsp.TimeStampResponse;
import pl.com.galmelix.tsp.AttributeBuilder;
import pl.com.galmelix.tsp.CertificateChoice;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.TimeStampInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyGenerationException;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.xml.node.Header2;
import pl.com.galmelix.xml.XmlUtils;

/**
 * Instance methods that build or send requests read the properties field on each call, so one
 * client can be reused after setProperties. The static methods only parse or compare data they are
 * given or read from a TransportResource.
 */
public class TimeStampClient {

    /**
     * Supplies the public provider, the digest algorithm, the optional policy, the authorisation
     * flag, the signing key and certificate, and the endpoint settings passed to
     * DataReader.sendRequest. It stays null after the single-argument constructor.
     */
    private TimeStampingProperties properties;
    /**
     * Used only when the request is signed, where it is passed to signData together with the key
     * and certificate.
     */
    private PasswordContainer passwordContainer = null;
	/**
	 * Filled once by the static block below and then read by index. Entries serve as
	 * MessageManager keys, log prefixes, OID strings for the signed attributes and signature
	 * algorithm, and the input path used by main.
	 */
	private static final String[] messages;

    // decodes the message key table
    static {
        // Holds 51 entries, and indexes 0 to 50 are used below. Each segment of packed text is
        // XORed character by character, and the length of every segment after the first is read
        // from the single character that follows the previous one.
        String[] decoded = new String[51];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int segmentLength = 29;
        int key = 46;
        boolean lastPart = false;
        // Starts at -1 because the loop increments first. After a segment, pos points at the
        // length character of the next segment, and the increment steps past it.
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles with period 7 over the character index. For example, index 3
                // with key 46 uses mask 108, so the character is XORed with 46 ^ 108 = 66.
                switch (index % 7) {
                    case 0:
                        mask = 106;
                        break;
                    case 1:
                        mask = 106;
                        break;
                    case 2:
                        mask = 14;
                        break;
                    case 3:
                        mask = 108;
                        break;
                    case 4:
                        mask = 6;
                        break;
                    case 5:
                        mask = 39;
                        break;
                    default:
                        mask = 22;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning lets equal decoded strings share one instance.
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos < packedLength) {
                // The length is the numeric value of that character, not a digit it spells.
                segmentLength = packed.charAt(pos);
                continue;
            }
            // The table is built in two passes; the break happens only after the second part has
            // been consumed.
            if (lastPart) {
                break;
            }
            // the second part of the table uses another key
            lastPart = true;
            packed = "";
            packedLength = packed.length();
            // The second part starts with its own first-segment length and XOR key, and pos resets
            // to -1 for the same pre-increment reason as above.
            segmentLength = 37;
            key = 79;
            pos = -1;
        }
        messages = decoded;
    }

    /**
     * Leaves properties null, so only methods that do not read properties, such as formatStatus,
     * work until setProperties is called; main builds a client this way.
     */
    public TimeStampClient(PasswordContainer passwordContainer) {
        this.passwordContainer = passwordContainer;
    }
    
    public TimeStampClient(TimeStampingProperties properties, PasswordContainer passwordContainer) {
        this.properties = properties;
        this.passwordContainer = passwordContainer;
    }

    public TimeStampingProperties getProperties() {
    		return this.properties;
    }
    
    public void setProperties(TimeStampingProperties properties) {
    		this.properties = properties;
    }
    
    /**
     * Hashes the raw data with the configured provider and digest algorithm, then passes that hash
     * on as the imprint under the same algorithm.
     */
    public byte[] createRequest(byte data[]) throws PasswordException, Exception {
        return createRequestWithDigest(
        		properties.getPublicProvider().hashMessage(data, properties.getDigestAlgorithm()),
            properties.getDigestAlgorithm());
    }

    /**
     * Returns the DER request as is, or a DER ContentInfo holding a SignedData whose encapsulated
     * content is that request when properties.isAuthorisation() is true. The imprint uses the
     * caller's digest labelled with signDigestAlgorith's OID, while the nonce and the CMS digests
     * always use properties.getDigestAlgorithm().
     */
    public byte[] createRequestWithDigest(byte digest[], SupportedDigestAlgorithm signDigestAlgorith)
        throws PasswordException, ProviderException, KeyGenerationException {
    	
        OCTET_STRING digestMessage = null;
        try {
        	MessageImprint messageImprint = new MessageImprint(
            new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(signDigestAlgorith.getOid()),
            new OCTET_STRING(digest));
        
	        TimeStampRequest request = new TimeStampRequest(messageImprint);
	
	        // The policy OID is added only when it is non-null and non-empty; otherwise the
	        // request carries no policy.
	        if(properties.getPolicy() != null && properties.getPolicy().length() > 0) {
	            request.setPolicy(new OBJECT_IDENTIFIER(properties.getPolicy()));
	        }
	
	        // The nonce is a hash of a freshly generated id, so each call sends a different nonce.
	        // Reassigning digest only rebinds the local variable after the imprint has already
	        // been built from the caller's bytes.
	        byte digestTemp[] = XmlUtils.generateId().getBytes();
	        digest = properties.getPublicProvider().hashMessage(digestTemp, 
	        		properties.getDigestAlgorithm());
	
	        // INTEGER built from bytes reads them as two's complement, so a first byte with its
	        // top bit set would give a negative nonce. Setting that byte to 16 keeps it positive;
	        // for example, a hash starting with 0x9A is sent starting with 0x10.
	        if(digest[0] < 0) { // first bit is a sign!
	            digest[0] = 16;
	        }
	
	        request.setNonce(new INTEGER(digest));
	        request.setCertReq(new org.mozilla.jss.asn1.BOOLEAN(true));
	        // Without authorisation, these bytes are the whole result.
	        byte[] reqByte = org.mozilla.jss.asn1.ASN1Util.encode(request);
	        byte signedData[] = reqByte;
	
	        if (this.properties.isAuthorisation()) {
	
	            ContentInfo c = new ContentInfo(reqByte);
	            SET set = new SET();
	            set.elementAt(properties.getKeyCertInfo().getCertDecoded());
	
	            org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlg = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(
	            		properties.getDigestAlgorithm().getOid(), new NULL());
	            SET digestSet = new SET();
	            digestSet.addElement(digestAlg);
	
	            // The message-digest value is the hash of the encoded request, which is the
	            // SignedData's encapsulated content.
	            byte messageDigest[] = properties.getPublicProvider().hashMessage(reqByte, properties.getDigestAlgorithm());
	            SET signedAttributes = new SET();
	
	            digestMessage = new OCTET_STRING(messageDigest);
	            SET attrValues = new SET();
	            // The first signed attribute has type messages[19] and a single OID value,
	            // messages[27]. The second carries the request hash under type messages[29].
	            attrValues.addElement(new OBJECT_IDENTIFIER(messages[27]));
	            Attribute contentTypeAttribute1 = new Attribute(
	                new OBJECT_IDENTIFIER(messages[19]), attrValues);
	            signedAttributes.addElement(contentTypeAttribute1);
	
	            attrValues = new SET();
	            attrValues.addElement(digestMessage);
	            Attribute contentTypeAttribute2 = new Attribute(
	                new OBJECT_IDENTIFIER(messages[29]), attrValues);
	            signedAttributes.addElement(contentTypeAttribute2);
	
	            ByteArrayOutputStream signedAttrBAOS = new ByteArrayOutputStream();
	
	            try {
	                // An IOException here is only printed, so hashing and signing still go ahead
	                // with whatever bytes the stream holds.
	                signedAttributes.encode(signedAttrBAOS);
	            }
	            catch (IOException ex) {
	                ex.printStackTrace();
	            }
	
	            // The signature covers the hash of the encoded signed-attribute SET rather than
	            // the request itself. A verifier must therefore hash the same attribute encoding
	            // to check it.
	            byte[] digestSign = properties.getPublicProvider().hashMessage(signedAttrBAOS.toByteArray(), 
	            		properties.getDigestAlgorithm());
	
	            byte sign[] = properties.getKeyCertInfo().getPrivateProvider()
	            .signData(digestSign, properties.getDigestAlgorithm(), properties.getKeyCertInfo(), passwordContainer);
	  
	            org.mozilla.jss.pkix.cert.Certificate cert = properties.getKeyCertInfo().getCertDecoded();
	
	            // The SignerInfo is assembled by hand in CMS field order: version 1, issuer and
	            // serial of the signing certificate, digest algorithm, signed attributes under
	            // implicit tag [0], signature algorithm messages[25] with NULL parameters, then
	            // the signature octets. Reordering these elements changes the encoding that
	            // readers expect.
	            SEQUENCE sp = new SEQUENCE();
	            sp.addElement(new INTEGER(1L));
	
	            org.mozilla.jss.pkcs7.IssuerAndSerialNumber si = new org.mozilla.jss.pkcs7.IssuerAndSerialNumber(cert.getInfo().getIssuer(), cert.getInfo().getSerialNumber());
	            sp.addElement(si);
	            sp.addElement(digestAlg);
	            sp.addElement(new Tag(0L), signedAttributes);
	
	            org.mozilla.jss.pkix.primitive.AlgorithmIdentifier encAlg =
	                new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(messages[25]), new NULL());
	
	            sp.addElement(encAlg);
	            sp.addElement(new OCTET_STRING(sign));
	
	            SET signer_infos = new SET();
	            signer_infos.addElement(sp);
	
	            // No CRLs are included; the certificate SET and the single signer info accompany
	            // the encapsulated request.
	            SignedData signedData1 = new SignedData(digestSet,c,set,null,signer_infos);
	
	            ContentInfo signedData2 = new ContentInfo(signedData1);
	
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            try {
	                signedData2.encode(baos);
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	
	            signedData = baos.toByteArray();
	        }

            return signedData;
            
        } catch (PasswordException e) {
        	throw e;
        } catch (ProviderException e) {
        	throw e;
        } catch (Exception e) {
        	throw sneakyThrow(e);
        }
    }

    /**
     * Returns an empty string when the status value is 0 or 1 (granted, or granted with
     * modifications). Callers treat any non-empty result as a rejection and append it to their
     * error text.
     */
    public String formatStatus(StatusInfo pkiStatusInfo) {

        String statusMessage = "";

        // If the status value is 2 or more, no mapped fail bit is set and the status strings hold
        // no text, the result is also empty.
        if(pkiStatusInfo.getStatus().intValue() <=1){
            return statusMessage;
        }
        else{
            //first, the failure info, if any
            if(pkiStatusInfo.getFailInfo() != null){
                BIT_STRING statusStrings =
                    pkiStatusInfo.getFailInfo();

                // Only the lowest set fail bit is reported. For example, with bits 2 and 5 set,
                // nextSetBit(0) returns 2 and only messages[7] is added. A result of -1, meaning
                // no bit set, or a bit outside the listed cases falls to default and adds nothing.
                int failBitInt = statusStrings.toBitSet().nextSetBit(0);
                switch (failBitInt) {
                case 0 :
                    statusMessage += MessageManager.getMessage(messages[5]);
                    break;
                case 2:
                    statusMessage += MessageManager.getMessage(messages[7]);
                    break;
                case 5:
                    statusMessage += MessageManager.getMessage(messages[24]);
                    break;
                case 14:
                    statusMessage += MessageManager.getMessage(messages[18]);
                    break;
                case 15:
                    statusMessage += MessageManager.getMessage(messages[8]);
                    break;
                case 16:
                    statusMessage += MessageManager.getMessage(messages[10]);
                    break;
                case 17:
                    statusMessage += MessageManager.getMessage(messages[38]);
                    break;
                case 25:
                    statusMessage += MessageManager.getMessage(messages[34]);
                    break;
                default:
                    break;
                }
            }
            //now, the free text
            String freeText = "";
            // Joins the status strings with a newline between items, so an empty item still adds
            // its separator. For example, items "a", "" and "b" give "a\n\nb".
            for(int i=0; i<pkiStatusInfo.getStatusString().a_4(); i++){
                UTF8String aStr =
                    (UTF8String) pkiStatusInfo.getStatusString().a(i);
                if(aStr.toString().length() > 0){
                    freeText += aStr.toString();
                }
                if((i+1) < pkiStatusInfo.getStatusString().a_4()){
                    freeText += "\n";
                }
            }
            if(freeText.length()>0){
                // The joined text fills the {0} placeholder of the pattern found under
                // messages[45].
                statusMessage += "" +
                MessageFormat.format(MessageManager.getMessage(messages[45]), freeText)+"";
            }
        }

        return statusMessage;

    }

    /**
     * Wraps request-building failures in CertificateException2 with the original code. A failed
     * send gives 1025, an undecodable reply gives 1024 after both payloads are logged, and a
     * rejection status gives 1026 with the formatted status. On success the token is returned.
     */
    public ContentInfo requestTimeStamp(byte digest[], SupportedDigestAlgorithm digestAlgorithm) throws CertificateException2 {
        Log.log(MessageManager.getMessage(messages[4]));

        byte[] responseContent = null;
        byte[] requestToSend = null;

        try {
        	requestToSend = createRequestWithDigest(digest, digestAlgorithm);
        }catch(PasswordException e){
            throw new CertificateException2(e.getMessage(), e.getCode());
        } catch (KeyGenerationException e) {
        	throw new CertificateException2(e.getMessage(), e.getCode());
        } catch (ProviderException e) {
        	throw new CertificateException2(e.getMessage(), e.getCode());
		}

        try{
            responseContent = DataReader.sendRequest(properties, requestToSend);
        }
        catch (Exception e){
            throw new CertificateException2(MessageManager.getMessage(messages[12]) + " " + e.getMessage(), 1025);
        }

        TimeStampResponse responseObj = null;
        try {
            // The reply must decode as a full TimeStampResponse; a bare token is not accepted
            // here.
            responseObj = (TimeStampResponse) org.mozilla.jss.asn1.ASN1Util.decode(TimeStampResponse.getTemplate(), responseContent);
        } catch (Exception e) {
            logFailure(requestToSend, responseContent);
            throw new CertificateException2(MessageManager.getMessage(messages[49]), 1024);
        }

        // formatStatus is called a second time to build the message; it returns the same text both
        // times.
        if(formatStatus(responseObj.getStatus())
           .length()>0){
            throw new CertificateException2(MessageManager.getMessage(messages[42]) + " " +
                                            formatStatus(responseObj.getStatus()),
                                            1026);
        }
        Log.log(MessageManager.getMessage(messages[37]));
        return responseObj.getTimeStampToken();
    }

    /**
     * Same flow as requestTimeStamp, with separate codes for transport errors (1025) and malformed
     * URLs (1027), and an optional wrapper filled from the reply.
     */
    public ContentInfo createRequestWithDigest(byte digest[], SupportedDigestAlgorithm signDigestAlgorith,
            TimeStampingResultWrapper resultWrapper, LocalStore locStore, CertificateInfoWrapperFactory
    		resultWrapperFactory) throws PasswordException, ProviderException, CertificateException2, KeyGenerationException {

        Log.log(MessageManager.getMessage(messages[4]));

        byte[] responseContent = null;
        byte[] requestToSend = createRequestWithDigest(digest, signDigestAlgorith);
        try{
            responseContent = DataReader.sendRequest(properties, requestToSend);
        }
        catch (TransportException e){
            throw new CertificateException2(MessageManager.getMessage(messages[12]) + " " + e.getMessage(), 1025);
        }catch (MalformedURLException e){
            throw new CertificateException2(MessageManager.getMessage(messages[46]) + " " + e.getMessage(), 1027);
        }catch(Exception e){
            e.printStackTrace();
        }

        TimeStampResponse responseObj = null;
        try {
            responseObj = (TimeStampResponse) org.mozilla.jss.asn1.ASN1Util.decode(TimeStampResponse.getTemplate(), responseContent);
        } catch (Exception e) {
            logFailure(requestToSend, responseContent);
            throw new CertificateException2(MessageManager.getMessage(messages[49]), 1024);
        }
        if(formatStatus(responseObj.getStatus())
                .length()>0){
                 throw new CertificateException2(MessageManager.getMessage(messages[42]) + " " +
                                            formatStatus(responseObj.getStatus()),
                                            1026);
        }
        //add wrapping of the result
        try{
            // The wrapper is filled only when one is passed. It records the generation time from
            // the token info and result 0, and takes the certificate path, attributes and signing
            // certificate from the first signer info, with the path built against locStore. Any
            // failure in this step becomes code 2999.
            if(resultWrapper != null){
                SignedData tsresp = responseObj.getSignedData();
                resultWrapper.setTime(TimeStampResponse.extractTstInfo(tsresp).getGenTime().a_4());
                resultWrapper.setResult(0);
                SignerInfo signer_info =
                    (SignerInfo) tsresp.getSignerInfos().elementAt(0);
                resultWrapper.setCertPath(AttributeBuilder.
                                          buildCertPath(AttributeBuilder.getSigningCertificate(signer_info),
                                            locStore,
                                            resultWrapperFactory));
                resultWrapper.setAttributes(AttributeBuilder.
                                            buildAttributes(signer_info.getAuthenticatedAttributes(),signer_info));
                resultWrapper.setSigningCertificate(AttributeBuilder.getSigningCertificate(signer_info));
            }
        }catch(Exception e){
            e.printStackTrace();
            throw new CertificateException2(e.getMessage(), 2999);
        }
        Log.log(MessageManager.getMessage(messages[37]));
        return responseObj.getTimeStampToken();
    }

    /**
     * Runs the same request, send, decode and status checks as createRequestWithDigest, with
     * different message keys. It returns the undecoded response bytes instead of the token, so the
     * caller can store the reply exactly as received.
     */
    public byte[] requestRawResponse(byte digest[], SupportedDigestAlgorithm signDigestAlgorith, LocalStore locStore)throws PasswordException,
            ProviderException, CertificateException2, KeyGenerationException {

        Log.log(MessageManager.getMessage(messages[16]));

        byte[] responseContent = null;
        byte[] requestToSend = createRequestWithDigest(digest, signDigestAlgorith);
        try{
            responseContent = DataReader.sendRequest(properties, requestToSend);
        }
        catch (TransportException e){
            throw new CertificateException2(MessageManager.getMessage(messages[40]) + " " + e.getMessage(), 1025);
        }catch (MalformedURLException e){
            throw new CertificateException2(MessageManager.getMessage(messages[6]) + " " + e.getMessage(), 1027);
        }
        
        TimeStampResponse responseObj = null;
        try {
            responseObj = (TimeStampResponse) org.mozilla.jss.asn1.ASN1Util.decode(TimeStampResponse.getTemplate(), responseContent);
        } catch (Exception e) {
            logFailure(requestToSend, responseContent);
            throw new CertificateException2(MessageManager.getMessage(messages[44]), 1024);
        }
        if(formatStatus(responseObj.getStatus())
                .length()>0){
                 throw new CertificateException2(MessageManager.getMessage(messages[13]) + " " +
                                                 formatStatus(responseObj.getStatus()),
                                                 1026);
        }
        Log.log(MessageManager.getMessage(messages[47]));
        return responseContent;
    }

    /**
     * A send failure here is reported as 1026 rather than 1025. On success the header gets a time
     * decoded from the token's encapsulated content.
     */
    public ContentInfo requestAndReadTime(byte digest[], SupportedDigestAlgorithm signDigestAlgorith, Header2 time)
    throws CertificateException2, KeyGenerationException {
    	
        Log.log(MessageManager.getMessage(messages[4]));

        byte[] responseContent = null;
        byte[] requestToSend = null;
        try {
        	requestToSend = createRequestWithDigest(digest, signDigestAlgorith);
    	} catch (PasswordException e) {
    		throw new CertificateException2(e.getMessage(), e.getCode());
        } catch (ProviderException e) {
            throw new CertificateException2(e.getMessage(), e.getCode());
		}
        try{
            responseContent = DataReader.sendRequest(properties, requestToSend);
        }
        catch (Exception e){
            throw new CertificateException2(MessageManager.getMessage(messages[42]) + " " + e.getMessage(), 1026);
        }

        TimeStampResponse responseObj = null;
        try {
            responseObj = (TimeStampResponse) org.mozilla.jss.asn1.ASN1Util.decode(TimeStampResponse.getTemplate(), responseContent);
            // The token is unpacked in the same try as the decode, so any failure while reaching
            // the time is reported as 1024 before the status is checked.
            ContentInfo contResp = responseObj.getTimeStampToken();

            SignedData sd = (SignedData)
                contResp.getInterpretedContent();
            OCTET_STRING innerContent =
               (OCTET_STRING) sd.getContentInfo().getInterpretedContent();
            // The encapsulated octets are decoded with TbsCertList's decoder, and the date read
            // from it is formatted through DateUtils into the header.
            TbsCertList ts = (TbsCertList)
                            org.mozilla.jss.asn1.ASN1Util.decode(TbsCertList.getDecoder(), innerContent.toByteArray());
            time.setTime(DateUtils.formatDate(ts.getIssuer().a_4()));
        } catch (Exception e) {
            logFailure(requestToSend, responseContent);
            throw new CertificateException2(MessageManager.getMessage(messages[49]), 1024);
        }

        if(formatStatus(responseObj.getStatus())
           .length()>0){
            throw new CertificateException2(MessageManager.getMessage(messages[42]) + " " +
                                            formatStatus(responseObj.getStatus()),
                                            1026);
        }
        Log.log(MessageManager.getMessage(messages[37]));
        return responseObj.getTimeStampToken();
    }

    /**
     * Verifies a token's SignedData and returns its decoded content. If flag is false, digest is
     * the raw data and is hashed here first; if true, digest must already be the hash. Failures
     * throw CertificateException2 with 1030 for undecodable content, 1028 for digest mismatches
     * and 1029 for a bad signature; certificate checks are delegated to signVer.
     */
    private TbsCertList createRequest(
        SignedData tsr, SignatureVerifier signVer,
        byte digest[], LocalStore store, boolean flag)
        throws VerificationException, CertificateException2, InvalidBERException, ProviderException {

        Log.log(MessageManager.getMessage(messages[21]));
        SET signer_infos = tsr.getSignerInfos();
    	// Only the first signer info is examined; any further signers are ignored.
    	SignerInfo signer_info = (SignerInfo) signer_infos.elementAt(0);
    	SupportedDigestAlgorithm digestAlgorithm =
                                     SupportedDigestAlgorithm.fromOid(signer_info.getDigestAlgorithmIdentifer().getOID());
    	SupportedSignatureAlgorithm encryptAlgorithm =
    	                             SupportedSignatureAlgorithm.fromAlgorithm(signer_info.getDigestEncryptionAlgorithmIdentifier(),digestAlgorithm);

        byte[] messageImprint = ((OCTET_STRING) tsr.getContentInfo().getInterpretedContent()).toByteArray();
        TbsCertList timeStampingResponse = null;
        try
        {
	        timeStampingResponse = (TbsCertList)
       	                            org.mozilla.jss.asn1.ASN1Util.decode(TbsCertList.getDecoder(), messageImprint);
        }
        catch(Exception e){
        	throw new CertificateException2(MessageManager.getMessage(messages[50]), 1030);
        }

        // The expected imprint and its hash algorithm both come from the decoded content, so the
        // caller's digest is hashed with the token's algorithm, not the signer's.
        byte[] imprint = timeStampingResponse.getSignatureAlgorithm().getValue().a_4();
        SupportedDigestAlgorithm signAlg = null;
        signAlg=SupportedDigestAlgorithm.fromOid(timeStampingResponse.getSignatureAlgorithm().getName().a_4());

        boolean verificationResult;
        try{
		        if(!flag){
		           digest = signVer.getProvider().hashMessage(digest,signAlg);
		        }
		        // For example, with flag false, the caller's document bytes are hashed with
		        // signAlg and must equal imprint byte for byte, or verification stops with 1028.
		        verificationResult = ByteUtils.areEqual(imprint,digest);
		
		        // compare the message imprint of the time stamp with the digest
		        if (!verificationResult) {
		            throw new CertificateException2(MessageManager.getMessage(messages[14]), 1028);
		        }

            // compare the signed digest attribute with the digest of the content
            SET signedAttrs = signer_info.getAuthenticatedAttributes();
            boolean digestMatched = false;

            if (signedAttrs != null) {
                int signedAttrsLength = signedAttrs.size();
                OBJECT_IDENTIFIER signedDtCertAttrId =
                    new OBJECT_IDENTIFIER(messages[22]);
                for (int s = 0; s < signedAttrsLength; s++) {

                    Attribute attribute = (Attribute) signedAttrs.elementAt(s);
                    if (attribute.getType().equals(signedDtCertAttrId)) {
                        OCTET_STRING derObjectSignedDtCertValue = null;
                        try {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // The first value of the attribute is re-encoded and decoded as an
                            // OCTET_STRING, so the comparison uses its plain content bytes.
                            attribute.getValues().elementAt(0).encode(baos);
                            baos.close();

                            derObjectSignedDtCertValue =
                                (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), baos.toByteArray());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        byte[] contentDigest = signVer.getProvider().hashMessage(messageImprint, digestAlgorithm);
                        if (ByteUtils.areEqual(contentDigest, derObjectSignedDtCertValue.toByteArray())) {
                            digestMatched = true;
                            break;
                        }
                        throw new CertificateException2(MessageManager.getMessage(messages[17]), 1028);
                    }
                }
            }
            if (!digestMatched) {
                throw new CertificateException2(MessageManager.getMessage(messages[17]), 1028);
            }

            SET certs = null;
            certs = tsr.getCertificates();

            // Only entries of type 0 are collected as certificates, and only OCSP responses are
            // taken from the revocation set. crlList is always passed on empty.
            List certList = new ArrayList<>();
            ArrayList crlList = new ArrayList<>();
            List ocspresps =
                new ArrayList<>();
            for(int ct=0; ct<certs.size(); ct++){
                 CertificateChoice cert =
                                        (CertificateChoice)
                                                        certs.elementAt(ct);

                if(cert.getType() == 0){
                    certList.add(cert.getCertificate());
                }
            }

            SET revocationInfos = tsr.getCrls();
            if (revocationInfos != null) {
                for (int r = 0; r < revocationInfos.size(); r++) {
                    RevocationInfo revocationInfo = (RevocationInfo) revocationInfos.elementAt(r);
                    if (revocationInfo.getOcspResponse() != null) {
                        ocspresps.add(revocationInfo.getOcspResponse());
                    }
                }
            }

            org.mozilla.jss.pkix.cert.Certificate signCert = CmsUtils.
                findCertificate(tsr.getCertificates(), signer_info.getIssuerAndSerialNumber());

            // The signing certificate is removed so that only the other certificates go into the
            // store. Any failure while adding them is ignored and does not stop verification.
            certList.remove(signCert);

            // add the other certificates to the local store
           try{
               store.add(LocalStore.prepareCertLocalStore(certList,
                                                      crlList,
                                                      ocspresps,
                                                      new PublicProvider()));
           }
           catch (Exception e){
           }

            byte[] content3 = signer_info.getEncryptedDigest();
            // The signature is first checked over the encoding produced by ASN1Util.encode of the
            // signed-attribute SET, the form the signer hashes.
            boolean sigVerStatus=signVer.getProvider().verifySignature(org.mozilla.jss.asn1.ASN1Util.encode(signer_info.getAuthenticatedAttributes()),
            		content3, encryptAlgorithm, signCert);

            // If that fails and signed attributes exist, it is retried over a BER encoding with
            // the SET's own tag, which covers signers that encoded the attributes differently.
            // Only failure of both attempts gives 1029.
            if(!sigVerStatus && signer_info.getAuthenticatedAttributes() != null ){
                 byte[] signedByteArray=null;
                 ByteArrayOutputStream baos = new ByteArrayOutputStream();
                 try {
                     signer_info.getAuthenticatedAttributes().BERencode(signer_info.getAuthenticatedAttributes().getTag(),baos);
                 } catch (Exception e) {
                 }
                 signedByteArray=baos.toByteArray();
                 sigVerStatus=signVer.getProvider().verifySignature(signedByteArray, content3,
                		 encryptAlgorithm, signCert);
            }
             if (!sigVerStatus) {
                 throw new CertificateException2(MessageManager.getMessage(messages[39]), 1029);
             }
             // The certificate is validated as of the time taken from the token content, not the
             // current time, so a certificate that has since expired can still pass.
             signVer.setVerificationDate(timeStampingResponse.getIssuer().a_4());

             signVer.verifyCertificate(signCert, false,
                  4,
                  store);

        } catch(Exception e){
            throw e;
        }
        Log.log(MessageManager.getMessage(messages[0]));
        return timeStampingResponse;
    }

    /**
     * The digest is the raw data, since the false flag makes the verifier hash it with the token's
     * algorithm. Failure to read SignedData from the token gives 1024 with the cause's message.
     */
    public Date verifyAndGetTime(ContentInfo response, byte digest[], SignatureVerifier signVer, LocalStore locStore)
    throws ProviderException, CertificateException2, VerificationException, InvalidBERException    {

        SignedData tsr = null;
        try {
            Log.log(MessageManager.getMessage(messages[33]));
            tsr = (SignedData)
                response.getInterpretedContent();
            Log.log(MessageManager.getMessage(messages[2]));
        } catch (Exception e) {
            throw new CertificateException2(MessageManager.getMessage(messages[20]) + " " + e.getMessage(), 1024);
        }

        return createRequest(tsr, signVer, digest, locStore, false).getGenTime().a_4();

    }

    /**
     * Reads the time without checking the signature, imprint or certificates. Any failure,
     * including a wrong content type, becomes 1030.
     */
    public static Date extractTime(ContentInfo response)throws CertificateException2{

        SignedData tsr = null;
        try {
            tsr = (SignedData)
                            response.getInterpretedContent();

            OCTET_STRING innerContent =
                     (OCTET_STRING) tsr.getContentInfo().getInterpretedContent();
            byte[] messageImprint = innerContent.toByteArray();

            TbsCertList timeStampingResponse = (TbsCertList)
                 org.mozilla.jss.asn1.ASN1Util.decode(TbsCertList.getDecoder(), messageImprint);
            
            return timeStampingResponse.getIssuer().a_4();

         } catch(Exception e){
        	 throw new CertificateException2(MessageManager.getMessage(messages[26]), 1030);
         }
    }

    /**
     * Same as verifyAndGetTime except that digest must already be the hash under the token's
     * algorithm, because the true flag skips hashing.
     */
    public Date verifyAndGetTimeWithFlag(ContentInfo response, byte digest[], SignatureVerifier signVer, LocalStore locStore)  throws ProviderException, CertificateException2, VerificationException, InvalidBERException {

        SignedData tsr = null;
        try {
            Log.log(MessageManager.getMessage(messages[9]));
            tsr = (SignedData) response.getInterpretedContent();
            Log.log(MessageManager.getMessage(messages[9]));
        } catch (Exception e) {
            throw new CertificateException2(MessageManager.getMessage(messages[1]) + " " + e.getMessage(), 1024);
        }

        return createRequest(tsr, signVer, digest, locStore, true).getGenTime().a_4();
    }

    /**
     * Accepts either a full TimeStampResponse or a bare token. Only an InvalidBERException from
     * the first decode triggers the ContentInfo retry; any other failure, including a failed
     * retry, becomes 1024. Verification then treats digest as raw data.
     */
    public Date getTimeFromBytes(byte timestampResponse[], byte digest[], SignatureVerifier signVer, LocalStore locStore)
    throws ProviderException, CertificateException2, InvalidBERException, VerificationException {

        ContentInfo response = null;
        try{
            Log.log(MessageManager.getMessage(messages[31]));
            try{
              response =
                  ((TimeStampResponse)org.mozilla.jss.asn1.ASN1Util.decode(TimeStampResponse.getTemplate(),
                                          timestampResponse)).getTimeStampToken();
            }catch(InvalidBERException e){
                response =
                    (ContentInfo)org.mozilla.jss.asn1.ASN1Util.decode(ContentInfo.getTemplate(),timestampResponse);
            }
            Log.log(MessageManager.getMessage(messages[35]));
        } catch (Exception e) {
            throw new CertificateException2(MessageManager.getMessage(messages[1]) + " " + e.getMessage(), 1024);
        }

       return verifyAndGetTime(response, digest, signVer, locStore);
    }


    /**
     * Same decoding as getTimeFromBytes, but verification treats digest as an already computed
     * hash.
     */
    public Date verifyAndGetTimeFromBytes(byte timestampResponse[], byte digest[], SignatureVerifier signVer, LocalStore locStore)
    throws ProviderException, CertificateException2, InvalidBERException, VerificationException {

        ContentInfo response = null;
        try{
            Log.log(MessageManager.getMessage(messages[31]));
            try{
              response =
                  ((TimeStampResponse)org.mozilla.jss.asn1.ASN1Util.decode(TimeStampResponse.getTemplate(),
                                          timestampResponse)).getTimeStampToken();
            }catch(InvalidBERException e){
                response =
                    (ContentInfo)org.mozilla.jss.asn1.ASN1Util.decode(ContentInfo.getTemplate(),timestampResponse);
            }
            Log.log(MessageManager.getMessage(messages[35]));
        } catch (Exception e) {
            throw new CertificateException2(MessageManager.getMessage(messages[1]) + " " + e.getMessage(), 1024);
        }

       return verifyAndGetTimeWithFlag(response, digest, signVer, locStore);
    }

    /**
     * Reads the hash algorithm named in the token content without verifying anything. It uses the
     * same two-step decode as getTimeFromBytes, and failures are reported with code 1024 and the
     * cause's message.
     */
    public static SupportedDigestAlgorithm extractDigestAlgorithm(byte timestampResponse[])
    throws CertificateException2 {

        ContentInfo response = null;
        try{
            Log.log(MessageManager.getMessage(messages[30]));
                try{
                  response =
                      ((TimeStampResponse)org.mozilla.jss.asn1.ASN1Util.decode(TimeStampResponse.getTemplate(),
                                   timestampResponse)).getTimeStampToken();
                }catch(InvalidBERException e){
                    response =
                        (ContentInfo)org.mozilla.jss.asn1.ASN1Util.decode(ContentInfo.getTemplate(),timestampResponse);
                }
            SignedData tsr =
                (SignedData) response.getInterpretedContent();

            TbsCertList timeStampingResponse = null;
            OCTET_STRING innerContent =
                 (OCTET_STRING) tsr.getContentInfo().getInterpretedContent();
            byte[] messageImprint = innerContent.toByteArray();
            try{
            	timeStampingResponse = (TbsCertList)
                org.mozilla.jss.asn1.ASN1Util.decode(TbsCertList.getDecoder(),
                                         messageImprint);
            }catch(Exception e){
            	throw new CertificateException2(MessageManager.getMessage(messages[26]), 1030);
            }
            Log.log(MessageManager.getMessage(messages[32]));

            return SupportedDigestAlgorithm.fromOid(timeStampingResponse.getSignatureAlgorithm().getName().a_4());

        } catch (Exception e) {
            throw new CertificateException2(MessageManager.getMessage(messages[1]) + " " + e.getMessage(), 1024);
        }
    }

    /**
     * Any failure while taking the SignedData from the response or building the wrapper becomes
     * 1024.
     */
    public static TimeStampInfoWrapper buildResultWrapper(TimeStampResponse tsResponse) throws CertificateException2 {
        try{
            return buildResultWrapper((SignedData) tsResponse.getTimeStampToken().d());
        }catch (Exception e) {
            throw new CertificateException2(MessageManager.getMessage(messages[1]) + " " + e.getMessage(), 1024);
        }
    }

    /**
     * Describes the first signer's certificate, found by issuer and serial number, and the time
     * from the token content. Exceptions propagate unwrapped, so callers add their own error code.
     */
    public static TimeStampInfoWrapper buildResultWrapper(SignedData tsr) throws Exception {
        SignerInfo signer_info =
            (SignerInfo) tsr.getSignerInfos().elementAt(0);

        org.mozilla.jss.pkix.cert.Certificate signer_cert =
            CmsUtils.findCertificate(tsr.getCertificates(), signer_info.getIssuerAndSerialNumber());

        OCTET_STRING signerDt =
               (OCTET_STRING) tsr.getContentInfo().getInterpretedContent();
        // This decode uses TbsCertList.getTemplate(), while the other methods use getDecoder().
        TbsCertList ts = (TbsCertList)
                                            org.mozilla.jss.asn1.ASN1Util.decode(TbsCertList.
                                                                       getTemplate(),
                                                                       signerDt.toByteArray());
         TimeStampInfoWrapper rw = new TimeStampInfoWrapper();
         rw.setCertificate(signer_cert);
         rw.setTime(ts.getIssuer().a_4());
         rw.setIssuer(signer_cert.getInfo().getIssuer().d());
         rw.setSubject(signer_cert.getInfo().getSubject().d());
         rw.setSerialNumber(signer_cert.getInfo().getSerialNumber().toString());
         return rw;
     }

    /**
     * Tries the bytes as a bare ContentInfo first, then as a full TimeStampResponse. Only the
     * second failure's message reaches the caller, with code 1024.
     */
    public static TimeStampInfoWrapper parseResultWrapper(byte[] source) throws CertificateException2 {
        try {
            ContentInfo tsResponse =
                (ContentInfo)org.mozilla.jss.asn1.ASN1Util.decode(ContentInfo.getTemplate(),
                                            source);
            return buildResultWrapper((SignedData) tsResponse.getInterpretedContent());
        } catch (Exception e) {
            try {
                return buildResultWrapper((TimeStampResponse) org.mozilla.jss.asn1.ASN1Util.
                                             decode(TimeStampResponse.getTemplate(), source));
           } catch (Exception ex) {
                throw new CertificateException2(MessageManager.getMessage(messages[1]) + " " + ex.getMessage(), 1024);
            }
        }
    }

    /**
     * Sends no request: it reads an existing response from the resource and returns it decoded,
     * provided its imprint equals digest byte for byte. Otherwise it throws a plain Exception with
     * the messages[11] text.
     */
    public static TimeStampResponse createRequest(byte digest[], TransportResource timeStampingUrl) throws Exception {
        byte[] respContent = DataReader.readResponse(timeStampingUrl);
        TimeStampResponse tsResponse = (TimeStampResponse) org.mozilla.jss.asn1.ASN1Util.decode(TimeStampResponse.getTemplate(),
                respContent);
        byte[] imprint = tsResponse.getTstInfo().getMessageImprint().getHashedMessage().a_4();

        try{
          if (!ByteUtils.areEqual(digest, imprint))
              throw new Exception(MessageManager.getMessage(messages[11]));
        }
        catch(Exception e){
          throw e;
        }

        return tsResponse;
    }

    /**
     * Performs the same check as the static createRequest but returns the undecoded bytes read
     * from the resource.
     */
    public static byte[] extractDigest(byte digest[], TransportResource timeStampingUrl) throws Exception {
        byte[] respContent = DataReader.readResponse(timeStampingUrl);
        TimeStampResponse tsResponse = (TimeStampResponse)org.mozilla.jss.asn1.ASN1Util.decode(TimeStampResponse.getTemplate(), respContent);
        byte[] imprint = tsResponse.getTstInfo().getMessageImprint().getHashedMessage().a_4();

        try{
        	if (!ByteUtils.areEqual(digest, imprint))
        		throw new Exception(MessageManager.getMessage(messages[23]));
        	else
        		return respContent;
        }
        catch (Exception e){
        	throw e;
        }
    }

    /**
     * Writes each non-null payload as Base64, both to standard output with the current thread and
     * time and to the log. A null response, as after a failed send, is skipped.
     */
    private void logFailure(byte[] requestCont, byte[] responseCont){
         if(requestCont != null){
              String base64Encodedrequest = Base64.getEncoder().
                  encodeToString(requestCont);
              System.out.println(messages[15] +
                                 Thread.currentThread() + " " + new Date() +
                                 messages[48] + base64Encodedrequest);
              Log.log(messages[41] + base64Encodedrequest);
          }
          if(responseCont != null){
              String base64Encodedresponse = Base64.getEncoder().
                  encodeToString(responseCont);
              System.out.println(messages[36] +
                                 Thread.currentThread() + " " + new Date() +
                                 messages[3] + base64Encodedresponse);
              Log.log(messages[28] + base64Encodedresponse);
          }
    }

    /**
     * Reads a stored response from the path in messages[43] and runs the status check and wrapper
     * building without contacting a server. Any failure is only printed.
     */
    public static void main(String[] args) {
        // The client is created without properties; formatStatus is the only instance method used,
        // and it reads no fields.
        TimeStampClient tsClient = new TimeStampClient(null);

        try{
        	String[] messages = TimeStampClient.messages;
            byte[] tsContent = DataReader.readData(new File(messages[43]));
            TimeStampResponse tsResponse = (TimeStampResponse) org.mozilla.jss.asn1.ASN1Util.decode( TimeStampResponse.getTemplate(), tsContent);

            TimeStampResponse totalContent = (TimeStampResponse) org.mozilla.jss.asn1.ASN1Util.decode( TimeStampResponse.getTemplate(), tsContent);
            ContentInfo contentInfo = (ContentInfo)
                            totalContent.getTimeStampToken();
            SignedData signedData =
                (SignedData) contentInfo.getInterpretedContent();
            OCTET_STRING innerContent =
             (OCTET_STRING) signedData.getContentInfo().getInterpretedContent();
            byte[] messageImprint = innerContent.toByteArray();
            TbsCertList timeStampingResponse = (TbsCertList)
             org.mozilla.jss.asn1.ASN1Util.decode(TbsCertList.getDecoder(),
                                      messageImprint);

            try {
                String statusStr = tsClient.formatStatus(totalContent.getStatus());
                if (statusStr.length()>0) {
                    throw new CertificateException2(MessageManager.getMessage(messages[42]) + " " + tsClient.formatStatus(totalContent.getStatus()), 1026);
                }

            } catch (Exception e) {
                throw e;
            }

            TimeStampingResultWrapper resultWrapper = new TimeStampingResultWrapper();
            resultWrapper.setTime(timeStampingResponse.getIssuer().a_4());
            resultWrapper.setResult(0);
            SignerInfo signer_info = (SignerInfo) signedData.getSignerInfos().elementAt(0);
            // No local store is available here, so the certificate path stays null and only time,
            // result, attributes and signing certificate are set.
            resultWrapper.setCertPath(null);

            resultWrapper.setAttributes(AttributeBuilder.buildAttributes(signer_info.getAuthenticatedAttributes(),signer_info));
            resultWrapper.setSigningCertificate(AttributeBuilder.getSigningCertificate(signer_info));
      }catch(Exception e){
          e.printStackTrace();
      }

	}

	/**
	 * The unchecked cast is erased at runtime, so the original checked exception is thrown while T
	 * is inferred as an unchecked type at the call site. The RuntimeException return type only
	 * lets callers write throw sneakyThrow(e); the method never returns.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable cause) throws T {
		throw (T) cause;
	}
}
