/*
 * Models a section node holding a PlainRequest item and an optional Link3. It converts between a
 * DOM element and XML bytes. parse dispatches each child element by its local name to
 * PlainRequest.parse or Link3.parse. toBytes writes a prefixed opening, the item's signed bytes,
 * the link's bytes and a closing string. The static initializer rebuilds the four key strings used
 * for matching and output.
 */
package pl.com.galmelix.xml.model3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Section5
  extends NodeHolder
{
  /**
   * Holds sectionKeys[3], the string toBytes writes last.
   */
  public static final String sectionTag;
  private PlainRequest item = null;
  private Link3 link = null;
  private static final String[] sectionKeys;
  
  public Link3 getLink()
  {
    return this.link;
  }
  
  public void setLink(Link3 link)
  {
    this.link = link;
  }
  
  public PlainRequest getItem()
  {
    return this.item;
  }
  
  public void setItem(PlainRequest item)
  {
    this.item = item;
  }
  
  public byte[] toBytes(String indent, String initial, String next)
  {
    String[] aux = BaseElement.getStringCache();
    XmlWriter writer = new XmlWriter(initial, next);
    // The prefixed opening carries the modified flag. item is signed without a null check, so it
    // must be set before calling.
    writer.writePrefixed(indent + sectionKeys[2], this.modified);
    writer.writeRawBytes(this.item.sign(indent, initial + "", next));
    if (aux != null)
    {
      // The link is optional, and the closing string is written only when
      // BaseElement.getStringCache() returns non-null.
      if (this.link != null) {
        writer.writeRawBytes(this.link.toBytes(indent, initial + "", next));
      }
      writer.writeOpenTag(indent + sectionKeys[3]);
    }
    return writer.getOutput();
  }
  
  /**
   * Stores the DOM node and index on the new object and hands the same index to each child parse.
   */
  public static Section5 parse(Node node, int index)
    throws XmlException
  {
    Section5 s = new Section5();
    String[] aux = BaseElement.getStringCache();
    s.setNode(node);
    s.setIndex(index);
    NodeList children = node.getChildNodes();
    for (int i = 0; i < children.getLength(); i++)
    {
      String name = children.item(i).getLocalName();
      if (aux == null)
      {
        if (name.equals(sectionKeys[1])) {
          s.setLink(Link3.parse(children.item(i), index));
        }
        break;
      }
      // Non-element children have a null local name in DOM and are skipped.
      if (name == null) {
        continue;
      }
      // Children named sectionKeys[1] become the item and those named sectionKeys[0] the link. A
      // repeated name overwrites the earlier value.
      if (name.equals(sectionKeys[1])) {
        s.setItem(PlainRequest.parse(children.item(i), index));
      }
      if (children.item(i).getLocalName().equals(sectionKeys[0])) {
        s.setLink(Link3.parse(children.item(i), index));
      }
    }
    return s;
  }
  
  static
  {
    // Builds the key table from the encoded string data: each part is a run of
    // length-prefixed chunks, every chunk xored with its part's shift and the mask.
    String[] keys = new String[4];
    int count = 0;
    String[] blobs = { "", "" };
    // Part 0 starts with a 13-char chunk and part 1 with a 6-char chunk, both using shift 82. The
    // decoded strings fill keys in order across both parts.
    int[] firstLengths = { 13, 6 };
    int[] shifts = { 82, 82 };
    int[] mask = { 64, 95, 100, 67, 84, 82, 106 };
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
    sectionKeys = keys;
    sectionTag = sectionKeys[3];
  }
}
