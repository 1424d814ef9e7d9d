/*
 * Builds a ConfigNodeParser from a DOM element. fromNode checks the element's local name against
 * the static string table, then scans the children, giving one named kind to XmlBlock.parse as the
 * header and another to EntryListElement.fromNode as the body. The static initializer must fill
 * the table before NAME or fromNode read it.
 */
package pl.com.galmelix.xml.elements3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model.Attribute;
import pl.com.galmelix.xml.model.XmlBlock;

public class ConfigNodeParser extends XmlNodeBase {
    public static final String NAME;
    private XmlBlock header;
    private EntryListElement body;
    private static final String[] strings;

    // Decodes the class's string table: two blocks of length-prefixed parts, each XOR-masked
    static {
        String[] strArr = new String[5];
        int count = 0;
        String data = "";
        int length = data.length();
        char partLength = '\'';
        int index = -1;
        int key = 123;
        boolean secondBlock = false;
        // Each pass decodes one part of the current block and stores it in the next free slot of
        // strArr.
        while (true) {
            index++;
            char[] chars = data.substring(index, index + partLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 112;
                        break;
                    case 1:
                        mask = 38;
                        break;
                    case 2:
                        mask = 16;
                        break;
                    case 3:
                        mask = 125;
                        break;
                    case 4:
                        mask = 30;
                        break;
                    case 5:
                        mask = 7;
                        break;
                    default:
                        mask = 107;
                        break;
                }
                // Each char is XORed with key ^ a mask chosen by position mod 7; at j = 0 in the
                // first block that is 123 ^ 112 = 11.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            strArr[count++] = new String(chars).intern();
            // The char just past a part holds the length of the next part; once index runs past
            // the block's end, the block is finished.
            if ((index += partLength) < length) {
                partLength = data.charAt(index);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // The second block restarts at index 0 with key 44, so its masks differ, e.g. 44 ^ 112
            // = 92 at j = 0.
            data = "";
            length = data.length();
            partLength = '\n';
            index = -1;
            key = 44;
            secondBlock = true;
        }
        strings = strArr;
        // NAME is read only after strings is assigned, so the table is already filled.
        NAME = strings[3];
    }

    public static ConfigNodeParser fromNode(Node node) throws Exception {
        ConfigNodeParser configNodeParser = new ConfigNodeParser();
        // Flow flag; normally null
        boolean flags = Attribute.isFlagSet();
        // When the flag is set, the name check is skipped and no exception is thrown.
        if (!flags && !node.getLocalName().equals(strings[2])) {
            throw new XmlException(strings[0]);
        }
        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node item = childNodes.item(i);
            // With the flag set, the first child of any kind becomes the body, scanning stops, and
            // the header stays null.
            if (flags) {
                configNodeParser.setBody(EntryListElement.fromNode(item));
                break;
            }
            String localName = item.getLocalName();
            // Children without a local name, such as text nodes, are skipped.
            if (localName == null) {
                continue;
            }
            // A later matching child replaces an earlier one; if no child matches, the header or
            // body stays null.
            if (localName.equals(strings[4])) {
                configNodeParser.setHeader(XmlBlock.parse(item));
            } else if (localName.equals(strings[1])) {
                configNodeParser.setBody(EntryListElement.fromNode(item));
            }
        }
        return configNodeParser;
    }

    public XmlBlock getHeader() {
        return this.header;
    }

    public void setHeader(XmlBlock projectConfig) {
        this.header = projectConfig;
    }

    public EntryListElement getBody() {
        return this.body;
    }

    public void setBody(EntryListElement entryListElement) {
        this.body = entryListElement;
    }
}
