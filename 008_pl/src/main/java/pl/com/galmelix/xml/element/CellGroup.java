/*
 * Reads and writes a group element whose children are cells, using the DOM node API for input and
 * an XmlWriter for output. parse walks the node's direct children, turns each element whose local
 * name matches a table entry into a Cell via Cell.parse, and collects them in the inherited items
 * list along with the node and index. serialize goes the other way: a prefixed opening write, each
 * cell's own bytes, then a final prefixed write. All tag texts come from lookupStrings, which the
 * static block fills at class load before any method runs.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class CellGroup
  extends ElementList<Cell>
{
  /**
   * Holds the same table entry that serialize writes last, assigned at the end of the static
   * block.
   */
  public static final String tagName;
  /**
   * Four-slot table: slot 2 starts serialize output, slot 0 ends it, slot 3 is the child name
   * parse accepts, and slot 1 is the parse error message.
   */
  private static final String[] lookupStrings;
  
  public CellGroup()
  {
    // Hands the ElementList base a new Cell instance.
    super(new Cell());
  }
  
  /**
   * Returns the group as bytes in the given encoding; prefix goes before each tag name here and is
   * passed unchanged to every cell.
   */
  public byte[] serialize(String prefix, String indent, String encoding)
  {
    XmlWriter writer = new XmlWriter(indent, encoding);
    // The flag is read once, so the whole loop sees a single value.
    boolean disabled = FeatureFlags.isDisabled();
    writer.writePrefixed(prefix + lookupStrings[2], valid);
    int i = 0;
    for (;;)
    {
      if (i < this.items.size()) {
        // Each cell serializes itself and its bytes are copied in as they are, so output order
        // follows the items order.
        writer.writeRawBytes(this.items.get(i).serialize(prefix, indent + "", encoding));
        i++;
        if (disabled) {
          break;
        }
        if (!disabled) {
          continue;
        }
      }
      // Reached once i equals items.size(), so an empty list yields only the two group writes.
      writer.writeOpenTag(prefix + lookupStrings[0]);
      break;
    }
    return writer.getOutput();
  }
  
  /**
   * The same index is stored on the group and passed to every Cell.parse call.
   */
  public static CellGroup parse(Node node, int index)
    throws XmlException
  {
    CellGroup group = new CellGroup();
    group.setNode(node);
    group.setIndex(index);
    boolean disabled = FeatureFlags.isDisabled();
    NodeList children = node.getChildNodes();
    int i = 0;
    for (;;)
    {
      if (i < children.getLength())
      {
        // When the flag is set the scan ends before any child is examined, leaving items empty.
        if (disabled) {
          break;
        }
        String name = children.item(i).getLocalName();
        // children without a local name (text, comments) are skipped
        if (name != null)
        {
          name = children.item(i).getLocalName();
          // Only the local name is compared, so a namespace prefix on the child makes no
          // difference; elements that don't match are ignored.
          if (name.equals(lookupStrings[3]))
          {
            Cell cell = Cell.parse(children.item(i), index);
            group.items.add(cell);
          }
        }
        i++;
        if (!disabled) {
          continue;
        }
      }
      break;
    }
    // Checked after the scan: a node with no child nodes fails, while one whose children are only
    // text or unmatched elements returns an empty group.
    if (children.getLength() == 0) {
      throw new XmlException(lookupStrings[1]);
    }
    return group;
  }
  
  // Builds the lookup string table from the encoded literals.
  static
  {
    // Slots are filled in order; each chunk's length comes first from k, then from the char just
    // after the previous chunk.
    String[] arrayOfString = new String[4];
    int j = 0;
    String str1 = "";
    int n = str1.length();
    int k = '\030';
    int m = -1;
    int key = 71;
    boolean secondTable = false;
    for (;;)
    {
      m++;
      char[] arrayOfChar = str1.substring(m, m + k).toCharArray();
      int i3 = 0;
      do
      {
        int mask;
        switch (i3 % 7)
        {
        case 0: 
          mask = 45;
          break;
        case 1: 
          mask = 11;
          break;
        case 2: 
          mask = 107;
          break;
        case 3: 
          mask = 126;
          break;
        case 4: 
          mask = 66;
          break;
        case 5: 
          mask = 104;
          break;
        default: 
          mask = 38;
        }
        // The mask cycles with position modulo 7, e.g. position 7 reuses mask 45, so in the first
        // pass that char is XORed with 71 ^ 45 = 106.
        arrayOfChar[i3] = ((char)(arrayOfChar[i3] ^ (key ^ mask)));
        i3++;
      } while (i3 < arrayOfChar.length);
      arrayOfString[j++] = new String(arrayOfChar).intern();
      m += k;
      if (m < n)
      {
        k = str1.charAt(m);
        continue;
      }
      // Once the first literal is used up, a second pass starts with its own key and chunk length,
      // and the loop ends when that pass runs out.
      if (secondTable) {
        break;
      }
      str1 = "";
      n = "".length();
      k = '\030';
      m = -1;
      key = 25;
      secondTable = true;
    }
    lookupStrings = arrayOfString;
    tagName = lookupStrings[0];
  }
}
