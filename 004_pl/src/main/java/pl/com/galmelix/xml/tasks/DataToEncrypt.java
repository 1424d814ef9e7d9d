/*
 * Builds a DataObject subclass whose element and child names come from a static table, filled once
 * at class load by XOR-decoding two pools of length-prefixed chunks. That static block must finish
 * before elementName, encodeXML or decode can use the table. decode binds a new instance to a DOM
 * node and scans its children. It stores the first child whose local name matches one of two table
 * entries as a URI or a Base64Binary, using the parent's setters.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class DataToEncrypt extends DataObject {

    public static final String elementName;
    private static final String[] names;

    // Decodes the two length-prefixed string pools into the names table
    static {
        String[] decoded = new String[5];
        int count = 0;
        String pool = "";
        int poolLength = pool.length();
        // The first chunk's length is this initial value; each later length is the char just after
        // the previous chunk, which pos steps over at the top of the loop.
        int chunkLength = '\r';
        int pos = -1;
        while (true) {
            pos++;
            decoded[count++] = decodeChunk(pool.substring(pos, pos + chunkLength), 116);
            pos += chunkLength;
            // The loop stops once pos reaches or passes the pool's end, and the second pool keeps
            // filling the same array after the first pool's entries through count.
            if (pos >= poolLength) break;
            chunkLength = pool.charAt(pos);
        }
        pool = "";
        poolLength = pool.length();
        chunkLength = '\f';
        pos = -1;
        while (true) {
            pos++;
            decoded[count++] = decodeChunk(pool.substring(pos, pos + chunkLength), 64);
            pos += chunkLength;
            if (pos >= poolLength) break;
            chunkLength = pool.charAt(pos);
        }
        names = decoded;
        elementName = names[0];
    }

    private static String decodeChunk(String chunk, int key) {
        char[] ch = chunk.toCharArray();
        int k = 0;
        do {
            // The mask repeats every 7 characters and is XORed with the per-pool key, so positions
            // k and k+7 get the same mask.
            int i1 = k % 7;
            int m = i1 == 0? 101:
                i1 == 1? 78:
                i1 == 2? 97:
                i1 == 3? 14:
                i1 == 4? 123:
                i1 == 5? 96:
                         10;
            ch[k] = (char)(ch[k] ^ (key ^ m));
            k++;
        } while (k < ch.length);
        // Interning makes equal decoded entries share one String instance.
        return new String(ch).intern();
    }

    public DataToEncrypt() {
        super();
    }

    public byte[] encodeXML(String ns, String qName) {
        return encodeXML(names[4], ns, qName);
    }

    public static DataToEncrypt decode(Node node) throws XmlException {
        DataToEncrypt d = new DataToEncrypt();
        // The flag is read once before the scan; when it is true the loop breaks on its first
        // pass, leaving URI and Base64Binary unset.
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
                        .equals(names[1])) {
                    d.setURI(URI.decode(nl.item(i)));
                    break;
                } else if (nl.item(i)
                        .getLocalName()
                        .equals(names[3])) {
                    d.setBase64Binary(Base64Binary.decode(nl
                            .item(i)));
                    break;
                }
            }
        }
        // This check runs after the loop, so a node with no children throws even when the flag is
        // set. A node whose children all have a null local name, such as text nodes, returns an
        // instance with nothing set.
        if (nl.getLength() == 0)
            throw new XmlException(names[2]);
        return d;
    }
}
