/*
 * Models a header element with a title and an image part, set by hand or read from a DOM node by
 * parse. serialize writes the strings[0] name, the title bytes, then the image bytes, and finishes
 * with strings[1]. Both fields must be set first, since serialize calls them without a null check.
 */
package pl.com.galmelix.xml.document;

import pl.com.galmelix.xml.signature.Defaults;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Header2 extends XmlNodeBase {

    /**
     * Built once by the static block with the same length-prefixed, masked scheme as Block2; index
     * 1 is TAG, and indexes 3 and 2 are the child names parse matches.
     */
    private static final String[] strings;
    // Decodes the string table.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int length = data.length();
        char chunkLength = '\u0010';
        int position = -1;
        int key = 28;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 11;
                        break;
                    case 1:
                        mask = 24;
                        break;
                    case 2:
                        mask = 60;
                        break;
                    case 3:
                        mask = 113;
                        break;
                    case 4:
                        mask = 82;
                        break;
                    case 5:
                        mask = 12;
                        break;
                    default:
                        mask = 32;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < length) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            // Second run with its own first chunk length and key; the next end of data breaks the
            // loop.
            data = "";
            length = data.length();
            chunkLength = '\u0010';
            position = -1;
            key = 37;
            secondPart = true;
        }
        strings = decoded;
    }
    public static final String TAG = Header2.strings[1];
    /**
     * Both start null and stay null unless set or found by parse.
     */
    private SectionTitle title = null;
    private SectionContent image = null;

    public SectionTitle getTitle() {
        return this.title;
    }

    public void setTitle(SectionTitle title) {
        this.title = title;
    }

    public SectionContent getImage() {
        return this.image;
    }

    public void setImage(SectionContent image) {
        this.image = image;
    }

    public byte[] serialize(String indent, String encoding) {
        XmlWriter xmlWriter = new XmlWriter(indent, encoding);
        xmlWriter.writePrefixed(Defaults.getPrefix() + Header2.strings[0], valid);
        xmlWriter.writeRawBytes(this.title.serialize(indent + "", encoding));
        xmlWriter.writeRawBytes(this.image.serialize(indent + "", encoding));
        xmlWriter.writeOpenTag(Defaults.getPrefix() + Header2.strings[1]);
        return xmlWriter.getOutput();
    }

    /**
     * Later matching children replace earlier ones, so the last match wins. Unlike Block2.parse, a
     * node with no children is not rejected and yields a header with both parts null.
     */
    public static Header2 parse(Node node) throws XmlException {
        Header2 header2 = new Header2();
        String flags = TransformBase.getDefaultKey();
        header2.setNode(node);
        NodeList nodeList = node.getChildNodes();
        for (int index = 0; index < nodeList.getLength(); ++index) {
            String name = nodeList.item(index).getLocalName();
            // With no default key, unnamed children such as text are skipped.
            if (flags == null) {
                // Skips text and other unnamed nodes
                if (name == null) continue;
                name = nodeList.item(index).getLocalName();
            }
            boolean matches = name.equals(Header2.strings[3]);
            if (flags == null) {
                if (matches) {
                    header2.setTitle(SectionTitle.parse(nodeList.item(index)));
                }
                // matches is recomputed, so one child is tested against the title name and then
                // the image name.
                matches = nodeList.item(index).getLocalName().equals(Header2.strings[2]);
            }
            // With a default key set, the test against strings[3] alone decides whether the child
            // is parsed as the image.
            if (matches) {
                header2.setImage(SectionContent.parse(nodeList.item(index)));
            }
            // With a default key set, only the first child is examined.
            if (flags != null) break;
        }
        return header2;
    }
}
