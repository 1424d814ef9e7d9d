/*
 * Models an XML element holding a value string together with text kept in the inherited header
 * field, and converts it between a DOM node and bytes. encrypt writes the element name, a value
 * attribute, the dirty marker and, only when shared Message strings are set, the header text and a
 * closing label. parse reads the value from an attribute and the header from the first child's
 * node value, reading both only when Message strings are set. Labels come from the static block at
 * the end of the class.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.crypto.CryptoBase;

public class NamedValue extends CryptoBase {
    private String value;
    private static final String labels[];

    public String getValue()
    {
        return value;
    }

    public void setValue(String s)
    {
        value = s;
    }

    /**
     * value is cleared and then assigned, so the net effect is value = value and header = name.
     */
    public NamedValue(String name, String value)
    {
        this.value = null;
        this.header = name;
        this.value = value;
    }

    public NamedValue()
    {
        value = null;
    }

    @Override
    public byte[] encrypt(String indent, String separator)
    {
        XmlWriter xmlWriter = new XmlWriter(indent, separator);
        xmlWriter.writeIndented(labels[0]);
        String flags[] = Message.getStrings();
        // The attribute is written under labels[2], while parse reads it from labels[1].
        xmlWriter.writeAttribute(labels[2], value);
        xmlWriter.writeBlankLine(dirty);
        // Without flags the output stops after the blank line, omitting header text and the
        // closing label.
        if (flags != null)
        {
            if (header != null)
            {
                xmlWriter.writeRaw(header);
            }
            xmlWriter.writeOpenTag(labels[4]);
        }
        return xmlWriter.getOutput();
    }

    public static NamedValue parse(Node node)
        throws XmlException
    {
        String flags[] = Message.getStrings();
        NamedValue namedValue = new NamedValue();
        namedValue.setNode(node);
        NamedNodeMap attributes = node.getAttributes();
        // Looked up before the flags check; with flags set it is used only to fill value, and
        // source then becomes the element itself.
        Node source = attributes.getNamedItem(labels[1]);
        if (flags != null)
        {
            if (source != null)
            {
                namedValue.setValue(attributes.getNamedItem(labels[1]).getNodeValue());
            }
            source = node;
        }
        // With flags null, source is still the attribute node found above, and its children are
        // what the emptiness check below counts.
        NodeList nodeList = source.getChildNodes();
        Node firstChild = nodeList.item(0);
        // The header takes the first child's node value through DomSerializer.identity; with no
        // child or no flags it becomes the empty string.
        if (flags != null && firstChild != null)
        {
            namedValue.setHeader(DomSerializer.identity(firstChild.getNodeValue()));
        }
        else
        {
            namedValue.setHeader("");
        }
        // The check counts all child nodes of source, so an element whose only child is text still
        // passes.
        if (nodeList.getLength() == 0)
        {
            throw new XmlException(labels[3]);
        }
        else
        {
            return namedValue;
        }
    }

    // Decodes the label strings used by this element.
    static 
    {
        // Five strings come from two passes: the first starts with a piece of length 12 and key 8,
        // the second with length 41 and key 125.
        String words[] = new String[5];
        int wordCount = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char partLength = '\f';
        int position = -1;
        int key = 8;
        boolean lastPart = false;
        while (true)
        {
            position++;
            char chars[] = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch (index % 7)
                {
                case 0:
                    mask = 91;
                    break;

                case 1:
                    mask = 10;
                    break;

                case 2:
                    mask = 35;
                    break;

                case 3:
                    mask = 75;
                    break;

                case 4:
                    mask = 24;
                    break;

                case 5:
                    mask = 86;
                    break;

                default:
                    mask = 114;
                    break;
                }
                // Each character is XORed with key ^ mask, where the mask cycles through seven
                // values by position modulo 7.
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            words[wordCount++] = (new String(chars)).intern();
            // A character left after the piece gives the next piece's length; lastPart ends the
            // loop once the second string is used up.
            if ((position += partLength) < encodedLength)
            {
                partLength = encoded.charAt(position);
                continue;
            }
            if (lastPart)
            {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            partLength = ')';
            position = -1;
            key = 125;
            lastPart = true;
        }
        labels = words;
    }
}
