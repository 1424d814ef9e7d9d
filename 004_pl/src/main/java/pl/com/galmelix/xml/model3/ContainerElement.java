package pl.com.galmelix.xml.model3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.Body;
import pl.com.galmelix.xml.document.PrimaryElement;

public class ContainerElement extends NodeHolder {
  private PrimaryElement primary = null;
  private Body secondary = null;

  public static final String tagName;

  public PrimaryElement getPrimary() {
    return primary;
  }
  public void setPrimary(PrimaryElement value) {
    this.primary = value;
  }

  public Body getSecondary() {
    return secondary;
  }
  public void setSecondary(Body value) {
    this.secondary = value;
  }

  public byte[] encode(String indentation, String element, String encoding) {
    XmlWriter out = new XmlWriter(element, encoding);


    out.writePrefixed(indentation+strings[3], modified);
    out.writeRawBytes(primary.encode(element+"", encoding));
    out.writeRawBytes(secondary.encode(element+"", encoding));
    out.writeOpenTag(indentation+strings[1]);
    return out.getOutput();
  }

  public static ContainerElement parse(Node node, int index) throws XmlException {
    ContainerElement result = new ContainerElement();
    result.setNode(node);
    result.setIndex(index);

    NodeList list = node.getChildNodes();
    for (int i = 0; i < list.getLength(); i++) {
      String name = list.item(i).getLocalName();
      if (name == null)
        continue;

      if (name.equals(strings[2]))
        result.setPrimary(PrimaryElement.parse(list.item(i)));

      if (list.item(i).getLocalName().equals(strings[0]))
        result.setSecondary(Body.parse(list.item(i)));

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
    char[] firstLengths = {'\u0010', '\u000e'};
    int[] keys = {91, 101};
    int[] mask = {25, 49, 38, 86, 112, 49, 89};
    for (int block = 0; block < blocks.length; block++) {
      String encoded = blocks[block];
      int pos = -1;
      int len = firstLengths[block];
      while (true) {
        pos++;
        char[] chars = encoded.substring(pos, pos + len).toCharArray();
        int k = 0;
        do {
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
    tagName = strings[1];
  }
}
