/*
 * Models an element that holds a Header2 header and a FlagElement footer, read from a DOM node and
 * written back as XML bytes. The element names come from a static string table built at class
 * load. parse reads the children: one table entry picks out the header and another the footer.
 * toBytes writes an opening line, then the header's bytes, the footer's bytes, and the root name.
 * Document2 holds an instance of this class as its body.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Envelope extends AbstractXmlNode {
    public final static String ROOT_NAME;
    /**
     * Filled by parse, or by setHeader, and dereferenced unconditionally by toBytes.
     */
    private Header2 header = null;
    /**
     * Filled from FlagElement.parseFlag, and written through its serialize method rather than
     * toBytes.
     */
    private FlagElement footer = null;
    private static final String[] STRINGS;

    static {
        // Decodes the packed string table, stored as length-prefixed XOR-encoded parts in two blocks
        String[] strings = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = 20;
        int position = -1;
        int key = 78;
        boolean lastBlock = false;
        // Same two-block scheme as Document2, with a different starting length and key for each
        // block.
        while (true) {
            String part = packed.substring(++position, position + partLength);
            strings[count++] = decode(part, key);
            if ((position += partLength) < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            packed = "";
            packedLength = packed.length();
            partLength = 20;
            position = -1;
            key = 95;
        }
        STRINGS = strings;
        // Entry 0 is also the name toBytes writes last.
        ROOT_NAME = STRINGS[0];
    }

    public Header2 getHeader() {
        return header;
    }
    public FlagElement getFooter() {
        return footer;
    }
    public void setHeader(Header2 header) {
        this.header = header;
    }
    public void setFooter(FlagElement footer) {
        this.footer = footer;
    }
    public byte[] toBytes(String indent, String crlf){
        XmlWriter w = new XmlWriter(indent, crlf);
        // Header and footer must both be set before this call, because they are dereferenced
        // without a null check.
        w.writeLine(STRINGS[3], valid);
        w.writeRawBytes(header.toBytes(indent + "", crlf));
        w.writeRawBytes(footer.serialize(indent + "", crlf));
        w.writeOpenTag(STRINGS[0]);
        return w.getOutput();
    }

    public static Envelope parse(Node node) throws XmlException {
        // Read once; when false, no children are examined and the result has neither header nor
        // footer.
        boolean enabled = Flags.enabled();
        Envelope envelope = new Envelope();
        envelope.setNode(node);
        NodeList l = node.getChildNodes();
        for(int i = 0; i < l.getLength() && enabled; i++){
            String name = l.item(i).getLocalName();
            if(name != null){
                // A later matching child replaces an earlier one, because each match goes through
                // a setter.
                if(name.equals(STRINGS[4])){
                    envelope.setHeader(Header2.parse(l.item(i)));
                }else if(l.item(i).getLocalName().equals(STRINGS[1])){
                    envelope.setFooter(FlagElement.parseFlag(l.item(i)));
                }
            }
        }
        // Checked after the loop, so a node with no children fails even when the flag skipped the
        // loop.
        if(l.getLength() == 0) {
            throw new XmlException(STRINGS[2]);
        }
        return envelope;
    }

    /**
     * Same XOR scheme as Document2.decode, with this class's own seven-entry mask cycle.
     */
    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 87;
                    break;
                case 1:
                    mask = 82;
                    break;
                case 2:
                    mask = 1;
                    break;
                case 3:
                    mask = 110;
                    break;
                case 4:
                    mask = 117;
                    break;
                case 5:
                    mask = 21;
                    break;
                default:
                    mask = 113;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
