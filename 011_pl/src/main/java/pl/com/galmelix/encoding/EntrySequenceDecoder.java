package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

/**
 * Template decoder for an entry sequence.
 *
 */
public class EntrySequenceDecoder implements h {

  // brute template decoder
  private aa template = new aa();

  /**
   * Class constructor.
   *
   */
  public EntrySequenceDecoder() {
    // decoder for the label of the entry
    template.a(T.e());
    // template for the sequence of parameters
    Z wrapper = new Z(Payload.getTemplate());
    // parameters are optional
    template.b(wrapper);
  }

  /**
   * Returns true if and only if there is a decoder for this tag.
   *
   * @param aThis0
   * @return
   */
  @Override
  public boolean a(ai aThis0) {
    return EntrySequence.getTag().equals(aThis0);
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
    return a(EntrySequence.getTag(), anInputStream0);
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
    ad anSequence = (ad) template.a(aThis0, anInputStream0);
    // if there are some additional parameters then include them
    final int x = ChoiceDecoder.getState();

    if (anSequence.a(1) != null) {
      EntrySequence entry = new EntrySequence((T) anSequence.a(0),
                                      (ad) anSequence.a(1));

      if (x == 0) {
        return entry;
      }
    }

    return new EntrySequence((T) anSequence.a(0));
  }
}
