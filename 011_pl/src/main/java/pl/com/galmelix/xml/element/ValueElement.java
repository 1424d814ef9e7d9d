/*
 * Models a simple XML element whose only content is an identifier. fromNode reads the identifier
 * from the element's first child when the AbstractEnvelope.isDisabled() flag is true, and
 * serialize hands the work to the inherited signBytes under the NAME tag. The names and the error
 * message come from the three-entry strings table decoded in the static block.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signing2.SignatureBase;

public class ValueElement
  extends SignatureBase
{
  private static final String[] strings;
  public static final String NAME;
  
  /**
   * Delegates all writing to signBytes, with NAME as the element name.
   */
  public byte[] serialize(String prefix, String encoding)
  {
    return signBytes(strings[0], prefix, encoding);
  }
  
  static
  {
    // The source holds length-prefixed chunks; the first chunk's length is given separately
    String[] values = new String[3];
    int count = 0;
    String source = "";
    int length = 15;
    int pos = 0;
    int[] mask = { 69, 62, 26, 37, 64, 81, 56 };
    for (;;)
    {
      char[] chars = source.substring(pos, pos + length).toCharArray();
      for (int n = 0; n < chars.length; n++) {
        chars[n] = ((char)(chars[n] ^ (93 ^ mask[n % 7])));
      }
      values[count++] = new String(chars).intern();
      pos += length;
      if (pos >= source.length()) {
        break;
      }
      length = source.charAt(pos);
      pos++;
    }
    strings = values;
    NAME = strings[0];
  }
  
  public ValueElement(String identifier)
  {
    this.identifier = identifier;
  }
  
  public ValueElement() {}
  
  /**
   * Matches strings[1] and not NAME, and throws an XmlException with strings[2] on a mismatch.
   */
  public static ValueElement fromNode(Node node)
    throws XmlException
  {
    boolean flag = AbstractEnvelope.isDisabled();
    if (node.getLocalName().equals(strings[1]))
    {
      ValueElement element = new ValueElement();
      element.setNode(node);
      Node child = node.getChildNodes().item(0);
      // With the flag false or no child node, the identifier becomes an empty string rather than
      // null.
      if (flag && child != null)
      {
        element.setIdentifier(XmlSerializer.passThrough(child.getNodeValue()));
        return element;
      }
      element.setIdentifier("");
      return element;
    }
    throw new XmlException(strings[2]);
  }
}
