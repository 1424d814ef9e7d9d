package pl.com.galmelix.xml.element;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.Author;
import pl.com.galmelix.xml.base.BaseElement;
import pl.com.galmelix.xml.model2.XmlTextElement;

public class AttributeElement extends BaseElement {

    public static final String elementName;
    private static final String[] lookupKeys;


    // Decodes the lookup keys from two encoded blocks; every chunk after the first
    // in a block is preceded by a char holding its length.
    static {
        int keyIndex;
        lookupKeys = new String[6];
        keyIndex = 0;
        String encoded = "";
        int length = encoded.length();
        char currentChar = '\n';
        int offset = -1;
        char mappingKey = (char) 89;
        boolean secondPart = false;
        while (true) {
            offset++;
            String chunk = encoded.substring(offset, offset + currentChar);
            char[] encodedArr = chunk.toCharArray();
            int keyIdx = 0;
            do {
                encodedArr[keyIdx] = (char) (encodedArr[keyIdx] ^ (mappingKey ^ (keyIdx % 7 == 0 ? (char) 19 : keyIdx % 7 == 1 ? '\u007A' : keyIdx % 7 == 2 ? (char) 47 : keyIdx % 7 == 3 ? (char) 38 : keyIdx % 7 == 4 ? (char) 23 : keyIdx % 7 == 5 ? (char) 27 : (char) 7)));
                keyIdx++;
            } while (keyIdx < encodedArr.length);
            lookupKeys[keyIndex++] = new String(encodedArr).intern();
            offset += currentChar;
            if (offset < length) {
                currentChar = encoded.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            length = encoded.length();
            currentChar = '\u0003';
            offset = -1;
            mappingKey = (char) 13;
            secondPart = true;
        }
        elementName = lookupKeys[5];
    }

    @Override
    public byte[] serialize(String startPrefix, String endPrefix, String lineSuffix) {
        return buildElement(startPrefix, lookupKeys[0], endPrefix, lineSuffix);
    }

    public static AttributeElement parse(Node node, int index) throws XmlException, DOMException, URISyntaxException {
        AttributeElement element = new AttributeElement();
        element.setNode(node);
        element.setIndex(index);
        NamedNodeMap attrs = node.getAttributes();
        Node attr = attrs.getNamedItem(lookupKeys[4]);
        if (attr != null) {
            element.setUri(new URI(attrs.getNamedItem(lookupKeys[2]).getNodeValue()));
        }
        NodeList children = (attr != null ? node : node).getChildNodes();
        int childIndex = 0;
        while (childIndex < children.getLength()) {
            try {
                if (children.item(childIndex).getLocalName() != null) {
                    if (children.item(childIndex).getLocalName().equals(lookupKeys[1])) {
                        element.setAuthor(Author.fromNode(children.item(childIndex)));
                    }
                    if (children.item(childIndex).getLocalName().equals(lookupKeys[3])) {
                        element.setText(XmlTextElement.fromNode(children.item(childIndex)));
                    }
                }
            } catch (XmlException e) {
                throw rethrow(e);
            }
            childIndex++;
        }

        return element;
    }

    private static XmlException rethrow(XmlException e) {
        return e;
    }

}
