package pl.com.galmelix.asn1.tagged;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

import pl.com.galmelix.xml.XmlBase;

public class TaggedSequenceDecoder
  implements ASN1Template
{
  private SEQUENCE.Template decoder;

  public TaggedSequenceDecoder()
  {
    int counter = TimeRangeTemplate.getCounter();
    this.decoder = new SEQUENCE.Template();
    this.decoder.addElement(new SEQUENCE.OF_Template(new OBJECT_IDENTIFIER.Template()));
    this.decoder.addElement(new Tag(0L), new SEQUENCE.OF_Template(new TimeRangeTemplate()));
    this.decoder.addElement(new Tag(1L), new SEQUENCE.OF_Template(new TimeRangeTemplate()));
    if (XmlBase.isEnabled())
    {
      counter++;
      TimeRangeTemplate.setCounter(counter);
    }
  }

  @Override
  public boolean tagMatch(Tag tag)
  {
    return TaggedSequence.tag.equals(tag);
  }

  @Override
  public ASN1Value decode(InputStream stream) throws IOException, InvalidBERException
  {
    return decode(TaggedSequence.tag, stream);
  }

  @Override
  public ASN1Value decode(Tag implicitTag, InputStream stream) throws IOException, InvalidBERException
  {
    SEQUENCE decoded = (SEQUENCE)this.decoder.decode(implicitTag, stream);
    return new TaggedSequence((SEQUENCE)decoded.elementAt(0), null, null);
  }
}
