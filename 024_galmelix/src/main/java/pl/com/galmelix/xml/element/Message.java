/*
 * Models one XML element that holds a name, a body, a header and a signature, and moves it to and
 * from the DOM. At class load, nine tag and attribute names are unpacked into keys. toBytes and
 * fromNode both look up these names and use them to write the element or to send each child to its
 * parser. Both methods do their main work only while the shared static strings array is non-null,
 * and the static initializer sets it to a one-slot array.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.crypto.BaseElement;
import pl.com.galmelix.xml.crypto.Digest;
import pl.com.galmelix.xml.crypto.MethodElement;

public class Message extends BaseElement {
  public static final String rootName;
  /**
   * This is shared by every instance. When it is null, toBytes skips all fields except the
   * trailer, and fromNode reads no children.
   */
  private static String[] strings;
  /**
   * Holds nine unpacked names that index tags, attributes and the error message used below.
   */
  private static final String[] keys;
  private String name = null;
  private Header body = null;
  private Envelope header = null;
  private MethodElement signature = null;

  static {
    final String[] decoded = new String[9];
    setStrings(new String[1]);
    // The first call fills the array from slot 0 with salt 54. The count it returns is where the
    // second call, using salt 9, keeps appending. All segments from both calls must fit in the
    // nine slots.
    final int count = decodeInto(decoded, 0, "", 2, 54);
    decodeInto(decoded, count, "", 17, 9);
    keys = decoded;
    rootName = keys[1];
  }

  // Splits the packed text into length-prefixed segments, unmasks them and appends them to the target.
  private static int decodeInto(final String[] target, int count, final String packed, final int firstLength,
      final int salt) {
    final int size = packed.length();
    int segmentLength = firstLength;
    int position = -1;
    while (true) {
      position++;
      final char[] chars = packed.substring(position, position + segmentLength).toCharArray();
      int index = 0;
      do {
        chars[index] ^= (char) (salt ^ mask(index));
        index++;
      } while (index < chars.length);
      target[count++] = new String(chars).intern();
      position += segmentLength;
      if (position >= size) {
        return count;
      }
      // Every segment after the first takes its length from the char just before it, and the
      // increment at the top of the loop steps past that char.
      segmentLength = packed.charAt(position);
    }
  }

  private static int mask(final int index) {
    switch (index % 7) {
      case 0:
        return 26;
      case 1:
        return 31;
      case 2:
        return 58;
      case 3:
        return 47;
      case 4:
        return 63;
      case 5:
        return 66;
      default:
        return 105;
    }
  }

  public Message() {
  }

  public Envelope getHeader() {
    return header;
  }

  public void setHeader(final Envelope value) {
    header = value;
  }

  public Header getBody() {
    return body;
  }

  public void setBody(final Header value) {
    body = value;
  }

  public String getName() {
    return name;
  }

  public void setName(final String value) {
    name = value;
  }

  public byte[] toBytes(final String encodingName, final String encodePass) {
    final XmlWriter writer = new XmlWriter(encodingName, encodePass);
    // Children go out in a fixed order: name attribute, text, signature, body, header, then
    // trailer. The element name keys[1] is written last.
    writer.writeIndented(keys[8]);
    final String[] flags = getStrings();
    if (flags != null) {
      if (this.name != null) {
        writer.writeAttribute(keys[0], this.name);
      }
      writer.writeEscaped(this.text);
      if (this.signature != null) {
        writer.writeRawBytes(signature.toBytes(encodingName + "", encodePass));
      }
      if (this.body != null) {
        writer.writeRawBytes(body.toBytes(encodingName + "", encodePass));
      }
      // This has no null check, so header must already be set whenever strings is non-null.
      writer.writeRawBytes(this.header.toBytes(encodingName + "", encodePass));
    }
    if (this.trailer != null) {
      writer.writeRawBytes(this.trailer.toBytes(encodingName + "", encodePass));
    }
    writer.writeOpenTag(keys[1]);
    final byte[] bytes = writer.getOutput();
    if (flags == null) {
      // This branch runs only when strings is null. It then resets XmlNodeBase's shared table to
      // two zeros.
      XmlNodeBase.setTable(new int[2]);
    }
    return bytes;
  }

  public static Message fromNode(final Node mainNode) throws XmlException {
    final Message root = new Message();
    root.setNode(mainNode);
    final String[] flags = getStrings();
    final NamedNodeMap attributes = mainNode.getAttributes();
    // The name is copied from attribute keys[0], but only if attribute keys[6] is present. When
    // strings is null, the children are read from that keys[6] attribute node instead of the
    // element.
    final Node namedItem = attributes.getNamedItem(keys[6]);
    Node source = namedItem;
    if (flags != null) {
      if (namedItem != null) {
        root.setName(attributes.getNamedItem(keys[0]).getNodeValue());
      }
      source = mainNode;
    }

    final NodeList children = source.getChildNodes();
    for (int index = 0; index < children.getLength(); index++) {
      if (flags == null) {
        break;
      }
      final String localName = children.item(index).getLocalName();
      // Nodes without a local name, such as text nodes, cannot match any key and are skipped.
      if (localName == null) {
        continue;
      }
      if (localName.equals(keys[2])) {
        root.setSignature(MethodElement.parse(children.item(index)));
      } else if (localName.equals(keys[5])) {
        root.setBody(Header.parse(children.item(index)));
      } else if (localName.equals(keys[4])) {
        root.setDigest(Digest.parse(children.item(index)));
      } else if (localName.equals(keys[7])) {
        root.setHeader(Envelope.parse(children.item(index)));
      }
    }

    // An element with no child nodes at all is rejected with the keys[3] message, even though
    // every field is optional.
    if (children.getLength() == 0) {
      throw new XmlException(keys[3]);
    }

    return root;
  }

  public MethodElement getSignature() {
    return signature;
  }

  public void setSignature(final MethodElement value) {
    signature = value;
  }

  public static void setStrings(final String[] value) {
    strings = value;
  }

  public static String[] getStrings() {
    return strings;
  }
}
