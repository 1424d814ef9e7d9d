package pl.com.galmelix.xml.node;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements3.AbstractXmlElement;
import pl.com.galmelix.xml.document.DigestMethod;
import pl.com.galmelix.xml.elements3.SuffixCipher;

public class LinkElement extends AbstractXmlElement {
    public static final String elementName;
    private static final String[] texts;

    // Decodes the encoded string table chunk by chunk
    static {
        String[] table = new String[6];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\f';
        int offset = -1;
        decoding:
        while (true) {
            int key = 97;
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int position = 0;
                do {
                    int mask;
                    switch (position % 7) {
                        case 0:
                            mask = 6;
                            break;
                        case 1:
                            mask = 1;
                            break;
                        case 2:
                            mask = 88;
                            break;
                        case 3:
                            mask = 75;
                            break;
                        case 4:
                            mask = 104;
                            break;
                        case 5:
                            mask = 24;
                            break;
                        default:
                            mask = 78;
                            break;
                    }
                    chars[position] = (char) (chars[position] ^ (key ^ mask));
                    position++;
                } while (position < chars.length);
                String decoded = new String(chars).intern();
                switch (stage) {
                    case 0:
                        table[count++] = decoded;
                        if ((offset += chunkLength) < dataLength) {
                            chunkLength = data.charAt(offset);
                            break;
                        }
                        break decoding;
                    default:
                        table[count++] = decoded;
                        if ((offset += chunkLength) < dataLength) {
                            chunkLength = data.charAt(offset);
                            continue decoding;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\u0003';
                        offset = -1;
                        break;
                }
                key = 91;
                offset++;
                chunk = data.substring(offset, offset + chunkLength);
                stage = 0;
            }
        }
        texts = table;
        elementName = texts[3];
    }

    @Override public byte[] toBytes(final String indent, final String key, final String charset) {
        return toBytesWithPrefix(indent, texts[2], key, charset);
    }

    public static LinkElement parse(final Node node, final int index) throws XmlException, DOMException, URISyntaxException {
        final LinkElement element = new LinkElement();
        element.setNode(node);
        final String[] strings = NodeTools.getStrings();
        element.setIndex(index);
        final NamedNodeMap attributes = node.getAttributes();
        Node forAttributes = node;
            if(attributes.getNamedItem(texts[1]) != null && strings != null)
                element.setUri(new URI(attributes.getNamedItem(texts[4]).getNodeValue()));
        final NodeList children = forAttributes.getChildNodes();
        for(int i = 0; i < children.getLength(); i++) {
            final String localName = children.item(i).getLocalName();
            if(localName != null && strings != null ) {
                if(children.item(i).getLocalName().equals(texts[0])) 
                    element.setParent(DigestMethod.parse(children.item(i)));
                if(children.item(i).getLocalName().equals(texts[5]))
                    element.setKeyInfo(SuffixCipher.fromNode(children.item(i)));
            }
        }
        return element;
    }
}
