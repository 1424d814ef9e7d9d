package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.z;

public class MessageRecordDecoder implements org.mozilla.jss.asn1.h {

    private org.mozilla.jss.asn1.X registry =
            new org.mozilla.jss.asn1.X();

    public MessageRecordDecoder() {
        registry.a(org.mozilla.jss.asn1.ar.d());
        registry.b(new org.mozilla.jss.asn1.W(z.a_5()));
        registry.b(org.mozilla.jss.asn1.k.f());
    }

    @Override
    public boolean a(af tag) {
        return MessageRecord.tag.equals(tag);
    }

    @Override
    public j a(InputStream istream) throws InvalidBERException, IOException {
        return a(MessageRecord.tag, istream);
    }

    @Override
    public j a(af tag, InputStream istream) throws InvalidBERException,
            IOException {
        aa sequence = (aa) registry.a(tag, istream);
        MessageRecord messageRecord;
        org.mozilla.jss.asn1.k bits = (org.mozilla.jss.asn1.k) sequence.a(2);
        if(bits == null)
        	messageRecord = new MessageRecord(((org.mozilla.jss.asn1.ar) sequence.a(0)).intValue());
        else
            messageRecord = new MessageRecord(((org.mozilla.jss.asn1.ar) sequence.a(0)).intValue(), bits);
       
        if (sequence.a(1) != null) {
            messageRecord.setPayload((aa) sequence.a(1));
        }
        return messageRecord;
    }
}
