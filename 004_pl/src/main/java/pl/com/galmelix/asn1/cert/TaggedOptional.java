package pl.com.galmelix.asn1.cert;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.am;
import org.mozilla.jss.asn1.ay;

public class TaggedOptional implements EncodableElement {

    private static final Tag sequenceTag = ac.e;
    private static final CertPairDecoder placeholder = new CertPairDecoder();

    private ay optionalValue;
    private am inner;

    public ay getOptionalValue() {
        return optionalValue;
    }

    public void setOptionalValue(ay optionalValue) {
        this.optionalValue = optionalValue;
    }

    public TaggedOptional(am inner) {
        this.inner = inner;
    }

    @Override
    public Tag getTag() {
        return Tag.get(1L);
    }

    @Override
    public void encode(Tag tag, OutputStream outputStream) throws IOException {
        ac seq = new ac();
        String[] handler = EnvelopeDecoder.getStrings();
        seq.a(inner);
        if (handler == null) {
            return;
        }
        if (optionalValue != null) {
            seq.a(new J(new Tag(0L), optionalValue));
        }
        seq.encode(tag, outputStream);
    }

    @Override
    public void encode(OutputStream outputStream) throws IOException {
        encode(getTag(), outputStream);
    }

    public am getInner() {
        return inner;
    }

    public static CertPairDecoder getPlaceholder() {
        return placeholder;
    }

    static Tag getSequenceTag() {
        return sequenceTag;
    }
}
