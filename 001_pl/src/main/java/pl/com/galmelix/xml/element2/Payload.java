/*
 * Builds a Payload from a DOM element; encrypt passes a table label, the algorithm and the session
 * key to the inherited buildMessage. parse scans the children in document order, ignores those
 * without a local name, and stores the first child matching either table entry as encryptor or
 * signer before stopping. The string table and elementName are filled by the static initializer
 * when the class loads.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements2.ResourceElement;

public class Payload extends SignerBase {

  public static final String elementName;

  private static final String[] strings;

  public byte[] encrypt(String algo, String sessionKey) {
    return this.buildMessage(strings[1], algo, sessionKey);
  }

  public static Payload parse(Node node) throws XmlException {
    SignerBase.getSessionKey();
    Payload payload = new Payload();
    payload.setNode(node);
    NodeList nodeList = node.getChildNodes();
    int i = 0;
    while (i < nodeList.getLength()) {
      String name = nodeList.item(i).getLocalName();
      if (name == null) {
        i++;
        continue;
      }
      // The encryptor name is checked before the signer name, and both branches break, so at most
      // one of the two is set per parse.
      if (name.equals(strings[3])) {
        ResourceElement childNode = ResourceElement.parseResource(nodeList.item(i));
        payload.setEncryptor(childNode);
        break;
      }
      if (name.equals(strings[0])) {
        BinaryResource resource = BinaryResource.fromNode(nodeList.item(i));
        payload.setSigner(resource);
        break;
      }
      i++;
    }
    // The emptiness check runs only after the scan and rejects only elements with no children at
    // all.
    if (nodeList.getLength() == 0) {
      throw new XmlEngineException(strings[2]);
    }
    return payload;
  }

  static {
    String[] temp = new String[5];
    int counter = 0;
    int[] mask = {92, 122, 7, 20, 88, 31, 118};
    // two packed parts of length-prefixed segments, each part XOR-encoded with its own key
    String packed = "";
    int packedLength = packed.length();
    char step = 12;
    int xorKey = 87;
    boolean lastPart = false;
    int index = -1;
    while (true) {
      index++;
      // The first part begins with a 12-character segment under key 87, and each following length
      // is read from the character just after the previous segment. The second part restarts at 3
      // characters with key 33.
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
        step = 3;
        xorKey = 33;
        lastPart = true;
        index = -1;
      }
    }
    strings = temp;
    elementName = strings[4];
  }
}
