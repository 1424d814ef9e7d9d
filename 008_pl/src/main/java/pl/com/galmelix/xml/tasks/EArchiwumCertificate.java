/*
 * Builds a certificate object from a DOM element. decode reads a type attribute, then walks the
 * element's children and passes each recognised one to its part decoder (subject, issuer, serial,
 * validity bounds, binary data), storing each result through a setter. Element and attribute names
 * come from an eleven-entry string table that the static initializer fills in two passes.
 * encodeXML passes one table entry to the inherited encoder.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class EArchiwumCertificate extends AbstractCertificateType
{
  public final static String rootName;
  private final static String[] strings10;
  
  // Decodes the string table of this class; it is stored in two parts with different keys.
  static
  {
    String[] decoded = new String[11];
    int count = 0;
    String data = "";
    int length = "".length();
    char chunkLength = '1';
    int pos = -1;
    int key = 91;
    boolean lastPart = false;
    for (;;)
    {
      pos++;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do
      {
        chars[index] = ((char)(chars[index] ^ (key ^ (index % 7 == 0 ? 116 : index % 7 == 1 ? 118 : index % 7 == 2 ? 16 : index % 7 == 3 ? 27 : index % 7 == 4 ? 93 : index % 7 == 5 ? 61 : 36))));
        index++;
      } while (index < chars.length);
      decoded[(count++)] = new String(chars).intern();
      pos += chunkLength;
      // While data remains, the char after the current chunk gives the next chunk's length. When
      // the first part runs out, the loop restarts on the second part with a new key and first
      // length, and lastPart ends it after that part.
      if (pos < length)
      {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (lastPart) {
        break;
      }
      data = "";
      length = "".length();
      chunkLength = '\024';
      pos = -1;
      key = 82;
      lastPart = true;
    }
    strings10 = decoded;
    rootName = strings10[9];
  }
  
  public byte[] encodeXML(String prefix, String namespace)
  {
    return encodeXML(strings10[2], prefix, namespace);
  }
  
  public static EArchiwumCertificate decode(Node node)
    throws XmlException
  {
    int flag = DataObject.probeFlag();
    EArchiwumCertificate certificate = new EArchiwumCertificate();
    certificate.setNode(node);
    NamedNodeMap attributes = node.getAttributes();
    Node typeNode = attributes.getNamedItem(strings10[8]);
    Node parent = typeNode;
    // Only a nonzero flag reads the type attribute and makes the element itself the parent whose
    // children are scanned. The presence test uses entry 8, but the value is read from the
    // attribute named by entry 6.
    if (flag != 0)
    {
      if (typeNode != null) {
        certificate.setCertificateType(attributes.getNamedItem(strings10[6]).getNodeValue());
      }
      parent = node;
    }
    NodeList children = parent.getChildNodes();
    int index = 0;
    while (index < children.getLength())
    {
      if (flag == 0) {
        break;
      }
      String name = children.item(index).getLocalName();
      // Children without a local name, such as text or comment nodes, are skipped. Unrecognised
      // names are ignored, and a repeated name is decoded again and passed to its setter a second
      // time.
      if (name != null)
      {
        if (name.equals(strings10[10])) {
          certificate.setSubject(Subject.decode(children.item(index)));
        } else if (children.item(index).getLocalName().equals(strings10[4])) {
          certificate.setIssuer(Issuer.decode(children.item(index)));
        } else if (children.item(index).getLocalName().equals(strings10[3])) {
          certificate.setSerial(Serial.decode(children.item(index)));
        } else if (children.item(index).getLocalName().equals(strings10[7])) {
          certificate.setValidFrom(ValidFrom.decode(children.item(index)));
        } else if (children.item(index).getLocalName().equals(strings10[1])) {
          certificate.setValidTo(ValidTo.decode(children.item(index)));
        } else if (children.item(index).getLocalName().equals(strings10[5])) {
          certificate.setBase64Binary(Base64Binary.decode(children.item(index)));
        }
      }
      index++;
    }
    // An element with no child nodes at all fails, with entry 0 as the message.
    if (children.getLength() == 0) {
      throw new XmlException(strings10[0]);
    }
    return certificate;
  }
}
