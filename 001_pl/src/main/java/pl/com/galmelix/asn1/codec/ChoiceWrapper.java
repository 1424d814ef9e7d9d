package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.Tag;

/**
 * Wrapper holding either a {@link T} value or a {@link ResultSequence}, chosen by the tag of the wrapped value.
 */
public class ChoiceWrapper implements ASN1Value {

    /**
     * Wrapped value with the {@link T#a} tag, otherwise empty.
     */
    private OCTET_STRING choice;

    /**
     * Wrapped sequence, otherwise empty.
     */
    private ResultSequence wrapped;

    /**
     * Creates instance from given choice instance.
     *
     * @param choice value tagged as {@link T#a} or as a sequence
     * @throws IllegalArgumentException for any other value
     */
    public ChoiceWrapper(final ASN1Value choice) {
        boolean matches = choice.getTag().equals(OCTET_STRING.TAG);
        if (matches) {
            this.choice = (OCTET_STRING) choice;
            return;
        }
        matches = choice.getTag().equals(SEQUENCE.TAG);
        if (matches) {
            wrapped = (ResultSequence) choice;
            return;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public Tag getTag() {
        return getChoice().getTag();
    }

    /**
     * Returns wrapped object itself rather this wrapper.
     *
     * @return choice object
     */
    public ASN1Value getChoice() {
        return choice != null ? choice : wrapped;
    }

    @Override
    public void encode(final OutputStream out) throws IOException {
        getChoice().encode(out);
    }

    @Override
    public void encode(final Tag rule, final OutputStream out) throws IOException {
        encode(out);
    }

    /**
     * Returns helper {@link org.mozilla.jss.asn1.ASN1Template} for decoding template.
     *
     * @return helper for decoding
     */
    public static CodecHelper getHelper() {
        return HELPER;
    }

    /**
     * Helper for decoding template.
     */
    private static final CodecHelper HELPER = new CodecHelper();
}
