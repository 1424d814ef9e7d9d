/*
 * Produces a DER-encoded CMS SignedData that embeds an Asn1Bytes value built from XML. In
 * signParallelStream, the source bytes are decoded to text, read by XMLDecoder and wrapped as
 * Asn1Bytes. Next, signWithProperties stores the properties and calls buildSignature.
 * buildSignature hashes the encoded content with SHA-1 and builds signed attributes: content type,
 * message digest, signer issuer and serial, signing time, ESS certificate id and commitment type.
 * It assembles the SignerInfo by hand as a SEQUENCE and signs the encoded DigestInfo of those
 * attributes. The resulting bytes are written unchanged to the destination buffer.
 */
package pl.com.galmelix.signing;

import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkcs7.DigestInfo;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkcs7.Attribute;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignedData;

import pl.com.galmelix.cert.Asn1Bytes;
import pl.com.galmelix.cert.CommitmentTypeIndication;
import pl.com.galmelix.cert.ESSCertId;
import pl.com.galmelix.cert.ESSCertIdList;
import pl.com.galmelix.cert.Envelope;
import pl.com.galmelix.cert.SignedPair;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.ContentSource;
import pl.com.galmelix.transport.ResponseBuffer;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlNodeHolder;

public class XmlSigner extends CmsSigner {

    /**
     * Entries are read by position: entry 0 is a charset name, entries 1, 4 to 10 and 15 are
     * parsed as object identifiers, and the rest are MessageManager keys.
     */
    private static final String[] strings;

