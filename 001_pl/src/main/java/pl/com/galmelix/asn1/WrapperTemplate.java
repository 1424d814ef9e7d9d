package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

/**
 * Decoder for Wrapper; both elements are declared optional with b, matching the nullable
 * constructor arguments.
 */
public class WrapperTemplate implements ASN1Template {

    private SEQUENCE.Template spec = new SEQUENCE.Template();

    public WrapperTemplate() {
        spec.addOptionalElement(OBJECT_IDENTIFIER.getTemplate());
        // The second element is a sequence whose items are TaggedChoice2 values.
        spec.addOptionalElement(new SEQUENCE.OF_Template(TaggedChoice2.getTemplate()));
    }


    /**
     * Returns true iff the given tag matches the type
     * which this template tries to decode.
     */
    @Override
    public boolean tagMatch(Tag tag) {
        return Wrapper.defaultTag().equals(tag);
    }

    /**
     * Decodes the object using its default tag.
     */
    @Override
    public ASN1Value decode(InputStream is)
            throws InvalidBERException, IOException {
        return decode(Wrapper.defaultTag(), is);
    }

    /**
     * Decodes the object, reading its sequence under the given tag.
     */
    @Override
    public ASN1Value decode(Tag explicitTag, InputStream is)
            throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) spec.decode(explicitTag, is);
        int i = 0;
        // Positions 0 and 1 are passed on; an element left out decodes as null and is then skipped
        // by the constructor.
        return new Wrapper(
                (OBJECT_IDENTIFIER) seq.elementAt(i++),
                (SEQUENCE) seq.elementAt(i++));
    }

}
