/*
 * A template that reads a SEQUENCE made of a SEQUENCE OF object identifiers followed by [0] and
 * [1] sequences of Flags values, and turns the result into a TaggedSequence. Creating a decoder
 * can also set Flags' shared values, which changes how TaggedSequence objects built afterwards
 * encode themselves.
 */
package pl.com.galmelix.asn1.tagged;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

import pl.com.galmelix.asn1.d.signed.Flags;
import pl.com.galmelix.xml.NodeHolder;

public class TaggedSequenceDecoder
  implements ASN1Template
{
  private SEQUENCE.Template decoder;

  public TaggedSequenceDecoder()
  {
    // Starts from the current length of the Flags array, or 0 when it is null.
    int counter = Flags.getValues() == null ? 0 : Flags.getValues().length;
    this.decoder = new SEQUENCE.Template();
    this.decoder.addElement(new SEQUENCE.OF_Template(new OBJECT_IDENTIFIER.Template()));
    this.decoder.addElement(new Tag(0L), new SEQUENCE.OF_Template(new Flags()));
    this.decoder.addElement(new Tag(1L), new SEQUENCE.OF_Template(new Flags()));
    // When NodeHolder has no instances, Flags gets an array one longer than before; for example,
    // null becomes a one-element array, after which getValues() is non-null.
    if (NodeHolder.getInstances() == null)
    {
      counter++;
      Flags.setValues(new String[counter]);
    }
  }

  @Override
  public boolean tagMatch(Tag tag)
  {
    // Matches only the universal SEQUENCE tag; implicitly tagged input must go through the
    // two-argument decode.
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
    // Only element 0 is kept and the decoded ranges are dropped, so re-encoding the result writes
    // just the content SEQUENCE whatever the Flags setting.
    return new TaggedSequence((SEQUENCE)decoded.elementAt(0), null, null);
  }
}
