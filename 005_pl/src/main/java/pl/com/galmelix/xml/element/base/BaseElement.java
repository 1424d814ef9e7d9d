package pl.com.galmelix.xml.element.base;

import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.Guard;
import pl.com.galmelix.xml.element2.Metadata;
import pl.com.galmelix.xml.element3.CanonicalizationMethod;

public abstract class BaseElement extends Guard {

    private static int[] lookupTable;

    private String name = null;
    private MultipartField header = null;
    private Metadata body = null;
    private CanonicalizationMethod footer = null;


    private static final String[] strings;

    static {
        String[] decoded = new String[2];
        int count = 0;
        setLookupTable(null);
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0002';
        int position = -1;
        while (true) {
            position++;
            decoded[count++] = decode(packed.substring(position, position + chunkLength), 40);
            if ((position += chunkLength) >= packedLength)
                break;
            chunkLength = packed.charAt(position);
        }

        strings = decoded;
    }

    // Reverses the XOR encoding of one chunk of the packed string table.
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 96;
                    break;
                case 1:
                    mask = 97;
                    break;
                case 2:
                    mask = 43;
                    break;
                case 3:
                    mask = 41;
                    break;
                case 4:
                    mask = 78;
                    break;
                case 5:
                    mask = 90;
                    break;
                default:
                    mask = 46;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    public CanonicalizationMethod getFooter() {
        return footer;
    }

    public void setFooter(CanonicalizationMethod j) {
        this.footer = j;
    }

    public MultipartField getHeader() {
        return header;
    }

    public void setHeader(MultipartField h) {
        this.header = h;
    }

    public String getName() {
        return name;
    }

    public void setName(String g) {
        this.name = g;
    }

    public Metadata getBody() {
        return body;
    }

    public void setBody(Metadata i) {
        this.body = i;
    }

    /**
     * Serialize this XML node.
     *
     * @param space    prefix prepended to the tag name
     * @param nodeName name of the XML node
     */
    public byte[] serialize(final String space, final String nodeName, final String nsPattern, final String namespaceStr) {

        final XmlWriter writer = new XmlWriter(nsPattern, namespaceStr);

        final int[] lt = getLookupTable();
        writer.writeIndented(space + nodeName);

        if (lt == null) {
            if (name != null)
                writer.writeAttribute(strings[0], name);
            writer.writeBlankLine(true);
            if (header != null)
                writer.writeRawBytes(header.toBytes(space, nsPattern + "", namespaceStr));
            if (footer != null)
                writer.writeRawBytes(footer.encode(space, nsPattern + "", namespaceStr));
        }
        if (content != null) {
            writer.writeRawBytes(content.encode(space, nsPattern + "", namespaceStr));
            if (lt != null)
                writer.writeRawBytes(body.toBytes(space, nsPattern + "", namespaceStr));
        } else
            writer.writeRawBytes(body.toBytes(space, nsPattern + "", namespaceStr));

        writer.writeOpenTag(space + nodeName);
        return writer.getOutput();
    }


    public static void setLookupTable(int[] lookupTable) {
        BaseElement.lookupTable = lookupTable;
    }

    public static int[] getLookupTable() {
        return lookupTable;
    }

}
