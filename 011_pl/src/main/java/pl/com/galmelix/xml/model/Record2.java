/*
 * Holds a bibliographic record read from one XML element: a key attribute plus title, author,
 * publisher, ISBN and language child elements. parse checks the element name, reads the attribute,
 * and copies each known child's first text node into a field through its setter. The class has no
 * serialize method. Element names, the attribute name and the exception message are looked up by
 * index in labels, which the static initializer fills at class load.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Record2 extends XmlNodeBase
{
    /**
     * label is set to labels[4] and made public for other code, but this class never reads it.
     */
    public final static String label;
    private static final String[] labels;
    /**
     * All fields start as empty strings, so a record whose element lacks a child returns "" for
     * that field rather than null.
     */
    private String title = "";
    private String author = "";
    private String publisher = "";
    private String isbn = "";
    private String language = "";
    private String key        = "";

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getAuthor()
    {
        return author;
    }

    public void setAuthor(String author)
    {
        this.author = author;
    }

    public String getPublisher()
    {
        return publisher;
    }

    public void setPublisher(String publisher)
    {
        this.publisher = publisher;
    }

    public String getIsbn()
    {
        return isbn;
    }

    public void setIsbn(String isbn)
    {
        this.isbn = isbn;
    }

    public String getLanguage()
    {
        return language;
    }

    public void setLanguage(String lang)
    {
        this.language = lang;
    }

    /**
     * The key is lowercased both when stored and when read, so keys that differ only in case
     * compare equal.
     */
    public String getKey()
    {
        return key.toLowerCase();
    }

    public void setKey(String key)
    {
        this.key = key.toLowerCase();
    }

    public static Record2 parse(Node node)
            throws Exception
    {
        // Only an element whose local name equals labels[5] is parsed. Anything else leads to the
        // XmlException with labels[7].
        if ((node.getLocalName().equals(Record2.labels[5]))) {
            Record2 record = new Record2();
            record.setNode(node);

            // key attribute
            Node key = node.getAttributes().getNamedItem(Record2.labels[6]);
            // If the attribute is missing, the key stays "".
            if (key != null) {
                record.setKey(key.getNodeValue());
            }

            NodeList nl = node.getChildNodes();
            // Children are matched by local name against labels 3, 1, 0, 2 and 8. A repeated child
            // overwrites the earlier value, and children with other names are ignored.
            for (int _idx = 0; _idx < nl.getLength(); _idx++) {
                // skip nodes without a local name, such as text
                if (nl.item(_idx).getLocalName() == null) {
                    continue;
                }
                if (nl.item(_idx).getLocalName().equals(Record2.labels[3])) {
                    // Only the first child node's value is used. For an element with text content
                    // this is the text, so text split across several nodes keeps just its first
                    // piece.
                    record.setLanguage(nl.item(_idx).getChildNodes().item(0).getNodeValue());
                } else if (nl.item(_idx).getLocalName().equals(Record2.labels[1])) {
                    record.setAuthor(nl.item(_idx).getChildNodes().item(0).getNodeValue());
                } else if (nl.item(_idx).getLocalName().equals(Record2.labels[0])) {
                    record.setIsbn(nl.item(_idx).getChildNodes().item(0).getNodeValue());
                } else if (nl.item(_idx).getLocalName().equals(Record2.labels[2])) {
                    record.setPublisher(nl.item(_idx).getChildNodes().item(0).getNodeValue());
                } else if (nl.item(_idx).getLocalName().equals(Record2.labels[8])) {
                    record.setTitle(nl.item(_idx).getChildNodes().item(0).getNodeValue());
                }
            }

            return record;
        }

        throw new XmlException(Record2.labels[7]);
    }

    /**
     * Fills the nine labels the same way as the sibling model classes do. The first pass starts
     * with a slice length of 10 and key 72, and the second with 42 and 120. The mask comes from
     * switcher.
     */
    static
    {
        labels = new String[9];
        int labelscount = 0;
        String decl = new String("");
        int declCount = decl.length();
        char sequence = 10;
        int lookup = -1;
        int _xor = 72;
        boolean secondDecl = false;

        while (true) {
            // find sequence start position
            lookup++;
            String seq = decl.substring(lookup, lookup + sequence);
            char encoded[] = seq.toCharArray();
            int index = 0;
            int limit = encoded.length;

            do {
                // For the first character of the first pass, the mask is 72 ^ switcher(0) = 72 ^
                // 55 = 127.
                encoded[index] = (char)(encoded[index] ^ (_xor ^ switcher(index % 7)));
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
                sequence = 42;
                lookup = -1;
                _xor = 120;
                secondDecl = true;
            } else {
                break;
            }
        }

        label = labels[4];
    }

    /**
     * Gives the position part of the mask for index % 7. Position 6 falls to default and gives
     * 110.
     */
    private static int switcher(int val)
    {
        switch (val) {
            case 4  : return 2;
            case 0  : return 55;
            case 3  : return 3;
            case 1  : return 63;
            case 2  : return 90;
            case 5  : return 12;
            default : return 110;
        }
    }
}
