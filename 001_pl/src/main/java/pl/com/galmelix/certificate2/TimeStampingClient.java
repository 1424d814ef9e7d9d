package pl.com.galmelix.certificate2;

import pl.com.galmelix.timestamp.RevocationChecker;



import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.VerificationException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Date;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.Envelope2;
import pl.com.galmelix.structures.MessageImprint;
import pl.com.galmelix.asn1.MessageRecord;
import pl.com.galmelix.asn1.Record;
import pl.com.galmelix.asn1.SignatureDocument;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.TimeStampInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.ErrorCodeException;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.element4.Paragraph;

public class TimeStampingClient {
    /**
     * Table of 43 strings built once by the static block at the end of the class; entries are used
     * as message keys, as object identifier strings and as a file path, each by a fixed index.
     */
    private static final String[] messageKeys;

    /**
     * Supplies the providers, digest algorithm, policy, host and signing key. It must be set
     * before any request method runs, because buildRequest reads all of these from it; the
     * one-argument constructor leaves it null until setProperties is called.
     */
    private TimeStampingProperties properties;
    /**
     * Passed to the private provider only when authorisation signing is on; the other paths never
     * read it.
     */
    private PasswordContainer passwordContainer = null;

    /**
     * Leaves properties null, so only describeStatus and the static helpers work until
     * setProperties is called, as main does.
     */
    public TimeStampingClient(PasswordContainer passwordContainer) {
        super();
        this.passwordContainer = passwordContainer;
    }
    
    public TimeStampingClient(TimeStampingProperties properties, PasswordContainer passwordContainer) {
        super();
        this.properties = properties;
        this.passwordContainer = passwordContainer;
    }

    public TimeStampingProperties getProperties() {
        return properties;
    }

    public void setProperties(TimeStampingProperties properties) {
        this.properties = properties;
    }
      
    /**
     * Hashes the raw data with the configured digest algorithm and hands the digest to
     * buildRequest; callers with raw content use this, callers who already hold a digest call
     * buildRequest directly.
     */
    public byte[] createRequest(byte[] data) throws PasswordException, Exception {
        byte[] digestValue = properties.getPublicProvider().hashMessage(data, properties.getDigestAlgorithm());
        byte[] res = buildRequest(digestValue, properties.getDigestAlgorithm());
        return res;
    }
    
