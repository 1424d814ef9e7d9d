/*
 * Decodes a SEQUENCE of an OBJECT_IDENTIFIER followed by an optional ANY into a NamedValue.
 * tagMatch and the one-argument decode both use NamedValue's universal SEQUENCE tag. One template
 * is built in the constructor and reused for every decode.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ANY;

public class NamedValueDecoder implements ASN1Template
{
    private SEQUENCE.Template codec;

    public NamedValueDecoder()
    {
        this.codec = new SEQUENCE.Template();
        this.codec.addElement(OBJECT_IDENTIFIER.getTemplate());
        // Because the ANY is optional, a sequence holding only the identifier also decodes.
        this.codec.addOptionalElement(ANY.getTemplate());       
    }

    @Override
    public boolean tagMatch(Tag tag)
    {
        return NamedValue.getTagConstant().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream ins) throws InvalidBERException, IOException
    {
        return decode(NamedValue.getTagConstant(),ins);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream ins) throws InvalidBERException, IOException
    {

        SEQUENCE seq = (SEQUENCE) this.codec.decode(tag,ins);

        // When the ANY is absent, element 1 is null and NamedValue encodes only the identifier.
        // The result is always a plain NamedValue, never a DefaultNamedValue.
        return new NamedValue((OBJECT_IDENTIFIER)seq.elementAt(0),
                (ANY)seq.elementAt(1));
    }
}
