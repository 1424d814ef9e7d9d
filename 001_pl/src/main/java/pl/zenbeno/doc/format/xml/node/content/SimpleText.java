package pl.zenbeno.doc.format.xml.node.content;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import pl.zenbeno.doc.format.xml.node.ElementVisitor;
import pl.zenbeno.doc.format.xml.base.DateUtils;

public class SimpleText extends DateUtils implements ElementVisitor  {

  private static final String NODE_NAME;

  static {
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
    while(child != null) {
      Node next = child.getNextSibling();
      getElement().removeChild(child);
      child = next;
    }

    Node node = createTextNode(text);
    appendNode(node);

  }

  public String getValue() {
    return getText();
  }

  @Override
  public String getTypeName() { return NODE_NAME; }
}
