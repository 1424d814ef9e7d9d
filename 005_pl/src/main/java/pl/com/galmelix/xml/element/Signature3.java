/*
 * Wraps a single NodeBytesWriter child element. encode writes a prefixed element from labels[0]
 * and the inherited valid value, splices in the child's encoded bytes and ends with an open tag
 * from labels[1]. parse scans the DOM children and keeps the first one named labels[2]. As in
 * Envelope, children are read only when Guard.state() returns non-null.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Signature3 extends XmlNodeBase {

  private NodeBytesWriter value;

  /**
   * Set from labels[1], which is the label encode passes to writeOpenTag.
   */
  public static final String childName;

  private static final String[] labels;

  public byte[] encode(String rootName, String encoding) {
    XmlWriter writer = new XmlWriter(rootName, encoding);

    String[] labels = Signature3.labels;
    writer.writePrefixed(labels[0], valid);
    // value has to be set before encode is called, because its bytes are written with no null
    // check.
    writer.writeRawBytes(value.encode(rootName, encoding));
    writer.writeOpenTag(labels[1]);
    return writer.getOutput();
  }

  public static Signature3 parse(Node node) throws XmlException {
    String[] signatures = Guard.state();
    Signature3 signature = new Signature3();
    NodeList children = node.getChildNodes();
    // without a guard state no child is read
    int start = children.getLength();
    // With a guard state, an empty child list raises XmlException with labels[3]. Without one,
    // start stays at the child count, so the loop never runs and value stays null.
    if (signatures != null) {
      if (start == 0) throw new XmlException(labels[3]);
      signature.setNode(node);
      start = 0;
    }

    for (int i = start; i < children.getLength(); i++) {
      String name = children.item(i).getLocalName();

      if (name == null) continue;

      // The break means only the first matching child is parsed and any later matches are ignored.
      if (name.equals(labels[2])) {
        NodeBytesWriter writer = NodeBytesWriter.parse(children.item(i));
        signature.setValue(writer);

        break;
      }
    }

    return signature;
  }

  public NodeBytesWriter getValue() {
    return value;
  }

  public void setValue(NodeBytesWriter value) {
    this.value = value;
  }

  // decodes the label table from two length-prefixed blocks
  static {
    String[] decoded = new String[4];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u0011';
    int key = 59;
    boolean lastBlock = false;
    int pos = -1;
    while (true) {
      pos++;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 98;
            break;
          case 1:
            mask = 107;
            break;
          case 2:
            mask = 17;
            break;
          case 3:
            mask = 22;
            break;
          case 4:
            mask = 13;
            break;
          case 5:
            mask = 7;
            break;
          default:
            mask = 19;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((pos += chunkLength) < dataLength) {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (lastBlock) {
        break;
      }
      data = "";
      dataLength = "".length();
      chunkLength = '\u0011';
      key = 82;
      pos = -1;
      lastBlock = true;
    }
    labels = decoded;
    childName = labels[1];
  }
}
