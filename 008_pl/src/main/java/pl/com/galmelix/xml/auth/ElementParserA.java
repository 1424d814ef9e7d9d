package pl.com.galmelix.xml.auth;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements.DigestValue;
import pl.com.galmelix.xml.element.Group;
import pl.com.galmelix.xml.document.CanonicalizationMethod;

public class ElementParserA
    extends AbstractNode
{
    public static final String ELEMENT_NAME;
    private static final String[] strings;
    
    public byte[] readBytes(String username, String password, String code) {
        return serializeElement(username, ElementParserA.strings[0], password, code);
    }
    
    public static ElementParserA parse(final Node node, final int index) throws Exception {
        final ElementParserA elementParserA = new ElementParserA();
        final XmlBase[] children = AbstractNode.getChildren();
        elementParserA.setNode(node);
        elementParserA.setIndex(index);
        final NamedNodeMap attributes = node.getAttributes();
        final Node item = attributes.getNamedItem(ElementParserA.strings[6]);
        try {
            // Without the shared children array the attribute node itself is used as the source
            Node source = item;
            if (children != null) {
                if (item != null) {
                    elementParserA.setName(attributes.getNamedItem(ElementParserA.strings[8]).getNodeValue());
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
                    if (localName.equals(ElementParserA.strings[2])) {
                        final Credentials fromNode = Credentials.fromNode(childNodes.item(n), index);
                        elementParserA.setHeader(fromNode);
                    }
                    else if (localName.equals(ElementParserA.strings[5])) {
                        final CanonicalizationMethod method = CanonicalizationMethod.parse(childNodes.item(n));
                        elementParserA.setBody(method);
                    }
                    else if (localName.equals(ElementParserA.strings[7])) {
                        final Group group = Group.parse(childNodes.item(n));
                        elementParserA.setFooter(group);
                    }
                    else if (localName.equals(ElementParserA.strings[4])) {
                        elementParserA.setElement(DigestValue.parse(childNodes.item(n)));
                    }
                }
            }
            if (childNodes.getLength() == 0) {
                throw new XmlException(ElementParserA.strings[1]);
            }
            return elementParserA;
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
        int chunkLength = '\u0011';
        int position = -1;
        int key = 7;
        boolean secondPart = false;
        while (true) {
            position++;
            final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 122;
                        break;
                    case 1:
                        mask = 72;
                        break;
                    case 2:
                        mask = 74;
                        break;
                    case 3:
                        mask = 10;
                        break;
                    case 4:
                        mask = 105;
                        break;
                    case 5:
                        mask = 3;
                        break;
                    default:
                        mask = 7;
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
            chunkLength = '\f';
            position = -1;
            key = 127;
        }
        strings = decoded;
        ELEMENT_NAME = ElementParserA.strings[3];
    }
}
