/*
 * Converts one XML element to and from an object holding an optional URI attribute and three child
 * parts, each parsed by its own type. parse turns the attribute text into a java.net.URI, wrapping
 * any syntax error in XmlException, and routes each element child to FirstPart, SecondPart or
 * ThirdPart by local name. encode writes the start tag, the URI in ASCII form, the first and
 * second parts, the optional third part and the end tag. The tag names come from the table decoded
 * at class load, and the shared prefix from BaseElement.getPrefix() decides which steps run.
 */
package pl.com.galmelix.xml.element5;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class UriBlock extends XmlNodeBase
{
  public static final String endTag;
  private static final String[] tags;

  // Decodes the tag names, stored in two parts as length-prefixed chunks.
  static
  {
    // Seven name slots, filled in order as chunks are decoded.
    String[] decoded = new String[7];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    int chunkLength = 6;
    int key = 15;
    boolean lastPart = false;
    int pos = -1;
    while (true)
    {
      pos++;
      // Each chunk starts one character past its length character.
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      int k = 0;
      do
      {
        int mask;
        // The mask cycles every seven positions. With key 15, position 0 XORs with 15 ^ 107 = 100.
        switch (k % 7)
        {
          case 0:
            mask = 107;
            break;
          case 1:
            mask = 4;
            break;
          case 2:
            mask = 121;
            break;
          case 3:
            mask = 76;
            break;
          case 4:
            mask = 105;
            break;
          case 5:
            mask = 34;
            break;
          default:
            mask = 92;
            break;
        }
        chars[k] = (char) (chars[k] ^ (key ^ mask));
        k++;
      }
      while (k < chars.length);
      // Each decoded name is interned so that it is the canonical string instance.
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < dataLength)
      {
        // After a chunk, the next character gives the following chunk's length.
        chunkLength = data.charAt(pos);
      }
      else if (lastPart)
      {
        break;
      }
      else
      {
        data = "";
        dataLength = "".length();
        // The second part restarts at position 0 with key 69 and a first chunk of 9. lastPart
        // makes the loop end when this part runs out.
        chunkLength = 9;
        key = 69;
        pos = -1;
        lastPart = true;
      }
    }
    tags = decoded;
    endTag = tags[2];
  }

  private URI uri = null;
  private FirstPart firstPart = null;
  private SecondPart secondPart = null;
  private ThirdPart thirdPart = null;

  public FirstPart getFirstPart()
  {
    return this.firstPart;
  }

  public void setFirstPart(FirstPart firstPart)
  {
    this.firstPart = firstPart;
  }

  public SecondPart getSecondPart()
  {
    return this.secondPart;
  }

  public void setSecondPart(SecondPart secondPart)
  {
    this.secondPart = secondPart;
  }

  public ThirdPart getThirdPart()
  {
    return this.thirdPart;
  }

  public void setThirdPart(ThirdPart thirdPart)
  {
    this.thirdPart = thirdPart;
  }

  public URI getUri()
  {
    return this.uri;
  }

  public void setUri(URI uri)
  {
    this.uri = uri;
  }

  public static UriBlock parse(Node node, int index)
    throws XmlException
  {
    final UriBlock tr = new UriBlock();
    tr.setNode(node);
    String prefix = BaseElement.getPrefix();
    tr.setIndex(index);

    NamedNodeMap attributes = node.getAttributes();
    Node uriNode = attributes.getNamedItem(tags[1]);

    // The URI is read only when no prefix is active and the attribute exists.
    if ((prefix == null) && (uriNode != null))
    {
      try
      {
        tr.setUri(new URI(attributes.getNamedItem(tags[1]).getNodeValue()));
      }
      catch (URISyntaxException x)
      {
        // Malformed URI text is reported as XmlException, with the original message and cause
        // kept.
        throw new XmlException(x.getMessage(), x);
      }
    }

    NodeList nodes = ((prefix == null) ? node : uriNode).getChildNodes();

    for (int i = 0; i < nodes.getLength(); i++)
    {
      String nodeName = ((prefix == null) && (nodes.item(i).getLocalName() == null))
          ? null
          : nodes.item(i).getLocalName();

      // Children with no local name, such as text nodes, are skipped when no prefix is active.
      if ((prefix == null) && (nodeName == null))
      {
        continue;
      }

      // Without a prefix, every child is compared with all three part names. A later match
      // overwrites the part set by an earlier one.
      boolean matches = nodeName.equals(tags[0]);
      if (prefix == null)
      {
        if (matches)
        {
          tr.setFirstPart(FirstPart.parse(nodes.item(i), index));
        }
        matches = nodes.item(i).getLocalName().equals(tags[5]);
        if (matches)
        {
          tr.setSecondPart(SecondPart.parse(nodes.item(i), index));
        }
        matches = nodes.item(i).getLocalName().equals(tags[4]);
      }
      // With a prefix active, only the first child is checked, and only against the third part's
      // name.
      if (matches)
      {
        tr.setThirdPart(ThirdPart.parse(nodes.item(i), index));
      }
      if (prefix != null)
      {
        break;
      }
    }
    return tr;
  }

  public byte[] encode(String indent, String tab, String charsetName)
  {
    String prefix = BaseElement.getPrefix();
    XmlWriter buf = new XmlWriter(tab, charsetName);

    buf.writeIndented(indent + tags[3]);

    if (prefix == null)
    {
      if (this.uri != null)
      {
        // toASCIIString percent-encodes any non-ASCII characters, so the attribute value is plain
        // ASCII.
        buf.writeAttribute(tags[6], this.uri.toASCIIString());
      }
      buf.writeBlankLine(this.valid);

      // When no prefix is active, both parts are dereferenced here, so they must be set before
      // encode is called.
      buf.writeRawBytes(this.firstPart.encode(indent, tab + "", charsetName));
      buf.writeRawBytes(this.secondPart.encode(indent, tab + "", charsetName));
      if (prefix != null)
      {
        return buf.getOutput();
      }
    }

    if (this.thirdPart != null)
    {
      // The third part is optional and is written in both modes, after the first two parts.
      buf.writeRawBytes(this.thirdPart.encode(indent, tab + "", charsetName));
    }
    // The end tag is written last and matches endTag.
    buf.writeOpenTag(indent + tags[2]);

    return buf.getOutput();
  }
}
