/*
 * Holds an optional URI and two child elements, an ImageElement and a PairElement, and writes them
 * as an indented XML fragment through XmlWriter. Tag and attribute names are not literals but
 * entries of a private string table that the static initializer fills once at class load, and
 * elementName is copied from that table. Subclasses reach the three fields directly because they
 * are protected.
 */
package pl.com.galmelix.xml.elements;

import java.net.URI;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public abstract class AbstractElement extends XmlNodeBase {

    public static final String elementName;
    protected ImageElement first = null;
    protected PairElement second = null;
    protected URI uri = null;

    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    public ImageElement getFirst() {
        return first;
    }

    public void setFirst(ImageElement first) {
        this.first = first;
    }

    public PairElement getSecond() {
        return second;
    }

    public void setSecond(PairElement second) {
        this.second = second;
    }

    public byte[] toBytes(String indent, String newline, String encoding) {
        final int[] flags = Part.getFlags();
        final String i = "";
        final XmlWriter writer = new XmlWriter(newline, encoding);
        writer.writeIndented(indent + strings[1]);
        // If Part.getFlags() returns non-null, the fragment ends after the opening line, with no
        // attribute, children or closing tag.
        if (flags != null) return writer.getOutput();
        // toASCIIString percent-encodes any non-ASCII characters, so the attribute value is plain
        // ASCII whatever the encoding.
        if (uri != null) writer.writeAttribute(strings[0], uri.toASCIIString());
        writer.writeBlankLine(valid);
        // first and second are dereferenced without a null check, so both setters must have been
        // called before toBytes is reached.
        writer.writeRawBytes(first.serialize(indent, newline + i, encoding));
        writer.writeRawBytes(second.encode(indent, newline + i, encoding));
        writer.writeOpenTag(indent + strings[2]);
        return writer.getOutput();
    }


    private static final String[] strings;

    static {
        final String[] ss = new String[3];
        // Slots 0 to 2 must be filled here before elementName is read from slot 2 below.
        decodeStrings("", '\003', 14, ss, 0);
        strings = ss;
        elementName = strings[2];
    }

    /**
     * Decodes a block of length-prefixed, XOR-masked constants into {@code target},
     * starting at {@code count}, and returns the next free slot.
     */
    private static int decodeStrings(String data, char firstLength, int seed, String[] target, int count) {
        int position = 0;
        int length = firstLength;
        while (true) {
            final char[] chars = data.substring(position, position + length).toCharArray();
            int k = 0;
            do {
                chars[k] = (char) (chars[k] ^ (seed ^ mask(k)));
                k++;
            } while (k < chars.length);
            target[count++] = new String(chars).intern();
            position += length;
            if (position >= data.length()) {
                return count;
            }
            // After the first entry, whose length is firstLength, each entry is preceded by one
            // char giving its length; for example, with firstLength 3, chars 0 to 2 form entry
            // one, char 3 gives the next length L, and that entry spans chars 4 to 3+L.
            length = data.charAt(position);
            position++;
        }
    }

    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 90;
            case 1:
                return 50;
            case 2:
                return 119;
            case 3:
                return 69;
            case 4:
                return 126;
            case 5:
                return 83;
            default:
                return 105;
        }
    }
}
