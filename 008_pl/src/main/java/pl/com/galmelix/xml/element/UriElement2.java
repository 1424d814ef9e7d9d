/*
 * Builds a URI-bearing element from a DOM node and writes it back through XmlWriter. parse reads
 * an optional attribute as a java.net.URI, then passes matching children to Author.fromNode and
 * XmlTextElement.fromNode. serialize writes, in order: the prefixed start, the optional URI
 * attribute, a blank line, the author's bytes, the signed item group, and a final prefixed tag
 * named by elementName. A malformed URI comes out of parse as an XmlException.
 */
package pl.com.galmelix.xml.element;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model2.Author;
import pl.com.galmelix.xml.base.BaseElement;
import pl.com.galmelix.xml.model2.XmlTextElement;

public class UriElement2 extends BaseElement {

    public static final String elementName;
    private static final String[] lookupKeys;


    // Decodes the lookup keys from two encoded blocks; every chunk after the first
    // in a block is preceded by a char holding its length.
    static {
        int keyIndex;
        lookupKeys = new String[8];
        keyIndex = 0;
        String encoded = "";
        int length = encoded.length();
        // The first chunk of the first block is 3 chars long; the second block starts with a
        // 12-char chunk.
        char currentChar = (char) 3;
        int offset = -1;
        char mappingKey = (char) 16;
        boolean needsXor = true;

        while (true) {
            offset++;
            String chunk = encoded.substring(offset, offset + currentChar);
            char[] encodedArr = chunk.toCharArray();
            int keyIdx = 0;
            do {
                encodedArr[keyIdx] = (char) (encodedArr[keyIdx] ^ (mappingKey ^ (keyIdx % 7 == 0 ? (char) 43 : keyIdx % 7 == 1 ? (char) 108 : keyIdx % 7 == 2 ? (char) 49 : keyIdx % 7 == 3 ? (char) 88 : keyIdx % 7 == 4 ? (char) 9 : keyIdx % 7 == 5 ? (char) 93 : (char) 82)));
                keyIdx++;
            } while (keyIdx < encodedArr.length);
            lookupKeys[keyIndex++] = new String(encodedArr).intern();
            offset += currentChar;
            if (offset < length) {
                currentChar = encoded.charAt(offset);
                continue;
            }
            // needsXor is true only while the first block is being decoded; after the second block
            // the loop breaks.
            if (!needsXor) {
                break;
            }
            encoded = "";
            length = encoded.length();
            currentChar = (char) 12;
            offset = -1;
            mappingKey = (char) 29;
            needsXor = false;
        }
        elementName = lookupKeys[3];
    }

    @Override
    public byte[] serialize(String startPrefix, String endPrefix, String lineSuffix) {
        XmlWriter writer = new XmlWriter(endPrefix, lineSuffix);
        writer.writeIndented(startPrefix + lookupKeys[5]);

        // The attribute is written only when a URI is set, which parse does when the attribute is
        // present; otherwise it is left out.
        if (uri != null) {
            writer.writeAttribute(lookupKeys[1], uri.toASCIIString());
        }
        writer.writeBlankLine(valid);
        // author and itemGroup are used without null checks, so both must be set before serialize
        // is called. endPrefix + "" gives the same text as endPrefix.
        writer.writeRawBytes(this.author.serialize(lookupKeys[7], endPrefix + "", lineSuffix));
        writer.writeRawBytes(this.itemGroup.buildSignedElement(lookupKeys[0], endPrefix + "", lineSuffix));

        // The final tag is startPrefix followed by the same key that elementName holds, and the
        // writer's collected bytes are then returned.
        writer.writeOpenTag(startPrefix + lookupKeys[3]);

        return writer.getOutput();
    }

    public static UriElement2 parse(Node node, int index) throws XmlException {
        try {
            UriElement2 element = new UriElement2();
            element.setNode(node);
            element.setIndex(index);
            NamedNodeMap attrs = node.getAttributes();
            // When the attribute is missing, the URI stays unset and parsing goes on with no
            // error.
            Node attr = attrs.getNamedItem(lookupKeys[4]);
            if (attr != null) {
                try {
                    // A malformed value throws URISyntaxException. rethrow passes it back
                    // unchanged, and the outer catch turns it into an XmlException that keeps the
                    // message and the cause.
                    element.setUri(new URI(attrs.getNamedItem(lookupKeys[4]).getNodeValue()));
                } catch (URISyntaxException e) {
                    throw rethrow(e);
                }
            }
            // Both branches of the conditional yield node, so the children are always node's own.
            NodeList children = (attr != null ? node : node).getChildNodes();
            int childIndex = 0;
            while (childIndex < children.getLength()) {
                if (children.item(childIndex).getLocalName() != null) {
                    if (children.item(childIndex).getLocalName().equals(lookupKeys[6]))
                        element.setAuthor(Author.fromNode(children.item(childIndex)));
                    if (children.item(childIndex).getLocalName().equals(lookupKeys[2]))
                        element.setText(XmlTextElement.fromNode(children.item(childIndex)));
                }
                childIndex++;
            }

            return element;
        } catch (URISyntaxException e) {
            throw new XmlException(e.getMessage(), e);
        }
    }

    /**
     * The exception is returned rather than thrown, so the throw at the call site raises the
     * original exception.
     */
    private static URISyntaxException rethrow(URISyntaxException e) {
        return e;
    }

}
