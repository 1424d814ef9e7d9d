/*
 * Reads and writes an attachment element that carries either a URI or Base64 binary content. The
 * static block builds the string table, which supplies the element name, the two child names and
 * the error text. parse binds the DOM node and fills at most one of the two values, and encode
 * serialises under rootName. Both paths depend on the cache shared through TaskBase: when it is
 * non-null, parse reads no children.
 */
package pl.com.galmelix.xml.tasks.embedded;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.URI;

public class Attachment extends DataObject {
    /**
     * Filled once by the static block: entry 1 is the element name, entries 2 and 3 are the child
     * names, and entries 4 and 0 wrap the error message.
     */
    private static final String[] stringTable;
    public static String rootName;

    static {
        String[] tbl = new String[5];
        int stIdx = 0;
        String base = "";
        int curLen = base.length();
        // After each chunk, the character that follows it gives the next chunk's length; once a
        // source is used up, the second source is read with its own key and starting length.
        int chunkLen = 5;
        int pos = -1;
        int key = 102;
        boolean lastSource = false;

        // each chunk is XOR-decoded with the source key and a seven-step mask
        while (true) {
            pos++;
            char[] cVals = base.substring(pos, pos + chunkLen).toCharArray();
            int idx = 0;
            do {
                int mask;
                // The mask repeats every seven characters, so index 7 uses the same mask as index
                // 0.
                switch (idx % 7) {
                case 0:
                    mask = 1;
                    break;
                case 1:
                    mask = 54;
                    break;
                case 2:
                    mask = 125;
                    break;
                case 3:
                    mask = 119;
                    break;
                case 4:
                    mask = 72;
                    break;
                case 5:
                    mask = 122;
                    break;
                default:
                    mask = 120;
                }
                cVals[idx] = (char) (cVals[idx] ^ (key ^ mask));
                idx++;
            } while (idx < cVals.length);
            tbl[stIdx++] = new String(cVals).intern();
            pos += chunkLen;
            if (pos < curLen) {
                chunkLen = base.charAt(pos);
            } else if (!lastSource) {
                lastSource = true;
                base = "";
                curLen = base.length();
                chunkLen = 3;
                pos = -1;
                key = 32;
            } else {
                break;
            }
        }
        stringTable = tbl;
        rootName = stringTable[1];
    }

    /**
     * Delegates to the inherited encodeXML with rootName as the element name; prefix and
     * namespaces pass through unchanged.
     */
    public byte[] encode(String prefix, String namespaces) {
        return this.encodeXML(rootName, prefix, namespaces);
    }

    public static Attachment parse(Node node) throws XmlException {
        Attachment attach = new Attachment();
        attach.setNode(node);
        NodeList children = node.getChildNodes();

        String[] cacheOrder = TaskBase.getCache();

        // with the cache flag set no child is read
        if (cacheOrder == null) {
            for (int i = 0; i < children.getLength(); i++) {
                Node item = children.item(i);
                String localName = item.getLocalName();
                if (localName == null) {
                    continue;
                }

                // the first decoded child ends the scan
                if (localName.equals(stringTable[3])) {
                    URI uri = URI.decode(children.item(i));
                    attach.setURI(uri);
                    break;
                }
                if (children.item(i).getLocalName().equals(stringTable[2])) {
                    Base64Binary value = Base64Binary.decode(children.item(i));
                    attach.setBase64Binary(value);
                    break;
                }
            }
        }

        // Any child node counts, including whitespace text, so only an element with no child nodes
        // at all is rejected, and this check runs even when the cache made the scan above skip.
        if (children.getLength() == 0) {
            throw new XmlException(stringTable[4] + rootName + stringTable[0]);
        }
        return attach;
    }
}
