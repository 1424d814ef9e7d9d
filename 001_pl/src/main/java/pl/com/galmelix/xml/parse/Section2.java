/*
 * Builds a Section2 from a DOM element by reading three kinds of child element: one holding a list
 * of ConfigBlock entries, one holding the title text, and one holding GroupNode children mixed
 * with NamedValue properties. parse is the only method here that fills an instance from XML; the
 * getters and setters just expose the fields. Every tag name and the error message come from the
 * STRINGS table, which the static initializer builds when the class loads, so parse depends on
 * that table keeping its fixed index order.
 */
package pl.com.galmelix.xml.parse;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NamedValue;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;

@SuppressWarnings("Duplicates")
public class Section2 extends NodeBase { public static final String ROOT_TAG;
    /**
     * Decoded names in a fixed order: parse compares local names against indices 0, 1, 2, 3, 4, 5
     * and 8, uses index 7 as the error message, and ROOT_TAG takes index 6.
     */
    private static final String[] STRINGS;
    private String title = "";
    private ArrayList<ConfigBlock> entries = new ArrayList<>();
    private ArrayList<GroupNode> elements = new ArrayList<>();

    /**
     * Maps each property's value to its label, the reverse of the label and value order that
     * NamedValue offers.
     */
    private HashMap<String, String> properties = new HashMap<>();



    public String getTitle() {
        return title;
    }



    public void setTitle(String title) {
        this.title = title;
    }



    public ArrayList<ConfigBlock> getEntries() {
        return entries;
    }



    public void setEntries(ArrayList<ConfigBlock> entries) {
        this.entries = entries;
    }


    public ArrayList<GroupNode> getElements() {
        return elements;
    }



    public void setElements(ArrayList<GroupNode> elements) {
        this.elements = elements;
    }



    public HashMap<String, String> getProperties() {
        return properties;
    }

    public void setProperties(HashMap<String, String> properties) {
        this.properties = properties;
    }

    public static Section2 parse(Node node) throws Exception {

        // Only an element whose local name matches STRINGS[1] is accepted; any other name makes
        // parse throw XmlEngineException.
        if (node.getLocalName().equals(STRINGS[1])) {
            Section2 section = new Section2();

            NodeList children = node.getChildNodes();

            for (int i = 0; i < children.getLength(); i++) {
                final String localName = children.item(i).getLocalName();
                // Text, comment and whitespace nodes have no local name, so skipping them keeps
                // the equals calls below from running on null.
                if (localName == null) {
                    continue;
                }

                if (localName.equals(STRINGS[8])) {
                    NodeList entryList = children.item(i).getChildNodes();
                    ArrayList<ConfigBlock> blocks = new ArrayList<>();

                    for (int j = 0; j < entryList.getLength(); j++) {

                        final String entryName = entryList.item(j).getLocalName();

                        if (entryName == null) {
                            continue;
                        }

                        if (entryName.equals(STRINGS[0])) {
                            blocks.add(ConfigBlock.parse(entryList.item(j)));
                        }
                    }
                    // A second entries element replaces the earlier list rather than adding to it,
                    // and the same holds for the group and property collections below.
                    section.setEntries(blocks);
                } else if (children.item(i).getLocalName().equals(STRINGS[3])) {
                    // The title is taken as the value of the element's first child node, which is
                    // expected to be its text.
                    String title = children.item(i).getChildNodes().item(0).getNodeValue();
                    section.setTitle(title);
                } else if (children.item(i).getLocalName().equals(STRINGS[5])) {
                    NodeList sectionItems = children.item(i).getChildNodes();
                    ArrayList<GroupNode> groupNodes = new ArrayList<>();
                    HashMap<String, String> properties = new HashMap<>();

                    for (int j = 0; j < sectionItems.getLength(); j++) {
                        final String sectionItemName = sectionItems.item(j).getLocalName();

                        if (sectionItemName == null) {
                            continue;
                        }

                        if (sectionItemName.equals(STRINGS[4])) {
                            NamedValue property = NamedValue.fromNode(sectionItems.item(j));
                            // Because the key is the value, two properties with the same value
                            // keep only the later label.
                            properties.put(property.getValue(), property.getLabel());
                        } else if (sectionItems.item(j).getLocalName().equals(STRINGS[2])) {
                            groupNodes.add(GroupNode.parse(sectionItems.item(j)));
                        }
                    }
                    section.setElements(groupNodes);
                    section.setProperties(properties);

                }
            }

            return section;
        } else {
            throw new XmlEngineException(STRINGS[7]);
        }
    }


    static {
        String[] strings = new String[9];
        int count = 0;

        // Each block is a chain of XOR-encoded segments; the char following a segment holds the next segment's length.
        String[] blocks = {"", ""};
        // Gives the length of each block's first segment; later lengths come from the data itself,
        // so after a 22-char first segment the char at position 22 gives the next length and
        // reading resumes at 23.
        int[] firstLengths = {'\u0016', ','};
        int[] keys = {19, 110};
        int[] masks = {45, 68, 12, 84, 126, 66, 88};

        for (int block = 0; block < blocks.length; block++) {
            String value = blocks[block];
            int limit = firstLengths[block];
            int pos = 0;
            while (true) {
                char[] array = value.substring(pos, pos + limit).toCharArray();
                for (int offset = 0; offset < array.length; offset++) {
                    // The XOR key mixes the block key with a mask that cycles every seven chars;
                    // for example, in block 0, offset 9 uses masks[2], giving 19 ^ 12 = 31.
                    array[offset] = (char) (array[offset] ^ (keys[block] ^ masks[offset % 7]));
                }
                // count runs across both blocks, so the second block's strings follow the first
                // block's strings in STRINGS.
                strings[count++] = new String(array).intern();

                pos += limit;
                if (pos >= value.length()) {
                    break;
                }
                limit = value.charAt(pos);
                pos++;
            }
        }
        STRINGS = strings;
        ROOT_TAG = STRINGS[6];
    }
}
