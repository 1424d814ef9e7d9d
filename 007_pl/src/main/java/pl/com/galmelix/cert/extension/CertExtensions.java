/*
 * ASN.1 value encoding as a SEQUENCE of an OID sequence followed by optional context-tagged ranges
 * [0] and [1]. The encoded sequence is built once in the constructor, so ExtensionFlag is read at
 * construction for encoding, while toString reads it again on every call. getTag always reports
 * the universal SEQUENCE tag.
 */
package pl.com.galmelix.cert.extension;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import pl.com.galmelix.asn1.d.signed.TimeRange;

/**
 * Rozszerzenia dla certyfikatu
 */
public class CertExtensions implements ASN1Value {
  /**
   * Tag
   */
  public static final Tag tag = SEQUENCE.TAG;

  /**
   * Sequence of OIDs, always the first element of the encoding.
   */
  private SEQUENCE certificate;

  /**
   * Przedzialy czasowe
   */
  private TimeRange lower;
  private TimeRange upper;

  private SEQUENCE sequence;

  public CertExtensions(SEQUENCE certificate, TimeRange lower, TimeRange upper) {
    // Flag read once; later changes do not alter this instance's encoding.
    boolean enabled = ExtensionFlag.isEnabled();
    this.certificate = certificate;
    this.lower = lower;
    this.upper = upper;

    sequence = new SEQUENCE();
    sequence.addElement(certificate);

    // bez ustawionej flagi pole [1] zalezy od obecnosci dolnego przedzialu
    TimeRange next = lower;
    // With the flag set, [0] carries lower if present and the [1] decision moves to upper.
    if (enabled) {
      if (lower != null) {
        sequence.addElement(new Tag(0), lower);
      }
      next = upper;
    }

    // [1] always carries upper, even when the decision was made on lower.
    if (next != null) {
      sequence.addElement(new Tag(1), upper);
    }
  }

  /**
   * @see ASN1Value#encode(java.io.OutputStream)
   */
  @Override
  public void encode(OutputStream out) throws IOException {
    // Encodes the sequence built in the constructor, not the current field values.
    sequence.encode(out);
  }

  /**
   * @see ASN1Value#encode(Tag, java.io.OutputStream)
   */
  @Override
  public void encode(Tag tag, OutputStream out) throws IOException {
    // Same content, with the outer tag replaced by the caller's implicit tag.
    sequence.encode(tag, out);
  }

  @Override
  public Tag getTag() {
    return tag;
  }

  public SEQUENCE getCertificate() {
    return certificate;
  }

  public TimeRange getLower() {
    return lower;
  }

  public TimeRange getUpper() {
    return upper;
  }

  /**
   * Seven decoded text pieces used only by toString; decoded at class load.
   */
  private static final String[] strings = decodeStrings(new String[7], "", 3, 46, "", 2, 75);

  @Override
  public String toString() {
    // Applies the same [0]/[1] selection as the constructor, and prints the certificate only when
    // the flag is set.
    boolean enabled = ExtensionFlag.isEnabled();
    StringBuilder sb = new StringBuilder();
    sb.append(strings[3]);
    if (enabled && certificate != null) {
      sb.append(strings[6]).append(certificate).append(strings[1]);
    }
    TimeRange next = lower;
    if (enabled) {
      if (lower != null) {
        sb.append(strings[4]).append(lower).append(strings[5]);
      }
      next = upper;
    }
    if (next != null) {
      sb.append(strings[2]).append(upper);
    }
    sb.append(strings[0]);
    return sb.toString();
  }

  /**
   * Odkodowuje teksty zapisane w dwoch ciagach; przed kazdym fragmentem poza pierwszym
   * stoi znak z jego dlugoscia.
   */
  private static String[] decodeStrings(String[] result, String first, int firstLength, int firstKey,
                                        String second, int secondLength, int secondKey) {
    // The second text continues filling from the index where the first stopped.
    int index = unpack(result, 0, first, firstLength, firstKey);
    unpack(result, index, second, secondLength, secondKey);
    return result;
  }

  private static int unpack(String[] result, int index, String packed, int length, int key) {
    int position = 0;
    while (true) {
      // Each fragment after the first is preceded by a char holding its length.
      result[index++] = decode(packed.substring(position, position + length), key);
      position += length;
      if (position >= packed.length()) {
        return index;
      }
      length = packed.charAt(position);
      position++;
    }
  }

  private static String decode(String text, int key) {
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      // XOR with key ^ mask(i), so applying it twice returns the input.
      chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
    }
    return new String(chars).intern();
  }

  /**
   * Mask values repeat every seven positions.
   */
  private static int mask(int position) {
    switch (position % 7) {
      case 0:
        return 62;
      case 1:
        return 89;
      case 2:
        return 69;
      case 3:
        return 7;
      case 4:
        return 127;
      case 5:
        return 101;
      default:
        return 9;
    }
  }

}
