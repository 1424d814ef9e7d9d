/*
 * Holds either an IA5String or an Envelope as one ASN.1 value and records which one in kind
 * (KIND_SEQUENCE 0, KIND_CHOICE 1). Each constructor sets value together with the matching typed
 * field and kind. getTag and both encode methods delegate to value, so the tag and bytes are those
 * of the held object.
 */
package pl.com.galmelix.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.IA5String;

import pl.com.galmelix.asn1.codec.Envelope;

public class ChoiceValue implements org.mozilla.jss.asn1.ASN1Value {

  public static ChoiceValueFactory getFactory() {
    return factory;
  }

  public org.mozilla.jss.asn1.ASN1Value getValue() {
    return value;
  }

  public static final int KIND_SEQUENCE = 0;
  public static final int KIND_CHOICE = 1;

  /**
   * The value -1 lasts only until a constructor runs; the generic constructor either sets kind
   * through setValue or throws.
   */
  private int kind = -1;

  private IA5String sequenceValue;


  public int getKind() {
    return kind;
  }

  public IA5String getSequenceValue() {
    return sequenceValue;
  }

  public Envelope getChoiceValue() {
    return choiceValue;
  }

  private Envelope choiceValue;

  org.mozilla.jss.asn1.ASN1Value value = null;

  public ChoiceValue(org.mozilla.jss.asn1.ASN1Value value) {
    setValue(value);
  }

  public ChoiceValue(IA5String w) {
    sequenceValue = w;
    value = w;
    kind = 0;
  }


  public ChoiceValue(Envelope k) {
    choiceValue = k;
    value = k;
    kind = 1;
  }

  /**
   * value is assigned before the type check, so a rejected argument, including null, is already
   * stored when the exception is thrown.
   */
  public void setValue(org.mozilla.jss.asn1.ASN1Value value) {
    this.value = value;

    if (value instanceof IA5String) {
      sequenceValue = (IA5String) value;
      kind = 0;
      return;
    }
    // The typed field of the other kind is not cleared, so callers should check kind before
    // reading getSequenceValue or getChoiceValue.
    if (value instanceof Envelope) {
      choiceValue = (Envelope) value;
      kind = 1;
    } else
      throw new IllegalArgumentException(errorMessage);
  }


  @Override
  public Tag getTag() {
    return value.getTag();
  }


  @Override
  public void encode(OutputStream oStream) throws IOException {
    value.encode(oStream);
  }


  @Override
  public void encode(Tag iTag, OutputStream oStream) throws IOException {
    value.encode(iTag, oStream);
  }

  private static final ChoiceValueFactory factory = new ChoiceValueFactory();

  private static final String errorMessage;

  static {
    // Decodes the message used when a value of an unsupported type is set.
    char[] chars = "".toCharArray();
    int i = 0;
    do {
      int key;
      switch (i % 7) {
        case 0:
          key = 31;
          break;
        case 1:
          key = 45;
          break;
        case 2:
          key = 94;
          break;
        case 3:
          key = 46;
          break;
        case 4:
          key = 36;
          break;
        case 5:
          key = 95;
          break;
        default:
          key = 60;
          break;
      }
      // Each char is XORed with 95 ^ key, where key cycles through seven constants by i % 7.
      chars[i] = (char) (chars[i] ^ (95 ^ key));
      i++;
    } while (i < chars.length);
    errorMessage = new String(chars).intern();
  }

  }
