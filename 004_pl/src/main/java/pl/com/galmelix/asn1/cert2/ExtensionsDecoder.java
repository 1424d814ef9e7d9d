package pl.com.galmelix.asn1.cert2;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/**
 * Decodes the holder's third alternative, an {@link Envelope}: the digested object's type, the
 * optional object type id, the digest algorithm and the digest (as {@link TbsCertificateDecoder}
 * reads it under tag [2]).
 */
public class ExtensionsDecoder implements ASN1Template
{
    private SEQUENCE.Template encoder;

    public ExtensionsDecoder() {
        this.encoder = new SEQUENCE.Template();
        this.encoder.addElement(new ENUMERATED.Template());
        // The only optional field; an absent value arrives as null at index 1, so the later fields
        // keep indices 2 and 3.
        this.encoder.addOptionalElement(new OBJECT_IDENTIFIER.Template());
        this.encoder.addElement(AlgorithmIdentifier.getTemplate());
        this.encoder.addElement(new BIT_STRING.Template());
    }

    @Override
    public boolean tagMatch(final Tag tag) {
        // Only the envelope's own tag matches; the tagged decode takes whatever tag the caller
        // gives.
        return Envelope.tag.equals(tag);
    }

    @Override
    public ASN1Value decode(final InputStream inputStream) throws IOException, InvalidBERException {
        return this.decode(Envelope.tag, inputStream);
    }

    @Override
    public ASN1Value decode(final Tag tag, final InputStream inputStream) throws IOException, InvalidBERException {
        final SEQUENCE sequence = (SEQUENCE)this.encoder.decode(tag, inputStream);
        // The digest is a BIT STRING here, not an OCTET STRING; its bits are passed on as read.
        return new Envelope((ENUMERATED)sequence.elementAt(0), (OBJECT_IDENTIFIER)sequence.elementAt(1),
                (AlgorithmIdentifier)sequence.elementAt(2), (BIT_STRING)sequence.elementAt(3));
    }
}
