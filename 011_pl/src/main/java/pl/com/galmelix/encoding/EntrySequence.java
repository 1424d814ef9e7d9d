package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.asn1.codec.WrapperSequence;

/**
 * Sequence of a label and an optional sequence of parameters.
 *
 */
public class EntrySequence implements ASN1Value {

  // element encoder
  private SEQUENCE encoder = new SEQUENCE();
  // the label of entry (first attribute)
  private OBJECT_IDENTIFIER name;
  // the structure containing the parameters
  private SEQUENCE params;
  // associated tag for this kind of entry
  private static final Tag TAG = SEQUENCE.TAG;

  /**
   * Class constructor.
   *
   * @param asName label of the entry
   * @param aSetOfParams entry parameters
   */
  public EntrySequence(final OBJECT_IDENTIFIER asName,
                       final SEQUENCE aSetOfParams) {
    encoder.addElement(asName);
    encoder.addElement(aSetOfParams);
    this.name = asName;
    this.params = aSetOfParams;
  }

  /**
   * Class constructor.
   *
   * @param asName label of the entry
   */
  public EntrySequence(final OBJECT_IDENTIFIER asName) {
    encoder.addElement(asName);
    this.name = asName;
  }

  /**
   * Returns name (label).
   *
   * @return the name
   */
  public OBJECT_IDENTIFIER getName() {
    return name;
  }

  /**
   * Returns entry parameters.
   *
   * @return the params
   */
  public SEQUENCE getParams() {
    return params;
  }

  /**
   * Returns an array of entry parameters objects.
   *
   * @return array of entry parameters
   */
  public WrapperSequence[] getEntries() {
    final int x = ChoiceDecoder.getState();

    if ((x == 0) && (this.params == null)) {
      return new WrapperSequence[0];
    }

    WrapperSequence[] temp = new WrapperSequence[this.params.size()];

    for (int k = 0; k < temp.length; k++) {
      if (x != 0) {
        return temp;
      }

      temp[k] = (WrapperSequence) this.params.elementAt(k);
    }

    return temp;
  }

  /**
   * Returns static tag.
   *
   * @return
   */
  @Override
  public Tag getTag() {
    return TAG;
  }

  /**
   * Encode.
   *
   * @param anOStream
   * @throws IOException
   */
  @Override
  public void encode(final OutputStream anOStream)
      throws IOException
  {
    encoder.encode(anOStream);
  }

  /**
   * Encode.
   *
   * @param atag custom tag
   * @param theOStream0
   * @throws IOException
   */
  @Override
  public void encode(final Tag atag,
                               final OutputStream theOStream0)
      throws IOException
  {
    encoder.encode(atag, theOStream0);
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
  static Tag getDefaultTag() {
    return TAG;
  }
}
