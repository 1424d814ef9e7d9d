package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.A;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.k;

public class MessageDecoder implements h {
    private aa codec;

    public MessageDecoder() {
        codec = new aa();
        codec.a(ay.d());
        codec.b(new Z(A.a_5()));
        codec.b(k.f());
    }

    @Override
    public boolean a(ai type) {
        return MessageElement.TYPE.equals(type);
    }

    @Override
    public j a(InputStream istream) throws InvalidBERException, IOException {
        return a(MessageElement.TYPE, istream);
    }

    @Override
    public j a(ai type, InputStream istream)
            throws InvalidBERException, IOException {
        //There are 3 slots within:
        //SLOT_0 - identifier (mandatory),
        //SLOT_1 - attributes (optional),
        //SLOT_2 - bits (optional).
        ad sequence = (ad)codec.a(type, istream);
        k bits = (k)sequence.a(MessageElement.SLOT_2);
        MessageElement result;
        if (bits == null) {
            result = new MessageElement(((ay)sequence.a(MessageElement.SLOT_0))
                .intValue());
        }
        else {
            result = new MessageElement(((ay)sequence.a(MessageElement.SLOT_0))
                .intValue(), bits);
        }
        if (sequence.a(MessageElement.SLOT_1) != null) {
            result.setAttributes((ad)sequence.a(MessageElement.SLOT_1));
        }
        return result;
    }

}
