/*
 * Models an element that holds an optional header child and an optional footer child. parse checks
 * the element's local name, then hands matching children to Item2.parse and Section2.parse.
 * serialize writes the element and the header and footer bytes in that order, and those children
 * serialize themselves with the same namespace arguments. All names come from labels, which the
 * static initializer builds at class load.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Document3 extends XmlNodeBase
{
    private static final String[] labels;
    public static final String tag;
    private Item2 header;
    private Section2 footer;

    public Item2 getHeader()
    {
        return header;
    }

    public void setHeader(Item2 header)
    {
        this.header = header;
    }

    public Section2 getFooter()
    {
        return footer;
    }

    public void setFooter(Section2 footer)
    {
        this.footer = footer;
    }

    public static Document3 parse(Node node)
            throws Exception
    {
        // Only an element whose local name equals labels[3] is parsed. Any other name leads to the
        // XmlException with labels[0].
        if ((node.getLocalName().equals(Document3.labels[3]))) {
            Document3 record = new Document3();
            record.setNode(node);

            NodeList nl = node.getChildNodes();
            // Children are read in document order. A repeated header or footer replaces the
            // earlier one, so the last one wins. Children with other names are ignored.
            for (int _idx = 0; _idx < nl.getLength(); _idx++) {
                // skip nodes without a local name, such as text
                if (nl.item(_idx).getLocalName() == null) {
                    continue;
                }
                if (nl.item(_idx).getLocalName().equals(Document3.labels[1])) {
                    record.setHeader(Item2.parse(nl.item(_idx)));
                } else if (nl.item(_idx).getLocalName().equals(Document3.labels[4])) {
                    record.setFooter(Section2.parse(nl.item(_idx)));
                }
            }

            return record;
        }

        throw new XmlException(Document3.labels[0]);
    }

    public byte[] serialize(String ns, String url)
    {
        XmlWriter builder = new XmlWriter(ns, url);

        // The output order is fixed: the element with the valid flag, then the header, then the
        // footer, then writeOpenTag. This order holds whatever order the input had, and a missing
        // child is simply skipped.
        builder.writeElement(Document3.tag, valid);
        if (header != null) {
            // ns and url are passed down so the child output shares this element's namespace
            // setup.
            builder.writeRaw(header.serialize(ns, url));
        }
        if (footer != null) {
            builder.writeRaw(footer.serialize(ns, url));
        }
        builder.writeOpenTag(Document3.tag);

        return builder.getOutput();
    }

    /**
     * Fills labels the same way as the other model classes do, but uses its own starting lengths
     * (49, then 20), keys (1, then 88) and switcher2. tag is then taken from labels[2].
     */
    static
    {
        labels = new String[5];
        int labelscount = 0;
        String decl = new String("");
        int declCount = decl.length();
        char sequence = 49;
        int lookup = -1;
        int _xor = 1;
        boolean secondDecl = false;

        while (true) {
            // find sequence start position
            lookup++;
            String seq = decl.substring(lookup, lookup + sequence);
            char encoded[] = seq.toCharArray();
            int index = 0;
            int limit = encoded.length;

            do {
                // For the first character of the first pass, the mask is 1 ^ switcher2(0) = 1 ^ 42
                // = 43.
                encoded[index] = (char)(encoded[index] ^ (_xor ^ switcher2(index % 7)));
                index++;
            } while (limit > index);
            String result = new String(encoded);
            labels[labelscount++] = result.intern();

            // next sequence position, then the second declaration
            if ((lookup = lookup + sequence) < declCount) {
                sequence = decl.charAt(lookup);
            } else if (!secondDecl) {
                decl = "";
                declCount = decl.length();
                sequence = 20;
                lookup = -1;
                _xor = 88;
                secondDecl = true;
            } else {
                break;
            }
        }

        tag = labels[2];
    }

    /**
     * Positions 0 and 1 give the same value, 42, so the mask for those two positions differs only
     * through _xor.
     */
    private static int switcher2(int val)
    {
        switch (val) {
            case 4  : return 57;
            case 0  : return 42;
            case 3  : return 61;
            case 1  : return 42;
            case 2  : return 33;
            case 5  : return 51;
            default : return 112;
        }
    }
}
