/*
 * Holds a list of ClaimedRole children and converts it to and from XML. parse collects the
 * children whose local name equals decodedNames[0], and it throws XmlException when the node has
 * no child nodes. serialize writes a prefixed decodedNames[3] tag, then each child's serialized
 * bytes, then the elementName tag. Four names are decoded in the static initializer from two
 * sources, and each source has its own base.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Tables extends ElementList<ClaimedRole>
{
  public static final String elementName;
  private static final String[] decodedNames;
  
  static
  {
    String[] names = new String[4];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = 11;
    int pos = -1;
    int base = 90;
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
          key = 33;
          break;
        case 1:
          key = 47;
          break;
        case 2:
          key = 120;
          break;
        case 3:
          key = 40;
          break;
        case 4:
          key = 105;
          break;
        case 5:
          key = 124;
          break;
        default:
          key = 124;
          break;
        }
        // The mask is base ^ key. For example, at k = 3 the key is 40, giving 90 ^ 40 = 114 in the
        // first source and 102 ^ 40 = 78 in the second.
        chars[k] = (char) (chars[k] ^ (base ^ key));
        k++;
      } while (k < chars.length);
      // Each decoded chunk fills the next slot. If the two sources together yielded more than four
      // chunks, writing to names would throw ArrayIndexOutOfBoundsException.
      names[count++] = new String(chars).intern();
      
      if ((pos += chunkLength) < dataLength) {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (secondSource) {
        break;
      }
      data = "";
      dataLength = data.length();
      chunkLength = 41;
      pos = -1;
      base = 102;
      secondSource = true;
    }
    decodedNames = names;
    elementName = decodedNames[1];
  }
  
  public Tables() {
    super(new ClaimedRole());
  }
  
  public byte[] serialize(String nsPrefix, String characterEncoding, String indentationChar)
  {
    XmlWriter w = new XmlWriter(characterEncoding, indentationChar);
    w.writePrefixed(nsPrefix + decodedNames[3], valid);
    
    for (int i = 0; i < items.size(); i++) {
      w.writeRawBytes(items.get(i).serialize(nsPrefix, characterEncoding + "", indentationChar));
    }
    
    // The name written last is elementName, decodedNames[1], which is also the name of the
    // XmlException message source's sibling.
    w.writeOpenTag(nsPrefix + decodedNames[1]);
    return w.getOutput();
  }
  
  public static Tables parse(Node n, int nestedDepth)
    throws XmlException
  {
    Tables item = new Tables();
    item.setNode(n);
    
    item.setIndex(nestedDepth);
    NodeList nl = n.getChildNodes();
    
    for (int num = 0; num < nl.getLength(); num++) {
      // Non-element nodes have a null local name, so they are skipped before equals is called.
      if (nl.item(num).getLocalName() == null) {
        continue;
      }
      if (nl.item(num).getLocalName().equals(decodedNames[0])) {
        ClaimedRole childItem = ClaimedRole.parse(nl.item(num), nestedDepth);
        item.items.add(childItem);
      }
    }
    
    // This checks every child node, including text, so a node whose children are only whitespace
    // yields an empty list rather than an exception.
    if (nl.getLength() == 0) {
      throw new XmlException(decodedNames[2]);
    }
    return item;
  }
}
