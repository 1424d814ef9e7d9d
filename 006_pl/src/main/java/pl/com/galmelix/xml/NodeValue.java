/*
 * Turns a DOM node into a name/value pair. fromNode reads the text of the node's first child as
 * the value and, when the node has a certain attribute, that attribute's value in lower case as
 * the name. It inherits node, index and closed state from XmlNodeBase, but fromNode does not set
 * them.
 */
package pl.com.galmelix.xml;

import org.w3c.dom.Node;

public class NodeValue extends XmlNodeBase {
  private static final String[] strings;
  
  /**
   * The name defaults to the empty string, so a node without the attribute gives "" rather than
   * null.
   */
  private String name = "";
  private String value;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }  
  
  public static NodeValue fromNode(Node node) throws Exception {
    // getLocalName is null for nodes built with DOM Level 1 methods.
    if (node.getLocalName() == null)
      throw new XmlException(strings[0]);

    NodeValue nv = new NodeValue();
    Node nameAtr = node.getAttributes().getNamedItem(strings[1]);
    // At least one child node is needed, since item(0) is null when the node has none.
    String value = node.getChildNodes().item(0).getNodeValue();
    nv.setValue(value);
    if (nameAtr != null)
      nv.setName(nameAtr.getNodeValue().toLowerCase());
    return nv;
  }
  
  // Decodes the string table
  static {
    int count = 0;
    String[] table = new String[2];
    String encoded = "";
    int encodedLength = encoded.length();
    char chunk = 28;
    int pos = -1;
    int key = 103;
    while (true) {
      pos++;
      String block = encoded.substring(pos, pos + chunk);
      char[] chars = block.toCharArray();
      int index = 0;
      do {
        char inChar = chars[index];
        char outChar;
        switch (index % 7) {
          case 0:
            outChar = 79;
            break;
          case 1:
            outChar = 102;
            break;
          case 2:
            outChar = 102;
            break;
          case 3:
            outChar = 51;
            break;
          case 4:
            outChar = 81;
            break;
          case 5:
            outChar = 1;
            break;
          default:
            outChar = 34;
        }
        // Each char is XORed with the key and a value that repeats every seven positions.
        chars[index] = (char) (inChar ^ (key ^ outChar));
        index++;
      } while (index < chars.length);
      String result = new String(chars).intern();
      table[count++] = result;
      if ((pos += chunk) < encodedLength) {
        // The char after each block gives the length of the next one.
        chunk = encoded.charAt(pos);
        continue;
      }
      break;
    }
    strings = table;
  }
}