    /**
     * digestValue is placed in the message imprint as it is, so it must already be a digest made
     * with digestAlgorithm. Passing raw content here gives a request whose imprint does not match
     * a hash of that content.
     */
    public byte[] buildRequest(byte[] digestValue, SupportedDigestAlgorithm digestAlgorithm) throws PasswordException, ProviderException, ErrorCodeException {
        MessageImprint algoId = new MessageImprint(new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(digestAlgorithm.getOid()),
                new OCTET_STRING(digestValue));

        // The imprint pairs the algorithm OID with the digest bytes, and the request is built
        // around it; the fields set below are optional additions.
        Record request = new Record(algoId);
        // A policy OID is added only when the configured string is both non-null and non-empty; an
        // empty string gives a request with no policy.
        if (properties.getPolicy() != null) {
            if (properties.getPolicy().length() > 0) {
                request.setPolicy(new OBJECT_IDENTIFIER(properties.getPolicy()));
            }
        }
        
        // The nonce is the configured algorithm's digest of a freshly generated id, so its length
        // equals that digest's length and it differs on each call. It uses properties' algorithm
        // even when a different one was passed in.
        byte[] nonceBytes = properties.getPublicProvider().hashMessage(
                XmlUtils.generateId().getBytes(), 
                properties.getDigestAlgorithm());
        
        // The bytes are read as a signed big-endian integer, as BigInteger does. A first byte with
        // its top bit set, such as 0x9A (-102 as a Java byte), would give a negative nonce;
        // replacing it with 0x10 keeps the value positive and leaves the other bytes unchanged.
        if(nonceBytes[0] < 0) {
            nonceBytes[0] = 0x10;
        }

        request.setNonce(new INTEGER(nonceBytes));
        // Asks for the signer's certificate in the reply, which readTokenInfo and verifyToken then
        // look up among the token's certificates by issuer and serial number.
        request.setCertReq(new BOOLEAN(true));

        byte[] derRequest = null;
        derRequest = org.mozilla.jss.asn1.ASN1Util.encode(request);
        
        // Without authorisation the plain DER request is returned. With it, the request becomes
        // the content of a SignedData whose one SignerInfo is built by hand below.
        if (properties.isAuthorisation()) {
            //sformatuj zawartosc
            org.mozilla.jss.pkcs7.ContentInfo encapContentInfo = null;
            encapContentInfo = new org.mozilla.jss.pkcs7.ContentInfo(derRequest);
            
            //wez certyfikat
            SET certs = new SET();
            // The signer's own certificate is the only one carried in the SignedData certificate
            // set.
            org.mozilla.jss.pkix.cert.Certificate signerCert = properties.getKeyCertInfo().getCertDecoded();
            certs.addElement(signerCert);

            // The same algorithm identifier, with NULL parameters, is used both in the SignedData
            // digest algorithm set and inside the SignerInfo.
            org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgID = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(properties.getDigestAlgorithm().getOid(),
                    new NULL());
            SET digestAlgIDs = new SET();
            digestAlgIDs.addElement(digestAlgID);
            
            //oblicz skrot ze zawartosci
            byte[] digestBytes = properties.getPublicProvider().hashMessage(derRequest, properties.getDigestAlgorithm());
            
            //stworz atrybuty
            SET signed1 = new SET();
            
            //atr. typ zawartosci
            SET contentType = new SET();
            // The content-type attribute's value is the OID in messageKeys[34], and the attribute
            // type is the OID in messageKeys[1]; the message-digest attribute below holds the
            // digest of derRequest computed just above.
            contentType.addElement(new OBJECT_IDENTIFIER(messageKeys[34]));
            signed1.addElement(new Attribute(new OBJECT_IDENTIFIER(messageKeys[1]), contentType));
            
            //atr. summary message digest
            SET messageDigest = new SET();
            messageDigest.addElement(new OCTET_STRING(digestBytes));
            signed1.addElement(new Attribute(new OBJECT_IDENTIFIER(messageKeys[29]), messageDigest));
            
            //liczymy skrot z atrybutow
            ByteArrayOutputStream attrAlgos = new ByteArrayOutputStream();
            // The attributes are hashed in their SET encoding, and the same signed1 object is
            // placed under tag [0] in the SignerInfo. verifyToken likewise verifies over the
            // encoded attribute set, so both forms must come from one object.
            try {
                signed1.encode(attrAlgos);
            } catch (IOException e) {
                e.printStackTrace();
            }
            byte[] digestAttrAlgos = properties.getPublicProvider().hashMessage(attrAlgos.toByteArray(), properties.getDigestAlgorithm());
            
            //skrot podpisujemy kluczem prywatnym
            byte[] signed = properties.getKeyCertInfo().getPrivateProvider().sign(digestAttrAlgos, 
                    properties.getDigestAlgorithm(),
                    properties.getKeyCertInfo(),
                    passwordContainer);

            // The SignerInfo fields are added in a fixed order, because the SEQUENCE is read by
            // position: version 1, issuer and serial, digest algorithm, [0] signed attributes,
            // signature algorithm, signature value.
            org.mozilla.jss.pkix.cert.Certificate c = properties.getKeyCertInfo().getCertDecoded();
            SEQUENCE si = new SEQUENCE();
            si.addElement(new INTEGER(1L));
            si.addElement(new IssuerAndSerialNumber(c.getInfo().getIssuer(), c.getInfo().getSerialNumber()));
            si.addElement(digestAlgID);
            si.addElement(new Tag(0L), signed1);
            // The signature algorithm is the OID in messageKeys[17] with NULL parameters, whatever
            // digest algorithm is configured.
            si.addElement(new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(messageKeys[17]), new NULL()));
            si.addElement(new OCTET_STRING(signed));
            
            SET signerInfoSet = new SET();
            signerInfoSet.addElement(si);
            
            // The CRL slot is null, so the SignedData carries certificates but no revocation
            // lists.
            SignedData sgndData = new SignedData(
                    digestAlgIDs,
                    encapContentInfo,
                    certs,
                    null,
                    signerInfoSet);
            
            //rozszerz o signedData
            org.mozilla.jss.pkcs7.ContentInfo cinfo = new org.mozilla.jss.pkcs7.ContentInfo(sgndData);
            // The outer ContentInfo, wrapping the SignedData, is what gets posted in place of the
            // bare request.
            ByteArrayOutputStream e = new ByteArrayOutputStream();
            try {
                cinfo.encode(e);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            
            return e.toByteArray();
        } else {
            return derRequest;
        }

    }
    
