/*
 * Builds time-stamp requests, sends them to the configured host, and reads and checks the signed
 * tokens that come back. createRequest carries a given hash, an optional policy OID and a nonce
 * made by hashing a fresh UUID. When authorisation is on, it wraps that request in a CMS
 * SignedData signed with the configured key. The request methods post it, decode the reply as a
 * Container, use describeStatus to reject failed replies, and return the body ContentInfo.
 * verifyResponse checks the imprint, the signer certificate, the message-digest attribute and the
 * signature, and the static helpers parse stored tokens. Message keys, OIDs and a file path are
 * read by index from lookupStrings, which the static initializer fills once.
 */
package pl.com.galmelix.timestamp;

import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkcs7.DigestInfo;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Date;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.cert.Bundle;
import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.cert.Container;
import pl.com.galmelix.cert.ExtensionType;
import pl.com.galmelix.cert.NamedValue;
import pl.com.galmelix.cert.TbsCertList;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.ContentSource;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.model.TimeStampCounter;

public class TimeStampClient {

    /**
     * Supplies the public provider, digest algorithm, policy, authorisation flag, key and
     * certificate info and host URL to the instance methods; the static helpers never read it, and
     * describeStatus does not either, which is why runDemo can build a client with null.
     */
    private TimeStampingProperties properties;

    /**
     * Keeps the reference as given with no null check, so createRequest and the request methods
     * fail on first use if it is null.
     */
    public TimeStampClient(TimeStampingProperties properties) {
        this.properties = properties;
    }

    /**
     * Hashes the raw message with the configured digest algorithm and labels the imprint with that
     * same algorithm, so the two always agree on this path.
     */
    public byte[] createRequestForMessage(byte[] message) throws PasswordException, Exception {
        return createRequest(properties.getPublicProvider().hashMessage(message, properties.getDigestAlgorithm()), properties.getDigestAlgorithm());
    }

