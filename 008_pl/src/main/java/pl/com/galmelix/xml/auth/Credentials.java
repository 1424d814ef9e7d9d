package pl.com.galmelix.xml.auth;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Do autoryzacji
 *
 */
public class Credentials extends XmlBase {

    private String username;
    private String password;
    public static final String keyName;
    private static final String[] lookupStrings;

    static {
        String[] strings = new String[6];
        int count = 0;
        String encoded = "";
        int len = encoded.length();
        char chunkLength = '\u0007';
        int off = -1;
    outer:
        while (true) {
            int key = 78;
            off++;
            String chunk = encoded.substring(off, off + chunkLength);
            int stage = -1;
            while (true) {
                char[] cs = chunk.toCharArray();
                int p = 0;
                // each character is XOR-ed with the stage key and a 7-entry table
                do {
                    int mask;
                    switch (p % 7) {
                        case 0:
                            mask = 38;
                            break;
                        case 1:
                            mask = 41;
                            break;
                        case 2:
                            mask = 78;
                            break;
                        case 3:
                            mask = 38;
                            break;
                        case 4:
                            mask = 87;
                            break;
                        case 5:
                            mask = 124;
                            break;
                        default:
                            mask = 122;
                            break;
                    }
                    cs[p] = (char) (cs[p] ^ (key ^ mask));
                    p++;
                } while (p < cs.length);
                String value = new String(cs).intern();
                strings[count++] = value;
                off += chunkLength;
                if (stage == 0) {
                    if (off < len) {
                        chunkLength = encoded.charAt(off);
                    } else {
                        lookupStrings = strings;
                        keyName = lookupStrings[4];
                        break outer;
                    }
                } else {
                    if (off < len) {
                        chunkLength = encoded.charAt(off);
                        continue outer;
                    }
                    encoded = "";
                    len = encoded.length();
                    chunkLength = '\u0007';
                    off = -1;
                }
                key = 69;
                off++;
                chunk = encoded.substring(off, off + chunkLength);
                stage = 0;
            }
        }
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String val) {
        this.password = val;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String val) {
        this.username = val;
    }

    public byte[] encode(String tag, String prefix, String uri) {
        XmlBase[] v = AbstractNode.getChildren();
        XmlWriter xml = new XmlWriter(prefix, uri);
        xml.writeIndented(new StringBuilder(String.valueOf(tag)).append(lookupStrings[0]).toString());
        String value = this.username;
        if (v != null) {
            if (value != null) {
                xml.writeAttribute(lookupStrings[3], this.username);
            }
            value = this.password;
        }
        if (value != null) {
            xml.writeAttribute(lookupStrings[1], this.password);
        }
        xml.writeCloseLine();
        return xml.getOutput();
    }

    public static Credentials fromNode(Node node, int mode) throws XmlException {
        Credentials c = new Credentials();
        XmlBase[] v = AbstractNode.getChildren();
        c.setNode(node);
        c.setIndex(mode);
        NamedNodeMap attributes = node.getAttributes();
        Node result = attributes.getNamedItem(lookupStrings[2]);
        {
            if (v != null) {
                if (result != null) {
                    c.setUsername(attributes.getNamedItem(lookupStrings[3]).getNodeValue());
                }
                result = attributes.getNamedItem(lookupStrings[5]);
            }
            if (result != null) {
                c.setPassword(attributes.getNamedItem(lookupStrings[1]).getNodeValue());
            }
            return c;
        }
    }
}
