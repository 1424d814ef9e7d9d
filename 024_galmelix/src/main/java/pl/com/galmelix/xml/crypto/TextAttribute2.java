/*
 * Holds a single text value taken from a DOM element and serializes it through the inherited
 * encoder. `parse` checks the local name against a decoded string table and copies the first
 * child's text into the header. When the element has no child or `BaseCodec.controlFlag()` is
 * nonzero, the header ends up null. Instances can also be built directly with a value, and that
 * path sets no node.
 */
package pl.com.galmelix.xml.crypto;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements3.BaseCipher;

public class TextAttribute2
  extends BaseCipher
{
  private static final String[] strings;
  
  public TextAttribute2() {}
  
  public TextAttribute2(String value)
  {
    // Assigns the inherited `header` field directly, leaving the node unset.
    header = value;
  }
  
  public byte[] toBytes(String ns, String xmlns)
  {
    return encodeWith(strings[0], ns, xmlns);
  }
  
  public static TextAttribute2 parse(Node node)
    throws XmlException
  {
    // The flag is read once per parse; a nonzero value discards any text already stored below.
    int flag = BaseCodec.controlFlag();
    if (node.getLocalName().equals(strings[1]))
    {
      TextAttribute2 attribute = new TextAttribute2();
      attribute.setNode(node);
      Node textNode = node.getChildNodes().item(0);
      if ((textNode != null) || (flag != 0))
      {
        String str = DomSerializer.identity(textNode.getNodeValue());
        attribute.setHeader(str);
        if (flag == 0) {
          return attribute;
        }
      }
      // Callers of `getHeader` must handle null here, because there is no empty-string fallback as
      // there is in the mode parser.
      attribute.setHeader(null);
      return attribute;
    }
    throw new XmlException(strings[2]);
  }
  
  public static final String tagName;
  
  static
  {
    // The string table is stored as an XOR-encoded blob of length-prefixed chunks.
    String[] arrayOfString = new String[3];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    int chunkLength = 15;
    int position = -1;
    int key = 97;
    for (;;)
    {
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do
      {
        int salt;
        switch (index % 7)
        {
        case 0: 
          salt = 63;
          break;
        case 1: 
          salt = 78;
          break;
        case 2: 
          salt = 95;
          break;
        case 3: 
          salt = 66;
          break;
        case 4: 
          salt = 84;
          break;
        case 5: 
          salt = 22;
          break;
        default: 
          salt = 18;
        }
        // For example, index 2 gives salt 95 and the mask 97 ^ 95 = 62.
        chars[index] = ((char)(chars[index] ^ (key ^ salt)));
        index++;
      } while (index < chars.length);
      arrayOfString[(count++)] = new String(chars).intern();
      position += chunkLength;
      if (position >= packedLength) {
        break;
      }
      chunkLength = packed.charAt(position);
    }
    strings = arrayOfString;
    // `tagName` is entry 1, the same entry that `parse` matches local names against.
    tagName = strings[1];
  }
}
