/*
 * Models an XML element with five child parts, converting it to bytes and reading it back from a
 * DOM node. serialize writes a prefixed start, the children in a fixed order and a closing tag
 * named by elementName. parse does the reverse, choosing each child's parser by its local name and
 * storing the result through the setters. Both methods look up element names in the shared static
 * names table, which the static initializer fills once when the class loads.
 */
package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.signature3.AbstractSerializer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class SignatureDocument extends XmlNodeBase {

  public static final String elementName;
  private MessageBody keyInfo = null;
  private EncodedDigest signatureValue = null;
  private EncodedValue signedInfo = null;
  private EncodedSignature object = null;
  private ModeElement transforms = null;
  /**
   * Element names shared by serialize and parse, indexed by position; elementName is the entry at
   * index 1.
   */
  private static final String[] names;

  // Decodes the obfuscated name table.
  static {
    String[] xmlNames = new String[8];
    int idx = 0;
    String encoded = "";
    int len = encoded.length();
    // Length of the next block to read; after each block it is reloaded from the character that
    // follows the block.
    char chunk = '\n';
    int pos = -1;
    int key = 117;
    int mode = -1;
    pos++;
    String block = encoded.substring(pos, pos + chunk);
    while (true) {
      char[] arr = block.toCharArray();
      int i = 0;
      do {
        int mask;
        switch (i % 7) {
          case 0:
            mask = 72;
            break;
          case 1:
            mask = 101;
            break;
          case 2:
            mask = 26;
            break;
          case 3:
            mask = 90;
            break;
          case 4:
            mask = 118;
            break;
          case 5:
            mask = 95;
            break;
          default:
            mask = 26;
        }
        // Each character is XORed with key ^ mask, where mask cycles with period 7 over the
        // position in the block.
        arr[i] = (char) (arr[i] ^ (key ^ mask));
        i++;
      } while (i < arr.length);
      String result = new String(arr).intern();
      xmlNames[idx++] = result;
      pos += chunk;
      if (pos < len) {
        chunk = encoded.charAt(pos);
      } else if (mode == 0) {
        names = xmlNames;
        elementName = names[1];
        break;
      } else {
        encoded = "";
        len = encoded.length();
        chunk = '\u0014';
        pos = -1;
        key = 54;
        mode = 0;
      }
      pos++;
      block = encoded.substring(pos, pos + chunk);
    }
  }

  public ModeElement getTransforms() {
    return transforms;
  }

  public void setTransforms(ModeElement transforms) {
    this.transforms = transforms;
  }

  public EncodedValue getSignedInfo() {
    return signedInfo;
  }

  public void setSignedInfo(EncodedValue signedInfo) {
    this.signedInfo = signedInfo;
  }

  public MessageBody getKeyInfo() {
    return keyInfo;
  }

  public void setKeyInfo(MessageBody keyInfo) {
    this.keyInfo = keyInfo;
  }

  public EncodedDigest getSignatureValue() {
    return signatureValue;
  }

  public void setSignatureValue(EncodedDigest signatureValue) {
    this.signatureValue = signatureValue;
  }

  public EncodedSignature getObject() {
    return object;
  }

  public void setObject(EncodedSignature object) {
    this.object = object;
  }

  public byte[] serialize(final String path, final String namespace) {
    XmlWriter writer = new XmlWriter(path, namespace);
    // The prefixed opening comes first; the child bytes below are appended in a fixed order.
    writer.writePrefixed(names[2], valid);
    // keyInfo, signatureValue and signedInfo are dereferenced without a null check, so they must
    // be set before serialize is called.
    writer.writeRawBytes(keyInfo.sign(path + "", namespace));
    writer.writeRawBytes(signatureValue.encode(path + "", namespace));
    String[] filler = AbstractSerializer.getStrings();
    writer.writeRawBytes(signedInfo.encode(path + "", namespace));
    // object is written only when getStrings returns non-null and object is set; transforms needs
    // only to be set.
    if (filler != null) {
      if (object != null) {
        writer.writeRawBytes(object.encode(path + "", namespace));
      }
    }
    if (transforms != null) {
      writer.writeRawBytes(transforms.encode(path + "", namespace));
    }
    // Closes the output with the tag named by elementName.
    writer.writeOpenTag(names[1]);
    return writer.getOutput();
  }

  public static SignatureDocument parse(final Node node) throws XmlException {
    SignatureDocument doc = new SignatureDocument();
    String[] filler = AbstractSerializer.getStrings();
    doc.setNode(node);
    NodeList children = node.getChildNodes();
    // A child with a repeated name replaces the part stored from an earlier one, because the
    // setters overwrite.
    for (int i = 0; i < children.getLength(); i++) {
      if (filler == null) {
        break;
      }
      final Node child = children.item(i);
      String type = child.getLocalName();
      // DOM nodes such as text nodes usually have a null local name and are skipped.
      if (type == null) {
        continue;
      }
      if (type.equals(names[7])) {
        doc.setKeyInfo(MessageBody.parse(child));
      } else if (children.item(i).getLocalName().equals(names[5])) {
        doc.setSignatureValue(EncodedDigest.parse(child));
      } else if (children.item(i).getLocalName().equals(names[3])) {
        doc.setSignedInfo(EncodedValue.parse(child));
      } else if (children.item(i).getLocalName().equals(names[6])) {
        doc.setObject(EncodedSignature.parse(child));
      } else if (children.item(i).getLocalName().equals(names[0])) {
        doc.setTransforms(ModeElement.fromNode(child));
      }
    }

    // The empty check comes after the loop, so a node without children still gets the whole pass
    // before the exception is thrown.
    if (children.getLength() == 0) {
      throw new XmlException(names[4]);
    }
    return doc;
  }

}
