/*
 * Builds a SectionParser from a DOM node. It walks the node's children until the first one whose
 * local name matches an entry in its decoded string table: strings[2] adds a FileLocation and
 * strings[0] adds a Property reference. strings[1] becomes the static key that readBytes forwards
 * to loadBytes.
 */
package pl.com.galmelix.xml.binding;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.crypto.BaseCodec;
import pl.com.galmelix.xml.crypto.FileLocation;
import pl.com.galmelix.xml.document.Property;

public class SectionParser
  extends BaseCodec
{
  public static String key;
  private static final String[] strings;
  
  /**
   * The static key comes first, then the caller's URL and key; loadBytes produces the bytes.
   */
  public byte[] readBytes(String pUrl, String pKey)
  {
    return loadBytes(key, pUrl, pKey);
  }
  
  public static SectionParser parse(Node pNode)
    throws XmlException
  {
    SectionParser section = new SectionParser();
    String[] keys = ParserContext.getSharedKeys();
    section.setNode(pNode);
    NodeList children = pNode.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      // With no shared key array, the loop exits at once and the section keeps only its node.
      if (keys == null) {
        break;
      }
      String localName = children.item(i).getLocalName();
      // A null local name marks a child, such as a text node, that cannot match either name.
      if (localName == null) {
        continue;
      }
      localName = children.item(i).getLocalName();
      // Only the first matching child is taken.
      if (localName.equals(strings[2])) {
        FileLocation location = FileLocation.parseLocation(children.item(i));
        section.addLocation(location);
        break;
      }
      if (children.item(i).getLocalName().equals(strings[0])) {
        Property entry = Property.read(children.item(i));
        section.addReference(entry);
        break;
      }
    }
    // The exception message is strings[4], then the key, then strings[3]; it is raised only for a
    // node with no children.
    if (children.getLength() == 0) {
      throw new XmlException(new StringBuffer().append(strings[4]).append(key).append(strings[3]).toString());
    }
    return section;
  }
  
  // Decodes the class's string table.
  static
  {
    String[] result = new String[5];
    int resultIndex = 0;
    String encoded = "";
    int encodedLength = encoded.length();
    char chunkSize = '\f';
    int position = -1;
    int seed = 76;
    int mode = -1;
    position++;
    String chunk = encoded.substring(position, position + chunkSize);
    while (true)
    {
      char[] chars = chunk.toCharArray();
      int index = 0;
      do
      {
        int k;
        switch (index % 7)
        {
        case 0: 
          k = 60;
          break;
        case 1: 
          k = 97;
          break;
        case 2: 
          k = 97;
          break;
        case 3: 
          k = 20;
          break;
        case 4: 
          k = 60;
          break;
        case 5: 
          k = 85;
          break;
        default: 
          k = 78;
        }
        // The mask is seed ^ k with k chosen by index modulo 7; at index 0 with seed 76 it is 76 ^
        // 60 = 112.
        chars[index] = ((char)(chars[index] ^ (seed ^ k)));
        index++;
      } while (index < chars.length);
      String s = new String(chars).intern();
      result[(resultIndex++)] = s;
      position += chunkSize;
      // A char read past each chunk sets the next chunk's length. At the end of the data, the
      // first pass loads a second source with seed 2, and finishing that pass breaks out.
      if (position < encodedLength)
      {
        chunkSize = encoded.charAt(position);
      }
      else if (mode == 0)
      {
        break;
      }
      else
      {
        encoded = "";
        encodedLength = encoded.length();
        chunkSize = '\005';
        position = -1;
        seed = 2;
        mode = 0;
      }
      position++;
      chunk = encoded.substring(position, position + chunkSize);
    }
    strings = result;
    // The key is read only after strings is assigned, so it comes from the decoded table.
    key = strings[1];
  }
}
