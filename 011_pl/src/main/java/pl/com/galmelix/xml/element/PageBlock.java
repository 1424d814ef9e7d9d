/*
 * Maps a DOM element to an object with an optional body part (Envelope5) and an optional footer
 * part (Document2), and writes it back as bytes. parse scans the children and stores at most one
 * of the two parts, ending at the first child whose name matches either stored constant. serialize
 * uses one XmlWriter for the whole call and returns its buffer. The writer gets a prefixed
 * element, then the body bytes when a flag allows, then the footer bytes, then a final tag from
 * the table. Both methods read AbstractEnvelope flags at call time and use the lookup table filled
 * once at class initialisation.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class PageBlock extends XmlNodeBase {

    /**
     * Both parts stay null until set; serialize skips whichever part is null.
     */
    private Envelope5 body;
    private Document2 footer;

    public Envelope5 getBody() {
        return body;
    }

    public Document2 getFooter() {
        return footer;
    }

    public void setBody(Envelope5 body) {
        this.body = body;
    }

    public void setFooter(Document2 footer) {
        this.footer = footer;
    }

    /**
     * The same minus and from values go to the writer and to each part's toBytes; minus + "" turns
     * a null minus into the string "null" for the parts only.
     */
    public byte[] serialize(String minus, String from) {
        XmlWriter xw = new XmlWriter(minus, from);
        // Body bytes are written only while this flag is false; the footer is written whatever its
        // value.
        boolean x = AbstractEnvelope.isEnabled();
        xw.writePrefixed(lookupStrings[3], valid);
        if (!x) {
            if (body != null) {
                xw.writeRawBytes(body.toBytes(minus + "", from));
            }
        }
        if (footer != null) {
            xw.writeRawBytes(footer.toBytes(minus + "", from));
        }
        xw.writeOpenTag(lookupStrings[0]);

        // Each call builds a fresh writer, so repeated calls never share output.
        return xw.getOutput();
    }

    public static PageBlock parse(Node node) throws XmlException {
        // Read once; while false the scan ends at its first pass and neither part is set.
        boolean x = AbstractEnvelope.isDisabled();
        PageBlock de = new PageBlock();
        de.setNode(node);
        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            if (!x) {
                break;
            }
            String localName = nodeList.item(i).getLocalName();
            // Nodes without a local name, such as text nodes, are passed over without ending the
            // scan.
            if (localName == null) {
                continue;
            }
            if (localName.equals(lookupStrings[4])) {
                Envelope5 body = Envelope5.parse(nodeList.item(i));
                de.setBody(body);
                // parsing ends at the first recognised child
                break;
            }
            // If the footer name appears before the body name, only the footer is set and the body
            // stays null.
            if (localName.equals(lookupStrings[2])) {
                Document2 footer = Document2.parse(nodeList.item(i));
                de.setFooter(footer);
                break;
            }
        }

        // Only an element with no child nodes at all is rejected, even when no part was found.
        if (nodeList.getLength() == 0) {
            throw new XmlException(lookupStrings[1]);
        }
        return de;
    }

    public static final String tagName;
    private static final String[] lookupStrings;
    static {
        // decodes the packed, XOR-masked string constants; each chunk is preceded by its length
        String[] strings = new String[5];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 14;
        int offset = -1;
        // The first table is decoded with this key. When its data is used up, the loop resets
        // offset and chunk length, switches to key 104 and runs once more, so strings from both
        // tables fill one array in order.
        int key = 55;
        boolean lastTable = false;
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 73;
                        break;
                    case 1:
                        mask = 33;
                        break;
                    case 2:
                        mask = 109;
                        break;
                    case 3:
                        mask = 45;
                        break;
                    case 4:
                        mask = 82;
                        break;
                    case 5:
                        mask = 72;
                        break;
                    default:
                        mask = 23;
                        break;
                }
                // The per-position mask, chosen by position mod 7, is combined with the current
                // table's key.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            strings[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (lastTable) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = 14;
            offset = -1;
            key = 104;
            lastTable = true;
        }
        lookupStrings = strings;
        // tagName is the first decoded string.
        tagName = lookupStrings[0];
    }
}
