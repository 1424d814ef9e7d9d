package pl.com.galmelix.xml.element;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.DigestMethod;
import pl.com.galmelix.xml.engine.SimpleXmlEngine;

public class Link extends AbstractXmlNode
{
    private String label;
    private URI address;
    private String description;
    private DigestMethod image;
    private SimpleXmlEngine meta;
    public static final String tag;
    private static final String[] stringTable;
    
    public Link() {
        this.label = null;
        this.address = null;
        this.description = null;
        this.image = null;
        this.meta = null;
    }
    
    public String getLabel() {
        return this.label;
    }
    
    public void setLabel(final String label) {
        this.label = label;
    }
    
    public URI getAddress() {
        return this.address;
    }
    
    public void setAddress(final URI address) {
        this.address = address;
    }
    
    public String getDescription() {
        return this.description;
    }
    
    public void setDescription(final String description) {
        this.description = description;
    }
    
    public DigestMethod getImage() {
        return this.image;
    }
    
    public void setImage(final DigestMethod image) {
        this.image = image;
    }
    
    public SimpleXmlEngine getMeta() {
        return this.meta;
    }
    
    public void setMeta(final SimpleXmlEngine meta) {
        this.meta = meta;
    }
    
    public static Link parse(final Node node) throws XmlException {
        final Link link = new Link();
        link.setNode(node);
        final String[] stringTable = Catalog.getStringTable();
        final NamedNodeMap attributes = node.getAttributes();
        Node node2 = attributes.getNamedItem(Link.stringTable[0]);
        // attributes are only read while no string table is installed
        if (stringTable == null) {
            if (node2 != null) {
                link.setDescription(attributes.getNamedItem(Link.stringTable[6]).getNodeValue());
            }
            node2 = attributes.getNamedItem(Link.stringTable[9]);
            if (node2 != null) {
                try {
                    String nodeValue = attributes.getNamedItem(Link.stringTable[8]).getNodeValue();
                    if (nodeValue.contains(Link.stringTable[2])) {
                        nodeValue = nodeValue.replace(Link.stringTable[10], "");
                    }
                    link.setAddress(new URI(nodeValue));
                }
                catch (URISyntaxException ex) {
                    try {
                        link.setAddress(new URI(null, null, attributes.getNamedItem(Link.stringTable[8]).getNodeValue(), null));
                    }
                    catch (Exception ex2) {
                        throw new XmlException(ex2.getMessage(), ex2);
                    }
                }
            }
            node2 = attributes.getNamedItem(Link.stringTable[3]);
            if (node2 != null) {
                link.setLabel(attributes.getNamedItem(Link.stringTable[5]).getNodeValue());
            }
            node2 = node;
        }
        final NodeList childNodes = node2.getChildNodes();
        int i = 0;
        while (i < childNodes.getLength()) {
            if (stringTable != null) {
                break;
            }
            final String localName = childNodes.item(i).getLocalName();
            if (localName != null) {
                if (localName.equals(Link.stringTable[7])) {
                    final DigestMethod parse = DigestMethod.parse(childNodes.item(i));
                    link.setImage(parse);
                }
                else if (childNodes.item(i).getLocalName().equals(Link.stringTable[4])) {
                    link.setMeta(SimpleXmlEngine.fromNode(childNodes.item(i)));
                }
            }
            ++i;
        }
        if (childNodes.getLength() == 0) {
            throw new XmlException(Link.stringTable[1]);
        }
        if (AbstractXmlNode.getBaseUri() == null) {
            Catalog.setStringTable(new String[5]);
        }
        return link;
    }
    
    // decodes the two packed string segments
    static {
        final String[] decoded = new String[12];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\b';
        int seed = 64;
        boolean lastSegment = false;
        int position = -1;
        while (true) {
            ++position;
            final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int step;
                switch (index % 7) {
                    case 0:
                        step = 26;
                        break;
                    case 1:
                        step = 80;
                        break;
                    case 2:
                        step = 35;
                        break;
                    case 3:
                        step = 71;
                        break;
                    case 4:
                        step = 120;
                        break;
                    case 5:
                        step = 14;
                        break;
                    default:
                        step = 115;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ step));
                ++index;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastSegment) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0005';
            position = -1;
            seed = 3;
            lastSegment = true;
        }
        stringTable = decoded;
        tag = Link.stringTable[11];
    }
}
