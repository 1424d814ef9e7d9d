/*
 * SignatureContainer is a DataObject whose static initializer builds a five-entry string table
 * from two separately keyed blocks. encodeXML passes entry 0 to the three-argument encodeXML.
 * decode fills either a URI or a Base64Binary from the first child whose local name matches entry
 * 4 or entry 2. It rejects only nodes with no children at all.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class SignatureContainer extends DataObject
{
  public final static String elementName;
  private static final String[] names;

  // Decodes the obfuscated string table, stored in two blocks with different seeds.
  static {
    String[] decoded = new String[5];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = '\u0012';
    int pos = -1;
    int seed = 107;
    boolean secondPart = false;
    while (true) {
      pos++;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      int k = 0;
      do {
        int mask;
        switch (k % 7) {
          case 0:
            mask = 125;
            break;
          case 1:
            mask = 23;
            break;
          case 2:
            mask = 99;
            break;
          case 3:
            mask = 13;
            break;
          case 4:
            mask = 55;
            break;
          case 5:
            mask = 70;
            break;
          default:
            mask = 71;
            break;
        }
        // Each character is XORed with seed XOR a seven-step cycling mask. The seed is 107 for the
        // first block and 16 for the second.
        chars[k] = (char) (chars[k] ^ (seed ^ mask));
        k++;
      } while (k < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((pos += chunkLength) < dataLength) {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (secondPart)
        break;
      // When the first block runs out, the loop restarts on the second block. It resets pos and
      // the length and switches the seed. secondPart lets the loop end after this block, and its
      // entries continue filling the same array after the first block's.
      data = "";
      dataLength = data.length();
      chunkLength = '\u0012';
      pos = -1;
      seed = 16;
      secondPart = true;
    }
    names = decoded;
    elementName = names[3];
  }
  
  public SignatureContainer()
  {
  }

  @Override
  public byte[] encodeXML( String elementName, String elementValue)
  {
    return encodeXML( names[0], elementName, elementValue);
  }

  public static SignatureContainer decode( Node e) throws XmlException {
    SignatureContainer result = new SignatureContainer();
    result.initFromNode( e);
    final NodeList cl = e.getChildNodes();
    
    // Stops at the first URI or Base64Binary child.
    for( int i = 0; i < cl.getLength(); i++) {
      String lname = cl.item( i).getLocalName();
      // Non-element children such as text have a null local name, so the null checks skip them.
      if( lname != null && lname.equals( names[4])) {
        result.setURI( URI.decode( cl.item( i)));
        break;
      }
      else if( lname != null && cl.item( i).getLocalName().equals( names[2])) {
        result.setBase64Binary( Base64Binary.decode( cl.item( i)));
        break;
      }
    }

    // The test looks at the total child count, not at whether a match was found. A node with only
    // unmatched children still returns a result with neither field set, and only a childless node
    // raises entry 1 as the message.
    if( cl.getLength() != 0)
      return result;

    throw new XmlException( names[1]);
  }
}
