/*
 * Builds an XmlRecord from a DOM element by handing each recognised child element to its own
 * parser and storing the result on the record, and turns a record into bytes through the inherited
 * serialize call. Every element name, attribute name and error message used here comes from a
 * string table built once in the static block. Parsing also depends on
 * AbstractEnvelope.getDecodedStrings(): when it returns null, no child is dispatched.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.tasks.Subject;
import pl.com.galmelix.xml.tasks.ValidFrom;
import pl.com.galmelix.xml.tasks.ValidTo;

public class XmlRecord extends BaseElement2 {
    /**
     * Assigned from slot 6 of the table in the static block, so it has a value only after class
     * initialization.
     */
    public static final String defaultName;

    /**
     * Eleven slots, indexed 0 to 10; each index is tied to one fixed use below, so reordering the
     * table changes what parse matches.
     */
    private static final String[] names;

    static {
        // Must run first, because defaultName is read from the filled table.
        names = getNames();
        defaultName = names[6];
    }

    // Decodes the obfuscated string table used by this class.
    private static String[] getNames() {
        String[] result = new String[11];
        int count = 0;

        String stringData = "";
        int currentSize = stringData.length();
        // currentShift is the length of the next chunk, and i starts at -1 because each pass
        // pre-increments it past the length character before cutting a chunk.
        int currentShift = 7;
        int i = -1;

        mainLoop:
        while (true) {
            // The first stage uses this key and the second stage uses 29, so the same mask cycle
            // produces different characters in each stage.
            int key = 6;
            i++;
            String chunk = stringData.substring(i, i + currentShift);
            int stage = -1;

            while (true) {
                char[] temp = chunk.toCharArray();
                int p = 0;
                do {
                    int mask;
                    // The mask repeats every seven positions within the chunk, and each character
                    // is XORed with key ^ mask.
                    switch (p % 7) {
                        case 0:
                            mask = 38;
                            break;
                        case 1:
                            mask = 60;
                            break;
                        case 2:
                            mask = 69;
                            break;
                        case 3:
                            mask = 73;
                            break;
                        case 4:
                            mask = 85;
                            break;
                        case 5:
                            mask = 18;
                            break;
                        default:
                            mask = 80;
                            break;
                    }
                    temp[p] = (char) (temp[p] ^ (key ^ mask));
                    p++;
                } while (p < temp.length);

                String word = new String(temp).intern();
                // In both stages the character right after a chunk gives the next chunk length.
                // Stage -1 restarts mainLoop for each chunk and, when its data runs out, resets
                // the data and moves to stage 0. Stage 0 returns the table once its own data ends.
                switch (stage) {
                    case 0:
                        result[count++] = word;
                        i += currentShift;
                        if (i < currentSize) {
                            currentShift = stringData.charAt(i);
                            break;
                        }
                        return result;
                    default:
                        result[count++] = word;
                        i += currentShift;
                        if (i < currentSize) {
                            currentShift = stringData.charAt(i);
                            continue mainLoop;
                        }
                        stringData = "";
                        currentSize = stringData.length();
                        currentShift = 15;
                        i = -1;
                        break;
                }

                key = 29;
                i++;
                chunk = stringData.substring(i, i + currentShift);
                stage = 0;
            }
        }
    }

    public byte[] encode(String canon, String pass) {
        // Slot 7 is passed as the first argument to serialize, together with canon and pass.
        return serialize(names[7], canon, pass);
    }

    public static XmlRecord parse(Node node) throws XmlException {
        XmlRecord record = new XmlRecord();
        // A null result stops every child from being dispatched.
        String[] decodedStrings = AbstractEnvelope.getDecodedStrings();
        record.setNode(node);
        NamedNodeMap attributes = node.getAttributes();
        // Only when this attribute is present is the label read from the slot 9 attribute.
        Node elem = attributes.getNamedItem(names[3]);
        if (decodedStrings != null) {
            if (elem != null) {
                Node nodeAttr = attributes.getNamedItem(names[9]);
                String value = nodeAttr.getNodeValue();
                record.setLabel(value);
            }
            // From here on, children are read from the element itself.
            elem = node;
        }
        NodeList childNodes = elem.getChildNodes();
        int index = 0;
        while (true) {
            if (index < childNodes.getLength()) {
                if (decodedStrings == null) break;
                String name = childNodes.item(index).getLocalName();
                // Child nodes without a local name are skipped
                if (name != null) {
                    // Slots 0, 1, 4, 10, 2 and 8 each map to one parser and one setter. Children
                    // matching none of them are ignored.
                    if (name.equals(names[0])) {
                        Subject header = Subject.decode(childNodes.item(index));
                        record.setHeader(header);
                    } else if (childNodes.item(index).getLocalName().equals(names[1])) {
                        XmlGroup xmlGroup = XmlGroup.parse(childNodes.item(index));
                        record.setDetail(xmlGroup);
                    } else if (childNodes.item(index).getLocalName().equals(names[4])) {
                        Image2 element = Image2.parse(childNodes.item(index));
                        record.setExtra(element);
                    } else if (childNodes.item(index).getLocalName().equals(names[10])) {
                        ValidFrom text = ValidFrom.decode(childNodes.item(index));
                        record.setFooter(text);
                    } else if (childNodes.item(index).getLocalName().equals(names[2])) {
                        ValidTo link = ValidTo.decode(childNodes.item(index));
                        record.setNotes(link);
                    } else if (childNodes.item(index).getLocalName().equals(names[8])) {
                        BinaryData data = BinaryData.fromNode(childNodes.item(index));
                        record.setRules(data);
                    }
                }
                index++;
                if (decodedStrings != null) continue;
            }
            break;
        }
        // This check runs after the loop, so an element with no children at all fails even though
        // nothing was dispatched, while children that match no name still pass.
        if (childNodes.getLength() == 0) {
            throw new XmlException(names[5]);
        }
        return record;
    }
}
