/*
 * Models an XML element that carries an optional URI attribute and an ItemList body, read from a
 * DOM node and written back as bytes. parse takes the URI from an attribute and the body from a
 * matching child, and Flags.isChecked() decides where children are read from and how many are
 * examined. serialize depends on a different flag, Flags.isEnabled(), to decide whether it writes
 * the URI attribute and an empty line. Element and attribute names come from the strings table
 * built by the static initializer, which also sets SUFFIX.
 */
package pl.com.galmelix.xml.element;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class UriElement extends XmlBase {
    /**
     * Either part may be null; serialize checks both before writing.
     */
    private URI uri = null;
    private ItemList body = null;


    public ItemList getBody() {
        return body;
    }

    public void setBody(ItemList body) {
        this.body = body;
    }

    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    /**
     * Writes the strings[1] start without the dirty state, then, only when Flags.isEnabled() is
     * false, the URI attribute under strings[4] in its ASCII form followed by an empty line
     * carrying dirty. After that comes the body, if present, with pfx, and finally the strings[2]
     * element, which SUFFIX also holds.
     */
    @Override
    public byte[] serialize(final String pfx, final String indent, final String lineEnding) {

        XmlWriter w = new XmlWriter(indent, lineEnding);
        boolean flag = Flags.isEnabled();

        w.writePrefixed(pfx + strings[1]);
        if (!flag) {
            if (uri != null)
                w.writeAttribute(strings[4], uri.toASCIIString());
            w.writeEmptyLine(dirty);
        }
        if (body != null)
            w.writeRawBytes(body.serialize(pfx, indent + "",
                    lineEnding));
        w.writeElement(pfx + strings[2]);
        return w.toByteArray();
    }

    /**
     * Reads the attribute named strings[3], then scans children for strings[0] to build the body,
     * passing off on to ItemList.parse.
     */
    public static UriElement parse(Node element, final int off)
            throws XmlException {
        boolean flag = Flags.isChecked();
        try {
            UriElement uriElement = new UriElement();
            uriElement.setNode(element);
            uriElement.setIndex(off);
            NamedNodeMap attrs = element.getAttributes();
            Node page = attrs.getNamedItem(strings[3]);
            // Without the flag the children are read from the attribute node itself
            Node parent = page;
            // With the flag, a present attribute's value is parsed into a URI, and the children
            // are taken from the element itself.
            if (flag) {
                if (page != null) {
                    uriElement.setUri(new URI(attrs.getNamedItem(
                            strings[3]).getNodeValue()));
                }
                parent = element;
            }
            NodeList subelements = parent.getChildNodes();
            for (int i = 0; i < subelements.getLength(); i++) {
                // With the flag, nameless children such as text nodes are skipped.
                if (subelements.item(i).getLocalName() == null && flag)
                    continue;
                if (subelements
                        .item(i)
                        .getLocalName()
                        .equals(strings[0])) {
                    // A later matching child replaces the body set by an earlier one.
                    uriElement.setBody(ItemList.parse(
                            subelements.item(i), off));
                }

                // Without the flag, only the first child is examined.
                if (!flag)
                    break;
            }
            return uriElement;
        } catch (URISyntaxException e) {
            // A malformed URI value surfaces as an XmlException, with the original message and the
            // cause kept.
            throw new XmlException(e.getMessage(), e);
        }
    }

    public static final String SUFFIX;

    private static final String strings[];

    static {
        // Five slots: index 0 is the child name, index 1 the start, index 2 the final element,
        // index 3 the attribute parse reads and index 4 the attribute serialize writes.
        String strs[] = new String[5];
        int i = 0;
        String s = "";
        int length = s.length();
        int chunk = 10;
        int pos = -1;
        int key = 7;
        boolean last = false;
        // Decodes the masked string table: first block, then second block with another key
        while (true) {
            // pos begins at -1, so the first chunk starts at index 0 and later increments skip the
            // length character.
            pos++;
            char chars[] = s.substring(pos, pos + chunk).toCharArray();
            int m = 0;
            do {
                int mask;
                // Masks repeat every seven positions, so m = 0 and m = 7 use the same case; each
                // character is XORed with key ^ mask.
                switch (m % 7) {
                    case 0:
                        mask = 127;
                        break;
                    case 1:
                        mask = 2;
                        break;
                    case 2:
                        mask = 108;
                        break;
                    case 3:
                        mask = 46;
                        break;
                    case 4:
                        mask = 18;
                        break;
                    case 5:
                        mask = 65;
                        break;
                    default:
                        mask = 52;
                        break;
                }
                chars[m] = (char) (chars[m] ^ (key ^ mask));
                m++;
            } while (m < chars.length);
            strs[i++] = new String(chars).intern();
            // The character after each chunk gives the next chunk's length while text remains;
            // otherwise the current block is done.
            if ((pos += chunk) < length) {
                chunk = s.charAt(pos);
                continue;
            }
            if (last)
                break;
            // The second block has its own text, first chunk length of 3 and key 19; last ends the
            // loop once it is used up.
            s = "";
            length = s.length();
            chunk = 3;
            pos = -1;
            key = 19;
            last = true;
        }
        strings = strs;
        // SUFFIX exposes the name serialize writes last.
        SUFFIX = strings[2];
    }
}
