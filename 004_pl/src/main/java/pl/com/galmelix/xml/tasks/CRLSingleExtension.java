package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.TransformBase;

/**
 * CRLSingleExtension.
 * 
 * 
 */
public class CRLSingleExtension extends TransformBase {
  protected String oidNameValue;

  private static final String[] strings;

  public static final String tagName;

  public static final String oidAttributeName;

  public CRLSingleExtension() {
    // no op
  }

  public CRLSingleExtension(final String istValue,
      final String istOidNameValue) {
    this.value = istValue;
    this.oidNameValue = istOidNameValue;
  }

  /**
   * Decode
   * 
   * @return CRLSingleExtension
   * @throws XmlException
   */
  public static CRLSingleExtension decode(final Node istNode)
      throws XmlException {
    final boolean enabled = DataObject.isEnabled();
    if (istNode.getLocalName().equals(strings[4])) {
      CRLSingleExtension crlSingleExtension = new CRLSingleExtension();
      crlSingleExtension.setNode(istNode);
      final NamedNodeMap attrs = istNode.getAttributes();
      final Node oidAttrNode = attrs.getNamedItem(strings[0]);
      // the value is read from the element itself unless DataObject is not enabled
      Node valueSource = oidAttrNode;
      if (enabled) {
        if (oidAttrNode != null) {
          crlSingleExtension.setOidNameValue(attrs.getNamedItem(strings[0]).getNodeValue());
        }
        valueSource = istNode;
      }
      final Node elem = valueSource.getChildNodes().item(0);
      if (enabled && elem != null) {
        crlSingleExtension.setValue(XmlSerializer.passThrough(elem.getNodeValue()));
      } else {
        crlSingleExtension.setValue("");
      }
      return crlSingleExtension;
    } else {
      throw new XmlException(strings[2]);
    }
  }

  public byte[] encodeXML(final String istIndent, final String istEncoding) {
    final XmlWriter xml = new XmlWriter(istIndent, istEncoding);

    xml.writeIndented(strings[3]);
    final boolean enabled = DataObject.isEnabled();
    String text = this.oidNameValue;
    if (enabled) {
      if (this.oidNameValue != null) {
        xml.writeAttribute(strings[1], this.oidNameValue);
      }

      xml.writeBlankLine(this.active);
      text = this.value;
    }

    if (text != null) {
      xml.writeEscaped(this.value);
    }

    xml.writeOpenTag(strings[4]);
    return xml.getOutput();
  }

  /**
   * @return the oidNameValue
   */
  public String getOidNameValue() {
    return oidNameValue;
  }

  /**
   * @param istOidNameValue
   *        the oidNameValue to set
   */
  public void setOidNameValue(final String istOidNameValue) {
    this.oidNameValue = istOidNameValue;
  }

  static {
    String[] s = new String[5];
    int index = 0;
    String encoded = "";
    int length = encoded.length();
    char chunkLength = '\u0007';
    int pos = -1;
    int key = 109;
    boolean secondPart = false;

    // each part is a run of length-prefixed chunks, each XOR-masked
    while (true) {
      pos++;
      char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
      int charIndex = 0;
      do {
        char c;
        switch (charIndex % 7) {
          case 0: c = '\u000f'; break;
          case 1: c = '<'; break;
          case 2: c = 'F'; break;
          case 3: c = '{'; break;
          case 4: c = '2'; break;
          case 5: c = 'A'; break;
          default: c = 'a';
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
      chunkLength = '\u0012';
      pos = -1;
      key = 14;
      secondPart = true;
    }
    strings = s;
    tagName = strings[4];
    oidAttributeName = strings[0];
  }
}
