/*
 * Holds a section element made of an optional header, an ordered list of item entries and an
 * optional footer. parse reads these from a DOM node, and serialize writes them back as bytes.
 * parse walks only the node's direct children and hands each named child to the matching parser by
 * its local name, but only while Config.isEnabled() is false. serialize writes the header, then
 * each item, then the footer and END_TAG. Both methods take their tag names from lookupNames,
 * which the static initializer fills.
 */
package pl.com.galmelix.xml.element;

import pl.com.galmelix.xml.tasks.Attachments;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Section extends XmlNodeBase {

    /********************************************************** HEADER **********************************************************/
    private CompositeElement header = null;

    public CompositeElement getHeader() {
        return header;
    }

    public void setHeader(CompositeElement header) {
        this.header = header;
    }

    /********************************************************** SECTION ITEMS **********************************************************/
    private ArrayList items = new ArrayList();

    /**
     * Copies the live list into a typed array in insertion order. Because the array is sized
     * exactly, toArray fills it and returns it. The cast fails if getItems was used to add a
     * non-SectionParser.
     */
    public SectionParser[] getItemArray() {
        SectionParser[] retArray = new SectionParser[items.size()];

        return (SectionParser[]) items.toArray(retArray);
    }

    /**
     * Returns the live list, not a copy, so anything added here is written by serialize.
     */
    public ArrayList getItems() {
        return items;
    }

    /********************************************************** FOOTER **********************************************************/

    private Attachments footer = null;

    public Attachments getFooter() {
        return footer;
    }

    public void setFooter(Attachments footer) {
        this.footer = footer;
    }

    /********************************************************** SERIALIZE **********************************************************/
    /**
     * Builds the xml fragment of this element.
     * 
     * @param prefix xml indentation prefix
     */
    public byte[] serialize(String prefix, String charset) {
        XmlWriter b = new XmlWriter(prefix, charset);

        b.writePrefixed(lookupNames[5], valid);

        final boolean valid = Config.isDisabled();

        // header is used without a null check, so it must be set, by parse or setHeader, before
        // serialize is called.
        b.writeRawBytes(header.toBytes(prefix + "", charset));

        // Items are written in list order, which for a parsed section is the order of the children
        // in the document.
        for (final SectionParser sectionItem : getItemArray()) {
            b.writeRawBytes(sectionItem.encode(prefix + "", charset));

            // without the flag only the first item is written, with no footer and end tag
            if (!valid) {
                return b.getOutput();
            }
        }

        // The footer is optional and is skipped when absent.
        if (footer != null) {
            b.writeRawBytes(footer.encodeXML(prefix + "", charset));
        }

        b.writeOpenTag(END_TAG);
        return b.getOutput();
    }

    public static final String END_TAG;

    /********************************************************** PARSE **********************************************************/
    /**
     * Static parser function creates an instance from an xml node.
     * 
     * @param sectionRef node to parse
     */
    public static Section parse(Node sectionRef) throws XmlException {
        Section ret = new Section();
        final boolean valid = Config.isEnabled();

        ret.setNode(sectionRef);
        NodeList childNodes = sectionRef.getChildNodes();

        // Child elements are read only when Config.isEnabled() returns false; otherwise the result
        // carries just the node.
        if (!valid) {
            for (int idx = 0; idx < childNodes.getLength(); idx++) {
                // DOM gives a null local name for text, comment and similar nodes, so whitespace
                // between elements is skipped here.
                if (childNodes.item(idx).getLocalName() != null) {

                    // If the header tag appears more than once, the last one wins; the same holds
                    // for the footer.
                    if (childNodes.item(idx).getLocalName().equals(lookupNames[0])) {
                        ret.setHeader(CompositeElement.fromNode(childNodes.item(idx)));
                    } else if (childNodes.item(idx).getLocalName().equals(lookupNames[4])) {
                        // Each matching child is appended, so repeated item tags are all kept in
                        // document order.
                        ret.items.add(SectionParser.parse(childNodes.item(idx)));
                    } else if (childNodes.item(idx).getLocalName().equals(lookupNames[2])) {
                        ret.setFooter(Attachments.decode(childNodes.item(idx)));
                    }
                }
            }
        }

        // The check runs after the loop and counts every child node, whitespace text included. An
        // element with only whitespace passes, and an empty element throws even when nothing was
        // parsed.
        if (childNodes.getLength() == 0) {
            throw new XmlException(lookupNames[1]);
        }

        return ret;
    }

    private static final String[] lookupNames;

    // decodes the lookup strings
    static {
        // Six entries are decoded from two pools. Each entry's length comes from the character
        // before it, and each character is XORed with the pool mask combined with a key that
        // cycles over seven values by position.
        final String[] data = new String[6];
        int dataIndex = 0;

        String input = "";
        int dataDelim = '\u0019';
        int mask = 11;
        boolean lastPool = false;

        int i = 0;

        while (true) {
            final char[] targetChar = input.substring(i, i + dataDelim).toCharArray();

            int j = 0;
            do {
                final int skip0;

                switch (j % 7) {
                    case 0: {
                        skip0 = '/';
                        break;
                    }
                    case 1: {
                        skip0 = 3;
                        break;
                    }
                    case 2: {
                        skip0 = 52;
                        break;
                    }
                    case 3: {
                        skip0 = 11;
                        break;
                    }
                    case 4: {
                        skip0 = 24;
                        break;
                    }
                    case 5: {
                        skip0 = '/';
                        break;
                    }
                    default: {
                        skip0 = 5;
                    }
                }
                targetChar[j] = (char) (targetChar[j] ^ (mask ^ skip0));
            } while (++j < targetChar.length);

            data[dataIndex++] = new String(targetChar).intern();
            i += dataDelim;

            if (i < input.length()) {
                dataDelim = input.charAt(i++);
            } else if (lastPool) {
                break;
            } else {
                // the remaining entries come from a second pool with another mask
                input = "";
                dataDelim = '\n';
                mask = 15;
                lastPool = true;
                i = 0;
            }
        }

        lookupNames = data;
        // END_TAG is the fourth decoded entry; serialize writes it to close the element.
        END_TAG = lookupNames[3];
    }

    /**
     * Returns its argument unchanged.
     */
    private static XmlException rethrow(final XmlException e) {
        return e;
    }
}
