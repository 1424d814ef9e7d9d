package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.yb;
import org.mozilla.jss.d.a.a;

public class TaggedChoiceDecoder implements org.mozilla.jss.asn1.h {

    private org.mozilla.jss.asn1.fb decoders = new org.mozilla.jss.asn1.fb();

    /**
     * The second and third alternatives share one decoder and are told apart only by the tag read.
     */
    public TaggedChoiceDecoder() {
        decoders.a(a.e());
        decoders.a(org.mozilla.jss.asn1.e.d());
        decoders.a(org.mozilla.jss.asn1.e.d());
    }

    public boolean a(dc tag1) {
        return decoders.a(tag1);
    }

    public org.mozilla.jss.asn1.j a(InputStream is) throws IOException, InvalidBERException {
        // Read once so every branch compares against the same value.
        int controlFlag = CertificateChainUtil.controlFlag;
        org.mozilla.jss.asn1.eb element = (org.mozilla.jss.asn1.eb) decoders.a(is);

        // find out which one was chosen
        dc tag = element.a();
        // With controlFlag 0, yb.e gives TAG_FIRST, context tag 0 TAG_SECOND and context tag 1
        // TAG_THIRD. Otherwise only yb.e matches, as TAG_THIRD. Other tags return null.
        if (tag.equals(yb.e) &&
                controlFlag == 0) {
            return new SequenceEntry(SequenceEntry.TAG_FIRST, element.a_3());
        } else
        if (tag.equals(dc.a(0L)) &&
                controlFlag == 0) {
            return new SequenceEntry(SequenceEntry.TAG_SECOND, element.a_3());
        } else
        if (controlFlag == 0 ? tag.equals(dc.a(1L)) : tag.equals(yb.e)) {
            return new SequenceEntry(SequenceEntry.TAG_THIRD, element.a_3());
        } else
            return null;
    }

    /**
     * The given tag is ignored; each alternative carries its own tag.
     */
    public org.mozilla.jss.asn1.j a(dc tag, InputStream is) throws IOException, InvalidBERException {
        return a(is);
    }

}
