/*
 * Represents an XML element with three typed children, reads them from a DOM node and writes them
 * back as bytes. parse walks the node's children, matching each local name against a string table
 * built once in the static initializer, and fills leading, middle and trailing through the
 * setters. toBytes writes those same fields in fixed order between an opening and a closing line.
 * Both methods consult NodeTools.strings() and take a shorter path when it returns null.
 */
package pl.com.galmelix.xml.node;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Element with a leading child, an optional middle child and an optional
 * trailing child.
 */
public class GroupElement extends GroupBase {
  /**
   * Entry 3 of the decoded string table.
   */
  public static final String TAG;

  /**
   * Required for output: toBytes dereferences it without a null check.
   */
  private ObjectIdentifier leading = null;

  private DataObjectEncoding middle = null;

  private SectionList trailing = null;

  private static final String[] STRINGS;

  // Decodes the string table: two length-prefixed blocks, each with its own key
  static {
    // The two blocks together fill these five entries; a sixth chunk would overflow the array.
    String[] table = new String[5];
    int count = 0;
    String data = "";
    int length = data.length();
    int chunk = '\n';
    int pos = -1;
    // Each pass skips the length character at pos, decodes the next chunk characters, then reads
    // the following character as the next chunk's length; the first length comes from the initial
    // chunk value.
    while (true) {
      pos++;
      table[count++] = decode(data.substring(pos, pos + chunk), 99);
      pos += chunk;
      if (pos >= length) {
        break;
      }
      chunk = data.charAt(pos);
    }
    data = "";
    length = data.length();
    chunk = '\u0010';
    pos = -1;
    while (true) {
      pos++;
      table[count++] = decode(data.substring(pos, pos + chunk), 17);
      pos += chunk;
      if (pos >= length) {
        break;
      }
      chunk = data.charAt(pos);
    }
    STRINGS = table;
    // Assigned after STRINGS so TAG reads the finished table.
    TAG = STRINGS[3];
  }

  /**
   * Each character is XORed with key ^ mask, where mask cycles through seven fixed values by
   * position j % 7; interning lets equal results share one instance.
   */
  private static String decode(String chunk, int key) {
    char[] chars = chunk.toCharArray();
    int j = 0;
    do {
      int mask;
      switch (j % 7) {
        case 0:
          mask = 13;
          break;
        case 1:
          mask = 113;
          break;
        case 2:
          mask = 112;
          break;
        case 3:
          mask = 55;
          break;
        case 4:
          mask = 27;
          break;
        case 5:
          mask = 94;
          break;
        default:
          mask = 105;
          break;
      }
      chars[j] = (char) (chars[j] ^ (key ^ mask));
      j++;
    } while (j < chars.length);
    return new String(chars).intern();
  }

  @Override
  public DataObjectEncoding getMiddle() {
    return middle;
  }

  @Override
  public void setMiddle(DataObjectEncoding middle) {
    this.middle = middle;
  }

  @Override
  public SectionList getTrailing() {
    return trailing;
  }

  @Override
  public void setTrailing(SectionList trailing) {
    this.trailing = trailing;
  }

  @Override
  public ObjectIdentifier getLeading() {
    return leading;
  }

  @Override
  public void setLeading(ObjectIdentifier leading) {
    this.leading = leading;
  }

  public byte[] toBytes(String indent, String eol, String charset) {
    XmlWriter w = new XmlWriter(eol, charset);
    // A null result from NodeTools.strings() skips the middle node
    final String[] guard = NodeTools.strings();
    // The opening line uses entry 4 and the inherited valid flag.
    w.writePrefixed(indent + STRINGS[4], valid);
    byte[] buffer;
    // Write leading node
    buffer = leading.toBytes(indent, eol + "", charset);
    w.writeRawBytes(buffer);
    if (guard != null && middle != null) {
      // Write middle node
      buffer = middle.toBytes(indent, eol + 
        "", charset);
      w.writeRawBytes(buffer);
    }
    // Unlike the other two children, trailing is written through serialize rather than toBytes.
    if (trailing != null) {
      // Write trailing node
      buffer = trailing.serialize(indent, eol + 
        "", charset);
      w.writeRawBytes(buffer);
    }
    // The closing line uses entry 3, the same value as TAG.
    w.writeOpenTag(indent + STRINGS[3]);
    return w.getOutput();
  }

  /**
   * Parses.
   * @throws XmlException if a child element cannot be parsed
   */
  public static GroupElement parse(Node dom, int index) throws XmlException {
    final String[] guard = NodeTools.strings();
    GroupElement result = new GroupElement();
    result.setNode(dom);
    result.setIndex(index);
    NodeList children = dom.getChildNodes();
    // With a guard, each child that has a local name is tested against entries 0, 2 and 1 in turn
    // and parsed into the matching slot. A repeated name calls the setter again, so the last such
    // child wins. Children without a local name, such as text, are skipped.
    for (int i = 0; i < children.getLength(); i++) {
      String localName = children.item(i).getLocalName();
      if (guard == null || localName != null) {
        boolean matches = localName.equals(STRINGS[0]);
        if (guard != null) {
          if (matches) {
            result.setLeading(ObjectIdentifier.parse(children.item(i), index));
          }
          matches = children.item(i).getLocalName().equals(STRINGS[2]);
        }
        if (guard != null) {
          if (matches) {
            result.setMiddle(DataObjectEncoding.parse(children.item(i), index));
          }
          matches = children.item(i).getLocalName().equals(STRINGS[1]);
        }
        if (matches) {
          result.setTrailing(SectionList.parse(children.item(i), index));
        }
      }
      // With a null guard only the first child is examined.
      if (guard == null) { break; }
    }
    return result;
  }
}
