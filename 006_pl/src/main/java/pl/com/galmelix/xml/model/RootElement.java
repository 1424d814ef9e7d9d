/*
 * Represents an element that holds two kinds of child records: LinkRef entries kept in the
 * inherited items list and LinkEntry children kept in a local list. parse builds one from a DOM
 * node by matching child elements' local names against a decoded string table, and serialize
 * writes all LinkRefs, then all LinkEntries, between the table's opening and closing names.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class RootElement extends ElementList<ExtendedEnvelope> {

  /**
   * Equal to string table entry 0, which serialize also writes as the closing name.
   */
  public static final String name;

  public RootElement() {
    super(new ExtendedEnvelope());
  }

  /**
   * Kept separate from the inherited items list, so LinkEntry children and LinkRef entries are
   * stored and returned independently.
   */
  private ArrayList<LinkEntry> children = new ArrayList<>();

  /**
   * Returns a fresh array copy, so later add calls do not change an array already returned.
   */
  public LinkRef[] getEntries() {
    LinkRef[] entries_ = new LinkRef[items.size()];
    entries_ = items.toArray(entries_);
    return entries_;
  }

  public LinkEntry[] getChildren() {
    LinkEntry[] children_ = new LinkEntry[children.size()];
    children_ = children.toArray(children_);
    return children_;
  }

  public void addChild(LinkEntry entry) {
    children.add(entry);
  }

  private static final String[] strings;
  // Decodes the string table: the first block is keyed with 44, the second with 25.
  static {
    // Same segment-and-XOR scheme as BaseElement2, filling five entries. Here both blocks start
    // with a 13-character segment.
    String[] strings_ = new String[5];
    int count = 0;
    String input = "";
    int j = -1, k = input.length();
    char digit = 13;
    int mask_ = 44;
    boolean secondBlock = false;
    while (true) {
      String result = input.substring(++j, j + digit);
      char[] source = result.toCharArray();
      int q = 0;
      do {
        int mask;
        switch (q % 7) {
          case 0:
            mask = 123;
            break;
          case 1:
            mask = 14;
            break;
          case 2:
            mask = 78;
            break;
          case 3:
            mask = 59;
            break;
          case 4:
            mask = 63;
            break;
          case 5:
            mask = 118;
            break;
          default:
            mask = 96;
            break;
        }
        source[q] = (char) (source[q] ^ (mask_ ^ mask));
        q++;
      } while (q < source.length);
      strings_[count++] = new String(source).intern();
      if ((j += digit) < k) {
        digit = input.charAt(j);
        continue;
      }
      if (secondBlock)
        break;
      input = "";
      k = input.length();
      digit = 13;
      j = -1;
      mask_ = 25;
      secondBlock = true;
    }
    strings = strings_;
    name = strings[0];
  }

  /**
   * Output order is fixed: every LinkRef first, then every LinkEntry. A parsed node with the two
   * kinds interleaved is written back grouped by kind.
   */
  public byte[] serialize(String indent, String encoding) {
    XmlWriter writer = new XmlWriter(indent, encoding);
    writer.writePrefixed(strings[3], valid);
    for (LinkRef entry : getEntries())
      writer.writeRawBytes(entry.encode(indent + "", encoding));
    for (LinkEntry entry : getChildren())
      writer.writeRawBytes(entry.encode(indent + "", encoding));
    writer.writeOpenTag(strings[0]);
    return writer.getOutput();
  }

  /**
   * Each child is tested against both names independently, so a child matching neither name is
   * ignored.
   */
  public static RootElement parse(Node node)
          throws XmlException {
    RootElement envelope = new RootElement();
    envelope.setNode(node);
    NodeList children = node.getChildNodes();
    int i = 0, j;
    for (; ; ) {
      if (i >= children.getLength())
        break;
      else if (children.item(i).getLocalName() != null) {
        if (children.item(i).getLocalName().equals(strings[1]))
          envelope.add(LinkRef.parse(children.item(i)));
        if (children.item(i).getLocalName().equals(strings[4]))
          envelope.addChild(LinkEntry.parse(children.item(i)));
      }
      i++;
    }
    // Checked after the loop on the raw child-node count, text nodes included. Only a node with no
    // children at all throws, while one holding just whitespace yields empty lists.
    j = children.getLength();
    if (j == 0)
      throw new XmlException(strings[2]);
    return envelope;
  }
}
