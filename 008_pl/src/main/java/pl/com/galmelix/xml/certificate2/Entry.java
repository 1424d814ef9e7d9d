/*
 * Entry pairs a GMTTime date and a CertificateInfo2 content with an optional java.net.URI link
 * read from an attribute. parse builds an instance from a DOM node by reading the attribute and
 * then scanning element children by local name. encode writes the element, the optional attribute
 * and the two children in a fixed order. All names come from a six-slot table decoded at class
 * load, and tagName is slot 4.
 */
package pl.com.galmelix.xml.certificate2;

import java.net.URI;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.GMTTime;

public class Entry
        extends XmlBase {

    public static String tagName;

    /**
     * Stays null until parse meets the matching child or setDate is called; encode needs it to be
     * set.
     */
    private GMTTime date = null;

    private CertificateInfo2 content = null;

    private URI link = null;

    public Entry() {
    }

    public GMTTime getDate() {
        return (this.date);
    }

    public void setDate(GMTTime date) {
        this.date = date;
    }

    public CertificateInfo2 getContent() {
        return (this.content);
    }

    public void setContent(CertificateInfo2 content) {
        this.content = content;
    }

    public URI getLink() {
        return (this.link);
    }

    public void setLink(URI link) {
        this.link = link;
    }

    /**
     * date and content are dereferenced without a null check, so encode throws
     * NullPointerException if either is unset, while link is written only when present.
     * toASCIIString percent-encodes any non-ASCII characters in the link. The child calls receive
     * ns + "", which turns a null ns into "null".
     */
    public byte[] encode(String ns, String namespace) {
        XmlWriter xml = new XmlWriter(ns, namespace);

        xml.writeIndented(Entry.tagName);
        if (link != null)
            xml.writeAttribute(Entry.encodedStrings[0], this.link.toASCIIString());
        xml.writeBlankLine(this.dirty);
        xml.writeRawBytes(this.date.encodeXML(ns + "", namespace));
        xml.writeRawBytes(this.content.encodeXML(ns + "", namespace));

        xml.writeOpenTag(tagName);
        return xml.getOutput();
    }

    public static Entry parse(Node selfNode)
            throws XmlException {

        try {
            Entry self = new Entry();
            self.setNode(selfNode);

            NamedNodeMap attrs = selfNode.getAttributes();
            Node att = null;
            // A missing attribute leaves link null. A value that java.net.URI rejects throws
            // URISyntaxException, which the catch below turns into an XmlException.
            att = attrs.getNamedItem(Entry.encodedStrings[1]);
            if (att != null) {
                self.setLink(new URI(attrs.getNamedItem(Entry.encodedStrings[1]).getNodeValue()));
            }

            NodeList nodeList = selfNode.getChildNodes();
            // Each matching child overwrites the field, so if a date or content child repeats, the
            // last one in document order is kept.
            for (int i = 0; i < nodeList.getLength(); i++) {
                String name = null;
                if (nodeList.item(i).getLocalName() == null) {
                    continue;
                } else {
                    name = nodeList.item(i).getLocalName();
                }
                if (name.equals(Entry.encodedStrings[2])) {
                    GMTTime item = null;
                    item = GMTTime.decode(nodeList.item(i));
                    self.setDate(item);
                } else if (nodeList.item(i).getLocalName().equals(CertificateInfo2.tagName)) {
                    CertificateInfo2 item = null;
                    item = CertificateInfo2.decode(nodeList.item(i));
                    self.setContent(item);
                }
            }
            return self;
        } catch (Exception ex) {
            // Every failure, whether from the attribute, GMTTime.decode or
            // CertificateInfo2.decode, produces one message built from slots 5 and 3 around
            // tagName, and the cause is dropped.
            throw new XmlException(Entry.encodedStrings[5] + tagName + Entry.encodedStrings[3]);
        }
    }


    private static final String[] encodedStrings;

    static {
        // Six slots; the first call's results start at 0 and the second call's follow directly
        // after.
        String[] strings = new String[6];
        int count = decodeStrings("", 29, 3, strings, 0);
        decodeStrings("", 59, 9, strings, count);
        encodedStrings = strings;
        tagName = encodedStrings[4];
    }

    /**
     * Decodes the length-prefixed segments of {@code data} into {@code target}
     * starting at {@code index}; returns the index after the last one written.
     */
    private static int decodeStrings(String data, int key, int firstLength, String[] target, int index) {
        // The loop returns only when pos reaches or passes the input length after a segment. A
        // length character that points past the end makes substring throw
        // StringIndexOutOfBoundsException during class initialization.
        int length = data.length();
        int segmentLength = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            int j = 0;
            do {
                // XOR with the same value twice restores a character, and the key is combined with
                // the mask before it is applied to each character.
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
     * Same cycle-of-seven scheme as the other classes, with its own constants, so each class's
     * table has to be decoded with its own mask.
     */
    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 127;
            case 1:
                return 30;
            case 2:
                return 60;
            case 3:
                return 7;
            case 4:
                return 87;
            case 5:
                return 48;
            default:
                return 37;
        }
    }

}
