/*
 * SignatureAlgorithm is an XML element whose static initializer builds a three-entry string table
 * when the class loads. Both directions use that table. encodeXML hands entry 1 to
 * buildSignedElement. decode checks a DOM node's local name against entry 2, copies node state
 * through initFromNode, and sets the value from the first child.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class SignatureAlgorithm extends XmlElementBase
{
  public final static String algorithmName;

  private static final String[] names;

  // Decodes the obfuscated string table.
  static {
    String[] decoded = new String[3];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = '/';
    // The table is read as chunks that each carry their own length. pos starts at -1, so pos++
    // makes the first chunk begin at index 0. After each chunk, the character at the new pos gives
    // the next chunk's length, and the next pos++ skips past that character.
    int pos = -1;
    while (true) {
      pos++;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      int k = 0;
      do {
        int mask;
        switch (k % 7) {
          case 0:
            mask = 93;
            break;
          case 1:
            mask = 25;
            break;
          case 2:
            mask = 45;
            break;
          case 3:
            mask = 19;
            break;
          case 4:
            mask = 92;
            break;
          case 5:
            mask = 49;
            break;
          default:
            mask = 44;
            break;
        }
        // The key is 25 XOR a mask picked by k % 7, so it repeats every seven characters.
        chars[k] = (char) (chars[k] ^ (25 ^ mask));
        k++;
      } while (k < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((pos += chunkLength) >= dataLength)
        break;
      chunkLength = data.charAt(pos);
    }
    names = decoded;
    algorithmName = names[1];
  }

  public SignatureAlgorithm()
  {
  }

  public SignatureAlgorithm( String value)
  {
    this.value = value;
  }

  @Override
  public byte[] encodeXML( String elementName, String elementValue)
  {
    return buildSignedElement( names[1], elementName, elementValue);
  }

  public static SignatureAlgorithm decode( Node e) throws XmlException {
    if( !e.getLocalName().equals( names[2]))
      throw new XmlException( names[0]);
    SignatureAlgorithm result = new SignatureAlgorithm();
    result.initFromNode( e);
    // Only the first child is read, and a childless node leaves the value null.
    Node nv = e.getChildNodes().item(0);
    result.setValue( nv != null ? DomSerializer.identity( nv.getNodeValue())
                                : null);

    return result;
  }
}
