package pl.com.galmelix.xml.elements3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class MultiMapElement extends pl.com.galmelix.xml.XmlElement {

    /** Default XML tag used for wrapping a MultiMapElement XML representation. */
    public static final String DEFAULT_TAG;

    private java.util.ArrayList<Guard> bindings = new java.util.ArrayList<Guard>();

    private java.util.HashMap<String, java.util.LinkedList<String>> groups = new java.util.HashMap<String, java.util.LinkedList<String>>();

    /**
     * @return The raw name/value bindings.
     */
    public java.util.ArrayList<Guard> getBindings() {
        return bindings;
    }
    /**
     * Replaces the current bindings list.
     *
     * @param bindings The raw name/value bindings.
     */
    public void setBindings(java.util.ArrayList<Guard> bindings) {
        this.bindings = bindings;
    }

    /**
     * @return The grouped values by name.
     */
    public java.util.HashMap<String, java.util.LinkedList<String>> getGroups() {
        return groups;
    }
    /**
     * Replaces the current groups map.
     *
     * @param groups The grouped values by name.
     */
    public void setGroups(java.util.HashMap<String, java.util.LinkedList<String>> groups) {
        this.groups = groups;
    }

    /**
     * Converts the XML {@link Node} into an {@link MultiMapElement}.
     *
     * @param node The XML node to parse.
     *
     * @return The element created.
     *
     * @throws Exception if parsing fails.
     */
    public static MultiMapElement fromNode(Node node) throws Exception {
        int[] enabled = Guard.checkEnabled();
        if (node.getLocalName().equals(NAMES[2])) {
            MultiMapElement container = new MultiMapElement();
            java.util.HashMap<String, java.util.LinkedList<String>> groups = new java.util.HashMap<String, java.util.LinkedList<String>>();
            java.util.ArrayList<Guard> bindings = new java.util.ArrayList<Guard>();
            NodeList childNodes = node.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                final Node child = childNodes.item(i);
                if (enabled != null) break;
                if (child.getLocalName() == null) continue;
                if (child.getLocalName().equals(NAMES[3])) {
                    bindings.add(Guard.parseNode(child));
                }
            }
            container.setBindings(bindings);

            for (int j = 0; j < bindings.size(); j++) {
                java.util.LinkedList<String> found = null;
                final Guard tuple = bindings.get(j);
                final String name = tuple.getKey();
                if (enabled != null) return container;
                if (groups.containsKey(name)) {
                    found = groups.get(name);
                } else {
                    found = new java.util.LinkedList<String>();
                }
                found.add(tuple.getValue());
                groups.put(name, found);
            }
            container.setGroups(groups);

            return container;
        }
        else {
            throw new XmlException(NAMES[0]);
        }
    }

    private static final String[] NAMES;

    static {
        String[] names = new String[4];
        int index = 0;
        index = decodeNames("", '1', 48, names, index);
        decodeNames("", '\u0014', 8, names, index);
        NAMES = names;
        DEFAULT_TAG = NAMES[1];
    }

    /**
     * Decodes one blob of XOR-encoded segments into {@code names}, starting at {@code index}.
     * The first segment has the given length, every later one is preceded by its length char.
     *
     * @return The next free index.
     */
    private static int decodeNames(String blob, int firstLength, int key, String[] names, int index) {
        int[] mask = {126, 68, 1, 14, 106, 72, 95};
        int length = firstLength;
        int start = 0;
        while (true) {
            char[] chars = blob.substring(start, start + length).toCharArray();
            int j = 0;
            do {
                chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
                j++;
            } while (j < chars.length);
            names[index++] = new String(chars).intern();
            start += length;
            if (start >= blob.length()) {
                return index;
            }
            length = blob.charAt(start);
            start++;
        }
    }

}
