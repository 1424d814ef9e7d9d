/*
 * Reads an XML element into a DataObject that carries either a URI or a Base64 binary payload, and
 * writes it back through the inherited encodeXML. The static block fills a private string table
 * and publishes one entry as key, which Message uses to recognise this element among its children.
 * Parsing depends on the static prefix shared through ContentBase: once that prefix is non-null,
 * no child is examined.
 */
package pl.com.galmelix.xml.tasks.binding;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.URI;

public class EncodedContent extends DataObject {

  /**
   * Passes the shared static key as the first argument, not any value held by this instance.
   */
  public byte[] encode(String filename, String tester) {
    return encodeXML(key, filename, tester);
  }

  public static String key;

  public static EncodedContent parse(Node node) throws XmlException {
    EncodedContent content = new EncodedContent();

    String prefix = ContentBase.getPrefix();
    content.setNode(node);
    NodeList list = node.getChildNodes();
    // only the first recognised child element is taken
    for (int i = 0; i < list.getLength(); i++) {
      // A non-null prefix ends the loop before any child is read, so the result has neither a URI
      // nor binary data set.
      if (prefix != null) {
        break;
      }
      String localName = list.item(i).getLocalName();
      // Text, comment and other non-element children have no local name and are skipped, as are
      // nodes built without namespace support.
      if (localName == null) {
        continue;
      }
      if (localName.equals(strings[4])) {
        URI uri = URI.decode(list.item(i));
        content.setURI(uri);
        break;
      }
      if (list.item(i).getLocalName().equals(strings[3])) {
        Base64Binary base64Binary = Base64Binary.decode(list.item(i));
        content.setBase64Binary(base64Binary);
        break;
      }
    }

    // Only an empty child list is rejected. An element whose children are, for example, only
    // whitespace text still produces a content object with nothing set.
    if (list.getLength() == 0) {
      throw new XmlException(strings[1] + key + strings[0]);
    }

    return content;
  }

  private static final String[] strings;
  // decodes the XOR-encoded string table
  static {
    String[] decoded = new String[5];
    int stringsCounter = 0;
    String s = "";
    int length = "".length();
    int chunkLength = 5;
    int n = -1;
    int xorKey = 116;
    boolean secondPart = false;
    while (true) {
      n++;
      char[] chars = s.substring(n, n + chunkLength).toCharArray();
      int charCounter = 0;
      do {
        int mask;
        switch (charCounter % 7) {
          case 0:
            mask = 76;
            break;
          case 1:
            mask = 104;
            break;
          case 2:
            mask = 106;
            break;
          case 3:
            mask = 23;
            break;
          case 4:
            mask = 20;
            break;
          case 5:
            mask = 5;
            break;
          default:
            mask = 45;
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
      chunkLength = 12;
      n = -1;
      xorKey = 20;
      secondPart = true;
    }
    strings = decoded;
    // This must come after the table is filled. Message reads key when it matches children, and
    // that read first triggers this class's static initialization.
    key = strings[2];
  }
}
