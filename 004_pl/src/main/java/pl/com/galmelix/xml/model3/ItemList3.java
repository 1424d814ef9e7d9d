/*
 * Holds XmlMessage entries parsed from a DOM element and converts them back to bytes. parse adds
 * an XmlMessage built by XmlMessage.fromNode for each child element whose local name equals
 * texts[3]. serialize wraps each entry's toBytes output between an opening text carrying the
 * modified flag and a closing text. getEntries exposes the elements list as an array. When
 * BaseElement.getStringCache() returns null, parse adds nothing and serialize stops after the
 * first entry.
 */
package pl.com.galmelix.xml.model3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.Detail;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ItemList3 extends Detail<XmlMessage> {

    /**
     * Equal to texts[1], the same entry serialize writes as its closing text.
     */
    public static final String tagName;
    private static final String[] texts;

    public ItemList3() {
        super(new XmlMessage());
    }

    /**
     * The array is sized to the list so toArray fills it in place; an empty list yields a
     * zero-length array.
     */
    public XmlMessage[] getEntries() {
        XmlMessage[] result = new XmlMessage[elements.size()];
        return elements.toArray(result);
    }

    /**
     * Writes prefix plus texts[0] with the modified flag, then each entry's toBytes output at the
     * same prefix, then prefix plus texts[1].
     */
    public byte[] serialize(String prefix, String format, String encoding) {
        XmlWriter xml = new XmlWriter(format, encoding);

        xml.writePrefixed(prefix + texts[0], this.modified);

        String[] stringCache = BaseElement.getStringCache();
        for (int i = 0; i < elements.size(); i++) {
            XmlMessage m = elements.get(i);

            xml.writeRawBytes(m.toBytes(prefix, format + "", encoding));
            // without a string cache only the first entry is written
            if (stringCache == null) {
                return xml.getOutput();
            }
        }

        xml.writeOpenTag(prefix + texts[1]);

        return xml.getOutput();
    }

    /**
     * The index i becomes both this list's index and the index given to each XmlMessage.fromNode
     * call.
     */
    public static ItemList3 parse(Node n, int i) throws XmlException {
        ItemList3 itemList = new ItemList3();
        itemList.setNode(n);

        String[] stringCache = BaseElement.getStringCache();

        itemList.setIndex(i);

        NodeList children = n.getChildNodes();

        for (int j = 0; j < children.getLength(); j++) {
            if (stringCache == null) {
                break;
            }

            // Text and other non-element nodes return a null local name and are passed over.
            String name = children.item(j).getLocalName();
            if (name == null) {
                continue;
            }

            if (name.equals(texts[3])) {
                XmlMessage entry =
                    XmlMessage.fromNode(children.item(j), i);
                itemList.elements.add(entry);
            }
        }

        // no children found, throw an exception
        try {
            // Only an element with no child nodes at all fails; whitespace-only content counts as
            // a child, so the returned list may hold no entries.
            if (children.getLength() == 0) {
                throw new XmlException(texts[2]);
            }
        } catch (XmlException x) {
            throw passThrough(x);
        }

        return itemList;
    }

    private static XmlException passThrough(XmlException x) {
        return x;
    }

    static {
        // decodes the string table
        String[] tmpStrings = new String[4];
        // Each segment of the encoded string is XORed char by char with key ^ mask, where the
        // nested conditional picks the mask by k % 7. The char following a segment sets the next
        // segment's length.
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // The char literal's code point is used as the first segment's length.
        int segmentLength = '\u0014';
        int position = -1;
        int key = 41;
        boolean lastTable = false;
        while (true) {
            position++;
            char[] myChars = encoded.substring(position, position + segmentLength).toCharArray();
            int k = 0;
            do {
                myChars[k] = (char) (myChars[k] ^
                                     (key ^
                                      (k % 7 == 0 ? 63 :
                                       (k % 7 == 1 ? 96 :
                                        (k % 7 == 2 ? 124 :
                                         (k % 7 == 3 ? 58 :
                                          (k % 7 == 4 ? 68 :
                                           (k % 7 == 5 ? 51 : 103))))))));
                k++;
            } while (k < myChars.length);

            tmpStrings[count++] = new String(myChars).intern();

            position += segmentLength;
            // Once the first string is used up, a second one with key 22 and its own start length
            // continues the table, and the loop exits after that one.
            if (position < encodedLength) {
                segmentLength = encoded.charAt(position);
            } else if (lastTable) {
                break;
            } else {
                encoded = "";
                encodedLength = encoded.length();
                segmentLength = '1';
                position = -1;
                key = 22;
                lastTable = true;
            }
        }
        texts = tmpStrings;
        tagName = texts[1];
    }
}
