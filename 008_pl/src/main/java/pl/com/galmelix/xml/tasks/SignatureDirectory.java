/*
 * SignatureDirectory is a TransformBase element whose static initializer builds a three-entry
 * string table. encodeXML passes entry 1 to build. decode accepts only nodes whose local name
 * equals entry 2, which is also the published elementName, and throws with entry 0 otherwise. It
 * then stores the node and reads the first child's value.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.TransformBase;

public class SignatureDirectory extends TransformBase
{
  public final static String elementName;

  private static final String[] names;

  // Decodes the obfuscated string table.
  static {
    String[] decoded = new String[3];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = '/';
    int pos = -1;
    while (true) {
      pos++;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      int k = 0;
      do {
        int mask;
        switch (k % 7) {
          case 0:
            mask = 105;
            break;
          case 1:
            mask = 104;
            break;
          case 2:
            mask = 15;
            break;
          case 3:
            mask = 1;
            break;
          case 4:
            mask = 17;
            break;
          case 5:
            mask = 115;
            break;
          default:
            mask = 34;
            break;
        }
        // The key is 5 XOR a mask cycled by k % 7.
        chars[k] = (char) (chars[k] ^ (5 ^ mask));
        k++;
      } while (k < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((pos += chunkLength) >= dataLength)
        break;
      chunkLength = data.charAt(pos);
    }
    names = decoded;
    elementName = names[2];
  }
  
  public byte[] encodeXML( String elementName, String elementValue)
  {
    return build( names[1], elementName, elementValue);
  }

  public static SignatureDirectory decode( Node e) throws XmlException {
    if( !e.getLocalName().equals( names[2]))
      throw new XmlException( names[0]);
    SignatureDirectory result = new SignatureDirectory();
    result.setNode( e);
    Node nv = e.getChildNodes().item(0);
    // A node without children gets an empty-string value rather than null.
    result.setValue( nv != null ? XmlSerializer.passThrough( nv.getNodeValue())
                                : "");

    return result;
  }
}
