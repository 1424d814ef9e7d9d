/*
 * Builds and reads an XML payload element made of an optional header, footer and summary plus a
 * wrapped list of Query items. encode streams the parts through an XmlWriter in a fixed order and
 * returns the bytes, while the static parse method walks a DOM node's children and fills one new
 * builder. Both consult the shared table from AbstractMessage.getKeyTable(), and their branches
 * differ depending on whether it is null. Tag names come from the tags array, filled once by the
 * static initializer before any method runs.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.FooterElement;

public class PayloadBuilder extends XmlElement {

    /**
     * Set from tags[2] in the static initializer; encode writes the same entry as its last tag.
     */
    public static final String ROOT_END;
    /**
     * Set from tags[3]; encode writes this entry after the item list, and parse matches children
     * against it to find the list.
     */
    public static final String ITEMS_END;
    private HeaderElement2 header;
    private FooterElement footer;
    private SummaryElement summary;
    private ArrayList<Query> items;
    /**
     * Nine entries filled by the static initializer; both encode and parse use fixed indexes into
     * it, so the entry order matters.
     */
    private static final String[] tags;

    public byte[] encode(final String char_encoding, final String prefixSubstitute) {
    	final int[] key = AbstractMessage.getKeyTable();
    	XmlWriter xmlWriter = new XmlWriter(char_encoding, prefixSubstitute);
        // The tag from tags[7] comes first, before any child part.
        xmlWriter.writePrefixed(tags[7], dirty);
        // Header, footer and summary are written in this order, and only when the key table is
        // null; any null part is skipped.
        if (key == null && this.header != null) {
            xmlWriter.writeRawBytes(this.header.toBytes(char_encoding, prefixSubstitute));
        }
        if (key == null && this.footer != null) {
            xmlWriter.writeRawBytes(this.footer.encrypt(char_encoding, prefixSubstitute));
        }
        if (key == null && this.summary != null) {
            xmlWriter.writeRawBytes(this.summary.toBytes(char_encoding, prefixSubstitute));
        }
        // When items is null, no list wrapper is written at all; an empty list still writes the
        // tags[5] opener and the tags[3] tag after it.
        if (this.items != null) {
            xmlWriter.writePrefixed(tags[5], dirty);
            int n = 0;
            while (n < this.items.size()) {
                // With a non-null key table the method returns here on the first pass, so neither
                // the tags[3] nor the tags[2] tag is written.
                if (key != null) {
                    return xmlWriter.getOutput();
                }
                // Null entries are skipped, so a list of three entries with one null yields two
                // item encodings.
                if (this.items.get(n) != null) {
                    xmlWriter.writeRawBytes(this.items.get(n).toBytes(char_encoding, prefixSubstitute));
                }
                ++n;
                if (key != null) {
                    break;
                }
            }
            xmlWriter.writeOpenTag(tags[3]);
        }
        xmlWriter.writeOpenTag(tags[2]);
        return xmlWriter.getOutput();
    }

    public static PayloadBuilder parse(final Node node) throws XmlException {
        final int[] key = AbstractMessage.getKeyTable();
        final PayloadBuilder payloadBuilder = new PayloadBuilder();
        final NodeList childNodes = node.getChildNodes();
        // start begins at the child count; only the null-key branch resets it to 0, so with a
        // non-null table the loop below runs zero times and an empty builder is returned.
        int start = childNodes.getLength();
        if (key == null) {
            // A node without any children is rejected with the message in tags[4].
            if (start == 0) {
                throw new XmlException(PayloadBuilder.tags[4]);
            }
            payloadBuilder.setNode(node);
            start = 0;
        }
        for (int i = start; i < childNodes.getLength(); ++i) {
            String localName = childNodes.item(i).getLocalName();
            // Text and other nodes without a local name are skipped.
            if (localName == null) {
                continue;
            }
            localName = childNodes.item(i).getLocalName();
            // reading stops at the first recognised child element
            if (localName.equals(PayloadBuilder.tags[0])) {
                final HeaderElement2 parse = HeaderElement2.parse(childNodes.item(i));
                payloadBuilder.setHeader(parse);
                return payloadBuilder;
            }
            if (childNodes.item(i).getLocalName().equals(PayloadBuilder.tags[1])) {
                final FooterElement parse2 = FooterElement.parse(childNodes.item(i));
                payloadBuilder.setFooter(parse2);
                return payloadBuilder;
            }
            if (childNodes.item(i).getLocalName().equals(PayloadBuilder.tags[8])) {
                final SummaryElement parse3 = SummaryElement.parse(childNodes.item(i));
                payloadBuilder.setSummary(parse3);
                return payloadBuilder;
            }
            if (childNodes.item(i).getLocalName().equals(PayloadBuilder.tags[3])) {
                // Copies any items already present, then adds at most one Query, because the inner
                // loop breaks after the first child whose name matches tags[6].
                final ArrayList<Query> list = new ArrayList<Query>();
                if (payloadBuilder.getItems() != null) {
                    list.addAll(payloadBuilder.getItems());
                }
                final NodeList childNodes2 = childNodes.item(i).getChildNodes();
                for (int j = 0; j < childNodes2.getLength(); ++j) {
                    localName = childNodes2.item(j).getLocalName();
                    if (localName == null) {
                        continue;
                    }
                    localName = childNodes2.item(j).getLocalName();
                    if (localName.equals(PayloadBuilder.tags[6])) {
                        final Query parse4 = Query.parse(childNodes2.item(j));
                        list.add(parse4);
                        break;
                    }
                }
                payloadBuilder.setItems(list);
                return payloadBuilder;
            }
        }
        return payloadBuilder;
    }

    public HeaderElement2 getHeader() {
        return this.header;
    }

    public void setHeader(final HeaderElement2 header) {
        this.header = header;
    }

    public FooterElement getFooter() {
        return this.footer;
    }

    public void setFooter(final FooterElement footer) {
        this.footer = footer;
    }

    public SummaryElement getSummary() {
        return this.summary;
    }

    public void setSummary(final SummaryElement summary) {
        this.summary = summary;
    }

    public ArrayList<Query> getItems() {
        return this.items;
    }

    public void setItems(final ArrayList<Query> items) {
        this.items = items;
    }

    static {
        // decodes the string table from two length-prefixed blocks
        final String[] decoded = new String[9];
        // count is the next free slot in decoded; each block adds entries until its data runs out.
        int count = 0;
        String data = "";
        int length = data.length();
        int chunk = 11;
        int pos = -1;
        int seed = 34;
        boolean secondBlock = false;
        while (true) {
            // Each entry is the next chunk characters after pos; the pre-increment steps over the
            // length character that came before it.
            final char[] chars = data.substring(++pos, pos + chunk).toCharArray();
            int n = 0;
            do {
                final int mask;
                switch (n % 7) {
                    case 0:
                        mask = 30;
                        break;
                    case 1:
                        mask = 44;
                        break;
                    case 2:
                        mask = 36;
                        break;
                    case 3:
                        mask = 107;
                        break;
                    case 4:
                        mask = 90;
                        break;
                    case 5:
                        mask = 36;
                        break;
                    default:
                        mask = 55;
                        break;
                }
                // Each character is XORed with seed combined with a mask that repeats every seven
                // positions.
                chars[n] = (char) (chars[n] ^ (seed ^ mask));
                ++n;
            } while (n < chars.length);
            decoded[count++] = new String(chars).intern();
            // If data remains, the character at pos gives the length of the next entry.
            if ((pos += chunk) < length) {
                chunk = data.charAt(pos);
                continue;
            }
            // When the first block ends, the loop restarts on a second block with its own first
            // length and seed; the end of that block exits.
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            data = "";
            length = data.length();
            chunk = 16;
            pos = -1;
            seed = 46;
        }
        // The public constants are set only after the table is complete.
        tags = decoded;
        ITEMS_END = tags[3];
        ROOT_END = tags[2];
    }
}
