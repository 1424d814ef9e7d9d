package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.ic;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.kb;
import org.mozilla.jss.asn1.lb;

public class PacketTemplate implements h {
    private ac registry = new ac();

    public PacketTemplate() {
        this.registry.a(ProtocolVersion.getTemplate());
        this.registry.b(new lb(new ic(0L), new KeyValuePairDecoder()));
    }

    @Override
    public boolean a(ic tag) {
        return Packet.getStaticTag().equals(tag);
    }

    @Override
    public j a(InputStream ins) throws InvalidBERException, IOException {
        return a(Packet.getStaticTag(), ins);
    }

    @Override
    public j a(ic tag, InputStream ins) throws InvalidBERException, IOException {
        dc contents = (dc) this.registry.a(tag, ins);
        ProtocolVersion ver = (ProtocolVersion) contents.a(0);
        j tmp2 = contents.a(1);
        KeyValuePair pair;
        if (Credentials.mode == 0 && tmp2 instanceof kb) {
            pair = (KeyValuePair) ((kb) tmp2).a_4();
        } else {
            pair = (KeyValuePair) tmp2;
        }
        return new Packet(ver, pair);
    }
}
