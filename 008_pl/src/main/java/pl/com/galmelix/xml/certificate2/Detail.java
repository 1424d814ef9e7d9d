/*
 * Detail holds two ordered lists of child objects, Media items and SignedProperties entries. parse
 * fills both lists from the element children of a DOM node, and encode turns the object back into
 * bytes by appending each child's own encoding to an XmlWriter. The element name and the other
 * fixed text come from a static table that is built once at class load by XOR-ing each stored
 * character with a key and a position-dependent mask. The static initializer sets elementName from
 * that table, so elementName is ready before parse or encode can run.
 */
package pl.com.galmelix.xml.certificate2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Detail
        extends XmlBase {

    /**
     * Assigned from table slot 2 in the static initializer; it is public and non-final, so any
     * reassignment changes what both parse and encode match and write.
     */
    public static String elementName;

    /**
     * The getters return these live lists rather than copies, and parse appends to them through
     * the getters.
     */
    private ArrayList media = new ArrayList();

    private ArrayList entries = new ArrayList();

    public Detail() {
    }

    public ArrayList getEntries() {
        return (this.entries);
    }

    /**
     * toArray fills the presized typed array; an element that is not a SignedProperties makes it
     * throw ArrayStoreException.
     */
    public SignedProperties[] getEntryArray() {
        SignedProperties[] array = new SignedProperties[this.entries.size()];
        return ((SignedProperties[]) this.entries.toArray(array));
    }

    /**
     * Stores the caller's list reference as given, so later changes the caller makes to that list
     * are seen here.
     */
    public void setEntries(ArrayList entries) {
        this.entries = entries;
    }

    public ArrayList getMedia() {
        return (this.media);
    }

    public Media[] getMediaArray() {
        Media[] array = new Media[this.media.size()];
        return ((Media[]) this.media.toArray(array));
    }

    public void setMedia(ArrayList media) {
        this.media = media;
    }

    /**
     * Output order is fixed: the prefix text, the element written with the dirty flag, every
     * Media, every SignedProperties, then writeOpenTag with the same name. Each child receives ns
     * + "", which equals ns except that a null ns becomes the text "null".
     */
    public byte[] encode(String ns, String namespace) {
        XmlWriter xml = new XmlWriter(ns, namespace);

        // The text is built by StringUtil.replace from table slots 1 and 0 and the namespace
        // argument.
        xml.writeText(StringUtil.replace(Detail.encodedStrings[1], Detail.encodedStrings[0], namespace), true);

        xml.writePrefixed(Detail.elementName, this.dirty);

        // getMediaArray makes a new array on every call, so this loop copies the list for the
        // bound check and again for each element it reads.
        for (int i = 0; i < this.getMediaArray().length; i++) {
            Media thing = this.getMediaArray()[i];

            xml.writeRawBytes(thing.encode(ns + "", namespace));
        }

        for (int i = 0; i < this.getEntryArray().length; i++) {
            SignedProperties thing = this.getEntryArray()[i];

            xml.writeRawBytes(thing.serialize(ns + "", namespace));
        }

        xml.writeOpenTag(elementName);
        return xml.getOutput();
    }

    /**
     * Only children with a non-null local name are examined. DOM returns null for text and comment
     * nodes and for nodes made without namespace support. Matching uses the local name alone, and
     * unrecognised children are ignored. Both lists keep document order. Any exception, including
     * one from a child's parse, is replaced by an XmlException whose message is table slots 3 and
     * 4 around elementName, and the original cause is not kept.
     */
    public static Detail parse(Node selfNode)
            throws XmlException {

        try {
            Detail self = new Detail();
            self.setNode(selfNode);

            NodeList nodeList = selfNode.getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                String name = null;
                if (nodeList.item(i).getLocalName() == null) {
                    continue;
                } else {
                    name = nodeList.item(i).getLocalName();
                }
                if (name.equals(SignedProperties.elementName)) {
                    SignedProperties item = null;
                    item = SignedProperties.parse(nodeList.item(i));
                    self.getEntries().add(item);
                } else if (nodeList.item(i).getLocalName().equals(Media.tagName)) {
                    Media item = null;
                    item = Media.parse(nodeList.item(i));
                    self.getMedia().add(item);
                }
            }
            return self;
        } catch (Exception ex) {
            throw new XmlException(Detail.encodedStrings[3] + elementName + Detail.encodedStrings[4]);
        }
    }


    private static final String[] encodedStrings;

    static {
        // Both calls write into one array. The second starts at the count returned by the first,
        // so the first call's strings fill slots 0 to count-1. Together the two calls must produce
        // at most five strings, or the array index goes out of bounds.
        String[] strings = new String[5];
        int count = decodeStrings("", 13, 15, strings, 0);
        decodeStrings("", 44, 24, strings, count);
        encodedStrings = strings;
        elementName = encodedStrings[2];
    }

    /**
     * Decodes the length-prefixed segments of {@code data} into {@code target}
     * starting at {@code index}; returns the index after the last one written.
     */
    private static int decodeStrings(String data, int key, int firstLength, String[] target, int index) {
        // The first segment has no prefix and its length is firstLength. Every later segment is
        // preceded by one character whose code is its length. pos starts at -1, so the pos++ lands
        // on 0 for the first segment and later steps past each length character. For example, with
        // firstLength 3 and a 7-character input, characters 0 to 2 are decoded, charAt(3) gives
        // the next length (say 3), and characters 4 to 6 are decoded. pos then reaches 7 and the
        // method returns.
        int length = data.length();
        int segmentLength = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            int j = 0;
            do {
                // j restarts at 0 for every segment, so the mask sequence restarts with each
                // string. The do-while touches chars[0] before its check, so a zero-length segment
                // throws ArrayIndexOutOfBoundsException.
                chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
                j++;
            } while (j < chars.length);
            // intern returns the JVM's shared instance for equal text; the comparisons elsewhere
            // still use equals.
            target[index++] = new String(chars).intern();
            pos += segmentLength;
            if (pos >= length) {
                return index;
            }
            segmentLength = data.charAt(pos);
        }
    }

    /**
     * Cycles through seven constants by position modulo 7, so characters seven apart within a
     * segment get the same mask.
     */
    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 96;
            case 1:
                return 93;
            case 2:
                return 21;
            case 3:
                return 40;
            case 4:
                return 85;
            case 5:
                return 90;
            default:
                return 120;
        }
    }

}
