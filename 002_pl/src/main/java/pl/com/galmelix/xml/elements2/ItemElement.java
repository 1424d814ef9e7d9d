package pl.com.galmelix.xml.elements2;

import java.net.URISyntaxException;
import javax.xml.transform.TransformerException;
import org.apache.xml.security.c14n.CanonicalizationException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element4.TrackList;
import pl.com.galmelix.xml.elements.XmlTemplate;

public class ItemElement extends XmlElement
{

    public ItemElement()
    {
        title = null;
        bodyPart = null;
        extraPart = null;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String newTitle)
    {
        title = newTitle;
    }

    public TrackList getExtraPart()
    {
        return extraPart;
    }

    public void setExtraPart(TrackList extraelement)
    {
        extraPart = extraelement;
    }

    public XmlTemplate getBodyPart()
    {
        return bodyPart;
    }

    public void setBodyPart(XmlTemplate xmlblock)
    {
        bodyPart = xmlblock;
    }

    public byte[] write(String prefix, String indent, String encoding)
    {
        boolean defaultMode = Config.isDefaultMode();
        XmlWriter xmlwriter = new XmlWriter(indent, encoding);
        xmlwriter.writeIndented((new StringBuilder()).append(prefix).append(tagNames[2]).toString());
        // title and body part are only written in the default mode
        if(defaultMode)
        {
            if(title != null)
                xmlwriter.writeAttribute(tagNames[0], title);
            xmlwriter.writeBlankLine(dirty);
            if(bodyPart != null)
                xmlwriter.writeRawBytes(bodyPart.render(prefix, (new StringBuilder()).append(indent).append("").toString(), encoding));
        }
        if(extraPart != null)
            xmlwriter.writeRawBytes(extraPart.toBytes(prefix, (new StringBuilder()).append(indent).append("").toString(), encoding));
        xmlwriter.writeOpenTag((new StringBuilder()).append(prefix).append(tagNames[5]).toString());
        return xmlwriter.getOutput();
    }

    public static ItemElement parse(Node node, int mode)
        throws XmlException, URISyntaxException, CanonicalizationException, TransformerException
    {
        ItemElement itemelement = new ItemElement();
        boolean defaultMode = Config.isDefaultMode();
        itemelement.setNode(node);
        itemelement.setIndex(mode);
        NamedNodeMap namednodemap = node.getAttributes();
        Node marker = namednodemap.getNamedItem(tagNames[3]);
        Node parent;
        if(defaultMode)
        {
            if(marker != null)
                itemelement.setTitle(namednodemap.getNamedItem(tagNames[0]).getNodeValue());
            parent = node;
        } else
        {
            parent = marker;
        }
        NodeList childNodes = parent.getChildNodes();
        for(int index = 0; index < childNodes.getLength(); index++)
        {
            String localName = childNodes.item(index).getLocalName();
            if(defaultMode && localName == null)
                continue;
            boolean matches = localName.equals(tagNames[1]);
            if(defaultMode)
            {
                if(matches)
                    itemelement.setBodyPart(XmlTemplate.parse(childNodes.item(index), mode));
                matches = childNodes.item(index).getLocalName().equals(tagNames[4]);
            }
            if(matches)
                itemelement.setExtraPart(TrackList.parse(childNodes.item(index), mode));
            // outside the default mode only the first child is examined
            if(!defaultMode)
                break;
        }
        return itemelement;
    }

    public static final String tagName;
    private String title;
    private XmlTemplate bodyPart;
    private TrackList extraPart;
    private static final String tagNames[];

    static 
    {
        String decoded[] = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0002';
        int offset = -1;
        int key = 22;
        boolean secondPart = false;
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
                    mask = 103;
                    break;
                case 1:
                    mask = 22;
                    break;
                case 2:
                    mask = 94;
                    break;
                case 3:
                    mask = 101;
                    break;
                case 4:
                    mask = 5;
                    break;
                case 5:
                    mask = 71;
                    break;
                default:
                    mask = 26;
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
            if(secondPart)
                break;
            // continue with the second packed table
            packed = "";
            packedLength = "".length();
            chunkLength = '\u001c';
            offset = -1;
            key = 93;
            secondPart = true;
        }
        tagNames = decoded;
        tagName = tagNames[5];
    }
}
