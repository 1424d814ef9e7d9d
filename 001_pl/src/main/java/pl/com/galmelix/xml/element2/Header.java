/*
 * Builds a Header from a DOM element and later hands a fixed table label, the algorithm and the
 * session key to the inherited buildMessage. parse walks the children in document order and skips
 * those without a local name. It stops at the first child whose name matches either table entry
 * and stores that child as encryptor or signer. The static initializer fills the string table and
 * elementName at class load.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements2.ResourceElement;

public class Header extends SignerBase {

  public static final String elementName;

  private static final String[] strings;

  public byte[] encrypt(String algo, String sessionKey) {
    return this.buildMessage(strings[0], algo, sessionKey);
  }

  public static Header parse(Node node) throws XmlException {
    Header header = new Header();
    header.setNode(node);
    NodeList nodeList = node.getChildNodes();
    SignerBase.getSessionKey();
    int i = 0;
    while (i < nodeList.getLength()) {
      String name = nodeList.item(i).getLocalName();
      if (name == null) {
        i++;
        continue;
      }
      // The encryptor name is tested first, and both branches break, so no child is taken as both
      // and any later matching sibling is never read.
      if (name.equals(strings[2])) {
        ResourceElement childNode = ResourceElement.parseResource(nodeList.item(i));
        header.setEncryptor(childNode);
        break;
      }
      if (name.equals(strings[1])) {
        BinaryResource resource = BinaryResource.fromNode(nodeList.item(i));
        header.setSigner(resource);
        break;
      }
      i++;
    }
    // Only a childless element fails here; children that match neither name still yield a Header
    // with nothing set.
    if (nodeList.getLength() == 0) {
      throw new XmlEngineException(strings[3]);
    }
    return header;
  }

  static {
    String[] temp = new String[5];
    int counter = 0;
    int[] mask = {27, 109, 123, 68, 81, 105, 36};
    // two packed parts of length-prefixed segments, each part XOR-encoded with its own key
    String packed = "";
    int packedLength = packed.length();
    char step = 17;
    int xorKey = 107;
    boolean lastPart = false;
    int index = -1;
    while (true) {
      index++;
      // The first part starts with a 17-character segment under key 107, and each later length is
      // read from the character that follows the previous segment. The second part restarts at 46
      // characters with key 49.
      char[] charArray = packed.substring(index, index + step).toCharArray();
      int pos = 0;
      do {
        charArray[pos] = (char) (charArray[pos] ^ (xorKey ^ mask[pos % 7]));
        pos++;
      } while (pos < charArray.length);
      temp[counter++] = new String(charArray).intern();
      index += step;
      if (index < packedLength) {
        step = packed.charAt(index);
      } else if (lastPart) {
        break;
      } else {
        packed = "";
        packedLength = packed.length();
        step = 46;
        xorKey = 49;
        lastPart = true;
        index = -1;
      }
    }
    strings = temp;
    elementName = strings[4];
  }
}
