package pl.com.galmelix.envelope;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.q;
import org.mozilla.jss.asn1.r;

import pl.com.galmelix.encoding.ChoiceDecoder;

public class TaggedDecoder
    implements ASN1Template
{
    private r registry;

    public TaggedDecoder()
    {
        registry = new r();
        registry.a(new Z(new ChoiceDecoder()));
        registry.a(new Tag(0L), new OptionsElement());
    }

    @Override
    public boolean tagMatch(Tag tag)
    {
        return registry.a(tag);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException
    {
      return decode(istream);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws IOException, InvalidBERException
    {
        int[] flags = Tagged.getFlags();
        q sequence = (q) registry.a(istream);

        if((flags == null) && (sequence.getTag() == null))
            return null;
        else if(sequence.getTag().equals(new Tag(0L)))
            return new Tagged((MetaElement) sequence.a_4());

        return null;
    }
}
