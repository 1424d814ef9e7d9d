/*
 * Writes and reads the XML element for a signing task's properties. `encodeXML` emits a header
 * through `writeValue`, then the signature format, an optional data embedding gated by
 * `DataObject.probeFlag()`, and an optional signature directory, and ends with `writeElement` on
 * `elementName`. `decode` stores the node and, only while `DataObject.getFlag()` is zero, fills
 * the three fields from child elements matched by local name. Every name it writes or matches
 * comes from the `strings` table that the static initializer fills once.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * XML element holding the properties of a signing task: signature format,
 * data embedding and signature directory.
 */
public class MakeSigningTaskProperties extends XmlBase {

    public final static String elementName;

    /**
     * Must be set before `encodeXML`, which calls `encodeXML` on it without a null check.
     */
    private SignatureFormat signatureFormat = null;

    private DataEmbedding dataEmbedding = null;

    private SignatureDirectory signatureDirectory = null;

    static {
        // The second call starts at the count returned by the first, so its parts land right after
        // the first chunk's parts in the six slots.
        String[] decoded = new String[6];
        int count = decodeStrings("", '6', 88, decoded, 0);
        decodeStrings("", '\u0019', 62, decoded, count);
        strings = decoded;
        elementName = decoded[3];
    }

    private final static String[] strings;

    /**
     * Restores the masked strings packed into one chunk. Every part after the first
     * is preceded by a char holding its length; the first part's length is given.
     */
    private static int decodeStrings(String packed, char firstLength, int key, String[] out, int count) {
        int length = packed.length();
        char partLength = firstLength;
        // Starting at -1 lets the first `pos++` land on 0; for each later part, `pos` sits on the
        // length char and `pos++` steps past it. For example, with a first length of 3 the code
        // takes `substring(0, 3)`, reads the next length at index 3 and resumes at 4.
        int pos = -1;
        do {
            pos++;
            final char c[] = packed.substring(pos, pos + partLength).toCharArray();
            int i = 0;
            do {
                int d;
                // The mask repeats every seven chars, so char 8 uses the same `d` as char 1, and
                // each char is XORed with `key ^ d`.
                switch (i % 7) {
                    case 0:
                        d = 14;
                        break;
                    case 1:
                        d = 115;
                        break;
                    case 2:
                        d = 120;
                        break;
                    case 3:
                        d = 116;
                        break;
                    case 4:
                        d = 113;
                        break;
                    case 5:
                        d = 3;
                        break;
                    default:
                        d = 82;
                        break;
                }
                c[i] = (char) (c[i] ^ (key ^ d));
                i++;
            } while (i < c.length);
            out[count++] = new String(c).intern();
            pos += partLength;
            if (pos < length) {
                // The char's numeric value is the next part's length, so one part can hold up to
                // 65535 chars.
                partLength = packed.charAt(pos);
            }
        } while (pos < length);
        return count;
    }

    public DataEmbedding getDataEmbedding() {
        return dataEmbedding;
    }

    public void setDataEmbedding(DataEmbedding dataEmbedding) {
        this.dataEmbedding = dataEmbedding;
    }

    public SignatureDirectory getSignatureDirectory() {
        return signatureDirectory;
    }

    public void setSignatureDirectory(SignatureDirectory signatureDirectory) {
        this.signatureDirectory = signatureDirectory;
    }

    public SignatureFormat getSignatureFormat() {
        return signatureFormat;
    }

    public void setSignatureFormat(SignatureFormat signatureFormat) {
        this.signatureFormat = signatureFormat;
    }

    public byte[] encodeXML(String blanks, String encoding) {
        XmlWriter writer = new XmlWriter(blanks, encoding);
        // `dirty` is inherited from `XmlBase`.
        writer.writeValue(strings[4], dirty);
        writer.writeRawBytes(signatureFormat.encodeXML(blanks + "", encoding));
        // the data embedding is written only while the flag is set
        if (DataObject.probeFlag() != 0) {
            if (dataEmbedding != null) {
                writer.writeRawBytes(dataEmbedding.encodeXML(blanks + "", encoding));
            }
        }
        if (signatureDirectory != null) {
            writer.writeRawBytes(signatureDirectory.encodeXML(blanks + "", encoding));
        }

        writer.writeElement(strings[3]);
        return writer.toByteArray();
    }

    public static MakeSigningTaskProperties decode(Node node) throws XmlException {
        MakeSigningTaskProperties properties = new MakeSigningTaskProperties();
        // The flag is read once, so all children are read or none are. When it is set, the loop
        // breaks at once and every field stays null.
        boolean test = DataObject.getFlag() != 0;
        properties.setNode(node);

        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            // children are read only while the flag is clear
            if (test) {
                break;
            }
            // Nodes without a local name, such as text nodes, are skipped.
            String childName = nodeList.item(i).getLocalName();
            if (childName == null) {
                continue;
            }
            childName = nodeList.item(i).getLocalName();
            // Matching uses the local name only. A repeated child overwrites the earlier value,
            // and unknown names are ignored.
            if (childName.equals(strings[5])) {
                SignatureFormat format = SignatureFormat.decode(nodeList.item(i));
                properties.setSignatureFormat(format);
            } else if (childName.equals(strings[2])) {
                DataEmbedding dataEmbedding = DataEmbedding.decode(nodeList.item(i));
                properties.setDataEmbedding(dataEmbedding);
            } else if (childName.equals(strings[1])) {
                SignatureDirectory signatureDirectory = SignatureDirectory.decode(nodeList.item(i));
                properties.setSignatureDirectory(signatureDirectory);
            }

        }

        // Only a node with no children at all fails. A node whose only child is text still passes
        // and returns empty properties.
        if (nodeList.getLength() == 0) {
            throw new XmlException(strings[0]);
        }

        return properties;
    }
}
