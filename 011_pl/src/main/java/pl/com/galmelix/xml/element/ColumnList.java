/*
 * Builds a list of column entries from a DOM element. parse walks the element's direct children in
 * document order and hands each child whose local name matches one stored constant to
 * FormBodyReader.parse, appending the results. The new object keeps its source node through
 * setNode. Tag and message strings come from the static lookup table, which is filled once at
 * class initialisation and so is ready before parse can run.
 */
package pl.com.galmelix.xml.element;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class ColumnList extends XmlNodeBase {

    /**
     * Starts as an empty mutable list so parse can append directly; setColumns replaces the
     * reference and does not copy the list.
     */
    private List<FormBodyReader> columns = new ArrayList<FormBodyReader>();

    /**
     * Returns the live list, so changes made by callers are seen by this object.
     */
    public List<FormBodyReader> getColumns() {
        return columns;
    }

    public void setColumns(List<FormBodyReader> columns) {
        this.columns = columns;
    }

    public static ColumnList parse(Node node) throws XmlException {

        ColumnList rl = new ColumnList();
        // The flag is read once per call; while it is false the loop exits on its first pass and
        // the result keeps an empty list.
        boolean x = AbstractEnvelope.isDisabled();
        rl.setNode(node);
        NodeList nodeList = node.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); i++) {
            if (!x) {
                break;
            }
            // Nodes with no local name, such as text nodes, give null here and are skipped by the
            // check that follows.
            String localName = nodeList.item(i).getLocalName();
            if (localName != null && localName.equals(lookupStrings[1])) {
                FormBodyReader item = FormBodyReader.parse(nodeList.item(i));
                rl.columns.add(item);
            }
        }

        // Only an element with no child nodes at all is rejected; whitespace text counts as a
        // child, so an element holding only whitespace passes with an empty list.
        if (nodeList.getLength() == 0) {
            throw new XmlException(lookupStrings[0]);
        }

        return rl;
    }

    public static final String tagName;
    private static final String[] lookupStrings;
    static {
        // decodes the packed, XOR-masked string constants; each chunk is preceded by its length
        String[] strings = new String[3];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Only the first chunk length is fixed; each later length is read from the data character
        // just before its chunk.
        int chunkLength = 42;
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                // The mask repeats every 7 positions, so position 9 uses case 2 (9 % 7 = 2), and
                // it is combined with 56 before being applied.
                switch (j % 7) {
                    case 0:
                        mask = 48;
                        break;
                    case 1:
                        mask = 51;
                        break;
                    case 2:
                        mask = 85;
                        break;
                    case 3:
                        mask = 115;
                        break;
                    case 4:
                        mask = 69;
                        break;
                    case 5:
                        mask = 126;
                        break;
                    default:
                        mask = 10;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (56 ^ mask));
                j++;
            } while (j < chars.length);
            strings[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            break;
        }
        lookupStrings = strings;
        // Slots fill in chunk order, so tagName is the third decoded string.
        tagName = lookupStrings[2];
    }
}
