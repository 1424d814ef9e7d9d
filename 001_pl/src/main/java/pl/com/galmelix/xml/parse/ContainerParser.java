/*
 * Reads and writes an XML element that holds an optional ItemList3 block and an optional Info
 * child. fromNode accepts a node only when its local name equals KEYS[0], and otherwise throws
 * XmlEngineException. It stores matching children through the setters. serialize writes KEYS[1]
 * through writePrefixed, then each non-null child's own serialized bytes, then KEYS[1] again
 * through writeOpenTag. All tag names come from KEYS, which the static initializer fills once
 * through unpack and mask before any method can run.
 */
package pl.com.galmelix.xml.parse;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class ContainerParser extends NodeBase {

  /**
   * Assigned in the static block from KEYS[1], the same name serialize writes around the children.
   */
  public static final String ROOT_TAG;

  private ItemList3 block;

  private Info info;

  public ItemList3 getBlock() {
    return block;
  }

  public void setBlock(ItemList3 value) {
    this.block = value;
  }

  public Info getInfo() {
    return info;
  }

  public void setInfo(Info value) {
    this.info = value;
  }

  public static ContainerParser fromNode(Node node)
      throws Exception {
    String[] __strs__ = Util.getStrings();
    if (node.getLocalName().equals(KEYS[0])) {
      ContainerParser p = new ContainerParser();
      p.setNode(node);
      NodeList childs = node.getChildNodes();
      for (int i = 0; i < childs.getLength() || __strs__ != null; i++) {
        Node child = childs.item(i);
        String name = child.getLocalName();
        if (__strs__ != null) {
          if (name.equals(KEYS[2]))
            p.setInfo(Info.fromNode(child));
        } else if (name != null) {
          // Only element children reach here, because text and comment nodes have a null local
          // name. A repeated child name overwrites the earlier value, so the last occurrence wins.
          if (name.equals(KEYS[2]))
            p.setBlock(ItemList3.parse(child));
          else if (name.equals(KEYS[3]))
            p.setInfo(Info.fromNode(child));
        }
      }
      return p;
    } else {
      throw new XmlEngineException(KEYS[4]);
    }
  }

  /**
   * Holds five entries, indexes 0 to 4, shared by fromNode, serialize and ROOT_TAG.
   */
  private static final String[] KEYS;

  static {
    String[] strings = new String[5];
    // unpack returns the next free index, so the second call appends its entries after those of
    // the first.
    int count = unpack("", '\u0014', 21, strings, 0);
    unpack("", '\f', 125, strings, count);
    KEYS = strings;
    ROOT_TAG = KEYS[1];
  }

  /**
   * Decodes the length-prefixed segments of a packed string into
   * {@code target}, starting at {@code count}, and returns the new count.
   */
  private static int unpack(String packed, int firstLength, int key,
      String[] target, int count) {
    int length = firstLength;
    int position = -1;
    while (true) {
      position++;
      char[] chars = packed.substring(position, position + length)
          .toCharArray();
      int index = 0;
      do {
        // The key is combined with a per-position mask that repeats every seven characters, so
        // index 9 uses the same mask as index 2 (9 % 7 = 2).
        chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
        index++;
      } while (index < chars.length);
      target[count++] = new String(chars).intern();
      position += length;
      if (position >= packed.length()) {
        return count;
      }
      // The character after a segment gives the next segment's length. The increment at the top of
      // the loop then skips that length character.
      length = packed.charAt(position);
    }
  }

  /** Returns the XOR mask for the character at the given position. */
  private static int mask(int position) {
    switch (position % 7) {
      case 0:
        return 26;
      case 1:
        return 94;
      case 2:
        return 86;
      case 3:
        return 34;
      case 4:
        return 112;
      case 5:
        return 126;
      default:
        return 94;
    }
  }

  public byte[] serialize(String lineDelimiter, String tab) {
    XmlWriter writer = new XmlWriter(lineDelimiter, tab);
    writer.writePrefixed(KEYS[1], super.valid);
    {
      String[] __strs__ = Util.getStrings();
      // The block is written only when Util.getStrings() returns null, while info is written
      // whenever it is set.
      if (__strs__ == null && this.block != null) {
        writer.writeRawBytes(this.block
            .serialize(lineDelimiter, tab));
      }
      if (this.info != null) {
        writer.writeRawBytes(this.info.serialize(lineDelimiter, tab));
      }
    }
    writer.writeOpenTag(KEYS[1]);
    return writer.getOutput();
  }

}
