package pl.com.galmelix.xml.elements3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model.Footer;
import pl.com.galmelix.xml.signature.Transform;
import pl.com.galmelix.xml.document.Section;
import pl.com.galmelix.xml.document.Section2;

public class ElementGroup extends XmlNodeBase {
    public static final String tagName;
    public static final String altTagName;


    private Section header = null;

    public Section getHeader() {
        return this.header;
    }

    public void setHeader(Section header) {
        this.header = header;
    }
    
    private Footer body = null;

    public Footer getBody() {
        return this.body;
    }

    public void setBody(Footer body) {
        this.body = body;
    }
    
    private Section2 footer = null;
    
    public Section2 getFooter() {
        return this.footer;
    }

    public void setFooter(Section2 footer) {
        this.footer = footer;
    }    

    private Transform summary = null;

    public Transform getSummary() {
        return this.summary;
    }

    public void setSummary(Transform summary) {
        this.summary = summary;
    }

    private Node node = null;

    public Node getNode() {
        return this.node;
    }

    public void setNode(Node node) {
        this.node = node;
    }


    public static ElementGroup fromNode(Node node) throws Exception {
        

        if (node.getLocalName().equals(lookupNames[3])) {
            ElementGroup instance = new ElementGroup();

            NodeList nl = node.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) {
                Node subNode = nl.item(i);
                String localName = subNode.getLocalName();

                if ((localName != null) && localName.equals(lookupNames[4])) {
                    // The parts sit one level deeper, inside the wrapper element.
                    NodeList children = subNode.getChildNodes();
                    for (int j = 0; j < children.getLength(); j++) {
                        Node child = children.item(j);
                        String childName = child.getLocalName();

                        if (childName == null)
                            continue;

                        if (childName.equals(lookupNames[5]))
                            instance.setHeader(Section.parse(child));
                        else if (childName.equals(lookupNames[8]))
                            instance.setBody(Footer.parse(child));
                        else if (childName.equals(lookupNames[7]))
                            instance.setFooter(Section2.parse(child));
                        else if (childName.equals(lookupNames[6]))
                            instance.setSummary(Transform.parse(child));
                        else if (childName.equals(lookupNames[9]))
                            instance.setNode(child);
                    }
                }
            }

            return instance;
        } else
            throw new XmlException(lookupNames[1]);
    }

    private static final String[] lookupNames;

    // Decodes the XOR-masked element names; each segment is followed by the length of the next one.
    static {
        final String[] names = new String[10];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char segmentLength = '\t';
        int j = -1;
        int encodedKey = 58;
        boolean lastPart = false;
        while (true) {
            j++;
            String tag = encoded.substring(j, j + segmentLength);
            char[] chars = tag.toCharArray();
            int dcnt = 0;
            do {
                int mask;
                switch (dcnt % 7) {
                    case 0:
                        mask = 25;
                        break;
                    case 1:
                        mask = 37;
                        break;
                    case 2:
                        mask = 48;
                        break;
                    case 3:
                        mask = 125;
                        break;
                    case 4:
                        mask = 112;
                        break;
                    case 5:
                        mask = 74;
                        break;
                    default:
                        mask = 70;
                        break;
                }
                chars[dcnt] = (char) (chars[dcnt] ^ (encodedKey ^ mask));
                dcnt++;
            } while (dcnt < chars.length);

            names[count++] = new String(chars).intern();
            if ((j += segmentLength) < encodedLength) {
                segmentLength = encoded.charAt(j);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            segmentLength = '\u000f';
            j = -1;
            encodedKey = 13;
            lastPart = true;
        }
        lookupNames = names;
        altTagName = lookupNames[0];
        tagName = lookupNames[2];
    }
}
