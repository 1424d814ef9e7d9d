package pl.com.galmelix.xml.model;

import java.util.ArrayList;
import java.util.List;

import lombok.val;

import org.w3c.dom.Node;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

/**
 * List of child elements of a single kind.
 */
public class ItemList extends XmlNodeBase {

    private List<XmlElementReader> items = new ArrayList<>();

    public static ItemList parse(Node node) throws XmlException {
        val item = new ItemList();
        item.setNode(node);
        val children = node.getChildNodes();

        val list = new ArrayList<XmlElementReader>();

        for (int index = 0, i = children.getLength(); index < i; index++) {
            val name = children.item(index).getLocalName();
            if (name != null && name.equals(decodedStrings[5]))
                list.add(XmlElementReader.parse(children.item(index)));
        }
        item.setItems(list);

        // an element without children is rejected
        if (children.getLength() == 0)
            throw new XmlException(decodedStrings[4]);

        return item;
    }

    public byte[] build(final String tag, final String url) {
        final XmlWriter writer = new XmlWriter(tag, url);

        String tagname = StringUtil.replace(decodedStrings[3],
                                            decodedStrings[1],
                                            url);
        writer.writeText(tagname, true);

        writer.writePrefixed(decodedStrings[0], valid);

        for (int index = 0, i = items.size(); index < i; index++) {
            val value = items.get(index);
            writer.writeRawBytes(value.encode(tag, url));
        }

        writer.writeOpenTag(terminator);
        return writer.getOutput();
    }

    public List<XmlElementReader> getItems() {
        return items;
    }

    public void setItems(List<XmlElementReader> list) {
        items.clear();
        items.addAll(list);
    }

    public static final String terminator;
    private static final String[] decodedStrings;

    // decodes the packed string constants
    static {
        String[] strings = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u000f';
        int seed = 55;
        int position = -1;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 113;
                        break;
                    case 1:
                        key = 73;
                        break;
                    case 2:
                        key = 85;
                        break;
                    case 3:
                        key = 12;
                        break;
                    case 4:
                        key = 77;
                        break;
                    case 5:
                        key = 39;
                        break;
                    default:
                        key = 73;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart)
                break;
            // continue with the second packed part
            packed = "";
            packedLength = packed.length();
            chunkLength = ',';
            position = -1;
            seed = 61;
            lastPart = true;
        }
        decodedStrings = strings;
        terminator = decodedStrings[2];
    }

}
