package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.pkix.cert.Certificate;
import pl.com.galmelix.envelope.Envelope;

/**
 * Template decoder for a tagged value.
 *
 */
public class TaggedValueDecoder implements ASN1Template {

  private CHOICE.Template decoders = new CHOICE.Template();

  /**
   * Class constructor.
   *
   */
  public TaggedValueDecoder() {
    decoders.addElement((Certificate.getTemplate()));
    decoders.addElement(new Tag(0L), ANY.getTemplate());
    decoders.addElement(new Tag(1L), Envelope.getDecoder());
  }

  /**
   * Returns true if there is a proper decoder associated with this tag.
   *
   * @param aThis0 examined tag
   * @return true if there is proper decoder
   */
  @Override
  public boolean tagMatch(Tag aThis0) {
    return decoders.tagMatch(aThis0);
  }

  /**
   * Decoder.
   *
   * @param anInputStream0 stream of data
   * @return decoded destination object
   * @throws java.io.IOException
   * @throws InvalidBERException
   */
  @Override
  public ASN1Value decode(final InputStream anInputStream0)
      throws IOException, InvalidBERException
  {
    CHOICE anSequence = (CHOICE) decoders.decode(anInputStream0);
    final int x = ChoiceDecoder.getState();
    Tag atag = anSequence.getTag();
    boolean matches = atag.equals(SEQUENCE.TAG);

    if (x == 0) {
      if (matches) {
        return new TaggedValue(0, anSequence.getValue());
      }

      matches = atag.equals(Tag.get(0L));

      if (matches) {
        return new TaggedValue(1, anSequence.getValue());
      }

      matches = atag.equals(Tag.get(1L));
    }

    if (matches) {
      return new TaggedValue(2, anSequence.getValue());
    }

    return null;
  }

  /**
   * Decoder with custom tag.
   *
   * @param aThis0 custom tag
   * @param anInputStream0 stream input data
   * @return decoded destination object
   * @throws java.io.IOException
   * @throws InvalidBERException
   */
  @Override
  public ASN1Value decode(final Tag aThis0,
                                  final InputStream anInputStream0)
      throws IOException, InvalidBERException
  {
    return decode(anInputStream0);
  }
}
