/*
 * Reads a configuration element into a ConfigSection: parse checks the element's local name,
 * stores the DOM node, then walks its children to fill a map of Entry objects and an optional
 * StringList section. Which branch the walk takes depends on Flags.isEnabledA, read once at the
 * start. The static initializer decodes lookupTable, which supplies every element name and the
 * exception text, and sets the public name and type constants from it, so it has to finish before
 * parse is used.
 */
package pl.com.galmelix.xml.model;

import java.util.HashMap;

import lombok.Getter;
import lombok.Setter;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;

@Getter
@Setter
public class ConfigSection extends AbstractXmlNode {
    public static final String name;
    public static final String type;
    /**
     * Stays null unless parse finds a matching child.
     */
    private StringList section = null;
    /**
     * Keyed by Entry.getKey, and replaced as a whole, not merged, each time a matching child is
     * parsed.
     */
    private HashMap<String, Entry> nodes = new HashMap<>();
    private static final String[] lookupTable;

    static {
        // decodes the string table, read in length-prefixed chunks from two data parts
        String[] strings = new String[7];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '2';
        int position = -1;
        int seed = 112;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] charArray = data.substring(position, position + chunkLength).toCharArray();
            int i = 0;
            do {
                // Uses the same scheme as the other decoders, with seeds 112 and 120 and its own
                // per-offset keys: 37 for offset 0, 80 for offset 1, and so on down to 19 for
                // offset 6.
                charArray[i] = (char) (charArray[i] ^ (seed ^ (i % 7 != 0 ? i % 7 != 1 ? i % 7 != 2 ? i % 7 != 3 ? i % 7 != 4 ? i % 7 != 5 ? 19 : 61 : 20 : 107 : 30 : 80 : 37)));
                i++;
            } while (i < charArray.length);
            strings[count++] = new String(charArray).intern();
            position += chunkLength;
            // Each chunk after the first is preceded by its length char; when the first part is
            // used up, the loop switches to the second part with chunk length 17 and seed 120.
            if (position < dataLength) {
                chunkLength = data.charAt(position);
            } else if (!lastPart) {
                data = "";
                dataLength = data.length();
                chunkLength = '\u0011';
                position = -1;
                seed = 120;
                lastPart = true;
            } else {
                break;
            }
        }
        lookupTable = strings;
        name = lookupTable[1];
        type = lookupTable[3];
    }

    public static ConfigSection parse(Node node) throws Exception {
        boolean flag = Flags.isEnabledA();
        if (node.getLocalName().equals(lookupTable[6])) {
            ConfigSection configSection = new ConfigSection();
            // The node is stored before any child is read, so it is set even when the loop exits
            // early.
            configSection.setNode(node);
            NodeList childNodes = node.getChildNodes();
            int i = 0;
            while (i < childNodes.getLength()) {
                String localName = childNodes.item(i).getLocalName();
                if (!flag) {
                    // without the flag only the first child is read, as a section
                    if (localName.equals(lookupTable[4])) {
                        configSection.setSection(StringList.fromNode(childNodes.item(i)));
                    }
                    break;
                }
                if (localName != null) {
                    // With the flag set, a child named lookupTable[4] becomes the entry map: each
                    // grandchild named lookupTable[2] is parsed by Entry.parse, and for a
                    // duplicate key the last Entry wins.
                    if (localName.equals(lookupTable[4])) {
                        HashMap hashMap = new HashMap();
                        NodeList entryNodes = childNodes.item(i).getChildNodes();
                        int j = 0;
                        while (j < entryNodes.getLength()) {
                            Node item = entryNodes.item(j);
                            String entryName = item.getLocalName();
                            if (entryName != null && entryName.equals(lookupTable[2])) {
                                Entry entry = Entry.parse(item);
                                hashMap.put(entry.getKey(), entry);
                            }
                            j++;
                        }
                        // If several such children exist, only the last one's map survives,
                        // because setNodes replaces the field.
                        configSection.setNodes(hashMap);
                    }
                    // A child named lookupTable[5] sets the section, and a later match overwrites
                    // an earlier one.
                    if (localName.equals(lookupTable[5])) {
                        configSection.setSection(StringList.fromNode(childNodes.item(i)));
                    }
                }
                i++;
            }
            return configSection;
        }
        // Reached only when the element's local name differs from lookupTable[6].
        throw new XmlException(lookupTable[0]);
    }
}
