/*
 * Holds a signature's algorithm attribute and four child elements, converting between them and
 * XML. parse reads the attribute and sends each recognised child element, by its local name, to
 * the matching type's parser. encodeXML writes the attribute and then the children in a fixed
 * order: key info, transforms, config block, and last the inherited signing result. Both methods
 * check Header.getPending(); a non-null result skips the attribute and the child elements. The
 * exception is the signing result, which encodeXML still writes. Element names and messages come
 * from a string table decoded in the static initializer.
 */
package pl.com.galmelix.xml.payload;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.tasks.AbstractSigningItem;
import pl.com.galmelix.xml.tasks.DataTimeStampToAttach;
import pl.com.galmelix.xml.tasks.SigningResult;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlWriter;

public class Signature2 extends AbstractSigningItem {
  public static final String TAG_NAME;

  /**
   * Each field starts null, and encodeXML skips null ones except signedInfo, which it writes
   * without a null check; signedInfo must therefore be set before encoding while nothing is
   * pending.
   */
  private String algorithm = null;
  private Envelope keyInfo = null;
  private ConfigBlock signedInfo = null;
  private DataTimeStampToAttach transforms = null;
  private static final String[] STRINGS;

  public DataTimeStampToAttach getTransforms() {
    return transforms;
  }

  public void setTransforms(DataTimeStampToAttach transforms) {
    this.transforms = transforms;
  }

  public ConfigBlock getSignedInfo() {
    return signedInfo;
  }

  public void setSignedInfo(ConfigBlock signedInfo) {
    this.signedInfo = signedInfo;
  }

  public String getAlgorithm() {
    return algorithm;
  }

  public void setAlgorithm(String algorithm) {
    this.algorithm = algorithm;
  }

  public Envelope getKeyInfo() {
    return keyInfo;
  }

  public void setKeyInfo(Envelope keyInfo) {
    this.keyInfo = keyInfo;
  }

  @Override
  public byte[] encodeXML(String encoding, String writerImplementation) {
    XmlWriter writer = new XmlWriter(encoding, writerImplementation);

    // A non-null result suppresses the attribute, the blank line and the three child elements,
    // leaving only the signing result and the closing call.
    XmlElement[] pendingRooms = Header.getPending();

    writer.writeIndented(STRINGS[6]);
    if (pendingRooms == null) {
      if (algorithm != null) {
        writer.writeAttribute(STRINGS[2], algorithm);
      }
      // modified is an inherited field, passed unchanged to the writer.
      writer.writeBlankLine(modified);
      if (keyInfo != null) {
        writer.writeRawBytes(keyInfo.serialize(encoding + "", writerImplementation));
      }

      if (transforms != null) {
        writer.writeRawBytes(transforms.encodeXML(encoding + "", writerImplementation));
      }
      writer.writeRawBytes(signedInfo.toBytes(encoding + "", writerImplementation));
    }
    // signingResult is inherited and is checked outside the pending block, so it is written
    // whether or not elements are pending.
    if (signingResult != null) {
      writer.writeRawBytes(signingResult.encodeXML(encoding + "", writerImplementation));
    }

    // Uses table entry 4, the same entry assigned to TAG_NAME, and runs after all children have
    // been written.
    writer.writeOpenTag(STRINGS[4]);

    return writer.getOutput();
  }

  public static Signature2 parse(Node node) throws XmlException {
    XmlElement[] pendingDrawers = Header.getPending();
    Signature2 signature = new Signature2();
    signature.setNode(node);
    NamedNodeMap attributes = node.getAttributes();
    Node algorithmItem = attributes.getNamedItem(STRINGS[8]);
    // while elements are pending, children are taken from the attribute node instead
    Node parent = algorithmItem;
    // When nothing is pending, the algorithm is set only if the attribute exists, and children are
    // read from the element itself rather than the attribute node.
    if (pendingDrawers == null) {
      if (algorithmItem != null) {
        signature.setAlgorithm(attributes
          .getNamedItem(STRINGS[8]).getNodeValue());
      }
      parent = node;
    }

    NodeList children = parent.getChildNodes();
    // Each match calls a setter, so if a name appears more than once the last child with it wins;
    // names matching no table entry are ignored.
    for (int x = 0; x < children.getLength() && pendingDrawers == null; x++) {
      String localName;
      if ((localName =
        children.item(x).getLocalName()) != null) {
        localName = children.item(x).getLocalName();
        if (localName.equals(STRINGS[3])) {
          signature.setKeyInfo(
            Envelope.parse(children.item(x)));
        } else if (children.item(x).getLocalName().equals(STRINGS[0])) {
          signature.setSigningResult(
            SigningResult.decode(children.item(x)));
        } else if (children.item(x).getLocalName().equals
            (STRINGS[5])) {
          signature.setSignedInfo(
            ConfigBlock.parse(children.item(x)));
        } else if (children.item(x).getLocalName().equals(STRINGS[1])) {
          signature.setTransforms(
            DataTimeStampToAttach.decode(children.item(x)));
        }
      }

    }
    // Only a node with no child nodes at all throws; even whitespace text children are enough to
    // pass this check.
    if (children.getLength() == 0) {
      throw new XmlException(
        STRINGS[7]);
    }
    return signature;
  }

  static {
    // decodes the string table from two packed parts
    String[] decoded = new String[9];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int partLength = 13;
    int key = 8;
    boolean lastPart = false;
    int position = -1;
    while (true) {
      position++;
      // A part is the partLength characters after position, and the character just past it gives
      // the next part's length.
      char[] chars = packed.substring(position, position + partLength).toCharArray();
      int index = 0;
      do {
        int mask;
        // The mask repeats every 7 characters and is combined with key; for example, index 10
        // gives 10 % 7 = 3, mask 57, and with key 8 each character there is XORed with 8 ^ 57 =
        // 49.
        switch (index % 7) {
          case 0:
            mask = 1;
            break;
          case 1:
            mask = 120;
            break;
          case 2:
            mask = 102;
            break;
          case 3:
            mask = 57;
            break;
          case 4:
            mask = 59;
            break;
          case 5:
            mask = 65;
            break;
          default:
            mask = 126;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      position += partLength;
      if (position < packedLength) {
        partLength = packed.charAt(position);
        continue;
      }
      if (lastPart) {
        break;
      }
      // Switches to the second part, with starting length 53 and key 127; lastPart ends the loop
      // after this part is consumed.
      packed = "";
      packedLength = packed.length();
      partLength = 53;
      key = 127;
      position = -1;
      lastPart = true;
    }
    STRINGS = decoded;
    // The same entry encodeXML passes to writeOpenTag, so the public tag name matches what is
    // written.
    TAG_NAME = STRINGS[4];
  }
}
