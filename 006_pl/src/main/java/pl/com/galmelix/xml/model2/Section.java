/*
 * Builds a section from a DOM element, with an optional header parsed by Document3 and an optional
 * body parsed by BaseElement. parse accepts the node when its local name matches the first decoded
 * tag name or when XmlNodeBase.getRegistry() returns null, then dispatches each child element by
 * its name. With a null registry only the first child is examined. Tag names are unpacked once by
 * the static initializer, which also sets elementName from the fifth one.
 */
package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Section extends XmlNodeBase {

    public static final String elementName;

    /**
     * Both fields stay null when no matching child is present.
     */
    private Document3 header;
    private BaseElement body;

    public static Section parse(Node n) throws Exception {
        Section section = new Section();
        XmlNodeBase[] nodes = XmlNodeBase.getRegistry();
        // A null registry skips the name check, so any node is accepted in that case; otherwise a
        // name mismatch throws the XmlException below.
        if (nodes == null || n.getLocalName().equals(tagNames[0])) {
            for (int nn = 0; nn < n.getChildNodes().getLength(); nn++) {
                Node x = n.getChildNodes().item(nn);
                String nn2 = x.getLocalName();
                if (nodes == null) {
                    // without the node table only the first child is read, and only as a body
                    if (nn2.equals(tagNames[1])) {
                        section.setBody(BaseElement.parse(x));
                    }
                    break;
                }
                // Children without a local name, such as text nodes, are ignored, as are elements
                // with other names; if a name appears more than once, the last such child wins
                // because the setter overwrites the field.
                if (nn2 != null) {
                    if (nn2.equals(tagNames[1])) {
                        Document3 h = Document3.parse(x);
                        section.setHeader(h);
                    } else if (nn2.equals(tagNames[2])) {
                        BaseElement b2 = BaseElement.parse(x);
                        section.setBody(b2);
                    }
                }
            }
            return section;
        } else {
            // The exception message is one of the decoded names.
            throw new XmlException(tagNames[3]);
        }
    }

    public Document3 getHeader() {
        return header;
    }

    public void setHeader(Document3 header) {
        this.header = header;
    }

    public BaseElement getBody() {
        return body;
    }

    public void setBody(BaseElement body) {
        this.body = body;
    }

    /**
     * Filled only by the static initializer; parse and elementName rely on the position of each
     * name in this array.
     */
    private static final String[] tagNames;

    private static Exception wrap(Exception ex) {
        return ex;
    }

    // decodes the packed tag names; each chunk is preceded by its length
    static {
        // Five slots: the two blocks together must yield at most five chunks, and elementName
        // reads the fifth.
        String[] strings = new String[5];
        int stringsi = 0;
        String cstring = "";
        int cstringlen = cstring.length();
        int partlen = 10;
        int salt = 65;
        // Starting at -1 makes the first chunk begin at 0: with partlen 10 it covers indices 0 to
        // 9, index 10 holds the next length and the next chunk starts at 11.
        int offset = -1;
        boolean second = false;
        while (true) {
            offset++;
            char[] sc = cstring.substring(offset, offset + partlen).toCharArray();
            int sci = 0;
            do {
                int key;
                // The key repeats every seven characters, so index 7 takes case 0 again; each
                // character is XORed with salt ^ key.
                switch (sci % 7) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 25;
                    break;
                case 4:
                    key = 91;
                    break;
                case 5:
                    key = 115;
                    break;
                default:
                    key = 25;
                    break;
                }
                sc[sci] = (char) (sc[sci] ^ (salt ^ key));
                sci++;
            } while (sci < sc.length);
            strings[stringsi++] = new String(sc).intern();
            offset += partlen;
            if (offset < cstringlen) {
                // The character after a chunk, read as a number, gives the next chunk's length.
                partlen = cstring.charAt(offset);
                continue;
            }
            // The first time a block is exhausted the second block is loaded; after the second,
            // decoding stops.
            if (second) {
                break;
            }
            // the remaining names are packed in a second block with its own salt
            second = true;
            cstring = "";
            cstringlen = cstring.length();
            partlen = 39;
            salt = 50;
            offset = -1;
        }
        tagNames = strings;
        elementName = tagNames[4];
    }
}
