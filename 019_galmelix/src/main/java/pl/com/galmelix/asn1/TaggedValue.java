package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.uc;

/**
 * Holds either a uc value, when the tag equals uc.b, or a t payload. The other field stays null.
 */
public class TaggedValue implements org.mozilla.jss.asn1.j {
    private org.mozilla.jss.asn1.fb sequence;
    private org.mozilla.jss.asn1.t payload;
    private uc value;

    private static final AlgorithmDecoder algorithmDecoder = new AlgorithmDecoder();

    public org.mozilla.jss.asn1.t getPayload() {
        return this.payload;
    }

    public uc getValue() {
        return this.value;
    }

    public static AlgorithmDecoder getAlgorithmDecoder() {
        return algorithmDecoder;
    }

    public org.mozilla.jss.asn1.gc a() {
        return this.sequence.a();
    }

    /**
     * Both encode methods write nothing, so a TaggedValue is decode-only.
     */
    public void a(OutputStream out) throws IOException {
    }

    public void a(org.mozilla.jss.asn1.gc tag, OutputStream out)
            throws IOException {
    }

    public TaggedValue(org.mozilla.jss.asn1.gc tag,
                       org.mozilla.jss.asn1.j element) {
        boolean skip = CertificateUtils.disabled;
        // The fb wrapper is kept only to answer a(). payload gets the bare element, and an element
        // that is not a t under another tag throws ClassCastException.
        org.mozilla.jss.asn1.j wrapped = new org.mozilla.jss.asn1.fb(element);

        do {
            if (skip)
                break;
            else {
                this.sequence = (org.mozilla.jss.asn1.fb) wrapped;
                if (tag.equals(uc.b)) {
                    this.value = (uc) element;
                    return;
                }

                wrapped = element;
            }
        } while (false);

        this.payload = (org.mozilla.jss.asn1.t) wrapped;
    }
}
