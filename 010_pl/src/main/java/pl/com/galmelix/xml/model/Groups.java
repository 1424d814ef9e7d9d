/*
 * Holds a list of Group2 children and converts it to and from XML. parse reads a DOM node's child
 * elements, keeps those whose local name equals decodedNames[1] and builds each with Group2.parse.
 * serialize writes a prefixed tag for decodedNames[3], appends each child's own serialized bytes,
 * then writes the tag named by elementName. Both methods read names that the static initializer
 * fills in, so it must complete first.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Groups extends ElementList<Group2>
{
  public static final String elementName;
  private static final String[] decodedNames;
  
  static
  {
    String[] names = new String[4];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = 43;
    int pos = -1;
    int base = 6;
    boolean secondSource = false;
    // Names come from two encoded sources; in each, the first chunk has a fixed length and
    // every later one is preceded by its length. Each char is XORed with a position-dependent key.
    while (true)
    {
      pos++;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      int k = 0;
      do
      {
        int key;
        switch (k % 7)
        {
        case 0:
          key = 73;
          break;
        case 1:
          key = 38;
          break;
        case 2:
          key = 29;
          break;
        case 3:
          key = 69;
          break;
        case 4:
          key = 34;
          break;
        case 5:
          key = 101;
          break;
        default:
          key = 4;
          break;
        }
        // The mask is base ^ key. For example, at k = 8 the key index is 8 % 7 = 1, so the key is
        // 38, and with base 6 the char is XORed with 6 ^ 38 = 32.
        chars[k] = (char) (chars[k] ^ (base ^ key));
        k++;
      } while (k < chars.length);
      names[count++] = new String(chars).intern();
      
      if ((pos += chunkLength) < dataLength) {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (secondSource) {
        break;
      }
      // When the first source is used up, the decoder switches to the second source, with its own
      // first-chunk length and base. secondSource makes the next time a source runs out end the
      // loop.
      data = "";
      dataLength = data.length();
      chunkLength = 14;
      pos = -1;
      base = 16;
      secondSource = true;
    }
    decodedNames = names;
    elementName = decodedNames[2];
  }
  
  public Groups() {
    super(new Group2());
  }
  
  public byte[] serialize(String nsPrefix, String characterEncoding, String indentationChar)
  {
    XmlWriter w = new XmlWriter(characterEncoding, indentationChar);
    w.writePrefixed(nsPrefix + decodedNames[3], valid);
    
    for (int i = 0; i < items.size(); i++) {
      w.writeRawBytes(items.get(i).serialize(nsPrefix, characterEncoding + "", indentationChar));
    }
    
    w.writeOpenTag(nsPrefix + decodedNames[2]);
    return w.getOutput();
  }
  
  public static Groups parse(Node n, int nestedDepth)
    throws XmlException
  {
    Groups item = new Groups();
    item.setNode(n);
    
    item.setIndex(nestedDepth);
    NodeList nl = n.getChildNodes();
    
    for (int num = 0; num < nl.getLength(); num++) {
      // getLocalName returns null for non-element nodes such as text, so those nodes are skipped
      // before equals is called on the name.
      if (nl.item(num).getLocalName() == null) {
        continue;
      }
      if (nl.item(num).getLocalName().equals(decodedNames[1])) {
        Group2 childItem = Group2.parse(nl.item(num), nestedDepth);
        item.items.add(childItem);
      }
    }
    
    // This count includes every child node, not only matching elements. It therefore throws only
    // when the node has no children at all, and a node holding only whitespace text still returns
    // an empty list.
    if (nl.getLength() == 0) {
      throw new XmlException(decodedNames[0]);
    }
    return item;
  }
}
