package pl.com.galmelix.xml.node;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements3.AbstractXmlElement;
import pl.com.galmelix.xml.document.DigestMethod;
import pl.com.galmelix.xml.elements3.SuffixCipher;

public class ReferenceElement extends AbstractXmlElement {
    public static final String elementName;
    private static final String[] texts;

    // Decodes the encoded string table chunk by chunk
    static {
        String[] table = new String[8];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u000b';
        int offset = -1;
        decoding:
        while (true) {
            int key = 6;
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
                            mask = 62;
                            break;
                        case 1:
                            mask = 103;
                            break;
                        case 2:
                            mask = 60;
                            break;
                        case 3:
                            mask = 57;
                            break;
                        case 4:
                            mask = 120;
                            break;
                        case 5:
                            mask = 21;
                            break;
                        default:
                            mask = 46;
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
                key = 53;
                offset++;
                chunk = data.substring(offset, offset + chunkLength);
                stage = 0;
            }
        }
        texts = table;
        elementName = texts[5];
    }

    @Override public byte[] toBytes(final String indent, final String key, final String charset) {
        final String[] strings = NodeTools.getStrings();
        final XmlWriter writer = new XmlWriter(key, charset);
        writer.writeIndented(indent + texts[7]);
        if(strings == null)
            return writer.getOutput();
        if(uri != null)
            writer.writeAttribute(texts[3], uri.toASCIIString());
        writer.writeBlankLine(valid);
        writer.writeRawBytes(parent.render(texts[6], key + "", charset));
        writer.writeRawBytes(keyInfo.encodeWith(texts[4], key + "", charset));
        writer.writeOpenTag(indent + texts[5]);
        return writer.getOutput();
    }

    public static ReferenceElement parse(final Node node, final int index) throws XmlException {
        final String[] strings = NodeTools.getStrings();
        try {
            final ReferenceElement element = new ReferenceElement();
            element.setNode(node);
            element.setIndex(index);
            final NamedNodeMap attributes = node.getAttributes();
            Node forAttributes = node;
            if(attributes.getNamedItem(texts[2]) != null && strings != null)
                element.setUri(new URI(attributes.getNamedItem(texts[2]).getNodeValue()));
            final NodeList children = forAttributes.getChildNodes();
            for(int i = 0; i < children.getLength(); i++) {
                final String localName = children.item(i).getLocalName();
                if(localName != null && strings != null ) {
                    if(children.item(i).getLocalName().equals(texts[1])) 
                        element.setParent(DigestMethod.parse(children.item(i)));
                    if(children.item(i).getLocalName().equals(texts[0]))
                        element.setKeyInfo(SuffixCipher.fromNode(children.item(i)));
                }
            }
            return element;
        } catch (URISyntaxException exception) {
            throw new XmlException(exception.getMessage(), exception);
        }
    }
}
