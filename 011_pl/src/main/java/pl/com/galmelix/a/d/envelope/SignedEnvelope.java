/*
 * Wraps a content SEQUENCE and two optional time ranges in one ASN.1 SEQUENCE, tagging the ranges
 * [0] and [1]. The constructor builds that SEQUENCE once and both encode methods pass it straight
 * through, so the encoded form is fixed when the object is made. Whether each range is added
 * depends on Switches.isAlternate() at construction. toString assembles a text form from seven
 * labels decoded at class load, gated by Switches.isEnabled().
 */
package pl.com.galmelix.a.d.envelope;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.asn1.d.signed.TimeRange;

public class SignedEnvelope implements ASN1Value {

    /**
     * getTag returns this universal SEQUENCE tag, because the value always encodes as the SEQUENCE
     * held in encoder.
     */
    public static final Tag tag = SEQUENCE.TAG;

    /**
     * The SEQUENCE that is actually encoded; it is filled only in the constructor, and no setter
     * changes it later.
     */
    private SEQUENCE encoder;
    private SEQUENCE content;
    private TimeRange notBefore;
    private TimeRange notAfter;
    /**
     * Seven text fragments used only by toString: indices 5 and 6 open and close the text, and the
     * others surround each field.
     */
    private static final String[] labels;

    // Decodes the labels from two blobs of length-prefixed, XOR-masked segments.
    static {
        String[] _arr = new String[7];
        int _pos = 0;
        String _data = "";
        int _dsz = _data.length();
        int _op = 2;
        int _type = 117;
        boolean _last = false;
        int _p = -1;
        while (true) {
            _p++;
            // The first segment's length comes from the starting _op. Each later length is the
            // char that follows the previous segment, so _p always lands on a length char before
            // the next substring.
            char[] _chrs = _data.substring(_p, _p + _op).toCharArray();
            int _cpos = 0;
            do {
                int _mask;
                switch (_cpos % 7) {
                case 0:
                    _mask = 10;
                    break;
                case 1:
                    _mask = 48;
                    break;
                case 2:
                    _mask = 28;
                    break;
                case 3:
                    _mask = 64;
                    break;
                case 4:
                    _mask = 8;
                    break;
                case 5:
                    _mask = 115;
                    break;
                default:
                    _mask = 67;
                }
                // The XOR key combines the blob's _type with one of seven masks chosen by position
                // modulo 7, so the key repeats every seven chars within a segment.
                _chrs[_cpos] = (char) (_chrs[_cpos] ^ (_type ^ _mask));
                _cpos++;
            } while (_cpos < _chrs.length);
            _arr[_pos++] = new String(_chrs).intern();
            _p = _p + _op;
            if (_p < _dsz) {
                _op = _data.charAt(_p);
                continue;
            }
            if (_last) {
                break;
            }
            // When the first blob runs out, the loop restarts once on the second blob with its own
            // start length and _type, then stops.
            _last = true;
            _data = "";
            _dsz = _data.length();
            _op = 16;
            _p = -1;
            _type = 71;
        }
        labels = _arr;
    }

    /**
     * Element order is content, then [0], then [1], and the decoder of this structure relies on
     * it. The fields keep the original references for the getters.
     */
    public SignedEnvelope(SEQUENCE content, TimeRange notBefore, TimeRange notAfter) {
        this.content = content;
        this.notBefore = notBefore;
        boolean alternate = Switches.isAlternate();
        this.notAfter = notAfter;
        encoder = new SEQUENCE();
        encoder.addElement(content);
        TimeRange range = notBefore;
        // In normal mode notBefore goes in as [0] and notAfter as [1], each only when non-null. In
        // alternate mode [0] is never added, and the test for adding [1] looks at notBefore
        // instead.
        if (!alternate) {
            if (range != null) {
                encoder.addElement(new Tag(0L), notBefore);
            }
            range = notAfter;
        }
        if (range != null) {
            encoder.addElement(new Tag(1L), notAfter);
        }
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encoder.encode(ostream);
    }

    @Override
    public void encode(Tag tag, OutputStream ostream) throws IOException {
        // Encodes the same elements under the caller's tag instead of the universal SEQUENCE tag,
        // as used for implicit tagging.
        encoder.encode(tag, ostream);
    }

    @Override
    public Tag getTag() {
        return tag;
    }

    public SEQUENCE getContent() {
        return content;
    }

    public TimeRange getNotBefore() {
        return notBefore;
    }

    public TimeRange getNotAfter() {
        return notAfter;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        boolean enabled = Switches.isEnabled();
        builder.append(labels[5]);
        if (enabled) {
            if (content != null) {
                builder.append(labels[3]).append(content).append(labels[2]);
            }
        }
        // With isEnabled() false, content and notBefore are left out, and the test for printing
        // notAfter looks at notBefore instead.
        TimeRange range = notBefore;
        if (enabled) {
            if (notBefore != null) {
                builder.append(labels[4]).append(notBefore).append(labels[0]);
            }
            range = notAfter;
        }
        if (range != null) {
            builder.append(labels[1]).append(notAfter);
        }
        builder.append(labels[6]);
        return builder.toString();
    }
}
