/*
 * Models an XML envelope element that carries either a Manifest header or a ConfigSection footer
 * and converts it between DOM nodes and bytes. Its tag and message strings come from a table
 * decoded once in the static initializer. Both parse and serialize first read the static pending
 * array held by Header: while that array is set, parse reads no children and serialize skips the
 * prefix and header branch, writing only the footer.
 */
package pl.com.galmelix.xml.payload;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Envelope extends XmlNodeBase {
    public static final String TAG;

    private Manifest header = null;
    private ConfigSection footer = null;

    /**
     * Decoded strings, indexed by position; TAG is entry 3.
     */
    private static final String[] lookup;

    // Decodes the packed, length-prefixed string table (two parts with different keys).
    static {
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Each chunk's length is the char just before it, so the first length is given here and
        // later ones are read at the next position.
        char chunkLength = '*';
        int position = -1;
        int key = 1;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: mask = 50; break;
                    case 1: mask = 92; break;
                    case 2: mask = 9; break;
                    case 3: mask = 41; break;
                    case 4: mask = 44; break;
                    case 5: mask = 15; break;
                    default: mask = 33; break;
                }
                // Each char is XORed with the part's key combined with a mask that cycles every
                // seven chars, so index 8 uses the mask for index 1.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
            } else if (lastPart) {
                break;
            } else {
                packed = "";
                packedLength = packed.length();
                chunkLength = '\r';
                position = -1;
                key = 41;
                lastPart = true;
            }
        }
        lookup = decoded;
        TAG = lookup[3];
    }

    public Manifest getHeader() {
        return header;
    }

    public void setHeader(Manifest header) {
        this.header = header;
    }

    public ConfigSection getFooter() {
        return footer;
    }

    public void setFooter(ConfigSection footer) {
        this.footer = footer;
    }

    /**
     * Builds the bytes with a fresh XmlWriter; the child element's bytes are written before TAG is
     * opened.
     */
    public byte[] serialize(String indent, String lineBreak) {
        XmlWriter writer;
        writer = new XmlWriter(indent, lineBreak);
        // With pending null and a header set, the output is the prefix, then the header bytes,
        // then TAG.
        if (Header.getPending()==null) {
            writer.writePrefixed(lookup[4], valid);
            if (header != null) {
                // a header replaces the footer
                writer.writeRawBytes(header.toBytes(indent+"", lineBreak));
                writer.writeOpenTag(TAG);
                return writer.getOutput();
            }
        }
        writer.writeRawBytes(footer.toBytes(indent+"", lineBreak));
        writer.writeOpenTag(TAG);

        return writer.getOutput();
    }

    /**
     * Wraps the given node in a new Envelope and fills in at most one child.
     */
    public static Envelope parse(Node dom) throws XmlException {
        Envelope result = new Envelope();
        result.setNode(dom);
        XmlElement[] pending = Header.getPending();

        NodeList children = dom.getChildNodes();
        for (int i=0; i < children.getLength(); i++) {
            if (pending != null) break;
            String nodeName = children.item(i).getLocalName();
            // Nodes without a local name, such as text nodes, are skipped before the name checks.
            if (nodeName == null) continue;
            nodeName = children.item(i).getLocalName();
            // only the first header or footer element is read
            if (nodeName.equals(lookup[1])) {
                // For children [text, footer, header], the text is skipped, the footer is parsed
                // and the loop stops, so the header is never read.
                result.setHeader(Manifest.parse(children.item(i)));
                break;
            }
            if (children.item(i).getLocalName().equals(lookup[2])) {
                result.setFooter(ConfigSection.parse(children.item(i)));
                break;
            }
        }
        // A node with no children fails here, after the loop, rather than returning an empty
        // envelope.
        if (children.getLength() == 0) throw new XmlException(lookup[0]);

        return result;
    }
}