    /**
     * Returns an empty string when the status is 0 or 1, and every caller reads that as success.
     * For higher values it builds text from the failure bits and the status strings; any non-empty
     * result makes the callers throw with code 1026.
     */
    public String describeStatus(MessageRecord  record) {
        String result = "";
        if (record.getStatus().intValue() <= 1) {
            return result;
        }
        
        if (record.getFailInfo()!= null) {
            org.mozilla.jss.asn1.BIT_STRING statusBits = record.getFailInfo();
            // Only the lowest set failure bit is described: with bits 2 and 5 set, nextSetBit(0)
            // returns 2 and only messageKeys[35] is used. With no bit set it returns -1, and a bit
            // without a case adds nothing either.
            switch (statusBits.toBitSet().nextSetBit(0)) {
            case 0: result = result + MessageManager.getMessage(messageKeys[25]); break;
            case 2: result = result + MessageManager.getMessage(messageKeys[35]); break;
            case 5: result = result + MessageManager.getMessage(messageKeys[28]); break;
            case 14: result = result + MessageManager.getMessage(messageKeys[8]); break;
            case 15: result = result + MessageManager.getMessage(messageKeys[40]); break;
            case 16: result = result + MessageManager.getMessage(messageKeys[23]); break;
            case 17: result = result + MessageManager.getMessage(messageKeys[38]); break;
            case 25: result = result + MessageManager.getMessage(messageKeys[26]); break;
            }
        }
        // Non-empty entries are appended, and a newline follows every entry except the last. For
        // entries "x", "" and "y" the text is "x\n\ny", so empty entries still leave their
        // separator.
        String reasonString = "";
        int reasonCount = 0;
        for (;reasonCount < record.getStatusStrings().a_4(); reasonCount++) {
            UTF8String status = (UTF8String)record.getStatusStrings().a(reasonCount);
            if (status.toString().length() > 0) {
                reasonString =  reasonString + status.toString();
            }
            if (reasonCount + 1 < record.getStatusStrings().a_4()) {
                reasonString = reasonString + "\n";
            }
        }
        // The joined reasons are passed as the first argument of the message pattern under
        // messageKeys[10]; with no reason text only the failure-bit part, if any, is returned.
        if (reasonString.length() > 0) {
            result = result + "" + MessageFormat.format(MessageManager.getMessage(messageKeys[10]),
                                reasonString) + "";
        }
        return result;
    }
    
