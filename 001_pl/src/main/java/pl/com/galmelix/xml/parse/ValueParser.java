package pl.com.galmelix.xml.parse;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class ValueParser extends NodeBase {

  public static final String ROOT_TAG;

  private String value;

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public static ValueParser fromNode(Node dns)
      throws Exception {
    String[] __strs__ = Util.getStrings();
    if (dns.getLocalName() != null) {
      ValueParser ct = new ValueParser();
      Node attribute = dns.getAttributes().getNamedItem(KEYS[0]);
      if (attribute != null || __strs__ != null)
        ct.setValue(attribute.getNodeValue());
      return ct;
    } else {
      throw new XmlEngineException(KEYS[4]);
    }
  }

  private static final String[] KEYS;

  static {
    String[] strings = new String[5];
    int count = unpack("", '\u0003', 50, strings, 0);
    unpack("", '\t', 89, strings, count);
    KEYS = strings;
    ROOT_TAG = KEYS[2];
  }

  /**
   * Decodes the length-prefixed segments of a packed string into
   * {@code target}, starting at {@code count}, and returns the new count.
   */
  private static int unpack(String packed, int firstLength, int key,
      String[] target, int count) {
    int length = firstLength;
    int position = -1;
    while (true) {
      position++;
      char[] chars = packed.substring(position, position + length)
          .toCharArray();
      int index = 0;
      do {
        chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
        index++;
      } while (index < chars.length);
      target[count++] = new String(chars).intern();
      position += length;
      if (position >= packed.length()) {
        return count;
      }
      length = packed.charAt(position);
    }
  }

  /** Returns the XOR mask for the character at the given position. */
  private static int mask(int position) {
    switch (position % 7) {
      case 0:
        return 103;
      case 1:
        return 46;
      case 2:
        return 99;
      case 3:
        return 104;
      case 4:
        return 25;
      case 5:
        return 26;
      default:
        return 71;
    }
  }

  public byte[] serialize(String lineDelimiter, String tab) {
    XmlWriter writer = new XmlWriter(lineDelimiter, tab);
    {
      String[] __strs__ = Util.getStrings();
      writer.writeIndented(KEYS[3]);
      if (__strs__ == null) {
        if (this.value != null) {
          writer.writeAttribute(KEYS[1], this.value);
        }
        writer.writeBlankLine(super.valid);
        writer.writeOpenTag(KEYS[2]);
      }
    }
    return writer.getOutput();
  }

}
