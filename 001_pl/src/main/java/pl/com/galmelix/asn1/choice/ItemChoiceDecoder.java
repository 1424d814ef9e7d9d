/*
 * Reads either an IA5String or a Record from BER input through a CHOICE template. It wraps the
 * chosen element as an ItemChoice, whose setInner sets the kind.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.util.Assert;

public class ItemChoiceDecoder implements ASN1Template {

    private CHOICE.Template template = new CHOICE.Template();

    public ItemChoiceDecoder() {
        template.addElement(IA5String.getTemplate());
        // The decoder returned by Record.getDecoder serves as the SEQUENCE-tagged alternative
        // beside the IA5String.
        template.addElement(Record.getDecoder());
    }

    public boolean tagMatch(Tag tag) {
        return template.tagMatch(tag);
    }

    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {

        CHOICE choice = (CHOICE) template.decode(istream);

        return new ItemChoice(choice.getValue());
    }

    /**
     * Checks the implicit tag against the two alternatives, then decodes the element under its own
     * tag.
     */
    public ASN1Value decode(Tag implicitTag, InputStream istream) throws InvalidBERException, IOException {

        Assert._assert(tagMatch(implicitTag));
        return decode(istream);
    }
}
