package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.base.BaseElement;
import pl.com.galmelix.xml.base.Content;
import pl.com.galmelix.xml.elements.Part;
import pl.com.galmelix.xml.signature3.ElementSerializer;

public class GroupNode extends BaseElement {

    public static final String NAME;
    private static final String[] strings;

    static {
        String[] decoded = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u000b';
        int position = -1;
        int key = 82;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            // each chunk is XOR-masked with the part key and a seven-step cycle
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 59;
                        break;
                    case 1:
                        mask = 95;
                        break;
                    case 2:
                        mask = 5;
                        break;
                    case 3:
                        mask = 90;
                        break;
                    case 4:
                        mask = 65;
                        break;
                    case 5:
                        mask = 64;
                        break;
                    default:
                        mask = 9;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u0011';
            position = -1;
            key = 68;
            lastPart = true;
        }
        strings = decoded;
        NAME = strings[1];
    }
    
    public static GroupNode parse(final Node node, final int n) throws XmlException {
        final GroupNode groupNode = new GroupNode();
        groupNode.setNode(node);
        groupNode.setIndex(n);
        final NodeList childNodes = node.getChildNodes();
        // a set flag stops after the first child
        final int[] flag = Part.getFlags();
        int i = 0;
        while (i < childNodes.getLength()) {
            final String localName = childNodes.item(i).getLocalName();
            if (localName != null || flag != null) {
                boolean equals = localName.equals(GroupNode.strings[3]);
                if (flag == null) {
                    if (equals) {
                        groupNode.setContent(Content.getNodeText(childNodes.item(i)));
                    }
                    equals = childNodes.item(i).getLocalName().equals(GroupNode.strings[0]);
                }
                if (equals) {
                    groupNode.setTrailer(ElementSerializer.fromNode(childNodes.item(i)));
                }
            }
            ++i;
            if (flag != null) {
                break;
            }
        }
        return groupNode;
    }
    
    @Override
    public byte[] serialize(final String prefix, final String indent, final String encoding) {
        return this.serializeWithPrefix(prefix, GroupNode.strings[2], indent, encoding);
    }
}
