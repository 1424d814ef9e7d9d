package pl.com.galmelix.signing;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ao;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.pkcs12.o;

import pl.com.galmelix.asn1.AlgorithmOid;
import pl.com.galmelix.asn1.AttributeSet;
import pl.com.galmelix.asn1.ChoiceValue;
import pl.com.galmelix.asn1.DigestAlgorithmId;
import pl.com.galmelix.asn1.DigestAttribute;
import pl.com.galmelix.asn1.SignerInfoValue;
import pl.com.galmelix.asn1.SigningDocument;
import pl.com.galmelix.crypto.common.utils.LogUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportData;
import pl.com.galmelix.transport.TransportOutput;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlElement;

public class CmsSigner2 extends CmsSigner {

    private ac buildSignedAttributes(byte[] firmedSerializedBytes,
                 org.mozilla.jss.d.a.a certDecoded, Date myDate,
                 SupportedDigestAlgorithm digestAlgorithm) throws Exception {
        LogUtils.log(MessageManager.getMessage(strings[5]));

        ac sequenceAttr;

        sequenceAttr = new ac();
        ac sequenceValuesAttr;
        sequenceValuesAttr = new ac();
        XmlElement[] opcje = CmsSigner.getOptions();
        sequenceValuesAttr.a(new T(strings[12]));
        sequenceAttr.a(new org.mozilla.jss.c.a(new T(strings[16]), sequenceValuesAttr));

        ac seqMessageDigest;
        seqMessageDigest = new ac();
        seqMessageDigest.a(new V(firmedSerializedBytes));
        sequenceAttr.a(new org.mozilla.jss.c.a(new T(strings[0]), seqMessageDigest));

        ac seqIssuerSerial = new ac();
        seqIssuerSerial.a(new o(certDecoded.e().d(), certDecoded.e().b()));
        sequenceAttr.a(new org.mozilla.jss.c.a(new T(strings[6]), seqIssuerSerial));

        ac seqTimeAttr;
        seqTimeAttr = new ac();
        GregorianCalendar cal = new GregorianCalendar();
        Date signingTimeDate = cal.getTime();
        seqTimeAttr.a(new ao(signingTimeDate));
        sequenceAttr.a(new org.mozilla.jss.c.a(new T(strings[4]), seqTimeAttr));

        // shared by both certificate reference attributes below
        ac sequenceSigningCertificate = new ac();
        if (digestAlgorithm == SupportedDigestAlgorithm.SHA1) {
            ChoiceValue generalName = new ChoiceValue(4, certDecoded.e().d());
            ad generalNames = new ad();
            generalNames.a(generalName);

            DigestAlgorithmId digestAlgorithmId = new DigestAlgorithmId(generalNames, certDecoded.e().b());

            byte[] tempCertBytes = org.mozilla.jss.asn1.i.a(certDecoded);

            byte[] certDigest = new PublicProvider().hashMessage(tempCertBytes, SupportedDigestAlgorithm.SHA1);

            SignerInfoValue signerInfoValue = new SignerInfoValue(new V(certDigest), digestAlgorithmId);

            ad sds = new ad();
            sds.a(signerInfoValue);
            DigestAttribute digestAttribute = new DigestAttribute(sds);

            sequenceSigningCertificate.a(digestAttribute);

            sequenceAttr.a(new org.mozilla.jss.c.a(new T(strings[8]), sequenceSigningCertificate));

            if (opcje != null)
                ; // no-op
            else {
                ad sequenceValue;
                sequenceValue = new ad();
                sequenceValue.a(CertIdFactory.create(certDecoded, digestAlgorithm));

                AttributeSet sequenceElement = new AttributeSet(sequenceValue);
                sequenceSigningCertificate.a(sequenceElement);

                sequenceAttr.a(new org.mozilla.jss.c.a(new T(strings[9]), sequenceSigningCertificate));
            }

        } else {
            ad sequenceValue;
            sequenceValue = new ad();
            sequenceValue.a(CertIdFactory.create(certDecoded, digestAlgorithm));

            AttributeSet sequenceElement = new AttributeSet(sequenceValue);
            sequenceSigningCertificate.a(sequenceElement);

            sequenceAttr.a(new org.mozilla.jss.c.a(new T(strings[9]), sequenceSigningCertificate));
        }

        ac seqAlgorithm = new ac();
        AlgorithmOid algorithmOid = new AlgorithmOid(new T(strings[10]));
        seqAlgorithm.a(algorithmOid);
        sequenceAttr.a(new org.mozilla.jss.c.a(new T(strings[2]), seqAlgorithm));

        LogUtils.log(MessageManager.getMessage(strings[7]));
        return sequenceAttr;
    }

