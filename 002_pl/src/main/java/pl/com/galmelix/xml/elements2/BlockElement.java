/*
 * Models an XML element with an optional header (a ListGroup) and an optional footer (a
 * FieldGroup), and converts it between a DOM node and serialized bytes. parse walks the node's
 * children and matches each local name against entries of a static name table, handing matching
 * children to ListGroup.parse or FieldGroup.parse. write builds its output in an XmlWriter: a
 * prefixed line, then the parts' own serialized bytes, then a final tag. Both methods read
 * Config.isAlternateMode() once per call; in that mode parse examines only the first child and
 * write leaves the header out.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class BlockElement extends XmlElement
{

    /**
     * Assigned in the static initializer as tagNames[0], the same name write uses for the final
     * tag.
     */
    public static final String tagName;
    /**
     * Both parts stay null until parse or a setter fills them, and write skips a null part.
     */
    private ListGroup headerPart;
    private FieldGroup footerPart;

    public BlockElement()
    {
        headerPart = null;
        footerPart = null;
    }

    public FieldGroup getFooterPart()
    {
        return footerPart;
    }

    public void setFooterPart(FieldGroup fieldgroup)
    {
        footerPart = fieldgroup;
    }

    public ListGroup getHeaderPart()
    {
        return headerPart;
    }

    public void setHeaderPart(ListGroup listgroup)
    {
        headerPart = listgroup;
    }

    /**
     * Each call uses a fresh XmlWriter, so nothing is carried over between calls; child parts get
     * the same prefix and encoding and an indent equal to the given one.
     */
    public byte[] write(String prefix, String indent, String encoding)
    {
        XmlWriter xmlwriter = new XmlWriter(indent, encoding);
        // Read once so that the whole output follows one mode even if the setting changes during
        // the call.
        boolean alternateMode = Config.isAlternateMode();
        // The dirty flag inherited from XmlElement is passed along with the prefixed name.
        xmlwriter.writePrefixed((new StringBuilder()).append(prefix).append(tagNames[3]).toString(), dirty);
        // the header part is left out in alternate mode
        if(!alternateMode && headerPart != null)
            xmlwriter.writeRawBytes(headerPart.serialize(prefix, (new StringBuilder()).append(indent).append("").toString(), encoding));
        // Unlike the header, the footer is written in both modes.
        if(footerPart != null)
            xmlwriter.writeRawBytes(footerPart.serialize(prefix, (new StringBuilder()).append(indent).append("").toString(), encoding));
        xmlwriter.writeOpenTag((new StringBuilder()).append(prefix).append(tagNames[0]).toString());
        return xmlwriter.getOutput();
    }

    /**
     * The mode argument is stored as the element's index and also passed on to every child parser.
     */
    public static BlockElement parse(Node node, int mode)
        throws XmlException
    {
        BlockElement blockelement = new BlockElement();
        blockelement.setNode(node);
        boolean alternateMode = Config.isAlternateMode();
        blockelement.setIndex(mode);
        NodeList childNodes = node.getChildNodes();
        // A later child with the same name replaces the part set by an earlier one, so the last
        // match wins.
        for(int index = 0; index < childNodes.getLength(); index++)
        {
            String localName = childNodes.item(index).getLocalName();
            if(alternateMode)
            {
                // alternate mode only looks at the first child
                if(localName.equals(tagNames[2]))
                    blockelement.setFooterPart(FieldGroup.parse(childNodes.item(index), mode));
                break;
            }
            // DOM returns a null local name for text and comment nodes, so skipping them keeps
            // whitespace between elements from ending the scan.
            if(localName == null)
                continue;
            if(localName.equals(tagNames[2]))
                blockelement.setHeaderPart(ListGroup.parse(childNodes.item(index), mode));
            else
            if(childNodes.item(index).getLocalName().equals(tagNames[1]))
                blockelement.setFooterPart(FieldGroup.parse(childNodes.item(index), mode));
        }
        // If no child matches, both parts are still null.
        return blockelement;
    }

    private static final String tagNames[];

    /**
     * Fills tagNames from packed tables: each chunk is prefixed by its length character, and every
     * character is XORed with key ^ mask, where mask cycles with index % 7. Example: in the first
     * table, index 0 uses 116 ^ 15 = 123.
     */
    static 
    {
        String decoded[] = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\n';
        int offset = -1;
        int key = 116;
        boolean secondPart = false;
        while(true)
        {
            // The increment steps past the length character; the first chunk's length is preset,
            // so offset starts at -1.
            offset++;
            char chars[] = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch(index % 7)
                {
                case 0:
                    mask = 15;
                    break;
                case 1:
                    mask = 39;
                    break;
                case 2:
                    mask = 37;
                    break;
                case 3:
                    mask = 127;
                    break;
                case 4:
                    mask = 115;
                    break;
                case 5:
                    mask = 50;
                    break;
                default:
                    mask = 102;
                    break;
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                index++;
            } while(index < chars.length);
            decoded[count++] = (new String(chars)).intern();
            offset += chunkLength;
            if(offset < packedLength)
            {
                chunkLength = packed.charAt(offset);
                continue;
            }
            // The second table uses a different key and starting length, and the loop ends once
            // both tables are used up.
            if(secondPart)
                break;
            // continue with the second packed table
            packed = "";
            packedLength = "".length();
            chunkLength = '\f';
            offset = -1;
            key = 100;
            secondPart = true;
        }
        // count runs across both tables into the four slots.
        tagNames = decoded;
        tagName = tagNames[0];
    }

}
