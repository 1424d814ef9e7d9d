package pl.com.galmelix.xml.node;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Element with an optional uri attribute, a content child and an extras child.
 */
public class ResourceElement extends XmlNodeBase {

  /**
   * Entry 3 of the decoded string table.
   */
  public static final String ELEMENT_TAG;

  private URI uri = null;

  private Container3 content = null;

  private Body extras = null;

  private static final String[] STRINGS;

  // Decodes the string table: two length-prefixed blocks, each with its own key
  static {
    String[] table = new String[6];
    int count = 0;
    String data = "";
    int length = data.length();
    int chunk = '\n';
    int pos = -1;
    while (true) {
      pos++;
      table[count++] = decode(data.substring(pos, pos + chunk), 50);
      pos += chunk;
      if (pos >= length) {
        break;
      }
      chunk = data.charAt(pos);
    }
    data = "";
    length = data.length();
    chunk = '\u000b';
    pos = -1;
    while (true) {
      pos++;
      table[count++] = decode(data.substring(pos, pos + chunk), 98);
      pos += chunk;
      if (pos >= length) {
        break;
      }
      chunk = data.charAt(pos);
    }
    STRINGS = table;
    ELEMENT_TAG = STRINGS[3];
  }

  private static String decode(String chunk, int key) {
    char[] chars = chunk.toCharArray();
    int j = 0;
    do {
      int mask;
      switch (j % 7) {
        case 0:
          mask = 119;
          break;
        case 1:
          mask = 60;
          break;
        case 2:
          mask = 61;
          break;
        case 3:
          mask = 125;
          break;
        case 4:
          mask = 121;
          break;
        case 5:
          mask = 35;
          break;
        default:
          mask = 124;
          break;
      }
      chars[j] = (char) (chars[j] ^ (key ^ mask));
      j++;
    } while (j < chars.length);
    return new String(chars).intern();
  }

  /**
   * Gets uri.
   */
  public URI getUri() {
    return uri;
  }

  /**
   * Sets uri.
   * @param uri The new uri, using {@code null} instead ignores this
   *  property.
   */
  public void setUri(URI uri) {
    this.uri = uri;
  }

  /**
   * Gets extras.
   */
  public Body getExtras() {
    return extras;
  }

  /**
   * Sets extras.
   * @param extras The new extras.
   */
  public void setExtras(Body extras) {
    this.extras = extras;
  }

  /**
   * Gets content.
   */
  public Container3 getContent() {
    return content;
  }

  /**
   * Sets content.
   * @param content The new content.
   */
  public void setContent(Container3 content) {
    this.content = content;
  }

  public byte[] toBytes(String indent, String eol, String charset) {
    XmlWriter w = new XmlWriter(eol, charset);
    // A null result from NodeTools.strings() leaves only the opening text written
    final String[] guard = NodeTools.strings();
    w.writeIndented(indent + STRINGS[1]);
    if (guard != null) {
      if (uri != null) {
        w.writeAttribute(STRINGS[2], uri.toASCIIString());
      }
      w.writeBlankLine(valid);
      byte[] buf;
      // Write content node
      buf = content.serialize(indent, eol + "", charset);
      w.writeRawBytes(buf);
      // Write extras node
      buf = extras.toBytes(indent, eol + "", charset);
      w.writeRawBytes(buf);
      w.writeOpenTag(indent + STRINGS[3]);
    }
    return w.getOutput();
  }

  /**
   * @throws XmlException if the uri attribute is not a valid URI
   */
  public static ResourceElement parse(Node node, int idx) throws XmlException {
    ResourceElement result = new ResourceElement();
    result.setNode(node);
    final String[] guard = NodeTools.strings();
    result.setIndex(idx);
    NamedNodeMap attributes = node.getAttributes();
    Node a = attributes.getNamedItem(STRINGS[5]);
    Node n;
    if (guard == null) {
      // Without the guard the children are read from the attribute node
      n = a;
    } else {
      if (a != null) {
        try {
          result.setUri(new URI(attributes.getNamedItem(STRINGS[5]).getNodeValue()));
        } catch (URISyntaxException e) {
          throw new XmlException(e.getMessage(), e);
        }
      }
      n = node;
    }
    NodeList children = n.getChildNodes();
    int pos = 0;
    while (pos < children.getLength()) {
      String localName = children.item(pos).getLocalName();
      if (guard == null || localName != null) {
        boolean matches = localName.equals(STRINGS[4]);
        if (guard != null) {
          if (matches) {
            result.setContent(Container3.parse(children.item(pos), idx));
          }
          matches = children.item(pos).getLocalName().equals(STRINGS[0]);
        }
        if (matches) {
          result.setExtras(Body.parse(children.item(pos), idx));
        }
      }
      pos++;
      if (guard == null) { break; }
    }
    return result;
  }
}
