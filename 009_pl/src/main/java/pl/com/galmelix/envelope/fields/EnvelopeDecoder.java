/*
 * Decodes a BER SEQUENCE of three elements (a list of object identifiers, then two implicitly
 * tagged lists read with the Flags template) into a SignedEnvelope. Only the first element is
 * kept; the tagged lists are read from the stream and dropped, and the result has null ranges.
 */
package pl.com.galmelix.envelope.fields;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.asn1.d.signed.Flags;
import pl.com.galmelix.xml.AbstractXmlNode;

public class EnvelopeDecoder implements ASN1Template
{
    private SEQUENCE.Template decoders;

    public EnvelopeDecoder()
    {
      decoders = new SEQUENCE.Template();
      decoders.addElement(new SEQUENCE.OF_Template(new OBJECT_IDENTIFIER.Template()));
      decoders.addElement(new Tag(0L), new SEQUENCE.OF_Template(new Flags()));
      decoders.addElement(new Tag(1L), new SEQUENCE.OF_Template(new Flags()));
      // Flags.setValues replaces the static table that SignedEnvelope reads; an empty array is
      // non-null, so it sends SignedEnvelope down its branch for a present marker.
      if(AbstractXmlNode.getBaseUri() == null)
          Flags.setValues(new String[0]);
    }

    @Override
    public boolean tagMatch(Tag tag)
    {
        return SignedEnvelope.berTag.equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream)
        throws IOException, InvalidBERException
    {
        return decode(SignedEnvelope.berTag, istream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream)
        throws IOException, InvalidBERException
    {
        SEQUENCE encoded = (SEQUENCE)
        decoders.decode(tag, istream);
        return new SignedEnvelope((SEQUENCE) encoded.elementAt(0), null, null);
    }
}
