/*
 * Builds a SectionList by collecting a Group, through Group.parse, for every child element whose
 * local name matches STRINGS[1]. The static initializer decodes STRINGS when the class loads,
 * before parse can run.
 */
package pl.com.galmelix.xml.parse;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;

@SuppressWarnings("Duplicates")
public class SectionList extends NodeBase { public static final String ROOT_TAG;
    private static final String[] STRINGS;
    /**
     * Stays null until setItems is called; parse always sets it, to an empty list when no child
     * matches.
     */
    ArrayList<Group> items;

    public ArrayList<Group> getItems() {
        return items;
    }

    public void setItems(ArrayList<Group> items) {
        this.items = items;
    }

    public static SectionList parse(Node node) throws Exception {
        // Any named element is accepted here without checking which name it has; only a node with
        // no local name throws, with STRINGS[2] as the message.
        if (node.getLocalName() != null) {
            SectionList sections = new SectionList();
            ArrayList<Group> groupList = new ArrayList<>();

            NodeList nodes = node.getChildNodes();

            for (int i = 0; i < nodes.getLength(); i++) {
                if (nodes.item(i).getLocalName() != null && nodes.item(i).getLocalName().equals(STRINGS[1])) {
                    groupList.add(Group.parse(nodes.item(i)));
                }
            }

            sections.setItems(groupList);

            return sections;
        } else {
            throw new XmlEngineException(STRINGS[2]);
        }
    }



    static {
        String[] strings = new String[3];
        int count = 0;

        // A chain of XOR-encoded segments; the char following a segment holds the next segment's length.
        String value = "";
        int limit = '\t';
        int key = 96;
        int[] masks = {103, 99, 23, 83, 59, 112, 43};
        int pos = 0;

        while (true) {
            char[] array = value.substring(pos, pos + limit).toCharArray();
            for (int offset = 0; offset < array.length; offset++) {
                // Each char is XORed with key ^ masks[offset % 7]; for example, offset 7 wraps to
                // masks[0], giving 96 ^ 103 = 7.
                array[offset] = (char) (array[offset] ^ (key ^ masks[offset % 7]));
            }
            strings[count++] = new String(array).intern();

            pos += limit;
            if (pos >= value.length()) {
                break;
            }
            limit = value.charAt(pos);
            pos++;
        }
        STRINGS = strings;
        ROOT_TAG = STRINGS[0];
    }

}