    /**
     * data goes straight to buildRequest, so it must be a digest made with algorithm. Each failure
     * is turned into a CodedEngineException: request errors keep their own code, transport
     * failures get 1025, undecodable replies 1024 and a rejected status 1026.
     */
    public org.mozilla.jss.pkcs7.ContentInfo requestTimeStamp(byte[] data, SupportedDigestAlgorithm algorithm) throws CodedEngineException {
        Log.log(MessageManager.getMessage(messageKeys[4]));
        byte[] requestBytes = null;
        try {
            requestBytes = buildRequest(data, algorithm);
        } catch (PasswordException e) {
            throw new CodedEngineException(e.getMessage(), e.getCode());
        } catch (ErrorCodeException f) {
            throw new CodedEngineException(f.getMessage(), f.getCode());
        } catch (ProviderException e) {
            throw new CodedEngineException(e.getMessage(), e.getCode());
        }
        byte[] res = null;
        try {
            // The host string is parsed on every call, so a change through setProperties applies
            // to the next request.
            URL address = new URL(properties.getTimeStampHost());
            res = DataReader.postData(address, requestBytes);
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[15]) + " " + e.getMessage(), 1025);
        }
        
        Envelope2 envelope = null;
        try {
            envelope = (Envelope2)org.mozilla.jss.asn1.ASN1Util.decode(Envelope2.getTemplate(), res);
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[9]) + " " + e.getMessage(), 1024);
        }
        
        // describeStatus runs a second time only to build the message, and it gives the same text
        // both times for the same header.
        if (describeStatus(envelope.getHeader()).length() > 0) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[33]) + " " + describeStatus(envelope.getHeader()), 1026);
        }
        Log.log(MessageManager.getMessage(messageKeys[11]));
        // Returns just the token ContentInfo from the reply; the status header is dropped once it
        // has been checked.
        return envelope.getSigner();
    }
    
    /**
     * Request-building exceptions are not caught here and reach the caller unchanged. A transport
     * failure gives 1025 and a bad host URL 1027. When wrapper is given it is filled from the
     * token, and any failure while filling it is reported with code 1999.
     */
    public org.mozilla.jss.pkcs7.ContentInfo requestTimeStampWithWrapper(byte[] data, SupportedDigestAlgorithm algorithm, 
            TimeStampingResultWrapper wrapper, LocalStore localStore, CertificateInfoWrapperFactory providerFactory) throws PasswordException, ProviderException, CodedEngineException, ErrorCodeException {
        Log.log(MessageManager.getMessage(messageKeys[7]));
        byte[] requestBytes = null;
        requestBytes = buildRequest(data, algorithm);
        byte[] res = null;

        try {
            URL address = new URL(properties.getTimeStampHost());
            res = DataReader.postData(address, requestBytes);
        } catch (TransportException e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[6]) + " " + e.getMessage(), 1025);
        } catch (MalformedURLException e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[37]) + " " + e.getMessage(), 1027);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        Envelope2 envelope = null;
        try {
            envelope = (Envelope2)org.mozilla.jss.asn1.ASN1Util.decode(Envelope2.getTemplate(), res);
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[9]) + " " + e.getMessage(), 1024);
        }
        
        if (describeStatus(envelope.getHeader()).length() > 0) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[36]) + " " + describeStatus(envelope.getHeader()), 1026);
        }

        try {
            if (wrapper != null) {
                // Only the first SignerInfo is read. Its certificate is the starting point of the
                // chain built from localStore and providerFactory and is also stored as the
                // signing certificate.
                SignedData signedData = envelope.getSignerData();
                wrapper.setTime(Envelope2.decodeTokenInfo(signedData).getGenTime().a_4());
                wrapper.setResult(0);
                SignerInfo signerInfo = (SignerInfo)signedData.getSignerInfos().elementAt(0);
                wrapper.setCertPath(ASN1Utils.buildCertificateChain(
                        ASN1Utils.getSignerCertificate(signerInfo), localStore, providerFactory));
                wrapper.setAttributes(ASN1Utils.readSigningCertificateInfo(signerInfo.getAuthenticatedAttributes(), signerInfo));
                wrapper.setSigningCertificate(ASN1Utils.getSignerCertificate(signerInfo));
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new CodedEngineException(e.getMessage(), 1999);
        }
        Log.log(MessageManager.getMessage(messageKeys[2]));
        return envelope.getSigner();
    }

    /**
     * The Paragraph receives the token's generation time, formatted by DateUtils.
     * ErrorCodeException from buildRequest is passed through, and any failure while posting,
     * including a bad URL, is reported as 1026.
     */
    public org.mozilla.jss.pkcs7.ContentInfo requestTimeStampWithCertificate(
            byte[] data, 
            SupportedDigestAlgorithm algorithm, 
            Paragraph paragraph) throws CodedEngineException, ErrorCodeException {
        Log.log(MessageManager.getMessage(messageKeys[7]));
        byte[] requestBytes = null;
        try {
            requestBytes = buildRequest(data, algorithm);
        } catch (PasswordException e) {
            throw new CodedEngineException(e.getMessage(), e.getCode());
        } catch (ProviderException e) {
            throw new CodedEngineException(e.getMessage(), e.getCode());
        }
        byte[] res = null;
        try {
            URL address = new URL(properties.getTimeStampHost());
            res = DataReader.postData(address, requestBytes);
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[36]) + " " + e.getMessage(), 1026);
        }
        
        Envelope2 envelope = null;
        // Decoding the reply, reaching the token content and setting the paragraph's time share
        // one try, so any failure in them reports 1024 before the status check below is reached.
        try {
            envelope = (Envelope2)org.mozilla.jss.asn1.ASN1Util.decode(Envelope2.getTemplate(), res);
            SignedData signedData = (SignedData)envelope.getSigner().getInterpretedContent();
            OCTET_STRING signerInfo = (OCTET_STRING)signedData.getContentInfo().getInterpretedContent();
            byte[] signerInfoBytes = signerInfo.toByteArray();
            SignatureDocument signerDoc = (SignatureDocument) org.mozilla.jss.asn1.ASN1Util.decode(SignatureDocument.getTemplate(), signerInfoBytes);
            paragraph.setTimeStamp(DateUtils.formatDate(signerDoc.getGenTime().a_4()));
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[9]) + " " + e.getMessage(), 1024);
        }
        
        if (describeStatus(envelope.getHeader()).length() > 0) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[36]) + " " + describeStatus(envelope.getHeader()), 1026);
        }
        Log.log(MessageManager.getMessage(messageKeys[2]));
        org.mozilla.jss.pkcs7.ContentInfo res1 = envelope.getSigner();
        return res1;
    }

    /**
     * Works like requestTimeStamp but returns the whole reply bytes, header and token together, so
     * callers can store them and later pass them to verifyTimeStampBytes or
     * readTimeStampInfoBytes.
     */
    public byte[] requestTimeStampBytes(byte[] data, SupportedDigestAlgorithm algorithm, LocalStore localStore) throws PasswordException, ProviderException, CodedEngineException, ErrorCodeException {
        
        Log.log(MessageManager.getMessage(messageKeys[7]));
        byte[] requestBytes = null;
        requestBytes = buildRequest(data, algorithm);
        byte[] res = null;

        try {
            URL address = new URL(properties.getTimeStampHost());
            res = DataReader.postData(address, requestBytes);
        } catch (TransportException e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[6]) + " " + e.getMessage(), 1025);
        } catch (MalformedURLException e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[39]) + " " + e.getMessage(), 1027);
        }
        
        Envelope2 envelope = null;
        try {
            envelope = (Envelope2)org.mozilla.jss.asn1.ASN1Util.decode(Envelope2.getTemplate(), res);
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[9]) + " " + e.getMessage(), 1024);
        }
        
        if (describeStatus(envelope.getHeader()).length() > 0) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[36]) + " " + describeStatus(envelope.getHeader()), 1026);
        }
        Log.log(MessageManager.getMessage(messageKeys[2]));
        return res;
    }

    /**
     * In strict mode data must already be the digest in the token's imprint; otherwise data is
     * hashed here with the imprint's algorithm first. The steps run in order and each failure
     * throws at once: content decoding gives 1030, an imprint mismatch 1028, a missing or
     * different content digest attribute 1028 and a bad signature 1029. Only then is the signer
     * certificate checked at the token's generation time.
     */
    private SignatureDocument verifyToken(
            SignedData signedData, 
            RevocationChecker context, 
            byte[] data, LocalStore localStore,
            boolean strict) throws VerificationException, CodedEngineException, InvalidBERException, ProviderException {
        Log.log(MessageManager.getMessage(messageKeys[24]));

        // Only the first SignerInfo is checked. Its digest algorithm is used for the attribute
        // digest and its algorithm identifiers for the signature check.
        SignerInfo signerInfo = (SignerInfo)signedData.getSignerInfos().elementAt(0);
        SupportedDigestAlgorithm podpisanyD = SupportedDigestAlgorithm.fromOid(signerInfo.getDigestAlgorithmIdentifer().getOID());
        SupportedSignatureAlgorithm podpisanyS = SupportedSignatureAlgorithm.fromAlgorithm(signerInfo.getDigestEncryptionAlgorithmIdentifier());
        // The encapsulated content must be an OCTET_STRING; its bytes are decoded below and are
        // also what the digest attribute must match.
        byte[] zawartoscD = ((OCTET_STRING)signedData.getContentInfo().getInterpretedContent()).toByteArray();
        SignatureDocument zawartoscPodpisu = null;
        
        try {
            zawartoscPodpisu = (SignatureDocument)org.mozilla.jss.asn1.ASN1Util.decode(SignatureDocument.getTemplate(), zawartoscD);
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[16]), 1030);
        }

        byte[] data1 = zawartoscPodpisu.getMessageImprint().getHashedMessage().a_4();
        
        SupportedDigestAlgorithm algD = SupportedDigestAlgorithm.fromOid(zawartoscPodpisu.getMessageImprint().getHashAlgorithm().a_4());
        // Non-strict example: for a 10-byte document whose imprint uses SHA-256, data is replaced
        // by its 32-byte hash before the comparison, while strict callers must pass those 32 bytes
        // themselves.
        if (!strict) {
            data = context.getCryptoProvider().hashMessage(data, algD);
        }
        if (ByteUtils.areEqual(data1, data)) {
        } else {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[12]), 1028);
        }
        
        // These authenticated attributes are used twice: once to find the content digest and once
        // as the bytes the signature covers.
        SET signerCertsSet = signerInfo.getAuthenticatedAttributes();
        boolean digestMatched = false;
        
        if (signerCertsSet != null) {
            int certNum = signerCertsSet.size();
            // Only attributes whose type equals the OID in messageKeys[18] are checked. The first
            // such attribute decides the outcome: a match ends the loop and a mismatch throws 1028
            // without looking at later ones.
            OBJECT_IDENTIFIER certAttrId = new OBJECT_IDENTIFIER(messageKeys[18]);
            int certCount = 0;
            for(; certCount < certNum; certCount++) {
                Attribute attr = (Attribute)signerCertsSet.elementAt(certCount);
                if (!attr.getType().equals(certAttrId)) {
                    continue;
                }
            
                OCTET_STRING certDigest = null;
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The first attribute value is encoded and decoded again as an OCTET_STRING,
                    // giving a typed value whose bytes can be compared.
                    attr.getValues().elementAt(0).encode(baos);
                    baos.close();
                    certDigest = (OCTET_STRING)org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), baos.toByteArray());
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
           
                // The digest covers the raw encapsulated content bytes and uses the SignerInfo's
                // digest algorithm, which may differ from the imprint's algorithm.
                byte[] digest = context.getCryptoProvider().hashMessage(zawartoscD, podpisanyD);
                if (ByteUtils.areEqual(digest, certDigest.toByteArray())) {
                    digestMatched = true;
                    break;
                } else {
                    throw new CodedEngineException(MessageManager.getMessage(messageKeys[32]), 1028);
                }
            }
       
        }
        // Reached without a match when there are no authenticated attributes or none has the
        // expected type; both cases throw 1028.
        if (!digestMatched) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[32]), 1028);
        }

        byte[] signature = signerInfo.getEncryptedDigest();
        // The certificate is found among the SignedData certificates by the SignerInfo's issuer
        // and serial number.
        org.mozilla.jss.pkix.cert.Certificate signerCertInfo = SignatureUtils.findSignerInfo(signedData.getCertificates(), signerInfo.getIssuerAndSerialNumber());
        
        // The first attempt checks the signature over the DER encoding of the attribute set.
        boolean la = context.getCryptoProvider().verifySignature(
                org.mozilla.jss.asn1.ASN1Util.encode(signerCertsSet), signature, podpisanyS, signerCertInfo, podpisanyD);
        
        // If the first attempt fails, the attribute set is encoded again with its own tag through
        // BERencode and checked once more; only when both attempts fail is 1029 thrown.
        if (!la) {
            if(signerCertsSet != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    signerCertsSet.BERencode(signerCertsSet.getTag(), baos);
                } catch (Exception ex) {
                }
                byte[] certBytes = baos.toByteArray();
                
                la = context.getCryptoProvider().verifySignature(
                        certBytes, signature, podpisanyS, signerCertInfo, podpisanyD);
                if(la) {
                } else  {
                    throw new CodedEngineException(MessageManager.getMessage(messageKeys[30]), 1029);
                }
            } else {
                throw new CodedEngineException(MessageManager.getMessage(messageKeys[30]), 1029);
            }
        }
        
        // The generation time is stored on the context before verifyCertificate runs, so the
        // certificate is checked as of the time-stamp rather than the current time.
        context.setVerificationDate(zawartoscPodpisu.getGenTime().a_4());
        context.verifyCertificate(signerCertInfo, false, 4, localStore);
        Log.log(MessageManager.getMessage(messageKeys[3]));
        return zawartoscPodpisu;
    }
    
    /**
     * Non-strict form: data is the original content, hashed inside verifyToken. Returns the
     * token's generation time once every check has passed.
     */
    public Date verifyTimeStamp(org.mozilla.jss.pkcs7.ContentInfo  timeStampToken, 
            byte[] data,
            RevocationChecker context, LocalStore localStore) throws ProviderException, CodedEngineException, VerificationException, InvalidBERException {
        SignedData signedData = null;
        try {
            Log.log(MessageManager.getMessage(messageKeys[20]));
            signedData = (SignedData)timeStampToken.getInterpretedContent();
            Log.log(MessageManager.getMessage(messageKeys[31]));
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[9]) + " " + e.getMessage(), 1024);
        }
        SignatureDocument signatureDoc = verifyToken(signedData, context, data, localStore, false);
        
        return signatureDoc.getGenTime().a_4();
    }
    
    /**
     * Reads the generation time without any checks; any failure to reach or decode the token
     * content gives 1030.
     */
    public static Date getTimeStampDate(org.mozilla.jss.pkcs7.ContentInfo  timeStampToken) throws CodedEngineException {
        try {
            SignedData signedData = (SignedData)timeStampToken.getInterpretedContent();
            byte[] zawartoscD = ((OCTET_STRING)signedData.getContentInfo().getInterpretedContent()).toByteArray();
            SignatureDocument zawartoscPodpisu = (SignatureDocument)org.mozilla.jss.asn1.ASN1Util.decode(SignatureDocument.getTemplate(), zawartoscD);
            return zawartoscPodpisu.getGenTime().a_4();
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[16]), 1030);
        }
    }
    
    /**
     * Strict form: data must already be the imprint digest, since verifyToken does not hash it.
     */
    public Date verifyTimeStampStrict(org.mozilla.jss.pkcs7.ContentInfo  timeStampToken, 
                byte[] data,
                RevocationChecker context, LocalStore localStore) throws ProviderException, CodedEngineException, VerificationException, InvalidBERException {
        SignedData signedData = null;
        try {
            Log.log(MessageManager.getMessage(messageKeys[21]));
            signedData = (SignedData)timeStampToken.getInterpretedContent();
            Log.log(MessageManager.getMessage(messageKeys[31]));
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[9]) + " " + e.getMessage(), 1024);
        }
        SignatureDocument res = verifyToken(signedData, context, data, localStore, true);
        return res.getGenTime().a_4();
    }
    
    /**
     * Accepts either a full reply or a bare token. The bytes are first decoded as an Envelope2,
     * and on InvalidBERException decoded again as a ContentInfo; any other failure gives 1024.
     */
    public Date verifyTimeStampBytes(byte[] timeStampTokenBytes, 
            byte[] data,
            RevocationChecker context, LocalStore localStore) throws ProviderException, CodedEngineException, VerificationException, InvalidBERException {
        org.mozilla.jss.pkcs7.ContentInfo  timeStampToken = null;
        try {
            Log.log(MessageManager.getMessage(messageKeys[19]));
            try {
                timeStampToken = ((Envelope2)org.mozilla.jss.asn1.ASN1Util.decode(Envelope2.getTemplate(), timeStampTokenBytes)).getSigner();
            } catch (InvalidBERException e) {
                timeStampToken = (org.mozilla.jss.pkcs7.ContentInfo)org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), timeStampTokenBytes);
            }
            Log.log(MessageManager.getMessage(messageKeys[0]));
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[9]) + " " + e.getMessage(), 1024);
        }
       
        return verifyTimeStamp(timeStampToken, data, context, localStore);
    }

    /**
     * Same two-way decoding as verifyTimeStampBytes, but the digest is not recomputed and a
     * decoding failure uses the message under messageKeys[22].
     */
    public Date verifyTimeStampBytesStrict(byte[] timeStampTokenBytes, 
            byte[] data,
            RevocationChecker context, LocalStore localStore) throws ProviderException, CodedEngineException, VerificationException, InvalidBERException {
        org.mozilla.jss.pkcs7.ContentInfo  timeStampToken = null;
        try {
            Log.log(MessageManager.getMessage(messageKeys[27]));
            try {
                timeStampToken = ((Envelope2)org.mozilla.jss.asn1.ASN1Util.decode(Envelope2.getTemplate(), timeStampTokenBytes)).getSigner();
            } catch (InvalidBERException e) {
                timeStampToken = (org.mozilla.jss.pkcs7.ContentInfo)org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), timeStampTokenBytes);
            }
            Log.log(MessageManager.getMessage(messageKeys[14]));
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[22]) + " " + e.getMessage(), 1024);
        }
        
        return verifyTimeStampStrict(timeStampToken, data, context, localStore);
    }
    
    /**
     * Returns the imprint's digest algorithm, so a caller can hash its content the same way before
     * a strict check. The 1030 exception thrown inside is caught by the outer catch, so callers
     * always see 1024, with the inner message appended.
     */
    public static SupportedDigestAlgorithm getDigestAlgorithm(byte[] timeStampTokenBytes)
            throws CodedEngineException {
        org.mozilla.jss.pkcs7.ContentInfo  timeStampToken = null;
        SignatureDocument signatureDoc = null;
        try {
            Log.log(MessageManager.getMessage(messageKeys[19]));
            try {
                timeStampToken = ((Envelope2)org.mozilla.jss.asn1.ASN1Util.decode(Envelope2.getTemplate(), timeStampTokenBytes)).getSigner();
            } catch (InvalidBERException e) {
                timeStampToken = (org.mozilla.jss.pkcs7.ContentInfo)org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), timeStampTokenBytes);
            }
           
            SignedData signedData = (SignedData)timeStampToken.getInterpretedContent();
            byte[] zawartoscD = ((OCTET_STRING)signedData.getContentInfo().getInterpretedContent()).toByteArray();
            
            try {
                signatureDoc = (SignatureDocument)org.mozilla.jss.asn1.ASN1Util.decode(SignatureDocument.getTemplate(), zawartoscD);
            } catch (Exception e) {
                throw new CodedEngineException(MessageManager.getMessage(messageKeys[5]), 1030);
            }
        
            Log.log(MessageManager.getMessage(messageKeys[0]));
            return SupportedDigestAlgorithm.fromOid(signatureDoc.getMessageImprint().getHashAlgorithm().a_4());
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[9]) + " " + e.getMessage(), 1024);
        }
    }
    
    /**
     * Any failure, including a missing certificate or undecodable content, is reported as 1024.
     */
    public static TimeStampInfoWrapper readTimeStampInfo(Envelope2 envelope) throws CodedEngineException {
        try {
            SignedData signedData = (SignedData)envelope.getSigner().getInterpretedContent();
            return readTokenInfo(signedData);
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[9]) + " " + e.getMessage(), 1024);
        }
        
    }

    /**
     * No signature or imprint is checked; the fields come straight from the first SignerInfo's
     * certificate and the decoded content. The exceptions are left to the caller.
     */
    public static TimeStampInfoWrapper readTokenInfo(SignedData signedData) throws Exception {
        SignerInfo signerInfo = (SignerInfo)signedData.getSignerInfos().elementAt(0);
        org.mozilla.jss.pkix.cert.Certificate signerCertInfo = SignatureUtils.findSignerInfo(signedData.getCertificates(), signerInfo.getIssuerAndSerialNumber());
        byte[] zawartoscD = ((OCTET_STRING)signedData.getContentInfo().getInterpretedContent()).toByteArray();
        SignatureDocument zawartoscPodpisu = (SignatureDocument)org.mozilla.jss.asn1.ASN1Util.decode(SignatureDocument.getTemplate(), zawartoscD);
       
        TimeStampInfoWrapper result = new TimeStampInfoWrapper();
        result.setCertificate(signerCertInfo);
        result.setTime(zawartoscPodpisu.getGenTime().a_4());
        // Issuer and subject are given as RFC 1485 strings, and the serial number as its decimal
        // string form.
        result.setIssuer(signerCertInfo.getInfo().getIssuer().getRFC1485());
        result.setSubject(signerCertInfo.getInfo().getSubject().getRFC1485());
        result.setSerialNumber(signerCertInfo.getInfo().getSerialNumber().toString());
        
        return result;
    }
    
    /**
     * Tries the opposite order to verifyTimeStampBytes: a bare ContentInfo first, then a full
     * Envelope2. Any exception in the first attempt, even from readTokenInfo, leads to the second;
     * only when both fail is 1024 thrown.
     */
    public static TimeStampInfoWrapper readTimeStampInfoBytes(byte[] timeStampTokenBytes) throws CodedEngineException {
        try {
            org.mozilla.jss.pkcs7.ContentInfo  timeStampToken = (org.mozilla.jss.pkcs7.ContentInfo)org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), timeStampTokenBytes);
            SignedData signedData = (SignedData)timeStampToken.getInterpretedContent();
            return readTokenInfo(signedData);

        } catch (Exception e) {
            try {
                Envelope2 envelope = (Envelope2)org.mozilla.jss.asn1.ASN1Util.decode(Envelope2.getTemplate(), timeStampTokenBytes);
                return readTimeStampInfo(envelope);
            } catch (Exception fx) {
                throw new CodedEngineException(MessageManager.getMessage(messageKeys[9]) + " " + fx.getMessage(), 1024);
            }
        }
    }

    /**
     * requestBytes is compared with the imprint digest in the reply, so it must be the digest that
     * was sent, not the encoded request. A mismatch throws a plain Exception with the message
     * under messageKeys[41].
     */
    public static Envelope2 readTimeStampResponse(byte[] requestBytes, TransportResource responseResource) throws Exception {

            byte[] responseBytes = DataReader.getContentBytes(responseResource);
            Envelope2 envelope = (Envelope2)org.mozilla.jss.asn1.ASN1Util.decode(Envelope2.getTemplate(), responseBytes);
            byte[] digestBytes = envelope.getTokenInfo().getMessageImprint().getHashedMessage().a_4();

            if (ByteUtils.areEqual(requestBytes, digestBytes)) {
            } else {
                throw new Exception(MessageManager.getMessage(messageKeys[41]));
			}
            return envelope;
   }

    /**
     * Same digest check as readTimeStampResponse, but it returns the undecoded reply bytes, ready
     * to store, and uses the message under messageKeys[42] on a mismatch.
     */
    public static byte[] extractTimeStampData(byte[] digest, TransportResource responseResource) throws Exception {

        byte[] responseBytes = DataReader.getContentBytes(responseResource);
        Envelope2 envelope = (Envelope2)org.mozilla.jss.asn1.ASN1Util.decode(Envelope2.getTemplate(), responseBytes);
        byte[] digestResBytes = envelope.getTokenInfo().getMessageImprint().getHashedMessage().a_4();

		if (ByteUtils.areEqual(digest, digestResBytes)) {

            return responseBytes;
        } else {
            throw new Exception(MessageManager.getMessage(messageKeys[42]));
		}
   }

    /**
     * Decodes a stored reply from the path in messageKeys[13] and fills a result wrapper without
     * building a certificate path. Errors are only printed.
     */
    public static void main(String[] args) {
        // No properties or password container are needed, because describeStatus and the parsing
        // below read neither.
        TimeStampingClient client = new TimeStampingClient(null);
        try {
            byte[] data = DataReader.readData(new File(messageKeys[13]));
            Envelope2 firstResponse = (Envelope2)org.mozilla.jss.asn1.ASN1Util.decode(Envelope2.getTemplate(), data);
            Envelope2 envelope = (Envelope2)org.mozilla.jss.asn1.ASN1Util.decode(Envelope2.getTemplate(), data);
            SignedData signedData = (SignedData)envelope.getSigner().getInterpretedContent();
            byte[] zawartoscD = ((OCTET_STRING)signedData.getContentInfo().getInterpretedContent()).toByteArray();
            SignatureDocument zawartoscPodpisu = (SignatureDocument)org.mozilla.jss.asn1.ASN1Util.decode(SignatureDocument.getTemplate(), zawartoscD);
            if (client.describeStatus(envelope.getHeader()).length() > 0) {
                throw new CodedEngineException(MessageManager.getMessage(messageKeys[36]) + " " + client.describeStatus(envelope.getHeader()), 1026);
            }
            TimeStampingResultWrapper wrapper = new TimeStampingResultWrapper();
            wrapper.setTime(zawartoscPodpisu.getGenTime().a_4());
            wrapper.setResult(0);
            SignerInfo signerInfo = (SignerInfo)signedData.getSignerInfos().elementAt(0);
            wrapper.setCertPath((CertificateInfoWrapper[]) null);
            wrapper.setAttributes(ASN1Utils.readSigningCertificateInfo(signerInfo.getAuthenticatedAttributes(), signerInfo));
            wrapper.setSigningCertificate(ASN1Utils.getSignerCertificate(signerInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static {
        // Fills keys in two passes over packed strings. A pass starts with chunk length 23 and
        // salt 7, the other with length 47 and salt 125, and each chunk becomes one interned
        // entry.
        String[] keys = new String[43];
        int count = 0;
        //odkoduj klucze komunikatow
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 23;
        int salt = 7;
        boolean secondPart = false;
        // pos starts at -1 and is incremented at the top of the loop, so each chunk starts one
        // char after the previous one ended, skipping the char that held its length.
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask repeats every seven positions, so index 8 uses the index 1 mask (8 % 7
                // = 1), 28. Each char is XORed with salt ^ mask, so the same mask gives a
                // different key in each pass.
                switch (index % 7) {
                case 0: mask = 126; break;
                case 1: mask = 28; break;
                case 2: mask = 35; break;
                case 3: mask = 58; break;
                case 4: mask = 27; break;
                case 5: mask = 25; break;
                default: mask = 121; break;
                }
                chars[index] = (char) (chars[index] ^ (salt ^ mask));
                index++;
            } while (index < chars.length);
            keys[count++] = new String(chars).intern();
            pos += chunkLength;
            // After a chunk, the char at pos gives the next chunk's length; the pass ends when pos
            // reaches the end of the packed string.
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            // After the second pass the loop stops. Otherwise the state is reset for the second
            // pass: new packed text, first chunk length 47, salt 125 and pos -1.
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = 47;
            salt = 125;
            secondPart = true;
            pos = -1;
        }
        // The field is assigned only after every entry is built, so all methods see the complete
        // table.
        messageKeys = keys;
    }
}
