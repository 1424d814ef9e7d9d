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

import pl.com.galmelix.asn1.DigestAlgorithmId;
import pl.com.galmelix.asn1.Configuration;
import pl.com.galmelix.asn1.DigestAttribute;
import pl.com.galmelix.asn1.AlgorithmOid;
import pl.com.galmelix.asn1.SignerInfoValue;
import pl.com.galmelix.asn1.ChoiceValue;
import pl.com.galmelix.asn1.AttributeSet;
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

public class CmsSigner4 extends CmsSigner {
    private static final String[] strings3;

    private ac buildSignedAttributes(byte[] data, org.mozilla.jss.d.a.a cert, Date now, SupportedDigestAlgorithm digAlg) throws Exception {
        LogUtils.log(MessageManager.getMessage(strings3[0]));
        ac signedAttrsSeq = new ac();
        ac contentTypeVal = new ac();
        XmlElement[] pol_agree2 = getOptions();
        contentTypeVal.a(new T(strings3[10]));
        signedAttrsSeq.a(new org.mozilla.jss.c.a(new T(strings3[14]), contentTypeVal));
        ac digestVal = new ac();
        digestVal.a(new V(data));
        signedAttrsSeq.a(new org.mozilla.jss.c.a(new T(strings3[12]), digestVal));
        ac signingCertVal = new ac();
        signingCertVal.a(new o(cert.e().d(), cert.e().b()));
        signedAttrsSeq.a(new org.mozilla.jss.c.a(new T(strings3[8]), signingCertVal));
        ac signingTimeSequence = new ac();
        signingTimeSequence.a(new ao(new GregorianCalendar().getTime()));
        signedAttrsSeq.a(new org.mozilla.jss.c.a(new T(strings3[5]), signingTimeSequence));
        ac signingCertificateSequence = new ac();
        if (digAlg == SupportedDigestAlgorithm.SHA1) {
            ChoiceValue name = new ChoiceValue(4, cert.e().d());
            ad v = new ad();
            v.a(name);
            DigestAlgorithmId digestAlgID = new DigestAlgorithmId(v, cert.e().b());
            PublicProvider publicProvider = new PublicProvider();
            byte[] certificateBytes = org.mozilla.jss.asn1.i.a(cert);
            byte[] certDigest = publicProvider.hashMessage(certificateBytes, SupportedDigestAlgorithm.SHA1);
            SignerInfoValue signerInfoValue = new SignerInfoValue(new V(certDigest), digestAlgID);
            ad signerInfoVectorSet = new ad();
            signerInfoVectorSet.a(signerInfoValue);
            DigestAttribute digestAttribute = new DigestAttribute(signerInfoVectorSet);
            signingCertificateSequence.a(digestAttribute);
            signedAttrsSeq.a(new org.mozilla.jss.c.a(new T(strings3[13]), signingCertificateSequence));
        }
        // Added for digests other than SHA-1, and also for SHA-1 when no options are present.
        if (digAlg != SupportedDigestAlgorithm.SHA1 || pol_agree2 == null) {
            ad algAttrVector = new ad();
            algAttrVector.a(CertificateIdBuilder.build(cert, digAlg));
            AttributeSet attrSet = new AttributeSet(algAttrVector);
            signingCertificateSequence.a(attrSet);
            signedAttrsSeq.a(new org.mozilla.jss.c.a(new T(strings3[1]), signingCertificateSequence));
        }
        ac algorithmIdentifierVal = new ac();
        AlgorithmOid algorithmOid = new AlgorithmOid(new T(strings3[4]));
        algorithmIdentifierVal.a(algorithmOid);
        signedAttrsSeq.a(new org.mozilla.jss.c.a(new T(strings3[16]), algorithmIdentifierVal));
        LogUtils.log(MessageManager.getMessage(strings3[15]));
        return signedAttrsSeq;
    }

