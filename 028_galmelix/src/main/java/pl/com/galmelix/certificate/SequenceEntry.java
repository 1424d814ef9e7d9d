/*
 * Holds one decoded alternative of a three-way choice: a Certificate under the SEQUENCE tag, or a
 * raw ANY value under context tag 0 or context tag 1. An int selector records which field is set.
 * TaggedChoiceDecoder creates instances, and getTag and encode both branch on the same selector,
 * so a value is written back under the tag it was read with.
 */
package pl.com.galmelix.certificate;

import pl.com.galmelix.cert.CertificateUtils;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Value;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.pkix.cert.Certificate;

/**
 * Choice of three alternatives: an untagged value, or one of two values
 * carrying context tags 0 and 1.
 */
public class SequenceEntry implements ASN1Value {

    /**
     * Holds TAG_FIRST, TAG_SECOND or TAG_THIRD. Only the matching value field is set and the other
     * two stay null.
     */
    private int tag = 0;
    public static final int TAG_FIRST = 0;
    public static final int TAG_SECOND = 1;
    public static final int TAG_THIRD = 2;
    private Certificate first;
    private ANY second;
    private ANY third;

    private final static Tag TAG = SEQUENCE.TAG;
    private final static TaggedChoiceDecoder DECODER = new TaggedChoiceDecoder();

    public Tag getTag() {
        if (tag == TAG_FIRST && !CertificateUtils.skipChecks) {
            return SEQUENCE.TAG;
        }
        if (tag == TAG_SECOND &&
                !CertificateUtils.skipChecks) {
            return new Tag(0L);
        }

        if (tag == (!CertificateUtils.skipChecks ? TAG_THIRD : TAG_SECOND)) {
            return new Tag(1L);
        }

        // With skipChecks false, a selector outside the three constants falls back to the SEQUENCE
        // tag.
        return TAG;
    }

    /**
     * The value is cast to the type of the chosen field, so a value of the wrong type throws
     * ClassCastException. An unknown index leaves every field null.
     */
    public SequenceEntry(int idx, ASN1Value value) {
        this.tag = idx;
        if (tag == TAG_FIRST &&
                !CertificateUtils.skipChecks) {
            this.first = (Certificate) value;
            return;
        }
        if (tag == TAG_SECOND &&
                !CertificateUtils.skipChecks) {
            this.second = (ANY) value;
            return;
        }
        if (tag == (!CertificateUtils.skipChecks ? TAG_THIRD : TAG_SECOND)) {
            this.third = (ANY) value;
            return;
        }
    }

    public int getType() {
        return tag;
    }

    public void encode(OutputStream ostream) throws IOException {
        if (tag == TAG_FIRST &&
                !CertificateUtils.skipChecks) {
            first.encode(ostream);
            return;
        }
        if (tag == TAG_SECOND &&
                !CertificateUtils.skipChecks) {
            // The ANY values are written under implicit context tags 0 and 1, which replace their
            // own outer tag.
            second.encode(new Tag(0L), ostream);
            return;
        }
        if (tag == (!CertificateUtils.skipChecks ? TAG_THIRD : TAG_SECOND)) {
            third.encode(new Tag(1L), ostream);
            return;
        }
    }

    public void encode(Tag implicitTag, OutputStream ostream)
            throws IOException {
        // The implicit tag is ignored, because each alternative already carries its own tag.
        encode(ostream);
    }

    public static TaggedChoiceDecoder getDecoder() {
        return DECODER;
    }

    public static void main(String[] args) throws Exception {
    }

    public ANY getThird() {
        return third;
    }

    public Certificate getFirst() {
        return first;
    }

    public ANY getSecond() {
        return second;
    }
}
