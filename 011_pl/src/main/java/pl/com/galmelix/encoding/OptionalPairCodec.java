package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.o;

/**
 * Template decoder for a type consisting of two optional elements.
 *
 */
public class OptionalPairCodec implements h {

  private aa decoders = new aa();

  /**
   * Class constructor.
   *
   */
  public OptionalPairCodec() {
    decoders.b(o.b());
    decoders.b(ay.d());
  }

  /**
   * returns true if there is a decoder for this tag.
   *
   * @param aThis0
   * @return
   */
  @Override
  public boolean a(ai aThis0) {
    return OptionalPair.tag.equals(aThis0);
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
  public j a(final InputStream anInputStream0)
      throws InvalidBERException, IOException
  {
    return a(OptionalPair.tag, anInputStream0);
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
  public j a(final ai aThis0,
                                  final InputStream anInputStream0)
      throws InvalidBERException, IOException
  {
    final int x = ChoiceDecoder.getState();
    ad anSequence = (ad) decoders.a(aThis0, anInputStream0);
    OptionalPair temp = new OptionalPair();
    j auxiliary = anSequence.a(0);

    if (x == 0) {
      if (auxiliary != null) {
        temp.setFirst((o) anSequence.a(0));
      }

      auxiliary = anSequence.a(1);
    }

    if (auxiliary != null) {
      temp.setSecond((ay) anSequence.a(1));
    }

    return temp;
  }
}
