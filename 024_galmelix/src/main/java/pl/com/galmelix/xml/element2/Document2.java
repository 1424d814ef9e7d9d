/*
 * Builds a Document2 from a DOM element whose local name matches NAMES[2]. It walks the element's
 * children and passes matching ones, with the same index, to Section.parse or
 * ContainerElement.parse, storing the results in section and index3. Base64Node.getEnabled() picks
 * the mode. When it is false, only the first child is examined, and a child named NAMES[1] is
 * parsed as a ContainerElement rather than a Section. Names come from two packed tables decoded
 * into one array at class load.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Document2 extends XmlNodeBase {

  public static final String DOCUMENT_TAG;
  protected Section section;
  protected ContainerElement index3;

  private static final String[] NAMES;

  // Decodes the element names from two packed, XOR-masked string tables.
  static {
    // Both tables write into this one array, and count carries over from the first to the second.
    // Their combined entries fill the five slots.
    String[] decoded = new String[5];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '\b';
    int pos = -1;
    int mask = 53;
    boolean lastTable = false;
    while (true) {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int k = 0;
      do {
        int salt;
        switch (k % 7) {
          case 0:
            salt = 44;
            break;
          case 1:
            salt = 86;
            break;
          case 2:
            salt = 6;
            break;
          case 3:
            salt = 37;
            break;
          case 4:
            salt = 105;
            break;
          case 5:
            salt = 70;
            break;
          default:
            salt = 126;
            break;
        }
        // The mask is 53 for the first table and 27 for the second. At k = 0 these give 53 ^ 44 =
        // 25 and 27 ^ 44 = 55.
        chars[k] = (char) (chars[k] ^ (mask ^ salt));
        k++;
      } while (k < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((pos += chunkLength) < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      // The first time the first table runs out, its state is reset to read the second table. The
      // second run breaks here.
      if (lastTable) {
        break;
      }
      packed = "";
      packedLength = packed.length();
      chunkLength = '%';
      pos = -1;
      mask = 27;
      lastTable = true;
    }
    NAMES = decoded;
    DOCUMENT_TAG = NAMES[0];
  }

  public static Document2 parse(Node node, int index) throws XmlException {
    final boolean enabled = Base64Node.getEnabled();
    if (node.getLocalName().equals(NAMES[2])) {
      Document2 document = new Document2();
      document.setNode(node);
      document.setIndex(index);
      NodeList children = node.getChildNodes();
      int position = 0;
      while (position < children.getLength()) {
        String localName = children.item(position).getLocalName();
        if (!enabled) {
          // Only the first child is looked at in this mode
          if (localName.equals(NAMES[1])) {
            document.setIndex3(ContainerElement.parse(children.item(position), index));
          }
          break;
        }
        // Children without a local name, such as text nodes, are skipped.
        if (localName != null) {
          // A later child with the same name replaces the earlier result, because the setters
          // overwrite the field.
          if (localName.equals(NAMES[1])) {
            document.setSection(Section.parse(children.item(position), index));
          } else if (localName.equals(NAMES[4])) {
            document.setIndex3(ContainerElement.parse(children.item(position), index));
          }
        }
        position++;
      }
      // A field stays null when no child with its name is found.
      return document;
    }
    // The message passed here is the table entry NAMES[3].
    throw new XmlException(NAMES[3]);
  }

  public Section getSection() {
    return (section);
  }

  public void setSection(Section i) {
    section = (i);
  }

  public ContainerElement getIndex3() {
    return (index3);
  }

  public void setIndex3(ContainerElement r) {
    index3 = (r);
  }
}
