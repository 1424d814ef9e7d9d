package pl.com.galmelix.asn1.values;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.L;
import org.mozilla.jss.asn1.P;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.aq;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.f;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

/**
 * Decodes the certificate info sequence; the raw encoding read ahead from the stream is kept as well.
 *
 */
public class CertificateDecoder implements h {

    private aa templates;

    public boolean a(ai tag) {
        return CertificateInfo.getTag().equals(tag);
    }

    public j a(ai tag, InputStream in) throws InvalidBERException, IOException {
        byte[] encoded=null;
        try {
            in.mark(30);
            h decoder = new f();
            e enc =(e)  decoder.a(in);
            encoded = enc.a_4();
            in.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ad content = (ad) templates.a(tag, in);
        ay sn = CertificateInfo.getEmptySerial();
        K serialNumber = (K) content.a(0);
        if (serialNumber != null &&  serialNumber.a_3().a()==0) {
            sn = (ay) serialNumber.a_4();
        }
        NameValue name = null;
        e nameTagged = (e) content.a(1);
        if (nameTagged.a_3().a() == 1) {
            name = (Name) Name.getDecoder().a(nameTagged.a_3(), new ByteArrayInputStream(nameTagged.a_4()));
        } else if (nameTagged.a_3().a() == 2) {
            name = (AlternateName) AlternateName.getDecoder().a(nameTagged.a_3(), new ByteArrayInputStream(nameTagged.a_4()));
        }
        an key = (an) content.a(2);
        ad extensionNode = (ad) content.a(3);
        Envelope[] extensions = null;
        if (extensionNode != null && extensionNode.a_4() > 0) {
            extensions = new Envelope[extensionNode.a_4()];
            for (int i = 0; i < extensionNode.a_4(); i++) {
                extensions[i] = (Envelope) extensionNode.a(i);
            }
        }
        K postedDataNode = (K) content.a(4);
        org.mozilla.jss.d.a.f postingData[] = null;
        if (postedDataNode != null) {
            ad postingDataNode = (ad) postedDataNode.a_4();
            postingData = new org.mozilla.jss.d.a.f[postingDataNode.a_4()];
            for (int i = 0; i < postingData.length; i++) {
                postingData[i] = (org.mozilla.jss.d.a.f) postingDataNode.a(i);
            }
        }
        CertificateInfo info = new CertificateInfo(sn, name, key,  extensions, postingData);
        info.encoded=encoded;
        return info;
    }

    public j a(InputStream in) throws InvalidBERException, IOException {
        return a(CertificateInfo.getTag(), in);
    }

    public CertificateDecoder() {
        templates = new aa();
        L postingData = new L(new ai(0L), new P());
        templates.b(postingData);
        templates.a(new f());
        templates.a(new aq());
        templates.a(new Z(Envelope.getDecoder()));
        L posting = new L(new ai(1L), new Z(org.mozilla.jss.d.a.f.d()));
        templates.b(posting);


    }
}
