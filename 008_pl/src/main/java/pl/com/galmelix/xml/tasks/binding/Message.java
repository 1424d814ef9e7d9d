/*
 * Binds a message element made of a text attribute plus optional settings, encoded-content and
 * result-type extension children, each parsed or encoded by its own class. parse reads the
 * attribute and then sends each child element to a handler chosen by its local name. encode uses
 * one XmlWriter to write a header, the attribute, the bytes of the nested parts and a final tag.
 * Both methods check the static prefix from ContentBase, and encode can set that prefix, which
 * changes how later calls behave.
 */
package pl.com.galmelix.xml.tasks.binding;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Message extends ContentBase {

  public byte[] encode(String filename, String tester) {
    final XmlWriter writer = new XmlWriter(filename, tester);
    writer.writeIndented(strings[5]);
    String prefix = ContentBase.getPrefix();

    writer.writeAttribute(strings[0], this.text);
    writer.writeBlankLine(dirty);

    // Settings and content are written only while prefix is null. In that case content must
    // already be set, because it is encoded without a null check.
    if (prefix == null) {
      if (settings != null) {
        writer.writeRawBytes(settings.toBytes(filename + "", tester));
      }
      writer.writeRawBytes(this.content.encode(filename + "", tester));
    }
    // The extension is written whenever it is present, whatever the prefix.
    if (extension != null) {
      writer.writeRawBytes(extension.encode(filename + "", tester));
    }

    writer.writeOpenTag(strings[1]);

    byte[] result = writer.getOutput();

    // Once XmlBase reports that it is initialized, prefix becomes non-null. After that, every
    // parse and encode on Message or EncodedContent skips its child parts.
    if (!XmlBase.isNotInitialized()) {
      setPrefix("");
    }

    return result;
  }

  public static Message parse(Node node) throws XmlException {
    final Message message = new Message();
    message.setNode(node);
    final NamedNodeMap attributes = node.getAttributes();
    Node tmp = attributes.getNamedItem(strings[3]);

    String o = ContentBase.getPrefix();
    // With no prefix, text is read only if the attribute looked up above exists, and children are
    // then taken from the element itself.
    if (o == null) {
      if (tmp != null) {
        message.setText(attributes.getNamedItem(strings[0]).getNodeValue());
      }
      tmp = node;
    }

    // When prefix is set, tmp still holds the attribute node looked up above, but the loop below
    // exits at once.
    NodeList list = tmp.getChildNodes();
    for (int i = 0; i < list.getLength(); i++) {
      if (o != null) {
        break;
      }
      String localName = list.item(i).getLocalName();
      if (localName == null) {
        continue;
      }
      // Children are told apart by local name. A later child with the same name replaces an
      // earlier one, unlike in EncodedContent, which stops at its first match.
      if (localName.equals(UriDataObject.namespace)) {
        message.setSettings(UriDataObject.fromNode(list.item(i)));
      } else if (list.item(i).getLocalName().equals(EncodedContent.key)) {
        message.setContent(EncodedContent.parse(list.item(i)));
      } else if (list.item(i).getLocalName().equals(strings[4])) {
        message.setExtension(ResultTypeParser.parse(list.item(i)));
      }
    }

    // As in EncodedContent, only an empty child list is an error. Children that match no known
    // name are ignored without any error.
    if (list.getLength() == 0) {
      throw new XmlException(strings[2]);
    }

    return message;
  }

  private String text = null;

  public String getText() {
    return this.text;
  }

  public void setText(final String new_val) {
    this.text = new_val;
  }

  private UriDataObject settings = null;

  public UriDataObject getSettings() {
    return this.settings;
  }

  public void setSettings(final UriDataObject new_val) {
    this.settings = new_val;
  }

  private EncodedContent content = null;

  public EncodedContent getContent() {
    return this.content;
  }

  public void setContent(final EncodedContent new_val) {
    this.content = new_val;
  }

  public static final String TYPE_NAME;

  private static final String[] strings;
  // decodes the XOR-encoded string table
  static {
    String[] decoded = new String[6];
    int stringsCounter = 0;
    String s = "";
    int length = "".length();
    int chunkLength = 2;
    int n = -1;
    int xorKey = 78;
    boolean secondPart = false;
    while (true) {
      n++;
      char[] chars = s.substring(n, n + chunkLength).toCharArray();
      int charCounter = 0;
      do {
        int mask;
        switch (charCounter % 7) {
          case 0:
            mask = 78;
            break;
          case 1:
            mask = 63;
            break;
          case 2:
            mask = 36;
            break;
          case 3:
            mask = 50;
            break;
          case 4:
            mask = 101;
            break;
          case 5:
            mask = 73;
            break;
          default:
            mask = 58;
            break;
        }
        chars[charCounter] = (char) (chars[charCounter] ^ (xorKey ^ mask));
        charCounter++;
      } while (charCounter < chars.length);
      decoded[stringsCounter++] = new String(chars).intern();
      if ((n += chunkLength) < length) {
        chunkLength = s.charAt(n);
        continue;
      }
      if (secondPart) {
        break;
      }
      s = "";
      length = "".length();
      chunkLength = 18;
      n = -1;
      xorKey = 94;
      secondPart = true;
    }
    strings = decoded;
    // TYPE_NAME is published from the table once the table is filled, so it is ready whenever the
    // class is first used.
    TYPE_NAME = strings[1];
  }

}
