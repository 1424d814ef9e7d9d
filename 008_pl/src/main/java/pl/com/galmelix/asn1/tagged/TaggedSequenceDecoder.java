package pl.com.galmelix.asn1.tagged;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.Y;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;

import pl.com.galmelix.xml.XmlBase;

public class TaggedSequenceDecoder
  implements ASN1Template
{
  private Z decoder;

  public TaggedSequenceDecoder()
  {
    int counter = TimeRangeTemplate.getCounter();
    this.decoder = new Z();
    this.decoder.a(new Y(new T()));
    this.decoder.a(new Tag(0L), new Y(new TimeRangeTemplate()));
    this.decoder.a(new Tag(1L), new Y(new TimeRangeTemplate()));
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
    ac decoded = (ac)this.decoder.decode(implicitTag, stream);
    return new TaggedSequence((ac)decoded.a(0), null, null);
  }
}
