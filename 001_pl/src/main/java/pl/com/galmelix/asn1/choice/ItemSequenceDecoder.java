/*
 * Reads a SEQUENCE holding an object identifier followed by an ItemChoice, then rebuilds an
 * ItemSequence from the two decoded elements. Both are added as required elements of the template.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

public class ItemSequenceDecoder implements ASN1Template {

    private SEQUENCE.Template template = new SEQUENCE.Template();

    public ItemSequenceDecoder() {
        template.addElement(OBJECT_IDENTIFIER.getTemplate());
        template.addElement(ItemChoice.getDecoder());
    }

    public boolean tagMatch(Tag tag) {
        return ItemSequence.tag().equals(tag);
    }

    /**
     * Without an implicit tag the universal SEQUENCE tag is used, so both overloads run through
     * one decoding path.
     */
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(ItemSequence.tag(), istream);
    }

    public ASN1Value decode(Tag implicitTag, InputStream istream) throws InvalidBERException, IOException {
        // Element 0 is the identifier and element 1 the ItemChoice, in the order addElement put
        // them in the constructor.
        SEQUENCE seq = (SEQUENCE) this.template.decode(implicitTag, istream);
        ItemSequence result;
        result = new ItemSequence((OBJECT_IDENTIFIER) seq.elementAt(0), (ItemChoice) seq.elementAt(1));
        return result;
    }
}
