/*
 * Builds a Link from a DOM node, with an optional label and URI read from attributes whose names
 * sit in a private string table. The static initializer fills that table once through decode, and
 * elementName takes its first slot. Whether a label and URI are read at all depends on what
 * UrlSet.isInitialized() reports at the moment parse runs.
 */
package pl.com.galmelix.xml.link;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Link extends XmlNodeBase {

    public static final String elementName;
    private URI uri = null;
    private String label = null;
    private static final String[] strings;


    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }


    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }


    /**
     * The node is stored before any attribute is read, so a Link that comes back early still
     * carries its node. The label is set only when the first attribute looked up is present. If
     * the attribute looked up next is missing, parse returns with no URI.
     */
    public static Link parse(Node node) throws XmlException {
        Link lnk = new Link();
        lnk.setNode(node);

        boolean urls;
        urls = UrlSet.isInitialized();
        NamedNodeMap m = node.getAttributes();
        Node n = m.getNamedItem(
                strings[5]);

        if (urls) {
            if (n != null) {
                lnk.setLabel(m.getNamedItem(strings[4]).getNodeValue());
            }
            n = m.getNamedItem(strings[3]);
            if (n == null) {
                return lnk;
            }
            n = m.getNamedItem(strings[2]);
        }

        try {
            String value = n.getNodeValue();
            if (!urls) {
                return lnk;
            }
            if (value.contains(strings[1])) {
                // A value that contains strings[1] has every occurrence of strings[6] removed
                // before URI parsing.
                value = value.replace(strings[6], "");
            }
            lnk.setUri(new URI(value));
        } catch (URISyntaxException ex) {
            try {
                lnk.setUri(new URI(
                        null, null, m.getNamedItem(strings[2]).getNodeValue(),
                        null));
            } catch (Exception e) {
                throw new XmlException(e.getMessage(), e);
            }
        }

        return lnk;
    }


    static {
        String[] b = new String[7];
        int count = 0;
        count = decode("", 12, 95, b, count);
        // The second call starts at the count the first call returned, so both blobs fill one
        // array in order.
        decode("", 8, 97, b, count);

        strings = b;
        elementName = strings[0];
    }

    // A blob is a run of XOR-encoded chunks; after each chunk comes the length of the next one.
    private static int decode(String blob, int chunkLength, int key, String[] out, int count) {
        // Starting at -1 lets the increment at the top of the loop land on the first character,
        // and on later rounds step over the length character just read. The mask repeats every
        // seven characters, so position 8 uses the mask of position 1, since 8 % 7 = 1.
        int pos = -1;
        while (true) {
            pos++;
            char[] ch = blob.substring(pos, pos + chunkLength).toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 55;
                        break;
                    case 1:
                        mask = 62;
                        break;
                    case 2:
                        mask = 112;
                        break;
                    case 3:
                        mask = 120;
                        break;
                    case 4:
                        mask = 51;
                        break;
                    case 5:
                        mask = 14;
                        break;
                    default:
                        mask = 85;
                        break;
                }
                ch[n] = (char) (ch[n] ^ (key ^ mask));
                n++;
            } while (n < ch.length);
            out[count++] = new String(ch).intern();
            if ((pos += chunkLength) >= blob.length()) {
                return count;
            }
            chunkLength = blob.charAt(pos);
        }
    }
}
