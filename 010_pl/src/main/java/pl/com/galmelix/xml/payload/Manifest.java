/*
 * Builds a manifest resource container from a DOM node and serializes it back to bytes. parse lets
 * the inherited initFromNode read the node first. Then, only while Header.getPending() returns
 * null, it scans the child elements and adds the first whose local name matches one of two table
 * entries, as either a resource or an embedded file. toBytes passes a table entry as the element
 * name to the inherited encodeElement, and the tag name and error message come from a string table
 * built once in the static initializer.
 */
package pl.com.galmelix.xml.payload;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.elements2.Resources;
import pl.com.galmelix.xml.elements2.EmbeddedFile;
import pl.com.galmelix.xml.elements2.ResourceElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlElement;

public class Manifest extends Resources {
  /**
   * Assigned at the end of the static initializer from the third table entry, so it is only valid
   * once STRINGS exists.
   */
  public static final String TAG_NAME;

  private static final String[] STRINGS;

  @Override
  public byte[] toBytes(String encoding, String writerImplementation) {
    return encodeElement(STRINGS[0], encoding, writerImplementation);
  }

  public static Manifest parse(Node asNode) throws XmlException {
    Manifest manifest = new Manifest();
    manifest.initFromNode(asNode);
    // A non-null result makes the loop condition false from the start, so no child is read; the
    // empty-children check below still runs.
    XmlElement[] pendingDrawers = Header.getPending();
    NodeList children = asNode.getChildNodes();
    for (int x = 0; x < children.getLength() && pendingDrawers == null; x++) {
      String localName;
      // Nodes without a local name, such as text nodes or nodes built without namespace support,
      // give null and are skipped.
      if ((localName =
        children.item(x).getLocalName()) != null) {
        localName = children.item(x).getLocalName();
        // reading stops at the first recognised child
        if (localName.equals(STRINGS[3])) {
          manifest.addResource(ResourceElement.parseResource(children.item(x)));
          break;
        } else if (children.item(x).getLocalName().equals(STRINGS[1])) {
          manifest.addEmbeddedFile(EmbeddedFile.fromNode(children.item(x)));
          break;
        }
      }
    }
    // The check runs after the loop, so only a node with no child nodes at all throws; a node
    // whose children match neither name returns with no resource or embedded file added.
    if (children.getLength() == 0) {
      throw new XmlException(
        STRINGS[4]);
    }
    return manifest;
  }

  static {
    // decodes the string table from two packed parts
    String[] decoded = new String[5];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int partLength = 14;
    int key = 17;
    boolean lastPart = false;
    int position = -1;
    while (true) {
      position++;
      // Each part is the partLength characters after position; the character just past a part
      // holds the next part's length, and the increment at the loop top steps over it.
      char[] chars = packed.substring(position, position + partLength).toCharArray();
      int index = 0;
      do {
        int mask;
        // The mask repeats every 7 characters and is XORed with key, giving key ^ mask per
        // character; for example, index 8 gives 8 % 7 = 1, mask 82, and with key 17 a value of 17
        // ^ 82 = 67.
        switch (index % 7) {
          case 0:
            mask = 55;
            break;
          case 1:
            mask = 82;
            break;
          case 2:
            mask = 110;
            break;
          case 3:
            mask = 105;
            break;
          case 4:
            mask = 51;
            break;
          case 5:
            mask = 87;
            break;
          default:
            mask = 102;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      position += partLength;
      if (position < packedLength) {
        partLength = packed.charAt(position);
        continue;
      }
      // When the first part's characters run out, the second part is set up with its own starting
      // length and key, and lastPart makes the loop stop once that part is used up too.
      if (lastPart) {
        break;
      }
      packed = "";
      packedLength = packed.length();
      partLength = 3;
      key = 1;
      position = -1;
      lastPart = true;
    }
    STRINGS = decoded;
    TAG_NAME = STRINGS[2];
  }
}
