/*
 * Wraps a Bundle as the [0] alternative of an ASN.1 CHOICE and keeps the static mode that
 * PairValue and TaggedDecoder also read. The constructor stores the bundle and builds the CHOICE
 * once; getTag and both encode methods delegate to that CHOICE. setMode changes one process-wide
 * value, and computeMode turns it into 0 or 27 for every toString and decode call.
 */
package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.cert2.Bundle;

public class TaggedValue implements org.mozilla.jss.asn1.ASN1Value {

  private static final String[] strings;
  /**
   * Non-zero by default, so computeMode returns 0 until setMode(0) is called.
   */
  private static int mode = 52;

  static {
    String[] parts = new String[5];
    // As in PairValue, the second unpack call continues at the index returned by the first.
    int count = unpack("", 2, 24, parts, 0);
    unpack("", 7, 103, parts, count);
    strings = parts;
  }

  private org.mozilla.jss.asn1.CHOICE encoded;

  public Bundle getPayload() {
    return payload;
  }

  private Bundle payload;

  public TaggedValue(Bundle v) {
    payload = v;
    // Building the CHOICE with tag [0] makes getTag and the encoded output use that context tag.
    encoded = new org.mozilla.jss.asn1.CHOICE(new Tag(0L), v);
  }

  @Override
  public Tag getTag() {
    return encoded.getTag();
  }


  @Override
  public void encode(OutputStream oStream)
      throws IOException {
    encoded.encode(oStream);
  }


  @Override
  public void encode(Tag iTag, OutputStream oStream)
      throws IOException {
    // iTag is ignored, so the output always carries the CHOICE's own [0] tag.
    this.encode(oStream);
  }


  @Override
  public String toString() {
    int  currentMode = TaggedValue.computeMode();
    StringBuilder builder = new StringBuilder();
    builder.append(strings[2]);

    // In mode 0 the CHOICE is printed as well; the payload is printed in either mode whenever it
    // is non-null.
    if (currentMode == 0) {
      if (encoded != null) {
        builder.append(strings[4]);
        builder.append(encoded);
        builder.append(strings[0]);
      }
    }

    if (payload != null) {
      builder.append(strings[3]);
      builder.append(payload);
    }

    builder.append(strings[1]);
    return builder.toString();

  }
  public static void setMode(int m) {
    TaggedValue.mode = m;
  }

  public static int getMode() {
    return TaggedValue.mode;
  }

  /**
   * Only a mode of exactly 0 maps to 27; for example, 52 or -1 give 0.
   */
  public static int computeMode() {
    if (TaggedValue.getMode() == 0) {
      return 27;
    } else {
      return 0;
    }
  }

  /**
   * Splits a packed string into length-prefixed segments, decodes each one
   * and stores the results in target starting at count. Returns the next free index.
   */
  private static int unpack(String packed, int length, int base, String[] target, int count) {
    // Same length-prefixed segment layout as PairValue.unpack.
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

  private static String decode(String encodedText, int base) {
    char[] chars = encodedText.toCharArray();
    int i = 0;
    do {
      int key;
      switch (i % 7) {
        case 0:
          key = 115;
          break;
        case 1:
          key = 38;
          break;
        case 2:
          key = 37;
          break;
        case 3:
          key = 6;
          break;
        case 4:
          key = 104;
          break;
        case 5:
          key = 110;
          break;
        default:
          key = 88;
          break;
      }
      // The key cycles by i % 7, with a different key set from PairValue.
      chars[i] = (char) (chars[i] ^ (base ^ key));
      i++;
    } while (i < chars.length);
    return new String(chars).intern();
  }

}
