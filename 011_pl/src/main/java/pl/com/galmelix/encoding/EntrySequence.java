package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;

/**
 * Sequence of a label and an optional sequence of parameters.
 *
 */
public class EntrySequence implements j {

  // element encoder
  private ad encoder = new ad();
  // the label of entry (first attribute)
  private T name;
  // the structure containing the parameters
  private ad params;
  // associated tag for this kind of entry
  private static final ai TAG = ad.e;

  /**
   * Class constructor.
   *
   * @param asName label of the entry
   * @param aSetOfParams entry parameters
   */
  public EntrySequence(final T asName,
                       final ad aSetOfParams) {
    encoder.a(asName);
    encoder.a(aSetOfParams);
    this.name = asName;
    this.params = aSetOfParams;
  }

  /**
   * Class constructor.
   *
   * @param asName label of the entry
   */
  public EntrySequence(final T asName) {
    encoder.a(asName);
    this.name = asName;
  }

  /**
   * Returns name (label).
   *
   * @return the name
   */
  public T getName() {
    return name;
  }

  /**
   * Returns entry parameters.
   *
   * @return the params
   */
  public ad getParams() {
    return params;
  }

  /**
   * Returns an array of entry parameters objects.
   *
   * @return array of entry parameters
   */
  public Payload[] getEntries() {
    final int x = ChoiceDecoder.getState();

    if ((x == 0) && (this.params == null)) {
      return new Payload[0];
    }

    Payload[] temp = new Payload[this.params.a_4()];

    for (int k = 0; k < temp.length; k++) {
      if (x != 0) {
        return temp;
      }

      temp[k] = (Payload) this.params.a(k);
    }

    return temp;
  }

  /**
   * Returns static tag.
   *
   * @return
   */
  @Override
  public ai a_3() {
    return TAG;
  }

  /**
   * Encode.
   *
   * @param anOStream
   * @throws IOException
   */
  @Override
  public void a(final OutputStream anOStream)
      throws IOException
  {
    encoder.a(anOStream);
  }

  /**
   * Encode.
   *
   * @param atag custom tag
   * @param theOStream0
   * @throws IOException
   */
  @Override
  public void a(final ai atag,
                               final OutputStream theOStream0)
      throws IOException
  {
    encoder.a(atag, theOStream0);
  }

  /**
   * Returns template decoder.
   *
   * @return decoder
   */
  public static EntrySequenceDecoder getTemplate() {
    return TEMPLATE;
  }
  // template decoder
  private static final EntrySequenceDecoder TEMPLATE = new EntrySequenceDecoder();

  /**
   * Returns static tag for this entry.
   *
   * @return
   */
  static ai getTag() {
    return TAG;
  }
}