    public byte[] signDocument(Configuration document) throws PasswordException, Exception {
        org.mozilla.jss.d.a.a signerCert_dc = this.signingProperties.getKeyCertInfo().getCertDecoded();
        SupportedDigestAlgorithm fastHashAlgorithm = this.signingProperties.getDigestAlgorithm();
        org.mozilla.jss.c.c pkc7 = new org.mozilla.jss.c.c(new T(strings3[11]), document);
        org.mozilla.jss.d.c.d digestAlgorithmId = new org.mozilla.jss.d.c.d(fastHashAlgorithm.getOid(), new R());
        ac digestAlgorithmIds = new ac();
        digestAlgorithmIds.a(digestAlgorithmId);
        org.mozilla.jss.d.c.d digestEncryptionAlgorithm = digestAlgorithmOid(this.signingProperties);
        byte[] documentDigest = this.signingProperties.getPublicProvider().hashMessage(org.mozilla.jss.asn1.i.a(document), fastHashAlgorithm);
        ac signedAttributes = buildSignedAttributes(documentDigest, signerCert_dc, document.getHeader().getDate(), fastHashAlgorithm);
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        signedAttributes.a(bs);
        byte[] signedAttributesDigest = this.signingProperties.getPublicProvider().hashMessage(bs.toByteArray(), fastHashAlgorithm);
        ad signerInfos = new ad();
        signerInfos.a(new ay(1L));
        signerInfos.a(new o(signerCert_dc.e().d(), signerCert_dc.e().b()));
        signerInfos.a(digestAlgorithmId);
        signerInfos.a(new ai(0L), signedAttributes);
        signerInfos.a(digestEncryptionAlgorithm);
        beginStep(1);
        LogUtils.log(MessageManager.getMessage(strings3[3]));
        byte[] encryptedDigest = this.signingProperties.getKeyCertInfo().getPrivateProvider().signData(signedAttributesDigest, fastHashAlgorithm, this.signingProperties.getKeyCertInfo(), this.password);
        LogUtils.log(MessageManager.getMessage(strings3[9]));
        endStep(1);
        signerInfos.a(new V(encryptedDigest));
        ac signerInfosSequence = new ac();
        signerInfosSequence.a(signerInfos);
        org.mozilla.jss.c.u omcs1 = new org.mozilla.jss.c.u(digestAlgorithmIds, pkc7, null, null, signerInfosSequence);
        org.mozilla.jss.c.c pkc7_2 = new org.mozilla.jss.c.c(omcs1);
        ByteArrayOutputStream ostream = new ByteArrayOutputStream();
        pkc7_2.a(ostream);
        return ostream.toByteArray();
    }

    public byte[] signDocument(Configuration document, SigningProperties sp) throws PasswordException, Exception {
        this.signingProperties = sp;
        LogUtils.log(MessageManager.getMessage(strings3[6]));
        byte[] signedDocument = signDocument(document);
        beginStep(2);
        endStep(2);
        LogUtils.log(MessageManager.getMessage(strings3[2]));
        return signedDocument;
    }

    @Override
    public void signStream(TransportData input, TransportOutput output, SigningProperties sp) throws PasswordException, Exception {
        XMLDecoder xmlDecoder = new XMLDecoder();
        byte[] docInput = DataReader.readAll(input);
        Configuration document = Configuration.parse(xmlDecoder.decode(new String(docInput, strings3[7])));
        byte[] signedDocument = signDocument(document, sp);
        output.getOutputStream().write(signedDocument);
    }

    static {
        // Decodes the packed string table: two literals of length-prefixed chunks, each with its own key.
        String[] decoded = new String[17];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u001f';
        int position = -1;
        int key = 92;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 79;
                        break;
                    case 1:
                        mask = 38;
                        break;
                    case 2:
                        mask = 41;
                        break;
                    case 3:
                        mask = 23;
                        break;
                    case 4:
                        mask = 54;
                        break;
                    case 5:
                        mask = 37;
                        break;
                    default:
                        mask = 103;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = ""
                    .length();
            chunkLength = '&';
            position = -1;
            key = 2;
            lastPart = true;
        }
        strings3 = decoded;
    }
}
