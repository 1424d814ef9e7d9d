/*
 * Models an XML element that carries one ValueElement child plus location and reference data, and
 * converts it between a DOM node and serialized bytes. The static block fills the labels used as
 * element names and messages, and both parse and toBytes match or write children by those labels.
 * Both methods read the shared static Message.getStrings(): when it is null, parse reads no
 * children and toBytes writes no prefix and uses fallbackEncoder. toBytes may also set Message
 * strings to a new two-slot array, which changes how every later call on any of these elements
 * behaves.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.crypto.BaseCodec;
import pl.com.galmelix.xml.crypto.FileLocation;
import pl.com.galmelix.xml.document.Property;

public class Envelope extends BaseCodec {

    /**
     * Set to labels[1] at class load, the same label toBytes writes last and the name this element
     * is serialized under.
     */
    public static final String elementName;
    /**
     * Stays null until setChild or a matching child in parse assigns it; toBytes calls
     * child.encrypt unconditionally, so it must be set first.
     */
    private ValueElement child = null;
    /**
     * Six strings built by the static block: indices 0, 2 and 5 are the child names parse matches,
     * 1 is the element name, 3 the exception message and 4 the prefix toBytes writes.
     */
    private static final String labels[];

    // Decodes the label strings used by this element.
    static {
        // One slot per string produced by the two passes below; wordCount is the next free slot.
        String words[] = new String[6];
        int wordCount = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // The first piece's length is given here (tab is 9) and key is the XOR key for the first
        // pass; later lengths are read from the string itself.
        char partLength = '\t';
        int position = -1;
        int key = 70;
        boolean lastPart = false;
        while (true)
        {
            // position sits on a length character, or at -1 before the first piece, so the
            // increment moves to the piece's first character.
            position++;
            char chars[] = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                // The mask cycles through seven values by index % 7 and is combined with the pass
                // key, so the same character code yields different output at different offsets.
                switch (index % 7)
                {
                case 0:
                    mask = 3;
                    break;

                case 1:
                    mask = 123;
                    break;

                case 2:
                    mask = 40;
                    break;

                case 3:
                    mask = 15;
                    break;

                case 4:
                    mask = 2;
                    break;

                case 5:
                    mask = 124;
                    break;

                default:
                    mask = 115;
                    break;
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            words[wordCount++] = (new String(chars)).intern();
            // After skipping the piece, a character still left is the length of the next piece;
            // otherwise this pass is finished.
            if ((position += partLength) < encodedLength)
            {
                partLength = encoded.charAt(position);
                continue;
            }
            if (lastPart)
            {
                break;
            }
            // The second pass restarts on a new string with first length 17 and key 109; lastPart
            // makes the loop break when that string runs out.
            encoded = "";
            encodedLength = encoded.length();
            partLength = '\u0011';
            position = -1;
            key = 109;
            lastPart = true;
        }
        labels = words;
        elementName = labels[1];
    }

    public Envelope()
    {
    }

    public ValueElement getChild()
    {
        return child;
    }

    public void setChild(ValueElement valueElement)
    {
        child = valueElement;
    }

    /**
     * Each nested part gets a string equal to indent, so children are written at the same indent
     * as this element.
     */
    public byte[] toBytes(String indent, String separator)
    {
        XmlWriter xmlWriter = new XmlWriter(indent, separator);
        String flags[] = Message.getStrings();
        // With flags set, the prefix is written from `valid` and encoder is preferred, falling
        // back to fallbackEncoder only when encoder is null.
        if (flags != null)
        {
            xmlWriter.writePrefixed(labels[4], valid);
            if (encoder != null)
            {
                xmlWriter.writeRawBytes(encoder.encrypt((new StringBuilder()).append(indent).append("").toString(), separator));
            }
            else
            {
                xmlWriter.writeRawBytes(fallbackEncoder.encrypt((new StringBuilder()).append(indent).append("").toString(), separator));
            }
        }
        else
        {
            xmlWriter.writeRawBytes(fallbackEncoder.encrypt((new StringBuilder()).append(indent).append("").toString(), separator));
        }
        // The child's bytes always come after the encoder output and before the element name.
        xmlWriter.writeRawBytes(child.encrypt((new StringBuilder()).append(indent).append("").toString(), separator));
        xmlWriter.writeOpenTag(labels[1]);
        byte bytes[] = xmlWriter.getOutput();
        // Seeds the shared Message strings when no table exists, so the next call sees non-null
        // flags.
        if (XmlNodeBase.getTable() == null)
        {
            Message.setStrings(new String[2]);
        }
        return bytes;
    }

    /**
     * Children with no local name, such as text or comment nodes, are skipped, and a later child
     * with the same name replaces an earlier one. The empty check runs after the loop and counts
     * every child node, so a node with only whitespace text is accepted.
     */
    public static Envelope parse(Node node)
        throws XmlException
    {
        Envelope envelope = new Envelope();
        envelope.setNode(node);
        String flags[] = Message.getStrings();
        NodeList nodeList = node.getChildNodes();
        if (flags != null)
        {
            for (int i = 0; i < nodeList.getLength(); i++)
            {
                String localName = nodeList.item(i).getLocalName();
                if (localName == null)
                {
                    continue;
                }
                if (localName.equals(labels[5]))
                {
                    envelope.setLocation(FileLocation.parseLocation(nodeList.item(i)));
                }
                else if (nodeList.item(i).getLocalName().equals(labels[2]))
                {
                    envelope.setReference(Property.read(nodeList.item(i)));
                }
                else if (nodeList.item(i).getLocalName().equals(labels[0]))
                {
                    envelope.setChild(ValueElement.fromNode(nodeList.item(i)));
                }
            }
        }
        if (nodeList.getLength() == 0)
        {
            throw new XmlException(labels[3]);
        }
        else
        {
            return envelope;
        }
    }
}
