package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

/**
 * CRLSerialNumber.
 * 
 * 
 */
public class CRLSerialNumber extends TransformBase {
  private static final String[] strings;

  public static final String tagName;

  public CRLSerialNumber() {
    // no op
  }

  public CRLSerialNumber(final String istValue) {
    this.value = istValue;
  }

  public byte[] encodeXML(final String istIndent, final String istEncoding) {
    return build(strings[0], istIndent, istEncoding);
  }

  /**
   * Decode.
   * 
   * @return obiekt CRLSerialNumber
   */
  public static CRLSerialNumber decode(final Node istNode)
      throws XmlException {
    final boolean enabled = DataObject.isEnabled();
    if (istNode.getLocalName().equals(strings[1])) {
      CRLSerialNumber crlSerialNumber = new CRLSerialNumber();
      crlSerialNumber.setNode(istNode);
      final Node elem = istNode.getChildNodes().item(0);
      if (enabled && elem != null) {
        crlSerialNumber.setValue(XmlSerializer.passThrough(elem.getNodeValue()));
      } else {
        crlSerialNumber.setValue("");
      }
      return crlSerialNumber;
    } else {
      throw new XmlException(strings[2]);
    }
  }

  static {
    String[] s = new String[3];
    int index = 0;
    String encoded = "";
    int length = encoded.length();
    char chunkLength = '\u000f';
    int pos = -1;

    // length-prefixed chunks, each XOR-masked
    while (true) {
      pos++;
      char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
      int charIndex = 0;
      do {
        char c;
        switch (charIndex % 7) {
          case 0: c = 'e'; break;
          case 1: c = 'M'; break;
          case 2: c = 'A'; break;
          case 3: c = 'R'; break;
          case 4: c = '!'; break;
          case 5: c = 'N'; break;
          default: c = '?';
        }
        chars[charIndex] = (char) (chars[charIndex] ^ (41 ^ c));
        charIndex++;
      } while (charIndex < chars.length);
      s[index++] = new String(chars).intern();
      pos += chunkLength;
      if (pos >= length) {
        break;
      }
      chunkLength = encoded.charAt(pos);
    }
    strings = s;
    tagName = strings[1];
  }
}
