/*
 * Holds one signing task read from a DOM node, with either a primary BinaryDataObject or a
 * fallback SignedDataObject child, and turns it back into bytes. parse walks the node's children
 * and keeps the first child that matches either kind. sign writes the primary's bytes when
 * SigningItemElement supplies an environment and a primary is set; otherwise it writes the
 * fallback's bytes. Both methods and tagName read the shared labels table, which the static
 * initializer fills when the class loads.
 */
package pl.com.galmelix.xml.tasks.sign;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class SignTask extends NodeHolder {
    public static final String tagName;

    public BinaryDataObject getPrimary() {
        return primary;
    }

    public void setPrimary(BinaryDataObject primary) {
        this.primary = primary;
    }

    public SignedDataObject getFallback() {
        return fallback;
    }

    public void setFallback(SignedDataObject fallback) {
        this.fallback = fallback;
    }

    /**
     * The order of writes depends on two checks. With a non-null environment chain, the labels[2]
     * prefix with modified is written first, followed by the primary's bytes if a primary is set.
     * In every other case the fallback's serialized bytes are written, so fallback must then be
     * non-null. Both paths write labels[4] through writeOpenTag before returning the output.
     */
    public byte[] sign(String hash, String kc) {
        NodeHolder signatureChain[] = SigningItemElement.getEnvironment();
        XmlWriter w = new XmlWriter(hash, kc);
        if (signatureChain != null) {
            w.writePrefixed(labels[2], modified);
            if (primary != null) {
                w.writeRawBytes(primary.toBytes(hash + "", kc));
                if (signatureChain != null) {
                    w.writeOpenTag(labels[4]);
                    return w.getOutput();
                }
            }
        }
        w.writeRawBytes(fallback.serialize(hash + "", kc));
        w.writeOpenTag(labels[4]);
        return w.getOutput();
    }

    /**
     * Scans the children in document order and skips nodes whose local name is null, such as text
     * nodes. The scan stops at the first child named labels[0], stored as primary, or labels[1],
     * stored as fallback. With a null environment chain, no child is read at all.
     */
    public static SignTask parse(Node src) throws XmlException {
        SignTask st = new SignTask();
        st.setNode(src);
        NodeHolder signatureChain[] = SigningItemElement.getEnvironment();
        NodeList nl = src.getChildNodes();
        int i = 0;
        while (i < nl.getLength()) {
            boolean repeat;
            if (signatureChain != null) {
                String localName = nl.item(i).getLocalName();
                if (localName == null) {
                    i++;
                    continue;
                }
                if (localName.equals(labels[0])) {
                    BinaryDataObject bdo = BinaryDataObject.parseNode(nl.item(i));
                    st.setPrimary(bdo);
                    break;
                }
                // This is reached only for an element that is not named labels[0], and it is true
                // only when the element names the fallback.
                repeat = nl.item(i).getLocalName().equals(labels[1]);
            } else {
                break;
            }
            if (repeat) {
                SignedDataObject sdo = SignedDataObject.fromNode(nl.item(i));
                st.setFallback(sdo);
                break;
            }
            i++;
        }

        // This check runs after the scan, so an empty node is rejected whatever the environment
        // chain is. A node whose children match nothing still returns a task with both fields
        // null.
        if (nl.getLength() == 0) {
            throw new XmlException(labels[3]);
        }

        return st;
    }

    /**
     * Both fields start null, and parse sets at most one of them.
     */
    private BinaryDataObject primary = null;
    private SignedDataObject fallback = null;

    /**
     * The static initializer fills this table once with five entries, kept in decode order.
     */
    private static final String labels[];

    static {
        // Labels are stored XOR-encoded in two packed runs; every segment after the
        // first one of a run is preceded by a character holding its length.
        String decoded[] = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int segmentLength = 14;
        // This is the key for the first run; the second run replaces it.
        int xor = 2;
        boolean lastRun = false;
        int pos = -1;
        while (true) {
            pos++;
            // Incrementing first skips the length character read after the previous segment.
            // Starting pos at -1 makes the first segment begin at 0.
            char chars[] = packed.substring(pos, pos + segmentLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 48;
                        break;
                    case 1:
                        mask = 60;
                        break;
                    case 2:
                        mask = 114;
                        break;
                    case 3:
                        mask = 63;
                        break;
                    case 4:
                        mask = 1;
                        break;
                    case 5:
                        mask = 58;
                        break;
                    default:
                        mask = 52;
                        break;
                }
                // Example: at k = 8 the mask is 60, because 8 % 7 = 1. In the first run the char
                // is then XORed with 2 ^ 60 = 62.
                chars[k] = (char) (chars[k] ^ (xor ^ mask));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos < packedLength) {
                segmentLength = packed.charAt(pos);
                continue;
            }
            // When the first run ends, the second run starts with its own first length and key.
            // lastRun stops the loop once that run ends too.
            if (lastRun) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            segmentLength = 42;
            pos = -1;
            xor = 67;
            lastRun = true;
        }
        labels = decoded;
        tagName = labels[4];
    }
}
