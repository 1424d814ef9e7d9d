package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/** A qualifier of a certificate policy ({@link OptionalPairSequence}): its type and value. */
public class AttributeEntry implements ASN1Value {

    private static final Tag TAG = SEQUENCE.TAG;

    private final OBJECT_IDENTIFIER id;

    private final ANY value;

    public AttributeEntry(OBJECT_IDENTIFIER id, ANY value) {
        this.id = id;
        this.value = value;
    }

    public OBJECT_IDENTIFIER getId() {
        return id;
    }

    public ANY getValue() {
        return value;
    }

    @Override
    public Tag getTag() {
        return TAG;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(TAG, ostream);
    }

    @Override
    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        // The value is optional. When it is null, only the identifier is written, which matches
        // the decoder's optional second element.
        SEQUENCE seq = new SEQUENCE();
        seq.addElement(id);
        if (value != null) {
            seq.addElement(value);
        }
        seq.encode(implicitTag, ostream);
    }

    public static ASN1Template getDecoder() {
        return new ASN1Template() {
            private final SEQUENCE.Template template = new SEQUENCE.Template();
            {
                template.addElement(OBJECT_IDENTIFIER.getTemplate());
                // Optional, so elementAt(1) is null when the qualifier has no value. The
                // constructor keeps that null as it is.
                template.addOptionalElement(ANY.getTemplate());
            }

            @Override
            public boolean tagMatch(Tag tag) {
                return TAG.equals(tag);
            }

            @Override
            public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
                return decode(TAG, istream);
            }

            @Override
            public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
                // The tag is passed through, so the entry can be read under an implicit tag.
                SEQUENCE seq = (SEQUENCE) template.decode(tag, istream);
                return new AttributeEntry((OBJECT_IDENTIFIER) seq.elementAt(0), (ANY) seq.elementAt(1));
            }
        };
    }
}
