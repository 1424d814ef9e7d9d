package pl.com.galmelix.xml.element4;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class Title extends NodeBase {
    public static final String TAG;
    private String text = null;
    private Detail detail = null;

    private static final String[] strings;

    // decodes the packed string table: two blocks, each with its own key
    static {
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char segmentLength = '\u0017';
        int position = -1;
        int key = 96;
        boolean lastBlock = false;

        while(true) {
            ++position;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;

            do {
                int mask;
                switch(index % 7) {
                case 0:
                    mask = 3;
                    break;
                case 1:
                    mask = 95;
                    break;
                case 2:
                    mask = 57;
                    break;
                case 3:
                    mask = 61;
                    break;
                case 4:
                    mask = 109;
                    break;
                case 5:
                    mask = 32;
                    break;
                default:
                    mask = 4;
                    break;
                }

                chars[index] = (char)(chars[index] ^ (key ^ mask));
                ++index;
            } while(index < chars.length);

            decoded[count++] = (new String(chars)).intern();
            position += segmentLength;
            if(position < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }

            if(lastBlock) {
                break;
            }

            packed = "";
            packedLength = "".length();
            segmentLength = '\u0002';
            position = -1;
            key = 87;
            lastBlock = true;
        }

        strings = decoded;
        TAG = strings[0];
    }

    public Detail getDetail() {
        return this.detail;
    }

    public void setDetail(Detail detail) {
        this.detail = detail;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public byte[] serialize(String prefix, String ns, String ind) {
        XmlWriter writer = new XmlWriter(ns, ind);

        NodeBase[] R = RegistryElement.getRegistry();

        writer.writeIndented(prefix + strings[4]);

        if(R != null) {
            if(this.text != null) {
                writer.writeAttribute(strings[1], this.text);
            }

            writer.writeBlankLine(this.valid);

            writer.writeRawBytes(this.detail.serialize(prefix, String.valueOf(ns), ind));
            writer.writeOpenTag(prefix + strings[0]);
        }

        return writer.getOutput();
    }

    public static Title read(Node node, int index) throws XmlEngineException {
        Title instance = new Title();

        NodeBase[] R = RegistryElement.getRegistry();

        instance.setNode(node);
        instance.setIndex(index);

        NamedNodeMap nodeMap = node.getAttributes();
        Node textNode = nodeMap.getNamedItem(strings[3]);

        if(R != null) {
            if(textNode != null) {
                instance.setText(nodeMap.getNamedItem(strings[3]).getNodeValue());
            }

            textNode = node;
        }

        NodeList nods = textNode.getChildNodes();

        for(int i = 0; ; ++i) {
            if(R != null && i >= nods.getLength()) {
                return instance;
            }

            String nextTag = nods.item(i).getLocalName();
            if(R != null && nextTag == null) {
                continue;
            }

            if(nextTag.equals(strings[2])) {
                Object detail = Detail.parse(nods.item(i), index);
                instance.setDetail((Detail)detail);

                // only the first matching child is read
                if(R != null) {
                    return instance;
                }
            }
        }
    }
}
