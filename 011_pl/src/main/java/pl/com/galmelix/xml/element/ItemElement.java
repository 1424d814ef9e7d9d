package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class ItemElement extends AbstractEnvelope {

  public static final String tagName;
  private static final String[] strings;

  // Decodes the string table: each part is XOR-ed with the part key and a seven-entry mask.
  static {
    String[] decoded = new String[5];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char partLength = '\u0005';
    int pos = -1;
    outer:
    while (true) {
      int key = 4;
      pos++;
      String part = packed.substring(pos, pos + partLength);
      int stage = -1;
      while (true) {
        char[] chars = part.toCharArray();
        int j = 0;
        do {
          int mask;
          switch (j % 7) {
            case 0:
              mask = 73;
              break;
            case 1:
              mask = 41;
              break;
            case 2:
              mask = 80;
              break;
            case 3:
              mask = 25;
              break;
            case 4:
              mask = 119;
              break;
            case 5:
              mask = 59;
              break;
            default:
              mask = 15;
              break;
          }
          chars[j] = (char) (chars[j] ^ (key ^ mask));
          j++;
        } while (j < chars.length);
        String value = new String(chars).intern();
        switch (stage) {
          case 0:
            decoded[count++] = value;
            if ((pos += partLength) < packedLength) {
              partLength = packed.charAt(pos);
              break;
            }
            strings = decoded;
            tagName = strings[0];
            break outer;
          default:
            decoded[count++] = value;
            if ((pos += partLength) < packedLength) {
              partLength = packed.charAt(pos);
              continue outer;
            }
            packed = "";
            packedLength = packed.length();
            partLength = '\u0005';
            pos = -1;
            break;
        }
        key = 28;
        pos++;
        part = packed.substring(pos, pos + partLength);
        stage = 0;
      }
    }
  }
  
	public byte[] encode(String xml, String charsetName) {
		return buildMessage(strings[3], xml, charsetName);
	}

  public static ItemElement parse(Node node) throws XmlException {
    ItemElement msg = new ItemElement();
    msg.setNode(node);
    boolean y = AbstractEnvelope.isDisabled();
    NodeList children = node.getChildNodes();
    // Children are only read while the flag is set; the first key info or encrypted data element ends the scan.
    if (y) {
      for (int i = 0; i < children.getLength(); i++) {
        if (children.item(i).getLocalName() == null) {
          continue;
        }
        if (children.item(i).getLocalName().equals(strings[4])) {
          UriResource keyInfo = UriResource.fromNode(children.item(i));
          msg.setKeyInfo(keyInfo);
          break;
        } else if (children.item(i).getLocalName().equals(strings[1])) {
          EncodedDataElement encData = EncodedDataElement.fromNode(children.item(i));
          msg.setEncryptedData(encData);
          break;
        }
      }
    }
    if (children.getLength() == 0) {
      throw new XmlException(strings[2]);
    }
    return msg;
  }
}
