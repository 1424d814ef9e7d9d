package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

@SuppressWarnings("unused")
public class TimeStampingCertificate extends AbstractCertificateType {


  public static final String name;

  private static final String[] keys;

  public static TimeStampingCertificate decode(Node node) throws XmlException {
    TimeStampingCertificate object = new TimeStampingCertificate();
    object.setNode(node);
    NamedNodeMap attr = node.getAttributes();
    Node attrNode = attr.getNamedItem(keys[5]);
    if (attrNode != null) {
      object.setCertificateType(attr.getNamedItem(keys[8]).getNodeValue());
    }
    NodeList childNodes = node.getChildNodes();
    int index = 0;
    while (index < childNodes.getLength()) {
      String localName = childNodes.item(index).getLocalName();
      if (localName != null) {
        if (localName.equals(keys[6])) {
          Subject subject = Subject.decode(childNodes.item(index));
          object.setSubject(subject);
        } else if (localName.equals(keys[0])) {
          Issuer issuer = Issuer.decode(childNodes.item(index));
          object.setIssuer(issuer);
        } else if (localName.equals(keys[4])) {
          Serial serial = Serial.decode(childNodes.item(index));
          object.setSerial(serial);
        } else if (localName.equals(keys[7])) {
          ValidFrom validFrom = ValidFrom.decode(childNodes.item(index));
          object.setValidFrom(validFrom);
        } else if (localName.equals(keys[3])) {
          ValidTo validTo = ValidTo.decode(childNodes.item(index));
          object.setValidTo(validTo);
        } else if (localName.equals(keys[10])) {
          Base64Binary base64Binary = Base64Binary.decode(childNodes.item(index));
          object.setBase64Binary(base64Binary);
        }
      }
      index = index + 1;
    }
    if (childNodes.getLength() == 0) {
      throw new XmlException(keys[1]);
    }
    return object;
  }

  @Override
  public byte[] encodeXML(String prefix, String suffix) {
    return (this.encodeXML(keys[9], prefix, suffix));
  }

  static {
    String[] strings = new String[11];
    int count = unpackStrings("", 6, 66, new int[] {64, 44, 100, 59, 89, 10, 50}, strings, 0);
    unpackStrings("", 23, 43, new int[] {64, 44, 100, 59, 89, 10, 50}, strings, count);
    keys = strings;
    name = keys[2];
  }

  // Decodes the length-prefixed chunks of a packed string into target, returning the next free slot.
  private static int unpackStrings(String packed, int chunkLength, int key, int[] mask, String[] target, int count) {
    int length = packed.length();
    int position = -1;
    while (true) {
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
        index++;
      } while (index < chars.length);
      target[count++] = new String(chars).intern();
      position += chunkLength;
      if (position >= length) {
        return count;
      }
      chunkLength = packed.charAt(position);
    }
  }

  private static XmlException rethrow(XmlException e) {
    return e;
  }

}
