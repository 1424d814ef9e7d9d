/*
 * Parses a DOM element into a TextNode, and encodes content with a fixed prefix through
 * BaseCipher.encodeWithPrefix. It follows the same steps as CommentNode, but with its own decoded
 * string table. A local name other than NAMES[0] throws XmlException with NAMES[2]. When
 * Base64Node.isDisabled() is true, only the node and index are set.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements3.BaseCipher;

public class TextNode extends BaseCipher {

  public static final String VALUE;

  private static final String[] NAMES;

  // Decodes the element names from a packed, XOR-masked string table.
  static {
    // NAMES[0] is the expected element name, NAMES[1] is the encoding prefix exposed as VALUE, and
    // NAMES[2] is the exception message.
    String[] decoded = new String[3];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '\u0017';
    int pos = -1;
    while (true) {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int k = 0;
      do {
        int salt;
        switch (k % 7) {
          case 0:
            salt = 43;
            break;
          case 1:
            salt = 78;
            break;
          case 2:
            salt = 32;
            break;
          case 3:
            salt = 4;
            break;
          case 4:
            salt = 32;
            break;
          case 5:
            salt = 104;
            break;
          default:
            salt = 27;
            break;
        }
        // The salt repeats every seven characters and is combined with 38. For example, at k = 0
        // the mask is 38 ^ 43 = 13.
        chars[k] = (char) (chars[k] ^ (38 ^ salt));
        k++;
      } while (k < chars.length);
      decoded[count++] = new String(chars).intern();
      // The character after each chunk gives the next chunk's length. Decoding ends once pos
      // passes the end of the packed string.
      if ((pos += chunkLength) < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      break;
    }
    NAMES = decoded;
    VALUE = NAMES[1];
  }

  @Override
  public byte[] encodeWith(String content, String key, String value) {
    return (encodeWithPrefix(content, NAMES[1], key, value));
  }

  public static TextNode parse(Node node, int index) throws XmlException {
    // The flag is read before the local name is compared.
    final boolean disabled = Base64Node.isDisabled();
    if (node.getLocalName().equals(NAMES[0])) {
      final TextNode textNode = new TextNode();
      textNode.setNode(node);
      textNode.setIndex(index);
      // Only the first child is read. With no child, or a null node value, the header becomes "".
      Node child = node.getChildNodes().item(0);
      String text = "";
      // The method returns early here, so setHeader is skipped in this mode.
      if (disabled) {
        return textNode;
      }
      if (child != null && child.getNodeValue() != null) {
        text = DomSerializer.identity(child.getNodeValue());
      }
      textNode.setHeader(text);
      return textNode;
    }
    throw new XmlException(NAMES[2]);
  }

}
