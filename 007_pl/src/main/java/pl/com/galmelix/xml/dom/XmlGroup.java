package pl.com.galmelix.xml.dom;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element.BaseElement;
import pl.com.galmelix.xml.element.BinaryDataElement;
import pl.com.galmelix.xml.element.ResourceLocation;

/**
 * <p>Element parsed from a single XML node.</p>
 */

public class XmlGroup extends BaseElement {

    /**
     * <p>Key passed on when reading bytes; taken from the decoded string table.</p>
     */
    public static String key;

    private static final String[] strings;

    static{
        // two packed blocks fill one table
        String[] decoded = new String[5];
        int count = splitStr("", 3, 3, decoded, 0);
        splitStr("", 5, 3, decoded, count);
        strings = decoded;
        key = strings[2];
    }

    /**
     * <p>Reads bytes for the given names using this class's key.</p>
     * @return bytes read
     */
    public byte[] readBytes(String charsetName, String resourceName) {
        return readBytesWithKey(key, charsetName, resourceName);
    }

    /**
     * <p>Shorthand for creating and configuring new XmlGroup object.</p>
     * <p>Only the first recognised child node is parsed.</p>
     * @param el node to parse
     * @return parsed XmlGroup object
     * @throws XmlException if parsing fails or the node has no children
     */
    public static XmlGroup parseNode(Node el) throws XmlException {
        String[] tmp_tab = ParserBase.getStringTable();
        XmlGroup object = new XmlGroup();
        object.setNode(el);
        NodeList tmp_nlist = el.getChildNodes();
        int i = 0;
        while(i<tmp_nlist.getLength()) {
            if (tmp_tab!=null) {
                break;
            }
            if (tmp_nlist.item(i).getLocalName()!=null) {
                if (tmp_nlist.item(i).getLocalName().equals(strings[0])) {

                        ResourceLocation rloc = null;
                        rloc = ResourceLocation.parse(tmp_nlist.item(i));
                        object.setResourceLocation(rloc);
                        break;

                }
                else if (tmp_nlist.item(i).getLocalName().equals(strings[1])) {

                        BinaryDataElement bds = null;
                        bds = BinaryDataElement.parse((tmp_nlist.item(i)));
                        object.setBinaryData(bds);
                        break;

                }
            }
            i++;
        }
        if (tmp_nlist.getLength()==0) {
                throw new XmlException(strings[4]+key+strings[3]);
        }
        return object;
    }

  /**
   * Decodes the pieces of {@code encoded} into {@code out}, starting at {@code count}.
   * The first piece is {@code firstLength} characters long; each later piece is
   * preceded by one character holding its length.
   * @return number of filled entries in {@code out}
   */
  private static int splitStr(String encoded, int firstLength, int salt, String[] out, int count) {
    int length = encoded.length();
    int c = firstLength;
    int idx = 0;
    while (true) {
      char[] tc = encoded.substring(idx, idx + c).toCharArray();
      int j = 0;
      do {
        int tmp_key;
        switch (j % 7) {
          case 0:
            tmp_key = 0x46;
            break;
          case 1:
            tmp_key = 0x0f;
            break;
          case 2:
            tmp_key = 0x2c;
            break;
          case 3:
            tmp_key = 0x4a;
            break;
          case 4:
            tmp_key = 0x04;
            break;
          case 5:
            tmp_key = 0x72;
            break;
          default:
            tmp_key = 0x3d;
            break;
        }
        tc[j] = (char)(tc[j] ^ (salt ^ tmp_key));
        j++;
      } while (j < tc.length);
      String res = new String(tc);
      res=res.intern();
      out[count++] = res;
      idx += c;
      if (idx >= length) {
        return count;
      }
      c = encoded.charAt(idx);
      idx++;
    }
  }
}
