/*
 * Media describes one media item: an optional MIME type held as an attribute, an optional link
 * child of the project's own URI type and an optional Base64Binary data child. parse reads the
 * attribute and then fills link and data from matching element children. encode writes back only
 * the parts that are non-null. Attribute, child and element names all come from a seven-slot table
 * decoded when the class loads, and tagName is slot 6.
 */
package pl.com.galmelix.xml.certificate2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.URI;

public class Media
        extends XmlBase {

    public static String tagName;

    private String mimeType = null;

    /**
     * This is pl.com.galmelix.xml.tasks.URI, not java.net.URI, so it is encoded through its own
     * encodeXML rather than as an attribute string.
     */
    private URI link = null;

    private Base64Binary data = null;

    public Media() {
    }

    public Base64Binary getData() {
        return (this.data);
    }

    public void setData(Base64Binary data) {
        this.data = data;
    }

    public String getMimeType() {
        return (this.mimeType);
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public URI getLink() {
        return (this.link);
    }

    public void setLink(URI link) {
        this.link = link;
    }

    /**
     * Each of the three parts is optional and a null part is simply left out, so an empty Media
     * still encodes as just the element. Order is attribute, link, then data.
     */
    public byte[] encode(String ns, String namespace) {
        XmlWriter xml = new XmlWriter(ns, namespace);

        xml.writeIndented(Media.tagName);
        if (mimeType != null)
            xml.writeAttribute(Media.encodedStrings[1], this.mimeType);
        xml.writeBlankLine(this.dirty);
        if (link != null)
            xml.writeRawBytes(this.link.encodeXML(ns + "", namespace));
        if (data != null)
            xml.writeRawBytes(this.data.encodeXML(ns + "", namespace));

        xml.writeOpenTag(tagName);
        return xml.getOutput();
    }

    public static Media parse(Node selfNode)
            throws XmlException {

        try {
            Media self = new Media();
            self.setNode(selfNode);

            NamedNodeMap attrs = selfNode.getAttributes();
            Node att = null;
            // The MIME type is stored as the raw attribute text without validation; an absent
            // attribute leaves it null.
            att = attrs.getNamedItem(Media.encodedStrings[5]);
            if (att != null) {
                self.setMimeType(attrs.getNamedItem(Media.encodedStrings[5]).getNodeValue());
            }

            NodeList nodeList = selfNode.getChildNodes();
            // Children are told apart only by local name. A later duplicate link or data child
            // replaces the earlier one, and unknown children are skipped.
            for (int i = 0; i < nodeList.getLength(); i++) {
                String name = null;
                if (nodeList.item(i).getLocalName() == null) {
                    continue;
                } else {
                    name = nodeList.item(i).getLocalName();
                }
                if (name.equals(Media.encodedStrings[4])) {
                    URI item = null;
                    item = URI.decode(nodeList.item(i));
                    self.setLink(item);
                } else if (nodeList.item(i).getLocalName().equals(Media.encodedStrings[0])) {
                    Base64Binary item = null;
                    item = Base64Binary.decode(nodeList.item(i));
                    self.setData(item);
                }
            }
            return self;
        } catch (Exception ex) {
            // Failures from URI.decode or Base64Binary.decode are reported with slots 3 and 2
            // around tagName, and the underlying exception is discarded.
            throw new XmlException(Media.encodedStrings[3] + tagName + Media.encodedStrings[2]);
        }
    }


    private static final String[] encodedStrings;

    static {
        // Seven slots filled by two calls; slot 6 must be filled for tagName to be non-null.
        String[] strings = new String[7];
        int count = decodeStrings("", 20, 12, strings, 0);
        decodeStrings("", 96, 2, strings, count);
        encodedStrings = strings;
        tagName = encodedStrings[6];
    }

    /**
     * Decodes the length-prefixed segments of {@code data} into {@code target}
     * starting at {@code index}; returns the index after the last one written.
     */
    private static int decodeStrings(String data, int key, int firstLength, String[] target, int index) {
        // This method returns the next free slot, which the static initializer uses to place the
        // second batch right after the first.
        int length = data.length();
        int segmentLength = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            int j = 0;
            do {
                chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
                j++;
            } while (j < chars.length);
            target[index++] = new String(chars).intern();
            pos += segmentLength;
            if (pos >= length) {
                return index;
            }
            segmentLength = data.charAt(pos);
        }
    }

    /**
     * The returned value is XOR-ed with the caller's key, so the same mask table yields different
     * results under the two keys used in the static block.
     */
    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 8;
            case 1:
                return 79;
            case 2:
                return 39;
            case 3:
                return 14;
            case 4:
                return 58;
            case 5:
                return 91;
            default:
                return 118;
        }
    }

}
