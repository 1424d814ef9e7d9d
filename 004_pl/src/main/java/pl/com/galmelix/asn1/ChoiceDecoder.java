/*
 * Decodes a CHOICE that holds either a PrintableString or an INTEGER and returns the chosen value
 * wrapped in a TaggedValue with a fixed tag. The explicit-tag decode ignores the tag it is given
 * and delegates to the untagged one, and tagMatch defers to the inner CHOICE template.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.ASN1Template;
import java.io.IOException;
import java.io.InputStream;

public class ChoiceDecoder implements ASN1Template {

    private CHOICE.Template decoder =
        new CHOICE.Template();

    public ChoiceDecoder() {
        decoder.addElement( PrintableString.getTemplate() );
        decoder.addElement( INTEGER.getTemplate() );
    }

    @Override
    public boolean tagMatch(Tag tag ) {
        return decoder.tagMatch(tag);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream is) throws org.mozilla.jss.asn1.InvalidBERException,
        IOException {
        return decode( is );
    }

    @Override
    public ASN1Value decode(InputStream is)
        throws IOException,org.mozilla.jss.asn1.InvalidBERException {
        String[] options = AsnOptions.getOptions();
        CHOICE asn1 =
            (CHOICE) decoder.decode(is);
        Tag tag = asn1.getTag();
        boolean matches = tag.equals( PrintableString.TAG );
        // With no options set, a PrintableString choice keeps PrintableString.TAG. Any other
        // choice is accepted only if its tag equals tag 0, and then it is returned as INTEGER.TAG.
        // Otherwise null is returned.
        if (options == null) {
            if (matches) {
                return new TaggedValue( PrintableString.TAG, asn1.getValue() );
            }
            matches = tag.equals( Tag.get( 0L ) );
        }
        if (matches) {
            return new TaggedValue( INTEGER.TAG, asn1.getValue() );
        }
        return null;
    }

}
