package pl.com.galmelix.xml.model.parser;

import java.net.URISyntaxException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element2.ElementBase;
import pl.com.galmelix.xml.elements.GroupElement;
import pl.com.galmelix.xml.elements.ImageElement;
import pl.com.galmelix.xml.elements.ItemElement;
import pl.com.galmelix.xml.elements.LinkElement;
import pl.com.galmelix.xml.elements.TextElement2;
import pl.com.galmelix.xml.elements.ValueElement;

public class NodeParser extends ElementBase {

    public byte[] fetchBytes(String user, String serial) {
        return toBytes(strings[3], user, serial);
    }

    public static final String elementName;
    private static final String[] strings;
    // Decodes the string table, stored as two blocks of length-prefixed chunks
    static {
        String[] decoded = new String[10];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u000b';
        int offset = -1;
        int xorKey = 99;
        boolean lastBlock = false;
        while (true) {
            char[] chars = data.substring(++offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 72;
                        break;
                    case 1:
                        mask = 75;
                        break;
                    case 2:
                        mask = 66;
                        break;
                    case 3:
                        mask = 29;
                        break;
                    case 4:
                        mask = 76;
                        break;
                    case 5:
                        mask = 6;
                        break;
                    default:
                        mask = 51;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (xorKey ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (lastBlock)
                break;
            data = "";
            dataLength = data.length();
            chunkLength = '\u0012';
            offset = -1;
            xorKey = 62;
            lastBlock = true;
        }
        strings = decoded;
        elementName = strings[4];
    }

    public static NodeParser parse(Node root) throws XmlException, URISyntaxException {
        NodeParser parser = new NodeParser();
        XmlElement elements[] = ParserContext.getRegistry();
        parser.setNode(root);
        NodeList children = root.getChildNodes();
        for (int index = 0; index < children.getLength(); index++)
        {
            // Without a registry no child element is read
            if (elements == null)
                break;
            String name = children.item(index).getLocalName();
            if (name == null)
                continue;
            if (name.equals(strings[5]))
                parser.add(TextElement2.fromNode(children.item(index)));
            else if (name.equals(strings[0]))
                parser.add(ValueElement.fromNode(children.item(index)));
            else if (name.equals(strings[2]))
                parser.add(ImageElement.fromNode(children.item(index), -1));
            else if (name.equals(strings[6]))
                parser.add(LinkElement.fromNode(children.item(index), -1));
            else if (name.equals(strings[8]))
                parser.add(ItemElement.parse(children.item(index)));
            else if (name.equals(strings[9]))
                parser.add(GroupElement.parse(children.item(index)));
            else if (name.equals(strings[7]))
                parser.add(ChildNodeParser.parse(children.item(index)));
        }
        if (children.getLength() == 0)
            throw new XmlException(strings[1]);
        return parser;
    }
}
