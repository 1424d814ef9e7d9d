package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.signature3.AbstractSerializer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class ElementParserB extends AbstractEnvelope
{
    public static final String label;
    private static final String[] strings;

    // Decodes the class's string table in two passes over two encoded sources.
    static {
        String[] result = new String[5];
        int resultIndex = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = '\u0003';
        int pos = -1;
        int offset = 24;
        int state = -1;
        while (true) {
            pos++;
            String chunk = source.substring(pos, pos + chunkLength);
            char[] chars = chunk.toCharArray();
            int j = 0;
            // the first character is decoded before the length is checked
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 59;
                        break;
                    case 1:
                        mask = 54;
                        break;
                    case 2:
                        mask = 33;
                        break;
                    case 3:
                        mask = 124;
                        break;
                    case 4:
                        mask = 34;
                        break;
                    case 5:
                        mask = 112;
                        break;
                    default:
                        mask = 42;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (offset ^ mask));
                j++;
            } while (j < chars.length);
            String word = new String(chars).intern();
            result[resultIndex++] = word;
            if ((pos += chunkLength) < sourceLength) {
                chunkLength = source.charAt(pos);
                continue;
            }
            if (state == 0) {
                break;
            }
            source = "";
            sourceLength = "".length();
            chunkLength = '\r';
            pos = -1;
            offset = 68;
            state = 0;
        }
        strings = result;
        label = strings[1];
    }

    public byte[] toBytes(String encoding, String xml) {
        return build(strings[3], encoding, xml);
    }

    public static ElementParserB parse(Node node) throws XmlException {
        String[] parser = AbstractSerializer.getStrings();
        ElementParserB signer = new ElementParserB();
        signer.setNode(node);

        NodeList nodeList = node.getChildNodes();

        if (parser != null) {
            for(int i=0; i<nodeList.getLength(); i++) {
                Node childNode = nodeList.item(i);
                String nodeName = childNode.getLocalName();
                if (nodeName == null) {
                    continue;
                }

                // only the first recognised child is taken
                if (nodeName.equals(strings[0])) {
                    signer.setSigner(FileLocation.fromNode(childNode));
                    break;
                } else if (nodeName.equals(strings[2])) {
                    signer.setEncrypter(BinaryData.fromNode(childNode));
                    break;
                }
            }
        }

        if (nodeList.getLength() == 0) {
            throw new XmlException(strings[4]);
        } else {
            return signer;
        }
    }
}
