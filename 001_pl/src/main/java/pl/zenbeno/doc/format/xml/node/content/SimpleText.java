/*
 * Wraps a signature-namespace element whose local name is computed once at class load and whose
 * content is a single text node. setText replaces all existing children before appending, so
 * getValue reads back only the text that was last set.
 */
package pl.zenbeno.doc.format.xml.node.content;

import org.apache.xml.security.transforms.TransformParam;
import org.apache.xml.security.utils.SignatureElementProxy;
import org.w3c.dom.Document;
import org.w3c.dom.Node;


public class SimpleText extends SignatureElementProxy implements TransformParam  {

  private static final String NODE_NAME;

  static {
    // Each character is XORed with 31 ^ mask, with the mask cycling by index mod 7; for example,
    // index 0 uses 31 ^ 34 = 61.
    char[] chars = "".toCharArray();
    int index = 0;
    do {
      int mask;
      switch (index % 7) {
        case 0:
          mask = 34;
          break;
        case 1:
          mask = 102;
          break;
        case 2:
          mask = 22;
          break;
        case 3:
          mask = 47;
          break;
        case 4:
          mask = 73;
          break;
        case 5:
          mask = 8;
          break;
        default:
          mask = 38;
          break;
      }
      chars[index] = (char) (chars[index] ^ (31 ^ mask));
      index++;
    } while (index < chars.length);

    NODE_NAME = new String(chars).intern();
  }

  public SimpleText(Document doc) { super(doc); }

  public void setText(String text) {
    // First, remove any existing children.
    Node child = getElement().getFirstChild();
    // The next sibling is saved before removal because a removed node no longer links to its
    // former siblings.
    while(child != null) {
      Node next = child.getNextSibling();
      getElement().removeChild(child);
      child = next;
    }

    Node node = createText(text);
    appendSelf(node);

  }

  public String getValue() {
    return getTextFromTextChild();
  }

  @Override
  public String getBaseLocalName() { return NODE_NAME; }
}
