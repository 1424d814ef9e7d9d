package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/** CRL element. */
public class CRL extends NodeHolder {
  private static final String[] strings;

  public static final String ELEMENT_NAME;

  private Issuer issuer;

  private CRLSerialNumber crlSerialNumber;

  private CRLThisUpdate crlThisUpdate;

  private List<CRLSingleExtension> crlSingleExtensions = new ArrayList<CRLSingleExtension>();

  /**
   * @return the issuer
   */
  public Issuer getIssuer() {
    return issuer;
  }

  /** Sets issuer. */
  public void setIssuer(final Issuer istIssuer) {
    this.issuer = istIssuer;
  }

  /**
   * @return the crlSerialNumber
   */
  public CRLSerialNumber getCrlSerialNumber() {
    return crlSerialNumber;
  }

  /**
   * @return the crlThisUpdate
   */
  public CRLThisUpdate getCrlThisUpdate() {
    return crlThisUpdate;
  }

  /**
   * @param crlSerialNumber
   *          the crlSerialNumber to set
   */
  public void setCrlSerialNumber(final CRLSerialNumber crlSerialNumber) {
    this.crlSerialNumber = crlSerialNumber;
  }

  /**
   * @param crlThisUpdate
   *          the crlThisUpdate to set
   */
  public void setCrlThisUpdate(final CRLThisUpdate crlThisUpdate) {
    this.crlThisUpdate = crlThisUpdate;
  }

  /**
   * Adds CRLSingleExtension
   * @param crlSingle
   *          the crlSingleExtension to add
   */
  public void addCrlSingleExtension(final CRLSingleExtension crlSingle) {
    this.crlSingleExtensions.add(crlSingle);
    
  }

  /**
   * @return the crlSingleExtensions
   */
  public List<CRLSingleExtension> getCrlSingleExtensions() {
    return crlSingleExtensions;
  }

  /**
   * Sets list of CRLSingleEstensions
   * @param crlSingleExtensions
   *          the crlSingleExtensions to set
   */
  public void setCrlSingleExtensions(
      final List<CRLSingleExtension> crlSingleExtensions) {
    this.crlSingleExtensions = crlSingleExtensions;
  }

  public byte[] encodeXML(final String istIndent, final String istEncoding) {
    XmlWriter xml = new XmlWriter(istIndent, istEncoding);
    final boolean disabled = DataObject.isDisabled();
    xml.writePrefixed(strings[0], modified);

    if (!disabled && this.issuer != null) {
      xml.writeRawBytes(this.issuer.encodeXML(istIndent + "", istEncoding));
    }
    if (!disabled && this.crlSerialNumber != null) {
      xml.writeRawBytes(this.crlSerialNumber.encodeXML(istIndent + "", istEncoding));
    }
    if (!disabled && this.crlThisUpdate != null) {
      xml.writeRawBytes(this.crlThisUpdate.encodeXML(istIndent + "", istEncoding));
    }
    if (!disabled && (this.crlSingleExtensions == null
        || this.crlSingleExtensions.isEmpty())) {
      xml.writeOpenTag(strings[5]);
      return xml.getOutput();
    }

    for (CRLSingleExtension ext: this.crlSingleExtensions) {
      xml.writeRawBytes(ext.encodeXML(istIndent, istEncoding));
      if (disabled) {
        return xml.getOutput();
      }
    }

    xml.writeOpenTag(strings[5]);
    return xml.getOutput();
  }

  /** Decode. */
  public static CRL decode(final Node istNode) throws XmlException {
    CRL crl = new CRL();
    crl.setNode(istNode);
    final boolean disabled = DataObject.isDisabled();

    final NodeList nl = istNode.getChildNodes();
    for (int i = 0; !disabled && i < nl.getLength(); i++) {
      if (nl.item(i).getLocalName() == null) {
        continue;
      }
      final String localName = nl.item(i).getLocalName();
      if (localName.equals(strings[6])) {
        crl.setCrlSerialNumber(CRLSerialNumber.decode(nl.item(i)));
      } else if (nl.item(i).getLocalName().equals(strings[1])) {
        crl.setCrlThisUpdate(CRLThisUpdate.decode(nl.item(i)));
      } else if (nl.item(i).getLocalName().equals(strings[3])) {
        crl.setIssuer(Issuer.decode(nl.item(i)));
      } else if (nl.item(i).getLocalName().equals(strings[2])) {
        crl.addCrlSingleExtension(CRLSingleExtension.decode(nl.item(i)));
      }
    }
    // an element without any children is rejected
    if (nl.getLength() == 0) {
      throw new XmlException(strings[4]);
    }

    return crl;
  }

  static {
    String[] s = new String[7];
    int index = 0;
    String encoded = "";
    int length = encoded.length();
    char chunkLength = '\u0003';
    int pos = -1;
    int key = 118;
    boolean secondPart = false;

    // each part is a run of length-prefixed chunks, each XOR-masked
    while (true) {
      pos++;
      char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
      int charIndex = 0;
      do {
        char c;
        switch (charIndex % 7) {
          case 0: c = 'W'; break;
          case 1: c = '\024'; break;
          case 2: c = 'h'; break;
          case 3: c = 'L'; break;
          case 4: c = 'H'; break;
          case 5: c = '\037'; break;
          default: c = '7';
        }
        chars[charIndex] = (char) (chars[charIndex] ^ (key ^ c));
        charIndex++;
      } while (charIndex < chars.length);
      s[index++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < length) {
        chunkLength = encoded.charAt(pos);
        continue;
      }
      if (secondPart) {
        break;
      }
      encoded = "";
      length = encoded.length();
      chunkLength = '\u0003';
      pos = -1;
      key = 126;
      secondPart = true;
    }
    strings = s;
    ELEMENT_NAME = strings[5];
  }
}
