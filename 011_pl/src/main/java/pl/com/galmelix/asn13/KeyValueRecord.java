/*
 * Combines an X.500 Name, a UTCTime and an optional INTEGER. The values are kept as fields for the
 * getters and also placed in a SEQUENCE, assembled once in the constructor, for encoding. Which of
 * the three go into that SEQUENCE depends on PairHeadTemplate.secondaryFlag(), read once per
 * construction. KeyValueRecordDecoder creates instances from BER, and Pair carries one as its
 * second element.
 */
package pl.com.galmelix.asn13;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.INTEGER;

import pl.com.galmelix.xml.XmlNodeBase;

public class KeyValueRecord implements ASN1Value {
    private SEQUENCE sequence;

    private org.mozilla.jss.pkix.primitive.Name key;

    static Tag TAG = SEQUENCE.TAG;

    private INTEGER extra;

    private UTCTime value;

    public UTCTime getValue() {
        return this.value;
    }

    public org.mozilla.jss.pkix.primitive.Name getKey() {
        return this.key;
    }

    public INTEGER getExtra() {
        return this.extra;
    }

    public KeyValueRecord(org.mozilla.jss.pkix.primitive.Name key, UTCTime value, INTEGER extra) {
        this.key = key;
        this.value = value;
        this.extra = extra;

        int flag = PairHeadTemplate.secondaryFlag();
        sequence = new SEQUENCE();
        sequence.addElement(key);
        // With a non-zero flag the layout matches KeyValueRecordDecoder: key, value, then extra
        // only when it is present. For example, a null extra gives a two-element SEQUENCE.
        if ((flag != 0)) {
            sequence.addElement(value);
            if (extra != null)
                sequence.addElement(extra);
        } else {
            sequence.addElement(extra);
        }
        if (flag == 0) {
            XmlNodeBase.setStrings(new String[2]);
        }
    }

    @Override
    public Tag getTag() {
        return this.TAG;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(this.TAG, ostream);
    }

    @Override
    public void encode(Tag tag, OutputStream ostream) throws IOException {
        this.sequence.encode(tag, ostream);
    }

    public static KeyValueRecordDecoder getDecoder() {
        return DECODER;
    }

    private static KeyValueRecordDecoder DECODER = new KeyValueRecordDecoder();
}
