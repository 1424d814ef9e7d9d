/*
 * Builds a container from a DOM node and serializes it through the inherited encoder. Parsing
 * creates an instance, lets the inherited load read the node, then adds the first child whose
 * local name matches a table entry as a URI item. The string table is filled once in the static
 * block, and tag is its entry 3.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class XmlContainer extends Guard
{
  public static final String tag;
  private static final String[] strings;

  public byte[] toBytes(String dataTag, String password)
  {
    return encode(strings[2], dataTag, password);
  }

  public static XmlContainer parse(Node node) throws XmlException
  {
    XmlContainer container = new XmlContainer();

    container.load(node);

    Node tmp;
    NodeList childNodes = node.getChildNodes();

    for (int i = 0; i < childNodes.getLength(); i++)
    {
      tmp = childNodes.item(i);

      String localName = tmp.getLocalName();
      // Nodes without a local name, such as text nodes, are skipped.
      if (localName == null)
        continue;

      if (localName.equals(strings[1]))
      {
        UriElement item = UriElement.fromNode(childNodes.item(i));
        container.addItem(item);
        // only the first matching child is taken
        break;
      }
    }

    // Only an empty child list fails; children with no match still yield a container with no item.
    if (childNodes.getLength() == 0)
      throw new XmlException(strings[0]);

    return container;
  }

  static
  {
    // Packed literals hold length-prefixed segments, XOR-masked with a per-literal key
    String[] decoded = new String[4];
    int count = 0;
    String[] packed = { "", "" };
    char[] firstLengths = { '\'', '\n' };
    int[] keys = { 108, 42 };
    int[] mask = { 15, 70, 19, 124, 73, 114, 13 };

    for (int part = 0; part < packed.length; part++)
    {
      String source = packed[part];
      int length = source.length();
      int segmentLength = firstLengths[part];
      int pos = 0;
      while (true)
      {
        char[] chars = source.substring(pos, pos + segmentLength).toCharArray();
        int j = 0;
        do
        {
          // Index 8, for example, uses mask[1] since 8 % 7 is 1.
          chars[j] = (char) (chars[j] ^ (keys[part] ^ mask[j % 7]));
          j++;
        }
        while (j < chars.length);
        decoded[count++] = new String(chars).intern();

        pos += segmentLength;
        if (pos >= length)
          break;
        // The length of each later segment is the char just before it.
        segmentLength = source.charAt(pos);
        pos++;
      }
    }

    strings = decoded;
    tag = strings[3];
  }
}
