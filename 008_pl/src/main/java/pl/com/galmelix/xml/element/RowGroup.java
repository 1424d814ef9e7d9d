/*
 * Parses and writes a group element holding Row children, storing them in the inherited items
 * list. parse sets the node and index on a new group, scans direct child nodes, and passes each
 * element whose local name matches the table entry to Row.parse with the same index. serialize
 * emits an opening entry, each row's own serialized bytes in list order, and a final entry.
 * lookupStrings supplies every tag name and the error text and is built once at class load.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class RowGroup
  extends ElementList<Row>
{
  /**
   * Same string as the last entry serialize writes, slot 0 of the table.
   */
  public static final String tagName;
  /**
   * Slot 1 opens the output, slot 0 closes it, slot 3 names accepted children, and slot 2 is the
   * error message.
   */
  private static final String[] lookupStrings;
  
  public RowGroup()
  {
    // Supplies the ElementList base with a new Row instance.
    super(new Row());
  }
  
  public byte[] serialize(String prefix, String indent, String encoding)
  {
    XmlWriter writer = new XmlWriter(indent, encoding);
    boolean enabled = FeatureFlags.isEnabled();
    // prefix goes before the group's tag names and is also forwarded to each row.
    writer.writePrefixed(prefix + lookupStrings[1], valid);
    int i = 0;
    for (;;)
    {
      if (i < items.size()) {
        // Rows serialize themselves; their bytes are inserted in the order of items.
        writer.writeRawBytes(items.get(i).serialize(prefix, indent + "", encoding));
        i++;
        if (!enabled) {
          break;
        }
        if (enabled) {
          continue;
        }
      }
      // Follows the last row, so a group with no rows writes just its two entries.
      writer.writeOpenTag(prefix + lookupStrings[0]);
      break;
    }
    return writer.getOutput();
  }
  
  public static RowGroup parse(Node node, int index)
    throws XmlException
  {
    boolean enabled = FeatureFlags.isEnabled();
    RowGroup group = new RowGroup();
    group.setNode(node);
    group.setIndex(index);
    NodeList children = node.getChildNodes();
    int i = 0;
    for (;;)
    {
      if (i < children.getLength())
      {
        // If the flag is not enabled the loop exits before reading any child.
        if (!enabled) {
          break;
        }
        String name = children.item(i).getLocalName();
        // children without a local name (text, comments) are skipped
        if (name != null)
        {
          name = children.item(i).getLocalName();
          // Only the local name is compared; elements with other names are skipped without error.
          if (name.equals(lookupStrings[3]))
          {
            // Each row receives the group's index, so all rows parsed from one node share it.
            Row row = Row.parse(children.item(i), index);
            group.items.add(row);
          }
        }
        i++;
        if (enabled) {
          continue;
        }
      }
      break;
    }
    // Fails only when the node has no child nodes at all, not when none of them matched.
    if (children.getLength() == 0) {
      throw new XmlException(lookupStrings[2]);
    }
    return group;
  }
  
  // Builds the lookup string table from the encoded literals.
  static
  {
    // Builds four interned strings in two passes, the first starting with key 61 and the second
    // with key 12.
    String[] arrayOfString = new String[4];
    int j = 0;
    String str1 = "";
    int n = str1.length();
    int k = '\f';
    int m = -1;
    int key = 61;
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
          mask = 2;
          break;
        case 1: 
          mask = 26;
          break;
        case 2: 
          mask = 71;
          break;
        case 3: 
          mask = 14;
          break;
        case 4: 
          mask = 76;
          break;
        case 5: 
          mask = 81;
          break;
        default: 
          mask = 123;
        }
        // For example position 0 in the first pass uses mask 2, giving 61 ^ 2 = 63 as the XOR
        // value for that char.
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
      // The second pass ends the loop, so exactly two literals feed the four slots.
      if (secondTable) {
        break;
      }
      str1 = "";
      n = "".length();
      k = ')';
      m = -1;
      key = 12;
      secondTable = true;
    }
    lookupStrings = arrayOfString;
    tagName = lookupStrings[0];
  }
}
