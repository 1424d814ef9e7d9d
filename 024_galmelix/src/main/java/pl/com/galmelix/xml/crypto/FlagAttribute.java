/*
 * Builds a boolean-flag element from a DOM node and writes it back out through the inherited
 * encoder. `parse` checks the node's local name against a decoded string table, then sets the
 * header and `enabled` from the node's first child text. `BaseCodec.controlFlag()` is read on
 * every parse, and any nonzero value forces the fallback header with `enabled` false. The static
 * block fills the string table before either method can run.
 */
package pl.com.galmelix.xml.crypto;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements3.BaseCipher;

public class FlagAttribute
  extends BaseCipher
{
  private static final String[] strings;
  
  public byte[] toBytes(String ns, String xmlns)
  {
    // Table entry 0 goes to the inherited `encodeWith` as its first argument; both namespace
    // arguments pass through unchanged.
    return encodeWith(strings[0], ns, xmlns);
  }
  
  public static FlagAttribute parse(Node node)
    throws XmlException
  {
    // The flag is read once per parse, and every branch below tests this same value.
    int flag = BaseCodec.controlFlag();
    if (node.getLocalName().equals(strings[3]))
    {
      FlagAttribute attribute = new FlagAttribute();
      attribute.setNode(node);
      // Only the first child node is read, so any later text nodes are ignored.
      Node textNode = node.getChildNodes().item(0);
      if ((textNode != null) || (flag != 0))
      {
        String str = DomSerializer.identity(textNode.getNodeValue());
        if (flag == 0)
        {
          attribute.setHeader(str);
          // The match is case-insensitive against entry 2, so any other text leaves the attribute
          // disabled while still keeping that text as its header.
          attribute.enabled = str.equalsIgnoreCase(strings[2]);
          return attribute;
        }
        attribute.enabled = false;
      }
      // This is reached when flag 0 meets an element with no child, or when the flag is nonzero;
      // either way the header becomes entry 4 and `enabled` is false.
      attribute.setHeader(strings[4]);
      return attribute;
    }
    // A node whose local name differs from entry 3 is rejected with entry 4's neighbour, entry 1,
    // as the message.
    throw new XmlException(strings[1]);
  }
  
  public boolean isEnabled()
  {
    return enabled;
  }
  
  private boolean enabled = false;
  public static final String tagName;
  
  static
  {
    // The string table is stored as two XOR-encoded blobs of length-prefixed chunks.
    String[] arrayOfString = new String[5];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    int chunkLength = 14;
    int position = -1;
    int key = 33;
    boolean secondBlob = false;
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
          salt = 64;
          break;
        case 1: 
          salt = 71;
          break;
        case 2: 
          salt = 107;
          break;
        case 3: 
          salt = 29;
          break;
        case 4: 
          salt = 91;
          break;
        case 5: 
          salt = 102;
          break;
        default: 
          salt = 65;
        }
        // Each char is XORed with `key ^ salt`; for example, index 8 gives 8 % 7 = 1, so the salt
        // is 71 and the mask is 33 ^ 71 = 102.
        chars[index] = ((char)(chars[index] ^ (key ^ salt)));
        index++;
      } while (index < chars.length);
      arrayOfString[(count++)] = new String(chars).intern();
      position += chunkLength;
      if (position < packedLength)
      {
        // The char after each chunk holds the next chunk's length, and the `position++` at the top
        // of the loop steps past it.
        chunkLength = packed.charAt(position);
        continue;
      }
      if (secondBlob) {
        break;
      }
      secondBlob = true;
      packed = "";
      packedLength = "".length();
      chunkLength = 14;
      position = -1;
      key = 103;
    }
    strings = arrayOfString;
    // `tagName` exposes the same entry that `parse` compares local names against.
    tagName = strings[3];
  }
}
