package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class DataToSign extends DataObject {

    public static final String elementName;
    private static final String[] names;

    // Decodes the two length-prefixed string pools into the names table
    static {
        String[] decoded = new String[5];
        int count = 0;
        String pool = "";
        int poolLength = pool.length();
        int chunkLength = '\u0003';
        int pos = -1;
        while (true) {
            pos++;
            decoded[count++] = decodeChunk(pool.substring(pos, pos + chunkLength), 127);
            pos += chunkLength;
            if (pos >= poolLength) break;
            chunkLength = pool.charAt(pos);
        }
        pool = "";
        poolLength = pool.length();
        chunkLength = '\'';
        pos = -1;
        while (true) {
            pos++;
            decoded[count++] = decodeChunk(pool.substring(pos, pos + chunkLength), 65);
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
            int i1 = k % 7;
            int m = i1 == 0? 5:
                i1 == 1? 87:
                i1 == 2? 70:
                i1 == 3? 25:
                i1 == 4? 76:
                i1 == 5? 107:
                         13;
            ch[k] = (char)(ch[k] ^ (key ^ m));
            k++;
        } while (k < ch.length);
        return new String(ch).intern();
    }

    public byte[] encodeXML(String ns, String qName) {
        return encodeXML(names[2], ns, qName);
    }

    public static DataToSign decode(Node node) throws XmlException {
        DataToSign d = new DataToSign();
        d.setNode(node);
        boolean decode = DataObject.isDisabled();
        NodeList nl = node.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            // when the flag is set, no child is examined
            if (decode)
                break;
            if (nl.item(i).getLocalName() != null) {
                // the first URI or Base64Binary child ends the scan
                if (nl.item(i)
                        .getLocalName()
                        .equals(names[0])) {
                    d.setURI(URI.decode(nl.item(i)));
                    break;
                } else if (nl.item(i)
                        .getLocalName()
                        .equals(names[4])) {
                    d.setBase64Binary(Base64Binary.decode(nl
                            .item(i)));
                    break;
                }
            }
        }
        if (nl.getLength() == 0)
            throw new XmlException(names[3]);
        return d;
    }
}
