package pl.com.galmelix.signing;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;

import pl.com.galmelix.asn1.EssCertId;
import pl.com.galmelix.asn1.GeneralName;
import pl.com.galmelix.asn1.PairSequence;
import pl.com.galmelix.asn1.OidAttributeValue;
import pl.com.galmelix.asn1.SignableMessage;
import pl.com.galmelix.asn1.SigningCertificate;
import pl.com.galmelix.asn1.SigningCertificateV2;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.xml.XMLDecoder;

/**
 * Class containing functionality for creating PKCS#7 (CMS) message signature.
 */
public class CmsSigner extends SignerBase {

    private SET buildAuthenticatedAttributes(byte[] digest,
            org.mozilla.jss.pkix.cert.Certificate x509CertificateHolder, Date date, SupportedDigestAlgorithm algorithm)
            throws Exception {
        LogDispatcher.log(MessageManager.getMessage(strings[13]));

        SET attributes = new SET();

        SET oidValues = new SET();
        oidValues.addElement(new OBJECT_IDENTIFIER(strings[12]));
        attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[9]), oidValues));

        SET digestValues = new SET();
        digestValues.addElement(new OCTET_STRING(digest));
        attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[3]), digestValues));

        SET issuerValues = new SET();
        issuerValues.addElement(new IssuerAndSerialNumber(x509CertificateHolder.getInfo().getIssuer(), x509CertificateHolder.getInfo().getSerialNumber()));
        attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[6]), issuerValues));

        SET timeValues = new SET();
        timeValues.addElement(new UTCTime(new GregorianCalendar().getTime()));
        attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[2]), timeValues));

        SET certificateValues = new SET();
        // SHA-1 uses the first version of the certificate identifier, other digests the second one
        if (algorithm == SupportedDigestAlgorithm.SHA1) {
            GeneralName generalName = new GeneralName(4, x509CertificateHolder.getInfo().getIssuer());
            SEQUENCE generalNames = new SEQUENCE();
            generalNames.addElement(generalName);
            PairSequence issuerSerial = new PairSequence(generalNames, x509CertificateHolder.getInfo().getSerialNumber());
            byte[] certificateHash = new PublicProvider()
                    .hashMessage(ASN1Util.encode(x509CertificateHolder), SupportedDigestAlgorithm.SHA1);
            EssCertId essCertId = new EssCertId(new OCTET_STRING(certificateHash), issuerSerial);
            SEQUENCE certIds = new SEQUENCE();
            certIds.addElement(essCertId);
            certificateValues.addElement(new SigningCertificate(certIds));
            attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[4]), certificateValues));
        } else {
            SEQUENCE certIds = new SEQUENCE();
            certIds.addElement(EssCertIdV2Factory.create(x509CertificateHolder, algorithm));
            certificateValues.addElement(new SigningCertificateV2(certIds));
            attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[7]), certificateValues));
        }

        SET oidAttributeValues = new SET();
        OBJECT_IDENTIFIER oid = new OBJECT_IDENTIFIER(strings[14]);
        oidAttributeValues.addElement(new OidAttributeValue(oid));
        attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[10]), oidAttributeValues));

        LogDispatcher.log(MessageManager.getMessage(strings[8]));
        return attributes;
    }

    /**
     * Creates PKCS#7 signature.
     * 
     * @param message
     *            message to sign (DER encoded)
     * @return output:
     *         PKCS#7 (CMS) ContentInfo - the outermost type:
     * 
     *         ContentInfo ::= SEQUENCE {
     *         contentType ObjectIdentifier,
     *         content [0] EXPLICIT ANY DEFINED BY contentType OPTIONAL }
     * 
     *         SignedData ::= SEQUENCE {
     *         digestAlgorithms DigestAlgorithmIdentifiers,
     * 
     *         contentInfo ContentInfo,
     *         certificates [0] IMPLICIT ExtendedCertificatesAndCertificates
     *         OPTIONAL,
     *         crls [1] IMPLICIT CertificateRevocationLists OPTIONAL,
     *         signerInfos SignerInfos,
     *         }
     * 
     *         SignerInfos ::= SET of SignerInfo
     * 
     *         SignerInfo ::= SEQUENCE {
     *         versionNumber INTEGER, -- 1
     *         issuerAndSerialNumber IssuerAndSerialNumber,
     *         digestAlgorithm DigestAlgorithmIdentifier,
     *         authenticatedAttributes [0] IMPLICIT Attributes OPTIONAL,
     *         digestEncryptedAlgorithm DigestEncryptedAlgorithmIdentifier,
     *         encryptedDigest EncryptedDigest,
     *         unauthenticatedAttributes [1] IMPLICIT Attributes OPTIONAL,
     */
    public byte[] sign(final SignableMessage message)
            throws PasswordException, Exception {
        byte[] contentInfo = null;

        org.mozilla.jss.pkix.cert.Certificate x509CertificateHolder = signingProperties
                .getKeyCertInfo().getCertDecoded();
        SupportedDigestAlgorithm algorithm = signingProperties.getDigestAlgorithm();

        org.mozilla.jss.pkcs7.ContentInfo encapsulatedContent = new org.mozilla.jss.pkcs7.ContentInfo(new OBJECT_IDENTIFIER(strings[1]), message);

        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithm = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(algorithm.getOid(), new NULL());
        SET digestAlgorithms = new SET();
        digestAlgorithms.addElement(digestAlgorithm);

        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier signatureAlgorithm = getSignatureAlgorithm(signingProperties);

        SET authenticatedAttributes = buildAuthenticatedAttributes(
                signingProperties.getPublicProvider().hashMessage(
                        ASN1Util.encode(message), algorithm),
                x509CertificateHolder, message.getHeader()
                        .getDate(),
                algorithm);

        ByteArrayOutputStream attrs = new ByteArrayOutputStream();
        authenticatedAttributes.encode(attrs);
        byte[] hashToBeSigned = signingProperties.getPublicProvider()
                .hashMessage(attrs.toByteArray(), algorithm);

        SEQUENCE signerInfo = new SEQUENCE();
        signerInfo.addElement(new INTEGER(1L));
        signerInfo.addElement(new IssuerAndSerialNumber(x509CertificateHolder
                .getInfo().getIssuer(), x509CertificateHolder.getInfo().getSerialNumber()));
        signerInfo.addElement(digestAlgorithm);
        signerInfo.addElement(new Tag(0L), authenticatedAttributes);
        signerInfo.addElement(signatureAlgorithm);

        beginStep(1);

        LogDispatcher.log(MessageManager.getMessage(strings[15]));
        byte[] signature = signingProperties.getKeyCertInfo()
                .getPrivateProvider().signData(hashToBeSigned, algorithm,
                        signingProperties.getKeyCertInfo(), signingContext);
        LogDispatcher.log(MessageManager.getMessage(strings[11]));

        endStep(1);

        signerInfo.addElement(new OCTET_STRING(signature));
        SET signerInfos = new SET();
        signerInfos.addElement(signerInfo);

        org.mozilla.jss.pkcs7.SignedData signedDataStruct = new org.mozilla.jss.pkcs7.SignedData(digestAlgorithms, encapsulatedContent,
                null, null, signerInfos);
        org.mozilla.jss.pkcs7.ContentInfo myContentInfoStruct = new org.mozilla.jss.pkcs7.ContentInfo(signedDataStruct);

        ByteArrayOutputStream signedData = new ByteArrayOutputStream();
        myContentInfoStruct.encode(signedData);
        contentInfo = signedData.toByteArray();

        return contentInfo;

    }

    public byte[] signWithProperties(final SignableMessage message, final SigningProperties properties)
            throws PasswordException, Exception {

        this.signingProperties = properties;

        LogDispatcher.log(MessageManager.getMessage(strings[5]));

        byte[] s = sign(message);
        beginStep(2);
        endStep(2);
        LogDispatcher.log(
                MessageManager.getMessage(strings[16]));
        return s;
    }

    @Override
    public void process(final TransportResource source, final OutputData target, final SigningProperties properties)
            throws PasswordException, Exception {

        XMLDecoder decoder = new XMLDecoder();
        byte[] b = DataReader.readBytes(source);
        SignableMessage message = SignableMessage.fromXml(decoder.parse(new String(b, strings[0])));

        byte[] s = signWithProperties(message, properties);
        target.toStream().write(s);

    }

    private final static String strings[];

    // Decodes the string table
    static {
        String[] decoded = new String[17];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0005';
        int position = -1;
        outer: while (true) {
            int key = 95;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int group = -1;
            while (true) {
                int currentGroup = group;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                int limit = charCount;
                char[] buffer = chars;
                int currentKey = key;
                int checkLimit;
                if (charCount <= 1) {
                    checkLimit = 0;
                } else {
                    checkLimit = 1;
                }
                while (true) {
                    if (checkLimit != 0) {
                        if (limit <= charIndex) {
                            String value = new String(buffer).intern();
                            switch (currentGroup) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        break;
                                    }
                                    strings = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        continue outer;
                                    }
                                    encoded = "";
                                    encodedLength = ""
                                            .length();
                                    chunkLength = '\u000f';
                                    position = -1;
                                    break;
                            }
                            key = 70;
                            position++;
                            chunk = encoded.substring(position, position + chunkLength);
                            group = 0;
                            break;
                        }
                        checkLimit = 0;
                        continue;
                    }
                    int xorKey = currentKey;
                    char[] target = buffer;
                    int targetIndex = charIndex;
                    while (true) {
                        char[] output = target;
                        int outputIndex = targetIndex;
                        int stepKey = xorKey;
                        char current = target[targetIndex];
                        int mask;
                        switch (charIndex % 7) {
                            case 0:
                                mask = 55;
                                break;
                            case 1:
                                mask = 74;
                                break;
                            case 2:
                                mask = 63;
                                break;
                            case 3:
                                mask = 116;
                                break;
                            case 4:
                                mask = 7;
                                break;
                            case 5:
                                mask = 3;
                                break;
                            default:
                                mask = 118;
                                break;
                        }
                        output[outputIndex] = (char) (current ^ (stepKey ^ mask));
                        charIndex++;
                        if (currentKey != 0) {
                            checkLimit = 1;
                            break;
                        }
                        xorKey = currentKey;
                        target = buffer;
                        targetIndex = currentKey;
                    }
                }
            }
        }
    }
}
