/*
 * Represents one old-to-new URI pair as an XML element, turning it into bytes with encode and
 * rebuilding it from a DOM node with parse. Both methods call AbstractMessage.getKeyTable() once;
 * when that returns non-null, encode writes only the prefix and the target resource, and parse
 * reads no children. ELEMENT_NAME and the exception message fragments come from NAMES, which the
 * static initializer fills before ELEMENT_NAME is assigned. The target URI must be set before
 * encode, while the source URI may stay null.
 */
package pl.com.galmelix.xml.elements;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * A single mapping entry for URI mapping pair.
 */
public class UriEntry extends XmlElement {
    /**
     * Assigned from NAMES[6] in the static initializer rather than from a literal.
     */
    public static final String ELEMENT_NAME;

    /**
     * The old URI (can be null).
     */
    private URI from = null;

    /**
     * The new URI.
     */
    private URI to;

    /**
     * Nine entries; parse matches child element names against indices 0 and 3, and the remaining
     * entries build exception messages.
     */
    private static final String[] NAMES;

    // Decodes the string table.
    static {
        String[] keys = new String[9];
        int tablePos = 0;
        String decnames = "";
        int decnames_l = "".length();
        int namelength = 3;
        int position = -1;
        namemadness: while(true){
            int seedconst = 109;
            // The pre-increment skips the slot holding the length, so each entry is the namelength
            // characters after it.
            String name = decnames.substring(++position, position + namelength);
            int mergecode = -1;
            while(true) {
                char[] nameArr = name.toCharArray();
                int charPos = 0;
                do {
                    // Every character is XOR-ed with the pass seed and a key that repeats every
                    // seven positions, so position 7 reuses the key of position 0.
                    nameArr[charPos] ^= seedconst ^ ((charPos % 7) == 0 ? 42 : ((charPos % 7) == 1 ? 27 : ((charPos % 7) == 2 ? 66 : ((charPos % 7) == 3 ? 105 : ((charPos % 7) == 4 ? 14 : ((charPos % 7) == 5 ? 7 : 126))))));
                } while (++charPos < nameArr.length);
                String fixedname = new String(nameArr).intern();
                keys[tablePos++] = fixedname;
                position += namelength;
                // A mergecode of -1 marks the first source and 0 the second; when the first runs
                // out, the loop switches to the second with length 14 and seed 80, and it stops
                // when the second runs out.
                switch (mergecode) {
                    case 0: {
                        if (position < decnames_l) {
                            namelength = decnames.charAt(position);
                            break;
                        }
                        break namemadness;
                    }
                    default: {
                        if (position < decnames_l) {
                            namelength = decnames.charAt(position);
                            continue namemadness;
                        }
                        decnames = "";
                        decnames_l = "".length();
                        namelength = 14;
                        position = -1;
                        break;
                    }
                }
                seedconst = 80;
                name = decnames.substring(++position, position + namelength);
                mergecode = 0;
            }
        }
        NAMES = keys;
        ELEMENT_NAME = NAMES[6];
    }

    public URI getFrom() {
        return from;
    }

    public void setFrom(URI from) {
        this.from = from;
    }

    public URI getTo() {
        return to;
    }

    public void setTo(URI to) {
        this.to = to;
    }

    public byte[] encode(String charset, String lineEnding) {
        XmlWriter writer = new XmlWriter(charset, lineEnding);
        // Writes the prefix, then the target resource, then the optional source, then the element
        // tag; the output follows this order.
        writer.writePrefixed(ELEMENT_NAME, dirty);
        final int[] accessTree = AbstractMessage.getKeyTable();
        UriResource toResource = new UriResource();
        // toASCIIString escapes any non-ASCII characters, and a null target fails here.
        toResource.setPrefix(to.toASCIIString());
        writer.writeRawBytes(toResource.readBytes(charset, lineEnding));

        // When the key table is non-null, both the source element and the closing tag are skipped.
        if (accessTree == null) {
            // A null source is simply left out, so an entry without an old URI encodes as just its
            // target.
            if (from != null) {
                UriElement fromElement = new UriElement();
                fromElement.setKeyName(from.toASCIIString());
                writer.writeRawBytes(fromElement.encode(charset, lineEnding));
            }

            writer.writeOpenTag(ELEMENT_NAME);
        }
        return writer.getOutput();
    }

    public static UriEntry parse(Node rootNode) throws XmlException {
        UriEntry entry = new UriEntry();
        NodeList nodes = rootNode.getChildNodes();
        final int[] accessTree = AbstractMessage.getKeyTable();
        // The key-table check in the loop condition means no child is read at all when it is
        // non-null.
        for (int i = 0; accessTree == null && i < nodes.getLength(); i++) {
            // Non-element children such as text nodes have no local name and are skipped.
            if (nodes.item(i).getLocalName() == null && accessTree == null) continue;
            // A child named NAMES[0] sets the target and one named NAMES[3] sets the source; other
            // elements are ignored, and a repeated child overwrites the earlier value.
            if (nodes.item(i).getLocalName().equals(NAMES[0]) || accessTree != null) {
                UriResource to = UriResource.fromNode(nodes.item(i));
                try {
                    entry.setTo(to.toUri());
                } catch (URISyntaxException e) {
                    // The syntax error is rethrown as XmlException with a message built from NAMES
                    // entries.
                    throw new XmlException(NAMES[8] + to + NAMES[4] + NAMES[7]);
                }
            } else if (nodes.item(i).getLocalName().equals(NAMES[3]) || accessTree != null) {
                UriElement from = UriElement.parse(nodes.item(i));
                try {
                    entry.setFrom(from.getUri());
                } catch (URISyntaxException e) {
                    throw new XmlException(NAMES[5] + from + NAMES[1] + ELEMENT_NAME);
                }
            }
        }

        // This runs after the loop, so only a node with no children at all is rejected; a node
        // with only unrecognized children still returns an entry whose target is null.
        if (nodes.getLength() == 0) {
            throw new XmlException(NAMES[2]);
        }

        return entry;
    }
}
