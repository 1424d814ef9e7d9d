/*
 * Builds time-stamp requests from a digest, optionally wraps them in a signed CMS envelope, sends
 * them through DataReader to the server described by TimeStampingProperties, and decodes and
 * status-checks the reply. The verification side unpacks a token's SignedData and decodes its
 * encapsulated content. It then checks the data digest and the signed-attribute digest, verifies
 * the signer's signature and certificate through a RevocationChecker, and returns the date held in
 * the token. Instance methods share the properties and password fields, so properties must be set
 * before any request is built; the static helpers parse tokens or responses without that state.
 * Message keys, several OIDs and the log prefixes come from the messageKeys table filled by the
 * static initialiser.
 */
package pl.com.galmelix.certificate;

import pl.com.galmelix.timestamp.RevocationChecker;

import pl.com.galmelix.certificate2.CodedEngineException;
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
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn.CertificateChoice;
import pl.com.galmelix.asn.MessageImprint;
import pl.com.galmelix.asn.PkiStatusInfo;
import pl.com.galmelix.asn.RevocationInfoChoice;
import pl.com.galmelix.cert.TbsCertList;
import pl.com.galmelix.asn.TimeStampRequest;
import pl.com.galmelix.asn.TimeStampResponse;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampTokenInfo;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.KeyGenerationException;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.xml.element2.TimeCallback;
import pl.com.galmelix.xml.XmlUtils;

/**
 * Holds one set of time-stamping properties and one password container. Request methods read both
 * on every call, so a setProperties call changes the digest algorithm, policy, signing key and
 * transport settings used by later requests.
 */
public class TimeStampingHelper {

    /**
     * Leaves properties null, so setProperties must run before createRequest or any
     * requestTimeStamp method, all of which dereference it.
     */
    public TimeStampingHelper(PasswordContainer password) {
        passwordContainer = password;
    }

    public TimeStampingProperties getProperties() {
        return properties;
    }

    public void setProperties(TimeStampingProperties properties) {
        this.properties = properties;
    }


    /**
     * Sets both fields, so requests can be built at once.
     */
    public TimeStampingHelper(TimeStampingProperties properties,
            PasswordContainer password) {
        this.properties = properties;
        this.passwordContainer = password;
    }

    /**
     * Hashes the raw data with the configured algorithm through the public provider and builds the
     * request around that digest. Callers therefore pass the data itself, unlike
     * buildTimeStampRequest, which expects a finished digest.
     */
    public byte[] createRequest(byte[] data) throws PasswordException,
            Exception {
        byte[] digestData = properties.getPublicProvider()
                .hashMessage(data, properties.getDigestAlgorithm());
        return buildTimeStampRequest(digestData,
                properties.getDigestAlgorithm());

    }

