package pl.com.galmelix.xml.node;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements3.AbstractXmlElement;
import pl.com.galmelix.xml.document.DigestMethod;
import pl.com.galmelix.xml.elements3.SuffixCipher;

public class ValueElement extends AbstractXmlElement {
    public static final String elementName;
    private static final String[] texts;

    // Decodes the encoded string table chunk by chunk
    static {
        String[] table = new String[4];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u000b';
        int offset = -1;
        decoding:
        while (true) {
            int key = 80;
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
                            mask = 27;
                            break;
                        case 1:
                            mask = 106;
                            break;
                        case 2:
                            mask = 39;
                            break;
                        case 3:
                            mask = 29;
                            break;
                        case 4:
                            mask = 103;
                            break;
                        case 5:
                            mask = 122;
                            break;
                        default:
                            mask = 108;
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
                        chunkLength = '\u0011';
                        offset = -1;
                        break;
                }
                key = 37;
                offset++;
                chunk = data.substring(offset, offset + chunkLength);
                stage = 0;
            }
        }
        texts = table;
        elementName = texts[1];
    }

    @Override public byte[] toBytes(final String indent, final String key, final String charset) {
        return toBytesWithPrefix(indent, texts[2], key, charset);
    }

    public static ValueElement parse(final Node node, final int index) throws XmlException {
        final ValueElement element = new ValueElement();
        element.setNode(node);
        final String[] strings = NodeTools.getStrings();
        element.setIndex(index);
        final NodeList children = node.getChildNodes();
        for(int i = 0; i < children.getLength(); i++) {
            final String localName = children.item(i).getLocalName();
            if(localName != null && strings != null ) {
                if(children.item(i).getLocalName().equals(texts[3])) 
                    element.setParent(DigestMethod.parse(children.item(i)));
                if(children.item(i).getLocalName().equals(texts[0]))
                    element.setKeyInfo(SuffixCipher.fromNode(children.item(i)));
            }
        }
        return element;
    }
}
