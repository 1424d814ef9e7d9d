package pl.com.galmelix.signing;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.cc;
import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.i;
import org.mozilla.jss.asn1.ic;
import org.mozilla.jss.asn1.oc;
import org.mozilla.jss.asn1.rb;
import org.mozilla.jss.asn1.tb;
import org.mozilla.jss.asn1.vb;
import org.mozilla.jss.asn1.yc;
import org.mozilla.jss.c.o;
import org.mozilla.jss.c.u;

import pl.com.galmelix.cert.Asn1Bytes;
import pl.com.galmelix.cert.CommitmentTypeIndication;
import pl.com.galmelix.cert.ESSCertId;
import pl.com.galmelix.cert.ESSCertIdList;
import pl.com.galmelix.cert.Envelope;
import pl.com.galmelix.cert.SignedPair;
import pl.com.galmelix.crypto.common.utils.DebugLog;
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
    private cc createSignedAttributes(byte[] digestValue, org.mozilla.jss.d.a.a cert, Date signingTime) throws Exception {

        DebugLog.log(MessageManager.getMessage(strings[3]));

        cc seq = new cc();

        cc seq1 = new cc();
        seq1.a(new tb(this.strings[1]));
        org.mozilla.jss.c.a cont_type = new org.mozilla.jss.c.a(new tb(this.strings[6]), seq1);
        seq.a(cont_type);

        cc seq2 = new cc();
        seq2.a(new vb(digestValue));
        org.mozilla.jss.c.a mess_digest = new org.mozilla.jss.c.a(new tb(this.strings[5]), seq2);
        seq.a(mess_digest);

        cc seq3 = new cc();

        org.mozilla.jss.c.o s_id = new org.mozilla.jss.c.o(cert.d().d(), cert.d().b());

        seq3.a(s_id);

        org.mozilla.jss.c.a s_issue = new org.mozilla.jss.c.a(new tb(this.strings[7]), seq3);
        seq.a(s_issue);

        cc seq4 = new cc();

        oc signing_time = new oc(new GregorianCalendar().getTime());
        seq4.a(signing_time);

        org.mozilla.jss.c.a signing_type = new org.mozilla.jss.c.a(new tb(this.strings[8]), seq4);
        seq.a(signing_type);

        cc seq5 = new cc();
        Envelope issuerAttribute = new Envelope(4, cert.d().d());
        ESSCertId certId = null;
        SignedPair signedPair = null;
        dc sps = new dc();
        sps.a(issuerAttribute);
        signedPair = new SignedPair(sps, cert.d().b());
        byte[] cert_digest = new PublicProvider().hashMessage(i.a(cert), SupportedDigestAlgorithm.SHA1);
        certId = new ESSCertId(new vb(cert_digest), signedPair);
        dc certIdSeq2 = new dc();
        certIdSeq2.a(certId);
        seq5.a(new ESSCertIdList(certIdSeq2));
        org.mozilla.jss.c.a essCertIdsAttribute = new org.mozilla.jss.c.a(new tb(this.strings[10]), seq5);
        seq.a(essCertIdsAttribute);

        cc seq6 = new cc();
        tb commitmentTypeOid = new tb(this.strings[4]);
        seq6.a(new CommitmentTypeIndication(commitmentTypeOid));
        org.mozilla.jss.c.a commitmentTypeAttribute = new org.mozilla.jss.c.a(new tb(this.strings[9]), seq6);
        seq.a(commitmentTypeAttribute);

        DebugLog.log(MessageManager.getMessage(strings[2]));

        return seq;
    }

    public byte[] buildSignature(Asn1Bytes asn1Bytes) throws PasswordException, Exception {
        int flag = opaqueFlag;

        org.mozilla.jss.d.a.a cert = properties.getKeyCertInfo().getCertDecoded();
        org.mozilla.jss.c.c con = new org.mozilla.jss.c.c(new tb(strings[1]), asn1Bytes);
        org.mozilla.jss.d.c.b d_inf = new org.mozilla.jss.d.c.b(SupportedDigestAlgorithm.SHA1.getOID(), new rb());
        cc d_inf_seq = new cc();
        d_inf_seq.a(d_inf);

        cc s_inf_seq = this.createSignedAttributes(properties.getPublicProvider().hashMessage(i.a(asn1Bytes), SupportedDigestAlgorithm.SHA1), cert, asn1Bytes.getInfo().getDate());

        ByteArrayOutputStream binaryOutputStream = new ByteArrayOutputStream();
        s_inf_seq.a(binaryOutputStream);

        org.mozilla.jss.c.g digestAttrib = null;
        ByteArrayOutputStream digestAttributesOutputStream = new ByteArrayOutputStream();
        digestAttrib = new org.mozilla.jss.c.g(new org.mozilla.jss.d.c.b(SupportedDigestAlgorithm.SHA1.getOID(), new rb()),
                new vb(properties.getPublicProvider().hashMessage(binaryOutputStream.toByteArray(), SupportedDigestAlgorithm.SHA1)));

        binaryOutputStream.close();

        digestAttrib.a(digestAttributesOutputStream);
        digestAttributesOutputStream.close();


        org.mozilla.jss.d.c.b sie_algorithm = new org.mozilla.jss.d.c.b(new tb(this.strings[15]), new rb());

        dc sig_info = new dc();
        sig_info.a(new yc(1L));
        sig_info.a(new o(cert.d().d(), cert.d().b()));
        sig_info.a(d_inf);
        sig_info.a(new ic(0L), s_inf_seq);
        sig_info.a(sie_algorithm);

        notifyStart(1);

        DebugLog.log(MessageManager.getMessage(strings[14]));

        byte[] signature = properties.getKeyCertInfo().getPrivateProvider().sign(digestAttributesOutputStream.toByteArray(), properties.getKeyCertInfo());

        DebugLog.log(MessageManager.getMessage(strings[13]));

        notifyEnd(1);

        sig_info.a(new vb(signature));

        cc sg_seq = new cc();

        sg_seq.a(sig_info);

        u sg_data = new u(d_inf_seq, con, null, null, sg_seq);
        con = new org.mozilla.jss.c.c(sg_data);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        con.a(baos);
        byte[] encoded = baos.toByteArray();

        if (XmlNodeHolder.guard != 0) {
            flag++;
            opaqueFlag = flag;
        }

        return encoded;
    }

    public byte[] signWithProperties(Asn1Bytes asn1Bytes, SigningProperties properties) throws PasswordException, Exception {

        this.properties = properties;
        DebugLog.log(MessageManager.getMessage(strings[11]));
        byte[] innerSignature = buildSignature(asn1Bytes);
        notifyStart(2);
        notifyEnd(2);
        DebugLog.log(MessageManager.getMessage(strings[12]));

        return innerSignature;
    }

    @Override
    public void signParallelStream(ContentSource source, ResponseBuffer dest, SigningProperties signingProperties) throws PasswordException, Exception {
        XMLDecoder xmlDecoder = new XMLDecoder();

        byte[] srcData = source.getData();
        String xml = new String(srcData, strings[0]);
        Asn1Bytes identifier = Asn1Bytes.fromDecoded(xmlDecoder.readAConfig(xml));

        byte[] encSignature = this.signWithProperties(identifier, signingProperties);

        OutputStream out = dest.getOutputStream();
        out.write(encSignature);
    }

}   // class XmlSigner
