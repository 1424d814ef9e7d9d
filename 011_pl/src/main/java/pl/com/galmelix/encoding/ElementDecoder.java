/*
 * Decodes a two-way ASN.1 choice, a PrintableString or an INTEGER, and wraps the chosen
 * alternative in a TaggedElement. The constructor fills a CHOICE template once. tagMatch accepts
 * whatever that template accepts, and both decode overloads ignore any given tag and follow the
 * same path.
 */
package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.PrintableString;

public class ElementDecoder implements ASN1Template {
    /**
     * Holds the two alternatives the choice accepts: PrintableString and INTEGER.
     */
    private CHOICE.Template registry;

    public ElementDecoder() {
        registry = new CHOICE.Template();
        registry.addElement(PrintableString.getTemplate());
        registry.addElement(INTEGER.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag type) {
        return registry.tagMatch(type);
    }

    @Override
    public ASN1Value decode(Tag type, InputStream istream) throws InvalidBERException,
            IOException {
        // The tag argument is dropped because a CHOICE carries the tag of whichever alternative
        // was encoded.
        return decode(istream);
    }

    @Override
    public ASN1Value decode(InputStream rawIn) throws IOException, InvalidBERException {
        //The decoded choice is either an x value or a [0] INTEGER tag.
        CHOICE choiceSequence = (CHOICE)registry.decode(rawIn);
        // The result's tag tells which alternative matched. An INTEGER alternative is recognised
        // only under context tag [0], and it is rewrapped with the universal INTEGER tag so that
        // TaggedElement stores it in its tag field.
        Tag tag = choiceSequence.getTag();
        if (tag.equals(PrintableString.TAG)) {
            return new TaggedElement(PrintableString.TAG, choiceSequence.getValue());
        }
        else if (tag.equals(Tag.get(0L))) {
            return new TaggedElement(INTEGER.TAG, choiceSequence.getValue());
        }
        // Any other tag yields null rather than an exception, so callers must check the result.
        return null;
    }

}
