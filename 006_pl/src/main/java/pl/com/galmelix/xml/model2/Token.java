package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Token extends XmlNodeBase
{
    public static final String tag5;
    private String value;
    private static final String[] strings;
    
    public String getValue() {
        return this.value;
    }
    
    public void setValue(final String value) {
        this.value = value;
    }
    
    public static Token fromNode(final Node node) throws Exception {
        try {
            final XmlNodeBase[] nodes = XmlNodeBase.getRegistry();
            if (node.getLocalName() == null) {
                throw new XmlException(Token.strings[3]);
            }
            final Token token = new Token();
            final Node namedItem = node.getAttributes().getNamedItem(Token.strings[2]);
            Node node2 = namedItem;
            if (nodes != null) {
                if (namedItem == null) {
                    return token;
                }
                node2 = namedItem;
            }
            token.setValue(node2.getNodeValue());
            return token;
        }
        catch (Exception ex) {
            throw wrap(ex);
        }
    }
    
    public byte[] encode(final String prefix, final String encoding) {
        final XmlNodeBase[] nodes = XmlNodeBase.getRegistry();
        final XmlWriter xmlWriter = new XmlWriter(prefix, encoding);
        xmlWriter.writeIndented(Token.strings[4]);
        if (nodes != null) {
            if (this.value != null) {
                xmlWriter.writeAttribute(Token.strings[0], this.value);
            }
            xmlWriter.writeBlankLine(valid);
            xmlWriter.writeOpenTag(Token.strings[1]);
        }
        return xmlWriter.getOutput();
    }
    
    private static Exception wrap(final Exception ex) {
        return ex;
    }
    
    static {
        // Decodes the class's string table
        final String[] decoded = new String[5];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        int segmentLength = '\u0003';
        int position = -1;
        int key = 16;
        boolean lastPass = false;
        while (true) {
            position++;
            final char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 122;
                        break;
                    }
                    case 1: {
                        mask = 5;
                        break;
                    }
                    case 2: {
                        mask = 62;
                        break;
                    }
                    case 3: {
                        mask = 19;
                        break;
                    }
                    case 4: {
                        mask = 85;
                        break;
                    }
                    case 5: {
                        mask = 3;
                        break;
                    }
                    default: {
                        mask = 102;
                        break;
                    }
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) < encodedLength) {
                segmentLength = encoded.charAt(position);
                continue;
            }
            if (lastPass) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            segmentLength = '\u001c';
            position = -1;
            key = 60;
            lastPass = true;
        }
        strings = decoded;
        tag5 = Token.strings[1];
    }
}
