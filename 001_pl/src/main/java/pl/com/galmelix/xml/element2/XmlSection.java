/*
 * Builds an XmlSection from a DOM element by walking its child elements and handing each one to
 * the parser for its kind. A static block first fills a twelve-entry string table; its entries
 * supply the root tag, the attribute and child names that parseNode matches against, the error
 * text, and the tag passed by encodeBytes. parseNode binds the node, reads an optional name
 * attribute, and adds each recognised child to the section in document order.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;

public class XmlSection
  extends ElementBase
{
  public static final String ROOT_TAG;
  
  private static final String[] strings;
  
  // decodes the packed string table
  static
  {
    String[] decoded = new String[12];
    int i = 0;
    String packed = "";
    int packedLength = packed.length();
    int chunkLength = 6;
    int n = -1;
    int key = 50;
    boolean lastPart = false;
    for (;;)
    {
      n++;
      char[] chars = packed.substring(n, n + chunkLength).toCharArray();
      int k = 0;
      do
      {
        int mask;
        switch (k % 7)
        {
        case 0: 
          mask = 70;
          break;
        case 1: 
          mask = 76;
          break;
        case 2: 
          mask = 36;
          break;
        case 3: 
          mask = 108;
          break;
        case 4: 
          mask = 103;
          break;
        case 5: 
          mask = 103;
          break;
        default: 
          mask = 81;
          break;
        }
        chars[k] = ((char)(chars[k] ^ (key ^ mask)));
        k++;
      } while (k < chars.length);
      decoded[(i++)] = new String(chars).intern();
      // After a chunk, the character at n holds the next chunk's length; the loop's n++ then steps
      // past that length character.
      if ((n += chunkLength) < packedLength)
      {
        chunkLength = packed.charAt(n);
        continue;
      }
      if (lastPart) {
        break;
      }
      // The second pass reads from a fresh source with its own key and first chunk length, and
      // lastPart ends the loop after it.
      packed = "";
      packedLength = "".length();
      chunkLength = 15;
      n = -1;
      key = 99;
      lastPart = true;
    }
    strings = decoded;
    ROOT_TAG = strings[7];
  }
  
  public byte[] encodeBytes(String ID, String algID)
  {
    return toBytes(strings[3], ID, algID);
  }
  
  public static XmlSection parseNode(Node node)
    throws XmlException
  {
    XmlSection section = new XmlSection();
    
    section.setNode(node);
    NamedNodeMap attrs = node.getAttributes();
    // When getDefault returns null, children come from node itself and each one is dispatched by
    // name.
    String flag = Strings.getDefault();
    Node nameAttr = attrs.getNamedItem(strings[10]);
    Node parent = nameAttr;
    if (flag == null)
    {
      if (nameAttr != null) {
        // The name is read from entry 8, although the presence check uses entry 10.
        section.setName(attrs.getNamedItem(strings[8]).getNodeValue());
      }
      parent = node;
    }
    NodeList nodes = parent.getChildNodes();
    int n = 0;
    // Starting with atEnd set makes the first pass do the bounds check before any child is read.
    boolean atEnd = flag == null;
    for (;;)
    {
      boolean c;
      if (atEnd)
      {
        if (n < nodes.getLength())
        {
          atEnd = false;
          continue;
        }
        int i = nodes.getLength();
        if (flag == null)
        {
          if (i == 0) {
            // A node with no children at all is rejected.
            throw new XmlEngineException(strings[6]);
          }
          return section;
        }
        c = i != 0;
      }
      else
      {
        String localName = nodes.item(n).getLocalName();
        // Children without a local name are skipped.
        if ((flag == null) && (localName == null))
        {
          // nodes without a local name are skipped
          n++;
          atEnd = true;
          continue;
        }
        c = localName.equals(strings[5]);
      }
      // A child whose local name matches none of the entries is ignored.
      if (flag == null)
      {
        if (c)
        {
          Header3 item = Header3.parse(nodes.item(n));
          section.add(item);
        }
        else if (nodes.item(n).getLocalName().equals(strings[4]))
        {
          NameElement item = NameElement.parse(nodes.item(n));
          section.add(item);
        }
        else if (nodes.item(n).getLocalName().equals(strings[0]))
        {
          DigestMethod item = DigestMethod.parse(nodes.item(n));
          section.add(item);
        }
        else if (nodes.item(n).getLocalName().equals(strings[9]))
        {
          ImageElement item = ImageElement.parse(nodes.item(n));
          section.add(item);
        }
        else if (nodes.item(n).getLocalName().equals(strings[2]))
        {
          LinkElement item = LinkElement.parse(nodes.item(n), -1);
          section.add(item);
        }
        else if (nodes.item(n).getLocalName().equals(strings[11]))
        {
          FootnoteElement item = FootnoteElement.parse(nodes.item(n));
          section.add(item);
        }
        else if (nodes.item(n).getLocalName().equals(strings[1]))
        {
          section.add(BinaryResource.fromNode(nodes.item(n)));
        }
      }
      else if (c)
      {
        section.add(BinaryResource.fromNode(nodes.item(n)));
      }
      // Advancing and setting atEnd sends control back through the bounds check before the next
      // child.
      n++;
      atEnd = true;
    }
  }
}