    /**
     * messageHash must already be a digest produced by hashAlgorithm, because it is placed in the
     * imprint as is and never rehashed. The result is the DER of the plain request, or, when
     * authorisation is on, the DER of a ContentInfo holding a SignedData around that request.
     */
    public byte[] createRequest(byte[] messageHash, SupportedDigestAlgorithm hashAlgorithm) throws PasswordException, ProviderException {

        AlgorithmIdentifier digestAlgorithm = new AlgorithmIdentifier(hashAlgorithm.getOid());
        // The imprint algorithm identifier is built without parameters, unlike the one at the
        // signing step, which carries an explicit NULL.
        NamedValue messageImprint = new NamedValue(digestAlgorithm, new OCTET_STRING(messageHash));

        Bundle request = new Bundle(messageImprint);
        // The policy is set only for a non-null, non-empty string, and the OBJECT_IDENTIFIER
        // constructor parses it as a dotted OID.
        if (properties.getPolicy() != null && properties.getPolicy().length() > 0) {
            request.setPolicy(new OBJECT_IDENTIFIER(properties.getPolicy()));
        }

        // The nonce is the configured-algorithm hash of a new UUID string, so its length equals
        // that digest size (for example 32 bytes for a 256-bit digest). It uses the configured
        // algorithm, not the hashAlgorithm parameter.
        byte[] nonceData = XMLUtils.generateUUID().getBytes();
        byte[] nonceHash = properties.getPublicProvider().hashMessage(nonceData, properties.getDigestAlgorithm());

        // keep the nonce a positive integer
        if (nonceHash[0] < 0) {
            // INTEGER built from bytes reads them as two's complement, so a first byte with its
            // top bit set would give a negative value. Replacing it with 16 (0x10) clears the
            // sign, so a first byte of 0x9A (-102) becomes 0x10, while a first byte from 0 to 127
            // is left unchanged.
            nonceHash[0] = 16;
        }
        
        // Every request carries the nonce through setAlgorithm and a fixed BOOLEAN true through
        // setExtra.
        request.setAlgorithm(new INTEGER(nonceHash));
        request.setExtra(new BOOLEAN(true));

        // This encoding is the whole result when authorisation is off; when it is on, it is both
        // the encapsulated content and the input to the message-digest attribute.
        byte[] encodedContent = ASN1Util.encode(request);

        if (properties.isAuthorisation()) {

            // Wraps the encoded request as the encapsulated content of the SignedData built below.
            ContentInfo encapsuledContent = new ContentInfo(encodedContent);
            SET certificates = new SET();

            // Only the signer's own certificate is embedded; no chain is added.
            Certificate dataCertificate = properties.getKeyCertInfo().getCertDecoded();

            certificates.addElement(dataCertificate);

            // The digest algorithm identifier carries an explicit NULL and is reused both in the
            // SignedData digest set and inside the signer info.
            AlgorithmIdentifier digestAlgorithmId = new AlgorithmIdentifier(properties.getDigestAlgorithm().getOid(), new NULL());
            SET digestAlgorithmIds = new SET();
            digestAlgorithmIds.addElement(digestAlgorithmId);

            byte[] dataToHash = encodedContent;
            // This hash of the encoded request goes into the attribute with OID lookupStrings[12],
            // the same OID that verifyResponse looks for in responses.
            byte[] hash = properties.getPublicProvider().hashMessage(dataToHash, properties.getDigestAlgorithm());

            SET attributes = new SET();

            // Two signed attributes are added: OID lookupStrings[15] with value lookupStrings[16],
            // then the message digest under lookupStrings[12].
            SET messageTypeValue = new SET();
            messageTypeValue.addElement(new OBJECT_IDENTIFIER(lookupStrings[16]));
            attributes.addElement(new Attribute(new OBJECT_IDENTIFIER(lookupStrings[15]), messageTypeValue));

            SET messageDigestValue = new SET();
            messageDigestValue.addElement(new OCTET_STRING(hash));
            attributes.addElement(new Attribute(new OBJECT_IDENTIFIER(lookupStrings[12]), messageDigestValue));

            // The DER of the attribute SET, with its universal SET tag, is what gets hashed for
            // signing, matching how verifyResponse re-encodes the attributes before checking the
            // signature.
            ByteArrayOutputStream attributesStream = new ByteArrayOutputStream();
            try {
                attributes.encode(attributesStream);
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            ByteArrayOutputStream toSignStream = new ByteArrayOutputStream();
            // signData receives an encoded DigestInfo, built from the digest algorithm and the
            // hash of the encoded attributes, rather than the attributes themselves.
            DigestInfo signedAttributes = new DigestInfo(new AlgorithmIdentifier(properties.getDigestAlgorithm().getOid(), new NULL()),
                    new OCTET_STRING(properties.getPublicProvider().hashMessage(attributesStream.toByteArray(), properties.getDigestAlgorithm())));
            try {
                signedAttributes.encode(toSignStream);
                attributesStream.close();
                toSignStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            // The same certificate as the one embedded above supplies the issuer and serial number
            // that identify the signer.
            Certificate certificate = properties.getKeyCertInfo().getCertDecoded();

            // The signer info is assembled by hand as a SEQUENCE in CMS SignerInfo field order:
            // version 1, issuer and serial, digest algorithm, [0] attributes, signature algorithm,
            // signature value.
            SEQUENCE signerInfo = new SEQUENCE();
            signerInfo.addElement(new INTEGER(1L));

            IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber(certificate.getInfo().getIssuer(), certificate.getInfo().getSerialNumber());
            signerInfo.addElement(issuerAndSerialNumber);
            signerInfo.addElement(digestAlgorithmId);
            // The attributes go in under implicit tag [0], but the signature was computed over
            // their plain SET encoding, as CMS requires.
            signerInfo.addElement(new Tag(0L), attributes);
            // The signature algorithm OID comes from lookupStrings[17] with NULL parameters,
            // whatever digest algorithm is configured.
            signerInfo.addElement(new AlgorithmIdentifier(new OBJECT_IDENTIFIER(lookupStrings[17]), new NULL()));

            byte[] signedValue;
            try {
                // A CodedException from the signer becomes a ProviderException that carries only
                // its message, not its code.
                signedValue = properties.getKeyCertInfo().getPrivateProvider().signData(toSignStream.toByteArray(), properties.getDigestAlgorithm(), properties.getKeyCertInfo(), null);
            } catch (pl.com.galmelix.crypto.provider.CodedException ex) {
                throw new ProviderException(ex.getMessage());
            }
            signerInfo.addElement(new OCTET_STRING(signedValue));

            SET signerInfos = new SET();
            signerInfos.addElement(signerInfo);

            // The SignedData holds one digest algorithm, the encapsulated request, one
            // certificate, no CRLs and one signer.
            SignedData data = new SignedData(digestAlgorithmIds, encapsuledContent, certificates, null, signerInfos);

            ContentInfo bundle = new ContentInfo(data);
            ByteArrayOutputStream dataSream = new ByteArrayOutputStream();
            try {
                bundle.encode(dataSream);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // The signed wrapper replaces the plain encoding, so the caller gets the SignedData
            // form whenever authorisation is on.
            encodedContent = dataSream.toByteArray();
        }

        return encodedContent;
    }

    /**
     * Holds the message keys for MessageManager, the attribute and algorithm OIDs, and the runDemo
     * file path, all read by fixed index. Entries 0 to 28 must therefore keep their order.
     */
    private static final String[] lookupStrings;
    static {
        // Has one slot per table entry (29), and the switch below fills them strictly in order.
        String[] decoded = new String[29];
        // Starting at -1 routes the first pass to the default branch, which fills slot 0. Each
        // case k then fills slot k+1 and moves i on, so the outer loop runs 29 passes.
        int i = -1;
        String s = "";
        outer:
        while(true) {
            char[] c = s.toCharArray();
            int s2 = c.length;
            int index = 0;
            char[] c1 = c;
            int char1 = s2;
            // en chooses the next step: false means transform the current character, true means
            // test whether characters remain. Strings longer than one character start with the
            // test.
            boolean en = ((s2 <= 1) ? false : true);
            while(true) {
                if (! en) {
                    char[] c2 = c1;
                    int index2 = index;
                    while(true) {
                        // Each character is XORed with one of five constants chosen by its
                        // position modulo 5: remainder 0 uses 87, 1 uses 64, 2 uses 109, 3 uses 35
                        // and 4 uses 14. For example, position 7 gives 7 % 5 = 2, so it uses 109.
                        c2 [index2] =
                                ((char) (c2 [index2] ^ ((char) (((index % 5) == 0) ? 87 : (((index % 5) == 1) ? 64 : (((index % 5) == 2) ? 109 : (((index % 5) == 3) ? 35 : 14)))))));
                        index ++;
                        // char1 holds the string length, so for any non-empty string this inner
                        // loop exits after one character. The surrounding loop repeats until index
                        // reaches the length.
                        if (char1 != 0) break;
                        c2 = c1;
                        index2 = char1;
                    }
                    en = true;
                    continue;
                }
                if (char1 > index) {
                    en = false;
                } else {
                    break;
                }
            }
            // Interning makes equal table entries share one String instance.
            s = new String(c1).intern();
            // Stores the finished string in the slot after the current one and advances the
            // counter; the reset of s gives the next pass its input.
            switch (i) {
            case 0:
                decoded[1] = s;
                s = "";
                i = 1;
                continue;
            case 1:
                decoded[2] = s;
                s = "";
                i = 2;
                continue;
            case 2:
                decoded[3] = s;
                s = "";
                i = 3;
                continue;
            case 3:
                decoded[4] = s;
                s = "";
                i = 4;
                continue;
            case 4:
                decoded[5] = s;
                s = "";
                i = 5;
                continue;
            case 5:
                decoded[6] = s;
                s = "";
                i = 6;
                continue;
            case 6:
                decoded[7] = s;
                s = "";
                i = 7;
                continue;
            case 7:
                decoded[8] = s;
                s = "";
                i = 8;
                continue;
            case 8:
                decoded[9] = s;
                s = "";
                i = 9;
                continue;
            case 9:
                decoded[10] = s;
                s = "";
                i = 10;
                continue;
            case 10:
                decoded[11] = s;
                s = "";
                i = 11;
                continue;
            case 11:
                decoded[12] = s;
                s = "";
                i = 12;
                continue;
            case 12:
                decoded[13] = s;
                s = "";
                i = 13;
                continue;
            case 13:
                decoded[14] = s;
                s = "";
                i = 14;
                continue;
            case 14:
                decoded[15] = s;
                s = "";
                i = 15;
                continue;
            case 15:
                decoded[16] = s;
                s = "";
                i = 16;
                continue;
            case 16:
                decoded[17] = s;
                s = "";
                i = 17;
                continue;
            case 17:
                decoded[18] = s;
                s = "";
                i = 18;
                continue;
            case 18:
                decoded[19] = s;
                s = "";
                i = 19;
                continue;
            case 19:
                decoded[20] = s;
                s = "";
                i = 20;
                continue;
            case 20:
                decoded[21] = s;
                s = "";
                i = 21;
                continue;
            case 21:
                decoded[22] = s;
                s = "";
                i = 22;
                continue;
            case 22:
                decoded[23] = s;
                s = "";
                i = 23;
                continue;
            case 23:
                decoded[24] = s;
                s = "";
                i = 24;
                continue;
            case 24:
                decoded[25] = s;
                s = "";
                i = 25;
                continue;
            case 25:
                decoded[26] = s;
                s = "";
                i = 26;
                continue;
            case 26:
                decoded[27] = s;
                s = "";
                i = 27;
                continue;
            case 27:
                decoded[28] = s;
                // The table is published only after all 29 slots are set, and this is the single
                // assignment of the static final field.
                lookupStrings = decoded;
                break outer;
            default:
                decoded[0] = s;
                s = "";
                i = 0;
                continue;
            }
        }
    }

    /**
     * Returns an empty string when the status value is 1 or less, and callers treat an empty
     * result as success. For higher values it builds text from the fail-info bits and the status
     * strings.
     */
    public String describeStatus(ExtensionType statusInfo) {
        String status = "";
        if (statusInfo.getStatus().intValue() <= 1) {
            return status;
        }
        if (statusInfo.getFailInfo() != null) {
            BIT_STRING failInfo = statusInfo.getFailInfo();
            // Only the lowest set bit picks a message. For example, bits 2 and 5 both set give
            // nextSetBit(0) = 2, so only the lookupStrings[22] text is added. A bit outside the
            // listed cases adds nothing, and no set bits gives -1, which matches no case.
            switch(failInfo.toBitSet().nextSetBit(0)) {
                case 0:
                    status += MessageManager.getMessage(lookupStrings[26]);
                    break;
                case 2:
                    status += MessageManager.getMessage(lookupStrings[22]);
                    break;
                case 5:
                    status += MessageManager.getMessage(lookupStrings[27]);
                    break;
                case 14:
                    status += MessageManager.getMessage(lookupStrings[24]);
                    break;
                case 15:
                    status += MessageManager.getMessage(lookupStrings[25]);
                    break;
                case 16:
                    status += MessageManager.getMessage(lookupStrings[28]);
                    break;
                case 17:
                    status += MessageManager.getMessage(lookupStrings[20]);
                    break;
                case 25:
                    status += MessageManager.getMessage(lookupStrings[21]);
                    break;
            }
        }
        String errors = "";
        // Empty status strings add no text, but a newline still separates every pair of entries,
        // so the strings "a", "" and "b" join as "a\n\nb".
        for (int i = 0; i < statusInfo.getStatusStrings().size(); i ++) {
            UTF8String statusString = (UTF8String) statusInfo.getStatusStrings().elementAt(i);

            if (statusString.toString().length() > 0) {
                errors += statusString.toString();
            }
            if (i + 1 < statusInfo.getStatusStrings().size()) {
                errors += "\n";
            }
        }
        if (errors.length() > 0) {
            // The joined strings are substituted into the pattern read through lookupStrings[23]
            // and appended after any fail-info text.
            status += "" + MessageFormat.format(MessageManager.getMessage(lookupStrings[23]), errors) + "";
        }
        return status;
    }

    /**
     * message is passed to createRequest as the hash, so callers must supply a digest made with
     * hashAlgorithm. Errors map to codes as follows: password and provider errors keep their own
     * codes, any posting failure is 1025, an undecodable reply is 1024 and a rejected status is
     * 1026. The returned body is not signature-checked here.
     */
    public ContentInfo requestTimeStamp(byte[] message, SupportedDigestAlgorithm hashAlgorithm) throws ErrorCodeException {
        Log.log(MessageManager.getMessage(lookupStrings[6]));

        byte[] content = null;
        try {
            content = createRequest(message, hashAlgorithm);
        } catch (PasswordException ex) {
            throw new ErrorCodeException(ex.getMessage(), ex.getCode());
        } catch (ProviderException ex) {
            throw new ErrorCodeException(ex.getMessage(), ex.getCode());
        }
        byte[] response = null;
        try {
            response = DataReader.postData(new URL(properties.getTimeStampHost()), content);
        } catch (Exception ex) {
            throw new ErrorCodeException(MessageManager.getMessage(lookupStrings[7]) + " " + ex.getMessage(), 1025);
        }
        Container result = null;
        try {
            result = (Container) ASN1Util.decode(Container.getDecoder(), response);
        } catch (Exception ex) {
            throw new ErrorCodeException(MessageManager.getMessage(lookupStrings[4]) + " " + ex.getMessage(), 1024);
        }

        String status = describeStatus(result.getHeader());
        if (status.length() > 0) {
            // describeStatus runs again for the message; it reads only the header, so it yields
            // the same text as the check above.
            throw new ErrorCodeException(MessageManager.getMessage(lookupStrings[0]) + " " + describeStatus(result.getHeader()), 1026);
        } else {
            status = MessageManager.getMessage(lookupStrings[8]);
        }
        Log.log(status);
        return result.getBody();
    }

    /**
     * Unlike requestTimeStamp, this variant lets password and provider errors propagate unchanged
     * and reports a malformed host URL as 1027. When wrapper is non-null it also fills it from the
     * reply, and any failure while doing so becomes code 1999.
     */
    public ContentInfo requestTimeStampInto(byte[] message, SupportedDigestAlgorithm hashAlgorithm, TimeStampingResultWrapper wrapper, LocalStore localStore, CertificateInfoWrapperFactory certificateFactory) throws PasswordException, ProviderException, ErrorCodeException {
        Log.log(MessageManager.getMessage(lookupStrings[6]));
        byte[] response = null;
        try {
            byte[] content = createRequest(message, hashAlgorithm);
            response = DataReader.postData(new URL(properties.getTimeStampHost()), content);
        } catch (TransportException ex) {
            throw new ErrorCodeException(MessageManager.getMessage(lookupStrings[7]) + " " + ex.getMessage(), 1025);
        } catch (MalformedURLException ex) {
            throw new ErrorCodeException(MessageManager.getMessage(lookupStrings[5]) + " " + ex.getMessage(), 1027);
        }
        Container result = null;
        try {
            result = (Container) ASN1Util.decode(Container.getDecoder(), response);
        } catch (Exception ex) {
            throw new ErrorCodeException(MessageManager.getMessage(lookupStrings[4]) + " " + ex.getMessage(), 1024);
        }

        String status = describeStatus(result.getHeader());
        if (status.length() > 0) {
            throw new ErrorCodeException(MessageManager.getMessage(lookupStrings[0]) + " " + describeStatus(result.getHeader()), 1026);
        }
        try {
            if (wrapper != null) {
                // The time set on the wrapper comes from getIssuer().toDate() of the decoded body;
                // the signer certificate is looked up in the first signer info and then expanded
                // into a chain through localStore and certificateFactory.
                SignedData data = result.getBodyTree();
                TbsCertList info = Container.decodeTstInfo(data);
                wrapper.setTime(info.getIssuer().toDate());

                wrapper.setResult(0);
                SignerInfo signerInfo = (SignerInfo) CmsHelper.getSignerInfos(data).elementAt(0);
                wrapper.setCertPath(CertificateUtils.getChain(CertificateUtils.findSignerCertificate(signerInfo), localStore, certificateFactory));

                SET attributes = signerInfo.getAuthenticatedAttributes();
                wrapper.setAttributes(CertificateUtils.getAttributes(attributes));

                wrapper.setSigningCertificate(CertificateUtils.findSignerCertificate(signerInfo));

            }
        } catch (Exception ex) {
            throw new ErrorCodeException(ex.getMessage(), 1999);
        }
        Log.log(MessageManager.getMessage(lookupStrings[8]));
        return result.getBody();
    }

    /**
     * Unlike the other request methods, posting failures here are reported with the
     * lookupStrings[0] text and code 1026. The counter is given the token time before the status
     * is examined.
     */
    public ContentInfo requestTimeStampCounted(byte[] message, SupportedDigestAlgorithm hashAlgorithm, TimeStampCounter counter) throws ErrorCodeException {
        Log.log(MessageManager.getMessage(lookupStrings[6]));

        byte[] content = null;
        try {
            content = createRequest(message, hashAlgorithm);
        } catch (PasswordException ex) {
            throw new ErrorCodeException(ex.getMessage(), ex.getCode());
        } catch (ProviderException ex) {
            throw new ErrorCodeException(ex.getMessage(), ex.getCode());
        }
        byte[] response = null;
        try {
            response = DataReader.postData(new URL(properties.getTimeStampHost()), content);
        } catch (Exception ex) {
            throw new ErrorCodeException(MessageManager.getMessage(lookupStrings[0]) + " " + ex.getMessage(), 1026);
        }
        Container result = null;
        try {
            result = (Container) ASN1Util.decode(Container.getDecoder(), response);

            // pass the time of the token to the counter
            byte[] tbsCertList = ((OCTET_STRING) ((SignedData) result.getBody().getInterpretedContent()).getContentInfo().getInterpretedContent()).toByteArray();
            TbsCertList tbs = null;
            tbs = (TbsCertList) ASN1Util.decode(TbsCertList.getDecoder(), tbsCertList);
            // The counter is updated even when the status check below then rejects the reply and
            // throws.
            counter.setTimeStamp(FileUtils.formatDate(tbs.getIssuer().toDate()));
        } catch (Exception ex) {
            throw new ErrorCodeException(MessageManager.getMessage(lookupStrings[4]) + " " + ex.getMessage(), 1024);
        }

        String status = describeStatus(result.getHeader());
        if (status.length() > 0) {
            throw new ErrorCodeException(MessageManager.getMessage(lookupStrings[0]) + " " + describeStatus(result.getHeader()), 1026);
        } else {
            status = MessageManager.getMessage(lookupStrings[8]);
        }
        Log.log(status);

        ContentInfo body = result.getBody();
        return body;
    }

    /**
     * Checks run in a fixed order. First the encapsulated content must decode (otherwise 1030).
     * Its stored value must equal dataHash (otherwise 1028). The signer certificate, found by
     * issuer and serial, goes to revocationChecker. The lookupStrings[12] attribute must match the
     * signer-algorithm hash of the content (otherwise 1028). Finally the signature over the
     * attributes must verify (otherwise 1029). Only the first signer info is examined.
     */
    private TbsCertList verifyResponse(SignedData data, RevocationChecker revocationChecker, byte[] dataHash, LocalStore localStore)
            throws CodedException, ErrorCodeException, InvalidBERException, ProviderException {

        Log.log(MessageManager.getMessage(lookupStrings[9]));

        SignerInfo signerInfo = (SignerInfo) CmsHelper.getSignerInfos(data).elementAt(0);
        SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.fromOid(signerInfo.getDigestAlgorithmIdentifer().getOID());
        SupportedSignatureAlgorithm signatureAlgorithm = SupportedSignatureAlgorithm.getFromOID(signerInfo.getDigestEncryptionAlgorithmIdentifier().getOID());

        byte[] tstInfoData = ((OCTET_STRING) data.getContentInfo().getInterpretedContent()).toByteArray();

        TbsCertList tstInfo = null;
        try {
            tstInfo = (TbsCertList) ASN1Util.decode(TbsCertList.getDecoder(), tstInfoData);
        } catch (Exception ex) {
            throw new ErrorCodeException(MessageManager.getMessage(lookupStrings[11]), 1030);
        }
        // dataHash is compared byte for byte with the value held in the decoded content, so it
        // must be in the exact form the request carried.
        if (!FileUtils.equalBytes(tstInfo.getSignatureAlgorithm().getValue().toByteArray(), dataHash)) {
            throw new ErrorCodeException(MessageManager.getMessage(lookupStrings[13]), 1028);
        }

        boolean isValid = false;
        Certificate usedCertificate = CmsHelper.findCertificate(data.getCertificates(), signerInfo.getIssuerAndSerialNumber());
        // The certificate is checked before any digest or signature work, so a revocation failure
        // ends verification first.
        revocationChecker.verifyCertificate(usedCertificate, false, 4, localStore);

        SET authenticatedAttributes = signerInfo.getAuthenticatedAttributes();
        boolean digestChecked = false;

        if (authenticatedAttributes != null) {
            int nbAttr = authenticatedAttributes.size();
            // The attribute search stops at the first attribute with this OID, so any later
            // duplicate is ignored, and only that attribute's first value is used.
            OBJECT_IDENTIFIER value = new OBJECT_IDENTIFIER(lookupStrings[12]);

            for (int index = 0; index < nbAttr; index++) {
                Attribute attr = (Attribute) authenticatedAttributes.elementAt(index);

                if (attr.getType().equals(value)) {
                    OCTET_STRING attrContent = null;
                    try {
                        // decode the attribute value
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // Re-encoding the value and parsing it with the OCTET_STRING template
                        // yields a typed OCTET_STRING whatever concrete ASN.1 class the values SET
                        // holds.
                        attr.getValues().elementAt(0).encode(out);
                        out.close();
                        attrContent = (OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(), out.toByteArray());
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                    // The encapsulated content bytes are hashed with the signer's digest
                    // algorithm, not the imprint's, before being compared with the attribute
                    // value.
                    isValid = FileUtils.equalBytes(revocationChecker.getCryptoProvider().hashMessage(tstInfoData, digestAlgorithm), attrContent.toByteArray());
                    if (!isValid) {
                        throw new ErrorCodeException(MessageManager.getMessage(lookupStrings[13]), 1028);
                    }
                    digestChecked = true;
                    break;
                }
            }
        }
        // A reply with no attributes, or without the message-digest attribute, is rejected with
        // the same code as a digest mismatch.
        if (!digestChecked) {
            throw new ErrorCodeException(MessageManager.getMessage(lookupStrings[13]), 1028);
        }

        // The attributes are encoded as a plain SET, and it is this encoding that the signature is
        // verified against. Attributes are known to be non-null at this point.
        byte[] hashBytes = ASN1Util.encode(authenticatedAttributes);
        byte[] signatureBytes = signerInfo.getEncryptedDigest();

        isValid = revocationChecker.getCryptoProvider().verifySignature(hashBytes, signatureBytes, signatureAlgorithm, usedCertificate);

        if (isValid) {
            Log.log(MessageManager.getMessage(lookupStrings[10]));
        } else {
            throw new ErrorCodeException(MessageManager.getMessage(lookupStrings[14]), 1029);
        }
        return tstInfo;
    }

    /**
     * Hashes dataHash once more with the signer's digest algorithm before verification, so the
     * caller passes the data whose digest forms the imprint. verifyTimeStampDate2 compares
     * dataHash unchanged instead.
     */
    public Date verifyTimeStampDate(ContentInfo data, byte[] dataHash, RevocationChecker revocationChecker, LocalStore localStore)
            throws ProviderException, ErrorCodeException, CodedException, InvalidBERException {

        SignedData signedDataResponse = null;
        SignerInfo signerInfo = null;
        try {
            Log.log(MessageManager.getMessage(lookupStrings[3]));
            signedDataResponse = (SignedData) data.getInterpretedContent();
            // Fetching the first signer info inside the try means a reply with no signer is
            // reported as decode error 1024.
            signerInfo = (SignerInfo) CmsHelper.getSignerInfos(signedDataResponse).elementAt(0);
            Log.log(MessageManager.getMessage(lookupStrings[3]));
        } catch (Exception ex) {
            throw new ErrorCodeException(MessageManager.getMessage(lookupStrings[4]) + " " + ex.getMessage(), 1024);
        }

        SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.fromOid(signerInfo.getDigestAlgorithmIdentifer().getOID());
        byte[] applicantHash = revocationChecker.getCryptoProvider().hashMessage(dataHash, digestAlgorithm);
        TbsCertList response = verifyResponse(signedDataResponse, revocationChecker, applicantHash, localStore);
        // The returned date is the same getIssuer() value that the request methods report as the
        // token time.
        return response.getIssuer().toDate();
    }

    public Date verifyTimeStampDate2(ContentInfo data, byte[] dataHash, RevocationChecker revocationChecker, LocalStore localStore)
            throws ProviderException, ErrorCodeException, CodedException, InvalidBERException {
        SignedData signedDataResponse = null;
        try {
            Log.log(MessageManager.getMessage(lookupStrings[3]));
            signedDataResponse = (SignedData) data.getInterpretedContent();
            Log.log(MessageManager.getMessage(lookupStrings[3]));
        } catch (Exception ex) {
            throw new ErrorCodeException(MessageManager.getMessage(lookupStrings[4]) + " " + ex.getMessage(), 1024);
        }

        // dataHash must already equal the imprint bytes, because verifyResponse compares it
        // directly.
        TbsCertList response = verifyResponse(signedDataResponse, revocationChecker, dataHash, localStore);
        return response.getIssuer().toDate();
    }

    /**
     * Parsing the bytes as a Container is tried first. Only an InvalidBERException falls back to a
     * bare ContentInfo, while other parse errors are reported as 1024. Errors from verification
     * itself lie outside the try and propagate unchanged.
     */
    public Date verifyEncodedTimeStampDate(byte[] data, byte[] dataHash, RevocationChecker revocationChecker, LocalStore localStore)
            throws ProviderException, ErrorCodeException, CodedException, InvalidBERException {
        ContentInfo contentInfo = null;
        Container container = null;
        try {
            Log.log(MessageManager.getMessage(lookupStrings[18]));
            try {
                container = (Container) ASN1Util.decode(Container.getDecoder(), data);
                contentInfo = container.getBody();
            } catch (InvalidBERException ex) {
                contentInfo = (ContentInfo) ASN1Util.decode(ContentInfo.getTemplate(), data);
            }
            Log.log(MessageManager.getMessage(lookupStrings[19]));
        } catch (Exception ex) {
            throw new ErrorCodeException(MessageManager.getMessage(lookupStrings[4]) + " " + ex.getMessage(), 1024);
        }
        return verifyTimeStampDate(contentInfo, dataHash, revocationChecker, localStore);
    }

    /**
     * Parses the input the same way as verifyEncodedTimeStampDate but hands it to
     * verifyTimeStampDate2, so dataHash is compared without rehashing.
     */
    public Date verifyEncodedTimeStampDate2(byte[] data, byte[] dataHash, RevocationChecker revocationChecker, LocalStore localStore)
            throws ProviderException, ErrorCodeException, CodedException, InvalidBERException {
        ContentInfo contentInfo = null;
        Container container = null;
        try {
            Log.log(MessageManager.getMessage(lookupStrings[18]));
            try {
                container = (Container) ASN1Util.decode(Container.getDecoder(), data);
                contentInfo = container.getBody();
            } catch (InvalidBERException ex) {
                contentInfo = (ContentInfo) ASN1Util.decode(ContentInfo.getTemplate(), data);
            }
            Log.log(MessageManager.getMessage(lookupStrings[19]));
        } catch (Exception ex) {
            throw new ErrorCodeException(MessageManager.getMessage(lookupStrings[4]) + " " + ex.getMessage(), 1024);
        }
        return verifyTimeStampDate2(contentInfo, dataHash, revocationChecker, localStore);
    }

    /**
     * Returns the algorithm named in the token's imprint (getSignatureAlgorithm().getName()), not
     * the signer's digest algorithm. The 1030 error raised inside is caught by the outer handler
     * and rethrown as 1024 with the lookupStrings[4] prefix.
     */
    public static SupportedDigestAlgorithm readDigestAlgorithm(byte[] data) throws ErrorCodeException {
        ContentInfo contentInfo = null;
        Container container = null;
        try {
            Log.log(MessageManager.getMessage(lookupStrings[18]));
            try {
                container = (Container) ASN1Util.decode(Container.getDecoder(), data);
                contentInfo = container.getBody();
            } catch (InvalidBERException ex) {
                contentInfo = (ContentInfo) ASN1Util.decode(ContentInfo.getTemplate(), data);
            }

            byte[] tbsCertList = ((OCTET_STRING) ((SignedData) contentInfo.getInterpretedContent()).getContentInfo().getInterpretedContent()).toByteArray();
            TbsCertList tbs = null;
            try {
                tbs = (TbsCertList) ASN1Util.decode(TbsCertList.getDecoder(), tbsCertList);
            } catch (Exception ex) {
                throw new ErrorCodeException(MessageManager.getMessage(lookupStrings[11]), 1030);
            }
            Log.log(MessageManager.getMessage(lookupStrings[19]));
            return SupportedDigestAlgorithm.fromOid(tbs.getSignatureAlgorithm().getName().getOID());

        } catch (Exception ex) {
            throw new ErrorCodeException(MessageManager.getMessage(lookupStrings[4]) + " " + ex.getMessage(), 1024);
        }
    }

    /**
     * Casts the body to SignedData and delegates, and any failure along the way is reported as
     * 1024.
     */
    public static TimeStampingResultWrapper containerToTimeStampInfo(Container container) throws ErrorCodeException {
        try {
            SignedData data = (SignedData) container.getBody().getInterpretedContent();
            return toTimeStampInfo(data);
        } catch (Exception ex) {
            throw new ErrorCodeException(MessageManager.getMessage(lookupStrings[4]) + " " + ex.getMessage(), 1024);
        }
    }

    /**
     * Reads the first signer, finds its certificate among the embedded ones by issuer and serial,
     * and takes the time from the decoded content. It verifies nothing and fills only the signing
     * certificate and the time.
     */
    public static TimeStampingResultWrapper toTimeStampInfo(SignedData data) throws Exception {
        SignerInfo signerInfo = (SignerInfo) CmsHelper.getSignerInfos(data).elementAt(0);
        Certificate usedCertificate = CmsHelper.findCertificate(data.getCertificates(), signerInfo.getIssuerAndSerialNumber());
        OCTET_STRING dataVb = (OCTET_STRING) data.getContentInfo().getInterpretedContent();
        TbsCertList response = (TbsCertList) ASN1Util.decode(TbsCertList.getDecoder(), dataVb.toByteArray());

        TimeStampingResultWrapper info = new TimeStampingResultWrapper();
        info.setSigningCertificate(usedCertificate);
        info.setTime(response.getIssuer().toDate());
        return info;
    }

    /**
     * Tries a bare ContentInfo first and, on any exception, a Container, which is the reverse of
     * the order in verifyEncodedTimeStampDate. Only the second attempt's error message is
     * reported.
     */
    public static TimeStampingResultWrapper parseTimeStampInfo(byte[] data) throws ErrorCodeException {
        TimeStampingResultWrapper info = null;
        try {
            ContentInfo contentInfo = (ContentInfo) ASN1Util.decode(ContentInfo.getTemplate(), data);
            SignedData bundle = (SignedData) contentInfo.getInterpretedContent();
            info = toTimeStampInfo(bundle);
        } catch (Exception ex) {
            try {
                Container responsePack = (Container) ASN1Util.decode(Container.getDecoder(), data);
                info = containerToTimeStampInfo(responsePack);
            } catch (Exception exx) {
                throw new ErrorCodeException(MessageManager.getMessage(lookupStrings[4]) + " " + exx.getMessage(), 1024);
            }
        }
        return info;
    }

    /**
     * Reads the token from a file or from memory and accepts it only if hashBytes equals the value
     * inside the decoded body. Neither the status nor the signature is checked.
     */
    public static Container readResponse(byte[] hashBytes, ContentSource tsdata) throws Exception {
        byte[] tsdataBytes = null;
        if (tsdata.isFile()) {
            tsdataBytes = DataReader.readData(tsdata.getFile());
        } else {
            tsdataBytes = tsdata.getData();
        }
        Container container = (Container) ASN1Util.decode(Container.getDecoder(), tsdataBytes);
        byte[] hashBytes2 = container.decodeBody().getSignatureAlgorithm().getValue().toByteArray();
        if (!FileUtils.equalBytes(hashBytes, hashBytes2)) {
            throw new Exception(MessageManager.getMessage(lookupStrings[2]));
        }
        return container;
    }

    /**
     * Performs the same parse and hash comparison as readResponse, then returns the original bytes
     * instead of the decoded Container.
     */
    public static byte[] readVerifiedData(byte[] hashBytes, ContentSource tsdata) throws Exception {
        byte[] tsdataBytes = null;
        if (tsdata.isFile()) {
            tsdataBytes = DataReader.readData(tsdata.getFile());
        } else {
            tsdataBytes = tsdata.getData();
        }
        Container container = (Container) ASN1Util.decode(Container.getDecoder(), tsdataBytes);
        byte[] hashBytes2 = container.decodeBody().getSignatureAlgorithm().getValue().toByteArray();
        if (!FileUtils.equalBytes(hashBytes, hashBytes2)) {
            throw new Exception(MessageManager.getMessage(lookupStrings[2]));
        }
        return tsdataBytes;
    }

    /**
     * Reads a token from the file at lookupStrings[1] and checks its status. It then fills a
     * wrapper the way requestTimeStampInto does, except that the certificate path is set to null.
     * Any exception is only printed.
     */
    public static void runDemo(String[] args) {
        TimeStampClient client = new TimeStampClient(null);

        try {
            byte[] tsdataBytes = DataReader.readData(new File(lookupStrings[1]));
            Container container = (Container) ASN1Util.decode(Container.getDecoder(), tsdataBytes);
            // The second decode repeats the first on the same bytes and replaces its result.
            container = (Container) ASN1Util.decode(Container.getDecoder(), tsdataBytes);

            SignedData signedData = (SignedData) container.getBody().getInterpretedContent();
            byte[] tbsCertList = ((OCTET_STRING) signedData.getContentInfo().getInterpretedContent()).toByteArray();
            TbsCertList tbs = null;

            tbs = (TbsCertList) ASN1Util.decode(TbsCertList.getDecoder(), tbsCertList);

            if (client.describeStatus(container.getHeader()).length() > 0) {
                throw new ErrorCodeException(MessageManager.getMessage(lookupStrings[0]) + " " + client.describeStatus(container.getHeader()), 1026);
            }


            TimeStampingResultWrapper wrapper = new TimeStampingResultWrapper();
            wrapper.setTime(tbs.getIssuer().toDate());

            wrapper.setResult(0);
            SignerInfo signerInfo = (SignerInfo) CmsHelper.getSignerInfos(signedData).elementAt(0);
            CertificateInfoWrapper[] extraCertificatesInfo = null;
            wrapper.setCertPath(extraCertificatesInfo);

            SET attributes = signerInfo.getAuthenticatedAttributes();
            wrapper.setAttributes(CertificateUtils.getAttributes(attributes));

            wrapper.setSigningCertificate(CertificateUtils.findSignerCertificate(signerInfo));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
