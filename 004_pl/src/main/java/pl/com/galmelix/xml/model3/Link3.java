/*
 * Models a link node with an optional URI, a label, a description and an optional image, and
 * converts it both ways between a DOM element and XML bytes. parse walks the element's children
 * and delegates each recognised child to the matching element class's parse. toBytes writes the
 * URI attribute, then the children's bytes in a fixed order: label, description, image. The static
 * initializer rebuilds the seven key strings that both directions match against or emit. The URI
 * attribute is read and written under the same key, linkKeys[3].
 */
package pl.com.galmelix.xml.model3;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Link3
  extends NodeHolder
{
  /**
   * Holds linkKeys[4], the string toBytes writes last through writeOpenTag.
   */
  public static final String linkTag;
  private URI url = null;
  private LabelElement label = null;
  private DescriptionElement description = null;
  private ImageElement image = null;
  private static final String[] linkKeys;
  
  public LabelElement getLabel()
  {
    return this.label;
  }
  
  public void setLabel(LabelElement label)
  {
    this.label = label;
  }
  
  public DescriptionElement getDescription()
  {
    return this.description;
  }
  
  public void setDescription(DescriptionElement description)
  {
    this.description = description;
  }
  
  public ImageElement getImage()
  {
    return this.image;
  }
  
  public void setImage(ImageElement image)
  {
    this.image = image;
  }
  
  public URI getUrl()
  {
    return this.url;
  }
  
  public void setUrl(URI url)
  {
    this.url = url;
  }
  
  /**
   * label and description are called without a null check, so both must be set first. The URI
   * attribute and the nested content are written only when BaseElement.getStringCache() returns
   * non-null.
   */
  public byte[] toBytes(String indent, String initial, String next)
  {
    String[] aux = BaseElement.getStringCache();
    XmlWriter writer = new XmlWriter(initial, next);
    writer.writeIndented(indent + linkKeys[5]);
    if (aux != null)
    {
      if (this.url != null) {
        writer.writeAttribute(linkKeys[3], this.url.toASCIIString());
      }
      writer.writeBlankLine(this.modified);
      writer.writeRawBytes(this.label.toBytes(indent, initial + "", next));
      writer.writeRawBytes(this.description.toBytes(indent, initial + "", next));
      if (aux == null) {
        return writer.getOutput();
      }
    }
    // image is optional and, when present, always comes after label and description in the output.
    if (this.image != null) {
      writer.writeRawBytes(this.image.toBytes(indent, initial + "", next));
    }
    writer.writeOpenTag(indent + linkKeys[4]);
    return writer.getOutput();
  }
  
  /**
   * The new object keeps the DOM node and the given index, and the same index is passed unchanged
   * to every child parse, so all nested elements share their parent's index.
   */
  public static Link3 parse(Node node, int index)
    throws XmlException
  {
    Link3 e = new Link3();
    e.setNode(node);
    String[] aux = BaseElement.getStringCache();
    e.setIndex(index);
    NamedNodeMap attributes = node.getAttributes();
    Node attribute = attributes.getNamedItem(linkKeys[0]);
    if (aux != null)
    {
      // Presence is tested under linkKeys[0], but the URI value is taken from the attribute named
      // linkKeys[3].
      if (attribute != null) {
        try
        {
          e.setUrl(new URI(attributes.getNamedItem(linkKeys[3]).getNodeValue()));
        }
        catch (URISyntaxException uex)
        {
          // A malformed URI is rethrown as XmlException, keeping the original message and cause.
          throw new XmlException(uex.getMessage(), uex);
        }
      }
      // The variable is reused to hold the element itself, whose children are scanned below.
      attribute = node;
    }
    NodeList children = attribute.getChildNodes();
    for (int i = 0; i < children.getLength(); i++)
    {
      String name = children.item(i).getLocalName();
      if (aux == null)
      {
        if (name.equals(linkKeys[1])) {
          e.setImage(ImageElement.parse(children.item(i), index));
        }
        break;
      }
      // In DOM, non-element children such as text or comments report a null local name, so they
      // are skipped before any equals call.
      if (name == null) {
        continue;
      }
      // These are independent checks rather than an else-if chain. When a name repeats, the later
      // child replaces the earlier one through the setter.
      if (name.equals(linkKeys[1])) {
        e.setLabel(LabelElement.parse(children.item(i), index));
      }
      if (children.item(i).getLocalName().equals(linkKeys[6])) {
        e.setDescription(DescriptionElement.parse(children.item(i), index));
      }
      if (children.item(i).getLocalName().equals(linkKeys[2])) {
        e.setImage(ImageElement.parse(children.item(i), index));
      }
    }
    return e;
  }
  
  static
  {
    // Builds the key table from the encoded string data: each part is a run of
    // length-prefixed chunks, every chunk xored with its part's shift and the mask.
    String[] keys = new String[7];
    int count = 0;
    String[] blobs = { "", "" };
    // Each part has its own first chunk length and shift. count carries over between parts, so
    // part 0's chunks fill the lowest slots of keys and part 1 continues after them.
    int[] firstLengths = { 3, 13 };
    int[] shifts = { 98, 89 };
    int[] mask = { 124, 112, 33, 4, 34, 33, 63 };
    for (int part = 0; part < blobs.length; part++)
    {
      String blob = blobs[part];
      int len = firstLengths[part];
      int pos = 0;
      while (true)
      {
        char[] chunk = blob.substring(pos, pos + len).toCharArray();
        int k = 0;
        do
        {
          chunk[k] = (char)(chunk[k] ^ (shifts[part] ^ mask[k % 7]));
          k++;
        } while (k < chunk.length);
        keys[count++] = new String(chunk).intern();
        pos += len;
        if (pos >= blob.length()) {
          break;
        }
        len = blob.charAt(pos);
        pos++;
      }
    }
    linkKeys = keys;
    linkTag = linkKeys[4];
  }
}
