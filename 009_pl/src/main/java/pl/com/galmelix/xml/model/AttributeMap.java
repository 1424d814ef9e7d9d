/*
 * Builds a key/value map from a DOM element: parse checks the element's local name against an
 * entry of the decoded lookupTable, then copies the key and value of each matching child, read
 * through XmlEntry.fromNode, into a HashMap. The static initializer fills lookupTable and sets
 * name before parse can run. Lombok generates the getters and setters for entries.
 */
package pl.com.galmelix.xml.model;

import java.util.HashMap;

import lombok.Getter;
import lombok.Setter;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlEntry;
import pl.com.galmelix.xml.XmlException;

@Getter
@Setter
public class AttributeMap extends AbstractXmlNode {
    /**
     * Set once by the static block from lookupTable[0].
     */
    public static final String name;
    private HashMap<String, String> entries = new HashMap<>();
    /**
     * Filled by the static block; parse takes the element name, the exception text and the child
     * name from indexes 1, 2 and 3.
     */
    private static final String[] lookupTable;

    static {
        // decodes the string table, read in length-prefixed chunks from two data parts
        String[] strings = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0012';
        int position = -1;
        int seed = 94;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] charArray = data.substring(position, position + chunkLength).toCharArray();
            int i = 0;
            do {
                // Each char is XORed with the seed XOR a key chosen by its offset modulo 7: offset
                // 0 uses 117, offset 1 uses 109, and so on down to 103 for offset 6.
                charArray[i] = (char) (charArray[i] ^ (seed ^ (i % 7 != 0 ? i % 7 != 1 ? i % 7 != 2 ? i % 7 != 3 ? i % 7 != 4 ? i % 7 != 5 ? 103 : 111 : 93 : 108 : 95 : 109 : 117)));
                i++;
            } while (i < charArray.length);
            strings[count++] = new String(charArray).intern();
            position += chunkLength;
            // After a chunk, the char at position holds the next chunk's length, and position++ at
            // the top of the loop steps past it; when the first part runs out, the second part
            // loads with length 47 and seed 25, and when that runs out the loop stops.
            if (position < dataLength) {
                chunkLength = data.charAt(position);
            } else if (!lastPart) {
                data = "";
                dataLength = data.length();
                chunkLength = '/';
                position = -1;
                seed = 25;
                lastPart = true;
            } else {
                break;
            }
        }
        lookupTable = strings;
        name = lookupTable[0];
    }

    public static AttributeMap parse(Node node) throws Exception {
        // The flag is read once; when it is false, parse returns at the first child and entries
        // keeps its empty default map.
        boolean flag = Flags.isEnabledA();
        if (node.getLocalName().equals(lookupTable[1])) {
            AttributeMap attributeMap = new AttributeMap();
            HashMap hashMap = new HashMap();
            NodeList childNodes = node.getChildNodes();
            int i = 0;
            while (i < childNodes.getLength()) {
                Node item = childNodes.item(i);
                if (!flag) {
                    return attributeMap;
                }
                String localName = item.getLocalName();
                if (localName != null && localName.equals(lookupTable[3])) {
                    XmlEntry attribute = XmlEntry.fromNode(item);
                    // A repeated key overwrites the earlier value; children with a null or
                    // different local name are skipped.
                    hashMap.put(attribute.getKey(), attribute.getValue());
                }
                i++;
            }
            attributeMap.setEntries(hashMap);
            return attributeMap;
        }
        // Reached only when the element's local name differs from lookupTable[1].
        throw new XmlException(lookupTable[2]);
    }
}
