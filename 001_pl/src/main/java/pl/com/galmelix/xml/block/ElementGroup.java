/*
 * Builds a signed message from a DOM element by matching each child element's local name against a
 * string table and storing it as the header, signature, timestamp, envelope or reference part. It
 * serialises itself through the inherited three-argument toBytes under a fixed name from the same
 * table. The static initialiser fills the table once, when the class loads, so every lookup sees
 * the finished values.
 */
package pl.com.galmelix.xml.block;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element2.ElementReader;
import pl.com.galmelix.xml.element2.Envelope3;
import pl.com.galmelix.xml.element2.KeyValueElement;
import pl.com.galmelix.xml.element2.SignedMessage;
import pl.com.galmelix.xml.element2.ValueElement;

public class ElementGroup extends SignedMessage {

  public static final String rootName;
  private static final String[] elementNames;

  // decodes the packed constant strings
  static {
    // Eight slots bound the number of chunks the loop may decode; a ninth chunk would overflow the
    // array.
    String[] decoded = new String[8];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    int chunkLength = 6;
    int position = -1;
    int key = 66;
    boolean lastPart = false;
    while (true) {
      // Position starts at -1 so this step lands on 0; on later passes it steps past the length
      // character read below.
      position++;
      char[] chars = packed.substring(position, position + chunkLength)
          .toCharArray();
      int index = 0;
      do {
        int mask;
        // The mask repeats every seven characters, and each character is XORed with key ^ mask, so
        // one chunk's result depends on both the pass key and the index.
        switch (index % 7) {
          case 0:
            mask = 31;
            break;
          case 1:
            mask = 89;
            break;
          case 2:
            mask = 69;
            break;
          case 3:
            mask = 29;
            break;
          case 4:
            mask = 102;
            break;
          case 5:
            mask = 4;
            break;
          default:
            mask = 51;
            break;
        }
        chars[index] = (char)(chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars)
          .intern();
      position += chunkLength;
      // While the position is still inside the packed string, the character there gives the next
      // chunk's length.
      if (position < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }
      if (lastPart) {
        break;
      }
      // When the first packed string runs out, a second pass starts with its own length and key;
      // lastPart ends the loop after it.
      packed = "";
      packedLength = "".length();
      chunkLength = 11;
      position = -1;
      key = 44;
      lastPart = true;
    }
    elementNames = decoded;
    rootName = elementNames[7];
  }

  public static ElementGroup fromNode(Node node) throws XmlException {
    ElementGroup result = new ElementGroup();
    result.setNode(node);
    NodeList nList = node.getChildNodes();
    for (int m = 0; m < nList.getLength(); ++m) {
      // getLocalName is null for text and comment nodes, so only elements are matched.
      if (nList.item(m).getLocalName() == null) {
        continue;
      }
      // A repeated child name overwrites the part set by the earlier child.
      if (nList.item(m).getLocalName().equals(elementNames[0])) {
        result.setHeader(KeyValueElement
            .fromNode(nList.item(m)));
      } else if (nList.item(m).getLocalName()
          .equals(elementNames[6])) {
        result.setSignature(ValueElement.parse(nList.item(m)));
      } else if (nList.item(m).getLocalName()
          .equals(elementNames[1])) {
        result.setTimestamp(ElementReader
            .parse(nList.item(m)));
      } else if (nList.item(m).getLocalName()
          .equals(elementNames[2])) {
        result.setEnvelope(
            Envelope3.fromNode(nList.item(m)));
      } else if (nList.item(m).getLocalName()
          .equals(elementNames[5])) {
        result.setReference(
            BlockParser.parse(nList.item(m)));
      }
    }
    // Only a node with no children at all is rejected; a node whose children are all text returns
    // with every part unset.
    if (nList.getLength() == 0)
      throw new XmlEngineException(
          elementNames[4]);
    return result;
  }

  @Override
  public byte[] toBytes(String tag, String padding) {
    return toBytes(elementNames[3], tag, padding);
  }
}
