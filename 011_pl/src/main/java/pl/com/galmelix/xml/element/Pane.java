/*
 * Maps an XML element to a Pane made of one Settings2 title, a list of TextBodyReader items, an
 * optional UriMap note and an optional Attachments summary. The parse method dispatches each child
 * element by local name to the matching part's parser, and serialize writes those parts back in a
 * fixed order between a prefixed header and a closing tag. Element names and the error text come
 * from a static table that decode fills at class load. The title must be set before serialize is
 * called, while note and summary may stay null.
 */
package pl.com.galmelix.xml.element;

import pl.com.galmelix.xml.tasks.Attachments;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Pane extends XmlNodeBase {
    /**
     * Stays null until parse finds a title element or setTitle is called; serialize dereferences
     * it without a check.
     */
    private Settings2 title = null;

    /**
     * Returns the live list, so changes made through it reach getItemArray and serialize.
     */
    public ArrayList getItems() {
        return items;
    }

    private ArrayList items = new ArrayList();

    private Attachments summary = null;

    private UriMap note = null;

    public Settings2 getTitle() {
        return title;
    }

    public void setTitle(Settings2 title) {
        this.title = title;
    }

    /**
     * toArray throws ArrayStoreException if the list holds anything that is not a TextBodyReader.
     */
    public TextBodyReader[] getItemArray() {
        TextBodyReader[] items2 = new TextBodyReader[items.size()];
        items2 = (TextBodyReader[]) items.toArray(items2);
        return items2;
    }

    public Attachments getSummary() {
        return summary;
    }

    public void setSummary(Attachments summary) {
        this.summary = summary;
    }

    public UriMap getNote() {
        return note;
    }

    public void setNote(UriMap note) {
        this.note = note;
    }

    /**
     * Order written: valid under strings[4], the title, every item in list order, the note if set,
     * the summary if set, then strings[0].
     */
    public byte[] serialize(final String myTag, final String enc) {
        XmlWriter bw = new XmlWriter(myTag, enc);
        bw.writePrefixed(strings[4], valid);
        // A null title throws NullPointerException here.
        bw.writeRawBytes(title.encode(myTag + "", enc));
        for (final TextBodyReader i : getItemArray()) {
            bw.writeRawBytes(i.encodeBody(myTag + "", enc));
        }
        if (note != null) {
            bw.writeRawBytes(note.encode(myTag + "", enc));
        }
        if (summary != null) {
            bw.writeRawBytes(
                summary.encodeXML(myTag + "", enc));
        }
        bw.writeOpenTag(strings[0]);
        return bw.getOutput();
    }

    public static Pane parse(final Node node)
        throws XmlException {
        final Pane res = new Pane();
        res.setNode(node);
        final NodeList children = node.getChildNodes();
        // Non-element children have a null local name and are skipped; unmatched names are
        // ignored.
        for (int nextMixedChild = 0; nextMixedChild < children.getLength(); nextMixedChild++) {
            final String name = children.item(nextMixedChild).getLocalName();
            if (name == null) {
                continue;
            }
            // Only one title is kept, so a second matching element replaces the first; the note
            // and summary branches behave the same, whereas items accumulate.
            if (name.equals(strings[2])) {
                res.setTitle(Settings2.parse(children.item(nextMixedChild)));
            } else if (children.item(nextMixedChild).getLocalName()
                .equals(strings[3])) {
                final TextBodyReader i = TextBodyReader
                    .parse(children.item(nextMixedChild));
                res.items.add(i);
            } else if (children.item(nextMixedChild).getLocalName()
                .equals(strings[6])) {
                res.setNote(UriMap.fromNode(children.item(nextMixedChild)));
            } else if (children.item(nextMixedChild).getLocalName()
                .equals(strings[1])) {
                res.setSummary(Attachments.decode(children.item(nextMixedChild)));
            }
        }
        // Only a node with no children at all is rejected; unlike Layout.parse, a Pane with no
        // recognised child is still returned, with a null title.
        if (children.getLength() == 0) {
            throw new XmlException(strings[5]);
        }
        return res;
    }

    private static final String[] strings;
    public static final String endTag;

    static {
        // Seven slots; the second decode call appends after the entries returned by the first and
        // uses a different key (62 instead of 12).
        strings = new String[7];
        int count = decode("", 17, 12, strings, 0);
        decode("", 46, 62, strings, count);
        // endTag exposes the same value serialize writes last.
        endTag = strings[0];
    }

    // Decodes consecutive length-prefixed segments; each char is XOR-ed with the key and a position-dependent mask.
    private static int decode(String data, int firstLength, int key, String[] out, int count) {
        // Same segment walk as Layout.decode: the first segment has firstLength chars, and each
        // later segment is preceded by one char holding its length.
        int min = -1;
        int max = firstLength;
        while (true) {
            min++;
            char[] ch = data.substring(min, min + max).toCharArray();
            int pos = 0;
            do {
                // Example: at pos 9 the mask is mask(2) = 29, so with key 12 the char is XOR-ed
                // with 12 ^ 29.
                ch[pos] ^= key ^ mask(pos);
                pos++;
            } while (pos < ch.length);
            out[count++] = new String(ch).intern();
            min += max;
            if (min >= data.length()) {
                return count;
            }
            max = data.charAt(min);
        }
    }

    /**
     * The values are specific to this class, so a table encoded for Layout would not read
     * correctly here.
     */
    private static int mask(int pos) {
        switch (pos % 7) {
        case 0:
            return 70;
        case 1:
            return 67;
        case 2:
            return 29;
        case 3:
            return 31;
        case 4:
            return 53;
        case 5:
            return 74;
        default:
            return 116;
        }
    }
}
