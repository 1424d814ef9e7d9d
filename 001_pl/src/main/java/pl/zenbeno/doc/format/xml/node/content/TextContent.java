/*
 * Wraps one XML element holding a kind attribute and a single text value. The element's names and
 * accepted values come from a string table that is built at class load, using the same two-block
 * XOR scheme as NoteContent with different lengths, keys and masks. The three document factories
 * differ only in the kind value they write. fromElement checks that an existing element's kind is
 * one of three accepted values and throws XMLSecurityException otherwise. The is* queries compare
 * attributes against table entries.
 */
package pl.zenbeno.doc.format.xml.node.content;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.transforms.TransformParam;
import org.apache.xml.security.utils.ElementProxy;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;


public class TextContent extends ElementProxy implements TransformParam {

  public static final String TYPE_NAME;
  public static final String KIND_NAME;

  private static final String decoded[];

  static {
    String[] strings = new String[14];
    int count = 0;
    String encoded = "";
    int length = encoded.length();
    char partLength = 5;
    int key = 22;
    boolean lastBlock = false;
    int position = -1;
    while (true) {
      position++;
      char[] chars = encoded.substring(position, position + partLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 39;
            break;
          case 1:
            mask = 77;
            break;
          case 2:
            mask = 25;
            break;
          case 3:
            mask = 67;
            break;
          case 4:
            mask = 91;
            break;
          case 5:
            mask = 53;
            break;
          default:
            mask = 120;
            break;
        }
        // For example, index 3 uses mask 67, and with key 22 each character is XORed with 22 ^ 67
        // = 85.
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      strings[count++] = new String(chars).intern();
      if ((position += partLength) < length) {
        // each following part starts with its own length
        partLength = encoded.charAt(position);
        continue;
      }
      if (lastBlock) {
        break;
      }
      // the second block has its own first part length and key
      lastBlock = true;
      encoded = "";
      length = encoded.length();
      partLength = 9;
      key = 62;
      position = -1;
    }

    decoded = strings;
    KIND_NAME = decoded[8];
    TYPE_NAME = decoded[11];
  }

  private TextContent() {}

  private TextContent(Document document, String value, String kind) {
    super(document);

    setLocalAttribute(decoded[4], kind);

    // Text longer than two characters that does not start with whitespace is put on its own line.
    if(value.length() > 2 && !Character.isWhitespace(value.charAt(0))) {
      addReturnToSelf();
      appendSelf(createText(value));
      addReturnToSelf();
    } else {
      appendSelf(createText(value));
    }
  }

  private TextContent(Element element, String namespace) throws XMLSecurityException {
    super(element, namespace);

    // Any value other than the three accepted ones, including an empty one, throws, and the
    // message arguments are the attribute name, the actual value and table entry 7.
    String kind = getLocalAttribute(decoded[4]);
    if(!kind.equals(decoded[12]))
      if(!kind.equals(decoded[5]))
        if(!kind.equals(decoded[6]))
          throw new XMLSecurityException(decoded[13], new Object[] {decoded[4], kind, decoded[7]});
  }

  public static TextContent fromDocument(Document doc, String value) {
    return new TextContent(doc, value, decoded[1]);
  }

  public static TextContent fromRequiredDocument(Document doc, String value) {
    return new TextContent(doc, value, decoded[5]);
  }

  public static TextContent fromOptionalDocument(Document doc, String value) {
    return new TextContent(doc, value, decoded[0]);
  }

  public static TextContent fromElement(Element element, String namespace) throws XMLSecurityException {
    return new TextContent(element, namespace);
  }

  public boolean isSingleLine() {
    return getLocalAttribute(decoded[4]).equals(decoded[1]);
  }

  public boolean isMultiLine() {
    return getLocalAttribute(decoded[2]).equals(decoded[3]);
  }

  public boolean isCompact() {
    return getLocalAttribute(decoded[4]).equals(decoded[0]);
  }

  public String getValue() {
    return getTextFromTextChild();
  }

  /**
   * Returns the first direct text child; when the constructor added a line break before the value,
   * that node is the line break rather than the value text.
   */
  public Node getTextNode() {
    for(Node node = getElement().getFirstChild(); node != null; node = node.getNextSibling())
      if(node.getNodeType() == Node.TEXT_NODE)
        return node;
    return null;
  }

  @Override
  public final String getBaseLocalName() {
    // The base class uses this name, together with getBaseNamespace, when creating the element.
    return decoded[9];
  }

  @Override
  public final String getBaseNamespace() { return decoded[10]; }
}
