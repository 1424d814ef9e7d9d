/*
 * Decodes an ASN.1 CHOICE between an untagged SEQUENCE OF items read by ChoiceDecoder and a
 * context-specific [0] element read by OptionsElement. Only the [0] alternative becomes a Tagged
 * that wraps the decoded MetaElement. The SEQUENCE OF alternative is read and then dropped as
 * null. The shared flags of Tagged are checked before deciding.
 */
package pl.com.galmelix.envelope;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.CHOICE;

import pl.com.galmelix.encoding.ChoiceDecoder;

public class TaggedDecoder
    implements ASN1Template
{
    private CHOICE.Template registry;

    public TaggedDecoder()
    {
        registry = new CHOICE.Template();
        registry.addElement(new SEQUENCE.OF_Template(new ChoiceDecoder()));
        registry.addElement(new Tag(0L), new OptionsElement());
    }

    @Override
    public boolean tagMatch(Tag tag)
    {
        return registry.tagMatch(tag);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException
    {
      // The given tag is ignored, and the CHOICE always matches on its alternatives' own tags.
      return decode(istream);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws IOException, InvalidBERException
    {
        int[] flags = Tagged.getFlags();
        CHOICE sequence = (CHOICE) registry.decode(istream);

        if((flags == null) && (sequence.getTag() == null))
            return null;
        else if(sequence.getTag().equals(new Tag(0L)))
            return new Tagged((MetaElement) sequence.getValue());

        return null;
    }
}
