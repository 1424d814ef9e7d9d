package pl.com.galmelix.xml.signing2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Pair
    extends XmlNodeBase
{
  public static final String ELEMENT_NAME;

  private Head head = null;

  private Tail tail = null;

  public Pair()
  {
  }

  public Head getHead()
  {
    return head;
  }

  public void setHead(Head head)
  {
    this.head = head;
  }

  public Tail getTail()
  {
    return tail;
  }

  public void setTail(Tail tail)
  {
    this.tail = tail;
  }

  public byte[] serialize(String ns, String lead)
  {
    XmlWriter xml = new XmlWriter(ns, lead);
    xml.writePrefixed(Base.getPrefix() + LOOKUP_NAMES[3], valid);
    xml.writeRawBytes(head.encode(ns + "", lead));
    xml.writeRawBytes(tail.encode(ns + "", lead));
    xml.writeOpenTag(Base.getPrefix() + LOOKUP_NAMES[1]);
    return xml.getOutput();
  }

  public static Pair parse(Node node)
      throws XmlException
  {
    Pair result = new Pair();
    result.setNode(node);
    NodeList children;
    String name;
    boolean tmpBoolean;
    boolean keepGoing = SignatureBase.isTestMode();
    children = node.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      name = children.item(i).getLocalName();
      if (name == null && keepGoing)
        continue;
      if (keepGoing)
        name = children.item(i).getLocalName();
      tmpBoolean = name.equals(LOOKUP_NAMES[2]);
      if (keepGoing) {
        if (tmpBoolean) {
          Head tmpHead = Head.parse(children.item(i));
          result.setHead(tmpHead);
        }
        tmpBoolean = children.item(i).getLocalName().equals(LOOKUP_NAMES[0]);
      }
      if (tmpBoolean) {
        Tail tmpTail = Tail.parse(children.item(i));
        result.setTail(tmpTail);
      }
      if (!keepGoing)
        break;
    }
    return result;
  }

  private static final String[] LOOKUP_NAMES;

  // Decodes the lookup strings from their stored form.
  static
  {
    String[] names = new String[4];
    int count = 0;
    String[] sources = { "", "" };
    int[] firstLengths = { '\u0010', '\u000e' };
    int[] keys = { 7, 69 };
    int[] mask = { 63, 19, 10, 53, 33, 101, 6 };
    for (int pass = 0; pass < sources.length; pass++)
    {
      String source = sources[pass];
      int segmentLength = firstLengths[pass];
      int pos = 0;
      while (true)
      {
        char[] chars = source.substring(pos, pos + segmentLength).toCharArray();
        int index = 0;
        do
        {
          chars[index] ^= keys[pass] ^ mask[index % 7];
          index++;
        }
        while (index < chars.length);
        names[count++] = new String(chars).intern();
        pos += segmentLength;
        if (pos >= source.length())
          break;
        segmentLength = source.charAt(pos);
        pos++;
      }
    }
    LOOKUP_NAMES = names;
    ELEMENT_NAME = LOOKUP_NAMES[1];
  }
}
