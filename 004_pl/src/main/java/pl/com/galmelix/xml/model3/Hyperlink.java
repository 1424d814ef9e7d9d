/*
 * Models an XML element that holds an optional URI attribute, a Section2 and a Footer, converting
 * between a DOM node and serialized bytes. parse reads the URI attribute, then walks the child
 * elements and passes each match to Section2.parse or Footer.parse. serialize writes the start
 * line, the URI attribute, the two children and a closing tag through one XmlWriter. Both methods
 * consult BaseElement.getStringCache(). With a null cache, parse takes its children from the
 * attribute node and serialize emits only the start line.
 */
package pl.com.galmelix.xml.model3;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Hyperlink extends NodeHolder {

    public static final String END_TAG;

    /**
     * Six decoded names: index 2 is the attribute parse reads, 3 the attribute serialize writes, 4
     * the closing tag, 5 the start line, and 0 and 1 the child elements.
     */
    private static final String[] strings;
    static {
        // decode the string table: two blocks of length-prefixed XOR-encoded segments
        String[] tempStrings = new String[6];
        int stringIdx = 0;
        String holder = "";
        int holderLength = holder.length();
        // Decoded as in Group, but starting with segment length 11 and key 61, then length 14 and
        // key 127 for the second block.
        int segmentLength = 11;
        int key = 61;
        boolean lastBlock = false;
        int position = -1;

        while (true) {
            position++;
            char[] buffer = holder.substring(position, position + segmentLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                case 0:
                    mask = 52;
                    break;
                case 1:
                    mask = 38;
                    break;
                case 2:
                    mask = 55;
                    break;
                case 3:
                    mask = 6;
                    break;
                case 4:
                    mask = 14;
                    break;
                case 5:
                    mask = 92;
                    break;
                default:
                    mask = 104;
                    break;
                }
                // With key 61 and mask 52 the XOR value is 9; the mask repeats every seven
                // characters of the segment.
                buffer[i] = (char) (buffer[i] ^ (key ^ mask));
                i++;
            } while (i < buffer.length);
            // At most six segments fit. Each result is interned, so equal names share one String
            // instance.
            tempStrings[stringIdx++] = new String(buffer).intern();

            position += segmentLength;
            if (position < holderLength) {
                // The character after each segment gives the next segment's length.
                segmentLength = holder.charAt(position);
            } else if (!lastBlock) {
                holder = "";
                holderLength = holder.length();
                segmentLength = 14;
                key = 127;
                position = -1;
                lastBlock = true;
            } else {
                break;
            }
        }

        strings = tempStrings;
        // END_TAG is the same value serialize writes as the closing tag.
        END_TAG = strings[4];
    }

    /**
     * Stays null unless the attribute was present and parsed; serialize omits the attribute when
     * it is null.
     */
    private URI uri = null;

    /**
     * When the cache is present, serialize writes the section and footer without null checks, so
     * both must be set first.
     */
    private Section2 section = null;

    private Footer footer = null;

    /**
     * @return the uri
     */
    public URI getUri() {
        return uri;
    }

    /**
     * @param uri
     *            the uri to set
     */
    public void setUri(URI uri) {
        this.uri = uri;
    }

    /**
     * @return the footer
     */
    public Footer getFooter() {
        return footer;
    }

    /**
     * @param footer
     *            the footer to set
     */
    public void setFooter(Footer footer) {
        this.footer = footer;
    }

    /**
     * @return the section
     */
    public Section2 getSection() {
        return section;
    }

    /**
     * @param section
     *            the section to set
     */
    public void setSection(Section2 section) {
        this.section = section;
    }

    /**
     * pad is passed unchanged to both children, and the cache decides whether anything after the
     * start line is written.
     */
    public byte[] serialize(String pad, String editorialNs, String pNs) {
        final String[] $localPool = BaseElement.getStringCache();

        XmlWriter writer = new XmlWriter(editorialNs, pNs);

        writer.writeIndented(pad + strings[5]);

        if ($localPool != null) {
            if (this.uri != null) {
                // toASCIIString percent-encodes any non-ASCII characters, so the written value is
                // plain ASCII.
                writer.writeAttribute(strings[3], this.uri.toASCIIString());
            }

            // The modified flag reaches the writer after the attribute and before the children.
            writer.writeBlankLine(this.modified);

            // Children are appended in a fixed order: section, then footer, then the closing tag.
            writer.writeRawBytes(section.serialize(pad, editorialNs + "", pNs));
            writer.writeRawBytes(footer.serialize(pad, editorialNs + "", pNs));

            writer.writeOpenTag(pad + strings[4]);
        }

        return writer.getOutput();
    }

    /**
     * index is passed unchanged to both child parses.
     */
    public static Hyperlink parse(Node node, int index) throws XmlException {

        final String[] $localPool = BaseElement.getStringCache();

        Hyperlink hyperlink = new Hyperlink();
        hyperlink.setNode(node);
        hyperlink.setIndex(index);

        NamedNodeMap attributes = node.getAttributes();

        // Looked up once; n is null when the attribute is absent, and then no URI is set.
        Node n = attributes.getNamedItem(strings[2]);

        // without the string cache the children are taken from the attribute node
        Node parent = n;
        if ($localPool != null) {
            if (n != null) {
                try {
                    // URISyntaxException is wrapped in XmlException with the same message and
                    // cause, so callers handle a single exception type.
                    URI uri = new URI(attributes.getNamedItem(strings[2]).getNodeValue());
                    hyperlink.setUri(uri);
                } catch (URISyntaxException e) {
                    throw new XmlException(e.getMessage(), e);
                }
            }
            // With the cache, children come from the element itself instead of from the attribute
            // node.
            parent = node;
        }
        NodeList children = parent.getChildNodes();

        for (int i = 0; i < children.getLength(); i++) {
            String name = children.item(i).getLocalName();
            // Nodes without a local name, such as text nodes, are skipped only when the cache is
            // present.
            if ($localPool != null && name == null) {
                continue;
            }
            boolean matches = name.equals(strings[0]);
            if ($localPool != null) {
                if (matches) {
                    Section2 section = Section2.parse(children.item(i), index);
                    hyperlink.setSection(section);
                }
                // Each child is tested again against the footer name. Without the cache this is
                // skipped, so a first child named strings[0] is parsed as a Footer.
                matches = children.item(i).getLocalName().equals(strings[1]);
            }
            if (matches) {
                Footer footer = Footer.parse(children.item(i), index);
                // A later matching child overwrites the earlier one, for the footer and the
                // section alike.
                hyperlink.setFooter(footer);
            }
            // without the string cache only the first child is examined
            if ($localPool == null) {
                break;
            }
        }

        return hyperlink;
    }

}
