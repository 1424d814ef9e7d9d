/*
 * Holds a list of XmlSection children and converts it to and from XML, using three names decoded
 * once in the static initializer. parse gathers the child elements whose local name equals
 * decodedNames[2]. serialize writes a prefixed decodedNames[0] tag, then each child's bytes, then
 * the elementName tag.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Rows extends ElementList<XmlSection>
{
  public static final String elementName;
  private static final String[] decodedNames;
  
  static
  {
    String[] names = new String[3];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = 8;
    // pos starts at -1 because the loop increments it before reading, so the first chunk begins at
    // 0. For later chunks, the same increment steps past the char that gave the chunk's length.
    int pos = -1;
    // The first chunk has a fixed length, every later one is preceded by its length;
    // each char is XORed with a key depending on its position in the chunk.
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
          key = 25;
          break;
        case 1:
          key = 35;
          break;
        case 2:
          key = 2;
          break;
        case 3:
          key = 84;
          break;
        case 4:
          key = 90;
          break;
        case 5:
          key = 95;
          break;
        default:
          key = 46;
          break;
        }
        // Here the base is the constant 115. For example, at k = 0 the key is 25, so the char is
        // XORed with 115 ^ 25 = 106.
        chars[k] = (char) (chars[k] ^ (115 ^ key));
        k++;
      } while (k < chars.length);
      names[count++] = new String(chars).intern();
      
      // There is only one source, so the loop ends as soon as the next position reaches the end of
      // the data.
      if ((pos += chunkLength) >= dataLength) {
        break;
      }
      chunkLength = data.charAt(pos);
    }
    decodedNames = names;
    elementName = decodedNames[1];
  }
  
  public Rows() { super(new XmlSection()); }
  
  public byte[] serialize(String nsPrefix, String characterEncoding, String indentationChar)
  {
    XmlWriter w = new XmlWriter(characterEncoding, indentationChar);
    w.writePrefixed(nsPrefix + decodedNames[0], valid);
    
    for (int i = 0; i < items.size(); i++) {
      // Each child gets the same prefix, encoding and indentation, so its bytes can be
      // concatenated directly into this writer's output.
      w.writeRawBytes(items.get(i).serialize(nsPrefix, characterEncoding + "", indentationChar));
    }
    
    w.writeOpenTag(nsPrefix + decodedNames[1]);
    return w.getOutput();
  }
  
  public static Rows parse(Node n, int nestedDepth)
    throws XmlException
  {
    Rows item = new Rows();
    item.setNode(n);
    item.setIndex(nestedDepth);
    NodeList nl = n.getChildNodes();
    
    for (int num = 0; num < nl.getLength(); num++) {
      if (nl.item(num).getLocalName() == null) {
        continue;
      }
      if (nl.item(num).getLocalName().equals(decodedNames[2])) {
        XmlSection childItem = XmlSection.parse(nl.item(num), nestedDepth);
        item.items.add(childItem);
      }
    }
    // Unlike the sibling lists, parse never throws here when there are no children; it returns an
    // empty list instead.
    return item;
  }
}
