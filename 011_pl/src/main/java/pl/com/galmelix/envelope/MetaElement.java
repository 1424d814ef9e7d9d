package pl.com.galmelix.envelope;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * The issuer's second form (what Tagged holds under [0]): its names, the issuer and serial of
 * its certificate ([0]) and the digest of an object ([1]), each optional (decoded by OptionsElement).
 */
public class MetaElement implements ASN1Value {

    public static final Tag TAG = SEQUENCE.TAG;

    private SEQUENCE body = new SEQUENCE();

    /**
     * Each part may be null and is then left out. With all three null, the encoding is an empty
     * SEQUENCE.
     */
    public MetaElement(SEQUENCE names, HeaderRecord certificate, ExtraData digest) {
        if (names != null) {
            body.addElement(names);
        }
        if (certificate != null) {
            // [0] and [1] are implicit and replace the SEQUENCE tags of HeaderRecord and
            // ExtraData. OptionsElement reads the parts back under the same tags.
            body.addElement(new Tag(0L), certificate);
        }
        if (digest != null) {
            body.addElement(new Tag(1L), digest);
        }
    }

    @Override
    public Tag getTag() {
        return TAG;
    }

    @Override
    public void encode(OutputStream out) throws IOException {
        body.encode(out);
    }

    @Override
    public void encode(Tag tag, OutputStream out) throws IOException {
        body.encode(tag, out);
    }
}
