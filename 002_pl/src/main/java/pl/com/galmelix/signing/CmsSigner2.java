package pl.com.galmelix.signing;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;

import pl.com.galmelix.asn1.AlgorithmOid;
import pl.com.galmelix.asn1.AttributeSet;
import pl.com.galmelix.asn1.ChoiceValue;
import pl.com.galmelix.asn1.DigestAlgorithmId;
import pl.com.galmelix.asn1.DigestAttribute;
import pl.com.galmelix.asn1.SignerInfoValue;
import pl.com.galmelix.asn1.SigningDocument;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlElement;

public class CmsSigner2 extends CmsSigner {

    private SET buildSignedAttributes(byte[] firmedSerializedBytes,
                 org.mozilla.jss.pkix.cert.Certificate certDecoded, Date myDate,
                 SupportedDigestAlgorithm digestAlgorithm) throws Exception {
        Log.log(MessageManager.getMessage(strings[5]));

        SET sequenceAttr;

        sequenceAttr = new SET();
        SET sequenceValuesAttr;
        sequenceValuesAttr = new SET();
        XmlElement[] opcje = CmsSigner.getOptions();
        sequenceValuesAttr.addElement(new OBJECT_IDENTIFIER(strings[12]));
        sequenceAttr.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[16]), sequenceValuesAttr));

        SET seqMessageDigest;
        seqMessageDigest = new SET();
        seqMessageDigest.addElement(new OCTET_STRING(firmedSerializedBytes));
        sequenceAttr.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[0]), seqMessageDigest));

        SET seqIssuerSerial = new SET();
        seqIssuerSerial.addElement(new IssuerAndSerialNumber(certDecoded.getInfo().getIssuer(), certDecoded.getInfo().getSerialNumber()));
        sequenceAttr.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[6]), seqIssuerSerial));

        SET seqTimeAttr;
        seqTimeAttr = new SET();
        GregorianCalendar cal = new GregorianCalendar();
        Date signingTimeDate = cal.getTime();
        seqTimeAttr.addElement(new UTCTime(signingTimeDate));
        sequenceAttr.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[4]), seqTimeAttr));

        // shared by both certificate reference attributes below
        SET sequenceSigningCertificate = new SET();
        if (digestAlgorithm == SupportedDigestAlgorithm.SHA1) {
            ChoiceValue generalName = new ChoiceValue(4, certDecoded.getInfo().getIssuer());
            SEQUENCE generalNames = new SEQUENCE();
            generalNames.elementAt(generalName);

            DigestAlgorithmId digestAlgorithmId = new DigestAlgorithmId(generalNames, certDecoded.getInfo().getSerialNumber());

            byte[] tempCertBytes = org.mozilla.jss.asn1.ASN1Util.encode(certDecoded);

            byte[] certDigest = new PublicProvider().hashMessage(tempCertBytes, SupportedDigestAlgorithm.SHA1);

            SignerInfoValue signerInfoValue = new SignerInfoValue(new OCTET_STRING(certDigest), digestAlgorithmId);

            SEQUENCE sds = new SEQUENCE();
            sds.elementAt(signerInfoValue);
            DigestAttribute digestAttribute = new DigestAttribute(sds);

            sequenceSigningCertificate.elementAt(digestAttribute);

            sequenceAttr.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[8]), sequenceSigningCertificate));

            if (opcje != null)
                ; // no-op
            else {
                SEQUENCE sequenceValue;
                sequenceValue = new SEQUENCE();
                sequenceValue.elementAt(CertIdFactory.create(certDecoded, digestAlgorithm));

                AttributeSet sequenceElement = new AttributeSet(sequenceValue);
                sequenceSigningCertificate.elementAt(sequenceElement);

                sequenceAttr.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[9]), sequenceSigningCertificate));
            }

        } else {
            SEQUENCE sequenceValue;
            sequenceValue = new SEQUENCE();
            sequenceValue.elementAt(CertIdFactory.create(certDecoded, digestAlgorithm));

            AttributeSet sequenceElement = new AttributeSet(sequenceValue);
            sequenceSigningCertificate.elementAt(sequenceElement);

            sequenceAttr.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[9]), sequenceSigningCertificate));
        }

        SET seqAlgorithm = new SET();
        AlgorithmOid algorithmOid = new AlgorithmOid(new OBJECT_IDENTIFIER(strings[10]));
        seqAlgorithm.elementAt(algorithmOid);
        sequenceAttr.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[2]), seqAlgorithm));

        Log.log(MessageManager.getMessage(strings[7]));
        return sequenceAttr;
    }

    public byte[] sign(SigningDocument signedDocument)
            throws PasswordException, Exception {
        org.mozilla.jss.pkix.cert.Certificate certDecoded;
        certDecoded = signingProperties.getKeyCertInfo().getCertDecoded();

        SupportedDigestAlgorithm digestAlgorithm;
        digestAlgorithm = signingProperties.getDigestAlgorithm();

        SET digestAlgorithms = new SET();

        org.mozilla.jss.pkcs7.ContentInfo cs = new org.mozilla.jss.pkcs7.ContentInfo(new OBJECT_IDENTIFIER(strings[14]), signedDocument);

        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgId = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(digestAlgorithm.getOid(), new NULL());

        digestAlgorithms.addElement(digestAlgId);

        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestEncryptionAlgorithmIdentifier;
        digestEncryptionAlgorithmIdentifier = digestAlgorithmOid(signingProperties);

        byte[] contentDigest = signingProperties.getPublicProvider().hashMessage(
                org.mozilla.jss.asn1.ASN1Util.encode(signedDocument), digestAlgorithm);

        SET attr = buildSignedAttributes(contentDigest,
                certDecoded, signedDocument.getHeader().getSigningTime(),
                digestAlgorithm);

        ByteArrayOutputStream firmedSerializedBytesOS = new ByteArrayOutputStream();
        XmlElement[] opcje = CmsSigner.getOptions();

        attr.encode(firmedSerializedBytesOS);

        byte[] firmedSerializedBytes = firmedSerializedBytesOS.toByteArray();

        byte[] firmedSerializedBytesDigest = signingProperties.getPublicProvider()
                .hashMessage(firmedSerializedBytes, digestAlgorithm);

        SEQUENCE siv = new SEQUENCE();
        siv.addElement(new INTEGER(1L));
        siv.addElement(new IssuerAndSerialNumber(certDecoded.getInfo().getIssuer(), certDecoded.getInfo().getSerialNumber()));
        siv.addElement(digestAlgId);
        siv.addElement(new Tag(0L), attr);
        siv.addElement(digestEncryptionAlgorithmIdentifier);

        finishStep(1);

        Log.log(MessageManager.getMessage(strings[11]));

        byte[] sigData = signingProperties.getKeyCertInfo().getPrivateProvider().signData(
                firmedSerializedBytesDigest, digestAlgorithm,
                signingProperties.getKeyCertInfo(), password);

        Log.log(MessageManager.getMessage(strings[1]));

        reportStep(1);

        siv.addElement(new OCTET_STRING(sigData));
        SET signerInfos = new SET();
        signerInfos.addElement(siv);

        org.mozilla.jss.pkcs7.SignedData sc = new org.mozilla.jss.pkcs7.SignedData(digestAlgorithms, cs, null, null, signerInfos);

        org.mozilla.jss.pkcs7.ContentInfo signkit = new org.mozilla.jss.pkcs7.ContentInfo(sc);

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        boolean oldExistingFormatting = false;

        signkit.encode(byteStream);
        byte[] msg1 = byteStream.toByteArray();
        if (opcje != null)
            ; // no-op
        else {
            oldExistingFormatting = XmlElement.isFormatted();
            XmlElement.setFormatted(oldExistingFormatting);
        }

        return msg1;
    }

    public byte[] sign(SigningDocument signedDocument,
                       SigningProperties signingProperties) throws PasswordException, Exception {
        this.signingProperties = signingProperties;

        Log.log(MessageManager.getMessage(strings[3]));

        byte[] ret = sign(signedDocument);
        finishStep(2);
        reportStep(2);
        Log.log(MessageManager.getMessage(strings[13]));

        return ret;
    }

    @Override
    public void signStreamWithProperties(TransportData input,
                                         OutputData output, SigningProperties signingProperties)
            throws PasswordException, Exception {
        XMLDecoder decoder = new XMLDecoder();
        byte[] fileContent = DataReader.readBytes(input);
        String strContent = new String(fileContent, strings[15]);
        SigningDocument signingDocument = SigningDocument
                .parse(decoder.decode(strContent));
        byte[] signedDocument = sign(signingDocument, signingProperties);
        output.toStream().write(signedDocument);
    }

    private static final String[] strings;

    // decodes the string table when the class is loaded
    static {
        String[] decoded = new String[17];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0014';
        int offset = -1;
        outer: while (true) {
            int key = 69;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int nextMode = -1;
            while (true) {
                int mode = nextMode;
                char[] buffer = chunk.toCharArray();
                int limit = buffer.length;
                int index = 0;
                int chunkKey = key;
                int checkEnd;
                if (limit <= 1) {
                    checkEnd = 0;
                } else {
                    checkEnd = 1;
                }
                while (true) {
                    if (checkEnd != 0) {
                        if (limit <= index) {
                            String value = new String(buffer).intern();
                            switch (mode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        break;
                                    }
                                    strings = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        continue outer;
                                    }
                                    packed = "";
                                    packedLength = "".length();
                                    chunkLength = '\u0005';
                                    offset = -1;
                                    break;
                            }
                            key = 23;
                            offset++;
                            chunk = packed.substring(offset, offset + chunkLength);
                            nextMode = 0;
                            break;
                        }
                        checkEnd = 0;
                        continue;
                    }
                    int currentKey = chunkKey;
                    char[] source = buffer;
                    int position = index;
                    while (true) {
                        char original = source[position];
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 33;
                                break;
                            case 1:
                                mask = 114;
                                break;
                            case 2:
                                mask = 105;
                                break;
                            case 3:
                                mask = 103;
                                break;
                            case 4:
                                mask = 75;
                                break;
                            case 5:
                                mask = 119;
                                break;
                            default:
                                mask = 84;
                                break;
                        }
                        source[position] = (char) (original ^ (currentKey ^ mask));
                        index++;
                        if (chunkKey != 0) {
                            checkEnd = 1;
                            break;
                        }
                        currentKey = chunkKey;
                        source = buffer;
                        position = chunkKey;
                    }
                }
            }
        }
    }
}
