/*
 * An ASN.1 SEQUENCE value that wraps a content SEQUENCE with two optional time ranges tagged [0]
 * and [1]. It builds the encoded form once in the constructor and writes that same form on each
 * encode call. Whether Flags.getValues() is null at construction decides which ranges are
 * included. toString repeats that test, so a change to Flags between construction and printing can
 * make the text differ from the encoding. TaggedSequenceDecoder creates instances of it.
 */
package pl.com.galmelix.asn1.tagged;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import pl.com.galmelix.asn1.d.signed.Flags;
import pl.com.galmelix.asn1.d.signed.TimeRange;

public class TaggedSequence implements ASN1Value
{
  /**
   * This is the universal SEQUENCE tag, which TaggedSequenceDecoder.tagMatch also compares
   * against.
   */
  public static final Tag tag;
  private static final String[] strings;

  // Decodes the string table: two encoded blocks, each holding length-prefixed chunks
  static
  {
    // Seven entries, read only by toString as the fixed pieces of the printed form.
    String[] decoded = new String[7];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = 3;
    int key = 41;
    boolean secondBlock = false;
    int position = -1;
    while (true)
    {
      char[] chars = data.substring(++position, position + chunkLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
        case 0:
          mask = 44;
          break;
        case 1:
          mask = 24;
          break;
        case 2:
          mask = 21;
          break;
        case 3:
          mask = 116;
          break;
        case 4:
          mask = 85;
          break;
        case 5:
          mask = 78;
          break;
        default:
          mask = 86;
          break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
      }
      while (++index < chars.length);
      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < dataLength)
      {
        chunkLength = data.charAt(position);
        continue;
      }
      if (secondBlock)
        break;
      data = "";
      dataLength = data.length();
      chunkLength = 10;
      key = 120;
      secondBlock = true;
      position = -1;
    }
    strings = decoded;
    tag = SEQUENCE.TAG;
  }

  /**
   * sequence is the prebuilt encoding, and the other fields are kept only for the getters and
   * toString.
   */
  private SEQUENCE sequence;
  private SEQUENCE content;
  private TimeRange firstRange;
  private TimeRange secondRange;

  public TaggedSequence(SEQUENCE content, TimeRange firstRange, TimeRange secondRange)
  {
    int flag = Flags.getValues() == null ? 0 : 1;
    this.content = content;
    this.firstRange = firstRange;
    this.secondRange = secondRange;
    this.sequence = new SEQUENCE();
    this.sequence.addElement(content);
    // with a non-zero flag only the first range decides whether [1] is added
    TimeRange range = firstRange;
    // When Flags has no values, each range is added only if non-null, so both present gives
    // content, [0], [1]; when Flags has values, [0] is never written.
    if (flag == 0)
    {
      if (range != null)
        this.sequence.addElement(new Tag(0L), firstRange);
      range = secondRange;
    }
    if (range != null)
      this.sequence.addElement(new Tag(1L), secondRange);
  }

  @Override
  public void encode(OutputStream stream)
    throws IOException
  {
    this.sequence.encode(stream);
  }

  @Override
  public void encode(Tag implicitTag, OutputStream stream) throws IOException
  {
    // The given implicit tag replaces the outer SEQUENCE tag, and the inner elements stay
    // unchanged.
    this.sequence.encode(implicitTag, stream);
  }

  @Override
  public Tag getTag()
  {
    return tag;
  }

  public SEQUENCE getContent()
  {
    return this.content;
  }

  public TimeRange getFirstRange()
  {
    return this.firstRange;
  }

  public TimeRange getSecondRange()
  {
    return this.secondRange;
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    int flag = Flags.getValues() == null ? 0 : 1;
    builder.append(strings[2]);
    // The content is printed only when Flags has no values, although it is always part of the
    // encoding.
    if (flag == 0 && this.content != null)
    {
      builder.append(strings[1]).append(this.content).append(strings[6]);
    }
    TimeRange range = this.firstRange;
    if (flag == 0)
    {
      if (range != null)
      {
        builder.append(strings[5]).append(this.firstRange).append(strings[3]);
      }
      range = this.secondRange;
    }
    if (range != null)
      builder.append(strings[4]).append(this.secondRange);
    builder.append(strings[0]);
    return builder.toString();
  }
}
