package pl.com.galmelix.xml.model2;

import java.util.ArrayList;

import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class StringArrayBlock extends XmlNodeHolder {

    private ArrayList<String> items = new ArrayList<>();

    private static final String[] tagNames;
    public static final String tag;

    public static StringArrayBlock parse(org.w3c.dom.Node node) throws Exception {
        XmlNodeHolder[] parsers = ElementParser.getParsers();
        if (node.getLocalName().equals(StringArrayBlock.tagNames[0])) {
            StringArrayBlock block = new StringArrayBlock();
            ArrayList<String> items = new ArrayList<>();
            NodeList nodes = node.getChildNodes();
            int i = 0;
            while (i < nodes.getLength()) {
                if (parsers != null) {
                    return block;
                }
                String key = nodes.item(i).getLocalName();
                if (key != null) {
                    if (key.equals(StringArrayBlock.tagNames[2])) {
                        String value = nodes.item(i).getChildNodes().item(0).getNodeValue();
                        items.add(value);
                    }
                }
                i++;
            }
            block.setItems(items);
            return block;
        }
        throw new XmlException(tagNames[5]);
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public void setItems(ArrayList<String> items) {
        if (items != null) {
            this.items = items;
        }
    }

    public byte[] serialize(String encoding, String eol) {
        XmlWriter w = new XmlWriter(encoding, eol);
        XmlNodeHolder[] parsers = ElementParser.getParsers();
        w.writePrefixed(StringArrayBlock.tagNames[1], active);
        for (String item : items) {
           w.writePrefixed(StringArrayBlock.tagNames[4], active);
            w.writeEscaped(item);
            w.writeOpenTag(StringArrayBlock.tagNames[3]);
            if (parsers != null) {
                return w.getOutput();
            }
        }
        w.writeOpenTag(StringArrayBlock.tagNames[0]);
        return w.getOutput();
    }

    // decodes the packed tag names
    static {
        String[] strArr = new String[6];
        int count = 0;
        String elements = "";
        int length = "".length();
        char ch = '\u001c';
        int i = -1;
        int x = 19;
        boolean second = false;
        while (true) {
            i++;
            char[] cArr = elements.substring(i, i + ch).toCharArray();
            int j = 0;
            do {
                cArr[j] = (char) (cArr[j] ^ (x ^ (j % 7 == 0 ? 44 : j % 7 == 1 ? 115 : j % 7 == 2 ? 83
                        : j % 7 == 3 ? 17 : j % 7 == 4 ? 35 : j % 7 == 5 ? 15 : 98)));
                j++;
            } while (j < cArr.length);
            strArr[count++] = new String(cArr).intern();
            if ((i += ch) < length) {
                ch = elements.charAt(i);
                continue;
            }
            if (second) {
                break;
            }
            elements = "";
            length = "".length();
            ch = '\u0003';
            i = -1;
            x = 73;
            second = true;
        }
        tagNames = strArr;
        tag = StringArrayBlock.tagNames[0];
    }

}
