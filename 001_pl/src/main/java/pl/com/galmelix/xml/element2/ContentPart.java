/*
 * Maps an XML element that carries one of two optional child elements to and from a DOM node.
 * fromNode stops at the first recognised child and stores it as either the leading or the trailing
 * part, so parsing sets at most one of them. toBytes writes a tag through writePrefixed, then the
 * bytes of whichever parts are set, leading before trailing, and ends with writeOpenTag.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ContentPart extends XmlElement {
    /**
     * Set when a child's local name equals strings[2]; written out through its encode method.
     */
    private NameElement leadingPart;
    /**
     * Set when a child's local name equals strings[4]; written out through its serialize method.
     */
    private DigestMethod trailingPart;
    private static final String[] strings;
    public static final String elementName;

    // Decodes the obfuscated string table from two packed segments.
    static {
        final String[] array = new String[5];
        int count = 0;
        final String[] packed = { "", "" };
        final char[] firstLengths = { '*', '\r' };
        final int[] keys = { 118, 35 };
        final int[] mask = { 102, 103, 102, 126, 22, 70, 80 };
        for (int part = 0; part < packed.length; part++) {
            final String source = packed[part];
            // After the first chunk, each chunk length is read from the char just before that
            // chunk.
            int chunkLength = firstLengths[part];
            int position = -1;
            while (true) {
                position++;
                final char[] chars = source.substring(position, position + chunkLength).toCharArray();
                int index = 0;
                do {
                    chars[index] = (char) (chars[index] ^ (keys[part] ^ mask[index % 7]));
                    index++;
                } while (index < chars.length);
                array[count++] = new String(chars).intern();
                position += chunkLength;
                if (position >= source.length()) {
                    break;
                }
                chunkLength = source.charAt(position);
            }
        }
        // Index 1 is also the name toBytes passes to writeOpenTag.
        elementName = array[1];
        strings = array;
    }

    public NameElement getLeadingPart() {
        return this.leadingPart;
    }

    public void setLeadingPart(final NameElement leadingPart) {
        this.leadingPart = leadingPart;
    }

    public DigestMethod getTrailingPart() {
        return this.trailingPart;
    }

    public void setTrailingPart(final DigestMethod trailingPart) {
        this.trailingPart = trailingPart;
    }

    public static ContentPart fromNode(final Node node) throws XmlException {
        final ContentPart contentPart = new ContentPart();
        contentPart.setNode(node);
        final NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            final String localName = childNodes.item(i).getLocalName();
            if (localName == null) {
                continue;
            }
            // The first recognised child ends the scan.
            if (localName.equals(ContentPart.strings[2])) {
                // If a leading child comes first in document order, any trailing child after it is
                // never read, and the reverse also holds.
                contentPart.setLeadingPart(NameElement.parse(childNodes.item(i)));
                return contentPart;
            }
            if (localName.equals(ContentPart.strings[4])) {
                contentPart.setTrailingPart(DigestMethod.parse(childNodes.item(i)));
                return contentPart;
            }
        }
        // Reached only when no child matched. The test is on the raw count, so text-only content
        // returns a part with both fields null.
        if (childNodes.getLength() == 0) {
            throw new XmlException(ContentPart.strings[0]);
        }
        return contentPart;
    }

    public byte[] toBytes(final String prefix, final String namespace) {
        final XmlWriter writer = new XmlWriter(prefix, namespace);
        writer.writePrefixed(ContentPart.strings[3], dirty);
        if (this.leadingPart != null) {
            // String.valueOf turns a null prefix into the text "null" before it reaches the part.
            writer.writeRawBytes(this.leadingPart.encode(new StringBuilder(String.valueOf(prefix)).toString(), namespace));
        }
        if (this.trailingPart != null) {
            // Receives the same prefix and namespace as the leading part, so both children share
            // one prefix.
            writer.writeRawBytes(this.trailingPart.serialize(new StringBuilder(String.valueOf(prefix)).toString(), namespace));
        }
        writer.writeOpenTag(ContentPart.strings[1]);
        return writer.getOutput();
    }
}
