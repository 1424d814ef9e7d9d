/*
 * Models an XML element that carries either an encoder or a signer child, turning it into bytes
 * and reading it back from a DOM node. A static initializer fills a five-entry name table by
 * XOR-decoding length-prefixed parts, and rootName exposes entry 1. Both build and parse branch on
 * the static flags shared through Text. build emits the encoder's bytes or the signer's, then the
 * root tag. parse stores the first matching child and rejects a node with no children.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlWriter;

public class Document2 extends XmlElement {

    public static final String rootName;
    private Encoder encoder = null;
    private Section2 signer = null;
    /**
     * Indices 0 and 4 are the child names matched in parse, 1 is the root tag, 2 is the prefixed
     * name written by build, and 3 is the message for an empty node.
     */
    private static final String[] STRINGS;

    static {
        // the names are stored in two encoded blocks, each part prefixed by its length
        final String[] strings = new String[5];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 14;
        int position = -1;
        int seed = 125;
        // Each pass decodes partLength chars after position, then reads the next char as the
        // following part's length. When the first block runs out, the loop reloads with the second
        // block and seed 109, and running out again ends the loop.
        while (true) {
            position++;
            strings[count++] = decode(data.substring(position, position + partLength), seed);
            position += partLength;
            if (position < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            if (seed == 109) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = 42;
            position = -1;
            seed = 109;
        }
        STRINGS = strings;
        rootName = STRINGS[1];
    }

    private static String decode(final String part, final int seed) {
        final char[] chars = part.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 110;
                    break;
                case 1:
                    mask = 12;
                    break;
                case 2:
                    mask = 98;
                    break;
                case 3:
                    mask = 122;
                    break;
                case 4:
                    mask = 80;
                    break;
                case 5:
                    mask = 90;
                    break;
                default:
                    mask = 40;
                    break;
            }
            // The key is seed XOR a mask chosen by index mod 7. For example, index 8 takes case 1
            // (mask 12), so with seed 125 the key is 125 ^ 12 = 113.
            chars[index] = (char) (chars[index] ^ (seed ^ mask));
            index++;
        } while (index < chars.length);
        // Interning makes equal decoded names share one instance, though parse still compares them
        // with equals.
        return new String(chars).intern();
    }

    public Encoder getEncoder() {
        return this.encoder;
    }

    public void setEncoder(final Encoder encoder) {
        this.encoder = encoder;
    }

    public Section2 getSigner() {
        return this.signer;
    }

    public void setSigner(final Section2 signer) {
        this.signer = signer;
    }

    /**
     * Output depends on the shared flags and on which child is set. With flags non-null and an
     * encoder present, it writes the prefixed entry, the encoder's bytes and the root tag. Any
     * other case writes the signer's bytes instead. String.valueOf(s) + "" turns a null s into the
     * text "null" before it is passed on.
     */
    public byte[] build(final String s, final String s2) {
        final int[] flags = Text.getFlags();
        final XmlWriter xmlWriter = new XmlWriter(s, s2);
        if (flags != null) {
            xmlWriter.writePrefixed(Document2.STRINGS[2], this.attributeValue);
            if (this.encoder != null) {
                xmlWriter.writeRawBytes(this.encoder.encode(String.valueOf(s) + "", s2));
                xmlWriter.writeOpenTag(Document2.STRINGS[1]);
                return xmlWriter.getOutput();
            }
        }
        // This line is reached when flags are null or no encoder is set, so signer must be
        // non-null here.
        xmlWriter.writeRawBytes(this.signer.serialize(String.valueOf(s) + "", s2));
        xmlWriter.writeOpenTag(Document2.STRINGS[1]);
        return xmlWriter.getOutput();
    }

    public static Document2 parse(final Node node) throws XmlException {
        final Document2 document2 = new Document2();
        final int[] flags = Text.getFlags();
        document2.setNode(node);
        final NodeList childNodes = node.getChildNodes();
        // With flags null, no child is read, and both encoder and signer stay null.
        if (flags != null) {
            // only the first encoder or signer element is read
            for (int i = 0; i < childNodes.getLength(); i++) {
                final String localName = childNodes.item(i).getLocalName();
                if (localName == null) {
                    continue;
                }
                if (localName.equals(Document2.STRINGS[0])) {
                    document2.setEncoder(Encoder.parse(childNodes.item(i)));
                    break;
                }
                if (localName.equals(Document2.STRINGS[4])) {
                    document2.setSigner(Section2.parse(childNodes.item(i)));
                    break;
                }
            }
        }
        // The empty check runs after the scan, so a node with no children throws with message
        // STRINGS[3]. The catch hands the same exception back through rethrow.
        try {
            if (childNodes.getLength() == 0) {
                throw new XmlException(Document2.STRINGS[3]);
            }
            return document2;
        }
        catch (XmlException ex) {
            throw rethrow(ex);
        }
    }

    private static XmlException rethrow(final XmlException ex) {
        return ex;
    }
}