    public byte[] sign(SigningDocument signedDocument)
            throws PasswordException, Exception {
        org.mozilla.jss.d.a.a certDecoded;
        certDecoded = signingProperties.getKeyCertInfo().getCertDecoded();

        SupportedDigestAlgorithm digestAlgorithm;
        digestAlgorithm = signingProperties.getDigestAlgorithm();

        ac digestAlgorithms = new ac();

        org.mozilla.jss.c.c cs = new org.mozilla.jss.c.c(new T(strings[14]), signedDocument);

        org.mozilla.jss.d.c.d digestAlgId = new org.mozilla.jss.d.c.d(digestAlgorithm.getOid(), new R());

        digestAlgorithms.a(digestAlgId);

        org.mozilla.jss.d.c.d digestEncryptionAlgorithmIdentifier;
        digestEncryptionAlgorithmIdentifier = digestAlgorithmOid(signingProperties);

        byte[] contentDigest = signingProperties.getPublicProvider().hashMessage(
                org.mozilla.jss.asn1.i.a(signedDocument), digestAlgorithm);

        ac attr = buildSignedAttributes(contentDigest,
                certDecoded, signedDocument.getHeader().getSigningTime(),
                digestAlgorithm);

        ByteArrayOutputStream firmedSerializedBytesOS = new ByteArrayOutputStream();
        XmlElement[] opcje = CmsSigner.getOptions();

        attr.a(firmedSerializedBytesOS);

        byte[] firmedSerializedBytes = firmedSerializedBytesOS.toByteArray();

        byte[] firmedSerializedBytesDigest = signingProperties.getPublicProvider()
                .hashMessage(firmedSerializedBytes, digestAlgorithm);

        ad siv = new ad();
        siv.a(new ay(1L));
        siv.a(new o(certDecoded.e().d(), certDecoded.e().b()));
        siv.a(digestAlgId);
        siv.a(new ai(0L), attr);
        siv.a(digestEncryptionAlgorithmIdentifier);

        finishStep(1);

        LogUtils.log(MessageManager.getMessage(strings[11]));

        byte[] sigData = signingProperties.getKeyCertInfo().getPrivateProvider().signData(
                firmedSerializedBytesDigest, digestAlgorithm,
                signingProperties.getKeyCertInfo(), password);

        LogUtils.log(MessageManager.getMessage(strings[1]));

        reportStep(1);

        siv.a(new V(sigData));
        ac signerInfos = new ac();
        signerInfos.a(siv);

        org.mozilla.jss.c.u sc = new org.mozilla.jss.c.u(digestAlgorithms, cs, null, null, signerInfos);

        org.mozilla.jss.c.c signkit = new org.mozilla.jss.c.c(sc);

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        boolean oldExistingFormatting = false;

        signkit.a(byteStream);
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

        LogUtils.log(MessageManager.getMessage(strings[3]));

        byte[] ret = sign(signedDocument);
        finishStep(2);
        reportStep(2);
        LogUtils.log(MessageManager.getMessage(strings[13]));

        return ret;
    }

    @Override
    public void signStreamWithProperties(TransportData input,
                                         TransportOutput output, SigningProperties signingProperties)
            throws PasswordException, Exception {
        XMLDecoder decoder = new XMLDecoder();
        byte[] fileContent = DataReader.readBytes(input);
        String strContent = new String(fileContent, strings[15]);
        SigningDocument signingDocument = SigningDocument
                .parse(decoder.decode(strContent));
        byte[] signedDocument = sign(signingDocument, signingProperties);
        output.getStream().write(signedDocument);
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
