package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.P;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;

import pl.com.galmelix.xml.XmlSupport;

public class MessageDecoder implements org.mozilla.jss.asn1.h {

    private aa templates = new aa();

    public MessageDecoder() {
        org.mozilla.jss.asn1.h t = new P();
        templates.a(t);

        t = new NamedNode();
        templates.a(t);

        t = new SingleNode();
        templates.a(t);

        t = new org.mozilla.jss.d.c.e();
        templates.a(t);

        t = new P();
        templates.a(t);

        t = new SequenceDecoder();
        templates.a(t);

        t = new Z(new Trailer());
        templates.a(t);

        t = new org.mozilla.jss.asn1.l();
        templates.b(t);

        t = new Z(ad.b_3());
        templates.b(t);
    }

    @Override
    public boolean a(ai tag) {
        return MessageHeader.tag.equals(tag);
    }

    @Override
    public org.mozilla.jss.asn1.j a(InputStream is) throws InvalidBERException, IOException {
        return a(MessageHeader.tag, is);
    }

    @Override
    public org.mozilla.jss.asn1.j a(ai tag, InputStream is) throws InvalidBERException, IOException {
        ad seq = (ad) templates.a(tag, is);

        org.mozilla.jss.asn1.k trailer = null;
        ad serviceMapping = null;

        int[] flags = Wrapper.getFlags();
        if (flags == null) {
            serviceMapping = (ad) seq.a(8);
        } else if (seq.a_4() > 7) {
            // an optional trailer or service mapping follows the seven fixed fields
            org.mozilla.jss.asn1.j optional = seq.a(7);
            if (optional != null) {
                if (optional.a_3().equals(org.mozilla.jss.asn1.k.d)) {
                    trailer = (org.mozilla.jss.asn1.k) optional;
                } else if (optional.a_3().equals(ad.d)) {
                    serviceMapping = (ad) optional;
                }
            }
            if (seq.a(8) != null) {
                serviceMapping = (ad) seq.a(8);
            }
        }

        MessageHeader msg = new MessageHeader(
                (ay) seq.a(0), (RequestMessage) seq.a(1),
                (Wrapper) seq.a(2), (org.mozilla.jss.d.c.d) seq.a(3),
                (ay) seq.a(4), (Content) seq.a(5),
                (ad) seq.a(6), trailer,
                serviceMapping);
        if (XmlSupport.getInstance() != null)
            Wrapper.setFlags(new int[4]);
        return msg;
    }
}
