/*
 * Converts between a DOM element that holds a title child and a table-list child and a
 * GroupElement2 object. parse walks the node's direct children, skips those with no local name,
 * and hands matching ones to TitleElement.parse and TableList.parse with the same index. encode
 * writes an opening line, then the bytes of the title and the details, then a closing tag. All
 * element names come from the string table built in the static block.
 */
package pl.com.galmelix.xml.model3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class GroupElement2 extends NodeHolder {
  protected TitleElement title = null;
  protected TableList details = null;

  public static final String tagName;

  public TableList getDetails() {
    return details;
  }
  public void setDetails(TableList value) {
    this.details = value;
  }

  public TitleElement getTitle() {
    return title;
  }
  public void setTitle(TitleElement value) {
    this.title = value;
  }

  public byte[] encode(String indentation, String element, String encoding) {
    XmlWriter out = new XmlWriter(element, encoding);


    out.writePrefixed(indentation+strings[1], modified);
    // Both title and details must be set before encoding, although parse leaves either one null
    // when its child is absent.
    out.writeRawBytes(title.encode(indentation, element+"", encoding));
    out.writeRawBytes(details.serialize(indentation, element+"", encoding));
    out.writeOpenTag(indentation+strings[0]);
    return out.getOutput();
  }

  public static GroupElement2 parse(Node node, int index) throws XmlException {
    GroupElement2 result = new GroupElement2();
    result.setNode(node);
    result.setIndex(index);

    NodeList list = node.getChildNodes();
    for (int i = 0; i < list.getLength(); i++) {
      if (list.item(i).getLocalName() == null)
        continue;

      // If a child name appears more than once, the last match wins.
      if (list.item(i).getLocalName().equals(strings[3]))
        result.setTitle(TitleElement.parse(list.item(i), index));

      if (list.item(i).getLocalName().equals(strings[2]))
        result.setDetails(TableList.parse(list.item(i), index));
    }
    return result;
  }
  private final static String[] strings;

  // decodes the string table: two encoded blocks, each a run of pieces whose
  // length is stored as a char in front of the following piece
  static {
    String[] decoded = new String[4];
    int count = 0;
    String[] blocks = {"", ""};
    char[] firstLengths = {'\t', '\r'};
    int[] keys = {89, 60};
    int[] mask = {103, 101, 60, 120, 56, 110, 43};
    for (int block = 0; block < blocks.length; block++) {
      String encoded = blocks[block];
      int pos = -1;
      int len = firstLengths[block];
      while (true) {
        pos++;
        // With a first length of 9, the first piece is chars 0 to 8, index 9 holds the next length
        // and the next piece starts at 10.
        char[] chars = encoded.substring(pos, pos + len).toCharArray();
        int k = 0;
        do {
          // The mask cycles every 7 chars and is combined with the block's key.
          chars[k] = (char) (chars[k] ^ (keys[block] ^ mask[k % 7]));
          k++;
        } while (k < chars.length);
        decoded[count++] = new String(chars).intern();
        pos += len;
        if (pos >= encoded.length())
          break;
        len = encoded.charAt(pos);
      }
    }
    strings = decoded;
    // This slot is also the closing tag that encode writes.
    tagName = strings[0];
  }
}
