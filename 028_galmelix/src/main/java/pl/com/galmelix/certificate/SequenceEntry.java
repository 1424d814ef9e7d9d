package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.yb;
import org.mozilla.jss.d.a.a;

/**
 * Choice of three alternatives: an untagged value, or one of two values
 * carrying context tags 0 and 1.
 */
public class SequenceEntry implements org.mozilla.jss.asn1.j {

    /**
     * The index decides which of first, second and third holds the value; the other two stay null.
     */
    private int tag = 0;
    public static final int TAG_FIRST = 0;
    public static final int TAG_SECOND = 1;
    public static final int TAG_THIRD = 2;
    private a first;
    private org.mozilla.jss.asn1.e second;
    private org.mozilla.jss.asn1.e third;

    private final static dc TAG = yb.e;
    private final static TaggedChoiceDecoder DECODER = new TaggedChoiceDecoder();

    /**
     * With controlFlag 0, TAG_FIRST reports yb.e, TAG_SECOND context tag 0 and TAG_THIRD context
     * tag 1. Otherwise only TAG_SECOND reports tag 1 and all else falls back to TAG.
     */
    public dc a() {
        if (tag == TAG_FIRST && CertificateChainUtil.controlFlag == 0) {
            return yb.e;
        }
        if (tag == TAG_SECOND &&
                CertificateChainUtil.controlFlag == 0) {
            return new dc(0L);
        }

        if (tag == (CertificateChainUtil.controlFlag == 0 ? TAG_THIRD : TAG_SECOND)) {
            return new dc(1L);
        }

        return TAG;
    }

    /**
     * value is cast to the slot's type, so a mismatch throws ClassCastException. An unhandled
     * index leaves all three slots null.
     */
    public SequenceEntry(int idx, org.mozilla.jss.asn1.j value) {
        this.tag = idx;
        if (tag == TAG_FIRST &&
                CertificateChainUtil.controlFlag == 0) {
            this.first = (a) value;
            return;
        }
        if (tag == TAG_SECOND &&
                CertificateChainUtil.controlFlag == 0) {
            this.second = (org.mozilla.jss.asn1.e) value;
            return;
        }
        if (tag == (CertificateChainUtil.controlFlag == 0 ? TAG_THIRD : TAG_SECOND)) {
            this.third = (org.mozilla.jss.asn1.e) value;
            return;
        }
    }

    public int getTag() {
        return tag;
    }

    /**
     * first carries its own tag; second and third are written under context tags 0 and 1. An
     * unhandled index writes nothing.
     */
    public void a(OutputStream ostream) throws IOException {
        if (tag == TAG_FIRST &&
                CertificateChainUtil.controlFlag == 0) {
            first.a(ostream);
            return;
        }
        if (tag == TAG_SECOND &&
                CertificateChainUtil.controlFlag == 0) {
            second.a(new dc(0L), ostream);
            return;
        }
        if (tag == (CertificateChainUtil.controlFlag == 0 ? TAG_THIRD : TAG_SECOND)) {
            third.a(new dc(1L), ostream);
            return;
        }
    }

    /**
     * implicitTag is ignored because each alternative always carries its own tag.
     */
    public void a(dc implicitTag, OutputStream ostream)
            throws IOException {
        a(ostream);
    }

    public static TaggedChoiceDecoder getDecoder() {
        return DECODER;
    }

    public static void main(String[] args) throws Exception {
    }

    public org.mozilla.jss.asn1.e getThird() {
        return third;
    }

    public a getFirst() {
        return first;
    }

    public org.mozilla.jss.asn1.e getSecond() {
        return second;
    }
}
