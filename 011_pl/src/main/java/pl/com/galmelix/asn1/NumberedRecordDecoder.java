/*
 * Decodes a SEQUENCE of a required INTEGER, an optional SEQUENCE OF UTF8String and an optional
 * BIT_STRING into a StringValue. The bit string decides which StringValue constructor is used, and
 * the string list, if present, is passed in afterwards through setItems. Tag matching and the
 * default tag come from StringValue.TAG.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.BIT_STRING;

public class NumberedRecordDecoder implements ASN1Template
{
    private SEQUENCE.Template codec;

    public NumberedRecordDecoder()
    {
        this.codec = new SEQUENCE.Template();
        this.codec.addElement(INTEGER.getTemplate());
        // Both trailing elements are optional, but the template keeps the order integer, string
        // list, bit string.
        this.codec.addOptionalElement(new SEQUENCE.OF_Template(UTF8String.getTemplate()));
        this.codec.addOptionalElement(BIT_STRING.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tag)
    {
        return StringValue.TAG.equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream ins) throws InvalidBERException, IOException
    {
        return decode(StringValue.TAG,ins);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream ins) throws InvalidBERException, IOException
    {
        SEQUENCE seq = (SEQUENCE) this.codec.decode(tag,ins);

        // Absent optional elements decode as null, which selects the constructor below.
        BIT_STRING contentTag = (BIT_STRING)seq.elementAt(2);
        StringValue p = null;

        if (contentTag == null)
        {
            // intValue keeps only the low 32 bits of the INTEGER, so a number that does not fit in
            // an int is silently truncated.
            p = new StringValue(((INTEGER)seq.elementAt(0)).intValue());
        }        
        else
        {
            p = new StringValue(((INTEGER)seq.elementAt(0)).intValue(),contentTag);
        }

        // A missing string list leaves the StringValue without items.
        if (seq.elementAt(1)!=null)
        {
            
                p.setItems((SEQUENCE)seq.elementAt(1));
           
        }

        return p;
    }
}
