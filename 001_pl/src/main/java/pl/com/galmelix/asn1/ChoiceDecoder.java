/*
 * Reads an ASN.1 CHOICE holding either a PrintableString or an INTEGER and returns the chosen
 * value in a Wrapper2 tagged with the matching universal tag. tagMatch and decoding both delegate
 * to a CHOICE template whose two alternatives are registered in the constructor.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.CHOICE;

public class ChoiceDecoder implements org.mozilla.jss.asn1.ASN1Template {
    private org.mozilla.jss.asn1.CHOICE.Template registry =
            new org.mozilla.jss.asn1.CHOICE.Template();
    public ChoiceDecoder() {
        registry.addElement(org.mozilla.jss.asn1.PrintableString.getTemplate());
        registry.addElement(org.mozilla.jss.asn1.INTEGER.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return registry.tagMatch(tag);
    }

    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(Tag tag, InputStream istream)
        throws InvalidBERException, IOException {
        // A CHOICE carries the tag of whichever alternative is present, so the supplied tag is not
        // used and the stream is decoded as an untagged choice.
        return decode(istream);
    }

    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(InputStream istream)
        throws IOException, InvalidBERException {
        CHOICE choice = (CHOICE)registry.decode(istream);
		if (choice.getTag().equals(org.mozilla.jss.asn1.PrintableString.TAG)) {
			return new Wrapper2(org.mozilla.jss.asn1.PrintableString.TAG, choice.getValue());
		} else if (choice.getTag().equals(Tag.get(0L))) {
			return new Wrapper2(org.mozilla.jss.asn1.INTEGER.TAG, choice.getValue());
		}
        // Reached when the decoded tag matches neither branch, so callers get null rather than an
        // exception.
        return null;

    }
}
