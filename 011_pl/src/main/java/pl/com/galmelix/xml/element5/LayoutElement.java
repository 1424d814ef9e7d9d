/*
 * Models a layout XML element that holds an ordered list of Leaf children, and converts it between
 * a DOM Node and serialized bytes. parse reads an optional name attribute and passes each matching
 * child element to Leaf.parse, while serialize writes the opening tag, the name, each child's
 * bytes and then the closing tag. Both methods branch on BaseElement.getPrefix(). When it is
 * non-null, parse skips its child loop and serialize returns right after the first child. Tag and
 * attribute names come from the NAMES table that the static initializer fills.
 */
package pl.com.galmelix.xml.element5;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class LayoutElement extends XmlNodeBase {
  public static final String CLOSE_TAG;
  
  /**
   * Serialization emits children in list order. setChildren replaces the list reference itself.
   */
  protected ArrayList<Leaf> children = new ArrayList<Leaf>();
  
  /**
   * Stays null unless parse finds the attribute, and serialize omits the attribute while it is
   * null.
   */
  private String name = (String) null;
  
  private static final String[] NAMES;
  
  public ArrayList<Leaf> getChildren() {
    return this.children;
  }
  
  public void setChildren(ArrayList<Leaf> children) {
    this.children = children;
  }
  
  public String getName() {
    return this.name;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  public byte[] serialize(String intentYX, String intentR, String format) {
    String prefix = BaseElement.getPrefix();
    XmlWriter out = new XmlWriter(intentR, format);
    out.writeIndented(intentYX + NAMES[5]);
    if (prefix == null) {
      if (this.name != null) {
        out.writeAttribute(NAMES[1], this.name);
      }
      out.writeBlankLine(valid);
    }
    if (this.children.size() > 0) {
      for (int i = 0; i < children.size(); i++) {
        Leaf child = children.get(i);
        // Each child gets the same indent strings, and its output is appended unchanged.
        out.writeRawBytes(child.serialize(intentYX, intentR + "", format));
        if (prefix != null) {
          return out.getOutput();
        }
      }
    }
    // Reached only when the prefix is null or there are no children.
    out.writeOpenTag(intentYX + CLOSE_TAG);
    return out.getOutput();
  }
  
  public static LayoutElement parse(Node node, int index) throws XmlException {
    LayoutElement layout = new LayoutElement();
    String prefix = BaseElement.getPrefix();
    layout.setNode(node);
    layout.setIndex(index);
    NamedNodeMap attr = node.getAttributes();
    Node nameNode = attr.getNamedItem(NAMES[2]);
    Node parent;
    if (prefix != null) {
      parent = nameNode;
    } else {
      if (nameNode != null) {
        layout.setName(attr.getNamedItem(NAMES[1]).getNodeValue());
      }
      parent = node;
    }
    NodeList nodeList = parent.getChildNodes();
    for (int i = 0; i < nodeList.getLength(); i++) {
      if (prefix != null) {
        break;
      }
      String localName = nodeList.item(i).getLocalName();
      // Text and comment nodes have no local name, so they are skipped rather than compared.
      if (localName == null) {
        continue;
      }
      if (localName.equals(NAMES[0])) {
        Leaf leaf = Leaf.parse(nodeList.item(i), index);
        layout.children.add(leaf);
      }
    }
    // This counts every child node, not only matched leaves, so whitespace text alone avoids the
    // exception while a truly empty element throws.
    if (nodeList.getLength() == 0) {
      throw handle(new XmlException(NAMES[4]));
    }
    return layout;
  }
  
  // decodes the packed string table
  static {
    String[] names = new String[6];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char partLength = '\u001b';
    int offset = -1;
    int key = 12;
    boolean secondBlock = false;
    // Each pass skips the length char at offset, takes partLength chars and XORs each with key ^
    // mask, where the mask cycles by index mod 7. The char after the segment gives the next
    // length, and the second block repeats this with its own key.
    while (true) {
      offset++;
      char[] chars = packed.substring(offset, offset + partLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 47;
            break;
          case 1:
            mask = 56;
            break;
          case 2:
            mask = 15;
            break;
          case 3:
            mask = 77;
            break;
          case 4:
            mask = 93;
            break;
          case 5:
            mask = 23;
            break;
          default:
            mask = 124;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      names[count++] = new String(chars).intern();
      offset += partLength;
      if (offset < packedLength) {
        partLength = packed.charAt(offset);
        continue;
      }
      if (secondBlock) {
        break;
      }
      packed = "";
      packedLength = "".length();
      partLength = '6';
      offset = -1;
      key = 1;
      secondBlock = true;
    }
    NAMES = names;
    CLOSE_TAG = NAMES[3];
  }
  
  /**
   * Returns the exception unchanged, so the throw site raises it exactly as constructed.
   */
  private static XmlException handle(XmlException e) {
    return e;
  }
}
