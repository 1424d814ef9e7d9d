/*
 * Decodes a three-string table at class load and publishes its first entry as cipherName. parse
 * recognises one XML element by local name and builds an instance loaded from that node, with a
 * prefix taken from its first child.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.AbstractSignatureElement;

public class EncodedValue extends AbstractSignatureElement {

  private static final String[] strings;
  public static final String cipherName;
  
  static {
    // decodes the string table, chunk by chunk
    String[] ss = new String[3];
    int i = 0;
    String s = "";
    int l = s.length();
    // There is a single encoded part; the first chunk is 18 chars long, and later lengths are read
    // from the text itself.
    int i1 = 18;
    int j = -1;
    while (true) {
      j++;
      char[] ac = s.substring(j, j + i1).toCharArray();
      int k = 0;
      do {
        int key;
        switch (k % 7) {
          case 0:
            key = 117;
            break;
          case 1:
            key = 94;
            break;
          case 2:
            key = 33;
            break;
          case 3:
            key = 71;
            break;
          case 4:
            key = 66;
            break;
          case 5:
            key = 117;
            break;
          default:
            key = 44;
            break;
        }
        // At k = 8 the key is 94 (8 mod 7 = 1), so the mask is 72 ^ 94 = 22.
        ac[k] = (char) (ac[k] ^ (72 ^ key));
        k++;
      } while (k < ac.length);
      ss[i++] = new String(ac).intern();
      if ((j += i1) < l) {
        i1 = s.charAt(j);
        continue;
      }
      break;
    }
    strings = ss;
    cipherName = strings[0];
  }

  /**
   * Entry 0, the same string as cipherName, goes to process.
   */
  public byte[] decrypt(String s, String s1) {
    return process(strings[0], s, s1);
  }

  public static EncodedValue parse(Node node) throws XmlException {
    int as[] = AbstractMessage.getKeyTable();
    if(node.getLocalName().equals(strings[1])) {
      EncodedValue encodedvalue = new EncodedValue();
      // The node is passed to load, and the child text goes through normalize; the prefix is empty
      // when getKeyTable is non-null or there is no child.
      encodedvalue.load(node);
      Node node1 = node.getChildNodes().item(0);
      if(as == null && node1 != null)
        encodedvalue.setPrefix(XmlSerializer.normalize(node1.getNodeValue()));
      else
        encodedvalue.setPrefix("");
      return encodedvalue;
    }
    throw new XmlException(strings[2]);
  }
}
