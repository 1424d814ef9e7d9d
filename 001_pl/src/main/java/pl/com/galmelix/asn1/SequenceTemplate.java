package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

/**
 * Decoder for Sequence: one element, a sequence whose items are all EssCertId values.
 */
public class SequenceTemplate implements ASN1Template {

    private SEQUENCE.Template spec = new SEQUENCE.Template();

    public SequenceTemplate() {
        SEQUENCE.OF_Template itemWrapper = new SEQUENCE.OF_Template(EssCertId.getDecoder());
        spec.addElement(itemWrapper);
    }

    /**
     * Returns true iff the given tag matches the type
     * which this template tries to decode.
     */
    @Override
    public boolean tagMatch(Tag tag) {
        return Sequence.defaultTag().equals(tag);
    }

    /**
     * Decodes the object using its default tag.
     */
    @Override
    public ASN1Value decode(InputStream is)
            throws InvalidBERException, IOException {
        return decode(Sequence.defaultTag(), is);
    }

    /**
     * Decodes the object, reading its sequence under the given tag.
     */
    @Override
    public ASN1Value decode(Tag explicitTag, InputStream is)
            throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) spec.decode(explicitTag, is);
        int i = 0;
        // Only that single element is read, and it becomes the items of the new Sequence.
        SEQUENCE items = (SEQUENCE) seq.elementAt(i++);
        return new Sequence(items);
    }

}
