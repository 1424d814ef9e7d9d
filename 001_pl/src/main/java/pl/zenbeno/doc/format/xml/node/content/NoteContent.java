/*
 * Wraps one XML element through the XML Security ElementProxy base. The element carries an
 * enabled/disabled flag attribute and up to three optional text child elements. A static
 * initializer builds a table of strings once at class load, and every tag name, attribute name,
 * attribute value, namespace and local name used here is read from that table by fixed index.
 * fromDocument builds and fills a new element, while fromElement wraps an existing one. The
 * getters then read child text or child nodes back from the wrapped element, searching in the base
 * namespace.
 */
package pl.zenbeno.doc.format.xml.node.content;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.transforms.TransformParam;
import org.apache.xml.security.utils.ElementProxy;
import org.apache.xml.security.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;


public class NoteContent extends ElementProxy implements TransformParam  {

  public static final String TEXT_TAG;
  public static final String LINK_TAG;
  public static final String NOTE_TAG;
  public static final boolean ENABLED = true;
  public static final boolean DISABLED = false;

  /**
   * Filled once by the static block in the order the parts are read, so each index used below
   * always names the same string.
   */
  private static final String decoded[];

  static {
    String[] strings = new String[15];
    int count = 0;
    String encoded = "";
    int length = encoded.length();
    char partLength = 16;
    int key = 8;
    boolean lastBlock = false;
    int position = -1;
    // Each pass takes one part of partLength characters, XORs every character with key ^ mask,
    // interns the result and stores it in the next slot. The character just after a part holds the
    // length of the following part. When the first block runs out, the second block is read with
    // its own starting length and key, and the loop then stops.
    while (true) {
      // Starting from -1, the first part begins at 0; later passes step over the length character.
      position++;
      char[] chars = encoded.substring(position, position + partLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 17;
            break;
          case 1:
            mask = 46;
            break;
          case 2:
            mask = 34;
            break;
          case 3:
            mask = 29;
            break;
          case 4:
            mask = 113;
            break;
          case 5:
            mask = 120;
            break;
          default:
            mask = 122;
            break;
        }
        // The mask cycles through seven values by index mod 7; for example, index 8 gives 8 % 7 =
        // 1, so mask 46, and with key 8 each character is XORed with 8 ^ 46 = 38.
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      // Slots are filled in reading order across both blocks, so the array of 15 must be large
      // enough for every part of both.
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
      partLength = 18;
      key = 77;
      position = -1;
    }

    decoded = strings;
    NOTE_TAG = decoded[11];
    TEXT_TAG = decoded[5];
    LINK_TAG = decoded[6];
  }

  private NoteContent() {}

  private NoteContent(Document doc, boolean enabled, String title, String description, String subtitle) {
    super(doc);

    if(enabled)
      setLocalAttribute(decoded[11], decoded[8]);
    else
      setLocalAttribute(decoded[11], decoded[9]);

    // Null or blank values add no child, so an empty element never appears for an unset field.
    if(title != null && title.trim().length() > 0) {
      Element t = ElementProxy.createElementForFamily(doc, getBaseNamespace(), decoded[1]);
      t.appendChild(createText(withNewlines(title)));
      // A line break goes before each child, and the final call after the last child puts the
      // closing tag on its own line.
      addReturnToSelf();
      appendSelf((Node) t);
    }

    if(description != null && description.trim().length() > 0) {
      Element t = ElementProxy.createElementForFamily(doc, getBaseNamespace(), decoded[0]);
      t.appendChild(createText(withNewlines(description)));
      addReturnToSelf();
      appendSelf((Node) t);
    }

    if(subtitle != null && subtitle.trim().length() > 0) {
      Element t = ElementProxy.createElementForFamily(doc, getBaseNamespace(), decoded[12]);
      t.appendChild(createText(withNewlines(subtitle)));
      addReturnToSelf();
      appendSelf((Node) t);
    }

    addReturnToSelf();
  }

  // Puts text longer than two characters that does not start with whitespace on its own line
  static String withNewlines(String text) {
    // Worked cases: "ab" stays "ab", " abc" stays unchanged, and "abc" becomes "\nabc\n".
    if(text.length() <=2)
      return text;
    if(Character.isWhitespace(text.charAt(0)))
      return text;
    return "\n" + text + "\n";
  }

  /**
   * Wraps an element that already exists without adding anything; any rejection by the base class
   * surfaces as XMLSecurityException.
   */
  private NoteContent(Element element, String namespace) throws XMLSecurityException {
    super(element, namespace);
  }

  public static NoteContent fromDocument(Document doc, boolean enabled, String title, String description, String subtitle) {
    return new NoteContent(doc, enabled, title, description, subtitle);
  }

  public static NoteContent fromElement(Element element, String namespace) throws XMLSecurityException {
    return new NoteContent(element, namespace);
  }

  /**
   * Returns "" unless exactly one matching child exists, so both a missing child and a duplicate
   * one read as empty.
   */
  private String getChildText(String childTag) {
    if(length(getBaseNamespace(), childTag) != 1)
      return "";
    // Searches from the first child for the first matching element and joins all of its text
    // children.
    return XMLUtils.getFullTextChildrenFromNode(XMLUtils.selectNode(getElement().getFirstChild(), getBaseNamespace(), childTag, 0));
  }

  public String getTitle() {
    return getChildText(decoded[2]);
  }

  public String getDescription() {
    return getChildText(decoded[0]);
  }

  public String getSubtitle() {
    return getChildText(decoded[7]);
  }

  public boolean isDefault() {
    return getLocalAttribute(decoded[13]).equals(decoded[10]);
  }

  /**
   * Like getChildText, gives null for zero or duplicate matches, and otherwise gives the text node
   * of the single child.
   */
  private Node findChildNode(String childTag) {
    if(length(getBaseNamespace(), childTag) != 1)
      return null;
    return XMLUtils.selectNodeText(getFirstChild(), getBaseNamespace(), childTag, 0);
  }

  public Node getTitleNode() {
    return findChildNode(decoded[2]);
  }

  public Node getDescriptionNode() {
    return findChildNode(decoded[4]);
  }

  public Node getSubtitleNode() {
    return findChildNode(decoded[12]);
  }

  @Override
  public final String getBaseLocalName() { return decoded[14]; }

  @Override
  public final String getBaseNamespace() { return decoded[3]; }

}
