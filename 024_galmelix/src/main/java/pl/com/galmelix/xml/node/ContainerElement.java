package pl.com.galmelix.xml.node;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Element with a header child and an optional children child.
 */
public class ContainerElement extends XmlNodeBase {

  /**
   * Entry 2 of the decoded string table.
   */
  public static final String GROUP_TAG;

  private ValueElement children = null;

  private ResourceElement header = null;

  private static final String[] STRINGS;

  // Decodes the string table: two length-prefixed blocks, each with its own key
  static {
    String[] table = new String[4];
    int count = 0;
    String data = "";
    int length = data.length();
    int chunk = '\u000e';
    int pos = -1;
    while (true) {
      pos++;
      table[count++] = decode(data.substring(pos, pos + chunk), 43);
      pos += chunk;
      if (pos >= length) {
        break;
      }
      chunk = data.charAt(pos);
    }
    data = "";
    length = data.length();
    chunk = '\u0007';
    pos = -1;
    while (true) {
      pos++;
      table[count++] = decode(data.substring(pos, pos + chunk), 5);
      pos += chunk;
      if (pos >= length) {
        break;
      }
      chunk = data.charAt(pos);
    }
    STRINGS = table;
    GROUP_TAG = STRINGS[2];
  }

  private static String decode(String chunk, int key) {
    char[] chars = chunk.toCharArray();
    int j = 0;
    do {
      int mask;
      switch (j % 7) {
        case 0:
          mask = 68;
          break;
        case 1:
          mask = 26;
          break;
        case 2:
          mask = 60;
          break;
        case 3:
          mask = 6;
          break;
        case 4:
          mask = 3;
          break;
        case 5:
          mask = 33;
          break;
        default:
          mask = 75;
          break;
      }
      chars[j] = (char) (chars[j] ^ (key ^ mask));
      j++;
    } while (j < chars.length);
    return new String(chars).intern();
  }

  /**
   * Gets header.
   */
  public ResourceElement getHeader() {
    return header;
  }

  /**
   * Sets header.
   * @param header The new header.
   */
  public void setHeader(ResourceElement header) {
    this.header = header;
  }

  /**
   * Gets children.
   */
  public ValueElement getChildren() {
    return children;
  }

  /**
   * Sets children.
   * @param children The new children, using {@code null} instead ignores this
   *  property.
   */
  public void setChildren(ValueElement children) {
    this.children = children;
  }

  public byte[] toBytes(String indent, String eol, String charset) {
    // A null result from NodeTools.strings() stops output after the header
    final String[] guard = NodeTools.strings();
    XmlWriter w = new XmlWriter(eol, charset);
    byte[] buf;
    w.writePrefixed(indent + STRINGS[3], valid);
    // Write header node
    buf = header.toBytes(indent, eol + "", charset);
    w.writeRawBytes(buf);
    if (guard != null) {
      // Write children node
      if (children != null) {
        buf = children.toBytes(indent, eol + "", charset);
        w.writeRawBytes(buf);
      }
      w.writeOpenTag(indent + STRINGS[2]);
    }
    return w.getOutput();
  }

  /**
   * @throws XmlException if a child element cannot be parsed
   */
  public static ContainerElement parse(Node node, int idx) throws XmlException {
    final String[] guard = NodeTools.strings();
    ContainerElement result = new ContainerElement();
    result.setNode(node);
    result.setIndex(idx);
    NodeList children = node.getChildNodes();
    int pos = 0;
    while (pos < children.getLength()) {
      String localName = children.item(pos).getLocalName();
      if (guard == null || localName != null) {
        boolean matches = localName.equals(STRINGS[1]);
        if (guard != null) {
          if (matches) {
            result.setChildren(ValueElement.parse(children.item(pos), idx));
          }
          matches = children.item(pos).getLocalName().equals(STRINGS[0]);
        }
        if (matches) {
          result.setHeader(ResourceElement.parse(children.item(pos), idx));
        }
      }
      pos++;
      if (guard == null) { break; }
    }
    return result;
  }
}
