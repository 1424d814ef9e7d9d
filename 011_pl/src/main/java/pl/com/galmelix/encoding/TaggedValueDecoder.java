package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.q;
import org.mozilla.jss.asn1.r;
import org.mozilla.jss.d.a.a;
import pl.com.galmelix.envelope.Envelope;

/**
 * Template decoder for a tagged value.
 *
 */
public class TaggedValueDecoder implements h {

  private r decoders = new r();

  /**
   * Class constructor.
   *
   */
  public TaggedValueDecoder() {
    decoders.a((a.f()));
    decoders.a(new ai(0L), e.d());
    decoders.a(new ai(1L), Envelope.getDecoder());
  }

  /**
   * Returns true if there is a proper decoder associated with this tag.
   *
   * @param aThis0 examined tag
   * @return true if there is proper decoder
   */
  @Override
  public boolean a(ai aThis0) {
    return decoders.a(aThis0);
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
  public j a(final InputStream anInputStream0)
      throws IOException, InvalidBERException
  {
    q anSequence = (q) decoders.a(anInputStream0);
    final int x = ChoiceDecoder.getState();
    ai atag = anSequence.a_3();
    boolean matches = atag.equals(ad.e);

    if (x == 0) {
      if (matches) {
        return new TaggedValue(0, anSequence.a_4());
      }

      matches = atag.equals(ai.a(0L));

      if (matches) {
        return new TaggedValue(1, anSequence.a_4());
      }

      matches = atag.equals(ai.a(1L));
    }

    if (matches) {
      return new TaggedValue(2, anSequence.a_4());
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
  public j a(final ai aThis0,
                                  final InputStream anInputStream0)
      throws IOException, InvalidBERException
  {
    return a(anInputStream0);
  }
}
