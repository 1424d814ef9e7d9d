/*
 * Models an element holding one PrimarySection and one SecondarySection. parse scans a DOM node's
 * children by local name and hands each match to that section's own parse. encode writes a header,
 * then primary and secondary in that order, then a tail through an XmlWriter. All tag names and
 * the empty-node message come from TAGS, decoded by the static initializer at class load, and
 * ROOT_TAG exposes one of them for other code.
 */
package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Defaults;

public class ConfigSection extends XmlNodeHolder {
    /**
     * Both children start null; encode dereferences each, so parse or the setters must supply both
     * before encoding.
     */
    private PrimarySection primary = null;
    private SecondarySection secondary = null;
    /**
     * Set to TAGS[3] once decoding ends and used as the tail tag name in encode.
     */
    public static final String ROOT_TAG;
    /**
     * Decoded tag names and messages used by this class.
     */
    private static final String[] TAGS;

    public ConfigSection() {
    }   

    public SecondarySection getSecondary() {
        return secondary;
    }

    public void setSecondary(SecondarySection secondary) {
        this.secondary = secondary;
    }

    public PrimarySection getPrimary() {
        return primary;
    }

    public void setPrimary(PrimarySection primary) {
        this.primary = primary;
    }

    /**
     * {@inheritDoc}
     */
    public byte[] encode(String charset, String lineSeparator) {
        byte[] bytes;
        // header of root tag
        XmlWriter writer = new XmlWriter(charset, lineSeparator);
        // The header name is the Defaults prefix joined to TAGS[0]; the tail uses ROOT_TAG, which
        // is TAGS[3].
        writer.writePrefixed(Defaults.getPrefix() + TAGS[0], active);
        // append child
        bytes = (primary.encode(charset + "", lineSeparator));
        writer.writeRawBytes(bytes);
        bytes = (secondary.encode(charset + "", lineSeparator));
        writer.writeRawBytes(bytes);
        // append tail
        writer.writeOpenTag(Defaults.getPrefix() + TAGS[3]);
        return writer.getOutput();
    }

    public static ConfigSection parse(Node node) throws XmlException {
        ConfigSection bean = new ConfigSection();
        bean.setNode(node);
        NodeList list = node.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            try {
                // Text and other non-element children have a null local name and are skipped; each
                // element child is then checked against both names in turn rather than through an
                // either-or chain.
                if (list.item(i).getLocalName() != null) {
                    if (list.item(i).getLocalName().equals(TAGS[2])) {
                        // A repeated primary name replaces the earlier section, so the last
                        // matching child wins; the same holds for secondary.
                        bean.setPrimary(PrimarySection.parse(list.item(i)));
                    }
                    if (list.item(i).getLocalName().equals(TAGS[4])) {
                        bean.setSecondary(SecondarySection.parse(list.item(i)));
                    }
                }
            } catch (XmlException e3) {
                // rethrow returns its argument, so the child's XmlException propagates unchanged.
                throw rethrow(e3);
            }

        }try {
            // Only a childless node raises the TAGS[1] message; a node whose children are text
            // alone passes and leaves both sections null.
            if (list.getLength() == 0) {
                throw new XmlException(TAGS[1]);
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
        // Five entries, one per decoded chunk over both parts; a higher chunk count would overrun
        // this array.
        String[] decoded = new String[5];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        int chunkLength = 11;
        int position = -1;
        int key = 90;
        boolean lastPart = false;
        while (true) {
            position++;
            // position points at the chunk's first character: it is -1 before the first chunk and
            // sits on the length character before later ones, so the increment above always lands
            // on the chunk start.
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 77;
                        break;
                    case 1:
                        mask = 9;
                        break;
                    case 2:
                        mask = 102;
                        break;
                    case 3:
                        mask = 37;
                        break;
                    case 4:
                        mask = 67;
                        break;
                    case 5:
                        mask = 114;
                        break;
                    default:
                        mask = 94;
                        break;
                }
                // Each character is XORed with this part's key combined with a mask chosen by its
                // index modulo 7.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < encodedLength) {
                // The character right after a chunk holds the next chunk's length as its char
                // code.
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            // The second part also starts with a chunk of 11 but uses key 4, and lastPart makes
            // its end stop the loop.
            chunkLength = 11;
            position = -1;
            key = 4;
            lastPart = true;
        }
        TAGS = decoded;
        ROOT_TAG = TAGS[3];
    }

}
