/*
 * Converts one XML element to and from an object that holds an optional label plus optional
 * header, body and footer children of three other element types. parse reads the label attribute
 * and routes each element child to HeaderBlock, PropertyList or RecordList by its local name.
 * encode writes the start tag, the label, then header, body and footer in that fixed order, and
 * finally the end tag. The tag names come from the class-load table, and the shared prefix from
 * BaseElement.getPrefix() decides how much of the element is read or written.
 */
package pl.com.galmelix.xml.element5;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class MetaBlock extends XmlNodeBase
{
  public static final String endTag;
  private static final String[] tags;

  // Decodes the tag names, stored in two parts as length-prefixed chunks.
  static
  {
    // Seven slots, filled in decoding order by count.
    String[] decoded = new String[7];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    int chunkLength = 8;
    int key = 15;
    boolean lastPart = false;
    int pos = -1;
    while (true)
    {
      pos++;
      // Each chunk begins just after its length character.
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      int k = 0;
      do
      {
        int mask;
        // The mask cycles with period seven. With this part's key 15, position 0 XORs with 15 ^ 20
        // = 27.
        switch (k % 7)
        {
          case 0:
            mask = 20;
            break;
          case 1:
            mask = 115;
            break;
          case 2:
            mask = 12;
            break;
          case 3:
            mask = 50;
            break;
          case 4:
            mask = 76;
            break;
          case 5:
            mask = 39;
            break;
          default:
            mask = 6;
            break;
        }
        chars[k] = (char) (chars[k] ^ (key ^ mask));
        k++;
      }
      while (k < chars.length);
      // Interning makes every name the canonical instance, so equal names share one object.
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < dataLength)
      {
        // The character after a chunk holds the next chunk's length.
        chunkLength = data.charAt(pos);
      }
      else if (lastPart)
      {
        break;
      }
      else
      {
        // The second part uses key 72, so position 0 XORs with 72 ^ 20 = 92. Setting lastPart ends
        // the loop when this part is used up.
        data = "";
        dataLength = "".length();
        chunkLength = 23;
        key = 72;
        pos = -1;
        lastPart = true;
      }
    }
    tags = decoded;
    // The name at index 5 is published as endTag and is also the last tag encode writes.
    endTag = tags[5];
  }

  private String label = null;
  private HeaderBlock header = null;
  private PropertyList body = null;
  private RecordList footer = null;

  public String getLabel()
  {
    return this.label;
  }

  public void setLabel(String label)
  {
    this.label = label;
  }

  public HeaderBlock getHeader()
  {
    return this.header;
  }

  public void setHeader(HeaderBlock header)
  {
    this.header = header;
  }

  public PropertyList getBody()
  {
    return this.body;
  }

  public void setBody(PropertyList body)
  {
    this.body = body;
  }

  public RecordList getFooter()
  {
    return this.footer;
  }

  public void setFooter(RecordList footer)
  {
    this.footer = footer;
  }

  public static MetaBlock parse(Node node, int index)
    throws XmlException
  {
    final MetaBlock meta = new MetaBlock();
    meta.setNode(node);
    String prefix = BaseElement.getPrefix();
    meta.setIndex(index);

    NamedNodeMap attributes = node.getAttributes();
    Node labelNode = attributes.getNamedItem(tags[3]);

    // The label is set only when no prefix is active and the attribute is present.
    if ((prefix == null) && (labelNode != null))
    {
      meta.setLabel(attributes.getNamedItem(tags[3]).getNodeValue());
    }

    NodeList nodes = ((prefix == null) ? node : labelNode).getChildNodes();

    for (int i = 0; i < nodes.getLength(); i++)
    {
      String nodeName = ((prefix == null) && (nodes.item(i).getLocalName() == null))
          ? null
          : nodes.item(i).getLocalName();

      // Non-element children have no local name and are skipped when no prefix is active.
      if ((prefix == null) && (nodeName == null))
      {
        continue;
      }

      // Without a prefix, each child is tested against the header, body and footer names in turn.
      // Each match overwrites the earlier field, so the last matching child of each kind wins.
      boolean matches = nodeName.equals(tags[4]);
      if (prefix == null)
      {
        if (matches)
        {
          meta.setHeader(HeaderBlock.parse(nodes.item(i), index));
        }
        // Here the local name is known to be non-null because the continue above has already run.
        matches = nodes.item(i).getLocalName().equals(tags[0]);
        if (matches)
        {
          meta.setBody(PropertyList.parse(nodes.item(i), index));
        }
        matches = nodes.item(i).getLocalName().equals(tags[1]);
      }
      // With a prefix active, only the footer name is tested, and only on the first child before
      // the break.
      if (matches)
      {
        meta.setFooter(RecordList.parse(nodes.item(i), index));
      }
      if (prefix != null)
      {
        break;
      }
    }
    return meta;
  }

  public byte[] encode(String indent, String tab, String charsetName)
  {
    XmlWriter buf = new XmlWriter(tab, charsetName);

    // The start tag is written before the prefix is read, so it is written in both modes.
    buf.writeIndented(indent + tags[2]);
    String prefix = BaseElement.getPrefix();

    if (prefix == null)
    {
      if (this.label != null)
      {
        buf.writeAttribute(tags[6], this.label);
      }
      // The inherited valid flag is handed to the writer once the attributes are done.
      buf.writeBlankLine(this.valid);
    }

    if (prefix == null)
    {
      if (this.header != null)
      {
        // Header and body are written only when no prefix is active. Each child encodes with the
        // same indent and tab, and its bytes are appended as they are.
        buf.writeRawBytes(this.header.encode(indent, tab + "", charsetName));
      }
    }

    if (prefix == null)
    {
      if (this.body != null)
      {
        buf.writeRawBytes(this.body.serialize(indent, tab + "", charsetName));
      }
    }

    if (this.footer != null)
    {
      // The footer is written in both modes, after header and body, so the output order matches
      // the fields' order.
      buf.writeRawBytes(this.footer.serialize(indent, tab + "", charsetName));
    }
    buf.writeOpenTag(indent + tags[5]);

    return buf.getOutput();
  }
}
