/*
 * GMTTime holds one string value, kept in TransformBase, which decode reads from a DOM element and
 * encodeXML writes back under typeName. decode accepts only an element whose local name equals
 * lookupNames[2] and throws XmlException with lookupNames[0] for any other. The static initializer
 * fills the three-entry lookupNames table when the class is initialized.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class GMTTime extends TransformBase {

  public static final String typeName;

  private static final String[] lookupNames;

  public GMTTime() {
    super();
  }

  /**
   * encodeXML
   *
   * @param tabs String
   * @param enc String
   * @return byte[]
   */
  public byte[] encodeXML(String tabs, String enc) {
    // Uses typeName, set to lookupNames[1] by the static block, so the written name need not be
    // the one decode checks.
    return build(typeName, tabs, enc);
  }

  /**
   * decode
   *
   * @param node Node
   * @return GMTTime
   * @throws XmlException
   */
  public static GMTTime decode(Node node) throws XmlException {
    // Read once at the start; when DataObject reports disabled, the element text is ignored.
    boolean b = DataObject.isDisabled();
    String nodeName = node.getLocalName();
    if (nodeName.equals(lookupNames[2])) {
      GMTTime result = new GMTTime();
      result.setNode(node);
      NodeList children = node.getChildNodes();
      Node textNode = children.item(0);
      // An element with no children, or a disabled DataObject, gives an empty-string value rather
      // than leaving the value unset.
      if (!b && (textNode != null)) {
        result.setValue(XmlSerializer.passThrough(textNode.getNodeValue()));
      }
      else {
        result.setValue("");
      }
      return result;
    }
    else {
      throw new XmlException(lookupNames[0]);
    }
  }

  // Builds the lookup table from the encoded segment.
  static {
    // Single pass: each segment is preceded by its length char, decoded with key 90 XORed with a
    // mask that cycles over seven positions, and stored in order.
    String[] names = new String[3];
    int nameCount = 0;
    String encoded = "";
    int encodedLength = "".length();
    char step = '$';
    int offset = -1;

    while (true) {
      offset++;
      String segment = encoded.substring(offset, offset + step);
      char[] decoded = segment.toCharArray();
      int key = 90;
      int pos = 0;
      do {
        int mask;
        switch (pos % 7) {
          case 0:
            mask = 0x3a;
            break;
          case 1:
            mask = 0x08;
            break;
          case 2:
            mask = 0x77;
            break;
          case 3:
            mask = 0x5f;
            break;
          case 4:
            mask = 0x44;
            break;
          case 5:
            mask = 0x42;
            break;
          default:
            mask = 0x48;
            break;
        }
        decoded[pos] = (char) (decoded[pos] ^ (key ^ mask));
        pos++;
      } while (pos < decoded.length);
      names[nameCount++] = new String(decoded).intern();

      // Moving offset past the segment lands on the next length char; reaching encodedLength ends
      // the table.
      if ((offset += step) < encodedLength) {
        step = encoded.charAt(offset);
        continue;
      }
      break;
    }

    lookupNames = names;
    typeName = lookupNames[1];
  }

} // class
