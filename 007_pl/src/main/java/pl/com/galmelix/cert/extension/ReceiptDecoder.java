package pl.com.galmelix.cert.extension;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.d.signed.Flags;

/**
 * Decoder of {@link CertExtensions} (in no part; written from its caller, 007's {@code a.message.SignedMessage}
 * bench, in the shape of 004's {@code d.signed.SignedEnvelopeDecoder}, the decoder of the same structure: the
 * content is read, the two time ranges are read and not kept, as there).
 */
public class ReceiptDecoder implements ASN1Template {

    private final SEQUENCE.Template decoder = new SEQUENCE.Template();

    public ReceiptDecoder() {
        decoder.addElement(new SEQUENCE.OF_Template(new OBJECT_IDENTIFIER.Template()));
        // The [0] and [1] lists are implicitly tagged and required, so a structure missing either
        // one fails to decode.
        decoder.addElement(new Tag(0L), new SEQUENCE.OF_Template(new Flags()));
        decoder.addElement(new Tag(1L), new SEQUENCE.OF_Template(new Flags()));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return CertExtensions.tag.equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws IOException, InvalidBERException {
        return decode(CertExtensions.tag, istream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws IOException, InvalidBERException {
        SEQUENCE decoded = (SEQUENCE) decoder.decode(tag, istream);
        // Only the identifier list is kept. The two decoded time-range lists are read to consume
        // their bytes and then dropped.
        return new CertExtensions((SEQUENCE) decoded.elementAt(0), null, null);
    }
}
