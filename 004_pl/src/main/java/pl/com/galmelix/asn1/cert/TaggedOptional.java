/*
 * Encodes a SEQUENCE holding a GeneralizedTime followed by an optional [0] EXPLICIT ENUMERATED. By
 * default it is written under context tag 1 instead of the universal SEQUENCE tag. The time is
 * fixed at construction, while the ENUMERATED can be set later and is written only when it is
 * non-null.
 */
package pl.com.galmelix.asn1.cert;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.ENUMERATED;

public class TaggedOptional implements Identity {

    private static final Tag sequenceTag = SEQUENCE.TAG;
    private static final CertPairDecoder placeholder = new CertPairDecoder();

    private ENUMERATED optionalValue;
    private GeneralizedTime inner;

    public ENUMERATED getOptionalValue() {
        return optionalValue;
    }

    public void setOptionalValue(ENUMERATED optionalValue) {
        this.optionalValue = optionalValue;
    }

    public TaggedOptional(GeneralizedTime inner) {
        this.inner = inner;
    }

    @Override
    public Tag getTag() {
        return Tag.get(1L);
    }

    @Override
    public void encode(Tag tag, OutputStream outputStream) throws IOException {
        SEQUENCE seq = new SEQUENCE();
        String[] handler = EnvelopeDecoder.getStrings();
        seq.addElement(inner);
        // When EnvelopeDecoder.getStrings() returns null, the method returns before anything is
        // written, so the stream receives no bytes.
        if (handler == null) {
            return;
        }
        if (optionalValue != null) {
            seq.addElement(new EXPLICIT(new Tag(0L), optionalValue));
        }
        seq.encode(tag, outputStream);
    }

    @Override
    public void encode(OutputStream outputStream) throws IOException {
        encode(getTag(), outputStream);
    }

    public GeneralizedTime getInner() {
        return inner;
    }

    public static CertPairDecoder getPlaceholder() {
        return placeholder;
    }

    static Tag getSequenceTag() {
        return sequenceTag;
    }
}
