package pl.com.galmelix.asn1.d.signed;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * TimeRange ::= SEQUENCE { time INTEGER, offset INTEGER, extra ANY OPTIONAL }
 * (a point in time and an offset in milliseconds, as the request builder fills them).
 */
public class TimeRange implements ASN1Value {

    public static final Tag TAG = SEQUENCE.TAG;

    private final INTEGER time;
    private final INTEGER offset;
    private final ASN1Value extra;
    /**
     * Built once in the constructor and reused by every encode; the fields are final, so it always
     * matches them.
     */
    private final SEQUENCE sequence = new SEQUENCE();

    public TimeRange(INTEGER time, INTEGER offset, ASN1Value extra) {
        this.time = time;
        this.offset = offset;
        this.extra = extra;
        sequence.addElement(time);
        sequence.addElement(offset);
        // A null extra is left out, so a value decoded without a third element encodes back to two
        // integers only.
        if (extra != null) {
            sequence.addElement(extra);
        }
    }

    public INTEGER getTime() {
        return time;
    }

    public INTEGER getOffset() {
        return offset;
    }

    @Override
    public Tag getTag() {
        return TAG;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(TAG, ostream);
    }

    @Override
    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        sequence.encode(implicitTag, ostream);
    }

    @Override
    public String toString() {
        // Only time and offset are shown; extra is left out of the text.
        return time + "/" + offset;
    }
}
