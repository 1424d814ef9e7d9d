/*
 * Holds the encryption algorithm and compression settings of an XML element and converts them
 * between a DOM node and serialized bytes. decode walks the node's child elements and builds the
 * two nested parts through their own decode methods. encodeXML writes those parts back between two
 * tags taken from a string table. The static initializer fills that table once, before elementName
 * or either method can use it.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class EncryptingProperties extends NodeHolder{
    /**
     * Assigned in the static initializer from the decoded table, because a static final field
     * without an initializer must be set there.
     */
    public final static String elementName;

    private EncryptingAlgorithm encryptionAlgorithm = null;

    private Compression compression = null;

    public EncryptingAlgorithm getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public Compression getCompression() {
        return compression;
    }

    public void setEncryptionAlgorithm(EncryptingAlgorithm encryptionAlgorithm) {
        this.encryptionAlgorithm = encryptionAlgorithm;
    }

    public void setCompression(Compression compression) {
        this.compression = compression;
    }

    /**
     * Writes the prefixed start, then the algorithm bytes, then the compression bytes in that
     * fixed order, and then the final tag. Both fields are dereferenced without a check, so both
     * must be set before this is called.
     */
    public byte[] encodeXML(String namespace, String encoding) {
        XmlWriter writer = new XmlWriter(namespace, encoding);

        (writer).writePrefixed(tagNames[3], modified);
        (writer).writeRawBytes(
                encryptionAlgorithm.encodeXML(namespace + "", encoding));
        (writer).writeRawBytes(
                compression.encodeXML(namespace + "", encoding));
        (writer).writeOpenTag(tagNames[0]);
        return writer.getOutput();

    }

    /**
     * Children are matched by local name, which is null for text and other non-element nodes, so
     * those are skipped. Unmatched elements are ignored, and a repeated element replaces the
     * earlier value.
     */
    public static EncryptingProperties decode(Node node) throws XmlException {
        EncryptingProperties object = new EncryptingProperties();
        object.setNode(node);

        NodeList list = node.getChildNodes();

        for(int i = 0, L = list.getLength(); i < L; i++) {
            Node n = list.item(i);
            String name = n.getLocalName();
            if(name != null) {
                if(name.equals(tagNames[4])) {
                    object.setEncryptionAlgorithm(EncryptingAlgorithm.decode(n));
                    continue;
                }
                if(name.equals(tagNames[2])) {
                    object.setCompression(Compression.decode(n));
                }
            }
        }
        // Runs only after the loop and counts raw children, so a node holding only whitespace text
        // passes and the result keeps null fields.
        if(list.getLength() == 0) {
            throw new XmlException(tagNames[1]);
        }
        return object;
    }

    private static final String[] tagNames;
    // decodes the string table from two length-prefixed encoded parts
    static {
        String[] s = new String[5];
        int i = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char rot = 20;
        int start = -1;
        int r = 37;
        boolean secondPart = false;
        while (true) {
            // Each pass copies a chunk of rot characters starting one past start. The first chunk
            // uses the preset length, and each later length is read from the character that
            // follows the previous chunk.
            char[] chars = encoded.substring(++start, start + rot).toCharArray();
            int j = 0;
            do {
                int xor;
                switch (j % 7) {
                case 0: xor = 78;break;
                case 1: xor = 10;break;
                case 2: xor = 89;break;
                case 3: xor = 84;break;
                case 4: xor = 47;break;
                case 5: xor = 59;break;
                default: xor = 69;
                }
                // XORs each character with r and with a key from a seven-entry cycle chosen by j %
                // 7, so the same position in every chunk uses the same key.
                chars[j] = (char) (chars[j] ^ r ^ xor);
                j++;
            } while (j < chars.length);
            s[i++] = new String(chars).intern();
            // start moves onto the length character after the chunk. While that character still
            // lies inside the part, it becomes the next chunk length.
            if ((start += rot) < encodedLength) {
                rot = encoded.charAt(start);
                continue;
            }
            if (secondPart)
                break;
            // Once the first part is used up, the loop resets to the second part with its own
            // starting length and r, and it stops when that part is exhausted. Together the two
            // parts must yield exactly five strings, or s[i++] overflows.
            secondPart = true;
            encoded = "";
            encodedLength = encoded.length();
            rot = 20;
            start = -1;
            r = 121;
        }
        tagNames = s;
        elementName = tagNames[0];
    }
}
