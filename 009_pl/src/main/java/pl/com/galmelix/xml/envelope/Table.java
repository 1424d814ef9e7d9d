/*
 * Wraps a table node of a DOM tree as a BaseElement that keeps at most the first matching child.
 * The static initializer fills tableStrings: entry 3 becomes the public tag, entries 0 and 1 name
 * the ResourceLocation and BinaryDataElement children, and entries 2 and 4 surround the tag in the
 * error raised for a childless node.
 */
package pl.com.galmelix.xml.envelope;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element.BaseElement;
import pl.com.galmelix.xml.element.BinaryDataElement;
import pl.com.galmelix.xml.element.ResourceLocation;

public class Table extends BaseElement {

    /**
     * Depends on tableTag, which is public and mutable, so any reassignment changes what every
     * Table passes to build.
     */
    public byte[] readBytes(String role, String modPref) {
        return build(tableTag, role, modPref);
    }

    static {
        // Decodes the obfuscated string table.
        String[] strings = new String[5];
        int nextStr = 0;
        String encoded = "";
        int len = encoded.length();
        // The first block opens with a three-character chunk under key 24 and the second with
        // seventeen under key 71; after the first, a chunk's length is the character right before
        // it.
        int chunkLength = 3;
        int pos = -1;
        int key = 24;
        boolean lastBlock = false;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                case 0:
                    mask = 40;
                    break;
                case 1:
                    mask = 8;
                    break;
                case 2:
                    mask = 68;
                    break;
                case 3:
                    mask = 108;
                    break;
                case 4:
                    mask = 45;
                    break;
                case 5:
                    mask = 76;
                    break;
                default:
                    mask = 88;
                    break;
                }
                // With key 24, position 2 takes mask 68 and is XORed with 92; with key 71,
                // position 0 takes mask 40 and is XORed with 111.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            // Interning makes the table entries the same String instances as equal literals
            // elsewhere.
            strings[nextStr++] = new String(chars).intern();
            if ((pos += chunkLength) < len) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded = "";
            len = encoded.length();
            chunkLength = 17;
            pos = -1;
            key = 71;
            lastBlock = true;
        }
        tableStrings = strings;
        tableTag = Table.tableStrings[3];
    }

    private static final String[] tableStrings;

    public static String tableTag;
    public static Table parseTable(Node tableNode) throws XmlException
    {
    Table table = new Table();
    table.setNode(tableNode);
    AbstractXmlNode[] registry = XmlContext.getRegistry();

    NodeList nodes = tableNode.getChildNodes();
    // Matching compares local names, so the child's prefix and namespace are not checked; text and
    // other nodes with no local name are skipped.
    for (int i=0; i<nodes.getLength(); i++)
    {
     if (registry == null)
      {
      break;
      }
     if (nodes.item(i).getLocalName()==null)
      {
      continue;
      }
     // only the first recognised child element is read
     if (nodes.item(i).getLocalName().equals(tableStrings[0]))
      {
      ResourceLocation link = ResourceLocation.parse(nodes.item(i));
      table.add(link);
      break;
      }
      else if (nodes.item(i).getLocalName().equals(tableStrings[1]))
      {
      BinaryDataElement element = BinaryDataElement.parse(nodes.item(i));
      table.add(element);
      break;
      }
    }
    if (nodes.getLength()==0)
    {
    throw new XmlException(tableStrings[2]+tableTag+tableStrings[4]);
    }
    return table;
    }

}
