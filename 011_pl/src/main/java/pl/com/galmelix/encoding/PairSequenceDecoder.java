/*
 * Decodes a SEQUENCE made of a required SEQUENCE OF VersionedRecord and an optional SEQUENCE OF
 * TaggedSequence into a PairSequence. The template is built once in the constructor, and both
 * decode methods run it before copying the two parts into the result.
 */
package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.asn1.choice.TaggedSequence;

public class PairSequenceDecoder implements ASN1Template {
  private SEQUENCE.Template decoders = new SEQUENCE.Template();
  
  public PairSequenceDecoder() {
    SEQUENCE.OF_Template firstTemplate = new SEQUENCE.OF_Template(VersionedRecord.getTemplate());
    SEQUENCE.OF_Template secondTemplate = new SEQUENCE.OF_Template(TaggedSequence.getDecoder());
    decoders.addElement(firstTemplate);
    // Being optional, this element may be missing from the input without the decode failing.
    decoders.addOptionalElement(secondTemplate);
  }

  public boolean tagMatch(Tag tag) {
    // Only the universal SEQUENCE tag matches, because PairSequence uses SEQUENCE.TAG.
    return PairSequence.getDefaultTag().equals(tag);
  }

  public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
    return decode(PairSequence.getDefaultTag(), istream);
  }

  public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
    // The decoded sequence always has two positions, and an absent optional element comes back as
    // null in the second one.
    SEQUENCE items = (SEQUENCE) decoders.decode(tag, istream);
    PairSequence result = new PairSequence((SEQUENCE) items.elementAt(0));
    // the second element is optional
    ASN1Value second = items.elementAt(1);
    if (second != null) {
      result.setSecond((SEQUENCE) items.elementAt(1));
    }
    return result;
  }

}
