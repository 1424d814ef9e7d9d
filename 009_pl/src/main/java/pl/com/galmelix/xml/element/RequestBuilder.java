package pl.com.galmelix.xml.element;

import pl.com.galmelix.xml.signature.Defaults;
import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.engine.Item;

public class RequestBuilder extends AbstractXmlNode
{
    private List<Item> items;
    private static final String[] strings;
    
    public RequestBuilder() {
        this.items = new ArrayList<Item>();
    }
    
    public List<Item> getItems() {
        return this.items;
    }
    
    public void setItems(final List<Item> items) {
        this.items = items;
    }
    
    public byte[] serialize(final String name, final String charset) {
        final XmlWriter xmlWriter = new XmlWriter(name, charset);
        xmlWriter.writeText(StringUtil.replace(RequestBuilder.strings[3], RequestBuilder.strings[6], charset), true);
        final String[] stringTable = Catalog.getStringTable();
        xmlWriter.writeIndented(RequestBuilder.strings[2]);
        String attributeName = RequestBuilder.strings[5];
        int length = Defaults.getPrefix().length();
        if (stringTable == null) {
            if (length > 0) {
                attributeName = attributeName + "" + RequestBuilder.strings[4].substring(0, RequestBuilder.strings[0].length() - 1);
            }
            xmlWriter.writeAttribute(attributeName, RequestBuilder.strings[7]);
            xmlWriter.writeBlankLine(true);
            length = this.items.size();
        }
        if (length > 0) {
            int n = 0;
            do {
                if (n >= this.items.size()) {
                    xmlWriter.writeOpenTag(RequestBuilder.strings[1]);
                    return xmlWriter.getOutput();
                }
                xmlWriter.writeRawBytes(this.items.get(n).toBytes(name + "", charset));
                ++n;
                if (stringTable != null) {
                    return xmlWriter.getOutput();
                }
            } while (stringTable == null);
            AbstractXmlNode.setBaseUri("");
        }
        xmlWriter.writeOpenTag(RequestBuilder.strings[1]);
        return xmlWriter.getOutput();
    }
    
    // decodes the two packed string segments
    static {
        final String[] decoded = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0005';
        int seed = 119;
        boolean lastSegment = false;
        int position = -1;
        while (true) {
            ++position;
            final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int step;
                switch (index % 7) {
                    case 0:
                        step = 67;
                        break;
                    case 1:
                        step = 35;
                        break;
                    case 2:
                        step = 62;
                        break;
                    case 3:
                        step = 105;
                        break;
                    case 4:
                        step = 125;
                        break;
                    case 5:
                        step = 32;
                        break;
                    default:
                        step = 55;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ step));
                ++index;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastSegment) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u000f';
            position = -1;
            seed = 102;
            lastSegment = true;
        }
        strings = decoded;
    }
}
