package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BOOLEAN;

/**
 * Template decoder for a type consisting of two optional elements.
 *
 */
public class OptionalPairCodec implements ASN1Template {

  private SEQUENCE.Template decoders = new SEQUENCE.Template();

  /**
   * Class constructor.
   *
   */
  public OptionalPairCodec() {
    decoders.addOptionalElement(BOOLEAN.getTemplate());
    decoders.addOptionalElement(INTEGER.getTemplate());
  }

  /**
   * returns true if there is a decoder for this tag.
   *
   * @param aThis0
   * @return
   */
  @Override
  public boolean tagMatch(Tag aThis0) {
    return FlaggedValue.defaultTag.equals(aThis0);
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
    return decode(FlaggedValue.defaultTag, anInputStream0);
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
    final int x = ChoiceDecoder.getState();
    SEQUENCE anSequence = (SEQUENCE) decoders.decode(aThis0, anInputStream0);
    FlaggedValue temp = new FlaggedValue();
    ASN1Value auxiliary = anSequence.elementAt(0);

    if (x == 0) {
      if (auxiliary != null) {
        temp.setFlag((BOOLEAN) anSequence.elementAt(0));
      }

      auxiliary = anSequence.elementAt(1);
    }

    if (auxiliary != null) {
      temp.setValue((INTEGER) anSequence.elementAt(1));
    }

    return temp;
  }
}
