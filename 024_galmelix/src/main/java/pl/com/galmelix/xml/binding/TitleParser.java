/*
 * Produces a TitleParser for a DOM node. It stops at the first child named strings[4], which
 * becomes a FileLocation, or named strings[0], which becomes a Property reference. The string
 * table is decoded in the static block, and strings[3] is kept as the key that readBytes sends to
 * loadBytes.
 */
package pl.com.galmelix.xml.binding;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.crypto.BaseCodec;
import pl.com.galmelix.xml.crypto.FileLocation;
import pl.com.galmelix.xml.document.Property;

public class TitleParser
  extends BaseCodec {
  public static String key;
  private static final String[] strings;
  
  /**
   * Hands the class-wide key, the URL and the caller's key to loadBytes and returns its result.
   */
  public byte[] readBytes(String pUrl, String pKey) {
    return loadBytes(key, pUrl, pKey);
  }
  
  public static TitleParser parse(Node pNode) throws XmlException {
    TitleParser title = new TitleParser();
    title.setNode(pNode);
    
    String[] keys = ParserContext.getSharedKeys();
    
    NodeList children = pNode.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      // If the shared key array has been set to null, no child is examined.
      if (keys == null) {
        break;
      }
      String localName = children.item(i).getLocalName();
      // Text and other nodes without a local name are passed over.
      if (localName == null) {
        continue;
      }
      localName = children.item(i).getLocalName();
      // Only the first matching child is taken.
      if (localName.equals(strings[4]))
      {
        FileLocation location = FileLocation.parseLocation(children.item(i));
        title.addLocation(location);
        break;
      }
      if (children.item(i).getLocalName().equals(strings[0])) {
        Property entry = Property.read(children.item(i));
        title.addReference(entry);
        break;
      }
    }
    // The message joins strings[2], the key and strings[1]. A node that has children but no
    // matching ones returns a title with nothing added.
    if (children.getLength() == 0) {
      throw new XmlException(strings[2] + key + strings[1]);
    }
    return title;
  }
  
  // Decodes the class's string table.
  static { String[] result = new String[5];int resultIndex = 0;
    String encoded = "";int encodedLength = encoded.length();char chunkSize = '\f';int position = -1;
    int seed = 93;
    int mode = -1;
    position++;String chunk = encoded.substring(position, position + chunkSize);
    while (true) {
      char[] chars = chunk.toCharArray();
      int index = 0;
      do {
        int k; switch (index % 7)
        {
        case 0: 
          k = 15;
          break;
        case 1: 
          k = 50;
          break;
        case 2: 
          k = 79;
          break;
        case 3: 
          k = 114;
          break;
        case 4: 
          k = 1;
          break;
        case 5: 
          k = 82;
          break;
        default: 
          k = 65;
        }
        // Each char is XORed with seed ^ k, where k depends on index modulo 7; the first char of
        // the first pass uses 93 ^ 15 = 82.
        chars[index] = ((char)(chars[index] ^ (seed ^ k)));
        index++;
      } while (index < chars.length);
      
      String u = new String(chars).intern();
      result[(resultIndex++)] = u;
      position += chunkSize;
      // The char following a chunk is the next chunk's length. Exhausting the first source
      // restarts on a second one with seed 9, and exhausting that one breaks the loop.
      if (position < encodedLength) {
        chunkSize = encoded.charAt(position);
      } else if (mode == 0) {
        break;
      } else {
        encoded = "";
        encodedLength = encoded.length();
        chunkSize = '\020';
        position = -1;
        seed = 9;
        mode = 0;
      }
      position++;chunk = encoded.substring(position, position + chunkSize);
    }
    strings = result;
    key = strings[3];
  }
}
