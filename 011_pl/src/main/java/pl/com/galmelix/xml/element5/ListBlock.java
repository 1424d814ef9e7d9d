/*
 * Converts one XML element to and from an object that holds an optional label attribute and an
 * optional nested AttributeList. parse reads a DOM node, taking the label from a named attribute
 * and building the AttributeList from a matching child element. encode writes the start tag, the
 * label, the nested list's bytes and the tag also exposed as endTag through an XmlWriter. Both
 * methods read the shared prefix from BaseElement.getPrefix() on every call, and that prefix
 * decides which steps run.
 */
package pl.com.galmelix.xml.element5;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class ListBlock extends XmlNodeBase
{
  public static final String endTag;
  private static final String[] tags;

  // Decodes the tag names, stored in two parts as length-prefixed chunks.
  static
  {
    // The array holds five names and count indexes the next free slot, so each decoded chunk fills
    // one slot in order.
    String[] decoded = new String[5];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    int chunkLength = 2;
    int key = 40;
    boolean lastPart = false;
    int pos = -1;
    while (true)
    {
      pos++;
      // A chunk starts one character past pos, so the length character just read is never part of
      // the name.
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      int k = 0;
      do
      {
        int mask;
        // The mask repeats every seven characters and is combined with the part's key. For
        // example, with key 40 the character at position 0 is XORed with 40 ^ 120 = 80, and so is
        // the one at position 7.
        switch (k % 7)
        {
          case 0:
            mask = 120;
            break;
          case 1:
            mask = 17;
            break;
          case 2:
            mask = 87;
            break;
          case 3:
            mask = 75;
            break;
          case 4:
            mask = 56;
            break;
          case 5:
            mask = 84;
            break;
          default:
            mask = 30;
            break;
        }
        // XOR is its own inverse, so applying the same key and mask again gives back the stored
        // character.
        chars[k] = (char) (chars[k] ^ (key ^ mask));
        k++;
      }
      while (k < chars.length);
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < dataLength)
      {
        // The character right after a chunk gives the next chunk's length, and the pos++ at the
        // top of the loop then steps past it.
        chunkLength = data.charAt(pos);
      }
      else if (lastPart)
      {
        break;
      }
      else
      {
        // Switching to the second part resets pos and sets a new key and first length. With key
        // 20, position 0 uses 20 ^ 120 = 108. lastPart makes the loop stop when this part runs
        // out.
        data = "";
        dataLength = "".length();
        chunkLength = 25;
        key = 20;
        pos = -1;
        lastPart = true;
      }
    }
    tags = decoded;
    endTag = tags[3];
  }

  private String label = null;
  private AttributeList detail = null;

  public AttributeList getDetail()
  {
    return this.detail;
  }

  public void setDetail(AttributeList detail)
  {
    this.detail = detail;
  }

  public String getLabel()
  {
    return this.label;
  }

  public void setLabel(String label)
  {
    this.label = label;
  }

  public static ListBlock parse(Node node, int index)
    throws XmlException
  {
    final ListBlock attributes = new ListBlock();
    String prefix = BaseElement.getPrefix();
    attributes.setNode(node);
    attributes.setIndex(index);

    NamedNodeMap nnm = node.getAttributes();
    Node labelNode = nnm.getNamedItem(tags[2]);

    // The label is read only when no prefix is active and the attribute exists, so otherwise it
    // stays null.
    if ((prefix == null) && (labelNode != null))
    {
      attributes.setLabel(nnm.getNamedItem(tags[2]).getNodeValue());
    }

    NodeList nodes = ((prefix == null) ? node : labelNode).getChildNodes();

    for (int i = 0; i < nodes.getLength(); i++)
    {
      // Children with no local name, such as text or comment nodes, yield null and are skipped
      // below.
      String nodeName = ((prefix == null) && (nodes.item(i).getLocalName() == null))
          ? null
          : nodes.item(i).getLocalName();

      if ((prefix == null) && (nodeName == null))
      {
        continue;
      }

      // Each matching child replaces any earlier detail, so the last match wins.
      if (nodeName.equals(tags[1]))
      {
        attributes.setDetail(AttributeList.parse(nodes.item(i), index));
      }
      // With a prefix active, only the first child is looked at.
      if (prefix != null)
      {
        break;
      }
    }

    return attributes;
  }

  public byte[] encode(String indent, String tab, String charsetName)
  {
    String prefix = BaseElement.getPrefix();
    XmlWriter buf = new XmlWriter(tab, charsetName);

    buf.writeIndented(indent + tags[4]);

    if (prefix == null)
    {
      if (this.label != null)
      {
        buf.writeAttribute(tags[0], this.label);
      }
      // The inherited valid flag is passed to the writer after the attributes.
      buf.writeBlankLine(this.valid);
      if (prefix != null)
      {
        return buf.getOutput();
      }
    }

    if (this.detail != null)
    {
      // The nested list is encoded with the same indent and tab, and its bytes are copied in
      // unchanged.
      buf.writeRawBytes(this.detail.encode(indent, tab + "", charsetName));
    }
    // The end tag is written last so that it closes everything written above.
    buf.writeOpenTag(indent + tags[3]);

    return buf.getOutput();
  }
}
