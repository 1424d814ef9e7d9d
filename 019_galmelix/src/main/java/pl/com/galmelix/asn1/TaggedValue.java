/*
 * Holds the result of AlgorithmDecoder: either a PrintableString payload or an INTEGER value,
 * chosen by the tag passed to the constructor. It also keeps the element wrapped in a CHOICE, and
 * getTag reports that CHOICE's tag. Only one of payload and value is set; the other stays null.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.INTEGER;

public class TaggedValue implements ASN1Value {
    private CHOICE sequence;
    private PrintableString payload;
    private INTEGER value;

    /**
     * Shared AlgorithmDecoder instance exposed through getAlgorithmDecoder.
     */
    private static final AlgorithmDecoder algorithmDecoder = new AlgorithmDecoder();

    public PrintableString getPayload() {
        return this.payload;
    }

    public INTEGER getValue() {
        return this.value;
    }

    public static AlgorithmDecoder getAlgorithmDecoder() {
        return algorithmDecoder;
    }

    /**
     * A CHOICE reports the tag of the alternative it holds, for example INTEGER.TAG when it wraps
     * an INTEGER.
     */
    public Tag getTag() {
        return this.sequence.getTag();
    }

    public void encode(OutputStream out) throws IOException {
    }

    public void encode(Tag tag, OutputStream out)
            throws IOException {
    }

    /**
     * When the tag is INTEGER.TAG, the element is cast to INTEGER. Any other tag casts it to
     * PrintableString, so an element of any other type throws ClassCastException.
     */
    public TaggedValue(Tag tag,
                       ASN1Value element) {
        ASN1Value wrapped = new CHOICE(element);

        this.sequence = (CHOICE) wrapped;
        if (tag.equals(INTEGER.TAG)) {
            this.value = (INTEGER) element;
            return;
        }

        wrapped = element;

        this.payload = (PrintableString) wrapped;
    }
}
