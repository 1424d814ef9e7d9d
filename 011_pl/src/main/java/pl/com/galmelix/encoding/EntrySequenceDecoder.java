package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.asn1.codec.WrapperSequence;

/**
 * Template decoder for an entry sequence.
 *
 */
public class EntrySequenceDecoder implements ASN1Template {

  // brute template decoder
  private SEQUENCE.Template template = new SEQUENCE.Template();

  /**
   * Class constructor.
   *
   */
  public EntrySequenceDecoder() {
    // decoder for the label of the entry
    template.addElement(OBJECT_IDENTIFIER.getTemplate());
    // template for the sequence of parameters
    SEQUENCE.OF_Template wrapper = new SEQUENCE.OF_Template(WrapperSequence.getDecoder());
    // parameters are optional
    template.addOptionalElement(wrapper);
  }

  /**
   * Returns true if and only if there is a decoder for this tag.
   *
   * @param aThis0
   * @return
   */
  @Override
  public boolean tagMatch(Tag aThis0) {
    return EntrySequence.getDefaultTag().equals(aThis0);
  }

  /**
   * Decoder.
   *
   * @param anInputStream0
   * @return
   * @throws InvalidBERException
   * @throws IOException
   */
  @Override
  public ASN1Value decode(final InputStream anInputStream0)
      throws InvalidBERException, IOException
  {
    return decode(EntrySequence.getDefaultTag(), anInputStream0);
  }

  /**
   * Decoder.
   *
   * @param aThis0
   * @param anInputStream0
   * @return
   * @throws InvalidBERException
   * @throws IOException
   */
  @Override
  public ASN1Value decode(final Tag aThis0,
                                  final InputStream anInputStream0)
      throws InvalidBERException, IOException
  {
    SEQUENCE anSequence = (SEQUENCE) template.decode(aThis0, anInputStream0);
    // if there are some additional parameters then include them
    final int x = ChoiceDecoder.getState();

    if (anSequence.elementAt(1) != null) {
      EntrySequence entry = new EntrySequence((OBJECT_IDENTIFIER) anSequence.elementAt(0),
                                      (SEQUENCE) anSequence.elementAt(1));

      if (x == 0) {
        return entry;
      }
    }

    return new EntrySequence((OBJECT_IDENTIFIER) anSequence.elementAt(0));
  }
}
