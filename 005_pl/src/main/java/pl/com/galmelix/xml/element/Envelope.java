/*
 * Converts an XML element to and from an object holding an EnvelopeInfo and an optional
 * Signature3, each of which encodes and parses itself. encode builds output with an XmlWriter and
 * splices in each child's encoded bytes. parse walks the DOM children and hands the first
 * recognised one to that class's parse. Both methods do more only when Guard.state() returns
 * non-null.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Envelope extends XmlNodeBase {

  /**
   * Set in the static initializer to the fifth label, which is the same label encode passes to
   * writeOpenTag.
   */
  public static final String rootName;

  private EnvelopeInfo info;

  private Signature3 extra;

  private static final String[] labels;

  /**
   * The info bytes are written whether or not a guard state exists. The extra bytes and the
   * labels[4] tag follow only when Guard.state() is non-null, and extra is skipped when unset.
   */
  public byte[] encode(String rootName, String encoding) {
    XmlWriter writer = new XmlWriter(rootName, encoding);
    writer.writePrefixed(labels[3], valid);
    String[] signatures = Guard.state();

    writer.writeRawBytes(info.encode(rootName, encoding));

    if (signatures != null) {
      if (extra != null) {
        writer.writeRawBytes(extra.encode(rootName, encoding));
      }

      writer.writeOpenTag(labels[4]);
    }

    return writer.getOutput();
  }

  public static Envelope parse(Node node) throws XmlException {
    Envelope envelope = new Envelope();
    String[] signatures = Guard.state();

    NodeList children = node.getChildNodes();

    // without a guard state no child is read
    int start = children.getLength();
    // With a guard state, a node with no children raises XmlException; otherwise the node is
    // recorded and scanning starts at zero.
    if (signatures != null) {
      if (start == 0) {
        throw new XmlException(labels[2]);
      }

      envelope.setNode(node);
      start = 0;
    }

    // only the first recognised child element is read
    for (int i = start; i < children.getLength(); i++) {
      String name = children.item(i).getLocalName();

      // getLocalName returns null for nodes that are not namespace-aware elements or attributes,
      // such as text nodes.
      if (name == null) continue;

      if (children.item(i).getLocalName().equals(labels[0])) {
        EnvelopeInfo signatureInfo = EnvelopeInfo.parse(children.item(i));
        envelope.setInfo(signatureInfo);
        break;
      }

      if (!children.item(i).getLocalName().equals(labels[1])) continue;
      Signature3 signature = Signature3.parse(children.item(i));
      envelope.setExtra(signature);
      break;
    }

    return envelope;
  }

  public EnvelopeInfo getInfo() {
    return info;
  }

  public void setInfo(EnvelopeInfo info) {
    this.info = info;
  }

  public Signature3 getExtra() {
    return extra;
  }

  public void setExtra(Signature3 extra) {
    this.extra = extra;
  }

  // decodes the label table from two length-prefixed blocks
  static {
    String[] decoded = new String[5];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u0012';
    int key = 89;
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
            mask = 119;
            break;
          case 1:
            mask = 55;
            break;
          case 2:
            mask = 33;
            break;
          case 3:
            mask = 66;
            break;
          case 4:
            mask = 90;
            break;
          case 5:
            mask = 4;
            break;
          default:
            mask = 36;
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
      chunkLength = '\f';
      key = 92;
      pos = -1;
      lastBlock = true;
    }
    labels = decoded;
    rootName = labels[4];
  }
}
