/*
 * Wraps a single ConfigSection child as an XML bean. parse walks a DOM node's children and turns
 * the one whose local name matches TAGS[0] into the body. encode writes a header, the body's own
 * bytes and a tail back out through an XmlWriter. Tag names and the empty-node message come from
 * TAGS, which the static initializer fills when the class loads, so every use of TAGS or TAG_NAME
 * sees the decoded values.
 */
package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Defaults;

public class AuthSection extends XmlNodeHolder {
    /**
     * Null until setBody or parse supplies one; encode dereferences it, so it must be set before
     * encoding.
     */
    private ConfigSection body = null;
    /**
     * Set to TAGS[1] at the end of the static initializer and used by encode as the tail tag name.
     */
    public static final String TAG_NAME;
    /**
     * Decoded tag names and messages used by this class.
     */
    private static final String[] TAGS;

    public AuthSection() {
    }   

    public ConfigSection getBody() {
        return body;
    }

    public void setBody(ConfigSection body) {
        this.body = body;
    }

    /**
     * {@inheritDoc}
     */
    public byte[] encode(String charset, String lineSeparator) {
        byte[] bytes;
        // header of root tag
        XmlWriter writer = new XmlWriter(charset, lineSeparator);
        // The header name joins the Defaults prefix with TAGS[3], while the tail below uses
        // TAG_NAME, so the two names come from different entries of TAGS.
        writer.writePrefixed(Defaults.getPrefix() + TAGS[3], active);
        // append child
        bytes = (body.encode(charset + "", lineSeparator));
        writer.writeRawBytes(bytes);
        // append tail
        writer.writeOpenTag(Defaults.getPrefix() + TAG_NAME);
        return writer.getOutput();
    }

    public static AuthSection parse(Node node) throws XmlException {
        AuthSection bean = new AuthSection();
        bean.setNode(node);
        NodeList list = node.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            try {
                // getLocalName is null for text and other non-element children, so the null check
                // keeps whitespace between elements from being compared; if several children
                // match, the last one parsed becomes the body.
                if (list.item(i).getLocalName() != null && list.item(i).getLocalName().equals(TAGS[0])) {
                    bean.setBody(ConfigSection.parse(list.item(i)));
                }
            } catch (XmlException e2) {
                // rethrow returns the same exception object, so this throws the child's
                // XmlException unchanged.
                throw rethrow(e2);
            }
        }try {
            // Only a node with no children at all fails here; a node whose children are text alone
            // passes, and the body then stays null.
            if (list.getLength() == 0) {
                throw new XmlException(TAGS[2]);
            }
        return bean;
        }
        catch (XmlException xmlException) {
            throw rethrow(xmlException);
        }
    }

    private static XmlException rethrow(XmlException exception) {
        return exception;
    }

    // decodes the names from two encoded parts, each a run of length-prefixed chunks
    static {
        // Holds one entry per decoded chunk across both parts, so its length must match the total
        // chunk count or the store below goes past the end of the array.
        String[] decoded = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        int chunkLength = 11;
        int position = -1;
        int key = 78;
        boolean lastPart = false;
        while (true) {
            // position starts at -1, so the first chunk begins at 0; after a length character this
            // increment skips past it.
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 101;
                        break;
                    case 1:
                        mask = 20;
                        break;
                    case 2:
                        mask = 19;
                        break;
                    case 3:
                        mask = 21;
                        break;
                    case 4:
                        mask = 8;
                        break;
                    case 5:
                        mask = 122;
                        break;
                    default:
                        mask = 57;
                        break;
                }
                // Each character is XORed with the part's key combined with a mask that repeats
                // every seven characters.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // For a first chunk of 11, characters 0 to 10 are read, position becomes 11, the
            // character there gives the next chunk's length, and the next pass starts reading at
            // 12.
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            // Once the first part runs out, the loop restarts on the second part with its own key
            // and first chunk length; lastPart makes the next exhaustion end the loop.
            encoded = "";
            encodedLength = "".length();
            chunkLength = 37;
            position = -1;
            key = 118;
            lastPart = true;
        }
        TAGS = decoded;
        TAG_NAME = TAGS[1];
    }

}
