/*
 * Maps a block element made of header, body and footer parts between a DOM node and bytes, using
 * the part fields and setters it inherits. parse walks the node's children and hands each
 * recognised one to Header4, Body or Footer4 together with the caller's index. encode writes an
 * opening tag, asks each set part for its bytes and closes with uid plus trailer. Names come from
 * a string table filled by the static initializer.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class XmlBlock extends BlockBase {

    /**
     * The same table entry that encode appends to uid for the final tag.
     */
    public static final String trailer;

    /**
     * Filled once by the static block below, and indexed by position in encode and parse.
     */
    private static final String[] strings;

    static {
        // Decodes the string table.
        String[] values = new String[5];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        int chunkLength = 11;
        int position = -1;
        int key = 122;
        boolean lastPart = false;
        // Uses the same chunked XOR decoding as Envelope's table, with its own key, masks and
        // chunk lengths.
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 2;
                        break;
                    case 1:
                        mask = 89;
                        break;
                    case 2:
                        mask = 37;
                        break;
                    case 3:
                        mask = 69;
                        break;
                    case 4:
                        mask = 40;
                        break;
                    case 5:
                        mask = 110;
                        break;
                    default:
                        mask = 13;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
                n++;
            } while (n < chars.length);
            values[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < length) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastPart)
                break;
            encoded = "";
            length = encoded.length();
            chunkLength = 10;
            position = -1;
            key = 42;
            lastPart = true;
        }
        strings = values;
        trailer = strings[1];
    }

    public XmlBlock() {
    }

    /**
     * Writes the prefixed opening tag, then the header, body and footer bytes in that order, and
     * ends with uid plus trailer. The header is encoded without a null check, so it must be set
     * first.
     */
    public byte[] encode(String uid, String identifier, String type) {
        int[] defended = Guard.create();

        XmlWriter writer = new XmlWriter(identifier, type);
        writer.writePrefixed(uid + strings[0], active);
        writer.writeRawBytes(header.encode(uid, identifier + "", type));

        // The body is written only when a guard array exists and a body is set. The footer only
        // needs to be set.
        if (defended != null && body != null)
            writer.writeRawBytes(body.encode(uid, identifier + "", type));

        if (footer != null)
            writer.writeRawBytes(footer.encode(uid, identifier + "", type));

        writer.writeOpenTag(uid + strings[1]);

        return writer.getOutput();
    }

    /**
     * The caller's index is stored on the block and passed unchanged to the header, body and
     * footer parsers, so all nested parts share one kind.
     */
    public static XmlBlock parse(Node data, int index) throws XmlException {

        XmlBlock result = new XmlBlock();
        result.setNode(data);
        result.setIndex(index);
        int[] defended = Guard.create();

        NodeList children = data.getChildNodes();
        // Each element child is tested against all three names, so a later child with the same
        // name replaces the part parsed from an earlier one.
        for (int i = 0; i < children.getLength(); i++) {
            String localName = children.item(i).getLocalName();
            // With no guard array, only the first child is looked at, and only as a footer, before
            // the loop ends.
            if (defended == null) {
                if (localName.equals(strings[3]))
                    result.setFooter(Footer4.parse(children.item(i), index));
                break;
            }
            if (localName == null)
                continue;

            if (localName.equals(strings[3]))
                result.setHeader(Header4.parse(children.item(i), index));

            if (children.item(i).getLocalName().equals(strings[2]))
                result.setBody(Body.parse(children.item(i), index));

            if (children.item(i).getLocalName().equals(strings[4]))
                result.setFooter(Footer4.parse(children.item(i), index));
        }

        return result;
    }
}
