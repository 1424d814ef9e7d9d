/*
 * Builds an element with an optional URI attribute, an AttributeElement header and a DualElement
 * footer from a DOM node in parse, and turns it back into bytes in serialize. Both methods read
 * Flags.isEnabled once per call: with it off, serialize emits only the opening text and parse
 * looks at no more than the first child.
 */
package pl.com.galmelix.xml.element;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

// its base was 008's Request (URI, AttributeElement, DualElement), whose name 011's built Request holds: those
// three members stand here, under the names this class calls them
public class XmlElement
  extends XmlBase
{
  private URI uri = null;
  private AttributeElement header = null;
  private DualElement footer = null;

  public void setUri(URI uri)
  {
    this.uri = uri;
  }

  public void setAttributeElement(AttributeElement header)
  {
    this.header = header;
  }

  public void setDualElement(DualElement footer)
  {
    this.footer = footer;
  }

  public static final String closeMarker;
  private static final String[] strings;

  // decodes the string table, stored in two sections with their own keys
  static
  {
    // Decoding covers two sections: after the first, using key 8, the text, chunk length and
    // position reset, the key becomes 44 and lastSection stops the loop after the second; entries
    // from both fill the six slots in order.
    String[] arrayOfString = new String[6];
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    char chunkLength = '\004';
    int key = 8;
    boolean lastSection = false;
    int pos = -1;
    while (true)
    {
      pos++;
      char[] arrayOfChar = encoded.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
        case 0:
          mask = 6;
          break;
        case 1:
          mask = 57;
          break;
        case 2:
          mask = 61;
          break;
        case 3:
          mask = 77;
          break;
        case 4:
          mask = 48;
          break;
        case 5:
          mask = 124;
          break;
        default:
          mask = 80;
          break;
        }
        arrayOfChar[index] = ((char)(arrayOfChar[index] ^ (key ^ mask)));
        index++;
      } while (index < arrayOfChar.length);
      arrayOfString[count++] = new String(arrayOfChar).intern();
      if ((pos += chunkLength) < encodedLength)
      {
        chunkLength = encoded.charAt(pos);
        continue;
      }
      if (lastSection) {
        break;
      }
      encoded = "";
      encodedLength = "".length();
      chunkLength = '\004';
      pos = -1;
      key = 44;
      lastSection = true;
    }
    strings = arrayOfString;
    closeMarker = strings[4];
  }

  public byte[] serialize(String prefix, String indent, String encoding)
  {
    boolean enabled = Flags.isEnabled();
    XmlWriter writer = new XmlWriter(indent, encoding);
    writer.writeIndented(prefix + strings[0]);
    if (enabled)
    {
      if (uri != null) {
        writer.writeAttribute(strings[1], uri.toASCIIString());
      }
      // The blank-line flag comes from the inherited dirty field.
      writer.writeBlankLine(dirty);
      writer.writeRawBytes(header.serialize(prefix, indent + "", encoding));
      writer.writeRawBytes(footer.serialize(prefix, indent + "", encoding));
      writer.writeOpenTag(prefix + strings[4]);
    }
    return writer.getOutput();
  }

  /**
   * The node and index are stored on the new element, and the same index is passed to each child
   * parse.
   */
  public static XmlElement parse(Node node, int index)
    throws XmlException
  {
    boolean enabled = Flags.isEnabled();
    try
    {
      XmlElement element = new XmlElement();
      element.setNode(node);
      element.setIndex(index);
      NamedNodeMap attributes = node.getAttributes();
      Node parent = attributes.getNamedItem(strings[2]);
      if (enabled)
      {
        if (parent != null) {
          try
          {
            element.setUri(new URI(attributes.getNamedItem(strings[1]).getNodeValue()));
          }
          catch (URISyntaxException e)
          {
            throw unwrap(e);
          }
        }
        parent = node;
      }
      NodeList children = parent.getChildNodes();
      int i = 0;
      // The loop condition is the flag, so with it off the body runs once; with it on, every child
      // is visited until the length check returns.
      do
      {
        if (i >= children.getLength()) {
          return element;
        }
        String name = children.item(i).getLocalName();
        if ((!enabled) || (name != null))
        {
          // When enabled, one name builds the AttributeElement and another the DualElement, and a
          // later match replaces an earlier one; when disabled, a match on the first name builds a
          // DualElement.
          boolean matches = name.equals(strings[5]);
          if (enabled)
          {
            if (matches) {
              element.setAttributeElement(AttributeElement.parse(children.item(i), index));
            } else if (children.item(i).getLocalName().equals(strings[3])) {
              element.setDualElement(DualElement.parse(children.item(i), index));
            }
          }
          else if (matches)
          {
            element.setDualElement(DualElement.parse(children.item(i), index));
          }
        }
        i++;
      } while (enabled);
      return element;
    }
    catch (URISyntaxException e)
    {
      // URI errors, including those rethrown through unwrap, become an XmlException with the same
      // message and cause.
      throw new XmlException(e.getMessage(), e);
    }
  }
  
  /**
   * Returns its argument unchanged, so the inner catch rethrows the same exception to the outer
   * handler.
   */
  private static URISyntaxException unwrap(URISyntaxException e)
  {
    return e;
  }
}
