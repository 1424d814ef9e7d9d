/*
 * Turns a DOM node into a FooterParser. Its children are scanned for two element names taken from
 * a string table that is decoded when the class loads, and the first match is added as either a
 * FileLocation or a Property reference. The table's first entry becomes the static key that
 * readBytes passes to loadBytes.
 */
package pl.com.galmelix.xml.binding;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.crypto.BaseCodec;
import pl.com.galmelix.xml.crypto.FileLocation;
import pl.com.galmelix.xml.document.Property;

public class FooterParser
  extends BaseCodec
{
  public static String key;
  private static final String[] strings;
  
  /**
   * Puts the class-wide key ahead of the caller's URL and key; the result is whatever the
   * inherited loadBytes returns.
   */
  public byte[] readBytes(String pUrl, String pKey)
  {
    return loadBytes(key, pUrl, pKey);
  }
  
  public static FooterParser parse(Node pNode)
    throws XmlException
  {
    FooterParser footer = new FooterParser();
    footer.setNode(pNode);
    NodeList children = pNode.getChildNodes();
    
    String[] keys = ParserContext.getSharedKeys();
    for (int i = 0; i < children.getLength(); i++) {
      // A null shared key array stops the scan before any child is read, so only the node is set.
      if (keys == null) {
        break;
      }
      String localName = children.item(i).getLocalName();
      // Children that are not elements, such as text, can report a null local name, so they are
      // skipped rather than compared.
      if (localName == null) {
        continue;
      }
      localName = children.item(i).getLocalName();
      // Only the first matching child is taken.
      if (localName.equals(strings[4])) {
        FileLocation location = FileLocation.parseLocation(children.item(i));
        footer.addLocation(location);
        break;
      }
      if (children.item(i).getLocalName().equals(strings[1])) {
        Property entry = Property.read(children.item(i));
        footer.addReference(entry);
        break;
      }
    }
    // Only a node with no children is rejected; children that match neither name still yield a
    // footer with nothing added.
    if (children.getLength() == 0) {
      throw new XmlException(strings[3] + key + strings[2]);
    }
    return footer;
  }
  
  // Decodes the class's string table.
  static
  {
    String[] result = new String[5];
    int resultIndex = 0;
    String encoded = "";
    int encodedLength = encoded.length();
    char chunkSize = '\021';
    int position = -1;
    int seed = 81;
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
          k = 10;
          break;
        case 1: 
          k = 118;
          break;
        case 2: 
          k = 66;
          break;
        case 3: 
          k = 50;
          break;
        case 4: 
          k = 120;
          break;
        case 5: 
          k = 30;
          break;
        default: 
          k = 75;
        }
        // Each char is XORed with seed ^ k, where k cycles by index modulo 7; at index 0 of the
        // first pass the mask is 81 ^ 10 = 91.
        chars[index] = ((char)(chars[index] ^ (seed ^ k)));
        index++;
      } while (index < chars.length);
      String u = new String(chars).intern();
      result[(resultIndex++)] = u;
      position += chunkSize;
      // The char after a chunk gives the next chunk's length. When the data runs out, the first
      // pass switches to a second source and seed, and the end of the second pass ends the loop.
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
        chunkSize = '\030';
        position = -1;
        seed = 78;
        mode = 0;
      }
      position++;
      chunk = encoded.substring(position, position + chunkSize);
    }
    strings = result;
    key = strings[0];
  }
}
