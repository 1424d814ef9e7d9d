/*
 * Models an XML element that holds an identifier as its text content and an optional text value as
 * an attribute. fromNode reads such an element from a DOM node, and serialize writes one with
 * XmlWriter. Both check the AbstractEnvelope.isDisabled() flag: only when it is true are the
 * attribute and the child text read or the attribute written. The names it uses come from the
 * strings table decoded in the static block.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signing2.SignatureBase;

public class NamedDataElement
  extends SignatureBase
{
  protected String text;
  private static final String[] strings;
  /**
   * The element name matched by fromNode and closed by serialize. ATTRIBUTE holds the name of the
   * attribute that fromNode reads the text from.
   */
  public static final String TAG;
  public static final String ATTRIBUTE;
  
  static
  {
    // Each source holds length-prefixed chunks; the first chunk's length is given separately
    String[] values = new String[5];
    int count = 0;
    String[] sources = { "", "" };
    int[] firstLengths = { 47, 18 };
    int[] keys = { 93, 73 };
    int[] mask = { 89, 85, 48, 54, 75, 48, 49 };
    for (int batch = 0; batch < sources.length; batch++)
    {
      String source = sources[batch];
      int length = firstLengths[batch];
      int pos = 0;
      for (;;)
      {
        char[] chars = source.substring(pos, pos + length).toCharArray();
        for (int n = 0; n < chars.length; n++) {
          chars[n] = ((char)(chars[n] ^ (keys[batch] ^ mask[n % 7])));
        }
        values[count++] = new String(chars).intern();
        pos += length;
        if (pos >= source.length()) {
          break;
        }
        length = source.charAt(pos);
        pos++;
      }
    }
    strings = values;
    ATTRIBUTE = strings[4];
    TAG = strings[3];
  }
  
  public NamedDataElement() {}
  
  public NamedDataElement(String identifier, String text)
  {
    this.identifier = identifier;
    this.text = text;
  }
  
  /**
   * Rejects any node whose local name differs from TAG by throwing an XmlException with strings[0]
   * as the message. Otherwise it returns an element whose identifier is either the passed-through
   * child text or empty.
   */
  public static NamedDataElement fromNode(Node node)
    throws XmlException
  {
    boolean disabled = AbstractEnvelope.isDisabled();
    if (node.getLocalName().equals(strings[3]))
    {
      NamedDataElement element = new NamedDataElement();
      element.setNode(node);
      NamedNodeMap attributes = node.getAttributes();
      Node textNode = attributes.getNamedItem(strings[4]);
      Node contentNode = textNode;
      if (disabled)
      {
        if (textNode != null) {
          element.setText(attributes.getNamedItem(strings[4]).getNodeValue());
        }
        contentNode = node;
      }
      // When the flag is false, contentNode is still the attribute node, and the result is
      // discarded below in favor of an empty identifier.
      Node child = contentNode.getChildNodes().item(0);
      if (disabled && child != null)
      {
        element.setIdentifier(XmlSerializer.passThrough(child.getNodeValue()));
        return element;
      }
      element.setIdentifier("");
      return element;
    }
    throw new XmlException(strings[0]);
  }
  
  /**
   * Writes the opening name and, when the flag is true, the text attribute and a blank line,
   * followed by the identifier and then TAG.
   */
  public byte[] serialize(String prefix, String encoding)
  {
    XmlWriter writer = new XmlWriter(prefix, encoding);
    boolean disabled = AbstractEnvelope.isDisabled();
    writer.writeIndented(strings[2]);
    String value = this.text;
    if (disabled)
    {
      if (value != null) {
        writer.writeAttribute(strings[1], this.text);
      }
      writer.writeBlankLine(dirty);
      if (!disabled) {
        return writer.getOutput();
      }
      // From here on, the null check concerns the identifier itself.
      value = this.identifier;
    }
    // When the flag is false, value still holds text, so whether the identifier is written depends
    // on text being non-null.
    if (value != null) {
      writer.write(this.identifier);
    }
    writer.writeOpenTag(TAG);
    return writer.getOutput();
  }
  
  public String getText()
  {
    return this.text;
  }
  
  public void setText(String text)
  {
    this.text = text;
  }
}
