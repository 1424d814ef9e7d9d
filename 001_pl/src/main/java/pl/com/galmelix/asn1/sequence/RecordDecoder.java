package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.N;
import org.mozilla.jss.asn1.W;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.ar;

import pl.com.galmelix.xml.NodeBase;

public class RecordDecoder implements org.mozilla.jss.asn1.h {

    private X registry = new X();

    public RecordDecoder() {
        registry.a(new N());
        registry.a(new BlockDecoder());
        registry.a(new EnvelopeDecoder());
        registry.a(new org.mozilla.jss.d.c.e());
        registry.a(new N());
        registry.a(new PairDecoder());
        registry.a(new W(new IdentifiedDecoder()));
        registry.b(new org.mozilla.jss.asn1.l());
        registry.b(new W(aa.b_3()));
    }

    @Override
    public boolean a(af tag) {
        return Packet.TYPE.equals(tag);
    }

    @Override
    public org.mozilla.jss.asn1.j a(InputStream in) throws InvalidBERException, IOException {
        return a(Packet.TYPE, in);
    }

    @Override
    public org.mozilla.jss.asn1.j a(af af, InputStream in) throws InvalidBERException, IOException {
        aa seq = (aa) registry.a(af, in);
        org.mozilla.jss.asn1.k encoding = null;
        boolean flag = EnvelopeValue.getTags() != null;
        aa payload = null;

        // Optional trailing elements: index 7 is either an octet string or a sequence, index 8 a sequence.
        if (flag) {
            if (seq.a_4() > 7) {
                org.mozilla.jss.asn1.j value = seq.a(7);
                if (value != null) {
                    if (value.a_3().equals(org.mozilla.jss.asn1.k.d)) {
                        encoding = (org.mozilla.jss.asn1.k) value;
                    } else if (value.a_3().equals(aa.d)) {
                        payload = (aa) value;
                    }
                }
                if (seq.a(8) != null) {
                    payload = (aa) seq.a(8);
                }
            }
        } else {
            payload = (aa) seq.a(8);
        }

        Packet packet = new Packet((ar) seq.a(0), (ContextBlock) seq.a(1), (EnvelopeValue) seq.a(2),
                (org.mozilla.jss.d.c.d) seq.a(3), (ar) seq.a(4), (PairValue) seq.a(5), (aa) seq.a(6), encoding, payload);

        if (NodeBase.isUnlocked()) {
            EnvelopeValue.setTags(new NodeBase[3]);
        }

        return packet;
    }

}
