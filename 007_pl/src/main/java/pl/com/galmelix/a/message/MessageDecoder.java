package pl.com.galmelix.a.message;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.primitive.Attribute;

import pl.com.galmelix.asn1.cert2.Name2;
import pl.com.galmelix.asn1.cert2.TaggedValue;
import pl.com.galmelix.asn1.cert2.TaggedValueDecoder;
import pl.com.galmelix.asn1.cert2.TbsCertificate;
import pl.com.galmelix.asn1.cert2.TbsCertificateDecoder;
import pl.com.galmelix.asn1.cert2.TypePair;

/**
 * Decoder of {@link MessageBody} (in no part; written from its caller {@link SignedMessageDecoder}, in the shape of
 * 004's {@code asn1.cert2.CertificateDecoder}, the decoder of the same body, whose children {@link MessageBody} holds).
 */
public class MessageDecoder implements ASN1Template {

    /**
     * The element order fixes the positions that decode reads back. Positions 0 to 6 are required;
     * 7 and 8 are optional and null when absent.
     */
    private final SEQUENCE.Template registry = new SEQUENCE.Template();

    public MessageDecoder() {
        registry.addElement(new INTEGER.Template());
        registry.addElement(new TbsCertificateDecoder());
        registry.addElement(new TaggedValueDecoder());
        registry.addElement(new AlgorithmIdentifier.Template());
        registry.addElement(new INTEGER.Template());
        registry.addElement(new Name2());
        registry.addElement(new SEQUENCE.OF_Template(new Attribute.Template()));
        registry.addOptionalElement(new BIT_STRING.Template());
        registry.addOptionalElement(new SEQUENCE.OF_Template(SEQUENCE.getTemplate()));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return MessageBody.tag.equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(MessageBody.tag, istream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) registry.decode(tag, istream);
        BIT_STRING content = null;
        SEQUENCE trailer = null;
        // A SEQUENCE decoded from this template keeps a slot for every element. When optional
        // parts are missing, indexes 7 and 8 hold null rather than shifting.
        if (seq.size() > 7) {
            // element 7 is either the bit string or the trailing sequence
            ASN1Value item = seq.elementAt(7);
            if (item != null) {
                if (item.getTag().equals(BIT_STRING.TAG)) {
                    content = (BIT_STRING) item;
                } else if (item.getTag().equals(SEQUENCE.TAG)) {
                    trailer = (SEQUENCE) item;
                }
            }
            // When element 8 is present, it replaces any trailer taken from element 7.
            if (seq.elementAt(8) != null) {
                trailer = (SEQUENCE) seq.elementAt(8);
            }
        }
        // Each cast follows the template order, so changing an element in the constructor means
        // changing its cast here.
        return new MessageBody((INTEGER) seq.elementAt(0), (TbsCertificate) seq.elementAt(1),
                (TaggedValue) seq.elementAt(2), (AlgorithmIdentifier) seq.elementAt(3), (INTEGER) seq.elementAt(4),
                (TypePair) seq.elementAt(5), (SEQUENCE) seq.elementAt(6), content, trailer);
    }
}
