package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class EncryptingTaskItem extends NodeHolder {
  public static final String elementName;

  /**
   * getResult
   *
   * @return Result
   */
  public Result getResult() {
    return result;
  }

  /**
   * setResult
   *
   * @param value Result
   */
  public void setResult(Result value) {
    result = value;
  }

  private Result result;

  /**
   * getDescription
   *
   * @return Description
   */
  public Description getDescription() {
    return description;
  }

  /**
   * setDescription
   *
   * @param value Description
   */
  public void setDescription(Description value) {
    description = value;
  }

  private Description description;

  private String id = null;

  private static final String[] lookupNames;

  /**
   * getId
   *
   * @return String
   */
  public String getId() {
    return id;
  }

  /**
   * setId
   *
   * @param value String
   */
  public void setId(String value) {
    id = value;
  }

  private DataToEncrypt dataToEncrypt = null;
  private EncryptedData encryptedData = null;

  public EncryptingTaskItem() {
    super();
  }

  /**
   * getDataToEncrypt
   *
   * @return DataToEncrypt
   */
  public DataToEncrypt getDataToEncrypt() {
    return dataToEncrypt;
  }

  /**
   * getEncryptedData
   *
   * @return EncryptedData
   */
  public EncryptedData getEncryptedData() {
    return encryptedData;
  }

  public void setDataToEncrypt(DataToEncrypt value) {
    dataToEncrypt = value;
  }

  public void setEncryptedData(EncryptedData value) {
    encryptedData = value;
  }

  public static EncryptingTaskItem decode(Node elem) throws XmlException {
    boolean enabled = DataObject.isEnabled();
    EncryptingTaskItem item = new EncryptingTaskItem();
    item.setNode(elem);
    NamedNodeMap attributes = elem.getAttributes();
    Node idNode = attributes.getNamedItem(lookupNames[5]);
    Node parent = idNode;
    if (enabled) {
      if (idNode != null) {
        item.setId(attributes.getNamedItem(lookupNames[5]).getNodeValue());
      }
      parent = elem;
    }
    NodeList children = parent.getChildNodes();
    if (enabled) {
      for (int i = 0; i < children.getLength(); i++) {
        String localName = children.item(i).getLocalName();
        if (localName == null) {
          continue;
        }
        if (localName.equals(lookupNames[0])) {
          item.setDataToEncrypt(DataToEncrypt.decode(children.item(i)));
        }
        else if (children.item(i).getLocalName().equals(lookupNames[6])) {
          item.setEncryptedData(EncryptedData.decode(children.item(i)));
        }
      }
    }
    if (children.getLength() == 0) {
      throw new XmlException(lookupNames[2]);
    }
    return item;
  }

  public byte[] encodeXML(String tabs, String enc) {
    XmlWriter writer = new XmlWriter(tabs, enc);
    writer.writeIndented(lookupNames[3]);
    writer.writeAttribute(lookupNames[4], id);
    writer.writeBlankLine(modified);
    writer.writeRawBytes(dataToEncrypt.encodeXML(tabs + "", enc));
    writer.writeRawBytes(encryptedData.encodeXML(tabs + "", enc));
    Result result = getResult();
    if (result != null) {
      writer.writeRawBytes(result.encodeXML(tabs + "", enc));
    }
    if (description != null) {
      writer.writeRawBytes(description.encodeXML(tabs + "", enc));
    }
    writer.writeOpenTag(lookupNames[1]);
    return writer.getOutput();
  }

  // Builds the lookup table from the encoded segments.
  static {
    String[] names = new String[7];
    int nameCount = 0;
    String encoded = "";
    int encodedLength = "".length();
    char step = '\r';
    int offset = -1;

    decode:
    while (true) {
      int key = 37;
      offset++;
      String segment = encoded.substring(offset, offset + step);
      int branch = -1;

      while (true) {
        char[] decoded = segment.toCharArray();
        int pos = 0;
        do {
          int mask;
          switch (pos % 7) {
            case 0:
              mask = 0x48;
              break;
            case 1:
              mask = 0x1c;
              break;
            case 2:
              mask = 0x1d;
              break;
            case 3:
              mask = 0x1c;
              break;
            case 4:
              mask = 0x24;
              break;
            case 5:
              mask = 0x0d;
              break;
            default:
              mask = 0x0f;
              break;
          }
          decoded[pos] = (char) (decoded[pos] ^ (key ^ mask));
          pos++;
        } while (pos < decoded.length);
        String value = new String(decoded).intern();

        switch (branch) {
          case 0:
            names[nameCount++] = value;
            if ((offset += step) < encodedLength) {
              step = encoded.charAt(offset);
              break;
            }
            break decode;
          default:
            names[nameCount++] = value;
            if ((offset += step) < encodedLength) {
              step = encoded.charAt(offset);
              continue decode;
            }
            encoded = "";
            encodedLength = "".length();
            step = '\u0002';
            offset = -1;
            break;
        }
        key = 123;
        offset++;
        segment = encoded.substring(offset, offset + step);
        branch = 0;
      }
    }

    lookupNames = names;
    elementName = lookupNames[1];
  }

}
