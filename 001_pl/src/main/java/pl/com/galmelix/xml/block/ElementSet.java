/*
 * Builds a signer from a DOM element by storing either an encryptor resource or a signer binary
 * resource, taken from the first child whose local name is recognised. It encodes itself through
 * buildMessage with namespaceUri as the first argument. The static initialiser fills a five-entry
 * string table with the same two-pass chunk and XOR scheme as ElementGroup, with different keys
 * and chunk lengths. namespaceUri is entry 3 of that table.
 */
package pl.com.galmelix.xml.block;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.element2.BinaryResource;
import pl.com.galmelix.xml.elements2.ResourceElement;
import pl.com.galmelix.xml.element2.SignerBase;

public class ElementSet extends SignerBase {

  /**
   * Not final, so any assignment elsewhere changes both encodeBytes output and the fromNode error
   * text.
   */
  public static String namespaceUri;
  private static final String[] tagNames;

  // decodes the packed constant strings
  static {
    String[] decoded = new String[5];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    int chunkLength = 3;
    int position = -1;
    int key = 48;
    boolean lastPart = false;
    while (true) {
      position++;
      char[] chars = packed.substring(position, position + chunkLength)
          .toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 24;
            break;
          case 1:
            mask = 116;
            break;
          case 2:
            mask = 7;
            break;
          case 3:
            mask = 39;
            break;
          case 4:
            mask = 64;
            break;
          case 5:
            mask = 50;
            break;
          default:
            mask = 86;
            break;
        }
        chars[index] = (char)(chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars)
          .intern();
      position += chunkLength;
      // A character still inside the packed string gives the next chunk's length; otherwise the
      // pass ends.
      if (position < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }
      if (lastPart) {
        break;
      }
      packed = "";
      packedLength = "".length();
      chunkLength = 21;
      position = -1;
      key = 3;
      lastPart = true;
    }
    tagNames = decoded;
    namespaceUri = tagNames[3];
  }

  public static ElementSet fromNode(Node node)
      throws Exception {
    ElementSet result = new ElementSet();
    result.setNode(node);
    NodeList nList = node.getChildNodes();
    // only the first recognised child element is read
    for (int b = 0; b < nList.getLength(); b++) {
      if (nList.item(b).getLocalName() == null) {
        continue;
      }
      // The encryptor name is tested before the signer name, and each branch breaks, so a later
      // child never replaces the first one read.
      if (nList.item(b).getLocalName().equals(tagNames[0])) {
        result.setEncryptor(
            ResourceElement.parseResource(nList.item(b)));
        break;
      }
      if (nList.item(b).getLocalName().equals(tagNames[2])) {
        result.setSigner(
            BinaryResource.fromNode(nList.item(b)));
        break;
      }
    }
    // This runs after the loop, so only a childless node fails; the message joins table entry 4,
    // namespaceUri and entry 1, in that order.
    if (nList.getLength() == 0) {
      throw new Exception(
          new StringBuilder(tagNames[4])
              .append(namespaceUri)
              .append(tagNames[1]).toString());
    }
    return result;
  }

  public byte[] encodeBytes(String tag, String padding) {
    // Passes the shared namespaceUri as the first argument, so the encoding changes if that field
    // is reassigned.
    return buildMessage(namespaceUri, tag, padding);
  }
}
