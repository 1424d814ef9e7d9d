package pl.com.galmelix.xml.document;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Section2 extends XmlNodeBase {

    public static final String blockTag;
    private Block block = null;

    public Block getBlock() {
        return block;
    }

    public void setBlock(Block block) {
        this.block = block;
    }

    public byte[] toBytes(String header, String encoding) {
        XmlWriter xmlwriter = new XmlWriter(header, encoding);
        String tag = Config.prefix() + strings[3];
        xmlwriter.writePrefixed(tag, valid);
        xmlwriter.writeRawBytes(block.toBytes(header + "", encoding));
        xmlwriter.writeOpenTag(Config.prefix() + strings[1]);
        return xmlwriter.getOutput();
    }

    public static Section2 parse(Node node)
            throws XmlException {
        Section2 section2 = new Section2();
        section2.setNode(node);
        NodeList nodelist = node.getChildNodes();
        int i = 0;
        do {
            if(i >= nodelist.getLength()) {
                break;
            }
            String localName = nodelist.item(i).getLocalName();
            if(localName != null && localName.equals(strings[0])) {
                section2.setBlock(Block.parse(nodelist.item(i)));
            }
            i++;
        } while(true);
        if(nodelist.getLength() == 0) {
            throw new XmlException(strings[2]);
        } else {
            return section2;
        }
    }

    private static final String strings[];

    // Decodes the string table.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u000b';
        int pos = -1;
        int[] mask = {66, 29, 42, 97, 112, 27, 36};
        nextChunk:
        while (true) {
            int key = 34;
            String chunk = data.substring(++pos, pos + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int n = 0;
                do {
                    chars[n] = (char) (chars[n] ^ (key ^ mask[n % 7]));
                    n++;
                } while (n < chars.length);
                String value = new String(chars).intern();
                if (mode == 0) {
                    decoded[count++] = value;
                    if ((pos += chunkLength) >= dataLength) {
                        strings = decoded;
                        blockTag = strings[1];
                        break nextChunk;
                    }
                    chunkLength = data.charAt(pos);
                } else {
                    decoded[count++] = value;
                    if ((pos += chunkLength) < dataLength) {
                        chunkLength = data.charAt(pos);
                        continue nextChunk;
                    }
                    data = "";
                    dataLength = "".length();
                    chunkLength = '%';
                    pos = -1;
                }
                key = 115;
                chunk = data.substring(++pos, pos + chunkLength);
                mode = 0;
            }
        }
    }
}