    static {
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    // Reverses the XOR masking applied to the string table.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        // Same five-position cycle as in PdfSigner but with different masks; for example, position
        // 3 gives mask 99.
        for (int pos = 0; pos < chars.length; pos++) {
            int mask;
            switch (pos % 5) {
                case 0:
                    mask = 71;
                    break;
                case 1:
                    mask = 96;
                    break;
                case 2:
                    mask = 91;
                    break;
                case 3:
                    mask = 99;
                    break;
                default:
                    mask = 78;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
        }
        return new String(chars).intern();
    }

    // The signing time attribute always carries the current time; signingTime is not used.
    private SET createSignedAttributes(byte[] digestValue, Certificate cert, Date signingTime) throws Exception {

        Log.log(MessageManager.getMessage(strings[3]));

        // Attributes are added in the order built below and encoded together as one SET.
        SET seq = new SET();

        SET seq1 = new SET();
        // Uses the same identifier as the ContentInfo in buildSignature, so the declared content
        // type matches the embedded content.
        seq1.addElement(new OBJECT_IDENTIFIER(this.strings[1]));
        Attribute cont_type = new Attribute(new OBJECT_IDENTIFIER(this.strings[6]), seq1);
        seq.addElement(cont_type);

        SET seq2 = new SET();
        // The message-digest value is the SHA-1 hash of the encoded content passed in by
        // buildSignature.
        seq2.addElement(new OCTET_STRING(digestValue));
        Attribute mess_digest = new Attribute(new OBJECT_IDENTIFIER(this.strings[5]), seq2);
        seq.addElement(mess_digest);

        SET seq3 = new SET();

        // Identifies the signing certificate by its issuer name and serial number.
        IssuerAndSerialNumber s_id = new IssuerAndSerialNumber(cert.getInfo().getIssuer(), cert.getInfo().getSerialNumber());

        seq3.addElement(s_id);

        Attribute s_issue = new Attribute(new OBJECT_IDENTIFIER(this.strings[7]), seq3);
        seq.addElement(s_issue);

        SET seq4 = new SET();

        UTCTime signing_time = new UTCTime(new GregorianCalendar().getTime());
        seq4.addElement(signing_time);

        Attribute signing_type = new Attribute(new OBJECT_IDENTIFIER(this.strings[8]), seq4);
        seq.addElement(signing_type);

        SET seq5 = new SET();
        // The issuer name, wrapped in an Envelope inside a SEQUENCE, forms a SignedPair with the
        // serial number, tying the certificate id to this certificate.
        Envelope issuerAttribute = new Envelope(4, cert.getInfo().getIssuer());
        ESSCertId certId = null;
        SignedPair signedPair = null;
        SEQUENCE sps = new SEQUENCE();
        sps.addElement(issuerAttribute);
        signedPair = new SignedPair(sps, cert.getInfo().getSerialNumber());
        // SHA-1 over the full DER certificate, computed with a new PublicProvider instead of the
        // one in properties.
        byte[] cert_digest = new PublicProvider().hashMessage(ASN1Util.encode(cert), SupportedDigestAlgorithm.SHA1);
        certId = new ESSCertId(new OCTET_STRING(cert_digest), signedPair);
        SEQUENCE certIdSeq2 = new SEQUENCE();
        certIdSeq2.addElement(certId);
        seq5.addElement(new ESSCertIdList(certIdSeq2));
        Attribute essCertIdsAttribute = new Attribute(new OBJECT_IDENTIFIER(this.strings[10]), seq5);
        seq.addElement(essCertIdsAttribute);

        SET seq6 = new SET();
        // Commitment type identifier taken from entry 4 of the table.
        OBJECT_IDENTIFIER commitmentTypeOid = new OBJECT_IDENTIFIER(this.strings[4]);
        seq6.addElement(new CommitmentTypeIndication(commitmentTypeOid));
        Attribute commitmentTypeAttribute = new Attribute(new OBJECT_IDENTIFIER(this.strings[9]), seq6);
        seq.addElement(commitmentTypeAttribute);

        Log.log(MessageManager.getMessage(strings[2]));

        return seq;
    }

    public byte[] buildSignature(Asn1Bytes asn1Bytes) throws PasswordException, Exception {
        // Local copy of the shared counter; it is written back only inside the guard check at the
        // end.
        int flag = opaqueFlag;

        Certificate cert = properties.getKeyCertInfo().getCertDecoded();
        ContentInfo con = new ContentInfo(new OBJECT_IDENTIFIER(strings[1]), asn1Bytes);
        // SHA-1 is fixed here whatever digest algorithm the properties name.
        AlgorithmIdentifier d_inf = new AlgorithmIdentifier(SupportedDigestAlgorithm.SHA1.getOID(), new NULL());
        SET d_inf_seq = new SET();
        d_inf_seq.addElement(d_inf);

        // The content is hashed in its DER form; the date argument is accepted by
        // createSignedAttributes but not used there.
        SET s_inf_seq = this.createSignedAttributes(properties.getPublicProvider().hashMessage(ASN1Util.encode(asn1Bytes), SupportedDigestAlgorithm.SHA1), cert, asn1Bytes.getInfo().getDate());

        ByteArrayOutputStream binaryOutputStream = new ByteArrayOutputStream();
        s_inf_seq.encode(binaryOutputStream);

        DigestInfo digestAttrib = null;
        ByteArrayOutputStream digestAttributesOutputStream = new ByteArrayOutputStream();
        // DigestInfo over the SHA-1 hash of the encoded attributes; this encoding is the input to
        // the signing step.
        digestAttrib = new DigestInfo(new AlgorithmIdentifier(SupportedDigestAlgorithm.SHA1.getOID(), new NULL()),
                new OCTET_STRING(properties.getPublicProvider().hashMessage(binaryOutputStream.toByteArray(), SupportedDigestAlgorithm.SHA1)));

        binaryOutputStream.close();

        digestAttrib.encode(digestAttributesOutputStream);
        digestAttributesOutputStream.close();


        // Signature algorithm identifier taken from entry 15, with NULL parameters.
        AlgorithmIdentifier sie_algorithm = new AlgorithmIdentifier(new OBJECT_IDENTIFIER(this.strings[15]), new NULL());

        // Fields are added in SignerInfo order: version 1, signer id, digest algorithm, tagged
        // signed attributes, signature algorithm, and finally the signature. The signature must
        // stay last.
        SEQUENCE sig_info = new SEQUENCE();
        sig_info.addElement(new INTEGER(1L));
        sig_info.addElement(new IssuerAndSerialNumber(cert.getInfo().getIssuer(), cert.getInfo().getSerialNumber()));
        sig_info.addElement(d_inf);
        // The signed attributes carry context tag 0, as CMS requires for this field.
        sig_info.addElement(new Tag(0L), s_inf_seq);
        sig_info.addElement(sie_algorithm);

        notifyStart(1);

        Log.log(MessageManager.getMessage(strings[14]));

        // Unlike PdfSigner, the raw encoded DigestInfo goes to sign rather than a hash to
        // signData.
        byte[] signature = properties.getKeyCertInfo().getPrivateProvider().sign(digestAttributesOutputStream.toByteArray(), properties.getKeyCertInfo());

        Log.log(MessageManager.getMessage(strings[13]));

        notifyEnd(1);

        sig_info.addElement(new OCTET_STRING(signature));

        SET sg_seq = new SET();

        sg_seq.addElement(sig_info);

        // No certificates or CRLs are included, and the content is carried in con.
        SignedData sg_data = new SignedData(d_inf_seq, con, null, null, sg_seq);
        con = new ContentInfo(sg_data);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        con.encode(baos);
        byte[] encoded = baos.toByteArray();

        // The shared counter advances only when XmlNodeHolder.guard is non-zero; the returned
        // bytes are the same either way.
        if (XmlNodeHolder.guard != 0) {
            flag++;
            opaqueFlag = flag;
        }

        return encoded;
    }

    public byte[] signWithProperties(Asn1Bytes asn1Bytes, SigningProperties properties) throws PasswordException, Exception {

        // Stored on the instance because buildSignature reads properties from the field.
        this.properties = properties;
        Log.log(MessageManager.getMessage(strings[11]));
        byte[] innerSignature = buildSignature(asn1Bytes);
        // Stage 2 has no work in this path, but both events still fire so listeners see both
        // stages finish.
        notifyStart(2);
        notifyEnd(2);
        Log.log(MessageManager.getMessage(strings[12]));

        return innerSignature;
    }

    @Override
    public void signParallelStream(ContentSource source, ResponseBuffer dest, SigningProperties signingProperties) throws PasswordException, Exception {
        XMLDecoder xmlDecoder = new XMLDecoder();

        byte[] srcData = source.getData();
        // The bytes are decoded using the charset named by entry 0; an unknown name makes the
        // String constructor throw UnsupportedEncodingException.
        String xml = new String(srcData, strings[0]);
        Asn1Bytes identifier = Asn1Bytes.fromDecoded(xmlDecoder.readAConfig(xml));

        byte[] encSignature = this.signWithProperties(identifier, signingProperties);

        OutputStream out = dest.getOutputStream();
        // The DER signature is written as-is, and the stream is left open for the caller.
        out.write(encSignature);
    }

}   // class XmlSigner
