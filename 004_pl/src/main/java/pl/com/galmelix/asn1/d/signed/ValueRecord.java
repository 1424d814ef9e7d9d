package pl.com.galmelix.asn1.d.signed;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * ValueRecord ::= SEQUENCE {
 *     [0] TimeRange OPTIONAL, [1] TimeRange OPTIONAL, [2] TimeRange OPTIONAL, [3] TimeRange OPTIONAL,
 *     [4] ANY OPTIONAL }
 * The validity value of a signed request: the start, the two offsets and the end the request builder
 * gives, each tagged like the optional times of {@link SignedEnvelope}.
 */
public class ValueRecord implements ASN1Value {

    public static final Tag TAG = SEQUENCE.TAG;

    private final TimeRange[] ranges;
    private final ASN1Value extra;
    private final SEQUENCE sequence = new SEQUENCE();

    public ValueRecord(TimeRange start, TimeRange first, TimeRange second, TimeRange end, ASN1Value extra) {
        // The index in this array is the context tag number: start [0], first [1], second [2], end
        // [3].
        this.ranges = new TimeRange[] { start, first, second, end };
        this.extra = extra;
        for (int i = 0; i < ranges.length; i++) {
            if (ranges[i] != null) {
                // Absent ranges are skipped, not written as empty; a record with only end set
                // encodes a single [3] element.
                sequence.addElement(new Tag(i), ranges[i]);
            }
        }
        if (extra != null) {
            // extra takes the tag after the last range, [4]; adding a range would shift this tag.
            sequence.addElement(new Tag(ranges.length), extra);
        }
    }

    public TimeRange getRange(int index) {
        // index must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
        return ranges[index];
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
        StringBuilder text = new StringBuilder();
        for (TimeRange range : ranges) {
            text.append(range).append(' ');
        }
        // Absent ranges and an absent extra appear as the word null.
        return text.append(extra).toString();
    }
}
