/*
 * Builds an XmlAttributeValue from a DOM element: parse throws XmlException for a node with no
 * local name, stores the text of the element's first child node, and, if a certain attribute is
 * present, stores its value lower-cased as the name. The attribute key and the error message come
 * from a string table that the static initializer fills once, before parse can run.
 */
package pl.com.galmelix.xml;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlAttributeValue extends XmlNodeBase {

    static private String[] strings;
    // decodes the class's string table
    static {
        String[] strings = new String[2];
        int stringCount = 0;
        String stringsSource = "";
        int stringsLength = "".length();
        // Each chunk's length comes from the character just after the previous chunk; this
        // starting value gives the first chunk's length.
        char stringsClosingScope = '\b';
        int stringsIndex = -1;
        while (true) {
            stringsIndex += 1;
            String value = stringsSource.substring(stringsIndex, stringsIndex + stringsClosingScope);
            int key = 65;
            char[] chars = value.toCharArray();
            int charsIndex = 0;
            do {
                int i = chars[charsIndex];
                int j = charsIndex % 7;
                // Each character is XORed with the key and with one of seven values chosen by its
                // position.
                j = (j == 0) ? 29 : (j == 1) ? 32 : (j == 2) ? 122 : (j == 3) ? 105 : (j == 4) ? 59 : (j == 5) ? 118 : 60;
                chars[charsIndex] = (char) (i ^ (key ^ j));
                charsIndex = charsIndex + 1;
            } while (charsIndex < chars.length);
            String string = new String(chars).intern();
            strings[stringCount++] = string;
            stringsIndex += stringsClosingScope;
            // Each pass adds one entry, so the source must hold no more chunks than the array has
            // slots.
            if (stringsIndex >= stringsLength) break;
            stringsClosingScope = stringsSource.charAt(stringsIndex);
        }
        XmlAttributeValue.strings = strings;
    }

    /**
     * Starts empty so that a node without the attribute still gets a non-null name.
     */
    private String name = "";
    private String text;

    public String getName() {
        return name;
    }
        
    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }
    
    public void setText(String text) {
        this.text = text;
    }

    public static XmlAttributeValue parse(Node nd) throws Exception {
        if (nd.getLocalName() == null) {
            throw new XmlException(strings[1]);
        }
        XmlAttributeValue node = new XmlAttributeValue();
        NamedNodeMap nnm = nd.getAttributes();
        Node tmp = nnm.getNamedItem(strings[0]);
        NodeList nodelst = nd.getChildNodes();
        // Only the first child node's value is kept; any later child nodes are ignored.
        String text = nodelst.item(0).getNodeValue();
        node.setText(text);
        if (tmp != null) {
            node.setName(tmp.getNodeValue().toLowerCase());
        }
        return node;
    }
}
