/*
 * Decodes a Payload2 from a SEQUENCE of a GeneralizedTime and an optional explicit [0] ENUMERATED,
 * and stores the enumerated value as the payload header when it is present. Tag matching and the
 * untagged decode both use Payload2's tag.
 */
package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.ENUMERATED;

public class PayloadCodec
implements org.mozilla.jss.asn1.ASN1Template {
    private SEQUENCE.Template codec = new SEQUENCE.Template();

    public PayloadCodec() {
        this.codec.addElement(new GeneralizedTime.Template());
        // When the [0] element is absent, index 1 decodes as null.
        this.codec.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new ENUMERATED.Template()));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return Payload2.tag().equals(tag);
    }

    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(InputStream inputStream) throws InvalidBERException, IOException {
        return this.decode(Payload2.tag(), inputStream);
    }

    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(Tag tag, InputStream inputStream) throws InvalidBERException, IOException {
        SEQUENCE sequence = (SEQUENCE)this.codec.decode(tag, inputStream);
        GeneralizedTime time = (GeneralizedTime)sequence.elementAt(0);
        boolean modeSet = ReportDecoder.getMode() != null;
        // The payload is created with only the time; the header is added afterwards.
        Payload2 payload = new Payload2(time);
        // An absent element 1 leaves the header unset, whether or not a mode is set.
        if (modeSet || sequence.elementAt(1) == null) {
            if (sequence.elementAt(1) == null) return payload;
        }
        org.mozilla.jss.asn1.ASN1Value reason = sequence.elementAt(1);
        // Unwraps the explicit [0] to the ENUMERATED inside it.
        payload.setHeader((ENUMERATED)((EXPLICIT)reason).getContent());
        return payload;
    }
}
