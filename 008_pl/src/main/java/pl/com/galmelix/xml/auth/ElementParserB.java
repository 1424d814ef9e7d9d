package pl.com.galmelix.xml.auth;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements.DigestValue;
import pl.com.galmelix.xml.element.Group;
import pl.com.galmelix.xml.document.CanonicalizationMethod;

public class ElementParserB
    extends AbstractNode
{
    public static final String ELEMENT_NAME;
    private static final String[] strings;
    
    public byte[] readBytes(String username, String password, String code) {
        return serializeElement(username, ElementParserB.strings[0], password, code);
    }
    
    public static ElementParserB parse(final Node node, final int index) throws Exception {
        final ElementParserB elementParserB = new ElementParserB();
        elementParserB.setNode(node);
        elementParserB.setIndex(index);
        final XmlBase[] children = AbstractNode.getChildren();
        final NamedNodeMap attributes = node.getAttributes();
        final Node item = attributes.getNamedItem(ElementParserB.strings[7]);
        try {
            // Without the shared children array the attribute node itself is used as the source
            Node source = item;
            if (children != null) {
                if (item != null) {
                    elementParserB.setName(attributes.getNamedItem(ElementParserB.strings[5]).getNodeValue());
                }
                source = node;
            }
            final NodeList childNodes = source.getChildNodes();
            if (children != null) {
                for (int n = 0; n < childNodes.getLength(); n++) {
                    final String localName = childNodes.item(n).getLocalName();
                    if (localName == null) {
                        continue;
                    }
                    if (localName.equals(ElementParserB.strings[2])) {
                        final Credentials fromNode = Credentials.fromNode(childNodes.item(n), index);
                        elementParserB.setHeader(fromNode);
                    }
                    else if (localName.equals(ElementParserB.strings[4])) {
                        final CanonicalizationMethod method = CanonicalizationMethod.parse(childNodes.item(n));
                        elementParserB.setBody(method);
                    }
                    else if (localName.equals(ElementParserB.strings[6])) {
                        final Group group = Group.parse(childNodes.item(n));
                        elementParserB.setFooter(group);
                    }
                    else if (localName.equals(ElementParserB.strings[8])) {
                        elementParserB.setElement(DigestValue.parse(childNodes.item(n)));
                    }
                }
            }
            if (childNodes.getLength() == 0) {
                throw new XmlException(ElementParserB.strings[3]);
            }
            return elementParserB;
        }
        catch (XmlException ex) {
            throw rethrow(ex);
        }
    }
    
    private static XmlException rethrow(final XmlException ex) {
        return ex;
    }
    
    static {
        final String[] decoded = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = '\u0013';
        int position = -1;
        int key = 14;
        boolean secondPart = false;
        while (true) {
            position++;
            final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 23;
                        break;
                    case 1:
                        mask = 4;
                        break;
                    case 2:
                        mask = 127;
                        break;
                    case 3:
                        mask = 67;
                        break;
                    case 4:
                        mask = 37;
                        break;
                    case 5:
                        mask = 116;
                        break;
                    default:
                        mask = 123;
                        break;
                }
                chars[n] = (char)(chars[n] ^ (key ^ mask));
                n++;
            } while (n < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0002';
            position = -1;
            key = 94;
        }
        strings = decoded;
        ELEMENT_NAME = ElementParserB.strings[1];
    }
}
