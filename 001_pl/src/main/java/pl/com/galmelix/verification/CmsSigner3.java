package pl.com.galmelix.verification;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.P;
import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.ak;
import org.mozilla.jss.asn1.ar;
import org.mozilla.jss.c.o;
import org.mozilla.jss.c.u;

import pl.com.galmelix.asn1.Bundle;
import pl.com.galmelix.asn1.Sequence;
import pl.com.galmelix.asn1.SequenceRecord;
import pl.com.galmelix.asn1.TaggedChoice2;
import pl.com.galmelix.asn1.TaggedPair;
import pl.com.galmelix.asn1.Tuple;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.UriDataSource;
import pl.com.galmelix.xml.XMLDecoder;

public class CmsSigner3 extends CmsSigner {

    private static final String[] constants;

    // Decodes the obfuscated string table: two packed parts, each made of
    // length-prefixed chunks XOR-ed with a per-part key and a 7-step mask.
    static {
        String[] decoded = new String[17];
        int count = 0;
        String string = "";
        int stringLength = string.length();
        char chunkLength = '\024';
        int position = -1;
        int key = 47;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] charArray = string.substring(position, position + chunkLength).toCharArray();
            int n = 0;
            do {
                charArray[n] = (char) (charArray[n] ^ (key ^ (n % 7 != 0 ?
                        n % 7 != 1 ?
                                n % 7 != 2 ?
                                        n % 7 != 3 ?
                                                n % 7 != 4 ?
                                                        n % 7 != 5 ? 'x' : 'Y' : 'Z' : '^' : '\u0012' : 'r' : 'Q')));
                n++;
            } while (n < charArray.length);
            decoded[count++] = new String(charArray).intern();
            position += chunkLength;
            if (position < stringLength) {
                chunkLength = string.charAt(position);
                continue;
            }
            if (secondPart) {
                constants = decoded;
                break;
            }
            string = "";
            stringLength = string.length();
            chunkLength = '\024';
            position = -1;
            key = 120;
            secondPart = true;
        }
    }

    private Z buildSignedAttributes(byte[] contentDigest, org.mozilla.jss.d.a.a certificate, Date date)
            throws Exception {
        Log.log(MessageManager.getMessage(constants[13]));
        Z attributes = new Z();
        Z oidValues = new Z();
        oidValues.a(new R(constants[14]));
        attributes.a(new org.mozilla.jss.c.a(new R(constants[5]), oidValues));
        Z digestValues = new Z();
        digestValues.a(new T(contentDigest));
        attributes.a(new org.mozilla.jss.c.a(new R(constants[2]), digestValues));
        Z issuerSerialValues = new Z();
        issuerSerialValues.a(new o(certificate.e().d(), certificate.e().b()));
        attributes.a(new org.mozilla.jss.c.a(new R(constants[1]), issuerSerialValues));
        Z timeValues = new Z();
        timeValues.a(new ak(new GregorianCalendar().getTime()));
        attributes.a(new org.mozilla.jss.c.a(new R(constants[0]), timeValues));
        Z certificateHashValues = new Z();
        TaggedChoice2 taggedChoice2 = new TaggedChoice2(4, certificate.e().d());
        aa taggedChoices = new aa();
        taggedChoices.a(taggedChoice2);
        TaggedPair taggedPair = new TaggedPair(taggedChoices, certificate.e().b());
        byte[] certificateHash = new PublicProvider().hashMessage(org.mozilla.jss.asn1.i.a(certificate), SupportedDigestAlgorithm.SHA1);
        Tuple tuple = new Tuple(new T(certificateHash), taggedPair);
        aa tuples = new aa();
        tuples.a(tuple);
        certificateHashValues.a(new Sequence(tuples));
        attributes.a(new org.mozilla.jss.c.a(new R(constants[9]), certificateHashValues));
        Z identifierValues = new Z();
        identifierValues.a(new Bundle(new R(constants[3])));
        attributes.a(new org.mozilla.jss.c.a(new R(constants[16]), identifierValues));
        Log.log(MessageManager.getMessage(constants[10]));
        return attributes;
    }

    public byte[] generateSignature(SequenceRecord sequenceRecord) throws PasswordException, Exception {
        org.mozilla.jss.d.a.a certDecoded = signingProperties.getKeyCertInfo().getCertDecoded();
        org.mozilla.jss.c.c contentInfo = new org.mozilla.jss.c.c(new R(constants[12]), sequenceRecord);
        org.mozilla.jss.d.c.d digestAlgorithm = new org.mozilla.jss.d.c.d(SupportedDigestAlgorithm.SHA1.b(), new P());
        Z digestAlgorithms = new Z();
        digestAlgorithms.a(digestAlgorithm);
        Z signedAttributes = buildSignedAttributes(signingProperties.getPublicProvider()
                .hashMessage(org.mozilla.jss.asn1.i.a(sequenceRecord), SupportedDigestAlgorithm.SHA1),
                certDecoded, sequenceRecord.getPublicKey().getElements());
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        boolean testMode = CmsSigner.isTestMode();
        signedAttributes.a(byteArrayOutputStream);
        byte[] hashMessage = signingProperties.getPublicProvider().hashMessage(byteArrayOutputStream.toByteArray(),
                SupportedDigestAlgorithm.SHA1);
        aa signerInfo = new aa();
        signerInfo.a(new ar(1L));
        signerInfo.a(new o(certDecoded.e().d(), certDecoded.e().b()));
        signerInfo.a(digestAlgorithm);
        signerInfo.a(new af(0L), signedAttributes);
        signerInfo.a(new org.mozilla.jss.d.c.d(new R(constants[15]), new P()));
        reportStart(1);
        Log.log(MessageManager.getMessage(constants[7]));
        byte[] signature = signingProperties.getKeyCertInfo().getPrivateProvider().a(hashMessage,
                SupportedDigestAlgorithm.SHA1, signingProperties.getKeyCertInfo(), passwordContainer);
        Log.log(MessageManager.getMessage(constants[8]));
        reportEnd(1);
        signerInfo.a(new T(signature));
        Z signerInfos = new Z();
        signerInfos.a(signerInfo);
        u signedData = new u(digestAlgorithms, contentInfo, null, null, signerInfos);
        org.mozilla.jss.c.c signedContentInfo = new org.mozilla.jss.c.c(signedData);
        ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
        signedContentInfo.a(byteArrayOutputStream2);
        byte[] encoded = byteArrayOutputStream2.toByteArray();
        if (pl.com.galmelix.xml.NodeBase.isLocked()) {
            return encoded;
        }
        CmsSigner.setTestMode(!testMode);
        return encoded;
    }

    public byte[] signDocument(SequenceRecord sequenceRecord, SigningProperties signingProperties)
            throws PasswordException, Exception {
        this.signingProperties = signingProperties;
        Log.log(MessageManager.getMessage(constants[4]));
        byte[] signature = generateSignature(sequenceRecord);
        reportStart(2);
        reportEnd(2);
        Log.log(MessageManager.getMessage(constants[11]));
        return signature;
    }

    @Override public void signStreams(TransportResource source, UriDataSource target,
                                        SigningProperties properties) throws PasswordException, Exception {
        XMLDecoder xmlDecoder = new XMLDecoder();
        String string = new String(DataReader.getContentBytes(source), constants[6]);
        SequenceRecord sequenceRecord = SequenceRecord.fromElement(xmlDecoder.f(string));
        byte[] vector = signDocument(sequenceRecord, properties);
        target.openOutput().write(vector);
    }

}
