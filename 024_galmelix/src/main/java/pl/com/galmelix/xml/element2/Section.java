/*
 * Builds a Section from a DOM element whose local name matches NAMES[1]. Matching children are
 * passed, with the same index, to InfoBlock.parse or BodyBlock.parse, and the results are stored
 * in info and body. Base64Node.getEnabled() picks the mode. When it is false, only the first child
 * is examined, and one named NAMES[0] becomes the body instead of the info. Element names come
 * from two packed tables decoded into one array at class load. SECTION_TAG exposes NAMES[4].
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Section extends XmlNodeBase {

  public static final String SECTION_TAG;
  protected InfoBlock info;
  protected BodyBlock body;

  private static final String[] NAMES;

  // Decodes the element names from two packed, XOR-masked string tables.
  static {
    // The first table is decoded and then the second, appending at count, so the five slots hold
    // both tables' entries in order.
    String[] decoded = new String[5];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '\u0011';
    int pos = -1;
    int mask = 120;
    boolean lastTable = false;
    while (true) {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int k = 0;
      do {
        int salt;
        switch (k % 7) {
          case 0:
            salt = 3;
            break;
          case 1:
            salt = 14;
            break;
          case 2:
            salt = 54;
            break;
          case 3:
            salt = 124;
            break;
          case 4:
            salt = 43;
            break;
          case 5:
            salt = 18;
            break;
          default:
            salt = 50;
            break;
        }
        // The mask is 120 for the first table and 72 for the second. At k = 0 these give 120 ^ 3 =
        // 123 and 72 ^ 3 = 75.
        chars[k] = (char) (chars[k] ^ (mask ^ salt));
        k++;
      } while (k < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((pos += chunkLength) < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      // Reaching here the first time switches to the second table. The second time, the loop ends.
      if (lastTable) {
        break;
      }
      packed = "";
      packedLength = packed.length();
      chunkLength = '#';
      pos = -1;
      mask = 72;
      lastTable = true;
    }
    NAMES = decoded;
    SECTION_TAG = NAMES[4];
  }

  public static Section parse(Node node, int index) throws XmlException {
    final boolean enabled = Base64Node.getEnabled();
    if (node.getLocalName().equals(NAMES[1])) {
      Section section = new Section();
      section.setNode(node);
      section.setIndex(index);
      NodeList children = node.getChildNodes();
      int position = 0;
      while (position < children.getLength()) {
        String localName = children.item(position).getLocalName();
        if (!enabled) {
          // Only the first child is looked at in this mode
          if (localName.equals(NAMES[0])) {
            section.setBody(BodyBlock.parse(children.item(position), index));
          }
          break;
        }
        // Nodes with a null local name, such as whitespace text, are passed over.
        if (localName != null) {
          // Repeated children overwrite the earlier value, so the last match wins.
          if (localName.equals(NAMES[0])) {
            section.setInfo(InfoBlock.parse(children.item(position), index));
          } else if (localName.equals(NAMES[2])) {
            section.setBody(BodyBlock.parse(children.item(position), index));
          }
        }
        position++;
      }
      // info or body remain null when no matching child exists.
      return section;
    }
    // A wrong root name throws XmlException with NAMES[3].
    throw new XmlException(NAMES[3]);
  }

  public InfoBlock getInfo() {
    return info;
  }

  public void setInfo(InfoBlock info) {
    this.info = info;
  }

  public BodyBlock getBody() {
    return body;
  }

  public void setBody(BodyBlock body) {
    this.body = body;
  }
}
