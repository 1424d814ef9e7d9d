/*
 * Models an XML element holding a list of Signer objects, which are parsed from child elements and
 * written back by asking each Signer to serialize itself. parse passes each child whose local name
 * equals tagNames[0] to Signer.fromXml and appends the result. write emits a prefixed opening
 * line, each item's bytes in list order, then a closing tag. When Config.isDefaultMode() is false,
 * parse examines only the first child; when Config.isAlternateMode() is true, write stops after
 * the first item.
 */
package pl.com.galmelix.xml.elements2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Signer;

public class ListElement extends XmlElement
{

    public ListElement()
    {
        // Starting with an empty list lets parse append directly; an empty list writes only the
        // opening line and the closing tag.
        items = new ArrayList();
    }

    /**
     * The live list is returned, so a caller's changes show up in the next write.
     */
    public ArrayList getItems()
    {
        return items;
    }

    public void setItems(ArrayList arraylist)
    {
        items = arraylist;
    }

    /**
     * Children get the same prefix and encoding and an indent equal to the given one.
     */
    public byte[] write(String prefix, String indent, String encoding)
    {
        XmlWriter xmlwriter = new XmlWriter(indent, encoding);
        xmlwriter.writePrefixed((new StringBuilder()).append(prefix).append(tagNames[2]).toString(), dirty);
        boolean alternateMode = Config.isAlternateMode();
        for(int index = 0; index < items.size(); index++)
        {
            // Every item is cast to Signer, so an element of another type causes a
            // ClassCastException here.
            xmlwriter.writeRawBytes(((Signer)items.get(index)).sign(prefix, (new StringBuilder()).append(indent).append("").toString(), encoding));
            // alternate mode stops after the first item, without the closing line
            if(alternateMode)
                return xmlwriter.getOutput();
        }
        xmlwriter.writeOpenTag((new StringBuilder()).append(prefix).append(tagNames[1]).toString());
        return xmlwriter.getOutput();
    }

    /**
     * The mode argument is stored as the index; children whose names do not match are ignored.
     */
    public static ListElement parse(Node node, int mode)
        throws XmlException
    {
        ListElement listelement = new ListElement();
        boolean defaultMode = Config.isDefaultMode();
        listelement.setNode(node);
        listelement.setIndex(mode);
        NodeList childNodes = node.getChildNodes();
        for(int index = 0; index < childNodes.getLength(); index++)
        {
            String localName = childNodes.item(index).getLocalName();
            // DOM gives text and comment nodes a null local name, and only the default mode skips
            // them.
            if(defaultMode && localName == null)
                continue;
            if(localName.equals(tagNames[0]))
            {
                Signer algorithm = Signer.fromXml(childNodes.item(index));
                listelement.items.add(algorithm);
            }
            // outside the default mode only the first child is examined
            if(!defaultMode)
                break;
        }
        // With no matching child, the item list stays empty.
        return listelement;
    }

    /**
     * Assigned tagNames[1], the same name write uses for the closing tag.
     */
    public static final String tagName;
    private ArrayList items;
    private static final String tagNames[];

    /**
     * Decodes a single packed table: each chunk is prefixed by its length character, and every
     * character is XORed with key ^ mask, with mask cycling on index % 7. Example: index 0 uses 63
     * ^ 55 = 8.
     */
    static 
    {
        String decoded[] = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\t';
        int offset = -1;
        int key = 63;
        while(true)
        {
            offset++;
            char chars[] = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch(index % 7)
                {
                case 0:
                    mask = 55;
                    break;
                case 1:
                    mask = 117;
                    break;
                case 2:
                    mask = 67;
                    break;
                case 3:
                    mask = 49;
                    break;
                case 4:
                    mask = 19;
                    break;
                case 5:
                    mask = 31;
                    break;
                default:
                    mask = 38;
                    break;
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                index++;
            } while(index < chars.length);
            decoded[count++] = (new String(chars)).intern();
            offset += chunkLength;
            // The loop ends once the offset passes the end of the table, and the next length
            // character is read only while data remains.
            if(offset >= packedLength)
                break;
            chunkLength = packed.charAt(offset);
        }
        tagNames = decoded;
        tagName = tagNames[1];
    }
}
