/*
 * Decodes an envelope whose first element is a SEQUENCE OF OBJECT IDENTIFIER, followed by [0] and
 * [1] elements holding SEQUENCE OF Flags. Only the first element is kept, so every decoded
 * SignedEnvelope has null start and end times. Making a decoder also sets Flags to a five-element
 * array when NodeHolder has no instances, which changes how later SignedEnvelopes encode.
 */
package pl.com.galmelix.asn1.d.signed;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.ASN1Template;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.xml.NodeHolder;

public class SignedEnvelopeDecoder   implements ASN1Template
{
  private SEQUENCE.Template decoder;

  public SignedEnvelopeDecoder()
  {
      decoder = new SEQUENCE.Template();
      decoder.addElement(new SEQUENCE.OF_Template(new OBJECT_IDENTIFIER.Template()));
      decoder.addElement
          (new Tag(0L), new SEQUENCE.OF_Template(new Flags()));
      decoder.addElement
          (new Tag(1L), new SEQUENCE.OF_Template(new Flags()));
      if (NodeHolder.getInstances() == null)
          Flags.setValues(new String[5]);
  }


  @Override
  public boolean tagMatch(Tag tag)
  {
	// Accepts only the universal SEQUENCE tag, matching SignedEnvelope.getTag.
	return SignedEnvelope.TAG.equals(tag);
  }


  @Override
  public ASN1Value decode(InputStream inputStream) throws IOException,InvalidBERException
  {
    return decode(SignedEnvelope.TAG, inputStream);
  }

    @Override
    public ASN1Value decode(Tag tag, InputStream inputStream) throws IOException, InvalidBERException {
        SEQUENCE decoded = (SEQUENCE) decoder.decode(tag, inputStream);
        // Element 0 is the decoded SEQUENCE of OIDs; the tagged elements are parsed but dropped.
        SEQUENCE sequence = (SEQUENCE) decoded.elementAt(0);
        return new SignedEnvelope(sequence,
                null,
                null);
    }
}
