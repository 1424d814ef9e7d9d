/*
 * Builds a holder for a block and a group list from a DOM element. The static initializer fills a
 * private string table. That table supplies the public element name, the local names that parse
 * compares against and the exception message. parse checks the element's own local name, walks its
 * child nodes and hands each matching child to XmlBlock.parse or GroupList.parseGroupList, storing
 * the results through the setters. When Attribute.isFlagSet() returns true, the name check is
 * skipped and only the first child is examined.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;

public class ConfigReader extends AbstractXmlNode {

    /**
     * Assigned from names[2] at the end of the static initializer, once the whole table is filled.
     */
    public static final String elementName;
    private XmlBlock base;
    private GroupList extra;

    /**
     * Filled by the static initializer. parse uses indexes 0, 1, 3 and 4.
     */
    private static final String[] names;

    // Decodes the class's string table.
    static {
        String[] table = new String[5];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        // Length of the first chunk; each later chunk's length is read from the character just
        // before it.
        char chunkLength = '\n';
        // Starts at -1 because the outer loop increments before taking a substring.
        int offset = -1;
        outer: while (true) {
            int seed = 100;
            offset++;
            String chunk = encoded.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int position = 0;
                int key = seed;
                int checkEnd;
                if (charCount <= 1) {
                    checkEnd = 0;
                } else {
                    checkEnd = 1;
                }
                while (true) {
                    if (checkEnd != 0) {
                        if (charCount <= position) {
                            String value = new String(chars).intern();
                            // Stage -1 handles the first encoded source; when it runs out, the
                            // code switches to a second source with seed 104 and stage 0. The end
                            // of stage 0 publishes the table.
                            switch (currentStage) {
                                case 0:
                                    table[count++] = value;
                                    if ((offset += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(offset);
                                        break;
                                    }
                                    names = table;
                                    elementName = ConfigReader.names[2];
                                    break outer;
                                default:
                                    table[count++] = value;
                                    if ((offset += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(offset);
                                        continue outer;
                                    }
                                    encoded = "";
                                    encodedLength = "".length();
                                    chunkLength = '\u0012';
                                    offset = -1;
                                    break;
                            }
                            // The second source uses seed 104, so its characters are XORed with a
                            // different key than the first source's seed of 100.
                            seed = 104;
                            offset++;
                            chunk = encoded.substring(offset, offset + chunkLength);
                            stage = 0;
                            break;
                        }
                        checkEnd = 0;
                        continue;
                    }
                    int xorValue = key;
                    int index = position;
                    while (true) {
                        char ch = chars[index];
                        int mask;
                        // The mask cycles with period 7. For example, at position 8 with key 100,
                        // 8 % 7 = 1 gives mask 53, and the character is XORed with 100 ^ 53 = 81.
                        switch (position % 7) {
                            case 0:
                                mask = 24;
                                break;
                            case 1:
                                mask = 53;
                                break;
                            case 2:
                                mask = 120;
                                break;
                            case 3:
                                mask = 65;
                                break;
                            case 4:
                                mask = 8;
                                break;
                            case 5:
                                mask = 44;
                                break;
                            default:
                                mask = 83;
                                break;
                        }
                        chars[index] = (char) (ch ^ (xorValue ^ mask));
                        position++;
                        // Both seeds are nonzero, so this breaks after every single character and
                        // returns to the end-of-chunk test.
                        if (key != 0) {
                            checkEnd = 1;
                            break;
                        }
                        xorValue = key;
                        index = key;
                    }
                }
            }
        }
    }

    public static ConfigReader parse(Node elementContent) throws Exception {
        boolean flag = Attribute.isFlagSet();
        ConfigReader result = new ConfigReader();
        // The root name is checked only when the flag is clear; a mismatch throws with names[4].
        if (!flag && !elementContent.getLocalName().equals(names[0])) {
            throw new XmlException(names[4]);
        }
        NodeList nl = elementContent.getChildNodes();
        int i = 0;
        while (i < nl.getLength()) {
            Node node = nl.item(i);
            String name = node.getLocalName();
            // With the flag set, only a child named names[3] is used, and it is stored as extra
            // rather than base.
            if (flag) {
                if (name.equals(names[3])) {
                    result.setExtra(GroupList.parseGroupList(node));
                }
            } else if (name != null) {
                if (name.equals(names[3])) {
                    // The setters replace earlier values, so when names repeat, the last matching
                    // child wins.
                    result.setBase(XmlBlock.parse(node));
                } else if (name.equals(names[1])) {
                    result.setExtra(GroupList.parseGroupList(node));
                }
            }
            i++;
            // With the flag set, the loop stops after the first child, whatever it is.
            if (flag) {
                break;
            }
        }
        // Any part with no matching child stays null.
        return result;
    }

    public XmlBlock getBase() {
        return base;
    }

    public void setBase(XmlBlock base) {
        this.base = base;
    }

    public GroupList getExtra() {
        return extra;
    }

    public void setExtra(GroupList extra) {
        this.extra = extra;
    }
}
