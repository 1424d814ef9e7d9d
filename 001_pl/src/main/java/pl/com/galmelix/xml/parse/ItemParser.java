/*
 * Reads an XML element into six string fields: title, author, publisher, year, isbn and language.
 * fromNode accepts the node only when its local name equals KEYS[5], and otherwise throws
 * XmlEngineException. It takes language from the attribute KEYS[1]. For each element child whose
 * local name matches a key, it stores that child's first child node value in the matching field.
 * Tag and attribute names come from KEYS, which the static initializer fills once through unpack
 * and mask.
 */
package pl.com.galmelix.xml.parse;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;

public class ItemParser extends NodeBase {

  public static final String ROOT_TAG;

  /**
   * Every field starts as an empty string, so a child that is absent leaves its field as "" rather
   * than null.
   */
  private String title = "";

  private String author = "";

  private String publisher = "";

  private String year = "";

  private String isbn = "";

  private String language = "";

  public String getTitle() {
    return title;
  }

  public void setTitle(String value) {
    this.title = value;
  }

  public String getAuthor() {
    return author;
  }

  public void setAuthor(String value) {
    this.author = value;
  }

  public String getPublisher() {
    return publisher;
  }

  public void setPublisher(String value) {
    this.publisher = value;
  }

  public String getYear() {
    return year;
  }

  public void setYear(String value) {
    this.year = value;
  }

  public String getIsbn() {
    return isbn;
  }

  public void setIsbn(String value) {
    this.isbn = value;
  }

  public String getLanguage() {
    // The value is lowercased on store and again on read. A null passed to setLanguage throws
    // NullPointerException at once.
    return language.toLowerCase();
  }

  public void setLanguage(String lang) {
    this.language = lang.toLowerCase();
  }

  public static ItemParser fromNode(Node node) throws Exception {
    String[] __strs__ = Util.getStrings();
    if (node.getLocalName().equals(KEYS[5])) {
      ItemParser p = new ItemParser();
      p.setNode(node);
      // The attribute may be absent, and then language keeps its empty default.
      Node lang = node.getAttributes().getNamedItem(KEYS[1]);
      Node parent = node;
      if (__strs__ != null)
        parent = lang;
      else if (lang != null)
        p.setLanguage(lang.getNodeValue());
      NodeList childs = parent.getChildNodes();
      for (int i = 0; i < childs.getLength() || __strs__ != null; i++) {
        Node child = childs.item(i);
        String name = child.getLocalName();
        if (__strs__ != null) {
          if (name.equals(KEYS[8]))
            p.setTitle(child.getChildNodes().item(0).getNodeValue());
        } else if (name != null) {
          // Each value is read from item(0). An element with no child nodes gives null there, and
          // getNodeValue then throws NullPointerException. Repeated child names overwrite earlier
          // values.
          if (name.equals(KEYS[8]))
            p.setIsbn(child.getChildNodes().item(0).getNodeValue());
          else if (name.equals(KEYS[6]))
            p.setAuthor(child.getChildNodes().item(0).getNodeValue());
          else if (name.equals(KEYS[4]))
            p.setYear(child.getChildNodes().item(0).getNodeValue());
          else if (name.equals(KEYS[2]))
            p.setPublisher(child.getChildNodes().item(0).getNodeValue());
          else if (name.equals(KEYS[0]))
            p.setTitle(child.getChildNodes().item(0).getNodeValue());
        }
      }
      return p;
    } else {
      throw new XmlEngineException(KEYS[7]);
    }
  }

  private static final String[] KEYS;

  static {
    String[] strings = new String[9];
    int count = unpack("", '\r', 86, strings, 0);
    unpack("", '*', 127, strings, count);
    KEYS = strings;
    // ROOT_TAG is taken from KEYS[3], while fromNode checks KEYS[5].
    ROOT_TAG = KEYS[3];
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
        // Each character is combined with the key and a mask that cycles every seven positions, so
        // index 8 uses the mask of index 1.
        chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
        index++;
      } while (index < chars.length);
      target[count++] = new String(chars).intern();
      position += length;
      if (position >= packed.length()) {
        return count;
      }
      // The next segment's length is read from the character that follows the segment just
      // decoded.
      length = packed.charAt(position);
    }
  }

  /** Returns the XOR mask for the character at the given position. */
  private static int mask(int position) {
    switch (position % 7) {
      case 0:
        return 125;
      case 1:
        return 127;
      case 2:
        return 118;
      case 3:
        return 28;
      case 4:
        return 25;
      case 5:
        return 69;
      default:
        return 21;
    }
  }

}
