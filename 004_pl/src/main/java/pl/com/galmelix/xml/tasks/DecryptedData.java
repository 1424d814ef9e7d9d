/*
 * Defines a DataObject subclass whose names are XOR-decoded at class load from two pools of
 * chunks, each chunk after the first prefixed by its length. decode builds an instance bound to
 * the given node and takes the first child matching one of two table names, decoding it with
 * URI.decode or Base64Binary.decode. encodeXML passes a further table entry to the parent's
 * three-argument encodeXML.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class DecryptedData extends DataObject {

    public static final String elementName;
    private static final String[] names;

    // Decodes the two length-prefixed string pools into the names table
    static {
        String[] decoded = new String[5];
        int count = 0;
        String pool = "";
        int poolLength = pool.length();
        // The first chunk's length is fixed here; later lengths are read from the prefix char that
        // follows each chunk.
        int chunkLength = '\f';
        int pos = -1;
        while (true) {
            pos++;
            decoded[count++] = decodeChunk(pool.substring(pos, pos + chunkLength), 5);
            pos += chunkLength;
            // Reaching the pool's end ends this pool, and count carries on into the second pool so
            // its entries follow in the same array.
            if (pos >= poolLength) break;
            chunkLength = pool.charAt(pos);
        }
        pool = "";
        poolLength = pool.length();
        chunkLength = '*';
        pos = -1;
        while (true) {
            pos++;
            decoded[count++] = decodeChunk(pool.substring(pos, pos + chunkLength), 27);
            pos += chunkLength;
            if (pos >= poolLength) break;
            chunkLength = pool.charAt(pos);
        }
        names = decoded;
        elementName = names[1];
    }

    private static String decodeChunk(String chunk, int key) {
        char[] ch = chunk.toCharArray();
        int k = 0;
        do {
            // The index taken mod 7 picks one of seven masks; for example, k = 9 gives i1 = 2 and
            // mask 117, which is XORed with the pool key.
            int i1 = k % 7;
            int m = i1 == 0? 70:
                i1 == 1? 97:
                i1 == 2? 117:
                i1 == 3? 9:
                i1 == 4? 119:
                i1 == 5? 36:
                         89;
            ch[k] = (char)(ch[k] ^ (key ^ m));
            k++;
        } while (k < ch.length);
        // The decoded text is interned so that equal entries share one instance.
        return new String(ch).intern();
    }

    public DecryptedData() {
        super();
    }

    public byte[] encodeXML(String ns, String qName) {
        return encodeXML(names[4], ns, qName);
    }

    public static DecryptedData decode(Node node) throws XmlException {
        DecryptedData d = new DecryptedData();
        // When the flag is set, the loop below exits before examining any child.
        boolean decode = DataObject.isDisabled();
        d.setNode(node);
        NodeList nl = node.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            // when the flag is set, no child is examined
            if (decode)
                break;
            if (nl.item(i).getLocalName() != null) {
                // the first URI or Base64Binary child ends the scan
                if (nl.item(i)
                        .getLocalName()
                        .equals(names[2])) {
                    d.setURI(URI.decode(nl.item(i)));
                    break;
                } else if (nl.item(i)
                        .getLocalName()
                        .equals(names[0])) {
                    d.setBase64Binary(Base64Binary.decode(nl
                            .item(i)));
                    break;
                }
            }
        }
        // Only a node with zero child nodes throws, and this happens regardless of the flag.
        // Non-element children with a null local name are skipped without error.
        if (nl.getLength() == 0)
            throw new XmlException(names[3]);
        return d;
    }
}
