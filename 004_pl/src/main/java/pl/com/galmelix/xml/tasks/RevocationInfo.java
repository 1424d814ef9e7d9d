/*
 * Holds the optional CRL and OCSP response children of a revocation-info element and converts them
 * to XML bytes and back from a DOM node. decode walks the node's children, hands the first
 * matching CRL or OCSP element to that type's own decode, and stores the result. encodeXML writes
 * the surrounding markup from the string table and places each non-null child's own encodeXML
 * output between the two pieces. Both directions rely on the STRINGS table, which the static
 * initializer fills before the class is used.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class RevocationInfo extends NodeHolder {

  public static final String ELEMENT_NAME;
  private static final String[] STRINGS;
  static {
    // Decodes the class's string table.
    String[] strings = new String[5];
    int count = 0;
    String encoded = "";
    int length = "".length();
    char chunkLength = '\f';
    int pos = -1;
    int key = 6;
    boolean second = false;
    while (true) {
      pos++;
      char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
        case 0:
          mask = 34;
          break;
        case 1:
          mask = 116;
          break;
        case 2:
          mask = 124;
          break;
        case 3:
          mask = 42;
          break;
        case 4:
          mask = 29;
          break;
        case 5:
          mask = 119;
          break;
        default:
          mask = 5;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      // Each decoded chunk is interned and stored in the order it is read, so every STRINGS index
      // is fixed by its position in the encoded text.
      strings[count++] = new String(chars).intern();
      // After a chunk, the next character gives the length of the following chunk. When the first
      // text runs out, the loop switches once to a second text with its own key and starting
      // length, then stops.
      if ((pos += chunkLength) < length) {
        chunkLength = encoded.charAt(pos);
        continue;
      }
      if (second) {
        break;
      }
      encoded = "";
      length = "".length();
      chunkLength = '+';
      pos = -1;
      key = 50;
      second = true;
    }
    STRINGS = strings;
    ELEMENT_NAME = STRINGS[2];
  }

  /**
   * Either child may be null. encodeXML writes only the ones that are set.
   */
  private CRL crl;
  private OCSPResponse ocspResponse;

  public CRL getCrl() {
    return this.crl;
  }

  public OCSPResponse getOcspResponse() {
    return this.ocspResponse;
  }

  public void setCrl(CRL crl) {
    this.crl = crl;
  }

  public void setOcspResponse(OCSPResponse ocspResponse) {
    this.ocspResponse = ocspResponse;
  }

  public byte[] encodeXML(String indent, String prefix) {
    XmlWriter writer = new XmlWriter(indent, prefix);
    boolean enabled = DataObject.isEnabled();
    writer.writePrefixed(STRINGS[1], this.modified);
    RevocationInfo info = this;
    if (enabled) {
      // Children are encoded with the same indent and prefix, and their bytes are copied into this
      // writer unchanged.
      if (info.crl != null) {
        writer.writeRawBytes(this.crl.encodeXML(indent + "", prefix));
      }

      info = this;
    }

    if (info.ocspResponse != null) {
      writer.writeRawBytes(this.ocspResponse.encodeXML(indent + "", prefix));
    }

    writer.writeOpenTag(STRINGS[2]);
    return writer.getOutput();
  }

  public static RevocationInfo decode(Node node) throws XmlException {
    boolean disabled = DataObject.isDisabled();
    RevocationInfo info = new RevocationInfo();
    info.setNode(node);
    NodeList childNodes = node.getChildNodes();

    // Only the first CRL or OCSP response child is decoded.
    for (int index = 0; index < childNodes.getLength(); index++) {
      if (disabled) {
        break;
      }

      // Text and comment nodes have no local name, so they are skipped before the name checks.
      String localName = childNodes.item(index).getLocalName();
      if (localName == null && !disabled) {
        continue;
      }

      localName = childNodes.item(index).getLocalName();
      if (localName.equals(STRINGS[4])) {
        CRL crl = CRL.decode(childNodes.item(index));
        info.setCrl(crl);
        if (!disabled) {
          break;
        }
      }

      if (childNodes.item(index).getLocalName().equals(STRINGS[0])) {
        OCSPResponse response = OCSPResponse.decode(childNodes.item(index));
        info.setOcspResponse(response);
        if (!disabled) {
          break;
        }
      }
    }

    try {
      // A node with no children throws. A node whose children match neither name still returns an
      // info with both fields null.
      if (childNodes.getLength() == 0) {
        throw new XmlException(STRINGS[3]);
      }
      return info;
    } catch (XmlException e) {
      throw passException(e);
    }
  }

  private static XmlException passException(XmlException e) {
    return e;
  }
}
