/*
 * Maps one XML element to a Java object that holds an Issuer (title) and a Serial (body), and
 * writes it back out as bytes. The static parse method walks the DOM children, hands the first
 * recognised child element to Issuer.decode or Serial.decode, and so sets at most one of the two.
 * It fails when the element has no child nodes at all. serialize writes a prefixed start, the raw
 * bytes of each child that is set, then a closing tag. All element names and the error message
 * come from tagNames, which the static initialiser fills before any method can run.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Issuer;
import pl.com.galmelix.xml.tasks.Serial;

public class Page2 extends XmlNodeBase {
    /**
     * Holds tagNames[3], the same string serialize passes to writeOpenTag as its last write; it is
     * assigned at the end of the static initialiser.
     */
    public static final String version;

    private Issuer title;

    private Serial body;

    public Issuer getTitle() {
        return title;
    }

    public void setTitle(Issuer title) {
        this.title = title;
    }

    public Serial getBody() {
        return body;
    }

    public void setBody(Serial body) {
        this.body = body;
    }

    public static pl.com.galmelix.xml.element.Page2 parse(final Node domNode) throws XmlException {
        pl.com.galmelix.xml.element.Page2 instance = new pl.com.galmelix.xml.element.Page2();
        instance.setNode(domNode);
        NodeList children = domNode.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            try {
                String tagName = children.item(i).getLocalName();
                // getLocalName returns null for text, comment and other non-element nodes, so
                // those nodes are skipped.
                if (tagName == null) {
                    continue;
                }
                tagName = children.item(i).getLocalName();
                // only the first recognised child element is read
                if (tagName.equals(tagNames[4])) {
                    Issuer title = Issuer.decode(children.item(i));
                    instance.setTitle(title);
                    break;
                } else if (children.item(i).getLocalName().equals(tagNames[0])) {
                    Serial body = Serial.decode(children.item(i));
                    instance.setBody(body);
                    break;
                }
            } catch (XmlException e) {
                // wrapException returns its argument unchanged, so the parser's own exception
                // propagates as is.
                throw wrapException(e);
            }
        }
        try {
            // This test counts every child node, including whitespace text, so an element holding
            // only text passes and yields an instance with neither title nor body set.
            if (children.getLength() == 0) {
                throw new XmlException(tagNames[1]);
            }
            return instance;
        } catch (XmlException e) {
            throw wrapException(e);
        }
    }

    public byte[] serialize(String indent, String charset) {
        XmlWriter xw = new XmlWriter(indent, charset);
        xw.writePrefixed(tagNames[2], valid);

        // Children are written in a fixed order, title before body, whatever their order in the
        // parsed input; passing indent + "" hands each child the same indent.
        if (title != null) {
            xw.writeRawBytes(title.encodeXML(indent + "", charset));
        }
        if (body != null) {
            xw.writeRawBytes(body.encodeXML(indent + "", charset));
        }
        xw.writeOpenTag(tagNames[3]);
        return xw.getOutput();
    }

    /**
     * Filled once by the static block below; indexes 0 and 4 name the recognised children, 1 is
     * the empty-element message, and 2 and 3 are the tags written around the output.
     */
    private static final String[] tagNames;

    static {
        String[] obj = new String[5];

        int objIndex = 0;

        String source = "";
        int sourceLength = source.length();
        char buffer = 6;
        int i = -1;
        // the first block is decoded with key 45, the following one with key 61
        int xorKey = 45;
        boolean lastBlock = false;

        // Each pass takes a chunk of buffer chars starting at i, and the char right after the
        // chunk gives the next chunk's length. For example, the first chunk spans 0 to 5, i
        // becomes 6, the char at 6 sets the new length, and the increment at the top of the loop
        // starts the next chunk at 7.
        while (true) {
            i++;
            String part = source.substring(i, i + buffer);
            char[] charChunk = part.toCharArray();
            int ix = 0;

            do {
                int mask;
                switch (ix % 7) {
                    case 0:
                        mask = 63;
                        break;
                    case 1:
                        mask = 53;
                        break;
                    case 2:
                        mask = 83;
                        break;
                    case 3:
                        mask = 78;
                        break;
                    case 4:
                        mask = 91;
                        break;
                    case 5:
                        mask = 127;
                        break;
                    default:
                        mask = 108;
                        break;
                }
                // Each char is XORed with the block key combined with a seven-step mask cycle; for
                // the first char of the first block that is 45 ^ 63 = 18.
                charChunk[ix] = (char) (charChunk[ix] ^ (xorKey ^ mask));
                ix++;
            } while (ix < charChunk.length);

            // obj has five slots, so both blocks together must yield at most five chunks or this
            // store throws.
            obj[objIndex++] = new String(charChunk).intern();
            i += buffer;

            if (i < sourceLength) {
                buffer = source.charAt(i);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // Switches to the second block with a first chunk length of 13; lastBlock makes the
            // loop stop once this block is used up.
            source = "";
            sourceLength = source.length();
            buffer = 13;
            i = -1;
            xorKey = 61;
            lastBlock = true;
        }

        tagNames = obj;
        version = tagNames[3];
    }

    private static pl.com.galmelix.xml.XmlException wrapException(pl.com.galmelix.xml.XmlException ex) {
        return ex;
    }
}
