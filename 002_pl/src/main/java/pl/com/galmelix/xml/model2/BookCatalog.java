/*
 * Maps one DOM element to an object holding an optional title list and an optional bookmark, and
 * writes that object back out as bytes. fromNode checks the element's local name, then hands each
 * recognised child to ItemList2.parse or Bookmark.fromNode. toBytes writes the same two fields
 * through an XmlWriter. Every element and error name comes from lookupNames, which the static
 * initializer fills once when the class loads.
 */
package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.Bookmark;

public class BookCatalog
        extends XmlElement {

    /**
     * Set at the end of the static initializer to lookupNames[2], the name toBytes writes around
     * the children.
     */
    public static final String ELEMENT_NAME;

    private ItemList2 title;

    public ItemList2 getTitle() {
        return title;
    }

    public void setTitle(ItemList2 value) {
        this.title = value;
    }

    private Bookmark bookmark;

    public Bookmark getBookmark() {
        return bookmark;
    }

    public void setBookmark(Bookmark value) {
        this.bookmark = value;
    }

    /**
     * Builds a catalog only when the node's local name equals lookupNames[1]; any other name ends
     * in an XmlException carrying lookupNames[3].
     */
    public static BookCatalog fromNode(Node node1)
            throws Exception {
        if (node1.getLocalName().equals(lookupNames[1])) {
            BookCatalog e = new BookCatalog();
            e.setNode(node1);
            NodeList nodes = node1.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                String name = nodes.item(i).getLocalName();
                // Text and comment children have no local name in the DOM, so they are skipped
                // before any comparison.
                if (name == null) {
                    continue;
                }
                // Each match replaces the earlier value, so with two title children only the last
                // is kept; unknown children are ignored.
                if (name.equals(lookupNames[0])) {
                    ItemList2 value = ItemList2.parse(nodes.item(i));
                    e.setTitle(value);
                } else if (nodes.item(i).getLocalName().equals(lookupNames[4])) {
                    Bookmark value = Bookmark.fromNode(nodes.item(i));
                    e.setBookmark(value);
                }
            }
            return e;
        }
        throw new XmlException(lookupNames[3]);
    }

    private static final String[] lookupNames;

    // decodes the lookup names from two encoded segments of length-prefixed chunks
    static {
        String[] names = new String[5];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // Start length of the first chunk; each later length is read from the char that follows
        // the previous chunk.
        char chunkLength = '\n';
        int pos = -1;
        int key = 41;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 18;
                        break;
                    case 1:
                        mask = 91;
                        break;
                    case 2:
                        mask = 55;
                        break;
                    case 3:
                        mask = 38;
                        break;
                    case 4:
                        mask = 74;
                        break;
                    case 5:
                        mask = 33;
                        break;
                    default:
                        mask = 117;
                        break;
                }
                // Each char is XORed with key ^ mask, mask picked by index % 7; at index 8 the
                // mask is 91, so with key 41 the char is XORed with 114.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            names[count++] = new String(chars).intern();
            if ((pos += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            // The second segment reruns the loop with its own start length and key; secondPart
            // stops the loop when it ends.
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '1';
            pos = -1;
            key = 31;
            secondPart = true;
        }
        lookupNames = names;
        ELEMENT_NAME = lookupNames[2];
    }

    public byte[] toBytes(String enc, String charsetName) {
        XmlWriter writer = new XmlWriter(enc, charsetName);
        // Title is always written before bookmark, between writePrefixed and writeOpenTag, and a
        // null field is left out.
        writer.writePrefixed(lookupNames[2], dirty);
        if (title != null) {
            writer.writeRawBytes(title.toBytes(enc, charsetName));
        }
        if (bookmark != null) {
            writer.writeRawBytes(bookmark.toBytes(enc, charsetName));
        }
        writer.writeOpenTag(lookupNames[2]);
        return writer
                .getOutput();
    }

}
