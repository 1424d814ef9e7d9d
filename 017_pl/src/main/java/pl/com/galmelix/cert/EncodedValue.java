package pl.com.galmelix.cert;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;

/**
 * A structure that keeps the generic ASN.1 value it was decoded from (or built as) and encodes
 * as that value.
 */
public abstract class EncodedValue implements ASN1Value {

    /**
     * Tag and encoding come from this value, so changes made to it after construction show in what
     * is encoded.
     */
    protected final ASN1Value form;

    protected EncodedValue(ASN1Value form) {
        this.form = form;
    }

    @Override
    public Tag getTag() {
        return form.getTag();
    }

    @Override
    public void encode(OutputStream out) throws IOException {
        form.encode(out);
    }

    @Override
    public void encode(Tag implicitTag, OutputStream out) throws IOException {
        form.encode(implicitTag, out);
    }
}
