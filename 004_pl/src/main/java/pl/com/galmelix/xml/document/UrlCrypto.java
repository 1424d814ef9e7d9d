/*
 * Writes the byte output for one transform entry through an XmlWriter. The two-argument build
 * writes a prefixed element named by names[0] and then, when no default key is set, a value
 * attribute, a blank line and an opening tag. The three-argument build writes an indented element
 * named by names[1] and then, again only without a default key, a value attribute and a close
 * line. The element and attribute names come from a table that a static initializer fills once by
 * XOR over stored text.
 */
package pl.com.galmelix.xml.document;

import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Defaults;

public class UrlCrypto extends XmlCrypto
{
  /**
   * When TransformBase reports a default key, only the prefixed element name is written and the
   * attribute and tag steps are skipped.
   */
  @Override
  public byte[] build(String propName, String encoding)
  {
    String defaultKey = TransformBase.getDefaultKey();
    XmlWriter xw = new XmlWriter(propName, encoding);
    xw.writeIndented(Defaults.getPrefix() + names[0]);
    if (defaultKey == null)
    {
      if (value != null)
        xw.writeAttribute(names[3], value);
      xw.writeBlankLine(active);
      xw.writeOpenTag(Defaults.getPrefix() + names[0]);
    }
    return xw.getOutput();
  }

  /**
   * Works like the two-argument build, but the prefix is the caller's indent instead of the
   * Defaults prefix, and the attribute name is names[2] instead of names[3].
   */
  @Override
  public byte[] build(String indent, String propName,
      String encoding)
  {
    XmlWriter xw = new XmlWriter(propName, encoding);
    String defaultKey = TransformBase.getDefaultKey();
    xw.writeIndented(indent + names[1]);
    if (defaultKey == null)
    {
      if (value != null)
        xw.writeAttribute(names[2], value);
      xw.writeCloseLine();
    }
    return xw.getOutput();
  }

  private static final String[] names;
  /**
   * The first segment is 9 characters long (the tab character). The length of each later segment
   * is read from the character after the previous one. Each character is XORed with h and a mask
   * that cycles through seven values by position.
   */
  static
  {
    String origin = "", text[] = new String[4];
    int length = 0, step = '\t', h = 89, i = -1;
    boolean last = false;
    while (true)
    {
      i++;
      char[] chars = origin.substring(i, i + step).toCharArray();
      int j = 0;
      do
      {
        int mask;
        switch (j % 7)
        {
        case 0:
          mask = 41;
          break;
        case 1:
          mask = 14;
          break;
        case 2:
          mask = 105;
          break;
        case 3:
          mask = 44;
          break;
        case 4:
          mask = 41;
          break;
        case 5:
          mask = 100;
          break;
        default:
          mask = 122;
          break;
        }
        chars[j] = (char) (chars[j] ^ (h ^ mask));
        j++;
      }
      while (j < chars.length);
      text[length++] = new String(chars).intern();
      i += step;
      if (i < origin.length())
      {
        step = origin.charAt(i);
        continue;
      }
      // After the first block is used up, one second block with h 125 is read, and then the loop
      // ends, with the strings stored in order.
      if (last)
        break;
      // the second block of strings uses another key
      last = true;
      origin = "";
      step = '\t';
      h = 125;
      i = -1;
    }
    names = text;
  }
}
