/*
 * Reads and writes one XML element as a Reference2 subclass. parse turns an optional attribute
 * into a URI location and scans the children, building the target from one child name and the
 * handler from another. encode emits the location, the valid flag, the target's bytes and the
 * handler's bytes in that order and returns the writer's output. Names are looked up in a strings
 * table, and tagName is copied from that table once the static initializer has filled it.
 */
package pl.com.galmelix.xml.element2;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class TimeStampUtils extends Reference2 {
  public static final String tagName;

  public TimeStampUtils() {
    super();
  }

  public byte[] encode(String tagName, String namespace) {
    XmlWriter writer = new XmlWriter(tagName, namespace);
    writer.writeIndented(strings[5]);
    // The location attribute appears only when a URI was set, so an element parsed without that
    // attribute is written back without it as well.
    if (location != null)
      writer.writeAttribute(strings[1], location.toASCIIString());
    writer.writeBlankLine(valid);
    writer.writeRawBytes(target.encode(tagName, namespace));
    writer.writeRawBytes(handler.encode(tagName, namespace));
    writer.writeOpenTag(strings[3]);
    return writer.getOutput();
  }

  public static TimeStampUtils parse(Node node) throws XmlException {
    TimeStampUtils sigProps = new TimeStampUtils();
    sigProps.setNode(node);
    NamedNodeMap attr = node.getAttributes();
    // The same attribute name is both tested and read here, and a value that is not a valid URI is
    // wrapped in an XmlEngineException built from the message and the original exception.
    if (attr.getNamedItem(strings[0]) != null) {
      try {
        URI location =
          new URI(attr.getNamedItem(strings[0]).getNodeValue());
        sigProps.setLocation(location);
      } catch (URISyntaxException e) {
        throw new XmlEngineException(e.getMessage(), e);
      }
    }
    Envelope3 handler = null; LabelElement target=null;
    NodeList nodes = node.getChildNodes();
    for (int i=0; i<nodes.getLength(); i++) {
      String localName = nodes.item(i).getLocalName();
      if (localName == null)
        continue;
      if (localName.equals(strings[6])) {
        target = LabelElement.parse(nodes.item(i));
        sigProps.setTarget(target);
      }
      else
        if (localName.equals(strings[2])) {
          handler = Envelope3.fromNode(nodes.item(i));
          sigProps.setHandler(handler);
        }
    }
    // an element without any children is rejected
    if (nodes.getLength() == 0)
      throw new XmlEngineException(strings[4]);
    else
      return sigProps;
  }

  private static final String[] strings;
  static {
    String[] decoded = new String[7];
    int count = decode("", 3, 91, decoded, 0);
    // The second call starts writing at the count the first call returned, so its entries follow
    // the first call's entries in the array.
    decode("", 9, 112, decoded, count);
    strings = decoded;
    tagName = strings[3];
  }

  // Splits the packed text into length-prefixed chunks and unmasks each chunk.
  private static int decode(String data, int firstLength, int mask, String[] out, int count) {
    int length = data.length();
    int chunkLength = firstLength;
    int pos = -1;
    while (true) {
      pos++;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      int j = 0;
      do {
        // j restarts at 0 for each chunk, so every chunk is unmasked with the same mask and the
        // key sequence from keyAt(0), which repeats every seven chars.
        chars[j] = (char) (chars[j] ^ (mask ^ keyAt(j)));
        j++;
      } while (j < chars.length);
      out[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos >= length)
        return count;
      chunkLength = data.charAt(pos);
    }
  }

  private static int keyAt(int index) {
    switch (index % 7) {
      case 0:
        return 52;
      case 1:
        return 35;
      case 2:
        return 57;
      case 3:
        return 1;
      case 4:
        return 11;
      case 5:
        return 116;
      default:
        return 73;
    }
  }
}
