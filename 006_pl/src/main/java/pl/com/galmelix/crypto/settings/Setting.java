/*
 * Keeps an integer state and an optional CertSettings source and renders them to bytes in protect,
 * where the state picks which two tagNames entries are written after the element name. setSource
 * also sets the state to MODE_THIRD, whose branch writes the source's own XML bytes instead.
 */
package pl.com.galmelix.crypto.settings;

import pl.com.galmelix.xml.XmlWriter;

public abstract class Setting
{
  public Setting()
  {
    this.source = null;
    // 0xffffffff is -1 and matches no MODE constant, so protect skips every branch until a state
    // is set.
    this.state = 0xffffffff;
  }

  public void setSource(CertSettings source)
  {
    this.source = source;
    this.state = 3;
  }
  
  public int getState()
  {
    return this.state;
  }

  public void setState(int value)
  {
    this.state = value;
  }
  
  public byte[] protect(String elementName, String line)
    throws Exception
  {
    XmlWriter writer = new XmlWriter("", line);

    writer.writeIndented(elementName);

    writer.writeBlankLine(true);
    
    if (getState() == MODE_NONE)
    {
      writer.writePrefixed(tagNames[3], false);
      writer.writeOpenTag(tagNames[5]);
    }
    else if (getState() == MODE_FIRST)
    {
      writer.writePrefixed(tagNames[2], false);
      writer.writeOpenTag(tagNames[0]);
    }
    else if (getState() == MODE_SECOND)
    {
      writer.writePrefixed(tagNames[4], false);
      writer.writeOpenTag(tagNames[7]);
    }
    else if (getState() == MODE_FOURTH)
    {
      writer.writePrefixed(tagNames[6], false);
      writer.writeOpenTag(tagNames[1]);
    }
    else if (getState() == MODE_THIRD)
      writer.writeRawBytes(this.source.toXmlBytes(line));

    writer.writeOpenTag(elementName);

    return writer.getOutput();
  }

  public CertSettings getSource() {
    return this.source;
  }

  private static final int[] KEY = { 34, 66, 64, 16, 109, 43, 45 };

  /**
   * Static fields initialize in textual order, so KEY above is already set when unpackTagNames
   * runs.
   */
  private static final String[] tagNames = unpackTagNames();

  public static final int MODE_NONE = 0;
  public static final int MODE_FIRST = 1;
  public static final int MODE_SECOND = 2;
  public static final int MODE_THIRD = 3;
  public static final int MODE_FOURTH = 4;
  private CertSettings source;
  private int state;

  private static String[] unpackTagNames()
  {
    String[] names = new String[8];
    // The first call fills slots from 0 and returns the next free index, where the second call
    // continues.
    int count = unpack("", '\u0017', 27, names, 0);
    unpack("", '\u001e', 52, names, count);
    return names;
  }

  // Splits a packed string into length-prefixed chunks and decodes each one
  private static int unpack(String packed, char firstLength, int seed, String[] out, int index)
  {
    int length = packed.length();
    int chunk = firstLength;
    int pos = -1;
    // Example: firstLength 2 on "ab", a char of value 1, then "c" yields "ab", reads length 1 at
    // index 2, yields "c" and stops at position 4.
    while (true)
    {
      pos++;
      out[index++] = decode(packed.substring(pos, pos + chunk), seed);
      pos += chunk;
      if (pos >= length)
        return index;
      chunk = packed.charAt(pos);
    }
  }

  private static String decode(String encoded, int seed)
  {
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++)
      chars[index] = (char) (chars[index] ^ (seed ^ KEY[index % 7]));
    return new String(chars).intern();
  }
}
