/*
 * Builds a FormData from a DOM element and turns it into a message through the inherited
 * buildMessage. parse scans the children in document order and keeps only the first child whose
 * local name matches either of two table entries. A match on one entry becomes the encryptor,
 * after its text is URL-encoded and filtered; a match on the other becomes the signer. Both
 * methods read the string table that the static initializer fills at class load.
 */
package pl.com.galmelix.xml.element2;

import java.net.URLEncoder;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.elements2.ResourceElement;

public class FormData extends SignerBase {

  public static final String elementName;

  private static final String[] strings;

  public byte[] encrypt(String algo, String sessionKey) {
    return this.buildMessage(strings[0], algo, sessionKey);
  }

  public static FormData parse(Node node) throws XmlEngineException {
    FormData formData = new FormData();
    formData.setNode(node);
    SignerBase.getSessionKey();
    NodeList nodeList = node.getChildNodes();
    int i = 0;
    while (i < nodeList.getLength()) {
      String name = nodeList.item(i).getLocalName();
      if (name == null) {
        i++;
        continue;
      }
      try {
        if (name.equals(strings[5])) {
          ResourceElement childNode = ResourceElement.parseResource(nodeList.item(i));
          String value = childNode.getValue();
          String encoding = strings[6];
          // The encoding name and the removal patterns come from the table, and replaceAll treats
          // each pattern as a regular expression. Any failure here or in parseResource is rethrown
          // as XmlEngineException with the same message.
          value = URLEncoder.encode(value, encoding);
          value = value.replaceAll(strings[11], "");
          value = value.replaceAll(strings[2], "");
          value = value.replaceAll(strings[3], "");
          value = value.replaceAll(strings[8], "");
          value = value.replaceAll(strings[1], "");
          value = value.replaceAll(strings[7], "");
          childNode.setValue(value);
          formData.setEncryptor(childNode);
          break;
        }
      } catch (Exception e) {
        throw new XmlEngineException(e.getMessage(), e);
      }
      if (nodeList.item(i).getLocalName().equals(strings[10])) {
        BinaryResource resource = BinaryResource.fromNode(nodeList.item(i));
        formData.setSigner(resource);
        break;
      }
      i++;
    }
    // Only an element with no children is rejected; children that match neither name leave
    // encryptor and signer unset.
    if (nodeList.getLength() == 0) {
      throw new XmlEngineException(strings[9]);
    }
    return formData;
  }

  static {
    String[] temp = new String[12];
    int counter = 0;
    int[] mask = {5, 112, 19, 100, 41, 16, 23};
    // two packed parts of length-prefixed segments, each part XOR-encoded with its own key
    String packed = "";
    int packedLength = packed.length();
    char step = 20;
    int xorKey = 40;
    boolean lastPart = false;
    int index = -1;
    while (true) {
      index++;
      // Each segment after the first is preceded by its length character, so index++ skips that
      // character. Exactly step characters are then XORed with the part key combined with mask[pos
      // % 7].
      char[] charArray = packed.substring(index, index + step).toCharArray();
      int pos = 0;
      do {
        charArray[pos] = (char) (charArray[pos] ^ (xorKey ^ mask[pos % 7]));
        pos++;
      } while (pos < charArray.length);
      temp[counter++] = new String(charArray).intern();
      // On the first pass index is 0 and step is 20, so characters 0 to 19 are taken and
      // charAt(20) gives the next length, with the next segment starting at 21. The loop stops
      // once the second part is used up, and temp must have room for every segment.
      index += step;
      if (index < packedLength) {
        step = packed.charAt(index);
      } else if (lastPart) {
        break;
      } else {
        packed = "";
        packedLength = packed.length();
        step = 12;
        xorKey = 73;
        lastPart = true;
        index = -1;
      }
    }
    strings = temp;
    elementName = strings[4];
  }
}