    /**
     * Returns a DER TimeStampRequest with the message imprint, an optional policy, a nonce and
     * certReq set to true. When authorisation is enabled, the encoded request becomes the content
     * of a SignedData signed with the configured key, and that ContentInfo's encoding is returned
     * instead. The digest must already be computed with alg, which only labels the imprint.
     */
    public byte[] buildTimeStampRequest(byte[] digest,
            SupportedDigestAlgorithm alg) throws PasswordException,
            ProviderException, KeyGenerationException {
        MessageImprint mi = new MessageImprint(new AlgorithmIdentifier(
                alg.getOid()), new OCTET_STRING(digest));

        TimeStampRequest timeStampRequest = new TimeStampRequest(mi);
        // A null or empty policy string leaves reqPolicy absent rather than encoding an empty OID.
        if ((properties.getPolicy() != null)) {
            if (properties.getPolicy().length() > 0) {
                timeStampRequest.setReqPolicy(new OBJECT_IDENTIFIER(
                        properties.getPolicy()));
            }
        }

        // The nonce is a digest of a freshly generated id, so its length follows the configured
        // digest algorithm, not alg.
        byte[] nonce = properties.getPublicProvider().hashMessage(XmlUtils
                .generateId().getBytes(), properties.getDigestAlgorithm());
        // A first byte with the high bit set would make the two's-complement INTEGER negative.
        // Replacing it with 0x10 keeps the nonce positive: a leading 0xA3 (-93) becomes 0x10 while
        // the remaining bytes stay as hashed.
        if (nonce[0] < 0)
            nonce[0] = 0x10;
        timeStampRequest.setNonce(new INTEGER(nonce));

        timeStampRequest.setCertReq(new BOOLEAN(true));
        byte[] requestEncoded = ASN1Util.encode(timeStampRequest);

        // In this branch the requester signs the request, and the encoded request bytes themselves
        // become the SignedData content.
        if (properties.isAuthorisation()) {
            ContentInfo timestampToken = new ContentInfo(requestEncoded);

            /* build CertSet */
            SET certSet = new SET();
            // The certificate set carries only the signer's own certificate, not a chain.
            certSet.addElement(properties.getKeyCertInfo().getCertDecoded());

            /* build DigestAlgorithms */

            AlgorithmIdentifier dAlg = new AlgorithmIdentifier(properties
                    .getDigestAlgorithm().getOid(), new NULL());
            SET digestSet = new SET();
            digestSet.addElement(dAlg);

            // mh is the digest of the encoded request and becomes the value of the second signed
            // attribute below.
            byte[] mh = properties.getPublicProvider().hashMessage(
                    requestEncoded, properties.getDigestAlgorithm());

            /* build SignerInfo*/

            // signed attributes
            SET signedAttSet = new SET();
            SET contTypeSet = new SET();
            // The first signed attribute has an OID from the table as its type and another table
            // OID as its single value.
            contTypeSet.addElement(new OBJECT_IDENTIFIER(messageKeys[45]));
            Attribute as = new Attribute(new OBJECT_IDENTIFIER(messageKeys[13]), contTypeSet);
            signedAttSet.addElement(as);

            // digest of the encoded request
            SET digestSet2 = new SET();
            digestSet2.addElement(new OCTET_STRING(mh));
            as = new Attribute(new OBJECT_IDENTIFIER(messageKeys[20]),
                    digestSet2);
            signedAttSet.addElement(as);

            // The attribute SET is encoded on its own and hashed, and that hash is what the
            // private provider signs. The same SET object is later placed under tag 0 inside the
            // SignerInfo, so both encodings must agree.
            ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
            try {
                signedAttSet.encode(baos2);
            } catch (IOException e) {
                e.printStackTrace();
            }

            byte[] toma = baos2.toByteArray();
            byte[] dOfSignedAtts = properties.getPublicProvider().hashMessage(toma,
                    properties.getDigestAlgorithm());
            // signData receives the hash of the attribute encoding, the digest algorithm, the key
            // and certificate info, and the password container held by this helper.
            byte[] signedAtts = properties.getKeyCertInfo().getPrivateProvider()
                    .signData(dOfSignedAtts,
                            properties.getDigestAlgorithm(),
                            properties.getKeyCertInfo(),
                            passwordContainer);


            org.mozilla.jss.pkix.cert.Certificate holder = properties.getKeyCertInfo().getCertDecoded();
            // The SignerInfo is assembled by hand as a SEQUENCE in field order: version 1, issuer
            // and serial of the signing certificate, digest algorithm, signed attributes under
            // context tag 0, a signature algorithm OID from the table with NULL parameters, and
            // finally the signature bytes.
            SEQUENCE signerInfo = new SEQUENCE();
            signerInfo.addElement(new INTEGER(1L));
            signerInfo.addElement(
                    new IssuerAndSerialNumber(holder.getInfo().getIssuer(),
                            holder.getInfo().getSerialNumber()));
            signerInfo.addElement(dAlg);
            signerInfo.addElement(new Tag(0L),
                    signedAttSet);

            signerInfo.addElement(new AlgorithmIdentifier(
                    new OBJECT_IDENTIFIER(messageKeys[6]), new NULL()));


            signerInfo.addElement(new OCTET_STRING(signedAtts));

            // End of 'SIGNER INFO'

            SET signerInfoSet = new SET();
            signerInfoSet.addElement(signerInfo);

            // The SignedData has one digest algorithm, one certificate, one signer and no CRLs.
            SignedData signedData = new SignedData(digestSet, timestampToken,
                    certSet, null, signerInfoSet);

            ContentInfo ts = new ContentInfo(signedData);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            try {
                ts.encode(baos);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // requestEncoded is replaced here, so the caller receives the signed envelope instead
            // of the bare request.
            requestEncoded = baos.toByteArray();
        }

        return requestEncoded;
    }


    /**
     * Returns an empty string for status values of 1 or below, which each caller treats as
     * success. Otherwise it builds text from the lowest set failure bit and the joined status
     * strings. A status above 1 whose lowest fail bit is not one of the listed positions, and
     * which carries no status strings, also yields an empty string.
     */
    public String describeStatus(PkiStatusInfo statusInfo) {
        String logMessage = "";
        if (statusInfo.getStatus()
                .intValue() <= 1)
            return logMessage;

        if (statusInfo.getFailInfo() != null) {
            BIT_STRING failInfo = statusInfo.getFailInfo();
            // Only the lowest set bit is used. Positions outside the eight cases add no text, and
            // neither does a bit string with no set bit, where nextSetBit returns -1.
            switch (failInfo.toBitSet()
                    .nextSetBit(0)) {
                case 0:
                    logMessage += MessageManager.getMessage(messageKeys[15]);
                    break;
                case 5:
                    logMessage += MessageManager.getMessage(messageKeys[21]);
                    break;
                case 2:
                    logMessage += MessageManager.getMessage(messageKeys[8]);
                    break;
                case 14:
                    logMessage += MessageManager.getMessage(messageKeys[3]);
                    break;
                case 15:
                    logMessage += MessageManager.getMessage(messageKeys[17]);
                    break;
                case 25:
                    logMessage += MessageManager.getMessage(messageKeys[29]);
                    break;
                case 17:
                    logMessage += MessageManager.getMessage(messageKeys[12]);
                    break;
                case 16:
                    logMessage += MessageManager.getMessage(messageKeys[27]);
                    break;
                default:
                    break;
            }
        }

        String statusString = "";
        // Status strings are concatenated with a newline between neighbours, so "a" and "b" give
        // "a\nb". An empty string adds no text but still gets its separator.
        for (int i = 0; i < statusInfo.getStatusString()
                .size(); i++) {
            UTF8String statusFormated = (UTF8String) statusInfo.getStatusString().elementAt(i);
            int statLen = statusFormated.toString().length();
            if (statLen > 0) {
                statusString += statusFormated.toString();
            }
            if ((i + 1) < statusInfo.getStatusString().size())
                statusString += "\n";
        }
        // Text is added only when the joined strings are non-empty; they are the single argument
        // of the table message format.
        if (statusString.length() > 0) {
            logMessage += "" + MessageFormat
                    .format(MessageManager.getMessage(messageKeys[7]),
                            statusString) + "";
        }

        return logMessage;
    }

    /**
     * Builds the request from a precomputed digest, sends it, decodes the response and returns its
     * token, turning failures into CodedEngineException codes. Provider errors keep their own
     * code, transport errors become 1025, an undecodable reply 1024 and a rejected status 1026.
     */
    public ContentInfo requestTimeStamp(
            byte[] digerst, SupportedDigestAlgorithm algorithm)
            throws CodedEngineException {
        LogDispatcher.log(MessageManager.getMessage(messageKeys[44]));
        byte[] timeStampResponse = null;
        byte[] request = null;
        try {
            request = buildTimeStampRequest(digerst, algorithm);
        } catch (PasswordException e1) {
            throw new CodedEngineException(e1.getMessage(),
                    e1.getCode());
        } catch (KeyGenerationException e2) {
            throw new CodedEngineException(e2.getMessage(),
                    e2.getCode());
        } catch (ProviderException e3) {
            throw new CodedEngineException(e3.getMessage(),
                    e3.getCode());
        }

        try {
            timeStampResponse = DataReader.sendRequest(properties, request);
        } catch (Exception e3) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[23]) + " "
                    + e3.getMessage(), 1025);
        }
        TimeStampResponse tsResponse = null;
        try {
            tsResponse = (TimeStampResponse) ASN1Util.decode(
                    TimeStampResponse.getTemplate(), timeStampResponse);
        } catch (Exception e) {
            // Both raw byte arrays are logged in Base64 before the exception is thrown, so an
            // unparsable reply can be inspected.
            logData(request, timeStampResponse);
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[10]),
                    1024);
        }
        // An empty status means success; non-empty text means rejection, and describeStatus is
        // called again to build the exception message.
        String status = describeStatus(tsResponse.getStatus());

        if (status.length() > 0)
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[41]) + " "
                    + describeStatus(tsResponse.getStatus()),
                    1026);

        LogDispatcher.log((status.length() > 0) ? status
                : MessageManager.getMessage(messageKeys[1]));
        return tsResponse.getTimeStampToken();
    }


    /**
     * Follows the same flow as requestTimeStamp, but message goes straight to
     * buildTimeStampRequest, so it must already be a digest made with algorithm. On success it
     * also fills resultWrapper, when one is given, with the token time, result 0, the signer's
     * certificate path built against localStore, the encoded signed attributes and the signing
     * certificate.
     */
    public ContentInfo requestTimeStampAndFillResult(
            byte[] message, SupportedDigestAlgorithm algorithm,
            TimeStampingResultWrapper resultWrapper, LocalStore localStore,
            CertificateInfoWrapperFactory wrapperFactory)
            throws PasswordException, ProviderException, CodedEngineException,
            KeyGenerationException {
        LogDispatcher.log(MessageManager.getMessage(messageKeys[44]));
        byte[] request = buildTimeStampRequest(message, algorithm);

        byte[] timeStampResponse = null;
        // A malformed URL maps to code 1027 and other transport errors to 1025. Any other
        // exception is only printed and leaves the response null for the decode step.
        try {
            timeStampResponse = DataReader.sendRequest(properties, request);
        } catch (TransportException e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[23]) + " "
                    + e.getMessage(), 1025);
        } catch (MalformedURLException ex) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[35]) + " "
                    + ex.getMessage(),
                    1027);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        TimeStampResponse tsResponse = null;
        try {
            tsResponse = (TimeStampResponse) ASN1Util.decode(
                    TimeStampResponse.getTemplate(), timeStampResponse);
        } catch (Exception e) {
            logData(request, timeStampResponse);
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[10]),
                    1024);
        }

        String status = describeStatus(tsResponse.getStatus());
        if (status.length() > 0) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[41]) + " "
                    + describeStatus(tsResponse.getStatus()),
                    1026);
        }

        try {
            // A null resultWrapper skips extraction; any failure while filling the wrapper becomes
            // code 2999.
            if (resultWrapper != null) {
                SignedData sq = tsResponse.getSignedData();
                resultWrapper.setTime(TimeStampResponse
                        .parseTstInfo(sq).getGenTime().toDate());
                resultWrapper.setResult(0);
                // Only the first SignerInfo is read, and its signing certificate is looked up
                // twice: once for the path and once for the wrapper.
                SignerInfo signer = (SignerInfo) sq.getSignerInfos()
                        .elementAt(0);
                resultWrapper.setCertPath(
                        ASN1Utils.buildCertPath(ASN1Utils.getSigningCertificate(signer),
                                localStore, wrapperFactory));
                resultWrapper.setAttributes(
                        ASN1Utils.encodeAttributes(signer.getAuthenticatedAttributes(), signer));
                resultWrapper.setSigningCertificate(ASN1Utils
                        .getSigningCertificate(signer));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new CodedEngineException(ex.getMessage(), 2999);
        }
        LogDispatcher.log(MessageManager.getMessage(messageKeys[1]));

        return tsResponse.getTimeStampToken();

    }

    /**
     * Works like requestTimeStamp, but after decoding it also reads the token's encapsulated
     * content and hands its date to the callback as UTC text. The callback is invoked before the
     * status check, and a transport failure here uses code 1026 rather than 1025. Any failure
     * while decoding or reading the token is reported as 1024, with the request and response
     * logged.
     */
    public ContentInfo requestTimeStampWithCallback(
            byte[] digerst, SupportedDigestAlgorithm algorithm, TimeCallback callback)
            throws CodedEngineException, KeyGenerationException {

        LogDispatcher.log(MessageManager.getMessage(messageKeys[50]));
        byte[] timeStampResponse = null;
        byte[] request = null;
        try {
            request = buildTimeStampRequest(digerst, algorithm);
        } catch (PasswordException e1) {
            throw new CodedEngineException(e1.getMessage(),
                    e1.getCode());
        } catch (ProviderException e2) {
            throw new CodedEngineException(e2.getMessage(),
                    e2.getCode());
        }

        TimeStampResponse tsResponse = null;
        try {
            timeStampResponse = DataReader.sendRequest(properties, request);
        } catch (Exception e3) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[37]) + " "
                    + e3.getMessage(), 1026);
        }
        try {
            tsResponse = (TimeStampResponse) ASN1Util.decode(
                    TimeStampResponse.getTemplate(), timeStampResponse);

            ContentInfo tt = tsResponse.getTimeStampToken();
            SignedData res = (SignedData) tt.getInterpretedContent();
            OCTET_STRING octet = (OCTET_STRING) res.getContentInfo()
                    .getInterpretedContent();
            byte[] ins = octet.toByteArray();
            TbsCertList tst = null;
            tst = (TbsCertList) ASN1Util.decode(
                    TbsCertList.getDecoder(), ins);
            callback.setTime(DateUtils.formatUtc(tst.getIssuer().toDate()));
        } catch (Exception e) {
            logData(request, timeStampResponse);
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[16]),
                    1024);
        }

        String status = describeStatus(tsResponse.getStatus());

        if (status.length() > 0)
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[41]) + " "
                    + describeStatus(tsResponse.getStatus()),
                    1026);

        LogDispatcher.log((status.length() > 0) ? status :
                MessageManager.getMessage(messageKeys[39]));
        return tsResponse.getTimeStampToken();

    }

    /**
     * Checks one token and returns its decoded content, in this order: the imprint against data,
     * the signed digest attribute against the content, the signature against the signer
     * certificate, then that certificate at the token's date. Only the first SignerInfo is
     * examined. When lenient is true, data is treated as a ready digest and compared without
     * hashing.
     */
    private TbsCertList verifyToken(
            SignedData signedDataSequence,
            RevocationChecker verificationContext,
            byte[] data, LocalStore localStore, boolean lenient)
            throws SignatureVerificationException, CodedEngineException,
            InvalidBERException, ProviderException {

        LogDispatcher.log(MessageManager.getMessage(messageKeys[26]));
        SET signerInfos = signedDataSequence.getSignerInfos();
        SignerInfo signerInfo = (SignerInfo) signerInfos.elementAt(0);

        // digestAlgorithm comes from the SignerInfo and is used for the signed-attribute digest.
        // tstHashAlgo comes from the decoded content and is used for the data imprint, and the two
        // may differ.
        SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm
                .fromOid(signerInfo.getDigestAlgorithmIdentifer().getOID());

        SupportedSignatureAlgorithm algorithm = SupportedSignatureAlgorithm.fromAlgorithm
                (signerInfo.getDigestEncryptionAlgorithmIdentifier(), digestAlgorithm);

        OCTET_STRING content = (OCTET_STRING) signedDataSequence.getContentInfo()
                .getInterpretedContent();
        byte[] octets = content.toByteArray();
        TbsCertList tstInfo = null;
        try {
            tstInfo = (TbsCertList) ASN1Util.decode(
                    TbsCertList.getDecoder(), octets);
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[19]),
                    1030);
        }

        // The imprint bytes are read through getSignatureAlgorithm().getValue() of the decoded
        // content; content that fails to decode has already been reported as 1030.
        byte[] messageDigest = tstInfo.getSignatureAlgorithm().getValue().toByteArray();

        SupportedDigestAlgorithm tstHashAlgo =
                SupportedDigestAlgorithm.fromOid(tstInfo
                        .getSignatureAlgorithm().getName().getOID());

        byte[] dataToVerify;
        // Strict mode hashes data with the token's own imprint algorithm, so strict callers pass
        // the original data. Lenient callers pass a digest, and one made with another algorithm
        // fails the comparison with 1028.
        if (lenient) {
            dataToVerify = data;
        } else {
            dataToVerify = verificationContext.getCryptoProvider().hashMessage(data, tstHashAlgo);
        }

        if (!ByteUtils.areEqual(messageDigest, dataToVerify))
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[28]),
                    1028);

        SET signedAttrs = signerInfo.getAuthenticatedAttributes();
        boolean digestMatched = false;
        // The loop takes the first attribute whose type equals the table OID, re-encodes its first
        // value and decodes it as an OCTET STRING, then compares it with the digest of the
        // encapsulated content. A match breaks out and a mismatch throws 1028 at once. If the
        // attribute set is missing or has no attribute of that type, digestMatched stays false,
        // which also throws 1028.
        if (signedAttrs != null) {
            int size = signedAttrs.size();
            OBJECT_IDENTIFIER st = new OBJECT_IDENTIFIER(messageKeys[46]);
            for (int i = 0; i < size; i++) {
                Attribute stInfo = (Attribute) signedAttrs
                        .elementAt(i);
                if (stInfo.getType().equals(st)) {
                    OCTET_STRING replyAlgorithm = null;
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        stInfo.getValues().elementAt(0).encode(baos);
                        baos.close();
                        replyAlgorithm = (OCTET_STRING) ASN1Util
                                .decode(OCTET_STRING.getTemplate(), baos.toByteArray());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // the attribute holds the digest of the encapsulated TSTInfo
                    byte[] calculatedDigest = verificationContext
                            .getCryptoProvider()
                            .hashMessage(octets, digestAlgorithm);
                    if (ByteUtils.areEqual(calculatedDigest,
                            replyAlgorithm.toByteArray())) {
                        digestMatched = true;
                        break;
                    }
                    throw new CodedEngineException(MessageManager.getMessage(messageKeys[22]),
                            1028);
                }
            }
        }
        if (!digestMatched)
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[22]),
                    1028);

        SET certs = signedDataSequence.getCertificates();
        //begin extract tsa request certificates
        List certChains =
                new ArrayList<>();
        List crlCace =
                new ArrayList<>();
        List tspCerts = new ArrayList<>();

        // Only certificate choices of type 0 are collected for the local store, CRLs are gathered
        // where present, and certChains stays empty.
        for (int i = 0; i < certs.size(); i++) {

            CertificateChoice qCert = (CertificateChoice) certs.elementAt(i);
            if (qCert.getType() == 0) {
                tspCerts.add(qCert.getCertificate());
            }
        }
        if (signedDataSequence.getCrls() != null) {
            for (int i = 0; i < signedDataSequence.getCrls().size(); i++) {
                RevocationInfoChoice extension = (RevocationInfoChoice) signedDataSequence
                        .getCrls().elementAt(i);
                if (extension.getCrl() != null) {
                    crlCace.add(extension.getCrl());
                }
            }
        }


        // The signer certificate is matched by issuer and serial and removed from the list, so
        // only the other certificates carried in the token are stored.
        org.mozilla.jss.pkix.cert.Certificate interestingEntity = CertificateHelper
                .findMatchingEntry(certs, signerInfo.getIssuerAndSerialNumber());
        tspCerts.remove(interestingEntity);
        try {
            localStore.add(LocalStore.prepareCertLocalStore
                    (tspCerts, certChains, crlCace, new PublicProvider()));
        } catch (Exception err) {
            // storing the certificates locally is optional
        }
        byte[] sig = signerInfo.getEncryptedDigest();
        // The signature is first checked over the DER encoding of the signed attributes. If that
        // fails and attributes exist, the encoding below is tried as a second attempt.
        boolean verifSuccessful = verificationContext.getCryptoProvider()
                .verifySignature(ASN1Util.encode(signedAttrs),
                        sig, algorithm, interestingEntity);
        if (!verifSuccessful) {
            ByteArrayOutputStream bufferStream = null;
            if (signedAttrs != null) {
                // retry with the attributes encoded under their own tag
                bufferStream = new ByteArrayOutputStream();
                try {
                    signedAttrs.encode(signedAttrs.getTag(),
                            bufferStream);
                } catch (Exception e) {
                }
                byte[] content2 = bufferStream.toByteArray();
                verifSuccessful = verificationContext.getCryptoProvider().verifySignature(content2, sig, algorithm, interestingEntity);
            }

        }

        // Code 1029 is raised only when both encodings fail to verify.
        if (!verifSuccessful)
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[14]),
                    1029);


        // The verification date must be set before verifyCertificate runs, so the signer
        // certificate is checked against localStore at the time recorded in the token rather than
        // the current time.
        verificationContext.setVerificationDate(tstInfo.getIssuer().toDate());
        verificationContext.verifyCertificate(interestingEntity, false, 4,
                localStore);
        LogDispatcher.log(MessageManager.getMessage(messageKeys[9]));
        return tstInfo;

    }

    /**
     * Strict verification, in which data is hashed with the token's imprint algorithm before
     * comparison. A token whose content is not SignedData is reported as 1024; later failures keep
     * the codes thrown by verifyToken.
     */
    public Date verifyTimeStamp(ContentInfo token, byte[] data,
            RevocationChecker verificationContext, LocalStore localStore)
            throws ProviderException, CodedEngineException,
            SignatureVerificationException, InvalidBERException {
        TbsCertList tstInfo = null;
        SignedData signedDataSequence = null;
        try {
            LogDispatcher.log(MessageManager.getMessage(messageKeys[24]));
            signedDataSequence = (SignedData) token.getInterpretedContent();
            LogDispatcher.log(MessageManager.getMessage(messageKeys[49]));
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[38]) + " "
                    + e.getMessage(),
                    1024);
        }

        tstInfo = verifyToken(signedDataSequence, verificationContext, data,
                localStore, false);

        return tstInfo.getIssuer().toDate();
    }

    /**
     * Decodes the token's encapsulated content and returns its date without any digest, signature
     * or certificate check. Every failure, including a token whose content is not SignedData,
     * becomes code 1030.
     */
    public static Date extractTime(ContentInfo token)
            throws CodedEngineException {

        try {
            SignedData signedDataSequence = (SignedData) token.getInterpretedContent();
            OCTET_STRING content =
                    (OCTET_STRING) signedDataSequence.getContentInfo().getInterpretedContent();
            byte[] octets = content.toByteArray();
            TbsCertList tstInfo = null;
            tstInfo = (TbsCertList) ASN1Util.decode(
                    TbsCertList.getDecoder(), octets);
            return tstInfo.getIssuer().toDate();
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[19]),
                    1030);
        }

    }

    /**
     * Same as verifyTimeStamp, except that data must already be the digest of the stamped bytes,
     * made with the token's imprint algorithm, because verifyToken compares it without hashing.
     */
    public Date verifyTimeStampLenient(ContentInfo token, byte[] data,
            RevocationChecker verificationContext, LocalStore localStore)
            throws ProviderException, CodedEngineException,
            SignatureVerificationException, InvalidBERException {
        TbsCertList tstInfo = null;
        SignedData signedDataSequence = null;
        try {
            LogDispatcher.log(MessageManager.getMessage(messageKeys[2]));
            signedDataSequence = (SignedData) token.getInterpretedContent();
            LogDispatcher.log(MessageManager.getMessage(messageKeys[49]));
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[38]) + " "
                    + e.getMessage(),
                    1024);
        }

        tstInfo = verifyToken(signedDataSequence, verificationContext, data,
                localStore, true);

        return tstInfo.getIssuer().toDate();
    }

    /**
     * Accepts either a full TimeStampResponse or a bare token. Only an InvalidBERException from
     * the response decode triggers the ContentInfo fallback, and if both decodes fail the error is
     * reported as 1024 before strict verification runs.
     */
    public Date verifyResponseTime(byte[] response, byte[] data,
            RevocationChecker verificationContext, LocalStore localStore)
            throws ProviderException, CodedEngineException,
            SignatureVerificationException, InvalidBERException {

        ContentInfo timestampToken = null;
        try {
            LogDispatcher.log(MessageManager.getMessage(messageKeys[48]));
            try {
                timestampToken = ((TimeStampResponse) ASN1Util.decode(
                        TimeStampResponse.getTemplate(), response)).getTimeStampToken();
            } catch (InvalidBERException invalidBERException) {
                timestampToken = (ContentInfo) ASN1Util.decode(
                        ContentInfo.getTemplate(), response);
            }
            LogDispatcher.log(MessageManager.getMessage(messageKeys[31]));
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[38]) + " "
                    + e.getMessage(),
                    1024);
        }
        return verifyTimeStamp(timestampToken, data, verificationContext,
                localStore);
    }

    /**
     * Lenient counterpart of verifyResponseTime, with the same two decode attempts; data must be a
     * digest.
     */
    public Date verifyResponseTimeLenient(byte[] response, byte[] data,
            RevocationChecker verificationContext, LocalStore localStore)
            throws ProviderException, CodedEngineException,
            SignatureVerificationException, InvalidBERException {

        ContentInfo timestampToken = null;
        try {
            LogDispatcher.log(MessageManager.getMessage(messageKeys[11]));
            try {
                timestampToken = ((TimeStampResponse) ASN1Util.decode(
                        TimeStampResponse.getTemplate(), response)).getTimeStampToken();
            } catch (InvalidBERException invalidBERException) {
                timestampToken = (ContentInfo) ASN1Util.decode(
                        ContentInfo.getTemplate(), response);
            }
            LogDispatcher.log(MessageManager.getMessage(messageKeys[33]));
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[38]) + " "
                    + e.getMessage(),
                    1024);
        }
        return verifyTimeStampLenient(timestampToken, data, verificationContext,
                localStore);
    }

    /**
     * Returns the imprint digest algorithm named in the token content, accepting a response or a
     * bare token as verifyResponseTime does. The inner 1030 exception is caught by the outer
     * handler, so every failure reaches the caller as 1024 with the inner message appended.
     */
    public static SupportedDigestAlgorithm extractDigestAlgorithm(byte[] response)
            throws CodedEngineException {
        ContentInfo timestampToken = null;
        SignedData signedData = null;
        TbsCertList tstInfo = null;
        try {
            LogDispatcher.log(MessageManager.getMessage(messageKeys[48]));
            try {
                timestampToken = ((TimeStampResponse) ASN1Util.decode(
                        TimeStampResponse.getTemplate(), response)).getTimeStampToken();
            } catch (InvalidBERException invalidBERException) {
                timestampToken = (ContentInfo) ASN1Util.decode(
                        ContentInfo.getTemplate(), response);
            }
            signedData = (SignedData) timestampToken.getInterpretedContent();
            OCTET_STRING encapsulatedContentValue =
                    (OCTET_STRING) signedData.getContentInfo().getInterpretedContent();
            byte[] timestampTokenInfoBytes = encapsulatedContentValue.toByteArray();
            try {
                tstInfo = (TbsCertList) ASN1Util.decode(
                        TbsCertList.getDecoder(), timestampTokenInfoBytes);
            } catch (Exception e) {
                throw new CodedEngineException(MessageManager.getMessage(messageKeys[34]),
                        1030);
            }
            LogDispatcher.log(MessageManager.getMessage(messageKeys[31]));
            return SupportedDigestAlgorithm.fromOid(tstInfo
                    .getSignatureAlgorithm().getName().getOID());
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[38]) + " "
                    + e.getMessage(),
                    1024);
        }
    }

    /**
     * Casts the value returned by the token's d() to SignedData and summarises it; any failure
     * becomes 1024 with the cause's message appended.
     */
    public static TimeStampTokenInfo toResultWrapper(
            TimeStampResponse response) throws CodedEngineException {
        try {
            SignedData sq =
                    (SignedData) response.getTimeStampToken()
                            .d();
            return toResultWrapperFromToken(sq);
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[40]) + " "
                    + e.getMessage(),
                    1024);
        }
    }

    /**
     * Reads only the first SignerInfo and finds its certificate among the embedded certificates by
     * issuer and serial. It copies that certificate's issuer and subject in RFC 1485 form, its
     * serial number and the token date into a new TimeStampTokenInfo. Errors propagate unwrapped.
     */
    public static TimeStampTokenInfo toResultWrapperFromToken(
            SignedData signedData) throws Exception {
        SignerInfo signerInfo = (SignerInfo) signedData
                .getSignerInfos().elementAt(0);

        org.mozilla.jss.pkix.cert.Certificate tsaCertEntry =
                CertificateHelper.findMatchingEntry(signedData.getCertificates(),
                        signerInfo.getIssuerAndSerialNumber());

        OCTET_STRING encapsulatedContentValue =
                (OCTET_STRING) signedData.getContentInfo().getInterpretedContent();

        byte[] timestampTokenInfoBytes = encapsulatedContentValue.toByteArray();
        TbsCertList tstInfo = null;
        tstInfo = (TbsCertList) ASN1Util.decode(
                TbsCertList.getDecoder(), timestampTokenInfoBytes);

        TimeStampTokenInfo resultWrapper =
                new TimeStampTokenInfo();
        resultWrapper.setCertificate(tsaCertEntry);
        resultWrapper.setTime(tstInfo.getIssuer().toDate());
        resultWrapper.setIssuer(tsaCertEntry.getInfo().getIssuer().getRFC1485());
        resultWrapper.setSubject(tsaCertEntry.getInfo().getSubject().getRFC1485());
        resultWrapper.setSerialNumber(tsaCertEntry.getInfo().getSerialNumber()
                .toString());
        return resultWrapper;
    }

    /**
     * Tries the bytes as a bare token first and falls back to a full TimeStampResponse. The first
     * error is discarded, so the 1024 message carries only the second attempt's error text.
     */
    public static TimeStampTokenInfo parseResultWrapper(byte[] encoded)
            throws CodedEngineException {
        ContentInfo timestampToken = null;

        try {
            timestampToken = (ContentInfo) ASN1Util.decode(
                    ContentInfo.getTemplate(), encoded);
            SignedData sq = (SignedData) timestampToken
                    .getInterpretedContent();
            return toResultWrapperFromToken(sq);
        } catch (Exception e1) {
            try {
                TimeStampResponse response = (TimeStampResponse) ASN1Util.decode(
                        TimeStampResponse.getTemplate(), encoded);
                return toResultWrapper(response);
            } catch (Exception e2) {
                throw new CodedEngineException(MessageManager.getMessage(messageKeys[38]) + " "
                        + e2.getMessage(),
                        1024);
            }
        }
    }

    /**
     * Reads the response from source, decodes it, and returns it only when data equals the
     * imprint's hashed message, so data must be the digest rather than the original bytes. Read
     * and decode errors propagate directly, and the mismatch exception passes through
     * wrapException unchanged.
     */
    public static TimeStampResponse parseResponse(byte[] data, TransportResource source)
            throws Exception {

        byte[] timeStampResponse = DataReader.readSource(source);
        TimeStampResponse response = null;
        response = (TimeStampResponse) ASN1Util.decode(
                TimeStampResponse.getTemplate(), timeStampResponse);
        byte[] digest = response.getTstInfo()
                .getMessageImprint()
                .getHashedMessage()
                .toByteArray();
        try {
            if (!ByteUtils.areEqual(data, digest)) {
                throw new Exception(MessageManager.getMessage(messageKeys[4]));
            }
            return response;
        } catch (Exception ex) {
            throw wrapException(ex);
        }
    }

    /**
     * Performs the same check as parseResponse, but returns the raw response bytes as read instead
     * of the decoded object.
     */
    public static byte[] readVerifiedData(byte[] data, TransportResource source)
            throws Exception {
        byte[] timeStampResponse = DataReader.readSource(source);
        TimeStampResponse response = null;
        response = (TimeStampResponse) ASN1Util.decode(
                TimeStampResponse.getTemplate(), timeStampResponse);
        byte[] digest = response.getTstInfo()
                .getMessageImprint()
                .getHashedMessage()
                .toByteArray();
        try {
            if (!ByteUtils.areEqual(data, digest)) {
                throw new Exception(MessageManager.getMessage(messageKeys[43]));
            }
            return timeStampResponse;
        } catch (Exception ex) {
            throw wrapException(ex);
        }

    }

    /**
     * Writes each non-null array in Base64 twice: once to standard output with the current thread
     * and time, and once to LogDispatcher. The prefixes for both come from the table.
     */
    private void logData(byte[] request, byte[] response) {
        String certPathString = null;
        if (request != null) {
            certPathString = Base64.getEncoder()
                    .encodeToString(request);
            System.out.println(messageKeys[42] +
                    Thread.currentThread() + " " + new Date()
                    + messageKeys[25] + certPathString);
            LogDispatcher.log(messageKeys[47] + certPathString);
        }
        if (response != null) {
            String base64Cl = Base64.getEncoder()
                    .encodeToString(response);
            System.out.println(messageKeys[18] +
                    Thread.currentThread() + " " + new Date() +
                    messageKeys[30] + base64Cl);
            LogDispatcher.log(messageKeys[5] + base64Cl);
        }
    }

    /**
     * Returns ex itself, so callers rethrow the very same exception object.
     */
    private static Exception wrapException(Exception ex) {
        return ex;
    }

    /**
     * Passed to the private provider only when an authorised request is signed; main builds a
     * helper with null here.
     */
    private PasswordContainer passwordContainer = null;
    /**
     * Supplies the public provider, digest algorithm, policy, authorisation flag and signing key,
     * and is passed whole to DataReader.sendRequest.
     */
    private TimeStampingProperties properties;

    /**
     * Decodes a response stored in the file named by a table entry, checks its status and fills a
     * TimeStampingResultWrapper without a certificate path. The same bytes are decoded twice and
     * only the second result is used. The wrapper is then discarded, and any exception is printed.
     */
    public static void main(String[] args) {
        TimeStampingHelper helper = new TimeStampingHelper(null);
        try {
            String[] messages = TimeStampingHelper.messageKeys;
            File file = new File(messages[36]);
            byte[] block = DataReader.readData(file);
            byte[] dataToTimeStamp = block;
            TimeStampResponse response = (TimeStampResponse) ASN1Util.decode
                    (TimeStampResponse.getTemplate(), dataToTimeStamp);
            byte[] x = dataToTimeStamp;
            TimeStampResponse response2 = (TimeStampResponse) ASN1Util.decode(
                    TimeStampResponse.getTemplate(), x);

            // The token content is read through d(), as in toResultWrapper, and its encapsulated
            // bytes are decoded to obtain the date.
            SignedData signedData = (SignedData) response2.getTimeStampToken()
                    .d();
            OCTET_STRING encapsulatedContentValue =
                    (OCTET_STRING) signedData.getContentInfo().getInterpretedContent();
            byte[] timestampTokenInfoBytes = encapsulatedContentValue.toByteArray();
            TbsCertList tstInfo = (TbsCertList) ASN1Util.decode(
                    TbsCertList.getDecoder(), timestampTokenInfoBytes);
            try {
                if (helper.describeStatus(response2.getStatus()).length() > 0)
                    throw new CodedEngineException(MessageManager.getMessage(messages[41]) + " "
                            + helper.describeStatus(response2.getStatus()),
                            1026);
            } catch (Exception ex) {
                throw wrapException(ex);
            }
            TimeStampingResultWrapper resultWrapper = new TimeStampingResultWrapper();
            resultWrapper.setTime(tstInfo.getIssuer().toDate());
            resultWrapper.setResult(0);
            SignerInfo signer = (SignerInfo) signedData.getSignerInfos()
                    .elementAt(0);
            resultWrapper.setCertPath(null);
            resultWrapper.setAttributes(ASN1Utils.encodeAttributes(signer.getAuthenticatedAttributes(), signer));
            resultWrapper.setSigningCertificate(ASN1Utils
                    .getSigningCertificate(signer));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Filled once by the static initialiser. The class reads indices up to 50, and each index
     * always serves as the same message key, OID or log prefix.
     */
    private static final String[] messageKeys;

    static {
        // two encoded blocks, each a run of length-prefixed chunks xored with its own key
        String[] keys = new String[51];
        // count runs across both blocks, so the second block's strings continue after the first
        // block's in keys.
        int count = 0;
        String[] blocks = { "", "" };
        // Only each block's first chunk length is given here; later lengths are read from the data
        // itself.
        char[] firstLengths = { '\u001a', '\u001d' };
        int[] blockKeys = { 71, 9 };
        int[] mask = { 57, 25, 97, 46, 70, 22, 72 };
        for (int block = 0; block < blocks.length; block++) {
            String data = blocks[block];
            int chunkLength = firstLengths[block];
            // Starting at -1 makes the increment at the top of the loop land on 0 for the first
            // chunk, and later step past the length character that precedes each chunk.
            int position = -1;
            while (true) {
                position++;
                char[] chars = data.substring(position, position + chunkLength).toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    // The per-character key combines the block key with a seven-entry mask
                    // selected by the character's index within its chunk, so the mask restarts at
                    // every chunk.
                    chars[index] = (char) (chars[index] ^ (blockKeys[block] ^ mask[index % 7]));
                }
                // Interning lets equal strings share one instance.
                keys[count++] = new String(chars).intern();
                position += chunkLength;
                // A chunk ending at or past the end of the data closes the block; otherwise the
                // character right after it gives the next chunk's length as its numeric value.
                if (position >= data.length()) {
                    break;
                }
                chunkLength = data.charAt(position);
            }
        }
        // The final field is assigned only after both blocks are processed, so readers never see a
        // partly filled array through it.
        messageKeys = keys;
    }
}
