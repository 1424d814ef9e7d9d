/*
 * Maps an XML element that carries a single value attribute to and from a Java object. parse
 * copies that attribute from a DOM node into value, and serialize writes it back through an
 * XmlWriter. Both methods find their names and messages by index in labels, which the static
 * initializer fills once when the class loads.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Attribute2 extends XmlNodeBase
{
    private static final String[] labels;
    public static final String tag;
    private String value;

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public static Attribute2 parse(Node node)
            throws Exception
    {
        // Any node with a local name is accepted, whatever that name is. Nodes without one, such
        // as text or nodes built without namespace support, go on to the exception.
        if (node.getLocalName() != null) {
            Attribute2 attr2 = new Attribute2();

            // value attribute
            Node key = node.getAttributes().getNamedItem(Attribute2.labels[1]);
            // When the attribute is absent, value stays null and serialize later leaves the
            // attribute out.
            if (key != null) {
                attr2.setValue(key.getNodeValue());
            }

            return attr2;
        }
        throw new XmlException(Attribute2.labels[4]);
    }

    public byte[] serialize(String ns, String url)
    {
        XmlWriter builder = new XmlWriter(ns, url);

        // The writer gets the labels[3] text first, then the attribute if there is one, then the
        // inherited valid flag, and last writeOpenTag with tag.
        builder.writeIndented(Attribute2.labels[3]);
        if (value != null) {
            builder.writeAttribute(Attribute2.labels[0], value);
        }
        builder.writeBlankLine(valid);
        builder.writeOpenTag(Attribute2.tag);

        return builder.getOutput();
    }

    /**
     * Builds labels by cutting slices from decl and XOR-unmasking each character. The first slice
     * length comes from sequence, and each later length comes from the character just after the
     * previous slice. A second pass then starts again with its own string, length and key.
     */
    static
    {
        labels = new String[5];
        int labelscount = 0;
        String decl = new String("");
        int declCount = decl.length();
        char sequence = 3;
        int lookup = -1;
        int _xor = 62;
        boolean secondDecl = false;

        while (true) {
            // find sequence start position
            lookup++;
            String seq = decl.substring(lookup, lookup + sequence);
            char encoded[] = seq.toCharArray();
            int index = 0;
            int limit = encoded.length;

            do {
                // The mask repeats every seven characters. For the first character of the first
                // pass it is 62 ^ switcher3(0) = 62 ^ 75 = 117.
                encoded[index] = (char)(encoded[index] ^ (_xor ^ switcher3(index % 7)));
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
                sequence = 9;
                lookup = -1;
                _xor = 12;
                secondDecl = true;
            } else {
                break;
            }
        }

        tag = labels[2];
    }

    /**
     * Gives the position part of the mask for index % 7. Only position 6 reaches default.
     */
    private static int switcher3(int val)
    {
        switch (val) {
            case 4  : return 2;
            case 0  : return 75;
            case 3  : return 120;
            case 1  : return 6;
            case 2  : return 37;
            case 5  : return 80;
            default : return 9;
        }
    }
}
