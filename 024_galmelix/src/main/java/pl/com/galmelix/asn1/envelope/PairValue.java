/*
 * Holds two GeneralizedTime values and encodes them as an ASN.1 SEQUENCE through the JSS ASN1Value
 * interface. The constructor stores both times and adds them, first then second, to an internal
 * SEQUENCE, and both encode methods delegate to it. toString reads the mode kept in TaggedValue's
 * static state to decide which times to print. Its label text comes from a static string table
 * that the static initializer fills once with unpack and decode.
 */
package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;

public class PairValue implements org.mozilla.jss.asn1.ASN1Value {

  /**
   * getTag always returns this universal SEQUENCE tag, even when encode(Tag, OutputStream) writes
   * the value under another tag.
   */
  public static final Tag tag = SEQUENCE.TAG;


  private static final PairValueFactory factory = new PairValueFactory();

  private static final String[] strings;

  static {
    String[] parts = new String[5];
    // unpack returns the next free index, so the second call puts its segments right after the
    // first call's segments in the same five-slot array.
    int count = unpack("", 25, 111, parts, 0);
    unpack("", 3, 103, parts, count);
    strings = parts;
  }

  private GeneralizedTime first;

  private GeneralizedTime second;

  private SEQUENCE encoder = new SEQUENCE();

  public GeneralizedTime getFirst() {
    return first;
  }

  public GeneralizedTime getSecond() {
    return second;
  }

  public PairValue(GeneralizedTime first, GeneralizedTime second) {
    this.encoder = new SEQUENCE();
    this.second = second;
    this.first = first;
    // The order of these two calls fixes the encoding order: first is element 0 and second is
    // element 1.
    encoder.addElement(first);
    encoder.addElement(second);
  }

  @Override
  public void encode(OutputStream out) throws IOException {
    encoder.encode(out);
  }


  @Override
  public void encode(Tag tag, OutputStream out) throws IOException {
    // The given tag replaces the SEQUENCE tag in the output only; getTag still reports
    // SEQUENCE.TAG.
    encoder.encode(tag, out);
  }


  @Override
  public Tag getTag() {
    return tag;
  }

  public static PairValueFactory getFactory() {
    return factory;
  }


  @Override
  public String toString() {

    // computeMode returns 0 unless TaggedValue's mode is exactly 0, so with the default mode of 52
    // this is 0.
    int currentMode = TaggedValue.computeMode();
    StringBuilder builder = new StringBuilder();
    int start = 0;
    builder.append(strings[start]);
    GeneralizedTime varState = first;

    // In mode 0 the first time is printed when non-null and the later check tests second; in any
    // other mode varState stays first, so second is printed only when first is non-null.
    if (currentMode == 0) {
      if (first != null) {
        builder.append(strings[4]);
        builder.append(first);
        builder.append(strings[2]);
      }

      varState = second;
    }


    if (varState != null) {
      builder.append(strings[1]);
      builder.append(second);
    }
    builder.append(strings[3]);
    return builder.toString();
  }

  /**
   * Splits a packed string into length-prefixed segments, decodes each one
   * and stores the results in target starting at count. Returns the next free index.
   */
  private static int unpack(String packed, int length, int base, String[] target, int count) {
    // After the first segment, each segment is preceded by one char whose code is its length; for
    // example, with length 25 the char at index 25 gives the next length and reading resumes at
    // index 26.
    int index = 0;
    while (true) {
      target[count++] = decode(packed.substring(index, index + length), base);
      index += length;
      if (index >= packed.length()) {
        return count;
      }
      length = packed.charAt(index);
      index++;
    }
  }

  /**
   * Each char is XORed with base ^ key, where key cycles through seven constants by position i %
   * 7; the result is interned.
   */
  private static String decode(String encodedText, int base) {
    char[] chars = encodedText.toCharArray();
    int i = 0;
    do {
      int key;
      switch (i % 7) {
        case 0:
          key = 40;
          break;
        case 1:
          key = 31;
          break;
        case 2:
          key = 40;
          break;
        case 3:
          key = 49;
          break;
        case 4:
          key = 10;
          break;
        case 5:
          key = 11;
          break;
        default:
          key = 90;
          break;
      }
      chars[i] = (char) (chars[i] ^ (base ^ key));
      i++;
    } while (i < chars.length);
    return new String(chars).intern();
  }

}
