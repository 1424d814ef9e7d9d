package pl.com.galmelix.xml.document;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Block extends XmlNodeBase {

    public static final String rootTag;
    private Rate rate = null;
    private Notes notes = null;

    public Notes getNotes() {
        return notes;
    }

    public void setNotes(Notes notes) {
        this.notes = notes;
    }

    public Rate getRate() {
        return rate;
    }

    public void setRate(Rate rate) {
        this.rate = rate;
    }

    public byte[] toBytes(String header, String encoding) {
        XmlWriter xmlwriter = new XmlWriter(header, encoding);
        String tag = Config.prefix() + strings[2];
        xmlwriter.writePrefixed(tag, valid);
        xmlwriter.writeRawBytes(rate.toBytes(header + "", encoding));
        xmlwriter.writeRawBytes(notes.toBytes(header + "", encoding));
        xmlwriter.writeOpenTag(Config.prefix() + strings[0]);
        return xmlwriter.getOutput();
    }

    public static Block parse(Node node)
            throws XmlException {
        Block result = new Block();
        result.setNode(node);
        NodeList nodelist = node.getChildNodes();
        int i = 0;
        do {
            if(i >= nodelist.getLength()) {
                break;
            }
            String localName = nodelist.item(i).getLocalName();
            if(localName != null) {
                if(localName.equals(strings[4])) {
                    result.setRate(Rate.parse(nodelist.item(i)));
                }
                if(nodelist.item(i).getLocalName().equals(strings[3])) {
                    result.setNotes(Notes.parse(nodelist.item(i)));
                }
            }
            i++;
        } while(true);
        if(nodelist.getLength() == 0) {
            throw new XmlException(strings[1]);
        } else {
            return result;
        }
    }

    private static final String strings[];

    // Decodes the string table.
    static {
        String[] decoded = new String[5];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u000b';
        int pos = -1;
        int[] mask = {68, 76, 47, 25, 5, 91, 13};
        nextChunk:
        while (true) {
            int key = 106;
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
                        rootTag = strings[0];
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
                    chunkLength = '\b';
                    pos = -1;
                }
                key = 43;
                chunk = data.substring(++pos, pos + chunkLength);
                mode = 0;
            }
        }
    }
}
