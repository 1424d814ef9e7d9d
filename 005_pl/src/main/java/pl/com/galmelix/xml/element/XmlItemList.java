package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class XmlItemList extends Guard
{
  public final static String tag;
  private final static String[] strings;

  public byte[] toBytes(String itemListTag, String password)
  {
    return encode(strings[1], itemListTag, password);
  }

  public static XmlItemList parse(Node node) throws XmlException
  {
    XmlItemList itemList = new XmlItemList();

    itemList.load(node);

    Node tmp;
    NodeList childNodes = node.getChildNodes();
    for (int i = 0; i < childNodes.getLength(); i++)
    {
      tmp = childNodes.item(i);

      String localName = tmp.getLocalName();
      if (localName == null)
        continue;

      // only the first matching child is taken
      if (localName.equals(strings[3]))
      {
        UriElement item = UriElement.fromNode(tmp);
        itemList.addItem(item);
        break;
      }
      else if (localName.equals(strings[0]))
      {
        BinaryDataElement object = BinaryDataElement.parse(tmp);
        itemList.addObject(object);
        break;
      }
    }

    if (childNodes.getLength() == 0)
      throw new XmlException(strings[2]);

    return itemList;
  }

  static
  {
    // Packed literals hold length-prefixed segments, XOR-masked with a per-literal key
    String[] decoded = new String[5];
    int count = 0;
    String[] packed = { "", "" };
    char[] firstLengths = { '\f', '\u0003' };
    int[] keys = { 78, 83 };
    int[] mask = { 80, 88, 71, 112, 84, 96, 33 };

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
          chars[j] = (char) (chars[j] ^ (keys[part] ^ mask[j % 7]));
          j++;
        }
        while (j < chars.length);
        decoded[count++] = new String(chars).intern();

        pos += segmentLength;
        if (pos >= length)
          break;
        segmentLength = source.charAt(pos);
        pos++;
      }
    }

    strings = decoded;
    tag = strings[4];
  }
}
