package pl.com.galmelix.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.w;

public class ChoiceValue implements org.mozilla.jss.asn1.j {

  public static ChoiceValueFactory getFactory() {
    return factory;
  }

  public org.mozilla.jss.asn1.j getValue() {
    return value;
  }

  public static final int KIND_SEQUENCE = 0;
  public static final int KIND_CHOICE = 1;

  private int kind = -1;

  private w sequenceValue;


  public int getKind() {
    return kind;
  }

  public w getSequenceValue() {
    return sequenceValue;
  }

  public ChoiceSequence getChoiceValue() {
    return choiceValue;
  }

  private ChoiceSequence choiceValue;

  org.mozilla.jss.asn1.j value = null;

  public ChoiceValue(org.mozilla.jss.asn1.j value) {
    setValue(value);
  }

  public ChoiceValue(w w) {
    sequenceValue = w;
    value = w;
    kind = 0;
  }


  public ChoiceValue(ChoiceSequence k) {
    choiceValue = k;
    value = k;
    kind = 1;
  }

  public void setValue(org.mozilla.jss.asn1.j value) {
    this.value = value;

    if (value instanceof w) {
      sequenceValue = (w) value;
      kind = 0;
      return;
    }
    if (value instanceof ChoiceSequence) {
      choiceValue = (ChoiceSequence) value;
      kind = 1;
    } else
      throw new IllegalArgumentException(errorMessage);
  }


  @Override
  public ai a_3() {
    return value.a_3();
  }


  @Override
  public void a(OutputStream oStream) throws IOException {
    value.a(oStream);
  }


  @Override
  public void a(ai iTag, OutputStream oStream) throws IOException {
    value.a(iTag, oStream);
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
      chars[i] = (char) (chars[i] ^ (95 ^ key));
      i++;
    } while (i < chars.length);
    errorMessage = new String(chars).intern();
  }

  }
