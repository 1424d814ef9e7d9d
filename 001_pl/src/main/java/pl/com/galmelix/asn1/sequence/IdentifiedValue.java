package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;

public class IdentifiedValue implements ASN1Value {

    public final static Tag ID = aa.d;

    private aa sequence = new aa();

    private R first;
    private Z second;

    public IdentifiedValue(R first, Z second) {
        sequence = new aa();
        this.first = first;
        this.second = second;

        sequence.a(this.first);
        sequence.a(this.second);
    }

    @Override
    public void encode(OutputStream out) throws IOException {
        sequence.a(out);
    }

    @Override
    public void encode(Tag tag, OutputStream out) throws IOException {
        sequence.a(tag, out);
    }

    @Override
    public Tag getTag() {
        return ID;
    }

    public R getFirst() {
        return first;
    }

    public Z getSecond() {
        return second;
    }
}
