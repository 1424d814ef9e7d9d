/*
 * Parses a DOM element into a CommentNode, and encodes content with a fixed prefix through
 * BaseCipher.encodeWithPrefix. The element name, the exception message and the prefix come from a
 * string table that is decoded once when the class loads. parse throws XmlException when the local
 * name does not match. When Base64Node.isDisabled() is true, the node and index are set but the
 * header is not.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements3.BaseCipher;

public class CommentNode extends BaseCipher {

  public static final String VALUE;

  private static final String[] NAMES;

  // Decodes the element names from a packed, XOR-masked string table.
  static {
    // Three slots are used: NAMES[0] is the expected local name, NAMES[1] is passed to
    // XmlException, and NAMES[2] is the prefix, also exposed as VALUE.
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
            salt = 69;
            break;
          case 1:
            salt = 125;
            break;
          case 2:
            salt = 14;
            break;
          case 3:
            salt = 70;
            break;
          case 4:
            salt = 27;
            break;
          case 5:
            salt = 123;
            break;
          default:
            salt = 91;
            break;
        }
        // The salt cycles with k % 7 and is combined with 34. For example, at k = 0 the mask is 34
        // ^ 69 = 103.
        chars[k] = (char) (chars[k] ^ (34 ^ salt));
        k++;
      } while (k < chars.length);
      decoded[count++] = new String(chars).intern();
      // After the advance, pos points at the character that holds the next chunk's length. The
      // pos++ at the top of the loop then steps past it.
      if ((pos += chunkLength) < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      break;
    }
    NAMES = decoded;
    VALUE = NAMES[2];
  }

  @Override
  public byte[] encodeWith(String content, String key, String value) {
    return (encodeWithPrefix(content, NAMES[2], key, value));

  }

  public static CommentNode parse(Node node, int index) throws XmlException {
    // The flag is read before the name check, so it is read even when parse throws.
    final boolean disabled = Base64Node.isDisabled();
    if (node.getLocalName().equals(NAMES[0])) {
      final CommentNode commentNode = new CommentNode();
      commentNode.setNode(node);
      commentNode.setIndex(index);
      // Only the first child is read. The text stays "" when there is no child or its node value
      // is null.
      Node child = node.getChildNodes().item(0);
      String text = "";
      // In this mode the method returns before setHeader, so the header is never assigned.
      if (disabled) {
        return commentNode;
      }
      if (child != null && child.getNodeValue() != null) {
        text = DomSerializer.identity(child.getNodeValue());
      }
      commentNode.setHeader(text);
      return commentNode;
    }
    throw new XmlException(NAMES[1]);
  }

}
