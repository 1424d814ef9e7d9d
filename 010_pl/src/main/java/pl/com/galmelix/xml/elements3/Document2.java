/*
 * Models a document made of up to six optional sections, each kept in its own field with a plain
 * getter and setter. parseDocument accepts a DOM node only when its local name matches a table
 * string. It then walks the node's direct children and hands each recognised child to the matching
 * section parser. The meta section has no branch there, so it is set only through its setter. The
 * annex, attachment and summary accessors return null whatever the state. A two-block static
 * initializer fills the name table and tagName before any parsing.
 */
package pl.com.galmelix.xml.elements3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;

public class Document2 extends XmlNodeBase implements DocumentContent {
    public static final String tagName;
    private ElementRegistry header;
    private DataSection data;
    private ElementGroup meta;
    private FooterSection footer;
    private TextValue index;
    private EntryList trailer;
    private static final String[] stringTable;

    public ElementRegistry getHeader() {
        return this.header;
    }

    public void setHeader(ElementRegistry header) {
        this.header = header;
    }

    public DataSection getData() {
        return this.data;
    }

    public void setData(DataSection data) {
        this.data = data;
    }

    public ElementGroup getMeta() {
        return this.meta;
    }

    public void setMeta(ElementGroup meta) {
        this.meta = meta;
    }

    public FooterSection getFooter() {
        return this.footer;
    }

    public void setFooter(FooterSection footer) {
        this.footer = footer;
    }

    public TextValue getIndex() {
        return this.index;
    }

    public void setIndex(TextValue index) {
        this.index = index;
    }

    public EntryList getTrailer() {
        return this.trailer;
    }

    public void setTrailer(EntryList trailer) {
        this.trailer = trailer;
    }

    /**
     * The result is created before the name check, but it is returned only on a match; otherwise
     * an XmlException with a table message is thrown. Children whose names match no branch are
     * ignored. A repeated section name overwrites the earlier value, so the last such child wins.
     */
    public static Document2 parseDocument(Node element) throws Exception {
        Document2 result = new Document2();
        if (element.getLocalName().equals(stringTable[2])) {
            NodeList children = element.getChildNodes();
            int i = 0;
            while (i < children.getLength()) {
                Node child = children.item(i);
                String localName = child.getLocalName();
                // nodes without a local name (text, comments) are skipped
                if (localName != null) {
                    if (localName.equals(stringTable[6])) {
                        result.setHeader(ElementRegistry.parse(child));
                    } else if (child.getLocalName().equals(stringTable[5])) {
                        result.setData(DataSection.parse(child));
                    } else if (child.getLocalName().equals(stringTable[0])) {
                        result.setFooter(FooterSection.parse(child));
                    } else if (child.getLocalName().equals(stringTable[4])) {
                        result.setIndex(TextValue.parse(child));
                    } else if (child.getLocalName().equals(stringTable[3])) {
                        result.setTrailer(EntryList.parse(child));
                    }
                }
                i++;
            }
            return result;
        }
        throw new XmlException(stringTable[1]);
    }

    /**
     * These accessors ignore the parsed fields and return null in every case.
     */
    public Annex getAnnex() {
        return null;
    }

    public Attachment getAttachment() {
        return null;
    }

    public Summary getSummary() {
        return null;
    }

    // decodes the packed string table; each chunk is preceded by its length
    static {
        String[] table = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The first block starts with a 13-character chunk XORed under seed 90; lastBlock records
        // whether the second block has begun.
        char chunkLength = '\r';
        int offset = -1;
        int seed = 90;
        boolean lastBlock = false;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 24;
                        break;
                    case 1:
                        key = 120;
                        break;
                    case 2:
                        key = 22;
                        break;
                    case 3:
                        key = 29;
                        break;
                    case 4:
                        key = 22;
                        break;
                    case 5:
                        key = 41;
                        break;
                    default:
                        key = 22;
                        break;
                }
                // Combining the seed with the positional key means the same seven-key cycle gives
                // different masks in the two blocks.
                chars[pos] = (char) (chars[pos] ^ (seed ^ key));
                pos++;
            } while (pos < chars.length);
            // count is not reset between blocks, so the second block's strings follow the first
            // block's strings in the eight-slot table.
            table[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
            } else if (lastBlock) {
                break;
            } else {
                // the remaining strings come from a second packed block with another seed
                packed = "";
                packedLength = "".length();
                // The second block restarts at offset -1 with a 21-character first chunk, using
                // the same length-prefixed layout.
                chunkLength = '\u0015';
                offset = -1;
                seed = 120;
                lastBlock = true;
            }
        }
        stringTable = table;
        // tagName takes the last of the eight slots, which is filled only after both blocks are
        // decoded.
        tagName = stringTable[7];
    }
}
