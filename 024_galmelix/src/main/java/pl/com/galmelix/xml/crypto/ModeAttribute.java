/*
 * Reads a three-way mode element from a DOM node and serializes it through the inherited encoder.
 * `parse` verifies the local name, stores the first child's text as the header, and maps that
 * header to one of the `KIND_*` constants, which `getMode` returns. A nonzero
 * `BaseCodec.controlFlag()` forces an empty header and `KIND_TWO`. The string table used for
 * names, matches and the error message is filled in the static block.
 */
package pl.com.galmelix.xml.crypto;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements3.BaseCipher;

public class ModeAttribute
  extends BaseCipher
{
  private static final String[] strings;
  /**
   * These are the only values `parse` assigns to `mode`; `getMode` returns 0 for an instance that
   * was not built by `parse`.
   */
  public static final int KIND_ZERO = 0;
  public static final int KIND_ONE = 1;
  public static final int KIND_TWO = 2;
  
  public byte[] toBytes(String ns, String xmlns)
  {
    return encodeWith(strings[2], ns, xmlns);
  }
  
  public static ModeAttribute parse(Node node)
    throws XmlException
  {
    int flag = BaseCodec.controlFlag();
    if (node.getLocalName().equals(strings[3]))
    {
      ModeAttribute attribute = new ModeAttribute();
      attribute.setNode(node);
      Node textNode = node.getChildNodes().item(0);
      // The header is set to an empty string rather than null, so the `equalsIgnoreCase` and
      // `length` calls below always have an object to work on.
      if ((flag == 0) && (textNode != null))
      {
        attribute.setHeader(DomSerializer.identity(textNode.getNodeValue()));
      }
      else
      {
        attribute.setHeader("");
      }
      // This is computed whatever the flag, but it is used only on the flag 0 path.
      boolean kindOne = attribute.getHeader().equalsIgnoreCase(strings[0]);
      if (flag == 0)
      {
        if (kindOne)
        {
          attribute.mode = KIND_ONE;
          return attribute;
        }
        // An empty header counts as `KIND_ZERO`; for example, an element with no child under flag
        // 0 gets header "" and mode 0.
        if ((attribute.getHeader().equalsIgnoreCase(strings[1])) || (attribute.getHeader().length() == 0))
        {
          attribute.mode = KIND_ZERO;
          return attribute;
        }
      }
      // Reached for any unmatched text under flag 0, and for every node under a nonzero flag.
      attribute.mode = KIND_TWO;
      return attribute;
    }
    throw new XmlException(strings[4]);
  }
  private int mode = 0;
  public static final String tagName;
  
  static
  {
    // The string table is stored as two XOR-encoded blobs of length-prefixed chunks.
    String[] arrayOfString = new String[5];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    // The first blob starts with a chunk length of 4 and key 15; the second restarts at length 10
    // with key 77.
    int chunkLength = 4;
    int position = -1;
    int key = 15;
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
          salt = 51;
          break;
        case 1: 
          salt = 104;
          break;
        case 2: 
          salt = 54;
          break;
        case 3: 
          salt = 75;
          break;
        case 4: 
          salt = 66;
          break;
        case 5: 
          salt = 9;
          break;
        default: 
          salt = 29;
        }
        // For example, index 7 gives 7 % 7 = 0, so the salt is 51 and the mask is 15 ^ 51 = 60.
        chars[index] = ((char)(chars[index] ^ (key ^ salt)));
        index++;
      } while (index < chars.length);
      arrayOfString[(count++)] = new String(chars).intern();
      position += chunkLength;
      if (position < packedLength)
      {
        // The length char sits between chunks and is skipped by the `position++` at the top of the
        // loop.
        chunkLength = packed.charAt(position);
        continue;
      }
      if (secondBlob) {
        break;
      }
      secondBlob = true;
      packed = "";
      packedLength = "".length();
      chunkLength = 10;
      position = -1;
      key = 77;
    }
    strings = arrayOfString;
    tagName = strings[3];
  }
  
  public int getMode()
  {
    return mode;
  }
}
